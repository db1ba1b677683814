/*
 * Keeps a player's cloud profile as an encrypted local copy and syncs it with a remote service
 * through HestiaManager. Public methods check Features.onlineEnabled, then either answer from the
 * decrypted local copy or hand an opcode to scheduleTask, which starts a ProfileThread. The
 * package-private operations send a request, block in waitForResult until recordResult posts a
 * matching answer, then call refreshProfile to fetch and re-encrypt the profile. Static fields act
 * as a one-task handshake (taskRunning, taskDone, pendingOpcode) and as a mailbox for the last
 * answer. createProfile must succeed first, or the other operations return -28.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

import java.io.IOException;

public final class CloudProfile {
   /**
    * Lazily created single instance; after resetInstance the next getInstance builds a fresh one
    * with initialized false.
    */
   private static CloudProfile instance = null;
   /**
    * Base64 text of the encrypted profile JSON from the last successful refresh; empty before
    * createProfile fills it and after a refresh with no body.
    */
   String encryptedLocalProfile;
   /**
    * Encrypted template whose keys and value classes decide which fields mergeServerFields and
    * updateProfile let through.
    */
   String encryptedServerProfile;
   String userId;
   public boolean initialized = false;
   /**
    * Both encrypted copies are made with this key, so it must not change between encryptProfile
    * and decryptProfile of the same string.
    */
   String cryptKey = null;
   static int pendingOpcode;
   static boolean taskRunning = false;
   static boolean taskDone = false;
   static int lastResult;
   private static String lastResponse;
   private static String lastOperation;
   private static int lastHttpCode;
   private static Exception lastException = null;
   /**
    * Volatile so the polling loop in waitForResult rereads the value written by the thread that
    * calls recordResult.
    */
   private static volatile int lastOpId = -1;

   public static CloudProfile getInstance() {
      // Returns null when online features are off, so callers must check the result.
      if (!Features.onlineEnabled) {
         return null;
      } else {
         if (instance == null) {
            instance = new CloudProfile();
         }

         return instance;
      }
   }

   public static void resetInstance() {
      instance = null;
   }

   public final boolean startWithKey(String newUserId, String defaultKey) {
      if (!Features.onlineEnabled) {
         return false;
      } else {
         // Slot 0 holds the opcode read back by scheduleTask; the rest is handed to ProfileThread.
         Object[] args = new Object[]{new Integer(0), newUserId};
         String configKey;
         // A key from ConfigLoader takes priority; defaultKey is used only when that key is null.
         if ((configKey = ConfigLoader.getInstance().encryptionKey) == null) {
            this.cryptKey = defaultKey;
         } else {
            this.cryptKey = configKey;
         }

         return this.scheduleTask(args);
      }
   }

   public final boolean isProfileReady() {
      return this.initialized;
   }

   /**
    * Decrypts the whole local copy and copies only the one key into out, returning -27 if the
    * profile lacks it or the decode error code if decoding fails.
    */
   public final int readField(String key, JsonObject out) {
      if (!Features.onlineEnabled) {
         return -1;
      } else if (!this.initialized) {
         return -28;
      } else {
         JsonObject profile = new JsonObject();
         int result;
         if ((result = this.decryptProfile(this.encryptedLocalProfile, profile)) == 0) {
            if (profile.get(key) != null) {
               out.put(key, profile.get(key));
            } else {
               result = -27;
            }
         }

         return result;
      }
   }

   public final boolean refreshProfileAsync() {
      return !Features.onlineEnabled ? false : this.scheduleTask(new Object[]{new Integer(1)});
   }

   public final int getProfileData(JsonObject out) {
      if (!Features.onlineEnabled) {
         return -1;
      } else {
         return !this.initialized ? -28 : this.decryptProfile(this.encryptedLocalProfile, out);
      }
   }

   public final boolean mergeProfileAsync(JsonObject data) {
      // Opcode 5 with the data object and an empty third slot.
      return !Features.onlineEnabled ? false : this.scheduleTask(new Object[]{new Integer(5), data, null});
   }

   private boolean scheduleTask(Object[] args) {
      // Only one task at a time: a call made while taskRunning is set returns false and nothing is
      // queued.
      if (Features.onlineEnabled && !taskRunning) {
         taskRunning = true;
         // Slot 0 must be an Integer, since it is cast and unboxed here.
         pendingOpcode = (Integer)args[0];
         (new ProfileThread(this, args)).start();
         return true;
      } else {
         return false;
      }
   }

   public static int pollOpcode() {
      // Reports a finished opcode once: taskDone is cleared, so a second call returns -1 until
      // another task completes.
      if (Features.onlineEnabled && taskDone) {
         taskDone = false;
         return pendingOpcode;
      } else {
         return -1;
      }
   }

   public static int getLastResult() {
      return lastResult;
   }

   public static void recordResult(int opId, String response, String operation, int httpCode, Exception exception) {
      // Only operations whose name starts with "std" are stored, which covers every operation name
      // used in this class.
      if (operation.startsWith("std")) {
         lastResponse = response;
         lastOperation = operation;
         lastHttpCode = httpCode;
         lastException = exception;
         // lastOpId is written last, so a waiter that tests it first sees the other fields already
         // stored.
         lastOpId = opId;
      }
   }

   // Polls every 100 ms until recordResult reports the given operation.
   private void waitForResult(int opId, String operation) {
      // The stored results were cleared before the request was sent (HestiaManager first hands back
      // an answer of opId -1), so a stale record cannot satisfy this wait and a fast answer is not
      // lost. There is no timeout: the loop runs until a matching record arrives.
      if (Features.onlineEnabled) {
         boolean waiting = true;
         do {
            // Both the id and the name must match, because several operations share OP_SET or
            // OP_GET; for example stdRefreshSetProfile and stdUpdateProfile both use OP_SET.
            if (lastOpId == opId && lastOperation.equals(operation)) {
               // Any HTTP code above 200 becomes the result itself, e.g. 404, which refreshProfile
               // treats as "no profile yet"; codes up to 200 fall through to the exception check.
               if (lastHttpCode > 200) {
                  lastResult = lastHttpCode;
                  return;
               }

               // Any exception gives -1; the log line appears only for these two exact class
               // names, not their subclasses.
               if (lastException != null) {
                  if ("java.io.IOException".equals(lastException.getClass().getName()) || "java.net.ConnectException".equals(lastException.getClass().getName())) {
                     GLLib.debugLog("No Internet connection");
                  }

                  lastResult = -1;
                  return;
               }

               if (lastException != null) {
                  if ("java.io.IOException".equals(lastException.getClass().getName()) || "java.net.ConnectException".equals(lastException.getClass().getName())) {
                     GLLib.debugLog("No Internet connection");
                  }

                  lastResult = -1;
                  return;
               }

               waiting = false;
            } else {
               try {
                  // An interrupt is swallowed and the loop keeps polling.
                  Thread.sleep(100L);
               } catch (InterruptedException e) {
               }
            }
         } while(waiting);

         lastResult = 0;
      }
   }

   final int createProfile(String newUserId) {
      if (this.initialized) {
         // Already initialized: returns success without contacting the server.
         return 0;
      } else if (!HestiaManager.isReady()) {
         return -21;
      } else {
         // Cleared so nothing from an earlier user survives if the refresh below fails.
         this.encryptedLocalProfile = "";
         this.userId = newUserId;
         // Template of the server profile; its field types decide which fields may be sent.
         JsonObject template = new JsonObject();
         template.put("credential", "gllive:myuser");
         template.put("created", "2012-01-10 13:37:17Z");
         template.put("modified", "2012-01-10 13:37:17Z");
         template.put("last_session", "2012-01-10 13:37:17Z");
         template.putInt("total_spent", 123);
         template.put("total_spent_currency", "eur");
         template.put("last_purchase", "2012-01-10 13:37:17Z");
         template.put("adid", "fsdfsfd");
         template.put("operation", "fasdfsdf");
         // Nested values are arrays of JsonObject; devices holds a stores array, so both array
         // fields are also kept in the template.
         JsonObject[] devices = new JsonObject[]{new JsonObject()};
         devices[0].put("id", "id");
         devices[0].put("model", "Samsung_GT-I9000");
         devices[0].put("carrier", "WIFI Country Operation");
         JsonObject[] stores = new JsonObject[]{new JsonObject(), new JsonObject()};
         stores[0].put("name", "ios");
         stores[0].put("currency", "usd");
         stores[1].put("name", "creditcard");
         stores[1].put("currency", "pes");
         devices[0].put("valid_stores", stores);
         devices[0].put("download_code", "12312313");
         template.put("devices", devices);
         template.putInt("level", 3);
         template.putInt("xp", 1000);
         template.putInt("total_playtime", 144);
         template.put("country", "ca");
         template.put("language", "fr");
         template.put("birthdate", "unspecified");
         template.put("gender", "unspecified");
         JsonObject child;
         (child = new JsonObject()).put("lat", "0.0");
         child.put("lon", "0.0");
         template.put("location", child);
         child = new JsonObject();
         child.putInt("cash", 123);
         child.putInt("coins", 123);
         template.put("inventory", child);
         // Only the keys and value classes matter for filtering: a field sent later is accepted
         // only if its class is assignable from the class stored here.
         this.encryptedServerProfile = this.encryptProfile(template);
         int result;
         // initialized is set only when the first refresh returns 0; on failure it stays false and
         // createProfile can be called again.
         if ((result = this.refreshProfile()) == 0) {
            this.initialized = true;
            ConfigLoader.cancel();
         }

         return result;
      }
   }

   final int deleteProfile() {
      if (!this.initialized) {
         return -28;
      } else {
         HestiaManager.sendDelete("stdDeleteProfile");
         // After a successful delete the refresh runs; if the server then answers 404,
         // refreshProfile recreates a minimal profile.
         this.waitForResult(HestiaKeys.OP_DELETE, "stdDeleteProfile");
         int result = lastResult;
         if (result == 0) {
            result = this.refreshProfile();
         }

         return result;
      }
   }

   final int clearUserFields() {
      if (!this.initialized) {
         return -28;
      } else {
         JsonObject profile = new JsonObject();
         JsonObject kept = new JsonObject();
         // decryptProfile fails only on a Base64 error, and profile is then still empty, so kept
         // ends up empty.
         if (this.decryptProfile(this.encryptedLocalProfile, profile) != 0) {
            kept = profile;
         } else {
            int count = profile.size;

            for(int index = 0; index < count; ++index) {
               String key;
               // Keeps keys that do not start with "_": "level" stays, "_igp_code" is dropped.
               if ((key = profile.keys[index]) != null && key.indexOf("_") != 0) {
                  kept.put(key, profile.get(key));
               }
            }
         }

         // Delete, then store the kept fields, then refresh; each step runs only if the one before
         // returned 0.
         HestiaManager.sendDelete("stdDelCTDelProfile");
         this.waitForResult(HestiaKeys.OP_DELETE, "stdDelCTDelProfile");
         int result = lastResult;
         if (result == 0) {
            HestiaManager.sendUpdate(this.userId, (String)null, kept.toString(), (String)null, "set", "stdDelCTSetProfile");
            this.waitForResult(HestiaKeys.OP_SET, "stdDelCTSetProfile");
            result = lastResult;
            if (result == 0) {
               result = this.refreshProfile();
            }
         }

         return result;
      }
   }

   final int updateProfile(JsonObject data, String extra) {
      if (!this.initialized) {
         return -28;
      } else {
         JsonObject accepted = new JsonObject();
         JsonObject serverTemplate = new JsonObject();
         // accepted starts as the current profile, so fields missing from data stay and fields in
         // data overwrite them; if either decode fails, data is sent unfiltered.
         if (this.decryptProfile(this.encryptedLocalProfile, accepted) == 0 && this.decryptProfile(this.encryptedServerProfile, serverTemplate) == 0) {
            int count = data.size;

            for(int index = 0; index < count; ++index) {
               String key = data.keys[index];
               // A key starting with "_" always passes; any other key needs a template entry whose
               // value class its own value's class is assignable from; an unknown key such as
               // "foo" is dropped.
               if (key != null && (key.indexOf("_") == 0 || serverTemplate.get(key) != null && data.get(key).getClass().isAssignableFrom(serverTemplate.get(key).getClass()))) {
                  accepted.put(key, data.get(key));
               }
            }

            // The caller's object is refilled from the JSON text of accepted, so data itself is
            // changed.
            data.parse(accepted.toString());
         }

         HestiaManager.sendUpdate(this.userId, (String)null, data.toString(), extra, "set", "stdUpdateProfile");
         this.waitForResult(HestiaKeys.OP_SET, "stdUpdateProfile");
         int result = lastResult;
         if (result == 0) {
            result = this.refreshProfile();
         }

         return result;
      }
   }

   final int mergeProfile(JsonObject data, String extra) {
      if (!this.initialized) {
         return -28;
      } else {
         // The result is not checked: if the template cannot be decoded, data is left as it was
         // and sent as is.
         this.mergeServerFields(data);
         // Same filtering as updateProfile but without the current profile, sent with "merge"
         // instead of "set".
         HestiaManager.sendUpdate(this.userId, (String)null, data.toString(), extra, "merge", "stdMergeProfile");
         this.waitForResult(HestiaKeys.OP_SET, "stdMergeProfile");
         int result = lastResult;
         if (result == 0) {
            result = this.refreshProfile();
         }

         return result;
      }
   }

   // Keeps only fields starting with "_" or matching a field of the server template in type.
   private int mergeServerFields(JsonObject data) {
      JsonObject serverTemplate = new JsonObject();
      int result;
      if ((result = this.decryptProfile(this.encryptedServerProfile, serverTemplate)) == 0) {
         JsonObject accepted = new JsonObject();
         int count = data.size;

         for(int index = 0; index < count; ++index) {
            String key;
            if ((key = data.keys[index]) != null && (key.indexOf("_") == 0 || serverTemplate.get(key) != null && data.get(key).getClass().isAssignableFrom(serverTemplate.get(key).getClass()))) {
               accepted.put(key, data.get(key));
            }
         }

         data.parse(accepted.toString());
         result = 0;
      }

      return result;
   }

   /**
    * Sends a single field: only the first key of data is used and any others are ignored.
    */
   int setProfileField(JsonObject data, String extra) {
      if (!this.initialized) {
         return -28;
      } else if (data.size <= 0) {
         return -29;
      } else {
         String key;
         JsonObject checked = new JsonObject();
         checked.put(key = data.keys[0], data.get(key));
         this.mergeServerFields(checked);
         // Returns -31 when filtering dropped the field or its text form no longer matches the
         // value given.
         if (checked.get(key) == null || checked.get(key).toString().compareTo(data.get(key).toString()) != 0) {
            return -31;
         } else {
            HestiaManager.sendUpdate(this.userId, key, checked.get(key).toString(), extra, "set", "stdSetProfileField");
            this.waitForResult(HestiaKeys.OP_SET, "stdSetProfileField");
            int result = lastResult;
            if (result == 0) {
               result = this.refreshProfile();
            }

            return result;
         }
      }
   }

   final int refreshProfile() {
      // A 404 here means the server has no profile yet and leads to the creation path; any other
      // nonzero code is returned at once.
      HestiaManager.sendGet(this.userId, (String)null, (String)null, "stdRefreshGetProfile");
      this.waitForResult(HestiaKeys.OP_GET, "stdRefreshGetProfile");
      int result;
      if ((result = lastResult) != 0) {
         if (result != 404) {
            return result;
         }

         // No profile on the server yet: create a minimal one and read it back.
         JsonObject initial = new JsonObject();
         initial.putInt("total_playtime", 0);
         // The "_" prefix lets this field pass the filters of later updates.
         initial.put("_igp_code", GLLib.getAppProperty("GAME-IGP-CODE"));
         HestiaManager.sendUpdate(this.userId, (String)null, initial.toString(), (String)null, "set", "stdRefreshSetProfile");
         this.waitForResult(HestiaKeys.OP_SET, "stdRefreshSetProfile");
         result = lastResult;
         if (result != 0) {
            return result;
         }

         HestiaManager.sendGet(this.userId, (String)null, (String)null, "stdRefreshGetProfile");
         this.waitForResult(HestiaKeys.OP_GET, "stdRefreshGetProfile");
         result = lastResult;
         if (result != 0) {
            return result;
         }
      }

      // lastResponse holds the body of the last recorded GET, which is re-encrypted as the new
      // local copy; an empty or null body clears it and returns -30.
      if (lastResponse != null && lastResponse.length() > 0) {
         this.encryptedLocalProfile = this.encryptProfile(new JsonObject(lastResponse));
         String debugMode;
         // Both branches return 0, whatever the DebugMode property holds.
         if ((debugMode = System.getProperty("DebugMode")) != null) {
            if (debugMode.equals("true")) {
               ;
            }

            return 0;
         } else {
            return 0;
         }
      } else {
         this.encryptedLocalProfile = "";
         return -30;
      }
   }

   final String encryptProfile(JsonObject profile) {
      // Encoding uses the platform default charset, which decryptProfile also relies on when it
      // rebuilds the string.
      return GLLib.encodeBase64(GLLib.encrypt(profile.toString().getBytes(), this.cryptKey, true));
   }

   /**
    * Only a Base64 decoding error is reported (-24); the decrypted bytes are parsed into out and 0
    * is returned.
    */
   private int decryptProfile(String encoded, JsonObject out) {
      byte[] bytes;
      try {
         bytes = GLLib.decodeBase64(encoded);
      } catch (IOException e) {
         return -24;
      }

      bytes = GLLib.decrypt(bytes, this.cryptKey, true);
      out.parse(new String(bytes));
      return 0;
   }
}
