/*
 * Two string-keyed tables; remove() drops the name from loaded and stores 3 for it in failed,
 * overwriting any earlier value.
 */
package com.solsatra.android2d.facebook;

import java.util.Hashtable;

public final class NameCounter
{
	Hashtable<String, Integer> loaded = new Hashtable<String, Integer>();
	Hashtable<String, Integer> failed = new Hashtable<String, Integer>();
	  
	public final void remove(String s)
	{
		loaded.remove(s);
		failed.put(s, 3);
	}
}
