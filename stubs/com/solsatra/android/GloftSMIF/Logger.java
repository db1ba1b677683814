/*
 * Stand-in, not project code: the log of the tracking and federation billing library (which
 * cannot be had here); it writes to Android's log.
 */
package com.solsatra.android.GloftSMIF;

import android.util.Log;

public final class Logger {
    public static void log(String message) {
        Log.d("Logger", message);
    }
}
