package com.solsatra.android.GloftSMIF;

/**
 * The listener of a tracking request: it keeps the last status and the delay the server asked.
 */
final class RequestState {
    Object errorContext;
    int delaySeconds;
    long delayStart;
    /** The last HTTP status, -1 when the request failed without one. */
    int status = -1;

    static long currentTime() {
        return System.currentTimeMillis();
    }

    void onResult(String status, boolean success) {
        this.status = status == null ? -1 : Integer.parseInt(status);
    }
}
