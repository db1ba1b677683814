/*
 * Builds and shows a modal alert on the thread that runs it, with the given title and message and
 * one positive button labelled buttonText. setCancelable(false) stops the default dismissal. The
 * button runs FacebookManager.login() through DialogClickListener, and key presses go to
 * BackKeyToastListener.
 */
package com.solsatra.android2d.facebook;

import android.app.AlertDialog;

import com.solsatra.android.wrapper.ActivityWrapper;

final class MessageDialogRunnable implements Runnable
{
	private String title;
	private String message;
	private String buttonText;
	
	MessageDialogRunnable(String title, String message, String buttonText)
	{
		this.title = title;
		this.message = message;
		this.buttonText = buttonText;
	}
	
	public final void run()
	{
		AlertDialog dialog = new AlertDialog.Builder(ActivityWrapper.getContext())
		.setTitle(title)
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(buttonText, new DialogClickListener(this))
		.create();
		
		// Together with setCancelable(false), touches outside the dialog don't close it either.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new BackKeyToastListener(this));
		dialog.show();
	}
}
