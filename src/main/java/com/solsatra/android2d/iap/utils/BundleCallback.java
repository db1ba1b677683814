package com.solsatra.android2d.iap.utils;

import android.os.Bundle;

/**
 * Receives the answer of a NetworkClient request: the body under "a4", 1 for a 2xx answer or 2
 * for any other under "a5", and under "a6" the code as GzipLoader gives it (0 for 2xx, else the
 * HTTP code, -1000 when no answer came). This one ignores it; the purchase flow's callbacks
 * extend it.
 */
public class BundleCallback {
    public void onResult(Bundle bundle) {
    }
}
