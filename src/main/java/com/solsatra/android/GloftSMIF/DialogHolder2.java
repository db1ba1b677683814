package com.solsatra.android.GloftSMIF;

import android.app.Dialog;

/**
 * A dialog and what to run when it is cancelled, shared by its three cancel listeners
 * (DialogCancelClickListener, DialogCancelListener, CancelOnBackKeyListener).
 */
final class DialogHolder2 {
    interface CancelCallback {
        void onCancel();
    }

    Dialog dialog;
    CancelCallback cancelCallback;
}
