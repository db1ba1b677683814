package com.solsatra.android.GloftSMIF;

import android.Manifest;

import com.solsatra.android.wrapper.ActivityWrapper;

/**
 * The launcher's state as the game side sees it: the screen asked for at launch, the user's shared
 * age, the language and the permissions. android2d.helper.GameHelperAdapter extends it.
 */
public class GameHelper {
    /** 3 opens the legal screen, 5 the help screen; 0 runs the normal flow. */
    public static int launchMode = 0;
    public static boolean demoStarted = false;

    /**
     * The age the user gave, kept for the other games of the list SMSListGameShareAge; -1 while
     * none was given.
     */
    public static int getShareAgeValue() {
        return AppUtils.getInt("PREFERENCES_SHARE_AGE", -1);
    }

    public static void applyShareAge(int age) {
        AppUtils.savePreference("PREFERENCES_SHARE_AGE", age);
    }

    // Both callers pass false.
    public static void setLanguage(String language, boolean save) {
        SmsModel.languageCode = language;
        SMSLocaleManager.setLanguage(language);
    }

    public static boolean hasSmsPermission() {
        return ActivityWrapper.isGranted(Manifest.permission.SEND_SMS);
    }

    public static boolean hasPhoneStatePermission() {
        return ActivityWrapper.isGranted(Manifest.permission.READ_PHONE_STATE);
    }

    /** A new launch starts from the normal flow. */
    public static void initWrapperState() {
        launchMode = 0;
        demoStarted = false;
    }

    public static void clearProfileFlags() {
        SmsModel.digpLoadPending = false;
        SmsModel.isSmsDelivered = false;
    }

    /** Outside the promo period the user is reminded of the promo later. */
    public static void scheduleDemoUnlock() {
        DemoUnlockReceiver.scheduleReminder();
    }

    /** The full game started, or the demo game ended, so the demo clock stops for good. */
    public static void stopDemoTimer() {
        SmsModel.demoRequested = false;
        if (SmsModel.uiHandler != null) {
            SmsModel.uiHandler.removeCallbacks(SmsModel.clock);
        }
    }
}
