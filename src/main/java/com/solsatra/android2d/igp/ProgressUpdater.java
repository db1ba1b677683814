/*
 * Copies the static IGPLoading.loadingStep into the activity's progress bar on a scale of 12,
 * skipping when the bar is not set yet.
 */
package com.solsatra.android2d.igp;

/**
 * Progress Bar updater for the IGPLoading activity
 */
final class ProgressUpdater implements Runnable {

    private IGPLoading activity;

    ProgressUpdater(IGPLoading act) {
        activity = act;
    }

    @Override
    public final void run() {

        int progress = IGPLoading.loadingStep;

        if (activity.progressBar != null) {
            activity.progressBar.setMax(12);
            activity.progressBar.setProgress(progress);
        }
    }
}
