/*
 * Handles the confirm click of an SMS choice dialog by checking three radio buttons in order. The
 * options are to send the SMS directly, to open the messaging app prefilled with the number and
 * Start.smsContent, or to open the messaging app empty. The two messaging-app options first record
 * PREFERENCES_SMS_WAS_SENT and move on, to comeBackFullGame2 in forced demo mode or to the main
 * menu otherwise. If no button is checked, the click does nothing and the dialog stays open.
 */
package com.solsatra.android.GloftSMIF;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;

final class SmsChoiceClickListener implements View.OnClickListener {
    private RadioButton sendSmsRadio;
    private String phoneNumber;
    private Dialog dialog;
    private RadioButton sendSmsAppRadio;
    private RadioButton viewSmsRadio;

    SmsChoiceClickListener(RadioButton sendSmsRadio, String phoneNumber, Dialog dialog,
                           RadioButton sendSmsAppRadio, RadioButton viewSmsRadio) {
        this.sendSmsRadio = sendSmsRadio;
        this.phoneNumber = phoneNumber;
        this.dialog = dialog;
        this.sendSmsAppRadio = sendSmsAppRadio;
        this.viewSmsRadio = viewSmsRadio;
    }

    @Override
    public final void onClick(View v) {
        if (sendSmsRadio.isChecked()) {
            // Direct sending neither records the sent preference nor changes the layout here.
            Start.currentActivity.sendSms(phoneNumber, Start.smsContent);
            dialog.dismiss();
        } else if (sendSmsAppRadio.isChecked()) {
            AppUtils.savePreference("PREFERENCES_SMS_WAS_SENT", Boolean.valueOf(true));
            if (SmsModel.forceDemoStart) {
                SmsModel.comeBackFullGame2();
            } else {
                Start.smsModel.setLayout(R.layout.layout_main_menu);
            }
            // The "sms:" URI carries the number, and the sms_body extra carries the message text.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("sms:" + phoneNumber));
            intent.putExtra("sms_body", Start.smsContent);
            Start.currentActivity.startActivity(intent);
            dialog.dismiss();
        } else if (viewSmsRadio.isChecked()) {
            AppUtils.savePreference("PREFERENCES_SMS_WAS_SENT", Boolean.valueOf(true));
            if (SmsModel.forceDemoStart) {
                SmsModel.comeBackFullGame2();
            } else {
                Start.smsModel.setLayout(R.layout.layout_main_menu);
            }
            // A bare "sms:" URI opens messaging with no recipient and no body.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("sms:"));
            Start.currentActivity.startActivity(intent);
            dialog.dismiss();
        }
    }
}
