package android.support.v4.a;

/**
 * Bridges from the in-app purchase flow into the game: the game reads here what the purchase
 * servers said about the transaction limit, and whether the player left the card payment page.
 */
public class g {

    /** Whether the server's transaction limit check is on for this player (checkLimit). */
    public static boolean limitEnabled = false;
    /** The server's code of the last transaction refused for the limit; "" when none. */
    public static String limitCode = "";
    /** Set when the player backed out of the card payment page. */
    public static boolean checkoutCancelled = false;

    public static void b(boolean enabled) {
        limitEnabled = enabled;
    }

    public static void l(String code) {
        limitCode = code == null ? "" : code;
    }

    public static void C() {
        checkoutCancelled = true;
    }
}
