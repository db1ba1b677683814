/*
 * Dialog button handler whose only action is to ask the activity to exit the app, whichever button
 * index was pressed.
 */
package com.solsatra.android.GloftSMIF;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
    private Start activity;

    RetryClickListener(Start start) {
        this.activity = start;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.exitApp();
    }
}
