/*
 * Plays a range of text entries either as a speech box above a game object or, when no object is
 * given, as a full-screen conversation with portrait sprites that slide in and a bubble that fades
 * in. start wraps the first entry, update advances pages and entries on a timer or on input, and
 * draw paints the current page. The static entry points drawAll and updateActive drive the main
 * player held in instance. The portrait, bubble and talk sprites, the animation state and the
 * trigger flags are static, so every player shares them. The main player can spawn one child
 * player, and the two pass control through canPlay. tryTrigger checks the trigger table and reward
 * rows to start dialogs or prepare a reward, and startSequence pays that reward out.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

final class DialogPlayer 
{
	/**
	 * The main player. isChild compares against it, and drawAll and updateActive only ever touch
	 * this one; a child is reached through its child field.
	 */
	static DialogPlayer instance;
	/**
	 * Set by tryTrigger and startSequence, and cleared by updateActive once instance stops playing
	 * or is null.
	 */
	public static boolean active;
	private GameObject target = null;
	private int posX;
	private int posY;
	/**
	 * Last text entry of the range, inclusive; entries advance only while entryIndex is below it.
	 */
	int endIndex;
	/**
	 * Look-ahead entry used in full-screen mode to read the next entry's header before deciding
	 * whether the main or the child player shows it.
	 */
	private int scanIndex;
	int entryIndex;
	/**
	 * Frames per page. In full-screen mode, zero means pages wait for an action press or a pointer
	 * release instead of the timer.
	 */
	private int delay = 0;
	private int timer = 0;
	/**
	 * First wrapped line of the current page; it steps forward by the page size.
	 */
	private int textPos = 0;
	/**
	 * True while the sequence runs. Once it drops to false, the main player frees itself at
	 * animation state 4.
	 */
	private boolean wait = false;
	private int yOffset = 0;
	/**
	 * Wrapped-line table: slot 0 holds the line count, then 4 shorts per line (5 when
	 * GameSettings.wideWrapInfo is set). draw reads the third short of each line as that line's
	 * width.
	 */
	private short[] textInfo = new short[GameSettings.wrapBufferSize];
	boolean playing = false;
	/**
	 * Whether this player currently owns the lines. draw steps into the child only when the
	 * child's flag is set, and update pauses while it is clear.
	 */
	private boolean canPlay = true;
	private SpriteFont text_renderer = null;
	private DialogPlayer child = null;
	int actionId;
	private int width;
	private int height;
	/**
	 * Lift above the target object: its bounds height shifted right by 8, plus 10.
	 */
	private int arrowOffset;
	/**
	 * Frame counter value recorded at the last full-screen advance.
	 */
	int savedValue;
	/**
	 * Bubble fade level, raised from 20 to 100 in steps of 20 during state 2.
	 */
	private int opacity = 100;
	private boolean nextDialog = false;
	/**
	 * Lines per page; start sets it to 3, or to 4 for entry 1345 in language 0 and for language
	 * 15.
	 */
	private static int pageSize = 4;
	static
	{
		GLLib.getCanvasHeight();
	}
	/**
	 * Lines per page used by the speech-box path in update; start always sets it equal to
	 * pageSize.
	 */
	private static int pageAdvance = pageSize;
	/**
	 * Header character that loaded the current left portrait, so the same character reuses the
	 * sprite instead of rebuilding it.
	 */
	private static int oldSLeft = 0;
	private static SoundManager leftSprite = null;
	private static int oldSRight = 0;
	private static SoundManager rightSprite = null;
	private static SoundManager spriteTalk = null;
	private static SoundManager bubbleSprite = null;
	private static int leftPos_X = 0;
	private static int leftPos_Y = 160;
	private static int rightPos_X = 0;
	private static int rightPos_Y = 160;
	/**
	 * Set once the left portrait reaches its resting x, or at once when there is no left portrait.
	 */
	private static boolean slideLeft = false;
	private static boolean slideRight = false;
	/**
	 * Full-screen animation step: 0 places the sprites, 1 slides the portraits in, 2 fades the
	 * bubble, 3 shows text for one update, and 4 reads text. The value is static, so the main and
	 * child players share it.
	 */
	private static int animState = 0;
	// Eight shorts per trigger entry; see tryTrigger for the fields that are read
	private static short[] dialogTriggers = new short[]
	{
		0, 0, 0, 2, 651, 652, 153, 40, 0, 0, 5, 2, 653, 657, 153, 40, 0, 0, 2, 2, 658, 659, 153, 40, 0,
		0, 6, 2, 660, 661, 153, 40, 0, 0, 1, 2, 662, 662, 153, 40, 0, 0, 4, 2, 663, 664, 153, 40, 0, 2, 4, 2,
		665, 667, 153, 40, 1, 0, 2, 2, 668, 668, 153, 40, 1, 0, 0, 2, 670, 672, 153, 40, 1, 0, 6, 2, 673, 674,
		153, 40, 1, 0, 5, 2, 676, 678, 153, 40, 1, 0, 1, 2, 679, 679, 153, 40, 1, 2, 4, 2, 680, 682, 153, 40, 2,
		0, 0, 2, 683, 686, 153, 40, 2, 0, 2, 2, 687, 688, 153, 40, 2, 0, 6, 2, 689, 690, 153, 40, 2, 0, 5, 2,
		691, 694, 153, 40, 2, 0, 1, 2, 695, 696, 153, 40, 2, 2, 4, 2, 697, 699, 153, 40, 0, 1, 4, 4, 824, 825,
		153, 40, 0, 2, 4, 4, 828, 831, 153, 40, 0, 5, 4, 4, 833, 836, 153, 40, 1, 1, 4, 4, 837, 838, 153, 40, 1,
		2, 4, 4, 840, 843, 153, 40, 1, 5, 4, 4, 845, 849, 153, 40, 2, 1, 4, 4, 850, 852, 153, 40, 2, 2, 4, 4,
		854, 856, 153, 40, 2, 5, 4, 4, 858, 861, 153, 40, 4, -1, -1, -1, 862, 864, 153, 40, 4, -1, -1, -1, 865,
		866, 153, 40, 4, -1, -1, -1, 826, 827, 153, 40, 4, -1, -1, -1, 826, 832, 153, 40, 4, -1, -1, -1, 826,
		839, 153, 40, 4, -1, -1, -1, 826, 844, 153, 40, 4, -1, -1, -1, 826, 853, 153, 40, 4, -1, -1, -1, 826,
		857, 153, 40, 4, -1, -1, -1, 734, 923, 153, 40, 4, -1, -1, -1, 734, 923, 153, 40, 4, -1, -1, -1, 734,
		923, 153, 40, 4, -1, -1, -1, 734, 923, 153, 40, 4, -1, -1, -1, 734, 923, 153, 40, 4, -1, -1, -1, 734,
		923, 153, 40, 4, -1, -1, -1, 734, 923, 153, 40, 4, -1, -1, -1, 734, 923, 153, 40, 4, -1, -1, -1, 734,
		923, 153, 40
	};
	/**
	 * Progress flags, 0 or 1. Indexes 0 to 27 mark fired trigger entries, 28 to 35 mark follow-up
	 * dialogs, and 36 to 44 mark rewards claimed through iPers.
	 */
	public static int[] ui_spectrumse = new int[45];
	/**
	 * iPers row chosen by the last tryTrigger pass, or -1 when no reward is pending.
	 */
	private static int chainidx;
	// Each row: required flag, reward flag, reward value
	private static int[][] iPers =
	{
		{30,36,192},
		{31,37,400},
		{21,38,960},
		{32,39,320},
		{33,40,416},
		{24,41,1104},
		{34,42,400},
		{35,43,432},
		{27,44,1296}
	};
	/**
	 * Holds the chosen row's reward value until startSequence reads it.
	 */
	static Counter data_stash = new Counter();
	/**
	 * Reward flag that startSequence sets when it pays out.
	 */
	private static int rewardIndex;

	private void showText(int pal, String textBuff, int w, int h)
	{
		// Sets the palette only for the wrap and restores the previous one afterwards, so the
		// renderer's palette is unchanged by the call.
		int prevPal = text_renderer.getCurrentPalette();
		text_renderer.setPalette(pal);
		short[] tmpTxt = text_renderer.wrapText(textBuff, w, h);
		
		// The spacing is set after wrapping, so it applies to later wraps and painting, not to the
		// wrap just done.
		if (GameManager.languageId == 11)
		{
			text_renderer.lineSpacing = 6;
		}
		else if (GameManager.languageId == 16)
		{
			text_renderer.lineSpacing = 10;
		}
		else if (GameManager.languageId == 17)
		{
			text_renderer.lineSpacing = 10;
		}
		else
		{
			text_renderer.lineSpacing = 3;
		}
		
		// Copies the result into this player's own buffer. Callers then read textInfo[0] as the
		// line count.
		GameManager.copyArray(tmpTxt, textInfo);
		text_renderer.setPalette(prevPal);
	}

	private void setState(int x)
	{
		// States 3 and 4 only record animState here; the cases below prepare 0, 1 and 2.
		animState = x;
		switch (x)
		{
			case 0:
			{
				if (leftSprite != null)
				{
					// Parks the portraits 160 px off each screen edge so state 1 can slide them
					// in.
					leftPos_X = -160;
					leftSprite.setPosition(leftPos_X, leftPos_Y);
				}
				if (rightSprite != null)
				{
					rightPos_X = GameManager.getScreenWidth() + 160;
					rightSprite.setPosition(rightPos_X, rightPos_Y);
				}
				bubbleSprite.setPosition(posX,posY);
				opacity = 20;
				bubbleSprite.setPrimaryValue(opacity);
				
				break;
			}
			case 1:
			{
				slideLeft = false;
				slideRight = false;
				break;
			}
			case 2:
			{
				opacity = 20;
				bubbleSprite.setPrimaryValue(opacity);
				bubbleSprite.setPosition(posX,posY);
				break;
			}
		}
	}

	/**
	 * Checks the required flags of rows i, i+3 and i+6. For example, i = 0 reads rows 0, 3 and 6,
	 * which are flags 30, 32 and 34, so i should be 0 to 2.
	 */
	static boolean isGroupDone(int i)
	{
		boolean done = false;
		for (int j = 0; j < 3; j++)
		{
			int idx = iPers[(j * 3) + i][0];
			if (ui_spectrumse[idx] == 0)//if not done return false
			{
				// Returns false at the first unset flag; true is returned only when all three are
				// set.
				return done;
			}
		}
		return !done;
	}

	// Lines starting with '#' carry a five-character header: portrait ids at 2 and 3, bubble side at 4
	private String getString()
	{
		// draw calls this every frame, so for full-screen dialogs the bubble position, the
		// portraits and their animations are set again on each paint.
		String str = GameManager.getText(entryIndex);
		if (str.startsWith("#"))
		{
			char endLeftCharacterIndex;
			char endRightCharacterIndex;
			// With a target object, the header is only stripped; no sprite or position changes.
			if (target == null)
			{
				endLeftCharacterIndex = str.charAt(2);
				endRightCharacterIndex = str.charAt(3);
				int side = str.charAt(4) - '0';
				if (side == 0)
				{
					// Side 0 puts the bubble 90 px left of the screen centre, and side 1 puts it
					// 90 px right.
					bubbleSprite.setPosition((GameManager.getScreenWidth() >> 1) - 90, posY);
					spriteTalk.setPosition((GameManager.getScreenWidth() >> 1) + (width >> 1)-120, posY + height);
					
					
					if( GameManager.eventState !=null){
						
						// During event state 6 or entry 1332, posX keeps the value passed to
						// start, and the bubble instead uses animation 16 at that position.
						if( GameManager.eventState[1] != 6  && entryIndex !=1332)
							posX = (GameManager.getScreenWidth() >> 1) - 90;
					}
					else{
						
						if(entryIndex !=1332)
							posX = (GameManager.getScreenWidth() >> 1) - 90;
					}
					
					bubbleSprite.selectAnimation(1, -1);
					
					
					
					if( GameManager.eventState !=null){
						
						if( GameManager.eventState[1] == 6  || entryIndex ==1332){
							bubbleSprite.setPosition(posX, posY);
							spriteTalk.setPosition(posX + (width >> 1)-40, posY + height);
							bubbleSprite.selectAnimation(16, -1);
						}
					}
					else{
						
						if(entryIndex ==1332){
							bubbleSprite.setPosition(posX, posY);
							spriteTalk.setPosition(posX + (width >> 1)-40, posY + height);
							bubbleSprite.selectAnimation(16, -1);
						}
					}
				}
				else if (side == 1)
				{
					bubbleSprite.setPosition((GameManager.getScreenWidth() >> 1) + 90, posY);
					spriteTalk.setPosition((GameManager.getScreenWidth() >> 1) + (width >> 1)+80, posY + height);
					
					posX = (GameManager.getScreenWidth() >> 1) + 90;
					
					bubbleSprite.selectAnimation(2, -1);
				}
				switch (endLeftCharacterIndex)
				{
					case '*':
					{
						if (leftSprite != null)
						{
							leftSprite.selectAnimation(-1, -1);
						}
						break;
					}
					default:
					{
						// Digits '0' to '8' select spriteAssets[digit + 18]; for example, '3'
						// loads index 21. A '9' or any other character except 'a' leaves the
						// portrait unchanged.
						if (endLeftCharacterIndex >= '0' && endLeftCharacterIndex < '9')
						{
							// A new sprite is built only when the character differs from the one
							// that loaded the current sprite.
							if (leftSprite == null || endLeftCharacterIndex != oldSLeft)
							{
								leftSprite = new SoundManager(GameManager.spriteAssets[endLeftCharacterIndex - 48 + 18], 0, 0);
							}
							oldSLeft = endLeftCharacterIndex;
							leftSprite.selectAnimation(0, -1);
						}
						else if (endLeftCharacterIndex == 'a')
						{
							if (leftSprite == null || endLeftCharacterIndex != oldSLeft)
							{
								leftSprite = new SoundManager(GameManager.spriteAssets[9], 0, 0);
							}
							oldSLeft = endLeftCharacterIndex;
							leftSprite.selectAnimation(2, -1);
						}
						break;
					}
				}
				switch (endRightCharacterIndex)
				{
					case '*':
					{
						if (rightSprite != null)
						{
							rightSprite.selectAnimation(-1, -1);
						}
						break;
					}
					default:
					{
						if (endRightCharacterIndex >= '0' && endRightCharacterIndex < '9')
						{
							if (rightSprite == null || endRightCharacterIndex != oldSRight)
							{
								rightSprite = new SoundManager(GameManager.spriteAssets[endRightCharacterIndex - 48 + 18], 0, 0);
							}
							oldSRight = endRightCharacterIndex;
							rightSprite.selectAnimation(0, -1);
						}
						break;
					}
				}
			}
			// The header is removed whether or not a target is set, so callers always get plain
			// text.
			str = str.substring(5);
		}
		return str;
	}

	private boolean isChild()
	{
		// True only when this player is not the main instance, that is, for a child player.
		return this != instance;
	}

	private void resetWait()
	{
		wait = false;
		nextDialog = false;
	}

	/**
	 * Dims the whole screen before drawing the main player, which then draws whichever player
	 * currently owns the lines.
	 */
	public static void drawAll()
	{
		if (active)
		{
			if (instance != null && instance.playing)
			{
				GameManager.setColor(-1342177280);
				GameManager.fillRect(GameManager.graphics, 0.0f, 0.0f, GameManager.getScreenWidth(), GameManager.getScreenHeight());
				instance.draw();
			}
		}
	}

	/**
	 * Returns true while the main player keeps playing. In the update where it stops, this clears
	 * active and calls onDialogFinished once; a missing instance just clears active.
	 */
	public static boolean updateActive()
	{
		if (active)
		{
			if (instance != null && instance.playing)
			{
				instance.update();
			}
			if (instance != null && instance.playing == false)
			{
				active = false;
				GameManager.onDialogFinished();
			}
			else if (instance == null)
			{
				active = false;
			}
			else
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Pays the reward that tryTrigger prepared, so it relies on rewardIndex and data_stash having
	 * been set by a pass that returned true.
	 */
	public static void startSequence()
	{
		DialogPlayer.active = true;
		// Marks the reward flag first, so the same iPers row is not chosen again by later
		// tryTrigger calls.
		ui_spectrumse[DialogPlayer.rewardIndex] = 1;
		PlayScreen.setCoinsBank(PlayScreen.getCoinsBank()+GameManager.getRewardAmount(DialogPlayer.data_stash.getValue()));
		GameManager.updateRewards();
		if (GameManager.rewardPopupEnabled)
		{
			int[] arris = {255161,1,0,0,0,0};
			GameManager.displayRewardPopup(GameManager.getRewardAmount(DialogPlayer.data_stash.getValue()), 0, 0,arris);
		}
		else
		{
			GameManager.displayReward(GameManager.getRewardAmount(DialogPlayer.data_stash.getValue()), 0, 0);
		}
	}

	/**
	 * Does nothing while a dialog is active. Otherwise it starts at most one triggered dialog and
	 * returns true. If none starts, it queues any due follow-ups and then reports whether a reward
	 * row is pending.
	 */
	public static boolean tryTrigger(int slot, int carid, int combo)
	{
		if (!DialogPlayer.active)
		{
			// Only entries 0 to 27 are scanned; the entries after them are reached only through
			// the fixed offsets below.
			for (int tmpchain = 0; tmpchain < 28; tmpchain++)
			{
				// Offset 1 is the slot state the entry needs. Offsets 0, 2 and 3 must equal slot,
				// carid and combo, offsets 4 and 5 are the first and last text, and offset 7 goes
				// to startDialog. Offset 6 is not read.
				short dlglogic = dialogTriggers[(tmpchain << 3) + 1];
				int[] spectrum = {
				GameManager.slotState0,
				GameManager.slotState1,
				GameManager.slotState2};
				// An entry wanting state 5 treats a flagged slot as being in state 5, whatever its
				// real state.
				if (dialogTriggers[(tmpchain << 3) + 1] == 5 && GameManager.slotFlags[slot] == 1)
				{
					spectrum[slot] = 5;
				}
				if (DialogPlayer.ui_spectrumse[tmpchain] == 0 && (dialogTriggers[tmpchain << 3] == slot) && (dialogTriggers[(tmpchain << 3) + 2] == carid) && (dialogTriggers[(tmpchain << 3) + 3] == combo))
				{
					if ((slot != 0) || (spectrum[0] == dlglogic))
					{
						// Slots 1 and 2 must also be active, and the state check applies only to
						// the slot being triggered.
						if ((slot != 1) || (GameManager.slot1Active && (spectrum[1] == dlglogic)))
						{
							if ((slot != 2) || (GameManager.slot2Active && (spectrum[2] == dlglogic)))
							{
								// Entries with combo 2 also need the active object's attrs[20] to
								// equal carid. For example, entry 1 (slot 0, state 0, carid 5,
								// combo 2) fires only when that attribute is 5, and shows texts
								// 653 to 657.
								if (dialogTriggers[(tmpchain << 3) + 3] != 2)
								{
									GameManager.startDialog(dialogTriggers[(tmpchain << 3) + 4], dialogTriggers[(tmpchain << 3) + 5], 16384, (GameManager.getScreenWidth() >> 1), dialogTriggers[(tmpchain << 3) + 7]);
									DialogPlayer.ui_spectrumse[tmpchain] = 1;
									DialogPlayer.active = true;
									return true;
								}
								if ((GameManager.activeObject != null) && (GameManager.activeObject.attrs[20] == carid))
								{
									GameManager.startDialog(dialogTriggers[(tmpchain << 3) + 4], dialogTriggers[(tmpchain << 3) + 5], 16384, (GameManager.getScreenWidth() >> 1), dialogTriggers[(tmpchain << 3) + 7]);
									DialogPlayer.ui_spectrumse[tmpchain] = 1;
									DialogPlayer.active = true;
									return true;
								}
							}
						}
					}
				}
			}
			// Follow-ups read offsets 4 and 5 of entries 30 to 35: index 244 is 30 × 8 + 4. Each
			// one queues once, when its source flag is set, and several can queue in the same
			// call.
			if (DialogPlayer.ui_spectrumse[19] == 1 && DialogPlayer.ui_spectrumse[30] == 0)
			{
				GameManager.queueDialog(dialogTriggers[244], dialogTriggers[244 + 1]);
				DialogPlayer.ui_spectrumse[30] = 1;
				DialogPlayer.active = true;
			}
			if (DialogPlayer.ui_spectrumse[20] == 1 && DialogPlayer.ui_spectrumse[31] == 0)
			{
				GameManager.queueDialog(dialogTriggers[252], dialogTriggers[252 + 1]);
				DialogPlayer.ui_spectrumse[31] = 1;
				DialogPlayer.active = true;
			}
			if (DialogPlayer.ui_spectrumse[22] == 1 && DialogPlayer.ui_spectrumse[32] == 0)
			{
				GameManager.queueDialog(dialogTriggers[260], dialogTriggers[260 + 1]);
				DialogPlayer.ui_spectrumse[32] = 1;
				DialogPlayer.active = true;
			}
			if (DialogPlayer.ui_spectrumse[23] == 1 && DialogPlayer.ui_spectrumse[33] == 0)
			{
				GameManager.queueDialog(dialogTriggers[268], dialogTriggers[268 + 1]);
				DialogPlayer.ui_spectrumse[33] = 1;
				DialogPlayer.active = true;
			}
			if (DialogPlayer.ui_spectrumse[25] == 1 && DialogPlayer.ui_spectrumse[34] == 0)
			{
				GameManager.queueDialog(dialogTriggers[276], dialogTriggers[276 + 1]);
				DialogPlayer.ui_spectrumse[34] = 1;
				DialogPlayer.active = true;
			}
			if (DialogPlayer.ui_spectrumse[26] == 1 && DialogPlayer.ui_spectrumse[35] == 0)
			{
				GameManager.queueDialog(dialogTriggers[284], dialogTriggers[284 + 1]);
				DialogPlayer.ui_spectrumse[35] = 1;
				DialogPlayer.active = true;
			}
			// Flag 28 opens only after flags 21, 24 and 27 are all set and completedCount reaches
			// 84. Setting it lets the next check queue entry 29's texts in the same pass.
			if (DialogPlayer.ui_spectrumse[21] == 1 && DialogPlayer.ui_spectrumse[24] == 1 && DialogPlayer.ui_spectrumse[27] == 1 && GameManager.completedCount >= 84 && DialogPlayer.ui_spectrumse[28] == 0)
			{
				DialogPlayer.ui_spectrumse[28] = 1;
				DialogPlayer.active = true;
			}
			if (DialogPlayer.ui_spectrumse[28] == 1 && DialogPlayer.ui_spectrumse[29] == 0)
			{
				GameManager.queueDialog(dialogTriggers[236], dialogTriggers[236 + 1]);
				DialogPlayer.ui_spectrumse[29] = 1;
				DialogPlayer.active = true;
			}
			// Takes the first row whose required flag is set and whose reward flag is clear. The i
			// == 8 test runs after the match test, so row 8 can still be chosen before -1 is
			// stored.
			for (int i = 0; i < 9; i++)
			{
				int required = iPers[i][0];
				int reward = iPers[i][1];
				if (DialogPlayer.ui_spectrumse[required] == 1 && DialogPlayer.ui_spectrumse[reward] == 0)
				{
					DialogPlayer.chainidx = i;
					break;
				}
				if (i == 8)
				{
					DialogPlayer.chainidx = -1;
					break;
				}
			}
			if (DialogPlayer.chainidx < 0)
			{
				return false;
			}
			DialogPlayer.rewardIndex = iPers[DialogPlayer.chainidx][1];
			DialogPlayer.data_stash.setValue(iPers[DialogPlayer.chainidx][2]);
			GameManager.onRewardReady();
			return true;
		}
		return false;
	}

	final void start(GameObject act, SpriteFont _txt, int fromIndex, int toIndex, int delay, int actid, int _x, int _y)
	{
		// Starts by clearing target, renderer and playing, so a player can be restarted without
		// leftover state.
		free();
		child = null;
		// For an object of type 16 with attrs[7] of 154, the speech box follows
		// PlayScreen.instance, but the arrow lift below is still measured from act's own bounds.
		if (act != null && act.type == 16 && act.attrs[7] == 154)
		{
			target = PlayScreen.instance;
		}
		else
		{
			target = act;
		}
		text_renderer = _txt;
		
		GameManager.playSound(39);
		
		scanIndex = fromIndex;
		entryIndex = fromIndex;
		endIndex = toIndex;
		actionId = actid;
		posX = _x;
		posY = _y;
		savedValue = 0;
		if (delay <= 0)
		{
			this.delay = 0;
		}
		else
		{
			this.delay = delay;
		}
		timer = 0;
		textPos = 0;
		wait = true;
		canPlay = true;
		
		if ((entryIndex==1345 && GameManager.languageId==0) || GameManager.languageId == 15){
			pageAdvance = pageSize = slideLeft ? 4 : 4; 
		}
		else
		{
			pageAdvance = pageSize = slideLeft ? 3 : 3; 
		}

		// These sprites are static, so starting a child also rebuilds the main player's bubble and
		// talk sprites and drops both portraits.
		leftSprite = null;
		rightSprite = null;
		bubbleSprite = null;
		
		bubbleSprite = new SoundManager(GameManager.spriteAssets[3],0,0);
		
		spriteTalk=null;
		
		spriteTalk = new SoundManager(GameManager.spriteAssets[3],0,0);
		spriteTalk.selectAnimation(3, -1);
		
		
		// Speech-box mode wraps at 280 px, and its delay defaults to 30 frames.
		if (target != null)
		{
			act.getBounds();
			arrowOffset = (act.bounds[3] - act.bounds[1] >> 8) + 10;
			showText(1, getString(), 280, 35);
			if (this.delay == 0)
			{
				this.delay = 30;
			}
			if (this.delay > 0)
			{
				// Spreads the delay over the pages. For example, 7 lines with 3 per page gives (7
				// - 1) / 3 + 1 = 3 pages, so 30 becomes 10 frames per page. With zero lines, the
				// divisor is 1.
				this.delay /= (((textInfo[0] > 0) ? (int)textInfo[0] : 1) - 1) / pageSize + 1;
			}
			yOffset = 0;
		}
		else
		{
			width = 480;
			height = 90;
			yOffset = 0;
			nextDialog = false;
			showText(0, getString(), width, height);
			canPlay = true;
			// A zero delay means the full-screen dialog waits for input, which is flagged to the
			// HUD.
			if (this.delay == 0 && Hud.current != null)
			{
				Hud.current.dialogPending = true;
			}
			if (this.delay > 0)
			{
				this.delay /= (((textInfo[0] > 0) ? (int)textInfo[0] : 1) - 1) / pageSize + 1;
			}
			GameManager.playSound(39);
		}
		playing = true;
		// Resets the shared animation to state 0, which also restarts the slide-in for any player
		// sharing it.
		setState(0);
	}

	final void free()
	{
		target = null;
		text_renderer = null;
		playing = false;
	}

	final void draw()
	{
		// Walks down to the innermost child that has the lines and draws only that player. The
		// walk stops without drawing if it reaches a player that isn't playing.
		for (DialogPlayer q = this; q.playing; )
		{
			if (q.child != null && q.child.canPlay)
			{
				q = q.child;
				continue;
			}
			else
			{
				if (q.target != null)
				{
					// Action id 12345 draws the entry as centred full-screen text instead of a
					// speech box.
					if (q.actionId == 12345)
					{
						GameManager.setColor(-1342177280);
						GameManager.fillRect(GameManager.graphics, 0.0f, 0.0f, GameManager.getScreenWidth(), GameManager.getScreenHeight());
						SpriteFont f = GameManager.fontSprites[58];
						String str = GameManager.getText(q.entryIndex);
						f = GameManager.selectFont(f, str);
						f.setPalette(0);
						f.lineSpacing = f.getLineSpacing() + 7;

						if (GameManager.cinematic.phase == 92 && q.entryIndex == 1333)
						{
							short[] c12 = f.wrapText(str, 400, GLLib.getCanvasHeight()-50);
							f.paintWrapped(GameManager.graphics, str, c12, 400, 190, 0, 999, 3);
							
							int xx=0;int yy=0;
							
							// All three branches compute 572 - (baseX2 - 2578). For example, a
							// baseX2 of 2600 gives xx = 550; the y branches work the same way
							// around 262 and 2493.
							if(Actor.baseX2!=2578){
								if(Actor.baseX2>2578){
									xx=572-(Actor.baseX2-2578);
								}
								else{
									xx=572+(2578-Actor.baseX2);
								}
							}
							else
							{
								xx=572;
							}
							
							if(Actor.baseY2!=2493){
								if(Actor.baseY2>2493){
									yy=262-(Actor.baseY2-2493);
								}
								else{
									yy=262+(2493-Actor.baseY2);
								}
							}
							else
							{
								yy=262;
							}
							
							GameManager.fontSprites[3]
									.paintSpriteTransform(GameManager.graphics, 42, 0, xx, yy, 0);
						}
						else
						{
							short[] c21 = f.wrapText(str, 400, GLLib.getCanvasHeight());
							f.paintWrapped(GameManager.graphics, str, c21, 400, 240, 0, 999, 3);

						}
						f.recalcLineSpacing();
						break;
					}
					int i = q.textPos;
					int maxline = 0;
					// The box width is the widest remaining line plus 10, with a minimum of 200.
					while (i < q.textInfo[0])
					{
						int pixlen = 4;
						if (GameSettings.wideWrapInfo)
						{
							pixlen = 5;
						}
						if (q.textInfo[pixlen * i + 1 + 2] > maxline)
						{
							maxline = q.textInfo[pixlen * i + 1 + 2];
						}
						i++;
					}
					maxline += 10;
					if (maxline < 200)
					{
						maxline = 200;
					}
					int lineCount = (q.textInfo[0] < pageSize) ? (int)q.textInfo[0] : pageSize;
					// Box height covers at most one page of lines, plus 10 px of padding above and
					// below.
					int boxHeight = lineCount * (q.text_renderer.getLineSpacing() + q.text_renderer.getLineHeight()) + 10 + 10;
					if (!GameObject.isOnScreen(q.target.bounds))
					{
						q.target.computeScreenPos();
					}
					int y = q.target.posY - q.arrowOffset - boxHeight - 10;
					int x = q.target.posX - (maxline >> 1);
					// Keeps the box inside x 2 to 798. For example, width 260 centred at x 700
					// starts at 570, which would end at 830, so it moves to 800 - 260 - 2 = 538.
					if (x + maxline > 798)
					{
						x = 800 - maxline - 2;
					}
					if (x < 2)
					{
						x = 2;
					}
					// An on-screen target pins a negative top to 0; an off-screen target with a
					// negative top moves the box to y 50.
					if (GameObject.isOnScreen(q.target.bounds) && q.target.posY >= 0 && q.target.posX >= 0)
					{
						y = y >= 0 ? y : 0;
					}
					else if (y < 0)
					{
						y = 50;
					}
					if (GameManager.languageId == 15)
					{
						maxline += 5;
					}
					GLLib.setColor(16777215);
					GLLib.fillRoundRect(x, y, maxline, boxHeight, 14, 14);
					GLLib.setColor(8816262);
					GLLib.drawRoundRect(x, y, maxline, boxHeight, 14, 14);
					int _x = q.target.posX;
					if (q.target.posX <= 0)
					{
						_x = 2;
					}
					else if (q.target.posX >= 795)
					{
						_x = 795;
					}
					int bottom = y + boxHeight;
					// The tail sits to the right of the target's x when the target is inactive or
					// near the left edge, and not past 765; otherwise it sits to the left. The
					// tail x is first clamped to 2 to 795.
					if ((!q.target.isActive() || q.target.posX <= 30) && q.target.posX < 765)
					{
						if (q.target != null)
						{
							if (q.target.animation == GameManager.fontSprites[19])
							{
								_x += 60;
							}
						}
						GLLib.setColor(16777215);
						GLLib.fillTriangle((float) (_x + 8), (float) bottom, (float) (_x + 23), (float) bottom, (float) (_x + 1), (float) (bottom + 11));
						GLLib.setColor(8816262);
						GLLib.drawLine(_x + 7, bottom, _x, bottom + 12);
						GLLib.drawLine(_x + 24, bottom, _x, bottom + 12);
					}
					else
					{
						GLLib.setColor(16777215);
						GLLib.fillTriangle((float) (_x - 23), (float) bottom, (float) (_x - 8), (float) bottom, (float) (_x - 1), (float) (bottom + 11));
						GLLib.setColor(8816262);
						GLLib.drawLine(_x - 24, bottom, _x, bottom + 12);
						GLLib.drawLine(_x - 7, bottom, _x, bottom + 12);
					}
					q.text_renderer.setPalette(1);
					if (GameManager.languageId == 17)
					{
						// Language 17 anchors the text at the box's right edge with anchor 24;
						// every other language anchors at the left edge with 20.
						q.text_renderer.paintWrapped(GameManager.graphics, q.getString(), q.textInfo, x - 5 + maxline, y + 5, q.textPos, pageSize, 24);
					}
					else
					{
						q.text_renderer.paintWrapped(GameManager.graphics, q.getString(), q.textInfo, x + 5, y + 5, q.textPos, pageSize, 20);
					}
					spriteTalk.setPosition(x + maxline -35, y + boxHeight -10);
				}
				else
				{
					// The text is wrapped again each frame, and getString also re-applies the
					// portrait and bubble positions.
					q.showText(1, q.getString(), q.width, q.height);
					if (leftSprite != null)
					{
						leftSprite.paint();
					}
					if (rightSprite != null)
					{
						rightSprite.paint();
					}
					switch (animState)
					{
						// State 2 shows only the fading bubble, and state 3 returns before the
						// talk sprite, so only state 4 and the speech box reach the talk sprite
						// below.
						case 2:
						{
							bubbleSprite.paint();
							return;
						}
						case 3:
						{
							bubbleSprite.paint();
							if (GameManager.languageId == 17)
							{
								q.text_renderer.paintWrapped(GameManager.graphics, q.getString(), q.textInfo, q.posX + (q.width >> 1), q.posY + 12, q.textPos, pageSize, 24);
							}
							else
							{
								q.text_renderer.paintWrapped(GameManager.graphics, q.getString(), q.textInfo, q.posX - (q.width >> 1), q.posY + 12, q.textPos, pageSize, 20);
							}
							return;
						}
						case 4:
						{
							bubbleSprite.paint();
							if (GameManager.languageId == 17)
							{
								q.text_renderer.paintWrapped(GameManager.graphics, q.getString(), q.textInfo, q.posX + (q.width >> 1), q.posY + 12, q.textPos, pageSize, 24);
							}
							else
							{
								q.text_renderer.paintWrapped(GameManager.graphics, q.getString(), q.textInfo, q.posX - (q.width >> 1), q.posY + 12, q.textPos, pageSize, 20);
							}
							break;
						}
						default:
						{
							return;
						}
					}
				}
				spriteTalk.paint();
				spriteTalk.advanceAnimation(GameManager.frameDelta);
				break;
			}
		}
	}

	final void update()
	{
		if (playing)
		{
			// The child runs first, so a hand-off it makes this frame is seen by the canPlay test
			// below.
			if (child != null)
			{
				child.update();
			}
			if (!canPlay)
			{
				// A paused main player resumes once the child has given up the lines too. If the
				// child still owns them and the dialog is running, this player skips the frame.
				if (child != null && !child.canPlay)
				{
					canPlay = true;
				}
				else if (wait)
				{
					return;
				}
			}
			if (target != null)
			{
				timer++;
				// Timeout or a key press jumps to the page turn, but entries 1345, 1333 and 1334
				// ignore both. For them, the timer still meets delay exactly once, on its way up.
				if((timer > delay || (GameManager.isAnyKeyPressed()&&!GameManager.isInputLocked())) &&(entryIndex!=1345 && entryIndex !=1333 && entryIndex !=1334))
				{
					timer = delay;
					GameManager.playSound(39);
				}
				if (timer == delay)
				{
					// Wraps again at 280 px with height 0, and the next page, next entry or end is
					// chosen from the new line count.
					textInfo = text_renderer.wrapText(getString(), 280, 0);
					int sz = pageAdvance;
					if (textPos + sz < textInfo[0])
					{
						textPos += sz;
						GameManager.playSound(39);
						timer = 0;
					}
					else if (entryIndex < endIndex)
					{
						entryIndex++;
						textPos = 0;
						timer = 0;
						textInfo = text_renderer.wrapText(getString(), 280, 0);
						GameManager.playSound(39);
					}
					else
					{
						// Past the last page of the last entry, this frees the player and its
						// child and clears the HUD flag.
						wait = false;
						free();
						if (child != null)
						{
							child.free();
						}
						child = null;
						if (Hud.current != null)
						{
							Hud.current.dialogPending = false;
						}
					}
				}
			}
			else
			{
				switch (animState)
				{
					case 0:
					{
						if (leftSprite != null)
						{
							leftPos_X = -160;
							leftSprite.setPosition(leftPos_X, leftPos_Y);
						}
						if (rightSprite != null)
						{
							rightPos_X = GameManager.getScreenWidth() + 160;
							rightSprite.setPosition(rightPos_X, rightPos_Y);
						}
						// State 0 lasts one update: it positions the sprites and moves straight to
						// sliding.
						bubbleSprite.setPosition(posX, posY);
						setState(1);
						break;
					}
					case 1:
					{
						if (leftSprite != null)
						{
							if (slideLeft == false)
							{
								// Moves 30 px per update. From -160 the left portrait passes -130,
								// -100 and so on until 20, which is clamped to 0 on the sixth
								// step.
								leftPos_X += 30;
								if (leftPos_X >= 0)
								{
									leftPos_X = 0;
									slideLeft = true;
								}
								leftSprite.setPosition(leftPos_X, leftPos_Y);
							}
						}
						else
						{
							slideLeft = true;
						}
						if (rightSprite != null)
						{
							if (slideRight == false)
							{
								rightPos_X -= 30;
								int spritew = rightSprite.getAnimation().getFrameWidth(rightSprite.getCurrentFrame());
								// Stops once the portrait's right edge, measured by the current
								// frame's width, is inside the screen.
								if (rightPos_X + spritew <= GameManager.getScreenWidth())
								{
									rightPos_X = GameManager.getScreenWidth() - spritew;
									slideRight = true;
								}
								rightSprite.setPosition(rightPos_X, rightPos_Y);
							}
						}
						else
						{
							slideRight = true;
						}
						if (slideLeft && slideRight)
						{
							setState(2);
						}
						break;
					}
					case 2:
					{
						// Takes four updates: 40, 60, 80, then 100, which moves on to state 3.
						opacity += 20;
						if (opacity >= 100)
						{
							setState(3);
							opacity = 100;
						}
						bubbleSprite.setPrimaryValue(opacity);
						break;
					}
					case 3:
					{
						setState(4);
						break;
					}
					case 4:
					{
						if (leftSprite != null)
						{
							leftSprite.advanceAnimation(GameManager.frameDelta);
						}
						if (wait && yOffset < 0)
						{
							yOffset += 8;
							if (yOffset >= 0)
							{
								yOffset = 0;
							}
						}
						else if (!wait)
						{
							// Only the main player ends the sequence; a child whose wait has been
							// cleared just stays idle until the main player frees it.
							if (!isChild())
							{
								free();
								if (child != null)
								{
									child.free();
								}
								child = null;
								if (delay == 0 && Hud.current != null)
								{
									Hud.current.dialogPending = false;
								}
							}
						}
						else
						{
							timer++;
							if (timer > delay)
							{
								timer = delay;
							}
							// Advances on the timer when there is a delay, or on an action press
							// or a release anywhere on screen when there is none. During event
							// state 6, or while showing entry 1332, nothing advances.
							if (((delay > 0 && timer == delay) || ((delay <= 0 && (GameManager.isActionPressed(actionId) || GLLib.isPointerReleased(2, 0, 0, GameManager.getScreenWidth(), GameManager.getScreenHeight()))))) && (GameManager.eventState == null || GameManager.eventState[1] != 6)  && entryIndex !=1332)
							{
								savedValue = GameManager.frameCounter;
								if (target != null)
								{
									showText(1, getString(), 280, 0);
								}
								else
								{
									GameManager.playSound(39);
									showText(0, getString(), width, height);
								}
								int sz = pageSize;
								if (textPos + sz < textInfo[0])
								{
									textPos += sz;
									GameManager.playSound(39);
									timer = 0;
								}
								else if (entryIndex < endIndex && scanIndex < endIndex)
								{
									// scanIndex first catches up with entryIndex, then looks one
									// entry ahead.
									if (scanIndex < entryIndex)
									{
										scanIndex = entryIndex;
									}
									scanIndex++;
									if (isChild())
									{
										// A child keeps entries whose header has a second
										// character other than '0'. Any other entry goes back to
										// the main player, which resumes at that index while the
										// child pauses.
										if (GameManager.getText(scanIndex).startsWith("#") && GameManager.getText(scanIndex).charAt(1) != '0')
										{
											GameManager.playSound(39);
											entryIndex++;
											textPos = 0;
											timer = 0;
											showText(text_renderer.getCurrentPalette(), getString(), width, 0);
											break;
										}
										else
										{
											canPlay = false;
											instance.canPlay = true;
											instance.entryIndex = scanIndex;
											break;
										}
									}
									else
									{
										if (GameManager.getText(scanIndex).startsWith("#"))
										{
											// A second header character other than '0' goes to the
											// child, created on first use or otherwise resumed at
											// scanIndex, and the main player pauses. A '0' with an
											// existing child takes the lines back.
											if (GameManager.getText(scanIndex).charAt(1) != '0')
											{
												if (child == null)
												{
													child = new DialogPlayer();
													child.start(null, text_renderer, scanIndex, endIndex, delay, actionId, 0, 0);
												}
												else
												{
													child.canPlay = true;
													child.entryIndex = scanIndex;
												}
												canPlay = false;
												break;
											}
											else if (child != null)
											{
												canPlay = true;
												child.canPlay = false;
											}
											// When the bubble side differs from the previous
											// entry's, state 2 fades the bubble in again. Because
											// animState is shared, the child also fades.
											if (GameManager.getText(scanIndex).charAt(4) != GameManager.getText(scanIndex - 1).charAt(4))
											{
												setState(2);
											}
										}
										// Entries without a header, and those with a '0' second
										// character, are shown by the main player.
										GameManager.playSound(39);
										entryIndex++;
										textPos = 0;
										timer = 0;
										showText(text_renderer.getCurrentPalette(), getString(), width, 0);
									}
								}
								else if (isChild())
								{
									// At the last entry, both waits are cleared so the main player
									// ends on its next state-4 update.
									resetWait();
									instance.resetWait();
								}
								else
								{
									resetWait();
									if (child != null)
									{
										child.resetWait();
									}
								}
								// Any advance, including the final one, also closes a pending
								// tutorial.
								if (GameManager.tutorialPending)
								{
									GameManager.tutorialPending = false;
									GameManager.closeTutorial();
									GameManager.tutorialStep = -1;
								}
							}
						}
						break;
					}
				}
			}
		}
	}
}
