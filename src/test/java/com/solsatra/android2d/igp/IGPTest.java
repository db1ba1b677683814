/*
 * Checks the two ways the in-game list gets its games from the local StandInServer. The loading
 * screen downloads the mix and its images and then opens IGP; IGP on its own reads a mix already
 * stored on disk. setUp points MixUpdateTask at the server and gives ActivityWrapper a host
 * activity before either path runs. waitForStart is a package-visible helper that pumps the main
 * looper until an activity start is recorded.
 */
package com.solsatra.android2d.igp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;
import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MicroeditionTestRunner.class)
public class IGPTest {

    @Before
    public void setUp() {
        StandInServer.start();
        MixUpdateTask.mixServer = StandInServer.BASE + "/digp/";
        // the host activity (launcher or game) that opens the IGP
        ActivityWrapper.init(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** Runs the main looper until the activity has started another one. */
    static Intent waitForStart(Activity activity) throws InterruptedException {
        Intent next = null;
        // Polls up to 1000 times, 10 ms apart; a start only shows up once queued work on the main
        // looper has run, so each round idles before it checks.
        for (int i = 0; i < 1000 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull("no activity started", next);
        return next;
    }

    @Test
    public void theLoadingScreenStoresTheMixAndItsImagesThenOpensTheList() throws Exception {
        IGPLoading loading = Robolectric.buildActivity(IGPLoading.class).setup().get();
        Intent next = waitForStart(loading);
        assertEquals(IGP.class.getName(), next.getComponent().getClassName());
        assertEquals(12, loading.progressBar.getProgress());
        assertFalse(IGP.userAgent.isEmpty());

        // loadMix reads back the copy the loading screen saved; the server's mix is expected to
        // hold four games.
        ArrayList<GameItem> mix = MixUpdateTask.loadMix("IGPMixTemp.xml");
        assertEquals(4, mix.size());
        for (GameItem game : mix) {
            assertTrue(game.mainFile, IgpUtils.hasLocalFile(game.mainFile));
            assertTrue(game.splashFile, IgpUtils.hasLocalFile(game.splashFile));
            // Type 2 is what IgpXmlParserTest expects for an html5 product; no logo file is
            // checked for it.
            if (game.type != 2) {
                assertTrue(game.logoFile, IgpUtils.hasLocalFile(game.logoFile));
            }
        }
    }

    @Test
    public void theListShowsTheCompatibleGamesOfTheStoredMix() throws Exception {
        // Stores the parser test's two-product MIX as IGPNewMix.xml, so IGP builds its list from
        // disk with no download.
        IgpUtils.ensureStorageDir();
        FileOutputStream out = new FileOutputStream(new File(IgpUtils.storageDir(), "IGPNewMix.xml"));
        out.write(IgpXmlParserTest.MIX.getBytes("UTF-8"));
        out.close();

        IGP igp = Robolectric.buildActivity(IGP.class).setup().get();
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) igp.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Only the product with compatible="1" is expected in the list; the incompatible one is
        // left out.
        assertEquals(1, list.getAdapter().getCount());
        GameItem game = (GameItem) list.getAdapter().getItem(0);
        assertEquals("SKYR", game.gameId);
        assertEquals(0, game.position);
        // The URL is built on the mix server set in setUp, so it starts with the local server's
        // game path followed by the game id.
        assertTrue(game.url, game.url.startsWith(StandInServer.BASE + "/digp/igp/game/SKYR"));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(igp.getString(R.string.wdigp_touch_here_free), ((TextView) row.findViewById(R.id.wigp_tv_hint)).getText().toString());
    }
}
