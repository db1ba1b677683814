/*
 * Back-key handler of the error dialog. On release it records result 10 before cancelling, like
 * ErrorOkListener. True is returned for every key, which consumes it.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ErrorKeyListener implements DialogInterface.OnKeyListener {
  ErrorKeyListener(ErrorDialogThread dialogThread) {
  }

  @Override
  public final boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event) {
    if (keyCode == 4)
      if (event.getAction() == 1) {
        IapManager.setResult(10);
        dialog.cancel();
      }
    return true;
  }
}
