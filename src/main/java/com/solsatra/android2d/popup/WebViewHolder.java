package com.solsatra.android2d.popup;

import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * The pop-up's web view in PopUpView's container. evaluateJavascript creates it at the pending
 * layout and loads the asset's page; its PageClient shows it once the page is loaded and closes it
 * on an exit link. created, loaded, visible and closed tell PopUpView.isVisible its state. Used on
 * the UI thread.
 */
final class WebViewHolder {
	final PopUpView view;
	WebView webView = null;
	PageClient client = null;
	WebViewLayout pendingLayout = null;
	boolean created = false;
	boolean loaded = false;
	boolean visible = false;
	boolean closed = false;
	/**
	 * The survey's data ("?fed_access_token=..&lang=..&campaign=.."), set on each action of the
	 * page; the page a goto: link opens gets it.
	 */
	String dataSurvey = "";

	WebViewHolder(PopUpView view) {
		this.view = view;
	}

	/**
	 * Creates the web view over the game at the pending layout and loads indexUrl (a file path)
	 * with the query. E_FAILED_TO_CREATE_WEBVIEW when it cannot be made or placed.
	 */
	PopUpResult evaluateJavascript(boolean javascriptEnabled, String indexUrl, String query) {
		try {
			WebView web = new WebView(view.activity);
			web.getSettings().setJavaScriptEnabled(javascriptEnabled);
			web.getSettings().setAllowFileAccess(true);
			client = new PageClient(this);
			web.setWebViewClient(client);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pendingLayout.width, pendingLayout.height);
			params.leftMargin = pendingLayout.x;
			params.topMargin = pendingLayout.y;
			view.webContainer.addView(web, params);
			webView = web;
			created = true;
			loaded = visible = closed = false;
			web.loadUrl("file://" + indexUrl + "?" + query);
			return PopUpResult.E_SUCCESSFUL;
		}
		catch (Exception e) {
			return PopUpResult.E_FAILED_TO_CREATE_WEBVIEW;
		}
	}

	void callJavascript(String script) {
		if (webView != null) {
			webView.loadUrl("javascript:" + script);
		}
	}

	/** Takes the web view away without an action to report. */
	void hideWebView() {
		new CloseTask(this).run();
	}
}
