/*
 * Holds GameManager's screen height, read once when the interface initialises.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

interface ScreenConstants
{
  public static final int screenSize = GameManager.getScreenHeight();
  public static final int cachedScreenSize = ScreenConstants.screenSize;
}
