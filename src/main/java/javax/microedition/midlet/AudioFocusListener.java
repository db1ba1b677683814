/*
 * Listens for audio focus changes but ignores them; the constructor discards its activity.
 */
package javax.microedition.midlet;

import android.media.AudioManager;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
	AudioFocusListener(MidletActivity baseactivity) {
	}

	@Override
	public final void onAudioFocusChange(int i) {
	}
}
