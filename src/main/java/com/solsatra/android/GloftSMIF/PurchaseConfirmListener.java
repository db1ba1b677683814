/*
 * Dialog button handler that sets promo mode on and then asks the activity to send the SMS
 * request, so the request sees the flag set.
 */
package com.solsatra.android.GloftSMIF;

import android.content.DialogInterface;

final class PurchaseConfirmListener implements DialogInterface.OnClickListener {
    private Start activity;

    PurchaseConfirmListener(Start start) {
        this.activity = start;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Start.promoMode = true;
        activity.sendSmsRequest();
    }
}
