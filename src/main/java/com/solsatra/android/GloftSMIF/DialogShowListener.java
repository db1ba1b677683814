/*
 * Each time a dialog is shown, returns the current activity's system UI to low-profile mode
 * through SystemUiHelper.
 */
package com.solsatra.android.GloftSMIF;

import android.content.DialogInterface;
import com.solsatra.android.wrapper.SystemUiHelper;

final class DialogShowListener implements DialogInterface.OnShowListener {
    @Override
    public final void onShow(DialogInterface dialog) {
        SystemUiHelper.enableLowProfile(Start.currentActivity);
    }
}
