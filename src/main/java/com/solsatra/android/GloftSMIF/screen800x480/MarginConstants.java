/*
 * rightEdge is the screen height less 10, fixed when the interface initialises.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

interface MarginConstants
{
  static final int rightEdge = GameManager.getScreenHeight() - 10;
}
