package com.solsatra.android.GloftSMIF.screen800x480;

/**
 * Marks the actors driven by onEvent on subState and subState2.
 */
interface GameConstants
{
}
