package com.solsatra.android.GloftSMIF.screen800x480;

public class GameObject extends SoundManager {

	static GameObject[] cells = new GameObject[225];

	int baseX;
	int baseY;
	int boundsTop;
	int boundsLeft;
	// position in 1/256 pixel units
	int posX2;
	int posY2;

	int flags;
	int type;

	GameObject[] children;
	int[] params;
	int angle;
	int[] bounds;

	short[] attrs;
	static int currentFade;
	int entityId = -1;
	private int groupId = -1;
	private int animState;
	private int[] frameRect;
	private static int[] savedRect;
	private static int cachedIndex;
	private static boolean compactPending;

	public final void drawSprite(int[] rect, int x, int y) {
		short aniIdx = this.attrs[4];
		SpriteFont anim = GameManager.sprites[aniIdx];
		if (anim == null) {
			new StringBuffer()
					.append("sprite used for this button is null, button aurora id is: ")
					.append((int) this.attrs[1]);
			GameManager.logError();
		} else {
			short frameId = this.attrs[5];
			short transId = this.attrs[11];
			if (transId >= 0) {
				anim.getAnimFrameRect(rect, transId, 0, posX, posY + y, 0);
			} else {
				anim.getFrameRect(rect, frameId, posX, posY + y, 0);
			}
			// Converts corner coordinates into x, y, width and height.
			rect[2] -= rect[0];
			rect[3] -= rect[1];
			for (int i = 0; i < 4; i++) {
				savedRect[i] = rect[i];
			}
			if (transId < 0) {
				anim.getFrameHitRect(frameId, 0, rect, 0);
				// An all-zero hit rect means the frame defines none, so the visual rect saved
				// above is used instead.
				if (((rect[0] == 0) && (rect[1] == 0) && (rect[2] == 0) && (rect[3] == 0))) {
					for (int i = 0; i < 4; i++) {
						rect[i] = savedRect[i];
					}
				} else {
					rect[0] += posX;
					rect[2] += posX;
					rect[1] += posY;
					rect[3] += posY;
					rect[2] -= rect[0];
					rect[3] -= rect[1];
				}
			}
		}
	}

	public final void drawGfx(int[] rect, int offsetX, int offsetY) {
		short aniIdx = this.attrs[4];
		short aniId = this.attrs[5];
		short transId = this.attrs[8];
		SpriteFont anim = GameManager.sprites[aniIdx];
		if (anim == null) {
			new StringBuffer().append(
					"sprite used for this gfx item is null, gfx Item aurora id is: ")
					.append((int) this.attrs[1]);
			GameManager.logError();
		} else {
			int listener = this.params[1];
			if (listener == 1) {
				// params[1] == 1 draws from the alternate sprite table at the same index.
				anim = GameManager.altSprites[aniIdx];
			}
			if (transId >= 0) {
				anim.getAnimFrameRect(rect, transId, aniId, posX, posY + offsetY, 0);
			} else {
				anim.getFrameRect(rect, aniId, posX, posY + offsetY, 0);
			}
			rect[2] -= rect[0];
			rect[3] -= rect[1];
		}
	}

	public final void expandBounds(int[] rect) {
		// Moves a pixel rect relative to the object into absolute space, then into 1/256 units.
		// For example, posX2 2560 (10 px) and rect[0] 3 give 13, then 3328.
		rect[0] += this.posX2 >> 8;
		rect[1] += this.posY2 >> 8;
		rect[2] += this.posX2 >> 8;
		rect[3] += this.posY2 >> 8;
		rect[0] <<= 8;
		rect[1] <<= 8;
		rect[2] <<= 8;
		rect[3] <<= 8;
	}

	final boolean isSpecialType() {
		switch (this.type) {
		case 66:
			return true;
		}
		return false;
	}

	final void requestRefresh() {
		// Objects without an entity id use bit 65536 and those with one use bit 32768.
		// isRefreshRequested must test the same bit.
		if (this.entityId == -1) {
			this.flags |= 65536;
		} else {
			this.flags |= 32768;
		}
		compactPending = true;
		if ((hasFeature(6)) && (getSubElement() != null)) {
			((Actor) this).dropChild();
		}
		handleEvent(6, -1, -1);
	}

	final boolean isRefreshRequested() {
		boolean result = true;
		if (this.entityId == -1) {
			if ((this.flags & 65536) == 0) {
				result = false;
			}
		} else if ((this.flags & 32768) == 0) {
			result = false;
		}
		return result;
	}

	public final void onSelected() {
		setFlag(32);
		setFlag(16);
		if (GameManager.isFocused(this)) {
			GameManager.clearFocus();
		}
	}

	final void activate() {
		this.flags |= 1;
	}

	final void deactivate() {
		// -2 clears only bit 0, which is the active bit.
		this.flags &= -2;
	}

	final boolean isActive() {
		return (this.flags & 0x1) != 0;
	}

	final boolean isInactive() {
		return (this.flags & 0x1) == 0;
	}

	final void updateAnimState() {
		if ((this.animation == GameManager.altSprites[26])
				&& (this.params[10] == -1)) {
			if (this.params[8] == 19)
				this.animState = 0;
			else if (this.animState != 3) {
				this.animState = 2;
			}
		}
		if ((this.animation == GameManager.altSprites[25])
				&& (this.params[10] == -1)) {
			if (this.params[8] == 20)
				this.animState = 0;
			else if (this.params[8] == 3)
				this.animState = 1;
			else {
				this.animState = 2;
			}
		}

		if ((this.animation == GameManager.altSprites[26])
				|| (this.animation == GameManager.altSprites[25]))
			setTransform(this.animState);
	}

	final void handleInput() {
		// Commits when the object is not locked by flag 4, commits are not locked, and flag 131072
		// is set. It also commits when flag 4 is set, but never for types 0 and 66.
		int ab0 = ((isFlagSet(4)) || (Hud.commitLocked) || (!(hasFlag(131072)))) ? 0 : 1;
		int ab1 = ((!isFlagSet(4)) || 
				(this.type == 0) || 
				(isSpecialType())) ? 0 : 1;
		if ((ab0 != 0) || (ab1 != 0)) {
			commit();
		}
		if ((((!Hud.eventsLocked) || (!Hud.eventLockActive) || (hasFlag(128)))
				&& ((!isFlagSet(4)) || 
				((this.type != 0) && 
				(!isSpecialType()))) && 
				(!hasFlag(64)))) {
			handleEvent(0, -1, -1);
		}
	}

	public final void commit() {
		switch (this.type) {
		case 0:
			// Only animation 0 is scaled by speedPercent.
			if (((PlayScreen) ((PlayScreen) this)).getAnimId() == 0)
				advanceAnimation(GameManager.frameStep * GameManager.speedPercent / 100);
			else
				advanceAnimation(GameManager.frameStep);
			((PlayScreen) ((PlayScreen) this)).stopSlot(1, -1, -1);
			break;
		case 66:
			if (GameManager.isFrozen())
				return;
		// Type 66 falls through on purpose and advances like the default case unless the game is
		// frozen.
		default:
			advanceAnimation(GameManager.frameStep);
		}
	}

	public final void renderFrame() {
		// The low two bits of flags give the alignment.
		this.align = (this.flags & 0x3);
		// Render flag 18 is toggled only when rotation or fade is in use, and it is switched off
		// again after painting.
		if ((this.angle != 0) || (currentFade != 100)) {
			GLLib.enableRenderFlag(18, true);
			GLLib.setFade(currentFade);
			GLLib.setAngle(this.angle);
			paint();
			GLLib.disableRenderFlag(18, true);
		} else {
			paint();
		}
	}

	public final void renderDirect() {
		GLLib.disableRenderFlag(18, true);
		this.align = (this.flags & 0x3);
		paint();
	}

	final void ensureBounds() {
		if (this.bounds == null)
			this.bounds = new int[4];
		else
			clearRect(this.bounds);
	}

	public final int[] getBounds() {
		// For type 44, attrs[7] and attrs[8] are width and height in pixels and need no animation.
		// Other types return null when there is no animation.
		if (this.type == 44) {
			this.bounds[0] = this.posX2;
			this.bounds[2] = (this.posX2 + (this.attrs[7] << 8));
			this.bounds[1] = this.posY2;
			this.bounds[3] = (this.posY2 + (this.attrs[8] << 8));
		} else {
			SpriteFont ani = getAnimation();
			if (getAnimation() == null)
				return null;
			if (this.frameRect == null) {
				this.frameRect = new int[4];
			}
			if (this.bounds == null) {
				this.bounds = new int[4];
			} else {
				this.bounds[0] = this.bounds[1] = this.bounds[2] = this.bounds[3] = 0;
			}
			int frame;
			// The frame rect is cached and only queried again when the current frame differs from
			// the one it was computed for. groupId starts at -1, so the first call always fills
			// it.
			if ((frame = getCurrentFrame()) != this.groupId) {
				this.groupId = frame;
				ani.getAnimFrameBounds(this.frameRect, getAnimId(), getFrameIndex(), 0, 0, flags & 0x3);
			}
			int px = this.posX2 >> 8;
			int py = this.posY2 >> 8;
			// Addition binds tighter than the shift, so this is (px + frameRect[0]) << 8; for
			// example, px 10 and frameRect[0] -4 give 1536.
			this.bounds[0] = (px + this.frameRect[0] << 8);
			this.bounds[1] = (py + this.frameRect[1] << 8);
			this.bounds[2] = (px + this.frameRect[2] << 8);
			this.bounds[3] = (py + this.frameRect[3] << 8);
		}
		return this.bounds;
	}

	public final void refreshLayout() {
		computeScreenPos();
		handleEvent(2, -1, -1);
	}

	final void computeScreenPos() {
		if ((this.type == 2) || 
				(this.type == 3) || 
				(this.type == 4) || 
				(this.type == 5) || 
				(this.type == 100)) {
			this.posX = (this.posX2 >> 8);
			this.posY = (this.posY2 >> 8);

			if (GameManager.state == 36) {
				// fixedItems is checked before cells, so an item in both lists gets no cell
				// offset.
				if (GameManager.isListed(GameManager.fixedItems, this)) {
					this.posX = (this.posX2 >> 8);
				} else if (GameManager.contains(cells, this)) {
					this.posX = ((this.posX2 >> 8) + GameManager.cellOffsetX);
				} else if ((GameManager.scrolling)
						&& (GameManager.contains(
								GameManager.scrollItems, this)))
					if ((this.type != 4) || 
							(this.params[9] != 1)) {
						// Scroll items move at 80/322 of scrollPos; for example, scrollPos 322
						// gives an offset of 80 pixels. Type 4 items with params[9] == 1 stay
						// fixed.
						int ratio = GLLib.toFixed(322);
						ratio = GLLib.fixedDiv(
								ratio,
								GLLib.toFixed(80));
						ratio = GLLib.fixedDiv(
								GLLib.toFixed(GameManager.scrollPos), ratio);
						int offset = GLLib.fromFixed(ratio);
						this.posX = ((this.posX2 >> 8) - offset);
					}
			} else if ((GameManager.state == 23) || (GameManager.state == 39)) {
				if (GameManager.contains(GameManager.scrollItems, this)) {
					if ((this.type != 4) || 
							(this.params[9] != 1)) {
						int ratio = GLLib.toFixed(322);
						ratio = GLLib.fixedDiv(ratio, GLLib
								.toFixed(80));
						ratio = GLLib.fixedDiv(GLLib
								.toFixed(GameManager.scrollPos), ratio);
						int offset = GLLib.fromFixed(ratio);
						this.posX = ((this.posX2 >> 8) - offset);
					}
				}
			}
		} else if ((GameManager.state == 14) || (GameManager.useCamera)
				|| (GameManager.state == 12)
				|| (GameManager.state == 43)) {
			this.posX = getClampedX(this.posX2);
			this.posY = getClampedY(this.posY2);
		} else {
			this.posX = (this.posX2 >> 8);
			this.posY = (this.posY2 >> 8);
		}

		// In state 4 the vertical position is always the raw one, overriding any clamping above.
		if (GameManager.state == 4)
			this.posY = (this.posY2 >> 8);
	}

	final void applyScreenPos() {
		if ((this.type == 2) || 
				(this.type == 3) || 
				(this.type == 4) || 
				(this.type == 5) || 
				(this.type == 100)) {
			this.posX2 = (this.posX << 8);
			this.posY2 = (this.posY << 8);

		} else {
			this.posX2 = (this.posX + Actor.baseX2 << 8);
			this.posY2 = (this.posY + Actor.baseY2 << 8);
		}
	}

	public final int getValueA() {
		int i = 0 + getFrameSpan(this.type, 2);
		return GameManager.lookupValue(this.params[i]);
	}

	public void applyOffsets() {
		if ((this.baseX == 0) && (this.baseY == 0)) {
			this.boundsTop = (this.boundsLeft = 0);
		} else {
			// 62 is the unscaled speed. The boost and speedPercent scale it, and the result is
			// divided back by 62. For example, a 150 boost at 100 percent gives 93, so baseX 512
			// becomes 768.
			int speed = 62;
			if (GameManager.speedBoost)
				speed = GameManager.speedBoostPercent * speed / 100;
			speed = speed * GameManager.speedPercent / 100;
			this.boundsLeft = (this.baseX * speed / 62);
			this.boundsTop = (speed * this.baseY / 62);
			this.posX2 += this.boundsLeft;
			this.posY2 += this.boundsTop;
		}
	}

	void clearVerticalMove() {
		this.baseY = 0;
	}

	void clearMove() {
		this.baseY = (this.baseX = 0);
	}

	public final int getSpriteIndex() {
		// Stays -1 for any sprite and frame pair not listed below.
		int index = -1;
		if (this.attrs[4] != -1) {
			if (this.attrs[4] == 9) {
				switch (this.attrs[5]) {
				case 0:
					index = 9;
					break;
				case 16:
					index = 9;
					break;
				case 3:
					index = 11;
					break;
				case 17:
					index = 10;
					break;
				}
			} else if (this.attrs[4] == 21) {
				switch (this.attrs[5]) {
				case 0:
					index = 15;
					break;
				case 1:
					index = 14;
					break;
				case 2:
					index = 14;
					break;
				case 3:
					index = 16;
					break;
				case 4:
					index = 16;
					break;
				case 14:
					index = 16;
					break;
				case 15:
					index = 16;
				}
			} else if (this.attrs[4] == 8) {
				switch (this.attrs[5]) {
				case 22:
					index = 3;
					break;
				case 23:
					index = 4;
					break;
				case 24:
					index = 5;
					break;
				case 25:
					index = 1;
					break;
				case 26:
					index = 2;
					break;
				case 27:
					index = 0;
					break;
				}
			} else if (this.attrs[4] == 44)
				switch (this.attrs[5]) {
				case 0:
					index = 6;
					break;
				case 1:
					index = 7;
					break;
				case 2:
					index = 8;
					break;
				}
		}
		return index;
	}

	public final void drawDefault(int[] rect) {
		drawGfx(rect, 0, 0);
	}

	final int hitTest() {
		// Integer.MIN_VALUE marks that paintAt wrote nothing into cachedIndex. The result is
		// returned as is, and the field goes back to 0 afterwards.
		cachedIndex = -2147483648;
		paintAt(GameManager.graphics, 0, 0);
		int result = cachedIndex;
		cachedIndex = 0;
		return result;
	}

	public final int getValueB() {
		int i = 0 + getFrameSpan(this.type, 2);
		return GameManager.lookupValue(this.params[(i + 1)]);
	}

	public final int getIndexValue() {
		int i = 0 + getFrameSpan(this.type, 9);
		// Returns -1 when the offset is zero, negative or past the end of params.
		return (this != null) && (this.params != null) && (this.params.length > i)
				&& (i > 0) ? this.params[i] : -1;
	}

	public final Actor getSubElement() {
		return (Actor) this.children[toSpriteIndex(this.type, 6)];
	}

	public final Actor getAltSubElement() {
		return (Actor) this.children[toSpriteIndex(this.type, 12)];
	}

	final void checkAndSelect() {
		if ((isSelectable()) && (hasFlag(256)))
			onSelected();
	}

	final boolean isSelectable() {
		switch (this.type) {
		case 66:
			if ((this.params[8] != 6)
					&& (this.params[8] != 16)
					&& (this.params[8] != 2)) {
				return true;
			}
			return false;
		case 73:
			return false;
		case 74:
			return false;
		}
		return true;
	}

	public final void adjustForScreen() {
		// The layout is authored for 800x480. For example, a screen 854 wide gives widthDiff 54.
		int widthDiff = GLLib.getScreenWidth() - 800;
		int heightDiff = GLLib.getScreenHeight() - 480;
		short anchor;
		switch (this.type) {
		case 5:
			anchor = this.attrs[11];
			// Type 5 grows attrs[7] and attrs[8], while type 6 grows attrs[6] and attrs[7]. Any
			// other type returns unchanged.
			this.attrs[7] += widthDiff;
			this.attrs[8] += heightDiff;
			break;
		case 6:
			anchor = this.attrs[11];
			this.attrs[6] += widthDiff;
			this.attrs[7] += heightDiff;
			break;
		default:
			return;
		}
		// shift the item by the size difference from the 800x480 layout, according to its anchor
		if (GameSettings.alignToScreen) {
			switch (anchor) {
			case 3:
				this.attrs[2] -= (widthDiff >> 1);
				this.attrs[3] -= (heightDiff >> 1);
				break;
			case 6:
				this.attrs[3] -= (heightDiff >> 1);
				break;
			case 10:
				this.attrs[2] -= widthDiff;
				this.attrs[3] -= (heightDiff >> 1);
				break;
			case 17:
				this.attrs[2] -= (widthDiff >> 1);
				break;
			case 24:
				this.attrs[2] -= widthDiff;
				break;
			case 33:
				this.attrs[2] -= (widthDiff >> 1);
				this.attrs[3] -= heightDiff;
				break;
			case 36:
				this.attrs[3] -= heightDiff;
				break;
			case 40:
				this.attrs[2] -= widthDiff;
				this.attrs[3] -= heightDiff;
				break;
			}
		}
		this.posX2 = (this.attrs[2] << 8);
		this.posY2 = (this.attrs[3] << 8);
	}

	public final boolean isTabType() {
		return (this.type == 3);
	}

	public final void setHighlight() {
		if ((this.bounds != null) && (GameManager.isTouching())
				&& (GameManager.isTouchInside(this.bounds)))
			setFlag(1);
		else
			clearFlag2(1);
	}

	public final void initBounds() {
		this.bounds = new int[4];
		computeScreenPos();
		drawSprite(this.bounds, 0, 0);
	}

	public final boolean isLocked() {
		return (this.flags & 0x4) != 0;
	}

	public final boolean isCounted() {
		return this.attrs[6] != 0;
	}

	public final int getSlotSize() {
		if (this.attrs[11] == 69)
			return 1;
		if ((this.attrs[11] == 70) || (this.attrs[11] == 71)
				|| (this.attrs[11] == 72))
			return 4;
		return 2;
	}

	public final void assignTo() {
		this.attrs[11] = this.attrs[28];
		int index = GameManager.indexOf(this.entityId, GameManager.assignedStates);
		// The state tables hold pairs, with the id at index and its state at index + 1.
		GameManager.assignedStates[(index + 1)] = 2;
		GameManager.markObject(this, 64);
		setHidden(false);
	}

	public final void assignRandom() {
		this.attrs[5] = ((short) (this.params[3] + 1 + GameManager.variantIndex));
		int index = GameManager.indexOf(this.entityId, GameManager.variantStates);
		GameManager.variantStates[(index + 1)] = 2;
	}

	final int getGroupState() {
		for (int group = 0; group < GameManager.groups.length; group++) {
			for (int member = 0; member < GameManager.groups[group].length; member++) {
				if (this.entityId == GameManager.groups[group][member]) {
					// Returns 2 if the entity id appears in any group, and 1 otherwise.
					return 2;
				}
			}
		}
		return 1;
	}

	public final void select() {
		GameManager.selectedId = this.entityId;
		if (GameManager.selectionSlot == 0) {
			GameManager.slotSelection0 = this.entityId;
		} else if (GameManager.selectionSlot == 1) {
			GameManager.slotSelection1 = this.entityId;
		} else if (GameManager.selectionSlot == 2) {
			GameManager.slotSelection2 = this.entityId;
		}
		GameManager.selectedObject = this;

		if (getGroupState() == 1) {
			if (this.params[18] == 0) {
				this.params[18] = 1;
			}
			this.attrs[11] = ((short) (this.attrs[28] + 1));
		} else if (getGroupState() == 2) {
			this.attrs[11] = ((short) (this.params[9] + 1));
		}

		GameManager.selectedValue = GameManager.selectedObject.attrs[20];
	}

	public final void applyHitResult() {
		int status = GameManager.getStatus(this.entityId);
		this.params[18] = 0;
		if (status == 2) {
			this.attrs[11] = this.attrs[28];
		} else if (status == 4) {
			// Variants 0 to 2 map to slots 70 to 72, which getSlotSize treats as size 4. Any other
			// variant leaves attrs[11] unchanged but still updates the object.
			if (GameManager.variantIndex == 0)
				this.attrs[11] = 70;
			else if (GameManager.variantIndex == 1)
				this.attrs[11] = 71;
			else if (GameManager.variantIndex == 2) {
				this.attrs[11] = 72;
			}
			GameManager.updateObject(this);
		}
	}

	/**
	 * Moves one step toward the destination, both in 1/256 pixel units. Returns true only once
	 * posX2 and posY2 equal the destination, including when they already did.
	 */
	public final boolean moveTowards(int destX, int destY, int speed) {
		boolean moveDone = true;
		
		if ((posX2 != destX) || (posY2 != destY)) {
			int 	dir = GLLib.atan2(destX - posX2, destY - posY2);
			int 	step = 15 << 8;
			baseX = GLLib.cos(dir) * step >> 8;
			baseY = GLLib.sin(dir) * step >> 8;
			
			// Snap test on the dominant axis: once the remaining distance on that axis is within
			// one step, jump to the destination instead of overshooting it and oscillating around
			// it.
			if (( 
					(GLLib.abs(baseX) > GLLib.abs(baseY)) && (GLLib.abs(posX2 - destX) <= GLLib.abs(baseX)) 
				   ) 
				   || 
				   (
					 (GLLib.abs(baseX) <= GLLib.abs(baseY)) && (GLLib.abs(posY2 - destY) <= GLLib.abs(baseY))
				   )
				) {
				posX2 = destX;
				posY2 = destY;
				baseX = (baseY = 0);
			} else {
				posX2 += baseX;
				posY2 += baseY;
				// Velocity is cleared after each step so that applyOffsets, which adds baseX and
				// baseY to the position, does not move the object a second time.
				baseX = (baseY = 0);
				moveDone = false;
			}
		}
		return moveDone;
	}
}
