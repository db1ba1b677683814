/*
 * Runs one ConfigLoader task off the calling thread: type 0 calls initialize, and type 1 refreshes
 * up to a given number of cached config slots from the server. The refresh asks for slot 0 with
 * that entry's ETag and for each later slot with a timestamp 150 seconds past the previous entry's
 * expiry, waits through awaitResponse, then keeps, replaces or flags each slot by the result code.
 * When a new first config was stored it reloads gameConfig, OfflineStore and CrmManager from the
 * cache. The owner's taskRunning and taskFinished flags are updated at the end whatever the task
 * type.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

final class ConfigThread extends Thread
{
    /**
     * Only taskType and the end flags are read from owner; the work itself goes through
     * ConfigLoader.getInstance().
     */
    private final ConfigLoader owner;
    private Object[] args;

    ConfigThread(ConfigLoader parent, Object[] params)
    {
        this.owner = parent;
        args = params;
    }

    public final void run()
    {
        String gamePath;
        String appId;

        switch (owner.taskType)
        {
            case 0:
                // Initialize
                gamePath = (String)args[1];
                appId = (String)args[2];

                // initialize returns only 0, so lastError ends as 0 whatever it logged.
                ConfigLoader.lastError = ConfigLoader.getInstance().initialize(gamePath, appId);

                break;
            case 1:
                // Refresh Config
                int c = ((Integer)args[1]).intValue();
                ConfigLoader config = ConfigLoader.getInstance();

                config.hasError = false;
                config.errorLog = "";
                config.needsOfflineRefresh = false;
                // Marking the cache invalid makes getCacheCount return -11 until slot 0's outcome
                // sets it again.
                ConfigLoader.configValid = false;
                config.loadFilesConfig();
                config.purgeExpiredConfigs();

                int error = 0;
                int err = 0;
                String eTag = "null";

                int cont = 0;

                while (cont < c)
                {
                    // A slot with no cached entry, or with the stored text "null", is requested
                    // with no ETag.
                    eTag = null;

                    if (ConfigLoader.cachedConfigs.size() > cont)
                    {
                        eTag = (String)((Vector)ConfigLoader.cachedConfigs.elementAt(cont)).elementAt(2);
                        if (eTag.equals("null"))
                            eTag = null;
                    }
                    if (cont == 0)
                    {
                        HestiaManager.refreshConfig( null, "myprofile", "default", null, eTag, "hestiaRefreshConfig");
                        config.awaitResponse(HestiaKeys.REFRESH_CONFIG, "hestiaRefreshConfig");
                    }

                    else if (ConfigLoader.cachedConfigs.size() < cont)
                    {
                        // Reached only when the list has fewer entries than cont. E.g. with 2
                        // entries, cont 3 and c 5, both drop to 2 and 4 for this request and
                        // cont++ brings cont back to 3, so the next pass tries slot 3 again with c
                        // 4.
                        cont -= 1;
                        c -= 1;
                         //No hay más configs que refrescar
                        HestiaManager.refreshConfig( null, "myprofile", "default", null, eTag, "hestiaRefreshConfig");
                        config.awaitResponse(HestiaKeys.REFRESH_CONFIG, "hestiaRefreshConfig");
                    }
                    else
                    {
                        // Later slots ask for the config valid just after the previous entry
                        // expires; the fixed no-expiry timestamp from saveConfig ends the loop.
                        long expiryTS = Long.parseLong((String)((Vector)ConfigLoader.cachedConfigs.elementAt(cont - 1)).elementAt(0));

                        if (expiryTS == 2145938400)
                            break;

                        // Add 2.5 minutes to the timestamp
                        expiryTS += Long.parseLong(String.valueOf(150));

                        // Subtracting the raw offset undoes what saveConfig added, so the calendar
                        // fields below match the parsed expiry plus 150 seconds.
                        long now = expiryTS * 1000 - TimeZone.getDefault().getRawOffset();

                        Date refreshTime = new Date(now);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(refreshTime);

                        int year = cal.get(Calendar.YEAR);
                        int month = cal.get(Calendar.MONTH)+1;
                        int day = cal.get(Calendar.DAY_OF_MONTH);
                        int hour = cal.get(Calendar.HOUR_OF_DAY);
                        int minute = cal.get(Calendar.MINUTE);
                        int second = cal.get(Calendar.SECOND);

                        StringBuffer refreshTS = new StringBuffer();

                        refreshTS.append(year);
                        refreshTS.append("-");
                        if (month > 9)
                            refreshTS.append(month);
                        else
                        {
                            refreshTS.append("0");
                            refreshTS.append(month);
                        }
                        refreshTS.append("-");
                        if (day > 9)
                            refreshTS.append(day);
                        else
                        {
                            refreshTS.append("0");
                            refreshTS.append(day);
                        }

                        // Month and day are padded to two digits but hour, minute and second are
                        // not, e.g. "2030-05-07 8:9:10Z"; saveConfig's parser accepts both forms.
                        refreshTS.append(" ").append(hour).append(":").append(minute).append(":").append(second).append("Z");

                        HestiaManager.refreshConfig( null, null, null, refreshTS.toString(), eTag, "hestiaRefreshConfig");
                        config.awaitResponse(HestiaKeys.REFRESH_CONFIG, "hestiaRefreshConfig");
                    }

                    error = ConfigLoader.getLastError();
                    // Set true before each result is judged and false only on a failed one, so the
                    // final value reflects the last request.
                    ConfigLoader.setDownloadResult(true);

                    // 304 means the cached copy is current; only slot 0 restores configValid here.
                    if (error == 304)
                    {
                        if (cont == 0)
                            ConfigLoader.configValid = true;
                        config.needsOfflineRefresh = false; // reparse not needed
                    }
                    else if (error == 0)
                    {
                        // A slot that had a real ETag loses its entry and every later one before
                        // the new config is saved.
                        if (eTag != null && !(eTag.equals("null")))
                            config.discardFrom(cont);

                        //Pushing new config to memory:
                        eTag = (String)HestiaManager.getResponseHeaders().get("Etag");
                        if (eTag == null)
                            eTag = "null";

                        // err keeps the last save result and becomes lastError after the loop.
                        err = config.saveConfig(config.configData, eTag);
                        if (err != 0)
                        {
                            config.hasError = true;
                            config.errorLog += "Config not stored";
                            config.needsOfflineRefresh = false;
                        }
                        else
                        {
                            // Only a new slot-0 config triggers the reload after the loop; a
                            // slot-0 save failure leaves configValid false.
                            if (cont == 0)
                            {
                                ConfigLoader.configValid = true;
                                config.needsOfflineRefresh = true;
                            }
                        }
                    }
                    else
                    {
                        ConfigLoader.setDownloadResult(false);
                        // A failed slot-0 download still restores configValid, so getCacheCount
                        // reports the existing cache again.
                        if (cont == 0)
                        {
                            config.hasError = true;
                            config.errorLog += "Failed to download config, error: ";
                            config.errorLog += error;
                            config.needsOfflineRefresh = false;
                            ConfigLoader.configValid = true;
                        }
                    }

                    cont++;
                }

                if (!config.hasError)
                    GLLib.log("Configs Succesfully Refreshed");
                else
                    GLLib.log("Config Refresh Failed");

                if (config.needsOfflineRefresh)
                {
                    ConfigLoader instance = ConfigLoader.getInstance();
                    instance.offlineReady = false;
                    // -11 would need configValid false, which the slot-0 success that set
                    // needsOfflineRefresh rules out.
                    int count2 = instance.getCacheCount();
                    if (count2 == -11)
                    {
                         //do nothing
                    }
                    else if (count2 == 0)
                    {
                        instance.hasError = true;
                        instance.errorLog += "No cached config available";
                        instance.offlineReady = false;
                    }
                    else
                    {
                        String configData = instance.readCachedConfig();
                        if (configData != null)
                        {
                            // Load game config
                            instance.loadGameConfig(configData);
                            // Collect the newsfeed
                            instance.loadNewsfeeds(configData);

                            // Load the new offline items
                            JsonObject configRoot = new JsonObject(configData);
                            // Only the "offline_store" section is reparsed with parseStore, not a
                            // full OfflineStore initialize.
                            JsonObject offlineStore = (JsonObject)configRoot.get("offline_store");
                            int offlineError = 0;
                            OfflineStore offlineObject = OfflineStore.getInstance();
                             //try to parse it again, so we reload offline Items
                            if (offlineObject.parseStore(offlineStore) != 0)
                            {
                                GLLib.log("Offline Store failed to parse the buffer.");
                                offlineError = -2147483622;
                            }

                            if (offlineError != 0)
                            {
                                instance.hasError = true;
                                instance.errorLog += "Failed to refresh offline items with cached config, error: ";
                                instance.errorLog += offlineError;
                                instance.offlineReady = false;
                            }
                            else
                                instance.offlineReady = true;

                            CrmManager.getInstance().shutdown();
                            // CrmManager is restarted from the new config with the same
                            // shutdown-then-initialize order that initialize uses.
                            int crmMError = CrmManager.getInstance().initialize(configData, true);
                            if (crmMError != 0)
                            {
                                instance.errorLog += "Failed to refresh crm manager with cached config, error: ";
                                instance.errorLog += crmMError;
                            }



                        }
                    }
                }

                // lastError takes err, the last saveConfig result or 0 when none ran, replacing
                // the code awaitResponse left.
                ConfigLoader.lastError = err;

                break;
        }
        // Reached for every taskType, so startTask can start a new task once this clears.
        owner.taskRunning = false;
        owner.taskFinished = true;

        GLLib.log("thread ended");
    }
}
