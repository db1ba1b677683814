/*
 * Builds and walks a doubly linked chain of level segments that copies parsed level templates and
 * lays them out left to right with vertical offsets. The six-argument constructor parses a level's
 * packed entry records into group and combo lists and registers the result in templates.
 * updateSpawn uses the current theme and pool variant to choose a connector level and a batch of
 * lane levels, and addSpawn appends copies of them to the chain. takeNext and selectNextSpawn use
 * segment flags, layers and the pending skipLevel to pick the map that follows. Reverse mode moves
 * GameManager.nextMap along the chain. All chain and theme state is static, so clearLists and
 * resetState must run before a new race builds a chain.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

import java.lang.reflect.Array;

public final class LevelSegment {
    static {
        // Table kept from the original build; nothing reads it.
        byte[][] links = {{1, 2, 3}, {0, 2, 3}, {0, 1, 3, 4}, {0, 1, 2}, {2, 3}, {2, 4}};
    }

    // Level ids used to connect one theme to the next, picked by theme and variant
    static final short[][] connectorPools = new short[][]{new short[]{105, 59, 59, 62}, new short[]{97, 104, 59, 62}, new short[]{95, 93}, new short[]{94, 93, 101, 101}, new short[]{107, 96, 106, 106}, new short[]{147}, new short[]{146, 147}, new short[]{150, 25, 25, 25}, new short[]{148, 149, 150, 25}};
    /**
     * First segment of the spawned chain. updateSpawn moves it forward past older batches, and
     * clearLists sets it to null.
     */
    static LevelSegment head = null;
    /**
     * Segment that takeNext copies and returns ahead of every other rule. takeNext clears it after
     * use, and selectNextSpawn sets it.
     */
    static LevelSegment nextSpawn = null;
    /**
     * Layer number to jump to, or -1 when no jump is pending. takeNext sets it, and
     * selectNextSpawn clears it once a segment on that layer is found.
     */
    static int skipLevel = -1;
    public static int spawnTotal;
    /**
     * Parsed levels indexed by level id (0 to 178). The six-argument constructor fills a slot, and
     * addSpawn copies from it.
     */
    public static LevelSegment[] templates = new LevelSegment[179];
    /**
     * Slot 0 holds the most recent single-layer segment, which drawCurrent loads at handle 0.
     */
    public static LevelSegment[] instances = new LevelSegment[1];
    public static boolean pauseFlag = false;
    // Set when the world moves on to the next map.
    static boolean dirty;
    // While set, starting a race leaves the pickups as they are.
    static boolean spawnsDisabled;
    public static byte[] scratchBytes = new byte[12];
    /**
     * Kind stored by setTrigger, or -1. enterReverse and exitReverse do nothing while it is -1,
     * and updateSpawn clears it on each unlocked call.
     */
    private static int reverseTrigger = -1;
    private static boolean reversed = false;
    public static int lastChosen = -1;
    /**
     * Position of the last pick, counted across all rows of the theme table from row 0, so picks
     * from different column ranges compare in one numbering.
     */
    private static int lastPickIndex = -1;
    /**
     * Counts unlocked updateSpawn calls since the last preset batch. A preset is considered once
     * it passes 2.
     */
    private static int presetCounter = 0;
    /**
     * Bits of 65536 << (presetIndex % 3) for presets used since clearLists. Special mode clears
     * it.
     */
    static int activeMask = 0;
    /**
     * Chooses between connector pools within a theme. Only connector ids listed in updateSpawn
     * change it, so other picks keep the previous value.
     */
    private static int poolVariant = 0;
    /**
     * Theme used for the current pool and lane tables. nextTheme is the theme implied by the last
     * connector, or -1 when it is to be taken from the current map.
     */
    private static int currentTheme = -1;
    private static int nextTheme = -1;
    /**
     * matchesCached compares a segment against this reference's level id and against cachedCounts
     * at the given phase.
     */
    static LevelSegment cachedRef = null;
    static int[] cachedCounts = new int[10];
    /**
     * Last segment of the chain. addSpawn appends after it, and updateSpawn and
     * computeTotalDistance need it to be non-null.
     */
    private static LevelSegment tail = null;
    /**
     * For group k (a type 67 entry), the start of each combo's six lists in linkedTargets. A group
     * with no combos keeps a null row.
     */
    short[][] subIndexes;
    /**
     * Marks the entries that parseEntries has claimed for a group or combo. copyFrom shares this
     * array between copies.
     */
    boolean[] visited;
    /**
     * Theme index set by assignKind. pickImageSlot uses it to choose sprite slot 1, and
     * updateSpawn uses it to derive the next theme.
     */
    public int kind;
    public int levelId;
    /**
     * Lowest and highest cell rows, counted up from the bottom, of type 75 entries in the left and
     * right halves of the level. 0 means none was seen yet, and pickLeftY and pickRightY draw
     * between these bounds.
     */
    private short maxLeftY;
    private short maxRightY;
    private short minLeftY;
    private short minRightY;
    public short[][] entries;
    short[][] linkedTargets;
    /**
     * Number of tile layers: 1 for the single-layer constructor, 3 for templates, and 0 for a bare
     * segment. Layer loops run only up to this count.
     */
    private int frameCount = 0;
    /**
     * Position within a spawn batch: -1 for a connector, and 0 up to laneCount - 1 for the lanes.
     */
    private int layer = 0;
    /**
     * Pixel x of the level's left edge. It is the parent's right edge after initFromParent, and 0
     * after redrawLayers.
     */
    public int scrollX = 0;
    /**
     * Pixel y from addSpawn's row formula. updateSpawn lowers it so that the highest segment sits
     * at 0.
     */
    public int yPosition = 0;
    public SpriteFont[] images = null;
    public byte[][] dataPrimary;
    public byte[][] dataSecondary;
    public byte[][] dataTertiary;
    public byte[] levelScript;
    public byte[] extraData;
    public int cellWidth;
    public int cellHeight;
    public int pixelWidth;
    public int pixelHeight;
    /**
     * False for kinds 2 and 4, and for level 178.
     */
    public boolean canRepeat = true;
    /**
     * Tile map handle for each layer. Slot 0 is the background, and slots 1 and up are set by
     * initFromParent or redrawLayers.
     */
    public int[] handles;
    // The map's collision cells, as given to the single-layer constructor.
    public byte[] collisionData;
    /**
     * Chain links. Copies made by the copy constructor get the source's links, but the neighbours
     * keep pointing at the source.
     */
    private LevelSegment prev;
    LevelSegment next;
    /**
     * Bit set that hasFlag tests (512, 1024, 4096, 8192, 16384, 32768). addSpawn sets it to 0 or
     * to a preset bit.
     */
    private int flags;

    // Appends the entries linked from a group entry (type 68) to out, descending into nested groups
    private int collectEntries(short[] out, int offset, int count, short index) {
        // Slots 4 to 11 of a group entry hold the ids of up to eight linked entries, and count is
        // the running length of out.
        short[] cur = this.entries[index];
        int j = 4;
        while (j <= 11) {
            // A negative slot is empty.
            if (cur[j] >= (short) 0) {
                short i = findEntryWrapping(cur[j], index);
                // Ids that cannot be found, or that resolve back to the group itself, are skipped,
                // so a group that names itself does not recurse.
                if (!(i == (short) -1 || i == index)) {
                    this.visited[i] = true;
                    // Nested type 68 groups are flattened into out instead of being added as one
                    // entry, and each linked entry is marked visited.
                    if (this.entries[i][0] == (short) 68) {
                        count = collectEntries(out, offset, count, i);
                    } else {
                        out[count] = i;
                        count++;
                    }
                }
            }
            j++;
        }
        return count;
    }

    /**
     * Finds the entry whose id (column 1) equals target, searching from startIndex to the end and
     * then from 0 up to startIndex. With matches at 1 and 4 and a start of 3, it returns 4. It
     * returns -1 when there is no match.
     */
    private short findEntryWrapping(short target, short startIndex) {
        int i2;
        for (i2 = startIndex; i2 < this.entries.length; i2 = (short) (i2 + 1)) {
            if (this.entries[i2][1] == target) {
                return (short) i2;
            }
        }
        for (i2 = 0; i2 < startIndex; i2 = (short) (i2 + 1)) {
            if (this.entries[i2][1] == target) {
                return (short) i2;
            }
        }
        return (short) -1;
    }

    /**
     * Scans every row for level, skipping a null table or null rows, and returns false when level
     * is absent.
     */
    public static boolean tableContains(int level, short[][] table) {
        boolean found = false;
        if (table != null) {
            for (int i = 0; i < table.length; i++) {
                if (table[i] != null) {
                    for (int j = 0; j < table[i].length; j++) {
                        if (level == table[i][j]) {
                            return true;
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * The parameter order differs from the storage: tileData goes to dataPrimary, colorAnimData to
     * dataSecondary and animFrameData to dataTertiary. loadTileMap later reads them back as
     * tertiary, primary, secondary.
     */
    public final void setImage(int index, SpriteFont image, byte[] animFrameData, byte[] tileData, byte[] colorAnimData) {
        this.images[index] = image;
        this.dataPrimary[index] = tileData;
        this.dataSecondary[index] = colorAnimData;
        this.dataTertiary[index] = animFrameData;
    }

    /**
     * Turns the levels' alternate look on or off: kind 3 levels then take sprite 4, and theme 2
     * connectors lead to theme 4. GameManager.refreshLevel shows it on the map ahead.
     */
    static void setImage(boolean alternate) {
        GameManager.alternateTheme = alternate;
    }

    /**
     * Takes a template's data by reference. other must have at least three image slots, as the
     * six-argument constructor creates.
     */
    public final void copyFrom(LevelSegment other) {
        this.frameCount = other.frameCount;
        this.dataPrimary = other.dataPrimary;
        this.dataSecondary = other.dataSecondary;
        this.dataTertiary = other.dataTertiary;
        // Handles get a fresh array because initFromParent and redrawLayers write a different
        // handle set into each copy.
        this.handles = new int[other.handles.length];
        System.arraycopy(other.handles, 0, this.handles, 0, this.handles.length);
        this.levelScript = other.levelScript;
        this.extraData = other.extraData;
        this.collisionData = other.collisionData;
        this.cellWidth = other.cellWidth;
        this.cellHeight = other.cellHeight;
        this.pixelWidth = other.pixelWidth;
        this.pixelHeight = other.pixelHeight;
        this.levelId = other.levelId;
        this.entries = other.entries;
        this.linkedTargets = other.linkedTargets;
        this.subIndexes = other.subIndexes;
        this.visited = other.visited;
        this.kind = other.kind;
        this.images = other.images;
        // images is the same array as other.images, so writing slots 0 to 2 also updates the
        // template. Slot 1 follows this segment's kind through pickImageSlot.
        this.images[0] = GameManager.sprites[1];
        this.images[1] = GameManager.sprites[pickImageSlot()];
        this.images[2] = GameManager.sprites[2];
        this.canRepeat = other.canRepeat;
        this.maxLeftY = other.maxLeftY;
        this.maxRightY = other.maxRightY;
        this.minLeftY = other.minLeftY;
        this.minRightY = other.minRightY;
    }

    /**
     * Moves a tile map vertically by deltaY and keeps its x.
     */
    private static void shiftPosition(int tile, int deltaY) {
        SoundManager.setTilePosition(tile, SoundManager.getTileX(tile), SoundManager.getTileY(tile) + deltaY);
    }

    private void applyFrameEffect(int frameIndex) {
        // Only layer 1 of a level that mapKindToSlot maps to a slot gets the two-sprite animation
        // set: that slot's sprite plus sprites[3].
        if (frameIndex == 1) {
            int setIndex = mapKindToSlot(this.levelId);
            if (setIndex != -1) {
                SoundManager.setAnimationSet(this.handles[frameIndex], 2, new SpriteFont[]{GameManager.sprites[setIndex], GameManager.sprites[3]});
            }
        }
    }

    public final void initFromParent(LevelSegment parent) {
        // Places this map right after the parent. A parent at x 0 with 40 cells (1280 pixels) puts
        // this one at x 1280.
        this.scrollX = parent.scrollX + parent.pixelWidth;
        for (int i = 1; i < this.frameCount; i++) {
            this.handles[i] = i + 3;
            // Layers take handles 4 and 5, or 1 and 2 when the parent holds 4 or 5, so a map never
            // reuses the handles of the map beside it. Layer 0 is left to drawCurrent.
            if (parent.handles[i] == 4 || parent.handles[i] == 5) {
                this.handles[i] = i + 0;
            }
            SoundManager.loadTileMap(this.handles[i], this.dataTertiary[i], this.dataPrimary[i], this.dataSecondary[i], this.images[i], false, 16, 1, 1);
            applyFrameEffect(i);
            SoundManager.setTilePosition(this.handles[i], this.scrollX, this.yPosition);
        }
    }

    /**
     * phase indexes cachedCounts, so it must be 0 to 9.
     */
    final boolean matchesCached(int phase, int cellH) {
        return cachedRef != null && cachedRef.levelId == this.levelId && cachedCounts[phase] == cellH;
    }

    final boolean hasFlag(int flag) {
        // True only when every bit of flag is set, so a flag of 0 always matches.
        return (this.flags & flag) == flag;
    }

    final int getRowIndex() {
        // Reverses addSpawn's formula. With cellHeight 15 and row 3, yPosition is (3 + 85) * 32 =
        // 2816, and 2816 / 32 - 85 gives 3 again.
        return (this.yPosition / 32) - (100 - this.cellHeight);
    }

    final LevelSegment takeNext() {
        // Rules in priority order: a pending nextSpawn, then a repeat on flag 16384, then a jump
        // back on 512, then the next link.
        if (nextSpawn != null) {
            LevelSegment ret = new LevelSegment(nextSpawn);
            nextSpawn = null;
            return ret;
        } else if (hasFlag(16384)) {
            if (skipLevel == -1) {
                skipLevel = this.layer + 1;
            }
            return new LevelSegment(this);
        } else {
            LevelSegment seg;
            // Flag 512 returns a copy of the nearest earlier segment with flag 1024. If none
            // exists, the rules below apply.
            if (hasFlag(512)) {
                seg = this.prev;
                while (seg != null) {
                    if (seg.hasFlag(1024)) {
                        return new LevelSegment(seg);
                    }
                    seg = seg.prev;
                }
            }
            // When the next segment has 1024 and no jump is pending, the first later segment with
            // 512 sets skipLevel to its layer + 1.
            if (!(this.next == null || !this.next.hasFlag(1024) || skipLevel != -1)) {
                seg = this.next;
                while (seg != null) {
                    if (seg.hasFlag(512)) {
                        skipLevel = seg.layer + 1;
                        break;
                    }
                    seg = seg.next;
                }
            }
            // At the end of the chain, a copy of this segment is returned.
            if (this.next == null) {
                return new LevelSegment(this);
            }
            return this.next;
        }
    }

    public static int computeTotalDistance(boolean reverse) {
        // Unless reverse is set, the end point becomes the first segment, walking back from the
        // tail, whose layer is greater than its successor's layer. With no such segment, it stays
        // the tail.
        LevelSegment maxSeg = tail;
        if (!reverse) {
            LevelSegment seg = maxSeg;
            do {
                seg = seg.prev;
                if (seg == null || seg.next == null) {
                    break;
                }
                if (seg.layer > seg.next.layer) {
                    maxSeg = seg;
                    break;
                }
            } while (seg != null);
        }
        LevelSegment seg = head;
        int totalWidth = 0;
        // Sums the widths of the segments before the end point. In reverse mode, reaching a layer
        // 0 segment jumps to the next layer 0 segment and counts that one instead, and the loop
        // ends if there is none.
        for (; seg != maxSeg && seg != null; seg = seg.next) {
            if (reverse && seg.layer == 0) {
                do {
                    seg = seg.next;
                } while (seg != null && seg.layer != 0);
                if (seg == null) {
                    break;
                }
            }
            totalWidth += seg.pixelWidth;
        }
        short[][] e = maxSeg.entries;
        // Adds the end segment's width minus 800, cut down to the smallest x of a type 41 entry
        // whose slot 5 is 14. For example, widths of 2560 plus 1280 - 800 = 480, cut to 320, give
        // 2880, which is logged as 90 cells.
        int i = maxSeg.pixelWidth - 800;
        for (int j = 0; j < e.length; j++) {
            if (e[j][0] == (short) 41 && e[j][5] == (short) 14 && i > e[j][2]) {
                i = e[j][2];
            }
        }
        int totalDistance = totalWidth + i;
        GameManager.debugLog(new StringBuffer("Level Total Distance: ").append(totalDistance / 32).toString());
        return totalDistance;
    }

    public static int getTotalDistance() {
        return computeTotalDistance(false);
    }

    static int mapKindToSlot(int kind) {
        // Takes a level id (callers pass levelId) and returns sprite slot 0 or 4, or -1 when the
        // level gets no extra animation.
        switch (kind) {
            case 62:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
            case 98:
                return 0;
            case 146:
            case 147:
            case 149:
            case 150:
            case 151:
            case 152:
                return 4;
            default:
                return -1;
        }
    }

    static boolean canBeShown(LevelSegment segment) {
        // Without the global override, connectors (layer -1) never qualify, and lanes need flag
        // 32768.
        return GameManager.allowAllSegments() || (segment.layer >= 0 && segment.hasFlag(32768));
    }

    static void selectNextSpawn(boolean reverse) {
        LevelSegment seg;
        // In reverse mode, the segment after the first one from nextMap onward that has flag 4096
        // is chosen, even when that is null. If none has the flag, the skip handling below runs.
        if (reverse) {
            for (seg = GameManager.nextMap; seg != null; seg = seg.next) {
                if (seg.hasFlag(4096)) {
                    nextSpawn = seg.next;
                    return;
                }
            }
        }
        // Searches after nextMap for the first segment on layer skipLevel and clears skipLevel. If
        // none is found, seg ends null.
        if (hasPendingSkip()) {
            seg = GameManager.nextMap.next;
            if (skipLevel != -1) {
                while (seg != null) {
                    if (seg.layer == skipLevel) {
                        skipLevel = -1;
                        break;
                    }
                    seg = seg.next;
                }
            }
            // Going forward, a segment whose predecessor has flag 4096 is replaced by the nearest
            // earlier segment with flag 8192, starting two back.
            if (!reverse && seg.prev.hasFlag(4096)) {
                seg = seg.prev.prev;
                while (seg != null && !seg.hasFlag(8192)) {
                    seg = seg.prev;
                }
            }
            nextSpawn = seg;
        }
    }

    /**
     * The records of packed entry data (a level's objects, a screen's widgets): each record is a
     * length byte followed by that many two-byte values, so a length of 3 consumes 7 bytes.
     */
    static short[][] readRecords(byte[] rawData) {
        // First pass counts the records by hopping length * 2 + 1 bytes at a time. The length byte
        // is masked to 0 to 255. Empty input gives zero records.
        int count = 0;
        for (int j = 0; j < rawData.length; j += ((rawData[j] & 255) << 1) + 1) {
            count++;
        }
        short[][] records = new short[count][];
        // Second pass fills the records. A length byte of 0 gives an empty record.
        for (int i = 0, j = 0; i < count; i++) {
            records[i] = new short[rawData[j++] & 255];
            for (int m = 0; m < records[i].length; m++, j += 2) {
                records[i][m] = GLLib.h(rawData, j);
            }
        }
        return records;
    }

    private void parseEntries(byte[] rawData) {
        // With null data, entries, visited and the group tables stay null, as in the single-layer
        // constructor.
        if (rawData != null) {
            this.entries = readRecords(rawData);
            this.visited = new boolean[this.entries.length];
            int groupCount = 0;
            int j;
            int k;
            for (int entryIndex = 0; entryIndex < this.entries.length; entryIndex++) {
                short[] data = this.entries[entryIndex];
                // A type 75 entry at x 320, y 192 in a level 40 cells wide and 15 tall falls in
                // cell 10, which is in the left half (under 20). Its row is 15 - 6 = 9, and the
                // first one sets both bounds to 9.
                if (data[0] != (short) 63) {
                    if (data[0] == (short) 75) {
                        short x = data[2];
                        short y = data[3];
                        int cellX = x / 32;
                        short cellY = (short) (this.cellHeight - y / 32);
                        if (cellX < this.cellWidth / 2) {
                            if (this.maxLeftY == (short) 0) {
                                this.minLeftY = cellY;
                                this.maxLeftY = cellY;
                            } else if (cellY > this.maxLeftY) {
                                this.maxLeftY = cellY;
                            } else if (cellY < this.minLeftY) {
                                this.minLeftY = cellY;
                            }
                        } else if (this.maxRightY == (short) 0) {
                            this.minRightY = cellY;
                            this.maxRightY = cellY;
                        } else if (cellY > this.maxRightY) {
                            this.maxRightY = cellY;
                        } else if (cellY < this.minRightY) {
                            this.minRightY = cellY;
                        }
                    } else if (data[0] == (short) 67) {
                        groupCount++;
                    }
                }
            }
            // Scratch sizes: slots 4 to 49 allow 46 combos per group, each combo reserves six
            // lists of up to 100 entries, and list 5 of each combo holds its head entry.
            if (groupCount > 0) {
                short[] groupEntryCount = new short[groupCount];
                short[][] entryRefs = (short[][]) Array.newInstance(Short.TYPE, new int[]{groupCount, 46});
                int listCount = groupCount * 46 * 6;
                short[][] linkedEntryLists = (short[][]) Array.newInstance(Short.TYPE, new int[]{listCount, 100});
                short[] listLengths = new short[listCount];
                int requiredEntries = 0;
                int nextList = 0;
                // Entries are processed in order. A type 69 entry can attach only to a combo whose
                // type 67 group came earlier, because only that group marks the head entry visited
                // first.
                for (int structID = 0; structID < this.entries.length; structID = (short) (structID + 1)) {
                    short[] e = this.entries[structID];
                    // Each resolvable reference becomes a combo: a base of nextList * 6, its head
                    // in list base + 5, and a head that is a group expanded in place.
                    if (e[0] == (short) 67) {
                        this.visited[structID] = true;
                        int validComboCount = 0;
                        for (j = 4; j <= 49; j++) {
                            if (e[j] >= (short) 0) {
                                short idx = findEntryWrapping(e[j], (short) structID);
                                if (idx != (short) -1) {
                                    this.visited[idx] = true;
                                    entryRefs[requiredEntries][validComboCount] = (short) (nextList * 6);
                                    nextList++;
                                    k = entryRefs[requiredEntries][validComboCount] + 5;
                                    linkedEntryLists[k][0] = idx;
                                    listLengths[k]++;
                                    if (this.entries[idx][0] == (short) 68) {
                                        listLengths[k] = (short) collectEntries(linkedEntryLists[k], 5, listLengths[k], idx);
                                    }
                                    validComboCount++;
                                    validComboCount = (short) validComboCount;
                                }
                            }
                        }
                        groupEntryCount[requiredEntries] = (short) validComboCount;
                        requiredEntries++;
                    } else if (e[0] == (short) 69) {
                        this.visited[structID] = true;
                        short subIdx = e[4];
                        if (subIdx >= (short) 0 && subIdx < (short) 5) {
                            short i3 = findEntryWrapping(e[5], (short) 0);
                            if (i3 != (short) -1) {
                                // A visited head means a group has claimed it, so the code looks
                                // for the combo whose list 5 starts with it and appends the linked
                                // entries, flattening groups.
                                if (this.visited[i3]) {
                                    short[] combos = null;
                                    int comboRef = 0;
                                    // Locate the combo list that starts with the referenced entry
                                    search:
                                    for (k = 0; k < requiredEntries; k++) {
                                        for (j = 0; j < groupEntryCount[k]; j++) {
                                            if (linkedEntryLists[entryRefs[k][j] + 5][0] == i3) {
                                                comboRef = entryRefs[k][j] + subIdx;
                                                combos = linkedEntryLists[comboRef];
                                                break search;
                                            }
                                        }
                                    }
                                    if (combos != null) {
                                        for (k = 6; k <= 13; k++) {
                                            if (e[k] >= (short) 0) {
                                                short linked = findEntryWrapping(e[k], (short) structID);
                                                if (linked != (short) -1) {
                                                    this.visited[linked] = true;
                                                    if (this.entries[linked][0] == (short) 68) {
                                                        listLengths[comboRef] = (short) collectEntries(combos, subIdx, listLengths[comboRef], linked);
                                                    } else {
                                                        combos[listLengths[comboRef]++] = linked;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // With an unclaimed head, the targets are only marked visited.
                                    // Nested groups are left unmarked so that their own pass can
                                    // handle them.
                                    for (k = 6; k <= 13; k++) {
                                        if (e[k] >= (short) 0) {
                                            short linked = findEntryWrapping(e[k], (short) structID);
                                            if (linked >= (short) 0) {
                                                this.visited[linked] = this.entries[linked][0] != (short) 68;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (e[0] == (short) 68 && !this.visited[structID]) {
                        // An unclaimed type 68 group marks its direct targets the same way.
                        for (int k2 = 4; k2 <= 11; k2++) {
                            if (e[k2] >= (short) 0) {
                                short target = findEntryWrapping(e[k2], (short) structID);
                                if (target >= (short) 0) {
                                    this.visited[target] = this.entries[target][0] != (short) 68;
                                }
                            }
                        }
                    }
                }
                // Compacts the scratch lists into six consecutive slots per combo, and empty lists
                // stay null. Two combos in group 0 and one in group 1 give 18 slots, with
                // subIndexes {0, 6} and {12}.
                this.subIndexes = new short[groupCount][];
                int numLists = 0;
                for (k = 0; k < groupCount; k++) {
                    numLists += groupEntryCount[k];
                }
                this.linkedTargets = new short[(numLists * 6)][];
                numLists = 0;
                for (k = 0; k < groupCount; k++) {
                    if (groupEntryCount[k] != (short) 0) {
                        this.subIndexes[k] = new short[groupEntryCount[k]];
                        for (int l = 0; l < groupEntryCount[k]; l++) {
                            this.subIndexes[k][l] = (short) numLists;
                            int m = 0;
                            while (m <= 5) {
                                int listIndex = entryRefs[k][l] + m;
                                if (listLengths[listIndex] > (short) 0) {
                                    this.linkedTargets[numLists] = new short[listLengths[listIndex]];
                                    System.arraycopy(linkedEntryLists[listIndex], 0, this.linkedTargets[numLists], 0, listLengths[listIndex]);
                                }
                                m++;
                                numLists++;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the template data through copyFrom, then the chain position, layer, links and flags
     * of the source.
     */
    LevelSegment(LevelSegment other) {
        copyFrom(other);
        this.yPosition = other.yPosition;
        this.layer = other.layer;
        this.prev = other.prev;
        this.next = other.next;
        this.flags = other.flags;
    }

    /**
     * Used for ids with no template: only levelId and kind are set, arrays stay null and
     * frameCount is 0.
     */
    private LevelSegment(int level) {
        this.levelId = level;
        assignKind();
    }

    /**
     * The first theme table that contains the id decides the kind. Level 178 is kind 4 outside the
     * tables, and any other id keeps kind 0.
     */
    private void assignKind() {
        if (tableContains(this.levelId, GameManager.themeLevels0)) {
            this.kind = 0;
        } else if (tableContains(this.levelId, GameManager.themeLevels1)) {
            this.kind = 1;
        } else if (tableContains(this.levelId, GameManager.themeLevels2)) {
            this.kind = 2;
            this.canRepeat = false;
        } else if (tableContains(this.levelId, GameManager.themeLevels3)) {
            this.kind = 3;
        } else if (tableContains(this.levelId, GameManager.themeLevels4)) {
            this.kind = 4;
            this.canRepeat = false;
        } else if (this.levelId == 178) {
            this.kind = 4;
            this.canRepeat = false;
        }
    }

    /**
     * Builds a one-layer map that has collision data but no entries or script. index, scripts and
     * sprites are not read.
     */
    LevelSegment(int index, byte[] w, byte[] scripts, byte[] collision, byte[] sprites) {
        this.frameCount = 1;
        this.images = new SpriteFont[this.frameCount];
        this.dataPrimary = new byte[this.frameCount][];
        this.dataSecondary = new byte[this.frameCount][];
        this.dataTertiary = new byte[this.frameCount][];
        this.handles = new int[this.frameCount];
        this.levelScript = null;
        this.collisionData = collision;
        parseEntries(null);
        this.extraData = null;
        // Dimensions come from offsets 0 and 2 of w, and the pixel size is cells times 32, so 25
        // cells give 800 pixels.
        this.cellWidth = GLLib.h(w, 0);
        this.cellHeight = GLLib.h(w, 2);
        this.pixelWidth = this.cellWidth << 5;
        this.pixelHeight = this.cellHeight << 5;
        instances[0] = this;
    }

    LevelSegment(int index, byte[] w, byte[] entryData, byte[] script, byte[] extra, int id) {
        // Ids outside 0 to 178 leave an object without arrays, and it is not registered.
        if (id < 179 && id >= 0) {
            this.frameCount = 3;
            this.images = new SpriteFont[this.frameCount];
            this.dataPrimary = new byte[this.frameCount][];
            this.dataSecondary = new byte[this.frameCount][];
            this.dataTertiary = new byte[this.frameCount][];
            this.handles = new int[this.frameCount];
            this.levelScript = script;
            this.extraData = extra;
            this.cellWidth = GLLib.h(w, 0);
            this.cellHeight = GLLib.h(w, 2);
            this.pixelWidth = this.cellWidth << 5;
            this.pixelHeight = this.cellHeight << 5;
            this.levelId = id;
            // Cell sizes are set before parseEntries because its type 75 pass needs cellWidth and
            // cellHeight.
            templates[this.levelId] = this;
            parseEntries(entryData);
            assignKind();
        }
    }

    /**
     * Resets the map to x 0, with layers on handles 1 and up.
     */
    public final void redrawLayers() {
        this.scrollX = 0;
        for (int i = 1; i < this.frameCount; i++) {
            this.handles[i] = i + 0;
            SoundManager.loadTileMap(this.handles[i], this.dataTertiary[i], this.dataPrimary[i], this.dataSecondary[i], this.images[i], false, 16, 1, 1);
            applyFrameEffect(i);
            SoundManager.setTilePosition(this.handles[i], this.scrollX, this.yPosition);
        }
    }

    final int pickImageSlot() {
        // Kind 2 uses sprite 3, kind 4 uses sprite 4, and kind 3 uses 4 only under the alternate
        // look. All others use 0.
        return this.kind == 2 ? 3 : this.kind == 4 ? 4 : (this.kind != 3 || !GameManager.alternateTheme) ? 0 : 4;
    }

    /**
     * The background segment (instances[0]) always uses handle 0 at the origin.
     */
    public static void drawCurrent() {
        // instances[0] must have been set by the single-layer constructor.
        instances[0].handles[0] = 0;
        SoundManager.loadTileMap(instances[0].handles[0], instances[0].dataTertiary[0], instances[0].dataPrimary[0], instances[0].dataSecondary[0], instances[0].images[0], false, 16, 1, 1);
        SoundManager.setTilePosition(instances[0].handles[0], 0, 0);
    }

    final boolean isSpecialLevel() {
        return this.kind == 3 || this.levelId == 101 || this.levelId == 98 || this.levelId == 60;
    }

    public static void updateSpawn() {
        // A locked spawn changes nothing, not even the trigger.
        if (!GameManager.isSpawnLocked()) {
            reverseTrigger = -1;
            short[] pool;
            int forcedId;
            // Theme 0 with no next theme forces level 98. Theme 1 has a pool only in variant 2.
            // Theme 3 and any other theme add no connector.
            switch (currentTheme) {
                case 0:
                    if (nextTheme == -1) {
                        forcedId = 98;
                        pool = null;
                        break;
                    }
                    switch (poolVariant) {
                        case 1:
                            pool = connectorPools[0];
                            break;
                        default:
                            pool = connectorPools[1];
                            break;
                    }
                    forcedId = -1;
                    break;
                case 1:
                    if (poolVariant == 2) {
                        pool = connectorPools[4];
                    } else {
                        pool = null;
                    }
                    forcedId = -1;
                    break;
                case 2:
                    switch (poolVariant) {
                        case 1:
                            pool = GameManager.alternateTheme ? connectorPools[5] : connectorPools[2];
                            break;
                        default:
                            pool = GameManager.alternateTheme ? connectorPools[6] : connectorPools[3];
                            break;
                    }
                    forcedId = -1;
                    break;
                case 4:
                    switch (poolVariant) {
                        case 1:
                            pool = connectorPools[7];
                            break;
                        default:
                            pool = connectorPools[8];
                            break;
                    }
                    forcedId = -1;
                    break;
                default:
                    pool = null;
                    forcedId = -1;
                    break;
            }
            short chosen;
            // Trace: theme 0 in variant 1 uses pool 0. Picking 105 sets nextTheme 1 and variant 2,
            // so the next call uses pool 4, where 107 sets theme 0 and variant 1.
            if (pool != null) {
                chosen = pool[GLLib.v(0, pool.length)];
            } else {
                chosen = (short) forcedId;
            }
            // The connector decides the next theme. With no connector, the theme comes from the
            // current map, where kind 3 maps to 4 or 0 depending on alternateTheme. Before any
            // segment exists, it comes from the current level id, and other ids leave it
            // unchanged.
            switch (chosen) {
                case -1:
                    if (GameManager.currentMap == null) {
                        switch (GameManager.currentLevelId()) {
                            case 28:
                                nextTheme = 0;
                                break;
                            case 58:
                                nextTheme = 2;
                                break;
                            case 133:
                                nextTheme = 4;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    if (GameManager.currentMap.kind == 3) {
                        nextTheme = GameManager.alternateTheme ? 4 : 0;
                        break;
                    }
                    nextTheme = GameManager.currentMap.kind;
                    break;
                case 25:
                case 59:
                case 101:
                case 104:
                case 106:
                case 148:
                    nextTheme = 3;
                    break;
                case 62:
                case 96:
                case 97:
                case 149:
                case 150:
                    nextTheme = 2;
                    break;
                case 75:
                case 98:
                    nextTheme = -1;
                    break;
                case 93:
                case 94:
                case 107:
                    nextTheme = 0;
                    break;
                case 95:
                case 105:
                    nextTheme = 1;
                    break;
                case 146:
                case 147:
                    nextTheme = 4;
                    break;
                default:
                    break;
            }
            switch (chosen) {
                case 94:
                case 96:
                case 97:
                case 104:
                case 106:
                case 107:
                case 148:
                    poolVariant = 1;
                    break;
                case 95:
                case 105:
                    poolVariant = 2;
                    break;
                default:
                    break;
            }
            if (nextTheme == -1) {
                // nextTheme -1 falls back to the current map's kind, so currentMap must exist
                // here.
                currentTheme = GameManager.currentMap.kind;
            } else {
                currentTheme = nextTheme;
            }
            // pickRandomEntry reads spawnRanges[laneCount - 4], so the lane count must stay in the
            // range that table covers.
            int laneCount = GLLib.v(4, 7);
            int presetIndex;
            int[] preset;
            int segmentFlags;
            // The counter grows on every call. On the third call or later, a theme with a preset
            // gets a preset batch and the counter resets. A theme with no preset lets it keep
            // growing.
            if (++presetCounter > 2 && (presetIndex = GameManager.presetForTheme(currentTheme)) != -1) {
                if (Actor.activeBoss != null) {
                    Actor.activeBoss.requestRefresh();
                    Actor.activeBoss = null;
                }
                preset = GameManager.presetLayouts[presetIndex];
                // % binds before <<, so preset 4 gives 65536 << 1 = 131072.
                segmentFlags = 65536 << presetIndex % 3;
                laneCount = preset.length / 2;
                presetCounter = 0;
                activeMask = 65536 << presetIndex % 3 | activeMask;
                if (PlayScreen.isSpecialMode()) {
                    activeMask = 0;
                }
            } else {
                preset = null;
                segmentFlags = 0;
            }
            // Read before the connector is added. chosen must have a template, since its left
            // heights are read directly.
            int row = tail.getRowIndex();
            LevelSegment previousTail = tail;
            if (chosen != -1) {
                // Aligns the connector's left edge with the old tail's right edge. With tail row
                // 3, a left pick of 5 and a right pick of 4, the row is 4.
                addSpawn(chosen, -1, row + templates[chosen].pickLeftY() - tail.pickRightY(), 0);
            }
            int first;
            if (preset != null) {
                first = GLLib.v(preset[0], preset[1]);
            } else {
                // Resetting lets the first lane repeat the previous batch's last pick.
                lastPickIndex = -1;
                first = pickRandomEntry(laneCount, 0);
            }
            // All lanes share this row, which is based on the new tail (the connector if one was
            // added) and on the first lane's left height.
            int baseRow = tail.getRowIndex() + templates[first].pickLeftY() - tail.pickRightY();
            addSpawn(first, 0, baseRow, segmentFlags);
            // A preset stores a lo/hi pair for each lane, and those pairs bound each lane's level
            // id.
            if (preset != null) {
                int p = 2;
                for (int k = 1; k < laneCount; k++) {
                    addSpawn(GLLib.v(preset[p], preset[p + 1]), k, baseRow, segmentFlags);
                    p += 2;
                }
            } else {
                int j = 1;
                for (int k = 1; k < laneCount; k++) {
                    addSpawn(pickRandomEntry(laneCount, k), j, baseRow, segmentFlags);
                    j++;
                }
            }
            // Drops every segment before this batch. On the first call, when the old tail is the
            // head, nothing is dropped.
            if (previousTail != head) {
                head = previousTail.next;
                head.prev = null;
            }
            // Moves heights so the highest segment sits at y 0. With topY 64, every yPosition
            // drops by 64. Entities and the layers of the current map and the map ahead are shifted
            // by topY as well. This is skipped when there is no map ahead.
            int topY = Integer.MAX_VALUE;
            LevelSegment levelSegment2 = GameManager.currentMap;
            while (levelSegment2 != null) {
                if (topY > levelSegment2.yPosition) {
                    topY = levelSegment2.yPosition;
                }
                levelSegment2 = levelSegment2.next;
            }
            if (topY != 0 && GameManager.nextMap != null) {
                GameObject.offsetAll(GameObject.toFixed(-topY));
                shiftPosition(GameManager.currentMap.handles[1], -topY);
                shiftPosition(GameManager.currentMap.handles[2], -topY);
                shiftPosition(GameManager.nextMap.handles[1], -topY);
                shiftPosition(GameManager.nextMap.handles[2], -topY);
                for (levelSegment2 = GameManager.currentMap; levelSegment2 != null; levelSegment2 = levelSegment2.next) {
                    levelSegment2.yPosition -= topY;
                }
            }
        }
    }

    static void addSpawn(int index, int layer, int pixelY, int kind) {
        // Copies the template when there is one, and otherwise builds a bare segment for the id.
        LevelSegment segment;
        if (templates[index] == null) {
            segment = new LevelSegment(index);
        } else {
            segment = new LevelSegment(templates[index]);
        }
        segment.layer = layer;
        // pixelY is a row. Row 4 with cellHeight 15 gives (4 + 85) * 32 = 2848.
        segment.yPosition = (pixelY + (100 - segment.cellHeight)) * 32;
        segment.flags = kind;
        if (tail == null) {
            head = segment;
            tail = segment;
            segment.next = null;
            segment.prev = null;
        } else {
            tail.next = segment;
            segment.prev = tail;
            tail = segment;
        }
        tail.next = null;
    }

    static void selectNext() {
        selectNextSpawn(false);
    }

    static boolean hasPendingSkip() {
        return skipLevel != -1;
    }

    /**
     * Resets only the reverse and theme state. The chain is cleared by clearLists.
     */
    static void resetState() {
        reversed = false;
        currentTheme = -1;
        nextTheme = -1;
        poolVariant = 0;
    }

    static void setTrigger(int level, int kind) {
        // The kind is stored only when bit 0x800 is set. Otherwise the previous trigger stays.
        if ((level & 0x800) != 0) {
            reverseTrigger = kind;
        }
    }

    static void clearTrigger() {
        reverseTrigger = -1;
    }

    static void enterReverse() {
        // Needs a stored trigger and forward mode. It starts the countdown before moving the map
        // ahead.
        if (reverseTrigger != -1 && !reversed) {
            GameManager.startCountdown();
            reversed = true;
            switchList();
        }
    }

    static void exitReverse() {
        // The mirror of enterReverse, with no countdown.
        if (reverseTrigger != -1 && reversed) {
            reversed = false;
            switchList();
        }
    }

    /**
     * Moves the map ahead to the nearest segment on the same layer: forward when reversed,
     * backward when not. If none exists, the map ahead stays. Its layers are then re-anchored
     * to currentMap, and the script, special flag and entities are reloaded.
     */
    private static void switchList() {
        // Needs both currentMap and nextMap to be non-null.
        GameObject.updateActiveEntities(1);
        if (reversed) {
            for (LevelSegment seg = GameManager.nextMap.next; seg != null; seg = seg.next) {
                if (seg.layer == GameManager.nextMap.layer) {
                    GameManager.nextMap = seg;
                    break;
                }
            }
        } else {
            for (LevelSegment seg2 = GameManager.nextMap.prev; seg2 != null; seg2 = seg2.prev) {
                if (seg2.layer == GameManager.nextMap.layer) {
                    GameManager.nextMap = seg2;
                    break;
                }
            }
        }
        GameManager.nextMap.initFromParent(GameManager.currentMap);
        GameManager.currentScript = GameManager.nextMap.levelScript;
        GameManager.specialLevel = GameManager.nextMap.isSpecialLevel();
        GameManager.loadSection(GameManager.nextMap, 0, 1);
        GameObject.sortEntities(0);
        GameObject.updateAll(true);
    }

    private int pickLeftY() {
        // Passes maxLeftY + 1 as the upper bound. With no type 75 entries on the left, both bounds
        // are 0.
        return GLLib.v(this.minLeftY, this.maxLeftY + 1);
    }

    private int pickRightY() {
        return GLLib.v(this.minRightY, this.maxRightY + 1);
    }

    private static int pickRandomEntry(int laneCount, int column) {
        // spawnRanges[laneCount - 4] holds a min and max row for each column. If the lookup
        // throws, both stay 0 and only row 0 of the table is used.
        int minLevel = 0;
        byte maxLevel = (byte) 0;
        try {
            minLevel = GameManager.spawnRanges[laneCount - 4][column << 1];
            maxLevel = GameManager.spawnRanges[laneCount - 4][(column << 1) + 1];
        } catch (Exception e) {
        }
        // Themes other than 1 to 4 (including -1) use themeLevels0.
        short[][] t = GameManager.themeLevels0;
        switch (currentTheme) {
            case 1:
                t = GameManager.themeLevels1;
                break;
            case 2:
                t = GameManager.themeLevels2;
                break;
            case 3:
                t = GameManager.themeLevels3;
                break;
            case 4:
                t = GameManager.themeLevels4;
                break;
            default:
                break;
        }
        int skipped = 0;
        int available = 0;
        // Row lengths [3, 2, 4] with rows 1 to 2 give 3 skipped and 6 available.
        for (int level = 0; level <= maxLevel; level++) {
            if (level < minLevel) {
                skipped += t[level].length;
            } else {
                available += t[level].length;
            }
        }
        int idx;
        // Avoid picking the same entry twice in a row when there is a choice
        do {
            idx = GLLib.v(0, available);
        } while (available > 1 && skipped + idx == lastPickIndex);
        // Continuing the example, idx 4 skips row 1 (2 entries) and picks t[2][2], and
        // lastPickIndex becomes 7.
        lastPickIndex = skipped + idx;
        int level = minLevel;
        while (idx >= t[level].length) {
            idx -= t[level].length;
            level++;
        }
        return t[level][idx];
    }

    static void clearLists() {
        // Leaves the theme state and the templates as they are.
        head = null;
        tail = null;
        nextSpawn = null;
        skipLevel = -1;
        presetCounter = 0;
        activeMask = 0;
    }
}
