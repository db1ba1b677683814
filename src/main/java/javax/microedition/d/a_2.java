package javax.microedition.d;

/**
 * Called when the launcher closes while the game is not unlocked. What it did on the platform is
 * not known from its callers; nothing is left for it to do here.
 */
public final class a_2 {
	public static void Iv() {
	}
}
