/*
 * Cancel button of the purchase confirm dialog. It dismisses IapManager's shared purchase dialog
 * and records result 2 with error code -100. The constructor argument is ignored.
 */
package com.solsatra.android2d.iap;

import android.view.View;

final class CancelClickListener implements View.OnClickListener
{
  CancelClickListener(PurchaseConfirmDialog confirmDialog)
  {
  }

  @Override
  public void onClick(View view)
  {
    IapManager.instance.purchaseDialog.dismiss();
    IapManager.setResult(2);
    IapManager.setErrorCode(-100);
  }
}
