/*
 * Stand-in, not project code: the tracking manager that FedBilling extends (CrmManager logs it as
 * "TrackingManager"), from a tracking service that cannot be had here. FedBilling hands its events
 * to the core (ErrorCallback), which records them as log lines and sends nothing; the features the
 * CRM sets are logged here.
 */
package com.solsatra.android2d.billing;

import android.util.Log;

public class BufferPool
{
	public static void setFeatures(String value) {
		Log.d("TrackingManager", "features: " + value);
	}
}
