/*
 * Static helpers for the in-game promotion screens. They keep a cache of installed package names
 * that start with a fixed prefix, and the install checks read only that cache, so
 * loadSolsatraPackages must run first. They also store display and mix-state settings in the
 * current activity's private preferences. Mix-state handling runs in a cycle: saveMixState records
 * the new state, checkMixStateChanged compares it with the old one and stores the result, and
 * saveMixStateOld then accepts the new state as old. The remaining helpers work on files under the
 * app's external files directory, read text streams, and open URLs in a browser.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.solsatra.android.GloftSMIF.SMS;
import com.solsatra.android.wrapper.ActivityWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class IgpUtils
{
    /**
     * Package names found by the last successful loadSolsatraPackages scan; null until that runs,
     * in which case every install check answers false.
     */
    private static ArrayList<String> ownPackages;
    
    static {
        final String[] countryCodes = { "750", "702", "704", "706", "708", "710", "712", "714", "372", "716", "334", "368", "722", "724", "730", "732", "734", "736", "738", "740", "340", "744", "746", "748", "362" };
    }
    
    /**
     * Rebuilds the cache from scratch on each call. If the context, package manager or application
     * list is null, the previous cache is kept unchanged.
     */
    public static void loadSolsatraPackages(final Context context) {
        if (context != null) {
            final PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                // 128 is PackageManager.GET_META_DATA.
                final List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(128);
                if (installedApplications != null) {
                    final int size = installedApplications.size();
                    IgpUtils.ownPackages = new ArrayList<String>();
                    for (int i = 0; i < size; ++i) {
                        // An entry that throws is skipped, so one bad entry does not abort the
                        // scan of the rest.
                        try {
                            final String packageName = installedApplications.get(i).packageName;
                            if (packageName.startsWith("com.solsatra.android")) {
                                IgpUtils.ownPackages.add(packageName);
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * The result is true only when the new state is non-empty and differs from the old one. For
     * example, new "b" with old "a" gives true, while new "" gives false whatever the old value
     * is. The result is also stored under IGP_MIX_STATE. The old state is left alone, so repeated
     * calls keep answering true until saveMixStateOld runs.
     */
    public static boolean checkMixStateChanged() {
        final SharedPreferences preferences = ActivityWrapper.getActivity().getPreferences(0);
        final String newState = preferences.getString("IGP_MIX_STATE_NEW", "");
        final String oldState = preferences.getString("IGP_MIX_STATE_OLD", "");
        boolean changed = true;
        if (newState.equals(oldState) || newState.equals("")) {
            changed = false;
        }
        final SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("IGP_MIX_STATE", changed);
        edit.commit();
        return changed;
    }
    
    /**
     * Finishes whichever of the four promotion screens currently has a live static instance.
     * Screens with a null instance are skipped.
     */
    public static void finishActivities() {
        if (IGPScreenshot.instance != null) {
            IGPScreenshot.instance.finish();
        }
        if (IGP.instance != null) {
            IGP.instance.finish();
        }
        if (IGPLoading.instance != null) {
            IGPLoading.instance.finish();
        }
        if (IGPDownloadFreemium.instance != null) {
            IGPDownloadFreemium.instance.finish();
        }
    }
    
    public static void noOp() {
    }
    
    public static boolean isFlagDisabled() {
        final boolean featureFlag = IGPConfig.featureFlag;
        return false;
    }
    
    /**
     * Builds a four-character string. nextInt(9) yields 0 to 8, so each digit is at most 8. The
     * first digit is redrawn until it is non-zero, giving a value such as "5038" and never one
     * with a leading zero.
     */
    public static String randomDigits() {
        final Random random = new Random();
        String s = "";
        for (int i = 0; i < 4; ++i) {
            int digit;
            // the first digit is never 0
            for (digit = random.nextInt(9); i == 0 && digit == 0; digit = random.nextInt(9)) {}
            s = new StringBuilder().append(s).append(digit).toString();
        }
        return s;
    }
    
    /**
     * Reads the first line of the raw resource named serialkey. If the resource is missing,
     * unreadable or empty, the configured default is returned instead. Any exception is swallowed,
     * and a null first line also falls back to the default.
     */
    public static String readSerialKey() {
        String key = IGPConfig.defaultSerialKey;
        try {
            final int identifier = ActivityWrapper.getContext().getResources().getIdentifier("serialkey", "raw", ActivityWrapper.getContext().getPackageName());
            final InputStream openRawResource = ActivityWrapper.getContext().getResources().openRawResource(identifier);
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openRawResource, "UTF-8"));
            key = bufferedReader.readLine();
            openRawResource.close();
            bufferedReader.close();
        }
        catch (Exception ex) {}
        String serialKey;
        if ((serialKey = key) == null) {
            serialKey = IGPConfig.defaultSerialKey;
        }
        return serialKey;
    }
    
    /**
     * Creates the promotion folder under the external files directory. mkdirs also creates any
     * missing parents, and an existing folder is left as is.
     */
    public static void ensureStorageDir() {
        final File file = new File(new StringBuilder().append(storageDir()).append("/").append(IGP.igpFolder).toString());
        if (!file.exists()) {
            file.mkdirs();
        }
    }
    
    /**
     * Requires external storage to be available. getExternalFilesDir can return null otherwise,
     * and this call would then throw.
     */
    public static String storageDir() {
        return ActivityWrapper.getContext().getExternalFilesDir((String)null).getAbsolutePath();
    }
    
    /**
     * Creates the promotion folder under the path given by cacheDir, which resolves exactly as
     * storageDir does.
     */
    public static void ensureCacheDir() {
        final File file = new File(new StringBuilder().append(cacheDir()).append("/").append(IGP.igpFolder).toString());
        if (!file.exists()) {
            file.mkdirs();
        }
    }
    
    public static String cacheDir() {
        return ActivityWrapper.getContext().getExternalFilesDir((String)null).getAbsolutePath();
    }
    
    /**
     * Accepts the current new state as the old one and clears the changed flag. After this call,
     * checkMixStateChanged returns false until saveMixState stores a different value.
     */
    public static void saveMixStateOld() {
        final SharedPreferences preferences = ActivityWrapper.getActivity().getPreferences(0);
        final String newState = preferences.getString("IGP_MIX_STATE_NEW", "");
        final SharedPreferences.Editor edit = preferences.edit();
        edit.putString("IGP_MIX_STATE_OLD", newState);
        edit.putBoolean("IGP_MIX_STATE", false);
        edit.commit();
    }
    
    /**
     * Stores the latest state and resets the changed flag. Nothing is written when there is no
     * current activity.
     */
    public static void saveMixState(final String state) {
        if (ActivityWrapper.getActivity() != null) {
            final SharedPreferences preferences = ActivityWrapper.getActivity().getPreferences(0);
            final SharedPreferences.Editor edit = preferences.edit();
            edit.putString("IGP_MIX_STATE_NEW", state);
            // On the first run, when no old state exists, a "default" state is also recorded as
            // old. This way the initial default is not reported as a change.
            if (preferences.getString("IGP_MIX_STATE_OLD", "").equals("") && state.equals("default")) {
                edit.putString("IGP_MIX_STATE_OLD", "default");
            }
            edit.putBoolean("IGP_MIX_STATE", false);
            edit.commit();
        }
    }
    
    /**
     * Returns false both for packages that are not installed and for installed ones the user has
     * disabled.
     */
    private static boolean isPackageEnabled(final Context context, final String packageName) {
        boolean enabled = false;
        final PackageManager packageManager = context.getPackageManager();
        try {
            enabled = packageManager.getApplicationInfo(packageName, 0).enabled;
        }
        catch (PackageManager.NameNotFoundException ex) {
            enabled = false;
        }
        return enabled;
    }
    
    /**
     * Points the VIEW intent at the first enabled browser from a fixed priority list. If none of
     * them is enabled, the intent stays implicit and the system picks the handler.
     */
    public static Intent buildBrowserIntent(final Context context, final String url) {
        final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        if (isPackageEnabled(context, "com.android.chrome")) {
            intent.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.google.android.apps.chrome.Main"));
        }
        else if (isPackageEnabled(context, "com.chrome.beta")) {
            intent.setComponent(ComponentName.unflattenFromString("com.chrome.beta/com.google.android.apps.chrome.Main"));
        }
        else if (isPackageEnabled(context, "org.mozilla.firefox")) {
            intent.setComponent(ComponentName.unflattenFromString("org.mozilla.firefox/org.mozilla.firefox.App"));
        }
        else if (isPackageEnabled(context, "org.mozilla.firefox_beta")) {
            intent.setComponent(ComponentName.unflattenFromString("org.mozilla.firefox_beta/org.mozilla.firefox_beta.App"));
        }
        else if (isPackageEnabled(context, "com.opera.browser")) {
            intent.setComponent(ComponentName.unflattenFromString("com.opera.browser/com.opera.Opera"));
        }
        return intent;
    }
    
    /**
     * Expects at least three entries: welcome, interstitial and blank, in that order. Non-empty
     * interstitial values must be numeric, or parseInt throws.
     */
    public static void saveWelcomeSettings(final String[] settings) {
        if (ActivityWrapper.getActivity() != null) {
            final SharedPreferences preferences = ActivityWrapper.getActivity().getPreferences(0);
            final SharedPreferences.Editor edit = preferences.edit();
            final String welcome = preferences.getString("IGP_MIX_WELCOME_DISPLAY", "");
            final String interstitial = preferences.getString("IGP_MIX_ADS_INTERSTITIAL_DISPLAY", "");
            final String blank = preferences.getString("IGP_MIX_BLANK_DISPLAY", "");
            // The restart flag is raised only when interstitials are on in either the new or the
            // stored settings, and at least one of the three values differs. For example, stored
            // interstitial "0" with new "2" sets it. This method never lowers the flag;
            // clearRestartDisplay does that.
            if ((!settings[1].equals("") && Integer.parseInt(settings[1]) > 0) || (!interstitial.equals("") && Integer.parseInt(interstitial) > 0)) {
                if (!welcome.equals(settings[0]) || !interstitial.equals(settings[1]) || !blank.equals(settings[2])) {
                    edit.putBoolean("IGP_MIX_RESTART_DISPLAY", true);
                }
            }
            edit.putString("IGP_MIX_WELCOME_DISPLAY", settings[0]);
            edit.putString("IGP_MIX_ADS_INTERSTITIAL_DISPLAY", settings[1]);
            edit.putString("IGP_MIX_BLANK_DISPLAY", settings[2]);
            edit.commit();
        }
    }
    
    /**
     * Maps the stored welcome setting as follows: "disabled" gives 0, a positive number gives
     * itself, and empty, "embedded" or a value of 0 or below gives -1. For example, "4" gives 4
     * and "-2" gives -1. Any other non-numeric text makes parseInt throw.
     */
    public static int getWelcomeDisplay() {
        int display = -1;
        final String setting = ActivityWrapper.getActivity().getPreferences(0).getString("IGP_MIX_WELCOME_DISPLAY", "");
        if (setting != null && !setting.equals("") && setting.compareTo("embedded") != 0) {
            if (setting.compareTo("disabled") == 0) {
                display = 0;
            }
            else {
                final int value = Integer.parseInt(setting);
                if (value > 0) {
                    display = value;
                }
            }
        }
        return display;
    }
    
    /**
     * A stored "3" gives 3, while "0", a negative value or an empty setting gives -1. So -1 means
     * interstitials are off.
     */
    public static int getInterstitialDisplay() {
        final String setting = ActivityWrapper.getActivity().getPreferences(0).getString("IGP_MIX_ADS_INTERSTITIAL_DISPLAY", "");
        int value = -1;
        if (setting != null && !setting.equals("")) {
            value = Integer.parseInt(setting);
            if (value <= 0) {
                value = -1;
            }
        }
        return value;
    }
    
    /**
     * Unlike the interstitial getter, 0 is kept here. A stored "0" gives 0, a negative value gives
     * -1, and an empty setting gives -1.
     */
    public static int getBlankDisplay() {
        final String setting = ActivityWrapper.getActivity().getPreferences(0).getString("IGP_MIX_BLANK_DISPLAY", "");
        int value = -1;
        if (setting != null && !setting.equals("")) {
            value = Integer.parseInt(setting);
            if (value < 0) {
                value = -1;
            }
        }
        return value;
    }
    
    public static boolean needsRestartDisplay() {
        return ActivityWrapper.getActivity().getPreferences(0).getBoolean("IGP_MIX_RESTART_DISPLAY", false);
    }
    
    public static void clearRestartDisplay() {
        final SharedPreferences.Editor edit = ActivityWrapper.getActivity().getPreferences(0).edit();
        edit.putBoolean("IGP_MIX_RESTART_DISPLAY", false);
        edit.commit();
    }
    
    /**
     * Falls back to 3 when the stored count is missing, zero or negative.
     */
    public static int getFirstTimesWelcomeDisplay() {
        final int value = ActivityWrapper.getActivity().getPreferences(0).getInt("USE_IGP_PHD_FIRST_TIMES_WELCOME_DISPLAY", 0);
        return (value > 0) ? value : 3;
    }
    
    /**
     * Decodes the whole stream as UTF-8 in chunks of up to 16384 chars. The stream is closed even
     * if reading throws. A null stream gives "", and so does an empty one.
     */
    public static String readStream(final InputStream inputStream) throws IOException {
        String s = "";
        if (inputStream != null) {
            final StringBuffer sb = new StringBuffer(s);
            try {
                final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                final char[] buffer = new char[16384];
                while (true) {
                    final int read = bufferedReader.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    sb.append(new String(buffer, 0, read));
                }
            }
            finally {
                inputStream.close();
            }
            s = sb.toString();
        }
        return s;
    }
    
    /**
     * Counts a game as installed when any of its attribute package names is in the cache, or when
     * the game id is reported as bought. Both checks sit inside the loop, so a game with no
     * attributes yields false without the purchase lookup.
     */
    public static boolean isProductInstalled(final GameItem gameItem) {
        int found = 0;
        boolean installed = false;
        if (gameItem != null) {
            for (int size = gameItem.attributes.size(), i = 0; i < size; ++i) {
                if (isPackageInstalled(gameItem.getAttribute(i)) || SMS.isIgpBought(gameItem.gameId)) {
                    found = 1;
                    break;
                }
            }
            if (found != 0) {
                installed = true;
            }
        }
        return installed;
    }
    
    /**
     * Only knows packages cached by loadSolsatraPackages. Before that runs, nothing counts as
     * installed.
     */
    private static boolean isPackageInstalled(final String packageName) {
        if (IgpUtils.ownPackages != null) {
            for (int size = IgpUtils.ownPackages.size(), i = 0; i < size; ++i) {
                if (IgpUtils.ownPackages.get(i).equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Both names are relative to the external files directory. An existing target is deleted
     * before renaming. If the source is missing, nothing happens and the target is kept.
     */
    public static void renameFile(final String from, final String to) {
        final File file = new File(new StringBuilder().append(storageDir()).append("/").append(from).toString());
        final File file2 = new File(new StringBuilder().append(storageDir()).append("/").append(to).toString());
        if (file.exists()) {
            if (file2.exists()) {
                file2.delete();
            }
            file.renameTo(file2);
        }
    }
    
    /**
     * Copies from one name to another within the external files directory, deleting any existing
     * target first. Any exception while copying is ignored, so the target can end up partially
     * written or absent.
     */
    public static void copyFile(final String from, final String to) {
        final File file = new File(new StringBuilder().append(storageDir()).append("/").append(from).toString());
        final File file2 = new File(new StringBuilder().append(storageDir()).append("/").append(to).toString());
        if (file.exists()) {
            if (file2.exists()) {
                file2.delete();
            }
            FileInputStream fileInputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                fileOutputStream = new FileOutputStream(file2);
                final byte[] buffer = new byte[1024];
                while (true) {
                    final int read = fileInputStream.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                fileInputStream.close();
                fileOutputStream.close();
            }
            catch (Exception ex) {}
            finally {
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                }
                catch (IOException ex) {}
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                }
                catch (IOException ex) {}
            }
        }
    }
    
    public static void noOpFlag(final boolean flag) {
    }
    
    public static Bitmap returnBitmap(final Bitmap bitmap) {
        return bitmap;
    }
    
    /**
     * Tries the browser-specific intent first. If starting it throws, for example because that
     * component cannot be launched, a plain VIEW intent is retried so the system's default handler
     * opens the URL. A second failure is ignored.
     */
    public static void openInBrowser(final Activity activity, final String url) {
        final Intent intent = buildBrowserIntent(activity.getBaseContext(), url);
        try {
            // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(268435456);
            activity.startActivity(intent);
        }
        catch (Exception ex) {
            // fall back to the default handler for the url
            try {
                final Intent fallbackIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                fallbackIntent.addFlags(268435456);
                activity.startActivity(fallbackIntent);
            }
            catch (Exception ex2) {}
        }
        final boolean debugEnabled = IGPConfig.debugEnabled;
    }
    
    /**
     * Replaces the listed uppercase accented letters with their plain forms, so "ÉTÉ" becomes
     * "ETE". All other characters pass through unchanged, including lowercase accented ones. A
     * null or empty string is returned as given.
     */
    public static String stripAccents(String string) {
        if (string != null && !"".equals(string)) {
            final char[] charArray = string.toCharArray();
            final char[] array = new char[charArray.length];
            for (int i = 0; i < array.length; ++i) {
                final char c = charArray[i];
                char c2;
                if (c == 'À' || c == 'Â' || c == 'Ä') {
                    c2 = 'A';
                }
                else if (c == 'È' || c == 'É' || c == 'Ê' || c == 'Ë') {
                    c2 = 'E';
                }
                else if (c == 'Î' || c == 'Ï') {
                    c2 = 'I';
                }
                else if (c == 'Ô') {
                    c2 = 'O';
                }
                else if (c == 'Ù' || c == 'Û' || c == 'Ü') {
                    c2 = 'U';
                }
                else if (c == 'Ÿ') {
                    c2 = 'Y';
                }
                else {
                    c2 = c;
                }
                array[i] = c2;
            }
            string = new String(array);
        }
        return string;
    }
    
    /**
     * Only the part after the last '/' is used. For example, "a/b/c.png" checks for c.png in the
     * promotion folder. A null URL or a storage error leads to false.
     */
    public static boolean hasLocalFile(final String url) {
        boolean exists = false;
        try {
            exists = new File(new StringBuilder().append(storageDir()).append("/").append(IGP.igpFolder).append("/").append(url.substring(url.lastIndexOf("/") + 1)).toString()).exists();
        }
        catch (Exception ex) {}
        return exists;
    }
    
    /**
     * Same check as isProductInstalled but without the purchase lookup, so only cached package
     * names count.
     */
    public static boolean isAnyPackageInstalled(final GameItem gameItem) {
        int found = 0;
        boolean installed = false;
        if (gameItem != null) {
            for (int size = gameItem.attributes.size(), i = 0; i < size; ++i) {
                if (isPackageInstalled(gameItem.getAttribute(i))) {
                    found = 1;
                    break;
                }
            }
            if (found != 0) {
                installed = true;
            }
        }
        return installed;
    }
    
    public static boolean isIgpReady() {
        return ActivityWrapper.isReady();
    }
    
    public static String getMarketingSite() {
        return ActivityWrapper.getActivity().getPreferences(0).getString("IGP_MARKETING_SITE", "");
    }
    
    /**
     * Needs both the Wi-Fi radio enabled and a connected Wi-Fi network; type 1 is
     * ConnectivityManager.TYPE_WIFI. A missing connectivity service gives false.
     */
    public static boolean isWifiConnected(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
        final boolean wifiConnected = connectivityManager != null && connectivityManager.getNetworkInfo(1) != null && connectivityManager.getNetworkInfo(1).isConnected();
        return ((WifiManager)context.getSystemService("wifi")).isWifiEnabled() && wifiConnected;
    }
}
