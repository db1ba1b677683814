/*
 * View click handler whose only action is dismissing the dialog it was built with.
 */
package com.solsatra.android.GloftSMIF;

import android.app.Dialog;
import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {

  private Dialog dialog;

  DialogDismissClickListener(Dialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    dialog.dismiss();
  }
}
