package javax.microedition.midlet;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class PhoneCallListener extends PhoneStateListener {
	private MidletActivity activity;

	PhoneCallListener(MidletActivity midletactivity) {
		activity = midletactivity;
	}

	@Override
	public final void onCallStateChanged(int state, String s) {
		boolean call_active = false;
		new StringBuilder("State:").append(state);
		// Ringing and off-hook count as active; idle and any unknown state count as inactive.
		switch (state) {
			case TelephonyManager.CALL_STATE_OFFHOOK:
			case TelephonyManager.CALL_STATE_RINGING:
				call_active = true;
				break;

			case TelephonyManager.CALL_STATE_IDLE:
				call_active = false;
				break;

			default:
				call_active = false;
				break;
		}

		// Check if phone call is about to get active.
		if (call_active && !MidletActivity.phoneCallActive) {
			// Only the change from inactive to active reaches this branch; the static flag stops
			// repeated events from rerunning it.
			MidletActivity.setPhoneCallActive(true);
			MidletActivity.phoneCallActive = true;
			javax.microedition.sound.SoundManager.instance.pauseAll();
		} else if (!call_active) {
			// Every inactive state clears the flag, even when it was already clear; the sound
			// resumes only when a call ends.
			if (MidletActivity.phoneCallActive) {
				javax.microedition.sound.SoundManager.instance.resumeAll();
			}
			MidletActivity.setPhoneCallActive(false);
			MidletActivity.phoneCallActive = false;
		}

		super.onCallStateChanged(state, s);
	}
}
