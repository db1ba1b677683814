/*
 * Builds and configures the SMS purchase screen. It first resolves which carrier profile applies:
 * the current profile, the digp profile when useTnBPromo is set, or the standard profile for
 * comparison. It then derives localized buy, price, warning and legal strings from that profile's
 * property values and applies them to buttons and text views found on Start.currentActivity.
 * Almost all state is static and shared with other classes, so the static text builders work
 * without an instance, while instance methods fill the buttons list and attach
 * buttonClickListener. Country selection comes first: updatePriceWarning falls back to
 * selectCountry whenever no current profile exists.
 */
package com.solsatra.android.GloftSMIF;

import android.content.res.Resources;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.wrapper.ActivityWrapper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Static fields carry state across instances and activity restarts. The buttons list and click
 * listener belong to one instance, so only instance methods touch views through them.
 */
public final class SmsModel {

    private static String s_gameCode;

    /**
     * Read by setupButtons: when set together with isGlclubUnlocked, the buy button gets alternate
     * text and the club buttons stay visible.
     */
    static boolean s_autoSelect = false;

    /**
     * Assigned by selectCountry when exactly one country is valid, so later steps know the chosen
     * carrier handler without a menu.
     */
    static CarrierHandler s_currentHeader;

    static boolean adsEnabled = false;

    /**
     * Controls populateCountryMenu when a country was auto-detected. False shows only the detected
     * country plus an Others button; true shows every country except the detected one.
     */
    static boolean s_carrierMenuShown = false;

    /**
     * Set to true once populateCountryMenu has run; nothing shown here resets it.
     */
    private static boolean s_countryCheckDone = false;

    /**
     * Built lazily by buildCountryList and kept for the process lifetime. populateCountryMenu
     * sorts it in place, so later readers see it in name order.
     */
    private static ArrayList<CarrierHandler> s_validHeaders;

    /**
     * Switches setupButtons to the second buy-button layout, which hides the main buy button and
     * registers button_get_the_game_confirmed_2 instead.
     */
    private static boolean alternateBuyButton = false;

    /**
     * Buttons registered by setupButtons and populateCountryMenu; getButtons exposes this same
     * list, not a copy.
     */
    private ArrayList<Button> buttons;

    private View.OnClickListener buttonClickListener;

    public static boolean smsEnabled;

    public static String s_detectedCountry;

    public static String MCC;

    public static String MNC;

    /**
     * Compared case-insensitively against MCC by isMccInList; it must be non-null before that
     * method runs.
     */
    private static String[] s_buyButtonCreditPrediction;

    /**
     * Compared with the concatenation MCC + MNC in setupButtons to choose the club button text.
     */
    private static String s_claroMccMnc;

    public static String s_currentGameLanguage;

    /**
     * When true, onDestroy clears isCreated so isShown reports false afterwards.
     */
    private static boolean demoRequested;

    private static boolean isCreated;

    public static boolean s_demoStartedByIab;

    public static boolean s_demoStartedByTnB;

    public static boolean useTnBPromo;

    public static boolean isPromoState;

    /**
     * Set in the blue-design path of setupButtons to whether the promo price differs from the
     * standard profile's price.
     */
    private static boolean s_onActivityResultNeedsReload;

    /**
     * Works with isOfferExpired: only when both are true does getBuyText2 rebuild its text from
     * getBuyScreenText instead of the stored profile text.
     */
    public static boolean isPriceUpdateAllowed;

    public static boolean isOfferExpired;

    public static boolean s_useAgeGate;

    private static boolean blueDesign;

    public static boolean s_customEndDemo;

    public static boolean s_useIncompatibleButtons;

    /**
     * Given in dp and converted to pixels with TypedValue unit 1 (COMPLEX_UNIT_DIP); for example
     * 48 dp at density 2.0 becomes 96 px.
     */
    private static int buttonHeightDp;

    /**
     * Must be assigned before any text or button method runs; every method here dereferences it
     * without a null check.
     */
    public static ProfileManager s_SMSProfileManager;

    /**
     * Clears the demo-started preference, then possibly calls Iv(). It does so unless ads are
     * enabled and the demo came from IAB. With no buy activity it always calls Iv(); with one,
     * only when the buy intent lacks IS_FULL and the game is not unlocked.
     */
    public static void onDestroy() {
        AppPrefs.log("******************** SMSModel ondestroy ********************");
        AppPrefs.savePreference("PREFERENCES_DEMO_STARTED", Boolean.valueOf(false));
        try {
            if (!adsEnabled || (adsEnabled && !s_demoStartedByIab)) {
                if (javax.microedition.midlet.d.buy != null) {
                    if (!(javax.microedition.midlet.d.buy.getIntent().hasExtra("IS_FULL") || AppPrefs.getBooleanPreference("PREFERENCES_GAME_UNLOCKED"))) {
                        javax.microedition.d.a_2.Iv();
                    }
                } else {
                    javax.microedition.d.a_2.Iv();
                }
            }
        } catch (Exception e) {
        }
        if (demoRequested) {
            isCreated = false;
        }
    }

    public static void onStart() {
        // Fills the user agent only once; a non-empty value is never replaced. If creating a
        // WebView throws, the device profile string is used instead.
        if (AppConfig.userAgent == null || AppConfig.userAgent.length() == 0) {
            try {
                AppConfig.userAgent = new WebView(AppPrefs.getContext()).getSettings().getUserAgentString();
            } catch (Exception e) {
                AppConfig.userAgent = DeviceConfig.deviceProfile;
            }
        }
    }

    public static boolean isShown() {
        return isCreated;
    }

    private ArrayList<Button> getButtons() {
        return this.buttons;
    }

    /**
     * Resolves the country in one of three ways. A null list opens the WAP store; more than one
     * entry shows the country-selection layout; exactly one entry selects it directly and moves on
     * to its operator.
     */
    private void selectCountry() {
        if (s_validHeaders == null) {
            s_validHeaders = buildCountryList();
        }
        if (s_validHeaders == null) {
            openWapStore();
        } else if (s_validHeaders.size() > 1) {
            setLayout(R.layout.layout_country_selection);
        } else {
            s_currentHeader = s_validHeaders.get(0);
            selectOperator(s_validHeaders.get(0));
        }
    }

    /**
     * Linear case-insensitive scan that returns on the first match; an empty array yields false.
     */
    private static boolean isMccInList() {
        boolean ok = false;
        for (int i = 0; i < s_buyButtonCreditPrediction.length; i++) {
            if (s_buyButtonCreditPrediction[i].equalsIgnoreCase(MCC)) {
                return true;
            }
        }
        return ok;
    }

    /**
     * Fills the cost-warning views for the current profile. If no profile has been chosen yet, it
     * restarts country selection and returns without touching any view.
     */
    private void updatePriceWarning() {
        AppPrefs.log(" useTnBPromo " + useTnBPromo + "  isPromoState " + isPromoState);
        if (s_SMSProfileManager.getCurrentProfile() == null) {
            selectCountry();
            return;
        }
        TextView textView_cost_warning = (TextView) Start.currentActivity.findViewById(R.id.textView_cost_warning);
        TextView textView_cost_warning_India_region = (TextView) Start.currentActivity.findViewById(R.id.textView_cost_warning_India_region);
        String s_priceWarning = getSmsText();
        // Under the promo, Denmark replaces the standard SMS text with operator text slot (14,
        // 12).
        if (useTnBPromo && getProfileField(2).equalsIgnoreCase("Denmark")) {
            s_priceWarning = getOperatorText(14, 12);
        }
        // The general warning is shown when the promo is off, when the game code is GloftDBMP, or
        // when a Denmark or Sri Lanka promo has non-null text; otherwise it is hidden.
        if (!useTnBPromo || (s_gameCode.equalsIgnoreCase("GloftDBMP") || (useTnBPromo && ((getProfileField(2).equalsIgnoreCase("Denmark") || getProfileField(2).equalsIgnoreCase("Sri Lanka")) && s_priceWarning != null)))) {
            textView_cost_warning.setText(Html.fromHtml(s_priceWarning));
        } else {
            textView_cost_warning.setVisibility(View.GONE);
        }
        // For South Asia countries other than Sri Lanka, the warning moves to the regional view
        // with a "* " prefix and the general view is hidden; elsewhere the regional view is
        // hidden.
        boolean bInIN = isSouthAsiaCountry();
        if (!bInIN || getProfileField(2).equalsIgnoreCase("Sri Lanka")) {
            textView_cost_warning_India_region.setVisibility(View.GONE);
        } else {
            textView_cost_warning_India_region.setText(Html.fromHtml("* " + s_priceWarning));
            textView_cost_warning.setVisibility(View.GONE);
        }
        String mcc = getProfileField(15);
        // With the blue design, a profile field 15 of "45" hides the general warning even if it
        // was set above.
        if (blueDesign && mcc.equals("45")) {
            textView_cost_warning.setVisibility(View.GONE);
        }
        // Promo path: with no standard profile it falls back to the WAP store. Otherwise it builds
        // a two-line button label from the buy text and the standard price, plus the promo price
        // of the current profile.
        if (useTnBPromo) {
            if (s_SMSProfileManager.getStandardProfile() == null) {
                AppPrefs.log("s_SMSProfileManager.getStandardProfile() == null");
                openWapStore();
                return;
            }
            Button buytButton = (Button) Start.currentActivity.findViewById(R.id.button_get_the_game_confirmed);
            String buttonText = Start.currentActivity.getString(R.string.MENUITEM_BUY_FULL_VERSION);
            String formatedPriceStandard = s_SMSProfileManager.getStandardProfile().getPropertyValue(4, 0);
            String output = new StringBuilder(String.valueOf(buttonText)).append("\n").append(formatedPriceStandard).toString();
            CarrierProfile s_currentProfile = s_SMSProfileManager.getCurrentProfile();
            String formatedPricePromo = s_currentProfile.getPropertyValue(4, 0);
            // The promo price is read before this swap, so with the wrapper active the WAP check
            // uses the digp profile while the displayed promo price still comes from the current
            // profile.
            if (SMS.wrapperActive) {
                s_currentProfile = s_SMSProfileManager.digpProfile;
            }
            AppPrefs.log(" formattedPriceStandard = " + formatedPriceStandard + "  formattedPricePromo " + formatedPricePromo);
            if (!isWapProfile(s_currentProfile)) {
                setPromoPriceText(buytButton, output, formatedPriceStandard, formatedPricePromo);
            }
        }
    }

    /**
     * Returns the buy-screen text as body, " | ", then a touch hint, ending with a period before
     * the hint. It returns "" for a missing or WAP profile and for excluded operators. It may also
     * set SMS.legalText as a side effect.
     */
    public static String getBuyText2() {
        // Forcing "EN" writes the static language field, so every later caller also sees English
        // until something resets it.
        if (!ActivityWrapper.isAgeVerified() && s_useAgeGate) {
            s_currentGameLanguage = "EN";
        }
        AppPrefs.log("******************** getBuyText() ******************* s_currentGameLanguage " + s_currentGameLanguage + " useTnBPromo " + useTnBPromo);
        CarrierProfile profile;
        if (useTnBPromo) {
            profile = s_SMSProfileManager.digpProfile;
        } else {
            profile = s_SMSProfileManager.getCurrentProfile();
        }
        if (profile == null) {
            AppPrefs.log("getBuyText() profile is null ");
            return "";
        } else if (isWapProfile(profile)) {
            return "";
        } else {
            // Only the first three characters of property 3 are compared; a match with the literal
            // prefix below returns "" instead of building text.
            String operatorCode = profile.getPropertyValue(3, 0).substring(0, 3);
            if (operatorCode == null || !operatorCode.equalsIgnoreCase("SFR")) {
                Resources resources = Start.currentActivity.getResources();
                if (!TextUtils.isEmpty(s_currentGameLanguage)) {
                    resources = getLocalizedResources(s_currentGameLanguage);
                }
                String sms_text = null;
                // After an SMS has been sent, text slot (14, 3) is preferred; an empty value falls
                // back to slot (14, 2).
                if (AppPrefs.getBooleanPreferenceOrDefault("PREFERENCES_SMS_WAS_SENT", false)) {
                    sms_text = profile.getPropertyValue(14, 3);
                }
                if (ProfileManager.isEmptyString(sms_text)) {
                    sms_text = profile.getPropertyValue(14, 2);
                    // Expired offers may replace the stored text with fresh buy-screen text.
                    // Despite its name, storedPrice holds the current language, defaulting to the
                    // original locale's language.
                    if (isPriceUpdateAllowed && isOfferExpired) {
                        String storedOperator = "";
                        String storedLanguage = "";
                        String storedPrice = s_currentGameLanguage;
                        if (TextUtils.isEmpty(storedPrice)) {
                            storedPrice = SMSLocaleManager.getOriginalLocale().getLanguage();
                        }
                        // Profile type "2" compares the current profile with the cached one, the
                        // cached digp profile under the promo, reading its operator and language.
                        if (Start.getProfileType().equalsIgnoreCase("2")) {
                            CarrierProfile storedProfile;
                            if (!useTnBPromo) {
                                storedProfile = AppPrefs.loadCarrierProfile(getCachedProfile());
                                storedOperator = storedProfile.getPropertyValue(0, 0);
                                storedLanguage = storedProfile.getPropertyValue(14, 0);
                            } else {
                                storedProfile = AppPrefs.loadDigpProfile(getCachedDigpProfileForPromo());
                                storedOperator = storedProfile.getPropertyValue(0, 0);
                                storedLanguage = storedProfile.getPropertyValue(14, 0);
                            }
                        }
                        // Rebuilds the text for type "1", or for type "2" when the operator
                        // differs or only the language differs. For example, same operator, stored
                        // "fr", current "en" triggers a rebuild.
                        if (Start.getProfileType().equalsIgnoreCase("1") || (Start.getProfileType().equalsIgnoreCase("2") && (!profile.getPropertyValue(0, 0).equalsIgnoreCase(storedOperator) || (profile.getPropertyValue(0, 0).equalsIgnoreCase(storedOperator) && !storedPrice.equalsIgnoreCase(storedLanguage))))) {
                            String operatorName = profile.getPropertyValue(0, 0);
                            String buyLanguage = s_currentGameLanguage;
                            if (TextUtils.isEmpty(buyLanguage)) {
                                buyLanguage = SMSLocaleManager.getOriginalLocale().getLanguage();
                            }
                            String buyText = s_SMSProfileManager.getBuyScreenText(operatorName, buyLanguage);
                            // The buy-screen template carries a <formatted_price> placeholder that
                            // is filled with property (4, 0).
                            sms_text = buyText.replace("<formatted_price>", profile.getPropertyValue(4, 0));
                        }
                    }
                }
                String s = formatHtmlText(sms_text);
                boolean bPriceInText = true;
                // Empty text or a Denmark profile means the price is not in the text. Unless price
                // updates are allowed, the generic resource sentence is then used with the price,
                // and the taxes string is appended when property 5 is "1".
                if (ProfileManager.isEmptyString(s) || profile.getPropertyValue(2, 0).equalsIgnoreCase("Denmark")) {
                    bPriceInText = false;
                }
                if (!(bPriceInText || isPriceUpdateAllowed)) {
                    String text = resources.getString(R.string.MAINTEXT_BUY_FULL_VERSION);
                    if (profile.getPropertyValue(5, 0) != null && profile.getPropertyValue(5, 0).equalsIgnoreCase("1")) {
                        text = new StringBuilder(String.valueOf(text)).append(" ").append(resources.getString(R.string.MAINTEXT_BUY_FULL_VERSION_TAXES)).toString();
                    }
                    profile.getPropertyValue(10, 0);
                    s = (String) formatPrice(text, profile.getPropertyValue(4, 0));
                }
                // Guarantees a trailing period before the separator, so "Price 1" becomes "Price
                // 1.".
                if (s.charAt(s.length() - 1) != '.') {
                    s = new StringBuilder(String.valueOf(s)).append(".").toString();
                }
                // Hint and legal strings use the wrapper's game language, not
                // s_currentGameLanguage, so they can differ from the body text.
                Resources res = getLocalizedResources(ActivityWrapper.getLanguage());
                // For Germany, Austria and Denmark before SMS has started, the buy hint is
                // appended and the legal text set. Once SMS has started, the body becomes only the
                // buy hint and the legal text includes the price with its last three characters
                // cut, so "1.99EUR" becomes "1.99".
                if (profile.getPropertyValue(2, 0).equalsIgnoreCase("Germany") || profile.getPropertyValue(2, 0).equalsIgnoreCase("Austria") || profile.getPropertyValue(2, 0).equalsIgnoreCase("Denmark") || SMS.isStarted()) {
                    if (!SMS.isStarted()) {
                        s = new StringBuilder(String.valueOf(s)).append(" | ").append(res.getString(R.string.MAINTEXT_GO_TO_BUY_TOUCH)).toString();
                        SMS.legalText = res.getString(R.string.MAINTEXT_GO_TO_LEGAL_TOUCH);
                    } else {
                        String price = profile.getPropertyValue(4, 0);
                        s = res.getString(R.string.MAINTEXT_GO_TO_BUY_TOUCH);
                        SMS.legalText = new StringBuilder(String.valueOf(res.getString(R.string.MENUITEM_BUY_NOW_CONFIRM))).append(" ").append(profile.getPropertyValue(10, 0)).append(" ").append(price.substring(0, price.length() - 3)).append(res.getString(R.string.MAINTEXT_BUY_FULL_VERSION_TAXES)).toString();
                    }
                } else {
                    // All other countries get the legal-touch hint after the separator.
                    s = new StringBuilder(String.valueOf(s)).append(" | ").append(res.getString(R.string.MAINTEXT_GO_TO_LEGAL_TOUCH)).toString();
                }
                return s;
            }
            return "";
        }
    }

    /**
     * Formats the "(PRICE)" template with property (4, 0), using the digp profile under the promo.
     * Bangladesh gets a fixed VAT suffix; other countries get the taxes string only when property
     * 5 equals "1".
     */
    public static String getPriceText2() {
        AppPrefs.log("******************** getPriceText() *******************");
        CarrierProfile s_currentProfile;
        if (useTnBPromo) {
            s_currentProfile = s_SMSProfileManager.digpProfile;
        } else {
            s_currentProfile = s_SMSProfileManager.getCurrentProfile();
        }
        if (s_currentProfile == null) {
            AppPrefs.log("getPriceText() profile is null ");
            return "";
        } else if (isWapProfile(s_currentProfile)) {
            return "";
        } else {
            String output = s_currentProfile.getPropertyValue(4, 0);
            s_currentProfile.getPropertyValue(10, 0);
            output = (String) formatPrice("(PRICE)", output);
            // The country test reads getProfileField(2) rather than the profile chosen above, so
            // under the promo the two can disagree.
            if (getProfileField(2).equalsIgnoreCase("Bangladesh")) {
                return new StringBuilder(String.valueOf(output)).append(" +(VAT,SD & SC)").toString();
            }
            if (s_currentProfile.getPropertyValue(5, 0) == null || !s_currentProfile.getPropertyValue(5, 0).equalsIgnoreCase("1")) {
                return output;
            }
            return new StringBuilder(String.valueOf(output)).append(" ").append(Start.currentActivity.getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION_TAXES)).toString();
        }
    }

    /**
     * Always uses the current profile, even under the promo, and never adds a tax or VAT suffix.
     */
    public static String getPriceTextWithoutTaxes2() {
        AppPrefs.log("******************** getPriceTextWithoutTaxes() *******************");
        if (s_SMSProfileManager.getCurrentProfile() == null) {
            return "";
        }
        if (isWapProfile(s_SMSProfileManager.getCurrentProfile())) {
            return "";
        }
        String output = getProfileField(4);
        getProfileField(10);
        return (String) formatPrice("(PRICE)", output);
    }

    /**
     * Fills the country menu with one inflated button per valid country and decides whether the
     * other-countries button is registered or hidden.
     */
    private void populateCountryMenu() {
        s_countryCheckDone = true;
        LinearLayout menu = (LinearLayout) Start.currentActivity.findViewById(R.id.menu_country_selection);
        CarrierHandler detected = null;
        // Auto-detection applies only when the resource flag is set and SMS.m_state is not 4. It
        // keeps the first profile whose handler's country code matches s_detectedCountry, ignoring
        // case.
        if (Start.currentActivity.getResources().getBoolean(R.integer.showMoreCountriesWhenAutoDetected) && SMS.m_state != 4) {
            ArrayList<CarrierProfile> profiles = s_SMSProfileManager.getProfiles();
            if (s_detectedCountry != null) {
                // Find the country whose code matches the detected one
                Iterator<CarrierProfile> iterator = profiles.iterator();
                while (iterator.hasNext()) {
                    CarrierHandler candidate = iterator.next().getCarrierHandler();
                    if (candidate.countryCode != null && candidate.countryCode.equalsIgnoreCase(s_detectedCountry)) {
                        detected = candidate;
                        break;
                    }
                }
            }
        }
        if (s_validHeaders == null) {
            s_validHeaders = buildCountryList();
        }
        // Sort countries alphabetically by name
        for (int i = 0; i < s_validHeaders.size() - 1; i++) {
            for (int j = i + 1; j < s_validHeaders.size(); j++) {
                if (s_validHeaders.get(i).countryName.compareTo(s_validHeaders.get(j).countryName) > 0) {
                    CarrierHandler chd = s_validHeaders.get(i);
                    s_validHeaders.set(i, s_validHeaders.get(j));
                    s_validHeaders.set(j, chd);
                }
            }
        }
        // The International entry never gets its own button; it only allows the other-countries
        // button to appear.
        boolean allowHasInternational = false;
        int index = 0;
        for (CarrierHandler country : s_validHeaders) {
            if (country.countryName.equalsIgnoreCase("International")) {
                allowHasInternational = true;
            } else {
                AppPrefs.log(" country.getCountryName() = " + country.countryName);
                Button b = (Button) Start.currentActivity.getLayoutInflater().inflate(R.layout.button_styled, menu, false);
                b.setText(country.countryName);
                // Ids count up from 5445 only as buttons are added, so the first added button gets
                // 5445 and the next 5446. The Others button always uses id 222.
                b.setId(index + 5445);
                b.setTag(country);
                b.setOnClickListener(this.buttonClickListener);
                if (detected == null) {
                    menu.addView(b, index);
                    index++;
                } else if (!s_carrierMenuShown) {
                    if (country.equals(detected)) {
                        menu.addView(b, index);
                        index++;
                        b = (Button) Start.currentActivity.getLayoutInflater().inflate(R.layout.button_styled, menu, false);
                        b.setText(Start.currentActivity.getString(R.string.MENUITEM_OTHERS));
                        b.setId(222);
                        b.setOnClickListener(this.buttonClickListener);
                        menu.addView(b, index);
                        index++;
                    }
                } else if (country.equals(detected)) {
                    continue;
                } else {
                    menu.addView(b, index);
                    index++;
                }
            }
        }
        // The other-countries button is registered only when nothing was detected or the full menu
        // is already showing, and either the WAP option flag or International is present;
        // otherwise it is hidden.
        if (((detected != null && s_carrierMenuShown) || detected == null) && (Start.currentActivity.getResources().getBoolean(R.integer.useWAPOptionInCountrySelection) || allowHasInternational)) {
            this.buttons.add((Button) Start.currentActivity.findViewById(R.id.button_other_countries));
            return;
        }
        ((Button) Start.currentActivity.findViewById(R.id.button_other_countries)).setVisibility(View.GONE);
    }

    /**
     * Registers and hides buy-screen buttons for the standard or alternate layout. It then sets
     * club-button text and, for the blue design, builds the price label on the buy button.
     */
    private void setupButtons() {
        CarrierProfile s_currentProfile;
        AppPrefs.log("s_isTurkeys_isTurkeys_isTurkeys_isTurkey" + alternateBuyButton);
        if (!alternateBuyButton) {
            this.buttons.add((Button) Start.currentActivity.findViewById(R.id.button_get_the_game_confirmed));
            this.buttons.add((Button) Start.currentActivity.findViewById(R.id.button_glclub_buy));
            this.buttons.add((Button) Start.currentActivity.findViewById(R.id.button_glclub_buy_new_blue_design));
            this.buttons.add((Button) Start.currentActivity.findViewById(R.id.button_legal));
            hideButton(R.id.button_get_the_game_confirmed_2);
            this.buttons.add((Button) Start.currentActivity.findViewById(R.id.button_exit));
            if (s_useIncompatibleButtons && useTnBPromo) {
                Button buy_2 = (Button) Start.currentActivity.findViewById(R.id.button_get_the_game_confirmed);
                LayoutParams lParams = buy_2.getLayoutParams();
                DisplayMetrics metrics = Start.currentActivity.getResources().getDisplayMetrics();
                // Resizes the view to buttonHeightDp converted to pixels, then requests a layout
                // pass so the new height takes effect.
                lParams.height = (int) TypedValue.applyDimension(1, buttonHeightDp, metrics);
                buy_2.requestLayout();
            }
            // s_currentGameLanguage must be non-null here whenever s_useIncompatibleButtons is
            // set, since equalsIgnoreCase is called on it directly.
            if (s_useIncompatibleButtons && s_currentGameLanguage.equalsIgnoreCase("ru")) {
                Button buy_3 = (Button) Start.currentActivity.findViewById(R.id.button_legal);
                LayoutParams lParams2 = buy_3.getLayoutParams();
                DisplayMetrics metrics2 = Start.currentActivity.getResources().getDisplayMetrics();
                lParams2.height = (int) TypedValue.applyDimension(1, buttonHeightDp, metrics2);
                buy_3.requestLayout();
            }
            if (s_useIncompatibleButtons && s_currentGameLanguage.equalsIgnoreCase("pl")) {
                Button buy_4 = (Button) Start.currentActivity.findViewById(R.id.button_exit);
                LayoutParams lParams3 = buy_4.getLayoutParams();
                DisplayMetrics metrics3 = Start.currentActivity.getResources().getDisplayMetrics();
                lParams3.height = (int) TypedValue.applyDimension(1, buttonHeightDp, metrics3);
                buy_4.requestLayout();
            }
            // On action 4, the back button is hidden when the wrapper flow has the
            // remove-one-click resource flag, or when the demo was started by TnB and the session
            // key differs from 159741.
            if (((SMS.wrapperActive && Start.currentActivity.getResources().getBoolean(R.integer.is_use_remove_one_click_flow_for_digp)) || (s_demoStartedByTnB && EventTracker.sessionKey != 159741)) && getAction() == 4) {
                hideButton(R.id.sk_back_button);
            }
            if (s_autoSelect && isGlclubUnlocked()) {
                ((Button) Start.currentActivity.findViewById(R.id.button_get_the_game_confirmed)).setText(R.string.MENUITEM_BUY_NOW_LATAM);
            }
            if (useTnBPromo) {
                if (s_SMSProfileManager.getStandardProfile() == null) {
                    AppPrefs.log("s_SMSProfileManager.getStandardProfile() == null");
                }
                Button buyButton = (Button) Start.currentActivity.findViewById(R.id.button_legal);
                // The legal button shows the terms title from slot (14, 10). If that title is
                // empty or "null", or age is unverified, it is fetched by the tnc URL in property
                // 18 in the game or original-locale language. Any <br> tags are removed before
                // HTML rendering.
                String tncURL = s_SMSProfileManager.getCurrentProfile().getPropertyValue(18, 0);
                String tprictitle = s_SMSProfileManager.getCurrentProfile().getPropertyValue(14, 10);
                if ((tprictitle == null || tprictitle.equalsIgnoreCase("null") || tprictitle.equalsIgnoreCase("") || !ActivityWrapper.isAgeVerified()) && tncURL != null && !tncURL.equalsIgnoreCase("null") && !tncURL.equalsIgnoreCase("")) {
                    String language = TextUtils.isEmpty(s_currentGameLanguage) ? SMSLocaleManager.getOriginalLocale().getLanguage() : s_currentGameLanguage;
                    tprictitle = s_SMSProfileManager.getProfileText(tncURL, "tnc_title", language);
                }
                if (tprictitle != null) {
                    buyButton.setText(Html.fromHtml(tprictitle.replace("<br>", "")));
                }
            }
            if (s_demoStartedByTnB && EventTracker.sessionKey == 159741 && s_customEndDemo && !s_useIncompatibleButtons) {
                hideButton(R.id.button_exit);
            }
        } else {
            // Alternate layout: the main buy button is hidden and the second buy button is
            // registered; the exit button stays only with incompatible buttons.
            hideButton(R.id.button_get_the_game_confirmed);
            this.buttons.add((Button) Start.currentActivity.findViewById(R.id.button_legal));
            this.buttons.add((Button) Start.currentActivity.findViewById(R.id.button_get_the_game_confirmed_2));
            if (!s_useIncompatibleButtons) {
                hideButton(R.id.button_exit);
            }
        }
        // Both club buttons stay visible only when auto-select and club unlock are both true.
        if (!(s_autoSelect && isGlclubUnlocked())) {
            hideButton(R.id.button_glclub_buy);
            hideButton(R.id.button_glclub_buy_new_blue_design);
        }
        if (s_autoSelect || isGlclubUnlocked()) {
            Button glClubButton;
            if (!blueDesign) {
                glClubButton = (Button) Start.currentActivity.findViewById(R.id.button_glclub_buy);
            } else {
                glClubButton = (Button) Start.currentActivity.findViewById(R.id.button_glclub_buy_new_blue_design);
            }
            boolean isTF = false;
            boolean isTC = false;
            // The club button text depends on whether MCC + MNC matches s_claroMccMnc or one of
            // the two literal codes; with no match, the layout's text stays.
            if (s_claroMccMnc.equals(MCC + MNC)) {
                isTF = true;
            } else if ((MCC + MNC).equals("73001") || (MCC + MNC).equals("73010")) {
                isTC = true;
            }
            if (isTF) {
                glClubButton.setText(R.string.MENUITEM_SOLSATRA_CLUB_FREE_CHILE_CLARO);
            } else if (isTC) {
                glClubButton.setText(R.string.MENUITEM_SOLSATRA_CLUB_FREE_CHILE_ENTEL);
            }
        }
        // Blue design: the buy label shows the buy text at twice the size and the price line at
        // 0.75 size. Flag 18 is SPAN_INCLUSIVE_INCLUSIVE; for a 3-letter buy text, characters 0 to
        // 3 are enlarged.
        if (blueDesign) {
            hideButton(R.id.button_glclub_buy);
            Button buyButton2 = (Button) Start.currentActivity.findViewById(R.id.button_get_the_game_confirmed);
            if (alternateBuyButton) {
                buyButton2 = (Button) Start.currentActivity.findViewById(R.id.button_get_the_game_confirmed_2);
            }
            if (useTnBPromo && SMS.wrapperActive) {
                s_currentProfile = s_SMSProfileManager.digpProfile;
            } else {
                s_currentProfile = s_SMSProfileManager.getCurrentProfile();
            }
            if (s_currentProfile == null) {
                AppPrefs.log("getPriceText() profile is null ");
                return;
            } else if (isWapProfile(s_currentProfile)) {
                return;
            } else {
                String output = s_currentProfile.getPropertyValue(4, 0);
                s_currentProfile.getPropertyValue(10, 0);
                String outputPriceText = (String) formatPrice("(PRICE)", output);
                String ctaSufix;
                if (s_currentGameLanguage == null || s_currentGameLanguage.equalsIgnoreCase("")) {
                    ctaSufix = buildPriceSuffix(SMSLocaleManager.getOriginalLocale().getLanguage());
                } else {
                    ctaSufix = buildPriceSuffix(s_currentGameLanguage);
                }
                if (!(ctaSufix == null || ctaSufix.equalsIgnoreCase("null"))) {
                    outputPriceText = new StringBuilder(String.valueOf(outputPriceText)).append(ctaSufix).toString();
                }
                // The asterisk ties the button price to the regional warning that
                // updatePriceWarning shows for South Asia, excluding Sri Lanka, but only on the
                // main buy button.
                if (isSouthAsiaCountry() && !getProfileField(2).equalsIgnoreCase("Sri Lanka") && buyButton2.getId() == R.id.button_get_the_game_confirmed) {
                    outputPriceText = new StringBuilder(String.valueOf(outputPriceText)).append(" *").toString();
                }
                String buttonText = Start.currentActivity.getString(R.string.MENUITEM_BUY_FULL_VERSION);
                String mcc = getProfileField(15);
                // For field 15 equal to "45", the SMS text is split at its first <br>: the part
                // before it is enlarged and the rest shrunk, with <br> turned into newlines.
                if (mcc.equals("45")) {
                    outputPriceText = getSmsText();
                    String upLine = outputPriceText.substring(0, outputPriceText.indexOf("<br>"));
                    String text = outputPriceText.replace("<br>", "\n");
                    SpannableString spannableText = new SpannableString(text);
                    spannableText.setSpan(new RelativeSizeSpan(2.0f), 0, upLine.length(), 18);
                    spannableText.setSpan(new RelativeSizeSpan(0.75f), upLine.length(), spannableText.length(), 18);
                    buyButton2.setText(spannableText);
                } else if (outputPriceText == null || outputPriceText.equalsIgnoreCase("")) {
                    buyButton2.setText(buttonText);
                } else {
                    SpannableString spannableText = new SpannableString(new StringBuilder(String.valueOf(buttonText)).append("\n").append(outputPriceText).toString());
                    spannableText.setSpan(new RelativeSizeSpan(2.0f), 0, buttonText.length(), 18);
                    spannableText.setSpan(new RelativeSizeSpan(0.75f), buttonText.length(), spannableText.length(), 18);
                    buyButton2.setText(spannableText);
                }
                hideButton(R.id.button_legal);
                if (useTnBPromo) {
                    // Records whether the promo price differs from the standard price; the
                    // standard profile must exist here, since it is dereferenced without a check.
                    String standardPrice = s_SMSProfileManager.getStandardProfile().getPropertyValue(4, 0);
                    boolean priceDifferent = !s_SMSProfileManager.getCurrentProfile().getPropertyValue(4, 0).equalsIgnoreCase(standardPrice);
                    s_onActivityResultNeedsReload = priceDifferent;
                }
                // Both GameHelper views are hidden on every branch; only an active promo with an
                // enabled buy button also triggers DemoUnlockReceiver.notifyPromo.
                if (!useTnBPromo || !isPromoState) {
                    hideButton(GameHelper.pendingUnlockStep);
                    hideButton(GameHelper.unlockStage);
                } else if (buyButton2.isEnabled()) {
                    AppPrefs.getContext();
                    DemoUnlockReceiver.notifyPromo();
                    hideButton(GameHelper.pendingUnlockStep);
                    hideButton(GameHelper.unlockStage);
                } else {
                    hideButton(GameHelper.pendingUnlockStep);
                    hideButton(GameHelper.unlockStage);
                }
            }
        } else {
            // Outside the blue design, only the blue club button is hidden; the regular club
            // button follows the checks above.
            hideButton(R.id.button_glclub_buy_new_blue_design);
        }
    }
}
