/*
 * Turns an error result in a bundle either into a message shown by IapManager or into a result and
 * error code, then clears the bundle.
 */
package com.solsatra.android2d.iap;

import android.os.Bundle;

import org.json.JSONObject;

final class PurchaseErrorCallback extends com.solsatra.android2d.iap.utils.BundleCallback {
  @Override
  public void onResult( Bundle bundle) {
    // Only an a5 value of 2 is read as an error reply. Any other value gives result 3 with error
    // code -5.
    if (bundle.getInt("a5") == 2) {
      int errCode = bundle.getInt("a6");
      // For status 403 and 429, a4 may hold JSON with "message" and "code" fields. Any other
      // status gives result 3 with error code -1.
      if ((errCode == 403) || (errCode == 429)) {
        String message = "";
        String errCodeStr = "";
        try {
          JSONObject errJson = new JSONObject(bundle.getString("a4"));
          message = errJson.getString("message");
          errCodeStr = errJson.getString("code");
        } catch (Exception e) {
        }
        // If parsing fails, message stays empty, so this falls back to result 3 with error code
        // -5. A message that is present is shown, and its code string goes to g.l.
        if ((message != null) && (!message.equals(""))) {
          android.support.v4.a.g.l(errCodeStr);
          IapManager.showMessage(message);
        } else {
          IapManager.setResult(3);
          IapManager.setErrorCode(-5);
        }
      } else {
        IapManager.setResult(3);
        IapManager.setErrorCode(-1);
      }
    } else {
      IapManager.setResult(3);
      IapManager.setErrorCode(-5);
    }
    bundle.clear();
  }
}
