package com.solsatra.android.GloftSMIF.screen800x480;

/**
 * Hint and map actors, dispatched by Actor.handleEvent(int).
 */
interface ActorListener
{
  /**
   * Pairs stepped through one per update in sub-state 4 of handleEvent(int): the scale in percent
   * (100 is unscaled) and the alpha less 150.
   */
  static final int[] seg_sizes = { 120, -100, 110, -50, 100, 0, 100, 105 };
}
