/*
 * Stand-in, not project code: the ad service's user targeting (an ad library that cannot be had
 * here). The age and gender given are logged only.
 */
package com.solsatra.android.GloftSMIF;

import android.util.Log;

public final class AdTargeting {
    public static void setAge(int age) {
        Log.i("AdTargeting", "age " + age);
    }

    public static void setGender(int gender) {
        Log.i("AdTargeting", "gender " + gender);
    }
}
