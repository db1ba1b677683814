/*
 * Holds one mutable static bit depth of 32, readable only within this package.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

final class BitDepth
{
    public static int bitsPerPixel = 32;
}
