package com.solsatra.android.wrapper;

import android.app.Activity;
import android.view.View;

/**
 * When the system shows the bars again (a swipe, a dialog, a key), hides them again.
 */
final class LowProfileListener implements View.OnSystemUiVisibilityChangeListener
{
	private final Activity activity;
	
	LowProfileListener(Activity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onSystemUiVisibilityChange(int visibility)
	{
		// Low profile (below API 19) or the hidden navigation bar (immersive) is gone.
		if ((visibility & (View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)) == 0)
			SystemUiHelper.enableLowProfile(activity);
	}
}
