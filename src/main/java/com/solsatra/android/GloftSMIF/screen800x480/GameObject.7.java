package com.solsatra.android.GloftSMIF.screen800x480;

/**
 * Text element of the UI. Elements are compared by identity against the static tables below to
 * apply per-element layout tweaks.
 */
public class GameObject extends SoundManager
{
    static GameObject[] cells = new GameObject[225];
    static GameObject[] effectEntities = new GameObject[200];
    static GameObject[] hazardEntities = new GameObject[200];
    /**
     * attrs holds the layout: [4] font, [5] text id, [6] alignment index, [7] width, [8] height,
     * [9] visibility (0 skips painting), [10] palette, [12] line gap, [13] scale.
     */
    short[] attrs;
    /**
     * params[2] is the scroll counter, [1] is reset with it, a non-zero [3] disables scrolling,
     * and [4] is the hold time.
     */
    int[] params;
    String label;
    private static boolean drawGate;
    private int lastScroll = 0;
    private static SoundManager cachedView;
    /**
     * Integer.MIN_VALUE here makes the next paint only measure.
     */
    private static int cachedIndex;
    private static int[] alignFlags;

    /**
     * Paints the element's text into its box at the given offset, and advances scrolling and the
     * cross-fade as a side effect.
     */
    public final void paint(final javax.microedition.b.ag graphics, final int offsetX, final int offsetY) {
        // Screens 8 and 20 use the simpler layout in the else branch, with fixed spacing and no
        // per-screen offsets.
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
            // Text 2060 gets 10 extra pixels of line gap on wide layouts.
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
            // A line gap of -1 keeps the font's own spacing; otherwise the gap is adjusted per
            // screen.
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
            // Font sheets 54 and 55 always get gap + 2, overriding the per-screen value.
            if (fontIndex == 54 || fontIndex == 55) {
                font.lineSpacing = lineGap + 2;
            }
            String text;
            // Id -1 asks for built text and falls back to the last shown label; with neither there
            // is nothing to draw.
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
                // Ids 1010 to 1012 always show the label instead of the table string.
                if (textId >= 1010 && textId <= 1012) {
                    text = this.label;
                }
            }
            if (text == null) {
                if (GameManager.textState == 36 && textId == 402 && !GameManager.textLocked) {
                    final boolean altNameFlag = GameManager.altNameFlag;
                    // Text 778 replaces the player name when the current player's slot count is 2
                    // and its entity shows the matching value in attrs[11].
                    if ((GameManager.slot0Count == 2 && GameManager.currentPlayer == 0 && findVisibleEntity(172).attrs[11] == 79) || (GameManager.slot1Count == 2 && GameManager.currentPlayer == 1 && findVisibleEntity(262).attrs[11] == 80) || (GameManager.slot2Count == 2 && GameManager.currentPlayer == 2 && findVisibleEntity(373).attrs[11] == 81)) {
                        text = GameManager.getText(778);
                    }
                    else {
                        text = GameManager.getNameText(GameManager.currentPlayer, GameManager.textMode);
                    }
                    // In text mode 5 the text must contain the marker, because substring uses
                    // markerIndex directly. Screens 11 and 2 match only "%S"; other screens match
                    // either case.
                    if (GameManager.textMode == 5) {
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
                            // One icon view is shared by every GameObject. It is created once with
                            // animation 36 of sheet 3 and repositioned on each paint.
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
                            // The icon is painted only when neither player 1 nor player 2 is still
                            // waiting for its ready flag.
                            if ((GameManager.readyA || GameManager.currentPlayer != 1) && (GameManager.readyB || GameManager.currentPlayer != 2)) {
                                if (GameManager.screenId == 17) {
                                    final int frameTransform = GameManager.spriteSheets[3].getFrameTransformAt(36, 0);
                                    iconX += 5;
                                    iconY -= 8;
                                    // The frame width is scaled by 100/255 and then by 2/3. A
                                    // frame 51 wide gives 51 * 100 / 255 = 20, then 2 * 20 / 3 =
                                    // 13.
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
                    // An empty pendingText means nothing was shown yet, so the text is adopted
                    // without a fade. A different non-empty text asks for a fade unless a player
                    // is waiting or the game is paused.
                    if (GameManager.pendingText != null && GameManager.pendingText.equals("")) {
                        GameManager.pendingText = text;
                        GameManager.needsRefresh = false;
                    }
                    else if (GameManager.pendingText != null && !GameManager.pendingText.equals("") && !GameManager.pendingText.equals(text)) {
                        if ((GameManager.readyA || GameManager.currentPlayer != 1) && (GameManager.readyB || GameManager.currentPlayer != 2)) {
                            GameManager.needsRefresh = true;
                        }
                        else {
                            GameManager.needsRefresh = false;
                        }
                        if (GameManager.isPaused()) {
                            GameManager.needsRefresh = false;
                        }
                    }
                    // While player 1 is not ready, prompt 604 is shown. When textChoice is 2,
                    // pendingText is set to 605 so that the fade starts from the other prompt.
                    // pendingRefreshA triggers that fade only once.
                    if (!GameManager.readyA && GameManager.currentPlayer == 1) {
                        if (GameManager.textChoice == 2) {
                            GameManager.pendingText = GameManager.getText(605);
                        }
                        text = GameManager.getText(604);
                        if (GameManager.pendingRefreshA) {
                            GameManager.needsRefresh = true;
                            GameManager.pendingRefreshA = false;
                        }
                    }
                    // Same as above for player 2, with the prompts swapped.
                    if (!GameManager.readyB && GameManager.currentPlayer == 2) {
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
            if (GameManager.textState == 23) {
                text = this.formatLabel(text, textId);
            }
            if (text == null) {
                return;
            }
            if (GameManager.textState == 14) {
                if (this == GameObject.cells[2]) {
                    text = GameManager.getNameText(GameManager.textModeB, GameManager.textMode);
                }
                if (GameManager.textMode == 5) {
                    int markerIndex;
                    if (GameManager.screenId == 11) {
                        markerIndex = text.indexOf("%S");
                    }
                    else {
                        markerIndex = text.toLowerCase().indexOf("%s");
                    }
                    font.lineHeight = 30;
                    // A marker at position 0 or not found leaves the text unchanged and draws no
                    // icon.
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
                        // If the placeholder no longer fits after the last line of the head, the
                        // icon moves to the start of the next line.
                        if (headWidth + placeholderWidth >= width) {
                            headWidth = 0;
                            ++iconLine;
                        }
                        final short[] fullLines = font.wrapText(text, width, height);
                        font.measureString(text);
                        final int lineWidth = SpriteFont.getElementWidth(fullLines, iconLine - 1);
                        int iconX;
                        if (GameManager.screenId == 17) {
                            // Screen 17 measures the icon from the right edge. For example, with
                            // width 200, headWidth 30, placeholderWidth 40 and lineWidth 160, the
                            // centring term is (40 + 40) / 2 = 40. That gives x + 200 - 30 - 40 =
                            // x + 130 here, against x + 30 + 40 = x + 70 on other screens.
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
            // On this element a trailing 'θ' is moved to the front of the string.
            if (GameManager.screenId == 17 && GameManager.textState == 6 && this == GameObject.cells[24]) {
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
            else if (GameManager.screenId == 15 && GameManager.textState == 6 && this == GameObject.cells[4]) {
                topPadding = 5;
            }
            else if (GameManager.inBattle && GameManager.screenId == 15 && this == GameObject.effectEntities[4]) {
                topPadding = 5;
            }
            else if (GameManager.screenId == 16 && GameManager.textState == 6 && (this == GameObject.hazardEntities[8] || this == GameObject.hazardEntities[14] || this == GameObject.hazardEntities[20])) {
                // This branch also calls GameManager.resetState on every paint while these
                // conditions hold.
                GameManager.resetState();
                topPadding = 4;
            }
            else {
                topPadding = 0;
            }
            // The reduced height is used for wrapping, alignment and the scroll limits alike.
            final int textHeight = height - topPadding;
            int textY = y + topPadding;
            final short[] lines = font.wrapText(text, width, textHeight);
            if (GameManager.screenId == 17) {
                // On screen 17 the alignment is mirrored: a 0x4 anchor becomes 0x8 and x moves to
                // the right edge of the box.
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
                // 0x8 puts x at the right edge and 0x1 at the horizontal centre. 0x20 puts textY
                // at the bottom and 0x2 at the vertical centre.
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
            // This is the spacing the font had when the lines were wrapped. extraSpacing is added
            // only afterwards, so wrapping and scrolling ignore it while painting uses it.
            final int lineSpacing = font.getLineSpacing();
            int extraSpacing;
            // These offsets are keyed by font (attrs[4]) and screen; screens not listed here get
            // no extra spacing.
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
                        if (GameManager.screenId == 16 && GameManager.flagWideB) {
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
                        if (GameManager.screenId == 15 && GameManager.textMode == 0 && GameManager.flagWideB) {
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
            // drawGate is set on every paint of this branch, so only the stop flag on screens 16
            // and 11 can turn off the extra spacing.
            if ((GameManager.screenId == 16 || GameManager.screenId == 11) && GameManager.stopFlag) {
                GameObject.drawGate = false;
            }
            if (!GameObject.drawGate) {
                extraSpacing = 0;
            }
            if (GameManager.screenId == 15 && GameManager.textState == 44 && this == GameObject.cells[14]) {
                textY += 7;
            }
            else if (GameManager.screenId == 16 && (GameManager.textState == 39 || GameManager.textState == 37) && textId == 1107) {
                textY += 4;
            }
            if (GameManager.screenId == 15 && GameManager.textState == 23) {
                textY -= 6;
            }
            if (textId == 1349) {
                extraSpacing = 3;
            }
            font.lineSpacing = lineSpacing + extraSpacing;
            // While cachedIndex holds the Integer.MIN_VALUE sentinel, this call only records a
            // block height and paints nothing. For example, 3 lines with line height 20 and
            // spacing 4 give 6 + 24 * 3 = 78. The palette and spacing set above are not restored
            // on this pass.
            if (GameObject.cachedIndex == Integer.MIN_VALUE) {
                // Text state 27, and the meter texts on these screens, record 30 plus the block
                // height instead of 6 plus it.
                if (GameManager.textState == 27 || ((GameManager.textState == 16 || GameManager.textState == 17) && (textId == 886 || textId == 925 || textId == 885) && (GameManager.screenId == 15 || GameManager.screenId == 16 || GameManager.screenId == 11))) {
                    int lineStep;
                    if (GameManager.screenId == 17 && GameManager.textState == 27) {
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
                        // A new or changed label restarts the hold and remembers where the scroll
                        // counter stood.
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
                        // While a fade is pending in text state 36, a counter that has already
                        // moved is kept; in every other case the scroll state restarts at 0.
                        if (!GameManager.needsRefresh || GameManager.textState != 36 || this.params[2] == 0) {
                            this.params[2] = 0;
                            this.params[1] = 0;
                        }
                    }
                }
                // params[4] is a hold time measured in frameDelta units; scrolling only advances
                // after it has run out.
                if (this.params[4] > 0) {
                    this.params[4] -= GameManager.frameDelta;
                }
                else if (GameManager.textState != 15 && this.params[3] == 0) {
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
                    // Scrolling starts once the wrapped block is at least as tall as the box, or
                    // when forced. For example, with 4 lines and lineStep 24, minScroll is -96.
                    // The counter in params[2] then steps down by 1 per frame to -96 and wraps
                    // back to textHeight, or to 1.5 * textHeight for vertically centred text.
                    if (lines[0] * lineStep >= textHeight || forceScroll != 0) {
                        final int minScroll = -lineStep * lines[0];
                        if (this.params[2] > minScroll) {
                            if ((textId >= 614 && textId <= 618) || (textId >= 1003 && textId <= 1009)) {
                                // These text ids stop early instead of wrapping. With textHeight
                                // 80 and minScroll -96 the limit is 80 - 96 - 10 = -26, or -36 on
                                // screens 15 and 16. The counter then stays at the limit because
                                // it is still above minScroll.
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
                        // When the counter is back at the value recorded on the last text change,
                        // the 2000 hold is re-armed. The one element on screen 15, state 6 that is
                        // excluded keeps scrolling.
                        if (this.lastScroll == this.params[2] && (GameManager.screenId != 15 || GameManager.textState != 6 || this != GameObject.cells[4])) {
                            this.params[4] = 2000;
                        }
                    }
                }
                // A meterValue below 255 means a fade is under way, so needsRefresh is forced on
                // until the fade finishes.
                if (GameManager.meterValue < 255) {
                    GameManager.needsRefresh = true;
                }
                // States 16 and 17 with ids 886, 925 or 885 draw a meter bar instead of the text.
                if ((GameManager.textState != 16 && GameManager.textState != 17) || (textId != 886 && textId != 925 && textId != 885)) {
                    if (GameManager.textState == 15 && textId == 210) {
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
                        // Effect 12 is cleared on both paths so the fade does not carry over to
                        // later draws in the same frame.
                        GLLib.resetEffects();
                    }
                    else if (scaled) {
                        font.paintWrappedScaled(graphics, text, lines, x, textY, 0, 999, anchor, this.attrs[13]);
                    }
                    else if (text.indexOf("%I") != -1) {
                        GameManager.drawIconText(font, text, x, textY, width, textHeight, anchor);
                    }
                    else {
                        // Text 880 is drawn 35 pixels lower on these screens.
                        if (textId == 880 && (GameManager.screenId == 4 || GameManager.screenId == 21 || GameManager.screenId == 3 || GameManager.screenId == 11 || GameManager.screenId == 15 || GameManager.screenId == 1)) {
                            textY += 35;
                        }
                        font.paintWrapped(graphics, text, lines, x, textY, 0, 999, anchor);
                    }
                }
                else {
                    GameManager.drawMeterBar(font, textY, anchor, lineSpacing + extraSpacing);
                }
                // The SpriteFont comes from the shared GameManager.spriteSheets table, so palette
                // and line metrics must be put back. Otherwise other elements using the same font
                // would inherit this element's settings.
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
                // This branch always adds 4 to an explicit line gap.
                font.lineSpacing = lineGap + 4;
            }
            if (text == null) {
                final boolean altNameFlag = GameManager.altNameFlag;
                if (!GameManager.textLocked && isTrackedScreen(textId)) {
                    if ((GameManager.slot0Count == 2 && GameManager.currentPlayer == 0 && findVisibleEntity(172).attrs[11] == 79) || (GameManager.slot1Count == 2 && GameManager.currentPlayer == 1 && findVisibleEntity(262).attrs[11] == 80) || (GameManager.slot2Count == 2 && GameManager.currentPlayer == 2 && findVisibleEntity(373).attrs[11] == 81)) {
                        text = GameManager.getText(778);
                    }
                    else {
                        text = GameManager.getNameText(GameManager.currentPlayer, GameManager.textMode);
                    }
                    if (text == null && GameManager.pendingText != null && !GameManager.pendingText.equals("")) {
                        text = GameManager.pendingText;
                    }
                    if (GameManager.pendingText != null && GameManager.pendingText.equals("")) {
                        GameManager.pendingText = text;
                        GameManager.needsRefresh = false;
                    }
                    else if (GameManager.pendingText != null && !GameManager.pendingText.equals("") && !GameManager.pendingText.equals(text)) {
                        if ((GameManager.readyA || GameManager.currentPlayer != 1) && (GameManager.readyB || GameManager.currentPlayer != 2)) {
                            GameManager.needsRefresh = true;
                        }
                        else {
                            GameManager.needsRefresh = false;
                        }
                    }
                    if (!GameManager.readyA && GameManager.currentPlayer == 1) {
                        if (GameManager.textChoice == 2) {
                            GameManager.pendingText = GameManager.getText(605);
                        }
                        text = GameManager.getText(604);
                        if (GameManager.pendingRefreshA) {
                            GameManager.needsRefresh = true;
                            GameManager.pendingRefreshA = false;
                        }
                    }
                    if (!GameManager.readyB && GameManager.currentPlayer == 2) {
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
                else if (GameManager.textState == 36 && textId == 1002) {
                    final boolean waitingA = !GameManager.readyA && GameManager.currentPlayer == 1;
                    final boolean waitingB = !GameManager.readyB && GameManager.currentPlayer == 2;
                    text = GameManager.getText(waitingA ? 604 : waitingB ? 605 : (int) textId);
                }
                else if (textId != -1) {
                    text = this.transformText(GameManager.getText(textId));
                }
            }
            String displayText = this.formatLabel(text, textId);
            if (displayText == null) {
                return;
            }
            if (GameManager.textState == 14 && this == GameObject.cells[2]) {
                displayText = GameManager.getNameText(GameManager.textModeB, GameManager.textMode);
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
            // The extra 3 (or 1 in state 23) is applied after wrapping, as in the other branch.
            font.lineSpacing = lineSpacing + 3;
            if (GameManager.textState == 23) {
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
                        if (GameManager.needsRefresh && GameManager.textState == 36) {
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
                    // A single line never scrolls here, even if it is taller than the box.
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
                if ((GameManager.textState != 16 && GameManager.textState != 17) || (textId != 886 && textId != 925 && textId != 885)) {
                    if (GameManager.textState == 15 && textId == 210) {
                        GameManager.drawStatus(font, x, y, anchor, lineSpacing + currentSpacing);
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
                        // Only plain text is drawn 2 pixels lower.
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
}
