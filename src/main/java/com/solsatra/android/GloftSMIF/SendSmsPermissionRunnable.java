/*
 * Runnable that asks, through ActivityWrapper, for the SEND_SMS permission on the current Start
 * activity; its SmsModel argument is unused.
 */
package com.solsatra.android.GloftSMIF;

import com.solsatra.android.wrapper.ActivityWrapper;

final class SendSmsPermissionRunnable implements Runnable {
    SendSmsPermissionRunnable(final SmsModel paramSmsModel) {
    }

    @Override
    public final void run() {
        ActivityWrapper.requestPermissions(new String[]{"android.permission.SEND_SMS"}, Start.currentActivity);
    }
}
