/*
 * Drives the card billing flow through its web page under Robolectric. A purchase, or a direct
 * MyWebView.open, starts the page activity. pageStarted catches the started Intent and builds that
 * activity, and redirect feeds the page URLs as if its site had moved there. The tests check the
 * page URL and its sealed device header, and the end state and error for error redirects, verified
 * payments, SMS links and Back. tearDown clears the paid flag and the remembered store and
 * catalogue, so each test picks its store afresh.
 */
package com.solsatra.android2d.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.a.g;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;
import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android2d.iap.billings.ccbilling.CcBillingHandler;
import com.solsatra.android2d.iap.utils.IapUtils;
import com.solsatra.android2d.iap.utils.MyWebView;
import com.solsatra.android2d.iap.utils.StorageUtils;
import com.solsatra.standin.Paid;
import com.solsatra.standin.StandInServer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(MicroeditionTestRunner.class)
public class CardBillingTest {

    @After
    public void tearDown() throws Exception {
        Paid.set(false);
        StoreSelectionTest.forgetStore();
    }

    /**
     * The activity is started from a background purchase thread. The loop therefore idles the main
     * looper and polls the queue of started activities, up to 500 times with a 10 ms sleep. If
     * nothing starts, intent stays null and the next line fails.
     */
    private static MyWebView pageStarted() throws Exception {
        Intent intent = null;
        for (int i = 0; i < 500 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals(MyWebView.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MyWebView.class, intent).setup().get();
    }

    /** A page of the billing site for Operator B's store, as the card flow opens it. */
    private static MyWebView openPage() throws Exception {
        // SIM 00102 selects Operator B's store with no dialog, and waitWhile(9) is expected to
        // return 10 once its catalogue has loaded.
        StoreSelectionTest.start("00102");
        assertEquals(10, IapManagerTest.waitWhile(9));
        // Opens the page directly with an empty header map, so no pre-transaction is made and the
        // test sets the result itself before the page reports.
        MyWebView.open(new CcBillingHandler(), StandInServer.BASE + "/cc/page?crmdriven=1", new HashMap<String, String>());
        return pageStarted();
    }

    /** The page's site sends the player on to this URL. */
    public static void redirect(MyWebView page, String url) {
        WebView view = (WebView) page.findViewById(R.id.webview);
        view.loadUrl(url);
        // Robolectric's WebView does not navigate, so onPageFinished is called by hand with the
        // URL, and the page's reaction to that URL is what the tests observe.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
    }

    @Test
    public void theCardFlowOpensTheCataloguesBillingPageWithTheDeviceHeaderSealedForTheStandInsToken() throws Exception {
        StoreSelectionTest.start("00102");
        assertEquals(10, IapManagerTest.waitWhile(9));
        // the CRM server lets the pre-transaction through
        Paid.set(true);
        // Item 0 of "cash" in Operator B's catalogue is billed by card (WAPCC), so the purchase
        // opens the billing page.
        IapManager.purchase(0, "cash", 0);
        MyWebView page = pageStarted();

        WebView view = (WebView) page.findViewById(R.id.webview);
        String url = shadowOf(view).getLastLoadedUrl();
        // The catalogue's page URL keeps its crmdriven=1 query and gains pockethd=1 and a lang_id
        // parameter, followed by content_id, v and verify.
        assertTrue(url, url.startsWith(StandInServer.BASE + "/cc/page?crmdriven=1&pockethd=1&lang_id="));
        Uri uri = Uri.parse(url);
        assertEquals("6001", uri.getQueryParameter("content_id"));
        assertEquals("1.3", uri.getQueryParameter("v"));
        // the server reads the device from the header with the key that verify gives and the IV of verify and its token
        String verify = uri.getQueryParameter("verify");
        Map<String, String> headers = shadowOf(view).getLastAdditionalHttpHeaders();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key is the first 16 characters of IapUtils.md5(verify) as UTF-8 bytes. The IV is the
        // raw MD5 digest of verify without its first six characters, followed by "tok".
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(IapUtils.md5(verify).substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(MessageDigest.getInstance("MD5").digest((verify.substring(6) + "tok").getBytes(StandardCharsets.UTF_8))));
        String hex = headers.get("x-u-android");
        // The header is hex with two characters per byte, so a 64-character value gives 32 bytes
        // to decrypt.
        byte[] sealed = new byte[hex.length() / 2];
        for (int i = 0; i < sealed.length; i++) {
            sealed[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        String androidId = Settings.Secure.getString(page.getContentResolver(), "android_id");
        assertEquals("standin-" + androidId, new String(cipher.doFinal(sealed), StandardCharsets.UTF_8));
        // While the page is open, the purchase stays in state 1.
        assertEquals(1, IapManager.getState());
    }

    @Test
    public void aRedirectCarryingAnErrorEndsThePurchaseFailed() throws Exception {
        MyWebView page = openPage();
        // The page was opened without a purchase, so the result is set to 1 here, matching the
        // state the page's reports are expected to move from.
        IapManager.setResult(1);
        // An error parameter on the redirect decides the outcome: state 3, with the error value 12
        // taken from the URL.
        redirect(page, StandInServer.BASE + "/cc/done?x=1&error=12&message=Card+declined");
        assertEquals(3, IapManager.getState());
        assertEquals(12, IapManager.getError());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPaymentThePageReportsIsVerifiedAndTheStandInRefusesItByDefault() throws Exception {
        MyWebView page = openPage();
        IapManager.setResult(1);
        // A redirect with id and trxid is read as a payment: P42 becomes the purchase id and T7 is
        // written to storage index 39, before verification runs on another thread.
        redirect(page, StandInServer.BASE + "/cc/done?x=1&id=P42&trxid=T7&v=1.3");
        assertEquals("P42", StorageUtils.getPurchaseId());
        assertEquals("T7", StorageUtils.readIndexed(39));
        // Paid is false, as tearDown leaves it, so the server refuses the verification and the
        // state moves from 1 to 3.
        assertEquals(3, IapManagerTest.waitWhile(1));
        // The page closes only after the verifying thread is done, so the looper is pumped for up
        // to 100 tries.
        IapManagerTest.runUntil(page::isFinishing, 100);
        assertTrue(page.isFinishing());
        // the verifying thread sets the error after the state, and closes the page once done
        assertEquals(-1, IapManager.getError());
    }

    @Test
    public void anSmsLinkOnThePageSendsThePaymentSmsOnceAllowedAndLeavesThePurchasePending() throws Exception {
        MyWebView page = openPage();
        IapManager.setResult(1);
        WebView view = (WebView) page.findViewById(R.id.webview);
        // shouldOverrideUrlLoading returns true for the sms: link, so the WebView does not load
        // it. SEND_SMS is requested before anything is sent.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "sms:12345?body=PAY%206001"));
        assertEquals("android.permission.SEND_SMS", shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        // Back no longer cancels a payment by SMS
        page.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, IapManager.getState());

        // A grant result of 0 is PackageManager.PERMISSION_GRANTED. The SMS then goes to the
        // link's number, with its body URL-decoded: "PAY%206001" becomes "PAY 6001".
        page.onRequestPermissionsResult(0, new String[] {"android.permission.SEND_SMS"}, new int[] {0});
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("12345", sms.getDestinationAddress());
        assertEquals("PAY 6001", sms.getText());
        // The sent SMS leaves the purchase pending (state 2) rather than finished.
        assertEquals(2, IapManager.getState());
        assertTrue(page.isFinishing());
    }

    @Test
    public void backWithNoHistoryLeavesThePageAndCancelsThePurchase() throws Exception {
        MyWebView page = openPage();
        IapManager.setResult(1);
        // The flag is cleared first, so the assertion below can only pass if Back set it.
        g.checkoutCancelled = false;
        // onKeyUp returns true, so the key is consumed. With no page history, the purchase ends in
        // state 10 with error -100 and the page finishes.
        assertTrue(page.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(10, IapManager.getState());
        assertEquals(-100, IapManager.getError());
        assertTrue(g.checkoutCancelled);
        assertTrue(page.isFinishing());
    }
}
