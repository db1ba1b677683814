/*
 * Handler for a publish-permission request. Success stores the current profile and access token,
 * passes the LoginResult to handleLoginResult, then walks the token's granted permissions. A
 * cancel does nothing, and an error only builds a message string. Unlike LoginCallback, it never
 * calls r.a or refreshOnUiThread.
 */
package com.solsatra.android2d.facebook;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

import java.util.Iterator;

final class PublishCallback implements FacebookCallback
{
	public final void onCancel()
	{
	}
	
	public final void onError(FacebookException e)
	{
		new StringBuilder("Request Publish error: ").append(e.toString());
	}
	
	public final void onSuccess(Object obj)
	{
		LoginResult result = (LoginResult)obj;
		
		FacebookManager.currentProfile = Profile.getCurrentProfile();
		FacebookManager.accessToken = AccessToken.getCurrentAccessToken();
		FacebookManager.handleLoginResult(result);
		
	    // Assumes a current token exists after success; if there is none, getPermissions() is
	    // called on null and throws a NullPointerException.
	    Iterator<String> iter = FacebookManager.accessToken.getPermissions().iterator();
	    
	    while(iter.hasNext())
	    {
	    	new StringBuilder("Facebook: request friend per ").append(iter.next());
	    }
	}
}
