package com.solsatra.android.GloftSMIF.screen800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TextView;

import com.solsatra.android.GloftSMIF.Play;
import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android2d.iap.CardBillingTest;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.store.StoreInfo;
import com.solsatra.android2d.iap.utils.MyWebView;
import com.solsatra.android2d.iap.utils.StorageUtils;
import com.solsatra.android2d.igp.IGP;
import com.solsatra.android2d.igp.IGPDownloadFreemium;
import com.solsatra.android2d.igp.IGPScreenshot;
import com.solsatra.android2d.popup.PopUpManager;
import com.solsatra.android2d.popup.PopUpView;
import com.solsatra.standin.Paid;
import com.solsatra.standin.StandInServer;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The game's jobs, each from a new start of the game activity as the launcher starts it, its
 * frame loop running in real time (Game), each test in a sandbox of its own.
 */
@RunWith(Play.Runner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameTest {
    /**
     * GameManager.instance is null once a game has quit, as the restart test asserts, so
     * tearDown's check keeps a test that ended with its own quit from quitting a second time.
     */
    private Game game;

    @After
    public void tearDown() {
        // A purchase allowed by one test must not let the next test's purchases through.
        Paid.set(false);
        if (GameManager.instance != null) {
            game.quit();
        }
        // Stopped even for tests that were started without servers.
        StandInServer.stop();
    }

    /**
     * The first number of the state's "lives a/b"; a run of the first level starts at 3.
     */
    private static int lives() {
        return PlayScreen.instance.getValueA();
    }

    /** A key, then the game until its widgets show the texts. */
    private void key(int keyCode, String widgets) {
        game.key(keyCode);
        // The message argument is evaluated before the wait, so a failure shows the state as it
        // was when the wait began. waitFor then polls every 5 ms for up to 2 s.
        assertTrue(Game.state(), Game.waitFor(() -> Game.widgets().equals(widgets), 2000));
    }

    /** From the title to the main menu's options (its third entry). */
    private void toOptions() {
        game.to(GameManager.SCREEN_MENU);
        // The menu opens with its focus on Play; each down moves the bracket one row, and two
        // downs reach Options.
        key(KeyEvent.KEYCODE_DPAD_DOWN, "Play / [Shop] / Options / More games / Facebook");
        key(KeyEvent.KEYCODE_DPAD_DOWN, "Play / Shop / [Options] / More games / Facebook");
        // Options opens with its focus on its first row, Sound on.
        key(KeyEvent.KEYCODE_DPAD_CENTER, "Options / [Sound on] / Music on / Language / Character / Back");
    }

    @Test
    public void theOptionsTurnTheSoundAndTheMusicOffANewGameKeepsThemOffAndItsRunIsSilentAndStillJumps() {
        game = new Game(true);
        toOptions();
        // Fire toggles the focused row's text in place and leaves the focus on it.
        key(KeyEvent.KEYCODE_DPAD_CENTER, "Options / [Sound off] / Music on / Language / Character / Back");
        key(KeyEvent.KEYCODE_DPAD_DOWN, "Options / Sound off / [Music on] / Language / Character / Back");
        key(KeyEvent.KEYCODE_DPAD_CENTER, "Options / Sound off / [Music off] / Language / Character / Back");
        assertTrue(Game.state().contains("sound off, music off"));
        // The new game below reads both settings at its start, so they must have been saved before
        // the quit.
        game.quit();

        game = new Game(true);
        assertFalse(PlayScreen.soundOn);
        assertFalse(PlayScreen.musicOn);
        int[] players = {0};
        // From here on, every MediaPlayer made is counted; a silent run must make none, not even
        // for its jump.
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players[0]++);
        game.toRun();
        // The jump key is pressed only once the run has carried the player 200 px.
        assertTrue(Game.state(), Game.waitFor(() -> Game.playerX() >= 200, 2000));
        game.key(KeyEvent.KEYCODE_DPAD_UP);
        // subState2 2 is in the air and 1 on the ground, as Game.state names them: a silent run
        // still jumps and lands.
        assertTrue(Game.state(), Game.waitFor(() -> PlayScreen.instance.subState2 == 2, 1000));
        assertTrue(Game.state(), Game.waitFor(() -> PlayScreen.instance.subState2 == 1, 2000));
        assertEquals(0, players[0]);
    }

    @Test
    public void aRunsJumpPlaysItsSoundThroughAMediaPlayerWhichAPhoneCallPausesAndItsEndResumes() {
        game = new Game(true);
        // An array, so the listener lambda can store the latest shadow.
        ShadowMediaPlayer[] last = {null};
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> last[0] = shadow);
        game.toRun();
        assertTrue(Game.state(), Game.waitFor(() -> Game.playerX() >= 200, 2000));
        // No player has been made before the jump, so the next one the listener catches is the
        // jump's.
        assertNull(last[0]);
        game.key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(Game.state(), Game.waitFor(() -> last[0] != null && last[0].getState() == ShadowMediaPlayer.State.STARTED, 1000));
        ShadowMediaPlayer jump = last[0];
        TelephonyManager telephony = (TelephonyManager) game.controller.get().getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow's call state reaches the game at once: the ringing phone pauses the sound and
        // the idle state starts it again, with no wait between.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(ShadowMediaPlayer.State.PAUSED, jump.getState());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(ShadowMediaPlayer.State.STARTED, jump.getState());
    }

    @Test
    public void theLanguageScreenListsTheDatasLanguagesAndTheOneChosenIsTheTextsLanguageInANewGameToo() {
        game = new Game(true);
        toOptions();
        key(KeyEvent.KEYCODE_DPAD_DOWN, "Options / Sound on / [Music on] / Language / Character / Back");
        key(KeyEvent.KEYCODE_DPAD_DOWN, "Options / Sound on / Music on / [Language] / Character / Back");
        // The list shows the data's two languages, then Back.
        key(KeyEvent.KEYCODE_DPAD_CENTER, "Language / [English] / Español / Back");
        key(KeyEvent.KEYCODE_DPAD_DOWN, "Language / English / [Español] / Back");
        // Choosing Español returns to Options with every text in Spanish; the state prints
        // languageTable's code for the language chosen.
        key(KeyEvent.KEYCODE_DPAD_CENTER, "Opciones / [Sonido sí] / Música sí / Idioma / Personaje / Atrás");
        assertTrue(Game.state().contains("language es"));
        game.quit();

        game = new Game(true);
        // The title shows its Spanish text "es 880" in place of "Text 880", so the choice was
        // saved.
        assertTrue(Game.state(), Game.waitFor(() -> Game.widgets().equals("es 880"), 2000));
    }

    @Test
    @Config(qualifiers = "es-w800dp-h480dp-land-mdpi")
    public void withNoLanguageChosenTheGameStartsInTheDevicesLanguage() {
        game = new Game(true);
        // The device locale is Spanish and no choice has been saved, so the title is in Spanish
        // and languageId is 4.
        assertTrue(Game.state(), Game.waitFor(() -> Game.widgets().equals("es 880"), 2000));
        assertEquals(4, GameManager.languageId);
    }

    @Test
    public void theCharacterScreenChoosesThePlayersSpriteSetWhichTheNextRunUsesAndANewGameKeeps() {
        game = new Game(true);
        // The run's sprite set before the choice, to compare with the one after it.
        SpriteFont first = GameManager.sprites[0];
        toOptions();
        key(KeyEvent.KEYCODE_DPAD_DOWN, "Options / Sound on / [Music on] / Language / Character / Back");
        key(KeyEvent.KEYCODE_DPAD_DOWN, "Options / Sound on / Music on / [Language] / Character / Back");
        key(KeyEvent.KEYCODE_DPAD_DOWN, "Options / Sound on / Music on / Language / [Character] / Back");
        game.to(GameManager.SCREEN_CHARACTER);
        // The list holds nine characters with the focus on the first, and Back ends it.
        assertTrue(Game.state(), Game.waitFor(() -> Game.widgets().startsWith("Character / [Character 1] / Character 2 / "), 2000));
        assertTrue(Game.widgets().endsWith(" / Character 9 / Back"));
        key(KeyEvent.KEYCODE_DPAD_DOWN, "Character / Character 1 / [Character 2] / Character 3 / Character 4 / Character 5 / Character 6 / Character 7 / Character 8 / Character 9 / Back");
        game.to(GameManager.SCREEN_OPTIONS);
        // characterId is zero-based: Character 2 is 1, and the state prints characterId + 1.
        assertEquals(1, PlayScreen.characterId);
        SpriteFont chosen = GameManager.sprites[0];
        // Choosing a character puts another sprite set object in sprites[0].
        assertNotSame(first, chosen);
        game.key(KeyEvent.KEYCODE_BACK);
        assertTrue(Game.state(), Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_MENU, 2000));
        game.toRun();
        // The run's player is drawn with that same object.
        assertSame(chosen, PlayScreen.instance.getAnimation());
        game.quit();

        game = new Game(true);
        // The new game starts with the character saved.
        assertEquals(1, PlayScreen.characterId);
    }

    @Test
    public void theCharacterChosenIsTheRunsTraitsTheEighthStartsWithThreeLivesMoreAndLongerPowerUps() {
        game = new Game(true);
        toOptions();
        // Touches instead of keys: on the 800x480 options screen, (400, 340) opens the character
        // list.
        game.touch(400, 340);
        assertTrue(Game.state(), Game.waitFor(() -> Game.widgets().startsWith("Character / "), 2000));
        // A few frames pass first, so the touch that opened the screen is not also taken as a
        // choice on it.
        Game.settle();
        // On the character screen, this touch picks the eighth character.
        game.touch(400, 250);
        assertTrue(Game.state(), Game.waitFor(() -> Game.state().contains("character 8"), 2000));
        Game.settle();
        game.key(KeyEvent.KEYCODE_BACK);
        assertTrue(Game.state(), Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_MENU, 2000));
        game.toRun();
        // The eighth character's run starts with 6 of 6 lives, three more than the first level
        // gives the others.
        assertTrue(Game.state(), Game.state().contains("lives 6/6"));
        // and its power-ups last 15 s more than an upgrade's seconds
        assertTrue(GameManager.decode(PlayScreen.timers[0]) > 15000);
    }

    @Test
    public void theStartBuildsOneGameWhoseLoopTicksOnTheTitleAndFireOpensTheMainMenu() {
        game = new Game(true);
        // Kept to check that fire changes the screen without building a second GameManager.
        GameManager first = GameManager.instance;
        assertNotNull(first);
        assertEquals(GameManager.SCREEN_TITLE, GameManager.screenId);
        int frames = GameManager.frameCount;
        // Five frames within 2 s show that the loop ticks while the title is shown.
        assertTrue(Game.waitFor(() -> GameManager.frameCount >= frames + 5, 2000));
        assertEquals("Text 880", Game.widgets());
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Game.state(), Game.waitFor(() -> Game.widgets().equals("[Play] / Shop / Options / More games / Facebook"), 2000));
        assertEquals(GameManager.SCREEN_MENU, GameManager.screenId);
        assertSame(first, GameManager.instance);
        // The main menu is not gameplay.
        assertFalse(GameManager.gameplayActive);
    }

    @Test
    public void theMainMenusEntriesOpenTheirScreensBackReturnsToItAndBackOnItQuits() {
        game = new Game(true);
        game.to(GameManager.SCREEN_MENU);
        // The three entries under test. Back always returns with the focus on Play, so entry k
        // takes k downs, and each down is awaited on gridCursor.
        int[] screens = {GameManager.SCREEN_MODES, GameManager.SCREEN_SHOP, GameManager.SCREEN_OPTIONS};
        for (int k = 0; k < screens.length; k++) {
            for (int i = 1; i <= k; i++) {
                int focus = i;
                game.key(KeyEvent.KEYCODE_DPAD_DOWN);
                assertTrue(Game.waitFor(() -> GameManager.gridCursor == focus, 2000));
            }
            game.to(screens[k]);
            // selectedValue holds the screen that the chosen entry opens.
            assertEquals(screens[k], GameManager.selectedValue);
            // The shop's rows read its state.
            assertEquals(k == 1 ? 23 : 0, GameManager.state);
            game.key(KeyEvent.KEYCODE_BACK);
            assertTrue(Game.state(), Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_MENU, 2000));
            // The menu settles before the next downs, so back's input is not taken as one of them.
            Game.settle();
        }
        assertFalse(game.controller.get().isFinishing());
        game.key(KeyEvent.KEYCODE_BACK);
        // Back on the main menu finishes the activity.
        assertTrue(game.controller.get().isFinishing());
    }

    @Test
    public void theDpadMovesTheFocusAndATouchSelectsTheButtonUnderIt() {
        game = new Game(true);
        game.to(GameManager.SCREEN_MENU);
        game.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(Game.state(), Game.waitFor(() -> Game.widgets().equals("Play / [Shop] / Options / More games / Facebook"), 2000));
        // Beside the buttons nothing is selected; on the last one, Facebook's.
        game.touch(100, 380);
        // The focus is on Shop, yet the touch opens the button under it, which sets selectedId 9
        // and selectedValue to the Facebook screen.
        game.touch(400, 380);
        assertTrue(Game.state(), Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_FACEBOOK, 2000));
        assertEquals(9, GameManager.selectedId);
        assertEquals(GameManager.SCREEN_FACEBOOK, GameManager.selectedValue);
        // Its back button, at the bottom right.
        game.touch(700, 450);
        assertTrue(Game.state(), Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_MENU, 2000));
    }

    @Test
    public void theLevelMapOffersTheLevelsOfTheDataOnly() {
        game = new Game(true);
        game.to(GameManager.SCREEN_MENU);
        game.to(GameManager.SCREEN_MODES);
        game.to(GameManager.SCREEN_MAP);
        // Six levels from the data, then Back, with the focus on the first level.
        assertTrue(Game.state(), Game.waitFor(() -> Game.widgets().equals("[Level 1] / Level 2 / Level 3 / Level 4 / Level 5 / Level 6 / Back"), 2000));
        // Past the last level is the back button: the map runs off no level.
        for (int i = 1; i <= 7; i++) {
            // Math.min(i, 6): the sixth right reaches Back at index 6, and the seventh leaves the
            // cursor there.
            int cursor = Math.min(i, 6);
            game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
            assertTrue(Game.waitFor(() -> GameManager.gridCursor == cursor, 1000));
        }
        // Fire on Back returns to the main menu, and five frames later no run has started.
        game.to(GameManager.SCREEN_MENU);
        int frames = GameManager.frameCount;
        assertTrue(Game.waitFor(() -> GameManager.frameCount >= frames + 5, 2000));
        assertFalse(GameManager.gameplayActive);
    }

    @Test
    public void aRunOfTheFirstLevelMakesThePlayerAndTheLevelsObjects() {
        game = new Game(true);
        game.toRun();
        assertEquals(GameManager.SCREEN_RUN, GameManager.screenId);
        assertEquals(0, GameManager.levelId);
        assertNotNull(PlayScreen.instance);
        // The player stands on the ground line at y 415, which the jump test measures against.
        assertEquals(415, Game.playerY());
        int coins = 0;
        int enemies = 0;
        int ends = 0;
        for (int i = 0; i < GameObject.entityCount; i++) {
            GameObject object = GameObject.entities[i];
            // Only objects with activeFlag 0 are counted. The first level's data holds 5 of the
            // coins' type, 1 enemy and 1 end.
            if (object.activeFlag == 0) {
                coins += object.type == 64 ? 1 : 0;
                enemies += object.type == 66 ? 1 : 0;
                ends += object.type == 41 ? 1 : 0;
            }
        }
        assertEquals(5, coins);
        assertEquals(1, enemies);
        assertEquals(1, ends);
        assertEquals(3, lives());
    }

    @Test
    public void theRunCarriesThePlayerForwardAndAJumpLeavesTheGroundAndLands() {
        game = new Game(true);
        game.toRun();
        int x = Game.playerX();
        // The run carries the player forward by itself, at least 100 px within 2 s.
        assertTrue(Game.state(), Game.waitFor(() -> Game.playerX() >= x + 100, 2000));
        game.press(KeyEvent.KEYCODE_DPAD_UP);
        // Up is held, so the check is made mid-jump: in the air and more than 32 px above 415.
        assertTrue(Game.state(), Game.waitFor(() -> PlayScreen.instance.subState2 == 2 && Game.playerY() < 415 - 32, 1000));
        game.release(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(Game.state(), Game.waitFor(() -> PlayScreen.instance.subState2 == 1, 2000));
        // Once the key is released, the player lands back on 415 exactly.
        assertEquals(415, Game.playerY());
    }

    @Test
    public void runningThroughTheLevelsCoinsRaisesTheCoinCountAndTheScore() {
        game = new Game(true);
        game.toRun();
        assertEquals(0, PlayScreen.getTotalCoins());
        // All five coins lie on the run's path, and in the story the score equals the coins
        // collected.
        assertTrue(Game.state(), Game.waitFor(() -> PlayScreen.getTotalCoins() == 5, 8000));
        assertEquals(5, PlayScreen.computeScore());
    }

    @Test
    public void runningIntoTheEnemyCostsALife() {
        game = new Game(true);
        game.toRun();
        // The single enemy strikes once: 3 lives go to 2, and the run can still be continued.
        assertTrue(Game.state(), Game.waitFor(() -> lives() < 3, 8000));
        assertEquals(2, lives());
        assertTrue(GameManager.canContinue());
    }

    /** How far the camera goes down while the player falls from a jump. */
    private int cameraDropInAJump(boolean demo) {
        game = new Game(demo);
        // The game quits inside the helper, so one test can call it for the demo and then for the
        // full game.
        game.toRun();
        assertTrue(Game.state(), Game.waitFor(() -> Game.playerX() >= 200, 2000));
        int top = Actor.cameraY;
        game.key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(Game.waitFor(() -> PlayScreen.instance.subState2 == 2, 1000));
        int[] lowest = {top};
        // The assignment inside the condition keeps the largest cameraY seen on every poll until
        // the player lands. cameraY grows as the view goes down, so the result is the drop below
        // where the jump began.
        assertTrue(Game.waitFor(() -> (lowest[0] = Math.max(lowest[0], Actor.cameraY)) > 0 && PlayScreen.instance.subState2 == 1, 3000));
        game.quit();
        return lowest[0] - top;
    }

    @Test
    public void theDemoShowsAFallingPlayerInThePreviewViewAndTheFullGameDoesNot() {
        // Actor.isPreviewState: in the demo the camera keeps a falling player near the bottom of
        // the view; the full game keeps its view still over a jump.
        int demo = cameraDropInAJump(true);
        int full = cameraDropInAJump(false);
        // The demo's camera drops at least 64 px while the full game's moves under 16; the message
        // shows both numbers.
        assertTrue(demo + " " + full, demo >= 64);
        assertTrue(demo + " " + full, full < 16);
    }

    @Test
    public void pauseStopsTheLoopAndResumeGoesOnWithTheRunAsItWas() throws Exception {
        game = new Game(true);
        game.toRun();
        assertTrue(Game.waitFor(() -> Game.playerX() >= 300, 2000));
        PlayScreen player = PlayScreen.instance;
        game.controller.pause();
        // The sleep lets a frame already under way finish before the count is read.
        Thread.sleep(100);
        int frames = GameManager.frameCount;
        int x = Game.playerX();
        int coins = PlayScreen.getTotalCoins();
        Thread.sleep(300);
        // No frame was drawn in 300 ms of pause.
        assertEquals(frames, GameManager.frameCount);
        assertTrue(GameManager.paused);

        game.controller.resume();
        // Resuming the activity restarts the loop, but the run stays on its pause screen.
        assertTrue(Game.waitFor(() -> GameManager.frameCount >= frames + 5, 2000));
        // The run waits in its own pause until the player goes on.
        assertEquals(GameManager.SCREEN_PAUSE, GameManager.screenId);
        assertEquals("[Go on] / Give up", Game.widgets());
        assertEquals(x, Game.playerX());
        assertEquals(coins, PlayScreen.getTotalCoins());
        // The same PlayScreen object means the run was not rebuilt.
        assertSame(player, PlayScreen.instance);
        // Fire on Go on lets the run continue.
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Game.state(), Game.waitFor(() -> Game.playerX() >= x + 50, 2000));
        assertFalse(GameManager.paused);
    }

    @Test
    public void givingUpAPausedRunShowsItsResultsWhichGoOnToTheLevelMap() throws Exception {
        game = new Game(true);
        game.toRun();
        // Pausing and resuming the activity is how these tests reach the run's pause screen.
        game.controller.pause();
        game.controller.resume();
        assertTrue(Game.state(), Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_PAUSE, 2000));
        // Back on the pause screen gives the run up.
        game.key(KeyEvent.KEYCODE_BACK);
        assertTrue(Game.state(), Game.waitFor(() -> Game.widgets().startsWith("[Go on] / Distance / Score / "), 2000));
        assertEquals(GameManager.SCREEN_RESULTS, GameManager.screenId);
        assertFalse(GameManager.gameplayActive);
        // The same flag that the other lost runs check.
        assertTrue(GameManager.hasFlag(262144));
        // (400, 280) is the results screen's Go on, which leads to the level map.
        game.touch(400, 280);
        assertTrue(Game.state(), Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_MAP, 2000));
    }

    @Test
    public void quittingAndStartingAgainBuildsANewGameWithTheSavedCoins() {
        game = new Game(true);
        game.toRun();
        // The first level runs to its end, which banks its 5 coins.
        assertTrue(Game.state(), Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_RESULTS, 10000));
        assertEquals(5, PlayScreen.getCoinsBank());
        GameManager first = GameManager.instance;
        game.quit();
        assertNull(GameManager.instance);
        // Quitting clears both the game manager and the activity's game.
        assertNull(GloftSMIF.game);
        // What the old game held in memory is gone with it.
        PlayScreen.setCoinsBank(0);

        game = new Game(true);
        assertNotSame(first, GameManager.instance);
        assertEquals(GameManager.SCREEN_TITLE, GameManager.screenId);
        // The bank was zeroed in memory, so the 5 can only come back from the saved progress.
        assertEquals(5, PlayScreen.getCoinsBank());
    }

    @Test
    public void aKeyIsPressedInOneFrameAndDownUntilReleasedAndATouchIsFoundInItsRect() throws Exception {
        game = new Game(true);
        // With the loop stopped, the frames' input is taken here.
        game.controller.pause();
        Thread.sleep(100);
        game.press(KeyEvent.KEYCODE_DPAD_UP);
        // Each updateInput takes one frame's input. A key is "pressed" only in the first frame
        // after it goes down and is "down" until it is released.
        GameManager.updateInput();
        assertTrue(GameManager.wasKeyPressed(1024));
        assertTrue(GameManager.isKeyDown(1028));
        GameManager.updateInput();
        assertFalse(GameManager.wasKeyPressed(1024));
        assertTrue(GameManager.isKeyDown(1024));
        game.release(KeyEvent.KEYCODE_DPAD_UP);
        GameManager.updateInput();
        assertFalse(GameManager.isKeyDown(1024));

        long time = SystemClock.uptimeMillis();
        game.controller.get().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 200, 0));
        GameManager.updateInput();
        // The touch at (100, 200) falls in the rect 0, 0, 400, 480 and not in 400, 0, 800, 480.
        assertTrue(GameManager.isTouchInRect(2, GameManager.TOUCH_PRESSED, 0, 0, 400, 480));
        assertFalse(GameManager.isTouchInRect(2, GameManager.TOUCH_PRESSED, 400, 0, 800, 480));
        game.controller.get().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 100, 200, 0));
        GameManager.updateInput();
        // After release, the touch is reported as released at the same place and the screen is no
        // longer touched.
        assertTrue(GameManager.isTouchInRect(2, GameManager.TOUCH_RELEASED, 0, 0, 400, 480));
        assertFalse(GameManager.isTouching());
    }

    /** The first object of the type in the run's world, null when there is none. */
    private static GameObject first(int type) {
        // Scans entities up to entityCount in order, skipping empty slots.
        for (int i = 0; i < GameObject.entityCount; i++) {
            GameObject object = GameObject.entities[i];
            if (object != null && object.type == type) {
                return object;
            }
        }
        return null;
    }

    @Test
    public void theAttackSpawnsItsEffectAndTheRunGoesOn() {
        game = new Game(true);
        game.toRun();
        assertTrue(Game.waitFor(() -> Game.playerX() >= 300, 3000));
        // Fire during a run is the attack.
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The attack (sub-state 18) spawns the effect of sprite 14's animation 68 (kind 4).
        assertTrue(Game.waitFor(() -> {
            for (int i = 0; i < GameObject.entityCount; i++) {
                GameObject effect = GameObject.entities[i];
                if (effect != null && effect.type == 16 && effect.attrs[7] == 4 && effect.animation == GameManager.sprites[14] && effect.getAnimId() == 68) {
                    return true;
                }
            }
            return false;
        }, 2000));
        // The run still reaches its results after the attack.
        assertTrue(Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_RESULTS, 10000));
    }

    @Test
    public void aFallOffersTheContinueScreenAContinueBringsThePlayerBackAndTheNextFallEndsTheRun() {
        game = new Game(true);
        // The second level, where the player falls until the continue screen shows with 0 lives.
        game.toRun(1);
        assertTrue(Game.state(), Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_CONTINUE, 15000));
        Game.settle();
        assertEquals("[Continue] / Give up", Game.widgets());
        assertEquals(0, lives());
        // Fire picks Continue, the focused entry.
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The player revives and swings back in (sub-states 48, 46, 47); the run's one continue is used.
        assertTrue(Game.state(), Game.waitFor(() -> PlayScreen.instance.subState == 47, 3000));
        assertEquals(GameManager.SCREEN_RUN, GameManager.screenId);
        assertEquals(3, lives());
        // The player is back with 3 lives, and canContinue is false because the one continue is
        // spent.
        assertFalse(GameManager.canContinue());
        // Its lives out again with no continue left, the run is over, lost.
        assertTrue(Game.state(), Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_RESULTS, 15000));
        assertTrue(GameManager.hasFlag(262144));
    }

    @Test
    public void givingUpOnTheContinueScreenEndsTheRunLost() {
        game = new Game(true);
        game.toRun(1);
        assertTrue(Game.state(), Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_CONTINUE, 15000));
        Game.settle();
        // The right soft key picks Give up.
        game.key(KeyEvent.KEYCODE_SOFT_RIGHT);
        assertTrue(Game.state(), Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_RESULTS, 2000));
        assertTrue(GameManager.hasFlag(262144));
        // A run given up does not count the level as finished.
        assertFalse(GameManager.levelFinished);
    }

    @Test
    public void anEndlessRunScoresItsDistanceWhichItsHudShowsAndItsResultsShowItsScore() {
        game = new Game(true);
        game.toRun(GameManager.MODE_ENDLESS, 0);
        // Before the coins, the score is the distance run, in tiles; the HUD shows both.
        assertTrue(Game.state(), Game.waitFor(() -> Game.playerX() >= 300, 3000));
        // distance is divided by 32 to give tiles, so a value of 320 is 10 tiles, and the score
        // equals it while no coin has been taken.
        int tiles = PlayScreen.distance.getValue() / 32;
        assertTrue(Game.state(), tiles > 0);
        assertEquals(tiles, PlayScreen.computeScore());
        // The HUD shows the score, then the distance, both positive.
        assertTrue(Game.state(), Game.widgets().matches("Score [1-9][0-9]* / Distance [1-9][0-9]*"));
        // Its pause shows over the run, which goes on from it.
        game.controller.pause();
        game.controller.resume();
        assertTrue(Game.state(), Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_PAUSE, 2000));
        Game.settle();
        // Fire picks Go on from the pause.
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The enemy strikes and the run goes on to the level's end: the distance, with the coins.
        assertTrue(Game.state(), Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_RESULTS, 10000));
        int distance = PlayScreen.distance.getValue() / 32;
        // The distance is read once the results show. The results list their labels, then the
        // tiles and the score, which is the tiles plus the level's 5 coins: 40 tiles give 45.
        assertTrue(Game.state(), Game.waitFor(() -> Game.widgets().equals("[Go on] / Distance / Score / " + distance + " tiles / " + (distance + 5)), 2000));
    }

    @Test
    public void aChallengeRevivesThePlayerAtEveryFall() {
        game = new Game(true);
        game.toRun(GameManager.MODE_CHALLENGE, 1);
        // Two falls in a row, each continued, where the story allows only one; after each, the run
        // is back with 3 lives.
        for (int fall = 1; fall <= 2; fall++) {
            assertTrue(Game.state(), Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_CONTINUE, 15000));
            Game.settle();
            game.key(KeyEvent.KEYCODE_DPAD_CENTER);
            assertTrue(Game.state(), Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_RUN && lives() == 3, 3000));
        }
        // The lost-run flag stays clear.
        assertFalse(GameManager.hasFlag(262144));
    }

    @Test
    public void aChallengesFullCoinRowPopsABonusThatCountsInItsScore() {
        game = new Game(true);
        game.toRun(GameManager.MODE_CHALLENGE, 0);
        assertTrue(Game.state(), Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_RESULTS, 10000));
        // The challenge's score is its 5 coins plus the bonus, which the test expects to equal
        // PlayScreen.jumpStrength.
        assertEquals(5 + PlayScreen.jumpStrength, PlayScreen.computeScore());
    }

    @Test
    public void aFinishedLevelPlayedAgainIsAReplayWhichPassesOverTheRewardFoundTheFirstTime() {
        game = new Game(true);
        game.toRun();
        assertTrue(Game.state(), Game.waitFor(() -> Game.playerX() >= 700, 3000));
        // The first run of the level finds the reward by x 700.
        assertTrue(Game.state(), GameManager.rewardGiven);
        assertTrue(Game.state(), Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_RESULTS, 10000));
        game.touch(400, 280);
        assertTrue(Game.state(), Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_MAP, 2000));
        Game.settle();
        // The finished level starts again from the map, this time as a replay.
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Game.state(), Game.waitFor(() -> GameManager.gameplayActive && PlayScreen.instance != null, 3000));
        assertEquals(GameManager.MODE_REPLAY, GameManager.gameMode);
        assertTrue(Game.state(), Game.waitFor(() -> Game.playerX() >= 700, 3000));
        // By the same x, the replay has passed over the reward.
        assertFalse(Game.state(), GameManager.rewardGiven);
    }

    @Test
    public void eachPowerUpComesOnFromItsPickupTheRacesEndTakesOutTheEnemiesAndTheShieldTakesAStrike() {
        game = new Game(true);
        game.toRun(2);
        // Taken at the run's start, to watch its subState once the race ends.
        GameObject enemy = first(66);
        // State fields always begin with ", ", so "power-ups 1," means the race alone is on. The
        // same holds for the longer lists below.
        assertTrue(Game.state(), Game.waitFor(() -> Game.state().contains("power-ups 1,"), 3000));
        // The race ends with the bomb (destroyOnScreenEnemies): the enemy ahead is beaten.
        assertTrue(Game.state(), Game.waitFor(() -> !PlayScreen.hasPowerUp(1), 8000));
        // The enemy's subState becomes 2 once the race's end beats it.
        assertTrue(Game.state(), Game.waitFor(() -> ((Actor) enemy).subState == 2, 1000));
        assertTrue(Game.state(), Game.waitFor(() -> Game.state().contains("power-ups 2 8 16,"), 4000));
        // The shield takes the next enemy's strike.
        assertTrue(Game.state(), Game.waitFor(() -> Game.state().contains("power-ups 2 16,"), 3000));
        // The shield took the strike, so no life was lost.
        assertEquals(3, lives());
    }

    @Test
    public void theMagnetsAndTheShieldsLoopingSoundsPlayOnTheDeviceToTheLevelsEnd() throws Exception {
        game = new Game(true);
        // The frame loop runs on its own thread, so players may be added while the test iterates
        // over the list.
        List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(player));
        game.toRun(2);
        // The device plays the sounds' events on its main queue, as Play does.
        assertTrue(Game.state(), game.play.waitFor(() -> Game.state().contains("power-ups 2 8 16,"), 15000));
        // Pumping the device's queue for 500 ms lets the looping sounds' start events run before
        // the players are counted.
        game.play.pump(500);
        int looping = 0;
        for (MediaPlayer player : players) {
            looping += player.isLooping() && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED ? 1 : 0;
        }
        // At least one looping player is playing while the magnet and the shield are on.
        assertTrue(looping > 0);
        assertTrue(Game.state(), game.play.waitFor(() -> Game.state().contains("power-ups 2 16,"), 3000));
        // The magnet ends before the level does, and the run still reaches its results.
        assertTrue(Game.state(), game.play.waitFor(() -> !PlayScreen.hasPowerUp(2), 8000));
        assertTrue(Game.state(), game.play.waitFor(() -> GameManager.screenId == GameManager.SCREEN_RESULTS, 10000));
    }

    @Test
    public void theBossComesInAsThePlayerNearsItAndAttacksAtItsTriggers() {
        game = new Game(true);
        game.toRun(3);
        // The boss is there from the run's start, with health 5, which the state reads from
        // params[7].
        assertTrue(Game.state(), Game.state().contains("boss health 5"));
        Actor boss = Actor.activeBoss;
        assertEquals(0, boss.subState);
        // Its subState goes from 0 to 1 as the player nears it.
        assertTrue(Game.state(), Game.waitFor(() -> boss.subState == 1, 3000));
        // Its triggers start its attack (13, then 6): it throws at the player (a shot of kind 155).
        assertTrue(Game.state(), Game.waitFor(() -> boss.subState == 6, 4000));
        assertTrue(Game.state(), Game.waitFor(() -> first(16) != null && first(16).attrs[7] == 155, 4000));
        // The boss's own attack leaves its health at 5.
        assertTrue(Game.state().contains("boss health 5"));
    }

    @Test
    public void eachMinionTheRunnerStrikesBackHitsTheBossWhichAtNoHealthLeftIsBeatenAndTheRunGoesOn() {
        game = new Game(true);
        game.toRun(3);
        Actor boss = Actor.activeBoss;
        // The minions come in the player's lane; the one that can be struck back flies into the boss.
        assertTrue(Game.state(), Game.waitFor(() -> boss.params[7] == 4, 25000));
        assertTrue(Game.state(), Game.waitFor(() -> boss.params[7] == 0, 60000));
        // At no health left, the boss's subState is 14.
        assertEquals(14, boss.subState);
        assertTrue(Game.state(), Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_RESULTS, 15000));
    }

    @Test
    public void aCutsceneAtTheLevelsStartHoldsTheRunForItsDialogWhichFireGoesThroughAndASoftKeySkips() throws Exception {
        game = new Game(true);
        game.toRun(4);
        // The cutscene's dialog plays texts 1800 to 1801, and entryIndex moves on by one at each
        // fire.
        assertTrue(Game.state(), Game.waitFor(() -> Game.state().contains("dialog of texts 1800 to 1801"), 2000));
        int x = Game.playerX();
        // The box slides and fades in, then waits for fire.
        Thread.sleep(500);
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Game.state(), Game.waitFor(() -> Game.state().contains("dialog of texts 1801 to 1801"), 2000));
        // The run is held while the dialog plays.
        assertEquals(x, Game.playerX());
        // The left soft key skips the rest of the dialog, and the run goes on.
        game.key(KeyEvent.KEYCODE_SOFT_LEFT);
        assertTrue(Game.state(), Game.waitFor(() -> Game.playerX() > x + 50, 2000));
        assertFalse(Game.state().contains("dialog"));
        // No HUD is left over from the dialog.
        assertNull(Hud.current);
        assertEquals(GameManager.SCREEN_RUN, GameManager.screenId);
    }

    @Test
    public void theTutorialHintShowsAtTheLevelsStartUntilItsKeyIsPressed() {
        game = new Game(true);
        game.toRun(5);
        // The hint shows within 2 s of the level's start.
        assertTrue(Game.state(), Game.waitFor(() -> Game.state().contains("hint 601"), 2000));
        // Its actor, which draws it and takes its key, is behind the view by now.
        assertTrue(Game.state(), Game.waitFor(() -> Game.playerX() >= 500, 2000));
        // At x 500 it still shows, though its actor is behind the view.
        assertTrue(Game.state(), Game.state().contains("hint 601"));
        // Fire is the hint's key.
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Game.state(), Game.waitFor(() -> !Game.state().contains("hint"), 2000));
        assertFalse(GameManager.hintVisible);
        // The player has not reached x 1000, so the hint went away for the key and not because the
        // run moved on.
        assertTrue(Game.playerX() < 1000);
    }

    @Test
    public void aFinishedLevelIsSavedShowsOnTheLevelMapInANewGameAndItsHintNoLongerShows() {
        game = new Game(true);
        game.toRun(5);
        // The level runs to its end, which marks it finished.
        assertTrue(Game.state(), Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_RESULTS, 10000));
        game.quit();
        // What the old game held in memory is gone with it.
        GameManager.levelProgress[0][5] = 0;

        game = new Game(true);
        game.to(GameManager.SCREEN_MENU);
        game.to(GameManager.SCREEN_MODES);
        game.to(GameManager.SCREEN_MAP);
        // Only level 5 is listed; the comma closes the list.
        assertTrue(Game.state(), Game.state().contains("levels finished 5,"));
        game.quit();
        game = new Game(true);
        game.toRun(5);
        // A finished level's run has no hint actor of type 10.
        assertTrue(Game.waitFor(() -> first(10) == null, 1000));
        // Its start's trigger still raises the hint, which no actor shows.
        assertTrue(Game.state(), Game.waitFor(() -> GameManager.hintVisible, 1000));
        assertFalse(Game.state(), Game.state().contains("hint"));
    }

    @Test
    public void theFacebookScreenLogsInShowsThePlayerAndTheFriendsWithTheirPicturesSharesInvitesAndLogsOut() throws Exception {
        game = new Game(true, true);
        game.to(GameManager.SCREEN_MENU);
        // Play.step takes device commands such as touch:x,y, tap, key and back; (400, 380) is the
        // menu's Facebook button.
        game.play.step("touch:400,380");
        assertEquals(GameManager.STATE_FRIENDS, GameManager.state);
        assertEquals("Facebook / [Log in] / Log out / Share / Invite / Back", Game.widgets());
        // Log in: the sign-in screen comes over the game and leaves it; the friends load as it resumes.
        game.play.step("touch:160,100");
        // Waits up to 5 s for the friends and the pictures to load after the sign-in screen
        // leaves.
        assertTrue(Game.state(), game.play.waitFor(() -> Game.state().contains(
                "Facebook / Sam Player / [Log in] / Log out / Share / Ana Lima / Ben Okoro / Invite / Back, demo, login opened, share none,"
                + " request none, requests sent 0, pictures: player, 2 friends"), 5000));
        // Share, at (160, 240), posts.
        game.play.step("touch:160,240");
        assertTrue(Game.state(), Game.state().contains("share posted"));
        // Invite, at (160, 310), sends requests to both friends.
        game.play.step("touch:160,310");
        assertTrue(Game.state(), Game.state().contains("request sent, requests sent 2"));
        // Log out, at (160, 170), closes the login and keeps the focus on its row.
        game.play.step("touch:160,170");
        assertTrue(Game.state(), Game.state().contains("Facebook / Log in / [Log out] / Share / Invite / Back, demo, login closed"));
    }

    @Test
    public void moreGamesOpensTheListOverTheGameItsScreenshotADownloadAndItsCancelAndBackReturnsToTheGame() throws Exception {
        game = new Game(true, true);
        game.to(GameManager.SCREEN_MENU);
        // (400, 310) is the menu's More games.
        game.play.step("touch:400,310");
        assertTrue(game.play.waitFor(() -> game.play.screen().contains("[TOUCH TO DOWNLOAD FOR FREE] [TOUCH TO BUY"), 10000));
        assertTrue(game.play.top() instanceof IGP);
        assertTrue(IGP.openedFromGame);
        // Tapping a game's splash opens its screenshot screen.
        game.play.step("tap:wigp_img_splash_game");
        assertTrue(game.play.top() instanceof IGPScreenshot);
        assertTrue(game.play.screen(), game.play.screen().contains("[Sky Race] [Download] [Cancel]"));
        game.play.step("tap:Download");
        game.play.step("tap:wigp_btn_download");
        // The download has started once its progress bar passes 0.
        assertTrue(game.play.waitFor(() -> IGPDownloadFreemium.downloadProgressBar.getProgress() > 0, 5000));
        game.play.step("tap:Cancel");
        assertTrue(game.play.top() instanceof IGPScreenshot);
        File file = new File(IGPDownloadFreemium.destPath, IGPDownloadFreemium.destFileName);
        // Cancelling deletes the partly downloaded file within 2 s.
        assertTrue(game.play.waitFor(() -> !file.exists(), 2000));
        // The first back leaves the screenshot and the second leaves the list, returning to the
        // game activity.
        game.play.step("back");
        game.play.step("back");
        assertSame(game.controller.get(), game.play.top());
        // The menu's focus is still on More games.
        assertTrue(Game.state(), game.play.waitFor(() -> Game.widgets().equals("Play / Shop / Options / [More games] / Facebook"), 2000));
    }

    /** A new game whose served config's rule and pop-up asset are there finishes the first level: its level up shows the pop-up. */
    private void firstLevelUpShowsItsPopUp() throws Exception {
        game = new Game(true, true);
        // Both the served config and the promo asset must be ready before the level up.
        assertTrue(game.play.waitFor(() -> CrmManager.isInitialized() && PopUpManager.isAssetAvailable("promo"), 10000));
        game.toRun();
        // The first level's end is the level up that shows the pop-up.
        assertTrue(Game.state(), game.play.waitFor(() -> PopUpView.isVisible(), 15000));
    }

    @Test
    public void aFinishedLevelIsALevelUpWhoseServedRuleShowsItsPopUpOnceWithinItsLimitAndBackClosesIt() throws Exception {
        firstLevelUpShowsItsPopUp();
        // The pop-up shows over the results screen.
        assertEquals(GameManager.SCREEN_RESULTS, GameManager.screenId);
        // Back closes the pop-up only; the game goes on.
        game.play.step("back");
        assertFalse(PopUpView.isVisible());
        assertFalse(game.controller.get().isFinishing());
        // Go on leads to the level map, where fire starts the same level again.
        game.play.step("touch:400,280");
        assertEquals(GameManager.SCREEN_MAP, GameManager.screenId);
        // The next level up is within the hour that the impression limit allows one pop-up in.
        game.play.step("key:DPAD_CENTER");
        assertTrue(Game.state(), game.play.waitFor(() -> GameManager.screenId == GameManager.SCREEN_RESULTS, 15000));
        // Pumping 1000 ms more gives a late pop-up time to appear.
        game.play.pump(1000);
        assertFalse(PopUpView.isVisible());
    }

    @Test
    public void thePopUpsLimitHoldsForTheGameLaunchedAgainWithinTheHour() throws Exception {
        firstLevelUpShowsItsPopUp();
        game.play.step("back");
        // The game ends (the CRM keeps its counts) and is launched again.
        game.quit();
        game = new Game(true, true);
        // Only the CRM's start is awaited before the run.
        assertTrue(game.play.waitFor(() -> CrmManager.isInitialized(), 10000));
        game.toRun();
        assertTrue(Game.state(), game.play.waitFor(() -> GameManager.screenId == GameManager.SCREEN_RESULTS, 15000));
        game.play.pump(1000);
        // The count kept from the first launch still holds the pop-up back.
        assertFalse(PopUpView.isVisible());
    }

    @Test
    public void anUpgradeRowBuysTheNextLevelWithTheBankRefusesItWithItsSoundWhenShortAndTheRunUsesIt() {
        game = new Game(true);
        game.toRun();
        // A new player's power-ups last as long as their first level says.
        assertEquals(GameManager.upgradeValues[17][0].getValue() * 1000, PlayScreen.timers[4]);
        toShopWithTheRunsCoins();
        // Speed, then Magnet, two coins a level, from a bank of 5
        game.touch(160, 110);
        // Speed goes from 1 to 2 and the bank from 5 to 3. The upgrades are listed as speed, jump,
        // shield, magnet, lucky hit, bonus coins.
        assertTrue(Game.state(), Game.waitFor(() -> Game.state().endsWith("upgrades 2/1/1/1/0/0, bank 3"), 2000));
        game.touch(160, 320);
        // Magnet goes to 2 and the bank from 3 to 1.
        assertTrue(Game.state(), Game.waitFor(() -> Game.state().endsWith("upgrades 2/1/1/2/0/0, bank 1"), 2000));
        int[] sounds = {0};
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds[0]++);
        // With 1 coin left, a second speed level is refused; the refusal sound makes a media
        // player, which the counter above catches.
        game.touch(160, 110);
        assertTrue(Game.waitFor(() -> sounds[0] > 0, 2000));
        assertEquals(1, PlayScreen.getCoinsBank());
        assertEquals(2, GameManager.decode(PlayScreen.speedUpgradeLevel));
        // kept with the progress
        PlayScreen.speedUpgradeLevel = 0;
        // Clearing the field and loading again shows that the level was saved.
        GameManager.loadProgress();
        assertEquals(2, GameManager.decode(PlayScreen.speedUpgradeLevel));

        // the run's speed and magnet power-ups last as long as their second levels say, longer than the first
        game.key(KeyEvent.KEYCODE_BACK);
        assertTrue(Game.state(), Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_MENU, 2000));
        Game.settle();
        game.to(GameManager.SCREEN_MODES);
        game.to(GameManager.SCREEN_MAP);
        // Fire starts the level that the map's focus is on.
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Game.state(), Game.waitFor(() -> GameManager.gameplayActive && PlayScreen.instance != null, 3000));
        // Speed and magnet now last their second levels' seconds.
        assertEquals(GameManager.upgradeValues[14][1].getValue() * 1000, PlayScreen.timers[0]);
        assertTrue(PlayScreen.timers[0] > GameManager.upgradeValues[14][0].getValue() * 1000);
        assertEquals(GameManager.upgradeValues[17][1].getValue() * 1000, PlayScreen.timers[4]);
        assertTrue(PlayScreen.timers[4] > GameManager.upgradeValues[17][0].getValue() * 1000);
    }

    /** From a run of the first level to its end (5 coins in the bank), then the level map, the main menu and the shop. */
    private void toShopWithTheRunsCoins() {
        assertTrue(Game.state(), Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_RESULTS, 10000));
        // (400, 280) is the results screen's Go on.
        game.touch(400, 280);
        assertTrue(Game.state(), Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_MAP, 2000));
        Game.settle();
        game.key(KeyEvent.KEYCODE_BACK);
        assertTrue(Game.state(), Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_MENU, 2000));
        Game.settle();
        // (400, 170) is the main menu's Shop.
        game.touch(400, 170);
        assertTrue(Game.state(), Game.waitFor(() -> GameManager.screenId == GameManager.SCREEN_SHOP, 2000));
        Game.settle();
    }

    @Test
    public void theLuckyHitAndBonusCoinsRowsBuyTheirLevelsWhichANewGameKeepsForItsRun() {
        game = new Game(true);
        game.toRun();
        toShopWithTheRunsCoins();
        // (160, 360) is the Lucky hit row: its level goes to 1 and the bank from 5 to 3.
        game.touch(160, 360);
        assertTrue(Game.state(), Game.waitFor(() -> Game.state().endsWith("upgrades 1/1/1/1/1/0, bank 3"), 2000));
        // (160, 424) is the Bonus coins row: its level goes to 1 and the bank from 3 to 1.
        game.touch(160, 424);
        assertTrue(Game.state(), Game.waitFor(() -> Game.state().endsWith("upgrades 1/1/1/1/1/1, bank 1"), 2000));
        game.quit();
        // What the old game held in memory is gone with it.
        PlayScreen.chanceLevel = PlayScreen.coinCount = 0;

        game = new Game(true);
        game.toRun();
        // The new game reads the level bought before the quit.
        assertEquals(1, GameManager.decode(PlayScreen.chanceLevel));
        // A trail of coins the run spawns holds its share of bonus coins: at the first level a
        // quarter of 8.
        boolean[] bonus = PlayScreen.chooseBonusSlots(8);
        int count = 0;
        for (int i = 0; i < bonus.length; i++) {
            count += bonus[i] ? 1 : 0;
        }
        assertEquals(2, count);
    }

    /** The game started on a device with this SIM and the stand-in servers, in the main menu's shop. */
    private void toShop(String sim) throws Exception {
        game = new Game(true, sim);
        game.to(GameManager.SCREEN_MENU);
        game.play.step("touch:400,170");
        // The screen is checked right after step, with no wait, so the touch has already been
        // handled.
        assertEquals(GameManager.SCREEN_SHOP, GameManager.screenId);
    }

    /** The shop shows the store's packs, and waits there. */
    private void packsShown() throws Exception {
        // The two packs, each with its name, price and description, then Back.
        assertTrue(Game.state(), game.play.waitFor(() -> Game.widgets().contains("500 coins / 3.99 / A chest of coins / 100 coins / 0.99 / A bag of coins / Back"), 5000));
    }

    /** The store's refusal reaches the player, and the game goes on. */
    private void refused() throws Exception {
        // The refusal comes to the player as an alert dialog.
        assertTrue(game.play.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        assertEquals("The purchase did not go through.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // the stand-in refuses the pre-transaction: 402, code -1
        assertEquals(-4021, IapManager.getError());
        game.play.step("tap:OK");
        int frames = GameManager.frameCount;
        // Five more frames after OK show that the loop runs on.
        assertTrue(game.play.waitFor(() -> GameManager.frameCount >= frames + 5, 2000));
    }

    @Test
    public void withNoStoreForTheSimTheShopOffersTheOperatorChoiceWhichLoadsThatStoresPacks() throws Exception {
        toShop("310260:us");
        // No store matches this SIM, so the operator dialog opens over the shop, whose rows still
        // show the upgrades.
        assertTrue(game.play.waitFor(() -> StoreInfo.getInstance().autodetectDialog != null && StoreInfo.getInstance().autodetectDialog.isShowing(), 5000));
        assertTrue(Game.state(), Game.widgets().equals("Shop / [Speed] / Jump / Shield / Magnet / Lucky hit / Bonus coins / Back"));
        ((Spinner) StoreInfo.getInstance().autodetectDialog.findViewById(R.id.gdc_spin_autodetect_dialog_operator)).setSelection(1);
        game.play.step("tap:OK");
        packsShown();
        assertEquals("101", StoreInfo.getInstance().selectedStoreId);
        assertEquals(2, GameManager.itemCount);
    }

    @Test
    public void aPackBilledBySmsAsksToConfirmItsWholeTextAndTheStoresRefusalReachesThePlayer() throws Exception {
        // This SIM's store bills by SMS.
        toShop("00101:sl");
        packsShown();
        // (520, 110) is the first pack, 500 coins.
        game.play.step("touch:520,110");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(R.id.iap_confirm_message);
        assertEquals("Buy 500 coins for 3.99 EUR? It is charged to your phone bill.", message.getText().toString());
        // The confirm message fits its view: the view is at least as wide as the text's measured
        // width.
        assertTrue(message.getWidth() >= message.getPaint().measureText(message.getText().toString()));
        // while the purchase is under way the pack's description says so
        assertTrue(Game.state(), Game.waitFor(() -> Game.widgets().contains("Text 874"), 2000));
        // Buy confirms, and the store refuses.
        game.play.step("tap:Buy");
        refused();
        // Indexed storage slot 20 keeps the billing type used, SMS here.
        assertEquals("SMS", StorageUtils.readIndexed(20));
        // The focus is back on the pack.
        assertTrue(Game.state(), Game.widgets().contains("[500 coins] / 3.99 / A chest of coins"));
    }

    @Test
    public void aPackBilledByCardGoesStraightToTheStoreWhoseRefusalReachesThePlayer() throws Exception {
        toShop("00102:sl");
        packsShown();
        // (520, 250) is the second pack; card billing goes to the store without a confirm dialog.
        game.play.step("touch:520,250");
        refused();
        // The same slot keeps WAPCC for the card billing.
        assertEquals("WAPCC", StorageUtils.readIndexed(20));
    }

    @Test
    public void theGameGoesOnAfterAPackIsBoughtWithItsCoinsInTheBank() throws Exception {
        toShop("00102:sl");
        packsShown();
        Paid.set(true);
        game.play.step("touch:520,110");
        // Card billing opens its web view over the game.
        assertTrue(game.play.waitFor(() -> game.play.top() instanceof MyWebView, 5000));
        // the purchase holds the game
        assertTrue(GameManager.billingPaused);
        int frames = GameManager.frameCount;
        CardBillingTest.redirect((MyWebView) game.play.top(), StandInServer.BASE + "/cc/done?x=1&id=P42&trxid=T7&v=1.3");
        // The 500-coin pack lands in the bank.
        assertTrue(Game.state(), game.play.waitFor(() -> PlayScreen.getCoinsBank() == 500, 5000));
        // The game activity is back on top and its loop runs again.
        assertTrue(game.play.waitFor(() -> GameManager.frameCount >= frames + 5 && game.play.top() == game.controller.get(), 2000));
        assertFalse(GameManager.billingPaused);
    }
}
