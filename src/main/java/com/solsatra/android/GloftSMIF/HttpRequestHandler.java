/*
 * Wraps one HTTP request. The constructor creates an HttpConnection that refers back to this
 * handler, and handleResponse later turns the connection's response code into a result for the
 * RequestState listener. After the first handling, the connection is closed and dropped, so later
 * calls do nothing.
 */
package com.solsatra.android.GloftSMIF;

public final class HttpRequestHandler {
    ErrorCallback callback = null;
    RequestState listener = null;
    String pendingResponse;
    boolean responseHandled;
    HttpConnection connection;
    String url;

    public HttpRequestHandler(String url) {
        this.url = url;
        this.connection = new HttpConnection(this);
    }

    private void notifyListener(String response, boolean success) {
        if (this.listener != null) {
            this.listener.onResult(response, success);
        }
    }

    final void reportError(int errorCode, String msg) {
        // Needs both callback and listener to be set, because the listener's errorContext is read.
        this.callback.onError(errorCode, msg, this.listener.errorContext);
    }

    final void handleResponse() {
        // Makes handling one-shot: a handled response, a closed connection or a nulled connection
        // each skip the whole body.
        if (this.connection != null && !this.responseHandled && !this.connection.closed) {
            int delay;
            String status;
            // A code of zero or below means no response arrived, and it is reported as a failure
            // with a null status.
            if (this.connection.responseCode <= 0) {
                status = null;
            } else {
                status = String.valueOf(this.connection.responseCode);
            }

            if (status == null) {
                Logger.log("RESPONSE NULL CONNECTION FAILED >>>>>>>>>>> Response code: " + this.connection.responseCode);
                notifyListener(status, false);
            } else if (status.indexOf("200") != -1) {
                Logger.log("RESPONSE OK CONNECTION SUCCESS >>>>>>>>>>> " + status);
                delay = this.connection.delaySeconds;
                // A positive server delay is copied into the listener along with its start time,
                // so sending can be held off.
                if (this.listener != null && delay > 0) {
                    RequestState listener = this.listener;
                    listener.delaySeconds = delay;
                    listener.delayStart = RequestState.currentTime();
                    Logger.log("[Network]: (!) ETS has delayed sending for " + listener.delaySeconds + " second(s).");
                }
                notifyListener(status, true);
            } else {
                Logger.log("RESPONSE FAILED >>>>>>>>>>> " + status + " Response code: " + this.connection.responseCode);
                // A non-200 code goes to the error callback with code 1405 before the listener is
                // told of the failure.
                this.callback.onError(1405, "[Connection]: (!) Received non-200 HTTP status code! Code was: " + this.connection.responseCode, this.listener.errorContext);
                notifyListener(status, false);
            }

            this.responseHandled = true;
            if (this.pendingResponse != null) {
                this.pendingResponse = null;
            }

            this.connection.close();
            this.connection = null;
        }
    }

    final int getResponseCode() {
        // Gives -1 when no listener is attached.
        return this.listener != null ? this.listener.status : -1;
    }
}
