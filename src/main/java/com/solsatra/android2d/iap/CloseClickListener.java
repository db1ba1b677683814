/*
 * Dialog button handler that records result 3 with error code -16 on IapManager.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;

final class CloseClickListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick( DialogInterface dialog, int which) {
    IapManager.setResult(3);
    IapManager.setErrorCode(-16);
  }
}
