/*
 * Uploads an ARGB int pixel array as an OpenGL ES 2D texture and keeps the generated texture name
 * with its width and height. The static factories and the Image constructor all end in the int[]
 * constructor, and bitmaps are first copied into a buffer taken from SpriteFont. That constructor
 * picks one of four encodings by Features.use16BitTextures and GLLib.getTextureFormat(): dithered
 * 5-5-5-1 shorts, plain 5-5-5-1 shorts, 4-4-4-4 shorts, or full 32-bit pixels with red and blue
 * swapped. The upload runs between GLLib.enterGL() and exitGL(), and the texture lives until
 * deleteTexture(false) or dispose().
 */
package com.solsatra.android.GloftSMIF.screen800x480;

import android.graphics.Bitmap;
import android.opengl.GLES10;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public final class GLTexture
{
  /**
   * Created lazily by getBuffer(); the Image constructor does not copy it.
   */
  private javax.microedition.lcdui.Graphics cachedBuffer;
  /**
   * One element because glGenTextures fills an array; index 0 is the name getTextureId() returns
   * and deleteTexture frees.
   */
  private int[] textureIds;
  /**
   * Public and mutable, unlike textureWidth; the constructor sets both pairs to the same width and
   * height, so they differ only if a caller changes these.
   */
  public int logicalWidth;
  public int logicalHeight;
  public final int textureWidth;
  public final int textureHeight;

  /**
   * Copies the bitmap row by row, with stride equal to its width, into the shared buffer from
   * SpriteFont.getPixelBuffer; Bitmap.getPixels throws if that buffer holds fewer than
   * width*height ints.
   */
  private static GLTexture createFromBitmap(Bitmap bitmap)
  {
      int m = bitmap.getWidth();
      int h = bitmap.getHeight();
      int[] pixels = SpriteFont.getPixelBuffer(null);
      bitmap.getPixels(pixels, 0, m, 0, 0, m, h);
      return new GLTexture(pixels, m, h);
  }

  /**
   * A new ARGB_8888 bitmap has all pixels zero, so the texture starts fully transparent.
   */
  public static GLTexture createBlank(int width, int height)
  {
      return createFromBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
  }

  public static GLTexture createFromPixels(int[] pixels, int width, int height)
  {
      return new GLTexture(pixels, width, height);
  }

  /**
   * Takes over the temporary object's texture name instead of generating a second one, so deleting
   * through either object frees the texture for both.
   */
  public GLTexture(javax.microedition.lcdui.Image source) {
    GLTexture temp = createFromBitmap(source.getBitmap());
    textureIds = temp.textureIds;
    logicalHeight = temp.logicalHeight;
    logicalWidth = temp.logicalWidth;
    textureHeight = temp.textureHeight;
    textureWidth = temp.textureWidth;
  }

  /**
   * Generates and binds a new texture name, sets its wrap and filter parameters, then converts and
   * uploads the pixels; the texture is still bound when this returns.
   */
  public GLTexture(int[] pixels, int width, int height)
  {
      short[] shortBuf;
      textureIds = new int[1];
      logicalWidth = width;
      logicalHeight = height;
      GLLib.enterGL();
      GLES10.glGenTextures(1, textureIds, 0);

      GLES10.glBindTexture(3553, textureIds[0]);
      GLES10.glTexParameterf(3553, 10242, 33071.0F);
      GLES10.glTexParameterf(3553, 10243, 33071.0F);
      // Both filter parameters follow the same GLLib.useLinearFiltering() choice.
      GLES10.glTexParameterf(3553, 10241, GLLib.useLinearFiltering() ? 9729.0F : 9728.0F);
      GLES10.glTexParameterf(3553, 10240, GLLib.useLinearFiltering() ? 9729.0F : 9728.0F);

      textureWidth = width;
      textureHeight = height;
      // Pixel count used by the three undithered branches; pixels must hold at least this many
      // entries.
      int k = textureWidth * textureHeight;
      if ((Features.use16BitTextures) && (GLLib.getTextureFormat() == 2)) {
          // RGBA5551 with Floyd-Steinberg dithering on a padded 12-bit-per-channel buffer
          int[] temp = new int[(textureWidth + 2 << 2) * (textureHeight + 2)];
          shortBuf = SpriteFont.getShortBuffer(null);

          // Each pixel becomes four ints at cell (row+1, col+1) of a grid one cell larger on every
          // side: red, green and blue scaled by 16 to 0..4080, alpha left at 0..255. The border
          // absorbs error pushed past the edges, so diffusion needs no bounds checks.
          for (int i = 0; i < textureHeight; ++i) {
              int j = textureWidth * i;
              int l = (i + 1) * (textureWidth + 2);
              for (int i1 = 0; i1 < textureWidth; ++i1) {
                  int j1 = l + i1 + 1 << 2;
                  int k1 = pixels[(j + i1)];
                  temp[j1] = ((k1 >> 16 & 0xFF) << 4);
                  temp[(j1 + 1)] = ((k1 >> 8 & 0xFF) << 4);
                  temp[(j1 + 2)] = ((k1 & 0xFF) << 4);
                  temp[(j1 + 3)] = (k1 >>> 24);
              }
          }

          // Offsets to the below-left and below-right cells: one padded row of 4-int cells, minus
          // or plus one cell.
          int i4 = (textureWidth + 2 << 2) - 4;
          int i6 = (textureWidth + 2 << 2) + 4;

          for (int i = 0; i < textureHeight; ++i) {
              int rowStart = (i + 1) * (textureWidth + 2);
                for (int  l = 0; l < textureWidth; ++l)
                {
                    int oldred;
                    int oldgreen;
                    int oldblue;
                    int newred;
                    int newgreen;
                    int newblue;
                    int errorred;
                    int errorgreen;
                    int errorblue;
                    int k1 = rowStart + l + 1 << 2;

                    oldred = temp[k1];
                    oldgreen = temp[(k1 + 1)];
                    oldblue = temp[(k1 + 2)];

                    // Clearing the low 7 bits keeps the top 5 of 12 bits. Example: red 0xAB is
                    // stored as 2736; 2736 with the low 7 bits cleared is 2688, leaving error 48.
                    newred = oldred & 0xFFFFFF80;
                    newgreen = oldgreen & 0xFFFFFF80;
                    newblue = oldblue & 0xFFFFFF80;

                    temp[k1] = newred;
                    temp[(k1 + 1)] = newgreen;
                    temp[(k1 + 2)] = newblue;

                    errorred = oldred - newred;
                    errorgreen = oldgreen - newgreen;
                    errorblue = oldblue - newblue;

                    // Error 48 adds 21 to the right cell, 9 below-left, 15 below and 3
                    // below-right; integer division rounds down, so a little error is lost.
                    temp[(k1 + 4)] += errorred * 7 / 16;
                    temp[(k1 + 1 + 4)] += errorgreen * 7 / 16;
                    temp[(k1 + 2 + 4)] += errorblue * 7 / 16;
                    temp[(k1 + i4)] += errorred * 3 / 16;
                    temp[(k1 + 1 + i4)] += errorgreen * 3 / 16;
                    temp[(k1 + 2 + i4)] += errorblue * 3 / 16;
                    temp[(k1 + (textureWidth + 2 << 2))] += errorred * 5 / 16;
                    temp[(k1 + 1 + (textureWidth + 2 << 2))] += errorgreen * 5 / 16;
                    temp[(k1 + 2 + (textureWidth + 2 << 2))] += errorblue * 5 / 16;
                    temp[(k1 + i6)] += errorred / 16;
                    temp[(k1 + 1 + i6)] += errorgreen / 16;
                    temp[(k1 + 2 + i6)] += errorblue / 16;
                    // Clamping to 0..4095 keeps the later shift by 7 within 0..31.
                    if (temp[k1] < 0)
                        temp[k1] = 0;
                    else if (temp[k1] > 4095)
                        temp[k1] = 4095;

                    if (temp[(k1 + 1)] < 0)
                        temp[(k1 + 1)] = 0;
                    else if (temp[(k1 + 1)] > 4095)
                        temp[(k1 + 1)] = 4095;

                    if (temp[(k1 + 2)] < 0)
                        temp[(k1 + 2)] = 0;
                    else
                    {
                        if (temp[(k1 + 2)] <= 4095) continue;
                        temp[(k1 + 2)] = 4095;
                    }
                }

            }

            // Continuing the example, 2688 >> 7 = 21 for red. Alpha was never scaled, so >> 7
            // keeps only its top bit: 128 and above gives 1, lower gives 0.
            for (int i2 = 0; i2 < textureHeight; ++i2) {
                int i5 = textureWidth * i2;
                int j3 = (i2 + 1) * (textureWidth + 2);
                for (int j5 = 0; j5 < textureWidth; ++j5) {
                    int k3 = j3 + j5 + 1 << 2;
                    int l6 = temp[k3] >> 7;
                    int l3 = temp[(k3 + 1)] >> 7;
                    int blue5 = temp[(k3 + 2)] >> 7;
                    int j4 = temp[(k3 + 3)] >> 7;
                    shortBuf[(i5 + j5)] = ((short)(l6 << 11 | l3 << 6 | blue5 << 1 | j4));
                }
            }
            // The whole shared short array is wrapped; only the first width*height entries were
            // written for this texture.
            GLES10.glTexImage2D(3553, 0, 6408, textureWidth, textureHeight, 0, 6408, 32820, ShortBuffer.wrap((short[])shortBuf));
            GLLib.exitGL();
        } else if ((Features.use16BitTextures) && (GLLib.getTextureFormat() == 1)) {
            shortBuf = SpriteFont.getShortBuffer(null);
            // Same bit layout as the dithered path, but each colour keeps its top 5 bits by plain
            // shifting, with no error spread.
            for (int j = 0; j < k; ++j) {
                int i1 = pixels[j];
                int k1 = (i1 >> 27 & 0x7) > 1 ? 1 : 0;
                int j1 = i1 >> 11 & 0x1F;
                int l1 = i1 >> 19 & 0x1F;
                int j2 = i1 >> 3 & 0x1F;
                shortBuf[j] = ((short)(l1 << 11 | j1 << 6 | j2 << 1 | k1));
            }

            GLES10.glTexImage2D(3553, 0, 6408, textureWidth, textureHeight, 0, 6408, 32820, ShortBuffer.wrap((short[])shortBuf));
            GLLib.exitGL();
        } else if ((Features.use16BitTextures) && (GLLib.getTextureFormat() == 0)) {
            shortBuf = SpriteFont.getShortBuffer(null);
            // Top nibble of each channel, packed red, green, blue, alpha from high bits to low.
            for (int j = 0; j < k; ++j) {
                int i = pixels[j];
                int j1 = i >> 28 & 0xF;
                int i1 = i >> 20 & 0xF;
                int k1 = i >> 12 & 0xF;
                int l1 = i >> 4 & 0xF;
                shortBuf[j] = ((short)(i1 << 12 | k1 << 8 | l1 << 4 | j1));
            }
            GLES10.glTexImage2D(3553, 0, 6408, textureWidth, textureHeight, 0, 6408, 32819, ShortBuffer.wrap((short[])shortBuf));
            GLLib.exitGL();
        } else {
            Object byteBuf;
            // ARGB -> ABGR: swap red and blue
            for (int j = 0; j < k; ++j) {
                // Writes back into the caller's pixels array, so after construction that array no
                // longer holds ARGB values.
                int i = pixels[j];
                int j1 = i >> 24 & 0xFF;
                int i1 = i & 0xFF;
                int k1 = i >> 16 & 0xFF;
                int l1 = i >> 8 & 0xFF;
                int j2 = k1 | l1 << 8 | i1 << 16 | j1 << 24;
                pixels[j] = j2;
            }
            // IntBuffer.wrap shares the pixels array rather than copying it.
            byteBuf = IntBuffer.wrap(pixels);
            GLES10.glTexImage2D(3553, 0, 6408, textureWidth, textureHeight, 0, 6408, 5121, (IntBuffer)byteBuf);
            GLLib.exitGL();
        }
  }

  /**
   * Returns the same Graphics on every call after the first; nothing here ties it to the texture's
   * pixels.
   */
  public final javax.microedition.lcdui.Graphics getBuffer() {
    if (cachedBuffer == null) {
      cachedBuffer = new javax.microedition.lcdui.Graphics();
    }
    return cachedBuffer;
  }

  public final void dispose() {
    deleteTexture(false);
  }

  public final int getTextureId() {
    return textureIds[0];
  }

  /**
   * Only false deletes; true does nothing. textureIds keeps the name either way, so getTextureId()
   * still returns it after deletion.
   */
  public final void deleteTexture(boolean hasTexture) {
    if (!hasTexture)
      GLES10.glDeleteTextures(1, textureIds, 0);
  }
}
