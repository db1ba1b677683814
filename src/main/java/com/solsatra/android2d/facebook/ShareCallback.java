/*
 * Share-dialog result handler: success and cancel do nothing, and an error only builds a message
 * string, so share outcomes change no state.
 */
package com.solsatra.android2d.facebook;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

final class ShareCallback implements FacebookCallback
{
	public final void onCancel()
	{
	}
	
	public final void onError(FacebookException e)
	{
		new StringBuilder("Share error: ").append(e.toString());
	}
	
	public final void onSuccess(Object obj)
	{
	}
}
