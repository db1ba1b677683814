/*
 * Cancel button of the text input dialog. It cancels the dialog and calls
 * IapManager.instance.onInputDialogClosed(true), leaving userInput as it was.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;

final class InputCancelListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
    IapManager.instance.onInputDialogClosed(true);
  }
}
