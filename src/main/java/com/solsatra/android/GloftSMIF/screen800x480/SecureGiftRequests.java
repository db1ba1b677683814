package com.solsatra.android.GloftSMIF.screen800x480;

import com.solsatra.android2d.popup.SurveyBridge;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The user's side of the game backend that the store, the pop-ups and the CRM use: the credential
 * and the anonymous name, the pop-up assets (their ETag, then the zip), and the secure gifts. It goes
 * through HestiaManager's client (base URL, credential, server clock); asset answers are handed to
 * SurveyBridge.logError, gift answers to CrmManager.onGiftAnswer. Protocol (StandInServer stands
 * in for the server): GET url/asset/{id}/etag answers 302 with the asset's ETag, GET url/asset/{id}
 * the zip, POST url/gift the gift of an offer.
 */
public final class SecureGiftRequests implements Runnable
{
    /** The type of a gift request, whose answer goes to CrmManager. */
    private static final int GIFT = -2;

    private final HttpTask task;
    private final int type;
    private final String tag;
    private final String destPath;

    private SecureGiftRequests(HttpTask task, int type, String tag, String destPath)
    {
        this.task = task;
        this.type = type;
        this.tag = tag;
        this.destPath = destPath;
    }

    public static boolean isEnabled()
    {
        return HestiaManager.isEnabled();
    }

    public static boolean isReady()
    {
        return HestiaManager.isReady();
    }

    /** The token a pop-up's survey page hands to the backend: the user's credential. */
    public static String getAccessToken()
    {
        return HestiaManager.getCredential();
    }

    /** The user's credential (its callers send it as x-credential and fcred). */
    public static String getHostName()
    {
        return HestiaManager.getCredential();
    }

    public static String getAnonymousName()
    {
        return HestiaManager.getAnonymousName();
    }

    /** The backend keeps no account number for an anonymous user: null, which callers send as "0". */
    public static String getRegionCode()
    {
        return null;
    }

    /** The answer is code 302 with the asset's ETag as its body. */
    public static void requestAssetEtag(String assetId, String tag)
    {
        HttpTask task = HestiaManager.newTask();
        task.followRedirects = false;
        task.addResponseHeaderName("Etag");
        send(task, HestiaKeys.ASSET_ETAG, tag, null, "/asset/" + assetId + "/etag", null, 0);
    }

    /** Writes the asset's zip to destZipPath, then answers its code. */
    public static void requestAssetDownload(String assetId, String destZipPath, String tag)
    {
        HttpTask task = HestiaManager.newTask();
        task.fixedLength = true;
        send(task, HestiaKeys.ASSET_DOWNLOAD, tag, destZipPath, "/asset/" + assetId, null, 0);
    }

    public static void requestGift(String offerId, String item, String quantity, String mode, String key)
    {
        send(HestiaManager.newTask(), GIFT, key, null, "/gift", HestiaManager.query(new String[] {
            "offer", offerId, "item", item, "quantity", quantity, "mode", mode
        }), 1);
    }

    public static void requestBundleGift(String offerId, String items, String mode, String key)
    {
        send(HestiaManager.newTask(), GIFT, key, null, "/gift", HestiaManager.query(new String[] {
            "offer", offerId, "items", items, "mode", mode
        }), 1);
    }

    private static void send(HttpTask task, int type, String tag, String destPath, String path, String query, int method)
    {
        // Clears the slot an asset's answer goes to (an answer of type -1, which no wait takes).
        if (type != GIFT)
            SurveyBridge.logError(-1, "", tag, 0, null, null);
        HestiaManager.start(task, path, query, method, new SecureGiftRequests(task, type, tag, destPath));
    }

    @Override
    public final void run()
    {
        HestiaManager.finish(task);
        Exception error = HestiaManager.answerError(task);
        String body = task.result;
        if (type == HestiaKeys.ASSET_ETAG)
        {
            body = task.responseHeaders == null ? null : (String)task.responseHeaders.get("Etag");
        }
        else if (type == HestiaKeys.ASSET_DOWNLOAD && error == null && task.data != null)
        {
            try
            {
                new File(destPath).getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(destPath);
                try
                {
                    out.write(task.data);
                }
                finally
                {
                    out.close();
                }
            }
            catch (Exception e)
            {
                error = e;
            }
        }
        if (type == GIFT)
            CrmManager.getInstance().onGiftAnswer(tag, task.responseCode, error);
        else
            SurveyBridge.logError(type, body, tag, task.responseCode, null, error);
    }
}
