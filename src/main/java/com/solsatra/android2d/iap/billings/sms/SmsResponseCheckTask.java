/*
 * Runnable that carries on the SMS flow for its receiver's billing. An empty or null MSISDN
 * (TextUtils.isEmpty covers both) leads to checkVerification(), and a known one leads to
 * startTransaction(false).
 */
package com.solsatra.android2d.iap.billings.sms;

import android.text.TextUtils;

import com.solsatra.android2d.iap.IapManager;

final class SmsResponseCheckTask implements Runnable
{
   private SMSBilling.SMSResponseReceiver receiver;

   SmsResponseCheckTask(SMSBilling.SMSResponseReceiver smsResponseReceiver)
   {
      this.receiver = smsResponseReceiver;
   }

   public final void run()
   {
      if (TextUtils.isEmpty(IapManager.getMsisdn()))
      {
         receiver.billing.checkVerification();
      }
      else
      {
         receiver.billing.startTransaction(false);
      }
   }
}
