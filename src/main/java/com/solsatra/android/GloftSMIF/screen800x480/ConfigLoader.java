/*
 * Stores and restores encrypted game configs in a local record store, and at start-up chooses
 * between the first cached config and a bundled default. initialize decrypts the default resource,
 * loads the encrypted index record "filesConfig" into the shared cachedConfigs list and purges
 * expired entries. It then feeds the chosen config to gameConfig, OfflineStore and CrmManager and,
 * when HestiaManager is enabled, waits for the cloud profile and reports device info. saveConfig
 * encrypts a downloaded config, names its record after the parsed expiry, updates cachedConfigs
 * and rewrites the index. Every stored blob uses the length-prefixed, MD5-tagged layout built by
 * encryptConfig and checked by decryptConfig, and waits poll shared fields every 100 ms.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

import com.solsatra.android.wrapper.ActivityWrapper;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

final public class ConfigLoader
{
    /**
     * When false, getCacheCount returns -11, so initialize ignores the cache and takes the
     * default-config path.
     */
    static boolean configValid = true;
    private static boolean filesLoaded = false;
    /**
     * When false, saveConfig still validates and encrypts the config but caches and writes
     * nothing, and still returns 0.
     */
    private static boolean expiryEnabled = true;
    /**
     * Set only by cancel(); once true, waitForProfile stops waiting on its next check.
     */
    private static boolean cancelled = false;
    private static ConfigLoader instance = null;
    //Refresh Thread and Result
    private static boolean downloadSucceeded = true;

    /**
     * Static and shared by every instance; each element is a Vector of three Strings: expiry
     * timestamp in seconds, record name, and eTag. readCachedConfig always reads element 0, so
     * order matters.
     */
    static Vector cachedConfigs;
    boolean offlineReady;
    String encryptionKey;

    int taskType = 0;
    /**
     * Volatile because awaitResponse polls it in a loop while another thread writes it;
     * awaitResponse compares it against the expected action.
     */
    volatile int expectedType = -1;
    String configData;
    int httpCode;
    Exception lastException = null;
    boolean taskRunning = false;
    boolean taskFinished = false;
    String requestTag;
    /**
     * Static start time of the current awaitResponse call; the timeout is measured from it.
     */
    private static long requestStartTime;

    /**
     * Holds the "game" object of the last config passed to loadGameConfig; stays an empty
     * JsonObject if no config had that key.
     */
    JsonObject gameConfig;
    /**
     * Accumulates comma- or newline-separated messages during initialize and is cleared at its
     * start.
     */
    String errorLog;
    boolean hasError;
    boolean needsOfflineRefresh;

    /**
     * Shared status code: decryptConfig sets -3, -4 or 0, readCachedConfig sets -5 or -3, and
     * awaitResponse sets its wait result.
     */
    static int lastError;

    public ConfigLoader()
    {
        // Replaces the static list, so constructing another instance drops entries loaded by an
        // earlier one.
        cachedConfigs = new Vector();
        offlineReady = false;
        encryptionKey = null;

        gameConfig = new JsonObject();
    }

    /**
     * Always returns 0; failures are reported only through errorLog and hasError, so callers must
     * inspect those fields.
     */
    final int initialize(String gamePath, String appId)
    {
        byte[] savedConfig = null;
        int res;

        errorLog = "";
        hasError = false;
        offlineReady = false;

        // CONFIG ENGINE
        // Try to read default game config
        String defaultConfig = null;
        InputStream is = ActivityWrapper.getResourceAsStream(gamePath);
        try
        {
            // The whole resource is read in one call into a buffer sized by available(); any
            // exception here sets res to 0 and the default config is skipped.
            savedConfig = new byte[is.available()];
            is.read(savedConfig);
            is.close();
            res = 1;
        }
        catch (Exception e)
        {
            GLLib.log("Error in read file default game config");
            res = 0;
        }

        if (res != 0)
        {
            // The bundled default uses the same encrypted, hash-tagged format as the stored
            // configs.
            byte decryptedConfig[] = decryptConfig(savedConfig, encryptionKey);
            if (decryptedConfig == null)
            {
                hasError = true;
                errorLog += "Default config failed to decrypt,";
            }
            else
                defaultConfig = new String(decryptedConfig);
        }

        // load filesConfig
        res = loadFilesConfig();
        // loadFilesConfig returns only 0 or -14, so this covers every failure of the index load.
        if (res == -14)
            errorLog += "Could not init local data,";
        // Purging runs before counting, so the count and readCachedConfig see only entries that
        // survived.
        purgeExpiredConfigs();

        String config = null;
        int offlineItemsRes = 0;
        // getCacheCount calls loadFilesConfig again, which is a no-op once the index has loaded; a
        // negative -11 result also skips the cache.
        int cacheCount = getCacheCount();
        if (cacheCount > 0)
            config = readCachedConfig();

        // check if we have a config to load
        if (config != null && cacheCount > 0)
        {
            // Game config
            loadGameConfig(config);

            loadNewsfeeds(config);

            // load pops/sales
            offlineItemsRes = OfflineStore.getInstance().initialize(config);
            // Only OfflineStore retries with the default; gameConfig and CrmManager keep using the
            // cached config.
            if (offlineItemsRes != 0)
            {
                //If the cached config is invalid, we should load the default
                errorLog += "OfflineItems failed to initialize with the cached game config, err: ";
                errorLog += offlineItemsRes;
                errorLog += ",";
                if (defaultConfig != null)
                {
                    if (OfflineStore.getInstance().initialize(defaultConfig) != 0)
                    {
                        errorLog += "Error initializing OfflineItems with the default game config,";
                        hasError = true;
                    }
                    else
                    {
                        errorLog += "OfflineItems initialized with the default game config\n";
                    }
                }
            }
            else
            {
                errorLog += "OfflineItems initialized with the cached game config,";
            }
            
            // CrmManager is shut down before reinitializing with the cached config and the flag
            // true; the default path passes false and does no shutdown.
            CrmManager.getInstance().shutdown();
            offlineItemsRes = CrmManager.getInstance().initialize(config, true);
            if( offlineItemsRes != 0 )
            {
                errorLog += "\nCrmManager failed to initialize,";
            }
        }
        else
        {
            // No config stored in memory
            // Just load the default game config
            if (defaultConfig != null)
            {
                errorLog += "Error getting a stored config, the CrmManager will not be Initialized and Offline Items and IAP will be using the default game config \n";
                loadGameConfig(defaultConfig);
                if (OfflineStore.getInstance().initialize(defaultConfig) != 0)
                {
                    errorLog += "Error initializing OfflineItems with the default game config,";
                    hasError = true;
                }
                if( (offlineItemsRes = CrmManager.getInstance().initialize(defaultConfig, false) ) != 0 )
                    errorLog += "\nCrmManager failed to initialize,";
            }
        }

        // If the profile is already initialized, the stored credential is compared with the
        // current one; on a mismatch all cached configs are discarded and the profile is rebuilt
        // before device info is sent. An uninitialized profile is simply awaited and then device
        // info is sent.
        if (HestiaManager.isEnabled())
        {
            CloudProfile userProfile = CloudProfile.getInstance();
            if (userProfile.initialized)
            {
                boolean changedCredential = false;
                String credential = HestiaManager.getCredential();
                String profileID = null;

                JsonObject json = new JsonObject();
                userProfile.readField("credential", json);

                try {
                    profileID = json.getString("credential");
                } catch(Exception e) {
                    GLLib.logException();
                }

                // If reading the stored credential failed, profileID stays null, equals returns
                // false, and the credential counts as changed.
                if( !credential.equals(profileID) )
                    changedCredential = true;

                if( changedCredential )
                {
                    // discardFrom(0) deletes every cached record and the index, so the next start
                    // falls back to the default config.
                    discardFrom(0);
                    CloudProfile.resetInstance();
                    waitForProfile(CloudProfile.getInstance());
                    if (CloudProfile.getLastResult() != 0)
                    {
                        hasError = true;
                        errorLog += "UserProfile failed to initialize with error ";
                        errorLog += CloudProfile.getLastResult();
                        errorLog += ",";
                    } else {
                        // Blank values are normalized before sending: an empty phone model falls
                        // back to the device model, while a null or "0" Android version and a null
                        // or empty locale become the string "NULL".
                        String csModel = ActivityWrapper.getPhoneModel();
                        if( csModel == null || csModel.equals("") )
                            csModel = ActivityWrapper.getDeviceModel();
                        String deviceName = ActivityWrapper.getDeviceName();
                        String androidVersion = ActivityWrapper.getAndroidVersion();
                        if( androidVersion == null || androidVersion.equals("0") )
                            androidVersion = "NULL";
                        String locale = ActivityWrapper.getLocale();
                        if ( locale == null || locale.equals(""))
                            locale = "NULL";
                        HestiaManager.setDeviceInfo(appId, androidVersion, csModel, deviceName, "hestiaSetDeviceInfo", locale);
                        // The same tag is passed to setDeviceInfo and awaitResponse, so only the
                        // response to this request ends the wait.
                        awaitResponse(HestiaKeys.SET_DEVICE_INFO, "hestiaSetDeviceInfo");
                    }
                }
            }
            else
            {
                waitForProfile(userProfile);
                if (CloudProfile.getLastResult() != 0)
                {
                    hasError = true;
                    errorLog += "UserProfile failed to initialize with error ";
                    errorLog += CloudProfile.getLastResult();
                    errorLog += ",";
                } else {
                    String csModel = ActivityWrapper.getPhoneModel();
                    if( csModel == null || csModel.equals("") )
                        csModel = ActivityWrapper.getDeviceModel();
                    String deviceName = ActivityWrapper.getDeviceName();
                    String androidVersion = ActivityWrapper.getAndroidVersion();
                    if( androidVersion == null || androidVersion.equals("0") )
                        androidVersion = "NULL";
                    String locale = ActivityWrapper.getLocale();
                    if ( locale == null || locale.equals(""))
                        locale = "NULL";
                    HestiaManager.setDeviceInfo(appId, androidVersion, csModel, deviceName, "hestiaSetDeviceInfo", locale);
                    awaitResponse(HestiaKeys.SET_DEVICE_INFO, "hestiaSetDeviceInfo");
                }
            }
        }

        return 0;
    }

    /**
     * Polls every 100 ms. It returns after cancel(), once the profile task has ended (a failed
     * creation ends it too), or once the "connectivity" setting is no longer "on". It does nothing
     * if already offline.
     */
    private void waitForProfile(CloudProfile userProfile)
    {
        //Wait for userProfile while connected
        if (isConnectivityOn()) {
            // The profile is started with the key "me" and this loader's encryptionKey before the
            // loop checks whether its task is still running.
            userProfile.startWithKey("me", encryptionKey);
            boolean shouldWait = true;
            do {
                // Conditions are checked before sleeping, so a task that already ended returns
                // without any delay.
                if (cancelled || !CloudProfile.taskRunning || !isConnectivityOn()) {
                    shouldWait = false;
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
            } while( shouldWait );
        }
    }

    final int saveConfig(String config, String eTag)
    {
        // A null config or the literal "[]" counts as an empty response and yields -12 before any
        // parsing.
        if (config == null || config.equals("[]"))
            return -12;

        // check if we have a valid config
        JsonObject root = new JsonObject(config);
        // A config without an "expiry" key is rejected with 3 and nothing is stored.
        Object value = root.get("expiry");
        if (value == null)
        {
            GLLib.log("config invalid: missing expiry field");
            return 3;
        }

        // The expiry value must be a String here, or the cast throws a ClassCastException.
        String expiry = (String)value;

        // Get Encrypted config
        byte[] buffer = encryptConfig(config.getBytes(), encryptionKey);
        if (buffer == null)
            return -2;

        // Timestamp kept when expiry checking finds no expiry value to parse.
        long expiryTS = 2145938400;
        if (expiryEnabled)
        {
            // Save the config if valid and expiry
            boolean hasExpiry = true;
            // An empty expiry or the literal text "null" means no expiry, so the default timestamp
            // above is kept.
            if (expiry.length() <= 0 || expiry.equals("null"))
                hasExpiry = false;

            // Expiration
            if (hasExpiry)
            {
                // A malformed date leaves the timestamp at 0
                expiryTS = 0;
                // Expects the form year-month-day hour:minute:secondZ. For example "2030-05-17
                // 08:04:09Z" gives year 2030, month 5 (stored as Calendar month 4), day 17, hour
                // 8, minute 4 and second 9. Each separator must follow at least one character, so
                // an empty field breaks out and leaves expiryTS at 0.
                parseExpiry:
                {
                    // Get the timestamp and convert it to device time
                    Calendar cal = Calendar.getInstance();
                    int position1 = expiry.indexOf("-");
                    if (position1 <= 0)
                        break parseExpiry;

                    int year = Integer.parseInt(expiry.substring(0, position1));
                    expiry = expiry.substring(position1 + 1);
                    int position2 = expiry.indexOf("-");
                    if (position2 <= 0)
                        break parseExpiry;

                    int month = Integer.parseInt(expiry.substring(0, position2));
                    expiry = expiry.substring(position2 + 1);
                    int position3 = expiry.indexOf(" ");
                    if (position3 <= 0)
                        break parseExpiry;

                    int day = Integer.parseInt(expiry.substring(0, position3));
                    expiry = expiry.substring(position3 + 1);
                    int position4 = expiry.indexOf(":");
                    if (position4 <= 0)
                        break parseExpiry;

                    int hour = Integer.parseInt(expiry.substring(0, position4));
                    expiry = expiry.substring(position4 + 1);
                    int position5 = expiry.indexOf(":");
                    if (position5 <= 0)
                        break parseExpiry;

                    int minute = Integer.parseInt(expiry.substring(0, position5));
                    expiry = expiry.substring(position5 + 1);
                    int position6 = expiry.indexOf("Z");
                    if (position6 <= 0)
                        break parseExpiry;

                    int second = Integer.parseInt(expiry.substring(0, position6));

                    //Calendar months go from 0 to 11, not 1 to 12
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, month-1);
                    cal.set(Calendar.DAY_OF_MONTH, day);
                    cal.set(Calendar.HOUR_OF_DAY, hour);
                    cal.set(Calendar.MINUTE, minute);
                    cal.set(Calendar.SECOND, second);
                    // The Calendar fields are read in the default time zone; that zone's raw
                    // offset is added to the epoch milliseconds before the value is divided down
                    // to seconds.
                    expiryTS = (cal.getTime().getTime() + TimeZone.getDefault().getRawOffset()) / 1000L;
                }
            }

            // The record name comes from the timestamp, so two configs with the same expiry share
            // one record and one cache entry; putCacheEntry replaces the older entry in place.
            String name = "config" + expiryTS;
            Vector configInfo = new Vector();

            // expireTS
            configInfo.addElement(String.valueOf(expiryTS));

            // filename
            configInfo.addElement(name);

            //etag
            configInfo.addElement(eTag);

            // Add the config to memory
            putCacheEntry(configInfo);

            // push filesConfig
            saveFilesConfig();

            /// write RecordStore
            try
            {
                GLLib.saveRecord(name, buffer);
            }
            catch (Exception e)
            {
                return -6;
            }
        }

        return 0;
    }

    /**
     * Builds a plaintext of a 4-byte payload length, the payload, and the MD5 digest string of
     * those first 4+len bytes, then encrypts the whole thing. For example, a 10-byte payload is
     * hashed as 14 bytes, and the plaintext is 14 bytes plus the digest's length. Returns null if
     * hashing or encryption fails.
     */
    private static byte[] encryptConfig(byte[] configData, String encryptionKey)
    {
        byte[] buffer = null;
        int len = configData.length;

        // hash
        buffer = new byte[len + 4];
        GLLib.writeInt(buffer, 0, len);
        GLLib.writeBytes(buffer, 4, configData);

        GLLib.md5Reset();
        try
        {
            // ISO-8859-1 maps each byte to one char and back, so the digest covers exactly the raw
            // bytes, including the length prefix.
            GLLib.md5Update(new String(buffer, "ISO-8859-1"), "ISO-8859-1");
        }
        catch (UnsupportedEncodingException e)
        {
            GLLib.log(e.toString());
            return null;
        }
        String hash = GLLib.md5Digest();

        byte[] data;
        try
        {
            data = hash.getBytes("ISO-8859-1");
        }
        catch(Exception e) {
            return null;
        }

        byte[] encryptionBytes = new byte[len + 4 + data.length];
        GLLib.writeInt(encryptionBytes, 0, len);
        GLLib.writeBytes(encryptionBytes, 4, configData);
        GLLib.writeBytes(encryptionBytes, len + 4, data);
        buffer = encryptionBytes;

        try
        {
            buffer = GLLib.encrypt(buffer, encryptionKey, true);
        }
        catch (Exception e)
        {
            GLLib.log("Hestia encrypt config fail");
            return null;
        }
        return buffer;
    }

    /**
     * Reverses encryptConfig: it decrypts, reads the length prefix, treats every byte after the
     * payload as the stored digest, rehashes the prefix plus payload, and returns only the payload
     * when the two digests match. It returns null on any failure, with lastError at -3 for a
     * decryption failure and -4 for a hash mismatch.
     */
    private static byte[] decryptConfig(byte[] encryptedConfig, String encryptionKey)
    {
        int errorCode = 0;
        byte[] decryptedBuffer = null;
        try
        {
            decryptedBuffer = GLLib.decrypt(encryptedConfig, encryptionKey, true);
        }
        catch (Exception e)
        {
            lastError = -3;
            return null;
        }
        if (decryptedBuffer == null)
        {
            lastError = -3;
            return null;
        }
        else // payload is followed by its hash
        {
            String bufferStr;

            int sizeBuffer = GLLib.readInt(decryptedBuffer, 0);
            // Whatever follows the 4-byte prefix and the payload is the stored digest, so its size
            // is the total length minus the payload length minus 4.
            byte[] buff = new byte[decryptedBuffer.length - sizeBuffer - 4];
            GLLib.readBytes(decryptedBuffer, 4 + sizeBuffer, buff);

            try
            {
                bufferStr = new String(buff, "ISO-8859-1");
            }
        catch (Exception e)
        {
            return null;
        }

        byte[] buffer = new byte[4 + sizeBuffer];
        // Copies just the prefix and payload so the digest is recomputed over the same bytes
        // encryptConfig hashed.
        System.arraycopy(decryptedBuffer, 0, buffer, 0, buffer.length);
        GLLib.md5Reset();

            try {
                    GLLib.md5Update(new String(buffer, "ISO-8859-1"), "ISO-8859-1");

            } catch(UnsupportedEncodingException e) {
            }

            if( !bufferStr.equals(GLLib.md5Digest()) )
            {
                lastError = -4; // hash mismatch
                errorCode = -1;
            }
        else
            {
                lastError = 0;
                // On a match the returned array holds only the payload, with both the length
                // prefix and the digest removed.
                decryptedBuffer = new byte[sizeBuffer];
                GLLib.readBytes(buffer, 4, decryptedBuffer);
            }
        }

        if( errorCode != 0 )
        {
            // no files/information saved
            return null;
        }

        return decryptedBuffer;

    }

    final void loadGameConfig(String config)
    {
        JsonObject root = new JsonObject(config);
        if (root.hasKey("game"))
        {
            gameConfig = (JsonObject)root.get("game");
        }
    }

    /**
     * Reads the "newsfeeds" array only when the key exists; the result is not kept, and any
     * exception from reading it is swallowed.
     */
    final void loadNewsfeeds(String config)
    {
        JsonObject root = new JsonObject(config);
        if (root.hasKey("newsfeeds"))
        {
            try
            {
                root.getObjectArray("newsfeeds");
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Entries are keyed by their timestamp string: a match is overwritten in place and keeps its
     * position, otherwise the entry is appended to the end.
     */
    private static void putCacheEntry(Vector configInfo)
    {
        String expireTSStr = (String)configInfo.elementAt(0);
        int i = 0;
        while (i < cachedConfigs.size())
        {
            String tempStr = (String)((Vector)cachedConfigs.elementAt(i)).elementAt(0);
            if (expireTSStr.equals(tempStr))
            {
                cachedConfigs.setElementAt(configInfo, i);
                return;
            }
            i++;
        }
        cachedConfigs.addElement(configInfo);
    }

    /**
     * Deletes the records and entries from index onward; failed deletes are ignored and the entry
     * is still removed. If nothing is left, the stored index record is deleted and saveFilesConfig
     * returns -12.
     */
    final int discardFrom(int index)
    {
        // Calling with 0 empties the whole cache.
        int i = index;

        // removing at i shifts the rest down, so i stays put
        while (i < cachedConfigs.size())
        {
            Vector configInfo = (Vector)cachedConfigs.elementAt(i);
            try
            {
                GLLib.deleteRecord((String)configInfo.elementAt(1));
            }
            catch (Exception e)
            {
            }
            cachedConfigs.removeElementAt(i);
        }

        if (cachedConfigs.isEmpty())
        {
            try
            {
                GLLib.deleteRecord("filesConfig");
            }
            catch (Exception e)
            {
            }
        }

        // push filesConfig
        return saveFilesConfig();
    }

    /**
     * Static, so it affects the wait of every instance.
     */
    public static void cancel()
    {
        cancelled = true;
    }

    /**
     * Creates the shared instance lazily on first use; that constructor call resets cachedConfigs.
     */
    public static ConfigLoader getInstance()
    {
        if (instance == null)
            instance = new ConfigLoader();
        return instance;
    }

    public static boolean wasDownloadSuccessful()
    {
        return downloadSucceeded;
    }


    public static int getLastError() {
        return lastError;
    }

    /**
     * A missing setting counts as off, and only the exact string "on" counts as connected.
     */
    private static boolean isConnectivityOn()
    {
        String status = GLLib.getSetting("connectivity");
        return status != null && status.equals("on");
    }

    /**
     * Parses the decrypted index text "ts;name;etag;" repeated, for example "1700;config1700;abc;"
     * gives one entry. Once it succeeds, filesLoaded makes later calls return 0 at once; any
     * failure (-7 no record, -3 decrypt failure, -1 truncated triple) returns -14 and is retried
     * on the next call.
     */
    final int loadFilesConfig()
    {
        int errorCode = 0;
        int err;
        if (!filesLoaded)
        {
            // read RecordStore
            byte[] buffer = GLLib.loadRecord("filesConfig");
            if (buffer == null)
            {
                filesLoaded = false;
                err = -7;
            }
            else
            {
                err = 0;
                String bufferStr;
                byte[] decryptedBuffer = decryptConfig(buffer, encryptionKey);
                if (decryptedBuffer != null)
                {
                    bufferStr = new String(decryptedBuffer);

                    int pos = bufferStr.indexOf(";");
                    // A triple missing its second or third field stops parsing with -1, but
                    // entries already added through putCacheEntry stay in cachedConfigs.
                    while (pos >= 0)
                    {
                        Vector filesInfo = new Vector();

                        //----------------------------------------------------------
                        filesInfo.addElement(bufferStr.substring(0, pos));
                        bufferStr = bufferStr.substring(pos + ";".length());
                        //----------------------------------------------------------
                        pos = bufferStr.indexOf(";");
                        if (pos < 0)
                        {
                            err = -1;
                            break;
                        }
                        filesInfo.addElement(bufferStr.substring(0, pos));
                        bufferStr = bufferStr.substring(pos + ";".length());
                        //----------------------------------------------------------
                        pos = bufferStr.indexOf(";");
                        if (pos < 0)
                        {
                            err = -1;
                            break;
                        }
                        filesInfo.addElement(bufferStr.substring(0, pos));
                        bufferStr = bufferStr.substring(pos + ";".length());
                        //----------------------------------------------------------
                        putCacheEntry(filesInfo);
                        pos = bufferStr.indexOf(";");
                    }
                }
                else
                {
                    err = -3;
                }
            }

            if (err != 0)
            {
                errorCode = -14;
                filesLoaded = false;
            }
            else
            {
                filesLoaded = true;
            }
        }

        return errorCode;
    }

    /**
     * Serializes every entry as three ';'-terminated fields, so a null eTag is written as the text
     * "null". Returns -12 without writing when the cache is empty, -2 if encryption fails, -6 if
     * the save throws, and otherwise 0.
     */
    private int saveFilesConfig()
    {
        int errorCode = 0;
        String bufferStr = "";

        int count = 0;
        while (count < cachedConfigs.size())
        {
            Vector configInfo = (Vector)cachedConfigs.elementAt(count);
            bufferStr += ((String)configInfo.elementAt(0)) + ";";
            bufferStr += ((String)configInfo.elementAt(1)) + ";";
            bufferStr += ((String)configInfo.elementAt(2)) + ";";
            count++;
        }
        if (!cachedConfigs.isEmpty())
        {
            byte[] buffer = encryptConfig(bufferStr.getBytes(), encryptionKey);
            if (buffer == null)
                return -2;

            try
            {
                GLLib.saveRecord("filesConfig", buffer);
            }
            catch (Exception e)
            {
                errorCode = -6;
            }
            return errorCode;
        }

        return -12;
    }

    /**
     * Compares each entry's timestamp with the server time in seconds and deletes expired records.
     * The size check keeps at least one entry, even if that entry has expired.
     */
    final void purgeExpiredConfigs()
    {
        Vector configInfo;
        long now = HestiaManager.getServerTime() / 1000L;

        int i = 0;
        while (i < cachedConfigs.size())
        {
            configInfo = (Vector)cachedConfigs.elementAt(i);
            if (Long.parseLong((String)configInfo.elementAt(0)) < now && cachedConfigs.size() > 1)
            {
                // Remove from RecordStore
                try
                {
                    GLLib.deleteRecord((String)configInfo.elementAt(1));
                }
                catch (Exception e)
                {
                }
                // Remove from manual list
                cachedConfigs.removeElementAt(i);
                // Removing at i shifts later entries down, so i-- followed by i++ re-examines the
                // same index.
                i--;
            }
            i++;
        }
		
        // Rewrites the index after purging; its result is ignored.
        saveFilesConfig();
    }

    /**
     * Returns -11 when configValid is false and 0 when the index cannot be loaded, so any result
     * of 0 or below means no usable cache.
     */
    public final int getCacheCount()
    {
        if (!configValid)
            return -11;
        // in case it was not already loaded
        if (loadFilesConfig() != 0)
            return 0;
        return cachedConfigs.size();
    }

    /**
     * Precondition: cachedConfigs must not be empty, or elementAt(0) throws; initialize checks
     * getCacheCount first. Returns null with lastError -5 when the record is missing, and -3 when
     * it fails to decrypt.
     */
    public final String readCachedConfig()
    {
        String configStr = null;

        Vector configInfo = (Vector)cachedConfigs.elementAt(0);
        byte[] buffer = GLLib.loadRecord((String)configInfo.elementAt(1));
        if (buffer == null)
        {
            lastError = -5;
            return configStr;
        }
        else
        {
            byte[] decryptedBuffer = decryptConfig(buffer, encryptionKey);
            if (decryptedBuffer == null)
            {
                lastError = -3;
                return configStr;
            }
            else
            {
                configStr = new String(decryptedBuffer);
            }
        }
        return configStr;
    }

    /**
     * Waits until both the type and the tag match; the fields the response handler fills were
     * cleared before the request was sent (HestiaManager first hands back an answer of type -1). The
     * result goes to lastError: httpCode when above 200, -1 on an exception, 408 on timeout,
     * otherwise 0.
     */
    final void awaitResponse(int action, String tag)
    {
        boolean shouldWait = true;

        // The timer starts at this call, not when the request was sent.
        requestStartTime = GLLib.getTimeMillis();
        do
        {
            // The tag is compared only after the type matches, so requestTag is read only for a
            // response of the expected type.
            if (expectedType == action && requestTag.equals(tag))
            {
                // response received
                if (this.httpCode > 200)
                {
                    lastError = this.httpCode;
                    return;
                }
                if (lastException != null)
                {
                    if ("java.io.IOException".equals(lastException.getClass().getName())
                        || "java.net.ConnectException".equals(lastException.getClass().getName()))
                        GLLib.log("No Internet connection");

                    lastError = -1;
                    return;
                }
                shouldWait = false;
            }
            else
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                }
            }
            // timer
            if (GLLib.getTimeMillis() - requestStartTime > GameSettings.requestTimeout)
            {
                // timeout !!!
                lastError = 408;
                return;
            }
        }
        while( shouldWait );
        lastError = 0;
    }

    /**
     * Returns false and starts nothing while taskRunning is set; params[0] must be an Integer
     * holding the task type, or the cast throws.
     */
    boolean startTask(Object[] params)
    {
        if (taskRunning)
            return false;
        taskRunning = true;
        taskType = ((Integer)params[0]).intValue();
        new ConfigThread(this, params).start();
        return true;
    }

    /**
     * Stores the value that wasDownloadSuccessful returns; it is static and so shared by every
     * instance.
     */
    static void setDownloadResult(boolean result) {
        downloadSucceeded = result;
    }
}
