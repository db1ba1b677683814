/*
 * Thread that only posts an SmsDialogShower to the activity's UI thread, where Android requires
 * the dialog to be shown.
 */
package com.solsatra.android2d.iap.billings.sms;

import com.solsatra.android2d.iap.IapManager;

final class SmsShowDialogThread extends Thread
{
	final SMSBilling billing;

	SmsShowDialogThread(SMSBilling b)
	{
		super();
		this.billing = b;
	}

	public final void run()
	{
		IapManager.getActivity().runOnUiThread(new SmsDialogShower(this));
	}
}
