package com.solsatra.android.GloftSMIF.screen800x480;

/**
 * In-game actor: enemies, projectiles and pickups, each driven by a per-type state machine.
 */
public class Actor extends GameObject implements Tickable {
    static Actor activeBoss;
    static int baseX2;
    static int baseY2;
    public static int baseSpeed;
    int subState2;
    int[] bounds2 = new int[4];
    int accumX;
    int accumY;
    static int[] boundsRect;
    int subState;
    /**
     * These are twelve per-tick percentages summing to 100, indexed by intData[3] in the eased
     * moves of types 159, 160 and 167.
     */
    private static int[] chanceTable = { 30, 20, 20, 5, 5, 5, 5, 2, 2, 2, 2, 2 };
    public static int baseY3;
    int pendingMove = 0xFADEBEAD;

    /**
     * Event -1 or -2 resets the actor and 0 runs one tick of its type's state machine. Event 2
     * paints it, 4 goes to handleEventFour, 5 refreshes bounds2, and 2000 or above goes to
     * handleEvent2.
     */
    final void dispatchEvent(int event, int firstArg, int secondArg) {
        // The label lets a branch leave the whole event switch with "break l1". A plain "break"
        // inside a nested switch only leaves that inner switch. It then falls through to the
        // shared isFinished check after the type switch, which requests a refresh once the
        // animation has ended.
        l1:
        switch (event) {
            case -1:
            case -2:
                // Type 0 actors ignore both reset events. Only -1 restores pendingMove to its
                // initial value; -2 keeps the move already queued.
                if (this.shortData[7] != 0) {
                    this.setValue(-1);
                    this.setTransform(this.shortData[10]);
                    if (event == -1) {
                        this.pendingMove = 0xFADEBEAD;
                    }
                    // Event 5 runs before the state change, so bounds2 matches the bounds the
                    // actor had at reset.
                    this.dispatchEvent(5, -1, -1);
                    this.setActionState(1);
                    if (this.shortData[7] == 23) {
                        this.setFlag(2097152);
                        this.createEffect(0);
                    }
                    // Every handled reset drops the link to children[0].
                    this.children[0] = null;
                    break;
                }
                break;
            case 0:
                this.advanceTimer();
                switch (this.shortData[7]) {
                    case 0: {
                        // Each tick moves by the scroll speed minus 512, which is 2 whole units.
                        // With intData[1] = N the decremented value stays at 0 or above for N
                        // ticks, so the refresh comes on tick N + 1.
                        this.worldX += toFixed(baseSpeed) - 512;
                        if (--this.intData[1] >= 0) break l1;
                        this.requestRefresh();
                        break l1;
                    }
                    case 1:
                    case 2: {
                        switch (this.subState) {
                            case 1: {
                                if (this.distanceIndex(PlayScreen.instance.worldX, PlayScreen.instance.worldY, this.worldX, this.worldY) > 128) break l1;
                                this.setActionState(2);
                                break l1;
                            }
                            case 2: {
                                if (this.shortData[7] != 1) {
                                    if (this.shortData[7] != 2 || !this.isFinished()) break l1;
                                    this.requestRefresh();
                                    break l1;
                                }
                            }
                            // For type 1 the subState 2 case above has no break, so it falls into
                            // this case and applies the pending move as well. Type 2 leaves
                            // subState 2 before reaching here.
                            case 3: {
                                this.applyPendingMove();
                                break l1;
                            }
                        }
                        break l1;
                    }
                    case 3:
                    case 13:
                    case 101: {
                        break;
                    }
                    case 4: {
                        if (this.isFinished() && this.animSet == GameManager.sprites[50] && this.getAnimId() == 0) {
                            this.selectAnimation(1, 1);
                            break l1;
                        }
                        if (this.animSet == GameManager.sprites[21] && this.getAnimId() == 0 && this.getFrameIndex() == 6) {
                            GameManager.overlayVisible = false;
                        }
                        // Frame 6 can last several ticks, and the overlay hiding and
                        // swapFrame(true) repeat on each of them. The racing check changes the
                        // player's animation only when the current one does not match.
                        if (this.animSet == GameManager.sprites[21] && this.getAnimId() == 0 && this.getFrameIndex() == 6) {
                            PlayScreen.instance.swapFrame(true);
                            if (PlayScreen.isRacing() && PlayScreen.instance.getAnimId() == 0) {
                                PlayScreen.instance.selectAnimation(1, -1);
                            } else if (!PlayScreen.isRacing() && PlayScreen.instance.getAnimId() == 1) {
                                PlayScreen.instance.selectAnimation(0, -1);
                            }
                        }
                        // When the animation ends, introPlaying is cleared; stage 91 also records
                        // specialIntroDone.
                        if (this.animSet == GameManager.sprites[21] && this.getAnimId() == 0 && this.isFinished()) {
                            if (GameManager.currentStage.stageId == 91) {
                                GameManager.specialIntroDone = true;
                            }
                            GameManager.introPlaying = false;
                        }
                        // shake is called on every tick spent on frames 2, 3 and 4, with the value
                        // rising from 150 to 200 to 400.
                        if (this.animSet == GameManager.sprites[21] && this.getAnimId() == 5) {
                            if (this.getFrameIndex() == 2) {
                                this.shake(150);
                            }
                            if (this.getFrameIndex() == 3) {
                                this.shake(200);
                            }
                            if (this.getFrameIndex() == 4) {
                                this.shake(400);
                            }
                        }
                        // introPlaying gates this setup, so the three overlay animations restart
                        // only once even though frame 0 is shown for several ticks. The
                        // SoundManager objects are created on first use and reused afterwards.
                        if (this.animSet == GameManager.sprites[21] && this.getAnimId() == 0 && !GameManager.introPlaying && this.getFrameIndex() == 0) {
                            GameManager.introPlaying = true;
                            if (GameManager.introAnimBack == null) {
                                GameManager.introAnimBack = new SoundManager(GameManager.sprites[21], 0, 0);
                            }
                            GameManager.introAnimBack.selectAnimation(2, 1);
                            GameManager.introAnimBack.setPosition(400, 300);
                            if (GameManager.introAnimFront == null) {
                                GameManager.introAnimFront = new SoundManager(GameManager.sprites[21], 0, 0);
                            }
                            GameManager.introAnimFront.selectAnimation(3, 1);
                            GameManager.introAnimFront.setPosition(400, 300);
                            if (GameManager.introAnimSide == null) {
                                GameManager.introAnimSide = new SoundManager(GameManager.sprites[21], 0, 0);
                            }
                            GameManager.introAnimSide.selectAnimation(1, 1);
                            GameManager.introAnimSide.setPosition(535, 300);
                            GameManager.introAnimsCreated = true;
                        }
                    }
                    // Type 4 has no break, so it always runs the type 5 and 100 logic after its
                    // intro handling. That means it also follows children[0] when that is set, and
                    // it requests a refresh once its animation finishes.
                    case 5:
                    case 100: {
                        if (this.children[0] != null) {
                            this.setFlag(this.children[0].flags & 3);
                            this.setPosition2(this.children[0].worldX + this.velocityX, this.children[0].worldY + this.velocityY);
                        }
                        if (!this.isFinished()) break l1;
                        this.requestRefresh();
                        break l1;
                    }
                    case 6: {
                        // This keeps the follower inside a span around baseX2. If children[0] is
                        // more than 70 units past the right end, the follower is placed 30 units
                        // inside that end, unless the child's subState is 6, in which case this
                        // actor ends. If the child is more than 70 units left of baseX2, the
                        // follower is placed 30 units right of baseX2. Flag 16 is set only when
                        // the child is inside the span and is not type 167.
                        if (this.children[0].worldX > Actor.toFixed(baseX2) + this.getScaledFadeShifted() + Actor.toFixed(70)) {
                            if (((Actor)this.children[0]).subState != 6) {
                                this.clearFlag2(16);
                            } else {
                                this.requestRefresh();
                            }
                            this.worldX = Actor.toFixed(baseX2) + this.getScaledFadeShifted() - Actor.toFixed(30);
                        } else if (this.children[0].worldX < Actor.toFixed(baseX2) - Actor.toFixed(70)) {
                            this.clearFlag2(16);
                            this.worldX = Actor.toFixed(baseX2) + Actor.toFixed(30);
                        } else if (((Actor)this.children[0]).shortData[7] == 167) {
                            this.requestRefresh();
                        } else {
                            this.setFlag(16);
                        }
                        this.worldY = this.children[0].worldY;
                        break l1;
                    }
                    case 7: {
                        switch (this.subState) {
                            case 1: {
                                // This waits until the player has moved to the right of this
                                // actor.
                                if (PlayScreen.instance.worldX <= this.worldX) break;
                                this.setActionState(3);
                                break;
                            }
                            case 2: {
                                if (!this.isFinished()) break;
                                this.requestRefresh();
                                break;
                            }
                            case 3: {
                                this.intData[0] += GameManager.frameTime;
                                // The transition fires once the summed frameTime exceeds 2000,
                                // counted from whatever intData[0] held on entry.
                                if (this.intData[0] <= 2000) break;
                                this.setActionState(2);
                                break;
                            }
                        }
                        break l1;
                    }
                    case 8: {
                        this.setFlag(16);
                        break l1;
                    }
                    case 16: {
                        this.setFlag(16);
                        break l1;
                    }
                    case 12: {
                        // The previous position is kept so that bounds are recomputed only when
                        // setPosition2 actually moved the actor.
                        this.accumX = this.worldX;
                        this.accumY = this.worldY;
                        int offsetX = -baseX2;
                        int offsetY = -baseY2;
                        this.setPosition2(offsetX + baseX2 << 8, offsetY + baseY2 << 8);
                        if (this.worldX == this.accumX && this.worldY == this.accumY) break l1;
                        this.getBounds();
                        break l1;
                    }
                    case 14: {
                        this.setPosition2(PlayScreen.instance.getAnchor().worldX, PlayScreen.instance.getAnchor().worldY);
                        break;
                    }
                    case 24: {
                        this.applyOffsets();
                        this.computeScreenPos();
                        this.getBounds();
                        if ((this.bounds[2] >> 8) < baseX2) {
                            this.requestRefresh();
                            break l1;
                        }
                        System.arraycopy(this.bounds, 0, this.layerA, 0, this.bounds.length);
                        // layerA copies bounds, but its right edge is reset to left + 12800. That
                        // makes a box 50 whole units wide (12800 >> 8), whatever the sprite's own
                        // width.
                        this.layerA[2] = this.layerA[0] + 12800;
                        if (PlayScreen.instance.worldX > this.layerA[2]) {
                            if (!GameManager.hintVisible) break l1;
                            GameManager.hideHint();
                            break l1;
                        }
                        if (this.baseOffset < 0) {
                            PlayScreen.instance.step(this.layerB, 2);
                            if (!GameObject.isEmptyRect(this.layerB) && GLLib.b(this.layerB, this.layerA)) {
                                this.setBaseX(15360);
                                PlayScreen.bonusCount++;
                                this.deactivate();
                                if (GameManager.hintVisible) {
                                    GameManager.hideHint();
                                }
                                GameManager.onDeflect();
                                break l1;
                            }
                            if (GLLib.b(PlayScreen.instance.bounds2, this.layerA)) {
                                this.createLauncher();
                                if (GameManager.hintVisible) {
                                    GameManager.hideHint();
                                }
                                this.requestRefresh();
                                break l1;
                            }
                            PlayScreen.instance.tryAttract(this, 500);
                            break l1;
                        }
                        if (this.worldX < Actor.toFixed(baseX2 + 400)) {
                            this.spawnChild(13, this.worldX, this.worldY, 14, 24, 0, 0);
                        }
                        int index = 0;
                        // The scan relies on a null entry after the last hidden object. Without
                        // one, the index runs off the end of the array.
                        while (this.hiddenObjects[index] != null) {
                            this.hiddenObjects[index].step(this.layerA, 0);
                            if (GLLib.b(this.layerA, this.bounds)) {
                                Actor launcher = this.createLauncher();
                                launcher.children = new GameObject[1];
                                launcher.children[0] = this.hiddenObjects[index];
                                this.requestRefresh();
                                break;
                            }
                            ++index;
                        }
                        if (this.bounds[0] >> 8 <= baseX2 + this.getScaledFade()) break l1;
                        this.requestRefresh();
                        break l1;
                    }
                    case 25: {
                        this.applyOffsets();
                        this.computeScreenPos();
                        this.getBounds();
                        int index = 0;
                        // This is the same null-terminated scan. After a pickup or a state change
                        // it stops, so at most one object is handled per tick.
                        while (this.hiddenObjects[index] != null) {
                            this.hiddenObjects[index].getBounds();
                            if (GLLib.b(this.hiddenObjects[index].bounds, this.bounds) && ((Actor)this.hiddenObjects[index]).subState != 2 && !this.hiddenObjects[index].hasFlag(16)) {
                                if (!this.hasFlag2(1)) {
                                    if (PlayScreen.instance.subState != 8) {
                                        ((Actor)this.hiddenObjects[index]).intData[7] = 0;
                                    }
                                    PlayScreen.instance.tryPickup((Actor)this.hiddenObjects[index], false);
                                    this.requestRefresh();
                                    PlayScreen.instance.removeChild(this);
                                    break;
                                }
                                if (this.hiddenObjects[index].intData[8] == 0) {
                                    ((Actor)this.hiddenObjects[index]).setActionState(22);
                                    this.requestRefresh();
                                    PlayScreen.instance.removeChild(this);
                                    break;
                                }
                            }
                            ++index;
                        }
                        if (fromFixed(this.bounds[0]) <= baseX2 + this.getScaledFade()) break l1;
                        this.requestRefresh();
                        PlayScreen.instance.removeChild(this);
                        break l1;
                    }
                    case 102: {
                        if (this.children[0] == null) break l1;
                        final Actor target = (Actor)this.children[0];
                        // The effect sits above the target's centre by a quarter of the target's
                        // bounds2 height. For example, a height of 25600 (100 units) lifts it by
                        // 6400 (25 units).
                        this.setPosition2(target.getCenterX(), target.getCenterY() - (target.bounds2[3] - target.bounds2[1] >> 2));
                        break l1;
                    }
                    case 105: {
                        this.getBounds();
                        if (this.children != null && this.children[0] != null && this.children[0].typeId == 66) {
                            int index = 0;
                            // The scan stops at the first null or at an enemy whose intData[8] is
                            // 6, and enemies after that entry are not checked this tick. Every
                            // overlapping enemy before it that is not already in subState 2 is
                            // defeated in this same tick.
                            while (true) {
                                final Actor enemy = (Actor)this.hiddenObjects[index];
                                if (enemy == null || enemy.intData[8] == 6) {
                                    break;
                                }
                                enemy.getBounds();
                                if (GLLib.b(enemy.bounds, this.bounds) && enemy.subState != 2) {
                                    GameManager.playVoice(GameManager.randomInt(0, 2) + 22);
                                    enemy.setActionState(2);
                                    PlayScreen.instance.addKill(enemy);
                                    GameManager.setKillCount(GameManager.getKillCount() + 1);
                                    if (PlayScreen.hasState(1)) {
                                        GameManager.setComboKillCount(GameManager.getComboKillCount() + 1);
                                    }
                                    if (PlayScreen.hasState(16)) {
                                        GameManager.setSpecialKillCount(GameManager.getSpecialKillCount() + 1);
                                    }
                                    GameManager.addStat(1, 1);
                                    GameManager.onEnemyDefeated(enemy);
                                }
                                ++index;
                            }
                        } else if (PlayScreen.instance.subState2 != 9 && this.intData[6] != 1
                                && approxDistance(this.worldX - PlayScreen.instance.getCenterX() >> 8, this.worldY - PlayScreen.instance.getCenterY() >> 8) <= 112) {
                            if (PlayScreen.isBusy()) {
                                break l1;
                            }
                            PlayScreen.refreshState();
                            // There is no hit while the player is busy, already hurt or protected,
                            // or outside boundsRect, or when this actor's intData[9] is 0.
                            if (!GameObject.rectsOverlap(this.bounds, Actor.boundsRect) || PlayScreen.instance.hurtTimer > 0 || PlayScreen.isProtected() || this.intData[9] == 0) {
                                break l1;
                            }
                            // This is set before the shield check, so a blocked hit also counts.
                            // From then on this actor cannot hurt the player again.
                            this.intData[6] = 1;
                            if (PlayScreen.consumeShield()) {
                                break l1;
                            }
                            // When intData[9] is 2, a stored special charge absorbs the hit and
                            // spawns an effect instead. Launchers from types 155 and 159/160 carry
                            // this value.
                            if (this.intData[9] == 2 && PlayScreen.hasSpecialCharge()) {
                                PlayScreen.useSpecialCharge();
                                PlayScreen.instance.consumeCharges(1);
                                // The effect is spawned 10240 ahead of the player, which is 40
                                // whole units.
                                int spawnX = PlayScreen.instance.worldX + this.spawnOffset[0] + 10240;
                                int spawnY = PlayScreen.instance.worldY;
                                this.spawnChild(13, spawnX, this.spawnOffset[1] + spawnY, 40, 1, 0, 0);
                                break l1;
                            }
                            if (PlayScreen.instance.subState2 != 2) {
                                // All three probes look 256, one unit, below the player. Only when
                                // all three find solid ground does the player get the state and
                                // animation pair (1, 19); every other case falls back to the
                                // default state.
                                if (PlayScreen.isSolidAt(PlayScreen.instance.worldX + PlayScreen.instance.baseOffset, PlayScreen.instance.bounds2[3] + 256)) {
                                    if (PlayScreen.isSolidAt(PlayScreen.instance.worldX, PlayScreen.instance.bounds2[3] + 256)) {
                                        if (PlayScreen.isSolidAt(PlayScreen.instance.worldX, PlayScreen.instance.worldY + PlayScreen.instance.baseY + 256)) {
                                            PlayScreen.instance.setStateAnim(1, 19);
                                        } else {
                                            PlayScreen.instance.enterDefaultState();
                                        }
                                    } else {
                                        PlayScreen.instance.enterDefaultState();
                                    }
                                } else {
                                    PlayScreen.instance.enterDefaultState();
                                }
                            } else {
                                PlayScreen.instance.enterDefaultState();
                            }
                            PlayScreen.instance.setHoldTimer(-1);
                            PlayScreen.queueEvent(65);
                            PlayScreen.instance.intData[54] = 15;
                        }
                        if (this.isFinished()) {
                            this.requestRefresh();
                        }
                        break l1;
                    }
                    case 26: {
                        this.applyOffsets();
                        this.getBounds();
                        this.computeScreenPos();
                        if (this.canJump()) {
                            // When canJump is true the vertical speed is reversed, which gives a
                            // bounce.
                            this.setBaseY(-baseY);
                        }
                        if (!GameObject.rectsOverlap(PlayScreen.instance.bounds, this.bounds)) break l1;
                        this.requestRefresh();
                        break l1;
                    }
                    case 152: {
                        this.applyOffsets();
                        this.computeScreenPos();
                        this.getBounds();
                        final int angle = GLLib.x(PlayScreen.instance.worldX - this.worldX, PlayScreen.instance.getCenterY() - this.worldY);
                        // Leftward speed is capped at -1024 (4 units per tick) before it feeds the
                        // vertical speed below.
                        if (this.baseOffset <= -1024) {
                            this.setBaseX(-1024);
                        }
                        // Vertical speed is the horizontal closing speed scaled by GLLib.aY over
                        // GLLib.aZ of the angle to the player, so a faster horizontal approach
                        // also gives a steeper vertical one.
                        this.setBaseY((this.baseOffset - PlayScreen.instance.baseOffset) * GLLib.aY(angle) / GLLib.aZ(angle));
                        if (!GameObject.rectsOverlap(PlayScreen.instance.bounds, this.bounds)) break l1;
                        GameManager.playSfx(25);
                        this.spawnChild(4, this.worldX, this.worldY, 13, 2, 0, 0);
                        break l1;
                    }
                    case 153: {
                        this.applyOffsets();
                        this.computeScreenPos();
                        switch (this.subState) {
                            case 2: {
                                final int angle = GLLib.x(PlayScreen.instance.worldX - this.worldX, PlayScreen.instance.worldY - this.worldY);
                                if (this.baseOffset <= -1024) {
                                    this.setBaseX(-1024);
                                }
                                this.setBaseY((this.baseOffset - (Actor.baseSpeed << 8)) * GLLib.aY(angle) / GLLib.aZ(angle));
                                if (!GameObject.rectsOverlap(this.bounds, PlayScreen.instance.bounds)) break;
                                PlayScreen.instance.clearMove();
                                PlayScreen.instance.setOffset(0, 512);
                                PlayScreen.instance.moveBy(PlayScreen.baseSpeed2, 0);
                                PlayScreen.instance.intData[56] = 10;
                                PlayScreen.instance.selectAnimation(56, 1);
                                PlayScreen.instance.setActionState(14);
                                this.requestRefresh();
                                break;
                            }
                        }
                        break l1;
                    }
                    case 154: {
                        this.setFlag(16);
                        break l1;
                    }
                    case 155: {
                        this.computeScreenPos();
                        this.getBounds();
                        final int angle = GLLib.x(this.intData[0] - this.worldX, this.intData[1] - this.worldY);
                        this.setBaseX(GLLib.aZ(angle) * 16);
                        this.setBaseY(GLLib.aY(angle) * 16);
                        this.applyOffsets();
                        // The actor stays in flight only while it is off the player, canJump is
                        // false, and it is more than 40 units right of boundsRect's left edge. Any
                        // other case ends it with a launcher whose intData[9] is 2.
                        if (!GameObject.rectsOverlap(PlayScreen.instance.bounds, this.bounds) && !this.canJump() && this.worldX > Actor.boundsRect[0] + Actor.toFixed(40)) {
                            break l1;
                        }
                        this.createLauncher().intData[9] = 2;
                        this.requestRefresh();
                        break l1;
                    }
                    case 156: {
                        this.applyOffsets();
                        // Removal is requested once the actor is 32 units past the right edge, but
                        // this tick's collisions are still processed.
                        if (this.worldX >> 8 > baseX2 + this.getScaledFade() + 32) {
                            this.requestRefresh();
                        }
                        this.step(this.layerA, 0);
                        for (int index = 0; index < this.nearbyObjectCount; index++) {
                            final Actor nearby = (Actor)this.nearbyObjects[index];
                            if (nearby == null) {
                                break;
                            }
                            if (GameObject.rectsOverlap(nearby.bounds, this.layerA)) {
                                nearby.spawnChild(4, this.worldX, this.worldY, 14, 0, 0, 0);
                                PlayScreen.instance.addKill(this);
                                nearby.setActionState(1);
                                nearby.resetMotion();
                            }
                        }
                        for (int index = 0; index < this.hiddenObjectCount; index++) {
                            final Actor other = (Actor)this.hiddenObjects[index];
                            if (other != null && other != this) {
                                other.step(this.layerB, 0);
                                if (!GameObject.isEmptyRect(this.layerB) && containsPoint(other.worldX, other.worldY, Actor.boundsRect) && GameObject.rectsOverlap(this.layerB, this.layerA) && other.subState != 2 && other.subState != 3
                                        && other.subState != 4) {
                                    if (other.intData[8] == 10 && other.subState == 11 || other.intData[8] == 9 && other.subState == 8) {
                                        // This break ends the whole scan over hiddenObjects, not
                                        // just this entry. Objects listed after one in either of
                                        // these state combinations are not hit this tick.
                                        break;
                                    }
                                    other.spawnChild(4, other.worldX, other.worldY, 14, 0, 0, -95);
                                    if (!other.isInvulnerable()) {
                                        other.setActionState(4);
                                    }
                                }
                            }
                        }
                        break l1;
                    }
                    case 157: {
                        this.step(this.layerA, 0);
                        if (GameObject.rectsOverlap(PlayScreen.instance.bounds2, this.layerA)) {
                            this.createLauncher();
                            this.requestRefresh();
                        }
                        for (int index = 0; index < this.nearbyObjectCount; index++) {
                            final Actor nearby = (Actor)this.nearbyObjects[index];
                            if (nearby == null) {
                                break;
                            }
                            // Idle neighbours (subState 0) closer than 64 whole units are woken.
                            if (nearby.subState == 0 && approxDistance(fromFixed(nearby.worldX - this.worldX), fromFixed(nearby.worldY - this.worldY)) < 64) {
                                nearby.setActionState(1);
                            }
                        }
                        break l1;
                    }
                    case 159:
                    case 160: {
                        switch (this.subState) {
                            case 1: {
                                this.setActionState(2);
                                break;
                            }
                            case 2: {
                                // chanceTable's twelve percentages sum to 100, so over twelve
                                // ticks the actor covers its whole intData[4] and intData[5] on
                                // top of the scroll. With intData[4] = 1000 the steps are 300,
                                // 200, 200, four of 50 and five of 20. Integer division drops
                                // remainders, so odd totals can fall a few fixed-point units
                                // short.
                                this.worldX += this.intData[4] * Actor.chanceTable[this.intData[3]] / 100 + Actor.toFixed(Actor.baseSpeed);
                                this.worldY += this.intData[5] * Actor.chanceTable[this.intData[3]] / 100 + Actor.toFixed(Actor.baseY3);
                                ++this.intData[3];
                                // intData[3] must start between 0 and 11. The state changes as it
                                // reaches 12, which keeps the index inside chanceTable. A start
                                // value of 12 or more reads past the end of the table.
                                if (this.intData[3] != 12) {
                                    break;
                                }
                                this.setActionState(3);
                                this.intData[2] = 0;
                                break;
                            }
                            case 3: {
                                this.setBase(Actor.toFixed(Actor.baseSpeed) - 128, 0);
                                this.applyOffsets();
                                // The hold lasts 31 ticks: intData[2] runs from 0 and the check
                                // passes on the tick it reads 30.
                                if (this.intData[2] >= 30) {
                                    this.setActionState(4);
                                    this.selectAnimation(this.shortData[5] + 1, 1);
                                    this.setBase(-Actor.toFixed(16), 0);
                                }
                                ++this.intData[2];
                                break;
                            }
                            case 4: {
                                this.getBounds();
                                this.applyOffsets();
                                System.arraycopy(this.bounds, 0, this.layerA, 0, this.bounds.length);
                                // This uses the same 50-unit-wide box as type 24.
                                this.layerA[2] = this.layerA[0] + 12800;
                                if (this.baseOffset < 0) {
                                    PlayScreen.instance.step(this.layerB, 2);
                                    // Type 160 can never be deflected. Flag 536870912 on the
                                    // player allows only one deflected shot at a time. It is
                                    // cleared when that shot strikes activeBoss or passes baseX2 +
                                    // getScaledFade().
                                    if (this.shortData[7] != 160 && !GameObject.isEmptyRect(this.layerB) && GLLib.b(this.layerB, this.layerA) && !PlayScreen.instance.hasFlag2(536870912)) {
                                        PlayScreen.instance.addFlag(536870912);
                                        // This gives the shot a positive speed of 15360, which is
                                        // 60 whole units after the shift. On the following ticks
                                        // baseOffset is no longer negative, so the shot takes the
                                        // branch aimed at activeBoss.
                                        this.setBaseX(15360);
                                        this.deactivate();
                                        if (GameManager.hintVisible) {
                                            GameManager.hideHint();
                                        }
                                        GameManager.onDeflect();
                                        break;
                                    }
                                    if (GLLib.b(PlayScreen.instance.bounds2, this.layerA)) {
                                        final Actor launcher = this.createLauncher();
                                        launcher.intData[9] = 2;
                                        if (GameManager.hintVisible) {
                                            GameManager.hideHint();
                                        }
                                        this.requestRefresh();
                                        break;
                                    }
                                    if ((this.bounds[2] >> 8) < Actor.baseX2) {
                                        this.requestRefresh();
                                        break;
                                    }
                                    PlayScreen.instance.tryAttract(this, 500);
                                    break;
                                } else {
                                    if (this.worldX < Actor.toFixed(Actor.baseX2 + 400)) {
                                        this.spawnChild(13, this.worldX, this.worldY, 14, 24, 0, 0);
                                    }
                                    // activeBoss is dereferenced without a check, so it must be
                                    // set before any deflected shot reaches this branch. The same
                                    // holds for type 163.
                                    Actor.activeBoss.step(this.layerA, 0);
                                    if (GLLib.b(this.layerA, this.bounds)) {
                                        GameManager.playSfx(25);
                                        this.placeAt(13, 13, 2).setEffectMode(2);
                                        this.requestRefresh();
                                        Actor.activeBoss.decrementTimer();
                                        // After decrementTimer the boss's intData[7] is clamped so
                                        // it never goes below 0. At 0 the boss moves to state 14,
                                        // and otherwise to state 5.
                                        if (Actor.activeBoss.intData[7] <= 0) {
                                            Actor.activeBoss.intData[7] = 0;
                                        }
                                        GameManager.playVoice(GameManager.randomInt(0, 2) + 27);
                                        if (Actor.activeBoss.intData[7] == 0) {
                                            Actor.activeBoss.setActionState(14);
                                        } else {
                                            Actor.activeBoss.setActionState(5);
                                        }
                                        PlayScreen.instance.removeFlag(536870912);
                                        break;
                                    }
                                    if (this.bounds[0] >> 8 <= Actor.baseX2 + this.getScaledFade()) {
                                        break;
                                    }
                                    PlayScreen.instance.removeFlag(536870912);
                                    this.requestRefresh();
                                    break;
                                }
                            }
                        }
                        break l1;
                    }
                    case 158: {
                        // This holds a fixed offset from children[0]: 22528 is 88 units to the
                        // right and 44800 is 175 units up. intData[0] counts down the lifetime the
                        // same way as type 0.
                        this.worldX = this.children[0].worldX + 22528;
                        this.worldY = this.children[0].worldY - 44800;
                        --this.intData[0];
                        if (this.intData[0] >= 0) {
                            break l1;
                        }
                        this.requestRefresh();
                        break l1;
                    }
                    case 161: {
                        if (this.children[0] == null) break l1;
                        this.setFlag(this.children[0].flags & 3);
                        this.setPosition2(this.children[0].worldX + this.velocityX, this.children[0].worldY + this.velocityY);
                        break l1;
                    }
                    case 162: {
                        this.applyOffsets();
                        this.computeScreenPos();
                        this.getBounds();
                        if ((this.bounds[2] >> 8) < Actor.baseX2) {
                            this.requestRefresh();
                            break l1;
                        }
                        System.arraycopy(this.bounds, 0, this.layerA, 0, this.bounds.length);
                        this.layerA[2] = this.layerA[0] + 12800;
                        if (this.baseOffset < 0) {
                            if (GLLib.b(PlayScreen.instance.bounds2, this.layerA)) {
                                this.createLauncher();
                                if (GameManager.hintVisible) {
                                    GameManager.hideHint();
                                }
                                this.requestRefresh();
                                break l1;
                            }
                            PlayScreen.instance.tryAttract(this, 500);
                            break l1;
                        }
                        else break l1;
                    }
                    case 163: {
                        switch (this.subState) {
                            case 0: {
                                this.applyOffsets();
                                if (this.getFrameIndex() >= 4 && this.getFrameIndex() <= 5) {
                                    PlayScreen.instance.markHit(this);
                                }
                                if (!this.isFinished()) break;
                                this.setActionState(1);
                                break;
                            }
                            case 1: {
                                this.applyOffsets();
                                if (this.getFrameIndex() >= 0 && this.getFrameIndex() <= 2) {
                                    PlayScreen.instance.markHit(this);
                                }
                                this.step(this.layerA, 1);
                                if (!GameObject.isEmptyRect(this.layerA)) {
                                    // Any non-empty attack box sets activeBoss.intData[9] to 1,
                                    // whether or not it touches the player.
                                    Actor.activeBoss.intData[9] = 1;
                                }
                                if (Actor.activeBoss.intData[0] == 0 && PlayScreen.instance.subState2 != 2 && PlayScreen.instance.subState2 != 9 && !GameObject.isEmptyRect(this.layerA) && GameObject.rectsOverlap(PlayScreen.instance.bounds, this.layerA)) {
                                    // The latch is set before the busy and shield checks, so one
                                    // boss attack hurts the player, or is blocked, at most once.
                                    // While activeBoss.intData[0] stays 1, later overlaps are
                                    // ignored.
                                    Actor.activeBoss.intData[0] = 1;
                                    if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                        if (PlayScreen.hasShield()) {
                                            PlayScreen.useShield();
                                            this.spawnChild(13, this.worldX, this.worldY, 40, 1, 0, 0);
                                            this.requestRefresh();
                                        } else {
                                            this.onAttack(1);
                                        }
                                    }
                                }
                                if (!this.isFinished()) break;
                                this.requestRefresh();
                                break;
                            }
                        }
                        break l1;
                    }
                    case 165: {
                        switch (this.subState) {
                            case 0: {
                                this.applyOffsets();
                                // intData[0] counts down here and is then reused as the hit latch
                                // in subState 1, which needs it to be exactly 0. A start value of
                                // 1 or more arrives as 0. A start value of 0 or less arrives
                                // negative, and the hit check then never fires.
                                --this.intData[0];
                                if (this.intData[0] <= 0) {
                                    this.setActive();
                                    this.setActionState(1);
                                    break;
                                }
                                break;
                            }
                            case 1: {
                                this.applyOffsets();
                                this.step(this.layerA, 0);
                                if (!GameObject.isEmptyRect(this.layerA)) {
                                    this.intData[9] = 1;
                                }
                                if (PlayScreen.instance.intData[66] == 0 && this.intData[0] == 0 && PlayScreen.instance.subState2 != 2 && PlayScreen.instance.subState2 != 9 && !GameObject.isEmptyRect(this.layerA) && GameObject.rectsOverlap(PlayScreen.instance.bounds2, this.layerA)) {
                                    // Both the player's intData[66] and this actor's intData[0]
                                    // latch at 1. The hit lands once, and no other type 165 actor
                                    // can land one while intData[66] stays 1.
                                    PlayScreen.instance.intData[66] = 1;
                                    this.intData[0] = 1;
                                    if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                        if (PlayScreen.hasShield()) {
                                            PlayScreen.useShield();
                                            this.spawnChild(13, this.worldX, this.worldY, 40, 1, 0, 0);
                                        } else {
                                            this.onAttack(1);
                                        }
                                    }
                                }
                                if (!this.isFinished()) {
                                    break;
                                }
                                if (this.intData[5] == 2 && ((Actor)this.children[0]).animSet == GameManager.sprites[38]) {
                                    ((Actor)this.children[0]).setActionState(4);
                                }
                                this.requestRefresh();
                                break;
                            }
                        }
                        break l1;
                    }
                    case 166: {
                        switch (this.subState) {
                            case 1: {
                                this.setActionState(2);
                                this.selectAnimation(8, 1);
                                break;
                            }
                            case 2: {
                                if (!this.isFinished()) break;
                                this.setActionState(3);
                                this.selectAnimation(9, -1);
                                this.intData[0] = 0;
                                break;
                            }
                            case 3: {
                                // The test uses post-increment, so it sees 0 through 60 before
                                // moving on, and the hold lasts 61 ticks.
                                if (this.intData[0]++ < 60) {
                                    break;
                                }
                                this.setActionState(4);
                                this.selectAnimation(10, 1);
                                break;
                            }
                            case 4: {
                                if (!this.isFinished()) break;
                                this.setActionState(5);
                                break;
                            }
                            case 5: {
                                this.requestRefresh();
                                break;
                            }
                        }
                        break l1;
                    }
                    case 167: {
                        switch (this.subState) {
                            case 1: {
                                this.setActionState(2);
                                break;
                            }
                            case 2: {
                                // This is the same twelve-step eased move as types 159 and 160,
                                // and it has the same rule that intData[3] must start below 12.
                                this.worldX += this.intData[4] * Actor.chanceTable[this.intData[3]] / 100 + Actor.toFixed(Actor.baseSpeed);
                                this.worldY += this.intData[5] * Actor.chanceTable[this.intData[3]] / 100 + Actor.toFixed(Actor.baseY3);
                                ++this.intData[3];
                                if (this.intData[3] != 12) {
                                    break;
                                }
                                this.setActionState(3);
                                this.intData[2] = 0;
                                break;
                            }
                            case 3: {
                                this.setBase(PlayScreen.instance.baseOffset, 0);
                                this.applyOffsets();
                                if (this.intData[2] >= 30) {
                                    this.setActionState(4);
                                    this.selectAnimation(this.shortData[5], 1);
                                    this.setFlag(1);
                                    this.setBase(-1536, 0);
                                }
                                ++this.intData[2];
                                break;
                            }
                            case 4: {
                                this.applyOffsets();
                                this.step(this.layerA, 0);
                                if (this.shortData[5] == 11) {
                                    // With shortData[5] equal to 11 the actor stops 200 units
                                    // short of baseX2 + getScaledFade(), and otherwise 100 units
                                    // short. States 6 and 7 pin it at that same offset.
                                    if (this.worldX >> 8 > baseX2 + this.getScaledFade() - 200) {
                                        break;
                                    }
                                    this.intData[0] = 0;
                                    this.intData[7] = 0;
                                    this.intData[8] = 800;
                                    this.setActionState(6);
                                    break;
                                } else {
                                    if (this.worldX >> 8 > baseX2 + this.getScaledFade() - 100) {
                                        break;
                                    }
                                    this.intData[0] = 0;
                                    this.intData[7] = 0;
                                    this.intData[8] = 800;
                                    this.setActionState(6);
                                    break;
                                }
                            }
                            case 6: {
                                if (this.shortData[5] == 11) {
                                    this.setX(Actor.toFixed(baseX2) + this.getScaledFadeShifted() - Actor.toFixed(200));
                                } else {
                                    this.setX(Actor.toFixed(baseX2) + this.getScaledFadeShifted() - Actor.toFixed(100));
                                }
                                this.intData[7] += GameManager.frameTime;
                                // On entry intData[7] is 0 and intData[8] is 800, so state 6 lasts
                                // until the summed frameTime reaches 800.
                                if (this.intData[7] - this.intData[8] < 500) {
                                    PlayScreen.instance.markHit(this);
                                }
                                if (this.intData[7] < this.intData[8]) {
                                    break;
                                }
                                this.intData[7] = 0;
                                PlayScreen.instance.markHit(this);
                                this.setActionState(7);
                                this.clearFlag2(67108864);
                                break;
                            }
                            case 7: {
                                if (this.shortData[5] == 11) {
                                    this.setX(Actor.toFixed(baseX2) + this.getScaledFadeShifted() - Actor.toFixed(200));
                                } else {
                                    this.setX(Actor.toFixed(baseX2) + this.getScaledFadeShifted() - Actor.toFixed(100));
                                }
                                if (!this.isFinished()) {
                                    break;
                                }
                                int spawnX = this.worldX;
                                int spawnY = this.worldY;
                                int shard = 0;
                                // eight shards spread 45 degrees apart
                                while (shard < 8) {
                                    final Actor child = this.createChild(168, 36, 15, spawnX, spawnY, 0);
                                    // Angles use 256 steps per full turn. Shard 1 gets 45 * 256 /
                                    // 360 = 32 and shard 7 gets 315 * 256 / 360 = 224. None of
                                    // these values equals 1, so every shard starts able to pass
                                    // the hit latch in type 168.
                                    child.intData[0] = (shard * 45 << 8) / 360;
                                    child.setFlag(4);
                                    child.setFlag(128);
                                    ++shard;
                                }
                                this.requestRefresh();
                                break;
                            }
                        }
                        break l1;
                    }
                    case 168: {
                        switch (this.subState) {
                            case 1: {
                                this.setActionState(2);
                                break;
                            }
                            case 2: {
                                this.step(this.layerA, 0);
                                this.step(this.layerB, 0);
                                if ((GLLib.b(PlayScreen.instance.bounds2, this.layerA) || GLLib.b(PlayScreen.instance.bounds2, this.layerB)) && PlayScreen.instance.subState2 != 9 && this.intData[0] != 1) {
                                    // This slot is latched to 1 on the first touch, so the same
                                    // shard cannot hurt the player a second time.
                                    this.intData[0] = 1;
                                    if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                        if (PlayScreen.hasShield()) {
                                            PlayScreen.useShield();
                                            this.spawnChild(13, this.worldX, this.worldY, 40, 1, 0, 0);
                                        } else {
                                            this.sendActionOne(1, true);
                                        }
                                    }
                                }
                                if (!GameObject.isRectInside(this.bounds, Actor.boundsRect)) {
                                    this.requestRefresh();
                                }
                                this.applyOffsets();
                                break;
                            }
                        }
                        break l1;
                    }
                    case 170: {
                        switch (this.subState) {
                            case 1: {
                                this.computeScreenPos();
                                // The linked effect is created only once, the first time posX is
                                // below 1600 while no link exists.
                                if (this.children[0] == null && this.posX < 1600) {
                                    this.children[0] = Actor.createLinked(this, 779);
                                }
                                this.step(this.layerA, 0);
                                PlayScreen.instance.step(this.layerB, 2);
                                if ((!GameObject.isEmptyRect(this.layerB) && GLLib.b(this.layerB, this.layerA)) || PlayScreen.instance.hitTargetBox(this.layerA, true)) {
                                    this.children[0].requestRefresh();
                                    this.children[0] = null;
                                    this.setActionState(2);
                                    GameManager.setShakeDuration(20);
                                    GameManager.setShakeStrength(35);
                                    break;
                                }
                                break;
                            }
                            case 2: {
                                if (!this.isFinished()) break;
                                this.setActionState(3);
                                break;
                            }
                            case 3: {
                                this.applyOffsets();
                                // The actor falls until canJump is true or the ground is solid one
                                // unit (256) below, then it snaps to the ground.
                                if (this.canJump() || isSolidAt(this.worldX, this.worldY + this.baseY + 256)) {
                                    this.snapToGround();
                                    this.setActionState(4);
                                    break;
                                }
                                break;
                            }
                        }
                        break l1;
                    }
                    default:
                        break l1;
                }
                if (this.isFinished()) {
                    this.requestRefresh();
                    break;
                }
                break;
            case 2: {
                // A value of -1 means there is no frame to draw, but paintExtra still runs.
                final int spriteIndex = this.getSpriteIndex();
                if (spriteIndex != -1) {
                    GameManager.sprites[47].paintFrame(GameManager.graphics, spriteIndex, 0, this.posX, this.posY, this.align);
                }
                this.paintExtra();
                break;
            }
            case 4: {
                this.handleEventFour();
                break;
            }
            case 5: {
                if (this.shortData[7] == 0) {
                    break;
                }
                this.getBounds();
                // bounds2 is written only here, so its readers, such as case 102, see whatever
                // event 5 last stored.
                GameManager.copyRect(this.bounds, this.bounds2);
                if (this.shortData[7] != 21) {
                    break;
                }
                // For type 21, bounds2 grows by 24576 (96 units) at the top and 16384 (64 units)
                // at the bottom, making it 160 units taller in all. Index 1 is the top and index 3
                // the bottom, as case 102 reads the height as bounds2[3] - bounds2[1].
                this.bounds2[1] -= 24576;
                this.bounds2[3] += 16384;
                break;
            }
            default: {
                // Events 2000 and above go to handleEvent2; any other unlisted event is ignored.
                if (event >= 2000) {
                    this.handleEvent2(event);
                    break;
                }
                break;
            }
        }
    }
}
