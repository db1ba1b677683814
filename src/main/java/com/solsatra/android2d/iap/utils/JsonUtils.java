package com.solsatra.android2d.iap.utils;

import com.solsatra.android2d.iap.billings.BillingInfo;

import org.json.JSONObject;

/**
 * StoreProductParser's state while it reads a catalogue: the profile being filled, the current
 * pack and its last billing method.
 */
public final class JsonUtils {
    ShopProfile purchaseInfo;
    Item item;
    BillingInfo billingInfo;

    /**
     * A catalogue is usable only if it lists its packs under "prices".
     */
    public static boolean isInvalid(JSONObject catalogue) {
        return catalogue == null || !catalogue.has("prices");
    }
}
