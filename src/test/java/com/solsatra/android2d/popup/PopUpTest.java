/*
 * Runs the pop-up path end to end. An asset zip is downloaded from GameBackend, unpacked under
 * popup_lib_wd, shown in a web view placed over the game, and closed from its exit link. Setup
 * points HestiaManager at the local backend, initialises the wrapper and web view, and waits for
 * PopUpManager's downloader to be ready. Two other tests use different inputs: one serves a
 * chunked body from its own HttpServer, and one writes a config.json whose layout cannot fit
 * 800x480, to check that showPopUp refuses it.
 */
package com.solsatra.android2d.popup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.support.a.a_2;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;
import com.solsatra.android.GloftSMIF.screen800x480.GameObject;
import com.solsatra.android.GloftSMIF.screen800x480.HestiaManager;
import com.solsatra.android.GloftSMIF.screen800x480.SecureGiftRequests;
import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.standin.GameBackend;
import com.solsatra.standin.StandInServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MicroeditionTestRunner.class)
public class PopUpTest {

    private Activity activity;
    private PopUpManager manager;

    /** What the game's start does (GameManager): the web view's place over the game, the asset downloader. */
    @Before
    public void startTheGame() throws Exception {
        StandInServer.start();
        HestiaManager.url = GameBackend.URL;
        activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        ActivityWrapper.init(activity);
        // A fixed ANDROID_ID, so the device id read from Settings is the same on every run.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "pop-up-test");
        SurveyBridge.initWebView();
        manager = PopUpManager.getInstance();
        manager.startUpdate("SMIF", "en");
        // Waits up to 500 × 10 ms = 5 s. The tests go on even if the downloader is not ready, and
        // then fail on their own assertions.
        for (int i = 0; i < 500 && !manager.downloader.ready; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void anAssetIsFetchedUnzippedAndShownAndItsExitLinkClosesIt() throws Exception {
        JSONObject campaign = new JSONObject().put(PopUpManager.JSTAG_CAMPAIGN, "c1").put(PopUpManager.JSTAG_CRMACTIONTYPE, 6);
        // Nothing is on disk yet, so this first call starts the download and returns
        // E_FILE_DOWNLONDING instead of showing anything.
        assertEquals(PopUpResult.E_FILE_DOWNLONDING.code, manager.showPopUp("promo", campaign));
        // The ETag (302), then the zip; the ETag is kept once the zip is unpacked.
        String dir = a_2.e("popup_lib_wd", "promo");
        // Gives the download a 10 s budget; the ETag file appearing marks the asset as unpacked.
        for (int i = 0; i < 500 && a_2.f(dir, "promo_etg") == null; i++) {
            Thread.sleep(20);
        }
        // The ETag is kept with its quotes, as GameBackend.etag sends it.
        assertTrue(a_2.f(dir, "promo_etg").startsWith("\""));
        assertTrue(a_2.f(dir, "index.html").contains("href=\"exit:\""));

        // Set beforehand so that its false value at the end shows the closing clears it.
        GameObject.popupVisible = true;
        assertEquals(PopUpResult.E_SUCCESSFUL.code, manager.showPopUp("promo", campaign));
        WebView web = PopUpView.getInstance().webHolder.webView;
        // The web view goes into the wrapper's container, the same parent the game draws in.
        assertSame(ActivityWrapper.getContainer(), web.getParent());
        // The page is loaded from the files directory, with dls taken from startUpdate's "SMIF"
        // and campaign from the JSON's "c1" as query parameters.
        String page = "file://" + activity.getFilesDir() + "/popup_lib_wd/promo/index.html?dls=SMIF&campaign=c1";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client is called directly to end the load; visibility is checked only after that.
        client.onPageFinished(web, page);
        assertTrue(PopUpView.isVisible());

        // A tap on its link: reported, and the pop-up closes.
        assertTrue(client.shouldOverrideUrlLoading(web, "exit:"));
        // Closing is checked only after the main looper has run what the link queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(web.getParent());
        assertFalse(PopUpView.isVisible());
        assertFalse(manager.isShowing());
        assertFalse(GameObject.popupVisible);
    }

    /** A zip sent in chunks comes without its length, and is written whole all the same. */
    @Test
    public void anAssetSentInChunksIsWrittenWhole() throws Exception {
        // 1000 bytes cycling through 0 to 255, so a short, doubled or shifted write shows up in
        // the comparison.
        byte[] zip = new byte[1000];
        for (int i = 0; i < zip.length; i++) {
            zip[i] = (byte) i;
        }
        // Port 0 picks a free port, which getAddress reads back for the URL.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", ex -> {
            // A response length of 0 makes HttpServer send the body chunked, with no
            // Content-Length.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(zip);
            ex.close();
        });
        chunked.start();
        HestiaManager.url = "http://127.0.0.1:" + chunked.getAddress().getPort();
        File file = new File(activity.getFilesDir(), "chunked/promo.zip");
        SecureGiftRequests.requestAssetDownload("promo", file.getPath(), "chunked");
        // Waits up to 5 s for the file to reach 1000 bytes; the bytes are compared only after the
        // server stops.
        for (int i = 0; i < 500 && file.length() < zip.length; i++) {
            Thread.sleep(10);
        }
        chunked.stop(0);
        assertArrayEquals(zip, Files.readAllBytes(file.toPath()));
    }

    /** Its config.json keeps 4:1 by the height: 1920 px of width do not fit on 800x480. */
    @Test
    public void aPopUpWhoseLayoutDoesNotFitTheScreenIsRefused() throws Exception {
        File dir = new File(activity.getFilesDir(), "popup_lib_wd/wide");
        // Writes the page and config straight into popup_lib_wd/wide, as an unpacked asset would
        // be, so no download is involved.
        dir.mkdirs();
        new File(dir, "index.html").createNewFile();
        FileWriter config = new FileWriter(new File(dir, "config.json"));
        config.write("{\"layout\": {\"left\": 0, \"leftOffset\": 0, \"right\": 0, \"rightOffset\": 0, \"top\": 0, \"topOffset\": 0,"
                + " \"bottom\": 0, \"bottomOffset\": 0, \"aspectRatio\": 4, \"keepAspectRatioUsingWidth\": false,"
                + " \"keepAspectRatioUsingHeight\": true}}");
        config.close();
        // Keeping ratio 4 by the height of 480 needs 480 × 4 = 1920 px of width, more than 800, so
        // showPopUp returns E_UNDEFINED.
        manager.setScreenSize(800, 480);
        assertEquals(PopUpResult.E_UNDEFINED.code, manager.showPopUp("wide", null));
        assertFalse(manager.isShowing());
        // A refused pop-up never creates its web view.
        assertNull(PopUpView.getInstance().webHolder.webView);
    }
}
