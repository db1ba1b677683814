/*
 * Holds the offline store data: getInstance lazily creates one shared instance, and initialize
 * parses a JSON text, takes its "offline_store" object and passes it to parseStore. parseStore
 * fills the items through OfflineItems.parse, reads the promotion end date and turns that text
 * into a GMT timestamp kept in promotionEndTime. initialize succeeds at most once per instance;
 * later calls return an error code without parsing.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

import android.os.SystemClock;

import java.util.Calendar;
import java.util.TimeZone;

public final class OfflineStore {
    /**
     * Returned by initialize once an earlier call has succeeded.
     */
    private static final int SDK_ERROR_OFFLINE_STORE_ALREADY_INIT = -2147483645;
    /**
     * Returned by parseStore when it receives no object, as when the text has no "offline_store"
     * key.
     */
    private static final int SDK_ERROR_OFFLINE_STORE_BAD_POINTER  = -2147483622;

    // Singleton instance
    private static OfflineStore instance = null;

    private boolean       initialized     = false;
    private OfflineItems  items           = new OfflineItems();
    private Promotion     promotion       = new Promotion();
    /**
     * GMT end of the promotion in epoch milliseconds; 0 when the end date lacks any of its parts,
     * and left unchanged when end_date is empty.
     */
    private long          promotionEndTime= 0;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static OfflineStore getInstance() {
        if (instance == null) {
            instance = new OfflineStore();
        }
        return instance;
    }

    public OfflineStore() {
    }
    
    /**
     * Initializes the offline store
     * @param jsonString initialization data
     * @return 0 on success, or specific errors codes
     */
    public int initialize(String jsonString) {

        int error = 0;

        if (initialized) {
            GLLib.debugLog("Offline Store is already initialized.");
            return SDK_ERROR_OFFLINE_STORE_ALREADY_INIT;
        }

        // Always create empty instances first.
        items      = new OfflineItems();
        promotion  = new Promotion();

        // When the "offline_store" key is missing, get returns null and parseStore reports a bad
        // pointer. initialized is set only on success, so a failed call can be made again.
        JsonObject json = new JsonObject(jsonString);
        JsonObject os = (JsonObject)json.get("offline_store");
        error = parseStore(os);
        if (error != 0) {
            GLLib.debugLog("Offline Store failed to parse the buffer.");
        } else {
            initialized = true;
        }
        return error;
    }

    /**
     * Parses the offline store data
     * @param offlineStore JSON buffer holding the items and promotion data
     * @return 0 on success, or specific errors codes
     */
    public int parseStore(JsonObject offlineStore) {

        int errorCode = 0;

        if (offlineStore == null) {
            return SDK_ERROR_OFFLINE_STORE_BAD_POINTER;
        }

        // An item error from OfflineItems.parse is returned unchanged and the promotion is not
        // read.
        if ((errorCode = items.parse(offlineStore)) != 0) {
            GLLib.debugLog("Offline Store failed to parse the items buffer.");
            return errorCode;
        }
        {
            // Reset so that a store with no promotion or no end_date leaves an empty date, which
            // skips the time parsing below.
            promotion.endDate = "";
            Object promotionData = offlineStore.get("promotion");
            if (promotionData != null)
            {
                JsonObject promotionJson = (JsonObject) promotionData;
                Object endDateO = promotionJson.get("end_date");
                if (endDateO != null)
                {
                    promotion.endDate = (String) endDateO;
                    // The description is looked up but not used
                    promotionJson.get("description");
                }
            }
        }
        
        if (errorCode != 0) {
            GLLib.debugLog("Offline Store failed to parse the promotion buffer.");
            return errorCode;
        }

        String localDate = promotion.endDate;
        if (localDate != null && !localDate.equals("")) {
        	{
        		int year=0;
        		int month=0;
        		int day=0;
        		int hour=0;
        		int minute=0;
        		long time=0L;
        	    // end_date is expected as "2001-01-02 03:04:05Z" in GMT
        		Calendar cal;
        		TimeZone timeZone;
        		
        		cal = Calendar.getInstance();
        		timeZone = TimeZone.getTimeZone("GMT");
        		cal.setTimeZone(timeZone);
        		
        		// Each field is read only when the separator before it was found past the first
        		// character; a missing separator leaves the remaining fields at 0, and since the
        		// calendar is set only once the seconds are found, time stays 0 and so does
        		// promotionEndTime. A non-numeric field makes Integer.parseInt throw out of this
        		// method.
        		int j = localDate.indexOf("-");
        		if (j > 0)
        		{
        			year = Integer.parseInt(localDate.substring(0, j));
        			localDate = localDate.substring(j + 1);
        			j = localDate.indexOf("-");
        		}
        		if (j > 0)
        		{
        			month = Integer.parseInt(localDate.substring(0, j));
        			localDate = localDate.substring(j + 1);
        			j = localDate.indexOf(" ");
        		}
        		if (j > 0)
        		{
        			day = Integer.parseInt(localDate.substring(0, j));
        			localDate = localDate.substring(j + 1);
        			j = localDate.indexOf(":");
        		}
        		if (j > 0)
        		{
        			hour = Integer.parseInt(localDate.substring(0, j));
        			localDate = localDate.substring(j + 1);
        			j = localDate.indexOf(":");
        		}
        		if (j > 0)
        		{
        			minute = Integer.parseInt(localDate.substring(0, j));
        			localDate = localDate.substring(j + 1);
        			j = localDate.indexOf("Z");
        		}
        		if (j > 0)
        		{
        		int second = Integer.parseInt(localDate.substring(0, j));
        		cal.set( Calendar.YEAR, year );
        		// Calendar months start at 0, so month 1 (January) becomes 0.
        		cal.set( Calendar.MONTH, month - 1 );
        		cal.set( Calendar.DAY_OF_MONTH, day );
        		cal.set( Calendar.HOUR_OF_DAY, hour );
        		cal.set( Calendar.MINUTE, minute );
        		cal.set( Calendar.SECOND, second );
        		cal.set( Calendar.MILLISECOND, 0 );
        		// MILLISECOND is cleared first so the milliseconds of the current time that
        		// Calendar.getInstance starts from do not leak into the result.
        		time = cal.getTime().getTime();
        		}
        		promotionEndTime = time;
        	}

            if (HestiaManager.getServerTime() <= 0L) {
                System.currentTimeMillis();
            }
            SystemClock.elapsedRealtime();
        }
        return errorCode;
    }	
}
