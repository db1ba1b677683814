/*
 * Stand-in, not project code: the parameter names of the tracking service's events (a tracking
 * library that cannot be had here). BillingEvent.buildParams fills the IAP event's 25 values in
 * this order; a name it does not know is sent as itself.
 */
package com.solsatra.android.GloftSMIF;

final class ParamNames {
    static String[] iapParamNames = {
        "COUNTRY_CODE", "CURRENCY_CODE", "IAP_ACTION", "PACK_NAME", "original_content_id",
        "content_id", "PRICE_PAID", "PRICE_PROMO_PERCENTAGE", "PURCHASE_LOCATION", "QUANTITY_PROMO_PERCENTAGE",
        "STORE_CERTIFICATE", "TRANSACTION_ID", "OFFLINE_PROFILE", "promoted_game", "IGP_CODE",
        "Billingtype", "TRIALS_NUMBER", "SCREEN_FROM", "SCREEN_TO", "AGE",
        "GENDER", "LAUNCH_TYPE", "PN_TYPE", "EVENT_ID", "TIMESTAMP"
    };
    static String[] visitScreenParamNames = {"SCREEN_FROM", "SCREEN_TO"};
    static String[] pushLaunchParamNames = {"PN_TYPE"};
}
