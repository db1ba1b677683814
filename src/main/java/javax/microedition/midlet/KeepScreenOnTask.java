/*
 * Sets the window's keep-screen-on flag once, recording it in the shared static keepScreenOn that
 * ClearScreenOnTask resets.
 */
package javax.microedition.midlet;

final class KeepScreenOnTask implements Runnable {
	private MidletActivity activity;

	KeepScreenOnTask(MidletActivity midletactivity) {
		activity = midletactivity;
	}

	@Override
	public final void run() {
		if (!MidletActivity.keepScreenOn) {
			activity.getWindow().setFlags(128, 128);
			MidletActivity.keepScreenOn = true;
		}
	}
}
