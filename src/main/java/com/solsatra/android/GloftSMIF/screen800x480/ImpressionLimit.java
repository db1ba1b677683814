/*
 * Pairs a maximum count with an interval for one impression limit, as ImpressionGroup fills it in.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

public final class ImpressionLimit {
   public int maxCount;
   public int interval;
}
