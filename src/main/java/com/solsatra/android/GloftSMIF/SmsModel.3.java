/*
 * Drives the SMS purchase and demo-unlock screens. It picks which layout to show from static flags
 * and the current action, builds the country list from the loaded profiles, and starts purchases
 * through the current activity. It also times the demo with a clock runnable posted on a handler.
 * Almost all state is static and shared with Start, SMS, AppUtils, GameHelper and the profile
 * classes; only the click listener and the buttons list belong to an instance, and the layout
 * setup methods append to that list. initProfile must run before any profile or price lookup,
 * because it creates profileManager and waits until profile parsing ends. pauseDemo and resumeDemo
 * work as a pair around the handler, and startFullGame2 and comeBackFullGame2 leave the flow by
 * launching another activity and finishing this one.
 */
package com.solsatra.android.GloftSMIF;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.android2d.igp.IGP;
import com.solsatra.android2d.igp.IGPConfig;
import com.solsatra.android2d.igp.IGPScreenshot;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One instance, reached through Start.smsModel, owns the layout-building methods; the flags they
 * read are static and are set from outside as well as from here.
 */
public final class SmsModel {
    private View.OnClickListener buttonClickListener;
    /**
     * Views collected while a layout is set up, in the order they were added; entries come
     * straight from findViewById and may be null.
     */
    private ArrayList<Button> buttons;
    private static String activityClassName;
    /**
     * Reference point in elapsedRealtime for demo timing; now minus this value is the demo time
     * already used.
     */
    private static long demoPauseTime;
    /**
     * Despite its name, holds the demo milliseconds left while the demo is paused, and 0
     * otherwise.
     */
    private static long countdownStart;
    private static CountDownTimer countdown;
    /**
     * Set back to -1 before runAction so the next action is treated as new and not as the one
     * already shown.
     */
    private static int currentAction = -1;

    private static String allowedCountries;
    public static String languageCode;
    private static Bundle pushBundle;
    public static String packageName2;
    static boolean adsEnabled;
    public static boolean digpEnabled;
    public static boolean smsEnabled;
    public static DemoEndRunnable clock;
    private static long demoDelay;
    private static boolean demoPaused;
    public static boolean demoStarted;
    public static boolean billingEnabled;
    public static boolean glclubActive;
    private static boolean countryCheckDone;
    public static boolean airtelSupport;
    private static boolean carrierSelectionPending;
    private static boolean digpProfilePending;
    public static boolean demoLaunched;
    public static boolean fullGameLaunched;
    public static boolean digpLoadPending;
    /**
     * Compared with view ids such as R.id.button_support and R.id.sk_back_button, so it holds the
     * id of a clicked control and not a list position; -1 means none.
     */
    static int currentCarrierIndex = -1;
    public static boolean demoEnded;
    static ArrayList<SmsProfile> carrierList;
    private static boolean singleCarrierFlag;
    public static boolean isSmsDelivered;
    static boolean hasPendingBilling;
    public static InsetDrawable backgroundDrawable;
    private static int buttonHeightDp;
    public static boolean discountMode;
    public static boolean buyConfirmNeeded;
    public static String simOperator;
    public static boolean dialogShown;
    public static String fullVersionUrl;
    public static SMSLocaleManager billingHelper = null;
    public static String billingCode;
    private static boolean blueDesign;
    public static boolean forceDemoStart;
    private static boolean demoRequested;
    public static ProfileManager profileManager;
    public static Handler uiHandler;
    /**
     * Id of the layout shown before the current one, read by the back and help logic; -1 until a
     * layout has been recorded.
     */
    private static int lastLayoutId = -1;
    public static boolean skipFullGameLaunch;
    private static boolean newUnlockCodeDisabled;
    public static boolean compactButtons;
    private static boolean alternateBuyButton;

    /**
     * Fills the purchase-success screen: it stops the billing countdown, picks the message, locks
     * the unlock-code path and stores the buy time.
     */
    private void showSmsSuccess() {
        if (billingEnabled && countdown != null) {
            countdown.cancel();
        }
        // Later checks override earlier ones, so in promo mode the GLCLUB text wins even when the
        // profile country is "Russian Federation".
        String text = Start.currentActivity.getString(R.string.MAINTEXT_SMS_SUCCESS);
        if (getProfileField(2).equalsIgnoreCase("Russian Federation")) {
            text = Start.currentActivity.getString(R.string.MAINTEXT_SMS_SUCCESS_RU);
        }
        if (Start.promoMode) {
            text = Start.currentActivity.getString(R.string.MAINTEXT_SMS_SUCCESS_GLCLUB);
        }
        final TextView sms_sent_status = (TextView) Start.currentActivity.findViewById(R.id.text_sms_sent_success);
        AppUtils.log("text = " + sms_sent_status);
        if (sms_sent_status != null) {
            sms_sent_status.setText(Html.fromHtml(text));
        }
        // Set together with the saved buy time so that later screens treat the purchase as done.
        newUnlockCodeDisabled = true;
        AppUtils.savePref("PREFERENCES_BUY_TIME", System.currentTimeMillis());

        // Appended to the shared buttons list; a missing view is added as null.
        this.buttons.add((Button) Start.currentActivity.findViewById(R.id.button_main_menu));
        this.buttons.add((Button) Start.currentActivity.findViewById(R.id.button_exit));
        // Only with compactButtons is one button made taller: the main-menu button for Italian and
        // the exit button for Polish. Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so buttonHeightDp is
        // converted to pixels for this screen's density.
        if (compactButtons) {
            if (languageCode.equalsIgnoreCase("it")) {
                Button main_menu_button = (Button) Start.currentActivity.findViewById(R.id.button_main_menu);
                main_menu_button.getLayoutParams().height = (int) TypedValue.applyDimension(1, buttonHeightDp, Start.currentActivity.getResources().getDisplayMetrics());
                main_menu_button.requestLayout();
            }
            if (languageCode.equalsIgnoreCase("pl")) {
                Button exit_button = (Button) Start.currentActivity.findViewById(R.id.button_exit);
                exit_button.getLayoutParams().height = (int) TypedValue.applyDimension(1, buttonHeightDp, Start.currentActivity.getResources().getDisplayMetrics());
                exit_button.requestLayout();
            }
        }

    }

    /**
     * Sets the help text and decides whether the policy and legal buttons are shown, from
     * currentCarrierIndex, lastLayoutId and the airtelSupport and blueDesign design flags.
     */
    private void updateHelpButtons() {
        final TextView help_text = (TextView) Start.currentActivity.findViewById(R.id.text_view_help);
        AppUtils.log("text = " + help_text);
        // Support text is shown after the support button, after the legal screen or policy button
        // in Airtel mode, or, in blue design, after any control except help.
        if (currentCarrierIndex == R.id.button_support || (airtelSupport && (lastLayoutId == R.layout.layout_legal || currentCarrierIndex == R.id.button_policy) || (blueDesign && (currentCarrierIndex != R.id.button_help)))) {
            help_text.setText(Start.currentActivity.getString(R.string.MAINTEXT_SUPPORT));
        }
        // With neither design flag set, both policy and legal buttons are always hidden, whatever
        // was clicked.
        if (!airtelSupport && !blueDesign) {
            hideButton(R.id.button_policy);
            hideButton(R.id.button_legal);
        } else {
            if (currentCarrierIndex == R.id.button_support || currentCarrierIndex == R.id.sk_back_button || (currentCarrierIndex == R.id.button_policy) || (lastLayoutId == R.layout.layout_legal) || (blueDesign && (currentCarrierIndex != R.id.button_help))) {
                this.buttons.add((Button) Start.currentActivity.findViewById(R.id.button_policy));
                this.buttons.add((Button) Start.currentActivity.findViewById(R.id.button_legal));
                // The legal button is only labelled and kept when the SIM is ready for the profile
                // and the profile is not a WAP one; otherwise it is hidden.
                if (isSimReadyForProfile() && !isWapProfile(profileManager.getCurrentProfile())) {
                    Button button_legal = (Button) Start.currentActivity.findViewById(R.id.button_legal);

                    String legalURL = profileManager.getCurrentProfile().getPropertyValue(18, 0);
                    String legalText = profileManager.getCurrentProfile().getPropertyValue(14, 10);

                    // Falls back to fetching the title from the legal URL when the stored text is
                    // missing, literally "null" or empty, or when there is no network, but only if
                    // that URL is itself usable. For example, text "null" and URL "u" lead to
                    // getProfileText("u", "tnc_title", lang).
                    if ((legalText == null || legalText.equalsIgnoreCase("null") || legalText.equalsIgnoreCase("") || !ActivityWrapper.isNetworkAvailable()) && legalURL != null && !legalURL.equalsIgnoreCase("null") && !legalURL.equalsIgnoreCase("")) {
                        String lang = languageCode;
                        // With no language code chosen, the locale recorded by SMSLocaleManager
                        // decides which language the title is fetched in.
                        if (TextUtils.isEmpty(languageCode)) {
                            lang = SMSLocaleManager.getOriginalLocale().getLanguage();
                        }
                        legalText = profileManager.getProfileText(legalURL, "tnc_title", lang);
                    }
                    if (legalText != null && !legalText.equalsIgnoreCase("")) {
                        // "<br>" tags are removed so that the label stays on one line on the
                        // button.
                        button_legal.setText(Html.fromHtml(legalText.replace("<br>", "")));
                    }
                } else {
                    hideButton(R.id.button_legal);
                }
            } else {
                hideButton(R.id.button_policy);
                hideButton(R.id.button_legal);
            }
        }
    }

    /**
     * Builds the country entries for the selection screen from the header entry of each loaded
     * profile, in profile order.
     */
    private static ArrayList<CarrierHandler> buildCountryList() {

        ArrayList<CarrierHandler> countryList = new ArrayList();
        ArrayList<SmsProfile> profileList = profileManager.getProfileList();

        // The "International" entry comes first and exists only when digpEnabled.
        if (digpEnabled) {
            CarrierHandler defaultHeader = new CarrierHandler();
            defaultHeader.countryName = "International";
            countryList.add(defaultHeader);
        }

        Iterator<SmsProfile> it = profileList.iterator();
        while (it.hasNext()) {
            SmsProfile currentProfile = it.next();

            // contains() relies on CarrierHandler equality, so profiles sharing a header add it
            // once; headers with an empty country name are skipped.
            if (!countryList.contains(currentProfile.getHeaderEntry()) && !currentProfile.getHeaderEntry().countryName.equalsIgnoreCase("")) {
                countryList.add(currentProfile.getHeaderEntry());
            }
        }
        return countryList;
    }

    /**
     * Adds one button per language to the country-selection menu, and all of them share
     * buttonClickListener.
     */
    private void setupCountrySelection() {
        LinearLayout menu = (LinearLayout) Start.currentActivity.findViewById(R.id.menu_country_selection);
        for (Button lang : SMSLocaleManager.buildLanguageButtons(menu)) {
            lang.setOnClickListener(buttonClickListener);
            menu.addView(lang);
        }
        if (AppUtils.getPrefString("PREFERENCES_SELECTED_LANGUAGE") == "") {
            // Any failure while hiding the back area is logged and does not stop the screen from
            // being built.
            try {
                final View back_button = Start.currentActivity.findViewById(R.id.relativeLayout_sk_back);
                back_button.setVisibility(View.GONE);
            } catch (Exception e) {
                AppUtils.log(e);
            }
        }
    }

    /**
     * Opens the store page. In wrapper mode it uses SMS.gameUrl and first returns to the game,
     * unless isIgp25; otherwise it builds the address from fullVersionUrl.
     */
    static void openWapStore() {
        AppUtils.log(" Open Wap store ");
        if (SMS.wrapperActive) {
            if (IGPConfig.igpEnabled || SMS.isIgp25) {
                // A layout-change event is reported only when IGP is enabled or isIgp25 is set.
                EventTracker.onLayoutChanged(555555);
            }
            if (!SMS.isIgp25) {
                comeBackFullGame2();
            }
            SMS.gameUrl = SMS.gameUrl.replace("ingameads", "201205igp");
            openUrl(SMS.gameUrl);
        } else {
            // An empty fullVersionUrl falls back to the config_wap_site string resource.
            if (fullVersionUrl.equalsIgnoreCase("")) {
                fullVersionUrl = Start.currentActivity.getResources().getString(R.string.config_wap_site);
            }
            fullVersionUrl = fullVersionUrl.replace("ingameads", "201205igp");
            // Replaces the value after "from=" with getIgpCode() and keeps everything from the
            // next "&" on. For example, "s?from=AB&x=1" becomes "s?from=" + code + "&x=1". The URL
            // must contain "from=" followed later by "&", or the split or substring throws.
            String[] temp = fullVersionUrl.split("from=");
            temp[1] = getIgpCode() + temp[1].substring(temp[1].indexOf("&"), temp[1].length());
            fullVersionUrl = temp[0] + "from=" + temp[1];
            openUrl(fullVersionUrl);
        }
    }

    /**
     * Chooses the screen that the back control leads to, based on getAction() and which selection
     * screen was seen last.
     */
    final void updateBackLayout() {
        AppUtils.log("update_back_in_layout_sms_buy_menu " + getAction());
        switch (getAction()) {
            case 1:
            case 2:
                // Both branches end the same way: single-carrier mode goes back to country
                // selection, and every other case goes to carrier selection.
                if (carrierList.size() > 1 && !singleCarrierFlag) {
                    setLayout(R.layout.layout_carrier_selection);
                    return;
                } else {
                    if (!singleCarrierFlag) {
                        setLayout(R.layout.layout_carrier_selection);
                        return;
                    } else {
                        setLayout(R.layout.layout_country_selection);
                        return;
                    }
                }
            case 3:
                setLayout(R.layout.layout_carrier_selection);
                return;
            case 4:
                // In wrapper mode with buyConfirmNeeded, back closes the app and does not change
                // layout.
                if (SMS.wrapperActive && buyConfirmNeeded) {
                    Start.currentActivity.exitApp();
                    return;
                }
                // The adsEnabled block and the code after it apply the same priority: the last
                // selection screen, then pending carrier selection, then a finished country check,
                // then the start layout.
                if (adsEnabled) {
                    if (lastLayoutId == R.layout.layout_country_selection || lastLayoutId == R.layout.layout_carrier_selection) {
                        setLayout(lastLayoutId);
                        return;
                    } else if (carrierSelectionPending) {
                        setLayout(R.layout.layout_carrier_selection);
                        return;
                    } else if (countryCheckDone) {
                        setLayout(R.layout.layout_country_selection);
                        return;
                    } else {
                        setLayout(getStartLayout());
                        return;
                    }
                }
                if (lastLayoutId == R.layout.layout_country_selection || lastLayoutId == R.layout.layout_carrier_selection) {
                    setLayout(lastLayoutId);
                    return;
                } else if (carrierSelectionPending) {
                    setLayout(R.layout.layout_carrier_selection);
                    return;
                } else if (countryCheckDone) {
                    setLayout(R.layout.layout_country_selection);
                    return;
                } else {
                    setLayout(getStartLayout());
                    return;
                }
            default:
                setLayout(getStartLayout());
                return;
        }
    }

    /**
     * Continues a purchase from the buy screen. It either shows success when the config is already
     * loaded, sends the SMS directly, or routes through a dialog or billing according to profile
     * fields.
     */
    final void continueSmsPurchase() {
        if (SmsState.configLoaded) {
            // The sent flag and bill type are stored before the layout changes, so a relaunch can
            // go to the unlock-code screen through startUnlockLayout.
            AppUtils.savePref("PREFERENCES_SMS_WAS_SENT", true);
            AppUtils.savePref("PREFERENCES_BILL_TYPE", getProfileField(7));
            setLayout(R.layout.layout_sms_sent_sucess);
        } else if (!alternateBuyButton) {
            // The SMS is sent directly with promo mode cleared when DIGP is off, when the wrapper
            // is active, or when profile field 15 is "255".
            if (!digpEnabled || SMS.wrapperActive || getProfileField(15).equalsIgnoreCase("255")) {
                Start.promoMode = false;
                Start.currentActivity.sendSmsRequest();
            } else if (hasPendingBilling) {
                String billing_type = getProfileField(7);
                String codes = getProfileField(19);
                // With pending billing the path depends on the bill type. MO shows dialog 5;
                // SILENT, MT-DR and MT send at once, except when field 15 is 7 and a profile
                // exists for one named carrier, which uses dialog 5; other types start billing
                // only if field 19 holds codes, and are otherwise only logged.
                if (billing_type.equalsIgnoreCase("MO")) {
                    Start.currentActivity.showDialog(5);
                } else if (billing_type.equalsIgnoreCase("SILENT") || billing_type.equalsIgnoreCase("MT-DR") || billing_type.equalsIgnoreCase("MT")) {
                    // Integer.parseInt throws if field 15 is not numeric.
                    if (Integer.parseInt(getProfileField(15)) == 7) {
                        if (findProfileByCarrier("Reliance Mobile", false) != null) {
                            Start.currentActivity.showDialog(5);
                        } else {
                            Start.currentActivity.sendSmsRequest();
                        }
                    } else {
                        Start.currentActivity.sendSmsRequest();
                    }
                } else if (codes != null && !codes.equalsIgnoreCase("null") && !codes.equalsIgnoreCase("")) {
                    Start.currentActivity.startBilling();
                } else {
                    AppUtils.log(" Is it special Billing type = " + billing_type + " ? profile id = " + getProfileField(0));
                }
            } else if (isSouthAsiaCountry()) {
                Start.promoMode = false;
                Start.currentActivity.sendSmsRequest();
            } else {
                Start.currentActivity.showDialog(5);
            }
        } else {
            // With alternateBuyButton, promo mode is cleared and dialog 7 is shown, whatever the
            // profile says.
            Start.promoMode = false;
            Start.currentActivity.showDialog(7);
        }
    }

    /**
     * Checks the SIM country against allowedCountries. "ALL" or an empty list allows every
     * country, "NONE" blocks all, and otherwise the list is split on commas and matched ignoring
     * case. An unknown (empty) SIM country is allowed. For example, "vn,th" with SIM "TH" passes;
     * entries are not trimmed, so "vn, th" would not match "th".
     */
    public static boolean isSimCountryAllowed() {
        boolean allowed = false;
        if (allowedCountries.equalsIgnoreCase("ALL") || allowedCountries.equals("")) {
            allowed = true;
        } else if (!allowedCountries.equalsIgnoreCase("NONE")) {
            String[] allowedCountryList = allowedCountries.split(",");
            String simCountryIso = ActivityWrapper.getSimCountry();
            if (simCountryIso.equals("")) {
                allowed = true;
            } else {
                AppUtils.log("Utils.getSimCountry() " + simCountryIso);
                for (String country : allowedCountryList) {
                    if (country.equalsIgnoreCase(simCountryIso)) {
                        allowed = true;
                        break;
                    }
                }
            }
        }
        return allowed;
    }

    /**
     * dialogShown is never reset here, so dialog 0 opens at most once per process unless other
     * code clears the flag.
     */
    private static void showInitialDialog() {
        if (!dialogShown) {
            dialogShown = true;
            Start.currentActivity.showDialog(0);
        }
    }

    public static String getBillingCode() {
        return billingCode;
    }

    /**
     * Stops the demo clock and keeps the time left. It acts only when a demo was requested, is not
     * already paused and not forced, and either compactButtons is set or the demo-end preference
     * is true.
     */
    public static void pauseDemo() {
        AppUtils.log("SMSModel: PauseDemo remainTime: " + false);
        if (!forceDemoStart && uiHandler != null && !demoPaused && demoRequested && (compactButtons || AppUtils.getPrefBoolean("PREFERENCES_DEMO_APPLICATION_END", false))) {
            // Time left is total demo time minus time used. For example, a total of 600000 ms with
            // 200000 ms elapsed since demoPauseTime leaves 400000.
            countdownStart = AppUtils.getDemoTime(demoDelay) - (SystemClock.elapsedRealtime() - demoPauseTime);
            AppUtils.log("SMSModel: PauseDemo remainTime: " + countdownStart);
            uiHandler.removeCallbacks(clock);
            if (compactButtons) {
                // The time left is persisted only with compactButtons, so it can survive a restart
                // in that mode.
                AppUtils.savePref("PREFERENCES_REMAIN_DEMO_TIME", countdownStart);
            }
            demoPaused = true;
        }
    }

    /**
     * Reposts the clock for the stored time left and clears the pause. Calling it without an
     * earlier pause does nothing.
     */
    public static void resumeDemo() {
        AppUtils.log("SMSModel: ResumeDemo remainTime: " + false + " TnB+Ads is avalable =  false");
        if (!forceDemoStart && uiHandler != null) {
            if (demoPaused) {
                AppUtils.log("SMSModel: ResumeDemo remainTime: " + countdownStart);
                // Less than one second left is rounded up to a 1000 ms delay, so the clock never
                // fires immediately on resume.
                if (countdownStart > 1000) {
                    uiHandler.postDelayed(clock, countdownStart);
                    // Moves demoPauseTime back so that now minus it again equals the time already
                    // used. With a 600000 ms total and 400000 ms left, it becomes now minus
                    // 200000, which keeps the next pauseDemo consistent.
                    demoPauseTime = SystemClock.elapsedRealtime() - (AppUtils.getDemoTime(demoDelay) - countdownStart);
                } else {
                    uiHandler.postDelayed(clock, 1000);
                }
                countdownStart = 0;
                demoPaused = false;
            }
        }
    }

    /**
     * True only for init states 1, 7 and 8 from AppUtils.getInitState().
     */
    public static boolean isStartableState() {
        int initState = AppUtils.getInitState();
        if (initState == 1 || initState == 7 || initState == 8) {
            return true;
        }
        return false;
    }

    /**
     * The cached profile id is stored per SIM operator, so changing SIM looks up a different key.
     * A hit also sets glclubActive as a side effect.
     */
    public static boolean hasCachedProfile() {
        String cached_id = AppUtils.getPrefString("PREFERENCES_CACHED_PROFILE" + simOperator);
        if (cached_id == null || (cached_id != null && cached_id.length() == 0)) {
            return false;
        }
        glclubActive = true;
        return true;
    }

    /**
     * Same per-operator lookup for the promo DIGP profile; a hit sets discountMode.
     */
    public static boolean hasCachedPromoProfile() {
        String discount_id = AppUtils.getPrefString("PREFERENCES_CACHED_DIGP_PROFILE_FOR_PROMO_BUILD" + simOperator);
        if (discount_id == null || (discount_id != null && discount_id.length() == 0)) {
            return false;
        }
        discountMode = true;
        return true;
    }

    /**
     * Picks the platform id in order: AppUtils.SMS_PLATFORMID, then SMS.extraInfo in wrapper mode,
     * then the PHONE-MODEL value. Null, empty and "0" all count as missing at each step.
     */
    public static String getPlatformId() {
        String result;
        if (AppUtils.SMS_PLATFORMID == null || AppUtils.SMS_PLATFORMID.equalsIgnoreCase("") || AppUtils.SMS_PLATFORMID.equalsIgnoreCase("0")) {
            if (!SMS.wrapperActive || SMS.extraInfo == null || SMS.extraInfo.equalsIgnoreCase("") || SMS.extraInfo.equalsIgnoreCase("0")) {
                result = javax.microedition.midlet.d.d(Start.currentActivity, "PHONE-MODEL");
                AppUtils.log("3 Platform ID from PHONE-MODEL = " + result);
            } else {
                result = SMS.extraInfo;
                AppUtils.log("2 Platform ID from SMS.DIGPPhoneModel = " + result);
            }
        } else {
            result = AppUtils.SMS_PLATFORMID;
            AppUtils.log("1 Platform ID from SMSUtils.SMS_PLATFORMID = " + result);
        }
        return result;
    }

    /**
     * Restores the background and shows the screen for the wrapper state. State 3 shows the legal
     * screen; state 4 with a legal purchase shows the recover screen, whose MO or non-MO variant
     * follows the legal key. Any other state reruns the current action.
     */
    public static void updateLayoutForState() {
        Start.currentActivity.getWindow().setBackgroundDrawable(backgroundDrawable);
        if (SMS.wrapperState == 3) {
            Start.smsModel.setLayout(R.layout.layout_legal);
        } else if (SMS.wrapperState == 4 && SMS.isLegalPurchased()) {
            if (SMS.getLegalKey().equalsIgnoreCase("MO")) {
                Start.smsModel.setLayout(R.layout.layout_recover_igp_mo);
            } else {
                Start.smsModel.setLayout(R.layout.layout_recover_igp);
            }
        } else {
            currentAction = -1;
            Start.smsModel.runAction(getAction());
        }
        // Billing is always switched off after this call, whichever layout was chosen.
        billingEnabled = false;
    }

    /**
     * Entry point for the unlock flow. lastLayoutId is set to the main menu first so back
     * navigation has a known origin. The checks run in order: launch mode 3 or 5, an already-sent
     * SMS, profile parsing still running, then the action.
     */
    public static void startUnlockLayout() {
        AppUtils.log(" startUnlockLayout ");
        Start.currentActivity.getWindow().setBackgroundDrawable(backgroundDrawable);
        lastLayoutId = R.layout.layout_main_menu;
        if (GameHelper.launchMode == 3) {
            Start.smsModel.setLayout(R.layout.layout_legal);
        } else if (GameHelper.launchMode == 5) {
            Start.smsModel.setLayout(R.layout.layout_help);
        } else if (AppUtils.getPrefBoolean("PREFERENCES_SMS_WAS_SENT", false)) {
            Start.smsModel.setLayout(R.layout.layout_input_code);
        } else if (GameHelper.isProfileParsing()) {
            Start.smsModel.setLayout(R.layout.layout_loading);
        } else {
            // Airtel mode without DIGP goes straight into the purchase and returns early, so
            // billingEnabled keeps its previous value on that path.
            if (airtelSupport && !digpEnabled) {
                Start.smsModel.continueSmsPurchase();
                return;
            }
            currentAction = -1;
            Start.smsModel.runAction(getAction());
        }
        billingEnabled = SmsState.billingEnabled;
    }

    /**
     * Prepares profiles, localization and price text before the purchase screens use them;
     * profileManager is created lazily on first call.
     */
    public static void initProfile() {
        AppUtils.log("initProfile SMSModel.isinitProfileListForDIGP = " + digpLoadPending + " SMSModel.isinitProfileListForTnB = " + isSmsDelivered);
        AppUtils.profileInitialized = false;
        if (profileManager == null) {
            profileManager = new ProfileManager();
        }
        // The DIGP profile loads only when both digpEnabled and digpProfilePending are set; the
        // TnB profile always loads.
        if (digpEnabled && digpProfilePending) {
            loadDigpProfile();
        }
        loadTnbProfile();
        if (digpEnabled) {
            AppUtils.log("Init map profile and texts in initProfile");
            profileManager.loadProfileKeys();
            profileManager.loadProfileTexts();
        }

        // Blocks the calling thread, polling every 50 ms, until profile parsing ends; an
        // interruption ends the wait silently.
        try {
            while (GameHelper.isProfileParsing()) {
                Thread.sleep(50);
            }
        } catch (Exception e) {
        }
        demoStarted = true;
        // billingHelper is created in both branches; only without glclubActive is the wrapper
        // localization restored as well.
        if (glclubActive) {
            if (billingHelper == null) {
                billingHelper = SMSLocaleManager.getInstance(Start.currentActivity);
            }
        } else {
            if (billingHelper == null) {
                billingHelper = SMSLocaleManager.getInstance(Start.currentActivity);
            }
            SMSLocaleManager.restoreWrapperLocalization();
        }
        // Price text is filled only when still empty. For actions other than 2 and 4 it is
        // cleared; for 2 and 4 the price info is computed unless legalBlocked.
        if (SMS.priceText == null || SMS.priceText.equalsIgnoreCase("")) {
            if (getAction() != 4 && getAction() != 2) {
                SMS.priceText = "";
                SMS.priceInfo = "";
            } else {
                if (SMS.legalBlocked) {
                    SMS.priceText = "";
                    SMS.priceInfo = "";
                } else {
                    SMS.priceInfo = getPriceText2();
                }
                getPriceTextWithoutTaxes2();
            }
        }
    }

    /**
     * Launches the full game activity named by packageName2 and activityClassName with IS_FULL
     * set, then finishes the current activity and marks the demo as over.
     */
    public static void startFullGame2() {
        AppUtils.log("SMSModel: ***** startFullGame() ***** ");
        AppUtils.log("SMSModel: TnB+Ads is avalable = " + false);
        AppUtils.log("javax.microedition.midlet.MIDlet.m_isDemo = " + javax.microedition.midlet.d.bvg);
        demoRequested = false;
        demoEnded = false;
        // The default localization is restored before the launch, so the next activity does not
        // keep the purchase screen's language.
        if (billingHelper == null) {
            billingHelper = SMSLocaleManager.getInstance(Start.currentActivity);
        }
        SMSLocaleManager.restoreDefaultLocalization();
        ComponentName comp = new ComponentName(packageName2, activityClassName);
        AppUtils.savePref("PREFERENCES_DIGP_STARTED", true);

        Intent intent = new Intent();
        intent.setComponent(comp);
        intent.addFlags(536870912);
        intent.addFlags(131072);
        intent.putExtra("IS_FULL", "full");

        Start.currentActivity.getIntent();
        // Push data passes on only if the stored bundle has a "pn_data_bundle" entry; pn_title is
        // copied only when present.
        Bundle _pushBundle = pushBundle;
        if (_pushBundle != null) {
            Bundle b = _pushBundle.getBundle("pn_data_bundle");
            if (b != null) {
                AppUtils.log(" infopush: " + b.getString("infopush"));
                intent.putExtra("pn_data_bundle", b);
                intent.putExtra("START_FROM_PUSH", true);
                if (_pushBundle.getString("pn_title") != null) {
                    intent.putExtra("pn_title", _pushBundle.getString("pn_title"));
                }
            }
        }

        // skipFullGameLaunch suppresses one launch while d.buy is set and is then cleared.
        // compactButtons also suppresses the launch, but the current activity is finished either
        // way.
        if (skipFullGameLaunch && javax.microedition.midlet.d.buy != null) {
            skipFullGameLaunch = false;
        } else if (!compactButtons) {
            Start.currentActivity.startActivity(intent);
        }

        Start.currentActivity.finish();
        // With ads enabled, the session's sent flag and status are reset for the next session.
        if (adsEnabled) {
            SessionState.sentFlag = false;
            SessionState.status = 0;
        }
        demoLaunched = true;
        javax.microedition.midlet.d.bvg = false;
        javax.microedition.midlet.d.bvh = false;
        fullGameLaunched = true;
        if (compactButtons) {
            GameHelper.stopDemoTimer();
        }

    }

    /**
     * Returns from the purchase flow to the calling activity or the IGP screens, posts an app
     * exit, clears the wrapper state and restores the fallback profile after pending billing.
     */
    public static void comeBackFullGame2() {
        AppUtils.log("SMSModel: ***** comeBackFullGame() *****  SMS.DIGP= " + SMS.wrapperActive);
        if (Start.currentActivity != null) {
            if (billingHelper == null) {
                billingHelper = SMSLocaleManager.getInstance(Start.currentActivity);
            }
            SMSLocaleManager.restoreDefaultLocalization();
        }
        String igpActivityName = activityClassName;
        if (SMS.wrapperActive) {
            // In wrapper mode the target is SMS.currentGameCode when set, otherwise
            // activityClassName.
            igpActivityName = SMS.currentGameCode != null && SMS.currentGameCode.length() > 0 ? SMS.currentGameCode : activityClassName;
            // For the screenshot target, the IGP activity is brought up first and the screenshot
            // activity is then started from it, so both are on the stack in that order.
            if (igpActivityName.equals("com.solsatra.android2d.igp.IGPScreenshot") && !SMS.sendPending) {
                ComponentName comp = new ComponentName(packageName2, "com.solsatra.android2d.igp.IGP");
                Intent intent = new Intent();
                intent.setComponent(comp);
                intent.addFlags(536870912);
                intent.addFlags(131072);
                IGP.instance.startActivity(intent);

                comp = new ComponentName(packageName2, igpActivityName);
                intent = new Intent();
                intent.setComponent(comp);
                intent.addFlags(536870912);
                intent.addFlags(131072);
                IGPScreenshot.instance.startActivity(intent);
            }
            // Targets other than IGP are started from the current activity; the IGP target is
            // started from IGP.instance.
            if (!igpActivityName.equals("com.solsatra.android2d.igp.IGP")) {
                if (!SMS.sendPending || !igpActivityName.equals("com.solsatra.android2d.igp.IGPPHD")) {
                    ComponentName comp = new ComponentName(packageName2, igpActivityName);
                    Intent backIntent = new Intent();
                    backIntent.setComponent(comp);
                    backIntent.addFlags(536870912);
                    backIntent.addFlags(131072);
                    Start.currentActivity.startActivity(backIntent);
                } else {
                    ComponentName comp = new ComponentName(packageName2, igpActivityName);
                    Intent backIntent = new Intent();
                    backIntent.setComponent(comp);
                    backIntent.addFlags(536870912);
                    backIntent.addFlags(131072);
                    ((Activity) null).startActivity(backIntent);
                }
            } else {
                ComponentName comp = new ComponentName(packageName2, "com.solsatra.android2d.igp.IGP");
                Intent intent = new Intent();
                intent.setComponent(comp);
                intent.addFlags(536870912);
                intent.addFlags(131072);
                IGP.instance.startActivity(intent);
            }
        }
        demoLaunched = true;
        // Posted to the main looper, so ExitAppRunnable runs only after the current main-thread
        // work finishes; if this method runs on the main thread, that is after it returns.
        new Handler(Looper.getMainLooper()).post(new ExitAppRunnable());
        SMS.wrapperActive = false;
        SMS.wrapperState = 0;
        // Finishes the current activity only if it was started as the full game or a full launch
        // already happened; request 111 is closed only when there is no game code.
        if (AppUtils.getCurrentActivity() != null && (AppUtils.getCurrentActivity().getIntent().hasExtra("IS_FULL") || fullGameLaunched)) {
            if (SMS.currentGameCode == null || SMS.currentGameCode.length() <= 0) {
                AppUtils.getCurrentActivity().finishActivity(111);
            }
            Start.currentActivity.finish();
        }
        // Sleeps one second on the calling thread before resetting session and launch state.
        try {
            Thread.sleep(1000);
        } catch (Exception e2) {
        }
        if (adsEnabled) {
            SessionState.sentFlag = false;
            SessionState.status = 0;
        }
        GameHelper.demoStarted = false;
        GameHelper.launchMode = 0;
        // When billing was pending and a fallback exists, the fallback becomes current again, and
        // with DIGP the standard profile is taken from the backup.
        if (hasPendingBilling && profileManager.getFallbackProfile() != null) {
            if (digpEnabled) {
                profileManager.setStandardProfile(profileManager.getBackupProfile());
            }
            profileManager.setCurrentProfile2(profileManager.getFallbackProfile());
        }
        hasPendingBilling = false;
        PromoConfig.promoIndex = -1;
    }

}
