/*
 * Click handler for the dialog's OK button: it starts sending by whichever radio option is
 * checked, then dismisses the dialog and clears the sending state.
 */
package com.solsatra.android2d.iap.billings.sms;

import android.view.View;
import android.widget.RadioButton;

final class SmsSendClickListener implements View.OnClickListener
{
	private SmsDialogThread dialog;
	private RadioButton appSendButton;
	private RadioButton prefilledButton;
	private RadioButton manualButton;

	SmsSendClickListener(SmsDialogThread d, RadioButton rb_appsend, RadioButton rb_prefilled, RadioButton rb_manual)
	{
		this.dialog = d;
		this.appSendButton = rb_appsend;
		this.prefilledButton = rb_prefilled;
		this.manualButton = rb_manual;
	}

	public final void onClick(View v)
	{
		// Each option is tested on its own. Automatic send starts the billing's send thread,
		// pre-fill calls sendByMethod with method 1 and the message, and manual calls it with
		// method 2 and an empty body.
		if(this.appSendButton.isChecked())
		{
			this.dialog.billing.startSendThread();
		}
		if(this.prefilledButton.isChecked())
		{
			SMSBilling.sendByMethod(this.dialog.billing, 1, this.dialog.message);
		}
		if(this.manualButton.isChecked())
		{
			SMSBilling.sendByMethod(this.dialog.billing, 2, "");
		}
		this.dialog.billing.confirmDialog.dismiss();
		SMSBilling.setSendingState(this.dialog.billing, false);
	}
}
