package javax.microedition.b;

import android.app.Activity;

/**
 * The MIDlet's display (lcdui Display). On Android the display is the MIDlet's own activity, so
 * this only holds it for the game, which draws through GLLib.
 */
public final class p {
	public final Activity activity;

	private p(Activity midlet) {
		activity = midlet;
	}

	/**
	 * getDisplay: the display of the given MIDlet (an activity).
	 */
	public static p b(Activity midlet) {
		return new p(midlet);
	}
}
