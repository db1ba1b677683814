/*
 * Runs SMSSender with a destination number and a text in its intent. It then waits in real time
 * for the message to appear in the shadow SmsManager. Finally it moves the main looper 41 s ahead
 * with no sent report and checks that the activity finishes with result code 2.
 */
package com.solsatra.android.GloftSMIF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.solsatra.android.wrapper.ActivityWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;

@RunWith(MicroeditionTestRunner.class)
public class SMSSenderTest {
    @Test
    public void sendsTheTextToTheNumberAndEndsWithResult2WhenNoSentReportComes() throws Exception {
        // ActivityWrapper is initialised with a plain activity before SMSSender is built, as
        // ProfileStoreTest's setUp also does.
        ActivityWrapper.init(Robolectric.buildActivity(Activity.class).setup().get());
        Intent intent = new Intent().putExtra("SMS_SERVER_NUMBER", "12345").putExtra("SMS_TEXT", "ORDER 777");
        ActivityController<SMSSender> controller = Robolectric.buildActivity(SMSSender.class, intent).setup();
        controller.windowFocusChanged(true);

        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // The send is waited for in real time: at most 300 polls, 10 ms apart, about 3 s in all.
        for (int i = 0; i < 300 && sms.getLastSentTextMessageParams() == null; i++) {
            Thread.sleep(10);
        }
        assertNotNull(sms.getLastSentTextMessageParams());
        assertEquals("12345", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("ORDER 777", sms.getLastSentTextMessageParams().getText());

        // Nothing broadcasts SMS_SENT in this test, so only the 41 s of virtual looper time bring
        // the activity to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertTrue(controller.get().isFinishing());
        assertEquals(2, shadowOf(controller.get()).getResultCode());
    }
}
