/*
 * Sends the prepared order SMS to the billing's shortcode on a background thread. Before sending,
 * it registers SmsSentReceiver for a broadcast action that the send's PendingIntent fires. A
 * failed send is retried once without the order marker, on a new thread, using the shared retry
 * count in SMSBilling; a second failure reports error -1.
 */
package com.solsatra.android2d.iap.billings.sms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android2d.iap.IapKeys;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.IapUtils;
import com.solsatra.android2d.iap.utils.StorageUtils;

final class SmsSendThread extends Thread
{

    @Override
    public final void run()
    {
        SmsManager smsmanager;
        String number;
        PendingIntent pendingintent;
        BroadcastReceiver broadcastreceiver;
        IntentFilter intentfilter;
        try
        {
            smsmanager = SmsManager.getDefault();
            number = billing.shortcode;
            // An empty shortcode fails with error -5 before anything is registered or sent.
            if (!SMSBilling.access$3000(billing, number))
            {
                IapManager.setResult(3);
                IapManager.setErrorCode(-5);
                return;
            }
            pendingintent = PendingIntent.getBroadcast(IapUtils.getContext(), 0, new Intent(IapUtils.getString2(R.string.k_smsIntendName)), 0);
            broadcastreceiver = new SmsSentReceiver(billing);
            intentfilter = new IntentFilter(IapUtils.getString2(R.string.k_smsIntendName));
            // The receiver is registered before sending so that the sent broadcast cannot arrive
            // unheard.
            IapUtils.getContext().registerReceiver(broadcastreceiver, intentfilter);
            smsmanager.sendTextMessage(number, null, billing.smsBody, pendingintent, null);
            javax.microedition.midlet.MIDlet.bvy = 1;
        }
        catch (Throwable throwable)
        {
            // One retry without the "GLOrder " marker before giving up.
            SMSBilling.sendRetryCount = 1 + SMSBilling.sendRetryCount;
            if (SMSBilling.sendRetryCount < 2)
            {
                if (SMSBilling.sendRetryCount == 1)
                {
                    SMSBilling smsbilling = billing;
                    smsbilling.smsBody = smsbilling.smsBody.replace("GLOrder ", "");
                }
                billing.startSendThread();
                return;
            }
            SMSBilling.sendRetryCount = 0;
            IapManager.setSimUnavailable(false);
            StorageUtils.saveRecord(IapKeys.keyNames[0], "0");
            IapManager.setResult(3);
            IapManager.setErrorCode(-1);
        }
        // Reached after a send or after the final failure; the early return and the retry path
        // skip it.
        IapManager.setSending(false);
        return;
    }

    private SMSBilling billing;

    SmsSendThread(SMSBilling smsbilling)
    {
        super();
        billing = smsbilling;
    }
}
