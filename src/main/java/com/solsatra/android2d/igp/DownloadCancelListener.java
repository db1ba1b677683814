package com.solsatra.android2d.igp;

import android.content.DialogInterface;

/**
 * Listener : Action à faire quand le DialogIGP de download est CANCEL (geste QUIT etc..)
 */
final class DownloadCancelListener implements DialogInterface.OnCancelListener {

    private IGPDownloadFreemium activity;

    DownloadCancelListener(IGPDownloadFreemium a) {
        activity = a;
    }

    /**
     * Runs when the dialog is cancelled, e.g. by the back key; the activity is always finished
     * afterwards.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {

        // CANCEL the alertDialog
        dialog.cancel();

        // CLOSE THE DOWNLOAD ACTIVITY
        activity.finish();
    }


}
