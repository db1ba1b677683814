package com.solsatra.android.GloftSMIF;

import android.content.DialogInterface;

import com.solsatra.android.wrapper.ActivityWrapper;

final class AgreeClickListener implements DialogInterface.OnClickListener {
  private LegalDialogRunnable legalDialog;

  AgreeClickListener(LegalDialogRunnable runnable) {
    legalDialog = runnable;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // enterConfirmed is read for saving only after setConfirmedFlag, routing and cancel have run.
    legalDialog.owner.setConfirmedFlag(false);
    Start.smsModel.routeToInitialScreen();
    // AppResumer ran while the dialog was up, with no layout chosen yet; it draws the chosen one
    // now, as it does after onCreate when there is no dialog.
    if (!AppUtils.getBoolean("PREFERENCES_GAME_UNLOCKED")) {
      new AppResumer(null).run();
    }
    dialog.cancel();
    ActivityWrapper.saveValue("KEY_ENTER_CONFIRMED", legalDialog.owner.enterConfirmed, Start.currentActivity.getPackageName());
  }
}
