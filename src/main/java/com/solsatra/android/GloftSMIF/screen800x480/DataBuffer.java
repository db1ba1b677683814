/*
 * Collects string parts in order, plus a byte buffer that grows as chunks arrive. It also keeps
 * source details, a start time, a user id and a version.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

import java.util.Vector;

public final class DataBuffer {
   private Vector parts = new Vector();
   private long totalLength = 0L;
   private int chunkCount = 0;
   byte sourceType;
   String sourceName;
   String sourceUrl;
   long startTime = 0L;
   ByteChunk buffer = new ByteChunk();
   String userId = "anonymous";
   String version = "1";

   public final void addPart(String part) {
      this.parts.addElement(part);
   }

   public final String getLastPart() {
      // Throws NoSuchElementException when no part has been added.
      return (String)this.parts.lastElement();
   }

   /**
    * Copies the chunk onto the end of buffer.data and allocates a new array each time. A 10-byte
    * buffer plus a 4-byte chunk becomes 14 bytes, with the chunk at offset 10. The first chunk
    * just fills a fresh array.
    */
   public final void appendData(ByteChunk chunk) {
      if (this.buffer.data != null) {
         int oldLength = this.buffer.data.length;
         int newLength = chunk.data.length + oldLength;
         byte[] oldData;
         System.arraycopy(this.buffer.data, 0, oldData = new byte[oldLength], 0, oldLength);
         this.buffer.data = new byte[newLength];
         System.arraycopy(oldData, 0, this.buffer.data, 0, oldLength);
         System.arraycopy(chunk.data, 0, this.buffer.data, oldLength, chunk.data.length);
      } else {
         this.buffer.data = new byte[chunk.data.length];
         System.arraycopy(chunk.data, 0, this.buffer.data, 0, chunk.data.length);
      }

      this.totalLength += (long)chunk.data.length;
      ++this.chunkCount;
   }
}
