package com.solsatra.android2d.iap;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    // Clears dialogPending. DismissKeyListener does the same on back release.
    IapManager.dialogPending = false;
  }
}
