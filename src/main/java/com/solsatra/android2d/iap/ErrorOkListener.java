/*
 * OK button of the error dialog. It records result 10 on IapManager, then cancels the dialog.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;

final class ErrorOkListener implements DialogInterface.OnClickListener {
  ErrorOkListener(ErrorDialogThread dialogThread) {
  }

  @Override
  public final void onClick( DialogInterface dialog, int which) {
    IapManager.setResult(10);
    dialog.cancel();
  }
}
