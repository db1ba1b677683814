/*
 * Runs timed scripts stored as byte rows in GameManager.scriptData. advance steps a frame counter,
 * runs each row's command block once its frame is reached, and moves the camera, actors and angles
 * toward upcoming keyframes. One script is held in current and driven by updateActive. Scripts
 * that a script starts run in parallel from queue, and updateAll advances all of them on each
 * call. Scripts can register wait slots in a static table shared by every instance; when a slot
 * resolves, its key picks the next script, which replaces the running one. A script must be
 * prepared with begin and then started with resume before advance acts, and a skip runs the rest
 * at once with dialogs suppressed.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

public final class Hud {
	
	/**
	 * When set, begin switches the interface mode, updateActive restores it after the script ends,
	 * and advance lets the skip key run the script to its end.
	 */
	static boolean dialogMode;
	static boolean blocked;
	/**
	 * Set when opcode 102 opens a dialog or sub-command 22 of opcodes 44 and 47 runs; this class
	 * only ever sets it to true.
	 */
	public boolean dialogPending;
	/**
	 * Copied into skipPending by updateActive after the current script has had its step.
	 */
	static boolean skipAllowed;
	/**
	 * Reset to false at the start of every updateActive call, then set again only while a current
	 * script exists and skipAllowed holds.
	 */
	static boolean skipPending;
	/**
	 * Set by whoever starts a dialog script (false: the dialog waits for the player); no script
	 * reads it.
	 */
	static boolean autoClose;
	/**
	 * The options of the trigger that started the current script (its flags 1, 2 and 4).
	 */
	static boolean optionA;
	static boolean optionB;
	static boolean optionC;
	
	/**
	 * Stays -1 until begin, and reset leaves it set, so a finished script is recognised by step ==
	 * -2 instead.
	 */
	private int index = -1; // index into GameManager.scriptData
	/**
	 * Current frame of the script: -1 after begin until resume, 0 and up while running, -2 once
	 * finished; isRunning and isFinished test these values.
	 */
	private short step;
	/**
	 * Script-local options set by methods 0, 1 and 4 of opcodes 45 and 48: bit 1 freezes
	 * interpolated x, bit 2 freezes interpolated y, and bit 4 stops the first frame from clearing
	 * an actor's two low flag bits.
	 */
	private int flags;
	/**
	 * Time accumulator in which 62 is one script frame; begin seeds it with 62 so the first
	 * advance takes a step at once.
	 */
	private int tick;
	/**
	 * When set, actor rows and object-addressed opcodes act on this object instead of looking one
	 * up.
	 */
	private GameObject target = null;
	/**
	 * Per row, the byte position of the next command block to read; a row is exhausted once this
	 * reaches its length minus the two trailing offset bytes.
	 */
	private int[] offsets;
	/**
	 * True while a skip is in progress: advance then takes a step on every call, no dialog is
	 * opened, and opcode 109, method 3 and the report of sub-command 12 are left out.
	 */
	public boolean held;
	/**
	 * Set by sub-command 7 and cleared by sub-command 8 or a skip; when set, reset(false) restarts
	 * the same script instead of ending it.
	 */
	private boolean looping;

	/**
	 * Passed to the entity lookups and to makeKey, and copied to scripts started in parallel.
	 */
	public int phase;

	// argument sizes in bytes of the opcodes 100 and up
	private static int slotSizes[] = { 4, 16, 10, 6, 4, 6, 6, 2, 8, 4, 2, 4, 4, 6, 2, 4, 4, 4 };
	// each slot: [0] script key, [1] type, [2] key bit, [3] duration, [4] kind,
	// [5] x offset, [6] y offset, [7] alternate script key, [8] start frame,
	// [9] owner, [10] state bits, [11] frame of the last key press
	private static int[][] slots = new int[20][12];
	static {
		// every slot starts free (-1), with no owner
		clearAllSlots();
	}
	/**
	 * Owner index of a slot registered with duration -1. While it is above 0, clearSlots does
	 * nothing, so reset cannot drop slots until one resolves or clearAllSlots runs.
	 */
	private static int blockingOwner = -1;
	/**
	 * Script index chosen by a resolved slot; it is consumed at the end of the same advance, which
	 * ends the running script and starts this one in its place.
	 */
	private static int pendingIndex = -1;
	/**
	 * Start of the current camera interpolation segment: the frame it began on and the camera
	 * position at that frame. These are static, so every Hud that drives a camera row shares them.
	 */
	private static int lastEnd = -1;
	private static int lastX, lastY;
	/**
	 * Scripts started in parallel by method 5 of opcodes 45 and 48; queueSize counts the filled
	 * front entries, and updateAll keeps them packed.
	 */
	private static Hud[] queue = new Hud[10];
	private static int queueSize;
	/**
	 * The script advanced by updateActive, cleared there once it finishes or has been skipped
	 * through.
	 */
	public static Hud current;

	/**
	 * Ends this script. With force false and looping set, it restarts from frame 0 with fresh
	 * offsets and all slots cleared; otherwise it drops offsets and target and stays finished at
	 * step -2. In both cases the game is told the script stopped and actor control is released.
	 */
	private void reset(boolean force) {
		held = false;
		blocked = false;
		step = -2;
		clearSlots(index, true);
		if (force || !looping) {
			offsets = null;
			target = null;
		} else {
			// begin rebuilds offsets but sets step to -1, so step is set to 0 afterwards to keep
			// the restarted script running.
			begin(index, target);
			step = 0;
			clearAllSlots();
		}
		GameManager.onScriptStopped();
		Actor.scriptControlled = false;
		GameManager.scriptStopped = true;
	}

	/**
	 * Packs a sequence reference and a phase into one key and returns the script index for it, or
	 * -1. Only the low 16 bits of seqRef are kept; for example seqRef 7 with phase 2 gives 0x20007
	 * = 131079.
	 */
	public static int makeKey(int seqRef, int phase2) {
		return findIndex((seqRef & 0xffff) | (phase2 << 16));
	}

	/**
	 * Linear search; if a key appears twice, the first index wins.
	 */
	public static int findIndex(int key) {
		for (int i = 0; i < GameManager.scriptKeys.length; i++) {
			if (GameManager.scriptKeys[i] == key) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Valid only for opcodes 100 to 117, one table entry each; advance uses the size to step over
	 * an opcode's arguments whether or not it runs.
	 */
	static int slotSize(int code) {
		return slotSizes[code - 100];
	}

	/**
	 * Frees every slot owned by the given script index. Nothing is freed while a blocking owner
	 * exists, but an owner index of 0 does not block because the test is > 0.
	 */
	private static void clearSlots(int owner, boolean keepPending) {
		if (blockingOwner > 0) {
			return;
		}
		for (int i = 0; i < 20; i++) {
			if (slots[i][9] == owner) {
				slots[i][0] = -1;
				slots[i][9] = -1;
			}
		}
	}

	/**
	 * A script with no index, or one that has run out, counts as finished; one between begin and
	 * resume does not.
	 */
	private boolean isFinished() {
		return index < 0 || step == -2;
	}

	/**
	 * Also drops any blocking owner, so it frees slots even when clearSlots would refuse.
	 */
	public static void clearAllSlots() {
		blockingOwner = -1;
		for (int i = 0; i < 20; i++) {
			slots[i][0] = -1;
			slots[i][9] = -1;
		}
	}

	/**
	 * Gives the current script one step and tears it down when done. A finished script is kept
	 * while a DialogPlayer exists, so the dialog outlives the script's last frame. When held, the
	 * remaining frames run in a loop within this call. Either ending releases the three keys and,
	 * in dialog mode, restores the interface mode.
	 */
	static void updateActive() {
		skipPending = false;
		if (current == null) {
			return;
		}
		if (current.isRunning()) {
			current.advance();
		}
		// current is tested again because it may have been cleared while the script advanced.
		if (current == null) {
			return;
		}
		if (skipAllowed) {
			skipPending = true;
		}
		if (current.isFinished() && DialogPlayer.instance == null) {
			current = null;
			GameManager.releaseKey(16416);
			GameManager.releaseKey(32768);
			GameManager.releaseKey(65536);
			if (dialogMode) {
				GameManager.setInterfaceMode(-3, -2, false);
			}
		} else if (current.held) {
			while (!current.isFinished()) {
				current.advance();
			}
			current = null;
			GameManager.releaseKey(16416);
			GameManager.releaseKey(32768);
			GameManager.releaseKey(65536);
			if (dialogMode) {
				GameManager.setInterfaceMode(-3, -2, false);
			}
		}
	}

	/**
	 * Force-resets the current script and every queued one, so none restarts through looping, then
	 * empties the queue.
	 */
	public static void resetAll() {
		if (current != null) {
			current.reset(true);
			current = null;
		}
		if (queue != null) {
			for (int i = 0; i < queue.length; i++) {
				if (queue[i] != null) {
					queue[i].reset(true);
					queue[i] = null;
				}
			}
		}
		queueSize = 0;
	}

	/**
	 * The current script goes first, then each queued script in order; finished queue entries are
	 * removed by shifting the later entries down one place.
	 */
	static void updateAll() {
		updateActive();
		for (int i = 0; i < queueSize; i++) {
			if (queue[i].isRunning()) {
				queue[i].advance();
			}
			if (queue[i].isFinished()) {
				for (int j = i; j < queueSize - 1; j++) {
					queue[j] = queue[j + 1];
				}
				queueSize--;
				queue[queueSize] = null;
			}
		}
	}

	/**
	 * Prepares a script without starting it: step -1 keeps isRunning false until resume. Each
	 * row's read position comes from its own trailing two bytes, so a row whose stored offset
	 * already reaches its length minus 2 is skipped from the start.
	 */
	public final void begin(int hudIndex, GameObject actor) {
		target = actor;
		tick = 62;
		step = -1;
		looping = false;
		byte[][] commands = GameManager.scriptData[hudIndex];
		offsets = new int[commands.length];
		for (int i = 0; i < commands.length; i++) {
			byte[] command = commands[i];
			// the last two bytes of a row hold its start offset, low byte first
			int low = command[command.length - 2] & 0xff;
			// Example: trailing bytes 0x05 then 0x01 give 0x0105 = 261.
			offsets[i] = ((command[command.length - 1] & 0xff) << 8) + low;
		}
		index = hudIndex;
		if (PlayScreen.instance != null) {
			PlayScreen.instance.clearFlag2(16777216);
		}
		GameManager.refreshInterface();
		if (dialogMode) {
			// Level 157 gets interface mode -1, every other level -4.
			GameManager.setInterfaceMode(GameManager.levelInfo.id == 157 ? -1 : -4, 5, false);
		}
	}

	/**
	 * Starts, or restarts at frame 0, a script prepared by begin, and leaves skip mode.
	 */
	public final void resume() {
		held = false;
		step = 0;
	}

	public final boolean isRunning() {
		return index >= 0 && step >= 0;
	}

	/**
	 * Runs one script update. Each call adds maxStep to tick, and once tick reaches 62 the frame
	 * moves on and the blocks due at the old frame run. At full speed every call is a step. With
	 * speedPercent 50, maxStep is 31 and tick goes 62, 31, 62, so steps come on every other call
	 * while the calls between only interpolate. After the rows, the wait slots are checked, and an
	 * ended or chained script is reset here.
	 */
	public final void advance() {
		int maxStep = 62;
		if (GameManager.speedScaled) {
			maxStep = (GameManager.speedPercent * 62) / 100;
		}
		GameObject extra = null;
		// A skip is taken only in dialog mode and only once, because held is set before the
		// recursion.
		if (dialogMode && !held && GameManager.isSkipPressed()) {
			held = true;
			if (DialogPlayer.instance != null) {
				DialogPlayer.instance.free();
				DialogPlayer.instance = null;
			}
			GameManager.clearInput();
			GameManager.changeState(38);
			looping = false;
			// run the rest of the script at once
			while (step != -2) {
				// With held set, each recursive call takes the else branch and moves on one frame,
				// running every remaining block in turn.
				advance();
			}
			// The report after a skip is sent only when canReport allows it, and lastReportTime
			// records when.
			if (!GameManager.canReport()) {
				return;
			}
			GameManager.report(131185, 132043);
			GameManager.lastReportTime = GLLib.dW();
		} else {
			// While a dialog is pending, the script stands still unless held; a skip still ends it.
			if (dialogPending && !held) {
				return;
			}
			if (index < 0 || step < 0) {
				return;
			}
			boolean allDone = true;
			byte[][] commands = GameManager.scriptData[index];
			// cur is the frame before this step's increment; blocks whose frame equals cur are the
			// ones executed now.
			short cur = step;
			boolean run;
			// held forces a step whatever tick holds, which is how a skip runs one frame per call.
			if (held || tick >= 62) {
				tick -= 62;
				tick += maxStep;
				step++;
				run = true;
			} else {
				tick += maxStep;
				// At full speed a call without a step does nothing more; at scaled speed it goes
				// on to interpolate with run false, so no block executes.
				if (!GameManager.speedScaled) {
					return;
				}
				run = false;
			}
			for (int i = 0; i < commands.length; i++) {
				byte[] command = commands[i];
				if (offsets[i] < command.length - 2) {
					// Byte 0 of a row names what it drives: 0 nothing, 1 the camera, 2 an actor
					// found by id, 3 an actor found by an id built from the row's position.
					int obj = command[0];
					GameObject actor = null;
					if (obj == 0) {
						actor = null;
					} else if (obj == 1) {
						// On the first frame the camera segment starts from the camera's present
						// position.
						if (cur == 0) {
							lastEnd = -1;
							lastX = Actor.cameraX;
							lastY = Actor.cameraY;
						}
					} else if (obj == 2) {
						int actorId = GLLib.h(command, 2);
						// The lookup tries the phase-specific search, then a search by id alone;
						// an object of type 16 whose params[7] is 154 is replaced by
						// PlayScreen.instance.
						if (target != null) {
							actor = target;
						} else {
							actor = GameObject.findEntity(actorId, phase);
							if (actor == null) {
								actor = GameObject.findEntityById(actorId);
							}
							if (actor != null && actor.type == 16 && actor.params[7] == 154) {
								actor = PlayScreen.instance;
							}
						}
						// Unless flag bit 4 is set, the actor's two low flag bits are cleared
						// once, on the script's first frame.
						if (cur == 0 && actor != null && (flags & 0x4) == 0) {
							actor.flags = actor.flags & 0xFFFFFFFC;
						}
					} else if (obj == 3) {
						if (target != null) {
							actor = target;
						} else {
							// The id combines the row's value, the script index and the row
							// number; for example value 5, script 3, row 2 give 5*65536 + 3*256 +
							// 2 = 328450.
							int id = (GLLib.h(command, 2) << 16) + (index << 8) + i;
							actor = GameObject.findEntity(id, phase);
						}
					}

					// Interpolation targets gathered while reading this row's block; -1 means no
					// keyframe was found.
					int pFrameNum = -1;
					int pY = -1;
					int pX = -1;
					int pAngle = -1;
					int pAngleFrame = -1;
					// A block is a two-byte frame number, a one-byte command count, then that many
					// commands, each an opcode byte followed by its arguments.
					int frame = GLLib.h(command, offsets[i]);
					int cmdPtr = offsets[i] + 2;
					int objPtr = cmdPtr + 1;
					int cmdCount = command[cmdPtr];
					for (int j = 0; j < cmdCount; j++) {
						int op = command[objPtr++];
						// Opcodes 100 and up act only on their exact frame during a step; their
						// arguments are stepped over by table size in every case.
						if (op >= 100) {
							int slotOwner = index;
							int slot = slotSize(op);
							if (run && cur == frame) {
								if (op == 100) {
									actor.setTarget(GameManager.readShort(command, objPtr), GameManager.readShort(command, objPtr + 2), actor);
								} else if (op == 101) {
									short objId = GameManager.readShort(command, objPtr);
									short textRef = GameManager.readShort(command, objPtr + 2);
									short x = GameManager.readShort(command, objPtr + 4);
									short y = GameManager.readShort(command, objPtr + 6);
									short uid = GameManager.readShort(command, objPtr + 8);
									short dir = GameManager.readShort(command, objPtr + 10);
									short confId = GameManager.readShort(command, objPtr + 12);
									short showUi = GameManager.readShort(command, objPtr + 14);
									// take the first free slot
									for (int s = 0; s < 20; s++) {
										// A free slot has key -1; if all 20 are in use, the
										// request is dropped.
										if (slots[s][0] == -1) {
											slots[s][0] = objId;
											slots[s][1] = textRef;
											slots[s][2] = x;
											slots[s][3] = y;
											slots[s][4] = uid;
											slots[s][5] = dir << 12;
											slots[s][6] = confId << 12;
											slots[s][7] = showUi;
											slots[s][8] = GameManager.frameCount;
											slots[s][9] = slotOwner;
											slots[s][10] = 0;
											slots[s][11] = GameManager.frameCount;
											// Duration -1 makes the slot wait with no time limit
											// and blocks clearSlots.
											if (y == -1) {
												blockingOwner = slotOwner;
											}
											break;
										}
									}
								} else if (op == 102) {
									short id = GameManager.readShort(command, objPtr);
									short display = GameManager.readShort(command, objPtr + 2);
									short flagA = GameManager.readShort(command, objPtr + 4);
									short flagB = GameManager.readShort(command, objPtr + 6);
									short style = GameManager.readShort(command, objPtr + 8);
									GameObject target2 = GameObject.findEntityById(id);
									int dialogStyle = 1;
									if (style == 1) {
										dialogStyle = 1;
									} else if (style == 2) {
										dialogStyle = 4;
									} else if (style == 3) {
										dialogStyle = 12345;
									} else {
										dialogStyle = 16416;
									}
									// Any open dialog is closed first, so at most one is shown;
									// during a skip none is opened in its place.
									if (DialogPlayer.instance != null) {
										DialogPlayer.instance.free();
										DialogPlayer.instance = null;
									}
									if (!held) {
										DialogPlayer.instance = new DialogPlayer();
										// Without a speaker object the dialog uses text 54 at
										// position 153, 330; with one it uses text 55 and no
										// offset.
										if (target2 == null) {
											DialogPlayer.instance.start(target2, GameManager.texts[54], display, flagA, flagB, dialogStyle, 153, 330);
										} else {
											DialogPlayer.instance.start(target2, GameManager.texts[55], display, flagA, flagB, dialogStyle, 0, 0);
										}
										DialogPlayer.active = true;
										dialogPending = true;
									}
								} else if (op == 103) {
									short objId2 = GameManager.readShort(command, objPtr);
									short cmd = GameManager.readShort(command, objPtr + 2);
									short value = GameManager.readShort(command, objPtr + 4);
									GameObject object2 = GameObject.findEntityById(objId2);
									if (object2 != null) {
										if (object2.type == 16 && object2.params[7] == 154) {
											object2 = PlayScreen.instance;
										}
										// cmd picks the action and value is its argument; under
										// cmd 1, each value toggles, sets or clears a single flag
										// or calls one method.
										if (cmd == 0) {
											if (value >= 0) {
												object2.setState(value);
											}
										} else if (cmd == 1) {
											if (value == 0) {
												if (object2.hasFlag(128)) {
													object2.clearFlag2(128);
												} else {
													object2.setFlag(128);
												}
											} else if (value == 1) {
												if (object2.hasFlag(16)) {
													object2.clearFlag2(16);
												} else {
													object2.setFlag(16);
												}
											} else if (value == 2) {
												object2.deactivate();
											} else if (value == 3) {
												if (object2.hasFlag(64)) {
													object2.clearFlag2(64);
												} else {
													object2.setFlag(64);
												}
											} else if (value == 4) {
												object2.activate();
												object2.setFlag(12);
											} else if (value == 5) {
												// frozen: the animation stops (commit advances it
												// only while bit 131072 is set)
												object2.clearFlag2(131072);
											} else if (value == 6) {
												object2.setFlag(131072);
											}
										} else if (cmd == 2) {
											// restart: the object's reset event
											object2.handleEvent(-2, -1, -1);
										} else if (cmd == 3) {
											// Selecting -1 and then the saved animation id applies
											// the current animation again.
											int state = object2.getAnimId();
											object2.selectAnimation(-1, 1);
											object2.selectAnimation(state, 1);
										} else if (cmd == 4) {
											if (value == 0) {
												object2.clearFlag2(16777216);
											} else {
												object2.setFlag(16777216);
											}
										} else if (cmd == 5) {
											// Clears bit number value of params[0]; for example
											// value 3 clears 8.
											object2.params[0] = object2.params[0] & ~(1 << value);
										} else if (cmd == 9) {
											if (value == 0) {
												object2.clearFlag2(2097152);
											} else {
												object2.setFlag(2097152);
											}
										} else if (cmd == 6) {
											// Values are given in whole units and stored shifted
											// left by 8.
											object2.baseX = value << 8;
											if (object2 == PlayScreen.instance) {
												PlayScreen.baseSpeed = object2.baseX;
											}
										} else if (cmd == 7) {
											object2.baseY = value << 8;
										}
									}
								} else if (op == 104) {
									short durationUnits = GameManager.readShort(command, objPtr);
									short offset = GameManager.readShort(command, objPtr + 2);
									GameManager.setFadeDuration(durationUnits);
									GameManager.setFadeOffset(offset);
								} else if (op == 105) {
									short localId = GameManager.readShort(command, objPtr);
									short x = GameManager.readShort(command, objPtr + 2);
									short refId = GameManager.readShort(command, objPtr + 4);
									// (refId << 8) / 32 equals refId * 8; for example refId 4 adds
									// 32 to the reference object's x.
									int offX = (refId << 8) / 32;
									GameObject object2 = GameObject.findEntityById(localId);
									object2.setX(offX + GameObject.findEntityById(x).posX2);
								} else if (op == 106) {
									short localId = GameManager.readShort(command, objPtr);
									short x = GameManager.readShort(command, objPtr + 2);
									short refId = GameManager.readShort(command, objPtr + 4);
									int offY = (refId << 8) / 32;
									GameObject object2 = GameObject.findEntityById(localId);
									object2.setY(offY + GameObject.findEntityById(x).posY2);
								} else if (op == 107) {
									short actionId = GameManager.readShort(command, objPtr);
									actor.setState(actionId);
								} else if (op == 108) {
									short portalA = GameManager.readShort(command, objPtr);
									short portalB = GameManager.readShort(command, objPtr + 2);
									short portalC = GameManager.readShort(command, objPtr + 4);
									// Sets up a room change; warpTimer restarts at 0.
									GameManager.warpRoom = GameManager.findRoom(portalA);
									GameManager.warpX = portalB;
									GameManager.warpY = portalC;
									short portalD = GameManager.readShort(command, objPtr + 6);
									GameManager.warpDirection = portalD;
									GameManager.warpTimer = 0;
								} else if (op == 110) {
									short flagId = GameManager.readShort(command, objPtr);
									GameManager.runEvent(flagId);
								} else if (op == 111) {
									short idA = GameManager.readShort(command, objPtr);
									short idB = GameManager.readShort(command, objPtr + 2);
									GameObject targetActor = GameObject.findEntity(idA, phase);
									if (targetActor != null) {
										targetActor.setState(idB);
									}
								} else if (op == 112) {
									GameManager.readShort(command, objPtr);
									GameObject.findEntityById(GameManager.readShort(command, objPtr + 2));
								} else if (op == 113) {
									short tx = GameManager.readShort(command, objPtr);
									short ty = GameManager.readShort(command, objPtr + 2);
									short tz = GameManager.readShort(command, objPtr + 4);
									int x = tx << 8;
									int y = ty << 8;
									int z = tz << 8;
									// Positions are compared and stored shifted left by 8, and
									// nothing is written when all three already match.
									if (x != actor.posX2 || y != actor.posY2 || z != actor.posZ) {
										actor.setX(x);
										actor.setY(y);
										if (z != actor.posZ) {
											actor.posZ = z;
										}
									}
								} else if (op == 117) {
									GameManager.readShort(command, objPtr);
									short hide = GameManager.readShort(command, objPtr + 2);
									PlayScreen.instance.setHidden(hide != 0);
								} else if ((op == 109 && !held) || op == 115) {
									short posX = GameManager.readShort(command, objPtr);
									short posY = GameManager.readShort(command, objPtr + 2);
									if (GameManager.isInvertedVariable(posX)) {
										GameManager.variableCleared = posY == 0;
										GameManager.setVariable(posX, GameManager.variableCleared ? 0 : 1);
									} else {
										GameManager.setVariable(posX, posY);
									}
								}
							}
							objPtr += slot;
						} else {
							switch (op) {
								case 11:
								case 12:
								case 21:
								case 41:
								case 61: {
									// position keyframe
									int levelOffset = GameManager.levelInfo.offsetY;
									int value2 = GLLib.h(command, objPtr);
									objPtr += 2;
									// The y value has the level's offsetY added and is then cut to
									// 16 bits.
									int value3 = (short) (levelOffset + GLLib.h(command, objPtr));
									objPtr += 2;
									// Only keyframes at or after the current frame set a target; a
									// later one in the same block overwrites an earlier one.
									if (cur <= frame) {
										// Opcode 12 values are relative, with 400 and 240
										// subtracted first; opcodes 11 and 12 are then rescaled
										// with screenParams 7 to 10.
										if (op == 12) {
											value2 -= 400;
											value3 -= 240;
										}
										if (op == 11 || op == 12) {
											value2 = GameManager.rescale(value2, GameManager.screenParams[7], GameManager.screenParams[8]);
											value3 = GameManager.rescale(value3, GameManager.screenParams[9], GameManager.screenParams[10]);
										}
										pX = value2;
										pY = value3;
										pFrameNum = frame;
									}
									break;
								}
								case 22:
								case 42:
								case 62:
									// The animation change applies once its block's frame is
									// reached; otherwise its four argument bytes are just stepped
									// over.
									if (run) {
										if (frame <= cur) {
											short idz = GLLib.h(command, objPtr);
											objPtr += 2;
											short rot = GLLib.h(command, objPtr);
											objPtr += 2;
											if (actor != null) {
												int dirz = 1;
												if (rot == 1) {
													dirz = -1;
												}
												if (actor.animation != null) {
													actor.selectAnimation(idz, dirz);
												}
												actor.tickRemainder = 62;
											}
										} else {
											objPtr += 4;
										}
									} else {
										objPtr += 4;
									}
									break;
								case 23:
								case 63:
								case 24:
								case 64:
									if (run) {
										if (frame <= cur && actor != null) {
											int v0 = command[objPtr];
											int v1 = command[objPtr + 1];
											int v2 = command[objPtr + 2];
											int v3 = command[objPtr + 3];
											// The first three bytes each enable one bit (1, 2, 16)
											// when nonzero, and the fourth enables 131072 when
											// zero. For example bytes 1, 0, 0, 0 give 1 | 131072 =
											// 131073; opcodes 23 and 63 set this mask, 24 and 64
											// clear it.
											int mask = (v0 == 0 ? 0 : 1) | (v1 == 0 ? 0 : 2) | (v2 == 0 ? 0 : 16) | (v3 == 0 ? 131072 : 0);
											if (op == 24 || op == 64) {
												actor.flags = actor.flags & ~mask;
											} else {
												actor.flags = actor.flags | mask;
											}
											// align follows the two low flag bits after every
											// change.
											actor.align = actor.flags & 3;
										}
										objPtr += 4;
									} else {
										objPtr += 4;
									}
									break;
								case 25:
									objPtr += 4;
									break;
								case 26:
									// angle keyframe
									if (cur <= frame) {
										pAngle = GLLib.aX(GLLib.h(command, objPtr));
										pAngleFrame = frame;
									}
									objPtr += 2;
									break;
								case 44:
								case 45:
								case 46:
								case 47:
								case 48:
								case 49:
									// one to three short arguments; 44-46 first name an object
									if (run) {
										if (op <= 46) {
											int low = command[objPtr] & 0xff;
											int objectId = ((command[objPtr + 1] & 0xff) << 8) + low;
											objPtr += 2;
											if (target != null) {
												extra = target;
											} else {
												extra = GameObject.findEntity(objectId, phase);
											}
										}
										// The operand count is id + 1: 44 and 47 take one short,
										// 45 and 48 two, 46 and 49 three.
										int shared = op - 44;
										int id = shared % 3;
										short opt1 = -1;
										short opt2 = -1;
										short opt3 = -1;
										if (id >= 0) {
											opt1 = GLLib.h(command, objPtr);
											objPtr += 2;
										}
										if (id >= 1) {
											opt2 = GLLib.h(command, objPtr);
											objPtr += 2;
										}
										if (id >= 2) {
											opt3 = GLLib.h(command, objPtr);
											objPtr += 2;
										}
										// When an object resolves for 44 to 46, the command is
										// read without acting, which is always the case when
										// target is set.
										if (extra != null) {
											extra = null;
											break;
										}
										// Actions run only when the block's frame equals cur.
										if (frame == cur) {
											if (id == 0) {
												// Sub-commands of 44 and 47 drive global game state;
												// values not listed do nothing.
												if (opt1 == 0) {
													PlayScreen.instance.setState(1, 1);
													PlayScreen.instance.children[0] = null;
												} else if (opt1 == 1) {
													GameManager.enableControls();
												} else if (opt1 == 2) {
													GameManager.disableControls();
												} else if (opt1 == 3) {
													GameManager.showInterface();
												} else if (opt1 == 4) {
													GameManager.hideInterface();
												} else if (opt1 == 5) {
													if (GameManager.isFeatureOn(5)) {
														PlayScreen.instance.children[23].selectAnimation(54, 1);
														GameManager.featureCounter = 0;
													}
													// Sub-command 5 re-bases the distance counters at
													// PlayScreen.instance's current tile and recomputes
													// distanceRatio as the remaining level length
													// divided by 372.
													int base = PlayScreen.distanceBase.getValue();
													PlayScreen.distanceStart.setValue(PlayScreen.roundToTile(PlayScreen.instance.posX2) + base);
													PlayScreen.scoreB.setValue(0);
													PlayScreen.scoreC.setValue(0);
													GameManager.levelLength.add(-PlayScreen.distanceStart.getValue());
													GameManager.distanceRatio = GameManager.levelLength.getValue() / 372;
													PlayScreen.comboCount = 0;
													PlayScreen.scoreBonus = 0;
													PlayScreen.collectedFlag = false;
												} else if (opt1 == 6) {
													GameManager.refreshState();
												} else if (opt1 == 7) {
													looping = true;
												} else if (opt1 == 8) {
													looping = false;
												} else if (opt1 == 10) {
													GameManager.levelInfo.frozen = true;
												} else if (opt1 == 11) {
													GameManager.levelInfo.frozen = false;
												} else if (opt1 == 12) {
													GameManager.applyPreset(GameManager.presets[2], 6);
													GameManager.warningActive = false;
													if (GameManager.canReport() && !held) {
														GameManager.report(52245, 132043);
														GameManager.lastReportTime = GLLib.dW();
													}
													GameManager.needsRefresh = true;
												} else if (opt1 == 13) {
													GameManager.interfaceHidden = true;
													GameManager.hideInterface();
												} else if (opt1 == 14) {
													GameManager.interfaceHidden = false;
													GameManager.showInterface();
												} else if (opt1 == 15) {
													GameManager.resetView();
												} else if (opt1 == 22) {
													dialogPending = true;
												} else if (opt1 == 29) {
													GameManager.startOverlay();
												} else if (opt1 == 30) {
													GameManager.stopOverlay();
												} else if (opt1 == 31) {
													PlayScreen.instance.setState(2, 17);
													PlayScreen.instance.baseY = PlayScreen.baseSpeed;
													PlayScreen.instance.setOffset(0, 512);
												} else if (opt1 == 35) {
													GameManager.effectToggle = !GameManager.effectToggle;
												} else if (opt1 == 36) {
													PlayScreen.instance.setFlag(268435456);
												} else if (opt1 == 37) {
													PlayScreen.instance.clearFlag2(268435456);
												}
											}
											// Methods of 45 and 48 take opt2 as their argument.
											if (id == 1) {
												int method = opt1;
												if (method == 0) {
													boolean locked = opt2 == 1;
													if (locked) {
														flags |= 1;
													} else {
														flags &= -2;
													}
												} else if (method == 1) {
													boolean locked = opt2 == 1;
													if (locked) {
														flags |= 2;
													} else {
														flags &= -3;
													}
												} else if (method == 2) {
													Actor.shakeCamera(2, 4, opt2);
												} else if (method == 3) {
													if (!held) {
														GameManager.setScriptParam(opt2);
													}
												} else if (method == 4) {
													boolean locked = opt2 == 1;
													if (locked) {
														flags |= 4;
													} else {
														flags &= -5;
													}
												} else if (method == 5) {
													// start another script in parallel
													int nextSeq = opt2;
													// The new script starts at once in a new Hud with
													// this script's phase and no target, and joins the
													// ten-entry queue.
													int scriptIndex = Hud.makeKey(nextSeq, phase);
													if (scriptIndex != -1) {
														Hud hud = new Hud();
														hud.phase = phase;
														hud.begin(scriptIndex, null);
														hud.resume();
														queue[queueSize++] = hud;
													}
												} else if (method == 9) {
													GameManager.soundRequested = true;
													GameManager.requestedSound = opt2;
												} else if (method == 10) {
													Actor.followEnabled = opt2 == 1;
													if (!Actor.followEnabled) {
														GameObject.followId = 0;
													}
												} else if (method == 11) {
													GameObject.followId = opt2;
												}
											}
											if (id == 2) {
												int method3 = opt1;
												// Methods of 46 and 49 use opt2 and opt3.
												if (method3 == 1) {
													int levelOffset = GameManager.levelInfo.offsetY;
													// Both values are stored shifted left by 8; the
													// second has offsetY added first.
													PlayScreen.coinCount2 = opt2 << 8;
													PlayScreen.gemCount2 = (levelOffset + opt3) << 8;
												} else if (method3 == 2) {
													PlayScreen.instance.setFrameAction(opt2, opt3);
												} else if (method3 == 3) {
													int[] vars = PlayScreen.instance.params;
													vars[65] = GLLib.x((short) opt2, (short) opt3);
												} else if (method3 == 4) {
													GameManager.showEffect((short) opt2, (short) opt3, (short) opt3, 0, 0, GameManager.screenWidth(), GameManager.screenHeight());
												} else if (method3 == 5) {
													PlayScreen.placeMarker(opt2, opt3);
													PlayScreen.markerOwner = -1;
												}
											}
										}
									} else {
										// Without a step only the argument bytes are passed over:
										// 2 for the object id on 44 to 46, plus 2 per operand, for
										// example 6 for opcode 45.
										objPtr += (op <= 46 ? 2 : 0) + ((op - 44) % 3 + 1) * 2;
									}
									break;
							}
						}
					}
					// A block whose frame has been reached is consumed. One still ahead is read
					// again on each step until its frame comes, which is how its keyframes keep
					// feeding interpolation.
					if (run) {
						if (frame == cur) {
							offsets[i] = objPtr;
						} else if (frame < cur) {
							offsets[i] = objPtr;
						}
					}
					// Rows already exhausted never reach this point, so allDone stays true only if
					// every row has now run out.
					if (offsets[i] >= command.length - 2) {
						allDone &= true;
					} else {
						allDone &= false;
					}
					// Each target is approached by an equal share of the remaining gap per frame,
					// the gap divided by frames left plus one, then scaled by the speed
					// percentage.
					if (pFrameNum >= 0) {
						int percBackup = 100;
						if (GameManager.speedScaled) {
							percBackup = GameManager.speedPercent;
						}
						if (obj == 1) {
							// camera row
							Actor.baseSpeed = ((pX - Actor.cameraX) / (pFrameNum - cur + 1) * percBackup) / 100;
							Actor.baseY3 = ((pY - Actor.cameraY) / (pFrameNum - cur + 1) * percBackup) / 100;
							// The camera is placed linearly between the segment start and the
							// keyframe. Example: lastEnd -1, lastX 0, target 100 at frame 4 and
							// cur 1 give (1 + 1) * 100 / 5 = 40.
							if (lastEnd != pFrameNum) {
								int prevX = Actor.cameraX;
								int prevY = Actor.cameraY;
								int nx = (((cur - lastEnd) * (pX - lastX)) / (pFrameNum - lastEnd));
								int ny = (((cur - lastEnd) * (pY - lastY)) / (pFrameNum - lastEnd));

								Actor.cameraX = lastX + nx;
								Actor.cameraY = lastY + ny;

								// At scaled speed the camera covers only that percentage of this
								// step's move.
								if (GameManager.speedScaled) {
									Actor.cameraX = prevX + ((Actor.cameraX - prevX) * percBackup / 100);
									Actor.cameraY = prevY + ((Actor.cameraY - prevY) * percBackup / 100);
									Actor.baseSpeed = ((Actor.cameraX - prevX) * percBackup) / 100;
									Actor.baseY3 = ((Actor.cameraY - prevY) * percBackup) / 100;
								}
								Actor.setCameraTarget(Actor.cameraX, Actor.cameraY, 0, 3);
								// Reaching the keyframe makes it the start of the next segment.
								if (cur == pFrameNum) {
									lastX = Actor.cameraX;
									lastY = Actor.cameraY;
									lastEnd = pFrameNum;
								}
							}
						} else if (actor != null) {
							// Positions are stored shifted left by 8. Example: target 120, current
							// 100, keyframe at frame 5 and cur 1 give 20 / 5 = 4 units per step,
							// added as 4 << 8.
							int dx = ((pX - (actor.posX2 >> 8)) / (pFrameNum - cur + 1) * percBackup) / 100;
							int dy = ((pY - (actor.posY2 >> 8)) / (pFrameNum - cur + 1) * percBackup) / 100;
							if ((flags & 1) == 0) {
								actor.posX2 += dx << 8;
							}
							if ((flags & 2) == 0) {
								actor.setY(actor.posY2 + (dy << 8));
							}
						}
					}
					if (pAngleFrame >= 0 && actor != null) {
						// The angle closes the same share of its gap on each frame.
						int da = (pAngle - actor.angle) / (pAngleFrame - cur + 1);
						if (GameManager.speedScaled) {
							da = (da * GameManager.speedPercent) / 100;
						}
						actor.angle += da;
					}
				}
			}
			// Only the slots owned by this script are checked; the first one that resolves sets
			// flag and ends the search with s pointing at it.
			int owner = index;
			boolean flag = false;
			int s = 0;
			for (s = 0; s < 20; s++) {
				if (slots[s][9] == owner && slots[s][0] != -1) {
					// A slot keeps waiting while its duration in frames has not elapsed, or
					// forever for -1, but never once the script has run out.
					boolean finishedButWaiting = GameManager.frameCount - slots[s][8] < slots[s][3];
					finishedButWaiting |= slots[s][3] == -1;
					finishedButWaiting &= !allDone;
					int kind = slots[s][4];
					int slotType = slots[s][1];
					// Type 1 slots already marked with state bit 1 skip the handling of
					// PlayScreen.instance and its linked object below.
					boolean scripted = slotType == 1 && (slots[s][10] & 1) != 0;
					switch (slotType) {
					case 0:
					case 1:
						PlayScreen actorScreen = PlayScreen.instance;
						if (finishedButWaiting) {
							// On frames after its creation, the slot holds the linked object still
							// and, for kind 1, places it at PlayScreen.instance's position plus
							// the slot offsets.
							if (slots[s][8] != GameManager.frameCount) {
								if (!scripted) {
									if (actorScreen.getLinked() != null) {
										actorScreen.getLinked().clearMove();
									}
									if (1 == kind && actorScreen.getLinked() != null) {
										actorScreen.getLinked().setPosition2(actorScreen.posX2 + slots[s][5], actorScreen.posY2 + slots[s][6]);
									}
								}
							} else {
								if (kind == 0 || 1 == kind || 2 == kind) {
									GameManager.animLocked = true;
									GameManager.idleState = 0;
									int animSet = 30;
									// The result of GLLib.v(0, 3) picks the animation: 2 gives 38,
									// 1 gives 27, and anything else keeps 30.
									int r = GLLib.v(0, 3);
									if (r == 2) {
										animSet = 38;
									} else if (r == 1) {
										animSet = 27;
									}
									PlayScreen.instance.selectAnimation(animSet, -1);
									GameManager.idleTimer = 0;
								} else {
									int sinkIndex = Actor.getTileAttr(actorScreen.type, 5);
									sinkIndex += 0;
									actorScreen.children[sinkIndex] = null;
								}
							}
							if (!scripted) {
								// The slot keeps waiting unless the event for its key bit is
								// consumed or checkAnimation accepts the current animation group;
								// otherwise it resolves, gets state bit 1, and the linked object
								// is attached.
								if (!GameObject.consumeEvents(1 << slots[s][2], false)) {
									int energy = PlayScreen.animationGroup(PlayScreen.instance.getAnimation());
									if (!GameManager.checkAnimation(energy)) {
										break;
									}
								}
								flag = true;
								GameManager.animLocked = false;
								GameManager.refreshInterface();
								slots[s][10] = slots[s][10] | 1;
								if (actorScreen.getLinked() != null) {
									Actor linked = actorScreen.getLinked();
									if (linked != null && linked.subState == 0 && !linked.isRefreshRequested()) {
										linked.setActionState(1);
									}
									actorScreen.attachLinked();
									flag = true;
								}
							}
						} else if (slotType == 1) {
							actorScreen.detachLinked();
							GameManager.animLocked = false;
							flag = true;
						} else if (actorScreen.getLinked() != null) {
							actorScreen.detachLinked();
							flag = true;
						}
						break;
					case 2:
						// Type 2 is a plain timer that resolves when waiting ends.
						if (finishedButWaiting) {
							break;
						}
						flag = true;
						break;
					case 3:
						if (finishedButWaiting) {
							// Type 3 needs repeated presses, since each consumed key event
							// restarts a 16-frame window. Example: a last press at frame 100 keeps
							// it waiting through frame 115; with no press by frame 116 the hold is
							// released and the slot resolves.
							boolean released = GameManager.frameCount - slots[s][11] < 16;
							if (released & finishedButWaiting) {
								if (slots[s][8] != GameManager.frameCount && 1 == kind) {
									PlayScreen.pointAt(PlayScreen.instance.posX2 + slots[s][5], PlayScreen.instance.posY2 + slots[s][6]);
								}
								if (GameObject.consumeEvents(1 << slots[s][2], false)) {
									slots[s][11] = GameManager.frameCount;
								}
								break;
							}
							PlayScreen.instance.releaseHold();
						} else {
							// Ending by time or script end marks state bit 1, so the slot's main
							// key is followed.
							slots[s][10] = slots[s][10] | 1;
							PlayScreen.instance.releaseHold();
						}
						flag = true;
						break;
					default:
						break;
					}
				}
				if (flag) {
					break;
				}
			}
			if (flag) {
				// The main key is used when state bit 1 is set; an unmarked slot with a positive
				// alternate key follows that key instead, as when a type 3 slot's presses stop.
				int chainedIndex = slots[s][0];
				if (slots[s][7] > 0 && (slots[s][10] & 1) == 0) {
					chainedIndex = slots[s][7];
				}
				// A key with no script gives -1, so nothing is chained.
				pendingIndex = findIndex(chainedIndex);
				if (pendingIndex < 0) {
					pendingIndex = -1;
				}
				// The blocking owner is released first so that clearSlots really frees this
				// owner's slots.
				if (blockingOwner > 0) {
					blockingOwner = -1;
				}
				clearSlots(slots[s][9], false);
			}
			// With every row exhausted, the script ends or, if looping, restarts.
			if (allDone) {
				reset(false);
			}
			// The running script is force-ended and the chosen one starts in this same Hud at
			// frame 0; held is restored, so a skip runs on through chained scripts.
			if (pendingIndex != -1) {
				boolean wasHeld = held;
				reset(true);
				begin(pendingIndex, null);
				resume();
				held = wasHeld;
				pendingIndex = -1;
			}
		}
	}

}
