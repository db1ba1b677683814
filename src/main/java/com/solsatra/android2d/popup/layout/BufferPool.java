package com.solsatra.android2d.popup.layout;

/**
 * A pop-up's layout as its config.json gives it: the margin from each edge of the screen, a
 * fraction of the screen's size plus an offset in pixels, and an aspect ratio (width / height, 0
 * for none) that the box keeps by its width or by its height. The defaults fill the screen.
 */
public final class BufferPool {
	public float left;
	public float leftOffset;
	public float right;
	public float rightOffset;
	public float top;
	public float topOffset;
	public float bottom;
	public float bottomOffset;
	public float aspectRatio;
	public boolean keepAspectRatioUsingWidth;
	public boolean keepAspectRatioUsingHeight;
}
