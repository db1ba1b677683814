/*
 * One queued asset download: its id, derived key, cached etag and done flag.
 */
package com.solsatra.android2d.popup;

final class DownloadJob {
	boolean done = false;
	String assetKey;
	String assetId;
	String etag;
	
	DownloadJob(PopUpDownloader owner, String assetId) {
		this.assetKey = android.support.a.a_2.e(assetId);
		this.assetId = assetId;
		this.etag = "";
	}
}
