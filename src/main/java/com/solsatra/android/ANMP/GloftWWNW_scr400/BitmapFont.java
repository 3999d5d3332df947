/*
 * Draws single characters from a packed bitmap font and returns how far the pen should advance.
 * drawChar is the entry point: spaces and the zero-width character return fixed advances, and
 * other characters are found in charMap and drawn by one of three paths chosen from global flags.
 * Those paths are a shared round-robin bitmap cache, per-pixel drawLine calls, or an RGB blit of
 * the decoded glyph. All three read pixels from glyphData starting at glyphOffsets[idx], and
 * return widths[idx], or altWidths[idx] when alternate widths are on. The cache fields are static,
 * so every instance shares them, and each entry is tagged with the font's instance id.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr400;

public class BitmapFont
{
	public boolean hasShadow;
	/**
	 * Number of shared cache slots; zero turns off the cached path. cachedChars, cacheTags and
	 * cachedBitmaps are indexed by slot and must each hold at least this many entries.
	 */
	public static int cacheSize = 0;
	/**
	 * Slot written most recently; it is advanced before each write, so slots are overwritten in
	 * turn, oldest first.
	 */
	public static int cacheCursor;
	/**
	 * Incremented by each constructor, so instanceId values start at 1 and differ between fonts.
	 */
	private static int instanceCount = 0;
	public static String cachedChars;
	/**
	 * Per-slot tag of cacheKey | instanceId << 8, so the same character from another font or key
	 * gets its own slot.
	 */
	public static int[] cacheTags;
	public static Bitmap2[] cachedBitmaps;
	
	public int instanceId;
	public byte spaceAdvance = 0;
	public int fontColor;
	public int shadowColor;
	public int spaceWidth;
	/**
	 * Number of pixel rows in every glyph: a glyph is widths[idx] pixels across and glyphWidth
	 * rows down, stored row by row.
	 */
	public int glyphWidth;

	private String charMap;
	private int[] glyphOffsets;
	private byte[] widths;
	private byte[] altWidths;
	private byte[] glyphData;
	private int[] glyphBuffer;
	/**
	 * Pixel p sits in byte p >> shiftX at bit offset (p & maskX) << maskShift, and bitMask keeps
	 * that pixel's bits.
	 */
	private int shiftX;
	private int maskX;
	private int bitMask;
	private int maskShift;
	/**
	 * A negative key keeps this font off the cached path.
	 */
	private int cacheKey;
	private boolean loaded = false;

	public BitmapFont()
	{
		BitmapFont.instanceCount++;
		instanceId = BitmapFont.instanceCount;
	}

	private int indexOfChar(char chr)
	{
		return charMap.indexOf(chr);
	}

	private int drawCachedChar(Graphics g, char chr, int x, int y)
	{
		if (!loaded)
		{
			if (GameFlags.bitmapFontMissing)
			{
				GameEngine.log("ERROR: Not load data bitmap font yet");
			}
			return 0;
		}
		int idx = indexOfChar(chr);
		if (idx == -1)
		{
			return 0;
		}
		byte byte0 = widths[idx];
		// First cached occurrence of chr, which may belong to another font or key.
		int i = BitmapFont.cachedChars.indexOf(chr);
		// With instanceId 2 and cacheKey 5 the tag is 5 | 512 = 517.
		int j = cacheKey | instanceId << 8;
		// search the shared cache for this char rendered by this font with the same key
		if (i >= 0 && BitmapFont.cacheTags[i] != j)
		{
			do
			{
				byte flag = 0;
				
				// The loop ends with i at a slot whose tag matches, or with i = -1 once i leaves
				// the slot range or no later occurrence of chr exists.
				if (i < 0 || i >= BitmapFont.cacheSize)
				{
					flag = 1;
				}
				else if ((i = BitmapFont.cachedChars.indexOf(chr, i)) < 0)
				{
					continue;
				}
				else if (BitmapFont.cacheTags[i] != j)
				{
					i++;
					continue;
				}
				
				if (flag != 0)
				{
					i = -1;
				}
				break;
			}
			while (true);
		}
		if (i < 0)
		{
			// not cached: overwrite the next slot in round-robin order
			BitmapFont.cacheCursor = (BitmapFont.cacheCursor + 1) % BitmapFont.cacheSize;
			// The string is rebuilt to replace one character; cachedChars must be at least
			// cacheSize long or setCharAt throws.
			StringBuffer stringbuffer = new StringBuffer(BitmapFont.cachedChars);
			stringbuffer.setCharAt(BitmapFont.cacheCursor, chr);
			BitmapFont.cachedChars = stringbuffer.toString();
			BitmapFont.cacheTags[BitmapFont.cacheCursor] = j;
			decodeGlyph(idx, glyphBuffer);
			try
			{
				BitmapFont.cachedBitmaps[BitmapFont.cacheCursor] = GameEngine.createRgbImage(glyphBuffer, byte0,
						glyphWidth, true);
			}
			catch (Exception exception)
			{
			}
			g.drawImage(BitmapFont.cachedBitmaps[BitmapFont.cacheCursor], x, y, 0);
		}
		else
		{
			g.drawImage(BitmapFont.cachedBitmaps[i], x, y, 0);
		}
		
		
		int width = byte0;
		
		if (GameFlags.useAltWidths)
		{
			width = altWidths[idx];
		}
		
		return width;
	}

	// unpacks the glyph's packed pixels into colour values
	private void decodeGlyph(int idx, int[] abyte0)
	{
		// Pixel count of the glyph, walked from the last pixel down to 0.
		int i = glyphWidth * widths[idx];
		
		int[] array = abyte0 == null ? new int[i] : abyte0;
		
		while (--i >= 0)
		{
			int j = i >> shiftX;
			int k = (maskX & i) << maskShift;
			// For example, with shiftX 2, maskX 3, maskShift 1 and bitMask 3, pixel 5 is read from
			// byte 1 at shift 2.
			int l = (glyphData[j + glyphOffsets[idx]] >> k & bitMask) - 1;
			// A raw value of 1 is ink, 2 or more is shadow only when hasShadow is set, and 0 is
			// transparent.
			if (l == 0)
			{
				array[i] = fontColor | 0xf000000;
			}
			else if (hasShadow && l > 0)
			{
				array[i] = shadowColor | 0xf000000;
			}
			else
			{
				array[i] = 0;
			}
		}
	}

	private int drawGlyphDirect(Graphics g, char chr, int x, int y)
	{
		if (!loaded)
		{
			if (GameFlags.bitmapFontMissing)
			{
				GameEngine.log("ERROR: Not load data bitmap font yet");
			}
			return 0;
		}
		int idx = indexOfChar(chr);
		if (idx == -1)
		{
			return 0;
		}
		decodeGlyph(idx, glyphBuffer);
		byte byte0 = widths[idx];
		GameEngine.drawRgb(g, glyphBuffer, 0, byte0, x, y, byte0, glyphWidth, true, true, 0, -1, true);
		
		int width = byte0;
		
		if (GameFlags.useAltWidths)
		{
			width = altWidths[idx];
		}
		
		return width;
	}

	private int drawGlyphPixels(Graphics g, char chr, int x, int y)
	{
		if (!loaded)
		{
			if (GameFlags.bitmapFontMissing)
			{
				GameEngine.log("ERROR: Not load data bitmap font yet");
			}
			return 0;
		}
		int idx = indexOfChar(chr);
		if (idx == -1)
		{
			return 0;
		}
		byte byte0 = widths[idx];
		int i = glyphWidth * byte0;
		// Saved so the caller's colour is restored once the glyph is drawn.
		int j = g.getColor();
		g.setColor(fontColor);
		int k = x;
		
		// k is the current column; after widths[idx] pixels it returns to x and y moves down one
		// row.
		for (int l = 0; l < i; l++)
		{
			int i1 = l >> shiftX;
			int j1 = (maskX & l) << maskShift;
			int k1 = (glyphData[i1 + glyphOffsets[idx]] >> j1 & bitMask) - 1;
			if (k1 == 0)
			{
				g.drawLine(k, y, k, y);
			}
			else if (hasShadow && k1 > 0)
			{
				// The colour goes back to fontColor straight away so ink pixels need no colour
				// change.
				g.setColor(shadowColor);
				g.drawLine(k, y, k, y);
				g.setColor(fontColor);
			}
			k++;
			if (k - x >= byte0)
			{
				y++;
				k = x;
			}
		}

		g.setColor(j);
		
		int width = byte0;
		
		if (GameFlags.useAltWidths)
		{
			width = altWidths[idx];
		}
		
		return width;
	}

	/**
	 * Gives drawChar's advance without drawing, for a loaded font; an unknown character, or a null
	 * charMap, gives 0.
	 */
	public int getCharAdvance(char chr)
	{
		if (chr == ' ')
		{
			int width = spaceWidth;
			
			if (GameFlags.useAltWidths)
			{
				width = spaceAdvance;
			}
			
			return width;
		}
		if (chr == DataTable.zeroWidthChar)
		{
			return 0;
		}
		int i = charMap == null ? -1 : indexOfChar(chr);
		int width = i == -1 ? 0 : widths[i];
		
		if (GameFlags.useAltWidths && i != -1)
		{
			width = altWidths[i];
		}
		
		return width;
	}

	public int drawChar(Graphics g, char chr, int x, int y)
	{
		if (chr == ' ')
		{
			int width = spaceWidth;
			
			if (GameFlags.useAltWidths)
			{
				width = spaceAdvance;
			}
			
			return width;
		}
		if (chr == DataTable.zeroWidthChar)
		{
			return 0;
		}
		// The cached path takes priority whenever it is allowed; fastGlyphs only decides between
		// the other two.
		if (GameFlags.gameCached && BitmapFont.cacheSize > 0 && cacheKey >= 0)
		{
			return drawCachedChar(g, chr, x, y);
		}
		if (GameFlags.fastGlyphs)
		{
			return drawGlyphPixels(g, chr, x, y);
		}
		return drawGlyphDirect(g, chr, x, y);
	}

	public void setFontColor(int i)
	{
		// The top byte is forced to 0xff, so 0x00ff00 becomes opaque 0xff00ff00.
		fontColor = 0xff000000 | i;
	}

	public void setShadowColor(int i)
	{
		// Setting a shadow colour also turns shadow pixels on.
		hasShadow = true;
		shadowColor = 0xff000000 | i;
	}

	public void setCacheKey(int i)
	{
		cacheKey = i;
	}

	public int getGlyphWidth()
	{
		return glyphWidth;
	}
}
