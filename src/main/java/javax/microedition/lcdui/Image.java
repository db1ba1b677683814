package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * An image (lcdui Image) over an android Bitmap.
 */
public class Image {
	public Bitmap btS;

	private Image(Bitmap bitmap) {
		btS = bitmap;
	}

	/**
	 * Decodes a PNG/JPEG stream; IllegalArgumentException when the bytes are no image.
	 */
	public static Image createImage(InputStream stream) {
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		if (bitmap == null) {
			throw new IllegalArgumentException("can't decode image");
		}
		return new Image(bitmap);
	}

	/**
	 * Decodes the stream and scales the image to width x height.
	 */
	public static Image a(InputStream stream, int width, int height) {
		Image image = createImage(stream);
		if (image.btS.getWidth() != width || image.btS.getHeight() != height) {
			Bitmap scaled = Bitmap.createScaledBitmap(image.btS, width, height, true);
			image.btS.recycle();
			image.btS = scaled;
		}
		return image;
	}

	public Bitmap getBitmap() {
		return btS;
	}
}
