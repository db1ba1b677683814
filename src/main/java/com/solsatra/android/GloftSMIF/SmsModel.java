package com.solsatra.android.GloftSMIF;

import android.database.Cursor;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

public final class SmsModel
{
    static boolean autoSelect                  = false;
    static boolean adsEnabled                  = false;
    public static ProfileManager profileManager;
    public static DeviceInfo deviceInfo        = null;
    public static int currentLayoutId          = -1;
    private static int lastLayoutId            = -1;
    public static boolean allowPurchase        = false;
    private static boolean isDirectPurchase    = false;
    public static boolean newUnlockCodeDisabled = false;
    public static String unlockCode;
    private static String activityClassName;
    static int offerLevel;
    static int carrierLevel;
    private static long countdownStart;
    private static long layoutDelayMillis      = 3000L;
    public static int defaultDemoAttempts;
    private static long demoPauseTime          = 0L;
    private ArrayList<Button> buttons;
    static ArrayList<SmsProfile> carrierList;
    static ArrayList<SmsProfile> countryProfiles;
    private static ArrayList<CountryInfo> countryList;
    static CountryInfo currentCountry;
    static boolean carrierMenuShown            = false;
    static boolean hasPendingBilling           = false;
    static boolean inboxChecked                = false;
    private static boolean carrierSelectionPending = false;
    private static boolean countryCheckDone    = false;
    private static boolean ageGateRetried      = false;
    private static int currentAction           = -1;
    static int currentCarrierIndex             = -1;
    public static int smsRetries               = 0;
    private static boolean alternateBuyButton  = false;
    public static int carrierRank              = 0;
    public static String enteredCode           = "";
    public static String ageText               = "";
    public static boolean debugMode            = false;
    public static boolean femaleChecked        = false;
    public static boolean legalAccepted        = false;
    public static boolean dialogShown          = false;
    public static boolean smsEnabled           = false;
    public static boolean buyDialogShown       = false;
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
    private static String defaultCountryCode   = "255";
    static StoreClient carrierStore;
    static StoreClient digpStore;
    static SMSLocaleManager localeManager;
    public static boolean discountMode         = false;
    public static boolean designActive         = false;
    public static int discountPriceId          = -1;
    private static boolean singleCarrierFlag   = false;
    public static boolean carrierAutoSelected  = false;
    public static String billingCode           = "";
    public static String languageCode          = "";
    public static boolean skipFullGameLaunch;
    public static Handler uiHandler;
    public static String ageTrackingId         = "";
    public static String fullVersionUrl        = "";
    private static String allowedCountries     = "";
    public static boolean demoActive           = false;
    public static boolean instantLaunch        = false;
    private static boolean demoRequested       = false;
    private static boolean isCreated           = false;
    private static boolean digpProfilePending  = false;
    public static int hdidfvUpdate             = 0;
    public static boolean billingEnabled       = true;
    public static boolean forceDefaultTexts    = false;
    public static boolean showPrivacyLink      = false;
    public static boolean hasDiscount          = false;
    public static InsetDrawable backgroundDrawable = null;
    public static String promoTag              = "";
    public static String defaultUnlockCode     = "11111";
    public static String orderPrefix           = "order #";
    private static boolean confirmPopupEnabled = false;
    public static boolean isSplashDone         = false;
    private static long blockDurationMs        = -1L;
    public static boolean confirmPopupShown    = false;
    boolean enterConfirmed = true;
    public static boolean forceDemoStart       = false;
    private static boolean isMenuLocked        = false;
    private static boolean demoUnlockFollowLatam = false;
    public static boolean demoLaunched         = false;
    public static boolean digpEnabled          = false;
    public static boolean isPromoState         = false;
    private static boolean pendingReload       = false;
    public static boolean isPriceUpdateAllowed = false;
    public static boolean isOfferExpired       = false;
    private static boolean isDialogShown       = false;
    public static boolean isSmsDelivered       = false;
    public static boolean digpLoadPending      = false;
    public static boolean isSecondaryOffer     = false;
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
    private static boolean ageGateRetryable    = false;
    private static int ageGateMode             = 0;
    public static boolean buyConfirmNeeded     = false;
    private static boolean removeDoubleConfirm = false;
    private static boolean isCarrierRefreshed  = false;
    private static boolean askSmsPermissionAtLaunch = false;
    public static boolean isPromoShown         = false;
    public static boolean customEndDemo        = false;
    public static boolean clubRedirect         = false;
    private static boolean disableLogoHeader   = false;
    public static boolean isConfirmed          = false;
    private static int ageAttempts             = 0;
    private static boolean isBackPressed       = false;
    public static boolean compactButtons       = false;
    private static int buttonHeightDp          = 0;
    static int pendingCount                    = 0;
    static boolean ageInvalid                  = false;
    static boolean genderChosen                = false;
    public static int cameraSpacingTop         = 0;
    public static int cameraSpacingLeft        = 0;
    public static int cameraSpacingRight       = 0;
    public static int cameraSpacingBottom      = 0;
    public static boolean resumeRequested      = false;
    public static boolean demoStarted          = false;
    static boolean demoEnded                   = false;
    public static boolean demoExpired          = false;
    public static Settings2 clock = new Settings2();
    public static boolean clockStarted         = false;
    public static SmsScreenTimerTask screenTimerTask;
    public static Timer layoutTimer = null;
    static int currentLayoutSaved = 0;
    static int maxTicks = 0;
    static boolean isTicking = false;
    private static CountDownTimer countdown;
    private static long demoStartTime;
    private static boolean demoPaused = false;
    private static Thread tnbThread = null;
    private static Thread digpThread = null;
    public static String packageName;
    private static String mainActivityName;
    private View.OnClickListener buttonClickListener;

    public SmsModel()
    {
        ButtonTouchListener touchListener = new ButtonTouchListener(this);
        buttonClickListener = new Main_Menu_ClickListener(this);
    }

    public static void applyCarrierProfile(String income, String carrier)
    {
        String carrierString = "";
        String MCC_MNC = "";
        String mcc = "";
        String mnc = "";
        AppPrefs.log("profilecarrierprofilecarrierprofilecarrier" + income);
        AppPrefs.log("carriernamecarriernamecarriernamecarriername" + carrier);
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
                AppPrefs.log("MCCMNCMCCMNCMCCMNC" + MCC_MNC);
                mcc = MCC_MNC.substring(0, 3);
                mnc = MCC_MNC.substring(3, MCC_MNC.length());
                MCC = mcc;
                MNC = mnc;
                profileManager.loadDigpFromOfflineFeed();
                break;
            }
        }

        MCC = "";
        MNC = "";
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
        AppPrefs.log("setPromoPriceForTextView - text: " + text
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
                AppPrefs.log("button.getText().toString() - text: " + initialText);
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
            AppPrefs.getContext();
            DemoUnlockReceiver.refreshState();
            String formattedText = text.replace(standardPrice, promoPrice);
            int standardPricePosition = standardPrice.length();
            int promoPricePosition = promoPrice.length();
            int formattedTextPosition = formattedText.length();
            Spannable promoText = new SpannableString(formattedText);
            AppPrefs.getContext();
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

    private static Bundle pushBundle = null;

    static void checkInfoPushExtra(boolean notFullGameNotForceEnd) {
        pushBundle = Start.currentActivity.getIntent().getExtras();
        if (digpEnabled && (!digpEnabled || !forceDemoStart)
                && pushBundle != null) {
            Bundle pnBundle = pushBundle.getBundle("pn_data_bundle");
            if (pnBundle != null) {
                String infoPush = pnBundle.getString("infopush");
                AppPrefs.log(" infopush: " + infoPush);
                if (infoPush != null && infoPush.equals("discount_price")) {
                    EventTracker.trackPushLaunch();
                    pushBundle = null;
                }
            }
        }
    }

    private void selectOperator(CountryInfo selectedCountry)
    {
        ArrayList<SmsProfile> allProfiles = null;
        SmsProfile carrierProfile = null;
        boolean profileSelected = false;
        if (selectedCountry.carrierList == null)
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
            carrierList = profileManager.getPromoProfilesInCountry(selectedCountry.countryCode, ProfileManager.getPromoFlag());
            countryProfiles = profileManager.getPromoProfilesInCountry(selectedCountry.countryCode, 0);
            AppPrefs.log("Select Operator CurrentProfile In List");
            Iterator<SmsProfile> it = carrierList.iterator();
            while (it.hasNext())
            {
                AppPrefs.log("p ID =" + it.next().getPropertyValue(0, 0));
            }
        }
        Iterator<SmsProfile> it = carrierList.iterator();
        while (it.hasNext())
        {
            carrierProfile = (SmsProfile) it.next();
            if (mncInList(carrierProfile.getPropertyValue(3, 0)) == true && (hasPendingBilling == false))
            {
                AppPrefs.log(" setCurrentProfile at selectOperator 1 ");
                profileManager.setCurrentProfile2(carrierProfile);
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
                    AppPrefs.log(" setCurrentProfile at selectOperator 2 ");
                    profileManager.setCurrentProfile2(carrierList.get(0));
                    billingCode = getOperatorText(14, 0);
                    if (isWapProfile(carrierList.get(0)))
                    {
                        openWapStore();
                    }
                    else
                    {
                        AppPrefs.log(" setCurrentProfile at selectOperator 3 ");
                        profileManager.setCurrentProfile2 (carrierList.get(0));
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

    // Carrier buttons get ids counting up from 2245; the "other operators" button has id 333.
    private void fixCarrierButtons(CountryInfo countryInfo)
    {
		String carrierName = "";
        AppPrefs.log(" fixCarrierButtons ");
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
                    AppPrefs.log(" carrier " + carrierName);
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
                        ? profileManager.getCarriersInCountry(countryInfo.countryCode, ProfileManager.getPromoFlag())
                        : profileManager.getCurrentProfile() != null
                        ? profileManager.getCarriersInCountry(profileManager.getCurrentProfile().getHeaderEntry().countryCode, ProfileManager.getPromoFlag())
                        : profileManager.getCarriersInCountry(MCC, ProfileManager.getPromoFlag()))
                {
                    Button button = (Button) Start.currentActivity.getLayoutInflater().inflate(R.layout.button_styled, buttonsLayout, false);
                    AppPrefs.log(" carrier name and ID " + carrierNameID);
                    String carrierNameX = carrierNameID.split("\\|")[0];
                    String carrierIDX = carrierNameID.split("\\|")[1];
                    AppPrefs.log(" carrier name= " + carrierNameX + " ID= " + carrierIDX);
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
        if (AppPrefs.decode(AppPrefs.getString("PREFERENCES_UNIQUE_CODE")).equals(enteredCode))
        {
            enteredCode = "";
            AppPrefs.setPreference("PREFERENCES_GAME_UNLOCKED", Boolean.valueOf(true));
            setLayout(R.layout.layout_unlocked);
            try
            {
                if (billingEnabled && SmsConfig.readInbox && AppPrefs.getBoolean("PREFERENCES_SMS_WAS_SENT", false))
                {
                    AppPrefs.log("********* Read SMS from inbox 3 *********");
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
                        AppPrefs.log(" SMS content :" + body);
                    }
                    while (!AppPrefs.checkUnlockSms(body));
                }
            }
            catch (Exception e)
            {
                AppPrefs.log("********* Read SMS from inbox : Exception: 3 " + e);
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
}
