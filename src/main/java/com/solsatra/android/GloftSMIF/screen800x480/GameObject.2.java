package com.solsatra.android.GloftSMIF.screen800x480;

public class GameObject extends SoundManager {
	public static boolean event04Pending;
	private static boolean event100Pending;
	public static int frameTick;
	private static int pendingTargetParam;
	static StringBuffer debugText;
	private static boolean event10Pending;
	private static boolean event40Pending;
	private static boolean event02Pending;
	private static boolean event08Pending;
	private static boolean event80Pending;
	private static boolean event200Pending;
	public static boolean event20Pending;
	static GameObject[] cells = new GameObject[225];
	static GameObject[] secondaryButtons = new GameObject[200];
	static GameObject[] hudButtons = new GameObject[200];
	static GameObject[] decorEntities = new GameObject[200];
	static int currentFade;
	private static int pendingTarget;
	private static String[] stringTable;
	static AgeReporter[] fontBanks;
	static int[][] pathPoints;
	private static int pathCount;
	private static byte[] pathFlags;
	int[] stateValues;
	short[] attrs;
	GameObject[] children;
	int[] bounds;
	int posX2;
	int posY2;
	int objectType;
	int activeFlag = 0;

	private String adjustLabelText(String text) {
		if (GameManager.isLabelModeActive()) {
			if (GameManager.isLabelAltState()) {
				// This slot is written whenever label mode is active, whichever object calls.
				hudButtons[8].attrs[7] = 0;
			} else {
				hudButtons[8].attrs[7] = 1;
			}
			if (this == hudButtons[8]) {
				text = GameManager.formatLabel(text, GameManager.getLabelArgument());
			}
		}
		return text;
	}

	private String resolveLabelByMode(String text) {
		if (GameManager.currentState == 35 || GameManager.currentState == 34) {
			// Objects are matched by identity against fixed slots; the first matching state and
			// slot decide the text. Anything unmatched keeps the given text.
			if (this == cells[6]) {
				text = GameManager.statusTextA;
				return text;
			} else if (this == cells[19]) {
				if (GameManager.isExtendedMode()) {
					// In extended mode the counter is divided by 32 before formatting, so 320
					// shows as 10.
					text = (GameManager.formatNumber(PlayScreen.totalCounter.getValue() / 32) + GameManager.getText(956));
				} else {
					text = GameManager.formatNumber(PlayScreen.getSecondaryStat());
				}
				return text;
			} else if (this == cells[8]) {
				text = GameManager.statusTextB;
				return text;
			} else if (this == cells[20]) {
				text = String.valueOf(GLLib.scale(GameManager.decode(GameManager.levelCounter.getValue()), GameManager.getLimitFor(GameManager.languageIndex)));
				return text;
			}
		}
		if (GameManager.currentState == 36) {
			if (this == cells[19]) {
				text = GameManager.getProgressText();
				return text;
			} else if (this == cells[20]) {
				text = GameManager.formatNumber(PlayScreen.getPrimaryStat());
				return text;
			} else if (this == cells[21]) {
				text = GameManager.getSummaryText();
				return text;
			}
		}
		if (GameManager.currentState == 48) {
			if (this == cells[15]) {
				text = GameManager.getProgressText();
				return text;
			} else if (this == cells[16]) {
				text = GameManager.formatNumber(PlayScreen.getPrimaryStat());
				return text;
			}
		}
		if (GameManager.currentState == 36 && GameManager.panelVisible) {
			if (!GameManager.isExtendedMode()) {
				if (this == secondaryButtons[20]) {
					text = GameManager.getProgressText();
					return text;
				} else if (this == secondaryButtons[21]) {
					text = GameManager.formatNumber(PlayScreen.getPrimaryStat());
					return text;
				} else if (this == secondaryButtons[22]) {
					text = GameManager.getSummaryText();
					return text;
				}
			} else {
				if (this == secondaryButtons[24]) {
					text = GameManager.getProgressText();
					return text;
				} else if (this == secondaryButtons[25]) {
					text = GameManager.formatNumber(PlayScreen.getPrimaryStat());
					return text;
				} else if (this == secondaryButtons[26]) {
					text = GameManager.getSummaryText();
					return text;
				}
			}
		}
		if (GameManager.currentState == 39) {
			if (this == cells[24]) {
				text = GameManager.getProgressText();
				return text;
			} else if (this == cells[25]) {
				text = GameManager.formatNumber(PlayScreen.getPrimaryStat());
				return text;
			} else if (this == cells[26]) {
				text = GameManager.getSummaryText();
				return text;
			}
		}
		if (GameManager.currentState == 37) {
			if (this == cells[50]) {
				text = GameManager.getSummaryText();
				return text;
			} else if (this == cells[51]) {
				text = GameManager.formatNumber(PlayScreen.getPrimaryStat());
				return text;
			} else if (this == cells[52]) {
				text = GameManager.getProgressText();
				return text;
			}
		}
		if (GameManager.currentState == 51) {
			if (this == cells[40]) {
				text = GameManager.getSummaryText();
				return text;
			} else if (this == cells[41]) {
				text = GameManager.formatNumber(PlayScreen.getPrimaryStat());
				return text;
			} else if (this == cells[42]) {
				text = GameManager.getProgressText();
				return text;
			}
		}
		if (GameManager.currentState == 23) {
			if (this == cells[34]) {
				text = GameManager.getProgressText();
				return text;
			} else if (this == cells[35]) {
				text = GameManager.formatNumber(PlayScreen.getPrimaryStat());
				return text;
			} else if (this == cells[36]) {
				text = GameManager.getSummaryText();
				return text;
			}
		}
		if (GameManager.currentState == 14) {
			if (this == cells[5]) {
				text = "X";
				return text;
			} else if (this == cells[6]) {
				text = (new StringBuffer()).append(GameManager.getItemCount()).toString();
				return text;
			} else if (this == cells[7]) {
				text = (GameManager.formatNumber(GameManager.getItemCount()) + " " + GameManager.getText(504));
				return text;
			}
		}
		boolean textFlag = GameManager.textFlag;
		return text;
	}

	private String buildDynamicText(String text) {
		if (GameManager.currentState == 32) {
			if (this == cells[9]) {
				if (GameManager.messageType == 18) {
					text = GameManager.getText(1080);
				}
			} else if (this == cells[5]) {
				// Text is built only into an empty buffer, or for message types 12 to 18.
				// Otherwise the earlier buffer content is reused.
				if ((debugText).toString().equals("") || (GameManager.messageType >= 12 && GameManager.messageType <= 17) || GameManager.messageType == 18) {
					String s1;
					// Languages 11 and 2 use the upper-case token form for replaceToken.
					if (GameManager.languageIndex == 11 || GameManager.languageIndex == 2) {
						s1 = "%S0";
					} else {
						s1 = "%s0";
					}
					int k = -1;
					if (text != null) {
						k = text.indexOf("%");
					}
					int i1 = 0;
					// The prefix is copied only when '%' exists and is not the first character.
					if (k > 0) {
						(debugText).append(text.substring(0, k));
					}
					if (GameManager.messageType == 0) {
						i1 = (int) (GloftSMIF.game).getCurrentAmount();
						(debugText).append(GameManager.formatNumber(i1));
						(debugText).append("%I01");
						if (GameManager.languageIndex == 11 && k > 0 && k != text.length() - 1) {
							(debugText).append(text.substring(k + 1, text.length()));
						}
					} else if (GameManager.messageType >= 6 && GameManager.messageType <= 10) {
						i1 = -1;
						if (GameManager.messageType == 6) {
							i1 = 4;
						} else if (GameManager.messageType == 7) {
							i1 = 2;
						} else if (GameManager.messageType == 8) {
							i1 = 6;
						} else if (GameManager.messageType == 9) {
							i1 = 7;
						} else if (GameManager.messageType == 10) {
							i1 = 8;
						}
						(debugText).append(GameManager.getLabelFor(i1));
						// The suffix after '%' is appended only when '%' is not the last
						// character; only the '%' itself is skipped.
						if (k > 0 && k != text.length() - 1) {
							(debugText).append(text.substring(k + 1, text.length()));
						}
					} else if (GameManager.messageType == 16) {
						// Message types 12 to 17 return the replaced text directly and leave the
						// buffer and the text field untouched.
						text = GameManager.replaceToken(GameManager.getText(1081), s1, GameManager.getText(394));
						return text;
					} else if (GameManager.messageType == 5) {
						if (GameManager.languageIndex == 11) {
							(debugText).append(GameManager.getTextAlt(1112));
							(debugText).append((new StringBuffer(" ")).append(GameManager.getText(1111)).toString());
							if (k > 0 && k != text.length() - 1) {
								(debugText).append(text.substring(k + 1, text.length()));
							}
						} else {
							(debugText).append(GameManager.getText(1112) + " " + GameManager.getText(1111));
						}
					} else if (GameManager.messageType == 17) {
						text = GameManager.replaceToken(GameManager.getText(1081), s1, GameManager.getText(395));
						return text;
					} else if (GameManager.messageType == 12) {
						text = GameManager.replaceToken(GameManager.getText(1081), s1, GameManager.getText(473));
						return text;
					} else if (GameManager.messageType == 13) {
						text = GameManager.replaceToken(GameManager.getText(1081), s1, GameManager.getText(474));
						return text;
					} else if (GameManager.messageType == 14) {
						text = GameManager.replaceToken(GameManager.getText(1081), s1, GameManager.getText(507));
						return text;
					} else if (GameManager.messageType == 15) {
						text = GameManager.replaceToken(GameManager.getText(1081), s1, GameManager.getText(508));
						return text;
					} else if (GameManager.messageType == 18) {
						text = "";
						return text;
					} else if (GameManager.messageType == 11) {
						(debugText).append(GameManager.getText(GameManager.messageIds[0]));
						if (k > 0 && k != text.length() - 1) {
							(debugText).append(text.substring(k + 1, text.length()));
						}
					} else if (GameManager.messageType == 1 || GameManager.messageType == 2 || GameManager.messageType == 3) {
						(debugText).append(GameManager.getText(GameManager.messageIds[GameManager.messageIndex]));
						if (k > 0 && k != text.length() - 1) {
							(debugText).append(text.substring(k + 1, text.length()));
						}
					} else if (GameManager.messageType == 19 || GameManager.messageType == 20 || GameManager.messageType == 21 || GameManager.messageType == 23 || GameManager.messageType == 24 || GameManager.messageType == 25 || GameManager.messageType == 26 || GameManager.messageType == 27 || GameManager.messageType == 28 || GameManager.messageType == 29) {
						String s2 = "";
						// Looks up the entry whose codes contain the current language code
						for (int i = 0; i < 10; i++) {
							for (int j = 1; j < GameManager.languageTable[i].length; j++) {
								// break leaves only the inner loop, so when several of the 10
								// entries contain the language code, the last one wins.
								if (GLLib.getLanguageCode().equals(GameManager.languageTable[i][j])) {
									s2 = GameManager.languageTable[i][0];
									break;
								}
							}
						}

						if (s2.length() > 0) {
							(debugText).append(s2);
							if (k > 0 && k != text.length() - 1) {
								(debugText).append(text.substring(k + 1, text.length()));
							}
						} else {
							(debugText).delete(0, (debugText).length());
						}
					} else if (GameManager.messageType == 30) {
						(debugText).append(GameManager.getText(1298));
						if (k > 0 && k != text.length() - 1) {
							(debugText).append(text.substring(k + 1, text.length()));
						}
					}
					// The built text is also pushed to text field 54.
					GameManager.textFields[54].setText((debugText).toString());
				}
				if (debugText != null) {
					text = (debugText).toString();
				}
			}
		}
		return text;
	}

	private String formatScoreText(String text) {
		if (GameManager.totalShown && GameManager.currentState != 6) {
			if (this == hudButtons[5]) {
				AgeReporter count = new AgeReporter();
				GameManager.fillTotal(count);
				// A new AgeReporter is filled on every call, so the total is recomputed each time
				// the label is drawn.
				text = GameManager.formatNumber(count.getValue());
			}
		}
		return text;
	}

	private String transformText(String text) {
		if (GameManager.currentState == 27 && this == cells[3]) {
			// Language 17 formats the value directly. Other languages split, reorder and join it.
			if (GameManager.languageIndex == 17) {
				text = GameManager.formatValue(GameManager.sourceValue);
			} else {
				text = GameManager.joinValue(GameManager.reorderValue(GameManager.splitValue(GameManager.sourceValue)));
			}
		} else if (GameManager.currentState == 30 && this == cells[2]) {
			text = text.toUpperCase();
		} else {
			boolean textFlag = GameManager.textFlag;
		}
		return text;
	}

	static void enqueue(GameObject obj) {
		// decorEntities holds 200 slots. When it is full the object is not stored and onQueueFull
		// is called instead.
		if (frameTick >= 200) {
			GameManager.onQueueFull();
		} else {
			decorEntities[frameTick++] = obj;
		}
	}

	/**
	 * Rects are left, top, right, bottom. Shared edges count as inside.
	 */
	public static boolean isRectInside(int[] inner, int[] outer) {
		return (inner[0] >= outer[0] && inner[1] >= outer[1] && inner[2] <= outer[2] && inner[3] <= outer[3]);
	}

	static String getStringById(int id) {
		// Ids below 2000 yield null. Ids from 2000 index stringTable from zero, so 2005 reads
		// entry 5.
		if (id >= 2000) {
			return stringTable[id - 2000];
		}
		return null;
	}

	public static int getScaledValue(int type) {
		// Compact mode scales every type except 1 and 3 to 80 percent and truncates, so 21 becomes
		// 16.
		if (GameManager.compactTextMode && type != 3 && type != 1) {
			return (int) (0.8 * GameManager.decode(fontBanks[type].getValue()));
		}
		return GameManager.decode(fontBanks[type].getValue());
	}

	private static boolean isTrackedScreen(int screen) {
		return GameManager.currentState == 36 && screen == 402;
	}

	// Moves the stored rects horizontally and drops those that lie fully left of zero
	private static void shiftRects(int delta) {
		// Both horizontal edges move by the same delta, so each rect keeps its width. With delta
		// -10, a rect spanning 5..8 becomes -5..-2 and is then dropped.
		for (int i = 0; i < pathCount; i++) {
			pathPoints[i][0] += delta;
			pathPoints[i][2] += delta;
		}
		int i = 0;
		// Only the leading run of rects whose left edge is negative is examined. The loop stops at
		// the first rect whose left edge is zero or more, even if later rects are fully off
		// screen.
		while (i < pathCount && pathPoints[i][0] < 0) {
			if (pathPoints[i][2] < 0) {
				if (i >= 0) {
					int last = pathCount - 1;
					if (i < last) {
						// The removed rect's array goes to the last slot, so its storage stays in
						// pathPoints and can be reused. The flags are shifted the same way, so
						// pathFlags[i] keeps matching pathPoints[i].
						int[] rect = pathPoints[i];
						System.arraycopy(
								pathPoints, i + 1,
								pathPoints, i,
								last - i);
						pathPoints[last] = rect;
						System.arraycopy(
								pathFlags, i + 1,
								pathFlags, i,
								last - i);
					}
					// When i is the last entry nothing is shifted; lowering the count alone
					// removes it.
					pathCount--;
				}
				// i is not advanced because the following rect now sits at index i.
				continue;
			}
			i++;
		}
	}

	static boolean isRectType(int type) {
		return pathFlags[type] == 1 || pathFlags[type] == 2;
	}

	private static void showPopup(int type) {
		short[] popupAttrs = {
				76, -1,
				(short) type,
				0, 52,
				(short) GLLib.randomInt(0, 2),
				(short) GLLib.randomInt(0, 2),
				140,
				25
		};
		GameObject popup = new GameObject();
		popup.loadFromArray(76, popupAttrs);
		registerEntity(popup);
		popup.handleEvent(-1, 0, 0);
	}

	static int getClampedX(int clip) {
		clip = roundToTile(clip) - Actor.baseX2;
		// currentFade is a percentage; 0 and 100 leave the offset unscaled. An offset of 300 at
		// fade 50 gives 150. Multiplying before dividing keeps the precision.
		if (currentFade > 0 && currentFade != 100) {
			clip = clip * currentFade / 100;
		}
		return clip;
	}

	static int getClampedY(int clip) {
		clip = roundToTile(clip) - Actor.baseY2;
		if (currentFade > 0 && currentFade != 100) {
			clip = clip * currentFade / 100;
		}
		return clip;
	}

	private void updateState(int action) {
		switch (action) {
			case 0:
				boolean hit;
				switch (attrs[4]) {
					case 0:
						// With no linked child, the test is against the player's hit box. With a
						// linked child, it is against that child's position point.
						hit = children[0] == null ? rectsOverlap(PlayScreen.player.hitBox, bounds) : pointInRect(children[0].posX2, children[0].posY2, bounds);
						break;
					default:
						hit = false;
						break;
				}
				if (hit) {
					// The options are cleared first so flags from an earlier trigger do not carry
					// over.
					ScriptRunner.optionA = false;
					ScriptRunner.optionB = false;
					ScriptRunner.optionC = false;
					if (hasFlag2(1)) {
						ScriptRunner.optionA = true;
					}
					if (hasFlag2(2)) {
						ScriptRunner.optionB = true;
					}
					if (hasFlag2(4)) {
						ScriptRunner.optionC = true;
					}
					// Cleared so that no script is left current when attrs[9] is zero or negative.
					ScriptRunner.current = null;
					if (attrs[9] > 0) {
						(ScriptRunner.current = new ScriptRunner()).activeFlag = activeFlag;
						if (!ScriptRunner.current.isRunning()) {
							int index = ScriptRunner.findScript(attrs[9], activeFlag);
							if (index >= 0) {
								ScriptRunner.current.loadFromArray(index, null);
								ScriptRunner.current.start();
								boolean scriptFlag = GameManager.scriptFlag;
							}
							requestRefresh();
						}
					}
				}
				break;
			case -1:
			case -2:
				if (hasFlag2(0x08)) {
					requestRefresh();
				}
				if (!GameManager.canActivate(this)) {
					requestRefresh();
				} else {
					// Bounds must exist before the first hit test in case 0.
					updateState(5);
					children[0] = findEntity(attrs[10], 0);
				}
				break;
			case 5:
				ensureBounds();
				bounds[0] = posX2;
				// Width and height are converted to the same fixed point as the position, so a
				// width of 16 adds 4096.
				bounds[2] = posX2 + (attrs[7] << 8);
				bounds[1] = posY2;
				bounds[3] = posY2 + (attrs[8] << 8);
				break;
			default:
				break;
		}
	}

	private void updateActions(int action) {
		switch (action) {
			case 0:
				switch (attrs[4]) {
					case 9:
						if (pointInRect(PlayScreen.player.posX2, PlayScreen.player.posY2, bounds)) {
							if (activeFlag == 0 && GameManager.session.mode == 3 && attrs[11] == 100) {
								requestRefresh();
							} else {
								pendingTarget = attrs[11];
								pendingTargetParam = attrs[12];
								requestRefresh();
							}
						}
						break;
					case 10:
						if (activeFlag == 0 && GameManager.session.mode == 3) {
							requestRefresh();
							break;
						}
						if (pointInRect(PlayScreen.player.posX2, PlayScreen.player.posY2, bounds)) {
							// The reward is given at most once while rewardGiven stays set.
							// rewardPending is cleared on every entry, so a type 11 object must
							// set it again.
							if (!GameManager.rewardGiven && GameManager.rewardPending) {
								GameManager.award(52244, 132050);
								GameManager.award(52245, 132050);
								GameManager.rewardGiven = true;
							}
							GameManager.rewardPending = false;
							PlayScreen.player.children[0] = null;
							requestRefresh();
						}
						break;
					case 11:
						if (pointInRect(PlayScreen.player.posX2, PlayScreen.player.posY2, bounds)) {
							GameManager.rewardPending = true;
							requestRefresh();
						}
						break;
					case 12:
						if (activeFlag == 0 && GameManager.session.mode == 3 && attrs[11] < GameManager.currentLevel) {
							requestRefresh();
							break;
						}
						if (pointInRect(PlayScreen.player.posX2, PlayScreen.player.posY2, bounds)) {
							GameManager.setCheckpoint(attrs[11], attrs[12]);
							requestRefresh();
						}
						break;
					case 13: {
						boolean triggered = false;
						if (children[0] != null) {
							Actor target = (Actor) children[0];
							if (target.stateValues[7] <= target.attrs[13] - 2) {
								target.enterState(2);
								GameManager.setDefeatCount(GameManager.getDefeatCount() + 1);
								if (PlayScreen.hasMode(1)) {
									GameManager.setFirstModeDefeatCount(GameManager.getFirstModeDefeatCount() + 1);
								}
								if (PlayScreen.hasMode(16)) {
									GameManager.setSecondModeDefeatCount(GameManager.getSecondModeDefeatCount() + 1);
								}
								GameManager.addStat(1, 1);
								GameManager.registerDefeat(target);
								triggered = true;
							}
							if (target.isEnabled() && (target.state == 2 || target.state == 20)) {
								triggered = true;
							}
						}
						if (triggered && children[3] != null) {
							GameManager.setTransitionType(20);
							GameManager.setNextState(35);
							GameManager.applyNextState();
							((Actor) children[3]).changeMode(2);
							requestRefresh();
							children[4].requestRefresh();
							children[4] = null;
						}
						GameObject follower = children[3];
						if (follower != null && !isRefreshRequested()) {
							follower.computeScreenPos();
							// An effect is attached only when none is held in children[4], so a
							// follower gets at most one at a time.
							if (follower.distance < 1600 && children[4] == null) {
								children[4] = Actor.attachEffect(follower, 779);
							}
						}
						break;
					}
					case 14:
						if (pointInRect(PlayScreen.player.posX2, PlayScreen.player.posY2, bounds)) {
							GameManager.setState(53);
							GameManager.onStateEntered();
							requestRefresh();
						}
						break;
					default:
						break;
				}
				break;
			case -1:
			case -2:
				updateActions(5);
				for (int i = 0; i < 3; i++) {
					// Children 0-2 come from attrs 8-10 and children 3-5 from attrs 11-13, looked
					// up with this object's activeFlag.
					children[i + 0] = findEntity(attrs[i + 8], activeFlag);
					children[i + 3] = findEntity(attrs[i + 11], activeFlag);
				}
				break;
			case 5:
				ensureBounds();
				bounds[0] = posX2;
				bounds[2] = posX2 + (attrs[6] << 8);
				bounds[1] = posY2;
				bounds[3] = posY2 + (attrs[7] << 8);
				break;
			default:
				break;
		}
	}

	public static GameObject createTextEntityWithDefault(int id) {
		return createTextEntity(id, 20);
	}

	public static GameObject createPresetObject(int value) {
		short[] presetAttrs = {5, -1, 0, 0, 0, (short) value, 3, 378, -1, 1, 0, 20, -1, 0};
		GameObject obj = new GameObject();
		obj.loadFromArray(5, presetAttrs);
		return obj;
	}

	// Moves the layout position, given for an 800x480 screen, to the anchor on the actual screen
	private void applyScreenAnchor(GameObject obj) {
		short anchor = 0;
		switch (obj.objectType) {
			case 2:
				anchor = obj.attrs[13];
				break;
			case 3:
				anchor = obj.attrs[23];
				break;
			case 4:
				anchor = obj.attrs[14];
				break;
			case 5:
				anchor = obj.attrs[11];
				break;
			case 6:
				anchor = obj.attrs[11];
				break;
			default:
				break;
		}
		switch (anchor) {
			case 6:
				// The shift binds weaker than the subtraction, so this adds (height - 480) / 2. On
				// a 480-high screen the position is unchanged.
				obj.attrs[3] += GLLib.getScreenHeight() - 480 >> 1;
				break;
			case 10:
				obj.attrs[2] += GLLib.getScreenWidth() - 800;
				obj.attrs[3] += GLLib.getScreenHeight() - 480 >> 1;
				break;
			case 17:
				obj.attrs[2] += GLLib.getScreenWidth() - 800 >> 1;
				break;
			case 20:
				// Anchor 20 keeps the layout position unchanged.
				break;
			case 24:
				obj.attrs[2] += GLLib.getScreenWidth() - 800;
				break;
			case 33:
				obj.attrs[2] += GLLib.getScreenWidth() - 800 >> 1;
				obj.attrs[3] += GLLib.getScreenHeight() - 480;
				break;
			case 36:
				obj.attrs[3] += GLLib.getScreenHeight() - 480;
				break;
			case 40:
				obj.attrs[2] += GLLib.getScreenWidth() - 800;
				obj.attrs[3] += GLLib.getScreenHeight() - 480;
				break;
			default:
				// Unknown anchors centre the 800x480 layout on both axes. On an 854-wide screen, x
				// moves right by 27.
				obj.attrs[2] += GLLib.getScreenWidth() - 800 >> 1;
				obj.attrs[3] += GLLib.getScreenHeight() - 480 >> 1;
				break;
		}
		// The stored position is fixed point with 8 fractional bits, so x 100 becomes 25600.
		posX2 = attrs[2] << 8;
		posY2 = attrs[3] << 8;
	}

	static boolean isOnScreen(int[] rect) {
		// A null rect counts as off screen, and touching edges count as visible.
		return rect != null && Actor.viewRect[0] <= rect[2] && Actor.viewRect[2] >= rect[0] && Actor.viewRect[1] <= rect[3] && Actor.viewRect[3] >= rect[1];
	}

	public static boolean isRectEmpty(int[] rect) {
		return rect[0] == 0 && rect[1] == 0 && rect[2] == 0 && rect[3] == 0;
	}

	static void clearRect(int[] rect) {
		rect[3] = 0;
		rect[2] = 0;
		rect[1] = 0;
		rect[0] = 0;
	}

	// Returns whether any of the events selected by the mask bits is pending
	public static boolean consumeEvents(int mask, boolean flag) {
		boolean pending = false;
		if ((mask & 2) != 0) {
			pending = event02Pending | false;
			event02Pending &= true;
		}
		if ((mask & 4) != 0) {
			pending |= event04Pending;
			event04Pending &= true;
		}
		if ((mask & 8) != 0) {
			pending |= event08Pending;
			event08Pending &= true;
		}
		if ((mask & 0x10) != 0) {
			pending |= event10Pending;
			event10Pending &= true;
		}
		if ((mask & 0x20) != 0) {
			pending |= event20Pending;
			event20Pending &= true;
		}
		if ((mask & 0x40) != 0) {
			pending |= event40Pending;
			event40Pending &= true;
		}
		if ((mask & 0x80) != 0) {
			pending |= event80Pending;
			event80Pending &= true;
		}
		if ((mask & 0x100) != 0) {
			pending |= event100Pending;
			event100Pending &= true;
		}
		if ((mask & 0x200) != 0) {
			pending |= event200Pending;
			event200Pending &= true;
		}
		return (mask & 1) != 0 ? pending | GLLib.isKeyPressed(6) : pending;
	}

	static void queueInitialEvents() {
		queueEvent(0, 0);
		queueEvent(1, 10);
		queueEvent(2, 20);
		queueEvent(3, 40);
		queueEvent(4, 230);
	}

	static void createRootObject() {
		createEntity(201, 0, new short[]{201, -1, 0, 0});
	}
}
