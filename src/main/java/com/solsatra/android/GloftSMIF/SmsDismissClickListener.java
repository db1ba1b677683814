/*
 * View click handler that only dismisses the dialog passed to its constructor.
 */
package com.solsatra.android.GloftSMIF;

import android.app.Dialog;
import android.view.View;

final class SmsDismissClickListener implements View.OnClickListener {

  private Dialog dialog;

  SmsDismissClickListener(Dialog dlg) {
    dialog = dlg;
  }

  @Override
  public final void onClick(View v) {
    dialog.dismiss();
  }

}
