package com.solsatra.android.GloftSMIF;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * SMSSender's SMS_SENT receiver: the sender ends with RESULT_OK when the SMS went out and with
 * result 2 when it failed, as on its timeout.
 */
final class SmsSentReceiver extends BroadcastReceiver {
    private SMSSender sender;

    SmsSentReceiver(SMSSender sender) {
        this.sender = sender;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        AppUtils.log("SMSSender: SMS_SENT result " + getResultCode());
        sender.unregisterReceiver(this);
        SMSSender.cancelTimer();
        sender.setResult(getResultCode() == Activity.RESULT_OK ? Activity.RESULT_OK : 2);
        sender.finish();
    }
}
