package com.solsatra.android2d.iap.billings.sms;

/**
 * Its only effect is to clear the billing's in-progress flag when run.
 */
final class SmsStateResetTask implements Runnable
{
   private SMSBilling billing;

   SmsStateResetTask(SMSBilling b)
   {
      this.billing = b;
   }

   public final void run()
   {
      this.billing.setInProgress(false);
   }
}
