/*
 * Waits in 200 ms steps until ProfileStore finishes parsing, clears profile flags, then has the UI
 * thread start the unlock layout.
 */
package com.solsatra.android.GloftSMIF;

final class LoaderWaitRunnable implements Runnable {
  LoaderWaitRunnable(SmsModel smsModel) {

  }

  @Override
  public final void run() {
    while (ProfileStore.isParsing()) {
      try {
        Thread.sleep(200);
      } catch (final InterruptedException e) {
      }
    }

    GameHelper.clearProfileFlags();
    Start.currentActivity.runOnUiThread(new UiThreadTask(this));
  }

}
