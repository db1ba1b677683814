package com.solsatra.android.GloftSMIF;

import android.os.CountDownTimer;

/**
 * SMSSender's timeout: when no SMS_SENT came in time, the sender ends with result 2.
 */
final class SmsCountdownTimer extends CountDownTimer {
    private SMSSender sender;

    SmsCountdownTimer(SMSSender sender, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.sender = sender;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        sender.setResult(2);
        sender.finish();
    }
}
