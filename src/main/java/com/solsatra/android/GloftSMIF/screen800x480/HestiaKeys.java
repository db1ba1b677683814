package com.solsatra.android.GloftSMIF.screen800x480;

/**
 * The kinds of request sent to the game's backend (HestiaManager). An answer is handed back with
 * its kind, and the code waiting for it compares that kind; -1 stands for no answer yet.
 */
public final class HestiaKeys
{
   public static final int OP_GET          = 1;
   public static final int OP_SET          = 2;
   public static final int OP_DELETE       = 3;
   public static final int REFRESH_CONFIG  = 4;
   public static final int SET_DEVICE_INFO = 5;
   public static final int ASSET_ETAG      = 6;
   public static final int ASSET_DOWNLOAD  = 7;
}
