/*
 * Holds a counter, an active flag and a label, starting at zero, inactive and empty.
 */
package com.solsatra.android2d.iap.utils;

import java.util.ArrayList;

public final class StatusHolder {
    int count;
    boolean active = false;
    String label = "";

    public StatusHolder() {
        new ArrayList<>();
        this.count = 0;
    }
}
