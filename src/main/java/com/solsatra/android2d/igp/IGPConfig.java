package com.solsatra.android2d.igp;

/**
 * Build switches of the cross-promotion (IGP) screens and of the wrapper's IGP tracking.
 */
public final class IGPConfig
{
    /**
     * Tracking of IGP clicks (Fed event 51909) and of the wrapper's IGP layouts. enabled and
     * igpEnabled are the same switch under the names the wrapper reads.
     */
    public static boolean trackingEnabled = true;
    public static boolean enabled = trackingEnabled;
    public static boolean igpEnabled = trackingEnabled;
    /**
     * The list and click event of the IGP version that sends list and entry codes, and hides the
     * price of an installed game.
     */
    public static boolean featureVersion = true;
    /** A freemium game's click opens its details (the screenshots). */
    public static boolean detailsClick = true;
    /** The IGP screens are part of this build: the wrapper's visit-screen events carry its indexes. */
    public static boolean igpActive = true;
    /** Purchases of promoted games are kept per game code (DIGP 253) rather than per page code. */
    public static boolean isVersion253 = true;
    public static boolean reuseViews = false;
    public static boolean featureFlag = false;
    public static boolean debugEnabled = false;
    /** Id of the pinned shortcut to the HTML5 games. */
    public static String shortcutId = "LudiGames";
    /** Serial key used when the build ships no raw "serialkey". */
    public static String defaultSerialKey = "";
}
