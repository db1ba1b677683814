/*
 * Holds a named group of impression limits read from a JSON config, and the impression times
 * recorded for the group. toDataMap and loadImpressions move the recorded times into and out of a
 * JsonObject keyed by GroupName and ImpressionArray. Loading accepts only data whose name matches
 * this group.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

import java.util.Vector;

public final class ImpressionGroup {
   String groupName;
   long maxInterval = 0L;
   Vector limits;
   Vector impressions;
   boolean configured = false;

   /**
    * Any exception while parsing is swallowed, and configured stays false unless parsing runs to
    * the end.
    */
   public ImpressionGroup(JsonObject config) {
      this.limits = new Vector();
      this.impressions = new Vector();

      try {
         this.parseConfig(config);
      } catch (Exception e) {
      }

   }

   private int parseConfig(JsonObject config) throws Exception {
      if (config.hasKey("name")) {
         this.groupName = config.getString("name");
         JsonObject[] limitConfigs = config.getObjectArray("limit");
         if (limitConfigs.length > 0) {
            for(int index = 0; index < limitConfigs.length; ++index) {
               JsonObject limitConfig;
               // A limit missing max or interval returns -34; limits added before it remain and
               // configured stays false.
               if (!(limitConfig = limitConfigs[index]).hasKey("max") || !limitConfig.hasKey("interval")) {
                  return -34;
               }

               int max = limitConfig.getInt("max");
               int interval = limitConfig.getInt("interval");
               ImpressionLimit limit = new ImpressionLimit();
               limit.interval = interval;
               limit.maxCount = max;
               // maxInterval keeps the largest interval seen, so limits of 60 and 3600 leave it at
               // 3600.
               if ((long)limit.interval > this.maxInterval) {
                  this.maxInterval = (long)limit.interval;
               }

               this.limits.addElement(limit);
            }
         }

         this.configured = true;
         return 0;
      } else {
         return -34;
      }
   }

   public final JsonObject toDataMap() {
      JsonObject data = new JsonObject();
      data.put("GroupName", this.groupName);
      Object[] values = new Object[this.impressions.size()];

      for(int index = 0; index < this.impressions.size(); ++index) {
         // Each stored time is written in its string form.
         values[index] = this.impressions.elementAt(index).toString();
      }

      data.put("ImpressionArray", values);
      return data;
   }

   public final int loadImpressions(JsonObject data) throws Exception {
      if (data.get("GroupName") != null && data.getString("GroupName").equals(this.groupName)) {
         long[] times = data.getLongArray("ImpressionArray");
         int count = times.length;
         // Existing times are replaced by the loaded ones, not appended to.
         this.impressions.removeAllElements();

         for(int index = 0; index < count; ++index) {
            Long time = new Long(times[index]);
            this.impressions.addElement(time);
         }

         return 0;
      } else {
         return -34;
      }
   }
}
