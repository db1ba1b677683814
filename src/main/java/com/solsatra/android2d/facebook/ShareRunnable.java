/*
 * UI-thread task from FacebookFacade.publishFeed that holds the nine share fields. If the facade
 * type is 1 when it runs, it passes them to FacebookManager.shareLink in the order received.
 */
package com.solsatra.android2d.facebook;

final class ShareRunnable implements Runnable
{
    private String message;
    private String caption;
    private String link;
    private String description;
    private String picture;
    private String name;
    private String actionName;
    private String actionLink;
    private String ref;
    
    /**
     * Arguments are matched by position, so publishFeed's url, img_url, act_desc, act_url and data
     * arrive here as link, picture, actionName, actionLink and ref.
     */
    ShareRunnable(String message, String caption, String link, 
    			String description, String picture, String name, 
    			String actionName, String actionLink, String ref)
    {
      this.message = message;
      this.caption = caption;
      this.link = link;
      this.description = description;
      this.picture = picture;
      this.name = name;
      this.actionName = actionName;
      this.actionLink = actionLink;
      this.ref = ref;
    }
    
    public final void run()
    {
		int x = FacebookFacade.getType();
		
		if (x == 1)
		{
			FacebookManager.shareLink(message, caption, link, description, picture, name, actionName, actionLink, ref);
		}
    }
}
