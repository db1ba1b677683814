package com.solsatra.android.GloftSMIF;

import android.content.DialogInterface;
import android.view.View;

/**
 * Hands a click on the dialog's negative button to the holder's negative listener.
 */
final class NegativeButtonClickListener implements View.OnClickListener {
    private ButtonHolder holder;
    private DialogHolder dialog;

    NegativeButtonClickListener(ButtonHolder holder, DialogHolder dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        holder.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }
}
