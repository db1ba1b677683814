/*
 * Checks image decoding and font measurement in the lcdui layer under Robolectric's native
 * graphics mode, which decodes real pixels and measures real text.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.solsatra.android.GloftSMIF.MicroeditionTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(MicroeditionTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageAndFontTest {

    @Test
    public void photoBytesAreDecodedAtTheAskedSize() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 30x20 PNG built in memory as the source bytes.
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

        // Decoding at 50x50 scales the 30x20 source, so both sides come out as 50.
        Image image = Image.a(new ByteArrayInputStream(png.toByteArray()), 50, 50);

        assertEquals(50, image.getBitmap().getWidth());
        assertEquals(50, image.getBitmap().getHeight());
    }

    @Test(expected = IllegalArgumentException.class)
    public void bytesThatAreNoImageFailToDecode() {
        // Three bytes form no image, and decoding throws IllegalArgumentException instead of
        // returning null.
        Image.a(new ByteArrayInputStream(new byte[] {1, 2, 3}), 50, 50);
    }

    @Test
    public void textWidthGrowsWithTheText() {
        Font font = Font.getFont(0, 1, 16);
        assertTrue(font.stringWidth("Coins") > 0);
        // Only relative widths are compared, so the check does not depend on the font's exact
        // pixels.
        assertTrue(font.stringWidth("Coins collected") > font.stringWidth("Coins"));
    }
}
