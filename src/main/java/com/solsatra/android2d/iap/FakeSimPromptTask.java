package com.solsatra.android2d.iap;

/**
 * Asks for the fake SIM operator on the UI thread (JAD EnableFakeSimOperater).
 */
final class FakeSimPromptTask implements Runnable {
    @Override
    public void run() {
        IapManager.showFakeSimDialog();
    }
}
