package com.solsatra.android2d.popup.layout;

/**
 * Where a layout puts the pop-up on a screen of the given size, in pixels. The margins give a box;
 * an aspect ratio kept by the width sets the height from the width (kept by the height, the width
 * from the height), and the box stays centred where the margins put it. A box that does not fit
 * the screen comes out as it is: the caller refuses it.
 */
public final class LayoutBounds {
	public float x;
	public float y;
	public float width;
	public float height;

	public LayoutBounds(BufferPool layout, int screenWidth, int screenHeight) {
		x = layout.left * screenWidth + layout.leftOffset;
		y = layout.top * screenHeight + layout.topOffset;
		width = screenWidth - layout.right * screenWidth - layout.rightOffset - x;
		height = screenHeight - layout.bottom * screenHeight - layout.bottomOffset - y;
		if (layout.aspectRatio > 0.0F) {
			if (layout.keepAspectRatioUsingWidth) {
				y += (height - width / layout.aspectRatio) / 2;
				height = width / layout.aspectRatio;
			}
			else if (layout.keepAspectRatioUsingHeight) {
				x += (width - height * layout.aspectRatio) / 2;
				width = height * layout.aspectRatio;
			}
		}
	}
}
