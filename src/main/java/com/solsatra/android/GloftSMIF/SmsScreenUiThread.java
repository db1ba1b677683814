/*
 * UI-thread half of SmsScreenTimerTask: cancels billing and switches the task's model to its
 * layout, except in fullscreen mode for the start layout before the demo starts.
 */
package com.solsatra.android.GloftSMIF;

import com.solsatra.android.wrapper.ActivityWrapper;

final class SmsScreenUiThread extends Thread {

  private SmsScreenTimerTask task;

  SmsScreenUiThread(SmsScreenTimerTask tsk) {
    super();
    task = tsk;
  }

  @Override
  public final void run() {
    if (task.layoutId == R.layout.layout_sms_sent_sucess) {
      if (AppUtils.getBoolean("PREFERENCES_GAME_UNLOCKED")) {
        AppUtils.log("runOnUiThread(): Game was unlocked!");
      }
    }

    if (!(SmsFlags.fullscreen && ((task.layoutId == SmsModel.getStartLayout()) && !SmsModel.demoStarted))) {
      AppUtils.log("runOnUiThread(): ***** run()");
      // With no region lock and the age gate on, these two screens force English.
      if ((!ActivityWrapper.isRegionLocked()) && SmsModel.ageGateEnabled && ((task.layoutId == R.layout.layout_age_gate) || (task.layoutId == R.layout.layout_main_menu))) {
        SmsModel.languageCode = "EN";
        SMSLocaleManager.setLanguage("EN");
      }
      SmsModel.billing.cancel();
      task.screen.setLayout(task.layoutId);
    }
  }
}
