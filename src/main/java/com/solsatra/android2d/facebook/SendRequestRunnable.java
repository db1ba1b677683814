/*
 * UI-thread task from FacebookFacade.sendRequest: if the facade type is 1 when it runs, it
 * forwards the single target, the target array, the message and the data to
 * FacebookManager.sendGameRequest.
 */
package com.solsatra.android2d.facebook;

final class SendRequestRunnable implements Runnable
{
	private FbUser target;
	private FbUser[] targets;
	private String message;
	private String data;
	
	SendRequestRunnable(FbUser target, FbUser[] targets, String message, String data)
	{
		this.target = target;
		this.targets = targets;
		this.message = message;
		this.data = data;
	}
	
	public final void run()
	{
		int x = FacebookFacade.getType();
    	
		if (x == 1)
		{
			FacebookManager.sendGameRequest(this.target, this.targets, this.message, this.data);
		}
	}
}
