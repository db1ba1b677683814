/*
 * Runnable for one photo key: it loads the default photos, trial-decodes any cached bytes for the
 * key under FacebookManager.lock to check they are usable, and then registers the key's URL for
 * download when one is known.
 */
package com.solsatra.android2d.facebook;

import com.solsatra.android.wrapper.ActivityWrapper;

import java.io.InputStream;
import java.net.URL;

import javax.microedition.lcdui.Image;

final class ImageLoadRunnable implements Runnable
{
	private String imageKey;

	ImageLoadRunnable(String key) 
	{
		this.imageKey = key;
	}

	public final void run()
	{
		FacebookManager.loadDefaultPhotos();
  	
		// Only the first two keys seen are added; once activePhotoIds holds 2 entries this key is
		// left out.
		if (FacebookManager.activePhotoIds.size() < 2) 
		{
			FacebookManager.activePhotoIds.add(this.imageKey);
		}
  	
		synchronized(FacebookManager.lock)
		{
			// Validation runs only for keys with a stored offset and a positive length; any other
			// key goes straight to the URL step.
			if ((!FacebookManager.photoOffsets.containsKey(this.imageKey)) || (((Integer)FacebookManager.photoLengths.get(this.imageKey)).intValue() <= 0)) 
            {
            }
            else
            {
				InputStream is = FacebookManager.readPhotoBytes(this.imageKey);
				boolean done = false;
				
				if (is == null) 
				{
					done = true;
				}
				else
				{
					try 
					{
						// The decode is only a test, so the bitmap is recycled right away to free
						// its memory.
						Image img = Image.a(is, FacebookManager.photoWidth, FacebookManager.photoHeight);
						is.close();
						if (img.bitmap != null && !img.bitmap.isRecycled())
						{
							try
							{
								img.bitmap.recycle();
								img.bitmap = null;
							}
							catch (Exception e)
							{
								if (ActivityWrapper.debug) 
								{
									e.printStackTrace();
								}
								img.bitmap = null;
							}
						}
					}
					catch (Exception e) 
					{
						done = true;
					}
				}
				
				// Unreadable or undecodable bytes get offset and length reset to 0, so the length
				// check skips them on later runs.
				if (done)
				{ 
					FacebookManager.putPhotoOffsets(this.imageKey, 0, 0);
				}
			}
		}
			
		// Runs whatever the validation outcome.
		URL url = FacebookManager.getPhotoUrl(this.imageKey);
		if (url != null) 
		{
			FacebookManager.addPhoto(this.imageKey, url);
		}
	}
}
