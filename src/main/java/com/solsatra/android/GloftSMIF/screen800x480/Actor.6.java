package com.solsatra.android.GloftSMIF.screen800x480;

public class Actor extends GameObject implements ActorListener {
	static int baseY2;
	private static Actor lastSelected;
	private int anchorY;
	int accelX2;
	int accelY2;
	int subState;
	int packedPos;
	int frameCount;
	int subState2;
	// -86065491 marks "no pending move"
	int pendingMove = -86065491;
	int[] linked_children = new int[4];

	public final void handleEvent(int event) {
		switch (event) {
			case -2:
			case -1:
				// Outside game mode 0 or the listed indices, a hint actor is refreshed and its
				// rectangle is not rebuilt.
				if (GameManager.isHintActor(this)) {
					boolean hintPending;
					if (GameManager.gameMode == 0) {
						switch (GameManager.selectedIndex) {
							case 0:
							case 5:
								hintPending = GameManager.levelProgress[0][GameManager.selectedIndex] == 0
										|| GameManager.levelProgress[0][GameManager.selectedIndex] == 1;
								break;
							case 6:
								hintPending = GameManager.levelProgress[0][GameManager.selectedIndex] == 0;
								break;
							default:
								hintPending = false;
								break;
						}
					} else {
						hintPending = false;
					}
					if (!hintPending) {
						requestRefresh();
						break;
					}
				}
				// The trigger rectangle is rebuilt before returning to action state 0.
				handleEvent(5);
				setActionState(0);
				break;
			case 0:
			{
				Actor player = PlayScreen.instance;
				switch (subState) {
					case 0:
					{
						// linked_children holds left, top, right, bottom in 1/256-pixel units, as
						// built by event 5.
						boolean enemy_in_area = pointInRect(player.posX2, player.posY2, linked_children);
						// Modes 5 and 6 also require the player's subState2 to be 3 plus
						// active/inactive. Modes 0 and 2 fire even outside the rectangle.
						if (attrs[12] == 5) {
							enemy_in_area &= PlayScreen.instance.subState2 == 3 && PlayScreen.instance.isActive();
						} else if (attrs[12] == 6) {
							enemy_in_area &= PlayScreen.instance.subState2 == 3 && PlayScreen.instance.isInactive();
						} else if (attrs[12] == 0 || attrs[12] == 2) {
							enemy_in_area = true;
						}

						if (enemy_in_area) {
							clearFlag2(16);
							setFlag(4);
							if (hasFlag2(31)) {
								setActionState(1);
							}
						} else {
							setFlag(16);
						}
						break;
					}
					case 1:
						if (!this.pointInRect(player.posX2, player.posY2, linked_children)) {
							if (hasFlag2(1)) {
								requestRefresh();
							} else {
								setActionState(0);
							}
						}

						// Flag2 bits 8, 2, 4 and 16 refresh when the player passes the top, left,
						// right or bottom edge. More than one may call requestRefresh in a frame.
						if (hasFlag2(8) && player.posY2 < linked_children[1]) {
							requestRefresh();
						}
						if (hasFlag2(2) && player.posX2 < linked_children[0]) {
							requestRefresh();
						}
						if (hasFlag2(4) && player.posX2 > linked_children[2]) {
							requestRefresh();
						}
						if (hasFlag2(16) && player.posY2 > linked_children[3]) {
							requestRefresh();
						}
						break;
					case 2:
						// For example, attrs[10]=100 gives a margin of 20 pixels (5120).
						if ((this.originX - ((this.attrs[10] / 5) << 8)) < PlayScreen.instance.originX) {
							this.clearFlag2(16);
						}
						break;
					case 4:
						if (hasFlag2(64)) {
							setPrimaryValue(seg_sizes[(params[0] << 1)]);

							// seg_sizes holds pairs, one pair consumed per update. The second
							// value is raised by 150 and clamped to 0..255.
							setSecondaryValue(GameManager.clamp((seg_sizes[(params[0] << 1) + 1] + 150), 0, 255));

							params[0]++;

							if (params[0] >= (seg_sizes.length >> 1)) {
								requestRefresh();
							}
						}
						break;
					case 5:
						if (isFinished()) {
							// After the animation ends, params[0] counts up to 500. The draw in
							// event 2 fades with (500-params[0])*255/500, so 250 gives 127.
							params[0] += GameManager.frameDelta;
							if (params[0] > 500) {
								params[0] = 500;
								requestRefresh();
							}
						} else {
							advanceAnimation(GameManager.frameDelta);
						}
						break;
					default:
						break;
				}
				break;
			}
			case 2:
				if (this.attrs[12] == 1) {
					// Mode 1 pins the actor relative to the player's x and the shared baseY2.
					this.posY = (this.attrs[3] - Actor.baseY2);
					this.posX = (PlayScreen.instance.posX - this.attrs[7]);
				} else if (this.attrs[12] == 0) {
					this.posY = this.attrs[3];
					this.posX = this.attrs[2];
				}
				if (subState == 5) {

					if (params[0] > 0) {
						GameManager.fadeScreen((500 - params[0]) * 0xFF / 500, 2);
					}
					renderFrame();
					if (params[2] == 100) {

						GameManager
						.sprites[3]
								.paintSpriteTransform(
										GameManager.graphics, params[1], 0,
										posX, posY, 0);
						// The clip is restored only when a fade ran, after the paint at full
						// opacity and before the alpha paint.
						if (params[0] > 0)
							GameManager.restoreClip();
					} else {
						if (params[0] > 0)
							GameManager.restoreClip();

						GLLib.setRenderMode(18, true);
						GLLib.setAlpha(params[2]);

						GameManager
						.sprites[34]
								.paintSpriteTransform(
										GameManager.graphics, params[1], 0,
										posX, posY, 0);

						GLLib.resetRenderMode(18, true);
					}
					return;
				}
				if (subState == 6 || subState == 7) {

					final GameObject targetActor = children[0];
					posX = targetActor.posX;
					posY = targetActor.posY;

					if (targetActor.collectTiles(0)) {
						posX += roundToTile(scratchBox[0]);
						posY += roundToTile(scratchBox[1]);
					}
					if (collectTiles(0)) {
						posX -= roundToTile(scratchBox[0]);
						posY -= roundToTile(scratchBox[1]);
					}
					animation.getFrameRectScaled(
							layerA,
							getAnimId(),
							getFrameIndex(),
							posX, posY,
							flags & 3);
					if (layerA[2] > GameManager.getScreenHeight()) {
						posX -= layerA[2] - GameManager.getScreenHeight();
					} else if (layerA[2] < 0) {
						requestRefresh();
						return;
					}

					renderFrame();

					// State 7 draws the frame only, without text.
					if (subState != 7) {

						if (GameManager.mapMode == 10 || GameManager.mapMode == 4 || GameManager.mapMode == 5 || GameManager.mapMode == 2) {

							// Palette 1 is used for the text, then reset to 0 so other users of
							// the font get the default.
							GameManager.sprites[55].setPalette(1);
							GameManager.sprites[55].paintText(GameManager.graphics, GameManager.getString(params[0]), posX, posY, 3);
							GameManager.sprites[55].setPalette(0);
						} else {
							GameManager.sprites[56].setPalette(1);
							GameManager.sprites[56].paintText(
									GameManager.graphics,
									GameManager.getString(params[0]),
									posX, posY, 3);
							GameManager.sprites[56].setPalette(0);
						}
					}

					return;
				}
				if (GameManager.isHintActor(this)) {
					if (!GameManager.showHints && this == null) {
						return;
					}
					boolean onLeft;
					if (posX < 400) {
						onLeft = true;
					} else {
						onLeft = false;
					}
					GameManager.hintOnLeft = onLeft;
					int iconX = onLeft ? 80 : GLLib.getScreenWidth() - 80;
					int module = GameManager.hud.getSprite().getModuleId(2, 0);
					int iconSize = GameManager.hud.getSprite().getModuleWidth(module);
					int iconY = GLLib.getScreenHeight() - 80 - (iconSize >> 1);
					Sprite[] fonts = GameManager.fontSprites;
					GameManager.fillRect(-1073741824, iconX - (iconSize >> 1), iconY, iconSize + 1, iconSize + 1);
					int textId;
					boolean confirmed;
					if (posX < 400) {
						GameManager.getScreenHeight();
						switch (attrs[5]) {
							case 6:
								textId = 772;
								break;
							case 7:
								textId = 774;
								break;
							case 8:
								textId = 773;
								break;
							default:
								textId = 601;
								break;
						}
						if (leftHintEnabled) {
							confirmed = GameManager.hintKeyPressed;
						} else {
							confirmed = false;
						}
					} else {
						GameManager.getScreenHeight();
						GameManager.getScreenHeight();
						if (attrs[5] == 2) {
							textId = 638;
						} else if (GameManager.altHintMode) {
							textId = 602;
						} else {
							textId = 600;
						}
						if (this == null) {
							textId = 1087;
						}
						if (textId == 602 ? altHintEnabled : rightHintEnabled) {
							confirmed = GameManager.hintKeyPressed;
						} else {
							confirmed = false;
						}
					}
					short stringId;
					// A positive attrs[13] overrides the chosen text id.
					if (attrs[13] > 0) {
						stringId = attrs[13];
					} else {
						stringId = (short) textId;
					}
					GameManager.registerHint(stringId);
					Sprite baseFont = GameManager.sprites[58];
					String text = GameManager.getString(stringId);
					Sprite font = GameManager.getFontFor(baseFont, text);
					font.setPalette(0);
					// Line spacing is widened by 7 only for this text and reset at 292.
					font.lineSpacing = font.getLineHeight() + 7;
					short[] lines = font.wrapText(text, 400, GLLib.getScreenHeight());
					font.drawWrappedText(GameManager.graphics, text, lines, 400, GLLib.getScreenHeight() >> 1, 0, 999, 3);
					font.resetLineSpacing();
					if (confirmed && !GameManager.inputLocked) {
						dismissHint();
						if (this == null) {
							lastSelected = null;
						}
						if (GameManager.hintCounter == 0 && stringId == 601) {
							GameManager.triggerEvent(64);
						}
					}
					return;
				}
				renderFrame();
				return;
			case 4:
				if (subState == 0) {
					setFlag(16);
					break;
				}
				if (subState == 3) {
					clearFlag2(4194304);
				}
				break;
			case 5:
				clearRect(linked_children);
				linked_children[0] = (posX2 + (attrs[7] << 8));
				linked_children[2] = (linked_children[0] + (attrs[9] << 8));
				linked_children[1] = (posY2 + (attrs[8] << 8));
				linked_children[3] = (linked_children[1] + (attrs[10] << 8));
				break;
			default:
				break;
		}
	}

	@Override
	public void applyOffsets() {
		// When there is no motion, the bounds are zeroed and posX2/posY2 stay unchanged, skipping
		// the slope and angle steps.
		if ((this.baseX == 0) && (this.baseY == 0) && (this.accelX2 == 0) && (this.accelY2 == 0)) {
			this.boundsTop = 0;
			this.boundsLeft = 0;
			return;
		}

		// The scale is 62 at no zoom with zoomScale 100. With zoomOn and zoomBase 50 it is 31,
		// which halves every offset.
		int i = GameManager.zoomOn ? GameManager.zoomBase * 62 / 100 : 62;
		i = i * GameManager.zoomScale / 100;

		int interp_horizontal = this.accelX2 * i / 62;
		int interp_vertical = this.accelY2 * i / 62;

		// Half-step integration: the position moves by base plus half the acceleration, and then
		// the base grows by the full acceleration. At i=62, with baseX=512 and accelX2=256,
		// boundsLeft is (1024+256)>>1 = 640 and baseX becomes 768.
		this.boundsLeft = ((this.baseX * i / 62 << 1) + interp_horizontal * i / 62) >> 1;
		this.boundsTop = ((this.baseY * i / 62 << 1) + interp_vertical * i / 62) >> 1;

		// This must run before posY2 is updated, because it overwrites boundsTop from boundsLeft.
		if (!isFlagSet(33554432)) {
			updateVerticalFromAngle();
		}

		if (this.kind == 64) {
			params[9] = GLLib.getAngle(boundsLeft, boundsTop);
		}

		this.posX2 += this.boundsLeft;
		this.posY2 += this.boundsTop;
		this.baseX += interp_horizontal;
		this.baseY += interp_vertical;
	}

	@Override
	final void clearVerticalMove() {
		this.baseY = (this.accelY2 = 0);
	}

	/* clear any base offsets */
	@Override
	final void clearMove() {
		this.baseX = (this.accelX2 = this.baseY = this.accelY2 = 0);
	}

	public final void advanceTimer() {
		this.frameCount += 1;
		this.anchorY += GameManager.frameDelta;
	}

	final int getPackedHigh() {
		// The high half is signed. The low half, at 379, is unsigned.
		return this.packedPos >> 16;
	}

	final int getPackedLow() {
		return this.packedPos & 0xFFFF;
	}

	/* reset state/cycle timers */
	final void resetState() {
		// The sentinel matches no subState case, so handleEvent does nothing for state-based
		// updates until a state is set.
		this.subState2 = -86065491;
		this.subState = -86065491;
		this.frameCount = 0;
		this.anchorY = 0;
	}

	/* apply pending state transition if animation finished */
	final void applyPendingMove() {
		if ((this.pendingMove != -86065491) && (isFinished())) {
			// The pending move is cleared before setState, so a move queued again inside setState
			// is not wiped.
			int n = this.pendingMove;
			this.pendingMove = -86065491;
			setState(n >> 16, n & 0xFFFF);
		}
	}

	public final boolean isStateTwelve() {
		return params[8] == 12;
	}

	public final boolean isStateTwenty() {
		return params[8] == 20;
	}

	final boolean isStateEighteen() {
		return (this.kind == 66) && (params[8] == 18);
	}

	final boolean isStateTwentyTwo() {
		return (this.kind == 66) && (params[8] == 22);
	}

	final boolean isStateSixteen() {
		return (this.kind == 66) && (params[8] == 16);
	}

	public final int getCenterX() {
		// + binds tighter than >>, so this is the midpoint: 1000 and 3000 give 2000.
		return linked_children[0] + linked_children[2] >> 1;
	}

	public final int getCenterY() {
		return linked_children[1] + linked_children[3] >> 1;
	}

	public final void updateVerticalFromAngle() {
		// Probes 1 pixel (256) below the bottom edge, then 33 pixels (8448) below when that tile
		// is 0.
		int i = GameManager.getTileAt(this.posX2, linked_children[3] + 256);

		if (i == 0) {
			i = GameManager.getTileAt(this.posX2, linked_children[3] + 8448);
		}
		switch (i) {
			case 12:
				// Tile 12 copies the horizontal step and 13 negates it. 14/15 halve it and 16/17
				// halve the negation, so boundsLeft=512 on tile 14 gives 256.
				this.boundsTop = this.boundsLeft;
				break;
			case 13:
				this.boundsTop = (-this.boundsLeft);
				break;
			case 14:
			case 15:
				this.boundsTop = (this.boundsLeft >> 1);
				break;
			case 16:
			case 17:
				this.boundsTop = (-this.boundsLeft >> 1);
				break;
			default:
				break;
		}
	}

	public final void snapToGround() {
		int i = this.posX2 >> 8;
		int j = (linked_children[3] >> 8) + 1;
		int mapHeight = GameManager.getMapHeight();

		// step down one 32-pixel row at a time until a solid tile is found
		for (; j < mapHeight && !isSolid(GameManager.getTileAttrA(i, j)); j += 32) {
		}
		// Rounds down to the last pixel row above a 32-pixel cell: j=70 gives 63. If no solid tile
		// was found, j is past mapHeight and is rounded the same way.
		j = (j / 32 << 5) - 1;

		int k = this.posX2;
		int m = j << 8;

		int n = GameManager.getTileAt(k, m);
		int i1 = GameManager.getTileAt(k, m + 256);

		// Both the snapped row and the row 1 pixel below are checked for a blocking tile.
		if (isBlocking(n)) {
			moveByTileRule(k, m);
		} else if (isBlocking(i1)) {
			m += 256;
			moveByTileRule(k, m);
		} else {
			setPosition2(k, m);
		}
		clearVerticalMove();
	}

	/* get linked child from slot index attrs[5] */
	public final Actor getLinked() {
		return (Actor) children[(GameObject.getTileAttrB(this.kind, 5) + 0)];
	}

	public final void clearLinked() {
		this.children[(GameObject.getTileAttrB(this.kind, 5) + 0)] = null;
	}

	public final void releaseLinked() {
		Actor a = getLinked();
		// The linked actor is pushed to action state 2 only if it is idle and not already
		// refreshing. The slot is cleared either way.
		if ((a != null) && (a.subState == 0) && (!a.isRefreshRequested())) a.setActionState(2);
		clearLinked();
	}

	/* find ground surface y2 position */
	public final int findGroundY() {
		int i = this.posX2;
		int j = this.posY2;

		for (int k = 0; k <= 480; k += 32) {
			new StringBuffer().append(GameManager.getTileAt(i, (k << 8) + j));
			GameManager.flushDebug();
			if (isSolidAt(i, (k << 8) + j)) {
				// Returns the top of the 32-pixel cell in 1/256 units. With posY2 at 100 px and a
				// hit at k=64, (164/32)<<5 = 160 px, which gives 40960.
				return (k + (j >> 8)) / 32 << 5 << 8;
			}
		}

		// No solid tile within 480 pixels below.
		return -1;
	}

	public final void dropChild() {
		Actor o = getSubElement();
		if (o != null) {
			o.setFlag(32);
			o.setFlag(16);
			// The slot index comes from getTileAttrB(kind, 6). The child is flagged before being
			// unlinked.
			this.children[GameObject.getTileAttrB(this.kind, 6)] = null;
		}
	}

	/* perform actor's random action */
	public final void performRandomAction() {
		// attrs[19] both enables this and is the chance for slot 0. Each slot is a triple at
		// 18+3i: action, chance, argument.
		if (this.attrs[19] != 0) {
			int count = this.attrs[22] != 0 ? 2 : 1;
			int i = GLLib.getRandom(0, this.attrs[25] != 0 ? 3 : count);
			int j = this.attrs[(i * 3 + 18)];

			int k = this.attrs[(i * 3 + 19)];
			int m = this.attrs[(i * 3 + 20)];

			if (GLLib.getRandom(0, 100) <= k) {

				switch (j) {
					case 0:
						spawnTrail(this, m);
						break;
					case 1:
						createSplash(this);
						break;
					case 2:
						createFlash(this);
						break;
					case 4:
						spawnMarkerAt(this);
						break;
					case 5:
						createEffect(5, 3, 1, this.flags, posX2 >> 8, (posY2 >> 8) - 90);
						break;
					case 6:
						spawnDust(this);
						break;
					case 7:
						spawnSmoke(this);
						break;
					case 8:
						if (GameManager.isDemo()) {
							// In demo, action 8 falls back to a trail with a random argument from
							// 5 to 9.
							spawnTrail(this, GLLib.getRandom(5, 9));
							break;
						}
						spawnEffectAt(this);
						break;
					default:
						break;
				}
			}
		}
	}

	/* check if state is idle type */
	final boolean isIdleState() {
		boolean bool = false;

		// Always false in special mode 2.
		if (!PlayScreen.isSpecialMode2()) {
			switch (params[8]) {
				case 0:
				case 7:
				case 8:
					bool = true;
					break;
				default:
					break;
			}
		}

		return bool;
	}

	final boolean isAtExit() {
		if ((!GameManager.isDemo()) && (GameManager.selectedIndex == 0) && (((this.animation == GameManager.sprites[25]) && (this.params[10] == 1)) || ((this.animation == GameManager.sprites[26]) && (this.params[10] == 0)))) {
			return true;
		}
		return false;
	}

	/* switch animation, keeping the current frame when a move is queued on the same animation */
	public final void setTarget(int animId, int n2, int n3) {
		int frame = 0;
		int currentAnim = getAnimId();
		int savedTick;
		int n4;

		if ((n2 != -86065491) && (n3 != -86065491)) {
			if (currentAnim == animId) {
				// On the same animation, the frame and tick are saved here and restored after the
				// reselect at 620, so playback keeps its place instead of restarting.
				selectAnimation(-1, -1);
				savedTick = tickRemainder;
				frame = getFrameIndex();
			} else {
				savedTick = 0;
			}
			// Packs n2 into the high 16 bits and n3 into the low 16 bits; applyPendingMove unpacks
			// with >> 16 and & 0xFFFF. For example, n2=3 and n3=5 give 0x00030005. Only the low 16
			// bits of n3 survive, so a negative n3 comes back as a positive value.
			pendingMove = n2 << 16 | 0xFFFF & n3;
			n4 = 1;
		} else {
			savedTick = 0;
			n4 = -1;
		}

		// The same animation with repeats left at -1 is deselected before being selected again.
		if ((currentAnim == animId) && (getRepeatsLeft() == -1)) {
			selectAnimation(-1, -1);
		}

		selectAnimation(animId, n4);

		if ((currentAnim == animId) && (n4 == 1)) {
			startFrame(frame);
			tickRemainder = savedTick;
		}

		if ((currentAnim != animId) && (animId != -1))
			advanceAnimation(62);
	}

	public final Actor placeAt(int kind, int x, int y) {
		return createChild(kind, x, y, this.posX2, this.posY2, 0);
	}
}
