/*
 * Holds two untyped values together as first and second.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

final class Pair {
   Object first;
   Object second;

   Pair(CrmManager manager, Object first, Object second) {
      this.first = first;
      this.second = second;
   }
}
