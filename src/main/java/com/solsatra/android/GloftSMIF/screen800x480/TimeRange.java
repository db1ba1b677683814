/*
 * Holds start and end time values, which both constructors leave at zero.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

final class TimeRange {
   long rangeStart;
   long rangeEnd;

   private TimeRange(ActionEvent event) {
   }

   TimeRange(ActionEvent event, byte unused) {
      this(event);
   }
}
