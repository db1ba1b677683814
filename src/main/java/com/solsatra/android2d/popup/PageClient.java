package com.solsatra.android2d.popup;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The pop-up page's client. A loaded page makes the pop-up visible. The page's action links are
 * reported (SurveyBridge.trackAssetAction) instead of loaded: goto: and xpromo: open their address
 * in the browser, goto: with the survey's data; exit: and autoexit: close the pop-up.
 */
final class PageClient extends WebViewClient {
	private final WebViewHolder holder;
	/** Set once the pop-up is closing; a page that finishes loading after that stays hidden. */
	boolean exitRequested = false;

	PageClient(WebViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		holder.loaded = true;
		holder.visible = !exitRequested;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean exit = url.startsWith("exit:") || url.startsWith("autoexit:");
		if (!exit && !url.startsWith("goto:") && !url.startsWith("xpromo:")) {
			return false;
		}
		SurveyBridge.trackAssetAction(url);
		if (exit) {
			exitRequested = true;
			view.post(new CloseTask(holder));
		}
		else {
			PopUpView.getInstance().openBrowser(PopUpManager.stripActionPrefix(url) + (url.startsWith("goto:") ? holder.dataSurvey : ""));
		}
		return true;
	}
}
