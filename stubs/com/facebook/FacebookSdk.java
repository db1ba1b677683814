/*
 * Stand-in for Facebook's SDK (com.facebook.FacebookSdk), not project code: only the members the project
 * calls, written from its callers. The stand-in signs in locally (see LoginManager), so it needs no
 * set-up and no application id.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }

    public static void setApplicationId(String applicationId) {
    }
}
