package com.solsatra.android.GloftSMIF.screen800x480;

/**
 * Positions (posX2, posY2, bounds) are 8-bit fixed point. The camera fields baseX2 and baseY2 are
 * in pixels.
 */
public class Actor extends GameObject implements Tickable {
    int packedPos;
    int subState;
    int subState2;
    int frameCount;
    /**
     * This sentinel means no pending move. setFrameAction tests for it, and playAnimReset and
     * playAnimLoop put it back.
     */
    int pendingMove = -86065491;
    int[] bounds2 = new int[4];
    int accumX;
    int accumY;
    int accelX2;
    int accelY2;
    private SoundManager effect;
    private int anchorY;
    static Actor trackedActor;
    static Actor cameraActor;
    static boolean cameraActive;
    static int baseX2;
    static int baseY2;
    private static int cameraTrackTotal;
    static int targetScrollX;
    static int targetScrollY;
    static int scrollSpeed;
    static int cameraTrackPos = 0;
    static int maxScrollSpeed = 20;
    static int minScrollSpeed = 17;
    public static int baseSpeed;
    public static int baseY3;
    private static int lastTargetX;
    public static int[] cameraTarget = new int[7];
    /**
     * 64 + 30 pixels below the display height. A 480-pixel display gives 386, and 194 for the
     * reduced margin.
     */
    public static final int cameraMargin = GLLib.getDisplayHeight() - 64 - 30;
    public static final int cameraMarginReduced = Actor.cameraMargin - 192;
    static int shakeTimer;
    static int shakeX;
    static int shakeY;
    private static int scrollStep = 0;

    private boolean isInRangeOfPlayer() {
        boolean inRange = false;
        // Only actors at or to the right of the player's x count. The pixel distance is shifted
        // back to fixed point before it is compared with the scaled baseX.
        if(this.posX2 >= PlayScreen.instance.posX2) {
            int distance = approxDistance(roundToTile(this.posX2 - PlayScreen.instance.getCenterX()), roundToTile(this.posY2 - PlayScreen.instance.getCenterY()));
            if(PlayScreen.instance.isAirbornePhase() || distance << 8 > PlayScreen.instance.baseX * 17 * GameManager.scalePercent / 100) {
                return inRange;
            }

            inRange = true;
        }

        return inRange;
    }

    private static boolean isPreviewState() {
        return GameManager.isDemoMode() || GameManager.currentMode == 4 && GameManager.currentWorld == 1 && GameManager.currentLevel == 0;
    }

    public static boolean isSpecialMode() {
        return GameManager.currentMode == 4 && GameManager.currentWorld == 1 && GameManager.currentLevel == 2;
    }

    static void spawnMarkerAt(GameObject entity) {
        // Positions are converted from fixed point to pixels. The effect appears 90 pixels above
        // the entity.
        spawnEffect(4, 0, 4, entity.flags, entity.posX2 >> 8, (entity.posY2 >> 8) - 90);
    }

    static void spawnEffectAt(GameObject entity) {
        spawnEffect(8, 0, 4, entity.flags, entity.posX2 >> 8, (entity.posY2 >> 8) - 90);
    }

    final void setFrameAction(int frame, int action) {
        if(this.isSpecialType() && this.animation == GameManager.animSets[25]) {
            this.showEffect(frame);
        }

        if(action != -86065491) {
            this.setTarget(frame, this.subState2, action);
        } else {
            this.setAnimation(frame, -1);
        }

    }

    final void setState(int state, int action) {
        byte noChange = -1;
        // This does nothing when both parts are unchanged. Event 3 runs before any field changes,
        // so handlers still read the old subState2 and subState. Event 4 runs after, with -1 for
        // each part that stayed the same.
        if(this.subState2 != state || this.subState != action) {
            this.handleEvent(3, state, action);
            int changedState = -1;
            if(this.subState2 != state) {
                changedState = state;
            }

            int changedAction = noChange;
            if(this.subState != action) {
                changedAction = action;
            }

            // This keeps the previous state in the high 16 bits and the previous action in the low
            // 16. It has to run before the fields are overwritten.
            this.packedPos = (this.subState2 << 16) + this.subState;
            this.subState2 = state;
            this.subState = action;
            this.handleEvent(4, changedState, changedAction);
            this.frameCount = 0;
            this.anchorY = 0;
        }
    }

    final void setActionState(int action) {
        this.setState(this.subState2, action);
    }

    @Override
    final void setBase(int x, int y) {
        this.baseX = x;
        this.baseY = y;
    }

    @Override
    final void setBaseX(int x) {
        this.baseX = x;
    }

    @Override
    final void setBaseY(int y) {
        this.baseY = y;
    }

    final void setOffset(int ox, int oy) {
        this.accelX2 = ox;
        this.accelY2 = oy;
    }

    final void setOffsetX(int ox) {
        this.accelX2 = ox;
    }

    final void setOffsetY(int oy) {
        this.accelY2 = oy;
    }

    final void moveBy(int x, int y) {
        this.setBase(this.isMirrored()?-x:x, y);
    }

    final void playAnimReset(int animId) {
        if(this.isSpecialType() && this.animation == GameManager.animSets[25]) {
            this.showEffect(animId);
        }

        this.pendingMove = -86065491;
        this.setAnimation(animId, 1);
    }

    final void playAnim(int animId) {
        if(this.isSpecialType() && this.animation == GameManager.animSets[25]) {
            this.showEffect(animId);
        }

        this.setAnimation(animId, -1);
    }

    final void playAnimLoop(int animId) {
        if(this.isSpecialType() && this.animation == GameManager.animSets[25]) {
            this.showEffect(animId);
        }

        this.pendingMove = -86065491;
        this.startAnimation(animId, 1, true);
    }

    public final void createEffect(int variant) {
        if(this.effect == null) {
            this.effect = new SoundManager(GameManager.animSets[10], 0, 0);
        }

        this.effect.selectAnimation(0, -1);
    }

    public final void drawEffect(int screenX, int screenY) {
        // Bit 21 enables the effect. While a Hud shows, it still draws if bit 24 is set or the Hud
        // does not pause the game.
        if(this.hasFlag(2097152) && (!Hud.isShowing || Hud.isShowing && (this.hasFlag(16777216) || !Hud.pausesGame))) {
            if(this.effect == null) {
                this.createEffect(0);
            }

            this.effect.setPosition(screenX, screenY);
            this.effect.paint();
        }

    }

    @Override
    void moveX(int dx) {
        super.moveX(dx);
        this.accumX += dx;
    }

    @Override
    void moveY(int dy) {
        super.moveY(dy);
        this.accumY += dy;
        // For type 201, the camera target, the scroll target and the base all move by the same
        // amount, so the view follows vertically without easing.
        if(this.type == 201) {
            int tiles = roundToTile(dy);
            cameraTarget[1] += tiles;
            targetScrollY += tiles;
            baseY2 = tiles + baseY2;
        }

    }

    private void updateAi2() {
        this.triggerNearbyEvents();
        this.snapToTile(true);
        boolean onSolid;
        // Support counts if either the bounds bottom or the offset position is solid one pixel
        // lower.
        if(!isSolidAt(this.posX2 + this.baseX, this.bounds2[3] + 256) && !isSolidAt(this.posX2 + this.baseX, this.posY2 + this.baseY + 256)) {
            onSolid = false;
        } else {
            onSolid = true;
        }

        if(onSolid) {
            this.applyOffsets();
        }

        if(this.isAnimFinished()) {
            // A positive params[7] takes action 21 ahead of any idle loop.
            if(this.params[7] > 0) {
                this.setActionState(21);
            } else if(this.getCurrentAnim() != 17) {
                if(this.animation == GameManager.animSets[38]) {
                    this.setActionState(20);
                    this.playAnimLoop(9);
                } else if(this.animation == GameManager.animSets[1]) {
                    this.setActionState(20);
                    this.playAnimLoop(21);
                } else {
                    this.setActionState(20);
                    this.playAnimLoop(17);
                }
            }
        }

    }

    private static Actor createUnit(int posX, int posY, int layerIdx, int facing) {
        // Positions are cast to short, so values outside 16 bits wrap.
        short[] data = new short[14];
        data[0] = 10;
        data[1] = -1;
        data[2] = (short)posX;
        data[3] = (short)posY;
        // The layer is cast through byte, so values above 127 wrap negative.
        data[4] = (byte)layerIdx;
        data[5] = (short)facing;
        data[6] = 12;
        data[7] = 0;
        data[8] = 0;
        data[9] = 0;
        data[10] = 0;
        data[12] = 0;
        data[13] = 0;
        data[11] = 220;
        Actor unit = (Actor)GameObject.createEntity(10, 0, data);
        unit.addFlag(64);
        unit.setActionState(4);
        unit.setAnimation(facing, 1);
        unit.params = new int[3];
        return unit;
    }

    public static void setCameraTarget(int x, int y, int speed, int mode) {
        // Requests with a lower mode than the stored one are ignored. Nothing in this class lowers
        // cameraTarget[3] again.
        if(mode >= cameraTarget[3]) {
            cameraTarget[0] = x;
            cameraTarget[1] = y;
            cameraTarget[2] = speed;
            cameraTarget[3] = mode;
        }
    }

    public static void shakeCamera(int amount, int reserved, int duration) {
        // A new shake is ignored while one is still running. shakeY always starts at 4, whatever
        // the arguments.
        if(shakeTimer <= 0) {
            shakeX = amount;
            shakeY = 4;
            shakeTimer = duration;
        }
    }

    public final boolean hasGroundBelow(boolean strict) {
        boolean grounded = false;
        // wide bodies are checked at both edges, narrow ones at their position
        if(this.bounds2[2] - this.bounds2[0] > 8448) {
            if(isGroundAt(this.bounds2[0], this.bounds2[3] + 256, strict) || isGroundAt(this.bounds2[2], this.bounds2[3] + 256, strict)) {
                grounded = true;
            }
        } else {
            grounded = isGroundAt(this.posX2, this.bounds2[3] + 256, strict);
        }
        return grounded;
    }

    /**
     * This is a camera zone. While the player overlaps it, the params[0] bits centre, lead or
     * clamp the camera target.
     */
    public final void handleTouchAction(int action) {
        int backward = -1;
        switch(action) {
            // Init first builds bounds through case 5. params[0] then takes its flag bits from
            // attrs[5].
            case -2:
            case -1:
                this.handleTouchAction(5);
                this.setActionState(0);
                this.params[0] = this.attrs[5];
                this.resetState();
                break;
            case 0:
                this.advanceTimer();
                if(rectsOverlap(PlayScreen.instance.bounds, this.bounds)) {
                    int targetX = cameraTarget[0];
                    int targetY = cameraTarget[1];
                    int mode = cameraTarget[3];
                    // This rebuilds bounds the same way as case 5 if they were dropped after init.
                    if(this.bounds == null) {
                        this.ensureBounds();
                        this.bounds[0] = this.posX2;
                        this.bounds[2] = this.posX2 + (this.attrs[6] << 8);
                        this.bounds[1] = this.posY2;
                        this.bounds[3] = this.posY2 + (this.attrs[7] << 8);
                    }

                    // layerA is a shared buffer and is overwritten on every call. The rect is then
                    // shifted into pixels.
                    GameManager.transformRect(this.bounds, layerA);
                    int[] rect = layerA;
                    rect[0] >>= 8;
                    rect[1] >>= 8;
                    rect[2] >>= 8;
                    rect[3] >>= 8;
                    int modeX;
                    if((this.params[0] & 0x10) != 0) {
                        targetX = (rect[0] + rect[2] >> 1) - 400;
                        if(baseX2 < rect[0]) {
                            modeX = 1;
                        } else {
                            modeX = mode;
                        }
                    } else {
                        modeX = mode;
                    }

                    int modeY;
                    if((this.params[0] & 0x20) != 0) {
                        targetY = (rect[1] + rect[3] >> 1) - (GameManager.getScreenHeight() >> 1);
                        if(baseY2 < rect[1]) {
                            modeY = 2;
                        } else {
                            modeY = mode;
                        }
                    } else {
                        modeY = mode;
                    }

                    if((this.params[0] & 0x40) != 0) {
                        int playerX = PlayScreen.instance.posX2 >> 8;
                        int direction = PlayScreen.instance.isFacingRight() ? 1 : -1;
                        playerX -= 400;
                        // 800 is the horizontal view span these formulas use. For example, with
                        // attrs[8] 25 and facing right, the target x is playerX - 400 + 200.
                        targetX = direction * this.attrs[8] * 800 / 100 + playerX;
                        if(baseX2 < rect[0]) {
                            modeX = 1;
                        }
                    }

                    if((this.params[0] & 0x80) != 0) {
                        int playerY = PlayScreen.instance.posY2 >> 8;
                        int direction = PlayScreen.instance.isFacingRight() ? 1 : backward;
                        targetY = playerY - (GameManager.getScreenHeight() >> 1) + direction * this.attrs[9] * GameManager.getScreenHeight() / 100;
                        if(baseY2 < rect[1]) {
                            modeY = 2;
                        }
                    }

                    // Bit 1 clamps from the stored cameraTarget[0], not from targetX. Any centre
                    // or lead worked out above from bits 0x10 or 0x40 is dropped when this bit is
                    // set.
                    if((this.params[0] & 1) != 0) {
                        targetX = Math.max(cameraTarget[0], rect[0]);
                        if(baseX2 < rect[0]) {
                            modeX = 1;
                        }
                    }

                    if((this.params[0] & 4) != 0) {
                        targetX = Math.min(targetX, rect[2] - 800);
                        if(baseX2 > rect[2] - 800) {
                            modeX = 1;
                        }
                    }

                    // Likewise bit 2 starts from the stored cameraTarget[1], so it overrides a y
                    // from bits 0x20 or 0x80. Bit 8 below clamps whatever targetY holds at that
                    // point.
                    if((this.params[0] & 2) != 0) {
                        targetY = Math.max(cameraTarget[1], rect[1]);
                        if(baseY2 < rect[1]) {
                            modeY = 2;
                        }
                    }

                    if((this.params[0] & 8) != 0) {
                        // For example, a 480-pixel screen with currentFade 100 gives 480, and with
                        // 50 it gives 960.
                        int viewHeight = GameManager.getScreenHeight() * 100 / currentFade;
                        targetY = Math.min(targetY, rect[3] - viewHeight);
                        if(baseY2 > rect[3] - viewHeight) {
                            targetY = rect[3] - viewHeight;
                            modeY = 2;
                        }
                    }

                    // A snap request on x (1) together with one on y (2) becomes 3, which snaps
                    // both axes. When modeX is 3, the stored mode is passed through unchanged.
                    if(modeX != 3) {
                        if(modeX == 1 && modeY == 2) {
                            mode = 3;
                        } else if(mode == 1 && modeY == 2) {
                            mode = 3;
                        } else if(mode == 2 && modeX == 1) {
                            mode = 3;
                        } else if(modeX == 1) {
                            mode = 1;
                        } else if(modeY == 2) {
                            mode = 2;
                        }
                    }

                    // setCameraTarget ignores this call when mode ended up below the stored
                    // priority. For example, a stored 5 lowered to 1 here is dropped.
                    setCameraTarget(targetX, targetY, cameraTarget[2], mode);
                    break;
                }
                // This branch runs only when the player is outside the zone. It returns the zone
                // to action 0.
                if(this.subState != 0) {
                    this.setActionState(0);
                }
                break;
            case 5:
                this.ensureBounds();
                this.bounds[0] = this.posX2;
                this.bounds[2] = this.posX2 + (this.attrs[6] << 8);
                this.bounds[1] = this.posY2;
                this.bounds[3] = this.posY2 + (this.attrs[7] << 8);
        }

    }

    public final Actor createChild(int kind, int layer, int animId, int x, int y, int extra) {
        short[] data = new short[11];
        data[0] = 16;
        data[1] = -1;
        data[2] = (short)(x >> 8);
        data[3] = (short)(y >> 8);
        data[6] = 0;
        data[7] = (short)kind;
        data[4] = (short)layer;
        data[8] = (short)(this.frame + 1);
        data[5] = (short)animId;
        data[9] = -1;
        data[10] = 0;
        Actor child = (Actor)GameObject.createEntity(16, 0, data);
        // The init event runs before children[0] is linked, so init code cannot see the creating
        // actor.
        child.handleEvent(-1, 0, 0);
        child.children[0] = this;
        return child;
    }

    /**
     * This sets the camera target from the player position with a vertical dead zone and a ramped
     * scroll speed. It does nothing when no camera actor exists.
     */
    public final void updateCameraTarget(int priority) {
        PlayScreen player = PlayScreen.instance;
        if(cameraActor != null) {
            int playerX = player.posX2 >> 8;
            int playerY = player.posY2 >> 8;
            // Normally the player is kept 250 pixels from the left edge. While the tracked actor
            // is in state 22, the offset is 400, which centres the 800-pixel span.
            int desiredX = playerX - 250;
            if(trackedActor != null && trackedActor.isStateTwentyTwo()) {
                desiredX = playerX - 400;
            }
            int desiredY = baseY2;
            boolean lowView = PlayScreen.instance.isLowView();
            int topMargin;
            if(PlayScreen.instance.subState2 == 1) {
                topMargin = cameraMargin;
            } else if(PlayScreen.instance.subState2 == 2 && PlayScreen.instance.subState == 11) {
                topMargin = cameraMarginReduced;
            } else if(PlayScreen.instance.subState != 13 && PlayScreen.instance.subState != 30 || PlayScreen.instance.posX2 + PlayScreen.instance.baseX < PlayScreen.instance.params[45]) {
                if(PlayScreen.instance.baseY < 0) {
                    topMargin = ScreenLayout.riseMargin;
                } else {
                    topMargin = 200;
                }
            } else {
                topMargin = cameraMargin;
            }
            if(GameManager.zoomEnabled) {
                topMargin = topMargin * 100 / GameObject.currentFade;
            }
            int bottomMargin;
            if(isSpecialPreview() && lowView) {
                bottomMargin = GameManager.getScreenHeight() - (GameManager.getScreenHeight() >> 2) - 224;
            } else {
                bottomMargin = cameraMargin;
            }
            // With zoom on, bottomMargin is always rebuilt from cameraMargin, whichever branch
            // chose it above.
            if(GameManager.zoomEnabled) {
                bottomMargin = cameraMargin * 100 / GameObject.currentFade;
            }
            int tileX = PlayScreen.instance.posX2 >> 8;
            int tileY = PlayScreen.instance.posY2 >> 8;
            int offset = 0;
            int nearSpecialTile;
            // check the tiles just below the player
            while(true) {
                // Only two tiles are probed, at offsets 0 and 16 below the player. A match
                // replaces both margins, including any zoom scaling.
                if(offset >= 32) {
                    nearSpecialTile = 0;
                    break;
                }
                int tile = GameManager.getTileAt(tileX, tileY + offset);
                if(tile == 12 || tile == 14 || tile == 15) {
                    nearSpecialTile = 1;
                    break;
                }
                offset += 16;
            }
            if(nearSpecialTile != 0) {
                topMargin = 32;
                bottomMargin = GameManager.getScreenHeight() - (GameManager.getScreenHeight() >> 2) - 224;
            }
            // This is a dead zone. The target keeps baseY2 while the player stays between
            // topMargin and bottomMargin below the camera top. Past either edge, the target is
            // pulled so the player sits exactly on that margin. For example, with top 200, player
            // y 500 and baseY2 400, the gap is 100, so the target is 300.
            int targetY = playerY - baseY2 < topMargin ? playerY - topMargin : playerY - baseY2 > bottomMargin ? playerY - bottomMargin : desiredY;
            int speed;
            // The speed ramps up by 3 per frame while the player's horizontal speed exceeds
            // runSpeedThreshold, and by 1 otherwise, bounded by smoothStep between min and max.
            // When x is unchanged, or scrolling is limited and the target lies behind, this frame
            // uses minScrollSpeed, and the ramp value is kept.
            if(lastTargetX != playerX && (!PlayScreen.isScrollLimited() || desiredX >= baseX2)) {
                speed = GameManager.smoothStep(scrollSpeed = (Math.abs(player.baseX >> 8) > PlayScreen.runSpeedThreshold ? 3 : 1) + scrollSpeed, minScrollSpeed, maxScrollSpeed);
                scrollSpeed = speed;
            } else {
                speed = minScrollSpeed;
            }
            lastTargetX = playerX;
            int frameDelta = GameManager.frameDelta;
            // frameDelta is capped at 248, four times the 62 base. Speed is only scaled up on slow
            // frames, never down. For example, speed 17 with delta 124 gives 34, and a delta of
            // 300 counts as 248, giving 68.
            if(frameDelta > 248) {
                frameDelta = 248;
            }
            int scaledSpeed = speed * frameDelta / 62;
            if(frameDelta >= 62) {
                speed = scaledSpeed;
            }
            // In state 8, the camera is held instead of retargeted.
            if(!player.isInState(8)) {
                setCameraTarget(desiredX, targetY, speed, priority);
                return;
            }
            holdCamera();
            return;
        }
    }

    /**
     * Phase 0 eases or snaps the camera toward cameraTarget according to its mode. It then clamps,
     * applies the shake and commits.
     */
    public final void updateCamera(int phase) {
        if(phase != -1 && phase != -2) {
            if(phase == 0) {
                targetScrollX = cameraTarget[0];
                targetScrollY = cameraTarget[1];
                scrollSpeed = cameraTarget[2];
                int mode = cameraTarget[3];
                // While the vertical gap is at least scrollStep, the step grows by 1 or 3 each
                // frame, depending on how accumY compares with posY2. Once the gap is smaller, the
                // step resets to the gap, but never below 6.
                if(Math.abs(targetScrollY - baseY2) >= scrollStep) {
                    int previousStep = scrollStep;
                    scrollStep = (PlayScreen.instance.accumY - PlayScreen.instance.posY2 > 0 ? 1 : 3) + previousStep;
                } else {
                    scrollStep = Math.max(Math.abs(targetScrollY - baseY2), 6);
                }
                int speed = scrollSpeed;
                if(GameManager.speedScaleEnabled) {
                    speed = speed * GameManager.speedScalePercent / 100;
                }
                int maxStep = scrollStep;
                switch(mode) {
                    case 0:
                    case 1:
                    case 2:
                    case 5:
                    case 6:
                        {
                            // With speed scaling off and scalePercent 100, this reduces to
                            // maxStep. For example, step 10 gives limit 10. With speedScalePercent
                            // 50, it gives 31 * 10 / 62 = 5.
                            int limit = (GameManager.speedScaleEnabled ? GameManager.speedScalePercent * 62 / 100 : 62) * GameManager.scalePercent / 100 * maxStep / 62;
                            baseSpeed = GameManager.smoothStep(targetScrollX - baseX2, minScrollSpeed, speed);
                            int deltaY = targetScrollY - baseY2;
                            if(deltaY != 0) {
                                // Gaps of 2 pixels or less move 1 pixel. Gaps up to 32 use
                                // limitStep, and the result is halved when negative, so upward
                                // moves go slower. Larger gaps take two thirds of it: 9 / 3 << 1 =
                                // 6.
                                if(GLLib.absValue(deltaY) <= 32) {
                                    if(GLLib.absValue(deltaY) <= 2) {
                                        baseY3 = deltaY > 0 ? 1 : -1;
                                    } else if((baseY3 = limitStep(deltaY, limit)) < 0) {
                                        baseY3 /= 2;
                                    }
                                } else {
                                    baseY3 = limitStep(deltaY, limit) / 3 << 1;
                                }
                            } else {
                                baseY3 = 0;
                            }
                            baseX2 += baseSpeed;
                            if(mode == 6) {
                                baseY2 = baseY2;
                            } else {
                                baseY2 += baseY3;
                            }
                            // Mode 1 snaps x to the target after smoothing, and mode 2 snaps y.
                            // Modes 3 and 4 below snap both.
                            if(mode == 1) {
                                baseX2 = targetScrollX;
                                break;
                            }
                            if(mode == 2) {
                                baseY2 = targetScrollY;
                            }
                            break;
                        }
                    case 3:
                    case 4:
                        baseX2 = targetScrollX;
                        baseY2 = targetScrollY;
                        break;
                    case 7:
                        cameraTrackTotal += cameraTrackPos;
                        baseY2 = 0;
                        baseX2 = 0;
                        break;
                    case 8:
                        baseX2 = (PlayScreen.instance.posX2 >> 8) - cameraTarget[5];
                        baseY2 = (PlayScreen.instance.posY2 >> 8) - cameraTarget[6];
                        break;
                    case 9:
                        {
                            int limit = (GameManager.speedScaleEnabled ? GameManager.speedScalePercent * 62 / 100 : 62) * GameManager.scalePercent / 100 * maxStep / 62;
                            baseSpeed = GameManager.smoothStep(targetScrollX - baseX2, minScrollSpeed, speed);
                            baseY3 = limitStep(targetScrollY - baseY2, limit);
                            baseX2 += baseSpeed;
                            baseY2 = targetScrollY;
                            break;
                        }
                    case 10:
                        {
                            if(GameManager.speedScaleEnabled) {
                                int percent = GameManager.speedScalePercent;
                            }
                            int scale = GameManager.scalePercent;
                            baseSpeed = GameManager.smoothStep(targetScrollX - baseX2, minScrollSpeed, speed);
                            baseY3 = limitStep(targetScrollY - baseY2, speed);
                            baseX2 += baseSpeed;
                            if(mode == 6) {
                                baseY2 = baseY2;
                                break;
                            }
                            baseY2 += baseY3;
                            break;
                        }
                    default:
                        break;
                }
                int[] mapRect = GameManager.mapBounds;
                int mapBottom = GameManager.mapBounds[3];
                if(baseX2 < 0) {
                    baseX2 = 0;
                    baseSpeed = 0;
                }
                // x is clamped only at 0. y is kept between 0 and the map bottom minus the
                // viewport height, and the matching per-frame step is zeroed.
                if(baseY2 < 0) {
                    baseY2 = 0;
                    baseY3 = 0;
                } else if(baseY2 > mapBottom - Viewport.height) {
                    baseY2 = mapBottom - Viewport.height;
                    baseY3 = 0;
                }
                // the shake flips direction every frame until its timer runs out
                if(shakeX != 0 || shakeY != 0) {
                    if(shakeTimer > 0) {
                        shakeX = -shakeX;
                        shakeY = -shakeY;
                    } else {
                        shakeX = 0;
                        shakeY = 0;
                    }
                    shakeTimer--;
                }
                // The shake is added after the map clamp. The committed position can therefore lie
                // up to the shake amount outside the clamped range.
                baseX2 += shakeX;
                baseY2 += shakeY;
                adjustCamera();
                this.posX2 = baseX2;
                this.posY2 = baseY2;
                commitCamera();
            } else if(phase == -2) {
                GameObject.releaseEntity(this);
            }
        } else {
            cameraActive = false;
        }
    }

    /**
     * This is a trigger box sized by attrs[6] and attrs[7]. The trigger type picks what happens
     * while the player's position is inside it.
     */
    public final void handleButtonAction(int action) {
        boolean enabled = true;
        switch(action) {
            case -2:
            case -1:
                this.handleButtonAction(5);
                // The linked object is looked up only when attrs[8] is not -1. Trigger type 2
                // reads it without a null check.
                if(this.attrs[8] != -1) {
                    this.children[0] = this.findObject(this.attrs[8], this.sceneId);
                }
                break;
            case 0:
                {
                    int triggerType = this.params[GameObject.paramIndex(this.type, 3)];
                    boolean playerInside = containsPoint(PlayScreen.instance.posX2, PlayScreen.instance.posY2, this.bounds);
                    switch(triggerType) {
                        case 0:
                            if(playerInside) {
                                GameManager.finishLevel();
                            }
                            break;
                        case 1:
                            if(playerInside) {
                                GameManager.setGameState(4);
                                this.markDone();
                            }
                            break;
                        case 2:
                            if(playerInside) {
                                Actor linked = (Actor)this.children[0];
                                if(linked.subState == 8) {
                                    linked.setActionState(9);
                                }
                            }
                            break;
                        case 3:
                            if(playerInside) {
                                GameManager.showHint();
                                this.markDone();
                            }
                            break;
                        case 6:
                            this.markDone();
                            break;
                        case 7:
                            if(playerInside) {
                                GameManager.showTip();
                                this.markDone();
                            }
                            break;
                        case 8:
                            if(playerInside) {
                                // The condition holds only when slot 32 already points to this
                                // trigger. Otherwise this trigger claims the slot, even from
                                // another holder, and blocks free movement.
                                if(PlayScreen.instance.children[32] != null && (PlayScreen.instance.children[32] == null || PlayScreen.instance.children[32] == this)) {
                                    break;
                                }
                                PlayScreen.instance.children[32] = this;
                                GameManager.freeMovement = false;
                                break;
                            }
                            // Only the trigger that holds slot 32 releases it and restores free
                            // movement when the player leaves.
                            if(PlayScreen.instance.children[32] == this) {
                                PlayScreen.instance.children[32] = null;
                                GameManager.freeMovement = true;
                            }
                            break;
                        case 9:
                            if(playerInside && trackedActor != null && trackedActor.type == 66) {
                                trackedActor.setActionState(12);
                                trackedActor.setActive();
                                trackedActor.applyFlag(4);
                                trackedActor.applyFlag(128);
                                this.markDone();
                            }
                            break;
                        case 10:
                            if(playerInside && trackedActor != null && trackedActor.type == 66) {
                                if(trackedActor.subState != 19) {
                                    trackedActor.setActionState(13);
                                }
                                this.markDone();
                            }
                            break;
                        case 11:
                            if(playerInside && trackedActor != null && trackedActor.type == 66) {
                                trackedActor.setActionState(14);
                                trackedActor.setActive();
                                trackedActor.applyFlag(4);
                                trackedActor.applyFlag(128);
                                this.markDone();
                            }
                            break;
                        case 12:
                            if(playerInside && trackedActor != null && trackedActor.type == 66) {
                                if(trackedActor.subState != 19) {
                                    trackedActor.setActionState(15);
                                }
                                this.markDone();
                            }
                            break;
                        case 13:
                            if(playerInside && trackedActor != null && trackedActor.type == 66) {
                                // attrs[9] is multiplied by 1000 before it is stored.
                                trackedActor.params[5] = this.attrs[9] * 1000;
                                trackedActor.params[6] = this.attrs[10];
                                this.markDone();
                            }
                            break;
                        case 14:
                            if(playerInside) {
                                short dialogKey;
                                int altMode;
                                // In modes 1, 5 and 4, the dialog key comes from attrs[9]. With no
                                // dialog found, the bonus level finishes instead of the normal
                                // level.
                                if(!GameManager.isMode(1) && !GameManager.isMode(5) && !GameManager.isMode(4)) {
                                    dialogKey = this.attrs[10];
                                    altMode = 0;
                                } else {
                                    dialogKey = this.attrs[9];
                                    altMode = 1;
                                }
                                int dialog = Hud.findDialog(dialogKey, this.sceneId);
                                if(dialog >= 0) {
                                    Hud.pausesGame = true;
                                    Hud.skippable = false;
                                    Hud.autoClose = false;
                                    (Hud.current = new Hud()).sceneId = this.sceneId;
                                    Hud.current.load(dialog, null);
                                    Hud.current.start();
                                } else if(altMode != 0) {
                                    GameManager.finishBonusLevel();
                                } else {
                                    GameManager.finishLevel();
                                }
                                this.markDone();
                            }
                            break;
                        case 15:
                            if(playerInside) {
                                EventManager.startEvent();
                                this.markDone();
                            }
                            break;
                        case 16:
                            if(playerInside) {
                                EventManager.stopEvent();
                                this.markDone();
                            }
                            break;
                        case 17:
                            if(playerInside) {
                                // This toggles altMusic, because enabled is always true here.
                                GameManager.altMusic = GameManager.altMusic ? false : enabled;
                                this.refresh();
                                GameManager.playMusic(GameManager.altMusic ? GameManager.altMusicId : GameManager.mainMusicId, 2);
                                this.markDone();
                            }
                            break;
                        case 18:
                            if(playerInside && trackedActor != null && trackedActor.type == 66) {
                                if(GameManager.isDemoMode() && trackedActor != null) {
                                    if(trackedActor.isStateEighteen()) {
                                        trackedActor.setActionState(14);
                                    } else if(trackedActor.isStateTwentyTwo()) {
                                        trackedActor.setActionState(25);
                                    } else if(trackedActor.attrs[7] == 6) {
                                        trackedActor.setActionState(19);
                                    }
                                }
                                this.markDone();
                            }
                            break;
                        case 19:
                            if(playerInside && !Hud.isShowing) {
                                PlayScreen player = PlayScreen.instance;
                                PlayScreen.prepareRespawn();
                                PlayScreen.instance.setMode(1);
                                PlayScreen.instance.respawn();
                                this.markDone();
                            }
                            break;
                        default:
                            break;
                    }
                    this.advanceTimer();
                    break;
                }
            case 5:
                this.ensureBounds();
                this.bounds[0] = this.posX2;
                this.bounds[1] = this.posY2;
                this.bounds[2] = this.posX2 + (this.attrs[6] << 8);
                this.bounds[3] = this.posY2 + (this.attrs[7] << 8);
                break;
            default:
                break;
        }
    }

}
