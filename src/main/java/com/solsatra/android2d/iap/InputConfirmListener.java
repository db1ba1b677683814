/*
 * OK button of the text input dialog. It copies the EditText's text into the static
 * IapManager.userInput before calling onInputDialogClosed(true), so that call already sees the new
 * value.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.widget.EditText;

final class InputConfirmListener implements DialogInterface.OnClickListener {
  private EditText input;
  InputConfirmListener(EditText editText) {
    this.input = editText;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    IapManager.userInput = this.input.getText().toString();
    IapManager.instance.onInputDialogClosed(true);
  }
}
