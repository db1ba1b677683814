/*
 * Stand-in for Facebook's SDK (com.facebook.share.ShareApi), not project code: only the members the
 * project calls, written from its callers. The signed-in local user posts the link without a dialog
 * when the current token holds publish_actions; otherwise the post fails.
 */
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

public final class ShareApi {
    public ShareApi(ShareLinkContent content) {
    }

    public boolean canShare() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && token.getPermissions().contains("publish_actions");
    }

    public void share(FacebookCallback<Sharer.Result> callback) {
        if (canShare()) {
            callback.onSuccess(new Sharer.Result());
        } else {
            callback.onError(new FacebookException("publish_actions is not granted"));
        }
    }
}
