/*
 * Touch handler that turns a finger lift on a plain or image button that lacks focus into a click,
 * while still letting the view handle the touch itself.
 */
package com.solsatra.android.GloftSMIF;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

final class ButtonTouchListener implements View.OnTouchListener {
    ButtonTouchListener(final SmsModel paramSmsModel) {
    }

    @Override
    public final boolean onTouch(final View paramView, final MotionEvent paramMotionEvent) {
        AppUtils.log(" btnOnTouchListener + onTouch ");
        try {
            final Button button = (Button) paramView;
            // Action 1 is MotionEvent.ACTION_UP, so the click fires once per lift and only when
            // the button does not already hold focus.
            if (paramMotionEvent.getAction() == 1 && !button.hasFocus()) {
                button.performClick();
            }
        } catch (Exception ex) {
            // ImageButton is not a Button subclass, so the cast above throws for image buttons and
            // this branch repeats the same check through the right type.
            ImageButton imageButton = (ImageButton) paramView;
            if (paramMotionEvent.getAction() == 1 && !imageButton.hasFocus()) {
                imageButton.performClick();
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
