/*
 * Unless a demo start is forced, runs the model's onStart and then its onResume, with
 * isGameUnlocked set true only for the duration of onResume.
 */
package com.solsatra.android.GloftSMIF;

final class AppResumer extends Thread {
    AppResumer(AppInitializer initializer) {
    }

    @Override
    public final void run() {
        if (!SmsModel.forceDemoStart) {
            SmsModel smsModel = Start.smsModel;
            SmsModel.onStart();
            SmsModel.isGameUnlocked = true;
            Start.smsModel.onResume();
            SmsModel.isGameUnlocked = false;
        }
    }
}
