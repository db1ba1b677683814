package com.solsatra.android.GloftSMIF.screen800x480;

/**
 * A colour transform that GLLib applies, instead of the global one, to what is drawn under name;
 * id is the number the transform config gives it. GloftSMIF adds these to
 * GLLib.transformOverrides.
 */
final class RenderCommand {
   final String name;
   final int id;
   Matrix4 transform;

   RenderCommand(GameManager game, String name, int id) {
      this.name = name;
      this.id = id;
   }
}
