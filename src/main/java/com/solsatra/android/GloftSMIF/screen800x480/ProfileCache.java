package com.solsatra.android.GloftSMIF.screen800x480;

import java.util.Hashtable;

/**
 * Avatar textures of UserProfileProvider: one shared texture with the id of its user, and a
 * cache by user id in which contains(id) finds the entry that fetch() then returns.
 */
final class ProfileCache {
   static GLTexture cachedTexture;
   static String userId;
   private static Hashtable textures = new Hashtable();
   private static GLTexture found;

   static boolean contains(String id) {
      found = id == null ? null : (GLTexture) textures.get(id);
      return found != null;
   }

   static GLTexture fetch() {
      return found;
   }

   static void store(String id, GLTexture texture) {
      if (id != null) {
         textures.put(id, texture);
      }
   }
}
