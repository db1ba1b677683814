/*
 * Three floats in an array, zero unless x, y and z are given.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

public final class Vector3 {
   public float[] values = new float[3];

   public Vector3() {
   }

   public Vector3(float x, float y, float z) {
      this.values = new float[]{x, y, z};
   }
}
