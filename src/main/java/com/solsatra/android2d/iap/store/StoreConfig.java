/*
 * Holds the JSON configuration of the selected store in a lazily created singleton. load fills it
 * from an asset file chosen by store id, and readEmbeddedNos reads the NOS and NOF properties.
 */
package com.solsatra.android2d.iap.store;

import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.IapUtils;

import org.json.JSONObject;

public final class StoreConfig
{
  private static StoreConfig instance = null;
  public JSONObject storeConfig = null;
  
  public boolean loaded = false;
  public boolean busy = false;
  
  public static StoreConfig getInstance()
  {
    StoreConfig result;
    if (instance == null) {
      instance = new StoreConfig();
    }
    result = instance;
    return result;
  }
  
  public final void load(String storeId)
  {
    // An empty id skips loading. Any failure is swallowed and keeps the previous storeConfig, such
    // as a missing file, a missing key, or IapManager.os being zero.
    if (!storeId.equals("")) {
      try
      {
        // Store configs are split into files indexed by store id / platform code
        int i = IapUtils.parseIntOrDefault(storeId) / IapManager.os;
        // Integer division picks the file. With a parsed id of 1234 and os 100, this
        // reads IAP_StoreConfig_12.
        JSONObject allConfigs = new JSONObject(new String(IapUtils.readAsset("IAP_StoreConfig_" + i, false, true)));
        JSONObject config = new JSONObject(allConfigs.getString(storeId));
        storeConfig = config;
        return;
      }
      catch (Exception e) {}
    }
  }
  
  /**
   * Returns -1 when the properties cannot be read, -2 when NOS is below NOF, and otherwise NOS;
   * for example NOS 3 with NOF 5 gives -2, and NOS 5 with NOF 5 gives 5.
   */
  public static int readEmbeddedNos() {
      int i = -1;		
	  try
	      {
	        JSONObject properties = new JSONObject(new String(IapUtils.loadResource("IAP_EmbeddedProperties", false)));
	        if (properties.getInt("NOS") < properties.getInt("NOF")) {
	        	i = -2;
	        } else {
	        	i = properties.getInt("NOS");
	        }
	      }
	      catch (Exception e)
	      {
	        
	      }
	      return i;
  }
}
