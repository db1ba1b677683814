/*
 * Downloads the file at a URL into destPath/fileName on a background thread. It shows the progress
 * in the static progress bar and caption of IGPDownloadFreemium's download screen. onPreExecute
 * resets those views and shows a bottom dialog that the user cannot dismiss and whose Cancel
 * button goes to CancelDownloadClickListener. doInBackground copies the response in 8 KB chunks
 * and publishes percentages. onPostExecute, or onCancelled for a cancelled task, dismisses that
 * dialog. A failed, non-200 or cancelled download deletes whatever was written.
 */
package com.solsatra.android2d.igp;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;

import com.solsatra.android.GloftSMIF.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file to destPath/fileName off the UI thread and shows its progress in the
 * download screen, with a dialog whose Cancel stops it (cancel(true)); a stopped or failed
 * download leaves no file.
 */
final class DownloadTask extends AsyncTask<String, Integer, Boolean>
{
    private String destPath;
    private String fileName;
    private IGPDownloadFreemium activity;
    private AlertDialog cancelDialog;
    
    DownloadTask(final String destPath, final String fileName, final IGPDownloadFreemium activity) {
        this.destPath = destPath;
        this.fileName = fileName;
        this.activity = activity;
    }
    
    @Override
    protected void onPreExecute() {
        IGPDownloadFreemium.loadingProgressBar.setVisibility(View.VISIBLE);
        IGPDownloadFreemium.downloadProgressBar.setMax(100);
        IGPDownloadFreemium.downloadProgressBar.setProgress(0);
        IGPDownloadFreemium.downloadCaption.setText(this.activity.getString(R.string.wdigp_download_progress, this.fileName, 0));
        this.cancelDialog = new AlertDialog.Builder(this.activity).setMessage(this.activity.getString(R.string.wdigp_downloading, this.fileName))
                .setNegativeButton(android.R.string.cancel, new CancelDownloadClickListener(this.activity)).setCancelable(false).create();
        this.cancelDialog.getWindow().setGravity(Gravity.BOTTOM);
        this.cancelDialog.show();
    }
    
    @Override
    protected Boolean doInBackground(final String... urls) {
        // Built before the try so that every failure path below can delete the partly written
        // file.
        final File file = new File(this.destPath, this.fileName);
        try {
            final HttpURLConnection conn = (HttpURLConnection)new URL(urls[0]).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // This is -1 when the server sends no length, and then no progress is published,
                // so the bar stays at 0.
                final long total = conn.getContentLength();
                new File(this.destPath).mkdirs();
                final InputStream in = conn.getInputStream();
                try {
                    final FileOutputStream out = new FileOutputStream(file);
                    try {
                        final byte[] buffer = new byte[8192];
                        long done = 0L;
                        // Checking isCancelled between chunks lets a cancel end the copy early;
                        // the streams are still closed by the finally blocks.
                        for (int n = in.read(buffer); n > 0 && !isCancelled(); n = in.read(buffer)) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0L) {
                                // The multiply comes before the divide so integer division keeps
                                // precision: 50000 of 200000 bytes gives 5000000 / 200000 = 25.
                                publishProgress((int)(done * 100L / total));
                            }
                        }
                    }
                    finally {
                        out.close();
                    }
                }
                finally {
                    try {
                        in.close();
                    }
                    finally {
                        conn.disconnect();
                    }
                }
                // A cancelled copy falls through to the delete, so no partial file is left.
                if (!isCancelled()) {
                    return true;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached after an exception, a response other than 200 OK, or a cancel.
        file.delete();
        return false;
    }
    
    @Override
    protected void onProgressUpdate(final Integer... progress) {
        IGPDownloadFreemium.downloadProgressBar.setProgress(progress[0]);
        IGPDownloadFreemium.downloadCaption.setText(this.activity.getString(R.string.wdigp_download_progress, this.fileName, progress[0]));
    }
    
    @Override
    protected void onPostExecute(final Boolean done) {
        // AsyncTask calls only one of onPostExecute and onCancelled, so each one must dismiss the
        // dialog.
        this.cancelDialog.dismiss();
        IGPDownloadFreemium.loadingProgressBar.setVisibility(View.INVISIBLE);
        if (done) {
            IGPDownloadFreemium.downloadCaption.setText(this.activity.getString(R.string.wdigp_download_done, this.destPath + "/" + this.fileName));
        }
        else {
            IGPDownloadFreemium.downloadCaption.setText(R.string.wdigp_download_failed);
        }
    }
    
    @Override
    protected void onCancelled(final Boolean done) {
        // Unlike onPostExecute, this leaves the caption and the loading indicator as they were.
        this.cancelDialog.dismiss();
    }
}
