package com.solsatra.android.GloftSMIF;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.SystemUiHelper;

/**
 * Touch handler that calls SystemUiHelper.enableLowProfile on the current activity for every
 * touch, then returns false so the view still handles the event.
 */
final class SmsWrapperTouchListener implements View.OnTouchListener {
    SmsWrapperTouchListener(final SmsModel paramSmsModel) {
    }

    @Override
    public final boolean onTouch(final View paramView, final MotionEvent paramMotionEvent) {
        SystemUiHelper.enableLowProfile(Start.currentActivity);
        return false;
    }
}
