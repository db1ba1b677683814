/*
 * Clears the window's keep-screen-on flag, tracked by the shared static keepScreenOn.
 */
package javax.microedition.midlet;

final class ClearScreenOnTask implements Runnable {
	private MidletActivity activity;

	ClearScreenOnTask(MidletActivity midletactivity) {
		activity = midletactivity;
	}

	@Override
	public final void run() {
		if (MidletActivity.keepScreenOn) {
			// Value 0 with mask 128 clears only that bit.
			activity.getWindow().setFlags(0, 128);
			MidletActivity.keepScreenOn = false;
		}
	}
}
