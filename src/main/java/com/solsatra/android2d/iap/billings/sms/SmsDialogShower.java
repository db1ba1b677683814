/*
 * Although it is a Thread, it is handed to runOnUiThread as a Runnable, where run() shows
 * billing.confirmDialog, so that field must already hold a dialog.
 */
package com.solsatra.android2d.iap.billings.sms;

final class SmsDialogShower extends Thread
{
	private SmsShowDialogThread owner;

	SmsDialogShower(SmsShowDialogThread o)
	{
		super();
		this.owner = o;
	}

	public final void run()
	{
		this.owner.billing.confirmDialog.show();
	}
}
