package com.solsatra.android.GloftSMIF.screen800x480;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.android2d.billing.FedBilling;
import com.solsatra.android2d.facebook.FacebookFacade;
import com.solsatra.android2d.facebook.FbUser;
import com.solsatra.android2d.igp.IGP;
import com.solsatra.android2d.igp.IGPLoading;
import com.solsatra.android2d.igp.MixUpdateTask;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.popup.PopUpManager;
import com.solsatra.android2d.popup.SurveyBridge;

import javax.microedition.lcdui.Display;

/**
 * <p>The game. GloftSMIF.startApp builds it once per start with the MIDlet and its display; start runs
 * its frame loop on a thread of its own, in the J2ME way: each frame reads the input, updates the
 * screen or the run, and paints it, Features.ANIM_FPS times a second, until exit. The system pause
 * interrupts the loop (GloftSMIF.pauseApp) and the next start resumes it.</p>
 *
 * <p>The game's state is static and read by the objects, scripts and screens as GameManager.x
 * (GameState.x in LevelSegment); GLLib, its base, is the engine library, so its statics are
 * reached here too.</p>
 */
public class GameManager extends GLLib implements Runnable
{
   // Lifecycle and frame loop (G6)

   /** The game the last GloftSMIF.startApp built; null again once exit has run. */
   static GameManager instance;

   /** The MIDlet (the game's activity) and its display. */
   final GloftSMIF midlet;
   final Display display;

   private Thread thread;
   /** Cleared by exit: the loop ends after the frame it is in. */
   private volatile boolean running;

   /** Less than 2 MB of internal storage is free (GloftSMIF.startApp reads it at start). */
   public static boolean lowStorage;
   /** Set while a screen of the game's own covers it, so that the pause it brings does not interrupt the game once. */
   public static boolean skipInterruptOnce;
   /** The target score a run starts from, held encoded as the run's score counters are (read by PlayScreen's static init). */
   static Counter defaultTarget = new Counter(0);

   /** Frames since the game was built; Hud scripts stamp their slots with it. */
   public static int frameCount;
   /** The same count, as DialogPlayer saves it. */
   public static int frameCounter;
   /** Milliseconds of the current frame for the timers of objects and scripts, 0 while paused. */
   public static int frameDelta;
   /** Milliseconds the animations of objects advance by in the current frame, 0 while paused. */
   public static int frameStep;
   /** Frames and milliseconds played in the current level. */
   public static int levelFrames;
   public static int levelTime;
   /** The run's wave clock in milliseconds (PlayScreen.computeWave folds it into one period). */
   public static int waveTimer;
   /** Multiplies the frame lengths that timers wait for. */
   public static int timeScale = 1;

   /** The run's speed in percent: baseSpeedPercent, lowered for boostTimer frames after a revive. */
   public static int speedPercent = 100;
   public static int baseSpeedPercent = 100;
   public static int boostTimer;
   /** Each raise of the base speed and its ceiling. */
   public static int speedIncrement = 5;
   public static int speedLimit = 150;
   /** Scripts and actors step faster or slower with speedPercent while this is set. */
   public static boolean speedScaled;
   /** A second speed scale for the camera and scrolling actors. */
   public static boolean speedScaleEnabled;
   public static int speedScalePercent = 100;
   /** Scales distances in percent (100: none). */
   public static int scalePercent = 100;
   /** Slow motion scales the player's steps. */
   public static boolean slowMotion;
   public static int slowMotionPercent = 50;
   /** A speed boost scales the moves of moving objects. */
   public static boolean speedBoost;
   public static int speedBoostPercent = 150;

   /** The game's state, a number the screens' widgets test. */
   public static int state;
   /** A state is waiting for its transition to end (setNextState). */
   public static boolean pendingState;
   private static int nextState = -1;
   /** The length in frames of the next transition, of the running one, and the frames left of it. */
   private static int transitionType;
   private static int transitionLength;
   private static int transitionFrames;

   /** The in-game pause (GameObject.pauseGame, setPaused). */
   public static boolean paused;
   /** A run is being played: the world, the player and the HUD update and draw. */
   public static boolean gameplayActive;

   /** The run in play: its mode (in a replay, 3, the level's objects leave out the rewards and checkpoints already taken). */
   static final class Session
   {
      int mode;
   }

   static Session session = new Session();

   public GameManager(GloftSMIF midlet, Display display)
   {
      this.midlet = midlet;
      this.display = display;
      instance = this;
      // A game built again in the same process starts at the title, without the run the last one
      // was quit in.
      gameplayActive = false;
      GameObject.setPaused(false);
      Hud.resetAll();
      GameObject.resetAll();
      PlayScreen.instance = null;
      setScreen(SCREEN_TITLE);
      // The CRM's actions come here, each as its type and data: a pop-up it asks for is shown when
      // it is there.
      eventListener = new EventListener() {
         public void onEvent(JsonObject action)
         {
            CrmManager crm = CrmManager.getInstance();
            JsonObject data = (JsonObject) action.get(EventKeys.DATA);
            if (crm.isPopupAvailable(data)) {
               crm.showPopup(data);
            }
         }
      };
      // Pop-ups show over the game's view; their assets download from the start on.
      SurveyBridge.initWebView();
      PopUpManager.getInstance().startUpdate(getAppProperty("GAME-IGP-CODE"), ActivityWrapper.getLocale());
      // The game's app at Facebook (its id and secret among the app properties).
      FacebookFacade.sendMessage(getAppProperty("FACEBOOK-APP-ID"), getAppProperty("FACEBOOK-APP-SECRET"));
   }

   /**
    * Starts the frame loop the first time and resumes it after an interrupt. While a purchase
    * holds the game (pauseForBilling) it stays interrupted until resumeAfterBilling.
    */
   public void start()
   {
      if (thread == null) {
         // The remote config: the default one (the game ships none) and the cached one, the
         // profile, then the backend's (frame starts the refresh once this has run).
         ConfigLoader.getInstance().startTask(new Object[] { Integer.valueOf(0), "/config", getTertiaryKey() });
         running = true;
         thread = new Thread(this, "GameManager");
         thread.start();
      } else {
         // The game comes back: a launch, resumed.
         trackEvent(EventKeys.typeLaunch, "resumed", "true");
      }
      if (!billingPaused) {
         resume();
      }
   }

   /** Lets the loop run frames again; the first frame after it does not count the time spent away. */
   static void resume()
   {
      tick();
      interrupted = false;
   }

   /**
    * The frame loop. While a purchase holds the game (pauseForBilling) it watches the store, and
    * goes on once the purchase is no longer under way (the store's state leaves 1), however it
    * ended.
    */
   public void run()
   {
      while (running) {
         long start = getTime();
         if (!interrupted) {
            frame();
         } else if (billingPaused && IapManager.getState() != 1) {
            resumeAfterBilling();
         }
         long left = 1000 / Features.ANIM_FPS - (getTime() - start);
         try {
            Thread.sleep(left > 0 ? left : 1);
         } catch (InterruptedException e) {
         }
      }
   }

   /** One frame: the clock, the input, the update, the paint, then the sounds, the CRM and the config. */
   static void frame()
   {
      tick();
      frameCount++;
      frameCounter++;
      frameDelta = paused ? 0 : frameTime;
      frameStep = frameDelta;
      if (gameplayActive && !paused) {
         levelFrames++;
         levelTime += frameTime;
         waveTimer += frameTime;
         if (countdownTime > 0) {
            countdownTime -= frameTime;
         }
      }
      updateInput();
      update();
      paint();
      SoundManager.updateSounds();
      updateSound();
      CrmManager.getInstance().tick(getTime() / 1000);
      ConfigLoader config = ConfigLoader.getInstance();
      if (config.taskFinished && config.taskType == 0) {
         config.taskFinished = false;
         // The CRM has the config it starts with: the game's launch.
         trackEvent(EventKeys.typeLaunch, "resumed", "false");
         config.startTask(new Object[] { Integer.valueOf(1), Integer.valueOf(1) });
      }
   }

   /**
    * The update: a transition counts down and then enters the next state; a run updates its world
    * (which makes its lists), the objects of its update list and its camera zones (each handles its
    * tick and advances its animation), then the camera follows the player; the scripts and the
    * dialog on top run unless the game is paused.
    */
   static void update()
   {
      if (transitionFrames > 0 && --transitionFrames == 0 && pendingState) {
         pendingState = false;
         changeState(nextState);
      }
      if (gameplayActive && !paused) {
         GameObject.loadInputState();
         GameObject.updateWorld(false);
         placeMaps();
         GameObject.updateSubObjects();
         // The boss, which the update list leaves out while it has flag 16, takes its tick here
         // while it is in the world, its bounds refreshed first as the list does.
         if (Actor.activeBoss != null && Actor.activeBoss.hasFlag(16) && !Actor.activeBoss.isRefreshRequested()) {
            Actor.activeBoss.getBounds();
            Actor.activeBoss.handleInput();
         }
         GameObject.updateDeferredObjects();
         updateTriggers();
         PlayScreen.instance.updateCameraTarget(0);
         Actor.cameraActor.updateCamera(0);
      }
      updateScreen();
      if (!paused) {
         Hud.updateAll();
      }
      DialogPlayer.updateActive();
      applyRunEnd();
   }

   /**
    * The level's trigger zones in view take their tick, each testing the player: the update list
    * leaves types 40 to 60 out, and the camera zones (43) run in the icon list.
    */
   private static void updateTriggers()
   {
      for (int i = 0; i < GameObject.entityCount; i++) {
         GameObject zone = GameObject.entities[i];
         if ((zone.type == 41 || zone.type == 44 || zone.type == 45) && GameObject.isOnScreen(zone.bounds)) {
            zone.handleInput();
         }
      }
   }

   /**
    * The paint, between enterGL and exitGL: the run's tile layers and objects, then the screen's
    * widgets, the dialog, and a transition's fade over all.
    */
   static void paint()
   {
      enterGL();
      if (gameplayActive) {
         SoundManager.drawTileLayer(graphics, 0, 0, -1);
         PlayScreen.drawBossIntro();
         GameObject.updateAll();
         drawIntro();
         PlayScreen.drawFlash();
         PlayScreen.drawPendingEffect();
      }
      paintScreen();
      DialogPlayer.drawAll();
      if (isTransitioning()) {
         fillRect(255 - transitionFrames * 255 / transitionLength << 24, 0, 0, screenWidth, screenHeight);
      }
      exitGL();
   }

   /**
    * The system pause has come (after interrupt unless skipInterruptOnce held it back): a run in
    * play goes to its pause, and the CRM hears the pause.
    */
   public void onLifecycleEvent()
   {
      if (gameplayActive && !paused) {
         GameObject.pauseGame();
      }
      trackEvent(EventKeys.typePause);
   }

   /** The system pause: the loop stops running frames and the sounds stop. */
   public static void interrupt()
   {
      interrupted = true;
      SoundManager.stopAllSounds();
   }

   /** Releases what the game holds before it ends: its sounds, the progress not saved yet, and the CRM saves its states. */
   public static void shutdown()
   {
      SoundManager.stopAllSounds();
      if (dirty) {
         saveProgress();
      }
      CrmManager.getInstance().shutdown();
   }

   /** Ends the frame loop; the next GloftSMIF.startApp builds a new game. */
   public static void exit()
   {
      GameManager game = instance;
      instance = null;
      eventListener = null;
      if (game != null && game.thread != null) {
         game.running = false;
         game.thread.interrupt();
         if (game.thread != Thread.currentThread()) {
            try {
               game.thread.join(1000);
            } catch (InterruptedException e) {
            }
         }
         game.thread = null;
      }
   }

   /** How many pointers (fingers) the game follows: two where the screen reports multi-touch. */
   public static int Pointer_GetNumPointers()
   {
      numPointers = ActivityWrapper.getContext().getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch") ? 2 : 1;
      return numPointers;
   }

   /** Takes the app's shown notifications away, as the game that they call for has started. */
   public static void StopPushNotification()
   {
      ((NotificationManager) ActivityWrapper.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
   }

   /** Enters a state. */
   static void setState(int s)
   {
      state = s;
   }

   /** Enters a state now and lets its screen take it up. */
   static void changeState(int s)
   {
      setState(s);
      onStateEntered();
   }

   static void setGameState(int s)
   {
      changeState(s);
   }

   /** The state to enter once the transition set by setTransitionType has run (applyNextState starts it). */
   static void setNextState(int s)
   {
      nextState = s;
      pendingState = true;
   }

   /** The length in frames of the transition to the next state; 0 enters it at once. */
   static void setTransitionType(int frames)
   {
      transitionType = frames;
   }

   static void applyNextState()
   {
      if (!pendingState) {
         return;
      }
      if (transitionType > 0) {
         transitionFrames = transitionLength = transitionType;
      } else {
         pendingState = false;
         changeState(nextState);
      }
   }

   /**
    * A new state starts without the input that led to it, and its widgets refresh. The states the
    * level's objects and scripts set finish the level: a trigger of kind 1 the player reaches (4),
    * a target felled (35, once its transition has run), and the level's end dialog (the one Hud
    * plays in dialog mode, from a trigger of kind 14) skipped (38). A dialog of a trigger of kind
    * 14 before the level's end (a cutscene at its start) skipped gives the run its HUD back.
    */
   static void onStateEntered()
   {
      clearInput();
      refreshInterface();
      if (state == 4 || state == 35 || state == 38 && !beforeLevelEnd()) {
         finishLevel();
      } else if (state == 38) {
         showInterface();
      }
   }

   /** A run's player has not reached the x where the level ends (its data row's [8]). */
   static boolean beforeLevelEnd()
   {
      return gameplayActive && (PlayScreen.instance.posX2 >> 8) - levelInfo.offsetX < levelData[8];
   }

   static boolean isTransitioning()
   {
      return transitionFrames > 0;
   }

   static boolean isPaused()
   {
      return paused;
   }

   /** A script has frozen the level: its actors stand still. */
   static boolean isFrozen()
   {
      return levelInfo.frozen;
   }

   // Calls from other parts (G6)

   /** Set while a purchase holds the game (IapManager.startBilling until the purchase ends, or onBillingResumed). */
   static boolean billingPaused;

   /** A purchase holds the game; the store wakes it (wakeupListener) when it resumes billing. */
   public static void pauseForBilling()
   {
      billingPaused = true;
      IapManager.wakeupListener = true;
      interrupt();
   }

   public static void resumeAfterBilling()
   {
      billingPaused = false;
      resume();
   }

   /** The store's federation data centre: the game keeps none, so the store uses its default. */
   public static String getPrimaryKey()
   {
      return null;
   }

   /** The device the purchases are made on. */
   public static String getSecondaryKey()
   {
      return ActivityWrapper.getDeviceId();
   }

   /** The game's client id at the store: its product id among the app properties. */
   public static String getTertiaryKey()
   {
      return GloftSMIF.instance.getAppProperty("GAME-PRODUCT-ID");
   }

   /** The CRM server's URL, as the store uses it: the game keeps none, so the store uses its own. */
   public static String getLocaleTag()
   {
      return null;
   }

   /** The game config, which carries the store's catalogue. */
   public static JsonObject getConfigJson()
   {
      return ConfigLoader.getInstance().gameConfig;
   }

   /** The player's session at the game's backend. */
   public static String getSessionToken()
   {
      return SecureGiftRequests.getAccessToken();
   }

   /** The server time of the store's catalogue: the game's clock, in milliseconds. */
   public static String getChannel()
   {
      return String.valueOf(getTime());
   }

   /** The catalogue names an item's icon: the store's list is drawn again. */
   public static void loadIcon()
   {
      refreshInterface();
   }

   /**
    * The last results of Facebook, as android.support.v4.a.r hands them on: the login (1 opened,
    * 2 error, 3 closed, 4 cancelled), a share (0 posted, 1 cancelled, 2 error), a game request (0
    * sent, 1 cancelled, 2 error, 3 sent to no friend); 0 and -1 while nothing is reported.
    */
   static int loginState;
   static int shareState = -1;
   static int requestState = -1;
   /** The friends the player has sent game requests to. */
   static int requestsSent;

   /** A login opened asks for the friends, as the Facebook screen shows them. */
   public static void reportFirst(int result)
   {
      loginState = result;
      if (result == 1) {
         FacebookFacade.sync();
      }
      refreshInterface();
   }

   public static void reportSecond(int result)
   {
      shareState = result;
      refreshInterface();
   }

   public static void reportThird(int result)
   {
      requestState = result;
      refreshInterface();
   }

   public static void onRequestsSent(String[] ids)
   {
      requestsSent += ids.length;
   }

   /** The player's Facebook name and picture have come: the screens show them. */
   public static void onUserInfoLoaded()
   {
      refreshInterface();
   }

   // More games and Facebook

   /** More games: the cross-promotion screens come over the game (IGPLoading, from the game); back from them returns to it. */
   static void openMoreGames()
   {
      final GloftSMIF activity = instance.midlet;
      activity.runOnUiThread(new Runnable() {
         public void run()
         {
            activity.startActivity(new Intent(activity, IGPLoading.class).putExtra("FROM_GAME", true));
         }
      });
   }

   /**
    * The Facebook screen is the friends' page (state 45): its label of text 79 shows the player's
    * name (customLabel), its cells from 8 on, one a row (slotTable's length over 2), the friends'
    * names (mainItems), each picture drawn beside its name (drawFacebook).
    */
   static final int STATE_FRIENDS = 45;
   static final int FRIEND_ROWS = 4;
   /** The buttons' values: log in, log out, share, invite the friends shown. */
   static final int FB_LOGIN = 1;
   static final int FB_LOGOUT = 2;
   static final int FB_SHARE = 3;
   static final int FB_INVITE = 4;
   /** The text a share and an invite carry. */
   static final int SHARE_TEXT = 1715;
   /** The player as the Facebook screen shows them, with their picture (the one shared texture). */
   static UserProfileProvider player;

   static void openFacebook()
   {
      setScreen(SCREEN_FACEBOOK);
      setState(STATE_FRIENDS);
      firstSlots = GameObject.cells;
      slotTable = new int[2];
   }

   /** The Facebook screen's buttons, through FacebookFacade. */
   static void onFacebookSelect()
   {
      switch (selectedValue) {
         case FB_LOGIN:
            FacebookFacade.login();
            break;
         case FB_LOGOUT:
            FacebookFacade.logout();
            player = null;
            mainItems = null;
            break;
         case FB_SHARE:
            // The title, the game's page, then the name, caption, quote and picture shareLink takes.
            FacebookFacade.publishFeed(getString(SHARE_TEXT), MixUpdateTask.mixServer + IGP.igpFolder + "/game/" + getAppProperty("GAME-IGP-CODE"), "", "", "", "", "", "", "");
            break;
         case FB_INVITE:
            if (mainItems != null) {
               FacebookFacade.sendInvites(mainItems, null, getString(SHARE_TEXT), "");
            }
            break;
      }
   }

   /** Each frame of the Facebook screen: the player once logged in, the friends once loaded. */
   static void updateFacebook()
   {
      customLabelActive = FacebookFacade.isLoggedIn();
      if (customLabelActive && player == null) {
         player = profile(FacebookFacade.getCurrentUser());
         player.cacheState = -2;
      }
      customLabel = player != null ? player.getName() : "";
      if (mainItems == null && FacebookFacade.isReady()) {
         UserProfileProvider[] friends = new UserProfileProvider[min(FacebookFacade.getFriendCount(), FRIEND_ROWS)];
         for (int i = 0; i < friends.length; i++) {
            friends[i] = profile(FacebookFacade.getFriend(i));
         }
         mainItems = friends;
      }
   }

   /** A Facebook user as the screens draw them (UserProfileProvider: with their picture). */
   static UserProfileProvider profile(FbUser user)
   {
      UserProfileProvider profile = new UserProfileProvider();
      profile.id = user.id;
      profile.fullName = user.fullName;
      return profile;
   }

   /** The pictures of the player and of the friends, left of their names, once they have come. */
   static void drawFacebook()
   {
      if (player != null) {
         drawPicture(player, GameObject.cells[1]);
      }
      for (int i = 0; mainItems != null && i < mainItems.length; i++) {
         drawPicture(mainItems[i], firstSlots[slotTable.length * i / 2 + 2 + 6]);
      }
   }

   static void drawPicture(UserProfileProvider user, GameObject name)
   {
      GLTexture picture = user.getProfile();
      if (picture != null) {
         drawImage(graphics, picture, name.posX - 150, name.posY, 6);
      }
   }

   /** The back key closes the soft keyboard: it is not the game's input. */
   public static void onKeyPreIme()
   {
      clearInput();
   }

   /** A CRM pop-up covers the game: a run in play pauses, and the touch that opened it is dropped. */
   public static void onPopUpShown()
   {
      clearInput();
      if (gameplayActive && !paused) {
         GameObject.pauseGame();
      }
   }

   /** A CRM event (a pointcut such as "pause"), which fires the actions waiting for it. */
   public static void trackEvent(String name)
   {
      CrmManager.getInstance().triggerEvent(name, new JsonObject());
   }

   /** A CRM event with the parameter its pointcut names (launch: resumed, level_up: level). */
   static void trackEvent(String name, String parameter, String value)
   {
      JsonObject data = new JsonObject();
      data.put(parameter, value);
      CrmManager.getInstance().triggerEvent(name, data);
   }

   /** A trace point of the run, with nothing to hand the CRM: it is logged. */
   public static void trackEvent()
   {
      debugLog("trackEvent");
   }

   /** The coins in the bank, as the coin messages show them. */
   public long getCurrentAmount()
   {
      return PlayScreen.getCoinsBank();
   }

   // Input (G7)

   /*
    * Keys are bits of one mask: bit n is the digit key n (1 << n), then 1024 up, 2048 down, 4096
    * left, 8192 right, 16384 fire, 32768 and 65536 the left and right soft keys, 0x20000 star and
    * 0x40000 pound (the device's back is the right soft key); the callers test a direction with its
    * digit (1028 is up or 2). The activity's events (GloftSMIF) set the input side; each frame
    * updateInput takes it over, so a press is seen by wasKeyPressed in exactly one frame and by
    * isKeyDown until the release.
    *
    * Each followed pointer (finger) has a position and a phase in the frame: 1 pressed, 2
    * released, 3 dragged, 4 held still, 0 none. The frame's pressed keys and pointers are kept in
    * GLLib, whose isKeyPressed, isTouchInRect and isPointerReleased read them.
    */
   static final int KEY_FIRE = 16384;
   private static final int[] KEY_CODES = {
      KeyEvent.KEYCODE_DPAD_UP, 1024, KeyEvent.KEYCODE_DPAD_DOWN, 2048,
      KeyEvent.KEYCODE_DPAD_LEFT, 4096, KeyEvent.KEYCODE_DPAD_RIGHT, 8192,
      KeyEvent.KEYCODE_DPAD_CENTER, KEY_FIRE, KeyEvent.KEYCODE_ENTER, KEY_FIRE,
      KeyEvent.KEYCODE_SOFT_LEFT, 32768, KeyEvent.KEYCODE_MENU, 32768,
      KeyEvent.KEYCODE_SOFT_RIGHT, 65536, KeyEvent.KEYCODE_BACK, 65536, KeyEvent.KEYCODE_STAR, 0x20000,
      KeyEvent.KEYCODE_POUND, 0x40000 };
   static final int TOUCH_PRESSED = 1;
   static final int TOUCH_RELEASED = 2;
   static final int TOUCH_DRAGGED = 3;
   static final int TOUCH_HELD = 4;

   /** The keys held, as this frame sees them (keysPressed, in GLLib, those pressed since the last frame). */
   static int keysDown;
   /** The same, as the events leave them for the next frame. */
   private static int keysDownIn;
   private static int keysPressedIn;

   /** How many pointers are followed (Pointer_GetNumPointers); GLLib keeps their position and phase in the frame. */
   static int numPointers = 1;
   private static int[] touchXIn = new int[MAX_POINTERS];
   private static int[] touchYIn = new int[MAX_POINTERS];
   private static boolean[] touchDownIn = new boolean[MAX_POINTERS];
   private static boolean[] touchPressedIn = new boolean[MAX_POINTERS];
   private static boolean[] touchReleasedIn = new boolean[MAX_POINTERS];
   private static boolean[] touchMovedIn = new boolean[MAX_POINTERS];

   /** Cleared by a script (disableControls): the run takes no jump or attack. */
   public static boolean touchEnabled = true;
   /** The run takes no attack while set. */
   public static boolean actionLocked;
   /** Input is locked while a transition runs. */
   public static boolean inputLocked;
   /** A key or a touch came this frame: a hint that waits for it is confirmed. */
   public static boolean hintKeyPressed;
   /** In the bonus stage, the pose the player answers with (1 left, 2 up or middle, 3 right; 0 none) and the frames it has been shown. */
   public static int wishInput;
   public static int wishTimer;
   /** The run plays itself, without the player's input (no mode of the game sets it). */
   public static boolean autoPlay;
   /** The player holds the run still (no dash while it holds); a reset of the player lets go. */
   public static boolean holdActive;

   /** The mask of an Android key code; 0 for the keys the game does not use. */
   static int keyMask(int keyCode)
   {
      if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
         return 1 << keyCode - KeyEvent.KEYCODE_0;
      }
      for (int i = 0; i < KEY_CODES.length; i += 2) {
         if (KEY_CODES[i] == keyCode) {
            return KEY_CODES[i + 1];
         }
      }
      return 0;
   }

   static synchronized void keyPressed(int keyCode)
   {
      int m = keyMask(keyCode);
      keysDownIn |= m;
      keysPressedIn |= m;
   }

   static synchronized void keyReleased(int keyCode)
   {
      keysDownIn &= ~keyMask(keyCode);
   }

   /** A touch event of the activity, in screen pixels, taken to the game's 800 x 480. */
   static void onTouch(MotionEvent e)
   {
      DisplayMetrics m = ActivityWrapper.getContext().getResources().getDisplayMetrics();
      int action = e.getActionMasked();
      for (int i = 0; i < e.getPointerCount(); i++) {
         if (action != MotionEvent.ACTION_MOVE && i != e.getActionIndex()) {
            continue;
         }
         int x = (int) e.getX(i) * screenWidth / m.widthPixels;
         int y = (int) e.getY(i) * screenHeight / m.heightPixels;
         int id = e.getPointerId(i);
         if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            pointerPressed(id, x, y);
         } else if (action == MotionEvent.ACTION_MOVE) {
            pointerDragged(id, x, y);
         } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
               || action == MotionEvent.ACTION_CANCEL) {
            pointerReleased(id, x, y);
         }
      }
   }

   static synchronized void pointerPressed(int id, int x, int y)
   {
      if (id < numPointers) {
         touchXIn[id] = x;
         touchYIn[id] = y;
         touchDownIn[id] = true;
         touchPressedIn[id] = true;
      }
   }

   static synchronized void pointerDragged(int id, int x, int y)
   {
      if (id < numPointers && touchDownIn[id]) {
         touchMovedIn[id] |= x != touchXIn[id] || y != touchYIn[id];
         touchXIn[id] = x;
         touchYIn[id] = y;
      }
   }

   static synchronized void pointerReleased(int id, int x, int y)
   {
      if (id < numPointers && touchDownIn[id]) {
         touchXIn[id] = x;
         touchYIn[id] = y;
         touchDownIn[id] = false;
         touchReleasedIn[id] = true;
      }
   }

   /**
    * Takes over the input of the frame. A key pressed and released within one frame is down in
    * it; a pointer pressed and released within one frame is pressed in it and released in the
    * next.
    */
   static synchronized void updateInput()
   {
      keysPressed = keysPressedIn;
      keysPressedIn = 0;
      keysDown = keysDownIn | keysPressed;
      for (int i = 0; i < MAX_POINTERS; i++) {
         touchX[i] = touchXIn[i];
         touchY[i] = touchYIn[i];
         if (touchPressedIn[i]) {
            touchPhase[i] = TOUCH_PRESSED;
            touchPressedIn[i] = false;
         } else if (touchReleasedIn[i]) {
            touchPhase[i] = TOUCH_RELEASED;
            touchReleasedIn[i] = false;
         } else if (touchDownIn[i]) {
            touchPhase[i] = touchMovedIn[i] ? TOUCH_DRAGGED : TOUCH_HELD;
         } else {
            touchPhase[i] = 0;
         }
         touchMovedIn[i] = false;
      }
      inputLocked = isTransitioning();
      hintKeyPressed = isAnyKeyPressed();
      if (wasKeyPressed(4112) || isTouchInRect(MAX_POINTERS, TOUCH_PRESSED, 0, 0, screenWidth / 3, screenHeight)) {
         wishInput = 1;
      } else if (wasKeyPressed(1028) || isTouchInRect(MAX_POINTERS, TOUCH_PRESSED, screenWidth / 3, 0, screenWidth * 2 / 3, screenHeight)) {
         wishInput = 2;
      } else if (wasKeyPressed(8256) || isTouchInRect(MAX_POINTERS, TOUCH_PRESSED, screenWidth * 2 / 3, 0, screenWidth, screenHeight)) {
         wishInput = 3;
      }
      wishTimer++;
   }

   static boolean isKeyDown(int mask)
   {
      return (keysDown & mask) != 0;
   }

   static boolean wasKeyPressed(int mask)
   {
      return (keysPressed & mask) != 0;
   }

   /** The keys count as released until they are pressed again. */
   static synchronized void releaseKey(int mask)
   {
      keysDown &= ~mask;
      keysPressed &= ~mask;
      keysDownIn &= ~mask;
      keysPressedIn &= ~mask;
   }

   /** Holding the keys no longer counts: they are down again only when pressed again (a press in this frame stays). */
   static synchronized void clearKeyState(int mask)
   {
      keysDown &= ~mask;
      keysDownIn &= ~mask;
   }

   /** Forgets every key and touch, held ones included, until they are pressed again. */
   static synchronized void clearInput()
   {
      releaseKey(-1);
      for (int i = 0; i < MAX_POINTERS; i++) {
         touchPhase[i] = 0;
         touchDownIn[i] = touchPressedIn[i] = touchReleasedIn[i] = touchMovedIn[i] = false;
      }
   }

   /** A key, or a touch of the screen, was pressed this frame. */
   static boolean isAnyKeyPressed()
   {
      return keysPressed != 0 || isTouchInRect(MAX_POINTERS, TOUCH_PRESSED, 0, 0, screenWidth, screenHeight);
   }

   /** The key a dialog waits for (its action mask) was pressed this frame. */
   static boolean isActionPressed(int mask)
   {
      return wasKeyPressed(mask);
   }

   /** A soft key skips a cutscene. */
   static boolean isSkipPressed()
   {
      return wasKeyPressed(32768 | 65536);
   }

   static boolean isInputLocked()
   {
      return inputLocked;
   }

   /** A pointer is on the screen. */
   static boolean isTouching()
   {
      for (int i = 0; i < MAX_POINTERS; i++) {
         if (touchPhase[i] == TOUCH_PRESSED || touchPhase[i] == TOUCH_DRAGGED || touchPhase[i] == TOUCH_HELD) {
            return true;
         }
      }
      return false;
   }

   /** A pointer on the screen is inside the rectangle {x, y, width, height} (a widget's bounds, GameObject.initBounds). */
   static boolean isTouchInside(int[] rect)
   {
      int x2 = rect[0] + rect[2];
      int y2 = rect[1] + rect[3];
      return isTouchInRect(MAX_POINTERS, TOUCH_PRESSED, rect[0], rect[1], x2, y2)
            || isTouchInRect(MAX_POINTERS, TOUCH_DRAGGED, rect[0], rect[1], x2, y2)
            || isTouchInRect(MAX_POINTERS, TOUCH_HELD, rect[0], rect[1], x2, y2);
   }

   static void enableControls()
   {
      touchEnabled = true;
   }

   static void disableControls()
   {
      touchEnabled = false;
   }

   /** The player answered the bonus stage's pose (PlayScreen.keyToIndex) with the same one; the answer is used up. */
   static boolean checkCombo(int index)
   {
      if (wishInput == 0 || wishInput != index) {
         return false;
      }
      wishInput = 0;
      return true;
   }

   // Screens, modes, UI and shop (G10)

   /*
    * The front end: the title, the main menu and the screens it opens (the level select map, the
    * shop, the options, more games and Facebook), a run with its HUD, its pause, the continue
    * screen a run offers when the player falls (PlayScreen opens screen 12), and the results.
    * Each is a screen of widgets (GameObject.cells) made from its layout in the game data
    * (loadLayout), which draw themselves; the screen's buttons are selected by the DPAD, fire,
    * back and touch (driveButtons), and the screen reacts to the one selected (onSelect). The
    * code names screen 12 only; the other ids are the project's choice among those the widgets
    * test. The shop is shown in state 23, which its rows test, and the results in state 48, whose
    * texts 15 and 16 show the run's distance and score.
    */
   static final int SCREEN_TITLE = 1;
   static final int SCREEN_MENU = 3;
   static final int SCREEN_MAP = 15;
   static final int SCREEN_RUN = 8;
   static final int SCREEN_PAUSE = 19;
   static final int SCREEN_CONTINUE = 12;
   static final int SCREEN_RESULTS = 20;
   static final int SCREEN_SHOP = 21;
   static final int SCREEN_OPTIONS = 4;
   static final int SCREEN_MORE_GAMES = 10;
   static final int SCREEN_FACEBOOK = 2;
   static final int STATE_SHOP = 23;
   static final int STATE_RESULTS = 48;
   /** The mode screen (Play: the modes the level map's levels are played in), and the layout of the run's HUD in the endless mode. */
   static final int SCREEN_MODES = 13;
   static final int ENDLESS_HUD = 14;
   /** The id of a layout's back button, which the right soft key and the device's back select. */
   static final int BACK_BUTTON = 99;
   /**
    * The options' screens of the languages and of the characters, the ids of its sound and music
    * toggles, and the ids of the texts on them, which show the setting (showSettings).
    */
   static final int SCREEN_LANGUAGE = 6;
   static final int SCREEN_CHARACTER = 7;
   static final int SOUND_TOGGLE = 3;
   static final int MUSIC_TOGGLE = 5;
   static final int SOUND_TEXT = 2110;
   static final int MUSIC_TEXT = 2111;
   /** The words the toggles show: sound on, sound off, music on, music off. */
   static final int TOGGLE_WORDS = 1730;

   /** The screen shown. */
   public static int screenId;

   /** The run's mode; the mode checks below test it (3 is a replay, which PlayScreen's objects skip rewards in). */
   static final int MODE_STORY = 0;
   static final int MODE_ENDLESS = 1;
   static final int MODE_CHALLENGE = 2;
   static final int MODE_REPLAY = 3;
   static final int MODE_TUTORIAL = 4;
   static final int MODE_ALTERNATE = 5;
   public static int gameMode;
   public static int currentMode;
   /** The mode chosen on the mode screen, which the level map's levels are played in. */
   static int chosenMode;

   /** The bonus stage of the run is on, the level has one, and its bonus target may still be offered. */
   public static boolean bonusStageActive;
   public static boolean bonusStage;
   public static boolean bonusAvailable;
   /** The tutorial's step (-1 none), and a tutorial dialog that closes it when it ends. */
   public static int tutorialStep = -1;
   public static boolean tutorialPending;

   /** A run's end is asked for during the update and done after it; a game over waits for the player's fall. */
   private static boolean runEnding;
   public static boolean gameOverPending;
   /** The level was finished (not lost), and the continues used in the run. */
   static boolean levelFinished;
   static int continuesUsed;
   /** The run's flags: 1 no bonus score, 128 the run is under way (the player moves, PlayScreen.applyOffsets), 262144 the run was lost. */
   static int runFlags;
   /** The entry picked on a menu (-1 none yet). */
   public static int menuSelection = -1;

   /** The widgets of the run's HUD: the widgets of its screen, kept while its pause or the continue screen shows. */
   public static GameObject[] hudItems;
   /** The object the hint icon is drawn from: the HUD's first widget. */
   public static GameObject hud;
   /** The screen's widgets show; a script hides them during cutscenes (interfaceHidden is the script's own note). */
   static boolean interfaceVisible = true;
   public static boolean interfaceHidden;
   static int interfaceMode;
   private static boolean interfaceRefresh;
   public static boolean panelVisible;
   /** The overlay a script starts over the screen, the state it is left out in, and whether it is hidden. */
   public static boolean overlayVisible;
   public static int overlayState;
   public static boolean hideOverlay;

   /** The shop's widgets, widgetsPerRow to an item. */
   public static GameObject[] shopWidgets;
   public static int widgetsPerRow;
   /** A grid of entries: its columns, the cursor, and the columns chosen and hovered (-1 none). */
   public static GameObject[] gridEntries;
   public static int gridColumns = 1;
   public static int gridCursor;
   public static int selectedColumn = -1;
   public static int hoverColumn = -1;
   public static int hoverEntryColumn;
   /** What was selected: the level on the map, the widget (select) with its id, value and target. */
   public static int selectedIndex;
   public static GameObject selectedObject;
   public static GameObject activeObject;
   public static int selectedId;
   public static int selectedValue;
   public static int selectedTarget = -1;
   /** The three selection slots: the slot a selection goes to, what each holds, their counts and states. */
   public static int selectionSlot;
   public static int slotSelection0;
   public static int slotSelection1;
   public static int slotSelection2;
   public static int currentSlot;
   public static int slot0Count;
   public static int slot1Count;
   public static int slot2Count;
   public static int slot0State;
   public static int slot1State;
   public static int slot2State;
   public static int slotState0;
   public static int slotState1;
   public static int slotState2;
   public static boolean slot1Active;
   public static boolean slot2Active;
   public static int[] slotFlags = new int[3];
   /** The widgets of a selection and the states of the entities placed (id, state pairs), the variant shown and the entity groups. */
   public static int[] assignedStates = new int[0];
   public static int[] variantStates = new int[0];
   public static int variantIndex;
   public static int[][] groups = new int[0][];
   /** The widget that has the focus; the highlight of widgets (shown, allowed, forced, a button's), the page locked. */
   static GameObject focused;
   public static boolean highlightState;
   public static boolean highlightAllowed;
   public static boolean highlightForced;
   public static boolean buttonHighlighted;
   public static boolean lockedState;
   /** Pickups made from the level's records are not selected (taken) by themselves: set by a run (startLevel). */
   public static boolean suppressAutoSelect;
   /** Lists of two kinds on list screens: widgets in rows of a stride, with their names, values and counts. */
   public static boolean useFirstList = true;
   public static GameObject[] firstSlots;
   public static int firstStride;
   public static int firstCount;
   public static GameObject[] secondSlots;
   public static int secondStride;
   public static int secondCount;
   public static int[] slotTable = new int[0];
   public static String[][] nameTable = new String[2][0];
   public static String[][] valueTable = new String[2][0];
   public static int[][] counts = new int[2][0];
   public static String[][] extraTable = new String[2][0];
   public static boolean useMainItems = true;
   public static UserProfileProvider[] mainItems;
   public static UserProfileProvider[] altItems;
   public static String emptyText = "";
   /** Widgets that scroll by scrollPos, and widgets kept in place; the offset of the cells. */
   public static GameObject[] scrollItems = new GameObject[0];
   public static GameObject[] fixedItems = new GameObject[0];
   public static boolean scrolling;
   public static int scrollPos;
   public static int cellOffsetX;
   /** The widgets are placed by the camera as the world is. */
   public static boolean useCamera;
   public static boolean extraVisible;

   /** Hints: one shows (its text the alternate one), hints are on, the hints closed so far, which side. */
   public static boolean hintVisible;
   public static boolean altHintMode;
   public static boolean showHints = true;
   public static int hintCounter;
   public static boolean hintOnLeft;
   /** The text of the hint shown. */
   static int hintTextId = -1;
   /** The level data marks a hint actor with this mode (attrs[12]). */
   static final int HINT_ACTOR_MODE = 3;

   /** Dialogs waiting for the one shown to end, as (first, last text) pairs; the cutscene that shows one. */
   private static short[] dialogQueue = new short[16];
   private static int dialogQueueSize;
   public static Hud cinematic;
   /** A script has stopped (Hud). */
   public static boolean scriptStopped;

   /** The reward shown ("+ amount") and its frames left; whether it shows as a pop-up; a reward picked up in the level and given. */
   static int rewardShown;
   static int rewardFrames;
   public static boolean rewardPopupEnabled;
   public static boolean rewardPending;
   public static boolean rewardGiven;

   /** A flash of colour over the screen: its colour, times (in, hold, out, in ms) and the time it has run. */
   private static int flashColor;
   private static int flashIn;
   private static int flashHold;
   private static int flashOut;
   private static int flashTime = -1;
   /** The colour fillScreen fills with. */
   static int fillColor;

   /** The view's scale (75 draws at 800 px, the distances the actors test scale with it), and distances in percent. */
   public static int screenScale = 75;
   /** The script coordinates' scales: [7]/[8] for x, [9]/[10] for y (the screen over the 800 x 480 they were made for). */
   public static int[] screenParams = { 0, 0, 0, 0, 0, 0, 0, Features.screenWidth, 800, Features.screenHeight, 480 };

   /**
    * Shows a screen: its widgets are built anew from its layout, nothing is selected, and it
    * starts without the input that led to it. The shop is shown in state 23, the results in
    * state 48, every other screen in state 0; the shop opens with the store's catalogue
    * (openShop). The run's HUD keeps its widgets (hudItems) while its pause or the continue
    * screen shows over the run.
    */
   static void setScreen(int screen)
   {
      screenId = screen;
      setState(screen == SCREEN_SHOP ? STATE_SHOP : screen == SCREEN_RESULTS ? STATE_RESULTS : 0);
      GameObject.clearStageObjects();
      selectedObject = activeObject = null;
      menuSelection = -1;
      interfaceVisible = true;
      loadLayout(screen);
      if (screen == SCREEN_RUN) {
         hudItems = (GameObject[]) GameObject.cells.clone();
      }
      onStateEntered();
      if (screen == SCREEN_SHOP) {
         openShop();
      }
   }

   /**
    * Creates the screen's widgets, the records of its layout, into the screen's list (GameObject
    * list 1, cells) as loadSection creates a level's objects. Its buttons are the entries of the
    * grid the focus moves in (gridEntries, one column), each with its bounds for the touch; the
    * first one has the focus. A run in the endless mode has a HUD of its own.
    */
   static void loadLayout(int screen)
   {
      short[][] layout = layouts[screen == SCREEN_RUN && isEndlessMode() ? ENDLESS_HUD : screen];
      GameObject[] buttons = new GameObject[layout.length];
      int count = 0;
      for (int i = 0; i < layout.length; i++) {
         GameObject widget = GameObject.createEntity(layout[i][0], 1, (short[]) layout[i].clone());
         if (widget.isTabType()) {
            widget.initBounds();
            buttons[count++] = widget;
         }
      }
      gridEntries = new GameObject[count];
      System.arraycopy(buttons, 0, gridEntries, 0, count);
      gridColumns = 1;
      gridCursor = 0;
      if (count > 0) {
         gridEntries[0].activate();
      }
   }

   /**
    * The screen's widgets take their tick unless the interface is hidden; then the screen's own
    * input: a run that pauses shows its pause, any key or touch takes the title on to the main
    * menu, and on the other screens the input selects their buttons.
    */
   static void updateScreen()
   {
      activeObject = selectedObject;
      cinematic = Hud.current;
      if (interfaceVisible) {
         for (int i = 0; i < GameObject.cellCount; i++) {
            if (interfaceRefresh) {
               GameObject.cells[i].handleEvent(6, -1, -1);
            }
            GameObject.cells[i].handleInput();
         }
      }
      interfaceRefresh = false;
      if (rewardFrames > 0) {
         rewardFrames--;
      }
      if (isTransitioning() || isDialogOpen()) {
         return;
      }
      if (screenId == SCREEN_SHOP) {
         updateShop();
      }
      if (gameplayActive && paused && screenId == SCREEN_RUN) {
         setScreen(SCREEN_PAUSE);
      } else if (screenId == SCREEN_TITLE && isAnyKeyPressed()) {
         setScreen(SCREEN_MENU);
      } else if (interfaceVisible) {
         if (screenId == SCREEN_FACEBOOK) {
            updateFacebook();
         }
         driveButtons();
      }
   }

   /**
    * The screen's buttons: the DPAD moves the focus (a button's active flag, which it draws as
    * its highlight) through the grid, fire or the left soft key selects the focused button, the
    * right soft key (the device's back) the back button; a touch highlights the button under it
    * (setHighlight) and its release there selects it. The button selects itself (select: its id,
    * itself and its value) and the screen reacts.
    */
   static void driveButtons()
   {
      int step = wasKeyPressed(4112) ? -1 : wasKeyPressed(8256) ? 1 : wasKeyPressed(1028) ? -gridColumns : wasKeyPressed(2304) ? gridColumns : 0;
      if (step != 0 && gridCursor + step >= 0 && gridCursor + step < gridEntries.length) {
         gridEntries[gridCursor].deactivate();
         gridCursor += step;
         gridEntries[gridCursor].activate();
      }
      GameObject chosen = null;
      if (gridEntries.length > 0 && wasKeyPressed(16416 | 32768)) {
         chosen = gridEntries[gridCursor];
      } else if (wasKeyPressed(65536)) {
         chosen = backButton();
      }
      for (int i = 0; i < gridEntries.length; i++) {
         int[] bounds = gridEntries[i].bounds;
         if (isTouching()) {
            gridEntries[i].setHighlight();
            if (gridEntries[i].isActive()) {
               gridCursor = i;
            }
         } else if (isTouchInRect(MAX_POINTERS, TOUCH_RELEASED, bounds[0], bounds[1], bounds[0] + bounds[2], bounds[1] + bounds[3])) {
            chosen = gridEntries[i];
         }
      }
      if (chosen != null) {
         chosen.select();
         onSelect();
      }
   }

   /** The screen's back button, null when it has none. */
   static GameObject backButton()
   {
      GameObject[] buttons = gridEntries;
      for (int i = 0; i < buttons.length; i++) {
         if (buttons[i].entityId == BACK_BUTTON) {
            return buttons[i];
         }
      }
      return null;
   }

   /**
    * The device's back key is the game's (the right soft key) on a screen with a back button;
    * elsewhere (the title, the main menu, a run) it leaves the game, as Android has it.
    */
   static boolean takesBack()
   {
      return backButton() != null;
   }

   /**
    * The screen reacts to the button selected: on the mode screen a mode's button chooses the mode
    * its value names and opens the level map, where a level's button plays the level its value
    * names in that mode (a finished level played again in the story is a replay); on the pause
    * and the continue screen a button of value 1 goes on with the run and one of value 0 (the back
    * button) gives it up; on the options a toggle switches the
    * sound or the music, and on their language and character screens a button chooses the one
    * its value names; the main menu's More games opens the cross-promotion screens and its
    * Facebook the Facebook screen (openFacebook), whose buttons reach Facebook (onFacebookSelect);
    * a shop's row buys (buy); any other button (the main menu's entries, the back buttons, the
    * results') opens the screen its value names.
    */
   static void onSelect()
   {
      switch (screenId) {
         case SCREEN_MENU:
            if (selectedValue == SCREEN_MORE_GAMES) {
               openMoreGames();
               return;
            } else if (selectedValue == SCREEN_FACEBOOK) {
               openFacebook();
               return;
            }
            break;
         case SCREEN_FACEBOOK:
            if (selectedId != BACK_BUTTON) {
               onFacebookSelect();
               return;
            }
            break;
         case SCREEN_MODES:
            if (selectedId != BACK_BUTTON) {
               chosenMode = selectedValue;
               setScreen(SCREEN_MAP);
               return;
            }
            break;
         case SCREEN_MAP:
            if (selectedId != BACK_BUTTON) {
               selectedIndex = selectedValue;
               // A level finished, played again in the story, is a replay.
               startRun(chosenMode == MODE_STORY && levelProgress[0][selectedIndex] == LEVEL_FINISHED ? MODE_REPLAY : chosenMode);
               return;
            }
            break;
         case SCREEN_PAUSE:
         case SCREEN_CONTINUE:
            GameObject.setPaused(false);
            if (selectedValue == 0) {
               runFlags |= 262144;
               endRun();
            } else if (screenId == SCREEN_CONTINUE) {
               resumeRun();
            } else {
               setScreen(SCREEN_RUN);
            }
            return;
         case SCREEN_OPTIONS:
            if (selectedId == SOUND_TOGGLE || selectedId == MUSIC_TOGGLE) {
               switchSound(selectedId == MUSIC_TOGGLE);
               return;
            }
            break;
         case SCREEN_LANGUAGE:
            // A language chosen is the text's from now on, and kept; the options show again.
            if (selectedId != BACK_BUTTON) {
               chosenLanguage = selectedValue;
               setLanguage(chosenLanguage);
               saveProgress();
               setScreen(SCREEN_OPTIONS);
               return;
            }
            break;
         case SCREEN_CHARACTER:
            // A character chosen is the player's sprite set and traits in the next run, and kept.
            if (selectedId != BACK_BUTTON) {
               PlayScreen.changeScene(selectedValue);
               saveProgress();
               setScreen(SCREEN_OPTIONS);
               return;
            }
            break;
         case SCREEN_SHOP:
            if (selectedId != BACK_BUTTON) {
               buy();
               return;
            }
            break;
      }
      setScreen(selectedValue);
   }

   /** The screen's widgets paint themselves, then a reward shown and a flash over them. */
   static void paintScreen()
   {
      if (interfaceVisible) {
         for (int i = 0; i < GameObject.cellCount; i++) {
            GameObject.cells[i].refreshLayout();
         }
         if (screenId == SCREEN_FACEBOOK) {
            drawFacebook();
         }
      }
      if (rewardFrames > 0) {
         drawIconText(sprites[55], "+ " + rewardShown + "%I01", screenWidth >> 1, screenHeight >> 1, 3);
      }
      if (flashTime >= 0) {
         flashTime += frameTime;
         int alpha = flashTime < flashIn ? flashTime * 255 / flashIn : flashTime < flashIn + flashHold ? 255
               : flashTime < flashIn + flashHold + flashOut ? 255 - (flashTime - flashIn - flashHold) * 255 / flashOut : -1;
         if (alpha < 0) {
            flashTime = -1;
         } else {
            fillRect(alpha << 24 | flashColor & 0xffffff, 0, 0, screenWidth, screenHeight);
         }
      }
   }

   /** A run starts in the mode, at the level selected on the map: its HUD shows and its world updates and draws. */
   static void startRun(int runMode)
   {
      // A level lost and started again at once is a retry.
      retryCount = hasFlag(262144) && levelId == selectedIndex ? retryCount + 1 : 0;
      targetPending = false;
      gameMode = currentMode = session.mode = runMode;
      GameObject.setPaused(false);
      gameOverPending = runEnding = levelFinished = false;
      bonusStageActive = false;
      bonusAvailable = true;
      rewardPending = rewardGiven = false;
      continuesUsed = 0;
      PlayScreen.setTotalCoins(0);
      // The run's distance counts once its level's script starts it, and its bonus is its own.
      PlayScreen.distanceStart.setValue(-1);
      PlayScreen.distance.setValue(0);
      PlayScreen.scoreBonus = 0;
      runFlags = 128;
      levelFrames = levelTime = 0;
      speedPercent = baseSpeedPercent = 100;
      boostTimer = 0;
      setScreen(SCREEN_RUN);
      hud = hudItems[0];
      startLevel();
      gameplayActive = true;
   }

   /** The run ends after this frame's update, and its results show. */
   static void endRun()
   {
      runEnding = true;
   }

   /** Ends the run asked to end: its coins go to the bank, its scripts stop, the world is emptied (the next run makes a new player), its hint goes, and the results show. */
   static void applyRunEnd()
   {
      if (!runEnding) {
         return;
      }
      runEnding = false;
      gameplayActive = false;
      GameObject.setPaused(false);
      PlayScreen.spendCoins(PlayScreen.getTotalCoins());
      Hud.resetAll();
      GameObject.resetAll();
      PlayScreen.instance = null;
      hintVisible = false;
      setScreen(SCREEN_RESULTS);
   }

   /** The level's end is reached: the run ends as won, and the level counts among those finished, saved at once. */
   static void finishLevel()
   {
      trackEvent(EventKeys.typeLevelUp, "level", String.valueOf(levelId + 1));
      levelFinished = true;
      completedCount++;
      levelProgress[0][levelId] = LEVEL_FINISHED;
      saveProgress();
      endRun();
   }

   static void finishBonusLevel()
   {
      bonusStage = false;
      finishLevel();
   }

   /** The player's fall is over and no continue was taken: the run ends lost. */
   static void showGameOver()
   {
      gameOverPending = false;
      runFlags |= 262144;
      endRun();
   }

   /** One continue a run, and none in the tutorial. */
   static boolean canContinue()
   {
      return continuesUsed < 1 && !isTutorial();
   }

   /**
    * The run goes on after a continue: the continue screen gives way to the run's HUD and the
    * player, down in its revive pose (45), comes back: it revives (48) and swings back in once the
    * continue screen has gone (PlayScreen waits for it).
    */
   static void resumeRun()
   {
      continuesUsed++;
      GameObject.setPaused(false);
      if (PlayScreen.instance.subState == 45) {
         PlayScreen.instance.setState(2, 48);
      }
      if (screenId != SCREEN_RUN) {
         setScreen(SCREEN_RUN);
      }
   }

   /** The run waits for the player's choice on the continue screen. */
   static boolean isWaiting()
   {
      return screenId == SCREEN_CONTINUE || isTransitioning();
   }

   static void setFlag(int flag)
   {
      runFlags |= flag;
   }

   static boolean hasFlag(int flag)
   {
      return (runFlags & flag) != 0;
   }

   static boolean isMode(int runMode)
   {
      return gameMode == runMode;
   }

   static boolean isChallengeMode()
   {
      return gameMode == MODE_CHALLENGE;
   }

   static boolean isEndlessMode()
   {
      return gameMode == MODE_ENDLESS;
   }

   static boolean isAlternateMode()
   {
      return gameMode == MODE_ALTERNATE;
   }

   static boolean isReplay()
   {
      return gameMode == MODE_REPLAY;
   }

   static boolean isTutorial()
   {
      return gameMode == MODE_TUTORIAL;
   }

   static boolean isTutorialStep(int step)
   {
      return tutorialStep == step;
   }

   /** The tutorial's dialog has ended: its hint closes and the controls are the player's again. */
   static void closeTutorial()
   {
      if (hintVisible) {
         hideHint();
      }
      enableControls();
   }

   /** The game was started as a demo (the launch intent's IS_DEMO): the trial's limits apply. */
   static boolean isDemo()
   {
      return javax.microedition.midlet.MidletActivity.bvg;
   }

   static boolean isDemoMode()
   {
      return isDemo();
   }

   /** The player's character, 0 to 8: its sprites (PlayScreen.changeScene) and the run's traits (PlayScreen.difficulty); kept with the progress. */
   static void setCharacter(int character)
   {
      PlayScreen.characterId = PlayScreen.difficulty = character;
      markDirty();
   }

   /** The screen's widgets take a refresh in the next frame (their event 6). */
   static void refreshInterface()
   {
      interfaceRefresh = true;
   }

   static void refreshState()
   {
      refreshInterface();
   }

   static void refreshHud()
   {
      refreshInterface();
   }

   static void updateHud()
   {
      refreshInterface();
   }

   static void refreshItems()
   {
      refreshInterface();
   }

   static void showPowerUpIcon(int icon)
   {
      refreshInterface();
   }

   static void showInterface()
   {
      interfaceVisible = true;
   }

   static void hideInterface()
   {
      interfaceVisible = false;
   }

   /** The interface of a dialog script: -4 hides the screen's widgets for it, -3 brings them back, -1 keeps them. */
   static void setInterfaceMode(int layout, int transition, boolean now)
   {
      interfaceMode = layout;
      if (layout == -4) {
         hideInterface();
      } else if (layout == -3) {
         showInterface();
      }
      refreshInterface();
   }

   static void startOverlay()
   {
      overlayVisible = true;
   }

   static void stopOverlay()
   {
      overlayVisible = false;
   }

   /**
    * The icon of a store item: the catalogue's items carry no image (StoreProductParser clears
    * it), so none is loaded and the row draws its own sprite.
    */
   static GLTexture getIcon(int list, short item)
   {
      return null;
   }

   static boolean isFocused(GameObject widget)
   {
      return focused == widget;
   }

   static void clearFocus()
   {
      focused = null;
   }

   /** The index of id in a table of (id, state) pairs, -1 when it is not there. */
   static int indexOf(int id, int[] pairs)
   {
      for (int i = 0; i < pairs.length; i += 2) {
         if (pairs[i] == id) {
            return i;
         }
      }
      return -1;
   }

   /** The state of an entity placed on the screen, 0 when it has none. */
   static int getStatus(int id)
   {
      int i = indexOf(id, assignedStates);
      return i < 0 ? 0 : assignedStates[i + 1];
   }

   /** A widget is marked with a flag and its screen refreshes. */
   static void markObject(GameObject widget, int flag)
   {
      widget.setFlag(flag);
      refreshInterface();
   }

   static void updateObject(GameObject widget)
   {
      widget.handleEvent(6, -1, -1);
   }

   static boolean contains(GameObject[] list, GameObject widget)
   {
      for (int i = 0; i < list.length; i++) {
         if (list[i] == widget) {
            return true;
         }
      }
      return false;
   }

   static boolean containsEntry(GameObject[] list, GameObject widget)
   {
      return list != null && contains(list, widget);
   }

   static boolean isListed(GameObject[] list, GameObject widget)
   {
      return containsEntry(list, widget);
   }

   /*
    * The texts the widgets build (GameObject's labels and text boxes). The message box (state 32)
    * shows a message of a type with the texts it names. A text box tracked on page 36 fades from
    * the text it showed (pendingText) to a new one while needsRefresh holds, meterValue going down
    * from 255 by meterStep a frame; in a game of two players the one in turn (currentSlot 1 or 2)
    * is prompted until it is ready.
    */
   /** The message's type: 0 the coins, 1 to 3 and 11 the texts of messageIds, 6 to 10 a shop item's name, 5 and 12 to 30 texts of their own. */
   public static int messageType;
   public static int[] messageIds = new int[4];
   public static int messageIndex;
   /** The text a text box showed before a new one ("" when none was), and the fade to the new one. */
   public static String pendingText = "";
   public static boolean needsRefresh;
   public static int meterValue = 255;
   public static int meterStep = 15;
   /** Players 1 and 2 are ready; the prompt to start the fade from (1 or 2); each prompt's fade is still to come. */
   public static boolean readyA;
   public static boolean readyB;
   public static int textChoice;
   public static boolean pendingRefreshA;
   public static boolean pendingRefreshB;
   /** The selection slot whose name the title of state 14 shows. */
   public static int textModeB;
   /** The screen is wider than the 800 px the layouts were made for: some texts take more room. */
   public static boolean flagWide = Features.screenWidth > 800;
   /** The text boxes of screens 16 and 11 draw without their extra line spacing. */
   public static boolean stopFlag;
   /** On page 45 the label 79 shows customLabel. */
   public static boolean customLabelActive;
   public static String customLabel = "";
   /** The labels' own switches: upper case texts, the compact scale of the font banks, the total on the HUD, the value state 27 shows. */
   public static boolean textFlag;
   public static boolean compactTextMode;
   public static boolean totalShown;
   public static int sourceValue;
   /** The label of the HUD's eighth button shows labelArgument in its text while labelMode holds, in its alternate look while labelAlt does. */
   static boolean labelMode;
   static boolean labelAlt;
   static String labelArgument = "";
   /** The cash shop shows bundles, bundleCount of them, in place of its items. */
   public static boolean bundleMode;
   public static int bundleCount;
   /** The items of the item slots by index (an item number holds its kind in its high byte and its index in its low byte). */
   public static StoreItem[] slotItems = new StoreItem[256];

   static boolean isAltLayout()
   {
      return flagWide;
   }

   static boolean isLabelModeActive()
   {
      return labelMode;
   }

   static boolean isLabelAltState()
   {
      return labelAlt;
   }

   static String getLabelArgument()
   {
      return labelArgument;
   }

   /** The results show the distance (the endless mode's measure) in place of the second stat. */
   static boolean isExtendedMode()
   {
      return isEndlessMode();
   }

   /** The items the shop offers. */
   static int getItemCount()
   {
      return itemCount;
   }

   static int getItemKind(int item)
   {
      return item >> 8;
   }

   static int getItemIndex(int item)
   {
      return item & 0xff;
   }

   /** The name of a shop item (a message of types 6 to 10 names one), "" for an item the shop does not have. */
   static String getLabelFor(int item)
   {
      return item >= 0 && item < itemNames.length && itemNames[item] != null ? itemNames[item] : "";
   }

   /** The percent the level counter shows at in a language: the same in every language. */
   static int getLimitFor(int language)
   {
      return 100;
   }

   /** The number a label shows in place of its text (label 620): the coins in the bank. */
   static int getValueFor(short labelId)
   {
      return PlayScreen.getCoinsBank();
   }

   /** The total the HUD shows while totalShown holds: the coins of the run. */
   static void fillTotal(Counter count)
   {
      count.setValue(PlayScreen.getTotalCoins());
   }

   /**
    * The name a selection slot shows: the text of the widget chosen for it (slotSelection0 to 2
    * hold its id), null when no widget on the screen has the id. Every mode names it alike.
    */
   static String getNameText(int slot, int runMode)
   {
      GameObject chosen = GameObject.findVisibleEntity(slot == 0 ? slotSelection0 : slot == 1 ? slotSelection1 : slotSelection2);
      return chosen == null ? null : getString(chosen.attrs[5]);
   }

   /** A text box's fade starts over: the next text shows as it is. */
   static void resetState()
   {
      pendingText = "";
      needsRefresh = false;
      meterValue = 255;
   }

   /** A widget refused the command given to it. */
   static void onCommandRejected()
   {
      debugLog("command rejected");
   }

   // Hints, dialogs and rewards

   static void showHint()
   {
      hintVisible = true;
      altHintMode = false;
   }

   static void showTip()
   {
      hintVisible = true;
      altHintMode = true;
   }

   static void hideHint()
   {
      hintVisible = false;
      hintCounter++;
   }

   /** The text a hint actor shows. */
   static void registerHint(short textId)
   {
      hintTextId = textId;
   }

   /** A hint actor of the level data: shown in the levels where a hint is pending. */
   static boolean isHintActor(Actor actor)
   {
      return actor.attrs[12] == HINT_ACTOR_MODE;
   }

   /** A dialog covers the screen. */
   static boolean isDialogOpen()
   {
      return DialogPlayer.active;
   }

   /** Shows the texts first to last in a dialog box at x, advanced by the key of the mask (or after delay frames). */
   static void startDialog(short first, short last, int keyMask, int x, short delay)
   {
      if (DialogPlayer.instance != null) {
         DialogPlayer.instance.free();
      }
      DialogPlayer.instance = new DialogPlayer();
      DialogPlayer.instance.start(null, texts[54], first, last, delay, keyMask, x, 330);
      DialogPlayer.active = true;
   }

   /** Shows the texts first to last when the dialog shown has ended (at once when none is). */
   static void queueDialog(short first, short last)
   {
      if (DialogPlayer.instance == null || !DialogPlayer.instance.playing) {
         startDialog(first, last, KEY_FIRE, screenWidth >> 1, (short) 0);
      } else if (dialogQueueSize < dialogQueue.length) {
         dialogQueue[dialogQueueSize++] = first;
         dialogQueue[dialogQueueSize++] = last;
      }
   }

   /** The dialog has ended and is let go: the next one queued starts, and the key that closed it is not the game's. */
   static void onDialogFinished()
   {
      DialogPlayer.instance = null;
      releaseKey(KEY_FIRE);
      if (dialogQueueSize > 0) {
         short first = dialogQueue[0];
         short last = dialogQueue[1];
         System.arraycopy(dialogQueue, 2, dialogQueue, 0, dialogQueueSize - 2);
         dialogQueueSize -= 2;
         startDialog(first, last, KEY_FIRE, screenWidth >> 1, (short) 0);
      }
   }

   /** A script has stopped: the controls it took are the player's again. */
   static void onScriptStopped()
   {
      enableControls();
   }

   /*
    * The scripts' own state (Hud): their variables (an id below 0 names a flag variable, which
    * holds 0 or 1: the flag -id - 1), the value presets they set them from, a parameter, a warp
    * they ask for, the features they switch, and the player's idle gesture they play.
    */
   static int[] variables = new int[64];
   public static boolean variableCleared;
   public static int[][] presets = new int[3][6];
   static int scriptParam;
   /** A script's trigger has its flag set. */
   public static boolean scriptFlag;
   /** The warp a script asks for: to the level (findRoom) at (warpX, warpY) facing warpDirection, warpTimer ms ago. */
   public static LevelSegment warpRoom;
   public static int warpX;
   public static int warpY;
   public static int warpDirection;
   public static int warpTimer;
   /** The features a script switches on (bit n: feature n), and the frames since feature 5 last showed. */
   static int features;
   public static int featureCounter;
   /** A warning a script shows is on. */
   public static boolean warningActive;
   /** The player plays a gesture a script gave it (animLocked), and the idle state and time that led to it. */
   public static boolean animLocked;
   public static int idleState;
   public static int idleTimer;

   static boolean isInvertedVariable(int id)
   {
      return id < 0;
   }

   static void setVariable(int id, int value)
   {
      variables[id < 0 ? -id - 1 : id] = value;
   }

   /** The first count values of a preset become the script variables 0 to count - 1. */
   static void applyPreset(int[] preset, int count)
   {
      System.arraycopy(preset, 0, variables, 0, min(count, preset.length));
   }

   static void setScriptParam(int value)
   {
      scriptParam = value;
   }

   /** The level template of an id, null when the data has none. */
   static LevelSegment findRoom(int id)
   {
      return id >= 0 && id < LevelSegment.templates.length ? LevelSegment.templates[id] : null;
   }

   static boolean isFeatureOn(int feature)
   {
      return (features & 1 << feature) != 0;
   }

   /** A script's step that needs the player free goes on only while the player's animation is of group 0 (running). */
   static boolean checkAnimation(int group)
   {
      return group == 0;
   }

   /** A script trigger of the level is set up, except in a replay, whose scripts have been seen. */
   static boolean canActivate(GameObject trigger)
   {
      return session.mode != MODE_REPLAY;
   }

   /** Shows "+ amount" coins for a while. */
   static void displayReward(int amount, int x, int y)
   {
      rewardShown = amount;
      rewardFrames = 2 * Features.ANIM_FPS;
      refreshInterface();
   }

   static void displayRewardPopup(int amount, int x, int y, int[] popup)
   {
      displayReward(amount, x, y);
   }

   // Rendering helpers over GLLib's graphics

   /** The x or y of a w or h box anchored at it (lcdui anchors: 1 and 2 centre, 8 right, 32 bottom). */
   private static int anchorX(int x, int w, int anchor)
   {
      return (anchor & 1) != 0 ? x - (w >> 1) : (anchor & 8) != 0 ? x - w : x;
   }

   private static int anchorY(int y, int h, int anchor)
   {
      return (anchor & 2) != 0 ? y - (h >> 1) : (anchor & 32) != 0 ? y - h : y;
   }

   /** A frame in the colour around the w x h text anchored at (x, y). */
   static void drawHighlightBox(int x, int y, int w, int h, short anchor, int color)
   {
      drawRectAlpha(graphics, anchorX(x, w, anchor) - 2, anchorY(y, h, anchor) - 2, w + 4, h + 4, 0xff000000 | color);
   }

   /**
    * Text with icons: each "%Inn" is frame nn of the interface sprite (sprites[3]), drawn in the
    * line between the text's pieces.
    */
   static void drawIconText(SpriteFont font, String text, int x, int y, int anchor)
   {
      SpriteFont icons = sprites[3];
      int width = 0;
      for (int i = 0; i < text.length(); ) {
         int icon = text.indexOf("%I", i);
         int end = icon < 0 ? text.length() : icon;
         font.measureString(text.substring(i, end));
         width += SpriteFont.getMaxTextWidth();
         if (icon < 0) {
            break;
         }
         width += icons.getFrameWidth(Integer.parseInt(text.substring(icon + 2, icon + 4)));
         i = icon + 4;
      }
      int px = anchorX(x, width, anchor);
      int py = anchorY(y, font.getLineHeight(), anchor);
      for (int i = 0; i < text.length(); ) {
         int icon = text.indexOf("%I", i);
         int end = icon < 0 ? text.length() : icon;
         String piece = text.substring(i, end);
         font.paintText(graphics, piece, px, py, 20);
         font.measureString(piece);
         px += SpriteFont.getMaxTextWidth();
         if (icon < 0) {
            break;
         }
         int frame = Integer.parseInt(text.substring(icon + 2, icon + 4));
         icons.paintSprite(graphics, frame, px, py, 0);
         px += icons.getFrameWidth(frame);
         i = icon + 4;
      }
   }

   /** The same, anchored inside the w x h box at (x, y). */
   static void drawIconText(SpriteFont font, String text, int x, int y, int w, int h, int anchor)
   {
      drawIconText(font, text, x + ((anchor & 1) != 0 ? w >> 1 : (anchor & 8) != 0 ? w : 0),
            y + ((anchor & 2) != 0 ? h >> 1 : (anchor & 32) != 0 ? h : 0), anchor);
   }

   /** An image at scale percent. */
   static void drawImageScaled(javax.microedition.lcdui.Graphics g, GLTexture image, int x, int y, int anchor, int scale)
   {
      setOption(18, true);
      setZoom(scale);
      drawTexture(image.getTextureId(), image.textureWidth, image.textureHeight, 0, 0, image.logicalWidth, image.logicalHeight, 0, x, y, anchor);
      restoreZoom();
   }

   /** The run's status: its two status lines, one under the other. */
   static void drawStatus(SpriteFont font, int x, int y, int anchor, int spacing)
   {
      font.paintText(graphics, statusTextA, x, y, anchor);
      font.paintText(graphics, statusTextB, x, y + font.getLineHeight() + spacing, anchor);
   }

   /** A bar across half the screen, filled as far as the run has come in its level. */
   static void drawMeterBar(SpriteFont font, int y, int anchor, int spacing)
   {
      int w = screenWidth >> 1;
      int h = font.getLineHeight();
      int x = anchorX(screenWidth >> 1, w, 1);
      y = anchorY(y, h, anchor) + spacing;
      int filled = levelLength.getValue() > 0 ? min(w, PlayScreen.distance.getValue() * w / levelLength.getValue()) : 0;
      fillRect(0xff404040, x, y, w, h);
      fillRect(0xffffc000, x, y, filled, h);
   }

   /** What follows is drawn at the alpha (0..255) with the blend mode (2: by alpha). */
   static void setAlpha(int alpha, int mode)
   {
      setBlendMode(mode);
      enableEffect(9, false);
      setEffectParam(9, 1, alpha);
   }

   static void resetAlpha()
   {
      disableRenderFlag(9, true);
      setBlendMode(0);
   }

   static void resetBlend()
   {
      setBlendMode(0);
   }

   /** Fades what follows to the alpha; restoreClip ends it. */
   static void fadeScreen(int alpha, int mode)
   {
      setAlpha(alpha, mode);
   }

   static void resetClip()
   {
      setClip(0, 0, screenWidth, screenHeight);
   }

   /** The drawing state one element changed goes back: the whole screen, opaque. */
   static void restoreClip()
   {
      resetClip();
      resetAlpha();
   }

   static void setFillColor(int color)
   {
      fillColor = color;
   }

   static void fillScreen(javax.microedition.lcdui.Graphics g, float x, float y, float w, float h)
   {
      setColor(fillColor);
      fillRect(g, x, y, w, h);
   }

   /** A flash of the colour over the screen: it comes in over fadeIn ms, holds, and goes over fadeOut ms. */
   static void flashScreen(int fadeIn, int hold, int color, int fadeOut)
   {
      flashColor = color;
      flashIn = fadeIn;
      flashHold = hold;
      flashOut = fadeOut;
      flashTime = 0;
   }

   /** A coordinate made for 800 x 480 on this screen: value * to / from. */
   static int rescale(int value, int to, int from)
   {
      return value * to / from;
   }

   /** Copies a rect (the view's transform is the identity: the screen is 800 x 480). */
   static void transformRect(int[] from, int[] to)
   {
      System.arraycopy(from, 0, to, 0, 4);
   }

   /** The effect objects' fade (GameObject.updateEffectFade): 0 not started, 1 fading in at fadeAlpha percent, 2 done. */
   public static int fadeState;
   public static int fadeAlpha;
   /** A script's fade: its length and the point it starts from, in the script's units. */
   static int fadeDuration;
   static int fadeOffset;
   /** A script's switch of the screen's effects. */
   public static boolean effectToggle;

   static void setFadeDuration(int units)
   {
      fadeDuration = units;
   }

   static void setFadeOffset(int offset)
   {
      fadeOffset = offset;
   }

   /**
    * A script's effect over the rect (the whole screen, as the scripts give it): a flash of the
    * colour that comes in over fadeIn ms and goes over fadeOut ms.
    */
   static void showEffect(short color, short fadeIn, short fadeOut, int x, int y, int w, int h)
   {
      flashScreen(fadeIn, 0, color, fadeOut);
   }

   /** An actor's flash of white over the screen. */
   static void startScreenEffect()
   {
      flashScreen(100, 0, 0xffffff, 300);
   }

   // Data, text (G8)

   /*
    * The game's data comes from packs (GLLib.packOpen) under src/main/assets: the sprite table,
    * the text table, the levels and the sounds. A GameManager reads them when it is built, so that
    * the objects, scripts and screens find them in place; data that is missing leaves a slot null,
    * a text empty and a level unloaded.
    */
   {
      loadData();
   }

   static final String SPRITE_PACK = "/0";
   static final String LEVEL_PACK = "/2";
   static final String LAYOUT_PACK = "/4";
   static final int SPRITE_COUNT = 64;
   /** The pack entries of one level: its data row, records, script, extra data, then two tile layers of three. */
   static final int LEVEL_ENTRIES = 10;

   /**
    * The game's sprites by slot. The objects, scripts and screens read the table under a name of
    * their own for each use (the fonts are slots 54 to 56 as sprites, fonts and texts, the icon
    * sheet slot 3 as sprites, spriteSheets and spriteFonts), so each name is this one table.
    */
   static SpriteFont[] sprites = new SpriteFont[SPRITE_COUNT];
   static SpriteFont[] altSprites = sprites;
   static SpriteFont[] fonts = sprites;
   static SpriteFont[] spriteFonts = sprites;
   static SpriteFont[] fontSprites = sprites;
   static SpriteFont[] spriteSheets = sprites;
   static SpriteFont[] animSets = sprites;
   static SpriteFont[] animTable = sprites;
   static SpriteFont[] spriteCache = sprites;
   static SpriteFont[] spriteAssets = sprites;
   static SpriteFont[] spriteRefs = sprites;
   static SpriteFont[] spriteIds = sprites;
   static SpriteFont[] templates = sprites;
   static SpriteFont[] texts = sprites;
   /** The slot of a level record's sprite id below 257 (ids above hold the slot in their high byte). */
   static int[] spriteRemap = new int[SPRITE_COUNT];
   /** The table's fonts, and the character map they are read with: the space is frame 2, any other character frame 1. */
   private static final int[] FONT_SLOTS = { 54, 55, 56, 58 };
   private static final int[] FONT_CHARS = { 1, ' ', 2 };

   /**
    * The cutscene scripts (Hud): each a list of command rows, and the key each is found by (its
    * number, and above it the phase of the map it is in: 0 the map the player is on, 1 the map
    * ahead, as the activeFlag of the objects that start it). loadScripts takes them from the maps.
    */
   static byte[][][] scriptData = new byte[0][][];
   static int[] scriptKeys = new int[0];

   /**
    * The level being played: its data row ([8] is the x where it ends) and its id (selectLevel).
    * The map the player is on stands at levelInfo's offsets in the world, the map ahead at
    * secondaryOffset's (placeMaps); primaryOffset is levelInfo under the name setSide reads.
    */
   static int[] levelData = new int[9];
   static LevelInfo levelInfo = new LevelInfo();
   static LevelInfo primaryOffset = levelInfo;
   static LevelInfo secondaryOffset = new LevelInfo();
   /** The data row of each level, by id. */
   private static int[][] levelRows = new int[LevelSegment.templates.length][];

   static final class LevelInfo
   {
      int id;
      /** Where the map's own coordinates stand in the world, in pixels. */
      int offsetX;
      int offsetY;
      /** A script has frozen the level: its actors stand still. */
      boolean frozen;
   }

   /** The run's two status lines (the pause and results screens, drawStatus); no text of the data fills them. */
   static String statusTextA = "";
   static String statusTextB = "";

   /** The language the text is in (0 English, 17 written right to left). */
   static int languageId;
   static final int RTL_LANGUAGE = 17;
   /** The names of the languages, each with the device language codes it stands for, by language (the text pack's entries). */
   static String[][] languageTable = { { "English", "en" }, {}, {}, {}, { "Español", "es" }, {}, {}, {}, {}, {} };
   /** The language chosen on the options' language screen, kept with the progress; -1 while none is. */
   static int chosenLanguage = -1;

   /** The screens' layouts, by screen id: the records of their widgets (loadLayout). */
   static short[][][] layouts = new short[22][][];

   /** Reads the sprite table, the text of the language, the levels and the screens' layouts. */
   static void loadData()
   {
      loadPackage(SPRITE_PACK);
      for (int i = 0; i < SPRITE_COUNT; i++) {
         sprites[i] = loadSprite(i, 0, 0, true, false);
         spriteRemap[i] = i;
      }
      finishLoading();
      for (int i = 0; i < FONT_SLOTS.length; i++) {
         if (sprites[FONT_SLOTS[i]] != null) {
            sprites[FONT_SLOTS[i]].setCharMap(FONT_CHARS);
         }
      }
      setLanguage(languageId);
      loadLevels();
      loadPackage(LAYOUT_PACK);
      for (int i = 0; i < layouts.length; i++) {
         byte[] layout = packReadData(i);
         layouts[i] = LevelSegment.readRecords(layout == null ? new byte[0] : layout);
      }
      finishLoading();
   }

   /** Opens a pack for loadSprite; finishLoading lets it go. */
   static void loadPackage(String path)
   {
      packOpen(path);
   }

   /**
    * The sprite of an entry of the open pack; null when the pack has none. The other arguments
    * choose among the palettes, images and pixel data a packed sprite can carry; the plain
    * sprites carry none of them.
    */
   static SpriteFont loadSprite(int index, int palette, int images, boolean cacheImages, boolean keepPixels)
   {
      byte[] data = packReadData(index);
      if (data == null) {
         return null;
      }
      SpriteFont sprite = new SpriteFont();
      sprite.loadData(data, 0);
      return sprite;
   }

   static void finishLoading()
   {
      packClose();
   }

   /**
    * Builds the level templates (LevelSegment.templates, by id) from the level pack, with their
    * tile layers 1 and 2, and keeps each level's data row. The cells of layer 1, the layer the
    * objects stand on, are the segment's collision cells.
    */
   static void loadLevels()
   {
      loadPackage(LEVEL_PACK);
      for (int k = 0; ; k += LEVEL_ENTRIES) {
         byte[] row = packReadData(k);
         if (row == null) {
            break;
         }
         int id = readShort(row, 4);
         LevelSegment level = new LevelSegment(k / LEVEL_ENTRIES, row, packReadData(k + 1), orNull(packReadData(k + 2)),
               orNull(packReadData(k + 3)), id);
         for (int layer = 1; layer < 3; layer++) {
            level.setImage(layer, null, packReadData(k + 3 * layer + 1), packReadData(k + 3 * layer + 2), packReadData(k + 3 * layer + 3));
         }
         level.collisionData = level.dataPrimary[1];
         levelRows[id] = new int[row.length / 2];
         for (int i = 0; i < levelRows[id].length; i++) {
            levelRows[id][i] = readShort(row, i * 2);
         }
      }
      finishLoading();
   }

   private static byte[] orNull(byte[] data)
   {
      return data == null || data.length == 0 ? null : data;
   }

   /** The level about to be played: its id and data row (zeros when the data has no such level). */
   static void selectLevel(int id)
   {
      levelInfo.id = id;
      levelData = levelRows[id] != null ? levelRows[id] : new int[9];
   }

   /**
    * Creates the objects of a segment of the level chain into list (createEntity), each marked
    * with activeFlag, at its record's place in the segment (x from the segment's scrollX, y from
    * its yPosition). A pickup record (type 64) makes its row or grid of pickups (Actor.createGroup).
    * The records of groups and of the segment's edges (67 to 69, 75), and those a group takes,
    * make no object here.
    */
   static void loadSection(LevelSegment map, int list, int activeFlag)
   {
      loadScripts();
      for (int i = 0; map.entries != null && i < map.entries.length; i++) {
         short type = map.entries[i][0];
         if (map.visited[i] || type == 67 || type == 68 || type == 69 || type == 75) {
            continue;
         }
         short[] record = (short[]) map.entries[i].clone();
         record[2] += map.scrollX;
         record[3] += map.yPosition;
         if (type == 64) {
            GameObject[] group = Actor.createGroup(record, record[7], false);
            for (int j = 0; j < group.length; j++) {
               group[j].activeFlag = activeFlag;
            }
         } else {
            GameObject object = GameObject.createEntity(type, list, record);
            if (object != null) {
               object.activeFlag = activeFlag;
            }
         }
      }
   }

   /**
    * The scripts of the map the player is on (phase 0) and of the map ahead (phase 1), from their
    * level data's script entry: a byte of its script count, then each script's number (a short),
    * a byte of its row count and each row (a short of its length, then its bytes).
    */
   static void loadScripts()
   {
      byte[][] maps = { currentMap.levelScript, nextMap == null ? null : nextMap.levelScript };
      int count = 0;
      for (int phase = 0; phase < maps.length; phase++) {
         count += maps[phase] == null ? 0 : maps[phase][0];
      }
      byte[][][] scripts = new byte[count][][];
      int[] keys = new int[count];
      int n = 0;
      for (int phase = 0; phase < maps.length; phase++) {
         byte[] data = maps[phase];
         for (int i = 0, at = 1; data != null && i < data[0]; i++, n++) {
            keys[n] = readShort(data, at) & 0xffff | phase << 16;
            scripts[n] = new byte[data[at + 2]][];
            at += 3;
            for (int row = 0; row < scripts[n].length; row++) {
               scripts[n][row] = new byte[readShort(data, at)];
               readBytes(data, at + 2, scripts[n][row]);
               at += 2 + scripts[n][row].length;
            }
         }
      }
      scriptData = scripts;
      scriptKeys = keys;
   }

   /** Reads the text of a language, entry index of the text pack; the options' toggles show their words in it. */
   static void setLanguage(int index)
   {
      languageId = index;
      loadStrings(index);
      showSettings();
   }

   /**
    * The device's language (GLLib.getLanguageCode), among those languageTable's codes name; English
    * when none does. The launcher sets the device's language back before it starts the game
    * (SmsModel's restoreDefaultLocalization), and hands the one chosen on its language list to it
    * by nothing else.
    */
   static int deviceLanguage()
   {
      for (int i = 0; i < languageTable.length; i++) {
         for (int j = 1; j < languageTable[i].length; j++) {
            if (getLanguageCode().equals(languageTable[i][j])) {
               return i;
            }
         }
      }
      return 0;
   }

   static String getText(int id)
   {
      return getString(id);
   }

   /** The text some languages write in a second form; the text table holds one form. */
   static String getTextAlt(int id)
   {
      return getString(id);
   }

   /** The text as a right-to-left language shows it, the text as it is otherwise. */
   static String localizeText(String text)
   {
      return languageId == RTL_LANGUAGE ? toRtl(text) : text;
   }

   /** The characters in the order the left-to-right painter draws a right-to-left text in. */
   static String toRtl(String text)
   {
      return new StringBuffer(text).reverse().toString();
   }

   static String formatNumber(int value)
   {
      return String.valueOf(value);
   }

   static String formatValue(int value)
   {
      return formatNumber(value);
   }

   /** With signed, a value above 0 shows its plus sign. */
   static String formatValue(int value, boolean signed)
   {
      return (signed && value > 0 ? "+" : "") + formatNumber(value);
   }

   static String formatText(String text, boolean upperCase)
   {
      return upperCase ? text.toUpperCase() : text;
   }

   /** The text with its tokens %s0, %s1, ... (%S0, ... in the languages that write them so) replaced by the values. */
   static String formatText(String text, String[] values)
   {
      for (int i = 0; i < values.length; i++) {
         text = replaceToken(replaceToken(text, "%s" + i, values[i]), "%S" + i, values[i]);
      }
      return text;
   }

   /** A label with its argument in place of its token %s0. */
   static String formatLabel(String text, String argument)
   {
      return formatText(text, new String[] { argument });
   }

   static String replaceToken(String text, String token, String value)
   {
      return text.replace(token, value);
   }

   /** A friend's entry in a list of Facebook friends. */
   static String formatEntry(UserProfileProvider friend)
   {
      return friend.getName();
   }

   /** What a run has covered, in the units the HUD shows (text 956 names them). */
   static String getProgressText()
   {
      return formatNumber(PlayScreen.scaledD()) + getText(956);
   }

   /**
    * The font a text is drawn in: the one asked for, as every font of the game has a frame for
    * each character of the text table.
    */
   static SpriteFont selectFont(SpriteFont font, String text)
   {
      return font;
   }

   /** Copies the wrapped lines of a text (SpriteFont.wrapText's shared buffer) into the buffer kept with it. */
   static void copyArray(short[] from, short[] to)
   {
      System.arraycopy(from, 0, to, 0, min(from.length, to.length));
   }

   /** The coins a run has collected. */
   static String getSummaryText()
   {
      return formatNumber(PlayScreen.getTotalCoins());
   }

   // Sound, economy, saving (G9)

   /* The sounds are loaded, and the saved progress read, when a GameManager is built. */
   {
      loadSounds();
      loadProgress();
   }

   /** The sound pack: entry i is sound i. */
   static final String SOUND_PACK = "/3";
   static final int SOUND_COUNT = 84;
   /** The sound of an enemy's alert mark. */
   static final int ALERT_SOUND = 38;

   /** The levels' music, and the alternate music a trigger switches to while altMusic is set. */
   static int mainMusicId = 0;
   static int altMusicId = 1;
   static boolean altMusic;
   /** The music playing (-1 none), and the music queued to follow it (-1 none). */
   private static int music = -1;
   private static int nextMusic = -1;
   /** A script asks for a sound (Hud); the next updateSound plays it. */
   static boolean soundRequested;
   static int requestedSound;

   static void loadSounds()
   {
      SoundManager.initChannels(SOUND_COUNT);
      for (int i = 0; i < SOUND_COUNT; i++) {
         SoundManager.loadSound(SOUND_PACK, i);
      }
      finishLoading();
   }

   /** A sound effect, once, unless the sound is off. */
   static void playSound(int id)
   {
      if (PlayScreen.soundOn) {
         SoundManager.playTile(id, 1, 100, 0);
      }
   }

   static void playEffectSound(int id)
   {
      playSound(id);
   }

   static void playSfx(int id)
   {
      playSound(id);
   }

   static void playEffect(int id)
   {
      playSound(id);
   }

   static void playHitSound(int id)
   {
      playSound(id);
   }

   static void playVoice(int id)
   {
      playSound(id);
   }

   static void queueSound(int id)
   {
      playSound(id);
   }

   static void playAlert()
   {
      playSound(ALERT_SOUND);
   }

   /** A sound played loops times, 0 for as long as it is not stopped. */
   static void playLoop(int id, int loops)
   {
      if (PlayScreen.soundOn) {
         SoundManager.playTile(id, loops, 100, 0);
      }
   }

   static void stopSound(int id)
   {
      SoundManager.stopSound(id);
   }

   /** Replaces the music with id, played over and over, unless the sound or the music is off. */
   static void playMusic(int id, int priority)
   {
      startMusic(id, 0, priority);
   }

   /** Replaces the music with id played once; queueMusic gives what follows it. */
   static void changeMusic(int id)
   {
      startMusic(id, 1, 0);
   }

   static void queueMusic(int id)
   {
      nextMusic = id;
   }

   private static void startMusic(int id, int loops, int priority)
   {
      if (music >= 0) {
         SoundManager.stopSound(music);
      }
      music = id;
      nextMusic = -1;
      if (PlayScreen.soundOn && PlayScreen.musicOn) {
         SoundManager.playTile(id, loops, 100, priority);
      }
   }

   /** Once a frame: the sound a script asked for, and the queued music once the music before it has ended. */
   static void updateSound()
   {
      if (soundRequested) {
         soundRequested = false;
         playSound(requestedSound);
      }
      if (nextMusic >= 0 && (music < 0 || !SoundManager.isChannelPlaying(music))) {
         playMusic(nextMusic, 0);
      }
   }

   /** The sound is switched on again (PlayScreen.setSoundEnabled): the music plays again. */
   static void enableSound()
   {
      if (music >= 0 && PlayScreen.musicOn) {
         SoundManager.playTile(music, 0, 100, 0);
      }
   }

   static void disableSound()
   {
      SoundManager.stopAllSounds();
   }

   /**
    * The options' sound or music toggle. PlayScreen.setSoundEnabled needs the player of a run,
    * which the options have none of, so the flag is switched here: off stops what plays, and the
    * music plays again once both are on. The choice is kept with the progress.
    */
   static void switchSound(boolean music)
   {
      if (music) {
         PlayScreen.musicOn = !PlayScreen.musicOn;
      } else {
         PlayScreen.soundOn = !PlayScreen.soundOn;
      }
      if (PlayScreen.soundOn && PlayScreen.musicOn) {
         enableSound();
      } else {
         disableSound();
      }
      showSettings();
      saveProgress();
   }

   /** The options' toggles show the sound and the music on or off (their texts of 2000 on, GameObject.getStringById). */
   static void showSettings()
   {
      GameObject.setStringEntry(SOUND_TEXT, getText(TOGGLE_WORDS + (PlayScreen.soundOn ? 0 : 1)));
      GameObject.setStringEntry(MUSIC_TEXT, getText(TOGGLE_WORDS + (PlayScreen.musicOn ? 2 : 3)));
   }

   /*
    * Coins, scores, levels and health are held encoded in memory. encode multiplies by 16 and
    * decode divides, so a sum of encoded values decodes to the sum of the values: a bonus is
    * added to the encoded bank (PlayScreen.getCoinsBank), and a combo grows by decode(16), one.
    */
   static int encode(int value)
   {
      return value << 4;
   }

   static int decode(int value)
   {
      return value >> 4;
   }

   static int encodeValue(int value)
   {
      return encode(value);
   }

   static int decodeValue(int value)
   {
      return decode(value);
   }

   static int encodeScore(int value)
   {
      return encode(value);
   }

   /** The encoded value with amount added. */
   static int addEncoded(int encoded, int amount)
   {
      return encoded + encode(amount);
   }

   /** A coin amount held encoded (a bundle's coins and price), as it is shown. */
   static int convertPrice(int encoded)
   {
      return decode(encoded);
   }

   /** The digits of a value of 0 or more in groups of three, the lowest group first. */
   static int[] splitValue(int value)
   {
      int count = 1;
      for (int v = value; v >= 1000; v /= 1000) {
         count++;
      }
      int[] groups = new int[count];
      for (int i = 0; i < count; i++, value /= 1000) {
         groups[i] = value % 1000;
      }
      return groups;
   }

   /** The groups, highest first. */
   static int[] reorderValue(int[] groups)
   {
      int[] ordered = new int[groups.length];
      for (int i = 0; i < groups.length; i++) {
         ordered[i] = groups[groups.length - 1 - i];
      }
      return ordered;
   }

   /** The groups, highest first, written with commas between: {1, 234, 5} is "1,234,005". */
   static String joinValue(int[] groups)
   {
      StringBuffer text = new StringBuffer().append(groups[0]);
      for (int i = 1; i < groups.length; i++) {
         text.append(groups[i] < 10 ? ",00" : groups[i] < 100 ? ",0" : ",").append(groups[i]);
      }
      return text.toString();
   }

   /**
    * The amount in a price text of the store ("$1.99", "1,99 EUR", "$1,234.50"): its digits, the
    * last '.' or ',' being the decimal point when one or two digits follow it; 0 when it has none.
    */
   static float parsePrice(String text)
   {
      StringBuffer digits = new StringBuffer();
      int point = -1;
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         if (Character.isDigit(c)) {
            digits.append(c);
         } else if (c == '.' || c == ',') {
            point = digits.length();
         }
      }
      if (digits.length() == 0) {
         return 0;
      }
      if (point > 0 && digits.length() - point <= 2) {
         digits.insert(point, '.');
      }
      return Float.parseFloat(digits.toString());
   }

   /** A price with two decimals, as "1.99". */
   static String formatPrice(float price)
   {
      int cents = Math.round(price * 100);
      return cents / 100 + (cents % 100 < 10 ? ".0" : ".") + cents % 100;
   }

   /**
    * The cash shop's items as the store's catalogue gives them, on the shop's rows in itemOrder:
    * the coins each gives and its coins before a bonus, its cost and its cost before a discount,
    * and its texts.
    */
   static int itemCount;
   static int[] itemOrder = new int[0];
   static Counter[] itemAmounts = new Counter[0];
   static Counter[] itemBaseAmounts = new Counter[0];
   static float[] itemCosts = new float[0];
   static float[] itemOriginalCosts = new float[0];
   static String[] itemNames = new String[0];
   static String[] itemDescriptions = new String[0];
   static String[] itemPriceTexts = new String[0];
   static String[] itemDiscountTexts = new String[0];

   /* The store's catalogue (IapManager), as the cash shop's rows read it. */

   /** The items of a list of the catalogue ("Cash") that the shop shows. */
   static int bo(String type)
   {
      return IapManager.countVisibleItems(type);
   }

   /** The price of the cash item on row i of the shop. */
   static float bR(int i)
   {
      return IapManager.getPriceValue(IapManager.getItemPosition(i, "Cash"), "Cash");
   }

   /** The milliseconds the catalogue's offer has left (0 or less once it is over). */
   static long eE()
   {
      return IapManager.updateTimer();
   }

   /** The store's state: 1 while a purchase is being made. */
   static int eG()
   {
      return IapManager.getState();
   }

   /*
    * The shop (screen 21, state 23): its upgrade rows buy the next level of an upgrade with the
    * coin bank; its cash rows are the store's catalogue ("Cash"), loaded when the shop opens, and
    * buy a pack through the store. An upgrade's button has the id UPGRADE_BUTTONS + 2 * the
    * upgrade (speed, jump, shield, magnet, lucky hit, bonus coins) and the coins a level costs as
    * its value; a cash row's
    * widgets have the ids SHOP_ROWS + the row * widgetsPerRow + the offset getWidgetText reads
    * them by (0 the button, 2 the price, 6 the name, 7 the description), and show once the row
    * has a pack. A row holds 20 widgets, as getWidgetText reads offsets up to 19.
    */
   static final int UPGRADE_BUTTONS = 11;
   static final int SHOP_ROWS = 100;
   static final int SHOP_ROW_WIDGETS = 20;
   /** The text the store's refusal of a purchase shows. */
   static final int PURCHASE_REFUSED = 1724;
   /** The cash rows the shop's layout has. */
   static int shopRows;

   /** The shop opens: its cash rows are found and wait for the catalogue, which the store loads. */
   static void openShop()
   {
      widgetsPerRow = SHOP_ROW_WIDGETS;
      shopWidgets = new GameObject[GameObject.cellCount * widgetsPerRow];
      shopRows = 0;
      for (int i = 0; i < GameObject.cellCount; i++) {
         GameObject widget = GameObject.cells[i];
         if (widget.entityId >= SHOP_ROWS) {
            shopWidgets[widget.entityId - SHOP_ROWS] = widget;
            shopRows += widget.isTabType() ? 1 : 0;
         }
      }
      itemCount = 0;
      IapManager.startPurchase();
   }

   /**
    * The shop follows the store: with no store for the SIM (4) the player chooses the operator
    * and the country, which loads that store; a loaded catalogue fills the cash rows; a purchase
    * refused or failed (3) tells the player, one bought (7) adds its coins to the bank (the
    * store reports each once).
    */
   static void updateShop()
   {
      int state = IapManager.getState();
      if (state == 4) {
         IapManager.showLoadingDialog();
      } else if (state == 3 || state == 7) {
         IapManager.processState();
         if (state == 3) {
            IapManager.showMessage(getText(PURCHASE_REFUSED));
         } else {
            PlayScreen.spendCoins((int) IapManager.getPackAmount(IapManager.getItemIndex(), "Cash"));
         }
      } else if (state != 9 && itemCount == 0 && bo("Cash") > 0) {
         loadItems();
      }
   }

   /** The cash rows show the catalogue's packs in its order, as many as the layout has rows. */
   static void loadItems()
   {
      int count = Math.min(bo("Cash"), shopRows);
      itemOrder = new int[count];
      itemAmounts = new Counter[count];
      itemBaseAmounts = new Counter[count];
      itemCosts = new float[count];
      itemOriginalCosts = new float[count];
      itemNames = new String[count];
      itemDescriptions = new String[count];
      itemPriceTexts = new String[count];
      itemDiscountTexts = new String[count];
      for (int j = 0; j < count; j++) {
         int item = IapManager.getItemPosition(j, "Cash");
         itemOrder[j] = j;
         itemAmounts[j] = new Counter((int) IapManager.getPackAmount(item, "Cash"));
         itemBaseAmounts[j] = new Counter((int) IapManager.getItemAmount(item, "Cash"));
         itemCosts[j] = IapManager.getPriceValue(item, "Cash");
         itemOriginalCosts[j] = IapManager.getOldPriceValue(item, "Cash");
         itemNames[j] = IapManager.getItemName(item, "Cash");
         itemDescriptions[j] = IapManager.getItemDescription(item, "Cash");
         itemPriceTexts[j] = IapManager.getPriceText(item, "Cash");
         itemDiscountTexts[j] = "" + IapManager.getDiscountPercent(item, "Cash");
         for (int k = 0; k < widgetsPerRow; k++) {
            if (shopWidgets[j * widgetsPerRow + k] != null) {
               shopWidgets[j * widgetsPerRow + k].setToggle(true);
            }
         }
      }
      itemCount = count;
   }

   /**
    * A shop's row chosen: an upgrade's button buys the upgrade's next level for the coins its
    * value names; a cash row's button (its value the row) buys the pack shown on it through the
    * store, which asks the player to confirm it and bills it by SMS or by card as the pack's
    * billing says.
    */
   static void buy()
   {
      if (selectedId < SHOP_ROWS) {
         buyUpgrade((selectedId - UPGRADE_BUTTONS) / 2, selectedValue);
      } else if (selectedValue < itemCount) {
         IapManager.purchase(IapManager.getItemPosition(selectedValue, "Cash"), "Cash", selectedValue);
      }
   }

   /**
    * Buys the next level of an upgrade (0 speed, 1 jump, 2 shield, 3 magnet, 4 the chance of a
    * lucky first hit, 5 the share of bonus coins) with the coin bank, and keeps it with the
    * progress; the fifth is the last. A bank short of the cost refuses it with its sound (tryPay).
    */
   static void buyUpgrade(int upgrade, int cost)
   {
      int[] levels = { PlayScreen.speedUpgradeLevel, PlayScreen.jumpUpgradeLevel, PlayScreen.shieldUpgradeLevel, PlayScreen.magnetUpgradeLevel,
            PlayScreen.chanceLevel, PlayScreen.coinCount };
      int level = decode(levels[upgrade]) + 1;
      if (level > 5 || !PlayScreen.tryPay(cost)) {
         return;
      }
      switch (upgrade) {
         case 0:
            PlayScreen.speedUpgradeLevel = encode(level);
            maxedBoost = level == 5;
            break;
         case 1:
            PlayScreen.jumpUpgradeLevel = encode(level);
            maxedJump = level == 5;
            break;
         case 2:
            PlayScreen.shieldUpgradeLevel = encode(level);
            maxedShield = level == 5;
            break;
         case 3:
            PlayScreen.magnetUpgradeLevel = encode(level);
            maxedMagnet = level == 5;
            break;
         case 4:
            PlayScreen.chanceLevel = encode(level);
            maxedChance = level == 5;
            break;
         case 5:
            PlayScreen.setCoinCount(level);
            maxedCoinBonus = level == 5;
            break;
      }
      saveProgress();
   }

   /**
    * The upgrades' values by row and upgrade level: rows 14 to 17 are how many seconds the speed,
    * jump, shield and magnet power-ups last at levels 1 to 5, held encoded as the power-ups'
    * timers are read (PlayScreen.updateTimers decodes them).
    */
   static Counter[][] upgradeValues = new Counter[18][5];
   /** The perks the player owns, and the upgrades bought to their last level. */
   static boolean[] perks = new boolean[9];
   static boolean maxedBoost;
   static boolean maxedJump;
   static boolean maxedShield;
   static boolean maxedMagnet;
   static boolean maxedChance;
   static boolean maxedCoinBonus;
   /** The length of the level in play (PlayScreen.recalcDistance). */
   static Counter levelLength = new Counter();
   /** The bank's coins count twice their bonus (GameObject.getBonus(2)) while set. */
   static boolean doubleCoins;
   /** The two items the player has taken along (itemId 0: none). */
   static StoreItem slotA = new StoreItem();
   static StoreItem slotB = new StoreItem();
   /** The levels finished, kept with the progress. */
   static int completedCount;

   /** The bonus points of the run (PlayScreen.spawnBonus adds them in the challenge mode). */
   static int getBonusScore()
   {
      return PlayScreen.scoreBonus;
   }

   static {
      for (int row = 0; row < upgradeValues.length; row++) {
         for (int level = 0; level < 5; level++) {
            upgradeValues[row][level] = new Counter(row >= 14 ? encode(5 + level * 2) : 0);
         }
      }
   }

   /** The records the progress is kept in: the coin bank, and the rest. */
   static final String COINS_RECORD = "coins";
   static final String PROGRESS_RECORD = "progress";
   /** Each level's progress, by mode and level (the level select map reads mode 0): 0 never played, then played, then finished. */
   static int[][] levelProgress = new int[2][16];
   static final int LEVEL_PLAYED = 1;
   static final int LEVEL_FINISHED = 2;
   private static final int PROGRESS_VALUES = 6 + perks.length + 6 + levelProgress.length * levelProgress[0].length + 5;
   /** Set when the progress has changed since it was last saved. */
   static boolean dirty;

   static void markDirty()
   {
      dirty = true;
   }

   static void saveCoins()
   {
      writeRecord(COINS_RECORD, new int[] { PlayScreen.getCoinsBank() });
   }

   /**
    * Saves the coins and the rest of the progress: the upgrade levels (the lucky hit's and the
    * bonus coins' too), the perks, the maxed upgrades, the levels' progress, the character and the levels finished, then the settings:
    * sound and music on or off and the language chosen, one int each.
    */
   static void saveProgress()
   {
      dirty = false;
      saveCoins();
      int[] values = new int[PROGRESS_VALUES];
      int n = 0;
      values[n++] = decode(PlayScreen.speedUpgradeLevel);
      values[n++] = decode(PlayScreen.jumpUpgradeLevel);
      values[n++] = decode(PlayScreen.shieldUpgradeLevel);
      values[n++] = decode(PlayScreen.magnetUpgradeLevel);
      values[n++] = decode(PlayScreen.chanceLevel);
      values[n++] = decode(PlayScreen.coinCount);
      for (int i = 0; i < perks.length; i++) {
         values[n++] = perks[i] ? 1 : 0;
      }
      boolean[] maxed = { maxedBoost, maxedJump, maxedShield, maxedMagnet, maxedChance, maxedCoinBonus };
      for (int i = 0; i < maxed.length; i++) {
         values[n++] = maxed[i] ? 1 : 0;
      }
      for (int mode = 0; mode < levelProgress.length; mode++) {
         for (int level = 0; level < levelProgress[mode].length; level++) {
            values[n++] = levelProgress[mode][level];
         }
      }
      values[n++] = PlayScreen.characterId;
      values[n++] = completedCount;
      values[n++] = PlayScreen.soundOn ? 1 : 0;
      values[n++] = PlayScreen.musicOn ? 1 : 0;
      values[n++] = chosenLanguage;
      writeRecord(PROGRESS_RECORD, values);
   }

   /**
    * Reads what saveCoins and saveProgress wrote, and loads the character's sprites and the text of
    * the language chosen, or with none chosen the device's; with no records, the power-ups'
    * upgrades are at their first level and nothing else changes.
    */
   static void loadProgress()
   {
      int[] coins = readRecord(COINS_RECORD);
      if (coins.length > 0) {
         PlayScreen.setCoinsBank(coins[0]);
      }
      int[] values = readRecord(PROGRESS_RECORD);
      if (values.length == PROGRESS_VALUES) {
         int n = 0;
         PlayScreen.speedUpgradeLevel = encode(values[n++]);
         PlayScreen.jumpUpgradeLevel = encode(values[n++]);
         PlayScreen.shieldUpgradeLevel = encode(values[n++]);
         PlayScreen.magnetUpgradeLevel = encode(values[n++]);
         PlayScreen.chanceLevel = encode(values[n++]);
         PlayScreen.setCoinCount(values[n++]);
         for (int i = 0; i < perks.length; i++) {
            perks[i] = values[n++] != 0;
         }
         maxedBoost = values[n++] != 0;
         maxedJump = values[n++] != 0;
         maxedShield = values[n++] != 0;
         maxedMagnet = values[n++] != 0;
         maxedChance = values[n++] != 0;
         maxedCoinBonus = values[n++] != 0;
         for (int mode = 0; mode < levelProgress.length; mode++) {
            for (int level = 0; level < levelProgress[mode].length; level++) {
               levelProgress[mode][level] = values[n++];
            }
         }
         PlayScreen.characterId = PlayScreen.difficulty = values[n++];
         completedCount = values[n++];
         PlayScreen.soundOn = values[n++] != 0;
         PlayScreen.musicOn = values[n++] != 0;
         chosenLanguage = values[n++];
      } else {
         // A new player has the first level of each power-up's upgrade: their levels run 1 to 5
         // (PlayScreen.loadPowerUpDurations).
         PlayScreen.speedUpgradeLevel = PlayScreen.jumpUpgradeLevel = PlayScreen.shieldUpgradeLevel = PlayScreen.magnetUpgradeLevel = encode(1);
      }
      PlayScreen.loadSpriteSet(PlayScreen.characterId);
      setLanguage(chosenLanguage >= 0 ? chosenLanguage : deviceLanguage());
      dirty = false;
   }

   private static void writeRecord(String name, int[] values)
   {
      byte[] data = new byte[values.length * 4];
      for (int i = 0; i < values.length; i++) {
         writeInt(data, i * 4, values[i]);
      }
      try {
         saveRecord(name, data);
      } catch (java.io.IOException e) {
         logException();
         dirty = true;
      }
   }

   /** The ints of a record; none when there is no record. */
   private static int[] readRecord(String name)
   {
      byte[] data = loadRecord(name);
      int[] values = new int[data == null ? 0 : data.length / 4];
      for (int i = 0; i < values.length; i++) {
         values[i] = readInt(data, i * 4);
      }
      return values;
   }

   // World, tiles, level chain, events (G11)

   /*
    * The world of a run is a chain of level segments (LevelSegment, built from the templates the
    * level data loads): the map the player is on (currentMap, from world x 0) and the map ahead
    * (nextMap, from the current map's width on), each with its tile layers loaded (handles 1, 2
    * and 4, 5; the background segment in 0). GameObject.updateWorld switches to the map ahead once
    * the camera has passed the current map, and takes a new map ahead from the chain. A segment
    * stands at its yPosition in the world; its collision cells (one byte a 32 px tile, row-major)
    * say what each tile is to the objects: 0 nothing, 9 and above solid. The tile lookups take
    * world pixels, world positions in 8.8 fixed point, or tile columns and rows, as each caller
    * names it.
    */
   private static final int TILE = 32;
   /** The world's height in pixels: the segments stand on 180 rows. */
   private static final int WORLD_HEIGHT = 5760;

   /** The map the player is on, the map ahead and its kind, and their collision cells. */
   public static LevelSegment currentMap;
   public static LevelSegment nextMap;
   public static int nextMapType;
   public static byte[] currentCollision;
   public static byte[] nextCollision;
   /**
    * The world's extent for the camera, as updateWorld sets it at each switch: [0] the two maps'
    * heights, [1] 180 rows, [2] their widths, [3] the height in pixels, [4] [0] * [1], [8] and
    * [10] the largest scroll in x and in y.
    */
   public static int[] camera = new int[11];
   /** The world's rectangle in pixels: the camera stays within it (it has no right end). */
   public static int[] mapBounds = { 0, 0, Integer.MAX_VALUE, WORLD_HEIGHT };
   /** The level map's mode: in modes 10, 4, 5 and 2 its actors draw their names in palette 1. */
   public static int mapMode;
   /** The level a run plays: the id of its first segment; the level chosen on the map. */
   public static int levelId;
   /** The map switched to is a special level, and its script. */
   public static boolean specialLevel;
   public static byte[] currentScript;
   /** The levels show their alternate look (LevelSegment.setImage). */
   public static boolean alternateTheme;
   /** The state of the scene a map starts (65 on reaching level 29). */
   public static int sceneState;
   /**
    * The pools LevelSegment.updateSpawn draws the chain from: for each theme 0 to 4 its level ids
    * by tier; for 4, 5 and 6 lanes the lowest and highest tier of each lane; and preset layouts,
    * three a theme, of the lowest and highest level id of each lane. The level data fills them;
    * without them a chain repeats its last segment.
    */
   public static short[][] themeLevels0;
   public static short[][] themeLevels1;
   public static short[][] themeLevels2;
   public static short[][] themeLevels3;
   public static short[][] themeLevels4;
   public static byte[][] spawnRanges;
   public static int[][] presetLayouts;

   /** Bosses: the alternate pattern of the boss in play, the fight is on, and bosses may attack. */
   public static boolean altBoss;
   public static boolean engaged = true;
   public static boolean attacksEnabled = true;
   /** A battle is shown on the level map. */
   public static boolean inBattle;

   /**
    * The place of the run in the game: its world, zone and level (a checkpoint taken sets the
    * level, setCheckpoint), and the x of the checkpoint. The level data has one world.
    */
   public static int currentWorld;
   public static int currentZone;
   public static int currentLevel;
   public static int checkpointX;
   /** The level's pickups (isCollectible) made so far, counted as their groups are made. */
   public static int collectibleCount;
   /** The level's groups are being made for a run: type 64 groups show at once (startLevel sets it). */
   public static boolean isReloading;
   /**
    * The screen points (x, y) a boss sends its minions to: two, three and four of them (A, B, C),
    * in the lane the player runs in (its feet at y 387 of the view, 32 px tall), where it meets
    * them; a row of three for its decoys (D).
    */
   public static int[][] spawnTableA = { { 600, 365 }, { 660, 385 } };
   public static int[][] spawnTableB = { { 560, 365 }, { 660, 375 }, { 600, 385 } };
   public static int[][] spawnTableC = { { 540, 365 }, { 660, 372 }, { 600, 379 }, { 720, 386 } };
   public static int[][] spawnTableD = { { 950, 180 }, { 950, 280 }, { 950, 380 } };
   /** The speeds a falling actor takes are scaled by 70 / scaleRange (70: as they are). */
   public static int scaleRange = 70;
   /** Switches of the actors: [1] their timers run twice as fast. */
   public static boolean[] toggles = new boolean[2];
   /** The kinds (params[7]) of the two actors that let the chain skip a segment; none in the level data. */
   public static int[] specialTypes = { -1, -1 };
   /** The times the level was played again right after it was lost. */
   public static int retryCount;
   /** The bonus target was offered in this run: the actors that carry it leave. */
   public static boolean targetPending;
   /** The dropper (an actor that drops objects) is out, and armed. */
   public static boolean dropperActive;
   public static boolean dropperArmed;
   /** The widgets of a row of the level map's list (icon, name, distance), null while there is none. */
   public static GameObject[] rowTemplate;
   /** Drawing left out: the details of some sprites, the background objects, the player and its shadow's layout. */
   public static boolean skipDetail;
   public static boolean skipBackground;
   public static boolean skipPlayerUpdate;
   /** The kind of the effect (type 16) that marks an enemy about to come into view. */
   public static int alertEffect = 3;
   /** The partner (the player) strikes a pose. */
   public static boolean heroBusy;
   /** The player's controls: 0 the buttons on the screen, 1 the device's keys. */
   static final class Controls
   {
      int controlMode;
   }

   public static Controls config = new Controls();
   /** A level event is on (triggers 15 and 16 start and stop it), and the countdown of a reversed stretch, in ms. */
   public static boolean eventActive;
   public static int countdownTime;
   /** How the HUD shows progress: 0 in tiles, 1 as a share of the level, out of getProgressScale. */
   public static int progressMode;
   /** The share of the level still to run, against the HUD's 372 px bar. */
   public static int distanceRatio;
   /** The intro of a level (sprites[21]): its three animations over the world while it plays. */
   public static SoundManager introAnimBack;
   public static SoundManager introAnimFront;
   public static SoundManager introAnimSide;
   public static boolean introPlaying;
   public static boolean introAnimsCreated;
   public static boolean specialIntroDone;

   /**
    * Builds the world of a run: the chain starts with the level chosen on the map (and, where the
    * level data has pools, the segments after it), the first two maps load their tile layers and
    * their objects (the first map's type 0 record is the player, PlayScreen.instance), and
    * everything made is set up. The run's tallies start anew.
    */
   static void startLevel()
   {
      SoundManager.initTileMap(screenWidth, screenHeight, 0, 0);
      LevelSegment.clearLists();
      LevelSegment.resetState();
      alternateTheme = altBoss = false;
      engaged = attacksEnabled = true;
      Actor.activeBoss = null;
      kills = boostKills = magnetKills = killCount = comboKillCount = specialKillCount = 0;
      defeatCount = firstModeDefeatCount = secondModeDefeatCount = 0;
      counters = new int[16];
      events = lastEventType = 0;
      levelId = selectedIndex;
      selectLevel(levelId);
      if (levelProgress[0][levelId] == 0) {
         levelProgress[0][levelId] = LEVEL_PLAYED;
         markDirty();
      }
      // The run's pickups are made live: their rows show at once and no coin counts as taken
      // when it is made (Actor.createGroup, GameObject.init).
      isReloading = suppressAutoSelect = true;
      currentLevel = collectibleCount = 0;
      resetLevel();
      resetStats();
      nextMap = null;
      LevelSegment.addSpawn(levelId, 0, 0, 0);
      currentMap = LevelSegment.head;
      if (useMapPool()) {
         LevelSegment.updateSpawn();
      }
      nextMap = currentMap.takeNext();
      nextMapType = nextMap.kind;
      specialLevel = currentMap.isSpecialLevel();
      currentScript = currentMap.levelScript;
      currentMap.redrawLayers();
      nextMap.initFromParent(currentMap);
      if (LevelSegment.instances[0] != null) {
         LevelSegment.drawCurrent();
      }
      mergeLayers(currentMap.handles, nextMap.handles);
      currentCollision = currentMap.collisionData;
      nextCollision = nextMap.collisionData;
      Actor.cameraX = Actor.cameraY = 0;
      camera[0] = currentMap.pixelHeight + nextMap.pixelHeight;
      camera[1] = 180;
      camera[2] = currentMap.pixelWidth + nextMap.pixelWidth;
      camera[3] = WORLD_HEIGHT;
      camera[4] = camera[0] * camera[1];
      camera[8] = camera[2] - getScreenWidth();
      camera[10] = camera[3] - getScreenHeight();
      placeMaps();
      loadSection(currentMap, 0, 0);
      loadSection(nextMap, 0, 1);
      GameObject.createRootObject();
      GameObject.updateAll(false);
      // The player's reset aims the camera at the top of the world; the run starts with it on the
      // first map, which stands lower until a new segment evens the chain's heights (updateSpawn).
      Actor.setCameraTarget(0, currentMap.yPosition, 0, 4);
   }

   /** The maps' places in the world: the map the player is on and the map ahead. */
   static void placeMaps()
   {
      levelInfo.offsetX = currentMap.scrollX;
      levelInfo.offsetY = currentMap.yPosition;
      secondaryOffset.offsetX = nextMap.scrollX;
      secondaryOffset.offsetY = nextMap.yPosition;
   }

   /** The level chosen on the map, which the chain starts with. */
   static int currentLevelId()
   {
      return levelId;
   }

   /** The chain grows from the level pools (LevelSegment.updateSpawn) when the level data has them. */
   static boolean useMapPool()
   {
      return themeLevels0 != null;
   }

   /** The chain takes no new segments while LevelSegment.pauseFlag holds. */
   static boolean isSpawnLocked()
   {
      return LevelSegment.pauseFlag;
   }

   /** The connectors between themes (layer -1) are shown among a chain's segments only where all are allowed: none of the game's modes does. */
   static boolean allowAllSegments()
   {
      return false;
   }

   /** One of the theme's three preset layouts at random, or -1 when the level data has none for it. */
   static int presetForTheme(int theme)
   {
      int i = theme * 3 + v(0, 3);
      return presetLayouts != null && i >= 0 && i < presetLayouts.length && presetLayouts[i] != null ? i : -1;
   }

   /** The camera has passed the current map: the map ahead, which becomes current, gives the level its special state and its script. */
   static void prepareMapSwitch()
   {
      specialLevel = nextMap.isSpecialLevel();
      currentScript = nextMap.levelScript;
   }

   static boolean isSpecialLevel()
   {
      return specialLevel;
   }

   /**
    * The two maps' layers are the ones drawn: a layer handle neither holds (but the background's,
    * 0) is emptied, so that no map left behind is drawn over them.
    */
   static void mergeLayers(int[] current, int[] next)
   {
      for (int h = 1; h < Features.MAX_TILE_LAYERS; h++) {
         if (!holdsLayer(current, h) && !holdsLayer(next, h)) {
            SoundManager.resetTile(h);
         }
      }
   }

   /** The map's layers 1 and up are loaded in the handle. */
   private static boolean holdsLayer(int[] handles, int handle)
   {
      for (int i = 1; i < handles.length; i++) {
         if (handles[i] == handle) {
            return true;
         }
      }
      return false;
   }

   /** The look of the levels changed (LevelSegment.setImage): the map ahead loads its layers with the theme's tiles. */
   static void refreshLevel()
   {
      nextMap.images[1] = sprites[nextMap.pickImageSlot()];
      nextMap.initFromParent(currentMap);
   }

   /** The run has a companion while one follows the player. */
   static boolean hasCompanion()
   {
      return Actor.companion != null;
   }

   /** An effect actor of the kind (type 16, as GameObject.spawnChild makes them) at the right edge of the view, at y, with a as its first value. */
   static void spawnEffect(int y, int a, int effect)
   {
      GameObject.createEntity(16, 0, new short[] { 16, -1, (short) (Actor.cameraX + getScreenWidth()), (short) y, (short) a, 0, 0, (short) effect, 0, -1, 0 }).handleEvent(-1, 0, 0);
   }

   /**
    * The collision cell at the world pixel (x, y): in the current map from x 0, in the map ahead
    * after it; 0 outside both.
    */
   static int tileAtPixel(int x, int y)
   {
      LevelSegment map = currentMap;
      byte[] cells = currentCollision;
      if (map == null) {
         return 0;
      }
      if (x >= map.pixelWidth) {
         x -= map.pixelWidth;
         map = nextMap;
         cells = nextCollision;
      }
      y -= map.yPosition;
      if (cells == null || x < 0 || y < 0 || x >= map.pixelWidth || y >= map.pixelHeight) {
         return 0;
      }
      return cells[y / TILE * map.cellWidth + x / TILE];
   }

   static int tileValueAt(int x, int y)
   {
      return tileAtPixel(x, y);
   }

   static int getTileType(int x, int y)
   {
      return tileAtPixel(x, y);
   }

   static int getTileAttrA(int x, int y)
   {
      return tileAtPixel(x, y);
   }

   /** The cell at a world position in 8.8 fixed point. */
   static int tileAtWorld(int x, int y)
   {
      return tileAtPixel(x >> 8, y >> 8);
   }

   static int getTileAt(int x, int y)
   {
      return tileAtWorld(x, y);
   }

   static int getCollision(int x, int y)
   {
      return tileAtWorld(x, y);
   }

   /** Sets the cell at a world position in 8.8 fixed point (as the player breaks a tile); nothing outside the two maps. */
   static void setTileAtWorld(int x, int y, int tile)
   {
      x >>= 8;
      LevelSegment map = currentMap;
      byte[] cells = currentCollision;
      if (map == null) {
         return;
      }
      if (x >= map.pixelWidth) {
         x -= map.pixelWidth;
         map = nextMap;
         cells = nextCollision;
      }
      y = (y >> 8) - map.yPosition;
      if (cells != null && x >= 0 && y >= 0 && x < map.pixelWidth && y < map.pixelHeight) {
         cells[y / TILE * map.cellWidth + x / TILE] = (byte) tile;
      }
   }

   /** The cell of a tile column and row of the world. */
   static int tileAt(int column, int row)
   {
      return tileAtPixel(column * TILE, row * TILE);
   }

   static int rawTileAt(int column, int row)
   {
      return tileAt(column, row);
   }

   /** The world's height in pixels. */
   static int getMapHeight()
   {
      return WORLD_HEIGHT;
   }

   /**
    * The camera: the margins it keeps follow the zoom (GameObject.currentFade) while zoomEnabled
    * holds; the actors' moves scale by zoomBase percent while zoomOn holds, and by zoomScale
    * percent; the layout is mirrored; the player moves freely of the scroll; the scroll offsets.
    */
   public static boolean zoomEnabled;
   public static boolean zoomOn;
   public static int zoomBase = 100;
   public static int zoomScale = 100;
   public static boolean mirrored;
   public static boolean freeMovement;
   public static int scrollX;
   public static int scrollY;

   /**
    * The camera's step toward its target: the gap, kept between the least and the most it may
    * move; none while the target is not ahead (the camera does not go back, and a player frozen
    * beside the view holds it).
    */
   static int smoothStep(int gap, int min, int max)
   {
      return gap <= 0 ? 0 : clamp(gap, min, max);
   }

   /** The view goes back to the camera's: no scroll offset, no zoom. */
   static void resetView()
   {
      scrollX = scrollY = 0;
      zoomOn = false;
   }

   /** The scroll speeds up by boost pixels a frame (the camera's ramp takes it back to its bounds). */
   static void setScrollBoost(int boost)
   {
      Actor.scrollSpeed += boost;
   }

   /*
    * Game events are flags: triggerEvent raises one for the world's next update, which runs the
    * raised ones that the world handles (GameObject.updateWorld: flags 16, 32, 64); runEvent (a
    * script's) runs one at once. Running them hands them to the CRM as an event named by their
    * flags, and keeps them as the last events run.
    */
   private static int events;
   public static int lastEventType;
   /** The state of a game event that runs as a sequence: none does, so it stays null. */
   public static int[] eventState;

   static void triggerEvent(int flags)
   {
      events |= flags;
   }

   static void runEvent(short flags)
   {
      triggerEvent(flags);
      processEvent();
   }

   static boolean isEventPending()
   {
      return events != 0;
   }

   static boolean hasEventFlag(int flags)
   {
      return (events & flags) != 0;
   }

   static void processEvent()
   {
      lastEventType = events;
      events = 0;
      trackEvent(String.valueOf(lastEventType));
   }

   /** Reports go out to the tracking service at most once a second; the callers stamp lastReportTime. */
   private static final int REPORT_INTERVAL = 1000;
   public static long lastReportTime;

   static boolean canReport()
   {
      return FedBilling.getInstance() != null && getTime() - lastReportTime >= REPORT_INTERVAL;
   }

   /** A tracking event: its id and its value. */
   static void report(int event, int value)
   {
      if (FedBilling.getInstance() != null) {
         FedBilling.callFedMethod(event, new Object[] { new Integer(value) });
      }
   }

   /** A reward the level hides was found: it is tracked as such. */
   static void award(int event, int value)
   {
      report(event, value);
   }

   /** The player's statistics (0 coins taken, 1 enemies defeated) and the run's counters (0 coins, 1 kills, 3 power-ups, 5 to 8 the items picked up). */
   static int[] stats = new int[2];
   static int[] counters = new int[16];

   static void addStat(int amount, int stat)
   {
      stats[stat] += amount;
   }

   static void incrementCounter(int counter, int amount)
   {
      counters[counter] += amount;
   }

   static void recordPickup(int amount, int item)
   {
      incrementCounter(item, amount);
   }

   /**
    * The run's kills: by the player (and of them with the boost and with the magnet on), by its
    * attacks (and of them in a combo and in the special state), and enemies defeated by the
    * level's traps (and of them in the first and second mode).
    */
   private static int kills;
   private static int boostKills;
   private static int magnetKills;
   private static int killCount;
   private static int comboKillCount;
   private static int specialKillCount;
   private static int defeatCount;
   private static int firstModeDefeatCount;
   private static int secondModeDefeatCount;

   static int getKills()
   {
      return kills;
   }

   static void setKills(int n)
   {
      kills = n;
   }

   static int getBoostKills()
   {
      return boostKills;
   }

   static void setBoostKills(int n)
   {
      boostKills = n;
   }

   static int getMagnetKills()
   {
      return magnetKills;
   }

   static void setMagnetKills(int n)
   {
      magnetKills = n;
   }

   static int getKillCount()
   {
      return killCount;
   }

   static void setKillCount(int n)
   {
      killCount = n;
   }

   static int getComboKillCount()
   {
      return comboKillCount;
   }

   static void setComboKillCount(int n)
   {
      comboKillCount = n;
   }

   static int getSpecialKillCount()
   {
      return specialKillCount;
   }

   static void setSpecialKillCount(int n)
   {
      specialKillCount = n;
   }

   static int getDefeatCount()
   {
      return defeatCount;
   }

   static void setDefeatCount(int n)
   {
      defeatCount = n;
   }

   static int getFirstModeDefeatCount()
   {
      return firstModeDefeatCount;
   }

   static void setFirstModeDefeatCount(int n)
   {
      firstModeDefeatCount = n;
   }

   static int getSecondModeDefeatCount()
   {
      return secondModeDefeatCount;
   }

   static void setSecondModeDefeatCount(int n)
   {
      secondModeDefeatCount = n;
   }

   /* Trace points of the run: the callers count and reward what they report; each is logged. */

   static void registerKill(Actor actor)
   {
      debugLog("kill " + actor.type);
   }

   static void registerDefeat(Actor actor)
   {
      debugLog("defeat " + actor.type);
   }

   static void onEnemyDefeated(Actor actor)
   {
      debugLog("enemy defeated " + actor.type);
   }

   static void onCollect()
   {
      debugLog("collect");
   }

   static void notifyCollected()
   {
      debugLog("collected");
   }

   static void onCoinSpawn()
   {
      debugLog("coin spawn");
   }

   static void onDeflect()
   {
      debugLog("deflect");
   }

   static void onRefill(boolean full)
   {
      debugLog("refill " + full);
   }

   static void onPickupRefused()
   {
      debugLog("pickup refused");
   }

   /** A list of objects is full: the object made is dropped. */
   static void onOverflow()
   {
      debugLog("object list full");
   }

   static void onQueueFull()
   {
      debugLog("queue full");
   }

   /** A dialog's reward is chosen (DialogPlayer.tryTrigger); startSequence pays it. */
   static void onRewardReady()
   {
      refreshInterface();
   }

   /** The coins of a dialog's reward: its table holds them. */
   static int getRewardAmount(int amount)
   {
      return amount;
   }

   /** A reward was paid into the bank: it is saved and the screen shows it. */
   static void updateRewards()
   {
      saveCoins();
      refreshInterface();
   }

   /** A checkpoint of the level is reached: the run's level becomes its number, and a new start is at its x. */
   static void setCheckpoint(int level, int x)
   {
      currentLevel = level;
      checkpointX = x;
   }

   /** The record makes a pickup of the level (a group's piece of type 64). */
   static boolean isCollectible(short[] record)
   {
      return record[0] == 64;
   }

   /** Pieces flagged for the alternate mode (attrs[8] 1) are selected in it. */
   static boolean isModeEnabled()
   {
      return isAlternateMode();
   }

   /** 1 with the chance in percent, else 0. */
   static int checkChance(int percent)
   {
      return v(0, 100) < percent ? 1 : 0;
   }

   /** Copies a rect (an actor's bounds into the bounds it keeps). */
   static void copyRect(int[] from, int[] to)
   {
      System.arraycopy(from, 0, to, 0, 4);
   }

   static void startEvent()
   {
      eventActive = true;
   }

   static void stopEvent()
   {
      eventActive = false;
   }

   /** The countdown of a reversed stretch of the chain: three seconds of the run. */
   static void startCountdown()
   {
      countdownTime = 3000;
   }

   /** The HUD's progress out of 100 (progressMode 1). */
   static int getProgressScale()
   {
      return 100;
   }

   /** The level goes on after a revive: a freeze a script left is lifted and its pending events are dropped. */
   static void resetLevel()
   {
      levelInfo.frozen = false;
      events = 0;
   }

   /** The player's statistics start again (a revive, a new level). */
   static void resetStats()
   {
      stats = new int[2];
   }

   /** The intro of a level: its three animations (back, side, front), drawn over the world and advanced while it plays. */
   static void drawIntro()
   {
      if (introPlaying && introAnimsCreated) {
         SoundManager[] anims = { introAnimBack, introAnimSide, introAnimFront };
         for (int i = 0; i < anims.length; i++) {
            anims[i].paint();
            anims[i].advanceAnimation(frameStep);
         }
      }
   }

   /** Vibrates the device for ms milliseconds. */
   static void vibrate(int ms)
   {
      Vibrator vibrator = (Vibrator) ActivityWrapper.getContext().getSystemService(Context.VIBRATOR_SERVICE);
      if (vibrator != null) {
         vibrator.vibrate(ms);
      }
   }

   /** The frames a shake of the screen lasts. */
   private static int shakeDuration = 15;

   /** Shakes the screen (the camera) by strength pixels. */
   static void shakeScreen(int strength)
   {
      Actor.shakeCamera(strength, 0, shakeDuration);
   }

   static void setShakeDuration(int frames)
   {
      shakeDuration = frames;
   }

   /** Sets the strength of a shake and starts it. */
   static void setShakeStrength(int strength)
   {
      shakeScreen(strength);
   }
}
