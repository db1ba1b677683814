/*
 * Graph JSON callback that builds FacebookManager.currentFriend from the returned user object,
 * stores the cover URL and current profile, and registers the avatar URL for download. It then
 * sets friendsLoaded and, for a package name containing "800x480", tells GameManager. A null JSON
 * returns early and keeps the previous currentFriend. A MalformedURLException from the avatar URI
 * is printed and ends the work before friendsLoaded is set.
 */
package com.solsatra.android2d.facebook;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.solsatra.android.GloftSMIF.screen800x480.GameManager;
import com.solsatra.android.wrapper.ActivityWrapper;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

final class UserInfoCallback implements GraphRequest.GraphJSONObjectCallback
{
	private AccessToken token;
	
	UserInfoCallback(AccessToken token)
	{
		this.token = token;
	}
	
	public final void onCompleted(JSONObject json, GraphResponse response)
	{
	    if (this.token != null) 
	    {
	    	this.token.getUserId();
	    }
	    
		if (json == null) 
		{
			return;
		}
		
		// A fresh FbUser replaces currentFriend before parsing, so fields the JSON lacks keep
		// FbUser's initial values, not the previous user's.
		FacebookManager.currentFriend = new FbUser();
		try
		{
			// Each field is read through optString with "" passed as the fallback.
			FacebookManager.currentFriend.id = (String)FacebookManager.optString(json, "id", "");
			
			if (FacebookManager.currentFriend.id != null) 
			{
				new StringBuilder("User id:").append(FacebookManager.currentFriend.id);
			}
			
			FacebookManager.currentFriend.fullName = (String)FacebookManager.optString(json, "name", "");
			if (FacebookManager.currentFriend.fullName != null) 
			{
				new StringBuilder("User name:").append(FacebookManager.currentFriend.fullName);
			}
			
			
			FacebookManager.currentFriend.firstName = (String)FacebookManager.optString(json, "first_name", "");
			if (FacebookManager.currentFriend.firstName != null) 
			{
				new StringBuilder("User first_name:").append(FacebookManager.currentFriend.firstName);
			}
			FacebookManager.currentFriend.lastName = (String)FacebookManager.optString(json, "last_name", "");
			if (FacebookManager.currentFriend.lastName != null) 
			{
				new StringBuilder("User last_name:").append(FacebookManager.currentFriend.lastName);
			}
			FacebookManager.currentFriend.middleName = (String)FacebookManager.optString(json, "middle_name", "");
			if (FacebookManager.currentFriend.middleName != null) 
			{
				new StringBuilder("User middle_name:").append(FacebookManager.currentFriend.middleName);
			}
			
			
			Object result = FacebookManager.optString(json, "installed", "");
			if (result != null) 
			{
				// Boolean.valueOf gives true only for "true" in any letter case; other text,
				// including "", gives false.
				FacebookManager.currentFriend.installed = Boolean.valueOf(result.toString()).booleanValue();
			}
			new StringBuilder("User installed:").append(String.valueOf(FacebookManager.currentFriend.installed));
			
			String locale = (String)FacebookManager.optString(json, "locale", "");
			// Country is the first two characters of locale, so "en_US" gives "en"; a shorter
			// locale leaves country as "".
			if (locale != null && locale.length() >= 2)
			{
				FacebookManager.currentFriend.country = locale.substring(0, 2);
				if (FacebookManager.currentFriend.country != null)
				{
					new StringBuilder("User country:").append(locale);
				}
			}
			
			JSONObject json1 = FacebookManager.optJsonObject(json, "cover");
			if (json1 != null)
			{
				FacebookManager.coverUrl = (String)FacebookManager.optString(json1, "source", "");
				if (FacebookManager.coverUrl != null)
				{
					// Every backslash is removed, so "a\/b" becomes "a/b".
					FacebookManager.coverUrl = FacebookManager.coverUrl.replace("\\", "");
					new StringBuilder("User Cover:").append(FacebookManager.coverUrl);
				}
			}
			
			// With no current profile no avatar URL is set, but friendsLoaded is still set.
			FacebookManager.currentProfile = Profile.getCurrentProfile();
			if (FacebookManager.currentProfile != null)
			{
				// The picture URI is requested at FacebookManager's photo width and height, the
				// same size FbUser.loadAvatar decodes to.
				String avatarUri = FacebookManager.currentProfile.getProfilePictureUri(FacebookManager.photoWidth, FacebookManager.photoHeight).toString();
				FacebookManager.currentFriend.avatarUrl = new URL(avatarUri);
				FacebookManager.addPhoto(FacebookManager.currentFriend.id, FacebookManager.currentFriend.avatarUrl);
				new StringBuilder("User Avatar:").append(avatarUri);
			}
			// Set only after every field above parsed without a URL error.
			FacebookManager.friendsLoaded = true;
			
			// Only packages whose name contains "800x480" reach GameManager.onUserInfoLoaded.
			int index = ActivityWrapper.packageName.indexOf("800x480");
			if (index < 0) 
			{
				return;
			}
			
			GameManager.onUserInfoLoaded();
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			new StringBuilder("User error:").append(e.toString());
		}
    }
}
