/*
 * Posted to the UI thread after an unlock check succeeds. It stores the unlocked preference, shows
 * the silent unlocked layout and tracks the price promo.
 */
package com.solsatra.android.GloftSMIF;

final class UnlockSuccessThread extends Thread {
    UnlockSuccessThread(UnlockVerifyThread parent) {
    }

    @Override
    public final void run() {
        AppUtils.savePreference("PREFERENCES_GAME_UNLOCKED", Boolean.valueOf(true));
        Start.smsModel.setLayout(R.layout.layout_unlocked_silent);
        EventTracker.trackPricePromo();
    }
}
