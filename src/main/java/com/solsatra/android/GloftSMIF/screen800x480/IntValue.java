/*
 * Holds one mutable int value.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

final class IntValue {
   int value;
}
