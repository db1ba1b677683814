/*
 * Closes the dialog when the back key is released, then clears the pending-dialog flag and sets
 * MIDlet.bvy to 2.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DismissKeyListener implements DialogInterface.OnKeyListener {
  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    if (keyCode == 4)
      if (event.getAction() == 1) {
        dialog.dismiss();
        IapManager.dialogPending = false;
        javax.microedition.midlet.MIDlet.bvy = 2;
      }
    // Every key is consumed, including back presses.
    return true;
  }
}
