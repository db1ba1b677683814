/*
 * Posted to the UI thread after an unlock check fails, to show the failed-send layout.
 */
package com.solsatra.android.GloftSMIF;

final class UnlockFailureThread extends Thread {
    UnlockFailureThread(UnlockVerifyThread parent) {
    }

    @Override
    public final void run() {
        Start.smsModel.setLayout(R.layout.layout_sms_sent_failed);
    }
}
