/*
 * Holds a Vector of items, empty when created.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

import java.util.Vector;

public final class ItemList {
   Vector items = new Vector();
}
