/*
 * Screen that asks the user to confirm a freemium game's download, in a dialog with download and
 * close buttons whose listeners get both this screen and the dialog. Its statics hold the state it
 * shares with DownloadTask: the URL, the target folder and name, the running task, and the views
 * that task updates.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.GloftSMIF.R;

/**
 * Downloads a freemium game's file (downloadUrl) into getDestinationPath() once the user says
 * yes in a dialog. DownloadTask shows the progress in this screen's bars and caption.
 */
public class IGPDownloadFreemium extends Activity
{
    public static IGPDownloadFreemium instance = null;
    public static String downloadUrl = null;
    public static String destPath = null;
    public static String destFileName = null;
    public static DownloadTask downloadTask = null;
    public static ProgressBar loadingProgressBar = null;
    public static ProgressBar downloadProgressBar = null;
    public static TextView downloadCaption = null;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Each new screen starts with no task referenced.
        downloadTask = null;
        setContentView(R.layout.wdigp_download);
        final View view = getLayoutInflater().inflate(R.layout.wdigp_download_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        view.findViewById(R.id.wigp_btn_download).setOnClickListener(new StartDownloadClickListener(this, dialog));
        view.findViewById(R.id.wigp_btn_close).setOnClickListener(new DismissDialogClickListener(this, dialog));
        // Cancelling the dialog, for example with Back, goes to this listener rather than to the
        // buttons.
        dialog.setOnCancelListener(new DownloadCancelListener(this));
        dialog.show();
    }
    
    @Override
    protected void onDestroy() {
        // Cleared only if it is still this screen, so a newer screen created before this one is
        // destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
    
    public static String getDestinationPath() {
        // Needs a live screen, because instance is read without a null check.
        return instance.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }
}
