package com.solsatra.android.GloftSMIF;

import android.content.DialogInterface;
import android.view.View;

/**
 * Hands a click on the dialog's positive button to the holder's positive listener.
 */
final class PositiveButtonClickListener implements View.OnClickListener {
    private ButtonHolder holder;
    private DialogHolder dialog;

    PositiveButtonClickListener(ButtonHolder holder, DialogHolder dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        holder.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
