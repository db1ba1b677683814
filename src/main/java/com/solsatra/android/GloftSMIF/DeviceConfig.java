package com.solsatra.android.GloftSMIF;

import android.os.Build;

/**
 * The device's description, used as user agent when no WebView can give one, and the profile
 * codes the game hands over through SMS.setIoArray.
 */
public final class DeviceConfig {
    public static String deviceProfile = "Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL;
    public static String[] profileCodes;
}
