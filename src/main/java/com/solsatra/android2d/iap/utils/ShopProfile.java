/*
 * Keeps one shop catalogue: items grouped by type in tables keyed by their numeric display order,
 * an id index, and per-language texts. Either indexItems builds the tables from the items list or
 * addItem adds items one at a time, and each also writes sortIndex entries named by lowercase
 * type, "_" and a running count. restoreSortOrder reads those entries together with the saved
 * order strings to build the cash and coin position arrays. getItem uses those arrays to turn a
 * screen position into an order slot. saveSortOrder stores the two order strings in the
 * "cash;coin" form that restoreSortOrder reads back.
 */
package com.solsatra.android2d.iap.utils;

import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android2d.iap.IapManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public final class ShopProfile {
    public String channel;
    public boolean loaded;
    public int priority;
    /**
     * Display positions mapped to order slots for the cash and coin types; they stay null until
     * restoreSortOrder finds items of that type, and while null the getters return -1.
     */
    private int[] cashOrder;
    private int[] coinOrder;
    private Hashtable<String, Item> itemsById;
    public Hashtable<String, Hashtable<Integer, Item>> itemsByType;
    public List items;
    /**
     * Keys are the lowercased type, "_" and the number of items already in that type when the
     * entry was written; values are order numbers.
     */
    public Hashtable<String, Integer> sortIndex;
    /**
     * Comma-separated order digits read two characters apart, so each entry must be a single digit
     * followed by a comma.
     */
    String cashOrderString;
    String coinOrderString;
    String countryId;
    String countryName;
    String countryCode;
    String operatorId;
    String operatorName;
    String productId;
    String productName;
    public String platformId;
    String platformName;
    String lanId;
    String lanName;
    public String ticket;
    private Hashtable<String, String> texts;
    public String region;
    public String name;

    public ShopProfile() {
        this.itemsByType = new Hashtable<>();
        this.itemsById = new Hashtable<>();
        this.sortIndex = new Hashtable<>();
        this.items = new ArrayList();
        this.ticket = "";
        this.cashOrderString = "1,2,3,4,5,6,";
        this.coinOrderString = "1,2,3,4,5,6,";
        this.countryId = "";
        this.countryName = "";
        this.countryCode = "";
        this.operatorId = "";
        this.operatorName = "";
        this.productId = "";
        this.productName = "";
        this.platformId = "";
        this.platformName = "";
        this.lanId = "";
        this.lanName = "";
        this.texts = new Hashtable<>();
        this.region = "";
        this.channel = "";
        this.priority = 0;
        this.name = "";
        this.loaded = false;
    }

    public final void saveSortOrder() {
        // Written as "cash;coin", the split that restoreSortOrder expects.
        String str = this.cashOrderString + ";" + this.coinOrderString;
        StorageUtils.writeValue(IapUtils.getString2(R.string.k_IAPSaveOrderDisplayPrefix) + ConfigHandler.getSaveKeySuffix(), str);
    }

    /**
     * An item with an order goes into its type table under that number; otherwise it takes the
     * slot equal to the table's current size, and that number is written back as its order. A
     * first cash item with order "3" gives table {3} and cash_0=3, and a second one with no order
     * gets slot 1 and cash_1=1. An order already in use replaces the older item. Any exception,
     * such as a non-numeric order, ends the loop and keeps the items already indexed.
     */
    public final void indexItems() {
        try {
            Iterator it = this.items.iterator();
            while (it.hasNext()) {
                Item item = (Item) it.next();
                if (item != null) {
                    String str = item.type;
                    String str2 = item.getBillingInfo().order;
                    if (this.itemsByType.containsKey(str)) {
                        if (str2 != "") {
                            this.sortIndex.put(str.toLowerCase() + "_" + this.itemsByType.get(str).size(), Integer.parseInt(str2));
                            this.itemsByType.get(str).put(Integer.parseInt(str2), item);
                        } else {
                            int size = this.itemsByType.get(str).size();
                            String str3 = "" + size;
                            this.sortIndex.put(str.toLowerCase() + "_" + size, Integer.parseInt(str3));
                            item.getBillingInfo().order = String.valueOf(str3);
                            this.itemsByType.get(str).put(Integer.parseInt(str3), item);
                        }
                    } else {
                        Hashtable hashtable = new Hashtable();
                        if (str2 != "") {
                            hashtable.put(Integer.parseInt(str2), item);
                            this.sortIndex.put(str.toLowerCase() + "_0", Integer.parseInt(str2));
                        } else {
                            item.getBillingInfo().order = "0";
                            hashtable.put(0, item);
                            this.sortIndex.put(str.toLowerCase() + "_0", 0);
                        }
                        this.itemsByType.put(str, hashtable);
                    }
                    this.itemsById.put(item.id, item);
                }
            }
        } catch (Exception e) {
        }
    }

    public final void addText(String str, String str2) {
        if (str != null && str2 != null) {
            this.texts.put(str, str2);
        }
    }

    /**
     * str and str2 are the cash and coin type names; sortIndex keys are built from them as given,
     * so they must match the lowercase form used when indexing.
     */
    public final void restoreSortOrder(String str, String str2) {
        String substring;
        try {
            // Defaults are set first, so a missing or unreadable saved value leaves the six-slot
            // order.
            this.cashOrderString = "1,2,3,4,5,6,";
            this.coinOrderString = "1,2,3,4,5,6,";
            try {
                substring = StorageUtils.readValue(IapUtils.getString2(R.string.k_IAPSaveOrderDisplayPrefix) + ConfigHandler.getSaveKeySuffix());
                if (IapUtils.isNonEmpty(substring)) {
                    substring.indexOf(";");
                    this.cashOrderString = substring.substring(0, substring.indexOf(";"));
                    this.coinOrderString = substring.substring(substring.indexOf(";") + 1);
                }
            } catch (Exception e) {
            }
            // An absent type gives -1, which skips the block and leaves cashOrder unchanged.
            int size = this.itemsByType.containsKey(str) ? this.itemsByType.get(str).size() : -1;
            if (size > 0) {
                this.cashOrder = new int[size];
                substring = "";
                // Joins the type's order numbers into one string and removes their sortIndex
                // entries, so a second call without reindexing finds none for this type.
                for (int i = 0; i < size; i++) {
                    substring = substring + String.valueOf(this.sortIndex.get(str + "_" + i));
                    this.sortIndex.remove(str + "_" + i);
                }
                int i2 = 0;
                // Walks every second character of the saved order string and keeps each digit that
                // occurs in the joined orders. With orders 2 and 5 and the default string, the
                // digits 1 to 6 are tried and cashOrder becomes [2, 5]. Slots that are not reached
                // stay 0, and a match past the array's end throws into the outer catch, which
                // skips the coin order too.
                for (int i3 = 0; i3 < this.cashOrderString.length() - 1; i3 += 2) {
                    int parseInt = Integer.parseInt(this.cashOrderString.substring(i3, i3 + 1));
                    if (substring.indexOf("" + parseInt) != -1) {
                        this.cashOrder[i2] = parseInt;
                        i2++;
                    }
                }
            }
            // The same steps for the coin type, using the coin order string.
            size = this.itemsByType.containsKey(str2) ? this.itemsByType.get(str2).size() : -1;
            if (size > 0) {
                this.coinOrder = new int[size];
                substring = "";
                for (int i4 = 0; i4 < size; i4++) {
                    substring = substring + String.valueOf(this.sortIndex.get(str2 + "_" + i4));
                    this.sortIndex.remove(str2 + "_" + i4);
                }
                int i5 = 0;
                for (int i6 = 0; i6 < this.coinOrderString.length() - 1; i6 += 2) {
                    int parseInt2 = Integer.parseInt(this.coinOrderString.substring(i6, i6 + 1));
                    if (substring.indexOf("" + parseInt2) != -1) {
                        this.coinOrder[i5] = parseInt2;
                        i5++;
                    }
                }
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Bundle items ignore their given order and are placed by price. For an existing type without
     * an order, slots 0 to size-1 must all be filled because each is read to compare prices; a
     * missing slot or an unparsable price throws, and the catch drops the item.
     */
    public final void addItem(Item item) {
        try {
            if (item != null) {
                String str = item.type;
                String str2 = item.getBillingInfo().order;
                if (str.equalsIgnoreCase(IapUtils.getString2(R.string.k_ItemBundle))) {
                    str2 = "";
                }
                if (this.itemsByType.containsKey(str)) {
                    if (str2 != "") {
                        this.sortIndex.put(str.toLowerCase() + "_" + this.itemsByType.get(str).size(), Integer.parseInt(str2));
                        this.itemsByType.get(str).put(Integer.parseInt(str2), item);
                    } else {
                        int size = this.itemsByType.get(str).size();
                        // The sortIndex value here is the old size, not the slot the item finally
                        // takes.
                        this.sortIndex.put(str.toLowerCase() + "_" + size, size);
                        Float valueOf = Float.valueOf(item.getBillingInfo().getPriceString());
                        // Insert after every item whose value is not greater than the new one
                        int i = 0;
                        // i ends at the first slot whose price is greater: with prices 1.99 and
                        // 4.99 in slots 0 and 1, a new 2.99 item gives i = 1.
                        for (int i2 = 0; i2 < size && !(Float.valueOf(this.itemsByType.get(str).get(Integer.valueOf(i2)).getBillingInfo().getPriceString()) > valueOf); i2++) {
                            i++;
                        }
                        // Shift the following items up by one slot
                        for (; size > i; size--) {
                            // Copying from the top down keeps each item from being overwritten
                            // before it is moved.
                            this.itemsByType.get(str).put(size, this.itemsByType.get(str).get(size - 1));
                            this.itemsByType.get(str).get(size - 1).getBillingInfo().order = String.valueOf(size);
                        }
                        // Continuing the example, slot 1 has moved to slot 2 with order "2", and
                        // the new item takes slot 1 with order "1".
                        item.getBillingInfo().order = String.valueOf(i);
                        this.itemsByType.get(str).put(i, item);
                    }
                } else {
                    Hashtable hashtable = new Hashtable();
                    if (str2 != "") {
                        hashtable.put(Integer.parseInt(str2), item);
                        this.sortIndex.put(str.toLowerCase() + "_0", Integer.parseInt(str2));
                    } else {
                        item.getBillingInfo().order = "0";
                        hashtable.put(0, item);
                        this.sortIndex.put(str.toLowerCase() + "_0", 0);
                    }
                    this.itemsByType.put(str, hashtable);
                }
                this.itemsById.put(item.id, item);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Tries the exact key, then the key with "_" and the lowercased current language, then the
     * "_en" variant; gives null when nothing matches or no texts were added.
     */
    public final String getText(String str) {
        if (!this.texts.isEmpty()) {
            if (this.texts.containsKey(str)) {
                return (String) this.texts.get(str);
            }
            if (this.texts.containsKey(str + "_" + IapManager.getLanguage().toLowerCase())) {
                return (String) this.texts.get(str + "_" + IapManager.getLanguage().toLowerCase());
            }
            if (this.texts.containsKey(str + "_" + "en".toLowerCase())) {
                return (String) this.texts.get(str + "_" + "en".toLowerCase());
            }
        }
        return null;
    }

    public final Hashtable<Integer, Item> getItemsByType(String str) {
        // The lookup uses the type as given, while hasType lowercases it first.
        return this.itemsByType.containsKey(str) ? (Hashtable) this.itemsByType.get(str) : null;
    }

    public final boolean hasType(String str) {
        return this.itemsByType.containsKey(str.toLowerCase());
    }

    /**
     * Matches on entryId by scanning every item, not on the id used as the map key; null input or
     * no match gives null.
     */
    public final Item findByKey(String str) {
        if (str != null) {
            Enumeration keys = this.itemsById.keys();
            while (keys.hasMoreElements()) {
                Item item = (Item) this.itemsById.get(keys.nextElement());
                if (str.equals(item.entryId)) {
                    return item;
                }
            }
        }
        return null;
    }

    public final int getCashAt(int i) {
        // An index past the array length throws.
        return this.cashOrder != null ? this.cashOrder[i] : -1;
    }

    public final int getCoinAt(int i) {
        return this.coinOrder != null ? this.coinOrder[i] : -1;
    }

    @Override
    public final String toString() {
        // Item lines follow the types in Hashtable enumeration order, which is not the display
        // order.
        String str = ("****************ShopProfile*****************\nCountry Id: '" + this.countryId + "' [" + this.countryName + "]' [" + this.countryCode + "]") + "Operator Id: '" + this.operatorId + "' [" + this.operatorName + "]";
        str = (str + "Platform Id: '" + this.platformId + "' [" + this.platformName + "]") + "Product Id: '" + this.productId + "' [" + this.productName + "]";
        str = str + "Lan Id: '" + this.lanId + "' [" + this.lanName + "]";
        Enumeration keys = this.itemsByType.keys();
        while (keys.hasMoreElements()) {
            String str2 = (String) keys.nextElement();
            str = str + "\n----------------------List Type: '" + str2 + "'---------------------------";
            Enumeration elements = ((Hashtable) this.itemsByType.get(str2)).elements();
            while (elements.hasMoreElements()) {
                str = str + "\n" + ((Item) elements.nextElement()).toString();
            }
        }
        return str;
    }

    /**
     * The type is lowercased, then the position is mapped through cashOrder or coinOrder to an
     * order slot; any other type looks up slot -1. With cashOrder [2, 5], position 1 returns the
     * cash item stored under order 5.
     */
    public final Item getItem(String str, int i) {
        int cashAt;
        str = str.toLowerCase();
        if (str.equalsIgnoreCase(IapUtils.getString2(R.string.k_ItemCash))) {
            cashAt = getCashAt(i);
        } else {
            cashAt = str.equalsIgnoreCase(IapUtils.getString2(R.string.k_ItemCoin)) ? getCoinAt(i) : -1;
        }
        Hashtable itemsByType = getItemsByType(str);
        if (itemsByType != null) {
            return (Item) itemsByType.get(Integer.valueOf(cashAt));
        }
        return null;
    }
}
