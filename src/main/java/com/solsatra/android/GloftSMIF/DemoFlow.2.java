/*
 * Runs the demo/trial side of the app: it launches the game activity in demo mode, picks the first
 * screen to show, loads carrier billing profiles and builds the purchase confirmation dialogs. All
 * state lives in static fields shared by these methods and by the listener and loader classes they
 * create. reinitProfile must run before the dialog builders, because it creates profileManager and
 * fills it from the server, the cache or the bundled data. startDemo2 needs uiHandler, clock,
 * packageName2 and activityClassName set first. startTimer is the only instance code; it drives a
 * shared Timer with MenuController tasks.
 */
package com.solsatra.android.GloftSMIF;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import com.solsatra.android.wrapper.ActivityWrapper;
import java.util.Timer;

/**
 * Apart from startTimer, every member is static, so one set of flags serves the whole process and
 * persists across activity instances.
 */
public final class DemoFlow {
    /**
     * Created lazily in startDemo2 from Start.currentActivity when it is still null.
     */
    public static GameLauncher gameLauncher = null;

    /**
     * Must be set before startDemo2, which posts clock to it without a null check.
     */
    public static Handler uiHandler;

    /**
     * -1 means no layout; createBuyConfirmationDialog compares this with the failed-SMS layout to
     * choose the resend path.
     */
    public static int currentLayoutID = -1;

    /**
     * When true, startDemo2 runs even after PREFERENCES_DEMO_STARTED has been saved.
     */
    public static boolean forceDemoStart;
    public static String simOperator;
    public static String simCountry;
    private static String gameDbName;
    public static String languageCode;
    /**
     * Raw delay, passed through AppUtils.computeDelay before clock is posted.
     */
    private static long demoDelayInMilis;

    public static boolean buyDialogShown;
    public static boolean forceReinitProfile;
    public static boolean forceDefaultTexts;
    public static boolean demoStarted;
    private static boolean demoRequested;
    public static boolean demoActive;
    public static boolean demoLaunched;
    public static boolean glclubActive;
    public static ProfileStore profileManager;
    public static boolean allowPurchase = false;
    public static boolean isConfirmed;
    public static boolean buyConfirmNeeded;
    public static MenuController billing;
    /**
     * Set to SystemClock.elapsedRealtime() when the demo starts, so it measures time since boot
     * and is unaffected by wall-clock changes.
     */
    private static long demoPauseTime = 0L;
    static Listener digpPlayer; // mXPlayerForDIGP
    static Listener carrierStore;  // mXPlayerForTnB
    /**
     * When true, createBuyConfirmationDialog takes the resend branch, just as the failed-SMS
     * layout does.
     */
    static boolean hasPendingBilling = false;
    /**
     * Set to true only by checkIndiaAirtelFlow, when simCountry is "TR".
     */
    private static boolean alternateBuyButton = false;
    static Reader deviceInfo;
    public static boolean digpEnabled;
    /**
     * Used when no attempt count is stored, and passed through AppUtils.decodeAttempts like a
     * stored value, so it must be in encoded form.
     */
    public static int defaultDemoAttempts;
    /**
     * Together with activityClassName, names the explicit component that startDemo2 launches.
     */
    public static String packageName2;
    private static String activityClassName;
    /**
     * Optional; startDemo2 forwards its nested "pn_data_bundle" to the launched activity.
     */
    private static Bundle pushBundle;
    public static boolean isPriceUpdateAllowed;
    public static boolean isOfferExpired;
    /**
     * Makes reinitProfile run once, unless forceReinitProfile is set.
     */
    private static boolean isDialogShown;
    private static boolean digpProfilePending;
    public static boolean isSmsDelivered;
    public static boolean digpLoadPending;
    public static boolean ageGateEnabled;
    public static boolean statusFlag;

    public static boolean ageGateEnabled2;
    /**
     * With ageAttempts, decides in getStartLayout whether a negative age shows the age gate.
     */
    private static boolean ageGateRetryable;
    private static int ageAttempts;

    /**
     * Compared in checkIndiaAirtelFlow with profile field 15; a match forces airtelSupport on.
     */
    private static String defaultCountryCode;
    private static boolean removeDoubleConfirm;
    public static boolean airtelSupport;
    /**
     * Each loader thread is joined before it is replaced, so at most one DIGP loader and one TnB
     * loader run at a time.
     */
    private static Thread digpThread;
    private static Thread tnbThread;
    static int currentLayoutSaved;

    /**
     * Runnable posted on uiHandler for the demo's duration; startDemo2 gives it its owner and
     * clears demoEnded.
     */
    public static Settings2 clock;
    /**
     * Created on the first startTimer call and reused after that.
     */
    public static Timer layoutTimer;
    static int maxTicks;
    static boolean isTicking;

    /**
     * Launches the game in demo mode once per install, unless forceDemoStart is set. It uses up
     * one attempt, arms the demo clock, counts the trial, then starts the target activity and
     * finishes the current one.
     */
    public static void startDemo2() {
        // PREFERENCES_DEMO_STARTED is saved just before launch, so a second call returns here
        // without touching attempts or the clock.
        if(!forceDemoStart && AppUtils.getBoolean("PREFERENCES_DEMO_STARTED", false))
            return;

        demoActive = true;
        demoRequested = true;
        AppUtils.log("SMSModel: ***** startDemo() ***** ");

        AppUtils.log("is_Game_Call_Start_Demo " + false);
        AppUtils.log("SMSModel: TnB+Ads is avalable =  " + false);
        AppUtils.log("SMSWrapperConfig.fixRestartBugWhenExitGameInSomeCase false");
        if (gameLauncher == null)
            gameLauncher = GameLauncher.getInstance(Start.currentActivity);

        GameLauncher.restoreDefaultLocalization();

        // The stored count is encoded. It is decoded, lowered by one and re-encoded. A count of 0
        // is left as it is, so it never goes negative; for example, a decoded 3 is stored as
        // encodeAttempts(2).
        int attempts = AppUtils.getInt("PREFERENCES_DEMO_ATTEMPTS", defaultDemoAttempts);
        AppUtils.log("SMSModel: ***** attemptRemaning: " + attempts);
        attempts = AppUtils.decodeAttempts(attempts);
        AppUtils.log("SMSModel: ***** attemptRemaning: " + attempts);
        if (attempts > 0) {
            AppUtils.putValue("PREFERENCES_DEMO_ATTEMPTS", AppUtils.encodeAttempts(attempts - 1));
        }

        // removeCallbacks runs before postDelayed so only one clock run is pending; a restart
        // replaces the old countdown rather than adding a second one.
        clock.owner = Start.smsModel;
        clock.demoEnded = false;
        uiHandler.removeCallbacks(clock);
        uiHandler.postDelayed(clock, AppUtils.computeDelay(demoDelayInMilis));
        demoPauseTime = SystemClock.elapsedRealtime();

        // Counts launches from 1: a missing value reads as 0, becomes 1, is reported to
        // UserAgeStore, then saved.
        int trialUsed = AppUtils.getInt("PREFERENCES_TRIAL_USED", 0) + 1;
        UserAgeStore.trackProgress(trialUsed);
        AppUtils.putValue("PREFERENCES_TRIAL_USED", trialUsed);

        // An explicit ComponentName targets packageName2/activityClassName directly, and the
        // "IS_DEMO" extra tells that activity it runs as a demo.
        ComponentName comp = new ComponentName(packageName2, activityClassName);
        Intent intent = new Intent();
        intent.setComponent(comp);
        intent.putExtra("IS_DEMO", "demo");

        // Push data is forwarded only if the nested bundle exists, and START_FROM_PUSH is set only
        // in that case; the title is added only when it is non-null.
        if (pushBundle != null) {
            Bundle pnBundle = pushBundle.getBundle("pn_data_bundle");
            if (pnBundle != null) {
                AppUtils.log(" infopush: " + pnBundle.getString("infopush"));
                intent.putExtra("pn_data_bundle", pnBundle);
                intent.putExtra("START_FROM_PUSH", true);
                if (pushBundle.getString("pn_title") != null) {
                    intent.putExtra("pn_title", pushBundle.getString("pn_title"));
                }
            }
        }

        // The flag is saved before startActivity, so a failure after this point still blocks a
        // second demo start.
        AppUtils.putValue("PREFERENCES_DEMO_STARTED", true);
        Start.currentActivity.startActivity(intent);
        Start.currentActivity.finish();
        demoLaunched = true;
    }

    /**
     * Returns the main menu layout by default, and always when purchase is allowed. Otherwise the
     * demo-ended layout is chosen while PREFERENCES_DEMO_APPLICATION_END is false. Once that flag
     * is true, the age gate decides. A negative age shows the gate only if retry is off or
     * ageAttempts exceeds 2; for example, a retryable gate with 1 attempt falls through to the
     * main menu. An age of 0 asks to confirm the reset. A positive age sends demographics once,
     * then returns the main menu.
     */
    public static int getStartLayout()
    {
        int layout = R.layout.layout_main_menu;
        if (!allowPurchase) {
            if (!AppUtils.getBoolean("PREFERENCES_DEMO_APPLICATION_END", false)) {
                layout = R.layout.layout_demo_ended;
            } else if (ageGateEnabled2) {
                int age = AgeReporter.getShareAgeValue();
                if (age < 0) {
                    if (!ageGateRetryable || ageAttempts > 2) {
                        layout = R.layout.layout_age_gate;
                    }
                } else if (age == 0) {
                    //Display a confirmation dialog instead.
                    layout = R.layout.layout_confirm_resetage;
                } else if(!AppUtils.hasKey("PREFERENCES_USER_SENT_EVENT_AGE")){
                    // The key is saved before the event is sent, and its presence alone (hasKey)
                    // blocks any repeat, whatever its value.
                    AppUtils.putValue("PREFERENCES_USER_SENT_EVENT_AGE", true);
                    UserAgeStore.trackUserDemographics(age, ActivityWrapper.getGender());
                }
            }
        }
        return layout;
    }

    /**
     * A missing setting reads as 0, meaning off; any nonzero value counts as on.
     */
    public static boolean isAirplaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * The cache key ends with simOperator, so each operator has its own cached profile; a null
     * operator makes the key end in "null" through string concatenation.
     */
    public static String getCachedProfile() {
        String profileDelivering = AppUtils.getString("PREFERENCES_CACHED_PROFILE" + simOperator);
        // languageCode must be non-null here. The substitution applies only to Thai when DIGP is
        // enabled.
        if (languageCode.equalsIgnoreCase("TH")) {
            if (DemoFlow.digpEnabled) {
                // Replace the Thai word for baht with its currency code
                profileDelivering = profileDelivering.replaceAll("\u0e1a\u0e32\u0e17", "THB");
            }
        }
        return profileDelivering;
    }

    /**
     * Keyed by simOperator like getCachedProfile; the value is returned as stored.
     */
    public static String getCachedDigpProfileForPromo() {
        String digpProfile = AppUtils.getString("PREFERENCES_CACHED_DIGP_PROFILE_FOR_PROMO_BUILD" + simOperator);
        return digpProfile;
    }

    /**
     * Builds a colon-separated key from the values for five fixed keys, in a fixed order, with no
     * trailing colon. Any change to the order or the separator yields a different key.
     */
    public static String buildGameInfoKey() {
        String gameInfoKey = "";
        gameInfoKey += javax.microedition.midlet.d.d(Start.currentActivity, "GAME-PRODUCT-ID") + ":";
        gameInfoKey += javax.microedition.midlet.d.d(Start.currentActivity, "GAME-GGI") + ":";
        gameInfoKey += javax.microedition.midlet.d.d(Start.currentActivity, "MIDlet-Version") + ":";
        gameInfoKey += javax.microedition.midlet.d.d(Start.currentActivity, "GAME-PLATFORM") + ":";
        gameInfoKey += javax.microedition.midlet.d.d(Start.currentActivity, "GAME-SHOP");
        return gameInfoKey;
    }

    /**
     * Prefers the GL club profile's property (14, 4). When that is blank or the text "null", it
     * appends the unlock text found under the profile's text prefix. Without a GL club profile it
     * reads the same property from the current profile. The result is true only for a non-empty
     * value that is not "null".
     */
    public static boolean isGlclubUnlocked() {
        String strSms = null;
        if (profileManager.glclubProfile != null) {
            strSms = profileManager.glclubProfile.getPropertyValue(14, 4);
            if (strSms == null || strSms.equals("") || strSms.equals("null")) {
                String textPrefix = profileManager.glclubProfile.getPropertyValue(18, 0);
                if (textPrefix != null && !textPrefix.equalsIgnoreCase("null") && !textPrefix.equalsIgnoreCase("")) {
                    strSms += profileManager.getProfileText(textPrefix, "unlock_glclub_buy_screen", DemoFlow.languageCode);
                }
            }
        } else {
            if (profileManager.getCurrentProfile() != null) {
                strSms = profileManager.getCurrentProfile().getPropertyValue(14, 4);
            }
        }

        boolean result = strSms != null && !strSms.equals("") && !strSms.equals("null");
        return result;
    }

    //return price from profile
    public static float getPriceFloat() {
        // Stays 0 when there is no current profile, or when field 10 does not parse.
        float f = 0;
        if (profileManager.getCurrentProfile() != null) {
            String priceStr = getProfileField(10);

            try {
                // Commas become dots so both decimal styles parse; for example, " 1,99 " becomes
                // "1.99" and then 1.99f.
                f = Float.valueOf(priceStr.replaceAll(",", ".").trim());
            } catch (NumberFormatException e) {
                f = 0;
            }
        }
        return f;
    }
    /**
     * Only the middle segment changes; gameDbName "x" gives "com.solsatra.x.Android_WDIGP".
     */
    public static String getWdigpClassName() {
        String className = "com.solsatra." + gameDbName + ".Android_WDIGP";
        return className;
    }

    /**
     * Reads GAME-IGP-CODE when currentActivity is an Activity. Otherwise it uses the preference
     * saved by an earlier call, where an empty string is treated as null. A non-null result is
     * written back, so the preference follows the latest code found.
     */
    public static String getIgpCode() {
        String imgCode = null;
        if (Start.currentActivity instanceof Activity) {
            imgCode = javax.microedition.midlet.d.d(Start.currentActivity, "GAME-IGP-CODE");
        } else {
            imgCode = AppUtils.getStringOrDefault("PREFERENCES_IGP_CODE",null);
            if (imgCode == null || imgCode.equalsIgnoreCase("")) {
                imgCode = null;
            }
        }

        if (imgCode != null) {
            AppUtils.putValue("PREFERENCES_IGP_CODE", imgCode);
        }
        AppUtils.log(" Get IGP code from GAME-IGP-CODE = " + imgCode);

        return imgCode;
    }

    /**
     * Stops any DIGP player still in progress and waits for the previous loader thread to end.
     * Only then does it set digpLoadPending and start a new DigpProfileLoader. join blocks the
     * calling thread, and an interrupt while waiting is ignored.
     */
    private static void loadDigpProfile() {
        AppUtils.log("********* loadDIGPProfileInPromoBuild() *********");

        AppUtils.log("Current mXPlayerForDIGP = " + digpPlayer);

        if (digpPlayer != null && digpPlayer.isInProgress()) {
            digpPlayer.stopPlayer();
        }
        if (digpThread != null) {
            if (digpThread != null) {
                try {
                    digpThread.join();
                } catch (Exception e) {
                }
            }
        }
        DemoFlow.digpLoadPending = true;
        digpThread = new Thread(new DigpProfileLoader());
        digpThread.start();
    }

    private static void loadTnbProfile() {
        AppUtils.log("********* loadTnBProfile() *********");
        AppUtils.log("Current mXPlayerForTnB = " + carrierStore);
        // In fullscreen mode loading moves entirely to a background TnbProfileLoader. Otherwise
        // this method picks a source itself, on the calling thread.
        if (SmsFlags.fullscreen) {

            if (carrierStore != null && carrierStore.isInProgress()) {
                carrierStore.stopPlayer();
            }

            if (tnbThread != null) {
                if (tnbThread != null) {
                    try {
                        tnbThread.join();
                    } catch (Exception e) {
                    }
                }
            }

            // The expired flag is cleared only when price updates are allowed; isSmsDelivered is
            // always set before the loader starts.
            if (DemoFlow.isPriceUpdateAllowed) {
                DemoFlow.isOfferExpired = false;
            }
            DemoFlow.isSmsDelivered = true;
            tnbThread = new Thread(new TnbProfileLoader());
            tnbThread.start();
        } else {
            try {
                // Sleeps for 100 ms before it builds the device reader and network queries, which
                // delays the caller.
                Thread.sleep(100L);
                AppUtils.log("loadTnBProfile Creating device instance in initProfile");
                deviceInfo = new Reader();

                AppUtils.log("loadTnBProfile Creating xplayer instance in initProfile");
                ConnectivityManager connManager = (ConnectivityManager) Start.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                AppUtils.log("loadTnBProfile set s_loadProfilesSuccess false on initProfile ");
                // Cleared before any load, so if the server load is not reached, or an exception
                // is thrown, it stays false.
                DemoFlow.glclubActive = false;

                //creat xlayer to get profile.
                carrierStore = new Listener(deviceInfo);

                // Going online needs Wi-Fi available, or mobile data that is both available and
                // connected. Without it, the final else uses the cache or the bundled data.
                if ((mWifi.isAvailable() || (mMobile != null && mMobile.isAvailable() && mMobile.isConnected()))) {
                    // Even with a network, airplane mode, an absent or unknown SIM, a missing
                    // operator, or canLoadOnlineProfile() returning false all force the offline
                    // path.
                    if (isAirplaneModeOn(Start.currentActivity.getApplicationContext())
                            || (deviceInfo != null && deviceInfo.telephony.getSimState() == TelephonyManager.SIM_STATE_ABSENT)
                            || (deviceInfo != null && deviceInfo.telephony.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN)
                            || (simOperator == null || simOperator.equalsIgnoreCase("") || !canLoadOnlineProfile())) {
                        // Offline choice: a cached profile wins over the bundled data. When price
                        // updates are allowed the offer is marked expired and the T&C texts are
                        // loaded, before the cache load but after the data load.
                        if (hasCachedProfile()) {
                            if (isPriceUpdateAllowed) {
                                isOfferExpired = true;
                                profileManager.loadTnCTexts();
                            }
                            ProfileStore.loadProfilesFromCache();
                        } else {
                            profileManager.loadProfilesFromData();
                            if (isPriceUpdateAllowed) {
                                isOfferExpired = true;
                                profileManager.loadTnCTexts();
                            }
                        }
                    } else {
                        // For an already confirmed user, a TnbProfileReloader refreshes in the
                        // background while cached or bundled profiles are used at once, so the
                        // caller does not wait.
                        if (isConfirmed) {
                            if (carrierStore != null && carrierStore.isInProgress()) {
                                carrierStore.stopPlayer();
                            }
                            if (tnbThread != null) {
                                if (tnbThread != null) {
                                    try {
                                        tnbThread.join();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            tnbThread = new Thread(new TnbProfileReloader());
                            tnbThread.start();

                            if (hasCachedProfile()) {
                                if (isPriceUpdateAllowed) {
                                    isOfferExpired = true;
                                    profileManager.loadTnCTexts();
                                }
                                ProfileStore.loadProfilesFromCache();
                            } else {
                                profileManager.loadProfilesFromData();
                                if (isPriceUpdateAllowed) {
                                    isOfferExpired = true;
                                    profileManager.loadTnCTexts();
                                }
                            }
                        } else {
                            // Only path that loads synchronously from the server; its boolean
                            // result becomes glclubActive.
                            glclubActive = profileManager.loadProfilesFromServer(carrierStore);
                            AppUtils.log("loadTnBProfile set s_loadProfilesSuccess 2 " + DemoFlow.glclubActive);

                        }
                    }
                } else {
                    if (hasCachedProfile()) {
                        if (isPriceUpdateAllowed) {
                            isOfferExpired = true;
                            profileManager.loadTnCTexts();
                        }
                        ProfileStore.loadProfilesFromCache();
                    } else {
                        profileManager.loadProfilesFromData();
                        if (isPriceUpdateAllowed) {
                            isOfferExpired = true;
                            profileManager.loadTnCTexts();
                        }
                    }
                }
            } catch (Exception e) {
                AppUtils.log(" *********** loadTnBProfile() Exception: " + e);
            }
        }
    }

    /**
     * Builds a non-cancelable, untitled dialog whose scrollable body is operator text (14, 7)
     * rendered as HTML. OK dismisses and exits, Later only dismisses, and DialogBackKeyListener
     * handles keys. buyDialogShown is set before the dialog exists, even if the caller never shows
     * it.
     */
    public static Dialog createTurkeyBuyDialog() {
        DemoFlow.buyDialogShown = true;
        Dialog dialog = new Dialog(Start.currentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_buy_confirmation_turkey);
        dialog.setCancelable(false);
        dialog.setTitle(null);

        Button laterButton = (Button) dialog.findViewById(R.id.button_later);
        laterButton.setText(R.string.MAINTEXT_POPUP_CANCEL);

        Button okButton = (Button) dialog.findViewById(R.id.button_ok);
        okButton.setText(R.string.COMMAND_OK);

        TextView dialogText = (TextView)dialog.findViewById(R.id.textView1);
        dialogText.setMovementMethod(ScrollingMovementMethod.getInstance());

        String promotionInfo = getOperatorText(14, 7);
        dialogText.setText(android.text.Html.fromHtml(promotionInfo));

        okButton.setOnClickListener(new DismissAndExitClickListener(dialog));
        laterButton.setOnClickListener(new DialogDismissClickListener(dialog));

        dialog.setOnKeyListener(new DialogBackKeyListener());

        return dialog;
    }

    /**
     * Builds the SMS purchase confirmation from the current profile, which must exist; a null
     * profile fails at getPropertyValue. Texts come from operator fields, with profile texts in
     * the chosen language as fallback. Null is returned when the resend case is not supported.
     */
    public static Dialog createBuyConfirmationDialog() {
        Dialog dialog = null;
        ProfileInfo profile;
        String profileId;
        String language;
        String shortCode;

        AppUtils.log(" *********** createBuyConfirmationDialog ***********");
        buyDialogShown = true;
        profile = profileManager.getCurrentProfile();
        profileId = profile.getPropertyValue(18, 0);

        // An empty or null languageCode falls back to the language of the original device locale.
        if (TextUtils.isEmpty(languageCode)) {
            language = GameLauncher.getOriginalLocale().getLanguage();
        } else {
            language = languageCode;
        }

        dialog = new Dialog(Start.currentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        int layoutResId;

        AppUtils.log(" *********** getBuyConfirmationLayout *********** ");

        // Profile field 15 must be numeric, or parseInt throws. Flow 2 or 5 uses the German
        // layout, 17 the "sp" layout, and any other value the default.
        int flowID = Integer.parseInt(getProfileField(15));

        AppUtils.log(" *********** getBuyConfirmationLayout *********** flow id = " + flowID);

        if (flowID == 2 || flowID == 5)
            layoutResId = R.layout.layout_buy_confirmation_german;
        else if (flowID == 17)
            layoutResId = R.layout.layout_buy_confirmation_sp;
        else
            layoutResId = R.layout.layout_buy_confirmation;

        dialog.setContentView(layoutResId);
        dialog.setCancelable(false);
        dialog.setTitle(null);

        Button laterButton = null;
        Button okButton = null;
        laterButton = (Button) dialog.findViewById(R.id.button_later);
        okButton = (Button) dialog.findViewById(R.id.button_ok);

        TextView dialogText = (TextView) dialog.findViewById(R.id.textView1);
        dialogText.setMovementMethod(ScrollingMovementMethod.getInstance());


        String promotionInfo = getOperatorText(14, 2);
        // Operator text is used only when it is non-blank, is not the text "null", and the carrier
        // is supported; otherwise the profile's "unlock_buy_screen" text replaces it.
        if (promotionInfo == null ||
                promotionInfo != null && promotionInfo.equalsIgnoreCase("") ||
                promotionInfo != null && promotionInfo.equalsIgnoreCase("null") ||
                !ActivityWrapper.hasCarrierSupport()) {

            promotionInfo = profileManager.getProfileText(profileId, "unlock_buy_screen", language);
        }
        // Three placeholder spellings are all replaced with the price; for example, "Pay <price>
        // via <shortcode>" with price "1.99" and short code "123" becomes "Pay 1.99 via 123".
        // Empty values leave their placeholders in place.
        final String price = profile.getPropertyValue(4, 0);
        shortCode = profile.getPropertyValue(12, 0);
        if (price != null && (!price.equalsIgnoreCase(""))) {
            promotionInfo = promotionInfo.replace("<formatted_price>", price);
            promotionInfo = promotionInfo.replace("<formatted price>", price);
            promotionInfo = promotionInfo.replace("<price>", price);
        }
        if (shortCode != null && (!shortCode.equalsIgnoreCase(""))) {
            promotionInfo = promotionInfo.replace("<shortcode>", shortCode);
        }

        promotionInfo = promotionInfo.replace("<product_name>", javax.microedition.midlet.d.d(Start.currentActivity, "MIDlet-Name"));
        // Html.fromHtml treats raw newlines as whitespace, so they become <BR> to keep the line
        // breaks.
        promotionInfo = promotionInfo.replaceAll("\n", "<BR>");
        dialogText.setText(android.text.Html.fromHtml(promotionInfo));

        String buttonStr = getOperatorText(14, 8);

        // forceDefaultTexts ignores operator labels. The profile's "ok" text has its "<br>"
        // removed so the button keeps to one line.
        if (buttonStr == null || buttonStr != null && buttonStr.equalsIgnoreCase("") || DemoFlow.forceDefaultTexts) {
            buttonStr = profileManager.getProfileText(profileId, "ok", language).replace("<br>", "");
        }
        okButton.setText(android.text.Html.fromHtml(buttonStr));

        buttonStr = getOperatorText(14, 9);
        if (buttonStr == null || buttonStr != null && buttonStr.equalsIgnoreCase("") || DemoFlow.forceDefaultTexts) {
            buttonStr = profileManager.getProfileText(profileId, "later", language).replace("<br>", "");
        }
        laterButton.setText(android.text.Html.fromHtml(buttonStr));

        // The resend case covers the failed-SMS screen or pending billing. It yields no dialog
        // unless DIGP is enabled and the current profile has field 15.
        if (currentLayoutID == R.layout.layout_sms_sent_failed || DemoFlow.hasPendingBilling) {
            if (!(digpEnabled && profileManager.getCurrentProfile() != null && (profileManager.getCurrentProfile() == null || getProfileField(15) != null))) {
                return null;
            }
            // Flow 7 only: the body becomes the plain "resend_confirm" text, and the buttons read
            // Yes/No from resources localized to languageCode.
            if (Integer.parseInt(getProfileField(15)) == 7) {
                String resendConfirm = getOperatorText(14, 11);
                if (resendConfirm == null || resendConfirm != null && resendConfirm.equalsIgnoreCase("")) {
                    resendConfirm = profileManager.getProfileText(profileId, "resend_confirm", language);
                }
                dialogText.setText(resendConfirm);
                Resources resources = getLocalizedResources(languageCode);
                okButton.setText(resources.getString(R.string.COMMAND_YES));
                laterButton.setText(resources.getString(R.string.COMMAND_NO));
            }
        }

        // Only the German layout has a T&C button, so the lookup is limited to that layout;
        // tncText falls back to the profile's "tnc_title".
        if (layoutResId == R.layout.layout_buy_confirmation_german) {
            Button tncButton = (Button) dialog.findViewById(R.id.button_tnc);
            String tncText = getOperatorText(14, 10);
            if (tncText == null || (tncText != null && tncText.equalsIgnoreCase(""))) {
                tncText = profileManager.getProfileText(profileId, "tnc_title", language);
            }
            tncButton.setText(tncText);
            tncButton.setOnClickListener(new AcceptLegalClickListener(dialog));
        }

        // Listeners are attached last, on every path that returns a dialog, including the resend
        // case.
        laterButton.setOnClickListener(new SmsDismissClickListener(dialog));
        okButton.setOnClickListener(new SmsPositiveClickListener(dialog));
        dialog.setOnKeyListener(new SmsBackKeyListener());

        return dialog;
    }

    /**
     * Clears AppUtils.profileInitDone on every call, but reloads only on the first call or when
     * forceReinitProfile is set; that flag is reset here. profileManager is created before any
     * loader runs because every load path uses it. DIGP keys and texts load before the TnB
     * profile, and demoStarted is set last.
     */
    public static void reinitProfile() {
        AppUtils.profileInitDone = false;
        if (forceReinitProfile || !isDialogShown) {
            isDialogShown = true;
            forceReinitProfile = false;

            if (profileManager == null) {
                profileManager = new ProfileStore();
            }

            // A pending DIGP profile starts its own background thread; the TnB load below does not
            // wait for it.
            if (DemoFlow.digpEnabled && DemoFlow.digpProfilePending) {
                loadDigpProfile();
            }

            if (DemoFlow.digpEnabled) {
                AppUtils.log("Init map profile and texts in initProfile");
                profileManager.loadProfileKeys();
                profileManager.loadProfileTexts();
            }
            loadTnbProfile();
            demoStarted = true;
        }
    }

    /**
     * Builds a fresh Reader on each call. It passes only when the SIM is neither absent nor
     * unknown and simOperator is not the empty string.
     */
    private static boolean isSimReadyForProfile() {
        Reader deviceStatus = null;

        deviceStatus = new Reader();

        return deviceStatus.telephony.getSimState() != TelephonyManager.SIM_STATE_ABSENT
                && deviceStatus.telephony.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN
                && (simOperator == null || !simOperator.equalsIgnoreCase(""));
    }

    /**
     * Sets carrier-specific flags from the active profile. A profile found by carrier name becomes
     * current and turns ageGateEnabled on; otherwise ageGateEnabled is off. airtelSupport is only
     * set here and is not cleared at entry, so a true from an earlier call can remain. simCountry
     * must be non-null.
     */
    static void checkIndiaAirtelFlow() {
        if (simCountry.equals("TR")) {
            alternateBuyButton = true;
        }
        ProfileInfo airtelProfile = findProfileByCarrier("Bharti Airtel", true);
        if (airtelProfile != null) {
            AppUtils.log("Set current profile in checkMCCMNCforIndiaAirtelflow methode ");

            profileManager.setCurrentProfile2(airtelProfile);
            DemoFlow.ageGateEnabled = true;
        } else {
            DemoFlow.ageGateEnabled = false;
        }

        if (profileManager.getCurrentProfile() != null) {
            if (removeDoubleConfirm) {

                String[] sArrayOfCountryCode;
                String[] sArrayOfNetworkCode;
                // The resource must have at least two lines. The first holds countries and the
                // second network codes, each as a comma list after the first colon; for example,
                // "c:India,Nepal" gives ["India","Nepal"].
                String[] arrayOfString1 = AppUtils.readLines("smsInfoRemoveDoubleConfirm", "UTF-8", "\n");
                arrayOfString1[0] = arrayOfString1[0].replace("\n", "").replace("\r", "");
                arrayOfString1[1] = arrayOfString1[1].replace("\n", "").replace("\r", "");
                sArrayOfCountryCode = arrayOfString1[0].substring(arrayOfString1[0].indexOf(":") + 1, arrayOfString1[0].length()).split(",");
                sArrayOfNetworkCode = arrayOfString1[1].substring(arrayOfString1[1].indexOf(":") + 1, arrayOfString1[1].length()).split(",");

                // A match of profile field 2 with any listed country turns support on, but a later
                // match of simOperator with a listed network code turns it off again; the network
                // check runs second, so it wins.
                for (int i = 0; i < sArrayOfCountryCode.length; i++) {
                    if (getProfileField(2).equalsIgnoreCase(sArrayOfCountryCode[i])) {
                        airtelSupport = true;
                        break;
                    }
                }

                for (int i = 0; i < sArrayOfNetworkCode.length; i++) {
                    if (simOperator.equalsIgnoreCase(sArrayOfNetworkCode[i])) {
                        airtelSupport = false;
                        break;
                    }
                }
            }

            String stringObject = getProfileField(15);

            if(digpEnabled)
            {
                stringObject = getProfileField(15);
            }

            // A flow field equal to defaultCountryCode turns support on regardless of the lists
            // above.
            if (stringObject != null && stringObject.equalsIgnoreCase(DemoFlow.defaultCountryCode)) {
                airtelSupport = true;
            }
        }

        // Supported carriers skip the double confirmation, and the language is set to English only
        // when DIGP is off.
        if (airtelSupport) {
            buyConfirmNeeded = false;
            if (!digpEnabled)
                AgeReporter.setLanguage("EN", false);
        }
    }

    /**
     * Compares profile field 2, ignoring case, with four country names; the field is fetched again
     * for each comparison.
     */
    private static boolean isSouthAsiaCountry() {
        return getProfileField(2).equalsIgnoreCase("India") ||
                getProfileField(2).equalsIgnoreCase("Pakistan") ||
                getProfileField(2).equalsIgnoreCase("Bangladesh") ||
                getProfileField(2).equalsIgnoreCase("Sri Lanka");

    }

    /**
     * Passes a period of 0, so the task runs once after delay l.
     */
    public final void startTimer(int i, long l) {


        startTimer(i, l, 0L);
    }

    // A period of 0 runs the task once after the delay
    public final void startTimer(int i, long l, long l1) {
        // Saves the stored current layout and resets the shared tick fields before the new task
        // starts. A new MenuController is built on every call because a TimerTask can be scheduled
        // only once. It is given this instance and the tick count.
        currentLayoutSaved = AppUtils.getInt("PREFERENCES_CURRENT_LAYOUT", 0);
        maxTicks = i;
        isTicking = false;
        billing = new MenuController(this, i);

        if (layoutTimer == null) {
            layoutTimer = new Timer();
        }

        if (l1 == 0L) {
            layoutTimer.schedule(billing, l);
            return;
        } else {
            // A nonzero period repeats with fixed delay between runs on the shared Timer thread.
            layoutTimer.schedule(billing, l, l1);
            return;
        }
    }

}
