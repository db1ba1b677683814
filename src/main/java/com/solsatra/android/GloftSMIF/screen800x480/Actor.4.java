package com.solsatra.android.GloftSMIF.screen800x480;

public class Actor extends GameObject implements Tickable {
   public static int[] cameraTarget = new int[7];
   static int[] lanePositions;
   static int[] boundsRect;
   static int[] laneSpeeds;
   static int baseX2;
   static int baseY2;
   public static int baseY3;
   public static int baseSpeed;
   static int zoomMin = 17;
   int subState;
   int packedPos;
   int[] bounds2 = new int[4];
   int healthMax = 100;
   private int chaseRange = 100;
   private boolean climbing;
   private int cooldown;

   private void updateState() {
      switch(this.subState) {
         case 0:
            if(this.posX2 <= PlayScreen.instance.posX2) {
               this.setFlag(2097152);
               this.setActionState(1);
               return;
            }
            break;
         case 1:
            if(this.animation == GameManager.sprites[1]) {
               // Positions are fixed point with 8 fractional bits: 35840 is 140 pixels and 12800
               // is 50 pixels behind the player.
               if(this.posX2 >= PlayScreen.instance.posX2 - 35840) {
                  this.setActionState(2);
                  return;
               }
            } else if(this.posX2 >= PlayScreen.instance.posX2 - 12800) {
               this.setActionState(2);
               return;
            }
            break;
         case 2:
            this.setBase(PlayScreen.instance.baseX, 0);
            // params[4] accumulates frame time. From 600 onward the player is marked every tick.
            // Once it exceeds 1400, the approach check below decides when to attack. The last step
            // can overshoot 1400 by one frameDelta.
            if(this.params[4] <= 1400) {
               this.params[4] += GameManager.frameDelta;
               if(this.params[4] >= 600) {
                  PlayScreen.instance.markHit(this);
               }
            } else {
               if(this.animation == GameManager.sprites[1]) {
                  this.setActionState(3);
                  return;
               }

               // Subtraction binds tighter than >>, so each axis is the pixel gap. The switch to
               // sub-state 3 happens within about 80 pixels of the player.
               if(approxDistance(this.posX2 - PlayScreen.instance.posX2 >> 8, this.posY2 - PlayScreen.instance.posY2 >> 8) <= 80) {
                  this.setActionState(3);
                  return;
               }
            }
            break;
         case 3:
            PlayScreen.instance.markHit(this);
            if(this.animation == GameManager.sprites[1]) {
               this.step(this.layerA, 0);
            } else {
               this.step(this.layerA, 1);
            }

            int[] attackRect = this.layerA;
            // params[0] latches after the first overlap, so one attack lands at most once. It
            // latches even when a shield absorbs the hit. isBusy short-circuits, so a busy player
            // keeps the shield. Actors of attrs[7] 2 or 7 clear the latch when they enter
            // sub-state 3 in applyAction.
            if(this.params[0] == 0 && PlayScreen.instance.subState2 != 2 && PlayScreen.instance.subState2 != 9 && !PlayScreen.instance.isAirbornePhase() && !isEmptyRect(attackRect) && rectsOverlap(PlayScreen.instance.bounds, attackRect)) {
               this.params[0] = 1;
               if(!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                  this.sendAction(1, false, false);
                  return;
               }
            }
            break;
         case 5:
            if(this.animation == GameManager.sprites[1]) {
               // Addition binds tighter than <<, so this is (baseX2 + 800) in fixed point: 800
               // pixels right of the view's left edge.
               if(this.posX2 >= baseX2 + 800 << 8) {
                  this.requestRefresh();
                  return;
               }
            } else if(this.posX2 >= PlayScreen.instance.posX2 + 102400) {
               this.setActionState(6);
               return;
            }
            break;
         case 6:
            if(this.cooldown > 0) {
               // Eases healthMax toward chaseRange by 1/cooldown of the remaining gap per tick, so
               // it arrives exactly when cooldown reaches 0. For example, 40 toward 100 with
               // cooldown 3 gives 60, then 80, then 100.
               this.healthMax += (this.chaseRange - this.healthMax) / this.cooldown;
               --this.cooldown;
            } else {
               this.healthMax = this.chaseRange;
            }

            int zoomOffset = 0;
            if(currentFade > 0 && currentFade != 100) {
               // Extra height to cover when currentFade is a scale percentage other than 100. With
               // a 480-pixel screen and fade 50 it is 480*100/50 - 480 = 480. The guard on > 0
               // keeps the division from hitting zero.
               zoomOffset = GLLib.getScreenHeight() * 100 / currentFade - GLLib.getScreenHeight();
            }

            if(this.posY2 >= 256 * (baseY2 + GLLib.getScreenHeight() + zoomOffset)) {
               this.requestRefresh();
               return;
            }
         default:
            return;
      }

   }

   private void resetBase() {
      this.setBase(12800, -5120);
      this.setOffset(0, 768);
   }

   private void checkDespawn() {
      // Offsets are applied first so the despawn test sees this tick's position.
      this.applyOffsets();
      // This compares pixels, not fixed point: the actor refreshes once it is more than 256 pixels
      // below the bottom of the view.
      if(this.posY2 >> 8 > 256 + baseY2 + GLLib.getScreenHeight()) {
         this.requestRefresh();
      }

   }

   private void syncChildPosition() {
      switch(this.subState) {
         case 1:
         case 3:
         case 4:
            if(this.children[0] != null) {
               // The child follows 30 pixels left and 156 pixels above the actor, only in
               // sub-states 1, 3 and 4.
               this.children[0].setPosition2(this.posX2 - 7680, this.posY2 - 39936);
            }
         default:
      }
   }

   private void alignTopLane() {
      // Places the actor 80 pixels left of the view's left edge, shifted by its index value.
      this.setX(256 * (baseX2 + this.getIndexValue() - 80));
      this.followTopLane();
   }

   private void followTopLane() {
      int stackOffset = this.findStackOffset();
      // With no neighbour, this aims 65 pixels (16640) above the player. A neighbour closer than
      // 160 pixels overrides the target and pushes away to restore a 160-pixel gap. Either way the
      // move is capped at 4 pixels (1024) per call.
      int deltaY = PlayScreen.instance.posY2 - this.posY2 - 16640;
      if(stackOffset != 0) {
         if(stackOffset > 0) {
            // The offset is positive when this actor is lower. For example, an offset of 40 pixels
            // (10240) gives 30720, which is clamped to a 4-pixel step further down.
            deltaY = 40960 - stackOffset;
         } else {
            deltaY = -(stackOffset + 40960);
         }
      }

      this.posY2 += GameManager.clamp(deltaY, -1024, 1024);
   }

   private void alignBottomLane() {
      this.setX(256 * (baseX2 + this.getIndexValue() - 80));
      this.followBottomLane();
   }

   private void followBottomLane() {
      int stackOffset = this.findStackOffset();
      // The same as followTopLane, but the resting target is 30 pixels (7680) below the player.
      int deltaY = PlayScreen.instance.posY2 - this.posY2 + 7680;
      if(stackOffset != 0) {
         if(stackOffset > 0) {
            deltaY = 40960 - stackOffset;
         } else {
            deltaY = -(stackOffset + 40960);
         }
      }

      this.posY2 += GameManager.clamp(deltaY, -1024, 1024);
   }

   // Vertical distance to the last close entity in the list, 0 when there is none
   private int findStackOffset() {
      int offset = 0;

      for(int index = 0; index < this.listCount; ++index) {
         if(this.textEntities[index].params[8] == 3 && this.textEntities[index] != this && (this.textEntities[index].params[8] == 25 && this.textEntities[index] != this && Math.abs(this.posX2 - this.textEntities[index].posX2) <= 8192)) {
            int deltaY = this.posY2 - this.textEntities[index].posY2;
            // Only neighbours within 160 pixels vertically count, and the last one found in the
            // list wins.
            if(Math.abs(deltaY) < 40960) {
               offset = deltaY;
            }
         }
      }

      return offset;
   }

   private void prepareFall() {
      if(this.params[7] > 0) {
         this.decrementTimer();
      }

      if(this.animation == GameManager.sprites[38]) {
         this.playAnimLoop(8);
      } else if(this.animation == GameManager.sprites[1]) {
         this.playAnimLoop(20);
      } else if((this.packedPos & 0xffff) == 22) {
         this.playAnimLoop(55);
      } else if(this.params[7] == 0) {
         this.playAnimLoop(9);
      } else {
         this.playAnimLoop(8);
      }

      int wallCount = PlayScreen.instance.wallCount;
      short[][] frames = PlayScreen.defaultFrames;
      // Fall speed is the horizontal distance to a point 370 pixels (wallCount 3) or 220 pixels
      // past the player, spread over the animation's duration. For example, level with the player
      // and a duration of 20, that is 56320 / 20 = 2816 per step.
      this.setFallSpeed(((wallCount == 3?94720:56320) + PlayScreen.instance.posX2 - this.posX2) / this.getDuration(false));
      this.addFlag(1);
   }

   public static void saveCameraTarget() {
      cameraTarget[0] = baseX2;
      cameraTarget[1] = baseY2;
      // Slot 3 is cleared; slots 4 to 6 are left as they are.
      cameraTarget[2] = zoomMin;
      cameraTarget[3] = 0;
   }

   public static boolean isColumnClear() {
      int column = PlayScreen.instance.posX2 >> 8;
      int top = baseY2;

      for(int offset = 32; offset <= 480; offset += 16) {
         int tile = GameManager.getTileType(column, top + offset);
         // Tiles 0, -1 and 21 count as clear. Samples deeper than 416 pixels below the view top
         // never fail the test.
         if(tile != 0 && tile != -1 && tile != 21 && offset <= 416) {
            return false;
         }
      }

      return true;
   }

   public static void resetCamera() {
      setCameraTarget(baseX2, baseY2, 0, 4);
      baseY3 = 0;
      baseSpeed = 0;
   }

   /**
    * lanePositions, boundsRect and laneSpeeds are not created in this class and must hold at least
    * four entries before this runs.
    */
   public static void updateLaneBounds() {
      int extraWidth;
      int extraHeight;
      if(currentFade > 0 && currentFade != 100) {
         extraWidth = GLLib.getScreenWidth() * 100 / currentFade - GLLib.getScreenWidth();
         extraHeight = GLLib.getScreenHeight() * 100 / currentFade - GLLib.getScreenHeight();
      } else {
         extraWidth = 0;
         extraHeight = 0;
      }

      // lanePositions is the visible area in pixels and boundsRect is the same rectangle in fixed
      // point. laneSpeeds widens it by half a screen on every side: with an 800-pixel width, x
      // runs from baseX2 - 400 to baseX2 + 1200.
      lanePositions[0] = baseX2;
      lanePositions[1] = baseY2;
      lanePositions[2] = baseX2 + GLLib.getScreenWidth() + extraWidth;
      lanePositions[3] = baseY2 + GLLib.getScreenHeight() + extraHeight;
      boundsRect[0] = lanePositions[0] << 8;
      boundsRect[1] = lanePositions[1] << 8;
      boundsRect[2] = lanePositions[2] << 8;
      boundsRect[3] = lanePositions[3] << 8;
      laneSpeeds[1] = baseY2 - GLLib.getScreenHeight() * 50 / 100 << 8;
      laneSpeeds[0] = baseX2 - GLLib.getScreenWidth() * 50 / 100 << 8;
      laneSpeeds[3] = baseY2 + GLLib.getScreenHeight() + GLLib.getScreenHeight() * 50 / 100 << 8;
      laneSpeeds[2] = baseX2 + GLLib.getScreenWidth() + GLLib.getScreenWidth() * 50 / 100 << 8;
   }

   private void applyAction() {
      switch(this.attrs[7]) {
         // Type 156 applies its offsets and then falls through to the type 1 animation choice.
         case 156:
            this.applyOffsets();
         case 1:
            switch(this.subState) {
               case 1:
                  this.playAnim(this.attrs[5]);
                  return;
               case 2:
                  this.playAnim(this.attrs[5] + 1);
                  return;
               case 3:
                  this.playAnim(this.attrs[5] + 2);
               default:
                  return;
            }
         case 2:
         case 7:
            switch(this.subState) {
               case 1:
                  this.playAnim(this.attrs[5]);
                  return;
               case 2:
                  this.playAnimReset(this.attrs[5] + 1);
                  return;
               case 3:
                  this.params[0] = 0;
               default:
                  return;
            }
         case 3:
         case 4:
         case 13:
         case 14:
         case 100:
         case 101:
            this.playAnimLoop(this.attrs[5]);
            return;
         case 6:
            this.setFlag(16);
            this.playAnim(this.attrs[5]);
            return;
         case 8:
            this.setFlag(16);
            return;
         case 11:
            switch(this.subState) {
               case 1:
                  this.playAnim(this.attrs[5]);
                  return;
               case 2:
                  this.setFrameAction(this.attrs[5], 3);
                  return;
               case 3:
                  this.playAnim(this.attrs[5] + 2);
                  this.setFlag(32);
               default:
                  return;
            }
         case 15:
            switch(this.subState) {
               case 1:
                  this.playAnim(this.attrs[5]);
                  return;
               case 2:
                  this.playAnim(this.attrs[5] + 1);
                  return;
               case 3:
                  this.playAnim(this.attrs[5] + 2);
               default:
                  return;
            }
         case 159:
         case 160:
            switch(this.subState) {
               case 2:
                  // The fixed-point delta from the current position to the target in
                  // params[0]/params[1], scaled by 100/currentFade. A fade of 50 doubles the
                  // offset, and a fade of 0 would divide by zero.
                  this.params[4] = (baseX2 + this.params[0] * 100 / currentFade << 8) - this.posX2;
                  this.params[5] = (baseY2 + this.params[1] * 100 / currentFade << 8) - this.posY2;
                  return;
               default:
                  return;
            }
         case 163:
            switch(this.subState) {
               case 0:
                  this.playAnimReset(5);
                  return;
               case 1:
                  this.playAnimReset(6);
               default:
                  return;
            }
         case 165:
            switch(this.subState) {
               case 0:
                  this.playAnimReset(this.attrs[5]);
                  return;
               case 1:
                  this.playAnimLoop(3);
               default:
                  return;
            }
         case 167:
            switch(this.subState) {
               case 2:
                  this.params[4] = (baseX2 + this.params[0] * 100 / currentFade << 8) - this.posX2;
                  this.params[5] = (baseY2 + this.params[1] * 100 / currentFade << 8) - this.posY2;
                  return;
               case 6:
                  this.clearMove();
                  return;
               case 7:
                  this.clearMove();
                  GameManager.playEffectSound(59);
                  this.playAnimLoop(12);
               default:
                  return;
            }
         case 168:
            switch(this.subState) {
               case 2:
                  // Only the eight values 0 to 224 in steps of 32 set an animation; any other
                  // value leaves the actor unchanged.
                  switch(this.params[0]) {
                     case 0:
                        this.playAnim(15);
                        this.setFlag(1);
                        this.setBase(8192, 0);
                        return;
                     case 32:
                        this.playAnim(16);
                        this.setFlag(1);
                        this.setBase(8192, 2048);
                        return;
                     case 64:
                        this.playAnim(17);
                        this.setBase(6144, 2048);
                        return;
                     case 96:
                        this.playAnim(16);
                        this.setBase(1024, 2048);
                        return;
                     case 128:
                        this.playAnim(15);
                        this.setBase(1024, 0);
                        return;
                     case 160:
                        this.playAnim(14);
                        this.setBase(1024, -2048);
                        return;
                     case 192:
                        this.playAnim(13);
                        this.setBase(6144, -2048);
                        return;
                     case 224:
                        this.playAnim(14);
                        this.setFlag(1);
                        this.setBase(8192, -2048);
                     default:
                        return;
                  }
               default:
                  return;
            }
         case 169:
            switch(this.subState) {
               case 1:
                  this.setFlag(2097152);
                  this.createEffect(0);
               default:
                  return;
            }
         case 170:
            switch(this.subState) {
               case 1:
                  this.playAnimLoop(this.attrs[5]);
                  return;
               case 2:
                  GameManager.startScreenEffect();
                  this.playAnimLoop(this.attrs[5] + 1);
                  return;
               case 3:
                  this.setFlag(2097152);
                  this.clearMove();
                  this.moveBy(0, 2048);
                  this.playAnim(this.attrs[5] + 2);
                  return;
               case 4:
                  this.createEffect(0);
                  this.playAnimLoop(this.attrs[5] + 3);
               default:
                  return;
            }
         default:
            return;
      }
   }

   private void drawAction() {
      if(this.animation == GameManager.sprites[50] && this.getCurrentAnim() == 1) {
         // Sprite 50 in animation 1 is drawn at a fixed row, ignoring its own position.
         this.posY = 239;
         this.renderDirect();
      } else if(this.attrs[7] == 7) {
         if(GameManager.rowTemplate != null) {
            GameObject[] row = GameManager.rowTemplate;
            int offsetX = this.getClampedX(this.posX2);
            if(offsetX <= GameManager.getViewWidth()) {
               row[1].setPosition(row[1].attrs[2] + offsetX, 0);
               if(this.subState != 2 && this.subState != 3) {
                  row[1].animId = 2;
               } else {
                  row[1].animId = 3;
               }

               row[1].renderDirect();
               // row[1] was already drawn at the unclamped offset. Everything after it starts no
               // further left than 90.
               if(offsetX < 90) {
                  offsetX = 90;
               }

               this.setPosition(row[2].attrs[2] + offsetX, 0);
               this.renderDirect();
               // vertical shift of the current frame against the first frame
               this.animation.getFrameBox(this.getCurrentFrame(), 0, this.scratchBox);
               int frameTop = this.scratchBox[1];
               this.animation.getFrameBox(this.animation.getAnimFrame(0, 0), 0, this.scratchBox);
               int offsetY = frameTop - this.scratchBox[1];
               row[4].setPosition(row[4].attrs[2] + offsetX, row[4].attrs[3] + offsetY);
               row[4].params[10] = row[5].attrs[2] + offsetX;
               row[4].label = GameManager.textTable[0][this.attrs[3]];
               row[4].layoutText(2, -1, -1);
               GLTexture icon = GameManager.getIcon(0, this.attrs[3]);
               GameObject iconSlot = row[3];
               if(icon != null) {
                  // Scales the icon to the slot width relative to 53. For example, slot 100 with a
                  // 53-wide icon gives scale 100.
                  int scale = iconSlot.attrs[11] * 53 / icon.logicalWidth;
                  GameManager.drawImageScaled(GameManager.graphics, icon, iconSlot.attrs[2] + offsetX, iconSlot.attrs[3] + offsetY, 20, scale);
               } else {
                  iconSlot.setPosition(iconSlot.attrs[2] + offsetX, iconSlot.attrs[3] + offsetY);
                  iconSlot.drawGfx(GameManager.graphics, 0, 0);
               }

               row[6].setPosition(row[6].attrs[2] + offsetX, row[6].attrs[3] + offsetY);
               row[6].params[10] = row[7].attrs[2] + offsetX;
               // attrs[10] is the high 16 bits and attrs[9] the low 16 bits. attrs[9] must stay
               // within 0..65535 or it overwrites the high half.
               row[6].label = new StringBuffer().append(GameManager.formatNumber(this.attrs[10] << 16 | this.attrs[9])).append(GameManager.getString(956)).toString();
               row[6].layoutText(2, -1, -1);
            }

         }
      } else if(this.attrs[7] == 158) {
         this.renderFrame();
         switch(this.params[1]) {
            case 0:
               GameManager.sprites[3].paintFrame(GameManager.graphics, 16, 0, this.posX - 40, this.posY, 0);
               GameManager.sprites[54].setPaletteIndex(1);
               GameManager.sprites[54].drawString(GameManager.graphics, "+  1", this.posX, this.posY, 36);
               GameManager.sprites[54].setPaletteIndex(0);
            default:
         }
      } else if(this.attrs[7] == 0) {
         GameManager.sprites[55].setPaletteIndex(0);
         GameManager.sprites[55].drawString(GameManager.graphics, new StringBuffer("+ ").append(this.params[0]).toString(), this.posX, this.posY, 10);
      } else if(this.attrs[7] != 17 && this.attrs[7] != 18) {
         if(this.attrs[7] == 151) {
            int[] rect = new int[4];
            GameManager.sprites[22].getFrameRect(rect, this.attrs[5] + 1, 0, this.posX, this.posY, 0);
            if(!GameManager.skipDetail) {
               GameManager.sprites[22].paintFrame(GameManager.graphics, this.attrs[5] + 1, 0, this.posX, this.posY, 0);
               int clipX = rect[0];
               int clipY = rect[1];
               int clipWidth = rect[2] - rect[0];
               int clipHeight = rect[3] - rect[1];
               // The strip is skipped when the frame rectangle ends at or left of x = 0.
               if(rect[2] > 0) {
                  // two copies of the strip side by side inside the frame's rectangle
                  GameManager.setClip(clipX, clipY, clipWidth, clipHeight);
                  int stripWidth = GameManager.sprites[7].getFrameWidth(0);
                  GameManager.sprites[7].paintFrame(GameManager.graphics, 0, 0, this.backgroundScroll, this.spawnDelay, 0);
                  GameManager.sprites[7].paintFrame(GameManager.graphics, 0, 0, this.backgroundScroll + stripWidth, this.spawnDelay, 0);
                  GameManager.resetClip();
               }
            }

            this.align = this.flags & 3;
            this.drawSprite();
         } else if(this.attrs[7] != 12) {
            this.getSprite().setPaletteOverride(this.attrs[9]);
            if(this.attrs[7] == 101 && this.hasFlag(524288)) {
               this.setPalette(1);
            } else {
               this.setPalette(this.attrs[10]);
            }

            int scale = this.getScale();
            if(scale > 0 && scale != 100) {
               this.setScale(scale);
            }

            if(this.attrs[7] == 169) {
               this.drawEffect(this.posX + 12, this.posY + 63);
            } else {
               this.drawEffect(this.posX, this.posY);
            }

            this.renderFrame();
            // Scale and palette override are reset after each draw so they do not carry into the
            // next object drawn with the same sprite.
            this.setScale(-1);
            if(this.attrs[7] == 101 && this.hasFlag(524288)) {
               this.setPalette(0);
            }

            this.getSprite().setPaletteOverride(-1);
         } else {
            this.layerA[0] = 0;
            this.layerA[1] = 0;
            this.layerA[2] = GameManager.getViewWidth();
            this.layerA[3] = GameManager.getViewHeight();
            GameManager.transformRect(this.bounds, this.layerC);
            int[] rect = this.layerC;
            // Converts the fixed-point world rectangle to screen pixels relative to the view
            // origin.
            rect[0] = (rect[0] >> 8) - baseX2;
            rect[1] = (rect[1] >> 8) - baseY2;
            rect[2] = (rect[2] >> 8) - baseX2;
            rect[3] = (rect[3] >> 8) - baseY2;
         }
      } else if(this.attrs[7] != 18 && this.children[0] != null) {
         GameManager.drawLine(roundToTile(this.posX2), roundToTile(this.posY2), roundToTile(this.children[0].posX2), roundToTile(this.children[0].posY2));
      }

   }

   private Actor spawnBurst() {
      GameManager.playEffectSound(25);
      startShake(2, 4, 15);
      Actor burst = this.placeAt(105, 13, 2);
      burst.playAnimLoop(2);
      burst.params[9] = 1;
      return burst;
   }

   private void updateChase() {
      if(PlayScreen.instance != null && PlayScreen.instance.subState2 != 9) {
         if(this.attrs[8] == 0) {
            int distance = approxDistance(this.posX2 - PlayScreen.instance.getCenterX() >> 8, this.posY2 - PlayScreen.instance.getCenterY() >> 8);
            if(PlayScreen.hasPowerUp(2) && distance <= 200) {
               this.setState(4, 1);
            } else if(rectsOverlap(PlayScreen.instance.bounds, this.bounds) || distance <= 32) {
               this.params[0] = GLLib.atan2(this.posX2 - PlayScreen.instance.posX2 >> 8, GLLib.abs((this.posY2 - PlayScreen.instance.posY2 >> 8) - 90));
               this.params[1] = GLLib.abs(this.posX2 - PlayScreen.instance.posX2) >> 8;
               // When the horizontal gap is under one pixel, the vertical gap offset by 90 is used
               // instead.
               if(this.params[1] <= 0) {
                  this.params[1] = GLLib.abs((this.posY2 - PlayScreen.instance.posY2 >> 8) + 90);
               }

               this.setState(0, 1);
               // The counter triggers the bubble only on the collect that brings it to exactly
               // zero.
               if(--flagBytes[this.params[10]] == 0) {
                  PlayScreen.instance.spawnBubble(PlayScreen.jumpStrength);
               }

               GameManager.onCollect();
               this.params[6] = 5;
               this.params[4] = 0;
               this.params[2] = PlayScreen.instance.posX2 >> 8;
               this.params[3] = (PlayScreen.instance.posY2 >> 8) - 90;
            }
         } else {
            this.getBounds();
            if(!rectsOverlap(PlayScreen.instance.bounds, this.bounds)) {
               switch(this.attrs[8]) {
                  case 1:
                  case 3:
                  case 10:
                  case 11:
                     // Types 1, 3, 10 and 11 disappear when not touched while hasPowerUp(-1)
                     // holds.
                     if(PlayScreen.hasPowerUp(-1)) {
                        this.requestRefresh();
                     }
                  default:
                     return;
               }
            } else {
               switch(this.attrs[8]) {
                  case 1:
                     if(PlayScreen.isRacing()) {
                        PlayScreen.instance.spawnBubble(PlayScreen.queueDelay);
                     } else {
                        PlayScreen.instance.startRace();
                     }

                     createPowerUp(40, 100);
                     GameManager.playSound(53);
                     break;
                  case 2:
                     GameManager.playSound(16);
                     GameManager.onRefill(PlayScreen.instance.getValueA() == PlayScreen.instance.getValueB());
                     PlayScreen.instance.addOne(1);
                     break;
                  case 3:
                     GameManager.playSound(16);
                     PlayScreen.incrementWallHits();
                     PlayScreen.instance.activatePowerUp(2);
                     createPowerUp(41, 100);
                     break;
                  case 5:
                     createUnit(400, 240, 2, 16);
                     GameManager.recordPickup(1, 5);
                     break;
                  case 6:
                     createUnit(400, 240, 2, 19);
                     GameManager.recordPickup(1, 6);
                     break;
                  case 7:
                     createUnit(400, 240, 2, 22);
                     GameManager.recordPickup(1, 7);
                     break;
                  case 8:
                     createUnit(400, 240, 2, 32);
                     this.spawnEffect(13, this.posX2, this.posY2, 33, 1, 0, 0);
                     GameManager.recordPickup(1, 8);
                     GameManager.playSound(16);
                     break;
                  case 9:
                     this.spawnEffect(13, this.posX2, this.posY2, 33, 1, 0, 0);
                     spawnTrail(this, 10);
                     GameManager.playSound(13);
                     break;
                  case 10:
                     // When either slot holds item 92, the pickup is refused but still plays its
                     // sound. It is still removed by the refresh below.
                     if(GameManager.slotA.itemId != 92 && GameManager.slotB.itemId != 92) {
                        PlayScreen.instance.activatePowerUp(8);
                        PlayScreen.incrementWallHits();
                        createPowerUp(42, 100);
                        GameManager.playSound(53);
                        break;
                     }

                     GameManager.playSound(53);
                     GameManager.onPickupRefused();
                     break;
                  case 11:
                     PlayScreen.instance.activatePowerUp(16);
                     PlayScreen.incrementWallHits();
                     createPowerUp(43, 100);
                     GameManager.playSound(53);
               }

               // Every overlapping pickup is removed, whichever type matched.
               this.requestRefresh();
               return;
            }
         }
      }

   }

   private boolean canDropDown() {
      boolean blocked = false;
      boolean result;
      // This returns false whenever baseY is negative. Otherwise it probes one pixel below the
      // bounds bottom, or 20 pixels below the position for types 64 and 16.
      if(this.baseY < 0) {
         result = false;
      } else {
         if(this.type != 64 && this.type != 16) {
            blocked = isBlockedAt(this.posX2, this.bounds2[3] + 256, true);
         } else {
            blocked = isBlockedAt(this.posX2, this.posY2 + 5120, true);
         }

         result = blocked;
      }

      return result;
   }

   private boolean canSlideRight() {
      boolean blocked = false;
      boolean result;
      if(this.baseX <= 0) {
         result = false;
      } else {
         if(this.type == 64) {
            blocked = isBlockedAt(this.posX2 + 5120, this.posY2 - 5120, true);
         } else {
            blocked = isBlockedAt(this.bounds2[0], this.bounds2[3] + 256, true);
         }

         result = blocked;
      }

      return result;
   }

   private boolean canSlideLeft() {
      boolean blocked = false;
      boolean result;
      // A baseX of exactly 0 is handled here and returns false in canSlideRight.
      if(this.baseX > 0) {
         result = false;
      } else {
         if(this.type == 64) {
            blocked = isBlockedAt(this.posX2 - 5120, this.posY2 - 5120, true);
         } else {
            blocked = isBlockedAt(this.bounds2[0], this.bounds2[3] + 256, true);
         }

         result = blocked;
      }

      return result;
   }

   private int getSlopeOffset() {
      int offset = 0;
      this.getPoints(0);
      int top = this.bounds2[1];
      int bottom = this.bounds2[3] + 256;
      this.climbing = this.contactFlags != 0;
      int x = this.posX2;
      int tileTop = GameManager.getCollision(x, top);
      int tileBelowTop = GameManager.getCollision(x, top + 8192);
      int tileBottom = GameManager.getCollision(x, bottom);
      int tileAboveBottom = GameManager.getCollision(x, bottom - 8192);
      GameManager.getCollision(x, bottom + 8192);
      GameManager.getCollision(x - 8192, bottom);
      GameManager.getCollision(x + 8192, bottom);
      if(tileBottom >= 9 && tileBottom != 9) {
         // Pixel row inside the 32-pixel (8192) tile that holds the bounds bottom, in the range
         // 0..31.
         offset = bottom % 8192 >> 8;
         if(tileTop >= 9 && tileBelowTop >= 9) {
            this.climbing = false;
         } else if(tileAboveBottom >= 9) {
            offset += 32;
            tileBottom = tileAboveBottom;
         }

         int column = (this.posX2 >> 8) % 32;
         if(tileBottom >= 14 && tileBottom <= 17) {
            int slope = (this.posX2 >> 8) % 32;
            if(tileBottom != 14) {
               if(tileBottom == 15) {
                  slope += 32;
               } else if(tileBottom == 16) {
                  slope = 64 - slope;
               } else if(tileBottom == 17) {
                  slope = 32 - slope;
               }
            }

            // Raises the foot by half the slope height. At column 10, tiles 14, 15, 16 and 17 give
            // 5, 21, 27 and 11 pixels.
            offset -= slope >> 1;
            this.climbing = true;
         } else if(tileBottom == 12 && this.baseY >= 0) {
            // This reduces to the column itself, 0..31. Tile 13 below uses 32 - column.
            offset -= 32 - (32 - column);
            this.climbing = true;
         } else if(tileBottom == 13 && this.baseY >= 0) {
            offset -= 32 - column;
            this.climbing = true;
         }
      }

      // The pixel offset is returned in fixed point.
      return offset << 8;
   }

   private void activateLinked() {
      if(this.attrs[27] != -1) {
         GameObject linked = GameObject.findEntity(this.attrs[27], 0);
         if(linked != null) {
            linked.setActive();
         }
      }

   }

   public static boolean canContinue() {
      return GameManager.modeIndex == 4 && GameManager.worldIndex == 1 && GameManager.stageIndex == 1;
   }

}
