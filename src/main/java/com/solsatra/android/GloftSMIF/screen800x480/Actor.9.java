package com.solsatra.android.GloftSMIF.screen800x480;

/**
 * Behaviour is picked by attrs[7], and subState is the phase within it. Both dispatchers use the
 * same event codes: -1 sets up, 0 runs one tick, 2 draws, 4 runs on entering a new subState, and 5
 * rebuilds bounds2.
 */
public class Actor extends GameObject implements Tickable {
	private SoundManager effectSprite;
	/**
	 * This can be null. Every use checks it first.
	 */
	static Actor activeBoss;
	static int baseX2;
	static int baseY2;
	int subState;
	int subState2;
	/**
	 * A static activation region shared by all actors and compared against posX2 and posY2.
	 */
	static int[] boundsRect;
	int[] bounds2 = new int[4];
	int healthMax = 100;
	
	public final void update(int eventCode, int p2, int p3) {
		switch (eventCode) {
		// Rebuilds bounds2 through event 5 before entering subState 0, so the first tick's
		// collision checks have a box.
		case -1:
			this.update(5, -1, -1);
			this.setActionState(0);
			break;
		case 0:
			switch (this.attrs[7]) {
	        case 0:
	            switch (this.subState) {
	            case 0: {
	                PlayScreen.instance.getPoints(this.layerA, 2);
	                int[] bounds = this.layerA;
	                this.getPoints(this.layerB, 0);
	                int[] ownBox = this.layerB;
	                // The player's centre X must lie strictly between the left and right edges of
	                // bounds. Touching an edge does not count.
	                if (PlayScreen.instance.subState2 == 2 && !PlayScreen.instance.isAirbornePhase() && GameObject.rectsOverlap(PlayScreen.instance.bounds, this.bounds) && PlayScreen.instance.getCenterX() > this.bounds[0] && PlayScreen.instance.getCenterX() < this.bounds[2]) {
	                    PlayScreen.instance.spawnEffect(4, this.posX2, this.posY2, 14, 0, 0, 0);
	                    PlayScreen.instance.afterPickup(true);
	                    this.setActionState(1);
	                    this.performRandomAction();
	                    break;
	                }
	                // Every branch needs the airborne phase. Within it, a non-empty layer-2 box or
	                // the body box overlapping bounds counts as a hit.
	                if (PlayScreen.instance.isAirbornePhase() && (!PlayScreen.isEmptyRect(bounds) && GameObject.rectsOverlap(bounds, this.bounds) || GameObject.rectsOverlap(PlayScreen.instance.bounds, this.bounds))) {
	                    this.spawnEffect(4, this.posX2, this.posY2, 14, 0, 0, 0);
	                    PlayScreen.instance.afterPickup(true);
	                    this.setActionState(1);
	                    this.performRandomAction();
	                }
	                else if (PlayScreen.instance.hitTargetBox(this.bounds2, true)) {
	                    PlayScreen.instance.afterPickup(false);
	                    this.setActionState(1);
	                    this.performRandomAction();
	                }
	                else if (GameObject.rectsOverlap(PlayScreen.instance.bounds, this.bounds) || GameObject.rectsOverlap(PlayScreen.instance.bounds, ownBox)) {
	                    PlayScreen.instance.afterPickup(true);
	                    this.setActionState(1);
	                    this.performRandomAction();
	                }
	                // This is evaluated even after a branch above has switched state. An overlap
	                // with the boss while it is in state 22 also ends the actor, but without a
	                // pickup.
	                if (Actor.activeBoss != null && Actor.activeBoss.isStateTwentyTwo() && !isEmptyRect(Actor.activeBoss.bounds) && (GameObject.rectsOverlap(Actor.activeBoss.bounds, this.bounds) || GameObject.rectsOverlap(Actor.activeBoss.bounds, ownBox))) {
	                    this.setActionState(1);
	                }
	                break;
	            }
	            case 1:
	                if (this.isFinished()) {
	                    this.setActionState(2);
	                }
	                break;
	            default:
	                break;
	            }
	            break;
	            
	        case 1:
	            switch (this.subState) {
	            case 0: {
	                this.getPoints(this.layerA, 0);
	                int[] ownBox = this.layerA;
	                if (GameObject.rectsOverlap(PlayScreen.instance.bounds2, ownBox) && !PlayScreen.isBlocked()) {
	                    this.setActionState(1);
	                    this.findLinkedActor();
	                }
	                break;
	            }
	            case 1:
	                this.spawnEffect(13, this.posX2, this.posY2, 14, 6, 0, -80);
	                this.setActionState(2);
	                break;
	            case 2:
	                this.requestRefresh();
	                break;
	            default:
	                break;
	            }
	            break;
	        	            
	        case 2:
	        case 3:
	        case 6:
	        case 7:
	            // Activation needs the position inside the shared boundsRect and is never done in
	            // subState 4.
	            if (this.pointInRect(this.posX2, this.posY2, Actor.boundsRect) && this.subState != 4) {
	                this.setActive(true);
	            }
	            // This check runs before the subState switch. A hit here sets subState 4, so the
	            // switch below already takes the case 4 path in the same tick.
	            if (PlayScreen.instance.hitTargetBox(this.bounds2, true)) {
	                PlayScreen.instance.afterPickup(true);
	                this.setActionState(4);
	                GameManager.playSound(61);
	            }
	            switch (this.subState) {
	            case 0:
	                if (this.pointInRect(this.posX2, this.posY2, Actor.boundsRect)) {
	                    // The ground test looks ahead by the current vertical speed plus one pixel
	                    // (256), so landing is detected before the actor sinks into the tile.
	                    if (this.canJump() || isSolidAt(this.posX2, this.posY2 + this.baseY + 256)) {
	                        this.setActionState(3);
	                        break;
	                    }
	                    // A negative index means there is no ground data under the actor. In that
	                    // case it falls (subState 1), or for types 6 and 7 it bounces (subState
	                    // 7).
	                    int groundIndex = this.getMappedCellId(this.posX2, this.posY2 + 256);
	                    if (groundIndex >= 0) {
	                        this.clearVerticalMove(-3072, 0);
	                        // Places the actor one pixel above the height that getData gives for
	                        // this column.
	                        this.posY2 = this.getData(groundIndex, this.posX2) - 256;
	                        this.snapToGround();
	                    }
	                    else if (this.attrs[7] != 6 && this.attrs[7] != 7) {
	                        this.setActionState(1);
	                    }
	                    else {
	                        this.setActionState(7);
	                    }
	                    this.applyOffsets();
	                }
	                break;
	            case 1:
	                this.applyOffsets();
	                if (this.canJump() || isSolidAt(this.posX2, this.posY2 + this.baseY + 256)) {
	                    this.land();
	                    this.setActionState(2);
	                }
	                break;
	            case 2:
	                this.applyOffsets();
	                this.setActionState(3);
	                break;
	            case 3: {
	                this.applyOffsets();
	                this.getPoints(this.layerA, 0);
	                int[] bounds4 = this.layerA;
	                if (!this.checkBounds(false)) {
	                    if (isSolid(bounds4[3])) {
	                        // 8192 is 32 pixels and 256 is one pixel in 8.8 units, so the new Y is
	                        // one pixel short of a 32-pixel step below the bottom of bounds2.
	                        this.setY(tileBase(this.bounds2[3] + 8192 - 256));
	                        this.refreshPoints(0);
	                    }
	                    if (!this.checkBounds(false)) {
	                        this.setActionState(1);
	                    }
	                    break;
	                }
	                PlayScreen.instance.getPoints(this.layerB, 2);
	                int[] bounds3 = this.layerB;
	                if (this.attrs[7] == 2) {
	                    if (!isEmptyRect(bounds3) && !isEmptyRect(this.bounds2) && GameObject.rectsOverlap(this.bounds2, bounds3)) {
	                        PlayScreen.instance.afterPickup(true);
	                        this.setActionState(4);
	                        GameManager.playSound(61);
	                        break;
	                    }
	                    if (GameObject.rectsOverlap(bounds4, PlayScreen.instance.bounds2)) {
	                        if (PlayScreen.isRacing()) {
	                            this.setActionState(4);
	                            GameManager.playSound(61);
	                        }
	                        else {
	                            this.setActionState(5);
	                        }
	                        if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
	                            PlayScreen.handleKey(65);
	                            PlayScreen.instance.setState(1, 19);
	                            PlayScreen.instance.addHealth(-1);
	                        }
	                        break;
	                    }
	                    if (PlayScreen.instance.hitTargetBox(this.bounds2, true)) {
	                        PlayScreen.instance.afterPickup(true);
	                        this.setActionState(4);
	                        GameManager.playSound(61);
	                    }
	                    break;
	                }
	                if (GameObject.rectsOverlap(bounds4, PlayScreen.instance.bounds2)) {
	                    this.setActionState(6);
	                }
	                break;
	            }
	            case 4:
	                this.applyOffsets();
	                // The actor is removed only after it falls more than 256 pixels below the
	                // bottom edge of the screen.
	                if ((this.posY2 >> 8) > Actor.baseY2 + GLLib.getScreenHeight() + 256) {
	                    this.requestRefresh();
	                }
	                break;
	            case 5: {
	                this.applyOffsets();
	                this.getPoints(this.layerA, 0);
	                int[] bounds2 = this.layerA;
	                if (!this.checkBounds(false)) {
	                    if (isSolid(bounds2[3])) {
	                        this.setY(tileBase(this.bounds2[3] + 8192 - 256));
	                        this.refreshPoints(0);
	                    }
	                    if (!this.checkBounds(false)) {
	                        this.setActionState(1);
	                    }
	                    break;
	                }
	                // left the screen on the left side
	                if ((this.posX2 >> 8) < Actor.baseX2 - 512) {
	                    this.requestRefresh();
	                }
	                break;
	            }
	            case 6:
	                this.requestRefresh();
	                break;
	            case 7: {
	                this.getPoints(this.layerA, 0);
	                int[] bounds5 = this.layerA;
	                PlayScreen.instance.getPoints(this.layerB, 2);
	                int[] bounds6 = this.layerB;
	                if (this.attrs[7] == 6) {
	                    if (!isEmptyRect(bounds6) && !isEmptyRect(this.bounds2) && GameObject.rectsOverlap(this.bounds2, bounds6)) {
	                    	PlayScreen.instance.afterPickup(true);
	                    	this.setActionState(4);
	                    	GameManager.playSound(61);
	                    	break;
	                    }
	                    if (GameObject.rectsOverlap(bounds5, PlayScreen.instance.bounds2)) {
	                        this.setActionState(5);
	                        if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
	                            PlayScreen.handleKey(69);
	                            PlayScreen.instance.setState(1, 19);
	                            PlayScreen.instance.addHealth(-1);
	                        }
	                        break;
	                    }
	                    if (PlayScreen.instance.hitTargetBox(this.bounds2, true)) {
	                    	PlayScreen.instance.afterPickup(true);
	                    	this.setActionState(4);
	                    	GameManager.playSound(61);
	                    }
	                }
	                else if (GameObject.rectsOverlap(bounds5, PlayScreen.instance.bounds2)) {
	                    this.setActionState(6);
	                    break;
	                }
	                // bounce on landing until the vertical speed is small enough
	                if (this.canJump() && this.baseY > 0) {
	                    // 512 is two pixels in the 8-bit fixed-point units of posY2. At or below
	                    // that speed the actor stops and settles on the row.
	                    if (GLLib.abs(this.baseY) <= 512) {
	                        this.setOffset(0, 0);
	                        this.setBase(0, 0);
	                        // Snaps to 20 pixels above the next 32-pixel row. For example, posY2
	                        // >> 8 = 100 gives (100 / 32 + 1) << 5 = 128, then 128 - 20 = 108,
	                        // stored back as 108 << 8. Because + and - bind tighter than <<, the
	                        // grouping must stay as written.
	                        this.posY2 = ((this.posY2 >> 8) / 32 + 1 << 5) - 20 << 8;
	                    }
	                    else {
	                        // Each bounce halves the horizontal speed and reverses the vertical
	                        // speed at four fifths. For example, baseY 2560 becomes -(10240) / 5 =
	                        // -2048.
	                        this.setBase(this.baseX / 2, -(this.baseY << 2) / 5);
	                    }
	                }
	                if (this.isWallLeft() || this.isWallRight()) {
	                    // Hitting a wall on either side reflects the horizontal speed.
	                    this.baseX = -this.baseX;
	                }
	                this.applyOffsets();
	                break;
	            }
	            default:
	                break;
	            }
	            // Once a refresh is pending the actor is no longer offered to tryAttract.
	            if (!this.isRefreshRequested()) {
	            	PlayScreen.instance.tryAttract(this, 500);
	            }
	            break;
	            
	        case 4:
	            switch (this.subState) {
	            case 0: {
	                PlayScreen.instance.getPoints(this.layerA, 2);
	                int[] bounds = this.layerA;
	                this.getPoints(this.layerB, 0);
	                int[] ownBox = this.layerB;
	                // While the player is in subState2 2 and the actor is above the player's Y,
	                // all collision checks for this tick are skipped.
	                if (PlayScreen.instance.subState2 == 2 && this.posY2 < PlayScreen.instance.posY2) {
	                    break;
	                }
	                if (PlayScreen.instance.isAirbornePhase() && !PlayScreen.isEmptyRect(bounds) && GameObject.rectsOverlap(bounds, this.bounds)) {
	                    GameManager.playSound(25);
	                    this.spawnEffect(4, this.posX2, this.posY2, 13, 2, 0, 0);
	                    PlayScreen.instance.afterPickup(true);
	                    this.setActionState(1);
	                    this.performRandomAction();
	                    // consumeShield is reached only when isBusy is false, because &&
	                    // short-circuits. A busy player keeps the shield and takes no damage.
	                    if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
	                        PlayScreen.handleKey(65);
	                        PlayScreen.instance.addHealth(-1);
	                    }
	                }
	                else if (PlayScreen.instance.hitTargetBox(this.bounds2, true)) {
	                    PlayScreen.instance.afterPickup(false);
	                    this.setActionState(1);
	                    this.performRandomAction();
	                }
	                else if (GameObject.rectsOverlap(PlayScreen.instance.bounds, this.bounds) || GameObject.rectsOverlap(PlayScreen.instance.bounds, ownBox)) {
	                    GameManager.playSound(25);
	                    this.spawnEffect(4, this.posX2, this.posY2, 13, 2, 0, 0);
	                    this.setActionState(1);
	                    if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
	                        PlayScreen.handleKey(65);
	                        PlayScreen.instance.setState(1, 19);
	                        PlayScreen.instance.addHealth(-1);
	                    }
	                }
	                if (Actor.activeBoss != null && Actor.activeBoss.isStateTwentyTwo() && !isEmptyRect(Actor.activeBoss.bounds) && (GameObject.rectsOverlap(Actor.activeBoss.bounds, this.bounds) || GameObject.rectsOverlap(Actor.activeBoss.bounds, ownBox))) {
	                    GameManager.playSound(25);
	                    this.spawnEffect(4, this.posX2, this.posY2, 13, 2, 0, 0);
	                    this.setActionState(1);
	                }
	                break;
	            }
	            case 1:
	                if (this.isFinished()) {
	                    // attrs[27] holds a linked actor id, and -1 means none. A missing actor is
	                    // tolerated, and this actor still moves to subState 2.
	                    if (this.attrs[27] != -1) {
	                        Actor linked = (Actor) this.findById(this.attrs[27], this.activeFlag);
	                        if (linked != null) {
	                            linked.setActionState(1);
	                        }
	                    }
	                    this.setActionState(2);
	                }
	                break;
	            default:
	                break;
	            }
	            break;
	            
	        case 5:
	            switch (this.subState) {
	            case 0: {
	                this.dispatchEvent(5, -1, -1);
	                PlayScreen.instance.getPoints(this.layerA, 2);
	                int[] bounds = this.layerA;
	                if (PlayScreen.instance.subState2 == 2 && !PlayScreen.instance.isAirbornePhase() && GameObject.rectsOverlap(PlayScreen.instance.bounds, this.bounds2) && PlayScreen.instance.getCenterX() > this.bounds2[0]
	                        && PlayScreen.instance.getCenterX() < this.bounds[2]) {
	                    PlayScreen.instance.afterPickup(true);
	                    this.setActionState(1);
	                    if (this.attrs[5] == 3) {
	                        // With attrs[5] == 3 this expects findLinkedActor to return an actor,
	                        // because its result is dereferenced without a check.
	                        this.findLinkedActor().states[9] = 0;
	                        if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
	                            PlayScreen.handleKey(65);
	                            PlayScreen.instance.addHealth(-1);
	                        }
	                        break;
	                    }
	                    GameManager.playEffect(63);
	                    break;
	                }
	                if (PlayScreen.instance.subState2 != 2 && PlayScreen.instance.subState2 != 9 && !PlayScreen.instance.isAirbornePhase() && GameObject.rectsOverlap(PlayScreen.instance.bounds, this.bounds2)) {
	                    PlayScreen.instance.setState(1, 19);
	                    this.setActionState(1);
	                    if (this.attrs[5] == 3) {
	                        this.findLinkedActor().states[9] = 0;
	                        if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
	                            PlayScreen.handleKey(65);
	                            PlayScreen.instance.addHealth(-1);
	                        }
	                    }
	                    else {
	                        GameManager.playEffect(63);
	                    }
	                }
	                else if (PlayScreen.instance.isAirbornePhase() && !PlayScreen.isEmptyRect(bounds) && GameObject.rectsOverlap(bounds, this.bounds2)) {
	                    this.spawnEffect(4, this.posX2, this.posY2, 14, 0, 0, 0);
	                    PlayScreen.instance.afterPickup(true);
	                    this.setActionState(1);
	                    this.performRandomAction();
	                    if (this.attrs[5] == 3) {
	                        this.findLinkedActor().states[9] = 0;
	                        if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
	                            PlayScreen.handleKey(65);
	                            PlayScreen.instance.addHealth(-1);
	                        }
	                    }
	                    else {
	                        GameManager.playEffect(63);
	                    }
	                }
	                else if (PlayScreen.instance.hitTargetBox(this.bounds2, true)) {
	                    PlayScreen.instance.afterPickup(false);
	                    this.setActionState(1);
	                    this.performRandomAction();
	                    if (this.attrs[5] == 3) {
	                        this.findLinkedActor();
	                    }
	                    else {
	                        GameManager.playEffect(63);
	                    }
	                }
	                int speed = GLLib.randomRange(8, 12);
	                int lift = speed >= 10 ? 3 : 2;
	                // The 800/800 and 480/480 factors are each 1, so speed 10 gives lift 3 and
	                // setBase(2560, -768). This runs every tick of subState 0, including ticks on
	                // which a branch above has already moved to subState 1.
	                this.setBase((speed << 8) * 800 / 800, -(lift << 8) * 480 / 480);
	                this.applyOffsets();
	                break;
	            }
	            case 1:
	                if (this.isFinished()) {
	                    this.setActionState(2);
	                }
	                break;
	            case 2:
	                this.requestRefresh();
	                break;
	            default:
	                break;
	            }
	            break;
	        default:
	            break;
	        }
			// bounds is in 8.8 units, so baseX2 is shifted to match. Flag 1 is dropped once the
			// right edge passes left of baseX2.
			if (this.hasFlag2(1) && this.bounds[2] < Actor.baseX2 << 8) {
				this.removeFlag(1);
			}
			break;
		case 2:
			this.renderFrame();
			if (PlayScreen.instance != null && this == PlayScreen.instance.children[0]) {
				PlayScreen.noop();
			}
			break;
		case 4:
			switch (this.attrs[7]) {
			case 0:
			case 4:
	        	switch (this.subState) {
                case 1: 
                    if (this.attrs[4] == 45) {
                        GameManager.playEffect(12);
                    }
                    else if (this.attrs[5] == 0 || this.attrs[5] == 17 || this.attrs[5] == 11) {
                        if (this.attrs[5] == 0) {
                        	PlayScreen.instance.bonusB++;
                        }
                        GameManager.playEffect(19);
                    }
                    // Animation ids are offsets from attrs[5]: +1 for subState 1 and +2 for
                    // subState 2.
                    this.playAnimReset(this.attrs[5] + 1);
                    this.updateFrame();
                    break;
                case 2:
                    this.playAnimReset(this.attrs[5] + 2);
                    break;
                default:
                    break;
	        	}
	        	break;
			case 1:
				switch (this.subState) {
				case 1:
					this.playAnimReset(this.attrs[5]);
					this.updateFrame();
					break;
				case 2:
					this.playAnimReset(this.attrs[5]);
					break;
				default:
					break;
				}
				break;
			case 2:
			case 3:
			case 6:
			case 7:
				switch (this.subState) {
				case 1:
					this.leaveGround();
					this.clearVerticalMove(0, 2048);
					break;
				case 3:
					this.leaveGround();
					this.clearVerticalMove(-3072, 0);
					break;
				case 4:
					this.leaveGround();
					// A fixed launch of 34 pixels across and 20 pixels up, in 8.8 units.
					this.baseX = 8704;
					this.baseY = -5120;
					this.setOffset(0, 1024);
					break;
				case 6:
					this.findLinkedActor();
					this.spawnEffect(13, this.posX2, this.posY2, 14, 6, 0, -80);
					break;
				case 7:
					this.setOffset(0, 1024);
					this.setBase(2560, 0);
					break;
				default:
					break;
				}
				break;
			case 5:
				switch (this.subState) {
				case 1:
					this.playAnimReset(this.attrs[5] + 1);
					this.updateFrame();
					// bonusC counts only for attrs[5] values 0, 1 and 2. bonusB above counts only
					// for attrs[5] 0.
					if (this.attrs[5] != 0 && this.attrs[5] != 1 && this.attrs[5] != 2) {
						break;
					}
					PlayScreen.instance.bonusC++;
					break;
				case 2:
					this.playAnimReset(this.attrs[5] + 2);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		// Copies the layer-0 points into bounds2. Later collision checks read this box, so it must
		// be rebuilt whenever the points change.
		case 5:
			this.refreshPoints(-1);
			this.getPoints(this.layerA, 0);
			clearRect(this.bounds2);
			this.bounds2[0] = this.layerA[0];
			this.bounds2[1] = this.layerA[1];
			this.bounds2[2] = this.layerA[2];
			this.bounds2[3] = this.layerA[3];
			break;
		default:
			break;
		}
	}
	
	/**
	 * An alternate dispatcher. When a controller is set, a tick only runs the controller and skips
	 * the AI, the move and the flag-8 clearing.
	 */
	public final void handleEvent2(int eventCode, int p2, int p3) {
	    switch (eventCode) {
	        case 0: 
	            if (controller != null) {
	                controller.tick();
	                break;
	            }
	            if (this.animation == GameManager.animTable[25]) {
	                effectSprite.advanceAnimation(GameManager.frameTime);
	            }
	            // While the game is frozen, the AI is skipped, but any pending move is still
	            // applied.
	            if (!GameManager.isFrozen()) {
	            	updateAi();
	            }
	            applyPendingMove();
	            // Flag 8, set at setup when isAtExit holds, is dropped once the right edge scrolls
	            // past baseX2.
	            if (this.hasFlag2(8) && this.bounds[2] < Actor.baseX2 << 8) {
	            	this.removeFlag(8);
	            }
	            break;
	        case 2:
	            this.setHealthValue(healthMax);
	            this.drawEffect(this.posX, this.posY);
	            if (this.animation == GameManager.animTable[25]) {
	                effectSprite.setPosition(this.posX, this.posY);
	                effectSprite.paint();
	            }
	            renderFrame();
	            if (PlayScreen.instance != null && this == PlayScreen.instance.children[0]) {
					PlayScreen.noop();
	            }
	            break;
	        case 4: 
	            updateState();
	            break;
	        case 5:
	            this.refreshPoints(-1);
	            this.getPoints(this.layerA, 0);
	            clearRect(this.bounds2);
	            this.bounds2[0] = this.layerA[0];
	            this.bounds2[1] = this.layerA[1];
	            this.bounds2[2] = this.layerA[2];
	            this.bounds2[3] = this.layerA[3];
	            break;
	        case -1: 
	            // bounds2 is rebuilt before anything else in setup uses it.
	            this.handleEvent2(5, -1, -1);
	            if (this.attrs[7] == 0) {
	            	playAnim(GLLib.randomRange(0, 3) + 0);
	            }
	            if ((this.attrs[7] == 6 || this.isStateTwentyTwo() || this.isStateEighteen() || this.isStateSixteen()) && !GameManager.isPaused()) {
	            	// Flag 1024 is never set while the game is paused.
	            	this.setFlag(1024);
	            }
	            setActionState(0);
	            if (isAtExit()) {
	                this.addFlag(0x8);
	            }
	            // Only attrs[25] values that Hud recognises get a controller. activeFlag is copied
	            // before start and init.
	            int hudIndex = Hud.findHudIndex(attrs[25]);
	            if (hudIndex != -1) {
	                this.controller = null;
	                controller = new Hud();
	                controller.activeFlag = this.activeFlag;
	                controller.start(hudIndex, null);
	                controller.init();
	            }
	            createEffect(0);
	            // effectSprite is advanced, painted and shown only while the animation is
	            // animTable[25].
	            if (this.animation == GameManager.animTable[25]) {
	            	this.showEffect(1);
	            }
	            break;
	        default:
	            break;
	    }
	}
}
