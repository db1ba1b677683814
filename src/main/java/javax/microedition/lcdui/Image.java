package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * An image (lcdui Image) over an android Bitmap.
 */
public class Image {
	public Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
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
		if (image.bitmap.getWidth() != width || image.bitmap.getHeight() != height) {
			Bitmap scaled = Bitmap.createScaledBitmap(image.bitmap, width, height, true);
			image.bitmap.recycle();
			image.bitmap = scaled;
		}
		return image;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
