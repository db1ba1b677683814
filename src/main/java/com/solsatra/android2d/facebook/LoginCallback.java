/*
 * Result handler for a login request. On success it stores the current profile and access token in
 * FacebookManager, calls r.a with 1 and OPENED, refreshes on the UI thread and passes the
 * LoginResult to handleLoginResult. An error calls r.a with 2, logs out through LoginManager and
 * calls FacebookManager.login(). A cancel only calls r.a with 4.
 */
package com.solsatra.android2d.facebook;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

final class LoginCallback implements FacebookCallback
{
	public final void onCancel()
	{
		android.support.v4.a.r.a(4, "CANCEL");
	}
	
	public final void onError(FacebookException e)
	{
		new StringBuilder("Facebook: login error").append(e.toString());
		android.support.v4.a.r.a(2, "ERROR");
		
		LoginManager.getInstance().logOut();
		FacebookManager.login();
	}
	
	public final void onSuccess(Object obj)
	{
		LoginResult result = (LoginResult)obj;
		
		// Profile and token are stored before refreshOnUiThread and handleLoginResult, so both see
		// the new session.
		FacebookManager.currentProfile = Profile.getCurrentProfile();
		FacebookManager.accessToken = AccessToken.getCurrentAccessToken();
		
		android.support.v4.a.r.a(1, "OPENED");
		FacebookManager.refreshOnUiThread();
		FacebookManager.handleLoginResult(result);
	}
}
