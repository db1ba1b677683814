/*
 * Checks the MIDP Player built over Android's MediaPlayer. Every MediaPlayer created under
 * Robolectric here reports media 100 ms long, and its shadow is captured so tests can compare the
 * Player's numeric state with the MediaPlayer's. The tests feed an in-memory WAV and follow
 * prefetch, start, stop and close, a two-loop playback, and a pause and resume through
 * SoundManager.
 */
package javax.microedition.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;

import java.io.ByteArrayInputStream;
import java.time.Duration;

import javax.microedition.sound.SoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(MicroeditionTestRunner.class)
public class PlayerTest {
    private ShadowMediaPlayer shadow;

    @Before
    public void mediaOfATenthOfASecond() {
        // MediaInfo(100, 0): every source lasts 100 ms and prepares with no delay, so the loop
        // timings below count in tenths of a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Each new MediaPlayer's shadow replaces the field, so it always refers to the latest
        // player created.
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer created) -> shadow = created);
    }

    // A mono 8 kHz 16-bit WAV of 800 silent samples.
    private static byte[] wav() {
        // 44 header bytes, plus 800 samples × 2 bytes = 1600 bytes of data.
        byte[] b = new byte[44 + 1600];
        String[] tags = {"RIFF", "WAVE", "fmt ", "data"};
        // Offsets of the four chunk tags: 0, 8, 12 and 36.
        int[] at = {0, 8, 12, 36};
        for (int t = 0; t < 4; t++) {
            for (int i = 0; i < 4; i++) {
                b[at[t] + i] = (byte) tags[t].charAt(i);
            }
        }
        // Each triple is offset, value and byte count, written little-endian by the loop below.
        // That gives RIFF size 1644 − 8 = 1636, fmt size 16, format 1, one channel, 8000 Hz, 16000
        // bytes per second (8000 × 2), block align 2, 16 bits and data size 1600.
        int[][] ints = {{4, b.length - 8, 4}, {16, 16, 4}, {20, 1, 2}, {22, 1, 2}, {24, 8000, 4}, {28, 16000, 4},
                {32, 2, 2}, {34, 16, 2}, {40, 1600, 4}};
        for (int[] v : ints) {
            for (int i = 0; i < v[2]; i++) {
                b[v[0] + i] = (byte) (v[1] >> (8 * i));
            }
        }
        return b;
    }

    @Test
    public void playerGoesPreparedStartedStopped() {
        Player player = Manager.createPlayer(new ByteArrayInputStream(wav()));
        player.prefetch();
        // 300 is the prefetched state and 400 the started one; close drops the state to 0.
        assertEquals(300, player.getState());
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadow.getState());
        player.start();
        assertEquals(400, player.getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        player.stop();
        assertEquals(300, player.getState());
        player.close();
        assertEquals(0, player.getState());
    }

    @Test
    public void playerIsNoLongerStartedOnceItsLoopsHavePlayed() {
        Player player = Manager.createPlayer(new ByteArrayInputStream(wav()));
        // Two loops of the 100 ms media: at 150 ms the second play is still running, and by 250 ms
        // both plays are done, so the state falls back to 300.
        player.setLoopCount(2);
        player.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(400, player.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(300, player.getState());
    }

    @Test
    public void phoneCallPausesTheSoundAndItsEndResumesIt() {
        Player player = Manager.createPlayer(new ByteArrayInputStream(wav()));
        player.setLoopCount(-1);
        player.start();
        // pauseAll pauses the MediaPlayer while the Player still reports 400; resumeAll then
        // starts it again.
        SoundManager.instance.pauseAll();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadow.getState());
        assertEquals(400, player.getState());
        SoundManager.instance.resumeAll();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
    }
}
