package com.solsatra.android.GloftSMIF;

/**
 * Launcher switches read from the config in SmsModel.onCreate, and the session's SMS state.
 */
public final class SmsFlags {
    /** Silent billing; off with use_disable_demounlock_silent_billing. */
    public static boolean enabled = true;
    /** Profiles load in the background behind the loading screen; off in dynamic-profile mode. */
    public static boolean fullscreen = true;
    /** Set when the LatAm no-SIM rule applies: buying then needs a SIM. */
    public static boolean soundEnabled = false;
    public static boolean sentFlag = false;
    public static int status = 0;
    /** The inbox may be read for the unlock SMS; off with remove_read_sms_permission. */
    public static boolean showSplash = true;
    public static boolean analyticsEnabled = false;
    /** A country code that replaces the SIM's when set. */
    public static String cachedUrl = null;
    public static boolean skipSimCheck = false;
    public static boolean configLoaded = false;
}
