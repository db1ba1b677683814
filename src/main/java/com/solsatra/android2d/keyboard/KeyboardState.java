/*
 * Static holder for the soft keyboard state shared with ImeEditText, which sets keyboardVisible to
 * false when back is pressed.
 */
package com.solsatra.android2d.keyboard;

import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

public final class KeyboardState
{
	public static boolean keyboardVisible;
	public static ImeEditText instance = null;
	public static InputMethodManager inputMethodManager;

	static
	{
		new FrameLayout.LayoutParams(1, 1);
	}
}
