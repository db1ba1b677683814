/*
 * Open-addressing table over int keys: slots holds indices into keys, with -1 meaning empty, and
 * findSlot returns the slot holding the key or the empty slot where it would go.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

final class IntHashTable {
   int size;

   IntHashTable(int capacity) {
      slots = new short[2729];
      keys = new int[2048];
      hashes = new int[2048];
      reset();
   }

   int findSlot(int key) {
      // Byte-wise hash of the key; every term is non-negative, so it stays positive and Math.abs
      // leaves it unchanged.
      int slot = Math.abs(((((key & 255) + 31) * 31 + (key >>> 8 & 255)) * 31 + (key >>> 16 & 255)) * 31 + (key >>> 24)) % slots.length;
      int step;
      // Quadratic probing until an empty slot or the matching key is found
      for (step = 1; slots[slot] >= 0 && keys[slots[slot]] != key; ++step) {
         slot = Math.abs(slot + step * step) % slots.length;
      }

      return slot;
   }

   final void reset() {
      for (int i = 0; i < slots.length; ++i) {
         slots[i] = -1;
      }

      size = 0;
   }

   short[] slots;
   int[] keys;
   int[] hashes;
}
