/*
 * Holds one mutable boolean, false until it is set.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

public final class Flag {
   boolean enabled = false;

   Flag() {
   }
}
