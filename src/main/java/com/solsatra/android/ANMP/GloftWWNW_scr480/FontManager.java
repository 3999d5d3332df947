/*
 * Provides one lazily built font that styles a Paint and reports the line height and ascent that
 * Graphics uses to place text. Eight typefaces are made once in a static block, indexed by a
 * monospace bit (4) plus a two-bit style. styleFlags keeps the style bits each typeface lacks, so
 * applyStyle can fake them. The single instance uses flags, face and size 0.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import android.graphics.Paint;
import android.graphics.Typeface;

public class FontManager  {
	  private static final float[] textSizes;

	  static {
	    textSizes = new float[3];
	    textSizes[0] = 14.0F;
	    textSizes[1] = 11.0F;
	    textSizes[2] = 18.0F;
	  }
	  private static FontManager instance = null;
	  private static Typeface[] typefaces;
	  private static byte[] styleFlags;
	  static Paint paint;
	  private byte fontFlags;
	  private byte fontFace;
	  private byte fontSize;
	  private byte lineSpacing;
	  
	  private byte ascent;

	  private FontManager(int fontFlags, int fontFace, int fontSize) {
	    this.fontFlags = (byte)fontFlags;
	    this.fontFace = (byte)fontFace;
	    this.fontSize = (byte)fontSize;
	    synchronized(paint) {
	      Paint localPaint = createPaint();
	      // Android reports ascent as negative, so j - i is the full line height and -i the
	      // distance from the top of the line down to the baseline.
	      int i = Math.round(localPaint.ascent());
	      int j = Math.round(localPaint.descent());
	      this.lineSpacing = (byte)(j - i);
	      this.ascent = (byte)(-i);
	    }
	  }

	  public static FontManager getInstance() {
	    return createInstance();
	  }

	  private static FontManager createInstance() {
	    if (instance == null) {
	      instance = new FontManager(0, 0, 0);
	    }
	    return instance;
	  }

	  public int getHeight() {
	    return lineSpacing;
	  }

	  // Distance from the top of a line to the baseline; Graphics places text anchored at TOP or BOTTOM with it.
	  int getBaselinePosition() {
	    return ascent;
	  }

	  private Paint createPaint() {
	    return applyStyle(paint);
	  }

	  public Paint applyStyle(Paint p) {
	    // 0x20 shifted right by 3 is 4, which picks a monospace entry; the low two bits of
	    // fontFace add bold (1) and italic (2), so n runs from 0 to 7.
	    int n = (fontFlags & 0x20) >> 3 | fontFace & 
	      3;
	    byte style = styleFlags[n];
	    p.setTypeface(typefaces[n]);
	    // A fontSize of 0 gives 14, 8 gives 11 and 16 gives 18; 24 or above runs past the end of
	    // textSizes.
	    p.setTextSize(textSizes[(fontSize >> 3)]);
	    p.setFakeBoldText((style & 1) != 0);
	    p
	      .setTextSkewX((style & 2) != 0 ? 
	      0.25F : 0.0F);
	    return p;
	  }

	  static {
	    String name = null;
	    typefaces = new Typeface[8];
	    styleFlags = new byte[8];
	    int i = 0;
	    while (i < typefaces.length) {
	      if ((i & 4) != 0)
	        name = "monospace";
	      typefaces[i] = Typeface.create(name, i & 3);
	      // XOR with all ones is a bitwise NOT, so this keeps the requested style bits the created
	      // typeface lacks; bit 1 then turns on fake bold and bit 2 turns on skew.
	      styleFlags[i] = (byte)((i & 3) & 
	        (typefaces[i].getStyle() ^ 0xFFFFFFFF));

	      i += 1;
	    }
	    paint = new Paint();
	    paint.setAntiAlias(true);
	  }
	}
