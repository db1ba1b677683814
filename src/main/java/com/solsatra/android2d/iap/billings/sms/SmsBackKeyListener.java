/*
 * Handles keys on the SMS confirmation dialog: releasing Back dismisses it, clears the billing's
 * sending state and reports the outcome to IapManager, the same way the Cancel button's listener
 * does.
 */
package com.solsatra.android2d.iap.billings.sms;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.solsatra.android2d.iap.IapKeys;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.StorageUtils;

final class SmsBackKeyListener implements DialogInterface.OnKeyListener
{
	private SmsDialogThread dialog;

	SmsBackKeyListener(SmsDialogThread d)
	{
		this.dialog = d;
	}

	public final boolean onKey(DialogInterface dialog, int keycode, KeyEvent event)
	{
		// Only the key-up of Back acts, so one press runs this once rather than on both the down
		// and the up event.
		if( keycode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		{
			this.dialog.billing.confirmDialog.dismiss();
			SMSBilling.setSendingState(this.dialog.billing, false);
			if(!StorageUtils.hasPendingPurchase())
			{
				StorageUtils.saveValue(IapKeys.keyNames[0], "0");
				IapManager.setResult(3);
				IapManager.setErrorCode(-24);
			}
			else
				IapManager.setResult(2);
		}
		// Returning true for every key marks each event as handled, so the dialog does no default
		// processing for any key.
		return true;
	}
}
