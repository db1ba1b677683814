/*
 * Dialog button handler that sets promo mode off and then asks the activity to send the SMS
 * request, so the request sees the cleared flag.
 */
package com.solsatra.android.GloftSMIF;

import android.content.DialogInterface;

final class PurchaseCancelListener implements DialogInterface.OnClickListener {
    private Start activity;

    PurchaseCancelListener(Start start) {
        this.activity = start;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Start.promoMode = false;
        activity.sendSmsRequest();
    }
}
