/*
 * Exposes GloftSMIF's GameHelper under the android2d helper package without adding behavior.
 */
package com.solsatra.android2d.helper;

import com.solsatra.android.GloftSMIF.GameHelper;

public final class GameHelperAdapter extends GameHelper
{
	
	public GameHelperAdapter() { }	
}
