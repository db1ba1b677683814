/*
 * Timer task that, when fired, posts a SmsScreenUiThread to the UI thread so the switch to
 * layoutId happens there instead of on the timer thread.
 */
package com.solsatra.android.GloftSMIF;

import java.util.TimerTask;

public final class SmsScreenTimerTask extends TimerTask {
  int layoutId;
  SmsModel screen;

  public SmsScreenTimerTask(SmsModel scr, final int SMSLayoutName) {
    layoutId = SMSLayoutName;
    screen = scr;
  }

  @Override
  public final void run() {
    AppUtils.log("SMSScreenTimerTask: ***** run() begin" + layoutId);
    Start.currentActivity.runOnUiThread(new SmsScreenUiThread(this));
    AppUtils.log("SMSScreenTimerTask: ***** run() end");
  }
}
