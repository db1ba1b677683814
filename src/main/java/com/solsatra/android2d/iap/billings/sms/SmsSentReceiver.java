/*
 * Handles the sent-status broadcast for a billing SMS, acting only while IapManager.isFailed() is
 * true, and unregisters itself once it has handled one. Result -1 (Activity.RESULT_OK) counts as
 * sent: it sets result 12, listens for incoming SMS unless paused, arms the reply timeout and
 * stores purchase details under keyNames. Every other code marks the SMS unsent with result 3 and
 * writes "0" to keyNames[0].
 */
package com.solsatra.android2d.iap.billings.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solsatra.android2d.iap.IapKeys;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.IapUtils;
import com.solsatra.android2d.iap.utils.StorageUtils;

final class SmsSentReceiver extends BroadcastReceiver
{
   SmsSentReceiver(SMSBilling billing)
   {
   }

   public final void onReceive(Context context, Intent intent)
   {
      // When isFailed() is false, the broadcast is ignored and the receiver stays registered.
      if (IapManager.isFailed())
      {
         switch (getResultCode())
         {
         case -1:
            IapManager.setSmsSent(true);
            IapManager.setResult(12);
            if (!IapManager.paused)
            {
                // Registers SMSBilling.smsResponseReceiver for incoming SMS; when
                // IapManager.paused is set this registration is skipped.
                IapUtils.getContext().registerReceiver(SMSBilling.smsResponseReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
            }

            SmsTimeoutTask.startTimeout(30000L);
            // The "1" flag contrasts with the "0" written on each failure branch, and is saved
            // with the operator, item index and item id.
            StorageUtils.prepareStorage();
            StorageUtils.saveValue(IapKeys.keyNames[0], "1");
            StorageUtils.saveValue(IapKeys.keyNames[1], IapManager.getSimOperator());
            StorageUtils.saveValue(IapKeys.keyNames[2], String.valueOf(IapManager.getItemIndex()));
            StorageUtils.saveValue(IapKeys.keyNames[6], IapManager.getCurrentItemId());
            javax.microedition.midlet.MIDlet.bvy = 2;
            break;
         case 1:
         case 5:
            IapManager.setSmsSent(false);
            IapManager.setResult(3);
            IapManager.setErrorCode(-9);
            StorageUtils.saveValue(IapKeys.keyNames[0], "0");
            javax.microedition.midlet.MIDlet.bvy = 2;
            break;
         // Code 2, the radio-off code, reports error -1, while codes 1, 5 and any unknown code
         // report -9.
         case 2:
            IapManager.setSmsSent(false);
            IapManager.setResult(3);
            IapManager.setErrorCode(-1);
            StorageUtils.saveValue(IapKeys.keyNames[0], "0");
            javax.microedition.midlet.MIDlet.bvy = 2;
            break;
         default:
            IapManager.setSmsSent(false);
            IapManager.setResult(3);
            IapManager.setErrorCode(-9);
            StorageUtils.saveValue(IapKeys.keyNames[0], "0");
            javax.microedition.midlet.MIDlet.bvy = 2;
            break;
         }
         // Runs after every handled code, so this receiver processes at most one broadcast while
         // it is registered.
         IapUtils.getContext().unregisterReceiver(this);
      }
   }
}
