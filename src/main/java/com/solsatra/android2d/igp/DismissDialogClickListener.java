package com.solsatra.android2d.igp;

import android.app.AlertDialog;
import android.view.View;

/**
 * Listener that cancels the DialogIGP and closes the activity
 */
final class DismissDialogClickListener implements View.OnClickListener {

    private IGPDownloadFreemium activity;
    private AlertDialog myDialogIGP;

    DismissDialogClickListener(IGPDownloadFreemium act, AlertDialog alertDialog) {
        activity = act;
        myDialogIGP = alertDialog;
    }

    /**
     * Cancelling rather than dismissing also fires any cancel listener on the dialog; the activity
     * is closed either way.
     */
    @Override
    public final void onClick(View v) {

        // on cancel l'AlertDialog
        myDialogIGP.cancel();

        // close the download activity
        activity.finish();
    }

}
