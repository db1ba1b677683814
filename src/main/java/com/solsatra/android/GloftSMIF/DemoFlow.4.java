/*
 * Holds the static flags and screen-routing logic for a demo-and-unlock front end that runs before
 * the full game. routeToInitialScreen picks the first screen from the age gate, promo and unlock
 * preferences, or launches the game activity directly. handleBackKey then maps the back key to a
 * target screen from currentLayoutId. markDemoEnded resets billing flags and relaunches the
 * wrapper activity once the demo is over. All three share the class's static fields, so a flag set
 * by one, such as demoEnded or hasPendingBilling, changes where the others send the user.
 */
package com.solsatra.android.GloftSMIF;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.solsatra.android.wrapper.ActivityWrapper;

public final class DemoFlow {
   static boolean adsEnabled = false;
   /**
    * Layout resource id of the screen now shown; -1 means none yet, which handleBackKey treats as
    * a request for the main menu or the demo-ended screen.
    */
   public static int currentLayoutId = -1;


   /**
    * Screen shown before the current one; handleBackKey reads it on the help screen to decide
    * whether back returns to code entry.
    */
   static private int lastLayoutId = -1;


   static boolean carrierMenuShown = false;
   public static boolean ageGateEnabled2 = false;
   public static boolean ageGateRequired = false;
   public static boolean gloftClubRedirect = false;
   public static boolean isPromoState = false;
   public static boolean forceDemoStart = false;
   /**
    * Set by markDemoEnded; makes a back press with no screen shown open the demo-ended layout
    * instead of the main menu.
    */
   public static boolean demoEnded = false;
   public static boolean digpEnabled = false;
   public static boolean acceptanceLinkPending = false;
   public static boolean customEndDemo = false;
   /**
    * While set, backing out of country selection restores the fallback profile and shows the
    * recovery note, and the legal screen's back target stays on the buy menu.
    */
   static boolean hasPendingBilling = false;
   public static boolean compactButtons = false;
   public static boolean airtelSupport = false;
   static boolean inboxChecked = false;
   private static boolean carrierSelectionPending = false;

   private static boolean blueDesign = false;

   /**
    * Extras from a push notification; when routeToInitialScreen launches the game directly, its
    * pn_data_bundle and pn_title are copied onto the launch intent.
    */
   private static Bundle pushBundle;

   private static boolean countryCheckDone = false;
   public static boolean demoActive = false;

   private static String activityClassName;
   public static String packageName2;
   public static boolean demoLaunched = false;
   public static SMSLocaleManager billingHelper = null;
   public static ProfileManager profileManager;
   public static boolean smsEnabled = false;

   public static boolean billingEnabled;
   public static String enteredCode = "";

   /**
    * True if a confirm popup is shown when leaving the buy menu
    */
   private static boolean confirmPopupEnabled = false;

   private static boolean demoRequested = false;

   /**
    * Holds the parsed PromoTime preference; it is multiplied by 60 before being saved, so a value
    * of 5 stores 300 as the full-price period.
    */
   private static long lastSmsTime;

   /**
    * The age gate in routeToInitialScreen is skipped only while ageGateRetryable is set and
    * ageAttempts is 2 or less; with ageAttempts at 3 the gate is shown again.
    */
   private static int ageAttempts = 0;

   private static boolean ageGateRetryable = false;
   /**
    * Switches on currentLayoutId to pick the next screen; several cases fall through to share a
    * target, and the method always returns false.
    */
   boolean handleBackKey() {

      AppPrefs.log("********** StartSMSDemo: onKeyBack() ********** currentLayoutID = " + currentLayoutId );
      switch (currentLayoutId) {
         case -1:
            // With forceDemoStart set, back from no screen resumes the full game instead of
            // showing a menu.
            if (forceDemoStart) {
               comeBackFullGame2();
               break;
            }
            if (demoEnded) { setLayout(R.layout.layout_demo_ended); }
             else { setLayout(R.layout.layout_main_menu);}
            break;
         case R.layout.layout_age_gate:

            AppPrefs.showMessage(Start.currentActivity.getString(R.string.CANNOT_BACK));
            break;
         case R.layout.layout_wrong_age:
            setLayout(R.layout.layout_age_gate);
            break;
         case R.layout.layout_sms_buy_menu:
             // Without the confirm popup, control falls through to the confirm-popup case and
             // leaves through updateBackLayout.
             if (confirmPopupEnabled) {
                setLayout(R.layout.layout_confirm_popup);
                break;
             }

          case R.layout.layout_confirm_popup:

            updateBackLayout();
            break;


         case R.layout.layout_input_wrong_code:
            setLayout(R.layout.layout_input_code);
            break;

         case R.layout.layout_carrier_selection:

            // getAction() chooses between the two back targets; only the value 3 leads to the
            // start layout.
            if (getAction() == 3) {
               // return to Unlock game menu
               setLayout(getStartLayout());
            } else {

               // return to Country Selection
                setLayout(R.layout.layout_country_selection);
               // carrierSelectionPending is cleared only when a billing flow is pending.
               if (hasPendingBilling) {carrierSelectionPending = false;}
            }
            break;

         case R.layout.layout_country_selection:

            // countryCheckDone is reset on every back press from this screen, whichever branch
            // follows.
            countryCheckDone = false;

            // While the carrier menu flag is set, back only clears it and redraws country
            // selection; the next press takes the other branches.
            if (carrierMenuShown) {
               carrierMenuShown = false;
               setLayout(R.layout.layout_country_selection);
            } else {
               // The fallback profile, if any, becomes current, and the backup profile also
               // becomes the standard one when digpEnabled; clearing hasPendingBilling means this
               // restore runs once.
               if (hasPendingBilling) {
                  if (profileManager.getFallbackProfile()!= null) {
                     if (digpEnabled) {
                        profileManager.setStandardProfile(profileManager.getBackupProfile());
                     }
                     profileManager.setCurrentProfile2(profileManager.getFallbackProfile());
                  }
                  hasPendingBilling = false;
                  setLayout(R.layout.layout_note_recovery);
               } else {
                  if (forceDemoStart) {
                     Start.currentActivity.exitApp();
                  } else {
                     setLayout(getStartLayout());
                  }
               }
            }
            break;

         case R.layout.layout_sms_sending:
         case R.layout.layout_confirm_resetage:

            // These layouts do not allow going back
           AppPrefs.showMessage(Start.currentActivity.getString(R.string.CANNOT_BACK));

            break;

         case R.layout.layout_help:
            AppPrefs.log(" DemoUnlock.isGetUnlockGame  " + false);
            // Back from help returns to code entry only when the demo is forced and help was
            // opened from code entry; otherwise it falls through to the start layout.
            if (forceDemoStart && lastLayoutId == R.layout.layout_input_code) {
               setLayout(R.layout.layout_input_code);
               break;
            }
         case R.layout.layout_will_play_demo:
             setLayout(getStartLayout());
            break;




         case R.layout.layout_input_code:
            // The partial code is discarded so code entry starts empty.
            enteredCode = "";
            setLayout(getStartLayout());
            break;





         case R.layout.layout_acceptance_link:
            // No going back from the acceptance link
            AppPrefs.showMessage(Start.currentActivity.getString(R.string.CANNOT_BACK));
            break;

         case R.layout.layout_sms_wait_unlock:
         case R.layout.layout_install:
         case R.layout.layout_sms_sent_sucess:

         case R.layout.layout_sms_game_not_available:
         case R.layout.layout_main_menu:
            // On these screens back exits in forced-demo mode; otherwise smsEnabled is set before
            // the initial dialog is shown again.
            if (forceDemoStart) {
               Start.currentActivity.exitApp();
            } else {
               smsEnabled = true;
               showInitialDialog();
            }break;
         case R.layout.layout_sms_confirm:
            // Only a "United Kingdom" profile, compared without case, with the wrapper active
            // resumes the full game; every other profile returns to the buy menu.
            if (SMS.wrapperActive && getProfileField(2).equalsIgnoreCase("United Kingdom")) {
               comeBackFullGame2();
            } else {
               setLayout(R.layout.layout_sms_buy_menu);
            }
            break;

         case R.layout.layout_operator:
            // In forced-demo mode back exits; otherwise control falls through to the home-screen
            // case.
            if (forceDemoStart) {
               Start.currentActivity.exitApp();
               break;
            }
         case R.layout.layout_gameloftlogo:
         case R.layout.layout_language_selection:
         {
            // Go to the home screen
            Intent homeIntent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME");
            // The activity is not finished; the home intent only moves it to the background.
            Start.currentActivity.startActivity(homeIntent);
            break;
         }

         case R.layout.layout_sms_sent_failed:
         case R.layout.layout_sms_sent_sucess_igp:

            // These screens exit when the wrapper is active or the demo is forced; otherwise they
            // reopen the initial dialog.
            if (SMS.wrapperActive || forceDemoStart)
            {Start.currentActivity.exitApp();}
            else
            {
               smsEnabled = true;
               showInitialDialog();
            }
            break;

         case R.layout.layout_note_recovery:
            if (!forceDemoStart) {
               setLayout(R.layout.layout_main_menu);
            } else {
               // return to Unlock game menu
               setLayout(R.layout.layout_input_code);

            }
            break;

         case R.layout.layout_recover_igp:
         case R.layout.layout_recover_igp_mo:
            setLayout(R.layout.layout_main_menu);
            break;



         case R.layout.layout_sms_change_sim:
            setLayout(R.layout.layout_sms_sent_failed);
            break;


         case R.layout.layout_legal:

            // With the wrapper active in state 3, back goes to the main menu. Otherwise help is
            // shown only when airtelSupport or blueDesign is set and neither hasPendingBilling nor
            // inboxChecked is; the buy-menu path clears inboxChecked.
            if (SMS.wrapperActive && SMS.wrapperState == 3){
               setLayout(R.layout.layout_main_menu);
            } else {
               if ((airtelSupport || blueDesign) && !hasPendingBilling && !inboxChecked) {
                  setLayout(R.layout.layout_help);
            }
            else {
               inboxChecked = false;
               setLayout(R.layout.layout_sms_buy_menu);}
            }
            break;


         case R.layout.layout_legal_glclub:
            if (blueDesign) {
               setLayout(R.layout.layout_help);
            }
            else {
               setLayout(R.layout.layout_sms_buy_menu);}
            break;

         case R.layout.layout_join_glclub:
            setLayout(R.layout.layout_sms_buy_menu);
            break;
         case R.layout.layout_glclub_more_tyc:
            setLayout(R.layout.layout_glclub_tyc);
            break;
         case R.layout.layout_glclub_tyc:
            setLayout(R.layout.layout_sms_buy_menu);
            break;



         case R.layout.layout_demo_ended:
            smsEnabled = true;
            showInitialDialog();
            break;
         case R.layout.layout_unlocked:
         case R.layout.layout_unlocked_silent:
            // A pending acceptance link is shown before the game starts.
            if (acceptanceLinkPending) {
               setLayout(R.layout.layout_acceptance_link);
            }
            else {
               startFullGame2();
            }

            // The SMS receiver is unregistered whichever target was chosen; if unregistering
            // throws, for example because it is not registered, the exception is only logged and
            // smsReceiverRegistered keeps its old value.
            try {
               Start.currentActivity.unregisterReceiver(Start.smsReceiver);
               Start.smsReceiverRegistered = false;
            }
            catch (Exception exception) {
               AppPrefs.log( "********* button_play_full_game: Cannot unregisterReceiver: Exception: " + exception);
            }

            break;

         default:

            break;
      }
      return false;
   }

   /**
    * Refreshes billingEnabled from FeatureFlags, clears the wrapper and sent flags, and saves
    * PREFERENCES_DEMO_APPLICATION_END as false. Unless customEndDemo is set, it starts the
    * activity named by config_wrapper_activity in packageName2, sets result 274 and posts a
    * DemoEndedRunnable to the main looper. demoActive is cleared on every path.
    */
   public final void markDemoEnded() {
      billingEnabled = FeatureFlags.enabled;
      demoEnded = true;
      SMS.wrapperActive = false;
      SmsFlags.sentFlag = false;
      // Created lazily; an instance made earlier is kept.
      if (DemoFlow.billingHelper == null) {
         DemoFlow.billingHelper = SMSLocaleManager.getInstance(Start.currentActivity);
      }
      AppPrefs.log( "SMSModel: ***** setDemoEnded() *****");

      EventTracker.sessionKey = 159741;

      AppPrefs.save("PREFERENCES_DEMO_APPLICATION_END", false);


         if (!customEndDemo) {

             ComponentName localComponentName = new ComponentName(DemoFlow.packageName2, Start.currentActivity.getResources().getString(R.string.config_wrapper_activity));
             Intent localIntent = new Intent();
             localIntent.setComponent(localComponentName);
             localIntent.addFlags(0x20020000);
             // Launching the next activity
             AppPrefs.getCurrentActivity().startActivity(localIntent);

             AppPrefs.log(" DEMO_ENDED_ID setDemoEnded ");
             Start.currentActivity.setResult(274);


             // Posting defers the runnable until this method and the startActivity call have
             // returned to the main loop.
             Handler localHandler = new Handler(Looper.getMainLooper());
             localHandler.post(new DemoEndedRunnable(this));
         }
      demoActive = false;
     }

   /**
    * Chooses the first screen to show, or launches the game directly.
    */
   public final void routeToInitialScreen(){

      // checkInfoPushExtra runs first; both layout ids are then seeded with the operator screen so
      // back handling starts from a known state.
      checkInfoPushExtra(true);

      currentLayoutId = R.layout.layout_operator;
      lastLayoutId = R.layout.layout_operator;
      int howOldTheUserIs = GameHelper.getShareAgeValue();
      // An age of zero or less counts as unknown and shows the age gate when the gate is enabled
      // and either required or the game is already unlocked.
      if (ageGateEnabled2 && (ageGateRequired || AppPrefs.getBoolean("PREFERENCES_GAME_UNLOCKED")) && howOldTheUserIs <= 0) {

         if (!ageGateRetryable || ageAttempts > 2) {
            setLayout(R.layout.layout_age_gate);
            return;
         }
      }
     else
      if (ageGateEnabled2 && ageGateRequired && howOldTheUserIs > 0) {
         // The demographics event is sent once; the saved preference blocks later sends.
         if (!AppPrefs.getBoolean("PREFERENCES_USER_SENT_EVENT_AGE") && howOldTheUserIs >= 0) {
            AppPrefs.save("PREFERENCES_USER_SENT_EVENT_AGE", true);

            EventTracker.trackUserDemographics(howOldTheUserIs, ActivityWrapper.getDemographicInfo());
         }
      }
      // A promoIndex other than -1 is used directly as the layout to show, skipping the unlock
      // checks below.
      if (gloftClubRedirect && (PromoConfig.promoIndex != -1)) {
         setLayout(PromoConfig.promoIndex);
      }
      else {
         if ( !SMS.wrapperActive && !AppPrefs.getBoolean("PREFERENCES_GAME_UNLOCKED"))
         {


            if (digpEnabled) {
               String promoTime = AppPrefs.getString("PromoTime");

               AppPrefs.log(" Cheat Promo Time =  " + promoTime);
               // A missing or empty PromoTime leaves the saved period and cheat flag untouched;
               // otherwise it must be an integer string for Integer.parseInt.
               if (promoTime != null && !promoTime.equalsIgnoreCase("") ) {
                  lastSmsTime = Integer.parseInt(promoTime);
                  AppPrefs.save("PREFERENCES_FULL_PRICE_PERIOD_IN_DAY", lastSmsTime*60L);
                  AppPrefs.save("PREFERENCES_CHEAT_PROMO_TIME", true);
               }
               // The demo unlock is scheduled only outside the promo state.
               if (!isPromoState) {
                  GameHelper.scheduleDemoUnlock();
               }
            }

            if (forceDemoStart) {
                  AppPrefs.log(  "SMSModel: ***** startGame() ***** " );
                  // On API 23 and later with a current activity, the game resumes through
                  // comeBackFullGame2; otherwise the launch intent is built here.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && AppPrefs.getCurrentActivity() != null) {
                     comeBackFullGame2();
                  } else {
                  demoRequested = false;

                  if (billingHelper == null)
                  {
                     billingHelper = SMSLocaleManager.getInstance(Start.currentActivity);
                  }
                   SMSLocaleManager.restoreDefaultLocalization();
                  // packageName2 and activityClassName must already be set, since they name the
                  // component to start.
                  ComponentName localComponentName = new ComponentName(packageName2, activityClassName);
                  AppPrefs.save("PREFERENCES_DIGP_STARTED", true);

                  Intent localIntent = new Intent();
                  localIntent.setComponent(localComponentName);
                  localIntent.addFlags(0x20020000);
                  if (pushBundle != null) {
                     Bundle data = pushBundle. getBundle("pn_data_bundle");
                     if (data != null) {
                        localIntent.putExtra("pn_data_bundle", data);
                        localIntent.putExtra("START_FROM_PUSH", true);
                        if (pushBundle.getString("pn_title") != null) {
                           localIntent.putExtra("pn_title", pushBundle.getString("pn_title"));
                        }
                     }
                  }

                  // Defaulting to false means a missing unlock preference marks the launch as a
                  // demo.
                  if (!AppPrefs.getBooleanOrDefault("PREFERENCES_GAME_UNLOCKED", false)) {
                     localIntent.putExtra("IS_DEMO", "demo");
                  }

                  // With compactButtons set no activity starts, yet demoLaunched is still set and
                  // this activity still finishes.
                  if (!compactButtons) {
                     // Launching the next activity
                     Start.currentActivity.startActivity(localIntent);
                  }
                  if (adsEnabled) {
                     SmsFlags.sentFlag = false;
                     SmsFlags.status = 0;
                  }

                  demoLaunched = true;
                  Start.currentActivity.finish();
                  }



            }
         }
         // This also runs after the block above; when that block launched the demo, the game was
         // not unlocked, so the else branch below still runs.
         if (AppPrefs.getBoolean("PREFERENCES_GAME_UNLOCKED") && !SMS.wrapperActive) {
            if (acceptanceLinkPending && !AppPrefs.getBoolean("PREFERENCES_USER_SENT_EVENT_AGE")) {
               setLayout(R.layout.layout_acceptance_link);
            } else {
               startFullGame2();
            }
         }
         else {

            // ageGateRequired forces SMS.wrapperFlagK on, and that flag makes the non-wrapper path
            // start the full game.
            if (ageGateRequired) {
               SMS.wrapperFlagK = true;
            }
            if (!SMS.wrapperActive) {
               currentLayoutId = R.layout.layout_operator;
               lastLayoutId = R.layout.layout_operator;
               if (SMS.wrapperFlagK ) {startFullGame2();
               }
               billingEnabled = FeatureFlags.enabled;
            }
            else {
               if (SMS.wrapperActive) {
                  // With the wrapper active, updateLayoutForState picks the screen from the
                  // wrapper's state.
                  updateLayoutForState();
               }
            }
         }
      }

   }
}
