package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A font (lcdui Font) over an android Paint. Style bits: 1 bold, 2 italic, 4 underlined; size: 8
 * small, 0 medium, 16 large. Only the system face is known, so the face is not looked at.
 */
public final class Font {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Font(int style, int size) {
		// Android's Typeface styles use the same bits for bold and italic.
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, style & 3));
		paint.setUnderlineText((style & 4) != 0);
		paint.setTextSize(size == 8 ? 14 : size == 16 ? 22 : 18);
	}

	public static Font getFont(int face, int style, int size) {
		return new Font(style, size);
	}

	/** The paint the font draws with (GLLib.drawString). */
	public Paint getPaint() {
		return paint;
	}

	public int stringWidth(String text) {
		return (int) Math.ceil(paint.measureText(text));
	}
}
