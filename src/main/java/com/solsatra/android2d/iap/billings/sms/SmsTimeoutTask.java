/*
 * Runs a one-shot timer that stops listening for the reply SMS and then settles the purchase. The
 * static timer is replaced on each startTimeout call, and stop() cancels the most recent one.
 */
package com.solsatra.android2d.iap.billings.sms;

import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.IapUtils;

import java.util.Timer;
import java.util.TimerTask;

final class SmsTimeoutTask extends TimerTask
{
   private static Timer timer;

   // always fires after 30 seconds, whatever delay is passed
   public static void startTimeout(long millis)
   {
      timer = new Timer();
      timer.schedule(new SmsTimeoutTask(), 30000L);
   }

   public static void stop()
   {
      timer.cancel();
      javax.microedition.midlet.MIDlet.bvy = 2;
   }

   public final void run()
   {
      try
      {
         // Throws if the receiver is not registered; the exception is swallowed so state is still
         // settled.
         IapUtils.getContext().unregisterReceiver(SMSBilling.smsResponseReceiver);
      }
      catch (Exception e)
      {
      }
      // Sets result 2 when the unregistered flag is set or no code is found in the inbox;
      // clearPurchaseState runs either way.
      if ((IapManager.receiverUnregistered) || (!IapUtils.findCodeInSmsInbox()))
      {
         IapManager.setResult(2);
      }
      IapManager.clearPurchaseState();
   }
}
