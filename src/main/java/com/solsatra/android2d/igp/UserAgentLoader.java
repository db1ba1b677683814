/*
 * Fills the shared IGP.userAgent with a WebView's default user agent, only when it is null or
 * empty; the activity argument is never stored.
 */
package com.solsatra.android2d.igp;

import android.content.Context;
import android.webkit.WebView;

final class UserAgentLoader implements Runnable {
    private Context context;

    UserAgentLoader(IGPLoading activity, Context applicationContext) {
        context = applicationContext;
    }

    @Override
    public final void run() {
        // read the WebView user agent once
        if ((IGP.userAgent == null) || (IGP.userAgent.equals(""))) {
            IGP.userAgent = new WebView(context).getSettings().getUserAgentString();
        }
    }
}
