package com.solsatra.android.GloftSMIF.screen800x480;

/**
 * A game actor whose behaviour is chosen by its type in params[8] and by its current sub-state.
 */
public class Actor extends GameObject implements Tickable {
	// Per-type counters, capped at 2.
	public static int capCounterA;
	public static int capCounterB;
	public static int capCounterC;
	public static int capCounterD;
	/**
	 * Area a target position must lie inside to be hit
	 */
	static int[] boundsRect;
	/**
	 * Base position that spawn coordinates are relative to
	 */
	static int baseX2;
	static int baseY2;
	public static int baseSpeed;
	int subState;
	private int phaseCounter;
	private int cooldown;
	int groundLevel;
	int healthMax = 100;
	private int chaseRange = 100;
	private int delayCounter = 0;
	private int defaultDelay = 90;

	/**
	 * Runs the entry actions of the current sub-state for this actor's type (params[8]).
	 */
	private void updateState() {
		// Each type has its own table of sub-states. Sub-states a type does not list do nothing on
		// entry.
		switch (params[8]) {
		case 0:
			switch (subState) {
			case 0:
				playAnimReset(GLLib.randomRange(0, 3) + 0);
				break;
			case 1:
				params[0] = 0;
				playAnimReset(5);
				break;
			case 2:
				clearFlag2(2097152);
				playAnimReset(13);
				spawnHitEffect();
				break;
			case 3:
				startRecovery();
				break;
			case 4:
				GameManager.playHitSound(56);
				decrementTimer();
				playAnimLoop(8);
				addFlag(1);
				break;
			case 5:
				playAnimLoop(14);
				clearFlag2(16);
				// attrs[24] of 0 means no configured value, so the default of 150 is used.
				if (attrs[24] == 0) {
					healthMax = 150;
				} else {
					healthMax = attrs[24];
				}
				chaseRange = 100;
				cooldown = getFrameCount();
				break;
			case 6:
				playAnimReset(14);
				clearFlag2(16);
				healthMax = 70;
				chaseRange = 100;
				cooldown = getFrameCount();
				break;
			case 8:
				if (GameManager.targetPending) {
					requestRefresh();
				}
				// The shift applies to the whole sum, giving 8 fractional bits. For example,
				// baseX2 1000 and view width 800 give (1000 + 800 + 150) << 8 = 499200, which is
				// 150 pixels past the right edge of the view.
				setX(baseX2 + GameManager.getViewWidth() + 150 << 8);
				playAnim(16);
				clearFlag2(16);
				break;
			case 20:
				// Frees the screen's slot 17 so that another actor can take it.
				PlayScreen.instance.children[17] = null;
				break;
			case 21:
				if (params[7] != 3) {
					playAnim(0);
				} else {
					playAnim(attrs[5]);
				}
				setFlag(2097152);
				if (getAnimId() == 1) {
					GameManager.playSound(24);
				}
				if (getAnimId() == 1) {
					GameManager.playSound(24);
				}
				clearFlag2(16);
				break;
			case 22:
				playAnim(50);
				setBaseX(0);
				setTimer(0);
				break;
			default:
				break;
			}
			break;
		case 3:
			switch (subState) {
			case 0:
				playAnim(1);
				break;
			case 1: {
				setFrameAction(3, 3);
				GameObject child = placeAt(13, 14, 9);
				child.resetAnimation(child.getAnimId(), -1, true);
				child.activeFlag = activeFlag;
				children[0] = child;
				break;
			}
			case 2:
				playAnimReset(11);
				spawnHitEffect();
				break;
			case 3:
				setFrameAction(4, 4);
				break;
			case 4:
				removeFlag(64);
				GameManager.playSound(21);
				params[0]++;
				// children[0] is set in sub-state 1, so sub-state 4 must not run before it.
				children[0].setAnimation(10, -1);
				// isSecondaryReady reads params[0] after the increment above. With attrs[5] == 2,
				// the first pass (0 to 1) picks 7 and the second (1 to 2) picks 5.
				setFrameAction(5, isSecondaryReady() ? 7 : 5);
				break;
			case 5:
				playAnimReset(1);
				break;
			case 6:
				playAnim(14);
				break;
			case 7:
				setAnimation(2, 2);
				break;
			default:
				break;
			}
			break;
		case 5:
			switch (subState) {
			case 0:
				clearMove();
				playAnimReset(21);
				break;
			case 1:
				clearMove();
				setBaseY(512);
				break;
			case 2:
				playAnimReset(25);
				setBaseX(7680);
				setBaseY(-2048);
				setOffset(0, 512);
				break;
			case 3:
				decrementTimer();
				if (params[7] != 1) {
					playAnimLoop(23);
					// The horizontal speed covers the distance to 64000 (250 pixels) ahead of the
					// screen's worldX in exactly one run of the current animation, so the actor
					// arrives as the animation ends.
					setFallSpeed((PlayScreen.instance.worldX + 64000 - worldX) / getFrameCount());
				} else if (params[7] == 1) {
					playAnimLoop(24);
					setFallSpeed((PlayScreen.instance.worldX + 64000 - worldX) / getFrameCount());
				}
				addFlag(1);
				break;
			case 4:
				setBaseX(7168);
				decrementTimer();
				playAnimReset(23);
				addFlag(1);
				break;
			case 5:
				clearMove();
				setBaseY(-512);
				break;
			case 7:
				setY(baseY2 + 100 << 8);
				playAnim(22);
				clearFlag2(16);
				break;
			case 8:
				playAnim(22);
				clearFlag2(16);
				healthMax = 70;
				chaseRange = 100;
				cooldown = 25;
				break;
			case 9:
				clearMove();
				playAnimReset(21);
				break;
			case 10:
				if (GameManager.targetPending) {
					requestRefresh();
				}
				setX(baseX2 + GLLib.getViewWidth() + 150 << 8);
				playAnim(22);
				clearFlag2(16);
				break;
			case 11:
				clearMove();
				params[0] = 0;
				playAnimReset(26);
				break;
			case 12:
				playAnim(22);
				break;
			default:
				break;
			}
			break;
		case 6:
			switch (subState) {
			case 1:
				setBaseX(3840);
				setOffset(0, 0);
				playAnim(0);
				break;
			case 2:
				clearMove();
				break;
			case 3: {
				// heroBusy stays set until sub-state 4 clears it, so this sub-state must be
				// followed by 4.
				GameManager.heroBusy = true;
				// Roll 2 picks hero animation 38, roll 1 picks 39, and anything else keeps 27.
				int rnd = GLLib.randomRange(0, 3);
				int heroAnim = 27;
				if (rnd == 2) {
					heroAnim = 38;
				} else if (rnd == 1) {
					heroAnim = 39;
				}
				GameManager.hero.setAnimation(heroAnim, -1);
				phaseCounter = defaultDelay;
				playAnim(1);
				break;
			}
			case 4:
				playAnimReset(2);
				GameManager.heroBusy = false;
				break;
			case 5:
				playAnim(0);
				break;
			case 6:
				setOffset(0, 0);
				setBaseX(baseSpeed << 8);
				break;
			case 7: {
				Actor front = placeAt(153, 16, 3);
				PlayScreen.instance.children[30] = front;
				front.activeFlag = activeFlag;
				// Both pieces start at the same point, offset by scratchBox from this actor, and
				// then separate because of their different speeds.
				front.setPosition2(worldX + scratchBox[0], worldY + scratchBox[1]);
				front.setBaseX(5120);
				front.setBaseY(1792);
				Actor back = placeAt(153, 16, 4);
				back.activeFlag = activeFlag;
				back.setPosition2(worldX + scratchBox[0], worldY + scratchBox[1]);
				back.setBaseX(7680);
				PlayScreen.instance.finished2 = false;
				playAnim(5);
				setBaseX(6144);
				break;
			}
			case 8:
				PlayScreen.instance.unusedCounter = PlayScreen.levelTarget;
				playAnim(10);
				break;
			case 9:
				worldY = PlayScreen.instance.worldY;
				params[0] = 0;
				setBaseX(6144);
				setOffset(256, 0);
				break;
			case 10:
				worldY = PlayScreen.instance.worldY;
				params[0] = 0;
				setBaseX(6144);
				playAnimReset(11);
				setOffset(256, 0);
				GameManager.changeMusic(10);
				GameManager.queueMusic(12);
				break;
			case 11:
				worldY = PlayScreen.instance.worldY;
				params[0] = 0;
				setBaseX(6144);
				playAnim(0);
				setOffset(256, 0);
				break;
			case 12:
				frame = 20;
				healthMax = 40;
				params[2] = GLLib.randomRange(600, 700);
				params[3] = GLLib.randomRange(100, 180);
				worldX = baseX2 + GameManager.getViewWidth() + 50 << 8;
				// params[3] is a random vertical offset of 100 to 180 pixels above baseY2, applied
				// before the shift to fixed point.
				worldY = baseY2 + params[3] << 8;
				setBase(-256, 0);
				setOffset(-256, 0);
				// Sub-states 12 to 16 and 19 all funnel through 17, which resets params[4] and
				// moves on to 18.
				enterState(17);
				break;
			case 13:
				frame = 20;
				setBase(5120, 0);
				setOffset(256, 0);
				healthMax = 40;
				enterState(17);
				break;
			case 14:
				frame = 200;
				healthMax = 100;
				params[2] = GLLib.randomRange(600, 700);
				params[3] = GLLib.randomRange(100, 180);
				worldX = baseX2 + GameManager.getViewWidth() + 50 << 8;
				worldY = baseY2 + params[3] << 8;
				setBase(-256, 0);
				setOffset(-256, 0);
				enterState(17);
				break;
			case 15:
				frame = 200;
				setBase(5120, 0);
				setOffset(256, 0);
				healthMax = 100;
				enterState(17);
				break;
			case 16:
				enterState(17);
				break;
			case 17:
				params[4] = 0;
				enterState(18);
				break;
			case 18:
				setAnimation(19, 1);
				break;
			case 19:
				frame = 200;
				setBase(5120, 0);
				setOffset(256, 0);
				healthMax = 100;
				enterState(17);
				break;
			default:
				break;
			}
			break;
		case 7:
			switch (subState) {
			case 0:
				playAnimReset(0);
				break;
			case 1:
				clearMove();
				params[0] = 0;
				playAnimReset(GLLib.randomRange(0, 2) + 5);
				break;
			case 2:
				clearFlag2(2097152);
				playAnimReset(7);
				spawnHitEffect();
				break;
			case 3:
				startRecovery();
				break;
			case 4:
				decrementTimer();
				playAnimReset(9);
				addFlag(1);
				break;
			case 5:
				setFlag(2097152);
				setBaseX(-3072);
				playAnim(16);
				break;
			case 6:
				clearMove();
				setAccel(0, 2048);
				break;
			case 7:
				playAnimReset(14);
				clearFlag2(16);
				if (attrs[24] == 0) {
					healthMax = 150;
				} else {
					healthMax = attrs[24];
				}
				chaseRange = 100;
				cooldown = getFrameCount();
				break;
			case 8:
				playAnimReset(14);
				clearFlag2(16);
				healthMax = 70;
				chaseRange = 100;
				cooldown = getFrameCount();
				break;
			case 20:
				PlayScreen.instance.children[17] = null;
				break;
			case 21:
				playAnimReset(0);
				break;
			default:
				break;
			}
			break;
		case 8:
			switch (subState) {
			case 0:
				playAnimReset(0);
				break;
			case 1:
				clearMove();
				params[0] = 0;
				playAnimReset(GLLib.randomRange(0, 2) + 5);
				break;
			case 2:
				clearFlag2(2097152);
				playAnimReset(7);
				spawnHitEffect();
				break;
			case 3:
				startRecovery();
				break;
			case 4:
				decrementTimer();
				playAnimReset(9);
				addFlag(1);
				break;
			case 5:
				setBaseX(2048);
				playAnim(15);
				break;
			case 6:
				clearMove();
				setAccel(0, 2048);
				break;
			case 7:
				playAnimReset(14);
				clearFlag2(16);
				if (attrs[24] == 0) {
					healthMax = 150;
				} else {
					healthMax = attrs[24];
				}
				chaseRange = 100;
				cooldown = getFrameCount();
				break;
			case 8:
				playAnimReset(14);
				clearFlag2(16);
				healthMax = 70;
				chaseRange = 100;
				cooldown = getFrameCount();
				break;
			case 9:
				setFlag(2097152);
				setFrameAction(4, 5);
				break;
			case 10:
				setAccel(2048, 2048);
				break;
			case 20:
				PlayScreen.instance.children[17] = null;
				break;
			case 21:
				playAnimReset(2);
				break;
			default:
				break;
			}
			break;
		case 11:
			switch (subState) {
			case 1:
				worldX = baseX2 << 8;
				worldY = PlayScreen.instance.findGroundY();
				// The base speed is applied only when ground was found. A result of -1 is left in
				// worldY as returned.
				if (worldY != -1) {
					setBase(PlayScreen.instance.baseX + 1280, 0);
				}
				clearFlag2(16);
				break;
			case 2:
				setBase(PlayScreen.instance.baseX, 0);
				if (sprite == GameManager.sprites[1]) {
					playAnim(8);
				}
				params[4] = 0;
				break;
			case 3:
				if (sprite == GameManager.sprites[1]) {
					setFrameAction(9, 5);
					break;
				}
				setFrameAction(6, 5);
				break;
			case 5:
				if (sprite == GameManager.sprites[1]) {
					setX(worldX + toFixed(400));
					setBase(PlayScreen.instance.baseX + 3072, 0);
				} else {
					setBase(PlayScreen.instance.baseX + 1280, 0);
				}
				if (sprite == GameManager.sprites[1]) {
					setFrameAction(18, -86065491);
					break;
				}
				setFrameAction(16, -86065491);
				break;
			case 6:
				clearFlag2(2097152);
				setBaseY(-2048);
				setOffset(0, 512);
				deactivate();
				playAnimReset(45);
				healthMax = 100;
				chaseRange = 130;
				cooldown = getFrameCount();
				break;
			default:
				break;
			}
			break;
		case 13:
			switch (subState) {
			case 0:
				playAnim(29);
				break;
			case 2:
				playAnimReset(12);
				spawnHitEffect();
				break;
			case 3:
				decrementTimer();
				if (params[7] != 1) {
					setFallSpeed((PlayScreen.instance.worldX + 64000 - worldX) / getFrameCount());
				} else if (params[7] == 1) {
					// Type 1 aims further ahead: 94720 is 370 pixels in the same fixed-point
					// units.
					setFallSpeed((PlayScreen.instance.worldX + 94720 - worldX) / getFrameCount());
				}
				setBaseY(0);
				break;
			case 4:
				setBaseX(7168);
				decrementTimer();
				addFlag(1);
				break;
			case 5:
				setBaseX(3584);
				setOffset(0, 1024);
				break;
			case 6:
				setBaseX(3584);
				setBaseY(1536);
				break;
			case 7:
				// Saturating counter: it counts entries into this sub-state but never goes above
				// 2.
				if (++capCounterB >= 2) {
					capCounterB = 2;
				}
				playAnim(29);
				clearFlag2(16);
				break;
			case 8:
				setBaseX(3584);
				playAnim(29);
				break;
			case 9:
				clearMove();
				playAnim(28);
				setBaseX(-2048);
				break;
			case 10:
				clearMove();
				setBaseX(3584);
				setFrameAction(27, 9);
				break;
			default:
				break;
			}
			break;
		case 14:
			switch (subState) {
			case 0:
				playAnimReset(0);
				break;
			case 1:
				setFlag(2097152);
				playAnimReset(0);
				break;
			case 2:
				deactivate();
				clearFlag2(2097152);
				playAnimReset(7);
				spawnHitEffect();
				break;
			case 3:
				deactivate();
				startRecovery();
				break;
			case 4:
				setFrameAction(40, 5);
				break;
			case 5:
				setBaseX(5632);
				delayCounter = 40;
				playAnim(42);
				break;
			case 6:
				playAnimReset(43);
				break;
			case 7:
				clearFlag2(2097152);
				setBaseY(-2048);
				setOffset(0, 512);
				deactivate();
				playAnimReset(46);
				healthMax = 100;
				chaseRange = 130;
				cooldown = getFrameCount();
				break;
			case 8:
				setAccel(2048, 2048);
				playAnim(42);
				break;
			default:
				break;
			}
			break;
		case 15:
			switch (subState) {
			case 0:
				playAnimReset(30);
				break;
			case 2:
				playAnimReset(18);
				spawnHitEffect();
				break;
			case 5:
				if (++capCounterA >= 2) {
					capCounterA = 2;
				}
				setBaseX(-2048);
				playAnim(31);
				break;
			case 6:
				clearMove();
				setAccel(0, 2048);
				playAnim(30);
				break;
			case 9:
				setFlag(2097152);
				setFrameAction(30, 5);
				break;
			default:
				break;
			}
			break;
		case 16:
			switch (subState) {
			case 1:
				setBaseX(3840);
				setOffset(0, 0);
				playAnim(17);
				break;
			case 2:
				// params[11] is a countdown: 4 here, one less each time sub-state 4 starts.
				// Sub-state 11 advances the level segment once it reaches 0.
				params[11] = 4;
				GameManager.shakeScreen(1);
				setFrameAction(20, 4);
				break;
			case 4:
				activate();
				params[11]--;
				PlayScreen.instance.removeFlag(536870912);
				playAnimReset(21);
				break;
			case 5:
				GameManager.playSound(GameManager.randomRange(0, 2) + 27);
				if (params[7] == 3) {
					Actor effect = spawn(161, worldX, worldY, 16, 27, 0, 0);
					effect.activeFlag = activeFlag;
					effect.setFlag(128);
					effect.setFlag(4);
					children[0] = effect;
				} else if (params[7] == 1 && children[0] != null) {
					children[0].setAnimation(28, -1);
				}
				if (LevelSegment.hasPendingSkip()) {
					// At most one segment advance happens here, even if both special types match.
					for (int i = 0; i < 2; i++) {
						if (params[7] == GameManager.specialTypes[i]) {
							LevelSegment.selectNext();
							break;
						}
					}
				}
				playAnimReset(26);
				break;
			case 6:
				params[4] = 0;
				params[5] = 2000;
				enterState(18);
				break;
			case 7:
				if (!Hud.shown) {
					setAnimation(19, 1);
					break;
				}
				setAnimation(18, 1);
				break;
			case 8:
				params[4] = 0;
				params[5] = 3000;
				enterState(1);
				break;
			case 9:
				setAnimation(2, 1);
				break;
			case 10:
				playAnim(17);
				break;
			case 11:
				setFrameAction(18, 4);
				if (params[11] <= 0) {
					LevelSegment.selectNext();
				}
				break;
			case 12:
				// The mirrored layout keeps its position and only sets a speed. Otherwise the
				// actor is placed 120 pixels left of baseX2 plus the scaled fade.
				if (GameManager.mirrored) {
					setBaseX(6144);
				} else {
					setX(toFixed(baseX2 + getScaledFade() - 120));
				}
				playAnim(17);
				break;
			case 13:
				setBaseX(2048);
				setOffset(0, 0);
				playAnim(17);
				break;
			case 14: {
				LevelSegment.setImage(true);
				GameManager.refreshLevel();
				Actor back = placeAt(153, 16, 4);
				back.activeFlag = activeFlag;
				back.setPosition2(worldX + scratchBox[0], worldY + scratchBox[1]);
				back.setBaseX(7680);
				PlayScreen.instance.finished2 = false;
				playAnim(5);
				setBaseX(6144);
				if (children[0] != null) {
					children[0].requestRefresh();
					children[0] = null;
				}
				break;
			}
			case 15:
				if (GameManager.mirrored) {
					setX(toFixed(baseX2 + getScaledFade() + 80));
					setBaseX(3840);
				} else {
					setX(toFixed(baseX2 + getScaledFade() - 120));
				}
				playAnim(17);
				break;
			default:
				break;
			}
			break;
		case 17:
			switch (subState) {
			case 0:
				if (sprite == GameManager.sprites[38]) {
					playAnimReset(0);
					break;
				}
				playAnimReset(0);
				break;
			case 1:
				playAnimReset(2);
				break;
			case 2:
				clearFlag2(2097152);
				if (sprite == GameManager.sprites[38]) {
					playAnimReset(9);
					break;
				}
				playAnimReset(7);
				break;
			case 3:
				deactivate();
				startRecovery();
				break;
			case 4:
				if (sprite == GameManager.sprites[38]) {
					setFlag(1);
					playAnim(0);
					break;
				}
				setBaseX(2560);
				playAnim(15);
				break;
			case 5:
				setFrameAction(4, 4);
				break;
			case 6:
				clearMove();
				params[0] = 0;
				playAnimReset(GLLib.randomRange(0, 2) + 5);
				break;
			case 7:
				decrementTimer();
				playAnimReset(9);
				addFlag(1);
				break;
			case 8:
				clearMove();
				setAccel(0, 2048);
				break;
			case 9:
				setAccel(2048, 2048);
				break;
			case 10:
				playAnimReset(14);
				clearFlag2(16);
				if (attrs[24] == 0) {
					healthMax = 150;
				} else {
					healthMax = attrs[24];
				}
				chaseRange = 100;
				cooldown = getFrameCount();
				break;
			case 11:
				playAnimReset(14);
				clearFlag2(16);
				healthMax = 70;
				chaseRange = 100;
				cooldown = getFrameCount();
				break;
			case 13:
				if (sprite == GameManager.sprites[38]) {
					PlayScreen.instance.params[66] = 0;
					setFrameAction(1, 14);
					break;
				}
				setFrameAction(40, 5);
				break;
			case 14:
				playAnim(2);
				break;
			case 20:
				PlayScreen.instance.children[17] = null;
				break;
			default:
				break;
			}
			break;
		case 18:
			switch (subState) {
			case 1:
				setBaseX(3840);
				setOffset(0, 0);
				playAnim(2);
				break;
			case 2:
				setOffset(0, 0);
				GameManager.shakeScreen(1);
				playAnimReset(3);
				break;
			case 3:
				if (params[7] > 0) {
					decrementTimer();
				}
				// A charge from params[12] is spent only when flag 1 was clear, and flag 1 is then
				// set. Re-entering without the flag being cleared uses nothing more.
				if (params[12] > 0 && !hasFlag2(1)) {
					addFlag(1);
					params[12]--;
					GameManager.playSound(GameManager.randomRange(0, 2) + 22);
				}
				// Once the charges run out, the actor leaves for action state 13 instead of
				// looping animation 7.
				if (params[12] <= 0) {
					setActionState(13);
					break;
				}
				playAnimLoop(7);
				break;
			case 5:
				params[0] = 0;
				params[11]--;
				playAnimReset(9);
				break;
			case 6:
				params[0] = 0;
				params[11]--;
				playAnimReset(4);
				break;
			case 7:
				params[0] = 0;
				playAnim(1);
				break;
			case 8:
				params[0] = 0;
				playAnim(1);
				break;
			case 9:
				playAnimReset(2);
				break;
			case 10:
				// Unlike the path through sub-state 11, this path advances the segment at once and
				// resets the countdown to 2.
				params[11] = 2;
				LevelSegment.selectNext();
				playAnim(0);
				break;
			case 11:
				if (params[11] <= 0) {
					LevelSegment.selectNext();
				}
				params[4] = 0;
				params[5] = 3000;
				playAnim(0);
				break;
			case 12:
				// Each pass costs one from the countdown that sub-state 11 checks.
				params[11]--;
				params[4] = 0;
				params[5] = 5000;
				params[0] = 0;
				playAnim(0);
				break;
			case 13:
				LevelSegment.setImage(true);
				GameManager.refreshLevel();
				playAnimReset(8);
				break;
			case 14:
				params[0] = 0;
				playAnim(1);
				break;
			default:
				break;
			}
			break;
		case 19:
			switch (subState) {
			case 0:
				playAnimReset(47);
				break;
			case 1:
				if (++capCounterD >= 2) {
					capCounterD = 2;
				}
				setFlag(2097152);
				setBaseX(-1536);
				playAnim(47);
				GameManager.playSound(44);
				break;
			case 2:
				playAnimReset(48);
				break;
			case 3:
				finishAttack();
				// Short-circuit order matters. The shield is only consumed when the screen is not
				// busy, and health drops only if no shield was used.
				if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
					PlayScreen.instance.addHealth(-1);
					PlayScreen.handleKey(65);
				}
				setActionState(2);
				break;
			case 4:
				finishAttack();
				break;
			case 5:
				playAnimReset(14);
				clearFlag2(16);
				if (attrs[24] == 0) {
					healthMax = 150;
				} else {
					healthMax = attrs[24];
				}
				chaseRange = 100;
				cooldown = getFrameCount();
				break;
			case 6:
				playAnimReset(14);
				clearFlag2(16);
				healthMax = 70;
				chaseRange = 100;
				cooldown = getFrameCount();
				break;
			case 7:
				clearMove();
				setAccel(0, 2048);
				break;
			default:
				break;
			}
			break;
		case 21:
			switch (subState) {
			case 0:
				playAnimReset(GLLib.randomRange(0, 3) + 0);
				break;
			case 1:
				params[0] = 0;
				playAnimReset(5);
				break;
			case 2:
				clearFlag2(2097152);
				playAnimReset(13);
				spawnHitEffect();
				break;
			case 3:
				startRecovery();
				break;
			case 4:
				decrementTimer();
				playAnimLoop(8);
				addFlag(1);
				break;
			case 8:
				setX(baseX2 + GameManager.getViewWidth() + 150 << 8);
				playAnim(16);
				clearFlag2(16);
				break;
			case 20:
				PlayScreen.instance.children[17] = null;
				break;
			case 21:
				if (params[7] != 3) {
					playAnim(0);
				} else {
					playAnim(attrs[5]);
				}
				setFlag(2097152);
				clearFlag2(16);
				break;
			default:
				break;
			}
			break;
		case 22:
			switch (subState) {
			case 1:
				worldX = baseX2 << 8;
				worldY = PlayScreen.instance.findGroundY();
				if (worldY != -1) {
					setBase(PlayScreen.instance.baseX + 1280, 0);
				}
				clearFlag2(16);
				if (isLevelD()) {
					GameManager.shakeScreen(1);
				}
				break;
			case 2:
				LevelSegment.setImage(true);
				GameManager.refreshLevel();
				playAnimReset(12);
				break;
			case 3:
				GameManager.playSound(GameManager.randomRange(0, 2) + 71);
				// params[7] counts down but never below 0. Sub-state 19 reloads it to 5.
				if (params[7] > 0) {
					params[7]--;
				}
				if (params[12] > 0 && !hasFlag2(1)) {
					addFlag(1);
					params[12]--;
				}
				// The segment advances exactly once, when the charges drop to 2. At 0 the actor
				// switches to action state 2.
				if (params[12] == 2) {
					LevelSegment.selectNext();
				}
				if (params[12] <= 0) {
					setActionState(2);
					break;
				}
				playAnimLoop(14);
				break;
			case 4:
				setBase(PlayScreen.instance.baseX, 0);
				playAnim(1);
				params[4] = 0;
				break;
			case 5:
				clearMove();
				params[0] = 0;
				GameManager.playSound(70);
				playAnimLoop(2);
				break;
			case 6:
				playAnim(6);
				params[4] = 0;
				break;
			case 10:
				playAnimReset(3);
				break;
			case 11:
				removeFlag(1);
				params[0] = 0;
				GameManager.playSound(73);
				playAnimReset(9);
				break;
			case 12:
				GameManager.playSound(73);
				if (isLevelD()) {
					playAnimReset(11);
					break;
				}
				playAnimReset(10);
				break;
			case 13:
				playAnimReset(5);
				break;
			case 14:
				if (!isLevelD()) {
					playAnimReset(8);
				}
				break;
			case 15:
				// Sub-states 15 and 16 shift the actor by 400 (converted by toFixed) in opposite
				// directions, so a 15 followed by a 16 returns it to where it started.
				setX(worldX + toFixed(400));
				playAnimReset(7);
				break;
			case 16:
				setX(worldX - toFixed(400));
				params[4] = 0;
				playAnimReset(6);
				break;
			case 17:
				GameManager.playSound(74);
				playAnimReset(13);
				break;
			case 18:
				GameManager.playSound(70);
				playAnimReset(15);
				break;
			case 19:
				params[7] = 5;
				playAnim(6);
				break;
			case 25:
				playAnimReset(6);
				break;
			default:
				break;
			}
			break;
		case 23:
			switch (subState) {
			case 0:
				playAnimReset(8);
				break;
			case 1:
				clearMove();
				params[0] = 0;
				GameManager.playSound(73);
				playAnimReset(23);
				if (children[0] != null) {
					children[0].requestRefresh();
				}
				break;
			case 2:
				clearFlag2(2097152);
				playAnimReset(21);
				break;
			case 3:
				startRecovery();
				break;
			case 4:
				decrementTimer();
				playAnimReset(20);
				addFlag(1);
				break;
			case 5:
				if (++capCounterC >= 2) {
					capCounterC = 2;
				}
				setFlag(2097152);
				setBaseX(-3072);
				playAnim(18);
				break;
			case 6:
				clearMove();
				setAccel(0, 2048);
				break;
			case 7:
				playAnimReset(6);
				clearFlag2(16);
				if (attrs[24] == 0) {
					healthMax = 150;
				} else {
					healthMax = attrs[24];
				}
				chaseRange = 100;
				cooldown = getFrameCount();
				break;
			case 8:
				playAnimReset(6);
				clearFlag2(16);
				healthMax = 70;
				chaseRange = 100;
				cooldown = getFrameCount();
				break;
			case 9:
				clearMove();
				GameManager.playSound(74);
				playAnimReset(24);
				break;
			case 20:
				clearFlag2(2097152);
				PlayScreen.instance.children[17] = null;
				break;
			case 21:
				playAnimReset(22);
				break;
			default:
				break;
			}
			break;
		case 25:
			switch (subState) {
			case 0:
				playAnim(10);
				break;
			case 1: {
				setFrameAction(31, 3);
				GameObject child = placeAt(13, 14, 9);
				child.resetAnimation(child.getAnimId(), -1, true);
				child.activeFlag = activeFlag;
				children[0] = child;
				break;
			}
			case 2:
				activate();
				playAnimReset(10);
				spawnHitEffect();
				break;
			case 3:
				setFrameAction(30, 4);
				break;
			case 4:
				removeFlag(64);
				GameManager.playSound(21);
				params[0]++;
				children[0].setAnimation(10, -1);
				// Same pattern as type 3: params[0] is counted first, so sub-state 7 follows only
				// while fewer than two passes have happened.
				setFrameAction(10, isIdleReady() ? 7 : 5);
				break;
			case 5:
				activate();
				playAnimReset(10);
				break;
			case 6:
				// The bonus target is offered only outside game mode 7, tutorial, replay and demo,
				// on difficulty 0, and only on a retry or on a stage other than 93, 95, 97, 99 and
				// 101. Since difficulty is already 0, the inner difficulty test never decides
				// anything. Otherwise the actor and its child are removed.
				if (GameManager.gameMode != 7 && GameManager.bonusAvailable && !GameManager.isTutorial()
						&& !GameManager.isReplay() && !GameManager.isDemo() && GameManager.difficulty == 0
						&& (GameManager.difficulty != 0 || GameManager.retryCount != 0
								|| GameManager.stageId != 95 && GameManager.stageId != 93 && GameManager.stageId != 99
										&& GameManager.stageId != 101 && GameManager.stageId != 97)) {
					GameManager.targetPending = true;
				} else {
					requestRefresh();
					// Relies on children[0] having been set in sub-state 1.
					children[0].requestRefresh();
				}
				// Cleared on both paths, so only the first actor to reach this sub-state in a run
				// can raise the target.
				GameManager.bonusAvailable = false;
				activate();
				playAnim(10);
				break;
			case 7:
				setAnimation(10, 3);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * True while fewer than two passes have been counted in params[0].
	 */
	private boolean isIdleReady() {
		return params[0] < 2;
	}

	/**
	 * Like isIdleReady, but only for actors whose attrs[5] is 2.
	 */
	private boolean isSecondaryReady() {
		return attrs[5] == 2 && params[0] < 2;
	}

	/**
	 * Hits the enemies and objects whose boxes overlap this actor's hit box.
	 */
	private void checkHits() {
		// The hit box is computed once and reused against every enemy and object.
		computeBox(hitBox, 0);
		int[] box = hitBox;
		for (int i = 0; i < enemyCount; i++) {
			Actor enemy = (Actor) enemies[i];
			if (enemy == null) {
				break;
			}
			// The enemy list is packed, so the first null entry ends the scan. A hit needs an idle
			// enemy (sub-state 0) of kind 0, 2, 3 or 4 that overlaps the hit box and stands inside
			// boundsRect.
			if ((enemy.attrs[7] == 0 || enemy.attrs[7] == 4 || enemy.attrs[7] == 2 || enemy.attrs[7] == 3)
					&& enemy.subState == 0 && overlaps(enemy.hurtBox, box)
					&& isInside(enemy.worldX, enemy.worldY, boundsRect)) {
				enemy.spawn(4, worldX, worldY, 14, 0, 0, 0);
				PlayScreen.instance.setHit(true);
				enemy.setActionState(1);
				enemy.onHit();
			}
		}
		for (int i = 0; i < objectCount; i++) {
			Actor other = (Actor) objects[i];
			if (other != null && other != this && !other.hasFlag(16)) {
				// bodyBox is shared scratch space and is overwritten for each object before its
				// tests.
				other.computeBox(bodyBox, 0);
				int[] otherBox = bodyBox;
				// Objects already in sub-states 2 to 4 are skipped, so one that is already
				// reacting is not hit again.
				if (!other.hasFlag2(4) && !isEmptyBox(otherBox) && isInside(other.worldX, other.worldY, boundsRect)
						&& overlaps(otherBox, box) && other.subState != 2 && other.subState != 3
						&& other.subState != 4) {
					other.addFlag(4);
					other.spawn(4, other.worldX, other.worldY, 14, 0, 0, -95);
					GameManager.playHitSound(56);
					// Only types outside this list are forced into sub-state 4. The listed types
					// still get the flag, effect and sound, but keep their own state.
					if (other.params[8] != 12 && other.params[8] != 13 && other.params[8] != 14
							&& other.params[8] != 8 && other.params[8] != 3 && other.params[8] != 25
							&& other.params[8] != 16 && other.params[8] != 6 && other.params[8] != 17
							&& other.params[8] != 20 && other.params[8] != 22 && other.params[8] != 18
							&& other.params[8] != 15 && other.params[8] != 11) {
						other.setActionState(4);
					}
				}
			}
		}
	}

	/**
	 * True for sub-states 12 to 19.
	 */
	private boolean isScriptedSubState() {
		boolean result;
		switch (subState) {
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
			result = true;
			break;
		default:
			result = false;
			break;
		}
		return result;
	}
}
