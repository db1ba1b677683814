/*
 * Static facade over a single ErrorCallback billing core. init creates the core once, and later
 * calls return the same instance and ignore their arguments. Query, method, pause, resume, close,
 * state and store-name calls all forward to billingCore, so init must run before any of them.
 * Setting the key and token goes to static ErrorCallback methods and does not need the core.
 */
package com.solsatra.android2d.billing;

import com.solsatra.android.GloftSMIF.ErrorCallback;
import com.solsatra.android.GloftSMIF.Logger;

public final class FedBilling extends BufferPool
{
	private static ErrorCallback billingCore = null;
	private static FedBilling instance = null;

	protected FedBilling() { }

	public static String fedQuery(String queryType, String param) {
		return billingCore.query(queryType, param);
	}

	public static void callFedMethod(int method, Object[] data ) {
		billingCore.callMethod( method, data);
	}

	public static void callFedMethodStrings(int method, String[] data ) {
		billingCore.callMethodStrings(method, data);
	}

	public static void setBillingKey( String key ) {
		ErrorCallback.setBillingKey( key);
	}

	public static void setBillingToken( String token ) {
		ErrorCallback.setBillingToken(token);
	}

	public static FedBilling init(String registrationUrl, String billingKey, String billingToken, String storeApiKey, String certificatePath) {
		// A first call stores both the instance and the core. Later calls skip this block, so new
		// URLs or keys passed to them never reach the core.
		if( instance == null ){
			instance = new FedBilling();
			billingCore = ErrorCallback.create(registrationUrl, billingKey, billingToken, storeApiKey, certificatePath);
		}

		return instance;
	}

	public static void setStoreName(String value){
		ErrorCallback core = billingCore;
		// A null or empty name leaves the current store name unchanged and logs nothing.
		if (value != null && !value.isEmpty()) {
			core.storeName = value;
			Logger.log("Fed billing store name updated: " + core.storeName);
		}
	}

	public static void pauseFed(){ billingCore.pause(); }

	public static void resumeFed(){
		billingCore.resume();
	}

	public static void closeFed(){
		billingCore.close();
	}
	public static int getFedState() { return billingCore.getState();	}

	public static FedBilling getInstance(){
		return instance;
	}
}
