package com.solsatra.android.GloftSMIF.screen800x480;

public class Actor extends GameObject implements MarginConstants, Tickable, ActorListener, GameConstants {
    /**
     * Behaviours 6, 18 and 22 set this to null when they remove themselves, so any reader must
     * handle null.
     */
    /**
     * This can be null. Every use checks it first.
     */
    static Actor activeBoss;
    public static int spawnX;
    public static int spawnY;
    public static int spawnFlags;
    public static int spawnKind;
    static Actor linkedActor;
    /**
     * Area a target position must lie inside to be hit
     */
    /**
     * Behaviours read this with pointInRect and rectsOverlap and never check it for null, so it
     * must be set before any of them tick.
     */
    /**
     * A static activation region shared by all actors and compared against posX2 and posY2.
     */
    static int[] boundsRect;
    static int[] spawnRect;
    static int[] triggerRect;
    static int cameraX;
    static int cameraY;
    private static int spawnTimer;
    static int bossPhase;
    static int bossTimer;
    static int scrollSpeed;
    static int smoothPanX;
    static int zoomStep;
    static boolean initLevel;
    public static int inputEnabled;
    public static int paused;
    private static int revivePause;
    static int lastSegment;
    static int lastTargetX;
    static int targetScrollX;
    private static Actor lastSelected;
    /**
     * The weights add up to 100: 30 + 20 + 20 + 4 × 5 + 5 × 2.
     */
    private static int[] spawnWeights = {30, 20, 20, 5, 5, 5, 5, 2, 2, 2, 2, 2};
    public static boolean recordTile = false;
    public static int lastTileValue = 0;
    static boolean shakeActive = false;
    static int shakeTimer = 0;
    static int panSpeedX = 20;
    static int panSpeedY = 17;
    static int targetScrollY;
    public static int[] cameraTarget = new int[7];
    /**
     * On a 480-pixel screen this is 386, which makes upperLine 194 and middleLine 226.
     */
    public static final int groundLine = GLLib.getScreenHeight() - 64 - 30;
    public static final int upperLine = Actor.groundLine - 192;
    public static final int middleLine = Actor.groundLine - 160;
    private static int waveIndex = 0;
    private static short[] waveTimings = {150, 20, 50, 20, 150, 30, 150, 30, 150, 40, 150, 40, 150, 30, 150, 30, 150,
            20, 150, 20, 150, 30, 150, 30, 150, 40, 150, 40, 150, 30, 150, 30, 150, 20, 150, 20, 150, 30, 150, 30, 150,
            40, 150, 40, 150, 30, 150, 30, 150, 20, 150, 20, 150, 30, 150, 30, 150, 40, 150, 40, 150, 30, 150, 30, 150,
            20, 150, 20, 150, 30, 150, 30, 150, 40, 150, 40, 150, 30, 150, 30, 150, 20, 150, 20, 150, 30, 150, 30, 150,
            40, 150, 40, 150, 30, 150, 30, 150, 20, 150, 20, 160, 30, 160, 30, 175, 50, 175, 50, 200, 90, 200, 90};
    /**
     * Only index 1 is read, as the vertical target of behaviour 16 state 10.
     */
    private static int[] targetPos = new int[2];
    /**
     * This is static, so every Actor alternates behaviour 5 states 1 and 5 on the same period, 32
     * frames unless it is changed.
     */
    private static int reloadFrames = 32;
    int frameCount;
    int homeX;
    int homeY;
    int accumX;
    int accumY;
    private SoundManager effect;
    private SoundManager effectSprite;
    int pathX;
    int pathY;
    int pathStep;
    /**
     * Frames left in the easing of healthMax toward chaseRange. Each easing step divides by this
     * value, so the cooldown > 0 guard in front of every step must stay.
     */
    private int cooldown;
    private int fireCounter;
    private boolean climbing;
    private int phaseCounter;
    int subState2;
    /**
     * This sentinel means no pending move. setFrameAction tests for it, and playAnimReset and
     * playAnimLoop put it back.
     */
    // -86065491 marks "no pending move"
    int pendingMove = -86065491;
    int[] bounds2 = new int[4];
    int energy = 100;
    private int chaseRange = 100;
    /**
     * Behaviour 14 state 5 decrements this every frame. The fire decision there runs only once it
     * is zero or below.
     */
    private int delayCounter = 0;
    private int defaultDelay = 90;

    /**
     * Pushes the actor left out of a tile column found just past its right edge, then reapplies
     * ground height while climbing. Positions are fixed point, 256 per pixel, on 32-pixel tiles.
     */
    private void snapToTile(boolean mirrored) {
        if (Math.abs(this.boundsLeft) < 7936) {
            Math.abs(this.getCenterX() - this.accumX);
        }
        if (Math.abs(this.boundsTop) < 7936) {
            Math.abs(this.posY2 - this.accumY);
        }
        int offsetY = this.getSlopeOffset();
        int topRow = this.bounds2[1] >> 8;
        int tileAbove = GameManager.tileAtWorld(this.posX2, this.bounds2[1] - 256);
        int tileBelow = GameManager.tileAtWorld(this.posX2, this.bounds2[3] + 256);
        if (this.climbing) {
            if (tileBelow >= 9 && this.baseY >= 0) {
                this.setY(this.posY2 - offsetY);
                if (this.baseY <= 0) {
                    this.baseY >>= 1;
                }
            } else if (tileAbove >= 9 && tileAbove != 23 && tileAbove == 28) {
                int y = this.posY2;
                topRow--;
                // Moves down to the next tile boundary. For example, topRow 70 becomes 69, 69 % 32
                // = 5, so the actor moves 27 pixels.
                this.setY(y + (32 - topRow % 32 << 8));
                if (this.baseY <= 0) {
                    this.baseY >>= 1;
                }
            }
        }
        this.refreshPoints(0);
        int column = (this.bounds2[2] >> 8) + 1;
        int row = this.bounds2[1] >> 8;
        int lastRow = (this.bounds2[3] >> 8) - 16;
        int highest = 0;
        int hit = 0;
        int shift;
        // Walks down the column one tile (32 pixels) at a time, from the top bound to 16 pixels
        // above the bottom, tracking the highest tile value seen. shift stays 0 if nothing is hit.
        while (true) {
            if (row > lastRow) {
                shift = 0;
                break;
            }
            int tile = GameManager.tileValueAt(column, row);
            if (tile > highest) {
                if (tile >= 9 && !isBlocking(tile) && tile != 23 && (tile == 28 || tile != 28)) {
                    hit = 1;
                }
            } else {
                tile = highest;
            }
            if (hit != 0) {
                // shift is the column's pixel offset inside its tile, in fixed point.
                shift = column % 32 << 8;
                break;
            }
            row += 32;
            highest = tile;
        }
        // Wide type 0 actors (63 pixels or more) with baseX above zero also test one tile to
        // the left. Hits only count while baseX is zero or more.
        if (this.type == 0 && this.bounds2[2] - this.bounds2[0] >> 8 >= 63) {
            if (hit == 0 && this.baseX > 0) {
                row -= 32;
                int tile = GameManager.tileValueAt(column - 32, row);
                if (tile >= 9 && !isBlocking(tile) && tile != 23 && (tile == 28 || tile != 28)) {
                    shift = column % 32 + 32 << 8;
                    hit = 1;
                }
            }
            if (hit != 0) {
                hit = (this.baseX >= 0 ? 1 : 0) & hit;
            }
        }
        if (hit != 0) {
            // Moves left by the overlap plus one pixel, so the edge clears the tile.
            this.setX(this.posX2 - shift - 256);
            int newOffsetY = this.getSlopeOffset();
            if (this.climbing && tileBelow >= 9) {
                this.setY(this.posY2 - newOffsetY);
            }
        }
        this.refreshPoints(0);
    }

    public static Actor spawnPlatform(GameObject oldObject, int state) {
        Actor e = Actor.createUnit(0, 0, 7, -1);
        e.setActionState(6);
        e.setAnimation(GameManager.templates[7]);
        e.selectAnimation(34, 1);
        e.params[0] = 779;
        e.children = new GameObject[1];
        // The old object becomes the platform's only child.
        e.children[0] = oldObject;
        return e;
    }

    /**
     * Damages the player. In subState2 2, a loud hit calls tryPunch instead of entering the hit
     * state. Health drops by damage and the combo resets either way.
     */
    private void sendAction(int damage, boolean loud, boolean unused) {
        int heavy = 1;
        if (loud) {
            PlayScreen.handleKey(67);
        } else {
            PlayScreen.handleKey(69);
        }
        PlayScreen instance = PlayScreen.instance;
        if (loud && instance.subState2 == 2) {
            instance.tryPunch();
        } else {
            instance.setState(1, 19);
        }
        instance.addHealth(-damage);
        instance.resetCombo();
        int centerX = instance.getCenterX();
        int centerY = instance.getCenterY();
        // Sources with params[8] equal to 13 or 15 use effect 52; all others use 51.
        switch (this.params[8]) {
            case 13:
            case 15:
                break;
            default:
                heavy = 0;
                break;
        }
        this.spawnChild(13, centerX, centerY, 14, heavy != 0 ? 52 : 51, 0, 0);
    }

    /**
     * A null array flags nothing. bonus must not be longer than objects.
     */
    private static void applyBonusFlags(GameObject[] objects, boolean[] bonus) {
        if (bonus != null) {
            for (int i = 0; i < bonus.length; i++) {
                if (bonus[i]) {
                    objects[i].addFlag(1);
                }
            }
        }
    }

    /**
     * Expands a template into template[12] columns by template[13] rows, and a zero in either
     * gives an empty array. Indices [14] and [15] are column and row spacing; [16] and [17] shear
     * each axis by the other index.
     */
    public static GameObject[] createGroup(short[] template, int layer, boolean flagged) {
        int groupSlot = -1;
        int count = template[13] * template[12];
        GameObject[] objects = new GameObject[count];
        int index = 0;
        // Multi-object groups of type 64 claim the first zero entry in flagBytes and store their
        // member count there. Each member records that slot in params[10].
        if (template[0] == 64 && count > 1) {
            for (groupSlot = 0; groupSlot < flagBytes.length; groupSlot++) {
                if (flagBytes[groupSlot] == 0) {
                    flagBytes[groupSlot] = (byte) count;
                    break;
                }
            }
        }
        for (int rowIndex = 0; rowIndex < template[13]; rowIndex++) {
            int columnIndex = 0;
            while (columnIndex < template[12]) {
                short[] copy = new short[template.length];
                System.arraycopy(template, 0, copy, 0, copy.length);
                copy[1] = -1;
                // Example: template[2] = 100, template[14] = 20 and template[17] = 5 at column 2,
                // row 1 give x = 100 + 40 + 5 = 145.
                copy[2] = (short) (template[2] + template[14] * columnIndex + template[17] * rowIndex);
                copy[3] = (short) (template[3] + template[15] * rowIndex + template[16] * columnIndex);
                // Each copy is marked 1x1, so a member never expands into a group again.
                copy[12] = 1;
                copy[13] = 1;
                GameObject object = GameObject.createEntity(copy[0], 0, copy);
                if (flagged) {
                    object.setFlag(512);
                }
                object.setLayer(layer);
                object.handleEvent(-1, 0, 0);
                if (groupSlot != -1) {
                    object.params[10] = groupSlot;
                }
                objects[index] = object;
                if (GameManager.isCollectible(object.attrs)) {
                    GameManager.collectibleCount++;
                }
                columnIndex++;
                index++;
            }
        }
        if (template[0] == 64) {
            applyBonusFlags(objects, PlayScreen.chooseBonusSlots(count));
            // Type 64 groups start hidden unless a reload is in progress or template[8] is
            // non-zero.
            if (!GameManager.isReloading && template[8] == 0) {
                for (int i = 0; i < count; i++) {
                    objects[i].hide();
                }
            }
        }
        return objects;
    }

    public static int getTile(int x, int y) {
        return GameManager.tileAtWorld(x, y);
    }

    /**
     * Tile values of 9 and above are solid. While recordTile is set, the last probed value is kept
     * in lastTileValue.
     */
    public static boolean isSolidAt(int x, int y) {
        int tile = GameManager.tileAtWorld(x, y);
        if (recordTile) {
            lastTileValue = tile;
        }
        return tile >= 9;
    }

    /**
     * Places the actor on a slope surface. If the tile one pixel below is empty, the tile one row
     * (32 pixels) further down decides the slope. Offsets are fixed point with 8 fractional bits.
     */
    private void snapToSlope(int x, int y) {
        int tile = GameManager.tileAtWorld(x, y + 256);
        int slope = tile == 0 ? GameManager.tileAtWorld(x, y + 8192 + 256) : tile;
        int halfTileX = x % 4096;
        int targetY = tileBase(y);
        // Types 12 and 13 rise or fall one full tile height across a tile. Types 14 to 17 change
        // half as fast and restart every 16 pixels. Example for 14 with x % 4096 = 2048: targetY
        // gains 1024, i.e. 4 pixels.
        switch (slope) {
            case 12:
                targetY = x % 8192 + targetY;
                break;
            case 13:
                targetY = 8192 - x % 8192 + targetY;
                break;
            case 14:
                targetY = (halfTileX >> 1) + targetY;
                break;
            case 15:
                targetY = (halfTileX >> 1) + 4096 + targetY;
                break;
            case 16:
                targetY = 8192 - (halfTileX >> 1) + targetY;
                break;
            case 17:
                targetY = 4096 - (halfTileX >> 1) + targetY;
                break;
            default:
                break;
        }
        this.setPosition2(x, targetY);
    }

    /**
     * Clamps value into [-limit, limit]: (50, 30) gives 30, (-50, 30) gives -30 and (10, 30) gives
     * 10. Expects limit to be zero or more.
     */
    private static int clampSymmetric(int value, int limit) {
        if (value <= limit) {
            if (value < -limit) {
                limit = -limit;
            } else {
                limit = value;
            }
        }
        return limit;
    }

    public static void onCameraShake(int x, int y) {}

    public static Actor createPowerUp(int x, int y) {
        Actor e = Actor.createUnit(400, 116, 14, -1);
        e.setActionState(5);
        e.selectAnimation(66, 1);
        e.params[1] = x;
        e.params[2] = y;
        return e;
    }

    /**
     * Modes 1 and 2 pick two distinct slots and any other mode picks one. count must be at least
     * that many, or the picking loop never ends.
     */
    private void spawnEnemies(int mode, int count) {
        int picks;
        if (mode == 1) {
            picks = 2;
        } else {
            picks = 1;
        }
        if (mode == 2) {
            picks = 2;
        }
        int[] chosen = new int[count];
        int[] order = new int[picks];
        int picked = 0;
        // Redraws until it lands on an unused slot, so no slot is picked twice.
        while (picked < picks) {
            int roll = GLLib.randomInt(0, count);
            if (chosen[roll] == 0) {
                order[picked] = roll;
                picked++;
                chosen[roll] = 1;
            }
        }
        int[][] spawnProperties;
        // The table follows count: 2 uses A, 3 uses B and anything else uses C, which must then
        // have at least count rows.
        if (count == 2) {
            spawnProperties = GameManager.spawnTableA;
        } else if (count == 3) {
            spawnProperties = GameManager.spawnTableB;
        } else {
            spawnProperties = GameManager.spawnTableC;
        }
        for (int i = 0; i < count; i++) {
            Actor spawnedEnemy;
            // Unpicked slots get kind 159 and first write their table position into the shared
            // targetPos. Picked slots get kind 160.
            if (chosen[i] == 0) {
                targetPos[0] = spawnProperties[i][0];
                targetPos[1] = spawnProperties[i][1];
                spawnedEnemy = this.placeAt(159, 16, 24);
            } else {
                int mark = chosen[i];
                spawnedEnemy = this.placeAt(160, 16, 22);
            }
            spawnedEnemy.params[0] = spawnProperties[i][0];
            spawnedEnemy.params[1] = spawnProperties[i][1];
            spawnedEnemy.activate();
            spawnedEnemy.setFlag(4);
            spawnedEnemy.setFlag(128);
        }
    }

    /**
     * Every item starts at the source's position, 90 pixels above it, in whole pixels.
     */
    static void spawnTrail(GameObject source, int count) {
        boolean[] bonus = PlayScreen.chooseBonusSlots(count);
        for (int i = 0; i < count; i++) {
            Actor newItem = Actor.createEffect(0, 0, 3, source.flags, source.posX2 >> 8, (source.posY2 >> 8) - 90);
            newItem.setFlag(128);
            if (bonus != null && bonus[i]) {
                newItem.addFlag(1);
            }
        }
    }

    /**
     * Builds one type-64 object per module of the sprite frame, at the template position plus that
     * module's offset. It does nothing unless a reload is in progress or template[8] is non-zero.
     */
    public static void createFormation(short[] template, int layer) {
        if (GameManager.isReloading || template[8] != 0) {
            int slot;
            // Takes the first flagBytes entry that is zero. That entry then holds the member
            // count, which is the module count and must fit in a byte.
            for (slot = 0; slot < flagBytes.length && flagBytes[slot] != 0; slot++) {}
            SpriteFont sprite = GameManager.spriteFonts[3];
            int frame = sprite.getFrameTransformAt(template[5], template[6]);
            short[] base = new short[19];
            base[0] = 64;
            base[1] = -1;
            base[2] = template[2];
            base[3] = template[3];
            base[4] = template[4];
            base[5] = 0;
            // Masking with 0xfff8 clears the low three bits of template[7].
            base[6] = (short) (template[7] & 0xfff8);
            base[7] = 200;
            flagBytes[slot] = (byte) sprite.getElementCount(frame);
            GameObject[] objects = new GameObject[flagBytes[slot]];
            int module = 0;
            int index = 0;
            while (module < flagBytes[slot]) {
                short[] copy = new short[19];
                System.arraycopy(base, 0, copy, 0, 19);
                copy[2] = (short) (base[2] + sprite.getFrameModuleX(frame, module));
                copy[3] = (short) (base[3] + sprite.getFrameModuleY(frame, module));
                GameObject object = GameObject.createEntity(copy[0], 0, copy);
                object.setLayer(layer);
                object.handleEvent(-1, 0, 0);
                object.params[10] = slot;
                objects[index] = object;
                module++;
                index++;
            }
            applyBonusFlags(objects, PlayScreen.chooseBonusSlots(objects.length));
        }
    }

    /**
     * Segments are consulted only when checkSegments is set and the tile itself is not solid.
     */
    public static boolean isBlockedAt(int x, int y, boolean checkSegments) {
        boolean blocked = isSolidAt(x, y);
        if (!blocked && checkSegments) {
            if (findSegmentAt(x, y) != -1) {
                blocked = true;
            } else {
                blocked = false;
            }
        }
        return blocked;
    }

    private Actor spawnProjectile(int kind, int state, int subState, int x, int y, int flags) {
        short[] createProjectileBorder = new short[28];
        createProjectileBorder[0] = 65;
        createProjectileBorder[1] = -1;
        createProjectileBorder[2] = (short) (x >> 8);
        createProjectileBorder[3] = (short) (y >> 8);
        createProjectileBorder[6] = 0;
        createProjectileBorder[7] = 6;
        createProjectileBorder[4] = 21;
        createProjectileBorder[8] = (short) (this.layer + 1);
        createProjectileBorder[5] = 3;
        createProjectileBorder[9] = -1;
        createProjectileBorder[10] = 0;
        Actor projectile = (Actor) GameObject.createEntity(65, 0, createProjectileBorder);
        projectile.handleEvent(-1, 0, 0);
        projectile.children[0] = this;
        return projectile;
    }

    // Rounds a fixed-point coordinate down to the start of its 32-pixel tile.
    public static int tileBase(int value) {
        // Division truncates toward zero: 20000 gives 2 << 13 = 16384, and values from -8191 to -1
        // give 0.
        return value / 8192 << 13;
    }

    public static boolean isSolid(int tile) {
        return tile >= 9;
    }

    static boolean isWallTile(int tile) {
        return tile == 13 || tile == 17 || tile == 16;
    }

    static boolean isHazardTile(int tile) {
        return tile == 12 || tile == 14 || tile == 15;
    }

    public static boolean isBlocking(int tile) {
        return isWallTile(tile) || isHazardTile(tile);
    }

    private void playEffect(int animation) {
        if (this.effectSprite == null) {
            this.effectSprite = new SoundManager(GameManager.spriteFonts[48], 0, 0);
        }
        this.effectSprite.selectAnimation(animation, -1);
    }

    public static Actor createDefaultPowerUp(int x) {
        return createPowerUp(x, 100);
    }

    private void onAnimEvent(int event) {
        switch (event) {
            case 2001:
                this.setActionState(2);
                break;
            case 2002:
                this.setActionState(3);
                break;
            case 2003:
                this.setActionState(4);
                break;
            case 2004:
                this.setActionState(1);
                break;
            case 2005:
                this.children[0] = Actor.linkedActor;
                break;
            // Each event lowers the actor by cameraOffset until flag 64 is set.
            case 2009:
                if (!this.hasFlag(64)) {
                    int offset = cameraOffset;
                    this.setY(this.posY2 - offset);
                    // Once it is below the bottom of boundsRect and out of view, it snaps to the
                    // ground and stops. Landing in a solid tile also stops it.
                    if (this.posY2 > boundsRect[3]) {
                        this.getBounds();
                        if (!isOnScreen(this.bounds)) {
                            GameManager.copyRect(this.bounds, this.bounds2);
                            this.snapToGround();
                            this.setFlag(64);
                            break;
                        }
                    }
                    if (isSolid(GameManager.tileAtWorld(this.posX2, this.posY2))) {
                        this.setFlag(64);
                    }
                }
                break;
            case 5001:
                this.setActionState(2);
                break;
            default:
                break;
        }
    }

    /**
     * With one enemy, the row is chosen at random and Y follows the player's screen Y. With more,
     * rows are taken in order.
     */
    private void spawnLaneEnemies(int count) {
        int[][] properties = GameManager.spawnTableA;
        for (int i = 0; i < count; i++) {
            int row;
            if (count == 1) {
                row = GLLib.randomInt(0, 2) + 0;
                targetPos[0] = properties[row][0];
                targetPos[1] = roundToTile(PlayScreen.instance.posY2) - cameraY;
                // A Y off the bottom of the screen is pulled 35 pixels inside it, and a Y at 160
                // pixels or higher falls back to the table row.
                if (targetPos[1] >= GLLib.getScreenHeight()) {
                    targetPos[1] = GLLib.getScreenHeight() - 35;
                }
                if (targetPos[1] <= 160) {
                    targetPos[1] = properties[row][1];
                }
            } else {
                targetPos[0] = properties[i][0];
                targetPos[1] = properties[i][1];
                row = 0;
            }
            Actor spawnedEnemy = this.placeAt(160, 16, 22);
            if (count == 1) {
                spawnedEnemy.params[0] = properties[row][0];
                spawnedEnemy.params[1] = targetPos[1];
            } else {
                spawnedEnemy.params[0] = properties[i][0];
                spawnedEnemy.params[1] = properties[i][1];
            }
            spawnedEnemy.activate();
            spawnedEnemy.setFlag(4);
            spawnedEnemy.setFlag(128);
        }
    }

    /**
     * Rolls two distinct table rows. The first decoy uses the first row and later ones the second;
     * a single decoy ignores both and goes to 950, 240.
     */
    private void spawnDecoys(int count) {
        int[][] properties = GameManager.spawnTableD;
        int first = GLLib.randomInt(0, 3);
        int second;
        for (second = GLLib.randomInt(0, 3); second == first; second = GLLib.randomInt(0, 3)) {}
        for (int i = 0; i < count; i++) {
            Actor newItem;
            if (i == 0) {
                // 20480 is 80 pixels to the right of this actor, in fixed point.
                newItem = this.createChild(167, 36, 11, this.posX2 + 20480, this.posY2, 0);
                newItem.params[0] = properties[first][0];
                newItem.params[1] = properties[first][1];
            } else {
                newItem = this.createChild(167, 36, 10, this.posX2 + 20480, this.posY2, 0);
                newItem.params[0] = properties[second][0];
                newItem.params[1] = properties[second][1];
            }
            if (count == 1) {
                newItem.params[0] = 950;
                newItem.params[1] = 240;
            }
            GameManager.playSfx(21);
            int itemX = newItem.posX2;
            int itemY = newItem.posY2;
            Actor warnChild = newItem.placeAt(6, 14, 10);
            // The warning child sits on its decoy in both forms: attrs in whole pixels and
            // posX2/posY2 in fixed point.
            warnChild.attrs[2] = (short) (itemX >> 8);
            warnChild.attrs[3] = (short) (itemY >> 8);
            warnChild.posX2 = itemX;
            warnChild.posY2 = itemY;
            warnChild.handleEvent(-1, 0, 0);
            warnChild.children[0] = newItem;
            warnChild.setFlag(4);
            warnChild.setFlag(128);
            newItem.setFlag(4);
            newItem.setFlag(128);
        }
    }

    /**
     * Scales the distance from 4608 by 70 / scaleRange. With scaleRange 140, speed 6608 gives 4608
     * + 1000 = 5608. A scaleRange of zero throws ArithmeticException.
     */
    private void setFallSpeed(int speed) {
        this.baseX = (speed - 4608) * 70 / GameManager.scaleRange + 4608;
    }

    private void sendMinorAction(int unused) {
        this.sendAction(1, false, false);
    }

    public static Actor createMarker(int kind, int state, int subState, int x, int y, int flags) {
        short[] marker = new short[11];
        marker[0] = 16;
        marker[1] = -1;
        marker[2] = (short) (x >> 8);
        marker[3] = 0;
        marker[6] = 140;
        marker[7] = 7;
        marker[4] = 28;
        marker[8] = 200;
        marker[5] = 0;
        marker[9] = -1;
        marker[10] = 0;
        Actor created = (Actor) GameObject.createEntity(16, 0, marker);
        created.handleEvent(-1, 0, 0);
        return created;
    }

    /**
     * A type 16 object of the given kind at x, y (fixed point) with no sprite of its own, as a
     * points pop-up (kind 0, which drawAction labels with params[0]). A state of -1 only sets it
     * up, as in createEffect.
     */
    static Actor spawnPopup(int kind, int state, int subState, int x, int y, int flags) {
        short[] data = {16, -1, (short) (x >> 8), (short) (y >> 8), -1, 0, (short) flags, (short) kind, 200, -1, 0};
        Actor popup = (Actor) GameObject.createEntity(16, 0, data);
        if (state != -1) {
            popup.setState(state, subState);
        } else {
            popup.handleEvent(-1, -1, -1);
        }
        return popup;
    }

    private static Actor createLauncher(GameObject owner) {
        GameManager.playSfx(21);
        Actor launcher = Actor.createUnit(0, 0, 14, -1);
        launcher.setActionState(7);
        launcher.setAnimation(GameManager.spriteFonts[17]);
        launcher.selectAnimation(10, -1);
        launcher.children = new GameObject[1];
        launcher.children[0] = owner;
        return launcher;
    }

    /**
     * x and y are whole pixels. Kinds 2 and 3 share animation 10, and an unlisted kind keeps 0. A
     * state of -1 skips activation and only sends the default event.
     */
    static Actor createEffect(int kind, int state, int subState, int flags, int x, int y) {
        short[] effect = new short[19];
        effect[0] = 64;
        effect[1] = -1;
        effect[2] = (short) x;
        effect[3] = (short) y;
        effect[6] = (short) flags;
        effect[4] = 2;
        switch (kind) {
            case 0:
                effect[5] = 0;
                break;
            case 1:
                effect[5] = 9;
                break;
            case 2:
                effect[5] = 10;
                break;
            case 3:
                effect[5] = 10;
                break;
            case 4:
                effect[5] = 35;
                break;
            case 5:
                effect[5] = 16;
                break;
            case 6:
                effect[5] = 19;
                break;
            case 7:
                effect[5] = 22;
                break;
            case 8:
                effect[5] = 32;
                break;
            case 9:
                effect[5] = 29;
                break;
            default:
                break;
        }
        effect[8] = (short) kind;
        effect[12] = 1;
        effect[13] = 1;
        Actor spawnedVFX = (Actor) GameObject.createEntity(64, 0, effect);
        if (kind == 0) {
            spawnedVFX.layer = 201;
        } else {
            spawnedVFX.layer = 239;
        }
        if (state != -1) {
            spawnedVFX.setState(state, subState);
            spawnedVFX.activate();
        } else {
            spawnedVFX.handleEvent(-1, -1, -1);
        }
        return spawnedVFX;
    }

    static Actor createSplash(GameObject source) {
        return Actor.createEffect(1, 0, 4, source.flags, source.posX2 >> 8, (source.posY2 >> 8) - 90);
    }

    static Actor createFlash(GameObject source) {
        return Actor.createEffect(2, 0, 4, source.flags, source.posX2 >> 8, (source.posY2 >> 8) - 90);
    }

    private void sendActionOne(int damage, boolean loud) {
        this.sendAction(damage, loud, false);
    }

    static void createSpark(GameObject source) {
        Actor.createEffect(6, 3, 1, source.flags, source.posX2 >> 8, (source.posY2 >> 8) - 90);
    }

    /**
     * Returns false only when neither a ledge tile nor a segment is found; a target that is found
     * but too far below still returns true, without snapping. params[1] caches the target Y in
     * fixed point, and 0 means nothing is cached.
     */
    private boolean updateGrounded() {
        boolean grounded = true;
        // Tile indices come from dividing fixed-point coordinates by 8192, which is one 32-pixel
        // tile. Adding baseX lets the probe column lead the right edge.
        int columnIdx = (this.bounds2[2] + this.baseX) / 8192;
        int rowIdx = this.bounds2[1] / 8192;
        int bottomRow = this.bounds2[3] / 8192;
        int found;
        if (isWallTile(GameManager.rawTileAt(columnIdx - 1, bottomRow))) {
            found = 0;
        } else if (this.params[1] == 0) {
            // Scans down through the actor's rows for the first tile of type 20, then climbs back
            // up over that contiguous run to find its top.
            for (; rowIdx <= bottomRow && GameManager.rawTileAt(columnIdx, rowIdx) != 20; rowIdx++) {}
            if (rowIdx > bottomRow) {
                found = 0;
            } else {
                for (; rowIdx >= 0 && GameManager.rawTileAt(columnIdx, rowIdx) == 20; rowIdx--) {}
                int top = rowIdx + 1 << 13;
                // The top of the run must be at least 4096 (16 pixels) above the lower of posY2
                // and the bottom bound before it counts as a ledge.
                if (GLLib.min(this.posY2, this.bounds2[3]) - top < 4096) {
                    found = 0;
                } else {
                    rowIdx++;
                    this.params[1] = rowIdx << 13;
                    found = 1;
                }
            }
        } else {
            found = 1;
        }
        int segment;
        boolean isRect;
        // The fallback searches for a segment within 29952 (117 pixels). The hit point is lifted
        // one pixel (256) above the segment.
        if (found == 0 && (segment = findLinkedSegment(this.posX2, this.posY2, 29952)) >= 0) {
            this.params[1] = evaluateSegment(segment, this.posX2) - 256;
            isRect = isRectType(segment);
            found = 1;
        } else {
            isRect = false;
        }
        if (found != 0) {
            // Rect segments snap from the full 117 pixels; everything else snaps only within 48
            // pixels (12288). Clearing params[1] afterwards forces a fresh search next time.
            if (this.posY2 - this.params[1] <= 29952 && (isRect || this.posY2 - this.params[1] <= 12288)) {
                this.posY2 = this.params[1];
                this.params[1] = 0;
            }
        } else {
            grounded = false;
        }
        return grounded;
    }

    static void createGlow(GameObject source) {
        Actor.createEffect(7, 3, 1, source.flags, source.posX2 >> 8, (source.posY2 >> 8) - 90);
    }

    public static boolean isLevelA() {
        return GameManager.currentWorld == 4 && GameManager.currentZone == 0 && GameManager.currentLevel == 2;
    }

    private static boolean isLevelB() {
        return GameManager.currentWorld == 4 && GameManager.currentZone == 2 && GameManager.currentLevel == 0;
    }

    /**
     * Also true for any level that GameManager reports as special.
     */
    private static boolean isLevelC() {
        return GameManager.isSpecialLevel()
                || GameManager.currentWorld == 4 && GameManager.currentZone == 2 && GameManager.currentLevel == 1;
    }

    public static boolean isLevelD() {
        return GameManager.currentWorld == 4 && GameManager.currentZone == 2 && GameManager.currentLevel == 2;
    }

    private void resetTimer() {
        // Counts down by two per call while toggles[1] is set, except for the active boss.
        if (GameManager.toggles[1] && this != Actor.activeBoss) {
            this.params[7] -= 2;
        } else {
            this.params[7]--;
        }
    }

	/**
	 * A game actor whose behaviour is chosen by its type in params[8] and by its current sub-state.
	 */
	// Per-type counters, capped at 2.
	/**
	 * These gate launcher creation. Behaviour 15 reads capCounterA, 13 reads capCounterB, 23 reads
	 * capCounterC and 19 reads capCounterD. A launcher is created only while its counter is zero
	 * or below.
	 */
	public static int capCounterA;
	public static int capCounterB;
	public static int capCounterC;
	public static int capCounterD;
	/**
	 * Base position that spawn coordinates are relative to
	 */
	static int baseX2;
	static int baseY2;
	/**
	 * Behaviours 3 and 25 add this to X through toFixed on every frame of states 5 and 6.
	 * Behaviour 6 state 6 shifts it by 8 and uses it as baseX.
	 */
	public static int baseSpeed;
	int subState;
	int groundLevel;
	int healthMax = 100;

	/**
	 * Runs the entry actions of the current sub-state for this actor's type (params[8]).
	 */
	private void updateState() {
		// Each type has its own table of sub-states. Sub-states a type does not list do nothing on
		// entry.
		switch (params[8]) {
		case 0:
			switch (subState) {
			case 0:
				playAnimReset(GLLib.randomRange(0, 3) + 0);
				break;
			case 1:
				params[0] = 0;
				playAnimReset(5);
				break;
			case 2:
				clearFlag2(2097152);
				playAnimReset(13);
				resetBase();
				break;
			case 3:
				prepareFall();
				break;
			case 4:
				GameManager.playHitSound(56);
				resetTimer();
				playAnimLoop(8);
				addFlag(1);
				break;
			case 5:
				playAnimLoop(14);
				clearFlag2(16);
				// attrs[24] of 0 means no configured value, so the default of 150 is used.
				if (attrs[24] == 0) {
					healthMax = 150;
				} else {
					healthMax = attrs[24];
				}
				chaseRange = 100;
				cooldown = getFrameCount();
				break;
			case 6:
				playAnimReset(14);
				clearFlag2(16);
				healthMax = 70;
				chaseRange = 100;
				cooldown = getFrameCount();
				break;
			case 8:
				if (GameManager.targetPending) {
					requestRefresh();
				}
				// The shift applies to the whole sum, giving 8 fractional bits. For example,
				// baseX2 1000 and view width 800 give (1000 + 800 + 150) << 8 = 499200, which is
				// 150 pixels past the right edge of the view.
				setX(baseX2 + GameManager.getViewWidth() + 150 << 8);
				playAnim(16);
				clearFlag2(16);
				break;
			case 20:
				// Frees the screen's slot 17 so that another actor can take it.
				PlayScreen.instance.children[17] = null;
				break;
			case 21:
				if (params[7] != 3) {
					playAnim(0);
				} else {
					playAnim(attrs[5]);
				}
				setFlag(2097152);
				if (getAnimId() == 1) {
					GameManager.playSound(24);
				}
				if (getAnimId() == 1) {
					GameManager.playSound(24);
				}
				clearFlag2(16);
				break;
			case 22:
				playAnim(50);
				setBaseX(0);
				setTimer(0);
				break;
			default:
				break;
			}
			break;
		case 3:
			switch (subState) {
			case 0:
				playAnim(1);
				break;
			case 1: {
				setFrameAction(3, 3);
				GameObject child = placeAt(13, 14, 9);
				child.restartAnimation(child.getAnimId(), -1, true);
				child.activeFlag = activeFlag;
				children[0] = child;
				break;
			}
			case 2:
				playAnimReset(11);
				resetBase();
				break;
			case 3:
				setFrameAction(4, 4);
				break;
			case 4:
				removeFlag(64);
				GameManager.playSound(21);
				params[0]++;
				// children[0] is set in sub-state 1, so sub-state 4 must not run before it.
				children[0].selectAnimation(10, -1);
				// isSecondaryReady reads params[0] after the increment above. With attrs[5] == 2,
				// the first pass (0 to 1) picks 7 and the second (1 to 2) picks 5.
				setFrameAction(5, isSecondaryReady() ? 7 : 5);
				break;
			case 5:
				playAnimReset(1);
				break;
			case 6:
				playAnim(14);
				break;
			case 7:
				selectAnimation(2, 2);
				break;
			default:
				break;
			}
			break;
		case 5:
			switch (subState) {
			case 0:
				clearMove();
				playAnimReset(21);
				break;
			case 1:
				clearMove();
				setBaseY(512);
				break;
			case 2:
				playAnimReset(25);
				setBaseX(7680);
				setBaseY(-2048);
				setOffset(0, 512);
				break;
			case 3:
				resetTimer();
				if (params[7] != 1) {
					playAnimLoop(23);
					// The horizontal speed covers the distance to 64000 (250 pixels) ahead of the
					// screen's posX2 in exactly one run of the current animation, so the actor
					// arrives as the animation ends.
					setFallSpeed((PlayScreen.instance.posX2 + 64000 - posX2) / getFrameCount());
				} else if (params[7] == 1) {
					playAnimLoop(24);
					setFallSpeed((PlayScreen.instance.posX2 + 64000 - posX2) / getFrameCount());
				}
				addFlag(1);
				break;
			case 4:
				setBaseX(7168);
				resetTimer();
				playAnimReset(23);
				addFlag(1);
				break;
			case 5:
				clearMove();
				setBaseY(-512);
				break;
			case 7:
				setY(baseY2 + 100 << 8);
				playAnim(22);
				clearFlag2(16);
				break;
			case 8:
				playAnim(22);
				clearFlag2(16);
				healthMax = 70;
				chaseRange = 100;
				cooldown = 25;
				break;
			case 9:
				clearMove();
				playAnimReset(21);
				break;
			case 10:
				if (GameManager.targetPending) {
					requestRefresh();
				}
				setX(baseX2 + GLLib.getViewWidth() + 150 << 8);
				playAnim(22);
				clearFlag2(16);
				break;
			case 11:
				clearMove();
				params[0] = 0;
				playAnimReset(26);
				break;
			case 12:
				playAnim(22);
				break;
			default:
				break;
			}
			break;
		case 6:
			switch (subState) {
			case 1:
				setBaseX(3840);
				setOffset(0, 0);
				playAnim(0);
				break;
			case 2:
				clearMove();
				break;
			case 3: {
				// heroBusy stays set until sub-state 4 clears it, so this sub-state must be
				// followed by 4.
				GameManager.heroBusy = true;
				// Roll 2 picks hero animation 38, roll 1 picks 39, and anything else keeps 27.
				int rnd = GLLib.randomRange(0, 3);
				int heroAnim = 27;
				if (rnd == 2) {
					heroAnim = 38;
				} else if (rnd == 1) {
					heroAnim = 39;
				}
				PlayScreen.instance.selectAnimation(heroAnim, -1);
				phaseCounter = defaultDelay;
				playAnim(1);
				break;
			}
			case 4:
				playAnimReset(2);
				GameManager.heroBusy = false;
				break;
			case 5:
				playAnim(0);
				break;
			case 6:
				setOffset(0, 0);
				setBaseX(baseSpeed << 8);
				break;
			case 7: {
				Actor front = placeAt(153, 16, 3);
				PlayScreen.instance.children[30] = front;
				front.activeFlag = activeFlag;
				// Both pieces start at the same point, offset by scratchBox from this actor, and
				// then separate because of their different speeds.
				front.setPosition2(posX2 + scratchBox[0], posY2 + scratchBox[1]);
				front.setBaseX(5120);
				front.setBaseY(1792);
				Actor back = placeAt(153, 16, 4);
				back.activeFlag = activeFlag;
				back.setPosition2(posX2 + scratchBox[0], posY2 + scratchBox[1]);
				back.setBaseX(7680);
				PlayScreen.instance.finished = false;
				playAnim(5);
				setBaseX(6144);
				break;
			}
			case 8:
				PlayScreen.instance.unusedCounter = PlayScreen.levelTarget;
				playAnim(10);
				break;
			case 9:
				posY2 = PlayScreen.instance.posY2;
				params[0] = 0;
				setBaseX(6144);
				setOffset(256, 0);
				break;
			case 10:
				posY2 = PlayScreen.instance.posY2;
				params[0] = 0;
				setBaseX(6144);
				playAnimReset(11);
				setOffset(256, 0);
				GameManager.changeMusic(10);
				GameManager.queueMusic(12);
				break;
			case 11:
				posY2 = PlayScreen.instance.posY2;
				params[0] = 0;
				setBaseX(6144);
				playAnim(0);
				setOffset(256, 0);
				break;
			case 12:
				layer = 20;
				healthMax = 40;
				params[2] = GLLib.randomRange(600, 700);
				params[3] = GLLib.randomRange(100, 180);
				posX2 = baseX2 + GameManager.getViewWidth() + 50 << 8;
				// params[3] is a random vertical offset of 100 to 180 pixels above baseY2, applied
				// before the shift to fixed point.
				posY2 = baseY2 + params[3] << 8;
				setBase(-256, 0);
				setOffset(-256, 0);
				// Sub-states 12 to 16 and 19 play animation 17; 17, the wait between throws, plays
				// 18.
				playAnim(17);
				break;
			case 13:
				layer = 20;
				setBase(5120, 0);
				setOffset(256, 0);
				healthMax = 40;
				playAnim(17);
				break;
			case 14:
				layer = 200;
				healthMax = 100;
				params[2] = GLLib.randomRange(600, 700);
				params[3] = GLLib.randomRange(100, 180);
				posX2 = baseX2 + GameManager.getViewWidth() + 50 << 8;
				posY2 = baseY2 + params[3] << 8;
				setBase(-256, 0);
				setOffset(-256, 0);
				playAnim(17);
				break;
			case 15:
				layer = 200;
				setBase(5120, 0);
				setOffset(256, 0);
				healthMax = 100;
				playAnim(17);
				break;
			case 16:
				playAnim(17);
				break;
			case 17:
				params[4] = 0;
				playAnim(18);
				break;
			case 18:
				selectAnimation(19, 1);
				break;
			case 19:
				layer = 200;
				setBase(5120, 0);
				setOffset(256, 0);
				healthMax = 100;
				playAnim(17);
				break;
			default:
				break;
			}
			break;
		case 7:
			switch (subState) {
			case 0:
				playAnimReset(0);
				break;
			case 1:
				clearMove();
				params[0] = 0;
				playAnimReset(GLLib.randomRange(0, 2) + 5);
				break;
			case 2:
				clearFlag2(2097152);
				playAnimReset(7);
				resetBase();
				break;
			case 3:
				prepareFall();
				break;
			case 4:
				resetTimer();
				playAnimReset(9);
				addFlag(1);
				break;
			case 5:
				setFlag(2097152);
				setBaseX(-3072);
				playAnim(16);
				break;
			case 6:
				clearMove();
				setOffset(0, 2048);
				break;
			case 7:
				playAnimReset(14);
				clearFlag2(16);
				if (attrs[24] == 0) {
					healthMax = 150;
				} else {
					healthMax = attrs[24];
				}
				chaseRange = 100;
				cooldown = getFrameCount();
				break;
			case 8:
				playAnimReset(14);
				clearFlag2(16);
				healthMax = 70;
				chaseRange = 100;
				cooldown = getFrameCount();
				break;
			case 20:
				PlayScreen.instance.children[17] = null;
				break;
			case 21:
				playAnimReset(0);
				break;
			default:
				break;
			}
			break;
		case 8:
			switch (subState) {
			case 0:
				playAnimReset(0);
				break;
			case 1:
				clearMove();
				params[0] = 0;
				playAnimReset(GLLib.randomRange(0, 2) + 5);
				break;
			case 2:
				clearFlag2(2097152);
				playAnimReset(7);
				resetBase();
				break;
			case 3:
				prepareFall();
				break;
			case 4:
				resetTimer();
				playAnimReset(9);
				addFlag(1);
				break;
			case 5:
				setBaseX(2048);
				playAnim(15);
				break;
			case 6:
				clearMove();
				setOffset(0, 2048);
				break;
			case 7:
				playAnimReset(14);
				clearFlag2(16);
				if (attrs[24] == 0) {
					healthMax = 150;
				} else {
					healthMax = attrs[24];
				}
				chaseRange = 100;
				cooldown = getFrameCount();
				break;
			case 8:
				playAnimReset(14);
				clearFlag2(16);
				healthMax = 70;
				chaseRange = 100;
				cooldown = getFrameCount();
				break;
			case 9:
				setFlag(2097152);
				setFrameAction(4, 5);
				break;
			case 10:
				setOffset(2048, 2048);
				break;
			case 20:
				PlayScreen.instance.children[17] = null;
				break;
			case 21:
				playAnimReset(2);
				break;
			default:
				break;
			}
			break;
		case 11:
			switch (subState) {
			case 1:
				posX2 = baseX2 << 8;
				posY2 = PlayScreen.instance.findGroundY();
				// The base speed is applied only when ground was found. A result of -1 is left in
				// posY2 as returned.
				if (posY2 != -1) {
					setBase(PlayScreen.instance.baseX + 1280, 0);
				}
				clearFlag2(16);
				break;
			case 2:
				setBase(PlayScreen.instance.baseX, 0);
				if (animation == GameManager.sprites[1]) {
					playAnim(8);
				}
				params[4] = 0;
				break;
			case 3:
				if (animation == GameManager.sprites[1]) {
					setFrameAction(9, 5);
					break;
				}
				setFrameAction(6, 5);
				break;
			case 5:
				if (animation == GameManager.sprites[1]) {
					setX(posX2 + toFixed(400));
					setBase(PlayScreen.instance.baseX + 3072, 0);
				} else {
					setBase(PlayScreen.instance.baseX + 1280, 0);
				}
				if (animation == GameManager.sprites[1]) {
					setFrameAction(18, -86065491);
					break;
				}
				setFrameAction(16, -86065491);
				break;
			case 6:
				clearFlag2(2097152);
				setBaseY(-2048);
				setOffset(0, 512);
				deactivate();
				playAnimReset(45);
				healthMax = 100;
				chaseRange = 130;
				cooldown = getFrameCount();
				break;
			default:
				break;
			}
			break;
		case 13:
			switch (subState) {
			case 0:
				playAnim(29);
				break;
			case 2:
				playAnimReset(12);
				resetBase();
				break;
			case 3:
				resetTimer();
				if (params[7] != 1) {
					setFallSpeed((PlayScreen.instance.posX2 + 64000 - posX2) / getFrameCount());
				} else if (params[7] == 1) {
					// Type 1 aims further ahead: 94720 is 370 pixels in the same fixed-point
					// units.
					setFallSpeed((PlayScreen.instance.posX2 + 94720 - posX2) / getFrameCount());
				}
				setBaseY(0);
				break;
			case 4:
				setBaseX(7168);
				resetTimer();
				addFlag(1);
				break;
			case 5:
				setBaseX(3584);
				setOffset(0, 1024);
				break;
			case 6:
				setBaseX(3584);
				setBaseY(1536);
				break;
			case 7:
				// Saturating counter: it counts entries into this sub-state but never goes above
				// 2.
				if (++capCounterB >= 2) {
					capCounterB = 2;
				}
				playAnim(29);
				clearFlag2(16);
				break;
			case 8:
				setBaseX(3584);
				playAnim(29);
				break;
			case 9:
				clearMove();
				playAnim(28);
				setBaseX(-2048);
				break;
			case 10:
				clearMove();
				setBaseX(3584);
				setFrameAction(27, 9);
				break;
			default:
				break;
			}
			break;
		case 14:
			switch (subState) {
			case 0:
				playAnimReset(0);
				break;
			case 1:
				setFlag(2097152);
				playAnimReset(0);
				break;
			case 2:
				deactivate();
				clearFlag2(2097152);
				playAnimReset(7);
				resetBase();
				break;
			case 3:
				deactivate();
				prepareFall();
				break;
			case 4:
				setFrameAction(40, 5);
				break;
			case 5:
				setBaseX(5632);
				delayCounter = 40;
				playAnim(42);
				break;
			case 6:
				playAnimReset(43);
				break;
			case 7:
				clearFlag2(2097152);
				setBaseY(-2048);
				setOffset(0, 512);
				deactivate();
				playAnimReset(46);
				healthMax = 100;
				chaseRange = 130;
				cooldown = getFrameCount();
				break;
			case 8:
				setOffset(2048, 2048);
				playAnim(42);
				break;
			default:
				break;
			}
			break;
		case 15:
			switch (subState) {
			case 0:
				playAnimReset(30);
				break;
			case 2:
				playAnimReset(18);
				resetBase();
				break;
			case 5:
				if (++capCounterA >= 2) {
					capCounterA = 2;
				}
				setBaseX(-2048);
				playAnim(31);
				break;
			case 6:
				clearMove();
				setOffset(0, 2048);
				playAnim(30);
				break;
			case 9:
				setFlag(2097152);
				setFrameAction(30, 5);
				break;
			default:
				break;
			}
			break;
		case 16:
			switch (subState) {
			case 1:
				setBaseX(3840);
				setOffset(0, 0);
				playAnim(17);
				break;
			case 2:
				// params[11] is a countdown: 4 here, one less each time sub-state 4 starts.
				// Sub-state 11 advances the level segment once it reaches 0.
				params[11] = 4;
				GameManager.shakeScreen(1);
				setFrameAction(20, 4);
				break;
			case 4:
				activate();
				params[11]--;
				PlayScreen.instance.removeFlag(536870912);
				playAnimReset(21);
				break;
			case 5:
				GameManager.playSound(GameManager.randomRange(0, 2) + 27);
				if (params[7] == 3) {
					Actor effect = spawnChild(161, posX2, posY2, 16, 27, 0, 0);
					effect.activeFlag = activeFlag;
					effect.setFlag(128);
					effect.setFlag(4);
					children[0] = effect;
				} else if (params[7] == 1 && children[0] != null) {
					children[0].selectAnimation(28, -1);
				}
				if (LevelSegment.hasPendingSkip()) {
					// At most one segment advance happens here, even if both special types match.
					for (int i = 0; i < 2; i++) {
						if (params[7] == GameManager.specialTypes[i]) {
							LevelSegment.selectNext();
							break;
						}
					}
				}
				playAnimReset(26);
				break;
			case 6:
				params[4] = 0;
				params[5] = 2000;
				playAnim(18);
				break;
			case 7:
				if (Hud.current == null) {
					selectAnimation(19, 1);
					break;
				}
				selectAnimation(18, 1);
				break;
			case 8:
				params[4] = 0;
				params[5] = 3000;
				playAnim(1);
				break;
			case 9:
				selectAnimation(2, 1);
				break;
			case 10:
				playAnim(17);
				break;
			case 11:
				setFrameAction(18, 4);
				if (params[11] <= 0) {
					LevelSegment.selectNext();
				}
				break;
			case 12:
				// The mirrored layout keeps its position and only sets a speed. Otherwise the
				// actor is placed 120 pixels left of baseX2 plus the scaled fade.
				if (GameManager.mirrored) {
					setBaseX(6144);
				} else {
					setX(toFixed(baseX2 + getViewWidth() - 120));
				}
				playAnim(17);
				break;
			case 13:
				setBaseX(2048);
				setOffset(0, 0);
				playAnim(17);
				break;
			case 14: {
				LevelSegment.setImage(true);
				GameManager.refreshLevel();
				Actor back = placeAt(153, 16, 4);
				back.activeFlag = activeFlag;
				back.setPosition2(posX2 + scratchBox[0], posY2 + scratchBox[1]);
				back.setBaseX(7680);
				PlayScreen.instance.finished = false;
				playAnim(5);
				setBaseX(6144);
				if (children[0] != null) {
					children[0].requestRefresh();
					children[0] = null;
				}
				break;
			}
			case 15:
				if (GameManager.mirrored) {
					setX(toFixed(baseX2 + getViewWidth() + 80));
					setBaseX(3840);
				} else {
					setX(toFixed(baseX2 + getViewWidth() - 120));
				}
				playAnim(17);
				break;
			default:
				break;
			}
			break;
		case 17:
			switch (subState) {
			case 0:
				if (animation == GameManager.sprites[38]) {
					playAnimReset(0);
					break;
				}
				playAnimReset(0);
				break;
			case 1:
				playAnimReset(2);
				break;
			case 2:
				clearFlag2(2097152);
				if (animation == GameManager.sprites[38]) {
					playAnimReset(9);
					break;
				}
				playAnimReset(7);
				break;
			case 3:
				deactivate();
				prepareFall();
				break;
			case 4:
				if (animation == GameManager.sprites[38]) {
					setFlag(1);
					playAnim(0);
					break;
				}
				setBaseX(2560);
				playAnim(15);
				break;
			case 5:
				setFrameAction(4, 4);
				break;
			case 6:
				clearMove();
				params[0] = 0;
				playAnimReset(GLLib.randomRange(0, 2) + 5);
				break;
			case 7:
				resetTimer();
				playAnimReset(9);
				addFlag(1);
				break;
			case 8:
				clearMove();
				setOffset(0, 2048);
				break;
			case 9:
				setOffset(2048, 2048);
				break;
			case 10:
				playAnimReset(14);
				clearFlag2(16);
				if (attrs[24] == 0) {
					healthMax = 150;
				} else {
					healthMax = attrs[24];
				}
				chaseRange = 100;
				cooldown = getFrameCount();
				break;
			case 11:
				playAnimReset(14);
				clearFlag2(16);
				healthMax = 70;
				chaseRange = 100;
				cooldown = getFrameCount();
				break;
			case 13:
				if (animation == GameManager.sprites[38]) {
					PlayScreen.instance.params[66] = 0;
					setFrameAction(1, 14);
					break;
				}
				setFrameAction(40, 5);
				break;
			case 14:
				playAnim(2);
				break;
			case 20:
				PlayScreen.instance.children[17] = null;
				break;
			default:
				break;
			}
			break;
		case 18:
			switch (subState) {
			case 1:
				setBaseX(3840);
				setOffset(0, 0);
				playAnim(2);
				break;
			case 2:
				setOffset(0, 0);
				GameManager.shakeScreen(1);
				playAnimReset(3);
				break;
			case 3:
				if (params[7] > 0) {
					resetTimer();
				}
				// A charge from params[12] is spent only when flag 1 was clear, and flag 1 is then
				// set. Re-entering without the flag being cleared uses nothing more.
				if (params[12] > 0 && !hasFlag2(1)) {
					addFlag(1);
					params[12]--;
					GameManager.playSound(GameManager.randomRange(0, 2) + 22);
				}
				// Once the charges run out, the actor leaves for action state 13 instead of
				// looping animation 7.
				if (params[12] <= 0) {
					setActionState(13);
					break;
				}
				playAnimLoop(7);
				break;
			case 5:
				params[0] = 0;
				params[11]--;
				playAnimReset(9);
				break;
			case 6:
				params[0] = 0;
				params[11]--;
				playAnimReset(4);
				break;
			case 7:
				params[0] = 0;
				playAnim(1);
				break;
			case 8:
				params[0] = 0;
				playAnim(1);
				break;
			case 9:
				playAnimReset(2);
				break;
			case 10:
				// Unlike the path through sub-state 11, this path advances the segment at once and
				// resets the countdown to 2.
				params[11] = 2;
				LevelSegment.selectNext();
				playAnim(0);
				break;
			case 11:
				if (params[11] <= 0) {
					LevelSegment.selectNext();
				}
				params[4] = 0;
				params[5] = 3000;
				playAnim(0);
				break;
			case 12:
				// Each pass costs one from the countdown that sub-state 11 checks.
				params[11]--;
				params[4] = 0;
				params[5] = 5000;
				params[0] = 0;
				playAnim(0);
				break;
			case 13:
				LevelSegment.setImage(true);
				GameManager.refreshLevel();
				playAnimReset(8);
				break;
			case 14:
				params[0] = 0;
				playAnim(1);
				break;
			default:
				break;
			}
			break;
		case 19:
			switch (subState) {
			case 0:
				playAnimReset(47);
				break;
			case 1:
				if (++capCounterD >= 2) {
					capCounterD = 2;
				}
				setFlag(2097152);
				setBaseX(-1536);
				playAnim(47);
				GameManager.playSound(44);
				break;
			case 2:
				playAnimReset(48);
				break;
			case 3:
				finishAttack();
				// Short-circuit order matters. The shield is only consumed when the screen is not
				// busy, and health drops only if no shield was used.
				if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
					PlayScreen.instance.addHealth(-1);
					PlayScreen.handleKey(65);
				}
				setActionState(2);
				break;
			case 4:
				finishAttack();
				break;
			case 5:
				playAnimReset(14);
				clearFlag2(16);
				if (attrs[24] == 0) {
					healthMax = 150;
				} else {
					healthMax = attrs[24];
				}
				chaseRange = 100;
				cooldown = getFrameCount();
				break;
			case 6:
				playAnimReset(14);
				clearFlag2(16);
				healthMax = 70;
				chaseRange = 100;
				cooldown = getFrameCount();
				break;
			case 7:
				clearMove();
				setOffset(0, 2048);
				break;
			default:
				break;
			}
			break;
		case 21:
			switch (subState) {
			case 0:
				playAnimReset(GLLib.randomRange(0, 3) + 0);
				break;
			case 1:
				params[0] = 0;
				playAnimReset(5);
				break;
			case 2:
				clearFlag2(2097152);
				playAnimReset(13);
				resetBase();
				break;
			case 3:
				prepareFall();
				break;
			case 4:
				resetTimer();
				playAnimLoop(8);
				addFlag(1);
				break;
			case 8:
				setX(baseX2 + GameManager.getViewWidth() + 150 << 8);
				playAnim(16);
				clearFlag2(16);
				break;
			case 20:
				PlayScreen.instance.children[17] = null;
				break;
			case 21:
				if (params[7] != 3) {
					playAnim(0);
				} else {
					playAnim(attrs[5]);
				}
				setFlag(2097152);
				clearFlag2(16);
				break;
			default:
				break;
			}
			break;
		case 22:
			switch (subState) {
			case 1:
				posX2 = baseX2 << 8;
				posY2 = PlayScreen.instance.findGroundY();
				if (posY2 != -1) {
					setBase(PlayScreen.instance.baseX + 1280, 0);
				}
				clearFlag2(16);
				if (isLevelD()) {
					GameManager.shakeScreen(1);
				}
				break;
			case 2:
				LevelSegment.setImage(true);
				GameManager.refreshLevel();
				playAnimReset(12);
				break;
			case 3:
				GameManager.playSound(GameManager.randomRange(0, 2) + 71);
				// params[7] counts down but never below 0. Sub-state 19 reloads it to 5.
				if (params[7] > 0) {
					params[7]--;
				}
				if (params[12] > 0 && !hasFlag2(1)) {
					addFlag(1);
					params[12]--;
				}
				// The segment advances exactly once, when the charges drop to 2. At 0 the actor
				// switches to action state 2.
				if (params[12] == 2) {
					LevelSegment.selectNext();
				}
				if (params[12] <= 0) {
					setActionState(2);
					break;
				}
				playAnimLoop(14);
				break;
			case 4:
				setBase(PlayScreen.instance.baseX, 0);
				playAnim(1);
				params[4] = 0;
				break;
			case 5:
				clearMove();
				params[0] = 0;
				GameManager.playSound(70);
				playAnimLoop(2);
				break;
			case 6:
				playAnim(6);
				params[4] = 0;
				break;
			case 10:
				playAnimReset(3);
				break;
			case 11:
				removeFlag(1);
				params[0] = 0;
				GameManager.playSound(73);
				playAnimReset(9);
				break;
			case 12:
				GameManager.playSound(73);
				if (isLevelD()) {
					playAnimReset(11);
					break;
				}
				playAnimReset(10);
				break;
			case 13:
				playAnimReset(5);
				break;
			case 14:
				if (!isLevelD()) {
					playAnimReset(8);
				}
				break;
			case 15:
				// Sub-states 15 and 16 shift the actor by 400 (converted by toFixed) in opposite
				// directions, so a 15 followed by a 16 returns it to where it started.
				setX(posX2 + toFixed(400));
				playAnimReset(7);
				break;
			case 16:
				setX(posX2 - toFixed(400));
				params[4] = 0;
				playAnimReset(6);
				break;
			case 17:
				GameManager.playSound(74);
				playAnimReset(13);
				break;
			case 18:
				GameManager.playSound(70);
				playAnimReset(15);
				break;
			case 19:
				params[7] = 5;
				playAnim(6);
				break;
			case 25:
				playAnimReset(6);
				break;
			default:
				break;
			}
			break;
		case 23:
			switch (subState) {
			case 0:
				playAnimReset(8);
				break;
			case 1:
				clearMove();
				params[0] = 0;
				GameManager.playSound(73);
				playAnimReset(23);
				if (children[0] != null) {
					children[0].requestRefresh();
				}
				break;
			case 2:
				clearFlag2(2097152);
				playAnimReset(21);
				break;
			case 3:
				prepareFall();
				break;
			case 4:
				resetTimer();
				playAnimReset(20);
				addFlag(1);
				break;
			case 5:
				if (++capCounterC >= 2) {
					capCounterC = 2;
				}
				setFlag(2097152);
				setBaseX(-3072);
				playAnim(18);
				break;
			case 6:
				clearMove();
				setOffset(0, 2048);
				break;
			case 7:
				playAnimReset(6);
				clearFlag2(16);
				if (attrs[24] == 0) {
					healthMax = 150;
				} else {
					healthMax = attrs[24];
				}
				chaseRange = 100;
				cooldown = getFrameCount();
				break;
			case 8:
				playAnimReset(6);
				clearFlag2(16);
				healthMax = 70;
				chaseRange = 100;
				cooldown = getFrameCount();
				break;
			case 9:
				clearMove();
				GameManager.playSound(74);
				playAnimReset(24);
				break;
			case 20:
				clearFlag2(2097152);
				PlayScreen.instance.children[17] = null;
				break;
			case 21:
				playAnimReset(22);
				break;
			default:
				break;
			}
			break;
		case 25:
			switch (subState) {
			case 0:
				playAnim(10);
				break;
			case 1: {
				setFrameAction(31, 3);
				GameObject child = placeAt(13, 14, 9);
				child.restartAnimation(child.getAnimId(), -1, true);
				child.activeFlag = activeFlag;
				children[0] = child;
				break;
			}
			case 2:
				activate();
				playAnimReset(10);
				resetBase();
				break;
			case 3:
				setFrameAction(30, 4);
				break;
			case 4:
				removeFlag(64);
				GameManager.playSound(21);
				params[0]++;
				children[0].selectAnimation(10, -1);
				// Same pattern as type 3: params[0] is counted first, so sub-state 7 follows only
				// while fewer than two passes have happened.
				setFrameAction(10, isIdleReady() ? 7 : 5);
				break;
			case 5:
				activate();
				playAnimReset(10);
				break;
			case 6:
				// The bonus target is offered only outside game mode 7, tutorial, replay and demo,
				// on difficulty 0, and only on a retry or on a stage other than 93, 95, 97, 99 and
				// 101. Since difficulty is already 0, the inner difficulty test never decides
				// anything. Otherwise the actor and its child are removed.
				if (GameManager.gameMode != 7 && GameManager.bonusAvailable && !GameManager.isTutorial()
						&& !GameManager.isReplay() && !GameManager.isDemo() && PlayScreen.difficulty == 0
						&& (PlayScreen.difficulty != 0 || GameManager.retryCount != 0
								|| GameManager.levelInfo.id != 95 && GameManager.levelInfo.id != 93 && GameManager.levelInfo.id != 99
										&& GameManager.levelInfo.id != 101 && GameManager.levelInfo.id != 97)) {
					GameManager.targetPending = true;
				} else {
					requestRefresh();
					// Relies on children[0] having been set in sub-state 1.
					children[0].requestRefresh();
				}
				// Cleared on both paths, so only the first actor to reach this sub-state in a run
				// can raise the target.
				GameManager.bonusAvailable = false;
				activate();
				playAnim(10);
				break;
			case 7:
				selectAnimation(10, 3);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * True while fewer than two passes have been counted in params[0].
	 */
	private boolean isIdleReady() {
		return params[0] < 2;
	}

	/**
	 * Like isIdleReady, but only for actors whose attrs[5] is 2.
	 */
	private boolean isSecondaryReady() {
		return attrs[5] == 2 && params[0] < 2;
	}

	/**
	 * Hits the enemies and objects whose boxes overlap this actor's hit box.
	 */
	private void checkHits() {
		// The hit box is computed once and reused against every enemy and object.
		step(layerA, 0);
		int[] box = layerA;
		for (int i = 0; i < buttonCount; i++) {
			Actor enemy = (Actor) buttonEntities[i];
			if (enemy == null) {
				break;
			}
			// The enemy list is packed, so the first null entry ends the scan. A hit needs an idle
			// enemy (sub-state 0) of kind 0, 2, 3 or 4 that overlaps the hit box and stands inside
			// boundsRect.
			if ((enemy.attrs[7] == 0 || enemy.attrs[7] == 4 || enemy.attrs[7] == 2 || enemy.attrs[7] == 3)
					&& enemy.subState == 0 && rectsOverlap(enemy.bounds2, box)
					&& pointInRect(enemy.posX2, enemy.posY2, boundsRect)) {
				enemy.spawnChild(4, posX2, posY2, 14, 0, 0, 0);
				PlayScreen.instance.setHit(true);
				enemy.setActionState(1);
				enemy.performRandomAction();
			}
		}
		for (int i = 0; i < textCount; i++) {
			Actor other = (Actor) textEntities[i];
			if (other != null && other != this && !other.hasFlag(16)) {
				// layerB is shared scratch space and is overwritten for each object before its
				// tests.
				other.step(layerB, 0);
				int[] otherBox = layerB;
				// Objects already in sub-states 2 to 4 are skipped, so one that is already
				// reacting is not hit again.
				if (!other.hasFlag2(4) && !isRectEmpty(otherBox) && pointInRect(other.posX2, other.posY2, boundsRect)
						&& rectsOverlap(otherBox, box) && other.subState != 2 && other.subState != 3
						&& other.subState != 4) {
					other.addFlag(4);
					other.spawnChild(4, other.posX2, other.posY2, 14, 0, 0, -95);
					GameManager.playHitSound(56);
					// Only types outside this list are forced into sub-state 4. The listed types
					// still get the flag, effect and sound, but keep their own state.
					if (other.params[8] != 12 && other.params[8] != 13 && other.params[8] != 14
							&& other.params[8] != 8 && other.params[8] != 3 && other.params[8] != 25
							&& other.params[8] != 16 && other.params[8] != 6 && other.params[8] != 17
							&& other.params[8] != 20 && other.params[8] != 22 && other.params[8] != 18
							&& other.params[8] != 15 && other.params[8] != 11) {
						other.setActionState(4);
					}
				}
			}
		}
	}

	/**
	 * True for sub-states 12 to 19.
	 */
	private boolean isScriptedSubState() {
		boolean result;
		switch (subState) {
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
			result = true;
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

    /**
     * An Actor runs one behaviour, chosen by params[8] and staged by subState. Most states read
     * PlayScreen.instance without a null check, so that instance must exist while any Actor ticks.
     */

    // Per-frame behaviour: dispatches on the behaviour type in params[8], then on the current state
    private void updateAi() {
        // For sprite type spriteIds[26] in subState 1, sfx 34 plays on every frame where
        // hasMarker(2) holds, whatever the behaviour.
        if (subState == 1 && animation == GameManager.spriteIds[26] && hasMarker(2)) {
            GameManager.playSfx(34);
        }
        // Behaviours 3 and 25 leave their inner switch with break, so updateAttachments runs after
        // each of their states. Every other behaviour returns from inside its case.
        switch (params[8]) {
            case 0:
                switch (subState) {
                    case 0:
                        // In Java, >> binds looser than -, so this is (posX2 - centerX) >> 8. The
                        // arithmetic shift floors negative gaps. The radius scales with
                        // screenScale, multiplying before dividing: 800 at 75, 1600 at 150.
                        // Dividing first would reduce 800 / 75 to 10.
                        if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 800 / 75) {
                            if (attrs[23] == 2) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 500 / 75) {
                                    setActionState(5);
                                }
                            } else if (attrs[23] == 1) {
                                // Unlike the other sub-types, this radius is a fixed 500 and does
                                // not follow screenScale.
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= 500) {
                                    setActionState(8);
                                }
                            } else if (attrs[23] == 3) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 500 / 75) {
                                    setActionState(6);
                                }
                            } else {
                                int grounded;
                                // The actor counts as grounded when hasGroundBelow(false) holds or the tile
                                // one unit (256) below the feet, baseY included, is solid.
                                if (!hasGroundBelow(false) && !isSolidAt(posX2, posY2 + baseY + 256)) {
                                    grounded = 0;
                                } else {
                                    grounded = 1;
                                }
                                if (grounded == 0) {
                                    // While not grounded, baseY is held at 512 and applied each
                                    // frame. Once grounded, baseY is zeroed before the switch to
                                    // state 21, so no vertical offset is left set.
                                    baseY = 512;
                                    applyOffsets();
                                } else {
                                    baseY = 0;
                                }
                                if (grounded != 0) {
                                    setActionState(21);
                                }
                            }
                        }
                        return;
                    case 1: {
                        step(layerA, 1);
                        int[] hitRect = layerA;
                        // params[9] latches that the attack box was non-empty at some point in
                        // this state. Once it is set, the follow snap further down stops applying.
                        if (!isRectEmpty(hitRect)) {
                            params[9] = 1;
                        }
                        // params[0] limits the attack to one hit. It is set before the busy and
                        // shield tests, so a hit that is absorbed or ignored still uses up the
                        // attack.
                        if (params[0] == 0 && PlayScreen.instance.subState2 != 2 && PlayScreen.instance.subState2 != 9 && !PlayScreen.instance.isAirbornePhase() && !isRectEmpty(hitRect)
                                && rectsOverlap(PlayScreen.instance.bounds, hitRect)) {
                            params[0] = 1;
                            // Short-circuit order matters here. consumeShield runs only when the
                            // player is not busy; swapping the two tests would spend a shield on a
                            // hit that is ignored anyway.
                            if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                sendMinorAction(1);
                                // onAttack can move the player into subState2 9. This check reads
                                // the value afterwards, so it must stay after the call.
                                if (PlayScreen.instance.subState2 == 9) {
                                    PlayScreen player = PlayScreen.instance;
                                    PlayScreen.stunned = true;
                                }
                            }
                            return;
                        }
                        // (posX2 - player.posX2) >> 8 <= 50 also holds when the actor is behind
                        // the player. In both cases, while the player's subState2 is 1, the actor
                        // is placed 12800 (50 << 8) ahead of the player.
                        if (params[0] != 1 && params[9] != 1 && PlayScreen.instance.subState2 == 1 && posX2 - PlayScreen.instance.posX2 >> 8 <= 50) {
                            posX2 = PlayScreen.instance.posX2 + 12800;
                        }
                        return;
                    }
                    case 2:
                        checkHits();
                        checkDespawn();
                        return;
                    case 3:
                        updateAi2();
                        return;
                    case 4:
                        // snapToTile runs first. Offsets are applied only when a probe one unit
                        // below bounds2[3] or below the feet is solid, both taken at the next X,
                        // posX2 + baseX.
                        snapToTile(true);
                        if (isSolidAt(posX2 + baseX, bounds2[3] + 256) || isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            applyOffsets();
                        }
                        if (isFinished()) {
                            setActionState(21);
                        }
                        return;
                    case 5:
                        if (cooldown > 0) {
                            // healthMax moves toward chaseRange by the remaining gap divided by
                            // the frames left. Example: healthMax 100, chaseRange 180, cooldown 4
                            // gives +20 per frame: 120, 140, 160, 180. Integer division truncates
                            // toward zero, so a small gap can step by 0 until the divisor shrinks.
                            // The last step divides by 1, and the assignment afterwards sets the
                            // exact target.
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                            return;
                        }
                        healthMax = chaseRange;
                        setActionState(21);
                        return;
                    case 6:
                        if (cooldown > 0) {
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                            return;
                        }
                        // This is the same easing as state 5, except that frame is also set to 200
                        // when it ends.
                        layer = 200;
                        healthMax = chaseRange;
                        setActionState(21);
                        return;
                    case 8:
                        // Moves toward accelX at the current Y with step 3840 (15 << 8). The state
                        // changes once moveTowards reports true.
                        if (moveTowards(accelX, posY2, 3840)) {
                            setActionState(21);
                        }
                        return;
                    case 20:
                        // The actor is removed once it is more than 64 units left of baseX2.
                        if (posX2 >> 8 < baseX2 - 64) {
                            requestRefresh();
                        }
                        return;
                    case 21:
                        if (isInRangeOfPlayer()) {
                            setActionState(1);
                        }
                        return;
                    default:
                        return;
                }
            case 1:
                switch (subState) {
                    case 0: {
                        int dist = approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8);
                        // All three tests use strict comparisons, so a player centre exactly on
                        // bounds[3] counts as neither in the band nor below it.
                        int playerInBand = PlayScreen.instance.getCenterY() < bounds[3] && PlayScreen.instance.getCenterY() > bounds[1] ? 1 : 0;
                        int playerBelow = PlayScreen.instance.getCenterY() > bounds[3] ? 1 : 0;
                        int playerAbove = PlayScreen.instance.bounds2[3] < bounds[1] ? 1 : 0;
                        // The tests run in this order, so the in-band attack (radius 256) wins
                        // over the below attack (192) and the above attack (288). None of them
                        // fires during the player's airborne phase.
                        if (playerInBand != 0 && !PlayScreen.instance.isAirbornePhase() && dist <= 256) {
                            setActionState(1);
                            return;
                        }
                        if (playerBelow != 0 && !PlayScreen.instance.isAirbornePhase() && dist <= 192) {
                            setActionState(6);
                            return;
                        }
                        if (playerAbove != 0 && !PlayScreen.instance.isAirbornePhase() && dist <= 288) {
                            setActionState(7);
                        }
                        return;
                    }
                    case 1: {
                        step(layerA, 1);
                        int[] hitRect2 = layerA;
                        if (PlayScreen.instance.subState2 != 9 && !PlayScreen.instance.isAirbornePhase() && !isRectEmpty(hitRect2) && rectsOverlap(PlayScreen.instance.bounds, hitRect2)
                                && !PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                            // The hit runs tryPunch, resetCombo, handleKey(67), then
                            // addHealth(-1). No params[0] latch is used here, so the sequence runs
                            // on every frame the boxes overlap.
                            PlayScreen.instance.tryPunch();
                            PlayScreen.instance.resetCombo();
                            PlayScreen.handleKey(67);
                            PlayScreen.instance.addHealth(-1);
                        }
                        if (isFinished()) {
                            setActionState(3);
                        }
                        return;
                    }
                    case 2:
                        checkDespawn();
                        return;
                    case 4:
                        if (isFinished()) {
                            setActionState(1);
                        }
                        return;
                    case 6: {
                        step(layerA, 1);
                        int[] hitRect3 = layerA;
                        applyOffsets();
                        if (PlayScreen.instance.subState2 != 9 && !PlayScreen.instance.isAirbornePhase() && !isRectEmpty(hitRect3) && rectsOverlap(PlayScreen.instance.bounds, hitRect3)) {
                            setActionState(3);
                            PlayScreen.instance.tryPunch();
                            PlayScreen.instance.resetCombo();
                        }
                        if (posX2 >> 8 < baseX2 - 128) {
                            setActionState(8);
                        }
                        // The actor lands when the tile one unit below posY2 is neither 0 nor -1
                        // and the tile 32 units above (8192 = 32 << 8) is 0 or -1. Both effects
                        // spawn before the state changes.
                        int groundLeft = getTile(posX2, posY2 + 256);
                        getTile(posX2 + 256, posY2);
                        int groundRight = getTile(posX2, posY2 - 8192);
                        if (groundLeft != 0 && groundLeft != -1 && (groundRight == 0 || groundRight == -1)) {
                            spawnChild(13, posX2, posY2, 14, 1, 0, 0);
                            spawnChild(13, posX2, posY2, 14, 2, 0, 0);
                            setActionState(3);
                        }
                        return;
                    }
                    case 7: {
                        step(layerA, 1);
                        int[] hitRect4 = layerA;
                        applyOffsets();
                        if (PlayScreen.instance.subState2 != 9 && !PlayScreen.instance.isAirbornePhase() && !isRectEmpty(hitRect4) && rectsOverlap(PlayScreen.instance.bounds, hitRect4)) {
                            setActionState(9);
                            PlayScreen.instance.tryPunch();
                            PlayScreen.instance.resetCombo();
                        }
                        if (posX2 >> 8 < baseX2 - 128) {
                            setActionState(3);
                        }
                        return;
                    }
                    case 8:
                    case 9:
                        applyOffsets();
                        return;
                    default:
                        return;
                }
            case 3:
                // Every state below ends with break rather than return, so updateAttachments runs
                // after the state logic on every frame.
                switch (subState) {
                    case 0: {
                        // When getPackedLow() is 4, the entry test is skipped and only the offsets
                        // are applied.
                        if (getPackedLow() == 4) {
                            applyOffsets();
                            break;
                        }
                        // Entry needs a window right of baseX2 + 160. screenOffset must exceed
                        // getViewWidth() and stay below screenScale * 1300 / 65, which is 1300 at
                        // screenScale 65 and 1500 at 75.
                        int screenOffset = roundToTile(posX2) - (baseX2 + 160);
                        int fade = getViewWidth();
                        if (screenOffset > fade && screenOffset < GameManager.screenScale * 1300 / 65) {
                            if (attrs[23] == 4) {
                                setX(toFixed(baseX2 + getViewWidth() - 80));
                                setY(toFixed(baseY2 + 100));
                            } else {
                                // posX2 shifts by the gap between bounds[0] and toFixed(fade +
                                // baseX2). If the bounds move with posX2, this puts the left edge
                                // exactly there.
                                setX(posX2 - (bounds[0] - toFixed(fade + baseX2)));
                                setY(PlayScreen.instance.posY2);
                            }
                            setActionState(6);
                        }
                        break;
                    }
                    case 1:
                        alignTopLane();
                        break;
                    case 2:
                        // The child is refreshed and the slot nulled before updateDeath, so later
                        // checks in this behaviour see no child.
                        if (children[0] != null) {
                            children[0].requestRefresh();
                            children[0] = null;
                        }
                        checkDespawn();
                        break;
                    case 3:
                        alignTopLane();
                        break;
                    case 4:
                        setX(toFixed(baseX2 + getViewWidth() - 80));
                        // The 64 marker makes this block one-shot. addFlag(64) is the first step
                        // inside it, so the sound, the spawn and the child release do not repeat
                        // while the marker stays set.
                        if (!hasFlag2(64) && hasMarker(0)) {
                            addFlag(64);
                            GameManager.playSound(GameManager.randomInt(0, 2) + 41);
                            Actor sides = placeAt(24, 16, 25);
                            sides.activate();
                            sides.activeFlag = activeFlag;
                            sides.setPosition2(posX2 + scratchBox[0], posY2 + scratchBox[1]);
                            // The spawned piece starts with baseX -5120 (-20 << 8).
                            sides.setBaseX(-5120);
                            sides.setFlag(33554432);
                            if (children[0] != null) {
                                children[0].requestRefresh();
                                children[0] = null;
                            }
                        }
                        break;
                    case 5: {
                        // While anim 1 plays, X is pinned to the stop line. When it finishes, the
                        // actor switches to anim 14, reactivates and sets bit 1 of
                        // effectSprite.align, then starts moving on the same frame. effectSprite
                        // must be non-null at this point.
                        if (getAnimId() == 1) {
                            setX(toFixed(baseX2 + getViewWidth() - 80));
                            if (!isFinished()) {
                                break;
                            }
                            playAnim(14);
                            activate();
                            effectSprite.align |= 1;
                        }
                        // The X step per frame is baseSpeed plus 768 (3 << 8). When speedScaled is
                        // set, the 768 becomes speedPercent percent of 768: 1152 at 150, 384 at
                        // 50.
                        int newX = posX2 + toFixed(baseSpeed);
                        if (GameManager.speedScaled) {
                            newX += GameManager.speedPercent * 768 / 100;
                        } else {
                            newX += 768;
                        }
                        setX(newX);
                        // The actor is removed once its left edge, rounded to tiles, passes baseX2
                        // + getViewWidth().
                        if (roundToTile(bounds[0]) > baseX2 + getViewWidth()) {
                            requestRefresh();
                        }
                        break;
                    }
                    case 6: {
                        if (attrs[23] == 4) {
                            setX(posX2 + toFixed(baseSpeed));
                            followTopLane();
                            // Sub-type 4 drifts with baseSpeed and tracks the carrier's Y. It
                            // stops once within 29952 (117 << 8) of the player's Y.
                            if (Math.abs(posY2 - PlayScreen.instance.posY2) < 29952) {
                                setActionState(1);
                            }
                            break;
                        }
                        int newX = posX2 + toFixed(baseSpeed);
                        if (GameManager.speedScaled) {
                            // The scaled step is speedPercent percent of -1536 (6 << 8 leftward):
                            // -1536 at 100, -768 at 50. The division truncates toward zero.
                            newX += GameManager.speedPercent * -1536 / 100;
                        } else {
                            newX -= 1536;
                        }
                        setX(newX);
                        followTopLane();
                        int stopX = toFixed(baseX2 + getViewWidth() - 80);
                        // X is clamped to stopX, so the approach stops exactly on the line instead
                        // of passing it.
                        if (posX2 <= stopX) {
                            setX(stopX);
                            setActionState(1);
                        }
                        break;
                    }
                    case 7:
                        alignTopLane();
                        if (isFinished()) {
                            setActionState(1);
                        }
                        break;
                    default:
                        break;
                }
                syncChildPosition();
                return;
            case 5:
                switch (subState) {
                    case 0:
                        // The outer radius is 1300 while GameManager.engaged holds and 800
                        // otherwise. These radii do not scale with screenScale.
                        if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= (GameManager.engaged ? 1300 : 800)) {
                            if (attrs[23] == 4) {
                                // accelY (and accelX for sub-type 1) is rewritten on every
                                // in-range frame. States 7 and 10 therefore target the position
                                // held on the frame of the switch.
                                accelY = posY2;
                                int dist = approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8);
                                // When engaged, the inner radius equals the outer 1300, so the
                                // switch happens as soon as the outer test passes.
                                if (GameManager.engaged) {
                                    if (dist <= 1300) {
                                        setActionState(7);
                                    }
                                } else if (dist <= 700) {
                                    setActionState(7);
                                }
                            } else if (attrs[23] == 1) {
                                accelX = posX2;
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= 700) {
                                    setActionState(10);
                                }
                            } else if (attrs[23] == 3) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= 500) {
                                    setActionState(7);
                                }
                            } else if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= 500) {
                                setActionState(9);
                            }
                        }
                        return;
                    case 1: {
                        // States 1 and 5 hand over to each other every reloadFrames frames,
                        // reloading fireCounter each time. A counter already at zero or below on
                        // entry switches on the first frame.
                        fireCounter--;
                        if (fireCounter <= 0) {
                            fireCounter = reloadFrames;
                            setActionState(5);
                        }
                        // Unlike the melee states, step uses mode 0 here, and the hit test uses
                        // the player's bounds2.
                        step(layerA, 0);
                        int[] hitRect5 = layerA;
                        applyOffsets();
                        if (rectsOverlap(PlayScreen.instance.bounds2, hitRect5) && PlayScreen.instance.subState2 != 9 && !PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                            // When the player's packed high value is 2, setBaseY(-512) is skipped.
                            // Otherwise baseY is set before setState(9, 40).
                            if (PlayScreen.instance.getPackedHigh() == 2) {
                                PlayScreen.instance.setState(9, 40);
                            } else {
                                PlayScreen.instance.setBaseY(-512);
                                PlayScreen.instance.setState(9, 40);
                            }
                        }
                        return;
                    }
                    case 2:
                        checkHits();
                        checkDespawn();
                        return;
                    case 3:
                        applyOffsets();
                        checkHits();
                        if (isFinished()) {
                            setActionState(9);
                        }
                        return;
                    case 4:
                        applyOffsets();
                        if (isFinished()) {
                            setActionState(9);
                        }
                        return;
                    case 5: {
                        fireCounter--;
                        if (fireCounter <= 0) {
                            fireCounter = reloadFrames;
                            setActionState(1);
                        }
                        step(layerA, 0);
                        int[] hitRect6 = layerA;
                        applyOffsets();
                        if (rectsOverlap(PlayScreen.instance.bounds2, hitRect6) && PlayScreen.instance.subState2 != 9 && !PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                            if (PlayScreen.instance.getPackedHigh() == 2) {
                                PlayScreen.instance.setState(9, 40);
                            } else {
                                PlayScreen.instance.setBaseY(-512);
                                PlayScreen.instance.setState(9, 40);
                            }
                        }
                        return;
                    }
                    case 7:
                        if (moveTowards(posX2, accelY, 3840)) {
                            setActionState(9);
                        }
                        return;
                    case 8:
                        if (cooldown > 0) {
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                            return;
                        }
                        layer = 200;
                        healthMax = chaseRange;
                        setActionState(9);
                        return;
                    case 9: {
                        int playerInBand = PlayScreen.instance.getCenterY() < bounds[3] && PlayScreen.instance.getCenterY() > bounds[1] ? 1 : 0;
                        if (isInRangeOfPlayer() && playerInBand != 0) {
                            setActionState(11);
                        }
                        return;
                    }
                    case 10:
                        if (moveTowards(accelX, posY2, 3840)) {
                            setActionState(9);
                        }
                        return;
                    case 11: {
                        step(layerA, 1);
                        int[] hitRect7 = layerA;
                        applyOffsets();
                        step(layerB, 0);
                        if (isFinished()) {
                            setActionState(12);
                        }
                        // roundToTile is applied to each axis difference before approxDistance.
                        int diff = approxDistance(roundToTile(PlayScreen.instance.posX2 - posX2), roundToTile(PlayScreen.instance.posY2 - posY2));
                        // && binds tighter than ||, so coming within 32 triggers the hit even
                        // during the player's airborne phase. Only subState2 9 blocks both paths.
                        if ((!PlayScreen.instance.isAirbornePhase() && rectsOverlap(PlayScreen.instance.bounds2, hitRect7) || diff <= 32) && PlayScreen.instance.subState2 != 9) {
                            setActionState(6);
                            if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                PlayScreen.instance.tryPunch();
                                PlayScreen.instance.resetCombo();
                                PlayScreen.instance.addHealth(-1);
                                PlayScreen.handleKey(67);
                            }
                        }
                        return;
                    }
                    default:
                        return;
                }
            case 6: {
                int playerState = PlayScreen.instance.subState;
                PlayScreen player = PlayScreen.instance;
                // This runs before the state switch on every frame. While the player's subState is
                // 21, any non-dormant state is forced to 6.
                if (playerState == 21 && !isIdleState()) {
                    setActionState(6);
                }
                switch (subState) {
                    case 0: {
                        int dx = posX2 - PlayScreen.instance.posX2 >> 8;
                        int fade = getViewWidth();
                        if (dx <= 192) {
                            // + binds tighter than <<, so this is (baseX2 + fade + 64) << 8. Y is
                            // built the same way from half of GLLib.dZ().
                            posX2 = baseX2 + fade + 64 << 8;
                            posY2 = baseY2 + (GLLib.dZ() >> 1) << 8;
                            activate();
                            setActionState(1);
                        }
                        return;
                    }
                    case 1:
                        // The actor registers itself in slot 31 of the player's children on every
                        // frame of this state.
                        PlayScreen.instance.children[31] = this;
                        posY2 = baseY2 + (GLLib.dZ() >> 1) << 8;
                        applyOffsets();
                        // This is (baseX2 + 400 + 256) << 8, which is baseX2 + 656 in whole units.
                        // States 2 to 5 pin X to that line every frame.
                        if (posX2 <= baseX2 + 400 + 256 << 8) {
                            setActionState(2);
                        }
                        return;
                    case 2:
                        posX2 = baseX2 + 400 + 256 << 8;
                        posY2 = baseY2 + (GLLib.dZ() >> 1) << 8;
                        setActionState(3);
                        return;
                    case 3:
                        posX2 = baseX2 + 400 + 256 << 8;
                        posY2 = baseY2 + (GLLib.dZ() >> 1) << 8;
                        // phaseCounter counts down once per frame. The <= 0 test also ends a
                        // counter that started at zero or below.
                        phaseCounter--;
                        applyOffsets();
                        if (phaseCounter <= 0) {
                            PlayScreen.instance.finished = false;
                            setActionState(4);
                        }
                        return;
                    case 4:
                        posX2 = baseX2 + 400 + 256 << 8;
                        posY2 = baseY2 + (GLLib.dZ() >> 1) << 8;
                        if (isFinished()) {
                            // The child spawns 50 units (12800) left of and 100 units (25600) up
                            // from this actor, then is moved by -256.
                            createChild(152, 13, 6, posX2 - 12800, posY2 - 25600, 0).moveBy(-256, 0);
                            setActionState(5);
                        }
                        return;
                    case 5:
                        posX2 = baseX2 + 400 + 256 << 8;
                        posY2 = baseY2 + (GLLib.dZ() >> 1) << 8;
                        return;
                    case 6:
                        setBaseX(baseSpeed << 8);
                        applyOffsets();
                        return;
                    case 7:
                        applyOffsets();
                        if (!rectsOverlap(bounds, boundsRect)) {
                            setActionState(8);
                        }
                        return;
                    case 8:
                        // The actor is parked 80 units (20480 = 80 << 8) left of boundsRect[0], at
                        // the player's Y.
                        posX2 = boundsRect[0] - 20480;
                        posY2 = PlayScreen.instance.posY2;
                        return;
                    case 9:
                        posY2 = PlayScreen.instance.posY2;
                        applyOffsets();
                        // params[0] allows one kick per pass. The player's params[52] is set
                        // before tryKick runs.
                        if (params[0] == 0 && rectsOverlap(PlayScreen.instance.bounds2, bounds)) {
                            PlayScreen.instance.params[52] = 1;
                            PlayScreen.instance.tryKick();
                            PlayScreen.instance.resetCombo();
                            params[0] = 1;
                            setActionState(10);
                        }
                        // The actor is removed once its left edge passes boundsRect[2].
                        if (bounds[0] > boundsRect[2]) {
                            requestRefresh();
                        }
                        return;
                    case 10:
                        posY2 = PlayScreen.instance.posY2;
                        applyOffsets();
                        return;
                    case 11:
                        posY2 = PlayScreen.instance.posY2;
                        applyOffsets();
                        if (bounds[0] > boundsRect[2]) {
                            requestRefresh();
                        }
                        return;
                    case 12:
                        applyOffsets();
                        // The test uses the next X, posX2 + baseX, against (baseX2 + params[2]) <<
                        // 8 and snaps onto that line, so the actor never passes it.
                        if (posX2 + baseX <= baseX2 + params[2] << 8) {
                            posX2 = baseX2 + params[2] << 8;
                            setActionState(16);
                        }
                        return;
                    case 13:
                        applyOffsets();
                        if (posX2 >= baseX2 + GLLib.dY() + 100 << 8) {
                            // The trigger line sits 100 past dY, but 120 is stored, so state 16
                            // then pins X 20 units right of the trigger line.
                            params[2] = GLLib.dY() + 120;
                            setActionState(16);
                        }
                        return;
                    case 14:
                        applyOffsets();
                        if (posX2 + baseX <= baseX2 + params[2] << 8) {
                            posX2 = baseX2 + params[2] << 8;
                            setActionState(17);
                        }
                        return;
                    case 15:
                        applyOffsets();
                        if (posX2 >= baseX2 + GLLib.dY() + 100 << 8) {
                            params[2] = GLLib.dY() + 120;
                            setActionState(16);
                        }
                        return;
                    case 16:
                        posX2 = baseX2 + params[2] << 8;
                        return;
                    case 17:
                        posX2 = baseX2 + params[2] << 8;
                        posY2 = baseY2 + params[3] << 8;
                        // params[4] accumulates frameDelta. markHit runs on every frame from
                        // params[5] - 1000 until the exit, and the exit waits for params[5] *
                        // timeScale. Example: params[5] 3000 and timeScale 2 mark from 2000 until
                        // 6000.
                        params[4] += GameManager.frameDelta;
                        if (params[5] - params[4] < 1000) {
                            PlayScreen.instance.markHit(this);
                        }
                        if (params[4] >= params[5] * GameManager.timeScale) {
                            params[4] = 0;
                            setActionState(18);
                            clearFlag2(67108864);
                        }
                        return;
                    case 18:
                        posY2 = baseY2 + params[3] << 8;
                        posX2 = baseX2 + params[2] << 8;
                        if (getFrameIndex() == 6) {
                            Actor cake = createChild(155, 16, 29, posX2 - 12800, posY2 - 25600, 0);
                            cake.setFlag(128);
                            cake.setFlag(4);
                            // The child is aimed at the player's position at spawn time, 280 units
                            // ahead on X (71680 = 280 << 8).
                            cake.params[0] = PlayScreen.instance.posX2 + 71680;
                            cake.params[1] = PlayScreen.instance.posY2;
                            // params[6] drops by one per spawn and the exit needs it to equal
                            // exactly 0. It must be positive on entry, or the 17/18 loop never
                            // ends through this test.
                            params[6]--;
                            if (params[6] == 0) {
                                setActionState(15);
                            } else {
                                setActionState(17);
                            }
                        }
                        return;
                    case 19:
                        applyOffsets();
                        if (posX2 >= baseX2 + GLLib.dY() + 100 << 8) {
                            params[2] = GLLib.dY() + 120;
                            requestRefresh();
                            activeBoss = null;
                        }
                        return;
                    default:
                        return;
                }
            }
            case 7:
                switch (subState) {
                    case 0:
                        if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 800 / 75) {
                            if (attrs[23] == 2) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 500 / 75) {
                                    setActionState(7);
                                }
                            } else if (attrs[23] == 3) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 500 / 75) {
                                    setActionState(8);
                                }
                            } else if (hasGroundBelow(false) || isSolidAt(posX2, posY2 + baseY + 256)) {
                                setActionState(5);
                            } else {
                                // When a segment lies one unit below, the actor slides by -3072
                                // (12 << 8), sets its feet one unit above the segment's height at
                                // posX2, and clears vertical motion. With no segment it switches
                                // to state 6.
                                int idx = findSegmentAt(posX2, posY2 + 256);
                                if (idx >= 0) {
                                    setBase(-3072, 0);
                                    posY2 = evaluateSegment(idx, posX2) - 256;
                                    clearVerticalMove();
                                } else {
                                    setActionState(6);
                                }
                                applyOffsets();
                            }
                        }
                        return;
                    case 1: {
                        step(layerA, 1);
                        int[] rect = layerA;
                        if (!isRectEmpty(rect)) {
                            params[9] = 1;
                        }
                        if (params[0] == 0 && PlayScreen.instance.subState2 != 2 && PlayScreen.instance.subState2 != 9 && !PlayScreen.instance.isAirbornePhase() && !isRectEmpty(rect)
                                && rectsOverlap(PlayScreen.instance.bounds, rect)) {
                            params[0] = 1;
                            if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                sendMinorAction(1);
                            }
                            return;
                        }
                        if (params[0] != 1 && params[9] != 1 && PlayScreen.instance.subState2 == 1 && posX2 - PlayScreen.instance.posX2 >> 8 <= 50) {
                            posX2 = PlayScreen.instance.posX2 + 12800;
                        }
                        return;
                    }
                    case 2:
                        checkHits();
                        checkDespawn();
                        return;
                    case 3:
                        updateAi2();
                        return;
                    case 4:
                        snapToTile(true);
                        if (isSolidAt(posX2 + baseX, bounds2[3] + 256) || isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            applyOffsets();
                        }
                        if (isFinished()) {
                            setActionState(21);
                        }
                        return;
                    case 5:
                        snapToTile(true);
                        if (isSolidAt(posX2 + baseX, bounds2[3] + 256) || isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            applyOffsets();
                        }
                        if (isInRangeOfPlayer()) {
                            setActionState(1);
                        }
                        if (!isVisible()) {}
                        return;
                    case 6:
                        applyOffsets();
                        if (hasGroundBelow(false) || isSolidAt(posX2, posY2 + baseY + 256)) {
                            snapToGround();
                            setActionState(5);
                        }
                        return;
                    case 7: {
                        if (cooldown > 0) {
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                            return;
                        }
                        healthMax = chaseRange;
                        if (hasGroundBelow(false) || isSolidAt(posX2, posY2 + baseY + 256)) {
                            setActionState(5);
                            return;
                        }
                        int idx = findSegmentAt(posX2, posY2 + 256);
                        if (idx >= 0) {
                            setBase(-3072, 0);
                            posY2 = evaluateSegment(idx, posX2) - 256;
                            clearVerticalMove();
                            return;
                        }
                        setActionState(6);
                        return;
                    }
                    case 8: {
                        if (cooldown > 0) {
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                            return;
                        }
                        layer = 200;
                        healthMax = chaseRange;
                        if (hasGroundBelow(false) || isSolidAt(posX2, posY2 + baseY + 256)) {
                            setActionState(5);
                            return;
                        }
                        int idx2 = findSegmentAt(posX2, posY2 + 256);
                        if (idx2 >= 0) {
                            setBase(-3072, 0);
                            posY2 = evaluateSegment(idx2, posX2) - 256;
                            clearVerticalMove();
                            return;
                        }
                        setActionState(6);
                        return;
                    }
                    case 21:
                        if (isInRangeOfPlayer()) {
                            setActionState(1);
                        }
                        return;
                    default:
                        return;
                }
            case 8:
                switch (subState) {
                    case 0:
                        // This behaviour waits until its own position lies inside boundsRect
                        // rather than using a player distance.
                        if (pointInRect(posX2, posY2, boundsRect)) {
                            if (attrs[23] == 2) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 500 / 75) {
                                    setActionState(7);
                                }
                            } else if (attrs[23] == 3) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 500 / 75) {
                                    setActionState(8);
                                }
                            } else if (hasGroundBelow(false) || isSolidAt(posX2, posY2 + baseY + 256)) {
                                // This radius is 550 scaled by screenScale / 75. The landing test
                                // in state 6 uses a fixed 550.
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 550 / 75) {
                                    setActionState(9);
                                }
                            } else {
                                int idx = findSegmentAt(posX2, posY2 + 256);
                                if (idx >= 0) {
                                    setBase(-3072, 0);
                                    posY2 = evaluateSegment(idx, posX2) - 256;
                                    clearVerticalMove();
                                } else {
                                    setActionState(6);
                                }
                                applyOffsets();
                            }
                        }
                        return;
                    case 1: {
                        step(layerA, 1);
                        int[] rect = layerA;
                        if (!isRectEmpty(rect)) {
                            params[9] = 1;
                        }
                        if (params[0] == 0 && PlayScreen.instance.subState2 != 2 && PlayScreen.instance.subState2 != 9 && !PlayScreen.instance.isAirbornePhase() && !isRectEmpty(rect)
                                && rectsOverlap(PlayScreen.instance.bounds, rect)) {
                            params[0] = 1;
                            if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                sendMinorAction(1);
                            }
                            return;
                        }
                        if (params[0] != 1 && params[9] != 1 && PlayScreen.instance.subState2 == 1 && posX2 - PlayScreen.instance.posX2 >> 8 <= 50) {
                            posX2 = PlayScreen.instance.posX2 + 12800;
                        }
                        return;
                    }
                    case 2:
                        checkHits();
                        checkDespawn();
                        return;
                    case 3:
                        updateAi2();
                        return;
                    case 4:
                        snapToTile(true);
                        if (isSolidAt(posX2 + baseX, bounds2[3] + 256) || isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            applyOffsets();
                        }
                        if (isFinished()) {
                            setActionState(21);
                        }
                        return;
                    case 5: {
                        snapToTile(true);
                        int foundObstacle;
                        // foundObstacle is 1 when either probe below the next X is solid. With
                        // neither, the actor switches to 10. isInRangeOfPlayer is tested after
                        // that, so state 1 is the last request when both apply.
                        if (!isSolidAt(posX2 + baseX, bounds2[3] + 256) && !isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            foundObstacle = 0;
                        } else {
                            foundObstacle = 1;
                        }
                        if (foundObstacle != 0) {
                            applyOffsets();
                        }
                        if (foundObstacle == 0) {
                            setActionState(10);
                        }
                        if (isInRangeOfPlayer()) {
                            setActionState(1);
                        }
                        // While not visible, the actor is removed once it is more than 832 units
                        // (800 + 32) right of baseX2.
                        if (!isVisible() && posX2 >> 8 > baseX2 + 800 + 32) {
                            requestRefresh();
                        }
                        return;
                    }
                    case 6:
                        applyOffsets();
                        // Landing needs ground at the current X and a solid tile below the next X.
                        if ((hasGroundBelow(false) || isSolidAt(posX2, posY2 + baseY + 256)) && isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            snapToGround();
                            if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= 550) {
                                setActionState(9);
                            }
                        }
                        return;
                    case 7: {
                        if (cooldown > 0) {
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                            return;
                        }
                        healthMax = chaseRange;
                        if (hasGroundBelow(false) || isSolidAt(posX2, posY2 + baseY + 256)) {
                            setActionState(5);
                            return;
                        }
                        int idx3 = findSegmentAt(posX2, posY2 + 256);
                        if (idx3 >= 0) {
                            setBase(-3072, 0);
                            posY2 = evaluateSegment(idx3, posX2) - 256;
                            clearVerticalMove();
                            return;
                        }
                        setActionState(6);
                        return;
                    }
                    case 8: {
                        if (cooldown > 0) {
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                            return;
                        }
                        layer = 200;
                        healthMax = chaseRange;
                        if (hasGroundBelow(false) || isSolidAt(posX2, posY2 + baseY + 256)) {
                            setActionState(5);
                            return;
                        }
                        int idx4 = findSegmentAt(posX2, posY2 + 256);
                        if (idx4 >= 0) {
                            setBase(-3072, 0);
                            posY2 = evaluateSegment(idx4, posX2) - 256;
                            clearVerticalMove();
                            return;
                        }
                        setActionState(6);
                        return;
                    }
                    case 10:
                        applyOffsets();
                        if ((hasGroundBelow(false) || isSolidAt(posX2, posY2 + baseY + 256)) && isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            snapToGround();
                            setActionState(5);
                        }
                        return;
                    case 20:
                        if (posX2 >> 8 < baseX2 - 64) {
                            requestRefresh();
                        }
                        return;
                    case 21:
                        if (isInRangeOfPlayer()) {
                            setActionState(1);
                        }
                        return;
                    default:
                        return;
                }
            case 11:
                updatePursuer();
                applyOffsets();
                return;
            case 13:
                // While the HUD is visible or the actor is inside boundsRect, children[0] is asked
                // to refresh on each frame. The reference itself is kept.
                if ((Hud.current != null || pointInRect(posX2, posY2, boundsRect)) && children[0] != null) {
                    children[0].requestRefresh();
                }
                switch (subState) {
                    case 0:
                        // The launcher is created only while capCounterB is zero or below. When
                        // posX is 1600 or more, the frame ends before the boundsRect check.
                        if (capCounterB <= 0) {
                            computeScreenPos();
                            if (posX >= 1600) {
                                return;
                            }
                            if (children[0] == null) {
                                children[0] = createLauncher(this);
                            }
                        }
                        if (pointInRect(posX2, posY2, boundsRect)) {
                            setActionState(7);
                        }
                        return;
                    case 2:
                        checkHits();
                        checkDespawn();
                        return;
                    case 3:
                        applyOffsets();
                        checkHits();
                        return;
                    case 4:
                        setActionState(5);
                        return;
                    case 5: {
                        // baseY is kept within about ±3840 (15 << 8) by pushing back 512 on each
                        // frame it is past either bound.
                        if (baseY >= 3840) {
                            moveBy(0, -512);
                        }
                        if (baseY <= -3840) {
                            moveBy(0, 512);
                        }
                        applyOffsets();
                        int distB = approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8);
                        if (PlayScreen.instance.getCenterY() < bounds[3]) {
                            PlayScreen player = PlayScreen.instance;
                        }
                        PlayScreen player = PlayScreen.instance;
                        PlayScreen player2 = PlayScreen.instance;
                        // The dive starts within 576, and only while posY2 is positive.
                        if (distB <= 576 && posY2 > 0) {
                            setActionState(8);
                        }
                        return;
                    }
                    case 6:
                        // The actor returns to state 5 once posY2 reaches the player's Y less
                        // 56320 (220 << 8).
                        if (posY2 >= PlayScreen.instance.posY2 - 56320) {
                            setActionState(5);
                        }
                        applyOffsets();
                        return;
                    case 7:
                        // This radius is 555 scaled by screenScale / 75, which is 555 at 75.
                        if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 555 / 75) {
                            setActionState(10);
                        }
                        return;
                    case 8: {
                        // The target lies 400 units (102400) right of and 50 units (12800) below
                        // the player, in posX2 units.
                        int targetX = PlayScreen.instance.posX2 + 102400;
                        int targetY = PlayScreen.instance.posY2 + 12800;
                        int angle = GLLib.x(targetX - posX2, targetY - posY2);
                        setBaseY((baseX - PlayScreen.instance.baseX) * GLLib.aY(angle) / GLLib.aZ(angle));
                        step(layerA, 1);
                        int[] layerABox = layerA;
                        applyOffsets();
                        if (PlayScreen.instance.subState2 != 9 && !PlayScreen.instance.isAirbornePhase() && !isRectEmpty(layerABox) && rectsOverlap(PlayScreen.instance.bounds, layerABox)
                                && !PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                            sendAction(1, true, false);
                        }
                        // The axis used is the one where GLLib.be ranks baseX or baseY larger. The
                        // dive ends once be of the remaining gap to the target on that axis is no
                        // more than be of that axis's value.
                        if (GLLib.be(baseX) > GLLib.be(baseY) && GLLib.be(posX2 - targetX) <= GLLib.be(baseX)
                                || GLLib.be(baseX) <= GLLib.be(baseY) && GLLib.be(posY2 - targetY) <= GLLib.be(baseY)) {
                            setActionState(10);
                        }
                        return;
                    }
                    case 9: {
                        applyOffsets();
                        step(layerA, 1);
                        int[] hitRectE = layerA;
                        applyOffsets();
                        // Flag 1 makes this one hit per pass. It is set before the busy and shield
                        // tests, so a blocked hit still counts.
                        if (!hasFlag2(1) && PlayScreen.instance.subState2 != 9 && !isRectEmpty(hitRectE) && rectsOverlap(PlayScreen.instance.bounds2, hitRectE)) {
                            addFlag(1);
                            if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                sendAction(1, true, false);
                            }
                        }
                        // The actor and its launcher are removed once the actor is more than 512
                        // units left of baseX2.
                        if (posX2 >> 8 < baseX2 - 512) {
                            if (children[0] != null) {
                                children[0].requestRefresh();
                            }
                            requestRefresh();
                        }
                        return;
                    }
                    case 10:
                        applyOffsets();
                        return;
                    default:
                        return;
                }
            case 14:
                switch (subState) {
                    case 0:
                        // Sub-types 2 and 3 never start from this state. The others wait for
                        // ground, then switch to state 1.
                        if (pointInRect(posX2, posY2, boundsRect) && attrs[23] != 2 && attrs[23] != 3) {
                            int grounded;
                            if (!hasGroundBelow(false) && !isSolidAt(posX2, posY2 + baseY + 256)) {
                                grounded = 0;
                            } else {
                                grounded = 1;
                            }
                            if (grounded == 0) {
                                baseY = 512;
                                applyOffsets();
                            } else {
                                baseY = 0;
                            }
                            if (grounded != 0) {
                                setActionState(1);
                            }
                        }
                        return;
                    case 1:
                        // This radius is a fixed 600 and does not scale with screenScale.
                        if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= 600) {
                            setActionState(4);
                        }
                        return;
                    case 2:
                        checkHits();
                        checkDespawn();
                        return;
                    case 3:
                        updateAi2();
                        return;
                    case 5: {
                        // delayCounter falls on every frame. The decision below runs only while
                        // the actor is not visible.
                        delayCounter--;
                        snapToTile(true);
                        int foundObstacle;
                        if (!isSolidAt(posX2 + baseX, bounds2[3] + 256) && !isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            foundObstacle = 0;
                        } else {
                            foundObstacle = 1;
                        }
                        if (foundObstacle != 0) {
                            applyOffsets();
                        }
                        if (foundObstacle == 0) {
                            setActionState(8);
                        }
                        PlayScreen player = PlayScreen.instance;
                        PlayScreen player2 = PlayScreen.instance;
                        if (!PlayScreen.instance.isAirbornePhase()) {
                            PlayScreen player3 = PlayScreen.instance;
                            int scale = GameManager.screenScale;
                        }
                        if (!isVisible()) {
                            if (posX2 >> 8 > baseX2 + GLLib.dY() + 32) {
                                requestRefresh();
                            }
                            if (delayCounter <= 0) {
                                // GLLib.v(0, 100) is compared with attrs[15]. At or below it,
                                // effect 9 is created 15 units up and state 7 follows; otherwise
                                // state 6 follows.
                                short fireChance = attrs[15];
                                if (GLLib.v(0, 100) <= fireChance) {
                                    createEffect(9, 0, 0, flags, posX2 >> 8, (posY2 >> 8) - 15);
                                    setActionState(7);
                                } else {
                                    setActionState(6);
                                }
                            }
                        }
                        return;
                    }
                    case 6:
                        if (isFinished()) {
                            setActionState(7);
                            return;
                        }
                        if (getFrameIndex() == 3) {
                            // A child spawns on each frame the animation shows frame 3, 58 units
                            // (14848) left of this actor, and it shares activeFlag.
                            createChild(157, 26, 44, posX2 - 14848, posY2, 0).activeFlag = activeFlag;
                        }
                        return;
                    case 7: {
                        applyOffsets();
                        if (cooldown > 0) {
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                        } else {
                            healthMax = chaseRange;
                        }
                        int scrSpace = 0;
                        // The extra term is skipped when currentFade is zero or below, which
                        // avoids a division by zero, and when it is exactly 100, where the term
                        // would be 0. Example: dZ 480 at currentFade 50 gives 480 * 100 / 50 - 480
                        // = 480.
                        if (GameObject.currentFade > 0 && GameObject.currentFade != 100) {
                            GLLib.dY();
                            GLLib.dY();
                            scrSpace = GLLib.dZ() * 100 / GameObject.currentFade - GLLib.dZ();
                        }
                        // This is (scrSpace + baseY2 + dZ) << 8, since the shift applies after the
                        // additions. The actor is removed once posY2 reaches it.
                        if (posY2 >= scrSpace + (baseY2 + GLLib.dZ()) << 8) {
                            requestRefresh();
                        }
                        return;
                    }
                    case 8:
                        applyOffsets();
                        if ((hasGroundBelow(false) || isSolidAt(posX2, posY2 + baseY + 256)) && isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            snapToGround();
                            setActionState(5);
                        }
                        return;
                    default:
                        return;
                }
            case 15:
                if (pointInRect(posX2, posY2, boundsRect) && children[0] != null) {
                    children[0].requestRefresh();
                }
                switch (subState) {
                    case 0:
                        // This uses the same launcher gate as behaviour 13, but reads capCounterA.
                        if (capCounterA <= 0) {
                            computeScreenPos();
                            if (posX >= 1600) {
                                return;
                            }
                            if (children[0] == null) {
                                children[0] = createLauncher(this);
                            }
                        }
                        if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 555 / 75) {
                            if (attrs[23] == 2) {
                                PlayScreen player = PlayScreen.instance;
                                PlayScreen player2 = PlayScreen.instance;
                            } else if (attrs[23] == 3) {
                                PlayScreen player = PlayScreen.instance;
                                PlayScreen player2 = PlayScreen.instance;
                            } else if (hasGroundBelow(false) || isSolidAt(posX2, posY2 + baseY + 256)) {
                                setActionState(9);
                            } else {
                                int idx8 = findSegmentAt(posX2, posY2 + 256);
                                if (idx8 >= 0) {
                                    setBase(-3072, 0);
                                    posY2 = evaluateSegment(idx8, posX2) - 256;
                                    clearVerticalMove();
                                } else {
                                    setActionState(6);
                                }
                                applyOffsets();
                            }
                        }
                        return;
                    case 2:
                        if (children[0] != null) {
                            children[0].requestRefresh();
                        }
                        checkDespawn();
                        return;
                    case 5:
                        applyOffsets();
                        snapToTile(true);
                        // Unlike the other walk states, this probe uses posY2 + 256 rather than
                        // bounds2[3].
                        if (isSolidAt(posX2 + baseX, posY2 + 256) || isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            applyOffsets();
                        }
                        if (!isVisible()) {
                            step(layerA, 1);
                            int[] hitRect8 = layerA;
                            if (!hasFlag2(1) && PlayScreen.instance.subState2 != 9 && !isRectEmpty(hitRect8) && rectsOverlap(PlayScreen.instance.bounds2, hitRect8)) {
                                addFlag(1);
                                if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                    sendMinorAction(1);
                                }
                            }
                            if (posX2 >> 8 < baseX2 - 512) {
                                if (children[0] != null) {
                                    children[0].requestRefresh();
                                }
                                requestRefresh();
                            }
                        }
                        return;
                    case 6:
                        applyOffsets();
                        if (hasGroundBelow(false) || isSolidAt(posX2, posY2 + baseY + 256)) {
                            snapToGround();
                            setActionState(5);
                        }
                        return;
                    default:
                        return;
                }
            case 16:
                // This is re-evaluated on every frame. World 4, zone 0, level 1 turns altBoss on
                // and level 2 turns it off; other levels keep the last value.
                if (GameManager.currentWorld == 4 && GameManager.currentZone == 0 && GameManager.currentLevel == 1) {
                    GameManager.altBoss = true;
                }
                if (GameManager.currentWorld == 4 && GameManager.currentZone == 0 && GameManager.currentLevel == 2) {
                    GameManager.altBoss = false;
                }
                switch (subState) {
                    case 0: {
                        int dx = posX2 - PlayScreen.instance.posX2 >> 8;
                        int fade = getViewWidth();
                        if (dx <= 192) {
                            posX2 = baseX2 + fade + 64 << 8;
                            posY2 = baseY2 + (GLLib.dZ() >> 1) << 8;
                            activate();
                            setActionState(1);
                        }
                        return;
                    }
                    case 1:
                        posY2 = baseY2 + (GLLib.dZ() >> 1) << 8;
                        applyOffsets();
                        // Arrival is 10 units right of the baseX2 + fade - 80 line. The states
                        // below then pin X 40 units left of that line.
                        if (posX2 <= toFixed(baseX2 + getViewWidth() - 80 + 10)) {
                            setActionState(2);
                        }
                        return;
                    case 2:
                        setX(toFixed(baseX2 + getViewWidth() - 80 - 40));
                        posY2 = baseY2 + (GLLib.dZ() >> 1) << 8;
                        return;
                    case 4:
                        setX(toFixed(baseX2 + getViewWidth() - 80 - 40));
                        if (isFinished()) {
                            GameManager.playSound(GameManager.randomInt(0, 2) + 41);
                            // With altBoss, params[7] below 5 fires burst 2, otherwise burst 1.
                            // Without altBoss, params[7] above 3 gives spawnEnemies(0, 2), 2 or 3
                            // gives (1, 3), and 1 or less gives (2, 3).
                            if (GameManager.altBoss) {
                                if (params[7] < 5) {
                                    spawnLaneEnemies(2);
                                } else {
                                    spawnLaneEnemies(1);
                                }
                            } else if (params[7] > 3) {
                                spawnEnemies(0, 2);
                            } else if (params[7] > 1 && params[7] <= 3) {
                                spawnEnemies(1, 3);
                            } else {
                                spawnEnemies(2, 3);
                            }
                            setActionState(10);
                        }
                        return;
                    case 5:
                        setX(toFixed(baseX2 + getViewWidth() - 80 - 40));
                        if (isFinished()) {
                            // params[7] of 3 or 1 parks the actor: 15000 goes into params[6], and
                            // the actor and children[0] are deactivated. children[0] is used
                            // without a null check, so it must exist here.
                            if (params[7] != 3 && params[7] != 1) {
                                setActionState(11);
                            } else {
                                params[6] = 15000;
                                deactivate();
                                children[0].deactivate();
                                setActionState(12);
                            }
                        }
                        return;
                    case 6:
                        setX(toFixed(baseX2 + getViewWidth() - 80 - 40));
                        posY2 = baseY2 + (GLLib.dZ() >> 1) << 8;
                        // Two timers run here. params[4] counts up to params[5] for the next shot,
                        // and params[6] counts down the whole phase. Without altBoss, markHit runs
                        // from params[5] - 1000 onward.
                        params[4] += GameManager.frameDelta;
                        params[6] -= GameManager.frameDelta;
                        if (params[5] - params[4] < 1000 && !GameManager.altBoss) {
                            PlayScreen.instance.markHit(this);
                        }
                        if (params[4] >= params[5]) {
                            params[4] = 0;
                            setActionState(7);
                            clearFlag2(67108864);
                        }
                        return;
                    case 7:
                        setX(toFixed(baseX2 + getViewWidth() - 80 - 40));
                        posY2 = baseY2 + (GLLib.dZ() >> 1) << 8;
                        // On frame 6 a child is aimed 280 units ahead of the player. altBoss, a
                        // visible HUD or disabled attacks skip the spawn, but the frame still
                        // takes time from params[6].
                        if (getFrameIndex() == 6) {
                            if (!GameManager.altBoss && Hud.current == null && GameManager.attacksEnabled) {
                                Actor cake2 = createChild(155, 16, 29, posX2 - 12800, posY2 - 25600, 0);
                                cake2.params[0] = PlayScreen.instance.posX2 + 71680;
                                cake2.params[1] = PlayScreen.instance.posY2;
                                cake2.setFlag(128);
                                cake2.setFlag(4);
                            }
                            params[6] -= GameManager.frameDelta;
                            if (params[6] <= 0) {
                                if (GameManager.altBoss) {
                                    clearFlag2(16);
                                }
                                setActionState(15);
                            } else {
                                setActionState(6);
                            }
                        }
                        return;
                    case 8:
                        setX(toFixed(baseX2 + getViewWidth() - 80 - 40));
                        posY2 = PlayScreen.instance.posY2;
                        params[4] += GameManager.frameDelta;
                        if (params[5] - params[4] < 1000) {
                            PlayScreen.instance.markHit(this);
                        }
                        if (params[4] >= params[5]) {
                            params[4] = 0;
                            setActionState(9);
                            clearFlag2(67108864);
                        }
                        return;
                    case 9:
                        setX(toFixed(baseX2 + getViewWidth() - 80 - 40));
                        posY2 = PlayScreen.instance.posY2;
                        // A child spawns every second frame. params[6] drops by one per spawn and
                        // the exit needs exactly 0, so it must be positive on entry.
                        if (GameManager.frameCount % 2 == 0) {
                            createChild(157, 16, 29, posX2, posY2, 0);
                            params[6]--;
                            if (params[6] == 0) {
                                setActionState(8);
                            }
                        }
                        return;
                    case 10:
                        setX(toFixed(baseX2 + getViewWidth() - 80 - 40));
                        // Y moves toward baseY2 + targetPos[1] * 100 / currentFade by at most 1024
                        // (4 << 8) per frame, and currentFade must be nonzero here. Example:
                        // targetPos[1] 60 at currentFade 50 gives baseY2 + 120. The state ends
                        // within 10 units of that.
                        posY2 = GameManager.clamp(toFixed(baseY2 + targetPos[1] * 100 / GameObject.currentFade) - posY2, -1024, 1024) + posY2;
                        if (Math.abs(posY2 - toFixed(baseY2 + targetPos[1] * 100 / GameObject.currentFade)) < toFixed(10)) {
                            setActionState(11);
                        }
                        return;
                    case 11:
                        setX(toFixed(baseX2 + getViewWidth() - 80 - 40));
                        // A negative params[11] is clamped to 0, so zero and below both end this
                        // state.
                        if (params[11] <= 0) {
                            params[11] = 0;
                        }
                        if (params[11] == 0) {
                            // With altBoss and params[7] above 1, decrementTimer runs before the
                            // deactivation.
                            if (GameManager.altBoss && params[7] > 1) {
                                resetTimer();
                            }
                            deactivate();
                            params[6] = 15000;
                            setActionState(12);
                        }
                        return;
                    case 12:
                        // With altBoss, the actor keeps moving while X is at most 80 units right
                        // of baseX2 + fade; otherwise X stays pinned. When GameManager.engaged
                        // turns false it switches to 13, and with altBoss it also sets flag 16
                        // first.
                        if (GameManager.altBoss) {
                            if (posX2 <= toFixed(baseX2 + getViewWidth() + 80)) {
                                applyOffsets();
                            }
                        } else {
                            setX(toFixed(baseX2 + getViewWidth() - 80 - 40));
                        }
                        if (!GameManager.engaged) {
                            if (GameManager.altBoss) {
                                setFlag(16);
                            }
                            setActionState(13);
                        }
                        return;
                    case 13:
                        posY2 = baseY2 + (GLLib.dZ() >> 1) << 8;
                        applyOffsets();
                        if (posX2 <= toFixed(baseX2 + getViewWidth() - 80 - 40)) {
                            setActionState(6);
                        }
                        return;
                    case 14:
                        applyOffsets();
                        if (!rectsOverlap(bounds, boundsRect)) {
                            requestRefresh();
                        }
                        return;
                    case 15:
                        // With altBoss, the actor drifts while at or right of the pinned X and is
                        // clamped back otherwise. It waits for engaged before switching to 2.
                        if (GameManager.altBoss) {
                            if (posX2 >= toFixed(baseX2 + getViewWidth() - 80 - 40)) {
                                applyOffsets();
                            } else {
                                setX(toFixed(baseX2 + getViewWidth() - 80 - 40));
                            }
                        } else {
                            setX(toFixed(baseX2 + getViewWidth() - 80 - 40));
                        }
                        if (GameManager.engaged) {
                            setActionState(2);
                        }
                        return;
                    default:
                        return;
                }
            case 17:
                switch (subState) {
                    case 0:
                        if (pointInRect(posX2, posY2, boundsRect)) {
                            // Flag 2097152 is set on every frame the actor is inside boundsRect.
                            setFlag(2097152);
                            if (attrs[23] == 2) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 500 / 75) {
                                    setActionState(7);
                                }
                            } else if (attrs[23] == 3) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 500 / 75) {
                                    setActionState(8);
                                }
                            } else if (hasGroundBelow(false) || isSolidAt(posX2, posY2 + baseY + 256)) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 500 / 75) {
                                    setActionState(13);
                                }
                            } else {
                                int idx = findSegmentAt(posX2, posY2 + 256);
                                if (idx >= 0) {
                                    setBase(-3072, 0);
                                    posY2 = evaluateSegment(idx, posX2) - 256;
                                    clearVerticalMove();
                                } else {
                                    setActionState(8);
                                }
                                applyOffsets();
                            }
                        }
                        return;
                    case 1:
                        if (isInRangeOfPlayer()) {
                            setActionState(6);
                        }
                        return;
                    case 2:
                        checkHits();
                        // The spriteIds[38] variant removes itself when its animation finishes or
                        // once it is 96 units left of baseX2, and it skips updateDeath.
                        if (animation == GameManager.spriteIds[38]) {
                            if (isFinished()) {
                                requestRefresh();
                            }
                            if (posX2 >> 8 <= baseX2 - 96) {
                                requestRefresh();
                            }
                            return;
                        }
                        checkDespawn();
                        return;
                    case 3:
                        updateAi2();
                        return;
                    case 4: {
                        if (animation == GameManager.spriteIds[38]) {
                            setBaseX(1024);
                        }
                        snapToTile(true);
                        int foundObstacle;
                        if (!isSolidAt(posX2 + baseX, bounds2[3] + 256) && !isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            foundObstacle = 0;
                        } else {
                            foundObstacle = 1;
                        }
                        if (foundObstacle != 0) {
                            applyOffsets();
                        }
                        if (foundObstacle == 0) {
                            setActionState(9);
                        }
                        isInRangeOfPlayer();
                        if (!isVisible() && posX2 >> 8 > baseX2 + 800 + 32) {
                            requestRefresh();
                        }
                        return;
                    }
                    case 6: {
                        step(layerA, 1);
                        int[] rect2 = layerA;
                        if (!isRectEmpty(rect2)) {
                            params[9] = 1;
                        }
                        if (params[0] == 0 && PlayScreen.instance.subState2 != 2 && PlayScreen.instance.subState2 != 9 && !PlayScreen.instance.isAirbornePhase() && !isRectEmpty(rect2)
                                && rectsOverlap(PlayScreen.instance.bounds, rect2)) {
                            params[0] = 1;
                            if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                sendMinorAction(1);
                            }
                            return;
                        }
                        if (params[0] != 1 && params[9] != 1 && PlayScreen.instance.subState2 == 1 && posX2 - PlayScreen.instance.posX2 >> 8 <= 50) {
                            posX2 = PlayScreen.instance.posX2 + 12800;
                        }
                        return;
                    }
                    case 7:
                        snapToTile(true);
                        if (isSolidAt(posX2 + baseX, bounds2[3] + 256) || isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            applyOffsets();
                        }
                        if (isFinished()) {
                            setActionState(1);
                        }
                        return;
                    case 8:
                        applyOffsets();
                        if ((hasGroundBelow(false) || isSolidAt(posX2, posY2 + baseY + 256)) && isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            snapToGround();
                            if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= 500) {
                                setActionState(13);
                            }
                        }
                        return;
                    case 9:
                        applyOffsets();
                        if ((hasGroundBelow(false) || isSolidAt(posX2, posY2 + baseY + 256)) && isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            snapToGround();
                            setActionState(4);
                        }
                        return;
                    case 10: {
                        if (cooldown > 0) {
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                            return;
                        }
                        healthMax = chaseRange;
                        if (hasGroundBelow(false) || isSolidAt(posX2, posY2 + baseY + 256)) {
                            setActionState(4);
                            return;
                        }
                        int idx6 = findSegmentAt(posX2, posY2 + 256);
                        if (idx6 >= 0) {
                            setBase(-3072, 0);
                            posY2 = evaluateSegment(idx6, posX2) - 256;
                            clearVerticalMove();
                            return;
                        }
                        setActionState(8);
                        return;
                    }
                    case 11: {
                        if (cooldown > 0) {
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                            return;
                        }
                        layer = 200;
                        healthMax = chaseRange;
                        if (hasGroundBelow(false) || isSolidAt(posX2, posY2 + baseY + 256)) {
                            setActionState(4);
                            return;
                        }
                        int idx7 = findSegmentAt(posX2, posY2 + 256);
                        if (idx7 >= 0) {
                            setBase(-3072, 0);
                            posY2 = evaluateSegment(idx7, posX2) - 256;
                            clearVerticalMove();
                            return;
                        }
                        setActionState(8);
                        return;
                    }
                    case 13:
                        if (animation == GameManager.spriteIds[38]) {
                            setBaseX(toFixed(18));
                            snapToTile(true);
                            int foundObstacle;
                            if (!isSolidAt(posX2 + baseX, bounds2[3] + 256) && !isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                                foundObstacle = 0;
                            } else {
                                foundObstacle = 1;
                            }
                            if (foundObstacle != 0) {
                                applyOffsets();
                            }
                            if (foundObstacle == 0) {
                                setActionState(9);
                            }
                            // This fires on frame getFrameCount() - 5. Four pieces spawn 160, 270,
                            // 380 and 490 units left; piece 0 uses id 3 and the rest id 4.
                            // params[0] gets 0, 6, 12 or 18, params[5] gets the index, and
                            // children[0] points back to this actor.
                            if (getFrameIndex() == getFrameCount() - 5) {
                                GameManager.playSound(GLLib.v(0, 2) + 30);
                                for (int piece = 0; piece < 4; piece++) {
                                    Actor napkins;
                                    if (piece == 0) {
                                        napkins = createChild(165, 38, 3, posX2 - toFixed(160) - toFixed(piece * 110), posY2, 0);
                                    } else {
                                        napkins = createChild(165, 38, 4, posX2 - toFixed(160) - toFixed(piece * 110), posY2, 0);
                                    }
                                    napkins.setFlag(16);
                                    napkins.setActionState(0);
                                    napkins.params[0] = piece * 6;
                                    napkins.params[5] = piece;
                                    napkins.children[0] = this;
                                    napkins.setBaseX(toFixed(18));
                                    napkins.setFlag(33554432);
                                    napkins.setFlag(4);
                                    napkins.setFlag(128);
                                }
                            }
                            return;
                        }
                        // Other sprite types create a ball on each frame hasMarker(0)
                        // holds. It is placed at the scratchBox offset and given baseX -5120.
                        if (hasMarker(0)) {
                            Actor ball = placeAt(162, 25, 8);
                            ball.activeFlag = activeFlag;
                            ball.setPosition2(posX2 + scratchBox[0], posY2 + scratchBox[1]);
                            ball.setBaseX(-5120);
                            ball.setFlag(33554432);
                        }
                        return;
                    case 14: {
                        setBaseX(toFixed(18));
                        snapToTile(true);
                        int foundObstacle;
                        if (!isSolidAt(posX2 + baseX, bounds2[3] + 256) && !isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            foundObstacle = 0;
                        } else {
                            foundObstacle = 1;
                        }
                        if (foundObstacle != 0) {
                            applyOffsets();
                        }
                        if (foundObstacle == 0) {
                            setActionState(9);
                        }
                        return;
                    }
                    case 20:
                        if (animation == GameManager.spriteIds[38]) {
                            if (isFinished()) {
                                requestRefresh();
                            }
                            return;
                        }
                        if (posX2 >> 8 < baseX2 - 64) {
                            requestRefresh();
                        }
                        return;
                    default:
                        return;
                }
            case 18:
                switch (subState) {
                    case 0: {
                        int dx = posX2 - PlayScreen.instance.posX2 >> 8;
                        int fade = getViewWidth();
                        if (dx <= 192) {
                            posX2 = baseX2 + fade + 64 << 8;
                            // params[13] = 1 marks the first pass. If secondPatternDone holds, the
                            // intro is skipped and the actor jumps to state 11 with params[11] =
                            // 2.
                            params[13] = 1;
                            if (secondPatternDone()) {
                                posX2 = toFixed(baseX2 + fade + 64);
                                params[11] = 2;
                                setActionState(11);
                            } else {
                                activate();
                                setActionState(1);
                            }
                        }
                        return;
                    }
                    case 1:
                        applyOffsets();
                        if (posX2 <= toFixed(baseX2 + getViewWidth() - 80 + 10)) {
                            // params[11] is loaded with 2 or 4 depending on firstPatternDone. Its
                            // parity later picks the attack.
                            if (firstPatternDone()) {
                                params[11] = 2;
                            } else {
                                params[11] = 4;
                            }
                            setActionState(2);
                        }
                        return;
                    case 2:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX);
                        if (isFinished()) {
                            GameManager.playSound(59);
                            // From the second pass (params[13] above 1), or once firstPatternDone
                            // holds, an even params[11] picks attack 5 and an odd one picks 6.
                            // Otherwise attack 5 is always used.
                            if (params[13] > 1) {
                                if (params[11] % 2 == 0) {
                                    setActionState(5);
                                } else {
                                    setActionState(6);
                                }
                            } else if (firstPatternDone()) {
                                if (params[11] % 2 == 0) {
                                    setActionState(5);
                                } else {
                                    setActionState(6);
                                }
                            } else {
                                setActionState(5);
                            }
                        }
                        return;
                    case 3:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX);
                        if (isFinished()) {
                            setActionState(7);
                        }
                        return;
                    case 5: {
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX - toFixed(8));
                        step(layerA, 1);
                        int[] rect3 = layerA;
                        if (!isRectEmpty(rect3)) {
                            params[9] = 1;
                        }
                        // Unlike the other melee states, the player's airborne phase does not
                        // block this hit. A shield reported by hasShield is spent, with an effect,
                        // instead of calling onAttack.
                        if (params[0] == 0 && PlayScreen.instance.subState2 != 2 && PlayScreen.instance.subState2 != 9 && !isRectEmpty(rect3) && rectsOverlap(PlayScreen.instance.bounds, rect3)) {
                            params[0] = 1;
                            if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                if (PlayScreen.hasShield()) {
                                    PlayScreen.useShield();
                                    spawnChild(13, PlayScreen.instance.posX2, PlayScreen.instance.posY2, 40, 1, 0, 0);
                                } else {
                                    sendMinorAction(1);
                                }
                            }
                        }
                        // On frames 13 to 21 the player is marked and effect 4 spawns on each
                        // frame. Sound 21 plays at frame 14.
                        if (getFrameIndex() > 12 && getFrameIndex() < 22) {
                            PlayScreen.instance.markHit(this);
                            if (getFrameIndex() == 14) {
                                GameManager.playSound(21);
                            }
                            spawnChild(4, posX2, posY2, 14, 10, 0, -175);
                        }
                        if (isFinished()) {
                            if (params[0] == 1) {
                                setActionState(8);
                            } else {
                                setActionState(9);
                            }
                            clearFlag2(67108864);
                        }
                        return;
                    }
                    case 6:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX - toFixed(8));
                        // The shot is created on frame 12 unless params[0] is 1. It spawns 160
                        // units left and moves at the player's baseX less 8. The rest of the state
                        // is skipped that frame.
                        if (getFrameIndex() == 12 && params[0] != 1) {
                            GameManager.playSound(GLLib.v(0, 2) + 30);
                            Actor birdShot = createChild(163, 36, 5, posX2 - toFixed(160), posY2, 0);
                            birdShot.setActionState(0);
                            birdShot.setBaseX(PlayScreen.instance.baseX - toFixed(8));
                            birdShot.setFlag(4);
                            birdShot.setFlag(128);
                            return;
                        }
                        if (isFinished()) {
                            if (params[0] == 1) {
                                setActionState(8);
                            } else {
                                setActionState(9);
                            }
                        }
                        return;
                    case 7:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX + toFixed(8));
                        // Once per pass (params[0] latch), before firstPatternDone holds and once
                        // X is past 180 units left of baseX2 + fade, six pieces spawn 110 apart,
                        // from 160 to 710 units left.
                        if (!firstPatternDone() && posX2 >= toFixed(baseX2 + getViewWidth() - 180) && params[0] == 0) {
                            GameManager.playSound(GLLib.v(0, 2) + 30);
                            params[0] = 1;
                            PlayScreen.instance.markHit(this);
                            GameManager.playSound(21);
                            spawnChild(4, posX2, posY2, 14, 10, 0, -175);
                            for (int piece = 0; piece < 6; piece++) {
                                Actor napkins;
                                if (piece == 0) {
                                    napkins = createChild(165, 38, 3, posX2 - toFixed(160) - toFixed(piece * 110), posY2, 0);
                                } else {
                                    napkins = createChild(165, 38, 4, posX2 - toFixed(160) - toFixed(piece * 110), posY2, 0);
                                }
                                PlayScreen.instance.params[66] = 0;
                                napkins.setFlag(16);
                                napkins.setActionState(0);
                                napkins.params[0] = piece * 6;
                                napkins.params[5] = piece;
                                napkins.children[0] = this;
                                napkins.setBaseX(PlayScreen.instance.baseX);
                                napkins.setFlag(4);
                                napkins.setFlag(128);
                            }
                        }
                        if (posX2 >= toFixed(baseX2 + getViewWidth() - 80 + 10)) {
                            removeFlag(16);
                            params[7] = 5;
                            removeFlag(1);
                            if (params[11] <= 0) {
                                params[11] = 0;
                            }
                            // The actor goes back to state 2 unless params[11] is 0, or params[12]
                            // is 3 with params[13] 1, or params[12] is 1 with params[13] 2. Any of
                            // those three ends in state 10 instead.
                            if (params[11] != 0 && (params[12] != 3 || params[13] != 1) && (params[12] != 1 || params[13] != 2)) {
                                setActionState(2);
                            } else {
                                setActionState(10);
                            }
                            clearFlag2(67108864);
                        }
                        return;
                    case 8:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX + toFixed(8));
                        if (!firstPatternDone() && posX2 >= toFixed(baseX2 + getViewWidth() - 180) && params[0] == 0) {
                            GameManager.playSound(GLLib.v(0, 2) + 30);
                            params[0] = 1;
                            PlayScreen.instance.markHit(this);
                            GameManager.playSound(21);
                            spawnChild(4, posX2, posY2, 14, 10, 0, -175);
                            for (int piece = 0; piece < 6; piece++) {
                                Actor napkins;
                                if (piece == 0) {
                                    napkins = createChild(165, 38, 3, posX2 - toFixed(160) - toFixed(piece * 110), posY2, 0);
                                } else {
                                    napkins = createChild(165, 38, 4, posX2 - toFixed(160) - toFixed(piece * 110), posY2, 0);
                                }
                                PlayScreen.instance.params[66] = 0;
                                napkins.setFlag(16);
                                napkins.setActionState(0);
                                napkins.params[0] = piece * 6;
                                napkins.params[5] = piece;
                                napkins.children[0] = this;
                                napkins.setBaseX(PlayScreen.instance.baseX);
                                napkins.setFlag(4);
                                napkins.setFlag(128);
                            }
                        }
                        if (posX2 >= toFixed(baseX2 + getViewWidth() - 80 + 10)) {
                            removeFlag(16);
                            params[7] = 5;
                            removeFlag(1);
                            if (params[11] <= 0) {
                                params[11] = 0;
                            }
                            if (params[11] != 0 && (params[12] != 3 || params[13] != 1) && (params[12] != 1 || params[13] != 2)) {
                                setActionState(2);
                            } else {
                                setActionState(10);
                            }
                            clearFlag2(67108864);
                        }
                        return;
                    case 9:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX);
                        if (isFinished()) {
                            setActionState(7);
                        }
                        return;
                    case 10: {
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX + 768);
                        int fade2 = getViewWidth();
                        if (posX2 >= baseX2 + fade2 + 64 << 8) {
                            posX2 = toFixed(fade2 + baseX2 + 64);
                            setActionState(11);
                        }
                        return;
                    }
                    case 11:
                        // X is pinned 84 units right of baseX2 + fade, which is 20 units past
                        // where state 10 stopped.
                        posX2 = toFixed(getViewWidth() + baseX2 + 64 + 20);
                        params[4] += GameManager.frameDelta;
                        // The actor waits for params[4] to reach params[5]. What follows depends
                        // on which pattern is done.
                        if (params[4] >= params[5]) {
                            if (params[11] <= 0) {
                                params[11] = 0;
                            }
                            if (firstPatternDone()) {
                                // On the firstPatternDone path, the actor restarts at state 1 only
                                // once bossTimer is 2, and then resets bossTimer.
                                if (bossTimer == 2) {
                                    bossTimer = 0;
                                    setActionState(1);
                                }
                            } else if (secondPatternDone()) {
                                // On the secondPatternDone path, params[11] of 0 is reloaded to 2
                                // while disengaged. Otherwise the actor shoots when engaged and
                                // the HUD is hidden.
                                if (params[11] == 0) {
                                    if (!GameManager.engaged) {
                                        params[11] = 2;
                                    }
                                } else if (GameManager.engaged && Hud.current == null) {
                                    params[4] = 0;
                                    setActionState(12);
                                }
                            } else if (params[11] == 0) {
                                if (!GameManager.engaged && GameManager.config.controlMode == 1) {
                                    setActionState(1);
                                }
                                if (params[12] == 3) {
                                    params[13] = 2;
                                } else if (params[12] == 1) {
                                    params[13] = 3;
                                }
                            } else if (GameManager.engaged && Hud.current == null) {
                                params[4] = 0;
                                setActionState(12);
                            }
                        }
                        return;
                    case 12:
                        posX2 = toFixed(getViewWidth() + baseX2 + 84);
                        params[4] += GameManager.frameDelta;
                        // The actor fires once per visit on frame 6, using the params[0] latch.
                        // Volley 1 or 2 is picked by params[11] under secondPatternDone, and by
                        // params[13] otherwise.
                        if (getFrameIndex() == 6 && params[0] != 1) {
                            GameManager.playSound(21);
                            if (secondPatternDone()) {
                                if (params[11] == 1) {
                                    spawnDecoys(1);
                                } else {
                                    spawnDecoys(2);
                                }
                            } else if (params[13] == 1) {
                                spawnDecoys(1);
                            } else {
                                spawnDecoys(2);
                            }
                            params[0] = 1;
                        }
                        if (params[4] >= params[5]) {
                            params[4] = 0;
                            setActionState(11);
                        }
                        return;
                    case 13:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX);
                        if (isFinished()) {
                            requestRefresh();
                        }
                        return;
                    case 14:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX + toFixed(10));
                        if (posX2 >= toFixed(baseX2 + getViewWidth() - 80 + 10)) {
                            requestRefresh();
                            activeBoss = null;
                        }
                        return;
                    default:
                        return;
                }
            case 19:
                if ((Hud.current != null || pointInRect(posX2, posY2, boundsRect)) && children[0] != null) {
                    children[0].requestRefresh();
                }
                switch (subState) {
                    case 0:
                        if (capCounterD <= 0) {
                            computeScreenPos();
                            if (posX >= 1600) {
                                return;
                            }
                            if (children[0] == null) {
                                children[0] = createLauncher(this);
                            }
                        }
                        if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 800 / 75) {
                            if (attrs[23] == 2) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 500 / 75) {
                                    setActionState(5);
                                }
                            } else if (attrs[23] == 3) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 500 / 75) {
                                    setActionState(6);
                                }
                            } else if (hasGroundBelow(false) || isSolidAt(posX2, posY2 + baseY + 256)) {
                                setActionState(1);
                            } else {
                                int idx9 = findSegmentAt(posX2, posY2 + 256);
                                if (idx9 >= 0) {
                                    setBase(-3072, 0);
                                    posY2 = evaluateSegment(idx9, posX2) - 256;
                                    clearVerticalMove();
                                } else {
                                    setActionState(7);
                                }
                                applyOffsets();
                            }
                        }
                        return;
                    case 1:
                        applyOffsets();
                        snapToTile(true);
                        if (isSolidAt(posX2 + baseX, posY2 + 256) || isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            applyOffsets();
                        }
                        if (!isVisible()) {
                            step(layerA, 0);
                            int[] hitRect9 = layerA;
                            if (!hasFlag2(1) && PlayScreen.instance.subState2 != 9 && !isRectEmpty(hitRect9) && rectsOverlap(PlayScreen.instance.bounds2, hitRect9)) {
                                addFlag(1);
                                onHitPlayer();
                                if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                    PlayScreen.instance.addHealth(-1);
                                    PlayScreen.handleKey(65);
                                }
                                setActionState(2);
                            }
                            if (posX2 >> 8 < baseX2 - 512) {
                                if (children[0] != null) {
                                    children[0].requestRefresh();
                                }
                                requestRefresh();
                            }
                        }
                        return;
                    case 2:
                        if (children[0] != null) {
                            children[0].requestRefresh();
                        }
                        return;
                    case 4:
                        setActionState(2);
                        return;
                    case 5: {
                        if (cooldown > 0) {
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                            return;
                        }
                        healthMax = chaseRange;
                        if (hasGroundBelow(false) || isSolidAt(posX2, posY2 + baseY + 256)) {
                            setActionState(1);
                            return;
                        }
                        int idx10 = findSegmentAt(posX2, posY2 + 256);
                        if (idx10 >= 0) {
                            setBase(-3072, 0);
                            posY2 = evaluateSegment(idx10, posX2) - 256;
                            clearVerticalMove();
                            return;
                        }
                        setActionState(7);
                        return;
                    }
                    case 6: {
                        if (cooldown > 0) {
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                            return;
                        }
                        layer = 200;
                        healthMax = chaseRange;
                        if (hasGroundBelow(false) || isSolidAt(posX2, posY2 + baseY + 256)) {
                            setActionState(1);
                            return;
                        }
                        int idx11 = findSegmentAt(posX2, posY2 + 256);
                        if (idx11 >= 0) {
                            setBase(-3072, 0);
                            posY2 = evaluateSegment(idx11, posX2) - 256;
                            clearVerticalMove();
                            return;
                        }
                        setActionState(7);
                        return;
                    }
                    case 7:
                        applyOffsets();
                        if (hasGroundBelow(false) || isSolidAt(posX2, posY2 + baseY + 256)) {
                            snapToGround();
                            setActionState(1);
                        }
                        return;
                    default:
                        return;
                }
            case 21:
                switch (subState) {
                    case 0:
                        if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 800 / 75 && attrs[23] != 2) {
                            if (attrs[23] == 1) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= 600) {
                                    setActionState(8);
                                }
                            } else if (attrs[23] != 3) {
                                int grounded;
                                if (!hasGroundBelow(false) && !isSolidAt(posX2, posY2 + baseY + 256)) {
                                    grounded = 0;
                                } else {
                                    grounded = 1;
                                }
                                if (grounded == 0) {
                                    baseY = 512;
                                    applyOffsets();
                                } else {
                                    baseY = 0;
                                }
                                if (grounded != 0) {
                                    setActionState(21);
                                }
                            }
                        }
                        return;
                    case 1:
                        // A projectile spawns at the scratchBox offset on each frame
                        // hasMarker(0) holds.
                        if (hasMarker(0)) {
                            spawnProjectile(6, 21, 3, scratchBox[0] + posX2, scratchBox[1] + posY2, 0).activeFlag = activeFlag;
                        }
                        return;
                    case 2:
                        checkHits();
                        checkDespawn();
                        return;
                    case 3:
                        updateAi2();
                        return;
                    case 4:
                        snapToTile(true);
                        if (isSolidAt(posX2 + baseX, bounds2[3] + 256) || isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            applyOffsets();
                        }
                        if (isFinished()) {
                            setActionState(21);
                        }
                        return;
                    case 8:
                        if (moveTowards(accelX, posY2, 3840)) {
                            setActionState(21);
                        }
                        return;
                    case 20:
                        if (posX2 >> 8 < baseX2 - 64) {
                            requestRefresh();
                        }
                        return;
                    case 21:
                        // This test applies roundToTile to the raw differences instead of >> 8,
                        // with a fixed threshold of 500.
                        if (approxDistance(roundToTile(posX2 - PlayScreen.instance.getCenterX()), roundToTile(posY2 - PlayScreen.instance.getCenterY())) < 500) {
                            setActionState(1);
                        }
                        return;
                    default:
                        return;
                }
            case 22:
                switch (subState) {
                    case 0:
                        // The actor wakes once the player reaches or passes its X. Waking sets
                        // flag 2097152 and params[13] = 1.
                        if (posX2 <= PlayScreen.instance.posX2) {
                            setFlag(2097152);
                            params[13] = 1;
                            setActionState(1);
                        }
                        return;
                    case 1:
                        applyOffsets();
                        // 66560 is 260 << 8. State 4 starts once the actor is within 260 units
                        // behind the player.
                        if (posX2 >= PlayScreen.instance.posX2 - 66560) {
                            setActionState(4);
                        }
                        return;
                    case 2:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX);
                        if (isFinished()) {
                            requestRefresh();
                            activeBoss = null;
                        }
                        return;
                    case 3:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX);
                        if (isFinished()) {
                            setActionState(14);
                        }
                        return;
                    case 4:
                        applyOffsets();
                        // The actor matches the player's speed and nudges 2048 (8 << 8) toward
                        // player.posX2 - 66560 on each frame.
                        setBase(PlayScreen.instance.baseX, 0);
                        if (posX2 >= PlayScreen.instance.posX2 - 66560) {
                            moveBy(-2048, 0);
                        }
                        if (posX2 <= PlayScreen.instance.posX2 - 66560) {
                            moveBy(2048, 0);
                        }
                        // Wind-up: params[4] adds frameDelta up to 4000, and from 3600 on the
                        // player is marked when within 300. After that, the actor attacks when
                        // attacksEnabled holds and the player is within 310.
                        if (params[4] <= 4000) {
                            if (params[4] >= 3600 && params[4] <= 4000 && approxDistance(posX2 - PlayScreen.instance.posX2 >> 8, posY2 - PlayScreen.instance.posY2 >> 8) <= 300) {
                                PlayScreen.instance.markHit(this);
                            }
                            params[4] += GameManager.frameDelta;
                            return;
                        }
                        if (GameManager.attacksEnabled && approxDistance(posX2 - PlayScreen.instance.posX2 >> 8, posY2 - PlayScreen.instance.posY2 >> 8) <= 310) {
                            setActionState(5);
                            clearFlag2(67108864);
                        }
                        return;
                    case 5: {
                        applyOffsets();
                        // The speed falls back to 3072 when the player's baseX is 0.
                        setBase(PlayScreen.instance.baseX == 0 ? 3072 : PlayScreen.instance.baseX, 0);
                        step(layerA, 1);
                        int[] hitRect10 = layerA;
                        if (params[0] == 0 && PlayScreen.instance.subState2 != 2 && PlayScreen.instance.subState2 != 9 && !isRectEmpty(hitRect10) && rectsOverlap(PlayScreen.instance.bounds, hitRect10)) {
                            params[0] = 1;
                            if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                if (PlayScreen.hasMagnet()) {
                                    PlayScreen.useMagnet();
                                    spawnChild(13, PlayScreen.instance.posX2, PlayScreen.instance.posY2, 40, 1, 0, 0);
                                } else {
                                    sendMinorAction(1);
                                }
                            }
                        }
                        if (isFinished()) {
                            // Outside level B, every third pass (pendingCount 3) resets the count
                            // and goes to state 6. Other passes return to state 4.
                            if (!isLevelB()) {
                                if (pendingCount == 3) {
                                    pendingCount = 0;
                                    setActionState(6);
                                } else {
                                    setActionState(4);
                                }
                            } else {
                                setActionState(4);
                            }
                        }
                        return;
                    }
                    case 6:
                        applyOffsets();
                        setBase(PlayScreen.instance.baseX, 0);
                        // This follows the state 4 wind-up pattern, with a 2000 limit and marking
                        // from 1600.
                        if (params[4] <= 2000) {
                            if (params[4] >= 1600 && params[4] <= 2000) {
                                PlayScreen.instance.markHit(this);
                            }
                            params[4] += GameManager.frameDelta;
                            return;
                        }
                        setActionState(11);
                        clearFlag2(67108864);
                        return;
                    case 10:
                        if (isFinished()) {
                            setActionState(4);
                        }
                        return;
                    case 11: {
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX);
                        step(layerA, 0);
                        int[] hitRect11 = layerA;
                        if (params[0] == 0 && PlayScreen.instance.subState2 != 2 && PlayScreen.instance.subState2 != 9 && !isRectEmpty(hitRect11) && rectsOverlap(PlayScreen.instance.bounds, hitRect11)) {
                            params[0] = 1;
                            if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                if (PlayScreen.hasMagnet()) {
                                    PlayScreen.useMagnet();
                                    spawnChild(13, PlayScreen.instance.posX2, PlayScreen.instance.posY2, 40, 1, 0, 0);
                                } else {
                                    sendMinorAction(1);
                                }
                            }
                        }
                        if (isFinished()) {
                            setActionState(15);
                        }
                        return;
                    }
                    case 12: {
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX);
                        if (isLevelD()) {
                            step(layerA, 1);
                        } else {
                            step(layerA, 0);
                        }
                        int[] hitRect12 = layerA;
                        if (params[0] == 0 && PlayScreen.instance.subState2 == 2 && PlayScreen.instance.subState2 != 9 && !isRectEmpty(hitRect12) && rectsOverlap(PlayScreen.instance.bounds, hitRect12)) {
                            params[0] = 1;
                            if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                if (PlayScreen.hasMagnet()) {
                                    PlayScreen.useMagnet();
                                    spawnChild(13, PlayScreen.instance.posX2, PlayScreen.instance.posY2, 40, 1, 0, 0);
                                } else {
                                    sendMinorAction(1);
                                }
                            }
                        }
                        if (isFinished()) {
                            params[7] = 5;
                            setActionState(16);
                        }
                        return;
                    }
                    case 13:
                        if (isFinished()) {
                            setActionState(14);
                        }
                        return;
                    case 14:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX);
                        if (isFinished()) {
                            setActionState(12);
                        }
                        return;
                    case 15: {
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX + 1280);
                        // On levels other than D and C, stopX stays 0 and neither transition
                        // applies, so the actor stays in this state.
                        int stopX = 0;
                        if (isLevelD() && isFinished()) {
                            playAnim(8);
                        }
                        if (isLevelD()) {
                            stopX = PlayScreen.instance.posX2 + toFixed(120);
                        } else if (isLevelC()) {
                            stopX = PlayScreen.instance.posX2 + toFixed(230);
                        }
                        if (posX2 >= stopX) {
                            if (isLevelD()) {
                                setActionState(17);
                            } else if (isLevelC()) {
                                setActionState(14);
                            }
                        }
                        return;
                    }
                    case 16:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX - 2048);
                        // (baseX2 << 8) - 20480 is (baseX2 - 80) << 8. Past that line, anim 1
                        // plays on each frame while params[4] runs to 2000, then the actor
                        // switches to state 0.
                        if (posX2 < (baseX2 << 8) - 20480) {
                            playAnim(1);
                            if (params[4] <= 2000) {
                                params[4] += GameManager.frameDelta;
                            } else {
                                setActionState(0);
                            }
                        }
                        return;
                    case 17:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX);
                        if (isFinished()) {
                            setActionState(18);
                        }
                        return;
                    case 18: {
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX);
                        step(layerA, 1);
                        int[] hitRect13 = layerA;
                        if (params[0] == 0 && PlayScreen.instance.subState2 != 2 && PlayScreen.instance.subState2 != 9 && !isRectEmpty(hitRect13) && rectsOverlap(PlayScreen.instance.bounds, hitRect13)) {
                            params[0] = 1;
                            if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                if (PlayScreen.hasMagnet()) {
                                    PlayScreen.useMagnet();
                                    spawnChild(13, PlayScreen.instance.posX2, PlayScreen.instance.posY2, 40, 1, 0, 0);
                                } else {
                                    sendMinorAction(1);
                                }
                            }
                        }
                        if (isFinished()) {
                            setActionState(19);
                        }
                        return;
                    }
                    case 19:
                        applyOffsets();
                        setBaseX(PlayScreen.instance.baseX - 2048);
                        // 117760 is 460 << 8, so the actor turns back once it is 460 units behind
                        // the player.
                        if (posX2 <= PlayScreen.instance.posX2 - 117760) {
                            setActionState(16);
                        }
                        return;
                    case 25:
                        if (isFinished()) {
                            requestRefresh();
                            activeBoss = null;
                        }
                        return;
                    default:
                        return;
                }
            case 23:
                if ((Hud.current != null || pointInRect(posX2, posY2, boundsRect)) && children[0] != null) {
                    children[0].requestRefresh();
                }
                switch (subState) {
                    case 0:
                        if (capCounterC <= 0) {
                            computeScreenPos();
                            if (posX >= 1600) {
                                return;
                            }
                            if (children[0] == null) {
                                children[0] = createLauncher(this);
                            }
                        }
                        if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 800 / 75) {
                            if (attrs[23] == 2) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 500 / 75) {
                                    setActionState(7);
                                }
                            } else if (attrs[23] == 3) {
                                if (approxDistance(posX2 - PlayScreen.instance.getCenterX() >> 8, posY2 - PlayScreen.instance.getCenterY() >> 8) <= GameManager.screenScale * 500 / 75) {
                                    setActionState(8);
                                }
                            } else if (hasGroundBelow(false) || isSolidAt(posX2, posY2 + baseY + 256)) {
                                setActionState(5);
                            } else {
                                int idx12 = findSegmentAt(posX2, posY2 + 256);
                                if (idx12 >= 0) {
                                    setBase(-3072, 0);
                                    posY2 = evaluateSegment(idx12, posX2) - 256;
                                    clearVerticalMove();
                                } else {
                                    setActionState(6);
                                }
                                applyOffsets();
                            }
                        }
                        return;
                    case 1: {
                        step(layerA, 1);
                        int[] hitRect14 = layerA;
                        if (!isRectEmpty(hitRect14)) {
                            params[9] = 1;
                        }
                        if (params[0] == 0 && PlayScreen.instance.subState2 == 2 && !PlayScreen.instance.isAirbornePhase() && !isRectEmpty(hitRect14) && rectsOverlap(PlayScreen.instance.bounds, hitRect14)) {
                            params[0] = 1;
                            if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                sendMinorAction(1);
                            }
                        }
                        return;
                    }
                    case 2:
                        checkHits();
                        if (isFinished()) {
                            requestRefresh();
                        }
                        return;
                    case 3:
                        updateAi2();
                        return;
                    case 4:
                        snapToTile(true);
                        if (isSolidAt(posX2 + baseX, bounds2[3] + 256) || isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            applyOffsets();
                        }
                        if (isFinished()) {
                            setActionState(21);
                        }
                        return;
                    case 5:
                        snapToTile(true);
                        if (isSolidAt(posX2 + baseX, bounds2[3] + 256) || isSolidAt(posX2 + baseX, posY2 + baseY + 256)) {
                            applyOffsets();
                        }
                        // Both sides are in fixed units. The distance goes through toFixed, and
                        // the limit is toFixed(480) times screenScale / 75, multiplied before
                        // dividing.
                        if (!isVisible() && toFixed(approxDistance(roundToTile(posX2 - PlayScreen.instance.posX2), roundToTile(posY2 - PlayScreen.instance.posY2))) <= toFixed(480) * GameManager.screenScale / 75) {
                            setActionState(9);
                        }
                        return;
                    case 6:
                        applyOffsets();
                        if (hasGroundBelow(false) || isSolidAt(posX2, posY2 + baseY + 256)) {
                            snapToGround();
                            setActionState(5);
                        }
                        return;
                    case 7: {
                        if (cooldown > 0) {
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                            return;
                        }
                        healthMax = chaseRange;
                        if (hasGroundBelow(false) || isSolidAt(posX2, posY2 + baseY + 256)) {
                            setActionState(5);
                            return;
                        }
                        int idx13 = findSegmentAt(posX2, posY2 + 256);
                        if (idx13 >= 0) {
                            setBase(-3072, 0);
                            posY2 = evaluateSegment(idx13, posX2) - 256;
                            clearVerticalMove();
                            return;
                        }
                        setActionState(6);
                        return;
                    }
                    case 8: {
                        if (cooldown > 0) {
                            healthMax += (chaseRange - healthMax) / cooldown;
                            cooldown--;
                            return;
                        }
                        layer = 200;
                        healthMax = chaseRange;
                        if (hasGroundBelow(false) || isSolidAt(posX2, posY2 + baseY + 256)) {
                            setActionState(5);
                            return;
                        }
                        int idx14 = findSegmentAt(posX2, posY2 + 256);
                        if (idx14 >= 0) {
                            setBase(-3072, 0);
                            posY2 = evaluateSegment(idx14, posX2) - 256;
                            clearVerticalMove();
                            return;
                        }
                        setActionState(6);
                        return;
                    }
                    case 9:
                        if (isFinished()) {
                            setActionState(1);
                        }
                        return;
                    case 21:
                        if (isInRangeOfPlayer()) {
                            setActionState(1);
                        }
                        return;
                    default:
                        return;
                }
            case 25:
                switch (subState) {
                    case 0: {
                        if (getPackedLow() == 4) {
                            applyOffsets();
                            break;
                        }
                        int screenOffset = roundToTile(posX2) - (baseX2 + 160);
                        int fade = getViewWidth();
                        if (screenOffset > fade && screenOffset < GameManager.screenScale * 1300 / 65) {
                            if (attrs[23] == 4) {
                                setX(toFixed(baseX2 + getViewWidth() - 80));
                                setY(toFixed(baseY2 + 100));
                            } else {
                                setX(posX2 - (bounds[0] - toFixed(fade + baseX2)));
                                // This matches behaviour 3 state 0, except that Y is the player's
                                // Y plus scratchBox[1].
                                setY(PlayScreen.instance.posY2 + scratchBox[1]);
                            }
                            setActionState(6);
                        }
                        break;
                    }
                    case 1:
                        alignBottomLane();
                        break;
                    case 2:
                        if (children[0] != null) {
                            children[0].requestRefresh();
                            children[0] = null;
                        }
                        // dropperActive and dropperArmed are cleared both here on death and in
                        // state 5 when the actor leaves past the right edge.
                        GameManager.dropperActive = false;
                        GameManager.dropperArmed = false;
                        checkDespawn();
                        break;
                    case 3:
                        alignBottomLane();
                        break;
                    case 4:
                        setX(toFixed(baseX2 + getViewWidth() - 80));
                        // Unlike behaviour 3, there is no isAnimationFinished wait, so the spawn
                        // happens on the first frame of state 4 with no Y offset.
                        if (!hasFlag2(64)) {
                            addFlag(64);
                            GameManager.playSound(GameManager.randomInt(0, 2) + 41);
                            Actor sides = placeAt(24, 16, 25);
                            sides.activate();
                            sides.activeFlag = activeFlag;
                            sides.setPosition2(posX2 + scratchBox[0], posY2);
                            sides.setBaseX(-5120);
                            sides.setFlag(33554432);
                            if (children[0] != null) {
                                children[0].requestRefresh();
                                children[0] = null;
                            }
                        }
                        break;
                    case 5: {
                        // While anim 10 plays, X stays pinned. When it finishes, the actor
                        // switches to anim 31 and deactivates, and movement continues on the same
                        // frame.
                        if (getAnimId() == 10) {
                            setX(toFixed(baseX2 + getViewWidth() - 80));
                            if (isFinished()) {
                                playAnim(31);
                                deactivate();
                            }
                        }
                        int newX = posX2 + toFixed(baseSpeed);
                        if (GameManager.speedScaled) {
                            newX += GameManager.speedPercent * 768 / 100;
                        } else {
                            newX += 768;
                        }
                        setX(newX);
                        if (roundToTile(bounds[0]) > baseX2 + getViewWidth()) {
                            requestRefresh();
                            GameManager.dropperActive = false;
                            GameManager.dropperArmed = false;
                        }
                        break;
                    }
                    case 6: {
                        if (attrs[23] == 4) {
                            setX(posX2 + toFixed(baseSpeed));
                            followBottomLane();
                            if (Math.abs(posY2 - PlayScreen.instance.posY2) < 29952) {
                                setActionState(1);
                            }
                            break;
                        }
                        int newX = posX2 + toFixed(baseSpeed);
                        if (GameManager.speedScaled) {
                            newX += GameManager.speedPercent * -1536 / 100;
                        } else {
                            newX -= 1536;
                        }
                        setX(newX);
                        followBottomLane();
                        int stopX = toFixed(baseX2 + getViewWidth() - 80);
                        if (posX2 <= stopX) {
                            setX(stopX);
                            setActionState(1);
                        }
                        break;
                    }
                    case 7:
                        alignBottomLane();
                        if (isFinished()) {
                            setActionState(1);
                        }
                        break;
                    default:
                        break;
                }
                syncChildPosition();
                return;
            default:
                return;
        }
    }

   static int[] lanePositions;
   static int[] laneSpeeds;
   public static int baseY3;
   static int zoomMin = 17;
   int packedPos;

   private void updatePursuer() {
      switch(this.subState) {
         case 0:
            if(this.posX2 <= PlayScreen.instance.posX2) {
               this.setFlag(2097152);
               this.setActionState(1);
               return;
            }
            break;
         case 1:
            if(this.animation == GameManager.sprites[1]) {
               // Positions are fixed point with 8 fractional bits: 35840 is 140 pixels and 12800
               // is 50 pixels behind the player.
               if(this.posX2 >= PlayScreen.instance.posX2 - 35840) {
                  this.setActionState(2);
                  return;
               }
            } else if(this.posX2 >= PlayScreen.instance.posX2 - 12800) {
               this.setActionState(2);
               return;
            }
            break;
         case 2:
            this.setBase(PlayScreen.instance.baseX, 0);
            // params[4] accumulates frame time. From 600 onward the player is marked every tick.
            // Once it exceeds 1400, the approach check below decides when to attack. The last step
            // can overshoot 1400 by one frameDelta.
            if(this.params[4] <= 1400) {
               this.params[4] += GameManager.frameDelta;
               if(this.params[4] >= 600) {
                  PlayScreen.instance.markHit(this);
               }
            } else {
               if(this.animation == GameManager.sprites[1]) {
                  this.setActionState(3);
                  return;
               }

               // Subtraction binds tighter than >>, so each axis is the pixel gap. The switch to
               // sub-state 3 happens within about 80 pixels of the player.
               if(approxDistance(this.posX2 - PlayScreen.instance.posX2 >> 8, this.posY2 - PlayScreen.instance.posY2 >> 8) <= 80) {
                  this.setActionState(3);
                  return;
               }
            }
            break;
         case 3:
            PlayScreen.instance.markHit(this);
            if(this.animation == GameManager.sprites[1]) {
               this.step(this.layerA, 0);
            } else {
               this.step(this.layerA, 1);
            }

            int[] attackRect = this.layerA;
            // params[0] latches after the first overlap, so one attack lands at most once. It
            // latches even when a shield absorbs the hit. isBusy short-circuits, so a busy player
            // keeps the shield. Actors of attrs[7] 2 or 7 clear the latch when they enter
            // sub-state 3 in handleEventFour.
            if(this.params[0] == 0 && PlayScreen.instance.subState2 != 2 && PlayScreen.instance.subState2 != 9 && !PlayScreen.instance.isAirbornePhase() && !isRectEmpty(attackRect) && rectsOverlap(PlayScreen.instance.bounds, attackRect)) {
               this.params[0] = 1;
               if(!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                  this.sendAction(1, false, false);
                  return;
               }
            }
            break;
         case 5:
            if(this.animation == GameManager.sprites[1]) {
               // Addition binds tighter than <<, so this is (baseX2 + 800) in fixed point: 800
               // pixels right of the view's left edge.
               if(this.posX2 >= baseX2 + 800 << 8) {
                  this.requestRefresh();
                  return;
               }
            } else if(this.posX2 >= PlayScreen.instance.posX2 + 102400) {
               this.setActionState(6);
               return;
            }
            break;
         case 6:
            if(this.cooldown > 0) {
               // Eases healthMax toward chaseRange by 1/cooldown of the remaining gap per tick, so
               // it arrives exactly when cooldown reaches 0. For example, 40 toward 100 with
               // cooldown 3 gives 60, then 80, then 100.
               this.healthMax += (this.chaseRange - this.healthMax) / this.cooldown;
               --this.cooldown;
            } else {
               this.healthMax = this.chaseRange;
            }

            int zoomOffset = 0;
            if(currentFade > 0 && currentFade != 100) {
               // Extra height to cover when currentFade is a scale percentage other than 100. With
               // a 480-pixel screen and fade 50 it is 480*100/50 - 480 = 480. The guard on > 0
               // keeps the division from hitting zero.
               zoomOffset = GLLib.getScreenHeight() * 100 / currentFade - GLLib.getScreenHeight();
            }

            if(this.posY2 >= 256 * (baseY2 + GLLib.getScreenHeight() + zoomOffset)) {
               this.requestRefresh();
               return;
            }
         default:
            return;
      }

   }

   private void resetBase() {
      this.setBase(12800, -5120);
      this.setOffset(0, 768);
   }

   private void checkDespawn() {
      // Offsets are applied first so the despawn test sees this tick's position.
      this.applyOffsets();
      // This compares pixels, not fixed point: the actor refreshes once it is more than 256 pixels
      // below the bottom of the view.
      if(this.posY2 >> 8 > 256 + baseY2 + GLLib.getScreenHeight()) {
         this.requestRefresh();
      }

   }

   private void syncChildPosition() {
      switch(this.subState) {
         case 1:
         case 3:
         case 4:
            if(this.children[0] != null) {
               // The child follows 30 pixels left and 156 pixels above the actor, only in
               // sub-states 1, 3 and 4.
               this.children[0].setPosition2(this.posX2 - 7680, this.posY2 - 39936);
            }
         default:
      }
   }

   private void alignTopLane() {
      // Places the actor 80 pixels left of the view's left edge, shifted by its index value.
      this.setX(256 * (baseX2 + getViewWidth() - 80));
      this.followTopLane();
   }

   private void followTopLane() {
      int stackOffset = this.findStackOffset();
      // With no neighbour, this aims 65 pixels (16640) above the player. A neighbour closer than
      // 160 pixels overrides the target and pushes away to restore a 160-pixel gap. Either way the
      // move is capped at 4 pixels (1024) per call.
      int deltaY = PlayScreen.instance.posY2 - this.posY2 - 16640;
      if(stackOffset != 0) {
         if(stackOffset > 0) {
            // The offset is positive when this actor is lower. For example, an offset of 40 pixels
            // (10240) gives 30720, which is clamped to a 4-pixel step further down.
            deltaY = 40960 - stackOffset;
         } else {
            deltaY = -(stackOffset + 40960);
         }
      }

      this.posY2 += GameManager.clamp(deltaY, -1024, 1024);
   }

   private void alignBottomLane() {
      this.setX(256 * (baseX2 + getViewWidth() - 80));
      this.followBottomLane();
   }

   private void followBottomLane() {
      int stackOffset = this.findStackOffset();
      // The same as followTopLane, but the resting target is 30 pixels (7680) below the player.
      int deltaY = PlayScreen.instance.posY2 - this.posY2 + 7680;
      if(stackOffset != 0) {
         if(stackOffset > 0) {
            deltaY = 40960 - stackOffset;
         } else {
            deltaY = -(stackOffset + 40960);
         }
      }

      this.posY2 += GameManager.clamp(deltaY, -1024, 1024);
   }

   // Vertical distance to the last close entity in the list, 0 when there is none
   private int findStackOffset() {
      int offset = 0;

      for(int index = 0; index < this.textCount; ++index) {
         if(this.textEntities[index].params[8] == 3 && this.textEntities[index] != this && (this.textEntities[index].params[8] == 25 && this.textEntities[index] != this && Math.abs(this.posX2 - this.textEntities[index].posX2) <= 8192)) {
            int deltaY = this.posY2 - this.textEntities[index].posY2;
            // Only neighbours within 160 pixels vertically count, and the last one found in the
            // list wins.
            if(Math.abs(deltaY) < 40960) {
               offset = deltaY;
            }
         }
      }

      return offset;
   }

   private void prepareFall() {
      if(this.params[7] > 0) {
         this.resetTimer();
      }

      if(this.animation == GameManager.sprites[38]) {
         this.playAnimLoop(8);
      } else if(this.animation == GameManager.sprites[1]) {
         this.playAnimLoop(20);
      } else if((this.packedPos & 0xffff) == 22) {
         this.playAnimLoop(55);
      } else if(this.params[7] == 0) {
         this.playAnimLoop(9);
      } else {
         this.playAnimLoop(8);
      }

      int wallCount = PlayScreen.instance.wallCount;
      short[][] frames = PlayScreen.defaultFrames;
      // Fall speed is the horizontal distance to a point 370 pixels (wallCount 3) or 220 pixels
      // past the player, spread over the animation's duration. For example, level with the player
      // and a duration of 20, that is 56320 / 20 = 2816 per step.
      this.setFallSpeed(((wallCount == 3?94720:56320) + PlayScreen.instance.posX2 - this.posX2) / this.getDuration(false));
      this.addFlag(1);
   }

   public static void saveCameraTarget() {
      cameraTarget[0] = baseX2;
      cameraTarget[1] = baseY2;
      // Slot 3 is cleared; slots 4 to 6 are left as they are.
      cameraTarget[2] = zoomMin;
      cameraTarget[3] = 0;
   }

   public static boolean isColumnClear() {
      int column = PlayScreen.instance.posX2 >> 8;
      int top = baseY2;

      for(int offset = 32; offset <= 480; offset += 16) {
         int tile = GameManager.getTileType(column, top + offset);
         // Tiles 0, -1 and 21 count as clear. Samples deeper than 416 pixels below the view top
         // never fail the test.
         if(tile != 0 && tile != -1 && tile != 21 && offset <= 416) {
            return false;
         }
      }

      return true;
   }

   public static void resetCamera() {
      setCameraTarget(baseX2, baseY2, 0, 4);
      baseY3 = 0;
      baseSpeed = 0;
   }

   /**
    * lanePositions, boundsRect and laneSpeeds are not created in this class and must hold at least
    * four entries before this runs.
    */
   public static void updateLaneBounds() {
      int extraWidth;
      int extraHeight;
      if(currentFade > 0 && currentFade != 100) {
         extraWidth = GLLib.getScreenWidth() * 100 / currentFade - GLLib.getScreenWidth();
         extraHeight = GLLib.getScreenHeight() * 100 / currentFade - GLLib.getScreenHeight();
      } else {
         extraWidth = 0;
         extraHeight = 0;
      }

      // lanePositions is the visible area in pixels and boundsRect is the same rectangle in fixed
      // point. laneSpeeds widens it by half a screen on every side: with an 800-pixel width, x
      // runs from baseX2 - 400 to baseX2 + 1200.
      lanePositions[0] = baseX2;
      lanePositions[1] = baseY2;
      lanePositions[2] = baseX2 + GLLib.getScreenWidth() + extraWidth;
      lanePositions[3] = baseY2 + GLLib.getScreenHeight() + extraHeight;
      boundsRect[0] = lanePositions[0] << 8;
      boundsRect[1] = lanePositions[1] << 8;
      boundsRect[2] = lanePositions[2] << 8;
      boundsRect[3] = lanePositions[3] << 8;
      laneSpeeds[1] = baseY2 - GLLib.getScreenHeight() * 50 / 100 << 8;
      laneSpeeds[0] = baseX2 - GLLib.getScreenWidth() * 50 / 100 << 8;
      laneSpeeds[3] = baseY2 + GLLib.getScreenHeight() + GLLib.getScreenHeight() * 50 / 100 << 8;
      laneSpeeds[2] = baseX2 + GLLib.getScreenWidth() + GLLib.getScreenWidth() * 50 / 100 << 8;
   }

   private void handleEventFour() {
      switch(this.attrs[7]) {
         // Type 156 applies its offsets and then falls through to the type 1 animation choice.
         case 156:
            this.applyOffsets();
         case 1:
            switch(this.subState) {
               case 1:
                  this.playAnim(this.attrs[5]);
                  return;
               case 2:
                  this.playAnim(this.attrs[5] + 1);
                  return;
               case 3:
                  this.playAnim(this.attrs[5] + 2);
               default:
                  return;
            }
         case 2:
         case 7:
            switch(this.subState) {
               case 1:
                  this.playAnim(this.attrs[5]);
                  return;
               case 2:
                  this.playAnimReset(this.attrs[5] + 1);
                  return;
               case 3:
                  this.params[0] = 0;
               default:
                  return;
            }
         case 3:
         case 4:
         case 13:
         case 14:
         case 100:
         case 101:
            this.playAnimLoop(this.attrs[5]);
            return;
         case 6:
            this.setFlag(16);
            this.playAnim(this.attrs[5]);
            return;
         case 8:
            this.setFlag(16);
            return;
         case 11:
            switch(this.subState) {
               case 1:
                  this.playAnim(this.attrs[5]);
                  return;
               case 2:
                  this.setFrameAction(this.attrs[5], 3);
                  return;
               case 3:
                  this.playAnim(this.attrs[5] + 2);
                  this.setFlag(32);
               default:
                  return;
            }
         case 15:
            switch(this.subState) {
               case 1:
                  this.playAnim(this.attrs[5]);
                  return;
               case 2:
                  this.playAnim(this.attrs[5] + 1);
                  return;
               case 3:
                  this.playAnim(this.attrs[5] + 2);
               default:
                  return;
            }
         case 159:
         case 160:
            switch(this.subState) {
               case 2:
                  // The fixed-point delta from the current position to the target in
                  // params[0]/params[1], scaled by 100/currentFade. A fade of 50 doubles the
                  // offset, and a fade of 0 would divide by zero.
                  this.params[4] = (baseX2 + this.params[0] * 100 / currentFade << 8) - this.posX2;
                  this.params[5] = (baseY2 + this.params[1] * 100 / currentFade << 8) - this.posY2;
                  return;
               default:
                  return;
            }
         case 163:
            switch(this.subState) {
               case 0:
                  this.playAnimReset(5);
                  return;
               case 1:
                  this.playAnimReset(6);
               default:
                  return;
            }
         case 165:
            switch(this.subState) {
               case 0:
                  this.playAnimReset(this.attrs[5]);
                  return;
               case 1:
                  this.playAnimLoop(3);
               default:
                  return;
            }
         case 167:
            switch(this.subState) {
               case 2:
                  this.params[4] = (baseX2 + this.params[0] * 100 / currentFade << 8) - this.posX2;
                  this.params[5] = (baseY2 + this.params[1] * 100 / currentFade << 8) - this.posY2;
                  return;
               case 6:
                  this.clearMove();
                  return;
               case 7:
                  this.clearMove();
                  GameManager.playEffectSound(59);
                  this.playAnimLoop(12);
               default:
                  return;
            }
         case 168:
            switch(this.subState) {
               case 2:
                  // Only the eight values 0 to 224 in steps of 32 set an animation; any other
                  // value leaves the actor unchanged.
                  switch(this.params[0]) {
                     case 0:
                        this.playAnim(15);
                        this.setFlag(1);
                        this.setBase(8192, 0);
                        return;
                     case 32:
                        this.playAnim(16);
                        this.setFlag(1);
                        this.setBase(8192, 2048);
                        return;
                     case 64:
                        this.playAnim(17);
                        this.setBase(6144, 2048);
                        return;
                     case 96:
                        this.playAnim(16);
                        this.setBase(1024, 2048);
                        return;
                     case 128:
                        this.playAnim(15);
                        this.setBase(1024, 0);
                        return;
                     case 160:
                        this.playAnim(14);
                        this.setBase(1024, -2048);
                        return;
                     case 192:
                        this.playAnim(13);
                        this.setBase(6144, -2048);
                        return;
                     case 224:
                        this.playAnim(14);
                        this.setFlag(1);
                        this.setBase(8192, -2048);
                     default:
                        return;
                  }
               default:
                  return;
            }
         case 169:
            switch(this.subState) {
               case 1:
                  this.setFlag(2097152);
                  this.createEffect(0);
               default:
                  return;
            }
         case 170:
            switch(this.subState) {
               case 1:
                  this.playAnimLoop(this.attrs[5]);
                  return;
               case 2:
                  GameManager.startScreenEffect();
                  this.playAnimLoop(this.attrs[5] + 1);
                  return;
               case 3:
                  this.setFlag(2097152);
                  this.clearMove();
                  this.moveBy(0, 2048);
                  this.playAnim(this.attrs[5] + 2);
                  return;
               case 4:
                  this.createEffect(0);
                  this.playAnimLoop(this.attrs[5] + 3);
               default:
                  return;
            }
         default:
            return;
      }
   }

   private void drawAction() {
      if(this.animation == GameManager.sprites[50] && this.getAnimId() == 1) {
         // Sprite 50 in animation 1 is drawn at a fixed row, ignoring its own position.
         this.posY = 239;
         this.renderDirect();
      } else if(this.attrs[7] == 7) {
         if(GameManager.rowTemplate != null) {
            GameObject[] row = GameManager.rowTemplate;
            int offsetX = this.getClampedX(this.posX2);
            if(offsetX <= GameManager.getViewWidth()) {
               row[1].setPosition(row[1].attrs[2] + offsetX, 0);
               if(this.subState != 2 && this.subState != 3) {
                  row[1].animId = 2;
               } else {
                  row[1].animId = 3;
               }

               row[1].renderDirect();
               // row[1] was already drawn at the unclamped offset. Everything after it starts no
               // further left than 90.
               if(offsetX < 90) {
                  offsetX = 90;
               }

               this.setPosition(row[2].attrs[2] + offsetX, 0);
               this.renderDirect();
               // vertical shift of the current frame against the first frame
               this.animation.measureSprite(this.scratchBox, this.getCurrentFrame(), 0, 0, 0);
               int frameTop = this.scratchBox[1];
               this.animation.measureSprite(this.scratchBox, this.animation.getFrameTransformAt(0, 0), 0, 0, 0);
               int offsetY = frameTop - this.scratchBox[1];
               row[4].setPosition(row[4].attrs[2] + offsetX, row[4].attrs[3] + offsetY);
               row[4].params[10] = row[5].attrs[2] + offsetX;
               row[4].label = GameManager.nameTable[0][this.attrs[3]];
               row[4].handleEvent(2, -1, -1);
               GLTexture icon = GameManager.getIcon(0, this.attrs[3]);
               GameObject iconSlot = row[3];
               if(icon != null) {
                  // Scales the icon to the slot width relative to 53. For example, slot 100 with a
                  // 53-wide icon gives scale 100.
                  int scale = iconSlot.attrs[11] * 53 / icon.logicalWidth;
                  GameManager.drawImageScaled(GameManager.graphics, icon, iconSlot.attrs[2] + offsetX, iconSlot.attrs[3] + offsetY, 20, scale);
               } else {
                  iconSlot.setPosition(iconSlot.attrs[2] + offsetX, iconSlot.attrs[3] + offsetY);
                  iconSlot.drawGfx(GameManager.graphics, 0, 0);
               }

               row[6].setPosition(row[6].attrs[2] + offsetX, row[6].attrs[3] + offsetY);
               row[6].params[10] = row[7].attrs[2] + offsetX;
               // attrs[10] is the high 16 bits and attrs[9] the low 16 bits. attrs[9] must stay
               // within 0..65535 or it overwrites the high half.
               row[6].label = new StringBuffer().append(GameManager.formatNumber(this.attrs[10] << 16 | this.attrs[9])).append(GameManager.getString(956)).toString();
               row[6].handleEvent(2, -1, -1);
            }

         }
      } else if(this.attrs[7] == 158) {
         this.renderFrame();
         switch(this.params[1]) {
            case 0:
               GameManager.sprites[3].paintSpriteTransform(GameManager.graphics, 16, 0, this.posX - 40, this.posY, 0);
               GameManager.sprites[54].setPalette(1);
               GameManager.sprites[54].paintText(GameManager.graphics, "+  1", this.posX, this.posY, 36);
               GameManager.sprites[54].setPalette(0);
            default:
         }
      } else if(this.attrs[7] == 0) {
         GameManager.sprites[55].setPalette(0);
         GameManager.sprites[55].paintText(GameManager.graphics, new StringBuffer("+ ").append(this.params[0]).toString(), this.posX, this.posY, 10);
      } else if(this.attrs[7] != 17 && this.attrs[7] != 18) {
         if(this.attrs[7] == 151) {
            int[] rect = new int[4];
            GameManager.sprites[22].getFrameRectScaled(rect, this.attrs[5] + 1, 0, this.posX, this.posY, 0);
            if(!GameManager.skipDetail) {
               GameManager.sprites[22].paintSpriteTransform(GameManager.graphics, this.attrs[5] + 1, 0, this.posX, this.posY, 0);
               int clipX = rect[0];
               int clipY = rect[1];
               int clipWidth = rect[2] - rect[0];
               int clipHeight = rect[3] - rect[1];
               // The strip is skipped when the frame rectangle ends at or left of x = 0.
               if(rect[2] > 0) {
                  // two copies of the strip side by side inside the frame's rectangle
                  GameManager.setClip(clipX, clipY, clipWidth, clipHeight);
                  int stripWidth = GameManager.sprites[7].getFrameWidth(0);
                  GameManager.sprites[7].paintSpriteTransform(GameManager.graphics, 0, 0, this.posX, this.posY, 0);
                  GameManager.sprites[7].paintSpriteTransform(GameManager.graphics, 0, 0, this.posX + stripWidth, this.posY, 0);
                  GameManager.resetClip();
               }
            }

            this.align = this.flags & 3;
            this.paint();
         } else if(this.attrs[7] != 12) {
            this.getAnimation().setElementType(this.attrs[9]);
            if(this.attrs[7] == 101 && this.hasFlag(524288)) {
               this.setTransform(1);
            } else {
               this.setTransform(this.attrs[10]);
            }

            int scale = this.getIndexValue();
            if(scale > 0 && scale != 100) {
               this.setPrimaryValue(scale);
            }

            if(this.attrs[7] == 169) {
               this.drawEffect(this.posX + 12, this.posY + 63);
            } else {
               this.drawEffect(this.posX, this.posY);
            }

            this.renderFrame();
            // Scale and palette override are reset after each draw so they do not carry into the
            // next object drawn with the same sprite.
            this.setPrimaryValue(-1);
            if(this.attrs[7] == 101 && this.hasFlag(524288)) {
               this.setTransform(0);
            }

            this.getAnimation().setElementType(-1);
         } else {
            this.layerA[0] = 0;
            this.layerA[1] = 0;
            this.layerA[2] = GameManager.getViewWidth();
            this.layerA[3] = GameManager.getViewHeight();
            GameManager.transformRect(this.bounds, this.layerC);
            int[] rect = this.layerC;
            // Converts the fixed-point world rectangle to screen pixels relative to the view
            // origin.
            rect[0] = (rect[0] >> 8) - baseX2;
            rect[1] = (rect[1] >> 8) - baseY2;
            rect[2] = (rect[2] >> 8) - baseX2;
            rect[3] = (rect[3] >> 8) - baseY2;
         }
      } else if(this.attrs[7] != 18 && this.children[0] != null) {
         GameManager.drawLine(roundToTile(this.posX2), roundToTile(this.posY2), roundToTile(this.children[0].posX2), roundToTile(this.children[0].posY2));
      }

   }

   private Actor spawnBurst() {
      GameManager.playEffectSound(25);
      shakeCamera(2, 4, 15);
      Actor burst = this.placeAt(105, 13, 2);
      burst.playAnimLoop(2);
      burst.params[9] = 1;
      return burst;
   }

   private void updateChase() {
      if(PlayScreen.instance != null && PlayScreen.instance.subState2 != 9) {
         if(this.attrs[8] == 0) {
            int distance = approxDistance(this.posX2 - PlayScreen.instance.getCenterX() >> 8, this.posY2 - PlayScreen.instance.getCenterY() >> 8);
            if(PlayScreen.hasPowerUp(2) && distance <= 200) {
               this.setState(4, 1);
            } else if(rectsOverlap(PlayScreen.instance.bounds, this.bounds) || distance <= 32) {
               this.params[0] = GLLib.atan2(this.posX2 - PlayScreen.instance.posX2 >> 8, GLLib.abs((this.posY2 - PlayScreen.instance.posY2 >> 8) - 90));
               this.params[1] = GLLib.abs(this.posX2 - PlayScreen.instance.posX2) >> 8;
               // When the horizontal gap is under one pixel, the vertical gap offset by 90 is used
               // instead.
               if(this.params[1] <= 0) {
                  this.params[1] = GLLib.abs((this.posY2 - PlayScreen.instance.posY2 >> 8) + 90);
               }

               this.setState(0, 1);
               // The counter triggers the bubble only on the collect that brings it to exactly
               // zero.
               if(--flagBytes[this.params[10]] == 0) {
                  PlayScreen.instance.spawnBubble(PlayScreen.jumpStrength);
               }

               GameManager.onCollect();
               this.params[6] = 5;
               this.params[4] = 0;
               this.params[2] = PlayScreen.instance.posX2 >> 8;
               this.params[3] = (PlayScreen.instance.posY2 >> 8) - 90;
            }
         } else {
            this.getBounds();
            if(!rectsOverlap(PlayScreen.instance.bounds, this.bounds)) {
               switch(this.attrs[8]) {
                  case 1:
                  case 3:
                  case 10:
                  case 11:
                     // Types 1, 3, 10 and 11 disappear when not touched while hasPowerUp(-1)
                     // holds.
                     if(PlayScreen.hasPowerUp(-1)) {
                        this.requestRefresh();
                     }
                  default:
                     return;
               }
            } else {
               switch(this.attrs[8]) {
                  case 1:
                     if(PlayScreen.isRacing()) {
                        PlayScreen.instance.spawnBubble(PlayScreen.queueDelay);
                     } else {
                        PlayScreen.instance.startRace();
                     }

                     createPowerUp(40, 100);
                     GameManager.playSound(53);
                     break;
                  case 2:
                     GameManager.playSound(16);
                     GameManager.onRefill(PlayScreen.instance.getValueA() == PlayScreen.instance.getValueB());
                     PlayScreen.instance.addOne(1);
                     break;
                  case 3:
                     GameManager.playSound(16);
                     PlayScreen.incrementWallHits();
                     PlayScreen.instance.activatePowerUp(2);
                     createPowerUp(41, 100);
                     break;
                  case 5:
                     createUnit(400, 240, 2, 16);
                     GameManager.recordPickup(1, 5);
                     break;
                  case 6:
                     createUnit(400, 240, 2, 19);
                     GameManager.recordPickup(1, 6);
                     break;
                  case 7:
                     createUnit(400, 240, 2, 22);
                     GameManager.recordPickup(1, 7);
                     break;
                  case 8:
                     createUnit(400, 240, 2, 32);
                     this.spawnChild(13, this.posX2, this.posY2, 33, 1, 0, 0);
                     GameManager.recordPickup(1, 8);
                     GameManager.playSound(16);
                     break;
                  case 9:
                     this.spawnChild(13, this.posX2, this.posY2, 33, 1, 0, 0);
                     spawnTrail(this, 10);
                     GameManager.playSound(13);
                     break;
                  case 10:
                     // When either slot holds item 92, the pickup is refused but still plays its
                     // sound. It is still removed by the refresh below.
                     if(GameManager.slotA.itemId != 92 && GameManager.slotB.itemId != 92) {
                        PlayScreen.instance.activatePowerUp(8);
                        PlayScreen.incrementWallHits();
                        createPowerUp(42, 100);
                        GameManager.playSound(53);
                        break;
                     }

                     GameManager.playSound(53);
                     GameManager.onPickupRefused();
                     break;
                  case 11:
                     PlayScreen.instance.activatePowerUp(16);
                     PlayScreen.incrementWallHits();
                     createPowerUp(43, 100);
                     GameManager.playSound(53);
               }

               // Every overlapping pickup is removed, whichever type matched.
               this.requestRefresh();
               return;
            }
         }
      }

   }

   private boolean canDropDown() {
      boolean blocked = false;
      boolean result;
      // This returns false whenever baseY is negative. Otherwise it probes one pixel below the
      // bounds bottom, or 20 pixels below the position for types 64 and 16.
      if(this.baseY < 0) {
         result = false;
      } else {
         if(this.type != 64 && this.type != 16) {
            blocked = isBlockedAt(this.posX2, this.bounds2[3] + 256, true);
         } else {
            blocked = isBlockedAt(this.posX2, this.posY2 + 5120, true);
         }

         result = blocked;
      }

      return result;
   }

   private boolean canSlideRight() {
      boolean blocked = false;
      boolean result;
      if(this.baseX <= 0) {
         result = false;
      } else {
         if(this.type == 64) {
            blocked = isBlockedAt(this.posX2 + 5120, this.posY2 - 5120, true);
         } else {
            blocked = isBlockedAt(this.bounds2[0], this.bounds2[3] + 256, true);
         }

         result = blocked;
      }

      return result;
   }

   private boolean canSlideLeft() {
      boolean blocked = false;
      boolean result;
      // A baseX of exactly 0 is handled here and returns false in canSlideRight.
      if(this.baseX > 0) {
         result = false;
      } else {
         if(this.type == 64) {
            blocked = isBlockedAt(this.posX2 - 5120, this.posY2 - 5120, true);
         } else {
            blocked = isBlockedAt(this.bounds2[0], this.bounds2[3] + 256, true);
         }

         result = blocked;
      }

      return result;
   }

   private int getSlopeOffset() {
      int offset = 0;
      this.refreshPoints(0);
      int top = this.bounds2[1];
      int bottom = this.bounds2[3] + 256;
      this.climbing = this.contactFlags != 0;
      int x = this.posX2;
      int tileTop = GameManager.getCollision(x, top);
      int tileBelowTop = GameManager.getCollision(x, top + 8192);
      int tileBottom = GameManager.getCollision(x, bottom);
      int tileAboveBottom = GameManager.getCollision(x, bottom - 8192);
      GameManager.getCollision(x, bottom + 8192);
      GameManager.getCollision(x - 8192, bottom);
      GameManager.getCollision(x + 8192, bottom);
      if(tileBottom >= 9 && tileBottom != 9) {
         // Pixel row inside the 32-pixel (8192) tile that holds the bounds bottom, in the range
         // 0..31.
         offset = bottom % 8192 >> 8;
         if(tileTop >= 9 && tileBelowTop >= 9) {
            this.climbing = false;
         } else if(tileAboveBottom >= 9) {
            offset += 32;
            tileBottom = tileAboveBottom;
         }

         int column = (this.posX2 >> 8) % 32;
         if(tileBottom >= 14 && tileBottom <= 17) {
            int slope = (this.posX2 >> 8) % 32;
            if(tileBottom != 14) {
               if(tileBottom == 15) {
                  slope += 32;
               } else if(tileBottom == 16) {
                  slope = 64 - slope;
               } else if(tileBottom == 17) {
                  slope = 32 - slope;
               }
            }

            // Raises the foot by half the slope height. At column 10, tiles 14, 15, 16 and 17 give
            // 5, 21, 27 and 11 pixels.
            offset -= slope >> 1;
            this.climbing = true;
         } else if(tileBottom == 12 && this.baseY >= 0) {
            // This reduces to the column itself, 0..31. Tile 13 below uses 32 - column.
            offset -= 32 - (32 - column);
            this.climbing = true;
         } else if(tileBottom == 13 && this.baseY >= 0) {
            offset -= 32 - column;
            this.climbing = true;
         }
      }

      // The pixel offset is returned in fixed point.
      return offset << 8;
   }

   private void activateLinked() {
      if(this.attrs[27] != -1) {
         GameObject linked = GameObject.findEntity(this.attrs[27], 0);
         if(linked != null) {
            linked.activate();
         }
      }

   }

   public static boolean canContinue() {
      return GameManager.currentMode == 4 && GameManager.currentWorld == 1 && GameManager.currentLevel == 1;
   }

    /**
     * Positions (posX2, posY2, bounds) are 8-bit fixed point. The camera fields baseX2 and baseY2 are
     * in pixels.
     */
    int accelX2;
    int accelY2;
    private int anchorY;
    static Actor trackedActor;
    static Actor cameraActor;
    static boolean cameraActive;
    private static int cameraTrackTotal;
    static int cameraTrackPos = 0;
    static int maxScrollSpeed = 20;
    static int minScrollSpeed = 17;
    /**
     * 64 + 30 pixels below the display height. A 480-pixel display gives 386, and 194 for the
     * reduced margin.
     */
    public static final int cameraMargin = GLLib.getDisplayHeight() - 64 - 30;
    public static final int cameraMarginReduced = Actor.cameraMargin - 192;
    static int shakeX;
    static int shakeY;
    private static int scrollStep = 0;

    private boolean isInRangeOfPlayer() {
        boolean inRange = false;
        // Only actors at or to the right of the player's x count. The pixel distance is shifted
        // back to fixed point before it is compared with the scaled baseX.
        if(this.posX2 >= PlayScreen.instance.posX2) {
            int distance = approxDistance(roundToTile(this.posX2 - PlayScreen.instance.getCenterX()), roundToTile(this.posY2 - PlayScreen.instance.getCenterY()));
            if(PlayScreen.instance.isAirbornePhase() || distance << 8 > PlayScreen.instance.baseX * 17 * GameManager.scalePercent / 100) {
                return inRange;
            }

            inRange = true;
        }

        return inRange;
    }

    static boolean isPreviewState() {
        return GameManager.isDemoMode() || GameManager.currentMode == 4 && GameManager.currentWorld == 1 && GameManager.currentLevel == 0;
    }

    public static boolean isSpecialMode() {
        return GameManager.currentMode == 4 && GameManager.currentWorld == 1 && GameManager.currentLevel == 2;
    }

    static void spawnMarkerAt(GameObject entity) {
        // Positions are converted from fixed point to pixels. The effect appears 90 pixels above
        // the entity.
        createEffect(4, 0, 4, entity.flags, entity.posX2 >> 8, (entity.posY2 >> 8) - 90);
    }

    static void spawnEffectAt(GameObject entity) {
        createEffect(8, 0, 4, entity.flags, entity.posX2 >> 8, (entity.posY2 >> 8) - 90);
    }

    final void setFrameAction(int frame, int action) {
        if(this.isSpecialType() && this.animation == GameManager.animSets[25]) {
            this.playEffect(frame);
        }

        if(action != -86065491) {
            this.setTarget(frame, this.subState2, action);
        } else {
            this.selectAnimation(frame, -1);
        }

    }

    final void setState(int state, int action) {
        byte noChange = -1;
        // This does nothing when both parts are unchanged. Event 3 runs before any field changes,
        // so handlers still read the old subState2 and subState. Event 4 runs after, with -1 for
        // each part that stayed the same.
        if(this.subState2 != state || this.subState != action) {
            this.handleEvent(3, state, action);
            int changedState = -1;
            if(this.subState2 != state) {
                changedState = state;
            }

            int changedAction = noChange;
            if(this.subState != action) {
                changedAction = action;
            }

            // This keeps the previous state in the high 16 bits and the previous action in the low
            // 16. It has to run before the fields are overwritten.
            this.packedPos = (this.subState2 << 16) + this.subState;
            this.subState2 = state;
            this.subState = action;
            this.handleEvent(4, changedState, changedAction);
            this.frameCount = 0;
            this.anchorY = 0;
        }
    }

    final void setActionState(int action) {
        this.setState(this.subState2, action);
    }

    @Override
    final void setBase(int x, int y) {
        this.baseX = x;
        this.baseY = y;
    }

    @Override
    final void setBaseX(int x) {
        this.baseX = x;
    }

    @Override
    final void setBaseY(int y) {
        this.baseY = y;
    }

    final void setOffset(int ox, int oy) {
        this.accelX2 = ox;
        this.accelY2 = oy;
    }

    final void setOffsetX(int ox) {
        this.accelX2 = ox;
    }

    final void setOffsetY(int oy) {
        this.accelY2 = oy;
    }

    final void moveBy(int x, int y) {
        this.setBase(this.isMirrored()?-x:x, y);
    }

    final void playAnimReset(int animId) {
        if(this.isSpecialType() && this.animation == GameManager.animSets[25]) {
            this.playEffect(animId);
        }

        this.pendingMove = -86065491;
        this.selectAnimation(animId, 1);
    }

    final void playAnim(int animId) {
        if(this.isSpecialType() && this.animation == GameManager.animSets[25]) {
            this.playEffect(animId);
        }

        this.selectAnimation(animId, -1);
    }

    final void playAnimLoop(int animId) {
        if(this.isSpecialType() && this.animation == GameManager.animSets[25]) {
            this.playEffect(animId);
        }

        this.pendingMove = -86065491;
        this.restartAnimation(animId, 1, true);
    }

    public final void createEffect(int variant) {
        if(this.effect == null) {
            this.effect = new SoundManager(GameManager.animSets[10], 0, 0);
        }

        this.effect.selectAnimation(0, -1);
    }

    public final void drawEffect(int screenX, int screenY) {
        // Bit 21 enables the effect. While a Hud shows, it still draws if bit 24 is set or the Hud
        // does not pause the game.
        if(this.hasFlag(2097152) && (Hud.current == null || Hud.current != null && (this.hasFlag(16777216) || !Hud.dialogMode))) {
            if(this.effect == null) {
                this.createEffect(0);
            }

            this.effect.setPosition(screenX, screenY);
            this.effect.paint();
        }

    }

    @Override
    void moveX(int dx) {
        super.moveX(dx);
        this.accumX += dx;
    }

    @Override
    void moveY(int dy) {
        super.moveY(dy);
        this.accumY += dy;
        // For type 201, the camera target, the scroll target and the base all move by the same
        // amount, so the view follows vertically without easing.
        if(this.type == 201) {
            int tiles = roundToTile(dy);
            cameraTarget[1] += tiles;
            targetScrollY += tiles;
            baseY2 = tiles + baseY2;
        }

    }

    private void updateAi2() {
        this.checkHits();
        this.snapToTile(true);
        boolean onSolid;
        // Support counts if either the bounds bottom or the offset position is solid one pixel
        // lower.
        if(!isSolidAt(this.posX2 + this.baseX, this.bounds2[3] + 256) && !isSolidAt(this.posX2 + this.baseX, this.posY2 + this.baseY + 256)) {
            onSolid = false;
        } else {
            onSolid = true;
        }

        if(onSolid) {
            this.applyOffsets();
        }

        if(this.isFinished()) {
            // A positive params[7] takes action 21 ahead of any idle loop.
            if(this.params[7] > 0) {
                this.setActionState(21);
            } else if(this.getAnimId() != 17) {
                if(this.animation == GameManager.animSets[38]) {
                    this.setActionState(20);
                    this.playAnimLoop(9);
                } else if(this.animation == GameManager.animSets[1]) {
                    this.setActionState(20);
                    this.playAnimLoop(21);
                } else {
                    this.setActionState(20);
                    this.playAnimLoop(17);
                }
            }
        }

    }

    private static Actor createUnit(int posX, int posY, int layerIdx, int facing) {
        // Positions are cast to short, so values outside 16 bits wrap.
        short[] data = new short[14];
        data[0] = 10;
        data[1] = -1;
        data[2] = (short)posX;
        data[3] = (short)posY;
        // The layer is cast through byte, so values above 127 wrap negative.
        data[4] = (byte)layerIdx;
        data[5] = (short)facing;
        data[6] = 12;
        data[7] = 0;
        data[8] = 0;
        data[9] = 0;
        data[10] = 0;
        data[12] = 0;
        data[13] = 0;
        data[11] = 220;
        Actor unit = (Actor)GameObject.createEntity(10, 0, data);
        unit.addFlag(64);
        unit.setActionState(4);
        unit.selectAnimation(facing, 1);
        unit.params = new int[3];
        return unit;
    }

    public static void setCameraTarget(int x, int y, int speed, int mode) {
        // Requests with a lower mode than the stored one are ignored. Nothing in this class lowers
        // cameraTarget[3] again.
        if(mode >= cameraTarget[3]) {
            cameraTarget[0] = x;
            cameraTarget[1] = y;
            cameraTarget[2] = speed;
            cameraTarget[3] = mode;
        }
    }

    public static void shakeCamera(int amount, int reserved, int duration) {
        // A new shake is ignored while one is still running. shakeY always starts at 4, whatever
        // the arguments.
        if(shakeTimer <= 0) {
            shakeX = amount;
            shakeY = 4;
            shakeTimer = duration;
        }
    }

    public final boolean hasGroundBelow(boolean strict) {
        boolean grounded = false;
        // wide bodies are checked at both edges, narrow ones at their position
        if(this.bounds2[2] - this.bounds2[0] > 8448) {
            if(isBlockedAt(this.bounds2[0], this.bounds2[3] + 256, strict) || isBlockedAt(this.bounds2[2], this.bounds2[3] + 256, strict)) {
                grounded = true;
            }
        } else {
            grounded = isBlockedAt(this.posX2, this.bounds2[3] + 256, strict);
        }
        return grounded;
    }

    /**
     * This is a camera zone. While the player overlaps it, the params[0] bits centre, lead or
     * clamp the camera target.
     */
    public final void handleTouchAction(int action) {
        int backward = -1;
        switch(action) {
            // Init first builds bounds through case 5. params[0] then takes its flag bits from
            // attrs[5].
            case -2:
            case -1:
                this.handleTouchAction(5);
                this.setActionState(0);
                this.params[0] = this.attrs[5];
                this.resetState();
                break;
            case 0:
                this.advanceTimer();
                if(rectsOverlap(PlayScreen.instance.bounds, this.bounds)) {
                    int targetX = cameraTarget[0];
                    int targetY = cameraTarget[1];
                    int mode = cameraTarget[3];
                    // This rebuilds bounds the same way as case 5 if they were dropped after init.
                    if(this.bounds == null) {
                        this.ensureBounds();
                        this.bounds[0] = this.posX2;
                        this.bounds[2] = this.posX2 + (this.attrs[6] << 8);
                        this.bounds[1] = this.posY2;
                        this.bounds[3] = this.posY2 + (this.attrs[7] << 8);
                    }

                    // layerA is a shared buffer and is overwritten on every call. The rect is then
                    // shifted into pixels.
                    GameManager.transformRect(this.bounds, layerA);
                    int[] rect = layerA;
                    rect[0] >>= 8;
                    rect[1] >>= 8;
                    rect[2] >>= 8;
                    rect[3] >>= 8;
                    int modeX;
                    if((this.params[0] & 0x10) != 0) {
                        targetX = (rect[0] + rect[2] >> 1) - 400;
                        if(baseX2 < rect[0]) {
                            modeX = 1;
                        } else {
                            modeX = mode;
                        }
                    } else {
                        modeX = mode;
                    }

                    int modeY;
                    if((this.params[0] & 0x20) != 0) {
                        targetY = (rect[1] + rect[3] >> 1) - (GameManager.getScreenHeight() >> 1);
                        if(baseY2 < rect[1]) {
                            modeY = 2;
                        } else {
                            modeY = mode;
                        }
                    } else {
                        modeY = mode;
                    }

                    if((this.params[0] & 0x40) != 0) {
                        int playerX = PlayScreen.instance.posX2 >> 8;
                        int direction = PlayScreen.instance.isFacingRight() ? 1 : -1;
                        playerX -= 400;
                        // 800 is the horizontal view span these formulas use. For example, with
                        // attrs[8] 25 and facing right, the target x is playerX - 400 + 200.
                        targetX = direction * this.attrs[8] * 800 / 100 + playerX;
                        if(baseX2 < rect[0]) {
                            modeX = 1;
                        }
                    }

                    if((this.params[0] & 0x80) != 0) {
                        int playerY = PlayScreen.instance.posY2 >> 8;
                        int direction = PlayScreen.instance.isFacingRight() ? 1 : backward;
                        targetY = playerY - (GameManager.getScreenHeight() >> 1) + direction * this.attrs[9] * GameManager.getScreenHeight() / 100;
                        if(baseY2 < rect[1]) {
                            modeY = 2;
                        }
                    }

                    // Bit 1 clamps from the stored cameraTarget[0], not from targetX. Any centre
                    // or lead worked out above from bits 0x10 or 0x40 is dropped when this bit is
                    // set.
                    if((this.params[0] & 1) != 0) {
                        targetX = Math.max(cameraTarget[0], rect[0]);
                        if(baseX2 < rect[0]) {
                            modeX = 1;
                        }
                    }

                    if((this.params[0] & 4) != 0) {
                        targetX = Math.min(targetX, rect[2] - 800);
                        if(baseX2 > rect[2] - 800) {
                            modeX = 1;
                        }
                    }

                    // Likewise bit 2 starts from the stored cameraTarget[1], so it overrides a y
                    // from bits 0x20 or 0x80. Bit 8 below clamps whatever targetY holds at that
                    // point.
                    if((this.params[0] & 2) != 0) {
                        targetY = Math.max(cameraTarget[1], rect[1]);
                        if(baseY2 < rect[1]) {
                            modeY = 2;
                        }
                    }

                    if((this.params[0] & 8) != 0) {
                        // For example, a 480-pixel screen with currentFade 100 gives 480, and with
                        // 50 it gives 960.
                        int viewHeight = GameManager.getScreenHeight() * 100 / currentFade;
                        targetY = Math.min(targetY, rect[3] - viewHeight);
                        if(baseY2 > rect[3] - viewHeight) {
                            targetY = rect[3] - viewHeight;
                            modeY = 2;
                        }
                    }

                    // A snap request on x (1) together with one on y (2) becomes 3, which snaps
                    // both axes. When modeX is 3, the stored mode is passed through unchanged.
                    if(modeX != 3) {
                        if(modeX == 1 && modeY == 2) {
                            mode = 3;
                        } else if(mode == 1 && modeY == 2) {
                            mode = 3;
                        } else if(mode == 2 && modeX == 1) {
                            mode = 3;
                        } else if(modeX == 1) {
                            mode = 1;
                        } else if(modeY == 2) {
                            mode = 2;
                        }
                    }

                    // setCameraTarget ignores this call when mode ended up below the stored
                    // priority. For example, a stored 5 lowered to 1 here is dropped.
                    setCameraTarget(targetX, targetY, cameraTarget[2], mode);
                    break;
                }
                // This branch runs only when the player is outside the zone. It returns the zone
                // to action 0.
                if(this.subState != 0) {
                    this.setActionState(0);
                }
                break;
            case 5:
                this.ensureBounds();
                this.bounds[0] = this.posX2;
                this.bounds[2] = this.posX2 + (this.attrs[6] << 8);
                this.bounds[1] = this.posY2;
                this.bounds[3] = this.posY2 + (this.attrs[7] << 8);
        }

    }

    public final Actor createChild(int kind, int layer, int animId, int x, int y, int extra) {
        short[] data = new short[11];
        data[0] = 16;
        data[1] = -1;
        data[2] = (short)(x >> 8);
        data[3] = (short)(y >> 8);
        data[6] = 0;
        data[7] = (short)kind;
        data[4] = (short)layer;
        data[8] = (short)(this.layer + 1);
        data[5] = (short)animId;
        data[9] = -1;
        data[10] = 0;
        Actor child = (Actor)GameObject.createEntity(16, 0, data);
        // The init event runs before children[0] is linked, so init code cannot see the creating
        // actor.
        child.handleEvent(-1, 0, 0);
        child.children[0] = this;
        return child;
    }

    /**
     * This sets the camera target from the player position with a vertical dead zone and a ramped
     * scroll speed. It does nothing when no camera actor exists.
     */
    public final void updateCameraTarget(int priority) {
        PlayScreen player = PlayScreen.instance;
        if(cameraActor != null) {
            int playerX = player.posX2 >> 8;
            int playerY = player.posY2 >> 8;
            // Normally the player is kept 250 pixels from the left edge. While the tracked actor
            // is in state 22, the offset is 400, which centres the 800-pixel span.
            int desiredX = playerX - 250;
            if(activeBoss != null && activeBoss.isStateTwentyTwo()) {
                desiredX = playerX - 400;
            }
            int desiredY = baseY2;
            boolean lowView = PlayScreen.instance.isFastPhase();
            int topMargin;
            if(PlayScreen.instance.subState2 == 1) {
                topMargin = cameraMargin;
            } else if(PlayScreen.instance.subState2 == 2 && PlayScreen.instance.subState == 11) {
                topMargin = cameraMarginReduced;
            } else if(PlayScreen.instance.subState != 13 && PlayScreen.instance.subState != 30 || PlayScreen.instance.posX2 + PlayScreen.instance.baseX < PlayScreen.instance.params[45]) {
                if(PlayScreen.instance.baseY < 0) {
                    topMargin = middleLine;
                } else {
                    topMargin = 200;
                }
            } else {
                topMargin = cameraMargin;
            }
            if(GameManager.zoomEnabled) {
                topMargin = topMargin * 100 / GameObject.currentFade;
            }
            int bottomMargin;
            if(isPreviewState() && lowView) {
                bottomMargin = GameManager.getScreenHeight() - (GameManager.getScreenHeight() >> 2) - 224;
            } else {
                bottomMargin = cameraMargin;
            }
            // With zoom on, bottomMargin is always rebuilt from cameraMargin, whichever branch
            // chose it above.
            if(GameManager.zoomEnabled) {
                bottomMargin = cameraMargin * 100 / GameObject.currentFade;
            }
            int tileX = PlayScreen.instance.posX2 >> 8;
            int tileY = PlayScreen.instance.posY2 >> 8;
            int offset = 0;
            int nearSpecialTile;
            // check the tiles just below the player
            while(true) {
                // Only two tiles are probed, at offsets 0 and 16 below the player. A match
                // replaces both margins, including any zoom scaling.
                if(offset >= 32) {
                    nearSpecialTile = 0;
                    break;
                }
                int tile = GameManager.getTileAt(tileX, tileY + offset);
                if(tile == 12 || tile == 14 || tile == 15) {
                    nearSpecialTile = 1;
                    break;
                }
                offset += 16;
            }
            if(nearSpecialTile != 0) {
                topMargin = 32;
                bottomMargin = GameManager.getScreenHeight() - (GameManager.getScreenHeight() >> 2) - 224;
            }
            // This is a dead zone. The target keeps baseY2 while the player stays between
            // topMargin and bottomMargin below the camera top. Past either edge, the target is
            // pulled so the player sits exactly on that margin. For example, with top 200, player
            // y 500 and baseY2 400, the gap is 100, so the target is 300.
            int targetY = playerY - baseY2 < topMargin ? playerY - topMargin : playerY - baseY2 > bottomMargin ? playerY - bottomMargin : desiredY;
            int speed;
            // The speed ramps up by 3 per frame while the player's horizontal speed exceeds
            // runSpeedThreshold, and by 1 otherwise, bounded by smoothStep between min and max.
            // When x is unchanged, or scrolling is limited and the target lies behind, this frame
            // uses minScrollSpeed, and the ramp value is kept.
            if(lastTargetX != playerX && (!canContinue() || desiredX >= baseX2)) {
                speed = GameManager.smoothStep(scrollSpeed = (Math.abs(player.baseX >> 8) > PlayScreen.runSpeedThreshold ? 3 : 1) + scrollSpeed, minScrollSpeed, maxScrollSpeed);
                scrollSpeed = speed;
            } else {
                speed = minScrollSpeed;
            }
            lastTargetX = playerX;
            int frameDelta = GameManager.frameDelta;
            // frameDelta is capped at 248, four times the 62 base. Speed is only scaled up on slow
            // frames, never down. For example, speed 17 with delta 124 gives 34, and a delta of
            // 300 counts as 248, giving 68.
            if(frameDelta > 248) {
                frameDelta = 248;
            }
            int scaledSpeed = speed * frameDelta / 62;
            if(frameDelta >= 62) {
                speed = scaledSpeed;
            }
            // In state 8, the camera is held instead of retargeted.
            if(!player.isInState(8)) {
                setCameraTarget(desiredX, targetY, speed, priority);
                return;
            }
            freeze();
            return;
        }
    }

    /**
     * Phase 0 eases or snaps the camera toward cameraTarget according to its mode. It then clamps,
     * applies the shake and commits.
     */
    public final void updateCamera(int phase) {
        if(phase != -1 && phase != -2) {
            if(phase == 0) {
                targetScrollX = cameraTarget[0];
                targetScrollY = cameraTarget[1];
                scrollSpeed = cameraTarget[2];
                int mode = cameraTarget[3];
                // While the vertical gap is at least scrollStep, the step grows by 1 or 3 each
                // frame, depending on how accumY compares with posY2. Once the gap is smaller, the
                // step resets to the gap, but never below 6.
                if(Math.abs(targetScrollY - baseY2) >= scrollStep) {
                    int previousStep = scrollStep;
                    scrollStep = (PlayScreen.instance.accumY - PlayScreen.instance.posY2 > 0 ? 1 : 3) + previousStep;
                } else {
                    scrollStep = Math.max(Math.abs(targetScrollY - baseY2), 6);
                }
                int speed = scrollSpeed;
                if(GameManager.speedScaleEnabled) {
                    speed = speed * GameManager.speedScalePercent / 100;
                }
                int maxStep = scrollStep;
                switch(mode) {
                    case 0:
                    case 1:
                    case 2:
                    case 5:
                    case 6:
                        {
                            // With speed scaling off and scalePercent 100, this reduces to
                            // maxStep. For example, step 10 gives limit 10. With speedScalePercent
                            // 50, it gives 31 * 10 / 62 = 5.
                            int limit = (GameManager.speedScaleEnabled ? GameManager.speedScalePercent * 62 / 100 : 62) * GameManager.scalePercent / 100 * maxStep / 62;
                            baseSpeed = GameManager.smoothStep(targetScrollX - baseX2, minScrollSpeed, speed);
                            int deltaY = targetScrollY - baseY2;
                            if(deltaY != 0) {
                                // Gaps of 2 pixels or less move 1 pixel. Gaps up to 32 use
                                // limitStep, and the result is halved when negative, so upward
                                // moves go slower. Larger gaps take two thirds of it: 9 / 3 << 1 =
                                // 6.
                                if(GLLib.absValue(deltaY) <= 32) {
                                    if(GLLib.absValue(deltaY) <= 2) {
                                        baseY3 = deltaY > 0 ? 1 : -1;
                                    } else if((baseY3 = clampSymmetric(deltaY, limit)) < 0) {
                                        baseY3 /= 2;
                                    }
                                } else {
                                    baseY3 = clampSymmetric(deltaY, limit) / 3 << 1;
                                }
                            } else {
                                baseY3 = 0;
                            }
                            baseX2 += baseSpeed;
                            if(mode == 6) {
                                baseY2 = baseY2;
                            } else {
                                baseY2 += baseY3;
                            }
                            // Mode 1 snaps x to the target after smoothing, and mode 2 snaps y.
                            // Modes 3 and 4 below snap both.
                            if(mode == 1) {
                                baseX2 = targetScrollX;
                                break;
                            }
                            if(mode == 2) {
                                baseY2 = targetScrollY;
                            }
                            break;
                        }
                    case 3:
                    case 4:
                        baseX2 = targetScrollX;
                        baseY2 = targetScrollY;
                        break;
                    case 7:
                        cameraTrackTotal += cameraTrackPos;
                        baseY2 = 0;
                        baseX2 = 0;
                        break;
                    case 8:
                        baseX2 = (PlayScreen.instance.posX2 >> 8) - cameraTarget[5];
                        baseY2 = (PlayScreen.instance.posY2 >> 8) - cameraTarget[6];
                        break;
                    case 9:
                        {
                            int limit = (GameManager.speedScaleEnabled ? GameManager.speedScalePercent * 62 / 100 : 62) * GameManager.scalePercent / 100 * maxStep / 62;
                            baseSpeed = GameManager.smoothStep(targetScrollX - baseX2, minScrollSpeed, speed);
                            baseY3 = clampSymmetric(targetScrollY - baseY2, limit);
                            baseX2 += baseSpeed;
                            baseY2 = targetScrollY;
                            break;
                        }
                    case 10:
                        {
                            if(GameManager.speedScaleEnabled) {
                                int percent = GameManager.speedScalePercent;
                            }
                            int scale = GameManager.scalePercent;
                            baseSpeed = GameManager.smoothStep(targetScrollX - baseX2, minScrollSpeed, speed);
                            baseY3 = clampSymmetric(targetScrollY - baseY2, speed);
                            baseX2 += baseSpeed;
                            if(mode == 6) {
                                baseY2 = baseY2;
                                break;
                            }
                            baseY2 += baseY3;
                            break;
                        }
                    default:
                        break;
                }
                int[] mapRect = GameManager.mapBounds;
                int mapBottom = GameManager.mapBounds[3];
                if(baseX2 < 0) {
                    baseX2 = 0;
                    baseSpeed = 0;
                }
                // x is clamped only at 0. y is kept between 0 and the map bottom minus the
                // viewport height, and the matching per-frame step is zeroed.
                if(baseY2 < 0) {
                    baseY2 = 0;
                    baseY3 = 0;
                } else if(baseY2 > mapBottom - GLLib.getScreenHeight()) {
                    baseY2 = mapBottom - GLLib.getScreenHeight();
                    baseY3 = 0;
                }
                // the shake flips direction every frame until its timer runs out
                if(shakeX != 0 || shakeY != 0) {
                    if(shakeTimer > 0) {
                        shakeX = -shakeX;
                        shakeY = -shakeY;
                    } else {
                        shakeX = 0;
                        shakeY = 0;
                    }
                    shakeTimer--;
                }
                // The shake is added after the map clamp. The committed position can therefore lie
                // up to the shake amount outside the clamped range.
                baseX2 += shakeX;
                baseY2 += shakeY;
                adjustCamera();
                this.posX2 = baseX2;
                this.posY2 = baseY2;
                commitCamera();
            } else if(phase == -2) {
                this.requestRefresh();
            }
        } else {
            cameraActive = false;
        }
    }

    /**
     * This is a trigger box sized by attrs[6] and attrs[7]. The trigger type picks what happens
     * while the player's position is inside it.
     */
    public final void handleButtonAction(int action) {
        boolean enabled = true;
        switch(action) {
            case -2:
            case -1:
                this.handleButtonAction(5);
                // The linked object is looked up only when attrs[8] is not -1. Trigger type 2
                // reads it without a null check.
                if(this.attrs[8] != -1) {
                    this.children[0] = findEntity(this.attrs[8], this.activeFlag);
                }
                break;
            case 0:
                {
                    int triggerType = this.params[GameObject.getTileAttrA(this.type, 3)];
                    boolean playerInside = pointInRect(PlayScreen.instance.posX2, PlayScreen.instance.posY2, this.bounds);
                    switch(triggerType) {
                        case 0:
                            if(playerInside) {
                                GameManager.finishLevel();
                            }
                            break;
                        case 1:
                            if(playerInside) {
                                GameManager.setGameState(4);
                                this.requestRefresh();
                            }
                            break;
                        case 2:
                            if(playerInside) {
                                Actor linked = (Actor)this.children[0];
                                if(linked.subState == 8) {
                                    linked.setActionState(9);
                                }
                            }
                            break;
                        case 3:
                            if(playerInside) {
                                GameManager.showHint();
                                this.requestRefresh();
                            }
                            break;
                        case 6:
                            this.requestRefresh();
                            break;
                        case 7:
                            if(playerInside) {
                                GameManager.showTip();
                                this.requestRefresh();
                            }
                            break;
                        case 8:
                            if(playerInside) {
                                // The condition holds only when slot 32 already points to this
                                // trigger. Otherwise this trigger claims the slot, even from
                                // another holder, and blocks free movement.
                                if(PlayScreen.instance.children[32] != null && (PlayScreen.instance.children[32] == null || PlayScreen.instance.children[32] == this)) {
                                    break;
                                }
                                PlayScreen.instance.children[32] = this;
                                GameManager.freeMovement = false;
                                break;
                            }
                            // Only the trigger that holds slot 32 releases it and restores free
                            // movement when the player leaves.
                            if(PlayScreen.instance.children[32] == this) {
                                PlayScreen.instance.children[32] = null;
                                GameManager.freeMovement = true;
                            }
                            break;
                        case 9:
                            if(playerInside && activeBoss != null && activeBoss.type == 66) {
                                activeBoss.setActionState(12);
                                activeBoss.activate();
                                activeBoss.setFlag(4);
                                activeBoss.setFlag(128);
                                this.requestRefresh();
                            }
                            break;
                        case 10:
                            if(playerInside && activeBoss != null && activeBoss.type == 66) {
                                if(activeBoss.subState != 19) {
                                    activeBoss.setActionState(13);
                                }
                                this.requestRefresh();
                            }
                            break;
                        case 11:
                            if(playerInside && activeBoss != null && activeBoss.type == 66) {
                                activeBoss.setActionState(14);
                                activeBoss.activate();
                                activeBoss.setFlag(4);
                                activeBoss.setFlag(128);
                                this.requestRefresh();
                            }
                            break;
                        case 12:
                            if(playerInside && activeBoss != null && activeBoss.type == 66) {
                                if(activeBoss.subState != 19) {
                                    activeBoss.setActionState(15);
                                }
                                this.requestRefresh();
                            }
                            break;
                        case 13:
                            if(playerInside && activeBoss != null && activeBoss.type == 66) {
                                // attrs[9] is multiplied by 1000 before it is stored.
                                activeBoss.params[5] = this.attrs[9] * 1000;
                                activeBoss.params[6] = this.attrs[10];
                                this.requestRefresh();
                            }
                            break;
                        case 14:
                            if(playerInside) {
                                short dialogKey;
                                int altMode;
                                // In modes 1, 5 and 4, the dialog key comes from attrs[9]. With no
                                // dialog found, the bonus level finishes instead of the normal
                                // level.
                                if(!GameManager.isMode(1) && !GameManager.isMode(5) && !GameManager.isMode(4)) {
                                    dialogKey = this.attrs[10];
                                    altMode = 0;
                                } else {
                                    dialogKey = this.attrs[9];
                                    altMode = 1;
                                }
                                int dialog = Hud.makeKey(dialogKey, this.activeFlag);
                                if(dialog >= 0) {
                                    Hud.dialogMode = true;
                                    Hud.skipAllowed = false;
                                    Hud.autoClose = false;
                                    (Hud.current = new Hud()).phase = this.activeFlag;
                                    Hud.current.begin(dialog, null);
                                    Hud.current.resume();
                                } else if(altMode != 0) {
                                    GameManager.finishBonusLevel();
                                } else {
                                    GameManager.finishLevel();
                                }
                                this.requestRefresh();
                            }
                            break;
                        case 15:
                            if(playerInside) {
                                GameManager.startEvent();
                                this.requestRefresh();
                            }
                            break;
                        case 16:
                            if(playerInside) {
                                GameManager.stopEvent();
                                this.requestRefresh();
                            }
                            break;
                        case 17:
                            if(playerInside) {
                                // This toggles altMusic, because enabled is always true here.
                                GameManager.altMusic = GameManager.altMusic ? false : enabled;
                                this.requestRefresh();
                                GameManager.playMusic(GameManager.altMusic ? GameManager.altMusicId : GameManager.mainMusicId, 2);
                                this.requestRefresh();
                            }
                            break;
                        case 18:
                            if(playerInside && activeBoss != null && activeBoss.type == 66) {
                                if(GameManager.isDemoMode() && activeBoss != null) {
                                    if(activeBoss.isStateEighteen()) {
                                        activeBoss.setActionState(14);
                                    } else if(activeBoss.isStateTwentyTwo()) {
                                        activeBoss.setActionState(25);
                                    } else if(activeBoss.attrs[7] == 6) {
                                        activeBoss.setActionState(19);
                                    }
                                }
                                this.requestRefresh();
                            }
                            break;
                        case 19:
                            if(playerInside && Hud.current == null) {
                                PlayScreen player = PlayScreen.instance;
                                PlayScreen.resetState2();
                                PlayScreen.instance.setActionState(1);
                                PlayScreen.instance.handleEvent(-2, -1, -1);
                                this.requestRefresh();
                            }
                            break;
                        default:
                            break;
                    }
                    this.advanceTimer();
                    break;
                }
            case 5:
                this.ensureBounds();
                this.bounds[0] = this.posX2;
                this.bounds[1] = this.posY2;
                this.bounds[2] = this.posX2 + (this.attrs[6] << 8);
                this.bounds[3] = this.posY2 + (this.attrs[7] << 8);
                break;
            default:
                break;
        }
    }

	/**
	 * Each actor type has its own dispatcher: 10 the units and hints (handleEvent(int)), 16 the
	 * spawned effects and projectiles (dispatchEvent), 41 the level triggers (handleButtonAction),
	 * 43 the camera zones (handleTouchAction), 64 the formation pieces (onEvent), 65 the pickups
	 * and obstacles (update), 66 the enemies (handleEvent2), 201 the camera (updateCamera). The
	 * other types behave as plain objects.
	 */
	public void handleEvent(int event, int arg1, int arg2) {
		switch (this.type) {
		case 10:
			handleEvent(event);
			break;
		case 41:
			handleButtonAction(event);
			break;
		case 43:
			handleTouchAction(event);
			break;
		case 201:
			updateCamera(event);
			break;
		case 16:
			dispatchEvent(event, arg1, arg2);
			break;
		case 64:
			onEvent(event, arg1, arg2);
			break;
		case 65:
			update(event, arg1, arg2);
			break;
		case 66:
			handleEvent2(event, arg1, arg2);
			break;
		default:
			super.handleEvent(event, arg1, arg2);
			break;
		}
	}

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
						// bounds2 holds left, top, right, bottom in 1/256-pixel units, as built by
						// event 5.
						boolean enemy_in_area = pointInRect(player.posX2, player.posY2, bounds2);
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
						if (!this.pointInRect(player.posX2, player.posY2, bounds2)) {
							if (hasFlag2(1)) {
								requestRefresh();
							} else {
								setActionState(0);
							}
						}

						// Flag2 bits 8, 2, 4 and 16 refresh when the player passes the top, left,
						// right or bottom edge. More than one may call requestRefresh in a frame.
						if (hasFlag2(8) && player.posY2 < bounds2[1]) {
							requestRefresh();
						}
						if (hasFlag2(2) && player.posX2 < bounds2[0]) {
							requestRefresh();
						}
						if (hasFlag2(4) && player.posX2 > bounds2[2]) {
							requestRefresh();
						}
						if (hasFlag2(16) && player.posY2 > bounds2[3]) {
							requestRefresh();
						}
						break;
					case 2:
						// For example, attrs[10]=100 gives a margin of 20 pixels (5120).
						if ((this.posX2 - ((this.attrs[10] / 5) << 8)) < PlayScreen.instance.posX2) {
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

					if (targetActor.hasMarker(0)) {
						posX += roundToTile(scratchBox[0]);
						posY += roundToTile(scratchBox[1]);
					}
					if (hasMarker(0)) {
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
					int module = GameManager.hud.getAnimation().getFrameIdAt(2, 0);
					int iconSize = GameManager.hud.getAnimation().getSubWidth(module);
					int iconY = GLLib.getScreenHeight() - 80 - (iconSize >> 1);
					SpriteFont[] fonts = GameManager.fontSprites;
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
						if (canUseA) {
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
						if (textId == 602 ? hasKeyB : hasKeyA) {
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
					SpriteFont baseFont = GameManager.sprites[58];
					String text = GameManager.getString(stringId);
					SpriteFont font = GameManager.selectFont(baseFont, text);
					font.setPalette(0);
					// Line spacing is widened by 7 only for this text and reset at 292.
					font.lineSpacing = font.getLineHeight() + 7;
					short[] lines = font.wrapText(text, 400, GLLib.getScreenHeight());
					font.paintWrapped(GameManager.graphics, text, lines, 400, GLLib.getScreenHeight() >> 1, 0, 999, 3);
					font.recalcLineSpacing();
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
				clearRect(bounds2);
				bounds2[0] = (posX2 + (attrs[7] << 8));
				bounds2[2] = (bounds2[0] + (attrs[9] << 8));
				bounds2[1] = (posY2 + (attrs[8] << 8));
				bounds2[3] = (bounds2[1] + (attrs[10] << 8));
				break;
			default:
				break;
		}
	}

	/** The hint's key dismisses it: the hint closes, and its actor shows it no more. */
	private void dismissHint() {
		GameManager.hideHint();
		setFlag(16);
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

		if (this.type == 64) {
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
		return (this.type == 66) && (params[8] == 18);
	}

	final boolean isStateTwentyTwo() {
		return (this.type == 66) && (params[8] == 22);
	}

	final boolean isStateSixteen() {
		return (this.type == 66) && (params[8] == 16);
	}

	public final int getCenterX() {
		// + binds tighter than >>, so this is the midpoint: 1000 and 3000 give 2000.
		return bounds2[0] + bounds2[2] >> 1;
	}

	public final int getCenterY() {
		return bounds2[1] + bounds2[3] >> 1;
	}

	public final void updateVerticalFromAngle() {
		// Probes 1 pixel (256) below the bottom edge, then 33 pixels (8448) below when that tile
		// is 0.
		int i = GameManager.getTileAt(this.posX2, bounds2[3] + 256);

		if (i == 0) {
			i = GameManager.getTileAt(this.posX2, bounds2[3] + 8448);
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
		int j = (bounds2[3] >> 8) + 1;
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
			snapToSlope(k, m);
		} else if (isBlocking(i1)) {
			m += 256;
			snapToSlope(k, m);
		} else {
			setPosition2(k, m);
		}
		clearVerticalMove();
	}

	/* get linked child from slot index attrs[5] */
	public final Actor getLinked() {
		return (Actor) children[(GameObject.getTileAttrB(this.type, 5) + 0)];
	}

	public final void clearLinked() {
		this.children[(GameObject.getTileAttrB(this.type, 5) + 0)] = null;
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
			GameManager.debugCheck();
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
			this.children[GameObject.getTileAttrB(this.type, 6)] = null;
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
						createSpark(this);
						break;
					case 7:
						createGlow(this);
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

    /**
     * In-game actor: enemies, projectiles and pickups, each driven by a per-type state machine.
     */
    /**
     * These are twelve per-tick percentages summing to 100, indexed by params[3] in the eased
     * moves of types 159, 160 and 167.
     */
    private static int[] chanceTable = { 30, 20, 20, 5, 5, 5, 5, 2, 2, 2, 2, 2 };

    /**
     * Event -1 or -2 resets the actor and 0 runs one tick of its type's state machine. Event 2
     * paints it, 4 goes to handleEventFour, 5 refreshes bounds2, and 2000 or above goes to
     * handleEvent2.
     */
    final void dispatchEvent(int event, int firstArg, int secondArg) {
        // The label lets a branch leave the whole event switch with "break l1". A plain "break"
        // inside a nested switch only leaves that inner switch. It then falls through to the
        // shared isFinished check after the type switch, which requests a refresh once the
        // animation has ended.
        l1:
        switch (event) {
            case -1:
            case -2:
                // Type 0 actors ignore both reset events. Only -1 restores pendingMove to its
                // initial value; -2 keeps the move already queued.
                if (this.attrs[7] != 0) {
                    this.setValue(-1);
                    this.setTransform(this.attrs[10]);
                    if (event == -1) {
                        this.pendingMove = 0xFADEBEAD;
                    }
                    // Event 5 runs before the state change, so bounds2 matches the bounds the
                    // actor had at reset.
                    this.dispatchEvent(5, -1, -1);
                    this.setActionState(1);
                    if (this.attrs[7] == 23) {
                        this.setFlag(2097152);
                        this.createEffect(0);
                    }
                    // Every handled reset drops the link to children[0].
                    this.children[0] = null;
                    break;
                }
                break;
            case 0:
                this.advanceTimer();
                switch (this.attrs[7]) {
                    case 0: {
                        // Each tick moves by the scroll speed minus 512, which is 2 whole units.
                        // With params[1] = N the decremented value stays at 0 or above for N
                        // ticks, so the refresh comes on tick N + 1.
                        this.posX2 += toFixed(baseSpeed) - 512;
                        if (--this.params[1] >= 0) break l1;
                        this.requestRefresh();
                        break l1;
                    }
                    case 1:
                    case 2: {
                        switch (this.subState) {
                            case 1: {
                                if (this.distanceIndex(PlayScreen.instance.posX2, PlayScreen.instance.posY2, this.posX2, this.posY2) > 128) break l1;
                                this.setActionState(2);
                                break l1;
                            }
                            case 2: {
                                if (this.attrs[7] != 1) {
                                    if (this.attrs[7] != 2 || !this.isFinished()) break l1;
                                    this.requestRefresh();
                                    break l1;
                                }
                            }
                            // For type 1 the subState 2 case above has no break, so it falls into
                            // this case and applies the pending move as well. Type 2 leaves
                            // subState 2 before reaching here.
                            case 3: {
                                this.applyPendingMove();
                                break l1;
                            }
                        }
                        break l1;
                    }
                    case 3:
                    case 13:
                    case 101: {
                        break;
                    }
                    case 4: {
                        if (this.isFinished() && this.animation == GameManager.sprites[50] && this.getAnimId() == 0) {
                            this.selectAnimation(1, 1);
                            break l1;
                        }
                        if (this.animation == GameManager.sprites[21] && this.getAnimId() == 0 && this.getFrameIndex() == 6) {
                            GameManager.overlayVisible = false;
                        }
                        // Frame 6 can last several ticks, and the overlay hiding and
                        // swapFrame(true) repeat on each of them. The racing check changes the
                        // player's animation only when the current one does not match.
                        if (this.animation == GameManager.sprites[21] && this.getAnimId() == 0 && this.getFrameIndex() == 6) {
                            PlayScreen.instance.swapFrame(true);
                            if (PlayScreen.isRacing() && PlayScreen.instance.getAnimId() == 0) {
                                PlayScreen.instance.selectAnimation(1, -1);
                            } else if (!PlayScreen.isRacing() && PlayScreen.instance.getAnimId() == 1) {
                                PlayScreen.instance.selectAnimation(0, -1);
                            }
                        }
                        // When the animation ends, introPlaying is cleared; stage 91 also records
                        // specialIntroDone.
                        if (this.animation == GameManager.sprites[21] && this.getAnimId() == 0 && this.isFinished()) {
                            if (GameManager.levelInfo.id == 91) {
                                GameManager.specialIntroDone = true;
                            }
                            GameManager.introPlaying = false;
                        }
                        // shake is called on every tick spent on frames 2, 3 and 4, with the value
                        // rising from 150 to 200 to 400.
                        if (this.animation == GameManager.sprites[21] && this.getAnimId() == 5) {
                            if (this.getFrameIndex() == 2) {
                                GameManager.vibrate(150);
                            }
                            if (this.getFrameIndex() == 3) {
                                GameManager.vibrate(200);
                            }
                            if (this.getFrameIndex() == 4) {
                                GameManager.vibrate(400);
                            }
                        }
                        // introPlaying gates this setup, so the three overlay animations restart
                        // only once even though frame 0 is shown for several ticks. The
                        // SoundManager objects are created on first use and reused afterwards.
                        if (this.animation == GameManager.sprites[21] && this.getAnimId() == 0 && !GameManager.introPlaying && this.getFrameIndex() == 0) {
                            GameManager.introPlaying = true;
                            if (GameManager.introAnimBack == null) {
                                GameManager.introAnimBack = new SoundManager(GameManager.sprites[21], 0, 0);
                            }
                            GameManager.introAnimBack.selectAnimation(2, 1);
                            GameManager.introAnimBack.setPosition(400, 300);
                            if (GameManager.introAnimFront == null) {
                                GameManager.introAnimFront = new SoundManager(GameManager.sprites[21], 0, 0);
                            }
                            GameManager.introAnimFront.selectAnimation(3, 1);
                            GameManager.introAnimFront.setPosition(400, 300);
                            if (GameManager.introAnimSide == null) {
                                GameManager.introAnimSide = new SoundManager(GameManager.sprites[21], 0, 0);
                            }
                            GameManager.introAnimSide.selectAnimation(1, 1);
                            GameManager.introAnimSide.setPosition(535, 300);
                            GameManager.introAnimsCreated = true;
                        }
                    }
                    // Type 4 has no break, so it always runs the type 5 and 100 logic after its
                    // intro handling. That means it also follows children[0] when that is set, and
                    // it requests a refresh once its animation finishes.
                    case 5:
                    case 100: {
                        if (this.children[0] != null) {
                            this.setFlag(this.children[0].flags & 3);
                            this.setPosition2(this.children[0].posX2 + this.velocityX, this.children[0].posY2 + this.velocityY);
                        }
                        if (!this.isFinished()) break l1;
                        this.requestRefresh();
                        break l1;
                    }
                    case 6: {
                        // This keeps the follower inside a span around baseX2. If children[0] is
                        // more than 70 units past the right end, the follower is placed 30 units
                        // inside that end, unless the child's subState is 6, in which case this
                        // actor ends. If the child is more than 70 units left of baseX2, the
                        // follower is placed 30 units right of baseX2. Flag 16 is set only when
                        // the child is inside the span and is not type 167.
                        if (this.children[0].posX2 > Actor.toFixed(baseX2) + this.getViewWidthFixed() + Actor.toFixed(70)) {
                            if (((Actor)this.children[0]).subState != 6) {
                                this.clearFlag2(16);
                            } else {
                                this.requestRefresh();
                            }
                            this.posX2 = Actor.toFixed(baseX2) + this.getViewWidthFixed() - Actor.toFixed(30);
                        } else if (this.children[0].posX2 < Actor.toFixed(baseX2) - Actor.toFixed(70)) {
                            this.clearFlag2(16);
                            this.posX2 = Actor.toFixed(baseX2) + Actor.toFixed(30);
                        } else if (((Actor)this.children[0]).attrs[7] == 167) {
                            this.requestRefresh();
                        } else {
                            this.setFlag(16);
                        }
                        this.posY2 = this.children[0].posY2;
                        break l1;
                    }
                    case 7: {
                        switch (this.subState) {
                            case 1: {
                                // This waits until the player has moved to the right of this
                                // actor.
                                if (PlayScreen.instance.posX2 <= this.posX2) break;
                                this.setActionState(3);
                                break;
                            }
                            case 2: {
                                if (!this.isFinished()) break;
                                this.requestRefresh();
                                break;
                            }
                            case 3: {
                                this.params[0] += GameManager.frameTime;
                                // The transition fires once the summed frameTime exceeds 2000,
                                // counted from whatever params[0] held on entry.
                                if (this.params[0] <= 2000) break;
                                this.setActionState(2);
                                break;
                            }
                        }
                        break l1;
                    }
                    case 8: {
                        this.setFlag(16);
                        break l1;
                    }
                    case 16: {
                        this.setFlag(16);
                        break l1;
                    }
                    case 12: {
                        // The previous position is kept so that bounds are recomputed only when
                        // setPosition2 actually moved the actor.
                        this.accumX = this.posX2;
                        this.accumY = this.posY2;
                        int offsetX = -baseX2;
                        int offsetY = -baseY2;
                        this.setPosition2(offsetX + baseX2 << 8, offsetY + baseY2 << 8);
                        if (this.posX2 == this.accumX && this.posY2 == this.accumY) break l1;
                        this.getBounds();
                        break l1;
                    }
                    case 14: {
                        this.setPosition2(PlayScreen.instance.getAnchor().posX2, PlayScreen.instance.getAnchor().posY2);
                        break;
                    }
                    case 24: {
                        this.applyOffsets();
                        this.computeScreenPos();
                        this.getBounds();
                        if ((this.bounds[2] >> 8) < baseX2) {
                            this.requestRefresh();
                            break l1;
                        }
                        System.arraycopy(this.bounds, 0, this.layerA, 0, this.bounds.length);
                        // layerA copies bounds, but its right edge is reset to left + 12800. That
                        // makes a box 50 whole units wide (12800 >> 8), whatever the sprite's own
                        // width.
                        this.layerA[2] = this.layerA[0] + 12800;
                        if (PlayScreen.instance.posX2 > this.layerA[2]) {
                            if (!GameManager.hintVisible) break l1;
                            GameManager.hideHint();
                            break l1;
                        }
                        if (this.baseX < 0) {
                            PlayScreen.instance.step(this.layerB, 2);
                            if (!GameObject.isRectEmpty(this.layerB) && GLLib.b(this.layerB, this.layerA)) {
                                this.setBaseX(15360);
                                PlayScreen.bonusA++;
                                this.deactivate();
                                if (GameManager.hintVisible) {
                                    GameManager.hideHint();
                                }
                                GameManager.onDeflect();
                                break l1;
                            }
                            if (GLLib.b(PlayScreen.instance.bounds2, this.layerA)) {
                                spawnBurst();
                                if (GameManager.hintVisible) {
                                    GameManager.hideHint();
                                }
                                this.requestRefresh();
                                break l1;
                            }
                            PlayScreen.instance.tryAttract(this, 500);
                            break l1;
                        }
                        if (this.posX2 < Actor.toFixed(baseX2 + 400)) {
                            this.spawnChild(13, this.posX2, this.posY2, 14, 24, 0, 0);
                        }
                        int index = 0;
                        // The scan relies on a null entry after the last hidden object. Without
                        // one, the index runs off the end of the array.
                        while (this.textEntities[index] != null) {
                            this.textEntities[index].step(this.layerA, 0);
                            if (GLLib.b(this.layerA, this.bounds)) {
                                Actor launcher = spawnBurst();
                                launcher.children = new GameObject[1];
                                launcher.children[0] = this.textEntities[index];
                                this.requestRefresh();
                                break;
                            }
                            ++index;
                        }
                        if (this.bounds[0] >> 8 <= baseX2 + this.getViewWidth()) break l1;
                        this.requestRefresh();
                        break l1;
                    }
                    case 25: {
                        this.applyOffsets();
                        this.computeScreenPos();
                        this.getBounds();
                        int index = 0;
                        // This is the same null-terminated scan. After a pickup or a state change
                        // it stops, so at most one object is handled per tick.
                        while (this.textEntities[index] != null) {
                            this.textEntities[index].getBounds();
                            if (GLLib.b(this.textEntities[index].bounds, this.bounds) && ((Actor)this.textEntities[index]).subState != 2 && !this.textEntities[index].hasFlag(16)) {
                                if (!this.hasFlag2(1)) {
                                    if (PlayScreen.instance.subState != 8) {
                                        ((Actor)this.textEntities[index]).params[7] = 0;
                                    }
                                    PlayScreen.instance.tryPickup((Actor)this.textEntities[index], false);
                                    this.requestRefresh();
                                    PlayScreen.instance.removeChild(this);
                                    break;
                                }
                                if (this.textEntities[index].params[8] == 0) {
                                    ((Actor)this.textEntities[index]).setActionState(22);
                                    this.requestRefresh();
                                    PlayScreen.instance.removeChild(this);
                                    break;
                                }
                            }
                            ++index;
                        }
                        if (roundToTile(this.bounds[0]) <= baseX2 + this.getViewWidth()) break l1;
                        this.requestRefresh();
                        PlayScreen.instance.removeChild(this);
                        break l1;
                    }
                    case 102: {
                        if (this.children[0] == null) break l1;
                        final Actor target = (Actor)this.children[0];
                        // The effect sits above the target's centre by a quarter of the target's
                        // bounds2 height. For example, a height of 25600 (100 units) lifts it by
                        // 6400 (25 units).
                        this.setPosition2(target.getCenterX(), target.getCenterY() - (target.bounds2[3] - target.bounds2[1] >> 2));
                        break l1;
                    }
                    case 105: {
                        this.getBounds();
                        if (this.children != null && this.children[0] != null && this.children[0].type == 66) {
                            int index = 0;
                            // The scan stops at the first null or at an enemy whose params[8] is
                            // 6, and enemies after that entry are not checked this tick. Every
                            // overlapping enemy before it that is not already in subState 2 is
                            // defeated in this same tick.
                            while (true) {
                                final Actor enemy = (Actor)this.textEntities[index];
                                if (enemy == null || enemy.params[8] == 6) {
                                    break;
                                }
                                enemy.getBounds();
                                if (GLLib.b(enemy.bounds, this.bounds) && enemy.subState != 2) {
                                    GameManager.playVoice(GameManager.randomInt(0, 2) + 22);
                                    enemy.setActionState(2);
                                    PlayScreen.instance.afterPickup(true);
                                    GameManager.setKillCount(GameManager.getKillCount() + 1);
                                    if (PlayScreen.hasPowerUp(1)) {
                                        GameManager.setComboKillCount(GameManager.getComboKillCount() + 1);
                                    }
                                    if (PlayScreen.hasPowerUp(16)) {
                                        GameManager.setSpecialKillCount(GameManager.getSpecialKillCount() + 1);
                                    }
                                    GameManager.addStat(1, 1);
                                    GameManager.onEnemyDefeated(enemy);
                                }
                                ++index;
                            }
                        } else if (PlayScreen.instance.subState2 != 9 && this.params[6] != 1
                                && approxDistance(this.posX2 - PlayScreen.instance.getCenterX() >> 8, this.posY2 - PlayScreen.instance.getCenterY() >> 8) <= 112) {
                            if (PlayScreen.isBusy()) {
                                break l1;
                            }
                            GameManager.refreshState();
                            // There is no hit while the player is busy, already hurt or protected,
                            // or outside boundsRect, or when this actor's params[9] is 0.
                            if (!GameObject.rectsOverlap(this.bounds, Actor.boundsRect) || PlayScreen.damageTimer > 0 || PlayScreen.isSpecialTile2() || this.params[9] == 0) {
                                break l1;
                            }
                            // This is set before the shield check, so a blocked hit also counts.
                            // From then on this actor cannot hurt the player again.
                            this.params[6] = 1;
                            if (PlayScreen.consumeShield()) {
                                break l1;
                            }
                            // When params[9] is 2, a stored special charge absorbs the hit and
                            // spawns an effect instead. Bursts from types 155 and 159/160 carry
                            // this value.
                            if (this.params[9] == 2 && PlayScreen.hasGems()) {
                                PlayScreen.useGem();
                                PlayScreen.instance.consumeCharges(1);
                                // The effect is spawned 10240 ahead of the player, which is 40
                                // whole units.
                                int spawnX = PlayScreen.instance.posX2 + this.spawnOffset[0] + 10240;
                                int spawnY = PlayScreen.instance.posY2;
                                this.spawnChild(13, spawnX, this.spawnOffset[1] + spawnY, 40, 1, 0, 0);
                                break l1;
                            }
                            if (PlayScreen.instance.subState2 != 2) {
                                // All three probes look 256, one unit, below the player. Only when
                                // all three find solid ground does the player get the state and
                                // animation pair (1, 19); every other case takes the airborne
                                // hit (tryPunch).
                                if (PlayScreen.isSolidAt(PlayScreen.instance.posX2 + PlayScreen.instance.baseX, PlayScreen.instance.bounds2[3] + 256)) {
                                    if (PlayScreen.isSolidAt(PlayScreen.instance.posX2, PlayScreen.instance.bounds2[3] + 256)) {
                                        if (PlayScreen.isSolidAt(PlayScreen.instance.posX2, PlayScreen.instance.posY2 + PlayScreen.instance.baseY + 256)) {
                                            PlayScreen.instance.setState(1, 19);
                                        } else {
                                            PlayScreen.instance.tryPunch();
                                        }
                                    } else {
                                        PlayScreen.instance.tryPunch();
                                    }
                                } else {
                                    PlayScreen.instance.tryPunch();
                                }
                            } else {
                                PlayScreen.instance.tryPunch();
                            }
                            PlayScreen.instance.setHoldTimer(-1);
                            PlayScreen.handleKey(65);
                            PlayScreen.instance.params[54] = 15;
                        }
                        if (this.isFinished()) {
                            this.requestRefresh();
                        }
                        break l1;
                    }
                    case 26: {
                        this.applyOffsets();
                        this.getBounds();
                        this.computeScreenPos();
                        if (hasGroundBelow(false)) {
                            // When canJump is true the vertical speed is reversed, which gives a
                            // bounce.
                            this.setBaseY(-baseY);
                        }
                        if (!GameObject.rectsOverlap(PlayScreen.instance.bounds, this.bounds)) break l1;
                        this.requestRefresh();
                        break l1;
                    }
                    case 152: {
                        this.applyOffsets();
                        this.computeScreenPos();
                        this.getBounds();
                        final int angle = GLLib.x(PlayScreen.instance.posX2 - this.posX2, PlayScreen.instance.getCenterY() - this.posY2);
                        // Leftward speed is capped at -1024 (4 units per tick) before it feeds the
                        // vertical speed below.
                        if (this.baseX <= -1024) {
                            this.setBaseX(-1024);
                        }
                        // Vertical speed is the horizontal closing speed scaled by GLLib.aY over
                        // GLLib.aZ of the angle to the player, so a faster horizontal approach
                        // also gives a steeper vertical one.
                        this.setBaseY((this.baseX - PlayScreen.instance.baseX) * GLLib.aY(angle) / GLLib.aZ(angle));
                        if (!GameObject.rectsOverlap(PlayScreen.instance.bounds, this.bounds)) break l1;
                        GameManager.playSfx(25);
                        this.spawnChild(4, this.posX2, this.posY2, 13, 2, 0, 0);
                        break l1;
                    }
                    case 153: {
                        this.applyOffsets();
                        this.computeScreenPos();
                        switch (this.subState) {
                            case 2: {
                                final int angle = GLLib.x(PlayScreen.instance.posX2 - this.posX2, PlayScreen.instance.posY2 - this.posY2);
                                if (this.baseX <= -1024) {
                                    this.setBaseX(-1024);
                                }
                                this.setBaseY((this.baseX - (Actor.baseSpeed << 8)) * GLLib.aY(angle) / GLLib.aZ(angle));
                                if (!GameObject.rectsOverlap(this.bounds, PlayScreen.instance.bounds)) break;
                                PlayScreen.instance.clearMove();
                                PlayScreen.instance.setOffset(0, 512);
                                PlayScreen.instance.moveBy(PlayScreen.baseSpeed, 0);
                                PlayScreen.instance.params[56] = 10;
                                PlayScreen.instance.selectAnimation(56, 1);
                                PlayScreen.instance.setActionState(14);
                                this.requestRefresh();
                                break;
                            }
                        }
                        break l1;
                    }
                    case 154: {
                        this.setFlag(16);
                        break l1;
                    }
                    case 155: {
                        this.computeScreenPos();
                        this.getBounds();
                        final int angle = GLLib.x(this.params[0] - this.posX2, this.params[1] - this.posY2);
                        this.setBaseX(GLLib.aZ(angle) * 16);
                        this.setBaseY(GLLib.aY(angle) * 16);
                        this.applyOffsets();
                        // The actor stays in flight only while it is off the player, canJump is
                        // false, and it is more than 40 units right of boundsRect's left edge. Any
                        // other case ends it with a burst whose params[9] is 2.
                        if (!GameObject.rectsOverlap(PlayScreen.instance.bounds, this.bounds) && !hasGroundBelow(false) && this.posX2 > Actor.boundsRect[0] + Actor.toFixed(40)) {
                            break l1;
                        }
                        spawnBurst().params[9] = 2;
                        this.requestRefresh();
                        break l1;
                    }
                    case 156: {
                        this.applyOffsets();
                        // Removal is requested once the actor is 32 units past the right edge, but
                        // this tick's collisions are still processed.
                        if (this.posX2 >> 8 > baseX2 + this.getViewWidth() + 32) {
                            this.requestRefresh();
                        }
                        this.step(this.layerA, 0);
                        for (int index = 0; index < this.textCount; index++) {
                            final Actor nearby = (Actor)this.textEntities[index];
                            if (nearby == null) {
                                break;
                            }
                            if (GameObject.rectsOverlap(nearby.bounds, this.layerA)) {
                                nearby.spawnChild(4, this.posX2, this.posY2, 14, 0, 0, 0);
                                PlayScreen.instance.afterPickup(true);
                                nearby.setActionState(1);
                                nearby.clearMove();
                            }
                        }
                        for (int index = 0; index < this.textCount; index++) {
                            final Actor other = (Actor)this.textEntities[index];
                            if (other != null && other != this) {
                                other.step(this.layerB, 0);
                                if (!GameObject.isRectEmpty(this.layerB) && pointInRect(other.posX2, other.posY2, Actor.boundsRect) && GameObject.rectsOverlap(this.layerB, this.layerA) && other.subState != 2 && other.subState != 3
                                        && other.subState != 4) {
                                    if (other.params[8] == 10 && other.subState == 11 || other.params[8] == 9 && other.subState == 8) {
                                        // This break ends the whole scan over hiddenObjects, not
                                        // just this entry. Objects listed after one in either of
                                        // these state combinations are not hit this tick.
                                        break;
                                    }
                                    other.spawnChild(4, other.posX2, other.posY2, 14, 0, 0, -95);
                                    if (!other.isInvulnerable()) {
                                        other.setActionState(4);
                                    }
                                }
                            }
                        }
                        break l1;
                    }
                    case 157: {
                        this.step(this.layerA, 0);
                        if (GameObject.rectsOverlap(PlayScreen.instance.bounds2, this.layerA)) {
                            spawnBurst();
                            this.requestRefresh();
                        }
                        for (int index = 0; index < this.textCount; index++) {
                            final Actor nearby = (Actor)this.textEntities[index];
                            if (nearby == null) {
                                break;
                            }
                            // Idle neighbours (subState 0) closer than 64 whole units are woken.
                            if (nearby.subState == 0 && approxDistance(roundToTile(nearby.posX2 - this.posX2), roundToTile(nearby.posY2 - this.posY2)) < 64) {
                                nearby.setActionState(1);
                            }
                        }
                        break l1;
                    }
                    case 159:
                    case 160: {
                        switch (this.subState) {
                            case 1: {
                                this.setActionState(2);
                                break;
                            }
                            case 2: {
                                // chanceTable's twelve percentages sum to 100, so over twelve
                                // ticks the actor covers its whole params[4] and params[5] on
                                // top of the scroll. With params[4] = 1000 the steps are 300,
                                // 200, 200, four of 50 and five of 20. Integer division drops
                                // remainders, so odd totals can fall a few fixed-point units
                                // short.
                                this.posX2 += this.params[4] * Actor.chanceTable[this.params[3]] / 100 + Actor.toFixed(Actor.baseSpeed);
                                this.posY2 += this.params[5] * Actor.chanceTable[this.params[3]] / 100 + Actor.toFixed(Actor.baseY3);
                                ++this.params[3];
                                // params[3] must start between 0 and 11. The state changes as it
                                // reaches 12, which keeps the index inside chanceTable. A start
                                // value of 12 or more reads past the end of the table.
                                if (this.params[3] != 12) {
                                    break;
                                }
                                this.setActionState(3);
                                this.params[2] = 0;
                                break;
                            }
                            case 3: {
                                this.setBase(Actor.toFixed(Actor.baseSpeed) - 128, 0);
                                this.applyOffsets();
                                // The hold lasts 31 ticks: params[2] runs from 0 and the check
                                // passes on the tick it reads 30.
                                if (this.params[2] >= 30) {
                                    this.setActionState(4);
                                    this.selectAnimation(this.attrs[5] + 1, 1);
                                    this.setBase(-Actor.toFixed(16), 0);
                                }
                                ++this.params[2];
                                break;
                            }
                            case 4: {
                                this.getBounds();
                                this.applyOffsets();
                                System.arraycopy(this.bounds, 0, this.layerA, 0, this.bounds.length);
                                // This uses the same 50-unit-wide box as type 24.
                                this.layerA[2] = this.layerA[0] + 12800;
                                if (this.baseX < 0) {
                                    PlayScreen.instance.step(this.layerB, 2);
                                    // Type 160 can never be deflected. Flag 536870912 on the
                                    // player allows only one deflected shot at a time. It is
                                    // cleared when that shot strikes activeBoss or passes baseX2 +
                                    // getViewWidth().
                                    if (this.attrs[7] != 160 && !GameObject.isRectEmpty(this.layerB) && GLLib.b(this.layerB, this.layerA) && !PlayScreen.instance.hasFlag2(536870912)) {
                                        PlayScreen.instance.addFlag(536870912);
                                        // This gives the shot a positive speed of 15360, which is
                                        // 60 whole units after the shift. On the following ticks
                                        // baseX is no longer negative, so the shot takes the
                                        // branch aimed at activeBoss.
                                        this.setBaseX(15360);
                                        this.deactivate();
                                        if (GameManager.hintVisible) {
                                            GameManager.hideHint();
                                        }
                                        GameManager.onDeflect();
                                        break;
                                    }
                                    if (GLLib.b(PlayScreen.instance.bounds2, this.layerA)) {
                                        final Actor launcher = spawnBurst();
                                        launcher.params[9] = 2;
                                        if (GameManager.hintVisible) {
                                            GameManager.hideHint();
                                        }
                                        this.requestRefresh();
                                        break;
                                    }
                                    if ((this.bounds[2] >> 8) < Actor.baseX2) {
                                        this.requestRefresh();
                                        break;
                                    }
                                    PlayScreen.instance.tryAttract(this, 500);
                                    break;
                                } else {
                                    if (this.posX2 < Actor.toFixed(Actor.baseX2 + 400)) {
                                        this.spawnChild(13, this.posX2, this.posY2, 14, 24, 0, 0);
                                    }
                                    // activeBoss is dereferenced without a check, so it must be
                                    // set before any deflected shot reaches this branch. The same
                                    // holds for type 163.
                                    Actor.activeBoss.step(this.layerA, 0);
                                    if (GLLib.b(this.layerA, this.bounds)) {
                                        GameManager.playSfx(25);
                                        this.placeAt(13, 13, 2).setTransform(2);
                                        this.requestRefresh();
                                        Actor.activeBoss.resetTimer();
                                        // After decrementTimer the boss's params[7] is clamped so
                                        // it never goes below 0. At 0 the boss moves to state 14,
                                        // and otherwise to state 5.
                                        if (Actor.activeBoss.params[7] <= 0) {
                                            Actor.activeBoss.params[7] = 0;
                                        }
                                        GameManager.playVoice(GameManager.randomInt(0, 2) + 27);
                                        if (Actor.activeBoss.params[7] == 0) {
                                            Actor.activeBoss.setActionState(14);
                                        } else {
                                            Actor.activeBoss.setActionState(5);
                                        }
                                        PlayScreen.instance.removeFlag(536870912);
                                        break;
                                    }
                                    if (this.bounds[0] >> 8 <= Actor.baseX2 + this.getViewWidth()) {
                                        break;
                                    }
                                    PlayScreen.instance.removeFlag(536870912);
                                    this.requestRefresh();
                                    break;
                                }
                            }
                        }
                        break l1;
                    }
                    case 158: {
                        // This holds a fixed offset from children[0]: 22528 is 88 units to the
                        // right and 44800 is 175 units up. params[0] counts down the lifetime the
                        // same way as type 0.
                        this.posX2 = this.children[0].posX2 + 22528;
                        this.posY2 = this.children[0].posY2 - 44800;
                        --this.params[0];
                        if (this.params[0] >= 0) {
                            break l1;
                        }
                        this.requestRefresh();
                        break l1;
                    }
                    case 161: {
                        if (this.children[0] == null) break l1;
                        this.setFlag(this.children[0].flags & 3);
                        this.setPosition2(this.children[0].posX2 + this.velocityX, this.children[0].posY2 + this.velocityY);
                        break l1;
                    }
                    case 162: {
                        this.applyOffsets();
                        this.computeScreenPos();
                        this.getBounds();
                        if ((this.bounds[2] >> 8) < Actor.baseX2) {
                            this.requestRefresh();
                            break l1;
                        }
                        System.arraycopy(this.bounds, 0, this.layerA, 0, this.bounds.length);
                        this.layerA[2] = this.layerA[0] + 12800;
                        if (this.baseX < 0) {
                            if (GLLib.b(PlayScreen.instance.bounds2, this.layerA)) {
                                spawnBurst();
                                if (GameManager.hintVisible) {
                                    GameManager.hideHint();
                                }
                                this.requestRefresh();
                                break l1;
                            }
                            PlayScreen.instance.tryAttract(this, 500);
                            break l1;
                        }
                        else break l1;
                    }
                    case 163: {
                        switch (this.subState) {
                            case 0: {
                                this.applyOffsets();
                                if (this.getFrameIndex() >= 4 && this.getFrameIndex() <= 5) {
                                    PlayScreen.instance.markHit(this);
                                }
                                if (!this.isFinished()) break;
                                this.setActionState(1);
                                break;
                            }
                            case 1: {
                                this.applyOffsets();
                                if (this.getFrameIndex() >= 0 && this.getFrameIndex() <= 2) {
                                    PlayScreen.instance.markHit(this);
                                }
                                this.step(this.layerA, 1);
                                if (!GameObject.isRectEmpty(this.layerA)) {
                                    // Any non-empty attack box sets activeBoss.params[9] to 1,
                                    // whether or not it touches the player.
                                    Actor.activeBoss.params[9] = 1;
                                }
                                if (Actor.activeBoss.params[0] == 0 && PlayScreen.instance.subState2 != 2 && PlayScreen.instance.subState2 != 9 && !GameObject.isRectEmpty(this.layerA) && GameObject.rectsOverlap(PlayScreen.instance.bounds, this.layerA)) {
                                    // The latch is set before the busy and shield checks, so one
                                    // boss attack hurts the player, or is blocked, at most once.
                                    // While activeBoss.params[0] stays 1, later overlaps are
                                    // ignored.
                                    Actor.activeBoss.params[0] = 1;
                                    if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                        if (PlayScreen.hasShield()) {
                                            PlayScreen.useShield();
                                            this.spawnChild(13, this.posX2, this.posY2, 40, 1, 0, 0);
                                            this.requestRefresh();
                                        } else {
                                            this.sendMinorAction(1);
                                        }
                                    }
                                }
                                if (!this.isFinished()) break;
                                this.requestRefresh();
                                break;
                            }
                        }
                        break l1;
                    }
                    case 165: {
                        switch (this.subState) {
                            case 0: {
                                this.applyOffsets();
                                // params[0] counts down here and is then reused as the hit latch
                                // in subState 1, which needs it to be exactly 0. A start value of
                                // 1 or more arrives as 0. A start value of 0 or less arrives
                                // negative, and the hit check then never fires.
                                --this.params[0];
                                if (this.params[0] <= 0) {
                                    this.activate();
                                    this.setActionState(1);
                                    break;
                                }
                                break;
                            }
                            case 1: {
                                this.applyOffsets();
                                this.step(this.layerA, 0);
                                if (!GameObject.isRectEmpty(this.layerA)) {
                                    this.params[9] = 1;
                                }
                                if (PlayScreen.instance.params[66] == 0 && this.params[0] == 0 && PlayScreen.instance.subState2 != 2 && PlayScreen.instance.subState2 != 9 && !GameObject.isRectEmpty(this.layerA) && GameObject.rectsOverlap(PlayScreen.instance.bounds2, this.layerA)) {
                                    // Both the player's params[66] and this actor's params[0]
                                    // latch at 1. The hit lands once, and no other type 165 actor
                                    // can land one while params[66] stays 1.
                                    PlayScreen.instance.params[66] = 1;
                                    this.params[0] = 1;
                                    if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                        if (PlayScreen.hasShield()) {
                                            PlayScreen.useShield();
                                            this.spawnChild(13, this.posX2, this.posY2, 40, 1, 0, 0);
                                        } else {
                                            this.sendMinorAction(1);
                                        }
                                    }
                                }
                                if (!this.isFinished()) {
                                    break;
                                }
                                if (this.params[5] == 2 && ((Actor)this.children[0]).animation == GameManager.sprites[38]) {
                                    ((Actor)this.children[0]).setActionState(4);
                                }
                                this.requestRefresh();
                                break;
                            }
                        }
                        break l1;
                    }
                    case 166: {
                        switch (this.subState) {
                            case 1: {
                                this.setActionState(2);
                                this.selectAnimation(8, 1);
                                break;
                            }
                            case 2: {
                                if (!this.isFinished()) break;
                                this.setActionState(3);
                                this.selectAnimation(9, -1);
                                this.params[0] = 0;
                                break;
                            }
                            case 3: {
                                // The test uses post-increment, so it sees 0 through 60 before
                                // moving on, and the hold lasts 61 ticks.
                                if (this.params[0]++ < 60) {
                                    break;
                                }
                                this.setActionState(4);
                                this.selectAnimation(10, 1);
                                break;
                            }
                            case 4: {
                                if (!this.isFinished()) break;
                                this.setActionState(5);
                                break;
                            }
                            case 5: {
                                this.requestRefresh();
                                break;
                            }
                        }
                        break l1;
                    }
                    case 167: {
                        switch (this.subState) {
                            case 1: {
                                this.setActionState(2);
                                break;
                            }
                            case 2: {
                                // This is the same twelve-step eased move as types 159 and 160,
                                // and it has the same rule that params[3] must start below 12.
                                this.posX2 += this.params[4] * Actor.chanceTable[this.params[3]] / 100 + Actor.toFixed(Actor.baseSpeed);
                                this.posY2 += this.params[5] * Actor.chanceTable[this.params[3]] / 100 + Actor.toFixed(Actor.baseY3);
                                ++this.params[3];
                                if (this.params[3] != 12) {
                                    break;
                                }
                                this.setActionState(3);
                                this.params[2] = 0;
                                break;
                            }
                            case 3: {
                                this.setBase(PlayScreen.instance.baseX, 0);
                                this.applyOffsets();
                                if (this.params[2] >= 30) {
                                    this.setActionState(4);
                                    this.selectAnimation(this.attrs[5], 1);
                                    this.setFlag(1);
                                    this.setBase(-1536, 0);
                                }
                                ++this.params[2];
                                break;
                            }
                            case 4: {
                                this.applyOffsets();
                                this.step(this.layerA, 0);
                                if (this.attrs[5] == 11) {
                                    // With attrs[5] equal to 11 the actor stops 200 units
                                    // short of baseX2 + getViewWidth(), and otherwise 100 units
                                    // short. States 6 and 7 pin it at that same offset.
                                    if (this.posX2 >> 8 > baseX2 + this.getViewWidth() - 200) {
                                        break;
                                    }
                                    this.params[0] = 0;
                                    this.params[7] = 0;
                                    this.params[8] = 800;
                                    this.setActionState(6);
                                    break;
                                } else {
                                    if (this.posX2 >> 8 > baseX2 + this.getViewWidth() - 100) {
                                        break;
                                    }
                                    this.params[0] = 0;
                                    this.params[7] = 0;
                                    this.params[8] = 800;
                                    this.setActionState(6);
                                    break;
                                }
                            }
                            case 6: {
                                if (this.attrs[5] == 11) {
                                    this.setX(Actor.toFixed(baseX2) + this.getViewWidthFixed() - Actor.toFixed(200));
                                } else {
                                    this.setX(Actor.toFixed(baseX2) + this.getViewWidthFixed() - Actor.toFixed(100));
                                }
                                this.params[7] += GameManager.frameTime;
                                // On entry params[7] is 0 and params[8] is 800, so state 6 lasts
                                // until the summed frameTime reaches 800.
                                if (this.params[7] - this.params[8] < 500) {
                                    PlayScreen.instance.markHit(this);
                                }
                                if (this.params[7] < this.params[8]) {
                                    break;
                                }
                                this.params[7] = 0;
                                PlayScreen.instance.markHit(this);
                                this.setActionState(7);
                                this.clearFlag2(67108864);
                                break;
                            }
                            case 7: {
                                if (this.attrs[5] == 11) {
                                    this.setX(Actor.toFixed(baseX2) + this.getViewWidthFixed() - Actor.toFixed(200));
                                } else {
                                    this.setX(Actor.toFixed(baseX2) + this.getViewWidthFixed() - Actor.toFixed(100));
                                }
                                if (!this.isFinished()) {
                                    break;
                                }
                                int spawnX = this.posX2;
                                int spawnY = this.posY2;
                                int shard = 0;
                                // eight shards spread 45 degrees apart
                                while (shard < 8) {
                                    final Actor child = this.createChild(168, 36, 15, spawnX, spawnY, 0);
                                    // Angles use 256 steps per full turn. Shard 1 gets 45 * 256 /
                                    // 360 = 32 and shard 7 gets 315 * 256 / 360 = 224. None of
                                    // these values equals 1, so every shard starts able to pass
                                    // the hit latch in type 168.
                                    child.params[0] = (shard * 45 << 8) / 360;
                                    child.setFlag(4);
                                    child.setFlag(128);
                                    ++shard;
                                }
                                this.requestRefresh();
                                break;
                            }
                        }
                        break l1;
                    }
                    case 168: {
                        switch (this.subState) {
                            case 1: {
                                this.setActionState(2);
                                break;
                            }
                            case 2: {
                                this.step(this.layerA, 0);
                                this.step(this.layerB, 0);
                                if ((GLLib.b(PlayScreen.instance.bounds2, this.layerA) || GLLib.b(PlayScreen.instance.bounds2, this.layerB)) && PlayScreen.instance.subState2 != 9 && this.params[0] != 1) {
                                    // This slot is latched to 1 on the first touch, so the same
                                    // shard cannot hurt the player a second time.
                                    this.params[0] = 1;
                                    if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
                                        if (PlayScreen.hasShield()) {
                                            PlayScreen.useShield();
                                            this.spawnChild(13, this.posX2, this.posY2, 40, 1, 0, 0);
                                        } else {
                                            this.sendActionOne(1, true);
                                        }
                                    }
                                }
                                if (!GameObject.isRectInside(this.bounds, Actor.boundsRect)) {
                                    this.requestRefresh();
                                }
                                this.applyOffsets();
                                break;
                            }
                        }
                        break l1;
                    }
                    case 170: {
                        switch (this.subState) {
                            case 1: {
                                this.computeScreenPos();
                                // The linked effect is created only once, the first time posX is
                                // below 1600 while no link exists.
                                if (this.children[0] == null && this.posX < 1600) {
                                    this.children[0] = Actor.spawnPlatform(this, 779);
                                }
                                this.step(this.layerA, 0);
                                PlayScreen.instance.step(this.layerB, 2);
                                if ((!GameObject.isRectEmpty(this.layerB) && GLLib.b(this.layerB, this.layerA)) || PlayScreen.instance.hitTargetBox(this.layerA, true)) {
                                    this.children[0].requestRefresh();
                                    this.children[0] = null;
                                    this.setActionState(2);
                                    GameManager.setShakeDuration(20);
                                    GameManager.setShakeStrength(35);
                                    break;
                                }
                                break;
                            }
                            case 2: {
                                if (!this.isFinished()) break;
                                this.setActionState(3);
                                break;
                            }
                            case 3: {
                                this.applyOffsets();
                                // The actor falls until canJump is true or the ground is solid one
                                // unit (256) below, then it snaps to the ground.
                                if (hasGroundBelow(false) || isSolidAt(this.posX2, this.posY2 + this.baseY + 256)) {
                                    this.snapToGround();
                                    this.setActionState(4);
                                    break;
                                }
                                break;
                            }
                        }
                        break l1;
                    }
                    default:
                        break l1;
                }
                if (this.isFinished()) {
                    this.requestRefresh();
                    break;
                }
                break;
            case 2: {
                // A value of -1 means there is no frame to draw, but paintExtra still runs.
                final int spriteIndex = this.getSpriteIndex();
                if (spriteIndex != -1) {
                    GameManager.sprites[47].paintSpriteTransform(GameManager.graphics, spriteIndex, 0, this.posX, this.posY, this.align);
                }
                this.drawAction();
                break;
            }
            case 4: {
                this.handleEventFour();
                break;
            }
            case 5: {
                if (this.attrs[7] == 0) {
                    break;
                }
                this.getBounds();
                // bounds2 is written only here, so its readers, such as case 102, see whatever
                // event 5 last stored.
                GameManager.copyRect(this.bounds, this.bounds2);
                if (this.attrs[7] != 21) {
                    break;
                }
                // For type 21, bounds2 grows by 24576 (96 units) at the top and 16384 (64 units)
                // at the bottom, making it 160 units taller in all. Index 1 is the top and index 3
                // the bottom, as case 102 reads the height as bounds2[3] - bounds2[1].
                this.bounds2[1] -= 24576;
                this.bounds2[3] += 16384;
                break;
            }
            default: {
                // Events 2000 and above go to handleEvent2; any other unlisted event is ignored.
                if (event >= 2000) {
                    this.onAnimEvent(event);
                    break;
                }
                break;
            }
        }
    }


    public final void onEvent(int event, int arg1, int arg2) {
        switch (event) {
            case -1:
                // Event 5 runs first, applying addDamage(-1) before the action state resets.
                this.onEvent(5, -1, -1);
                this.setActionState(0);
                if (this.attrs[8] == 1 && GameManager.isModeEnabled()) {
                    this.onSelected();
                }

                // Flag 1024 is set for any nonzero attrs[8], while onSelected needs exactly 1 and
                // the mode enabled.
                if (this.attrs[8] != 0) {
                    this.setFlag(1024);
                }
                break;
            case 0:
                // per-frame update
                switch (this.subState) {
                    case 0:
                        this.updateChase();
                        break;
                    case 1:
                        switch (this.subState2) {
                            case 0:
                                if (this.params[7] < this.params[1]) {
                                    this.params[7] += 15;
                                } else {
                                    --this.params[4];
                                }

                                this.params[8] = GLLib.aX(this.params[0]);
                                this.posX2 = (this.params[2] << 8) + GLLib.aZ(this.params[8]) * this.params[7];
                                this.posY2 = (this.params[3] << 8) + GLLib.aY(this.params[8]) * this.params[7];
                                this.setState(2, 1);
                                this.params[4] = 0;
                                this.params[1] = this.params[7];
                                this.params[7] = 0;
                                break;
                            case 1:
                                this.params[11] += this.params[12];
                                // The radius shrinks by 3 each update; from 150 it reaches 10 or
                                // less after 47 updates.
                                this.params[13] -= 3;
                                this.posX2 = PlayScreen.instance.posX2 + this.params[13] * GLLib.aZ(this.params[11]);
                                this.posY2 = PlayScreen.instance.posY2 + this.params[13] * GLLib.aY(this.params[11]);
                                if (this.params[13] <= 10) {
                                    this.onSelected();
                                    GameManager.notifyCollected();
                                }
                                break;
                            case 2: {
                                // Shift binds looser than + and /, so this is (baseX2 + 1000 /
                                // currentFade) << 8; e.g. baseX2 100 and currentFade 10 give 200
                                // << 8. currentFade must never be zero here.
                                int targetX = baseX2 + 1_000 / this.currentFade << 8;
                                int targetY = baseY2 + 9_000 / this.currentFade << 8;
                                int dx = targetX - this.posX2;
                                int dy = targetY - this.posY2;
                                boolean reached = false;
                                // When closer than 30, the actor is put exactly on the target and
                                // paid the same frame, with no step.
                                if (this.roundToTile(approxDistance(dx, dy)) < 30) {
                                    this.setPosition2(targetX, targetY);
                                    reached = true;
                                } else {
                                    int angle = GLLib.x(dx, dy);
                                    this.baseY = GLLib.aY(angle) * 30;
                                    this.baseX = GLLib.aZ(angle) * 30 + (baseSpeed << 8);
                                    this.applyOffsets();
                                }

                                if (reached) {
                                    this.setActionState(2);
                                    // Coin reward: 1 by default, 2 with flag 1 or flag 4, and 4
                                    // with both.
                                    int multiplier = this.hasFlag2(1) ? 2 : 1;
                                    PlayScreen.addCoins(this.hasFlag2(4) ? multiplier * 2 : multiplier);
                                }
                                break;
                            }
                            case 3: {
                                int angle = GLLib.x((baseX2 << 8) - this.posX2, (baseY2 << 8) - this.posY2);
                                if (this.params[9] - 8 >= angle) {
                                    this.params[9] -= 8;
                                } else {
                                    // baseX is held at or above -1024 before it feeds the ratio
                                    // below.
                                    if (this.baseX <= -1_024) {
                                        this.baseX = -1_024;
                                    }

                                    this.baseY = (this.baseX - (baseSpeed << 8)) * GLLib.aY(angle) / GLLib.aZ(angle);
                                }

                                this.applyOffsets();
                                if (GLLib.be(this.baseX) > GLLib.be(this.baseY) && GLLib.be(this.posX2 - (baseX2 << 8)) <= GLLib.be(this.baseX)
                                        || GLLib.be(this.baseX) <= GLLib.be(this.baseY) && GLLib.be(this.posY2 - (baseY2 << 8)) <= GLLib.be(this.baseY)) {
                                    this.setActionState(2);
                                    int multiplier = this.hasFlag2(1) ? 2 : 1;
                                    PlayScreen.addCoins(this.hasFlag2(4) ? multiplier * 2 : multiplier);
                                }
                                break;
                            }
                            case 4: {
                                int dx = PlayScreen.instance.getCenterX() - this.posX2;
                                int dy = PlayScreen.instance.getCenterY() - this.posY2;
                                int angle = GLLib.x(dx, dy);
                                this.baseX = GLLib.aZ(angle) * 24 + (baseSpeed << 8);
                                this.baseY = GLLib.aY(angle) * 24 + (baseY3 << 8);
                                this.applyOffsets();
                                if (this.roundToTile(approxDistance(dx, dy)) <= 30) {
                                    this.params[0] = GLLib.x(this.posX2 - PlayScreen.instance.posX2 >> 8, GLLib.be((this.posY2 - PlayScreen.instance.posY2 >> 8) - 90));
                                    this.params[1] = GLLib.be(this.posX2 - PlayScreen.instance.posX2) >> 8;
                                    if (this.params[1] <= 0) {
                                        this.params[1] = GLLib.be((this.posY2 - PlayScreen.instance.posY2 >> 8) + 90);
                                    }

                                    this.setState(0, 1);
                                    // Pre-decrement: only the actor that brings this counter to
                                    // exactly zero spawns the bubble.
                                    if (--flagBytes[this.params[10]] == 0) {
                                        PlayScreen.instance.spawnBubble(PlayScreen.jumpStrength);
                                    }

                                    GameManager.notifyCollected();
                                    this.params[6] = 5;
                                    this.params[4] = 0;
                                    // params[2] and params[3] are kept in whole pixels, and the
                                    // sub-state 0 step shifts them back by 8. The -90 matches the
                                    // offset used for params[0] and params[1].
                                    this.params[2] = PlayScreen.instance.posX2 >> 8;
                                    this.params[3] = (PlayScreen.instance.posY2 >> 8) - 90;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    case 2:
                        if (this.isFinished()) {
                            this.onSelected();
                        }
                        break;
                    case 3:
                        // Landing only counts while baseY is positive, the direction that ends in
                        // a row snap.
                        if (this.canDropDown() && this.baseY > 0) {
                            if (GLLib.be(this.baseY) <= 512) {
                                this.setOffset(0, 0);
                                this.setBase(0, 0);
                                // snap to the next 32-pixel row
                                this.posY2 = ((this.posY2 >> 8) / 32 + 1 << 5) - 20 << 8;
                                this.setActionState(0);
                            } else {
                                // Each landing halves both components and reverses the vertical
                                // one; e.g. 1000, 2048 becomes 500, -1024.
                                this.setBase(this.baseX / 2, -(this.baseY / 2));
                            }
                        }

                        // lanePad is a shared static and is reset to 80 every frame before the
                        // chance roll.
                        PlayScreen.lanePad = 80;
                        // Flag 2 can only be picked up while baseY is positive.
                        if (this.baseY > 0 && GameManager.checkChance(PlayScreen.lanePad) != 0) {
                            this.addFlag(2);
                        }

                        // The distance is in whole pixels. Leaving the frame here skips the wall
                        // bounce and the move below.
                        if (this.hasFlag2(2) && approxDistance(this.posX2 - PlayScreen.instance.getCenterX() >> 8, this.posY2 - PlayScreen.instance.getCenterY() >> 8) <= 400) {
                            this.setState(4, 1);
                            break;
                        }

                        if (this.canSlideRight() || this.canSlideLeft()) {
                            this.baseX = -this.baseX;
                        }

                        this.applyOffsets();
                        // Not called while baseY is negative.
                        if (this.baseY >= 0) {
                            this.updateChase();
                        }
                        break;
                    case 4:
                        // 20480, 15360 and 10240 are 80, 60 and 40 shifted by 8, so the actor
                        // slows as it nears the edge.
                        this.setBase(20_480, 0);
                        // Shift binds last, so with an 800-wide screen the thresholds are baseX2 +
                        // 500, + 600 and + 770 pixels. The checks run in ascending order, so the
                        // farthest threshold passed decides the base.
                        if (this.posX2 >= (baseX2 + GameManager.getScreenWidth() - GameManager.getScreenWidth() * 300 / 800 << 8)) {
                            this.setBase(15_360, 0);
                        }

                        if (this.posX2 >= (baseX2 + GameManager.getScreenWidth() - GameManager.getScreenWidth() * 200 / 800 << 8)) {
                            this.setBase(10_240, 0);
                        }

                        this.setOffset(0, 0);
                        if (this.posX2 >= (baseX2 + GameManager.getScreenWidth() - GameManager.getScreenWidth() * 30 / 800 << 8)) {
                            this.setActionState(5);
                        }

                        this.applyOffsets();
                        break;
                    case 5:
                        this.baseX = 2_560;
                        // Vertical acceleration flips sign at ±5120, so baseY swings between those
                        // limits while baseX stays at 2560.
                        if (this.baseY >= 5_120) {
                            this.setOffset(0, -512);
                        }

                        if (this.baseY <= -5_120) {
                            this.setOffset(0, 512);
                        }

                        this.applyOffsets();
                        this.updateChase();
                        break;
                    case 6:
                        this.setBase(20_480, 0);
                        this.setOffset(0, 0);
                        // The actor stays in this state until it is at least 150 pixels from the
                        // screen centre.
                        if (approxDistance(this.posX2 - PlayScreen.instance.getCenterX() >> 8, this.posY2 - PlayScreen.instance.getCenterY() >> 8) >= 150) {
                            this.setState(1, 1);
                        }

                        this.applyOffsets();
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                // draw
                if (this.subState == 4 || this.subState == 5) {
                    // The rotated part is drawn only in sub-states 4 and 5, and before the body so
                    // the body covers it.
                    this.paintTrail(this.params[9], 2, this.getAnimation(), this.getFrameIndex(), (this.flags & 3), 16, 112);
                }

                this.getAnimation().setPalette(this.hasFlag2(5) ? 0 : -1);
                this.paint();
                // Restored after painting so the flag-5 palette does not stay on the sprite.
                this.getAnimation().setPalette(-1);
                break;
            case 4:
                if (this.subState == 1) {
                    this.playAnim(this.attrs[5] + 1);
                } else if (this.subState == 2) {
                    this.selectAnimation(this.attrs[5] + 2, 1);
                } else if (this.subState == 3) {
                    this.setOffset(0, 1_024);
                    // The vertical base is negative, opposite to the direction that counts as
                    // landing.
                    this.setBase((GLLib.v(0, 8) << 8) + 5_632, -((GLLib.v(0, 8) << 8) + 9_728));
                } else if (this.subState == 4) {
                    this.setOffset(0, 1_024);
                    this.setBase((GLLib.v(0, 8) << 8) + 5_632, -((GLLib.v(0, 8) << 8) + 9_728));
                } else if (this.subState == 5) {
                    this.setOffset(0, -512);
                } else if (this.subState == 6) {
                    // Sets the starting radius 150 and angle step 18 used by the spiral movement.
                    this.params[13] = 150;
                    int dx = PlayScreen.instance.posX2 - this.posX2;
                    int dy = PlayScreen.instance.posY2 - this.posY2;
                    this.params[11] = GLLib.x(dx, dy);
                    this.params[12] = 18;
                }
                break;
            case 5:
                this.refreshPoints(-1);
                break;
            default:
                break;
        }
    }

	/**
	 * Behaviour is picked by attrs[7], and subState is the phase within it. Both dispatchers use the
	 * same event codes: -1 sets up, 0 runs one tick, 2 draws, 4 runs on entering a new subState, and 5
	 * rebuilds bounds2.
	 */
	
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
	                PlayScreen.instance.step(this.layerA, 2);
	                int[] bounds = this.layerA;
	                this.step(this.layerB, 0);
	                int[] ownBox = this.layerB;
	                // The player's centre X must lie strictly between the left and right edges of
	                // bounds. Touching an edge does not count.
	                if (PlayScreen.instance.subState2 == 2 && !PlayScreen.instance.isAirbornePhase() && GameObject.rectsOverlap(PlayScreen.instance.bounds, this.bounds) && PlayScreen.instance.getCenterX() > this.bounds[0] && PlayScreen.instance.getCenterX() < this.bounds[2]) {
	                    PlayScreen.instance.spawnChild(4, this.posX2, this.posY2, 14, 0, 0, 0);
	                    PlayScreen.instance.afterPickup(true);
	                    this.setActionState(1);
	                    this.performRandomAction();
	                    break;
	                }
	                // Every branch needs the airborne phase. Within it, a non-empty layer-2 box or
	                // the body box overlapping bounds counts as a hit.
	                if (PlayScreen.instance.isAirbornePhase() && (!PlayScreen.isRectEmpty(bounds) && GameObject.rectsOverlap(bounds, this.bounds) || GameObject.rectsOverlap(PlayScreen.instance.bounds, this.bounds))) {
	                    this.spawnChild(4, this.posX2, this.posY2, 14, 0, 0, 0);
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
	                if (Actor.activeBoss != null && Actor.activeBoss.isStateTwentyTwo() && !isRectEmpty(Actor.activeBoss.bounds) && (GameObject.rectsOverlap(Actor.activeBoss.bounds, this.bounds) || GameObject.rectsOverlap(Actor.activeBoss.bounds, ownBox))) {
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
	                this.step(this.layerA, 0);
	                int[] ownBox = this.layerA;
	                if (GameObject.rectsOverlap(PlayScreen.instance.bounds2, ownBox) && !PlayScreen.isDisabled()) {
	                    this.setActionState(1);
	                    this.findLinkedActor();
	                }
	                break;
	            }
	            case 1:
	                this.spawnChild(13, this.posX2, this.posY2, 14, 6, 0, -80);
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
	                this.activate();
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
	                    if (hasGroundBelow(false) || isSolidAt(this.posX2, this.posY2 + this.baseY + 256)) {
	                        this.setActionState(3);
	                        break;
	                    }
	                    // A negative index means there is no ground data under the actor. In that
	                    // case it falls (subState 1), or for types 6 and 7 it bounces (subState
	                    // 7).
	                    int groundIndex = findSegmentAt(this.posX2, this.posY2 + 256);
	                    if (groundIndex >= 0) {
	                        this.setBase(-3072, 0);
	                        // Places the actor one pixel above the height that getData gives for
	                        // this column.
	                        this.posY2 = evaluateSegment(groundIndex, this.posX2) - 256;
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
	                if (hasGroundBelow(false) || isSolidAt(this.posX2, this.posY2 + this.baseY + 256)) {
	                    this.snapToGround();
	                    this.setActionState(2);
	                }
	                break;
	            case 2:
	                this.applyOffsets();
	                this.setActionState(3);
	                break;
	            case 3: {
	                this.applyOffsets();
	                this.step(this.layerA, 0);
	                int[] bounds4 = this.layerA;
	                if (!this.hasGroundBelow(false)) {
	                    if (isSolid(bounds4[3])) {
	                        // 8192 is 32 pixels and 256 is one pixel in 8.8 units, so the new Y is
	                        // one pixel short of a 32-pixel step below the bottom of bounds2.
	                        this.setY(tileBase(this.bounds2[3] + 8192 - 256));
	                        this.refreshPoints(0);
	                    }
	                    if (!this.hasGroundBelow(false)) {
	                        this.setActionState(1);
	                    }
	                    break;
	                }
	                PlayScreen.instance.step(this.layerB, 2);
	                int[] bounds3 = this.layerB;
	                if (this.attrs[7] == 2) {
	                    if (!isRectEmpty(bounds3) && !isRectEmpty(this.bounds2) && GameObject.rectsOverlap(this.bounds2, bounds3)) {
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
	                this.step(this.layerA, 0);
	                int[] bounds2 = this.layerA;
	                if (!this.hasGroundBelow(false)) {
	                    if (isSolid(bounds2[3])) {
	                        this.setY(tileBase(this.bounds2[3] + 8192 - 256));
	                        this.refreshPoints(0);
	                    }
	                    if (!this.hasGroundBelow(false)) {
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
	                this.step(this.layerA, 0);
	                int[] bounds5 = this.layerA;
	                PlayScreen.instance.step(this.layerB, 2);
	                int[] bounds6 = this.layerB;
	                if (this.attrs[7] == 6) {
	                    if (!isRectEmpty(bounds6) && !isRectEmpty(this.bounds2) && GameObject.rectsOverlap(this.bounds2, bounds6)) {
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
	                if (hasGroundBelow(false) && this.baseY > 0) {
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
	                if (this.canSlideLeft() || this.canSlideRight()) {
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
	                PlayScreen.instance.step(this.layerA, 2);
	                int[] bounds = this.layerA;
	                this.step(this.layerB, 0);
	                int[] ownBox = this.layerB;
	                // While the player is in subState2 2 and the actor is above the player's Y,
	                // all collision checks for this tick are skipped.
	                if (PlayScreen.instance.subState2 == 2 && this.posY2 < PlayScreen.instance.posY2) {
	                    break;
	                }
	                if (PlayScreen.instance.isAirbornePhase() && !PlayScreen.isRectEmpty(bounds) && GameObject.rectsOverlap(bounds, this.bounds)) {
	                    GameManager.playSound(25);
	                    this.spawnChild(4, this.posX2, this.posY2, 13, 2, 0, 0);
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
	                    this.spawnChild(4, this.posX2, this.posY2, 13, 2, 0, 0);
	                    this.setActionState(1);
	                    if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
	                        PlayScreen.handleKey(65);
	                        PlayScreen.instance.setState(1, 19);
	                        PlayScreen.instance.addHealth(-1);
	                    }
	                }
	                if (Actor.activeBoss != null && Actor.activeBoss.isStateTwentyTwo() && !isRectEmpty(Actor.activeBoss.bounds) && (GameObject.rectsOverlap(Actor.activeBoss.bounds, this.bounds) || GameObject.rectsOverlap(Actor.activeBoss.bounds, ownBox))) {
	                    GameManager.playSound(25);
	                    this.spawnChild(4, this.posX2, this.posY2, 13, 2, 0, 0);
	                    this.setActionState(1);
	                }
	                break;
	            }
	            case 1:
	                if (this.isFinished()) {
	                    // attrs[27] holds a linked actor id, and -1 means none. A missing actor is
	                    // tolerated, and this actor still moves to subState 2.
	                    if (this.attrs[27] != -1) {
	                        Actor linked = (Actor) findEntity(this.attrs[27], this.activeFlag);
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
	                PlayScreen.instance.step(this.layerA, 2);
	                int[] bounds = this.layerA;
	                if (PlayScreen.instance.subState2 == 2 && !PlayScreen.instance.isAirbornePhase() && GameObject.rectsOverlap(PlayScreen.instance.bounds, this.bounds2) && PlayScreen.instance.getCenterX() > this.bounds2[0]
	                        && PlayScreen.instance.getCenterX() < this.bounds[2]) {
	                    PlayScreen.instance.afterPickup(true);
	                    this.setActionState(1);
	                    if (this.attrs[5] == 3) {
	                        // With attrs[5] == 3 this expects findLinkedActor to return an actor,
	                        // because its result is dereferenced without a check.
	                        this.findLinkedActor().params[9] = 0;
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
	                        this.findLinkedActor().params[9] = 0;
	                        if (!PlayScreen.isBusy() && !PlayScreen.consumeShield()) {
	                            PlayScreen.handleKey(65);
	                            PlayScreen.instance.addHealth(-1);
	                        }
	                    }
	                    else {
	                        GameManager.playEffect(63);
	                    }
	                }
	                else if (PlayScreen.instance.isAirbornePhase() && !PlayScreen.isRectEmpty(bounds) && GameObject.rectsOverlap(bounds, this.bounds2)) {
	                    this.spawnChild(4, this.posX2, this.posY2, 14, 0, 0, 0);
	                    PlayScreen.instance.afterPickup(true);
	                    this.setActionState(1);
	                    this.performRandomAction();
	                    if (this.attrs[5] == 3) {
	                        this.findLinkedActor().params[9] = 0;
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
				PlayScreen.idle();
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
                    this.update();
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
					this.update();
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
					this.clearMove();
					this.setBase(0, 2048);
					break;
				case 3:
					this.clearMove();
					this.setBase(-3072, 0);
					break;
				case 4:
					this.clearMove();
					// A fixed launch of 34 pixels across and 20 pixels up, in 8.8 units.
					this.baseX = 8704;
					this.baseY = -5120;
					this.setOffset(0, 1024);
					break;
				case 6:
					this.findLinkedActor();
					this.spawnChild(13, this.posX2, this.posY2, 14, 6, 0, -80);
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
					this.update();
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
			this.step(this.layerA, 0);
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
	                controller.advance();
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
	            this.setPrimaryValue(healthMax);
	            this.drawEffect(this.posX, this.posY);
	            if (this.animation == GameManager.animTable[25]) {
	                effectSprite.setPosition(this.posX, this.posY);
	                effectSprite.paint();
	            }
	            renderFrame();
	            if (PlayScreen.instance != null && this == PlayScreen.instance.children[0]) {
					PlayScreen.idle();
	            }
	            break;
	        case 4: 
	            updateState();
	            break;
	        case 5:
	            this.refreshPoints(-1);
	            this.step(this.layerA, 0);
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
	            int hudIndex = Hud.findIndex(attrs[25]);
	            if (hudIndex != -1) {
	                this.controller = null;
	                controller = new Hud();
	                controller.phase = this.activeFlag;
	                controller.begin(hudIndex, null);
	                controller.resume();
	            }
	            createEffect(0);
	            // effectSprite is advanced, painted and shown only while the animation is
	            // animTable[25].
	            if (this.animation == GameManager.animTable[25]) {
	            	this.playEffect(1);
	            }
	            break;
	        default:
	            break;
	    }
	}

	/** Nonzero while the body touches a climbable tile; getSlopeOffset starts from it. */
	int contactFlags;
	/** Offset of the effect a special charge spawns ahead of the player. */
	int[] spawnOffset = new int[2];
	/** The player's pet, when the game has one. */
	static Actor companion;
	/** Set by scripts: the player is driven by the script, and the camera follows GameObject.followId. */
	static boolean scriptControlled;
	static boolean followEnabled;
	/** Effects spawned this frame; updateWorld starts it again at 0. */
	static Counter effectPool = new Counter();
	static int[] laneCounts;

	/** Scripts and level events move an actor to a sub-state. */
	final void setState(int action) {
		setActionState(action);
	}

	final boolean isMirrored() {
		return (this.flags & 1) != 0;
	}

	/** bounds2 follows the current frame's rectangle n (-1: rectangle 0) after a move or a new frame. */
	final void refreshPoints(int n) {
		step(this.bounds2, n < 0 ? 0 : n);
	}

	final void setTimer(int frames) {
		this.frameCount = frames;
	}

	/** The actor attrs[27] names, in this actor's phase. */
	final Actor findLinkedActor() {
		return (Actor) findEntity(this.attrs[27], this.activeFlag);
	}

	/** Bosses 18 and 22 change their attacks with the phase of the fight. */
	private boolean firstPatternDone() {
		return bossPhase == 1;
	}

	private boolean secondPatternDone() {
		return bossPhase == 2;
	}

	/** The launcher a carrier holds is let go at the end of its attack. */
	private void finishAttack() {
		if (this.children[0] != null) {
			this.children[0].requestRefresh();
			this.children[0] = null;
		}
	}

	/** A hit on the player shows the hit spark on it, as sendAction does. */
	private void onHitPlayer() {
		PlayScreen player = PlayScreen.instance;
		this.spawnChild(13, player.getCenterX(), player.getCenterY(), 14, 51, 0, 0);
	}

	/** The behaviours that take activeBoss when they are built (see GameObject.init). */
	final boolean isBoss() {
		return this.type == 66 && (this.params[8] == 6 || this.params[8] == 16 || this.params[8] == 18 || this.params[8] == 22);
	}

	static boolean isBossFight() {
		return activeBoss != null;
	}

	final boolean isPet() {
		return this == companion;
	}

	/** Behaviour 5 flies to its targets and falls in sub-state 11 when hit. */
	final boolean isFlyer() {
		return this.params[8] == 5;
	}

	/** The walkers that stagger through sub-states 8 and 9 when hit. */
	final boolean isHeavy() {
		return this.params[8] == 8 || this.params[8] == 13 || this.params[8] == 17 || this.params[8] == 23;
	}

	final boolean isArmored() {
		return isStateTwenty();
	}

	/**
	 * A defeated actor drops a power-up (PlayScreen.tryPickup) only where it stands over ground, so
	 * that the pickup lands where the player runs.
	 */
	final boolean canDrop() {
		return hasGroundBelow(false);
	}

	/** The behaviours that keep their own state when another actor hits them (see checkHits). */
	final boolean isInvulnerable() {
		switch (this.params[8]) {
		case 3:
		case 6:
		case 8:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 20:
		case 22:
		case 25:
			return true;
		default:
			return false;
		}
	}

	/** The camera holds where it is (PlayScreen's death and revive states call it each tick). */
	final void freeze() {
		saveCameraTarget();
	}

	/** The view areas follow the camera's new position. */
	private void adjustCamera() {
		updateLaneBounds();
	}

	/** The camera position becomes the one the world is drawn and culled with. */
	private void commitCamera() {
		cameraX = baseX2;
		cameraY = baseY2;
		System.arraycopy(boundsRect, 0, viewRect, 0, 4);
	}

	/** A new map section starts with the launcher counters free. */
	static void resetSpawns() {
		capCounterA = 0;
		capCounterB = 0;
		capCounterC = 0;
		capCounterD = 0;
	}
}
