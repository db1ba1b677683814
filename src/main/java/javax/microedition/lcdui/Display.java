package javax.microedition.lcdui;

import android.app.Activity;

/**
 * The MIDlet's display (lcdui Display). On Android the display is the MIDlet's own activity, so
 * this only holds it for the game, which draws through GLLib.
 */
public final class Display {
	public final Activity activity;

	private Display(Activity midlet) {
		activity = midlet;
	}

	/**
	 * getDisplay: the display of the given MIDlet (an activity).
	 */
	public static Display getDisplay(Activity midlet) {
		return new Display(midlet);
	}
}
