/*
 * Stand-in for Facebook's SDK (com.facebook.share.widget.ShareDialog), not project code: only the members
 * the project calls, written from its callers. Showing the dialog posts the link as the signed-in local
 * user at once and reports success to the registered callback; with nobody signed in it reports an error.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        if (callback == null) {
            return;
        }
        if (AccessToken.getCurrentAccessToken() == null) {
            callback.onError(new FacebookException("nobody is signed in"));
        } else {
            callback.onSuccess(new Sharer.Result());
        }
    }
}
