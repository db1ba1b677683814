package com.solsatra.android.GloftSMIF.screen800x480;

import javax.microedition.lcdui.Font;
import javax.microedition.b.ag;

/**
 * Positioning in render compares objects by identity against fixed slots of cells and
 * decorEntities, so reordering those tables changes layout. alignFlags maps attrs[6] to an anchor
 * mask.
 */
public class GameObject extends SoundManager {
    public static int[] scratchBox = new int[4];
    static GameObject[] cells = new GameObject[225];
    static GameObject[] decorEntities = new GameObject[200];
    private static int[] alignFlags;
    int frame;
    int[] params;
    short[] attrs;
    int flags;
    int posX2;
    int posY2;
    int extra;
    String label;
    int type;
    int activeFlag = 0;

    // Draws this object's text label, with per-screen and per-page offsets.
    public final void render(ag graphics, int x, int y) {
        // Screens 8 and 20 take the shorter path below, with no per-page offsets and no page 36 or
        // page 45 text overrides.
        if (GameManager.currentScreen != 8 && GameManager.currentScreen != 20) {
            if (attrs[7] != 0) {
                boolean useParamAlpha = hasFlag256() && params[0] != 0 && params[0] != 100;
                // attrs[4] holds the font index minus 54. setSpriteFromId and setSpriteFromIndex
                // store it that way, so both sides must keep the same 54.
                int spriteId = attrs[4] + 54;
                if (GameManager.currentScreen == 15 && GameManager.isAltLayout() && spriteId == 54) {
                    spriteId = 55;
                }
                if (GameManager.currentScreen == 15 && GameManager.currentPage == 36 && !GameManager.lockedState && GameManager.highlightState && spriteId == 57) {
                    spriteId = 55;
                }
                short labelId = attrs[5];
                int alignMask = alignFlags[attrs[6]];
                short paletteIndex = attrs[9];
                SpriteFont sprite = GameManager.fonts[spriteId];
                boolean wrapEnabled = attrs[12] == 1;
                boolean shiftPending = false;
                if (GameManager.currentScreen == 17) {
                    int extraOffset = params[12];
                    // On screen 17, left-anchored labels become right-anchored. Adding the box
                    // width keeps the left edge in place when the text fills the box. With no box
                    // width, the shift waits until the text width is measured below.
                    if ((alignMask & 4) != 0 && (alignMask & 8) == 0) {
                        alignMask = (alignMask & ~4) | 8;
                        x += extraOffset;
                        if (extraOffset == 0) {
                            shiftPending = true;
                        }
                    }
                }
                if (GameManager.currentScreen == 16) {
                    if (GameManager.currentPage != 39) {
                        y += 4;
                    }
                    if (this == cells[47]) {
                        y -= 4;
                    }
                    if (GameManager.currentPage == 26) {
                        y = 0;
                    }
                    if (GameManager.currentPage == 37) {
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
                    if (GameManager.currentPage == 39) {
                        if (this == cells[20] || this == cells[24] || this == cells[25] || this == cells[5]) {
                            y += 4;
                        }
                        if (this == cells[26]) {
                            y += 10;
                        }
                    }
                }
                if (GameManager.currentScreen == 15) {
                    y += 4;
                    if (labelId == 625 && GameManager.highlightState) {
                        y += 6;
                    }
                    switch (GameManager.currentPage) {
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
                            // These assignments replace y outright, dropping the caller's y and
                            // the +4 above. They must stay after the additive offsets.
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
                    // The font objects come from the shared GameManager.fonts table, so the
                    // palette saved here is put back after drawing. Otherwise it would leak into
                    // other labels using the same font.
                    int savedPalette = sprite.getCurrentPalette();
                    sprite.setPalette(paletteIndex);
                    // Wrapped labels are drawn only while a key is held. They use the raw string,
                    // with no fallback chain, marquee clipping or highlight.
                    if (wrapEnabled) {
                        if (isKeyHeld()) {
                            sprite.paintText(graphics, GameManager.getString(labelId), posX + x, posY + y, alignMask);
                        }
                    } else {
                        String text;
                        // On page 36, label 402 shows string 778 only when the current slot's
                        // state is 2 and that slot's entity has its matching attrs[11] value.
                        // Otherwise it shows the slot's own label.
                        if (GameManager.currentPage == 36 && labelId == 402 && !GameManager.lockedState) {
                            boolean savedPending = GameManager.pendingState;
                            if ((GameManager.slot0State == 2 && GameManager.currentSlot == 0 && findVisibleEntity(172).attrs[11] == 79) || (GameManager.slot1State == 2 && GameManager.currentSlot == 1 && findVisibleEntity(262).attrs[11] == 80) || (GameManager.slot2State == 2 && GameManager.currentSlot == 2 && findVisibleEntity(373).attrs[11] == 81)) {
                                text = GameManager.getString(778);
                            } else {
                                text = GameManager.getSlotLabel(GameManager.currentSlot, GameManager.gameMode);
                            }
                        } else if (hasStateFlag(16777216)) {
                            text = label;
                        } else {
                            text = getStringById(labelId);
                        }
                        // Fallback order: resolveLabel, then a formatted value for label 620, then
                        // the string table. The result then goes through the mode, token, adjust,
                        // dynamic and score transforms, innermost first. On page 45, label 79 uses
                        // the custom label instead.
                        if (text == null) {
                            String fallback = resolveLabel(text, labelId);
                            if (fallback == null) {
                                if (labelId == 620) {
                                    fallback = GameManager.formatValue(GameManager.getValueFor(labelId), false);
                                } else {
                                    fallback = GameManager.getString(labelId);
                                }
                            }
                            text = formatScoreText(buildDynamicText(adjustLabelText(replaceLabelTokens(resolveLabelByMode(GameManager.currentPage == 45 && GameManager.customLabelActive && attrs[5] == 79 ? GameManager.customLabel : fallback)))));
                        }
                        boolean textChanged = false;
                        // label caches the last non-empty text, and textChanged records that it
                        // differs from the previous call.
                        if (text != null && text != "") {
                            if (label == null) {
                                label = text;
                            } else if (!label.equals(text)) {
                                label = text;
                                textChanged = true;
                            }
                        }
                        // These are static fields shared by every SpriteFont, so they are reset
                        // before each measurement.
                        SpriteFont.textStart = -1;
                        SpriteFont.textEnd = -1;
                        sprite.measureText(text, null);
                        // The clip is saved before marquee mode can narrow it, and restored only
                        // when params[9] is 1.
                        int clipX = GLLib.getClipX();
                        int clipY = GLLib.getClipY();
                        int clipW = GLLib.getClipWidth();
                        int clipH = GLLib.getClipHeight();
                        int textWidth = SpriteFont.getMaxTextWidth();
                        // When attrs[16] is set, the width comes from the MIDP system font (bold,
                        // large) instead of the sprite font's metrics. Marquee and highlight sizes
                        // then use that width.
                        if (attrs[16] != -1) {
                            textWidth = Font.getFont(0, 1, 16).stringWidth(text);
                        }
                        // This finishes the deferred screen 17 shift. With right anchoring, adding
                        // the text width puts the left edge back at the caller's x.
                        if (GameManager.currentScreen == 17 && shiftPending) {
                            x += textWidth;
                        }
                        // Marquee mode applies when attrs[15] is set and the text is wider than
                        // the box params[12]. Drawing is clipped to the box starting at
                        // params[10], and posX2 moves 2 pixels in fixed point on every call.
                        // params[9] stays 1 afterwards, so the clip restore below then runs on
                        // every later call.
                        if (attrs[15] != -1 && params[12] != 0 && params[12] < textWidth) {
                            params[9] = 1;
                            GLLib.setClip(params[10], clipY, params[12], clipH);
                            if (GameManager.currentScreen == 17 && !isSpecialTarget()) {
                                posX2 += GLLib.toFixed(2);
                            } else {
                                posX2 -= GLLib.toFixed(2);
                            }
                            // This is the text's left edge in fixed point, corrected for
                            // anchoring. Bit 1 centres the text, so half the width is taken off;
                            // bit 8 anchors the right edge, so the full width is taken off.
                            // Example: posX2 = toFixed(300), width 120, bit 1 gives a left edge of
                            // 240.
                            int pipeShift = posX2;
                            if ((alignMask & 1) != 0) {
                                pipeShift = posX2 - GLLib.toFixed(textWidth / 2);
                            } else if ((alignMask & 8) != 0) {
                                pipeShift = posX2 - GLLib.toFixed(textWidth);
                            }
                            if (GameManager.currentScreen == 17 && !isSpecialTarget()) {
                                // When scrolling right, once the left edge passes the box's right
                                // side (params[10] + params[12]), the text restarts at the box's
                                // left side, shifted by the anchoring.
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
                                if (GameManager.currentScreen != 17) {
                                    posX2 = GLLib.toFixed(params[10] + params[12]);
                                }
                                if ((alignMask & 1) != 0) {
                                    posX2 = GLLib.toFixed(params[10] + params[12]) + GLLib.toFixed(textWidth / 2);
                                } else if ((alignMask & 8) != 0 && (GameManager.currentScreen != 17 || GLLib.fromFixed(posX2) + textWidth < params[10])) {
                                    posX2 = GLLib.toFixed(params[10] + params[12]) + GLLib.toFixed(textWidth);
                                }
                                computeScreenPos();
                            }
                        } else if (textChanged) {
                            posX2 = GLLib.toFixed(attrs[2]);
                            computeScreenPos();
                        }
                        int pipeCount = 0;
                        if (GameManager.currentScreen == 15 && text != null) {
                            // This counts '|' characters. On screen 15 the text is moved right by
                            // half a '|' advance per pipe. Example: 2 pipes at an advance of 6
                            // moves it 6 pixels.
                            byte[] bytes = text.toString().getBytes();
                            for (int charIndex = 0; charIndex < bytes.length; charIndex++) {
                                if (bytes[charIndex] == 124) {
                                    pipeCount++;
                                }
                            }
                        }
                        int baseX = posX;
                        int baseY = posY;
                        // Label 1147 is moved left by half of any screen width beyond 800.
                        // Example: width 854 gives 27 pixels.
                        if (labelId == 1147) {
                            baseX -= (GLLib.getScreenWidth() - 800) >> 1;
                        }
                        // A params[0] of 0 or 100, like an attrs[13] of 0 or 100, means plain
                        // unscaled text.
                        if (useParamAlpha) {
                            sprite.paintTextScaled(graphics, text, baseX + x, baseY + y, alignMask, params[0]);
                        } else if (attrs[13] == 0 || attrs[13] == 100) {
                            // Text containing "%I" goes through the icon renderer instead of the
                            // font.
                            int placeholderPos = text != null ? text.indexOf("%I") : -1;
                            if (placeholderPos != -1) {
                                GameManager.drawIconText(sprite, text, baseX + x, baseY + y, alignMask);
                            } else if (attrs[16] != -1) {
                                String safeText = text == null ? "" : text;
                                drawLabel(colorByState(), safeText, baseX + x, baseY + y, alignMask);
                            } else if (GameManager.currentScreen != 15) {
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
                            // gridColumns must be non-zero. Row and column come from the linear
                            // cursor, for example cursor 7 with 3 columns gives row 2, column 1.
                            int curRow = GameManager.gridCursor / GameManager.gridColumns;
                            if (GameManager.gridEntries[(GameManager.gridColumns * curRow) + GameManager.selectedColumn].isStateOne()) {
                                if (GameManager.selectedColumn == curCol) {
                                    GameManager.drawHighlightBox(baseX + x, baseY + y, textWidth, sprite.getTextBlockHeight(1), attrs[6], 16711680);
                                }
                            } else if (GameManager.hoverColumn != -1 && GameManager.hoverColumn == curCol && GameManager.gridEntries[(curRow * GameManager.gridColumns) + GameManager.hoverEntryColumn].isStateOne()) {
                                GameManager.drawHighlightBox(baseX + x, baseY + y, textWidth, sprite.getTextBlockHeight(1), attrs[6], 16711680);
                            }
                        }
                        if (GameManager.currentPage == 37 && (this == cells[65] || this == cells[66])) {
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
                if (hasStateFlag(16777216)) {
                    text = label;
                } else {
                    text = getStringById(labelId);
                }
                if (text == null) {
                    String fallback = resolveLabel(text, labelId);
                    if (fallback == null) {
                        if (labelId == 620) {
                            fallback = GameManager.formatValue(GameManager.getValueFor(labelId), false);
                        } else {
                            fallback = GameManager.getString(labelId);
                        }
                    }
                    text = formatScoreText(buildDynamicText(adjustLabelText(replaceLabelTokens(resolveLabelByMode(fallback)))));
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
                    if (isKeyHeld()) {
                        sprite.paintText(graphics, GameManager.getString(labelId), posX + x, posY + y, alignMask);
                    }
                } else {
                    boolean textChanged = false;
                    // On this path the drawn and cached string is resolveLabel called again with
                    // the resolved text, not text itself.
                    String fallback = resolveLabel(text, labelId);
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
                        if (GameManager.currentScreen == 17 && !isSpecialTarget()) {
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
                        if (GameManager.currentScreen == 17 && !isSpecialTarget()) {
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
                            if (GameManager.currentScreen != 17) {
                                posX2 = GLLib.toFixed(params[10] + params[12]);
                            }
                            if ((alignMask & 1) != 0) {
                                posX2 = GLLib.toFixed(params[10] + params[12]) + GLLib.toFixed(textWidth / 2);
                            } else if ((alignMask & 8) != 0 && (GameManager.currentScreen != 17 || GLLib.fromFixed(posX2) + textWidth < params[10])) {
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
                            drawLabel(colorByState(), safeText, baseX + x, baseY + y, alignMask);
                        } else {
                            int screen = GameManager.currentScreen;
                            sprite.paintText(graphics, fallback, baseX + x, baseY + y, alignMask);
                        }
                    } else {
                        sprite.paintTextScaled(graphics, fallback, baseX + x, baseY + y, alignMask, attrs[13]);
                    }
                    if (GameManager.containsEntry(GameManager.gridEntries, this) && GameManager.selectedColumn != -1) {
                        int curCol = GameManager.gridCursor % GameManager.gridColumns;
                        int curRow = GameManager.gridCursor / GameManager.gridColumns;
                        if (GameManager.gridEntries[(GameManager.gridColumns * curRow) + GameManager.selectedColumn].isStateOne()) {
                            if (GameManager.selectedColumn == curCol) {
                                GameManager.drawHighlightBox(baseX + x, baseY + y, textWidth, sprite.getTextBlockHeight(1), attrs[6], 16711680);
                            }
                        } else if (GameManager.hoverColumn != -1 && GameManager.hoverColumn == curCol && GameManager.gridEntries[(curRow * GameManager.gridColumns) + GameManager.hoverEntryColumn].isStateOne()) {
                            GameManager.drawHighlightBox(baseX + x, baseY + y, textWidth, sprite.getTextBlockHeight(1), attrs[6], 16711680);
                        }
                    }
                    if (GameManager.currentPage == 37 && (this == cells[65] || this == cells[66])) {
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
            // A frame whose span is no more than maxDepth gives an empty rect.
            if (sprite.getFrameSpan(sprite.getFrameTransformAt(animId, frameIndex)) <= maxDepth) {
                clearRect(bounds);
            } else {
                int dx = sprite.getFrameXAt(animId, frameIndex);
                int dy = sprite.getFrameYAt(animId, frameIndex);
                // The low two bits of flags select the rotation passed to the frame-bounds lookup.
                int rotation = flagBits & 3;
                // When frame bounds are disabled, bounds keeps whatever the caller passed in.
                if (Features.useFrameBounds) {
                    sprite.getFrameBoundsInto(animId, frameIndex, bounds, rotation, false);
                }
                // bounds holds x, y, width, height. The origin must be moved by the frame offset
                // before width and height become right and bottom. Example: {2,3,10,5} with dx 4,
                // dy 1 becomes {6,4,16,9}.
                if (!isEmptyRect(bounds)) {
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
        // Commands are honoured only when the group state is 1; anything else is reported as
        // rejected. Command 2 restores attrs[11] from the value kept in attrs[28].
        if (getGroupState() == 1) {
            if (command == 1) {
                attrs[11] = 69;
            } else if (command == 2) {
                attrs[11] = attrs[28];
            } else if (command == 4) {
                // A variantIndex outside 0..2 leaves attrs[11] unchanged.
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
        // Unlike setBaseSprite, this also sets params[1] to 1. Values outside the short range are
        // truncated by the cast.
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
        // The frame changes only for type 4 objects.
        if (type == 4) {
            attrs[5] = (short) value;
        }
    }

    public final void setKind5Frame(int value) {
        // The frame changes only for type 5 objects.
        if (type == 5) {
            attrs[5] = (short) value;
        }
    }

    final void setSide(int value) {
        activeFlag = value;
        if (value == 0) {
            // Offsets are shifted 8 bits to match the scale of posX2 and posY2. Each call adds
            // again, so calling it twice applies the offset twice. Values other than 0 or 1 only
            // set activeFlag.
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
                // Kind 0 requires this object to be an Actor, or the cast throws. The event is
                // sent on every call, and bounds2 is filled with a depth of 0 only while it is
                // empty. Unknown kinds return null.
                handleEvent(5, -1, -1);
                int[] bounds2 = ((Actor) this).bounds2;
                if (isEmptyRect(bounds2)) {
                    step(bounds2, 0);
                }
                return bounds2;
            default:
                return null;
        }
    }

    public final void setTarget(int value) {
        // Only when frame is 260 and feature 11 is present does the value go encoded into params.
        // Otherwise it replaces frame.
        if (frame == 260 && hasFeature(11)) {
            int index = getTileAttrA(type, 11) + 0;
            params[index] = GameManager.encodeValue(value);
        } else {
            frame = value;
        }
    }

    public void setHealth(int value) {
        int index = getTileAttrA(type, 2) + 0;
        params[index] = GameManager.encodeValue(value);
    }

    public void addHealth(int amount) {
        int index = getTileAttrA(type, 2) + 0;
        // Health is stored encoded, so it is always decoded before comparing or adding. Positive
        // amounts do nothing once health is at or above getValueB(). The cap test compares against
        // getValueB() - amount rather than adding first, so a large amount cannot overflow.
        // Example: cap 100, health 95, amount 10 gives 95 > 90, so health is set to exactly 100.
        if (amount <= 0 || GameManager.decodeValue(params[index]) < getValueB()) {
            if (amount > 0 && GameManager.decodeValue(params[index]) > getValueB() - amount) {
                params[index] = GameManager.encodeValue(getValueB());
            } else {
                params[index] = GameManager.encodeValue(GameManager.decodeValue(params[index]) + amount);
            }
            // Only type 0 objects can die here. With mode 4 active and gameMode not 5, death needs
            // health below 0; otherwise it needs health of exactly 0.
            if (type == 0 && (PlayScreen.isModeActive(4) && GameManager.gameMode != 5 ? GameManager.decodeValue(params[index]) < 0 : GameManager.decodeValue(params[index]) == 0)) {
                addFlag(8);
                GameManager.selectedTarget = -1;
                // The death state is 9, with 40 when the high half of packedPos is 2 or subState
                // is 17, and 42 otherwise.
                if (PlayScreen.instance.packedPos >> 16 == 2 || PlayScreen.instance.subState == 17) {
                    PlayScreen.instance.setState(9, 40);
                } else {
                    PlayScreen.instance.setState(9, 42);
                }
                if (hasFlag2(16)) {
                    PlayScreen.instance.playAnimReset(PlayScreen.getDefaultAnim());
                }
            }
        }
    }

    public final void addOne(int value) {
        addHealth(1);
        // Only the PlayScreen instance with flag 1 spawns child 24, using the first two scratchBox
        // values.
        if (PlayScreen.instance == this && hasFlag(1)) {
            PlayScreen.instance.children[24] = createChild(13, posX2, posY2, 14, 55, scratchBox[0], scratchBox[1]);
        }
    }

    public final void setMaxHealth(int value) {
        // Max health sits in the slot right after health and is stored encoded too.
        int index = getTileAttrA(type, 2) + 1;
        params[index] = GameManager.encodeValue(value);
    }

    public final void setValue(int value) {
        int index = getTileAttrA(type, 9) + 0;
        // Unlike health, this slot is stored unencoded. An index of 0 or one past the array end is
        // ignored.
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
        // Level 2 moves past params[3] by 1 plus the variant index. Other levels leave attrs[5]
        // unchanged.
        if (value == 2) {
            attrs[5] = (short) (params[3] + 1 + GameManager.variantIndex);
        } else if (value == 1) {
            attrs[5] = (short) params[3];
        }
    }
}
