/*
 * Shows a short toast with the given message, first cancelling any toast held in the shared static
 * MidletActivity.toast, so toasts replace each other rather than queue.
 */
package javax.microedition.midlet;

import android.widget.Toast;

final class ToastTask implements Runnable {
	private MidletActivity activity;
	private String message;

	ToastTask(MidletActivity midletactivity, String s) {
		activity = midletactivity;
		message = s;
	}

	@Override
	public final void run() {
		if (MidletActivity.toast != null) {
			MidletActivity.toast.cancel();
		}
		MidletActivity.toast = Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
		MidletActivity.toast.show();
	}
}
