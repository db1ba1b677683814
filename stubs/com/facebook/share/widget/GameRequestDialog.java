/*
 * Stand-in for Facebook's SDK (com.facebook.share.widget.GameRequestDialog), not project code: only the
 * members the project calls, written from its callers. Showing the dialog (static show, as the project
 * calls it) sends the request at once from the signed-in local user, to the recipients given or, when
 * none are given, to the friends the content's filter lets through (all of them without a filter), and
 * reports the request id it makes and the recipients to the callback registered on a dialog; with nobody
 * signed in it reports an error.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LocalUser;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestDialog {
    private static FacebookCallback<Result> callback;
    private static int lastRequestId = 0;

    public GameRequestDialog(Activity activity) {
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        GameRequestDialog.callback = callback;
    }

    public static void show(Activity activity, GameRequestContent content) {
        if (callback == null) {
            return;
        }
        if (AccessToken.getCurrentAccessToken() == null) {
            callback.onError(new FacebookException("nobody is signed in"));
            return;
        }
        List<String> recipients = new ArrayList<String>();
        if (content.getRecipients() != null) {
            recipients.addAll(content.getRecipients());
        } else {
            recipients.addAll(LocalUser.friendIds(content.getFilters() == null ? null
                    : Boolean.valueOf(content.getFilters() == GameRequestContent.Filters.APP_USERS)));
        }
        callback.onSuccess(new Result(String.valueOf(++lastRequestId), recipients));
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
