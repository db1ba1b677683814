package com.solsatra.android2d.iap.utils;

import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Requests of the purchase flow whose answer goes to a callback (checkLimit, postParams), each on a
 * thread of its own.
 */
public final class NetworkClient {
    private static NetworkClient instance = null;

    public static synchronized NetworkClient getInstance() {
        if (instance == null) {
            instance = new NetworkClient();
        }
        return instance;
    }

    /**
     * Posts query to url. json holds the request's headers as a JSON object (checkLimit's x-app);
     * text that is no JSON object sends none.
     */
    public void request(final String url, final String query, final String json, final BundleCallback callback) {
        new Thread() {
            @Override
            public void run() {
                GzipLoader loader = new GzipLoader(new ConfigHandler(), true);
                try {
                    JSONObject headers = new JSONObject(json);
                    for (Iterator<String> names = headers.keys(); names.hasNext();) {
                        String name = names.next();
                        loader.headers.put(name, headers.getString(name));
                    }
                } catch (Exception e) {
                }
                loader.run(url, query, 1);
                Bundle bundle = new Bundle();
                bundle.putString("a4", loader.getResponse());
                bundle.putInt("a5", loader.responseCode == 0 ? 1 : 2);
                bundle.putInt("a6", loader.responseCode);
                callback.onResult(bundle);
            }
        }.start();
    }
}
