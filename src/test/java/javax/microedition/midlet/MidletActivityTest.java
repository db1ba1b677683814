/*
 * Checks how the MIDlet activity maps Android's lifecycle onto startApp, pauseApp and destroyApp,
 * using a Game that records each call in order. It also checks the static fields MIDlet sets while
 * running, the keep-screen-on window flag, app properties read through getAppProperty and
 * MIDlet.d, and that a phone call pauses and resumes looping sound.
 */
package javax.microedition.midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(MicroeditionTestRunner.class)
public class MidletActivityTest {

    /** A MIDlet like screen800x480.GloftSMIF that records what the host calls. */
    public static class Game extends MIDlet {
        /**
         * The lists are compared whole, so an extra or repeated lifecycle call fails the test.
         */
        final List<String> calls = new ArrayList<String>();

        @Override
        public void startApp() {
            calls.add("startApp");
        }

        @Override
        public void pauseApp() {
            calls.add("pauseApp");
        }

        @Override
        public void destroyApp() {
            calls.add("destroyApp");
        }
    }

    @Test
    public void theActivityLifecycleStartsPausesAndQuitsTheMidlet() {
        ActivityController<Game> controller = Robolectric.buildActivity(Game.class,
                new Intent().putExtra("IS_DEMO", "demo")).setup();
        Game game = controller.get();
        assertTrue(MIDlet.bvg);
        assertSame(game, MIDlet.buy);
        assertEquals(Arrays.asList("startApp"), game.calls);
        // The window keeps the screen on while resumed; the check after pause shows the flag is
        // cleared.
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        controller.pause();
        assertEquals(Arrays.asList("startApp", "pauseApp"), game.calls);
        assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // destroy is the step that adds destroyApp; afterwards MIDlet.buy, which held this game,
        // is null.
        controller.stop().destroy();
        assertEquals(Arrays.asList("startApp", "pauseApp", "destroyApp"), game.calls);
        assertNull(MIDlet.buy);
    }

    @Test
    public void appPropertiesComeFromTheBuildsFile() {
        // create() alone is enough here: the properties are read without the MIDlet being started.
        Game game = Robolectric.buildActivity(Game.class).create().get();
        assertEquals("GloftSMIF", MIDlet.d(game, "MIDlet-Name"));
        assertEquals("6686", game.getAppProperty("PHONE-MODEL"));
        // A key the properties do not hold gives null.
        assertNull(MIDlet.d(game, "MIDLET-FULLVERSION-URL"));
    }

    @Test
    public void aPhoneCallPausesTheSoundAndItsEndResumesIt() {
        final ShadowMediaPlayer[] media = new ShadowMediaPlayer[1];
        // The same 100 ms media and shadow capture as PlayerTest; the one-element array lets the
        // lambda store the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer created) -> media[0] = created);
        ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
        javax.microedition.media.Player player = javax.microedition.media.Manager.createPlayer(new ByteArrayInputStream(new byte[64]));
        player.setLoopCount(-1);
        player.start();

        TelephonyManager telephony = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
        // The ringing state pauses the looping sound at once, with no looper idle, and the idle
        // state starts it again.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(ShadowMediaPlayer.State.PAUSED, media[0].getState());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(ShadowMediaPlayer.State.STARTED, media[0].getState());
        player.close();
        // Closes the player and runs the activity to destroy, so this test's MIDlet is not left
        // running.
        controller.pause().stop().destroy();
    }
}
