/*
 * Finishes Start.currentActivity when run, closing that screen.
 */
package com.solsatra.android.GloftSMIF;

final class ExitAppRunnable implements Runnable {
  @Override
  public final void run() {
    Start.currentActivity.finish();
  }
}
