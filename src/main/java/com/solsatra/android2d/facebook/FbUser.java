/*
 * Holds one social user's profile fields, score and badges, and lazily builds the avatar image
 * from photo bytes FacebookManager has cached. loadAvatar decodes once and then returns the kept
 * Image; when no bytes exist or decoding throws, it queues a download for the id and returns null
 * so a later call can try again.
 */
package com.solsatra.android2d.facebook;

import java.io.InputStream;
import java.net.URL;

import javax.microedition.lcdui.Image;

public class FbUser
{
	  public String fullName = "";
	  public String firstName = "";
	  public String lastName = "";
	  public String middleName = "";
	  public String id = "";
	  public String country = "";
	  
	  /**
	   * Null until decoded; once set it is returned without rereading the bytes.
	   */
	  private Image avatar = null;
	  
	  public boolean installed = false;
	  public int score = 0;
	  public android.support.a.a_2[] badges = null;
	  /**
	   * Filled by UserInfoCallback from the profile picture URI.
	   */
	  URL avatarUrl = null;
	  
	  public final Image loadAvatar()
	  {
			Image result = null;
			int type = FacebookFacade.getType();
			if (type != 1)
			{
				return null;
			}
			
		    try
		    {
			      // A user with a null or empty id never decodes or queues anything, so the result
			      // stays null.
			      if ((this.avatar == null) && (this.id != null) && (this.id.length() > 0))
			      {
			    	  InputStream s = FacebookManager.readPhotoBytes(id);
			        	
			    	  if (s != null)
			    	  {
			            	// Bytes are decoded at FacebookManager's photo width and height.
			            	this.avatar = Image.a(s, FacebookManager.photoWidth, FacebookManager.photoHeight);
			            	s.close();
			            	
			            	new StringBuilder("Facebook: create ID").append(this.id).append(" p:").append(this.avatar);
			          	  } 
			    	  else
			          	  {
			            	FacebookManager.queuePhotoDownload(this.id);
			          	  }
			      }
			      result = this.avatar;
			 } 
		    	catch (Exception e)
		     {
			   	FacebookManager.queuePhotoDownload(this.id);
			 }
			return result;
	  }
	  
	  public final String getFirstName()
	  {
		  return this.firstName;
	  }
	  
	  public final String getId()
	  {
		 return this.id; 
	  }
	  
	  public final String getLastName()
	  {
		return this.lastName;
	  }
	  
	  public final String getName()
	  {
		  return this.fullName;
	  }
}
