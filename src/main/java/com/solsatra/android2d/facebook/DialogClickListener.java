/*
 * Positive-button listener for the message dialog: any press calls FacebookManager.login(),
 * whatever button index arrives.
 */
package com.solsatra.android2d.facebook;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener
{
	DialogClickListener(MessageDialogRunnable parent)
	{
		
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		FacebookManager.login();
	}
}
