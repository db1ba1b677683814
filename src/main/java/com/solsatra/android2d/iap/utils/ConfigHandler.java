package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.solsatra.android.wrapper.ActivityWrapper;

/**
 * The billing requests' credentials (an instance goes with each GzipLoader), and the settings the
 * purchase flow reads: the operator's MCC/MNC, server validation, the catalogue version.
 */
public final class ConfigHandler {
    final String user;
    final String password;
    // The SIM operator's MCC/MNC, read by init
    private static String simMccMnc = "";
    /** The operator typed in the fake SIM prompt (JAD EnableFakeSimOperater); it wins over the SIM's. */
    public static String fakeMccMnc = "";

    public ConfigHandler() {
        this("", "");
    }

    public ConfigHandler(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public static void init() {
        try {
            String operator = ((TelephonyManager) ActivityWrapper.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            simMccMnc = operator != null ? operator : "";
        } catch (Exception e) {
            simMccMnc = "";
        }
    }

    public static String getMccMnc() {
        return fakeMccMnc.length() > 0 ? fakeMccMnc : simMccMnc;
    }

    /**
     * Purchases are confirmed with the billing server (pre-transaction, transaction, verification);
     * the reply code alone never completes one.
     */
    public static boolean isServerValidationEnabled() {
        return true;
    }

    /** The catalogue ships with the build, so its version is the build's version code. */
    public static String getCatalogVersion() {
        return ActivityWrapper.getDefaultDeviceTag();
    }

    /** Saved display orders belong to the operator's shop. */
    public static String getSaveKeySuffix() {
        return "_" + getMccMnc();
    }
}
