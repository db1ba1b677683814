package com.solsatra.android2d.igp;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.GloftSMIF.R;

// Listener for the click on DOWNLOAD button in the DialogIGP
final class StartDownloadClickListener implements View.OnClickListener {

    private IGPDownloadFreemium activity;
    private AlertDialog myDialogIGP;

    StartDownloadClickListener(IGPDownloadFreemium act, AlertDialog alertDialog) {
        activity = act;
        myDialogIGP = alertDialog;
    }

    @Override
    public final void onClick(View v) {

        // initiate the sub-layout vars
        IGPDownloadFreemium.loadingProgressBar = (ProgressBar) activity.findViewById(R.id.progressBar1);
        IGPDownloadFreemium.downloadProgressBar = (ProgressBar) activity.findViewById(R.id.progress_bar_downloading);
        // On non-large screens the bar takes two thirds of the screen width, e.g. 480 px gives 320
        // px.
        if (!IGP.largeScreen) {
            // Resize the download progress bar relative to the screen width
            IGPDownloadFreemium.downloadProgressBar.getLayoutParams().width = 2 * IGP.screenWidth / 3;
        }
        IGPDownloadFreemium.downloadCaption = (TextView) activity.findViewById(R.id.text_view_download_caption);

        // downloadUrl must be set before this click, because lastIndexOf below throws on a null
        // URL.
        String appUrl = IGPDownloadFreemium.downloadUrl;
        // Reset so that a URL with no '/' leaves the name null instead of keeping the previous
        // one.
        IGPDownloadFreemium.destFileName = null;

        // on initialise et enregistre le pathname de destination
        IGPDownloadFreemium.destPath = IGPDownloadFreemium.getDestinationPath();

        // on defini le filename pour le file de destination - find the pos where last "/" is
        int pos = appUrl.lastIndexOf('/');
        if (pos != -1) {    // found one "/"
            // Keeps everything after the last '/', e.g. ".../games/app.apk" gives "app.apk"; a
            // trailing '/' gives an empty name.
            IGPDownloadFreemium.destFileName = appUrl.substring(pos + 1, appUrl.length());
        }

        // Instantiate and execute the Async task to DO the DOWNLOAD
        IGPDownloadFreemium.downloadTask = new DownloadTask(IGPDownloadFreemium.destPath, IGPDownloadFreemium.destFileName, activity);
        // Stored statically so that CancelDownloadClickListener can stop this task later.
        IGPDownloadFreemium.downloadTask.execute(appUrl);

        // on dismiss l'AlertDialog
        myDialogIGP.dismiss();
    }

}
