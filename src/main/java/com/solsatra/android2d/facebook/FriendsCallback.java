package com.solsatra.android2d.facebook;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the "data" array into friends and copies them into friendList; a null body or a missing
 * array changes nothing but ending the loading.
 */
final class FriendsCallback implements GraphRequest.Callback
{
	public final void onCompleted(GraphResponse response)
	{
		// Loading ends with any answer.
		FacebookManager.friendsBusy = false;
		JSONObject json = response.getJSONObject();
		if (json != null) 
		{
			if (json.has("data")) 
			{
				try 
				{
					JSONArray data = json.getJSONArray("data");
					new StringBuilder("Friend amount:").append(data.length());
					
					ArrayList<FbUser> friends = new ArrayList<FbUser>();
					
					for (int i = 0; i < data.length(); i++) 
					{
						friends.add(FacebookManager.parseFriend(data.getJSONObject(i)));
					}
			
					// The flag is set only after the copy; a JSONException during parsing leaves
					// the list and the flag unchanged.
					FacebookManager.friendList.copyFrom(friends, false);
					FacebookManager.friendsReady = true;
				} 
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
