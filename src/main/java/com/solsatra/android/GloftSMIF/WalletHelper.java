package com.solsatra.android.GloftSMIF;

/**
 * The wallet-payment buttons of the menus. The wallet app is a payment service that cannot be had
 * here, so there is never a wallet account.
 */
public final class WalletHelper {
    /** The lost id -2, a buy button in MainMenuClickListener; no layout holds a view with it. */
    public static int walletButtonId = -2;
    /** The promo buttons are hidden on every path; no layout has them (hideButton skips -1). */
    public static int promoButtonId = -1;
    public static int promoButtonId2 = -1;

    public static String getWalletAccount() {
        return "";
    }
}
