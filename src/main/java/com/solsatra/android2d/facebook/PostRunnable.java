/*
 * UI-thread task from FacebookFacade.postStatus: if the facade type is 1 when it runs, it passes
 * message and data to FacebookManager.sendNonFriendRequest.
 */
package com.solsatra.android2d.facebook;

final class PostRunnable implements Runnable
{
	private String message;
	private String data;
	
	PostRunnable(String message, String data)
	{
		this.message = message;
		this.data = data;
	}
	
	public final void run()
	{
		int x = FacebookFacade.getType();
		
		if (x == 1) 
		{
			FacebookManager.sendNonFriendRequest(this.message, this.data);
		}
	}
}
