package com.solsatra.android.GloftSMIF.screen800x480;

// Shared entity lists and the static routines that read the input state, reset and clear those
// lists, update entities and build the feature and offset lookup tables. Other members of this
// class, such as isFlagSet, clearFlag, hasFlag, setFlag, clearEntries and fillEntries, are
// declared in its other parts.
public class GameObject extends SoundManager {
    public static boolean hasKeyA;
    private static boolean hasKeyC;
    public static boolean hasKeyB;
    static int cellCount;
    private static int overlayCount;
    static int itemCount;
    static int effectCount;
    static int spawnCount;
    static int hudButtonCount;
    static int hazardCount;
    public static int frameTick;
    private static byte[] offsetTableX;
    private static byte[] offsetTableY;
    private static int fadeBase;
    private static int fadeSteps;
    static int mapOffsetX;
    static int mapOffsetY;
    static int mapScale;
    static byte[] flagBytes = new byte[100];
    private static int[][] groupTable;
    private static int[] groupOffsets;
    private static int[] baseOffsets;
    private static int[] featureMasks;
    private static int[] highlightTypes;
    private static int pathCount;
    int[] intParams;
    short[] attrs;
    int[] bounds;
    int flags;
    int posX;
    int posY;
    int type;

    static GameObject[] allActors;
    static GameObject[] cells = new GameObject[225];
    static int entityCount, listCount;
    private static int loadStage;
    static GameObject[] entities;
    private static boolean compactPending;
    private static int flagBits;

    static void resetAll() {
        // The lists are emptied first; the fade is then reset to 100, which updateAll treats as no
        // zoom.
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
        // Bit n of featureMasks[id] is set when groupTable[n] contains the id; groupTable needs at
        // least 13 rows. The bits are ORed in, so running this again leaves the masks unchanged.
        // Values in the table outside 0..101 are ignored.
        for (int id = 0; id < 102; ++id) {
            for (int group = 0; group < 13; ++group)
                for (int k = 0; k < groupTable[group].length; ++k) {
                    if (groupTable[group][k] == id)
                        featureMasks[id] = 1 << group | featureMasks[id];
                }
        }
        // Always returns false.
        return false;
    }

    // Builds, for each of the 102 ids, 14 bytes: the offset of every group holding the id
    // (-1 where it is absent) followed by the total in the last slot.
    public static void buildOffsetTables() {
        offsetTableX = new byte[1428];
        offsetTableY = new byte[1428];
        for (int id = 0; id < 102; id++) {
            int total = 0;
            for (int k = 0; k < 30; k += 3) {
                // baseOffsets is read as 10 triples of (id, x, y); an id with no triple starts
                // from 0.
                if (id == baseOffsets[k]) {
                    total = baseOffsets[k + 1];
                    break;
                }
            }
            for (int group = 0; group < 13; group++) {
                if (13 > group) {
                    for (int k = 0; k < groupTable[group].length; k++) {
                        if (groupTable[group][k] == id) {
                            // groupOffsets holds an (x, y) pair per group, so group << 1 is the x
                            // entry and (group << 1) + 1 is the y entry.
                            total = groupOffsets[group << 1] + total;
                            break;
                        }
                    }
                }
            }
            int base = 0;
            for (int k = 0; k < 30; k += 3) {
                if (id == baseOffsets[k]) {
                    base = baseOffsets[k + 1];
                    break;
                }
            }
            int offset = 0;
            for (int group = 0; group < 13; group++) {
                // Layout is 14 bytes per id: slots 0..12 hold the offset for each group, and slot
                // 13 holds the total. For example, with base 5 and the id only in groups 0 and 3,
                // groupOffsets[0] = 4 gives slot 0 = 5, slot 3 = 9 and a total of 5 + 4 +
                // groupOffsets[6].
                offsetTableX[id * 14 + group] = -1;
                for (int k = 0; k < groupTable[group].length; k++) {
                    if (groupTable[group][k] == id) {
                        // The byte cast wraps any value outside -128..127, and -1 is kept as the
                        // marker for a group that lacks the id.
                        offsetTableX[id * 14 + group] = (byte) (base + offset);
                        offset = groupOffsets[group << 1] + offset;
                        break;
                    }
                }
            }
            offsetTableX[id * 14 + 14 - 1] = (byte) total;
        }
        for (int id = 0; id < 102; id++) {
            int total = 0;
            for (int k = 0; k < 30; k += 3) {
                if (id == baseOffsets[k]) {
                    total = baseOffsets[k + 2];
                    break;
                }
            }
            for (int group = 0; group < 13; group++) {
                if (13 > group) {
                    for (int k = 0; k < groupTable[group].length; k++) {
                        if (groupTable[group][k] == id) {
                            total = groupOffsets[(group << 1) + 1] + total;
                            break;
                        }
                    }
                }
            }
            int base = 0;
            for (int k = 0; k < 30; k += 3) {
                if (id == baseOffsets[k]) {
                    base = baseOffsets[k + 2];
                    break;
                }
            }
            int offset = 0;
            for (int group = 0; group < 13; group++) {
                offsetTableY[id * 14 + group] = -1;
                for (int k = 0; k < groupTable[group].length; k++) {
                    if (groupTable[group][k] == id) {
                        offsetTableY[id * 14 + group] = (byte) (base + offset);
                        offset = groupOffsets[(group << 1) + 1] + offset;
                        break;
                    }
                }
            }
            offsetTableY[id * 14 + 14 - 1] = (byte) total;
        }
    }

    private boolean hasFeature(int i) {
        // A type of -1 has no features. Any other type must be 0..101 to index featureMasks.
        if (type == -1)
            return false;
        if ((featureMasks[type] & 1 << i) != 0)
            return true;
        return false;
    }

    private static int lastCameraY;
    static GameObject[] effectEntities = new GameObject[200];
    static GameObject[] hudButtons = new GameObject[200];
    static GameObject[] hazardEntities = new GameObject[200];
    static GameObject[] decorEntities = new GameObject[200];
    static GameObject[] textEntities = new GameObject[30];

    static void updateAll() {
        if (0 < fadeSteps) {
            // This steps linearly toward the target, and the final step divides by 1, so it lands
            // exactly on it. For example, 100 toward 50 over 5 steps gives 90, 80, 70, 60, 50.
            currentFade += (fadeTarget - currentFade) / fadeSteps;
            fadeSteps--;
        } else if (0 >= fadeSteps) {
            fadeBase = 0;
            currentFade = fadeTarget;
        }
        for (int i = 0; i < listCount; i++) {
            // Actors with flag 0x10 are skipped entirely, including the fade value.
            if (!allActors[i].hasFlag(0x10)) {
                // A fade of 100 is the neutral value: no zoom is applied, and 0 is excluded as
                // well. Type 101 sends the fade to SoundManager.scale instead of zooming.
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
                // The zoom set before refreshLayout is undone here, one actor at a time.
                if (currentFade > 0 && currentFade != 100) {
                    GLLib.restoreZoom();
                }
            }
        }
    }

    private static void clearDeferredLists() {
        // Each loop clears from its start offset up to the first null, so any entries after a gap
        // stay in place.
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

    private static GameObject[] overlayEntities = new GameObject[40];
    static GameObject[] secondaryButtons = new GameObject[200];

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
                // Every effect is locked. Types 4 and 5 stay locked and unrefreshed until
                // fadeState reaches 2; all other types are refreshed and unlocked.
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
                // Alpha runs 40, 55, 70, 85, 100, so state 2 is reached on the fourth update after
                // setup.
                if ((GameManager.fadeAlpha += 15) >= 100) {
                    GameManager.fadeState = 2;
                }
                for (; i < effectCount; i++) {
                    effectEntities[i].setAlpha(GameManager.fadeAlpha, 1);
                }
                break;
            case 2:
                if (GameManager.lastEventType == 66) {
                    // This needs at least six effect entities, and effectEntities[5] must have
                    // loaded attrs.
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
            // This is a stable in-place compaction. Entries with either flag bit 0x8000 or 0x10000
            // are dropped, survivors keep their order, and freed slots are nulled.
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
        // The request is cleared even when no pass ran.
        compactPending = false;
    }

    private static void updateDeferredObjects() {
        for (int i = 0; i < mapScale; i++) {
            iconEntities[i].handleInput();
        }
    }

    private static void updateSubObjects() {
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

    static GameObject[] itemEntities = new GameObject[200];

    static void clearDecorEntities() {
        clearEntries(decorEntities);
        frameTick = 0;
    }

    static void clearSecondaryButtons() {
        clearEntries(secondaryButtons);
        spawnCount = 0;
    }

    private static GameObject[] reservedEntities = new GameObject[200];
    private static boolean flag16;
    private static boolean flag64;
    private static boolean canPressA;
    private static boolean canPressB;
    private static boolean dirtyFlag;
    private static boolean debugMode;
    public static boolean canUseA;
    public static boolean canUseB;
    private static boolean inputLocked;

    public static void loadInputState() {
        boolean allowed = true;
        if (isFlagSet(16) || GameManager.isPaused() || GameManager.isDialogOpen() || GameManager.isTransitioning() || !GameManager.touchEnabled) {
            hasKeyA = false;
            hasKeyB = false;
        } else {
            // The A and B touch zones cover the right half of the screen; canUseA and canUseB
            // below use the left half.
            hasKeyA = (GameManager.wasKeyPressed(1028)
                    || GameManager.isTouchInRect(2, 1, (GameManager.getScreenWidth() >> 1), 0, GameManager.getScreenWidth(), GameManager.getScreenHeight()))
                    && GameManager.gameplayActive
                    & PlayScreen.soundOn;
            // Because & binds tighter than &&, this reads (key or touch) && (gameplayActive &
            // soundOn).
            hasKeyB = (GameManager.isKeyDown(1028)
                    || GameManager.isTouchInRect(2, 3, (GameManager.getScreenWidth() >> 1), 0, GameManager.getScreenWidth(), GameManager.getScreenHeight()) || GameManager
                    .isTouchInRect(2, 4, (GameManager.getScreenWidth() >> 1), 0, GameManager.getScreenWidth(), GameManager.getScreenHeight()))
                    && GameManager.gameplayActive
                    & PlayScreen.soundOn;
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
            boolean touchMode = PlayScreen.touchMode;
            // allowed is always true here, so canUseA survives only when actionLocked is off and
            // soundOn is set.
            canUseA = (canUseA & (GameManager.actionLocked || !PlayScreen.soundOn ? false : allowed));
        }
        GameManager.isKeyDown(65536);
        GameManager.clearKeyState(65536);
        if (!GameManager.isKeyDown(0x40000))
            GameManager.wasKeyPressed(0x40000);
        GameManager.wasKeyPressed(0x40000);
        // 664 is 512 + 128 + 16 + 8, the same bits tested above, so each suppression lasts for one
        // read only.
        clearFlag(664);
    }

    private boolean isHighlighted() {
        boolean result = false;
        // Only level 36 highlights, and never for attrs[11] == 27. Outside that case the result is
        // always false.
        if (GameManager.levelId == 36 && attrs[11] != 27) {
            for (int i = 0; i < highlightTypes.length; i++) {
                if (attrs[11] == highlightTypes[i]) {
                    return true;
                }
            }
            if (intParams[18] == 1) {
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
        // On level 6, cells[24] is never special. The level checks below compare by identity, so
        // these slots must keep their positions.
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
                // Style 1 with attrs[9] == 1 gets 0; everything else gets 0xFFFFFF.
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
            // Popups alternate gaps of 400 and 720 and stop at the first position past
            // levelData[8]. For example, an end of 2000 gives popups at 400, 1120 and 1520.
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
        if (!WorldState.suspended) {
            for (int i = 0; i < entityCount; i++) {
                GameObject obj = entities[i];
                // Only armed type 65 objects whose attrs[11] is 1 and that lack flag 256 explode.
                // Nothing happens while the world is suspended.
                if (obj.isSelectable() && obj.type == 65 && obj.attrs[7] == 1 && obj.attrs[11] == 1 && !obj.hasFlag(256)) {
                    GameManager.playSound(25);
                    ((Actor) obj).spawnEffect(4, obj.posX, obj.posY, 13, 2, 0, 0);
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
                // The window reaches 102400 (400 << 8) left of the view and 204800 (800 << 8)
                // right of it, so some enemies just off screen are also hit.
                if (obj.bounds[2] >= Actor.viewRect[0] - 102400 && obj.bounds[0] <= Actor.viewRect[2] + 204800) {
                    if (obj.type == 66) {
                        Actor actor = (Actor) obj;
                        // Type 66 enemies that need a visibility check must lie fully inside the
                        // view. In alternate mode, state-6, stunned or shielded enemies change
                        // state instead of being defeated.
                        if (!actor.needsVisibilityCheck() || isRectInside(actor.bounds, Actor.viewRect)) {
                            if (actor.attrs[7] == 6 && GameManager.isAlternateMode()) {
                                actor.setState(19);
                            } else if (actor.isStunned() && GameManager.isAlternateMode()) {
                                actor.setState(25);
                            } else if (actor.isShielded() && GameManager.isAlternateMode()) {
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
                            actor.spawnEffect(4, actor.posX, actor.posY, 13, 2, 0, 0).setFlag(4);
                        } else if (actor.attrs[7] == 0) {
                            // Unarmed type 65 objects go through the death path and skip
                            // onSelected.
                            actor.setState(1);
                            actor.startDeath();
                            continue;
                        }
                        actor.onSelected();
                    } else if (obj.type == 73) {
                        GameManager.playSound(25);
                        obj.spawnChild(4, obj.posX + obj.intParams[2], obj.posY + obj.intParams[3], 13, 2, 0, 0, false).setFlag(4);
                        obj.spawnChild(4, obj.posX - obj.intParams[2], obj.posY - obj.intParams[3], 13, 2, 0, 0, false).setFlag(4);
                        obj.requestRefresh();
                    } else {
                        obj.onSelected();
                    }
                }
            }
        }
    }

    static int getViewWidth() {
        // A fade below 100 widens the view. For example, width 800 at fade 50 gives 1600. The
        // currentFade > 0 check prevents division by zero.
        return currentFade > 0 && currentFade != 100 ? GameManager.getScreenWidth() * 100 / currentFade : GameManager.getScreenWidth();
    }

    static int getViewWidthFixed() {
        // Returns the same width with 8 fractional bits, matching the fixed-point positions.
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
        // The result is this shared 100-int buffer, so the next call overwrites it; element 0 is
        // the cell count, which leaves room for at most 99 cells.
        int[] out = pathBuffer;
        out[0] = 0;
        // Stepping runs along the longer axis, so every 32-pixel step on that axis adds at most
        // one extra cell on the other axis.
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
        // A backward line is traced from the low end of the major axis and reversed at the end, so
        // the output always runs from (x0, y0) to (x1, y1).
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
        // The start cell is always written, so a zero-length line returns exactly one cell.
        // Division truncates toward zero, so coordinates from -31 to 31 all land in cell 0.
        out[1] = steep ? (minorFrom / 32 << 16) + from / 32 : (from / 32 << 16) + minorFrom / 32;
        out[0] = 1;
        if (span != 0) {
            // The first major step goes only to the next multiple of 32; for example, from = 70
            // gives firstStep = 26 and major = 96.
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
                // A cell is added only when the minor coordinate enters a new cell and stays
                // within the segment's minor range, so a line never lists a cell past its end.
                if (minor / 32 != lastCell && minor >= Math.min(minorFrom, minorTo) && minor <= Math.max(minorFrom, minorTo)) {
                    // A crossing that lands exactly on the near edge of the new cell is skipped,
                    // because the next major step records that cell itself.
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
            // This swaps elements 1..n in place; element 0 keeps the count.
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
        // The 8 fractional bits are dropped before the distance is approximated.
        int x = (i - k) >> 8;
        int y = (j - l) >> 8;
        return approxDistance(x, y);
    }

    private static int pathBuffer[] = new int[100];
    private static GameObject[] menuItems = new GameObject[6];

    public static GameObject createObject(int i, int j, int k, int l) {
        short yco[] = new short[27];
        yco[0] = 3;
        yco[1] = -1;
        yco[2] = 0;
        yco[3] = 0;
        // Only slots 4 and 5 come from the arguments; every other slot is a fixed default. Slot 0
        // matches the 3 passed to loadFromArray.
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
        that.loadFromArray(3, yco);
        return that;
    }

    static GameObject[] buttonEntities = new GameObject[40];
    static GameObject[] iconEntities = new GameObject[10];
    static int currentFade;
    private static int fadeTarget;

    static {
        // These sizes match the 200- and 1500-slot loops in clearAllLists, so resizing one means
        // resizing the other.
        allActors = new GameObject[200];
        entities = new GameObject[1500];
    }
}
