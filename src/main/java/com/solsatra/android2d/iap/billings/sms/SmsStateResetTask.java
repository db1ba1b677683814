package com.solsatra.android2d.iap.billings.sms;

/**
 * Once the post-transaction has stored its tracking id, records the transaction with the billing
 * server.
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
      this.billing.startTransaction(false);
   }
}
