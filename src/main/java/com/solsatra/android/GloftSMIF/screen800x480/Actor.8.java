package com.solsatra.android.GloftSMIF.screen800x480;

public class Actor extends GameObject implements GameConstants {
    static int baseX2;
    static int baseY2;
    public static int baseSpeed;
    public static int baseY3;
    int subState;
    int subState2;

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
                        this.moveAndClamp();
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
                        if (this.updateFalling()) {
                            this.onSelected();
                        }
                        break;
                    case 3:
                        // Landing only counts while baseY is positive, the direction that ends in
                        // a row snap.
                        if (this.moveAndCheckLanding() && this.baseY > 0) {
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

                        if (this.hitsWall() || this.hitsObstacle()) {
                            this.baseX = -this.baseX;
                        }

                        this.applyOffsets();
                        // Not called while baseY is negative.
                        if (this.baseY >= 0) {
                            this.moveAndClamp();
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
                        this.moveAndClamp();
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
                    this.drawRotated(this.params[9], 2, this.getSprite(), this.getFrameIndex(), this.getDrawFlags(), 16, 112);
                }

                this.getSprite().setPalette(this.hasFlag2(5) ? 0 : -1);
                this.paint();
                // Restored after painting so the flag-5 palette does not stay on the sprite.
                this.getSprite().setPalette(-1);
                break;
            case 4:
                if (this.subState == 1) {
                    this.playAnim(this.attrs[5] + 1);
                } else if (this.subState == 2) {
                    this.setAnim(this.attrs[5] + 2, 1);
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
                this.addDamage(-1);
                break;
            default:
                break;
        }
    }
}
