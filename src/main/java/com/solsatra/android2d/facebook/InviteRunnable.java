/*
 * UI-thread task posted by FacebookFacade.sendInvites: if the facade type is 1 when it runs, it
 * hands the recipient list, sent list, message and data to FacebookManager.sendGameRequestToList;
 * otherwise it does nothing.
 */
package com.solsatra.android2d.facebook;

final class InviteRunnable implements Runnable
{
	private FbUser[] recipients;
	private FbUser[] targets;
    private String message;
    private String data;
    
    InviteRunnable(FbUser[] recipients, FbUser[] targets, String message, String data)
    {
      this.recipients = recipients;
      this.targets = targets;
      this.message = message;
      this.data = data;
    }
	
    public final void run()
    {
    	int x = FacebookFacade.getType();
    	
		if (x == 1) 
		{
			FacebookManager.sendGameRequestToList(this.recipients, this.targets, this.message, this.data);
		}
    }
}
