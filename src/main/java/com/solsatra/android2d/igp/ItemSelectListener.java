/*
 * Callback that hands the implementer the int index of a selected item.
 */
package com.solsatra.android2d.igp;

public interface ItemSelectListener
{
    void onItemSelected(final int index);
}
