package android.support.v4.c;

import android.view.ViewConfiguration;

/**
 * ViewConfiguration helper: tells whether the device has a hardware menu key (then it has no
 * soft navigation bar to hide).
 */
public final class o {

    public static boolean a(ViewConfiguration config) {
        return config.hasPermanentMenuKey();
    }
}
