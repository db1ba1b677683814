package com.solsatra.android.GloftSMIF.screen800x480;

/**
 * One block of bytes appended to a DataBuffer.
 */
final class ByteChunk {
   byte[] data;
}
