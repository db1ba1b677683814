/*
 * Adds four empty lifecycle hooks to FacebookManager; each static call does nothing.
 */
package javax.microedition.midlet;

import com.solsatra.android2d.facebook.FacebookManager;

public final class CrmManager extends FacebookManager {

    public static void onStartup() {}

    public static void onShutdown() {}

    public static void onSuspend() {}

    public static void onRestart() {}
}
