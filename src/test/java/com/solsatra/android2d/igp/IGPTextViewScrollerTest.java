/*
 * Checks that IGPTextViewScroller's scrolling state survives a save and restore through a Parcel.
 * The view is given text, laid out 300 px wide, selected and drawn five times so its first
 * scroller is running. Its saved state is then written into a Parcel, read back and restored into
 * a fresh view. That view's scroller must also be running, at the same position.
 */
package com.solsatra.android2d.igp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MicroeditionTestRunner.class)
public class IGPTextViewScrollerTest {

    @Test
    public void theScrollStateComesBackFromAParcel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IGPTextViewScroller hint = new IGPTextViewScroller(activity, null);
        hint.setText("TOUCH TO DOWNLOAD FOR FREE");
        hint.layout(0, 0, 300, 40);
        hint.setSelected(true);
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 5; i++) {
            hint.draw(canvas);
        }
        assertTrue(hint.firstScroller.running);
        // The text stands at its start (drawn at 300 - position), where it holds first.
        assertEquals(300, hint.firstScroller.position, 0.01f);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(hint.onSaveInstanceState(), 0);
        // Writing left the Parcel's position at the end of its data, so it must be rewound to 0
        // before reading.
        parcel.setDataPosition(0);
        // The test's class loader is passed so the view's saved-state class can be found while it
        // is unparcelled.
        Parcelable state = parcel.readParcelable(getClass().getClassLoader());
        parcel.recycle();

        IGPTextViewScroller restored = new IGPTextViewScroller(activity, null);
        restored.onRestoreInstanceState(state);
        assertTrue(restored.firstScroller.running);
        assertEquals(hint.firstScroller.position, restored.firstScroller.position, 0.01f);
    }
}
