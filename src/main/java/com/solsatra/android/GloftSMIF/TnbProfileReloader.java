/*
 * Replaces carrierStore with a new billing client over the existing deviceInfo and silently
 * reloads profiles through it, logging any exception.
 */
package com.solsatra.android.GloftSMIF;

final class TnbProfileReloader implements Runnable {
  @Override
  public final void run() {
    try {
      SmsModel.carrierStore = new BillingClient(SmsModel.deviceInfo);
      SmsModel.profileManager.loadProfilesSilently(SmsModel.carrierStore);
    } catch (final Exception e) {
      AppUtils.log(" *********** loadTnBProfile() Exception: " + e);
    }
  }
}
