/*
 * Stand-in, not project code: the core of the federation billing library that FedBilling wraps,
 * and the error callback of the tracking sender (HttpRequestHandler). The library cannot be had
 * here. Like every billing stand-in it answers unpaid: a query finds nothing, a call does nothing
 * but log, and its state stays 0 (not connected).
 */
package com.solsatra.android.GloftSMIF;

public final class ErrorCallback {
    private static String billingKey;
    private static String billingToken;

    public String storeName;

    public static ErrorCallback create(String registrationUrl, String billingKey, String billingToken, String storeApiKey, String certificatePath) {
        setBillingKey(billingKey);
        setBillingToken(billingToken);
        return new ErrorCallback();
    }

    public static void setBillingKey(String key) {
        billingKey = key;
    }

    public static void setBillingToken(String token) {
        billingToken = token;
    }

    public String query(String queryType, String param) {
        Logger.log("fed query " + queryType + " " + param + ": no answer");
        return null;
    }

    public void callMethod(int method, Object[] data) {
        Logger.log("fed method " + method);
    }

    public void callMethodStrings(int method, String[] data) {
        Logger.log("fed method " + method);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void close() {
    }

    public int getState() {
        return 0;
    }

    public void onError(int errorCode, String message, Object context) {
        Logger.log("error " + errorCode + ": " + message);
    }
}
