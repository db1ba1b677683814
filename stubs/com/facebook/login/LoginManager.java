/*
 * Stand-in for Facebook's SDK (com.facebook.login.LoginManager), not project code: only the members the
 * project calls, written from its callers. A plain local sign-in: logging in signs the one local user
 * (LocalUser) in at once, granting the permissions asked for on top of those already granted, makes a
 * new current token and the current profile, and calls the last callback registered with the result;
 * then its sign-in screen (FacebookActivity) comes over the activity, as the SDK's does. Logging out
 * drops both.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.LocalUser;
import com.facebook.Profile;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    /** The request code of the sign-in screen. */
    static final int LOGIN_REQUEST = 0xface;

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        Set<String> granted = new HashSet<String>(permissions);
        AccessToken old = AccessToken.getCurrentAccessToken();
        if (old != null) {
            granted.addAll(old.getPermissions());
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), LocalUser.ID, granted);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(LocalUser.ID));
        if (callback != null) {
            callback.onSuccess(new LoginResult(new HashSet<String>(permissions)));
        }
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), LOGIN_REQUEST);
    }
}
