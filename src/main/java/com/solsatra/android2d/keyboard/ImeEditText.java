/*
 * EditText that handles keys before the input method sees them. On back (4) it marks KeyboardState
 * as hidden, sets its own visibility to INVISIBLE (4), and on API 19 and above calls
 * SystemUiHelper.enableLowProfile. Returning false lets every key go on to its normal handling.
 */
package com.solsatra.android2d.keyboard;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.EditText;

import com.solsatra.android.GloftSMIF.screen800x480.GameManager;
import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.android.wrapper.SystemUiHelper;

public final class ImeEditText extends EditText
{
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		// Only 800x480 builds notify GameManager, and they do so for every key, not just back.
		if (ActivityWrapper.buildName.indexOf("800x480") >= 0) {
			GameManager.onKeyPreIme();
		}
		new StringBuilder().append(" onKeyPreIme close keyboard keyCode = ").append(keyCode);
		if (keyCode == 4)
		{
			KeyboardState.keyboardVisible = false;
			setVisibility(4);
			if (Build.VERSION.SDK_INT >= 19) {
				SystemUiHelper.enableLowProfile(ActivityWrapper.getActivity());
			}
		}
		return false;
	}

	public ImeEditText(Context context)
	{
		super(context);
	}
}
