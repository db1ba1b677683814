/*
 * Checks that a served CRM config turns a game event into a pop-up action, caps it by its
 * impression group, and keeps its pop-up list across restarts. The setup points GLLib's static
 * event listener at the shown vector and writes an empty promo page on the device so the pop-up's
 * asset exists. Each CRM test shuts the manager down before initializing it, so no state from an
 * earlier test remains. Actions reach the listener only after tick runs, so every count is checked
 * after a tick. The last test checks JsonObject on its own.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;
import com.solsatra.android.wrapper.ActivityWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MicroeditionTestRunner.class)
public class CrmManagerTest {
    /** One impression group (one pop-up an hour) and one rule: a level up shows pop-up "promo". */
    static final String CONFIG = "{\"impression_groups\": [{\"name\": \"hourly\", \"limit\": [{\"max\": 1, \"interval\": 3600}]}],"
            + " \"actions\": [{\"id\": \"levelup_promo\", \"event_type\": \"finish_mission\", \"popup_id\": \"promo\","
            + " \"probability\": \"1\", \"impression_group\": \"hourly\", \"rules\": [{\"name\": \"level_up\"}]}]}";

    /**
     * Every action the listener receives, in order of arrival; the tests read its size and its
     * first element.
     */
    private final Vector shown = new Vector();

    @Before
    public void setUp() throws Exception {
        // A started Robolectric activity gives ActivityWrapper the context whose files directory
        // holds the pop-up page.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityWrapper.init(activity);
        // The pop-up's asset is on the device, as its download leaves it.
        File page = new File(activity.getFilesDir(), "popup_lib_wd/promo/index.html");
        // The directories must exist first, since FileOutputStream cannot create a file in a
        // missing directory.
        page.getParentFile().mkdirs();
        new FileOutputStream(page).close();
        // The listener is static, so each test's setup sets it again and it appends to that test's
        // vector.
        GLLib.eventListener = new GLLib.EventListener() {
            public void onEvent(JsonObject action) {
                shown.addElement(action);
            }
        };
    }

    @Test
    public void aRulesPointcutShowsItsPopUpOnceAndTheImpressionLimitStopsTheSecond() throws Exception {
        CrmManager crm = CrmManager.getInstance();
        // Shutting down first drops any config and counts a previous test left in the shared
        // manager.
        crm.shutdown();
        assertEquals(0, crm.initialize(CONFIG, false));

        crm.triggerEvent("level_up", new JsonObject());
        // With tick at time 0, the first level up falls inside the hourly group's one-hour window.
        crm.tick(0L);
        assertEquals(1, shown.size());
        JsonObject action = (JsonObject) shown.elementAt(0);
        // The dispatched action carries type 6, and its DATA object names the config's popup_id.
        assertEquals(6, action.getInt(EventKeys.ACTION_TYPE));
        assertEquals("promo", ((JsonObject) action.get(EventKeys.DATA)).getString(EventKeys.POPUP_ID));

        crm.triggerEvent("level_up", new JsonObject());
        // The second level up comes at the same time 0, so the group's max of 1 per 3600 seconds
        // keeps the count at one.
        crm.tick(0L);
        assertEquals(1, shown.size());
    }

    @Test
    public void aGameStartedAgainKeepsEachPopUpOnce() {
        CrmManager crm = CrmManager.getInstance();
        // Three shutdown and initialize rounds stand for the game launched three times.
        for (int start = 0; start < 3; start++) {
            crm.shutdown();
            assertEquals(0, crm.initialize(CONFIG, false));
        }
        // The CRMPopup record lists promo once, not once per start.
        assertEquals("{\"data\": [{\"json\": \"promo\"}]}", new String(GLLib.loadRecord("CRMPopup")));
    }

    @Test
    public void anActionWithoutRulesIsCheckedWithoutAnError() {
        CrmManager crm = CrmManager.getInstance();
        crm.shutdown();
        // Cutting the rules array out of CONFIG leaves an action with no rules; the trigger
        // returns 0 and nothing is shown.
        assertEquals(0, crm.initialize(CONFIG.replace(", \"rules\": [{\"name\": \"level_up\"}]", ""), false));
        assertEquals(0, crm.triggerEvent("level_up", new JsonObject()));
        crm.tick(0L);
        assertTrue(shown.isEmpty());
    }

    @Test
    public void aConfigOverSeveralLinesWithBracesInItsTextsIsReadWhole() throws Exception {
        // The newlines and the brace and bracket inside quoted strings must not end the object or
        // array early: the values keep them.
        JsonObject config = new JsonObject("{\n \"a\": {\"b\": \"x}\"},\n \"c\": [\n  \"y]\"\n ]\n}");
        assertEquals("x}", ((JsonObject) config.get("a")).getString("b"));
        assertEquals("y]", config.getStringArray("c")[0]);
    }
}
