/*
 * Stand-in for Facebook's SDK (com.facebook.FacebookException), not project code: only the members the
 * project calls, written from its callers.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
