package com.solsatra.android.GloftSMIF;

import android.content.Context;
import android.content.DialogInterface;

/**
 * What a dialog built by LegalDialogRunnable shows: its title, message, the two buttons with their
 * listeners, and how Back and cancelling behave.
 */
final class ButtonHolder {
    Context context;
    String title;
    String message;
    String positiveText;
    DialogInterface.OnClickListener positiveListener;
    String negativeText;
    DialogInterface.OnClickListener negativeListener;
    DialogInterface.OnKeyListener keyListener;
    boolean cancelable;

    ButtonHolder(Context context) {
        this.context = context;
    }
}
