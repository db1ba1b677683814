/*
 * Applies system UI visibility flags to an activity's decor view and attaches the
 * visibility-change listener shared through SystemUiHelper. Below API 19 it sets only the
 * low-profile flag. From API 19 it requests sticky immersive mode and posts a LowProfileCheck for
 * this runnable three seconds later. The listener is rebuilt only when the activity changes, which
 * is tracked through SystemUiHelper.lastActivityName and a weak reference.
 */
package com.solsatra.android.wrapper;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import java.lang.ref.WeakReference;

final class LowProfileRunnable implements Runnable
{
	final Activity activity;
	
	/**
	 * Activity the API 19+ listener was last built for. It is held weakly so a new instance of the
	 * same class can be detected without the static field keeping the old one alive.
	 */
	private static WeakReference<Activity> lastListenerActivity;
	
	LowProfileRunnable(Activity activity)
	{
		this.activity = activity;
	}
	
	public final void run()
    {
    	// disable the up-down navigation bar on ICS and above (by default the navigation bar is only for low profile)
    	if(android.os.Build.VERSION.SDK_INT < 19)
    	{
    		activity.getWindow().getDecorView().setSystemUiVisibility(0);
    		activity.getWindow().getDecorView().setSystemUiVisibility(1);	// enable only low profile which will hide the navigation bar.
    		
    		// register the listener for this activity only :)
			if(SystemUiHelper.lowProfileListener == null || !SystemUiHelper.lastActivityName.equals(activity.getClass().getSimpleName()))
			{
				SystemUiHelper.lastActivityName = activity.getClass().getSimpleName();
				new StringBuilder().append("Register Low Profile Listener to ").append(SystemUiHelper.lastActivityName);
				SystemUiHelper.lowProfileListener = new LowProfileListener(activity);
			}
			
			activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(SystemUiHelper.lowProfileListener);
    	}
		else
		{
			if(android.os.Build.VERSION.SDK_INT >= 19)
			{
				// Hide all (Immersive)
	    		activity.getWindow().getDecorView().setSystemUiVisibility(
	    		        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	    		        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	    		        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	    		        | View.SYSTEM_UI_FLAG_FULLSCREEN
	    		        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	    		        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
			
			// Rebuilds the listener if none exists, if the class name differs, or if the weakly
			// held activity is gone or is a different instance, such as a recreated activity of
			// the same class.
			if(SystemUiHelper.lowProfileListener == null || !SystemUiHelper.lastActivityName.equals(activity.getClass().getSimpleName())
					|| lastListenerActivity == null || lastListenerActivity.get() != activity)
			{
				SystemUiHelper.lastActivityName = activity.getClass().getSimpleName();
				lastListenerActivity = new WeakReference<Activity>(activity);
				new StringBuilder().append("Register Low Profile Listener to ").append(SystemUiHelper.lastActivityName);
				SystemUiHelper.lowProfileListener = new LowProfileListener(activity);
			}
			
			activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(SystemUiHelper.lowProfileListener);
			
			LowProfileCheck statusCheck = new LowProfileCheck(this);
	
			// new Handler() binds to the calling thread's Looper, so the check runs on that thread
			// after 3000 ms.
			new Handler().postDelayed(statusCheck, 3000);
		}
    }
}
