/*
 * Opens the system app-details settings screen for this app's package, then records result 10 with
 * error code 0.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenSettingsListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialog, int which) {
    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
    // The data Uri has the form package:<name>, which this settings action uses to pick the app.
    intent.setData(Uri.parse("package:" + com.solsatra.android2d.iap.utils.IapUtils.getContext().getPackageName()));
    com.solsatra.android2d.iap.utils.IapUtils.getContext().startActivity(intent);
    IapManager.setResult(10);
    IapManager.setErrorCode(0);
  }
}
