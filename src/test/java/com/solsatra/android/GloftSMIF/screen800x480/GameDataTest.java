/*
 * Loads game data the way the running game does and checks what comes out: one sprite from a
 * package, and the first level's section with where its player and coins are placed. Each test
 * first hands a Robolectric activity to ActivityWrapper so the loaders have a context to read
 * through.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;
import com.solsatra.android.wrapper.ActivityWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MicroeditionTestRunner.class)
public class GameDataTest {

    @Before
    public void setUp() {
        ActivityWrapper.init(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void aSpriteOfThePackLoadsWithTheFramesModulesAndAnimationsWritten() {
        // Sprites are requested between loadPackage and finishLoading, and their counts are read
        // only after finishLoading. Slot 1 of this package gives null rather than a sprite.
        GameManager.loadPackage("/5");
        SpriteFont player = GameManager.loadSprite(0, 0, 0, true, false);
        SpriteFont missing = GameManager.loadSprite(1, 0, 0, true, false);
        GameManager.finishLoading();
        assertEquals(49, player.getFrameCount());
        assertEquals(12, player.entryCount);
        assertEquals(224, player.getSequenceCount());
        assertNull(missing);
    }

    @Test
    public void theFirstLevelLoadsIntoAChainWithThePlayerAndTheCoinsWhereTheDataPutThem() {
        GameManager.loadLevels();
        // A spawn at the origin is added before the chain's head is taken. That head then becomes
        // the current map and is loaded.
        LevelSegment.addSpawn(0, 0, 0, 0);
        LevelSegment first = LevelSegment.head;
        GameManager.currentMap = first;
        GameManager.loadSection(first, 0, 1);
        int x = first.scrollX;
        int y = first.yPosition;
        // Positions are fixed point with 8 fraction bits, offset by the segment's scroll and y.
        // The shift binds after the addition, so this is (100 + x) << 8, which is 25600 when x is
        // 0.
        assertEquals(100 + x << 8, PlayScreen.instance.posX2);
        assertEquals(416 + y << 8, PlayScreen.instance.posY2);
        int coins = 0;
        for (int i = 0; i < GameObject.entityCount; i++) {
            GameObject object = GameObject.entities[i];
            if (object.type == 64) {
                // Coins of type 64 are spaced 40 apart starting at 400, in the order they are
                // loaded. For example, the third coin (coins = 2) expects (480 + x) << 8.
                assertEquals(400 + 40 * coins + x << 8, object.posX2);
                assertEquals(416 + y << 8, object.posY2);
                assertEquals(1, object.activeFlag);
                coins++;
            }
        }
        assertEquals(5, coins);
    }
}
