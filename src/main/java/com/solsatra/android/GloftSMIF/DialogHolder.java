package com.solsatra.android.GloftSMIF;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog that takes its cancelable flag and key listener from the fields set before show().
 */
final class DialogHolder extends Dialog {
    boolean cancelable;
    DialogInterface.OnKeyListener keyListener;

    DialogHolder(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public final void show() {
        setCancelable(cancelable);
        setOnKeyListener(keyListener);
        super.show();
    }
}
