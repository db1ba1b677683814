/*
 * Runs the SMS billing flow end to end. setUp starts the store on SIM 00101, grants the SMS and
 * phone-state permissions, buys pack 1 of "cash", confirms the price and the send dialog, and
 * keeps the order SMS that goes out, with the state at 1. The tests then act as the radio: sent()
 * fires the order's sent PendingIntent with RESULT_OK, and reply() broadcasts an incoming SMS.
 * From there the flow waits for a reply, times out to pending, or fails on an error reply.
 * tearDown clears the paid flag and stops the timeout task, ignoring any exception.
 */
package com.solsatra.android2d.iap.billings.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;
import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android2d.iap.IapKeys;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.IapManagerTest;
import com.solsatra.android2d.iap.utils.SmsCipher;
import com.solsatra.android2d.iap.utils.StorageUtils;
import com.solsatra.standin.Paid;
import com.solsatra.standin.StandInServer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(MicroeditionTestRunner.class)
public class SmsBillingTest {
    private IapManagerTest.Game game;
    private ShadowSmsManager.TextSmsParams order;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // the billing server opens the transaction; the reply SMS alone must settle the rest
        Paid.set(true);
        game = IapManagerTest.start();
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("00101");
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
        IapManagerTest.initialize(game);
        IapManager.startPurchase();
        assertEquals(10, IapManagerTest.waitWhile(9));

        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // The last sent message is cleared so that the poll below can only see this purchase's
        // order.
        sms.clearLastSentTextMessageParams();
        // the player buys the 500 coins by SMS and confirms the price
        IapManager.purchase(1, "cash", 7);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iap_confirm_ok).performClick();
        // the build offers the ways to send it (IAP-ENABLE-FLOW-PREFILLED-SMS); the app sends it
        IapManagerTest.runUntil(() -> ShadowDialog.getLatestDialog() != dialog, 500);
        ShadowDialog.getLatestDialog().findViewById(R.id.sms_btn_ok).performClick();
        // The SMS is sent from a background thread, so the poll is bounded at about five seconds.
        for (int i = 0; i < 500 && sms.getLastSentTextMessageParams() == null; i++) {
            Thread.sleep(10);
        }
        order = sms.getLastSentTextMessageParams();
        assertNotNull(order);
        assertEquals(1, IapManager.getState());
    }

    @After
    public void tearDown() {
        Paid.set(false);
        try {
            SmsTimeoutTask.stop();
        } catch (Exception e) {
        }
    }

    /** The radio reports the order SMS sent. */
    private void sent() throws Exception {
        order.getSentIntent().send(game, Activity.RESULT_OK, null);
        // Idling the main looper lets the work the sent receiver posts run before the test reads
        // the state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An SMS from the short code, as the radio hands it on: a GSM SMS-DELIVER PDU, its text in UCS-2. */
    private void reply(String text) throws Exception {
        // The user data is UTF-16BE, two bytes per character, and the length byte written next
        // counts those bytes. "Thank you, your code is (ABCDE) #12345" is 38 characters, so 76
        // bytes.
        byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[] {0x00, 0x04, 0x05, (byte) 0x81, 0x21, 0x43, (byte) 0xF5, 0x00, 0x08, 0x42, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00});
        pdu.write(ud.length);
        pdu.write(ud);
        // The pdus extra holds an array with this single PDU.
        game.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu.toByteArray()}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theOrderGoesToTheShortCodeWaitsOnceSentAndEndsPendingWithNoReply() throws Exception {
        assertEquals("12345", order.getDestinationAddress());
        // The order text has three space-separated words: "SMIF", "GLOrder" and a Base64 payload.
        String[] words = order.getText().split(" ");
        assertEquals("SMIF", words[0]);
        assertEquals("GLOrder", words[1]);
        // the order, decrypted with the shipped SMS key: fields of a 6-bit tag, a length byte, the value
        byte[] sealed = Base64.getDecoder().decode(words[2]);
        // The first four sealed bytes fill the start of a 16-byte CTR counter, and the other
        // twelve stay zero.
        byte[] counter = new byte[16];
        System.arraycopy(sealed, 0, counter, 0, 4);
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SmsCipher.toKeyBytes("project-sms-key"), "AES"), new IvParameterSpec(counter));
        StringBuilder bits = new StringBuilder();
        for (byte b : cipher.doFinal(sealed, 4, sealed.length - 4)) {
            // OR-ing with 0x100 keeps leading zeros: a byte of 5 gives "100000101", and
            // substring(1) leaves "00000101".
            bits.append(Integer.toBinaryString(0x100 | (b & 0xFF)).substring(1));
        }
        Map<String, String> fields = new HashMap<>();
        // Parsing starts at bit 8, skipping the first byte. Each field is a 6-bit tag, an 8-bit
        // length, then that many bytes, and parsing stops when fewer than 14 bits remain. For
        // example, tag 010000 with the four bytes of "5002" takes 14 + 32 = 46 bits.
        for (int at = 8; at + 14 <= bits.length(); ) {
            int length = Integer.parseInt(bits.substring(at + 6, at + 14), 2);
            byte[] value = new byte[length];
            for (int i = 0; i < length; i++) {
                value[i] = (byte) Integer.parseInt(bits.substring(at + 14 + 8 * i, at + 22 + 8 * i), 2);
            }
            fields.put(bits.substring(at, at + 6), new String(value, StandardCharsets.UTF_8));
            at += 14 + 8 * length;
        }
        // The order carries content id 5002, the store's operator code 00101, and the phone's SIM
        // operator under tag 011011.
        assertEquals("5002", fields.get("010000"));
        assertEquals("00101", fields.get("000011"));
        assertEquals(IapManager.getSimOperator(), fields.get("011011"));

        sent();
        // Once the order is reported sent, the flow waits for a reply in state 12 with the waiting
        // flag stored.
        assertEquals(12, IapManager.getState());
        assertTrue(StorageUtils.isWaitingForSms());

        // no reply: the 30 s timer fires
        SmsTimeoutTask.stop();
        new SmsTimeoutTask().run();
        assertEquals(2, IapManager.getState());
        assertFalse(StorageUtils.isWaitingForSms());
    }

    @Test
    public void aReplyWithTheWrongCodeLeavesItWaitingAndAnErrorReplyFailsIt() throws Exception {
        sent();
        reply("Thank you, your code is (ABCDE) #12345");
        // The sleep gives any handling of the wrong-code reply 300 ms. The state must still be 12,
        // and the flag under keyNames[5] must not be "1".
        Thread.sleep(300);
        assertEquals(12, IapManager.getState());
        assertFalse(StorageUtils.readValue(IapKeys.keyNames[5]).equals("1"));

        // The error reply ends with the SIM operator reversed, "10100" for "00101". It fails the
        // purchase in state 3 with error -14.
        reply("Payment refused #E-1-" + new StringBuilder(IapManager.getSimOperator()).reverse());
        assertEquals(3, IapManager.getState());
        assertEquals(-14, IapManager.getError());
    }
}
