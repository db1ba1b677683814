/*
 * Posts ShowDialogTask to the activity's UI thread, so the autodetect dialog can be shown from any
 * thread.
 */
package com.solsatra.android2d.iap.store;

import com.solsatra.android2d.iap.IapManager;

public final class ShowDialogThread extends Thread
{
	final StoreInfo owner;
  
  public ShowDialogThread(StoreInfo ownerStoreInfo)
  {
	owner = ownerStoreInfo;
  }
  
  @Override
  public final void run()
  {
	  IapManager.getActivity().runOnUiThread(new ShowDialogTask(this));
  }
}
