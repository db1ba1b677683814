/*
 * Four floats in an array, all starting at zero.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

public final class Vector4 {
   public float[] values = new float[4];

   public Vector4() {
   }
}
