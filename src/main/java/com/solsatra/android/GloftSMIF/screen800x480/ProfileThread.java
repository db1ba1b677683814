/*
 * Runs one CloudProfile operation off the calling thread. The opcode comes from the static
 * pendingOpcode that scheduleTask sets, and args carries the payload at indexes 1 and 2. The
 * blocking method's return value lands in lastResult.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

final class ProfileThread extends Thread {
   private final CloudProfile profile;
   private Object[] args;

   ProfileThread(CloudProfile profile, Object[] args) {
      this.profile = profile;
      this.args = args;
   }

   @Override
   public final void run() {
      if (Features.onlineEnabled) {
         // Opcodes 0 to 6 map to create, refresh, clear, delete, update, merge and set-field; any
         // other code runs nothing but still ends the task.
         switch(CloudProfile.pendingOpcode) {
         case 0:
            CloudProfile.lastResult = this.profile.createProfile((String)this.args[1]);
            break;
         case 1:
            CloudProfile.lastResult = this.profile.refreshProfile();
            break;
         case 2:
            CloudProfile.lastResult = this.profile.clearUserFields();
            break;
         case 3:
            CloudProfile.lastResult = this.profile.deleteProfile();
            break;
         case 4:
            CloudProfile.lastResult = this.profile.updateProfile((JsonObject)this.args[1], (String)this.args[2]);
            break;
         case 5:
            CloudProfile.lastResult = this.profile.mergeProfile((JsonObject)this.args[1], (String)this.args[2]);
            break;
         case 6:
            CloudProfile.lastResult = this.profile.setProfileField((JsonObject)this.args[1], (String)this.args[2]);
         }

         // Releases the single-task guard, then flags completion for pollOpcode.
         CloudProfile.taskRunning = false;
         CloudProfile.taskDone = true;
         GLLib.debugLog("oss: thread ended");
      }

   }
}
