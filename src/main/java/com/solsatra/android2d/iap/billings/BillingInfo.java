package com.solsatra.android2d.iap.billings;

import com.solsatra.android2d.iap.IapKeys;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.Item;
import com.solsatra.android2d.iap.utils.StorageUtils;

import java.util.Hashtable;

/**
 * One billing method of a catalogue pack, as StoreProductParser fills it, and the steps of a
 * purchase through it. SMSBilling and CcBillingHandler carry out the steps; any other method keeps
 * the defaults here, which do nothing.
 */
public class BillingInfo {
    public String billingName = "";
    /** The catalogue's flow_type, which picks the confirmation layout and the SMS send flow. */
    public int flowType;
    public String url = "";
    public String tnc = "";
    /** For SMS billing, the keyword the order SMS begins with. */
    public String alias = "";
    /** For SMS billing, the number the order SMS goes to. */
    public String shortcode = "";
    public String contentId = "";
    public String currency = "";
    public String displayPrice = "";
    public String price = "";
    public String priceId = "";
    public String itemId = "";
    public String tier = "";
    /** The pack's slot in its type's list; ShopProfile sets it, purchaseByKey buys that slot. */
    public String order = "";
    public String mccMnc = "";
    public String type = "";
    public String accessKey = "";
    public String accessSecret = "";
    private String creditAmount = "";
    private Hashtable<String, String> texts = new Hashtable<>();
    private Hashtable<String, String> properties = new Hashtable<>();

    public final void addText(String key, String value) {
        if (key != null && value != null) {
            this.texts.put(key, value);
        }
    }

    /**
     * As ShopProfile.getText: the exact key, then key_language, then key_en; null when none.
     */
    public final String getText(String key) {
        if (this.texts.containsKey(key)) {
            return this.texts.get(key);
        }
        String language = key + "_" + IapManager.getLanguage().toLowerCase();
        if (this.texts.containsKey(language)) {
            return this.texts.get(language);
        }
        return this.texts.get(key + "_en");
    }

    public final void put(String key, String value) {
        if (key != null && value != null) {
            this.properties.put(key, value);
        }
    }

    public final String getProperty(String key) {
        return this.properties.get(key);
    }

    public final boolean hasOldPrice() {
        return this.properties.containsKey("old_price");
    }

    public final String getDisplayPrice() {
        return this.displayPrice;
    }

    public final String getPriceString() {
        return this.price;
    }

    public final String getTncText() {
        return this.tnc;
    }

    public final String getCreditAmount() {
        return this.creditAmount;
    }

    public final void setCreditAmount(String amount) {
        this.creditAmount = amount;
    }

    /** The order's reply code was accepted (SMSBilling.SMSResponseReceiver sets the flag). */
    public final boolean isPurchased() {
        return StorageUtils.readValue(IapKeys.keyNames[5]).equals("1");
    }

    /** An order was sent and its reply is awaited. */
    public final boolean isPending() {
        return StorageUtils.readValue(IapKeys.keyNames[0]).equals("1");
    }

    /** Whether a pending order stays pending, to be taken up again on the next resume. */
    public final void setAutoRetry(boolean retry) {
        StorageUtils.writeValue(IapKeys.keyNames[0], retry ? "1" : "0");
    }

    /**
     * Asks the billing server to open a transaction for the item: 0 to go on, -1000 on failure,
     * or the server's 403 or 429 when the transaction limit is reached.
     */
    public int commitPurchase(Item item) {
        return 0;
    }

    /** Starts the payment itself (the order SMS, the checkout page). */
    public void openCheckout(String code) {
    }

    /** Records the paid transaction with the billing server; restore asks for earlier ones. */
    public void sendTransaction(String contentId, String restoreData, String shop, boolean restore) {
    }

    public void startTransaction(boolean retry) {
    }

    /** Confirms the payment with the billing server once the player has paid. */
    public void checkVerification() {
    }

    /**
     * The card page's payment SMS went out (MyWebView): the charge is the operator's to make, so
     * the purchase is pending, its purchase id kept for the verification.
     */
    public static void onSmsSent() {
        IapManager.setSmsSent(true);
        IapManager.setResult(2);
    }

    public boolean hasPurchaseId() {
        return false;
    }

    public boolean consumeStatusSeven() {
        return false;
    }

    public String restoreParams() {
        return "";
    }

    public void saveParams(String params) {
    }
}
