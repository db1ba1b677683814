package com.solsatra.android2d.popup;

import android.webkit.WebView;

/**
 * Posted to the web view's thread to close the pop-up: the web view leaves its container, and
 * SurveyBridge hears that the pop-up is no longer visible. A second close of the same view does
 * nothing.
 */
final class CloseTask implements Runnable {
	private final WebViewHolder holder;

	CloseTask(WebViewHolder holder) {
		this.holder = holder;
	}

	public final void run() {
		WebView web = holder.webView;
		if (web != null) {
			holder.webView = null;
			holder.visible = false;
			holder.closed = true;
			holder.view.webContainer.removeView(web);
			web.destroy();
			SurveyBridge.onVisibilityChanged(VisibilityState.E_VS_INVISIBLE.code);
		}
	}
}
