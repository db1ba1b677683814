package com.solsatra.android.GloftSMIF.screen800x480;

import java.lang.reflect.Array;

import javax.microedition.lcdui.Graphics;

public final class SpriteFont {
	private static char[] charBuffer;
	private static boolean textBuffered;
	private static boolean skipDraw;
	private static int[] pixelBuffer;
	private static short[] shortBuffer;
	private static byte[] byteBuffer;
	private static int[] pixelBuffer2;
	public static int[] tempInts;
	private static int savedPalette;
	private static int maxTextWidth;
	private static int maxTextHeight;
	private static short[] wrapBuffer;
	private static int clipLeft;
	private static int clipTop;
	private static int clipRight;
	private static int clipBottom;
	public static int screenWidth = GameSettings.screenWidth;
	public static int screenHeight = GameSettings.screenHeight;
	private static int frameIndex = 0;
	private static float[] floatScratch = new float[8];
	private static final int[] rotationMap = { 0, 2, 1, 3, 5, 7, 4, 6 };
	private static final int[] mirrorXMap = { 1, 0, 3, 2, 6, 7, 4, 5 };
	private static final int[] mirrorYMap = { 2, 3, 0, 1, 5, 4, 7, 6 };
	private static final int[] rotate180Map = { 4, 5, 6, 7, 3, 2, 1, 0 };
	private static int[] boundsScratch = new int[4];
	private static boolean lowercaseMode = true;
	public static boolean scaleEnabled = false;
	private static char markerChar = '|';
	private static boolean flagSet = false;
	private static int cachedFrame = -1;
	private static int cachedModule = -1;
	static int textStart = -1;
	static int textEnd = -1;
	private static int textLimit = -1;
	private static int pendingIndex = -1;
	private static int pendingIndex2 = -1;
	private static int measuring = 0;
	int entryCount;
	private byte[] glyphLeftB;
	private byte[] glyphTopB;
	private short[] glyphOffsetX;
	private short[] glyphOffsetY;
	private short[] widthsWide;
	private short[] heightsWide;
	private byte[] widths;
	private byte[] heights;
	private short[] spriteData;
	private short[] spriteIndex;
	private byte[] elementIdsB;
	private short[] elementIds;
	private short[] elementStart;
	private byte[] frameBoundsB;
	private short[] frameBounds;
	private short[][] paletteMaps;
	private short[][] paletteMapsAlpha;
	private byte[][] paletteMapsAlphaB;
	private int paletteIndex;
	private byte[] pixelData;
	private int[] pixelOffsets;
	private byte[][] pixelDataList;
	private int flags;
	private int extFlags;
	private short[] colorLut;
	private int[][][] frameCache;
	private byte[] alphaData;
	private int maxIndex;
	private int[] frameCountPerModule;
	private int[] paletteSizes;
	int[] currentPalette;
	private boolean hasTransparency;
	private boolean hasSemiTransparency;
	private int extraFlags;
	private short compressionType;
	private int[] decodeMask;
	private int[] decodeShift;
	private byte[] tileIndexB;
	private short[] tileIndex;
	private byte[] rawSpriteBounds;
	private short[] wideSpriteBounds;
	private short[] spriteStarts;
	private byte[] spriteFlagsB;
	private byte[] frameIndexB;
	private short[] frameIndex2;
	private byte[] frameOpacity;
	private short[] wideFrameX;
	private short[] wideFrameY;
	private byte[] frameX;
	private byte[] frameY;
	private byte[] frameAnchorB;
	private byte[] sequenceIdB;
	private short[] sequenceIds;
	private short[] spriteFrameStart;
	private byte[] spriteFlagsExt;
	private byte[] elemTypeB;
	private short[] elemType;
	private byte[] elemFlagsB;
	private short[] elemOffsetX;
	private short[] elemOffsetY;
	private byte[] elemOffsetXB;
	private byte[] elemOffsetYB;
	private byte[] elemTransform;
	GLTexture[][] layerImages;
	char[] charMap;
	int[] charMapValues;
	int lineHeight;
	int lineSpacing;
	int charSpacing;
	int spaceWidth;
	private int offsetX;
	private short[][] charMapShort;
	private short charMapShortSize;
	private int[][] charMapInt;
	private int charMapIntSize;
	GLTexture[][] moduleImages;
	private byte[] flagsPerSprite;
	private byte[] layerIds;
	private int[] colorPerElement;
	private byte[][] paletteData;
	GLTexture[][] cachedImages;
	private int drawDepth = 0;
	private int measureDepth = 0;
	private byte layerCount = 1;
	private int pixelCount = 0;
	private boolean inlineFlag = false;
	private int pageOffset = 0;
	private boolean underlineMode = false;
	private boolean boldMode = false;
	int scalePercent = -1;
	private boolean releaseBuffersAfterLoad = true;
	private int underlineModeOffset = 0;

	private void ensureBuffers(int count) {
		if (flagsPerSprite == null) {
			flagsPerSprite = new byte[count];
			for (int i = 0; i < count; i++) {
				flagsPerSprite[i] = 0;
			}
		}
		if (colorPerElement == null) {
			colorPerElement = new int[count];
		}
	}

	private boolean hasPaletteMapField(int flag) {
		return (extFlags & 0x400000) != 0;
	}

	private int getPaletteMapID(int module) {
		return GameSettings.useShapeModules && flagsPerSprite != null ? flagsPerSprite[module] & 0x7f : 0;
	}

	private int readPaletteMaps(int offset, byte[] data) {
		if (GameSettings.useModuleMappings) {
			short count = GLLib.readShort(data, offset);
			offset += 2;
			paletteMaps = new short[count][];
			if ((extFlags & 0x40000) != 0) {
				if ((extFlags & 0x80000) != 0) {
					paletteMapsAlpha = new short[count][];
				} else {
					paletteMapsAlphaB = new byte[count][];
				}
			}
			for (int map = 0; map < count; map++) {
				if (paletteMaps[map] == null) {
					paletteMaps[map] = new short[entryCount];
					for (int j = 0; j < entryCount; j++) {
						paletteMaps[map][0xffff & j] = (short) j;
					}
				}
				if ((extFlags & 0x40000) != 0) {
					if ((extFlags & 0x80000) != 0) {
						paletteMapsAlpha[map] = new short[entryCount << 1];
					} else {
						paletteMapsAlphaB[map] = new byte[entryCount << 1];
					}
				}
				short pairCount = GLLib.readShort(data, offset);
				offset += 2;
				for (int j = 0; j < pairCount; j++) {
					short oldIndex = GLLib.readShort(data, offset);
					offset += 2;
					short newIndex = GLLib.readShort(data, offset);
					offset += 2;
					paletteMaps[map][0xffff & oldIndex] = newIndex;
					if ((extFlags & 0x40000) != 0) {
						if ((extFlags & 0x80000) != 0) {
							short moveX = GLLib.readShort(data, offset);
							offset += 2;
							short moveY = GLLib.readShort(data, offset);
							offset += 2;
							paletteMapsAlpha[map][oldIndex << 1] = moveX;
							paletteMapsAlpha[map][(oldIndex << 1) + 1] = moveY;
						} else {
							paletteMapsAlphaB[map][oldIndex << 1] = data[offset++];
							paletteMapsAlphaB[map][(oldIndex << 1) + 1] = data[offset++];
						}
					}
				}
			}
		}
		return offset;
	}

	// Reads the palettes of one layer in the given pixel format.
	private int readPixelData(int offset, byte[] data, int format, int colorCount, int layer) {
		for (int pal = 0; pal < getPaletteCount(layer); pal++) {
			frameCache[layer][pal] = new int[colorCount];
			int[] colors = frameCache[layer][pal];
			if (GameSettings.usePixelFormat8888 && format == -30584) {
				for (int c = 0; c < colorCount; c++) {
					int color = (data[offset] & 0xff) + ((data[offset + 1] & 0xff) << 8) + ((data[offset + 2] & 0xff) << 16)
							+ ((data[offset + 3] & 0xff) << 24);
					offset += 4;
					if ((~0xffffff & color) != 0xff000000) {
						hasTransparency = true;
						if ((~0xffffff & color) != 0) {
							hasSemiTransparency = true;
						}
					}
					colors[c] = color;
				}
			} else if (GameSettings.usePixelFormat4444 && format == 17476) {
				for (int c = 0; c < colorCount; c++) {
					short value = (short) (((data[offset + 1] & 0xff) << 8) + (data[offset] & 0xff));
					offset += 2;
					if ((0xf000 & value) != 0xf000) {
						hasTransparency = true;
						if ((0xf000 & value) != 0) {
							hasSemiTransparency = true;
						}
					}
					colors[c] = value & 0xf | ((0xf000 & value) << 16 | (0xf000 & value) << 12 | (value & 0xf00) << 12
							| (value & 0xf00) << 8 | (value & 0xf0) << 8 | (value & 0xf0) << 4 | (value & 0xf) << 4);
				}
			} else if (GameSettings.usePixelFormat1555 && format == 21781) {
				for (int c = 0; c < colorCount; c++) {
					short value = (short) (((data[offset + 1] & 0xff) << 8) + (data[offset] & 0xff));
					offset += 2;
					int alpha = 0xff000000;
					if ((0x8000 & value) != 0x8000) {
						alpha = 0;
						hasTransparency = true;
					}
					int color = alpha | (value & 0x7c00) << 9 | (value & 0x3e0) << 6 | (value & 0x1f) << 3;
					if (color == 0xf800f8) {
						color = 0xff00ff;
					}
					colors[c] = color;
				}
			} else if (GameSettings.usePixelFormat565 && format == 25861) {
				for (int c = 0; c < colorCount; c++) {
					short value = (short) (((data[offset + 1] & 0xff) << 8) + (data[offset] & 0xff));
					offset += 2;
					int alpha = 0xff000000;
					if ((0xffff & value) == 0xf81f) {
						alpha = 0;
						hasTransparency = true;
					}
					int color = alpha | (0xf800 & value) << 8 | (value & 0x7e0) << 5 | (value & 0x1f) << 3;
					if (color == 0xf800f8) {
						color = 0xff00ff;
					}
					colors[c] = color;
				}
			} else if (GameSettings.usePixelFormat332 && format == 12803) {
				for (int c = 0; c < colorCount; c++) {
					int value = data[offset] & 0xff;
					offset++;
					int alpha = 0xff000000;
					if (value == 192) {
						alpha = 0;
						hasTransparency = true;
					}
					colors[c] = alpha | (value & 0xe0) << 16 | (value & 0x1c) << 11 | (value & 3) << 6;
				}
			} else if (GameSettings.usePixelFormat888 && format == -30712) {
				hasSemiTransparency = false;
				for (int c = 0; c < colorCount; c++) {
					int color = (data[offset] & 0xff) + ((data[offset + 1] & 0xff) << 8) + ((data[offset + 2] & 0xff) << 16);
					offset += 3;
					if (color == 0xff00ff) {
						hasTransparency = true;
					} else {
						color |= 0xff000000;
					}
					colors[c] = color;
				}
			}
			if (GLLib.hasColorTransform()) {
				Matrix4 transform = GLLib.getColorTransform();
				int[] palette = (int[]) getFrameData(layer, pal);
				for (int c = 0; c < palette.length; c++) {
					if ((palette[c] & 0xffffff) != 0xff00ff && palette[c] >> 24 != 0) {
						palette[c] = GLLib.applyColorTransform(palette[c], transform);
					}
				}
			}
		}
		return offset;
	}

	public static final int getElementWidth(short[] elements, int element) {
		return elements[getStride() * element + 3];
	}

	private void paintElement(Graphics g, int module, float x, float y, int transform, int[] size) {
		if (GameSettings.useModuleMappings && paletteIndex >= 0) {
			module = paletteMaps[paletteIndex][module] & 0xffff;
		}
		float height = size[0];
		float width = size[1];
		if ((transform & 4) == 0) {
			float tmp = height;
			height = width;
			width = tmp;
		}
		if (GameSettings.useMeasureMode && measuring == 1) {
			if (GameSettings.useFreeRotateScale && GLLib.isEffectEnabled(18) && GLLib.isScaleOffsets()) {
				int scaleX = GLLib.getScaleX();
				int scaleY = GLLib.getScaleY();
				x = scaleX * x / 100.0F;
				y = scaleY * y / 100.0F;
				width = width * scaleX / 100.0F;
				height = scaleY * height / 100.0F;
			}
			if (GameSettings.useShapeModules && getPaletteMapID(module) == 5) {
				x -= width / 2.0F;
				y -= height / 2.0F;
			}
			if (x < clipLeft) {
				clipLeft = (int) x;
			}
			if (y < clipTop) {
				clipTop = (int) y;
			}
			if (x + width > clipRight) {
				clipRight = (int) (width + x);
			}
			if (y + height > clipBottom) {
				clipBottom = (int) (y + height);
			}
		} else if (GameSettings.useShapeModules && getPaletteMapID(module) != 0 && g != null) {
			if (GameSettings.useFreeRotateScale && GLLib.isEffectEnabled(18)) {
				int scaleX = GLLib.getScaleX();
				int scaleY = GLLib.getScaleY();
				width = width * scaleX / 100.0F;
				height = height * scaleY / 100.0F;
				if (GLLib.isScaleOffsets()) {
					y = scaleY * y / 100.0F;
					x = scaleX * x / 100.0F;
				}
			}
			int color;
			if (GameSettings.useAlphaEffect && GLLib.isEffectEnabled(9)) {
				color = GLLib.applyAlpha(colorPerElement[module]);
			} else if (GameSettings.useShapeModules && getPaletteMapID(module) != 0 && colorPerElement != null) {
				if (hasPaletteMapField(0x400000) && isElementFlagged(module)) {
					int pal = colorPerElement[module] & 0xff;
					int colorIndex = colorPerElement[module] >> 8 & 0xff;
					color = ((int[]) getFrameData(0, currentPalette[pal]))[colorIndex];
				} else {
					color = colorPerElement[module];
				}
			} else {
				color = 0;
			}
			GLLib.setColor(color);
			switch (getPaletteMapID(module)) {
				case 1: {
					float rectW = width - 1.0F;
					float rectH = height - 1.0F;
					if (GameSettings.useBlendAlphaEffect && GLLib.isEffectEnabled(12)) {
						GLLib.drawRectAlpha(g, x, y, rectW, rectH, GLLib.getEffectParam(12, 1) << 24 | color & 0xffffff);
						break;
					}
					GLLib.drawRect(g, x, y, rectW, rectH);
					break;
				}
				case 2:
					if ((~0xffffff & color) != 0xff000000 && (~0xffffff & color) != 0) {
						GLLib.setAlphaColor(color);
						GLLib.fillRectAlpha(g, x, y, width, height);
						break;
					}
					if (GameSettings.useBlendAlphaEffect && GLLib.isEffectEnabled(12)) {
						GLLib.setAlphaColor(color | GLLib.getEffectParam(12, 1) << 24);
						GLLib.fillRectAlpha(g, x, y, width, height);
						break;
					}
					GLLib.fillRect(g, x, y, width, height);
					break;
				case 3:
				case 4: {
					int index = findSpriteDataIndex(module);
					if (index != -1) {
						int startAngle = spriteData[index];
						int arcAngle = spriteData[index + 1];
						if ((transform & 1) != 0) {
							startAngle = 90 - startAngle;
						}
						if ((transform & 2) != 0) {
							startAngle = -startAngle;
							arcAngle = -arcAngle;
						}
						if ((transform & 4) != 0) {
							startAngle -= 90;
						}
						if (getPaletteMapID(module) == 3) {
							GLLib.fillArc(g, x, y, width, height, startAngle, arcAngle);
							break;
						}
						GLLib.drawArc(g, x, y, width, height, startAngle, arcAngle);
					}
					break;
				}
				case 6:
				case 7: {
					int index = findSpriteDataIndex(module);
					if (index != -1) {
						float x1 = spriteData[index];
						float y1 = spriteData[index + 1];
						float x2 = spriteData[index + 2];
						float y2 = spriteData[index + 3];
						if (GameSettings.useFreeRotateScale && GLLib.isEffectEnabled(18)) {
							int scaleX = GLLib.getScaleX();
							int scaleY = GLLib.getScaleY();
							x1 = scaleX * x1 / 100.0F;
							y1 = scaleY * y1 / 100.0F;
							x2 = scaleX * x2 / 100.0F;
							y2 = scaleY * y2 / 100.0F;
						}
						float originX;
						if ((transform & 1) != 0) {
							x1 = -x1;
							x2 = -x2;
							originX = x + (GLLib.abs(x1) > GLLib.abs(x2) ? GLLib.abs(x1) : GLLib.abs(x2));
						} else {
							originX = x;
						}
						float flippedY;
						if ((transform & 2) != 0) {
							y1 = -y1;
							y2 = -y2;
							flippedY = y + (GLLib.abs(y1) > GLLib.abs(y2) ? GLLib.abs(y1) : GLLib.abs(y2));
						} else {
							flippedY = y;
						}
						float originY;
						float deltaY2;
						float deltaY1;
						if ((transform & 4) != 0) {
							float maxY = GLLib.abs(y1) > GLLib.abs(y2) ? GLLib.abs(y1) : GLLib.abs(y2);
							originY = y + (originX - x);
							originX = x - (flippedY - y) + maxY;
							deltaY2 = x2;
							x2 = -y2;
							deltaY1 = x1;
							x1 = -y1;
						} else {
							originY = flippedY;
							deltaY1 = y1;
							deltaY2 = y2;
						}
						if (getPaletteMapID(module) == 6) {
							GLLib.drawLine(g, originX, originY, originX + x1, originY + deltaY1);
							GLLib.drawLine(g, originX + x1, deltaY1 + originY, originX + x2, originY + deltaY2);
							GLLib.drawLine(g, originX, originY, originX + x2, originY + deltaY2);
							break;
						}
						GLLib.fillTriangle(g, originX, originY, originX + x1, originY + deltaY1, originX + x2, deltaY2 + originY);
					}
					break;
				}
				case 8: {
					float endX = x + width;
					float endY = y + height;
					if ((transform & 1) == 0) {
						float tmp = endX;
						endX = x;
						x = tmp;
					}
					if ((transform & 2) != 0) {
						float tmp = endY;
						endY = y;
						y = tmp;
					}
					if ((transform & 4) == 0) {
						float tmp = x;
						x = endX;
						endX = tmp;
					}
					GLLib.drawLine(g, x, y, endX, endY);
					break;
				}
				case 9: {
					int index = findSpriteDataIndex(module);
					if (index != -1) {
						int endColor = spriteData[index] & 0xffff | spriteData[index + 1] << 16 & ~0xffff;
						if (GameSettings.useAlphaEffect && GLLib.isEffectEnabled(9)) {
							endColor = GLLib.applyAlpha(endColor);
						}
						short direction = spriteData[index + 2];
						int secondColor;
						if ((transform & 1) != 0 && direction < 2) {
							secondColor = endColor;
						} else {
							secondColor = color;
							color = endColor;
						}
						int firstColor;
						if ((transform & 2) != 0 && direction > 1) {
							firstColor = color;
						} else {
							firstColor = secondColor;
							secondColor = color;
						}
						int gradient;
						if (direction == 0) {
							gradient = 4;
						} else if (direction == 1) {
							gradient = 8;
						} else if (direction == 2) {
							gradient = 16;
						} else {
							gradient = 32;
						}
						if ((transform & 4) != 0) {
							if (gradient == 4) {
								gradient = 16;
							} else if (gradient == 8) {
								gradient = 32;
							} else if (gradient == 16) {
								gradient = 8;
							} else if (gradient == 32) {
								gradient = 4;
							}
						}
						if (firstColor >>> 24 == 255 && secondColor >>> 24 == 255) {
							GLLib.fillGradientRect(g, x + 0.0F, y + 0.0F, width, height, firstColor, secondColor, gradient);
							break;
						}
						GLLib.fillGradientRectAlpha(g, x + 0.0F, y + 0.0F, width, height, firstColor, secondColor, gradient);
					}
					break;
				}
				default:
					break;
			}
		} else if (GameSettings.useModuleImages && (flags & 0x20000000) != 0) {
			float imageHeight;
			if ((transform & 4) != 0) {
				imageHeight = width;
				width = height;
			} else {
				imageHeight = height;
			}
			if (!GameSettings.skipClipCulling) {
				int clipX = GLLib.getClipX(g);
				int clipY = GLLib.getClipY(g);
				int clipW = GLLib.getClipWidth(g);
				int clipH = GLLib.getClipHeight(g);
				float testY;
				float testH;
				float testX;
				float testW;
				if (GameSettings.useFreeRotateScale && GLLib.isEffectEnabled(18)) {
					int scaleX = GLLib.getScaleX();
					int scaleY = GLLib.getScaleY();
					testW = scaleX * width / 100.0F;
					testH = scaleY * imageHeight / 100.0F;
					if (GLLib.isScaleOffsets()) {
						testX = scaleX * x / 100.0F;
						testY = scaleY * y / 100.0F;
					} else {
						testY = y;
						testX = x;
					}
					int angle = GLLib.getRotationAngle();
					if (angle % GLLib.rightAngle != 0) {
						GLLib.getRotatedSize(angle, (int) testW, (int) testH, boundsScratch);
						testW = boundsScratch[0];
						testH = boundsScratch[1];
					}
				} else {
					testH = imageHeight;
					testW = width;
					testY = y;
					testX = x;
				}
				if (testW + testX < clipX || testH + testY < clipY || testX >= clipX + clipW || testY >= clipY + clipH) {
					return;
				}
			}
			int moduleX = getGlyphX(module);
			int moduleY = getGlyphY(module);
			int layer = getLayerId(module);
			int palette = currentPalette[layer];
			GLTexture image = moduleImages[palette][layer];
			int drawX = (int) x;
			int drawY = (int) y;
			int drawW = (int) width;
			int drawH = (int) imageHeight;
			int rotation = rotationMap[transform & 7];
			if (image != null) {
				boolean scaled = false;
				boolean tinted = false;
				if (GameSettings.useFreeRotateScale && GLLib.isEffectEnabled(18)) {
					GLLib.setScale(GLLib.getScaleX(), GLLib.getScaleY(), GLLib.isScaleOffsets());
					scaled = true;
					int alpha = GLLib.getEffectParam(18, 2) & 0xff;
					if (alpha != 255) {
						GLLib.setColorModulation(255, 255, 255, alpha);
						tinted = true;
						scaled = true;
					}
				}
				if (GameSettings.useAlphaEffect && GLLib.isEffectEnabled(9)
						|| GameSettings.useFreeRotateScale && GLLib.isEffectEnabled(18) && GLLib.getEffectAlpha() != 255) {
					GLLib.setBlendMode(2);
				} else if (GameSettings.useBlendAlphaEffect && GLLib.isEffectEnabled(12)) {
					int alpha = GLLib.getEffectParam(12, 1);
					if (alpha != 255) {
						GLLib.setColorModulation(255, 255, 255, alpha);
						tinted = true;
					}
				}
				GLLib.drawRegion(g, image, moduleX, moduleY, (int) width, (int) imageHeight, rotationMap[transform & 7], x, y, 20);
				if (scaled) {
					GLLib.setScaleFloat(100.0F, 100.0F, false);
				}
				if (tinted) {
					GLLib.setColorModulation(255, 255, 255, 255);
				}
				GLLib.setBlendMode(0);
			}
		}
	}

	private void paintTextAt(Graphics g, String text, int x, int y, int anchor, boolean restorePalette) {
		paintTextInternal(g, text, null, x, y, anchor, -1, restorePalette, true, false);
	}

	private void paintTextInternal(Graphics g, String text, char[] chars, int x, int y, int anchor, int outlinePalette,
			boolean restorePalette, boolean measureFirst, boolean isOutlinePass) {
		boolean fromString = text != null;
		if (text != null || chars != null) {
			if (!isOutlinePass) {
				if (GameSettings.useFreeRotateScale && scalePercent >= 0) {
					y += offsetX * scalePercent >> 8;
				} else {
					y += offsetX;
				}
				if (measureFirst) {
					measureText(text, chars);
				}
				if ((anchor & 0x2b) != 0) {
					if (!measureFirst) {
						measureText(text, chars);
					}
					if ((anchor & 8) != 0) {
						x -= maxTextWidth;
					} else if ((anchor & 1) != 0) {
						x -= maxTextWidth >> 1;
					}
					if ((anchor & 0x20) != 0) {
						y -= maxTextHeight;
					} else if ((anchor & 2) != 0) {
						y -= maxTextHeight >> 1;
					}
				}
			}
			if (restorePalette) {
				savedPalette = currentPalette[0];
			}
			int pos = textStart >= 0 ? textStart : 0;
			int end;
			if (fromString) {
				end = textEnd >= 0 ? textEnd : text.length();
			} else {
				end = textEnd >= 0 ? textEnd : chars.length;
			}
			if (textLimit >= 0 && end > textLimit) {
				end = textLimit;
			}
			if (end > pos) {
				int count;
				char[] buffer;
				if (textBuffered) {
					count = end - pos + 4;
					if (charBuffer == null) {
						charBuffer = new char[GLLib.max(1024, count)];
					}
					if (charBuffer.length < count) {
						charBuffer = new char[count];
					}
					if (chars == null) {
						text.getChars(pos, end, charBuffer, 2);
						fromString = false;
						text = null;
						buffer = charBuffer;
					} else {
						GLLib.copyChars(chars, pos, charBuffer, 2, end - pos);
						buffer = charBuffer;
					}
					// the buffered text is wrapped in palette switches
					charBuffer[0] = '\u0001';
					charBuffer[1] = (char) currentPalette[0];
					charBuffer[count - 2] = '\u0001';
					charBuffer[count - 1] = (char) currentPalette[0];
					pos = 0;
					GLLib.processText(buffer, count, true, true);
				} else {
					count = end;
					buffer = chars;
				}
				if (outlinePalette != -1) {
					boolean wasBuffered = textBuffered;
					boolean wasSkipping = skipDraw;
					skipDraw = false;
					int savedPal = currentPalette[0];
					setPalette(outlinePalette);
					textBuffered = false;
					setSkipDraw(false);
					int savedStart = textStart;
					int savedEnd = textEnd;
					textStart = pos;
					textEnd = count;
					paintTextInternal(g, text, buffer, x - 1, y - 1, 0, -1, false, false, true);
					paintTextInternal(g, text, buffer, x - 1, y + 1, 0, -1, false, false, true);
					paintTextInternal(g, text, buffer, x + 1, y + 1, 0, -1, false, false, true);
					paintTextInternal(g, text, buffer, x + 1, y - 1, 0, -1, false, false, true);
					textStart = savedStart;
					textEnd = savedEnd;
					setSkipDraw(!wasSkipping);
					textBuffered = wasBuffered;
					setPalette(savedPal);
				}
				int penX = x;
				for (; pos < count; pos++) {
					char c;
					if (fromString) {
						c = text.charAt(pos);
					} else {
						c = buffer[pos];
					}
					int specialWidth = -1;
					boolean draw = true;
					if (GameSettings.useSpecialChars && isCharLegal(c)) {
						draw = false;
						specialWidth = getIndexFromChar(c);
						GLLib.specialCharRenderer.drawChar(c, penX, y);
					}
					int glyph;
					if (GameSettings.useTextEscapes && c == '\\') {
						pos++;
						char code;
						if (fromString) {
							code = text.charAt(pos);
						} else {
							code = buffer[pos];
						}
						if (code == '_') {
							underlineMode = !underlineMode;
						} else if (code == '^') {
							boldMode = !boldMode;
						} else {
							int pal = code & 0xff;
							if (!skipDraw) {
								pal -= 48;
								setPalette(pal);
							}
						}
						if (code != '\\') {
							continue;
						}
						glyph = charToGlyph(code);
					} else if (c > ' ') {
						glyph = charToGlyph(c);
					} else {
						if (c == ' ') {
							if (underlineMode) {
								int underline = charToGlyph(95);
								int underlineX = (getSpaceWidth() - getCharAdvance(underline) >> 1) + penX;
								if (draw) {
									paintElements(g, underline, underlineX, y, 0);
								}
							}
							penX = getSpaceWidth() + penX;
							continue;
						}
						if (c == '\n') {
							y = getLineSpacing() + getLineHeight() + y;
							penX = x;
							continue;
						}
						if (c == '\u0001') {
							pos++;
							char code;
							if (fromString) {
								code = text.charAt(pos);
							} else {
								code = buffer[pos];
							}
							if (code < maxIndex && !skipDraw) {
								setPalette(code);
							}
							if (code == '\u00ff' && !skipDraw) {
								currentPalette[0] = savedPalette;
							}
							continue;
						}
						if (c != '\u0002') {
							continue;
						}
						pos++;
						if (fromString) {
							glyph = text.charAt(pos);
						} else {
							glyph = buffer[pos];
						}
					}
					if (draw) {
						paintElements(g, glyph, penX, y, 0);
					}
					if (underlineMode) {
						int underline = charToGlyph(95);
						int underlineX = (getCharAdvance(glyph) - getCharAdvance(underline) >> 1) + penX;
						if (draw) {
							paintElements(g, underline, underlineX, y, 0);
						}
					}
					if (boldMode) {
						penX++;
						if (draw) {
							paintElements(g, glyph, penX, y, 0);
						}
					}
					if (draw) {
						penX = getCharAdvance(glyph) + getCharSpacing() + penX;
					} else {
						penX = getCharSpacing() + specialWidth + penX;
					}
				}
				if (restorePalette) {
					currentPalette[0] = savedPalette;
				}
			}
		}
	}

	private void computeBounds(int[] bounds, int frame, int x, int y, int transform, boolean unused, boolean skipPrecomputed) {
		if (GameSettings.cacheFrameBounds && !skipPrecomputed && getElementCount(frame) > 0) {
			int left = getFrameX(frame);
			int top = getFrameY(frame);
			int width = getFrameWidth(frame);
			int height = getFrameHeight(frame);
			if ((transform & 1) != 0) {
				left = -left - width;
			}
			if ((transform & 2) != 0) {
				top = -top - height;
			}
			int outTop;
			int outWidth;
			int outHeight;
			if ((transform & 4) != 0) {
				outTop = left;
				left = -top - height;
				outHeight = width;
				outWidth = height;
			} else {
				outTop = top;
				outHeight = height;
				outWidth = width;
			}
			if (GameSettings.useFreeRotateScale && GLLib.isEffectEnabled(18)) {
				if (GLLib.isScaleOffsets()) {
					x = GLLib.getScaleX() * x / 100;
					y = GLLib.getScaleY() * y / 100;
				}
				left = left * GLLib.getScaleX() / 100;
				outTop = outTop * GLLib.getScaleY() / 100;
				outWidth = outWidth * GLLib.getScaleX() / 100;
				outHeight = outHeight * GLLib.getScaleY() / 100;
			}
			clipLeft = left + x;
			clipTop = outTop + y;
			clipRight = outWidth + clipLeft;
			clipBottom = clipTop + outHeight;
		} else {
			clipLeft = Integer.MAX_VALUE;
			clipTop = Integer.MAX_VALUE;
			clipRight = Integer.MIN_VALUE;
			clipBottom = Integer.MIN_VALUE;
			measuring = 1;
			paintElements(null, frame, (float) x, (float) y, transform);
			measuring = 0;
		}
		bounds[0] = clipLeft;
		bounds[1] = clipTop;
		bounds[2] = clipRight;
		bounds[3] = clipBottom;
	}

	// Decodes the pixels of one image into the pixel or index buffer.
	private boolean decodePixels(int layer, byte[] data, int offset, int width, int height, boolean unused) {
		int out = 0;
		int size = width * height;
		boolean toRgb = GameSettings.useRGBDecode;
		if (toRgb) {
			if (pixelBuffer == null) {
				pixelBuffer = new int[GameSettings.pixelBufferSize];
			}
		} else if (byteBuffer == null) {
			byteBuffer = new byte[GameSettings.pixelBufferSize];
		}
		int[] palette = null;
		if (toRgb) {
			if (GameSettings.usePerModulePalettes && (flags & 0x4000) != 0 && (extraFlags & 0x10) == 0) {
				palette = (int[]) getFrameData(layer, currentPalette[0]);
			}
			if (palette == null) {
				palette = (int[]) getFrameData(layer, currentPalette[layer]);
			}
			if (palette == null) {
				return false;
			}
		}
		int color = 0;
		byte index = 0;
		if (GameSettings.useRleMaskEncoding && compressionType == 25840) {
			while (out < size) {
				int value = data[offset++] & 0xff;
				if (toRgb) {
					color = palette[decodeMask[layer] & value];
				} else {
					index = (byte) (decodeMask[layer] & value);
				}
				int run = value >> decodeShift[layer];
				while (run-- >= 0) {
					if (toRgb) {
						pixelBuffer[out++] = color;
					} else {
						byteBuffer[out++] = index;
					}
				}
			}
		} else if (GameSettings.useRle127Encoding && compressionType == 10225) {
			while (out < size) {
				int value = data[offset++] & 0xff;
				if (value > 127) {
					int colorIndex = data[offset++] & 0xff;
					if (toRgb) {
						color = palette[colorIndex];
					} else {
						index = (byte) colorIndex;
					}
					for (int run = value - 128; run > 0; run--) {
						if (toRgb) {
							pixelBuffer[out++] = color;
						} else {
							byteBuffer[out++] = index;
						}
					}
				} else if (toRgb) {
					pixelBuffer[out++] = palette[value];
				} else {
					byteBuffer[out++] = (byte) value;
				}
			}
		} else if (GameSettings.useRle256Encoding && compressionType == 22258) {
			int pos = offset - 1;
			int last = -1;
			int lastPixel = size - 1;
			if (lastPixel >= 0) {
				do {
					int next = pos + 1;
					int count = data[next];
					if (count < 0) {
						count += 128;
						pos = next;
						int run = count;
						do {
							if (toRgb) {
								pixelBuffer[++last] = palette[data[++pos] & 0xff];
							} else {
								byteBuffer[++last] = data[++pos];
							}
						} while (--run > 0);
					} else {
						int run;
						if (toRgb) {
							next++;
							color = palette[data[next] & 0xff];
							pos = next;
							run = count;
						} else {
							next++;
							index = data[next];
							pos = next;
							run = count;
						}
						do {
							if (toRgb) {
								pixelBuffer[++last] = color;
							} else {
								byteBuffer[++last] = index;
							}
						} while (--run > 0);
					}
				} while (last < lastPixel);
			}
		} else if (GameSettings.use4BitEncoding && compressionType == 5632) {
			int bytes = (((size & 1) == 0 ? 0 : 2) + size) >> 1;
			while (--bytes >= 0) {
				byte value = data[offset++];
				if (toRgb) {
					pixelBuffer[out++] = palette[value >> 4 & 0xf];
					pixelBuffer[out++] = palette[value & 0xf];
					continue;
				}
				byteBuffer[out++] = (byte) (value >> 4 & 0xf);
				byteBuffer[out++] = (byte) (value & 0xf);
			}
		} else if (GameSettings.use2BitEncoding && compressionType == 1024) {
			int bytes = (((size & 3) == 0 ? 0 : 4) + size) >> 2;
			while (--bytes >= 0) {
				byte value = data[offset++];
				if (toRgb) {
					pixelBuffer[out++] = palette[value >> 6 & 3];
					pixelBuffer[out++] = palette[value >> 4 & 3];
					pixelBuffer[out++] = palette[value >> 2 & 3];
					pixelBuffer[out++] = palette[value & 3];
					continue;
				}
				byteBuffer[out++] = (byte) (value >> 6 & 3);
				byteBuffer[out++] = (byte) (value >> 4 & 3);
				byteBuffer[out++] = (byte) (value >> 2 & 3);
				byteBuffer[out++] = (byte) (value & 3);
			}
		} else if (GameSettings.use1BitEncoding && compressionType == 512) {
			int bytes = (((size & 7) == 0 ? 0 : 8) + size) >> 3;
			while (--bytes >= 0) {
				byte value = data[offset++];
				if (toRgb) {
					pixelBuffer[out++] = palette[value >> 7 & 1];
					pixelBuffer[out++] = palette[value >> 6 & 1];
					pixelBuffer[out++] = palette[value >> 5 & 1];
					pixelBuffer[out++] = palette[value >> 4 & 1];
					pixelBuffer[out++] = palette[value >> 3 & 1];
					pixelBuffer[out++] = palette[value >> 2 & 1];
					pixelBuffer[out++] = palette[value >> 1 & 1];
					pixelBuffer[out++] = palette[value & 1];
					continue;
				}
				byteBuffer[out++] = (byte) (value >> 7 & 1);
				byteBuffer[out++] = (byte) (value >> 6 & 1);
				byteBuffer[out++] = (byte) (value >> 5 & 1);
				byteBuffer[out++] = (byte) (value >> 4 & 1);
				byteBuffer[out++] = (byte) (value >> 3 & 1);
				byteBuffer[out++] = (byte) (value >> 2 & 1);
				byteBuffer[out++] = (byte) (value >> 1 & 1);
				byteBuffer[out++] = (byte) (value & 1);
			}
		} else if (GameSettings.use8BitEncoding && compressionType == 22018) {
			while (--size >= 0) {
				if (toRgb) {
					pixelBuffer[out++] = palette[data[offset++] & 0xff];
					continue;
				}
				byteBuffer[out++] = data[offset++];
			}
		} else {
			if (GameSettings.useAlpha8BitEncoding && compressionType == -23198) {
				int remaining = size;
				while (--remaining >= 0) {
					if (toRgb) {
						int alpha = (data[offset++] & 0xff) << 24;
						pixelBuffer[out++] = palette[data[offset++] & 0xff] & 0xffffff | alpha;
						continue;
					}
					byteBuffer[out++] = data[offset++];
				}
				return true;
			}
			if (GameSettings.useAlphaRleMaskEncoding && compressionType == -22976) {
				int pos = offset;
				while (out < size) {
					int value = data[pos++] & 0xff;
					if (toRgb) {
						color = palette[decodeMask[layer] & value];
					} else {
						index = (byte) (decodeMask[layer] & value);
					}
					int run = value >> decodeShift[layer];
					while (run-- >= 0) {
						if (toRgb) {
							pixelBuffer[out++] = color;
						} else {
							byteBuffer[out++] = index;
						}
					}
				}
				readAlphaChannel(data, pos, size, toRgb);
			} else if (GameSettings.useAlphaRle127Encoding && compressionType == -24281) {
				int pos = offset;
				while (out < size) {
					int value = data[pos++] & 0xff;
					if (value > 127) {
						int colorIndex = data[pos++] & 0xff;
						if (toRgb) {
							color = palette[colorIndex];
						} else {
							index = (byte) colorIndex;
						}
						for (int run = value - 128; run > 0; run--) {
							if (toRgb) {
								pixelBuffer[out++] = color;
							} else {
								byteBuffer[out++] = index;
							}
						}
						continue;
					}
					if (toRgb) {
						pixelBuffer[out++] = palette[value];
						continue;
					}
					byteBuffer[out++] = (byte) value;
				}
				readAlphaChannel(data, pos, size, toRgb);
			} else if (GameSettings.useAlphaRle256Encoding && compressionType == -23978) {
				int pos = offset;
				while (out < size) {
					int value = data[pos++] & 0xff;
					if (value > 127) {
						int run = value - 128;
						while (run-- > 0) {
							if (toRgb) {
								pixelBuffer[out++] = palette[data[pos++] & 0xff];
								continue;
							}
							byteBuffer[out++] = data[pos++];
						}
					} else {
						if (toRgb) {
							color = palette[data[pos] & 0xff];
						} else {
							index = data[pos];
						}
						pos++;
						int run = value;
						while (run-- > 0) {
							if (toRgb) {
								pixelBuffer[out++] = color;
								continue;
							}
							byteBuffer[out++] = index;
						}
					}
				}
				readAlphaChannel(data, pos, size, toRgb);
			}
		}
		return true;
	}

	// Reads the run-length coded alpha values that follow the color data.
	private static void readAlphaChannel(byte[] data, int pos, int size, boolean toRgb) {
		int pixel = 0;
		while (pixel < size) {
			int value = data[pos++] & 0xff;
			if (value == 254) {
				int run = data[pos++] & 0xff;
				int alpha = data[pos++] & 0xff;
				while (run-- > 0) {
					if (toRgb) {
						pixelBuffer[pixel] = alpha << 24 | pixelBuffer[pixel] & 0xffffff;
						pixel++;
					}
				}
				continue;
			}
			if (toRgb) {
				pixelBuffer[pixel] = value << 24 | pixelBuffer[pixel] & 0xffffff;
				pixel++;
			}
		}
	}

	public static int[] getPixelBuffer(int[] current) {
		int[] buffer;
		if (current != null && current == pixelBuffer) {
			if (current != null && current == pixelBuffer2) {
				buffer = null;
			} else {
				if (pixelBuffer2 == null) {
					if (GameSettings.secondPixelBufferSize > 0) {
						pixelBuffer2 = new int[GameSettings.secondPixelBufferSize];
					} else {
						pixelBuffer2 = new int[GameSettings.pixelBufferSize];
					}
				}
				buffer = pixelBuffer2;
			}
		} else {
			if (pixelBuffer == null) {
				pixelBuffer = new int[GameSettings.pixelBufferSize];
			}
			buffer = pixelBuffer;
		}
		return buffer;
	}

	public static short[] getShortBuffer(short[] current) {
		if (shortBuffer == null) {
			shortBuffer = new short[GameSettings.pixelBufferSize];
		}
		return shortBuffer;
	}

	private int findSpriteDataIndex(int module) {
		if (spriteIndex != null) {
			for (int i = 0; i < spriteIndex.length; i += 2) {
				if (spriteIndex[i] == module) {
					return spriteIndex[i + 1];
				}
			}
		}
		return -1;
	}

	private int getElemOffsetX(int index) {
		return GameSettings.useWideAnimOffsets && (flags & 0x40000) != 0 ? (int) elemOffsetX[index] : (int) elemOffsetXB[index];
	}

	private int getElemOffsetY(int index) {
		return GameSettings.useWideAnimOffsets && (flags & 0x40000) != 0 ? (int) elemOffsetY[index] : (int) elemOffsetYB[index];
	}

	private int getFrameOffsetX(int index) {
		return GameSettings.useWideFrameOffsets && (flags & 0x400) != 0 ? (int) wideFrameX[index] : (int) frameX[index];
	}

	private int getFrameOffsetY(int index) {
		return GameSettings.useWideFrameOffsets && (flags & 0x400) != 0 ? (int) wideFrameY[index] : (int) frameY[index];
	}

	private int getFrameId(int index) {
		int moduleFlags = getFrameFlags(index);
		int id;
		if (!GameSettings.useWideModuleIds && (!GameSettings.allowWideModuleIds || (flags & 0x100000) == 0)) {
			id = frameIndexB[index] & 0xff;
		} else {
			id = frameIndex2[index] & 0xffff;
		}
		return GameSettings.useExtendedModuleIds && !GameSettings.useWideModuleIds
				&& (!GameSettings.allowWideModuleIds || (flags & 0x100000) == 0) ? id | (moduleFlags & 0xc0) << 2 : id;
	}

	private int getFrameFlags(int index) {
		return frameOpacity[index] & 0xff;
	}

	private static int toSpriteIndex(int module) {
		return !GameSettings.useShapeModules ? -1 : module;
	}

	private int getPaletteSize(int layer) {
		return paletteSizes[layer];
	}

	private boolean isElementFlagged(int module) {
		return flagsPerSprite != null && (flagsPerSprite[module] & 0xfe) >> 7 == 1;
	}

	private static boolean isTransparentPixel(int pixel) {
		return pixel >>> 24 == 0;
	}

	private int charToGlyph(int c) {
		int pos = 2;
		int glyph = 0;
		if (charMapInt == null && charMapShort == null) {
			GLLib.log("ERROR: _pMapCharInt and _pMapCharShort are null!!! Did you set the Char Map?");
		} else if (charMapInt != null) {
			int bucket = c % charMapIntSize;
			if (charMapInt[bucket][0] == c) {
				glyph = charMapInt[bucket][1];
			} else {
				int length = charMapInt[bucket].length;
				for (; pos < length && charMapInt[bucket][pos] != c; pos += 2) {
				}
				glyph = pos >= length ? 1 : charMapInt[bucket][pos + 1];
			}
		} else {
			int bucket = c % charMapShortSize;
			if (charMapShort[bucket][0] == c) {
				glyph = charMapShort[bucket][1];
			} else {
				int length = charMapShort[bucket].length;
				int entry;
				for (entry = 2; entry < length && charMapShort[bucket][entry] != c; entry += 2) {
				}
				if (entry >= length) {
					glyph = 1;
				} else {
					glyph = charMapShort[bucket][entry + 1];
				}
			}
		}
		return glyph;
	}

	private final int getCharAdvance(int glyph) {
		return GameSettings.useFreeRotateScale && scalePercent >= 0 ? getFrameModuleX(glyph, 0) * scalePercent >> 8
				: getFrameModuleX(glyph, 0);
	}

	private void ensureFrameCache(int layers) {
		if (frameCache == null) {
			int[] dimensions = { layers, GameSettings.maxPalettes };
			frameCache = (int[][][]) Array.newInstance(int[].class, dimensions);
		}
	}

	private int readColorRef(int offset, byte[] data, int module) {
		int one = 1;
		if (hasPaletteMapField(0x400000)) {
			int next = offset + 1;
			boolean isReference = data[offset] == 1;
			flagsPerSprite[module] &= 0x7f;
			flagsPerSprite[module] = (byte) (((isReference ? one : 0) << 7) + flagsPerSprite[module]);
			if (isReference) {
				byte pal = data[next];
				colorPerElement[module] &= 0xff00;
				colorPerElement[module] = (pal & 0xff) + colorPerElement[module];
				byte colorIndex = data[next + 1];
				colorPerElement[module] &= 0xff;
				colorPerElement[module] = ((colorIndex & 0xff) << 8) + colorPerElement[module];
				offset = next + 2;
			} else {
				offset = next;
			}
		}
		return offset;
	}

	public static final int getElementHeight(short[] elements, int element) {
		return elements[getStride() * element + 4];
	}

	private void paintScaledFrame(Graphics g, int frame, int x, int y, int transform, int scaleX, int scaleY) {
		if (GameSettings.useFreeRotateScale) {
			GLLib.enableEffect(18);
			GLLib.setScaleXPercent(scaleX);
			GLLib.setScaleYPercent(scaleY);
			paintElements(g, frame, x, y, transform);
			GLLib.disableEffect(18);
		} else {
			GLLib.log("PaintFrameScaled: Functionality is not enabled, you must set pfx_useSpriteEffectFreeRotateScale to TRUE!");
		}
	}

	private void paintWrappedText(Graphics g, String text, short[] wrap, int x, int y, int startLine, int lineCount, int anchor,
			int unused) {
		short totalLines = wrap[0];
		if (lineCount == -1) {
			lineCount = totalLines;
		}
		if (startLine + lineCount > totalLines) {
			lineCount = totalLines - startLine;
		}
		int totalHeight = getElementHeight(wrap, startLine);
		for (int line = startLine + 1; line < startLine + lineCount; line++) {
			totalHeight += getElementHeight(wrap, line) + getLineSpacing();
		}
		if ((anchor & 0x20) != 0) {
			y -= totalHeight;
		} else if ((anchor & 2) != 0) {
			y -= totalHeight >> 1;
		}
		savedPalette = currentPalette[0];
		boolean boldWas = boldMode;
		boolean underlineWas = underlineMode;
		int clipY = GLLib.getClipY(g);
		int clipEnd = GLLib.getClipHeight(g) + clipY;
		int minY = clipY - totalHeight;
		int maxY = clipEnd + totalHeight;
		for (int line = startLine; line < startLine + lineCount; line++) {
			textEnd = (textStart = wrap[getStride() * line + 1]) + wrap[getStride() * line + 2];
			if (textStart < text.length() && text.charAt(textStart) == '\n') {
				textStart++;
			}
			y += line == startLine ? getElementHeight(wrap, line) - lineHeight : getLineSpacing() + getElementHeight(wrap, line);
			if (y >= minY) {
				if (y > maxY) {
					break;
				}
				int posX;
				if ((anchor & 0x2b) != 0) {
					if (GameSettings.useFreeRotateScale && scalePercent >= 0) {
						if ((anchor & 8) != 0) {
							posX = x - (getElementWidth(wrap, line) * scalePercent >> 8);
						} else if ((anchor & 1) != 0) {
							posX = x - (getElementWidth(wrap, line) * scalePercent >> 9);
						} else {
							posX = x;
						}
					} else if ((anchor & 8) != 0) {
						posX = x - getElementWidth(wrap, line);
					} else if ((anchor & 1) != 0) {
						posX = x - (getElementWidth(wrap, line) >> 1);
					} else {
						posX = x;
					}
				} else {
					posX = x;
				}
				if (GameSettings.useLineStyles) {
					short style = wrap[getStride() * line + 5];
					boldMode = (style & 0x1000) != 0;
					underlineMode = (style & 0x2000) != 0;
					setPalette(style & 0xfff);
				}
				paintTextAt(g, text, posX, y, 0, false);
			}
		}
		textStart = -1;
		textEnd = -1;
		textLimit = -1;
		currentPalette[0] = savedPalette;
		if (GameSettings.useLineStyles) {
			boldMode = boldWas;
			underlineMode = underlineWas;
		}
	}

	public static int[] getBoundsBuffer() {
		return boundsScratch;
	}

	private final boolean usesImageCache() {
		return GameSettings.useExtendedFlags && (extFlags & 0x100000) != 0;
	}

	public static final int getMaxTextWidth() {
		return maxTextWidth;
	}

	public static final int getMaxTextHeight() {
		return maxTextHeight;
	}

	private void recalcMetrics() {
		offsetX = -getFrameModuleY(0, 0);
		lineHeight = getFrameModuleY(0, 1) + offsetX;
		recalcLineSpacing();
		spaceWidth = getFrameModuleX(charToGlyph(32), 0);
	}

	private int getCharSpacing() {
		return GameSettings.useFreeRotateScale && scalePercent >= 0 ? charSpacing * scalePercent >> 8 : charSpacing;
	}

	public static final int getStride() {
		return GameSettings.useLineStyles ? 5 : 4;
	}

	static void resetCacheA() {
	}

	static void resetCacheB() {
	}

	static void resetCacheC() {
	}

	static void resetCacheD() {
	}

	private int getIndexFromChar(char c) {
		if (charMap != null) {
			for (int i = 0; i < charMap.length; i++) {
				if (c == charMap[i]) {
					return charMapValues[i * 2];
				}
			}
		}
		return -1;
	}

	private boolean isCharLegal(char c) {
		boolean found = false;
		if (charMap != null) {
			for (int i = 0; i < charMap.length; i++) {
				if (c == charMap[i]) {
					return true;
				}
			}
			return found;
		}
		return found;
	}

	static void touchChar(char c) {
	}

	/**
	 * 0 when modules are painted as shapes at the size given, 1 when they are images, painted from
	 * their corner, so that a flip moves them by their size.
	 */
	public final int getPaintMode() {
		return GameSettings.useModuleImages && (flags & 0x20000000) != 0 ? 1 : 0;
	}

	/** Module images are all made when the sprite loads, so there is nothing to prepare, as for touchChar. */
	public final void touchModule(int module, int palette) {
	}

	private int getFrameFlagsAt(int frame, int index) {
		return getFrameFlags(getElemIndex(frame, index));
	}

	private static void setSkipDraw(boolean draw) {
		skipDraw = !draw;
	}

	private int getElemIndex(int frame, int index) {
		return elementStart[frame] + index & 0xffff;
	}

	public static void setTextBuffered(boolean textBuffered) {
		SpriteFont.textBuffered = textBuffered;
	}

	private void setPaletteMapID(int type, int module) {
		flagsPerSprite[module] &= 0x80;
		flagsPerSprite[module] += type & 0x7f;
	}

	private void setPaletteAt(int layer, int index) {
		if (index < frameCountPerModule[layer] && index >= 0) {
			currentPalette[layer] = index;
		}
	}

	public final void setElementType(int paletteIndex) {
		if (GameSettings.useModuleMappings) {
			this.paletteIndex = paletteIndex;
		}
	}

	public final int getSequenceId(int anim) {
		return GameSettings.useWideAnimLengths && (flags & 0x80000) != 0 ? (int) sequenceIds[anim] : sequenceIdB[anim] & 0xff;
	}

	public final int getElementCount(int frame) {
		return !GameSettings.useWideModuleCounts && (!GameSettings.allowWideModuleCounts || (flags & 0x800) == 0)
				? elementIdsB[frame] & 0xff : (int) elementIds[frame];
	}

	public final int getGlyphX(int module) {
		return GameSettings.useModulePositions && (flags & 0x20) != 0 ? glyphOffsetX[module] & 0xffff : 0;
	}

	public final int getGlyphY(int module) {
		return GameSettings.useModulePositions && (flags & 0x20) != 0 ? glyphOffsetY[module] & 0xffff : 0;
	}

	public final int getFrameTransform(int anim, int frame, int transform) {
		int result = elemTransform[spriteFrameStart[anim] + frame] & 0xf;
		if ((transform & 1) != 0) {
			result = result & ~7 | mirrorXMap[result & 7];
		}
		if ((transform & 2) != 0) {
			result = result & ~7 | mirrorYMap[result & 7];
		}
		return (transform & 4) != 0 ? result & ~7 | rotate180Map[result & 7] : result;
	}

	public final void getFrameRect(int anim, int frame, int rect, int[] bounds, int transform, boolean addOffset) {
		if (GameSettings.useFrameSubRects) {
			int index = spriteFrameStart[anim] + frame;
			int id;
			if (GameSettings.useWideAnimFrameIds && (flags & 0x200000) != 0) {
				id = elemType[index];
			} else {
				id = elemTypeB[index] & 0xff;
			}
			getFrameBoundsInto(GameSettings.useExtendedAnimFrameIds && (!GameSettings.useWideAnimFrameIds || (flags & 0x200000) == 0)
					? id | (elemTransform[index] & 0xc0) << 2 : id, rect, bounds, elemTransform[index] & 0xf ^ transform);
			if (addOffset) {
				bounds[0] += getElemOffsetX(index);
				bounds[1] = getElemOffsetY(index) + bounds[1];
			}
		}
	}

	/**
	 * The frame's sub-rectangle number rect as left, top, right, bottom in bounds, or null when the
	 * frame has no such rectangle.
	 */
	public final int[] getCollisionRect(int frame, int rect, int[] bounds) {
		if (rect >= getFrameSpan(frame)) {
			return null;
		}
		getFrameBoundsInto(frame, rect, bounds, 0);
		bounds[2] += bounds[0];
		bounds[3] += bounds[1];
		return bounds;
	}

	public final void getFrameBoundsInto(int frame, int rect, int[] bounds, int transform) {
		if (GameSettings.useFrameSubRects && spriteStarts != null && bounds != null) {
			short start = spriteStarts[frame];
			int count = spriteStarts[frame + 1] - start;
			if (count > 0 && rect < count) {
				int pos = start + rect << 2;
				if (GameSettings.useWideFrameOffsets && (flags & 0x400) != 0) {
					if (wideSpriteBounds != null) {
						bounds[0] = wideSpriteBounds[pos];
						bounds[1] = wideSpriteBounds[pos + 1];
						bounds[2] = wideSpriteBounds[pos + 2] & 0xffff;
						bounds[3] = wideSpriteBounds[pos + 3] & 0xffff;
					}
				} else if (rawSpriteBounds != null) {
					bounds[0] = rawSpriteBounds[pos];
					bounds[1] = rawSpriteBounds[pos + 1];
					bounds[2] = rawSpriteBounds[pos + 2] & 0xff;
					bounds[3] = rawSpriteBounds[pos + 3] & 0xff;
				}
				if ((transform & 1) != 0) {
					bounds[0] = -bounds[0] - bounds[2];
				}
				if ((transform & 2) != 0) {
					bounds[1] = -bounds[1] - bounds[3];
				}
			} else {
				bounds[0] = 0;
				bounds[1] = 0;
				bounds[2] = 0;
				bounds[3] = 0;
			}
		}
	}

	public final void measureText(String text, char[] chars) {
		if (text != null || chars != null) {
			maxTextWidth = 0;
			maxTextHeight = getLineHeight();
			int lineWidth = 0;
			boolean fromString = text != null;
			int pos = textStart >= 0 ? textStart : 0;
			int end = fromString ? textEnd >= 0 ? textEnd : text.length() : textEnd >= 0 ? textEnd : chars.length;
			boolean bold = boldMode;
			for (; pos < end; pos++) {
				int c;
				if (fromString) {
					c = text.charAt(pos);
				} else {
					c = chars[pos];
				}
				int specialWidth = -1;
				boolean normal = true;
				if (GameSettings.useSpecialChars && isCharLegal((char) c)) {
					normal = false;
					specialWidth = getIndexFromChar((char) c);
				}
				if (GameSettings.useTextEscapes && c == 92) {
					pos++;
					char code;
					if (fromString) {
						code = text.charAt(pos);
					} else {
						code = chars[pos];
					}
					if (code == '^') {
						bold = !bold;
					}
					if (code != '\\') {
						continue;
					}
				} else if (c > 32) {
					c = charToGlyph(c);
				} else {
					if (c == 32) {
						lineWidth = getSpaceWidth() + lineWidth;
						continue;
					}
					if (c == 10) {
						if (lineWidth > maxTextWidth) {
							maxTextWidth = lineWidth;
						}
						maxTextHeight += getLineSpacing() + getLineHeight();
						lineWidth = 0;
						continue;
					}
					if (c == 1) {
						pos++;
						continue;
					}
					if (c != 2) {
						continue;
					}
					pos++;
					if (fromString) {
						c = text.charAt(pos);
					} else {
						c = chars[pos];
					}
				}
				if (normal) {
					lineWidth = getCharAdvance(c) + getCharSpacing() + lineWidth;
				} else {
					lineWidth = getCharSpacing() + specialWidth + lineWidth;
				}
				Math.abs(0);
				if (bold) {
					lineWidth++;
				}
			}
			if (lineWidth > maxTextWidth) {
				maxTextWidth = lineWidth;
			}
			if (maxTextWidth > 0) {
				maxTextWidth -= getCharSpacing();
			}
		}
	}

	public final void paintElements(Graphics g, int frame, float x, float y, int transform) {
		paintSprite(g, frame, x, y, transform);
	}

	public final void paintSpriteAt(Graphics g, int frame, float x, float y, int transform, int unused) {
		if (GameSettings.cacheFrameBounds) {
			if ((flags & 0x400) == 0 && (extraFlags & 4) == 0) {
				boundsScratch[0] = frameBoundsB[frame << 2];
				boundsScratch[1] = frameBoundsB[(frame << 2) + 1];
				boundsScratch[2] = (frameBoundsB[(frame << 2) + 2] & 0xff) + boundsScratch[0];
				boundsScratch[3] = (frameBoundsB[(frame << 2) + 3] & 0xff) + boundsScratch[1];
			} else {
				boundsScratch[0] = frameBounds[frame << 2];
				boundsScratch[1] = frameBounds[(frame << 2) + 1];
				boundsScratch[2] = (frameBounds[(frame << 2) + 2] & 0xffff) + boundsScratch[0];
				boundsScratch[3] = (frameBounds[(frame << 2) + 3] & 0xffff) + boundsScratch[1];
			}
		} else {
			if (!GameSettings.useMeasureMode) {
				paintElements(g, frame, x, y, transform);
				return;
			}
			measureSprite(boundsScratch, frame, 0, 0, 0);
		}
		paintElements(g, frame, x, y, transform);
	}

	public final void paintSpriteColored(Graphics g, int module, float x, float y, int transform, int width, int height) {
		boundsScratch[0] = width;
		boundsScratch[1] = height;
		paintElement(g, module, x, y, transform, boundsScratch);
	}

	public final void paintSpriteTransform(Graphics g, int anim, int frame, int x, int y, int transform) {
		int index = spriteFrameStart[anim] + frame;
		int id;
		if (GameSettings.useWideAnimFrameIds && (flags & 0x200000) != 0) {
			id = elemType[index];
		} else {
			id = elemTypeB[index] & 0xff;
		}
		int frameId = GameSettings.useExtendedAnimFrameIds && (!GameSettings.useWideAnimFrameIds || (flags & 0x200000) == 0)
				? id | (elemTransform[index] & 0xc0) << 2 : id;
		int offX = getElemOffsetX(index);
		int offY = getElemOffsetY(index);
		int frameTransform = elemTransform[index] & 0xf;
		if ((transform & 1) != 0) {
			frameTransform = mirrorXMap[frameTransform & 7] | frameTransform & ~7;
			offX = -offX;
		}
		if ((transform & 2) != 0) {
			frameTransform = mirrorYMap[frameTransform & 7] | frameTransform & ~7;
			offY = -offY;
		}
		if ((transform & 4) != 0) {
			frameTransform = rotate180Map[frameTransform & 7] | frameTransform & ~7;
			if (!GameSettings.useFreeRotateScale || !GLLib.isEffectEnabled(18) || GLLib.getRotationAngle() % GLLib.rightAngle == 0) {
				int tmp = offX;
				offX = -offY;
				offY = tmp;
			}
		}
		if (GameSettings.useFreeRotateScale && GLLib.isEffectEnabled(18) && !GLLib.isScaleOffsets()) {
			int scaleX = GLLib.getScaleX();
			int scaleY = GLLib.getScaleY();
			offX = offX * scaleX / 100;
			offY = offY * scaleY / 100;
		}
		paintElements(g, frameId, offX + x, offY + y, frameTransform);
	}

	public final void paintSpriteScaled(Graphics g, int frame, int x, int y, int transform, int scaleX, int scaleY) {
		paintScaledFrame(g, frame, x, y, transform, scaleX, scaleY);
	}

	public final void paintText(Graphics g, String text, int x, int y, int anchor) {
		paintTextAt(g, text, x, y, anchor, true);
	}

	public final void paintTextClipped(Graphics g, String text, int x, int y, int anchor, int limit) {
		textLimit = limit;
		paintTextAt(g, text, x, y, anchor, true);
		textLimit = -1;
	}

	public final void paintWrapped(Graphics g, String text, short[] wrap, int x, int y, int startLine, int lineCount, int anchor) {
		paintWrappedText(g, text, wrap, x, y, startLine, lineCount, anchor, -1);
	}

	public final void paintWrappedScaled(Graphics g, String text, short[] wrap, int x, int y, int startLine, int lineCount,
			int anchor, int scale) {
		if (GameSettings.useFreeRotateScale) {
			GLLib.enableEffect(18);
			GLLib.setScalePercent(scale);
			scalePercent = scale * 255 / 100;
			paintWrappedText(g, text, wrap, x, y, startLine, lineCount, anchor, -1);
			GLLib.disableEffect(18);
			scalePercent = -1;
		}
	}

	public final void measureSprite(int[] bounds, int frame, int x, int y, int transform) {
		computeBounds(bounds, frame, x, y, transform, false, true);
	}

	public final void measureSpriteRotated(int[] bounds, int anim, int frame, int x, int y, int transform) {
		clipLeft = Integer.MAX_VALUE;
		clipTop = Integer.MAX_VALUE;
		clipRight = Integer.MIN_VALUE;
		clipBottom = Integer.MIN_VALUE;
		measuring = 1;
		paintSpriteTransform(null, anim, frame, x, y, transform);
		measuring = 0;
		bounds[0] = clipLeft;
		bounds[1] = clipTop;
		bounds[2] = clipRight;
		bounds[3] = clipBottom;
	}

	public final int[] getFrameTable(int frame, int filter, int[] positions) {
		int found = 0;
		if (GameSettings.useShapeModules) {
			int count = countFrames(frame, filter);
			if (count > 0) {
				int needed = count << 1;
				if (positions == null || positions.length < needed) {
					positions = new int[needed];
				}
				int elementCount = getElementCount(frame);
				for (int i = 0; i < elementCount; i++) {
					int id = getFrameIdAt(frame, i);
					if ((getFrameFlagsAt(frame, i) & 0x10) == 0 && getPaletteMapID(id) == 5 && (filter == -1 || filter == toSpriteIndex(id))) {
						positions[found] = getFrameModuleX(frame, i);
						positions[found + 1] = getFrameModuleY(frame, i);
						found += 2;
					}
				}
				return positions;
			}
		} else if (positions != null) {
			int elementCount = getElementCount(frame);
			int length = positions.length;
			int pos = 0;
			for (int i = 0; i < elementCount && pos < length; i++) {
				if (filter == getFrameIdAt(frame, i)) {
					positions[pos] = getFrameModuleX(frame, i);
					positions[pos + 1] = getFrameModuleY(frame, i);
					pos += 2;
					found++;
				}
			}
			if (found != 0) {
				return positions;
			}
		}
		positions = null;
		return positions;
	}

	public final void applyMaskAll(int destFrame) {
		applyMask(destFrame, maxIndex - 1);
	}

	public final int getSubWidth(int module) {
		return GameSettings.useWideModuleSizes ? widthsWide[module] & 0xffff : widths[module] & 0xff;
	}

	public final int getSubHeight(int module) {
		return GameSettings.useWideModuleSizes ? heightsWide[module] & 0xffff : heights[module] & 0xff;
	}

	public final int getFrameWidth(int frame) {
		int result;
		if (GameSettings.cacheFrameBounds) {
			result = (flags & 0x400) == 0 && (extraFlags & 4) == 0 ? frameBoundsB[(frame << 2) + 2] & 0xff
					: frameBounds[(frame << 2) + 2] & 0xffff;
		} else {
			measureSprite(boundsScratch, frame, 0, 0, 0);
			result = boundsScratch[2] - boundsScratch[0];
		}
		return result;
	}

	public final int getFrameHeight(int frame) {
		int result;
		if (GameSettings.cacheFrameBounds) {
			result = (flags & 0x400) == 0 && (extraFlags & 4) == 0 ? frameBoundsB[(frame << 2) + 3] & 0xff
					: frameBounds[(frame << 2) + 3] & 0xffff;
		} else {
			measureSprite(boundsScratch, frame, 0, 0, 0);
			result = boundsScratch[3] - boundsScratch[1];
		}
		return result;
	}

	public final int getFrameX(int frame) {
		int result;
		if (GameSettings.cacheFrameBounds) {
			result = (flags & 0x400) == 0 && (extraFlags & 4) == 0 ? (int) frameBoundsB[frame << 2] : (int) frameBounds[frame << 2];
		} else {
			measureSprite(boundsScratch, frame, 0, 0, 0);
			result = boundsScratch[0];
		}
		return result;
	}

	public final int getFrameY(int frame) {
		int result;
		if (GameSettings.cacheFrameBounds) {
			result = (flags & 0x400) == 0 && (extraFlags & 4) == 0 ? (int) frameBoundsB[(frame << 2) + 1]
					: (int) frameBounds[(frame << 2) + 1];
		} else {
			measureSprite(boundsScratch, frame, 0, 0, 0);
			result = boundsScratch[1];
		}
		return result;
	}

	public final int getLayerId(int module) {
		return layerIds == null ? 0 : (int) layerIds[module];
	}

	public final int countElements(int frame) {
		int count = getElementCount(frame);
		int total = count;
		for (int i = 0; i < count; i++) {
			int id = getFrameIdAt(frame, i);
			if ((getFrameFlagsAt(frame, i) & 0x10) != 0) {
				total--;
				total += countElements(id);
			}
		}
		return total;
	}

	public final int getFrameSpan(int frame) {
		return GameSettings.useFrameSubRects && spriteStarts != null ? spriteStarts[frame + 1] - spriteStarts[frame] : 0;
	}

	public final int getPaletteCount(int layer) {
		return (flags & 0x40000000) != 0 ? frameCountPerModule[layer] : maxIndex;
	}

	public final void measureString(String text) {
		measureText(text, null);
	}

	public final int getTextBlockHeight(int rowCount) {
		return getLineHeight() * rowCount + (rowCount - 1) * getLineSpacing();
	}

	public final void setPalette(int index) {
		byte layers = layerCount;
		for (int layer = 0; layer < layers; layer++) {
			setPaletteAt(layer, index);
		}
	}

	public final int getPaletteAt(int layer) {
		return currentPalette[layer];
	}

	public final void setFrameCache(int layer, int index, int[] colors) {
		if (!GameSettings.useModuleImages || (flags & 0x20000000) == 0 || usesImageCache()) {
			frameCache[layer][index] = colors;
		}
	}

	public final void setFrameData(int map, byte[] data) {
		int pos = 0;
		if (GameSettings.useModuleMappings && (extFlags & 0x20000) == 0) {
			if (paletteMaps[map] == null) {
				paletteMaps[map] = new short[entryCount];
				for (int i = 0; i < entryCount; i++) {
					paletteMaps[map][i & 0xffff] = (short) i;
				}
			}
			if (data != null) {
				while (pos < data.length) {
					int from = (data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8);
					int to = (data[pos + 2] & 0xff) + ((data[pos + 3] & 0xff) << 8);
					pos += 4;
					paletteMaps[map][from & 0xffff] = (short) to;
				}
			}
		}
	}

	public final void paintSprite(Graphics g, int frame, float x, float y, int transform) {
		drawDepth++;
		int count = getElementCount(frame);
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				int index = getElemIndex(frame, i);
				int moduleFlags = getFrameFlags(index);
				int moduleId = getFrameId(index);
				if (GameSettings.usePerModulePalettes && (flags & 0x4000) != 0 && (extraFlags & 0x10) == 0) {
					currentPalette[0] = frameAnchorB[index] & 0xff;
				}
				float mapX = 0.0F;
				float mapY = 0.0F;
				int width = 0;
				int height = 0;
				int mapped;
				if (GameSettings.useModuleMappings && (!GameSettings.useFrameReferences || (moduleFlags & 0x10) == 0) && paletteIndex >= 0) {
					if ((extFlags & 0x40000) != 0) {
						if ((extFlags & 0x80000) != 0) {
							mapX = paletteMapsAlpha[paletteIndex][moduleId << 1];
							mapY = paletteMapsAlpha[paletteIndex][(moduleId << 1) + 1];
						} else {
							mapX = paletteMapsAlphaB[paletteIndex][moduleId << 1];
							mapY = paletteMapsAlphaB[paletteIndex][(moduleId << 1) + 1];
						}
					}
					mapped = paletteMaps[paletteIndex][moduleId] & 0xffff;
				} else {
					mapped = moduleId;
				}
				if (!GameSettings.useFrameReferences || (moduleFlags & 0x10) == 0) {
					width = getSubWidth(mapped);
					height = getSubHeight(mapped);
				}
				float offX = mapX + getFrameOffsetX(index);
				float offY = mapY + getFrameOffsetY(index);
				int drawHeight;
				int drawWidth;
				if ((moduleFlags & 4) != 0) {
					drawHeight = width;
					drawWidth = height;
				} else {
					drawHeight = height;
					drawWidth = width;
				}
				if ((transform & 1) != 0) {
					moduleFlags = moduleFlags & ~7 | mirrorXMap[moduleFlags & 7];
					offX = -offX - drawWidth;
				}
				if ((transform & 2) != 0) {
					moduleFlags = moduleFlags & ~7 | mirrorYMap[moduleFlags & 7];
					offY = -offY - drawHeight;
				}
				if ((transform & 4) != 0) {
					moduleFlags = moduleFlags & ~7 | rotate180Map[moduleFlags & 7];
					if (!GameSettings.useFreeRotateScale || !GLLib.isEffectEnabled(18) || GLLib.getRotationAngle() % GLLib.rightAngle == 0) {
						float tmp = -offY - drawHeight;
						offY = offX;
						offX = tmp;
					}
				}
				if (GameSettings.useFreeRotateScale && GLLib.isEffectEnabled(18) && (!GameSettings.useMeasureMode || measuring != 1)) {
					if (GLLib.getRotationAngle() % GLLib.rightAngle != 0) {
						GLLib.setPivotX((int) -offX);
						GLLib.setPivotY((int) -offY);
					}
					if (!GLLib.isScaleOffsets()) {
						int scaleX = GLLib.getScaleX();
						int scaleY = GLLib.getScaleY();
						offX = offX * scaleX / 100.0F;
						offY = offY * scaleY / 100.0F;
					}
				}
				float posX = x + offX;
				float posY = y + offY;
				if (GameSettings.useFrameReferences && (moduleFlags & 0x10) != 0) {
					paintElements(g, mapped, posX, posY, moduleFlags & 0xf);
				} else {
					paintSpriteColored(g, moduleId, posX, posY, moduleFlags & 0xf, width, height);
				}
			}
		}
		drawDepth--;
	}

	public final void paintSpriteScaledUniform(Graphics g, int frame, int x, int y, int transform, int scale) {
		paintScaledFrame(g, frame, x, y, transform, scale, scale);
	}

	public final void paintTextMultiline(Graphics g, String text, int x, int y, int anchor) {
		int length = text.length();
		int size = 2;
		for (int i = 0; i < length; i++) {
			if (text.charAt(i) == '\n') {
				size++;
			}
		}
		int[] breaks = new int[size];
		int pos = 0;
		int count = 0;
		breaks[0] = -1;
		for (; pos < length; pos++) {
			if (text.charAt(pos) == '\n') {
				count++;
				breaks[count] = pos;
			}
		}
		int lineCount = count + 1;
		breaks[lineCount] = length;
		int lineStep = getLineSpacing() + getLineHeight();
		for (int line = 0; line < lineCount; line++) {
			textStart = breaks[line] + 1;
			textEnd = breaks[line + 1];
			paintTextAt(g, text, x, y + line * lineStep, anchor, false);
		}
		textStart = -1;
		textEnd = -1;
	}

	public final void paintTextScaled(Graphics g, String text, int x, int y, int anchor, int scale) {
		if (GameSettings.useFreeRotateScale) {
			GLLib.enableEffect(18);
			GLLib.setScalePercent(scale);
			scalePercent = scale * 255 / 100;
			paintTextAt(g, text, x, y, anchor, true);
			GLLib.disableEffect(18);
			scalePercent = -1;
		}
	}

	public final void setCharMap(int[] map) {
		charMapIntSize = map[0];
		charMapInt = new int[charMapIntSize][];
		int pos = 1;
		for (int i = 0; i < charMapIntSize; i++) {
			charMapInt[i] = new int[2];
			charMapInt[i][0] = map[pos++];
			charMapInt[i][1] = map[pos++];
		}
		while (pos < map.length) {
			int bucket = map[pos++];
			int extra = map[pos++];
			int[] entries = new int[(extra << 1) + 2];
			entries[0] = charMapInt[bucket][0];
			entries[1] = charMapInt[bucket][1];
			for (int k = 0; k < extra; k++) {
				entries[(k << 1) + 2] = map[pos++];
				entries[(k << 1) + 3] = map[pos++];
			}
			charMapInt[bucket] = entries;
		}
		recalcMetrics();
	}

	public final void getFrameRectScaled(int[] bounds, int anim, int frame, int x, int y, int transform) {
		if (GameSettings.cacheFrameBounds) {
			int frameTransform = getFrameTransform(anim, frame, transform);
			int frameId = getFrameTransformAt(anim, frame);
			int offX = getFrameXAt(anim, frame);
			int offY = getFrameYAt(anim, frame);
			if ((transform & 1) != 0) {
				offX = -offX;
			}
			if ((transform & 2) != 0) {
				offY = -offY;
			}
			int dx;
			int dy;
			if ((transform & 4) != 0) {
				dx = -offY;
				dy = offX;
			} else {
				dx = offX;
				dy = offY;
			}
			computeBounds(bounds, frameId, x + dx, y + dy, frameTransform, false, false);
		} else {
			measureSpriteRotated(bounds, anim, frame, x, y, transform);
		}
	}

	public final short[] wrapText(String text, int maxWidth, int unused) {
		if (wrapBuffer == null) {
			wrapBuffer = new short[GameSettings.wrapBufferSize];
		}
		int length = text.length();
		short lineWidth = 0;
		short lineStart = 0;
		short out = 1;
		int height = lineHeight;
		short lastSpace = 0;
		boolean savedBold = boldMode;
		boolean savedUnderline = underlineMode;
		int savedPal = currentPalette[0];
		boolean hasSpace = false;
		short wordWidth = 0;
		boolean bold = boldMode;
		boolean underline = underlineMode;
		int palette = currentPalette[0];
		int style = GameSettings.useLineStyles ? (underline ? 0x2000 : 0) | (palette & 0xfff | (bold ? 0x1000 : 0)) : 0;
		for (int pos = 0; pos < length; pos++) {
			char c = text.charAt(pos);
			int advance = isCharLegal(c) ? getIndexFromChar(c) : getCharAdvance(charToGlyph(c));
			int charHeight;
			findHeight: {
				if (isCharLegal(c)) {
					if (charMap != null) {
						for (int k = 0; k < charMap.length; k++) {
							if (c == charMap[k]) {
								charHeight = charMapValues[k * 2 + 1];
								break findHeight;
							}
						}
					}
					charHeight = -1;
				} else {
					charToGlyph(c);
					charHeight = getLineHeight();
				}
			}
			if (height >= charHeight) {
				charHeight = height;
			}
			if (c == ' ') {
				lineWidth = (short) ((short) getSpaceWidth() + lineWidth);
				lastSpace = (short) pos;
				hasSpace = true;
				if (GameSettings.useLineStyles) {
					savedPal = palette;
					savedUnderline = underline;
				}
				if (lineWidth > maxWidth) {
					short width = (short) (lineWidth - (short) getSpaceWidth());
					wrapBuffer[out++] = lineStart;
					wrapBuffer[out++] = (short) (lastSpace - lineStart);
					wrapBuffer[out++] = width;
					wrapBuffer[out++] = (short) charHeight;
					if (GameSettings.useLineStyles) {
						wrapBuffer[out] = (short) style;
						style = (savedUnderline ? 0x2000 : 0) | (savedPal & 0xfff | (bold ? 0x1000 : 0));
						underline = savedUnderline;
						out++;
						palette = savedPal;
					}
					lineStart = (short) ((short) (lastSpace - lineStart + 1) + lineStart);
					height = lineHeight;
					lineWidth = 0;
					savedBold = bold;
					wordWidth = 0;
					hasSpace = false;
				} else {
					wordWidth = 0;
					savedBold = bold;
					height = charHeight;
				}
			} else if (GameSettings.useTextEscapes && c == '\\') {
				pos++;
				char code = text.charAt(pos);
				if (code == '^') {
					bold = !bold;
					height = charHeight;
				} else {
					if (GameSettings.useLineStyles) {
						if (code == '_') {
							underline = !underline;
							height = charHeight;
							continue;
						}
						int pal = (code & 0xff) - 48;
						if (pal < maxIndex) {
							palette = pal;
						}
					}
					height = charHeight;
				}
			} else if (c == '\n') {
				wrapBuffer[out++] = lineStart;
				wrapBuffer[out++] = (short) (pos - lineStart);
				wrapBuffer[out++] = lineWidth;
				wrapBuffer[out++] = (short) charHeight;
				lineStart = (short) (pos + 1);
				height = lineHeight;
				if (GameSettings.useLineStyles) {
					wrapBuffer[out] = (short) style;
					style = palette & 0xfff | (bold ? 0x1000 : 0) | (underline ? 0x2000 : 0);
					out++;
				}
				hasSpace = false;
				lineWidth = 0;
			} else {
				if (c < ' ') {
					if (c == '\u0001' || c != '\u0002') {
						if (c == '\u0001') {
							pos++;
						}
						height = charHeight;
						continue;
					}
					if (++pos >= length) {
						break;
					}
					c = text.charAt(pos);
					advance = getCharAdvance(c);
				}
				int step;
				if (c == ' ') {
					step = getSpaceWidth();
				} else {
					step = advance + getCharSpacing();
				}
				if (bold) {
					step++;
				}
				wordWidth = (short) ((short) step + wordWidth);
				lineWidth = (short) ((short) step + lineWidth);
				if (lineWidth > maxWidth) {
					boolean noSpace = !hasSpace;
					int extra = 0;
					short width;
					if (noSpace) {
						width = (short) (lineWidth - (short) step);
						lastSpace = 0;
						pos--;
						wordWidth = 0;
						extra = 1;
					} else {
						width = (short) (lineWidth - (short) getSpaceWidth());
						pos = lastSpace;
					}
					wrapBuffer[out++] = lineStart;
					wrapBuffer[out++] = (short) (extra + (pos - lineStart));
					wrapBuffer[out++] = (short) (width - wordWidth);
					wrapBuffer[out++] = (short) charHeight;
					if (noSpace) {
						wordWidth = 0;
						savedPal = palette;
						savedUnderline = underline;
					} else {
						bold = savedBold;
					}
					if (GameSettings.useLineStyles) {
						wrapBuffer[out++] = (short) style;
						if (palette >= 4095) {
							GLLib.reportError();
						}
						style = (savedUnderline ? 0x2000 : 0) | (savedPal & 0xfff | (bold ? 0x1000 : 0));
						palette = savedPal;
						underline = savedUnderline;
					}
					lineStart = (short) (pos + 1);
					height = lineHeight;
					lineWidth = 0;
					hasSpace = false;
					savedBold = bold;
				} else {
					height = charHeight;
				}
			}
		}
		wrapBuffer[out++] = lineStart;
		wrapBuffer[out++] = (short) (text.length() - lineStart);
		wrapBuffer[out++] = lineWidth;
		wrapBuffer[out++] = (short) height;
		if (GameSettings.useLineStyles) {
			wrapBuffer[out++] = (short) style;
		}
		wrapBuffer[0] = (short) (out / getStride());
		return wrapBuffer;
	}

	public final void releaseAll() {
		int i = 0;
		if (moduleImages != null) {
			for (int pal = 0; pal < moduleImages.length; pal++) {
				if (moduleImages[pal] != null) {
					for (int layer = 0; layer < moduleImages[pal].length; layer++) {
						if (moduleImages[pal][layer] != null) {
							moduleImages[pal][layer].dispose();
							moduleImages[pal][layer] = null;
						}
					}
				}
			}
		}
		if (GameSettings.useModulePositions) {
			glyphOffsetY = null;
			glyphOffsetX = null;
		} else {
			glyphLeftB = null;
			glyphTopB = null;
		}
		if (GameSettings.useWideModuleSizes) {
			widthsWide = null;
			heightsWide = null;
		} else {
			widths = null;
			heights = null;
		}
		if (GameSettings.useWideModuleIds) {
			frameIndex2 = null;
		} else {
			if (GameSettings.allowWideModuleIds) {
				frameIndex2 = null;
			}
			frameIndexB = null;
		}
		if (GameSettings.useWideModuleCounts) {
			elementIds = null;
		} else {
			if (GameSettings.allowWideModuleCounts) {
				elementIds = null;
			}
			elementIdsB = null;
		}
		if (GameSettings.useWideAnimFrameIds) {
			elemType = null;
		}
		elemTypeB = null;
		if (GameSettings.useWideAnimLengths) {
			sequenceIds = null;
		}
		sequenceIdB = null;
		elementStart = null;
		frameBoundsB = null;
		frameBounds = null;
		tileIndexB = null;
		tileIndex = null;
		rawSpriteBounds = null;
		wideSpriteBounds = null;
		spriteStarts = null;
		spriteFlagsB = null;
		spriteFrameStart = null;
		spriteFlagsExt = null;
		if (paletteMaps != null) {
			for (int j = 0; j < paletteMaps.length; j++) {
				paletteMaps[j] = null;
			}
			paletteMaps = null;
		}
		if (paletteMapsAlphaB != null) {
			for (int j = 0; j < paletteMapsAlphaB.length; j++) {
				paletteMapsAlphaB[j] = null;
			}
			paletteMapsAlphaB = null;
		}
		if (paletteMapsAlpha != null) {
			for (int j = 0; j < paletteMapsAlpha.length; j++) {
				paletteMapsAlpha[j] = null;
			}
			paletteMapsAlpha = null;
		}
		if (GameSettings.useRGBDecode && frameCache != null) {
			for (int j = 0; j < frameCache.length; j++) {
				frameCache[j] = null;
			}
			frameCache = null;
		}
		if (moduleImages != null) {
			for (; i < moduleImages.length; i++) {
				moduleImages[i] = null;
			}
			moduleImages = null;
		}
	}

	public final void releaseBuffers() {
		if (GameSettings.useModuleImages && (flags & 0x20000000) != 0) {
			alphaData = null;
		}
		alphaData = null;
		if (!hasPaletteMapField(0x400000)) {
			frameCache = null;
		}
		decodeMask = null;
		decodeShift = null;
		pixelData = null;
		pixelOffsets = null;
	}

	public final int getSequenceCount() {
		int result = 0;
		if (GameSettings.useWideAnimLengths && (flags & 0x80000) != 0) {
			if (sequenceIds != null) {
				result = sequenceIds.length;
			}
		} else if (sequenceIdB != null) {
			result = sequenceIdB.length;
		}
		return result;
	}

	public final int getFrameCount() {
		int result = 0;
		if (!GameSettings.useWideModuleCounts && (!GameSettings.allowWideModuleCounts || (flags & 0x800) == 0)) {
			if (elementIdsB != null) {
				result = elementIdsB.length;
			}
		} else if (elementIds != null) {
			result = elementIds.length;
		}
		return result;
	}

	public final int getLineSpacing() {
		return GameSettings.useFreeRotateScale && scalePercent >= 0 ? lineSpacing * scalePercent >> 8 : lineSpacing;
	}

	public final void recalcLineSpacing() {
		lineSpacing = getFrameModuleY(0, 2) - getFrameModuleY(0, 1);
	}

	public final int getSpaceWidth() {
		return GameSettings.useFreeRotateScale && scalePercent >= 0 ? spaceWidth * scalePercent >> 8 : spaceWidth;
	}

	public final int getLineHeight() {
		return GameSettings.useFreeRotateScale && scalePercent >= 0 ? lineHeight * scalePercent >> 8 : lineHeight;
	}

	public final void recalcLineHeight() {
		lineHeight = -getFrameModuleY(0, 0) + getFrameModuleY(0, 1);
	}

	public final int getCurrentPalette() {
		return currentPalette[0];
	}

	public final void loadData(byte[] data, int unused) {
		if (data != null) {
			try {
				flags = (data[2] & 0xff) + ((data[3] & 0xff) << 8) + ((data[4] & 0xff) << 16) + ((data[5] & 0xff) << 24);
				int pos = 6;
				if (GameSettings.useExtendedFlags && (flags & 0x400000) != 0) {
					extFlags = (data[6] & 0xff) + ((data[7] & 0xff) << 8) + ((data[8] & 0xff) << 16) + ((data[9] & 0xff) << 24);
					pos = 10;
				}
				entryCount = (data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8);
				pos += 2;
				if (entryCount > 0) {
					if (GameSettings.useModulePositions && (flags & 0x20) != 0) {
						glyphOffsetX = new short[entryCount];
						glyphOffsetY = new short[entryCount];
					}
					if (GameSettings.useWideModuleSizes) {
						widthsWide = new short[entryCount];
						heightsWide = new short[entryCount];
					} else {
						widths = new byte[entryCount];
						heights = new byte[entryCount];
					}
					if (GameSettings.useShapeModules && (flags & 4) != 0) {
						layerIds = new byte[entryCount];
					}
					boolean hasColor = false;
					boolean hasPosition = false;
					boolean hasSize = false;
					short[][] shapeParams = null;
					int paramCount = 0;
					int shapeCount = 0;
					for (int module = 0; module < entryCount; module++) {
						boolean hasTriangle;
						boolean hasArc;
						boolean hasGradient;
						if (GameSettings.useShapeModules) {
							int type = data[pos] & 0xff;
							if (type == 0) {
								pos++;
								if ((flags & 4) != 0) {
									layerIds[module] = data[pos];
									pos++;
								}
								hasPosition = true;
								hasTriangle = false;
								hasColor = false;
								hasArc = false;
								hasSize = true;
								hasGradient = false;
							} else if (type == 255 || type == 254) {
								pos++;
								ensureBuffers(entryCount);
								setPaletteMapID(type == 255 ? 1 : 2, module);
								pos = readColorRef(pos, data, module);
								hasPosition = false;
								hasTriangle = false;
								hasColor = true;
								hasArc = false;
								hasSize = true;
								hasGradient = false;
							} else if (type == 253) {
								ensureBuffers(entryCount);
								flagsPerSprite[module] = 5;
								hasPosition = false;
								hasTriangle = false;
								hasColor = false;
								hasArc = false;
								pos++;
								hasSize = true;
								hasGradient = false;
							} else if (type == 252 || type == 251) {
								pos++;
								ensureBuffers(entryCount);
								setPaletteMapID(type == 252 ? 3 : 4, module);
								pos = readColorRef(pos, data, module);
								hasPosition = false;
								hasTriangle = false;
								hasColor = true;
								hasArc = true;
								hasGradient = false;
								hasSize = true;
							} else if (type == 250 || type == 249) {
								ensureBuffers(entryCount);
								setPaletteMapID(type == 250 ? 6 : 7, module);
								pos = readColorRef(pos + 1, data, module);
								hasPosition = false;
								hasTriangle = true;
								hasColor = true;
								hasArc = false;
								hasSize = false;
								hasGradient = false;
							} else if (type == 248) {
								ensureBuffers(entryCount);
								setPaletteMapID(8, module);
								pos = readColorRef(pos + 1, data, module);
								hasPosition = false;
								hasTriangle = false;
								hasColor = true;
								hasArc = false;
								hasSize = true;
								hasGradient = false;
							} else if (type == 247) {
								ensureBuffers(entryCount);
								flagsPerSprite[module] = 9;
								hasPosition = false;
								hasTriangle = false;
								hasColor = true;
								hasArc = false;
								pos++;
								hasSize = true;
								hasGradient = true;
							} else {
								hasArc = false;
								hasTriangle = false;
								hasGradient = false;
							}
						} else if ((data[pos] & 0xff) == 0) {
							hasPosition = true;
							hasTriangle = false;
							hasColor = false;
							hasArc = false;
							pos++;
							hasSize = true;
							hasGradient = false;
						} else {
							hasArc = false;
							hasTriangle = false;
							hasGradient = false;
						}
						if (GameSettings.useShapeModules) {
							if (isElementFlagged(module)) {
								hasColor = false;
							}
							if (hasColor) {
								colorPerElement[module] = (data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8)
										+ ((data[pos + 2] & 0xff) << 16) + ((data[pos + 3] & 0xff) << 24);
								pos += 4;
							}
							if (hasGradient) {
								if (shapeParams == null) {
									shapeParams = new short[entryCount][];
								}
								short[] params = new short[3];
								int value = (data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8) + ((data[pos + 2] & 0xff) << 16)
										+ ((data[pos + 3] & 0xff) << 24);
								params[0] = (short) value;
								params[1] = (short) (value >> 16);
								params[2] = (short) data[pos + 4];
								shapeParams[module] = params;
								shapeCount++;
								paramCount += 3;
								pos += 5;
							}
						}
						if (hasPosition && GameSettings.useModulePositions && (flags & 0x20) != 0) {
							glyphOffsetX[module] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
							glyphOffsetY[module] = (short) ((data[pos + 2] & 0xff) + ((data[pos + 3] & 0xff) << 8));
							pos += 4;
						}
						if (hasSize) {
							if (GameSettings.useWideModuleSizes) {
								if ((flags & 0x10) == 0) {
									widthsWide[module] = (short) (data[pos] & 0xff);
									heightsWide[module] = (short) (data[pos + 1] & 0xff);
									pos += 2;
								} else {
									widthsWide[module] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
									heightsWide[module] = (short) ((data[pos + 2] & 0xff) + ((data[pos + 3] & 0xff) << 8));
									pos += 4;
								}
							} else {
								widths[module] = data[pos];
								heights[module] = data[pos + 1];
								pos += 2;
							}
						}
						if (GameSettings.useShapeModules) {
							if (hasArc) {
								if (shapeParams == null) {
									shapeParams = new short[entryCount][];
								}
								short[] params = new short[2];
								params[0] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
								params[1] = (short) ((data[pos + 2] & 0xff) + ((data[pos + 3] & 0xff) << 8));
								pos += 4;
								shapeParams[module] = params;
								shapeCount++;
								paramCount += 2;
							}
							if (hasTriangle) {
								if (shapeParams == null) {
									shapeParams = new short[entryCount][];
								}
								short[] params = new short[4];
								params[0] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
								params[1] = (short) ((data[pos + 2] & 0xff) + ((data[pos + 3] & 0xff) << 8));
								params[2] = (short) ((data[pos + 4] & 0xff) + ((data[pos + 5] & 0xff) << 8));
								params[3] = (short) ((data[pos + 6] & 0xff) + ((data[pos + 7] & 0xff) << 8));
								pos += 8;
								shapeParams[module] = params;
								shapeCount++;
								paramCount += 4;
							}
						}
					}
					if (GameSettings.useShapeModules && shapeCount > 0) {
						spriteData = new short[paramCount];
						spriteIndex = new short[shapeCount << 1];
						int entry = 0;
						int dataPos = 0;
						for (short module = 0; module < entryCount; module++) {
							int paramsPerShape;
							if (getPaletteMapID(module) != 3 && getPaletteMapID(module) != 4) {
								if (getPaletteMapID(module) != 6 && getPaletteMapID(module) != 7) {
									if (flagsPerSprite[module] == 9) {
										paramsPerShape = 3;
									} else {
										paramsPerShape = -1;
									}
								} else {
									paramsPerShape = 4;
								}
							} else {
								paramsPerShape = 2;
							}
							if (paramsPerShape > 0) {
								spriteIndex[entry << 1] = module;
								spriteIndex[(entry << 1) + 1] = (short) dataPos;
								for (int p = 0; p < paramsPerShape; p++) {
									spriteData[dataPos] = shapeParams[module][p];
									dataPos++;
									dataPos = (short) dataPos;
								}
								shapeParams[module] = null;
								entry++;
							}
						}
					}
				}
				int frameModuleCount = (data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8);
				pos += 2;
				if (frameModuleCount > 0) {
					if (!GameSettings.useWideModuleIds && (!GameSettings.allowWideModuleIds || (flags & 0x100000) == 0)) {
						frameIndexB = new byte[frameModuleCount];
					} else {
						frameIndex2 = new short[frameModuleCount];
					}
					if (GameSettings.useWideFrameOffsets && (flags & 0x400) != 0) {
						wideFrameX = new short[frameModuleCount];
						wideFrameY = new short[frameModuleCount];
					} else {
						frameX = new byte[frameModuleCount];
						frameY = new byte[frameModuleCount];
					}
					frameOpacity = new byte[frameModuleCount];
					if (GameSettings.usePerModulePalettes && (flags & 0x4000) != 0) {
						frameAnchorB = new byte[frameModuleCount];
					}
					for (int k = 0; k < frameModuleCount; k++) {
						if (!GameSettings.useWideModuleIds && !GameSettings.allowWideModuleIds || (flags & 0x100000) == 0) {
							if (GameSettings.useWideModuleIds) {
								frameIndex2[k] = (short) (data[pos] & 0xff);
								pos++;
							} else {
								frameIndexB[k] = data[pos];
								pos++;
							}
						} else {
							frameIndex2[k] = (short) (((data[pos + 1] & 0xff) << 8) + (data[pos] & 0xff));
							pos += 2;
						}
						if (GameSettings.useWideFrameOffsets && (flags & 0x400) != 0) {
							if ((flags & 0x400) != 0) {
								wideFrameX[k] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
								wideFrameY[k] = (short) (((data[pos + 3] & 0xff) << 8) + (data[pos + 2] & 0xff));
								pos += 4;
							} else {
								wideFrameX[k] = data[pos];
								wideFrameY[k] = data[pos + 1];
								pos += 2;
							}
						} else {
							frameX[k] = data[pos];
							frameY[k] = data[pos + 1];
							pos += 2;
						}
						if (GameSettings.usePerModulePalettes && (flags & 0x4000) != 0) {
							frameAnchorB[k] = data[pos];
							pos++;
						}
						frameOpacity[k] = data[pos];
						pos++;
					}
				}
				if (GameSettings.useFrameSubRects && (flags & 0x8000) != 0) {
					int rectCount = ((data[pos + 1] & 0xff) << 8) + (data[pos] & 0xff);
					pos += 2;
					if ((flags & 0x400) == 0) {
						rawSpriteBounds = new byte[rectCount << 2];
						System.arraycopy(data, pos, rawSpriteBounds, 0, rectCount << 2);
						pos += rectCount << 2;
					} else {
						wideSpriteBounds = new short[rectCount << 2];
						int total = rectCount << 2;
						for (int k = 0; k < total; k++) {
							wideSpriteBounds[k] = (short) (((data[pos + 1] & 0xff) << 8) + (data[pos] & 0xff));
							pos += 2;
						}
					}
				}
				int frameCount = (data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8);
				pos += 2;
				if (frameCount > 0) {
					if (!GameSettings.useWideModuleCounts && (!GameSettings.allowWideModuleCounts || (flags & 0x800) == 0)) {
						elementIdsB = new byte[frameCount];
					} else {
						elementIds = new short[frameCount];
					}
					elementStart = new short[frameCount];
					if (GameSettings.useFrameSubRects && (flags & 0x8000) != 0) {
						spriteStarts = new short[frameCount + 1];
					}
					short rectTotal = 0;
					for (int k = 0; k < frameCount; k++) {
						if (!GameSettings.useWideModuleCounts && !GameSettings.allowWideModuleCounts || (flags & 0x800) == 0) {
							if (GameSettings.useWideModuleCounts) {
								elementIds[k] = (short) (data[pos] & 0xff);
								pos++;
							} else {
								elementIdsB[k] = data[pos];
								pos++;
							}
						} else {
							elementIds[k] = (short) (((data[pos + 1] & 0xff) << 8) + (data[pos] & 0xff));
							pos += 2;
						}
						elementStart[k] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
						pos += 2;
						if (GameSettings.useFrameSubRects && (flags & 0x8000) != 0 && (flags & 0x8000) != 0) {
							spriteStarts[k] = rectTotal;
							rectTotal += data[pos];
							pos++;
						}
					}
					if (GameSettings.useFrameSubRects && (flags & 0x8000) != 0) {
						spriteStarts[spriteStarts.length - 1] = rectTotal;
					}
					if ((flags & 0x1000) == 0) {
						if (GameSettings.cacheFrameBounds) {
							int total = frameCount << 2;
							if ((flags & 0x400) == 0) {
								frameBoundsB = new byte[total];
								for (int k = 0; k < total; k++) {
									frameBoundsB[k] = data[pos];
									pos++;
								}
							} else {
								frameBounds = new short[total];
								for (int k = 0; k < total; k++) {
									frameBounds[k] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
									pos += 2;
								}
							}
						} else if ((flags & 0x400) == 0) {
							pos = (frameCount << 2) + pos;
						} else {
							pos = (frameCount << 3) + pos;
						}
					}
				}
				int animFrameCount = (data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8);
				pos += 2;
				if (animFrameCount > 0) {
					if (GameSettings.useWideAnimFrameIds && (flags & 0x200000) != 0) {
						elemType = new short[animFrameCount];
					} else {
						elemTypeB = new byte[animFrameCount];
					}
					elemFlagsB = new byte[animFrameCount];
					if (GameSettings.useWideAnimOffsets && (flags & 0x40000) != 0) {
						elemOffsetX = new short[animFrameCount];
						elemOffsetY = new short[animFrameCount];
					} else {
						elemOffsetXB = new byte[animFrameCount];
						elemOffsetYB = new byte[animFrameCount];
					}
					elemTransform = new byte[animFrameCount];
					for (int k = 0; k < animFrameCount; k++) {
						if (GameSettings.useWideAnimFrameIds && (flags & 0x200000) != 0) {
							elemType[k] = (short) (((data[pos + 1] & 0xff) << 8) + (data[pos] & 0xff));
							pos += 2;
						} else {
							elemTypeB[k] = data[pos];
							pos++;
						}
						elemFlagsB[k] = data[pos];
						pos++;
						if (GameSettings.useWideAnimOffsets && (flags & 0x40000) != 0) {
							elemOffsetX[k] = (short) (((data[pos + 1] & 0xff) << 8) + (data[pos] & 0xff));
							elemOffsetY[k] = (short) (((data[pos + 3] & 0xff) << 8) + (data[pos + 2] & 0xff));
							pos += 4;
						} else {
							elemOffsetXB[k] = data[pos];
							elemOffsetYB[k] = data[pos + 1];
							pos += 2;
						}
						elemTransform[k] = data[pos];
						pos++;
					}
				}
				int animCount = (data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8);
				pos += 2;
				if (animCount > 0) {
					if (GameSettings.useWideAnimLengths && (flags & 0x80000) != 0) {
						sequenceIds = new short[animCount];
					} else {
						sequenceIdB = new byte[animCount];
					}
					spriteFrameStart = new short[animCount];
					for (int k = 0; k < animCount; k++) {
						if (GameSettings.useWideAnimLengths && (flags & 0x80000) != 0) {
							sequenceIds[k] = (short) (((data[pos + 1] & 0xff) << 8) + (data[pos] & 0xff));
							pos += 2;
						} else {
							sequenceIdB[k] = data[pos];
							pos++;
						}
						spriteFrameStart[k] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
						pos += 2;
					}
				}
				if (entryCount > 0) {
					if (GameSettings.usePaletteData && (flags & 0x1000000) != 0 && (flags & 0x1000000) != 0 && pos < data.length) {
						short format = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
						pos += 2;
						byte layers;
						if ((flags & 0x40000000) != 0) {
							layers = layerCount = data[pos];
							pos++;
						} else {
							layers = 1;
						}
						frameCountPerModule = new int[layers];
						if (paletteSizes == null) {
							paletteSizes = new int[layers];
						}
						for (int layer = 0; layer < layers; layer++) {
							int palCount = data[pos] & 0xff;
							pos++;
							frameCountPerModule[layer] = palCount;
							if (maxIndex < palCount) {
								maxIndex = palCount;
							}
							int colors = data[pos] & 0xff;
							pos++;
							if ((GameSettings.use8BitEncoding || GameSettings.useRle256Encoding || GameSettings.useAlphaRle256Encoding)
									&& colors == 0) {
								colors = 256;
							}
							paletteSizes[layer] = colors;
							ensureFrameCache(layers);
							pos = readPixelData(pos, data, format, colors, layer);
						}
						compressionType = (short) (((data[pos + 1] & 0xff) << 8) + (data[pos] & 0xff));
						pos += 2;
						if (GameSettings.useAlphaRleMaskEncoding && compressionType == -22976
								|| GameSettings.useAlphaRle127Encoding && compressionType == -24281
								|| GameSettings.useAlphaRle256Encoding && compressionType == -23978
								|| GameSettings.useAlpha8BitEncoding && compressionType == -23198) {
							hasTransparency = true;
							hasSemiTransparency = true;
						}
						if ((GameSettings.useRleMaskEncoding || GameSettings.useAlphaRleMaskEncoding)
								&& (compressionType == 25840 || compressionType == -22976)) {
							if (decodeMask == null) {
								decodeMask = new int[layers];
								decodeShift = new int[layers];
							}
							for (int layer = 0; layer < layers; layer++) {
								int bits = getPaletteSize(layer) - 1;
								decodeMask[layer] = 1;
								decodeShift[layer] = 0;
								while (bits != 0) {
									bits >>= 1;
									decodeMask[layer] <<= 1;
									decodeShift[layer]++;
								}
								decodeMask[layer]--;
							}
						}
						if (entryCount > 0) {
							pixelOffsets = new int[entryCount];
							int total = 0;
							int scan = pos;
							for (int module = 0; module < entryCount; module++) {
								int size;
								int next;
								if ((flags & 0x80) != 0) {
									size = (data[scan] & 0xff) + ((data[scan + 1] & 0xff) << 8) + ((data[scan + 2] & 0xff) << 16)
											+ ((data[scan + 3] & 0xff) << 24);
									next = scan + 4;
								} else {
									size = (data[scan] & 0xff) + ((data[scan + 1] & 0xff) << 8);
									next = scan + 2;
								}
								pixelOffsets[module] = total;
								total += size;
								scan = next + size;
							}
							pixelData = new byte[total];
							for (int module = 0; module < entryCount; module++) {
								int start;
								int size;
								if ((flags & 0x80) != 0) {
									size = (data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8) + ((data[pos + 2] & 0xff) << 16)
											+ ((data[pos + 3] & 0xff) << 24);
									start = pos + 4;
								} else {
									size = (data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8);
									start = pos + 2;
								}
								System.arraycopy(data, start, pixelData, pixelOffsets != null ? pixelOffsets[module] : -1, size);
								pos = size + start;
							}
						}
					}
					if (GameSettings.useModuleImages && (flags & 0x20000000) != 0 && (flags & 0x20000000) != 0) {
						int next;
						if ((flags & 0x40000000) != 0) {
							next = pos + 1;
							layerCount = data[pos];
							paletteData = new byte[layerCount][];
						} else {
							layerCount = 1;
							next = pos;
						}
						frameCountPerModule = new int[layerCount];
						paletteSizes = new int[layerCount];
						pixelDataList = new byte[layerCount][];
						pos = next;
						for (int layer = 0; layer < layerCount; layer++) {
							if ((flags & 0x40000000) != 0) {
								pos += 4;
							}
							int start;
							int size;
							if ((flags & 0x80) != 0) {
								size = (data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8) + ((data[pos + 2] & 0xff) << 16)
										+ ((data[pos + 3] & 0xff) << 24);
								start = pos + 4;
							} else {
								size = (data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8);
								start = pos + 2;
							}
							int afterImage;
							if ((flags & 0x40000000) != 0) {
								pixelDataList[layer] = new byte[size];
								System.arraycopy(data, start, pixelDataList[layer], 0, size);
								afterImage = size + start;
							} else {
								pixelData = new byte[size];
								System.arraycopy(data, start, pixelData, 0, size);
								afterImage = size + start;
							}
							int palCount = data[afterImage] & 0xff;
							int colorsPos = afterImage + 1;
							frameCountPerModule[layer] = palCount;
							if (maxIndex < palCount) {
								maxIndex = palCount;
							}
							int colors;
							// the first palette is copied from fixed offsets inside the image block, the others follow it
							if ((flags & 0x40000000) != 0) {
								int dataPos = colorsPos + 1;
								colors = data[colorsPos] & 0xff;
								if (colors == 0) {
									colors = 256;
								}
								int rgbSize = colors * 3 + 4;
								int alphaSize = colors + 4;
								int paletteSize = rgbSize + alphaSize;
								paletteData[layer] = new byte[palCount * paletteSize];
								System.arraycopy(pixelDataList[layer], 41, paletteData[layer], 0, rgbSize);
								System.arraycopy(pixelDataList[layer], rgbSize + 41 + 8, paletteData[layer], rgbSize, alphaSize);
								System.arraycopy(data, dataPos, paletteData[layer], paletteSize, (palCount - 1) * paletteSize);
								pos = (palCount - 1) * paletteSize + dataPos;
							} else {
								int dataPos = colorsPos + 1;
								colors = data[colorsPos] & 0xff;
								if (colors == 0) {
									colors = 256;
								}
								int rgbSize = colors * 3 + 4;
								int alphaSize = colors + 4;
								int paletteSize = rgbSize + alphaSize;
								alphaData = new byte[palCount * paletteSize];
								System.arraycopy(pixelData, 41, alphaData, 0, rgbSize);
								System.arraycopy(pixelData, rgbSize + 41 + 8, alphaData, rgbSize, alphaSize);
								System.arraycopy(data, dataPos, alphaData, paletteSize, (palCount - 1) * paletteSize);
								pos = (palCount - 1) * paletteSize + dataPos;
								int alphaPos = rgbSize;
								for (int pal = 0; pal < palCount; pal++) {
									for (int c = 0; c < colors; c++) {
										int alpha = alphaData[alphaPos] & 0xff;
										if (alpha != 255) {
											hasTransparency = true;
											if (alpha != 0) {
												hasSemiTransparency = true;
												break;
											}
										}
										alphaPos++;
									}
									alphaPos += rgbSize + 4;
								}
							}
							paletteSizes[layer] = colors;
						}
					}
					if (GameSettings.useExtendedFlags && (flags & 0x400000) != 0 && (extFlags & 0x100000) != 0) {
						short format = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
						compressionType = (short) (((data[pos + 3] & 0xff) << 8) + (data[pos + 2] & 0xff));
						layerCount = data[pos + 4];
						pos += 5;
						frameCountPerModule = new int[layerCount];
						if (paletteSizes == null) {
							paletteSizes = new int[layerCount];
						}
						if (colorLut == null) {
							colorLut = new short[layerCount << 1];
						}
						currentPalette = new int[layerCount];
						for (int layer = 0; layer < layerCount; layer++) {
							int palCount = data[pos] & 0xff;
							pos++;
							frameCountPerModule[layer] = palCount;
							if (maxIndex < palCount) {
								maxIndex = palCount;
							}
							if (maxIndex > GameSettings.maxPalettes) {
								GLLib.reportError();
							}
							int colors = data[pos] & 0xff;
							pos++;
							if ((GameSettings.use8BitEncoding || GameSettings.useRle256Encoding || GameSettings.useAlphaRle256Encoding)
									&& colors == 0) {
								colors = 256;
							}
							paletteSizes[layer] = colors;
							ensureFrameCache(layerCount);
							pos = readPixelData(pos, data, format, colors, layer);
						}
						if ((GameSettings.useRleMaskEncoding || GameSettings.useAlphaRleMaskEncoding)
								&& (compressionType == 25840 || compressionType == -22976)) {
							if (decodeMask == null) {
								decodeMask = new int[layerCount];
								decodeShift = new int[layerCount];
							}
							for (int layer = 0; layer < layerCount; layer++) {
								int bits = getPaletteSize(layer) - 1;
								decodeMask[layer] = 1;
								decodeShift[layer] = 0;
								while (bits != 0) {
									bits >>= 1;
									decodeMask[layer] <<= 1;
									decodeShift[layer]++;
								}
								decodeMask[layer]--;
							}
						}
						for (int layer = 0; layer < layerCount; layer++) {
							short imageWidth = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
							short imageHeight = (short) (((data[pos + 3] & 0xff) << 8) + (data[pos + 2] & 0xff));
							colorLut[layer << 1] = imageWidth;
							colorLut[(layer << 1) + 1] = imageHeight;
							int size = ((data[pos + 5] & 0xff) << 8) + (data[pos + 4] & 0xff) + ((data[pos + 6] & 0xff) << 16)
									+ ((data[pos + 7] & 0xff) << 24);
							pos += 8;
							int paletteCount = getPaletteCount(layer);
							if (moduleImages == null) {
								moduleImages = new GLTexture[maxIndex][];
							}
							if ((flags & 0x40000000) != 0) {
								if (pixelDataList == null) {
									pixelDataList = new byte[layerCount][];
								}
								pixelDataList[layer] = new byte[size];
								System.arraycopy(data, pos, pixelDataList[layer], 0, size);
								pos = size + pos;
							} else {
								pixelData = new byte[size];
								System.arraycopy(data, pos, pixelData, 0, size);
								pos = size + pos;
							}
							for (int pal = 0; pal < paletteCount; pal++) {
								setPalette(pal);
								if (moduleImages[pal] == null) {
									moduleImages[pal] = new GLTexture[entryCount];
								}
								if (usesImageCache()) {
									int previous = getPaletteAt(layer);
									GLTexture old = moduleImages[pal][layer];
									if (old != null) {
										old.dispose();
										moduleImages[pal][layer] = null;
									}
									short width;
									if (colorLut == null) {
										width = 0;
									} else {
										width = colorLut[layer << 1];
									}
									short height;
									if (colorLut == null) {
										height = 0;
									} else {
										height = colorLut[(layer << 1) + 1];
									}
									setPaletteAt(layer, pal);
									byte[] pixels;
									if (pixelDataList != null) {
										pixels = pixelDataList[layer];
									} else {
										pixels = pixelData;
									}
									if (GameSettings.useRGBDecode && pixels != null && decodePixels(layer, pixels, 0, width, height, true)) {
										if (GameSettings.useEdgeBleeding && GLLib.isSmoothingEnabled()) {
											// give transparent pixels the color of a nearby opaque pixel
											int[] buffer = pixelBuffer;
											int radius = GameSettings.edgeBleedingRadius;
											if (radius > 0) {
												int total = width * height;
												for (int p = radius; p < total - radius; p++) {
													if (isTransparentPixel(buffer[p])) {
														for (int d = 1; d <= radius; d++) {
															if (!isTransparentPixel(buffer[p + d])) {
																buffer[p] = buffer[p + d] & 0xffffff;
															} else if (!isTransparentPixel(buffer[p - d])) {
																buffer[p] = buffer[p - d] & 0xffffff;
															} else if (p - d * width > 0 && !isTransparentPixel(buffer[p - d * width])) {
																buffer[p] = buffer[p - d * width] & 0xffffff;
															} else if (d * width + p < total && !isTransparentPixel(buffer[d * width + p])) {
																buffer[p] = buffer[d * width + p] & 0xffffff;
															}
														}
													}
												}
											}
										}
										moduleImages[pal][layer] = GLTexture.createFromPixels(pixelBuffer, width, height);
									}
									setPaletteAt(layer, previous);
								}
								pixelCount += imageWidth * imageHeight;
							}
						}
						if (releaseBuffersAfterLoad) {
							releaseBuffers();
						}
						setPalette(0);
						flags |= 0x20000000;
					}
					if (currentPalette == null) {
						currentPalette = new int[frameCountPerModule.length];
					}
					if (GameSettings.useModuleMappings) {
						paletteIndex = -1;
						if ((extFlags & 0x20000) != 0) {
							readPaletteMaps(pos, data);
						} else {
							paletteMaps = new short[GameSettings.moduleMappingCount][];
						}
					}
					if (GameSettings.cacheFrameBounds && (flags & 0x1000) != 0) {
						int count = getFrameCount();
						if (count > 0) {
							if ((flags & 0x400) == 0 && (extraFlags & 4) == 0) {
								frameBoundsB = new byte[count << 2];
								int out = 0;
								for (int frame = 0; frame < count; frame++) {
									measureSprite(boundsScratch, frame, 0, 0, 0);
									frameBoundsB[out++] = (byte) boundsScratch[0];
									frameBoundsB[out++] = (byte) boundsScratch[1];
									frameBoundsB[out++] = (byte) (boundsScratch[2] - boundsScratch[0]);
									frameBoundsB[out++] = (byte) (boundsScratch[3] - boundsScratch[1]);
								}
							} else {
								frameBounds = new short[count << 2];
								int out = 0;
								for (int frame = 0; frame < count; frame++) {
									measureSprite(boundsScratch, frame, 0, 0, 0);
									frameBounds[out++] = (short) boundsScratch[0];
									frameBounds[out++] = (short) boundsScratch[1];
									frameBounds[out++] = (short) (boundsScratch[2] - boundsScratch[0]);
									frameBounds[out++] = (short) (boundsScratch[3] - boundsScratch[1]);
								}
							}
						}
					} else if ((extraFlags & 4) != 0 && GameSettings.cacheFrameBounds) {
						extraFlags &= ~4;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public final int getFrameTime(int anim, int frame) {
		return elemFlagsB[spriteFrameStart[anim] + frame] & 0xff;
	}

	public final int getFrameXAt(int anim, int frame) {
		return getElemOffsetX(spriteFrameStart[anim] + frame);
	}

	public final int getFrameYAt(int anim, int frame) {
		return getElemOffsetY(spriteFrameStart[anim] + frame);
	}

	final int getCharAdvanceOf(char c) {
		return c == ' ' ? getSpaceWidth() : getFrameModuleX(charToGlyph(c), 0);
	}

	public final int getFrameIdAt(int frame, int index) {
		return getFrameId(getElemIndex(frame, index));
	}

	public final int getFrameModuleX(int frame, int index) {
		return getFrameOffsetX(elementStart[frame] + index);
	}

	public final int getFrameModuleY(int frame, int index) {
		return getFrameOffsetY(elementStart[frame] + index);
	}

	public final int getFrameTransformAt(int anim, int frame) {
		int index = spriteFrameStart[anim] + frame;
		int id;
		if (GameSettings.useWideAnimFrameIds && (flags & 0x200000) != 0) {
			id = elemType[index];
		} else {
			id = elemTypeB[index] & 0xff;
		}
		return GameSettings.useExtendedAnimFrameIds && (!GameSettings.useWideAnimFrameIds || (flags & 0x200000) == 0)
				? id | (elemTransform[index] & 0xc0) << 2 : id;
	}

	public final Object getFrameData(int layer, int index) {
		int[] colors = null;
		int k = 0;
		if (index >= 0 && index < getPaletteCount(layer)) {
			if (GameSettings.useModuleImages && (flags & 0x20000000) != 0 && !usesImageCache()) {
				if (alphaData != null) {
					int size = paletteSizes[0];
					colors = new int[size];
					int pos = index * (size * 3 + 4 + (size + 4));
					for (int c = 0; c < size; c++) {
						colors[c] = (alphaData[pos] & 0xff) << 16 | (alphaData[pos + 1] & 0xff) << 8 | alphaData[pos + 2] & 0xff;
						pos += 3;
					}
					int alphaPos = pos + 4;
					while (k < size) {
						colors[k] = (alphaData[alphaPos] & 0xff) << 24 | colors[k];
						k++;
						alphaPos++;
					}
				}
			} else if (frameCache != null && index < frameCache[layer].length) {
				colors = frameCache[layer][index];
			}
		}
		return colors;
	}

	public final int countFrames(int frame, int filter) {
		int count = 0;
		if (GameSettings.useShapeModules) {
			int elementCount = getElementCount(frame);
			for (int i = 0; i < elementCount; i++) {
				int id = getFrameIdAt(frame, i);
				if ((getFrameFlagsAt(frame, i) & 0x10) == 0 && getPaletteMapID(id) == 5 && (filter == -1 || filter == toSpriteIndex(id))) {
					count++;
				}
			}
		}
		return count;
	}

	public final void applyAlpha(int index, int alpha) {
		boolean transparent = hasTransparency;
		boolean semiTransparent = hasSemiTransparency;
		int[] colors = (int[]) getFrameData(0, index);
		int length = colors.length;
		if (semiTransparent) {
			for (int i = length - 1; i >= 0; i--) {
				colors[i] = ((colors[i] >>> 24) * alpha >> 8 & 0xff) << 24 | colors[i] & 0xffffff;
			}
		} else if (transparent) {
			int alphaBits = (alpha & 0xff) << 24;
			for (int i = length - 1; i >= 0; i--) {
				if ((colors[i] & 0xffffff) != 0xff00ff && colors[i] >> 24 != 0) {
					colors[i] = colors[i] & 0xffffff | alphaBits;
				}
			}
		} else {
			int alphaBits = (alpha & 0xff) << 24;
			for (int i = length - 1; i >= 0; i--) {
				colors[i] = colors[i] & 0xffffff | alphaBits;
			}
		}
		if (GameSettings.useModuleImages && (flags & 0x20000000) != 0) {
			setFrameCache(0, index, colors);
		}
	}

	public final void applyMask(int index, int maskIndex) {
		hasTransparency = true;
		hasSemiTransparency = true;
		int[] colors = (int[]) getFrameData(0, index);
		int[] mask = (int[]) getFrameData(0, maskIndex);
		for (int i = 0; i < colors.length; i++) {
			if ((colors[i] & 0xffffff) != 0xff00ff && colors[i] >> 24 != 0) {
				colors[i] &= 0xffffff;
				colors[i] |= (mask[i] & 0xff0000) << 8;
			}
		}
		if (GameSettings.useModuleImages && (flags & 0x20000000) != 0) {
			setFrameCache(0, index, colors);
		}
	}
}
