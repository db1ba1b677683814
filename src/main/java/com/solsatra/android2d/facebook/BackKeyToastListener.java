/*
 * Shows a short toast when the back key goes down on a dialog, with text chosen from
 * FacebookManager.stringIds by the current store id.
 */
package com.solsatra.android2d.facebook;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

import com.solsatra.android.wrapper.ActivityWrapper;

final class BackKeyToastListener implements DialogInterface.OnKeyListener
{
	BackKeyToastListener(MessageDialogRunnable messageDialogRunnable)
	{
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if (keyCode == 4 && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			Toast.makeText(ActivityWrapper.getContext(), ActivityWrapper.getActivity().getString(FacebookManager.stringIds[FacebookManager.getStoreId()]), 0).show();
		}
		// Returning true for every key consumes it, so back never closes the dialog.
		return true;
	}
}
