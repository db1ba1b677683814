package com.solsatra.android.GloftSMIF.PushNotification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.solsatra.android.wrapper.ActivityWrapper;

/**
 * The game's push notifications. A push reaches the player as a notification of the app; tapping it
 * starts the launcher, which forwards its extras (pn_data_bundle, pn_title) to the game. The game
 * takes the notifications still shown away when it starts, pauses or quits
 * (GameManager.StopPushNotification).
 */
public class PushNotification
{
	public PushNotification()
	{
	}

	/** The app's notifications still shown; 0 below Android 6, which cannot list them. */
	public static int getPendingCount()
	{
		if (Build.VERSION.SDK_INT < 23)
			return 0;
		return ((NotificationManager) ActivityWrapper.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications().length;
	}
}
