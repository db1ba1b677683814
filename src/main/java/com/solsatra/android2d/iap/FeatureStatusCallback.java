/*
 * Reads whether a feature is enabled from a bundle result and passes true or false to g.b.
 */
package com.solsatra.android2d.iap;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

final class FeatureStatusCallback extends com.solsatra.android2d.iap.utils.BundleCallback {
  @Override
  public void onResult( Bundle bundle) {
    // An a5 value of 1 is treated as a reply carrying JSON in a4. Any other value passes false.
    if (bundle.getInt("a5") == 1) {
      try {
        JSONObject json = new JSONObject(bundle.getString("a4"));
        if (json.length() <= 0) {
          android.support.v4.a.g.b(false);
        } else {
          // Only the exact string "true" passes true, and an empty JSON object passes false. A
          // JSONException, such as one from a missing "enabled" key, skips the call to g.b
          // entirely.
          String str = json.getString("enabled");
          if ((str != null) && (!str.equals("")) && (str.equals("true")))
            android.support.v4.a.g.b(true);
          else
            android.support.v4.a.g.b(false);
        }
      } catch (JSONException e) {
      }
    } else {
      android.support.v4.a.g.b(false);
    }
  }
}
