package com.solsatra.android2d.popup;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Download queue consumed by a DownloadWorker thread. enqueueDownload refuses work until that
 * worker sets ready.
 */
public final class PopUpDownloader {
	boolean ready = false;
	boolean running = false;
	boolean hasPending = false;
	Vector<DownloadJob> jobQueue;
	Vector<String> waitingAssets;
	Thread worker = null;
	
	/**
	 * Static response slot, filled by onCallback and polled by waitForResponse. Only one request
	 * can be awaited at a time.
	 */
	private static volatile int pendingCode = -1;
	static String responseData;
	private static String requestName;
	static int responseCode;
	static Exception lastException = null;
	static int resultCode;
	
	public PopUpDownloader() {
		ready = false;
		running = true;
		hasPending = false;

		jobQueue = new Vector<DownloadJob>();
		waitingAssets = new Vector<String>();
	
	}
	
	/**
	 * Polls every 100 ms for a callback with the same code and name; there is no timeout. The slot
	 * was cleared before the request was sent (SecureGiftRequests first hands back an answer of code
	 * -1). resultCode becomes 0 on success and -1 when an exception came with a code of 200 or
	 * lower. Any code above 200 is copied as is, e.g. 302.
	 */
	static void waitForResponse(int code, String name) {
		boolean wait = true;
		while (wait)
		{
			if (pendingCode == code && requestName.equals(name))
		    {
		        if (responseCode <= 200)
		        {
		            if (lastException != null)
		            {
		                if ("java.io.IOException".equals(lastException.getClass().getName()))
		                {
		                }
		                else if ("java.net.ConnectException".equals(lastException.getClass().getName()))
		                {
		                }
		                resultCode = -1;
		                return;
		            }
		            if (lastException == null)
		            {
		                wait = false;
		            }
		            else
		            {
		                if ("java.io.IOException".equals(lastException.getClass().getName()))
		                {
		                }
		                else if ("java.net.ConnectException".equals(lastException.getClass().getName()))
		                {
		                }
		                resultCode = -1;
		                return;
		            }
		        }
		        else
		        {
		            resultCode = responseCode;
		            new StringBuilder("http error: ").append(name).append(" errorcode:").append(responseCode);
		            return;
		        }
		    }

		    else
		    {
		        try
		        {
		            // Interruption is ignored, so interrupting the thread does not end the wait.
		            Thread.sleep(100L);
		        }
		        catch (InterruptedException e)
		        {
		        }
		    }
		}
		resultCode = 0;
	}
	
	/**
	 * The prefix matches both popuplib_getAssetEtag and popuplib_getAsset; other names are
	 * ignored.
	 */
	public static void onCallback(int code, String data, String name, int responseCode, Exception e)
	{
		if (name.startsWith("popuplib_getAsset"))
		{
		    responseData = data;
		    requestName = name;
		    PopUpDownloader.responseCode = responseCode;
		    lastException = e;
		    pendingCode = code;
		}
	}
	
	/**
	 * True only when a new job is queued. An unfinished duplicate returns false. So does any asset
	 * requested while a pop-up is showing, which goes to waitingAssets instead.
	 */
	public final boolean enqueueDownload(String assetName) {
		// queue is not ready yet
		if (!ready) return false;
		
		
		// search if we already have this asset scheduled to download
  		String assetKey = android.support.a.a_2.e(assetName);
  		boolean found = false;
  		for (int i = 0; i < jobQueue.size() ; i++) {
			DownloadJob job = (DownloadJob) jobQueue.elementAt(i);
			if (!job.done && assetKey.compareTo(job.assetKey)==0 && assetName.compareTo(job.assetId)==0) {
				found = true;
				break;
			}
		}
		
		if (found == false) {
			
			if(PopUpManager.getInstance().isShowing()) {
				waitingAssets.add(assetName);
			}
			else {
				DownloadJob job = new DownloadJob(this, assetName);
				jobQueue.add(job);
				hasPending = true;
				new StringBuilder("PopUpsServer::DownloadAsset %s added to queue ").append(assetName);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Marks the asset's queued jobs done, so that the worker drops them unfetched; a job it has in
	 * hand still ends.
	 */
	final void cancelDownload(String assetName) {
		for (DownloadJob job : new Vector<DownloadJob>(jobQueue)) {
			if (assetName.equals(job.assetId)) {
				job.done = true;
			}
		}
	}
	
	/**
	 * Drops the asset's download from the pop-up manager's queue.
	 */
	static void removeDownload(String assetName) {
		PopUpManager.getInstance().downloader.cancelDownload(assetName);
	}
	
    /**
     * Deletes the asset's directory tree with rm -r and waits for it; errors are swallowed.
     */
    public static void deleteAssetFiles(String assetName) {
    	String localPathURL = android.support.a.a_2.w() + android.support.a.a_2.e("popup_lib_wd", assetName);
    	String[] command;
    	File de = new File(localPathURL);
		if(de.exists()) {
	        command = new String[] { "rm", "-r", localPathURL };
	        Runtime runtime = Runtime.getRuntime();    
	        Process proc = null;    
	        try    
	        {    
	            proc = runtime.exec(command);    
	            proc.waitFor();    
	        }    
	        catch (Exception e)    
	        {    
	        	new StringBuilder("deleteFiles err:").append(e.toString());
	        }    
	        finally
	        {
	            if (proc != null)
	            {
	                try
	                {
	                    proc.getOutputStream().close();
	                    proc.getInputStream().close();
	                    proc.getErrorStream().close();
	                }
	                catch (IOException e)
	                {
	                }
	                proc.destroy();
	            }
	        }
		}
    }
}
