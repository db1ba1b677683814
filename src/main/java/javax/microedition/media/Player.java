package javax.microedition.media;

import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.media.PlaybackParams;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A player (MMAPI Player) over android.media.MediaPlayer, of bytes held in memory. States as in
 * MMAPI: 100 unrealized, 200 realized, 300 prefetched, 400 started, 0 closed. It is its own
 * VolumeControl and RateControl. Nothing here throws a checked exception.
 */
public class Player implements Controllable, javax.microedition.media.control.VolumeControl, javax.microedition.media.control.RateControl {
	// The players not yet closed, for SoundManager.pauseAll/resumeAll.
	private static final ArrayList<Player> open = new ArrayList<Player>();

	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private int state = 100;
	private int loopCount = 1;
	private int loopsLeft;
	private int level = 100;
	private int rate = 100000;
	private boolean suspended;

	Player(final byte[] data) {
		mediaPlayer.setDataSource(new MediaDataSource() {
			@Override
			public int readAt(long position, byte[] buffer, int offset, int size) {
				if (position >= data.length) {
					return -1;
				}
				int n = Math.min(size, data.length - (int) position);
				System.arraycopy(data, (int) position, buffer, offset, n);
				return n;
			}

			@Override
			public long getSize() {
				return data.length;
			}

			@Override
			public void close() {
			}
		});
		// At the end of the media: play again while loops are left, else back to prefetched.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				synchronized (Player.this) {
					if (state == 400 && --loopsLeft > 0) {
						mp.start();
					} else if (state == 400) {
						state = 300;
					}
				}
			}
		});
		synchronized (open) {
			open.add(this);
		}
	}

	/**
	 * realize and prefetch.
	 */
	public synchronized void prefetch() {
		if (state == 100 || state == 200) {
			try {
				mediaPlayer.prepare();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			state = 300;
		}
	}

	/**
	 * deallocate: gives up what prefetch took; prefetch or start takes it again.
	 */
	public synchronized void deallocate() {
		if (state == 300) {
			mediaPlayer.stop();
			state = 200;
		}
	}

	/**
	 * The media time, in microseconds.
	 */
	public synchronized long getMediaTime() {
		return mediaPlayer.getCurrentPosition() * 1000L;
	}

	/**
	 * setMediaTime, in microseconds.
	 */
	public synchronized void setMediaTime(long time) {
		prefetch();
		mediaPlayer.seekTo((int) (time / 1000L));
	}

	public synchronized void start() {
		prefetch();
		if (state == 300) {
			loopsLeft = loopCount;
			mediaPlayer.setLooping(loopCount == -1);
			mediaPlayer.start();
			state = 400;
			if (rate != 100000) {
				applyRate();
			}
		}
	}

	public synchronized void stop() {
		if (state == 400) {
			mediaPlayer.pause();
			state = 300;
			suspended = false;
		}
	}

	public void close() {
		synchronized (open) {
			open.remove(this);
		}
		synchronized (this) {
			if (state != 0) {
				mediaPlayer.release();
				state = 0;
			}
		}
	}

	public synchronized int getState() {
		return state;
	}

	/**
	 * setLoopCount: how many times start plays the media; -1 plays it until stopped.
	 */
	public synchronized void setLoopCount(int count) {
		loopCount = count;
	}

	/**
	 * Plays the media from its start at the given volume (0..100) and rate (milli-percent).
	 * MediaPlayer has no priorities, so priority is not used.
	 */
	public synchronized void T(int volume, int priority, int playRate) {
		setLevel(volume);
		setRate(playRate);
		setMediaTime(0L);
		start();
	}

	@Override
	public Object getControl(String name) {
		return "VolumeControl".equals(name) || "RateControl".equals(name) ? this : null;
	}

	@Override
	public synchronized int getLevel() {
		return level;
	}

	@Override
	public synchronized void setLevel(int newLevel) {
		level = Math.max(0, Math.min(100, newLevel));
		mediaPlayer.setVolume(level / 100f, level / 100f);
	}

	@Override
	public synchronized int setRate(int newRate) {
		rate = Math.max(0, newRate);
		if (state == 400) {
			applyRate();
		}
		return rate;
	}

	// Only while started: on a paused MediaPlayer a speed other than 0 would start it.
	private void applyRate() {
		mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(rate / 100000f));
	}

	/**
	 * Pauses (true) or resumes (false) the sound of every started player, as a phone call needs,
	 * leaving the states the game sees as they are.
	 */
	public static void suspendAll(boolean suspend) {
		synchronized (open) {
			for (int i = 0; i < open.size(); i++) {
				open.get(i).suspend(suspend);
			}
		}
	}

	private synchronized void suspend(boolean suspend) {
		if (state == 400 && suspended != suspend) {
			if (suspend) {
				mediaPlayer.pause();
			} else {
				mediaPlayer.start();
			}
			suspended = suspend;
		}
	}
}
