/*
 * Holds the store table from the IAP_StoreInfo asset and resolves a store id from it. The id comes
 * from the device MCC/MNC when the singleton is first created, or from the operator name picked in
 * the autodetect dialog. The country list and per-country operator lists feed the dialog's
 * spinners, and SaveSelectionTask passes selectedStoreId to StoreConfig.
 */
package com.solsatra.android2d.iap.store;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.Spinner;

import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android2d.iap.utils.ConfigHandler;
import com.solsatra.android2d.iap.utils.IapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONObject;

public final class StoreInfo
{
  private static StoreInfo instance = null;
  /**
   * Empty until a match is found; selectStore only overwrites it, so a failed or matchless call
   * keeps the previous id.
   */
  public String selectedStoreId = "";
  public Dialog autodetectDialog;
  Spinner countrySpinner;
  ArrayList<String> countries = null;
  
  private JSONObject storeInfo = null;
  Spinner operatorSpinner;
  public boolean detecting = false;
  
  public StoreInfo()
  {
    countries = new ArrayList();
  }
  
  public static StoreInfo getInstance()
  {
    StoreInfo result;
    if (instance == null)
    {
      instance = new StoreInfo();
      try
      {
        // If reading or parsing fails, the instance is still kept with no table and no countries,
        // and later calls do not retry.
        JSONObject info = new JSONObject(new String(IapUtils.readAsset("IAP_StoreInfo", false, true)));
        instance.storeInfo = info;
        Iterator keys = instance.storeInfo.keys();
        while (keys.hasNext())
        {
          String key = keys.next().toString();
          JSONObject entry = instance.storeInfo.getJSONObject(key);
          if (!instance.countries.contains(entry.getString("country_name")))
          {
        	  instance.countries.add(entry.getString("country_name"));
          }
        }
        Collections.sort(instance.countries, String.CASE_INSENSITIVE_ORDER);
        String mccMnc = ConfigHandler.getMccMnc();
        // Automatic selection runs only when parseIntOrDefault does not return -1 for the MCC/MNC.
        if (IapUtils.parseIntOrDefault(mccMnc) != -1) {
        	instance.selectStore(mccMnc, true);
        }
      }
      catch (Exception e)
      {
        
      }
    }
    result = instance;
    return result;
  }
  
  final ArrayList<String> getOperatorsForCountry(String countryName)
  {
    // An exception stops the scan and returns whatever was collected so far, unsorted; with no
    // table the list is empty.
    ArrayList operators = new ArrayList();
    try
    {
      Iterator keys = this.storeInfo.keys();
      while (keys.hasNext())
      {
        String key = keys.next().toString();
        JSONObject entry = this.storeInfo.getJSONObject(key);
        if ((!operators.contains(entry.getString("name"))) && (entry.getString("country_name").equalsIgnoreCase(countryName)))
        {
          operators.add(entry.getString("name"));
        }
      }
      Collections.sort(operators, String.CASE_INSENSITIVE_ORDER);
    }
    catch (Exception e) {
    }
    return operators;
  }
  
  // Matches stores by MCC/MNC list when byMccMnc is set, otherwise by operator name
  final void selectStore(String value, boolean byMccMnc)
  {
    try
    {
      String gameShop = IapUtils.readSetting(IapUtils.getString2(R.string.k_GameShop));
      String iapStores = IapUtils.readSetting(IapUtils.getString2(R.string.k_IAPStores));
      Iterator keys = this.storeInfo.keys();
      // Pairs of (store id, store type) for every matching store
      ArrayList candidates = new ArrayList();
      while (keys.hasNext())
      {
        String storeId = keys.next().toString();
        JSONObject entry = this.storeInfo.getJSONObject(storeId);
        if (byMccMnc)
        {
          // Commas around the list make only whole entries match: with mccmnc "310410,310150", the
          // value "310150" finds ",310150," but "31015" does not. The entry's sources must also
          // contain the game shop setting.
          String mccMncList = ("," + entry.getString("mccmnc") + ",").trim();
          mccMncList.indexOf(value);
          if ((mccMncList.indexOf("," + value + ",") != -1) && (entry.getString("sources").indexOf(gameShop) != -1))
          {
            if (!candidates.contains(storeId))
            {
              candidates.add(storeId);
              candidates.add(entry.getString("store"));
            }
            // When a store list is set and lacks this entry's store type, the entry stays a
            // candidate but is not selected.
            if (!TextUtils.isEmpty(iapStores)) {
                if (iapStores.indexOf(entry.getString("store")) == -1){
                	continue;
                }else if (!candidates.contains(storeId))
                {
                  candidates.add(storeId);
                  candidates.add(entry.getString("store"));
                }
              }      
            // Each match overwrites the choice, so the last matching key in iteration order wins.
            this.selectedStoreId = storeId;
          }
        }
        else if ((entry.getString("name").indexOf(value) != -1) && (entry.getString("sources").indexOf(gameShop) != -1))
        {
          // The name branch matches by substring, so "Net" matches "Net Mobile". It adds no
          // candidates, so the checks after the loop do nothing.
          this.selectedStoreId = storeId;
        }
      }
      // With one candidate pair and no selection yet, for example when the store list excluded it,
      // that candidate is taken.
      if ((candidates.size() == 2) && (TextUtils.isEmpty(this.selectedStoreId))) {
        this.selectedStoreId = ((String)candidates.get(0));
      }
      // Two candidates: choose between the open market store and the other one
      if (candidates.size() == 4) {
    	  
	        // If the first candidate's type is open market, exactly one "gl_shop_" in the store
	        // list keeps it and any other count takes the second; otherwise the counts choose the
	        // other way round. Three or more pairs keep the last match.
	        if (((String)candidates.get(1)).indexOf("open_market") != -1){
	          if (IapUtils.countOccurrences(iapStores, "gl_shop_") == 1)
	          {
	            this.selectedStoreId = ((String)candidates.get(0));
	          }
	          else
	          {
	            this.selectedStoreId = ((String)candidates.get(2));
	          }
	        }else if (IapUtils.countOccurrences(iapStores, "gl_shop_") == 1)
	          {
	            this.selectedStoreId = ((String)candidates.get(2));
	          }
	          else
	          {
	            this.selectedStoreId = ((String)candidates.get(0));
	          }     
      }
    }
    catch (Exception e) {
    	
    }
  }
}
