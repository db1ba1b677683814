/*
 * Shows a sending screen while SmsSendRunnable sends the text from the SMS_TEXT extra to the
 * SMS_SERVER_NUMBER extra on a background thread. The activity itself is that runnable's argument,
 * so the fields read in onCreate are there for the sender. Each gain of window focus starts a new
 * countdown that bounds the wait, and losing focus cancels it. Keys other than Home and Back are
 * swallowed while the window exists.
 */
package com.solsatra.android.GloftSMIF;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import com.solsatra.android.wrapper.SystemUiHelper;

public class SMSSender extends Activity
{
	String smsServerNumber, smsText;
	Activity hostActivity;

	/**
	 * A 40 s limit counted in 1 s ticks.
	 */
	int timeoutMillis = 40000, tickMillis = 1000;
	/**
	 * Static so that cancelTimer can stop it without an instance; each focus gain replaces it with
	 * a fresh full-length timer.
	 */
	private static CountDownTimer timeoutTimer;

	static void cancelTimer()
	{
		if (timeoutTimer != null)
			timeoutTimer.cancel();
	}

	@Override
	public void onCreate(Bundle celib)
	{
		super.onCreate(celib);

		hostActivity = this;

		Resources res = getResources();

		// Uses the shared model background when one is set; otherwise the resource, inset only
		// when left or top spacing is non-zero, so left 0, top 0 and right 20 gives no inset.
		if (Start.smsModel.backgroundDrawable == null)
		{
			if (SmsModel.cameraSpacingLeft == 0 && SmsModel.cameraSpacingTop == 0)
			{
				Drawable drawable = res.getDrawable(R.drawable.background_sms);
				getWindow().setBackgroundDrawable(drawable);
			} else
			{
				Drawable drawable = res.getDrawable(R.drawable.background_sms);
				InsetDrawable insetDrawable = new InsetDrawable(drawable, SmsModel.cameraSpacingLeft, SmsModel.cameraSpacingTop, SmsModel.cameraSpacingRight, SmsModel.cameraSpacingBottom);
				getWindow().setBackgroundDrawable(insetDrawable);
			}
		} else
		{
			getWindow().setBackgroundDrawable(Start.smsModel.backgroundDrawable);
		}

		setContentView(R.layout.layout_sms_sending);

		Intent mIntent = hostActivity.getIntent();
		smsServerNumber = mIntent.getStringExtra("SMS_SERVER_NUMBER");
		smsText = mIntent.getStringExtra("SMS_TEXT");

		AppUtils.log("***** m_strSMSServerNumber: " + smsServerNumber);
		AppUtils.log("***** m_strSMSContent: " + smsText);

		// send sms
		Thread thread = new Thread(new SmsSendRunnable(this));
		thread.start();
	}

	@Override
	public void onDestroy()
	{
		AppUtils.log("SMSSender: ***** onDestroy() ***** ");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		AppUtils.log("***** onKeyDown(), keyCode: " + keyCode + ", event: " + event);
		if (getWindow() != null)
		{
			// Returning true consumes the key; Home and Back return false and stay with the
			// system.
			if (keyCode != KeyEvent.KEYCODE_HOME && keyCode != KeyEvent.KEYCODE_BACK)
				return true;
		}
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		AppUtils.log("SMSSender: ***** onWindowFocusChanged() ***** hasFocus: " + hasFocus);
		SystemUiHelper.enableLowProfile(this);

		if (hasFocus)
		{
			if (timeoutMillis > 0)
			{
				// A limit shorter than one tick ends at once with result 2 instead of starting a
				// timer.
				if (timeoutMillis < tickMillis)
				{
					hostActivity.setResult(2);
					finish();
				} else
				{
					timeoutTimer = new SmsCountdownTimer(this, timeoutMillis, tickMillis);
					timeoutTimer.start();
				}
			}
		} else
			cancelTimer();
	}

}
