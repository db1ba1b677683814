/*
 * Checks that buying a pack first shows a confirmation dialog naming its price and amount, and
 * that choosing later ends the purchase without billing. The store starts on SIM 00101 (Operator
 * A), and the test waits for its catalogue before buying.
 */
package com.solsatra.android2d.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;
import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android2d.iap.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(MicroeditionTestRunner.class)
public class PurchaseDialogTest {

    @Test
    public void aPurchaseAsksToConfirmThePriceAndCancelStartsNoBilling() throws Exception {
        StoreSelectionTest.start("00101");
        assertEquals(10, IapManagerTest.waitWhile(9));
        // Storage index 20 is emptied so that a billing code written there later by a purchase
        // thread would show.
        StorageUtils.setValue("", 20);

        // Pack 1 of "cash" is 500 coins at 3.99 EUR.
        IapManager.purchase(1, "cash", 7);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(R.id.iap_confirm_message)).getText().toString();
        assertTrue(message, message.contains("3.99 EUR") && message.contains("500 coins"));
        // While the dialog is open, the purchase is in state 1.
        assertEquals(1, IapManager.getState());

        dialog.findViewById(R.id.iap_confirm_later).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
        // Choosing later ends the purchase in state 2 with error -100.
        assertEquals(2, IapManager.getState());
        assertEquals(-100, IapManager.getError());
        // The sleep gives any purchase thread that had started 200 ms to write. Index 20 staying
        // empty and the state staying 2 show that none ran.
        Thread.sleep(200);
        // no purchase thread took the pack's billing as its handle
        assertEquals("", StorageUtils.readIndexed(20));
        assertEquals(2, IapManager.getState());
    }
}
