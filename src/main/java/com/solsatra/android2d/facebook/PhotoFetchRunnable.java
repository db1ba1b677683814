package com.solsatra.android2d.facebook;

import com.solsatra.android.wrapper.ActivityWrapper;

import java.net.URL;

/**
 * One photo fetch thread: takes the queued photos one after another, downloads each and appends it to
 * the shared photo file at photoFileLength, or moves it to the failed lists. With the queue empty it
 * gives back its place among the MAX_PHOTO_THREADS fetch threads.
 */
final class PhotoFetchRunnable implements Runnable
{
	public final void run()
	{
		while (true)
		{
			String photoId;
			URL photoUrl;

			synchronized (FacebookManager.lock)
			{
				// addPhoto appends the id before the URL, so a photo is taken only once both are there.
				if (FacebookManager.pendingPhotoIds.isEmpty() || FacebookManager.pendingPhotoUrls.isEmpty())
				{
					FacebookManager.activePhotoThreads--;
					return;
				}
				photoId = FacebookManager.pendingPhotoIds.remove(0);
				photoUrl = FacebookManager.pendingPhotoUrls.remove(0);
				FacebookManager.activePhotoIds.add(photoId);
			}

			byte[] bytes = null;
			try
			{
				bytes = ActivityWrapper.readAll(photoUrl.openStream());
			} catch (Exception e)
			{
				new StringBuilder("Facebook: photo download error ").append(e.toString());
			}

			synchronized (FacebookManager.lock)
			{
				boolean stored = false;
				if (bytes != null && bytes.length > 0)
				{
					try
					{
						// Flushed at once, so readPhotoBytes finds the bytes at the offset stored here.
						FacebookManager.photoStream.write(bytes);
						FacebookManager.photoStream.flush();
						FacebookManager.putPhotoOffsets(photoId, FacebookManager.photoFileLength, bytes.length);
						FacebookManager.photoFileLength += bytes.length;
						stored = true;
					} catch (Exception e)
					{
						new StringBuilder("Facebook: photo write error ").append(e.toString());
					}
				}
				if (!stored)
				{
					FacebookManager.failedPhotoIds.add(photoId);
					FacebookManager.failedPhotoUrls.add(photoUrl);
				}
				while (FacebookManager.activePhotoIds.remove(photoId))
				{
				}
			}
		}
	}
}
