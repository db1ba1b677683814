package com.solsatra.android.GloftSMIF.screen800x480;

/**
 * The item list of the offline store: parse hands each object of its "items" array to
 * ItemRegistry, in place of the items listed before.
 */
final class OfflineItems {
   /**
    * Returns 0, or -2147483622 when offlineStore holds no "items" array of objects.
    */
   final int parse(JsonObject offlineStore) {
      JsonObject[] list;
      try {
         list = offlineStore.getObjectArray("items");
      } catch (Exception e) {
         return -2147483622;
      }
      // The list is the config's: a refresh replaces what an earlier config listed.
      ItemRegistry.getInstance().clear();
      for (int i = 0; i < list.length; i++) {
         ItemRegistry.getInstance().add(list[i]);
      }
      return 0;
   }
}
