/*
 * Applies the operator chosen in the dialog off the UI thread. StoreInfo resolves the name to a
 * store id, and StoreConfig loads that store's JSON for the session's products. The catalog is
 * then reindexed if it holds items, and billing is resumed.
 */
package com.solsatra.android2d.iap.store;

import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.IapUtils;

import org.json.JSONObject;

final class SaveSelectionTask implements Runnable
{
	private OkClickListener parent;
  
  SaveSelectionTask(OkClickListener okClickListener)
  {
	  parent = okClickListener;
  }
  
  @Override
  public final void run()
  {
	  parent.parent.owner.selectStore(parent.parent.owner.operatorSpinner.getSelectedItem().toString(), false);
	  
      String storeId = parent.parent.owner.selectedStoreId;

      // An empty store id makes load do nothing, so the previous storeConfig (null at first) is
      // passed on.
      StoreConfig.getInstance().load(storeId);

      JSONObject storeConfig = StoreConfig.getInstance().storeConfig;
      IapManager.getSession().loadStoreProducts(storeConfig);

      // The catalog is refreshed only when it holds items, visible or hidden.
      if (!IapManager.getCatalog().itemsByType.isEmpty() || !IapManager.getCatalog().items.isEmpty())
      {
        IapManager.getCatalog().indexItems();

        IapManager.getCatalog().restoreSortOrder(IapUtils.getString2(R.string.k_ItemCash).toLowerCase(), IapUtils.getString2(R.string.k_ItemCoin).toLowerCase());
      }
      IapManager.onBillingResumed();
  }
}
