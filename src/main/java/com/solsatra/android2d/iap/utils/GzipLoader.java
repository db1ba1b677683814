package com.solsatra.android2d.iap.utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * One request of the purchase flow to a billing server, sent on a thread of its own while the
 * caller polls until it is done. responseCode is 0 for a 2xx answer, the HTTP code for any other,
 * and -1000 when no answer came. The body is read in both cases (the servers explain a refusal in
 * it), and unpacked when it comes gzipped. A request to the CRM server carries the nonce that the
 * server signs its answer with, and the signature comes back in a header
 * (android.support.a.a_2.a checks the one against the other).
 */
public final class GzipLoader {
    public static final String NONCE_HEADER = "X-Nonce";
    public static final String SIGNATURE_HEADER = "X-Signature";

    public String requestNonce = null;
    public String responseSignature = null;
    public volatile int responseCode = -1000;
    /** Extra request headers (NetworkClient's). */
    final Hashtable<String, String> headers = new Hashtable<String, String>();
    private final ConfigHandler credentials;
    private final boolean plain;
    private final String encoding;
    private String response = null;
    private volatile boolean done = false;

    /**
     * @param plain true for a plain download, false for a request to the CRM server, whose answer
     *        is signed
     */
    public GzipLoader(ConfigHandler credentials, boolean plain) {
        this(credentials, plain, null);
    }

    /** @param gzipType the encoding asked of the server (Accept-Encoding) */
    public GzipLoader(ConfigHandler credentials, boolean plain, String gzipType) {
        this.credentials = credentials;
        this.plain = plain;
        this.encoding = gzipType;
    }

    /**
     * Sends params to url: mode 0 as the query of a GET, mode 1 as the form body of a POST.
     */
    public void sendRequest(final String url, final String params, final int mode) {
        done = false;
        new Thread() {
            @Override
            public void run() {
                GzipLoader.this.run(url, params, mode);
            }
        }.start();
    }

    /** Downloads url. */
    public void load(String url) {
        sendRequest(url, null, 0);
    }

    /** Whether the answer to the request of that action (the one sent) is in. */
    public boolean isFinished(String action) {
        return done;
    }

    public boolean isDone() {
        return done;
    }

    public String getResponse() {
        return response;
    }

    /** A field of the JSON body as text; "" when the body has none. */
    public String getField(String name) {
        try {
            return new JSONObject(response).optString(name, "");
        } catch (Exception e) {
            return "";
        }
    }

    /** Sends the request on the calling thread. */
    void run(String url, String params, int mode) {
        try {
            if (mode == 0 && params != null && params.length() > 0) {
                url += (url.indexOf('?') == -1 ? "?" : "&") + params;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (credentials != null && credentials.user.length() > 0) {
                connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((credentials.user + ":" + credentials.password).getBytes("UTF-8")));
            }
            if (encoding != null) {
                connection.setRequestProperty("Accept-Encoding", encoding);
            }
            if (requestNonce != null) {
                connection.setRequestProperty(NONCE_HEADER, requestNonce);
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (mode == 1) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write((params == null ? "" : params).getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null && "gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            response = in == null ? "" : new String(IapUtils.readAllBytes(in, 4096), "UTF-8");
            if (!plain) {
                responseSignature = connection.getHeaderField(SIGNATURE_HEADER);
            }
            responseCode = code / 100 == 2 ? 0 : code;
            connection.disconnect();
        } catch (Exception e) {
            responseCode = -1000;
        }
        done = true;
    }
}
