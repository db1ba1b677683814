package com.solsatra.android.GloftSMIF.screen800x480;

import com.solsatra.android.wrapper.ActivityWrapper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The game's client of its backend ("Hestia"): the remote config, the cloud profile and the device
 * info, over HttpTask to one base URL, url. Each request runs on a thread of its own, and its answer
 * is handed back where the code waits for it, chosen by the tag's prefix: "std" to
 * CloudProfile.recordResult, "hestia" to ConfigLoader's response fields. The backend itself is the
 * game's server; StandInServer (stubs/) stands in for it with the same plain protocol: GET url/config
 * (If-None-Match, ETag), POST url/device, GET, POST and DELETE url/profile/{user}[/{key}], each with
 * the user's credential in the header x-credential.
 */
public final class HestiaManager implements Runnable
{
    /** The backend's base URL; Play and the tests point it at the stand-in server. */
    public static String url = "https://hestia.example";

    private static final Vector requests = new Vector();
    private static Hashtable responseHeaders = new Hashtable();
    private static long serverTimeOffset;
    private static boolean serverTimeKnown;

    private final HttpTask task;
    private final int type;
    private final String tag;

    private HestiaManager(HttpTask task, int type, String tag)
    {
        this.task = task;
        this.type = type;
        this.tag = tag;
    }

    public static boolean isEnabled()
    {
        return Features.onlineEnabled;
    }

    /** Ready while enabled on a started host, whose device gives the anonymous credential. */
    public static boolean isReady()
    {
        return isEnabled() && ActivityWrapper.getContext() != null && getAnonymousName() != null;
    }

    /** This installation's anonymous name: the device's Android id. */
    static String getAnonymousName()
    {
        return ActivityWrapper.getFallbackId();
    }

    /** The credential the backend knows this user by; the profile it answers carries it. */
    public static String getCredential()
    {
        return "anonymous:" + getAnonymousName();
    }

    /** The server's clock in ms, taken from the Date of its last answer; 0 before any answer. */
    public static long getServerTime()
    {
        return serverTimeKnown ? System.currentTimeMillis() + serverTimeOffset : 0L;
    }

    /** The headers asked for by the last config refresh ("Etag"). */
    public static Hashtable getResponseHeaders()
    {
        return responseHeaders;
    }

    public static void setDeviceInfo(String appId, String androidVersion, String model, String deviceName, String tag, String locale)
    {
        send(HestiaKeys.SET_DEVICE_INFO, tag, newTask(), "/device", query(new String[] {
            "app_id", appId, "android_version", androidVersion, "model", model, "device_name", deviceName, "locale", locale
        }), 1);
    }

    /**
     * Asks for the config of the user (null: this one) and profile and variant, or for the one that
     * applies at date; an eTag the server still has gives 304 and no body.
     */
    public static void refreshConfig(String user, String profile, String variant, String date, String eTag, String tag)
    {
        HttpTask task = newTask();
        if (eTag != null)
            task.requestHeaders.put("If-None-Match", eTag);
        task.addResponseHeaderName("Etag");
        send(HestiaKeys.REFRESH_CONFIG, tag, task, "/config", query(new String[] {
            "user", user, "profile", profile, "variant", variant, "date", date
        }), 0);
    }

    /** Reads the profile of user ("me": this one), or its field key; extra is given by no caller. */
    public static void sendGet(String user, String key, String extra, String tag)
    {
        send(HestiaKeys.OP_GET, tag, newTask(), profilePath(user, key), null, 0);
    }

    /** operation "set" replaces the profile (or its field key) with data, "merge" adds data's fields. */
    public static void sendUpdate(String user, String key, String data, String extra, String operation, String tag)
    {
        send(HestiaKeys.OP_SET, tag, newTask(), profilePath(user, key), query(new String[] {
            "operation", operation, "data", data
        }), 1);
    }

    /** Deletes this user's profile. */
    public static void sendDelete(String tag)
    {
        send(HestiaKeys.OP_DELETE, tag, newTask(), profilePath("me", null), null, 2);
    }

    /** Cancels the requests still running; each one's answer then comes with an exception. */
    public static void release()
    {
        synchronized (requests)
        {
            for (int i = 0; i < requests.size(); i++)
                ((HttpTask)requests.elementAt(i)).cancel();
        }
    }

    /** Releases the client and forgets what the server's answers told (its clock, the headers). */
    public static void cleanup()
    {
        release();
        serverTimeKnown = false;
        responseHeaders = new Hashtable();
    }

    private static String profilePath(String user, String key)
    {
        return "/profile/" + user + (key == null ? "" : "/" + key);
    }

    /** name=value pairs, URL-encoded; a null value leaves its pair out. */
    static String query(String[] pairs)
    {
        StringBuffer query = new StringBuffer();
        try
        {
            for (int i = 0; i < pairs.length; i += 2)
                if (pairs[i + 1] != null)
                    query.append(query.length() == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        catch (IOException e)
        {
            GLLib.logException();
        }
        return query.toString();
    }

    /** A request that carries the user's credential. */
    static HttpTask newTask()
    {
        HttpTask task = new HttpTask(false);
        task.requestHeaders = new Hashtable();
        task.requestHeaders.put("x-credential", getCredential());
        return task;
    }

    /**
     * Clears the slot the answer goes to (an answer of type -1, which no wait takes), then starts the
     * request.
     */
    private static void send(int type, String tag, HttpTask task, String path, String query, int method)
    {
        handBack(-1, "", tag, 0, null);
        start(task, path, query, method, new HestiaManager(task, type, tag));
    }

    /** Starts the request on url + path; waiter, run on a thread of its own, hands its answer back. */
    static void start(HttpTask task, String path, String query, int method, Runnable waiter)
    {
        synchronized (requests)
        {
            requests.addElement(task);
        }
        task.start(url + path, query, method);
        new Thread(waiter).start();
    }

    @Override
    public final void run()
    {
        finish(task);
        if (type == HestiaKeys.REFRESH_CONFIG)
            responseHeaders = task.responseHeaders;
        handBack(type, task.result, tag, task.responseCode, answerError(task));
    }

    /** Waits for the request's end; the Date of its answer sets the server's clock. */
    static void finish(HttpTask task)
    {
        while (task.running)
        {
            try
            {
                Thread.sleep(20L);
            }
            catch (InterruptedException e)
            {
            }
        }
        synchronized (requests)
        {
            requests.removeElement(task);
        }
        if (task.date > 0L)
        {
            serverTimeOffset = task.date - System.currentTimeMillis();
            serverTimeKnown = true;
        }
    }

    /** The request's exception; one is made when it ended with neither an answer nor an HTTP error. */
    static Exception answerError(HttpTask task)
    {
        if (task.error == null && task.result == null && task.data == null && task.responseCode < 300)
            return new IOException("no answer from " + task);
        return task.error;
    }

    /** Hands an answer to the one that waits for it, by the tag's prefix. */
    static void handBack(int type, String body, String tag, int httpCode, Exception exception)
    {
        if (tag.startsWith("std"))
        {
            CloudProfile.recordResult(type, body, tag, httpCode, exception);
        }
        else if (tag.startsWith("hestia"))
        {
            ConfigLoader loader = ConfigLoader.getInstance();
            loader.configData = body;
            loader.httpCode = httpCode;
            loader.lastException = exception;
            loader.requestTag = tag;
            loader.expectedType = type;
        }
    }
}
