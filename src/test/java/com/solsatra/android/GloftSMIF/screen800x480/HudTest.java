/*
 * Drives one scripted cutscene through Hud using a hand-built script table in GameManager. setUp
 * loads language 0 and package "/0", puts one sprite font in two GameManager slots, and installs a
 * three-row script. The test then steps Hud.updateAll one frame at a time. It checks the control
 * flag, the DialogPlayer that step 1 opens, and that the script halts while that dialog is up.
 * Finally, a soft-left press fed through keyPressed and updateInput skips to the end and finishes
 * the level.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;
import com.solsatra.android.wrapper.ActivityWrapper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MicroeditionTestRunner.class)
public class HudTest {

    @Before
    public void setUp() {
        ActivityWrapper.init(Robolectric.buildActivity(Activity.class).setup().get());
        GLLib.loadStrings(0);
        GameManager.loadPackage("/0");
        SpriteFont font = GameManager.loadSprite(0, 0, 0, true, false);
        GameManager.texts[54] = font;
        GameManager.spriteAssets[3] = font;
        // Script 7 of phase 1, three rows: controls off at step 0, the dialog of text 869 at
        // step 1 (waiting for a key), the interface hidden at step 2.
        GameManager.scriptKeys = new int[] {7 | 1 << 16};
        // The key holds script 7 in the low bits and phase 1 from bit 16 up: 7 | 1 << 16 = 65543,
        // matching the phase set on Hud.current and Hud.makeKey(7, 1).
        GameManager.scriptData = new byte[][][] {{row(0, 47, 2), row(1, 102, -1, 869, 869, 0, 1), row(2, 47, 13)}};
        GameManager.touchEnabled = true;
        GameManager.interfaceHidden = false;
    }

    /** One row of object kind 0: its block at frame runs one op; the last two bytes give where it starts (4). */
    private static byte[] row(int frame, int op, int... args) {
        // The size is 10 bytes plus two per argument, each argument stored low byte first. For
        // row(1, 102, -1, 869, 869, 0, 1) that gives 20 bytes: -1 becomes 0xFF 0xFF, 869 becomes
        // 101 then 3, and the start offset 4 lands at index 18, just past the last argument at 17.
        byte[] row = new byte[10 + 2 * args.length];
        row[4] = (byte) frame;
        row[6] = 1;
        row[7] = (byte) op;
        for (int i = 0; i < args.length; i++) {
            row[8 + 2 * i] = (byte) args[i];
            row[9 + 2 * i] = (byte) (args[i] >> 8);
        }
        row[row.length - 2] = 4;
        return row;
    }

    @Test
    public void aCutsceneRunsStepByStepWaitsOnItsDialogAndASkipEndsIt() throws Exception {
        Hud.current = new Hud();
        Hud.current.phase = 1;
        Hud.current.begin(Hud.makeKey(7, 1), null);
        Hud.current.resume();
        Hud.dialogMode = true;

        // First update: step 0 only turns touch controls off, and no dialog exists yet.
        Hud.updateAll();
        assertFalse(GameManager.touchEnabled);
        assertNull(DialogPlayer.instance);

        Hud.updateAll();
        assertNotNull(DialogPlayer.instance);
        assertTrue(DialogPlayer.instance.playing);
        // entryIndex is private, so reflection reads which text the dialog opened; it must equal
        // the row's 869 argument.
        Field entry = DialogPlayer.class.getDeclaredField("entryIndex");
        entry.setAccessible(true);
        assertEquals(869, entry.getInt(DialogPlayer.instance));
        assertEquals("Text 869", GameManager.getText(869));

        Hud.updateAll();
        assertFalse("the script stands still while its dialog is open", GameManager.interfaceHidden);

        // The soft-left press is recorded by keyPressed and taken in by updateInput before the
        // next updateAll acts on it.
        GameManager.keyPressed(KeyEvent.KEYCODE_SOFT_LEFT);
        GameManager.updateInput();
        Hud.updateAll();
        assertTrue("the skip runs the rest of the script", GameManager.interfaceHidden);
        // The skip's state 38 finishes the level.
        assertEquals(38, GameManager.state);
        assertTrue(GameManager.levelFinished);
        assertNull(DialogPlayer.instance);
        assertNull(Hud.current);
        assertTrue(GameManager.touchEnabled);
    }
}
