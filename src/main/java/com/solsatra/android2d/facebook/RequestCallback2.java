/*
 * Handles the outcome of a game request dialog and reports it to r.c with a status code and a
 * text: 0 when sent, 1 when cancelled, 2 on error and 3 when sent with no recipients. On a sent
 * request the recipient ids are copied into an array, and that array goes to GameManager only in
 * builds whose name contains "800x480".
 */
package com.solsatra.android2d.facebook;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog;
import com.solsatra.android.GloftSMIF.screen800x480.GameManager;
import com.solsatra.android.wrapper.ActivityWrapper;

import java.util.List;

final class RequestCallback2 implements FacebookCallback<GameRequestDialog.Result>
{
	@Override
	public void onCancel()
	{
		android.support.v4.a.r.c(1, "Request cancelled");
	}

	@Override
	public void onError(FacebookException exception)
	{
		new StringBuilder().append("Request error: ").append(exception.toString());
		android.support.v4.a.r.c(2, "Request error");
	}

	@Override
	public void onSuccess(GameRequestDialog.Result result)
	{
		if (result != null)
		{
			if (result.getRequestId() != null)
			{
				new StringBuilder().append("ID:").append(result.getRequestId());
			}
			List<String> recipients = result.getRequestRecipients();
			// A null result or a null recipient list reports no status code at all, unlike an
			// empty list, which reports code 3.
			if (recipients != null)
			{
				if (!recipients.isEmpty())
				{
					// The ids are copied in list order into a fixed array because onRequestsSent
					// takes String[]. For example, two recipients give an array of length 2.
					String[] recipientIds = new String[recipients.size()];
					for (int i = 0; i < recipients.size(); i++)
					{
						recipientIds[i] = recipients.get(i);
					}
					if (ActivityWrapper.buildName.indexOf("800x480") >= 0)
					{
						GameManager.onRequestsSent(recipientIds);
					}
					for (String recipient : recipients)
					{
						new StringBuilder().append("Recipient:").append(recipient);
					}
					android.support.v4.a.r.c(0, "Request sent");
				}
				else
				{
					android.support.v4.a.r.c(3, "Request sent no friend");
				}
			}
		}
	}
}
