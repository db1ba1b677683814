/*
 * Runs the player of a side-scrolling runner: one object, kept in instance, that moves, collides
 * with the tile map, attacks actors and collects their drops, while static fields hold run-wide
 * state (encoded coins, gems and scores, power-up bits and timers, upgrade levels) for GameManager
 * and the HUD. Each tick, message 0 counts timers down, moves the body in applyOffsets, pushes it
 * out of tiles in updateCollision, then runs updateOnGround, updateAirborne or the dying branch by
 * subState2. State changes run leave steps in onStateLeave and enter steps in message 4. Positions
 * use 256 units per pixel and 32 px (8192-unit) tiles.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

public final class PlayScreen extends Actor
{
	/**
	 * The live player. The static helpers read it directly, so isRacing, isBusy, addCoins and the
	 * rest need a player to exist; resetAll2 sets it back to null.
	 */
	static PlayScreen instance;
	/**
	 * Ticks left of the hurt time a hit starts (addHealth); Actor's hits pass over a player hurt
	 * this recently.
	 */
	static int damageTimer;
	/**
	 * Ticks counted by applyOffsets toward the next base-speed step; a step's tick count is
	 * subtracted rather than zeroed, so any overshoot carries into the next step.
	 */
	private static int speedTicks;
	/**
	 * Points granted by spawnBubble in challenge mode; endless scoring adds them on top of
	 * distance, coins and kills.
	 */
	static int scoreBonus;
	static int comboCount;
	static int spareCounter;
	/**
	 * Bit set of running power-ups (1, 2, 8 and 16). Each bit has its own elapsed time and
	 * duration in powerUpElapsed and timers at slots 0, 1, 3 and 4, and clearPowerUp removes one
	 * bit at a time.
	 */
	private static int activePowerUps;
	/**
	 * Score recomputed by updateScore at the end of every update tick and read back through
	 * getScoreSnapshot2.
	 */
	private static int currentScore;
	/**
	 * Colour of a one-paint full-screen fill that drawPendingEffect shows and then resets to -1;
	 * tryPickup sets it when the combo reaches step 4.
	 */
	private static int pendingEffect;
	/**
	 * Encoded with GameManager.encode. chooseBonusSlots reads the decoded value as a level that
	 * picks the spawnPercents entry, level 1 being the first.
	 */
	static int coinCount;
	/**
	 * Encoded gem count; reset gives three when perk 4 is owned, and useGem takes one away.
	 */
	private static int gemCount;
	/**
	 * Milliseconds left of the hit flash, set to 2000 by startFlash and lowered by the frame time
	 * each tick; drawFlash fades it over the last 1000.
	 */
	private static int flashTimer;
	/**
	 * Counts the first two paints of a flash, which fill the whole screen in one colour and then
	 * another.
	 */
	private static int flashPhase;
	/**
	 * Set once the boss intro (substate 8) has covered 16000 of distance; until then isInputLocked
	 * can hold in endless mode.
	 */
	private static boolean bossDefeated;
	static int shieldCharges;
	static int magnetCharges;
	/**
	 * Run speed in fixed point: 4608 is 18 px per tick at 100 percent. The grounded run eases
	 * baseX toward it by speedStep per tick.
	 */
	static int baseSpeed = 4608;
	/**
	 * Speed cap while accelerating on land (applyOffsets) and the floor during swings; updateSpeed
	 * sets it back to 4608.
	 */
	private static int minSpeed = 4608;
	/**
	 * The water counterpart of baseSpeed, 30 px per tick, used both as the target and as the cap
	 * while isInWater holds.
	 */
	private static int maxSpeed = 7680;
	/**
	 * A swing ends early once baseX falls below this value (2 px per tick).
	 */
	private static int slowThreshold = 512;
	/**
	 * Sideways push given on entering a swing slower than minSpeed. Each swing entry then
	 * recomputes it as speedPercent * 512 / 100 * radius / 400, so speedPercent 100 with a 200 px
	 * radius gives 256.
	 */
	private static int turnSpeed = 512;
	/**
	 * Per-tick speed change when easing toward a target speed, and also the dead band around it:
	 * within 200 of baseSpeed the speed snaps to it.
	 */
	private static int speedStep = 200;
	/**
	 * Set by a jump (enter 10) or by a swing held more than 8 frames before an air attack; an air
	 * attack entered with it set stays level (clearVerticalMove) instead of falling.
	 */
	private static boolean pendingFlag = false;
	/**
	 * Set when the kill of certain actor kinds (attrs[7] of 1, 3, 4, 5, 10 or 25) is counted; from
	 * then on scoreC stops following distance.
	 */
	static boolean collectedFlag = false;
	/**
	 * Distance offset at the run's start, or -1 while distance is not tracked; message 2 skips
	 * every distance update in that case.
	 */
	static Counter distanceStart = new Counter();
	/**
	 * Pixels covered this run, rebuilt on each paint as distanceBase - distanceStart + the
	 * player's x in pixels; it is divided by 32 for display and scoring.
	 */
	static Counter distance = new Counter();
	/**
	 * Copies of distance that stop updating: scoreA follows it only on difficulties other than 0,
	 * scoreB only until the first kill, and scoreC only until collectedFlag is set.
	 */
	static Counter scoreA = new Counter();
	static Counter scoreB = new Counter();
	static Counter scoreC = new Counter();
	static Counter distanceBase = new Counter();
	/**
	 * Encoded best combo of the run; updateSpeedBar raises it, and non-endless scoring counts it
	 * four times.
	 */
	private static Counter levelCounter = new Counter();
	/**
	 * Encoded coin bank, changed through setCoinsBank and spendCoins and read by getCoinsBank.
	 */
	private static Counter coinsBank = new Counter(0);
	static Counter targetScore = new Counter(GameManager.defaultTarget.getValue());
	/**
	 * Ticks that substate 27 gives the player to answer the combo prompt before the run ends.
	 */
	private static int respawnDelay = 75;
	private static int respawnTimer = 0;
	static boolean eventFlag = false;
	/**
	 * Lowest y the point 117 px above posY2 may reach this tick: the bottom of the nearest tile id
	 * 1 above the head, or one tile under the camera top when none is found. Message 0 recomputes
	 * it before moving.
	 */
	private static int ceilingY = 0;
	/**
	 * collisionRect[1] as of the last tick in view 1; swing exits correct posY2 by the difference
	 * from it.
	 */
	private static int camOffset = -14976;
	/**
	 * Index into a running speed-effect table, or Integer.MIN_VALUE while none runs; updateSpeed
	 * and message 0 branch on whether it is non-negative.
	 */
	private static int effectIndex = Integer.MIN_VALUE;
	/**
	 * Encoded coins collected this run (addCoins, setTotalCoins); both score formulas add them.
	 */
	private static Counter totalCoins = new Counter();
	/**
	 * Encoded upgrade levels; loadPowerUpDurations decodes them to pick each power-up's duration.
	 */
	static int speedUpgradeLevel = 0;
	static int jumpUpgradeLevel = 0;
	static int lanePad = 0;
	static int shieldUpgradeLevel = 0;
	static int magnetUpgradeLevel = 0;
	static boolean resumeFlag = false;
	/**
	 * Two animation ids. isSpecialTile tests the current animation against them, and randomSpecial
	 * picks one of them at random.
	 */
	private static short[] specialTileIds = { 75, 76 };
	/**
	 * Percent chance, by chance level 1 to 5, that a hit opening the combo becomes a bonus hit in
	 * tryPickup; levels above 5 and maxedChance use 50.
	 */
	private static byte[] bonusChances = { 10, 20, 30, 40, 50 };
	/**
	 * Percent of drop slots that chooseBonusSlots marks, by coin level 1 to 5; higher levels and
	 * maxedCoinBonus use 75.
	 */
	private static byte[] spawnPercents = { 25, 35, 45, 60, 75 };
	/**
	 * Attack animations per combo step 0 to 4 (wallCount); a step with two entries picks one of
	 * them at random.
	 */
	static final short[][] defaultFrames = { { 63 }, { 65 }, { 68 }, { 70 }, { 71, 72 } };
	/**
	 * Second set for steps 0 to 3, chosen half the time when a combo starts on the ground.
	 */
	private static short[][] alternateFrames = { { 81 }, { 82 }, { 83 }, { 84 }, { 71, 72 } };
	/**
	 * Pairs of (attack animation, follow-up): once a hit lands, tryAction swaps the first for the
	 * second at the same frame.
	 */
	private static short[][] actionFrames = { { 63, 64 }, { 65, 66 }, { 67, 68 }, { 69, 70 } };
	/**
	 * Endless-mode weights of distance/32, coins and kills in updateScore.
	 */
	private static int scoreMultA = 1;
	private static int scoreMultB = 1;
	private static int scoreMultC = 50;
	static int jumpStrength = 25;
	/**
	 * Points a power-up pickup is worth when it arrives during a race, where activatePowerUp turns
	 * it into spawnBubble.
	 */
	static int queueDelay = 100;
	/**
	 * Whole-number score multiplier; difficulties 4 and 5 add bonusPercentA and bonusPercentB
	 * percent on top of it.
	 */
	static int scoreScale = 1;
	private static int bonusPercentA = 15;
	private static int bonusPercentB = 25;
	/**
	 * Coins still to emit from above the player, one every second tick; spawnCooldown counts the
	 * gap.
	 */
	private static int spawnCount2 = 0;
	private static int spawnCooldown = 0;
	/**
	 * Progress marker, 372 minus the remaining share of the level on a 372 scale, set by
	 * recalcDistance.
	 */
	static int pendingEffect2 = 0;
	/**
	 * Distance at the last recalcDistance.
	 */
	static Counter lastDistance = new Counter();
	/**
	 * Rows of {distance/32 limit, interval}: applyOffsets uses the first row whose limit is not
	 * below distance/32 and raises the base speed every interval*32 ticks. Example: a distance/32
	 * of 5000 falls in row 2 (limit 6750), so there is a step every 180*32 = 5760 ticks; past
	 * 10000 there are no more steps.
	 */
	private static int[][] speedTiers = { { 300, 300 }, { 4050, 150 }, { 6750, 180 }, { 8750, 200 }, { 10000, 250 } };
	/**
	 * The frame set the current combo draws from; pickAnimation switches it at step 0 and in the
	 * air.
	 */
	private static short[][] currentFrames = PlayScreen.defaultFrames;
	/**
	 * Encoded chance level that picks the bonusChances entry.
	 */
	static int chanceLevel = 0;
	/**
	 * The cursor's world point in fixed point, x then y, drawn while state flag 268435456 is set.
	 */
	static int coinCount2;
	static int gemCount2;
	/**
	 * The object a script's marker stands on, or -1 when it marks a point.
	 */
	static int markerOwner = -1;
	public static boolean soundOn;
	public static boolean musicOn;
	/**
	 * Counts revivals: each entry into substate 48 adds one.
	 */
	static Counter runStats;
	public static int runStatus;
	/**
	 * Milliseconds spent in the airborne activity, added each time the player returns to the
	 * ground.
	 */
	private static long playTimeMs;
	/**
	 * Airborne spells that start while getPackedLow is 35 and no hold is active, counted once per
	 * spell.
	 */
	private static int retryCount;
	static int levelTarget;
	private static boolean forceRaceAnim;
	/**
	 * Ticks loaded into pauseCooldown when a race ends.
	 */
	private static int autoSaveDelay;
	/**
	 * Races started this run; startRace adds one.
	 */
	private static int wallHits;
	static int bonusA;
	static int bonusB;
	static int bonusC;
	/**
	 * Activations per power-up slot (0, 1, 3 and 4 by bit); slot 2 takes the gems spent.
	 */
	private static int[] upgradeCounts;
	/**
	 * Milliseconds each active power-up has run, by slot.
	 */
	private static int[] powerUpElapsed;
	/**
	 * Durations per slot, written by loadPowerUpDurations and decoded with GameManager.decode
	 * whenever they are compared.
	 */
	static int[] timers;
	public static int characterId;
	public static int difficulty;
	public static int stage;
	/**
	 * Scratch boxes of updateHook: the player's attack box and the box of the actor it tests.
	 */
	private static int[] attackBox = new int[4];
	private static int[] targetBox = new int[4];
	/**
	 * Objects the player can hang under: checkClimb drops the player from a climb while one spans
	 * its x above its top.
	 */
	static GameObject[] blockers = new GameObject[8];
	/**
	 * Entries of blockers in use; checkClimb reads only the first blockerCount.
	 */
	static int blockerCount;
	/**
	 * Set by computeTileEdge while moving vertically or standing on a slope tile (12 to 17);
	 * updateCollision pushes the body up out of the ground or down from a ceiling only while it
	 * holds.
	 */
	private boolean onSlope;
	private Actor attachedTarget;
	/**
	 * Pixels from the body's centre to the bottom of the screen, widened for zoom; below zero the
	 * player has left the screen.
	 */
	int distanceAhead;
	/**
	 * 1 while a race runs, 0 otherwise; startRace and finishRace switch it.
	 */
	public int raceState;
	/**
	 * Tile ids around the body, recorded by computeTileEdge, updateCollision and updateTileFlags:
	 * above the head, below the feet, and one tile left and right at foot level. tileFront is the
	 * highest id met by the wall scan.
	 */
	private int tileAbove;
	private int tileBelow;
	private int tileBehind;
	private int tileFront;
	private int tileLeft;
	private int tileRight;
	/**
	 * tileBelow as it stood at the end of the previous tick, so ground checks can tell that a tile
	 * was just left.
	 */
	private int lastTileBelow;
	/**
	 * When set, the next tick skips updateCollision; states that place the player themselves
	 * (climbs, swings, grabs) set it, and message 0 clears it.
	 */
	private boolean forceRefresh;
	private boolean pauseRequested;
	/**
	 * Beam endpoints for the grab line: the target point as first seen and as updated, and the
	 * player's point when the beam started.
	 */
	private int hookTargetStartX;
	private int hookTargetStartY;
	private int hookTargetX;
	private int hookTargetY;
	private int hookStartX;
	private int hookStartY;
	private Actor grabTarget;
	int unusedCounter;
	/**
	 * True once a beam has started; hookDistance then grows by 50 each update, and the end sprite
	 * shows while it is still shorter than the measured length.
	 */
	private boolean hooking;
	private int hookDistance;
	/**
	 * True while airborne with a hold active and less than 200 px between the body and the screen
	 * bottom.
	 */
	boolean nearEnd = false;
	boolean spareFlag = false;
	/**
	 * Ticks of hover left in substate 39 after a connected air attack.
	 */
	private int landDelay = 0;
	/**
	 * Whether the current attack has hit something; it drives tryAction's follow-up and the chain
	 * decisions.
	 */
	private boolean hitConnected = false;
	/**
	 * Timestamp for playTimeMs; timerPaused and timerStarted gate when the airborne time and
	 * retryCount are counted.
	 */
	private long lastTimeMs = 0L;
	private boolean timerPaused = true;
	private boolean timerStarted = true;
	/**
	 * Counts down each tick and rests at 0; finishRace sets it to autoSaveDelay.
	 */
	int pauseCooldown = 0;
	/**
	 * Combo step 0 to 4 of the attack chain, used as an index into currentFrames; pickAnimation
	 * starts over at 0 when it reaches 5 or the lock target is lost.
	 */
	int wallCount = 0;
	/**
	 * Ticks counted toward a blink one second away, or -1 while none is due.
	 */
	int pendingTimer = -1;
	/**
	 * Blink period and paints left (startBlink); getOpacity counts blinkTicks down on each paint.
	 */
	private int blinkPeriod;
	private int blinkTicks;
	/**
	 * The player's speed in pixels per tick above which the camera's scroll speed ramps up faster
	 * (Actor.updateCameraTarget): the run speed.
	 */
	static int runSpeedThreshold = baseSpeed >> 8;
	/**
	 * Set when an attacker's hit has left the player dead.
	 */
	static boolean stunned;
	/**
	 * The item the player holds; its kind (GameManager.getItemKind) moves the HUD's item cell.
	 */
	static int currentItem;
	
	/**
	 * Initial values of the run-wide static state; resetState2 puts most of the counters back
	 * between runs.
	 */
	static
	{
		int[] slots = { 0, 0, 0 };
		coinCount2 = 0;
		gemCount2 = 0;
		soundOn = true;
		musicOn = true;
		runStats = new Counter();
		runStatus = 0;
		playTimeMs = 0L;
		retryCount = 0;
		levelTarget = 10000;
		forceRaceAnim = false;
		autoSaveDelay = 60;
		wallHits = 0;
		bonusA = 0;
		bonusB = 0;
		bonusC = 0;
		upgradeCounts = new int[5];
		powerUpElapsed = new int[5];
		timers = new int[5];
		characterId = 0;
		difficulty = 0;
		stage = 0;
	}
	
	/**
	 * Draws the beam from the player's hand point (posX2 plus the first two collisionRect values)
	 * to a world point, both clamped to the screen. The end point passes through GLLib.bc and bd
	 * and is read back with dH and dI, so the beam end and the optional end sprite (sprite 18,
	 * frame 7) use the value GLLib holds.
	 */
	private void drawCursor(final int dstX, final int dstY, final boolean b1, final boolean b2, final boolean drawEnd) {
		final int n = posX2 + collisionRect[0];
		final int n2 = posY2 + collisionRect[1];
		final int dc = getClampedX(n);
		final int dd = getClampedY(n2);
		final int dc2 = getClampedX(dstX);
		final int dd2 = getClampedY(dstY);
		GLLib.bc(dc2);
		GLLib.bd(dd2);
		drawBeam(dc, dd, GLLib.dH(), GLLib.dI(), true);
		if (drawEnd) {
			GameManager.sprites[18].paintSpriteTransform(GLLib.yg, 7, 0, GLLib.dH(), GLLib.dI(), 0);
		}
	}
	
	/**
	 * Walks a traceLine result (count in entry 0, cells packed as column << 16 | row from entry 2
	 * on) to the first tile id of 9 or more, moves the body against it on the axes chosen by b2
	 * (x) and b3 (y), and returns true; it returns false when the line meets nothing solid.
	 */
	private boolean checkSlope(final int[] array, final boolean b, final boolean b2, final boolean b3) {
		int i = 2;
		while (i <= array[0]) {
			final int n = array[i] >> 16;
			final int n2 = array[i] & 0xFFFF;
			final int tile = GameManager.tileAt(n, n2);
			if (tile < 9) {
				i++;
				continue;
			}
			final int n3 = n << 5;
			final int n4 = n2 << 5;
			int n5;
			int n6;
			// A one-way platform met while not rising puts the player at its centre.
			if (isPlatformTile(tile) && !b) {
				n5 = n3 + 16;
				n6 = n4 + 16;
			}
			else {
				// Moving right puts the body's right edge one pixel past the tile's left edge;
				// moving left puts its left edge at the tile's left plus 30.
				n5 = boundsLeft >= 0 ? (posX2 - bounds2[2] >> 8) + (n3 + 1) : (posX2 - bounds2[0] >> 8) + (n3 + 32 - 2);
				// Vertically, a rising body gets its top at the tile's top plus 30, and any other
				// body gets its bottom at the tile's top plus one.
				n6 = b ? boundsTop >= 0 ? n4 + 1 + (posY2 - bounds2[3] >> 8) : n4 + 32 - 2 + (posY2 - bounds2[1] >> 8)
						: n4 + 1 + (posY2 - bounds2[3] >> 8);
			}
			if (b2) {
				setX(n5 << 8);
			}
			if (b3) {
				setY(n6 << 8);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Keeps the body out of solid tiles after a move. Steps of 31 px or more are traced cell by
	 * cell from accumX, accumY so a fast player cannot pass through a tile; then ground or ceiling
	 * overlap is resolved while on a slope, and a wall ahead is found by scanning the column one
	 * pixel right of the body.
	 */
	private void updateCollision(final boolean b) {
		final int one = 1;
		// 7936 is 31 px, just under a tile, so any slower step cannot skip over a whole tile.
		final boolean fastX = Math.abs(boundsLeft) >= 7936;
		final boolean fastY = Math.abs(boundsTop) >= 7936 || Math.abs(posY2 - accumY) >= 7936;
		if (fastX || fastY) {
			// A type-0 body rising in the airborne activity traces from its top edge so that
			// ceilings are caught.
			final boolean rising = fastY && type == 0 && subState2 == 2 && boundsTop < 0;
			final int movingLeft = fastX && boundsLeft < 0 ? 1 : 0;
			final int movingDown = fastX && boundsTop > 0 ? 1 : 0;
			int sideHit;
			// The side trace (sideHit) is used only when just the horizontal step is fast and the
			// move goes left or down; it runs 31 px above the feet along the leading edge.
			if (movingLeft == 0 && movingDown == 0 || fastY) {
				sideHit = 0;
			}
			else {
				sideHit = 1;
			}
			final int x1 = accumX + getCenterX() - posX2 >> 8;
			final int x2 = (sideHit != 0 ? movingLeft != 0 ? bounds2[0] : bounds2[2] : getCenterX()) >> 8;
			int y1 = (rising && boundsTop < 0 ? accumY + bounds2[1] - posY2 : accumY) >> 8;
			int y2 = (rising && baseY < 0 ? bounds2[1] : posY2) >> 8;
			if (sideHit != 0) {
				y1 = accumY - 8192 + 256 >> 8;
				y2 = posY2 - 8192 + 256 >> 8;
			}
			// A horizontal-only trace that met nothing is retried at the centre height or at the
			// head, whichever has a solid tile at the current x, and only x is corrected.
			if (!checkSlope(traceLine(x1, y1, x2, y2), rising, fastX, fastY) && fastX && !fastY) {
				if (GameManager.tileAtWorld(posX2, getCenterY()) >= 9) {
					checkSlope(traceLine(x1, (posY2 - getCenterY() >> 8) + y1, x2, getCenterY() >> 8), false, fastX, false);
				}
				else if (GameManager.tileAtWorld(posX2, bounds2[1]) >= 9) {
					checkSlope(traceLine(x1, (bounds2[1] - posY2 >> 8) + y1, x2, bounds2[1] >> 8), true, fastX, false);
				}
			}
		}
		final int edge = computeTileEdge();
		int topPixel = bounds2[1] >> 8;
		final int above = GameManager.tileAtWorld(posX2, bounds2[1] - 256);
		final int below = GameManager.tileAtWorld(posX2, bounds2[3] + 256);
		// Only on a slope: a solid tile under the feet lifts the body by the sink depth, and
		// ceiling tile 28 pushes it down below that tile.
		if (onSlope) {
			if (below >= 9 && baseY >= 0) {
				setY(posY2 - edge);
				if (baseY <= 0) {
					baseY = baseY >> 1;
				}
			}
			else if (above >= 9 && above != 23 && above == 28) {
				final int y = posY2;
				topPixel--;
				// Example: a top at pixel 100 gives topPixel 99, and 99 % 32 = 3, so the body
				// moves 29 px down.
				setY(y + (32 - topPixel % 32 << 8));
				if (baseY <= 0) {
					baseY = baseY >> 1;
				}
			}
		}
		handleEvent(5, -1, -1);
		// Wall scan: one pixel past the right edge, from the top to 16 px above the feet in tile
		// steps, keeping the highest id seen. The first solid tile that is neither a platform nor
		// 23 blocks.
		final int x = (bounds2[2] >> 8) + 1;
		int y = bounds2[1] >> 8;
		final int yEnd = (bounds2[3] >> 8) - 16;
		int prevTile = 0;
		int blocked = 0;
		int tile;
		int shift;
		while (true) {
			if (y > yEnd) {
				tile = prevTile;
				shift = 0;
				break;
			}
			tile = GameManager.tileAtPixel(x, y);
			if (tile > prevTile) {
				if (tile >= 9 && !isPlatformTile(tile) && tile != 23 && (tile == 28 || tile != 28)) {
					blocked = 1;
				}
			}
			else {
				tile = prevTile;
			}
			if (blocked != 0) {
				// shift is how far the probe sits inside its tile column; backing off by it and
				// one more pixel leaves the edge just clear. Example: a probe at x 1000 is 8 px
				// in, so the body moves 9 px left.
				shift = x % 32 << 8;
				break;
			}
			y += 32;
			prevTile = tile;
		}
		// Bodies 63 px wide or more also test one tile back on the last row when moving right, and
		// a block is dropped while moving left.
		if (type == 0 && bounds2[2] - bounds2[0] >> 8 >= 63) {
			if (blocked == 0 && baseX > 0) {
				y -= 32;
				tile = GameManager.tileAtPixel(x - 32, y);
				if (tile >= 9 && !isPlatformTile(tile) && tile != 23 && (tile == 28 || tile != 28)) {
					shift = x % 32 + 32 << 8;
					blocked = 1;
				}
			}
			if (blocked != 0) {
				blocked &= baseX < 0 ? 0 : one;
			}
		}
		// The push-back can move the body off or onto a slope, so the sink depth is taken again.
		if (blocked != 0) {
			setX(posX2 - shift - 256);
			final int edge2 = computeTileEdge();
			if (onSlope && below >= 9) {
				setY(posY2 - edge2);
			}
		}
		handleEvent(5, -1, -1);
		tileBelow = below;
		tileBehind = 0;
		tileFront = tile;
	}
	
	/**
	 * While no player exists nothing changes, soundOn included.
	 */
	public static void setSoundEnabled(final boolean enabled) {
		if (instance != null) {
			if (enabled) {
				GameManager.enableSound();
			}
			else {
				GameManager.disableSound();
			}
			PlayScreen.soundOn = enabled;
		}
	}
	
	/**
	 * Draws only in game mode 14: four lines one pixel apart during an attack phase, otherwise
	 * two, each strewn with sparks.
	 */
	private static void drawBeam(final int x1, final int y1, final int x2, final int y2, final boolean visible) {
		if (GameManager.gameMode == 14) {
			GLLib.bo(12968179);
			if (visible) {
				if (instance != null && instance.isAirbornePhase()) {
					for (int i = -1; i <= 2; i++) {
						GLLib.b(x1, y1 + i, x2, y2 + i);
						drawSparks(x1, y1 + i, x2, y2 + i);
					}
				}
				else {
					GLLib.b(x1, y1, x2, y2);
					drawSparks(x1, y1, x2, y2);
					GLLib.b(x1 + 1, y1, x2 + 1, y2);
					drawSparks(x1 + 1, y1, x2 + 1, y2);
				}
			}
		}
	}
	
	/**
	 * Runs the leave steps of a state change. The old activity and the old substate are handled
	 * only if they differ from the next ones; -86065491 stands in for an unchanged part and
	 * matches no case.
	 */
	private void onStateLeave(final int nextActivity, final int nextSubstate) {
		int leftSubstate = -86065491;
		final int leftActivity = subState2 != nextActivity ? subState2 : -86065491;
		if (subState != nextSubstate) {
			leftSubstate = subState;
		}
		switch (leftActivity) {
			// Leaving the grounded activity drops the horizontal offset, keeps the vertical
			// acceleration, and gives a pending catch-up (params[57]) a starting speed of 17 px.
			case 1:
				setOffset(0, accelY2);
				clearFlag2(2097152);
				if (params[57] != 0) {
					baseX = 4352;
				}
				break;
			default:
				break;
		}
		switch (leftSubstate) {
			// Leaving the run sets the speed back to baseSpeed.
			case 1:
				baseX = baseSpeed;
				setOffset(0, 0);
				break;
			case 2:
				params[50] = 0;
				break;
			case 13:
			case 30:
				// Leaving a swing past its midpoint grants half a second (ANIM_FPS / 2 ticks) of
				// the recovery countdown params[50]; in either case the speed is capped at
				// minSpeed.
				if (posX2 > params[45]) {
					params[50] = Features.ANIM_FPS >> 1;
				}
				else {
					params[50] = 0;
				}
				baseX = Math.min(baseX, minSpeed);
				accelX2 = 0;
				updateSpeed();
				break;
			case 31:
				// The fall speed at the end of an air attack is kept for the next one, which caps
				// and reapplies it on entering 31.
				params[53] = baseY;
				break;
			case 35:
				baseX = Math.min(baseX, minSpeed);
				accelX2 = 0;
				updateSpeed();
				break;
			case 36:
				clearFlag2(268435456);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Triangle wave over GameManager.waveTimer, which is wrapped in place to one period. The peak
	 * is n*105/n2 + 150 and half the period is n*350 + 1500. Example: n 2 and n2 7 give peak 180
	 * and half period 2200, so a timer of 1100 or of 3300 gives 90. n2 must not be 0.
	 */
	static int computeWave(final int n, final int n2) {
		final int n3 = n * 105 / n2 + 150;
		final int n4 = n * 350 + 1500;
		return (GameManager.waveTimer %= n4 << 1) < n4 ? n3 * GameManager.waveTimer / n4
				: n3 * ((n4 << 1) - GameManager.waveTimer) / n4;
	}
	
	/**
	 * Counters are stored encoded; loadTarget decodes into the caller's Counter and saveTarget
	 * encodes from it.
	 */
	static void loadTarget(final Counter counter) {
		counter.setValue(GameManager.decode(targetScore.getValue()));
	}
	
	static void saveTarget(final Counter counter) {
		targetScore.setValue(GameManager.encode(counter.getValue()));
	}
	
	/**
	 * Rebuilds bounds2 for the current frame: step gives a default box, and a frame that has
	 * elements replaces it with its rectangle, turned from x, y, width, height into corner form
	 * and then widened by expandBounds.
	 */
	private void updateBounds(final int[] array, final int n, final int n2) {
		final int[] box = bounds2;
		step(box, 0);
		if (animation.getElementCount(animation.getFrameTransformAt(getAnimId(), getFrameIndex())) > 0) {
			animation.getFrameRect(getAnimId(), getFrameIndex(), 0, box, flags & 3, true);
			box[2] = box[0] + box[2];
			box[3] = box[1] + box[3];
			expandBounds(box);
		}
	}
	
	private static boolean isSpecialTile(final int n) {
		boolean found = false;
		for (int i = 0; i < 2; i++) {
			if (n == specialTileIds[i]) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * Adds coins to the player's count (params[0]), the encoded run total, HUD value 2000 and the
	 * stat counters. A player must exist.
	 */
	public static void addCoins(final int n) {
		final Counter counter = new Counter(n);
		instance.params[0] += counter.getValue();
		setTotalCoins(getTotalCoins() + counter.getValue());
		GameObject.setHudValue(2000, GameManager.encodeScore(getTotalCoins()));
		GameManager.addStat(counter.getValue(), 0);
		GameManager.incrementCounter(0, counter.getValue());
	}
	
	/**
	 * Plays an effect sound, first turning keys 65 and 67 into one of two neighbours (GLLib.v(0,
	 * 2) is added) and, on difficulty 5, swapping 65, 67 and 69 for 46, 48 and 50. Example: 65 on
	 * difficulty 5 plays 46 or 47.
	 */
	public static void handleKey(int n) {
		switch (n) {
			case 65:
				if (isDifficulty(5)) {
					n = 46;
				}
				n += GLLib.v(0, 2);
				GameManager.trackEvent();
				break;
			case 67:
				if (isDifficulty(5)) {
					n = 48;
					GameManager.trackEvent();
				}
				n += GLLib.v(0, 2);
				break;
			case 69:
				if (isDifficulty(5)) {
					GameManager.trackEvent();
					n = 50;
				}
				break;
			default:
				break;
		}
		GameManager.playEffectSound(n);
	}
	
	/**
	 * Stores the value encoded and marks the save data dirty.
	 */
	static void setCoinsBank(final int n) {
		GameManager.markDirty();
		final Counter counter = new Counter(n);
		coinsBank.setValue(GameManager.encode(counter.getValue()));
	}
	
	/**
	 * Adds n to the bank (negative to pay) and saves; a payment plays sound 14 while the bank
	 * stays non-negative and 37 once it has gone below zero.
	 */
	static void spendCoins(final int n) {
		final Counter counter = new Counter(n);
		setCoinsBank(getCoinsBank() + counter.getValue());
		GameManager.saveCoins();
		if (counter.getValue() < 0) {
			if (getCoinsBank() >= 0) {
				GameManager.playSound(14);
			}
			else {
				GameManager.playSound(37);
			}
		}
	}
	
	static boolean hasCoins(final int n) {
		return checkCoins(n, true);
	}
	
	/**
	 * Pays only when the bank covers n, with checkCoins playing the refusal sound otherwise;
	 * returns whether it paid.
	 */
	static boolean tryPay(final int n) {
		boolean paid = true;
		final Counter counter = new Counter(n);
		if (checkCoins(counter.getValue(), true)) {
			spendCoins(-counter.getValue());
		}
		else {
			paid = false;
		}
		return paid;
	}
	
	static void setTotalCoins(final int n) {
		final Counter counter = new Counter(n);
		totalCoins.setValue(GameManager.encode(counter.getValue()));
	}
	
	static void setLevelCounter(final int n) {
		levelCounter.setValue(GameManager.encode(n));
	}
	
	/**
	 * True when tile n is met. A move faster than 31 px right or down checks every traced cell.
	 * Otherwise the tiles recorded around the body are used, the side tiles only while moving on
	 * both axes, plus the tile at posX2, posY2; an n of 0 is reported as near.
	 */
	private boolean isNearHazard(final int n) {
		boolean near = true;
		if (boundsTop > 7936 || boundsLeft > 7936) {
			final int[] tiles = traceLine(accumX >> 8, accumY >> 8, posX2 >> 8, posY2 >> 8);
			for (int i = 1; i <= tiles[0]; i++) {
				if (GameManager.tileAt(tiles[i] >> 16, tiles[i] & 0xFFFF) == n) {
					return near;
				}
			}
			return false;
		}
		if ((tileLeft != n && tileRight != n || boundsLeft == 0 || boundsTop == 0) && tileBelow != n && tileAbove != n && n != 0
				&& tileFront != n && GameManager.tileAtWorld(posX2, posY2) != n) {
			near = false;
		}
		return near;
	}
	
	/**
	 * Tile 11 is the one-way platform of the game data (10 is ground): solid to land on, passed
	 * through from below and from the side.
	 */
	private static boolean isPlatformTile(final int tile) {
		return tile == 11;
	}
	
	/**
	 * Tile 3 is water in the game data: the player swims through it (animation 41).
	 */
	private static boolean isWaterTile(final int tile) {
		return tile == 3;
	}
	
	/**
	 * A script points the player's cursor (drawn while state flag 268435456 is set) at the world
	 * point (x, y), in fixed point.
	 */
	static void pointAt(final int x, final int y) {
		coinCount2 = x;
		gemCount2 = y;
	}
	
	/**
	 * The same at a world point in pixels.
	 */
	static void placeMarker(final int x, final int y) {
		pointAt(x << 8, y << 8);
	}
	
	/**
	 * Clears a solid tile at the world point, as the player crashes through it.
	 */
	private static void breakTile(final int x, final int y) {
		if (GameManager.tileAtWorld(x, y) >= 9) {
			GameManager.setTileAtWorld(x, y, 0);
		}
	}
	
	/**
	 * Tested against the player's animation id: 71 to 74, which include the last combo step's pair
	 * {71, 72}.
	 */
	private static boolean isSpecialBlock(final int n) {
		return n == 71 || n == 72 || n == 73 || n == 74;
	}
	
	static void setGemCount(final int n) {
		gemCount = GameManager.encode(n);
	}
	
	static void setCoinCount(final int n) {
		coinCount = GameManager.encode(n);
	}
	
	/**
	 * Picks which of n drops get flag 1, or returns null when there is no coin level and no maxed
	 * bonus. The count is spawnPercents of n, rounded to nearest; random slots are probed forward
	 * to a free one, so the chosen slots all differ. Example: coin level 2 (35 percent) and n 6
	 * give (210 + 50) / 100 = 2 slots. An n of 0 returns an empty array.
	 */
	public static boolean[] chooseBonusSlots(final int n) {
		boolean[] array;
		if (GameManager.decode(coinCount) <= 0 && !GameManager.maxedCoinBonus) {
			array = null;
		}
		else {
			final int count = !GameManager.maxedCoinBonus
					? (spawnPercents[Math.min(4, GameManager.decode(coinCount) - 1)] * n + 50) / 100
					: (spawnPercents[4] * n + 50) / 100;
			array = new boolean[n];
			for (int i = 0; i < count; i++) {
				int slot = GLLib.v(0, n);
				// probe forward to the next free slot
				while (array[slot]) {
					if (++slot == n) {
						slot = 0;
					}
				}
				array[slot] = true;
			}
		}
		return array;
	}
	
	/**
	 * Puts the player into a fresh run: speed, power-ups and durations, the grounded run state
	 * snapped to the floor, health, items, camera and the overlay children. An n of -1 also zeroes
	 * the camera and scroll positions.
	 */
	private void reset(final int n) {
		final int one = 1;
		pauseRequested = false;
		GameManager.holdActive = false;
		baseX = baseSpeed;
		// A new player has no power-up on: the bits are static, and the last run's would carry over.
		activePowerUps = 0;
		loadPowerUpDurations();
		resetState();
		setState(1, 1);
		handleEvent(5, -1, -1);
		snapToGround();
		// Setting the previous position to the current one keeps the first tick's trace from
		// sweeping across the map.
		accumX = posX2;
		accumY = posY2;
		forceRefresh = false;
		attachedTarget = null;
		setTransform(0);
		if (n == -1) {
			GameManager.currentMap.scrollX = 0;
			Actor.cameraY = 0;
			Actor.cameraX = 0;
			Actor.baseY2 = 0;
			Actor.baseX2 = 0;
			Actor.baseY3 = 0;
			Actor.scrollSpeed = 0;
			Actor.maxScrollSpeed = 0;
			GameManager.scrollY = 0;
			GameManager.scrollX = 0;
			Actor.resetCamera();
		}
		// Health is 3, plus 2 with perk 0, 1 on difficulties 1 and 2, 2 on 6, 3 on 7 and 1 on 8.
		// Example: perk 0 on difficulty 1 gives 6.
		final int health = (GameManager.perks[0] ? 2 : 0) + 3 + (!isDifficulty(1) && !isDifficulty(2) ? 0 : 1)
				+ (isDifficulty(6) ? 2 : 0);
		setMaxHealth((isDifficulty(7) ? 3 : 0) + health + (!isDifficulty(8) ? 0 : one));
		gemCount = GameManager.encode(GameManager.perks[4] ? 3 : 0);
		shieldCharges = GameManager.perks[5] ? 3 : 0;
		magnetCharges = GameManager.perks[6] ? 3 : 0;
		setHealth(getValueB());
		cameraTarget[3] = 3;
		resetCamera();
		final int camX = cameraX;
		final int camY = cameraY;
		Actor.cameraX = camX;
		Actor.cameraY = camY;
		Actor.shakeX = 0;
		Actor.shakeY = 0;
		Actor.shakeTimer = 0;
		params[35] = 64;
		params[48] = -1;
		setTarget(-1);
		updateSpeed();
		// The overlay children (hit marker 21, 23, 25, 27, 28 and 29) are built only once; later
		// resets keep them.
		createChild(21, 17, 25, -1);
		createChild(23, 17, -1, -1);
		createChild(25, 17, 48, -1);
		createChild(27, 40, 0, -1);
		createChild(28, 41, 0, -1);
		createChild(29, 17, 25, -1);
	}
	
	/**
	 * Swaps to the swim animation 41 while in water, playing sound 57 once on entry; on leaving
	 * the water it restores the given animation and stops the sound.
	 */
	private void handleWater(final int anim) {
		if (isInWater()) {
			if (getAnimId() != 41) {
				GameManager.playEffectSound(57);
			}
			playAnim(41);
		}
		else if (getAnimId() == 41) {
			playAnim(anim);
			GameManager.stopSound(57);
		}
	}
	
	/**
	 * Maps the three poses substate 27 draws (30, 38, 39) to prompt indices 1, 3 and 2 for
	 * GameManager.checkCombo; any other animation gives 0.
	 */
	public static int keyToIndex(final int n) {
		int index = 0;
		switch (n) {
			case 30:
				index = 1;
				break;
			case 38:
				index = 3;
				break;
			case 39:
				index = 2;
				break;
			default:
				break;
		}
		return index;
	}
	
	static int getUpgradeCount(final int n) {
		return upgradeCounts[n];
	}
	
	static boolean hasPowerUp(final int n) {
		return (activePowerUps & n) != 0;
	}
	
	/**
	 * Ends one power-up bit: bit 8 also stops its loop sound 76, and sound 54 plays only if the
	 * bit was on.
	 */
	private static void clearPowerUp(final int n) {
		switch (n) {
			case 8:
				GameManager.stopSound(76);
				break;
			default:
				break;
		}
		if (hasPowerUp(n)) {
			GameManager.playSound(54);
		}
		activePowerUps &= ~n;
		GameManager.refreshHud();
	}
	
	public static boolean isDifficulty(final int n) {
		return difficulty == n;
	}
	
	/**
	 * Reloads the player's sprite set for character n and restarts, on the new set, the animation
	 * that was playing.
	 */
	public static void changeScene(final int n) {
		int anim = -1;
		if (instance != null) {
			instance.animation = null;
			anim = instance.getAnimId();
		}
		loadSpriteSet(n);
		GameManager.setCharacter(n);
		if (instance != null) {
			instance.setAnimation(GameManager.sprites[0]);
			instance.selectAnimationLoop(anim);
		}
	}
	
	/**
	 * Loads the sprite set of character n from package /5 (character 0) or /16 into sprites[0],
	 * releasing the old set first and mirroring the new one in spriteCache[32]; an unknown n loads
	 * nothing.
	 */
	public static void loadSpriteSet(final int n) {
		String s = "/16";
		int spriteId;
		switch (n) {
			case 0:
				s = "/5";
				spriteId = 0;
				break;
			case 1:
				spriteId = 0;
				break;
			case 2:
				spriteId = 2;
				break;
			case 3:
				spriteId = 4;
				break;
			case 4:
				spriteId = 1;
				break;
			case 5:
				spriteId = 5;
				break;
			case 6:
				spriteId = 3;
				break;
			case 7:
				spriteId = 6;
				break;
			case 8:
				spriteId = 7;
				break;
			default:
				spriteId = -1;
				break;
		}
		if (spriteId != -1) {
			GameManager.loadPackage(s);
			if (GameManager.sprites[0] != null) {
				GameManager.sprites[0].releaseAll();
			}
			GameManager.sprites[0] = GameManager.loadSprite(spriteId, 0, 0, true, false);
			GameManager.spriteCache[32] = GameManager.sprites[0];
			GameManager.finishLoading();
		}
	}
	
	/**
	 * Standing means not moving up, with solid ground one pixel below the feet.
	 */
	private boolean canJump() {
		return baseY < 0 ? false : isSolidAt(posX2, bounds2[3] + 256);
	}
	
	/**
	 * Whether the bank holds at least n; with b set, a shortfall plays sound 37.
	 */
	static boolean checkCoins(final int n, final boolean b) {
		final boolean enough = getCoinsBank() >= n;
		if (!enough && b) {
			GameManager.playEffectSound(37);
		}
		return enough;
	}
	
	private boolean isTargetable(final GameObject gameObject) {
		boolean targetable = false;
		// Only objects at or ahead of the player qualify. Kind 65 with attrs[7] of 1 is
		// skipped in substates 1 and 2. Kind 66 kind 18 needs special mode and substate 9, 3 or 0.
		if (gameObject != null && !gameObject.isRefreshRequested() && gameObject.posX2 >= posX2) {
			switch (gameObject.type) {
				case 65:
					if (gameObject.attrs[7] == 1) {
						final Actor actor = (Actor) gameObject;
						if (actor.subState == 1 || actor.subState == 2) {
							break;
						}
					}
					targetable = true;
					break;
				case 66: {
					final Actor actor = (Actor) gameObject;
					if (actor.subState != 2 && actor.params[8] != 2 && actor.params[8] != 6
							&& (actor.params[8] != 18 || Actor.isSpecialMode())
							&& (actor.params[8] != 18 || actor.subState == 9 || actor.subState == 3 || actor.subState == 0)) {
						targetable = true;
					}
					break;
				}
				default:
					break;
			}
		}
		return targetable;
	}
	
	/**
	 * Clears the run counters between runs; distanceStart goes back to -1, so distance is not
	 * tracked until a new start is set.
	 */
	static void resetAll2() {
		resetState2();
		instance = null;
	}
	
	static void resetState2() {
		musicOn = true;
		runStats.setValue(0);
		activePowerUps = 0;
		distanceStart.setValue(-1);
		distanceBase.setValue(0);
		scoreA.setValue(0);
		distance.setValue(0);
		pendingEffect2 = 0;
		lastDistance.setValue(0);
		scoreB.setValue(0);
		scoreC.setValue(0);
		collectedFlag = false;
		playTimeMs = 0L;
		retryCount = 0;
		speedTicks = 0;
		setLevelCounter(0);
		comboCount = 0;
		scoreBonus = 0;
		effectIndex = Integer.MIN_VALUE;
		pendingEffect = -1;
		flashTimer = 0;
		bossDefeated = false;
		eventFlag = false;
		currentScore = 0;
		wallHits = 0;
		bonusB = 0;
		bonusC = 0;
		for (int i = 0; i < 5; i++) {
			upgradeCounts[i] = 0;
		}
	}
	
	private void markMoved() {
		forceRefresh = true;
	}
	
	/**
	 * True when the player cannot take tryPunch or tryKick: dying, substates 7 and 8, the busy
	 * countdown params[54], a race, or tutorial step 4. A player must exist.
	 */
	static boolean isBusy() {
		return instance.subState2 == 9 || instance.subState == 8 || instance.subState == 7
				|| instance != null && instance.params[54] > 0 || isRacing() || GameManager.isTutorialStep(4);
	}
	
	/**
	 * Lets power-up 8 absorb something: removes it and returns true, or returns false when it is
	 * off.
	 */
	static boolean consumeShield() {
		boolean consumed;
		if (hasPowerUp(8)) {
			clearPowerUp(8);
			consumed = true;
		}
		else {
			consumed = false;
		}
		return consumed;
	}
	
	static boolean isDisabled() {
		return false;
	}
	
	/**
	 * Progress values for display. In progress mode 1 outside challenge mode they scale by
	 * getProgressScale over the level length; otherwise they divide pixels by 32. Example: 3200 px
	 * of a 6400 px level with scale 100 give 50, or 100 in the other mode.
	 */
	static int scaledB() {
		return !GameManager.isChallengeMode() && GameManager.progressMode == 1
				? scoreB.getValue() * GameManager.getProgressScale() / GameManager.levelLength.getValue()
				: scoreB.getValue() / 32;
	}
	
	static int scaledC() {
		return !GameManager.isChallengeMode() && GameManager.progressMode == 1
				? scoreC.getValue() * GameManager.getProgressScale() / GameManager.levelLength.getValue()
				: scoreC.getValue() / 32;
	}
	
	static int scaledA() {
		return !GameManager.isChallengeMode() && GameManager.progressMode == 1
				? scoreA.getValue() * GameManager.getProgressScale() / GameManager.levelLength.getValue()
				: scoreA.getValue() / 32;
	}
	
	static int scaledD() {
		return !GameManager.isChallengeMode() && GameManager.progressMode == 1
				? distance.getValue() * GameManager.getProgressScale() / GameManager.levelLength.getValue()
				: distance.getValue() / 32;
	}
	
	/**
	 * Files a spawned object in the first child slot from 1 to 16 that is empty or marked for
	 * refresh; when all slots are taken, the object is not kept.
	 */
	private void addChild(final GameObject gameObject) {
		if (gameObject != null && !gameObject.isRefreshRequested()) {
			for (int i = 1; i < 17; i++) {
				if (children[i] == null || children[i].isRefreshRequested()) {
					children[i] = gameObject;
					return;
				}
			}
		}
	}
	
	/**
	 * After a hit has landed, swaps an attack animation for its follow-up (actionFrames) at the
	 * same frame, so the swing continues without restarting. Example: 63 becomes 64.
	 */
	private void tryAction() {
		if (hitConnected) {
			final int frame = getFrameIndex();
			final int anim = getAnimId();
			for (int i = 0; i < 4; i++) {
				if (anim == actionFrames[i][0]) {
					playAnim(actionFrames[i][1]);
					startFrame(frame);
					return;
				}
			}
			return;
		}
	}
	
	static int getGemCountValue() {
		return GameManager.decode(gemCount);
	}
	
	static int getCoins() {
		return GameManager.decode(coinCount);
	}
	
	public static boolean hasGems() {
		return GameManager.decode(gemCount) > 0;
	}
	
	/**
	 * Callers check hasGems, hasShield or hasMagnet before these decrements.
	 */
	public static void useGem() {
		GameManager.playSound(55);
		gemCount = GameManager.encode(GameManager.decode(gemCount) - 1);
		GameManager.refreshItems();
	}
	
	public static boolean hasShield() {
		return shieldCharges > 0;
	}
	
	public static void useShield() {
		GameManager.playSound(55);
		shieldCharges--;
		GameManager.refreshItems();
	}
	
	public static boolean hasMagnet() {
		return magnetCharges > 0;
	}
	
	public static void useMagnet() {
		GameManager.playSound(55);
		magnetCharges--;
		GameManager.refreshItems();
	}
	
	/**
	 * Starts a two-second flash with screen shake and vibration, shown for bonus hits.
	 */
	private static void startFlash() {
		flashTimer = 2000;
		flashPhase = 0;
		GameManager.shakeScreen(40);
		GameManager.vibrate(15);
	}
	
	/**
	 * The player blinks for ticks paints, hidden in every other run of period paints.
	 */
	private void startBlink(final int period, final int ticks) {
		blinkPeriod = period;
		blinkTicks = ticks;
	}
	
	/**
	 * The opacity of the player's next paint in percent: 100, or 0 in the hidden runs of a blink.
	 */
	private int getOpacity() {
		return blinkTicks > 0 && --blinkTicks / blinkPeriod % 2 != 0 ? 0 : 100;
	}
	
	/**
	 * Paints that follow use this opacity in percent; -1 restores the full one.
	 */
	private static void setOpacity(final int percent) {
		if (percent < 0) {
			GameManager.resetAlpha();
		}
		else {
			GameManager.setAlpha(percent * 255 / 100, 2);
		}
	}
	
	/**
	 * Fills the screen on the first two paints of a flash, then overlays sprite 17 frame 47,
	 * fading it out over the last second. Example: 500 ms left gives alpha 500*255/1000 = 127.
	 */
	static void drawFlash() {
		if (flashTimer > 0) {
			if (flashPhase < 2) {
				GameManager.bo(flashPhase == 0 ? 16711680 : 0);
				GameManager.c(0.0F, 0.0F, GameManager.dY(), GameManager.dZ());
				flashPhase++;
			}
			if (flashTimer < 1000) {
				GameManager.setAlpha(flashTimer * 255 / 1000, 2);
			}
			GameManager.sprites[17].paintSpriteTransform(GameManager.yg, 47, 0, 0, 0, 0);
			if (flashTimer < 1000) {
				GameManager.resetAlpha();
			}
		}
	}
	
	/**
	 * Boss intro (substate 8) up to distance 16000: two 800 px backdrops scroll left with the
	 * distance, swapping frames every 800, and fade over the last 1080. The player's overlay child
	 * 28 follows the hand point and, past 13840, blinks, shown for the first 270 of each 540.
	 * Example: distance 1700 puts the backdrops at -100 and 700 with frame 0.
	 */
	static void drawBossIntro() {
		if (instance.subState == 8 && distance.getValue() <= 16000) {
			int x = -(distance.getValue() % 800);
			final int frame = distance.getValue() / 800 % 2;
			final boolean fading = distance.getValue() > 14920;
			if (fading) {
				// Example: distance 15460 gives 540*255/1080 = 127.
				GameManager.setAlpha((16000 - distance.getValue()) * 255 / 1080, 2);
			}
			GameManager.sprites[41].paintSpriteTransform(GameManager.yg, frame + 1, 0, x, 0, 0);
			GameManager.sprites[41].paintSpriteTransform(GameManager.yg, 1 - frame + 1, 0, x += 800, 0, 0);
			if (fading) {
				GameManager.resetAlpha();
			}
			if (instance.isInView(1) && (distance.getValue() < 13840 || (distance.getValue() - 13840) % 540 <= 270)) {
				final GameObject child = instance.children[28];
				child.setPosition2(instance.posX2 + collisionRect[0], instance.posY2 + collisionRect[1]);
				child.computeScreenPos();
				child.renderFrame();
				child.advanceAnimation(GameManager.frameTime);
			}
			instance.refreshLayout();
		}
	}
	
	/**
	 * In endless mode with perk 3, attack input is held off until the boss is beaten.
	 */
	private static boolean isInputLocked() {
		return GameManager.isEndlessMode() && GameManager.perks[3] && !bossDefeated;
	}
	
	/**
	 * Draws the swing cursor to the swing midpoint params[45], params[44].
	 */
	private void showCursor() {
		if (isInView(0)) {
			drawCursor(params[45], params[44], true, true, true);
		}
	}
	
	/**
	 * Grounded behaviour by substate. Cases 1, 2 and 4 fall through in that order: the run (1)
	 * updates speed and then shares the recovery (2) and ground-check (4) code, each part guarded
	 * by its own subState test.
	 */
	private void updateOnGround() {
		switch (subState) {
			case 0:
			case 5:
				// Standing (0, 5): losing the floor starts a fall, the jump key a jump-start (16),
				// the attack key a ground attack, and otherwise the run.
				if (!isBlockedAt(posX2, posY2 + 256, true)) {
					setState(2, 17);
					break;
				}
				if (hasKeyA) {
					setState(1, 16);
					break;
				}
				if (!tryGrab()) {
					setActionState(1);
				}
				break;
			case 1:
				if (subState == 1) {
					// Speed is steered only outside a race or once the player is 250 px ahead of
					// the camera's left edge, and never during a slowdown (params[56]).
					if ((!isRacing() || roundToTile(posX2) >= cameraX + 250) && params[56] == 0) {
						if (params[57] != 0) {
							// Catch-up speed that reaches 250 px past the camera's left edge in
							// params[57] frames. Example: 25600 units (100 px) behind, 32 frames,
							// speedPercent 100 gives 25600*100/32/100 = 800, plus 4352 = 5152.
							baseX = ((Actor.cameraX + 250 << 8) - posX2) * 100 / params[57] / GameManager.speedPercent + 4352;
							setOffset(0, 0);
							params[57]--;
						}
						else if (isInWater()) {
							// In water the speed is accelerated toward maxSpeed; on land it steps
							// toward baseSpeed and snaps to it within speedStep.
							if (baseX > maxSpeed + speedStep) {
								accelX2 = -speedStep;
							}
							else if (baseX < maxSpeed - speedStep) {
								accelX2 = speedStep;
							}
						}
						else if (baseX > baseSpeed + speedStep) {
							setOffset(-speedStep, 0);
						}
						else if (baseX < baseSpeed - speedStep) {
							setOffset(speedStep, 0);
						}
						else {
							baseX = baseSpeed;
							setOffset(0, 0);
						}
					}
					handleWater(isRacing() ? 1 : 0);
				}
			case 2:
				// Recovery after a hard landing: attacks still hit while params[50] counts down,
				// then the run resumes.
				if (subState == 2 && params[50] > 0) {
					updateHook();
					if (--params[50] <= 0) {
						setActionState(1);
						break;
					}
					handleWater(23);
				}
			case 4:
				// A jump needs the key and canStep. While isInputLocked holds, the first test
				// fails whatever the key, so the player then jumps whenever canStep allows.
				if (!hasKeyA && !isInputLocked() || !canStep()) {
					tryGrab();
					if (subState == 4) {
						if (!isBlockedAt(posX2, posY2 + 256, true)) {
							setState(2, 17);
							break;
						}
					}
					else if (!hasGroundBelow(true)) {
						// The floor may be a tile the player has just walked off; if the last tile
						// below blocks, the feet are set on its base and the bounds refreshed
						// before deciding to fall.
						if (isBlocking(lastTileBelow)) {
							setY(tileBase(bounds2[3] + 8192 - 256));
							handleEvent(5, -1, -1);
						}
						if (!hasGroundBelow(true)) {
							setState(2, 17);
						}
						break;
					}
					if (tryFall()) {}
				}
				else {
					final boolean autoPlay = GameManager.autoPlay;
					setState(2, 10);
					params[50] = 0;
					GameManager.stopSound(57);
				}
				break;
			case 7:
				freeze();
				// Game over once the death animation has finished and more than 16 frames have
				// passed.
				if (frameCount > 16 && isFinished()) {
					GameManager.showGameOver();
				}
				break;
			case 18:
				// Ground attack (18): jump cancels it; each tick shoots or tests hits, and at the
				// end the chain continues if attack was pressed again (flag 32), otherwise the run
				// resumes.
				if (hasKeyA && canStep()) {
					setState(2, 10);
					params[50] = 0;
					playFailSound();
					break;
				}
				if (!tryThrow()) {
					updateHook();
				}
				if (!tryFall()) {
					if (canUseA) {
						setFlag(32);
					}
					tryAction();
					if (isFinished() || getFrameIndex() == getFrameCount() - 1) {
						// A miss breaks the combo chain.
						if (!hitConnected) {
							wallCount = 0;
						}
						if (hasFlag(32)) {
							setTarget(4, subState2, subState);
							playJumpSound();
						}
						else {
							setActionState(1);
						}
					}
					if (!hasGroundBelow(true)) {
						setState(2, 17);
					}
				}
				break;
			case 19:
				// Substate 19 falls off the floor unless a special animation plays.
				if (!isSpecialTile(getAnimId()) && !hasGroundBelow(true)) {
					setState(2, 17);
				}
				break;
			case 37:
				// Landing (37): jump cancels it, an attack can start, and otherwise a tile just
				// stepped off still holds the feet.
				if (hasKeyA) {
					setState(2, 10);
					playFailSound();
					break;
				}
				if (!tryGrab() && !hasGroundBelow(false) && isBlocking(lastTileBelow)) {
					setY(tileBase(bounds2[3] + 8192 - 256));
					handleEvent(5, -1, -1);
				}
				break;
			default:
				break;
		}
	}
	
	private static void playFailSound() {
		GameManager.playEffectSound(isRacing() ? 73 : 32);
	}
	
	/**
	 * Water test at the origin and at one pixel right of and below it.
	 */
	private boolean isInWater() {
		return isWaterTile(GameManager.tileAtWorld(posX2, posY2))
				|| isWaterTile(GameManager.tileAtWorld(posX2 + 256, posY2 + 256));
	}
	
	/**
	 * Starts a ground attack (18) when the attack input is on and not locked; during a special
	 * animation it only clears flag 32. Returns whether an attack started.
	 */
	private boolean tryGrab() {
		boolean grabbed = false;
		if (isSpecialTile(getAnimId())) {
			clearFlag2(32);
		}
		else if (canUseA && !isInputLocked()) {
			setActionState(18);
			grabbed = true;
		}
		return grabbed;
	}
	
	private boolean isCloseToExit() {
		boolean close = true;
		if (currentFade > 0 && currentFade != 100) {
			// True when the point 117 px above posY2 is within 40 px of the camera top, scaled by
			// the zoom percentage when one is set.
			if (roundToTile(posY2 - 29952) >= Actor.cameraY + currentFade * 40 / 100) {
				close = false;
			}
		}
		else if (roundToTile(posY2 - 29952) >= Actor.cameraY + 40) {
			close = false;
		}
		return close;
	}
	
	public static int getRetryCount() {
		return retryCount;
	}
	
	public static long getPlayTimeMs() {
		return playTimeMs;
	}
	
	/**
	 * Airborne behaviour by substate. Most cases return; 9, 11, 14, 38 and the non-climbing exit
	 * of 35 reach the tail, which tries an attack, a landing, a climb and a swing.
	 */
	private void updateAirborne() {
		switch (subState) {
			case 3:
				// Climb (3) and boss intro (8) move the player themselves, so collision is
				// skipped.
				forceRefresh = true;
				return;
			case 8:
				forceRefresh = true;
				// The boss intro ends at distance 16000: enemies on screen are destroyed and the
				// player drops into a fall.
				if (distance.getValue() >= 16000) {
					GameManager.playSound(54);
					bossDefeated = true;
					updateSpeed();
					GameObject.destroyOnScreenEnemies();
					setOffset(0, 512);
					setState(2, 17);
				}
				return;
			case 9:
			case 11:
			case 14:
			case 38:
				break;
			case 10:
				if (!isFinished() && getFrameIndex() != getFrameCount() - 1) {
					return;
				}
				setActionState(11);
				return;
			case 12:
				// Swing start (12) waits for the last frame of its animation, then finds the
				// anchor and takes the radius from the point 117 px above posY2 to it.
				if (getFrameIndex() == animation.getSequenceId(getAnimId()) - 1) {
					computeLanding();
					params[49] = distanceIndex(posX2, posY2 - 29952, params[46], params[44]);
				}
				return;
			case 13:
				// Swing (13): counts frames for enter 31, then follows an arc unless an attack
				// takes over.
				params[51]++;
				if (!tryAttack()) {
					final int left = posX2 < params[45] ? 1 : 0;
					if (baseX < minSpeed) {
						baseX = minSpeed;
						accelX2 = 0;
						updateSpeed();
					}
					final int startY = posY2;
					// column is the tile under the right edge after this tick's move; the rows run
					// from the head to the feet.
					final int column = (bounds2[2] + baseX) / 8192;
					final int bottomRow = bounds2[3] / 8192;
					int row;
					final int topRow = row = bounds2[1] / 8192;
					// Finds the first wall tile 20 in that column.
					for (; row <= bottomRow && GameManager.tileAt(column, row) != 20; row++) {}
					if (isRacing() && row <= bottomRow) {
						params[55] = row + 1 << 13;
						setOffset(0, 0);
						setState(2, 3);
						return;
					}
					// A wall at head height ends the swing: the player drops and is moved below
					// that tile row.
					if (row == topRow) {
						baseY = 0;
						setOffset(0, 500);
						setActionState(17);
						handleEvent(5, -1, -1);
						posY2 += (row + 1 << 13) - bounds2[1];
						return;
					}
					// A lower wall is climbed: its top, found by walking up the stack of 20s,
					// becomes the ledge target params[55].
					if (row <= bottomRow) {
						for (; row >= 0 && GameManager.tileAt(column, row) == 20; row--) {}
						row++;
						final int top = row << 13;
						params[55] = top;
						setOffset(0, 0);
						setState(2, 3);
						return;
					}
					// A path segment within 117 px below becomes the ledge target too; if it is
					// too far below, the player drops at the segment's first point.
					final int platform = findLinkedSegment(posX2, posY2, 29952);
					if (platform >= 0) {
						params[55] = evaluateSegment(platform, posX2) - 256;
						if (isRacing()) {
							setOffset(0, 0);
							setState(2, 3);
							return;
						}
						if (posY2 - params[55] > 29952) {
							setBase(0, 0);
							setOffset(0, 500);
							setX(pathPoints[platform][0]);
							setActionState(17);
							return;
						}
						setOffset(0, 0);
						setState(2, 3);
						return;
					}
					forceRefresh = true;
					// params[49] is the radius, params[46] and params[44] the anchor. posY2 is
					// recomputed each frame from the horizontal offset, and baseY is taken
					// from the resulting change so landing checks see real motion.
					final int dx = posX2 - params[46] >> 8;
					// follow the swing arc around the anchor point
					posY2 = (GLLib.bb(params[49] * params[49] - dx * dx) << 8) + params[44] + 29952;
					baseY = posY2 - startY;
					Actor.recordTile = true;
					Actor.lastTileValue = -1;
					if (canJump()) {
						final int beforeY = posY2;
						snapToGround();
						if (Actor.lastTileValue == 1000) {
							GameManager.playEffectSound(61);
						}
						else {
							GameManager.playEffectSound(35);
						}
						final int lift = beforeY - posY2;
						if (lift > 0) {
							params[49] -= lift >> 8;
						}
					}
					Actor.recordTile = false;
					int released;
					// The swing goes on while the key is held or the player is short of the
					// midpoint by more than a sixteenth of the span, unless the head nears the
					// screen top, the anchor is near, or speed drops below slowThreshold.
					if (!hasKeyB && posX2 >= params[45] - params[47] / 16) {
						released = 0;
					}
					else {
						released = 1;
					}
					int nearAnchor;
					// GLLib.x of the offset from the anchor at 24 or less counts as near the
					// anchor.
					if (GLLib.x(posX2 - params[46], posY2 - params[44]) <= 24) {
						nearAnchor = 1;
					}
					else {
						nearAnchor = 0;
					}
					int nearExit;
					if (left == 0 && isCloseToExit()) {
						nearExit = 1;
					}
					else {
						nearExit = 0;
					}
					if (released != 0 && nearExit == 0 && nearAnchor == 0 && baseX >= slowThreshold) {
						return;
					}
					if (released == 0) {
						params[48] = -1;
					}
					// Exit speed: 6 before the midpoint plus a quarter span, otherwise this tick's
					// vertical change clamped to -2560..0; near the screen top it is never upward.
					baseY = posX2 < params[45] + params[47] / 4 ? 6 : GameManager.z(posY2 - startY, -2560, 0);
					if (nearExit != 0 && baseY < 0) {
						baseY = 0;
					}
					setOffset(0, 500);
					// Exit animation: 12 near the anchor, 8 once past the midpoint, otherwise 4.
					int anim = 4;
					if (nearAnchor != 0) {
						anim = 12;
					}
					else if (posX2 - baseX > params[45]) {
						anim = 8;
					}
					selectAnimation(anim, 1);
					if (isInView(1)) {
						posY2 += collisionRect[1] - camOffset;
					}
					setActionState(14);
				}
				return;
			case 15:
			case 17:
				// Falling (15, 17): gravity restarts if motion has stopped; then a landing, a
				// ledge, an animation change, an attack, a swing, leaving the screen bottom and
				// the 24 px terminal speed are checked in that order.
				if (baseY == 0 && accelY2 == 0) {
					setOffset(0, 512);
				}
				if (getAnimId() != 56 && checkLanding()) {
					clearFlag2(6);
					return;
				}
				if (tryFall()) {
					clearFlag2(6);
					return;
				}
				if (isRacing()) {
					forceRefresh = true;
				}
				if (isFinished() || getFrameIndex() == getFrameCount() - 1) {
					if (isSpecialTile(getAnimId())) {
						playAnim(4);
					}
					else if (getAnimId() == 51) {
						playAnim(4);
						startFrame(animation.getSequenceId(getAnimId()) - 1);
					}
				}
				if (getAnimId() != 56 && tryAttack()) {
					return;
				}
				if (instance.params[52] == 0 && checkDash()) {
					clearFlag2(6);
					return;
				}
				// Falling below the screen in animation 56 turns into a swing start (29).
				if (getAnimId() == 56 && bounds[3] >> 8 > Actor.cameraY + GLLib.dZ()) {
					setActionState(29);
				}
				if (baseY >= 6144) {
					baseY = 6144;
					setOffset(accelX2, 0);
				}
				return;
			case 18:
				if (!isFinished() && getFrameIndex() != getFrameCount() - 1) {
					return;
				}
				setActionState(1);
				return;
			case 20:
				// Grab (20, 21): the beam follows grabTarget, and the camera keeps the player 250
				// px from its left edge within vertical margins that depend on the activity.
				updateHookTarget(grabTarget);
				return;
			case 21:
				forceRefresh = true;
				updateHookTarget(grabTarget);
				if (grabTarget.params[8] != 6) {
					final int px = posX2 >> 8;
					final int py = posY2 >> 8;
					final int camX = px - 250;
					final int camY = cameraY;
					final boolean fast = isFastPhase();
					int upMargin;
					if (instance.subState2 == 1) {
						upMargin = cameraMargin;
					}
					else if (instance.subState2 == 2 && instance.subState == 11) {
						upMargin = cameraMarginReduced;
					}
					else if (instance.baseY < 0) {
						upMargin = middleLine;
					}
					else {
						upMargin = 200;
					}
					int downMargin;
					if (isPreviewState() && fast) {
						downMargin = GLLib.dZ() - (GLLib.dZ() >> 2) - 224;
					}
					else {
						downMargin = cameraMargin;
					}
					setCameraTarget(camX, py - cameraY < upMargin ? py - upMargin : py - cameraY > downMargin ? py - downMargin : camY, 24, 10);
				}
				// On contact the player is placed 135 px behind the target and both change state;
				// a target of kind 6 goes to 7 instead of 6.
				if (rectsOverlap(bounds, grabTarget.bounds)) {
					posX2 = grabTarget.posX2 - 34560;
					posY2 = grabTarget.posY2;
					setActionState(22);
					if (grabTarget.params[8] != 6) {
						grabTarget.setActionState(6);
						return;
					}
					grabTarget.setActionState(7);
				}
				return;
			case 25:
				forceRefresh = true;
				// Race fall (25) lasts until the player moves down.
				if (baseY >= 0) {
					setActionState(38);
				}
				return;
			case 26:
				// 26 drifts back until the player is 250 px from the camera's left edge.
				if (posX2 <= Actor.cameraX + 250 << 8) {
					setActionState(27);
				}
				return;
			case 27:
				// 27 is the combo prompt: the right input resumes the run, otherwise the run ends
				// when respawnTimer runs out. Meanwhile the player is held 250 px from the left
				// edge.
				if (GameManager.checkCombo(keyToIndex(PlayScreen.instance.getAnimId()))) {
					setActionState(28);
					GameManager.bonusStageActive = false;
					GameManager.resumeRun();
					playJumpSound();
				}
				posX2 = Actor.cameraX + 250 << 8;
				if (--respawnTimer <= 0) {
					respawnTimer = 0;
					GameManager.bonusStageActive = false;
					GameManager.endRun();
				}
				return;
			case 28:
				// 28 follows children[30]'s beam after a successful prompt.
				if (children[30] != null) {
					updateHookTarget(children[30]);
				}
				posX2 = Actor.cameraX + 250 << 8;
				return;
			case 29:
				forceRefresh = true;
				// 29 is the swing start from animation 56, like 12.
				if (getFrameIndex() == animation.getSequenceId(getAnimId()) - 1) {
					computeLanding();
					params[49] = distanceIndex(posX2, posY2 - 29952, params[46], params[44]);
				}
				return;
			case 30: {
				// 30 is the swing in animation 56, like 13, except that a lower wall only holds
				// the arc for this tick and no path segment is checked.
				forceRefresh = true;
				final int left = posX2 < params[45] ? 1 : 0;
				if (baseX < minSpeed) {
					baseX = minSpeed;
					accelX2 = 0;
					updateSpeed();
				}
				final int startY = posY2;
				final int column = (bounds2[2] + baseX) / 8192;
				final int bottomRow = bounds2[3] / 8192;
				int row;
				final int topRow = row = bounds2[1] / 8192;
				for (; row <= bottomRow && GameManager.tileAt(column, row) != 20; row++) {}
				if (row == topRow) {
					baseY = 0;
					setOffset(0, 500);
					selectAnimation(56, 1);
					setActionState(17);
					handleEvent(5, -1, -1);
					posY2 += (row + 1 << 13) - bounds2[1];
					return;
				}
				if (row <= bottomRow) {
					for (; row >= 0 && GameManager.tileAt(column, row) == 20; row--) {}
					return;
				}
				final int dx = posX2 - params[46] >> 8;
				posY2 = (GLLib.bb(params[49] * params[49] - dx * dx) << 8) + params[44] + 29952;
				baseY = posY2 - startY;
				int released;
				if (!hasKeyB && posX2 >= params[45] - params[47] / 16) {
					released = 0;
				}
				else {
					released = 1;
				}
				final int nearAnchor = GLLib.x(posX2 - params[46], posY2 - params[44]) <= 40 ? 1 : 0;
				final int nearExit = left == 0 && isCloseToExit() ? 1 : 0;
				if (released != 0 && nearExit == 0 && nearAnchor == 0 && baseX >= slowThreshold) {
					return;
				}
				if (released == 0) {
					params[48] = -1;
				}
				setBase(baseX, GameManager.z(posY2 - startY, -2560, 0));
				setOffset(0, 500);
				selectAnimation(56, 1);
				baseX = baseSpeed;
				setActionState(14);
				return;
			}
			case 31:
				forceRefresh = true;
				// Air attack (31): shoots or tests hits; a swing, landing or ledge can end it. At
				// its end the chain goes on with flag 32, a connected hit hovers (39) for 5 ticks,
				// and a miss falls (38).
				if (!tryThrow()) {
					updateHook();
				}
				if (!tryFall()) {
					if (checkDash()) {
						final boolean autoPlay = GameManager.autoPlay;
						pendingFlag = false;
						return;
					}
					if (!checkLanding()) {
						if (canUseA) {
							setFlag(32);
						}
						tryAction();
						if (!isFinished() && getFrameIndex() != getFrameCount() - 1) {
							return;
						}
						if (pendingFlag && !hitConnected) {
							pendingFlag = false;
						}
						if (hasFlag(32)) {
							hitConnected = false;
							setTarget(4, subState2, subState);
							playJumpSound();
							return;
						}
						if (hitConnected) {
							landDelay = 5;
							setActionState(39);
							return;
						}
						setOffset(0, 500);
						setActionState(38);
						return;
					}
				}
				return;
			case 34:
				// Dive (34) and dive attack (36) land into recovery (1, 2) for half a second with
				// animation 62; 36 also shakes the camera.
				if (!tryFall()) {
					updateHook();
					if (checkLanding()) {
						params[50] = Features.ANIM_FPS >> 1;
						setState(1, 2);
						playAnim(62);
						return;
					}
				}
				return;
			case 35:
				// 35: a wall ahead is climbed; otherwise speed stays at least minSpeed and the
				// fall (17) follows the animation.
				if (!checkClimb()) {
					if (baseX < minSpeed) {
						baseX = minSpeed;
						accelX2 = 0;
						updateSpeed();
					}
					if (isFinished()) {
						setActionState(17);
					}
					break;
				}
				return;
			case 36:
				if (!tryFall()) {
					updateHook();
					if (checkLanding()) {
						params[50] = Features.ANIM_FPS >> 1;
						setState(1, 2);
						playAnim(62);
						shakeCamera(0, 4, 6);
						return;
					}
					if (tryAttack()) {
						return;
					}
				}
				return;
			case 39: {
				// Hover (39) counts landDelay down while allowing a swing or a new attack, then
				// falls.
				landDelay--;
				if (instance.params[52] == 0 && checkDash()) {
					return;
				}
				tryAttack();
				if (landDelay <= 0) {
					setOffset(0, 500);
					setActionState(38);
				}
				return;
			}
			case 45:
				// Revive wait (45, 48): the player is parked 43 px left of the view and 192 px
				// above its bottom; 48 swings in (46) once GameManager stops waiting.
				freeze();
				posX2 = Actor.viewRect[0] - 8192 - 2816;
				posY2 = Actor.viewRect[3] - 49152;
				return;
			case 46:
				freeze();
				forceRefresh = true;
				// 46 is the revive swing start, like 12.
				if (getFrameIndex() == animation.getSequenceId(getAnimId()) - 1) {
					computeLanding();
					params[49] = distanceIndex(posX2, posY2 - 29952, params[46], params[44]);
				}
				return;
			case 47: {
				// 47 is the revive swing: like 13 without wall checks, and it clears the ledge
				// target when it ends.
				freeze();
				forceRefresh = true;
				final int left = posX2 < params[45] ? 1 : 0;
				if (baseX < minSpeed) {
					baseX = minSpeed;
					accelX2 = 0;
					updateSpeed();
				}
				final int startY = posY2;
				final int dx = posX2 - params[46] >> 8;
				posY2 = (GLLib.bb(params[49] * params[49] - dx * dx) << 8) + params[44] + 29952;
				baseY = posY2 - startY;
				final int released = !hasKeyB && posX2 >= params[45] - params[47] / 16 ? 0 : 1;
				int nearAnchor;
				if (GLLib.x(posX2 - params[46], posY2 - params[44]) <= 40) {
					nearAnchor = 1;
				}
				else {
					nearAnchor = 0;
				}
				if (!(left == 0 && isCloseToExit()) && nearAnchor == 0 && baseX >= slowThreshold) {
					return;
				}
				if (released == 0) {
					params[48] = -1;
				}
				params[55] = 0;
				setBase(baseX, GameManager.z(posY2 - startY, -2560, 0));
				setOffset(0, 500);
				int anim = 4;
				if (nearAnchor != 0) {
					anim = 8;
				}
				else if (posX2 - baseX > params[45]) {
					anim = 8;
				}
				selectAnimation(anim, 1);
				baseX = baseSpeed;
				setActionState(14);
				return;
			}
			case 48:
				freeze();
				posX2 = Actor.viewRect[0] - 8192 - 2816;
				posY2 = Actor.viewRect[3] - 49152;
				if (!GameManager.isWaiting()) {
					setState(2, 46);
				}
				return;
			default:
				return;
		}
		// Tail of the cases that break: an attack, a landing, then a climb, or a swing when no
		// jump is queued (params[52]).
		if (getAnimId() != 56) {
			tryAttack();
			if (checkLanding()) {
				return;
			}
		}
		if (!checkClimb() && instance.params[52] == 0) {
			final boolean autoPlay = GameManager.autoPlay;
			if (checkDash()) {}
		}
	}
	
	static boolean isRacing() {
		return instance.raceState == 1;
	}
	
	/**
	 * True in the revive substates 45 to 48; power-up 8's timer pauses then.
	 */
	static boolean isSpecialTile2() {
		return instance.subState == 48 || instance.subState == 45 || instance.subState == 46 || instance.subState == 47;
	}
	
	/**
	 * Endless: distance/32, scoreBonus, coins and 50 per kill. Other modes: coins, four times the
	 * best combo and 6 per kill, plus the bonus score unless flag 1 is set. Example: 120 coins, a
	 * best combo of 10 and 5 kills give 190.
	 */
	static int computeScore() {
		int score;
		if (GameManager.isEndlessMode()) {
			score = distance.getValue() / 32 + scoreBonus + getTotalCoins() + GameManager.getKills() * 50;
		}
		else {
			final int comboPart = (getLevelCounter() << 2) + GameManager.getKills() * 6;
			final int base = getTotalCoins() + comboPart;
			score = (!GameManager.hasFlag(1) ? GameManager.getBonusScore() : 0) + base;
		}
		return score;
	}
	
	static int getScoreSnapshot2() {
		return currentScore;
	}
	
	/**
	 * The weighted version, run each tick. Example in endless mode: a base of 1000 with scoreScale
	 * 1 becomes 1150 on difficulty 4 and 1250 on 5.
	 */
	static void updateScore() {
		final Counter counter = new Counter();
		if (GameManager.isEndlessMode()) {
			counter.setValue(scoreBonus + distance.getValue() / 32 * scoreMultA + getTotalCoins() * scoreMultB
					+ GameManager.getKills() * scoreMultC);
			if (difficulty == 4) {
				counter.setValue(counter.getValue() * (scoreScale * 100 + bonusPercentA) / 100);
			}
			else if (difficulty == 5) {
				counter.setValue(counter.getValue() * (scoreScale * 100 + bonusPercentB) / 100);
			}
			else {
				counter.setValue(counter.getValue() * scoreScale);
			}
		}
		else {
			final int comboPart = (getLevelCounter() << 2) + GameManager.getKills() * 6;
			final int base = getTotalCoins() + comboPart;
			counter.setValue((GameManager.gameMode == 34 ? GameManager.getBonusScore() : 0) + base);
		}
		currentScore = counter.getValue();
	}
	
	static void drawPendingEffect() {
		if (pendingEffect != -1) {
			GameManager.setFillColor(pendingEffect);
			GameManager.fillScreen(GameManager.yg, 0.0F, 0.0F, GameManager.dY(), GameManager.dZ());
			pendingEffect = -1;
		}
	}
	
	static int randomSpecial() {
		return specialTileIds[GLLib.v(0, 2)];
	}
	
	private void hideTooltip() {
		if (children[22] != null) {
			children[22].selectAnimation(-1, -1);
		}
	}
	
	/**
	 * Recomputes the level length from the segments and derives the remaining share on a 372
	 * scale. Example: length 10000 and distance 2500 give ratio 279 and pendingEffect2 93;
	 * distanceRatio is the remaining distance over that ratio.
	 */
	public static void recalcDistance() {
		final Counter total = new Counter(LevelSegment.computeTotalDistance(true));
		final Counter remaining = new Counter(total.getValue() - distanceStart.getValue() - distance.getValue());
		final Counter ratio = new Counter((GameManager.levelLength.getValue() - distance.getValue()) * 372
				/ GameManager.levelLength.getValue());
		pendingEffect2 = 372 - ratio.getValue();
		GameManager.distanceRatio = remaining.getValue() / ratio.getValue();
		new StringBuffer("pre == ").append(GameManager.levelLength.getValue()).append(", new == ")
				.append(total.getValue() - distanceStart.getValue());
		GameManager.trackEvent();
		lastDistance.setValue(distance.getValue());
		GameManager.levelLength.setValue(total.getValue() - distanceStart.getValue());
	}
	
	static int getCoinsBank() {
		final int value = coinsBank.getValue();
		return GameManager.decode((GameManager.doubleCoins ? GameObject.getBonus(2) : 0) + value);
	}
	
	static int getTotalCoins() {
		return GameManager.decode(totalCoins.getValue());
	}
	
	static int getLevelCounter() {
		return GameManager.decode(levelCounter.getValue());
	}
	
	/**
	 * True when the tile a row above the head is not solid (at the right edge when mirrored, the
	 * left otherwise) and the feet are not on tile 28 with a body one tile tall or less.
	 */
	private boolean canStep() {
		final boolean free = (isMirrored() ? GameManager.tileAtWorld(bounds2[2], bounds2[1] - 8192)
				: GameManager.tileAtWorld(bounds2[0], bounds2[1] - 8192)) < 9;
		return (GameManager.tileAtWorld(bounds2[0], bounds2[3]) != 28 && GameManager.tileAtWorld(bounds2[2], bounds2[3]) != 28
				|| bounds2[3] - bounds2[1] > 8192 ? 0 : 1) == 0 ? free : false;
	}
	
	/**
	 * Handles a wall (tile 20) or path segment ahead: returns true when the player stops at it or
	 * starts climbing; a low ledge is stepped onto directly and returns false.
	 */
	private boolean tryFall() {
		boolean fell = false;
		final int column = (bounds2[2] + baseX) / 8192;
		int row = bounds2[1] / 8192;
		final int bottomRow = bounds2[3] / 8192;
		int found;
		search: {
			// A wall tile in the column just before it blocks the ledge search.
			if (isWallTile(GameManager.tileAt(column - 1, bottomRow))) {
				found = 0;
			}
			else {
				if (params[55] == 0) {
					for (; row <= bottomRow && GameManager.tileAt(column, row) != 20; row++) {}
					// Tile 20 is searched only when no ledge target is pending. A target already
					// set in params[55] is reused.
					if (row > bottomRow) {
						found = 0;
						break search;
					}
					for (; row >= 0 && GameManager.tileAt(column, row) == 20; row--) {}
					final int top = row + 1 << 13;
					// A ledge top within 16 px of the feet is left to the normal collision code.
					if (GLLib.A(posY2, bounds2[3]) - top < 4096) {
						found = 0;
						break search;
					}
					final int[] data = params;
					row++;
					data[55] = row << 13;
				}
				if (posY2 - params[55] <= 29952) {
					forceRefresh = true;
				}
				found = 1;
			}
		}
		int x = posX2;
		boolean thin;
		if (found == 0) {
			final int platform = findLinkedSegment(posX2, posY2, 29952);
			if (platform >= 0) {
				params[55] = evaluateSegment(platform, posX2) - 256;
				thin = isRectType(platform);
				if (!thin) {
					x = pathPoints[platform][0];
					found = 1;
				}
				else {
					found = 1;
				}
			}
			else {
				thin = false;
			}
		}
		else {
			thin = false;
		}
		if (found != 0) {
			// More than 117 px above posY2 the ledge is out of reach: a race climbs anyway; in an
			// air attack, when the cell a tile under the ledge top is not a wall, the body's top
			// is moved down to 33 px below the ledge top if it is higher and the target is
			// cleared; otherwise the player stops against the ledge.
			if (posY2 - params[55] > 29952) {
				if (isRacing()) {
					setState(2, 3);
					return true;
				}
				if (subState == 31 && GameManager.tileAtWorld(bounds2[2] + baseX, params[55] + 8192 + 256) != 20) {
					final int lift = params[55] + 8192 + 256 - bounds2[1];
					if (lift > 0) {
						posY2 = lift + posY2;
					}
					params[55] = 0;
					return fell;
				}
				baseX = 0;
				setX(x);
				if (subState2 == 1) {
					selectAnimation(0, -1);
				}
			}
			else {
				// Thin pathPoints, and ledges within 48 px (12288) while running or attacking, are
				// stepped onto directly, and the target is cleared. Higher ones go through the
				// climb state, whose enter code consumes params[55].
				if (thin || posY2 - params[55] <= 12288 && (subState == 1 || subState == 18 || 31 == subState)) {
					posY2 = params[55];
					params[55] = 0;
					return fell;
				}
				setState(2, 3);
			}
			fell = true;
		}
		return fell;
	}
	
	/**
	 * Returns, in fixed point, how far the feet are sunk into the ground tile, for the caller to
	 * subtract from posY2. It also records the surrounding tile ids in the tile fields. It runs
	 * only when grounded or falling, so a rising jump is never pulled down.
	 */
	private int computeTileEdge() {
		int edge = 0;
		handleEvent(5, -1, -1);
		final int top = bounds2[1];
		final int bottom = bounds2[3] + 256;
		onSlope = boundsTop != 0;
		final int x = posX2;
		final int topTile = GameManager.tileAtWorld(x, top);
		final int topTile2 = GameManager.tileAtWorld(x, top + 8192);
		int belowTile = GameManager.tileAtWorld(x, bottom);
		final int belowTile2 = GameManager.tileAtWorld(x, bottom - 8192);
		GameManager.tileAtWorld(x, bottom + 8192);
		final int leftTile = GameManager.tileAtWorld(x - 8192, bottom);
		final int rightTile = GameManager.tileAtWorld(x + 8192, bottom);
		tileAbove = topTile;
		tileBelow = belowTile;
		tileLeft = leftTile;
		tileRight = rightTile;
		if (subState2 != 2 || baseY > 0) {
			if (belowTile >= 9 && belowTile != 9) {
				// Sink depth in pixels: how far the probe one pixel under the feet is into its
				// tile.
				edge = bottom % 8192 >> 8;
				if (topTile >= 9 && topTile2 >= 9) {
					onSlope = false;
				}
				else if (belowTile2 >= 9) {
					// With the tile above it also solid, the feet are a full tile deeper.
					edge += 32;
					belowTile = belowTile2;
				}
				// Slope tiles 14 to 17 rise half a pixel per pixel across a pair of tiles, while
				// 12 and 13 rise a full pixel per pixel, lifting the feet by the height under
				// posX2. Example at 10 px into the tile: 15 lifts 21 px, 17 lifts 11, 12 lifts 10
				// and 13 lifts 22.
				final int offset = (posX2 >> 8) % 32;
				if (belowTile >= 14 && belowTile <= 17) {
					int slope = (posX2 >> 8) % 32;
					if (belowTile != 14) {
						if (belowTile == 15) {
							slope += 32;
						}
						else if (belowTile == 16) {
							slope = 64 - slope;
						}
						else if (belowTile == 17) {
							slope = 32 - slope;
						}
					}
					edge -= slope >> 1;
					onSlope = true;
				}
				else if (belowTile == 12 && baseY >= 0) {
					edge -= 32 - (32 - offset);
					onSlope = true;
				}
				else if (belowTile == 13 && baseY >= 0) {
					edge -= 32 - offset;
					onSlope = true;
				}
			}
			edge <<= 8;
		}
		return edge;
	}
	
	/**
	 * Runs the attack's hit test on each call. During animation 109 it first fires a shot at the
	 * locked shot target children[18]; then every listed actor that can be hit is tested against
	 * the attack box, and any actor overlapping the body just ahead is shoved to 80 px in front
	 * when there is floor and no wall there.
	 */
	private void updateHook() {
		if (getAnimId() == 109 && children[18] != null && isInView(0)) {
			final Actor shot = placeAt(25, 24, 0);
			shot.layer = layer;
			shot.setPosition2(posX2 + collisionRect[0], posY2 + collisionRect[1] + GLLib.v(-2560, 2561));
			final Actor target = (Actor) children[18];
			final int angle = GLLib.x(target.getCenterX() - shot.posX2, target.getCenterY() - shot.posY2);
			// The shot flies at 64 px per tick along the angle to the target's centre, split into
			// axes by GLLib.aZ and aY.
			final int speedX = roundToTile(16384) * GLLib.aZ(angle);
			final int speed = roundToTile(16384);
			shot.setBase(speedX, GLLib.aY(angle) * speed);
			shot.setFlag(33554560);
			shot.setFlag(1);
			addChild(shot);
		}
		step(attackBox, 2);
		final int[] box = attackBox;
		// No hit test runs on an empty attack box or while shooting.
		final int noHit = !isRectEmpty(box) && getAnimId() != 109 ? 0 : 1;
		int i = 0;
		int onlyFlyers = 1;
		int hit = 0;
		while (true) {
			// The list ends at its first null.
			final Actor actor = (Actor) textEntities[i];
			if (actor == null) {
				break;
			}
			if (actor.params[8] != 16 && (actor == null || !actor.isBoss() || !Actor.isBossFight())
					&& (actor == null || !actor.isBoss() || !Actor.isSpecialMode() || !actor.hasFlag(16))
					&& actor.params[8] != 2 && actor.params[8] != 13 && actor.params[8] != 19
					&& (actor.subState != 20 || isSpecialBlock(getAnimId()))) {
				final int push = posX2 + 20480 - actor.posX2;
				if (rectsOverlap(actor.bounds2, bounds2) && Math.abs(actor.posY2 - posY2) < 14976 && actor.posX2 > posX2 && push > 0
						&& !isBlockedAt(actor.posX2 + push, actor.getCenterY(), true) && isBlockedAt(actor.posX2 + push, actor.posY2, true)
						&& actor.params[8] != 15) {
					actor.setX(push + actor.posX2);
				}
				if (noHit == 0 && !actor.hasFlag(4)) {
					actor.step(targetBox, 0);
					final int[] targetArea = targetBox;
					if (!Actor.isRectEmpty(targetArea) && rectsOverlap(targetArea, box) && actor.subState != 2) {
						if (isInView(0)) {
							final int effect = wallCount == 4 ? 49 : 0;
							instance.spawnChild(4, posX2, posY2, 14, effect, roundToTile(collisionRect[0]), roundToTile(collisionRect[1]));
						}
						tryPickup(actor, true);
						hitConnected = true;
						if (children[17] == null) {
							children[17] = actor;
						}
						if (!actor.isFlyer() || actor.subState != 11) {
							onlyFlyers = 0;
						}
						hit = 1;
					}
				}
			}
			i++;
		}
		// Flag 64 lets one attack advance the chain only once. Hitting only flyers already knocked
		// back (substate 11) at step 1 restarts the chain instead.
		if (hit != 0 && !hasFlag(64)) {
			setFlag(64);
			if (onlyFlyers != 0 && wallCount == 1) {
				wallCount = 0;
			}
			else {
				wallCount++;
			}
		}
	}
	
	/**
	 * After a counted hit: the combo timeout becomes 160 minus 6 per combo hit, at least 64, plus
	 * 64 on difficulty 1; the encoded combo grows, the best combo is kept, and a combo of 22
	 * starts a race. Example: a combo of 10 gives 100 ticks.
	 */
	private void updateSpeedBar() {
		final int[] data = params;
		final int max = Math.max(160 - getCombo() * 6, 64);
		data[58] = (!isDifficulty(1) ? 0 : 64) + max;
		params[59] = GameManager.addEncoded(params[59], GameManager.decode(16));
		if (getLevelCounter() < getCombo()) {
			setLevelCounter(getCombo());
		}
		if (raceState == 0 && getCombo() >= 22) {
			startRace();
			GameManager.shakeScreen(35);
			GameManager.vibrate(30);
		}
	}
	
	static void idle() {}
	
	static boolean isSpecialMode2() {
		return hasPowerUp(16) || GameManager.isTutorialStep(7);
	}
	
	/**
	 * Ends the shooting power-up (16) before its time, as the last level begins.
	 */
	final void exitSpecialMode() {
		clearPowerUp(16);
	}
	
	/**
	 * Shooting mode fires a straight shot at 64 px per tick with a muzzle effect; it reports true
	 * whenever shooting mode is on, even when nothing is fired.
	 */
	private boolean tryThrow() {
		boolean thrown = true;
		if (!isSpecialMode2()) {
			thrown = false;
		}
		else if (isInView(0)) {
			GameManager.playSound(45);
			final Actor shot = placeAt(25, 24, 0);
			shot.layer = layer;
			shot.setPosition2(posX2 + collisionRect[0], posY2 + collisionRect[1] + GLLib.v(-2560, 2561));
			shot.setBase(16384, 0);
			shot.setFlag(33554560);
			spawnChild(4, shot.posX2, shot.posY2, 24, 1, roundToTile(collisionRect[0]), roundToTile(collisionRect[1]));
			addChild(shot);
		}
		return thrown;
	}
	
	/**
	 * Chooses the next attack animation. Shooting mode uses 169 in the air and 103 on the ground.
	 * Otherwise a lost lock target or step 5 restarts the chain; the air uses defaultFrames; a
	 * chain start on the ground may pick the shot animation 109 or a random frame set; then a
	 * random entry of the step's list is played.
	 */
	private int pickAnimation() {
		GameObject target = null;
		for (int i = 0; i < textCount; i++) {
			// Flag 4 marks actors already hit by an attack; each new attack clears it.
			textEntities[i].clearFlag2(4);
		}
		short anim;
		if (isSpecialMode2()) {
			anim = subState2 == 2 ? (short) 169 : (short) 103;
		}
		else {
			if (children[17] != null && !isTargetable(children[17])) {
				children[17] = null;
			}
			if (children[17] == null || wallCount >= 5) {
				wallCount = 0;
			}
			short[][] frames;
			if (subState2 == 2) {
				frames = PlayScreen.defaultFrames;
				currentFrames = frames;
			}
			else if (wallCount == 0) {
				int shoot;
				search: {
					// Half the time a chain start looks for a shot target: a targetable actor at
					// least 120 px ahead, not yet dashed at, nearest by approxDistance and within
					// 350 px, with params[8] 0 and attrs[23] 0. While the previous shot target is
					// still ahead, no new shot starts.
					if (GameManager.v(0, 100) < 50) {
						if (children[18] != null) {
							if (children[18].posX2 >= posX2) {
								shoot = 0;
								break search;
							}
							children[18] = null;
						}
						int best = Integer.MAX_VALUE;
						final int minX = posX2 + 30720;
						int i = 0;
						GameObject candidate = null;
						while (i < textCount) {
							GameObject obj = textEntities[i];
							int dist;
							if (!isTargetable(obj) || obj.hasFlag(16) || obj.posX2 < minX
									|| (dist = approxDistance(roundToTile(obj.posX2 - posX2), roundToTile(obj.posY2 - posY2))) >= best) {
								dist = best;
								obj = candidate;
							}
							i++;
							candidate = obj;
							best = dist;
						}
						if (best <= 350) {
							target = candidate;
						}
						if (target != null && target.params[8] == 0 && target.attrs[23] == 0) {
							children[18] = target;
							shoot = 1;
						}
						else {
							shoot = 0;
						}
					}
					else {
						shoot = 0;
					}
				}
				if (shoot != 0) {
					GameManager.playSound(77);
					return 109;
				}
				frames = GameManager.v(0, 2) == 0 ? PlayScreen.defaultFrames : alternateFrames;
				currentFrames = frames;
			}
			playJumpSound();
			final short[] array = currentFrames[wallCount];
			anim = array[GameManager.v(0, array.length)];
		}
		return anim;
	}
	
	private static void playJumpSound() {
		GameManager.playEffectSound(isRacing() ? 70 : 34);
	}
	
	/**
	 * Looks for a tile id 1 to anchor a swing. It climbs one row up and one column right per step
	 * from the point 117 px (29952) above posY2. A hit sets the anchor 16 px (4096) above that
	 * row's top. The midpoint x sits half the span ahead, and true is returned.
	 */
	private boolean computeLanding() {
		boolean found = false;
		final int top = posY2 - 29952;
		int column = (posX2 + top % 8192) / 8192;
		int row = top / 8192;
		while (row > 0) {
			final int next = column + 1;
			row--;
			if (GameManager.tileAt(column, row) != 1) {
				column = next;
				continue;
			}
			params[44] = (row << 13) - 4096;
			params[47] = top - params[44];
			params[45] = posX2 + params[47] / 2;
			params[46] = posX2;
			found = true;
			return found;
		}
		// With no anchor tile, the anchor sits at the camera's top edge when that is above the
		// head point, or at the head point itself; false is returned.
		final int limit = GameManager.A(posY2 - 29952, cameraY << 8);
		int height;
		if (limit < posY2 - 29952) {
			height = posY2 - 29952 - limit;
		}
		else {
			height = 0;
		}
		params[47] = height;
		params[45] = posX2 + params[47] / 2;
		params[46] = posX2;
		params[44] = posY2 - 29952 - height;
		return found;
	}
	
	/**
	 * Jump input in the air. Without a hold: flag 1 starts 35, flag 4 starts the dive attack 36,
	 * and while falling with a tooltip child it shows animation 53. Returns true only when a swing
	 * starts.
	 */
	private boolean checkDash() {
		boolean dashed = false;
		if (!GameManager.holdActive) {
			if (hasKeyA && !isInputLocked()) {
				if (hasFlag(1)) {
					setState(2, 35);
					GameManager.playSound(77);
				}
				else if (hasFlag(4)) {
					setState(2, 36);
				}
				else if (subState == 17 && children[22] != null) {
					children[22].selectAnimation(53, 1);
				}
			}
		}
		else if (hasKeyB) {
			// In hold mode, holding jump starts a swing only when the head is below the ceiling
			// and not near the screen top. The player must also be moving forward, not already
			// holding (params[48] is -1), and falling or in 14 or 15. Letting go resets
			// params[48].
			if (posY2 - 29952 >= ceilingY && !isCloseToExit() && baseX > 0 && params[48] == -1
					&& (baseY >= 0 || subState == 14 || subState == 15)) {
				params[48] = posY2;
				if (getAnimId() == 56) {
					setActionState(29);
				}
				else {
					setActionState(12);
				}
				GameManager.playSound(77);
				dashed = true;
			}
		}
		else {
			params[48] = -1;
		}
		return dashed;
	}
	
	/**
	 * Lands on tile ground or on a path segment within 118 px below. Soft landings (a downward
	 * step under 24 px) go to 37 with a landing animation, or to 4 from animation 10; hard ones go
	 * to 4 or 5. The attack input turns either into a ground attack.
	 */
	private boolean checkLanding() {
		boolean landed = true;
		final int solid = !canJump() && !isSolidAt(posX2, posY2 + baseY + 256) ? 0 : 1;
		// recordTile makes snapToGround store the touched tile's value, so a value of 1000 gets
		// its own landing sound.
		Actor.recordTile = true;
		Actor.lastTileValue = -1;
		int touched;
		if (solid != 0) {
			snapToGround();
			if (Actor.lastTileValue == 1000) {
				GameManager.playEffectSound(61);
			}
			else {
				GameManager.playEffectSound(35);
			}
			touched = 1;
		}
		else {
			final int platform = findLinkedSegment(posX2, posY2 + 256, 30208);
			if (platform >= 0) {
				posY2 = evaluateSegment(platform, posX2) - 256;
				clearVerticalMove();
				GameManager.playEffectSound(61);
				touched = 1;
			}
			else {
				touched = 0;
			}
		}
		Actor.recordTile = false;
		if (touched != 0) {
			params[48] = -1;
			params[52] = 0;
			int next;
			if (boundsTop < 6144) {
				setState(1, 37);
				if (getAnimId() != 10) {
					if (getAnimId() == 51) {
						setFrameAction(53, 1);
					}
					else if (getAnimId() == 32) {
						setFrameAction(33, 1);
					}
					else {
						setFrameAction(6, params[50] > 0 ? 2 : 1);
					}
				}
				else {
					next = 4;
					setState(1, next);
				}
			}
			else {
				next = getAnimId() == 10 ? 4 : 5;
				setState(1, next);
			}
			if (canUseA) {
				setActionState(18);
			}
		}
		else {
			landed = false;
		}
		return landed;
	}
	
	/**
	 * Air attack: a dive (34) when flag 2 is set, otherwise a normal air attack (31).
	 */
	private boolean tryAttack() {
		boolean attacked;
		if (canUseA && !isInputLocked() && !isSpecialTile(getAnimId())) {
			if (hasFlag(2)) {
				setState(2, 34);
			}
			else {
				setActionState(31);
			}
			playJumpSound();
			attacked = true;
		}
		else {
			attacked = false;
		}
		return attacked;
	}
	
	/**
	 * Swing speed: 4/3 of minSpeed (6144 at 4608), slowing over the swing span, with the camera
	 * scroll allowed to keep up. Example: speedPercent 100 gives a max scroll of roundToTile(5632)
	 * + 1 = 23 px.
	 */
	private void resetSpeed() {
		baseX = minSpeed + minSpeed / 3;
		// The divisor is span*256*3/14/minSpeed. It is 0 when params[47] is below 84, and then
		// this division throws ArithmeticException. Example: span 25600 gives 6553600*3/14/4608 =
		// 304, so accelX2 = -4608/304 = -15.
		accelX2 = -minSpeed / ((params[47] << 8) * 3 / 14 / minSpeed);
		scrollSpeed = GameManager.z(scrollSpeed, roundToTile(minSpeed) + 1);
		if (GameManager.speedPercent > 100) {
			maxScrollSpeed = roundToTile(baseX * GameManager.speedPercent / 100);
		}
		else {
			maxScrollSpeed = roundToTile((minSpeed + 1024) * GameManager.speedPercent / 100) + 1;
		}
	}
	
	/**
	 * Tile 20 ahead: in a race it is climbed; above the feet it bumps the player down under its
	 * row into a fall; otherwise the blockers are checked. Returns whether the player was stopped.
	 */
	private boolean checkClimb() {
		boolean climbed = false;
		final int column = (bounds2[2] + baseX) / 8192;
		final int bottomRow = bounds2[3] / 8192;
		int row;
		for (row = bounds2[1] / 8192; row <= bottomRow && GameManager.tileAt(column, row) != 20; row++) {}
		if (isRacing() && row <= bottomRow) {
			row++;
			params[55] = row << 13;
			setOffset(0, 0);
			setState(2, 3);
			climbed = true;
		}
		else {
			// Tile 20 on the bottom row or absent means no climb, unless a blocker spans posX2
			// with its top below the player's top.
			if (row >= bottomRow) {
				for (int i = 0; i < blockerCount; i++) {
					final int[] area = blockers[i].bounds;
					if (area[0] <= posX2 && posX2 <= area[2] && bounds[1] < area[1]) {
						baseY = 0;
						setOffset(0, 500);
						setActionState(17);
						return true;
					}
				}
				return climbed;
			}
			baseY = 0;
			setOffset(0, 500);
			setActionState(17);
			handleEvent(5, -1, -1);
			final int y = posY2;
			row++;
			// Moves the body so that its top is at the bottom of the blocking row.
			posY2 = (row << 13) - bounds2[1] + y;
			climbed = true;
		}
		return climbed;
	}
	
	static int getBonusA() {
		return bonusA;
	}
	
	static int getBonusB() {
		return bonusB;
	}
	
	static int getBonusC() {
		return bonusC;
	}
	
	static int getWallHits() {
		return wallHits;
	}
	
	static void incrementWallHits() {
		wallHits++;
	}
	
	/**
	 * Durations in ms per power-up slot, from upgrade table rows 14 to 17. In the normal branch
	 * level L uses column L - 1 and level 0 column 4; with the maxed flag, level 0 uses column 0
	 * and any other level column 4. On level id 91 the race boost uses column 4 at level 0 or when
	 * maxed. Difficulty 7 adds the encoded 15000 to each.
	 */
	static void loadPowerUpDurations() {
		final int zero = 0;
		int extra;
		if (isDifficulty(7)) {
			extra = GameManager.encode(15000);
		}
		else {
			extra = 0;
		}
		if (!GameManager.maxedBoost) {
			if (GameManager.levelInfo.id == 91) {
				PlayScreen.timers[0] = GameManager.upgradeValues[14][GameManager.decode(speedUpgradeLevel) <= 0 ? 4 : GameManager.decode(speedUpgradeLevel) - 1].getValue() * 1000 + extra;
			}
			else {
				PlayScreen.timers[0] = GameManager.upgradeValues[14][GameManager.decode(speedUpgradeLevel) <= 0 ? 0 : GameManager.decode(speedUpgradeLevel) - 1].getValue() * 1000 + extra;
			}
		}
		else if (GameManager.levelInfo.id == 91) {
			final int[] durations = PlayScreen.timers;
			final Counter[] values = GameManager.upgradeValues[14];
			GameManager.decode(speedUpgradeLevel);
			durations[0] = values[4].getValue() * 1000 + extra;
		}
		else {
			PlayScreen.timers[0] = GameManager.upgradeValues[14][GameManager.decode(speedUpgradeLevel) <= 0 ? 0 : 4].getValue() * 1000 + extra;
		}
		if (!GameManager.maxedJump) {
			PlayScreen.timers[1] = GameManager.upgradeValues[15][GameManager.decode(jumpUpgradeLevel) <= 0 ? 4 : GameManager.decode(jumpUpgradeLevel) - 1].getValue() * 1000 + extra;
		}
		else {
			PlayScreen.timers[1] = GameManager.upgradeValues[15][GameManager.decode(jumpUpgradeLevel) <= 0 ? 0 : 4].getValue() * 1000 + extra;
		}
		if (!GameManager.maxedShield) {
			PlayScreen.timers[3] = GameManager.upgradeValues[16][GameManager.decode(shieldUpgradeLevel) <= 0 ? 4 : GameManager.decode(shieldUpgradeLevel) - 1].getValue() * 1000 + extra;
		}
		else {
			PlayScreen.timers[3] = GameManager.upgradeValues[16][GameManager.decode(shieldUpgradeLevel) <= 0 ? 0 : 4].getValue() * 1000 + extra;
		}
		if (!GameManager.maxedMagnet) {
			PlayScreen.timers[4] = extra + GameManager.upgradeValues[17][GameManager.decode(magnetUpgradeLevel) <= 0 ? 4 : GameManager.decode(magnetUpgradeLevel) - 1].getValue() * 1000;
		}
		else {
			PlayScreen.timers[4] = extra + GameManager.upgradeValues[17][GameManager.decode(magnetUpgradeLevel) > 0 ? 4 : zero].getValue() * 1000;
		}
	}
	
	/**
	 * Advances each running power-up by the frame time and ends it when its decoded duration is
	 * reached; the race boost also ends the race. The HUD ring (hudItems[4]) gets progress in
	 * degrees, from the last running power-up in the order 1, 2, 8, 16. Example: 3000 of 12000 ms
	 * gives 90.
	 */
	private void updateTimers() {
		int progress;
		if (hasPowerUp(1)) {
			powerUpElapsed[0] += GameManager.frameTime;
			if (powerUpElapsed[0] >= GameManager.decode(timers[0])) {
				finishRace();
				clearPowerUp(1);
				progress = -1;
			}
			else {
				progress = powerUpElapsed[0] * 360 / GameManager.decode(timers[0]);
			}
		}
		else {
			progress = -1;
		}
		if (hasPowerUp(2)) {
			powerUpElapsed[1] += GameManager.frameTime;
			if (powerUpElapsed[1] >= GameManager.decode(timers[1])) {
				GameManager.stopSound(36);
				clearPowerUp(2);
			}
			else {
				progress = powerUpElapsed[1] * 360 / GameManager.decode(timers[1]);
			}
			children[25].advanceAnimation(GameManager.frameTime);
		}
		if (hasPowerUp(8)) {
			if (!isSpecialTile2()) {
				powerUpElapsed[3] += GameManager.frameTime;
			}
			if (powerUpElapsed[3] >= GameManager.decode(timers[3])) {
				clearPowerUp(8);
			}
			else {
				progress = powerUpElapsed[3] * 360 / GameManager.decode(timers[3]);
			}
		}
		if (hasPowerUp(16)) {
			powerUpElapsed[4] += GameManager.frameTime;
			if (powerUpElapsed[4] >= GameManager.decode(timers[4])) {
				clearPowerUp(16);
			}
			else {
				progress = powerUpElapsed[4] * 360 / GameManager.decode(timers[4]);
			}
		}
		if (progress != -1) {
			GameManager.hudItems[4].attrs[10] = (short) progress;
		}
	}
	
	/**
	 * Starts or extends the grab beam toward an object. The first call in view records the
	 * player's point and the target point 50 px above the target; later calls lengthen the beam by
	 * 50 and, while the target lives, track its point.
	 */
	private void updateHookTarget(final GameObject gameObject) {
		if (gameObject != null) {
			if (hooking) {
				hookDistance += 50;
				if (!gameObject.isRefreshRequested()) {
					collisionRect[0] = 0;
					collisionRect[1] = -12800;
					hookTargetStartX = gameObject.posX2 + collisionRect[0];
					hookTargetStartY = gameObject.posY2 + collisionRect[1];
					hookTargetX = gameObject.posX2 + collisionRect[0];
					hookTargetY = gameObject.posY2 + collisionRect[1];
				}
			}
			else if (isInView(0)) {
				hookStartX = posX2;
				hookStartY = posY2;
				if (!gameObject.isRefreshRequested()) {
					collisionRect[0] = 0;
					collisionRect[1] = -12800;
					collisionRect[2] = collisionRect[0];
					collisionRect[3] = collisionRect[1];
				}
				hookTargetStartX = gameObject.posX2 + collisionRect[0];
				hookTargetStartY = gameObject.posY2 + collisionRect[1];
				hookTargetX = gameObject.posX2 + collisionRect[2];
				hookTargetY = gameObject.posY2 + collisionRect[3];
				GLLib.x(hookTargetStartX - hookStartX, hookTargetStartY - hookStartY);
				hookDistance = 50;
				hooking = true;
			}
		}
	}
	
	/**
	 * Builds a child overlay only when its slot is empty.
	 */
	private void createChild(final int slot, final int spriteId, final int anim, final int unused) {
		if (children[slot] == null) {
			children[slot] = new GameObject();
			children[slot].setAnimation(GameManager.sprites[spriteId]);
			children[slot].selectAnimation(anim, -1);
		}
	}
	
	/**
	 * One spark per 10 px of beam, at random points along it, each a random frame of sprite 18.
	 */
	private static void drawSparks(final int x1, final int y1, final int x2, final int y2) {
		final int length = approxDistance(x2 - x1, y2 - y1);
		for (int i = 0; i < length / 10; i++) {
			final int v = GameManager.v(1, 50);
			final int x = x1 + (x2 - x1) * v / 50;
			final int y = y1 + v * (y2 - y1) / 50;
			final int frame = GameManager.v(0, 7);
			GameManager.sprites[18].paintSpriteTransform(GLLib.yg, frame, 0, x, y, 0);
		}
	}
	
	/** The player's events go to its own dispatcher. */
	public final void handleEvent(int event, int arg1, int arg2) {
		onMessage(event, arg1, arg2);
	}

	/**
	 * Message entry point. -2 and -1 reset, and only -1 also zeroes the camera. 0 runs one update
	 * tick and 2 draws. 3 is sent when leaving a state, with the next activity and substate in n2
	 * and n3. 4 is sent on entering a state, and 5 refreshes the bounds2. params slots used here:
	 * 44 anchor y, 46 anchor x, 45 swing midpoint x, 47 swing span, 48 start Y of a held swing or
	 * -1, 49 swing radius, 50 substate-2 countdown, 51 swing frame count, 53 saved fall speed, 54
	 * busy countdown, 55 ledge top Y or 0, 56 and 57 catch-up timers, 58 combo timeout, 59 encoded
	 * combo, 61 hit marker, 62 race frames, 63 and 64 afterimage count and spacing, 65 motion
	 * direction.
	 */
	public final void onMessage(final int n, final int n2, final int n3) {
		dispatch: switch (n) {
			case -2:
				reset(n);
				break;
			case -1:
				reset(n);
				break;
			case 0: {
				advanceTimer();
				// The pre-move position, the start of this tick's collision traces.
				accumX = posX2;
				accumY = posY2;
				if (isRacing()) {
					params[62]++;
				}
				// A pending blink starts one second (ANIM_FPS ticks) after it was requested, as
				// 100 paints in runs of 18.
				if (pendingTimer != -1 && pendingTimer++ >= Features.ANIM_FPS) {
					startBlink(18, 100);
					pendingTimer = -1;
				}
				if (flashTimer > 0) {
					flashTimer -= GameManager.frameTime;
				}
				// The wish prompt is checked every tick with the current pose.
				GameManager.checkCombo(keyToIndex(PlayScreen.instance.getAnimId()));
				if (params[54] > 0) {
					params[54]--;
				}
				if (damageTimer > 0) {
					damageTimer--;
				}
				if (effectIndex >= 0) {
					if (++effectIndex >= ((Object[]) null).length) {
						effectIndex = Integer.MIN_VALUE;
						setBaseX(baseSpeed);
						updateSpeed();
					}
					else {
						setBaseX(((int[]) null)[effectIndex]);
						updateSpeed();
					}
				}
				// params[56] is a slowdown timer: counting down from above zero it ends by
				// restoring speed (5632 in a race, GLLib.z of baseX and 4352 otherwise); from
				// below zero it counts up. When it reaches 0, 32 ticks of catch-up (params[57])
				// begin.
				if (params[56] != 0) {
					if (params[56] > 0) {
						if (--params[56] == 0) {
							if (isRacing()) {
								setBaseX(5632);
							}
							else {
								setBaseX(GLLib.z(baseX, 4352));
								params[56] = 0;
							}
						}
					}
					else if (params[56] < 0) {
						params[56]++;
					}
					if (params[56] == 0) {
						params[57] = 32;
					}
				}
				// A combo left alone until its timeout ends with sound 17.
				if (params[58] > 0 && --params[58] == 0) {
					GameManager.isChallengeMode();
					resetCombo();
					GameManager.playSound(17);
				}
				else if (params[58] < 0) {
					params[58]++;
				}
				// ceilingY for this tick: the bottom of the nearest tile id 1 straight above the
				// head point, otherwise one tile below the camera top.
				final int top = posY2 - 29952;
				final int column = posX2 / 8192;
				int row = top / 8192;
				ceilingY = toFixed(Actor.cameraY) + 8192;
				while (row > 0) {
					row--;
					if (GameManager.tileAt(column, row) == 1) {
						row++;
						ceilingY = row << 13;
						break;
					}
				}
				// Order matters: the body moves first (applyOffsets), the bounds are refreshed,
				// and then collision runs, so the trace covers this tick's path.
				applyOffsets();
				pauseCooldown--;
				if (pauseCooldown <= 0) {
					pauseCooldown = 0;
				}
				handleEvent(5, -1, -1);
				// Collision is skipped for states that place the player themselves, and while
				// dying with vertical motion.
				if (!forceRefresh && (subState2 != 9 || baseY == 0)) {
					updateCollision(true);
				}
				// Touching tile 9 or tile 2 kills the player (9, 43).
				if (subState2 != 9 && isNearHazard(9)) {
					setState(9, 43);
				}
				else if (subState2 != 9 && isNearHazard(2)) {
					setState(9, 43);
				}
				forceRefresh = false;
				final boolean holding = GameManager.holdActive;
				// Airborne time is measured from leaving the ground with no hold active until the
				// ground is regained.
				if (subState2 == 2 && !GameManager.holdActive && getPackedLow() == 35 && timerStarted) {
					retryCount++;
					timerStarted = false;
				}
				if (subState2 == 2 && timerPaused && !GameManager.holdActive) {
					lastTimeMs = System.currentTimeMillis();
					timerPaused = false;
				}
				if (!timerPaused && subState2 == 1) {
					playTimeMs += System.currentTimeMillis() - lastTimeMs;
					lastTimeMs = System.currentTimeMillis();
					timerPaused = true;
					timerStarted = true;
				}
				// Runs the behaviour of the current activity: grounded, airborne or dying.
				switch (subState2) {
					case 1:
						updateOnGround();
						break;
					case 2:
						updateAirborne();
						break;
					case 9:
						switch (subState) {
							// Knocked up (40, 41): the camera follows, the fall speed caps at 24
							// px, and reaching the ground leads to 42.
							case 40:
							case 41:
								setCameraTarget((posX2 >> 8) - 250, cameraY, 17, 0);
								if (baseY >= 6144) {
									setBaseY(6144);
									setOffset(accelX2, 0);
								}
								if (canJump() || isSolidAt(posX2, posY2 + baseY + 256)) {
									snapToGround();
									setActionState(42);
								}
								break;
							case 42:
								// After the death animation: the continue screen (45) in challenge
								// mode or when a continue is allowed, otherwise the run ends with
								// flag 262144.
								if (isFinished()) {
									if (GameManager.isChallengeMode()) {
										setState(2, 45);
									}
									else if (GameManager.canContinue()) {
										setState(2, 45);
									}
									else {
										GameManager.setFlag(262144);
										GameManager.endRun();
									}
								}
								break;
							case 43:
								freeze();
								if (isFinished()) {
									GameManager.setFlag(262144);
									GameManager.endRun();
								}
								break;
							case 44: {
								// 44 crashes through solid tiles below, ahead and above until it
								// leaves the screen bottom by 128 px or the right edge by 32 px,
								// and then the run ends.
								markMoved();
								setCameraTarget((posX2 >> 8) - 250, cameraY, 17, 9);
								breakTile(posX2, posY2 + 256);
								breakTile(posX2 + 256, posY2);
								breakTile(posX2, posY2 - 8192);
								if (posY2 >> 8 > Actor.cameraY + GLLib.dZ() + 128) {
									freeze();
									GameManager.setFlag(262144);
									GameManager.endRun();
									break;
								}
								if (posX2 >> 8 > Actor.cameraX + 800 + 32) {
									freeze();
									GameManager.setFlag(262144);
									GameManager.endRun();
								}
								break;
							}
							case 45:
								freeze();
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
				// A move queued by setFrameAction starts once its animation has ended.
				applyPendingMove();
				// One coin every two ticks while spawnCount2 lasts, thrown from 90 px above the
				// player; params 0 to 3 hold its flight values.
				if (spawnCount2 > 0 && spawnCooldown >= 2) {
					final Actor coin = createEffect(0, 0, 1, flags, PlayScreen.instance.posX2 >> 8, (PlayScreen.instance.posY2 >> 8) - 90);
					coin.params[0] = GLLib.x(coin.posX2 - PlayScreen.instance.posX2 >> 8, GLLib.be((coin.posY2 - PlayScreen.instance.posY2 >> 8) - 90));
					coin.params[1] = GLLib.be(coin.posX2 - PlayScreen.instance.posX2) >> 8;
					if (coin.params[1] <= 0) {
						coin.params[1] = GLLib.be((coin.posY2 - PlayScreen.instance.posY2 >> 8) + 90);
					}
					coin.setState(0, 1);
					GameManager.onCoinSpawn();
					coin.params[6] = 5;
					coin.params[4] = 0;
					coin.params[2] = PlayScreen.instance.posX2 >> 8;
					coin.params[3] = (PlayScreen.instance.posY2 >> 8) - 90;
					spawnCount2--;
					spawnCooldown = 0;
				}
				spawnCooldown++;
				updateTimers();
				if (isInView(1)) {
					camOffset = collisionRect[1];
				}
				// Keeps this tick's tileBelow as lastTileBelow before the tiles are read again.
				lastTileBelow = tileBelow;
				updateTileFlags();
				cameraTarget[3] = 0;
				updateScore();
				break;
			}
			case 2: {
				// Afterimages are painted first, so the player paints over them.
				if (params[63] > 0) {
					params[63]--;
					paintTrail(params[65], params[64], getAnimation(), getAnimId(), getFrameIndex(), 18, 128);
				}
				if (distanceStart.getValue() != -1) {
					// distance and the score copies still open follow the player's x.
					distance.setValue(distanceBase.getValue() - distanceStart.getValue() + roundToTile(posX2));
					if (!isDifficulty(0)) {
						scoreA.setValue(distanceBase.getValue() - distanceStart.getValue() + roundToTile(posX2));
					}
					if (GameManager.getKills() <= 0) {
						scoreB.setValue(distanceBase.getValue() - distanceStart.getValue() + roundToTile(posX2));
					}
					if (!collectedFlag) {
						scoreC.setValue(distanceBase.getValue() - distanceStart.getValue() + roundToTile(posX2));
					}
					if (GameManager.isEndlessMode()) {
						// Endless mode turns on its score and distance HUD items once, then writes
						// the score and distance/32.
						if (GameManager.hudItems[12].attrs[6] == 0) {
							GameManager.hudItems[12].setAttr6(true);
							GameManager.hudItems[17].setFlagBit1(true);
							GameManager.hudItems[13].setAttr6(true);
							GameManager.hudItems[18].setFlagBit1(true);
						}
						GameManager.hudItems[17].setTextMessage(getScoreSnapshot2(), 0);
						GameManager.hudItems[18].setTextMessage(distance.getValue() / 32, 0);
					}
				}
				GameManager.updateHud();
				// During an attack phase a beam is drawn to the lock target: to its hand point
				// when it is in view 1, otherwise a quarter into its bounds.
				if (isAirbornePhase() && isInView(3) && children[17] != null) {
					final Actor target = (Actor) children[17];
					final int sx = getClampedX(posX2 + collisionRect[0]);
					final int sy = getClampedY(posY2 + collisionRect[1]);
					int ty;
					int tx;
					if (target.isInView(1)) {
						tx = getClampedX(target.posX2 + collisionRect[0]);
						ty = getClampedY(target.posY2 + collisionRect[1]);
					}
					else {
						target.getBounds();
						final int[] area = target.bounds;
						tx = getClampedX(area[0] + (area[2] - area[0] >> 2));
						final int areaTop = area[1];
						ty = getClampedY((area[3] - area[1] >> 2) + areaTop);
					}
					drawBeam(sx, sy, tx, ty, true);
				}
				else if (subState2 == 2) {
					if (subState == 35) {
						showCursor();
					}
					else if (subState == 12) {
						if (getFrameIndex() == animation.getSequenceId(getAnimId()) - 1) {
							showCursor();
						}
					}
					else if ((subState == 13 || subState == 30 || subState == 47) && (getAnimId() == 9 || getAnimId() == 55)) {
						showCursor();
						final int angle = GLLib.x(posX2 - params[45], posY2 - 29952 - params[44]);
						final int frames = animation.getSequenceId(getAnimId());
						startFrame(GameManager.z((85 - angle) * frames / 61, 0, frames - 1));
					}
					if (subState == 21 || subState == 20) {
						final PlayScreen player = PlayScreen.instance;
						if (player.hooking && player.isInView(0)) {
							if (player.animation.countFrames(player.getCurrentFrame(), 0) <= 1) {
								player.hookTargetX = 0;
							}
							final int length = distanceIndex(player.hookStartX, player.hookStartY, player.hookTargetStartX, player.hookTargetStartY);
							player.drawCursor(player.hookTargetStartX, player.hookTargetStartY, true, true, player.hookDistance < length);
						}
					}
					if (subState == 28 && PlayScreen.instance.children[30] != null && isInView(0)) {
						drawCursor(PlayScreen.instance.children[30].posX2, PlayScreen.instance.children[30].posY2 - 10240, true, true, true);
					}
				}
				// The script cursor is drawn in views 0 and 3.
				if (hasFlag(268435456)) {
					if (isInView(0)) {
						drawCursor(coinCount2, gemCount2, true, true, true);
					}
					if (isInView(3)) {
						drawCursor(coinCount2, gemCount2, true, true, true);
					}
				}
				setPosition(posX, posY);
				final int opacity = getOpacity();
				// Blink: a hidden run paints at opacity 0, and setOpacity(-1) restores full
				// opacity afterwards.
				if (opacity > 0 || opacity != 100) {
					setOpacity(opacity);
				}
				renderFrame();
				setOpacity(-1);
				if (isInView(2)) {
					// The hit marker shows for one paint after markHit.
					if (params[61] > 0) {
						children[21].setPosition(posX + roundToTile(collisionRect[0]), posY + roundToTile(collisionRect[1]));
						children[21].renderFrame();
						children[21].advanceAnimation(GameManager.frameTime);
						params[61] = 0;
					}
					if (children[23] != null && !children[23].isFinished()) {
						children[23].setPosition(posX + roundToTile(collisionRect[0]), posY + roundToTile(collisionRect[1]));
						children[23].renderFrame();
						children[23].advanceAnimation(GameManager.frameTime);
					}
					if (children[22] != null && !children[22].isFinished()) {
						children[22].setPosition(posX + roundToTile(collisionRect[0]), posY + roundToTile(collisionRect[1]));
						children[22].renderFrame();
						children[22].advanceAnimation(GameManager.frameTime);
					}
				}
				// The power-up auras (2 and 8) follow the hand point; child 24 is dropped once
				// finished.
				if (isInView(1)) {
					if (children[24] != null) {
						if (children[24].isFinished()) {
							children[24] = null;
						}
						else {
							children[24].setPosition2(posX2 + collisionRect[0], posY2 + collisionRect[1]);
						}
					}
					if (hasPowerUp(2)) {
						children[25].setPosition2(posX2 + collisionRect[0], posY2 + collisionRect[1]);
						children[25].computeScreenPos();
						children[25].renderFrame();
					}
					if (hasPowerUp(8)) {
						children[27].setPosition2(posX2 + collisionRect[0], posY2 + collisionRect[1]);
						children[27].computeScreenPos();
						children[27].renderFrame();
						children[27].advanceAnimation(GameManager.frameTime);
					}
				}
				if ((subState == 13 || subState == 47) && getAnimId() == 48) {
					showCursor();
				}
				if (hasFlag(524288)) {
					setTransform(0);
				}
				// Health bar above the head while health is not full and the player is not dying.
				if (params[35] < 64 && subState2 != 9) {
					int barX = posX - 16;
					int barY = posY - 60 - 3;
					// Health bar: params[35] is out of 64 and maps to a 30 px fill inside a 32 by
					// 6 frame. Example: 10 gives 4 px. Any nonzero value shows at least 1 px.
					final int fill = params[35] * 30 / 64;
					final int width = params[35] > 0 && fill == 0 ? 1 : fill;
					GLLib.bo(0);
					GLLib.c(barX, barY, 32.0F, 6.0F);
					GLLib.bo(16711680);
					barX++;
					barY++;
					GLLib.c(barX, barY, width, 4.0F);
				}
				break;
			}
			case 3:
				onStateLeave(n2, n3);
				break;
			case 4:
				switch (n2) {
					case 2:
						// An n2 of 2 keeps the horizontal acceleration and sets vertical
						// acceleration to 512.
						setOffset(accelX2, 512);
						break;
					default:
						break;
				}
				switch (subState2) {
					case 1:
						// Grounded enter. A pending game over turns any substate into 7.
						if (GameManager.gameOverPending) {
							subState = 7;
						}
						hideTooltip();
						clearFlag2(8);
						params[36] = 0;
						setFlag(2097152);
						switch (subState) {
							case 0:
								clearMove();
								break;
							case 1: {
								// Run: the race animation in a race or when forced; speed is kept,
								// or set to half of baseSpeed from a standstill.
								int anim = isRacing() ? 1 : 0;
								if (forceRaceAnim) {
									anim = 1;
								}
								final int speed = baseX == 0 ? baseSpeed >> 1 : baseX;
								setOffset(0, 0);
								if (getAnimId() == 6) {
									isFinished();
								}
								playAnim(anim);
								setBase(speed, 0);
								break;
							}
							case 2:
								setOffset(0, 0);
								playAnim(23);
								break;
							case 4:
								setOffset(0, 0);
								setFrameAction(11, params[50] > 0 ? 2 : 1);
								break;
							case 5:
								clearFlag2(8);
								break;
							case 7:
								clearMove();
								selectAnimation(111, 1);
								break;
							case 16:
								clearMove();
								break;
							case 18: {
								// Ground attack enter: in the air it becomes an air attack (31).
								// Otherwise the hit flag is cleared, an effect is spawned and an
								// animation chosen (45 or 46 in a race).
								if (!isBlockedAt(posX2, posY2 + 256, true)) {
									setState(2, 31);
									break;
								}
								hitConnected = false;
								clearFlag2(128);
								spawnChild(4, posX2, posY2, 14, 68, 0, -120).setFlag(128);
								final int previousAnim = getAnimId();
								int anim = pickAnimation();
								if (isRacing()) {
									if (GameManager.v(0, 2) == 0) {
										anim = 46;
									}
									else {
										anim = 45;
									}
								}
								playAnimReset(anim);
								clearFlag2(32);
								clearFlag2(64);
								// The dash applies on a fresh chain (not a shot) or on the step
								// after a shot, outside shooting mode: the nearest targetable
								// actor ahead that has not been dashed at, within 350 px.
								if ((wallCount == 0 && anim != 109 || wallCount == 1 && previousAnim == 109) && !isSpecialMode2()) {
									final int x = posX2;
									GameObject target = null;
									int best = Integer.MAX_VALUE;
									int i = 0;
									while (i < listCount) {
										final GameObject obj = allActors[i];
										int dist;
										if (!obj.hasFlag(16) && obj.posX2 >= x && isTargetable(obj)
												&& (dist = approxDistance(roundToTile(obj.posX2 - posX2), roundToTile(obj.posY2 - posY2))) < best) {
											target = allActors[i];
										}
										else {
											dist = best;
										}
										i++;
										best = dist;
									}
									if (best > 350) {
										target = null;
									}
									// dash forward so the attack lands on the nearest target
									if (target != null && !target.isRefreshRequested() && target.baseX >= 0 && target.posX2 > posX2 + toFixed(140)
											&& !target.hasFlag(16) && Math.abs(target.posY2 - posY2) < 14976) {
										setX(target.posX2 - toFixed(140));
										if (Actor.companion != null && Actor.companion.isPet()) {
											Actor.companion.setX(target.posX2 - toFixed(140) - toFixed(270));
										}
										// Requests 4 afterimages, spaced by the dash length in
										// pixels / 18 with a minimum of 3. Message 2 draws them
										// using params[65] from the last move.
										setCooldown(4, Math.max(3, roundToTile(target.posX2 - toFixed(140) - posX2) / 18));
										target.setFlag(16);
									}
								}
								break;
							}
							case 19:
								// 19 plays a special animation when flag 16 is set, and ends the
								// combo.
								if (hasFlag(16)) {
									setFrameAction(randomSpecial(), 1);
								}
								else {
									setFrameAction(24, 1);
								}
								resetCombo();
								break;
							case 37: {
								// Landing dust: two effects.
								spawnChild(13, posX2, posY2, 14, 1, 0, 0);
								spawnChild(13, posX2, posY2, 14, 2, 0, 0);
								clearFlag2(8);
								break;
							}
							default:
								break;
						}
						break;
					case 2:
						// Airborne enter.
						switch (subState) {
							case 3:
								clearFlag2(2097152);
								params[50] = 0;
								setBaseY(-3584);
								setOffset(0, 400);
								// Consumes the ledge target left by tryFall or checkClimb.
								// params[55] must be cleared so the next tryFall searches again.
								posY2 = params[55];
								params[55] = 0;
								setTarget(32, 2, 17);
								setFlag(1);
								break;
							case 8:
								updateSpeed();
								setBase(baseSpeed, 0);
								setOffset(0, 0);
								selectAnimation(114, -1);
								GameManager.playEffectSound(9);
								break;
							case 9:
								// 9: a hop up with strong gravity and the fail sound.
								setBase(0, -8192);
								setOffset(0, 1022);
								playFailSound();
								break;
							case 10: {
								// 10 (jump): dust, the jump animation, 32 px up per tick and
								// gravity 1022.
								spawnChild(13, posX2, posY2, 14, 7, 0, 0);
								pendingFlag = true;
								playAnim(3);
								setBaseY(-8192);
								setOffset(0, 1022);
								setFlag(1);
								break;
							}
							case 11:
								// 11 keeps a jump's gravity and queues 38 after animation 5.
								setFrameAction(5, 38);
								if (accelY2 != 1022) {
									setBaseY(-8192);
									setOffset(0, 1022);
								}
								playFailSound();
								break;
							case 12: {
								// Swing start: keeps at least baseSpeed, finds the anchor and
								// radius, then switches straight to 13. Example: speedPercent 100
								// with radius 400 gives turnSpeed 512.
								clearVerticalMove();
								pendingMove = -86065491;
								setBaseX(GLLib.z(baseX, baseSpeed));
								final int turn = PlayScreen.turnSpeed;
								setOffset(baseX >= minSpeed ? 0 : turn, 0);
								computeLanding();
								setState(2, 13);
								selectAnimation(9, -1);
								params[49] = distanceIndex(posX2, posY2 - 29952, params[46], params[44]);
								PlayScreen.turnSpeed = GameManager.speedPercent * 512 / 100 * params[49] / 400;
								final int speedPercent = GameManager.speedPercent;
								break;
							}
							case 13:
								resetSpeed();
								selectAnimation(9, -1);
								break;
							case 14:
								// 14 queues 15 after the current animation.
								setFrameAction(getAnimId(), 15);
								break;
							case 15:
								// 15 shows animation 10 only after the exit animations 8 and 12.
								if (getAnimId() != 8 && getAnimId() != 12) {
									break;
								}
								selectAnimation(10, 1);
								break;
							case 17:
								// 17 (fall): picks the fall animation from what was playing;
								// attack and jump animations keep theirs.
								if (getPackedLow() == 2) {
									params[50] = 0;
								}
								if (getPackedLow() == 35) {
									if (!isSpecialTile(getAnimId())) {
										playAnim(10);
									}
									break;
								}
								switch (getAnimId()) {
									case 4:
									case 11:
									case 32:
									case 34:
									case 51:
										break;
									case 80:
										playAnim(10);
										break;
									default:
										if (!isSpecialTile(getAnimId())) {
											selectAnimation(4, 1);
										}
										break;
								}
								break;
							case 20: {
								// 20: a hop that queues 21 after animation 36, taking the grab
								// target from the start of the list.
								setBase(baseX, -8192);
								setOffset(0, 1022);
								playFailSound();
								setFrameAction(36, 21);
								// This loop can only exit through break dispatch. Case 20
								// therefore never falls through into case 21, and grabTarget ends
								// up as the last consecutive nearby object with params[8] of 2 or
								// 6.
								int i = 0;
								while (true) {
									final Actor actor = (Actor) textEntities[i];
									if (actor == null || textEntities[i].params[8] != 2 && textEntities[i].params[8] != 6) {
										break dispatch;
									}
									grabTarget = actor;
									i++;
								}
							}
							case 21: {
								clearMove();
								setOffset(0, 0);
								int i = 0;
								while (true) {
									final Actor actor = (Actor) textEntities[i];
									if (actor == null || textEntities[i].params[8] != 2) {
										break;
									}
									grabTarget = actor;
									i++;
								}
								// 21: flies at 107 px per tick toward grabTarget, with the
								// vertical speed from the angle's sine over its cosine times 90
								// px.
								final int angle = GLLib.x(grabTarget.posX2 - posX2, grabTarget.posY2 - posY2);
								setBaseX(27392);
								setBaseY(GLLib.aY(angle) * 23040 / GLLib.aZ(angle));
								playAnim(37);
								break;
							}
							case 22:
								clearMove();
								// 22: after the grab the scroll is boosted and the player matches
								// the scroll speed; kind 6 targets lead to 26, others queue 23
								// after animation 38.
								GameManager.setScrollBoost(10);
								setBaseX(Actor.scrollSpeed << 8);
								if (grabTarget.params[8] != 6) {
									setFrameAction(38, 23);
									break;
								}
								setActionState(26);
								break;
							case 24: {
								// 24 (race end): a screen flash and two effects.
								GameManager.flashScreen(0, 50, 16777215, 50);
								spawnChild(4, posX2, posY2, 18, 5, 0, 0);
								spawnChild(4, posX2, posY2, 50, 0, 0, -roundToTile(29952) >> 1);
								break;
							}
							case 25:
								playAnim(49);
								// 25: falling off the bottom in a race, as a hop of 30 px per
								// tick.
								setBase(baseX, -7680);
								setOffset(0, 511);
								playFailSound();
								break;
							case 26:
								clearMove();
								setBaseX(-3840);
								playAnim(38);
								break;
							case 27: {
								// 27 opens the wish prompt: respawnTimer starts, and one of three
								// poses is shown, whose animation id tells checkCombo which input
								// it wants.
								respawnTimer = respawnDelay;
								GameManager.shakeScreen(10);
								GameManager.vibrate(30);
								GameManager.bonusStageActive = true;
								GameManager.wishInput = 0;
								final int v = GLLib.v(0, 3);
								int anim = 30;
								if (v == 2) {
									anim = 38;
								}
								else if (v == 1) {
									anim = 39;
								}
								PlayScreen.instance.selectAnimation(anim, -1);
								GameManager.wishTimer = 0;
								break;
							}
							case 28:
								// 28: the player is pinned 250 px from the left edge while
								// children[30] is set moving and decelerating.
								posX2 = Actor.cameraX + 250 << 8;
								playAnim(57);
								((Actor) children[30]).setBaseX(3584);
								((Actor) children[30]).setOffset(-256, 0);
								((Actor) children[30]).setActionState(2);
								updateHookTarget(children[30]);
								break;
							case 29: {
								clearVerticalMove();
								pendingMove = -86065491;
								setBaseX(GLLib.z(baseX, baseSpeed));
								final int turn = PlayScreen.turnSpeed;
								setOffset(baseX >= minSpeed ? 0 : turn, 0);
								computeLanding();
								setState(2, 30);
								selectAnimation(55, -1);
								params[49] = distanceIndex(posX2, posY2 - 29952, params[46], params[44]);
								PlayScreen.turnSpeed = GameManager.speedPercent * 512 / 100 * params[49] / 400;
								final int speedPercent = GameManager.speedPercent;
								break;
							}
							case 30:
								resetSpeed();
								selectAnimation(55, -1);
								break;
							case 31:
								clearFlag2(128);
								// Air attack enter: after a swing of more than 8 frames the player
								// hovers; otherwise the fall resumes from the stored speed, capped
								// at 2 px (race) or 7 px, or from a halt if rising.
								if (params[51] > 8) {
									pendingFlag = true;
									params[53] = 0;
								}
								params[51] = 0;
								if (pendingFlag) {
									clearVerticalMove();
								}
								else {
									setOffset(0, 500);
									if (params[53] != 0) {
										setBaseY(Math.min(params[53], toFixed(isRacing() ? 2 : 7)));
									}
									else if (isRacing()) {
										if (baseY < 0) {
											setBaseY(0);
										}
									}
									else if (baseY < 0) {
										setBaseY(0);
									}
								}
								spawnChild(4, posX2, posY2, 14, 68, 0, -140).setFlag(128);
								if (isRacing()) {
									playAnim(GameManager.v(0, 2) == 0 ? 46 : 45);
								}
								else {
									playAnimReset(isSpecialMode2() ? 169 : pickAnimation());
								}
								clearFlag2(32);
								clearFlag2(64);
								break;
							case 34:
								// 34 (dive): the horizontal speed and acceleration become
								// vertical.
								setOffsetY(accelX2);
								setBaseY(baseX);
								playAnim(61);
								clearFlag2(2);
								break;
							case 35: {
								// 35: anchor, jump animation 7 and a swing-speed boost, rising 24
								// px per tick; flag 4 is granted except on difficulty 0, enabling
								// a dive attack next.
								computeLanding();
								playAnim(7);
								resetSpeed();
								setBaseY(-6144);
								setOffsetY(512);
								clearFlag2(1);
								if (!isDifficulty(0)) {
									setFlag(4);
								}
								break;
							}
							case 36:
								// 36 (dive attack): dives at the run speed and, outside shooting
								// mode, snaps 140 px before and 30 px above the nearest targetable
								// actor ahead of and below the player on screen, within 350 px.
								setOffsetY(500);
								setBaseY(baseX);
								playAnim(61);
								wallCount = 0;
								clearFlag2(68);
								if (!isSpecialMode2()) {
									GameObject target = null;
									int best = Integer.MAX_VALUE;
									int i = 0;
									while (i < textCount) {
										GameObject obj = textEntities[i];
										int dist;
										if (obj.hasFlag(2064) || obj.posX2 < posX2 || getClampedY(obj.posY2) > GameManager.dZ()
												|| !isTargetable(obj) || (dist = roundToTile(obj.posX2 - posX2)) >= best) {
											dist = best;
											obj = target;
										}
										i++;
										target = obj;
										best = dist;
									}
									if (best > 350) {
										target = null;
									}
									if (target != null && !target.isRefreshRequested() && target.baseX >= 0 && target.posX2 > posX2 + toFixed(140)
											&& target.posY2 > posY2 && !target.hasFlag(16)) {
										setPosition2(target.posX2 - toFixed(140), target.posY2 - 7680);
										setBaseY(0);
										if (Actor.companion != null && Actor.companion.isPet()) {
											Actor.companion.setX(target.posX2 - toFixed(140) - toFixed(270));
										}
										setCooldown(4, Math.max(3, roundToTile(target.posX2 - toFixed(140) - posX2) / 18));
										target.setFlag(16);
									}
								}
								break;
							case 38:
								// 38 queues 17, or 8 while input is locked, after animation 4.
								setFrameAction(4, isInputLocked() ? 8 : 17);
								break;
							case 39:
								clearVerticalMove();
								hitConnected = false;
								playAnim(4);
								break;
							case 45:
								clearMove();
								if (difficulty == 0) {
									playAnim(211);
								}
								else if (difficulty == 1) {
									playAnim(209);
								}
								else if (difficulty == 2) {
									playAnim(209);
								}
								else if (difficulty == 3) {
									playAnim(209);
								}
								else if (difficulty == 4) {
									playAnim(209);
								}
								else if (difficulty == 5) {
									playAnim(223);
								}
								else if (difficulty == 6) {
									playAnim(206);
								}
								else if (difficulty == 7) {
									playAnim(211);
								}
								else if (difficulty == 8) {
									playAnim(214);
								}
								// Revive pose animation depends on difficulty. Level 29 ends the
								// run instead of opening screen 12. Flag 8 keeps the player
								// updating while it waits beside the view (45, 48); the swing back
								// in (46) clears it.
								posY2 = Actor.viewRect[3] - 49152;
								clearFlag2(2097152);
								clearFlag2(5);
								setFlag(8);
								GameManager.saveProgress();
								if (GameManager.levelInfo.id == 29) {
									GameManager.endRun();
									break;
								}
								GameManager.menuSelection = -1;
								GameManager.setScreen(12);
								break;
							case 46: {
								// 46: revival: enemies on screen are cleared, then a swing from a
								// slow start (3072) into 47.
								clearFlag2(8);
								GameManager.playSound(53);
								destroyOnScreenEnemies();
								spawnChild(4, posX2, posY2, 50, 0, 0, -roundToTile(14976));
								clearVerticalMove();
								pendingMove = -86065491;
								setBaseX(3072);
								final int turn = PlayScreen.turnSpeed;
								setOffset(baseX >= minSpeed ? 0 : turn, 0);
								computeLanding();
								setState(2, 47);
								selectAnimation(48, -1);
								params[49] = distanceIndex(posX2, posY2 - 29952, params[46], params[44]);
								PlayScreen.turnSpeed = GameManager.speedPercent * 512 / 100 * params[49] / 400;
								final int speedPercent = GameManager.speedPercent;
								break;
							}
							case 47:
								// 47 gives 150 ticks of boost, which updateSpeed eases back.
								resetSpeed();
								selectAnimation(9, -1);
								GameManager.boostTimer = 150;
								setFlag(1);
								break;
							case 48: {
								// 48 counts the revival and resets level time, stats and health.
								clearMove();
								runStats.add(1);
								GameManager.resetLevel();
								pendingMove = -86065491;
								setHealth(getValueB());
								GameManager.levelTime = 0;
								GameManager.levelFrames = 0;
								GameManager.resetStats();
								GameManager.waveTimer = 0;
								break;
							}
							default:
								break;
						}
						break;
					case 9:
						// Dying enter: health goes to 0, then the substate decides. Only 43 and 45
						// reach the clearMove below.
						hideTooltip();
						setHealth(0);
						switch (subState) {
							case 40:
								// 40 queues 41 after animation 31.
								setFrameAction(31, 41);
								break dispatch;
							case 41:
								setCameraTarget((posX2 >> 8) - 250, cameraY, 17, 0);
								// 41: knocked up and forward, 30 px across and 20 px up per tick,
								// with gravity 2560.
								accelY2 = 0;
								accelX2 = 0;
								setBaseX(7680);
								setBaseY(-5120);
								setOffset(0, 2560);
								playAnim(31);
								break dispatch;
							case 42: {
								setFlag(2097152);
								spawnChild(13, posX2, posY2, 0, 20, 0, 0);
								// 42: lies down, with animation 15 on a platform tile and 16
								// elsewhere.
								if (!isPlatformTile(GameManager.tileAtWorld(posX2, posY2))
										&& !isPlatformTile(GameManager.tileAtWorld(posX2, posY2 + 256))) {
									playAnim(16);
								}
								else {
									playAnim(15);
								}
								clearMove();
								break dispatch;
							}
							case 43:
								break;
							case 44:
								setCameraTarget((posX2 >> 8) - 250, cameraY, 17, 0);
								playAnim(31);
								// 44: a stronger knock, 34 px across and 48 px up.
								setBaseX(8704);
								setBaseY(-12288);
								setOffset(0, 2560);
								break dispatch;
							case 45:
								setX(Actor.viewRect[0] - 16384);
								break;
							default:
								break dispatch;
						}
						clearMove();
						break;
					default:
						break;
				}
				break;
			case 5:
				updateBounds(null, -86065491, -86065491);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Resolves one hit on an actor: kind checks, pets, bosses, the bonus chance, knockback or
	 * kill, sounds, combo, kill counters and drops. countCombo decides whether the hit advances
	 * the combo.
	 */
	final void tryPickup(final Actor actor, final boolean countCombo) {
		// Kinds 2, 6, 11, 13 and 15 are not hit here, nor are actors whose healthMax is not 100.
		if (actor != null && actor.params[8] != 2 && actor.params[8] != 6 && actor.params[8] != 13 && actor.params[8] != 15
				&& actor.params[8] != 11 && (actor == null || actor.healthMax == 100)) {
			// A pet still in play only gives one hit sound per attack (flag 128).
			if (actor != null && actor.isPet() && actor.subState != 17 && actor.subState != 18) {
				if (!hasFlag(128)) {
					GameManager.playEffectSound(56);
					setFlag(128);
				}
			}
			else if ((actor == null || !actor.isBoss() || !Actor.isBossFight())
					&& (actor == null || !actor.isBoss() || !Actor.isSpecialMode() || !actor.hasFlag(16))) {
				// Flag 128 limits the hit effect and sound to one per attack; flag 4 marks the
				// actor as hit by this attack.
				if (!hasFlag(128)) {
					if (isInView(0)) {
						spawnChild(4, posX2, posY2, 14, 4, roundToTile(collisionRect[0]), roundToTile(collisionRect[1])).setFlag(128);
					}
					setFlag(128);
				}
				actor.setFlag(4);
				int killed = 0;
				if (wallCount == 4) {
					pendingEffect = 654311423;
				}
				int bonus;
				// Only a chain's first hit can be a bonus. Example: chance level 3 gives 30
				// percent.
				if (wallCount == 0) {
					int lucky;
					if (GameManager.decode(chanceLevel) > 0 || GameManager.maxedChance) {
						if (!GameManager.maxedChance) {
							lucky = GLLib.v(0, 100) < bonusChances[Math.min(4, GameManager.decode(chanceLevel) - 1)] ? 1 : 0;
						}
						else if (GLLib.v(0, 100) < bonusChances[4]) {
							lucky = 1;
						}
						else {
							lucky = 0;
						}
					}
					else {
						lucky = 0;
					}
					if (lucky != 0) {
						bonus = 1;
					}
					else {
						bonus = 0;
					}
				}
				else {
					bonus = 0;
				}
				if (actor.isBoss() || actor.isPet()) {
					bonus = 0;
				}
				if (actor.isFlyer()) {
					actor.setActionState(11);
				}
				else if (actor.isHeavy()) {
					final boolean armored = actor.isArmored();
					// Outside a race and without a bonus, armored actors before step 4 and
					// unarmored ones with params[7] above 1 only take a hit. killed is 1 only
					// when params[7] is exactly 1.
					if (!isRacing() && bonus == 0 && (armored && wallCount < 4 || !armored && actor.params[7] > 1)) {
						if (actor.params[7] == 1) {
							killed = 1;
						}
						else {
							killed = 0;
						}
						if (actor.subState != 8 && actor.subState != 9) {
							if (actor.subState == 3) {
								actor.setTarget(4, actor.subState2, actor.subState);
							}
							else {
								actor.setActionState(3);
							}
						}
						else if (actor.subState == 9) {
							actor.setTarget(4, actor.subState2, actor.subState);
						}
						else {
							actor.setActionState(9);
						}
					}
					else {
						// A bonus hit flashes the screen; a special animation then knocks the
						// actor out, and any other hit sends it off through setTarget; either
						// counts as a kill.
						if (bonus != 0 && isInView(0)) {
							startFlash();
							spawnChild(13, posX2, posY2, 14, 46, roundToTile(collisionRect[0]), roundToTile(collisionRect[1]));
						}
						if (isSpecialBlock(getAnimId())) {
							actor.spawnChild(4, actor.posX2, actor.posY2, 14, 41, 0, -60);
							if (actor.subState != 8 && actor.subState != 9) {
								actor.setActionState(2);
								killed = 1;
							}
							else {
								killed = 1;
							}
						}
						else {
							actor.setTarget(4, actor.subState2, 3);
							killed = 1;
						}
					}
				}
				else if (actor.params[8] == 11) {
					actor.params[8] = 0;
					actor.resetState();
					actor.setActionState(3);
				}
				else {
					final boolean armored = actor.isArmored();
					// The same rule for the other actors: armored ones before step 4 and tougher
					// ones only take a hit.
					if (!isRacing() && bonus == 0 && (armored && wallCount < 4 || !armored && actor.params[7] > 1)) {
						if (actor.params[7] == 1) {
							killed = 1;
						}
						else {
							killed = 0;
						}
						if (actor.subState == 3) {
							actor.setTarget(4, actor.subState2, actor.subState);
						}
						else {
							actor.setActionState(3);
						}
					}
					else {
						if (bonus != 0 && isInView(0)) {
							startFlash();
							spawnChild(13, posX2, posY2, 14, 46, roundToTile(collisionRect[0]), roundToTile(collisionRect[1]));
						}
						if (isSpecialBlock(getAnimId())) {
							actor.spawnChild(4, actor.posX2, actor.posY2, 14, 41, 0, -60);
							if (actor.isBoss()) {
								actor.setActionState(8);
							}
							else if (actor.isPet()) {
								actor.setActionState(12);
							}
							else {
								actor.setActionState(2);
							}
						}
						else {
							int knockOut;
							// Kind 66 actors of the listed params[8] kinds are knocked straight
							// out.
							if (actor.type == 66) {
								switch (actor.params[8]) {
									case 1:
									case 3:
									case 4:
									case 5:
									case 10:
									case 13:
									case 25:
										knockOut = 1;
										break;
									default:
										knockOut = 0;
										break;
								}
							}
							else {
								knockOut = 0;
							}
							if (knockOut != 0) {
								actor.setActionState(2);
							}
							else if (!actor.isBoss() && !actor.isPet()) {
								if (!actor.isHeavy() && actor.params[8] != 17) {
									if (actor.params[8] == 19) {
										actor.setActionState(2);
									}
									else {
										actor.playAnim(12);
										actor.setActionState(20);
									}
								}
								else if (!isRacing() && actor.params[8] != 17) {
									actor.setTarget(4, actor.subState2, 3);
								}
								else {
									actor.setActionState(2);
								}
							}
							else {
								actor.setTarget(4, actor.subState2, 3);
							}
						}
						// A killed shot target is forgotten.
						if (actor == children[18]) {
							children[18] = null;
						}
						killed = 1;
					}
				}
				if (actor != null && !actor.isPet()) {
					GameManager.playEffectSound(bonus == 0 && !isRacing() ? 56 : 52);
				}
				// A hit that didn't kill advances the combo, unless it struck a flyer already
				// knocked back; a kill sets flag 2 so it is counted once, then plays sounds,
				// counts kills and drops loot.
				if (actor.subState != 2 && killed == 0 || actor.hasFlag(2)) {
					if ((!actor.isFlyer() || actor.subState != 11) && countCombo) {
						updateSpeedBar();
					}
				}
				else {
					actor.setFlag(2);
					if (actor.hasFlag(8)) {
						GameManager.shakeScreen(40);
						GameManager.vibrate(15);
					}
					if (bonus == 0 && !isRacing()) {
						if (actor.params[8] == 23) {
							GameManager.playSound(GameManager.v(0, 2) + 71);
						}
						else if (!actor.isPet()) {
							GameManager.playSound(GameManager.v(0, 2) + 22);
						}
					}
					GameManager.setKills(GameManager.getKills() + 1);
					if (hasPowerUp(1)) {
						GameManager.setBoostKills(GameManager.getBoostKills() + 1);
					}
					if (hasPowerUp(16)) {
						GameManager.setMagnetKills(GameManager.getMagnetKills() + 1);
					}
					GameManager.incrementCounter(1, 1);
					GameManager.registerKill(actor);
					afterPickup(countCombo);
					// An attrs[15] of 0 means a default drop of GLLib.v(3, 8) coins, made as
					// effects with perk 8 so that chooseBonusSlots can mark some of them.
					if (actor.attrs[15] == 0) {
						final int count = GLLib.v(3, 8);
						if (!actor.isBoss()) {
							if (GameManager.perks[8]) {
								final boolean[] slots = chooseBonusSlots(count);
								for (int i = 0; i < count; i++) {
									final Actor coin = createEffect(0, 0, 3, actor.flags, actor.posX2 >> 8, (actor.posY2 >> 8) - 90);
									coin.setFlag(4);
									if (slots != null && slots[i]) {
										coin.setFlag(1);
									}
								}
							}
							else {
								dropCoins(actor, count);
							}
						}
					}
					else {
						final int choices = actor.attrs[18] != 0 ? 2 : 1;
						final int v = GLLib.v(0, actor.attrs[21] != 0 ? 3 : choices);
						// Drop entries are three shorts from index 14: type, chance, amount. Entry
						// 0 is always possible, entry 1 when attrs[18] is set, and entry 2
						// when attrs[21] is set.
						final short dropType = actor.attrs[v * 3 + 14];
						final short chance = actor.attrs[v * 3 + 15];
						final short amount = actor.attrs[v * 3 + 16];
						if (GLLib.v(0, 100) <= chance) {
							switch (dropType) {
								case 0:
									dropCoins(actor, amount);
									break;
								case 1: {
									dropGem(actor);
									break;
								}
								case 2: {
									dropHeart(actor);
									break;
								}
								case 4:
									dropPowerUp(actor);
									break;
								case 5:
									if (actor.canDrop()) {}
									break;
								case 6:
									if (actor.canDrop()) {
										dropShieldPickup(actor);
									}
									break;
								case 7:
									if (actor.canDrop()) {
										dropMagnetPickup(actor);
									}
									break;
								case 8:
									if (actor.canDrop()) {
										dropBoostPickup(actor);
									}
									break;
								default:
									break;
							}
						}
					}
					if (actor.attrs[7] == 1 || actor.attrs[7] == 3 || actor.attrs[7] == 25 || actor.attrs[7] == 10
							|| actor.attrs[7] == 5 || actor.attrs[7] == 4) {
						collectedFlag = true;
					}
				}
			}
		}
	}
	
	/**
	 * Removes the first child in slots 1 to 16 whose bounds meet the box; the scan stops at the
	 * first empty slot, which removeChild keeps packed.
	 */
	final boolean hitTargetBox(final int[] array, final boolean b) {
		boolean hit = false;
		for (int i = 1; i < 17 && children[i] != null; i++) {
			if (GLLib.b(children[i].bounds, array)) {
				children[i].requestRefresh();
				removeChild(children[i]);
				hit = true;
				break;
			}
		}
		return hit;
	}
	
	/**
	 * A drop pops out 90 px above the defeated actor as a pickup of the kind that Actor's pickup
	 * code collects: 0 coin, 1 boost (race), 2 heart, 3 power-up, 9 gem, 10 shield, 11 magnet.
	 */
	private static Actor dropPickup(final Actor actor, final int kind) {
		return Actor.createEffect(kind, 0, 3, actor.flags, actor.posX2 >> 8, (actor.posY2 >> 8) - 90);
	}
	
	private static void dropCoins(final Actor actor, final int count) {
		for (int i = 0; i < count; i++) {
			dropPickup(actor, 0).setFlag(4);
		}
	}
	
	private static void dropGem(final Actor actor) {
		dropPickup(actor, 9);
	}
	
	private static void dropHeart(final Actor actor) {
		dropPickup(actor, 2);
	}
	
	private static void dropPowerUp(final Actor actor) {
		dropPickup(actor, 3);
	}
	
	private static void dropShieldPickup(final Actor actor) {
		dropPickup(actor, 10);
	}
	
	private static void dropMagnetPickup(final Actor actor) {
		dropPickup(actor, 11);
	}
	
	private static void dropBoostPickup(final Actor actor) {
		dropPickup(actor, 1);
	}
	
	final void afterPickup(final boolean b) {
		if (b) {
			updateSpeedBar();
		}
		if (!GameManager.isChallengeMode()) {}
	}
	
	/**
	 * Switches the player between sprite sets 42 (race) and 0, keeping the animation: run
	 * animations 0 and 1, and a looping animation with no queued move, keep looping; others play
	 * once.
	 */
	public final void swapFrame(final boolean b) {
		final int anim = getAnimId();
		if (b) {
			instance.setAnimation(GameManager.sprites[42]);
		}
		else {
			instance.setAnimation(GameManager.sprites[0]);
		}
		if (anim != 1 && anim != 0) {
			if (getRepeatsLeft() == -2 && pendingMove == -86065491) {
				instance.selectAnimationLoop(anim);
			}
			else {
				instance.selectAnimation(anim, 1);
			}
		}
		else {
			instance.selectAnimationLoop(anim);
		}
	}
	
	/**
	 * Afterimage count, and their spacing in pixels, for message 2.
	 */
	final void setCooldown(final int n, final int n2) {
		params[63] = n;
		params[64] = n2;
	}
	
	/**
	 * A horizontal shift moves the swing midpoint and anchor x along with the player, so the swing
	 * keeps its place relative to the player.
	 */
	@Override
	final void moveX(final int n) {
		super.moveX(n);
		params[45] += n;
		params[46] += n;
	}
	
	/**
	 * A vertical shift moves the anchor y along.
	 */
	@Override
	final void moveY(final int n) {
		super.moveY(n);
		params[44] += n;
	}
	
	/**
	 * Objects within 500 px of the player's centre are marked hit.
	 */
	final void tryAttract(final GameObject gameObject, final int n) {
		if (approxDistance(roundToTile(gameObject.posX2 - getCenterX()), roundToTile(gameObject.posY2 - getCenterY())) <= 500) {
			markHit(gameObject);
		}
	}
	
	/**
	 * Death ends every power-up bit from 1 to 16, stopping their sounds through clearPowerUp.
	 */
	@Override
	public final void setHealth(final int health) {
		super.setHealth(health);
		if (health <= 0) {
			for (int i = 0; i < 5; i++) {
				final int bit = 1 << i;
				if (hasPowerUp(bit)) {
					clearPowerUp(bit);
				}
			}
		}
	}
	
	/**
	 * Power-up 8 absorbs one damage and ends; otherwise damage starts a 32-tick hurt time.
	 */
	@Override
	public final void addHealth(final int n) {
		if (n < 0 && hasPowerUp(8)) {
			clearPowerUp(8);
		}
		else {
			if (n < 0) {
				damageTimer = 32;
			}
			super.addHealth(n);
		}
	}
	
	/**
	 * Moves the player one tick, only while GameManager flag 128 is set. Leaving the screen by 48
	 * px on the left, or below its bottom, kills the player (a race fall goes to 25 instead),
	 * except in swing poses 55 and 56. Then come the speed caps, the integration, the ceiling and
	 * the distance-based speed ramp.
	 */
	@Override
	public final void applyOffsets() {
		int speedUp = 1;
		if (GameManager.hasFlag(128)) {
			int zoomExtra;
			if (GameObject.currentFade > 0 && GameObject.currentFade != 100) {
				GLLib.dY();
				GLLib.dY();
				// Extra height for zoom: the screen height scaled by 100 over the fade percent,
				// minus itself. Example: fade 50 on a 480 px screen adds 480.
				zoomExtra = GLLib.dZ() * 100 / GameObject.currentFade - GLLib.dZ();
			}
			else {
				zoomExtra = 0;
			}
			distanceAhead = zoomExtra + (Actor.cameraY + GLLib.dZ()) - roundToTile((bounds[1] + bounds[3]) / 2);
			nearEnd = subState2 != 1 && distanceAhead < 200 && GameManager.holdActive;
			final boolean belowScreen = distanceAhead < 0;
			boolean ended;
			if (posX2 >> 8 < Actor.cameraX - 48 || belowScreen) {
				if (belowScreen && isRacing()) {
					setState(2, 25);
					ended = false;
				}
				else if (getAnimId() != 56 && getAnimId() != 55) {
					if (subState != 48 && subState != 45 && subState != 46 && subState != 47) {
						GameManager.menuSelection = -1;
						setHealth(0);
						if (GameManager.isChallengeMode()) {
							setState(2, 45);
						}
						else if (GameManager.canContinue()) {
							setState(2, 45);
						}
						else {
							GameManager.setFlag(262144);
							GameManager.endRun();
						}
					}
					ended = true;
				}
				else {
					ended = false;
				}
			}
			else {
				ended = false;
			}
			if (!ended) {
				// A body at rest clears the step, so the collision code sees no motion.
				if (baseX == 0 && baseY == 0 && accelX2 == 0 && accelY2 == 0) {
					boundsTop = 0;
					boundsLeft = 0;
				}
				else {
					// The caps apply only outside a race's catch-up: water caps at maxSpeed, land
					// at minSpeed.
					if (!isRacing() || roundToTile(posX2) >= cameraX + 250) {
						if (isInWater()) {
							if (baseX >= maxSpeed && accelX2 > 0) {
								baseX = maxSpeed;
								accelX2 = 0;
							}
						}
						else if (baseX >= minSpeed && accelX2 > 0) {
							baseX = minSpeed;
							accelX2 = 0;
						}
					}
					final boolean grounded = baseX != 0 && subState2 == 1;
					// Velocities are stored per 62 scale units, and scale rescales them by speed
					// and slow motion. Each step moves by the average of the old and new velocity.
					// Example: speedPercent 100 and baseX 4608 with no acceleration move 4608
					// units (18 px). At 150% the scale is 93 and the move is 6912 (27 px).
					final int scale = (GameManager.slowMotion ? GameManager.slowMotionPercent * 62 / 100 : 62) * GameManager.speedPercent / 100;
					// Near the top of a jump, with |baseY| under one pixel, gravity is capped
					// at 480 outside a race, which lengthens the apex slightly.
					final int gravity = GLLib.be(baseY) < 256 && !isRacing() ? Math.min(480, accelY2) : accelY2;
					final int stepX = accelX2 * scale / 62;
					final int stepY = gravity * scale / 62;
					boundsLeft = (baseX * scale / 62 << 1) + stepX >> 1;
					boundsTop = (scale * baseY / 62 << 1) + stepY >> 1;
					if (grounded) {
						updateVerticalFromAngle();
					}
					params[65] = GLLib.x(boundsLeft, boundsTop);
					posX2 += boundsLeft;
					posY2 += boundsTop;
					baseX += stepX;
					baseY += stepY;
					// Fall speed caps at 30 px in the dive attack and at 3686 otherwise.
					final int maxFall = subState == 36 ? 7680 : 3686;
					baseY = GLLib.A(baseY, maxFall);
					final int top = posY2 - 29952;
					// Keeps the point 117 px above posY2 at or below ceilingY and stops vertical
					// motion there.
					if (top < ceilingY) {
						setY(posY2 + ceilingY - top);
						baseY = 0;
					}
					// While no boost runs, outside levels 28 and 29 and tutorials, and below 120
					// percent, the base speed rises by speedIncrement, up to speedLimit, once per
					// tier interval.
					if (GameManager.boostTimer <= 0) {
						if (GameManager.levelInfo.id != 28 && !GameManager.isTutorial() && GameManager.baseSpeedPercent < 120
								&& GameManager.levelInfo.id != 29) {
							final Counter counter = new Counter(distance.getValue() / 32);
							int tier = 0;
							int interval;
							while (true) {
								if (tier >= 5) {
									interval = -1;
									break;
								}
								if (counter.getValue() <= speedTiers[tier][0]) {
									interval = speedTiers[tier][1];
									break;
								}
								tier++;
							}
							int ticks;
							if (interval == -1) {
								ticks = Integer.MAX_VALUE;
							}
							else {
								ticks = interval << 5;
							}
							if (++speedTicks >= ticks) {
								speedTicks -= ticks;
							}
							else {
								speedUp = 0;
							}
							if (speedUp != 0) {
								GameManager.baseSpeedPercent = Math.min(GameManager.baseSpeedPercent + GameManager.speedIncrement, GameManager.speedLimit);
							}
						}
						// updateSpeed runs each tick only while a boost runs or during the first
						// 90 race frames, when speedPercent changes from tick to tick.
						if (!isRacing() || params[62] >= 90) {
							return;
						}
					}
					updateSpeed();
				}
			}
		}
	}
	
	/**
	 * During a race, other power-ups become points instead. The race clears all other bits. Each
	 * start resets its elapsed time, counts it, starts any loop sound and shows its HUD icon.
	 */
	final void activatePowerUp(final int type) {
		GameManager.incrementCounter(3, 1);
		if (type != 1 && hasPowerUp(1)) {
			spawnBubble(queueDelay);
		}
		else {
			int icon = -1;
			switch (type) {
				case 1:
					powerUpElapsed[0] = 0;
					activePowerUps = 0;
					icon = 10;
					upgradeCounts[0]++;
					break;
				case 2:
					powerUpElapsed[1] = 0;
					upgradeCounts[1]++;
					GameManager.playLoop(36, 0);
					icon = 13;
					break;
				case 8:
					powerUpElapsed[3] = 0;
					upgradeCounts[3]++;
					GameManager.playLoop(76, 0);
					icon = 12;
					break;
				case 16:
					powerUpElapsed[4] = 0;
					upgradeCounts[4]++;
					icon = 11;
					break;
				default:
					break;
			}
			GameManager.showPowerUpIcon(icon);
			activePowerUps |= type;
		}
	}
	
	/**
	 * Challenge mode only: a popup showing the points, which are added to scoreBonus.
	 */
	final void spawnBubble(final int points) {
		if (GameManager.isChallengeMode()) {
			final Actor popup = Actor.spawnPopup(0, -1, -1, posX2, getCenterY(), 0);
			popup.params = new int[2];
			popup.params[0] = points;
			popup.params[1] = 36;
			popup.setFlag(12);
			scoreBonus += points;
		}
	}
	
	/**
	 * Shows the hit marker on the next paint; sound 64 plays once per object (flag 67108864).
	 */
	final void markHit(final GameObject gameObject) {
		params[61] = 1;
		if (!gameObject.hasFlag(67108864)) {
			GameManager.playEffectSound(64);
			gameObject.setFlag(67108864);
		}
	}
	
	final void onCollect(final GameObject gameObject) {
		afterPickup(true);
	}
	
	/**
	 * speedPercent for this tick: a boost starts at 65 percent and eases back to base over its 150
	 * ticks, the boss intro runs at 400, and a race adds up to 10 over its first 90 frames.
	 * Example: base 100 with 75 boost ticks left gives 100 - 35*75/150 = 83.
	 */
	public final void updateSpeed() {
		if (GameManager.boostTimer > 0) {
			GameManager.speedPercent = GameManager.baseSpeedPercent - (GameManager.baseSpeedPercent - 65) * GameManager.boostTimer / 150;
			GameManager.boostTimer--;
		}
		else {
			GameManager.speedPercent = GameManager.baseSpeedPercent;
		}
		if (subState == 8 && !bossDefeated) {
			GameManager.speedPercent = 400;
		}
		else if (isRacing()) {
			if (params[62] >= 90) {
				GameManager.speedPercent += 10;
			}
			else {
				GameManager.speedPercent += params[62] * 10 / 90;
			}
		}
		minSpeed = 4608;
		// Example: at 100% the camera moves roundToTile(5632) = 22 px, plus 1.
		maxScrollSpeed = roundToTile(GameManager.speedPercent * 5632 / 100) + 1;
		if (effectIndex >= 0) {
			minScrollSpeed = ((int[]) null)[effectIndex] * GameManager.speedPercent / 100 >> 8;
		}
		else {
			// Minimum camera scroll: 17 percent of speedPercent in pixels, unless a speed effect
			// runs.
			minScrollSpeed = GameManager.speedPercent * 17 / 100;
		}
	}
	
	/**
	 * True in substates 2, 18, 31, 34 and 36, when the beam to the lock target is drawn.
	 */
	public final boolean isAirbornePhase() {
		return subState == 18 || subState == 2 || subState == 36 || subState == 31 || subState == 34;
	}
	
	/**
	 * Starts a race: counts it, sets the race flag and the race power-up (which clears the
	 * others), plays a sound and an effect, and activates off-screen objects of kind 65 whose
	 * attrs 7 and 11 are 1 and that lack flag 256.
	 */
	public final void startRace() {
		int i = 0;
		incrementWallHits();
		PlayScreen.instance.raceState = 1;
		PlayScreen.instance.activatePowerUp(1);
		params[62] = 0;
		spawnChild(4, posX2, posY2, 18, 0, 0, 0);
		GameManager.playSound(53);
		if (!LevelSegment.spawnsDisabled) {
			for (; i < GameObject.entityCount; i++) {
				final GameObject gameObject = GameObject.entities[i];
				if (gameObject.isVisible() && gameObject.type == 65 && gameObject.attrs[7] == 1 && gameObject.attrs[11] == 1
						&& !gameObject.hasFlag(256)) {
					gameObject.getBounds();
					if (!GameObject.rectsOverlap(gameObject.bounds, Actor.viewRect)) {
						gameObject.activate();
					}
				}
			}
		}
		updateSpeed();
	}
	
	/**
	 * Ends a race: destroys on-screen enemies, restores the normal sprite set, plays the end
	 * effect (24), returns to falling or running, shortens the combo timeout to one tick, and
	 * resets the swing hold.
	 */
	public final void finishRace() {
		GameObject.destroyOnScreenEnemies();
		pauseCooldown = autoSaveDelay;
		swapFrame(false);
		if (PlayScreen.instance.subState2 == 2) {
			setState(2, 24);
			setOffset(0, 512);
			setTarget(54, 2, 17);
		}
		else {
			setState(2, 24);
			setTarget(54, 1, 1);
		}
		GameObject.detonateArmed();
		PlayScreen.instance.raceState = 0;
		if (params[58] > 1) {
			params[58] = 1;
		}
		updateSpeed();
		params[48] = -1;
	}
	
	/**
	 * True when falling (15, 17, 34 or 36 while moving down) or in an air attack; the grab camera
	 * lowers its bottom margin then.
	 */
	final boolean isFastPhase() {
		boolean fast = true;
		boolean result = false;
		if (subState2 == 2) {
			switch (subState) {
				case 15:
				case 17:
				case 34:
				case 36:
					if (PlayScreen.instance.baseY <= 0) {
						fast = false;
					}
					result = fast;
					break;
				case 31:
					return fast;
				default:
					break;
			}
		}
		fast = result;
		return fast;
	}
	
	/**
	 * When not busy and no power-up 8 absorbs it, the player is thrown into a fall (17) with
	 * animation 51 or a special one.
	 */
	final void tryPunch() {
		if (!isBusy() && !consumeShield()) {
			if (hasFlag(16)) {
				playAnim(randomSpecial());
			}
			else {
				playAnim(51);
			}
			setState(2, 17);
			setOffset(0, 512);
		}
	}
	
	/**
	 * The same, with sound key 65 and animation 34.
	 */
	final void tryKick() {
		if (!isBusy() && !consumeShield()) {
			handleKey(65);
			playAnim(34);
			setState(2, 17);
			setOffset(0, 512);
		}
	}
	
	/**
	 * Clears the combo: the timeout goes off and the encoded count to zero.
	 */
	final void resetCombo() {
		params[58] = 0;
		params[59] = GameManager.encode(0);
	}
	
	final int getCombo() {
		return GameManager.decode(params[59]);
	}
	
	final boolean isFacingRight() {
		return !isMirrored();
	}
	
	final boolean isInState(final int n) {
		return subState == n;
	}
	
	/**
	 * A hit of the player's side has landed (a companion's attack too), so the attack may go on
	 * into its follow-up frames (tryAction).
	 */
	final void setHit(final boolean hit) {
		hitConnected = hit;
	}
	
	/**
	 * The actor a script has attached the player to, which followers of the anchor (Actor's kind
	 * 14) stand on.
	 */
	final Actor getAnchor() {
		return attachedTarget;
	}
	
	/**
	 * A script's input wait (Hud, op 101) is answered: the player takes its linked actor along.
	 */
	final void attachLinked() {
		attachedTarget = getLinked();
	}
	
	final void detachLinked() {
		attachedTarget = null;
	}
	
	/**
	 * A script's key wait has ended: the player is no longer held.
	 */
	final void releaseHold() {
		GameManager.holdActive = false;
	}
	
	/**
	 * The slot of the sprite set in GameManager.sprites (0 the player's, 42 the race's), or -1.
	 */
	static int animationGroup(final SpriteFont sprite) {
		for (int i = 0; i < GameManager.sprites.length; i++) {
			if (GameManager.sprites[i] == sprite) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * The blink that follows a hit is due after ticks more ticks; -1 puts off any.
	 */
	final void setHoldTimer(final int ticks) {
		pendingTimer = ticks;
	}
	
	/**
	 * Gems spent on hits count in the use counts' slot 2, the one no power-up bit takes.
	 */
	final void consumeCharges(final int n) {
		upgradeCounts[2] += n;
	}
	
	/**
	 * After the tick's moves the tiles around the player's body box are read again, as
	 * computeTileEdge reads them: the next tick's hazard test (isNearHazard) and ground checks
	 * (lastTileBelow) compare with these.
	 */
	private void updateTileFlags() {
		tileAbove = GameManager.tileAtWorld(posX2, bounds2[1] - 256);
		tileBelow = GameManager.tileAtWorld(posX2, bounds2[3] + 256);
		tileLeft = GameManager.tileAtWorld(posX2 - 8192, bounds2[3] + 256);
		tileRight = GameManager.tileAtWorld(posX2 + 8192, bounds2[3] + 256);
	}
	
	/**
	 * Removes an object from slots 1 to 16 by moving the last filled slot into its place, keeping
	 * the slots packed from 1; an object not found is ignored.
	 */
	final void removeChild(final GameObject gameObject) {
		if (gameObject != null) {
			for (int i = 1; i < 17 && children[i] != null; i++) {
				if (children[i] == gameObject) {
					int last;
					for (last = i; last < 16 && children[last + 1] != null; last++) {}
					children[i] = children[last];
					children[last] = null;
					return;
				}
			}
			return;
		}
	}
}
