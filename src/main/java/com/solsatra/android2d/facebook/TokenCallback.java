/*
 * On success it stores the current profile and access token in FacebookManager and calls r.a with
 * 1 and OPENED. Cancel and error only call r.a with 4 or 2. Unlike LoginCallback, it does no
 * further login handling.
 */
package com.solsatra.android2d.facebook;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

final class TokenCallback implements FacebookCallback
{
	public final void onCancel()
	{
		android.support.v4.a.r.a(4, "CANCEL");
	}
	
	public final void onError(FacebookException e)
	{
		android.support.v4.a.r.a(2, "ERROR");
	}
	
	public final void onSuccess(Object obj)
	{
		FacebookManager.currentProfile = Profile.getCurrentProfile();
		FacebookManager.accessToken = AccessToken.getCurrentAccessToken();
		
		android.support.v4.a.r.a(1, "OPENED");
	}
}
