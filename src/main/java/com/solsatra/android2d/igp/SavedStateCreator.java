/*
 * Rebuilds the hint scroller's saved state from a parcel and makes arrays of it, as Android asks
 * when restoring the view's state.
 */
package com.solsatra.android2d.igp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds the hint scroller's saved state from a parcel (TextScrollSavedState.CREATOR).
 */
final class SavedStateCreator implements Parcelable.Creator<TextScrollSavedState>
{
    @Override
    public final TextScrollSavedState createFromParcel(final Parcel parcel) {
        return new TextScrollSavedState(parcel, (byte)0);
    }
    
    @Override
    public final TextScrollSavedState[] newArray(final int size) {
        // Each slot of the new array starts as null.
        return new TextScrollSavedState[size];
    }
}
