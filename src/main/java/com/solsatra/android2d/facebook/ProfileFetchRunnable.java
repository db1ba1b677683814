/*
 * Clears friendsLoaded and the current user first, so callers see no user until a new one is
 * loaded. Only when an access token exists does it request the id, name parts, photos and
 * installed fields; without a token both stay cleared.
 */
package com.solsatra.android2d.facebook;

final class ProfileFetchRunnable implements Runnable
{
	public final void run()
	{
		FacebookManager.friendsLoaded = false; 
		FacebookManager.currentFriend = null;
		
		if (FacebookManager.accessToken != null) 
		{
			FacebookManager.requestProfileFields(FacebookManager.accessToken, "id", "name", 
						"first_name", "middle_name", 
						"last_name", "photos", "installed");
		}
    }
}
