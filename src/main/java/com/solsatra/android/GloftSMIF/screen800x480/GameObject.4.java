package com.solsatra.android.GloftSMIF.screen800x480;

public class GameObject extends SoundManager {
    static int entityCount;
    private static int reservedCount;
    static int sectionCounter;
    static int cameraOffset;
    static int companionWaitCount;
    static int companionModeCount;
    static int textCount;
    static int buttonCount;
    static int iconCount;
    static int updateCount;
    static GameObject entities[] = new GameObject[1500];
    private static GameObject reservedEntities[] = new GameObject[200];
    static byte flagBytes[] = new byte[100];
    static GameObject playerEntity = null;
    static GameObject textEntities[] = new GameObject[30];
    static GameObject buttonEntities[] = new GameObject[40];
    static GameObject iconEntities[] = new GameObject[10];
    static Counter animClips[];
    static Counter animBanks[];
    private static String stringTable[];
    private static boolean drawGate;
    int baseX;
    int params[];
    short attrs[];
    int bounds[];
    int flags;
    int posX2;
    int posY2;
    int type;
    int activeFlag = 0;

    /**
     * Only shop widgets in game state 23 get new text. Otherwise s is returned unchanged. Each
     * shop row j owns widgetsPerRow widgets, and the offset within the row picks the field. The
     * first matching offset sets s and ends the loop.
     */
    private String getWidgetText(String s, int i) {
        int j = 0;
        if (GameManager.gameState == 23) {
            if (GameManager.bundleMode) {
                for (j = 0; j < GameManager.bundleCount; j++) {
                    if (this == GameManager.shopWidgets[j * GameManager.widgetsPerRow + 4]) {
                        s = GameManager.formatNumber(new Counter(GameManager.convertPrice(animClips[j].getValue())).getValue());
                        break;
                    }
                    if (this == GameManager.shopWidgets[j * GameManager.widgetsPerRow + 6]) {
                        Counter counter = new Counter(GameManager.convertPrice(animBanks[j].getValue()));
                        if (GameManager.languageId == 17) {
                            // Language 17 puts the %I01 token before the number. All others put it
                            // after.
                            s = "%I01 " + GameManager.formatNumber(counter.getValue());
                        } else {
                            s = "" + GameManager.formatNumber(counter.getValue()) + "%I01";
                        }
                        break;
                    }
                    if (this == GameManager.shopWidgets[j * GameManager.widgetsPerRow + 2]) {
                        // Bundle names are consecutive strings starting at 757. Row 2 uses string
                        // 759.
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
                            if (GLLib.eG() == 1) {
                                s = GameManager.toRtl(GameManager.getString(874));
                                break;
                            }
                            s1 = GameManager.toRtl(s1);
                        } else if (GLLib.eG() == 1) {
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
                    // For languages other than 16 and 1, this branch has no break, so the checks
                    // below still run for this widget.
                    if (GameManager.shopWidgets[j * GameManager.widgetsPerRow + 16] == this) {
                        if (GLLib.eG() == 1) {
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
                        // When the item has a base amount and no original cost, this field shows
                        // the base amount if the item gives more than that, and the full amount
                        // otherwise. The offset-11 widget shows the full amount only in the first
                        // case. Amount 120 over base 100 shows 100 here and 120 there.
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
                            // The bonus is an integer percent over the base, truncated. Amount 125
                            // over base 100 gives "+25%", "+%25" for language 11, and "%25+" for
                            // language 17.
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
                                // The first character of the discount text is moved around the %
                                // sign. "-30" becomes "-%30" for language 11, "%30-" for language
                                // 17 and "-30%" otherwise. The text must be non-null and non-empty
                                // here.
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
                            // String 1267 is used only when the item is discounted and has a
                            // discount text. Every other case uses 809.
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
                        // The guard makes sure itemOrder[0] exists before it seeds the
                        // minimum-cost search.
                        if (GameManager.itemCount > 0) {
                            int noiseIndex = 1;
                            float minNoise = GameManager.itemCosts[GameManager.itemOrder[0]];
                            float minTemp = GameManager.itemAmounts[GameManager.itemOrder[0]].getValue();
                            int cnt = GLLib.bo("Cash");
                            for (int k = 0; k < cnt; k++) {
                                if (minNoise > GameManager.itemCosts[GameManager.itemOrder[k]]) {
                                    minNoise = GameManager.itemCosts[GameManager.itemOrder[k]];
                                    minTemp = GameManager.itemAmounts[GameManager.itemOrder[k]].getValue();
                                }
                            }
                            // c is the amount expected for this row at the lowest cost found. The
                            // label is the rounded percentage by which the real amount exceeds it:
                            // diff/c = 0.237 gives (237 + 5) / 10 = 24.
                            float c = (GLLib.bR(j) / minNoise) * minTemp;
                            float diff = GameManager.itemAmounts[GameManager.itemOrder[j]].getValue() - c;
                            // percentage rounded to the nearest integer
                            int ratio = (int) ((100.0F * diff / c * 10.0F + 5.0F) / 10.0F);
                            // The percentage is shown only when the item has no positive bonus
                            // over its base, or GLLib.eE() is not positive. Otherwise the label
                            // stays empty.
                            if (GameManager.itemBaseAmounts[GameManager.itemOrder[j]].getValue() <= 0 || GameManager.itemAmounts[GameManager.itemOrder[j]].getValue() - GameManager.itemBaseAmounts[GameManager.itemOrder[j]].getValue() <= 0 || GLLib.eE() <= 0L) {
                                noiseIndex = 0;
                            }
                            // Both toggle widgets of the row are switched off before the label is
                            // chosen.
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
                                GameManager.shopWidgets[j * GameManager.widgetsPerRow + 14].setToggle(false);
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
        // Slots 4 and 5 take param and p2. setTabState later rewrites slot 5, and setToggle
        // rewrites slot 6, which starts at 1.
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
        entity.loadFromArray(2, attrs);
        return entity;
    }

    public static GameObject createSpecial(int param, int p2, int blockFlag) {
        // This is the 27-slot layout for type 3. blockFlag goes to slot 11, and slot 6 starts at 1
        // for setSubAttr6.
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
        entity.loadFromArray(3, attrs);
        return entity;
    }

    static int findLinkedSegment(int i, int j, int k) {
        int l = findSegmentAt(i, j);
        // With no segment at the start point, the negative result is returned as is.
        if (l < 0)
            return l;
        int next;
        // Walks from the segment at (i, j) through the segments found 256 below each evaluated
        // value, for as long as j minus that value stays within k.
        for (; j - evaluateSegment(l, i) <= k; l = next) {
            next = findSegmentAt(i, evaluateSegment(l, i) - 256);
            // A lookup that fails or returns the same segment ends the walk. This keeps it from
            // looping forever.
            if (next < 0 || next == l)
                return l;
        }
        return l;
    }

    static void setStringEntry(int i, String s) {
        // Only ids from 2000 up are stored, at offset id - 2000, so id 2005 fills slot 5. Lower
        // ids are ignored.
        if (i >= 2000) {
            stringTable[i - 2000] = s;
        }
    }

    // Switches to the next map section once the camera has passed the current one,
    // then rebuilds the draw and update lists.
    static void updateWorld(boolean clearEffects) {
        // Every list counter is reset first because this method rebuilds all draw and update lists
        // from scratch.
        if (clearEffects) {
            Effects.clear();
        }
        Actor.effectPool.reset(0);
        updateCount = 0;
        textCount = 0;
        buttonCount = 0;
        iconCount = 0;
        sectionCounter = 0;
        reservedCount = 0;
        // The camera position is read before any pending event runs. Both the switch test and the
        // new camera value use this earlier value.
        int previousCameraX = Actor.cameraX;
        if (GameManager.isEventPending() && GameManager.hasEventFlag(112)) {
            GameManager.processEvent();
        }
        if (previousCameraX >= GameManager.currentMap.width) {
            Player.hud.shiftBy(GameManager.currentMap.width);
            // Both companion counters stop at their caps (3 and 2), so repeated map switches
            // cannot grow them further.
            if (Actor.companion != null && Actor.companion.isWaiting() && Actor.companion.params[13] == 1 && ++companionWaitCount >= 3) {
                companionWaitCount = 3;
                Actor.companion.params[13] = 2;
            }
            if (Actor.companion != null && Actor.companion.isActive() && Actor.companion.state == 11 && ++companionModeCount >= 2) {
                companionModeCount = 2;
            }
            new StringBuffer("Map Changed:").append(GameManager.currentMap.mapId).append("==>").append(GameManager.nextMap.mapId).append(", offset:")
                    .append(GameManager.currentMap.getOffset()).append("->").append(GameManager.nextMap.getOffset());
            GameManager.prepareMapSwitch();
            // The shift is taken before currentMap is reassigned below, so it is the width of the
            // map being left, scaled by 256 into entity units. A width of 800 gives 204800.
            int shift = GameManager.currentMap.width << 8;
            // Rebases the camera onto the new map. With width 800, previous camera 820 and the
            // player at baseX 204800 (800 px), cameraX becomes 800 - 820 + 800 = 780.
            Actor.cameraX = GameManager.currentMap.width - previousCameraX + (Player.instance.baseX >> 8);
            shiftAll(-shift);
            MapSection.dirty = true;
            if (GameManager.currentMap.mapId == 29) {
                GameManager.sceneState = 65;
                Player.instance.resetState();
            }
            // The companion is dropped only when the map being left has flag 458752 and the next
            // map does not.
            if (GameManager.hasCompanion() && Actor.companion != null && GameManager.currentMap.hasMapFlag(458752) && !GameManager.nextMap.hasMapFlag(458752)) {
                Actor.companion.destroy();
                Actor.companion = null;
            }
            // The next map becomes current here. A successor must exist before getNext() on the
            // following line, so one is taken from the pool or built when missing.
            if ((GameManager.currentMap = GameManager.nextMap).next == null) {
                if (GameManager.useMapPool()) {
                    MapSection.loadFromPool();
                } else {
                    GameManager.currentMap.next = new MapSection(GameManager.currentMap);
                    GameManager.currentMap.next.next = null;
                }
            }
            GameManager.nextMap = GameManager.currentMap.getNext();
            if (GameManager.currentMap.mapId == 29) {
                if (Player.isSpecialMode()) {
                    Player.instance.exitSpecialMode();
                }
            }
            Actor.resetSpawns();
            GameManager.currentMap.scrollOffset = 0;
            GameManager.nextMap.attachTo(GameManager.currentMap);
            GameManager.currentCollision = GameManager.currentMap.collisionData;
            GameManager.nextCollision = GameManager.nextMap.collisionData;
            // This pass runs after the maps are swapped. Objects with activeFlag 0 belonged to the
            // map being left: each is carried over (set to -1 and shifted), destroyed, or left as
            // is, depending on its type. Objects with -1 were already carried once. They survive
            // another switch only with flag 4. Any other value marks an object of the next map,
            // which now becomes current (0).
            for (int k = 0; k < entityCount; k++) {
                GameObject entity = entities[k];
                if (entity != null) {
                    if (entity.activeFlag == 0) {
                        // The right edge is compared in entity units (cameraX << 8), so only
                        // objects still reaching into the new view are kept.
                        if (entity.type == 66 && entity.bounds[2] > Actor.cameraX << 8) {
                            entity.activeFlag = -1;
                            entity.shiftX(-shift);
                        } else if (entity.type == 73) {
                            entity.activeFlag = -1;
                            entity.shiftX(-shift);
                            entity.handleEvent(5, -1, -1);
                        } else if (entity.type == 16) {
                            if (entity.sprite == GameManager.spriteRefs[21]) {
                                entity.activeFlag = -1;
                                entity.shiftX(-shift);
                            } else if (entity.attrs[7] != 160 && entity.attrs[7] != 159 && entity.attrs[7] != 161 && entity.attrs[7] != 163
                                    && entity.attrs[7] != 164 && entity.attrs[7] != 165 && entity.attrs[7] != 6 && entity.attrs[7] != 167
                                    && entity.attrs[7] != 168 && entity.attrs[7] != 7 && entity.attrs[7] != 155) {
                                entity.destroy();
                            } else {
                                entity.activeFlag = -1;
                                entity.shiftX(-shift);
                                if (entity.attrs[7] == 155) {
                                    // For attrs[7] 155, params[0] also holds an x position in the
                                    // same units, so it must move with the object.
                                    entity.params[0] -= shift;
                                }
                            }
                        } else if (entity.type == 43) {
                            entity.destroy();
                        } else if (entity.type == 41 || entity.type == 64 || entity.type == 65 || entity.type == 1 || entity.type == 66
                                || entity.type == 74) {
                            if (entity.type == 64) {
                                // params[10] indexes flagBytes, so it must stay within 0..99.
                                flagBytes[entity.params[10]] = 0;
                            }
                            if (entity.bounds != null && entity.bounds[2] > Actor.cameraX << 8) {
                                entity.activeFlag = -1;
                                // A type 64 in state 1 is moved to state 2 instead of being
                                // shifted.
                                if (entity.type == 64 && ((Actor) entity).state == 1) {
                                    ((Actor) entity).setState(2);
                                } else {
                                    entity.shiftX(-shift);
                                }
                            } else {
                                entity.destroy();
                            }
                        }
                    } else if (entity.activeFlag == -1) {
                        if (entity.hasFlag(4)) {
                            entity.shiftX(-shift);
                        } else {
                            entity.destroy();
                        }
                    } else if (entity.type != 101 && entity.type != 201) {
                        entity.shiftX(-shift);
                        entity.activeFlag = 0;
                        entity.handleEvent(5, -1, -1);
                    }
                }
            }
            Effects.rebuild();
            GameManager.mergeLayers(GameManager.currentMap.layers, GameManager.nextMap.layers);
            GameManager.nextMapType = GameManager.nextMap.getType();
            GameManager.loadSection(GameManager.nextMap, 0, 1);
            updateCamera(0);
            initLayers(true);
            Player.instance.shiftX(-shift);
            GameManager.camera[2] = GameManager.currentMap.width + GameManager.nextMap.width;
            GameManager.camera[3] = 5760;
            GameManager.camera[0] = GameManager.currentMap.height + GameManager.nextMap.height;
            GameManager.camera[1] = 180;
            // camera[8] and camera[10] are the largest scroll values: the combined extent minus
            // the screen size.
            GameManager.camera[4] = GameManager.camera[0] * GameManager.camera[1];
            GameManager.camera[7] = 0;
            GameManager.camera[9] = 0;
            GameManager.camera[8] = GameManager.camera[2] - GameManager.getScreenWidth();
            GameManager.camera[10] = GameManager.camera[3] - GameManager.getScreenHeight();
            // clear empty collision cells
            if (Config.wideTiles) {
                // Wide tiles use two bytes per cell. A cell reading 0xffff is cleared in both
                // bytes.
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
                // With one byte per cell, -1 marks the cell that is cleared.
                for (int k = 0; k < GameManager.currentCollision.length; k++) {
                    if (GameManager.currentCollision[k] == -1) {
                        GameManager.currentCollision[k] = 0;
                    }
                }
            }
        } else {
            // Without a switch, the next map is told how far it still lies ahead. Width 800 and
            // camera 650 give 150.
            GameManager.nextMap.scrollOffset = GameManager.currentMap.width - previousCameraX;
        }
        prepareDrawLists();
        for (int k = 0; k < entityCount; k++) {
            GameObject entity = entities[k];
            if (entity != Player.instance && entity.type != 101 && entity.type != 201 && entity.type != 70 && entity.type != 76) {
                int x = entity.posX2;
                if (entity.bounds != null) {
                    x = entity.bounds[2];
                }
                // An object whose right edge (bounds[2], or posX2 without bounds) is more than 400
                // px left of the camera gets flag 32 and is left out below. Flag 4 exempts it.
                if (x >> 8 < Actor.cameraX - 400 && !entity.hasFlag(4)) {
                    entity.setFlag(32);
                }
            }
            boolean visible;
            // Visibility rules: flag 32, hidden, type 201 and type 0 are never drawn. Type 101 and
            // flag-4 objects always are. Everything else is tested against viewRect by bounds
            // (flag 262144), by hitRect (flag 4194304), or by its position point.
            if (!entity.hasFlag(32) && !entity.isHidden()) {
                if (entity.type != 201 && entity.type != 0) {
                    if (entity.type != 101) {
                        if (entity.type == 66) {
                            Actor actor = (Actor) entity;
                            int screenX = Actor.toPixels(actor.posX2);
                            // The alert fires only while the object's x lies within the 400 px
                            // window that starts at cameraX plus the view offset.
                            if (actor.hasFlag2(8) && screenX > Actor.cameraX + Actor.getViewOffset() && screenX < Actor.cameraX + Actor.getViewOffset() + 400) {
                                int top = actor.bounds[1];
                                GameManager.spawnEffect(Actor.getClampedY(actor.bounds[3] + top >> 1), 10, Resources.alertEffect);
                                GameManager.playAlert();
                            }
                        } else if (entity.type == 65) {
                            Actor actor = (Actor) entity;
                            int screenX = Actor.toPixels(actor.posX2);
                            if (actor.hasFlag2(1) && screenX > Actor.cameraX + Actor.getViewOffset() && screenX < Actor.cameraX + Actor.getViewOffset() + 400) {
                                int top = actor.bounds[1];
                                Actor.getClampedY(actor.bounds[3] + top >> 1);
                                GameManager.playAlert();
                            }
                        }
                        if (!entity.hasFlag(4)) {
                            if (entity.hasFlag(262144)) {
                                visible = rectsOverlap(entity.bounds, Actor.viewRect);
                            } else if (entity.hasFlag(4194304)) {
                                visible = rectsOverlap(((Actor) entity).hitRect, Actor.viewRect);
                            } else {
                                visible = isPointInRect(entity.posX2, entity.posY2, Actor.viewRect);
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
                // Flag 64 skips sorting into the text, button and icon lists. Type 43 goes to the
                // icon list only, never to the draw list.
                if (!entity.hasFlag(64)) {
                    if (entity.isText()) {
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
                // At most 199 objects enter the sorted draw list. Later visible objects are left
                // out of it.
                if (addToDrawList && reservedCount < 199) {
                    insertSorted(reservedEntities, entity, reservedCount, reservedCount);
                    reservedCount++;
                }
            }
            boolean shouldUpdate;
            // Update rules: flag 16 or hidden never update. Type 101 and flag 8 always do. Types
            // 40..60 and 201 never do. The rest update only when on screen.
            if (!entity.hasFlag(16) && !entity.isHidden()) {
                if (entity.type != 101 && !entity.hasFlag(8)) {
                    if (entity.type >= 40 && entity.type <= 60 || entity.type == 201) {
                        shouldUpdate = false;
                    } else if (!entity.hasFlag(8388608)) {
                        if (entity.type != 73) {
                            // Bounds are refreshed before the on-screen test, so the test sees the
                            // current position. Type 73 keeps its stored bounds.
                            entity.updateBounds();
                        }
                        shouldUpdate = isRectOnScreen(entity.bounds);
                    } else {
                        shouldUpdate = isRectOnScreen(((Actor) entity).hitRect);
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
        Player.instance.postUpdate();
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
        // Types 2, 3 and 5 each store the toggle in their own attrs slot. Other types are ignored.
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
            // 0xFFFFFEFF is the complement of 0x100, so only bit 8 is cleared.
            flags &= 0xFFFFFEFF;
        }
    }

    public final void setAttr6Flag(boolean flag) {
        attrs[6] = (short) (flag ? 1 : 0);
    }

    public final Actor spawnChild(int i, int currentState, int currentSubState, int currentAnimState, int currentAnim, int j, int k) {
        // The short form always passes true as the last argument.
        return spawnChild(i, currentState, currentSubState, currentAnimState, currentAnim, j, k, true);
    }

    // Draws a fading trail of the given frame behind the object along the given angle.
    final void paintTrail(int angle, int steps, SpriteFont font, int frameId, int moduleId, int spacing, int maxAlpha) {
        // Zero steps draw nothing, which also keeps the alpha division below from dividing by
        // zero.
        if (steps != 0) {
            // The step vector is negated, so the copies trail away from the given angle. The first
            // copy is already one spacing away from the object.
            int stepX = -spacing * GLLib.aZ(angle);
            int stepY = -spacing * GLLib.aY(angle);
            int x = posX2;
            int y = posY2;
            GLLib.c(12, true);
            for (int step = 0; step < steps; step++) {
                // Alpha falls linearly. With 4 steps and maxAlpha 200, the copies get 200, 150,
                // 100 and 50.
                int alpha = ((steps - step) * maxAlpha) / steps;
                x += stepX;
                y += stepY;
                int screenX = getClampedX(x);
                int screenY = getClampedY(y);
                GLLib.h(12, 1, alpha);
                font.drawFrame(GLLib.yg, frameId, moduleId, screenX, screenY, 0);
            }
            // Blending is reset after the loop so later drawing is not faded.
            GameManager.resetBlend();
        }
    }

    public final void setTarget(int l, int i, GameObject attachedTo) {
        // Both values are static, so a call on any object replaces the target shared by all
        // objects before the event is sent.
        cameraOffset = i;
        playerEntity = attachedTo;
        handleEvent(l, -1, -1);
    }
}
