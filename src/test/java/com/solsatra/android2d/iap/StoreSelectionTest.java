/*
 * Covers how the store is picked from the SIM's operator code. A shipped operator's SIM picks its
 * store directly; an unknown SIM leaves the player to choose a country and operator in a dialog.
 * start sets the SIM, clears the process-wide store and catalogue with forgetStore, then
 * initializes the store and asks for the catalogue. tearDown clears them again. Other test classes
 * call start and forgetStore, so their order of steps matters there too.
 */
package com.solsatra.android2d.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Spinner;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;
import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android2d.iap.store.StoreConfig;
import com.solsatra.android2d.iap.store.StoreInfo;
import com.solsatra.standin.StandInServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(MicroeditionTestRunner.class)
public class StoreSelectionTest {

    /** StoreInfo and StoreConfig keep the SIM's store and the loaded catalogue for the process; a test starts with neither. */
    static void forgetStore() throws Exception {
        for (Class<?> type : new Class<?>[] {StoreInfo.class, StoreConfig.class}) {
            // The instance field is read by reflection, and the null target works because the
            // field is static.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** The store started on a phone with this SIM, its catalogue asked for. */
    static IapManagerTest.Game start(String simOperator) throws Exception {
        StandInServer.start();
        IapManagerTest.Game game = IapManagerTest.start();
        // The SIM is set after the game starts but before initialize, and the old store is
        // forgotten, so detection reads this operator code.
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
        forgetStore();
        IapManagerTest.initialize(game);
        IapManager.startPurchase();
        return game;
    }

    private static Dialog showSelection() throws Exception {
        // With no store matched, showing the loading dialog brings up the selection dialog. The
        // looper is pumped up to 300 times until it shows.
        IapManager.showLoadingDialog();
        Dialog dialog = StoreInfo.getInstance().autodetectDialog;
        IapManagerTest.runUntil(dialog::isShowing, 300);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @After
    public void tearDown() throws Exception {
        forgetStore();
    }

    @Test
    public void withNoSimMatchTheDialogListsTheShippedOperatorsAndOkLoadsTheChosenStore() throws Exception {
        start("00103");
        // no store for this SIM: the game is to have the player choose one
        assertEquals(4, IapManagerTest.waitWhile(9));

        Dialog dialog = showSelection();
        Spinner countries = (Spinner) dialog.findViewById(R.id.gdc_spin_autodetect_dialog_country);
        Spinner operators = (Spinner) dialog.findViewById(R.id.gdc_spin_autodetect_dialog_operator);
        // The shipped list gives one country with two operators, in this order.
        assertEquals(1, countries.getCount());
        assertEquals("Standland", countries.getItemAtPosition(0));
        assertEquals(2, operators.getCount());
        assertEquals("Operator A", operators.getItemAtPosition(0));
        assertEquals("Operator B", operators.getItemAtPosition(1));

        // Index 1 selects Operator B, whose catalogue then loads, moving the state from 9 to 10.
        operators.setSelection(1);
        dialog.findViewById(R.id.cs_btn_autodetect_country_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(10, IapManagerTest.waitWhile(9));
        // Operator B's catalogue, paid by card
        assertEquals("WAPCC", IapManager.getBillingCode(0, "cash"));
        assertEquals("3.99 EUR", IapManager.getPriceText(1, "cash"));
    }

    @Test
    public void cancelLeavesTheSelectionWithNoStore() throws Exception {
        start("00103");
        IapManagerTest.waitWhile(9);
        Dialog dialog = showSelection();
        dialog.findViewById(R.id.cs_btn_autodetect_country_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancelling leaves no store: state 11 with error -13.
        assertEquals(11, IapManager.getState());
        assertEquals(-13, IapManager.getError());
    }

    @Test
    public void aSimOfAShippedOperatorPicksItsStoreWithoutTheDialog() throws Exception {
        start("00102");
        assertEquals(10, IapManagerTest.waitWhile(9));
        // SIM 00102 maps to store id "101", and no dialog is ever shown.
        assertEquals("101", StoreInfo.getInstance().selectedStoreId);
        assertEquals("WAPCC", IapManager.getBillingCode(0, "cash"));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
