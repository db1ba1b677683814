/*
 * Holds one tracking event's values and turns them into either a readable log line or a parameter
 * array. buildParams compares eventId with the EventTracker event ids. The in-app purchase event
 * yields 25 values matched by name from ParamNames.iapParamNames, while the progress,
 * visit-screen, demographics and push-launch events yield short fixed arrays. Numbers carry an
 * "INT:" or "FLOAT:" prefix, while strings go in bare.
 */
package com.solsatra.android.GloftSMIF;

import com.solsatra.android2d.igp.IGPConfig;

final class BillingEvent {
    /**
     * Chooses the branch of buildParams; an id that matches none of the EventTracker ids makes it
     * return null.
     */
    public int eventId;
    public int billingType;
    /**
     * Most string fields start empty rather than null; storeCertificate and transactionId have no
     * initializer and stay null until set.
     */
    public String countryCode = "";
    public String currencyCode = "";
    public int iapAction;
    public int pnType;
    public float pricePaid;
    public String storeCertificate;
    public String transactionId;
    public String packName = "";
    public String contentId = "";
    public String originalContentId = "";
    public int purchaseLocation;
    public int pricePromoPercentage;
    public int quantityPromoPercentage;
    public int trialsNumber;
    public int screenFrom;
    public int screenTo;
    public int age;
    public int gender;
    /**
     * Default sent when no promoted game has been set.
     */
    public String promotedGame = "N/A";

    @Override
    public final String toString() {
        // Each field is written as "Name:value; ", so a fresh event begins "EventID:0;
        // BillingType:0; CountryCode:; ". launch_type is always 0, a null certificate prints as
        // "null", and contentId and originalContentId are left out.
        StringBuilder builder = new StringBuilder()
                .append("EventID:").append(this.eventId).append("; ")
                .append("BillingType:").append(this.billingType).append("; ")
                .append("CountryCode:").append(this.countryCode).append("; ")
                .append("CurrencyCode:").append(this.currencyCode).append("; ")
                .append("IAP_Action:").append(this.iapAction).append("; ")
                .append("Price_paid:").append(this.pricePaid).append("; ")
                .append("Store_Certificate:").append(this.storeCertificate).append("; ")
                .append("Transaction_id:").append(this.transactionId).append("; ")
                .append("Pack_name:").append(this.packName).append("; ")
                .append("Purchase_location:").append(this.purchaseLocation).append("; ")
                .append("Price_Promo_Percentage:").append(this.pricePromoPercentage).append("; ")
                .append("Quantity_Promo_Percentage:").append(this.quantityPromoPercentage).append("; ")
                .append("Trials_number:").append(this.trialsNumber).append("; ")
                .append("Screen_from:").append(this.screenFrom).append("; ")
                .append("Screen_to:").append(this.screenTo).append("; ")
                .append("Age:").append(this.age).append("; ")
                .append("Gender:").append(this.gender).append("; ")
                .append("Promoted_game:").append(this.promotedGame).append("; ")
                .append("launch_type:").append(0).append("; ")
                .append("pn_type:").append(this.pnType).append("; ");
        return builder.toString();
    }

    public final String[] buildParams() {
        if (this.eventId == EventTracker.iapPurchaseEvent) {
            String[] iapParamNames = ParamNames.iapParamNames;
            // Slot i pairs with name i, so iapParamNames must hold at least 25 names or the lookup
            // throws; any names past the 25th are ignored.
            String[] iapParams = new String[25];

            // Names are matched case-insensitively; for example, a name "price_paid" with
            // pricePaid 1.99 puts "FLOAT:1.99" in that slot.
            for (int i = 0; i < 25; ++i) {
                if (ParamNames.iapParamNames[i].equalsIgnoreCase("COUNTRY_CODE")) {
                    iapParams[i] = this.countryCode;
                } else if (ParamNames.iapParamNames[i].equalsIgnoreCase("CURRENCY_CODE")) {
                    iapParams[i] = this.currencyCode;
                } else if (ParamNames.iapParamNames[i].equalsIgnoreCase("IAP_ACTION")) {
                    iapParams[i] = "INT:" + this.iapAction;
                } else if (ParamNames.iapParamNames[i].equalsIgnoreCase("PACK_NAME")) {
                    iapParams[i] = this.packName;
                } else if (ParamNames.iapParamNames[i].equalsIgnoreCase("original_content_id")) {
                    iapParams[i] = this.originalContentId;
                } else if (ParamNames.iapParamNames[i].equalsIgnoreCase("content_id")) {
                    iapParams[i] = this.contentId;
                } else if (ParamNames.iapParamNames[i].equalsIgnoreCase("PRICE_PAID")) {
                    iapParams[i] = "FLOAT:" + this.pricePaid;
                } else if (ParamNames.iapParamNames[i].equalsIgnoreCase("PRICE_PROMO_PERCENTAGE")) {
                    iapParams[i] = "INT:" + this.pricePromoPercentage;
                } else if (ParamNames.iapParamNames[i].equalsIgnoreCase("PURCHASE_LOCATION")) {
                    iapParams[i] = "INT:" + this.purchaseLocation;
                } else if (ParamNames.iapParamNames[i].equalsIgnoreCase("QUANTITY_PROMO_PERCENTAGE")) {
                    iapParams[i] = "INT:" + this.quantityPromoPercentage;
                } else if (ParamNames.iapParamNames[i].equalsIgnoreCase("STORE_CERTIFICATE")) {
                    // Concatenating with "" turns a null value into the text "null" rather than a
                    // null array element.
                    iapParams[i] = "" + this.storeCertificate;
                } else if (ParamNames.iapParamNames[i].equalsIgnoreCase("TRANSACTION_ID")) {
                    iapParams[i] = "" + this.transactionId;
                } else if (ParamNames.iapParamNames[i].equalsIgnoreCase("OFFLINE_PROFILE")) {
                    // Profile type "0", "1" or "2" selects one of three fixed codes; any other
                    // type leaves "-1".
                    String offlineParam = "-1";
                    if (Start.getProfileType().equalsIgnoreCase("0")) {
                        offlineParam = "218642";
                    } else if (Start.getProfileType().equalsIgnoreCase("1")) {
                        offlineParam = "218643";
                    } else if (Start.getProfileType().equalsIgnoreCase("2")) {
                        offlineParam = "218644";
                    }
                    iapParams[i] = offlineParam;
                } else if (ParamNames.iapParamNames[i].equalsIgnoreCase("promoted_game")) {
                    iapParams[i] = "" + this.promotedGame;
                } else if (ParamNames.iapParamNames[i].equalsIgnoreCase("IGP_CODE")) {
                    iapParams[i] = "" + SmsModel.getIgpCode();
                } else if (ParamNames.iapParamNames[i].equalsIgnoreCase("Billingtype")) {
                    iapParams[i] = "INT:" + this.billingType;
                } else {
                    // A name that matches no known field is copied through as its own value, so
                    // constant entries in the name table reach the output unchanged.
                    iapParams[i] = ParamNames.iapParamNames[i];
                }
            }
            return iapParams;
        } else if (this.eventId == EventTracker.progressEvent) {
            // Progress events carry only the trial count.
            return new String[]{"INT:" + this.trialsNumber};
        } else if (this.eventId == EventTracker.visitScreenEvent) {
            String[] visitScreenParamNames = ParamNames.visitScreenParamNames;
            // When neither IGP config nor isIgp25 is active, only the screen pair is sent; for
            // example, screens 3 to 5 give {"INT:3","INT:5"}.
            if (!IGPConfig.igpActive && !SMS.isIgp25) {
                return new String[]{"INT:" + this.screenFrom, "INT:" + this.screenTo};
            } else if (SMS.wrapperActive) {
                return IGPConfig.igpActive
                        ? new String[]{
                        "INT:" + SMS.primaryIndex,
                        SMS.digpType,
                        SMS.lastGameCode,
                        "INT:" + SMS.secondaryIndex,
                        SMS.igpIndexText,
                        "INT:" + this.screenFrom,
                        "INT:" + this.screenTo}
                        : new String[]{SMS.digpType, SMS.lastGameCode, "INT:" + this.screenFrom, "INT:" + this.screenTo};
            } else {
                // Without the wrapper, the same two array shapes are filled with "INT:0" and
                // "N/A", so the length still depends only on igpActive.
                return IGPConfig.igpActive
                        ? new String[]{"INT:0", "N/A", "N/A", "INT:0", "INT:0", "INT:" + this.screenFrom, "INT:" + this.screenTo}
                        : new String[]{"N/A", "N/A", "INT:" + this.screenFrom, "INT:" + this.screenTo};
            }
        } else if (this.eventId == EventTracker.demographicsEvent) {
            // Demographics events send age, then gender, as integers.
            return new String[]{"INT:" + this.age, "INT:" + this.gender};
        } else if (this.eventId == EventTracker.pushLaunchEvent) {
            String[] pushLaunchParamNames = ParamNames.pushLaunchParamNames;
            // Push-launch events send only pnType.
            return new String[]{"INT:" + this.pnType};
        } else {
            // Any other eventId gives null, which callers must check for.
            return null;
        }
    }
}
