package com.solsatra.android.GloftSMIF;

import com.solsatra.android.wrapper.ActivityWrapper;

/**
 * Runnable that requests SEND_SMS and READ_PHONE_STATE together through ActivityWrapper for the
 * current Start activity; its SmsModel argument is dropped.
 */
final class SmsPermissionRunnable2 implements Runnable {
    SmsPermissionRunnable2(final SmsModel paramSmsModel) {
    }

    @Override
    public final void run() {
        ActivityWrapper.requestPermissions(new String[]{"android.permission.SEND_SMS", "android.permission.READ_PHONE_STATE"}, Start.currentActivity);
    }
}
