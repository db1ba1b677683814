/*
 * Drives the app's demo, purchase and unlock screens by swapping the current activity's content
 * view to a layout id and then wiring that screen's views from shared static state, stored
 * preferences and the active SMS profile. setLayout is the single entry point. It may redirect to
 * a different layout, loop to the next splash screen, or call itself again, for example after a
 * language fallback. Each pass records the current and previous layout ids and, for most layouts,
 * saves the current one to preferences. It then collects the screen's buttons into a list that
 * gets the shared click listener at the end. The splash chain runs operator logo, then company
 * logo, then either the loading screen or the start layout, with scheduled timers between steps.
 */
package com.solsatra.android.GloftSMIF;

import android.graphics.drawable.InsetDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.android2d.igp.IGPConfig;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Holds the flow's state in static fields that setLayout reads and updates, so every instance sees
 * the same layout history, flags and timers; only the per-screen button list and the click
 * listener belong to an instance.
 */
final public class DemoFlow
{
    public static ProfileManager profileManager;
    public static String packageName;
    private static String gameCode;
    /**
     * Nonzero means the operator splash has not been shown yet; the operator case sets it to 0 on
     * first display so a later pass skips straight to the company logo.
     */
    static int operatorLogoId;
    /**
     * Same one-shot rule as operatorLogoId: nonzero on the first company-logo pass (which
     * schedules the next screen after a delay), zero afterwards so the next pass moves on at once.
     */
    static int solsatraLogoId;
    /**
     * Total demo play time passed to AppPrefs.getRemainingTime; the result is divided by 1000
     * wherever it is shown as seconds.
     */
    private static long demoDuration;
    public static int defaultDemoAttempts;
    static ProfileRequestHandler profileRequestHandler;
    static CarrierHandler carrierHandler;
    /**
     * The single SMS-sending countdown; the sms_sending case cancels any previous one before
     * starting a new one, and unlock screens may cancel it.
     */
    private static CountDownTimer countdown;
    static boolean useAds = false;
    /**
     * Layout id last passed through setLayout after any redirect; -1 means none yet, and setLayout
     * returns immediately if asked for -1.
     */
    public static int currentLayoutId = -1;
    /**
     * Layout to return to from a screen with a back button; updated only when entering such a
     * screen from a different layout, so redrawing the same screen keeps the earlier target.
     */
    private static int lastLayoutId = -1;
    private static boolean disableNewUnlockCode = false;
    /**
     * Delay in milliseconds between splash steps (3000 by default); a value of 0 or less makes the
     * operator screen jump straight to the start layout.
     */
    private static long defaultDelay = 3000L;
    /**
     * Cleared after the main menu is rebuilt in setLayout.
     */
    static boolean mainMenuDirty = false;
    /**
     * Set while the recovery note screen is shown and cleared each time the main menu is built.
     */
    static boolean recoveryShown = false;
    /**
     * Guard for the offline English fallback: set before the one recursive setLayout that applies
     * it, so the repeat pass builds the screen instead of recursing again, and reset on that
     * normal pass.
     */
    private static boolean languageFallbackApplied = false;
    private static boolean alternateBuyButton = false;
    /**
     * Code typed on the input-code screen, put back into the field whenever that layout is
     * rebuilt.
     */
    public static String enteredCode = "";
    /**
     * Age text put back into the age field when the age gate is rebuilt; the gender flags below
     * restore the two checkboxes the same way.
     */
    public static String ageText = "";
    public static boolean maleChecked = false;
    public static boolean femaleChecked = false;
    public static boolean isBullet;
    public static String simOperator;
    public static int smsTimeout;
    public static String languageCode;
    public static String indiaAgeText;
    public static boolean cancelTimersOnUnlock;
    public static InsetDrawable backgroundDrawable;
    private static boolean confirmPopup;
    /**
     * One-shot bypass of the purchase confirmation popup: setLayout checks it before redirecting
     * and then clears it on the same pass, so it affects only the next buy-menu request.
     */
    public static boolean skipConfirmPopup;
    public static boolean inGameUnlockMode;
    public static boolean useTnBPromo;
    public static boolean scheduleUnlockReminder;
    public static boolean useCarrierLegalText;
    public static boolean legalTextListEnabled;
    public static boolean directToGame;
    public static boolean airtelSupport;
    public static boolean forceEnglishFallback;
    private static boolean showPriceOnBuyButton;
    public static boolean forceMainMenu;
    public static boolean walletEnabled;
    public static boolean compactButtons;
    /**
     * Height in dp for compact buttons, converted to pixels with the display metrics before it is
     * applied to a button's layout params.
     */
    private static int compactButtonHeight;
    static boolean ageInvalid;
    static boolean genderChosen;
    public static boolean gameLoaded;
    public static boolean hideAltExitButton;
    public static Timer layoutSchedulerTimer;
    /**
     * Buttons of the screen being built; recreated on every setLayout pass and given
     * buttonClickListener at the end of that pass.
     */
    private ArrayList<Button> buttons;
    private View.OnClickListener buttonClickListener;

    /**
     * Shows the given layout and wires its views, handling redirects first: the direct-launch or
     * wrapper main menu and the wallet promo in unlock mode start the game instead, and a buy-menu
     * request may become the confirm popup. The method then records layout history, sets the
     * content view on the UI thread, and runs the case for the layout. Some cases change layoutId
     * and continue the loop, some schedule a later layout and return, and some call setLayout
     * again. Cases that break out of the switch fall through to the shared back-button and
     * listener binding.
     */
    public final void setLayout(int layoutId)
    {
        // Loops again when a layout redirects straight to another one
        while (true)
        {
            AppPrefs.log("setLayout : " + layoutId);
            if (layoutId == -1)
            {
                return;
            }
            // && binds tighter than ||, so this reads as (wrapper active and main menu requested)
            // or (direct launch with launchState 0 and forceMainMenu not set); either one launches
            // the game instead of showing a screen.
            if (SMS.wrapperActive && layoutId == R.layout.layout_main_menu || SMS.directLaunch && SMS.launchState == 0 && !forceMainMenu)
            {
                launchGame();
                return;
            }
            if (inGameUnlockMode && walletEnabled && PromoConfig.promoIndex != -1 && layoutId == R.layout.layout_main_menu)
            {
                launchGame();
                return;
            }
            // Redirects a buy-menu request to the confirmation popup only when coming from another
            // screen, excluding the legal screen; re-showing the buy menu or coming back from
            // legal text goes straight to it.
            if (confirmPopup && layoutId == R.layout.layout_sms_buy_menu && DemoFlow.currentLayoutId != R.layout.layout_sms_buy_menu && !skipConfirmPopup
                    && DemoFlow.currentLayoutId != R.layout.layout_legal && !SMS.wrapperActive)
            {
                layoutId = R.layout.layout_confirm_popup;
            }
            // The skip flag is consumed here whether or not it blocked a redirect, so it never
            // carries over to a later request.
            if (skipConfirmPopup)
            {
                skipConfirmPopup = false;
            }
            if (IGPConfig.enabled || SMS.trackLayouts || !SMS.wrapperActive)
            {
                LayoutTracker.trackLayout(layoutId);
            }
            // Compared against the old currentLayoutId before it is overwritten on the next step;
            // the order matters, because after the assignment the two would always be equal.
            if (hasBackButton(layoutId) && layoutId != DemoFlow.currentLayoutId)
            {
                lastLayoutId = DemoFlow.currentLayoutId;
            }
            DemoFlow.currentLayoutId = layoutId;
            // currentLayoutId already equals layoutId at this point, so both checks test the new
            // layout: the wait-to-copy and SMS-sending screens are never written to
            // PREFERENCES_CURRENT_LAYOUT here.
            if (layoutId != R.layout.layout_wait_to_copy && DemoFlow.currentLayoutId != R.layout.layout_sms_sending)
            {
                AppPrefs.save("PREFERENCES_CURRENT_LAYOUT", Integer.valueOf(DemoFlow.currentLayoutId));
            }
            // runOnUiThread runs the runnable at once when already on the UI thread and posts it
            // otherwise; the findViewById calls below run after this line on the calling thread.
            Start.currentActivity.runOnUiThread(new ContentViewRunnable(this));
            // A fresh list per pass, so buttons from the previous screen never get the listener
            // again.
            buttons = new ArrayList<>();
            switch (DemoFlow.currentLayoutId)
            {
                case -1:
                {
                    getButtons().add((Button) Start.currentActivity.findViewById(-2));
                    getButtons().add((Button) Start.currentActivity.findViewById(-3));
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_exit));
                    break;
                }
                case R.layout.layout_acceptance_link:
                {
                    // Language for the legal links: the chosen languageCode, or the device's
                    // original locale language when none is set; "ec" is passed on as "es" for the
                    // URL lookups.
                    String lang = DemoFlow.languageCode;
                    if (TextUtils.isEmpty(DemoFlow.languageCode))
                    {
                        lang = LocaleManager.getOriginalLocale().getLanguage();
                    }
                    if (lang.equalsIgnoreCase("ec"))
                    {
                        lang = "es";
                    }
                    String privacyUrl = ActivityWrapper.getPrivacyPolicyUrl(Start.currentActivity, lang);
                    String termsUrl = ActivityWrapper.getTermsUrl(Start.currentActivity, lang);
                    String licenseUrl = ActivityWrapper.getLicenseUrl(lang, true);
                    TextView privacyView = (TextView) Start.currentActivity.findViewById(R.id.txt_Privacy_Policy);
                    // OR-ing paint flag 8 (Paint.UNDERLINE_TEXT_FLAG) into the existing flags
                    // underlines the text so it reads as a link.
                    privacyView.setPaintFlags(privacyView.getPaintFlags() | 8);
                    privacyView.setOnClickListener(new AcceptancePrivacyClickListener(this, privacyUrl));
                    TextView termsView = (TextView) Start.currentActivity.findViewById(R.id.txt_Term);
                    termsView.setPaintFlags(privacyView.getPaintFlags() | 8);
                    termsView.setOnClickListener(new AcceptanceTermsClickListener(this, termsUrl));
                    TextView licenseView = (TextView) Start.currentActivity.findViewById(R.id.txt_License);
                    licenseView.setPaintFlags(privacyView.getPaintFlags() | 8);
                    licenseView.setOnClickListener(new AcceptanceLicenseClickListener(this, licenseUrl));
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_acceptance_link));
                    break;
                }
                case R.layout.layout_age_gate:
                {
                    // Offline with forceEnglishFallback: switch to English once and rebuild the
                    // same layout. The break then leaves the outer pass to run the shared binding
                    // over whatever list getButtons() returns after the nested call.
                    if (!ActivityWrapper.isOnline() && forceEnglishFallback && !languageFallbackApplied)
                    {
                        languageFallbackApplied = true;
                        DemoFlow.languageCode = "EN";
                        LocaleManager.setLanguage("EN");
                        setLayout(R.layout.layout_age_gate);
                        break;
                    }
                    // Reset on a normal pass so the fallback can apply again on a later offline
                    // visit.
                    languageFallbackApplied = false;
                    // The age event was already sent, so the gate is skipped: the main menu is
                    // shown unless directToGame is set or the game is already unlocked, in which
                    // case continueToGame runs.
                    if (AppPrefs.isSet("PREFERENCES_USER_SENT_EVENT_AGE"))
                    {
                        if (!directToGame && !AppPrefs.isSet("PREFERENCES_GAME_UNLOCKED"))
                        {
                            setLayout(R.layout.layout_main_menu);
                            break;
                        }
                        continueToGame();
                        break;
                    }
                    String lang = DemoFlow.languageCode;
                    if (TextUtils.isEmpty(DemoFlow.languageCode))
                    {
                        lang = LocaleManager.getOriginalLocale().getLanguage();
                    }
                    if (lang.equalsIgnoreCase("ec"))
                    {
                        lang = "es";
                    }
                    LinearLayout askAgeLayout = (LinearLayout) Start.currentActivity.findViewById(R.id.linear_ask_age);
                    // View.GONE (8) removes the age row from the layout when age is not asked; the
                    // null check covers a layout variant that has no such row.
                    if (!shouldAskAge() && askAgeLayout != null)
                    {
                        askAgeLayout.setVisibility(8);
                    }
                    String privacyUrl = ActivityWrapper.getPrivacyPolicyUrl(Start.currentActivity, lang);
                    String termsUrl = ActivityWrapper.getTermsUrl(Start.currentActivity, lang);
                    String licenseUrl = ActivityWrapper.getLicenseUrl(lang, true);
                    CheckBox maleBox = (CheckBox) Start.currentActivity.findViewById(R.id.chk_Male);
                    maleBox.setChecked(maleChecked);
                    CheckBox femaleBox = (CheckBox) Start.currentActivity.findViewById(R.id.chk_Female);
                    femaleBox.setChecked(femaleChecked);
                    EditText ageInput = (EditText) Start.currentActivity.findViewById(R.id.editText_Age);
                    ageInput.setOnTouchListener(new AgeInputTouchListener(this));
                    if (ageText != "")
                    {
                        ageInput.setText(ageText);
                    }
                    // Each checkbox listener receives the opposite box, so a click handler can act
                    // on both boxes.
                    maleBox.setOnClickListener(new MaleCheckListener(this, femaleBox));
                    femaleBox.setOnClickListener(new FemaleCheckListener(this, maleBox));
                    TextView privacyView = (TextView) Start.currentActivity.findViewById(R.id.txt_Privacy_Policy);
                    privacyView.setPaintFlags(privacyView.getPaintFlags() | 8);
                    privacyView.setOnClickListener(new AgeGatePrivacyClickListener(this, privacyUrl));
                    TextView termsView = (TextView) Start.currentActivity.findViewById(R.id.txt_Term);
                    termsView.setPaintFlags(privacyView.getPaintFlags() | 8);
                    termsView.setOnClickListener(new AgeGateTermsClickListener(this, termsUrl));
                    TextView licenseView = (TextView) Start.currentActivity.findViewById(R.id.txt_License);
                    licenseView.setPaintFlags(privacyView.getPaintFlags() | 8);
                    licenseView.setOnClickListener(new AgeGateLicenseClickListener(this, licenseUrl));
                    TextView playGameView = (TextView) Start.currentActivity.findViewById(R.id.txt_to_play_this_game);
                    // Only a non-null, non-empty indiaAgeText replaces the XXXX placeholder in the
                    // string; for example "15" turns "...XXXX..." into "...15...". Otherwise the
                    // layout's default text stays.
                    if (indiaAgeText != null && !indiaAgeText.equalsIgnoreCase(""))
                    {
                        playGameView.setText(Start.currentActivity.getResources().getString(R.string.TO_PLAY_GAME_FOR_INDIA)
                                .replace("XXXX", indiaAgeText));
                    }
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_accept));
                    break;
                }
                case R.layout.layout_carrier_selection:
                    showCarrierSelection(carrierHandler);
                    break;
                case R.layout.layout_confirm_popup:
                {
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_popup_confirm_later));
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_popup_confirm_buy));
                    break;
                }
                case R.layout.layout_confirm_resetage:
                {
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_reset_age));
                    break;
                }
                case R.layout.layout_country_selection:
                    showCountrySelection();
                    break;
                case R.layout.layout_demo_ended:
                {
                    // Once an SMS purchase was sent, the screen offers code entry and hides the
                    // buy button; before that it offers the buy button and hides code entry.
                    if (AppPrefs.getBoolean("PREFERENCES_SMS_WAS_SENT", false))
                    {
                        getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_insert_code));
                        hideView(R.id.button_get_the_game);
                        if (useAds)
                        {
                            hideView(R.id.button_get_the_game_ads);
                        }
                    } else
                    {
                        getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_get_the_game));
                        hideView(R.id.button_insert_code);
                    }
                    // With airtel support the SMS text is appended to the demo-ended message
                    // through an HTML break, but only while no SMS has been sent; the support
                    // button is relabelled and made clickable.
                    if (!airtelSupport)
                    {
                        hideView(R.id.button_support);
                    } else
                    {
                        TextView demoEndedView = (TextView) Start.currentActivity.findViewById(R.id.textView_demo_ended);
                        String demoEndedText = Start.currentActivity.getString(R.string.MAINTEXT_DEMO_ENDED);
                        demoEndedView.setText(Html.fromHtml(!AppPrefs.getBoolean("PREFERENCES_SMS_WAS_SENT", false) ? demoEndedText + "<br>" + getSmsText()
                                : demoEndedText));
                        ((Button) Start.currentActivity.findViewById(R.id.button_support))
                                .setText(Start.currentActivity.getString(R.string.MENUITEM_SUPPORT_AIRTEL));
                        getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_support));
                    }
                    // The ads buy button is hidden on both branches; when ads are on and the price
                    // is not shown, the normal buy button is added to the list again.
                    if (useAds && !showPriceOnBuyButton)
                    {
                        hideView(R.id.button_get_the_game_ads);
                        getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_get_the_game));
                    } else
                    {
                        hideView(R.id.button_get_the_game_ads);
                    }
                    // Builds a two-line buy label. The profile is the DIGP profile for a TnB promo
                    // under the wrapper and the current profile otherwise. The price line is empty
                    // when the profile is missing or isPriceHidden says so, and an empty price
                    // line leaves only the plain label.
                    if (showPriceOnBuyButton)
                    {
                        Button button = (Button) Start.currentActivity.findViewById(R.id.button_get_the_game);
                        SmsProfile profile;
                        if (useTnBPromo && SMS.wrapperActive)
                        {
                            profile = profileManager.getDigpProfile();
                        } else
                        {
                            profile = profileManager.getCurrentProfile();
                        }
                        String priceText;
                        if (profile != null)
                        {
                            if (isPriceHidden(profile))
                            {
                                priceText = "";
                            } else
                            {
                                String formattedPrice = profile.getProperty(4);
                                profile.getProperty(10);
                                // The (PRICE) template is filled with profile property 4; a
                                // language suffix from buildPriceSuffix is appended unless it is
                                // null or the literal text "null".
                                priceText = (String) formatPrice("(PRICE)", formattedPrice);
                                String suffix;
                                if (DemoFlow.languageCode != null && !DemoFlow.languageCode.equalsIgnoreCase(""))
                                {
                                    suffix = buildPriceSuffix(DemoFlow.languageCode);
                                } else
                                {
                                    suffix = buildPriceSuffix(LocaleManager.getOriginalLocale().getLanguage());
                                }
                                if (suffix != null && !suffix.equalsIgnoreCase("null"))
                                {
                                    priceText = priceText + suffix;
                                }
                            }
                        } else
                        {
                            priceText = "";
                            AppPrefs.log("profile is null ");
                        }
                        String buyText = Start.currentActivity.getString(R.string.MENUITEM_BUY_FULL_VERSION);
                        if (priceText != null && !priceText.equalsIgnoreCase(""))
                        {
                            // Worked spans: with buyText "Buy" (3 chars) and price "1 EUR", the
                            // text is "Buy\n1 EUR"; chars 0–3 are drawn at 2x and chars 3–9
                            // (newline included) at 0.75x. Flag 18 is
                            // Spanned.SPAN_INCLUSIVE_INCLUSIVE.
                            SpannableString buttonText = new SpannableString(buyText + "\n" + priceText);
                            buttonText.setSpan(new RelativeSizeSpan(2.0F), 0, buyText.length(), 18);
                            buttonText.setSpan(new RelativeSizeSpan(0.75F), buyText.length(), buttonText.length(), 18);
                            button.setText(buttonText);
                            // For a TnB promo the label is rebuilt from the standard profile's
                            // price and the current profile's promo price by setPromoPriceText,
                            // replacing the text just set, unless the relevant profile hides its
                            // price.
                            if (useTnBPromo)
                            {
                                if (profileManager.getStandardProfile() == null)
                                {
                                    AppPrefs.log("s_SMSProfileManager.getStandardProfile() == null");
                                }
                                String standardBuyText = Start.currentActivity.getString(R.string.MENUITEM_BUY_FULL_VERSION);
                                String formattedPriceStandard = profileManager.getStandardProfile().getProperty(4);
                                String wholeString = standardBuyText + "\n" + formattedPriceStandard;
                                String formattedPricePromo = profileManager.getCurrentProfile().getProperty(4);
                                AppPrefs.log(" formattedPriceStandard = " + formattedPriceStandard + "  formattedPricePromo " + formattedPricePromo);
                                if (!isPriceHidden(SMS.wrapperActive ? profileManager.getDigpProfile() : profileManager.getCurrentProfile()))
                                {
                                    setPromoPriceText(button, wholeString, formattedPriceStandard, formattedPricePromo);
                                }
                            }
                        } else
                        {
                            button.setText(buyText);
                        }
                        // The unlock reminder is scheduled only while the buy button is enabled
                        // and no SMS was sent; the promo button is hidden on both branches.
                        if (useTnBPromo && scheduleUnlockReminder)
                        {
                            if (button.isEnabled() && !AppPrefs.getBoolean("PREFERENCES_SMS_WAS_SENT", false))
                            {
                                AppPrefs.getContext();
                                DemoUnlockReceiver.scheduleReminder();
                            }
                            hideView(WalletHelper.promoButtonId);
                        } else
                        {
                            hideView(WalletHelper.promoButtonId);
                        }
                        // Wallet button condition, beyond walletEnabled and no SMS sent: with the
                        // wallet app installed, a non-empty wallet account is required; without
                        // it, the device must be online. Otherwise the wallet button is hidden.
                        if (walletEnabled && !AppPrefs.getBoolean("PREFERENCES_SMS_WAS_SENT", false)
                                && (!ActivityWrapper.hasWalletApp() || !WalletHelper.getWalletAccount().equals(""))
                                && (ActivityWrapper.hasWalletApp() || ActivityWrapper.isOnline()))
                        {
                            String walletText = Start.currentActivity.getString(R.string.TEXT_WALLET_BUTTON);
                            Button walletButton = (Button) Start.currentActivity.findViewById(WalletHelper.walletButtonId);
                            SpannableString walletButtonText = new SpannableString(buyText + "\n" + walletText);
                            walletButtonText.setSpan(new RelativeSizeSpan(2.0F), 0, buyText.length(), 18);
                            walletButtonText.setSpan(new RelativeSizeSpan(0.75F), buyText.length(), walletButtonText.length(), 18);
                            walletButton.setText(walletButtonText);
                        } else
                        {
                            hideView(WalletHelper.walletButtonId);
                        }
                    } else if (walletEnabled && !AppPrefs.getBoolean("PREFERENCES_SMS_WAS_SENT", false)
                            && (!ActivityWrapper.hasWalletApp() || !WalletHelper.getWalletAccount().equals(""))
                            && (ActivityWrapper.hasWalletApp() || ActivityWrapper.isOnline()))
                    {
                        if (walletEnabled)
                        {
                            Button walletButton = (Button) Start.currentActivity.findViewById(WalletHelper.walletButtonId);
                            String walletText = Start.currentActivity.getString(R.string.TEXT_WALLET_BUTTON);
                            walletButton.setText(Start.currentActivity.getString(R.string.MENUITEM_BUY_FULL_VERSION) + "\n" + walletText);
                        }
                    } else
                    {
                        hideView(WalletHelper.walletButtonId);
                    }
                    // Exit is always clickable on the demo-ended screen, whatever branch ran
                    // above.
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_exit));
                    break;
                }
                case R.layout.layout_gameloftlogo:
                    AppPrefs.log(" m_iSolsatra_Logo_Id " + solsatraLogoId);
                    // First pass with a nonzero id: zero it and schedule the next screen after
                    // defaultDelay. That is the start layout when nothing needs loading and the
                    // loading screen otherwise. The return skips listener binding, since the logo
                    // screen has no buttons in this case.
                    if (solsatraLogoId != 0)
                    {
                        solsatraLogoId = 0;
                        if (!ResourceLoader.needsLoading)
                        {
                            scheduleLayout(getStartLayout(), defaultDelay);
                            return;
                        }
                        scheduleLayout(R.layout.layout_loading, defaultDelay);
                        return;
                    }
                    // A later pass moves on at once: to the start layout when no loading is
                    // needed, or loops to the loading layout while the game is not loaded; if it
                    // is already loaded, nothing more happens.
                    if (!ResourceLoader.needsLoading)
                    {
                        setLayout(getStartLayout());
                        return;
                    }
                    if (!gameLoaded)
                    {
                        layoutId = R.layout.layout_loading;
                        continue;
                    }
                    return;
                case R.layout.layout_glclub_more_tyc:
                {
                    // Without a current profile there is no carrier prefix for the text resource,
                    // so onProfileMissing handles it and nothing is shown.
                    if (profileManager.getCurrentProfile() == null)
                    {
                        onProfileMissing();
                        break;
                    }
                    // The text resource is named after profile property 0 plus "_GLClubText" and
                    // read as ISO-8859-1; element 1 of the returned array holds the
                    // <glclub_more_legal> section.
                    String moreLegalText = AppPrefs.readTextResource(profileManager.getCurrentProfile().getProperty(0) + "_GLClubText", "iso-8859-1", "<glclub_more_legal>")[1];
                    ((TextView) Start.currentActivity.findViewById(R.id.textView_more_tyc_glclub_text))
                            .setText(Html.fromHtml(formatLegalText(moreLegalText)));
                    break;
                }
                case R.layout.layout_glclub_tyc:
                {
                    setGlClubText(R.id.textView_tyc_glclub_text, 5);
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_full_tyc));
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_join_glclub));
                    String moreLegalText = "";
                    // Any failure here, such as a missing profile or resource, leaves
                    // moreLegalText empty, which hides the full-terms button below.
                    try
                    {
                        moreLegalText = AppPrefs.readTextResource(profileManager.getCurrentProfile().getProperty(0) + "_GLClubText", "iso-8859-1", "<glclub_more_legal>")[1];
                    } catch (Exception e)
                    {
                    }
                    // The full-terms button stays only when there is real text; empty text or the
                    // literal "null" hides it.
                    if (moreLegalText != null && !moreLegalText.equals("") && !moreLegalText.equals("null"))
                    {
                        break;
                    }
                    hideView(R.id.button_full_tyc);
                    break;
                }
                case R.layout.layout_help:
                    setupHelpLayout();
                    break;
                case R.layout.layout_input_code:
                {
                    // In in-game unlock mode the hint text changes and the screen adds exit, help
                    // and new-code buttons. Help and new-code appear only after an SMS was sent,
                    // and new-code also needs disableNewUnlockCode to be false.
                    if (inGameUnlockMode)
                    {
                        ((TextView) Start.currentActivity.findViewById(R.id.text_view_trials_messasge))
                                .setText(R.string.MAINTEXT_UNLOCK_VIRTUAL_KEYPAD);
                    }
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_confirm_code));
                    if (inGameUnlockMode)
                    {
                        getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_exit));
                        if (compactButtons && DemoFlow.languageCode.equalsIgnoreCase("pl"))
                        {
                            Button button = (Button) Start.currentActivity.findViewById(R.id.button_exit);
                            // applyDimension with unit 1 (TypedValue.COMPLEX_UNIT_DIP) turns dp
                            // into pixels: compactButtonHeight 40 on a density-2.0 screen gives 80
                            // px. requestLayout then applies the new height.
                            button.getLayoutParams().height = (int) TypedValue.applyDimension(1, compactButtonHeight,
                                    Start.currentActivity.getResources().getDisplayMetrics());
                            button.requestLayout();
                        }
                        if (AppPrefs.getBoolean("PREFERENCES_SMS_WAS_SENT", false))
                        {
                            getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_help));
                            if (disableNewUnlockCode)
                            {
                                hideView(R.id.button_get_new_unlock_code);
                            } else
                            {
                                getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_get_new_unlock_code));
                                if (compactButtons && (DemoFlow.languageCode.equalsIgnoreCase("it") || DemoFlow.languageCode.equalsIgnoreCase("de")
                                        || DemoFlow.languageCode.equalsIgnoreCase("br")))
                                {
                                    Button button = (Button) Start.currentActivity.findViewById(R.id.button_get_new_unlock_code);
                                    button.getLayoutParams().height = (int) TypedValue.applyDimension(1, compactButtonHeight,
                                            Start.currentActivity.getResources().getDisplayMetrics());
                                    button.requestLayout();
                                }
                            }
                        } else
                        {
                            hideView(R.id.button_get_new_unlock_code);
                            hideView(R.id.button_help);
                        }
                    }
                    EditText codeInput = (EditText) Start.currentActivity.findViewById(R.id.editText_input_code);
                    codeInput.setOnTouchListener(new CodeInputTouchListener(this));
                    // Restores the partly typed code after the layout is rebuilt, for example on
                    // returning from another screen.
                    if (enteredCode != "")
                    {
                        codeInput.setText(enteredCode);
                    }
                    break;
                }
                case R.layout.layout_input_wrong_code:
                {
                    TextView wrongCodeView = (TextView) Start.currentActivity.findViewById(R.id.textView_wrong_code);
                    wrongCodeView.setText(R.string.MAINTEXT_UNLOCK_FAILED);
                    // Visibility 0 is View.VISIBLE; the error text is hidden in the layout by
                    // default and shown here, and the confirm button is relabelled to try again.
                    wrongCodeView.setVisibility(0);
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_confirm_code));
                    ((Button) Start.currentActivity.findViewById(R.id.button_confirm_code))
                            .setText(R.string.MENUITEM_UNLOCK_TRY_AGAIN);
                    break;
                }
                case R.layout.layout_join_glclub:
                {
                    setGlClubText(R.id.textView_join_glclub_text, 4);
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_join_glclub));
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_legal_join_glclub));
                    // When the price is shown on the buy button, the separate legal button on the
                    // join screen is hidden, though it stays in the listener list.
                    if (showPriceOnBuyButton)
                    {
                        hideView(R.id.button_legal_join_glclub);
                    }
                    break;
                }
                case R.layout.layout_language_selection:
                    showLanguageSelection();
                    break;
                case R.layout.layout_legal:
                {
                    AppPrefs.log(" fixLegalText ");
                    // Legal text is chosen in stages. First comes the operator text from
                    // getOperatorText(14, 1). If that is invalid during a TnB promo, the
                    // unlock_tnc entry from the profile's text list (property 18) is used. Carrier
                    // list text may then override both.
                    if (profileManager.getCurrentProfile() == null)
                    {
                        onProfileMissing();
                        break;
                    }
                    TextView legalView = (TextView) Start.currentActivity.findViewById(R.id.textView_legal_text);
                    String legalText = getOperatorText(14, 1);
                    AppPrefs.log("Get Legal buy Property " + legalText + " s_SMSProfileManager.isInfoInvalid(text) " + ProfileManager.isInfoInvalid(legalText)
                            + " useTnBPromo " + useTnBPromo);
                    if (ProfileManager.isInfoInvalid(legalText) && useTnBPromo)
                    {
                        String textListId = profileManager.getCurrentProfile().getProperty(18);
                        String lang = DemoFlow.languageCode;
                        String listLang = TextUtils.isEmpty(lang) ? LocaleManager.getOriginalLocale().getLanguage() : lang;
                        legalText = profileManager.getListText(textListId, "unlock_tnc", listLang);
                        AppPrefs.log("Get Legal in text list " + legalText);
                        String formattedPrice = profileManager.getCurrentProfile().getProperty(4);
                        String shortCode = getProfileField(12);
                        // Placeholders are replaced only with non-empty values, so a missing price
                        // or short code leaves <formatted_price> or <shortcode> in the text.
                        if (formattedPrice != null && !formattedPrice.equalsIgnoreCase(""))
                        {
                            legalText = legalText.replace("<formatted_price>", formattedPrice);
                        }
                        if (shortCode != null && !shortCode.equalsIgnoreCase(""))
                        {
                            legalText = legalText.replace("<shortcode>", shortCode);
                        }
                    }
                    // Carrier list text is used only outside a TnB promo, or inside one under the
                    // wrapper. In billing mode "2" the carrier and language saved with the last
                    // profile are loaded for comparison; the promo case loads the promo profile
                    // file.
                    if (useCarrierLegalText && legalTextListEnabled && (!useTnBPromo || SMS.wrapperActive))
                    {
                        String savedCarrier = "";
                        String savedLang = "";
                        String lang = DemoFlow.languageCode;
                        if (TextUtils.isEmpty(lang))
                        {
                            lang = LocaleManager.getOriginalLocale().getLanguage();
                        }
                        if (Start.getBillingMode().equalsIgnoreCase("2"))
                        {
                            if (!useTnBPromo)
                            {
                                SmsProfile savedProfile = AppPrefs.loadProfile(getProfileFileName());
                                savedCarrier = savedProfile.getProperty(0);
                                savedLang = savedProfile.getPropertyValue(14, 0);
                            } else if (SMS.wrapperActive)
                            {
                                SmsProfile savedProfile = AppPrefs.loadPromoProfile(getPromoProfileFileName());
                                savedCarrier = savedProfile.getProperty(0);
                                savedLang = savedProfile.getPropertyValue(14, 0);
                            }
                        }
                        // Billing mode "0" needs an SMS already sent, and mode "1" always
                        // qualifies. Mode "2" qualifies when the carrier or the language differs
                        // from the saved one. Example: saved carrier X with language "en", current
                        // carrier X with language "fr" gives list text.
                        if (Start.getBillingMode().equalsIgnoreCase("0") && AppPrefs.getBoolean("PREFERENCES_SMS_WAS_SENT", false)
                                || Start.getBillingMode().equalsIgnoreCase("1") || Start.getBillingMode().equalsIgnoreCase("2") && (!getProfileField(0)
                                .equalsIgnoreCase(savedCarrier) || getProfileField(0).equalsIgnoreCase(savedCarrier) && !lang.equalsIgnoreCase(savedLang)))
                        {
                            String carrierName = getProfileField(0);
                            String currentLang = DemoFlow.languageCode;
                            String textLang = TextUtils.isEmpty(currentLang) ? LocaleManager.getOriginalLocale().getLanguage() : currentLang;
                            String listLegalText = profileManager.getLegalText(carrierName, textLang);
                            AppPrefs.log("Get Legal in text list " + listLegalText);
                            legalText = listLegalText.replace("<formatted_price>", getProfileField(4));
                        }
                    }
                    // Text containing the (BULLET) marker is left-aligned (gravity 3 is
                    // Gravity.LEFT) so list items line up.
                    if (legalText.indexOf("(BULLET)") != -1)
                    {
                        legalView.setGravity(3);
                    }
                    // Newlines become <BR> because Html.fromHtml treats plain newlines as spaces.
                    legalView.setText(Html.fromHtml(formatLegalText(legalText).replaceAll("\n", "<BR>")));
                    break;
                }
                case R.layout.layout_legal_glclub:
                {
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_legal_glclub_direct_buy));
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_legal_glclub_free_game));
                    break;
                }
                case R.layout.layout_loading:
                    // Starts loading only when needed, not yet loaded and no wallet step pending.
                    // The start layout is scheduled to repeat every 1000 ms starting after 1000 ms
                    // while a background thread loads. A pending wallet step runs its own thread
                    // instead.
                    if (ResourceLoader.needsLoading && !gameLoaded && !WalletHelper.isWalletPending())
                    {
                        scheduleRepeatingLayout(getStartLayout(), 1000L, 1000L);
                        new Thread(new LoadingRunnable(this)).start();
                    }
                    if (WalletHelper.isWalletPending())
                    {
                        new Thread(new WalletLoadingRunnable(this)).start();
                    }
                    break;
                case R.layout.layout_main_menu:
                {
                    // Rebuilding the main menu ends any recovery-note state and refreshes shared
                    // menu state before the same offline English fallback used on the age gate.
                    recoveryShown = false;
                    refreshMainMenuState();
                    if (!ActivityWrapper.isOnline() && forceEnglishFallback && !languageFallbackApplied)
                    {
                        languageFallbackApplied = true;
                        DemoFlow.languageCode = "EN";
                        LocaleManager.setLanguage("EN");
                        setLayout(R.layout.layout_main_menu);
                        break;
                    }
                    languageFallbackApplied = false;
                    // After an SMS was sent, both buy buttons are disabled and code entry, help
                    // and (unless disabled) new-code are offered. Before that, exactly one buy
                    // button is shown, chosen by alternateBuyButton.
                    if (AppPrefs.getBoolean("PREFERENCES_SMS_WAS_SENT", false))
                    {
                        getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_insert_code));
                        getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_help));
                        disableButton((Button) Start.currentActivity.findViewById(R.id.button_get_the_game));
                        disableButton((Button) Start.currentActivity.findViewById(R.id.button_get_the_game_2));
                        if (disableNewUnlockCode)
                        {
                            hideView(R.id.button_get_new_unlock_code);
                        } else
                        {
                            getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_get_new_unlock_code));
                            if (compactButtons && (DemoFlow.languageCode.equalsIgnoreCase("it") || DemoFlow.languageCode.equalsIgnoreCase("de")
                                    || DemoFlow.languageCode.equalsIgnoreCase("br")))
                            {
                                Button button = (Button) Start.currentActivity.findViewById(R.id.button_get_new_unlock_code);
                                button.getLayoutParams().height = (int) TypedValue.applyDimension(1, compactButtonHeight,
                                        Start.currentActivity.getResources().getDisplayMetrics());
                                button.requestLayout();
                            }
                        }
                        if (useAds)
                        {
                            hideView(R.id.button_get_the_game_ads);
                        }
                    } else
                    {
                        hideView(R.id.button_insert_code);
                        hideView(R.id.button_get_new_unlock_code);
                        hideView(R.id.button_help);
                        if (!alternateBuyButton)
                        {
                            getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_get_the_game));
                            hideView(R.id.button_get_the_game_2);
                        } else
                        {
                            hideView(R.id.button_get_the_game);
                            getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_get_the_game_2));
                        }
                    }
                    if (showPriceOnBuyButton)
                    {
                        // Same price-label build as on the demo-ended screen, applied to whichever
                        // buy button is in use; here both promo buttons are hidden.
                        Button button = (Button) Start.currentActivity.findViewById(R.id.button_get_the_game);
                        if (alternateBuyButton)
                        {
                            button = (Button) Start.currentActivity.findViewById(R.id.button_get_the_game_2);
                        }
                        SmsProfile profile;
                        if (useTnBPromo && SMS.wrapperActive)
                        {
                            profile = profileManager.getDigpProfile();
                        } else
                        {
                            profile = profileManager.getCurrentProfile();
                        }
                        String priceText;
                        if (profile != null)
                        {
                            if (isPriceHidden(profile))
                            {
                                priceText = "";
                            } else
                            {
                                String formattedPrice = profile.getProperty(4);
                                profile.getProperty(10);
                                priceText = (String) formatPrice("(PRICE)", formattedPrice);
                                String suffix;
                                if (DemoFlow.languageCode != null && !DemoFlow.languageCode.equalsIgnoreCase(""))
                                {
                                    suffix = buildPriceSuffix(DemoFlow.languageCode);
                                } else
                                {
                                    suffix = buildPriceSuffix(LocaleManager.getOriginalLocale().getLanguage());
                                }
                                if (suffix != null && !suffix.equalsIgnoreCase("null"))
                                {
                                    priceText = priceText + suffix;
                                }
                            }
                        } else
                        {
                            priceText = "";
                            AppPrefs.log("profile is null ");
                        }
                        String buyText = Start.currentActivity.getString(R.string.MENUITEM_BUY_FULL_VERSION);
                        if (priceText != null && !priceText.equalsIgnoreCase(""))
                        {
                            SpannableString buttonText = new SpannableString(buyText + "\n" + priceText);
                            buttonText.setSpan(new RelativeSizeSpan(2.0F), 0, buyText.length(), 18);
                            buttonText.setSpan(new RelativeSizeSpan(0.75F), buyText.length(), buttonText.length(), 18);
                            button.setText(buttonText);
                            if (useTnBPromo)
                            {
                                if (profileManager.getStandardProfile() == null)
                                {
                                    AppPrefs.log("s_SMSProfileManager.getStandardProfile() == null");
                                }
                                String standardBuyText = Start.currentActivity.getString(R.string.MENUITEM_BUY_FULL_VERSION);
                                String formattedPriceStandard = profileManager.getStandardProfile().getProperty(4);
                                String wholeString = standardBuyText + "\n" + formattedPriceStandard;
                                String formattedPricePromo = profileManager.getCurrentProfile().getProperty(4);
                                AppPrefs.log(" formattedPriceStandard = " + formattedPriceStandard + "  formattedPricePromo " + formattedPricePromo);
                                if (!isPriceHidden(SMS.wrapperActive ? profileManager.getDigpProfile() : profileManager.getCurrentProfile()))
                                {
                                    setPromoPriceText(button, wholeString, formattedPriceStandard, formattedPricePromo);
                                }
                            }
                        } else
                        {
                            button.setText(buyText);
                        }
                        if (useTnBPromo && scheduleUnlockReminder)
                        {
                            if (button.isEnabled() && !AppPrefs.getBoolean("PREFERENCES_SMS_WAS_SENT", false))
                            {
                                AppPrefs.getContext();
                                DemoUnlockReceiver.scheduleReminder();
                            }
                            hideView(WalletHelper.promoButtonId);
                            hideView(WalletHelper.promoButtonId2);
                        } else
                        {
                            hideView(WalletHelper.promoButtonId);
                            hideView(WalletHelper.promoButtonId2);
                        }
                        if (walletEnabled && !AppPrefs.getBoolean("PREFERENCES_SMS_WAS_SENT", false)
                                && (!ActivityWrapper.hasWalletApp() || !WalletHelper.getWalletAccount().equals(""))
                                && (ActivityWrapper.hasWalletApp() || ActivityWrapper.isOnline()))
                        {
                            String walletText = Start.currentActivity.getString(R.string.TEXT_WALLET_BUTTON);
                            Button walletButton = (Button) Start.currentActivity.findViewById(WalletHelper.walletButtonId);
                            SpannableString walletButtonText = new SpannableString(buyText + "\n" + walletText);
                            walletButtonText.setSpan(new RelativeSizeSpan(2.0F), 0, buyText.length(), 18);
                            walletButtonText.setSpan(new RelativeSizeSpan(0.75F), buyText.length(), walletButtonText.length(), 18);
                            walletButton.setText(walletButtonText);
                        } else
                        {
                            hideView(WalletHelper.walletButtonId);
                        }
                    }
                    // Remaining attempts come from the stored attempt count, falling back to
                    // defaultDemoAttempts when none is stored.
                    int attemptsLeft = AppPrefs.getRemainingAttempts(AppPrefs.getInt("PREFERENCES_DEMO_ATTEMPTS", defaultDemoAttempts));
                    TextView trialsView = (TextView) Start.currentActivity.findViewById(R.id.text_view_trials_messasge);
                    String trialsText;
                    // With no attempts left the play-demo button is hidden and the no-more-trials
                    // text shown; otherwise play-demo is clickable only once
                    // PREFERENCES_DEMO_APPLICATION_END is true.
                    if (attemptsLeft == 0)
                    {
                        hideView(R.id.button_play_demo);
                        trialsText = Start.currentActivity.getString(R.string.MAINTEXT_MAIN_MENU_NO_MORE_TRIALS);
                    } else
                    {
                        if (AppPrefs.getBoolean("PREFERENCES_DEMO_APPLICATION_END", false))
                        {
                            getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_play_demo));
                        } else
                        {
                            hideView(R.id.button_play_demo);
                        }
                        String demoTimeText = Start.currentActivity.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TIME);
                        Start.currentActivity.getString(R.string.MAINTEXT_MINUTE);
                        Start.currentActivity.getString(R.string.MAINTEXT_SECOND);
                        // Worked text: 90000 ms remaining gives 90 seconds. (SECOND) in the
                        // seconds string becomes "90", and that result fills (TIME). With 2
                        // attempts left, the trials string with (TRIALS) set to "2" is appended,
                        // and the first "$" in the combined text then becomes "2".
                        long seconds = AppPrefs.getRemainingTime(demoDuration) / 1000L;
                        String timeText = replaceFirst(demoTimeText, "(TIME)",
                                String.valueOf(replaceFirst(Start.currentActivity.getString(R.string.MAINTEXT_SECOND), "(SECOND)",
                                String.valueOf(seconds))));
                        trialsText = replaceFirst(attemptsLeft > 0
                                ? timeText + " " + replaceFirst(Start.currentActivity.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TRIALS),
                                "(TRIALS)", String.valueOf(attemptsLeft)) : timeText, "$", String.valueOf(attemptsLeft));
                    }
                    // The airtel SMS text is appended only before any SMS is sent and when
                    // isSmsTextHidden allows it.
                    if (airtelSupport && !AppPrefs.getBoolean("PREFERENCES_SMS_WAS_SENT", false) && !isSmsTextHidden())
                    {
                        String withBreak = trialsText + "\n";
                        trialsText = withBreak + getSmsText();
                    }
                    trialsView.setText(Html.fromHtml(trialsText));
                    hideView(R.id.button_get_the_game_ads);
                    if (airtelSupport)
                    {
                        ((Button) Start.currentActivity.findViewById(R.id.button_support))
                                .setText(Start.currentActivity.getString(R.string.MENUITEM_SUPPORT_AIRTEL));
                    }
                    // Support and exit always get the listener on the main menu; the ads buy
                    // button is hidden just above whatever branch ran.
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_support));
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_exit));
                    // Cleared only after the menu is fully rebuilt, so a dirty flag set elsewhere
                    // stays until this point.
                    mainMenuDirty = false;
                    break;
                }
                case R.layout.layout_note_recovery:
                {
                    recoveryShown = true;
                    // The window is 10 minutes (600000 ms) after PREFERENCES_BUY_TIME. Bought 5
                    // minutes ago (300000 ms) means inside: the recovery button is hidden and the
                    // short message shown. At 11 minutes (660000 ms), or with no or a future buy
                    // time, the button is offered with the over-ten-minutes text.
                    long buyTime = AppPrefs.getLong("PREFERENCES_BUY_TIME", 0L);
                    String recoveryText;
                    if (buyTime > 0L && System.currentTimeMillis() - buyTime <= 600000L && System.currentTimeMillis() - buyTime > 0L)
                    {
                        hideView(R.id.button_note_recovery);
                        recoveryText = Start.currentActivity.getResources().getString(R.string.MAINTEXT_RECOVERY);
                    } else
                    {
                        getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_note_recovery));
                        recoveryText = Start.currentActivity.getResources().getString(R.string.MAINTEXT_RECOVERY_OVER_TEN_MINUTE);
                    }
                    ((TextView) Start.currentActivity.findViewById(R.id.textView_note_recovery)).setText(Html.fromHtml(recoveryText));
                    break;
                }
                case R.layout.layout_operator:
                    // The window background is set before any branch, so it applies even when this
                    // splash is skipped.
                    Start.currentActivity.getWindow().setBackgroundDrawable(backgroundDrawable);
                    // A delay of 0 or less skips every splash and goes straight to the start
                    // layout.
                    if (defaultDelay <= 0L)
                    {
                        setLayout(getStartLayout());
                        return;
                    }
                    // First pass: the operator logo drawable is looked up by name in this package,
                    // and the company logo is scheduled after defaultDelay. Later passes loop
                    // straight to the company logo layout.
                    if (operatorLogoId != 0)
                    {
                        operatorLogoId = 0;
                        ((ImageView) Start.currentActivity.findViewById(R.id.operator_logo))
                                .setImageResource(Start.currentActivity.getResources()
                                .getIdentifier("operator_logo", "drawable", packageName));
                        scheduleLayout(R.layout.layout_gameloftlogo, defaultDelay);
                        return;
                    }
                    layoutId = R.layout.layout_gameloftlogo;
                    continue;
                case R.layout.layout_recover_igp:
                {
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_recover_IGP));
                    break;
                }
                case R.layout.layout_recover_igp_mo:
                {
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_recover_IGP_MO));
                    break;
                }
                case R.layout.layout_sms_buy_menu:
                    setupBuyMenu();
                    setupBuyMenuButtons();
                    break;
                case R.layout.layout_sms_confirm:
                {
                    // The sms_confirm warning takes the special-SMS confirmation string filled by
                    // formatPrice with profile field 4.
                    getProfileField(10);
                    String formattedPrice = getProfileField(4);
                    String warningText = (String) formatPrice(Start.currentActivity.getResources().getString(R.string.MAINTEXT_SPECIAL_SMS_CONFIRM),
                            formattedPrice);
                    TextView warningView = (TextView) Start.currentActivity.findViewById(R.id.textView_cost_warning);
                    warningView.setText(Html.fromHtml(warningText));
                    Button button = (Button) Start.currentActivity.findViewById(R.id.button_buy_now_confirm);
                    // For a TnB promo the warning text and button label come from the profile's
                    // text list (unlock_buy_screen and ok entries) when a list id is set.
                    // Otherwise they come from values 2 and 8 of the profile's property 14.
                    if (useTnBPromo)
                    {
                        if (profileManager.getStandardProfile() == null)
                        {
                            AppPrefs.log("s_SMSProfileManager.getStandardProfile() == null");
                        }
                        String textListId = profileManager.getCurrentProfile().getProperty(18);
                        if (textListId != null && !textListId.equalsIgnoreCase("null") && !textListId.equalsIgnoreCase(""))
                        {
                            String lang = DemoFlow.languageCode;
                            String buyScreenText = profileManager.getListText(textListId, "unlock_buy_screen", lang);
                            warningView.setText(Html.fromHtml(buyScreenText));
                            AppPrefs.log(" unlock_buy_screen = " + buyScreenText);
                            String okText = profileManager.getListText(textListId, "ok", lang);
                            AppPrefs.log(" ok = " + okText);
                            button.setText(okText);
                        } else
                        {
                            warningView.setText(Html.fromHtml(profileManager.getCurrentProfile().getPropertyValue(14, 2)));
                            button.setText(profileManager.getCurrentProfile().getPropertyValue(14, 8));
                        }
                    }
                    // Profile field 2 naming Germany or Austria switches the confirm button to its
                    // own background drawable.
                    if (getProfileField(2).equalsIgnoreCase("Germany") || getProfileField(2).equalsIgnoreCase("Austria"))
                    {
                        button.setBackgroundResource(R.drawable.button_normal_german);
                    }
                    getButtons().add(button);
                    break;
                }
                case R.layout.layout_sms_game_not_available:
                {
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_exit));
                    break;
                }
                case R.layout.layout_sms_sending:
                    // Runs only while smsTimeout still equals the full sending timeout, meaning
                    // the countdown has not started or been rewound, so redrawing the screen
                    // mid-countdown does not restart it.
                    if (smsTimeout == Start.smsSendingTimeout)
                    {
                        if (SMS.wrapperActive)
                        {
                            // Under the wrapper a profile request is sent when Wi-Fi is available
                            // or mobile data is connected (network types 1 and 0), the device is
                            // not roaming, the handler is neither in state 0 nor state 1, and the
                            // SIM operator is known.
                            ConnectivityManager connectivityManager = (ConnectivityManager) Start.currentActivity.getSystemService("connectivity");
                            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(1);
                            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(0);
                            if ((wifiInfo != null && wifiInfo.isAvailable()
                                    || mobileInfo != null && mobileInfo.isAvailable() && mobileInfo.isConnected())
                                    && !isRoaming(Start.currentActivity.getApplicationContext()) && (profileRequestHandler == null || profileRequestHandler.getState() != 1)
                                    && (profileRequestHandler == null || profileRequestHandler.getState() != 0) && simOperator != null && !simOperator.equalsIgnoreCase(""))
                            {
                                ProfileRequest profileRequest = new ProfileRequest(profileRequestHandler);
                                AppPrefs.log("********* SMSProfileManager: loadProfiles: send profile request");
                                profileRequest.send(ProfileManager.url, true);
                                AppPrefs.log("********* SMSProfileManager: loadProfiles: Profile request sent");
                            }
                        }
                        // Cancelling before starting keeps at most one countdown running; it ticks
                        // every 1000 ms for smsSendingTimeout ms.
                        if (countdown != null)
                        {
                            countdown.cancel();
                        }
                        (countdown = new SmsSendingCountdown(this, Start.smsSendingTimeout, 1000L)).start();
                    }
                    break;
                case R.layout.layout_sms_sent_failed:
                {
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_sms_try_again));
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_sms_change_sim));
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_exit));
                    // With the price on the buy button, one of the two exit buttons is hidden
                    // according to hideAltExitButton; the change-SIM button is hidden in every
                    // case.
                    if (showPriceOnBuyButton)
                    {
                        getButtons().add((Button) Start.currentActivity.findViewById(-1));
                        if (hideAltExitButton)
                        {
                            hideView(-1);
                        } else
                        {
                            hideView(R.id.button_exit);
                        }
                    }
                    hideView(R.id.button_sms_change_sim);
                    break;
                }
                case R.layout.layout_sms_sent_sucess:
                case R.layout.layout_sms_wait_unlock:
                    setupSmsSentLayout();
                    break;
                case R.layout.layout_sms_sent_sucess_igp:
                {
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_main_menu_IGP));
                    break;
                }
                case R.layout.layout_unlocked:
                case R.layout.layout_unlocked_silent:
                {
                    // When cancelTimersOnUnlock is set, reaching an unlock screen stops the SMS
                    // countdown and the layout scheduler. The timer field is nulled so no
                    // cancelled timer is left referenced.
                    if (cancelTimersOnUnlock && countdown != null)
                    {
                        countdown.cancel();
                    }
                    if (cancelTimersOnUnlock && layoutSchedulerTimer != null)
                    {
                        layoutSchedulerTimer.cancel();
                        layoutSchedulerTimer = null;
                    }
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_play_full_game));
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_exit));
                    break;
                }
                case R.layout.layout_will_play_demo:
                {
                    ((TextView) Start.currentActivity.findViewById(R.id.textView_play_demo))
                            .setText(Start.currentActivity.getString(R.string.MAINTEXT_PLAY_GAME)
                            .replace("$",
                            String.valueOf(AppPrefs.getRemainingTime(demoDuration) / 1000L) + Start.currentActivity.getString(R.string.MAINTEXT_SECOND)));
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_play_demo_now));
                    break;
                }
                case R.layout.layout_wrong_age:
                {
                    TextView wrongAgeView = (TextView) Start.currentActivity.findViewById(R.id.txt_wrong_age);
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_wrong_age));
                    // An invalid age takes precedence; the gender message shows only when the age
                    // is valid but no gender was chosen, and otherwise the layout's default text
                    // remains.
                    if (ageInvalid)
                    {
                        wrongAgeView.setText(R.string.TEXT_AGE_INVALID);
                        break;
                    }
                    if (!genderChosen)
                    {
                        wrongAgeView.setText(R.string.TEXT_SELECT_GENDER);
                    }
                    break;
                }
                default:
                    break;
            }
            // Screens with a back button route it through the same click listener; the lookup is
            // null-checked because the button may be absent.
            if (hasBackButton(layoutId))
            {
                Button backButton = (Button) Start.currentActivity.findViewById(R.id.sk_back_button);
                if (backButton != null)
                {
                    backButton.setOnClickListener(buttonClickListener);
                }
            }
            try
            {
                // findViewById returns null for ids not in the current layout, so null entries are
                // skipped rather than stopping the loop.
                for (Button button : getButtons())
                {
                    if (button != null)
                    {
                        button.setOnClickListener(buttonClickListener);
                        // In in-game unlock mode the exit button's label depends on state. With
                        // the wallet on, a promo selected and a game code other than GloftDBMP, it
                        // reads main menu. Compact buttons are the exception: demo time used up
                        // and game unlocked gives exit. In every other case it reads exit.
                        if (inGameUnlockMode && button.getId() == R.id.button_exit)
                        {
                            if (walletEnabled && PromoConfig.promoIndex != -1 && !gameCode.equalsIgnoreCase("GloftDBMP"))
                            {
                                if (compactButtons)
                                {
                                    if (AppPrefs.getRemainingTime(demoDuration) <= 0L && AppPrefs.isSet("PREFERENCES_GAME_UNLOCKED"))
                                    {
                                        button.setText(R.string.MENUITEM_EXIT);
                                        continue;
                                    }
                                    button.setText(R.string.MENUITEM_MAIN_MENU);
                                    continue;
                                }
                                button.setText(R.string.MENUITEM_MAIN_MENU);
                                continue;
                            }
                            button.setText(R.string.MENUITEM_EXIT);
                        }
                    }
                }
            } catch (Exception e)
            {
                AppPrefs.logException(e);
            }
            // Ends the loop; only the two continue statements above run another pass with a new
            // layoutId.
            return;
        }
    }
}
