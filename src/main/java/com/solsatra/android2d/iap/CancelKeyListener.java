/*
 * Back-key counterpart of CancelClickListener, recording the same result 2 and error code -100.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class CancelKeyListener implements DialogInterface.OnKeyListener
{
  CancelKeyListener(PurchaseConfirmDialog confirmDialog)
  {
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    // Only the release of the back key counts (action 1 is ACTION_UP), so one press cancels once.
    // True is returned for every key, which consumes it.
    if (keyCode == 4)
      if (event.getAction() == 1)
      {
        IapManager.instance.purchaseDialog.dismiss();
        IapManager.setResult(2);
        IapManager.setErrorCode(-100);
      }
    return true;
  }
}
