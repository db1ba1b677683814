package javax.microedition.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * An image (lcdui Image) over an android Bitmap.
 */
public class aj {
	public Bitmap btS;

	private aj(Bitmap bitmap) {
		btS = bitmap;
	}

	/**
	 * Decodes a PNG/JPEG stream; IllegalArgumentException when the bytes are no image.
	 */
	public static aj createImage(InputStream stream) {
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		if (bitmap == null) {
			throw new IllegalArgumentException("can't decode image");
		}
		return new aj(bitmap);
	}

	/**
	 * Decodes the stream and scales the image to width x height.
	 */
	public static aj a(InputStream stream, int width, int height) {
		aj image = createImage(stream);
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
