package com.solsatra.android.GloftSMIF;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.solsatra.android.wrapper.ActivityWrapper;

/**
 * The phone's SIM and network. Carrier billing must reach the server over the operator's data
 * network, so Wi-Fi is switched off for the request and back on after it (UnlockVerifyThread).
 */
final class DeviceInfo {
    TelephonyManager telephonyManager;

    /** Set while Wi-Fi is off because of switchToDataService. */
    private static boolean wifiSwitchedOff = false;

    DeviceInfo() {
        telephonyManager = (TelephonyManager) AppUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static WifiManager getWifi() {
        return (WifiManager) AppUtils.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static NetworkInfo getNetwork(int type) {
        return ((ConnectivityManager) AppUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(type);
    }

    static boolean needsDataSwitch() {
        return getWifi().isWifiEnabled();
    }

    /** Where the system refuses to switch Wi-Fi, the request goes over the network there is. */
    static void switchToDataService() {
        wifiSwitchedOff = getWifi().setWifiEnabled(false);
    }

    static boolean isWifiActive() {
        return wifiSwitchedOff && getWifi().isWifiEnabled();
    }

    static boolean isDataReady() {
        NetworkInfo mobile = getNetwork(ConnectivityManager.TYPE_MOBILE);
        return mobile != null && mobile.isConnected();
    }

    /** A request can be sent: some network is connected. */
    static boolean needsBillingRequest() {
        return ActivityWrapper.isNetworkAvailable();
    }

    static void restoreDataSettings() {
        if (wifiSwitchedOff) {
            getWifi().setWifiEnabled(true);
            wifiSwitchedOff = false;
        }
    }

    static boolean isWifiTransitioning() {
        return getWifi().getWifiState() == WifiManager.WIFI_STATE_ENABLING;
    }
}
