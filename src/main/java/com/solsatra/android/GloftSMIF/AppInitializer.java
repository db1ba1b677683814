/*
 * Runs on a background thread with its own Looper. It waits until the wrapper stops reporting
 * busy, then builds the shared SmsModel and calls its onCreate. If the game is not yet unlocked,
 * it posts an AppResumer to the UI thread.
 */
package com.solsatra.android.GloftSMIF;

import android.os.Looper;
import com.solsatra.android.wrapper.ActivityWrapper;

final class AppInitializer implements Runnable {
    AppInitializer(Start start) {
    }

    @Override
    public final void run() {
        // prepare must run before loop() at the end, which keeps this thread alive to process
        // messages.
        Looper.prepare();
        if (Start.smsModel == null) {
            // wait until the wrapper is no longer busy before creating the model
            try {
                Thread.sleep(100);
                while (ActivityWrapper.isBusy) {
                    Thread.sleep(100);
                }
            } catch (Exception ignored) {
            }
            Start.smsModel = new SmsModel();
        }
        Start.smsModel.onCreate();
        if (!AppUtils.getBoolean("PREFERENCES_GAME_UNLOCKED")) {
            Start.currentActivity.runOnUiThread(new AppResumer(this));
        }
        Looper.loop();
    }
}
