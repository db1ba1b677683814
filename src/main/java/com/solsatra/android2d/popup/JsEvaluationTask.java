/*
 * Callable that runs a JavaScript evaluation on the shared PopUpView's web holder.
 * SurveyBridge.evaluateJs wraps it in a FutureTask, runs it on the UI thread and waits for the
 * PopUpResult.
 */
package com.solsatra.android2d.popup;

import java.util.concurrent.Callable;

final class JsEvaluationTask implements Callable
{
	private String firstArg;
	private String secondArg;
	
	JsEvaluationTask(String error_loc, String error_done)
	{
		this.firstArg = error_loc;
		this.secondArg = error_done;
	}
	
	public final Object call()
	{
		PopUpView pView = PopUpView.getInstance();
		PopUpResult pR;
		// Without a web holder the task reports E_FAILED_TO_CREATE_WEBVIEW instead of evaluating
		// anything.
		if (pView.webHolder == null)
			pR = PopUpResult.E_FAILED_TO_CREATE_WEBVIEW;
		else
			pR = pView.webHolder.evaluateJavascript(true, this.firstArg, this.secondArg);

		return pR;
	}
}
