/*
 * Click handler that closes its dialog, records legal acceptance on SmsModel, then switches the
 * shared model to the legal layout.
 */
package com.solsatra.android.GloftSMIF;

import android.app.Dialog;
import android.view.View;

final class AcceptLegalClickListener implements View.OnClickListener {

  private Dialog dialog;

  AcceptLegalClickListener(Dialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    dialog.dismiss();
    SmsModel.setLegalAccepted(true);
    Start.smsModel.setLayout(R.layout.layout_legal);
  }
}
