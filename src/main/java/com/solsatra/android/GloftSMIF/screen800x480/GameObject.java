package com.solsatra.android.GloftSMIF.screen800x480;

import java.lang.reflect.Array;

public class GameObject extends SoundManager {
	static int entityCount;
	private static int spawnCount;
	static int listCount;
	private static boolean debugMode;
	private static int flagBits;
	static int frameTick;
	public static boolean hasKeyA;
	private static boolean canUseA;
	public static boolean showHud;
	static int layerPeriodX;
	static int layerPeriodY;
	static int cellCount;
	private static int overlayCount;
	static int textCount;
	static int buttonCount;
	static int hazardCount;
	static int effectCount;
	static int decorCount;
	public static int extraCount;
	private static byte[] frameTableA;
	private static byte[] frameTableB;
	private static int cachedIndex;
	private static int loadStage;
	private static int pendingCount;
	private static int cachedTileBits;
	private static int fadeSteps;
	static SoundManager cachedView;
	static StringBuffer debugText;
	private static boolean canUseB;
	private static boolean canPressA;
	private static boolean canPressB;
	private static boolean dirtyFlag;
	private static boolean inputLocked;
	private static boolean compactPending;
	public static boolean hudVisible;
	public static boolean menuVisible;
	public static boolean popupVisible;
	private static boolean drawGate;
	static int menuItemCount;
	static int iconCount;
	static int secondaryCount;
	static int cameraOffset;
	private static SoundManager focusView;
	private static int pairCount;
	private static int[] savedRect;
	static GameObject[] entities = new GameObject[1500];
	static GameObject[] itemEntities = new GameObject[200];
	private static GameObject[] reservedEntities = new GameObject[200];
	static byte[] flagBytes = new byte[100];
	public static int[] viewRect = new int[4];
	static GameObject[] cells = new GameObject[225];
	private static GameObject[] overlayEntities = new GameObject[40];
	static int lastCameraX = 0;
	static int lastCameraY = 120;
	static GameObject[] textEntities = new GameObject[200];
	static GameObject[] buttonEntities = new GameObject[200];
	static GameObject[] hazardEntities = new GameObject[200];
	static GameObject[] effectEntities = new GameObject[200];
	static GameObject[] decorEntities = new GameObject[200];
	static GameObject[] extraEntities = new GameObject[200];
	static int[] layerA = new int[4];
	static int[] layerB = new int[4];
	static int[] layerC = new int[4];
	private static int[] pathBuffer = new int[100];
	static GameObject playerEntity = null;
	private static GameObject[] markerEntities = new GameObject[6];
	static GameObject[] menuItems = new GameObject[30];
	static GameObject[] iconEntities = new GameObject[40];
	static GameObject[] secondaryButtons = new GameObject[10];
	private static int secondaryCapacity = 10;
	static int[][] pairTable;
	private static int pairCapacity;
	private static int[][] frameDescriptors;
	private static int[] frameCounts;
	private static int[] frameIndices;
	private static int[] excludedIds;
	private static int scrollX;
	private static int scrollY;
	public static int act;
	private static short[] shortTable;
	static int fadeBase;
	private static int fadeTarget;
	static int selectedIndex;
	private static int[] tempRect;
	private static int[] featureMasks;
	private static int[] alignFlags;
	static Counter[] animClips;
	static Counter[] animBanks;
	private static String[] stringTable;
	private static boolean drawEnabled;
	static Counter[] fontBanks;
	static int[][] pathPoints;
	private static int pathCount;
	private static byte[] pathFlags;
	int type;
	int baseX;
	int baseY;
	int posX;
	int posY;
	int flags;
	int frame;
	int[] hitRect;
	int extra;
	short[] attrs;
	GameObject[] children;
	int[] collisionRect;
	public Hud controller;
	int animState;
	private int posZ;
	int posX2;
	int posY2;
	int layer;
	private int[] frameRect;
	String label;
	int state;
	int activeFlag = 0;
	int entityId = -1;
	int velocityX = 0;
	int velocityY = 0;
	int accelX = 0;
	int accelY = 0;
	private int groupId = -1;
	private int lastScroll = 0;

	static {
		int[] dims = {10, 4};
		// Same as new int[10][4]; pairCapacity must match its first dimension.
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
		featureMasks = new int[]{6, 13, 20, 27, 27, 48, 62, 65, 55};
		alignFlags = new int[]{20, 6, 36, 17, 3, 33, 24, 10, 40};
		animClips = new Counter[6];
		animBanks = new Counter[6];
		stringTable = new String[167];
		drawEnabled = true;
		fontBanks = new Counter[9];
		pathPoints = new int[64][];
		pathCount = 0;
		pathFlags = new byte[64];
	}

	public static void updateAll(boolean onscreenOnly) {
		int idx = 0;

		GameObject item;
		for (; idx < entityCount; ++idx) {
			item = GameObject.entities[idx];
			// With onscreenOnly false every registered entity is updated; with true, only those
			// whose activeFlag is 1. Slots below entityCount must not be null.
			if (!onscreenOnly || item.activeFlag == 1) {
				item.handleEvent(-1, 0, 0);
			}
		}

	}

	// listId selects the list the new object is stored in
	public static GameObject createEntity(int type, int listId, short[] data) {
		GameObject obj = null;
		Actor actor;
		switch (listId) {
			case 0: {
				int kind = classifyType(type);
				// Kind 3 is the player. Only one is ever made: while PlayerObject.instance exists,
				// the call returns null and nothing is stored.
				if (kind == 3) {
					if (PlayerObject.instance == null) {
						PlayerObject player = new PlayerObject();
						obj = player;
						player.loadFromArray(type, data);
						registerEntity(obj);
					}
					break;
				}
				if (kind == 2) {
					actor = new Actor();
					obj = actor;
					actor.loadFromArray(type, data);
					registerEntity(obj);
					break;
				}
				obj = new GameObject();
				obj.loadFromArray(type, data);
				// Type 63 is built and returned but kept in no list, so the caller alone holds it.
				if (type != 63) {
					registerEntity(obj);
				}
				break;
			}
			case 1:
				obj = new GameObject();
				obj.loadFromArray(type, data);
				// The object is built before the capacity check, so on overflow it is still
				// returned but kept in no list.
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
					actor.loadFromArray(type, data);
					addOverlay(obj);
					break;
				}
				obj = new GameObject();
				obj.loadFromArray(type, data);
				if (type != 63) {
					addOverlay(obj);
				}
				break;
			case 3:
				obj = new GameObject();
				obj.loadFromArray(type, data);
				if (textCount >= 200) {
					GameManager.onOverflow();
					break;
				}
				textEntities[textCount++] = obj;
				break;
			case 4:
				obj = new GameObject();
				obj.loadFromArray(type, data);
				if (hazardCount >= 200) {
					GameManager.onOverflow();
					break;
				}
				hazardEntities[hazardCount++] = obj;
				break;
			case 5:
				obj = new GameObject();
				obj.loadFromArray(type, data);
				if (buttonCount >= 200) {
					GameManager.onOverflow();
					break;
				}
				buttonEntities[buttonCount++] = obj;
				break;
			case 6:
				obj = new GameObject();
				obj.loadFromArray(type, data);
				if (effectCount >= 200) {
					GameManager.onOverflow();
					break;
				}
				effectEntities[effectCount++] = obj;
				break;
			case 7:
				obj = new GameObject();
				obj.loadFromArray(type, data);
				if (decorCount >= 200) {
					GameManager.onOverflow();
					break;
				}
				decorEntities[decorCount++] = obj;
				break;
			case 8:
				obj = new GameObject();
				obj.loadFromArray(type, data);
				addSpecial(obj);
				break;
			default:
				break;
		}
		return obj;
	}

	private Actor spawnChild(int spawnType, int spawnX, int spawnY, int extra1, int extra2, int vx, int vy, boolean setParent) {
		GameObject self = this;
		int txt = 16;
		// Positions come in 8.8 fixed point and go into the data as whole units; the spawner's
		// frame + 1 goes in at slot 8.
		short[] lookup = new short[]{(short) txt, (short) -1, (short) (spawnX >> 8), (short) (spawnY >> 8), (short) extra1, (short) extra2, (short) 0, (short) spawnType, (short) (this.frame + 1), (short) -1, (short) 0};
		// The cast holds because classifyType puts type 16 in the Actor kind, so list 0 always
		// builds and registers an Actor here.
		Actor actor = (Actor) createEntity(16, 0, lookup);
		// One update runs before the fields below are set, so loadFromArray's values are in place
		// for it and the overrides here are not overwritten by it.
		actor.handleEvent(-1, 0, 0);
		actor.children[0] = setParent ? self : null;
		// vx and vy are whole units per step, stored as fixed point. posX2/posY2 start one step
		// ahead of the spawn point.
		actor.velocityX = vx << 8;
		actor.velocityY = vy << 8;
		actor.attrs[2] = (short) (spawnX >> 8);
		actor.attrs[3] = (short) (spawnY >> 8);
		actor.posX2 = spawnX + (vx << 8);
		actor.posY2 = spawnY + (vy << 8);
		return actor;
	}

	private static void drawLabel(int type, String message, int x, int y, int col) {
		try {
			// Face 0, style 1, size 16 are the MIDP constants for system face, bold, large. Any
			// exception while drawing is swallowed.
			GLLib.setFont(javax.microedition.lcdui.Font.getFont(0, 1, 16));
			GLLib.setColor(type);
			GLLib.drawString(message, x, y, col);
		} catch (Exception e) {
		}
	}


	private static void insertSorted(GameObject event) {
		// The limit is 199, not 200, because insertAt writes list[count] while shifting, so count
		// must stay below the array length. When the list is full the object is dropped without
		// notice.
		if (listCount < 199) {
			int i = 0;

			GameObject entry;
			while (i < listCount) {
				entry = itemEntities[i];
				boolean cmp = false;
				// Keeps itemEntities ordered by frame, then by posY2. An object whose keys equal
				// an existing entry goes after it, so earlier inserts keep their place.
				if (event.frame < entry.frame) {
					cmp = true;
				} else if (event.frame == entry.frame && event.posY2 < entry.posY2) {
					cmp = true;
				}

				if (cmp) {
					insertAt(itemEntities, event, i, listCount);
					++listCount;
					return;
				}

				++i;
			}

			insertAt(itemEntities, event, listCount, listCount);
			++listCount;
		}
	}

	public static void drawMenuText(String text, int x, int y, int size, int colorIndex, int align, int scale) {
		SpriteFont font = GameManager.fonts[size + 54];
		int prevIndex = font.getCurrentPalette();
		font.setPalette(colorIndex);
		// The text must be measured first: the width and height used below are read from
		// SpriteFont's static results of the latest measure.
		font.measureText(text, null);
		int flag = alignFlags[align];

		int paintX;
		// Bits of alignFlags: 1 centres horizontally, 2 centres vertically. 8 and 32 align to the
		// right or bottom edge and override the centring.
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

		if ((flag & 8) != 0) {
			paintX = x - SpriteFont.getMaxTextWidth();
		}

		if ((flag & 32) != 0) {
			paintY = y - SpriteFont.getMaxTextHeight();
		}

		if (scale != 100) {
			// Scaled text gets a further offset of half the measured width and height on top of
			// the alignment above.
			font.paintTextScaled(GLLib.graphics, text, paintX - SpriteFont.getMaxTextWidth() / 2, paintY - SpriteFont.getMaxTextHeight() / 2, 0, scale);
		} else {
			font.paintText(GLLib.graphics, text, paintX, paintY, 0);
		}

		// The font's previous palette is restored so other callers of the shared font see no
		// change.
		font.setPalette(prevIndex);
	}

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


	private static void insertAt(GameObject[] list, GameObject item, int index, int count) {
		if (index >= 0 && index < list.length) {
			// Shifts index..count-1 up by one slot; count must be below list.length. An index out
			// of range leaves the list untouched.
			while (count > index) {
				list[count] = list[count - 1];
				--count;
			}

			list[index] = item;
		}
	}

	static GameObject findEntity(int id, int wantState) {
		GameObject result = null;

		if (id >= 0) {
			// Capping the upper bound at id relies on ids being distinct and non-negative after
			// sortEntities: slot i then holds an id of at least i, so id N can never sit past
			// index N.
			int right = GLLib.min(entityCount - 1, id);
			int left = 0;

			// binary search over the entities sorted by id
			while (left <= right) {
				int mid = (left + right) / 2;
				int e = entities[mid].entityId;
				// A slot with id -1 counts as larger than any id, since sortEntities moves those
				// to the end, so the search moves left past it.
				if (e != -1 && e <= id) {
					if (e < id) {
						left = mid + 1;
						continue;
					}

					// Only the match and its two neighbours are checked for wantState; if none is
					// in that state the result is null, even though the id was found.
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

	private static void queueEvent(int a, int b) {
		short[] lookup = new short[]{(short) 101, (short) -1, (short) 0, (short) 0, (short) a, (short) b};
		createEntity(101, 0, lookup);
	}

	// octagonal approximation of the length of the vector (a, b)
	public static int approxDistance(int a, int b) {
		int result;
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
			// max + min - min/2 - min/4 + min/8, about max + 0.375*min, rounded down by the
			// shifts. For (100, 100) this gives 200 - 50 - 25 + 12 = 137, against a true length
			// near 141.
			result = b + a - (minVal >> 1) - (minVal >> 2) + (minVal >> 3);
		}

		return result;
	}

	public static int getTileAttr(int row, int col) {
		return getTileAttrB(row, col);
	}

	public static int getTileAttrB(int row, int col) {
		// Rows are 14 bytes wide and only rows below 102 are read; col must be 0..13 and row must
		// not be negative. With no table loaded the result is 0.
		return row < 102 && frameTableB != null ? frameTableB[row * 14 + col] : 0;
	}

	public static int getTileAttrA(int row, int col) {
		return row < 102 && frameTableA != null ? frameTableA[row * 14 + col] : 0;
	}

	public static void setCameraFocus(int steps, int target) {
		// A call is ignored only when a fade has settled (fadeBase equals fadeTarget and is not 0)
		// and the target is unchanged, so repeating the same target does not reset fadeSteps.
		if (fadeBase == 0 || fadeBase != fadeTarget || target != fadeTarget) {
			fadeTarget = target;
			fadeSteps = steps;
		}

	}

	/**
	 * Not stored in any entity list; the caller owns the returned object.
	 */
	public static GameObject createSpriteEntity(int x, int y) {
		short[] lookup = new short[]{(short) 100, (short) -1, (short) 0, (short) 0, (short) x, (short) y};
		GameObject obj = new GameObject();
		obj.loadFromArray(100, lookup);
		return obj;
	}

	public static GameObject createTextEntity(int x, int y) {
		short[] lookup = new short[]{(short) 4, (short) -1, (short) 0, (short) 0, (short) 0, (short) x, (short) 3, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) y, (short) -1, (short) -1};
		GameObject obj = new GameObject();
		obj.loadFromArray(4, lookup);
		return obj;
	}

	static int findSegmentAt(int x, int y) {
		for (int i = 0; i < pathCount; i++) {
			int[] seg = pathPoints[i];
			// Segments must be ordered by left edge: the scan stops at the first one that starts
			// right of x, so a segment out of order is never found.
			if (seg[0] > x) {
				break;
			}

			if (pointInRect(x, y, seg)) {
				if (isRectType(i)) {
					int sy = evaluateSegment(i, x);
					// On a segment where isRectType holds, a point above the surface line (smaller
					// y) does not count, so the scan moves on to later segments.
					if (sy > y) {
						continue;
					}
				}

				if (Actor.recordTiles) {
					Actor.lastTile = 1000;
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
				// Slope from seg[3] at x = seg[0] to seg[1] at x = seg[2]. Slope segments need
				// seg[2] != seg[0], or this divides by zero.
				y = seg[3] + (seg[1] - seg[3]) * (x - seg[0]) / (seg[2] - seg[0]);
				break;
			case 2:
				// Slope from seg[1] at the left edge to seg[3] at the right. For {0, 10, 100, 30}
				// at x = 50 this gives 10 + 20*50/100 = 20.
				y = seg[1] + (seg[3] - seg[1]) * (x - seg[0]) / (seg[2] - seg[0]);
				break;
			default:
				y = -1;
				break;
		}

		return y;
	}

	static void registerEntity(GameObject entity) {
		// Beyond 1500 entries the object is silently dropped; unlike the other lists,
		// GameManager.onOverflow is not called.
		if (entityCount < 1500) {
			entities[entityCount] = entity;
			entityCount++;
		}

	}

	// whether the segment (lx1, ly1)-(lx2, ly2) crosses the rectangle
	private boolean pointInQuad(int lx1, int ly1, int lx2, int ly2, int[] rect) {
		boolean result;
		if (rect != null && !isEmptyRect(rect)) {
			int rx1 = rect[0];
			int ry1 = rect[1];
			int rx2 = rect[2];
			int ry2 = rect[3];
			// Rounding to whole units before the cross products keeps them far smaller than
			// products of raw fixed-point values, which overflow int much sooner.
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
				// Each side value is the cross product of the segment direction with the vector
				// from the segment start to one corner; its sign says which side that corner lies
				// on.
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
				// Exchange sort by ascending entityId with every -1 pushed to the end; this is the
				// order findEntity's binary search needs. It costs O(n²) over up to 1500 entries.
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
		// Coordinates carry 8 fractional bits; adding half a unit (128) before the shift rounds
		// half up. 384 (1.5) gives 2, and 383 gives 1. The + binds tighter than >>.
		return fixedPoint + 128 >> 8;
	}

	static int toFixed(int tile) {
		// Exact inverse of the shift only; it does no rounding.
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
			// Type 0 is the player (3). The listed types become Actor (2), everything else a plain
			// GameObject (1). createEntity and spawnChild rely on this split.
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

		// Path segments move with the entities so ground stays under them; only y values change.
		for (i = 0; i < pathCount; i++) {
			pathPoints[i][1] += dy;
			pathPoints[i][3] += dy;
		}

	}

	private String resolveLabel(String fallback) {
		String result;
		if (GameManager.mode == 44) {
			int i;
			if (GameManager.useFirstList) {
				for (i = 0; i < GameManager.firstCount; ++i) {
					// Slots form rows of firstStride entries per line i: column 1 holds the name,
					// 2 the value, 3 the count with a prefix text.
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
						// attrs[16] is -1 under display mode 17 and 1 otherwise.
						if (GameManager.displayMode == 17) {
							attrs[16] = -1;
						} else {
							attrs[16] = 1;
						}

						if (GameManager.displayMode == 2) {
							result = (new StringBuffer(String.valueOf(GameManager.formatText(GLLib.getString(869), false)))).append(" ").append(GameManager.counts[0][i]).toString();
							return result;
						}

						if (GameManager.displayMode == 17) {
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
						if (GameManager.displayMode == 17) {
							attrs[16] = -1;
						} else {
							attrs[16] = 1;
						}

						if (GameManager.displayMode == 2) {
							result = (new StringBuffer(String.valueOf(GameManager.formatText(GLLib.getString(990), false)))).append(" ").append(GameManager.counts[1][i]).toString();
							return result;
						}

						if (GameManager.displayMode == 17) {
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
			if (GameManager.mode == 52) {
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
						if (GameManager.displayMode == 17) {
							attrs[16] = -1;
						} else {
							attrs[16] = 1;
						}

						if (GameManager.displayMode == 2) {
							result = (new StringBuffer(String.valueOf(GameManager.formatText(GLLib.getString(990), false)))).append(" ").append(item.itemCount).toString();
							return result;
						}

						if (GameManager.displayMode == 17) {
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
			} else if (GameManager.mode == 45) {
				UserProfileProvider[] profiles;
				if (GameManager.useMainItems) {
					profiles = GameManager.mainItems;
				} else {
					profiles = GameManager.altItems;
				}

				if (profiles != null) {
					for (i = 0; i < profiles.length; ++i) {
						// Here the row width is half of slotTable.length, and the text goes in
						// column 8 of each row.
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

}
