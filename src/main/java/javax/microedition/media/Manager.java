package javax.microedition.media;

import com.solsatra.android.wrapper.ActivityWrapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * The media manager (MMAPI Manager): makes players of sounds held in memory.
 */
public final class Manager {
	// Set: the players made next are loaded (prefetched) at once, ready to play without delay.
	private static boolean loaded;

	public static void aJ(boolean load) {
		loaded = load;
	}

	/**
	 * createPlayer: reads the whole stream and makes a player of its bytes.
	 */
	public static Player createPlayer(InputStream stream) {
		Player player;
		try {
			player = new Player(ActivityWrapper.readAll(stream));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		if (loaded) {
			player.prefetch();
		}
		return player;
	}

	/**
	 * The game's sound manager setting; MediaPlayer has nothing it applies to.
	 */
	public static void jR(int setting) {
	}
}
