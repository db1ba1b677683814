/*
 * Loads a two-pack catalogue straight into the store's product parser and reads back what the game
 * shows for each pack. PACK takes, in order: entry id, name, quantity, an optional extra field
 * ending in a comma, content id, display price, price, and an optional extra billing field. The
 * activity wrapper and the IapUtils context are set up first. The discount flag and timer base are
 * set before any getter is read.
 */
package com.solsatra.android2d.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;
import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.android2d.iap.utils.IapUtils;
import com.solsatra.android2d.iap.utils.StoreProductParser;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MicroeditionTestRunner.class)
public class CatalogueTest {

    private static final String PACK = "{\"item\":\"coin\",\"entry_id\":\"%s\",\"name\":\"%s\",\"tier\":\"GL_tier1\",\"quantity\":\"%s\",%s"
            + "\"billing_methods\":[{\"type\":\"sms\",\"content_id\":\"%s\",\"currency\":\"EUR\",\"display_price\":\"%s\",\"price\":\"%s\"%s}]}";

    @Test
    public void theCatalogueGivesEachVisiblePackItsPriceNameAmountDiscountAndTimeLeft() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityWrapper.init(activity);
        IapUtils.setContext(activity);
        String end = "2030-01-01 00:00:00";
        String catalogue = "{\"prices\":["
                + String.format(PACK, "small", "100 coins", "100", "\"promotion\":{\"end_date\":\"" + end + "\"},", "5001", "0.99 EUR", "0.99", ",\"replaced_price\":\"1.98\"") + ","
                + String.format(PACK, "secret", "Hidden coins", "900", "\"hidden\":\"true\",", "5009", "9.99 EUR", "9.99", "")
                + "]}";
        IapManager.instance.productParser = new StoreProductParser();
        IapManager.instance.productParser.loadStoreProducts(new JSONObject(catalogue));
        IapManager.disableDiscount = false;
        IapManager.timerBase = SystemClock.elapsedRealtime();

        assertEquals("0.99 EUR", IapManager.getPriceText(0, "coin"));
        assertEquals("100 coins", IapManager.getItemName(0, "coin"));
        assertEquals(100, IapManager.getItemAmount(0, "coin"));
        // 0.99 against the replaced 1.98 is half price, which the store reports as -50.
        assertEquals(-50, IapManager.getDiscountPercent(0, "coin"));
        // The expected time is the end date parsed in the default zone, plus that zone's raw
        // offset, minus now, plus 2000 ms. The 10-second tolerance absorbs the time between this
        // and the store's own clock reads.
        long expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(end).getTime() + TimeZone.getDefault().getRawOffset()
                - System.currentTimeMillis() + 2000;
        assertTrue(Math.abs(IapManager.getTimeLeft(0, "coin") - expected) < 10000);

        // the hidden pack is not listed
        assertEquals(1, IapManager.countVisibleItems("coin"));
        // Index 1 is past the single visible pack, so it gives null rather than the hidden pack's
        // name.
        assertNull(IapManager.getItemName(1, "coin"));
    }
}
