package com.solsatra.android.GloftSMIF.screen800x480;

/**
 * One object of the offline store's "items" list: "id" (the key ItemRegistry keeps unique),
 * "item" (the game's item number), "name", "quantity" and "price". A value that is missing or
 * not a number leaves its field at its default.
 */
public final class StoreItem {
   String id;
   int itemId;
   String itemName = "";
   int itemCount;
   String itemPrice = "";

   static StoreItem fromJson(JsonObject json) {
      StoreItem item = new StoreItem();
      item.id = (String) json.get("id");
      try {
         item.itemId = json.getInt("item");
      } catch (Exception e) {
      }
      try {
         item.itemName = json.getString("name");
      } catch (Exception e) {
      }
      try {
         item.itemCount = json.getInt("quantity");
      } catch (Exception e) {
      }
      try {
         item.itemPrice = json.getString("price");
      } catch (Exception e) {
      }
      return item;
   }
}
