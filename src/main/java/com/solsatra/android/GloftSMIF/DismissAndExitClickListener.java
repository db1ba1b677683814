/*
 * Click handler that dismisses its dialog and then asks the current activity to send the SMS
 * request.
 */
package com.solsatra.android.GloftSMIF;

import android.app.Dialog;
import android.view.View;

final class DismissAndExitClickListener implements View.OnClickListener {

  private Dialog dialog;

  DismissAndExitClickListener(Dialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    dialog.dismiss();
    Start.currentActivity.sendSmsRequest();
  }
}
