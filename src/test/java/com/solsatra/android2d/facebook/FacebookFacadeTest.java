/*
 * Drives Facebook through FacebookFacade and checks the outcome twice: through the facade's
 * getters, and through GameManager's static fields, which game() reads by reflection. setUp starts
 * StandInServer, builds a Robolectric activity, points FacebookManager's graph URL at that server
 * and resets the GameManager fields; tearDown logs out and stops the server. Callbacks queued on
 * the main looper run only when a test calls idle(), so logIn and loadFriends idle after each step
 * whose result comes back that way. Photo loads are polled with sleeps instead.
 */
package com.solsatra.android2d.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;
import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android.GloftSMIF.screen800x480.GameManager;
import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.standin.StandInServer;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Facebook through FacebookFacade, as the game calls it, against the SDK stand-in and the loopback
 * server. game(...) reads what GameManager keeps of what it was told: reportFirst/Second/Third as
 * loginState/shareState/requestState, onRequestsSent as requestsSent, onUserInfoLoaded as the
 * interface's refresh.
 */
@RunWith(MicroeditionTestRunner.class)
public class FacebookFacadeTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityWrapper.init(activity);
        // Graph requests are built on this base URL, so they reach StandInServer rather than a
        // remote host.
        FacebookManager.graphUrl = StandInServer.BASE + "/graph/";
        FacebookManager.initSdk();
        FacebookManager.onStart();
        FacebookFacade.sendMessage("app", "secret");
        // Nothing reported yet
        for (String state : new String[] {"loginState", "shareState", "requestState"}) {
            // -1 means nothing reported. The GameManager fields are static, so without this reset
            // a state left by an earlier test would satisfy the next test's assertions.
            field(state).set(null, -1);
        }
        // Cleared for the same reason: a count or refresh flag from a previous test would
        // otherwise leak in.
        field("requestsSent").set(null, 0);
        field("interfaceRefresh").set(null, false);
    }

    @After
    public void tearDown() {
        // The facade is reached only through static calls, so logging out and destroying here
        // keeps one test's session out of the next.
        FacebookFacade.logout();
        FacebookManager.onDestroy();
        StandInServer.stop();
    }

    /**
     * setAccessible lets the test read and write the field whatever its declared visibility.
     */
    private static Field field(String name) throws Exception {
        Field field = GameManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * get(null) reads the static value; an int field comes back boxed, so assertEquals(1,
     * game(...)) compares Integer 1 with it as objects.
     */
    private static Object game(String name) throws Exception {
        return field(name).get(null);
    }

    /**
     * Callbacks the facade queues on the main looper run only here, so each step whose result is
     * delivered that way is followed by this call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void logIn() {
        FacebookFacade.login();
        idle();
    }

    private static void loadFriends() {
        // The game asks for the friends (sync) once the login has opened.
        logIn();
        // Asking for user_friends takes the player to the sign-in screen and back: the host resumes.
        FacebookManager.onResume();
        // Between the resume and idle() the friends request is pending, so isLoading is true here
        // and false once friendsLoadWithTheirPhotos checks it.
        assertTrue(FacebookFacade.isLoading());
        idle();
    }

    /**
     * Polls for up to 200 × 50 ms = 10 s, because loadAvatar returns null until the picture has
     * arrived. Returning null after that lets the caller's assertNotNull fail instead of the test
     * hanging.
     */
    private static Image avatar(FbUser user) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Image image = user.loadAvatar();
            if (image != null) {
                return image;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void logInReportsOpenedAndLoadsTheUser() throws Exception {
        logIn();
        assertTrue(FacebookFacade.isLoggedIn());
        assertEquals("Sam Player", FacebookFacade.getCurrentUser().getName());
        assertEquals(1, game("loginState"));
        // A true value here shows the user info arrived within logIn's single idle, not later.
        assertEquals(true, game("interfaceRefresh"));
    }

    @Test
    public void friendsLoadWithTheirPhotos() throws InterruptedException {
        loadFriends();
        assertFalse(FacebookFacade.isLoading());
        assertTrue(FacebookFacade.isReady());
        assertEquals(2, FacebookFacade.getFriendCount());
        assertEquals("Ana Lima", FacebookFacade.getFriend(0).getName());
        assertNotNull(avatar(FacebookFacade.getCurrentUser()));
        assertNotNull(avatar(FacebookFacade.getFriend(0)));
        assertNotNull(avatar(FacebookFacade.getFriend(1)));
    }

    @Test
    public void anotherPlayersPhotoComesThroughTheGraphLookup() throws InterruptedException {
        logIn();
        Image image = null;
        // Uses the same 10 s budget as avatar(); loadAvatar with a bare id returns null until the
        // lookup has fetched the picture.
        for (int i = 0; i < 200 && image == null; i++) {
            image = FacebookFacade.loadAvatar("200001");
            Thread.sleep(50);
        }
        assertNotNull(image);
    }

    @Test
    public void shareReportsSuccess() throws Exception {
        logIn();
        // Empty strings fill the last three arguments. shareState is checked without an idle, so
        // the report must already be in when publishFeed returns.
        FacebookFacade.publishFeed("Play with me", "https://game.example/", "My score", "Beat it", "quote",
                "https://game.example/icon.png", "", "", "");
        // 0 is the success value, against -1 before anything is reported.
        assertEquals(0, game("shareState"));
    }

    @Test
    public void invitingTwoFriendsHandsTheirIdsToTheGame() throws Exception {
        loadFriends();
        FbUser[] friends = {FacebookFacade.getFriend(0), FacebookFacade.getFriend(1)};
        FacebookFacade.sendInvites(friends, null, "Join me", "data");
        // requestsSent counts the ids handed to the game: inviting two friends gives 2.
        assertEquals(2, game("requestsSent"));
        assertEquals(0, game("requestState"));
    }

    @Test
    public void logOutDropsTheToken() throws Exception {
        logIn();
        // Before logout the facade holds a non-null access token.
        assertNotNull(FacebookFacade.getPassword());
        FacebookFacade.logout();
        assertNull(FacebookFacade.getPassword());
        assertFalse(FacebookFacade.isLoggedIn());
        // 3 is the state reported for a logout, next to 1 for an opened login.
        assertEquals(3, game("loginState"));
    }

    @Test
    public void backInTheFacebookAlertShowsTheLanguagesToast() {
        FacebookFacade.showAlert("Facebook", "Log in to go on", "Log in");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The back key must not dismiss this dialog. It stays showing, and a toast with the
        // English string appears instead.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.SOCIAL_CANNOT_GO_BACK_EN), ShadowToast.getTextOfLatestToast());
    }
}
