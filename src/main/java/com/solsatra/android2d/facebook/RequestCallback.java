/*
 * Handler for a friends-permission request. Success stores the current profile and access token in
 * FacebookManager and passes the LoginResult to handleLoginResult; a cancel does nothing, and an
 * error only builds a message string.
 */
package com.solsatra.android2d.facebook;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

final class RequestCallback implements FacebookCallback
{
	public final void onCancel()
	{
	}
	
	public final void onError(FacebookException e)
	{
		new StringBuilder("Request friend error: ").append(e.toString());
	}
	
	public final void onSuccess(Object obj)
	{
		LoginResult result = (LoginResult)obj;
		
		FacebookManager.currentProfile = Profile.getCurrentProfile();
		FacebookManager.accessToken = AccessToken.getCurrentAccessToken();
		FacebookManager.handleLoginResult(result);
	}
}
