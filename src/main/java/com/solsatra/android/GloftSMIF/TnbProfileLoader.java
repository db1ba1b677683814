/*
 * Runnable that stores a fresh DeviceInfo in SmsModel, replacing any set by the DIGP loader, then
 * builds a BillingClient into SmsModel.carrierStore and loads the TnB profiles. It makes the same
 * offline checks as the DIGP loader. When offline it loads from the cache or from bundled data.
 * When online, the result of the server load is stored in SmsModel.glclubActive.
 */
package com.solsatra.android.GloftSMIF;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class TnbProfileLoader implements Runnable {

  @Override
  public final void run() {
    try {
      Thread.sleep(100);
      AppUtils.log("loadTnBProfile Creating device instance in initProfile");
      SmsModel.deviceInfo = new DeviceInfo();
      AppUtils.log("loadTnBProfile Creating xplayer instance in initProfile");
      SmsModel.carrierStore = new BillingClient(SmsModel.deviceInfo);
      ConnectivityManager connectivityManager;
      NetworkInfo wifiInfo, mobileInfo;
      connectivityManager = (ConnectivityManager) Start.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
      wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      AppUtils.log("loadTnBProfile set s_loadProfilesSuccess false on initProfile ");
      // Cleared before the checks so that the offline path and any exception leave glclubActive
      // false.
      SmsModel.glclubActive = false;
      if ((((wifiInfo == null) || !wifiInfo.isAvailable()) && ((mobileInfo == null) || (!mobileInfo.isAvailable() || !mobileInfo.isConnected())))
          || (SmsModel.isAirplaneModeOn(Start.currentActivity.getApplicationContext())) || ((SmsModel.deviceInfo != null)
          && (SmsModel.deviceInfo.telephonyManager.getSimState() == 1)) || (SmsModel.deviceInfo != null)
          && (SmsModel.deviceInfo.telephonyManager.getSimState() == 0) || SmsModel.simOperator == null
          || SmsModel.simOperator.equalsIgnoreCase("") || !SmsModel.isStartableState()) {
        // The order of the two calls differs by branch. With a cache, the T&C texts load before
        // loadProfilesFromCache; without one, they load after loadProfilesFromData. In both cases
        // this happens only when isPriceUpdateAllowed, which also sets isOfferExpired.
        if (SmsModel.hasCachedProfile()) {
          if (SmsModel.isPriceUpdateAllowed) {
            SmsModel.isOfferExpired = true;
            SmsModel.profileManager.loadTnCTexts();
          }
          ProfileStore.loadProfilesFromCache();
        } else {
          SmsModel.profileManager.loadProfilesFromData();
          if (SmsModel.isPriceUpdateAllowed) {
            SmsModel.isOfferExpired = true;
            SmsModel.profileManager.loadTnCTexts();
          }
        }
      } else {
        SmsModel.glclubActive = SmsModel.profileManager.loadProfilesFromServer(SmsModel.carrierStore);
        AppUtils.log("loadTnBProfile set s_loadProfilesSuccess 2 " + SmsModel.glclubActive);
      }
    } catch (final Exception e) {
      AppUtils.log(" *********** loadTnBProfile() Exception: " + e);
    }
    // Runs after the try/catch, so the flag is reset whether loading succeeded, failed or was
    // interrupted.
    SmsModel.isSmsDelivered = false;
  }
}
