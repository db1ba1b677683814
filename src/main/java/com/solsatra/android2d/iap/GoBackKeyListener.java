/*
 * Blocks back navigation from a dialog: releasing the back key shows a short cannot-go-back toast
 * and leaves the dialog open.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

import com.solsatra.android.GloftSMIF.R;

final class GoBackKeyListener implements DialogInterface.OnKeyListener {
  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

    if (keyCode == 4 && event.getAction() == KeyEvent.ACTION_UP) {
      Toast.makeText(com.solsatra.android2d.iap.utils.IapUtils.getContext(), R.string.GP_CANNOT_GO_BACK, Toast.LENGTH_SHORT).show();
    }
    // Consuming every key keeps the dialog from being cancelled.
    return true;
  }
}
