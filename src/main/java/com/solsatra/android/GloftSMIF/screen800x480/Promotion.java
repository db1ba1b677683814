package com.solsatra.android.GloftSMIF.screen800x480;

/**
 * The offline store's promotion; endDate is "" when the data has none.
 */
final class Promotion {
   String endDate = "";
}
