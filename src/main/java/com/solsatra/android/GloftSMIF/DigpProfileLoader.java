/*
 * Runnable that, when SmsModel.digpEnabled is set, stores a fresh DeviceInfo and a BillingClient
 * built from it in SmsModel, then chooses where the DIGP profile comes from. Connectivity and
 * device checks pick an offline path or a server path. On the offline path the cache is used if
 * present, else the offline feed. SmsModel.digpLoadPending is cleared at the end, even after an
 * exception.
 */
package com.solsatra.android.GloftSMIF;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class DigpProfileLoader implements Runnable {

  @Override
  public final void run() {
    try {
      // An interrupt during this 100 ms pause throws into the catch, which skips all loading but
      // still clears the pending flag.
      Thread.sleep(100);
      if (SmsModel.digpEnabled) {
        AppUtils.log("loadDIGPProfileInPromoBuild Creating device instance");
        SmsModel.deviceInfo = new DeviceInfo();
        AppUtils.log("loadDIGPProfileInPromoBuild Creating xplayer instance");
        SmsModel.digpPlayer = new BillingClient(SmsModel.deviceInfo);
        ConnectivityManager connectivityManager;
        NetworkInfo wifiInfo, mobileInfo;
        connectivityManager = (ConnectivityManager) Start.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Reset first so that only the unconfirmed server path can leave discountMode true.
        SmsModel.discountMode = false;
        // The load counts as offline if Wi-Fi is missing or unavailable and mobile is missing,
        // unavailable or unconnected, or on airplane mode, a SIM state of 0 or 1, a null or empty
        // operator, or a non-startable state. For example, Wi-Fi that is available but not
        // connected still counts as online.
        if (((wifiInfo == null) || !wifiInfo.isAvailable()) && ((mobileInfo == null) || (!mobileInfo.isAvailable() || !mobileInfo.isConnected()))
            || (SmsModel.isAirplaneModeOn(Start.currentActivity.getApplicationContext())) || ((SmsModel.deviceInfo != null)
            && (SmsModel.deviceInfo.telephonyManager.getSimState() == 1)) || (SmsModel.deviceInfo != null)
            && (SmsModel.deviceInfo.telephonyManager.getSimState() == 0) || SmsModel.simOperator == null
            || SmsModel.simOperator.equalsIgnoreCase("") || !SmsModel.isStartableState()) {
          if (SmsModel.hasCachedPromoProfile()) {
            SmsModel.profileManager.loadDigpFromCache();
          } else {
            SmsModel.profileManager.loadDigpFromOfflineFeed();
          }
        } else {
          if (SmsModel.isConfirmed) {
            // A confirmed user gets a silent server load that does not change discountMode,
            // followed by the same cache-or-feed load as the offline path.
            SmsModel.profileManager.loadDigpFromServerSilently(SmsModel.digpPlayer);
            if (SmsModel.hasCachedPromoProfile()) {
              SmsModel.profileManager.loadDigpFromCache();
            } else {
              SmsModel.profileManager.loadDigpFromOfflineFeed();
            }
          } else {
            SmsModel.discountMode = SmsModel.profileManager.loadDigpFromServer(SmsModel.digpPlayer);
            AppUtils.log("loadDIGPProfileInPromoBuild s_loadDIGPProfilesForPromoBuilSuccess " + SmsModel.discountMode);
          }
        }
      }
    } catch (final Exception e) {
      AppUtils.log(" *********** loadDIGPProfileInPromoBuild() Exception: " + e);
    }
    SmsModel.digpLoadPending = false;
  }
}
