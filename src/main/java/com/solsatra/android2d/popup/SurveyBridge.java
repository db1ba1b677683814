/*
 * Static entry points that connect callers to the popup web view and the popup manager's state.
 * initWebView attaches PopUpView to the wrapper's current activity and container and creates its
 * WebViewHolder, which setWebViewBounds, callJavascript and trackAssetAction then dereference, so
 * it must run first. evaluateJs reattaches to the live activity, runs a JsEvaluationTask on the UI
 * thread and blocks for its result, while hideWebView only posts work to that activity.
 * trackAssetAction builds the survey query string and reports the action, and onVisibilityChanged
 * clears asset and download state once the popup stops being visible.
 */
package com.solsatra.android2d.popup;

import android.app.Activity;
import android.widget.FrameLayout;

import com.solsatra.android.GloftSMIF.screen800x480.CloudProfile;
import com.solsatra.android.GloftSMIF.screen800x480.JsonObject;
import com.solsatra.android.GloftSMIF.screen800x480.PopUpHandler;
import com.solsatra.android.GloftSMIF.screen800x480.SecureGiftRequests;
import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.android2d.billing.FedBilling;

import java.util.Map;
import java.util.concurrent.FutureTask;

public final class SurveyBridge
{
	/**
	 * Set by initWebView, or by evaluateJs when activity and container both exist; hideWebView
	 * dereferences it, so one of those must have run first.
	 */
	private static Activity currentActivity = null;
	
	public static void setWebViewBounds(int x, int y, int width, int height)
	{
		WebViewHolder webHolder = PopUpView.getInstance().webHolder;
		// Only records the bounds as a pending layout on the holder; nothing is applied to the
		// view here.
		webHolder.pendingLayout = new WebViewLayout(webHolder, x, y, width, height);
	}
	
	public static void initWebView()
	{
		Activity cacheActivity = ActivityWrapper.getActivity();
		
		PopUpView.getInstance().attach(cacheActivity, (FrameLayout) ActivityWrapper.getContainer());
		currentActivity = cacheActivity;
		
		PopUpView pView = PopUpView.getInstance();
		pView.webHolder = new WebViewHolder(pView);
		if(pView.webHolder != null)
		{
		}
	}
	
	public static void hideWebView()
	{
		currentActivity.runOnUiThread(new WebViewHideTask());
	}
	
	public static void logError(int errorLoc, String errorDomain, String errorDesc, int jsonKey, String jsonValue, Exception e)
	{
		PopUpDownloader.onCallback(errorLoc, errorDomain, errorDesc, jsonKey, e);
	}
	
	public static int evaluateJs(String errorLoc, String errorDomaine)
    {
		PopUpResult pR = PopUpResult.E_UNDEFINED;
		try
		{
			boolean containerAlive = true;
			Activity cacheActivity = ActivityWrapper.getActivity();
			
			// When either the activity or the container is missing, nothing is attached or run and
			// the result stays E_UNDEFINED.
			containerAlive = (cacheActivity != null && ActivityWrapper.getContainer() != null) ? true : false;
			
			if(containerAlive)
			{
				PopUpView.getInstance().attach(cacheActivity, (FrameLayout) ActivityWrapper.getContainer());
				currentActivity = cacheActivity;
			}
			
			if(containerAlive)
			{
				JsEvaluationTask evalJsCallback = new JsEvaluationTask(errorLoc, errorDomaine);
				FutureTask futureResult = new FutureTask(evalJsCallback);
				
				// only wait for the result when the window has focus
				if(currentActivity.hasWindowFocus())
				{
					currentActivity.runOnUiThread(futureResult);
					
					// get() blocks the caller until the UI thread runs the task; if called on the
					// UI thread, runOnUiThread runs it at once. Any exception leaves pR as
					// E_UNDEFINED, whose code is returned.
					pR = (PopUpResult) futureResult.get();
				}
			}
			
		}
		catch(Exception e)
		{
		}
		
        return pR.code;
    }
	
	public static void callJavascript(String errCallback)
	{
		new StringBuilder().append("Calling javascript with ").append(errCallback);
		PopUpView.getInstance().webHolder.callJavascript(errCallback);
	}
	
	public static void trackAssetAction(String actionName)
	{
		PopUpManager popupManager = PopUpManager.getInstance();
		PopUpState ps = popupManager.popUpState;
		PopUpConfig pc = ps.config;
		
		new StringBuilder().append("OnAssetTracking called for asset ").append(ps.assetName).append(" with action ").append(actionName);
		
		String lang = "en";
		String accessToken = "";
		// Language defaults to en and is read from CloudProfile only for an 800x480 resolution
		// string with an initialized profile; a failed read keeps en.
		if (ActivityWrapper.resolution.indexOf("800x480") >= 0)
		{
			if(CloudProfile.getInstance().initialized)
			{
				JsonObject serverJsonRes = new JsonObject();
				CloudProfile.getInstance().readField("language", serverJsonRes);

				try
				{
					lang = serverJsonRes.getString("language");
				}
				catch (Exception e)
				{
				}
			}
		}
		
		// Outside 800x480 the token stays empty in the query.
		if (ActivityWrapper.resolution.indexOf("800x480") >= 0)
			accessToken = SecureGiftRequests.getAccessToken();
		
		// For example, token abc, language fr and campaign c1 give
		// ?fed_access_token=abc&lang=fr&campaign=c1.
		String dataSurvey = new StringBuilder().append("?fed_access_token=").append(accessToken).append("&lang=").append(lang).append("&campaign=").append(popupManager.lastCampaign).toString();

		new StringBuilder().append("SetDataSurvey:").append(dataSurvey);
		PopUpView.getInstance().webHolder.dataSurvey = dataSurvey;
		
		String promotedDsi = "N/A";
		String currentDls = popupManager.dlsId;
		// promotedDsi stays N/A unless the config has a promoted game map containing the current
		// dlsId.
		if (pc.hasPromotedGame && pc.promotedGame != null)
		{
			Map<String, String> links = pc.promotedGame;

			if (links.containsKey(currentDls))
			{
				promotedDsi = links.get(currentDls);
			}
		}
		
		PopUpManager.getPromotedGamespace(pc);

        actionName.contains("goto:");

        String reportedAction = actionName;
        // The prefix is stripped only when the config has a promoted game, so xpromo:link is
        // reported as link; otherwise the action is reported unchanged.
        if (actionName.contains("xpromo:"))
        { 
            if (pc.hasPromotedGame)
            {
                reportedAction = actionName.replace("xpromo:", "");
            }
        }

        if (FedBilling.getInstance() != null)
        {
            // Sent only when a FedBilling instance exists, and built from the full actionName
            // rather than reportedAction.
            FedBilling.callFedMethod(0xCA8E, new Object[] {ps.campaign.id, PopUpManager.getActionCode(actionName), PopUpManager.stripActionPrefix(actionName), ps.campaign.dataSet, ps.campaign.dlcCategory, ps.campaign.type, PopUpManager.getTrackingId(ps.config), promotedDsi});
        }

        PopUpManager.reportEvent(reportedAction);
	}
	
	public static void onVisibilityChanged(int visibilityState)
	{
		PopUpManager popupManager = PopUpManager.getInstance();
		if(popupManager != null)
		{
			// clean up once the popup is no longer visible
			if(visibilityState != VisibilityState.E_VS_VISIBLE.code)
			{
				popupManager.popUpState.assetName = "";
				if(!"".equals(popupManager.currentDownloadId))
				{
					PopUpDownloader.removeDownload(popupManager.currentDownloadId);
					popupManager.currentDownloadId = "";
				}
				
				PopUpDownloader downloader = popupManager.downloader;
				// Cancels each waiting asset and then empties the list, so no ids carry over to
				// the next popup.
				for (String id : downloader.waitingAssets)
				{
					downloader.cancelDownload(id);
				}
				downloader.waitingAssets.clear();
				
				PopUpState ps = popupManager.popUpState;
				if (ActivityWrapper.resolution.indexOf("800x480") >= 0)
				{
					// The hidden notification goes out only for the 800x480 resolution.
					PopUpHandler.onPopUpHidden(ps.campaign.type);
				}
			}
		}
	}
}
