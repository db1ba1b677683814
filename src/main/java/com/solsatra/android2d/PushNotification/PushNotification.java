/*
 * Exposes the GloftSMIF PushNotification class under the android2d package, unchanged.
 */
package com.solsatra.android2d.PushNotification;

public class PushNotification extends com.solsatra.android.GloftSMIF.PushNotification.PushNotification
{
	public PushNotification() { }
}
