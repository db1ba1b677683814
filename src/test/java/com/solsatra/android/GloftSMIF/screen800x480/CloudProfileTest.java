package com.solsatra.android.GloftSMIF.screen800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;
import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.standin.GameBackend;
import com.solsatra.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MicroeditionTestRunner.class)
public class CloudProfileTest {

    @Before
    public void setUp() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityWrapper.init(activity);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "cloud-profile-test");
        StandInServer.start();
        HestiaManager.url = GameBackend.URL;
        CloudProfile.resetInstance();
        // A game started by an earlier test of this process may have left its own profile task: it
        // ends, and its report is not this test's.
        while (CloudProfile.taskRunning) {
            Thread.sleep(20L);
        }
        CloudProfile.pollOpcode();
    }

    /** Waits for the task that was scheduled and gives its result. */
    private static int result(boolean scheduled) throws InterruptedException {
        assertTrue(scheduled);
        while (CloudProfile.pollOpcode() == -1) {
            Thread.sleep(20L);
        }
        return CloudProfile.getLastResult();
    }

    private static String field(CloudProfile profile, String key) {
        JsonObject out = new JsonObject();
        assertEquals(0, profile.readField(key, out));
        return out.get(key).toString();
    }

    @Test
    public void aProfileIsCreatedSetMergedReadBackAndDeletedOnTheBackend() throws Exception {
        CloudProfile profile = CloudProfile.getInstance();
        // The backend has none yet (404): it is seeded with the play time and the IGP code.
        assertEquals(0, result(profile.startWithKey("me", null)));
        assertTrue(profile.isProfileReady());
        assertEquals("0", field(profile, "total_playtime"));
        assertEquals("SMIF", field(profile, "_igp_code"));
        assertEquals(HestiaManager.getCredential(), field(profile, "credential"));

        // Set: fields of the template and "_" fields pass, others are dropped.
        JsonObject data = new JsonObject();
        data.put("country", "de");
        data.put("nickname", "x");
        data.put("_slot", "2");
        assertEquals(0, profile.updateProfile(data, null));
        assertEquals("de", field(profile, "country"));
        assertEquals("2", field(profile, "_slot"));
        assertEquals(-27, profile.readField("nickname", new JsonObject()));

        // Merge adds to what is there.
        JsonObject more = new JsonObject();
        more.put("language", "fr");
        assertEquals(0, result(profile.mergeProfileAsync(more)));
        assertEquals("de", field(profile, "country"));
        assertEquals("fr", field(profile, "language"));

        // After a delete, the profile read back is a new seeded one.
        assertEquals(0, profile.deleteProfile());
        assertEquals(-27, profile.readField("country", new JsonObject()));
        assertEquals("0", field(profile, "total_playtime"));
    }
}
