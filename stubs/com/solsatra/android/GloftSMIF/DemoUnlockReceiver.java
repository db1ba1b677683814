/*
 * Stand-in, not project code: the reminder and notification service that tells the user of the
 * promo price (a notification library that cannot be had here). Each call is logged only.
 */
package com.solsatra.android.GloftSMIF;

import android.util.Log;

public final class DemoUnlockReceiver {
    private static final String TAG = "DemoUnlockReceiver";

    public static void refreshState() {
        Log.i(TAG, "refresh promo state");
    }

    public static void scheduleReminder() {
        Log.i(TAG, "schedule promo reminder");
    }

    public static void notifyPromo() {
        scheduleReminder();
    }
}
