/*
 * Keeps the in-app store's whole state in static fields and in one private instance, and exposes
 * it through static calls from the game. initialize must run first: it decrypts the bundled key
 * values and item definitions, reads settings and the SIM operator, and creates the product parser
 * whose catalogue (purchaseInfo) every item getter reads by item type and index. startPurchase
 * then loads the catalogue on a background thread. purchase shows a confirmation dialog or goes
 * straight to startBilling, which starts the billing thread. Progress is reported through the
 * numeric state set by setResult, which the game reads with getState and consumes with
 * processState. Most getters swallow every exception and return a default, so a missing catalogue,
 * type or item reads as null, -1, 0 or "".
 */
package com.solsatra.android2d.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.widget.EditText;

import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android.GloftSMIF.screen800x480.GameManager;
import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.android2d.iap.billings.BillingInfo;
import com.solsatra.android2d.iap.billings.sms.SMSBilling;
import com.solsatra.android2d.iap.store.AutodetectDialogThread;
import com.solsatra.android2d.iap.store.ShowDialogThread;
import com.solsatra.android2d.iap.store.StoreConfig;
import com.solsatra.android2d.iap.store.StoreInfo;
import com.solsatra.android2d.iap.utils.BundleCallback;
import com.solsatra.android2d.iap.utils.CipherUtils;
import com.solsatra.android2d.iap.utils.ConfigHandler;
import com.solsatra.android2d.iap.utils.GzipLoader;
import com.solsatra.android2d.iap.utils.IapUtils;
import com.solsatra.android2d.iap.utils.Item;
import com.solsatra.android2d.iap.utils.NetworkClient;
import com.solsatra.android2d.iap.utils.ShopProfile;
import com.solsatra.android2d.iap.utils.StorageUtils;
import com.solsatra.android2d.iap.utils.StoreProductParser;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import javax.microedition.display.DisplayHandle;
import javax.microedition.midlet.MidletActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only instance is the static field below, since the constructor is private. Instance fields
 * hold the current shop and purchase; static fields hold flags that the threads and listeners of
 * the package share.
 */
public final class IapManager implements IapKeys {

    /**
     * Decrypted key values by name, filled by initialize and read through getKeyValue. It is
     * replaced with an empty object before decryption, so a failed decryption leaves it empty or
     * partly filled, never null, once initialize has run.
     */
    private static JSONObject keyValues;
    /**
     * Item definitions keyed by lowercased id, filled by loadIapObjects. startPurchase refuses to
     * load the shop (error -22) while it is empty.
     */
    private static JSONObject iapObjects;
    private static MidletActivity midlet = null;
    private static String lastMessage = null;
    static final IapManager instance = new IapManager();
    private static String version = "IAP.Version: 1.2.0";
    public static String partnerId = null;
    public static String profileId = null;
    public static boolean debugMode = false;
    /**
     * True after onBillingResumed. While set, startPurchase reports state 10 and does not reload
     * the catalogue. clearPending, a language change and initialize clear it.
     */
    private static boolean gameResumed = false;
    /**
     * Guard of startBilling: while true, no second billing thread starts. setResult with state 2
     * or 10, processState on states 3 and 7, and clearPurchaseState clear it.
     */
    private static boolean gamePaused = false;
    public static boolean paused = false;
    public static boolean receiverUnregistered = false;
    private static String pendingItem = null;
    /**
     * timerStart and timerBase drive the countdown in updateTimer and getTimeLeft. With these
     * defaults updateTimer returns -2000 - elapsedRealtime + 2000, which is never positive, so no
     * expiry fires until timerStart is set.
     */
    static long timerStart = -2000;
    static long timerBase = 0;
    /**
     * The value updateTimer returned last time. The expiry branch needs it positive, so expiry
     * fires once, on the call that crosses from above zero to zero or below.
     */
    private static long checkStart = 0;
    /**
     * Mode given to initialize, forced to 2 on API levels above 22. Returned by getBillingMode.
     */
    private static int billingMode = 0;
    /**
     * With timerStatus true and timerVisibility false, startPurchase also starts
     * SessionWatchdogThread.
     */
    private static boolean timerStatus = false;
    public static boolean timerVisibility = false;
    /**
     * Set when initialize receives createPurchase. It is reported by isForceEnabled and is never
     * cleared here.
     */
    static boolean timerEnabled = false;
    public static long timeStart = 0;
    public static boolean wakeupListener = false;
    /**
     * Cleared by startPurchase, clearPending and setResult(11).
     */
    public static String wakeupItem = "";
    private static String appId = "";
    /**
     * Both content types are replaced in initialize, so these initial values only hold before it
     * runs.
     */
    public static String wakeupContentType = "application/com.solsatra.ecomm.android.iap-v1.3+plain";
    public static String wakeupContentTypeF = "text/html";
    /**
     * When true, old prices, end-date countdowns, the region code and the server time are all
     * suppressed. updateTimer sets it when the countdown expires for a region-specific catalogue.
     */
    public static boolean disableDiscount = false;
    public static boolean isDebugEnable = true;
    private static boolean isBeta = false;
    /**
     * Taken from StoreConfig.readEmbeddedNos during initialize.
     */
    public static int os = -1;
    public static ArrayList<String> dynamicLoggedData = new ArrayList<String>();
    public static String lastResponse = null;
    /**
     * showDialog clears it when it has no text to show.
     */
    public static boolean dialogPending = false;
    /** The store platform whose feed is fetched before the catalogue loads; none in this build. */
    public static String billingType = "";
    /** Whether the catalogue's item images are downloaded before it counts as loaded. */
    static boolean imageCachingEnabled = false;
    /** Set by SessionWatchdogThread while its catalogue refresh runs; PurchaseVerifyTask clears it. */
    static boolean refreshInProgress = false;
    /** What the fake SIM prompt was given. */
    static String userInput = null;

    /**
     * Created near the end of initialize. Before that, each getter that goes through it hits a
     * NullPointerException and returns its default from the catch.
     */
    StoreProductParser productParser;
    Activity activity;
    DisplayHandle displayHandle;
    private String shopName = "";
    /**
     * Store result code, changed only through setResult and processState. The values used here are
     * 0, 1, 2, 3, 7, 9, 10, 11 and 12.
     */
    int state = 0;
    private String serialKey = "";
    /**
     * -1 means no purchase has started in this process. getItemIndex then falls back to the index
     * saved in storage.
     */
    int itemIndex = -1;
    /**
     * Holds the item type passed to purchase, not an item id. getExtraCode and
     * getCurrentItemIdOrDefault read it.
     */
    String itemId = "";
    private String simCode = "";
    private int errorCode = 0;
    /**
     * Gate checked by startPurchase (error -8) and by processState. initialize sets it directly
     * only when the fake SIM prompt is off.
     */
    boolean iapInitialized = false;
    String iapUrl = "";
    String language = "";
    /**
     * Set by markFailed, cleared by clearPurchaseState, read by isFailed.
     */
    private boolean failed = false;
    /**
     * Overwritten by every updateBillingState with StorageUtils.isSimPresent().
     */
    private boolean simUnavailable = false;
    /**
     * Set by confirmSmsPurchase. updateBillingState overwrites it with
     * StorageUtils.isNetworkBlocked() and clearPurchaseState clears it.
     */
    private boolean billingBlocked = false;
    /** The purchase confirmation that PurchaseConfirmDialog builds and DialogShowThread shows. */
    Dialog purchaseDialog;

    // Operator code list; the array is built and discarded.
    static {
        (new String[1])[0] = "40412|40407|40404|40424|40482|40419|40478|40422|405799|40487|40489|40456|405852|405850|40444|40414|405848|405853|405845|405849|405846";
    }

    private IapManager() {}

    /**
     * Looks up the lowercased type, then the Hashtable entry keyed by index. A missing item gives
     * null, and so does any exception, such as an absent catalogue or type.
     */
    public static String getPriceText(int index, String itemId) {
        String price = null;
        try {
            Item item = null;

            Hashtable<Integer, Item> items = instance.productParser.purchaseInfo.getItemsByType(itemId.toLowerCase());
            item = items.get(index);

            price = item != null ? item.getBillingInfo().getDisplayPrice() : null;
        } catch(Exception e) {
        }

        return price;
    }

    /**
     * Only the cash and coin types have a display position; every other type reads "0". The sum is
     * done in int before the string concatenation. For example, if the item at index 5 is the
     * third match, findItemIndex gives 2 and the text is "3". A miss gives -1 + 1, so "0".
     */
    public static String getItemIndexText(int index, String itemId) {
        String cash = IapUtils.getString2(R.string.k_ItemCash);
        String coin = IapUtils.getString2(R.string.k_ItemCoin);

        if(!itemId.equalsIgnoreCase(cash) && !itemId.equalsIgnoreCase(coin)) return "0";

        return findItemIndex(index, itemId) + 1 + "";
    }

    /**
     * For cash and coin, scans positions 0 to countVisibleItems - 1 for the one whose getCashAt or
     * getCoinAt value equals theIndex, so a match beyond the visible count is not found. Any other
     * type returns theIndex unchanged if the catalogue has the type, else -1.
     */
    private static int findItemIndex(int theIndex, String itemType) {
        int count = 0;
        int index = -1;

        // -1 is returned before the catalogue is touched.
        if(theIndex == -1) return index;

        count = countVisibleItems(itemType);

        try {
            if(itemType.equalsIgnoreCase(IapUtils.getString2(R.string.k_ItemCash))) {
                for(int i = 0; i < count; i++) {
                    if(instance.productParser.purchaseInfo.getCashAt(i) == theIndex) {
                        index = i;
                        break;
                    }
                }
            } else if(itemType.equalsIgnoreCase(IapUtils.getString2(R.string.k_ItemCoin))) {
                for(int i = 0; i < count; i++) {
                    if(instance.productParser.purchaseInfo.getCoinAt(i) == theIndex) {
                        index = i;
                        break;
                    }
                }
            } else if(!instance.productParser.purchaseInfo.hasType(itemType)) {
                index = -1;
            } else {
                index = theIndex;
            }
        } catch(Exception e) {
        }

        return index;
    }

    /**
     * Maps a position to a sort value. Cash and coin use getCashAt and getCoinAt. Bundles look up
     * sortIndex with key "<bundle type>_<index>". Any other type always uses "<type>_0", whatever
     * the index; for example type "Gems" uses "gems_0". An absent type gives -1, and so does any
     * exception, the value staying -1.
     */
    public static int getItemPosition(int index, String itemId) {
        int type = -1;

        try {
            if(itemId.equalsIgnoreCase(IapUtils.getString2(R.string.k_ItemCash))) {
                type = instance.productParser.purchaseInfo.getCashAt(index);
            } else if(itemId.equalsIgnoreCase(IapUtils.getString2(R.string.k_ItemCoin))) {
                type = instance.productParser.purchaseInfo.getCoinAt(index);
            } else if(itemId.equalsIgnoreCase(IapUtils.getString2(R.string.k_ItemBundle))) {
                type = instance.productParser.purchaseInfo.hasType(IapUtils.getString2(R.string.k_ItemBundle)) ? instance.productParser.purchaseInfo.sortIndex.get(IapUtils.getString2(R.string.k_ItemBundle).toLowerCase()+"_"+index): -1;
            } else {
                type = instance.productParser.purchaseInfo.hasType(itemId) ? instance.productParser.purchaseInfo.sortIndex.get(itemId.toLowerCase()+"_0"): -1;
            }
        } catch(Exception e) {
        }

        return type;
    }

    /**
     * Gives -1 when the lookup throws (no catalogue or type) but 0 for a missing index, so callers
     * can tell the two apart.
     */
    public static long getItemAmount(int index, String itemId) {
        long price = -1;

        try {
            Item item = null;

            Hashtable<Integer, Item> items = instance.productParser.purchaseInfo.getItemsByType(itemId.toLowerCase());
            item = items.get(index);

            price = item != null ? item.getAmount() : 0;
        } catch(Exception e) {
        }

        return price;
    }

    /**
     * Gives null while discounts are disabled, and when the item has no old_formatted_price
     * property.
     */
    public static String getOldPrice(int index, String itemId) {
        String price = null;

        try {
            Item item = null;

            Hashtable<Integer, Item> items = instance.productParser.purchaseInfo.getItemsByType(itemId.toLowerCase());
            item = items.get(index);

            price = item != null ? (disableDiscount?null:item.getProperty("old_formatted_price")) : null;
        } catch(Exception e) {
        }

        return price;
    }

    /**
     * Parses the billing price string. A missing item gives -1; what a bad string yields is up to
     * IapUtils.parseFloatOrDefault.
     */
    public static float getPriceValue(int index, String itemId) {
        float price = -1;

        try {
            Item item = null;

            Hashtable<Integer, Item> items = instance.productParser.purchaseInfo.getItemsByType(itemId.toLowerCase());
            item = items.get(index);

            price = item == null ? -1 : IapUtils.parseFloatOrDefault(item.getBillingInfo().getPriceString());
        } catch(Exception e) {
        }

        return price;
    }

    /**
     * An item with no old price text, or an empty one, gives -1, as does any failure.
     */
    public static float getOldPriceValue(int index, String itemId) {
        float value = -1;

        try {
            Item item = null;

            Hashtable<Integer, Item> items = instance.productParser.purchaseInfo.getItemsByType(itemId.toLowerCase());
            item = items.get(index);

            if(item == null) return -1;

            String temp = item.getOldPriceText();

            return temp != null && !temp.equals("") ? IapUtils.parseFloatOrDefault(temp) : -1;
        } catch(Exception e) {
        }

        return value;
    }

    /**
     * Gives (price - oldPrice) * 100 / oldPrice rounded, which is negative for a price cut. For
     * example, price 0.99 and old price 1.99 give -100 / 1.99 = -50.25, so -50. An old price of 0
     * is a float division by zero: Math.round turns +Infinity into Integer.MAX_VALUE and NaN into
     * 0.
     */
    public static int getDiscountPercent(int index, String itemId) {
        int percent = 0;

        try {
            Item item = null;

            Hashtable<Integer, Item> items = instance.productParser.purchaseInfo.getItemsByType(itemId.toLowerCase());
            item = items.get(index);

            if(item == null) return 0;

            float price = IapUtils.parseFloatOrDefault(item.getBillingInfo().getPriceString());
            float oldPrice = IapUtils.parseFloatOrDefault(item.getOldPriceText());

            percent = Math.round((price - oldPrice) *100/oldPrice);
        } catch(Exception e) {
        }

        return percent;
    }

    /**
     * Amounts are integral, so the division truncates before Math.round. For example, amount 100
     * and pack 125 give 25, while amount 3 and pack 4 give 100 / 3 = 33. An amount of 0 throws
     * ArithmeticException, which is caught, leaving 0.
     */
    public static int getBonusPercent(int index, String itemId) {
        int percent = 0;

        try {
            Item item = null;

            Hashtable<Integer, Item> items = instance.productParser.purchaseInfo.getItemsByType(itemId.toLowerCase());
            item = items.get(index);

            percent = item == null ? 0 : Math.round((item.getPackAmount() - item.getAmount()) *100/item.getAmount());
        } catch(Exception e) {
        }

        return percent;
    }

    public static String getItemName(int index, String itemId) {
        String name = null;

        try {
            Item item = null;

            Hashtable<Integer, Item> items = instance.productParser.purchaseInfo.getItemsByType(itemId.toLowerCase());
            item = items.get(index);
            name = item == null ? null : item.getName();
        } catch(Exception e) {
        }

        return name;
    }

    /**
     * Returns the item's own id field; the itemId parameter is only the type used for the lookup.
     */
    public static String getItemId(int index, String itemId) {
        String id = null;

        try {
            Item item = null;

            Hashtable<Integer, Item> items = instance.productParser.purchaseInfo.getItemsByType(itemId.toLowerCase());
            item = items.get(index);
            id = item == null ? null : item.id;
        } catch(Exception e) {
        }

        return id;
    }

    /**
     * Defaults to hidden on a missing item or any failure. Boolean.valueOf is true only for
     * "true", case aside, so an absent property means visible.
     */
    public static boolean isItemHidden(int index, String itemId) {
        boolean hidden = true;

        try {
            Item item = null;

            Hashtable<Integer, Item> items = instance.productParser.purchaseInfo.getItemsByType(itemId.toLowerCase());
            item = items.get(index);

            hidden = item == null ? true : Boolean.valueOf(item.getProperty("hidden")).booleanValue();
        } catch(Exception e) {
        }

        return hidden;
    }

    /**
     * Three outcomes: the tag, "" for an item without one, and null for a missing item or a
     * failure.
     */
    public static String getItemTag(int index, String itemId) {
        String tag = null;

        try {
            Item item = null;

            Hashtable<Integer, Item> items = instance.productParser.purchaseInfo.getItemsByType(itemId.toLowerCase());
            item = items.get(index);

            if(item != null) {
                tag = item.getProperty("tag");

                if(tag == null) tag = "";
            }
        } catch(Exception e) {
            tag = null;
        }

        return tag;
    }

    public static String getItemDescription(int index, String itemId) {
        String desc = null;

        try {
            Item item = null;

            Hashtable<Integer, Item> items = instance.productParser.purchaseInfo.getItemsByType(itemId.toLowerCase());
            item = items.get(index);
            desc = item == null ? null : item.getDescription();
        } catch(Exception e) {
        }

        return desc;
    }

    /**
     * @return milliseconds until the item's end_date, or -1 if it has none
     */
    public static long getTimeLeft(int index, String itemId) {
        long time = -1;

        if(disableDiscount) return -1;

        try {
            Item item = null;

            Hashtable<Integer, Item> items = instance.productParser.purchaseInfo.getItemsByType(itemId.toLowerCase());
            item = items.get(index);

            if(item == null) return -1;
            String temp = item.getProperty("end_date");

            if(temp == null) temp = "";

            if(TextUtils.isEmpty(temp)) return -1;
            long difference = 0;
            difference = IapUtils.getTimeDifference(temp, getServerTime());
            time = (difference - (SystemClock.elapsedRealtime()-timerBase))+2000;
        } catch(Exception e) {
        }

        return time;
    }

    // Picks the confirmation layout from the item's billing type and subscription data
    static int chooseLayout(Item item) {
        int layout = R.layout.iap_layout_osconfirmation;

        if(item != null) {
            BillingInfo billing = item.getBillingInfo();
            int subTypex = billing.flowType;

            String extraCode = item.getExtraCode();
            boolean isSubscription = ((extraCode != null && !extraCode.equals("0")) || item.type.equalsIgnoreCase(IapUtils.getString2(R.string.k_ItemBundle))) ? true : false;

            if(isSubscription) {
                layout = R.layout.iap_layout_osconfirmation_directiap;
            }

            if(subTypex == 2 || subTypex == 5) {
                layout = R.layout.iap_osconfirmation_germany;
            } else if(subTypex == 17 && IapUtils.isNonEmpty(billing.getText("purchase_confirm_below_buttons"))) {
                layout = R.layout.iap_layout_osconfirmation_sp;
            }
        }

        return layout;
    }

    /**
     * Replaces the price, shortcode, name and amount placeholders in a message.
     */
    public static String formatMessage(String message, Item item) {
        if(TextUtils.isEmpty(message)) return "";

        try {
            BillingInfo billing = item.getBillingInfo();
            message = message.replace("<formatted_price>", disableDiscount && !billing.hasOldPrice() && !TextUtils.isEmpty(billing.getProperty("old_formatted_price")) ? billing.getProperty("old_formatted_price") : billing.displayPrice);
            message = message.replace("<shortcode>", item.getBillingInfo().shortcode);
            message = message.replace("<virtual_currency_name>", item.getName());
            message = message.replace("<content_name>", item.getName());
            message = message.replace("<iap_pack_amount>", item.getPackAmount() + "");
        } catch(Exception e) {
        }

        return message;
    }

    public static void initialize(Activity activity, boolean allowCredit, String gameCode, boolean useGPLicence, boolean usePurchasing, int initializationDelay, final boolean doStorage, final String gameProfileId, final boolean enableDebug, boolean gpVerify, boolean shouldMerge, final boolean alwaysShowiGP, int mode, boolean createPurchase, final boolean disablePaySim, final boolean billStorage, final boolean gAndroid, boolean timerStatus, MidletActivity midletInstance, final boolean keyGenTest) {
        // Above API level 22 the caller's mode is ignored and 2 is used.
        if(android.os.Build.VERSION.SDK_INT > 22 ) {
            mode = 2;
        }

        billingMode = mode;

        // The activity kept is whatever IapUtils holds after setContext, cast to Activity. Dialogs
        // and runOnUiThread calls go through it.
        IapUtils.setContext(activity);
        instance.activity = (Activity) IapUtils.getContext();
        midlet = midletInstance;

        // Two decryption levels: the whole keys file is decrypted with a key decoded (variant 2)
        // from the product id setting, then each value with a key decoded (variant 1) from the
        // same setting. Any failure stops the loop silently, keeping only the names already
        // stored.
        try {
            keyValues = new JSONObject();
            JSONObject json;
            String strData = new String(IapUtils.loadResource(IapUtils.getString2(R.string.k_IAPKeysFile), true));
            String strKey = IapUtils.decodeWithKey(IapUtils.readSetting(IapUtils.getString2(R.string.k_getJADGameProductId)), 2);
            json = new JSONObject(CipherUtils.decrypt(strData, strKey));
            Iterator keys = json.keys();

            while(keys.hasNext()) {
                final String kName = keys.next().toString();

                final String kValue = json.getString(kName);
                String iv = IapUtils.readSetting(IapUtils.getString2(R.string.k_getJADGameProductId));
                final String rawKey = IapUtils.decodeWithKey(iv, 1);
                final String v = CipherUtils.decrypt(kValue, rawKey);
                keyValues.put(kName, v);
            }
        } catch(Exception e) {}

        // Must follow the key loading: it decrypts with the default key taken from keyValues.
        loadIapObjects();

        StoreConfig.getInstance();
        os = StoreConfig.readEmbeddedNos();

        // Refreshes simUnavailable and billingBlocked from storage; the returned flag is not
        // needed here.
        updateBillingState();
        Locale locale = Locale.getDefault();
        instance.language = locale.getLanguage().toLowerCase(Locale.US);
        locale.toString().toLowerCase(Locale.US);
        instance.iapUrl = IapUtils.readSetting(IapUtils.getString2(R.string.k_getJADDynamicFeedURL));
        instance.serialKey = IapUtils.readSerialKey();
        instance.shopName = IapUtils.getVersionName();
        // With no operator available, a random code is made and stored under keyNames[1].
        // clearPurchaseState later replaces it in the same way.
        instance.simCode = getSimOperator();

        if(instance.simCode.equals("")) {
            instance.simCode = IapUtils.randomCode();
            StorageUtils.writeValue(IapKeys.keyNames[1], instance.simCode);
        }

        IapManager.partnerId = gameCode;
        IapManager.timerStatus = timerStatus;
        IapManager.timerVisibility = false;
        IapManager.profileId = gameProfileId;
        IapManager.debugMode = enableDebug;

        isCreditCardEnabled();

        String betaFlag = IapUtils.readSetting(IapUtils.getString2(R.string.k_Legacy_Beta_Flag));
        isBeta = betaFlag != null && betaFlag.equals("1");

        if(createPurchase) {
            timerEnabled = true;
        }

        // With the fake operator setting at "1", the prompt is posted to the main looper and
        // iapInitialized is left false here. startPurchase reports -8 until something sets it,
        // such as onInputDialogClosed(true).
        if((IapUtils.readSetting(IapUtils.getString2(R.string.k_getJADEnableFakeSimOperater)) != null && IapUtils.readSetting(IapUtils.getString2(R.string.k_getJADEnableFakeSimOperater)).equals("1"))) {
            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new FakeSimPromptTask();

            mainHandler.post(myRunnable);
        } else {
            instance.iapInitialized = true;
        }

        gameResumed = false;

        if(version != null) version = "" + version;

        // Created only after the settings are read, so catalogue getters called during initialize
        // return their defaults.
        instance.productParser = new StoreProductParser();

        wakeupContentType = "application/com.solsatra.ecomm.crm-v1.3+json";
        wakeupContentTypeF = "application/x-www-form-urlencoded";

        // Runs last, once the content types, language, feed URL and codes above are set.
        ConfigHandler.init();

        paused = false;
    }

    /**
     * The map is sent as a JSON object body with an empty query string, and the reply goes to
     * BundleCallback. If serialization fails, the body is "".
     */
    public static void postParams(String configPath, HashMap<String, String> data) {
        NetworkClient m = NetworkClient.getInstance();

        String postString = "";

        try {
            postString = new JSONObject(data).toString();
        } catch(Exception e) {
        }

        m.request( configPath, "", postString, new BundleCallback());
    }

    /**
     * Keys were lowercased by loadIapObjects and JSON lookups are case-sensitive, so iapItem must
     * be lowercase. A missing object or field gives "".
     */
    public static String getIapObjectField(String iapItem, String keyTag) {
        String ret = "";
        try {
            ret = iapObjects.getJSONObject(iapItem).getString(keyTag);
        } catch(Exception e) {}

        return ret;
    }

    /**
     * The argument is ignored; the flag is always set, and only clearPurchaseState clears it.
     */
    public static void markFailed(boolean allowCredit) {
        instance.failed = true;
    }

    public static void clearFlag(boolean allowCredit) {
    }

    /**
     * Lasts only until the next updateBillingState, which replaces it.
     */
    public static void setSimUnavailable(boolean allowCredit) {
        instance.simUnavailable = allowCredit;
    }

    // The order SMS is being sent, went out, or waits in the player's messaging app: nothing reads it
    public static void setSending(boolean sending) {
    }

    public static void setSmsSent(boolean sent) {
    }

    public static void setProcessing(boolean processing) {
    }

    /**
     * The index argument is not used, and itemId 0 is passed to purchase.
     */
    public static void purchaseByKey(String itemKey, long index) {
        try {
            Item item = instance.productParser.purchaseInfo.findByKey(itemKey);

            // The purchase index comes from the item's slot (order). A missing key ends in state
            // 3.
            purchase(IapUtils.parseIntOrDefault(item.getBillingInfo().order), item.type, 0);
        } catch(Exception e) {
            setResult(3);
        }
    }

    /**
     * Counts items whose hidden property is not "true". For example, four items with one hidden
     * give 3. An unknown type or any failure gives 0.
     */
    public static int countVisibleItems(String itemType) {
        int total = 0;

        try {
            Hashtable<Integer, Item> ht = instance.productParser.purchaseInfo.getItemsByType(itemType.toLowerCase());
            Enumeration en = ht.keys();

            while(en.hasMoreElements()) {
                boolean hidden = Boolean.valueOf(ht.get(en.nextElement()).getProperty("hidden"));

                if(!hidden) total += 1;
            }
        } catch(Exception e) {
            total = 0;
        }

        return total;
    }

    /**
     * @param type 0-title, 1-confirmation, 2-ok, 3-later, 4-terms, 5-legal
     */
    public static String getDialogText(int index, String itemId, int type) {
        String text = null;

        try {
            ShopProfile profile = instance.productParser.purchaseInfo;

            if(profile == null) return null;

            if(type == 0) {
                if(!instance.language.equalsIgnoreCase("ar")) {
                    text = profile.getText("tnc_title");
                } else {
                    text = profile.getText("tnc_title_shop");

                    if(text == null || text.equals("")) {
                        text = profile.getText("tnc_title");
                    }
                }
            } else if(type == 5) {
                text = profile.getText("legal");
            } else if(type == 4) {
                Item item = profile.getItemsByType(itemId.toLowerCase()).get(index);
                text = item.getBillingInfo().getTncText();
            } else {
                Item item = profile.getItemsByType(itemId.toLowerCase()).get(index);
                BillingInfo billing = item.getBillingInfo();

                if(billing == null) return null;

                if(type == 1) text = billing.getText("purchase_confirm");
                else if(type == 2) text = billing.getText("ok");
                else if(type == 3) text = billing.getText("later");
            }
        } catch(Exception e) {
            text = null;
        }

        return text;
    }

    /**
     * Starts a purchase, either directly or after the billing selection on the UI thread.
     */
    public static void purchase(int index, String itemType, long itemId) {
        try {
            setResult(1);

            instance.itemIndex = index;
            instance.itemId = itemType;

            Item item = instance.productParser.purchaseInfo.getItemsByType(instance.itemId.toLowerCase()).get(instance.itemIndex);

            int type = item.getBillingInfo().flowType;
            String useBilling = IapManager.getBillingCode(index, itemType);

            // The dialog is used only for HTTP, SMS or WAP billing, and only when the network is
            // not blocked. Flow type 255 is excluded unless the billing is WAP, and WAP is
            // excluded when the item has exactly one sub item. For example, WAP with one sub item
            // goes straight to startBilling.
            if((IapUtils.getString2(R.string.k_HTTPBilling).equals(useBilling) || IapUtils.getString2(R.string.k_SMSBilling).equals(useBilling) || isWapBilling(useBilling)) && !(type == 255 && !isWapBilling(useBilling)) && !StorageUtils.isNetworkBlocked() && !(isWapBilling(useBilling) && (item.subItems.isEmpty() ? 0 : item.subItems.size()) == 1)) {
                // Both tasks go to the UI thread in this order, so the dialog is built before
                // DialogShowThread runs.
                instance.activity.runOnUiThread(new PurchaseConfirmDialog(index, itemType, itemId));
                instance.activity.runOnUiThread(new DialogShowThread());
            } else startBilling(instance.itemIndex, instance.itemId, itemId);
        } catch(Exception e) {
            setResult(3);
        }
    }

    /**
     * Clears the stored session values, session key and session id, so the next load starts a new
     * session.
     */
    public static void resetSession() {

        StorageUtils.writeValue(StorageUtils.storageKeys[10], "");
        StorageUtils.writeValue(StorageUtils.storageKeys[57], "");
        StorageUtils.writeSessionKey("");
        StorageUtils.writeValue(StorageUtils.storageKeys[15], "");
        StorageUtils.writeValue(StorageUtils.storageKeys[14], "");
        StorageUtils.writeValue(StorageUtils.storageKeys[45], "");
        StorageUtils.writeSessionId("");
    }

    /**
     * Does nothing while gamePaused is set, so repeated calls start one billing thread until the
     * flag is cleared. The logged value is "0" when the store config is idle, "1" when busy and
     * not loaded, and "2" when busy and loaded.
     */
    public static void startBilling(int index, String key, long t) {
        try {
            if(!gamePaused) {
                // The game is paused only when the network is not blocked and the display tag
                // contains 800x480.
                if(!StorageUtils.isNetworkBlocked() && ActivityWrapper.displayInfo.indexOf("800x480") >= 0) {
                    GameManager.pauseForBilling();
                }

                gamePaused = true;

                StorageUtils.logEvent(StoreConfig.getInstance().busy?(StoreConfig.getInstance().loaded?"2":"1"):"0", 44);
                setResult(1);
                Thread t2 = new Thread(new PurchaseStartThread(key, index, t));
                t2.start();
            }
        } catch(Exception e) {
            setResult(3);
        }
    }

    /**
     * Re-reads the SIM operator first. An empty operator always refuses; otherwise
     * IapUtils.checkCode decides. Event 39 is logged only for an allowed code while the state is 2
     * and the stored billing is SMS.
     */
    public static boolean isBillingAllowed(final String code) {
        boolean isOk = false;

        instance.simCode = getSimOperator();

        if(instance.simCode != null && instance.simCode.length() > 0) {
            isOk = IapUtils.checkCode(code, instance.simCode);
        }

        if(isOk && instance.state == 2 && (IapUtils.getString2(R.string.k_SMSBilling).equals(StorageUtils.readIndexed(20)))) {
            StorageUtils.logEvent(IapUtils.findSmsCodeContaining(code + ""), 39);
        }

        return isOk;
    }

    public static void checkAnonymous(String currencyCode) {
        if(currencyCode != null) {
            currencyCode.indexOf("anonymous");
        }
    }

    /**
     * A null name throws NullPointerException; purchase catches it as state 3.
     */
    public static boolean isWapBilling(String codeName) {
        return (codeName.equals(IapUtils.getString2(R.string.k_WAPCCBilling)) || codeName.equals(IapUtils.getString2(R.string.k_WAPPayPalBilling)) || codeName.equals(IapUtils.getString2(R.string.k_WAPAmazonBilling)));
    }

    /**
     * Returns the permission check whatever happens next. With validation on and no stored handle,
     * the state is left unchanged.
     */
    public static boolean verifyAndPurchase(final String key) {
        boolean ok = isBillingAllowed(key);

        if(ok) {
            // When ConfigHandler.isServerValidationEnabled() is true, the stored handle is verified
            // in a background thread, and only if it is non-empty. Otherwise the flow ends in state
            // 7 and the purchase state is cleared.
            if(ConfigHandler.isServerValidationEnabled()) {
                String handle = StorageUtils.readIndexed(20);

                if(IapUtils.isNonEmpty(handle)) {
                    setResult(1);
                    Thread t = new Thread(new HandleVerifyTask(handle));
                    t.start();
                }
            } else {
                setResult(7);
                clearPurchaseState();
            }
        }
        return ok;
    }

    /**
     * A different language, compared without case, clears gameResumed and the state, so the next
     * startPurchase reloads the catalogue in that language. The same language changes nothing.
     */
    public static void setLanguage(String language) {
        if(instance.language != null && !instance.language.equalsIgnoreCase(language)) {
            gameResumed = false;
            setResult(0);
        }

        instance.language = language;
    }

    /**
     * Appends the encrypted credit card parameters to the url.
     */
    public static String appendCreditCardParams(String url) {
        // This local hides the static profileId.
        String profileId = null;

        if(url == null || url.equals("")) return null;

        try {
            String rawKey = StorageUtils.getTotalMoney();

            if(rawKey != null) {
                String hex = CipherUtils.encodeBase64(CipherUtils.encryptBytes(rawKey.getBytes(), getKeyValue(IapUtils.getString2(R.string.k_kcc))));
                url += "&" + IapUtils.getString2(R.string.k_kCCTotalMoneyParamName) + hex;
                rawKey = StorageUtils.readValue(StorageUtils.storageKeys[7]);

                if(rawKey != null) {
                    int i = rawKey.indexOf('_');

                    if(i > 0) {
                        profileId = rawKey.substring(i + 1);
                    }
                }

                if(profileId == null || profileId.equals("")) {
                    hex = CipherUtils.encodeBase64(CipherUtils.encryptBytes(StorageUtils.getCurrencyCodeRaw().getBytes(), getKeyValue(IapUtils.getString2(R.string.k_kcc))));
                    url += "&" + IapUtils.getString2(R.string.k_kCCCurrencyParamName) + hex;
                } else {
                    url += "&" + IapUtils.getString2(R.string.k_kCCProfileIdParamName) + profileId;
                }
            }
        } catch(Exception e) {
        }

        return url;
    }

    /**
     * The dialog is posted to the UI thread, so this can be called from any thread.
     */
    public static void showMessage(final String str) {
        instance.activity.runOnUiThread(new ErrorDialogThread(str));
    }

    /**
     * Pipes are stripped before storing; getCrmSecret returns the result.
     */
    public static void setCrmKey(String key) {
        appId = key.replace("|", "");
    }

    // The waiting time the billing server gives when it refuses for the transaction limit: the
    // player sees its message (getCrmSecret), nothing reads the time
    public static void setNextTransactionTime(String time) {
    }

    public static void setSecondsBeforeNextTransaction(String seconds) {
    }

    public static void hookA(String userId) {
    }

    public static void hookB(String msg) {
    }

    /**
     * Returns null for an absent name, and also when keyValues is still null before initialize,
     * since the exception is caught.
     */
    public static String getKeyValue(String keyName) {
        try {
            if(keyValues.has(keyName)) return keyValues.getString(keyName);
        } catch(Exception e) {}

        return null;
    }

    /**
     * Only SEND_SMS and READ_PHONE_STATE get a message; any other permission shows an empty one.
     * Settings is the negative button and Continue the positive one. The dialog can't be cancelled
     * or closed from outside, and key presses go to GoBackKeyListener.
     */
    public static void showPermissionDenied(final String permissionType) {
        String message = "";

        if(permissionType.equals("android.permission.SEND_SMS")) {
            message += IapUtils.getStringForCurrentLanguage(R.string.GP_DENY_SMS) + "\n" + IapUtils.getStringForCurrentLanguage(R.string.GP_DESCRIPTION_CONTINUE);
        } else if(permissionType.equals("android.permission.READ_PHONE_STATE")) {
            message += IapUtils.getStringForCurrentLanguage(R.string.GP_DENY_PHONE) + "\n" + IapUtils.getStringForCurrentLanguage(R.string.GP_DESCRIPTION_CONTINUE);
        }

        AlertDialog permissionDialog = new AlertDialog.Builder(IapUtils.getContext()).setNegativeButton(IapUtils.getStringForCurrentLanguage(R.string.GP_SETTING), new OpenSettingsListener()).setPositiveButton(IapUtils.getStringForCurrentLanguage(R.string.GP_CONTINUE), new CloseClickListener()).setTitle(IapUtils.getStringForCurrentLanguage(R.string.GP_DENIED)).setMessage(message).create();

        permissionDialog.setCancelable(false);
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.setOnKeyListener(new GoBackKeyListener());
        permissionDialog.show();
    }

    /**
     * "info" may be an array or a single object; a single object is wrapped into a one-element
     * array. Each entry names its item by item_type or, failing that, item.
     */
    public static void loadConsumableItems(String data) {
        Set<String> consumables = new HashSet<String>();
        try {
            JSONObject config = new JSONObject(data);
            JSONArray info = new JSONArray();

            try {
                info = config.getJSONArray("info");
            } catch(Exception ignored) {
                info.put(config.getJSONObject("info"));
            }

            for(int i = 0; i < info.length(); i++) {
                JSONObject object = info.getJSONObject(i);

                String id = "";

                if(object.has("item_type")) {
                    id = object.getString("item_type");
                } else if(object.has("item")) {
                    id = object.getString("item");
                }

                String consumable = getIapObjectField(id, "consumable");
                if(!consumable.equalsIgnoreCase("true")) {
                    if(consumables.contains(id)) continue;
                    consumables.add(id);
                }
            }
        } catch(Exception exx) {
        }
    }


    /**
     * Copies the item's raw JSON and writes the billing's display price into each billing method.
     * Without a billing_methods array, the JSON is returned as is; an unknown key gives null.
     */
    public static String getItemJson(String itemId) {
        String item = null;

        try {
            Item it = instance.productParser.purchaseInfo.findByKey(itemId);

            String price = null;
            price = it.getBillingInfo().getDisplayPrice();
            JSONObject object = new JSONObject(it.getRawJson());

            try {
                JSONArray billingMethods = object.getJSONArray("billing_methods");
                for(int i = 0; i < billingMethods.length(); i++) {
                    JSONObject tmp = billingMethods.getJSONObject(i);
                    tmp.put("display_price", price);
                }
                object.put("billing_methods", billingMethods);
            } catch(Exception ignored) {
            }

            item = object.toString();
        } catch(Exception e) {
        }

        return item;
    }

    public static boolean itemExists(String itemId) {
        try {
            if(instance.productParser.purchaseInfo.findByKey(itemId)!=null)
                return true;
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Checks the SIM state and the network blocked flag
     *
     * @return true if billing should be disabled
     */
    public static boolean updateBillingState() {
        instance.simUnavailable = StorageUtils.isSimPresent();
        instance.billingBlocked = StorageUtils.isNetworkBlocked();

        return instance.simUnavailable || instance.billingBlocked;
    }

    /**
     * Marks billing blocked in memory and in storage (keyNames[4] = "1") before reading the stored
     * handle. A stored value 7 at index 40 sets state 1 and shows the verify dialog on the UI
     * thread. Any other value writes the billing's credit amount back unchanged.
     */
    public static void confirmSmsPurchase() {
        instance.billingBlocked = true;
        StorageUtils.writeValue(IapKeys.keyNames[4], "1");

        BillingInfo billing = android.support.a.a_2.c(StorageUtils.readIndexed(20));

        String s = StorageUtils.readIndexed(40);

        int q = s != "" ? Integer.parseInt(s) : 0;

        if(q != 7) billing.setCreditAmount(billing.getCreditAmount());
        else {
            setResult(1);
            instance.activity.runOnUiThread(new VerifyThread(billing));
            instance.activity.runOnUiThread(new DialogShowThread());

        }
    }

    /**
     * Restores the idle flags in memory and storage, and draws and stores a fresh random SIM code.
     * Clearing gamePaused lets startBilling run again.
     */
    public static void clearPurchaseState() {
        instance.failed = false;
        instance.simCode = IapUtils.randomCode();
        StorageUtils.writeValue(IapKeys.keyNames[1], instance.simCode);
        instance.simUnavailable = false;
        StorageUtils.writeValue(IapKeys.keyNames[0], "0");
        instance.billingBlocked = false;
        StorageUtils.writeValue(IapKeys.keyNames[4], "0");
        StorageUtils.writeValue(IapKeys.keyNames[5], "0");
        gamePaused = false;
    }

    /**
     * Takes the tnc text of the first item in the first category with a non-empty name. Hashtable
     * enumeration order is unspecified, so with several categories the one chosen is not fixed.
     */
    public static String getTnc() {
        String s = null;

        try {
            Hashtable<String, Hashtable<Integer, Item>> items = instance.productParser.purchaseInfo.itemsByType;
            Enumeration<String> catIT = items.keys();

            if(catIT != null) {
                while(catIT.hasMoreElements()) {
                    String cat = catIT.nextElement();

                    if(cat == null || cat.equals("")) continue;

                    Hashtable<Integer, Item> items1 = items.get(cat);

                    Enumeration<Item> items1IT = items1.elements();

                    if(items1IT.hasMoreElements()) {
                        Item o = items1IT.nextElement();

                        if(o != null) {
                            s = o.getBillingInfo().getText("tnc");
                            break;
                        }
                    }
                }
            }
        } catch(Exception e) {
        }

        return s;
    }

    public static int getError() {
        return instance.errorCode;
    }

    public static String getLanguage() {
        return instance.language;
    }

    /**
     * Only priorities 16 and 17 pass through; anything else, or no catalogue, reads 0.
     */
    public static int getPendingState() {
        int state = 0;

        try {
            int temp = instance.productParser.purchaseInfo.priority;

            if(temp == 17 || temp == 16) {
                state = temp;
            }
        } catch(Exception e) {
        }

        return state;
    }

    public static void setErrorCode(int theErrorCode) {
        instance.errorCode = theErrorCode;
    }

    public static void onDestroy() {
    }

    /**
     * Like getItemAmount: -1 when the lookup throws, 0 for a missing index.
     */
    public static long getPackAmount(int index, String itemId) {
        long packAmount = -1;

        try {
            Item item = null;
            Hashtable<Integer, Item> items = instance.productParser.purchaseInfo.getItemsByType(itemId.toLowerCase());
            item = items.get(index);
            packAmount = item != null ? item.getPackAmount() : 0;
        } catch(Exception e) {
        }

        return packAmount;
    }

    /**
     * The state set here is 10 after a resume and 0 otherwise. clearPurchaseState runs next.
     * errorCode -19 is set last, so it is what getError reports afterwards.
     */
    public static void reset() {
        StorageUtils.writeValue(IapKeys.keyNames[2], "");
        StorageUtils.writeValue(IapKeys.keyNames[6], "");
        StorageUtils.writeValue(IapKeys.keyNames[3], "");

        if(gameResumed) setResult(10);
        else setResult(0);

        clearPurchaseState();
        instance.errorCode = -19;
    }

    public static String getBillingCode(int index, String itemType) {
        String bc = null;

        try {
            Item item = null;
            Hashtable<Integer, Item> items = instance.productParser.purchaseInfo.getItemsByType(itemType.toLowerCase());
            item = items.get(index);
            bc = item == null ? null : item.getBillingInfo().billingName;
        } catch(Exception e) {
        }

        return bc;
    }

    /**
     * A null text shows nothing and clears dialogPending. Pipes are stripped, and the literal
     * two-character sequence backslash-n becomes the system line separator. The window is set to
     * fill the parent, then resized to the display's width and height after show.
     * MidletActivity.dialogState is set to 1.
     */
    public static void showDialog(String title, String text, String ok) {
        if(text == null) {
            dialogPending = false;

            return;
        }

        title = title.replace("|", "");
        ok = ok.replace("|", "");
        text = text.replace("|", "");
        text = text.replace("\\n", System.getProperty("line.separator"));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(IapUtils.getContext());
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(text);
        alertDialogBuilder.setPositiveButton(ok, new DismissListener());
        alertDialogBuilder.setOnKeyListener(new DismissKeyListener());
        AlertDialog alertDialog = alertDialogBuilder.create();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        alertDialog.getWindow().setAttributes(lp);
        alertDialog.show();
        MidletActivity.dialogState = 1;
        Display display = ((WindowManager) IapUtils.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        int height = display.getHeight();
        int width = display.getWidth();
        alertDialog.getWindow().setLayout(width, height);
    }

    /**
     * Side effects depend on the new state: 2 and 10 clear gamePaused, and 11 clears the wakeup
     * item and listener. Leaving state 7 logs event 39 on any call, including one that sets 7
     * again.
     */
    public static void setResult(int state) {
        int lastState = instance.state;
        instance.state = state;

        if(IapManager.instance.state == 2 || IapManager.instance.state == 10) gamePaused = false;

        if(IapManager.instance.state == 11) {
            wakeupItem = "";
            wakeupListener = false;
        }

        if(lastState == 7) {
            StorageUtils.logEvent("", 39);
        }
    }

    /**
     * Also stores the operator on the instance, so isBillingAllowed and initialize see the fresh
     * value.
     */
    public static String getSimOperator() {
        instance.simCode = StorageUtils.readSimOperator();

        return instance.simCode;
    }

    /**
     * @return the current library state
     */
    public static int processState() {
        int state = instance.state;

        if(instance.iapInitialized) {
            updateBillingState();

            if(state == 3 || state == 7) {
                instance.state = 0;
                StorageUtils.writeValue(IapKeys.keyNames[5], "0");
                gamePaused = false;

                // On success (7), the spent amount is added to the stored total unless the stored
                // billing is credit card. The total is saved as "<total>_<pid>": for example,
                // total "10.0", spent "2.5" and pid "p1" give "12.5_p1", which
                // appendCreditCardParams splits at '_'.
                if(state == 7) try {
                    String creditAmount = StorageUtils.getSpentAmount();
                    float addAmount;

                    if(creditAmount != null && !creditAmount.equals("") && !StorageUtils.readIndexed(20).equals(IapUtils.getString2(R.string.k_CCBilling))) {

                        addAmount = IapUtils.parseFloatOrDefault(creditAmount);

                        String oldAmount = StorageUtils.getTotalMoney();
                        String newAmount = String.valueOf((oldAmount != null ? IapUtils.parseFloatOrDefault(oldAmount) : 0) + addAmount);

                        String keyPid = StorageUtils.readValue(StorageUtils.storageKeys[9]);

                        if(keyPid == null) keyPid = "";

                        StorageUtils.writeValue(StorageUtils.storageKeys[7], newAmount + "_" + keyPid);
                    }

                } catch(Exception e) {
                }

                // The session survives only a failure (3) with error -1; every other consumed
                // result resets it.
                if(state != 3 || IapManager.instance.errorCode != -1) {
                    resetSession();
                }
            } else if(state == 11) {
                instance.state = 0;
            } else if(state == 0) {
                StorageUtils.writeValue(IapKeys.keyNames[5], "0");
            }
        }

        return state;
    }

    /**
     * The order matters. State 10 and error 0 come first; state 2 then replaces 10 when billing is
     * disabled. checkPendingPurchase runs last and may turn it into 11 with error -1.
     */
    public static void onBillingResumed() {
        gameResumed = true;
        setResult(10);
        instance.errorCode = 0;

        if(wakeupListener) {
            // The game is resumed only on the 800x480 display and only when wakeupListener was
            // set; the flag is then cleared.
            if(ActivityWrapper.displayInfo.indexOf("800x480") >= 0) {
                GameManager.resumeAfterBilling();
            }

            wakeupListener = false;
        }

        if(updateBillingState()) {
            setResult(2);
        }

        checkPendingPurchase();
    }

    public static Activity getActivity() {
        return instance.activity;
    }

    public static MidletActivity getMidlet() {
        return midlet;
    }

    public static int getState() {
        return instance.state;
    }

    public static ShopProfile getCatalog() {
        return instance.productParser.purchaseInfo;
    }

    public static StoreProductParser getSession() {
        return instance.productParser;
    }

    public static String getGameCode() {
        return IapUtils.readSetting(IapUtils.getString2(R.string.k_getJADGameCodeIGP));
    }

    public static String getDeviceId() {
        return instance.serialKey;
    }

    /**
     * Returns at once while a detect dialog is showing or detection is running. detecting is set
     * before the tasks start, so a second call made meanwhile does nothing.
     */
    public static void showLoadingDialog() {
        final StoreInfo info = StoreInfo.getInstance();

        if((info.autodetectDialog != null && info.autodetectDialog.isShowing() || info.detecting)) return;

        info.detecting = true;
        try {
            instance.activity.runOnUiThread(new AutodetectDialogThread(info));
            Thread t = new ShowDialogThread(info);
            t.start();
        } catch(Exception e) {
        }
    }

    /**
     * Accepts digits only. OK hands the field to InputConfirmListener, and the dialog can't be
     * cancelled by back or an outside touch.
     */
    public static void showFakeSimDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(IapUtils.getContext());

        alert.setTitle("Input Fake Sim Operator");
        final EditText input = new EditText(IapUtils.getContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        alert.setView(input);

        alert.setPositiveButton("OK", new InputConfirmListener(input));

        alert.setNegativeButton("Cancel", new InputCancelListener());
        AlertDialog a = alert.create();
        a.setCancelable(false);
        a.setCanceledOnTouchOutside(false);
        a.show();
    }

    /**
     * The fake SIM prompt closed: the operator typed, if any, stands in for the SIM's, and the
     * store is ready.
     */
    void onInputDialogClosed(boolean done) {
        if(userInput != null && userInput.length() > 0) {
            ConfigHandler.fakeMccMnc = userInput;
        }

        iapInitialized = done;
    }

    public static String getMsisdn() {
        String ret = StorageUtils.readIndexed(39);

        if(ret == "") {
            if(ConfigHandler.isServerValidationEnabled()) ret = "";
            else ret = "11111";
        }

        return ret;
    }

    public static String getCrmKey() {
        return getKeyValue(IapUtils.getString2(R.string.k_CRMKey));
    }

    public static String getCrmSecret() {
        return appId;
    }

    /**
     * Gives the beta URL or the gold URL according to the environment setting. Any other value
     * gives "", and so does a missing setting, whose NullPointerException is caught.
     */
    public static String getCrmUrl() {
        String url = "";

        try {
            if(IapUtils.readSetting(IapUtils.getString2(R.string.k_getJADCRMEnvironmnent)).equalsIgnoreCase(IapUtils.getString2(R.string.k_BetaCRM))) {
                url = IapUtils.getString2(R.string.k_BetaCRMURL);
            } else if(IapUtils.readSetting(IapUtils.getString2(R.string.k_getJADCRMEnvironmnent)).equalsIgnoreCase(IapUtils.getString2(R.string.k_GoldCRM))) {
                url = IapUtils.getString2(R.string.k_CRMURL);
            }
        } catch(Exception ex) {
        }

        return url;
    }

    /**
     * The beta or production limit URL gets the shop title appended. The query holds the
     * check-limit action and the catalogue name (or "" without a catalogue). The game code goes in
     * a JSON header object. The reply is handled by FeatureStatusCallback.
     */
    public static void checkLimit() {
        String url = isBeta? IapUtils.getString2(R.string.k_checklimit_betaurl) : IapUtils.getString2(R.string.k_checklimit_url);

        url = url + IapUtils.getShopTitle();

        NetworkClient m = NetworkClient.getInstance();
        StringBuffer sb = new StringBuffer();
        String endpoint = android.support.v4.a.i.K();

        // Without the game's CRM endpoint the check goes to the check-limit URL built above.
        if(endpoint == null || endpoint.equals("")) endpoint = url;

        sb.append("&" + IapUtils.getString2(R.string.k_getParamActionCheckLimit));

        String pid = instance.productParser.purchaseInfo != null? instance.productParser.purchaseInfo.name : "";

        sb.append("&" + IapUtils.getString2(R.string.k_getParamShop) + "=" + pid);
        String data = sb.toString();
        JSONObject object = new JSONObject();

        try {
            object.put(IapUtils.getString2(R.string.k_headerXApp), getGameCode());
        } catch(JSONException e1) {
        }

        NetworkClient.getInstance().request( endpoint, data, object.toString(), new FeatureStatusCallback());
    }

    /**
     * paused is always set, but the SMS receiver is unregistered only in state 12.
     * receiverUnregistered records that, so resumeReceiver knows to register it again.
     * Unregistering a receiver that isn't registered throws IllegalArgumentException, which is
     * swallowed here.
     */
    public static void pauseReceiver(){
        try {
            paused = true;
            if (instance.state == 12 && SMSBilling.smsResponseReceiver != null) {
                receiverUnregistered = true;
                IapUtils.getContext().unregisterReceiver(SMSBilling.smsResponseReceiver);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Registers again only if the state is still 12. If the state changed while paused, the
     * receiver stays off and receiverUnregistered stays true.
     */
    public static void resumeReceiver(){
        try {
            paused = false;
            if (instance.state == 12 && SMSBilling.smsResponseReceiver != null) {
                IapUtils.getContext().registerReceiver(SMSBilling.smsResponseReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
                receiverUnregistered = false;
            }
        } catch (Exception e) {
        }
    }

    public static void hookC(){
    }

    public static void hookD(){
    }

    public static void hookE(){
    }

    public static String getReceiptKey() {
        String key = StorageUtils.readValue(StorageUtils.storageKeys[50]);
        if(key == null) key = "";

        return key;
    }

    public static String getProductSku() {
        return StorageUtils.readIndexed(58);
    }

    /**
     * A missing or empty stored count reads as "0".
     */
    public static String getSubscriptionCount() {
        String key = StorageUtils.readIndexed(44);
        if(key == null || key.equals("")) key = "0";

        return key;
    }

    /**
     * The file is decrypted with the default key from keyValues, so it must run after the key
     * values load. Each entry needs an "id" and is stored under its lowercased id; a later
     * duplicate replaces an earlier one. A failure leaves the map empty or partial.
     */
    private static void loadIapObjects() {
        try {
            iapObjects = new JSONObject();

            String data = new String(CipherUtils.decryptBytes(IapUtils.loadResource(IapUtils.getString2(R.string.k_IAPObjectsFile), true), getKeyValue(IapUtils.getString2(R.string.k_kdefaultKey))));

            JSONArray array = new JSONArray(data);

            for(int i = 0; i < array.length(); i++) {
                JSONObject iapObject = array.getJSONObject(i);
                String key = iapObject.getString("id");
                iapObjects.putOpt(key.toLowerCase(), iapObject);
            }

        } catch(Exception e) {
        }
    }

    public static boolean hasCatalogFlag() {
        return instance.productParser.purchaseInfo.loaded;
    }

    public static String getCatalogHome() {
        return StorageUtils.readIndexed(52);
    }

    public static String getEmptyToken() {
        return null;
    }

    public static String getShopName() {
        return instance.shopName;
    }

    /**
     * True only when the setting is exactly "1".
     */
    public static boolean isCreditCardEnabled() {
        return IapUtils.readSetting(IapUtils.getString2(R.string.k_getJADEnableCreditCard)) != null && IapUtils.readSetting(IapUtils.getString2(R.string.k_getJADEnableCreditCard)).equals("1");
    }

    public static String getExtraToken() {
        return null;
    }

    public static boolean isFailed() {
        return instance.failed;
    }

    public static boolean isForceEnabled() {
        return timerEnabled;
    }

    /** The store runs in every build of the game. */
    public static boolean isDisabled() {
        return false;
    }

    /** Hints (the catalogue's hint_wp8 text) are for builds on another platform. */
    public static boolean isHintMode() {
        return false;
    }

    public static int getBillingMode() {
        return billingMode;
    }

    /**
     * Starts loading the shop, or reports why it can't.
     */
    public static void startPurchase() {
        if(!instance.iapInitialized) {
            setResult(11);
            instance.errorCode = -8;

            return;
        }

        if(getGameCode() == null || getGameCode().equals("")) {
            setResult(11);
            instance.errorCode = -15;

            return;
        }
        if(iapObjects.length() == 0) {
            setResult(11);
            instance.errorCode = -22;

            return;
        }
        if(gameResumed) {
            setResult(10);
            instance.errorCode = 0;

            if(updateBillingState()) {
                setResult(2);
            }

            Thread t = new Thread(new LooperTask());
            t.start();

            return;
        }

        // State 9 is set before the load thread starts, as OkClickListener does: a load that ends
        // at once sets its result after it.
        wakeupItem = "";
        timeStart = System.currentTimeMillis();
        setResult(9);

        PurchaseVerifyTask r = new PurchaseVerifyTask(instance, (byte) 0);
        Thread t = new Thread(r);
        t.start();

        // The watchdog starts only when the timer is enabled and not yet visible.
        if(timerStatus && !timerVisibility) {
            SessionWatchdogThread wt = new SessionWatchdogThread();
            wt.start();
        }
    }

    /**
     * Reads storage only while the in-memory index is -1; once a value other than -1 is stored,
     * later calls don't reread storage.
     */
    public static int getItemIndex() {
        if(instance.itemIndex == -1) {
            instance.itemIndex = StorageUtils.readItemIndex();
        }

        return instance.itemIndex;
    }

    public static long getElapsedSeed() {
        return StorageUtils.getElapsedSeed();
    }

    public static String getCurrentItemId() {
        String itemId = StorageUtils.readValue(StorageUtils.storageKeys[56]);
        if(itemId == "") return null;

        return itemId;
    }

    public static String getAmountCode() {
        String amount = StorageUtils.readIndexed(51);

        if(amount == "") amount = "-1";
        if(amount == null || amount.equals("")) amount = "0";

        return amount;
    }

    /**
     * Prefers the type set by purchase in this process; otherwise the type saved under
     * storageKeys[6], or "" if none.
     */
    public static String getCurrentItemIdOrDefault() {
        String itemId;

        if(instance.itemId.equals("")) {
            itemId = StorageUtils.readValue(StorageUtils.storageKeys[6]);
            if(itemId == null) itemId = "";
        } else itemId = instance.itemId;

        return itemId;
    }

    /**
     * The extra code of the item being bought, "0" when it has none.
     */
    public static String getExtraCode() {
        try {
            // With no purchase started, the lookup uses index -1, finds nothing and throws, giving
            // "0".
            return instance.productParser.purchaseInfo.getItemsByType(instance.itemId.toLowerCase()).get(instance.itemIndex).getExtraCode();
        } catch(Exception e) {
            return "0";
        }
    }

    /**
     * A status holding "0" has each transaction confirmed with the billing server; the store
     * knows no other.
     */
    public static String getTransactionStatus() {
        return "0";
    }

    public static void hookF(){
    }

    /**
     * With gameResumed cleared, the next startPurchase loads the catalogue instead of reusing the
     * shop.
     */
    public static void clearPending() {
        gameResumed = false;
        wakeupItem = "";
    }

    /** Loads the catalogue again. */
    static void reload() {
        clearPending();
        startPurchase();
    }

    public static String getServerTimeBase() {
        return instance.productParser.purchaseInfo.ticket;
    }

    public static String getRegionCode() {
        return disableDiscount ? null : instance.productParser.purchaseInfo.region;
    }

    /**
     * @return null when discounts are disabled, otherwise the catalog time or the current time
     */
    public static String getServerTime() {
        String time = instance.productParser.purchaseInfo.channel;
        if(disableDiscount) time = null;
        else if(TextUtils.isEmpty(time)) time = String.valueOf(System.currentTimeMillis());

        return time;
    }

    /**
     * Adds the time since timerBase to the catalogue's server time and subtracts 2000. For
     * example, server time 1000000 with 5000 ms elapsed gives 1003000.
     */
    public static long getServerTimeMs() {
        return IapUtils.parseLongOrDefault(getServerTime()) + (SystemClock.elapsedRealtime() - timerBase) - 2000;
    }

    /**
     * Returns timerStart - (now - timerBase) + 2000. For example, timerStart 60000 and 30000 ms
     * elapsed give 32000.
     */
    public static long updateTimer() {
        long curTime = SystemClock.elapsedRealtime();
        long timeElapsed = (curTime - timerBase);
        long timeDiff = (timerStart - timeElapsed) + 2000;

        // Fires once, when the previous result was positive and this one is not. Discounts are
        // turned off only for a region-specific catalogue after the store config has loaded; the
        // region is read before disableDiscount changes. clearPending then forces a reload.
        if(checkStart > 0 && timeDiff <= 0) {
            if(!TextUtils.isEmpty(getRegionCode()) && StoreConfig.getInstance().loaded) {
                disableDiscount = true;
            }

            clearPending();
        }

        checkStart = timeDiff;

        return timeDiff;
    }


    /**
     * Falls back to the default device tag when no tag is set or it is empty.
     */
    public static String getVersionString() {
        String ret = ActivityWrapper.getDeviceTag();
        if(ret == null || ret.equals("")) ret = ActivityWrapper.getDefaultDeviceTag();
        return ret;
    }

    public static void checkPendingPurchase() {
        try {

            int position = getItemIndex();
            String item = getCurrentItemIdOrDefault();

            // A stored billing handle that is pending but not yet purchased is reported as state
            // 11 with error -1 when ConfigHandler.isServerValidationEnabled() is false. Otherwise
            // its auto retry is turned off.
            if(position >= 0 && item != null) {
                // The stored handle is read only when a position is known. A handle that is
                // pending and not yet purchased decides between state 11 and turning off auto
                // retry.
                String handle = StorageUtils.readIndexed(20);
                if(IapUtils.isNonEmpty(handle)) {
                    BillingInfo billing = android.support.a.a_2.c(handle);
                    if(!billing.isPurchased() && billing.isPending()) {
                        if(!ConfigHandler.isServerValidationEnabled()) {
                            setResult(11);
                            instance.errorCode = -1;
                        } else billing.setAutoRetry(false);
                    }
                }
            }
        } catch(Exception e) {
        }
    }

    public static boolean hasPendingSession() {
        return false;
    }

    /**
     * The salt key lookup's result is discarded. When no logged data exists yet, the HK URL is
     * loaded through a GzipLoader with a new ConfigHandler. The call then polls every 20 ms until
     * the loader reports done, so it blocks the calling thread and never returns if it never does.
     * Failures are swallowed.
     */
    static void waitForHkUrl() {
        try {
            getKeyValue(IapUtils.getString2(R.string.k_SaltKey));
            if(dynamicLoggedData.isEmpty()) {
                GzipLoader s = new GzipLoader(new ConfigHandler(), true);
                s.load(IapUtils.getString2(R.string.k_HKURL));
                while(!s.isDone()) {
                    try {
                        Thread.sleep(20);
                    } catch(Exception e) {
                    }
                }
            }
        } catch(Exception e) {
        }
    }

    /**
     * The dynamic feed of a store platform (Google, Amazon, ...), fetched before the catalogue
     * loads. This build bills by SMS and card: billingType names no such platform and nothing
     * reads a feed.
     */
    static void preloadFeed() {
    }

    public static String getAccountId() {
        return StorageUtils.getCurrencyCodeRaw();
    }

    /**
     * Parses the stored spent amount; what an absent value yields is up to
     * IapUtils.parseFloatOrDefault.
     */
    public static float getCredit() {
        return IapUtils.parseFloatOrDefault(StorageUtils.getSpentAmount());
    }

    public static String getOperatorCode() {
        return StorageUtils.readIndexed(23);
    }
}
