/*
 * Dialog button handler that shows the failed-send layout; it has no null check, so Start.smsModel
 * must already exist.
 */
package com.solsatra.android.GloftSMIF;

import android.content.DialogInterface;

final class SmsFailedRetryListener implements DialogInterface.OnClickListener {
    SmsFailedRetryListener(Start start) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Start.smsModel.setLayout(R.layout.layout_sms_sent_failed);
    }
}
