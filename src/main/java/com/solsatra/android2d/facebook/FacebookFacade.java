/*
 * Static entry points that pass game-side social calls either straight to FacebookManager or onto
 * the Android UI thread as runnables. Most query and action methods forward only when type is 1;
 * otherwise they return null, false or 0, or do nothing. sendRequest, publishFeed, sendInvites,
 * postStatus and sync post their runnable through ActivityWrapper's activity whatever type holds.
 * publishFeed and login set MIDlet.bvy to 1 before their work, and nothing in this class changes
 * type after its initial 1.
 */
package com.solsatra.android2d.facebook;

import com.solsatra.android.wrapper.ActivityWrapper;

import javax.microedition.lcdui.Image;

public final class FacebookFacade
{
	/**
	 * Package-visible, so every type == 1 gate and getType read this one value; any other value
	 * switches all gated methods to their defaults at once.
	 */
	static int type = 1;
	
	public static FbUser getCurrentUser()
	{
		if (type == 1)
		{
			return FacebookManager.getCurrentFriend();
		}
		
		return null;
	}
	
	public static void sendRequest(FbUser friend, FbUser[] recipientList, String customMsg, String data)
	{
		ActivityWrapper.getActivity().runOnUiThread(new SendRequestRunnable(friend, recipientList, customMsg, data));
	}

	public static void publishFeed(String message, String caption, String url, 
							String description, String img_url, String name, 
							String act_desc, String act_url, String data)
	{
		// The flag is set on the calling thread before the runnable is posted, so it is already in
		// place when ShareRunnable runs.
		javax.microedition.midlet.MIDlet.bvy = 1;
		ActivityWrapper.getActivity().runOnUiThread(new ShareRunnable(message, caption, url, description, img_url, name, act_desc, act_url, data));
	}

	public static void sendInvites(FbUser[] recipientList, FbUser[] sentList, String customMsg, String data)
	{
		ActivityWrapper.getActivity().runOnUiThread(new InviteRunnable(recipientList, sentList, customMsg, data));
	}
	
	public static void sendMessage(String customMsg, String data)
	{
		if (type == 1) 
		{
			// Forwards to FacebookManager.init on the caller's thread, unlike the runnable-based
			// methods.
			FacebookManager.init(customMsg, data);
		}
	}
	
	public static void sendMessages(String[] messages)
	{
		if (type == 1) 
		{
			// The message array is handed to FacebookManager.fetchPhotos on the caller's thread.
			FacebookManager.fetchPhotos(messages);
		}
	}

	public static void postStatus(String customMsg, String data)
	{
		ActivityWrapper.getActivity().runOnUiThread(new PostRunnable(customMsg, data));
	}
	  
	public static Image loadAvatar(String id)
	{
		if (type == 1) 
		{
			return FacebookManager.loadFriendPhoto(id);
        }
		
		return null;
	}
	  
	public static String getPassword()
	{
		if (type == 1)
		{
			return FacebookManager.getPassword();
        }
		
		return null;
	}
	
	public static int getType()
	{
		return type;
	}
	  
	public static void login()
	{
		javax.microedition.midlet.MIDlet.bvy = 1;
		if (type == 1) 
		{
			FacebookManager.login();
        }
	}
	  
	public static void setSlot(int id)
	{
		if (type == 1)
		{
			// The slot id is passed on as FacebookManager's pending limit.
			FacebookManager.setPendingLimit(id);
        }
	}
	  
	public static FbUser getFriend(int id)
	{
		if (type == 1)
		{
			return FacebookManager.getFriend(id);
        }
		
		return null;
	}
	  
	public static void logout()
	{
		if (type == 1) 
		{
			FacebookManager.logout();
        }
	}
	  
	public static void sync()
	{
		// Captures type now, so StateRunnable sees this call's value even if type changes before
		// the UI thread runs it.
		int currentType = type;
		ActivityWrapper.getActivity().runOnUiThread(new StateRunnable(currentType));
	}
	  
	public static boolean isLoggedIn()
	{
		if (type == 1)
		{
			return FacebookManager.isLoggedIn();
        }
		
		return false;
	}
	  
	public static boolean isReady()
	{
		if (type == 1)
		{
			return FacebookManager.isReady();
        }
		
		return false;
	}
	  
	public static boolean isLoading()
	{
		if (type == 1)
		{
			return FacebookManager.isBusy();
		}
		
		return false;
	}
	  
	public static boolean hasPermission()
	{
		if (type == 1)
		{
			// Permission here means FacebookManager.isFriendsEnabled.
			return FacebookManager.isFriendsEnabled();
        }
		
		return false;
	}
	  
	public static int getFriendCount()
	{
		if (type == 1)
		{
			return FacebookManager.getFriendCount();
		}
		
		return 0;
	}
	  
	public static void showAlert(String title, String message, String inputText)
	{
		if (type == 1) 
		{
			FacebookManager.postToUi(title, message, inputText);
        }
	}
}
