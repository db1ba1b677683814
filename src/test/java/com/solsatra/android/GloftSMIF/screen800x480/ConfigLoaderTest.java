package com.solsatra.android.GloftSMIF.screen800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;
import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.standin.GameBackend;
import com.solsatra.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MicroeditionTestRunner.class)
public class ConfigLoaderTest {

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityWrapper.init(activity);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "config-loader-test");
        StandInServer.start();
        HestiaManager.url = GameBackend.URL;
        // Each test starts with no cached config.
        new ConfigLoader();
    }

    @After
    public void tearDown() {
        // Needed because aConfigWithoutExpiryIsRefused assigns a different GameBackend.config, and
        // that static field outlives the test.
        GameBackend.config = config;
    }

    /**
     * JUnit builds a new test instance before each setUp, so this holds the backend's config as it
     * was before any test changed it.
     */
    private final String config = GameBackend.config;

    /**
     * Clears taskFinished before starting, so the loop waits for this run and not one that has
     * already ended. The loop polls every 20 ms with no time limit, so it waits forever if the
     * task never sets the flag.
     */
    private static void refresh(ConfigLoader loader) throws InterruptedException {
        loader.taskFinished = false;
        assertTrue(loader.startTask(new Object[] {Integer.valueOf(1), Integer.valueOf(1)}));
        while (!loader.taskFinished) {
            Thread.sleep(20L);
        }
    }

    @Test
    public void aRefreshStoresTheConfigAndOneWithTheSameETagKeepsIt() throws Exception {
        ConfigLoader loader = ConfigLoader.getInstance();
        refresh(loader);
        assertFalse(loader.errorLog, loader.hasError);
        assertTrue(ConfigLoader.wasDownloadSuccessful());
        assertTrue(loader.needsOfflineRefresh);
        assertEquals(1, loader.getCacheCount());
        assertEquals(GameBackend.config, loader.readCachedConfig());

        // The stored ETag goes with the next request; the backend answers 304 and the cache stays.
        refresh(loader);
        assertFalse(loader.errorLog, loader.hasError);
        // On the 304 answer, needsOfflineRefresh is false, while it was true after the first
        // download.
        assertFalse(loader.needsOfflineRefresh);
        assertEquals(1, loader.getCacheCount());
        assertEquals(GameBackend.config, loader.readCachedConfig());
    }

    @Test
    public void aConfigWithoutExpiryIsRefused() throws Exception {
        GameBackend.config = "{\"game\": {}, \"offline_store\": {\"items\": []}}";
        ConfigLoader loader = ConfigLoader.getInstance();
        refresh(loader);
        assertTrue(loader.hasError);
        assertEquals(3, ConfigLoader.getLastError());
        // The refused config adds nothing to the cache. setUp left the cache empty.
        assertTrue(ConfigLoader.cachedConfigs.isEmpty());
    }
}
