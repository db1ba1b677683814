/*
 * Builds the SMS confirmation dialog into billing.confirmDialog without showing it. It picks an
 * Arabic or default layout, sizes the window, fills in the texts in the current language and wires
 * the OK, Cancel and Back handlers. The dialog offers three radio options (automatic send,
 * pre-filled compose or manual), which SmsSendClickListener reads when OK is pressed. Showing the
 * dialog is left to SmsShowDialogThread.
 */
package com.solsatra.android2d.iap.billings.sms;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.IapUtils;

final class SmsDialogThread extends Thread
{
	final SMSBilling billing;
	final String message;

	SmsDialogThread(SMSBilling b, String msg)
	{
		super();
		this.billing = b;
		this.message = msg;
	}

	public final void run()
	{
		int layoutId = R.layout.iap_layout_osselection_sms_method;
		if(IapManager.getLanguage().equalsIgnoreCase("AR"))
		{
			layoutId = R.layout.iap_layout_osselection_sms_method_ar;
		}
		this.billing.confirmDialog = new Dialog(IapManager.getActivity());
		// Feature 1 is Window.FEATURE_NO_TITLE, and it has to be requested before setContentView
		// or Android throws.
		this.billing.confirmDialog.requestWindowFeature(1);
		this.billing.confirmDialog.setContentView(layoutId);
		// Not cancelable, so Back does not close the dialog on its own; SmsBackKeyListener handles
		// that key instead.
		this.billing.confirmDialog.setCancelable(false);
		this.billing.confirmDialog.setCanceledOnTouchOutside(false);
		Window window = this.billing.confirmDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		WindowManager windowManager = (WindowManager)IapUtils.getContext().getSystemService("window");
		// Direction 1 is View.LAYOUT_DIRECTION_RTL, and it is applied for every language, not only
		// Arabic.
		window.getDecorView().setLayoutDirection(1);
		int width = windowManager.getDefaultDisplay().getWidth();

		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		// The width is the display width in pixels; in landscape (orientation 2) a display wider
		// than 700 gets a window 90% as wide, so 1280 gives 1152.
		if(width > 700)
		{
			int tempconf = IapUtils.getContext().getResources().getConfiguration().orientation;
			if(tempconf == 2)
				wlp.width = (90 * width) / 100;
		}
		String sms_msg = IapUtils.getStringForCurrentLanguage(R.string.sms_description_text);
		String sms_btnok = IapUtils.getStringForCurrentLanguage(R.string.btn_ok);
		String sms_btncancel = IapUtils.getStringForCurrentLanguage(R.string.btn_canel);
		String sms_opt1 = IapUtils.getStringForCurrentLanguage(R.string.sms_opt1_autosend);
		String sms_opt2 = IapUtils.getStringForCurrentLanguage(R.string.sms_opt2_prefill);
		String sms_opt3 = IapUtils.getStringForCurrentLanguage(R.string.sms_opt3_manual);
		TextView textView1 = (TextView)this.billing.confirmDialog.findViewById(R.id.sms_description_text);
		// Every "%s0" in the localized description becomes the shortcode, the number the compose
		// path sends to.
		textView1.setText(sms_msg.replace("%s0", this.billing.shortcode));
		TextView textView2 = (TextView)this.billing.confirmDialog.findViewById(R.id.sms_message_text);
		textView2.setText(this.message);
		// Selectable so the user can copy the message text, for example when sending by hand.
		textView2.setTextIsSelectable(true);
		this.billing.confirmDialog.findViewById(R.id.sms_RadioGroup1);
		final RadioButton rb_autosend = (RadioButton)this.billing.confirmDialog.findViewById(R.id.sms_btn_app_send);
		rb_autosend.setText(sms_opt1);
		// Automatic send starts out checked, so pressing OK straight away uses it.
		rb_autosend.setChecked(true);
		final RadioButton rb_prefill = (RadioButton)this.billing.confirmDialog.findViewById(R.id.sms_btn_prefilled);
		rb_prefill.setText(sms_opt2);
		final RadioButton rb_manual = (RadioButton)this.billing.confirmDialog.findViewById(R.id.sms_btn_manual);
		rb_manual.setText(sms_opt3);
		Button btn1 = (Button)this.billing.confirmDialog.findViewById(R.id.sms_btn_ok);
		btn1.setText(sms_btnok);
		btn1.setOnClickListener(new SmsSendClickListener(this, rb_autosend, rb_prefill, rb_manual));
		Button btn2 = (Button)this.billing.confirmDialog.findViewById(R.id.sms_btn_Cancel);
		btn2.setText(sms_btncancel);
		btn2.setOnClickListener(new SmsCancelClickListener(this));
		this.billing.confirmDialog.setOnKeyListener(new SmsBackKeyListener(this));
	}
}
