package com.solsatra.android.GloftSMIF;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.solsatra.android.wrapper.ActivityWrapper;

import java.util.Random;
import java.util.regex.Pattern;

/**
 * The launcher's helper: its preferences, log, context, messages, the data files it ships
 * (assets), the stored forms of the demo time, the attempt count and the unique code, the unlock
 * SMS test and the profile parser of the server's answer.
 */
public final class AppUtils {
    private static final String TAG = "SMSUtils";
    private static final String PREFERENCES = "SMSPreferences";

    // The project's own keys of the stored forms; they are no unlock key.
    private static final int ATTEMPTS_KEY = 0x5A3C;
    private static final int ATTEMPTS_OFFSET = 7919;
    private static final long DEMO_TIME_KEY = 0x2F5A3C1EL;
    private static final String CODE_KEY = "73518";

    public static String SMS_PLATFORMID = null;
    /** Pairs of a browser's package and its main component, the preferred first. */
    public static String[] browserComponents = {
        "com.android.chrome", "com.android.chrome/com.google.android.apps.chrome.Main",
        "org.mozilla.firefox", "org.mozilla.firefox/.App",
        "com.opera.browser", "com.opera.browser/com.opera.Opera",
        "com.sec.android.app.sbrowser", "com.sec.android.app.sbrowser/.SBrowserMainActivity",
        "com.android.browser", "com.android.browser/.BrowserActivity"
    };
    public static boolean profileInitDone = false;
    public static boolean useTxtFileContent = false;
    /** Set from is_debug_mode; the log is written only then. */
    public static boolean debugMode = false;
    /** Keys of the purchase and data of a promoted game; the game's code follows the prefix. */
    public static String purchaseKeyPrefix = "PREFERENCES_IGP_PURCHASED_";
    public static String dataKeyPrefix = "PREFERENCES_IGP_DATA_";
    public static String purchaseKey = purchaseKeyPrefix;
    public static String dataKey = dataKeyPrefix;
    private static int initState = 0;

    public static void log(Object message) {
        if (debugMode) {
            Log.d(TAG, message instanceof Throwable ? Log.getStackTraceString((Throwable) message) : String.valueOf(message));
        }
    }

    public static Context getContext() {
        return ActivityWrapper.getContext();
    }

    /** The running game activity, null while the game does not run. */
    public static Activity getCurrentActivity() {
        return javax.microedition.midlet.MIDlet.buy;
    }

    public static void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /*
     * Preferences
     */

    private static SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static boolean hasKey(String key) {
        return getPreferences().contains(key);
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    /**
     * A stored string; else the build's config of that name (the app properties: SMSDemoTime,
     * SMSDemoTrials, CountryCode, ...); else "".
     */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        String value = getPreferences().getString(key, null);
        if (value == null) {
            value = javax.microedition.midlet.MIDlet.d(getContext(), key);
        }
        return value != null ? value : defValue;
    }

    /** Stores a Boolean, Integer, Long or String under key. */
    public static void savePreference(String key, Object value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.commit();
    }

    /** Init states 1, 7 and 8 let profiles load from the server; 1 once the preferences are open. */
    public static int getInitState() {
        return initState;
    }

    public static void initPrefs() {
        getPreferences();
        initState = 1;
    }

    /** The profile loaders count WAP, Turkish and SFR profiles; a new start counts afresh. */
    public static void initCounters() {
        SmsModel.carrierRank = 0;
        SmsModel.smsRetries = 0;
        SMS.smsState = 0;
    }

    /*
     * Data files of the build (assets)
     */

    private static String readText(String name, String charset) {
        try {
            return new String(ActivityWrapper.readAll(getContext().getAssets().open(name)), charset).replace("\r", "").trim();
        } catch (Exception e) {
            log("readText " + name + ": " + e);
            return null;
        }
    }

    /** The file cut at each separator; null when the build has no such file. */
    public static String[] readStringArray(String name, String charset, String separator) {
        String text = readText(name, charset);
        return text == null ? null : text.split(Pattern.quote(separator));
    }

    public static String[] toStringArray(Object[] objects) {
        String[] strings = new String[objects.length];
        for (int i = 0; i < objects.length; i++) {
            strings[i] = (String) objects[i];
        }
        return strings;
    }

    /*
     * Demo time, attempts and the unique code are stored in the project's own encoded forms.
     */

    /** The stored form of a demo time in ms. */
    public static long adjustDemoTime(long millis) {
        return millis ^ DEMO_TIME_KEY;
    }

    /** The demo time in ms of its stored form. */
    public static long getDemoTime(long stored) {
        return stored ^ DEMO_TIME_KEY;
    }

    public static int encodeAttempts(int attempts) {
        return (attempts ^ ATTEMPTS_KEY) + ATTEMPTS_OFFSET;
    }

    public static int decodeAttempts(int stored) {
        return (stored - ATTEMPTS_OFFSET) ^ ATTEMPTS_KEY;
    }

    /** A new five-digit unique code, in its stored form. */
    public static String generateUniqueNumber() {
        return shiftDigits(String.valueOf(10000 + new Random().nextInt(90000)), 1);
    }

    /** The unique code of its stored form. */
    public static String decode(String stored) {
        return stored == null ? "" : shiftDigits(stored, -1);
    }

    // Each digit moves by the key's digit at its place; other characters stay.
    private static String shiftDigits(String code, int direction) {
        StringBuilder result = new StringBuilder(code.length());
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c >= '0' && c <= '9') {
                int shift = (CODE_KEY.charAt(i % CODE_KEY.length()) - '0') * direction;
                c = (char) ('0' + ((c - '0' + shift + 10) % 10));
            }
            result.append(c);
        }
        return result.toString();
    }

    /** An unlock SMS holds this install's unique code. */
    public static boolean isUnlockMessage(String message) {
        String code = decode(getString("PREFERENCES_UNIQUE_CODE"));
        return message != null && code.length() > 0 && message.contains(code);
    }

    /** The unlock SMS of a purchase made from inside the game. */
    public static boolean isDigpUnlockMessage(String message) {
        return SMS.wrapperActive && isUnlockMessage(message);
    }

    /*
     * Profiles as the server sends them and the cache keeps them: one profile a line, line 0 the
     * standard profile, then the promo, club and wallet ones; each line in the form of the shipped
     * profiles data (fields ended by ';', field 2 "desc(MCC:CC:op:name)", field 14
     * "[lang]text||text...").
     */

    public static SmsProfile parseProfile(String raw, int type) {
        if (raw == null) {
            return null;
        }
        String[] lines = raw.replace("\r", "").split("\n");
        if (type >= lines.length || lines[type].indexOf(';') == -1) {
            return null;
        }
        String[] fields = lines[type].split(";", -1);
        SmsProfile profile = new SmsProfile(fields[0]);
        for (int x = 1; x < fields.length - 1 && x < SmsProfile.PROFILE_MAX; x++) {
            if (x == 2) {
                profile.setProperties(2, parseHeader(fields[2]));
            } else if (x == 14) {
                profile.setProperties(14, parseTexts(fields[14]));
            } else {
                // As the data loader does, field 17 stands for field 15.
                profile.setProperty(x == 17 ? 15 : x, fields[x]);
            }
        }
        return profile;
    }

    private static String[] parseHeader(String field) {
        String[] header = {field, null, null, null, null};
        int open = field.indexOf('(');
        int close = field.lastIndexOf(')');
        if (open != -1 && close > open) {
            header[0] = field.substring(0, open);
            String[] parts = field.substring(open + 1, close).split(":");
            for (int i = 0; i < parts.length && i < 4; i++) {
                header[i + 1] = parts[i];
            }
        }
        return header;
    }

    private static String[] parseTexts(String field) {
        String[] texts = {"", "", "", "", "", "", "", ""};
        String[] parts = field.split("\\|\\|", -1);
        int open = parts[0].indexOf('[');
        int close = parts[0].indexOf(']', open + 1);
        if (open != -1 && close != -1) {
            texts[0] = parts[0].substring(open + 1, close);
            texts[1] = parts[0].substring(close + 1);
        }
        for (int i = 1; i < parts.length && i + 1 < texts.length; i++) {
            texts[i + 1] = parts[i];
        }
        return texts;
    }
}
