/*
 * Draws text one glyph at a time from a packed bitmap font that load parses from a byte array.
 * Until load has run, each draw returns 0 and logs when GameConfig.debugFontError is set. drawChar
 * picks one of three renderers: a shared image cache, per-pixel lines, or an ARGB blit. Each
 * returns how far x should advance, and charAdvance gives the same figure without drawing. Glyph
 * pixels are unpacked with rowShift, colMask, bitShift and bitMask, which are all derived from the
 * bits per pixel. The image cache and its round-robin index are static, so every instance shares
 * them, told apart by a key built from instanceId and colorSeed.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

public class BitmapFont {
    /**
     * Shared by all fonts and indexed in step with cachedKeys and cachedChars; the first load that
     * runs with cacheSize above zero allocates all three.
     */
    public static Bitmap2[] glyphCache;
    public static int[] cachedKeys;
    /**
     * Holds one char per cache slot, so indexOf on it finds the slots holding a given character.
     */
    public static String cachedChars;
    /**
     * Must be set above zero before the first load for the cache to exist; zero keeps drawChar off
     * the cache path.
     */
    public static int cacheSize = 0;
    /**
     * Advanced before each write, so starting from 0 the first cached glyph lands in slot 1 and
     * slot 0 is filled after wrapping.
     */
    public static int cacheIndex;
    /**
     * Counts constructed fonts so each gets its own id from 1 upwards for the cache key.
     */
    private static int instanceCount = 0;
    private byte[] glyphWidths;
    private byte[] glyphBits;
    /**
     * Start of each glyph's bytes within glyphBits.
     */
    private int[] glyphOffsets;
    /**
     * Log2 of pixels per byte: 3, 2 or 1 for 1, 2 or 4 bits per pixel; colMask is pixels per byte
     * minus one and bitShift is log2 of the bits per pixel.
     */
    private int rowShift;
    private int colMask;
    private int bitMask;
    private int bitShift;
    /**
     * Cached images keep the colours they were rendered with, so a caller changing color needs a
     * different seed to avoid old images; a negative seed bypasses the cache.
     */
    private int colorSeed;
    private byte[] altWidths;
    private String charSet;
    /**
     * Scratch ARGB buffer reused by every render, sized by load for the widest glyph.
     */
    private int[] pixelBuffer;
    public int charHeight;
    public int instanceId;
    public int color;
    public int shadowColor;
    public int spaceWidth;
    public boolean shadowEnabled;
    /**
     * Space advance used when GameConfig.altFontWidths is set.
     */
    public byte altSpaceWidth = 0;
    private boolean loaded = false;

    public BitmapFont() {
        ++instanceCount;
        instanceId = instanceCount;
    }

    /**
     * Reads the glyphs from bytes (big-endian): u16 count and that many chars (u16 each), u8 bits
     * per pixel (1, 2 or 4), u8 charHeight, u8 spaceWidth, u8 altSpaceWidth, then per glyph u8
     * width, u8 alternative width and its pixels, row by row, packed from the low bits of each
     * byte up (value 0 transparent, 1 the main colour, higher the shadow).
     */
    public void load(byte[] data, int offset) throws java.io.IOException {
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(data, offset, data.length - offset));
        char[] chars = new char[in.readUnsignedShort()];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = in.readChar();
        }
        charSet = new String(chars);
        int bits = in.readUnsignedByte();
        // Example for 2 bits per pixel: bitShift 1, rowShift 2 (four pixels per byte), colMask 3,
        // bitMask 3.
        bitShift = Integer.numberOfTrailingZeros(bits);
        rowShift = 3 - bitShift;
        colMask = (1 << rowShift) - 1;
        bitMask = (1 << bits) - 1;
        charHeight = in.readUnsignedByte();
        spaceWidth = in.readUnsignedByte();
        altSpaceWidth = in.readByte();
        glyphWidths = new byte[chars.length];
        altWidths = new byte[chars.length];
        glyphOffsets = new int[chars.length];
        java.io.ByteArrayOutputStream packed = new java.io.ByteArrayOutputStream();
        int maxWidth = 0;
        for (int i = 0; i < chars.length; i++) {
            glyphWidths[i] = in.readByte();
            altWidths[i] = in.readByte();
            maxWidth = Math.max(maxWidth, glyphWidths[i]);
            glyphOffsets[i] = packed.size();
            // Rounds the pixel count up to whole bytes: width 5 and height 9 at 2 bits gives (45 +
            // 3) >> 2 = 12 bytes.
            byte[] glyph = new byte[(glyphWidths[i] * charHeight + colMask) >> rowShift];
            in.readFully(glyph);
            packed.write(glyph);
        }
        glyphBits = packed.toByteArray();
        pixelBuffer = new int[maxWidth * charHeight];
        // Later loads reuse the arrays already allocated.
        if (cacheSize > 0 && glyphCache == null) {
            glyphCache = new Bitmap2[cacheSize];
            cachedKeys = new int[cacheSize];
            cachedChars = new String(new char[cacheSize]);
        }
        loaded = true;
    }

    /**
     * Draws from the shared cache, first rendering and storing the glyph when no slot holds this
     * char with this font's key.
     */
    private int drawCachedChar(Graphics graphics, char ch, int x, int y) {
        if (!loaded) {
            if (GameConfig.debugFontError) {
                GameCanvas.log("ERROR: Not load data bitmap font yet");
            }

            return 0;
        } else {
            int glyph = indexOfChar(ch);
            if (glyph == -1) {
                return 0;
            } else {
                int width = glyphWidths[glyph];
                // indexOf only finds the first slot with this char, which another font or seed may
                // have filled, so the loop below checks later occurrences.
                int slot = cachedChars.indexOf(ch);
                // cache key combines the color seed with this font instance
                int key = colorSeed | instanceId << 8;
                if (slot >= 0 && cachedKeys[slot] != key) {
                    // Moves through every further slot holding ch until one matches the key;
                    // running past the end or finding none leaves slot at -1.
                    while(true) {
                        boolean notFound = false;
                        if (slot >= 0 && slot < cacheSize) {
                            // With no later occurrence slot turns negative, and the next pass ends
                            // the search.
                            if ((slot = cachedChars.indexOf(ch, slot)) < 0) {
                                continue;
                            }

                            if (cachedKeys[slot] != key) {
                                ++slot;
                                continue;
                            }
                        } else {
                            notFound = true;
                        }

                        if (notFound) {
                            slot = -1;
                        }
                        break;
                    }
                }

                if (slot < 0) {
                    // replace the next cache slot in round-robin order
                    cacheIndex = (cacheIndex + 1) % cacheSize;
                    // Strings are immutable, so the slot's char is replaced by rebuilding
                    // cachedChars.
                    StringBuffer buffer = new StringBuffer(cachedChars);
                    buffer.setCharAt(cacheIndex, ch);
                    cachedChars = buffer.toString();
                    cachedKeys[cacheIndex] = key;
                    // The current color and shadowColor are baked into the cached image.
                    renderGlyph(glyph, pixelBuffer);
                    Bitmap2 image;
                    try {
                        image = GameCanvas.createImage(pixelBuffer, width, charHeight, true);
                        glyphCache[cacheIndex] = image;
                    } catch (Exception ignored) {
                    }

                    graphics.drawImage(glyphCache[cacheIndex], x, y, 0);
                } else {
                    graphics.drawImage(glyphCache[slot], x, y, 0);
                }

                // Advance is the alternative width when GameConfig.altFontWidths is set, else the
                // drawn width; the other renderers return the same.
                return GameConfig.altFontWidths ? altWidths[glyph] : width;
            }
        }
    }

    // unpacks the glyph's packed pixel bits into ARGB values
    private void renderGlyph(int glyph, int[] pixels) {
        // Pixels are numbered row by row, index = row * width + column, and walked from last to
        // first.
        int index = charHeight * glyphWidths[glyph];
        if (pixels == null) {
            pixels = new int[index];
        }

        while (--index >= 0) {
            int byteIndex = index >> rowShift;
            int shift = (index & colMask) << bitShift;
            // Example at 2 bits per pixel: pixel 6 reads byte 1 of the glyph, bits 4 and 5; stored
            // 1 gives value 0 (main colour), stored 2 or 3 gives the shadow, stored 0 gives -1
            // (transparent).
            int value = (glyphBits[byteIndex + glyphOffsets[glyph]] >> shift & bitMask) - 1;
            if (value == 0) {
                pixels[index] = color | 0xf000000;
                continue;
            }

            // With shadows off, values above 0 fall through to transparent.
            if (shadowEnabled && value > 0) {
                pixels[index] = shadowColor | 0xf000000;
                continue;
            }

            pixels[index] = 0;
        }

    }

    private int indexOfChar(char ch) {
        return charSet.indexOf(ch);
    }

    /**
     * Unpacks into pixelBuffer and blits it with the glyph width as scanline length.
     */
    private int drawGlyph(Graphics graphics, char ch, int x, int y) {
        if (!loaded) {
            if (GameConfig.debugFontError) {
                GameCanvas.log("ERROR: Not load data bitmap font yet");
            }

            return 0;
        } else {
            int glyph = indexOfChar(ch);
            if (glyph == -1) {
                return 0;
            } else {
                renderGlyph(glyph, pixelBuffer);
                int width = glyphWidths[glyph];
                GameCanvas.drawRgb(graphics, pixelBuffer, 0, width, x, y, width, charHeight, true);
                return GameConfig.altFontWidths ? altWidths[glyph] : width;
            }
        }
    }

    /**
     * Plots each opaque pixel as a one-pixel line and restores the caller's colour afterwards; y
     * is moved locally per row.
     */
    private int drawGlyphPixels(Graphics graphics, char ch, int x, int y) {
        if (!loaded) {
            if (GameConfig.debugFontError) {
                GameCanvas.log("ERROR: Not load data bitmap font yet");
            }

            return 0;
        } else {
            int glyph = indexOfChar(ch);
            if (glyph == -1) {
                return 0;
            } else {
                int width = glyphWidths[glyph];
                int pixelCount = charHeight * width;
                int previousColor = graphics.getColor();
                graphics.setColor(color);
                int px = x;
                for (int i = 0; i < pixelCount; i++) {
                    int byteIndex = i >> rowShift;
                    int shift = (colMask & i) << bitShift;
                    int value = (glyphBits[byteIndex + glyphOffsets[glyph]] >> shift & bitMask) - 1;
                    if (value == 0) {
                        graphics.drawLine(px, y, px, y);
                    } else if (shadowEnabled && value > 0) {
                        graphics.setColor(shadowColor);
                        graphics.drawLine(px, y, px, y);
                        graphics.setColor(color);
                    }

                    px++;
                    // After width pixels the column wraps back to x on the next row, matching
                    // renderGlyph's row-major order.
                    if (px - x >= width) {
                        y++;
                        px = x;
                    }
                }

                graphics.setColor(previousColor);
                return GameConfig.altFontWidths ? altWidths[glyph] : width;
            }
        }
    }

    /**
     * Space and Sprite.ZERO_WIDTH_CHAR only return an advance; the cache needs
     * GameConfig.useGlyphCache, cacheSize above zero and colorSeed not negative, otherwise
     * GameConfig.usePixelDraw picks per-pixel lines over the blit.
     */
    public int drawChar(Graphics graphics, char ch, int x, int y) {
        return ch == ' ' ? (GameConfig.altFontWidths ? altSpaceWidth : spaceWidth) : (ch == Sprite.ZERO_WIDTH_CHAR ? 0 : (GameConfig.useGlyphCache && cacheSize > 0 && colorSeed >= 0 ? drawCachedChar(graphics, ch, x, y) : (GameConfig.usePixelDraw ? drawGlyphPixels(graphics, ch, x, y) : drawGlyph(graphics, ch, x, y))));
    }

    /**
     * Same advance rules as drawChar without drawing; chars missing from the font give 0.
     */
    public int charAdvance(char ch) {
        if (ch == ' ') {
            return GameConfig.altFontWidths ? altSpaceWidth : spaceWidth;
        } else if (ch == Sprite.ZERO_WIDTH_CHAR) {
            return 0;
        } else {
            int glyph = indexOfChar(ch);
            if (glyph == -1) {
                return 0;
            } else {
                return GameConfig.altFontWidths ? altWidths[glyph] : glyphWidths[glyph];
            }
        }
    }

    public void setColor(int rgb) {
        // Forces full alpha so the colour is opaque.
        color = rgb | 0xff000000;
    }

    public void setShadowColor(int rgb) {
        // Shadow pixels are drawn from here on; no method here turns shadowEnabled off again.
        shadowEnabled = true;
        shadowColor = rgb | 0xff000000;
    }

    public void setColorSeed(int colorSeed) {
        this.colorSeed = colorSeed;
    }

    public int getCharHeight() {
        return charHeight;
    }
}
