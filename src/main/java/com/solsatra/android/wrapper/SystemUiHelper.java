package com.solsatra.android.wrapper;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Low profile applies only on API 14 and above, and only where the check below reports soft
 * navigation buttons.
 */
public final class SystemUiHelper
{
	static View.OnSystemUiVisibilityChangeListener lowProfileListener = null;
	static String lastActivityName = "";
	
	/**
	 * Key codes 24 and 25 are KEYCODE_VOLUME_UP and KEYCODE_VOLUME_DOWN; other keys change
	 * nothing.
	 */
	public static void applyLowProfileForKey(Activity activity, int keyCode)
	{
		// verify if the device has a soft navigation buttons or not 
		if(Build.VERSION.SDK_INT >= 14 && !android.support.v4.c.o.a(ViewConfiguration.get(activity.getApplicationContext())))
		{
			// check the pressed button (volume up or volume down)
	        if(keyCode == 25 || keyCode == 24)
	        	enableLowProfile(activity);
			
		}
	}
    
    /**
     * Decor view flags are set only on the UI thread, so this may be called from any thread.
     */
    public static void enableLowProfile(Activity activity)
    {
    	// verify if the device has a soft navigation buttons or not 
    	if(Build.VERSION.SDK_INT >= 14 && !android.support.v4.c.o.a(ViewConfiguration.get(activity.getApplicationContext())))
		{
    		// run the function in UI thread
    		activity.runOnUiThread(new LowProfileRunnable(activity));
		}
    }
    
    /**
     * The listener is removed before the flags are cleared, so it is not notified of this reset.
     * Exceptions are swallowed.
     */
    public static void disableLowProfile(final Activity activity)
    {
    	// nothing to do on API 21+ or on devices with a permanent menu key
    	if(Build.VERSION.SDK_INT > 20 || (Build.VERSION.SDK_INT >= 14 && ViewConfiguration.get(activity.getApplicationContext()).hasPermanentMenuKey()))
    		return;
    		
        if(Build.VERSION.SDK_INT >= 11)
        {
        	try
        	{
	        	activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
	        	activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        	} catch(Exception e)
        	{
        		// ignored
        	}
        }
        
    }
}
