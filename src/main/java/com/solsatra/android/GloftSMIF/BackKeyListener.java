/*
 * Handles the back key (code 4) on a dialog. The first press while the activity has focus only
 * sets backKeyHandled; later non-repeated presses either cancel the dialog or clear smsEnabled.
 */
package com.solsatra.android.GloftSMIF;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    BackKeyListener(Start start) {
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == 4 && !Start.backKeyHandled && Start.hasWindowFocus) {
            Start.backKeyHandled = true;
        } else if (keyCode == 4 && event.getRepeatCount() == 0) {
            if (!SmsModel.smsEnabled) {
                SmsModel.dialogShown = false;
                dialog.cancel();
            } else {
                SmsModel.smsEnabled = false;
            }
        }
        // Returning false leaves the dialog's default key handling in place.
        return false;
    }
}
