package com.solsatra.android.GloftSMIF;

import com.solsatra.android.wrapper.ActivityWrapper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The client of the unlock server (the logs call it xplayer): it asks for the profile of the SIM's
 * operator (ProfileStore), and for carrier billing it has the server verify the purchase
 * (UnlockVerifyThread). Each request runs on its own thread; callers poll isPending or
 * isResponseReady.
 */
public final class BillingClient {
    /** The carrier billing verification service; tests and Play point it at the stand-in server. */
    public static String url = "https://unlock.example/android/unlock/android_2d_billing.php";
    private static final int TIMEOUT_MILLIS = 30000;

    /** 0 when the last verification succeeded, -2 when the server could not be reached, else the HTTP status. */
    private static int errorCode = 0;

    /** One request's outcome. */
    static final class Response {
        boolean hasError = true;
        int status;
        String body;
    }

    private DeviceInfo deviceInfo;
    private volatile Thread request;
    private volatile HttpURLConnection connection;
    private volatile Response response = new Response();
    private volatile boolean responseReady;
    private String unlockCode;

    BillingClient(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Asks for the profile of the SIM's operator (its MCC and MNC). Every caller passes true: the
     * request runs on its own thread.
     */
    void sendRequest(String requestUrl, boolean async) {
        String operator = deviceInfo.telephonyManager.getSimOperator();
        if (operator == null || operator.length() < 5) {
            operator = "";
        }
        final String query = requestUrl + "?mcc=" + (operator.length() > 0 ? operator.substring(0, 3) : "")
                + "&mnc=" + (operator.length() > 0 ? operator.substring(3) : "");
        start(new Runnable() {
            public void run() {
                response = get(query);
            }
        });
    }

    boolean isPending() {
        Thread thread = request;
        return thread != null && thread.isAlive();
    }

    Response getResponse() {
        return response;
    }

    String getResponseBody() {
        return response.body;
    }

    void stopPlayer() {
        HttpURLConnection open = connection;
        if (open != null) {
            open.disconnect();
        }
    }

    /**
     * Has the billing server verify a carrier purchase; arg1 is the order the purchase paid for.
     * The server answers the unlock code of the order, or refuses.
     */
    void startVerification(String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7) {
        final String query = url + "?arg1=" + encode(arg1) + "&arg2=" + encode(arg2) + "&arg3=" + encode(arg3) + "&arg4=" + encode(arg4)
                + "&arg5=" + encode(arg5) + "&arg6=" + encode(arg6) + "&arg7=" + encode(arg7);
        responseReady = false;
        start(new Runnable() {
            public void run() {
                Response answer = get(query);
                if (!answer.hasError && answer.body != null && answer.body.trim().length() > 0) {
                    unlockCode = answer.body.trim();
                    errorCode = 0;
                } else {
                    unlockCode = null;
                    errorCode = answer.status > 0 && answer.status != 200 ? answer.status : -2;
                }
                responseReady = true;
            }
        });
    }

    boolean isResponseReady() {
        return responseReady;
    }

    static int getErrorCode() {
        return errorCode;
    }

    String getUnlockCode() {
        return unlockCode;
    }

    private void start(Runnable task) {
        Thread thread = new Thread(task);
        request = thread;
        thread.start();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private Response get(String address) {
        Response answer = new Response();
        try {
            AppUtils.log("BillingClient: GET " + address);
            HttpURLConnection http = (HttpURLConnection) new URL(address).openConnection();
            connection = http;
            http.setConnectTimeout(TIMEOUT_MILLIS);
            http.setReadTimeout(TIMEOUT_MILLIS);
            answer.status = http.getResponseCode();
            if (answer.status == HttpURLConnection.HTTP_OK) {
                answer.body = new String(ActivityWrapper.readAll(http.getInputStream()), "UTF-8");
                answer.hasError = false;
            }
            http.disconnect();
        } catch (Exception e) {
            AppUtils.log("BillingClient: " + e);
        }
        connection = null;
        return answer;
    }
}
