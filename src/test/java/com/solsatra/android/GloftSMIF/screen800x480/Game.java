package com.solsatra.android.GloftSMIF.screen800x480;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android.GloftSMIF.Play;
import com.solsatra.android2d.popup.PopUpView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * The game as the launcher starts it, for the game's tests: the game activity (GloftSMIF) with
 * the launcher's intent, started by the device (Play), its frame loop on a thread of its own in
 * real time, keys through the activity. state() is the line of what a player sees, which Play
 * prints too. The jobs that leave the game's activity or reach the servers run the device
 * (play.pump, play.step, play.waitFor), which follows the activities the game starts.
 */
public final class Game {
    final Play play = new Play();
    final ActivityController<GloftSMIF> controller;

    /** The launcher's start: a demo (IS_DEMO) or the full game (IS_FULL). */
    Game(boolean demo) {
        this(demo, false);
    }

    /** With servers, the device has the stand-in servers (Play.device) before the game starts. */
    Game(boolean demo, boolean servers) {
        this(demo, servers ? "310260:us" : null);
    }

    /** The device has the stand-in servers and this SIM (Play.device, MCCMNC:cc) before the game starts; with none, neither. */
    @SuppressWarnings("unchecked")
    Game(boolean demo, String sim) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GloftSMIF.class).putExtra(demo ? "IS_DEMO" : "IS_FULL", demo ? "demo" : "full");
        Play.media();
        try {
            if (sim != null) {
                play.device(sim);
            }
            controller = (ActivityController<GloftSMIF>) play.start(intent);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A key pressed and released on the device. */
    void key(int keyCode) {
        press(keyCode);
        release(keyCode);
    }

    void press(int keyCode) {
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    void release(int keyCode) {
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** From the title through the main menu (Play), the mode screen (Story) and the level map to a run of the first level: fire on each. */
    void toRun() {
        toRun(0);
    }

    /** The same to a run of the level: on the level map, right moves to its button. */
    void toRun(int level) {
        toRun(GameManager.MODE_STORY, level);
    }

    /** The same in the mode: on the mode screen, down moves to its button. */
    void toRun(int mode, int level) {
        to(GameManager.SCREEN_MENU);
        to(GameManager.SCREEN_MODES);
        moveFocus(KeyEvent.KEYCODE_DPAD_DOWN, mode);
        to(GameManager.SCREEN_MAP);
        moveFocus(KeyEvent.KEYCODE_DPAD_RIGHT, level);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        if (!waitFor(() -> GameManager.gameplayActive && PlayScreen.instance != null, 3000)) {
            throw new AssertionError(state());
        }
    }

    /** The key moves the screen's focus on, button by button, to its button of that index. */
    private void moveFocus(int keyCode, int index) {
        for (int i = 1; i <= index; i++) {
            int cursor = i;
            key(keyCode);
            if (!waitFor(() -> GameManager.gridCursor == cursor, 1000)) {
                throw new AssertionError(state());
            }
        }
    }

    /** Fire, and the screen it leads to. */
    void to(int screen) {
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        if (!waitFor(() -> GameManager.screenId == screen, 3000)) {
            throw new AssertionError(state());
        }
        settle();
    }

    /** A few frames of the screen shown: it is set up, and the input that led to it is behind it. */
    static void settle() {
        int frames = GameManager.frameCount;
        waitFor(() -> GameManager.frameCount >= frames + 2, 2000);
    }

    /** A touch of the screen at (x, y): pressed and released. */
    void touch(int x, int y) {
        long time = SystemClock.uptimeMillis();
        controller.get().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        controller.get().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The game quits as the system ends its activity. */
    void quit() {
        controller.pause().stop().destroy();
    }

    /** Lets the game run until the condition holds, at most ms of real time. */
    static boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** The player's x and y in the map it runs on, in pixels. */
    static int playerX() {
        return (PlayScreen.instance.posX2 >> 8) - GameManager.currentMap.scrollX;
    }

    static int playerY() {
        return (PlayScreen.instance.posY2 >> 8) - GameManager.currentMap.yPosition;
    }

    /** The power-ups on (PlayScreen's bits: 1 the race, 2 the magnet, 8 the shield, 16 the shots), e.g. ", power-ups 2 8". */
    static String powerUps() {
        String on = "";
        for (int bit = 1; bit <= 16; bit <<= 1) {
            on += PlayScreen.hasPowerUp(bit) ? " " + bit : "";
        }
        return on.isEmpty() ? "" : ", power-ups" + on;
    }

    /** The levels the progress holds as finished, e.g. "0 2", or "none". */
    static String finished() {
        String levels = "";
        for (int level = 0; level < GameManager.levelProgress[0].length; level++) {
            levels += GameManager.levelProgress[0][level] == GameManager.LEVEL_FINISHED ? " " + level : "";
        }
        return levels.isEmpty() ? "none" : levels.substring(1);
    }

    /**
     * The hint a hint actor draws (while the player is in its area, until its key), e.g. ", hint
     * 601": the draw list holds the actor, which has not hidden itself (flag 16).
     */
    static String hint() {
        for (int i = 0; i < GameObject.listCount; i++) {
            GameObject actor = GameObject.allActors[i];
            if (actor != null && actor.type == 10 && GameManager.isHintActor((Actor) actor) && !actor.hasFlag(16)) {
                return ", hint " + GameManager.hintTextId;
            }
        }
        return "";
    }

    /** The screens by id, as Game.state names them. */
    private static final String[] SCREENS = new String[22];

    static {
        SCREENS[GameManager.SCREEN_TITLE] = "title";
        SCREENS[GameManager.SCREEN_MENU] = "main menu";
        SCREENS[GameManager.SCREEN_MAP] = "level map";
        SCREENS[GameManager.SCREEN_MODES] = "modes";
        SCREENS[GameManager.SCREEN_RUN] = "run";
        SCREENS[GameManager.SCREEN_PAUSE] = "pause";
        SCREENS[GameManager.SCREEN_CONTINUE] = "continue?";
        SCREENS[GameManager.SCREEN_RESULTS] = "results";
        SCREENS[GameManager.SCREEN_SHOP] = "shop";
        SCREENS[GameManager.SCREEN_OPTIONS] = "options";
        SCREENS[GameManager.SCREEN_FACEBOOK] = "Facebook";
        SCREENS[GameManager.SCREEN_LANGUAGE] = "language";
        SCREENS[GameManager.SCREEN_CHARACTER] = "character";
    }

    /**
     * The texts the screen's widgets show, in their order, separated by " / "; the text on the
     * button that has the focus (drawn highlighted) is in brackets.
     */
    static String widgets() {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < GameObject.cellCount; i++) {
            GameObject widget = GameObject.cells[i];
            if (widget != null && widget.label != null && widget.label.length() > 0) {
                texts.append(texts.length() > 0 ? " / " : "").append(onFocus(widget) ? "[" + widget.label + "]" : widget.label);
            }
        }
        return texts.toString();
    }

    /** The widget lies on the focused button: its place is in the button's bounds {x, y, width, height}. */
    private static boolean onFocus(GameObject widget) {
        GameObject[] buttons = GameManager.gridEntries;
        int cursor = GameManager.gridCursor;
        if (cursor >= buttons.length || !buttons[cursor].isActive()) {
            return false;
        }
        int[] b = buttons[cursor].bounds;
        return widget.posX >= b[0] && widget.posX < b[0] + b[2] && widget.posY >= b[1] && widget.posY < b[1] + b[3];
    }

    /** The modes by number (GameManager.MODE_STORY ...), as Game.state names them. */
    private static final String[] MODES = {"story", "endless", "challenge", "replay", "tutorial", "alternate"};

    private static final String[] LOGIN = {"none", "opened", "error", "closed", "cancelled"};
    private static final String[] SHARE = {"none", "posted", "cancelled", "error"};
    private static final String[] REQUEST = {"none", "sent", "cancelled", "error", "sent to no friend"};

    /**
     * What Facebook reported to the game (login, share, request, the friends requests were sent
     * to), and the pictures drawn: the player's, then how many of the friends'.
     */
    static String facebook() {
        int pictures = 0;
        for (int i = 0; GameManager.mainItems != null && i < GameManager.mainItems.length; i++) {
            pictures += ProfileCache.contains(GameManager.mainItems[i].getId()) ? 1 : 0;
        }
        return ", login " + LOGIN[GameManager.loginState] + ", share " + SHARE[GameManager.shareState + 1]
                + ", request " + REQUEST[GameManager.requestState + 1] + ", requests sent " + GameManager.requestsSent
                + ", pictures: " + (GameManager.player != null && ProfileCache.cachedTexture != null ? "player" : "no player")
                + ", " + pictures + " friends";
    }

    /**
     * What the player sees: the screen and its widgets' texts (and a pop-up over them), in a run
     * its mode (but the story's), the level, the player, coins, score, lives and revives, the
     * power-ups on, the boss's health and a reward found, in the shop the upgrades' levels (speed, jump, shield, magnet, lucky hit, bonus coins), on the options'
     * screens the settings (sound and music on or off, the language and the character); a dialog's
     * texts, a hint's text, on the level map the levels finished and the mode chosen (but the
     * story), and the coin bank.
     */
    public static String state() {
        if (GameManager.instance == null) {
            return "no game";
        }
        int screen = GameManager.screenId;
        String texts = widgets();
        String line = (SCREENS[screen] != null ? SCREENS[screen] : "screen " + screen) + (texts.length() > 0 ? ": " + texts : "")
                + (GameManager.paused ? " (paused)" : "") + (GameManager.isDemo() ? ", demo" : "")
                + (screen == GameManager.SCREEN_FACEBOOK ? facebook() : "") + (PopUpView.isVisible() ? ", a pop-up over it" : "");
        PlayScreen player = PlayScreen.instance;
        if (GameManager.gameplayActive && player != null) {
            String pose = player.subState2 == 1 ? "on the ground" : player.subState2 == 2 ? "in the air" : player.subState2 == 9 ? "down" : "state " + player.subState2;
            line += (GameManager.gameMode != GameManager.MODE_STORY ? ", " + MODES[GameManager.gameMode] : "")
                    + ", level " + GameManager.levelId + ", player at " + playerX() + "," + playerY() + " " + pose
                    + ", coins " + PlayScreen.getTotalCoins() + ", score " + PlayScreen.computeScore()
                    + ", lives " + player.getValueA() + "/" + player.getValueB()
                    + ", revives " + (GameManager.canContinue() ? 1 : 0)
                    + powerUps()
                    + (Actor.activeBoss != null ? ", boss health " + Actor.activeBoss.params[7] : "")
                    + (GameManager.rewardGiven ? ", reward found" : "");
        }
        if (screen == GameManager.SCREEN_OPTIONS || screen == GameManager.SCREEN_LANGUAGE || screen == GameManager.SCREEN_CHARACTER) {
            line += ", sound " + (PlayScreen.soundOn ? "on" : "off") + ", music " + (PlayScreen.musicOn ? "on" : "off")
                    + ", language " + GameManager.languageTable[GameManager.languageId][1] + ", character " + (PlayScreen.characterId + 1);
        }
        if (screen == GameManager.SCREEN_SHOP) {
            line += ", upgrades " + GameManager.decode(PlayScreen.speedUpgradeLevel) + "/" + GameManager.decode(PlayScreen.jumpUpgradeLevel)
                    + "/" + GameManager.decode(PlayScreen.shieldUpgradeLevel) + "/" + GameManager.decode(PlayScreen.magnetUpgradeLevel)
                    + "/" + GameManager.decode(PlayScreen.chanceLevel) + "/" + GameManager.decode(PlayScreen.coinCount);
        }
        DialogPlayer dialog = DialogPlayer.instance;
        line += (dialog != null && dialog.playing ? ", dialog of texts " + dialog.entryIndex + " to " + dialog.endIndex : "")
                + (GameManager.gameplayActive ? hint() : "")
                + (screen == GameManager.SCREEN_MAP ? ", levels finished " + finished() : "")
                + (screen == GameManager.SCREEN_MAP && GameManager.chosenMode != GameManager.MODE_STORY ? ", " + MODES[GameManager.chosenMode] : "");
        return line + ", bank " + PlayScreen.getCoinsBank();
    }
}
