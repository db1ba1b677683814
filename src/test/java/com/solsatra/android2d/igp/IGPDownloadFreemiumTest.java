/*
 * Drives the in-game list through to a freemium download against the local StandInServer, then
 * checks how the download ends and how it is cancelled. The @Before method walks the UI in order:
 * it fetches the mix, opens the list, taps the first game's splash and confirms Download in the
 * screenshot dialog. It then starts IGPDownloadFreemium and taps its download button. Each test
 * then pumps the main looper while the background AsyncTask runs. It reads the static
 * downloadTask, downloadProgressBar and downloadCaption that the activity sets.
 */
package com.solsatra.android2d.igp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;
import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.standin.StandInServer;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(MicroeditionTestRunner.class)
public class IGPDownloadFreemiumTest {

    private IGPDownloadFreemium download;

    /** From the list, a tap on the freemium game's splash, then Download in its screenshot dialog. */
    @Before
    public void openTheDownloadOfTheFirstGame() throws Exception {
        StandInServer.start();
        // The mix URL must point at the local server before MixUpdateTask runs, and
        // ActivityWrapper needs a host activity first. run() is called directly, so the mix is
        // already stored when IGP is built below.
        MixUpdateTask.mixServer = StandInServer.BASE + "/digp/";
        ActivityWrapper.init(Robolectric.buildActivity(Activity.class).setup().get());
        IgpUtils.ensureStorageDir();
        new MixUpdateTask().run();

        IGP igp = Robolectric.buildActivity(IGP.class).setup().get();
        // The list is the first child of the first child of the content view; this cast chain
        // breaks if IGP nests its list differently.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) igp.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        list.getChildAt(0).findViewById(R.id.wigp_img_splash_game).performClick();
        Intent screenshots = shadowOf(igp).getNextStartedActivity();
        assertEquals(IGPScreenshot.class.getName(), screenshots.getComponent().getClassName());
        // GAME_TYPE 0 is the type IgpXmlParserTest expects for a product whose <type> is freemium.
        assertEquals(0, screenshots.getIntExtra("GAME_TYPE", -1));

        IGPScreenshot screenshot = Robolectric.buildActivity(IGPScreenshot.class, screenshots).setup().get();
        assertEquals("SKYR", IGPScreenshot.currentGame.gameId);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(screenshot.getString(R.string.wdigp_download), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work the click queued on the main looper run before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screenshot).getNextStartedActivity();
        assertEquals(IGPDownloadFreemium.class.getName(), next.getComponent().getClassName());

        download = Robolectric.buildActivity(IGPDownloadFreemium.class, next).setup().get();
        // Both tests begin from here, with the download task already started by this button.
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.wigp_btn_download).performClick();
    }

    /** Runs the main looper until the download task has ended. */
    private void waitForTheTask() throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds; the final idle then delivers what the
        // task posted last to the main thread, such as its onPostExecute.
        for (int i = 0; i < 1000 && IGPDownloadFreemium.downloadTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AsyncTask.Status.FINISHED, IGPDownloadFreemium.downloadTask.getStatus());
    }

    @Test
    public void downloadFetchesTheFileWithItsProgress() throws Exception {
        waitForTheTask();
        File file = new File(IGPDownloadFreemium.getDestinationPath(), "SKYR.apk");
        // The local server is expected to send 64 blocks of 4096 bytes, 262144 bytes in all.
        assertEquals(4096L * 64, file.length());
        assertEquals(100, IGPDownloadFreemium.downloadProgressBar.getProgress());
        assertEquals(download.getString(R.string.wdigp_download_done, file.getPath()), IGPDownloadFreemium.downloadCaption.getText().toString());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        // Waits up to 1000 rounds of 5 ms for the first progress update, so the cancel below lands
        // mid-download; a file that arrived in one step would break the next assert.
        for (int i = 0; i < 1000 && IGPDownloadFreemium.downloadProgressBar.getProgress() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        int progress = IGPDownloadFreemium.downloadProgressBar.getProgress();
        assertTrue(progress > 0 && progress < 100);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The download dialog's negative button is expected to cancel the task, finish the
        // activity and remove the partly written file.
        shadowOf(Looper.getMainLooper()).idle();
        waitForTheTask();
        assertTrue(IGPDownloadFreemium.downloadTask.isCancelled());
        assertTrue(download.isFinishing());
        assertFalse(new File(IGPDownloadFreemium.getDestinationPath(), "SKYR.apk").exists());
    }
}
