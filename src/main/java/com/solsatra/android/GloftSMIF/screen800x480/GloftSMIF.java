/*
 * Connects the MIDlet lifecycle and Android key and touch events to the static GameManager.
 * startApp builds the GameManager when none exists and, on the first run in the process, sets up
 * GLLib: screen size, optional buffers, preload, shared init, transform configuration and a
 * time-seeded Random; every call then starts the game. pauseApp interrupts the game unless
 * GameManager.skipInterruptOnce is set, and destroyApp shuts it down and clears game so a later
 * startApp starts over. The constructor publishes the newest instance in a static field.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android2d.PushNotification.PushNotification;
import com.solsatra.android2d.popup.PopUpView;

import java.util.Random;
import java.util.Vector;

public class GloftSMIF extends javax.microedition.midlet.MIDlet
{
  /**
   * Null before the first startApp and after destroyApp; startApp uses this to choose between
   * building and resuming.
   */
  public static GameManager game;
  public static GloftSMIF instance;

  @Override
  public final void startApp() {
    if (game == null) {
      GameManager localGameManager = new GameManager(this, javax.microedition.lcdui.Display.getDisplay(this));
      game = localGameManager;

      // Runs once per process: it leaves gl_initialized at 0, so a game rebuilt after destroyApp skips
      // this block and keeps these buffers, transforms and Random.
      if (GLLib.gl_initialized < 0) {
        GLLib.screenWidth = Features.screenWidth;
        GLLib.screenHeight = Features.screenHeight;
        int i;
        if (Features.useBuffers) {
          GLLib.frontBuffer = new byte[GLLib.bufferSize];
          GLLib.backBuffer = new byte[GLLib.bufferSize];
        }
        if (Features.preloadEnabled) {
        	GLLib.preload();
        }

        if ((Features.sharedInitPrimary) || (Features.sharedInitSecondary) || (Features.sharedInitTertiary)) {
        	GLLib.sharedInit();
        }

        if (Features.useTransformConfig) {
          Vector localVector = null;
          if (Features.useTransformConfig) {
            localVector = com.solsatra.android.wrapper.ActivityWrapper.getTransformConfig();
          }

          // With exactly 13 strings the list is one global transform: four Vector3 from floats
          // 0-11 and a scalar from float 12. Any other nonzero size is read as entries of 15
          // strings.
          if (localVector != null && (i = localVector.size()) > 0) {
              int j = 13;
              float[] arrayOfFloat1 = new float[j];

              int k;
              if (i == j) {
                  for (k = 0; k < j; ++k) {
                      // A string that Float.parseFloat or Integer.parseInt rejects throws
                      // NumberFormatException out of startApp; nothing here catches it.
                      arrayOfFloat1[k] = Float.parseFloat((String)localVector.elementAt(k));
                  }
                  GLLib.globalTransform =  GLLib.createTransform(new Vector3(arrayOfFloat1[0], arrayOfFloat1[1], arrayOfFloat1[2]), new Vector3(arrayOfFloat1[3], arrayOfFloat1[4], arrayOfFloat1[5]), new Vector3(arrayOfFloat1[6], arrayOfFloat1[7], arrayOfFloat1[8]), new Vector3(arrayOfFloat1[9], arrayOfFloat1[10], arrayOfFloat1[11]), arrayOfFloat1[12]);
              }
              else
              {
                  // Each entry: name, id, then 13 floats
                  for (k = 0; k < i; ) {
                    // Stops at the first position with fewer than 15 strings left and drops that
                    // tail: 32 strings give two entries and two ignored strings.
                    if (k + j + 2 <= i)
                    {
                      int l = 13;
                      float[] arrayOfFloat2 = new float[l];

                      String str = (String)localVector.elementAt(k++);
                      int i1 = Integer.parseInt((String)localVector.elementAt(k++));

                      for (int i2 = 0; i2 < l; ++i2)
                      {
                        arrayOfFloat2[i2] = Float.parseFloat((String)localVector.elementAt(k++));
                      }

                      // "/all" sets the global transform, and a later "/all" overwrites an earlier
                      // one; any other name is appended as a RenderCommand override in list order,
                      // repeated names included.
                      if (str.equals("/all")) {
                    	  GLLib.globalTransform = GLLib.createTransform(new Vector3(arrayOfFloat2[0], arrayOfFloat2[1], arrayOfFloat2[2]), new Vector3(arrayOfFloat2[3], arrayOfFloat2[4], arrayOfFloat2[5]), new Vector3(arrayOfFloat2[6], arrayOfFloat2[7], arrayOfFloat2[8]), new Vector3(arrayOfFloat2[9], arrayOfFloat2[10], arrayOfFloat2[11]), arrayOfFloat2[12]);
                      } else {
                        if (GLLib.transformOverrides == null) {
                        	GLLib.transformOverrides = new Vector<>();
                        }
                        RenderCommand localRenderCommand = new RenderCommand(localGameManager, str, i1);
                        localRenderCommand.transform =  GLLib.createTransform(new Vector3(arrayOfFloat2[0], arrayOfFloat2[1], arrayOfFloat2[2]), new Vector3(arrayOfFloat2[3], arrayOfFloat2[4], arrayOfFloat2[5]), new Vector3(arrayOfFloat2[6], arrayOfFloat2[7], arrayOfFloat2[8]), new Vector3(arrayOfFloat2[9], arrayOfFloat2[10], arrayOfFloat2[11]), arrayOfFloat2[12]);
                        GLLib.transformOverrides.addElement(localRenderCommand);
                      }
                    }
                    else
                    {
                      break;
                    }
                  }
              }
            }
        }

        // An existing Random is reseeded from the current time rather than replaced, so whatever
        // holds GLLib.random keeps the same object.
        long l = GLLib.getTime();
        if (GLLib.random == null) {
        	GLLib.random = new Random(l);
        }
        else {
        	GLLib.random.setSeed(l);
        }
        GLLib.gl_initialized = 0;
        GLLib.tick();
        GLLib.tick();
        GLLib.suspended = false;
      }
      try {
        // System.getProperty gives null for an unset property and Long.parseLong then throws, so a
        // missing or non-numeric value leaves lowStorage unchanged; a value of 2 or less sets it
        // true.
        GameManager.lowStorage = Long.parseLong(System.getProperty("getAvailableSpace")) <= 2L;
      } catch (Exception localException1) {

      }
      GameManager.Pointer_GetNumPointers();
    } else if (PushNotification.getPendingCount() > 0) {
      GameManager.StopPushNotification();
    }

    // Runs on both the first start and every resume.
    game.start();
  }

  @Override
  public final void pauseApp()
  {
    // The flag suppresses exactly one interrupt and is cleared here, so the next pause interrupts
    // again; onLifecycleEvent runs in both cases.
    if (GameManager.skipInterruptOnce) {
      GameManager.skipInterruptOnce = false;
    } else {
      if (PushNotification.getPendingCount() > 0) {
        GameManager.StopPushNotification();
      }
      GameManager.interrupt();
    }

    game.onLifecycleEvent();
  }

  @Override
  public final void destroyApp() {
    // Pushes are stopped and the game interrupted even when game is already null.
    if (PushNotification.getPendingCount() > 0) {
      GameManager.StopPushNotification();
    }
    GameManager.interrupt();

    if (game != null) {
      GameManager.shutdown();
      // Any exception from HestiaManager.release is swallowed so exit and the clearing of game
      // still happen.
      try
      {
        HestiaManager.release();
      }
      catch (Exception localException)
      {
      }GameManager.exit();
      // Null lets the next startApp build a new GameManager.
      game = null;
    }
  }

  // The activity's keys and touches are the game's input; Android still handles them after it
  // (back leaves the game where the game does not take it, the volume keys set the volume). Back
  // while a pop-up shows only closes it.
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK && PopUpView.close()) {
      return true;
    }
    // Only the first down event of a held key reaches the game; auto-repeat events skip it but
    // still reach Android below.
    if (event.getRepeatCount() == 0) {
      GameManager.keyPressed(keyCode);
    }
    if (keyCode == KeyEvent.KEYCODE_BACK && GameManager.takesBack()) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Every release is forwarded, including back when its press only closed a pop-up.
    GameManager.keyReleased(keyCode);
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning true consumes every touch, so the activity's default handling never sees one.
    GameManager.onTouch(event);
    return true;
  }

  /**
   * Each construction replaces instance; game and GLLib state are not reset here.
   */
  public GloftSMIF() {
    instance = this;
  }
}
