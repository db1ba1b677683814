/*
 * Stand-in for Facebook's SDK (com.facebook.FacebookCallback), not project code: only the members the
 * project calls, written from its callers.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
