package com.solsatra.android.GloftSMIF.screen800x480;

/**
 * Marks the actors that run one behaviour step per frame (event 0 of Actor's dispatchers).
 */
interface Tickable
{
}
