/*
 * Runs a singleton engine that turns a JSON configuration into ordered action events and named
 * impression-group rules, keeps their state in two stored records, and forwards what the events
 * produce as listener events, tracking calls, popups and secure gift requests. initialize parses
 * the configuration once and sets the static initialized flag that tick, triggerEvent and the save
 * and restore entries check. triggerEvent hands game events to the action events, and tick
 * collects their pending callbacks and routes each one through dispatchEvent. dispatchEvent sends
 * code 15 to glotWrapperCallback for tracking and wraps other codes for GLLib's listener. Gift
 * codes start a request whose answer returns through onGiftAnswer, matched by its key in
 * pendingGifts. saveActionStates and restoreActionStates round-trip event and group state, and
 * shutdown saves before clearing; lastSectionList is static and survives shutdown.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.android2d.billing.FedBilling;
import com.solsatra.android2d.popup.PopUpManager;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONObject;

public final class CrmManager
{
  /**
   * Mode values for gift requests: a mode of 0 selects DEFAULT_GIFT_MODE and any other value
   * selects ACTIVE_GIFT_MODE.
   */
  private static byte defaultMode = 0;
  private static byte activeMode = 1;
  /**
   * Set true only at the end of a successful initialize and reset by shutdown; it is static, so
   * all instances share it.
   */
  static boolean initialized = false;
  private static CrmManager instance = null;
  /**
   * Static list of ActionEvents that applyEvents keeps sorted ascending by requiredLevel, and that
   * tick and triggerEvent walk in that order.
   */
  static Vector events = new Vector();
  private static int ruleVersionA = 182344;
  private static int ruleVersionC = 182345;
  private static int ruleVersionB = 182346;
  /**
   * Record names passed to GLLib.loadRecord/saveRecord: popupStorageName holds the downloaded
   * popup id list, actionStorageName holds the event and group state.
   */
  private static String popupStorageName = "CRMPopup";
  /**
   * Last sorted, comma-joined section list reported as tracking event 51852. It is static and
   * shutdown does not clear it, so re-initializing with the same sections sends no new report.
   */
  private static String lastSectionList = "";
  private static String actionStorageName = "CRMActionData";
  /**
   * Sorted section names joined with ", ", built by initialize and stored under SECTION_NAMES by
   * saveActionStates; null until a configuration with section names is read.
   */
  private String sectionsText;
  private JsonObject serverConfig;
  private boolean persistEnabled = true;
  /**
   * Request key to gift JSON for gift requests awaiting an answer. onGiftAnswer removes the entry,
   * and a second request with the same key before the answer replaces the first entry.
   */
  private Hashtable pendingGifts = new Hashtable();
  /**
   * Set from STORE_FEATURES / PURCHASE_FEATURE / ENABLED by applyServerFlags, and reset to false
   * at the start of each call.
   */
  public boolean purchaseFlag = false;
  private boolean bundleFlag = false;
  /**
   * Set by applyEvents when the current batch holds an event in state 20, or in state 21 or 22;
   * both are cleared at the start of each batch.
   */
  private boolean event20Seen = false;
  private boolean event21Seen = false;
  /**
   * Scratch state for tick: the callbacks collected in one pass, and the flag and counter objects
   * each event's collect call fills in.
   */
  Vector pendingCallbacks = new Vector();
  Flag callbackFlags = new Flag();
  Counter2 callbackContext = new Counter2();
  /**
   * Unique popup ids named by state-6 events of the current configuration.
   */
  private Vector popupIds = new Vector();
  /**
   * Popup ids read back from the stored record during applyEvents. After applyEvents it refers to
   * the same Vector as popupIds.
   */
  private Vector dirtyJsonList = new Vector();
  /**
   * Impression groups keyed by group name; applyEvents links events to them by section name.
   */
  private Hashtable rulesById = new Hashtable();
  /**
   * Server ids parsed as Integers from FEATURES / SERVER_IDS by applyServerFlags.
   */
  private Vector serverIdList;
  private byte mode;

  /**
   * Each instance starts in activeMode, so gift requests use ACTIVE_GIFT_MODE unless mode is
   * changed.
   */
  public CrmManager()
  {
    new Hashtable();
    new Hashtable();
    this.serverIdList = new Vector();
    this.mode = activeMode;
  }

  /**
   * Receives the stored popup ids that the new configuration no longer names, and returns 0 in
   * every case.
   */
  private int releasePopups(Vector paramVector)
  {
    if (this.persistEnabled)
      for (int i = 0; i < paramVector.size(); i++)
      {
        paramVector.elementAt(i);
      }
    return 0;
  }

  /**
   * Builds an ImpressionGroup from each JSON rule and files it under its groupName. Returns 0 only
   * when the array is non-null and every entry loads.
   */
  private int loadRules(JsonObject[] paramArrayOfJsonObject)
  {
    // The -34 result stays when the array is null or when the loop stops early.
    int i = -34;
    if (paramArrayOfJsonObject != null)
    {
      int j = paramArrayOfJsonObject.length;
      for (int k = 0; ; k++)
      {
        if (k >= j)
        {
          i = 0;
          break;
        }
        JsonObject localJsonObject = paramArrayOfJsonObject[k];
        // A null entry or an unconfigured group ends loading. Groups already put stay in rulesById
        // and the result remains -34.
        if (localJsonObject == null)
          break;
        ImpressionGroup localImpressionGroup = new ImpressionGroup(localJsonObject);
        if (!localImpressionGroup.configured)
          break;
        String str = localImpressionGroup.groupName;
        // A duplicate group name replaces the group stored earlier under that name.
        this.rulesById.put(str, localImpressionGroup);
      }
    }
    return i;
  }

  /**
   * Code 15 goes to the tracking path and its boolean result is dropped. Every other code is
   * wrapped as {action_type, data} and sent to GLLib.eventListener.
   */
  private void dispatch(int paramInt, boolean paramBoolean, JsonObject paramJsonObject)
  {
    if (paramInt != 15)
    {
      JsonObject localJsonObject = new JsonObject();
      localJsonObject.putInt("action_type", paramInt);
      localJsonObject.put("data", paramJsonObject);
      GLLib.eventListener.onEvent(localJsonObject);
    }
    else
    {
      glotWrapperCallback(paramJsonObject);
    }
  }

  /**
   * The backend's answer to a secure gift request: the pending gift of that key gets status 221910
   * when given, or 221911 with the answer's code (408 without one) as the offline branch of case 10
   * does, and is tracked and handed back the same way.
   */
  void onGiftAnswer(String requestKey, int httpCode, Exception exception)
  {
    JsonObject gift = (JsonObject)this.pendingGifts.remove(requestKey);
    // An unknown key, such as one already answered, is ignored, so each pending gift is reported
    // at most once.
    if (gift == null)
      return;
    boolean given = exception == null && httpCode == 200;
    gift.putInt(EventKeys.GIFT_STATUS, given ? 221910 : 221911);
    if (given)
      gift.putInt(EventKeys.GIFT_ERROR, 0);
    else
    {
      // An exception gives 408; otherwise the HTTP code is kept, for example 500.
      gift.putInt("error_code", exception == null ? httpCode : 408);
      gift.put("error_message", "N/A");
      gift.put(EventKeys.GIFT_ERROR, "N/A");
    }
    JsonObject tracking = new JsonObject();
    tracking.putInt(EventKeys.EVENT_ID, 221908);
    tracking.put(EventKeys.DATA, gift);
    // The tracking event goes out before the result, matching the order of the offline branches in
    // dispatchEvent.
    dispatch(15, true, tracking);
    // The prefix check tells the two request kinds apart, since "getSecureGift..." keys never
    // start with "getSecureBundleGift".
    dispatch(requestKey.startsWith("getSecureBundleGift") ? 12 : 10, given, gift);
  }

  /**
   * The result comes only from PopUpManager.isAssetAvailable for the given id; the log line and
   * the JSON built here do not affect it.
   */
  private static boolean isOfflineWsAvailable(String paramString)
  {
    GLLib.debugLog("Call function: IsOfflineWSAvailable. Param: " + paramString);
    JsonObject localJsonObject = new JsonObject();
    String str2 = EventKeys.CHECKED_POPUP;
    localJsonObject.put(str2, paramString);
    PopUpManager.getInstance();
    return PopUpManager.isAssetAvailable(paramString);
  }

  /**
   * Asks PopUpManager to download each popup id in order; it does nothing when persistEnabled is
   * false and always returns 0.
   */
  private int registerPopups(Vector paramVector)
  {
    if (this.persistEnabled)
      if (paramVector.size() > 0)
        for (int i = 0; i < paramVector.size(); i++)
        {
          JsonObject localJsonObject = new JsonObject();
          String str1 = (String)paramVector.elementAt(i);
          String str2 = EventKeys.DOWNLOADED_POPUP;
          localJsonObject.put(str2, str1);
          PopUpManager.getInstance().downloadAsset(str1);
        }
    return 0;
  }

  /**
   * Turns action JSON into ActionEvents, links each to the impression group of its section, and
   * inserts it into the static list by level. It then reconciles popup ids with the stored list,
   * saves the new list, and starts the downloads. A null array gives -34.
   */
  private int applyEvents(JsonObject[] paramArrayOfJsonObject)
  {
    int n;
    if (paramArrayOfJsonObject == null)
    {
      n = -34;
      return n;
    }
    // The flags are cleared first so that they describe only this batch.
    this.event20Seen = false;
    this.event21Seen = false;
    int m = paramArrayOfJsonObject.length;
    for (int k = 0; k < m; k++)
    {
      // Null entries are skipped here, whereas loadRules stops at the first null.
      if (paramArrayOfJsonObject[k] == null)
        continue;
      ActionEvent localActionEvent = new ActionEvent();
      n = localActionEvent.process(paramArrayOfJsonObject[k]);
      String str = localActionEvent.sectionName;
      // An event whose section names a loaded group gets that group as its sectionLimiter; an
      // empty section name never links.
      if (!str.equals("") && this.rulesById.containsKey(str))
      {
        ImpressionGroup localImpressionGroup = (ImpressionGroup)this.rulesById.get(str);
        if (localImpressionGroup.groupName.equals(localActionEvent.sectionName))
          localActionEvent.sectionLimiter = localImpressionGroup;
      }
      // A non-zero process result returns at once. This event is not inserted, events from earlier
      // entries stay in the list, and the stored popup list is left untouched.
      if (n != 0)
        return n;
      // keep the events ordered by required level
      int j = 0;
      // The insert goes after every event of equal level, so ties keep configuration order.
      // Example: levels [1,3,3,5] and a new 3 give j=3, so the new event goes just before the 5.
      while (j < events.size() && ((ActionEvent)events.elementAt(j)).requiredLevel <= localActionEvent.requiredLevel)
        j++;
      if (j < events.size())
        events.insertElementAt(localActionEvent, j);
      else
        events.addElement(localActionEvent);
      // State-6 events name a popup; each id is added once. An event without a readable POPUP_ID
      // is skipped by the empty catch.
      if (localActionEvent.eventState == 6)
      {
        try
        {
          String str1 = localActionEvent.params.getString(EventKeys.POPUP_ID);
          int i2 = 0;
          for (int i5 = 0; i5 < this.popupIds.size(); i5++)
            if (((String)this.popupIds.elementAt(i5)).equals(str1))
              i2 = 1;
          if (i2 == 0)
            this.popupIds.addElement(str1);
        }
        catch (Exception localException)
        {
        }
      }
      if (localActionEvent.eventState == 20)
        this.event20Seen = true;
      if ((localActionEvent.eventState == 21) || (localActionEvent.eventState == 22))
        this.event21Seen = true;
    }
    Vector localVector = new Vector();
    this.dirtyJsonList = new Vector();
    // loadActionData appends the stored ids to the list just emptied; its status is ignored, so a
    // missing record leaves the list empty.
    loadActionData();
    // collect stored popups that are no longer referenced
    for (int k = 0; k < this.dirtyJsonList.size(); k++)
    {
      String str = (String)this.dirtyJsonList.elementAt(k);
      int i7 = 0;
      for (int i1 = 0; i1 < this.popupIds.size(); i1++)
        if (str.equals((String)this.popupIds.elementAt(i1)))
          i7 = 1;
      if (i7 == 0)
        localVector.addElement(str);
    }
    releasePopups(localVector);
    // From here dirtyJsonList and popupIds are the same Vector, so clearing either one clears
    // both.
    this.dirtyJsonList = this.popupIds;
    saveActionData();
    // The result is registerPopups' status, which is always 0.
    n = registerPopups(this.popupIds);
    return n;
  }

  static boolean isInitialized()
  {
    return initialized;
  }

  public static CrmManager getInstance()
  {
    if (instance == null)
      instance = new CrmManager();
    return instance;
  }

  public static int getStatusCode()
  {
    return 0;
  }

  /**
   * Writes {"data":[{"json":id},...]} for the ids in dirtyJsonList and returns -32 if building or
   * saving throws. An empty list writes nothing, so any earlier record stays as it was.
   */
  private int saveActionData()
  {
    if (this.persistEnabled)
    {
      if (this.dirtyJsonList.size() > 0)
      {
        int i = -32;
        try
        {
          JsonObject localJsonObject1 = new JsonObject();
          JsonObject[] arrayOfJsonObject = new JsonObject[this.dirtyJsonList.size()];
          for (int j = 0; j < this.dirtyJsonList.size(); j++)
          {
            arrayOfJsonObject[j] = new JsonObject();
            String str1 = "json";
            String str2 = (String)this.dirtyJsonList.elementAt(j);
            arrayOfJsonObject[j].put(str1, str2);
          }
          String str3 = "data";
          localJsonObject1.put(str3, arrayOfJsonObject);
          GLLib.saveRecord(popupStorageName, localJsonObject1.toString().getBytes());
        }
        catch (Exception localException)
        {
          return i;
        }
      }
    }
    return 0;
  }

  /**
   * Appends each stored popup id to dirtyJsonList. Returns -33 for a missing or unparsable record
   * or a failing entry, and 0 when the record has no readable "data" array.
   */
  private int loadActionData()
  {
    if (this.persistEnabled)
    {
      int i = -33;
      byte[] arrayOfByte = GLLib.loadRecord(popupStorageName);
      if (arrayOfByte == null)
      {
        return i;
      }
      JsonObject localJsonObject1;
      try
      {
        localJsonObject1 = new JsonObject(new String(arrayOfByte));
        String str2 = "data";
        if (!localJsonObject1.hasKey(str2))
          return 0;
      }
      catch (Exception localException2)
      {
        return i;
      }
      JsonObject[] arrayOfJsonObject = null;
      try
      {
        try
        {
          // An unreadable "data" array is treated as empty and still yields 0.
          arrayOfJsonObject = localJsonObject1.getObjectArray("data");
        }
        catch (Exception localException1)
        {
        }
        if (arrayOfJsonObject != null)
        {
          int j = arrayOfJsonObject.length;
          for (int k = 0; k < j; k++)
          {
            String str4 = "json";
            // If an entry fails partway, the ids read before it stay in the list and the result is
            // -33.
            String str2 = arrayOfJsonObject[k].get(str4).toString();
            this.dirtyJsonList.addElement(str2);
          }
        }
        return 0;
      }
      catch (Exception localException3)
      {
      }
      return i;
    }
    return 0;
  }

  /**
   * Reapplies the state stored by saveActionStates to the current events and to the impression
   * groups already in rulesById. Returns -33 when the record is missing or reading it throws.
   */
  private int restoreActionStates()
  {
    JsonObject[] groups = null;
    byte[] arrayOfByte = GLLib.loadRecord(actionStorageName);
    int j;
    if (arrayOfByte == null)
    {
      j = -33;
    }
    else
    {
      try
      {
        JsonObject allState = new JsonObject(new String(arrayOfByte));
        if (allState.hasKey(EventKeys.DATA))
        {
          JsonObject[] states;
          try
          {
            states = allState.getObjectArray(EventKeys.DATA);
          }
          catch (Exception localException3)
          {
            states = null;
          }
          if (states != null)
          {
            // Every saved state is passed to every event's restore, so n events and m states make
            // n×m calls.
            for (int i = 0; i < events.size(); i++)
            {
              ActionEvent localActionEvent = (ActionEvent)events.elementAt(i);
              for (int m = 0; m < states.length; m++)
                localActionEvent.restore(states[m]);
              events.setElementAt(localActionEvent, i);
            }
          }
        }
        if (allState.hasKey(EventKeys.IMPRESSION_GROUPS))
        {
          try
          {
            groups = allState.getObjectArray(EventKeys.IMPRESSION_GROUPS);
          }
          catch (Exception localException2)
          {
          }
          for (int m = 0; m < groups.length; m++)
          {
            JsonObject item = groups[m];
            String groupName = item.getString(EventKeys.GROUP_NAME);
            // A group in the record that is not in rulesById is skipped; stored state never
            // creates groups.
            if (this.rulesById.containsKey(groupName))
            {
              ImpressionGroup group = (ImpressionGroup)this.rulesById.get(groupName);
              group.loadImpressions(item);
              this.rulesById.put(groupName, group);
            }
          }
        }
        j = 0;
      }
      catch (Exception localException1)
      {
        GLLib.logException();
        j = -33;
      }
    }
    return j;
  }

  /**
   * Only writes a debug log and returns 0.
   */
  private static int launchPopup(JsonObject data)
  {
    GLLib.debugLog("Call function: LogEventViaGLOT. Param: " + data.toString());
    return 0;
  }

  /**
   * Forwards one tracking payload to FedBilling according to its integer "type". Returns false
   * when FedBilling has no instance or the payload lacks EVENT_ID or DATA; otherwise it returns
   * true, even for unknown types or when the call throws.
   */
  private static boolean glotWrapperCallback(final JsonObject data)
  {
    GLLib.debugLog("Call function: GlotWrapperCallback. Param: " + data.toString());
    boolean flag1;
    if (FedBilling.getInstance() == null)
    {
      GLLib.debugLog("TrackingManager.GetManager(): null");
      flag1 = false;
    }
    else if (data.get(EventKeys.EVENT_ID) == null)
    {
      flag1 = false;
    }
    else
    {
      try
      {
        int i = data.getInt("type");
        if (data.get(EventKeys.DATA) == null)
          return false;
        final JsonObject data2 = (JsonObject)data.get(EventKeys.DATA);
        switch (i)
        {
          // Section-list report sent from initialize; it passes one comma-joined string.
          case 51852:
            if (data2.get(EventKeys.TRACKED_SECTIONS) == null)
              return false;
            if (!data2.hasKey(EventKeys.TRACKED_SECTIONS))
              return false;
            if (FedBilling.getInstance() != null)
              FedBilling.callFedMethodStrings(i, new String[]{data2.getString(EventKeys.TRACKED_SECTIONS)});
            break;
          // Purchase tracking built by trackBundle and trackPurchaseBundle. ITEMS is sent as a
          // joined array string, a plain string, or "N/A" when absent, and QUANTITY is read as a
          // string and parsed to an Integer.
          case 51855:
            FedBilling.callFedMethod(i,
                new Object[]{data2.getString(EventKeys.OFFER_ID), data2.getString(EventKeys.OFFER_TYPE),
                data2.hasKey(EventKeys.ITEMS) ? (data2.hasStringArray(EventKeys.ITEMS) ? data2.getArrayAsString(EventKeys.ITEMS) : data2.getString(EventKeys.ITEMS)) : "N/A",
                data2.getString(EventKeys.STORE), data2.getString(EventKeys.PRICE),
                Integer.valueOf(data2.getString(EventKeys.QUANTITY)), data2.getString(EventKeys.ITEM_NAME)});
            break;
          // Gift tracking from dispatchEvent and onGiftAnswer, with integer GIFT_STATUS and
          // GIFT_QUANTITY.
          case 221908:
            FedBilling.callFedMethod(i,
                new Object[]{data2.getString(EventKeys.OFFER_ID), data2.getString(EventKeys.OFFER_TYPE),
                data2.hasKey(EventKeys.ITEMS) ? (data2.hasStringArray(EventKeys.ITEMS) ? data2.getArrayAsString(EventKeys.ITEMS) : data2.getString(EventKeys.ITEMS)) : "N/A",
                new Integer(data2.getInt(EventKeys.GIFT_STATUS)), data2.getString(EventKeys.GIFT_ERROR),
                data2.getString(EventKeys.STORE), data2.getString(EventKeys.PRICE),
                new Integer(data2.getInt(EventKeys.GIFT_QUANTITY)), data2.getString(EventKeys.GIFT_ITEM)});
            break;
          default:
            break;
        }
      }
      catch (Exception localException)
      {
        // Exceptions from a missing or mistyped field are logged, and the method still returns
        // true.
        GLLib.logException();
      }
      flag1 = true;
    }
    return flag1;
  }

  /**
   * Reads feature switches from the configuration. purchaseFlag and bundleFlag are reset first, so
   * an absent key leaves them false rather than keeping an earlier value.
   */
  private int applyServerFlags(JsonObject paramJsonObject)
          throws Exception
  {
    this.purchaseFlag = false;
    this.bundleFlag = false;
    if (paramJsonObject.hasKey(EventKeys.FEATURES))
    {
      JsonObject localJsonObject1 = (JsonObject)paramJsonObject.get(EventKeys.FEATURES);
      if (localJsonObject1.hasKey(EventKeys.POPUP_FEATURE))
      {
        JsonObject localObject = (JsonObject)localJsonObject1.get(EventKeys.POPUP_FEATURE);
        if (localObject.hasKey(EventKeys.ENABLED))
          localObject.getBoolean(EventKeys.ENABLED);
      }
      if (localJsonObject1.hasKey(EventKeys.GIFT_FEATURE))
      {
        JsonObject localObject = (JsonObject)localJsonObject1.get(EventKeys.GIFT_FEATURE);
        if (localObject.hasKey(EventKeys.ENABLED))
          localObject.getBoolean(EventKeys.ENABLED);
      }
      if (localJsonObject1.hasKey(EventKeys.BUNDLE_FEATURE))
      {
        JsonObject localObject = (JsonObject)localJsonObject1.get(EventKeys.BUNDLE_FEATURE);
        if (localObject.hasKey(EventKeys.ENABLED))
          this.bundleFlag = localObject.getBoolean(EventKeys.ENABLED);
      }
      if (localJsonObject1.hasKey(EventKeys.SERVER_IDS))
      {
        // The old ids are dropped whenever the key is present, even if it does not hold a string
        // array.
        this.serverIdList.removeAllElements();
        if (localJsonObject1.hasKey(EventKeys.SERVER_IDS) && localJsonObject1.hasStringArray(EventKeys.SERVER_IDS))
        {
          try
          {
            String[] paramJsonObject2 = localJsonObject1.getStringArray(EventKeys.SERVER_IDS);
            for (int m = 0; m < paramJsonObject2.length; m++)
            {
              // The first non-numeric id ends parsing and keeps the ids before it; for example
              // ["3","x","5"] leaves [3].
              int n = Integer.parseInt(paramJsonObject2[m]);
              this.serverIdList.addElement(new Integer(n));
            }
          }
          catch (Exception localException4)
          {
          }
        }
      }
    }
    if (paramJsonObject.hasKey(EventKeys.STORE_FEATURES))
    {
      JsonObject localJsonObject2 = (JsonObject)paramJsonObject.get(EventKeys.STORE_FEATURES);
      if (localJsonObject2.hasKey(EventKeys.PURCHASE_FEATURE))
      {
        JsonObject localJsonObject3 = (JsonObject)localJsonObject2.get(EventKeys.PURCHASE_FEATURE);
        if (localJsonObject3.hasKey(EventKeys.ENABLED))
          this.purchaseFlag = localJsonObject3.getBoolean(EventKeys.ENABLED);
      }
    }
    return 0;
  }

  /**
   * Shows the popup named by POPUP_ID through PopUpManager and returns its result code.
   */
  private static int trackPurchase(JsonObject data)
  {
    JsonObject localJsonObject1 = new JsonObject();
    int i = 0;
    try
    {
      String str4 = EventKeys.LAUNCH_POPUP;
      String str5 = data.getString(EventKeys.POPUP_ID);
      localJsonObject1.put(str4, str5);
      String s = data.toString();
      // PopUpManager takes an org.json JSONObject, so the data is copied through its string form.
      JSONObject object = new JSONObject(s);
      i = PopUpManager.getInstance().showPopUp(data.getString(EventKeys.POPUP_ID), object);
      JsonObject logData = new JsonObject();
      String key = EventKeys.LAUNCHED_POPUP;
      String popupName = data.getString(EventKeys.POPUP_ID);
      logData.put(key, popupName);
      key = EventKeys.LAUNCH_RESULT;
      int errorCode = i;
      logData.putInt(key, errorCode);
    }
    catch (Exception e)
    {
      // An exception thrown before showPopUp returns gives 0; one thrown after it keeps that
      // result.
      GLLib.debugLog("launch");
    }
    return i;
  }

  /**
   * Handles action code 9. It sends a 51855 purchase tracking event built from the gift fields,
   * then forwards the data to the listener. Returns false without doing anything when not
   * initialized.
   */
  private boolean trackBundle(JsonObject data)
  {
    if (!initialized)
      return false;
    JsonObject json_CRM = new JsonObject();
    String key = EventKeys.ACTION_TYPE;
    int id_traffic = 9;
    json_CRM.putInt(key, id_traffic);
    key = EventKeys.DATA;
    JsonObject data_traffic = data;
    json_CRM.put(key, data_traffic);

    JsonObject json_gloft = new JsonObject();
    try
    {
      key = EventKeys.EVENT_ID;
      int id_gloft = 51855;
      json_gloft.putInt(key, id_gloft);
      JsonObject data_gloft = new JsonObject();
      String key2 = EventKeys.PRICE;
      String id = data.getString(EventKeys.PRICE);
      data_gloft.put(key2, id);
      key2 = EventKeys.OFFER_ID;
      id = data.getString(EventKeys.OFFER_ID);
      data_gloft.put(key2, id);
      key2 = EventKeys.ITEM_NAME;
      // Item name and quantity come from GIFT_ITEM and GIFT_QUANTITY as strings, which
      // glotWrapperCallback later parses with Integer.valueOf.
      id = data.getString(EventKeys.GIFT_ITEM);
      data_gloft.put(key2, id);
      key2 = EventKeys.QUANTITY;
      id = data.getString(EventKeys.GIFT_QUANTITY);
      data_gloft.put(key2, id);
      String key3 = EventKeys.STORE;
      id = data.getString(EventKeys.STORE);
      data_gloft.put(key3, id);
      key3 = EventKeys.OFFER_TYPE;
      id = data.getString(EventKeys.OFFER_TYPE);
      data_gloft.put(key3, id);
      key3 = EventKeys.ITEMS;
      // ITEMS is optional here; when it is absent, the tracking data has no ITEMS key and
      // glotWrapperCallback sends "N/A".
      if (data.hasKey(key3))
      {
        String value;
        if (data.hasStringArray(EventKeys.ITEMS))
          value = data.getArrayAsString(EventKeys.ITEMS);
        else
          value = data.getString(EventKeys.ITEMS);
        data_gloft.put(key3, value);
      }
      key = EventKeys.DATA;
      json_gloft.put(key, data_gloft);
      dispatch(15, true, json_gloft);
    }
    catch (Exception localException)
    {
    }

    // The listener event goes out even when a missing field made the tracking step throw.
    dispatch(9, true, data);

    return true;
  }

  /**
   * Handles action code 11 like trackBundle, but with item name "bundle", quantity 1, and ITEMS
   * read without checking that it is present.
   */
  private boolean trackPurchaseBundle(JsonObject data)
  {
    if (!initialized)
      return false;
    JsonObject json_CRM = new JsonObject();
    String key = EventKeys.ACTION_TYPE;
    int id_traffic = 11;
    json_CRM.putInt(key, id_traffic);
    key = EventKeys.DATA;
    JsonObject data_traffic = data;
    json_CRM.put(key, data_traffic);

    JsonObject json_gloft = new JsonObject();
    try
    {
      key = EventKeys.EVENT_ID;
      int id_gloft = 51855;
      json_gloft.putInt(key, id_gloft);
      JsonObject data_gloft = new JsonObject();

      String key2 = EventKeys.PRICE;
      String id = data.getString(EventKeys.PRICE);
      data_gloft.put(key2, id);
      key2 = EventKeys.OFFER_ID;
      id = data.getString(EventKeys.OFFER_ID);
      data_gloft.put(key2, id);
      key2 = EventKeys.ITEM_NAME;
      id = "bundle";
      data_gloft.put(key2, id);
      String key3 = EventKeys.QUANTITY;
      int quantity = 1;
      data_gloft.putInt(key3, quantity);
      key3 = EventKeys.STORE;
      id = data.getString(EventKeys.STORE);
      data_gloft.put(key3, id);
      String value;
      key3 = EventKeys.ITEMS;
      key2 = EventKeys.ITEMS;
      boolean isArray = data.hasStringArray(key2);
      if (isArray)
      {
        value = data.getArrayAsString(key2);
      }
      else
      {
        value = data.getString(key2);
      }
      data_gloft.put(key3, value);
      key3 = EventKeys.OFFER_TYPE;
      id = data.getString(key3);
      data_gloft.put(key3, id);

      key = EventKeys.DATA;
      json_gloft.put(key, data_gloft);
      dispatch(15, true, json_gloft);
    }
    catch (Exception localException)
    {
    }

    // Sent whether or not the tracking step completed.
    dispatch(11, true, data);
    return true;
  }

  /**
   * Routes one action code produced by an event, usually through tick, to the listener, the
   * tracking path, a popup launch or a secure gift request. Unknown codes are ignored.
   */
  void dispatchEvent(int paramInt, JsonObject paramJsonObject)
  {
    switch (paramInt)
    {
      case 6:
        // Code 6 reaches the listener only while initialized; codes 14, 15, 19 and 20 to 22 have
        // no such check.
        if (initialized)
        {
          JsonObject localJsonObject1 = new JsonObject();
          localJsonObject1.putInt(EventKeys.ACTION_TYPE, 6);
          localJsonObject1.put(EventKeys.DATA, paramJsonObject);
          dispatch(6, true, paramJsonObject);
        }
        break;
      case 9:
      {
        trackBundle(paramJsonObject);
        break;
      }
      case 10:
      {
        JsonObject localJsonObject1 = new JsonObject();
        localJsonObject1.putInt(EventKeys.ACTION_TYPE, 10);
        localJsonObject1.put(EventKeys.DATA, paramJsonObject);
        JsonObject localJsonObject2 = new JsonObject();
        localJsonObject2.putInt(EventKeys.EVENT_ID, 221908);
        // The gift is first tracked with status 221909 before any network check, and the same JSON
        // object is later updated with the final status.
        paramJsonObject.putInt(EventKeys.GIFT_STATUS, 221909);
        paramJsonObject.putInt(EventKeys.GIFT_ERROR, 0);
        localJsonObject2.put(EventKeys.DATA, paramJsonObject);
        dispatch(15, true, localJsonObject2);
        try
        {
          String giftItem = paramJsonObject.getString(EventKeys.GIFT_ITEM);
          String giftQuantity = String.valueOf(paramJsonObject.getInt(EventKeys.GIFT_QUANTITY));
          String offerId = paramJsonObject.getString(EventKeys.OFFER_ID);
          String giftMode = this.mode == 0 ? EventKeys.DEFAULT_GIFT_MODE : EventKeys.ACTIVE_GIFT_MODE;
          String requestKey = "getSecureGift";
          // With no network, the gift is tracked again with status 221911 and error 408, and the
          // listener gets code 10 at once; no request or pending entry is made.
          if (!ActivityWrapper.isNetworkAvailable())
          {
            paramJsonObject.putInt("error_code", 408);
            paramJsonObject.put("error_message", "N/A");
            localJsonObject2.putInt(EventKeys.EVENT_ID, 221908);
            paramJsonObject.putInt(EventKeys.GIFT_STATUS, 221911);
            paramJsonObject.put(EventKeys.GIFT_ERROR, "N/A");
            localJsonObject2.put(EventKeys.DATA, paramJsonObject);
            dispatch(15, true, localJsonObject2);
            dispatch(10, false, paramJsonObject);
            break;
          }
          // The key holds the absolute hash of the item name; a null item keeps the bare
          // "getSecureGift". Because Math.abs(Integer.MIN_VALUE) stays negative, that one hash
          // gives a key with a minus sign.
          if (giftItem != null)
            requestKey = "getSecureGift" + String.valueOf(Math.abs(giftItem.hashCode()));
          // The entry is stored before the request is sent so that onGiftAnswer can find it by the
          // same key.
          this.pendingGifts.put(requestKey, paramJsonObject);
          SecureGiftRequests.requestGift(offerId, giftItem, giftQuantity, giftMode, requestKey);
        }
        catch (Exception localException)
        {
          GLLib.debugLog("Request secure gift exception with data:" + paramJsonObject.toString());
        }
        break;
      }
      case 11:
      {
        trackPurchaseBundle(paramJsonObject);
        break;
      }
      case 12:
      {
        JsonObject localJsonObject1 = new JsonObject();
        localJsonObject1.putInt(EventKeys.ACTION_TYPE, 12);
        localJsonObject1.put(EventKeys.DATA, paramJsonObject);
        JsonObject localJsonObject2 = new JsonObject();
        try
        {
          localJsonObject2.putInt(EventKeys.EVENT_ID, 221908);
          paramJsonObject.putInt(EventKeys.GIFT_STATUS, 221909);
          paramJsonObject.putInt(EventKeys.GIFT_ERROR, 0);
          // Bundle gifts are always tracked as item "bundle" with quantity 1, whatever the
          // incoming data held.
          paramJsonObject.put(EventKeys.GIFT_ITEM, "bundle");
          paramJsonObject.putInt(EventKeys.GIFT_QUANTITY, 1);
          localJsonObject2.put(EventKeys.DATA, paramJsonObject);
          dispatch(15, true, localJsonObject2);
        }
        catch (Exception localException1)
        {
        }
        try
        {
          String offerId = paramJsonObject.getString(EventKeys.OFFER_ID);
          String items;
          if (paramJsonObject.hasStringArray(EventKeys.ITEMS))
            items = paramJsonObject.getArrayAsString(EventKeys.ITEMS);
          else
            items = paramJsonObject.getString(EventKeys.ITEMS);
          String giftMode = this.mode == 0 ? EventKeys.DEFAULT_GIFT_MODE : EventKeys.ACTIVE_GIFT_MODE;
          String requestKey = "getSecureBundleGift";
          // The offline path mirrors code 10: status 221911, error 408, then listener code 12 and
          // no request.
          if (!ActivityWrapper.isNetworkAvailable())
          {
            try
            {
              paramJsonObject.putInt("error_code", 408);
              paramJsonObject.put("error_message", "N/A");
              localJsonObject2.putInt(EventKeys.EVENT_ID, 221908);
              paramJsonObject.putInt(EventKeys.GIFT_STATUS, 221911);
              paramJsonObject.put(EventKeys.GIFT_ERROR, "N/A");
              localJsonObject2.put(EventKeys.DATA, paramJsonObject);
              dispatch(15, true, localJsonObject2);
              dispatch(12, false, paramJsonObject);
              break;
            }
            catch (Exception localException2)
            {
            }
          }
          // The key is built from the hash of the joined items string, with the
          // "getSecureBundleGift" prefix that onGiftAnswer relies on.
          if (items != null)
            requestKey = "getSecureBundleGift" + String.valueOf(Math.abs(items.hashCode()));
          this.pendingGifts.put(requestKey, paramJsonObject);
          SecureGiftRequests.requestBundleGift(offerId, items, giftMode, requestKey);
        }
        catch (Exception localException3)
        {
          GLLib.debugLog("Request secure bundle gift exception with data:" + paramJsonObject.toString());
        }
        break;
      }
      case 14:
        dispatch(14, true, paramJsonObject);
        break;
      case 15:
      {
        JsonObject localJsonObject1 = new JsonObject();
        localJsonObject1.putInt(EventKeys.ACTION_TYPE, 15);
        localJsonObject1.put(EventKeys.DATA, paramJsonObject);
        dispatch(15, true, paramJsonObject);
        break;
      }
      case 19:
      {
        JsonObject localJsonObject1 = new JsonObject();
        localJsonObject1.putInt(EventKeys.ACTION_TYPE, 19);
        localJsonObject1.put(EventKeys.DATA, paramJsonObject);
        dispatch(19, true, paramJsonObject);
        break;
      }
      case 20:
        try
        {
          // launchPopup only logs, so codes 20 to 22 reach the listener the same way; the catch
          // keeps a failing payload from stopping tick's loop.
          launchPopup(paramJsonObject);
          dispatch(20, true, paramJsonObject);
        }
        catch (Exception localException)
        {
        }
        break;
      case 21:
        try
        {
          launchPopup(paramJsonObject);
          dispatch(21, true, paramJsonObject);
        }
        catch (Exception localException)
        {
        }
        break;
      case 22:
        try
        {
          launchPopup(paramJsonObject);
          dispatch(22, true, paramJsonObject);
        }
        catch (Exception localException)
        {
        }
        break;
      case 23:
        if (initialized)
          dispatch(23, true, paramJsonObject);
        break;
      default:
        break;
    }
  }

  /**
   * Passes a named game event and its data to every action event in level order. Returns -47 when
   * not initialized and otherwise 0, whatever the individual trigger results.
   */
  public final int triggerEvent(String paramString, JsonObject paramJsonObject)
  {
    int j = 0;
    Boolean handled = Boolean.FALSE;
    long time = 0L;
    if (time == 0L)
    {
      ActionEvent.currentTimeSeconds();
    }
    if (!initialized)
    {
      j = -47;
    }
    else
    {
      for (int k = 0; k < events.size(); k++)
      {
        ActionEvent localActionEvent = (ActionEvent)events.elementAt(k);
        int m = localActionEvent.trigger(paramString, paramJsonObject, time);
        if (m == 0)
          handled = new Boolean(true);
      }
    }
    return j;
  }

  /**
   * Runs in two passes: first each event's collect reports whether it has a callback, then the
   * recorded callbacks are dispatched. Dispatching starts only after every event has been asked.
   */
  public final void tick(long paramLong)
  {
    if (!initialized)
      return;
    this.pendingCallbacks.removeAllElements();
    // Section counts are reset once per tick, before any event's collect runs.
    ActionEvent.resetSectionCounts();
    for (int i = 0; (i < events.size()) && (initialized); i++)
    {
      // collect is trusted only to set the flag, so it is cleared before each event.
      this.callbackFlags.enabled = false;
      JsonObject localJsonObject = ((ActionEvent)events.elementAt(i)).collect(this.callbackContext, this.callbackFlags);
      if (this.callbackFlags.enabled)
        this.pendingCallbacks.addElement(new Pair(this, new Integer(this.callbackContext.count), localJsonObject));
    }
    for (int j = 0; j < this.pendingCallbacks.size(); j++)
    {
      // The pair's first holds the action code and its second holds the data, as recorded in the
      // first pass.
      int k = ((Integer)((Pair)this.pendingCallbacks.elementAt(j)).first).intValue();
      JsonObject localObject = (JsonObject)((Pair)this.pendingCallbacks.elementAt(j)).second;
      dispatchEvent(k, localObject);
    }
  }

  /**
   * Does nothing unless initialized. It saves event and group state before clearing the lists,
   * because the save reads the events and rulesById that the clearing empties.
   */
  public final void shutdown()
  {
    if (initialized)
    {
      saveActionStates();
      events.removeAllElements();
      this.popupIds.removeAllElements();
      this.dirtyJsonList.removeAllElements();
      this.rulesById.clear();
      initialized = false;
    }
  }

  /**
   * Writes {SECTION_NAMES, DATA: event snapshots, IMPRESSION_GROUPS: group maps} to
   * actionStorageName in the format restoreActionStates reads. Returns -32 if saving throws and 0
   * otherwise.
   */
  int saveActionStates()
  {
    int i = 0;
    JsonObject localJsonObject1 = new JsonObject();
    try
    {
      String str1 = EventKeys.SECTION_NAMES;
      String str2 = this.sectionsText;
      // This put is wrapped in a try because sectionsText may still be null when the configuration
      // had no section names.
      localJsonObject1.put(str1, str2);
    }
    catch (Exception localException1)
    {
    }
    Vector localVector1 = new Vector();
    for (int j = 0; j < events.size(); j++)
    {
      JsonObject localJsonObject2 = ((ActionEvent)events.elementAt(j)).snapshot();
      // Events that return a null snapshot are left out; the DATA key is written only when at
      // least one snapshot exists.
      if (localJsonObject2 != null)
        localVector1.addElement(localJsonObject2);
    }
    if (localVector1.size() > 0)
    {
      JsonObject[] arrayOfJsonObject = new JsonObject[localVector1.size()];
      for (int k = 0; k < localVector1.size(); k++)
        arrayOfJsonObject[k] = ((JsonObject)localVector1.elementAt(k));
      localJsonObject1.put(EventKeys.DATA, arrayOfJsonObject);
    }
    Vector localVector2 = new Vector();
    // Hashtable enumeration order is not defined, so the stored group order can differ between
    // saves.
    for (Enumeration localEnumeration = this.rulesById.elements(); localEnumeration.hasMoreElements(); )
    {
      ImpressionGroup localImpressionGroup = (ImpressionGroup)localEnumeration.nextElement();
      JsonObject localObject2 = localImpressionGroup.toDataMap();
      localVector2.addElement(localObject2);
    }
    if (localVector2.size() > 0)
    {
      JsonObject[] localJsonObject3 = new JsonObject[localVector2.size()];
      for (int l = 0; l < localVector2.size(); l++)
        localJsonObject3[l] = ((JsonObject)localVector2.elementAt(l));
      localJsonObject1.put(EventKeys.IMPRESSION_GROUPS, localJsonObject3);
    }
    try
    {
      GLLib.saveRecord(actionStorageName, localJsonObject1.toString().getBytes());
    }
    catch (Exception localException2)
    {
      i = -32;
    }
    return i;
  }

  public final int saveIfInitialized()
  {
    return initialized ? saveActionStates() : 0;
  }

  /**
   * While initialized, starts the popup downloads again and reapplies stored state, returning
   * restoreActionStates' status; otherwise it returns 0.
   */
  public final int restoreState()
  {
    int i = 0;
    if (initialized)
    {
      registerPopups(this.popupIds);
      i = restoreActionStates();
    }
    return i;
  }

  /**
   * Parses the configuration once: features, sorted section names, impression groups, actions with
   * stored state, server flags and server config, then sets initialized. Returns 0 when already
   * initialized, without reading configStr. Returns -34 for an unreadable section list,
   * applyEvents' code on failure, or -44 on any other exception.
   */
  public final int initialize(String configStr, boolean useSectionsFilter)
  {
    JsonObject[] arrayOfJsonObject = null;
    int sectionsChanged = 1;
    int i;
    if (initialized)
    {
      i = 0;
    } else {
      this.popupIds.removeAllElements();
      this.dirtyJsonList.removeAllElements();
      try {
        JsonObject jsonObject = new JsonObject(configStr);

        if (jsonObject.hasKey(EventKeys.FEATURES) && FedBilling.getInstance() != null) {
          FedBilling.setFeatures(jsonObject.getString(EventKeys.FEATURES));
        }

        if (jsonObject.hasKey(EventKeys.SECTION_NAMES)) {
          String[] sectionsArray;
          try {
            sectionsArray = jsonObject.getStringArray(EventKeys.SECTION_NAMES);
          } catch (Exception exi) {
            // This early return leaves initialized false, and the popup lists above are already
            // cleared.
            return -34;
          }
          String[] sectionsArray2 = sectionsArray;
          if (sectionsArray2.length > 0) {

            // sort the sections
            for (int i2 = 0; i2 < sectionsArray2.length - 1; i2++) {
              for (int i3 = i2 + 1; i3 < sectionsArray2.length; i3++) {
                if (sectionsArray2[i2].compareTo(sectionsArray2[i3]) > 0) {
                  String str_swap = sectionsArray2[i2];
                  sectionsArray2[i2] = sectionsArray2[i3];
                  sectionsArray2[i3] = str_swap;
                }
              }
            }

            this.sectionsText = "";

            for (int i4 = 0; i4 < sectionsArray2.length; i4++) {
              if (i4 != 0) {
                this.sectionsText = this.sectionsText + ", ";
              }
              this.sectionsText = this.sectionsText + sectionsArray2[i4];
            }

            if (useSectionsFilter) {
              String sectionsText2 = this.sectionsText;
              // With the filter off, nothing is compared or sent, and lastSectionList keeps its
              // old value.
              if (lastSectionList.equals(sectionsText2)) {
                sectionsChanged = 0;
              } else {
                lastSectionList = sectionsText2;
              }

              // report the section list only when it changed
              if (sectionsChanged != 0) {
                JsonObject data_gloft_sectionsList = new JsonObject();
                data_gloft_sectionsList.putInt(EventKeys.EVENT_ID, 51852);
                JsonObject data_gloft_sectionsList_Data = new JsonObject();
                String key = EventKeys.TRACKED_SECTIONS;
                String value = this.sectionsText;
                data_gloft_sectionsList_Data.put(key, value);
                key = EventKeys.DATA;
                data_gloft_sectionsList.put(key, data_gloft_sectionsList_Data);

                dispatch(15, true, data_gloft_sectionsList);
              }
            }
          }
        }

        if (jsonObject.hasKey(EventKeys.IMPRESSION_GROUPS)) {
          // The events are dropped here because applyEvents links new events to the groups this
          // step reloads.
          events.removeAllElements();

          JsonObject[] iGlRules;

          try {
            String key = EventKeys.IMPRESSION_GROUPS;
            iGlRules = jsonObject.getObjectArray(key);
          } catch (Exception exi) {
            iGlRules = null;
          }

          // The status is ignored, so groups loaded before an unconfigured or null entry stay in
          // use.
          this.loadRules(iGlRules);
        }

        if (jsonObject.hasKey(EventKeys.ACTIONS)) {
          try {
            new JsonObject("{\"pointcut_definitions\":{ \"launch\":[{\"p\":\"first_time\"}, {\"p\":\"resumed\"}],\"pause\":[],\"enter_section\":[{\"p\":\"section\"}],\"purchase\":[{\"p\":\"item\"}, {\"p\":\"quantity\"}, {\"p\":\"store\"}],\"level_up\":[{\"p\":\"level\"}],\"start_mission\":[{\"p\":\"mission\"}],\"abort_mission\":[{\"p\":\"mission\"}],\"finish_mission\":[{\"p\":\"mission\"},{\"p\":\"success\"}],\"unlock_achievement\":[{\"p\":\"trophy\"},{\"p\":\"first_time\"}],\"resource_empty\":[{\"p\":\"item\"}]}}");
          } catch (Exception exi) {
            GLLib.logException();
          }
          events.removeAllElements();
          try {
            arrayOfJsonObject = jsonObject.getObjectArray(EventKeys.ACTIONS);
          } catch (Exception exi) {
          }

          // A failing action batch returns its code before initialized is set, so a later call can
          // try again.
          i = applyEvents(arrayOfJsonObject);
          if (i != 0) {
            return i;
          }
          // Stored state is applied only after the new events exist; its status is ignored, so a
          // missing record still lets initialization succeed.
          restoreActionStates();
        }

        // A mistyped feature value makes applyServerFlags throw, which ends initialization with
        // -44.
        applyServerFlags(jsonObject);

        if (jsonObject.hasKey(EventKeys.SERVER_CONFIG)) {
          this.serverConfig = (JsonObject) jsonObject.get(EventKeys.SERVER_CONFIG);
          if (this.serverConfig.hasKey(EventKeys.SECTION_NAMES)) {
            this.serverConfig.getString(EventKeys.SECTION_NAMES);
          }
        }

        // Set last, so any failure above leaves the manager uninitialized.
        initialized = true;
        i = 0;

      } catch (Exception initExc) {
        GLLib.logException();
        i = -44;
      }
    }

    return i;
  }

  /**
   * Reports whether the popup named in data has its asset available; data without POPUP_ID gives
   * false. If reading the id throws, null is passed on to the check.
   */
  public final boolean isPopupAvailable(JsonObject data) {
    boolean available;

    if (data.hasKey(EventKeys.POPUP_ID)) {
      String popupId = null;
      try {
        popupId = data.getString("popup_id");
      } catch (Exception localException2) {
        GLLib.logException();
      }

      available = isOfflineWsAvailable(popupId);
    } else {
      available = false;
    }
    return available;
  }

  /**
   * Shows the popup named in data. Returns -34 without POPUP_ID, -39 when its asset is not
   * available, and otherwise trackPurchase's result.
   */
  public final int showPopup(JsonObject data) {
    int i;

    if (data.hasKey(EventKeys.POPUP_ID)) {
      // The cast means a non-string id throws from here rather than returning a code.
      String popupId = (String) data.get(EventKeys.POPUP_ID);
      if (data.hasKey(EventKeys.PROXY_FLAG)) {
        try {
          data.getBoolean(EventKeys.PROXY_FLAG);
        } catch (Exception localException2) {
        }
      }
      boolean isAvailable = isOfflineWsAvailable(popupId);

      if (isAvailable) {
        i = trackPurchase(data);
      } else {
        i = -39;
      }
    } else {
      i = -34;
    }

    return i;
  }
}
