package com.solsatra.android.wrapper;

import android.util.Log;

/**
 * Tracking of the social actions (1 = a share through the dialog, 2 = a post through the API),
 * with the language index; its plain form is a log line.
 */
public final class AgeReporter
{
	public static void report(int kind, int storeId)
	{
		Log.i("AgeReporter", "social action " + kind + ", language " + storeId);
	}
}
