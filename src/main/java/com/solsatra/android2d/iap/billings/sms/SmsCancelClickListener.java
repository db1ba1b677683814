/*
 * Click handler for the dialog's Cancel button. It dismisses the confirmation dialog and clears
 * the sending state, then, when no purchase is pending, stores "0" under keyNames[0] and sets
 * result 3 with error -24; otherwise it sets result 2.
 */
package com.solsatra.android2d.iap.billings.sms;

import android.view.View;

import com.solsatra.android2d.iap.IapKeys;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.StorageUtils;

final class SmsCancelClickListener implements View.OnClickListener
{
	private SmsDialogThread dialog;

	SmsCancelClickListener(SmsDialogThread d)
	{
		this.dialog = d;
	}

	public final void onClick(View v)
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
}
