/*
 * Thread that builds and shows an alert holding the given message, using the context from
 * IapUtils. Both its OK button and its back-key listener record result 10 and then cancel the
 * dialog.
 */
package com.solsatra.android2d.iap;

import android.app.AlertDialog;

final class ErrorDialogThread extends Thread {
    private String message;

    ErrorDialogThread(String message) {
        super();
        this.message = message;
    }

    @Override
    public void run() {
        AlertDialog dlg = (new AlertDialog.Builder(com.solsatra.android2d.iap.utils.IapUtils.getContext())).create();
        // With cancelable off, the default handling won't close the dialog on an outside touch or
        // on back. Only the two listeners set below can close it.
        dlg.setCancelable(false);
        dlg.setMessage(this.message);
        dlg.setButton("OK", new ErrorOkListener(this));
        dlg.setOnKeyListener(new ErrorKeyListener(this));
        dlg.show();
    }
}
