/*
 * Confirm button of the purchase confirm dialog. It hands the handler's current selection back to
 * the handler's confirmSelection, then dismisses the shared purchase dialog.
 */
package com.solsatra.android2d.iap;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener
{
  private PurchaseConfirmDialog parent;
  ConfirmClickListener(PurchaseConfirmDialog confirmDialog)
  {
    this.parent = confirmDialog;
  }

  @Override
  public void onClick(View view)
  {
    // The selection is confirmed before the dismiss.
    this.parent.handler.confirmSelection(this.parent.handler.getSelection());
    IapManager.instance.purchaseDialog.dismiss();
  }
}
