/*
 * Checks the in-app store IapManager against StandInServer and Robolectric. setUp starts the
 * server, then builds the test's Game activity through start(), which waits until the store has
 * taken that activity and parsed its products, and sets the SIM operator. Tests call initialize
 * with the same argument list the start task uses, then drive the store's states with
 * startPurchase, or with setResult and processState. They read getState and getError, and
 * waitWhile and runUntil pump the main looper with 10 ms sleeps until the state changes.
 */
package com.solsatra.android2d.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;
import com.solsatra.android.GloftSMIF.screen800x480.GloftSMIF;
import com.solsatra.android2d.iap.utils.StorageUtils;
import com.solsatra.standin.StandInServer;

import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MicroeditionTestRunner.class)
public class IapManagerTest {

    /** The game's MIDlet, which hosts the store. */
    public static class Game extends MIDlet {
        @Override
        public void startApp() {
        }

        @Override
        public void pauseApp() {
        }

        @Override
        public void destroyApp() {
        }
    }

    private Game game;

    @Before
    public void setUp() throws InterruptedException {
        StandInServer.start();
        game = start();
        // the SIM of the shipped store "Operator A" (IAP_StoreInfo)
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("00101");
    }

    /** The game's activity, once its host has started the store (IapStartTask) for it. */
    public static Game start() throws InterruptedException {
        // the game's MIDlet, made but not started: the billing flows ask it for the game's product id (GameManager.getTertiaryKey)
        new GloftSMIF();
        // Cleared so the wait below cannot be satisfied by a parser left over from an earlier test
        // or an earlier start().
        IapManager.instance.productParser = null;
        Game game = Robolectric.buildActivity(Game.class).setup().get();
        // Polls up to 300 × 10 ms = 3 s without idling the looper. It returns the activity even on
        // timeout, so a store that never started shows up in the caller's assertions instead.
        for (int i = 0; i < 300 && (IapManager.getActivity() != game || IapManager.instance.productParser == null); i++) {
            Thread.sleep(10);
        }
        return game;
    }

    /** IapStartTask's call, with the game's MIDlet. */
    public static void initialize(Game game) {
        // The MIDlet goes in twice, first and second to last; every other argument is false, zero
        // or null.
        IapManager.initialize(game, false, null, false, false, 0, false, null, false, false, false, false, 0, false, false, false, false, false, game, false);
    }

    /** Runs the main looper until the store leaves the state it is in. */
    public static int waitWhile(int state) throws InterruptedException {
        // 1000 tries of 10 ms give 10 s. The state is read again afterwards, so on timeout the
        // caller sees the unchanged state.
        runUntil(() -> IapManager.getState() != state, 1000);
        return IapManager.getState();
    }

    /** Runs the main looper until the condition holds, at most tries times 10 ms. */
    public static void runUntil(BooleanSupplier condition, int tries) throws InterruptedException {
        // The condition is checked before each idle, so a condition already true returns without
        // touching the looper.
        for (int i = 0; i < tries && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void theStoreStartsWithTheGameAndLoadsTheShippedCatalogue() throws Exception {
        initialize(game);
        IapManager.startPurchase();
        // After startPurchase the store must move on from state 9 and land on 10 within
        // waitWhile's 10 s.
        assertEquals(10, waitWhile(9));
        // With the SIM operator from setUp, the loaded catalogue has two visible cash items with
        // the price and billing code asserted.
        assertEquals(2, IapManager.countVisibleItems("cash"));
        assertEquals("0.99 EUR", IapManager.getPriceText(0, "cash"));
        assertEquals("SMS", IapManager.getBillingCode(1, "cash"));
    }

    @Test
    public void theHostStartsTheStore() throws Exception {
        Game other = start();
        assertEquals(other, IapManager.getActivity());
        assertTrue(IapManager.instance.iapInitialized);
    }

    @Test
    public void beforeInitializeTheCatalogueIsNotLoaded() {
        // With the flag cleared, startPurchase fails at once: state 11 and error -8 are read
        // without any waiting.
        IapManager.instance.iapInitialized = false;
        IapManager.startPurchase();
        assertEquals(11, IapManager.getState());
        assertEquals(-8, IapManager.getError());
    }

    @Test
    public void aPaidPurchaseAddsWhatItCostToTheStoredTotalButACardPurchaseDoesNot() {
        initialize(game);
        // Seeds storage: key "10.5_pid" at 7, "pid" at 9, "2" at 53 and billing "SMS" at 20.
        // Processing result 7 then rewrites index 7 from 10.5 to 12.5, an increase of 2, and the
        // stored total follows.
        StorageUtils.setValue("10.5_pid", 7);
        StorageUtils.setValue("pid", 9);
        StorageUtils.setValue("2", 53);
        StorageUtils.setValue("SMS", 20);
        IapManager.setResult(7);
        // processState returning the 7 given to setResult, and the state dropping to 0, show the
        // result was taken up and handled.
        assertEquals(7, IapManager.processState());
        assertEquals(0, IapManager.getState());
        assertEquals("12.5_pid", StorageUtils.readIndexed(7));
        assertEquals("12.5", StorageUtils.getTotalMoney());

        // Same seeding but with WAPCC instead of SMS: the total stays at 12.5, so this billing
        // type adds nothing.
        StorageUtils.setValue("2", 53);
        StorageUtils.setValue("WAPCC", 20);
        IapManager.setResult(7);
        IapManager.processState();
        assertEquals("12.5", StorageUtils.getTotalMoney());
    }
}
