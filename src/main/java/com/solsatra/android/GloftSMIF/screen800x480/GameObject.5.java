package com.solsatra.android.GloftSMIF.screen800x480;

import javax.microedition.b.ag;

/**
 * A level object built from one short record of the level file; what each record slot means
 * depends on the type given to init.
 */
public class GameObject extends SoundManager
{
    /**
     * Overlay shared by all buttons, created on first use in drawButton.
     */
    static SoundManager activeTarget;
    /**
     * Output buffer of isInView, shared by every object.
     */
    public static int[] collisionRect = new int[4];
    static GameObject[] objectTable = new GameObject[225];
    private static GameObject[] menuItems = new GameObject[6];
    int baseX;
    int baseY;
    int layer;
    int[] params;                // 量依据对象类型而定，对象类型已定，则该变量的用途也明晰
    short[] attrs;               // 从文件读取的一条对象的short数据
    GameObject[] children;
    int[] bounds;                // 绘制时使用的水平裁剪范围
    int flags;
    private int animState;
    /**
     * Current position, fixed point with 8 fractional bits.
     */
    int posX;
    int posY;
    int linkValue;
    String label;
    int type;
    int entityId = -1;
    int startX = 0;
    int startY = 0;

    public final void init(int type, short[] fileObjInfo)
    {
        this.type = type;
        this.entityId = fileObjInfo[1];
        // Positions are fixed point with 8 fractional bits; a file value of 10 becomes 2560.
        // startX and startY keep this first value.
        this.startX = this.posX = fileObjInfo[2] << 8;
        this.startY = this.posY = fileObjInfo[3] << 8;
        this.attrs = fileObjInfo;
        int subPartCount = getChildLayout(this.type, 13);
        int storageCapacity = getParamLayout(this.type, 13);
        // Arrays are created only for positive counts; a count of zero or less leaves the field
        // null unless a case below allocates it.
        if (subPartCount > 0)
            this.children = new GameObject[subPartCount];

        if (storageCapacity > 0)
            this.params = new int[storageCapacity];

        // Default draw layer; cases that read a layer from the record overwrite it.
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
                // This cast needs the object to really be a PlayScreen, or it throws
                // ClassCastException; the same holds for the Actor casts in cases 66 and 201.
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
                // The fixed-size arrays in cases 2, 3, 4, 5, 66, 70 and 101 replace any array
                // sized from the layout table above, so indices used for these types are bounded
                // by these sizes.
                this.params = new int[8];
                this.params[3] = this.attrs[5];
                this.params[5] = this.attrs[8];
                spriteId = fileObjInfo[4];
                animationId = fileObjInfo[8];
                // Only case 2 checks the index against sprites.length; case 3 indexes sprites
                // directly.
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
                // The slot comes from the layout table, so this case relies on
                // getParamLayout(type, 13) above returning a positive size; otherwise params is
                // still null here.
                this.params[getParamLayout(this.type, 3)] = paramValue;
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

                // Subtypes 3 and 25 get the same layer, a single child slot and params[7] of 1.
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
                        // This break leaves the switch, not init, so the sprite loading after the
                        // switch still runs for the discarded duplicate; only the case 66 steps
                        // below, including setTransform, are skipped.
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
                // With skipBackground set, init returns before any sprite is loaded, whereas the
                // break above only leaves the switch.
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
                // Type 100 keeps only the fields set before the switch and loads no sprite.
                return;

            case 101:
                this.layer = fileObjInfo[5];
                setFlag(128);
                this.params = new int[1];
                this.params[0] = fileObjInfo[4];       // params只有一个元素，其值即该对象在menuItems中的索引
                // fileObjInfo[4] must be 0 to 5, since menuItems has six slots; a second item with
                // the same index replaces the first.
                menuItems[fileObjInfo[4]] = this;
                break;

            case 201:
                Actor.cameraOwner = (Actor) this;
                // Each type 201 object replaces the four shared Actor arrays with fresh zeroed
                // ones.
                Actor.boundsRect = new int[4];
                Actor.laneSpeeds = new int[4];
                Actor.laneCounts = new int[4];
                Actor.lanePositions = new int[4];
                break;

            default:
                // An unknown type is marked as -1 and, with spriteId still -1, gets no animation.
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
                    // Types 2 and 3 already set their animation inside their cases, so they are
                    // left alone here even though their spriteId is not negative.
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
                // Any failure while loading the sprite, such as an index outside sprites,
                // spriteRemap or altSprites, is turned into a refresh request instead of leaving
                // init.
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
        // setX and setY are called only when the position actually changes.
        if (x != this.posX || y != this.posY)
        {
            setX(x);
            setY(y);
        }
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
            // Type 3 keeps its scale in the file record itself, the same value for both axes;
            // attrs is the array passed to init, so this write changes that array. Other types
            // ignore the call.
            this.attrs[21] = (short) scale;
            this.attrs[22] = (short) scale;
            this.params[14] = centered;
        }
    }

    final void setTextMessage(int value, int extra)
    {
        // The text with id attrs[5] is formatted with the value and a zero as its two arguments.
        setLabel(GameManager.formatText(GameManager.getString(this.attrs[5]), new String[]{GameManager.formatNumber(value), GameManager.formatNumber(0)}));
    }

    final void setFrame(int first, int second)
    {
        setMessage(this.attrs[5], first, second);
    }

    public final void drawGfx(ag paramGraphics, int paramInt1, int paramInt2)
    {
        if ((!Features.scaledUi ? !isSpecialAlt()
                : GLLib.getScreenWidth() != 800 || !isSpecialAlt()) && this.attrs[6] != 0)
        {
            boolean bool1 = false;
            // A scale of 0 or 100 in params[0], attrs[11] or attrs[12] means unscaled; any other
            // value turns scaled drawing on.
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
            // attrs[14] is a rotation in degrees; any multiple of 360 draws without the rotation
            // effect.
            if (this.attrs[14] % 360 != 0)
                bool3 = true;

            short i2 = this.attrs[5];
            short i3 = this.attrs[8];
            int i8 = paramInt1 + this.movementX;
            int i9 = paramInt2 + this.movementY;
            Sprite sprite;
            // params[1] == 1 takes the sprite from altSprites instead of sprites.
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
                // The clip is narrowed horizontally only when bounds[2] is not negative and
                // bounds[3] is 0; the original x and width are restored after drawing.
                if (this.bounds != null && this.bounds[2] >= 0 && this.bounds[3] == 0)
                    GameManager.setClip(this.bounds[0], GameManager.getClipY(), this.bounds[2], GameManager.getClipHeight());

                int k = 0;
                if (this.attrs[7] > 0)
                {
                    // The current palette is saved so it can be put back after drawing with the
                    // item's own palette.
                    k = sprite.getCurrentPalette();
                    sprite.setPalette(this.attrs[7]);
                }

                // A negative attrs[8] draws the static frame attrs[5]; otherwise attrs[8] is
                // played as an animation through this object.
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
                                // (400, 240) in proportion to the shrink; for movementX 100 and
                                // scale 50 the x offset becomes 100 + 300 * 50 / 100 = 250,
                                // halfway to 400.
                                i8 = paramInt1 + this.movementX + (400 - this.movementX) * (100 - this.attrs[11]) / 100;
                                i9 = paramInt2 + this.movementY + (240 - this.movementY) * (100 - this.attrs[12]) / 100;
                            }

                            sprite.drawFrameScaledXY(paramGraphics, i2, i8, i9, 0, this.attrs[11], this.attrs[12]);
                        }
                        else
                        {
                            if (this.params[7] == 1)
                            {
                                i8 = paramInt1 + this.movementX + (400 - this.movementX) * (100 - this.params[0]) / 100;
                                i9 = paramInt2 + this.movementY + (240 - this.movementY) * (100 - this.params[0]) / 100;
                            }

                            sprite.drawFrameScaled(paramGraphics, i2, i8, i9, 0, this.params[0]);
                        }
                    }
                    else
                        sprite.drawFrame(paramGraphics, i2, i8, i9, 0);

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

                // A uniform scale lasts for one draw only: params[0] is set back to 100
                // afterwards, so a caller must set it again before every frame it wants scaled.
                if (bool1)
                    this.params[0] = 100;

                if (this.attrs[7] > 0)
                    sprite.setPalette(k);

                GameManager.setClip(i7, GameManager.getClipY(), i6, GameManager.getClipHeight());
            }
        }
    }

    public final void drawButton(ag paramGraphics, int paramInt1, int paramInt2)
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
            Sprite sprite = GameManager.sprites[spriteId];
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
                    // While params[3] is 1 and the button is not enabled, params[2] adds up
                    // frameDelta; once it reaches 5000 it restarts at 0 and the params[1]
                    // animation is selected again if it is not already running.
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
                boolean highlighted = GameManager.gameState != 34 && GameManager.gameState != 35
                        || GameManager.highlightAllowed || GameManager.highlightForced ? enabled : false;
                if (excluded || isInExcludedList())
                    highlighted = false;

                int frameToDraw;
                if (highlighted && this.params[13] == 1)
                {
                    if (GameManager.gameState != 37 && GameManager.gameState != 39)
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

                // In game state 44 buttons 6 and 7 are paired: when one is enabled the other shows
                // its second frame. When this is one of them, the other slot of objectTable must
                // not be null.
                if (!highlighted && this.params[13] != 1 && GameManager.gameState == 44
                        && (this == objectTable[6] && objectTable[7].hasFlag1() || this == objectTable[7] && objectTable[6].hasFlag1()))
                    frameToDraw = 1 + this.attrs[5];

                if (highlighted && this.params[13] != 1)
                {
                    GameManager.buttonHighlighted = true;
                    int nextAnim;
                    if (hoverVariant > 0)
                    {
                        if (GameManager.gameState == 44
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
                    // The 0x80 request is cleared at once so this branch fires a single time;
                    // setting params[3] to 1 turns on the repeating timer above.
                    this.flags &= ~0x80;
                    this.params[3] = 1;
                }
                else if (locked && this.attrs[10] > 0)
                {
                    // A locked button uses the frame or animation two past its base, while a
                    // highlighted one uses one past its base.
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

                // A negative animation id means a static frame is drawn; otherwise the button's
                // own animation is positioned and painted.
                if (getAnimId() < 0)
                {
                    if (mirrored)
                    {
                        GLLib.enableEffect(12, true);
                        GLLib.setEffectParam(12, 1, this.params[11]);
                        GLLib.setEffectParam(12, 0, 2);
                    }

                    // Both 0 and 100 mean unscaled, so only other values take the scaled path.
                    if (this.attrs[21] == 0 || this.attrs[21] == 100)
                    {
                        sprite.drawFrameFloat(paramGraphics, frameToDraw, (float) (paramInt1 + this.movementX), (float) (paramInt2 + this.movementY), 0, 0);
                    }
                    else
                    {
                        int i = paramInt1 + this.movementX;
                        int j = paramInt2 + this.movementY;
                        if (this.params[14] == 1)
                        {
                            i = paramInt1 + this.movementX + (400 - this.movementX) * (100 - this.attrs[21]) / 100;
                            j = paramInt2 + this.movementY + (240 - this.movementY) * (100 - this.attrs[22]) / 100;
                        }

                        sprite.drawFrameScaledXY(paramGraphics, frameToDraw, i, j, 0, this.attrs[21], this.attrs[22]);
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

                    setPosition(paramInt1 + this.movementX, paramInt2 + this.movementY);
                    paint();
                    if (this.params[18] == 1)
                    {
                        // A single shared overlay is created on first use and reused by every
                        // button whose params[18] is 1.
                        if (activeTarget == null)
                            activeTarget = new SoundManager(GameManager.sprites[23], 0, 0);

                        if (activeTarget != null && GameManager.overlayState != 6 && !GameManager.hideOverlay)
                        {
                            activeTarget.selectAnimation(131, -1);
                            activeTarget.setPosition(this.movementX, this.movementY);
                            activeTarget.updateAnimation(GLLib.frameTime);
                            activeTarget.paint();
                        }
                    }

                    if (mirrored)
                        GLLib.disableEffect(12);
                }

                // The palette is always reset to attrs[7], which also undoes the focus palette
                // chosen for a pressed button.
                sprite.setPalette(defaultPalette);
            }
        }
    }

    // 找到碰撞框时将其换算为定点坐标并存入collisionRect
    final boolean isInView(int rectId)
    {
        boolean found = false;
        if (animSprite.getCollisionRect(getCurrentFrame(), rectId, collisionRect) != null)
        {
            int j = getAnimId();
            int k = getFrameIndex();
            // Worked example: a rectangle x of 3 with a frame offset of 2 gives (3 << 8) + (2 <<
            // 8) = 1280.
            int m = animSprite.getFrameOffsetX(j, k) << 8;
            int n = animSprite.getFrameOffsetY(j, k) << 8;
            animSprite.applyFrameAlign(j, k, align);

            // The buffer holds two x, y pairs, at indices 0, 1 and 2, 3; each pair gets the same
            // frame offset.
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
        this.posX += offsetX;
    }

    void moveY(int offsetY)
    {
        this.posY += offsetY;
    }

    final void setLabel(String text)
    {
        this.label = text;
        // A new label also sets bit 0x1000000 of flags.
        setFlag(16777216);
    }
}
