package com.solsatra.android2d.popup;

/**
 * Where the next web view goes in PopUpView's container, in pixels, as SurveyBridge.setWebViewBounds
 * gives it.
 */
final class WebViewLayout {
	final int x;
	final int y;
	final int width;
	final int height;

	WebViewLayout(WebViewHolder owner, int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
