/*
 * Checks the coin bank, the saved progress and the sound channels through the static state of
 * PlayScreen, GameManager and SoundManager, with no game activity running. The setup gives
 * ActivityWrapper a Robolectric activity, makes every shadowed media source last 20 ms, and counts
 * and keeps each MediaPlayer created. The sound tests can then tell whether playSound reached the
 * device and what happened to a finished player. The progress tests build a new GameManager to
 * read back what saveProgress wrote.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;
import com.solsatra.android.wrapper.ActivityWrapper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(MicroeditionTestRunner.class)
public class GameProgressTest {
    /**
     * Reset by the test that reads it, so it counts only the players made after that point.
     */
    private int playersMade;
    /**
     * Kept in creation order, so get(0) is the first player made after the list is cleared.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        ActivityWrapper.init(Robolectric.buildActivity(Activity.class).setup().get());
        // MediaInfo(20, 0): a 20 ms length with no preparation delay, so a sound finishes within a
        // short idle of the looper.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20, 0));
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> {
            playersMade++;
            players.add(player);
        });
    }

    @Test
    public void anUpgradeIsPaidWhenTheBankHoldsEnoughAndRefusedWhenItDoesNot() {
        PlayScreen.setCoinsBank(0);
        PlayScreen.spendCoins(100);
        // The bank holds 100 here: paying 60 leaves 40, and 40 is short of a second 60, which is
        // refused with the bank untouched.
        assertTrue(PlayScreen.tryPay(60));
        assertEquals(40, PlayScreen.getCoinsBank());
        assertFalse(PlayScreen.tryPay(60));
        assertEquals(40, PlayScreen.getCoinsBank());
    }

    @Test
    public void theCoinsAndUpgradeLevelsSavedAreReadBackByANewGame() {
        PlayScreen.setCoinsBank(250);
        // Levels are held encoded; decode gives 3 back after the reload.
        PlayScreen.speedUpgradeLevel = GameManager.encode(3);
        GameManager.saveProgress();
        // Both fields are cleared before the constructor runs, so the values asserted afterwards
        // can only come from the saved record.
        PlayScreen.setCoinsBank(0);
        PlayScreen.speedUpgradeLevel = 0;
        new GameManager(null, null);
        assertEquals(250, PlayScreen.getCoinsBank());
        assertEquals(3, GameManager.decode(PlayScreen.speedUpgradeLevel));
    }

    @Test
    public void aProgressThatCouldNotBeWrittenIsLeftToSaveAgain() {
        File record = new File(ActivityWrapper.getContext().getFilesDir(), GameManager.PROGRESS_RECORD);
        // A directory at the record's path keeps the save from writing its file, so dirty stays
        // set for a later save.
        record.mkdirs();
        GameManager.saveProgress();
        assertTrue(GameManager.dirty);
        // Removes the directory so later tests can save their progress.
        record.delete();
    }

    @Test
    public void withTheSoundOffPlaySoundStartsNoPlayer() {
        new GameManager(null, null);
        // Running, as its start leaves it (a game quit by an earlier test left the sound interrupted)
        GameManager.resume();
        SoundManager.updateSounds();
        // Counting starts after the first update, so only the players made for the playSound calls
        // below are counted.
        playersMade = 0;
        PlayScreen.soundOn = false;
        // With the sound off, sound 14 is requested but no MediaPlayer is made; with it on, the
        // same request makes exactly one.
        GameManager.playSound(14);
        SoundManager.updateSounds();
        assertEquals(0, playersMade);
        PlayScreen.soundOn = true;
        GameManager.playSound(14);
        SoundManager.updateSounds();
        assertEquals(1, playersMade);
    }

    @Test
    public void aFinishedSoundIsReleasedWhenItsChannelPlaysTheNext() {
        new GameManager(null, null);
        GameManager.resume();
        SoundManager.updateSounds();
        // Cleared here, so get(0) below is the player made for the first sound 14.
        players.clear();
        PlayScreen.soundOn = true;
        GameManager.playSound(14);
        SoundManager.updateSounds();
        // The 20 ms sound ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The second request on the same sound releases the finished player, which its shadow
        // reports as END.
        GameManager.playSound(14);
        SoundManager.updateSounds();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }
}
