package com.solsatra.android.GloftSMIF;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.android.wrapper.WrapperConfig;
import com.solsatra.android2d.igp.IGP;
import com.solsatra.android2d.igp.IGPConfig;
import com.solsatra.android2d.igp.IGPScreenshot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.Vector;

public final class SmsModel
{
    static boolean autoSelect                  = false;
    static boolean adsEnabled                  = false;
    public static ProfileStore profileManager;
    public static DeviceInfo deviceInfo        = null;
    /**
     * Stays -1 until a layout is chosen; onResume re-applies whatever value it holds.
     * Layout id last passed through setLayout after any redirect; -1 means none yet, and setLayout
     * returns immediately if asked for -1.
     * Layout resource id of the screen now shown; -1 means none yet, which handleBackKey treats as
     * a request for the main menu or the demo-ended screen.
     */
    public static int currentLayoutId          = -1;
    /**
     * Id of the layout shown before the current one, read by the back and help logic; -1 until a
     * layout has been recorded.
     * Layout to return to from a screen with a back button; updated only when entering such a
     * screen from a different layout, so redrawing the same screen keeps the earlier target.
     * Screen shown before the current one; handleBackKey reads it on the help screen to decide
     * whether back returns to code entry.
     */
    private static int lastLayoutId            = -1;
    public static boolean allowPurchase        = false;
    static boolean isDirectPurchase            = false;
    public static boolean newUnlockCodeDisabled = false;
    public static String unlockCode;
    private static String activityClassName;
    static int offerLevel;
    static int carrierLevel;
    /**
     * Despite its name, holds the demo milliseconds left while the demo is paused, and 0
     * otherwise.
     */
    private static long countdownStart;
    private static long layoutDelayMillis      = 3000L;
    /**
     * Trial count read from preferences; -1 ends the app unless unlimited trial time is
     * configured.
     * Used when no attempt count is stored, and passed through AppUtils.decodeAttempts like a
     * stored value, so it must be in encoded form.
     */
    public static int defaultDemoAttempts;
    /**
     * Reference point in elapsedRealtime for demo timing; now minus this value is the demo time
     * already used.
     * Set to SystemClock.elapsedRealtime() when the demo starts, so it measures time since boot
     * and is unaffected by wall-clock changes.
     */
    private static long demoPauseTime          = 0L;
    /**
     * Buttons registered by setupButtons and populateCountryMenu; getButtons exposes this same
     * list, not a copy.
     * Views collected while a layout is set up, in the order they were added; entries come
     * straight from findViewById and may be null.
     * Buttons of the screen being built; recreated on every setLayout pass and given
     * buttonClickListener at the end of that pass.
     */
    private ArrayList<Button> buttons;
    static ArrayList<SmsProfile> carrierList;
    static ArrayList<SmsProfile> countryProfiles;
    private static ArrayList<CountryInfo> countryList;
    static CountryInfo currentCountry;
    static boolean carrierMenuShown            = false;
    /**
     * When true, createBuyConfirmationDialog takes the resend branch, just as the failed-SMS
     * layout does.
     * While set, backing out of country selection restores the fallback profile and shows the
     * recovery note, and the legal screen's back target stays on the buy menu.
     */
    static boolean hasPendingBilling           = false;
    static boolean inboxChecked                = false;
    private static boolean carrierSelectionPending = false;
    private static boolean countryCheckDone    = false;
    private static boolean ageGateRetried      = false;
    /**
     * Set back to -1 before runAction so the next action is treated as new and not as the one
     * already shown.
     * -1 means not yet computed; once getAction stores 0 to 4 here, later calls return it without
     * redoing detection.
     */
    private static int currentAction           = -1;
    /**
     * Compared with view ids such as R.id.button_support and R.id.sk_back_button, so it holds the
     * id of a clicked control and not a list position; -1 means none.
     */
    static int currentCarrierIndex             = -1;
    public static int smsRetries               = 0;
    /**
     * Switches setupButtons to the second buy-button layout, which hides the main buy button and
     * registers button_get_the_game_confirmed_2 instead.
     * Set to true only by checkIndiaAirtelFlow, when simCountry is "TR".
     */
    private static boolean alternateBuyButton  = false;
    public static int carrierRank              = 0;
    /**
     * Code typed on the input-code screen, put back into the field whenever that layout is
     * rebuilt.
     */
    public static String enteredCode           = "";
    /**
     * Age text put back into the age field when the age gate is rebuilt; the gender flags below
     * restore the two checkboxes the same way.
     */
    public static String ageText               = "";
    public static boolean debugMode            = false;
    public static boolean femaleChecked        = false;
    public static boolean legalAccepted        = false;
    public static boolean dialogShown          = false;
    public static boolean smsEnabled           = false;
    public static boolean buyDialogShown       = false;
    /**
     * MCC and MNC are split from the SIM operator code, or from a saved override, and stay null
     * when neither supplies one.
     */
    public static String simCountry            = "";
    public static String simOperator           = "";
    public static String MCC                   = "";
    public static String MNC                   = "";
    private static String[] mccCodes           = {
        "750", "702", "704", "706", "708", "710",
        "712", "714", "372", "716", "334", "368",
        "722", "724", "730", "732", "734", "736",
        "738", "740", "340", "744", "746", "748",
        "362", "330"
    };
    private static String fallbackCarrierCode  = "73003";
    /**
     * Compared in checkIndiaAirtelFlow with profile field 15; a match forces airtelSupport on.
     */
    private static String defaultCountryCode   = "255";
    static BillingClient carrierStore;  // mXPlayerForTnB
    static BillingClient digpStore;
    static SMSLocaleManager localeManager;
    public static boolean discountMode         = false;
    public static boolean designActive         = false;
    public static int discountPriceId          = -1;
    private static boolean singleCarrierFlag   = false;
    public static boolean carrierAutoSelected  = false;
    public static String billingCode           = "";
    public static String languageCode          = "";
    public static boolean skipFullGameLaunch;
    /**
     * Created in onCreate, so it is bound to the looper of the thread that calls onCreate.
     * Must be set before startDemo2, which posts clock to it without a null check.
     */
    public static Handler uiHandler;
    public static String ageTrackingId         = "";
    public static String fullVersionUrl        = "";
    private static String allowedCountries     = "";
    public static boolean demoActive           = false;
    public static boolean instantLaunch        = false;
    /**
     * When true, onDestroy clears isCreated so isShown reports false afterwards.
     */
    static boolean demoRequested               = false;
    private static boolean isCreated           = false;
    private static boolean digpProfilePending  = false;
    public static int hdidfvUpdate             = 0;
    public static boolean billingEnabled       = true;
    public static boolean forceDefaultTexts    = false;
    public static boolean showPrivacyLink      = false;
    public static boolean hasDiscount          = false;
    /**
     * Built once per process in onCreate and reused as the window background on the demo-ended
     * screen.
     */
    public static InsetDrawable backgroundDrawable = null;
    public static String promoTag              = "";
    public static String defaultUnlockCode     = "11111";
    public static String orderPrefix           = "order #";
    /**
     * True if a confirm popup is shown when leaving the buy menu
     */
    private static boolean confirmPopupEnabled = false;
    public static boolean isSplashDone         = false;
    private static long blockDurationMs        = -1L;
    public static boolean confirmPopupShown    = false;
    /**
     * Defaults to true; it is replaced by the stored value only when the disclaimer popup option
     * is on.
     */
    boolean enterConfirmed = true;
    /**
     * When true, startDemo2 runs even after PREFERENCES_DEMO_STARTED has been saved.
     */
    public static boolean forceDemoStart       = false;
    private static boolean isMenuLocked        = false;
    private static boolean demoUnlockFollowLatam = false;
    public static boolean demoLaunched         = false;
    public static boolean digpEnabled          = false;
    public static boolean isPromoState         = false;
    private static boolean pendingReload       = false;
    /**
     * Works with isOfferExpired: only when both are true does getBuyText2 rebuild its text from
     * getBuyScreenText instead of the stored profile text.
     */
    public static boolean isPriceUpdateAllowed = false;
    public static boolean isOfferExpired       = false;
    /**
     * Makes reinitProfile run once, unless forceReinitProfile is set.
     */
    private static boolean isDialogShown       = false;
    public static boolean isSmsDelivered       = false;
    public static boolean digpLoadPending      = false;
    public static boolean isSecondaryOffer     = false;
    public static boolean isBtnRate            = false;
    public static boolean ageGateRequired      = false;
    private static boolean isLoading           = false;
    private static boolean isErrorShown        = false;
    private static boolean disableDemoTime     = false;
    public static boolean forceReinitProfile   = false;
    public static boolean partnerSupport       = false;
    public static boolean ageGateEnabled       = false;
    private static boolean blueDesign          = false;
    public static boolean ageGateEnabled2      = false;
    public static boolean acceptanceLinkPending = false;
    /**
     * With ageAttempts, decides in getStartLayout whether a negative age shows the age gate.
     */
    private static boolean ageGateRetryable    = false;
    private static int ageGateMode             = 0;
    public static boolean buyConfirmNeeded     = false;
    private static boolean removeDoubleConfirm = false;
    /**
     * One-shot guard so the launch-time permission request starts at most once per process.
     */
    private static boolean isCarrierRefreshed  = false;
    private static boolean askSmsPermissionAtLaunch = false;
    public static boolean isPromoShown         = false;
    public static boolean customEndDemo        = false;
    public static boolean clubRedirect         = false;
    private static boolean disableLogoHeader   = false;
    public static boolean isConfirmed          = false;
    /**
     * Copy of the persisted launch counter; while it is non-zero the counter is not incremented
     * again in this process.
     * The age gate in routeToInitialScreen is skipped only while ageGateRetryable is set and
     * ageAttempts is 2 or less; with ageAttempts at 3 the gate is shown again.
     */
    private static int ageAttempts             = 0;
    private static boolean isBackPressed       = false;
    public static boolean compactButtons       = false;
    /**
     * Given in dp and converted to pixels with TypedValue unit 1 (COMPLEX_UNIT_DIP); for example
     * 48 dp at density 2.0 becomes 96 px.
     */
    private static int buttonHeightDp          = 0;
    /**
     * Holds the gender code from submitAgeForm: 0 for none chosen, 1 for male, 2 for female.
     */
    static int pendingCount                    = 0;
    static boolean ageInvalid                  = false;
    static boolean genderChosen                = false;
    public static int cameraSpacingTop         = 0;
    public static int cameraSpacingLeft        = 0;
    public static int cameraSpacingRight       = 0;
    public static int cameraSpacingBottom      = 0;
    public static boolean resumeRequested      = false;
    public static boolean demoStarted          = false;
    /**
     * Set by markDemoEnded; makes a back press with no screen shown open the demo-ended layout
     * instead of the main menu.
     */
    static boolean demoEnded                   = false;
    public static boolean demoExpired          = false;
    /**
     * Runnable posted on uiHandler for the demo's duration; startDemo2 gives it its owner and
     * clears demoEnded.
     */
    public static DemoEndRunnable clock = new DemoEndRunnable();
    public static boolean clockStarted         = false;
    public static SmsScreenTimerTask screenTimerTask;
    /**
     * Created on the first startTimer call and reused after that.
     */
    public static Timer layoutTimer = null;
    static int currentLayoutSaved = 0;
    static int maxTicks = 0;
    static boolean isTicking = false;
    /**
     * The single SMS-sending countdown; the sms_sending case cancels any previous one before
     * starting a new one, and unlock screens may cancel it.
     */
    private static CountDownTimer countdown;
    private static long demoStartTime;
    private static boolean demoPaused = false;
    private static Thread tnbThread = null;
    /**
     * Each loader thread is joined before it is replaced, so at most one DIGP loader and one TnB
     * loader run at a time.
     */
    private static Thread digpThread = null;
    public static String packageName;
    private static String mainActivityName;
    private View.OnClickListener buttonClickListener;

    public SmsModel()
    {
        ButtonTouchListener touchListener = new ButtonTouchListener(this);
        buttonClickListener = new MainMenuClickListener(this);
    }

    public static void applyCarrierProfile(String income, String carrier)
    {
        String carrierString = "";
        String MCC_MNC = "";
        String mcc = "";
        String mnc = "";
        AppUtils.log("profilecarrierprofilecarrierprofilecarrier" + income);
        AppUtils.log("carriernamecarriernamecarriernamecarriername" + carrier);
        if (income.charAt(0) == '*')
            carrierString = income.substring(1, income.length());
        else
            carrierString = income;
        String[] carrierArray = splitCarrierNames(carrierString);
        for (int i = 0; i < carrierArray.length; i++)
        {
            if (carrierArray[i].contains(carrier))
            {
                MCC_MNC = carrierArray[i].substring(carrierArray[i].indexOf('[') + 1, carrierArray[i].indexOf(']'));
                AppUtils.log("MCCMNCMCCMNCMCCMNC" + MCC_MNC);
                mcc = MCC_MNC.substring(0, 3);
                mnc = MCC_MNC.substring(3, MCC_MNC.length());
                MCC = mcc;
                MNC = mnc;
                profileManager.loadDigpFromOfflineFeed();
                break;
            }
        }
    }

    public static CharSequence formatPrice(String text, String price)
    {
        return replaceFirst(text, "(PRICE)", price);
    }

    private static void hideButton(Button view)
    {
        view.setVisibility(View.GONE);
    }

    private static void setPromoPriceText(Button button, String text, String standardPrice, String promoPrice)
    {
        AppUtils.log("setPromoPriceForTextView - text: " + text
                   + "; standardPrice: " + standardPrice
                   + "; promoPrice: " + promoPrice);
        if ((isSouthAsiaCountry()) && !((getProfileField(2)).equalsIgnoreCase("Sri Lanka")) && (button.getId() == R.id.button_get_the_game_confirmed))
        {
            text = text + " *";
        }
        if (standardPrice.equals(promoPrice) == true)
        {
            if (!blueDesign)
            {
                button.setText(text, TextView.BufferType.SPANNABLE);
            }
        }
        else
        {
            String initialText;
            if (blueDesign)
            {
                initialText = button.getText().toString();
                AppUtils.log("button.getText().toString() - text: " + initialText);
            }
            else
            {
                initialText = text;
                text = "";
            }
            int priceStartIndex = initialText.indexOf(standardPrice);
            String fixedText = "";
            if (priceStartIndex < 0)
            {
                fixedText = initialText.replace(promoPrice, standardPrice);
                if (fixedText.indexOf(standardPrice) != -1)
                {
                    text = fixedText;
                }
                priceStartIndex = text.indexOf(standardPrice);
            }
            else
            {
                text = initialText;
            }
            AppUtils.getContext();
            DemoUnlockReceiver.refreshState();
            String formattedText = text.replace(standardPrice, promoPrice);
            int standardPricePosition = standardPrice.length();
            int promoPricePosition = promoPrice.length();
            int formattedTextPosition = formattedText.length();
            Spannable promoText = new SpannableString(formattedText);
            AppUtils.getContext();
            DemoUnlockReceiver.refreshState();
            promoText.setSpan(new ForegroundColorSpan(0xffff0000), formattedText.indexOf(promoPrice), formattedText.indexOf(promoPrice) + promoPrice.length(), 33);
            button.setText(promoText, TextView.BufferType.SPANNABLE);
            if (blueDesign)
            {
                promoText = (Spannable) button.getText();
                promoText.setSpan(new RelativeSizeSpan(2f), 0,
                                  priceStartIndex - 1, 33);
                promoText.setSpan(new RelativeSizeSpan(0.75f), priceStartIndex,
                                  formattedText.length(), 33);
            }
        }
    }

    /**
     * Optional; startDemo2 forwards its nested "pn_data_bundle" to the launched activity.
     * Extras from a push notification; when routeToInitialScreen launches the game directly, its
     * pn_data_bundle and pn_title are copied onto the launch intent.
     */
    private static Bundle pushBundle = null;

    static void checkInfoPushExtra(boolean notFullGameNotForceEnd) {
        pushBundle = Start.currentActivity.getIntent().getExtras();
        if (digpEnabled && (!digpEnabled || !forceDemoStart)
                && pushBundle != null) {
            Bundle pnBundle = pushBundle.getBundle("pn_data_bundle");
            if (pnBundle != null) {
                String infoPush = pnBundle.getString("infopush");
                AppUtils.log(" infopush: " + infoPush);
                if (infoPush != null && infoPush.equals("discount_price")) {
                    EventTracker.trackPushLaunch();
                    pushBundle = null;
                }
            }
        }
    }

    void selectOperator(CountryInfo selectedCountry)
    {
        ArrayList<SmsProfile> allProfiles = null;
        SmsProfile carrierProfile = null;
        boolean profileSelected = false;
        if (selectedCountry.countryCodeMcc == null)
        {
            openWapStore();
            return;
        }
        singleCarrierFlag = false;
        allProfiles = profileManager.getProfileList();
        carrierList = new ArrayList<SmsProfile>();
        countryProfiles = new ArrayList<SmsProfile>();
        carrierList.clear();
        if (!digpEnabled)
        {
            Iterator<SmsProfile> it2 = allProfiles.iterator();
            while (it2.hasNext())
            {
                carrierProfile = it2.next();
                if (carrierProfile.getHeaderEntry().equals(selectedCountry))
                {
                    carrierList.add(carrierProfile);
                }
            }
        }
        else
        {
            carrierList = profileManager.getPromoProfilesInCountry(selectedCountry.countryCodeMcc, ProfileStore.getPromoFlag());
            countryProfiles = profileManager.getPromoProfilesInCountry(selectedCountry.countryCodeMcc, 0);
            AppUtils.log("Select Operator CurrentProfile In List");
            Iterator<SmsProfile> it = carrierList.iterator();
            while (it.hasNext())
            {
                AppUtils.log("p ID =" + it.next().getPropertyValue(0, 0));
            }
        }
        Iterator<SmsProfile> it = carrierList.iterator();
        while (it.hasNext())
        {
            carrierProfile = (SmsProfile) it.next();
            if (mncInList(carrierProfile.getPropertyValue(3, 0)) == true && (hasPendingBilling == false))
            {
                AppUtils.log(" setCurrentProfile at selectOperator 1 ");
                profileManager.setCurrentProfile(carrierProfile);
                billingCode = getOperatorText(14, 0);
                setLayout(R.layout.layout_sms_buy_menu);
                singleCarrierFlag = true;
                profileSelected = true;
                break;
            }
        }
        if (profileSelected == false)
        {
            if (carrierList.size() > 1)
            {
                setLayout(R.layout.layout_carrier_selection);
                fixCarrierButtons(selectedCountry);
                if (hasPendingBilling == true)
                {
                    carrierSelectionPending = true;
                }
            }
            else
            {
                String carrierMnc = carrierList.get(0).getPropertyValue(3, 0);
                if (((carrierRank > 0) && (carrierMnc != null) && !carrierMnc.startsWith("*"))
                        || MNC.equalsIgnoreCase("") || (MNC == null))
                {
                    setLayout(R.layout.layout_carrier_selection);
                    fixCarrierButtons(selectedCountry);
                    if (hasPendingBilling == true)
                    {
                        carrierSelectionPending = true;
                    }
                }
                else
                {
                    AppUtils.log(" setCurrentProfile at selectOperator 2 ");
                    profileManager.setCurrentProfile(carrierList.get(0));
                    billingCode = getOperatorText(14, 0);
                    if (isWapProfile(carrierList.get(0)))
                    {
                        openWapStore();
                    }
                    else
                    {
                        AppUtils.log(" setCurrentProfile at selectOperator 3 ");
                        profileManager.setCurrentProfile(carrierList.get(0));
                        if (countryProfiles != null && countryProfiles.size() > 0)
                        {
                            profileManager.setStandardProfile(countryProfiles.get(0));
                        }
                        billingCode = getOperatorText(14, 0);
                        setLayout(R.layout.layout_sms_buy_menu);
                        singleCarrierFlag = true;
                    }
                }
            }
        }
    }

    private static void replaceAll2(StringBuffer sb, String matchStr, String replaceStr)
    {
        int i = sb.indexOf(matchStr);
        int strlen = matchStr.length();
        while (i != -1)
        {
            sb.delete(i, i + strlen);
            sb.insert(i, replaceStr);
            i++;
            i = sb.indexOf(matchStr, i);
        }
    }

    public static boolean isWapProfile(SmsProfile profile)
    {
        if (profile != null)
        {
            String billingType = profile.getPropertyValue(6, 0);
            if (billingType != null && billingType.equals("WAP"))
            {
                return true;
            }
            return false;
        }
        return true;
    }

    // The SMS text is left out of a menu when the current profile is not an SMS one.
    private static boolean isSmsTextHidden()
    {
        return isWapProfile(profileManager.getCurrentProfile());
    }

    // Carrier buttons get ids counting up from 2245; the "other operators" button has id 333.
    private void fixCarrierButtons(CountryInfo countryInfo)
    {
		String carrierName = "";
        AppUtils.log(" fixCarrierButtons ");
        if (carrierList != null)
        {
            boolean exists = false;
            LinearLayout buttonsLayout = (LinearLayout) Start.currentActivity.findViewById(R.id.menu_carrier_selection);
            buttonsLayout.removeAllViews();
            ArrayList<Button> buttonList = new ArrayList<Button>();
            int buttonId = 0;
            if (!digpEnabled)
            {
                for (SmsProfile profile : carrierList)
                {
                    Button button = (Button) Start.currentActivity.getLayoutInflater().inflate(R.layout.button_styled, buttonsLayout, false);
                    carrierName = profile.getPropertyValue(3, 0);
                    AppUtils.log(" carrier " + carrierName);
                    if (carrierName != null && carrierName.startsWith("*"))
                    {
                        for (int index = 0; index < carrierName.length(); index++)
                        {
                            if (carrierName.charAt(index) == '~' || carrierName.charAt(index) == '*')
                            {
                                Object obj = Start.currentActivity.getLayoutInflater().inflate(R.layout.button_styled, buttonsLayout, false);
                                int end = index;
                                while (carrierName.charAt(end) != '<')
                                {
                                    end++;
                                }
                                String carrierNameX = carrierName.substring(index + 1, end);
                                exists = false;
                                Iterator<Button> it1 = buttonList.iterator();
                                while (it1.hasNext())
                                {
                                    Button b1 = (Button) it1.next();
                                    if (b1.getText().toString().equalsIgnoreCase(carrierNameX))
                                    {
                                        exists = true;
                                        break;
                                    }
                                }
                                if (exists == false)
                                {
                                    ((Button) obj).setText(carrierNameX);
                                    ((Button) obj).setId(buttonId + 2245);
                                    ((Button) obj).setTag(profile);
                                    ((Button) obj).setOnClickListener(buttonClickListener);
                                    buttonList.add((Button) obj);
                                    buttonId++;
                                }
                            }
                        }
                    }
                    else if (carrierName != null)
                    {
                        int index = carrierName.indexOf('<');
                        if (index != -1)
                        {
                            carrierName = carrierName.substring(0, index);
                        }
                        exists = false;
                        Iterator<Button> it = buttonList.iterator();
                        while (it.hasNext())
                        {
                            Button b = (Button) it.next();
                            if (b.getText().toString().equalsIgnoreCase(carrierName))
                            {
                                exists = true;
                                break;
                            }
                        }
                        if (exists == false)
                        {
                            button.setText(carrierName); 								// 显示运营商名称
                            button.setId(buttonId + 2245);
                            button.setTag(profile);
                            button.setOnClickListener(buttonClickListener);
                            buttonList.add(button);
                            buttonId++;
                        }
                    }
                }
            }
            else
            {
                for (String carrierNameID : countryInfo != null
                        ? profileManager.getCarriersInCountry(countryInfo.countryCodeMcc, ProfileStore.getPromoFlag())
                        : profileManager.getCurrentProfile() != null
                        ? profileManager.getCarriersInCountry(profileManager.getCurrentProfile().getHeaderEntry().countryCodeMcc, ProfileStore.getPromoFlag())
                        : profileManager.getCarriersInCountry(MCC, ProfileStore.getPromoFlag()))
                {
                    Button button = (Button) Start.currentActivity.getLayoutInflater().inflate(R.layout.button_styled, buttonsLayout, false);
                    AppUtils.log(" carrier name and ID " + carrierNameID);
                    String carrierNameX = carrierNameID.split("\\|")[0];
                    String carrierIDX = carrierNameID.split("\\|")[1];
                    AppUtils.log(" carrier name= " + carrierNameX + " ID= " + carrierIDX);
                    exists = false;
                    Iterator<Button> it2 = buttonList.iterator();
                    while (it2.hasNext())
                    {
                        Button b2 = (Button) it2.next();
                        if (b2.getText().toString().equalsIgnoreCase(carrierNameX))
                        {
                            exists = true;
                            break;
                        }
                    }
                    if (exists == false)
                    {
                        button.setText(carrierNameX);
                        button.setId(buttonId + 2245);
                        button.setTag(profileManager.getProfile(carrierIDX));
                        button.setOnClickListener(buttonClickListener);
                        buttonList.add(button);
                        buttonId++;
                    }
                }
            }
            String otherOperatorsName = Start.currentActivity.getString(R.string.MENUITEM_OTHER_OPERATORS);
            Button button = (Button) Start.currentActivity.getLayoutInflater().inflate(R.layout.button_styled, buttonsLayout, false);
            button.setText(otherOperatorsName); 										// otherOperators
            button.setId(333);
            button.setOnClickListener(buttonClickListener);
            buttonList.add(button);
            int buttonsCount = buttonList.size();
            for (int index = 0; index < buttonsCount; index++)
            {
                if (buttonList.get(index).getText().toString().equals(Start.currentActivity.getResources().getString(R.string.MENUITEM_OTHER_OPERATORS)))
                {
                    Button swtmp = buttonList.get(index);
                    buttonList.set(index, buttonList.get(buttonsCount - 1));
                    buttonList.set(buttonsCount - 1, swtmp);
                    break;
                }
            }
            buttonId = 0;
            for (Button btn : buttonList)
            {
                btn.setOnClickListener(buttonClickListener);
                buttonsLayout.addView(btn, buttonId);
                buttonId++;
            }
        }
        else
        {
            setLayout(R.layout.layout_country_selection);
        }
    }

    public static String getOperatorText(int index, int spId)
    {
        if ((digpEnabled) && (SMS.wrapperActive))
        {
            return profileManager.digpProfile.getPropertyValue(14, spId);
        }
        return profileManager.getCurrentProfile().getPropertyValue(14, spId);
    }

    private void setLegalText(int rowIndex, int spId)
    {
        String glclubText = "";
        String glclubStr = "";
        String glclubLocale = null;
        if (profileManager.getCurrentProfile() == null)
        {
            selectCountry();
        }
        else
        {
            TextView statusText = (TextView) Start.currentActivity.findViewById(rowIndex);
            rowIndex = 0;
            String legalPlainText = "";
            if (spId == 4)
            {
                legalPlainText = "^(BULLET)" + Start.currentActivity.getString(R.string.MAINTEXT_TYC_GLCLUB_HEADER);
            }
            if (digpEnabled)
            {
                if (profileManager.glclubProfile != null)
                {
                    glclubLocale = profileManager.glclubProfile.getPropertyValue(18, rowIndex);
                }
                if (glclubLocale != null && !glclubLocale.equalsIgnoreCase("null") && !glclubLocale.equalsIgnoreCase(""))
                {
                    if (spId == 4)
                    {
                        glclubText = "unlock_glclub_buy_screen";
                    }
                    else if (spId == 5)
                    {
                        glclubText = "unlock_glclub_legal";
                    }
                    glclubStr = profileManager.getProfileText(glclubLocale, glclubText, languageCode);
                    glclubText = profileManager.glclubProfile.getPropertyValue(14, spId);
                    if (glclubText == null || glclubText.equals("") || glclubText.equals("null"))
                    {
                        glclubText = glclubStr;
                    }
                    legalPlainText = legalPlainText + glclubText;
                }
                legalPlainText = replaceFirst(legalPlainText, "<shortcode>", profileManager.glclubProfile.getPropertyValue(12, rowIndex));
                legalPlainText = replaceFirst(legalPlainText, "<formatted_price_sub>", profileManager.glclubProfile.getPropertyValue(4, rowIndex));
            }
            else
            {
                legalPlainText = legalPlainText + profileManager.getCurrentProfile().getPropertyValue(14, spId);
                legalPlainText = replaceFirst(legalPlainText, "(SERVER_NUMBER)", profileManager.getCurrentProfile().getPropertyValue(12, rowIndex));
            }
            statusText.setText(Html.fromHtml(formatHtmlText(legalPlainText)));
        }
    }

    // Compares the typed code with the stored unique code and unlocks the game on a match.
    void checkUnlockCode()
    {
        String code = ((EditText) Start.currentActivity.findViewById(R.id.editText_input_code)).getText().toString();
        enteredCode = code;
        if (code.length() != 0)
        {
            code.length();
        }
        if (AppUtils.decode(AppUtils.getString("PREFERENCES_UNIQUE_CODE")).equals(enteredCode))
        {
            enteredCode = "";
            AppUtils.savePreference("PREFERENCES_GAME_UNLOCKED", Boolean.valueOf(true));
            setLayout(R.layout.layout_unlocked);
            try
            {
                if (billingEnabled && SmsFlags.showSplash && AppUtils.getBoolean("PREFERENCES_SMS_WAS_SENT", false))
                {
                    AppUtils.log("********* Read SMS from inbox 3 *********");
                    Uri inboxUri = Uri.parse("content://sms/inbox");
                    Cursor cursor = Start.currentActivity.getContentResolver().query(inboxUri, null, null, null, null);
                    String body;
                    do
                    {
                        if (!cursor.moveToNext())
                        {
                            break;
                        }
                        body = cursor.getString(cursor.getColumnIndex("body"));
                        AppUtils.log(" SMS content :" + body);
                    }
                    while (!AppUtils.isUnlockMessage(body));
                }
            }
            catch (Exception e)
            {
                AppUtils.log("********* Read SMS from inbox : Exception: 3 " + e);
            }
            EventTracker.trackGameUnlocked();
        }
        else if (forceDemoStart)
        {
            setLayout(R.layout.layout_input_wrong_code);
        }
        else
        {
            TextView wrongCodeText = (TextView) Start.currentActivity.findViewById(R.id.textView_wrong_code);
            wrongCodeText.setText(R.string.MAINTEXT_UNLOCK_FAILED);
            wrongCodeText.setVisibility(View.VISIBLE);
            ((Button) Start.currentActivity.findViewById(R.id.button_confirm_code)).setText(R.string.MENUITEM_UNLOCK_TRY_AGAIN);
        }
    }

    static
    {
        Uri PROVIDER_URI = Uri.parse("content://magicbox.example");
    }

    /*
     * Builds and configures the SMS purchase screen. It first resolves which carrier profile applies:
     * the current profile, the digp profile when digpEnabled is set, or the standard profile for
     * comparison. It then derives localized buy, price, warning and legal strings from that profile's
     * property values and applies them to buttons and text views found on Start.currentActivity.
     * Almost all state is static and shared with other classes, so the static text builders work
     * without an instance, while instance methods fill the buttons list and attach
     * buttonClickListener. Country selection comes first: updatePriceWarning falls back to
     * selectCountry whenever no current profile exists.
     * Static fields carry state across instances and activity restarts. The buttons list and click
     * listener belong to one instance, so only instance methods touch views through them.
     */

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
    static CountryInfo s_currentHeader;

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
    private static ArrayList<CountryInfo> s_validHeaders;

    public static String s_detectedCountry;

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

    public static boolean s_demoStartedByIab;

    public static boolean s_demoStartedByTnB;

    public static boolean useTnBPromo;

    /**
     * Set in the blue-design path of setupButtons to whether the promo price differs from the
     * standard profile's price.
     */
    private static boolean s_onActivityResultNeedsReload;

    public static boolean s_useAgeGate;

    public static boolean s_customEndDemo;

    public static boolean s_useIncompatibleButtons;

    /**
     * Must be assigned before any text or button method runs; every method here dereferences it
     * without a null check.
     */
    public static ProfileStore s_SMSProfileManager;

    /**
     * Clears the demo-started preference, then possibly calls Iv(). It does so unless ads are
     * enabled and the demo came from IAB. With no buy activity it always calls Iv(); with one,
     * only when the buy intent lacks IS_FULL and the game is not unlocked.
     */
    public static void onDestroy() {
        AppUtils.log("******************** SMSModel ondestroy ********************");
        AppUtils.savePreference("PREFERENCES_DEMO_STARTED", Boolean.valueOf(false));
        try {
            if (!adsEnabled || (adsEnabled && !s_demoStartedByIab)) {
                if (javax.microedition.midlet.MIDlet.buy != null) {
                    if (!(javax.microedition.midlet.MIDlet.buy.getIntent().hasExtra("IS_FULL") || AppUtils.getBoolean("PREFERENCES_GAME_UNLOCKED"))) {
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
                AppConfig.userAgent = new WebView(AppUtils.getContext()).getSettings().getUserAgentString();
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
            carrierHandler = s_validHeaders.get(0);
            selectOperator(s_validHeaders.get(0));
        }
    }

    /**
     * Linear case-insensitive scan that returns on the first match; an empty array yields false.
     */
    private static boolean isMccInList() {
        boolean ok = false;
        for (int i = 0; i < mccCodes.length; i++) {
            if (mccCodes[i].equalsIgnoreCase(MCC)) {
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
        AppUtils.log(" useTnBPromo " + digpEnabled + "  isPromoState " + isPromoState);
        if (profileManager.getCurrentProfile() == null) {
            selectCountry();
            return;
        }
        TextView textView_cost_warning = (TextView) Start.currentActivity.findViewById(R.id.textView_cost_warning);
        TextView textView_cost_warning_India_region = (TextView) Start.currentActivity.findViewById(R.id.textView_cost_warning_India_region);
        String s_priceWarning = getSmsText();
        // Under the promo, Denmark replaces the standard SMS text with operator text slot (14,
        // 12).
        if (digpEnabled && getProfileField(2).equalsIgnoreCase("Denmark")) {
            s_priceWarning = getOperatorText(14, 12);
        }
        // The general warning is shown when the promo is off, when the game code is GloftDBMP, or
        // when a Denmark or Sri Lanka promo has non-null text; otherwise it is hidden.
        if (!digpEnabled || (gameCode.equalsIgnoreCase("GloftDBMP") || (digpEnabled && ((getProfileField(2).equalsIgnoreCase("Denmark") || getProfileField(2).equalsIgnoreCase("Sri Lanka")) && s_priceWarning != null)))) {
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
        if (digpEnabled) {
            if (profileManager.getStandardProfile() == null) {
                AppUtils.log("s_SMSProfileManager.getStandardProfile() == null");
                openWapStore();
                return;
            }
            Button buytButton = (Button) Start.currentActivity.findViewById(R.id.button_get_the_game_confirmed);
            String buttonText = Start.currentActivity.getString(R.string.MENUITEM_BUY_FULL_VERSION);
            String formatedPriceStandard = profileManager.getStandardProfile().getPropertyValue(4, 0);
            String output = new StringBuilder(String.valueOf(buttonText)).append("\n").append(formatedPriceStandard).toString();
            SmsProfile s_currentProfile = profileManager.getCurrentProfile();
            String formatedPricePromo = s_currentProfile.getPropertyValue(4, 0);
            // The promo price is read before this swap, so with the wrapper active the WAP check
            // uses the digp profile while the displayed promo price still comes from the current
            // profile.
            if (SMS.wrapperActive) {
                s_currentProfile = profileManager.digpProfile;
            }
            AppUtils.log(" formattedPriceStandard = " + formatedPriceStandard + "  formattedPricePromo " + formatedPricePromo);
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
        if (!ActivityWrapper.isAgeVerified() && ageGateEnabled) {
            languageCode = "EN";
        }
        AppUtils.log("******************** getBuyText() ******************* s_currentGameLanguage " + languageCode + " useTnBPromo " + digpEnabled);
        SmsProfile profile;
        if (digpEnabled) {
            profile = profileManager.digpProfile;
        } else {
            profile = profileManager.getCurrentProfile();
        }
        if (profile == null) {
            AppUtils.log("getBuyText() profile is null ");
            return "";
        } else if (isWapProfile(profile)) {
            return "";
        } else {
            // Only the first three characters of property 3 are compared; a match with the literal
            // prefix below returns "" instead of building text.
            String operatorCode = profile.getPropertyValue(3, 0).substring(0, 3);
            if (operatorCode == null || !operatorCode.equalsIgnoreCase("SFR")) {
                Resources resources = Start.currentActivity.getResources();
                if (!TextUtils.isEmpty(languageCode)) {
                    resources = getLocalizedResources(languageCode);
                }
                String sms_text = null;
                // After an SMS has been sent, text slot (14, 3) is preferred; an empty value falls
                // back to slot (14, 2).
                if (AppUtils.getBoolean("PREFERENCES_SMS_WAS_SENT", false)) {
                    sms_text = profile.getPropertyValue(14, 3);
                }
                if (ProfileStore.isEmptyString(sms_text)) {
                    sms_text = profile.getPropertyValue(14, 2);
                    // Expired offers may replace the stored text with fresh buy-screen text.
                    // Despite its name, storedPrice holds the current language, defaulting to the
                    // original locale's language.
                    if (isPriceUpdateAllowed && isOfferExpired) {
                        String storedOperator = "";
                        String storedLanguage = "";
                        String storedPrice = languageCode;
                        if (TextUtils.isEmpty(storedPrice)) {
                            storedPrice = SMSLocaleManager.getOriginalLocale().getLanguage();
                        }
                        // Profile type "2" compares the current profile with the cached one, the
                        // cached digp profile under the promo, reading its operator and language.
                        if (Start.getProfileType().equalsIgnoreCase("2")) {
                            SmsProfile storedProfile;
                            if (!digpEnabled) {
                                storedProfile = AppUtils.parseProfile(getCachedProfile(), 0);
                                storedOperator = storedProfile.getPropertyValue(0, 0);
                                storedLanguage = storedProfile.getPropertyValue(14, 0);
                            } else {
                                storedProfile = AppUtils.parseProfile(getCachedDigpProfileForPromo(), 0);
                                storedOperator = storedProfile.getPropertyValue(0, 0);
                                storedLanguage = storedProfile.getPropertyValue(14, 0);
                            }
                        }
                        // Rebuilds the text for type "1", or for type "2" when the operator
                        // differs or only the language differs. For example, same operator, stored
                        // "fr", current "en" triggers a rebuild.
                        if (Start.getProfileType().equalsIgnoreCase("1") || (Start.getProfileType().equalsIgnoreCase("2") && (!profile.getPropertyValue(0, 0).equalsIgnoreCase(storedOperator) || (profile.getPropertyValue(0, 0).equalsIgnoreCase(storedOperator) && !storedPrice.equalsIgnoreCase(storedLanguage))))) {
                            String operatorName = profile.getPropertyValue(0, 0);
                            String buyLanguage = languageCode;
                            if (TextUtils.isEmpty(buyLanguage)) {
                                buyLanguage = SMSLocaleManager.getOriginalLocale().getLanguage();
                            }
                            String buyText = profileManager.getBuyScreenText(operatorName, buyLanguage);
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
                if (ProfileStore.isEmptyString(s) || profile.getPropertyValue(2, 0).equalsIgnoreCase("Denmark")) {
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
                // languageCode, so they can differ from the body text.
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
        AppUtils.log("******************** getPriceText() *******************");
        SmsProfile s_currentProfile;
        if (digpEnabled) {
            s_currentProfile = profileManager.digpProfile;
        } else {
            s_currentProfile = profileManager.getCurrentProfile();
        }
        if (s_currentProfile == null) {
            AppUtils.log("getPriceText() profile is null ");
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
        AppUtils.log("******************** getPriceTextWithoutTaxes() *******************");
        if (profileManager.getCurrentProfile() == null) {
            return "";
        }
        if (isWapProfile(profileManager.getCurrentProfile())) {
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
        countryCheckDone = true;
        LinearLayout menu = (LinearLayout) Start.currentActivity.findViewById(R.id.menu_country_selection);
        CountryInfo detected = null;
        // Auto-detection applies only when the resource flag is set and SMS.wrapperState is not 4. It
        // keeps the first profile whose handler's country code matches s_detectedCountry, ignoring
        // case.
        if (Start.currentActivity.getResources().getBoolean(R.integer.showMoreCountriesWhenAutoDetected) && SMS.wrapperState != 4) {
            ArrayList<SmsProfile> profiles = profileManager.getProfileList();
            if (s_detectedCountry != null) {
                // Find the country whose code matches the detected one
                Iterator<SmsProfile> iterator = profiles.iterator();
                while (iterator.hasNext()) {
                    CountryInfo candidate = iterator.next().getHeaderEntry();
                    if (candidate.countryCodeMcc != null && candidate.countryCodeMcc.equalsIgnoreCase(s_detectedCountry)) {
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
                    CountryInfo chd = s_validHeaders.get(i);
                    s_validHeaders.set(i, s_validHeaders.get(j));
                    s_validHeaders.set(j, chd);
                }
            }
        }
        // The International entry never gets its own button; it only allows the other-countries
        // button to appear.
        boolean allowHasInternational = false;
        int index = 0;
        for (CountryInfo country : s_validHeaders) {
            if (country.countryName.equalsIgnoreCase("International")) {
                allowHasInternational = true;
            } else {
                AppUtils.log(" country.getCountryName() = " + country.countryName);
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
                } else if (!carrierMenuShown) {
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
        if (((detected != null && carrierMenuShown) || detected == null) && (Start.currentActivity.getResources().getBoolean(R.integer.useWAPOptionInCountrySelection) || allowHasInternational)) {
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
        SmsProfile s_currentProfile;
        AppUtils.log("s_isTurkeys_isTurkeys_isTurkeys_isTurkey" + alternateBuyButton);
        if (!alternateBuyButton) {
            this.buttons.add((Button) Start.currentActivity.findViewById(R.id.button_get_the_game_confirmed));
            this.buttons.add((Button) Start.currentActivity.findViewById(R.id.button_glclub_buy));
            this.buttons.add((Button) Start.currentActivity.findViewById(R.id.button_glclub_buy_new_blue_design));
            this.buttons.add((Button) Start.currentActivity.findViewById(R.id.button_legal));
            hideButton(R.id.button_get_the_game_confirmed_2);
            this.buttons.add((Button) Start.currentActivity.findViewById(R.id.button_exit));
            if (compactButtons && digpEnabled) {
                Button buy_2 = (Button) Start.currentActivity.findViewById(R.id.button_get_the_game_confirmed);
                LayoutParams lParams = buy_2.getLayoutParams();
                DisplayMetrics metrics = Start.currentActivity.getResources().getDisplayMetrics();
                // Resizes the view to buttonHeightDp converted to pixels, then requests a layout
                // pass so the new height takes effect.
                lParams.height = (int) TypedValue.applyDimension(1, buttonHeightDp, metrics);
                buy_2.requestLayout();
            }
            // languageCode must be non-null here whenever compactButtons is
            // set, since equalsIgnoreCase is called on it directly.
            if (compactButtons && languageCode.equalsIgnoreCase("ru")) {
                Button buy_3 = (Button) Start.currentActivity.findViewById(R.id.button_legal);
                LayoutParams lParams2 = buy_3.getLayoutParams();
                DisplayMetrics metrics2 = Start.currentActivity.getResources().getDisplayMetrics();
                lParams2.height = (int) TypedValue.applyDimension(1, buttonHeightDp, metrics2);
                buy_3.requestLayout();
            }
            if (compactButtons && languageCode.equalsIgnoreCase("pl")) {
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
            if (autoSelect && isGlclubUnlocked()) {
                ((Button) Start.currentActivity.findViewById(R.id.button_get_the_game_confirmed)).setText(R.string.MENUITEM_BUY_NOW_LATAM);
            }
            if (digpEnabled) {
                if (profileManager.getStandardProfile() == null) {
                    AppUtils.log("s_SMSProfileManager.getStandardProfile() == null");
                }
                Button buyButton = (Button) Start.currentActivity.findViewById(R.id.button_legal);
                // The legal button shows the terms title from slot (14, 10). If that title is
                // empty or "null", or age is unverified, it is fetched by the tnc URL in property
                // 18 in the game or original-locale language. Any <br> tags are removed before
                // HTML rendering.
                String tncURL = profileManager.getCurrentProfile().getPropertyValue(18, 0);
                String tprictitle = profileManager.getCurrentProfile().getPropertyValue(14, 10);
                if ((tprictitle == null || tprictitle.equalsIgnoreCase("null") || tprictitle.equalsIgnoreCase("") || !ActivityWrapper.isAgeVerified()) && tncURL != null && !tncURL.equalsIgnoreCase("null") && !tncURL.equalsIgnoreCase("")) {
                    String language = TextUtils.isEmpty(languageCode) ? SMSLocaleManager.getOriginalLocale().getLanguage() : languageCode;
                    tprictitle = profileManager.getProfileText(tncURL, "tnc_title", language);
                }
                if (tprictitle != null) {
                    buyButton.setText(Html.fromHtml(tprictitle.replace("<br>", "")));
                }
            }
            if (s_demoStartedByTnB && EventTracker.sessionKey == 159741 && customEndDemo && !compactButtons) {
                hideButton(R.id.button_exit);
            }
        } else {
            // Alternate layout: the main buy button is hidden and the second buy button is
            // registered; the exit button stays only with incompatible buttons.
            hideButton(R.id.button_get_the_game_confirmed);
            this.buttons.add((Button) Start.currentActivity.findViewById(R.id.button_legal));
            this.buttons.add((Button) Start.currentActivity.findViewById(R.id.button_get_the_game_confirmed_2));
            if (!compactButtons) {
                hideButton(R.id.button_exit);
            }
        }
        // Both club buttons stay visible only when auto-select and club unlock are both true.
        if (!(autoSelect && isGlclubUnlocked())) {
            hideButton(R.id.button_glclub_buy);
            hideButton(R.id.button_glclub_buy_new_blue_design);
        }
        if (autoSelect || isGlclubUnlocked()) {
            Button glClubButton;
            if (!blueDesign) {
                glClubButton = (Button) Start.currentActivity.findViewById(R.id.button_glclub_buy);
            } else {
                glClubButton = (Button) Start.currentActivity.findViewById(R.id.button_glclub_buy_new_blue_design);
            }
            boolean isTF = false;
            boolean isTC = false;
            // The club button text depends on whether MCC + MNC matches fallbackCarrierCode or one of
            // the two literal codes; with no match, the layout's text stays.
            if (fallbackCarrierCode.equals(MCC + MNC)) {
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
            if (digpEnabled && SMS.wrapperActive) {
                s_currentProfile = profileManager.digpProfile;
            } else {
                s_currentProfile = profileManager.getCurrentProfile();
            }
            if (s_currentProfile == null) {
                AppUtils.log("getPriceText() profile is null ");
                return;
            } else if (isWapProfile(s_currentProfile)) {
                return;
            } else {
                String output = s_currentProfile.getPropertyValue(4, 0);
                s_currentProfile.getPropertyValue(10, 0);
                String outputPriceText = (String) formatPrice("(PRICE)", output);
                String ctaSufix;
                if (languageCode == null || languageCode.equalsIgnoreCase("")) {
                    ctaSufix = buildPriceSuffix(SMSLocaleManager.getOriginalLocale().getLanguage());
                } else {
                    ctaSufix = buildPriceSuffix(languageCode);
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
                if (digpEnabled) {
                    // Records whether the promo price differs from the standard price; the
                    // standard profile must exist here, since it is dereferenced without a check.
                    String standardPrice = profileManager.getStandardProfile().getPropertyValue(4, 0);
                    boolean priceDifferent = !profileManager.getCurrentProfile().getPropertyValue(4, 0).equalsIgnoreCase(standardPrice);
                    s_onActivityResultNeedsReload = priceDifferent;
                }
                // Both GameHelper views are hidden on every branch; only an active promo with an
                // enabled buy button also triggers DemoUnlockReceiver.notifyPromo.
                if (!digpEnabled || !isPromoState) {
                    hideButton(WalletHelper.promoButtonId);
                    hideButton(WalletHelper.promoButtonId2);
                } else if (buyButton2.isEnabled()) {
                    AppUtils.getContext();
                    DemoUnlockReceiver.notifyPromo();
                    hideButton(WalletHelper.promoButtonId);
                    hideButton(WalletHelper.promoButtonId2);
                } else {
                    hideButton(WalletHelper.promoButtonId);
                    hideButton(WalletHelper.promoButtonId2);
                }
            }
        } else {
            // Outside the blue design, only the blue club button is hidden; the regular club
            // button follows the checks above.
            hideButton(R.id.button_glclub_buy_new_blue_design);
        }
    }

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
     * One instance, reached through Start.smsModel, owns the layout-building methods; the flags they
     * read are static and are set from outside as well as from here.
     */
    /**
     * Together with gameActivity, names the explicit component that startDemo2 launches.
     */
    public static String packageName2;
    /**
     * Demo duration read from preferences; outside the compact-buttons mode onCreate exits the app
     * unless it is between 10000 and 500000 inclusive.
     */
    private static long demoDelay;
    public static boolean glclubActive;
    public static boolean fullGameLaunched;
    public static SMSLocaleManager billingHelper = null;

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
        AppUtils.savePreference("PREFERENCES_BUY_TIME", System.currentTimeMillis());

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
    private static ArrayList<CountryInfo> buildCountryList() {

        ArrayList<CountryInfo> countryList = new ArrayList();
        ArrayList<SmsProfile> profileList = profileManager.getProfileList();

        // The "International" entry comes first and exists only when digpEnabled.
        if (digpEnabled) {
            CountryInfo defaultHeader = new CountryInfo();
            defaultHeader.countryName = "International";
            countryList.add(defaultHeader);
        }

        Iterator<SmsProfile> it = profileList.iterator();
        while (it.hasNext()) {
            SmsProfile currentProfile = it.next();

            // contains() relies on CountryInfo equality, so profiles sharing a header add it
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
        if (AppUtils.getString("PREFERENCES_SELECTED_LANGUAGE") == "") {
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
        if (SmsFlags.configLoaded) {
            // The sent flag and bill type are stored before the layout changes, so a relaunch can
            // go to the unlock-code screen through startUnlockLayout.
            AppUtils.savePreference("PREFERENCES_SMS_WAS_SENT", true);
            AppUtils.savePreference("PREFERENCES_BILL_TYPE", getProfileField(7));
            setLayout(R.layout.layout_sms_sent_sucess);
        } else if (!alternateBuyButton) {
            // Dialog 5, the buy confirmation, is made again from the profile bought from each time.
            Start.currentActivity.removeDialog(5);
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
     * Joining the club is a purchase by SMS in promo mode, as the promo-choice dialog does.
     */
    static void joinGlclub(final SmsModel owner) {
        Start.promoMode = true;
        Start.currentActivity.sendSmsRequest();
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
     * dialogShown is never reset here, so dialog 0 opens at most once until No, Back or a new
     * launch (onCreate) clears the flag.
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
        if (!forceDemoStart && uiHandler != null && !demoPaused && demoRequested && (compactButtons || AppUtils.getBoolean("PREFERENCES_DEMO_APPLICATION_END", false))) {
            // Time left is total demo time minus time used. For example, a total of 600000 ms with
            // 200000 ms elapsed since demoPauseTime leaves 400000.
            countdownStart = AppUtils.getDemoTime(demoDelay) - (SystemClock.elapsedRealtime() - demoPauseTime);
            AppUtils.log("SMSModel: PauseDemo remainTime: " + countdownStart);
            uiHandler.removeCallbacks(clock);
            if (compactButtons) {
                // The time left is persisted only with compactButtons, so it can survive a restart
                // in that mode.
                AppUtils.savePreference("PREFERENCES_REMAIN_DEMO_TIME", countdownStart);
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
        String cached_id = AppUtils.getString("PREFERENCES_CACHED_PROFILE" + simOperator);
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
        String discount_id = AppUtils.getString("PREFERENCES_CACHED_DIGP_PROFILE_FOR_PROMO_BUILD" + simOperator);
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
                result = javax.microedition.midlet.MIDlet.d(Start.currentActivity, "PHONE-MODEL");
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
        } else if (AppUtils.getBoolean("PREFERENCES_SMS_WAS_SENT", false)) {
            Start.smsModel.setLayout(R.layout.layout_input_code);
        } else if (ProfileStore.isParsing()) {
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
        billingEnabled = SmsFlags.enabled;
    }

    /**
     * Prepares profiles, localization and price text before the purchase screens use them;
     * profileManager is created lazily on first call.
     */
    public static void initProfile() {
        AppUtils.log("initProfile SMSModel.isinitProfileListForDIGP = " + digpLoadPending + " SMSModel.isinitProfileListForTnB = " + isSmsDelivered);
        AppUtils.profileInitDone = false;
        if (profileManager == null) {
            profileManager = new ProfileStore();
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
            while (ProfileStore.isParsing()) {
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
     * Launches the full game activity named by gamePackage and gameActivity with IS_FULL
     * set, then finishes the current activity and marks the demo as over.
     */
    public static void startFullGame2() {
        AppUtils.log("SMSModel: ***** startFullGame() ***** ");
        AppUtils.log("SMSModel: TnB+Ads is avalable = " + false);
        AppUtils.log("javax.microedition.midlet.MIDlet.m_isDemo = " + javax.microedition.midlet.MIDlet.bvg);
        demoRequested = false;
        demoEnded = false;
        // The default localization is restored before the launch, so the next activity does not
        // keep the purchase screen's language.
        if (billingHelper == null) {
            billingHelper = SMSLocaleManager.getInstance(Start.currentActivity);
        }
        SMSLocaleManager.restoreDefaultLocalization();
        ComponentName comp = new ComponentName(gamePackage, gameActivity);
        AppUtils.savePreference("PREFERENCES_DIGP_STARTED", true);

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
        if (skipFullGameLaunch && javax.microedition.midlet.MIDlet.buy != null) {
            skipFullGameLaunch = false;
        } else if (!compactButtons) {
            Start.currentActivity.startActivity(intent);
        }

        Start.currentActivity.finish();
        // With ads enabled, the session's sent flag and status are reset for the next session.
        if (adsEnabled) {
            SmsFlags.sentFlag = false;
            SmsFlags.status = 0;
        }
        demoLaunched = true;
        javax.microedition.midlet.MIDlet.bvg = false;
        javax.microedition.midlet.MIDlet.bvh = false;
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
        String igpActivityName = gameActivity;
        if (SMS.wrapperActive) {
            // In wrapper mode the target is SMS.currentGameCode when set, otherwise
            // gameActivity.
            igpActivityName = SMS.currentGameCode != null && SMS.currentGameCode.length() > 0 ? SMS.currentGameCode : gameActivity;
            // For the screenshot target, the IGP activity is brought up first and the screenshot
            // activity is then started from it, so both are on the stack in that order.
            if (igpActivityName.equals("com.solsatra.android2d.igp.IGPScreenshot") && !SMS.sendPending) {
                ComponentName comp = new ComponentName(gamePackage, "com.solsatra.android2d.igp.IGP");
                Intent intent = new Intent();
                intent.setComponent(comp);
                intent.addFlags(536870912);
                intent.addFlags(131072);
                IGP.instance.startActivity(intent);

                comp = new ComponentName(gamePackage, igpActivityName);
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
                    ComponentName comp = new ComponentName(gamePackage, igpActivityName);
                    Intent backIntent = new Intent();
                    backIntent.setComponent(comp);
                    backIntent.addFlags(536870912);
                    backIntent.addFlags(131072);
                    Start.currentActivity.startActivity(backIntent);
                } else {
                    ComponentName comp = new ComponentName(gamePackage, igpActivityName);
                    Intent backIntent = new Intent();
                    backIntent.setComponent(comp);
                    backIntent.addFlags(536870912);
                    backIntent.addFlags(131072);
                    Start.currentActivity.startActivity(backIntent);
                }
            } else {
                ComponentName comp = new ComponentName(gamePackage, "com.solsatra.android2d.igp.IGP");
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
            SmsFlags.sentFlag = false;
            SmsFlags.status = 0;
        }
        GameHelper.demoStarted = false;
        GameHelper.launchMode = 0;
        // When billing was pending and a fallback exists, the fallback becomes current again, and
        // with DIGP the standard profile is taken from the backup.
        if (hasPendingBilling && profileManager.getFallbackProfile() != null) {
            if (digpEnabled) {
                profileManager.setStandardProfile(profileManager.getBackupProfile());
            }
            profileManager.setCurrentProfile(profileManager.getFallbackProfile());
        }
        hasPendingBilling = false;
        PromoConfig.promoIndex = -1;
    }

    /*
     * Sets up and drives the start-up screen flow for a demo-and-unlock wrapper around a game, using
     * packaged resource flags, saved preferences and the SIM's country and operator. onCreate must run
     * first, on the thread that owns the UI, because it creates the Handler and reads the current
     * activity. It loads resource flags into static fields here and in Start, WrapperConfig and
     * SmsFlags, then works out demo time, trials, language and carrier profiles, and finally picks the
     * first screen. onResume re-applies language, layout and orientation from that shared static
     * state. getSmsText builds the buy-screen text from operator, profile and resource strings.
     * Nearly all state is static, so it outlives any single instance and is shared by every caller in
     * the process; only enterConfirmed belongs to the instance.
     */
    /**
     * Nonzero means the operator splash has not been shown yet; the operator case sets it to 0 on
     * first display so a later pass skips straight to the company logo.
     */
    static int operatorLogoId;
    static int publisherLogoId;
    public static String gamePackage;
    private static String gameActivity;
    private static String gameDbName;
    public static boolean isGameUnlocked;
    public static String listGameShareAge;
    public static boolean removeOneClickFlowForDigp;
    public static boolean forceEnglishLanguage;
    static boolean isInitialized;

    public final void onCreate() {
        // Must exist before any runnable posts back to the UI thread.
        uiHandler = new Handler();
        AppUtils.log("********** SMSModel: onCreate() **********");
        isCreated = true;
        demoActive = false;
        dialogShown = false;
        demoStarted = false;
        WrapperConfig.sessionStarted = true;
        Resources localResources = Start.currentActivity.getResources();
        AppUtils.useTxtFileContent = localResources.getBoolean(R.integer.use_txt_file_content_for_sms_configs);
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
            ageGateEnabled2 = true;
        } else {
            ageGateEnabled2 = false;
        }
        // acceptanceLinkPending is static and never cleared here, so once set it keeps the age
        // gate off even on a later mode-1 run.
        if (acceptanceLinkPending) {
            ageGateEnabled2 = false;
        }
        ageGateRetryable = localResources.getBoolean(R.bool.use_show_gate_third_launch);
        removeDoubleConfirm = localResources.getBoolean(R.bool.use_remove_double_confirm_in_config);
        digpEnabled = localResources.getBoolean(R.integer.use_tnb_promo);
        isPriceUpdateAllowed = localResources.getBoolean(R.integer.use_tnb_localized_tnc);
        ageGateRequired = localResources.getBoolean(R.integer.isFullGame);
        if (localResources.getBoolean(R.integer.jad_content_move_to_res_raw_content_txt)) {
            javax.microedition.midlet.MIDlet.buN = true;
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
            AppUtils.debugMode = true;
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
            ageAttempts = AppUtils.getInt("PREFERENCES_DEMOUNLOCK_LAUNCH_COUNTER", 0);
            ageAttempts++;
            AppUtils.savePreference("PREFERENCES_DEMOUNLOCK_LAUNCH_COUNTER", ageAttempts);
            AppUtils.log("DemoUnlock_launch_couter " + ageAttempts);
        }
        AppUtils.initPrefs();
        AppUtils.initCounters();
        GameHelper.initWrapperState();
        // These early returns leave the rest of the state unset; onResume checks the same two
        // conditions and does nothing when they fail.
        if (Start.isFirstLaunch && !DeviceChecker.isSupported()) return;
        if (Start.isOfflineMode && !ActivityWrapper.isSupportedGame()) return;
        SmsModel.gamePackage = localResources.getString(R.string.config_game_package);
        SmsModel.gameActivity = localResources.getString(R.string.config_game_activity);
        localResources.getString(R.string.config_wrapper_activity);
        gameDbName = localResources.getString(R.string.config_main_class);
        gameCode = javax.microedition.midlet.MIDlet.d(Start.currentActivity, "MIDlet-Name");
        // True only when launch-time asking is on, no request has started yet, SMS or phone-state
        // permission is missing, the full-game flag is off, and either the new TnB UI is off or
        // compact buttons are on.
        boolean hasPermission = askSmsPermissionAtLaunch && !isCarrierRefreshed
                && (!GameHelper.hasSmsPermission() || !GameHelper
                .hasPhoneStatePermission()) && !ageGateRequired
                && (!forceDemoStart || compactButtons);
        // Skipped once the game is unlocked, so an unlocked install is never asked again.
        if (hasPermission && !AppUtils.getBoolean("PREFERENCES_GAME_UNLOCKED")) {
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
                new Thread(new SmsPermissionRunnable2(this)).start();
            } else {
                new Thread(new SendSmsPermissionRunnable(this)).start();
            }
        }
        javax.microedition.midlet.MIDlet.bvH = askSmsPermissionAtLaunch && !isCarrierRefreshed;

        // Keeps any earlier fullVersionUrl when the attribute is absent.
        if (javax.microedition.midlet.MIDlet.d(Start.currentActivity, "MIDLET-FULLVERSION-URL") != null) {
            fullVersionUrl = javax.microedition.midlet.MIDlet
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
        AppUtils.log("SMSModel: ***** m_strPackageName: " + packageName);
        AppUtils.log("SMSModel: ***** m_iOperator_Logo_Id: " + operatorLogoId);
        AppUtils.log("SMSModel: ***** m_iPublisher_Logo_Id: " + publisherLogoId);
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

        String cheatCountryCode = AppUtils
                .getString("CountryCode");
        AppUtils.log("CheatMCCMNCCode= " + cheatCountryCode);
        // A saved CountryCode overrides the SIM values by the same split, for example "40410"
        // gives MCC "404" and MNC "10", and is persisted under its own key.
        if (cheatCountryCode != null
                && (cheatCountryCode == null || cheatCountryCode.length() > 0)) {
            MCC = cheatCountryCode.substring(0, 3);
            MNC = cheatCountryCode.substring(3, cheatCountryCode.length());
            AppUtils.savePreference("PREFERENCES_USE_CHEAT_COUNTRYCODE",
                    cheatCountryCode);
        }

        AppUtils.log("SMSModel: onCreate(): Infomation of Sim card ");
        AppUtils.log("Infomation of Sim card : SimCountryIso : "
                + sim.getSimCountryIso());
        AppUtils.log("Infomation of Sim card : NetworkCountryIso : "
                + sim.getNetworkCountryIso());
        AppUtils.log("Infomation of Sim card : SimOperator : "
                + sim.getSimOperator());
        AppUtils.log("Infomation of Sim card : MCC : " + MCC);
        AppUtils.log("Infomation of Sim card : MNC : " + MNC);
        AppUtils.log("Infomation of Sim card : SimOperatorName : "
                + sim.getSimOperatorName());

        AppUtils.log(" isFullGame : " + ageGateRequired);
        AppUtils.log(" isUse_New_TnB_UI : " + forceDemoStart);
        AppUtils.log(" useTnBPromo : " + digpEnabled);
        AppUtils.log(" use_encrypted_content : " + isErrorShown);

        // The shared-age game list is copied into another preference key on every start.
        listGameShareAge = AppUtils.getString("SMSListGameShareAge");
        AppUtils.savePreference("PREFERENCES_LIST_GAME_SHARE_AGE", listGameShareAge);
        // Demo time and trials are skipped entirely when disabled, leaving their previous values.
        if (!disableDemoTime) {
            // The Latam keys are used when Latam demo mode is on and either the MCC is in the list
            // or the no-SIM rule applies with the SIM not ready for a profile.
            if (Start.isDemoMode
                    && (isMccInList() || (isMenuLocked && !isSimReadyForProfile()))) {

                String time = AppUtils
                        .getString("SMSDemoTimeLatam");
                if (time != null && time.length() > 0) {
                    // Null or empty strings keep the old value; a non-numeric string makes
                    // parseInt throw.
                    demoDelay = Integer.parseInt(time);
                }

                time = AppUtils
                        .getString("SMSDemoTrialsLatam");
                if (time != null && time.length() > 0) {
                    defaultDemoAttempts = Integer.parseInt(time);
                }
                if (isMenuLocked && !isSimReadyForProfile()) {
                    SmsFlags.soundEnabled = true;
                }
            } else {
                String time = AppUtils.getString("SMSDemoTime");
                if (time != null && time.length() > 0) {
                    demoDelay = Integer.parseInt(time);
                }

                time = AppUtils.getString("SMSDemoTrials");
                if (time != null && time.length() > 0) {
                    defaultDemoAttempts = Integer.parseInt(time);
                }
            }
            AppUtils.log(" Demo Time = " + demoDelay + " Trails= "
                    + defaultDemoAttempts);

            // In compact-buttons mode a saved remaining time replaces the configured value, which
            // only serves as the default, so no range check is made.
            if (compactButtons) {
                demoDelay = AppUtils.getLong("PREFERENCES_REMAIN_DEMO_TIME", demoDelay);
            } else {
                // For example a value of 600000 or 5000 ends the app here.
                if (demoDelay > 500000 || demoDelay < 10000) {
                    // Exit if the demo time is out of range
                    Start.currentActivity.exitApp();
                }
            }
            // Adjustment runs after the range check, so the check sees the unadjusted value.
            demoDelay = AppUtils.adjustDemoTime(demoDelay);// adjust demo time
            if ((defaultDemoAttempts == -1) && !isUnlimitTrialTime) {
                Start.currentActivity.exitApp();
            }
            defaultDemoAttempts = AppUtils.encodeAttempts(defaultDemoAttempts);
        }

        // Without the promo profile mode the carrier profile maximum is fixed at 17.
        if (digpEnabled) {
            isPromoState = AppUtils.getBoolean("PREFERENCES_PROMO_STATE", false);
            AppUtils.log(" isPromoState = " + isPromoState);
            AppUtils.savePreference("PREFERENCES_MIDLET_NAME", javax.microedition.midlet.MIDlet
                    .d(Start.currentActivity, "MIDlet-Name"));
        } else {
            SmsProfile.PROFILE_MAX = 17;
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
                profileManager = new ProfileStore();

                if (digpEnabled) {
                    if (digpProfilePending) {
                        loadDigpProfile();
                    }

                    AppUtils.log("Init map profile and texts in oncreate");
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
        String unique_number = AppUtils.generateUniqueNumber();
        AppUtils.log("SMSModel: ***** unique_number: " + unique_number);
        String tmpUniqueCode = AppUtils.getString("PREFERENCES_UNIQUE_CODE");
        if (tmpUniqueCode == null || tmpUniqueCode.equalsIgnoreCase("")) {
            AppUtils.savePreference("PREFERENCES_UNIQUE_CODE", unique_number);
        }

        long buy_time = AppUtils.getLong("PREFERENCES_BUY_TIME", 0);
        // If the saved buy time is 30000 ms in the past the new-code flag is set; a gap of 0 or
        // over 120000 ms leaves it alone.
        if (buy_time > 0 && (System.currentTimeMillis() - buy_time) <= 1000 * 60 * 2) {
            if ((System.currentTimeMillis() - buy_time) > 0) {
                newUnlockCodeDisabled = true;
            }
        }
        // Every start marks the demo as ended-by-application and not started; the demo-ended
        // branch below sets the end flag back to false.
        AppUtils.savePreference("PREFERENCES_DEMO_APPLICATION_END", true);
        AppUtils.savePreference("PREFERENCES_DEMO_STARTED", false);
        // A launch count above 1 closes the app before any screen is chosen.
        if (WrapperConfig.launchCount > 1) {
            Start.currentActivity.exitApp();
            return;
        }

        if (AppUtils.getBoolean("PREFERENCES_GAME_UNLOCKED")) {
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
                        SMS.priceInfo = getPriceText2();
                    } else {
                        SMS.priceText = "";
                        SMS.priceInfo = "";
                    }
                    // Called for its side effects; the returned value is not used.
                    getPriceTextWithoutTaxes2();
                } else {
                    SMS.priceText = "";
                    SMS.priceInfo = "";
                }
            }
            checkIndiaAirtelFlow();
        }

        // The demo-ended screen is shown unless the game handles the end itself; otherwise the
        // legal dialog runs first when enabled and accepted, and the normal initial screen
        // otherwise.
        if (demoEnded && !customEndDemo)
        {
            AppUtils.savePreference("PREFERENCES_DEMO_APPLICATION_END", false);
            // onCreate runs on AppInitializer's thread: the window is touched on the UI thread.
            Start.currentActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Start.currentActivity.getWindow().setBackgroundDrawable(backgroundDrawable);
                }
            });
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
            AppUtils.log(" ************************** SMSModel onReume  ************************** ");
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
        if (AppUtils.getBoolean("PREFERENCES_SMS_WAS_SENT", false)) {
            msg = getOperatorText(14, 3);
        }
        if (ProfileStore.isEmptyString(msg)) {
            msg = getOperatorText(14, 2);
        }
        // In promo mode the profile text replaces the message when it is still empty or when
        // outside the trial region.
        if (ProfileStore.isEmptyString(msg)
                || !ActivityWrapper.isTrialRegion()) {
            if (digpEnabled) {
                AppUtils.log("profile not have unlock_buy_screen text");
                String tag = profileManager.getCurrentProfile().getPropertyValue(18, 0);
                // This local shadows the static field, so the static is named through the class; a
                // non-empty static language wins over the saved selection.
                String languageCode = AppUtils.getString("PREFERENCES_SELECTED_LANGUAGE");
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
                SmsProfile profile = AppUtils
                        .parseProfile(getCachedProfile(), 0);
                profileLegal = profile.getPropertyValue(0, 0);
                profileLanguage = profile.getPropertyValue(14, 0);
            }
            // Since && binds before ||, this is true for type "0" after an SMS was sent, for any
            // type "1", or for type "2" when the current legal text differs from the cached one or
            // matches it with a different language.
            if (Start.getProfileType()
                    .equalsIgnoreCase("0")
                    && AppUtils
                    .getBoolean("PREFERENCES_SMS_WAS_SENT", false)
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
                AppUtils.log("Get Legal in text list " + text);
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
        if (ProfileStore.isEmptyString(msg)) {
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
                javax.microedition.midlet.MIDlet
                        .d(Start.currentActivity,
                                "MIDlet-Name"));
        return msg;
    }

    /*
     * Decides which purchase screen to show from the SIM's country and carrier codes, builds the price
     * text for the chosen carrier profile, handles the age and gender form, and opens links in a
     * browser. Everything is static state shared across calls. MCC, MNC, simCountry, simOperator and
     * profileManager must be filled in before getAction, carrierMatches or the price builders run.
     * getAction works out a numeric action once, caches it in currentAction, and runAction turns that
     * number into a layout. Most profile reads go through getProfileField, so the digp profile
     * replaces the current profile whenever both digpEnabled and SMS.wrapperActive are set.
     */
	/**
	 * Built lazily by the first getAction call that finds currentAction unset, then reused.
	 */
	private static ArrayList<CountryInfo> countries;

	/**
	 * Returns true only when MNC appears, ignoring case, in the '|'-separated list between the
	 * first '<' and the first '>'. For example, "Op<01|10>" with MNC "10" gives true. A null or
	 * empty input, or an empty MNC, gives false.
	 */
	private static boolean mncInList(final String allCarrierNames) {
		boolean ret = false;
		if (allCarrierNames != null && allCarrierNames.length() > 0) {
			if (MNC != null && MNC.length() > 0) {
				// The MNC list is written between '<' and '>', separated by '|'
				final String mcmncToCheck = allCarrierNames.substring(
						allCarrierNames.indexOf("<") + 1,
						allCarrierNames.indexOf(">"));
				final String[] mncStrings = mcmncToCheck.split("\\|");
				for (int i = 0; i < mncStrings.length; i++) {
					if (mncStrings[i].equalsIgnoreCase(MNC)) {
						ret = true;
						break;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Tests whether the SIM matches a carrier string of '~'-separated segments, after one leading
	 * '*' is dropped. A segment holding '[' is checked against MCC+MNC between '[' and ']', and
	 * any other segment is checked against MNC alone between '<' and '>'.
	 */
	public static boolean carrierMatches(final String allCarrierName) {
		boolean ret = false;
		if (allCarrierName != null && allCarrierName.length() > 0) {
			if (MNC != null && MNC.length() > 0) {
				AppUtils.log(" --------------- allCarriersName " + allCarrierName);
				final String carrierNames = allCarrierName.charAt(0) == '*' ? allCarrierName
						.substring(1, allCarrierName.length())
						: allCarrierName;

				// Example: "A[26201|26202]" with MCC "262" and MNC "02" compares "26201", then
				// "26202", and returns true.
				final String[] carrierList = splitCarrierNames(carrierNames);
				for (int i = 0; i < carrierList.length; i++) {

					String strToCheck = null;

					final String carrierName = carrierList[i];

					if (carrierName == null) {
						continue;
					}
					// "<mnc|mnc>" lists MNCs only, "[mccmnc|mccmnc]" lists full MCC+MNC codes
					int index = carrierName.indexOf('<');
					final int bracketIndex = carrierName.indexOf('[');
					char lastChar;
					if (bracketIndex == -1) {
						strToCheck = MNC;
						lastChar = '>';
					} else {
						if (MNC != null) {
							strToCheck = MCC + MNC;
						}
						lastChar = ']';
						index = bracketIndex;
					}
					// A segment with neither '<' nor '[' ends the whole check with false, so later
					// segments are never examined.
					if (index == -1) {
						return ret;
					}

					if (index != -1 && MNC != null) {
						int prevIndex = index;
						do {
							// Each token runs from just past the previous '|' (or opening bracket)
							// to the next '|'. The closing bracket is used only once no '|'
							// remains.
							int lastIndex = carrierName
									.indexOf('|', prevIndex + 1);
							if (lastIndex == -1) {
								lastIndex = carrierName.indexOf(lastChar,
										prevIndex + 1);
							}
							if (lastIndex == -1) {
								break;
							}
							AppUtils.log("strToCheck= " + strToCheck
									+ " carrierName.substring(index, lastIndex)) "
									+ carrierName.substring(prevIndex + 1,
											lastIndex));
							if (strToCheck.equals(carrierName.substring(
									prevIndex + 1, lastIndex))) {
								AppUtils.log(" check MCCMNC = true");
								return true;
							}
							prevIndex = lastIndex;
						} while (true);

						continue;
					}
				}

			}
		}

		return ret;
	}

	/**
	 * Split carrier names, separated by '~', into an array.
	 *
	 * @param allCarriersName
	 *            - carrier names.
	 * @return - array.
	 */
	private static String[] splitCarrierNames(final String allCarriersName) {
		// Splits on every '~' with no merging, so "A~B~" gives {"A","B",""}; a string with no '~'
		// gives a one-element array. A null input returns null.
		String[] ret = null;

		if (allCarriersName != null) {

			String tempString = new String(allCarriersName);

			final Vector<String> tempContainer = new Vector<String>();

			int nextPos = -1;
			while (true) {
				nextPos = tempString.indexOf('~');
				if (nextPos == -1) {
					tempContainer.addElement(tempString);
				} else {
					tempContainer.addElement(tempString.substring(0, nextPos));
					tempString = tempString.substring(nextPos + 1, tempString
							.length());
				}

				if (nextPos == -1) {
					break;
				}
			}

			ret = new String[tempContainer.size()];

			tempContainer.copyInto(ret);
		}

		return ret;
	}

	/**
	 * Get pricing text for the selected operator.
	 *
	 * @param language
	 * @return price.
	 */
	public static String buildPriceText(final String language) {
		AppUtils.log("******************** getPriceText() *******************");
		final SmsProfile profile = digpEnabled ? profileManager.digpProfile
				: profileManager.getCurrentProfile();
		if (profile == null) {
			AppUtils.log("getPriceText(String language) profile is null ");
			return "";
		}
		if (isWapProfile(profile)) {
			return "";
		}

		// The carrier property must be at least three characters long, or substring throws.
		final String operatorCode = profile.getPropertyValue(3, 0).substring(0, 3);
		if (operatorCode != null
				&& operatorCode.equalsIgnoreCase("SFR")) {
			return "";
		}

		String priceText = profile.getPropertyValue(4, 0);

		profile.getPropertyValue(10, 0);

		priceText = (String) formatPrice("(PRICE)", priceText);
		if (getProfileField(2).equalsIgnoreCase("Bangladesh")) {
			priceText = priceText.concat(" +(VAT,SD & SC)");
		} else if (profile.getPropertyValue(5, 0) != null
				&& profile.getPropertyValue(5, 0).equalsIgnoreCase("1")) {
			final Resources resources = getLocalizedResources(language);
			final String taxString = resources
					.getString(R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
			priceText = priceText.concat(" " + taxString);
		}
		return priceText;
	}

	/**
	 * Returns null, not "", when there is no current profile or isMccInList is true, and also in
	 * the digp case at the end. Callers can therefore tell "no suffix at all" from "empty suffix".
	 */
	private static String buildPriceSuffix(final String language) {
		String suffix = "";
		if (profileManager.getCurrentProfile() != null && !isMccInList()) {
			if (isWapProfile(profileManager.getCurrentProfile())) {
				suffix = "";
			} else {
				final String postSpecProp = profileManager.getCurrentProfile()
						.getPropertyValue(18, 0);
				// The operator text is preferred. When it is empty or the literal "null", the
				// "price_postfix" text of the profile named by property 18 is used instead.
				String priceText = getOperatorText(14, 13);
				if ((priceText == null || priceText.equalsIgnoreCase("null") || priceText
						.equalsIgnoreCase(""))
						&& postSpecProp != null
						&& !postSpecProp.equalsIgnoreCase("null")
						&& !postSpecProp.equalsIgnoreCase("")) {
					priceText = profileManager.getProfileText(postSpecProp,
							"price_postfix", languageCode);
				}

				if (priceText != null && !priceText.equalsIgnoreCase("null")
						&& !priceText.equalsIgnoreCase("")) {
					// Wrap the postfix in parentheses unless it already has some
					suffix = priceText.indexOf('(') >= 0 ? " " + priceText
							: " (" + priceText + ")";
				} else if (getProfileField(2).equalsIgnoreCase("Bangladesh")) {
					suffix = "".concat(" +(VAT,SD & SC)");
				} else {
					if (getProfileField(5) != null
							&& getProfileField(5).equalsIgnoreCase("1")) {
						final Resources resources = getLocalizedResources(language);
						// For a demo that was forced to start, outside South Asia, the SMS-cost
						// notice replaces the taxes notice.
						if (forceDemoStart && !isSouthAsiaCountry()) {
							final String plusSmsText = resources
									.getString(R.string.MAINTEXT_PLUS_SMS_COST);
							suffix = " " + plusSmsText;
						} else {
							final String taxString = resources
									.getString(R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
							suffix = " " + taxString;
						}
					}
					if (digpEnabled
							&& !ProfileStore.isUsableProfile(profileManager
									.getCurrentProfile())) {
						suffix = null;
					}
				}
			}
		} else {
			suffix = null;
		}
		return suffix;
	}

	/**
	 * Turns the text's markup tags into HTML: "^" becomes a line break, and the red-font tags
	 * become font elements.
	 */
	private static String formatHtmlText(final String aText) {
		final StringBuffer sb = new StringBuffer(aText);
		replaceAll2(sb, "^", "<BR>");
		replaceAll2(sb, "(BULLET)", "*");
		replaceAll2(sb, "(FONT_RED_BEGIN)", "<font color='#ff0000'>");
		replaceAll2(sb, "(FONT_RED_END)", "</font>");
		return sb.toString();
	}

	/**
	 * Opens the URL with a VIEW intent that starts a new task. When openBrowserPriority is set,
	 * the first enabled browser from a preferred list is targeted explicitly.
	 */
	public static void openUrl(final String aUrl) {
		final Intent theIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aUrl));
		theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (Start.openBrowserPriority) {
			// Pairs of (package name, component name): use the first installed one
			for (int i = 0; i < 10; i += 2) {
				if (Start.currentActivity.isPackageEnabled(AppUtils.browserComponents[i])) {
					theIntent.setComponent(ComponentName
							.unflattenFromString(AppUtils.browserComponents[(i + 1)]));
					break;
				}
			}
		}

		// When a top activity exists and igpActive is set, startFullGame2 runs first, and the
		// browser is then started through a post to the main looper rather than directly.
		if (AppUtils.getCurrentActivity() != null && SMS.igpActive) {
			startFullGame2();

			final Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new StartActivityRunnable(theIntent));
		} else {
			// A failure to start the browser is swallowed, so a missing handler does not end the
			// app.
			try {
				if (AppUtils.getCurrentActivity() != null) {
					AppUtils.getCurrentActivity().startActivity(theIntent);
				} else {
					Start.currentActivity.startActivity(theIntent);
				}
			} catch (final Exception e) {
				// ignore
			}
		}
	}

	/**
	 * The key is suffixed with simOperator, so each SIM operator keeps its own cached profile, and
	 * simOperator must be set before this is called.
	 */
	public static void saveCachedProfile(final String profileRaw) {
		AppUtils.savePreference("PREFERENCES_CACHED_PROFILE"
				+ simOperator, profileRaw);
	}

	public static void saveCachedPromoProfile(final String profileRaw) {
		AppUtils.savePreference(
				"PREFERENCES_CACHED_DIGP_PROFILE_FOR_PROMO_BUILD"
						+ simOperator, profileRaw);
	}

	/**
	 * Maps the game's language codes to resource qualifiers (for example "SP" to "es", "ZH-TW" to
	 * "zt") and builds a Resources object for that locale from the app's assets and display
	 * metrics. An empty code falls back to the default locale. A null code throws at the first
	 * comparison.
	 */
	private static Resources getLocalizedResources(String contentLang) {
		/*	Map the languages to their equivalent for resources purposes.*/
		if (contentLang.equalsIgnoreCase("SP")) {
			contentLang = "es";
		} else if (contentLang.equalsIgnoreCase("BZ")) {
			contentLang = "br";
		} else if (contentLang.equalsIgnoreCase("ZH-TW")) {
			contentLang = "zt";
		} else if (contentLang.equalsIgnoreCase("ZH-SC")) {
			contentLang = "zh";
		} else if (contentLang.equalsIgnoreCase("ES_LATAM")
				|| contentLang.equalsIgnoreCase("le")) {
			contentLang = "ec";
		}

		final Configuration configuration = new Configuration(AppUtils.getContext().getResources()
				.getConfiguration());
		if (TextUtils.isEmpty(contentLang)) {
			configuration.locale = Locale.getDefault();
		} else {
			configuration.locale = new Locale(contentLang);
		}
		return AppUtils.getContext().createConfigurationContext(configuration).getResources();
	}

	/**
	 * An empty SIM country ISO shows the failure layout, unless SmsFlags.skipSimCheck is set.
	 * Otherwise the send-requested flag is raised before the activity is asked to send the SMS.
	 */
	static void sendSmsOrShowFailure(final SmsModel flow) {
		if (((TelephonyManager) Start.currentActivity.getSystemService("phone"))
				.getSimCountryIso().equals("") && !SmsFlags.skipSimCheck) {
			flow.setLayout(R.layout.layout_sms_sent_failed);
		} else {
			Start.smsSendRequested = true;
			Start.currentActivity.sendSmsRequest();
		}
	}

	/**
	 * Action codes as runAction uses them: 0 opens the WAP store, 1 and 2 show country selection,
	 * 3 shows carrier selection, and 4 enters the buy flow. A few branches store currentAction but
	 * return the local action, which is still 0. Only the cached value is reused on later calls.
	 */
	public static int getAction() {
		int action = 0;
		if (SmsModel.currentAction != -1) {
			action = SmsModel.currentAction;
		} else {
			if (s_validHeaders == null) {
				s_validHeaders = buildCountryList();
				AppUtils.log(" countriesAvailables " + s_validHeaders.size());
			}

			// SIM is ABSENT
			if ((MCC + MNC).equals("000000")) {
				action = 1;
				SmsModel.currentAction = 1;

			}

			// SIM has no COUNTRY info
			else if (simCountry.equals("")) {
				AppUtils.log(" CountryISO is null ");
				SmsModel.currentAction = 0;

			}

			// SIM is PRESENT
			else {

				boolean simCountryIsInProfiles = false;
				CountryInfo simCountryProfile = null;

				// When the MCC detection resource is 1, the country is first matched by MCC. A
				// country may list several MCCs separated by '|', such as "310|311". Matching by
				// ISO2 code is the fallback.
				if (Start.currentActivity.getResources().getInteger(
						R.integer.is_use_MCC_MNC_detection) == 1) {
					for (CountryInfo country : s_validHeaders) {
						AppUtils.log(" country.getCountryCodeMCC() "
								+ country.countryCodeMcc);
						if (country.countryCodeMcc == null) {
							continue;
						}
						final String[] countryMcc = country.countryCodeMcc.split("\\|");

						for (int i = 0; i < countryMcc.length; i++) {
							if (countryMcc[i].equalsIgnoreCase(MCC)) {
								simCountryIsInProfiles = true;
								simCountryProfile = country;
								AppUtils.log(" country.getCountryName() "
										+ country.countryName);
								break;
							}
						}
						if (simCountryIsInProfiles) {
							break;
						}
					}
				}

				if (!simCountryIsInProfiles) {
					for (CountryInfo country : s_validHeaders) {
						AppUtils.log(" country.getCountryCodeISO2() "
								+ country.countryCodeIso2);
						if (country.countryCodeIso2 == null) {
							continue;
						}
						if (country.countryCodeIso2.equalsIgnoreCase(simCountry)) {
							simCountryIsInProfiles = true;
							simCountryProfile = country;
							break;
						}
					}
				}

				SmsProfile profileDIGP = null;
				if (digpEnabled && SMS.wrapperActive) {
					profileDIGP = profileManager.digpProfile;
				}

				// A country that is not found still continues when glclubActive is set or a cached
				// profile exists; otherwise the WAP store is used.
				if (!simCountryIsInProfiles && !glclubActive
						&& !hasCachedProfile()) {
					AppUtils.log(" false == simCountryIsInProfiles ");
					SmsModel.currentAction = 0;

				} else if (profileManager.getProfileList().size() == 1) {

					// Only 1 Country Profile
					final SmsProfile theOne = (SmsProfile) profileManager
							.getProfileList().get(0);

					// With a single profile, a WAP profile leads to the WAP store, unless a digp
					// profile exists that is not itself WAP.
					if (isWapProfile(theOne) && profileDIGP == null) {

						AppUtils.log(" checkWapProfile(theOne) ");
						SmsModel.currentAction = 0;

					} else if (profileDIGP != null
							&& isWapProfile(profileDIGP)) {

						AppUtils.log(" checkWapProfile(profileDIGP) ");
						SmsModel.currentAction = 0;

					} else {
						AppUtils.log(" setCurrentProfile getAction() 1 ");
						profileManager.setCurrentProfile(theOne);
						billingCode = AppUtils
								.getString("PREFERENCES_SELECTED_LANGUAGE");

						// A carrier field starting with "SFR" sets SMS.legalBlocked. It gives
						// action 0 when the wrapper is active and 4 otherwise; the same rule is
						// repeated in the later branches.
						final String temp = getProfileField(3).substring(0, 3);
						if (temp != null && temp.equalsIgnoreCase("SFR")) {
							// Block in French SIM
							SMS.legalBlocked = true;

							if (SMS.wrapperActive) {
								AppUtils.log(" SFR sim ");
								SmsModel.currentAction = 0;
							} else {
								SmsModel.currentAction = 4;
							}
						} else {
							SmsModel.currentAction = 4;
						}
						action = SmsModel.currentAction;
					}

				} else {

					final ArrayList<SmsProfile> profileList = profileManager
							.getProfileList();
					carrierList = new ArrayList<SmsProfile>();

					// Without digp, the carriers are the profiles whose header entry equals the
					// detected country. With digp, they are the promo profiles for the SIM's MCC.
					if (!digpEnabled) {
						for (SmsProfile p : profileList) {
							if (p.getHeaderEntry().equals(simCountryProfile)) {
								carrierList.add(p);
							}
						}
					} else {
						carrierList = profileManager.getPromoProfilesInCountry(
								MCC, ProfileStore.getPromoFlag());
						AppUtils.log("Get Action CurrentProfile In List");
						for (SmsProfile aPtmp : carrierList) {
							AppUtils.log("p ID ="
									+ aPtmp.getPropertyValue(0, 0));
						}
					}

					// Action 2 preselects the country's first carrier but still offers country
					// selection; it needs more than one country and wrapperState other than 4.
					if (Start.currentActivity.getResources().getBoolean(
							R.integer.showMoreCountriesWhenAutoDetected)
							&& SMS.wrapperState != 4
							&& s_validHeaders.size() > 1 && carrierList.size() > 0) {
						SmsModel.currentAction = 2;

						AppUtils.log(" setCurrentProfile getAction() 2 ");
						profileManager.setCurrentProfile(carrierList.get(0));
						billingCode = getOperatorText(14, 0);
						action = SmsModel.currentAction;
					} else {
						if (!digpEnabled) {
							boolean point_block = true;
							final Iterator<SmsProfile> profileListIter = carrierList
									.iterator();
							while (profileListIter.hasNext()) {
								final SmsProfile s = profileListIter.next();

								// The first profile whose carrier property matches the SIM's codes
								// is selected, and the method returns at once. If none match, the
								// code falls through to the count-based choice below.
								if (carrierMatches(s.getPropertyValue(3, 0))) {
									point_block = false;

									AppUtils.log(" setCurrentProfile getAction() 3 ");
									profileManager.setCurrentProfile(s);
									billingCode = getOperatorText(14, 0);

									final String temp = getProfileField(3)
											.substring(0, 3);
									if (temp != null
											&& temp.equalsIgnoreCase("SFR")) {
										// Block in French SIM
										SMS.legalBlocked = true;

										if (SMS.wrapperActive) {
											AppUtils.log(" SFR sim ");
											SmsModel.currentAction = 0;
										} else {
											SmsModel.currentAction = 4;
										}
									} else {
										SmsModel.currentAction = 4;
									}
									break;
								}
							}
							if (point_block == false) {
								return SmsModel.currentAction;
							}
						} else if (profileManager.getProfileIdForCarrier(MCC, MNC,
								ProfileStore.getPromoFlag()) != null) {
							final SmsProfile tempProfile = profileManager
									.getProfile(profileManager.getProfileIdForCarrier(
											MCC, MNC, ProfileStore.getPromoFlag()));
							AppUtils.log(" setCurrentProfile getAction() 4 ");
							if (isWapProfile(tempProfile)
									&& !SMS.wrapperActive) {
								AppUtils.log(" checkWapProfile(tempProfile) ");
								SmsModel.currentAction = 0;
								return action;
							}
							profileManager
									.setCurrentProfile(tempProfile);
							billingCode = getOperatorText(14, 0);

							String temp = getProfileField(3);
							if (temp != null
									&& !temp.equalsIgnoreCase("")) {
								temp = temp.substring(0, 3);
							}

							if (temp != null
									&& temp.equalsIgnoreCase("SFR")) {
								// Block in French SIM
								SMS.legalBlocked = true;

								if (SMS.wrapperActive) {
									AppUtils.log(" SFR sim ");
									SmsModel.currentAction = 0;
								} else {
									SmsModel.currentAction = 4;
								}
							} else {
								SmsModel.currentAction = 4;
							}

							return SmsModel.currentAction;
						}

						AppUtils.log(" getAction profilesOfTheCountry.size "
								+ carrierList.size());

						// Several carriers lead to carrier selection. A single carrier leads to
						// selection too when carrierRank is positive and its carrier string does
						// not start with '*'. An empty digp list leads to country selection. Any
						// other case selects the first carrier and gives action 4.
						if (carrierList.size() > 1) {
							if (digpEnabled) {
								countryProfiles = profileManager
										.getPromoProfilesInCountry(
												simCountryProfile.countryCodeMcc, 0);
							}
							action = 3;
							SmsModel.currentAction = 3;
						} else {
							if (carrierList.size() == 1) {
								final String profileCarrier = carrierList
										.get(0).getPropertyValue(3, 0);
								AppUtils.log(" getAction profileCarrier "
										+ profileCarrier);
								if (carrierRank > 0 && profileCarrier != null
										&& !profileCarrier.startsWith("*")) {

									SmsModel.currentAction = 3;
									return 3;
								}

							} else {
								if (digpEnabled && carrierList.size() == 0) {
									SmsModel.currentAction = 1;
									return 1;
								}
							}
							AppUtils.log(" setCurrentProfile getAction() 5 ");
							profileManager.setCurrentProfile(carrierList
									.get(0));
							billingCode = getOperatorText(14, 0);

							action = 4;
							SmsModel.currentAction = 4;
						}

					}

				}

			}

		}
		return action;
	}

	/**
	 * Example: a gameDbName of "X" gives "com.solsatra.X.Android_Unlock2D".
	 */
	public static String getPackageName() {
		final String packageName = "com.solsatra." + SmsModel.gameDbName;
		return packageName + ".Android_Unlock2D";
	}

	/**
	 * Reads the age field and the gender boxes. Male wins when both boxes are checked. An empty
	 * age, "0" or "00" counts as invalid. Both a valid age and a gender are needed; otherwise the
	 * wrong-age layout is shown.
	 */
	static void submitAgeForm(final SmsModel flow) {
		final EditText ageText = (EditText) Start.currentActivity.findViewById(R.id.editText_Age);
		final CheckBox maleBox = (CheckBox) Start.currentActivity.findViewById(R.id.chk_Male);
		final CheckBox femaleBox = (CheckBox) Start.currentActivity.findViewById(R.id.chk_Female);
		// 0 = no gender chosen, 1 = male, 2 = female
		if (maleBox.isChecked()) {
			pendingCount = 1;
		} else if (femaleBox.isChecked()) {
			pendingCount = 2;
		} else {
			pendingCount = 0;
		}
		if (!TextUtils.isEmpty(ageText.getText())
				&& !ageText.getText().toString().equalsIgnoreCase("0")
				&& !ageText.getText().toString().equalsIgnoreCase("00")) {
			ageInvalid = false;
		} else {
			ageInvalid = true;
		}
		if (pendingCount == 0) {
			genderChosen = false;
		} else {
			genderChosen = true;
		}
		if (!ageInvalid && genderChosen) {
			final int age = Integer.parseInt(ageText.getText().toString());
			// The form's stored state is reset, and the age event is marked as sent so it is not
			// reported again.
			SmsModel.ageText = "";
			debugMode = false;
			femaleChecked = false;
			EventTracker.trackUserDemographics(age, pendingCount);
			AppUtils.savePreference("PREFERENCES_USER_SENT_EVENT_AGE", Boolean.valueOf(true));
			// The age goes to the wrapper's targeting when ageTrackingId is non-empty, and to
			// AdTargeting otherwise. The gender always goes to the wrapper, and to AdTargeting
			// only when ads are enabled.
			if (ageTrackingId != null && !ageTrackingId.equalsIgnoreCase("")) {
				com.solsatra.android.wrapper.UserTargeting.setAge(age);
			} else {
				AdTargeting.setAge(age);
			}
			com.solsatra.android.wrapper.UserTargeting.setGender(pendingCount);
			if (adsEnabled) {
				AdTargeting.setGender(pendingCount);
			}
			// The main menu follows only when no age gate is required and the game is not
			// unlocked; otherwise continueAfterAgeGate takes over.
			if (!ageGateRequired && !AppUtils.getBoolean("PREFERENCES_GAME_UNLOCKED")) {
				flow.setLayout(R.layout.layout_main_menu);
			} else {
				startFullGame2();
			}
		} else {
			flow.setLayout(R.layout.layout_wrong_age);
		}
	}

	/**
	 * Throws if the selected profile is null, so a profile must already be set.
	 */
	public static String getProfileField(final int aKey) {
		return digpEnabled && SMS.wrapperActive ? profileManager.digpProfile
				.getPropertyValue(aKey, 0) : profileManager
				.getCurrentProfile().getPropertyValue(aKey, 0);
	}

	/**
	 * Layouts in the first group are skippable unless compactButtons is set. With compactButtons,
	 * they get the same final test as the input-code layouts, which are not skippable while
	 * forceDemoStart is set without customEndDemo. All other layouts are never skippable.
	 */
	private static boolean isLayoutSkippable(final int aId) {
		boolean ret = true;
		switch (aId) {
		case R.layout.layout_carrier_selection:
		case R.layout.layout_country_selection:
		case R.layout.layout_glclub_more_tyc:
		case R.layout.layout_glclub_tyc:
		case R.layout.layout_help:
		case R.layout.layout_join_glclub:
		case R.layout.layout_legal:
		case R.layout.layout_legal_glclub:
		case R.layout.layout_note_recovery:
		case R.layout.layout_sms_buy_menu:
		case R.layout.layout_sms_change_sim:
		case R.layout.layout_sms_confirm:
		case R.layout.layout_will_play_demo:
			if (compactButtons) {
				break;
			}
			return ret;
		case R.layout.layout_input_code:
		case R.layout.layout_input_wrong_code:
			break;
		default:
			return false;
		}
		if (forceDemoStart && !customEndDemo) {
			ret = false;
		}
		return ret;
	}

	final void runAction(int aAction) {
		AppUtils.log("********* SMSModel: getTheGame: action: " + aAction);
		switch (aAction) {
		case 0:
			openWapStore();
			break;
		case 1:
			setLayout(R.layout.layout_country_selection);
			break;
		case 2:
			setLayout(R.layout.layout_country_selection);
			break;
		case 3:
			setLayout(R.layout.layout_carrier_selection);
			break;
		case 4:
			// With the wrapper active, state 3 shows the legal screen. State 4 without a buy
			// confirmation picks a screen by country: the listed countries, or an SMS already
			// started, get the buy menu; the United Kingdom gets a confirmation; every other
			// country sends the SMS at once.
			if (SMS.wrapperActive
					&& SMS.wrapperState == 3) {
				setLayout(R.layout.layout_legal);
			} else if (SMS.wrapperActive
					&& (SMS.wrapperState == 4 && !buyConfirmNeeded)) {
				if (getProfileField(2).equalsIgnoreCase("Germany")
						|| getProfileField(2).equalsIgnoreCase("Austria")
						|| getProfileField(2).equalsIgnoreCase("Turkey")
						|| getProfileField(2).equalsIgnoreCase("Denmark")
						|| SMS.isStarted()) {
					setLayout(R.layout.layout_sms_buy_menu);
				} else if (getProfileField(2).equalsIgnoreCase("United Kingdom")) {
					setLayout(R.layout.layout_sms_confirm);
				} else {
					setLayout(R.layout.layout_sms_sending);
					Start.currentActivity.sendSmsRequest();
				}
			} else {
				if (adsEnabled) {
				}
				setLayout(R.layout.layout_sms_buy_menu);
			}
			break;
		default:
			break;
		}
	}

	private static void hideButton(final int aButtonId) {
		// A negative id is ignored, so callers can pass -1 when there is no button to hide.
		if (aButtonId >= 0) {
			((Button) Start.currentActivity.findViewById(aButtonId))
					.setVisibility(View.GONE);
		}
	}

	// The button stays shown but greyed out; the price label checks isEnabled() afterwards.
	private static void disableButton(final Button button) {
		button.setEnabled(false);
	}

	/**
	 * Uses the current profile, or else the embedded profile. It returns the profile only if one
	 * '~' segment of its carrier property contains the given name and, for a global search, that
	 * segment also matches the SIM through carrierMatches. It returns null otherwise.
	 */
	private static SmsProfile findProfileByCarrier(
			final String profileFollowCarrierName, final boolean globalSearch) {
		SmsProfile currentProfile = profileManager.getCurrentProfile();
		if (currentProfile == null) {
			currentProfile = ProfileStore.loadEmbeddedProfile();
			if (currentProfile == null) {
				return null;
			}

		}
		AppUtils.log("ProfileFollowCarrierName = "
				+ profileFollowCarrierName);
		final String carrierName = currentProfile
				.getPropertyValue(3, 0);

		if (carrierName == null) {
			currentProfile = null;
		} else if (carrierName.indexOf(profileFollowCarrierName) != -1) {
			final String carrierNames = carrierName.charAt(0) == '*' ? carrierName
					.substring(1, carrierName.length())
					: carrierName;
			final String[] carriersList = splitCarrierNames(carrierNames);
			for (int i = 0; i < carriersList.length; i++) {
				AppUtils.log("allCarriersNameArray = "
						+ carriersList[i]);

				if (carriersList[i].indexOf(profileFollowCarrierName) != -1
						&& (!globalSearch || carrierMatches(carriersList[i]))) {
					return currentProfile;
				}
			}
			return null;
		} else {
			currentProfile = null;
		}
		return currentProfile;
	}

	/**
	 * Replaces only the first literal occurrence, without regex. For example, ("a(PRICE)b",
	 * "(PRICE)", "5") gives "a5b". The input is returned unchanged when there is no match.
	 */
	private static String replaceFirst(final String str1, final String str2,
			final String str3) {
		final int i = str1.indexOf(str2);
		if (i != -1) {
			return str1.substring(0, i) + str3
					+ str1.substring(i + str2.length(), str1.length());
		} else {
			return str1;
		}
	}

    /*
     * Runs the demo/trial side of the app: it launches the game activity in demo mode, picks the first
     * screen to show, loads carrier billing profiles and builds the purchase confirmation dialogs. All
     * state lives in static fields shared by these methods and by the listener and loader classes they
     * create. reinitProfile must run before the dialog builders, because it creates profileManager and
     * fills it from the server, the cache or the bundled data. startDemo2 needs uiHandler, clock,
     * gamePackage and gameActivity set first. startTimer is the only instance code; it drives a
     * shared Timer with SmsScreenTimerTask tasks.
     * Apart from startTimer, every member is static, so one set of flags serves the whole process and
     * persists across activity instances.
     */
    /**
     * Created lazily in startDemo2 from Start.currentActivity when it is still null.
     */
    public static SMSLocaleManager gameLauncher = null;

    /**
     * -1 means no layout; createBuyConfirmationDialog compares this with the failed-SMS layout to
     * choose the resend path.
     */
    public static int currentLayoutID = -1;
    /**
     * Raw delay, passed through AppUtils.getDemoTime before clock is posted.
     */
    private static long demoDelayInMilis;
    public static SmsScreenTimerTask billing;
    static BillingClient digpPlayer; // mXPlayerForDIGP
    public static boolean statusFlag;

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
        if (billingHelper == null)
            billingHelper = SMSLocaleManager.getInstance(Start.currentActivity);

        SMSLocaleManager.restoreDefaultLocalization();

        // The stored count is encoded. It is decoded, lowered by one and re-encoded. A count of 0
        // is left as it is, so it never goes negative; for example, a decoded 3 is stored as
        // encodeAttempts(2).
        int attempts = AppUtils.getInt("PREFERENCES_DEMO_ATTEMPTS", defaultDemoAttempts);
        AppUtils.log("SMSModel: ***** attemptRemaning: " + attempts);
        attempts = AppUtils.decodeAttempts(attempts);
        AppUtils.log("SMSModel: ***** attemptRemaning: " + attempts);
        if (attempts > 0) {
            AppUtils.savePreference("PREFERENCES_DEMO_ATTEMPTS", AppUtils.encodeAttempts(attempts - 1));
        }

        // removeCallbacks runs before postDelayed so only one clock run is pending; a restart
        // replaces the old countdown rather than adding a second one.
        clock.owner = Start.smsModel;
        clock.demoEnded = false;
        uiHandler.removeCallbacks(clock);
        uiHandler.postDelayed(clock, AppUtils.getDemoTime(demoDelay));
        demoPauseTime = SystemClock.elapsedRealtime();

        // Counts launches from 1: a missing value reads as 0, becomes 1, is reported to
        // EventTracker, then saved.
        int trialUsed = AppUtils.getInt("PREFERENCES_TRIAL_USED", 0) + 1;
        EventTracker.trackProgress(trialUsed);
        AppUtils.savePreference("PREFERENCES_TRIAL_USED", trialUsed);

        // An explicit ComponentName targets gamePackage/gameActivity directly, and the
        // "IS_DEMO" extra tells that activity it runs as a demo.
        ComponentName comp = new ComponentName(gamePackage, gameActivity);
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
        AppUtils.savePreference("PREFERENCES_DEMO_STARTED", true);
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
                int age = GameHelper.getShareAgeValue();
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
                    AppUtils.savePreference("PREFERENCES_USER_SENT_EVENT_AGE", true);
                    EventTracker.trackUserDemographics(age, ActivityWrapper.getGender());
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

    static boolean isRoaming(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isNetworkRoaming();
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
            if (SmsModel.digpEnabled) {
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
        gameInfoKey += javax.microedition.midlet.MIDlet.d(Start.currentActivity, "GAME-PRODUCT-ID") + ":";
        gameInfoKey += javax.microedition.midlet.MIDlet.d(Start.currentActivity, "GAME-GGI") + ":";
        gameInfoKey += javax.microedition.midlet.MIDlet.d(Start.currentActivity, "MIDlet-Version") + ":";
        gameInfoKey += javax.microedition.midlet.MIDlet.d(Start.currentActivity, "GAME-PLATFORM") + ":";
        gameInfoKey += javax.microedition.midlet.MIDlet.d(Start.currentActivity, "GAME-SHOP");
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
                    strSms += profileManager.getProfileText(textPrefix, "unlock_glclub_buy_screen", SmsModel.languageCode);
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
            imgCode = javax.microedition.midlet.MIDlet.d(Start.currentActivity, "GAME-IGP-CODE");
        } else {
            imgCode = AppUtils.getString("PREFERENCES_IGP_CODE",null);
            if (imgCode == null || imgCode.equalsIgnoreCase("")) {
                imgCode = null;
            }
        }

        if (imgCode != null) {
            AppUtils.savePreference("PREFERENCES_IGP_CODE", imgCode);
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

        if (digpPlayer != null && digpPlayer.isPending()) {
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
        SmsModel.digpLoadPending = true;
        digpThread = new Thread(new DigpProfileLoader());
        digpThread.start();
    }

    private static void loadTnbProfile() {
        AppUtils.log("********* loadTnBProfile() *********");
        AppUtils.log("Current mXPlayerForTnB = " + carrierStore);
        // In fullscreen mode loading moves entirely to a background TnbProfileLoader. Otherwise
        // this method picks a source itself, on the calling thread.
        if (SmsFlags.fullscreen) {

            if (carrierStore != null && carrierStore.isPending()) {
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
            if (SmsModel.isPriceUpdateAllowed) {
                SmsModel.isOfferExpired = false;
            }
            SmsModel.isSmsDelivered = true;
            tnbThread = new Thread(new TnbProfileLoader());
            tnbThread.start();
        } else {
            try {
                // Sleeps for 100 ms before it builds the device reader and network queries, which
                // delays the caller.
                Thread.sleep(100L);
                AppUtils.log("loadTnBProfile Creating device instance in initProfile");
                deviceInfo = new DeviceInfo();

                AppUtils.log("loadTnBProfile Creating xplayer instance in initProfile");
                ConnectivityManager connManager = (ConnectivityManager) Start.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                AppUtils.log("loadTnBProfile set s_loadProfilesSuccess false on initProfile ");
                // Cleared before any load, so if the server load is not reached, or an exception
                // is thrown, it stays false.
                SmsModel.glclubActive = false;

                //creat xlayer to get profile.
                carrierStore = new BillingClient(deviceInfo);

                // Going online needs Wi-Fi available, or mobile data that is both available and
                // connected. Without it, the final else uses the cache or the bundled data.
                if (((mWifi != null && mWifi.isAvailable()) || (mMobile != null && mMobile.isAvailable() && mMobile.isConnected()))) {
                    // Even with a network, airplane mode, an absent or unknown SIM, a missing
                    // operator, or isStartableState() returning false all force the offline
                    // path.
                    if (isAirplaneModeOn(Start.currentActivity.getApplicationContext())
                            || (deviceInfo != null && deviceInfo.telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT)
                            || (deviceInfo != null && deviceInfo.telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN)
                            || (simOperator == null || simOperator.equalsIgnoreCase("") || !isStartableState())) {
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
                            if (carrierStore != null && carrierStore.isPending()) {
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
                            AppUtils.log("loadTnBProfile set s_loadProfilesSuccess 2 " + SmsModel.glclubActive);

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
        SmsModel.buyDialogShown = true;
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
        SmsProfile profile;
        String profileId;
        String language;
        String shortCode;

        AppUtils.log(" *********** createBuyConfirmationDialog ***********");
        buyDialogShown = true;
        profile = profileManager.getCurrentProfile();
        profileId = profile.getPropertyValue(18, 0);

        // An empty or null languageCode falls back to the language of the original device locale.
        if (TextUtils.isEmpty(languageCode)) {
            language = SMSLocaleManager.getOriginalLocale().getLanguage();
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

        promotionInfo = promotionInfo.replace("<product_name>", javax.microedition.midlet.MIDlet.d(Start.currentActivity, "MIDlet-Name"));
        // Html.fromHtml treats raw newlines as whitespace, so they become <BR> to keep the line
        // breaks.
        promotionInfo = promotionInfo.replaceAll("\n", "<BR>");
        dialogText.setText(android.text.Html.fromHtml(promotionInfo));

        String buttonStr = getOperatorText(14, 8);

        // forceDefaultTexts ignores operator labels. The profile's "ok" text has its "<br>"
        // removed so the button keeps to one line.
        if (buttonStr == null || buttonStr != null && buttonStr.equalsIgnoreCase("") || SmsModel.forceDefaultTexts) {
            buttonStr = profileManager.getProfileText(profileId, "ok", language).replace("<br>", "");
        }
        okButton.setText(android.text.Html.fromHtml(buttonStr));

        buttonStr = getOperatorText(14, 9);
        if (buttonStr == null || buttonStr != null && buttonStr.equalsIgnoreCase("") || SmsModel.forceDefaultTexts) {
            buttonStr = profileManager.getProfileText(profileId, "later", language).replace("<br>", "");
        }
        laterButton.setText(android.text.Html.fromHtml(buttonStr));

        // The resend case covers the failed-SMS screen or pending billing. It yields no dialog
        // unless DIGP is enabled and the current profile has field 15.
        if (currentLayoutId == R.layout.layout_sms_sent_failed || SmsModel.hasPendingBilling) {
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
            if (SmsModel.digpEnabled && SmsModel.digpProfilePending) {
                loadDigpProfile();
            }

            if (SmsModel.digpEnabled) {
                AppUtils.log("Init map profile and texts in initProfile");
                profileManager.loadProfileKeys();
                profileManager.loadProfileTexts();
            }
            loadTnbProfile();
            // The action and its carrier list are worked out again from the reloaded profiles
            currentAction = -1;
            demoStarted = true;
        }
    }

    /**
     * Builds a fresh Reader on each call. It passes only when the SIM is neither absent nor
     * unknown and simOperator is not the empty string.
     */
    private static boolean isSimReadyForProfile() {
        DeviceInfo deviceStatus = null;

        deviceStatus = new DeviceInfo();

        return deviceStatus.telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT
                && deviceStatus.telephonyManager.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN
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
        SmsProfile airtelProfile = findProfileByCarrier("Bharti Airtel", true);
        if (airtelProfile != null) {
            AppUtils.log("Set current profile in checkMCCMNCforIndiaAirtelflow methode ");

            profileManager.setCurrentProfile(airtelProfile);
            SmsModel.ageGateEnabled = true;
        } else {
            SmsModel.ageGateEnabled = false;
        }

        if (profileManager.getCurrentProfile() != null) {
            if (removeDoubleConfirm) {

                String[] sArrayOfCountryCode;
                String[] sArrayOfNetworkCode;
                // The resource must have at least two lines. The first holds countries and the
                // second network codes, each as a comma list after the first colon; for example,
                // "c:India,Nepal" gives ["India","Nepal"].
                String[] arrayOfString1 = AppUtils.readStringArray("smsInfoRemoveDoubleConfirm", "UTF-8", "\n");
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
            if (stringObject != null && stringObject.equalsIgnoreCase(SmsModel.defaultCountryCode)) {
                airtelSupport = true;
            }
        }

        // Supported carriers skip the double confirmation, and the language is set to English only
        // when DIGP is off.
        if (airtelSupport) {
            buyConfirmNeeded = false;
            if (!digpEnabled)
                GameHelper.setLanguage("EN", false);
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
        // starts. A new SmsScreenTimerTask is built on every call because a TimerTask can be scheduled
        // only once. It is given this instance and the tick count.
        currentLayoutSaved = AppUtils.getInt("PREFERENCES_CURRENT_LAYOUT", 0);
        maxTicks = i;
        isTicking = false;
        billing = new SmsScreenTimerTask(this, i);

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

    /*
     * Drives the app's demo, purchase and unlock screens by swapping the current activity's content
     * view to a layout id and then wiring that screen's views from shared static state, stored
     * preferences and the active SMS profile. setLayout is the single entry point. It may redirect to
     * a different layout, loop to the next splash screen, or call itself again, for example after a
     * language fallback. Each pass records the current and previous layout ids and, for most layouts,
     * saves the current one to preferences. It then collects the screen's buttons into a list that
     * gets the shared click listener at the end. The splash chain runs operator logo, then company
     * logo, then either the loading screen or the start layout, with scheduled timers between steps.
     * Holds the flow's state in static fields that setLayout reads and updates, so every instance sees
     * the same layout history, flags and timers; only the per-screen button list and the click
     * listener belong to an instance.
     */
    private static String gameCode;
    /**
     * Same one-shot rule as operatorLogoId: nonzero on the first company-logo pass (which
     * schedules the next screen after a delay), zero afterwards so the next pass moves on at once.
     */
    static int solsatraLogoId;
    /**
     * Total demo play time passed to AppUtils.getDemoTime; the result is divided by 1000
     * wherever it is shown as seconds.
     */
    private static long demoDuration;
    static ProfileRequestHandler profileRequestHandler;
    static CountryInfo carrierHandler;
    static boolean useAds = false;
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
    public static boolean maleChecked = false;
    public static boolean isBullet;
    public static int smsTimeout;
    public static String indiaAgeText;
    public static boolean cancelTimersOnUnlock;
    private static boolean confirmPopup;
    /**
     * One-shot bypass of the purchase confirmation popup: setLayout checks it before redirecting
     * and then clears it on the same pass, so it affects only the next buy-menu request.
     */
    public static boolean skipConfirmPopup;
    public static boolean inGameUnlockMode;
    public static boolean scheduleUnlockReminder;
    public static boolean useCarrierLegalText;
    public static boolean legalTextListEnabled;
    public static boolean directToGame;
    public static boolean forceEnglishFallback;
    private static boolean showPriceOnBuyButton;
    public static boolean forceMainMenu;
    public static boolean walletEnabled;
    /**
     * Height in dp for compact buttons, converted to pixels with the display metrics before it is
     * applied to a button's layout params.
     */
    private static int compactButtonHeight;
    public static boolean gameLoaded;
    public static boolean hideAltExitButton;
    public static Timer layoutSchedulerTimer;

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
        // Views are touched only on the UI thread, so a call from another thread (onCreate runs on
        // AppInitializer's) is passed on to it.
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            final int id = layoutId;
            Start.currentActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    setLayout(id);
                }
            });
            return;
        }
        // Loops again when a layout redirects straight to another one
        while (true)
        {
            AppUtils.log("setLayout : " + layoutId);
            if (layoutId == -1)
            {
                return;
            }
            // && binds tighter than ||, so this reads as (wrapper active and main menu requested)
            // or (direct launch with launchState 0 and forceMainMenu not set); either one launches
            // the game instead of showing a screen.
            if (SMS.wrapperActive && layoutId == R.layout.layout_main_menu || SMS.directLaunch && SMS.launchState == 0 && !forceMainMenu)
            {
                comeBackFullGame2();
                return;
            }
            if (forceDemoStart && gloftClubRedirect && PromoConfig.promoIndex != -1 && layoutId == R.layout.layout_main_menu)
            {
                comeBackFullGame2();
                return;
            }
            // Redirects a buy-menu request to the confirmation popup only when coming from another
            // screen, excluding the legal screen; re-showing the buy menu or coming back from
            // legal text goes straight to it.
            if (confirmPopupEnabled && layoutId == R.layout.layout_sms_buy_menu && SmsModel.currentLayoutId != R.layout.layout_sms_buy_menu && !confirmPopupShown
                    && SmsModel.currentLayoutId != R.layout.layout_legal && !SMS.wrapperActive)
            {
                layoutId = R.layout.layout_confirm_popup;
            }
            // Out of the splash screens, the start layout waits for the user to pick a language
            // when the profiles offer more than one (its back key goes home, as theirs).
            if ((SmsModel.currentLayoutId == R.layout.layout_gameloftlogo || SmsModel.currentLayoutId == R.layout.layout_loading)
                    && layoutId == getStartLayout() && SMSLocaleManager.buildLanguageButtons(null).size() > 1)
            {
                layoutId = R.layout.layout_language_selection;
            }
            // The skip flag is consumed here whether or not it blocked a redirect, so it never
            // carries over to a later request.
            if (confirmPopupShown)
            {
                confirmPopupShown = false;
            }
            if (IGPConfig.enabled || SMS.isIgp25 || !SMS.wrapperActive)
            {
                EventTracker.onLayoutChanged(layoutId);
            }
            // Compared against the old currentLayoutId before it is overwritten on the next step;
            // the order matters, because after the assignment the two would always be equal.
            if (isLayoutSkippable(layoutId) && layoutId != SmsModel.currentLayoutId)
            {
                lastLayoutId = SmsModel.currentLayoutId;
            }
            SmsModel.currentLayoutId = layoutId;
            // currentLayoutId already equals layoutId at this point, so both checks test the new
            // layout: the wait-to-copy and SMS-sending screens are never written to
            // PREFERENCES_CURRENT_LAYOUT here.
            if (layoutId != R.layout.layout_wait_to_copy && SmsModel.currentLayoutId != R.layout.layout_sms_sending)
            {
                AppUtils.savePreference("PREFERENCES_CURRENT_LAYOUT", Integer.valueOf(SmsModel.currentLayoutId));
            }
            // setLayout runs on the UI thread, so runOnUiThread sets the content view at once and
            // the findViewById calls below see the new layout.
            Start.currentActivity.runOnUiThread(new ContentViewThread(this));
            // A fresh list per pass, so buttons from the previous screen never get the listener
            // again.
            buttons = new ArrayList<>();
            switch (SmsModel.currentLayoutId)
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
                    String lang = SmsModel.languageCode;
                    if (TextUtils.isEmpty(SmsModel.languageCode))
                    {
                        lang = SMSLocaleManager.getOriginalLocale().getLanguage();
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
                    privacyView.setOnClickListener(new OpenLinkOnClickListener(this, privacyUrl));
                    TextView termsView = (TextView) Start.currentActivity.findViewById(R.id.txt_Term);
                    termsView.setPaintFlags(privacyView.getPaintFlags() | 8);
                    termsView.setOnClickListener(new OpenUrlClickHandler(this, termsUrl));
                    TextView licenseView = (TextView) Start.currentActivity.findViewById(R.id.txt_License);
                    licenseView.setPaintFlags(privacyView.getPaintFlags() | 8);
                    licenseView.setOnClickListener(new OpenUrlClickListener(this, licenseUrl));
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
                        SmsModel.languageCode = "EN";
                        SMSLocaleManager.setLanguage("EN");
                        setLayout(R.layout.layout_age_gate);
                        break;
                    }
                    // Reset on a normal pass so the fallback can apply again on a later offline
                    // visit.
                    languageFallbackApplied = false;
                    // The age event was already sent, so the gate is skipped: the main menu is
                    // shown unless ageGateRequired is set or the game is already unlocked, in which
                    // case continueToGame runs.
                    if (AppUtils.getBoolean("PREFERENCES_USER_SENT_EVENT_AGE"))
                    {
                        if (!ageGateRequired && !AppUtils.getBoolean("PREFERENCES_GAME_UNLOCKED"))
                        {
                            setLayout(R.layout.layout_main_menu);
                            break;
                        }
                        startFullGame2();
                        break;
                    }
                    String lang = SmsModel.languageCode;
                    if (TextUtils.isEmpty(SmsModel.languageCode))
                    {
                        lang = SMSLocaleManager.getOriginalLocale().getLanguage();
                    }
                    if (lang.equalsIgnoreCase("ec"))
                    {
                        lang = "es";
                    }
                    LinearLayout askAgeLayout = (LinearLayout) Start.currentActivity.findViewById(R.id.linear_ask_age);
                    // View.GONE (8) removes the age row from the layout when age is not asked; the
                    // null check covers a layout variant that has no such row.
                    if (!isSimCountryAllowed() && askAgeLayout != null)
                    {
                        askAgeLayout.setVisibility(8);
                    }
                    String privacyUrl = ActivityWrapper.getPrivacyPolicyUrl(Start.currentActivity, lang);
                    String termsUrl = ActivityWrapper.getTermsUrl(Start.currentActivity, lang);
                    String licenseUrl = ActivityWrapper.getLicenseUrl(lang, true);
                    CheckBox maleBox = (CheckBox) Start.currentActivity.findViewById(R.id.chk_Male);
                    maleBox.setChecked(debugMode);
                    CheckBox femaleBox = (CheckBox) Start.currentActivity.findViewById(R.id.chk_Female);
                    femaleBox.setChecked(femaleChecked);
                    EditText ageInput = (EditText) Start.currentActivity.findViewById(R.id.editText_Age);
                    ageInput.setOnTouchListener(new SmsWrapperTouchListener(this));
                    if (ageText != "")
                    {
                        ageInput.setText(ageText);
                    }
                    // Each checkbox listener receives the opposite box, so a click handler can act
                    // on both boxes.
                    maleBox.setOnClickListener(new ClearCheckBoxListener(this, femaleBox));
                    femaleBox.setOnClickListener(new ClearCheckBoxOnClickListener(this, maleBox));
                    TextView privacyView = (TextView) Start.currentActivity.findViewById(R.id.txt_Privacy_Policy);
                    privacyView.setPaintFlags(privacyView.getPaintFlags() | 8);
                    privacyView.setOnClickListener(new OpenUrlOnClickListener(this, privacyUrl));
                    TextView termsView = (TextView) Start.currentActivity.findViewById(R.id.txt_Term);
                    termsView.setPaintFlags(privacyView.getPaintFlags() | 8);
                    termsView.setOnClickListener(new OpenUrlPressListener(this, termsUrl));
                    TextView licenseView = (TextView) Start.currentActivity.findViewById(R.id.txt_License);
                    licenseView.setPaintFlags(privacyView.getPaintFlags() | 8);
                    licenseView.setOnClickListener(new OpenUrlTapListener(this, licenseUrl));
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
                    fixCarrierButtons(carrierHandler);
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
                    populateCountryMenu();
                    break;
                case R.layout.layout_demo_ended:
                {
                    // Once an SMS purchase was sent, the screen offers code entry and hides the
                    // buy button; before that it offers the buy button and hides code entry.
                    if (AppUtils.getBoolean("PREFERENCES_SMS_WAS_SENT", false))
                    {
                        getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_insert_code));
                        hideButton(R.id.button_get_the_game);
                        if (adsEnabled)
                        {
                            hideButton(R.id.button_get_the_game_ads);
                        }
                    } else
                    {
                        getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_get_the_game));
                        hideButton(R.id.button_insert_code);
                    }
                    // With airtel support the SMS text is appended to the demo-ended message
                    // through an HTML break, but only while no SMS has been sent; the support
                    // button is relabelled and made clickable.
                    if (!airtelSupport)
                    {
                        hideButton(R.id.button_support);
                    } else
                    {
                        TextView demoEndedView = (TextView) Start.currentActivity.findViewById(R.id.textView_demo_ended);
                        String demoEndedText = Start.currentActivity.getString(R.string.MAINTEXT_DEMO_ENDED);
                        demoEndedView.setText(Html.fromHtml(!AppUtils.getBoolean("PREFERENCES_SMS_WAS_SENT", false) ? demoEndedText + "<br>" + getSmsText()
                                : demoEndedText));
                        ((Button) Start.currentActivity.findViewById(R.id.button_support))
                                .setText(Start.currentActivity.getString(R.string.MENUITEM_SUPPORT_AIRTEL));
                        getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_support));
                    }
                    // The ads buy button is hidden on both branches; when ads are on and the price
                    // is not shown, the normal buy button is added to the list again.
                    if (adsEnabled && !blueDesign)
                    {
                        hideButton(R.id.button_get_the_game_ads);
                        getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_get_the_game));
                    } else
                    {
                        hideButton(R.id.button_get_the_game_ads);
                    }
                    // Builds a two-line buy label. The profile is the DIGP profile for a TnB promo
                    // under the wrapper and the current profile otherwise. The price line is empty
                    // when the profile is missing or isPriceHidden says so, and an empty price
                    // line leaves only the plain label.
                    if (blueDesign)
                    {
                        Button button = (Button) Start.currentActivity.findViewById(R.id.button_get_the_game);
                        SmsProfile profile;
                        if (digpEnabled && SMS.wrapperActive)
                        {
                            profile = profileManager.getDigpProfile();
                        } else
                        {
                            profile = profileManager.getCurrentProfile();
                        }
                        String priceText;
                        if (profile != null)
                        {
                            if (isWapProfile(profile))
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
                                if (SmsModel.languageCode != null && !SmsModel.languageCode.equalsIgnoreCase(""))
                                {
                                    suffix = buildPriceSuffix(SmsModel.languageCode);
                                } else
                                {
                                    suffix = buildPriceSuffix(SMSLocaleManager.getOriginalLocale().getLanguage());
                                }
                                if (suffix != null && !suffix.equalsIgnoreCase("null"))
                                {
                                    priceText = priceText + suffix;
                                }
                            }
                        } else
                        {
                            priceText = "";
                            AppUtils.log("profile is null ");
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
                            if (digpEnabled)
                            {
                                if (profileManager.getStandardProfile() == null)
                                {
                                    AppUtils.log("s_SMSProfileManager.getStandardProfile() == null");
                                }
                                String standardBuyText = Start.currentActivity.getString(R.string.MENUITEM_BUY_FULL_VERSION);
                                String formattedPriceStandard = profileManager.getStandardProfile().getProperty(4);
                                String wholeString = standardBuyText + "\n" + formattedPriceStandard;
                                String formattedPricePromo = profileManager.getCurrentProfile().getProperty(4);
                                AppUtils.log(" formattedPriceStandard = " + formattedPriceStandard + "  formattedPricePromo " + formattedPricePromo);
                                if (!isWapProfile(SMS.wrapperActive ? profileManager.getDigpProfile() : profileManager.getCurrentProfile()))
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
                        if (digpEnabled && isPromoState)
                        {
                            if (button.isEnabled() && !AppUtils.getBoolean("PREFERENCES_SMS_WAS_SENT", false))
                            {
                                AppUtils.getContext();
                                DemoUnlockReceiver.scheduleReminder();
                            }
                            hideButton(WalletHelper.promoButtonId);
                        } else
                        {
                            hideButton(WalletHelper.promoButtonId);
                        }
                        // Wallet button condition, beyond gloftClubRedirect and no SMS sent: with the
                        // wallet app installed, a non-empty wallet account is required; without
                        // it, the device must be online. Otherwise the wallet button is hidden.
                        if (gloftClubRedirect && !AppUtils.getBoolean("PREFERENCES_SMS_WAS_SENT", false)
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
                            hideButton(WalletHelper.walletButtonId);
                        }
                    } else if (gloftClubRedirect && !AppUtils.getBoolean("PREFERENCES_SMS_WAS_SENT", false)
                            && (!ActivityWrapper.hasWalletApp() || !WalletHelper.getWalletAccount().equals(""))
                            && (ActivityWrapper.hasWalletApp() || ActivityWrapper.isOnline()))
                    {
                        if (gloftClubRedirect)
                        {
                            Button walletButton = (Button) Start.currentActivity.findViewById(WalletHelper.walletButtonId);
                            String walletText = Start.currentActivity.getString(R.string.TEXT_WALLET_BUTTON);
                            walletButton.setText(Start.currentActivity.getString(R.string.MENUITEM_BUY_FULL_VERSION) + "\n" + walletText);
                        }
                    } else
                    {
                        hideButton(WalletHelper.walletButtonId);
                    }
                    // Exit is always clickable on the demo-ended screen, whatever branch ran
                    // above.
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_exit));
                    break;
                }
                case R.layout.layout_gameloftlogo:
                    AppUtils.log(" m_iSolsatra_Logo_Id " + publisherLogoId);
                    // First pass with a nonzero id: zero it and schedule the next screen after
                    // layoutDelayMillis. That is the start layout when nothing needs loading and the
                    // loading screen otherwise. The return skips listener binding, since the logo
                    // screen has no buttons in this case.
                    if (publisherLogoId != 0)
                    {
                        publisherLogoId = 0;
                        if (!SmsFlags.fullscreen)
                        {
                            startTimer(getStartLayout(), layoutDelayMillis);
                            return;
                        }
                        startTimer(R.layout.layout_loading, layoutDelayMillis);
                        return;
                    }
                    // A later pass moves on at once: to the start layout when no loading is
                    // needed, or loops to the loading layout while the game is not loaded; if it
                    // is already loaded, nothing more happens.
                    if (!SmsFlags.fullscreen)
                    {
                        setLayout(getStartLayout());
                        return;
                    }
                    if (!demoStarted)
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
                        selectCountry();
                        break;
                    }
                    // The text resource is named after profile property 0 plus "_GLClubText" and
                    // read as ISO-8859-1; element 1 of the returned array holds the
                    // <glclub_more_legal> section.
                    String moreLegalText = AppUtils.readStringArray(profileManager.getCurrentProfile().getProperty(0) + "_GLClubText", "iso-8859-1", "<glclub_more_legal>")[1];
                    ((TextView) Start.currentActivity.findViewById(R.id.textView_more_tyc_glclub_text))
                            .setText(Html.fromHtml(formatHtmlText(moreLegalText)));
                    break;
                }
                case R.layout.layout_glclub_tyc:
                {
                    setLegalText(R.id.textView_tyc_glclub_text, 5);
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_full_tyc));
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_join_glclub));
                    String moreLegalText = "";
                    // Any failure here, such as a missing profile or resource, leaves
                    // moreLegalText empty, which hides the full-terms button below.
                    try
                    {
                        moreLegalText = AppUtils.readStringArray(profileManager.getCurrentProfile().getProperty(0) + "_GLClubText", "iso-8859-1", "<glclub_more_legal>")[1];
                    } catch (Exception e)
                    {
                    }
                    // The full-terms button stays only when there is real text; empty text or the
                    // literal "null" hides it.
                    if (moreLegalText != null && !moreLegalText.equals("") && !moreLegalText.equals("null"))
                    {
                        break;
                    }
                    hideButton(R.id.button_full_tyc);
                    break;
                }
                case R.layout.layout_help:
                    updateHelpButtons();
                    break;
                case R.layout.layout_input_code:
                {
                    // In in-game unlock mode the hint text changes and the screen adds exit, help
                    // and new-code buttons. Help and new-code appear only after an SMS was sent,
                    // and new-code also needs newUnlockCodeDisabled to be false. Outside it the
                    // three are hidden.
                    if (forceDemoStart)
                    {
                        ((TextView) Start.currentActivity.findViewById(R.id.text_view_trials_messasge))
                                .setText(R.string.MAINTEXT_UNLOCK_VIRTUAL_KEYPAD);
                    }
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_confirm_code));
                    if (forceDemoStart)
                    {
                        getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_exit));
                        if (compactButtons && SmsModel.languageCode.equalsIgnoreCase("pl"))
                        {
                            Button button = (Button) Start.currentActivity.findViewById(R.id.button_exit);
                            // applyDimension with unit 1 (TypedValue.COMPLEX_UNIT_DIP) turns dp
                            // into pixels: buttonHeightDp 40 on a density-2.0 screen gives 80
                            // px. requestLayout then applies the new height.
                            button.getLayoutParams().height = (int) TypedValue.applyDimension(1, buttonHeightDp,
                                    Start.currentActivity.getResources().getDisplayMetrics());
                            button.requestLayout();
                        }
                        if (AppUtils.getBoolean("PREFERENCES_SMS_WAS_SENT", false))
                        {
                            getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_help));
                            if (newUnlockCodeDisabled)
                            {
                                hideButton(R.id.button_get_new_unlock_code);
                            } else
                            {
                                getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_get_new_unlock_code));
                                if (compactButtons && (SmsModel.languageCode.equalsIgnoreCase("it") || SmsModel.languageCode.equalsIgnoreCase("de")
                                        || SmsModel.languageCode.equalsIgnoreCase("br")))
                                {
                                    Button button = (Button) Start.currentActivity.findViewById(R.id.button_get_new_unlock_code);
                                    button.getLayoutParams().height = (int) TypedValue.applyDimension(1, buttonHeightDp,
                                            Start.currentActivity.getResources().getDisplayMetrics());
                                    button.requestLayout();
                                }
                            }
                        } else
                        {
                            hideButton(R.id.button_get_new_unlock_code);
                            hideButton(R.id.button_help);
                        }
                    } else
                    {
                        hideButton(R.id.button_exit);
                        hideButton(R.id.button_get_new_unlock_code);
                        hideButton(R.id.button_help);
                    }
                    EditText codeInput = (EditText) Start.currentActivity.findViewById(R.id.editText_input_code);
                    codeInput.setOnTouchListener(new TouchWrapperListener(this));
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
                    setLegalText(R.id.textView_join_glclub_text, 4);
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_join_glclub));
                    getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_legal_join_glclub));
                    // When the price is shown on the buy button, the separate legal button on the
                    // join screen is hidden, though it stays in the listener list.
                    if (blueDesign)
                    {
                        hideButton(R.id.button_legal_join_glclub);
                    }
                    break;
                }
                case R.layout.layout_language_selection:
                    setupCountrySelection();
                    break;
                case R.layout.layout_legal:
                {
                    AppUtils.log(" fixLegalText ");
                    // Legal text is chosen in stages. First comes the operator text from
                    // getOperatorText(14, 1). If that is invalid during a TnB promo, the
                    // unlock_tnc entry from the profile's text list (property 18) is used. Carrier
                    // list text may then override both.
                    if (profileManager.getCurrentProfile() == null)
                    {
                        selectCountry();
                        break;
                    }
                    TextView legalView = (TextView) Start.currentActivity.findViewById(R.id.textView_legal_text);
                    String legalText = getOperatorText(14, 1);
                    AppUtils.log("Get Legal buy Property " + legalText + " s_SMSProfileManager.isInfoInvalid(text) " + ProfileStore.isEmptyString(legalText)
                            + " useTnBPromo " + digpEnabled);
                    if (ProfileStore.isEmptyString(legalText) && digpEnabled)
                    {
                        String textListId = profileManager.getCurrentProfile().getProperty(18);
                        String lang = SmsModel.languageCode;
                        String listLang = TextUtils.isEmpty(lang) ? SMSLocaleManager.getOriginalLocale().getLanguage() : lang;
                        legalText = profileManager.getProfileText(textListId, "unlock_tnc", listLang);
                        AppUtils.log("Get Legal in text list " + legalText);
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
                    if (isPriceUpdateAllowed && isOfferExpired && (!digpEnabled || SMS.wrapperActive))
                    {
                        String savedCarrier = "";
                        String savedLang = "";
                        String lang = SmsModel.languageCode;
                        if (TextUtils.isEmpty(lang))
                        {
                            lang = SMSLocaleManager.getOriginalLocale().getLanguage();
                        }
                        if (Start.getProfileType().equalsIgnoreCase("2"))
                        {
                            if (!digpEnabled)
                            {
                                SmsProfile savedProfile = AppUtils.parseProfile(getCachedProfile(), 0);
                                savedCarrier = savedProfile.getProperty(0);
                                savedLang = savedProfile.getPropertyValue(14, 0);
                            } else if (SMS.wrapperActive)
                            {
                                SmsProfile savedProfile = AppUtils.parseProfile(getCachedDigpProfileForPromo(), 0);
                                savedCarrier = savedProfile.getProperty(0);
                                savedLang = savedProfile.getPropertyValue(14, 0);
                            }
                        }
                        // Billing mode "0" needs an SMS already sent, and mode "1" always
                        // qualifies. Mode "2" qualifies when the carrier or the language differs
                        // from the saved one. Example: saved carrier X with language "en", current
                        // carrier X with language "fr" gives list text.
                        if (Start.getProfileType().equalsIgnoreCase("0") && AppUtils.getBoolean("PREFERENCES_SMS_WAS_SENT", false)
                                || Start.getProfileType().equalsIgnoreCase("1") || Start.getProfileType().equalsIgnoreCase("2") && (!getProfileField(0)
                                .equalsIgnoreCase(savedCarrier) || getProfileField(0).equalsIgnoreCase(savedCarrier) && !lang.equalsIgnoreCase(savedLang)))
                        {
                            String carrierName = getProfileField(0);
                            String currentLang = SmsModel.languageCode;
                            String textLang = TextUtils.isEmpty(currentLang) ? SMSLocaleManager.getOriginalLocale().getLanguage() : currentLang;
                            String listLegalText = profileManager.getTnCText(carrierName, textLang);
                            AppUtils.log("Get Legal in text list " + listLegalText);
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
                    legalView.setText(Html.fromHtml(formatHtmlText(legalText).replaceAll("\n", "<BR>")));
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
                    if (SmsFlags.fullscreen && !demoStarted && !ProfileStore.isParsing())
                    {
                        startTimer(getStartLayout(), 1000L, 1000L);
                        new Thread(new InitProfileRunnable(this)).start();
                    }
                    if (ProfileStore.isParsing())
                    {
                        new Thread(new LoaderWaitRunnable(this)).start();
                    }
                    break;
                case R.layout.layout_main_menu:
                {
                    // Rebuilding the main menu ends any recovery-note state and refreshes shared
                    // menu state before the same offline English fallback used on the age gate.
                    recoveryShown = false;
                    reinitProfile();
                    if (!ActivityWrapper.isOnline() && forceEnglishFallback && !languageFallbackApplied)
                    {
                        languageFallbackApplied = true;
                        SmsModel.languageCode = "EN";
                        SMSLocaleManager.setLanguage("EN");
                        setLayout(R.layout.layout_main_menu);
                        break;
                    }
                    languageFallbackApplied = false;
                    // Exactly one buy button is shown, chosen by alternateBuyButton. After an SMS
                    // was sent, it is disabled and code entry, help and (unless disabled) new-code
                    // are offered.
                    if (AppUtils.getBoolean("PREFERENCES_SMS_WAS_SENT", false))
                    {
                        getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_insert_code));
                        getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_help));
                        disableButton((Button) Start.currentActivity.findViewById(R.id.button_get_the_game));
                        disableButton((Button) Start.currentActivity.findViewById(R.id.button_get_the_game_2));
                        hideButton(alternateBuyButton ? R.id.button_get_the_game : R.id.button_get_the_game_2);
                        if (newUnlockCodeDisabled)
                        {
                            hideButton(R.id.button_get_new_unlock_code);
                        } else
                        {
                            getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_get_new_unlock_code));
                            if (compactButtons && (SmsModel.languageCode.equalsIgnoreCase("it") || SmsModel.languageCode.equalsIgnoreCase("de")
                                    || SmsModel.languageCode.equalsIgnoreCase("br")))
                            {
                                Button button = (Button) Start.currentActivity.findViewById(R.id.button_get_new_unlock_code);
                                button.getLayoutParams().height = (int) TypedValue.applyDimension(1, buttonHeightDp,
                                        Start.currentActivity.getResources().getDisplayMetrics());
                                button.requestLayout();
                            }
                        }
                        if (adsEnabled)
                        {
                            hideButton(R.id.button_get_the_game_ads);
                        }
                    } else
                    {
                        hideButton(R.id.button_insert_code);
                        hideButton(R.id.button_get_new_unlock_code);
                        hideButton(R.id.button_help);
                        if (!alternateBuyButton)
                        {
                            getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_get_the_game));
                            hideButton(R.id.button_get_the_game_2);
                        } else
                        {
                            hideButton(R.id.button_get_the_game);
                            getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_get_the_game_2));
                        }
                    }
                    if (blueDesign)
                    {
                        // Same price-label build as on the demo-ended screen, applied to whichever
                        // buy button is in use; here both promo buttons are hidden.
                        Button button = (Button) Start.currentActivity.findViewById(R.id.button_get_the_game);
                        if (alternateBuyButton)
                        {
                            button = (Button) Start.currentActivity.findViewById(R.id.button_get_the_game_2);
                        }
                        SmsProfile profile;
                        if (digpEnabled && SMS.wrapperActive)
                        {
                            profile = profileManager.getDigpProfile();
                        } else
                        {
                            profile = profileManager.getCurrentProfile();
                        }
                        String priceText;
                        if (profile != null)
                        {
                            if (isWapProfile(profile))
                            {
                                priceText = "";
                            } else
                            {
                                String formattedPrice = profile.getProperty(4);
                                profile.getProperty(10);
                                priceText = (String) formatPrice("(PRICE)", formattedPrice);
                                String suffix;
                                if (SmsModel.languageCode != null && !SmsModel.languageCode.equalsIgnoreCase(""))
                                {
                                    suffix = buildPriceSuffix(SmsModel.languageCode);
                                } else
                                {
                                    suffix = buildPriceSuffix(SMSLocaleManager.getOriginalLocale().getLanguage());
                                }
                                if (suffix != null && !suffix.equalsIgnoreCase("null"))
                                {
                                    priceText = priceText + suffix;
                                }
                            }
                        } else
                        {
                            priceText = "";
                            AppUtils.log("profile is null ");
                        }
                        String buyText = Start.currentActivity.getString(R.string.MENUITEM_BUY_FULL_VERSION);
                        if (priceText != null && !priceText.equalsIgnoreCase(""))
                        {
                            SpannableString buttonText = new SpannableString(buyText + "\n" + priceText);
                            buttonText.setSpan(new RelativeSizeSpan(2.0F), 0, buyText.length(), 18);
                            buttonText.setSpan(new RelativeSizeSpan(0.75F), buyText.length(), buttonText.length(), 18);
                            button.setText(buttonText);
                            if (digpEnabled)
                            {
                                if (profileManager.getStandardProfile() == null)
                                {
                                    AppUtils.log("s_SMSProfileManager.getStandardProfile() == null");
                                }
                                String standardBuyText = Start.currentActivity.getString(R.string.MENUITEM_BUY_FULL_VERSION);
                                String formattedPriceStandard = profileManager.getStandardProfile().getProperty(4);
                                String wholeString = standardBuyText + "\n" + formattedPriceStandard;
                                String formattedPricePromo = profileManager.getCurrentProfile().getProperty(4);
                                AppUtils.log(" formattedPriceStandard = " + formattedPriceStandard + "  formattedPricePromo " + formattedPricePromo);
                                if (!isWapProfile(SMS.wrapperActive ? profileManager.getDigpProfile() : profileManager.getCurrentProfile()))
                                {
                                    setPromoPriceText(button, wholeString, formattedPriceStandard, formattedPricePromo);
                                }
                            }
                        } else
                        {
                            button.setText(buyText);
                        }
                        if (digpEnabled && isPromoState)
                        {
                            if (button.isEnabled() && !AppUtils.getBoolean("PREFERENCES_SMS_WAS_SENT", false))
                            {
                                AppUtils.getContext();
                                DemoUnlockReceiver.scheduleReminder();
                            }
                            hideButton(WalletHelper.promoButtonId);
                            hideButton(WalletHelper.promoButtonId2);
                        } else
                        {
                            hideButton(WalletHelper.promoButtonId);
                            hideButton(WalletHelper.promoButtonId2);
                        }
                        if (gloftClubRedirect && !AppUtils.getBoolean("PREFERENCES_SMS_WAS_SENT", false)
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
                            hideButton(WalletHelper.walletButtonId);
                        }
                    }
                    // Remaining attempts come from the stored attempt count, falling back to
                    // defaultDemoAttempts when none is stored.
                    int attemptsLeft = AppUtils.decodeAttempts(AppUtils.getInt("PREFERENCES_DEMO_ATTEMPTS", defaultDemoAttempts));
                    TextView trialsView = (TextView) Start.currentActivity.findViewById(R.id.text_view_trials_messasge);
                    String trialsText;
                    // With no attempts left the play-demo button is hidden and the no-more-trials
                    // text shown; otherwise play-demo is clickable only once
                    // PREFERENCES_DEMO_APPLICATION_END is true.
                    if (attemptsLeft == 0)
                    {
                        hideButton(R.id.button_play_demo);
                        trialsText = Start.currentActivity.getString(R.string.MAINTEXT_MAIN_MENU_NO_MORE_TRIALS);
                    } else
                    {
                        if (AppUtils.getBoolean("PREFERENCES_DEMO_APPLICATION_END", false))
                        {
                            getButtons().add((Button) Start.currentActivity.findViewById(R.id.button_play_demo));
                        } else
                        {
                            hideButton(R.id.button_play_demo);
                        }
                        String demoTimeText = Start.currentActivity.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TIME);
                        Start.currentActivity.getString(R.string.MAINTEXT_MINUTE);
                        Start.currentActivity.getString(R.string.MAINTEXT_SECOND);
                        // Worked text: 90000 ms remaining gives 90 seconds. (SECOND) in the
                        // seconds string becomes "90", and that result fills (TIME). With 2
                        // attempts left, the trials string with (TRIALS) set to "2" is appended,
                        // and the first "$" in the combined text then becomes "2".
                        long seconds = AppUtils.getDemoTime(demoDelay) / 1000L;
                        String timeText = replaceFirst(demoTimeText, "(TIME)",
                                String.valueOf(replaceFirst(Start.currentActivity.getString(R.string.MAINTEXT_SECOND), "(SECOND)",
                                String.valueOf(seconds))));
                        trialsText = replaceFirst(attemptsLeft > 0
                                ? timeText + " " + replaceFirst(Start.currentActivity.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TRIALS),
                                "(TRIALS)", String.valueOf(attemptsLeft)) : timeText, "$", String.valueOf(attemptsLeft));
                    }
                    // The airtel SMS text is appended only before any SMS is sent and when
                    // isSmsTextHidden allows it.
                    if (airtelSupport && !AppUtils.getBoolean("PREFERENCES_SMS_WAS_SENT", false) && !isSmsTextHidden())
                    {
                        String withBreak = trialsText + "\n";
                        trialsText = withBreak + getSmsText();
                    }
                    trialsView.setText(Html.fromHtml(trialsText));
                    hideButton(R.id.button_get_the_game_ads);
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
                    long buyTime = AppUtils.getLong("PREFERENCES_BUY_TIME", 0L);
                    String recoveryText;
                    if (buyTime > 0L && System.currentTimeMillis() - buyTime <= 600000L && System.currentTimeMillis() - buyTime > 0L)
                    {
                        hideButton(R.id.button_note_recovery);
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
                    if (layoutDelayMillis <= 0L)
                    {
                        setLayout(getStartLayout());
                        return;
                    }
                    // First pass: the operator logo drawable is looked up by name in this package,
                    // and the company logo is scheduled after layoutDelayMillis. Later passes loop
                    // straight to the company logo layout.
                    if (operatorLogoId != 0)
                    {
                        operatorLogoId = 0;
                        ((ImageView) Start.currentActivity.findViewById(R.id.operator_logo))
                                .setImageResource(Start.currentActivity.getResources()
                                .getIdentifier("operator_logo", "drawable", packageName));
                        startTimer(R.layout.layout_gameloftlogo, layoutDelayMillis);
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
                    updatePriceWarning();
                    setupButtons();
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
                    if (digpEnabled)
                    {
                        if (profileManager.getStandardProfile() == null)
                        {
                            AppUtils.log("s_SMSProfileManager.getStandardProfile() == null");
                        }
                        String textListId = profileManager.getCurrentProfile().getProperty(18);
                        if (textListId != null && !textListId.equalsIgnoreCase("null") && !textListId.equalsIgnoreCase(""))
                        {
                            String lang = SmsModel.languageCode;
                            String buyScreenText = profileManager.getProfileText(textListId, "unlock_buy_screen", lang);
                            warningView.setText(Html.fromHtml(buyScreenText));
                            AppUtils.log(" unlock_buy_screen = " + buyScreenText);
                            String okText = profileManager.getProfileText(textListId, "ok", lang);
                            AppUtils.log(" ok = " + okText);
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
                    // Runs only while discountPriceId still equals the full sending timeout, meaning
                    // the countdown has not started or been rewound, so redrawing the screen
                    // mid-countdown does not restart it.
                    if (discountPriceId == Start.smsSendingTimeout)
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
                                AppUtils.log("********* SMSProfileManager: loadProfiles: send profile request");
                                profileRequest.send(ProfileStore.url, true);
                                AppUtils.log("********* SMSProfileManager: loadProfiles: Profile request sent");
                            }
                        }
                        // Cancelling before starting keeps at most one countdown running; it ticks
                        // every 1000 ms for smsSendingTimeout ms.
                        if (countdown != null)
                        {
                            countdown.cancel();
                        }
                        (countdown = new SendingCountdownTimer(this, Start.smsSendingTimeout, 1000L)).start();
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
                    if (blueDesign)
                    {
                        getButtons().add((Button) Start.currentActivity.findViewById(-1));
                        if (hideAltExitButton)
                        {
                            hideButton(-1);
                        } else
                        {
                            hideButton(R.id.button_exit);
                        }
                    }
                    hideButton(R.id.button_sms_change_sim);
                    break;
                }
                case R.layout.layout_sms_sent_sucess:
                case R.layout.layout_sms_wait_unlock:
                    showSmsSuccess();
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
                    if (cancelTimersOnUnlock && layoutTimer != null)
                    {
                        layoutTimer.cancel();
                        layoutTimer = null;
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
                            String.valueOf(AppUtils.getDemoTime(demoDelay) / 1000L) + Start.currentActivity.getString(R.string.MAINTEXT_SECOND)));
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
            if (isLayoutSkippable(layoutId))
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
                        if (forceDemoStart && button.getId() == R.id.button_exit)
                        {
                            if (gloftClubRedirect && PromoConfig.promoIndex != -1 && !gameCode.equalsIgnoreCase("GloftDBMP"))
                            {
                                if (compactButtons)
                                {
                                    if (AppUtils.getDemoTime(demoDelay) <= 0L && AppUtils.getBoolean("PREFERENCES_GAME_UNLOCKED"))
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
                AppUtils.log(e);
            }
            // Ends the loop; only the two continue statements above run another pass with a new
            // layoutId.
            return;
        }
    }

    /*
     * Holds the static flags and screen-routing logic for a demo-and-unlock front end that runs before
     * the full game. routeToInitialScreen picks the first screen from the age gate, promo and unlock
     * preferences, or launches the game activity directly. handleBackKey then maps the back key to a
     * target screen from currentLayoutId. markDemoEnded resets billing flags and relaunches the
     * wrapper activity once the demo is over. All three share the class's static fields, so a flag set
     * by one, such as demoEnded or hasPendingBilling, changes where the others send the user.
     */
   public static boolean gloftClubRedirect = false;
   public static boolean airtelSupport = false;

   /**
    * Holds the parsed PromoTime preference; it is multiplied by 60 before being saved, so a value
    * of 5 stores 300 as the full-price period.
    */
   private static long lastSmsTime;
   /**
    * Switches on currentLayoutId to pick the next screen; several cases fall through to share a
    * target, and the method always returns false.
    */
   boolean handleBackKey() {

      AppUtils.log("********** StartSMSDemo: onKeyBack() ********** currentLayoutID = " + currentLayoutId );
      switch (currentLayoutId) {
         case -1:
            // With forceDemoStart set, back from no screen resumes the full game instead of
            // showing a menu.
            if (forceDemoStart) {
               comeBackFullGame2();
               break;
            }
            if (demoEnded) { setLayout(R.layout.layout_demo_ended); }
             else { setLayout(R.layout.layout_main_menu);}
            break;
         case R.layout.layout_age_gate:

            AppUtils.showMessage(Start.currentActivity.getString(R.string.CANNOT_BACK));
            break;
         case R.layout.layout_wrong_age:
            setLayout(R.layout.layout_age_gate);
            break;
         case R.layout.layout_sms_buy_menu:
             // Without the confirm popup, control falls through to the confirm-popup case and
             // leaves through updateBackLayout.
             if (confirmPopupEnabled) {
                setLayout(R.layout.layout_confirm_popup);
                break;
             }

          case R.layout.layout_confirm_popup:

            updateBackLayout();
            break;


         case R.layout.layout_input_wrong_code:
            setLayout(R.layout.layout_input_code);
            break;

         case R.layout.layout_carrier_selection:

            // getAction() chooses between the two back targets; only the value 3 leads to the
            // start layout.
            if (getAction() == 3) {
               // return to Unlock game menu
               setLayout(getStartLayout());
            } else {

               // return to Country Selection
                setLayout(R.layout.layout_country_selection);
               // carrierSelectionPending is cleared only when a billing flow is pending.
               if (hasPendingBilling) {carrierSelectionPending = false;}
            }
            break;

         case R.layout.layout_country_selection:

            // countryCheckDone is reset on every back press from this screen, whichever branch
            // follows.
            countryCheckDone = false;

            // While the carrier menu flag is set, back only clears it and redraws country
            // selection; the next press takes the other branches.
            if (carrierMenuShown) {
               carrierMenuShown = false;
               setLayout(R.layout.layout_country_selection);
            } else {
               // The fallback profile, if any, becomes current, and the backup profile also
               // becomes the standard one when digpEnabled; clearing hasPendingBilling means this
               // restore runs once.
               if (hasPendingBilling) {
                  if (profileManager.getFallbackProfile()!= null) {
                     if (digpEnabled) {
                        profileManager.setStandardProfile(profileManager.getBackupProfile());
                     }
                     profileManager.setCurrentProfile(profileManager.getFallbackProfile());
                  }
                  hasPendingBilling = false;
                  setLayout(R.layout.layout_note_recovery);
               } else {
                  if (forceDemoStart) {
                     Start.currentActivity.exitApp();
                  } else {
                     setLayout(getStartLayout());
                  }
               }
            }
            break;

         case R.layout.layout_sms_sending:
         case R.layout.layout_confirm_resetage:

            // These layouts do not allow going back
           AppUtils.showMessage(Start.currentActivity.getString(R.string.CANNOT_BACK));

            break;

         case R.layout.layout_help:
            AppUtils.log(" DemoUnlock.isGetUnlockGame  " + false);
            // Back from help returns to code entry only when the demo is forced and help was
            // opened from code entry; otherwise it falls through to the start layout.
            if (forceDemoStart && lastLayoutId == R.layout.layout_input_code) {
               setLayout(R.layout.layout_input_code);
               break;
            }
         case R.layout.layout_will_play_demo:
             setLayout(getStartLayout());
            break;




         case R.layout.layout_input_code:
            // The partial code is discarded so code entry starts empty.
            enteredCode = "";
            setLayout(getStartLayout());
            break;





         case R.layout.layout_acceptance_link:
            // No going back from the acceptance link
            AppUtils.showMessage(Start.currentActivity.getString(R.string.CANNOT_BACK));
            break;

         case R.layout.layout_sms_wait_unlock:
         case R.layout.layout_install:
         case R.layout.layout_sms_sent_sucess:

         case R.layout.layout_sms_game_not_available:
         case R.layout.layout_main_menu:
            // On these screens back exits in forced-demo mode; otherwise smsEnabled is set before
            // the initial dialog is shown again.
            if (forceDemoStart) {
               Start.currentActivity.exitApp();
            } else {
               smsEnabled = true;
               showInitialDialog();
            }break;
         case R.layout.layout_sms_confirm:
            // Only a "United Kingdom" profile, compared without case, with the wrapper active
            // resumes the full game; every other profile returns to the buy menu.
            if (SMS.wrapperActive && getProfileField(2).equalsIgnoreCase("United Kingdom")) {
               comeBackFullGame2();
            } else {
               setLayout(R.layout.layout_sms_buy_menu);
            }
            break;

         case R.layout.layout_operator:
            // In forced-demo mode back exits; otherwise control falls through to the home-screen
            // case.
            if (forceDemoStart) {
               Start.currentActivity.exitApp();
               break;
            }
         case R.layout.layout_gameloftlogo:
         case R.layout.layout_language_selection:
         {
            // Go to the home screen
            Intent homeIntent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME");
            // The activity is not finished; the home intent only moves it to the background.
            Start.currentActivity.startActivity(homeIntent);
            break;
         }

         case R.layout.layout_sms_sent_failed:
         case R.layout.layout_sms_sent_sucess_igp:

            // These screens exit when the wrapper is active or the demo is forced; otherwise they
            // reopen the initial dialog.
            if (SMS.wrapperActive || forceDemoStart)
            {Start.currentActivity.exitApp();}
            else
            {
               smsEnabled = true;
               showInitialDialog();
            }
            break;

         case R.layout.layout_note_recovery:
            if (!forceDemoStart) {
               setLayout(R.layout.layout_main_menu);
            } else {
               // return to Unlock game menu
               setLayout(R.layout.layout_input_code);

            }
            break;

         case R.layout.layout_recover_igp:
         case R.layout.layout_recover_igp_mo:
            setLayout(R.layout.layout_main_menu);
            break;



         case R.layout.layout_sms_change_sim:
            setLayout(R.layout.layout_sms_sent_failed);
            break;


         case R.layout.layout_legal:

            // With the wrapper active in state 3, back goes to the main menu. Otherwise help is
            // shown only when airtelSupport or blueDesign is set and neither hasPendingBilling nor
            // legalAccepted is; the buy-menu path clears legalAccepted.
            if (SMS.wrapperActive && SMS.wrapperState == 3){
               setLayout(R.layout.layout_main_menu);
            } else {
               if ((airtelSupport || blueDesign) && !hasPendingBilling && !legalAccepted) {
                  setLayout(R.layout.layout_help);
            }
            else {
               legalAccepted = false;
               setLayout(R.layout.layout_sms_buy_menu);}
            }
            break;


         case R.layout.layout_legal_glclub:
            if (blueDesign) {
               setLayout(R.layout.layout_help);
            }
            else {
               setLayout(R.layout.layout_sms_buy_menu);}
            break;

         case R.layout.layout_join_glclub:
            setLayout(R.layout.layout_sms_buy_menu);
            break;
         case R.layout.layout_glclub_more_tyc:
            setLayout(R.layout.layout_glclub_tyc);
            break;
         case R.layout.layout_glclub_tyc:
            setLayout(R.layout.layout_sms_buy_menu);
            break;



         case R.layout.layout_demo_ended:
            smsEnabled = true;
            showInitialDialog();
            break;
         case R.layout.layout_unlocked:
         case R.layout.layout_unlocked_silent:
            // A pending acceptance link is shown before the game starts.
            if (acceptanceLinkPending) {
               setLayout(R.layout.layout_acceptance_link);
            }
            else {
               startFullGame2();
            }

            // The SMS receiver is unregistered whichever target was chosen; if unregistering
            // throws, for example because it is not registered, the exception is only logged and
            // smsReceiverRegistered keeps its old value.
            try {
               Start.currentActivity.unregisterReceiver(Start.smsReceiver);
               Start.smsReceiverRegistered = false;
            }
            catch (Exception exception) {
               AppUtils.log( "********* button_play_full_game: Cannot unregisterReceiver: Exception: " + exception);
            }

            break;

         default:

            break;
      }
      return false;
   }

   /**
    * Refreshes billingEnabled from FeatureFlags, clears the wrapper and sent flags, and saves
    * PREFERENCES_DEMO_APPLICATION_END as false. Unless customEndDemo is set, it starts the
    * activity named by config_wrapper_activity in gamePackage over the demo game, which ends, sets
    * result 274 and posts a DemoEndedRunnable to the main looper. demoActive is cleared on every
    * path.
    */
   public final void markDemoEnded() {
      billingEnabled = SmsFlags.enabled;
      demoEnded = true;
      SMS.wrapperActive = false;
      SmsFlags.sentFlag = false;
      // Created lazily; an instance made earlier is kept.
      if (SmsModel.billingHelper == null) {
         SmsModel.billingHelper = SMSLocaleManager.getInstance(Start.currentActivity);
      }
      AppUtils.log( "SMSModel: ***** setDemoEnded() *****");

      EventTracker.sessionKey = 159741;

      AppUtils.savePreference("PREFERENCES_DEMO_APPLICATION_END", false);


         if (!customEndDemo) {

             ComponentName localComponentName = new ComponentName(SmsModel.gamePackage, Start.currentActivity.getResources().getString(R.string.config_wrapper_activity));
             Intent localIntent = new Intent();
             localIntent.setComponent(localComponentName);
             localIntent.addFlags(0x20020000);
             // Launching the next activity
             AppUtils.getCurrentActivity().startActivity(localIntent);
             AppUtils.getCurrentActivity().finish();

             AppUtils.log(" DEMO_ENDED_ID setDemoEnded ");
             Start.currentActivity.setResult(274);


             // Posting defers the runnable until this method and the startActivity call have
             // returned to the main loop.
             Handler localHandler = new Handler(Looper.getMainLooper());
             localHandler.post(new DemoEndedRunnable(this));
         }
      demoActive = false;
     }

   final void setConfirmedFlag(boolean confirmed) {
      enterConfirmed = confirmed;
   }

   static void setLegalAccepted(boolean accepted) {
      legalAccepted = accepted;
   }

   /**
    * Chooses the first screen to show, or launches the game directly.
    */
   public final void routeToInitialScreen(){

      // checkInfoPushExtra runs first; both layout ids are then seeded with the operator screen so
      // back handling starts from a known state.
      checkInfoPushExtra(true);

      currentLayoutId = R.layout.layout_operator;
      lastLayoutId = R.layout.layout_operator;
      int howOldTheUserIs = GameHelper.getShareAgeValue();
      // An age of zero or less counts as unknown and shows the age gate when the gate is enabled
      // and either required or the game is already unlocked.
      if (ageGateEnabled2 && (ageGateRequired || AppUtils.getBoolean("PREFERENCES_GAME_UNLOCKED")) && howOldTheUserIs <= 0) {

         if (!ageGateRetryable || ageAttempts > 2) {
            setLayout(R.layout.layout_age_gate);
            return;
         }
      }
     else
      if (ageGateEnabled2 && ageGateRequired && howOldTheUserIs > 0) {
         // The demographics event is sent once; the saved preference blocks later sends.
         if (!AppUtils.getBoolean("PREFERENCES_USER_SENT_EVENT_AGE") && howOldTheUserIs >= 0) {
            AppUtils.savePreference("PREFERENCES_USER_SENT_EVENT_AGE", true);

            EventTracker.trackUserDemographics(howOldTheUserIs, ActivityWrapper.getDemographicInfo());
         }
      }
      // A promoIndex other than -1 is used directly as the layout to show, skipping the unlock
      // checks below.
      if (gloftClubRedirect && (PromoConfig.promoIndex != -1)) {
         setLayout(PromoConfig.promoIndex);
      }
      else {
         if ( !SMS.wrapperActive && !AppUtils.getBoolean("PREFERENCES_GAME_UNLOCKED"))
         {


            if (digpEnabled) {
               String promoTime = AppUtils.getString("PromoTime");

               AppUtils.log(" Cheat Promo Time =  " + promoTime);
               // A missing or empty PromoTime leaves the saved period and cheat flag untouched;
               // otherwise it must be an integer string for Integer.parseInt.
               if (promoTime != null && !promoTime.equalsIgnoreCase("") ) {
                  lastSmsTime = Integer.parseInt(promoTime);
                  AppUtils.savePreference("PREFERENCES_FULL_PRICE_PERIOD_IN_DAY", lastSmsTime*60L);
                  AppUtils.savePreference("PREFERENCES_CHEAT_PROMO_TIME", true);
               }
               // The demo unlock is scheduled only outside the promo state.
               if (!isPromoState) {
                  GameHelper.scheduleDemoUnlock();
               }
            }

            if (forceDemoStart) {
                  AppUtils.log(  "SMSModel: ***** startGame() ***** " );
                  // On API 23 and later with a current activity, the game resumes through
                  // comeBackFullGame2; otherwise the launch intent is built here.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && AppUtils.getCurrentActivity() != null) {
                     comeBackFullGame2();
                  } else {
                  demoRequested = false;

                  if (billingHelper == null)
                  {
                     billingHelper = SMSLocaleManager.getInstance(Start.currentActivity);
                  }
                   SMSLocaleManager.restoreDefaultLocalization();
                  // gamePackage and gameActivity must already be set, since they name the
                  // component to start.
                  ComponentName localComponentName = new ComponentName(gamePackage, gameActivity);
                  AppUtils.savePreference("PREFERENCES_DIGP_STARTED", true);

                  Intent localIntent = new Intent();
                  localIntent.setComponent(localComponentName);
                  localIntent.addFlags(0x20020000);
                  if (pushBundle != null) {
                     Bundle data = pushBundle. getBundle("pn_data_bundle");
                     if (data != null) {
                        localIntent.putExtra("pn_data_bundle", data);
                        localIntent.putExtra("START_FROM_PUSH", true);
                        if (pushBundle.getString("pn_title") != null) {
                           localIntent.putExtra("pn_title", pushBundle.getString("pn_title"));
                        }
                     }
                  }

                  // Defaulting to false means a missing unlock preference marks the launch as a
                  // demo.
                  if (!AppUtils.getBoolean("PREFERENCES_GAME_UNLOCKED", false)) {
                     localIntent.putExtra("IS_DEMO", "demo");
                  }

                  // With compactButtons set no activity starts, yet demoLaunched is still set and
                  // this activity still finishes.
                  if (!compactButtons) {
                     // Launching the next activity
                     Start.currentActivity.startActivity(localIntent);
                  }
                  if (adsEnabled) {
                     SmsFlags.sentFlag = false;
                     SmsFlags.status = 0;
                  }

                  demoLaunched = true;
                  Start.currentActivity.finish();
                  }



            }
         }
         // This also runs after the block above; when that block launched the demo, the game was
         // not unlocked, so the else branch below still runs.
         if (AppUtils.getBoolean("PREFERENCES_GAME_UNLOCKED") && !SMS.wrapperActive) {
            if (acceptanceLinkPending && !AppUtils.getBoolean("PREFERENCES_USER_SENT_EVENT_AGE")) {
               setLayout(R.layout.layout_acceptance_link);
            } else {
               startFullGame2();
            }
         }
         else {

            // ageGateRequired forces SMS.wrapperFlagK on, and that flag makes the non-wrapper path
            // start the full game.
            if (ageGateRequired) {
               SMS.wrapperFlagK = true;
            }
            if (!SMS.wrapperActive) {
               currentLayoutId = R.layout.layout_operator;
               lastLayoutId = R.layout.layout_operator;
               if (SMS.wrapperFlagK ) {startFullGame2();
               }
               billingEnabled = SmsFlags.enabled;
            }
            else {
               if (SMS.wrapperActive) {
                  // With the wrapper active, updateLayoutForState picks the screen from the
                  // wrapper's state.
                  updateLayoutForState();
               }
            }
         }
      }

   }
}
