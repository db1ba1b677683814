/*
 * Dialog button handler that shows the failed-send layout, but only when Start.smsModel has
 * already been created; otherwise nothing happens.
 */
package com.solsatra.android.GloftSMIF;

import android.content.DialogInterface;

final class SmsFailedNullSafeListener implements DialogInterface.OnClickListener {
    SmsFailedNullSafeListener(Start start) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (Start.smsModel != null) {
            Start.smsModel.setLayout(R.layout.layout_sms_sent_failed);
        }
    }
}
