package com.solsatra.android2d.igp;

import android.content.DialogInterface;

// Listener : Clic sur le bouton CANCEL du DialogIGP de download d'un Freemium
final class CancelDownloadClickListener implements DialogInterface.OnClickListener {

    private IGPDownloadFreemium activity;

    CancelDownloadClickListener(IGPDownloadFreemium a) {
        activity = a;
    }

    /**
     * Cancels any running download, allowing interruption, then finishes; a null task means no
     * download was started.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

        // stop the download task
        if (IGPDownloadFreemium.downloadTask != null)
            IGPDownloadFreemium.downloadTask.cancel(true);

        // close the activity
        activity.finish();
    }
}
