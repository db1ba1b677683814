/*
 * Lazily created singleton that holds the activity and frame given to attach, plus the shared web
 * holder. attach must run before openBrowser, which uses the activity without a null check.
 * isVisible and close read the web holder's flags; close posts a CloseTask to the web view so the
 * close runs on the view's thread.
 */
package com.solsatra.android2d.popup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;

public final class PopUpView {	
	Activity activity;
	FrameLayout webContainer;
	WebViewHolder webHolder = null;
    
    private PopUpView() {
    	
    }
	
	private static PopUpView instance = null;
	public static PopUpView getInstance() {
		if(instance == null) {
			instance = new PopUpView();
		}
	    return instance;
	}
	
	public final void attach(Activity activity, FrameLayout webContainer) {
        // Null arguments leave any earlier attachment as it was.
        if (activity == null || webContainer == null) {
            int res = PopUpResult.E_UNDEFINED.code;
            return;
        }
        this.activity = activity;
        this.webContainer = webContainer;
    }
    
	public static boolean isVisible() {
        boolean res = false;
        if (instance != null && instance.webHolder != null) {
            WebViewHolder holder = instance.webHolder;
            // derive the visibility state from the web holder's flags
            int state = holder.webView != null && holder.visible ? VisibilityState.E_VS_VISIBLE.code
                    : holder.webView != null && !holder.loaded && holder.created ? VisibilityState.E_VS_INVISIBLE.code
                    : holder.closed ? VisibilityState.E_VS_INVISIBLE.code
                    : !holder.created ? VisibilityState.E_VS_INVISIBLE.code
                    : VisibilityState.E_VS_UNDEFINED.code;
            // Only the first branch yields visible, so this is true just when a web view exists
            // and holder.visible is set.
            res = (state == VisibilityState.E_VS_VISIBLE.code);
        }
        return res;
    }
	
	public final void openBrowser(String url) {
        if (url != null && !url.isEmpty()) {
            new StringBuilder("OpenBrowser:\n").append(url);
            try {
                // Failures such as no app handling the URL are caught, so the call then does
                // nothing.
                Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(openBrowser);
            }
            catch(Exception e) {
            }
        }
    }
	
	public static boolean close() {
        boolean res = false;
        if (instance != null && instance.webHolder != null) {
            WebViewHolder holder = instance.webHolder;
            if (holder.webView != null && holder.visible) {
                // The exit action is reported and exitRequested set before posting, so the flag is
                // already set when CloseTask runs.
                SurveyBridge.trackAssetAction("exit:");
                holder.client.exitRequested = true;
                holder.webView.post(new CloseTask(holder));
                res = true;
            }
        }
        return res;
    }
}
