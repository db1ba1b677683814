/*
 * Background worker for PopUpDownloader. It shares the downloader's job queue, pending flag and
 * running flag with the enqueueing side. It talks to the server through SecureGiftRequests,
 * blocking in PopUpDownloader.waitForResponse until onCallback fills the static response fields.
 * Each pass of the loop handles at most one job and then sleeps 100 ms.
 */
package com.solsatra.android2d.popup;

import com.solsatra.android.GloftSMIF.screen800x480.HestiaKeys;
import com.solsatra.android.GloftSMIF.screen800x480.SecureGiftRequests;
import com.solsatra.android.wrapper.ActivityWrapper;

/**
 * Loop that takes the oldest unfinished job and compares its stored etag with the server's. It
 * downloads and unpacks only on a mismatch, then marks the job done. Runs until downloader.running
 * is false or startUpdate starts another worker in its place.
 */
final class DownloadWorker implements Runnable{
	PopUpDownloader downloader;
	private PopUpDownloader owner;
	DownloadWorker(PopUpDownloader owner)
    {	
        this.owner = owner;
    }
	
	@Override
	public final void run() {
		// Lowers this thread to Android's background priority, 10.
		android.os.Process.setThreadPriority(10);
		
		SlotPool slotPool = null;
	    slotPool = new SlotPool(this.owner);
	    // Until this is set, enqueueDownload returns false and queues nothing.
	    owner.ready = true;
	
	    // The identity check makes an older worker exit once a newer thread has been stored in
	    // worker.
	    while (downloader.running && downloader.worker == Thread.currentThread()) {
	        // queued tasks
	    	DownloadJob job = null;
	        if (downloader.hasPending) {
	            downloader.hasPending = false;
	            // Finished jobs at the head are removed; the first unfinished job is taken without
	            // being removed.
	            while(!downloader.jobQueue.isEmpty()) {
	        		job = (DownloadJob) downloader.jobQueue.firstElement();
	        		if (job.done) downloader.jobQueue.remove(0);
	        		else break;
	        	}
	        	job = downloader.jobQueue.isEmpty() ? null : (DownloadJob) downloader.jobQueue.firstElement();
	        	// Keeping hasPending set while the queue is non-empty makes the next pass look
	        	// again.
	        	if (!downloader.jobQueue.isEmpty()) downloader.hasPending = true;
	        }
	
	        boolean forceDownload = false;
	        
	        if (job != null) {
	        	// On the 800x480 screen, if SecureGiftRequests is not ready, the etag check is
	        	// skipped, but the job is still marked done below.
	        	if((ActivityWrapper.screenName.indexOf("800x480") < 0 || SecureGiftRequests.isReady()) && job != null) {
	        		{
	        			// caching path from asset id, not asset key
	        			String assetName = job.assetId;
	        			String pathURL = android.support.a.a_2.e("popup_lib_wd", assetName);
	       
	        			// try to read old etg
	        			String etg = android.support.a.a_2.f(pathURL, assetName+"_etg");
	        			// A cached etag replaces the job's initial one; with none, job.etag keeps
	        			// its initial value.
	        			if (etg != null) {
	        				job.etag = etg;
	        			}
			
	        			new StringBuilder("ThreadUpdate job asset id ").append(job.assetId);
					
	        			// Only the 800x480 screen sends a request; elsewhere the static fields
	        			// left by the last callback are read as they stand.
	        			if(ActivityWrapper.screenName.indexOf("800x480") >=0) {
	        				SecureGiftRequests.requestAssetEtag(job.assetId, "popuplib_getAssetEtag");
			            	PopUpDownloader.waitForResponse(HestiaKeys.ASSET_ETAG, "popuplib_getAssetEtag");
	        			}
	        			if (PopUpDownloader.responseCode == 302) {
	        				String obtainedEtag = PopUpDownloader.responseData;
						
	        				// Example: cached "a1" against server "b2" differ, so the job takes
	        				// "b2" and a download is forced; equal strings or a null reply skip
	        				// it.
	        				if((obtainedEtag != null) && (job.etag.compareTo(obtainedEtag) != 0)) {
	        					// here we really obtained an fast etag
	        					job.etag = obtainedEtag;
	        					forceDownload = true;
	        					new StringBuilder("PopUpsServer::DoGetAssetEtagJob new etag does not match previously cached").append(job.assetId);
	        				}
	        				else if (slotPool != null)
	        					new StringBuilder("PopUpsServer::DoGetAssetEtagJob etag match, no download required ").append(job.assetId);
	        			}
	        			else if (PopUpDownloader.lastException != null) {
	        				new StringBuilder("GetAssetEtag - FAILED ").append(PopUpDownloader.lastException.getMessage());
	        			}
	        		}
	        	}
	        }
	        
	        // Rechecking running lets a stop that came during the etag wait skip the download.
	        if (forceDownload && downloader.running) {
	            if (job != null) {
	            	if(ActivityWrapper.screenName.indexOf("800x480") >=0) {
	            		SecureGiftRequests.requestAssetDownload(job.assetId, 
	        					android.support.a.a_2.w()
	        					+ android.support.a.a_2.e("popup_lib_wd", job.assetId) 
	        					+ "/" 
	        					+ job.assetId + ".zip", "popuplib_getAsset");
	            		PopUpDownloader.waitForResponse(HestiaKeys.ASSET_DOWNLOAD,	"popuplib_getAsset");
	            	}
	            	// resultCode is 0 only when waitForResponse saw a code of 200 or lower with no
	            	// exception; any other value deletes the asset's local files.
	            	if (PopUpDownloader.resultCode == 0 ) {
	            		if (downloader.running) {
	            			String assetName = job.assetId;
	            			boolean isUnzipOK = false;
	
	            			isUnzipOK = android.support.a.a_2.g(android.support.a.a_2.e("popup_lib_wd", assetName), assetName + ".zip");

	            			assetName = job.assetId;
	            			String etag = job.etag;
            			
	            			if (isUnzipOK) {
	            				// The etag is saved only after a successful unpack, so later
	            				// passes compare against files that are really present.
	            				android.support.a.a_2.a(android.support.a.a_2.e("popup_lib_wd", assetName), 
	            						assetName + "_etg", etag);
	            				new StringBuilder().append(job.assetId).append("downloaded and unpacked.");
	            				
	            				isUnzipOK = true;
	            			}
	            			else {
	            				isUnzipOK = false;
	            			}
	            			
	            			if (!isUnzipOK) {
	            				PopUpDownloader.deleteAssetFiles(job.assetId);
	            			}
	            		}
	            	}
	            	else {
	            		PopUpDownloader.deleteAssetFiles(job.assetId);
	            	}
	            }
	        }
	        
	        // Every job taken is marked done whatever the outcome, so a failure is not retried
	        // unless it is enqueued again.
	        if (job != null) {
	            // done mark the job.
				job.done = true;
	        }
			
	        try {
	            Thread.sleep(100L);
	        }
	        catch (InterruptedException e)	{
	        }
		}
	}
}
