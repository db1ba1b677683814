/*
 * Runnable that only calls IapManager.reload(), so the reload runs on whichever thread executes
 * it.
 */
package com.solsatra.android2d.iap;

final class ReloadTask implements Runnable {
    @Override
    public void run() {
        IapManager.reload();
    }
}
