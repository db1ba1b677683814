/*
 * Holds what PopUpManager.loadConfig reads from an asset's config.json; displayPopUp uses it to
 * choose the web view bounds and, when dynamic pricing is on, which IAP entry to price.
 */
package com.solsatra.android2d.popup;

import com.solsatra.android2d.popup.layout.BufferPool;

import java.util.Map;

public final class PopUpConfig {
	BufferPool layout;
    Map<String, String> promotedGame;
    Map<String, String> promotedGamespace;
    boolean hasPromotedGame = false;
    boolean animated = false;
    boolean dynamicPricing = false;
    String entryId;
    TrackingInfo tracking;

    PopUpConfig(PopUpManager owner) {
    }

    public final boolean isDynamicPricing() {
        return dynamicPricing;
    }

    public final String getEntryId() {
        return entryId;
    }
}
