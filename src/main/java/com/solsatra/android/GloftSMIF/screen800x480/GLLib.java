package com.solsatra.android.GloftSMIF.screen800x480;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES10;
import android.util.Log;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MidletActivity;

import com.solsatra.android.wrapper.ActivityWrapper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>The game's engine library: start-up state and the frame clock, maths on 8.8 fixed point and
 * whole degrees, random numbers, little-endian byte access, MD5, base64 and the record cipher,
 * records and packs, the graphics facade over OpenGL ES 1.0, and logging. GameManager extends it,
 * so every static here is reached as GameManager.x as well.</p>
 */
public class GLLib
{
   static final String TAG = "GloftSMIF";

   // ---- Init and the frame loop

   /** Below 0 until GloftSMIF.startApp has run the one-time init; 0 after. */
   public static int gl_initialized = -1;
   /** Set until the init has run its two ticks. */
   public static boolean suspended = true;
   /** Set while the game is interrupted (paused by the system). */
   public static boolean interrupted;

   // Taken from Features here, so that static initialisers that read the size before startApp runs
   // (Actor.groundLine, DialogPlayer, the layout constants) get it.
   public static int screenWidth = Features.screenWidth;
   public static int screenHeight = Features.screenHeight;

   /** One full-screen buffer: 800 x 480 at 32 bits is 1,536,000 bytes. */
   public static int bufferSize = Features.screenWidth * Features.screenHeight * (Features.bitsPerPixel >> 3);
   public static byte[] frontBuffer;
   public static byte[] backBuffer;

   public static Random random;

   /** Milliseconds between the last two ticks, as the sound and animation clocks add it up. */
   public static int frameDt;
   /** The same length of the last frame, as the game's timers add it up. */
   public static int frameTime;
   private static long lastTick;

   /** Receives the CRM actions (CrmManager.dispatch); GameManager registers it. */
   public static EventListener eventListener;

   public interface EventListener
   {
      void onEvent(JsonObject data);
   }

   /**
    * Advances the frame clock; the frame loop calls it once a frame. The first tick only starts the
    * clock, so the two ticks of the init leave frameDt near 0.
    */
   public static void tick()
   {
      long now = getTime();
      frameDt = lastTick == 0L ? 0 : (int) (now - lastTick);
      frameTime = frameDt;
      lastTick = now;
   }

   /** Builds the sine table ahead of its first use. */
   public static void preload()
   {
      int[] table = new int[360];
      for (int i = 0; i < 360; i++) {
         table[i] = (int) Math.round(Math.sin(Math.toRadians(i)) * 256.0);
      }
      sinTable = table;
   }

   public static int getScreenWidth()
   {
      return screenWidth;
   }

   public static int getScreenHeight()
   {
      return screenHeight;
   }

   public static int screenWidth()
   {
      return screenWidth;
   }

   public static int screenHeight()
   {
      return screenHeight;
   }

   public static int getCanvasHeight()
   {
      return screenHeight;
   }

   public static int getDisplayHeight()
   {
      return screenHeight;
   }

   public static int getViewWidth()
   {
      return screenWidth;
   }

   public static int getViewHeight()
   {
      return screenHeight;
   }

   /** The view width. */
   public static int dY()
   {
      return screenWidth;
   }

   /** The view height. */
   public static int dZ()
   {
      return screenHeight;
   }

   // ---- Time (milliseconds of the wall clock)

   public static long getTime()
   {
      return System.currentTimeMillis();
   }

   public static long getTimeMillis()
   {
      return getTime();
   }

   public static long currentTimeMillis()
   {
      return getTime();
   }

   public static long getCurrentTime()
   {
      return getTime();
   }

   /** The time of a report (GameManager.lastReportTime). */
   public static long dW()
   {
      return getTime();
   }

   // ---- Colour transforms

   /** Applied to every palette colour when set; "/all" in the transform config sets it. */
   public static Matrix4 globalTransform;
   /** RenderCommand entries: a transform for one named pack entry. */
   public static Vector transformOverrides;

   /**
    * Rows 0..2 take the red, green and blue of a colour to the new red, green and blue, scaled by
    * scale; row 3 holds the offset added to each (in 0..1 units). Vectors (1,0,0) (0,1,0) (0,0,1)
    * (0,0,0) with scale 1 leave colours unchanged.
    */
   public static Matrix4 createTransform(Vector3 red, Vector3 green, Vector3 blue, Vector3 offset, float scale)
   {
      Matrix4 m = new Matrix4();
      Vector3[] rows = { red, green, blue };
      for (int i = 0; i < 3; i++) {
         for (int j = 0; j < 3; j++) {
            m.m[i][j] = rows[i].values[j] * scale;
         }
         m.m[3][i] = offset.values[i];
      }
      m.m[3][3] = 1.0F;
      return m;
   }

   public static boolean hasColorTransform()
   {
      return getColorTransform() != null;
   }

   public static Matrix4 getColorTransform()
   {
      return globalTransform;
   }

   /** Transforms the RGB of an ARGB colour; alpha stays. */
   public static int applyColorTransform(int color, Matrix4 t)
   {
      float[] in = { (color >> 16 & 0xff) / 255.0F, (color >> 8 & 0xff) / 255.0F, (color & 0xff) / 255.0F };
      int out = color & 0xff000000;
      for (int j = 0; j < 3; j++) {
         float v = t.m[3][j];
         for (int i = 0; i < 3; i++) {
            v += in[i] * t.m[i][j];
         }
         out |= clamp(Math.round(v * 255.0F), 0, 255) << (16 - 8 * j);
      }
      return out;
   }

   // ---- Maths: 8.8 fixed point, whole degrees, sin and cos scaled by 256

   /** Right angle in the units of the rotation angle (degrees). */
   public static final int rightAngle = 90;

   private static int[] sinTable;

   public static int toFixed(int v)
   {
      return v << 8;
   }

   public static int fromFixed(int v)
   {
      return v >> 8;
   }

   public static int fixedDiv(int a, int b)
   {
      return (int) (((long) a << 8) / b);
   }

   public static int abs(int v)
   {
      return v < 0 ? -v : v;
   }

   public static float abs(float v)
   {
      return v < 0.0F ? -v : v;
   }

   public static int absValue(int v)
   {
      return abs(v);
   }

   public static int be(int v)
   {
      return abs(v);
   }

   public static int min(int a, int b)
   {
      return a < b ? a : b;
   }

   public static int max(int a, int b)
   {
      return a > b ? a : b;
   }

   public static int A(int a, int b)
   {
      return min(a, b);
   }

   public static int z(int a, int b)
   {
      return max(a, b);
   }

   public static int clamp(int v, int lo, int hi)
   {
      return v < lo ? lo : v > hi ? hi : v;
   }

   public static int z(int v, int lo, int hi)
   {
      return clamp(v, lo, hi);
   }

   /** value percent / 100. */
   public static int scale(int value, int percent)
   {
      return value * percent / 100;
   }

   /** Integer square root; 0 for 0 and below. */
   public static int bb(int v)
   {
      return v <= 0 ? 0 : (int) Math.sqrt(v);
   }

   /** An angle in degrees brought into 0..359. */
   public static int aX(int angle)
   {
      return (angle % 360 + 360) % 360;
   }

   public static int toAngle(int angle)
   {
      return aX(angle);
   }

   /** sin of whole degrees, times 256 (y grows downwards, so 90 points down). */
   public static int sin(int angle)
   {
      if (sinTable == null) {
         preload();
      }
      return sinTable[aX(angle)];
   }

   public static int cos(int angle)
   {
      return sin(angle + 90);
   }

   public static int aY(int angle)
   {
      return sin(angle);
   }

   public static int aZ(int angle)
   {
      return cos(angle);
   }

   /** The direction of (dx, dy) in degrees 0..359; 0 points right, 90 down. */
   public static int atan2(int dx, int dy)
   {
      return aX((int) Math.round(Math.toDegrees(Math.atan2(dy, dx))));
   }

   public static int x(int dx, int dy)
   {
      return atan2(dx, dy);
   }

   public static int getAngle(int dx, int dy)
   {
      return atan2(dx, dy);
   }

   /** Whether two rects {x1, y1, x2, y2} overlap. */
   public static boolean b(int[] r1, int[] r2)
   {
      return r1[0] < r2[2] && r2[0] < r1[2] && r1[1] < r2[3] && r2[1] < r1[3];
   }

   /** A random int in [from, to); from when the range is empty. */
   public static int v(int from, int to)
   {
      if (random == null) {
         random = new Random(getTime());
      }
      return to > from ? from + random.nextInt(to - from) : from;
   }

   public static int randomInt(int from, int to)
   {
      return v(from, to);
   }

   public static int randomRange(int from, int to)
   {
      return v(from, to);
   }

   public static int getRandom(int from, int to)
   {
      return v(from, to);
   }

   public static void fillArray(int[] a, int value)
   {
      for (int i = 0; i < a.length; i++) {
         a[i] = value;
      }
   }

   public static void copyChars(char[] src, int srcPos, char[] dst, int dstPos, int length)
   {
      System.arraycopy(src, srcPos, dst, dstPos, length);
   }

   // ---- Bytes (little-endian, as the sprite and level data)

   public static short readShort(byte[] b, int off)
   {
      return (short) ((b[off] & 0xff) | (b[off + 1] & 0xff) << 8);
   }

   public static short h(byte[] b, int off)
   {
      return readShort(b, off);
   }

   public static int readInt(byte[] b, int off)
   {
      return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
   }

   /** Fills dst from src at off. */
   public static void readBytes(byte[] src, int off, byte[] dst)
   {
      System.arraycopy(src, off, dst, 0, dst.length);
   }

   public static void writeInt(byte[] b, int off, int v)
   {
      b[off] = (byte) v;
      b[off + 1] = (byte) (v >> 8);
      b[off + 2] = (byte) (v >> 16);
      b[off + 3] = (byte) (v >> 24);
   }

   public static void writeBytes(byte[] dst, int off, byte[] src)
   {
      System.arraycopy(src, 0, dst, off, src.length);
   }

   public static String encodeBase64(byte[] data)
   {
      return Base64.getEncoder().encodeToString(data);
   }

   public static byte[] decodeBase64(String text) throws IOException
   {
      try {
         return Base64.getDecoder().decode(text);
      } catch (IllegalArgumentException e) {
         throw new IOException(e.getMessage());
      }
   }

   private static MessageDigest md5;

   public static void md5Reset()
   {
      md5 = md5();
   }

   public static void md5Update(String text, String charset) throws UnsupportedEncodingException
   {
      md5.update(text.getBytes(charset));
   }

   /** The digest of what was updated since the reset, as 32 lower-case hex digits. */
   public static String md5Digest()
   {
      StringBuffer hex = new StringBuffer(32);
      byte[] d = md5.digest();
      for (int i = 0; i < d.length; i++) {
         hex.append(Character.forDigit(d[i] >> 4 & 15, 16)).append(Character.forDigit(d[i] & 15, 16));
      }
      return hex.toString();
   }

   private static MessageDigest md5()
   {
      try {
         return MessageDigest.getInstance("MD5");
      } catch (NoSuchAlgorithmException e) {
         throw new IllegalStateException(e);
      }
   }

   /**
    * The record and profile cipher: each byte is XORed with a key stream of MD5 blocks, block n
    * being MD5(MD5(key) + n), so decrypt is the same operation and a wrong key gives other bytes,
    * not an error. copy keeps data as it was and works on a copy; otherwise data is changed in
    * place. A null key (ConfigLoader and CloudProfile are given none) is the engine's own, TAG.
    */
   public static byte[] encrypt(byte[] data, String key, boolean copy)
   {
      byte[] out = copy ? (byte[]) data.clone() : data;
      MessageDigest d = md5();
      byte[] keyHash = d.digest((key == null ? TAG : key).getBytes(StandardCharsets.UTF_8));
      byte[] block = null;
      byte[] n = new byte[4];
      for (int i = 0; i < out.length; i++) {
         if ((i & 15) == 0) {
            writeInt(n, 0, i >> 4);
            d.update(keyHash);
            block = d.digest(n);
         }
         out[i] ^= block[i & 15];
      }
      return out;
   }

   public static byte[] decrypt(byte[] data, String key, boolean copy)
   {
      return encrypt(data, key, copy);
   }

   // ---- Records (app-private files), packs (assets) and platform info

   /** Writes the record, replacing one of the same name. */
   public static void saveRecord(String name, byte[] data) throws IOException
   {
      FileOutputStream out = ActivityWrapper.getContext().openFileOutput(name, Context.MODE_PRIVATE);
      try {
         out.write(data);
      } finally {
         out.close();
      }
   }

   /** The record's bytes; null when there is none. */
   public static byte[] loadRecord(String name)
   {
      try {
         return ActivityWrapper.readAll(ActivityWrapper.getContext().openFileInput(name));
      } catch (IOException e) {
         return null;
      }
   }

   public static void deleteRecord(String name)
   {
      ActivityWrapper.getContext().deleteFile(name);
   }

   /** The type byte of the entry packReadData read last (for a sound, see getMimeType). */
   public static int packDataType;
   private static byte[] pack;

   /**
    * Opens a pack, an asset file: a little-endian short entry count n, then n + 1 int offsets
    * counted from the end of that table, then the entries, each a type byte and its data. When the
    * pack is missing, none is open.
    */
   public static void packOpen(String path)
   {
      InputStream in = ActivityWrapper.getResourceAsStream(path);
      try {
         pack = in == null ? null : ActivityWrapper.readAll(in);
      } catch (IOException e) {
         pack = null;
      }
   }

   /** The data of entry i of the open pack; null when there is none. */
   public static byte[] packReadData(int i)
   {
      if (pack == null || i < 0 || i >= readShort(pack, 0)) {
         return null;
      }
      int base = 2 + (readShort(pack, 0) + 1) * 4;
      int from = base + readInt(pack, 2 + i * 4), to = base + readInt(pack, 6 + i * 4);
      packDataType = pack[from];
      byte[] data = new byte[to - from - 1];
      System.arraycopy(pack, from + 1, data, 0, data.length);
      return data;
   }

   /** Lets the open pack go, once its entries are read. */
   public static void packClose()
   {
      pack = null;
   }

   private static final String[] mimeTypes = { "application/octet-stream", "audio/x-wav", "audio/midi", "audio/mpeg" };

   /** The MIME type of a pack entry's type byte: 1 wav, 2 midi, 3 mp3, other data. */
   public static String getMimeType(int type)
   {
      return mimeTypes[type > 0 && type < mimeTypes.length ? type : 0];
   }

   // ---- Text: the text pack holds one entry per language, its strings in id order, each ended by a 0 byte

   static final String TEXT_PACK = "/1";
   private static String[] strings = new String[0];

   /** Reads the strings of a language; there are none when the pack has no entry for it. */
   public static void loadStrings(int language)
   {
      packOpen(TEXT_PACK);
      byte[] data = packReadData(language);
      packClose();
      Vector<String> list = new Vector<String>();
      for (int i = 0, from = 0; data != null && i < data.length; i++) {
         if (data[i] == 0) {
            list.addElement(new String(data, from, i - from, StandardCharsets.UTF_8));
            from = i + 1;
         }
      }
      strings = new String[list.size()];
      list.copyInto(strings);
   }

   /** The text of an id in the language read last; "" when it has none. */
   public static String getString(int id)
   {
      return id >= 0 && id < strings.length ? strings[id] : "";
   }

   /** A property of the build (the app properties of the MIDlet host). */
   public static String getAppProperty(String key)
   {
      return MidletActivity.d(ActivityWrapper.getContext(), key);
   }

   /** "connectivity" is "on" while the device has a network and "off" otherwise. */
   public static String getSetting(String name)
   {
      if (name.equals("connectivity")) {
         return ActivityWrapper.isNetworkAvailable() ? "on" : "off";
      }
      return null;
   }

   /** The device's language code, as "en". */
   public static String getLanguageCode()
   {
      return Locale.getDefault().getLanguage();
   }

   /** The build sets no configuration flags. */
   public static long getConfigFlags()
   {
      return 0L;
   }

   /** Android opens a connection when a request is made, so nothing is prepared beforehand. */
   public static void prepareNetwork()
   {
   }

   private static URL parseUrl(String url)
   {
      try {
         return new URL(url);
      } catch (MalformedURLException e) {
         return null;
      }
   }

   public static String getUrlProtocol(String url)
   {
      URL u = parseUrl(url);
      return u == null ? null : u.getProtocol();
   }

   public static String getUrlHost(String url)
   {
      URL u = parseUrl(url);
      return u == null ? null : u.getHost();
   }

   /** Null when the URL gives no port. */
   public static String getUrlPort(String url)
   {
      URL u = parseUrl(url);
      return u == null || u.getPort() < 0 ? null : String.valueOf(u.getPort());
   }

   /** The path with its query. */
   public static String getUrlPath(String url)
   {
      URL u = parseUrl(url);
      return u == null ? null : u.getFile();
   }

   // ---- The graphics facade: state kept here, drawing through GLES10 (GL_TEXTURE_2D 2D quads)

   /** The shared graphics context (GameManager.graphics and yg are the same one). */
   public static Graphics graphics = new Graphics();
   public static Graphics yg = graphics;

   /** Draws the characters GameSettings.useSpecialChars marks; none is registered by default. */
   public static SpecialCharRenderer specialCharRenderer;

   public interface SpecialCharRenderer
   {
      void drawChar(char c, int x, int y);
   }

   private static int color = 0xff000000;
   private static int alphaColor;
   private static int blendMode;
   private static int[] modulation = { 255, 255, 255, 255 };
   private static Font font;
   private static int clipX, clipY, clipWidth = Features.screenWidth, clipHeight = Features.screenHeight;
   private static int markX, markY;
   private static boolean smoothing;
   private static final ReentrantLock glLock = new ReentrantLock();

   // Effects by id: 9 alpha (param 1), 12 blend alpha (0 mode, 1 alpha), 18 free rotate and scale
   // (1 scale x %, 2 alpha, 3 scale y %, 4 and 5 pivot, 6 angle in degrees, 7 positions scaled too).
   private static final boolean[] effects = new boolean[32];
   private static final int[][] effectParams = new int[32][8];

   private static final FloatBuffer xy = ByteBuffer.allocateDirect(4 * 2 * 64).order(ByteOrder.nativeOrder()).asFloatBuffer();
   private static final FloatBuffer uv = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
   private static final FloatBuffer rgba = ByteBuffer.allocateDirect(4 * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

   static
   {
      resetEffects();
   }

   /** Resets the shared drawing state: full-screen clip, opaque black, no effects, no tint. */
   public static void sharedInit()
   {
      setClip(0, 0, screenWidth, screenHeight);
      setColor(0);
      setBlendMode(0);
      setColorModulation(255, 255, 255, 255);
      resetEffects();
   }

   /** Brackets direct GL work (texture uploads) so that it runs on one thread at a time. */
   public static void enterGL()
   {
      glLock.lock();
   }

   public static void exitGL()
   {
      if (glLock.isHeldByCurrentThread()) {
         glLock.unlock();
      }
   }

   public static boolean useLinearFiltering()
   {
      return smoothing;
   }

   public static boolean isSmoothingEnabled()
   {
      return smoothing;
   }

   /** 0 RGBA4444, 1 RGBA5551, 2 RGBA5551 dithered, 3 RGBA8888 (GLTexture's branches). */
   public static int getTextureFormat()
   {
      return Features.bitsPerPixel < 32 ? 2 : 3;
   }

   // Colour, alpha and blending

   /** A colour with no alpha byte is opaque. */
   public static void setColor(int argb)
   {
      color = (argb & 0xff000000) == 0 ? argb | 0xff000000 : argb;
   }

   public static void bo(int argb)
   {
      setColor(argb);
   }

   public static void setAlphaColor(int argb)
   {
      alphaColor = argb;
   }

   /** The alpha of effect 18 (render mode 18). */
   public static void setAlpha(int alpha)
   {
      effectParams[18][2] = alpha;
   }

   /** The colour with the alpha of effect 9. */
   public static int applyAlpha(int argb)
   {
      return (argb & 0xffffff) | effectParams[9][1] << 24;
   }

   /** 2 draws images with the alpha of effect 9 or 18; 0 as they are. */
   public static void setBlendMode(int mode)
   {
      blendMode = mode;
   }

   /** Multiplies the colours of images (0..255 each). */
   public static void setColorModulation(int r, int g, int b, int a)
   {
      modulation[0] = r;
      modulation[1] = g;
      modulation[2] = b;
      modulation[3] = a;
   }

   public static void setFont(Font f)
   {
      font = f;
   }

   // Effects and render flags; reset sets the effect's params back to their defaults

   public static void enableEffect(int id)
   {
      effects[id] = true;
   }

   public static void enableEffect(int id, boolean reset)
   {
      if (reset) {
         resetEffect(id, false);
      }
      effects[id] = true;
   }

   public static void c(int id, boolean reset)
   {
      enableEffect(id, reset);
   }

   public static void enableRenderFlag(int id, boolean reset)
   {
      enableEffect(id, reset);
   }

   public static void setRenderMode(int id, boolean reset)
   {
      enableEffect(id, reset);
   }

   public static void setOption(int id, boolean reset)
   {
      enableEffect(id, reset);
   }

   public static void disableEffect(int id)
   {
      effects[id] = false;
   }

   public static void disableRenderFlag(int id, boolean reset)
   {
      if (reset) {
         resetEffect(id, true);
      }
      disableEffect(id);
   }

   public static void resetRenderMode(int id, boolean reset)
   {
      disableRenderFlag(id, reset);
   }

   public static void resetEffect(int id, boolean disable)
   {
      int[] p = effectParams[id];
      fillArray(p, 0);
      p[1] = id == 18 ? 100 : 255;
      p[2] = 255;
      p[3] = 100;
      if (disable) {
         effects[id] = false;
      }
   }

   public static void resetEffects()
   {
      for (int i = 0; i < effects.length; i++) {
         resetEffect(i, true);
      }
   }

   public static boolean isEffectEnabled(int id)
   {
      return effects[id];
   }

   /** Param 1 of effect 18 is its scale, for both axes. */
   public static void setEffectParam(int id, int index, int value)
   {
      effectParams[id][index] = value;
      if (id == 18 && index == 1) {
         effectParams[18][3] = value;
      }
   }

   public static void h(int id, int index, int value)
   {
      setEffectParam(id, index, value);
   }

   public static int getEffectParam(int id, int index)
   {
      return effectParams[id][index];
   }

   /** The scale (percent) of effect 18. */
   public static void setEffectValue(int scale)
   {
      setScalePercent(scale);
   }

   /** Whether effect 18 scales the positions of what is drawn as well as the sizes. */
   public static void setEffectsActive(boolean scaleOffsets)
   {
      effectParams[18][7] = scaleOffsets ? 1 : 0;
   }

   public static int getEffectAlpha()
   {
      return effectParams[18][2];
   }

   // Scale, zoom, pivot and angle (effect 18)

   public static void setScale(int scaleX, int scaleY, boolean scaleOffsets)
   {
      effectParams[18][1] = scaleX;
      effectParams[18][3] = scaleY;
      setEffectsActive(scaleOffsets);
   }

   public static void setScaleFloat(float scaleX, float scaleY, boolean scaleOffsets)
   {
      setScale(Math.round(scaleX), Math.round(scaleY), scaleOffsets);
   }

   public static void setScalePercent(int scale)
   {
      setEffectParam(18, 1, scale);
   }

   public static void setScaleXPercent(int scale)
   {
      effectParams[18][1] = scale;
   }

   public static void setScaleYPercent(int scale)
   {
      effectParams[18][3] = scale;
   }

   public static int getScaleX()
   {
      return effectParams[18][1];
   }

   public static int getScaleY()
   {
      return effectParams[18][3];
   }

   public static boolean isScaleOffsets()
   {
      return effectParams[18][7] != 0;
   }

   /** The zoom (fade) percent of what is drawn next. */
   public static void setZoom(int percent)
   {
      setScalePercent(percent);
   }

   public static void setFade(int percent)
   {
      setScalePercent(percent);
   }

   public static void restoreZoom()
   {
      resetEffect(18, true);
   }

   public static void setPivotX(int x)
   {
      effectParams[18][4] = x;
   }

   public static void setPivotY(int y)
   {
      effectParams[18][5] = y;
   }

   public static void setAngle(int degrees)
   {
      effectParams[18][6] = degrees;
   }

   public static int getRotationAngle()
   {
      return effectParams[18][6];
   }

   /** The bounding box {w, h} of a w x h rect rotated by angle degrees. */
   public static void getRotatedSize(int angle, int w, int h, int[] out)
   {
      int c = abs(cos(angle)), s = abs(sin(angle));
      out[0] = (w * c + h * s) >> 8;
      out[1] = (w * s + h * c) >> 8;
   }

   // A point kept for the next draw (PlayScreen's cursor beam)

   public static void bc(int x)
   {
      markX = x;
   }

   public static void bd(int y)
   {
      markY = y;
   }

   public static int dH()
   {
      return markX;
   }

   public static int dI()
   {
      return markY;
   }

   // Clip (screen pixels; GL's scissor counts y from the bottom)

   public static void setClip(int x, int y, int w, int h)
   {
      clipX = x;
      clipY = y;
      clipWidth = w;
      clipHeight = h;
      GLES10.glEnable(GLES10.GL_SCISSOR_TEST);
      GLES10.glScissor(x, screenHeight - y - h, Math.max(w, 0), Math.max(h, 0));
   }

   public static void setClip(Graphics g, int x, int y, int w, int h)
   {
      setClip(x, y, w, h);
   }

   /** Narrows the clip to its intersection with the rect. */
   public static void clipRect(Graphics g, int x, int y, int w, int h)
   {
      int x2 = min(clipX + clipWidth, x + w), y2 = min(clipY + clipHeight, y + h);
      int x1 = max(clipX, x), y1 = max(clipY, y);
      setClip(x1, y1, x2 - x1, y2 - y1);
   }

   public static boolean hasClip(Graphics g)
   {
      return clipWidth > 0 && clipHeight > 0;
   }

   public static int getClipX()
   {
      return clipX;
   }

   public static int getClipY()
   {
      return clipY;
   }

   public static int getClipWidth()
   {
      return clipWidth;
   }

   public static int getClipHeight()
   {
      return clipHeight;
   }

   public static int getClipX(Graphics g)
   {
      return clipX;
   }

   public static int getClipY(Graphics g)
   {
      return clipY;
   }

   public static int getClipWidth(Graphics g)
   {
      return clipWidth;
   }

   public static int getClipHeight(Graphics g)
   {
      return clipHeight;
   }

   // Primitives (untextured), in the current colour unless one is given

   public static void fillRect(Graphics g, float x, float y, float w, float h)
   {
      shape(GLES10.GL_TRIANGLE_FAN, color, rect(x, y, w, h));
   }

   public static void fillRect(int argb, int x, int y, int w, int h)
   {
      shape(GLES10.GL_TRIANGLE_FAN, argb, rect(x, y, w, h));
   }

   public static void c(float x, float y, float w, float h)
   {
      fillRect(graphics, x, y, w, h);
   }

   /** Fills in the colour of setAlphaColor, alpha included. */
   public static void fillRectAlpha(Graphics g, float x, float y, float w, float h)
   {
      shape(GLES10.GL_TRIANGLE_FAN, alphaColor, rect(x, y, w, h));
   }

   public static void drawRect(Graphics g, float x, float y, float w, float h)
   {
      drawRectAlpha(g, x, y, w, h, color);
   }

   public static void drawRectAlpha(Graphics g, float x, float y, float w, float h, int argb)
   {
      shape(GLES10.GL_LINE_LOOP, argb, rect(x, y, w, h));
   }

   public static void drawLine(Graphics g, float x1, float y1, float x2, float y2)
   {
      shape(GLES10.GL_LINES, color, new float[] { x1, y1, x2, y2 });
   }

   public static void drawLine(int x1, int y1, int x2, int y2)
   {
      drawLine(graphics, x1, y1, x2, y2);
   }

   public static void b(int x1, int y1, int x2, int y2)
   {
      drawLine(graphics, x1, y1, x2, y2);
   }

   public static void fillTriangle(Graphics g, float x1, float y1, float x2, float y2, float x3, float y3)
   {
      shape(GLES10.GL_TRIANGLES, color, new float[] { x1, y1, x2, y2, x3, y3 });
   }

   public static void fillTriangle(float x1, float y1, float x2, float y2, float x3, float y3)
   {
      fillTriangle(graphics, x1, y1, x2, y2, x3, y3);
   }

   /** An arc of the ellipse in the box, angles in degrees counter-clockwise from 3 o'clock. */
   public static void fillArc(Graphics g, float x, float y, float w, float h, int start, int arc)
   {
      shape(GLES10.GL_TRIANGLE_FAN, color, arc(x, y, w, h, start, arc, true));
   }

   public static void drawArc(Graphics g, float x, float y, float w, float h, int start, int arc)
   {
      shape(GLES10.GL_LINE_STRIP, color, arc(x, y, w, h, start, arc, false));
   }

   private static float[] arc(float x, float y, float w, float h, int start, int arc, boolean centre)
   {
      int n = abs(arc) / 10 + 2, k = centre ? 2 : 0;
      float[] p = new float[n * 2 + k];
      p[0] = x + w / 2;
      p[1] = y + h / 2;
      for (int i = 0; i < n; i++) {
         double a = Math.toRadians(start + (double) arc * i / (n - 1));
         p[k + 2 * i] = (float) (x + w / 2 + Math.cos(a) * w / 2);
         p[k + 2 * i + 1] = (float) (y + h / 2 - Math.sin(a) * h / 2);
      }
      return p;
   }

   public static void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH)
   {
      shape(GLES10.GL_TRIANGLE_FAN, color, roundRect(x, y, w, h, arcW, arcH));
   }

   public static void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH)
   {
      shape(GLES10.GL_LINE_LOOP, color, roundRect(x, y, w, h, arcW, arcH));
   }

   // The four quarter arcs of the corners, clockwise on the screen from the top right.
   private static float[] roundRect(int x, int y, int w, int h, int arcW, int arcH)
   {
      float rx = arcW / 2.0F, ry = arcH / 2.0F;
      float[] cx = { x + w - rx, x + w - rx, x + rx, x + rx }, cy = { y + ry, y + h - ry, y + h - ry, y + ry };
      float[] p = new float[4 * 5 * 2];
      for (int c = 0, i = 0; c < 4; c++) {
         for (int s = 0; s < 5; s++, i += 2) {
            double a = Math.toRadians(c * 90 - 90 + s * 22.5);
            p[i] = (float) (cx[c] + Math.cos(a) * rx);
            p[i + 1] = (float) (cy[c] + Math.sin(a) * ry);
         }
      }
      return p;
   }

   /** direction: 4 left to right, 8 right to left, 16 top to bottom, 32 bottom to top. */
   public static void fillGradientRect(Graphics g, float x, float y, float w, float h, int from, int to, int direction)
   {
      fillGradientRectAlpha(g, x, y, w, h, from | 0xff000000, to | 0xff000000, direction);
   }

   public static void fillGradientRectAlpha(Graphics g, float x, float y, float w, float h, int from, int to, int direction)
   {
      // Corners: top left, top right, bottom right, bottom left.
      int[] c = direction == 4 ? new int[] { from, to, to, from } : direction == 8 ? new int[] { to, from, from, to }
         : direction == 16 ? new int[] { from, from, to, to } : new int[] { to, to, from, from };
      rgba.clear();
      for (int i = 0; i < 4; i++) {
         rgba.put((c[i] >> 16 & 0xff) / 255.0F).put((c[i] >> 8 & 0xff) / 255.0F).put((c[i] & 0xff) / 255.0F).put((c[i] >>> 24) / 255.0F);
      }
      rgba.position(0);
      GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
      GLES10.glColorPointer(4, GLES10.GL_FLOAT, 0, rgba);
      shape(GLES10.GL_TRIANGLE_FAN, 0xffffffff, rect(x, y, w, h));
      GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
   }

   private static float[] rect(float x, float y, float w, float h)
   {
      return new float[] { x, y, x + w, y, x + w, y + h, x, y + h };
   }

   private static void shape(int mode, int argb, float[] points)
   {
      GLES10.glDisable(GLES10.GL_TEXTURE_2D);
      GLES10.glEnable(GLES10.GL_BLEND);
      GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
      GLES10.glColor4f((argb >> 16 & 0xff) / 255.0F, (argb >> 8 & 0xff) / 255.0F, (argb & 0xff) / 255.0F, (argb >>> 24) / 255.0F);
      xy.clear();
      xy.put(points).position(0);
      GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
      GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, xy);
      GLES10.glDrawArrays(mode, 0, points.length / 2);
   }

   // Images: textured quads

   /**
    * Draws the w x h region at (sx, sy) of the image at (x, y), with an lcdui transform (0 none, 1
    * mirrored vertically, 2 mirrored, 3 rotated 180, 4 mirrored and 270, 5 rotated 90, 6 rotated
    * 270, 7 mirrored and 90). Effect 18 scales and turns it about its pivot; blend mode 2 applies
    * the effect alpha, and setColorModulation tints it.
    */
   static void drawTexture(int id, int texWidth, int texHeight, int sx, int sy, int w, int h, int transform, float x, float y, int anchor)
   {
      float dw = transform >= 4 ? h : w, dh = transform >= 4 ? w : h;
      x -= (anchor & 1) != 0 ? dw / 2 : (anchor & 8) != 0 ? dw : 0;
      y -= (anchor & 2) != 0 ? dh / 2 : (anchor & 32) != 0 ? dh : 0;
      float u1 = (float) sx / texWidth, v1 = (float) sy / texHeight;
      float u2 = (float) (sx + w) / texWidth, v2 = (float) (sy + h) / texHeight;
      // Texture corners for the screen corners top left, top right, bottom right, bottom left.
      float[] t = { u1, v1, u2, v1, u2, v2, u1, v2 };
      int[] turn = { 0, 0, 0, 2, 3, 1, 3, 1 };
      boolean[] mirror = { false, true, true, false, true, false, false, true };
      boolean[] flipY = { false, true, false, true, false, false, false, false };
      if (mirror[transform & 7]) {
         t = flipY[transform & 7] ? new float[] { t[6], t[7], t[4], t[5], t[2], t[3], t[0], t[1] } : new float[] { t[2], t[3], t[0], t[1], t[6], t[7], t[4], t[5] };
      }
      uv.clear();
      for (int i = 0, r = turn[transform & 7]; i < 4; i++) {
         int k = (i + 4 - r) % 4;
         uv.put(t[2 * k]).put(t[2 * k + 1]);
      }
      uv.position(0);
      int alpha = modulation[3];
      if (blendMode == 2) {
         alpha = alpha * (effects[9] ? effectParams[9][1] : effects[18] ? effectParams[18][2] : 255) / 255;
      }
      GLES10.glEnable(GLES10.GL_TEXTURE_2D);
      GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, id);
      GLES10.glEnable(GLES10.GL_BLEND);
      GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
      GLES10.glColor4f(modulation[0] / 255.0F, modulation[1] / 255.0F, modulation[2] / 255.0F, alpha / 255.0F);
      GLES10.glPushMatrix();
      GLES10.glTranslatef(x, y, 0.0F);
      if (effects[18]) {
         int[] p = effectParams[18];
         GLES10.glTranslatef(p[4], p[5], 0.0F);
         GLES10.glRotatef(p[6], 0.0F, 0.0F, 1.0F);
         GLES10.glScalef(p[1] / 100.0F, p[3] / 100.0F, 1.0F);
         GLES10.glTranslatef(-p[4], -p[5], 0.0F);
      }
      xy.clear();
      xy.put(new float[] { 0, 0, dw, 0, dw, dh, 0, dh }).position(0);
      GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
      GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
      GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, xy);
      GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, uv);
      GLES10.glDrawArrays(GLES10.GL_TRIANGLE_FAN, 0, 4);
      GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
      GLES10.glPopMatrix();
   }

   /** The w x h region at (sx, sy) of an image, with an lcdui transform, anchored at (x, y). */
   public static void drawRegion(Graphics g, GLTexture image, int sx, int sy, int w, int h, int transform, float x, float y, int anchor)
   {
      drawTexture(image.getTextureId(), image.textureWidth, image.textureHeight, sx, sy, w, h, transform, x, y, anchor);
   }

   public static void drawImage(Graphics g, GLTexture image, int x, int y, int anchor)
   {
      drawRegion(g, image, 0, 0, image.logicalWidth, image.logicalHeight, 0, x, y, anchor);
   }

   /**
    * Text in the font of setFont (the system font when none is set) and the current colour,
    * anchored at (x, y) (64 anchors the baseline): painted into a bitmap and drawn as a texture.
    */
   public static void drawString(String text, int x, int y, int anchor)
   {
      Paint paint = new Paint((font != null ? font : Font.getFont(0, 0, 0)).getPaint());
      paint.setColor(color);
      Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
      int w = max(1, (int) Math.ceil(paint.measureText(text))), h = max(1, metrics.descent - metrics.ascent);
      Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
      int[] pixels = new int[w * h];
      bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
      bitmap.recycle();
      GLTexture texture = GLTexture.createFromPixels(pixels, w, h);
      drawRegion(graphics, texture, 0, 0, w, h, 0, x, (anchor & 64) != 0 ? y + metrics.ascent : y, anchor & ~64);
      texture.dispose();
   }

   /**
    * Prepares the first length chars of a line before SpriteFont draws it. The game's fonts draw
    * every char as it is, left to right, so there is nothing to change.
    */
   public static void processText(char[] text, int length, boolean a, boolean b)
   {
   }

   // ---- Logging (android.util.Log, tag GloftSMIF)

   public static void log(String message)
   {
      Log.i(TAG, message);
   }

   public static void debugLog(String message)
   {
      Log.d(TAG, message);
   }

   public static void debugPrint(String message)
   {
      Log.d(TAG, message);
   }

   /** level is android.util.Log's priority (3 = DEBUG). */
   public static void logTagged(String message, String tag, int level)
   {
      Log.println(level, tag, message);
   }

   /** Called from a catch block; the trace shows where. */
   public static void logException()
   {
      Log.w(TAG, "exception caught", new Throwable());
   }

   public static void handleException()
   {
      logException();
   }

   /** Called where data breaks a limit of the engine; the trace shows where. */
   public static void reportError()
   {
      Log.e(TAG, "error in data", new Throwable());
   }

   /** A check point of the animation code, traced at verbose level only. */
   public static void debugCheck()
   {
      if (Log.isLoggable(TAG, Log.VERBOSE)) {
         Log.v(TAG, "check", new Throwable());
      }
   }

   public static void collectGarbage()
   {
      System.gc();
   }

   // ---- Input of the frame (GameManager's input fills it each frame)

   /** The keys pressed since the last frame: bit n is the key GameManager's masks give that bit. */
   public static int keysPressed;
   /** Each followed pointer's position and phase in the frame (1 pressed, 2 released, 3 dragged, 4 held, 0 none). */
   public static final int MAX_POINTERS = 2;
   public static int[] touchX = new int[MAX_POINTERS];
   public static int[] touchY = new int[MAX_POINTERS];
   public static int[] touchPhase = new int[MAX_POINTERS];

   /** The key with bit index key was pressed this frame. */
   public static boolean isKeyPressed(int key)
   {
      return (keysPressed & 1 << key) != 0;
   }

   /**
    * One of the first pointers is in the phase and inside the rectangle from (x1, y1) to (x2,
    * y2), the far edges left out.
    */
   public static boolean isTouchInRect(int pointers, int phase, int x1, int y1, int x2, int y2)
   {
      for (int i = 0; i < pointers && i < MAX_POINTERS; i++) {
         if (touchPhase[i] == phase && touchX[i] >= x1 && touchX[i] < x2 && touchY[i] >= y1 && touchY[i] < y2) {
            return true;
         }
      }
      return false;
   }

   /** One of the first pointers was released this frame inside the rect from (x1, y1) to (x2, y2), the far edges left out. */
   public static boolean isPointerReleased(int pointers, int x1, int y1, int x2, int y2)
   {
      return isTouchInRect(pointers, 2, x1, y1, x2, y2);
   }
}
