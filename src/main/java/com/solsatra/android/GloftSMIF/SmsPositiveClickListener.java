/*
 * Dismisses its dialog, clears promo mode, then starts billing if profile field 19 has a value,
 * otherwise sends the SMS request.
 */
package com.solsatra.android.GloftSMIF;

import android.app.Dialog;
import android.view.View;

final class SmsPositiveClickListener implements View.OnClickListener {

  private Dialog dialog;

  SmsPositiveClickListener(Dialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    dialog.dismiss();
    Start.promoMode = false;
    final String uSSD = SmsModel.getProfileField(19);
    // Non-null, non-empty and not the text "null" in any case counts as a value.
    if ((uSSD != null) && ((uSSD == null) || (!uSSD.equalsIgnoreCase("") && !uSSD.equalsIgnoreCase("null")))) {
      Start.currentActivity.startBilling();
    } else {
      Start.currentActivity.sendSmsRequest();
    }
  }
}
