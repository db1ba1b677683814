package com.solsatra.android.GloftSMIF;

/**
 * The outcome of a tracking request of HttpRequestHandler: the HTTP status (0 or less when none
 * came) and the delay the server asks before the next send.
 */
final class HttpConnection {
    int responseCode;
    int delaySeconds;
    boolean closed;

    HttpConnection(HttpRequestHandler handler) {
    }

    void close() {
        closed = true;
    }
}
