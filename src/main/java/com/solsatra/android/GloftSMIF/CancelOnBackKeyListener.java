/*
 * Dialog key handler that treats the back key as a cancel, closing the dialog and then running the
 * holder's cancel callback.
 */
package com.solsatra.android.GloftSMIF;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class CancelOnBackKeyListener implements DialogInterface.OnKeyListener {
    private DialogHolder2 holder;

    CancelOnBackKeyListener(final DialogHolder2 holder) {
        this.holder = holder;
    }

    @Override
    public final boolean onKey(final DialogInterface dialogInterface, final int n, final KeyEvent keyEvent) {
        // Key code 4 is KeyEvent.KEYCODE_BACK; other keys pass through untouched, and false is
        // returned in every case so the key is never consumed here.
        if (n == 4) {
            dialogInterface.cancel();
            this.holder.cancelCallback.onCancel();
        }
        return false;
    }
}
