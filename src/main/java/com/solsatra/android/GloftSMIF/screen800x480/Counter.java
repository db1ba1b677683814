package com.solsatra.android.GloftSMIF.screen800x480;

/**
 * An int value kept in an object, so that it can be stored in arrays and handed to the
 * GameManager routines that fill or encode it. Starts at 0.
 */
public final class Counter {
   private int value;

   public Counter() {
   }

   public Counter(int value) {
      this.value = value;
   }

   public final int getValue() {
      return value;
   }

   public final void setValue(int value) {
      this.value = value;
   }

   public final void add(int amount) {
      this.value += amount;
   }
}
