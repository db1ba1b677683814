/*
 * Reports how a share dialog ended by passing a status code and a text to r.b: 0 on success, 1 on
 * cancel and 2 on error. The exception itself is not passed on.
 */
package com.solsatra.android2d.facebook;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

final class PublishCallback2 implements FacebookCallback<Sharer.Result>
{
	@Override
	public void onCancel()
	{
		android.support.v4.a.r.b(1, "Publish cancelled");
	}

	@Override
	public void onError(FacebookException exception)
	{
		android.support.v4.a.r.b(2, "Error posting story");
	}

	@Override
	public void onSuccess(Sharer.Result result)
	{
		android.support.v4.a.r.b(0, "Posted story");
	}
}
