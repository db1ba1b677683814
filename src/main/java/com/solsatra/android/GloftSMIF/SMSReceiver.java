package com.solsatra.android.GloftSMIF;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import com.solsatra.android2d.igp.IGPConfig;

public class SMSReceiver extends BroadcastReceiver
{
	private boolean	unlocked	= false;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		SmsUtils.log("********* SMSReceiver: onReceive() *********");

		if (SmsUtils.isPrefTrue("PREFERENCES_GAME_UNLOCKED") && !Start.isDigpUnlockRequest)
		{
			SmsUtils.log("********* SMSReceiver: Game was unlocked *********");
			try
			{
				if (Start.currentActivity != null)
				{
					Start.currentActivity.unregisterReceiver(Start.smsReceiver);
					Start.smsReceiverRegistered = false;
				}
			} catch (Exception ex)
			{
				SmsUtils.log("********* SMSReceiver: Cannot unregisterReceiver: Exception: " + ex);
			}
		} else
		{
			try
			{
				String Unlock_Msg = "";
				Bundle bundle = intent.getExtras();
				Object[] pdusObjArray = (Object[]) bundle.get("pdus");
				SmsMessage[] messages = new SmsMessage[pdusObjArray.length];
				for (int i = 0; i < messages.length; i++)
				{
					messages[i] = SmsMessage.createFromPdu((byte[]) pdusObjArray[i]);
					Unlock_Msg += messages[i].getMessageBody().toString();
				}

				SmsUtils.log("********* SMSReceiver: Unlock_Msg" + Unlock_Msg);
				unlocked = SmsUtils.isUnlockMessage(Unlock_Msg);

				if (unlocked)
				{
					SmsUtils.log(" ************************** SMSReceiver: Game now is unlocked ! ");
					SmsUtils.setPref("PREFERENCES_GAME_UNLOCKED", true);
					Start.smsModel.setLayout(R.layout.layout_unlocked_silent);
					EventTracker.trackPricePromo();
				}

				if (SmsUtils.isDigpUnlockMessage(Unlock_Msg) && IGPConfig.trackingEnabled)
				{
					EventTracker.trackPriceInfo();
					SmsUtils.getActivity().unregisterReceiver(this);
					Start.smsReceiverRegistered = false;
				}

			} catch (Exception e)
			{
				SmsUtils.log("********* SMSReceiver: Exception: " + e);
			}
		}

	}
}
