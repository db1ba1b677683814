/*
 * Whenever a dialog is cancelled, by any route, resets the shared SmsModel.dialogShown flag to
 * false.
 */
package com.solsatra.android.GloftSMIF;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    CancelListener(Start start) {
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        SmsModel.dialogShown = false;
    }
}
