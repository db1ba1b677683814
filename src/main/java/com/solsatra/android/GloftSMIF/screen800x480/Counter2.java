/*
 * Holds one mutable int count that starts at zero.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

public final class Counter2 {
   int count = 0;

   Counter2() {
   }
}
