/*
 * Closes the autodetect dialog without choosing a store: it dismisses the dialog, clears the
 * detecting flag and reports the cancel result and error code to IapManager.
 */
package com.solsatra.android2d.iap.store;

import android.view.View;

import com.solsatra.android2d.iap.IapManager;

final class CancelClickListener implements View.OnClickListener
{
  private AutodetectDialogThread parent;
  
  CancelClickListener(AutodetectDialogThread dialogThread)
  {
    parent = dialogThread;
  }
  
  @Override
  public final void onClick(View view)
  {
	parent.owner.autodetectDialog.dismiss();
	parent.owner.detecting = false;
	IapManager.setResult(11);
	IapManager.setErrorCode(-13);
  }
}
