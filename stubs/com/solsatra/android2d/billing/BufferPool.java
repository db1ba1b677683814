/*
 * Stand-in, not project code: the tracking manager that FedBilling extends (CrmManager logs it as
 * "TrackingManager"), from a tracking service that cannot be had here. The manager is the FedBilling
 * instance made by FedBilling.init; its events go to the core (ErrorCallback), which records them as
 * log lines and sends nothing.
 */
package com.solsatra.android2d.billing;

import android.util.Log;

public class BufferPool
{
	private static BufferPool manager = null;
	static String features = "";

	protected BufferPool() {
		manager = this;
	}

	public static BufferPool getManager() {
		return manager;
	}

	public static void trackEvent(int event, String[] data) {
		FedBilling.callFedMethodStrings(event, data);
	}

	public static void trackEventWithParams(int event, Object[] data) {
		FedBilling.callFedMethod(event, data);
	}

	public static void setFeatures(String value) {
		features = value;
		Log.d("TrackingManager", "features: " + value);
	}
}
