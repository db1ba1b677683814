/*
 * On cancel, dismisses the owner's dialog, clears the owner's reference to it and then runs the
 * owner's cancel callback; owner.dialog must still be set at that point.
 */
package com.solsatra.android.GloftSMIF;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    private DialogHolder2 owner;

    DialogCancelListener(DialogHolder2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.dialog.dismiss();
        owner.dialog = null;
        owner.cancelCallback.onCancel();
    }
}
