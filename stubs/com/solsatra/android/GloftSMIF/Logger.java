/*
 * Stand-in, not project code: the tracking service's logger; one line to Android's log.
 */
package com.solsatra.android.GloftSMIF;

import android.util.Log;

public final class Logger {
    public static void log(String msg) {
        Log.d("Tracking", msg);
    }
}
