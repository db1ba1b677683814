/*
 * Exercises ActivityWrapper's static helpers after init with a Robolectric activity. It covers
 * boolean preferences saved under a named file and read back with a default, and the network check
 * driven by the shadow ConnectivityManager's active network.
 */
package com.solsatra.android.wrapper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(MicroeditionTestRunner.class)
public class ActivityWrapperTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityWrapper.init(activity);
    }

    @Test
    public void preferencesKeepWhatWasSaved() {
        // The package name serves as the preferences name, and the same value is passed to both
        // saveValue and readBoolean.
        String prefs = activity.getPackageName();
        ActivityWrapper.saveValue("KEY_ENTER_CONFIRMED", false, prefs);
        assertFalse(ActivityWrapper.readBoolean("KEY_ENTER_CONFIRMED", true, prefs));
        // A key that was never saved returns the supplied default, true here, while the saved
        // false wins over its default of true.
        assertTrue(ActivityWrapper.readBoolean("KEY_NEVER_SAVED", true, prefs));
    }

    @Test
    public void networkIsAvailableOnlyWithAConnectedActiveNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network at all, isNetworkAvailable reports false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(ActivityWrapper.isNetworkAvailable());

        // A Wi-Fi network that is both available and CONNECTED is the case that turns the check
        // true.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(ActivityWrapper.isNetworkAvailable());
    }
}
