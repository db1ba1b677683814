/*
 * Singleton that decides whether a pop-up asset is shown in a web view or queued for download.
 * showPopUp refuses while a pop-up is showing, then checks for the asset's index.html; if present
 * it builds a PopUpCampaign from the args and calls displayPopUp. displayPopUp loads config.json,
 * checks dynamic pricing against IapManager, builds the page's query string, validates the layout
 * against the screen and asks SurveyBridge to load the page. A missing asset goes to the
 * downloader's queue, which takes jobs only after startUpdate has started a worker. On success the
 * campaign, asset and config are stored in popUpState, which makes isShowing true.
 */
package com.solsatra.android2d.popup;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.solsatra.android.GloftSMIF.screen800x480.GameManager;
import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.android2d.billing.FedBilling;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.popup.layout.BufferPool;
import com.solsatra.android2d.popup.layout.LayoutBounds;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PopUpManager {	
	/**
	 * Sent as the dls query argument and used as the key into promoted_gamespace; set by
	 * startUpdate, null before it.
	 */
	String dlsId;
	String defaultText = "";
	/**
	 * Set from each campaign id used to build a page query, even when the display then fails.
	 */
	String lastCampaign = "";
	/** The asset whose download a showPopUp call started; "" when none. */
	String currentDownloadId = "";
	
	PopUpState popUpState;
	PopUpDownloader downloader;
	private BufferPool defaultLayout;
	private BufferPool animatedLayout;
	private int screenWidth;
	private int screenHeight;
	
	private static String configFileName = "config.json";
	/**
	 * parseLayout fills a layout only when all eleven of these keys are present.
	 */
	private static String[] layoutKeys = new String[]{ 
		"left", "leftOffset",
		"right", "rightOffset",
		"top", "topOffset",
		"bottom", "bottomOffset",
		"aspectRatio",
		"keepAspectRatioUsingWidth",
		"keepAspectRatioUsingHeight"
	};
	
	/**
	 * Needs ActivityWrapper's context; the screen size comes from the default display once, and
	 * setScreenSize can replace it.
	 */
	PopUpManager() {
		popUpState = new PopUpState(this);
		downloader = new PopUpDownloader();
		
		WindowManager wm = (WindowManager)ActivityWrapper.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
		setScreenSize(display.getWidth(), display.getHeight());
		
		animatedLayout = new BufferPool();
		defaultLayout = new BufferPool();
	}
	
	private static PopUpManager instance = null;
	/**
	 * Created on first use, which is when the display is queried and the downloader is built.
	 */
	public static PopUpManager getInstance() {
		if(instance == null) {
			instance = new PopUpManager();
		}
	    return instance;
	}
	
	/**
	 * Fallback config with the default layout, all flags false and no tracking, so getTrackingId
	 * gives 0.
	 */
	private PopUpConfig createConfig() {
		PopUpConfig cfg = new PopUpConfig(this);
		cfg.layout = defaultLayout;
		return cfg;
	}
	
	public static void init() {
		
	}
	
	/**
	 * Returns a PopUpResult code or whatever SurveyBridge.evaluateJs returns; every failure before
	 * evaluateJs gives -1 and leaves popUpState untouched.
	 */
	private int displayPopUp(
    		String asset, 
    		PopUpCampaign campaign, 
    		String indexURL,
    		String localPath) {
    
        PopUpConfig defaultConfig = createConfig();
        PopUpConfig config = null;
        try {
            // An unreadable config.json makes loadConfig return null and the default config is
            // used; malformed JSON aborts with -1.
            config = loadConfig(localPath);
            if (config == null) config = defaultConfig;
        }
        catch (JSONException e) {
            return PopUpResult.E_UNDEFINED.code;
        }
        
        // Dynamic pricing needs the IAP manager in state 10; any other state aborts before
        // anything is shown.
        if (config.dynamicPricing && IapManager.getState() != 10) {
        	return PopUpResult.E_UNDEFINED.code;
        }
        
        // Example: dlsId "d1" and campaign "c9" give "dls=d1&campaign=c9".
        String jsonArgs = "dls=" + dlsId;
        
        if (campaign.campaignId != null && !campaign.campaignId.isEmpty()) {
            jsonArgs += "&campaign=" + campaign.campaignId;
            this.lastCampaign = campaign.campaignId;
        }
        
        if (config.dynamicPricing) {
            String item = "";
            String entryId = config.entryId;
            new StringBuilder("get IAP item by entry:").append(entryId);
            String IapJson = IapManager.getItemJson(entryId);
            if (IapJson != null) 
            	item = java.net.URLEncoder.encode(IapJson);
            else 
            	IapJson = "";
            
            // java url encode will replace space with + instead of %20
            item = item.replaceAll("\\+", "%20");
            
            // Example: item JSON {"a":"b c"} encodes to %7B%22a%22%3A%22b+c%22%7D and is sent with
            // %20 for the space; a missing item sends item=notfound.
            jsonArgs += "&item=" + (IapJson.isEmpty()?"notfound" : item);
        }
        
        LayoutBounds layout;
        // A config's own layout wins; otherwise the animated flag picks the animated layout over
        // the default one.
        if (config.layout == null) {
            if (config.animated) {
                layout = new LayoutBounds(animatedLayout, screenWidth, screenHeight);
            }
            else {
                layout = new LayoutBounds(defaultLayout, screenWidth, screenHeight);
            }
        }
        else {
            layout = new LayoutBounds(config.layout, screenWidth, screenHeight);
        }
        
        // the layout must be non-empty, non-negative and fit on the screen
        boolean valid = layout.height != 0.0F && layout.width != 0.0F
                && !(layout.height < 0.0F) && !(layout.width < 0.0F)
                && !(layout.x + layout.width > screenWidth) && !(layout.y + layout.height > screenHeight);
        // Example: on an 800x480 screen a layout at x 100 with width 750 fails, since 850 exceeds
        // 800.
        if (!valid) {
            return PopUpResult.E_UNDEFINED.code;
        }
        
        // Bounds are truncated to ints, so 10.7 becomes 10.
        SurveyBridge.setWebViewBounds((int) layout.x, (int) layout.y, (int) layout.width, (int) layout.height);
        int res = SurveyBridge.evaluateJs(indexURL, jsonArgs);
        
        // State is recorded only on success, so isShowing becomes true only once the page was
        // accepted.
        if (res == PopUpResult.E_SUCCESSFUL.code){
            new StringBuilder("ShowPopUpsView success called for asset ").append(asset);
            this.popUpState.campaign = campaign;
            this.popUpState.assetName = asset;
            this.popUpState.config = config;
            
            // FED callback
            PopUpState state = this.popUpState;
            if (FedBilling.getInstance() != null) {
            	// Arguments go in a fixed order; offline is sent as 1 or 0, and a config without
            	// tracking sends 0.
            	FedBilling.callFedMethod(51853, new Object[] { state.campaign.campaignId, 
            										   				state.campaign.offline?1:0, state.campaign.pointcutArguments,
            										   				state.campaign.pointcutId, 
            										   				state.campaign.popupId,
            										   				getTrackingId(state.config), 
            										   				state.campaign.priority });
            }
           
            if(ActivityWrapper.screenName.indexOf("800x480") >=0) {
            	GameManager.onPopUpShown();
            }
            
        } else {
            new StringBuilder("ShowPopUpsView called for asset ").append(asset).append(" fail code ").append(res);
        }
        
        return res;
    }
	
	/**
	 * Null tracking happens only with createConfig's default, since loadConfig always attaches a
	 * TrackingInfo.
	 */
	static Integer getTrackingId(PopUpConfig config){
        if (config.tracking != null)
            return config.tracking.id;
        return 0;
    }
	
	/**
	 * Example: map {"d1":"gs"} with dlsId "d1" gives "gs"; no promoted_game key, no map or no
	 * entry gives "".
	 */
	static String getPromotedGamespace(PopUpConfig config) {
		String gmrId = getInstance().dlsId;
		if (config.hasPromotedGame) {
			Map<String, String> gamespaceMap = config.promotedGamespace;
			if (gamespaceMap != null) {
				if (gamespaceMap.containsKey(gmrId)) {
					return gamespaceMap.get(gmrId);
				}
			}
		}
		return "";
	}
				
	/**
	 * A null object or any missing key leaves every field at BufferPool's defaults, never half
	 * filled.
	 */
	private BufferPool parseLayout(JSONObject json) {
        BufferPool layout = new BufferPool();
        if (json != null) {
            int i;
            for (i = 0; i < layoutKeys.length; i++) {
            	if (!json.has(layoutKeys[i])) break;
            }
            if (i == layoutKeys.length) {
            	// optDouble yields NaN for a value that is not a number, and that NaN is stored as
            	// is.
            	layout.left = (float)json.optDouble("left");
                layout.leftOffset = (float)json.optDouble("leftOffset");
                layout.right = (float)json.optDouble("right");
                layout.rightOffset = (float)json.optDouble("rightOffset");
                layout.top = (float)json.optDouble("top");
                layout.topOffset = (float)json.optDouble("topOffset");
                layout.bottom = (float)json.optDouble("bottom");
                layout.bottomOffset = (float)json.optDouble("bottomOffset");
                layout.aspectRatio = (float)json.optDouble("aspectRatio");
                layout.keepAspectRatioUsingWidth = json.optBoolean("keepAspectRatioUsingWidth");
                layout.keepAspectRatioUsingHeight = json.optBoolean("keepAspectRatioUsingHeight");
            }
        }
        return layout;
    }
	
    /**
     * Each value is taken as a string, so a number 5 becomes "5".
     */
    private static Map<String, String> parseStringMap(JSONObject json) {
        Map<String, String> map = new HashMap<String, String>();
        if (json != null) {
            Iterator<?> keys = json.keys();
            while( keys.hasNext() ){
                String key = (String)keys.next();
                map.put(key, json.optString(key));
            }
        }
        return map;
    }
    
	/**
	 * Returns null only when the file cannot be read; text that is not a JSON object, or a listed
	 * section that is not an object, throws JSONException.
	 */
	private PopUpConfig loadConfig(String assetPath) throws JSONException {
        PopUpConfig config = new PopUpConfig(this);
        String jsonstr = android.support.a.a_2.f(assetPath, configFileName);
        if (jsonstr != null) {
            JSONObject json = new JSONObject(jsonstr);
            JSONObject subjson = null;
            if (json.has("layout")) {
                subjson = json.getJSONObject("layout");
                config.layout = parseLayout(subjson);
            }
            if (json.has("promoted_game")) {
                subjson = json.getJSONObject("promoted_game");
                config.promotedGame = parseStringMap(subjson);
            }
            if (json.has("promoted_gamespace")) {
                subjson = json.getJSONObject("promoted_gamespace");
                config.promotedGamespace = parseStringMap(subjson);
            }
            // Depends only on the promoted_game key being present; even an empty object sets it.
            if (config.promotedGame != null) {
                config.hasPromotedGame = true;
            }
            // optBoolean treats a missing key as false.
            config.animated = json.optBoolean("animated");
            json.optBoolean("is_banner");
            if (json.has("dynamic_pricing")) {
                subjson = json.getJSONObject("dynamic_pricing");
            }
            else {
            	subjson = null;
            }
            
            // Without dynamic_pricing, dynamicPricing stays false and entryId stays null.
            if (subjson != null) {
                config.dynamicPricing = subjson.optBoolean("is_dynamic");
                config.entryId = subjson.optString("entry_id");
            }
            if (json.has("tracking")) {
                subjson = json.getJSONObject("tracking");
            }
            else {
            	subjson = null;
            }
            // A TrackingInfo is always attached, with id 0 unless tracking.id is given.
            TrackingInfo info = new TrackingInfo(this);
            if (subjson != null) {
                subjson.optString("type");
                int id = subjson.optInt("id");
                info = new TrackingInfo(this);
                info.id = id;
            }
            config.tracking = info;
        }
        else {
        	config = null;
        }
        return config;
    }
	
	/**
	 * "autoexit:" contains "exit:", so it must be tested first. Example: "autoexit:x" gives
	 * 176673, "exit:" 52455, "goto:url" 52453, anything else 52454; the success code set first is
	 * always overwritten.
	 */
	static int getActionCode(String action) {
        int res = PopUpResult.E_SUCCESSFUL.code;
        if (action.contains("autoexit:")) res = 176673;
        else if (action.contains("exit:")) res = 52455;
        else if (action.contains("goto:")) res = 52453;
        else res = 52454;
        return res;
    }
	
	/**
	 * Only the first matching prefix kind is removed, every occurrence of it: "goto:a" becomes
	 * "a", while a string with both keeps "xpromo:".
	 */
	static String stripActionPrefix(String action) {
        if (action.contains("goto:")) action = action.replace("goto:", "");
        else if (action.contains("xpromo:")) action = action.replace("xpromo:", "");
        return action;
    }
	
	/**
	 * Events are forwarded only on the 800x480 screen and dropped elsewhere.
	 */
	static void reportEvent(String string) {
        if(ActivityWrapper.screenName.indexOf("800x480") >=0) {
        	GameManager.trackEvent(string);
        }
    }
	
	/**
	 * An asset counts as available once its folder holds index.html, whatever else was unpacked.
	 */
	public static boolean isAssetAvailable(String asset) {
        String pathURL = android.support.a.a_2.w() + android.support.a.a_2.e("popup_lib_wd", asset) + "/index.html";
        boolean res = new File(pathURL).exists();
        new StringBuilder("IsAvailable asset ").append(asset).append(":").append(res);
        return res;
    }
	
	/**
	 * Reads popUpState.assetName, which displayPopUp sets on success.
	 */
	public final boolean isShowing() {
        return !popUpState.assetName.isEmpty();
    }
    
	/**
	 * Returns -1 while a pop-up is showing, the display result when the asset is on disk, 2 when a
	 * download was queued, and 3 when it could not be queued, including when the downloader is not
	 * ready or the asset is already pending.
	 */
	public final int showPopUp(String asset, JSONObject args) {
        int res = PopUpResult.E_UNDEFINED.code;
        if (isShowing()) {
            new StringBuilder("ShowPopUpsView called for asset ").append(asset);
            return res;
        }
        else if (isAssetAvailable(asset)) {
            String zip_path = android.support.a.a_2.w() + android.support.a.a_2.e("popup_lib_wd", asset);
            String indexURL = zip_path + "/index.html";
            PopUpCampaign campaign;
            // With null args the campaign keeps its defaults and a null campaign id, so no
            // campaign argument is sent.
            if (args == null)
                campaign = new PopUpCampaign(this);
            else {
                campaign = new PopUpCampaign(this);
                // optString gives "" for a missing key, which displayPopUp also treats as no
                // campaign.
                campaign.campaignId = args.optString(PopUpManager.JSTAG_CAMPAIGN);
                campaign.pointcutArguments = args.optString(PopUpManager.JSTAG_POINTCUTARUMENTS);
                campaign.pointcutId = args.optString(PopUpManager.JSTAG_POINTCUTID);
                campaign.popupId = args.optString(PopUpManager.JSTAG_POPUPID);
                campaign.priority = args.optInt(PopUpManager.JSTAG_PRIORITY);
                campaign.offline = args.optBoolean(PopUpManager.JSTAG_OFFLINE);
                campaign.type = args.optInt(PopUpManager.JSTAG_CRMACTIONTYPE);
                campaign.id = campaign.campaignId;
            }
            res = displayPopUp(asset, campaign, indexURL, android.support.a.a_2.e("popup_lib_wd", asset));
        }
        else if (downloader.enqueueDownload(asset)){
            // Holds only the latest queued asset; an earlier one is overwritten.
            currentDownloadId = asset;
            new StringBuilder("ShowPopUpsView called for asset, asset is currently being downloaded ").append(asset);
            res = PopUpResult.E_FILE_DOWNLONDING.code;
        }
        else {
            new StringBuilder("ShowPopUpsView called for asset, asset has failed to download ").append(asset);
            res = PopUpResult.E_FILE_DOWNLOND_FAILED.code;
        }
        return res;
    }
    
    public final void setDefaultLayout(BufferPool layout) {
        // Affects configs built afterwards and display calls whose config has no layout; configs
        // created earlier keep the old object.
        defaultLayout = layout;
    }
    
    /**
     * Resets the downloader and starts a new worker thread in place of the previous one; always
     * returns false. ready stays false until that worker's run() sets it, so jobs are refused until then.
     */
    public final boolean startUpdate(String dlsId, String locale) {
    	this.dlsId = dlsId;
    	downloader.ready = false;
    	downloader.running = false;
    	// Once worker names another thread, the old loop's condition fails on its next pass, even
    	// though running is set true again below.
    	downloader.worker = null;
    	// Queued jobs are dropped; a job the old worker already holds still runs to the end.
    	downloader.jobQueue.clear();
    	downloader.hasPending = false;

    	DownloadWorker task = new DownloadWorker(downloader);
    	// Assigned separately because run reads this field, not the constructor's owner.
    	task.downloader = downloader;
    	downloader.worker = new Thread(task);
    	if (downloader.worker != null) {
    		downloader.running = true;
    		downloader.worker.start();
    	}
    	return false;
    }
    
    public final void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }
    
    /**
     * Returns null when the asset is not on disk, the parsed config when config.json parses, and
     * the default config when it is missing or malformed.
     */
    public final PopUpConfig getConfig(String asset) {
        if (isAssetAvailable(asset)) {
            PopUpConfig defaultConfig = createConfig();
            PopUpConfig config = null;
            try {
                config = loadConfig(android.support.a.a_2.e("popup_lib_wd", asset));
                if (config != null) return config;
            }
            catch (JSONException e) {
            	
            }
            return defaultConfig;
        }
        return null;
    }
    
    public final boolean downloadAsset(String asset) {
    	// False when the downloader is not ready, a matching job is still pending, or a pop-up is
    	// showing, in which case the asset goes to waitingAssets instead.
    	boolean res = downloader.enqueueDownload(asset);
        new StringBuilder("DownloadPopUpsAsset called for asset, download starting ").append(asset).append(":").append(res);
        return res;
    }
    
    /**
     * Keys read from the args object passed to showPopUp.
     */
    public static final String JSTAG_CAMPAIGN = "campaign_id";
    public static final String JSTAG_POINTCUTARUMENTS = "pointcut_arguments";
    public static final String JSTAG_POINTCUTID = "pointcut_id";
    public static final String JSTAG_POPUPID = "popup_id";
    public static final String JSTAG_PRIORITY = "priority";
    public static final String JSTAG_OFFLINE = "offline";
    public static final String JSTAG_CRMACTIONTYPE = "crm_action_type";
}
