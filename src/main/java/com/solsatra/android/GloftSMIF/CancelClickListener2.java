/*
 * Button handler that cancels the dialog and sets SmsModel.dialogShown back to false.
 */
package com.solsatra.android.GloftSMIF;

import android.content.DialogInterface;

final class CancelClickListener2 implements DialogInterface.OnClickListener {
    CancelClickListener2(Start start) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        SmsModel.dialogShown = false;
    }
}
