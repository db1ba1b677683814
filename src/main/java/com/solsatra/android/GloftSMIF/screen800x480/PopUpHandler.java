package com.solsatra.android.GloftSMIF.screen800x480;

/**
 * Told by the pop-up bridge when the view of a pop-up campaign has been hidden.
 */
public final class PopUpHandler {
   public static void onPopUpHidden(int type) {
      GameObject.popupVisible = false;
   }
}
