package com.solsatra.android.GloftSMIF.screen800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;
import com.solsatra.android.wrapper.ActivityWrapper;

/**
 * handleEvent(event, a, b) reaches each object type's own dispatcher: set up (-1), then a tick (0).
 * The records are level records as createEntity reads them, with the game's data read as a new
 * game reads it: the player's slot 4 is its sprite (0), the other records have none (-1), and
 * the marker loads its own.
 */
@RunWith(MicroeditionTestRunner.class)
public class GameObjectEventsTest {

    private PlayScreen player;

    private static short[] record(int... values) {
        short[] data = new short[28];
        for (int i = 0; i < values.length; i++) {
            data[i] = (short) values[i];
        }
        return data;
    }

    @Before
    public void setUp() {
        // The game's data as a new game reads it: the sprite table, the player's sprite (slot 0).
        ActivityWrapper.init(Robolectric.buildActivity(Activity.class).setup().get());
        new GameManager(null, null);
        GameObject.clearAllLists();
        PlayScreen.instance = null;
        player = (PlayScreen) GameObject.createEntity(0, 0, record(0, -1, 100, 200, 0, 0, 0, 260));
    }

    @Test
    public void thePlayerGetsItsEventsThroughOnMessage() {
        // The player in the first level, as a run makes it.
        GameManager.startLevel();
        Actor.cameraX = 50;
        Actor.cameraY = 40;
        PlayScreen.instance.handleEvent(-1, 0, 0);
        // onMessage's reset (-1, not -2) zeroes the camera.
        assertEquals(0, Actor.cameraX);
        assertEquals(0, Actor.cameraY);
    }

    @Test
    public void triggerAndCameraZonesBuildTheirRectanglesOnSetUp() {
        // Type 43, a camera zone: its params[0] takes the bits of slot 5, its box slots 6 and 7.
        GameObject zone = GameObject.createEntity(43, 0, record(43, -1, 10, 20, 0, 5, 30, 40));
        zone.handleEvent(-1, 0, 0);
        assertEquals(5, zone.params[0]);
        assertEquals(30 << 8, zone.bounds[2] - zone.bounds[0]);
        assertEquals(40 << 8, zone.bounds[3] - zone.bounds[1]);

        // Type 41, a level trigger of kind 1: the player inside it sets game state 4, which
        // finishes the level, and the trigger is done.
        GameObject trigger = GameObject.createEntity(41, 0, record(41, -1, 90, 190, 0, 1, 50, 50, -1));
        trigger.handleEvent(-1, 0, 0);
        trigger.handleEvent(0, -1, -1);
        assertTrue(trigger.isRefreshRequested());
        assertEquals(4, GameManager.state);
        assertTrue(GameManager.levelFinished);
    }

    @Test
    public void aFormationPieceAndAMarkerRunTheirFirstSubState() {
        // Type 64 (onEvent): set-up resets the piece to sub-state 0 and, with slot 8 set, flags it.
        Actor piece = (Actor) GameObject.createEntity(64, 0, record(64, -1, 300, 200, -1, 0, 0, 200, 2));
        piece.handleEvent(-1, 0, 0);
        assertEquals(0, piece.subState);
        assertTrue(piece.hasFlag(1024));

        // Type 16 of kind 7 (dispatchEvent), with its sprite: set-up enters sub-state 1; once the
        // player is to its right, a tick moves it on to 3.
        Actor marker = Actor.createMarker(7, 0, 0, 50 << 8, 0, 0);
        assertEquals(1, marker.subState);
        player.posX2 = marker.posX2 + 256;
        marker.handleEvent(0, -1, -1);
        assertEquals(3, marker.subState);
    }

    @Test
    public void theCameraFollowsItsTarget() {
        GameObject camera = GameObject.createEntity(201, 0, record(201, -1, 0, 0));
        camera.handleEvent(-1, 0, 0);
        Actor.cameraTarget[3] = 0;
        Actor.setCameraTarget(120, 0, 0, 3);
        camera.handleEvent(0, -1, -1);
        // Mode 3 snaps to the target, and the committed position is the one the world is culled
        // with.
        assertEquals(120, Actor.cameraX);
        assertEquals(120 << 8, GameObject.viewRect[0]);
    }
}
