/*
 * Verifies that SystemUiHelper.enableLowProfile keeps the navigation and status bars hidden with
 * sticky immersive flags on the decor view. The flags return when a visibility change is
 * dispatched. They also return with no notice at all, through a recheck the helper schedules on
 * the main looper.
 */
package com.solsatra.android.wrapper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowViewConfiguration;

@RunWith(MicroeditionTestRunner.class)
public class SystemUiHelperTest {
    /**
     * The three flags are compared as a mask, so other visibility bits on the decor view do not
     * affect the checks.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Test
    public void lowProfileHidesTheBarsAndHidesThemAgainWhenTheyComeBack() {
        // Set before the activity is built, so the device reports no permanent menu key by the
        // time enableLowProfile runs.
        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View decor = activity.getWindow().getDecorView();

        SystemUiHelper.enableLowProfile(activity);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

        // The system shows the bars: the listener hides them again.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

        // The flags are lost unannounced: the check 3 s later sets them again.
        decor.setSystemUiVisibility(0);
        // idleFor runs the main-looper tasks due within 3 seconds, and the recheck that restores
        // the flags must be among them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
    }
}
