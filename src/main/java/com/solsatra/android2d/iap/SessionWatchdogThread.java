/*
 * Loops without end, checking every 2 seconds whether to start a background catalog refresh with
 * PurchaseVerifyTask. Any exception, such as an interrupt during sleep, ends the loop and the
 * thread.
 */
package com.solsatra.android2d.iap;

import com.solsatra.android.wrapper.ActivityWrapper;

final class SessionWatchdogThread extends Thread {
  @Override
  public void run() {
    IapManager.timerVisibility = true;
    try {
      // Reloads the catalog when the last refresh is older than 30 minutes.
      do {
        // Besides the age check, a refresh needs the network, an IapManager state of 10 or 11, and
        // no refresh already running. The flag is set before the new thread starts, so this loop
        // never starts a second refresh while one is running.
        if ((System.currentTimeMillis() - IapManager.timeStart > 1800000L) && ActivityWrapper.isNetworkAvailable() && ((IapManager.instance.state == 10) || (IapManager.instance.state == 11)) && !IapManager.refreshInProgress) {
          IapManager.refreshInProgress = true;
          new Thread(new PurchaseVerifyTask(IapManager.instance, (byte) 0)).start();
          // timeStart is reset when a refresh starts, not when it finishes, so the age is measured
          // from the start of the last refresh.
          IapManager.timeStart = System.currentTimeMillis();
        }

        Thread.sleep(2000L);
      }while (true);
    }
    catch (Exception e) {
    }
  }
}
