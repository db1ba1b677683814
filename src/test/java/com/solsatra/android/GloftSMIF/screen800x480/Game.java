package com.solsatra.android.GloftSMIF.screen800x480;

import android.content.Intent;
import android.view.KeyEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * The game as the launcher starts it, for the game's tests: the game activity (GloftSMIF) with
 * the launcher's intent, its frame loop on a thread of its own in real time, keys through the
 * activity. state() is the line of what a player sees, which Play prints too.
 */
public final class Game {
    final ActivityController<GloftSMIF> controller;

    /** The launcher's start: a demo (IS_DEMO) or the full game (IS_FULL). */
    Game(boolean demo) {
        Intent intent = new Intent().putExtra(demo ? "IS_DEMO" : "IS_FULL", demo ? "demo" : "full");
        controller = Robolectric.buildActivity(GloftSMIF.class, intent).setup();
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

    /** From the title through the level map (fire on each) to a run of the first level. */
    void toRun() {
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        if (!waitFor(() -> GameManager.screenId == GameManager.SCREEN_MAP, 3000)) {
            throw new AssertionError(state());
        }
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        if (!waitFor(() -> GameManager.gameplayActive && PlayScreen.instance != null, 3000)) {
            throw new AssertionError(state());
        }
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
     * What the player sees: the screen, and in a run the level, the player, coins, score, lives and
     * revives, the power-ups on and the boss's health; a dialog's texts, a hint's text, and on the
     * level map the levels finished.
     */
    public static String state() {
        if (GameManager.instance == null) {
            return "no game";
        }
        int screen = GameManager.screenId;
        String line = (screen == GameManager.SCREEN_TITLE ? "title" : screen == GameManager.SCREEN_MAP ? "level map"
                : screen == GameManager.SCREEN_RUN ? "run" : screen == GameManager.SCREEN_CONTINUE ? "continue?"
                : screen == GameManager.SCREEN_RESULTS ? "results" : "screen " + screen)
                + (GameManager.paused ? " (paused)" : "") + (GameManager.isDemo() ? ", demo" : "");
        PlayScreen player = PlayScreen.instance;
        if (GameManager.gameplayActive && player != null) {
            String pose = player.subState2 == 1 ? "on the ground" : player.subState2 == 2 ? "in the air" : player.subState2 == 9 ? "down" : "state " + player.subState2;
            line += ", level " + GameManager.levelId + ", player at " + playerX() + "," + playerY() + " " + pose
                    + ", coins " + PlayScreen.getTotalCoins() + ", score " + PlayScreen.computeScore()
                    + ", lives " + player.getValueA() + "/" + player.getValueB()
                    + ", revives " + (GameManager.canContinue() ? 1 : 0)
                    + powerUps()
                    + (Actor.activeBoss != null ? ", boss health " + Actor.activeBoss.params[7] : "");
        }
        DialogPlayer dialog = DialogPlayer.instance;
        line += (dialog != null && dialog.playing ? ", dialog of texts " + dialog.entryIndex + " to " + dialog.endIndex : "")
                + (GameManager.hintVisible ? ", hint " + GameManager.hintTextId : "")
                + (screen == GameManager.SCREEN_MAP ? ", levels finished " + finished() : "");
        return line + ", bank " + PlayScreen.getCoinsBank();
    }
}
