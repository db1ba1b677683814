package com.solsatra.android.GloftSMIF.screen800x480;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Random;
import java.util.Vector;

/**
 * <p>The game's engine library: start-up state and the frame clock, maths on 8.8 fixed point and
 * whole degrees, random numbers, little-endian byte access, MD5, base64 and the record cipher, and
 * logging. GameManager extends it, so every static here is reached as GameManager.x as well.</p>
 */
public class GLLib
{
   static final String TAG = "GloftSMIF";

   // ---- Init and the frame loop

   /** Below 0 until GloftSMIF.fi has run the one-time init; 0 after. */
   public static int gl_initialized = -1;
   /** Set until the init has run its two ticks. */
   public static boolean suspended = true;
   /** Set while the game is interrupted (paused by the system). */
   public static boolean interrupted;

   // Taken from Features here, so that static initialisers that read the size before fi runs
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
    * place.
    */
   public static byte[] encrypt(byte[] data, String key, boolean copy)
   {
      byte[] out = copy ? (byte[]) data.clone() : data;
      MessageDigest d = md5();
      byte[] keyHash = d.digest(key.getBytes(StandardCharsets.UTF_8));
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

   /** One of the first pointers was released this frame inside the rect from (x1, y1) to (x2, y2), the far edges left out. */
   public static boolean isPointerReleased(int pointers, int x1, int y1, int x2, int y2)
   {
      for (int i = 0; i < pointers && i < MAX_POINTERS; i++) {
         if (touchPhase[i] == 2 && touchX[i] >= x1 && touchX[i] < x2 && touchY[i] >= y1 && touchY[i] < y2) {
            return true;
         }
      }
      return false;
   }
}
