/*
 * Checks that a paid pre-transaction answer from the local CRM passes a_2.a, given the body, the
 * request nonce, the response signature and the CRM key. Changing one character of the body, or
 * checking against another a_2.v() result as the nonce, is expected to fail. Paid is reset after
 * the test so other tests see refusals again.
 */
package com.solsatra.android2d.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.a.a_2;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;
import com.solsatra.android2d.iap.utils.ConfigHandler;
import com.solsatra.android2d.iap.utils.GzipLoader;
import com.solsatra.standin.Paid;
import com.solsatra.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MicroeditionTestRunner.class)
public class CrmSignatureTest {

    @After
    public void tearDown() {
        Paid.set(false);
    }

    @Test
    public void aPaidAnswerSignedByTheServerPassesTheCheckAndOneChangedByteFailsIt() throws Exception {
        StandInServer.start();
        Paid.set(true);
        GzipLoader loader = new GzipLoader(new ConfigHandler(), false);
        loader.requestNonce = a_2.v();
        loader.sendRequest(StandInServer.BASE + "/crm", "action=pretransaction&shop=op", 1);
        BillingRequestTest.waitFor(loader);
        // A let-through pre-transaction gives response code 0, against the 402 of a refused one.
        assertEquals(0, loader.responseCode);
        // the CRM key of the shipped keys file
        String key = "project-crm-key";
        String body = loader.getResponse();
        assertTrue(a_2.a(body, loader.requestNonce, loader.responseSignature, key));
        // Replacing "standin" with "standio" alters exactly one character of the signed body.
        String changed = body.replaceFirst("standin", "standio");
        assertFalse(a_2.a(changed, loader.requestNonce, loader.responseSignature, key));
        // The body and signature are unchanged here, and only the nonce differs.
        assertFalse(a_2.a(body, a_2.v(), loader.responseSignature, key));
    }
}
