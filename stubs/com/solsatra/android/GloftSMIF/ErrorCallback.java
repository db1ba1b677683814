/*
 * Stand-in, not project code: the tracking service's core, used by FedBilling and as the error
 * callback of HttpRequestHandler. It records each event and error it is given as a log line and
 * sends nothing.
 */
package com.solsatra.android.GloftSMIF;

import java.util.Arrays;

public class ErrorCallback {
    static String billingKey;
    static String billingToken;
    public String storeName = "";
    int state;

    public static ErrorCallback create(String registrationUrl, String key, String token, String storeApiKey, String certificatePath) {
        billingKey = key;
        billingToken = token;
        ErrorCallback core = new ErrorCallback();
        core.state = 1;
        Logger.log("Tracking created for " + registrationUrl);
        return core;
    }

    public static void setBillingKey(String key) {
        billingKey = key;
    }

    public static void setBillingToken(String token) {
        billingToken = token;
    }

    public String query(String queryType, String param) {
        Logger.log("Query " + queryType + ": " + param);
        return "";
    }

    public void callMethod(int method, Object[] data) {
        Logger.log("Event " + method + " " + Arrays.toString(data) + " store " + storeName);
    }

    public void callMethodStrings(int method, String[] data) {
        callMethod(method, data);
    }

    public void pause() { state = 2; }

    public void resume() { state = 1; }

    public void close() { state = 0; }

    public int getState() { return state; }

    public void onError(int code, String msg, Object context) {
        Logger.log("Error " + code + ": " + msg);
    }
}
