/*
 * Exposes GloftSMIF's DownloadStatus under the android2d status package without adding behavior.
 */
package com.solsatra.android2d.status;

import com.solsatra.android.GloftSMIF.DownloadStatus;

public final class DownloadStatusAdapter extends DownloadStatus
{
	
	public DownloadStatusAdapter() { }
}
