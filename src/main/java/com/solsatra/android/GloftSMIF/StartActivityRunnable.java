package com.solsatra.android.GloftSMIF;

import android.content.Intent;

/**
 * Runnable that starts the stored intent from the AppUtils context when run; any exception thrown
 * by the launch is caught and silently dropped.
 */
final class StartActivityRunnable implements Runnable {
    private Intent intent;

    StartActivityRunnable(final Intent intent) {
        this.intent = intent;
    }

    @Override
    public final void run() {
        try {
            AppUtils.getContext().startActivity(this.intent);
        } catch (Exception ex) {
        }
    }
}
