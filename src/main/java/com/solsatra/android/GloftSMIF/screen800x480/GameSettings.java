package com.solsatra.android.GloftSMIF.screen800x480;

/**
 * What the sprite loader and painter (SpriteFont) support, and the sizes of the buffers the game
 * shares. The sprites the game ships are the plainest form SpriteFont.loadData reads with these
 * values: modules that are solid shapes (useShapeModules), one-byte ids, counts and offsets, and no
 * pixel data, so every pixel-format and encoding flag is off. Frames carry their sub-rectangles
 * (useFrameSubRects): the body and hit boxes the game's collisions read (GameObject.step). A sprite
 * still carries a palette block (usePaletteData) holding one palette of no colours: it is what
 * makes loadData set up the palette state that setPalette and the text painters read.
 */
public final class GameSettings
{
   public static int screenWidth  = Features.screenWidth;
   public static int screenHeight = Features.screenHeight;

   // Module kinds and sizes
   public static boolean useShapeModules         = true;
   public static boolean useModuleImages         = false;
   public static boolean useModulePositions      = false;
   public static boolean useWideModuleSizes      = false;
   public static boolean useModuleMappings       = false;
   public static int     moduleMappingCount      = 0;
   public static boolean useFrameReferences      = false;
   public static boolean useExtendedFlags        = false;

   // Ids, counts and offsets wider than one byte
   public static boolean useWideModuleIds        = false;
   public static boolean allowWideModuleIds      = false;
   public static boolean useExtendedModuleIds    = false;
   public static boolean useWideModuleCounts     = false;
   public static boolean allowWideModuleCounts   = false;
   public static boolean useWideFrameOffsets     = false;
   public static boolean useWideAnimFrameIds     = false;
   public static boolean useExtendedAnimFrameIds = false;
   public static boolean useWideAnimOffsets      = false;
   public static boolean useWideAnimLengths      = false;

   // Frames
   public static boolean useFrameSubRects        = true;
   public static boolean cacheFrameBounds        = true;
   public static boolean useMeasureMode          = true;

   // Palettes and pixel data
   public static boolean usePaletteData          = true;
   public static boolean usePerModulePalettes    = false;
   public static int     maxPalettes             = 16;
   public static boolean useRGBDecode            = false;
   public static boolean usePixelFormat8888      = false;
   public static boolean usePixelFormat4444      = false;
   public static boolean usePixelFormat1555      = false;
   public static boolean usePixelFormat565       = false;
   public static boolean usePixelFormat332       = false;
   public static boolean usePixelFormat888       = false;
   public static boolean use1BitEncoding         = false;
   public static boolean use2BitEncoding         = false;
   public static boolean use4BitEncoding         = false;
   public static boolean use8BitEncoding         = false;
   public static boolean useRleMaskEncoding      = false;
   public static boolean useRle127Encoding       = false;
   public static boolean useRle256Encoding       = false;
   public static boolean useAlpha8BitEncoding    = false;
   public static boolean useAlphaRleMaskEncoding = false;
   public static boolean useAlphaRle127Encoding  = false;
   public static boolean useAlphaRle256Encoding  = false;
   public static boolean useEdgeBleeding         = false;
   public static int     edgeBleedingRadius      = 0;

   // Painting
   public static boolean useFreeRotateScale      = true;
   public static boolean useAlphaEffect          = true;
   public static boolean useBlendAlphaEffect     = true;
   public static boolean skipClipCulling         = false;
   public static boolean alignToScreen           = false;

   // Text: no escapes or special characters; wideWrapInfo must equal useLineStyles, since wrapText
   // writes a fifth short per line only with line styles.
   public static boolean useTextEscapes          = false;
   public static boolean useSpecialChars         = false;
   public static boolean useLineStyles           = false;
   public static boolean wideWrapInfo            = false;
   public static int     wrapBufferSize          = 1024;

   // Shared pixel buffers, in ints: the largest texture made from a bitmap must fit.
   public static int     pixelBufferSize         = 512 * 512;
   public static int     secondPixelBufferSize   = 0;

   // How long ConfigLoader waits for a backend answer, in milliseconds.
   public static int     requestTimeout          = 30000;
}
