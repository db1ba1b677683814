package com.solsatra.android.GloftSMIF;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Countdown shown while an SMS is being sent: each tick lowers SmsModel.discountPriceId by 1000
 * and shows the remaining whole seconds under the sending caption. On finish the SMS receiver is
 * unregistered if registered and the field is set to -1.
 */
final class SendingCountdownTimer extends CountDownTimer {
    SendingCountdownTimer(final SmsModel model, final long n, final long n2) {
        // n is the total duration in milliseconds; the tick interval is fixed at one second and n2
        // is ignored.
        super(n, 1000L);
    }

    @Override
    public final void onFinish() {
        if (Start.smsReceiverRegistered) {
            Start.currentActivity.unregisterReceiver(Start.smsReceiver);
            Start.smsReceiverRegistered = false;
        }
        SmsModel.discountPriceId = -1;
    }

    @Override
    public final void onTick(final long n) {
        // discountPriceId counts remaining milliseconds here; e.g. starting at 5000, the first
        // tick leaves 4000 and shows 4. A missing caption view is ignored.
        SmsModel.discountPriceId -= 1000;
        try {
            ((TextView) Start.currentActivity.findViewById(R.id.text_view_country_selection_caption)).setText(Start.currentActivity.getString(R.string.MAINTEXT_SENDING_SMS) + "\n" + SmsModel.discountPriceId / 1000);
        } catch (Exception ex) {
        }
    }
}
