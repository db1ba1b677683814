/*
 * Runnable that SurveyBridge.hideWebView posts so the popup web view is hidden on the UI thread.
 */
package com.solsatra.android2d.popup;

final class WebViewHideTask implements Runnable
{
	public final void run()
	{
		PopUpView.getInstance().webHolder.hideWebView();
	}
}
