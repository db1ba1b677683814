package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.android2d.iap.IapKeys;

/**
 * The purchase flow's saved values, kept across restarts in the app's preferences. Most are kept
 * under a key of IapKeys.keyNames, given by its index; the callers read and write them under
 * several names. A missing value reads as "" (the very literal, which some callers compare with
 * ==).
 *
 * Indexes: 0 an order SMS is out and its reply awaited ("1"), 1 the session's random order code,
 * 2 the bought item's slot, 3 the order cancelled ("1"), 4 billing blocked ("1"), 5 the reply code
 * was accepted ("1"), 6 the item type, 7 the total spent as "amount_pid", 9 the pid, 20 the
 * billing method's name, 24 and 25 the request credentials, 37 the catalogue version, 39 the
 * transaction code, 40 the last result, 41 the request id, 42 the transaction count, 43 the
 * elapsed seed, 44 the store config state, 49 the currency code, 53 the price and 54 the old price
 * of the item bought, 56 its content id, 59 the card purchase id, 11 and 12 the session key and id.
 */
public final class StorageUtils {
    public static final String[] storageKeys = IapKeys.keyNames;

    private static SharedPreferences preferences() {
        return ActivityWrapper.getContext().getSharedPreferences("iap", Context.MODE_PRIVATE);
    }

    public static String readValue(String key) {
        return preferences().getString(key, "");
    }

    public static void writeValue(String key, String value) {
        preferences().edit().putString(key, value == null ? "" : value).commit();
    }

    public static String readString(String key) {
        return readValue(key);
    }

    public static void saveValue(String key, String value) {
        writeValue(key, value);
    }

    public static void saveRecord(String key, String value) {
        writeValue(key, value);
    }

    public static void putValue(String key, String value) {
        writeValue(key, value);
    }

    public static String readIndexed(int index) {
        return readValue(storageKeys[index]);
    }

    public static String getValue(int index) {
        return readIndexed(index);
    }

    public static String loadString(int index) {
        return readIndexed(index);
    }

    public static String read(int index) {
        return readIndexed(index);
    }

    public static void setValue(String value, int index) {
        writeValue(storageKeys[index], value);
    }

    public static void saveString(String value, int index) {
        setValue(value, index);
    }

    public static void write(String value, int index) {
        setValue(value, index);
    }

    public static void saveCode(String value, int index) {
        setValue(value, index);
    }

    public static void logEvent(String value, int index) {
        setValue(value, index);
    }

    /** Values are written as they come; the preferences need no opening. */
    public static void prepareStorage() {
    }

    public static String readSimOperator() {
        return readIndexed(1);
    }

    public static String getOrderCode() {
        return readIndexed(1);
    }

    public static String getStoredCode() {
        return readIndexed(1);
    }

    public static boolean isWaitingForSms() {
        return readIndexed(0).equals("1");
    }

    public static boolean isSimPresent() {
        return isWaitingForSms();
    }

    public static boolean hasPendingPurchase() {
        return isWaitingForSms();
    }

    public static boolean isCancelled() {
        return readIndexed(3).equals("1");
    }

    public static boolean isNetworkBlocked() {
        return readIndexed(4).equals("1");
    }

    /** -1 when no slot is saved. */
    public static int readItemIndex() {
        return toInt(readIndexed(2), -1);
    }

    /** The amount part of the saved "amount_pid" total; null when nothing was spent yet. */
    public static String getTotalMoney() {
        String total = readIndexed(7);
        if (total.equals("")) {
            return null;
        }
        int i = total.indexOf('_');
        return i >= 0 ? total.substring(0, i) : total;
    }

    public static String getSpentAmount() {
        return readIndexed(53);
    }

    public static String getAmount() {
        return readIndexed(53);
    }

    public static String getCurrencyCodeRaw() {
        return readIndexed(49);
    }

    public static int getRequestId() {
        return toInt(readIndexed(41), 0);
    }

    public static int getTransactionCount() {
        return toInt(readIndexed(42), 0);
    }

    public static long getElapsedSeed() {
        try {
            return Long.parseLong(readIndexed(43));
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getPurchaseId() {
        return readIndexed(59);
    }

    public static void savePurchaseId(String id) {
        setValue(id, 59);
    }

    public static String loadState() {
        return readIndexed(40);
    }

    public static void saveState(String state) {
        setValue(state, 40);
    }

    public static void saveLastResult(String state) {
        setValue(state, 40);
    }

    public static void writeSessionKey(String key) {
        setValue(key, 11);
    }

    public static void writeSessionId(String id) {
        setValue(id, 12);
    }

    private static int toInt(String value, int missing) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return missing;
        }
    }
}
