/*
 * Static helpers for an in-app shop: string escaping and parsing, localized resource lookup, time
 * and number parsing, asset and serial-key reading, network and airplane-mode checks, item image
 * download and caching, SMS inbox scanning for purchase codes, and a check that a returned code
 * matches a session code. Most methods read resources, assets, system services or settings through
 * the shared static appContext, so setContext must be called first, and with an Activity, because
 * getString2 casts it. Shop data comes from IapManager's catalog: cacheItemImages downloads each
 * visible cash and coin item image and records its path, and areItemImagesCached later loads
 * images from those paths. findCodeInSmsInbox ties checkCode, extractCodeFromText and StorageUtils
 * together to accept a purchase confirmed by SMS.
 */
package com.solsatra.android2d.iap.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.android2d.iap.IapKeys;
import com.solsatra.android2d.iap.IapManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MidletActivity;
import cipher.io.CipherInputStream;
import cipher.core.stream.StreamCipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IapUtils
{
    /**
     * Shared by almost every method; stays null until setContext is called, so the resource,
     * asset, package and network helpers fail before that.
     */
    private static Context appContext = null;

    /**
     * Characters that escapeChar replaces with a percent sign followed by their lowercase hex
     * code.
     */
    private static char[] specialChars = {' ', '{', '}', ':', '*', ',', '|', '"', '+', '-', '/', '$', '='};
    /**
     * The 36 symbols a code may use: letters A to Z, then digits 1 to 9, then 0. checkCode turns
     * its computed indices back into characters through this array.
     */
    private static char[] codeAlphabet = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
    /**
     * Parallel to codeAlphabet: toIndexArray turns the character at alphabet position j into
     * codeIndexMap[j], and checkCode reuses the same table as its substitution step, so its
     * entries must stay valid indices into codeAlphabet.
     */
    private static int[] codeIndexMap = {0x22, 0x08, 0x23, 0x19, 0x11, 0x14, 0x0E, 0x15, 0x1F, 0x0A, 0x10, 0x0C, 0x1D, 0x05, 0x07, 0x1B, 0x0D, 0x18, 0x03, 0x1E, 0x17, 0x20, 0x00, 0x04, 0x09, 0x16, 0x01, 0x12, 0x02, 0x0B, 0x1A, 0x06, 0x13, 0x1C, 0x0F, 0x21};

    /*
     * Setters and getters
     */

    public static Context getContext()
    {
        return appContext;
    }

    public static void setContext(Context context)
    {
        IapUtils.appContext = context;
    }

    public static String getString2(int resId)
    {
        // appContext must be an Activity; any other Context type makes this cast throw
        // ClassCastException.
        return ((Activity)appContext).getString(resId);
    }

    /*
     * String utilities
     */

    public static String readStream(InputStream is)
    {
        // Stays empty when reading fails, so callers get "" instead of an exception.
        String serialKey = "";
        try
        {
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            do {
                line = br.readLine();
                if (line == null)
                    break;
                // readLine drops line terminators and none are added back, so "a\nb" is returned
                // as "ab".
                sb.append(line);
            } while (true);
            br.close();
            serialKey = sb.toString();
        }
        catch (Exception e)
        {
        }
        return serialKey;
    }

    public static String escapeString(String str)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++)
        {
            // Each character is checked against specialChars, so a space becomes "%20" and '{'
            // becomes "%7b", while other characters pass through unchanged.
            sb.append(escapeChar(str.charAt(i)));
        }
        return sb.toString();
    }

    public static String joinInts(int[] nrs, String sep)
    {
        String s = "";
        for (int i = 0; i < nrs.length; i++)
        {
            // The separator is appended after every element, including the last: {1, 2} with ","
            // gives "1,2,".
            s += nrs[i] + sep;
        }
        return s;
    }

    /**
     * Joins code1 with the number parsed from code2 and parses the result. For example, ("12",
     * "34") gives 1234, and ("12", "-34") moves the minus sign to the front and gives -1234. A
     * null or non-numeric code2 parses as -1, so ("12", null) builds "12-1", which fails to parse
     * and returns -1.
     */
    public static int sumCodes(String code1, String code2)
    {
        if (code2 == null || code2.indexOf("-") == -1)
            return parseIntOrDefault(code1 + String.valueOf(parseIntOrDefault(code2)));
        else
            return parseIntOrDefault("-" + code1 + String.valueOf(Math.abs(parseIntOrDefault(code2))));
    }

    public static boolean isNonEmpty(String strValue)
    {
        return strValue != null && !strValue.equals("");
    }

    public static int countOccurrences(String text, String find)
    {
        int count = 0;
        // Both strings are lower-cased, so the count ignores case.
        String lowerText = text.toLowerCase();
        String lowerFind = find.toLowerCase();
        int index = 0;
        try
        {
            while ((index = lowerText.indexOf(lowerFind, index)) != -1)
            {
                // Searching resumes after the whole match, so matches never overlap: "aaa" with
                // "aa" counts 1.
                index += lowerFind.length();
                count++;
            }
        }
        catch (Exception e)
        {
        }

        return count;
    }

    private static String escapeChar(char c)
    {
        for (int i = 0; i < specialChars.length; i++)
        {
            if (specialChars[i] == c)
            {
                return "%" + Integer.toHexString(c);
            }
        }
        return String.valueOf(c);
    }

    public static String getShopTitle()
    {
        return getString2(R.string.k_Shop_Shop);
    }

    /**
     * Temporarily switches both the JVM default locale and the app resources' configuration to the
     * requested language, reads the string, then restores the previous locale. The read must
     * happen between the two updateConfiguration calls, and for that span every resource lookup
     * through appContext also sees the requested language.
     */
    public static String getLocalizedString(int resourceId, String language)
    {
        String lang = language.toLowerCase();

        // Save default locale
        Locale previousLocale = Locale.getDefault();
        // Lower-casing lets callers pass codes such as "EN"; new Locale(lang) treats the whole
        // value as a language code with no country.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        appContext.getResources().updateConfiguration(config, appContext.getResources().getDisplayMetrics());

        // read the string in the requested language
        String strValue = getString2(resourceId);

        // Reset locale
        Locale.setDefault(previousLocale);
        config = new Configuration();
        config.locale = previousLocale;
        appContext.getResources().updateConfiguration(config, appContext.getResources().getDisplayMetrics());

        return strValue;
    }

    public static String getStringForCurrentLanguage(int resourceId)
    {
        String currentLanguage = IapManager.getLanguage();
        String s = getLocalizedString(resourceId, currentLanguage);
        return s;
    }

    /*
     * Time utilities
     */

    public static long getTimeDifference(String serverTime, String timestamp)
    {
        // -2000 is returned when either value is missing, not positive, or fails to parse.
        long diff = -2000;

        try {
            long timestampTime = parseDateToMillis(serverTime);
            long currentTimestamp = Long.parseLong(timestamp);
            if (timestampTime > 0 && currentTimestamp > 0)
            {
                // A positive result means the server time is later than the given millisecond
                // timestamp.
                diff = (timestampTime - currentTimestamp);
            }
        } catch (Exception e) {

        }

        return diff;
    }

    /*
     * Integer parsing
     */

    public static int parseIntOrDefault(String strValue)
    {
        // -1 doubles as the failure value, so a real "-1" cannot be told apart from bad input. A
        // null string also lands here, because Integer.parseInt throws NumberFormatException for
        // null.
        int res = -1;
        try {
            res = Integer.parseInt(strValue);
        } catch (NumberFormatException e) {

        }

        return res;
    }

    public static long parseLongOrDefault(String strValue)
    {
        long res = -1;
        try {
            res = Long.parseLong(strValue);
        } catch (NumberFormatException e) {

        }

        return res;
    }

    /*
     * Float parsing
     */

    public static float parseFloatOrDefault(String strValue)
    {
        float res = -1;
        try {
            // A comma is treated as the decimal mark, so "1,5" parses as 1.5.
            res = Float.parseFloat(strValue.replace(',', '.'));
        } catch (NumberFormatException e) {

        }

        return res;
    }

    // Helper method to parse the timestamp.
    private static long parseDateToMillis(String strDate)
    {
        long result = 0;
        if (strDate == null || strDate.equals(""))
            return result;
        strDate.trim();
        try
        {
            // Fields are read at fixed positions, so the input must follow the yyyy-MM-dd HH:mm:ss
            // layout: year in characters 0 to 3, month in 5 and 6, day in 8 and 9, then hour,
            // minute and second. Any separator character is accepted at positions 4, 7, 10, 13 and
            // 16. Shorter input throws and returns 0.
            long year = (long) Integer.parseInt(strDate.substring(0, 4));
            long month = (long) Integer.parseInt(strDate.substring(5, 7));
            long day = (long) Integer.parseInt(strDate.substring(8, 10));
            long hour = (long) Integer.parseInt(strDate.substring(11, 13));
            long minute = (long) Integer.parseInt(strDate.substring(14, 16));
            long second = (long) Integer.parseInt(strDate.substring(17, 19));

            // The rebuilt string has no zero padding, which SimpleDateFormat's default lenient
            // parsing still accepts for this pattern.
            strDate = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(strDate);

            result = date.getTime();
            TimeZone tz = TimeZone.getDefault();
            // The text is parsed in the device's default zone, and then the zone's raw offset is
            // added. Raw offset ignores daylight saving.
            result = result + tz.getRawOffset();
        }
        catch (Exception e)
        {
        }

        return result;
    }

    /*
     * Random code
     */

    public static String randomCode()
    {
        Random rand = new Random();
        String newCode = "";
        String codeNumbers = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // Builds five characters, each drawn from the 36 digits and capital letters.
        for (int i = 0; i < 5; i++)
        {
            newCode += codeNumbers.charAt(Math.abs(rand.nextInt()) % codeNumbers.length());
        }

        return newCode;
    }

    /*
     * Version name
     */

    public static String getVersionName()
    {
        String versionName = "";
        try
        {
            final PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            versionName = info.versionName;
            // "100" is the fallback whenever the version name is missing or the package lookup
            // fails.
            if (versionName == null || versionName.equals("")) { versionName = "100"; }
        }
        catch (Exception e) { versionName = "100"; }

        return versionName;
    }

    /*
     * Check package
     */

    public static boolean isPackageInstalled(Context context, String packageName)
    {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try
        {
            // Uses the given context rather than appContext, so this works before setContext. A
            // missing package shows up only as NameNotFoundException.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            app_installed = false;
        }

        return app_installed;
    }

    /*
     * Bytes copy
     */

    public static int copyBytes(byte[] data, int startOffset, byte[] dest)
    {
        // Fills all of dest from data starting at startOffset, and returns the offset just past
        // the copied bytes so calls can be chained. For example, offset 4 with an 8-byte dest
        // returns 12.
        System.arraycopy(data, startOffset, dest, 0, dest.length);
        startOffset += dest.length;
        return startOffset;
    }

    /*
     * Byte to int (little endian)
     */

    public static int readIntLe(byte[] buffer, int offset) {
        // Each byte is masked with 0xFF to stop sign extension before shifting. Bytes 01 02 00 00
        // give 0x0201 = 513.
        return (buffer[offset] & 0xFF)
                | (buffer[offset + 1] & 0xFF) << 8
                | (buffer[offset + 2] & 0xFF) << 16
                | (buffer[offset + 3] & 0xFF) << 24;
    }

    /*
     * Network status
     */

    public static boolean isMobileNetworkConnected()
    {
        ConnectivityManager cm = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // A null NetworkInfo, which occurs when the device has no network of this type, counts as
        // not connected.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected()
    {
        ConnectivityManager cm = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return info != null && info.isConnected();
    }

    /*
     * Airplane mode
     */

    public static boolean isAirplaneModeOn()
    {
        // The setting defaults to 0, so a missing value means airplane mode is off.
        return Settings.System.getInt(appContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /*
     * Code check
     */

    private static int[] toIndexArray(String str)
    {
        // Characters outside codeAlphabet match no j and keep the default value 0.
        int[] result = new int[str.length()];
        for (int i = 0; i < str.length(); i++)
        {
            for (int j = 0; j < codeAlphabet.length; j++)
            {
                if (str.charAt(i) == codeAlphabet[j])
                {
                    result[i] = codeIndexMap[j];
                }
            }
        }
        return result;
    }

    /**
     * Recomputes the code expected for randomCode and compares it exactly with code. Each
     * random-code index is added to a game-code index and reduced modulo 36. The first result is
     * substituted through codeIndexMap. Every later position XORs the previous encoded value with
     * its own sum, reduces modulo 36 and substitutes, then runs that value through another
     * XOR-and-substitute pass for each sum from position 1 onward. The final indices are mapped
     * back to characters. The result has the same length as randomCode.
     */
    public static boolean checkCode(String code, String randomCode)
    {
        // The game code is cycled with i % 4, so it must be at least four characters long whenever
        // randomCode has four or more.
        int[] gameCode = toIndexArray(IapManager.getGameCode());
        int[] randomCodeInts = toIndexArray(randomCode);

        //translate the random code;
        int partialRandomCode[] = new int[randomCodeInts.length];
        for (int i = 0; i < partialRandomCode.length; i++)
        {
            // Add game code
            partialRandomCode[i] = gameCode[i % 4] + randomCodeInts[i];
            // Modulo 36
            partialRandomCode[i] %= 36;
        }

        int[] encodedCode = new int[randomCodeInts.length];

        // Encode code
        encodedCode[0] = codeIndexMap[partialRandomCode[0]];
        // Because each position starts from encodedCode[i-1], a change in one random-code
        // character alters every later output character.
        for (int i = 1; i < partialRandomCode.length; i++)
        {
            int valueToXor = partialRandomCode[i];
            int previousValue = encodedCode[i-1];
            int xored = (previousValue ^ valueToXor) % 36;
            int newValue = codeIndexMap[xored];

            for (int j = 1; j < partialRandomCode.length; j++)
            {
                int xored2 = (newValue ^ partialRandomCode[j]) % 36;
                newValue = codeIndexMap[xored2];
            }

            encodedCode[i] = newValue;
        }

        String encodedStringCode = "";
        for (int i = 0; i < encodedCode.length; i++)
        {
            encodedStringCode += codeAlphabet[encodedCode[i]];
        }

        return code.equals(encodedStringCode);
    }

    /*
     * Asset reading
     */

    static byte[] readAllBytes(InputStream inputStream, int buffer_size)
    {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = null;
        try
        {
            buffer = new byte[buffer_size];
            while (true)
            {
                // Reads in chunks of buffer_size until end of stream. Any read error makes the
                // method return null instead of partial data.
                int byteCount = inputStream.read(buffer, 0, buffer_size);
                if (byteCount == -1)
                {
                    break;
                }

                baos.write(buffer, 0, byteCount);
            }

            buffer = baos.toByteArray();
        }
        catch (Exception e)
        {
            buffer = null;
        }

        return buffer;
    }

    public static byte[] readAsset(String assetName, boolean isFromJar, boolean is_encrypted)
    {
        InputStream is = null;
        byte[] output = null;

        try
        {
            // isFromJar picks the class-resource stream from ActivityWrapper; otherwise the file
            // is opened from the APK assets through appContext.
            if (!isFromJar)
            {
                is = appContext.getResources().getAssets().open(assetName);
            }
            else
            {
                is = ActivityWrapper.getResourceAsStream(assetName);
            }

            if (!is_encrypted)
            {
                // Plain assets are read with a single read sized by available(). Encrypted ones
                // are decrypted through the cipher stream and read to the end in 1024-byte chunks.
                output = new byte[is.available()];
                is.read(output);
            }
            else
            {
                CipherInputStream decrS = new CipherInputStream(new BufferedInputStream(is), new StreamCipher());
                output = readAllBytes(decrS, 1024);
                decrS.close();
            }

            is.close();
        }
        catch (Exception ex)
        {
            // Any failure, including a missing asset, returns null.
            output = null;
        }
        finally
        {
            // The finally block also closes the stream on the error path, where the close above is
            // skipped.
            if (is != null)
            {
                try { is.close(); } catch (Exception e) { }
            }
        }

        return output;
    }

    /*
     * Load resource
     */

    public static byte[] loadResource(String resourceName, boolean isFromJar)
    {
        return readAsset(resourceName, isFromJar, false);
    }

    /*
     * Read serial key
     */

    public static String readSerialKey()
    {
        InputStream inputStream = null;
        BufferedReader reader = null;
        String serialKey = "";
        try
        {
            // Looks up a raw resource named "serialkey" at runtime. Only its first line is
            // returned, and "" is returned when the resource is missing or empty.
            int serialKeyFileResId = appContext.getResources().getIdentifier("serialkey", "raw", appContext.getPackageName());
            inputStream = appContext.getResources().openRawResource(serialKeyFileResId);
            reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
            serialKey = reader.readLine();
            if (serialKey == null) serialKey = "";

            inputStream.close();
            reader.close();
        }
        catch (Exception ex)
        {
            serialKey = "";
        }

        return serialKey;
    }

    /*
     * Download file
     */

    private static boolean downloadFile(String fileUrl, String fileDirectory, String fileName, Item item)
    {
        // The return value is false only when the server answers with a status other than 200.
        // Every exception, including failure to open the connection, yields true.
        boolean isRunning = false;
        try
        {
            int fileLength = 0;
            int receivedBytes = 0;
            String filePath = "";
            URL myFileUrl = null;
            HttpURLConnection conn = null;

            try
            {
                myFileUrl = new URL(fileUrl);
                conn = (HttpURLConnection) myFileUrl.openConnection();
            }
            catch (Exception e)
            {
                return true;
            }

            try
            {
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Connection", "close");

                // With a null fileDirectory, saveLocal stays false and the image is only decoded
                // into memory. filePath then starts with "null" and is never written.
                filePath = fileDirectory + "/" + fileName;
                boolean saveLocal = false;
                //Manage saved file
                if (fileDirectory != null)
                {
                    File imageFile = new File(filePath);
                    //Check if file exists
                    if (imageFile.exists())
                    {
                        //Get local file length
                        receivedBytes = (int) imageFile.length();
                    }
                    else
                    {
                        imageFile.createNewFile();
                    }

                    // If the file was saved, check it again
                    if (imageFile.exists())
                    {
                        saveLocal = true;
                    }
                }

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    fileLength = conn.getContentLength();
                    //Only download when the remote length differs from the local file
                    if (fileLength != receivedBytes)
                    {
                        synchronized (conn)
                        {
                            InputStream inputStream = new BufferedInputStream(conn.getInputStream(), 10240);
                            // Marking the start, with a limit at least as large as the file, lets
                            // the stream be reset after the file is written so the same bytes can
                            // be decoded into the image.
                            inputStream.mark(Math.max(fileLength, 10240));
                            FileOutputStream fileOutputStream = null;
                            DataInputStream inStream = null;
                            if (saveLocal)
                            {
                                inStream = new DataInputStream(inputStream);
                                fileOutputStream = new FileOutputStream(filePath);
                                int soFar = 0;
                                while (soFar < fileLength)
                                {
                                    int available = fileLength - soFar;
                                    // Copies in chunks of at most 128 KiB; readFully blocks until
                                    // each whole chunk has arrived.
                                    int chunk = (available < 131072) ? available : 131072;
                                    byte buffer[] = new byte[chunk];
                                    inStream.readFully(buffer);
                                    soFar += chunk;
                                    fileOutputStream.write(buffer);
                                    fileOutputStream.flush();
                                }
                                if (inStream.markSupported())
                                    inStream.reset();
                            }

                            // When nothing was saved, the image is decoded straight from the
                            // network stream. Otherwise it is decoded from the bytes re-read after
                            // reset.
                            item.imageData = Image.createImage(inputStream);
                            if (fileOutputStream != null)
                            {
                                fileOutputStream.close();
                            }
                            if (inStream != null)
                            {
                                inStream.close();
                            }
                            inputStream.close();
                        }
                    }
                    // HTTP 200 counts as success even when the download was skipped because the
                    // lengths matched.
                    isRunning = true;
                }
                else
                    isRunning = false;

            }
            catch (Exception ex)
            {
                isRunning = true;
            }
            finally
            {
                if (conn != null)
                    conn.disconnect();
            }
        }
        catch (Exception ex)
        {
            isRunning = true;
        }
        return isRunning;
    }

    /*
     * Hash
     */

    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
            // getBytes uses the platform default charset, so non-ASCII input hashes differently on
            // platforms with different defaults.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            BigInteger bi = new BigInteger(1, messageDigest);
            // Left-pads the hex string with zeros to twice the digest length, which is 32
            // characters for MD5, so leading zero bytes are kept.
            String format = "%0" + (messageDigest.length<<1) + "x";
            String hashtext = String.format(format, bi);

            return hashtext;
        } catch (Exception e) {
            return null;
        }
    }

    /*
     * Code extraction
     */

    public static String extractCodeFromText(String text)
    {
        //split text on separator chars
        String []strArr = text.replace ('.', ' ').replace(':', ' ').replace(',', ' ').replace(';', ' ').split(" ");
        // Periods, colons, commas and semicolons were turned into spaces, so "Code: #4821." yields
        // the token "#4821" and returns "4821".
        for (int i = 0; i < strArr.length; i++)
        {
            String str = strArr[i];
            //check if the code is in #code format
            if (str.startsWith("#") && str.length() > 2)
            {
                str = str.substring(1);
                if (IapUtils.parseLongOrDefault(str) > 0)
                    return str;
            }
        }

        //If no code is found, return blank in test mode, else the default code (11111)
        return ConfigHandler.isServerValidationEnabled() ? "" : "11111";
    }

    public static String findSmsCodeContaining(String searchStr)
    {
        try
        {
            // The inbox URI comes from a string resource, and each row's "body" column is read.
            // The match is a case-sensitive substring test, and the first matching message decides
            // the result.
            Uri uriSms = Uri.parse(IapUtils.getString2(R.string.k_SMSInboxPath));
            Cursor cur = IapManager.getActivity().getContentResolver().query(uriSms, null, null, null, null);
            if (cur == null)
            {
                // With server validation enabled the fallback is ""; otherwise it is "11111", the
                // same fallback that extractCodeFromText uses.
                return ConfigHandler.isServerValidationEnabled() ? "" : "11111";
            }
            if (cur.moveToFirst())
            {
                do
                {
                    String body = cur.getString(cur.getColumnIndex("body"));
                    // Message found, extract its code
                    if (body.indexOf(searchStr) != -1)
                    {
                        return IapUtils.extractCodeFromText(body);
                    }
                } while (cur.moveToNext());
            }
            cur.close();
        }
        catch (Exception e)
        {
        }

        return ConfigHandler.isServerValidationEnabled() ? "" : "11111";
    }

    /**
     * Scans every SMS body for a token shaped like "(XXXXX)", exactly seven characters including
     * the brackets. Its inner five characters must pass checkCode against the stored session code
     * and be accepted by IapManager.isBillingAllowed. The first such message marks the purchase in
     * storage and saves the code found in the same body; the method returns true only in that
     * case.
     */
    public static boolean findCodeInSmsInbox()
    {
        try
        {
            String gameCode = "";

            Uri uriSms = Uri.parse(IapUtils.getString2(R.string.k_SMSInboxPath));
            Cursor cur = IapManager.getActivity().getContentResolver().query(uriSms, null, null, null, null);
            if (cur == null)
            {
                return false;
            }
            if (cur.moveToFirst())
            {
                do
                {
                    String body = cur.getString(cur.getColumnIndex("body"));
                    //get the transaction id tag
                    String[] tagContainer = body.replace('.', ' ').replace(':', ' ').split(" ");
                    gameCode = "";
                    //get the random code for the session
                    String randomCode = StorageUtils.getStoredCode();
                    for (int i = 0; i < tagContainer.length; i++)
                    {
                        //try to read the tid
                        if (tagContainer[i].startsWith("(") && tagContainer[i].endsWith(")") && tagContainer[i].length() == 7)
                        {
                            String candidateCode = tagContainer[i].substring(1, tagContainer[i].length() - 1);
                            //check if the tid is correct
                            if (randomCode != null && randomCode.length() > 0 && checkCode(candidateCode, randomCode))
                            {
                                gameCode = candidateCode;
                                break;
                            }
                        }
                    }

                    // If codeNr found, update
                    if (!gameCode.equals("") && IapManager.isBillingAllowed(gameCode))
                    {
                        // Both writes happen before returning true, so a confirmed message is
                        // recorded even if the caller ignores the result.
                        StorageUtils.putValue(IapKeys.keyNames[5], "1");
                        String code = IapUtils.extractCodeFromText(body);
                        StorageUtils.saveCode(code, 39);
                        // If code found, return true
                        return true;
                    }
                } while (cur.moveToNext());
            }
            cur.close();
        }
        catch (Exception e)
        {
        }

        return false;
    }

    /*
     * Load item images
     */

    private static boolean loadItemImages(ShopProfile sp, String itemType) throws FileNotFoundException
    {
        if (sp != null)
        {
            int count = IapManager.countVisibleItems(itemType);

            for (int i = 0; i < count; ++i)
            {
                Item item = sp.getItem(itemType, i);
                if (item != null && item.imageData == null)
                {
                    String filePath = item.imagePath;
                    File file = new File(filePath);
                    // A missing file is reported through the false return; only an existing file
                    // is opened.
                    FileInputStream input = !file.exists() ? null : new FileInputStream(file);
                    if (input == null)
                    {
                        return false;
                    }

                    try
                    {
                        item.imageData = Image.createImage(input);
                    }
                    finally
                    {
                        try { input.close(); } catch (Exception e) { }
                    }
                }
            }

            return true;
        }

        return false;
    }

    /*
     * Cache item images
     */

    public static boolean cacheItemImages()
    {
        try
        {
            // Stays null when external storage is not mounted. The downloads then only decode
            // images into memory, and the paths stored on items begin with "null", so
            // areItemImagesCached later finds no files.
            String sd_card = null;
            String state = Environment.getExternalStorageState();

            if (state.equals(Environment.MEDIA_MOUNTED))
            {
                // API level 8 (FROYO) and above use the app's external files directory. Older
                // releases use the download cache directory; in both cases a folder name from a
                // string resource is appended.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    sd_card = appContext.getExternalFilesDir(null) + IapUtils.getString2(R.string.k_IAPImageFolderName);
                }
                else
                {
                    sd_card = Environment.getDownloadCacheDirectory() + IapUtils.getString2(R.string.k_IAPImageFolderName);
                }
            }

            if (sd_card != null)
            {
                File f = new File(sd_card);
                if (f.exists())
                {
                    // A plain file occupying the folder's path is deleted so the directory can be
                    // created there.
                    if (!f.isDirectory())
                    {
                        f.delete();
                        f.mkdirs();
                    }
                }
                else
                {
                    f.mkdirs();
                }
            }
            ShopProfile sp = IapManager.getCatalog();
            if (sp == null)
            {
                return false;
            }

            String type = IapUtils.getString2(R.string.k_ItemCash);

            int count = IapManager.countVisibleItems(type);
            for (int i = 0; i < count; i++)
            {
                Item item = sp.getItem(type, i);
                if (item != null)
                {
                    // downloadFile's result is ignored, so this method reports success even when
                    // individual downloads fail.
                    downloadFile(item.getUrl(), sd_card, item.id + ".png", item);
                    // The path is recorded whether or not the download wrote a file;
                    // loadItemImages relies on it.
                    item.imagePath = sd_card + "/" + item.id + ".png";
                }
            }
            // Coin items repeat the cash-item pass with the same folder and naming, so a cash item
            // and a coin item with the same id share a single file.
            type = IapUtils.getString2(R.string.k_ItemCoin);
            count = IapManager.countVisibleItems(type);
            for (int i = 0; i < count; i++)
            {
                Item item = sp.getItem(type, i);
                if (item != null)
                {
                    downloadFile(item.getUrl(), sd_card, item.id + ".png", item);
                    item.imagePath = sd_card + "/" + item.id + ".png";
                }
            }
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

    public static boolean areItemImagesCached()
    {
        // Succeeds only if every visible cash item and then every visible coin item has an image
        // in memory or a file it can load. Any exception also counts as not cached.
        try
        {
            ShopProfile sp = IapManager.getCatalog();
            if (sp == null)
            {
                return false;
            }
            if (!loadItemImages(sp, IapUtils.getString2(R.string.k_ItemCash)))
            {
                return false;
            }
            if (!loadItemImages(sp, IapUtils.getString2(R.string.k_ItemCoin)))
            {
                return false;
            }
        }
        catch (Exception ex)
        {
            return false;
        }

        return true;
    }

    /*
     * Misc
     */

    public static String readSetting(String key)
    {
        String value = null;
        MidletActivity midlet = IapManager.getMidlet();
        if(midlet != null) {
            // The midlet's application property is used only when it is non-empty; otherwise, or
            // when there is no midlet, the result is null.
            String rawValue = midlet.getAppProperty(key);
            if(isNonEmpty(rawValue)) {
                value = rawValue;
            }
        }
        return value;
    }

    public static String getDeviceId()
    {
        String deviceId = ActivityWrapper.getDeviceId();
        // An empty or null device id falls back to ActivityWrapper's fallback id.
        if(TextUtils.isEmpty(deviceId)) {
            deviceId = ActivityWrapper.getFallbackId();
        }
        return deviceId;
    }

    public static String getPlatformId() {

        String platform_id1 = IapUtils.readSetting(getString2(R.string.k_getJADPhoneModel));
        String platform_id2 = StorageUtils.readString(IapUtils.getString2(R.string.k_IAPSaveUpdatePlatformIdRMSName));

        // A value saved in storage overrides the application property.
        if (IapUtils.isNonEmpty(platform_id2))
            platform_id1 = platform_id2;

        //default platform id
        if (platform_id1 == null)
            platform_id1 = "6686";

        return platform_id1;
    }

    public static String getLocaleDeviceKey()
    {
        String device_id = null;
        // While airplane mode is on, the device id is not requested and the fallback id is used
        // instead.
        final boolean isAirportModeOn = ActivityWrapper.isAirplaneModeOn();
        if(!isAirportModeOn)
        {
            device_id = ActivityWrapper.getDeviceId();
        }

        if(TextUtils.isEmpty(device_id))
        {
            device_id = ActivityWrapper.getFallbackId();
        }

        // Produces language + "_" + id, so the key changes when the shop language changes.
        return (IapManager.getLanguage() + "_" + device_id);
    }

    public static boolean isValidJson(String response)
    {
        // Accepts text that parses as either a JSON object or a JSON array; anything else returns
        // false.
        try {
            new JSONObject(response);
        } catch (JSONException ex) {
            try {
                new JSONArray(response);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * keyNr must be 1 or 2. Any other value leaves destinationCode empty, and the modulo by its
     * length then throws ArithmeticException for non-empty text.
     */
    public static String decodeWithKey(String text, int keyNr)
    {
        String sourceCode = IapUtils.getString2(R.string.k_ValidChar);
        String destinationCode = "";
        if (keyNr == 1)
        {
            destinationCode = IapUtils.getString2(R.string.k_ExtraKey1);
        }
        else if (keyNr == 2)
        {
            destinationCode = IapUtils.getString2(R.string.k_ExtraKey2);
        }

        for (int i = 0; i < text.length(); i++)
        {
            char charToReplace = text.charAt(i);
            // For each text character, its position in the valid-character alphabet, taken modulo
            // the key's length, picks a key character. Every occurrence of that key character is
            // then replaced by the text character, so the key changes as the loop runs. For
            // example, with alphabet "ABC", key "XYZ" and text "B", index 1 picks 'Y' and the key
            // becomes "XBZ".
            char newChar = destinationCode.charAt(sourceCode.indexOf(charToReplace) % destinationCode.length());
            destinationCode = destinationCode.replace(newChar, charToReplace);

        }

        // Key 1 appends the original text after the transformed key; key 2 puts the text first.
        // With the example above, key 1 returns "XBZB".
        if (keyNr == 1)
            destinationCode += text;
        if (keyNr == 2)
            destinationCode = text + destinationCode;

        return destinationCode;
    }
}
