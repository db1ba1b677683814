/*
 * Stores a named record twice in GLLib, checks that the second save replaced the first, then
 * deletes the record. The activity must be initialised before GLLib is used.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;
import com.solsatra.android.wrapper.ActivityWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MicroeditionTestRunner.class)
public class GLLibStorageTest {

    @Before
    public void setUp() {
        ActivityWrapper.init(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void aRecordIsReadBackReplacedAndDeleted() throws Exception {
        GLLib.saveRecord("CRMPopup", "{\"data\":[]}".getBytes());
        // Saving again under "CRMPopup" replaces the first bytes; it does not append to them.
        GLLib.saveRecord("CRMPopup", "{\"data\":[1]}".getBytes());
        assertArrayEquals("{\"data\":[1]}".getBytes(), GLLib.loadRecord("CRMPopup"));
        GLLib.deleteRecord("CRMPopup");
        // Once the record is deleted, loading it gives null.
        assertNull(GLLib.loadRecord("CRMPopup"));
    }
}
