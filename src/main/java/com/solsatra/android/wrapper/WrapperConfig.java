package com.solsatra.android.wrapper;

/**
 * Settings shared by the wrapper (the launcher) and the game: what the launcher read from its
 * config, and the IAP start arguments that come from the wrapper.
 */
public final class WrapperConfig
{
	// IapManager.initialize's mode and gAndroid arguments (see IapStartTask)
	public static int mode = 0;
	public static boolean gAndroid = false;
	
	public static boolean sessionStarted = false;
	public static String gamePackageName = "";
	public static String gameTitle = "";
	public static boolean offlineMode = false;
	public static int hdidfvValue = 0;
	
	// Launcher activities alive in this process (Start counts them); a second one exits.
	public static int launchCount = 0;
}
