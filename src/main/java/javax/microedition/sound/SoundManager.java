package javax.microedition.sound;

import javax.microedition.media.Player;

/**
 * The platform's sound manager: pauses and resumes the sound of every player the game has open
 * (a phone call).
 */
public final class SoundManager {
	public static final SoundManager instance = new SoundManager();

	public void pauseAll() {
		Player.suspendAll(true);
	}

	public void resumeAll() {
		Player.suspendAll(false);
	}
}
