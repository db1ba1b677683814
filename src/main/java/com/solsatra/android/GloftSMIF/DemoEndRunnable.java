/*
 * Logs that ad time ended and tells owner to mark the demo ended; owner must be assigned before
 * run.
 */
package com.solsatra.android.GloftSMIF;

public final class DemoEndRunnable implements Runnable {
  SmsModel owner;

  boolean demoEnded = false;
  
  @Override
  public final void run() {
    AppUtils.log(" End ads time ");
    AppUtils.log(" Set Demo End");
    owner.markDemoEnded();
  }
}
