package com.solsatra.android.GloftSMIF;

/**
 * The browser user agent, filled once by SmsModel.onStart.
 */
public final class AppConfig {
    public static String userAgent = null;
}
