package com.solsatra.android.GloftSMIF;

import android.os.Build;

/**
 * The piracy check of a build made for given devices (is_use_piracy): the launcher goes on only on
 * a model and maker that config_hep_supported_model and config_hep_supported_manufacture name
 * (comma lists). An empty list names no device.
 */
final class DeviceChecker {
    static boolean isSupported() {
        return isListed(Build.MODEL, Start.pendingTitle) && isListed(Build.MANUFACTURER, Start.pendingLabel);
    }

    private static boolean isListed(String value, String list) {
        if (list != null) {
            for (String item : list.split(",")) {
                if (item.trim().length() > 0 && item.trim().equalsIgnoreCase(value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
