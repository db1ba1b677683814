/*
 * Opens the device's SMS app from a background thread and reports the outcome through IapManager's
 * static state. With action 1 the intent targets the billing's shortcode and carries the message
 * body. Any other action opens an empty "sms:" view. When startActivity returns, processing is
 * cleared, the SMS is marked sent and the result becomes 2; a thrown error gives result 3 with
 * error -1.
 */
package com.solsatra.android2d.iap.billings.sms;

import android.content.Intent;
import android.net.Uri;

import com.solsatra.android2d.iap.IapKeys;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.IapUtils;
import com.solsatra.android2d.iap.utils.StorageUtils;

final class SmsComposeThread extends Thread
{
   private SMSBilling billing;
   private int action;
   private String body;

   SmsComposeThread(SMSBilling b, int a, String sms)
   {
      super();
      this.billing = b;
      this.action = a;
      this.body = sms;
   }

   public final void run()
   {
      try
      {
         // Default intent, used unchanged for every action other than 1.
         Intent it = new Intent("android.intent.action.VIEW", Uri.parse("sms:"));
         // action 1 pre-fills the recipient and the message body
         if( this.action == 1 )
         {
            String aux = this.billing.shortcode;
            // An empty number fails with error -5 and resets keyNames[0] to "0" before any
            // activity is started.
            if (!IapUtils.isNonEmpty(aux))
            {
                    IapManager.setResult(3);
                    IapManager.setErrorCode(-5);
                    IapManager.setSmsSent(false);
                    StorageUtils.saveValue(IapKeys.keyNames[0], "0");
                    return;
            }
            it = new Intent("android.intent.action.VIEW", Uri.parse("sms:" + aux));
            it.putExtra("sms_body", this.body);
         }
         IapUtils.getContext().startActivity(it);
         // Reached only if startActivity returned without throwing.
         javax.microedition.midlet.MIDlet.bvy = 1;
      }
      catch (Throwable e)
      {
         // Catches any Throwable from building or starting the intent, such as no activity able to
         // handle it, and writes "0" under keyNames[0] as the empty-shortcode path does.
         IapManager.setSmsSent(false);
         StorageUtils.saveValue(IapKeys.keyNames[0], "0");
         IapManager.setResult(3);
         IapManager.setErrorCode(-1);
         return;
      }
      IapManager.setProcessing(false);
      IapManager.setSmsSent(true);
      IapManager.setResult(2);
   }
}
