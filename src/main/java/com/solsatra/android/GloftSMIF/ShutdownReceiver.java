/*
 * Receives broadcasts and ignores each one, doing nothing.
 */
package com.solsatra.android.GloftSMIF;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShutdownReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
