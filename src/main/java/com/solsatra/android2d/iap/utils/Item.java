package com.solsatra.android2d.iap.utils;

import com.solsatra.android2d.iap.billings.BillingInfo;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * One catalogue pack: its properties as StoreProductParser reads them, and one BillingInfo per
 * billing method. Properties are kept as given; a missing one reads as null.
 */
public final class Item {
    public String id = "";
    public String entryId = "";
    public String type = "";
    public String firstCarrier = "";
    public Image imageData;
    public String imagePath = "";
    public Vector<BillingInfo> subItems = new Vector<>();
    private Hashtable<String, String> properties = new Hashtable<>();

    /**
     * A null value removes the property, as the parser does to clear "image".
     */
    public final void put(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            this.properties.remove(key);
        } else {
            this.properties.put(key, value);
        }
    }

    public final String getProperty(String key) {
        return key == null ? null : this.properties.get(key);
    }

    public final void setItem(String itemType) {
        this.type = itemType;
    }

    /**
     * The pack's position (from its category) is the billing's first display slot; ShopProfile
     * moves it when it indexes the item.
     */
    public final void attachBilling(BillingInfo billing) {
        if (billing != null) {
            String position = getProperty("position");
            billing.order = position != null ? position : "";
            this.subItems.add(billing);
        }
    }

    /**
     * The billing method of the first carrier in the catalogue, else the first one attached.
     */
    public final BillingInfo getBillingInfo() {
        for (int i = 0; i < this.subItems.size(); i++) {
            if (this.subItems.get(i).billingName.equals(this.firstCarrier)) {
                return this.subItems.get(i);
            }
        }
        return this.subItems.isEmpty() ? null : this.subItems.get(0);
    }

    /** What the billing servers are told of the content bought: the pack as the catalogue gave it. */
    public final String getContentInfo() {
        return getRawJson();
    }

    public final String getName() {
        return getProperty("name");
    }

    public final String getDescription() {
        return getProperty("description");
    }

    public final long getAmount() {
        return Long.parseLong(getProperty("amount").trim());
    }

    /**
     * The amount with the billing method's multiplier applied (1 when there is none).
     */
    public final long getPackAmount() {
        float multiplier = 1;
        try {
            multiplier = Float.parseFloat(getProperty("multiplier").trim());
        } catch (Exception e) {
        }
        return (long) (getAmount() * multiplier);
    }

    public final String getOldPriceText() {
        return getProperty("old_price");
    }

    public final String getRawJson() {
        return getProperty("item_json");
    }

    public final String getUrl() {
        return getProperty("icon");
    }

    public final String getExtraCode() {
        String code = getProperty("extra_code");
        return code == null || code.equals("") ? "0" : code;
    }
}
