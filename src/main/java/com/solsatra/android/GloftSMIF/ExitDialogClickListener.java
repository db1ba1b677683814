/*
 * Handler for the legal dialog's disagree button: any click exits the app through the current
 * activity.
 */
package com.solsatra.android.GloftSMIF;

import android.content.DialogInterface;

final class ExitDialogClickListener implements DialogInterface.OnClickListener

{

  ExitDialogClickListener(LegalDialogRunnable runnable) {
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    Start.currentActivity.exitApp();
  }
}
