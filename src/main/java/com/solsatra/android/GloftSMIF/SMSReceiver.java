/*
 * Listens for incoming SMS and checks the combined message text for an unlock. Once
 * PREFERENCES_GAME_UNLOCKED is saved and no DIGP unlock is requested, it only unregisters
 * Start.smsReceiver. Otherwise an unlock message saves that preference, shows the silent unlocked
 * layout and is tracked, and a DIGP unlock message with tracking on is tracked and unregisters
 * this receiver.
 */
package com.solsatra.android.GloftSMIF;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import com.solsatra.android2d.igp.IGPConfig;

public class SMSReceiver extends BroadcastReceiver
{
	/**
	 * Kept per receiver instance and overwritten for each broadcast.
	 */
	private boolean	unlocked	= false;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		AppUtils.log("********* SMSReceiver: onReceive() *********");

		if (AppUtils.getBoolean("PREFERENCES_GAME_UNLOCKED") && !Start.isDigpUnlockRequest)
		{
			AppUtils.log("********* SMSReceiver: Game was unlocked *********");
			try
			{
				if (Start.currentActivity != null)
				{
					Start.currentActivity.unregisterReceiver(Start.smsReceiver);
					Start.smsReceiverRegistered = false;
				}
			} catch (Exception ex)
			{
				AppUtils.log("********* SMSReceiver: Cannot unregisterReceiver: Exception: " + ex);
			}
		} else
		{
			try
			{
				String Unlock_Msg = "";
				Bundle bundle = intent.getExtras();
				// A long SMS arrives as several PDUs; their bodies are joined in order before
				// matching, and missing extras throw into the catch below.
				Object[] pdusObjArray = (Object[]) bundle.get("pdus");
				SmsMessage[] messages = new SmsMessage[pdusObjArray.length];
				for (int i = 0; i < messages.length; i++)
				{
					messages[i] = SmsMessage.createFromPdu((byte[]) pdusObjArray[i]);
					Unlock_Msg += messages[i].getMessageBody().toString();
				}

				AppUtils.log("********* SMSReceiver: Unlock_Msg" + Unlock_Msg);
				unlocked = AppUtils.isUnlockMessage(Unlock_Msg);

				if (unlocked)
				{
					AppUtils.log(" ************************** SMSReceiver: Game now is unlocked ! ");
					AppUtils.savePreference("PREFERENCES_GAME_UNLOCKED", true);
					Start.smsModel.setLayout(R.layout.layout_unlocked_silent);
					EventTracker.trackPricePromo();
				}

				// Checked independently of the unlock above, so one message can trigger both.
				if (AppUtils.isDigpUnlockMessage(Unlock_Msg) && IGPConfig.trackingEnabled)
				{
					EventTracker.trackPriceInfo();
					AppUtils.getCurrentActivity().unregisterReceiver(this);
					Start.smsReceiverRegistered = false;
				}

			} catch (Exception e)
			{
				AppUtils.log("********* SMSReceiver: Exception: " + e);
			}
		}

	}
}
