/*
 * On the first Back press (repeat count 0), dismisses the dialog, or, if a buy dialog is flagged
 * shown, only clears that flag; the key stays unconsumed.
 */
package com.solsatra.android.GloftSMIF;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogBackKeyListener implements DialogInterface.OnKeyListener {

  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      if (!SmsModel.buyDialogShown) {
        dialog.dismiss();
      } else {
        SmsModel.buyDialogShown = false;
      }
    }
    return false;
  }
}
