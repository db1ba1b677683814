package com.solsatra.android.GloftSMIF;

/**
 * Base of android2d.status.DownloadStatusAdapter; no caller reads anything from it.
 */
public class DownloadStatus {
}
