package com.solsatra.android2d.popup.layout;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LayoutBoundsTest {

    /** A tenth of the width at each side and 40 px above and below leave 640 x 400; 2:1 by the width. */
    @Test
    public void marginsAndAnAspectRatioKeptByTheWidthGiveACentredBox() {
        BufferPool layout = new BufferPool();
        layout.left = layout.right = 0.1F;
        layout.topOffset = layout.bottomOffset = 40;
        layout.aspectRatio = 2;
        layout.keepAspectRatioUsingWidth = true;
        LayoutBounds bounds = new LayoutBounds(layout, 800, 480);
        assertEquals(80, bounds.x, 0);
        assertEquals(80, bounds.y, 0);
        assertEquals(640, bounds.width, 0);
        assertEquals(320, bounds.height, 0);
    }

    /** Kept by the height, 4:1 on the whole screen needs 1920 px of width: the box overflows it. */
    @Test
    public void anAspectRatioKeptByTheHeightWidensTheBoxPastTheScreen() {
        BufferPool layout = new BufferPool();
        layout.aspectRatio = 4;
        layout.keepAspectRatioUsingHeight = true;
        LayoutBounds bounds = new LayoutBounds(layout, 800, 480);
        assertEquals(-560, bounds.x, 0);
        assertEquals(1920, bounds.width, 0);
        assertEquals(480, bounds.height, 0);
    }
}
