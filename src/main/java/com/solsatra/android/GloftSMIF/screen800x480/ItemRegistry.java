package com.solsatra.android.GloftSMIF.screen800x480;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps a list of items and makes sure that no two items with the same id
 * are added. Items can be retrieved by their index.
 *
 * A shared instance is available via getInstance().
 */
public final class ItemRegistry {
    private HashMap seen;
    private ArrayList items;

    private static ItemRegistry instance;

    public ItemRegistry() {
        seen = null;
        items = null;
        seen = new HashMap();
        items = new ArrayList();
    }

    public static ItemRegistry getInstance() {
        if (instance == null) {
            instance = new ItemRegistry();
        }
        return instance;
    }

    public final int count() {
        return items == null ? 0 : items.size();
    }

    /**
     * An index outside 0..count()-1 throws from ArrayList.
     */
    public final StoreItem getItem(int index) {
        return (StoreItem) items.get(index);
    }

    public final void clear() {
        if (seen != null) {
            seen.clear();
        }

        if (items != null) {
            items.clear();
        }

    }

    /**
     * Only the first item with a given id is kept; later duplicates are dropped. A null id is also
     * accepted once, since HashMap allows a null key.
     */
    public final void add(JsonObject json) {
        StoreItem item = StoreItem.fromJson(json);
        String id = item.id;
        if (!seen.containsKey(id)) {
            seen.put(id, null);
            items.add(item);
        }

    }
}
