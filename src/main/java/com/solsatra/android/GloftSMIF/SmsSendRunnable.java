/*
 * After a 200 ms pause, sends the sender's text by SMS to its server number, registering a
 * receiver for the SMS_SENT broadcast that reports the send result.
 */
package com.solsatra.android.GloftSMIF;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.gsm.SmsManager;

final class SmsSendRunnable implements Runnable {

  private SMSSender sender;

  SmsSendRunnable(SMSSender sms) {
    sender = sms;
  }

  @Override
  public final void run() {
    // short pause before the SMS is sent
    try {
      Thread.sleep(200);
    } catch (final InterruptedException e) {
    }

    AppUtils.log("SMSSender: ***** sendSMS()***** ");
    PendingIntent sentIntent = PendingIntent.getBroadcast(sender, 0, new Intent("SMS_SENT"), 0);
    // The receiver is registered before the send so the sent broadcast is not missed; a new one is
    // added on each run.
    sender.registerReceiver(new SmsSentReceiver(sender), new IntentFilter("SMS_SENT"));
    SmsManager.getDefault().sendTextMessage(sender.smsServerNumber, null, sender.smsText, sentIntent, null);
    AppUtils.log("***** Sent! ***** ");
  }
}
