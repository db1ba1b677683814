/*
 * Feeds OfflineStore.initialize a JSON config with two items and a promotion, and expects a return
 * of 0. It checks that the ItemRegistry singleton is filled in config order, with quantity mapped
 * to itemCount and the price kept as the config's own string.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

import static org.junit.Assert.assertEquals;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MicroeditionTestRunner.class)
public class OfflineStoreTest {

    @Test
    public void theStoreListsTheConfigsItemsWithTheirPrices() {
        String config = "{\"offline_store\": {\"items\": [{\"id\": \"coins_small\", \"item\": 1, \"name\": \"Coins\", \"quantity\": 500,"
                + " \"price\": \"0.99\", \"currency\": \"USD\"}, {\"id\": \"coins_big\", \"item\": 1, \"name\": \"Coins\","
                + " \"quantity\": 3000, \"price\": \"4.99\", \"currency\": \"USD\"}],"
                + " \"promotion\": {\"end_date\": \"2030-01-01 00:00:00Z\", \"description\": \"\"}}}";
        assertEquals(0, new OfflineStore().initialize(config));
        ItemRegistry items = ItemRegistry.getInstance();
        // A count of 2 shows each entry under items is registered once and the promotion block
        // adds no item.
        assertEquals(2, items.count());
        assertEquals("coins_small", items.getItem(0).id);
        assertEquals(500, items.getItem(0).itemCount);
        assertEquals("0.99", items.getItem(0).itemPrice);
        assertEquals("4.99", items.getItem(1).itemPrice);
    }
}
