/*
 * Saved view state holding a checked flag and a float offset on top of the superclass state.
 * writeToParcel writes the boolean as a one-element array and then the float, and the Parcel
 * constructor reads them back in that same order. CREATOR is the Parcelable.Creator field Android
 * looks up to rebuild an instance from a Parcel.
 */
package com.solsatra.android2d.igp;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class TextScrollSavedState extends View.BaseSavedState
{
    public boolean checked;
    public float offset;
    public static final Parcelable.Creator<TextScrollSavedState> CREATOR;
    
    static {
        CREATOR = new SavedStateCreator();
    }
    
    private TextScrollSavedState(final Parcel parcel) {
        super(parcel);
        this.checked = false;
        this.offset = 0.0f;
        final boolean[] values = new boolean[1];
        parcel.readBooleanArray(values);
        this.checked = values[0];
        this.offset = parcel.readFloat();
    }
    
    TextScrollSavedState(final Parcel parcel, final byte marker) {
        this(parcel);
    }
    
    TextScrollSavedState(final Parcelable parcelable) {
        super(parcelable);
        this.checked = false;
        this.offset = 0.0f;
    }
    
    /**
     * The write order must match the Parcel constructor: superclass state, one-element boolean
     * array, then the float. Changing either side alone misreads the restored state.
     */
    public final void writeToParcel(final Parcel parcel, final int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeBooleanArray(new boolean[] { this.checked });
        parcel.writeFloat(this.offset);
    }
}
