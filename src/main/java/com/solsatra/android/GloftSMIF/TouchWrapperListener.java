/*
 * Touch listener that re-applies low-profile system UI on each touch and returns false so the view
 * still handles the event.
 */
package com.solsatra.android.GloftSMIF;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.SystemUiHelper;

final class TouchWrapperListener implements View.OnTouchListener {

  TouchWrapperListener(SmsModel smsModel) {

  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    SystemUiHelper.enableLowProfile(Start.currentActivity);
    return false;
  }
}
