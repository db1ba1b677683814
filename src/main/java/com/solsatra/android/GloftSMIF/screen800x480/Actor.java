package com.solsatra.android.GloftSMIF.screen800x480;

public class Actor extends GameObject implements MarginConstants {
    static Actor activeBoss;
    public static int spawnX;
    public static int spawnY;
    public static int spawnFlags;
    public static int spawnKind;
    static Actor linkedActor;
    static int[] boundsRect;
    static int[] viewRect;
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
    private static int targetScrollY = 0;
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
    private static int[] targetPos = new int[2];
    private static int reloadFrames = 32;
    private int frameCount;
    int homeX;
    int homeY;
    int accumX;
    int accumY;
    private SoundManager effect;
    private SoundManager effectSprite;
    int pathX;
    int pathY;
    int pathStep;
    private int cooldown;
    private int fireCounter;
    private boolean climbing;
    private int phaseCounter;
    int subState2;
    int pendingMove = -86065491;
    int[] bounds2 = new int[4];
    int energy = 100;
    private int chaseRange = 100;
    private int delayCounter = 0;
    private int defaultDelay = 90;
    boolean finished = false;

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
        int offsetY = this.getFrameOffsetY();
        int topRow = this.bounds2[1] >> 8;
        int tileAbove = GameManager.tileAt(this.posX2, this.bounds2[1] - 256);
        int tileBelow = GameManager.tileAt(this.posX2, this.bounds2[3] + 256);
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
        this.setPoints(0);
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
        // Wide type 0 actors (63 pixels or more) with baseOffset above zero also test one tile to
        // the left. Hits only count while baseOffset is zero or more.
        if (this.type == 0 && this.bounds2[2] - this.bounds2[0] >> 8 >= 63) {
            if (hit == 0 && this.baseOffset > 0) {
                row -= 32;
                int tile = GameManager.tileValueAt(column - 32, row);
                if (tile >= 9 && !isBlocking(tile) && tile != 23 && (tile == 28 || tile != 28)) {
                    shift = column % 32 + 32 << 8;
                    hit = 1;
                }
            }
            if (hit != 0) {
                hit = (this.baseOffset >= 0 ? 1 : 0) & hit;
            }
        }
        if (hit != 0) {
            // Moves left by the overlap plus one pixel, so the edge clears the tile.
            this.setX(this.posX2 - shift - 256);
            int newOffsetY = this.getFrameOffsetY();
            if (this.climbing && tileBelow >= 9) {
                this.setY(this.posY2 - newOffsetY);
            }
        }
        this.setPoints(0);
    }

    public static Actor spawnPlatform(GameObject oldObject, int state) {
        Actor e = Actor.createUnit(0, 0, 7, -1);
        e.setActionState(6);
        e.setSprite(GameManager.templates[7]);
        e.setFrameIndex(34, 1);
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
        this.spawnSprite(13, centerX, centerY, 14, heavy != 0 ? 52 : 51, 0, 0);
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
                object.initialize();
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
        return GameManager.tileAt(x, y);
    }

    /**
     * Tile values of 9 and above are solid. While recordTile is set, the last probed value is kept
     * in lastTileValue.
     */
    public static boolean isSolidAt(int x, int y) {
        int tile = GameManager.tileAt(x, y);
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
        int tile = GameManager.tileAt(x, y + 256);
        int slope = tile == 0 ? GameManager.tileAt(x, y + 8192 + 256) : tile;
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
        this.moveTo(x, targetY);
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
        e.setFrameIndex(66, 1);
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
            Sprite sprite = GameManager.spriteFonts[3];
            int frame = sprite.getAnimFrame(template[5], template[6]);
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
            flagBytes[slot] = (byte) sprite.getModuleCount(frame);
            GameObject[] objects = new GameObject[flagBytes[slot]];
            int module = 0;
            int index = 0;
            while (module < flagBytes[slot]) {
                short[] copy = new short[19];
                System.arraycopy(base, 0, copy, 0, 19);
                copy[2] = (short) (base[2] + sprite.getModuleX(frame, module));
                copy[3] = (short) (base[3] + sprite.getModuleY(frame, module));
                GameObject object = GameObject.createEntity(copy[0], 0, copy);
                object.setLayer(layer);
                object.initialize();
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
        createProjectileBorder[8] = (short) (this.frame + 1);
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
        this.effectSprite.play(animation, -1);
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
                this.children[0] = this.linkedObject;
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
                        if (!this.isInView(this.bounds)) {
                            GameManager.storeBounds(this.bounds, this.bounds2);
                            this.snapToGround();
                            this.setFlag(64);
                            break;
                        }
                    }
                    if (isSolid(GameManager.tileAt(this.posX2, this.posY2))) {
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
                targetPos[1] = toScreenY(PlayScreen.instance.posY2) - cameraY;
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
        this.baseOffset = (speed - 4608) * 70 / GameManager.scaleRange + 4608;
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

    private static Actor createLauncher(GameObject owner) {
        GameManager.playSfx(21);
        Actor launcher = Actor.createUnit(0, 0, 14, -1);
        launcher.setActionState(7);
        launcher.setSprite(GameManager.spriteFonts[17]);
        launcher.setFrameIndex(10, -1);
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
            spawnedVFX.frame = 201;
        } else {
            spawnedVFX.frame = 239;
        }
        if (state != -1) {
            spawnedVFX.setState(state, subState);
            spawnedVFX.setActive();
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
        // tile. Adding baseOffset lets the probe column lead the right edge.
        int columnIdx = (this.bounds2[2] + this.baseOffset) / 8192;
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
        if (found == 0 && (segment = findTileIndex(this.posX2, this.posY2, 29952)) >= 0) {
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
        return GameManager.worldIndex == 4 && GameManager.levelIndex == 0 && GameManager.stageIndex == 2;
    }

    private static boolean isLevelB() {
        return GameManager.worldIndex == 4 && GameManager.levelIndex == 2 && GameManager.stageIndex == 0;
    }

    /**
     * Also true for any level that GameManager reports as special.
     */
    private static boolean isLevelC() {
        return GameManager.isSpecialLevel()
                || GameManager.worldIndex == 4 && GameManager.levelIndex == 2 && GameManager.stageIndex == 1;
    }

    public static boolean isLevelD() {
        return GameManager.worldIndex == 4 && GameManager.levelIndex == 2 && GameManager.stageIndex == 2;
    }

    private void resetTimer() {
        // Counts down by two per call while toggles[1] is set, except for the active boss.
        if (GameManager.toggles[1] && this != Actor.activeBoss) {
            this.params[7] -= 2;
        } else {
            this.params[7]--;
        }
    }
}
