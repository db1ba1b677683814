/*
 * Switches the given SmsModel to the demo-ended layout when run.
 */
package com.solsatra.android.GloftSMIF;

final class DemoEndedRunnable implements Runnable {

  private SmsModel owner;

  DemoEndedRunnable(SmsModel sModel) {
    owner = sModel;
  }

  @Override
  public final void run() {
    owner.setLayout(R.layout.layout_demo_ended);
  }
}
