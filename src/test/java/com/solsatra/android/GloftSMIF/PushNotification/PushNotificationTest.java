/*
 * Checks that PushNotification counts a notification posted while the game activity is paused, and
 * that the count drops to zero once the activity resumes.
 */
package com.solsatra.android.GloftSMIF.PushNotification;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;
import com.solsatra.android.GloftSMIF.screen800x480.GloftSMIF;
import com.solsatra.android.GloftSMIF.screen800x480.HestiaManager;
import com.solsatra.standin.GameBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(MicroeditionTestRunner.class)
public class PushNotificationTest {

    /** A push shown while the game was away is taken off when the game starts again. */
    @Test
    public void aPendingNotificationIsStoppedByTheGamesStart() {
        // The game's backend is the loopback stand-in's
        HestiaManager.url = GameBackend.URL;
        // setup runs create, start and resume; pause then puts the game in the background before
        // the post.
        ActivityController<GloftSMIF> game = Robolectric.buildActivity(GloftSMIF.class).setup();
        game.pause();
        NotificationManager notifications = (NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted with id 1 on channel "push" through the system NotificationManager, not through
        // PushNotification itself.
        notifications.notify(1, new Notification.Builder(game.get(), "push").setContentTitle("SMIF").build());
        assertEquals(1, PushNotification.getPendingCount());

        game.resume();
        assertEquals(0, PushNotification.getPendingCount());
        // Ends the activity's lifecycle so it does not outlive the test.
        game.pause().stop().destroy();
    }
}
