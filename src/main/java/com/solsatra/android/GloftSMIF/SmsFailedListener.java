/*
 * Dialog button handler that switches the SMS model to the failed-send layout, and does nothing
 * when no model exists yet.
 */
package com.solsatra.android.GloftSMIF;

import android.content.DialogInterface;

final class SmsFailedListener implements DialogInterface.OnClickListener {
    SmsFailedListener(Start start) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (Start.smsModel != null) {
            Start.smsModel.setLayout(R.layout.layout_sms_sent_failed);
        }
    }
}
