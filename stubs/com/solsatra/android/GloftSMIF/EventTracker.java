/*
 * Stand-in, not project code: the tracking and analytics service the launcher reports to (a
 * tracking library that cannot be had here). Each event is written to Android's log only.
 * unlockGame records the event and grants nothing: the unlock preference stays as it is.
 */
package com.solsatra.android.GloftSMIF;

import android.os.Handler;
import android.util.Log;

public final class EventTracker {
    private static final String TAG = "EventTracker";

    // Event ids of BillingEvent.
    public static final int iapPurchaseEvent = 1;
    public static final int progressEvent = 2;
    public static final int visitScreenEvent = 3;
    public static final int demographicsEvent = 4;
    public static final int pushLaunchEvent = 5;

    /** 159741 once the demo has ended. */
    public static int sessionKey = 0;
    /** The library's toast handler; the stand-in has none. */
    public static Handler toastHandler = null;
    public static final int MESSAGE_INITLIBRARY = 1;
    /** The game activity that SMS relaunches after an in-game purchase. */
    public static String gameActivity = "com.solsatra.android.GloftSMIF.screen800x480.GloftSMIF";

    private static void track(String event) {
        Log.i(TAG, event);
    }

    public static void unlockGame(boolean unlocked) {
        track("unlockGame " + unlocked);
    }

    public static void onLayoutChanged(int layoutId) {
        track("visit screen " + layoutId);
    }

    public static void trackGameUnlocked() {
        track("game unlocked");
    }

    public static void trackPriceInfo() {
        track("price info");
    }

    public static void trackPricePromo() {
        track("price promo");
    }

    public static void trackPushLaunch() {
        track("push launch");
    }

    public static void trackUserDemographics(int age, int gender) {
        track("demographics age " + age + " gender " + gender);
    }

    public static void trackProgress(int trialsUsed) {
        track("progress trials " + trialsUsed);
    }
}
