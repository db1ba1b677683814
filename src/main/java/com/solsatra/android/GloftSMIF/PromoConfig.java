/*
 * Static promotion settings shared across the app. promoPriceText is built once at class load,
 * giving "Rs 50", and does not follow later changes to promoPercentText.
 */
package com.solsatra.android.GloftSMIF;

public final class PromoConfig {
    public static String promoTitle;
    public static String promoSubtitle;
    public static String promoDescription;
    public static String promoImage;
    public static String promoLabel;
    public static String promoPercentText = "50";
    public static String promoPriceText = "Rs " + promoPercentText;
    public static int promoIndex = -1;
    public static boolean promoEnabled = false;
}
