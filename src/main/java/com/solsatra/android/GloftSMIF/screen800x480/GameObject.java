/*
 * Defines the game's world object and the static registries every object lives in. Short records,
 * from level data or the create helpers, become objects through createEntity and init, which size
 * params and children from the offset tables the static initializer builds, and the object is
 * stored in one of several fixed-capacity lists. Each frame updateWorld drops objects marked for
 * removal, switches map sections once the camera has passed one, and rebuilds the draw list
 * allActors and the update list. updateAll() paints the first under the zoom fade and
 * updateSubObjects ticks the second, while widgets resolve their text through state-dependent
 * resolvers before render or paint draws it.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

import java.lang.reflect.Array;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Font;

public class GameObject extends SoundManager {
	/**
	 * Number of filled slots at the front of entities. registerEntity appends at this index,
	 * compactMainObjects shrinks it and clearAllLists sets it to zero.
	 */
	static int entityCount;
	/**
	 * Reset to zero together with secondaryButtons by clearSecondaryButtons.
	 */
	static int spawnCount;
	/**
	 * Length of the draw list allActors. insertSorted raises it, prepareDrawLists and
	 * clearAllLists set it back to zero, and updateAll() paints that many entries.
	 */
	static int listCount;
	private static boolean debugMode;
	/**
	 * Static flag word tested by isFlagSet and cleared by clearFlag. setPaused sets bit 4, and
	 * loadInputState reads bits 8, 16, 128 and 512 before clearing all four with the mask 664.
	 */
	private static int flagBits;
	/**
	 * Fill count of decorEntities for enqueue, which stores at this index and then raises it;
	 * clearDecorEntities sets it to zero.
	 */
	static int frameTick;
	public static boolean hasKeyA;
	public static boolean canUseA;
	public static boolean showHud;
	static int layerPeriodX;
	static int layerPeriodY;
	/**
	 * Filled slots of cells. createEntity with list 1 appends here and clearStageObjects sets it
	 * to zero.
	 */
	static int cellCount;
	/**
	 * Filled slots of overlayEntities, capped at 40 by addOverlay.
	 */
	private static int overlayCount;
	/**
	 * Length of this frame's textEntities. updateWorld sets it to zero and then counts the visible
	 * type 66 objects it stores; createEntity with list 3 also appends.
	 */
	static int textCount;
	/**
	 * Length of this frame's buttonEntities. updateWorld refills it with visible type 65 objects,
	 * and createEntity with list 5 appends.
	 */
	static int buttonCount;
	/**
	 * Fill count of hazardEntities for createEntity's list 4, reset by clearHazardEntities.
	 */
	static int hazardCount;
	/**
	 * Fill count of effectEntities for createEntity's list 6, reset by clearEffectEntities; the
	 * effect fade walks this many entries.
	 */
	static int effectCount;
	/**
	 * Count createEntity's list 7 uses to store into decorEntities.
	 */
	static int decorCount;
	/**
	 * Fill count of extraEntities, capped at 200 by addSpecial.
	 */
	public static int extraCount;
	/**
	 * Per-type params layout built by buildOffsetTables: 102 rows of 14 bytes, one row per type
	 * id. Byte g is the params index of group g's values, or -1 when the type lacks the group, and
	 * byte 13 is the params length init allocates.
	 */
	private static byte[] frameTableA;
	/**
	 * Same layout as frameTableA but for children slots, built from the y entries; byte 13 is the
	 * children length init allocates.
	 */
	private static byte[] frameTableB;
	/**
	 * Normally 0. hitTest sets it to Integer.MIN_VALUE, and paint then stores a measured text
	 * height here instead of drawing.
	 */
	private static int cachedIndex;
	/**
	 * Length of the update list reservedEntities that updateSubObjects runs; finalizeLists copies
	 * updateCount into it.
	 */
	private static int loadStage;
	static int pendingCount;
	private static int cachedTileBits;
	/**
	 * Frames left in the zoom fade. setCameraFocus sets it and updateAll() counts it down while
	 * moving currentFade toward fadeTarget.
	 */
	private static int fadeSteps;
	/**
	 * Icon sprite, animation 36 of spriteSheets[3], that paint creates on first need and
	 * repositions for each name text holding a %s marker.
	 */
	static SoundManager cachedView;
	/**
	 * Buffer buildDynamicText assembles the state-32 message in. It keeps its content between
	 * calls, so the message is only rebuilt while the buffer is empty.
	 */
	static StringBuffer debugText = new StringBuffer();
	public static boolean canUseB;
	private static boolean canPressA;
	private static boolean canPressB;
	private static boolean dirtyFlag;
	private static boolean inputLocked;
	/**
	 * Set by requestRefresh. The next compactMainObjects, run from updateWorld, removes the marked
	 * objects and clears it.
	 */
	private static boolean compactPending;
	public static boolean hudVisible;
	public static boolean menuVisible;
	public static boolean popupVisible;
	/**
	 * Set by paint on entry. getWidgetText clears it for shop names and descriptions, and while it
	 * is false paint adds no extra line spacing.
	 */
	private static boolean drawGate;
	static int menuItemCount;
	static int iconCount;
	static int secondaryCount;
	static int cameraOffset;
	private static SoundManager focusView;
	private static int pairCount;
	/**
	 * Copy of the rect drawSprite measured, put back when the frame has no bounds of its own.
	 */
	private static int[] savedRect = new int[4];
	/**
	 * Main object list, 1500 slots. findEntity's binary search expects it ordered by entityId with
	 * the -1 ids last, the order sortEntities produces and compactMainObjects keeps.
	 */
	static GameObject[] entities = new GameObject[1500];
	static GameObject[] itemEntities = new GameObject[200];
	private static GameObject[] reservedEntities = new GameObject[200];
	static byte[] flagBytes = new byte[100];
	public static int[] viewRect = new int[4];
	/**
	 * Stage widgets. The text resolvers, render and isSpecialObject pick particular widgets by
	 * their index here, so the order in which list-1 objects are created decides which widget gets
	 * which live text.
	 */
	static GameObject[] cells = new GameObject[225];
	private static GameObject[] overlayEntities = new GameObject[40];
	static int lastCameraX = 0;
	static int lastCameraY = 120;
	/**
	 * Refilled by updateWorld each frame with the visible type 66 objects; createEntity's list 3
	 * also appends. Entries past the new length are nulled by clearDeferredLists.
	 */
	static GameObject[] textEntities = new GameObject[200];
	/**
	 * Refilled by updateWorld each frame with the visible type 65 objects; createEntity's list 5
	 * also appends.
	 */
	static GameObject[] buttonEntities = new GameObject[200];
	static GameObject[] hazardEntities = new GameObject[200];
	static GameObject[] effectEntities = new GameObject[200];
	/**
	 * Filled by enqueue, counted by frameTick, and by createEntity's list 7, counted by
	 * decorCount. render and paint draw a highlight box around entry 9.
	 */
	static GameObject[] decorEntities = new GameObject[200];
	static GameObject[] extraEntities = new GameObject[200];
	static int[] layerA = new int[4];
	static int[] layerB = new int[4];
	static int[] layerC = new int[4];
	/**
	 * Shared output of traceLine: element 0 is the cell count and the cells follow, so each call
	 * overwrites the previous result.
	 */
	private static int[] pathBuffer = new int[100];
	/**
	 * Object stored by setTarget(int, int, GameObject) along with cameraOffset; one value shared
	 * by all objects.
	 */
	static GameObject playerEntity = null;
	private static GameObject[] markerEntities = new GameObject[6];
	/**
	 * Type 101 objects place themselves here at their attrs[4] index during init.
	 */
	static GameObject[] menuItems = new GameObject[30];
	static GameObject[] iconEntities = new GameObject[40];
	/**
	 * Widgets that resolveLabelByMode and isSpecialObject look up by the fixed indices 20 to 26.
	 */
	static GameObject[] secondaryButtons = new GameObject[200];
	private static int secondaryCapacity = 10;
	/**
	 * Ten rows of four ints, allocated in the static initializer.
	 */
	static int[][] pairTable;
	private static int pairCapacity;
	/**
	 * Thirteen feature groups, each a list of the type ids that have that group; buildFeatureMasks
	 * and buildOffsetTables both walk all 13.
	 */
	private static int[][] frameDescriptors;
	/**
	 * Thirteen (x, y) count pairs, one per group: the x count is how many params slots the group
	 * adds, the y count how many children slots.
	 */
	private static int[] frameCounts;
	/**
	 * Ten (id, x, y) triples: an id's x and y give the params and children offsets its group slots
	 * start from.
	 */
	private static int[] frameIndices;
	private static int[] excludedIds;
	private static int scrollX;
	private static int scrollY;
	public static int act;
	private static short[] shortTable;
	/**
	 * Set to 0 by updateAll() on every frame with no fade steps left; setCameraFocus compares it
	 * with fadeTarget.
	 */
	static int fadeBase;
	/**
	 * Zoom percent the fade moves currentFade toward.
	 */
	private static int fadeTarget;
	static int selectedIndex;
	private static int[] tempRect;
	/**
	 * Bit g of featureMasks[type] is set when the type belongs to group g; hasFeature reads it.
	 */
	private static int[] featureMasks;
	/**
	 * Anchor masks indexed by a widget's alignment attribute. As drawMenuText applies them, bit 1
	 * centres horizontally, bit 2 vertically, bit 8 aligns right and bit 32 aligns to the bottom.
	 */
	private static int[] alignFlags;
	/**
	 * Per-bundle Counters getWidgetText reads for the amount column in bundle mode.
	 */
	static Counter[] animClips;
	/**
	 * Per-bundle Counters getWidgetText reads for the price column in bundle mode.
	 */
	static Counter[] animBanks;
	/**
	 * Runtime strings for ids 2000 to 2166; setStringEntry writes and getStringById reads entry id
	 * - 2000.
	 */
	private static String[] stringTable;
	private static boolean drawEnabled;
	/**
	 * Nine Counters whose decoded values getScaledValue returns.
	 */
	static Counter[] fontBanks;
	/**
	 * Path segments {x1, y1, x2, y2} in the fixed-point units of posX2, kept ordered by x1 so
	 * findSegmentAt can stop at the first segment that starts right of the point.
	 */
	static int[][] pathPoints;
	/**
	 * Number of used entries in pathPoints and pathFlags; resetAll sets it to zero and shiftRects
	 * lowers it.
	 */
	private static int pathCount;
	/**
	 * Shape of each segment: 0 is flat at y1, 1 and 2 are sloped and interpolated by
	 * evaluateSegment.
	 */
	private static byte[] pathFlags;
	/**
	 * Object type taken from the record. init sets it to -1 for types it does not handle, and
	 * hasFeature treats -1 as having no features.
	 */
	int type;
	/**
	 * Per-frame movement step in fixed point. applyOffsets scales it by the game speed and adds it
	 * to the position; moveTowards uses it as scratch and leaves it at 0.
	 */
	int baseX;
	int baseY;
	/**
	 * Instance flag bits. Bits 0 and 1 also give the sprite transform (renderFrame and getBounds
	 * use flags & 3); the other bits set the draw, update and removal rules read across the class.
	 */
	int flags;
	int[] hitRect;
	/**
	 * Second flag word, tested by hasFlag2 and changed by addFlag and removeFlag.
	 */
	int extra;
	short[] attrs;               // 从文件读取的一条对象的short数据
	/**
	 * Linked objects. init sizes the array from byte 13 of frameTableB unless the type's case
	 * allocates its own.
	 */
	GameObject[] children;
	public static int[] collisionRect = new int[4];
	public Hud controller;
	/**
	 * Transform index passed to setTransform for the types that set it in init and
	 * updateAnimState.
	 */
	int animState;
	int posZ;
	/**
	 * Current position, fixed point with 8 fractional bits.
	 */
	// position in 1/256 pixel units
	int posX2;
	/**
	 * Y position in the same 1/256 pixel units as posX2.
	 */
	int posY2;
	/**
	 * Draw-order key: insertSorted and sortByLayer put lower layers first. init starts every
	 * object at 200 before the type's case overrides it.
	 */
	int layer;
	/**
	 * Frame rect of the current frame relative to the object, cached by getBounds.
	 */
	private int[] frameRect;
	/**
	 * Last text shown. setLabel also sets flag 0x1000000, after which render draws this text
	 * instead of looking one up.
	 */
	String label;
	/**
	 * Which map section the object belongs to. On a map switch updateWorld marks carried objects
	 * -1 and turns the section ahead into 0; findEntity and updateAll(true) select by it, and
	 * setSide stores 0 or 1.
	 */
	int activeFlag = 0;
	/**
	 * Id from the record, or -1 for objects made at runtime. findEntity searches by it, and
	 * requestRefresh picks its removal bit by whether it is -1.
	 */
	int entityId = -1;
	/**
	 * Velocity in fixed point; spawnChild stores its pixel velocity shifted left by 8.
	 */
	int velocityX = 0;
	int velocityY = 0;
	int accelX = 0;
	int accelY = 0;
	/**
	 * Frame id frameRect was last computed for, so getBounds recomputes only when the frame
	 * changes; the initial -1 forces the first computation.
	 */
	private int groupId = -1;
	/**
	 * params[2] as it was when the label last changed; paint compares the counter with it to start
	 * another pause.
	 */
	private int lastScroll = 0;

	static {
		// Array.newInstance with dims {10, 4} builds the same int[10][4] as a two-dimensional new
		// would.
		int[] dims = {10, 4};
		pairTable = (int[][]) Array.newInstance(int.class, dims);
		pairCapacity = 10;
		frameDescriptors = new int[][]{new int[0], {0}, {0, 35}, {101, 41}, {41, 16}, {0}, {0}, {0, 35}, new int[0], {16, 0},
				new int[0], {0}, {0}};
		frameCounts = new int[]{1, 2, 1, 0, 3, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1};
		frameIndices = new int[]{0, 67, 33, 101, 0, 0, 45, 0, 6, 44, 0, 1, 16, 10, 1, 41, 0, 1, 43, 1, 0, 35, 2, 0, 64, 14, 0, 66,
				14, 1};
		int[] reservedTable = {0, 1562, 1, 0, 10, 16, 44, 16, 45, 16, 41, 48, 43, 16, 35, 62, 16, 114};
		excludedIds = null;
		scrollX = 0;
		scrollY = 0;
		act = 0;
		shortTable = new short[]{1, 0, 7, 51, 8, 66, 7, 97, 3, 111, 6, 179, 4, 205, 5, 214, 7, 243, 8, 268, 9, 320, 10, 393};
		fadeBase = 100;
		fadeTarget = 100;
		selectedIndex = -1;
		tempRect = new int[4];
		// Entry i is the anchor mask for alignment attribute i. render and paint read
		// alignFlags[attrs[6]], so attrs[6] must stay below 9.
		alignFlags = new int[]{20, 6, 36, 17, 3, 33, 24, 10, 40};
		animClips = new Counter[6];
		animBanks = new Counter[6];
		stringTable = new String[167];
		drawEnabled = true;
		fontBanks = new Counter[9];
		// Room for 64 path segments; pathFlags has a matching 64 entries.
		pathPoints = new int[64][];
		pathCount = 0;
		pathFlags = new byte[64];
		allActors = new GameObject[200];
		entities = new GameObject[1500];
		// Each type's feature bits and its params and children slots come from the tables above.
		buildFeatureMasks();
		// Both builders read frameDescriptors, frameCounts and frameIndices, so they must run
		// after those assignments. init reads the tables buildOffsetTables fills to size params
		// and children.
		buildOffsetTables();
	}

	/**
	 * Sends the setup event -1 to the objects in entities. With true only those whose activeFlag
	 * is 1 are set up, as updateWorld does for the section it has just loaded.
	 */
	public static void updateAll(boolean onscreenOnly) {
		int idx = 0;

		GameObject item;
		for (; idx < entityCount; ++idx) {
			item = GameObject.entities[idx];
			if (!onscreenOnly || item.activeFlag == 1) {
				item.handleEvent(-1, 0, 0);
			}
		}

	}

	// listId selects the list the new object is stored in
	public static GameObject createEntity(int type, int listId, short[] data) {
		GameObject obj = null;
		Actor actor;
		// Lists: 0 the main entity list, 1 cells, 2 overlays, 3 text, 4 hazards, 5 buttons, 6
		// effects, 7 decor and 8 the extra list; any other id returns null. When a capped list is
		// full the object is still built and returned after GameManager.onOverflow runs, but it is
		// not stored.
		switch (listId) {
			case 0: {
				int kind = classifyType(type);
				// Kind 3 is the player. Only one is ever made: while PlayScreen.instance exists,
				// the call returns null and nothing is stored.
				if (kind == 3) {
					if (PlayScreen.instance == null) {
						PlayScreen player = new PlayScreen();
						obj = player;
						// init of type 0 stores the new object in PlayScreen.instance, which is
						// what makes later kind-3 requests return null.
						player.init(type, data);
						registerEntity(obj);
					}
					break;
				}
				// Kind 2 types (see classifyType) are built as Actor instances; kind 1 stays a
				// plain GameObject.
				if (kind == 2) {
					actor = new Actor();
					obj = actor;
					actor.init(type, data);
					registerEntity(obj);
					break;
				}
				obj = new GameObject();
				obj.init(type, data);
				// Type 63 objects are built and returned but kept out of entities, so the
				// per-frame list passes never reach them.
				if (type != 63) {
					registerEntity(obj);
				}
				break;
			}
			case 1:
				obj = new GameObject();
				obj.init(type, data);
				if (cellCount >= 225) {
					GameManager.onOverflow();
					break;
				}
				cells[cellCount++] = obj;
				break;
			case 2:
				if (classifyType(type) == 2) {
					actor = new Actor();
					obj = actor;
					actor.init(type, data);
					addOverlay(obj);
					break;
				}
				obj = new GameObject();
				obj.init(type, data);
				if (type != 63) {
					addOverlay(obj);
				}
				break;
			case 3:
				obj = new GameObject();
				obj.init(type, data);
				if (textCount >= 200) {
					GameManager.onOverflow();
					break;
				}
				textEntities[textCount++] = obj;
				break;
			case 4:
				obj = new GameObject();
				obj.init(type, data);
				if (hazardCount >= 200) {
					GameManager.onOverflow();
					break;
				}
				hazardEntities[hazardCount++] = obj;
				break;
			case 5:
				obj = new GameObject();
				obj.init(type, data);
				if (buttonCount >= 200) {
					GameManager.onOverflow();
					break;
				}
				buttonEntities[buttonCount++] = obj;
				break;
			case 6:
				obj = new GameObject();
				obj.init(type, data);
				if (effectCount >= 200) {
					GameManager.onOverflow();
					break;
				}
				effectEntities[effectCount++] = obj;
				break;
			case 7:
				obj = new GameObject();
				obj.init(type, data);
				if (decorCount >= 200) {
					GameManager.onOverflow();
					break;
				}
				decorEntities[decorCount++] = obj;
				break;
			case 8:
				obj = new GameObject();
				obj.init(type, data);
				addSpecial(obj);
				break;
			default:
				break;
		}
		return obj;
	}

	/**
	 * Builds a type-16 record and creates it through list 0, where classifyType(16) yields an
	 * Actor. The record holds the position in pixels, extra1 as sprite id, extra2 as animation id,
	 * spawnType at entry 7 and a layer one above this object's. After setup the child links back
	 * to this object in children[0] when setParent is true and starts one velocity step ahead:
	 * spawnX 25600 with vx 3 gives velocityX 768 and posX2 26368.
	 */
	private Actor spawnChild(int spawnType, int spawnX, int spawnY, int extra1, int extra2, int vx, int vy, boolean setParent) {
		GameObject self = this;
		int txt = 16;
		short[] lookup = new short[]{(short) txt, (short) -1, (short) (spawnX >> 8), (short) (spawnY >> 8), (short) extra1, (short) extra2, (short) 0, (short) spawnType, (short) (this.layer + 1), (short) -1, (short) 0};
		// The cast relies on createEntity returning an Actor for type 16; the call also registers
		// the child in entities.
		Actor actor = (Actor) createEntity(16, 0, lookup);
		actor.handleEvent(-1, 0, 0);
		actor.children[0] = setParent ? self : null;
		actor.velocityX = vx << 8;
		actor.velocityY = vy << 8;
		actor.attrs[2] = (short) (spawnX >> 8);
		actor.attrs[3] = (short) (spawnY >> 8);
		actor.posX2 = spawnX + (vx << 8);
		actor.posY2 = spawnY + (vy << 8);
		return actor;
	}

	/**
	 * Draws with the platform font (system face, bold, large) and uses the first argument as the
	 * colour, as getTintColor supplies it. Any exception from the font or the drawing calls is
	 * caught and the label is skipped for that frame.
	 */
	private static void drawLabel(int type, String message, int x, int y, int col) {
		try {
			GLLib.setFont(javax.microedition.lcdui.Font.getFont(0, 1, 16));
			GLLib.setColor(type);
			GLLib.drawString(message, x, y, col);
		} catch (Exception e) {
		}
	}


	/**
	 * Inserts into allActors before the first entry that should come after the object. Example:
	 * with entries (layer 100) and (layer 200, posY2 5000), an object of layer 200 and posY2 3000
	 * passes index 0, stops at index 1 and is inserted there, moving the other to index 2.
	 */
	private static void insertSorted(GameObject event) {
		// Holds the list below 199 entries; when it is full the object is not drawn this frame and
		// nothing reports it.
		if (listCount < 199) {
			int i = 0;

			GameObject entry;
			while (i < listCount) {
				entry = allActors[i];
				boolean cmp = false;
				// Keeps allActors ordered by layer, then by posY2. An object whose keys equal
				// an existing entry goes after it, so earlier inserts keep their place.
				if (event.layer < entry.layer) {
					cmp = true;
				} else if (event.layer == entry.layer && event.posY2 < entry.posY2) {
					cmp = true;
				}

				if (cmp) {
					insertAt(allActors, event, i, listCount);
					++listCount;
					return;
				}

				++i;
			}

			// No entry sorts after the object, so it is appended at the end.
			insertAt(allActors, event, listCount, listCount);
			++listCount;
		}
	}

	/**
	 * Paints text with the font at size + 54 in GameManager.fonts, anchored by alignFlags[align].
	 * measureText fills the shared maximum width and height the anchor arithmetic reads, so it
	 * must come first. Example: x 400 and a measured width of 120 with bit 1 set paint from x 340.
	 * With a scale other than 100 the scaled painter gets the anchored point less half the
	 * measured size, and the font's palette is put back afterwards.
	 */
	public static void drawMenuText(String text, int x, int y, int size, int colorIndex, int align, int scale) {
		SpriteFont font = GameManager.fonts[size + 54];
		int prevIndex = font.getCurrentPalette();
		font.setPalette(colorIndex);
		font.measureText(text, null);
		int flag = alignFlags[align];

		int paintX;
		if ((flag & 1) != 0) {
			paintX = x - SpriteFont.getMaxTextWidth() / 2;
		} else {
			paintX = x;
		}

		int paintY;
		if ((flag & 2) != 0) {
			paintY = y - SpriteFont.getMaxTextHeight() / 2;
		} else {
			paintY = y;
		}

		// Bits 8 and 32 are tested after the centring bits and override them when both are set.
		if ((flag & 8) != 0) {
			paintX = x - SpriteFont.getMaxTextWidth();
		}

		if ((flag & 32) != 0) {
			paintY = y - SpriteFont.getMaxTextHeight();
		}

		if (scale != 100) {
			font.paintTextScaled(GLLib.graphics, text, paintX - SpriteFont.getMaxTextWidth() / 2, paintY - SpriteFont.getMaxTextHeight() / 2, 0, scale);
		} else {
			font.paintText(GLLib.graphics, text, paintX, paintY, 0);
		}

		font.setPalette(prevIndex);
	}

	/**
	 * Nulls every slot of the array; the callers reset the matching count themselves.
	 */
	private static void clearEntries(GameObject[] list) {
		if (list != null) {
			int len = list.length;
			for (int i = 0; i < len; i++) {
				if (list[i] != null) {
					list[i] = null;
				}
			}
		}
	}

	private static void fillEntries(GameObject[] list, GameObject placeholder) {
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				list[i] = null;
			}
		}

	}


	/**
	 * Shifts entries index to count - 1 up by one and stores item at index. count is the current
	 * length, so list[count] must exist; insertSorted keeps it below 199 in a 200-slot array. An
	 * index outside the array leaves the list unchanged. Example: count 3 and index 1 move slots 2
	 * and 1 to 3 and 2, then write slot 1.
	 */
	private static void insertAt(GameObject[] list, GameObject item, int index, int count) {
		if (index >= 0 && index < list.length) {
			while (count > index) {
				list[count] = list[count - 1];
				--count;
			}

			list[index] = item;
		}
	}

	/**
	 * Binary search for an object whose entityId is id and whose activeFlag equals wantState. It
	 * expects entities sorted ascending by id with the -1 ids after them, as sortEntities leaves
	 * them. The upper bound min(entityCount - 1, id) assumes distinct non-negative ids, where id k
	 * sits at index k or lower. Example: ids 0, 3, 7, 9 searched for 7 start with right 3, try mid
	 * 1 (3 < 7, so left 2), then mid 2, a hit.
	 */
	static GameObject findEntity(int id, int wantState) {
		GameObject result = null;

		// Negative ids never match.
		if (id >= 0) {
			int right = GLLib.min(entityCount - 1, id);
			int left = 0;

			// binary search over the entities sorted by id
			while (left <= right) {
				int mid = (left + right) / 2;
				int e = entities[mid].entityId;
				// A -1 id is handled like a larger id, so the search moves left past the tail of
				// unnumbered objects.
				if (e != -1 && e <= id) {
					if (e < id) {
						left = mid + 1;
						continue;
					}

					// On an id match only the neighbours mid - 1 to mid + 1 are checked for the
					// wanted activeFlag, which covers up to three objects sharing the id; if none
					// has it the search ends with null.
					for (int i = mid - 1; i <= mid + 1; i++) {
						if (i >= 0 && i < entityCount && entities[i].entityId == id && entities[i].activeFlag == wantState) {
							return entities[i];
						}
					}

					return result;
				}

				right = mid - 1;
			}
		}

		return result;
	}

	/**
	 * Creates a type-101 object through list 0: init stores it in menuItems[a] and uses b as its
	 * layer. Its position is zero.
	 */
	private static void queueEvent(int a, int b) {
		short[] lookup = new short[]{(short) 101, (short) -1, (short) 0, (short) 0, (short) a, (short) b};
		createEntity(101, 0, lookup);
	}

	// octagonal approximation of the length of the vector (a, b)
	public static int approxDistance(int a, int b) {
		int result;
		// Computes a + b - min/2 - min/4 + min/8, about a + b less 5/8 of the smaller leg, with
		// shifts. Example: (3, 4) gives 7 - 1 - 0 + 0 = 6 against a true length of 5, and (100,
		// 100) gives 200 - 50 - 25 + 12 = 137 against 141.
		if (a == 0 && b == 0) {
			result = 0;
		} else {
			if (a < 0) {
				a = -a;
			}

			if (b < 0) {
				b = -b;
			}

			int minVal = a > b ? b : a;
			result = b + a - (minVal >> 1) - (minVal >> 2) + (minVal >> 3);
		}

		return result;
	}

	/**
	 * Same as getTileAttrB, the children layout.
	 */
	public static int getTileAttr(int row, int col) {
		return getTileAttrB(row, col);
	}

	/**
	 * row is a type id and col a group 0 to 12, or 13 for the total. Rows from 102 up, and any
	 * call before buildOffsetTables has run, give 0; col is not checked, and a col of 14 or more
	 * reads into the next row.
	 */
	public static int getTileAttrB(int row, int col) {
		return row < 102 && frameTableB != null ? frameTableB[row * 14 + col] : 0;
	}

	/**
	 * Same lookup in the params layout.
	 */
	public static int getTileAttrA(int row, int col) {
		return row < 102 && frameTableA != null ? frameTableA[row * 14 + col] : 0;
	}

	public static void setCameraFocus(int steps, int target) {
		if (fadeBase == 0 || fadeBase != fadeTarget || target != fadeTarget) {
			fadeTarget = target;
			fadeSteps = steps;
		}

	}

	public static GameObject createSpriteEntity(int x, int y) {
		short[] lookup = new short[]{(short) 100, (short) -1, (short) 0, (short) 0, (short) x, (short) y};
		GameObject obj = new GameObject();
		obj.init(100, lookup);
		return obj;
	}

	public static GameObject createTextEntity(int x, int y) {
		short[] lookup = new short[]{(short) 4, (short) -1, (short) 0, (short) 0, (short) 0, (short) x, (short) 3, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) y, (short) -1, (short) -1};
		GameObject obj = new GameObject();
		obj.init(4, lookup);
		return obj;
	}

	static int findSegmentAt(int x, int y) {
		for (int i = 0; i < pathCount; i++) {
			int[] seg = pathPoints[i];
			if (seg[0] > x) {
				break;
			}

			if (pointInRect(x, y, seg)) {
				if (isRectType(i)) {
					int sy = evaluateSegment(i, x);
					if (sy > y) {
						continue;
					}
				}

				if (Actor.recordTile) {
					Actor.lastTileValue = 1000;
				}

				return i;
			}
		}

		return -1;
	}

	static int evaluateSegment(int index, int x) {
		int y;
		int[] seg = pathPoints[index];
		switch (pathFlags[index]) {
			case 0:
				y = seg[1];
				break;
			case 1:
				y = seg[3] + (seg[1] - seg[3]) * (x - seg[0]) / (seg[2] - seg[0]);
				break;
			case 2:
				y = seg[1] + (seg[3] - seg[1]) * (x - seg[0]) / (seg[2] - seg[0]);
				break;
			default:
				y = -1;
				break;
		}

		return y;
	}

	static void registerEntity(GameObject entity) {
		if (entityCount < 1500) {
			entities[entityCount] = entity;
			entityCount++;
		}

	}

	// whether the segment (lx1, ly1)-(lx2, ly2) crosses the rectangle
	private boolean pointInQuad(int lx1, int ly1, int lx2, int ly2, int[] rect) {
		boolean result;
		if (rect != null && !isRectEmpty(rect)) {
			int rx1 = rect[0];
			int ry1 = rect[1];
			int rx2 = rect[2];
			int ry2 = rect[3];
			lx1 = roundToTile(lx1);
			ly1 = roundToTile(ly1);
			lx2 = roundToTile(lx2);
			ly2 = roundToTile(ly2);
			rx1 = roundToTile(rx1);
			ry1 = roundToTile(ry1);
			rx2 = roundToTile(rx2);
			ry2 = roundToTile(ry2);
			if (lx1 < rx1 && lx2 < rx1 || lx1 > rx2 && lx2 > rx2 || ly1 < ry1 && ly2 < ry1 || ly1 > ry2 && ly2 > ry2) {
				result = false;
			} else {
				int yd = ly2 - ly1;
				int xd = lx2 - lx1;
				int side1 = (rx1 - lx1) * yd - (ry1 - ly1) * xd;
				int side2 = (rx2 - lx1) * yd - (ry1 - ly1) * xd;
				int side3 = (rx2 - lx1) * yd - (ry2 - ly1) * xd;
				int side4 = (rx1 - lx1) * yd - (ry2 - ly1) * xd;
				// the line misses the rectangle when all corners lie on one side of it
				result = side1 < 0 && side2 < 0 && side3 < 0 && side4 < 0 ? false : side1 <= 0 || side2 <= 0 || side3 <= 0 || side4 <= 0;
			}
		} else {
			result = false;
		}

		return result;
	}

	private static void addOverlay(GameObject obj) {
		if (overlayCount >= 40) {
			GameManager.onOverflow();
		} else {
			overlayEntities[overlayCount++] = obj;
		}

	}

	static boolean pointInRect(int x, int y, int[] rect) {
		return rect != null && x >= rect[0] && x <= rect[2] && y >= rect[1] && y <= rect[3];
	}

	static boolean rectsOverlap(int[] rect1, int[] rect2) {
		return rect1[0] <= rect2[2] && rect1[2] >= rect2[0] && rect1[1] <= rect2[3] && rect1[3] >= rect2[1];
	}

	static GameObject findEntityById(int id) {
		return findEntity(id, 0);
	}

	static void sortEntities(int mode) {
		int count = entityCount - 1;

		for (int i = 0; i < count; ++i) {
			for (int j = i; j < entityCount; ++j) {
				if ((entities[i].entityId > entities[j].entityId || entities[i].entityId == -1) && entities[j].entityId != -1) {
					GameObject tmp = entities[i];
					entities[i] = entities[j];
					entities[j] = tmp;
				}
			}
		}

	}

	static GameObject findVisibleEntity(int entityId) {
		for (int i = 0; i < cellCount; i++) {
			if (cells[i].entityId == entityId) {
				return cells[i];
			}
		}

		return null;
	}

	static int indexOfVisible(int entityId) {
		for (int i = 0; i < cellCount; i++) {
			if (cells[i].entityId == entityId) {
				return i;
			}
		}

		return -1;
	}

	static int roundToTile(int fixedPoint) {
		return fixedPoint + 128 >> 8;
	}

	static int toFixed(int tile) {
		return tile << 8;
	}

	static void updateActiveEntities(int sourceEntityId) {
		for (int i = 0; i < entityCount; i++) {
			if (entities[i].activeFlag == 1) {
				entities[i].requestRefresh();
			}
		}

	}

	private static int classifyType(int type) {
		if (type == 0) {
			return 3;
		} else {
			return type != 201 && type != 41 && type != 43 && type != 61 && type != 10 && type != 16 && type != 35 && type != 64 && type != 65 && type != 66 ? 1 : 2;
		}
	}

	static boolean isFlagSet(int mask) {
		return (flagBits & mask) != 0;
	}

	static void clearFlag(int mask) {
		flagBits &= ~mask;
	}

	static void offsetAll(int dy) {
		int i;
		for (i = 0; i < entityCount; i++) {
			if (entities[i] != null) {

				entities[i].moveY(dy);

			}
		}

		for (i = 0; i < pathCount; i++) {
			pathPoints[i][1] += dy;
			pathPoints[i][3] += dy;
		}

	}

	private String resolveLabel(String fallback) {
		String result;
		if (GameManager.state == 44) {
			int i;
			if (GameManager.useFirstList) {
				for (i = 0; i < GameManager.firstCount; ++i) {
					if (this == GameManager.firstSlots[GameManager.firstStride * i + 1]) {
						attrs[16] = 1;
						result = GameManager.nameTable[0][i];
						return result;
					}

					if (this == GameManager.firstSlots[GameManager.firstStride * i + 2]) {
						attrs[16] = 1;
						result = GameManager.valueTable[0][i];
						return result;
					}

					if (this == GameManager.firstSlots[GameManager.firstStride * i + 3]) {
						if (GameManager.screenId == 17) {
							attrs[16] = -1;
						} else {
							attrs[16] = 1;
						}

						if (GameManager.screenId == 2) {
							result = (new StringBuffer(String.valueOf(GameManager.formatText(GLLib.getString(869), false)))).append(" ").append(GameManager.counts[0][i]).toString();
							return result;
						}

						if (GameManager.screenId == 17) {
							result = GameManager.localizeText((new StringBuffer(String.valueOf(GameManager.getString(869)))).append(GameManager.counts[0][i]).toString());
							return result;
						}

						result = (new StringBuffer(String.valueOf(GameManager.getString(869)))).append(GameManager.counts[0][i]).toString();
						return result;
					}
				}
			} else if (this != cells[17]) {
				for (i = 0; i < GameManager.secondCount; ++i) {
					if (this == GameManager.secondSlots[GameManager.secondStride * i + 1]) {
						attrs[16] = 1;
						result = GameManager.nameTable[1][i];
						return result;
					}

					if (this == GameManager.secondSlots[GameManager.secondStride * i + 2]) {
						attrs[16] = 1;
						result = GameManager.valueTable[1][i];
						return result;
					}

					if (this == GameManager.secondSlots[GameManager.secondStride * i + 3]) {
						if (GameManager.screenId == 17) {
							attrs[16] = -1;
						} else {
							attrs[16] = 1;
						}

						if (GameManager.screenId == 2) {
							result = (new StringBuffer(String.valueOf(GameManager.formatText(GLLib.getString(990), false)))).append(" ").append(GameManager.counts[1][i]).toString();
							return result;
						}

						if (GameManager.screenId == 17) {
							result = GameManager.localizeText((new StringBuffer(String.valueOf(GameManager.getString(990)))).append(GameManager.counts[1][i]).toString());
							return result;
						}

						result = (new StringBuffer(String.valueOf(GameManager.getString(990)))).append(GameManager.counts[1][i]).toString();
						return result;
					}

					if (this == GameManager.secondSlots[GameManager.secondStride * i + 6]) {
						result = (new StringBuffer(String.valueOf(GameManager.extraTable[1][(i << 1) + 1]))).toString();
						return result;
					}
				}
			} else {
				fallback = GameManager.emptyText;
			}
		} else {
			int i;
			if (GameManager.state == 52) {
				for (i = 0; i < ItemRegistry.getInstance().count(); ++i) {
					StoreItem item = ItemRegistry.getInstance().getItem(i);
					if (this == GameManager.secondSlots[GameManager.secondStride * i + 1]) {
						attrs[16] = 1;
						result = String.valueOf(item.itemId);
						return result;
					}

					if (this == GameManager.secondSlots[GameManager.secondStride * i + 2]) {
						attrs[16] = 1;
						result = item.itemName;
						return result;
					}

					if (this == GameManager.secondSlots[GameManager.secondStride * i + 3]) {
						if (GameManager.screenId == 17) {
							attrs[16] = -1;
						} else {
							attrs[16] = 1;
						}

						if (GameManager.screenId == 2) {
							result = (new StringBuffer(String.valueOf(GameManager.formatText(GLLib.getString(990), false)))).append(" ").append(item.itemCount).toString();
							return result;
						}

						if (GameManager.screenId == 17) {
							result = GameManager.localizeText((new StringBuffer(String.valueOf(GameManager.getString(990)))).append(item.itemCount).toString());
							return result;
						}

						result = (new StringBuffer(String.valueOf(GameManager.getString(990)))).append(item.itemCount).toString();
						return result;
					}

					if (this == GameManager.secondSlots[GameManager.secondStride * i + 6]) {
						result = (new StringBuffer(String.valueOf(item.itemPrice))).toString();
						return result;
					}
				}
			} else if (GameManager.state == 45) {
				UserProfileProvider[] profiles;
				if (GameManager.useMainItems) {
					profiles = GameManager.mainItems;
				} else {
					profiles = GameManager.altItems;
				}

				if (profiles != null) {
					for (i = 0; i < profiles.length; ++i) {
						if (this == GameManager.firstSlots[GameManager.slotTable.length * i / 2 + 2 + 6]) {
							result = GameManager.formatEntry(profiles[i]);
							return result;
						}
					}
				}
			}
		}

		return fallback;
	}

	public static boolean event04Pending;
	private static boolean event100Pending;
	private static int pendingTargetParam;
	private static boolean event10Pending;
	private static boolean event40Pending;
	private static boolean event02Pending;
	private static boolean event08Pending;
	private static boolean event80Pending;
	private static boolean event200Pending;
	public static boolean event20Pending;
	static GameObject[] hudButtons = new GameObject[200];
	static int currentFade;
	private static int pendingTarget;
	int[] bounds;                // 绘制时使用的水平裁剪范围

	private String adjustLabelText(String text) {
		if (GameManager.isLabelModeActive()) {
			if (GameManager.isLabelAltState()) {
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
		if (GameManager.state == 35 || GameManager.state == 34) {
			if (this == cells[6]) {
				text = GameManager.statusTextA;
				return text;
			} else if (this == cells[19]) {
				if (GameManager.isExtendedMode()) {
					text = (GameManager.formatNumber(PlayScreen.distance.getValue() / 32) + GameManager.getText(956));
				} else {
					text = GameManager.formatNumber(PlayScreen.scaledD());
				}
				return text;
			} else if (this == cells[8]) {
				text = GameManager.statusTextB;
				return text;
			} else if (this == cells[20]) {
				text = String.valueOf(GLLib.scale(PlayScreen.getLevelCounter(), GameManager.getLimitFor(GameManager.languageId)));
				return text;
			}
		}
		if (GameManager.state == 36) {
			if (this == cells[19]) {
				text = GameManager.getProgressText();
				return text;
			} else if (this == cells[20]) {
				text = GameManager.formatNumber(PlayScreen.computeScore());
				return text;
			} else if (this == cells[21]) {
				text = GameManager.getSummaryText();
				return text;
			}
		}
		if (GameManager.state == 48) {
			if (this == cells[15]) {
				text = GameManager.getProgressText();
				return text;
			} else if (this == cells[16]) {
				text = GameManager.formatNumber(PlayScreen.computeScore());
				return text;
			}
		}
		if (GameManager.state == 36 && GameManager.panelVisible) {
			if (!GameManager.isExtendedMode()) {
				if (this == secondaryButtons[20]) {
					text = GameManager.getProgressText();
					return text;
				} else if (this == secondaryButtons[21]) {
					text = GameManager.formatNumber(PlayScreen.computeScore());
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
					text = GameManager.formatNumber(PlayScreen.computeScore());
					return text;
				} else if (this == secondaryButtons[26]) {
					text = GameManager.getSummaryText();
					return text;
				}
			}
		}
		if (GameManager.state == 39) {
			if (this == cells[24]) {
				text = GameManager.getProgressText();
				return text;
			} else if (this == cells[25]) {
				text = GameManager.formatNumber(PlayScreen.computeScore());
				return text;
			} else if (this == cells[26]) {
				text = GameManager.getSummaryText();
				return text;
			}
		}
		if (GameManager.state == 37) {
			if (this == cells[50]) {
				text = GameManager.getSummaryText();
				return text;
			} else if (this == cells[51]) {
				text = GameManager.formatNumber(PlayScreen.computeScore());
				return text;
			} else if (this == cells[52]) {
				text = GameManager.getProgressText();
				return text;
			}
		}
		if (GameManager.state == 51) {
			if (this == cells[40]) {
				text = GameManager.getSummaryText();
				return text;
			} else if (this == cells[41]) {
				text = GameManager.formatNumber(PlayScreen.computeScore());
				return text;
			} else if (this == cells[42]) {
				text = GameManager.getProgressText();
				return text;
			}
		}
		if (GameManager.state == 23) {
			if (this == cells[34]) {
				text = GameManager.getProgressText();
				return text;
			} else if (this == cells[35]) {
				text = GameManager.formatNumber(PlayScreen.computeScore());
				return text;
			} else if (this == cells[36]) {
				text = GameManager.getSummaryText();
				return text;
			}
		}
		if (GameManager.state == 14) {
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
		if (GameManager.state == 32) {
			if (this == cells[9]) {
				if (GameManager.messageType == 18) {
					text = GameManager.getText(1080);
				}
			} else if (this == cells[5]) {
				if ((debugText).toString().equals("") || (GameManager.messageType >= 12 && GameManager.messageType <= 17) || GameManager.messageType == 18) {
					String s1;
					if (GameManager.languageId == 11 || GameManager.languageId == 2) {
						s1 = "%S0";
					} else {
						s1 = "%s0";
					}
					int k = -1;
					if (text != null) {
						k = text.indexOf("%");
					}
					int i1 = 0;
					if (k > 0) {
						(debugText).append(text.substring(0, k));
					}
					if (GameManager.messageType == 0) {
						i1 = (int) (GloftSMIF.game).getCurrentAmount();
						(debugText).append(GameManager.formatNumber(i1));
						(debugText).append("%I01");
						if (GameManager.languageId == 11 && k > 0 && k != text.length() - 1) {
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
						if (k > 0 && k != text.length() - 1) {
							(debugText).append(text.substring(k + 1, text.length()));
						}
					} else if (GameManager.messageType == 16) {
						text = GameManager.replaceToken(GameManager.getText(1081), s1, GameManager.getText(394));
						return text;
					} else if (GameManager.messageType == 5) {
						if (GameManager.languageId == 11) {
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
					cells[54].setLabel((debugText).toString());
				}
				if (debugText != null) {
					text = (debugText).toString();
				}
			}
		}
		return text;
	}

	private String formatScoreText(String text) {
		if (GameManager.totalShown && GameManager.state != 6) {
			if (this == hudButtons[5]) {
				Counter count = new Counter();
				GameManager.fillTotal(count);
				// A new Counter is filled on every call, so the total is recomputed each time
				// the label is drawn.
				text = GameManager.formatNumber(count.getValue());
			}
		}
		return text;
	}

	private String transformText(String text) {
		if (GameManager.state == 27 && this == cells[3]) {
			if (GameManager.languageId == 17) {
				text = GameManager.formatValue(GameManager.sourceValue);
			} else {
				text = GameManager.joinValue(GameManager.reorderValue(GameManager.splitValue(GameManager.sourceValue)));
			}
		} else if (GameManager.state == 30 && this == cells[2]) {
			text = text.toUpperCase();
		} else {
			boolean textFlag = GameManager.textFlag;
		}
		return text;
	}

	static void enqueue(GameObject obj) {
		if (frameTick >= 200) {
			GameManager.onQueueFull();
		} else {
			decorEntities[frameTick++] = obj;
		}
	}

	public static boolean isRectInside(int[] inner, int[] outer) {
		return (inner[0] >= outer[0] && inner[1] >= outer[1] && inner[2] <= outer[2] && inner[3] <= outer[3]);
	}

	static String getStringById(int id) {
		if (id >= 2000) {
			return stringTable[id - 2000];
		}
		return null;
	}

	public static int getScaledValue(int type) {
		if (GameManager.compactTextMode && type != 3 && type != 1) {
			return (int) (0.8 * GameManager.decode(fontBanks[type].getValue()));
		}
		return GameManager.decode(fontBanks[type].getValue());
	}

	private static boolean isTrackedScreen(int screen) {
		return GameManager.state == 36 && screen == 402;
	}

	// Moves the stored rects horizontally and drops those that lie fully left of zero
	private static void shiftRects(int delta) {
		for (int i = 0; i < pathCount; i++) {
			pathPoints[i][0] += delta;
			pathPoints[i][2] += delta;
		}
		int i = 0;
		while (i < pathCount && pathPoints[i][0] < 0) {
			if (pathPoints[i][2] < 0) {
				if (i >= 0) {
					int last = pathCount - 1;
					if (i < last) {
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
					pathCount--;
				}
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
		popup.init(76, popupAttrs);
		registerEntity(popup);
		popup.handleEvent(-1, 0, 0);
	}

	static int getClampedX(int clip) {
		clip = roundToTile(clip) - Actor.baseX2;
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
						hit = children[0] == null ? rectsOverlap(PlayScreen.instance.bounds2, bounds) : pointInRect(children[0].posX2, children[0].posY2, bounds);
						break;
					default:
						hit = false;
						break;
				}
				if (hit) {
					Hud.optionA = false;
					Hud.optionB = false;
					Hud.optionC = false;
					if (hasFlag2(1)) {
						Hud.optionA = true;
					}
					if (hasFlag2(2)) {
						Hud.optionB = true;
					}
					if (hasFlag2(4)) {
						Hud.optionC = true;
					}
					Hud.current = null;
					if (attrs[9] > 0) {
						(Hud.current = new Hud()).phase = activeFlag;
						if (!Hud.current.isRunning()) {
							int index = Hud.makeKey(attrs[9], activeFlag);
							if (index >= 0) {
								Hud.current.begin(index, null);
								Hud.current.resume();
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
					updateState(5);
					children[0] = findEntity(attrs[10], 0);
				}
				break;
			case 5:
				ensureBounds();
				bounds[0] = posX2;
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
						if (pointInRect(PlayScreen.instance.posX2, PlayScreen.instance.posY2, bounds)) {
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
						if (pointInRect(PlayScreen.instance.posX2, PlayScreen.instance.posY2, bounds)) {
							if (!GameManager.rewardGiven && GameManager.rewardPending) {
								GameManager.award(52244, 132050);
								GameManager.award(52245, 132050);
								GameManager.rewardGiven = true;
							}
							GameManager.rewardPending = false;
							PlayScreen.instance.children[0] = null;
							requestRefresh();
						}
						break;
					case 11:
						if (pointInRect(PlayScreen.instance.posX2, PlayScreen.instance.posY2, bounds)) {
							GameManager.rewardPending = true;
							requestRefresh();
						}
						break;
					case 12:
						if (activeFlag == 0 && GameManager.session.mode == 3 && attrs[11] < GameManager.currentLevel) {
							requestRefresh();
							break;
						}
						if (pointInRect(PlayScreen.instance.posX2, PlayScreen.instance.posY2, bounds)) {
							GameManager.setCheckpoint(attrs[11], attrs[12]);
							requestRefresh();
						}
						break;
					case 13: {
						boolean triggered = false;
						if (children[0] != null) {
							Actor target = (Actor) children[0];
							if (target.params[7] <= target.attrs[13] - 2) {
								target.setActionState(2);
								GameManager.setDefeatCount(GameManager.getDefeatCount() + 1);
								if (PlayScreen.hasPowerUp(1)) {
									GameManager.setFirstModeDefeatCount(GameManager.getFirstModeDefeatCount() + 1);
								}
								if (PlayScreen.hasPowerUp(16)) {
									GameManager.setSecondModeDefeatCount(GameManager.getSecondModeDefeatCount() + 1);
								}
								GameManager.addStat(1, 1);
								GameManager.registerDefeat(target);
								triggered = true;
							}
							if (target.isActive() && (target.subState == 2 || target.subState == 20)) {
								triggered = true;
							}
						}
						if (triggered && children[3] != null) {
							GameManager.setTransitionType(20);
							GameManager.setNextState(35);
							GameManager.applyNextState();
							((Actor) children[3]).setActionState(2);
							requestRefresh();
							if (children[4] != null) {
								children[4].requestRefresh();
							}
							children[4] = null;
						}
						GameObject follower = children[3];
						if (follower != null && !isRefreshRequested()) {
							follower.computeScreenPos();
							if (follower.posX < 1600 && children[4] == null) {
								children[4] = Actor.spawnPlatform(follower, 779);
							}
						}
						break;
					}
					case 14:
						if (pointInRect(PlayScreen.instance.posX2, PlayScreen.instance.posY2, bounds)) {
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
		obj.init(5, presetAttrs);
		return obj;
	}

	// Moves the layout position, given for an 800x480 screen, to the anchor on the actual screen
	private void applyScreenAnchor(GameObject obj) {
		short anchor = 0;
		switch (obj.type) {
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
				obj.attrs[2] += GLLib.getScreenWidth() - 800 >> 1;
				obj.attrs[3] += GLLib.getScreenHeight() - 480 >> 1;
				break;
		}
		posX2 = attrs[2] << 8;
		posY2 = attrs[3] << 8;
	}

	static boolean isOnScreen(int[] rect) {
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
			event02Pending &= !flag;
		}
		if ((mask & 4) != 0) {
			pending |= event04Pending;
			event04Pending &= !flag;
		}
		if ((mask & 8) != 0) {
			pending |= event08Pending;
			event08Pending &= !flag;
		}
		if ((mask & 0x10) != 0) {
			pending |= event10Pending;
			event10Pending &= !flag;
		}
		if ((mask & 0x20) != 0) {
			pending |= event20Pending;
			event20Pending &= !flag;
		}
		if ((mask & 0x40) != 0) {
			pending |= event40Pending;
			event40Pending &= !flag;
		}
		if ((mask & 0x80) != 0) {
			pending |= event80Pending;
			event80Pending &= !flag;
		}
		if ((mask & 0x100) != 0) {
			pending |= event100Pending;
			event100Pending &= !flag;
		}
		if ((mask & 0x200) != 0) {
			pending |= event200Pending;
			event200Pending &= !flag;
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

    // Shared entity lists and the static routines that read the input state, reset and clear those
    // lists, update entities and build the feature and offset lookup tables. Other members of this
    // class, such as isFlagSet, clearFlag, hasFlag, setFlag, clearEntries and fillEntries, are
    // declared in its other parts.
    private static boolean hasKeyC;
    public static boolean hasKeyB;
    static int itemCount;
    static int hudButtonCount;
    static int mapOffsetX;
    static int mapOffsetY;
    static int mapScale;
    private static int[] highlightTypes = new int[0];

    static GameObject[] allActors;

    static void resetAll() {
        clearAllLists();
        inputLocked = false;
        flagBits = 0;
        for (int i = 0; i < flagBytes.length; i++) {
            flagBytes[i] = 0;
        }
        fadeTarget = 100;
        currentFade = 100;
        lastCameraY = 0;
        pathCount = 0;
        fillEntries(menuItems, null);
        fillEntries(textEntities, null);
        mapOffsetX = 0;
        fillEntries(buttonEntities, null);
        mapOffsetY = 0;
        fillEntries(iconEntities, null);
        mapScale = 0;
    }

    public static boolean buildFeatureMasks() {
        if (featureMasks == null)
            featureMasks = new int[102];
        // Bit n of featureMasks[id] is set when frameDescriptors[n] contains the id; frameDescriptors needs at
        // least 13 rows. The bits are ORed in, so running this again leaves the masks unchanged.
        // Values in the table outside 0..101 are ignored.
        for (int id = 0; id < 102; ++id) {
            for (int group = 0; group < 13; ++group)
                for (int k = 0; k < frameDescriptors[group].length; ++k) {
                    if (frameDescriptors[group][k] == id)
                        featureMasks[id] = 1 << group | featureMasks[id];
                }
        }
        return false;
    }

    // Builds, for each of the 102 ids, 14 bytes: the offset of every group holding the id
    // (-1 where it is absent) followed by the total in the last slot.
    public static void buildOffsetTables() {
        frameTableA = new byte[1428];
        frameTableB = new byte[1428];
        for (int id = 0; id < 102; id++) {
            int total = 0;
            for (int k = 0; k < 30; k += 3) {
                // frameIndices is read as 10 triples of (id, x, y); an id with no triple starts
                // from 0.
                if (id == frameIndices[k]) {
                    total = frameIndices[k + 1];
                    break;
                }
            }
            for (int group = 0; group < 13; group++) {
                if (13 > group) {
                    for (int k = 0; k < frameDescriptors[group].length; k++) {
                        if (frameDescriptors[group][k] == id) {
                            // frameCounts holds an (x, y) pair per group, so group << 1 is the x
                            // entry and (group << 1) + 1 is the y entry.
                            total = frameCounts[group << 1] + total;
                            break;
                        }
                    }
                }
            }
            int base = 0;
            for (int k = 0; k < 30; k += 3) {
                if (id == frameIndices[k]) {
                    base = frameIndices[k + 1];
                    break;
                }
            }
            int offset = 0;
            for (int group = 0; group < 13; group++) {
                // Layout is 14 bytes per id: slots 0..12 hold the offset for each group, and slot
                // 13 holds the total. For example, with base 5 and the id only in groups 0 and 3,
                // frameCounts[0] = 4 gives slot 0 = 5, slot 3 = 9 and a total of 5 + 4 +
                // frameCounts[6].
                frameTableA[id * 14 + group] = -1;
                for (int k = 0; k < frameDescriptors[group].length; k++) {
                    if (frameDescriptors[group][k] == id) {
                        frameTableA[id * 14 + group] = (byte) (base + offset);
                        offset = frameCounts[group << 1] + offset;
                        break;
                    }
                }
            }
            frameTableA[id * 14 + 14 - 1] = (byte) total;
        }
        for (int id = 0; id < 102; id++) {
            int total = 0;
            for (int k = 0; k < 30; k += 3) {
                if (id == frameIndices[k]) {
                    total = frameIndices[k + 2];
                    break;
                }
            }
            for (int group = 0; group < 13; group++) {
                if (13 > group) {
                    for (int k = 0; k < frameDescriptors[group].length; k++) {
                        if (frameDescriptors[group][k] == id) {
                            total = frameCounts[(group << 1) + 1] + total;
                            break;
                        }
                    }
                }
            }
            int base = 0;
            for (int k = 0; k < 30; k += 3) {
                if (id == frameIndices[k]) {
                    base = frameIndices[k + 2];
                    break;
                }
            }
            int offset = 0;
            for (int group = 0; group < 13; group++) {
                frameTableB[id * 14 + group] = -1;
                for (int k = 0; k < frameDescriptors[group].length; k++) {
                    if (frameDescriptors[group][k] == id) {
                        frameTableB[id * 14 + group] = (byte) (base + offset);
                        offset = frameCounts[(group << 1) + 1] + offset;
                        break;
                    }
                }
            }
            frameTableB[id * 14 + 14 - 1] = (byte) total;
        }
    }

    private boolean hasFeature(int i) {
        if (type == -1)
            return false;
        if ((featureMasks[type] & 1 << i) != 0)
            return true;
        return false;
    }

    static void updateAll() {
        if (0 < fadeSteps) {
            currentFade += (fadeTarget - currentFade) / fadeSteps;
            fadeSteps--;
        } else if (0 >= fadeSteps) {
            fadeBase = 0;
            currentFade = fadeTarget;
        }
        for (int i = 0; i < listCount; i++) {
            if (!allActors[i].hasFlag(0x10)) {
                if (currentFade > 0 && currentFade != 100) {
                    allActors[i].setValue(currentFade);
                    if (allActors[i].type == 101)
                        SoundManager.scale = currentFade;
                    else {
                        GLLib.setOption(18, true);
                        GLLib.setZoom(currentFade);
                    }
                } else if (currentFade == 100) {
                    if (allActors[i].type == 101)
                        SoundManager.scale = currentFade;
                }
                if (currentFade == 100)
                    allActors[i].setValue(currentFade);
                if (!GameManager.skipPlayerUpdate)
                    allActors[i].refreshLayout();
                else if (allActors[i] != PlayScreen.instance
                        && allActors[i].type != 1)
                    allActors[i].refreshLayout();
                else
                    continue;
                if (currentFade > 0 && currentFade != 100) {
                    GLLib.restoreZoom();
                }
            }
        }
    }

    private static void clearDeferredLists() {
        for (int i = mapOffsetX; textEntities[i] != null; i++) {
            textEntities[i] = null;
        }

        for (int i = mapOffsetY; buttonEntities[i] != null; i++) {
            buttonEntities[i] = null;
        }

        for (int i = mapScale; iconEntities[i] != null; i++) {
            iconEntities[i] = null;
        }

    }

    static void clearAllLists() {
        for (int i = 0; i < 200; i++) {
            reservedEntities[i] = null;
        }

        loadStage = 0;
        for (int i = 0; i < 200; i++) {
            allActors[i] = null;
        }

        listCount = 0;
        for (int i = 0; i < 1500; i++) {
            if (entities[i] != null) {
                entities[i] = null;
            }
        }

        entityCount = 0;
        clearOverlayEntities();
    }

    static void clearStageObjects() {
        clearEntries(cells);
        cellCount = 0;
    }

    static void clearOverlayEntities() {
        for (int i = 0; i < overlayEntities.length; i++) {
            overlayEntities[i] = null;
        }

        overlayCount = 0;
    }

    static void clearItemEntities() {
        clearEntries(itemEntities);
        itemCount = 0;
    }

    static void clearEffectEntities() {
        clearEntries(effectEntities);
        effectCount = 0;
    }

    static void updateEffectEntities() {
        if (GameManager.fadeState != 0) {
            for (int i = 0; i < effectCount; i++) {
                effectEntities[i].setLocked(true);
                if (effectEntities[i].type != 5 && effectEntities[i].type != 4 || GameManager.fadeState == 2) {
                    effectEntities[i].refreshLayout();
                    effectEntities[i].setLocked(false);
                }
            }
        }
    }

    // Fades the effect entities in from alpha 40 to 100, then waits in the last state.
    static void updateEffectFade() {
        int i = 0;
        switch (GameManager.fadeState) {
            case 0:
                GameManager.fadeAlpha = 40;
                GameManager.fadeState = 1;
                for (; i < effectCount; i++) {
                    effectEntities[i].setAlpha(GameManager.fadeAlpha, 1);
                }
                break;
            case 1:
                if ((GameManager.fadeAlpha += 15) >= 100) {
                    GameManager.fadeState = 2;
                }
                for (; i < effectCount; i++) {
                    effectEntities[i].setAlpha(GameManager.fadeAlpha, 1);
                }
                break;
            case 2:
                if (GameManager.lastEventType == 66) {
                    effectEntities[5].attrs[14]++;
                }
                break;
            default:
                break;
        }
    }

    static void pauseGame() {
        setPaused(true);
    }

    private static void compactMainObjects() {
        if (compactPending) {
            int kept = 0;
            for (int i = 0; i < entityCount; i++) {
                if (entities[i].hasFlag(0x18000))
                    entities[i] = null;
                else {
                    if (kept != i) {
                        entities[kept] = entities[i];
                        entities[i] = null;
                    }
                    kept++;
                }
            }
            entityCount = kept;
        }
        compactPending = false;
    }

    static void updateDeferredObjects() {
        for (int i = 0; i < mapScale; i++) {
            iconEntities[i].handleInput();
        }
    }

    static void updateSubObjects() {
        for (int i = 0; i < loadStage; i++) {
            reservedEntities[i].handleInput();
        }
    }

    static void clearHudButtons() {
        clearEntries(hudButtons);
        hudButtonCount = 0;
    }

    static void clearHazardEntities() {
        clearEntries(hazardEntities);
        hazardCount = 0;
    }

    static void clearDecorEntities() {
        clearEntries(decorEntities);
        frameTick = 0;
    }

    static void clearSecondaryButtons() {
        clearEntries(secondaryButtons);
        spawnCount = 0;
    }
    private static boolean flag16;
    private static boolean flag64;

    public static void loadInputState() {
        boolean allowed = true;
        if (isFlagSet(16) || GameManager.isPaused() || GameManager.isDialogOpen() || GameManager.isTransitioning() || !GameManager.touchEnabled) {
            hasKeyA = false;
            hasKeyB = false;
        } else {
            hasKeyA = (GameManager.wasKeyPressed(1028)
                    || GameManager.isTouchInRect(2, 1, (GameManager.getScreenWidth() >> 1), 0, GameManager.getScreenWidth(), GameManager.getScreenHeight()))
                    && GameManager.gameplayActive;
            hasKeyB = (GameManager.isKeyDown(1028)
                    || GameManager.isTouchInRect(2, 3, (GameManager.getScreenWidth() >> 1), 0, GameManager.getScreenWidth(), GameManager.getScreenHeight()) || GameManager
                    .isTouchInRect(2, 4, (GameManager.getScreenWidth() >> 1), 0, GameManager.getScreenWidth(), GameManager.getScreenHeight()))
                    && GameManager.gameplayActive;
        }
        hasKeyC = GameManager.wasKeyPressed(2304);
        GameManager.isKeyDown(2304);
        GameManager.wasKeyPressed(1);
        GameManager.isKeyDown(1);
        GameManager.wasKeyPressed(1);
        if (isFlagSet(128))
            canPressA = false;
        else {
            canPressA = GameManager.wasKeyPressed(2);
            if (!GameManager.isKeyDown(2))
                if (GameManager.isKeyDown(4112))
                    GameManager.isKeyDown(1028);
        }
        if (isFlagSet(512))
            canPressB = false;
        else {
            canPressB = GameManager.wasKeyPressed(8);
            if (!GameManager.isKeyDown(8))
                if (GameManager.isKeyDown(8256))
                    GameManager.isKeyDown(1028);
        }
        flag16 = GameManager.wasKeyPressed(4112);
        flag64 = GameManager.wasKeyPressed(8256);
        GameManager.isKeyDown(4112);
        GameManager.isKeyDown(8256);
        if (!GameManager.isKeyDown(128))
            if (GameManager.isKeyDown(4112))
                GameManager.isKeyDown(2304);
        if (!GameManager.isKeyDown(512))
            if (GameManager.isKeyDown(8256))
                GameManager.isKeyDown(2304);
        dirtyFlag = GameManager.wasKeyPressed(128);
        debugMode = GameManager.wasKeyPressed(512);
        GameManager.releaseKey(4112);
        GameManager.releaseKey(8256);
        if (isFlagSet(8) || !GameManager.touchEnabled) {
            canUseA = false;
            canUseB = false;
        } else {
            GameManager.clearKeyState(16416);
            canUseA = GameManager.wasKeyPressed(16416);
            canUseB = GameManager.isKeyDown(16416);
            canUseA |= GameManager.isTouchInRect(2, 1, 0, 0, (GameManager.getScreenWidth() >> 1), GameManager.getScreenHeight());
            canUseB |= (GameManager.isTouchInRect(2, 3, 0, 0, (GameManager.getScreenWidth() >> 1), GameManager.getScreenHeight())
                    || GameManager.isTouchInRect(2, 4, 0, 0,
                    (GameManager.getScreenWidth() >> 1), GameManager.getScreenHeight()));
            PlayScreen player = PlayScreen.instance;
            boolean touchMode = GameManager.touchEnabled;
            // allowed is always true here, so canUseA survives only when actionLocked is off.
            canUseA = (canUseA & (GameManager.actionLocked ? false : allowed));
        }
        GameManager.isKeyDown(65536);
        GameManager.clearKeyState(65536);
        if (!GameManager.isKeyDown(0x40000))
            GameManager.wasKeyPressed(0x40000);
        GameManager.wasKeyPressed(0x40000);
        clearFlag(664);
    }

    private boolean isHighlighted() {
        boolean result = false;
        if (GameManager.levelId == 36 && attrs[11] != 27) {
            for (int i = 0; i < highlightTypes.length; i++) {
                if (attrs[11] == highlightTypes[i]) {
                    return true;
                }
            }
            if (params[18] == 1) {
                result = true;
            }
            return result;
        }
        return result;
    }

    private static boolean isConfigBitSet() {
        return (GLLib.getConfigFlags() & 0x200L) != 0L;
    }

    private boolean isSpecialObject() {
        boolean result = false;
        if (GameManager.levelId != 6 || this != cells[24]) {
            if (GameManager.levelId == 35 || GameManager.levelId == 34) {
                if (this == cells[6]) {
                    return true;
                }
                if (this == cells[19]) {
                    return true;
                }
                if (this == cells[8]) {
                    return true;
                }
                if (this == cells[20]) {
                    return true;
                }
            }
            if (GameManager.levelId == 36) {
                if (this == cells[19]) {
                    return true;
                }
                if (this == cells[20]) {
                    return true;
                }
                if (this == cells[21]) {
                    return true;
                }
            }
            if (GameManager.levelId == 36 && GameManager.bonusStage) {
                if (!GameManager.isAlternateMode()) {
                    if (this == secondaryButtons[20]) {
                        return true;
                    }
                    if (this == secondaryButtons[21]) {
                        return true;
                    }
                    if (this == secondaryButtons[22]) {
                        return true;
                    }
                } else {
                    if (this == secondaryButtons[24]) {
                        return true;
                    }
                    if (this == secondaryButtons[25]) {
                        return true;
                    }
                    if (this == secondaryButtons[26]) {
                        return true;
                    }
                }
            }
            if (GameManager.levelId == 39) {
                if (this == cells[24]) {
                    return true;
                }
                if (this == cells[25]) {
                    return true;
                }
                if (this == cells[26]) {
                    return true;
                }
            }
            if (GameManager.levelId == 37) {
                if (this == cells[50]) {
                    return true;
                }
                if (this == cells[51]) {
                    return true;
                }
                if (this == cells[52]) {
                    return true;
                }
            }
            if (GameManager.levelId == 23) {
                if (this == cells[34]) {
                    result = true;
                } else if (this == cells[35]) {
                    result = true;
                } else if (this == cells[36]) {
                    result = true;
                }
            }
        }
        return result;
    }

    private int getTintColor() {
        int color;
        switch (attrs[4]) {
            case 1:
                if (attrs[9] == 1) {
                    color = 0;
                    break;
                }
                // falls through to the default color
            default:
                color = 16777215;
                break;
        }
        return color;
    }

    static void showPopupsAlongLevel() {
        int x = 0;
        int end = GameManager.levelData[8];
        while (true) {
            x += 400;
            if (x > end) {
                return;
            }
            showPopup(x);
            x += 720;
            if (x > end) {
                break;
            }
            showPopup(x);
        }
    }

    static void detonateArmed() {
        if (!GLLib.suspended) {
            for (int i = 0; i < entityCount; i++) {
                GameObject obj = entities[i];
                if (obj.isSelectable() && obj.type == 65 && obj.attrs[7] == 1 && obj.attrs[11] == 1 && !obj.hasFlag(256)) {
                    GameManager.playSound(25);
                    ((Actor) obj).spawnChild(4, obj.posX2, obj.posY2, 13, 2, 0, 0);
                    obj.onSelected();
                }
            }
        }
    }

    static void destroyOnScreenEnemies() {
        for (int i = 0; i < entityCount; i++) {
            GameObject obj = entities[i];
            if (!obj.hasFlag(1024) && (obj.type == 65 || obj.type == 66 || obj.type == 73)) {
                obj.getBounds();
                if (obj.bounds[2] >= Actor.viewRect[0] - 102400 && obj.bounds[0] <= Actor.viewRect[2] + 204800) {
                    if (obj.type == 66) {
                        Actor actor = (Actor) obj;
                        if (!actor.isSelectable() || isRectInside(actor.bounds, Actor.viewRect)) {
                            if (actor.attrs[7] == 6 && GameManager.isAlternateMode()) {
                                actor.setState(19);
                            } else if (actor.isStateTwelve() && GameManager.isAlternateMode()) {
                                actor.setState(25);
                            } else if (actor.isStateTwenty() && GameManager.isAlternateMode()) {
                                actor.setState(14);
                            } else {
                                GameManager.queueSound(GameManager.randomInt(0, 2) + 22);
                                actor.setState(2);
                                GameManager.registerDefeat(actor);
                            }
                        }
                    } else if (obj.type == 65) {
                        Actor actor = (Actor) obj;
                        if (actor.attrs[7] == 1) {
                            GameManager.playSound(25);
                            actor.spawnChild(4, actor.posX2, actor.posY2, 13, 2, 0, 0).setFlag(4);
                        } else if (actor.attrs[7] == 0) {
                            actor.setState(1);
                            actor.performRandomAction();
                            continue;
                        }
                        actor.onSelected();
                    } else if (obj.type == 73) {
                        GameManager.playSound(25);
                        obj.spawnChild(4, obj.posX2 + obj.params[2], obj.posY2 + obj.params[3], 13, 2, 0, 0, false).setFlag(4);
                        obj.spawnChild(4, obj.posX2 - obj.params[2], obj.posY2 - obj.params[3], 13, 2, 0, 0, false).setFlag(4);
                        obj.requestRefresh();
                    } else {
                        obj.onSelected();
                    }
                }
            }
        }
    }

    static int getViewWidth() {
        return currentFade > 0 && currentFade != 100 ? GameManager.getScreenWidth() * 100 / currentFade : GameManager.getScreenWidth();
    }

    static int getViewWidthFixed() {
        return getViewWidth() << 8;
    }

    private boolean isArmed() {
        return attrs[7] == 1;
    }

    private boolean hasFlag1() {
        if ((flags & 1) != 0)
            return true;
        return false;
    }

    private boolean hasFlag256() {
        if ((flags & 0x100) != 0)
            return true;
        return false;
    }

    private boolean isSpecialAlt() {
        if (attrs[4] == 15
                && (attrs[5] == 0 || attrs[5] == 1))
            return true;
        return false;
    }

    // Collects the 32-pixel grid cells crossed by a line into the shared buffer: element 0 holds
    // the count, each cell is packed as (x / 32 << 16) + y / 32.
    static int[] traceLine(int x0, int y0, int x1, int y1) {
        int[] out = pathBuffer;
        out[0] = 0;
        boolean steep = Math.abs(y1 - y0) > Math.abs(x1 - x0);
        int majorStart;
        int majorEnd;
        int minorStart;
        int minorEnd;
        if (steep) {
            majorStart = y0;
            majorEnd = y1;
            minorStart = x0;
            minorEnd = x1;
        } else {
            majorStart = x0;
            majorEnd = x1;
            minorStart = y0;
            minorEnd = y1;
        }
        boolean reversed = majorStart > majorEnd;
        int from;
        int to;
        int minorFrom;
        int minorTo;
        if (reversed) {
            from = majorEnd;
            to = majorStart;
            minorFrom = minorEnd;
            minorTo = minorStart;
        } else {
            from = majorStart;
            to = majorEnd;
            minorFrom = minorStart;
            minorTo = minorEnd;
        }
        int span = to - from;
        int minorSpan = Math.abs(minorTo - minorFrom);
        out[1] = steep ? (minorFrom / 32 << 16) + from / 32 : (from / 32 << 16) + minorFrom / 32;
        out[0] = 1;
        if (span != 0) {
            int firstStep = 32 - from % 32;
            int major = from + firstStep;
            int error = span / 2 - firstStep * minorSpan;
            int shift = Math.abs(error / span);
            if (error % span != 0 && minorSpan != 0) {
                shift++;
            }
            int minorBase = minorFrom + (minorFrom >= minorTo ? -shift : shift);
            int remainder = error % span;
            int lastCell = minorBase / 32;
            int count = 2;
            int minor = minorBase;
            while (major <= to) {
                int cell;
                if (steep) {
                    cell = (minor / 32 << 16) + major / 32;
                } else {
                    cell = minor / 32 + (major / 32 << 16);
                }
                int next = count + 1;
                out[count] = cell;
                out[0] = next - 1;
                remainder -= minorSpan << 5;
                int offset = Math.abs((remainder - (span - 1)) / span);
                if (minorFrom >= minorTo) {
                    offset = -offset;
                }
                minor = minorBase + offset;
                if (minor / 32 != lastCell && minor >= Math.min(minorFrom, minorTo) && minor <= Math.max(minorFrom, minorTo)) {
                    if (!(minorFrom < minorTo ? minor % 32 == 0 : Math.abs(minor % 32) == 31)) {
                        int extra = steep ? (minor / 32 << 16) + major / 32 : (major / 32 << 16) + minor / 32;
                        out[next] = extra;
                        next++;
                        out[0] = next - 1;
                    }
                    lastCell = minor / 32;
                }
                major += 32;
                count = next;
            }
            if (reversed) {
                int n = out[0];
                for (int k = 1; k < n / 2 + 1; k++) {
                    int tmp = out[k];
                    out[k] = out[n + 1 - k];
                    out[n + 1 - k] = tmp;
                }
            }
        }
        return out;
    }

    public static int distanceIndex(int i, int j, int k, int l) {
        int x = (i - k) >> 8;
        int y = (j - l) >> 8;
        return approxDistance(x, y);
    }

    public static GameObject createObject(int i, int j, int k, int l) {
        short yco[] = new short[27];
        yco[0] = 3;
        yco[1] = -1;
        yco[2] = 0;
        yco[3] = 0;
        yco[4] = (short) i;
        yco[5] = (short) j;
        yco[6] = 1;
        yco[7] = 0;
        yco[8] = 1;
        yco[9] = 1;
        yco[10] = 0;
        yco[11] = -1;
        yco[12] = 1;
        yco[13] = 0;
        yco[14] = 0;
        yco[15] = -1;
        yco[16] = 0;
        yco[17] = 0;
        yco[18] = 0;
        yco[19] = 0;
        yco[20] = 0;
        yco[21] = 100;
        yco[22] = 100;
        yco[23] = 20;
        yco[24] = 71;
        yco[25] = -1;
        yco[26] = -1;
        GameObject that = new GameObject();
        that.init(3, yco);
        return that;
    }

    private static int reservedCount;
    static int sectionCounter;
    static int companionWaitCount;
    static int companionModeCount;
    static int updateCount;
    int[] params;                // 量依据对象类型而定，对象类型已定，则该变量的用途也明晰

    private String getWidgetText(String s, int i) {
        int j = 0;
        if (GameManager.state == 23) {
            if (GameManager.bundleMode) {
                for (j = 0; j < GameManager.bundleCount; j++) {
                    if (this == GameManager.shopWidgets[j * GameManager.widgetsPerRow + 4]) {
                        s = GameManager.formatNumber(new Counter(GameManager.convertPrice(animClips[j].getValue())).getValue());
                        break;
                    }
                    if (this == GameManager.shopWidgets[j * GameManager.widgetsPerRow + 6]) {
                        Counter counter = new Counter(GameManager.convertPrice(animBanks[j].getValue()));
                        if (GameManager.languageId == 17) {
                            s = "%I01 " + GameManager.formatNumber(counter.getValue());
                        } else {
                            s = "" + GameManager.formatNumber(counter.getValue()) + "%I01";
                        }
                        break;
                    }
                    if (this == GameManager.shopWidgets[j * GameManager.widgetsPerRow + 2]) {
                        s = GameManager.getString(j + 757);
                        break;
                    }
                }
            } else {
                String s1;
                for (j = 0; j < GameManager.itemCount; j++) {
                    if (this == GameManager.shopWidgets[j * GameManager.widgetsPerRow + 6]) {
                        drawGate = false;
                        if (GameManager.languageId == 17) {
                            s1 = GameManager.toRtl(GameManager.itemNames[GameManager.itemOrder[j]]);
                        } else {
                            s1 = GameManager.itemNames[GameManager.itemOrder[j]];
                        }
                        s = s1;
                        break;
                    }
                    if (this == GameManager.shopWidgets[j * GameManager.widgetsPerRow + 7]) {
                        s1 = GameManager.itemDescriptions[GameManager.itemOrder[j]];
                        if (s1 == null) {
                            s = "";
                            break;
                        }
                        drawGate = false;
                        if (GameManager.languageId == 17) {
                            if (GameManager.eG() == 1) {
                                s = GameManager.toRtl(GameManager.getString(874));
                                break;
                            }
                            s1 = GameManager.toRtl(s1);
                        } else if (GameManager.eG() == 1) {
                            s = GameManager.getString(874);
                            break;
                        }
                        s = s1;
                        break;
                    }
                    if (this == GameManager.shopWidgets[j * GameManager.widgetsPerRow + 2]) {
                        if (GameManager.languageId == 17) {
                            s = GameManager.toRtl(GameManager.itemPriceTexts[GameManager.itemOrder[j]]);
                        } else {
                            s = GameManager.formatPrice(GameManager.parsePrice(GameManager.itemPriceTexts[GameManager.itemOrder[j]]));
                        }
                        break;
                    }
                    if (GameManager.shopWidgets[j * GameManager.widgetsPerRow + 16] == this) {
                        if (GameManager.eG() == 1) {
                            s = "";
                            break;
                        }
                        if (GameManager.languageId == 16) {
                            s = "   " + GameManager.getString(i);
                            break;
                        }
                        if (GameManager.languageId == 1) {
                            s = "   " + GameManager.getString(i);
                            break;
                        }
                    }
                    if (GameManager.shopWidgets[j * GameManager.widgetsPerRow + 4] == this) {
                        if (GameManager.itemBaseAmounts[GameManager.itemOrder[j]].getValue() > 0 && GameManager.itemOriginalCosts[GameManager.itemOrder[j]] <= 0.0F) {
                            int diff = new Counter(GameManager.itemAmounts[GameManager.itemOrder[j]].getValue() - GameManager.itemBaseAmounts[GameManager.itemOrder[j]].getValue()).getValue();
                            if (diff <= 0) {
                                s1 = GameManager.formatNumber(GameManager.itemAmounts[GameManager.itemOrder[j]].getValue());
                            } else {
                                s1 = GameManager.formatNumber(GameManager.itemBaseAmounts[GameManager.itemOrder[j]].getValue());
                            }
                        } else {
                            s1 = GameManager.formatNumber(GameManager.itemAmounts[GameManager.itemOrder[j]].getValue());
                        }
                        s = s1;
                        break;
                    }
                    if (GameManager.shopWidgets[j * GameManager.widgetsPerRow + 11] == this) {
                        if (GameManager.itemBaseAmounts[GameManager.itemOrder[j]].getValue() >= 0 && GameManager.itemAmounts[GameManager.itemOrder[j]].getValue() - GameManager.itemBaseAmounts[GameManager.itemOrder[j]].getValue() > 0) {
                            s1 = GameManager.formatNumber(GameManager.itemAmounts[GameManager.itemOrder[j]].getValue());
                        } else {
                            s1 = "";
                        }
                        s = s1;
                        break;
                    }
                    if (GameManager.shopWidgets[j * GameManager.widgetsPerRow + 12] == this) {
                        Counter counter;
                        counter = new Counter(GameManager.itemAmounts[GameManager.itemOrder[j]].getValue() - GameManager.itemBaseAmounts[GameManager.itemOrder[j]].getValue());
                        if (counter.getValue() > 0) {
                            String s2 = GameManager.formatNumber(counter.getValue() * 100 / GameManager.itemBaseAmounts[GameManager.itemOrder[j]].getValue());
                            if (GameManager.languageId == 11) {
                                s1 = "+%" + s2;
                            } else if (GameManager.languageId == 17) {
                                s1 = "%" + s2 + "+";
                            } else {
                                s1 = "+" + s2 + "%";
                            }
                            s = s1;
                            break;
                        }
                        s1 = "";
                        s = s1;
                        break;
                    }
                    if (GameManager.shopWidgets[j * GameManager.widgetsPerRow + 19] == this) {
                        if (GameManager.itemOriginalCosts[GameManager.itemOrder[j]] - GameManager.itemCosts[GameManager.itemOrder[j]] > 0.0D) {
                            String s3 = GameManager.itemDiscountTexts[GameManager.itemOrder[j]];
                            if (GameManager.languageId == 11) {
                                s1 = s3.charAt(0) + "%" + s3.substring(1, s3.length());
                            } else if (GameManager.languageId == 17) {
                                s1 = "%" + s3.substring(1, s3.length()) + s3.charAt(0);
                            } else {
                                s1 = s3 + "%";
                            }
                            s = s1;
                            break;
                        }
                        s1 = "";
                        s = s1;
                        break;
                    }
                    if (GameManager.shopWidgets[j * GameManager.widgetsPerRow + 13] == this) {
                        if (GameManager.itemOriginalCosts[GameManager.itemOrder[j]] - GameManager.itemCosts[GameManager.itemOrder[j]] > 0.0D) {
                            if (GameManager.itemDiscountTexts[GameManager.itemOrder[j]] != null) {
                                s1 = GameManager.getString(1267);
                            } else {
                                s1 = GameManager.getString(809);
                            }
                        } else {
                            s1 = GameManager.getString(809);
                        }
                        s = s1;
                        break;
                    }
                    if (GameManager.shopWidgets[j * GameManager.widgetsPerRow + 15] == this) {
                        if (GameManager.itemCount > 0) {
                            int noiseIndex = 1;
                            float minNoise = GameManager.itemCosts[GameManager.itemOrder[0]];
                            float minTemp = GameManager.itemAmounts[GameManager.itemOrder[0]].getValue();
                            int cnt = GameManager.bo("Cash");
                            for (int k = 0; k < cnt; k++) {
                                if (minNoise > GameManager.itemCosts[GameManager.itemOrder[k]]) {
                                    minNoise = GameManager.itemCosts[GameManager.itemOrder[k]];
                                    minTemp = GameManager.itemAmounts[GameManager.itemOrder[k]].getValue();
                                }
                            }
                            float c = (GameManager.bR(j) / minNoise) * minTemp;
                            float diff = GameManager.itemAmounts[GameManager.itemOrder[j]].getValue() - c;
                            // percentage rounded to the nearest integer
                            int ratio = (int) ((100.0F * diff / c * 10.0F + 5.0F) / 10.0F);
                            // The percentage is shown only when the item has no positive bonus
                            // over its base, or GameManager.eE() is not positive. Otherwise the label
                            // stays empty.
                            if (GameManager.itemBaseAmounts[GameManager.itemOrder[j]].getValue() <= 0 || GameManager.itemAmounts[GameManager.itemOrder[j]].getValue() - GameManager.itemBaseAmounts[GameManager.itemOrder[j]].getValue() <= 0 || GameManager.eE() <= 0L) {
                                noiseIndex = 0;
                            }
                            GameManager.shopWidgets[j * GameManager.widgetsPerRow + 14].setToggle(false);
                            GameManager.shopWidgets[j * GameManager.widgetsPerRow + 15].setToggle(false);
                            if (diff > 0.0F) {
                                if (noiseIndex == 0) {
                                    if (GameManager.languageId == 11) {
                                        s = "+%" + GameManager.formatNumber(ratio);
                                    } else if (GameManager.languageId == 17) {
                                        s = "%" + GameManager.formatNumber(ratio) + "+";
                                    } else {
                                        s = "+" + GameManager.formatNumber(ratio) + "%";
                                    }
                                    break;
                                }
                                GameManager.shopWidgets[j * GameManager.widgetsPerRow + 14].setToggle(true);
                            }
                        }
                        s = "";
                        break;
                    }
                }
            }
        }
        return s;
    }

    public static GameObject createBasic(int param, int p2, int blockFlag) {
        short attrs[] = new short[16];
        attrs[0] = (short) 2;
        attrs[1] = (short) -1;
        attrs[2] = (short) 0;
        attrs[3] = (short) 0;
        attrs[4] = (short) param;
        attrs[5] = (short) p2;
        attrs[6] = (short) 1;
        attrs[7] = (short) 0;
        attrs[8] = (short) -1;
        attrs[9] = (short) 0;
        attrs[10] = (short) 0;
        attrs[11] = (short) 0;
        attrs[12] = (short) 0;
        attrs[13] = (short) 20;
        attrs[14] = (short) 0;
        attrs[15] = (short) 0;
        GameObject entity = new GameObject();
        entity.init(2, attrs);
        return entity;
    }

    public static GameObject createSpecial(int param, int p2, int blockFlag) {
        short attrs[] = new short[27];
        attrs[0] = (short) 3;
        attrs[1] = (short) -1;
        attrs[2] = (short) 0;
        attrs[3] = (short) 0;
        attrs[4] = (short) param;
        attrs[5] = (short) p2;
        attrs[6] = (short) 1;
        attrs[7] = (short) 0;
        attrs[8] = (short) 1;
        attrs[9] = (short) 1;
        attrs[10] = (short) 0;
        attrs[11] = (short) blockFlag;
        attrs[12] = (short) 1;
        attrs[13] = (short) 0;
        attrs[14] = (short) 0;
        attrs[15] = (short) -1;
        attrs[16] = (short) 0;
        attrs[17] = (short) 0;
        attrs[18] = (short) 0;
        attrs[19] = (short) 0;
        attrs[20] = (short) 0;
        attrs[21] = (short) 100;
        attrs[22] = (short) 100;
        attrs[23] = (short) 20;
        attrs[24] = (short) 0;
        attrs[25] = (short) -1;
        attrs[26] = (short) -1;
        GameObject entity = new GameObject();
        entity.init(3, attrs);
        return entity;
    }

    static int findLinkedSegment(int i, int j, int k) {
        int l = findSegmentAt(i, j);
        if (l < 0)
            return l;
        int next;
        for (; j - evaluateSegment(l, i) <= k; l = next) {
            next = findSegmentAt(i, evaluateSegment(l, i) - 256);
            if (next < 0 || next == l)
                return l;
        }
        return l;
    }

    static void setStringEntry(int i, String s) {
        if (i >= 2000) {
            stringTable[i - 2000] = s;
        }
    }

    /** A HUD text of id 2000 or above shows an encoded value, as the run's coins (PlayScreen.addCoins). */
    static void setHudValue(int id, int value) {
        setStringEntry(id, GameManager.formatNumber(GameManager.decode(value)));
    }

    /**
     * With double coins the run's coins count factor times: the coins added to the bank shown
     * (PlayScreen.getCoinsBank), encoded as the bank is.
     */
    static int getBonus(int factor) {
        return GameManager.encode(PlayScreen.getTotalCoins() * (factor - 1));
    }

    // Switches to the next map section once the camera has passed the current one,
    // then rebuilds the draw and update lists.
    static void updateWorld(boolean clearEffects) {
        if (clearEffects) {
            clearEffectEntities();
        }
        Actor.effectPool.setValue(0);
        updateCount = 0;
        textCount = 0;
        buttonCount = 0;
        iconCount = 0;
        sectionCounter = 0;
        reservedCount = 0;
        int previousCameraX = Actor.cameraX;
        if (GameManager.isEventPending() && GameManager.hasEventFlag(112)) {
            GameManager.processEvent();
        }
        if (previousCameraX >= GameManager.currentMap.pixelWidth) {
            PlayScreen.distanceBase.add(GameManager.currentMap.pixelWidth);
            if (Actor.companion != null && Actor.companion.isInactive() && Actor.companion.params[13] == 1 && ++companionWaitCount >= 3) {
                companionWaitCount = 3;
                Actor.companion.params[13] = 2;
            }
            if (Actor.companion != null && Actor.companion.isActive() && Actor.companion.subState == 11 && ++companionModeCount >= 2) {
                companionModeCount = 2;
            }
            new StringBuffer("Map Changed:").append(GameManager.currentMap.levelId).append("==>").append(GameManager.nextMap.levelId).append(", offset:")
                    .append(GameManager.currentMap.scrollX).append("->").append(GameManager.nextMap.scrollX);
            GameManager.prepareMapSwitch();
            int shift = GameManager.currentMap.pixelWidth << 8;
            Actor.cameraX = GameManager.currentMap.pixelWidth - previousCameraX + (PlayScreen.instance.baseX >> 8);
            Actor.baseX2 = Actor.cameraX;
            shiftAll(-shift);
            LevelSegment.dirty = true;
            if (GameManager.currentMap.levelId == 29) {
                GameManager.sceneState = 65;
                PlayScreen.instance.resetState();
            }
            if (GameManager.hasCompanion() && Actor.companion != null && GameManager.currentMap.hasFlag(458752) && !GameManager.nextMap.hasFlag(458752)) {
                Actor.companion.requestRefresh();
                Actor.companion = null;
            }
            if ((GameManager.currentMap = GameManager.nextMap).next == null) {
                if (GameManager.useMapPool()) {
                    LevelSegment.updateSpawn();
                } else {
                    GameManager.currentMap.next = new LevelSegment(GameManager.currentMap);
                    GameManager.currentMap.next.next = null;
                }
            }
            GameManager.nextMap = GameManager.currentMap.takeNext();
            if (GameManager.currentMap.levelId == 29) {
                if (PlayScreen.isSpecialMode2()) {
                    PlayScreen.instance.exitSpecialMode();
                }
            }
            Actor.resetSpawns();
            GameManager.currentMap.scrollX = 0;
            GameManager.nextMap.initFromParent(GameManager.currentMap);
            GameManager.currentCollision = GameManager.currentMap.collisionData;
            GameManager.nextCollision = GameManager.nextMap.collisionData;
            for (int k = 0; k < entityCount; k++) {
                GameObject entity = entities[k];
                if (entity != null) {
                    if (entity.activeFlag == 0) {
                        if (entity.type == 66 && entity.bounds[2] > Actor.cameraX << 8) {
                            entity.activeFlag = -1;
                            entity.moveX(-shift);
                        } else if (entity.type == 73) {
                            entity.activeFlag = -1;
                            entity.moveX(-shift);
                            entity.handleEvent(5, -1, -1);
                        } else if (entity.type == 16) {
                            if (entity.animation == GameManager.spriteRefs[21]) {
                                entity.activeFlag = -1;
                                entity.moveX(-shift);
                            } else if (entity.attrs[7] != 160 && entity.attrs[7] != 159 && entity.attrs[7] != 161 && entity.attrs[7] != 163
                                    && entity.attrs[7] != 164 && entity.attrs[7] != 165 && entity.attrs[7] != 6 && entity.attrs[7] != 167
                                    && entity.attrs[7] != 168 && entity.attrs[7] != 7 && entity.attrs[7] != 155) {
                                entity.requestRefresh();
                            } else {
                                entity.activeFlag = -1;
                                entity.moveX(-shift);
                                if (entity.attrs[7] == 155) {
                                    entity.params[0] -= shift;
                                }
                            }
                        } else if (entity.type == 43) {
                            entity.requestRefresh();
                        } else if (entity.type == 41 || entity.type == 64 || entity.type == 65 || entity.type == 1 || entity.type == 66
                                || entity.type == 74) {
                            if (entity.type == 64) {
                                flagBytes[entity.params[10]] = 0;
                            }
                            if (entity.bounds != null && entity.bounds[2] > Actor.cameraX << 8) {
                                entity.activeFlag = -1;
                                if (entity.type == 64 && ((Actor) entity).subState == 1) {
                                    ((Actor) entity).setState(2);
                                } else {
                                    entity.moveX(-shift);
                                }
                            } else {
                                entity.requestRefresh();
                            }
                        }
                    } else if (entity.activeFlag == -1) {
                        if (entity.hasFlag(4)) {
                            entity.moveX(-shift);
                        } else {
                            entity.requestRefresh();
                        }
                    } else if (entity.type != 101 && entity.type != 201) {
                        entity.moveX(-shift);
                        entity.activeFlag = 0;
                        entity.handleEvent(5, -1, -1);
                    }
                }
            }
            updateEffectEntities();
            GameManager.mergeLayers(GameManager.currentMap.handles, GameManager.nextMap.handles);
            GameManager.nextMapType = GameManager.nextMap.kind;
            GameManager.loadSection(GameManager.nextMap, 0, 1);
            // The map ahead's objects are set up (their event -1), as LevelSegment's switch does.
            updateAll(true);
            Actor.cameraActor.updateCamera(0);
            initLayers(true);
            PlayScreen.instance.moveX(-shift);
            GameManager.camera[2] = GameManager.currentMap.pixelWidth + GameManager.nextMap.pixelWidth;
            GameManager.camera[3] = 5760;
            GameManager.camera[0] = GameManager.currentMap.pixelHeight + GameManager.nextMap.pixelHeight;
            GameManager.camera[1] = 180;
            GameManager.camera[4] = GameManager.camera[0] * GameManager.camera[1];
            GameManager.camera[7] = 0;
            GameManager.camera[9] = 0;
            GameManager.camera[8] = GameManager.camera[2] - GameManager.getScreenWidth();
            GameManager.camera[10] = GameManager.camera[3] - GameManager.getScreenHeight();
            // clear empty collision cells
            if (Features.TILE_SHORT_INDICES) {
                for (int k = 0; k < GameManager.currentCollision.length; k += 2) {
                    if ((GLLib.h(GameManager.currentCollision, k) & 0xffff) == 65535) {
                        GameManager.currentCollision[k] = 0;
                        GameManager.currentCollision[k + 1] = 0;
                    }
                }
                for (int k = 0; k < GameManager.nextCollision.length; k += 2) {
                    if ((GLLib.h(GameManager.nextCollision, k) & 0xffff) == 65535) {
                        GameManager.nextCollision[k] = 0;
                        GameManager.nextCollision[k + 1] = 0;
                    }
                }
            } else {
                for (int k = 0; k < GameManager.currentCollision.length; k++) {
                    if (GameManager.currentCollision[k] == -1) {
                        GameManager.currentCollision[k] = 0;
                    }
                }
            }
        } else {
            GameManager.nextMap.scrollX = GameManager.currentMap.pixelWidth - previousCameraX;
        }
        prepareDrawLists();
        for (int k = 0; k < entityCount; k++) {
            GameObject entity = entities[k];
            if (entity != PlayScreen.instance && entity.type != 101 && entity.type != 201 && entity.type != 70 && entity.type != 76) {
                int x = entity.posX2;
                if (entity.bounds != null) {
                    x = entity.bounds[2];
                }
                if (x >> 8 < Actor.cameraX - 400 && !entity.hasFlag(4)) {
                    entity.setFlag(32);
                }
            }
            boolean visible;
            // Visibility rules: flag 32, hidden, type 201 and type 0 are never drawn. Type 101 and
            // flag-4 objects always are. Everything else is tested against viewRect by bounds
            // (flag 262144), by an actor's box bounds2 (flag 4194304), or by its position point.
            if (!entity.hasFlag(32) && !entity.isHidden()) {
                if (entity.type != 201 && entity.type != 0) {
                    if (entity.type != 101) {
                        if (entity.type == 66) {
                            Actor actor = (Actor) entity;
                            int screenX = Actor.roundToTile(actor.posX2);
                            if (actor.hasFlag2(8) && screenX > Actor.cameraX + Actor.getViewWidth() && screenX < Actor.cameraX + Actor.getViewWidth() + 400) {
                                int top = actor.bounds[1];
                                GameManager.spawnEffect(Actor.getClampedY(actor.bounds[3] + top >> 1), 10, GameManager.alertEffect);
                                GameManager.playAlert();
                            }
                        } else if (entity.type == 65) {
                            Actor actor = (Actor) entity;
                            int screenX = Actor.roundToTile(actor.posX2);
                            if (actor.hasFlag2(1) && screenX > Actor.cameraX + Actor.getViewWidth() && screenX < Actor.cameraX + Actor.getViewWidth() + 400) {
                                int top = actor.bounds[1];
                                Actor.getClampedY(actor.bounds[3] + top >> 1);
                                GameManager.playAlert();
                            }
                        }
                        if (!entity.hasFlag(4)) {
                            if (entity.hasFlag(262144)) {
                                visible = rectsOverlap(entity.bounds, Actor.viewRect);
                            } else if (entity.hasFlag(4194304)) {
                                visible = rectsOverlap(((Actor) entity).bounds2, Actor.viewRect);
                            } else {
                                visible = pointInRect(entity.posX2, entity.posY2, Actor.viewRect);
                            }
                        } else {
                            visible = true;
                        }
                    } else {
                        visible = true;
                    }
                } else {
                    visible = false;
                }
            } else {
                visible = false;
            }
            if (visible) {
                boolean addToDrawList;
                if (!entity.hasFlag(64)) {
                    if (entity.isSpecialType()) {
                        textEntities[textCount++] = entity;
                        addToDrawList = true;
                    } else if (entity.type == 65) {
                        buttonEntities[buttonCount++] = entity;
                        addToDrawList = true;
                    } else if (entity.type == 43) {
                        iconEntities[iconCount++] = entity;
                        addToDrawList = false;
                    } else {
                        addToDrawList = true;
                    }
                } else {
                    addToDrawList = true;
                }
                if (addToDrawList && reservedCount < 199) {
                    insertSorted(entity);
                    reservedCount++;
                }
            }
            boolean shouldUpdate;
            if (!entity.hasFlag(16) && !entity.isHidden()) {
                if (entity.type != 101 && !entity.hasFlag(8)) {
                    if (entity.type >= 40 && entity.type <= 60 || entity.type == 201) {
                        shouldUpdate = false;
                    } else if (!entity.hasFlag(8388608)) {
                        if (entity.type != 73) {
                            entity.getBounds();
                        }
                        shouldUpdate = isOnScreen(entity.bounds);
                    } else {
                        shouldUpdate = isOnScreen(((Actor) entity).bounds2);
                    }
                } else {
                    shouldUpdate = true;
                }
            } else {
                shouldUpdate = false;
            }
            if (shouldUpdate) {
                addToUpdateList(entity);
            }
        }
        insertSorted(PlayScreen.instance);
        sortDrawLists();
        sortUpdateList();
        finalizeLists();
    }

    public final void setTabState(boolean flag) {
        if (isTabType()) {
            attrs[5] = (short) (flag ? 56 : 58);
        }
    }

    public final void setToggle(boolean flag) {
        if (type == 4) {
            setAttr7(flag);
        } else if (type == 5) {
            attrs[9] = (short) (flag ? 1 : 0);
        } else if (type == 2) {
            setAttr6(flag);
        } else if (type == 3) {
            setSubAttr6(flag);
        }
    }

    public final void setAttr7(boolean flag) {
        attrs[7] = (short) (flag ? 1 : 0);
    }

    public final void setAttr6(boolean flag) {
        attrs[6] = (short) (flag ? 1 : 0);
    }

    public final void setSubAttr6(boolean flag) {
        attrs[6] = (short) (flag ? 1 : 0);
    }

    public final void setFlagBit1(boolean flag) {
        if (flag) {
            setFlag(1);
        } else {
            clearFlag2(1);
        }
    }

    public final void setFlagBit4(boolean flag) {
        if (flag) {
            setFlag(4);
        } else {
            clearFlag2(4);
        }
    }

    public final void setFlagBit256(boolean flag) {
        if (flag) {
            flags |= 0x100;
        } else {
            flags &= 0xFFFFFEFF;
        }
    }

    public final void setAttr6Flag(boolean flag) {
        attrs[6] = (short) (flag ? 1 : 0);
    }

    public final Actor spawnChild(int i, int currentState, int currentSubState, int currentAnimState, int currentAnim, int j, int k) {
        return spawnChild(i, currentState, currentSubState, currentAnimState, currentAnim, j, k, true);
    }

    // Draws a fading trail of the given frame behind the object along the given angle.
    final void paintTrail(int angle, int steps, SpriteFont font, int frameId, int moduleId, int spacing, int maxAlpha) {
        if (steps != 0) {
            int stepX = -spacing * GLLib.aZ(angle);
            int stepY = -spacing * GLLib.aY(angle);
            int x = posX2;
            int y = posY2;
            GLLib.c(12, true);
            for (int step = 0; step < steps; step++) {
                int alpha = ((steps - step) * maxAlpha) / steps;
                x += stepX;
                y += stepY;
                int screenX = getClampedX(x);
                int screenY = getClampedY(y);
                GLLib.h(12, 1, alpha);
                font.paintSpriteTransform(GLLib.yg, frameId, moduleId, screenX, screenY, 0);
            }
            GameManager.resetBlend();
        }
    }

    public final void setTarget(int l, int i, GameObject attachedTo) {
        cameraOffset = i;
        playerEntity = attachedTo;
        handleEvent(l, -1, -1);
    }

    static SoundManager activeTarget;
    static GameObject[] objectTable = new GameObject[225];
    int linkValue;
    int startX = 0;
    int startY = 0;

    public final void init(int type, short[] fileObjInfo)
    {
        this.type = type;
        this.entityId = fileObjInfo[1];
        this.startX = this.posX2 = fileObjInfo[2] << 8;
        this.startY = this.posY2 = fileObjInfo[3] << 8;
        this.attrs = fileObjInfo;
        int subPartCount = getTileAttrB(this.type, 13);
        int storageCapacity = getTileAttrA(this.type, 13);
        if (subPartCount > 0)
            this.children = new GameObject[subPartCount];

        if (storageCapacity > 0)
            this.params = new int[storageCapacity];

        this.layer = 200;
        // spriteId < 0 时不加载动画
        int spriteId = -1;
        int animationId = 0;
        switch (this.type)
        {
            case 0:
                spriteId = fileObjInfo[4];
                animationId = fileObjInfo[5];
                this.flags = fileObjInfo[6];
                this.flags |= 0x20000;
                this.layer = fileObjInfo[7];
                PlayScreen.instance = (PlayScreen) this;
                break;

            case 1:
                spriteId = fileObjInfo[4];
                animationId = fileObjInfo[5];
                this.flags = fileObjInfo[6];
                this.flags |= 0x20000;
                this.layer = fileObjInfo[7];
                this.animState = fileObjInfo[11];
                setTransform(this.animState);
                break;

            case 2:
                this.params = new int[8];
                this.params[3] = this.attrs[5];
                this.params[5] = this.attrs[8];
                spriteId = fileObjInfo[4];
                animationId = fileObjInfo[8];
                if (spriteId < GameManager.sprites.length)
                    setAnimation(GameManager.sprites[spriteId]);

                if (animationId > 0)
                    selectAnimation(animationId, -1);

                registerObject(this);
                break;

            case 3:
                this.children = new GameObject[2];
                this.params = new int[19];
                this.params[7] = this.attrs[5];
                this.params[9] = this.attrs[11];
                spriteId = fileObjInfo[4];
                animationId = fileObjInfo[11];
                setAnimation(GameManager.sprites[spriteId]);
                if (animationId > 0)
                    selectAnimation(animationId, -1);

                registerObject(this);
                break;

            case 4:
                this.params = new int[14];
                registerObject(this);
                break;

            case 5:
                this.params = new int[5];
                registerObject(this);
                break;

            case 6:
                initController();
                registerObject(this);
                break;

            case 10:
                spriteId = fileObjInfo[4];
                animationId = fileObjInfo[5];
                this.flags = fileObjInfo[6];
                this.flags |= 0xc20000;
                this.layer = fileObjInfo[11];
                if (fileObjInfo[12] != 0 || spriteId != 29)
                    this.linkValue = fileObjInfo[13];
                break;

            case 16:
                spriteId = fileObjInfo[4];
                animationId = fileObjInfo[5];
                this.layer = fileObjInfo[8];
                this.flags = fileObjInfo[6];
                this.flags |= 0x20000;
                break;

            case 41:
                this.flags = fileObjInfo[4];
                short paramValue = fileObjInfo[5];
                this.params[getTileAttrA(this.type, 3)] = paramValue;
                this.flags |= 0x40000;
                break;

            case 43:
                this.flags = fileObjInfo[4];
                this.flags |= 0x40000;
                break;

            case 44:
                this.flags = fileObjInfo[5];
                this.flags |= 0x40000;
                this.linkValue = fileObjInfo[6];
                break;

            case 45:
                this.flags = fileObjInfo[5];
                break;

            case 61:
                this.flags = fileObjInfo[5];
                this.flags |= 0x20000;
                this.layer = fileObjInfo[4];
                break;

            case 64:
                spriteId = fileObjInfo[4];
                animationId = fileObjInfo[5];
                this.layer = fileObjInfo[7];
                this.flags = fileObjInfo[6];
                this.flags |= 0x20000;
                if (!GameManager.suppressAutoSelect && fileObjInfo[8] == 0)
                    onSelected();

                setFlag(128);
                break;

            case 65:
                spriteId = fileObjInfo[4];
                animationId = fileObjInfo[5];
                this.layer = fileObjInfo[8];
                this.flags = fileObjInfo[6];
                this.flags |= 0x20000;
                break;

            case 66:
                spriteId = fileObjInfo[4];
                animationId = fileObjInfo[5];
                this.layer = fileObjInfo[8];
                this.flags = fileObjInfo[6];
                this.flags |= 0x20000;
                this.animState = fileObjInfo[10];
                this.params = new int[14];
                this.params[7] = fileObjInfo[13];
                this.params[8] = fileObjInfo[7];
                this.params[10] = fileObjInfo[9];
                if (spriteId == 26)
                {
                    if (this.params[10] == 0)
                        this.animState = 1;
                    else if (this.params[8] == 19)
                        this.animState = 0;
                    else if (this.animState != 3)
                        this.animState = 2;
                }

                if (spriteId == 25)
                {
                    if (this.params[10] == 1)
                        this.animState = 3;
                    else if (this.params[8] == 20)
                        this.animState = 0;
                    else if (this.params[8] == 3)
                        this.animState = 1;
                    else
                        this.animState = 2;
                }

                if (this.params[8] == 3)
                {
                    this.layer = 270;
                    this.children = new GameObject[1];
                    this.params[7] = 1;
                }
                else if (this.params[8] == 25)
                {
                    this.layer = 270;
                    this.children = new GameObject[1];
                    this.params[7] = 1;
                }

                if (this.params[8] == 0)
                {
                    if (fileObjInfo[23] == 3)
                        this.layer = 39;

                    if (fileObjInfo[23] == 3 || fileObjInfo[23] == 1 || fileObjInfo[23] == 2)
                        setFlag(16);
                }

                if (this.params[8] == 5 && (fileObjInfo[23] == 1 || fileObjInfo[23] == 4))
                    setFlag(16);

                if (this.params[8] == 7)
                {
                    if (fileObjInfo[23] == 3)
                        this.layer = 39;

                    if (fileObjInfo[23] == 3 || fileObjInfo[23] == 2)
                        setFlag(16);
                }

                if (this.params[8] == 6)
                    Actor.activeBoss = (Actor) this;

                // 已存在activeBoss时放弃本对象并结束本分支
                if (this.params[8] == 16)
                {
                    setFlag(4);
                    if (Actor.activeBoss != null)
                    {
                        requestRefresh();
                        break;
                    }
                    this.children = new GameObject[1];
                    Actor.activeBoss = (Actor) this;
                    this.params[7] = 5;
                    setFlag(16);
                }

                if (this.params[8] == 18)
                {
                    setFlag(4);
                    if (Actor.activeBoss != null)
                    {
                        requestRefresh();
                        break;
                    }
                    Actor.activeBoss = (Actor) this;
                    this.params[7] = 5;
                    this.params[12] = 5;
                    setFlag(16);
                }

                if (this.params[8] == 22)
                {
                    setFlag(4);
                    if (Actor.activeBoss != null)
                    {
                        requestRefresh();
                        break;
                    }
                    Actor.activeBoss = (Actor) this;
                    this.params[7] = 5;
                    this.params[12] = 5;
                    setFlag(16);
                    this.layer = 201;
                }

                if (this.params[8] == 20 || this.params[8] == 17)
                    this.params[7] = 5;

                if (spriteId == 26 || spriteId == 25)
                    setTransform(this.animState);
                break;

            case 70:
                if (!GameManager.skipBackground)
                {
                    spriteId = fileObjInfo[4];
                    this.params = new int[1];
                    setFlag(128);
                    break;
                }
                return;

            case 73:
                spriteId = fileObjInfo[4];
                animationId = fileObjInfo[5];
                this.flags = fileObjInfo[6];
                this.flags |= 0x40000;
                this.flags |= 0x20000;
                break;

            case 74:
                spriteId = fileObjInfo[4];
                animationId = fileObjInfo[5];
                this.flags = fileObjInfo[6];
                this.layer = fileObjInfo[7];
                break;

            case 76:
                spriteId = fileObjInfo[4];
                animationId = fileObjInfo[5];
                this.flags = fileObjInfo[7];
                this.animState = fileObjInfo[6];
                setTransform(this.animState);
                this.layer = fileObjInfo[8];
                break;

            case 100:
                return;

            case 101:
                this.layer = fileObjInfo[5];
                setFlag(128);
                this.params = new int[1];
                this.params[0] = fileObjInfo[4];       // params只有一个元素，其值即该对象在menuItems中的索引
                menuItems[fileObjInfo[4]] = this;
                break;

            case 201:
                Actor.cameraActor = (Actor) this;
                Actor.boundsRect = new int[4];
                Actor.laneSpeeds = new int[4];
                Actor.laneCounts = new int[4];
                Actor.lanePositions = new int[4];
                break;

            default:
                this.type = -1;
                break;
        }

        if (spriteId >= 0)
        {
            try
            {
                // 大于256时高位字节为sprites的索引，否则经spriteRemap映射到altSprites
                if (spriteId > 256)
                {
                    if (this.type != 2 && this.type != 3)
                    {
                        setAnimation(GameManager.sprites[spriteId >> 8]);
                        selectAnimation(animationId, -1);
                    }
                }
                else if (this.type != 2 && this.type != 3)
                {
                    int spriteIndex = GameManager.spriteRemap[spriteId];
                    setAnimation(GameManager.altSprites[spriteIndex]);
                    selectAnimation(animationId, -1);
                }
            }
            catch (Exception e)
            {
                requestRefresh();
            }
        }
    }

    void setBase(int x, int y)
    {
        setBaseX(x);
        setBaseY(y);
    }

    final void setPosition2(int x, int y)
    {
        if (x != this.posX2 || y != this.posY2)
        {
            setX(x);
            setY(y);
        }
    }

    final void setX(int x)
    {
        this.posX2 = x;
    }

    final void setY(int y)
    {
        this.posY2 = y;
    }

    public final void setScale(int scale, int centered)
    {
        if (this.type == 2)
        {
            this.params[0] = scale;
            this.params[7] = centered;
        }
        else if (this.type == 3)
        {
            this.attrs[21] = (short) scale;
            this.attrs[22] = (short) scale;
            this.params[14] = centered;
        }
    }

    final void setTextMessage(int value, int extra)
    {
        setLabel(GameManager.formatText(GameManager.getString(this.attrs[5]), new String[]{GameManager.formatNumber(value), GameManager.formatNumber(0)}));
    }

    final void setFrame(int first, int second)
    {
        setMessage(this.attrs[5], first, second);
    }

    public final void drawGfx(Graphics paramGraphics, int paramInt1, int paramInt2)
    {
        if ((!Features.scaledUi ? !isSpecialAlt()
                : GLLib.getScreenWidth() != 800 || !isSpecialAlt()) && this.attrs[6] != 0)
        {
            boolean bool1 = false;
            if ((this.params[0] != 0 && this.params[0] != 100 || this.attrs[11] != 0 && this.attrs[11] != 100)
                    || this.attrs[12] != 0 && this.attrs[12] != 100)
            {
                bool1 = true;
            }

            boolean bool2 = false;
            if ((this.flags & 0x10) != 0)
                bool2 = true;

            short i1 = this.attrs[4];
            boolean bool3 = false;
            if (this.attrs[14] % 360 != 0)
                bool3 = true;

            short i2 = this.attrs[5];
            short i3 = this.attrs[8];
            int i8 = paramInt1 + this.posX;
            int i9 = paramInt2 + this.posY;
            SpriteFont sprite;
            if (1 == this.params[1])
                sprite = GameManager.altSprites[i1];
            else
                sprite = GameManager.sprites[i1];

            if (sprite == null)
            {
                new StringBuffer("sprite used for this gfx item is null, gfx Item aurora id is: ").append(this.attrs[1]);
                GameManager.reportError();
            }
            else
            {
                int i7 = GameManager.getClipX();
                int i6 = GameManager.getClipWidth();
                if (this.bounds != null && this.bounds[2] >= 0 && this.bounds[3] == 0)
                    GameManager.setClip(this.bounds[0], GameManager.getClipY(), this.bounds[2], GameManager.getClipHeight());

                int k = 0;
                if (this.attrs[7] > 0)
                {
                    k = sprite.getCurrentPalette();
                    sprite.setPalette(this.attrs[7]);
                }

                if (i3 < 0)
                {
                    if (bool2)
                    {
                        GLLib.enableEffect(12, true);
                        GLLib.setEffectParam(12, 1, 128);
                    }

                    if (bool3)
                    {
                        GLLib.enableEffect(18, true);
                        GLLib.setEffectParam(18, 6, GLLib.toAngle(this.attrs[14]));
                    }

                    if (bool1)
                    {
                        if (this.params[0] <= 0 || this.params[0] == 100)
                        {
                            if (this.params[7] == 1)
                            {
                                // With params[7] == 1 the scaled item is pulled toward the point
                                // (400, 240) in proportion to the shrink; for posX 100 and
                                // scale 50 the x offset becomes 100 + 300 * 50 / 100 = 250,
                                // halfway to 400.
                                i8 = paramInt1 + this.posX + (400 - this.posX) * (100 - this.attrs[11]) / 100;
                                i9 = paramInt2 + this.posY + (240 - this.posY) * (100 - this.attrs[12]) / 100;
                            }

                            sprite.paintSpriteScaled(paramGraphics, i2, i8, i9, 0, this.attrs[11], this.attrs[12]);
                        }
                        else
                        {
                            if (this.params[7] == 1)
                            {
                                i8 = paramInt1 + this.posX + (400 - this.posX) * (100 - this.params[0]) / 100;
                                i9 = paramInt2 + this.posY + (240 - this.posY) * (100 - this.params[0]) / 100;
                            }

                            sprite.paintSpriteScaledUniform(paramGraphics, i2, i8, i9, 0, this.params[0]);
                        }
                    }
                    else
                        sprite.paintSprite(paramGraphics, i2, i8, i9, 0);

                    if (bool2)
                        GLLib.disableEffect(12);

                    if (bool1 || bool3)
                        GLLib.resetEffect(18, true);
                }
                else
                {
                    if (getAnimation() != sprite)
                        setAnimation(sprite);

                    if (bool1)
                        setPrimaryValue(this.params[0]);

                    setPosition(i8, i9);
                    selectAnimation(i3, -1);
                    paint();
                }

                if (bool1)
                    this.params[0] = 100;

                if (this.attrs[7] > 0)
                    sprite.setPalette(k);

                GameManager.setClip(i7, GameManager.getClipY(), i6, GameManager.getClipHeight());
            }
        }
    }

    public final void drawButton(Graphics paramGraphics, int paramInt1, int paramInt2)
    {
        if (this.attrs[6] != 0)
        {
            boolean enabled = hasFlag1();
            boolean pressed = (this.flags & 2) != 0;
            boolean locked = isLocked();
            boolean mirrored = (this.flags & 0x10) != 0;
            boolean pressedFlag = (this.flags & 0x80) != 0;
            boolean excluded = (this.flags & 0x200) != 0;
            short spriteId = this.attrs[4];
            short baseFrame = this.attrs[5];
            short hoverAnim = this.attrs[11];
            short defaultPalette = this.attrs[7];
            short pressedAnim = this.attrs[19];
            SpriteFont sprite = GameManager.sprites[spriteId];
            if (sprite == null)
            {
                new StringBuffer("sprite used for this button is null, button aurora id is: ").append(this.attrs[1]);
                GameManager.reportError();
            }
            else
            {
                short focusPalette = this.attrs[8];
                short hoverVariant = this.attrs[9];
                if (this.params[3] == 1 && !enabled)
                {
                    this.params[2] += GameManager.frameDelta;
                    if (this.params[2] >= 5000)
                    {
                        this.params[2] = 0;
                        if (getAnimId() != this.params[1])
                            selectAnimation(this.params[1], 1);
                    }
                }

                if (pressed && focusPalette > 0)
                    sprite.setPalette(focusPalette);

                // 状态34、35下只有在允许时才显示高亮
                boolean highlighted = GameManager.state != 34 && GameManager.state != 35
                        || GameManager.highlightAllowed || GameManager.highlightForced ? enabled : false;
                if (excluded || isConfigBitSet())
                    highlighted = false;

                int frameToDraw;
                if (highlighted && this.params[13] == 1)
                {
                    if (GameManager.state != 37 && GameManager.state != 39)
                        frameToDraw = 61;
                    else if (baseFrame == 116)
                        frameToDraw = 117;
                    else if (baseFrame != 114 && baseFrame != 118 && baseFrame != 121)
                        frameToDraw = 121;
                    else
                        frameToDraw = baseFrame;
                }
                else
                    frameToDraw = baseFrame;

                if (!highlighted && this.params[13] != 1 && GameManager.state == 44
                        && (this == objectTable[6] && objectTable[7].hasFlag1() || this == objectTable[7] && objectTable[6].hasFlag1()))
                    frameToDraw = 1 + this.attrs[5];

                if (highlighted && this.params[13] != 1)
                {
                    GameManager.buttonHighlighted = true;
                    int nextAnim;
                    if (hoverVariant > 0)
                    {
                        if (GameManager.state == 44
                                && (this == objectTable[4] || this == objectTable[5]))
                        {
                            if (this == objectTable[4])
                            {
                                if (frameToDraw == 12)
                                    frameToDraw = 13;
                            }
                            else if (frameToDraw == 12)
                                frameToDraw = 13;

                            nextAnim = hoverAnim;
                        }
                        else if (frameToDraw != -1 && frameToDraw != 93)
                        {
                            frameToDraw = 1 + this.attrs[5];
                            nextAnim = hoverAnim;
                        }
                        else if (hoverAnim != -1)
                        {
                            nextAnim = 1 + this.attrs[11];
                            selectAnimation(nextAnim, 1);
                        }
                        else
                            nextAnim = hoverAnim;
                    }
                    else
                        nextAnim = hoverAnim;

                    if (pressedAnim != -1)
                    {
                        if (getAnimId() != pressedAnim && nextAnim >= 0)
                            selectAnimation(pressedAnim, 2);
                        else if (getAnimId() == pressedAnim
                                && nextAnim >= 0 && isFinished())
                            selectAnimation(pressedAnim, -1);
                    }

                    if (this.params[3] == 1)
                    {
                        selectAnimation(nextAnim != -1 ? (int) pressedAnim : nextAnim, -1);
                        this.params[2] = 0;
                    }
                }
                else if (pressedFlag)
                {
                    selectAnimation(this.params[1], 1);
                    this.flags &= ~0x80;
                    this.params[3] = 1;
                }
                else if (locked && this.attrs[10] > 0)
                {
                    if (frameToDraw != -1)
                        frameToDraw = 2 + this.attrs[5];
                    else if (hoverAnim != -1)
                        selectAnimation(2 + this.attrs[11], 1);
                }
                else if (getRepeatsLeft() == -2)
                    selectAnimation(hoverAnim, -1);
                else if (hoverAnim >= 0)
                {
                    if (getAnimId() != hoverAnim)
                    {
                        if (isFinished())
                            selectAnimation(hoverAnim, -1);
                    }
                    else
                        selectAnimation(hoverAnim, -1);
                }
                else if (isFinished())
                    selectAnimation(-1, -1);

                if (getAnimId() < 0)
                {
                    if (mirrored)
                    {
                        GLLib.enableEffect(12, true);
                        GLLib.setEffectParam(12, 1, this.params[11]);
                        GLLib.setEffectParam(12, 0, 2);
                    }

                    if (this.attrs[21] == 0 || this.attrs[21] == 100)
                    {
                        sprite.paintSpriteAt(paramGraphics, frameToDraw, (float) (paramInt1 + this.posX), (float) (paramInt2 + this.posY), 0, 0);
                    }
                    else
                    {
                        int i = paramInt1 + this.posX;
                        int j = paramInt2 + this.posY;
                        if (this.params[14] == 1)
                        {
                            i = paramInt1 + this.posX + (400 - this.posX) * (100 - this.attrs[21]) / 100;
                            j = paramInt2 + this.posY + (240 - this.posY) * (100 - this.attrs[22]) / 100;
                        }

                        sprite.paintSpriteScaled(paramGraphics, frameToDraw, i, j, 0, this.attrs[21], this.attrs[22]);
                    }

                    if (mirrored)
                        GLLib.disableEffect(12);
                }
                else
                {
                    if (mirrored)
                    {
                        GLLib.enableEffect(12, true);
                        GLLib.setEffectParam(12, 1, this.params[11]);
                        GLLib.setEffectParam(12, 0, 2);
                    }

                    setPosition(paramInt1 + this.posX, paramInt2 + this.posY);
                    paint();
                    if (this.params[18] == 1)
                    {
                        if (activeTarget == null)
                            activeTarget = new SoundManager(GameManager.sprites[23], 0, 0);

                        if (activeTarget != null && GameManager.overlayState != 6 && !GameManager.hideOverlay)
                        {
                            activeTarget.selectAnimation(131, -1);
                            activeTarget.setPosition(this.posX, this.posY);
                            activeTarget.advanceAnimation(GLLib.frameTime);
                            activeTarget.paint();
                        }
                    }

                    if (mirrored)
                        GLLib.disableEffect(12);
                }

                sprite.setPalette(defaultPalette);
            }
        }
    }

    // 找到碰撞框时将其换算为定点坐标并存入collisionRect
    final boolean isInView(int rectId)
    {
        boolean found = false;
        if (animation.getCollisionRect(getCurrentFrame(), rectId, collisionRect) != null)
        {
            int j = getAnimId();
            int k = getFrameIndex();
            int m = animation.getFrameXAt(j, k) << 8;
            int n = animation.getFrameYAt(j, k) << 8;
            animation.getFrameTransform(j, k, align);

            for (int i1 = 0; i1 < 4; i1 += 2)
            {
                collisionRect[i1] = (collisionRect[i1] << 8) + m;
                collisionRect[i1 + 1] = (collisionRect[i1 + 1] << 8) + n;
            }

            found = true;
        }

        return found;
    }

    void setBaseX(int x)
    {
        this.baseX = x;
    }

    void setBaseY(int y)
    {
        this.baseY = y;
    }

    final boolean hasFlag(int flags)
    {
        return (this.flags & flags) != 0;
    }

    final void setFlag(int flags)
    {
        this.flags = (this.flags | flags);
    }

    final void clearFlag2(int flags)
    {
        this.flags = (this.flags & ~flags);
    }

    void moveX(int offsetX)
    {
        this.posX2 += offsetX;
    }

    void moveY(int offsetY)
    {
        this.posY2 += offsetY;
    }

    final void setLabel(String text)
    {
        this.label = text;
        setFlag(16777216);
    }

    public static int[] scratchBox = new int[4];

    // Draws this object's text label, with per-screen and per-page offsets.
    public final void render(Graphics graphics, int x, int y) {
        if (GameManager.screenId != 8 && GameManager.screenId != 20) {
            if (attrs[7] != 0) {
                boolean useParamAlpha = hasFlag256() && params[0] != 0 && params[0] != 100;
                int spriteId = attrs[4] + 54;
                if (GameManager.screenId == 15 && GameManager.isAltLayout() && spriteId == 54) {
                    spriteId = 55;
                }
                if (GameManager.screenId == 15 && GameManager.state == 36 && !GameManager.lockedState && GameManager.highlightState && spriteId == 57) {
                    spriteId = 55;
                }
                short labelId = attrs[5];
                int alignMask = alignFlags[attrs[6]];
                short paletteIndex = attrs[9];
                SpriteFont sprite = GameManager.fonts[spriteId];
                boolean wrapEnabled = attrs[12] == 1;
                boolean shiftPending = false;
                if (GameManager.screenId == 17) {
                    int extraOffset = params[12];
                    if ((alignMask & 4) != 0 && (alignMask & 8) == 0) {
                        alignMask = (alignMask & ~4) | 8;
                        x += extraOffset;
                        if (extraOffset == 0) {
                            shiftPending = true;
                        }
                    }
                }
                if (GameManager.screenId == 16) {
                    if (GameManager.state != 39) {
                        y += 4;
                    }
                    if (this == cells[47]) {
                        y -= 4;
                    }
                    if (GameManager.state == 26) {
                        y = 0;
                    }
                    if (GameManager.state == 37) {
                        if (this == cells[29]) {
                            y -= 6;
                        }
                        if (this == cells[31]) {
                            y -= 6;
                        }
                        if (this == cells[30] || this == cells[32]) {
                            y -= 3;
                        }
                        if (this == cells[65] || this == cells[66]) {
                            y -= 5;
                        }
                    }
                    if (GameManager.state == 39) {
                        if (this == cells[20] || this == cells[24] || this == cells[25] || this == cells[5]) {
                            y += 4;
                        }
                        if (this == cells[26]) {
                            y += 10;
                        }
                    }
                }
                if (GameManager.screenId == 15) {
                    y += 4;
                    if (labelId == 625 && GameManager.highlightState) {
                        y += 6;
                    }
                    switch (GameManager.state) {
                        case 6:
                            if (this == cells[24] || this == cells[47]) {
                                y -= 4;
                                break;
                            }
                            break;
                        case 23:
                            y -= 4;
                            break;
                        case 26:
                            y = 0;
                            if (this == cells[93] || this == cells[94] || this == cells[96] || this == cells[97]) {
                                y = 4;
                                break;
                            }
                            break;
                        case 37:
                            if (this == cells[29] || this == cells[31]) {
                                y -= 14;
                            }
                            if (this == cells[30] || this == cells[32]) {
                                y -= 3;
                            }
                            if (this == cells[65] || this == cells[66]) {
                                y -= 6;
                                break;
                            }
                            break;
                        case 39:
                            y -= 6;
                            break;
                        case 49:
                            y = 0;
                            break;
                        default:
                            break;
                    }
                }
                if (sprite != null && labelId != -1) {
                    int savedPalette = sprite.getCurrentPalette();
                    sprite.setPalette(paletteIndex);
                    if (wrapEnabled) {
                        if (isHighlighted()) {
                            sprite.paintText(graphics, GameManager.getString(labelId), posX + x, posY + y, alignMask);
                        }
                    } else {
                        String text;
                        if (GameManager.state == 36 && labelId == 402 && !GameManager.lockedState) {
                            boolean savedPending = GameManager.pendingState;
                            if ((GameManager.slot0State == 2 && GameManager.currentSlot == 0 && findVisibleEntity(172).attrs[11] == 79) || (GameManager.slot1State == 2 && GameManager.currentSlot == 1 && findVisibleEntity(262).attrs[11] == 80) || (GameManager.slot2State == 2 && GameManager.currentSlot == 2 && findVisibleEntity(373).attrs[11] == 81)) {
                                text = GameManager.getString(778);
                            } else {
                                text = GameManager.getNameText(GameManager.currentSlot, GameManager.gameMode);
                            }
                        } else if (hasFlag(16777216)) {
                            text = label;
                        } else {
                            text = getStringById(labelId);
                        }
                        if (text == null) {
                            String fallback = resolveLabel(text);
                            if (fallback == null) {
                                if (labelId == 620) {
                                    fallback = GameManager.formatValue(GameManager.getValueFor(labelId), false);
                                } else {
                                    fallback = GameManager.getString(labelId);
                                }
                            }
                            text = formatScoreText(buildDynamicText(adjustLabelText(transformText(resolveLabelByMode(GameManager.state == 45 && GameManager.customLabelActive && attrs[5] == 79 ? GameManager.customLabel : fallback)))));
                        }
                        boolean textChanged = false;
                        if (text != null && text != "") {
                            if (label == null) {
                                label = text;
                            } else if (!label.equals(text)) {
                                label = text;
                                textChanged = true;
                            }
                        }
                        SpriteFont.textStart = -1;
                        SpriteFont.textEnd = -1;
                        sprite.measureText(text, null);
                        int clipX = GLLib.getClipX();
                        int clipY = GLLib.getClipY();
                        int clipW = GLLib.getClipWidth();
                        int clipH = GLLib.getClipHeight();
                        int textWidth = SpriteFont.getMaxTextWidth();
                        if (attrs[16] != -1) {
                            textWidth = Font.getFont(0, 1, 16).stringWidth(text);
                        }
                        if (GameManager.screenId == 17 && shiftPending) {
                            x += textWidth;
                        }
                        if (attrs[15] != -1 && params[12] != 0 && params[12] < textWidth) {
                            params[9] = 1;
                            GLLib.setClip(params[10], clipY, params[12], clipH);
                            if (GameManager.screenId == 17 && !isSpecialObject()) {
                                posX2 += GLLib.toFixed(2);
                            } else {
                                posX2 -= GLLib.toFixed(2);
                            }
                            int pipeShift = posX2;
                            if ((alignMask & 1) != 0) {
                                pipeShift = posX2 - GLLib.toFixed(textWidth / 2);
                            } else if ((alignMask & 8) != 0) {
                                pipeShift = posX2 - GLLib.toFixed(textWidth);
                            }
                            if (GameManager.screenId == 17 && !isSpecialObject()) {
                                if (GLLib.fromFixed(pipeShift) > params[10] + params[12]) {
                                    posX2 = GLLib.toFixed(params[10]);
                                    if ((alignMask & 1) != 0) {
                                        posX2 = GLLib.toFixed(params[10]) - GLLib.toFixed(textWidth / 2);
                                    } else if ((alignMask & 8) != 0) {
                                        posX2 = GLLib.toFixed(params[10]) - GLLib.toFixed(textWidth);
                                    }
                                }
                                computeScreenPos();
                            } else if (GLLib.fromFixed(pipeShift) + textWidth < params[10]) {
                                if (GameManager.screenId != 17) {
                                    posX2 = GLLib.toFixed(params[10] + params[12]);
                                }
                                if ((alignMask & 1) != 0) {
                                    posX2 = GLLib.toFixed(params[10] + params[12]) + GLLib.toFixed(textWidth / 2);
                                } else if ((alignMask & 8) != 0 && (GameManager.screenId != 17 || GLLib.fromFixed(posX2) + textWidth < params[10])) {
                                    posX2 = GLLib.toFixed(params[10] + params[12]) + GLLib.toFixed(textWidth);
                                }
                                computeScreenPos();
                            }
                        } else if (textChanged) {
                            posX2 = GLLib.toFixed(attrs[2]);
                            computeScreenPos();
                        }
                        int pipeCount = 0;
                        if (GameManager.screenId == 15 && text != null) {
                            byte[] bytes = text.toString().getBytes();
                            for (int charIndex = 0; charIndex < bytes.length; charIndex++) {
                                if (bytes[charIndex] == 124) {
                                    pipeCount++;
                                }
                            }
                        }
                        int baseX = posX;
                        int baseY = posY;
                        if (labelId == 1147) {
                            baseX -= (GLLib.getScreenWidth() - 800) >> 1;
                        }
                        if (useParamAlpha) {
                            sprite.paintTextScaled(graphics, text, baseX + x, baseY + y, alignMask, params[0]);
                        } else if (attrs[13] == 0 || attrs[13] == 100) {
                            int placeholderPos = text != null ? text.indexOf("%I") : -1;
                            if (placeholderPos != -1) {
                                GameManager.drawIconText(sprite, text, baseX + x, baseY + y, alignMask);
                            } else if (attrs[16] != -1) {
                                String safeText = text == null ? "" : text;
                                drawLabel(getTintColor(), safeText, baseX + x, baseY + y, alignMask);
                            } else if (GameManager.screenId != 15) {
                                sprite.paintText(graphics, text, baseX + x, baseY + y, alignMask);
                            } else if (pipeCount != 0) {
                                sprite.paintText(graphics, text, (pipeCount * sprite.getCharAdvanceOf('|') / 2) + baseX + x, baseY + y, alignMask);
                            } else {
                                sprite.paintText(graphics, text, baseX + x, baseY + y, alignMask);
                            }
                        } else {
                            sprite.paintTextScaled(graphics, text, baseX + x, baseY + y, alignMask, attrs[13]);
                        }
                        if (GameManager.containsEntry(GameManager.gridEntries, this) && GameManager.selectedColumn != -1) {
                            int curCol = GameManager.gridCursor % GameManager.gridColumns;
                            int curRow = GameManager.gridCursor / GameManager.gridColumns;
                            if (GameManager.gridEntries[(GameManager.gridColumns * curRow) + GameManager.selectedColumn].hasFlag1()) {
                                if (GameManager.selectedColumn == curCol) {
                                    GameManager.drawHighlightBox(baseX + x, baseY + y, textWidth, sprite.getTextBlockHeight(1), attrs[6], 16711680);
                                }
                            } else if (GameManager.hoverColumn != -1 && GameManager.hoverColumn == curCol && GameManager.gridEntries[(curRow * GameManager.gridColumns) + GameManager.hoverEntryColumn].hasFlag1()) {
                                GameManager.drawHighlightBox(baseX + x, baseY + y, textWidth, sprite.getTextBlockHeight(1), attrs[6], 16711680);
                            }
                        }
                        if (GameManager.state == 37 && (this == cells[65] || this == cells[66])) {
                            GameManager.drawHighlightBox(baseX + x, baseY + y, textWidth, sprite.getTextBlockHeight(1), attrs[6], 16711680);
                        }
                        if (this == decorEntities[9]) {
                            GameManager.drawHighlightBox(baseX + x, baseY + y, textWidth, sprite.getTextBlockHeight(1), attrs[6], 16711680);
                        }
                        if (params[9] == 1) {
                            GLLib.setClip(clipX, clipY, clipW, clipH);
                        }
                    }
                    sprite.setPalette(savedPalette);
                }
            }
        } else if (attrs[7] != 0) {
            boolean useParamAlpha = hasFlag256() && params[0] != 0 && params[0] != 100;
            int spriteId = attrs[4] + 54;
            short labelId = attrs[5];
            int alignMask = alignFlags[attrs[6]];
            short paletteIndex = attrs[9];
            SpriteFont sprite = GameManager.fonts[spriteId];
            boolean wrapEnabled = attrs[12] == 1;
            if (sprite != null && labelId != -1) {
                String text;
                if (hasFlag(16777216)) {
                    text = label;
                } else {
                    text = getStringById(labelId);
                }
                if (text == null) {
                    String fallback = resolveLabel(text);
                    if (fallback == null) {
                        if (labelId == 620) {
                            fallback = GameManager.formatValue(GameManager.getValueFor(labelId), false);
                        } else {
                            fallback = GameManager.getString(labelId);
                        }
                    }
                    text = formatScoreText(buildDynamicText(adjustLabelText(transformText(resolveLabelByMode(fallback)))));
                }
                if (this == cells[24] && GameManager.getItemKind(PlayScreen.currentItem) == 3 && GameManager.slotItems[GameManager.getItemIndex(PlayScreen.currentItem)] != null && GameManager.extraVisible) {
                    y += 6;
                }
                if (this == cells[47]) {
                    y += 2;
                }
                int savedPalette = sprite.getCurrentPalette();
                sprite.setPalette(paletteIndex);
                if (wrapEnabled) {
                    if (isHighlighted()) {
                        sprite.paintText(graphics, GameManager.getString(labelId), posX + x, posY + y, alignMask);
                    }
                } else {
                    boolean textChanged = false;
                    String fallback = resolveLabel(text);
                    if (fallback != null && fallback != "") {
                        if (label == null) {
                            label = fallback;
                        } else if (!label.equals(fallback)) {
                            label = fallback;
                            textChanged = true;
                        }
                    }
                    SpriteFont.textStart = -1;
                    SpriteFont.textEnd = -1;
                    sprite.measureText(fallback, null);
                    int clipX = GLLib.getClipX();
                    int clipY = GLLib.getClipY();
                    int clipW = GLLib.getClipWidth();
                    int clipH = GLLib.getClipHeight();
                    int textWidth = SpriteFont.getMaxTextWidth();
                    if (attrs[16] != -1) {
                        textWidth = Font.getFont(0, 1, 16).stringWidth(fallback);
                    }
                    if (attrs[15] != -1 && params[12] != 0 && params[12] < textWidth) {
                        params[9] = 1;
                        GLLib.setClip(params[10], clipY, params[12], clipH);
                        if (GameManager.screenId == 17 && !isSpecialObject()) {
                            posX2 += GLLib.toFixed(2);
                        } else {
                            posX2 -= GLLib.toFixed(2);
                        }
                        int pipeShift = posX2;
                        if ((alignMask & 1) != 0) {
                            pipeShift = posX2 - GLLib.toFixed(textWidth / 2);
                        } else if ((alignMask & 8) != 0) {
                            pipeShift = posX2 - GLLib.toFixed(textWidth);
                        }
                        if (GameManager.screenId == 17 && !isSpecialObject()) {
                            if (GLLib.fromFixed(pipeShift) > params[10] + params[12]) {
                                posX2 = GLLib.toFixed(params[10]);
                                if ((alignMask & 1) != 0) {
                                    posX2 = GLLib.toFixed(params[10]) - GLLib.toFixed(textWidth);
                                } else if ((alignMask & 8) != 0) {
                                    posX2 = GLLib.toFixed(params[10]) - GLLib.toFixed(textWidth);
                                }
                            }
                            computeScreenPos();
                        } else if (GLLib.fromFixed(pipeShift) + textWidth < params[10]) {
                            if (GameManager.screenId != 17) {
                                posX2 = GLLib.toFixed(params[10] + params[12]);
                            }
                            if ((alignMask & 1) != 0) {
                                posX2 = GLLib.toFixed(params[10] + params[12]) + GLLib.toFixed(textWidth / 2);
                            } else if ((alignMask & 8) != 0 && (GameManager.screenId != 17 || GLLib.fromFixed(posX2) + textWidth < params[10])) {
                                posX2 = GLLib.toFixed(params[10] + params[12]) + GLLib.toFixed(textWidth);
                            }
                            computeScreenPos();
                        }
                    } else if (textChanged) {
                        posX2 = GLLib.toFixed(attrs[2]);
                        computeScreenPos();
                    }
                    int baseX = posX;
                    int baseY = posY;
                    if (useParamAlpha) {
                        sprite.paintTextScaled(graphics, fallback, baseX + x, baseY + y, alignMask, params[0]);
                    } else if (attrs[13] == 0 || attrs[13] == 100) {
                        int placeholderPos = fallback != null ? fallback.indexOf("%I") : -1;
                        if (placeholderPos != -1) {
                            GameManager.drawIconText(sprite, fallback, baseX + x, baseY + y, alignMask);
                        } else if (attrs[16] != -1) {
                            String safeText = fallback == null ? "" : fallback;
                            drawLabel(getTintColor(), safeText, baseX + x, baseY + y, alignMask);
                        } else {
                            int screen = GameManager.screenId;
                            sprite.paintText(graphics, fallback, baseX + x, baseY + y, alignMask);
                        }
                    } else {
                        sprite.paintTextScaled(graphics, fallback, baseX + x, baseY + y, alignMask, attrs[13]);
                    }
                    if (GameManager.containsEntry(GameManager.gridEntries, this) && GameManager.selectedColumn != -1) {
                        int curCol = GameManager.gridCursor % GameManager.gridColumns;
                        int curRow = GameManager.gridCursor / GameManager.gridColumns;
                        if (GameManager.gridEntries[(GameManager.gridColumns * curRow) + GameManager.selectedColumn].hasFlag1()) {
                            if (GameManager.selectedColumn == curCol) {
                                GameManager.drawHighlightBox(baseX + x, baseY + y, textWidth, sprite.getTextBlockHeight(1), attrs[6], 16711680);
                            }
                        } else if (GameManager.hoverColumn != -1 && GameManager.hoverColumn == curCol && GameManager.gridEntries[(curRow * GameManager.gridColumns) + GameManager.hoverEntryColumn].hasFlag1()) {
                            GameManager.drawHighlightBox(baseX + x, baseY + y, textWidth, sprite.getTextBlockHeight(1), attrs[6], 16711680);
                        }
                    }
                    if (GameManager.state == 37 && (this == cells[65] || this == cells[66])) {
                        GameManager.drawHighlightBox(baseX + x, baseY + y, textWidth, sprite.getTextBlockHeight(1), attrs[6], 16711680);
                    }
                    if (this == decorEntities[9]) {
                        GameManager.drawHighlightBox(baseX + x, baseY + y, textWidth, sprite.getTextBlockHeight(1), attrs[6], 16711680);
                    }
                    if (params[9] == 1) {
                        GLLib.setClip(clipX, clipY, clipW, clipH);
                    }
                }
                sprite.setPalette(savedPalette);
            }
        }
    }

    // Computes the current animation frame's bounds into the given rect.
    public final void step(int[] bounds, int maxDepth) {
        SpriteFont sprite = getAnimation();
        int animId = getAnimId();
        int frameIndex = getFrameIndex();
        int flagBits = flags;
        if (sprite != null) {
            if (sprite.getFrameSpan(sprite.getFrameTransformAt(animId, frameIndex)) <= maxDepth) {
                clearRect(bounds);
            } else {
                int dx = sprite.getFrameXAt(animId, frameIndex);
                int dy = sprite.getFrameYAt(animId, frameIndex);
                int rotation = flagBits & 3;
                if (Features.useFrameBounds) {
                    sprite.getFrameRect(animId, frameIndex, maxDepth, bounds, rotation, false);
                }
                if (!isRectEmpty(bounds)) {
                    bounds[0] += dx;
                    bounds[1] += dy;
                    bounds[2] += bounds[0];
                    bounds[3] += bounds[1];
                    expandBounds(bounds);
                }
            }
        }
    }

    public final void handleCommand(int command) {
        if (getGroupState() == 1) {
            if (command == 1) {
                attrs[11] = 69;
            } else if (command == 2) {
                attrs[11] = attrs[28];
            } else if (command == 4) {
                if (GameManager.variantIndex == 0) {
                    attrs[11] = 70;
                } else if (GameManager.variantIndex == 1) {
                    attrs[11] = 71;
                } else if (GameManager.variantIndex == 2) {
                    attrs[11] = 72;
                }
            }
        } else {
            GameManager.onCommandRejected();
        }
    }

    public final void setSprite(int value) {
        params[1] = 1;
        attrs[4] = (short) value;
    }

    public final void setFrame(int value) {
        attrs[5] = (short) value;
    }

    public final void setGroup(int value) {
        attrs[8] = (short) value;
    }

    public final void setKind4Frame(int value) {
        if (type == 4) {
            attrs[5] = (short) value;
        }
    }

    public final void setKind5Frame(int value) {
        if (type == 5) {
            attrs[5] = (short) value;
        }
    }

    final void setSide(int value) {
        activeFlag = value;
        if (value == 0) {
            posY2 += GameManager.primaryOffset.offsetY << 8;
        } else if (value == 1) {
            posX2 += GameManager.primaryOffset.offsetX << 8;
            posY2 += GameManager.secondaryOffset.offsetY << 8;
        }
    }

    public final int[] getBoundsFor(int kind) {
        switch (kind) {
            case -1:
                return getBounds();
            case 0:
                handleEvent(5, -1, -1);
                int[] bounds2 = ((Actor) this).bounds2;
                if (isRectEmpty(bounds2)) {
                    step(bounds2, 0);
                }
                return bounds2;
            default:
                return null;
        }
    }

    public final void setTarget(int value) {
        if (layer == 260 && hasFeature(11)) {
            int index = getTileAttrA(type, 11) + 0;
            params[index] = GameManager.encodeValue(value);
        } else {
            layer = value;
        }
    }

    public void setHealth(int value) {
        int index = getTileAttrA(type, 2) + 0;
        params[index] = GameManager.encodeValue(value);
    }

    public void addHealth(int amount) {
        int index = getTileAttrA(type, 2) + 0;
        if (amount <= 0 || GameManager.decodeValue(params[index]) < getValueB()) {
            if (amount > 0 && GameManager.decodeValue(params[index]) > getValueB() - amount) {
                params[index] = GameManager.encodeValue(getValueB());
            } else {
                params[index] = GameManager.encodeValue(GameManager.decodeValue(params[index]) + amount);
            }
            if (type == 0 && (PlayScreen.isDifficulty(4) && GameManager.gameMode != 5 ? GameManager.decodeValue(params[index]) < 0 : GameManager.decodeValue(params[index]) == 0)) {
                addFlag(8);
                GameManager.selectedTarget = -1;
                if (PlayScreen.instance.packedPos >> 16 == 2 || PlayScreen.instance.subState == 17) {
                    PlayScreen.instance.setState(9, 40);
                } else {
                    PlayScreen.instance.setState(9, 42);
                }
                if (hasFlag2(16)) {
                    PlayScreen.instance.playAnimReset(PlayScreen.randomSpecial());
                }
            }
        }
    }

    public final void addOne(int value) {
        addHealth(1);
        if (PlayScreen.instance == this && hasFlag(1)) {
            PlayScreen.instance.children[24] = spawnChild(13, posX2, posY2, 14, 55, scratchBox[0], scratchBox[1]);
        }
    }

    public final void setMaxHealth(int value) {
        int index = getTileAttrA(type, 2) + 1;
        params[index] = GameManager.encodeValue(value);
    }

    public final void setValue(int value) {
        int index = getTileAttrA(type, 9) + 0;
        if (this != null && params != null && params.length > index && index > 0) {
            params[index] = value;
        }
    }

    public final boolean hasFlag2(int mask) {
        return (extra & mask) != 0;
    }

    public final void addFlag(int mask) {
        extra |= mask;
    }

    public final void removeFlag(int mask) {
        extra &= ~mask;
    }

    public final void setBaseSprite(int value) {
        attrs[4] = (short) value;
    }

    public final void setCurrentFrame(int value) {
        attrs[5] = (short) value;
    }

    public final void setTextIndex(int value) {
        attrs[11] = (short) value;
    }

    public final void setDisplayFrame(int value) {
        attrs[5] = (short) value;
    }

    public final void setAnimFrame(int value) {
        attrs[5] = (short) value;
    }

    public final void setRenderFrame(int value) {
        attrs[5] = (short) value;
    }

    public final void setSpriteFromId(int value) {
        attrs[4] = (short) (value - 54);
    }

    public final void setSpriteFromIndex(int value) {
        attrs[4] = (short) (value - 54);
    }

    public final void setFrameFromLevel(int value) {
        if (value == 2) {
            attrs[5] = (short) (params[3] + 1 + GameManager.variantIndex);
        } else if (value == 1) {
            attrs[5] = (short) params[3];
        }
    }


    public final void paint(final javax.microedition.lcdui.Graphics graphics, final int offsetX, final int offsetY) {
        if (GameManager.screenId != 8 && GameManager.screenId != 20) {
            if (this.attrs[9] == 0) {
                return;
            }
            GameObject.drawGate = true;
            final boolean scaled = this.attrs[13] != 0;
            final int fontIndex = this.attrs[4] + 54;
            final short textId = this.attrs[5];
            int anchor = GameObject.alignFlags[this.attrs[6]];
            final short palette = this.attrs[10];
            int x = this.posX + offsetX;
            final int y = this.posY + offsetY;
            final short width = this.attrs[7];
            final short height = this.attrs[8];
            int lineGap;
            if (GameManager.flagWide && textId == 2060) {
                lineGap = this.attrs[12] + 10;
            }
            else {
                lineGap = this.attrs[12];
            }
            final SpriteFont font = GameManager.spriteSheets[fontIndex];
            if (font == null) {
                return;
            }
            final int savedPalette = font.getCurrentPalette();
            font.setPalette(palette);
            if (lineGap == -1) {
                font.recalcLineSpacing();
            }
            else if (GameManager.screenId == 15) {
                font.lineSpacing = lineGap + 2;
            }
            else if (GameManager.screenId == 16) {
                font.lineSpacing = lineGap + 4;
            }
            else if (GameManager.screenId == 17) {
                font.lineSpacing = lineGap + 8;
            }
            else if (GameManager.screenId == 1) {
                font.lineSpacing = lineGap + 2;
            }
            else {
                font.lineSpacing = lineGap;
            }
            if (fontIndex == 54 || fontIndex == 55) {
                font.lineSpacing = lineGap + 2;
            }
            String text;
            if (textId == -1) {
                if ((text = this.buildDynamicText(null)) == null) {
                    if (this.label == null) {
                        return;
                    }
                    text = this.label;
                }
            }
            else {
                text = getStringById(textId);
                if (textId >= 1010 && textId <= 1012) {
                    text = this.label;
                }
            }
            if (text == null) {
                if (GameManager.state == 36 && textId == 402 && !GameManager.lockedState) {
                    final boolean altNameFlag = GameManager.pendingState;
                    if ((GameManager.slot0Count == 2 && GameManager.currentSlot == 0 && findVisibleEntity(172).attrs[11] == 79) || (GameManager.slot1Count == 2 && GameManager.currentSlot == 1 && findVisibleEntity(262).attrs[11] == 80) || (GameManager.slot2Count == 2 && GameManager.currentSlot == 2 && findVisibleEntity(373).attrs[11] == 81)) {
                        text = GameManager.getText(778);
                    }
                    else {
                        text = GameManager.getNameText(GameManager.currentSlot, GameManager.gameMode);
                    }
                    if (GameManager.gameMode == 5) {
                        if (text != null) {
                            int markerIndex;
                            if (GameManager.screenId != 11 && GameManager.screenId != 2) {
                                markerIndex = text.toLowerCase().indexOf("%s");
                            }
                            else {
                                markerIndex = text.indexOf("%S");
                            }
                            final String head = text.substring(0, markerIndex);
                            final String tail = text.substring(markerIndex + 2);
                            final StringBuffer sb = new StringBuffer();
                            if (GameManager.screenId == 17) {
                                sb.append(head).append("\n").append(tail);
                            }
                            else {
                                sb.append(head).append(" \n").append(tail);
                            }
                            text = sb.toString();
                            final int blockHeight = font.getTextBlockHeight(font.wrapText(text, width, height)[0]);
                            final short[] headLines = font.wrapText(head, width, height);
                            font.measureString(head);
                            final int maxTextWidth = SpriteFont.getMaxTextWidth();
                            SpriteFont.getMaxTextHeight();
                            SpriteFont.getMaxTextHeight();
                            // place the icon right after the text that precedes the marker
                            int iconX = width / 2 + x + SpriteFont.getElementWidth(headLines, headLines[0] - 1) / 2;
                            int iconY = height / 2 + y - blockHeight / 2 + font.getTextBlockHeight(headLines[0]);
                            if (GameObject.cachedView == null) {
                                (GameObject.cachedView = new SoundManager(GameManager.spriteSheets[3], iconX, iconY)).selectAnimation(36, -1);
                            }
                            if (GameManager.screenId == 15) {
                                GameObject.cachedView.setPosition(iconX, iconY - 8);
                            }
                            else if (GameManager.screenId == 17) {
                                GameObject.cachedView.setPosition(iconX + 5 + 5 - 190, iconY - 8);
                            }
                            else {
                                GameObject.cachedView.setPosition(iconX + 5, iconY - 8);
                            }
                            if (GameManager.screenId == 17 || GameManager.screenId == 10 || GameManager.screenId == 19) {
                                GameObject.cachedView.setPrimaryValue(35);
                            }
                            else {
                                GameObject.cachedView.setPrimaryValue(40);
                            }
                            GameObject.cachedView.advanceAnimation(GameManager.frameDelta);
                            if ((GameManager.readyA || GameManager.currentSlot != 1) && (GameManager.readyB || GameManager.currentSlot != 2)) {
                                if (GameManager.screenId == 17) {
                                    final int frameTransform = GameManager.spriteSheets[3].getFrameTransformAt(36, 0);
                                    iconX += 5;
                                    iconY -= 8;
                                    GameObject.cachedView.setPosition(iconX - maxTextWidth - 2 * (GameManager.spriteSheets[3].getFrameWidth(frameTransform) * 100 / 255) / 3, iconY);
                                }
                                else {
                                    GameObject.cachedView.setPosition(iconX + 5, iconY - 8);
                                }
                                GameObject.cachedView.paint();
                            }
                        }
                        else {
                            text = "";
                        }
                    }
                    if (text == null && GameManager.pendingText != null && !GameManager.pendingText.equals("")) {
                        text = GameManager.pendingText;
                    }
                    if (GameManager.pendingText != null && GameManager.pendingText.equals("")) {
                        GameManager.pendingText = text;
                        GameManager.needsRefresh = false;
                    }
                    else if (GameManager.pendingText != null && !GameManager.pendingText.equals("") && !GameManager.pendingText.equals(text)) {
                        if ((GameManager.readyA || GameManager.currentSlot != 1) && (GameManager.readyB || GameManager.currentSlot != 2)) {
                            GameManager.needsRefresh = true;
                        }
                        else {
                            GameManager.needsRefresh = false;
                        }
                        if (GameManager.isPaused()) {
                            GameManager.needsRefresh = false;
                        }
                    }
                    if (!GameManager.readyA && GameManager.currentSlot == 1) {
                        if (GameManager.textChoice == 2) {
                            GameManager.pendingText = GameManager.getText(605);
                        }
                        text = GameManager.getText(604);
                        if (GameManager.pendingRefreshA) {
                            GameManager.needsRefresh = true;
                            GameManager.pendingRefreshA = false;
                        }
                    }
                    if (!GameManager.readyB && GameManager.currentSlot == 2) {
                        if (GameManager.textChoice == 1) {
                            GameManager.pendingText = GameManager.getText(604);
                        }
                        text = GameManager.getText(605);
                        if (GameManager.pendingRefreshB) {
                            GameManager.needsRefresh = true;
                            GameManager.pendingRefreshB = false;
                        }
                    }
                }
                else {
                    text = this.transformText(GameManager.getText(textId));
                }
            }
            if (GameManager.state == 23) {
                text = this.getWidgetText(text, textId);
            }
            if (text == null) {
                return;
            }
            if (GameManager.state == 14) {
                if (this == GameObject.cells[2]) {
                    text = GameManager.getNameText(GameManager.textModeB, GameManager.gameMode);
                }
                if (GameManager.gameMode == 5) {
                    int markerIndex;
                    if (GameManager.screenId == 11) {
                        markerIndex = text.indexOf("%S");
                    }
                    else {
                        markerIndex = text.toLowerCase().indexOf("%s");
                    }
                    font.lineHeight = 30;
                    if (markerIndex > 0) {
                        // the marker is replaced by blank glyphs and an icon is drawn over them
                        font.measureString("☼☼☼☼☼");
                        final int placeholderWidth = SpriteFont.getMaxTextWidth();
                        final String head = text.substring(0, markerIndex);
                        final String tail = text.substring(markerIndex + 2);
                        text = new StringBuffer().append(head).append("☼☼☼☼☼").append(tail).toString();
                        final short[] headLines = font.wrapText(head, width, height);
                        font.measureString(head);
                        int headWidth = SpriteFont.getElementWidth(headLines, headLines[0] - 1);
                        int iconLine = headLines[0];
                        if (headWidth + placeholderWidth >= width) {
                            headWidth = 0;
                            ++iconLine;
                        }
                        final short[] fullLines = font.wrapText(text, width, height);
                        font.measureString(text);
                        final int lineWidth = SpriteFont.getElementWidth(fullLines, iconLine - 1);
                        int iconX;
                        if (GameManager.screenId == 17) {
                            iconX = x + width - headWidth - (placeholderWidth + (width - lineWidth)) / 2;
                        }
                        else {
                            iconX = headWidth + x + (placeholderWidth + (width - lineWidth)) / 2;
                        }
                        final int iconY = iconLine * SpriteFont.getMaxTextHeight() + y;
                        if (GameObject.cachedView == null) {
                            (GameObject.cachedView = new SoundManager(GameManager.spriteSheets[3], iconX, iconY)).selectAnimation(36, -1);
                        }
                        GameObject.cachedView.setPosition(iconX, iconY - 10);
                        GameObject.cachedView.setPrimaryValue(60);
                        GameObject.cachedView.advanceAnimation(GameManager.frameDelta);
                        GameObject.cachedView.paint();
                    }
                }
            }
            if (GameManager.screenId == 17 && GameManager.state == 6 && this == GameObject.cells[24]) {
                final char lastChar = text.charAt(text.length() - 1);
                if (GameManager.screenId == 17 && lastChar == 'θ') {
                    text = new StringBuffer().append(lastChar).append(text.substring(0, text.length() - 1)).toString();
                }
            }
            int topPadding;
            if (GameManager.screenId == 11 && textId == 615) {
                topPadding = 5;
            }
            else if (((textId >= 614 && textId <= 618) || (textId >= 1003 && textId <= 1009)) && (GameManager.screenId == 15 || GameManager.screenId == 16)) {
                topPadding = 5;
            }
            else if (GameManager.screenId == 15 && GameManager.state == 6 && this == GameObject.cells[4]) {
                topPadding = 5;
            }
            else if (GameManager.inBattle && GameManager.screenId == 15 && this == GameObject.effectEntities[4]) {
                topPadding = 5;
            }
            else if (GameManager.screenId == 16 && GameManager.state == 6 && (this == GameObject.hazardEntities[8] || this == GameObject.hazardEntities[14] || this == GameObject.hazardEntities[20])) {
                GameManager.resetState();
                topPadding = 4;
            }
            else {
                topPadding = 0;
            }
            final int textHeight = height - topPadding;
            int textY = y + topPadding;
            final short[] lines = font.wrapText(text, width, textHeight);
            if (GameManager.screenId == 17) {
                if ((anchor & 0x4) != 0x0) {
                    anchor = (anchor & ~0x4) | 0x8;
                    x += width;
                }
                else if ((anchor & 0x1) != 0x0) {
                    x += width >> 1;
                }
                if ((anchor & 0x20) != 0x0) {
                    textY += textHeight;
                }
                else if ((anchor & 0x2) != 0x0) {
                    textY += textHeight >> 1;
                }
            }
            else {
                if ((anchor & 0x8) != 0x0) {
                    x += width;
                }
                else if ((anchor & 0x1) != 0x0) {
                    x += width >> 1;
                }
                if ((anchor & 0x20) != 0x0) {
                    textY += textHeight;
                }
                else if ((anchor & 0x2) != 0x0) {
                    textY += textHeight >> 1;
                }
            }
            final int lineSpacing = font.getLineSpacing();
            int extraSpacing;
            if (GameManager.screenId == 15 || GameManager.screenId == 4 || GameManager.screenId == 21 || GameManager.screenId == 16 || GameManager.screenId == 11 || GameManager.screenId == 17 || GameManager.screenId == 3) {
                extraSpacing = 0;
                if (this.attrs[4] == 0) {
                    if (GameManager.screenId == 15) {
                        textY += 7;
                        extraSpacing = 18;
                    }
                    if (GameManager.screenId == 16 || GameManager.screenId == 11) {
                        textY += 6;
                        extraSpacing = 9;
                    }
                }
                if (this.attrs[4] == 1) {
                    if (GameManager.screenId == 15) {
                        textY += 2;
                        extraSpacing = 4;
                    }
                    if (GameManager.screenId == 16 || GameManager.screenId == 11) {
                        extraSpacing = 9;
                    }
                    if (GameManager.screenId == 17) {
                        extraSpacing = 10;
                    }
                    if (GameManager.screenId == 4 || GameManager.screenId == 21) {
                        extraSpacing = 6;
                    }
                    if (GameManager.screenId == 3) {
                        extraSpacing = 2;
                    }
                }
                if (this.attrs[4] == 2) {
                    if (GameManager.screenId == 15) {
                        textY += 10;
                        extraSpacing = 14;
                        if (textId == 548) {
                            textY += 10;
                        }
                        if (textId == 549) {
                            textY += 18;
                        }
                    }
                    if (GameManager.screenId == 16 || GameManager.screenId == 11) {
                        textY -= 10;
                        extraSpacing = 10;
                    }
                }
                if (this.attrs[4] == 3) {
                    if (GameManager.screenId == 15) {
                        textY += 12;
                        extraSpacing = 13;
                    }
                    if (GameManager.screenId == 16 || GameManager.screenId == 11) {
                        textY += 3;
                        extraSpacing = 6;
                    }
                }
                if (this.attrs[4] == 4) {
                    if (GameManager.screenId == 15) {
                        textY += 6;
                        extraSpacing = 10;
                    }
                    if (GameManager.screenId == 16 || GameManager.screenId == 11) {
                        if (GameManager.screenId == 16 && GameManager.flagWide) {
                            textY += 4;
                        }
                        else {
                            textY += 14;
                        }
                        extraSpacing = 18;
                    }
                }
                if (this.attrs[4] == 5) {
                    if (GameManager.screenId == 15) {
                        if (GameManager.screenId == 15 && GameManager.gameMode == 0 && GameManager.flagWide) {
                            textY += 13;
                        }
                        else {
                            textY += 10;
                        }
                        extraSpacing = 18;
                    }
                    if (GameManager.screenId == 16 || GameManager.screenId == 11) {
                        textY += 5;
                        extraSpacing = 8;
                    }
                }
            }
            else {
                extraSpacing = 0;
            }
            if ((GameManager.screenId == 16 || GameManager.screenId == 11) && GameManager.stopFlag) {
                GameObject.drawGate = false;
            }
            if (!GameObject.drawGate) {
                extraSpacing = 0;
            }
            if (GameManager.screenId == 15 && GameManager.state == 44 && this == GameObject.cells[14]) {
                textY += 7;
            }
            else if (GameManager.screenId == 16 && (GameManager.state == 39 || GameManager.state == 37) && textId == 1107) {
                textY += 4;
            }
            if (GameManager.screenId == 15 && GameManager.state == 23) {
                textY -= 6;
            }
            if (textId == 1349) {
                extraSpacing = 3;
            }
            font.lineSpacing = lineSpacing + extraSpacing;
            if (GameObject.cachedIndex == Integer.MIN_VALUE) {
                if (GameManager.state == 27 || ((GameManager.state == 16 || GameManager.state == 17) && (textId == 886 || textId == 925 || textId == 885) && (GameManager.screenId == 15 || GameManager.screenId == 16 || GameManager.screenId == 11))) {
                    int lineStep;
                    if (GameManager.screenId == 17 && GameManager.state == 27) {
                        lineStep = font.getLineHeight() + font.getLineSpacing() + 8;
                    }
                    else {
                        lineStep = font.getLineHeight() + font.getLineSpacing();
                    }
                    GameObject.cachedIndex = 30 + lineStep * lines[0];
                }
                else {
                    GameObject.cachedIndex = 6 + (font.getLineHeight() + font.getLineSpacing()) * lines[0];
                }
            }
            else {
                if (text != null && text != "") {
                    if (this.label == null) {
                        this.params[4] = 2000;
                        this.lastScroll = this.params[2];
                        this.label = text;
                        font.getLineHeight();
                        font.getLineSpacing();
                    }
                    else if (!this.label.equals(text)) {
                        this.params[4] = 2000;
                        this.lastScroll = this.params[2];
                        this.label = text;
                        if (!GameManager.needsRefresh || GameManager.state != 36 || this.params[2] == 0) {
                            this.params[2] = 0;
                            this.params[1] = 0;
                        }
                    }
                }
                if (this.params[4] > 0) {
                    this.params[4] -= GameManager.frameDelta;
                }
                else if (GameManager.state != 15 && this.params[3] == 0) {
                    // scroll text that does not fit into the box
                    int forceScroll = 0;
                    if (GameManager.screenId == 15 || GameManager.screenId == 19) {
                        font.getLineHeight();
                        font.getLineSpacing();
                    }
                    int lineStep = font.getLineHeight() + font.getLineSpacing();
                    if (textId == 1349) {
                        lineStep = font.getLineHeight() + font.getLineSpacing();
                    }
                    if (GameManager.screenId == 12) {
                        if (((textId >= 614 && textId <= 618) || (textId >= 1003 && textId <= 1009)) && lines[0] > 3) {
                            lineStep += 5;
                        }
                        if (textId == 1086) {
                            forceScroll = 1;
                        }
                        if ((textId == 513 || textId == 2013) && lines[0] > 3) {
                            forceScroll = 1;
                        }
                    }
                    if (lines[0] * lineStep >= textHeight || forceScroll != 0) {
                        final int minScroll = -lineStep * lines[0];
                        if (this.params[2] > minScroll) {
                            if ((textId >= 614 && textId <= 618) || (textId >= 1003 && textId <= 1009)) {
                                int scrollLimit = textHeight + minScroll - 10;
                                if (GameManager.screenId == 15 || GameManager.screenId == 16) {
                                    scrollLimit -= 10;
                                }
                                if (this.params[2] > scrollLimit) {
                                    this.params[2]--;
                                }
                            }
                            else {
                                this.params[2]--;
                            }
                        }
                        else {
                            this.params[2] = textHeight;
                            if ((anchor & 0x2) != 0x0) {
                                this.params[2] = 3 * textHeight / 2;
                            }
                        }
                        if (this.lastScroll == this.params[2] && (GameManager.screenId != 15 || GameManager.state != 6 || this != GameObject.cells[4])) {
                            this.params[4] = 2000;
                        }
                    }
                }
                if (GameManager.meterValue < 255) {
                    GameManager.needsRefresh = true;
                }
                if ((GameManager.state != 16 && GameManager.state != 17) || (textId != 886 && textId != 925 && textId != 885)) {
                    if (GameManager.state == 15 && textId == 210) {
                        GameManager.drawStatus(font, x, textY, anchor, lineSpacing + extraSpacing);
                    }
                    else if (GameManager.needsRefresh && isTrackedScreen(textId)) {
                        // fade out the previous text before showing the new one
                        if (GameManager.meterValue > GameManager.meterStep) {
                            GLLib.enableEffect(12, true);
                            GLLib.setEffectParam(12, 1, GameManager.meterValue);
                            GameManager.meterValue -= GameManager.meterStep;
                            final short[] pendingLines = font.wrapText(GameManager.pendingText, width, textHeight);
                            font.paintWrapped(graphics, GameManager.pendingText, pendingLines, x, textY, 0, 999, anchor);
                        }
                        else {
                            this.params[2] = (this.params[1] = 0);
                            GameManager.meterValue = 255;
                            GLLib.resetEffects();
                            GameManager.needsRefresh = false;
                            GameManager.pendingText = text;
                        }
                        GLLib.resetEffects();
                    }
                    else if (scaled) {
                        font.paintWrappedScaled(graphics, text, lines, x, textY, 0, 999, anchor, this.attrs[13]);
                    }
                    else if (text.indexOf("%I") != -1) {
                        GameManager.drawIconText(font, text, x, textY, width, textHeight, anchor);
                    }
                    else {
                        if (textId == 880 && (GameManager.screenId == 4 || GameManager.screenId == 21 || GameManager.screenId == 3 || GameManager.screenId == 11 || GameManager.screenId == 15 || GameManager.screenId == 1)) {
                            textY += 35;
                        }
                        font.paintWrapped(graphics, text, lines, x, textY, 0, 999, anchor);
                    }
                }
                else {
                    GameManager.drawMeterBar(font, textY, anchor, lineSpacing + extraSpacing);
                }
                font.setPalette(savedPalette);
                font.recalcLineHeight();
                font.recalcLineSpacing();
            }
        }
        else {
            if (this.attrs[9] == 0) {
                return;
            }
            final boolean scaled = this.attrs[13] != 0;
            final int fontIndex = this.attrs[4] + 54;
            final short textId = this.attrs[5];
            final int anchor = GameObject.alignFlags[this.attrs[6]];
            final short palette = this.attrs[10];
            final short width = this.attrs[7];
            final short height = this.attrs[8];
            final short lineGap = this.attrs[12];
            final SpriteFont font = GameManager.spriteSheets[fontIndex];
            String text = getStringById(textId);
            if (textId == -1) {
                if ((text = this.buildDynamicText(text)) == null) {
                    if (this.label == null) {
                        return;
                    }
                    text = this.label;
                }
            }
            int x = this.posX + offsetX;
            int y = this.posY + offsetY;
            if (font == null) {
                return;
            }
            final int savedPalette = font.getCurrentPalette();
            font.setPalette(palette);
            if (lineGap == -1) {
                font.recalcLineSpacing();
            }
            else {
                font.lineSpacing = lineGap + 4;
            }
            if (text == null) {
                final boolean altNameFlag = GameManager.pendingState;
                if (!GameManager.lockedState && isTrackedScreen(textId)) {
                    if ((GameManager.slot0Count == 2 && GameManager.currentSlot == 0 && findVisibleEntity(172).attrs[11] == 79) || (GameManager.slot1Count == 2 && GameManager.currentSlot == 1 && findVisibleEntity(262).attrs[11] == 80) || (GameManager.slot2Count == 2 && GameManager.currentSlot == 2 && findVisibleEntity(373).attrs[11] == 81)) {
                        text = GameManager.getText(778);
                    }
                    else {
                        text = GameManager.getNameText(GameManager.currentSlot, GameManager.gameMode);
                    }
                    if (text == null && GameManager.pendingText != null && !GameManager.pendingText.equals("")) {
                        text = GameManager.pendingText;
                    }
                    if (GameManager.pendingText != null && GameManager.pendingText.equals("")) {
                        GameManager.pendingText = text;
                        GameManager.needsRefresh = false;
                    }
                    else if (GameManager.pendingText != null && !GameManager.pendingText.equals("") && !GameManager.pendingText.equals(text)) {
                        if ((GameManager.readyA || GameManager.currentSlot != 1) && (GameManager.readyB || GameManager.currentSlot != 2)) {
                            GameManager.needsRefresh = true;
                        }
                        else {
                            GameManager.needsRefresh = false;
                        }
                    }
                    if (!GameManager.readyA && GameManager.currentSlot == 1) {
                        if (GameManager.textChoice == 2) {
                            GameManager.pendingText = GameManager.getText(605);
                        }
                        text = GameManager.getText(604);
                        if (GameManager.pendingRefreshA) {
                            GameManager.needsRefresh = true;
                            GameManager.pendingRefreshA = false;
                        }
                    }
                    if (!GameManager.readyB && GameManager.currentSlot == 2) {
                        if (GameManager.textChoice == 1) {
                            GameManager.pendingText = GameManager.getText(604);
                        }
                        text = GameManager.getText(605);
                        if (GameManager.pendingRefreshB) {
                            GameManager.needsRefresh = true;
                            GameManager.pendingRefreshB = false;
                        }
                    }
                }
                else if (GameManager.state == 36 && textId == 1002) {
                    final boolean waitingA = !GameManager.readyA && GameManager.currentSlot == 1;
                    final boolean waitingB = !GameManager.readyB && GameManager.currentSlot == 2;
                    text = GameManager.getText(waitingA ? 604 : waitingB ? 605 : (int) textId);
                }
                else if (textId != -1) {
                    text = this.transformText(GameManager.getText(textId));
                }
            }
            String displayText = this.getWidgetText(text, textId);
            if (displayText == null) {
                return;
            }
            if (GameManager.state == 14 && this == GameObject.cells[2]) {
                displayText = GameManager.getNameText(GameManager.textModeB, GameManager.gameMode);
            }
            final short[] lines = font.wrapText(displayText, width, height);
            if ((anchor & 0x8) != 0x0) {
                x += width;
            }
            else if ((anchor & 0x1) != 0x0) {
                x += width >> 1;
            }
            if ((anchor & 0x20) != 0x0) {
                y += height;
            }
            else if ((anchor & 0x2) != 0x0) {
                y += height >> 1;
            }
            final int lineSpacing = font.getLineSpacing();
            font.lineSpacing = lineSpacing + 3;
            if (GameManager.state == 23) {
                font.lineSpacing = lineSpacing + 1;
            }
            final int currentSpacing = font.getLineSpacing();
            if (GameObject.cachedIndex == Integer.MIN_VALUE) {
                GameObject.cachedIndex = (font.getLineHeight() + font.getLineSpacing()) * lines[0];
            }
            else {
                if (displayText != null && displayText.length() > 0) {
                    if (this.label == null) {
                        this.params[4] = 2000;
                        this.label = displayText;
                        font.getLineHeight();
                        font.getLineSpacing();
                    }
                    else if (!this.label.equals(displayText)) {
                        this.params[4] = 2000;
                        this.label = displayText;
                        if (GameManager.needsRefresh && GameManager.state == 36) {
                            if (this.params[2] == 0) {
                                this.params[2] = 0;
                                this.params[1] = 0;
                            }
                        }
                        else {
                            this.params[2] = 0;
                            this.params[1] = 0;
                        }
                    }
                }
                if (this.params[4] > 0) {
                    this.params[4] -= GameManager.frameDelta;
                }
                else if (this.params[3] == 0) {
                    // scroll text that does not fit into the box
                    final int screen = GameManager.screenId;
                    final int lineStep = font.getLineHeight() + font.getLineSpacing();
                    if (lines[0] * lineStep >= height && lines[0] > 1) {
                        final int minScroll = -lineStep * lines[0];
                        if (this.params[2] > minScroll) {
                            this.params[2]--;
                        }
                        else {
                            this.params[2] = height;
                            if ((anchor & 0x2) != 0x0) {
                                this.params[2] = 3 * height / 2;
                            }
                        }
                        if (this.lastScroll == this.params[2]) {
                            this.params[4] = 2000;
                        }
                    }
                }
                if (GameManager.meterValue < 255) {
                    GameManager.needsRefresh = true;
                }
                if ((GameManager.state != 16 && GameManager.state != 17) || (textId != 886 && textId != 925 && textId != 885)) {
                    if (GameManager.state == 15 && textId == 210) {
                        GameManager.drawStatus(font, x, y, anchor, currentSpacing);
                    }
                    else if (GameManager.needsRefresh && isTrackedScreen(textId)) {
                        // fade out the previous text before showing the new one
                        if (GameManager.meterValue > GameManager.meterStep) {
                            GLLib.enableEffect(12, true);
                            GLLib.setEffectParam(12, 1, GameManager.meterValue);
                            GameManager.meterValue -= GameManager.meterStep;
                            final short[] pendingLines = font.wrapText(GameManager.pendingText, width, height);
                            font.paintWrapped(graphics, GameManager.pendingText, pendingLines, x, y, 0, 999, anchor);
                        }
                        else {
                            this.params[2] = (this.params[1] = 0);
                            GameManager.meterValue = 255;
                            GLLib.resetEffects();
                            GameManager.needsRefresh = false;
                            GameManager.pendingText = displayText;
                        }
                        GLLib.resetEffects();
                    }
                    else if (scaled) {
                        font.paintWrappedScaled(graphics, displayText, lines, x, y, 0, 999, anchor, this.attrs[13]);
                    }
                    else if (displayText.indexOf("%I") != -1) {
                        GameManager.drawIconText(font, displayText, x, y, width, height, anchor);
                    }
                    else {
                        y += 2;
                        font.paintWrapped(graphics, displayText, lines, x, y, 0, 999, anchor);
                    }
                }
                else {
                    GameManager.drawMeterBar(font, y, anchor, currentSpacing);
                }
                font.setPalette(savedPalette);
                font.recalcLineHeight();
                font.recalcLineSpacing();
            }
        }
    }

	int boundsTop;
	int boundsLeft;
	int angle;

	public final void drawSprite(int[] rect, int x, int y) {
		short aniIdx = this.attrs[4];
		SpriteFont anim = GameManager.sprites[aniIdx];
		if (anim == null) {
			new StringBuffer()
					.append("sprite used for this button is null, button aurora id is: ")
					.append((int) this.attrs[1]);
			GameManager.reportError();
		} else {
			short frameId = this.attrs[5];
			short transId = this.attrs[11];
			if (transId >= 0) {
				anim.getFrameRectScaled(rect, transId, 0, posX, posY + y, 0);
			} else {
				anim.measureSprite(rect, frameId, posX, posY + y, 0);
			}
			rect[2] -= rect[0];
			rect[3] -= rect[1];
			for (int i = 0; i < 4; i++) {
				savedRect[i] = rect[i];
			}
			if (transId < 0) {
				anim.getFrameBoundsInto(frameId, 0, rect, 0);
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
			GameManager.reportError();
		} else {
			int listener = this.params[1];
			if (listener == 1) {
				anim = GameManager.altSprites[aniIdx];
			}
			if (transId >= 0) {
				anim.getFrameRectScaled(rect, transId, aniId, posX, posY + offsetY, 0);
			} else {
				anim.measureSprite(rect, aniId, posX, posY + offsetY, 0);
			}
			rect[2] -= rect[0];
			rect[3] -= rect[1];
		}
	}

	public final void expandBounds(int[] rect) {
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

	/**
	 * The one event entry of every object: -1/-2 set up or reset, 0 a tick, 2 paint, 3 before a
	 * state change, 4 a new sub-state entered, 5 rebuild the bounds, 6 refresh, 2000 and above
	 * custom. Actor and PlayScreen override it with their own dispatchers. Here the trigger zones
	 * run their handlers (type 44 starts a script, type 45 the level actions), and a paint draws
	 * the widget kinds with their painters (2 graphic, 3 button, 4 and 5 text) and any other
	 * object with its animation.
	 */
	public void handleEvent(int event, int arg1, int arg2) {
		if (this.type == 44) {
			updateState(event);
		} else if (this.type == 45) {
			updateActions(event);
		} else if (event == 2) {
			switch (this.type) {
			case 2:
				drawGfx(GameManager.graphics, 0, 0);
				break;
			case 3:
				drawButton(GameManager.graphics, 0, 0);
				break;
			case 4:
				render(GameManager.graphics, 0, 0);
				break;
			case 5:
				paint(GameManager.graphics, 0, 0);
				break;
			default:
				renderFrame();
				break;
			}
		}
	}

	final void handleInput() {
		int ab0 = ((isFlagSet(4)) || (Hud.blocked) || (!(hasFlag(131072)))) ? 0 : 1;
		int ab1 = ((!isFlagSet(4)) || 
				(this.type == 0) || 
				(isSpecialType())) ? 0 : 1;
		if ((ab0 != 0) || (ab1 != 0)) {
			commit();
		}
		if ((((!Hud.dialogMode) || (Hud.current == null) || (hasFlag(128)))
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
			if (((PlayScreen) ((PlayScreen) this)).getAnimId() == 0)
				advanceAnimation(GameManager.frameStep * GameManager.speedPercent / 100);
			else
				advanceAnimation(GameManager.frameStep);
			((PlayScreen) ((PlayScreen) this)).handleEvent(1, -1, -1);
			break;
		case 66:
			if (GameManager.isFrozen())
				return;
		default:
			advanceAnimation(GameManager.frameStep);
		}
	}

	public final void renderFrame() {
		this.align = (this.flags & 0x3);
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
			if ((frame = getCurrentFrame()) != this.groupId) {
				this.groupId = frame;
				ani.getFrameRectScaled(this.frameRect, getAnimId(), getFrameIndex(), 0, 0, flags & 0x3);
			}
			int px = this.posX2 >> 8;
			int py = this.posY2 >> 8;
			this.bounds[0] = (px + this.frameRect[0] << 8);
			this.bounds[1] = (py + this.frameRect[1] << 8);
			this.bounds[2] = (px + this.frameRect[2] << 8);
			this.bounds[3] = (py + this.frameRect[3] << 8);
		}
		return this.bounds;
	}

	public final void refreshLayout() {
		computeScreenPos();
		if (this.alpha < 100) {
			GameManager.setAlpha(this.alpha * 255 / 100, this.alphaMode);
			handleEvent(2, -1, -1);
			GameManager.resetAlpha();
		} else {
			handleEvent(2, -1, -1);
		}
	}

	/** The opacity in percent an object is painted with (effect entities fade in, updateEffectFade), and its blend mode. */
	private int alpha = 100;
	private int alphaMode;

	final void setAlpha(int alpha, int mode) {
		this.alpha = alpha;
		this.alphaMode = mode;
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
				if (GameManager.isListed(GameManager.fixedItems, this)) {
					this.posX = (this.posX2 >> 8);
				} else if (GameManager.contains(cells, this)) {
					this.posX = ((this.posX2 >> 8) + GameManager.cellOffsetX);
				} else if ((GameManager.scrolling)
						&& (GameManager.contains(
								GameManager.scrollItems, this)))
					if ((this.type != 4) || 
							(this.params[9] != 1)) {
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
		int i = 0 + getTileAttrA(this.type, 2);
		return GameManager.decodeValue(this.params[i]);
	}

	public void applyOffsets() {
		if ((this.baseX == 0) && (this.baseY == 0)) {
			this.boundsTop = (this.boundsLeft = 0);
		} else {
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
		// Integer.MIN_VALUE marks that paint wrote nothing into cachedIndex. The result is
		// returned as is, and the field goes back to 0 afterwards.
		cachedIndex = -2147483648;
		paint(GameManager.graphics, 0, 0);
		int result = cachedIndex;
		cachedIndex = 0;
		return result;
	}

	public final int getValueB() {
		int i = 0 + getTileAttrA(this.type, 2);
		return GameManager.decodeValue(this.params[(i + 1)]);
	}

	public final int getIndexValue() {
		int i = 0 + getTileAttrA(this.type, 9);
		return (this != null) && (this.params != null) && (this.params.length > i)
				&& (i > 0) ? this.params[i] : -1;
	}

	public final Actor getSubElement() {
		return (Actor) this.children[getTileAttrB(this.type, 6)];
	}

	public final Actor getAltSubElement() {
		return (Actor) this.children[getTileAttrB(this.type, 12)];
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
		int widthDiff = GLLib.getScreenWidth() - 800;
		int heightDiff = GLLib.getScreenHeight() - 480;
		short anchor;
		switch (this.type) {
		case 5:
			anchor = this.attrs[11];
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

	public final boolean moveTowards(int destX, int destY, int speed) {
		boolean moveDone = true;
		
		if ((posX2 != destX) || (posY2 != destY)) {
			int 	dir = GLLib.atan2(destX - posX2, destY - posY2);
			int 	step = speed;
			baseX = GLLib.cos(dir) * step >> 8;
			baseY = GLLib.sin(dir) * step >> 8;
			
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
				baseX = (baseY = 0);
				moveDone = false;
			}
		}
		return moveDone;
	}


	/** The object a script has the camera follow (see Actor.followEnabled), 0 for none. */
	static int followId;

	/** Set while the object is kept out of the draw and update lists, as a formation waiting to show. */
	private boolean hidden;

	final boolean isHidden() {
		return this.hidden;
	}

	final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	final void hide() {
		this.hidden = true;
	}

	/** Not hidden, and its bounds lie at least partly in the view. */
	final boolean isVisible() {
		return !this.hidden && isOnScreen(this.bounds);
	}

	/**
	 * True when the current frame holds marker n, a point module of the sprite. Its offset from the
	 * object, in fixed point and following the object's flips, is then in scratchBox[0] and [1].
	 */
	final boolean hasMarker(int n) {
		if (this.animation == null || getAnimId() < 0) {
			return false;
		}
		int[] points = this.animation.getFrameTable(getCurrentFrame(), n, null);
		if (points == null) {
			return false;
		}
		int dx = this.animation.getFrameXAt(getAnimId(), getFrameIndex()) + points[0];
		int dy = this.animation.getFrameYAt(getAnimId(), getFrameIndex()) + points[1];
		scratchBox[0] = ((this.flags & 1) != 0 ? -dx : dx) << 8;
		scratchBox[1] = ((this.flags & 2) != 0 ? -dy : dy) << 8;
		return true;
	}

	final void setLayer(int layer) {
		this.layer = layer;
	}

	/** A plain object has no sub-states; an actor moves to the given one. */
	void setState(int action) {
	}

	final void setLocked(boolean locked) {
		if (locked) {
			this.flags |= 0x4;
		} else {
			this.flags &= ~0x4;
		}
	}

	/**
	 * The in-game pause (GameManager.paused, which stops the world's update) and static flag 4,
	 * which holds the objects: they neither commit nor tick while it is set (see handleInput).
	 */
	static void setPaused(boolean paused) {
		GameManager.paused = paused;
		if (paused) {
			flagBits |= 4;
		} else {
			clearFlag(4);
		}
	}

	/** The text with id textId formatted with the two values, as setTextMessage does with one. */
	final void setMessage(int textId, int first, int second) {
		setLabel(GameManager.formatText(GameManager.getString(textId), new String[]{GameManager.formatNumber(first), GameManager.formatNumber(second)}));
	}

	/** Widgets are found again by their id in objectTable, as drawButton does for its pairs. */
	static void registerObject(GameObject obj) {
		if (obj.entityId >= 0 && obj.entityId < objectTable.length) {
			objectTable[obj.entityId] = obj;
		}
	}

	/** A type 6 widget is a touch area: its rectangle is its position and its size in attrs[6], attrs[7]. */
	private void initController() {
		ensureBounds();
		this.bounds[0] = this.posX2;
		this.bounds[1] = this.posY2;
		this.bounds[2] = this.posX2 + (this.attrs[6] << 8);
		this.bounds[3] = this.posY2 + (this.attrs[7] << 8);
	}

	private static void addSpecial(GameObject obj) {
		if (extraCount >= 200) {
			GameManager.onOverflow();
		} else {
			extraEntities[extraCount++] = obj;
		}
	}

	/** Path segments follow a horizontal shift of the world, as offsetAll moves them vertically. */
	static void shiftAll(int dx) {
		for (int i = 0; i < pathCount; i++) {
			pathPoints[i][0] += dx;
			pathPoints[i][2] += dx;
		}
	}

	/** After a map switch the map's tile layers are placed at its scroll position again. */
	static void initLayers(boolean current) {
		LevelSegment map = current ? GameManager.currentMap : GameManager.nextMap;
		for (int i = 1; i < map.handles.length; i++) {
			SoundManager.setTilePosition(map.handles[i], map.scrollX, map.yPosition);
		}
	}

	/**
	 * updateWorld rebuilds its lists every frame: the objects whose removal was requested leave the
	 * entity list, and the draw list (allActors, painted by updateAll) starts empty.
	 */
	private static void prepareDrawLists() {
		compactMainObjects();
		listCount = 0;
	}

	/** The update list is reservedEntities, which updateSubObjects runs. */
	private static void addToUpdateList(GameObject obj) {
		if (updateCount < reservedEntities.length) {
			reservedEntities[updateCount++] = obj;
		}
	}

	private static void sortDrawLists() {
		sortByLayer(textEntities, textCount);
		sortByLayer(buttonEntities, buttonCount);
		sortByLayer(iconEntities, iconCount);
	}

	private static void sortUpdateList() {
		sortByLayer(reservedEntities, updateCount);
	}

	/** A stable sort by layer, the order insertSorted keeps the draw list in. */
	private static void sortByLayer(GameObject[] list, int count) {
		for (int i = 1; i < count; i++) {
			GameObject obj = list[i];
			int j = i;
			while (j > 0 && list[j - 1].layer > obj.layer) {
				list[j] = list[j - 1];
				j--;
			}
			list[j] = obj;
		}
	}

	/**
	 * The frame's counts become the lists' lengths, and the entries left from a longer list of the
	 * frame before are cleared, so that each list ends with a null.
	 */
	private static void finalizeLists() {
		mapOffsetX = textCount;
		mapOffsetY = buttonCount;
		mapScale = iconCount;
		loadStage = updateCount;
		clearDeferredLists();
		for (int i = updateCount; i < reservedEntities.length && reservedEntities[i] != null; i++) {
			reservedEntities[i] = null;
		}
	}

}
