/*
 * Confirms the dialog choice: it closes the dialog, clears detecting and reports result 9, then
 * hands store loading to SaveSelectionTask on a new thread so the click returns at once.
 */
package com.solsatra.android2d.iap.store;

import android.view.View;

import com.solsatra.android2d.iap.IapManager;

final class OkClickListener implements View.OnClickListener
{
	final AutodetectDialogThread parent;
  
  OkClickListener(AutodetectDialogThread dialogThread)
  {
	parent = dialogThread;
  }
  
  @Override
  public final void onClick(View view)
  {
	  parent.owner.autodetectDialog.dismiss();
	  parent.owner.detecting = false;	    
	  IapManager.setResult(9);

      new Thread(new SaveSelectionTask(this)).start();
  }
}
