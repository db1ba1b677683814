/*
 * Exits the app when Back is released; it returns true for every key, so the dialog's own Back
 * handling never runs.
 */
package com.solsatra.android.GloftSMIF;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ExitDialogBackKeyListener implements DialogInterface.OnKeyListener {

  ExitDialogBackKeyListener(LegalDialogRunnable runnable) {
  }

  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_UP)) {
      Start.currentActivity.exitApp();
    }
    return true;
  }
}
