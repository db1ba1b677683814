package com.solsatra.android.GloftSMIF.screen800x480;

/**
 * An Actor runs one behaviour, chosen by params[8] and staged by subState. Most states read
 * PlayScreen.instance without a null check, so that instance must exist while any Actor ticks.
 */
public class Actor extends GameObject implements Tickable {

    /**
     * Behaviours 6, 18 and 22 set this to null when they remove themselves, so any reader must
     * handle null.
     */
    static Actor activeBoss;
    /**
     * These gate launcher creation. Behaviour 15 reads capCounterA, 13 reads capCounterB, 23 reads
     * capCounterC and 19 reads capCounterD. A launcher is created only while its counter is zero
     * or below.
     */
    public static int capCounterA;
    public static int capCounterB;
    public static int capCounterC;
    public static int capCounterD;
    /**
     * Behaviours read this with pointInRect and rectsOverlap and never check it for null, so it
     * must be set before any of them tick.
     */
    static int[] boundsRect;
    static int baseX2;
    static int baseY2;
    /**
     * Behaviours 3 and 25 add this to X through toFixed on every frame of states 5 and 6.
     * Behaviour 6 state 6 shifts it by 8 and uses it as baseX.
     */
    public static int baseSpeed;
    /**
     * Only index 1 is read, as the vertical target of behaviour 16 state 10.
     */
    private static int[] targetPos = new int[2];
    /**
     * This is static, so every Actor alternates behaviour 5 states 1 and 5 on the same period, 32
     * frames unless it is changed.
     */
    private static int reloadFrames = 32;
    private SoundManager effectSprite;
    /**
     * Frames left in the easing of healthMax toward chaseRange. Each easing step divides by this
     * value, so the cooldown > 0 guard in front of every step must stay.
     */
    private int cooldown;
    private int fireCounter;
    private int phaseCounter;
    int subState;
    int[] bounds2 = new int[4];
    private int chaseRange = 100;

    int subState2;
    int healthMax = 100;
    /**
     * Behaviour 14 state 5 decrements this every frame. The fire decision there runs only once it
     * is zero or below.
     */
    private int delayCounter = 0;

    // Per-frame behaviour: dispatches on the behaviour type in params[8], then on the current state
    private void updateAi() {
        // For sprite type spriteIds[26] in subState 1, sfx 34 plays on every frame where
        // isAnimationFinished(2) holds, whatever the behaviour.
        if (subState == 1 && spriteType == GameManager.spriteIds[26] && isAnimationFinished(2)) {
            GameManager.playSfx(34);
        }
        // Behaviours 3 and 25 leave their inner switch with break, so updateAttachments runs after
        // each of their states. Every other behaviour returns from inside its case.
        switch (params[8]) {
            case 0:
                switch (subState) {
                    case 0:
                        // In Java, >> binds looser than -, so this is (posX2 - centerX) >> 8. The
                        // arithmetic shift floors negative gaps. The radius scales with
                        // screenScale, multiplying before dividing: 800 at 75, 1600 at 150.
                        // Dividing first would reduce 800 / 75 to 10.
                        if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 800 / 75) {
                            if (attrs[23] == 2) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 500 / 75) {
                                    setActionState(5);
                                }
                            } else if (attrs[23] == 1) {
                                // Unlike the other sub-types, this radius is a fixed 500 and does
                                // not follow screenScale.
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= 500) {
                                    setActionState(8);
                                }
                            } else if (attrs[23] == 3) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 500 / 75) {
                                    setActionState(6);
                                }
                            } else {
                                int grounded;
                                // The actor counts as grounded when isOnGround holds or the tile
                                // one unit (256) below the feet, baseY included, is solid.
                                if (!isOnGround() && !isSolidAt(posX2, posY2 + baseY + 256)) {
                                    grounded = 0;
                                } else {
                                    grounded = 1;
                                }
                                if (grounded == 0) {
                                    // While not grounded, baseY is held at 512 and applied each
                                    // frame. Once grounded, baseY is zeroed before the switch to
                                    // state 21, so no vertical offset is left set.
                                    baseY = 512;
                                    applyOffsets();
                                } else {
                                    baseY = 0;
                                }
                                if (grounded != 0) {
                                    setActionState(21);
                                }
                            }
                        }
                        return;
                    case 1: {
                        step(layerA, 1);
                        int[] hitRect = layerA;
                        // params[9] latches that the attack box was non-empty at some point in
                        // this state. Once it is set, the follow snap further down stops applying.
                        if (!isEmptyRect(hitRect)) {
                            params[9] = 1;
                        }
                        // params[0] limits the attack to one hit. It is set before the busy and
                        // shield tests, so a hit that is absorbed or ignored still uses up the
                        // attack.
                        if (params[0] == 0 && PlayScreen.instance.subState2 != 2 && PlayScreen.instance.subState2 != 9 && !PlayScreen.instance.isAirbornePhase() && !isEmptyRect(hitRect)
                                && rectsOverlap(PlayScreen.instance.bounds, hitRect)) {
                            params[0] = 1;
                            // Short-circuit order matters here. consumeShield runs only when the
                            // player is not busy; swapping the two tests would spend a shield on a
                            // hit that is ignored anyway.
                            if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                onAttack(1);
                                // onAttack can move the player into subState2 9. This check reads
                                // the value afterwards, so it must stay after the call.
                                if (PlayScreen.instance.subState2 == 9) {
                                    PlayScreen player = PlayScreen.instance;
                                    PlayScreen.stunned = true;
                                }
                            }
                            return;
                        }
                        // (posX2 - player.posX2) >> 8 <= 50 also holds when the actor is behind
                        // the player. In both cases, while the player's subState2 is 1, the actor
                        // is placed 12800 (50 << 8) ahead of the player.
                        if (params[0] != 1 && params[9] != 1 && PlayScreen.instance.subState2 == 1 && posX2 - PlayScreen.instance.posX2 >> 8 <= 50) {
                            posX2 = PlayScreen.instance.posX2 + 12800;
                        }
                        return;
                    }
                    case 2:
                        triggerNearbyEvents();
                        updateDeath();
                        return;
                    case 3:
                        updateAi2();
                        return;
                    case 4:
                        // snapToTile runs first. Offsets are applied only when a probe one unit
                        // below bounds2[3] or below the feet is solid, both taken at the next X,
                        // posX2 + baseX.
                        snapToTile(true);
                        if (isSolidAt(posX2 + baseX, bounds2[3] + 256) || isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            applyOffsets();
                        }
                        if (isFinished()) {
                            setActionState(21);
                        }
                        return;
                    case 5:
                        if (cooldown > 0) {
                            // healthMax moves toward chaseRange by the remaining gap divided by
                            // the frames left. Example: healthMax 100, chaseRange 180, cooldown 4
                            // gives +20 per frame: 120, 140, 160, 180. Integer division truncates
                            // toward zero, so a small gap can step by 0 until the divisor shrinks.
                            // The last step divides by 1, and the assignment afterwards sets the
                            // exact target.
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                            return;
                        }
                        healthMax = chaseRange;
                        setActionState(21);
                        return;
                    case 6:
                        if (cooldown > 0) {
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                            return;
                        }
                        // This is the same easing as state 5, except that frame is also set to 200
                        // when it ends.
                        frame = 200;
                        healthMax = chaseRange;
                        setActionState(21);
                        return;
                    case 8:
                        // Moves toward accelX at the current Y with step 3840 (15 << 8). The state
                        // changes once moveTowards reports true.
                        if (moveTowards(accelX, posY2, 3840)) {
                            setActionState(21);
                        }
                        return;
                    case 20:
                        // The actor is removed once it is more than 64 units left of baseX2.
                        if (posX2 >> 8 < baseX2 - 64) {
                            requestRefresh();
                        }
                        return;
                    case 21:
                        if (isInRangeOfPlayer()) {
                            setActionState(1);
                        }
                        return;
                    default:
                        return;
                }
            case 1:
                switch (subState) {
                    case 0: {
                        int dist = approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8);
                        // All three tests use strict comparisons, so a player centre exactly on
                        // bounds[3] counts as neither in the band nor below it.
                        int playerInBand = PlayScreen.instance.getCenterY() < bounds[3] && PlayScreen.instance.getCenterY() > bounds[1] ? 1 : 0;
                        int playerBelow = PlayScreen.instance.getCenterY() > bounds[3] ? 1 : 0;
                        int playerAbove = PlayScreen.instance.bounds2[3] < bounds[1] ? 1 : 0;
                        // The tests run in this order, so the in-band attack (radius 256) wins
                        // over the below attack (192) and the above attack (288). None of them
                        // fires during the player's airborne phase.
                        if (playerInBand != 0 && !PlayScreen.instance.isAirbornePhase() && dist <= 256) {
                            setActionState(1);
                            return;
                        }
                        if (playerBelow != 0 && !PlayScreen.instance.isAirbornePhase() && dist <= 192) {
                            setActionState(6);
                            return;
                        }
                        if (playerAbove != 0 && !PlayScreen.instance.isAirbornePhase() && dist <= 288) {
                            setActionState(7);
                        }
                        return;
                    }
                    case 1: {
                        step(layerA, 1);
                        int[] hitRect2 = layerA;
                        if (PlayScreen.instance.subState2 != 9 && !PlayScreen.instance.isAirbornePhase() && !isEmptyRect(hitRect2) && rectsOverlap(PlayScreen.instance.bounds, hitRect2)
                                && !PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                            // The hit runs tryPunch, resetCombo, handleKey(67), then
                            // addHealth(-1). No params[0] latch is used here, so the sequence runs
                            // on every frame the boxes overlap.
                            PlayScreen.instance.tryPunch();
                            PlayScreen.instance.resetCombo();
                            PlayScreen.handleKey(67);
                            PlayScreen.instance.addHealth(-1);
                        }
                        if (isFinished()) {
                            setActionState(3);
                        }
                        return;
                    }
                    case 2:
                        updateDeath();
                        return;
                    case 4:
                        if (isFinished()) {
                            setActionState(1);
                        }
                        return;
                    case 6: {
                        step(layerA, 1);
                        int[] hitRect3 = layerA;
                        applyOffsets();
                        if (PlayScreen.instance.subState2 != 9 && !PlayScreen.instance.isAirbornePhase() && !isEmptyRect(hitRect3) && rectsOverlap(PlayScreen.instance.bounds, hitRect3)) {
                            setActionState(3);
                            PlayScreen.instance.tryPunch();
                            PlayScreen.instance.resetCombo();
                        }
                        if (posX2 >> 8 < baseX2 - 128) {
                            setActionState(8);
                        }
                        // The actor lands when the tile one unit below posY2 is neither 0 nor -1
                        // and the tile 32 units above (8192 = 32 << 8) is 0 or -1. Both effects
                        // spawn before the state changes.
                        int groundLeft = getTileId(posX2, posY2 + 256);
                        getTileId(posX2 + 256, posY2);
                        int groundRight = getTileId(posX2, posY2 - 8192);
                        if (groundLeft != 0 && groundLeft != -1 && (groundRight == 0 || groundRight == -1)) {
                            spawnEffect(13, posX2, posY2, 14, 1, 0, 0);
                            spawnEffect(13, posX2, posY2, 14, 2, 0, 0);
                            setActionState(3);
                        }
                        return;
                    }
                    case 7: {
                        step(layerA, 1);
                        int[] hitRect4 = layerA;
                        applyOffsets();
                        if (PlayScreen.instance.subState2 != 9 && !PlayScreen.instance.isAirbornePhase() && !isEmptyRect(hitRect4) && rectsOverlap(PlayScreen.instance.bounds, hitRect4)) {
                            setActionState(9);
                            PlayScreen.instance.tryPunch();
                            PlayScreen.instance.resetCombo();
                        }
                        if (posX2 >> 8 < baseX2 - 128) {
                            setActionState(3);
                        }
                        return;
                    }
                    case 8:
                    case 9:
                        applyOffsets();
                        return;
                    default:
                        return;
                }
            case 3:
                // Every state below ends with break rather than return, so updateAttachments runs
                // after the state logic on every frame.
                switch (subState) {
                    case 0: {
                        // When getPackedLow() is 4, the entry test is skipped and only the offsets
                        // are applied.
                        if (getPackedLow() == 4) {
                            applyOffsets();
                            break;
                        }
                        // Entry needs a window right of baseX2 + 160. screenOffset must exceed
                        // getScaledFade() and stay below screenScale * 1300 / 65, which is 1300 at
                        // screenScale 65 and 1500 at 75.
                        int screenOffset = roundToTile(posX2) - (baseX2 + 160);
                        int fade = getScaledFade();
                        if (screenOffset > fade && screenOffset < GameManager.screenScale * 1300 / 65) {
                            if (attrs[23] == 4) {
                                setX(toFixed(baseX2 + getScaledFade() - 80));
                                setY(toFixed(baseY2 + 100));
                            } else {
                                // posX2 shifts by the gap between bounds[0] and toFixed(fade +
                                // baseX2). If the bounds move with posX2, this puts the left edge
                                // exactly there.
                                setX(posX2 - (bounds[0] - toFixed(fade + baseX2)));
                                setY(PlayScreen.instance.posY2);
                            }
                            setActionState(6);
                        }
                        break;
                    }
                    case 1:
                        updateCarrier();
                        break;
                    case 2:
                        // The child is refreshed and the slot nulled before updateDeath, so later
                        // checks in this behaviour see no child.
                        if (children[0] != null) {
                            children[0].requestRefresh();
                            children[0] = null;
                        }
                        updateDeath();
                        break;
                    case 3:
                        updateCarrier();
                        break;
                    case 4:
                        setX(toFixed(baseX2 + getScaledFade() - 80));
                        // The 64 marker makes this block one-shot. addFlag(64) is the first step
                        // inside it, so the sound, the spawn and the child release do not repeat
                        // while the marker stays set.
                        if (!hasFlag2(64) && isAnimationFinished(0)) {
                            addFlag(64);
                            GameManager.playSound(GameManager.randomInt(0, 2) + 41);
                            Actor sides = placeAt(24, 16, 25);
                            sides.activate();
                            sides.activeFlag = activeFlag;
                            sides.setPosition2(posX2 + scratchBox[0], posY2 + scratchBox[1]);
                            // The spawned piece starts with baseX -5120 (-20 << 8).
                            sides.setBaseX(-5120);
                            sides.setFlag(33554432);
                            if (children[0] != null) {
                                children[0].requestRefresh();
                                children[0] = null;
                            }
                        }
                        break;
                    case 5: {
                        // While anim 1 plays, X is pinned to the stop line. When it finishes, the
                        // actor switches to anim 14, reactivates and sets bit 1 of
                        // effectSprite.align, then starts moving on the same frame. effectSprite
                        // must be non-null at this point.
                        if (getAnim() == 1) {
                            setX(toFixed(baseX2 + getScaledFade() - 80));
                            if (!isFinished()) {
                                break;
                            }
                            playAnim(14);
                            activate();
                            effectSprite.align |= 1;
                        }
                        // The X step per frame is baseSpeed plus 768 (3 << 8). When speedScaled is
                        // set, the 768 becomes speedPercent percent of 768: 1152 at 150, 384 at
                        // 50.
                        int newX = posX2 + toFixed(baseSpeed);
                        if (GameManager.speedScaled) {
                            newX += GameManager.speedPercent * 768 / 100;
                        } else {
                            newX += 768;
                        }
                        setX(newX);
                        // The actor is removed once its left edge, rounded to tiles, passes baseX2
                        // + getScaledFade().
                        if (roundToTile(bounds[0]) > baseX2 + getScaledFade()) {
                            requestRefresh();
                        }
                        break;
                    }
                    case 6: {
                        if (attrs[23] == 4) {
                            setX(posX2 + toFixed(baseSpeed));
                            followCarrierY();
                            // Sub-type 4 drifts with baseSpeed and tracks the carrier's Y. It
                            // stops once within 29952 (117 << 8) of the player's Y.
                            if (Math.abs(posY2 - PlayScreen.instance.posY2) < 29952) {
                                setActionState(1);
                            }
                            break;
                        }
                        int newX = posX2 + toFixed(baseSpeed);
                        if (GameManager.speedScaled) {
                            // The scaled step is speedPercent percent of -1536 (6 << 8 leftward):
                            // -1536 at 100, -768 at 50. The division truncates toward zero.
                            newX += GameManager.speedPercent * -1536 / 100;
                        } else {
                            newX -= 1536;
                        }
                        setX(newX);
                        followCarrierY();
                        int stopX = toFixed(baseX2 + getScaledFade() - 80);
                        // X is clamped to stopX, so the approach stops exactly on the line instead
                        // of passing it.
                        if (posX2 <= stopX) {
                            setX(stopX);
                            setActionState(1);
                        }
                        break;
                    }
                    case 7:
                        updateCarrier();
                        if (isFinished()) {
                            setActionState(1);
                        }
                        break;
                    default:
                        break;
                }
                updateAttachments();
                return;
            case 5:
                switch (subState) {
                    case 0:
                        // The outer radius is 1300 while GameManager.engaged holds and 800
                        // otherwise. These radii do not scale with screenScale.
                        if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= (GameManager.engaged ? 1300 : 800)) {
                            if (attrs[23] == 4) {
                                // accelY (and accelX for sub-type 1) is rewritten on every
                                // in-range frame. States 7 and 10 therefore target the position
                                // held on the frame of the switch.
                                accelY = posY2;
                                int dist = approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8);
                                // When engaged, the inner radius equals the outer 1300, so the
                                // switch happens as soon as the outer test passes.
                                if (GameManager.engaged) {
                                    if (dist <= 1300) {
                                        setActionState(7);
                                    }
                                } else if (dist <= 700) {
                                    setActionState(7);
                                }
                            } else if (attrs[23] == 1) {
                                accelX = posX2;
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= 700) {
                                    setActionState(10);
                                }
                            } else if (attrs[23] == 3) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= 500) {
                                    setActionState(7);
                                }
                            } else if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= 500) {
                                setActionState(9);
                            }
                        }
                        return;
                    case 1: {
                        // States 1 and 5 hand over to each other every reloadFrames frames,
                        // reloading fireCounter each time. A counter already at zero or below on
                        // entry switches on the first frame.
                        fireCounter--;
                        if (fireCounter <= 0) {
                            fireCounter = reloadFrames;
                            setActionState(5);
                        }
                        // Unlike the melee states, step uses mode 0 here, and the hit test uses
                        // the player's bounds2.
                        step(layerA, 0);
                        int[] hitRect5 = layerA;
                        applyOffsets();
                        if (rectsOverlap(PlayScreen.instance.bounds2, hitRect5) && PlayScreen.instance.subState2 != 9 && !PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                            // When the player's packed high value is 2, setBaseY(-512) is skipped.
                            // Otherwise baseY is set before setState(9, 40).
                            if (PlayScreen.instance.getPackedHigh() == 2) {
                                PlayScreen.instance.setState(9, 40);
                            } else {
                                PlayScreen.instance.setBaseY(-512);
                                PlayScreen.instance.setState(9, 40);
                            }
                        }
                        return;
                    }
                    case 2:
                        triggerNearbyEvents();
                        updateDeath();
                        return;
                    case 3:
                        applyOffsets();
                        triggerNearbyEvents();
                        if (isFinished()) {
                            setActionState(9);
                        }
                        return;
                    case 4:
                        applyOffsets();
                        if (isFinished()) {
                            setActionState(9);
                        }
                        return;
                    case 5: {
                        fireCounter--;
                        if (fireCounter <= 0) {
                            fireCounter = reloadFrames;
                            setActionState(1);
                        }
                        step(layerA, 0);
                        int[] hitRect6 = layerA;
                        applyOffsets();
                        if (rectsOverlap(PlayScreen.instance.bounds2, hitRect6) && PlayScreen.instance.subState2 != 9 && !PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                            if (PlayScreen.instance.getPackedHigh() == 2) {
                                PlayScreen.instance.setState(9, 40);
                            } else {
                                PlayScreen.instance.setBaseY(-512);
                                PlayScreen.instance.setState(9, 40);
                            }
                        }
                        return;
                    }
                    case 7:
                        if (moveTowards(posX2, accelY, 3840)) {
                            setActionState(9);
                        }
                        return;
                    case 8:
                        if (cooldown > 0) {
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                            return;
                        }
                        frame = 200;
                        healthMax = chaseRange;
                        setActionState(9);
                        return;
                    case 9: {
                        int playerInBand = PlayScreen.instance.getCenterY() < bounds[3] && PlayScreen.instance.getCenterY() > bounds[1] ? 1 : 0;
                        if (isInRangeOfPlayer() && playerInBand != 0) {
                            setActionState(11);
                        }
                        return;
                    }
                    case 10:
                        if (moveTowards(accelX, posY2, 3840)) {
                            setActionState(9);
                        }
                        return;
                    case 11: {
                        step(layerA, 1);
                        int[] hitRect7 = layerA;
                        applyOffsets();
                        step(layerB, 0);
                        if (isFinished()) {
                            setActionState(12);
                        }
                        // roundToTile is applied to each axis difference before approxDistance.
                        int diff = approxDistance(roundToTile(PlayScreen.instance.posX2 - posX2), roundToTile(PlayScreen.instance.posY2 - posY2));
                        // && binds tighter than ||, so coming within 32 triggers the hit even
                        // during the player's airborne phase. Only subState2 9 blocks both paths.
                        if ((!PlayScreen.instance.isAirbornePhase() && rectsOverlap(PlayScreen.instance.bounds2, hitRect7) || diff <= 32) && PlayScreen.instance.subState2 != 9) {
                            setActionState(6);
                            if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                PlayScreen.instance.tryPunch();
                                PlayScreen.instance.resetCombo();
                                PlayScreen.instance.addHealth(-1);
                                PlayScreen.handleKey(67);
                            }
                        }
                        return;
                    }
                    default:
                        return;
                }
            case 6: {
                int playerState = PlayScreen.instance.subState;
                PlayScreen player = PlayScreen.instance;
                // This runs before the state switch on every frame. While the player's subState is
                // 21, any non-dormant state is forced to 6.
                if (playerState == 21 && !isDormantState()) {
                    setActionState(6);
                }
                switch (subState) {
                    case 0: {
                        int dx = posX2 - PlayScreen.instance.posX2 >> 8;
                        int fade = getScaledFade();
                        if (dx <= 192) {
                            // + binds tighter than <<, so this is (baseX2 + fade + 64) << 8. Y is
                            // built the same way from half of GLLib.dZ().
                            posX2 = baseX2 + fade + 64 << 8;
                            posY2 = baseY2 + (GLLib.dZ() >> 1) << 8;
                            setActive();
                            setActionState(1);
                        }
                        return;
                    }
                    case 1:
                        // The actor registers itself in slot 31 of the player's children on every
                        // frame of this state.
                        PlayScreen.instance.children[31] = this;
                        posY2 = baseY2 + (GLLib.dZ() >> 1) << 8;
                        applyOffsets();
                        // This is (baseX2 + 400 + 256) << 8, which is baseX2 + 656 in whole units.
                        // States 2 to 5 pin X to that line every frame.
                        if (posX2 <= baseX2 + 400 + 256 << 8) {
                            setActionState(2);
                        }
                        return;
                    case 2:
                        posX2 = baseX2 + 400 + 256 << 8;
                        posY2 = baseY2 + (GLLib.dZ() >> 1) << 8;
                        setActionState(3);
                        return;
                    case 3:
                        posX2 = baseX2 + 400 + 256 << 8;
                        posY2 = baseY2 + (GLLib.dZ() >> 1) << 8;
                        // phaseCounter counts down once per frame. The <= 0 test also ends a
                        // counter that started at zero or below.
                        phaseCounter--;
                        applyOffsets();
                        if (phaseCounter <= 0) {
                            PlayScreen.instance.finished2 = false;
                            setActionState(4);
                        }
                        return;
                    case 4:
                        posX2 = baseX2 + 400 + 256 << 8;
                        posY2 = baseY2 + (GLLib.dZ() >> 1) << 8;
                        if (isFinished()) {
                            // The child spawns 50 units (12800) left of and 100 units (25600) up
                            // from this actor, then is moved by -256.
                            createChild(152, 13, 6, posX2 - 12800, posY2 - 25600, 0).moveBy(-256, 0);
                            setActionState(5);
                        }
                        return;
                    case 5:
                        posX2 = baseX2 + 400 + 256 << 8;
                        posY2 = baseY2 + (GLLib.dZ() >> 1) << 8;
                        return;
                    case 6:
                        setBaseX(baseSpeed << 8);
                        applyOffsets();
                        return;
                    case 7:
                        applyOffsets();
                        if (!rectsOverlap(bounds, boundsRect)) {
                            setActionState(8);
                        }
                        return;
                    case 8:
                        // The actor is parked 80 units (20480 = 80 << 8) left of boundsRect[0], at
                        // the player's Y.
                        posX2 = boundsRect[0] - 20480;
                        posY2 = PlayScreen.instance.posY2;
                        return;
                    case 9:
                        posY2 = PlayScreen.instance.posY2;
                        applyOffsets();
                        // params[0] allows one kick per pass. The player's params[52] is set
                        // before tryKick runs.
                        if (params[0] == 0 && rectsOverlap(PlayScreen.instance.bounds2, bounds)) {
                            PlayScreen.instance.params[52] = 1;
                            PlayScreen.instance.tryKick();
                            PlayScreen.instance.resetCombo();
                            params[0] = 1;
                            setActionState(10);
                        }
                        // The actor is removed once its left edge passes boundsRect[2].
                        if (bounds[0] > boundsRect[2]) {
                            requestRefresh();
                        }
                        return;
                    case 10:
                        posY2 = PlayScreen.instance.posY2;
                        applyOffsets();
                        return;
                    case 11:
                        posY2 = PlayScreen.instance.posY2;
                        applyOffsets();
                        if (bounds[0] > boundsRect[2]) {
                            requestRefresh();
                        }
                        return;
                    case 12:
                        applyOffsets();
                        // The test uses the next X, posX2 + baseX, against (baseX2 + params[2]) <<
                        // 8 and snaps onto that line, so the actor never passes it.
                        if (posX2 + baseX <= baseX2 + params[2] << 8) {
                            posX2 = baseX2 + params[2] << 8;
                            setActionState(16);
                        }
                        return;
                    case 13:
                        applyOffsets();
                        if (posX2 >= baseX2 + GLLib.dY() + 100 << 8) {
                            // The trigger line sits 100 past dY, but 120 is stored, so state 16
                            // then pins X 20 units right of the trigger line.
                            params[2] = GLLib.dY() + 120;
                            setActionState(16);
                        }
                        return;
                    case 14:
                        applyOffsets();
                        if (posX2 + baseX <= baseX2 + params[2] << 8) {
                            posX2 = baseX2 + params[2] << 8;
                            setActionState(17);
                        }
                        return;
                    case 15:
                        applyOffsets();
                        if (posX2 >= baseX2 + GLLib.dY() + 100 << 8) {
                            params[2] = GLLib.dY() + 120;
                            setActionState(16);
                        }
                        return;
                    case 16:
                        posX2 = baseX2 + params[2] << 8;
                        return;
                    case 17:
                        posX2 = baseX2 + params[2] << 8;
                        posY2 = baseY2 + params[3] << 8;
                        // params[4] accumulates frameDelta. markHit runs on every frame from
                        // params[5] - 1000 until the exit, and the exit waits for params[5] *
                        // timeScale. Example: params[5] 3000 and timeScale 2 mark from 2000 until
                        // 6000.
                        params[4] += GameManager.frameDelta;
                        if (params[5] - params[4] < 1000) {
                            PlayScreen.instance.markHit(this);
                        }
                        if (params[4] >= params[5] * GameManager.timeScale) {
                            params[4] = 0;
                            setActionState(18);
                            clearFlag2(67108864);
                        }
                        return;
                    case 18:
                        posY2 = baseY2 + params[3] << 8;
                        posX2 = baseX2 + params[2] << 8;
                        if (getFrameIndex() == 6) {
                            Actor cake = createChild(155, 16, 29, posX2 - 12800, posY2 - 25600, 0);
                            cake.setFlag(128);
                            cake.setFlag(4);
                            // The child is aimed at the player's position at spawn time, 280 units
                            // ahead on X (71680 = 280 << 8).
                            cake.params[0] = PlayScreen.instance.posX2 + 71680;
                            cake.params[1] = PlayScreen.instance.posY2;
                            // params[6] drops by one per spawn and the exit needs it to equal
                            // exactly 0. It must be positive on entry, or the 17/18 loop never
                            // ends through this test.
                            params[6]--;
                            if (params[6] == 0) {
                                setActionState(15);
                            } else {
                                setActionState(17);
                            }
                        }
                        return;
                    case 19:
                        applyOffsets();
                        if (posX2 >= baseX2 + GLLib.dY() + 100 << 8) {
                            params[2] = GLLib.dY() + 120;
                            requestRefresh();
                            activeBoss = null;
                        }
                        return;
                    default:
                        return;
                }
            }
            case 7:
                switch (subState) {
                    case 0:
                        if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 800 / 75) {
                            if (attrs[23] == 2) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 500 / 75) {
                                    setActionState(7);
                                }
                            } else if (attrs[23] == 3) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 500 / 75) {
                                    setActionState(8);
                                }
                            } else if (isOnGround() || isSolidAt(posX2, posY2 + baseY + 256)) {
                                setActionState(5);
                            } else {
                                // When a segment lies one unit below, the actor slides by -3072
                                // (12 << 8), sets its feet one unit above the segment's height at
                                // posX2, and clears vertical motion. With no segment it switches
                                // to state 6.
                                int idx = findSegmentAt(posX2, posY2 + 256);
                                if (idx >= 0) {
                                    slideBy(-3072, 0);
                                    posY2 = evaluateSegment(idx, posX2) - 256;
                                    clearVerticalMove();
                                } else {
                                    setActionState(6);
                                }
                                applyOffsets();
                            }
                        }
                        return;
                    case 1: {
                        step(layerA, 1);
                        int[] rect = layerA;
                        if (!isEmptyRect(rect)) {
                            params[9] = 1;
                        }
                        if (params[0] == 0 && PlayScreen.instance.subState2 != 2 && PlayScreen.instance.subState2 != 9 && !PlayScreen.instance.isAirbornePhase() && !isEmptyRect(rect)
                                && rectsOverlap(PlayScreen.instance.bounds, rect)) {
                            params[0] = 1;
                            if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                onAttack(1);
                            }
                            return;
                        }
                        if (params[0] != 1 && params[9] != 1 && PlayScreen.instance.subState2 == 1 && posX2 - PlayScreen.instance.posX2 >> 8 <= 50) {
                            posX2 = PlayScreen.instance.posX2 + 12800;
                        }
                        return;
                    }
                    case 2:
                        triggerNearbyEvents();
                        updateDeath();
                        return;
                    case 3:
                        updateAi2();
                        return;
                    case 4:
                        snapToTile(true);
                        if (isSolidAt(posX2 + baseX, bounds2[3] + 256) || isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            applyOffsets();
                        }
                        if (isFinished()) {
                            setActionState(21);
                        }
                        return;
                    case 5:
                        snapToTile(true);
                        if (isSolidAt(posX2 + baseX, bounds2[3] + 256) || isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            applyOffsets();
                        }
                        if (isInRangeOfPlayer()) {
                            setActionState(1);
                        }
                        if (!isVisible()) {}
                        return;
                    case 6:
                        applyOffsets();
                        if (isOnGround() || isSolidAt(posX2, posY2 + baseY + 256)) {
                            snapToGround();
                            setActionState(5);
                        }
                        return;
                    case 7: {
                        if (cooldown > 0) {
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                            return;
                        }
                        healthMax = chaseRange;
                        if (isOnGround() || isSolidAt(posX2, posY2 + baseY + 256)) {
                            setActionState(5);
                            return;
                        }
                        int idx = findSegmentAt(posX2, posY2 + 256);
                        if (idx >= 0) {
                            slideBy(-3072, 0);
                            posY2 = evaluateSegment(idx, posX2) - 256;
                            clearVerticalMove();
                            return;
                        }
                        setActionState(6);
                        return;
                    }
                    case 8: {
                        if (cooldown > 0) {
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                            return;
                        }
                        frame = 200;
                        healthMax = chaseRange;
                        if (isOnGround() || isSolidAt(posX2, posY2 + baseY + 256)) {
                            setActionState(5);
                            return;
                        }
                        int idx2 = findSegmentAt(posX2, posY2 + 256);
                        if (idx2 >= 0) {
                            slideBy(-3072, 0);
                            posY2 = evaluateSegment(idx2, posX2) - 256;
                            clearVerticalMove();
                            return;
                        }
                        setActionState(6);
                        return;
                    }
                    case 21:
                        if (isInRangeOfPlayer()) {
                            setActionState(1);
                        }
                        return;
                    default:
                        return;
                }
            case 8:
                switch (subState) {
                    case 0:
                        // This behaviour waits until its own position lies inside boundsRect
                        // rather than using a player distance.
                        if (pointInRect(posX2, posY2, boundsRect)) {
                            if (attrs[23] == 2) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 500 / 75) {
                                    setActionState(7);
                                }
                            } else if (attrs[23] == 3) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 500 / 75) {
                                    setActionState(8);
                                }
                            } else if (isOnGround() || isSolidAt(posX2, posY2 + baseY + 256)) {
                                // This radius is 550 scaled by screenScale / 75. The landing test
                                // in state 6 uses a fixed 550.
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 550 / 75) {
                                    setActionState(9);
                                }
                            } else {
                                int idx = findSegmentAt(posX2, posY2 + 256);
                                if (idx >= 0) {
                                    slideBy(-3072, 0);
                                    posY2 = evaluateSegment(idx, posX2) - 256;
                                    clearVerticalMove();
                                } else {
                                    setActionState(6);
                                }
                                applyOffsets();
                            }
                        }
                        return;
                    case 1: {
                        step(layerA, 1);
                        int[] rect = layerA;
                        if (!isEmptyRect(rect)) {
                            params[9] = 1;
                        }
                        if (params[0] == 0 && PlayScreen.instance.subState2 != 2 && PlayScreen.instance.subState2 != 9 && !PlayScreen.instance.isAirbornePhase() && !isEmptyRect(rect)
                                && rectsOverlap(PlayScreen.instance.bounds, rect)) {
                            params[0] = 1;
                            if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                onAttack(1);
                            }
                            return;
                        }
                        if (params[0] != 1 && params[9] != 1 && PlayScreen.instance.subState2 == 1 && posX2 - PlayScreen.instance.posX2 >> 8 <= 50) {
                            posX2 = PlayScreen.instance.posX2 + 12800;
                        }
                        return;
                    }
                    case 2:
                        triggerNearbyEvents();
                        updateDeath();
                        return;
                    case 3:
                        updateAi2();
                        return;
                    case 4:
                        snapToTile(true);
                        if (isSolidAt(posX2 + baseX, bounds2[3] + 256) || isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            applyOffsets();
                        }
                        if (isFinished()) {
                            setActionState(21);
                        }
                        return;
                    case 5: {
                        snapToTile(true);
                        int foundObstacle;
                        // foundObstacle is 1 when either probe below the next X is solid. With
                        // neither, the actor switches to 10. isInRangeOfPlayer is tested after
                        // that, so state 1 is the last request when both apply.
                        if (!isSolidAt(posX2 + baseX, bounds2[3] + 256) && !isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            foundObstacle = 0;
                        } else {
                            foundObstacle = 1;
                        }
                        if (foundObstacle != 0) {
                            applyOffsets();
                        }
                        if (foundObstacle == 0) {
                            setActionState(10);
                        }
                        if (isInRangeOfPlayer()) {
                            setActionState(1);
                        }
                        // While not visible, the actor is removed once it is more than 832 units
                        // (800 + 32) right of baseX2.
                        if (!isVisible() && posX2 >> 8 > baseX2 + 800 + 32) {
                            requestRefresh();
                        }
                        return;
                    }
                    case 6:
                        applyOffsets();
                        // Landing needs ground at the current X and a solid tile below the next X.
                        if ((isOnGround() || isSolidAt(posX2, posY2 + baseY + 256)) && isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            snapToGround();
                            if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= 550) {
                                setActionState(9);
                            }
                        }
                        return;
                    case 7: {
                        if (cooldown > 0) {
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                            return;
                        }
                        healthMax = chaseRange;
                        if (isOnGround() || isSolidAt(posX2, posY2 + baseY + 256)) {
                            setActionState(5);
                            return;
                        }
                        int idx3 = findSegmentAt(posX2, posY2 + 256);
                        if (idx3 >= 0) {
                            slideBy(-3072, 0);
                            posY2 = evaluateSegment(idx3, posX2) - 256;
                            clearVerticalMove();
                            return;
                        }
                        setActionState(6);
                        return;
                    }
                    case 8: {
                        if (cooldown > 0) {
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                            return;
                        }
                        frame = 200;
                        healthMax = chaseRange;
                        if (isOnGround() || isSolidAt(posX2, posY2 + baseY + 256)) {
                            setActionState(5);
                            return;
                        }
                        int idx4 = findSegmentAt(posX2, posY2 + 256);
                        if (idx4 >= 0) {
                            slideBy(-3072, 0);
                            posY2 = evaluateSegment(idx4, posX2) - 256;
                            clearVerticalMove();
                            return;
                        }
                        setActionState(6);
                        return;
                    }
                    case 10:
                        applyOffsets();
                        if ((isOnGround() || isSolidAt(posX2, posY2 + baseY + 256)) && isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            snapToGround();
                            setActionState(5);
                        }
                        return;
                    case 20:
                        if (posX2 >> 8 < baseX2 - 64) {
                            requestRefresh();
                        }
                        return;
                    case 21:
                        if (isInRangeOfPlayer()) {
                            setActionState(1);
                        }
                        return;
                    default:
                        return;
                }
            case 11:
                updateIdle();
                applyOffsets();
                return;
            case 13:
                // While the HUD is visible or the actor is inside boundsRect, children[0] is asked
                // to refresh on each frame. The reference itself is kept.
                if ((Hud.visible || pointInRect(posX2, posY2, boundsRect)) && children[0] != null) {
                    children[0].requestRefresh();
                }
                switch (subState) {
                    case 0:
                        // The launcher is created only while capCounterB is zero or below. When
                        // screenPos is 1600 or more, the frame ends before the boundsRect check.
                        if (capCounterB <= 0) {
                            computeScreenPos();
                            if (screenPos >= 1600) {
                                return;
                            }
                            if (children[0] == null) {
                                children[0] = createLauncher(this);
                            }
                        }
                        if (pointInRect(posX2, posY2, boundsRect)) {
                            setActionState(7);
                        }
                        return;
                    case 2:
                        triggerNearbyEvents();
                        updateDeath();
                        return;
                    case 3:
                        applyOffsets();
                        triggerNearbyEvents();
                        return;
                    case 4:
                        setActionState(5);
                        return;
                    case 5: {
                        // baseY is kept within about ±3840 (15 << 8) by pushing back 512 on each
                        // frame it is past either bound.
                        if (baseY >= 3840) {
                            moveBy(0, -512);
                        }
                        if (baseY <= -3840) {
                            moveBy(0, 512);
                        }
                        applyOffsets();
                        int distB = approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8);
                        if (PlayScreen.instance.getCenterY() < bounds[3]) {
                            PlayScreen player = PlayScreen.instance;
                        }
                        PlayScreen player = PlayScreen.instance;
                        PlayScreen player2 = PlayScreen.instance;
                        // The dive starts within 576, and only while posY2 is positive.
                        if (distB <= 576 && posY2 > 0) {
                            setActionState(8);
                        }
                        return;
                    }
                    case 6:
                        // The actor returns to state 5 once posY2 reaches the player's Y less
                        // 56320 (220 << 8).
                        if (posY2 >= PlayScreen.instance.posY2 - 56320) {
                            setActionState(5);
                        }
                        applyOffsets();
                        return;
                    case 7:
                        // This radius is 555 scaled by screenScale / 75, which is 555 at 75.
                        if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 555 / 75) {
                            setActionState(10);
                        }
                        return;
                    case 8: {
                        // The target lies 400 units (102400) right of and 50 units (12800) below
                        // the player, in posX2 units.
                        int targetX = PlayScreen.instance.posX2 + 102400;
                        int targetY = PlayScreen.instance.posY2 + 12800;
                        int angle = GLLib.x(targetX - posX2, targetY - posY2);
                        setBaseY((baseX - PlayScreen.instance.baseX) * GLLib.aY(angle) / GLLib.aZ(angle));
                        step(layerA, 1);
                        int[] layerABox = layerA;
                        applyOffsets();
                        if (PlayScreen.instance.subState2 != 9 && !PlayScreen.instance.isAirbornePhase() && !isEmptyRect(layerABox) && rectsOverlap(PlayScreen.instance.bounds, layerABox)
                                && !PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                            sendAction(1, true, false);
                        }
                        // The axis used is the one where GLLib.be ranks baseX or baseY larger. The
                        // dive ends once be of the remaining gap to the target on that axis is no
                        // more than be of that axis's value.
                        if (GLLib.be(baseX) > GLLib.be(baseY) && GLLib.be(posX2 - targetX) <= GLLib.be(baseX)
                                || GLLib.be(baseX) <= GLLib.be(baseY) && GLLib.be(posY2 - targetY) <= GLLib.be(baseY)) {
                            setActionState(10);
                        }
                        return;
                    }
                    case 9: {
                        applyOffsets();
                        step(layerA, 1);
                        int[] hitRectE = layerA;
                        applyOffsets();
                        // Flag 1 makes this one hit per pass. It is set before the busy and shield
                        // tests, so a blocked hit still counts.
                        if (!hasFlag2(1) && PlayScreen.instance.subState2 != 9 && !isEmptyRect(hitRectE) && rectsOverlap(PlayScreen.instance.bounds2, hitRectE)) {
                            addFlag(1);
                            if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                sendAction(1, true, false);
                            }
                        }
                        // The actor and its launcher are removed once the actor is more than 512
                        // units left of baseX2.
                        if (posX2 >> 8 < baseX2 - 512) {
                            if (children[0] != null) {
                                children[0].requestRefresh();
                            }
                            requestRefresh();
                        }
                        return;
                    }
                    case 10:
                        applyOffsets();
                        return;
                    default:
                        return;
                }
            case 14:
                switch (subState) {
                    case 0:
                        // Sub-types 2 and 3 never start from this state. The others wait for
                        // ground, then switch to state 1.
                        if (pointInRect(posX2, posY2, boundsRect) && attrs[23] != 2 && attrs[23] != 3) {
                            int grounded;
                            if (!isOnGround() && !isSolidAt(posX2, posY2 + baseY + 256)) {
                                grounded = 0;
                            } else {
                                grounded = 1;
                            }
                            if (grounded == 0) {
                                baseY = 512;
                                applyOffsets();
                            } else {
                                baseY = 0;
                            }
                            if (grounded != 0) {
                                setActionState(1);
                            }
                        }
                        return;
                    case 1:
                        // This radius is a fixed 600 and does not scale with screenScale.
                        if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= 600) {
                            setActionState(4);
                        }
                        return;
                    case 2:
                        triggerNearbyEvents();
                        updateDeath();
                        return;
                    case 3:
                        updateAi2();
                        return;
                    case 5: {
                        // delayCounter falls on every frame. The decision below runs only while
                        // the actor is not visible.
                        delayCounter--;
                        snapToTile(true);
                        int foundObstacle;
                        if (!isSolidAt(posX2 + baseX, bounds2[3] + 256) && !isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            foundObstacle = 0;
                        } else {
                            foundObstacle = 1;
                        }
                        if (foundObstacle != 0) {
                            applyOffsets();
                        }
                        if (foundObstacle == 0) {
                            setActionState(8);
                        }
                        PlayScreen player = PlayScreen.instance;
                        PlayScreen player2 = PlayScreen.instance;
                        if (!PlayScreen.instance.isAirbornePhase()) {
                            PlayScreen player3 = PlayScreen.instance;
                            int scale = GameManager.screenScale;
                        }
                        if (!isVisible()) {
                            if (posX2 >> 8 > baseX2 + GLLib.dY() + 32) {
                                requestRefresh();
                            }
                            if (delayCounter <= 0) {
                                // GLLib.v(0, 100) is compared with attrs[15]. At or below it,
                                // effect 9 is created 15 units up and state 7 follows; otherwise
                                // state 6 follows.
                                short fireChance = attrs[15];
                                if (GLLib.v(0, 100) <= fireChance) {
                                    createEffect(9, 0, 0, flags, posX2 >> 8, (posY2 >> 8) - 15);
                                    setActionState(7);
                                } else {
                                    setActionState(6);
                                }
                            }
                        }
                        return;
                    }
                    case 6:
                        if (isFinished()) {
                            setActionState(7);
                            return;
                        }
                        if (getFrameIndex() == 3) {
                            // A child spawns on each frame the animation shows frame 3, 58 units
                            // (14848) left of this actor, and it shares activeFlag.
                            createChild(157, 26, 44, posX2 - 14848, posY2, 0).activeFlag = activeFlag;
                        }
                        return;
                    case 7: {
                        applyOffsets();
                        if (cooldown > 0) {
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                        } else {
                            healthMax = chaseRange;
                        }
                        int scrSpace = 0;
                        // The extra term is skipped when currentFade is zero or below, which
                        // avoids a division by zero, and when it is exactly 100, where the term
                        // would be 0. Example: dZ 480 at currentFade 50 gives 480 * 100 / 50 - 480
                        // = 480.
                        if (GameObject.currentFade > 0 && GameObject.currentFade != 100) {
                            GLLib.dY();
                            GLLib.dY();
                            scrSpace = GLLib.dZ() * 100 / GameObject.currentFade - GLLib.dZ();
                        }
                        // This is (scrSpace + baseY2 + dZ) << 8, since the shift applies after the
                        // additions. The actor is removed once posY2 reaches it.
                        if (posY2 >= scrSpace + (baseY2 + GLLib.dZ()) << 8) {
                            requestRefresh();
                        }
                        return;
                    }
                    case 8:
                        applyOffsets();
                        if ((isOnGround() || isSolidAt(posX2, posY2 + baseY + 256)) && isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            snapToGround();
                            setActionState(5);
                        }
                        return;
                    default:
                        return;
                }
            case 15:
                if (pointInRect(posX2, posY2, boundsRect) && children[0] != null) {
                    children[0].requestRefresh();
                }
                switch (subState) {
                    case 0:
                        // This uses the same launcher gate as behaviour 13, but reads capCounterA.
                        if (capCounterA <= 0) {
                            computeScreenPos();
                            if (screenPos >= 1600) {
                                return;
                            }
                            if (children[0] == null) {
                                children[0] = createLauncher(this);
                            }
                        }
                        if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 555 / 75) {
                            if (attrs[23] == 2) {
                                PlayScreen player = PlayScreen.instance;
                                PlayScreen player2 = PlayScreen.instance;
                            } else if (attrs[23] == 3) {
                                PlayScreen player = PlayScreen.instance;
                                PlayScreen player2 = PlayScreen.instance;
                            } else if (isOnGround() || isSolidAt(posX2, posY2 + baseY + 256)) {
                                setActionState(9);
                            } else {
                                int idx8 = findSegmentAt(posX2, posY2 + 256);
                                if (idx8 >= 0) {
                                    slideBy(-3072, 0);
                                    posY2 = evaluateSegment(idx8, posX2) - 256;
                                    clearVerticalMove();
                                } else {
                                    setActionState(6);
                                }
                                applyOffsets();
                            }
                        }
                        return;
                    case 2:
                        if (children[0] != null) {
                            children[0].requestRefresh();
                        }
                        updateDeath();
                        return;
                    case 5:
                        applyOffsets();
                        snapToTile(true);
                        // Unlike the other walk states, this probe uses posY2 + 256 rather than
                        // bounds2[3].
                        if (isSolidAt(posX2 + baseX, posY2 + 256) || isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            applyOffsets();
                        }
                        if (!isVisible()) {
                            step(layerA, 1);
                            int[] hitRect8 = layerA;
                            if (!hasFlag2(1) && PlayScreen.instance.subState2 != 9 && !isEmptyRect(hitRect8) && rectsOverlap(PlayScreen.instance.bounds2, hitRect8)) {
                                addFlag(1);
                                if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                    onAttack(1);
                                }
                            }
                            if (posX2 >> 8 < baseX2 - 512) {
                                if (children[0] != null) {
                                    children[0].requestRefresh();
                                }
                                requestRefresh();
                            }
                        }
                        return;
                    case 6:
                        applyOffsets();
                        if (isOnGround() || isSolidAt(posX2, posY2 + baseY + 256)) {
                            snapToGround();
                            setActionState(5);
                        }
                        return;
                    default:
                        return;
                }
            case 16:
                // This is re-evaluated on every frame. World 4, zone 0, level 1 turns altBoss on
                // and level 2 turns it off; other levels keep the last value.
                if (GameManager.currentWorld == 4 && GameManager.currentZone == 0 && GameManager.currentLevel == 1) {
                    GameManager.altBoss = true;
                }
                if (GameManager.currentWorld == 4 && GameManager.currentZone == 0 && GameManager.currentLevel == 2) {
                    GameManager.altBoss = false;
                }
                switch (subState) {
                    case 0: {
                        int dx = posX2 - PlayScreen.instance.posX2 >> 8;
                        int fade = getScaledFade();
                        if (dx <= 192) {
                            posX2 = baseX2 + fade + 64 << 8;
                            posY2 = baseY2 + (GLLib.dZ() >> 1) << 8;
                            setActive();
                            setActionState(1);
                        }
                        return;
                    }
                    case 1:
                        posY2 = baseY2 + (GLLib.dZ() >> 1) << 8;
                        applyOffsets();
                        // Arrival is 10 units right of the baseX2 + fade - 80 line. The states
                        // below then pin X 40 units left of that line.
                        if (posX2 <= toFixed(baseX2 + getScaledFade() - 80 + 10)) {
                            setActionState(2);
                        }
                        return;
                    case 2:
                        setX(toFixed(baseX2 + getScaledFade() - 80 - 40));
                        posY2 = baseY2 + (GLLib.dZ() >> 1) << 8;
                        return;
                    case 4:
                        setX(toFixed(baseX2 + getScaledFade() - 80 - 40));
                        if (isFinished()) {
                            GameManager.playSound(GameManager.randomInt(0, 2) + 41);
                            // With altBoss, params[7] below 5 fires burst 2, otherwise burst 1.
                            // Without altBoss, params[7] above 3 gives launchPieces(0, 2), 2 or 3
                            // gives (1, 3), and 1 or less gives (2, 3).
                            if (GameManager.altBoss) {
                                if (params[7] < 5) {
                                    fireBurst(2);
                                } else {
                                    fireBurst(1);
                                }
                            } else if (params[7] > 3) {
                                launchPieces(0, 2);
                            } else if (params[7] > 1 && params[7] <= 3) {
                                launchPieces(1, 3);
                            } else {
                                launchPieces(2, 3);
                            }
                            setActionState(10);
                        }
                        return;
                    case 5:
                        setX(toFixed(baseX2 + getScaledFade() - 80 - 40));
                        if (isFinished()) {
                            // params[7] of 3 or 1 parks the actor: 15000 goes into params[6], and
                            // the actor and children[0] are deactivated. children[0] is used
                            // without a null check, so it must exist here.
                            if (params[7] != 3 && params[7] != 1) {
                                setActionState(11);
                            } else {
                                params[6] = 15000;
                                deactivate();
                                children[0].deactivate();
                                setActionState(12);
                            }
                        }
                        return;
                    case 6:
                        setX(toFixed(baseX2 + getScaledFade() - 80 - 40));
                        posY2 = baseY2 + (GLLib.dZ() >> 1) << 8;
                        // Two timers run here. params[4] counts up to params[5] for the next shot,
                        // and params[6] counts down the whole phase. Without altBoss, markHit runs
                        // from params[5] - 1000 onward.
                        params[4] += GameManager.frameDelta;
                        params[6] -= GameManager.frameDelta;
                        if (params[5] - params[4] < 1000 && !GameManager.altBoss) {
                            PlayScreen.instance.markHit(this);
                        }
                        if (params[4] >= params[5]) {
                            params[4] = 0;
                            setActionState(7);
                            clearFlag2(67108864);
                        }
                        return;
                    case 7:
                        setX(toFixed(baseX2 + getScaledFade() - 80 - 40));
                        posY2 = baseY2 + (GLLib.dZ() >> 1) << 8;
                        // On frame 6 a child is aimed 280 units ahead of the player. altBoss, a
                        // visible HUD or disabled attacks skip the spawn, but the frame still
                        // takes time from params[6].
                        if (getFrameIndex() == 6) {
                            if (!GameManager.altBoss && !Hud.visible && GameManager.attacksEnabled) {
                                Actor cake2 = createChild(155, 16, 29, posX2 - 12800, posY2 - 25600, 0);
                                cake2.params[0] = PlayScreen.instance.posX2 + 71680;
                                cake2.params[1] = PlayScreen.instance.posY2;
                                cake2.setFlag(128);
                                cake2.setFlag(4);
                            }
                            params[6] -= GameManager.frameDelta;
                            if (params[6] <= 0) {
                                if (GameManager.altBoss) {
                                    clearFlag2(16);
                                }
                                setActionState(15);
                            } else {
                                setActionState(6);
                            }
                        }
                        return;
                    case 8:
                        setX(toFixed(baseX2 + getScaledFade() - 80 - 40));
                        posY2 = PlayScreen.instance.posY2;
                        params[4] += GameManager.frameDelta;
                        if (params[5] - params[4] < 1000) {
                            PlayScreen.instance.markHit(this);
                        }
                        if (params[4] >= params[5]) {
                            params[4] = 0;
                            setActionState(9);
                            clearFlag2(67108864);
                        }
                        return;
                    case 9:
                        setX(toFixed(baseX2 + getScaledFade() - 80 - 40));
                        posY2 = PlayScreen.instance.posY2;
                        // A child spawns every second frame. params[6] drops by one per spawn and
                        // the exit needs exactly 0, so it must be positive on entry.
                        if (GameManager.frameCount % 2 == 0) {
                            createChild(157, 16, 29, posX2, posY2, 0);
                            params[6]--;
                            if (params[6] == 0) {
                                setActionState(8);
                            }
                        }
                        return;
                    case 10:
                        setX(toFixed(baseX2 + getScaledFade() - 80 - 40));
                        // Y moves toward baseY2 + targetPos[1] * 100 / currentFade by at most 1024
                        // (4 << 8) per frame, and currentFade must be nonzero here. Example:
                        // targetPos[1] 60 at currentFade 50 gives baseY2 + 120. The state ends
                        // within 10 units of that.
                        posY2 = GameManager.clamp(toFixed(baseY2 + targetPos[1] * 100 / GameObject.currentFade) - posY2, -1024, 1024) + posY2;
                        if (Math.abs(posY2 - toFixed(baseY2 + targetPos[1] * 100 / GameObject.currentFade)) < toFixed(10)) {
                            setActionState(11);
                        }
                        return;
                    case 11:
                        setX(toFixed(baseX2 + getScaledFade() - 80 - 40));
                        // A negative params[11] is clamped to 0, so zero and below both end this
                        // state.
                        if (params[11] <= 0) {
                            params[11] = 0;
                        }
                        if (params[11] == 0) {
                            // With altBoss and params[7] above 1, decrementTimer runs before the
                            // deactivation.
                            if (GameManager.altBoss && params[7] > 1) {
                                decrementTimer();
                            }
                            deactivate();
                            params[6] = 15000;
                            setActionState(12);
                        }
                        return;
                    case 12:
                        // With altBoss, the actor keeps moving while X is at most 80 units right
                        // of baseX2 + fade; otherwise X stays pinned. When GameManager.engaged
                        // turns false it switches to 13, and with altBoss it also sets flag 16
                        // first.
                        if (GameManager.altBoss) {
                            if (posX2 <= toFixed(baseX2 + getScaledFade() + 80)) {
                                applyOffsets();
                            }
                        } else {
                            setX(toFixed(baseX2 + getScaledFade() - 80 - 40));
                        }
                        if (!GameManager.engaged) {
                            if (GameManager.altBoss) {
                                setFlag(16);
                            }
                            setActionState(13);
                        }
                        return;
                    case 13:
                        posY2 = baseY2 + (GLLib.dZ() >> 1) << 8;
                        applyOffsets();
                        if (posX2 <= toFixed(baseX2 + getScaledFade() - 80 - 40)) {
                            setActionState(6);
                        }
                        return;
                    case 14:
                        applyOffsets();
                        if (!rectsOverlap(bounds, boundsRect)) {
                            requestRefresh();
                        }
                        return;
                    case 15:
                        // With altBoss, the actor drifts while at or right of the pinned X and is
                        // clamped back otherwise. It waits for engaged before switching to 2.
                        if (GameManager.altBoss) {
                            if (posX2 >= toFixed(baseX2 + getScaledFade() - 80 - 40)) {
                                applyOffsets();
                            } else {
                                setX(toFixed(baseX2 + getScaledFade() - 80 - 40));
                            }
                        } else {
                            setX(toFixed(baseX2 + getScaledFade() - 80 - 40));
                        }
                        if (GameManager.engaged) {
                            setActionState(2);
                        }
                        return;
                    default:
                        return;
                }
            case 17:
                switch (subState) {
                    case 0:
                        if (pointInRect(posX2, posY2, boundsRect)) {
                            // Flag 2097152 is set on every frame the actor is inside boundsRect.
                            setFlag(2097152);
                            if (attrs[23] == 2) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 500 / 75) {
                                    setActionState(7);
                                }
                            } else if (attrs[23] == 3) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 500 / 75) {
                                    setActionState(8);
                                }
                            } else if (isOnGround() || isSolidAt(posX2, posY2 + baseY + 256)) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 500 / 75) {
                                    setActionState(13);
                                }
                            } else {
                                int idx = findSegmentAt(posX2, posY2 + 256);
                                if (idx >= 0) {
                                    slideBy(-3072, 0);
                                    posY2 = evaluateSegment(idx, posX2) - 256;
                                    clearVerticalMove();
                                } else {
                                    setActionState(8);
                                }
                                applyOffsets();
                            }
                        }
                        return;
                    case 1:
                        if (isInRangeOfPlayer()) {
                            setActionState(6);
                        }
                        return;
                    case 2:
                        triggerNearbyEvents();
                        // The spriteIds[38] variant removes itself when its animation finishes or
                        // once it is 96 units left of baseX2, and it skips updateDeath.
                        if (spriteType == GameManager.spriteIds[38]) {
                            if (isFinished()) {
                                requestRefresh();
                            }
                            if (posX2 >> 8 <= baseX2 - 96) {
                                requestRefresh();
                            }
                            return;
                        }
                        updateDeath();
                        return;
                    case 3:
                        updateAi2();
                        return;
                    case 4: {
                        if (spriteType == GameManager.spriteIds[38]) {
                            setBaseX(1024);
                        }
                        snapToTile(true);
                        int foundObstacle;
                        if (!isSolidAt(posX2 + baseX, bounds2[3] + 256) && !isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            foundObstacle = 0;
                        } else {
                            foundObstacle = 1;
                        }
                        if (foundObstacle != 0) {
                            applyOffsets();
                        }
                        if (foundObstacle == 0) {
                            setActionState(9);
                        }
                        isInRangeOfPlayer();
                        if (!isVisible() && posX2 >> 8 > baseX2 + 800 + 32) {
                            requestRefresh();
                        }
                        return;
                    }
                    case 6: {
                        step(layerA, 1);
                        int[] rect2 = layerA;
                        if (!isEmptyRect(rect2)) {
                            params[9] = 1;
                        }
                        if (params[0] == 0 && PlayScreen.instance.subState2 != 2 && PlayScreen.instance.subState2 != 9 && !PlayScreen.instance.isAirbornePhase() && !isEmptyRect(rect2)
                                && rectsOverlap(PlayScreen.instance.bounds, rect2)) {
                            params[0] = 1;
                            if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                onAttack(1);
                            }
                            return;
                        }
                        if (params[0] != 1 && params[9] != 1 && PlayScreen.instance.subState2 == 1 && posX2 - PlayScreen.instance.posX2 >> 8 <= 50) {
                            posX2 = PlayScreen.instance.posX2 + 12800;
                        }
                        return;
                    }
                    case 7:
                        snapToTile(true);
                        if (isSolidAt(posX2 + baseX, bounds2[3] + 256) || isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            applyOffsets();
                        }
                        if (isFinished()) {
                            setActionState(1);
                        }
                        return;
                    case 8:
                        applyOffsets();
                        if ((isOnGround() || isSolidAt(posX2, posY2 + baseY + 256)) && isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            snapToGround();
                            if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= 500) {
                                setActionState(13);
                            }
                        }
                        return;
                    case 9:
                        applyOffsets();
                        if ((isOnGround() || isSolidAt(posX2, posY2 + baseY + 256)) && isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            snapToGround();
                            setActionState(4);
                        }
                        return;
                    case 10: {
                        if (cooldown > 0) {
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                            return;
                        }
                        healthMax = chaseRange;
                        if (isOnGround() || isSolidAt(posX2, posY2 + baseY + 256)) {
                            setActionState(4);
                            return;
                        }
                        int idx6 = findSegmentAt(posX2, posY2 + 256);
                        if (idx6 >= 0) {
                            slideBy(-3072, 0);
                            posY2 = evaluateSegment(idx6, posX2) - 256;
                            clearVerticalMove();
                            return;
                        }
                        setActionState(8);
                        return;
                    }
                    case 11: {
                        if (cooldown > 0) {
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                            return;
                        }
                        frame = 200;
                        healthMax = chaseRange;
                        if (isOnGround() || isSolidAt(posX2, posY2 + baseY + 256)) {
                            setActionState(4);
                            return;
                        }
                        int idx7 = findSegmentAt(posX2, posY2 + 256);
                        if (idx7 >= 0) {
                            slideBy(-3072, 0);
                            posY2 = evaluateSegment(idx7, posX2) - 256;
                            clearVerticalMove();
                            return;
                        }
                        setActionState(8);
                        return;
                    }
                    case 13:
                        if (spriteType == GameManager.spriteIds[38]) {
                            setBaseX(toFixed(18));
                            snapToTile(true);
                            int foundObstacle;
                            if (!isSolidAt(posX2 + baseX, bounds2[3] + 256) && !isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                                foundObstacle = 0;
                            } else {
                                foundObstacle = 1;
                            }
                            if (foundObstacle != 0) {
                                applyOffsets();
                            }
                            if (foundObstacle == 0) {
                                setActionState(9);
                            }
                            // This fires on frame getFrameCount() - 5. Four pieces spawn 160, 270,
                            // 380 and 490 units left; piece 0 uses id 3 and the rest id 4.
                            // params[0] gets 0, 6, 12 or 18, params[5] gets the index, and
                            // children[0] points back to this actor.
                            if (getFrameIndex() == getFrameCount() - 5) {
                                GameManager.playSound(GLLib.v(0, 2) + 30);
                                for (int piece = 0; piece < 4; piece++) {
                                    Actor napkins;
                                    if (piece == 0) {
                                        napkins = createChild(165, 38, 3, posX2 - toFixed(160) - toFixed(piece * 110), posY2, 0);
                                    } else {
                                        napkins = createChild(165, 38, 4, posX2 - toFixed(160) - toFixed(piece * 110), posY2, 0);
                                    }
                                    napkins.setFlag(16);
                                    napkins.setActionState(0);
                                    napkins.params[0] = piece * 6;
                                    napkins.params[5] = piece;
                                    napkins.children[0] = this;
                                    napkins.setBaseX(toFixed(18));
                                    napkins.setFlag(33554432);
                                    napkins.setFlag(4);
                                    napkins.setFlag(128);
                                }
                            }
                            return;
                        }
                        // Other sprite types create a ball on each frame isAnimationFinished(0)
                        // holds. It is placed at the scratchBox offset and given baseX -5120.
                        if (isAnimationFinished(0)) {
                            Actor ball = placeAt(162, 25, 8);
                            ball.activeFlag = activeFlag;
                            ball.setPosition2(posX2 + scratchBox[0], posY2 + scratchBox[1]);
                            ball.setBaseX(-5120);
                            ball.setFlag(33554432);
                        }
                        return;
                    case 14: {
                        setBaseX(toFixed(18));
                        snapToTile(true);
                        int foundObstacle;
                        if (!isSolidAt(posX2 + baseX, bounds2[3] + 256) && !isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            foundObstacle = 0;
                        } else {
                            foundObstacle = 1;
                        }
                        if (foundObstacle != 0) {
                            applyOffsets();
                        }
                        if (foundObstacle == 0) {
                            setActionState(9);
                        }
                        return;
                    }
                    case 20:
                        if (spriteType == GameManager.spriteIds[38]) {
                            if (isFinished()) {
                                requestRefresh();
                            }
                            return;
                        }
                        if (posX2 >> 8 < baseX2 - 64) {
                            requestRefresh();
                        }
                        return;
                    default:
                        return;
                }
            case 18:
                switch (subState) {
                    case 0: {
                        int dx = posX2 - PlayScreen.instance.posX2 >> 8;
                        int fade = getScaledFade();
                        if (dx <= 192) {
                            posX2 = baseX2 + fade + 64 << 8;
                            // params[13] = 1 marks the first pass. If secondPatternDone holds, the
                            // intro is skipped and the actor jumps to state 11 with params[11] =
                            // 2.
                            params[13] = 1;
                            if (secondPatternDone()) {
                                posX2 = toFixed(baseX2 + fade + 64);
                                params[11] = 2;
                                setActionState(11);
                            } else {
                                setActive();
                                setActionState(1);
                            }
                        }
                        return;
                    }
                    case 1:
                        applyOffsets();
                        if (posX2 <= toFixed(baseX2 + getScaledFade() - 80 + 10)) {
                            // params[11] is loaded with 2 or 4 depending on firstPatternDone. Its
                            // parity later picks the attack.
                            if (firstPatternDone()) {
                                params[11] = 2;
                            } else {
                                params[11] = 4;
                            }
                            setActionState(2);
                        }
                        return;
                    case 2:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX);
                        if (isFinished()) {
                            GameManager.playSound(59);
                            // From the second pass (params[13] above 1), or once firstPatternDone
                            // holds, an even params[11] picks attack 5 and an odd one picks 6.
                            // Otherwise attack 5 is always used.
                            if (params[13] > 1) {
                                if (params[11] % 2 == 0) {
                                    setActionState(5);
                                } else {
                                    setActionState(6);
                                }
                            } else if (firstPatternDone()) {
                                if (params[11] % 2 == 0) {
                                    setActionState(5);
                                } else {
                                    setActionState(6);
                                }
                            } else {
                                setActionState(5);
                            }
                        }
                        return;
                    case 3:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX);
                        if (isFinished()) {
                            setActionState(7);
                        }
                        return;
                    case 5: {
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX - toFixed(8));
                        step(layerA, 1);
                        int[] rect3 = layerA;
                        if (!isEmptyRect(rect3)) {
                            params[9] = 1;
                        }
                        // Unlike the other melee states, the player's airborne phase does not
                        // block this hit. A shield reported by hasShield is spent, with an effect,
                        // instead of calling onAttack.
                        if (params[0] == 0 && PlayScreen.instance.subState2 != 2 && PlayScreen.instance.subState2 != 9 && !isEmptyRect(rect3) && rectsOverlap(PlayScreen.instance.bounds, rect3)) {
                            params[0] = 1;
                            if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                if (PlayScreen.hasShield()) {
                                    PlayScreen.useShield();
                                    spawnEffect(13, PlayScreen.instance.posX2, PlayScreen.instance.posY2, 40, 1, 0, 0);
                                } else {
                                    onAttack(1);
                                }
                            }
                        }
                        // On frames 13 to 21 the player is marked and effect 4 spawns on each
                        // frame. Sound 21 plays at frame 14.
                        if (getFrameIndex() > 12 && getFrameIndex() < 22) {
                            PlayScreen.instance.markHit(this);
                            if (getFrameIndex() == 14) {
                                GameManager.playSound(21);
                            }
                            spawnEffect(4, posX2, posY2, 14, 10, 0, -175);
                        }
                        if (isFinished()) {
                            if (params[0] == 1) {
                                setActionState(8);
                            } else {
                                setActionState(9);
                            }
                            clearFlag2(67108864);
                        }
                        return;
                    }
                    case 6:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX - toFixed(8));
                        // The shot is created on frame 12 unless params[0] is 1. It spawns 160
                        // units left and moves at the player's baseX less 8. The rest of the state
                        // is skipped that frame.
                        if (getFrameIndex() == 12 && params[0] != 1) {
                            GameManager.playSound(GLLib.v(0, 2) + 30);
                            Actor birdShot = createChild(163, 36, 5, posX2 - toFixed(160), posY2, 0);
                            birdShot.setActionState(0);
                            birdShot.setBaseX(PlayScreen.instance.baseX - toFixed(8));
                            birdShot.setFlag(4);
                            birdShot.setFlag(128);
                            return;
                        }
                        if (isFinished()) {
                            if (params[0] == 1) {
                                setActionState(8);
                            } else {
                                setActionState(9);
                            }
                        }
                        return;
                    case 7:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX + toFixed(8));
                        // Once per pass (params[0] latch), before firstPatternDone holds and once
                        // X is past 180 units left of baseX2 + fade, six pieces spawn 110 apart,
                        // from 160 to 710 units left.
                        if (!firstPatternDone() && posX2 >= toFixed(baseX2 + getScaledFade() - 180) && params[0] == 0) {
                            GameManager.playSound(GLLib.v(0, 2) + 30);
                            params[0] = 1;
                            PlayScreen.instance.markHit(this);
                            GameManager.playSound(21);
                            spawnEffect(4, posX2, posY2, 14, 10, 0, -175);
                            for (int piece = 0; piece < 6; piece++) {
                                Actor napkins;
                                if (piece == 0) {
                                    napkins = createChild(165, 38, 3, posX2 - toFixed(160) - toFixed(piece * 110), posY2, 0);
                                } else {
                                    napkins = createChild(165, 38, 4, posX2 - toFixed(160) - toFixed(piece * 110), posY2, 0);
                                }
                                PlayScreen.instance.params[66] = 0;
                                napkins.setFlag(16);
                                napkins.setActionState(0);
                                napkins.params[0] = piece * 6;
                                napkins.params[5] = piece;
                                napkins.children[0] = this;
                                napkins.setBaseX(PlayScreen.instance.baseX);
                                napkins.setFlag(4);
                                napkins.setFlag(128);
                            }
                        }
                        if (posX2 >= toFixed(baseX2 + getScaledFade() - 80 + 10)) {
                            removeFlag(16);
                            params[7] = 5;
                            removeFlag(1);
                            if (params[11] <= 0) {
                                params[11] = 0;
                            }
                            // The actor goes back to state 2 unless params[11] is 0, or params[12]
                            // is 3 with params[13] 1, or params[12] is 1 with params[13] 2. Any of
                            // those three ends in state 10 instead.
                            if (params[11] != 0 && (params[12] != 3 || params[13] != 1) && (params[12] != 1 || params[13] != 2)) {
                                setActionState(2);
                            } else {
                                setActionState(10);
                            }
                            clearFlag2(67108864);
                        }
                        return;
                    case 8:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX + toFixed(8));
                        if (!firstPatternDone() && posX2 >= toFixed(baseX2 + getScaledFade() - 180) && params[0] == 0) {
                            GameManager.playSound(GLLib.v(0, 2) + 30);
                            params[0] = 1;
                            PlayScreen.instance.markHit(this);
                            GameManager.playSound(21);
                            spawnEffect(4, posX2, posY2, 14, 10, 0, -175);
                            for (int piece = 0; piece < 6; piece++) {
                                Actor napkins;
                                if (piece == 0) {
                                    napkins = createChild(165, 38, 3, posX2 - toFixed(160) - toFixed(piece * 110), posY2, 0);
                                } else {
                                    napkins = createChild(165, 38, 4, posX2 - toFixed(160) - toFixed(piece * 110), posY2, 0);
                                }
                                PlayScreen.instance.params[66] = 0;
                                napkins.setFlag(16);
                                napkins.setActionState(0);
                                napkins.params[0] = piece * 6;
                                napkins.params[5] = piece;
                                napkins.children[0] = this;
                                napkins.setBaseX(PlayScreen.instance.baseX);
                                napkins.setFlag(4);
                                napkins.setFlag(128);
                            }
                        }
                        if (posX2 >= toFixed(baseX2 + getScaledFade() - 80 + 10)) {
                            removeFlag(16);
                            params[7] = 5;
                            removeFlag(1);
                            if (params[11] <= 0) {
                                params[11] = 0;
                            }
                            if (params[11] != 0 && (params[12] != 3 || params[13] != 1) && (params[12] != 1 || params[13] != 2)) {
                                setActionState(2);
                            } else {
                                setActionState(10);
                            }
                            clearFlag2(67108864);
                        }
                        return;
                    case 9:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX);
                        if (isFinished()) {
                            setActionState(7);
                        }
                        return;
                    case 10: {
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX + 768);
                        int fade2 = getScaledFade();
                        if (posX2 >= baseX2 + fade2 + 64 << 8) {
                            posX2 = toFixed(fade2 + baseX2 + 64);
                            setActionState(11);
                        }
                        return;
                    }
                    case 11:
                        // X is pinned 84 units right of baseX2 + fade, which is 20 units past
                        // where state 10 stopped.
                        posX2 = toFixed(getScaledFade() + baseX2 + 64 + 20);
                        params[4] += GameManager.frameDelta;
                        // The actor waits for params[4] to reach params[5]. What follows depends
                        // on which pattern is done.
                        if (params[4] >= params[5]) {
                            if (params[11] <= 0) {
                                params[11] = 0;
                            }
                            if (firstPatternDone()) {
                                // On the firstPatternDone path, the actor restarts at state 1 only
                                // once triggerCount is 2, and then resets triggerCount.
                                if (triggerCount == 2) {
                                    triggerCount = 0;
                                    setActionState(1);
                                }
                            } else if (secondPatternDone()) {
                                // On the secondPatternDone path, params[11] of 0 is reloaded to 2
                                // while disengaged. Otherwise the actor shoots when engaged and
                                // the HUD is hidden.
                                if (params[11] == 0) {
                                    if (!GameManager.engaged) {
                                        params[11] = 2;
                                    }
                                } else if (GameManager.engaged && !Hud.visible) {
                                    params[4] = 0;
                                    setActionState(12);
                                }
                            } else if (params[11] == 0) {
                                if (!GameManager.engaged && GameManager.config.controlMode == 1) {
                                    setActionState(1);
                                }
                                if (params[12] == 3) {
                                    params[13] = 2;
                                } else if (params[12] == 1) {
                                    params[13] = 3;
                                }
                            } else if (GameManager.engaged && !Hud.visible) {
                                params[4] = 0;
                                setActionState(12);
                            }
                        }
                        return;
                    case 12:
                        posX2 = toFixed(getScaledFade() + baseX2 + 84);
                        params[4] += GameManager.frameDelta;
                        // The actor fires once per visit on frame 6, using the params[0] latch.
                        // Volley 1 or 2 is picked by params[11] under secondPatternDone, and by
                        // params[13] otherwise.
                        if (getFrameIndex() == 6 && params[0] != 1) {
                            GameManager.playSound(21);
                            if (secondPatternDone()) {
                                if (params[11] == 1) {
                                    fireVolley(1);
                                } else {
                                    fireVolley(2);
                                }
                            } else if (params[13] == 1) {
                                fireVolley(1);
                            } else {
                                fireVolley(2);
                            }
                            params[0] = 1;
                        }
                        if (params[4] >= params[5]) {
                            params[4] = 0;
                            setActionState(11);
                        }
                        return;
                    case 13:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX);
                        if (isFinished()) {
                            requestRefresh();
                        }
                        return;
                    case 14:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX + toFixed(10));
                        if (posX2 >= toFixed(baseX2 + getScaledFade() - 80 + 10)) {
                            requestRefresh();
                            activeBoss = null;
                        }
                        return;
                    default:
                        return;
                }
            case 19:
                if ((Hud.visible || pointInRect(posX2, posY2, boundsRect)) && children[0] != null) {
                    children[0].requestRefresh();
                }
                switch (subState) {
                    case 0:
                        if (capCounterD <= 0) {
                            computeScreenPos();
                            if (screenPos >= 1600) {
                                return;
                            }
                            if (children[0] == null) {
                                children[0] = createLauncher(this);
                            }
                        }
                        if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 800 / 75) {
                            if (attrs[23] == 2) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 500 / 75) {
                                    setActionState(5);
                                }
                            } else if (attrs[23] == 3) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 500 / 75) {
                                    setActionState(6);
                                }
                            } else if (isOnGround() || isSolidAt(posX2, posY2 + baseY + 256)) {
                                setActionState(1);
                            } else {
                                int idx9 = findSegmentAt(posX2, posY2 + 256);
                                if (idx9 >= 0) {
                                    slideBy(-3072, 0);
                                    posY2 = evaluateSegment(idx9, posX2) - 256;
                                    clearVerticalMove();
                                } else {
                                    setActionState(7);
                                }
                                applyOffsets();
                            }
                        }
                        return;
                    case 1:
                        applyOffsets();
                        snapToTile(true);
                        if (isSolidAt(posX2 + baseX, posY2 + 256) || isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            applyOffsets();
                        }
                        if (!isVisible()) {
                            step(layerA, 0);
                            int[] hitRect9 = layerA;
                            if (!hasFlag2(1) && PlayScreen.instance.subState2 != 9 && !isEmptyRect(hitRect9) && rectsOverlap(PlayScreen.instance.bounds2, hitRect9)) {
                                addFlag(1);
                                onHitPlayer();
                                if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                    PlayScreen.instance.addHealth(-1);
                                    PlayScreen.handleKey(65);
                                }
                                setActionState(2);
                            }
                            if (posX2 >> 8 < baseX2 - 512) {
                                if (children[0] != null) {
                                    children[0].requestRefresh();
                                }
                                requestRefresh();
                            }
                        }
                        return;
                    case 2:
                        if (children[0] != null) {
                            children[0].requestRefresh();
                        }
                        return;
                    case 4:
                        setActionState(2);
                        return;
                    case 5: {
                        if (cooldown > 0) {
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                            return;
                        }
                        healthMax = chaseRange;
                        if (isOnGround() || isSolidAt(posX2, posY2 + baseY + 256)) {
                            setActionState(1);
                            return;
                        }
                        int idx10 = findSegmentAt(posX2, posY2 + 256);
                        if (idx10 >= 0) {
                            slideBy(-3072, 0);
                            posY2 = evaluateSegment(idx10, posX2) - 256;
                            clearVerticalMove();
                            return;
                        }
                        setActionState(7);
                        return;
                    }
                    case 6: {
                        if (cooldown > 0) {
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                            return;
                        }
                        frame = 200;
                        healthMax = chaseRange;
                        if (isOnGround() || isSolidAt(posX2, posY2 + baseY + 256)) {
                            setActionState(1);
                            return;
                        }
                        int idx11 = findSegmentAt(posX2, posY2 + 256);
                        if (idx11 >= 0) {
                            slideBy(-3072, 0);
                            posY2 = evaluateSegment(idx11, posX2) - 256;
                            clearVerticalMove();
                            return;
                        }
                        setActionState(7);
                        return;
                    }
                    case 7:
                        applyOffsets();
                        if (isOnGround() || isSolidAt(posX2, posY2 + baseY + 256)) {
                            snapToGround();
                            setActionState(1);
                        }
                        return;
                    default:
                        return;
                }
            case 21:
                switch (subState) {
                    case 0:
                        if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 800 / 75 && attrs[23] != 2) {
                            if (attrs[23] == 1) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= 600) {
                                    setActionState(8);
                                }
                            } else if (attrs[23] != 3) {
                                int grounded;
                                if (!isOnGround() && !isSolidAt(posX2, posY2 + baseY + 256)) {
                                    grounded = 0;
                                } else {
                                    grounded = 1;
                                }
                                if (grounded == 0) {
                                    baseY = 512;
                                    applyOffsets();
                                } else {
                                    baseY = 0;
                                }
                                if (grounded != 0) {
                                    setActionState(21);
                                }
                            }
                        }
                        return;
                    case 1:
                        // A projectile spawns at the scratchBox offset on each frame
                        // isAnimationFinished(0) holds.
                        if (isAnimationFinished(0)) {
                            createProjectile(6, 21, 3, scratchBox[0] + posX2, scratchBox[1] + posY2, 0).activeFlag = activeFlag;
                        }
                        return;
                    case 2:
                        triggerNearbyEvents();
                        updateDeath();
                        return;
                    case 3:
                        updateAi2();
                        return;
                    case 4:
                        snapToTile(true);
                        if (isSolidAt(posX2 + baseX, bounds2[3] + 256) || isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            applyOffsets();
                        }
                        if (isFinished()) {
                            setActionState(21);
                        }
                        return;
                    case 8:
                        if (moveTowards(accelX, posY2, 3840)) {
                            setActionState(21);
                        }
                        return;
                    case 20:
                        if (posX2 >> 8 < baseX2 - 64) {
                            requestRefresh();
                        }
                        return;
                    case 21:
                        // This test applies roundToTile to the raw differences instead of >> 8,
                        // with a fixed threshold of 500.
                        if (approxDistance(roundToTile(posX2 - PlayScreen.instance.getCenterX()), roundToTile(posY2 - PlayScreen.instance.getCenterY())) < 500) {
                            setActionState(1);
                        }
                        return;
                    default:
                        return;
                }
            case 22:
                switch (subState) {
                    case 0:
                        // The actor wakes once the player reaches or passes its X. Waking sets
                        // flag 2097152 and params[13] = 1.
                        if (posX2 <= PlayScreen.instance.posX2) {
                            setFlag(2097152);
                            params[13] = 1;
                            setActionState(1);
                        }
                        return;
                    case 1:
                        applyOffsets();
                        // 66560 is 260 << 8. State 4 starts once the actor is within 260 units
                        // behind the player.
                        if (posX2 >= PlayScreen.instance.posX2 - 66560) {
                            setActionState(4);
                        }
                        return;
                    case 2:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX);
                        if (isFinished()) {
                            requestRefresh();
                            activeBoss = null;
                        }
                        return;
                    case 3:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX);
                        if (isFinished()) {
                            setActionState(14);
                        }
                        return;
                    case 4:
                        applyOffsets();
                        // The actor matches the player's speed and nudges 2048 (8 << 8) toward
                        // player.posX2 - 66560 on each frame.
                        setSpeed(PlayScreen.instance.baseX, 0);
                        if (posX2 >= PlayScreen.instance.posX2 - 66560) {
                            moveBy(-2048, 0);
                        }
                        if (posX2 <= PlayScreen.instance.posX2 - 66560) {
                            moveBy(2048, 0);
                        }
                        // Wind-up: params[4] adds frameDelta up to 4000, and from 3600 on the
                        // player is marked when within 300. After that, the actor attacks when
                        // attacksEnabled holds and the player is within 310.
                        if (params[4] <= 4000) {
                            if (params[4] >= 3600 && params[4] <= 4000 && approxDistance(posX2 - PlayScreen.instance.posX2 >> 8, posY2 - PlayScreen.instance.posY2 >> 8) <= 300) {
                                PlayScreen.instance.markHit(this);
                            }
                            params[4] += GameManager.frameDelta;
                            return;
                        }
                        if (GameManager.attacksEnabled && approxDistance(posX2 - PlayScreen.instance.posX2 >> 8, posY2 - PlayScreen.instance.posY2 >> 8) <= 310) {
                            setActionState(5);
                            clearFlag2(67108864);
                        }
                        return;
                    case 5: {
                        applyOffsets();
                        // The speed falls back to 3072 when the player's baseX is 0.
                        setSpeed(PlayScreen.instance.baseX == 0 ? 3072 : PlayScreen.instance.baseX, 0);
                        step(layerA, 1);
                        int[] hitRect10 = layerA;
                        if (params[0] == 0 && PlayScreen.instance.subState2 != 2 && PlayScreen.instance.subState2 != 9 && !isEmptyRect(hitRect10) && rectsOverlap(PlayScreen.instance.bounds, hitRect10)) {
                            params[0] = 1;
                            if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                if (PlayScreen.hasMagnet()) {
                                    PlayScreen.useMagnet();
                                    spawnEffect(13, PlayScreen.instance.posX2, PlayScreen.instance.posY2, 40, 1, 0, 0);
                                } else {
                                    onAttack(1);
                                }
                            }
                        }
                        if (isFinished()) {
                            // Outside level B, every third pass (pendingCount 3) resets the count
                            // and goes to state 6. Other passes return to state 4.
                            if (!isLevelB()) {
                                if (pendingCount == 3) {
                                    pendingCount = 0;
                                    setActionState(6);
                                } else {
                                    setActionState(4);
                                }
                            } else {
                                setActionState(4);
                            }
                        }
                        return;
                    }
                    case 6:
                        applyOffsets();
                        setSpeed(PlayScreen.instance.baseX, 0);
                        // This follows the state 4 wind-up pattern, with a 2000 limit and marking
                        // from 1600.
                        if (params[4] <= 2000) {
                            if (params[4] >= 1600 && params[4] <= 2000) {
                                PlayScreen.instance.markHit(this);
                            }
                            params[4] += GameManager.frameDelta;
                            return;
                        }
                        setActionState(11);
                        clearFlag2(67108864);
                        return;
                    case 10:
                        if (isFinished()) {
                            setActionState(4);
                        }
                        return;
                    case 11: {
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX);
                        step(layerA, 0);
                        int[] hitRect11 = layerA;
                        if (params[0] == 0 && PlayScreen.instance.subState2 != 2 && PlayScreen.instance.subState2 != 9 && !isEmptyRect(hitRect11) && rectsOverlap(PlayScreen.instance.bounds, hitRect11)) {
                            params[0] = 1;
                            if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                if (PlayScreen.hasMagnet()) {
                                    PlayScreen.useMagnet();
                                    spawnEffect(13, PlayScreen.instance.posX2, PlayScreen.instance.posY2, 40, 1, 0, 0);
                                } else {
                                    onAttack(1);
                                }
                            }
                        }
                        if (isFinished()) {
                            setActionState(15);
                        }
                        return;
                    }
                    case 12: {
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX);
                        if (isLevelD()) {
                            step(layerA, 1);
                        } else {
                            step(layerA, 0);
                        }
                        int[] hitRect12 = layerA;
                        if (params[0] == 0 && PlayScreen.instance.subState2 == 2 && PlayScreen.instance.subState2 != 9 && !isEmptyRect(hitRect12) && rectsOverlap(PlayScreen.instance.bounds, hitRect12)) {
                            params[0] = 1;
                            if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                if (PlayScreen.hasMagnet()) {
                                    PlayScreen.useMagnet();
                                    spawnEffect(13, PlayScreen.instance.posX2, PlayScreen.instance.posY2, 40, 1, 0, 0);
                                } else {
                                    onAttack(1);
                                }
                            }
                        }
                        if (isFinished()) {
                            params[7] = 5;
                            setActionState(16);
                        }
                        return;
                    }
                    case 13:
                        if (isFinished()) {
                            setActionState(14);
                        }
                        return;
                    case 14:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX);
                        if (isFinished()) {
                            setActionState(12);
                        }
                        return;
                    case 15: {
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX + 1280);
                        // On levels other than D and C, stopX stays 0 and neither transition
                        // applies, so the actor stays in this state.
                        int stopX = 0;
                        if (isLevelD() && isFinished()) {
                            playAnim(8);
                        }
                        if (isLevelD()) {
                            stopX = PlayScreen.instance.posX2 + toFixed(120);
                        } else if (isLevelC()) {
                            stopX = PlayScreen.instance.posX2 + toFixed(230);
                        }
                        if (posX2 >= stopX) {
                            if (isLevelD()) {
                                setActionState(17);
                            } else if (isLevelC()) {
                                setActionState(14);
                            }
                        }
                        return;
                    }
                    case 16:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX - 2048);
                        // (baseX2 << 8) - 20480 is (baseX2 - 80) << 8. Past that line, anim 1
                        // plays on each frame while params[4] runs to 2000, then the actor
                        // switches to state 0.
                        if (posX2 < (baseX2 << 8) - 20480) {
                            playAnim(1);
                            if (params[4] <= 2000) {
                                params[4] += GameManager.frameDelta;
                            } else {
                                setActionState(0);
                            }
                        }
                        return;
                    case 17:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX);
                        if (isFinished()) {
                            setActionState(18);
                        }
                        return;
                    case 18: {
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX);
                        step(layerA, 1);
                        int[] hitRect13 = layerA;
                        if (params[0] == 0 && PlayScreen.instance.subState2 != 2 && PlayScreen.instance.subState2 != 9 && !isEmptyRect(hitRect13) && rectsOverlap(PlayScreen.instance.bounds, hitRect13)) {
                            params[0] = 1;
                            if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                if (PlayScreen.hasMagnet()) {
                                    PlayScreen.useMagnet();
                                    spawnEffect(13, PlayScreen.instance.posX2, PlayScreen.instance.posY2, 40, 1, 0, 0);
                                } else {
                                    onAttack(1);
                                }
                            }
                        }
                        if (isFinished()) {
                            setActionState(19);
                        }
                        return;
                    }
                    case 19:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX - 2048);
                        // 117760 is 460 << 8, so the actor turns back once it is 460 units behind
                        // the player.
                        if (posX2 <= PlayScreen.instance.posX2 - 117760) {
                            setActionState(16);
                        }
                        return;
                    case 25:
                        if (isFinished()) {
                            requestRefresh();
                            activeBoss = null;
                        }
                        return;
                    default:
                        return;
                }
            case 23:
                if ((Hud.visible || pointInRect(posX2, posY2, boundsRect)) && children[0] != null) {
                    children[0].requestRefresh();
                }
                switch (subState) {
                    case 0:
                        if (capCounterC <= 0) {
                            computeScreenPos();
                            if (screenPos >= 1600) {
                                return;
                            }
                            if (children[0] == null) {
                                children[0] = createLauncher(this);
                            }
                        }
                        if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 800 / 75) {
                            if (attrs[23] == 2) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 500 / 75) {
                                    setActionState(7);
                                }
                            } else if (attrs[23] == 3) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 500 / 75) {
                                    setActionState(8);
                                }
                            } else if (isOnGround() || isSolidAt(posX2, posY2 + baseY + 256)) {
                                setActionState(5);
                            } else {
                                int idx12 = findSegmentAt(posX2, posY2 + 256);
                                if (idx12 >= 0) {
                                    slideBy(-3072, 0);
                                    posY2 = evaluateSegment(idx12, posX2) - 256;
                                    clearVerticalMove();
                                } else {
                                    setActionState(6);
                                }
                                applyOffsets();
                            }
                        }
                        return;
                    case 1: {
                        step(layerA, 1);
                        int[] hitRect14 = layerA;
                        if (!isEmptyRect(hitRect14)) {
                            params[9] = 1;
                        }
                        if (params[0] == 0 && PlayScreen.instance.subState2 == 2 && !PlayScreen.instance.isAirbornePhase() && !isEmptyRect(hitRect14) && rectsOverlap(PlayScreen.instance.bounds, hitRect14)) {
                            params[0] = 1;
                            if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                onAttack(1);
                            }
                        }
                        return;
                    }
                    case 2:
                        triggerNearbyEvents();
                        if (isFinished()) {
                            requestRefresh();
                        }
                        return;
                    case 3:
                        updateAi2();
                        return;
                    case 4:
                        snapToTile(true);
                        if (isSolidAt(posX2 + baseX, bounds2[3] + 256) || isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            applyOffsets();
                        }
                        if (isFinished()) {
                            setActionState(21);
                        }
                        return;
                    case 5:
                        snapToTile(true);
                        if (isSolidAt(posX2 + baseX, bounds2[3] + 256) || isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            applyOffsets();
                        }
                        // Both sides are in fixed units. The distance goes through toFixed, and
                        // the limit is toFixed(480) times screenScale / 75, multiplied before
                        // dividing.
                        if (!isVisible() && toFixed(approxDistance(roundToTile(posX2 - PlayScreen.instance.posX2), roundToTile(posY2 - PlayScreen.instance.posY2))) <= toFixed(480) * GameManager.screenScale / 75) {
                            setActionState(9);
                        }
                        return;
                    case 6:
                        applyOffsets();
                        if (isOnGround() || isSolidAt(posX2, posY2 + baseY + 256)) {
                            snapToGround();
                            setActionState(5);
                        }
                        return;
                    case 7: {
                        if (cooldown > 0) {
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                            return;
                        }
                        healthMax = chaseRange;
                        if (isOnGround() || isSolidAt(posX2, posY2 + baseY + 256)) {
                            setActionState(5);
                            return;
                        }
                        int idx13 = findSegmentAt(posX2, posY2 + 256);
                        if (idx13 >= 0) {
                            slideBy(-3072, 0);
                            posY2 = evaluateSegment(idx13, posX2) - 256;
                            clearVerticalMove();
                            return;
                        }
                        setActionState(6);
                        return;
                    }
                    case 8: {
                        if (cooldown > 0) {
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                            return;
                        }
                        frame = 200;
                        healthMax = chaseRange;
                        if (isOnGround() || isSolidAt(posX2, posY2 + baseY + 256)) {
                            setActionState(5);
                            return;
                        }
                        int idx14 = findSegmentAt(posX2, posY2 + 256);
                        if (idx14 >= 0) {
                            slideBy(-3072, 0);
                            posY2 = evaluateSegment(idx14, posX2) - 256;
                            clearVerticalMove();
                            return;
                        }
                        setActionState(6);
                        return;
                    }
                    case 9:
                        if (isFinished()) {
                            setActionState(1);
                        }
                        return;
                    case 21:
                        if (isInRangeOfPlayer()) {
                            setActionState(1);
                        }
                        return;
                    default:
                        return;
                }
            case 25:
                switch (subState) {
                    case 0: {
                        if (getPackedLow() == 4) {
                            applyOffsets();
                            break;
                        }
                        int screenOffset = roundToTile(posX2) - (baseX2 + 160);
                        int fade = getScaledFade();
                        if (screenOffset > fade && screenOffset < GameManager.screenScale * 1300 / 65) {
                            if (attrs[23] == 4) {
                                setX(toFixed(baseX2 + getScaledFade() - 80));
                                setY(toFixed(baseY2 + 100));
                            } else {
                                setX(posX2 - (bounds[0] - toFixed(fade + baseX2)));
                                // This matches behaviour 3 state 0, except that Y is the player's
                                // Y plus scratchBox[1].
                                setY(PlayScreen.instance.posY2 + scratchBox[1]);
                            }
                            setActionState(6);
                        }
                        break;
                    }
                    case 1:
                        updateDropper();
                        break;
                    case 2:
                        if (children[0] != null) {
                            children[0].requestRefresh();
                            children[0] = null;
                        }
                        // dropperActive and dropperArmed are cleared both here on death and in
                        // state 5 when the actor leaves past the right edge.
                        GameManager.dropperActive = false;
                        GameManager.dropperArmed = false;
                        updateDeath();
                        break;
                    case 3:
                        updateDropper();
                        break;
                    case 4:
                        setX(toFixed(baseX2 + getScaledFade() - 80));
                        // Unlike behaviour 3, there is no isAnimationFinished wait, so the spawn
                        // happens on the first frame of state 4 with no Y offset.
                        if (!hasFlag2(64)) {
                            addFlag(64);
                            GameManager.playSound(GameManager.randomInt(0, 2) + 41);
                            Actor sides = placeAt(24, 16, 25);
                            sides.activate();
                            sides.activeFlag = activeFlag;
                            sides.setPosition2(posX2 + scratchBox[0], posY2);
                            sides.setBaseX(-5120);
                            sides.setFlag(33554432);
                            if (children[0] != null) {
                                children[0].requestRefresh();
                                children[0] = null;
                            }
                        }
                        break;
                    case 5: {
                        // While anim 10 plays, X stays pinned. When it finishes, the actor
                        // switches to anim 31 and deactivates, and movement continues on the same
                        // frame.
                        if (getAnim() == 10) {
                            setX(toFixed(baseX2 + getScaledFade() - 80));
                            if (isFinished()) {
                                playAnim(31);
                                deactivate();
                            }
                        }
                        int newX = posX2 + toFixed(baseSpeed);
                        if (GameManager.speedScaled) {
                            newX += GameManager.speedPercent * 768 / 100;
                        } else {
                            newX += 768;
                        }
                        setX(newX);
                        if (roundToTile(bounds[0]) > baseX2 + getScaledFade()) {
                            requestRefresh();
                            GameManager.dropperActive = false;
                            GameManager.dropperArmed = false;
                        }
                        break;
                    }
                    case 6: {
                        if (attrs[23] == 4) {
                            setX(posX2 + toFixed(baseSpeed));
                            followDropperY();
                            if (Math.abs(posY2 - PlayScreen.instance.posY2) < 29952) {
                                setActionState(1);
                            }
                            break;
                        }
                        int newX = posX2 + toFixed(baseSpeed);
                        if (GameManager.speedScaled) {
                            newX += GameManager.speedPercent * -1536 / 100;
                        } else {
                            newX -= 1536;
                        }
                        setX(newX);
                        followDropperY();
                        int stopX = toFixed(baseX2 + getScaledFade() - 80);
                        if (posX2 <= stopX) {
                            setX(stopX);
                            setActionState(1);
                        }
                        break;
                    }
                    case 7:
                        updateDropper();
                        if (isFinished()) {
                            setActionState(1);
                        }
                        break;
                    default:
                        break;
                }
                updateAttachments();
                return;
            default:
                return;
        }
    }

}
