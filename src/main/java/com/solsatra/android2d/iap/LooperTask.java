/*
 * Gives its thread a Looper, runs the pending-purchase check there, then stays in the message
 * loop.
 */
package com.solsatra.android2d.iap;

import android.os.Looper;

final class LooperTask implements Runnable {
  @Override
  public void run() {
    // prepare must come before the check so that anything the check creates on this thread can
    // bind to this Looper.
    Looper.prepare();
    IapManager.checkPendingPurchase();
    Looper.loop();
  }
}
