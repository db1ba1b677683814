/*
 * Exercises the store's request layer against a local server started before each test. GzipLoader
 * sends CRM requests and exposes the status code, the parsed fields and the signature.
 * NetworkClient instead hands a Bundle to a callback. Answers arrive on another thread, so waitFor
 * polls the loader up to 500 times at 10 ms, about five seconds, before it fails with "no answer".
 */
package com.solsatra.android2d.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;
import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android2d.iap.utils.BundleCallback;
import com.solsatra.android2d.iap.utils.ConfigHandler;
import com.solsatra.android2d.iap.utils.GzipLoader;
import com.solsatra.android2d.iap.utils.NetworkClient;
import com.solsatra.standin.StandInServer;

import android.os.Bundle;
import android.support.v4.a.g;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(MicroeditionTestRunner.class)
public class BillingRequestTest {

    @Before
    public void setUp() {
        StandInServer.start();
    }

    private static String setting(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void waitFor(GzipLoader loader) throws InterruptedException {
        for (int i = 0; i < 500 && !loader.isDone(); i++) {
            Thread.sleep(10);
        }
        assertTrue("no answer", loader.isDone());
    }

    @Test
    public void theCrmServerRefusesAPreTransactionWithTheCodeTheCallerAddsToItsError() throws Exception {
        GzipLoader loader = new GzipLoader(new ConfigHandler("user", "secret"), false);
        loader.requestNonce = "n1";
        loader.sendRequest(setting(R.string.k_CRMURL), setting(R.string.k_getParamActionPreTransaction) + "&shop=op", 1);
        waitFor(loader);
        // No paid flag is set here, so the server refuses the pre-transaction with status 402,
        // code "-1", an empty shop user id and no signature.
        assertEquals(402, loader.responseCode);
        assertEquals("-1", loader.getField("code"));
        assertEquals("", loader.getField("shop_user_id"));
        assertNull(loader.responseSignature);
    }

    @Test
    public void withNoServerTheRequestEndsInTheNetworkCode() throws Exception {
        GzipLoader loader = new GzipLoader(new ConfigHandler(), true);
        // Nothing listens on port 1 of the loopback address, so the connection fails and the
        // loader reports -1000 in place of an HTTP status.
        loader.load("http://127.0.0.1:1/nothing");
        waitFor(loader);
        assertEquals(-1000, loader.responseCode);
    }

    @Test
    public void theLimitCheckAnswerReachesTheGame() throws Exception {
        // The one-element array lets the anonymous callback, which runs on another thread, hand
        // its Bundle back to the test.
        final Bundle[] answer = {null};
        NetworkClient.getInstance().request(StandInServer.BASE + "/checklimit/shop", "&" + setting(R.string.k_getParamActionCheckLimit), "{\"x-app\":\"SMIF\"}", new BundleCallback() {
            @Override
            public void onResult(Bundle bundle) {
                answer[0] = bundle;
            }
        });
        // The callback may never run, so the poll is bounded at 500 tries of 10 ms.
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            Thread.sleep(10);
        }
        assertEquals(1, answer[0].getInt("a5"));
        g.b(true);
        // FeatureStatusCallback gets the same Bundle the game receives, whose a5 is 1, and
        // limitEnabled is read after it has handled it.
        new FeatureStatusCallback().onResult(answer[0]);
        assertFalse(g.limitEnabled);
    }
}
