/*
 * Derives two y positions from the screen height once: bottomY is height − 94, and panelTop is 160
 * above it; a height of 480 gives 386 and 226.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

interface LayoutConstants
{
  public static final int bottomY = computeBottomY();

  static int computeBottomY() {
    // Read so that ScreenConstants is initialized first
    int screenSize = ScreenConstants.cachedScreenSize;
    return GameManager.getScreenHeight() - 64 - 30;
  }

  public static final int panelTop = LayoutConstants.bottomY - 160;
}
