/*
 * Holds the module's own copies of friend records. For each user in the given collection, copyFrom
 * appends a new FbUser carrying the name fields, id, country, install flag and avatar URL. Score,
 * badges and any built avatar are not copied. Existing items are kept, so two calls with the same
 * friends leave each one listed twice.
 */
package com.solsatra.android2d.facebook;

import com.solsatra.android.wrapper.ActivityWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class FriendList<T extends FbUser>
{
	ArrayList<FbUser> items = new ArrayList<FbUser>();
	
	private boolean updated = false;
	
	FriendList()
	{
	}

	@SuppressWarnings("unused")
	public final void copyFrom(Collection<T> param, boolean param2)
	{
		items.size();
		
		Iterator<T> iter = param.iterator();
		
		while(iter.hasNext())
		{
			FbUser t1 = iter.next();
			
			ActivityWrapper.packageName.indexOf("800x480");
			
			// A fresh FbUser is built per friend, so the list never shares objects with the
			// caller's collection.
			FbUser t2 = new FbUser();
			items.add(t2);
			
			t2.installed = t1.installed;
			t2.fullName = t1.fullName;
			t2.firstName = t1.firstName;
			t2.lastName = t1.lastName;
			t2.middleName = t1.middleName;
			t2.id = t1.id;
			t2.country = t1.country;
			t2.avatarUrl = t1.avatarUrl;
		}
		updated = updated;
	}
}
