package javax.microedition.sound;

import javax.microedition.c.d;

/**
 * The platform's sound manager: pauses and resumes the sound of every player the game has open
 * (a phone call).
 */
public final class SoundManager {
	public static final SoundManager instance = new SoundManager();

	public void pauseAll() {
		d.suspendAll(true);
	}

	public void resumeAll() {
		d.suspendAll(false);
	}
}
