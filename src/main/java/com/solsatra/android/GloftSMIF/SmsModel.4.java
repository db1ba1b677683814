/*
 * Sets up and drives the start-up screen flow for a demo-and-unlock wrapper around a game, using
 * packaged resource flags, saved preferences and the SIM's country and operator. onCreate must run
 * first, on the thread that owns the UI, because it creates the Handler and reads the current
 * activity. It loads resource flags into static fields here and in Start, WrapperConfig and
 * SmsFlags, then works out demo time, trials, language and carrier profiles, and finally picks the
 * first screen. onResume re-applies language, layout and orientation from that shared static
 * state. getSmsText builds the buy-screen text from operator, profile and resource strings.
 */
package com.solsatra.android.GloftSMIF;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.android.wrapper.WrapperConfig;

/**
 * Nearly all state is static, so it outlives any single instance and is shared by every caller in
 * the process; only enterConfirmed belongs to the instance.
 */
public final class SmsModel {

    /**
     * MCC and MNC are split from the SIM operator code, or from a saved override, and stay null
     * when neither supplies one.
     */
    public static String simCountry, simOperator, MCC, MNC;
    static int operatorLogoId;
    static int publisherLogoId;
    /**
     * Demo duration read from preferences; outside the compact-buttons mode onCreate exits the app
     * unless it is between 10000 and 500000 inclusive.
     */
    private static long demoDelay;
    /**
     * Trial count read from preferences; -1 ends the app unless unlimited trial time is
     * configured.
     */
    public static int defaultDemoAttempts;
    public static String packageName;
    public static String gamePackage;
    private static String gameActivity;
    private static String gameDbName;
    public static boolean demoActive;
    public static boolean demoStarted;
    public static boolean isGameUnlocked;
    private static boolean isCreated;
    public static boolean smsEnabled;
    public static ProfileManager profileManager;
    public static int hdidfvUpdate;
    public static boolean billingEnabled;
    /**
     * Built once per process in onCreate and reused as the window background on the demo-ended
     * screen.
     */
    public static InsetDrawable backgroundDrawable;
    public static boolean ageGateRequired;
    static boolean autoSelect = false;
    static boolean adsEnabled = false;
    public static SMSLocaleManager billingHelper = null;
    /**
     * Stays -1 until a layout is chosen; onResume re-applies whatever value it holds.
     */
    public static int currentLayoutId = -1;
    public static boolean digpEnabled;
    private static boolean digpProfilePending;
    public static String languageCode;
    public static String fullVersionUrl;
    public static String listGameShareAge;
    private static String allowedCountries;
    /**
     * Created in onCreate, so it is bound to the looper of the thread that calls onCreate.
     */
    public static Handler uiHandler;
    public static boolean demoEnded;
    public static boolean isPromoState;
    public static boolean isPriceUpdateAllowed;
    private static int buttonHeightDp;
    public static boolean isOfferExpired;
    private static boolean newUnlockCodeDisabled = false;
    private static boolean blueDesign;
    public static boolean acceptanceLinkPending;
    private static boolean removeDoubleConfirm;
    private static boolean ageGateRetryable;
    public static boolean isConfirmed;
    public static boolean compactButtons;
    /**
     * Copy of the persisted launch counter; while it is non-zero the counter is not incremented
     * again in this process.
     */
    private static int ageAttempts;
    /**
     * One-shot guard so the launch-time permission request starts at most once per process.
     */
    private static boolean isCarrierRefreshed;
    private static boolean confirmPopupEnabled;
    /**
     * Defaults to true; it is replaced by the stored value only when the disclaimer popup option
     * is on.
     */
    boolean enterConfirmed = true;
    private static boolean askSmsPermissionAtLaunch;
    public static boolean customEndDemo;
    public static boolean ageGateEnabled;
    public static boolean gloftClubRedirect;
    private static boolean disableDemoTime;
    private static boolean disableLogoHeader;
    public static boolean carrierAutoSelected;
    public static boolean removeOneClickFlowForDigp;
    public static boolean isPromoShown;
    private static boolean isErrorShown;
    private static boolean isLoading;
    private static boolean isMenuLocked;
    private static boolean demoUnlockFollowLatam;
    public static boolean forceDemoStart;
    public static boolean forceEnglishLanguage;
    private static int ageGateMode;
    public static int cameraSpacingLeft;
    public static int cameraSpacingTop;
    static boolean isInitialized;

    public final void onCreate() {
        // Must exist before any runnable posts back to the UI thread.
        uiHandler = new Handler();
        AppPrefs.log("********** SMSModel: onCreate() **********");
        isCreated = true;
        demoActive = false;
        demoStarted = false;
        WrapperConfig.sessionStarted = true;
        Resources localResources = Start.currentActivity.getResources();
        AppPrefs.useTxtFileContent = localResources.getBoolean(R.integer.use_txt_file_content_for_sms_configs);
        Start.isSmsDisabled = localResources.getBoolean(R.integer.is_use_SFR_flow);
        Start.isFirstLaunch = localResources.getBoolean(R.integer.is_use_piracy);
        Start.pendingTitle = localResources.getString(R.string.config_hep_supported_model);
        Start.pendingLabel = localResources.getString(R.string.config_hep_supported_manufacture);
        Start.isOfflineMode = localResources.getBoolean(R.integer.is_check_needed_game);
        Start.lastBillingUrl = localResources.getString(R.string.config_hep_supported_package_name);
        Start.lastProfileId = localResources.getString(R.string.config_hep_supported_game_name);
        WrapperConfig.gamePackageName = Start.lastBillingUrl;
        WrapperConfig.gameTitle = Start.lastProfileId;
        WrapperConfig.offlineMode = Start.isOfflineMode;
        Start.isDemoMode = localResources.getBoolean(R.integer.is_use_demo_Latam);
        removeOneClickFlowForDigp = localResources.getBoolean(R.integer.is_use_remove_one_click_flow_for_digp);
        blueDesign = localResources.getBoolean(R.bool.use_blue_design);
        // Mode 2 marks the acceptance link as pending, mode 1 turns the age gate on, and any other
        // value turns it off.
        ageGateMode = localResources.getInteger(R.integer.use_age_gate_or_acceptance_link);
        if (ageGateMode == 2) {
            acceptanceLinkPending = true;
        } else if (ageGateMode == 1) {
            ageGateEnabled = true;
        } else {
            ageGateEnabled = false;
        }
        // acceptanceLinkPending is static and never cleared here, so once set it keeps the age
        // gate off even on a later mode-1 run.
        if (acceptanceLinkPending) {
            ageGateEnabled = false;
        }
        ageGateRetryable = localResources.getBoolean(R.bool.use_show_gate_third_launch);
        removeDoubleConfirm = localResources.getBoolean(R.bool.use_remove_double_confirm_in_config);
        digpEnabled = localResources.getBoolean(R.integer.use_tnb_promo);
        isPriceUpdateAllowed = localResources.getBoolean(R.integer.use_tnb_localized_tnc);
        ageGateRequired = localResources.getBoolean(R.integer.isFullGame);
        if (localResources.getBoolean(R.integer.jad_content_move_to_res_raw_content_txt)) {
            javax.microedition.midlet.d.buN = true;
        }
        confirmPopupEnabled = localResources.getBoolean(R.integer.use_popup_confirm_when_buy_game);
        localResources.getBoolean(R.integer.use_igp_code_from_file);
        forceDemoStart = localResources.getBoolean(R.bool.use_new_tnb_ui);
        isMenuLocked = localResources.getBoolean(R.bool.use_latam_requirement_when_no_sim_card);
        demoUnlockFollowLatam = localResources.getBoolean(R.bool.use_demounlock_follow_latam_flow);
        // Both WrapperConfig and this class receive the same resource integer.
        WrapperConfig.hdidfvValue = hdidfvUpdate = localResources.getInteger(R.integer.hdidfv_update);
        isLoading = localResources.getBoolean(R.bool.use_show_popup_disclaimer_agreement);
        isErrorShown = localResources.getBoolean(R.bool.use_encrypted_content);
        disableDemoTime = localResources.getBoolean(R.bool.use_disable_demo_time_and_trials);
        askSmsPermissionAtLaunch = localResources.getBoolean(R.integer.use_ask_sms_permission_at_launch);
        isPromoShown = localResources.getBoolean(R.integer.use_read_phone_state_permission_to_send_sms);
        customEndDemo = localResources.getBoolean(R.integer.use_custom_end_demo_in_gamesource);
        gloftClubRedirect = localResources.getBoolean(R.integer.use_freecharge_payment);
        disableLogoHeader = localResources.getBoolean(R.bool.use_disable_solsatra_logo_header);
        isConfirmed = localResources.getBoolean(R.bool.use_silent_download_dynamic_profiles);

        compactButtons = localResources.getBoolean(R.bool.use_multi_game);
        if (isConfirmed) {
            // Dynamic-profile mode turns fullscreen off, which later makes onCreate build the
            // profile manager and compute price text.
            SmsFlags.fullscreen = false;
        }
        allowedCountries = localResources.getString(R.string.list_country_ask_age);
        cameraSpacingLeft = localResources.getInteger(R.integer.camera_spacing_left);
        cameraSpacingTop = localResources.getInteger(R.integer.camera_spacing_top);

        // Orientation 0 is Android's landscape constant; onResume repeats this request.
        if (cameraSpacingLeft != 0) {
            Start.currentActivity.setRequestedOrientation(0);
        }
        if (localResources.getBoolean(R.integer.use_disable_demounlock_silent_billing)) {
            SmsFlags.enabled = false;
        }
        if (localResources.getBoolean(R.integer.remove_read_sms_permission)) {
            SmsFlags.showSplash = false;
        }
        boolean isUnlimitTrialTime = localResources.getBoolean(R.integer.is_unlimit_trial_time);
        digpProfilePending = localResources.getBoolean(R.integer.use_igp_PHD);
        if (localResources.getBoolean(R.integer.is_debug_mode)) {
            AppPrefs.debugMode = true;
        }
        if (localResources.getBoolean(R.integer.use_glclub)) {
            autoSelect = true;
        }
        if (localResources.getBoolean(R.integer.use_ads_in_demotime)) {
            adsEnabled = true;
        }
        // Increments the persisted launch counter once per process, for example a stored 2 becomes
        // 3 and is saved back.
        if (ageAttempts == 0) {
            ageAttempts = AppPrefs.getInt("PREFERENCES_DEMOUNLOCK_LAUNCH_COUNTER", 0);
            ageAttempts++;
            AppPrefs.putPref("PREFERENCES_DEMOUNLOCK_LAUNCH_COUNTER", ageAttempts);
            AppPrefs.log("DemoUnlock_launch_couter " + ageAttempts);
        }
        AppPrefs.initPrefs();
        AppPrefs.initCounters();
        GameHelper.initWrapperState();
        // These early returns leave the rest of the state unset; onResume checks the same two
        // conditions and does nothing when they fail.
        if (Start.isFirstLaunch && !DeviceChecker.isSupported()) return;
        if (Start.isOfflineMode && !ActivityWrapper.isSupportedGame()) return;
        SmsModel.gamePackage = localResources.getString(R.string.config_game_package);
        SmsModel.gameActivity = localResources.getString(R.string.config_game_activity);
        localResources.getString(R.string.config_wrapper_activity);
        gameDbName = localResources.getString(R.string.config_main_class);
        // True only when launch-time asking is on, no request has started yet, SMS or phone-state
        // permission is missing, the full-game flag is off, and either the new TnB UI is off or
        // compact buttons are on.
        boolean hasPermission = askSmsPermissionAtLaunch && !isCarrierRefreshed
                && (!GameHelper.hasSmsPermission() || !GameHelper
                .hasPhoneStatePermission()) && !ageGateRequired
                && (!forceDemoStart || compactButtons);
        // Skipped once the game is unlocked, so an unlocked install is never asked again.
        if (hasPermission && !AppPrefs.getPrefBool("PREFERENCES_GAME_UNLOCKED")) {
            if (!compactButtons) {
                ActivityWrapper.saveString("save_game_language", "",
                        ActivityWrapper.getContext().getPackageName());
            }
            // Set before the thread starts, so the flag computed after this block becomes false in
            // the same run.
            isCarrierRefreshed = true;
            WrapperConfig.sessionStarted = true;
            // The phone-state runnable is used when that permission is configured for sending SMS;
            // otherwise the send-SMS runnable runs.
            if (isPromoShown) {
                new Thread(new PhoneStatePermissionRunnable(this)).start();
            } else {
                new Thread(new SendSmsPermissionRunnable(this)).start();
            }
        }
        javax.microedition.midlet.d.bvH = askSmsPermissionAtLaunch && !isCarrierRefreshed;

        // Keeps any earlier fullVersionUrl when the attribute is absent.
        if (javax.microedition.midlet.d.d(Start.currentActivity, "MIDLET-FULLVERSION-URL") != null) {
            fullVersionUrl = javax.microedition.midlet.d
                    .d(Start.currentActivity,
                            "MIDLET-FULLVERSION-URL");
        }
        // With spacing left 40 and top 0 the background is inset 40 pixels on the left only; with
        // both zero it is drawn edge to edge.
        if (backgroundDrawable == null) {
            Drawable bgDrawable = localResources
                    .getDrawable(R.drawable.background_sms);
            if (cameraSpacingLeft == 0 && cameraSpacingTop == 0) {
                backgroundDrawable = new InsetDrawable(bgDrawable, 0, 0, 0, 0);
            } else {
                backgroundDrawable = new InsetDrawable(bgDrawable,
                        cameraSpacingLeft, cameraSpacingTop, 0, 0);
            }
        }
        // Loads the saved disclaimer acceptance flag, defaulting to true, which later decides
        // whether the legal dialog is shown.
        if (isLoading) {
            enterConfirmed = ActivityWrapper
                    .readBoolean("KEY_ENTER_CONFIRMED", true,
                            Start.currentActivity.getPackageName());
        }

        // The package that owns a known drawable is used to look logos up by name; getIdentifier
        // yields 0 when the resource is missing.
        packageName = localResources.getResourcePackageName(R.drawable.wrapper_background);
        operatorLogoId = localResources.getIdentifier("operator_logo", "drawable", packageName);
        publisherLogoId = localResources.getIdentifier("solsatra_logo", "drawable", packageName);
        AppPrefs.log("SMSModel: ***** m_strPackageName: " + packageName);
        AppPrefs.log("SMSModel: ***** m_iOperator_Logo_Id: " + operatorLogoId);
        AppPrefs.log("SMSModel: ***** m_iPublisher_Logo_Id: " + publisherLogoId);
        TelephonyManager sim = (TelephonyManager) Start.currentActivity
                .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // A non-null SmsFlags.cachedUrl overrides the SIM country.
        simCountry = sim.getSimCountryIso().trim();
        if (SmsFlags.cachedUrl != null) {
            simCountry = SmsFlags.cachedUrl;
        }
        simOperator = sim.getSimOperator();
        // An operator code such as "310260" gives MCC "310" and MNC "260"; shorter or null codes
        // leave both unchanged.
        if (simOperator != null && simOperator.length() >= 5) {
            MCC = simOperator.substring(0, 3);
            MNC = (simOperator.substring(3, simOperator.length()));
        }

        String cheatCountryCode = AppPrefs
                .getString("CountryCode");
        AppPrefs.log("CheatMCCMNCCode= " + cheatCountryCode);
        // A saved CountryCode overrides the SIM values by the same split, for example "40410"
        // gives MCC "404" and MNC "10", and is persisted under its own key.
        if (cheatCountryCode != null
                && (cheatCountryCode == null || cheatCountryCode.length() > 0)) {
            MCC = cheatCountryCode.substring(0, 3);
            MNC = cheatCountryCode.substring(3, cheatCountryCode.length());
            AppPrefs.putPref("PREFERENCES_USE_CHEAT_COUNTRYCODE",
                    cheatCountryCode);
        }

        AppPrefs.log("SMSModel: onCreate(): Infomation of Sim card ");
        AppPrefs.log("Infomation of Sim card : SimCountryIso : "
                + sim.getSimCountryIso());
        AppPrefs.log("Infomation of Sim card : NetworkCountryIso : "
                + sim.getNetworkCountryIso());
        AppPrefs.log("Infomation of Sim card : SimOperator : "
                + sim.getSimOperator());
        AppPrefs.log("Infomation of Sim card : MCC : " + MCC);
        AppPrefs.log("Infomation of Sim card : MNC : " + MNC);
        AppPrefs.log("Infomation of Sim card : SimOperatorName : "
                + sim.getSimOperatorName());

        AppPrefs.log(" isFullGame : " + ageGateRequired);
        AppPrefs.log(" isUse_New_TnB_UI : " + forceDemoStart);
        AppPrefs.log(" useTnBPromo : " + digpEnabled);
        AppPrefs.log(" use_encrypted_content : " + isErrorShown);

        // The shared-age game list is copied into another preference key on every start.
        listGameShareAge = AppPrefs.getString("SMSListGameShareAge");
        AppPrefs.putPref("PREFERENCES_LIST_GAME_SHARE_AGE", listGameShareAge);
        // Demo time and trials are skipped entirely when disabled, leaving their previous values.
        if (!disableDemoTime) {
            // The Latam keys are used when Latam demo mode is on and either the MCC is in the list
            // or the no-SIM rule applies with the SIM not ready for a profile.
            if (Start.isDemoMode
                    && (isMccInList() || (isMenuLocked && !isSimReadyForProfile()))) {

                String time = AppPrefs
                        .getString("SMSDemoTimeLatam");
                if (time != null && time.length() > 0) {
                    // Null or empty strings keep the old value; a non-numeric string makes
                    // parseInt throw.
                    demoDelay = Integer.parseInt(time);
                }

                time = AppPrefs
                        .getString("SMSDemoTrialsLatam");
                if (time != null && time.length() > 0) {
                    defaultDemoAttempts = Integer.parseInt(time);
                }
                if (isMenuLocked && !isSimReadyForProfile()) {
                    SmsFlags.soundEnabled = true;
                }
            } else {
                String time = AppPrefs.getString("SMSDemoTime");
                if (time != null && time.length() > 0) {
                    demoDelay = Integer.parseInt(time);
                }

                time = AppPrefs.getString("SMSDemoTrials");
                if (time != null && time.length() > 0) {
                    defaultDemoAttempts = Integer.parseInt(time);
                }
            }
            AppPrefs.log(" Demo Time = " + demoDelay + " Trails= "
                    + defaultDemoAttempts);

            // In compact-buttons mode a saved remaining time replaces the configured value, which
            // only serves as the default, so no range check is made.
            if (compactButtons) {
                demoDelay = AppPrefs.getPrefLong("PREFERENCES_REMAIN_DEMO_TIME", demoDelay);
            } else {
                // For example a value of 600000 or 5000 ends the app here.
                if (demoDelay > 500000 || demoDelay < 10000) {
                    // Exit if the demo time is out of range
                    Start.currentActivity.exitApp();
                }
            }
            // Adjustment runs after the range check, so the check sees the unadjusted value.
            demoDelay = AppPrefs.adjustDemoTime(demoDelay);// adjust demo time
            if ((defaultDemoAttempts == -1) && !isUnlimitTrialTime) {
                Start.currentActivity.exitApp();
            }
            defaultDemoAttempts = AppPrefs.adjustTrials(defaultDemoAttempts);
        }

        // Without the promo profile mode the carrier profile maximum is fixed at 17.
        if (digpEnabled) {
            isPromoState = AppPrefs.readPrefBool("PREFERENCES_PROMO_STATE", false);
            AppPrefs.log(" isPromoState = " + isPromoState);
            AppPrefs.putPref("PREFERENCES_MIDLET_NAME", javax.microedition.midlet.d
                    .d(Start.currentActivity, "MIDlet-Name"));
        } else {
            CarrierProfile.profileMax = 17;
        }
        // The locale manager is created once; the device language is applied only when the new TnB
        // UI and full-game flags are off and no language is already chosen.
        if (billingHelper == null) {
            billingHelper = SMSLocaleManager
                    .getInstance(Start.currentActivity);
            if (!forceDemoStart && !ageGateRequired
                    && (languageCode == null
                    || (languageCode != null && languageCode
                    .equalsIgnoreCase("")))) {
                GameHelper.setLanguage(SMSLocaleManager.getOriginalLocale()
                        .getLanguage(), false);
            }
        }

        // With the new TnB UI, outside the trial region and with forced English, English is set;
        // otherwise any chosen languageCode is re-applied.
        if (forceDemoStart) {
            if (!ActivityWrapper.isTrialRegion()) {
                if (forceEnglishLanguage)
                {
                    languageCode = "EN";
                    SMSLocaleManager.setLanguage("EN");
                } else {
                    if (languageCode != null && !languageCode.equalsIgnoreCase("")) {
                        SMSLocaleManager.setLanguage(languageCode);
                    }
                }
            } else {
                if (languageCode != null && !languageCode.equalsIgnoreCase("")) {
                    SMSLocaleManager.setLanguage(languageCode);
                }
            }
        }

        // Profiles are loaded once per process and only when not fullscreen; the DIGP profile,
        // when pending, is loaded before the keys and texts it relies on.
        if (!SmsFlags.fullscreen) {
            if (profileManager == null) {
                profileManager = new ProfileManager();

                if (digpEnabled) {
                    if (digpProfilePending) {
                        loadDigpProfile();
                    }

                    AppPrefs.log("Init map profile and texts in oncreate");
                    profileManager.loadProfileKeys();
                    profileManager.loadProfileTexts();
                }
                loadTnbProfile();
            }
            SMSLocaleManager.restoreWrapperLocalization();
        } else {
            // In fullscreen mode localization is restored only after the demo has started.
            if (demoStarted) {
                if (billingHelper == null) {
                    billingHelper = SMSLocaleManager.getInstance(Start.currentActivity);
                }
                SMSLocaleManager.restoreWrapperLocalization();
            }
        }

        if (compactButtons) {
            buttonHeightDp = (int) localResources
                    .getDimension(-1);

        }

        // A fresh number is generated each start but stored only when no unique code exists yet,
        // so the first one persists.
        String unique_number = AppPrefs.generateUniqueNumber();
        AppPrefs.log("SMSModel: ***** unique_number: " + unique_number);
        String tmpUniqueCode = AppPrefs.getPrefString("PREFERENCES_UNIQUE_CODE");
        if (tmpUniqueCode == null || tmpUniqueCode.equalsIgnoreCase("")) {
            AppPrefs.putPref("PREFERENCES_UNIQUE_CODE", unique_number);
        }

        long buy_time = AppPrefs.getPrefLong("PREFERENCES_BUY_TIME", 0);
        // If the saved buy time is 30000 ms in the past the new-code flag is set; a gap of 0 or
        // over 120000 ms leaves it alone.
        if (buy_time > 0 && (System.currentTimeMillis() - buy_time) <= 1000 * 60 * 2) {
            if ((System.currentTimeMillis() - buy_time) > 0) {
                newUnlockCodeDisabled = true;
            }
        }
        // Every start marks the demo as ended-by-application and not started; the demo-ended
        // branch below sets the end flag back to false.
        AppPrefs.putPref("PREFERENCES_DEMO_APPLICATION_END", true);
        AppPrefs.putPref("PREFERENCES_DEMO_STARTED", false);
        // A launch count above 1 closes the app before any screen is chosen.
        if (WrapperConfig.launchCount > 1) {
            Start.currentActivity.exitApp();
            return;
        }

        if (AppPrefs.getPrefBool("PREFERENCES_GAME_UNLOCKED")) {
            billingEnabled = false;
        }

        // Price text is computed only when it is still empty and only for actions 4 or 2; blocked
        // legal text clears both price fields.
        if (!SmsFlags.fullscreen) {
            if (SMS.priceText == null
                    || SMS.priceText.equalsIgnoreCase("")) {
                if (getAction() == 4
                        || getAction() == 2) {

                    if (!SMS.legalBlocked) {
                        SMS.priceInfo = getPriceInfo();
                    } else {
                        SMS.priceText = "";
                        SMS.priceInfo = "";
                    }
                    // Called for its side effects; the returned value is not used.
                    getPriceTextWithoutTaxes();
                } else {
                    SMS.priceText = "";
                    SMS.priceInfo = "";
                }
            }
            checkCarrierFlow();
        }

        // The demo-ended screen is shown unless the game handles the end itself; otherwise the
        // legal dialog runs first when enabled and accepted, and the normal initial screen
        // otherwise.
        if (demoEnded && !customEndDemo)
        {
            AppPrefs.putPref("PREFERENCES_DEMO_APPLICATION_END", false);
            Start.currentActivity.getWindow().setBackgroundDrawable(backgroundDrawable);
            setLayout(R.layout.layout_demo_ended);
        } else {
            if (isLoading && enterConfirmed) { // show the legal dialog
                Start.currentActivity.runOnUiThread(new LegalDialogRunnable(this));
            } else {
                routeToInitialScreen();
            }
        }
    }

    public final void onResume() {
        // Same support checks as onCreate's early returns, so resume does nothing when onCreate
        // stopped early.
        if ((!Start.isFirstLaunch || DeviceChecker.isSupported())
                && (!Start.isOfflineMode || ActivityWrapper.isSupportedGame())) {
            AppPrefs.log(" ************************** SMSModel onReume  ************************** ");
            carrierAutoSelected = false;

            // isInitialized simply mirrors the unlock state on each resume.
            isInitialized = isGameUnlocked;

            if (languageCode != null && !languageCode.equalsIgnoreCase("")) {
                SMSLocaleManager.setLanguage(languageCode);
            }

            // The layout is redrawn only when the game is unlocked or the SMS-failed screen was
            // showing.
            if (isInitialized
                    || currentLayoutId == R.layout.layout_sms_sent_failed) {
                setLayout(currentLayoutId);
            }
            if (cameraSpacingLeft != 0) {
                Start.currentActivity.setRequestedOrientation(0);
            }
        }
    }

    /**
     * Builds the buy-screen message by trying sources in turn and filling the price and product
     * placeholders.
     */
    final String getSmsText() {
        String msg = null;
        // Operator text 14/3 is tried only after an SMS was sent; 14/2 is the general fallback.
        if (AppPrefs.readPrefBool("PREFERENCES_SMS_WAS_SENT", false)) {
            msg = getOperatorText(14, 3);
        }
        if (ProfileManager.isEmptyString(msg)) {
            msg = getOperatorText(14, 2);
        }
        // In promo mode the profile text replaces the message when it is still empty or when
        // outside the trial region.
        if (ProfileManager.isEmptyString(msg)
                || !ActivityWrapper.isTrialRegion()) {
            if (digpEnabled) {
                AppPrefs.log("profile not have unlock_buy_screen text");
                String tag = profileManager.getCurrentProfile().getPropertyValue(18, 0);
                // This local shadows the static field, so the static is named through the class; a
                // non-empty static language wins over the saved selection.
                String languageCode = AppPrefs.getPrefString("PREFERENCES_SELECTED_LANGUAGE");
                if ((SmsModel.languageCode != null)
                        && (!SmsModel.languageCode.equalsIgnoreCase(""))) {
                    languageCode = SmsModel.languageCode;
                }
                msg = profileManager.getProfileText(tag, "unlock_buy_screen", languageCode);
            }
        }
        // Expired-offer text applies only when price updates are allowed and promo mode is off.
        if (isPriceUpdateAllowed && isOfferExpired && !digpEnabled) {
            String profileLegal = "";
            String profileLanguage = "";
            String languageCode = SmsModel.languageCode;
            if (TextUtils.isEmpty(languageCode)) {
                languageCode = SMSLocaleManager.getOriginalLocale().getLanguage();
            }
            // For profile type "2" the cached carrier profile supplies legal field 0 and language
            // field 14 for comparison.
            if (Start.getProfileType()
                    .equalsIgnoreCase("2")
                    && !digpEnabled) {
                CarrierProfile profile = AppPrefs
                        .loadCarrierProfile(getCachedProfile());
                profileLegal = profile.getPropertyValue(0, 0);
                profileLanguage = profile.getPropertyValue(14, 0);
            }
            // Since && binds before ||, this is true for type "0" after an SMS was sent, for any
            // type "1", or for type "2" when the current legal text differs from the cached one or
            // matches it with a different language.
            if (Start.getProfileType()
                    .equalsIgnoreCase("0")
                    && AppPrefs
                    .readPrefBool("PREFERENCES_SMS_WAS_SENT", false)
                    || Start
                    .getProfileType()
                    .equalsIgnoreCase("1")
                    || Start
                    .getProfileType()
                    .equalsIgnoreCase("2")
                    && (!getProfileField(0)
                    .equalsIgnoreCase(profileLegal)
                    || getProfileField(0)
                    .equalsIgnoreCase(profileLegal) && !languageCode
                    .equalsIgnoreCase(profileLanguage))) {
                String text = getProfileField(0);
                String languageCodeNew = SmsModel.languageCode;
                if (TextUtils.isEmpty(languageCodeNew)) {
                    languageCodeNew = SMSLocaleManager.getOriginalLocale().getLanguage();
                }
                text = profileManager.getBuyScreenText(text, languageCodeNew);
                AppPrefs.log("Get Legal in text list " + text);
                // Field 4 holds the formatted price placed into the legal text.
                msg = text.replace("<formatted_price>",
                        getProfileField(4));
            }
        }
        // Any placeholder left from the other sources is filled when a price exists.
        String price = getProfileField(4);
        if (price != null && !price.equalsIgnoreCase("")) {
            msg = msg.replace("<formatted_price>", price);
        }
        msg = formatHtmlText(msg);
        // The resource fallback gets the taxes suffix only when profile field 5 is "1" and SMS has
        // not started; then the price is formatted in.
        if (ProfileManager.isEmptyString(msg)) {
            msg = Start.currentActivity.getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION);
            if (!SMS.isStarted()) {
                if (getProfileField(5)
                        .equalsIgnoreCase("1")) {
                    msg += " "
                            + Start.currentActivity.getResources().getString(
                            R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
                }
                getProfileField(10);
                msg = (String) formatPrice(msg, getProfileField(4));
            }
        }
        // The product placeholder always becomes the MIDlet-Name attribute value.
        msg = msg.replace("<product_name>",
                javax.microedition.midlet.d
                        .d(Start.currentActivity,
                                "MIDlet-Name"));
        return msg;
    }

}
