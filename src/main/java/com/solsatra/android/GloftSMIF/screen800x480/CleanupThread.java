/*
 * Runs HestiaManager cleanup on a separate thread once started.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

final class CleanupThread extends Thread {
   CleanupThread(GameManager engine) {
   }

   @Override
   public final void run() {
      HestiaManager.cleanup();
   }
}
