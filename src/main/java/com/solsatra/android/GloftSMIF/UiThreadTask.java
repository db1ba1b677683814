/*
 * Starts SmsModel's unlock layout when run; LoaderWaitRunnable posts it to the UI thread.
 */
package com.solsatra.android.GloftSMIF;

final class UiThreadTask extends Thread {
  UiThreadTask(LoaderWaitRunnable waiter) {

  }

  @Override
  public final void run() {
    SmsModel.startUnlockLayout();
  }
}
