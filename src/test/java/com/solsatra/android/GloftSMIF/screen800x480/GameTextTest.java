/*
 * Checks the string table that GLLib.loadStrings fills and GLLib.getString reads. A loaded id
 * yields its text, including placeholders such as %s0. An id with no text (870), a large one
 * (5000) or -1 yields an empty string.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;
import com.solsatra.android.wrapper.ActivityWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MicroeditionTestRunner.class)
public class GameTextTest {

    @Before
    public void setUp() {
        ActivityWrapper.init(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void theShippedTextTableGivesTheTextOfAnIdAndNothingForAMissingOne() {
        GLLib.loadStrings(0);
        assertEquals("Text 869", GLLib.getString(869));
        assertEquals("Text 1081: %s0", GLLib.getString(1081));
        assertEquals("", GLLib.getString(870));
        assertEquals("", GLLib.getString(5000));
        assertEquals("", GLLib.getString(-1));
    }

    @Test
    public void aLanguageThePackDoesNotHoldLeavesNoText() {
        GLLib.loadStrings(0);
        // Language 0 is loaded first, so the empty result for 869 shows that loading language 7
        // replaces a filled table rather than leaving the earlier texts.
        GLLib.loadStrings(7);
        assertEquals("", GLLib.getString(869));
    }
}
