/*
 * Reacts when the library reports a change of the current access token. Only the change to a null
 * token has an effect: it passes 3 and "CLOSED" to r.a.
 */
package com.solsatra.android2d.facebook;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;

final class AccessTokenChangeTracker extends AccessTokenTracker
{
	@Override
	protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
	{
		// A null current token means no user is logged in any more, whatever the old token was.
		if (currentAccessToken == null)
		{
			android.support.v4.a.r.a(3, "CLOSED");
		}
		if (oldAccessToken != null)
		{
			new StringBuilder().append("Old AccessToken: ").append(oldAccessToken.toString());
		}
		if (currentAccessToken != null)
		{
			new StringBuilder().append("Current AccessToken: ").append(currentAccessToken.toString());
		}
	}

}
