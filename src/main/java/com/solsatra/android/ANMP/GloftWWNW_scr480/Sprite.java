package com.solsatra.android.ANMP.GloftWWNW_scr480;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Sprite data: modules (pictures), frames (modules placed about an anchor), animation frames and
 * animations, palettes. It is also the bitmap font: frame c - 32 draws char c; frame 0 (the
 * space) has no modules, its box width is the space's advance, its height the line height and its
 * y the spacing between lines.
 *
 * load(byte[], int) reads, big-endian:
 *   u8 palettes, u16 colours per palette, then every palette's colours as ARGB ints;
 *   u16 modules, each: u16 w, u16 h, w*h colour indices (u8, row by row);
 *   u16 frames, each: s16 x, s16 y, u16 w, u16 h (its box from the anchor), u8 n,
 *       n * (u16 module, s16 x, s16 y, u8 flags);
 *   u16 animation frames, each: u8 frame, u8 time (ticks), s16 x, s16 y, u8 flags;
 *   u16 animations, each: u8 number of animation frames (the animations take them in order).
 * Flags: bit 0 mirrors horizontally, bit 1 vertically, about the anchor.
 */
public class Sprite {

	public static final char ZERO_WIDTH_CHAR = '\u200B';

	/** Scratch for the engine's pixel effects: screenWidth/screenHeight bound scaled drawing. */
	public static int screenWidth = 480;
	public static int screenHeight = 320;
	public static int[] lineBuffer = new int[2];
	private static int[] tempBuffer;
	private static int[] outputBuffer;

	public short[] animFrameStart;
	public byte[] frameModules;
	public byte[] frameFlags;
	private byte[] frameTimes;
	private short[] slotX;
	private short[] slotY;
	private short[] boxes;
	private short[][] frameRefs;
	private short[] moduleW;
	private short[] moduleH;
	private byte[][] pixels;
	private int[][] palettes;
	private Bitmap2[][] images;
	private int palette;

	public void load(byte[] data, int offset) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, offset, data.length - offset));
		try {
			palettes = new int[in.readUnsignedByte()][in.readUnsignedShort()];
			for (int[] colours : palettes) {
				for (int i = 0; i < colours.length; i++) {
					colours[i] = in.readInt();
				}
			}
			int n = in.readUnsignedShort();
			moduleW = new short[n];
			moduleH = new short[n];
			pixels = new byte[n][];
			for (int m = 0; m < n; m++) {
				moduleW[m] = in.readShort();
				moduleH[m] = in.readShort();
				in.readFully(pixels[m] = new byte[moduleW[m] * moduleH[m]]);
			}
			n = in.readUnsignedShort();
			boxes = new short[n * 4];
			frameRefs = new short[n][];
			for (int f = 0; f < n; f++) {
				for (int i = 0; i < 4; i++) {
					boxes[f * 4 + i] = in.readShort();
				}
				short[] refs = frameRefs[f] = new short[in.readUnsignedByte() * 4];
				for (int i = 0; i < refs.length; i += 4) {
					refs[i] = in.readShort();
					refs[i + 1] = in.readShort();
					refs[i + 2] = in.readShort();
					refs[i + 3] = (short) in.readUnsignedByte();
				}
			}
			n = in.readUnsignedShort();
			frameModules = new byte[n];
			frameTimes = new byte[n];
			slotX = new short[n];
			slotY = new short[n];
			frameFlags = new byte[n];
			for (int s = 0; s < n; s++) {
				frameModules[s] = in.readByte();
				frameTimes[s] = in.readByte();
				slotX[s] = in.readShort();
				slotY[s] = in.readShort();
				frameFlags[s] = in.readByte();
			}
			animFrameStart = new short[in.readUnsignedShort() + 1];
			for (int a = 1; a < animFrameStart.length; a++) {
				animFrameStart[a] = (short) (animFrameStart[a - 1] + in.readUnsignedByte());
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("bad sprite data", e);
		}
		images = new Bitmap2[palettes.length][];
	}

	/** Shares the modules, palettes and images of another sprite. */
	public void shareImages(Sprite other) {
		moduleW = other.moduleW;
		moduleH = other.moduleH;
		pixels = other.pixels;
		palettes = other.palettes;
		images = other.images;
	}

	private Bitmap2 image(int pal, int m) {
		if (images == null) {
			return null;
		}
		Bitmap2[] row = images[pal];
		if (row == null) {
			row = images[pal] = new Bitmap2[moduleW.length];
		}
		if (row[m] == null && pixels != null && moduleW[m] > 0 && moduleH[m] > 0) {
			int[] argb = new int[moduleW[m] * moduleH[m]];
			for (int i = 0; i < argb.length; i++) {
				argb[i] = palettes[pal][pixels[m][i] & 0xFF];
			}
			row[m] = Bitmap2.createRGBImage(argb, moduleW[m], moduleH[m], true);
		}
		return row[m];
	}

	/** Builds the module images of a palette now rather than at their first drawing. */
	public void buildCache(int pal) {
		for (int m = 0; m < moduleW.length; m++) {
			image(pal, m);
		}
	}

	/** Makes the glyphs of the current palette ready. */
	public void activate() {
		buildCache(palette);
	}

	/** Drops the pixel data; the images built so far stay. */
	public void releaseData() {
		pixels = null;
	}

	/** Drops the images of one palette; they are built again when needed. */
	public void reset(int pal) {
		if (images != null) {
			images[pal] = null;
		}
	}

	public void unload() {
		images = null;
		pixels = null;
	}

	public int getPalette() {
		return palette;
	}

	public void setPalette(int pal) {
		palette = pal;
	}

	/** Replaces palette 0 by colours given as 0xARGB with four bits each. */
	public void setPalette(short[] colours) {
		int[] argb = palettes[0] = new int[colours.length];
		for (int i = 0; i < argb.length; i++) {
			for (int shift = 0; shift < 16; shift += 4) {
				argb[i] |= (colours[i] >> shift & 0xF) * 0x11 << shift * 2;
			}
		}
		reset(0);
	}

	public int getPaletteCount() {
		return palettes.length;
	}

	public void setPaletteColor(int pal, int index, int argb) {
		palettes[pal][index] = argb;
		reset(pal);
	}

	public int getFrameCount() {
		return frameRefs.length;
	}

	public int getAnimCount() {
		return animFrameStart.length - 1;
	}

	public int getFrameCount(int anim) {
		return animFrameStart[anim + 1] - animFrameStart[anim];
	}

	public int getAnimFrame(int anim, int aframe) {
		return frameModules[animFrameStart[anim] + aframe] & 0xFF;
	}

	public int getFrameTime(int anim, int aframe) {
		return frameTimes[animFrameStart[anim] + aframe] & 0xFF;
	}

	/** Offset of animation frame (slot) animFrameStart[anim] + aframe. */
	public int getFrameX(int slot) {
		return slotX[slot];
	}

	public int getFrameY(int slot) {
		return slotY[slot];
	}

	public int getFrameOffsetX(int anim, int aframe) {
		return slotX[animFrameStart[anim] + aframe];
	}

	public int getFrameOffsetY(int anim, int aframe) {
		return slotY[animFrameStart[anim] + aframe];
	}

	/** Frame box: offset from the anchor and size. */
	public int getOffsetX(int frame) {
		return boxes[frame * 4];
	}

	public int getOffsetY(int frame) {
		return boxes[frame * 4 + 1];
	}

	public int getFrameWidth(int frame) {
		return boxes[frame * 4 + 2];
	}

	public int getFrameHeight(int frame) {
		return boxes[frame * 4 + 3];
	}

	public int getModuleWidth(int module) {
		return moduleW[module];
	}

	public int getModuleHeight(int module) {
		return moduleH[module];
	}

	public int getFrameModuleCount(int frame) {
		return frameRefs[frame].length / 4;
	}

	private static void rect(int[] out, int x, int y, int ox, int oy, int w, int h, int flags) {
		out[0] = (flags & 1) != 0 ? x - ox - w : x + ox;
		out[1] = (flags & 2) != 0 ? y - oy - h : y + oy;
		out[2] = out[0] + w;
		out[3] = out[1] + h;
	}

	/** out = {left, top, right, bottom} of the frame box drawn at (x, y). */
	public void getFrameRect(int[] out, int frame, int x, int y, int flags) {
		rect(out, x, y, getOffsetX(frame), getOffsetY(frame), getFrameWidth(frame), getFrameHeight(frame), flags);
	}

	/** out = {left, top, right, bottom} of the frame's module i when the frame is drawn at (x, y). */
	public void getFrameModuleRect(int[] out, int frame, int i, int x, int y, int flags) {
		short[] r = frameRefs[frame];
		rect(out, x, y, r[i * 4 + 1], r[i * 4 + 2], moduleW[r[i * 4]], moduleH[r[i * 4]], flags);
	}

	public void paintFrame(Graphics g, int frame, int x, int y, int flags) {
		short[] r = frameRefs[frame];
		int[] box = new int[4];
		for (int i = 0; i < r.length; i += 4) {
			Bitmap2 img = image(palette, r[i]);
			if (img == null) {
				continue;
			}
			getFrameModuleRect(box, frame, i / 4, x, y, flags);
			int mirror = flags ^ r[i + 3];
			g.canvas.save();
			g.canvas.scale((mirror & 1) != 0 ? -1 : 1, (mirror & 2) != 0 ? -1 : 1, (box[0] + box[2]) / 2f, (box[1] + box[3]) / 2f);
			g.canvas.drawBitmap(img.image, box[0], box[1], null);
			g.canvas.restore();
		}
	}

	/** Draws an animation frame: its frame at (x, y) plus its offset, with its flags and these. */
	public void paintAnimFrame(Graphics g, int anim, int aframe, int x, int y, int flags) {
		int slot = animFrameStart[anim] + aframe;
		paintFrame(g, frameModules[slot] & 0xFF, x + slotX[slot], y + slotY[slot], flags ^ frameFlags[slot]);
	}

	public int getCharWidth(char c) {
		return c == ZERO_WIDTH_CHAR || c < 32 || c - 32 >= frameRefs.length ? 0 : getFrameWidth(c - 32);
	}

	public int getLineHeight() {
		return getFrameHeight(0);
	}

	public int getLineSpacing() {
		return getOffsetY(0);
	}

	/** Anchors as Graphics.drawString: 1 HCENTER, 8 RIGHT, 2 VCENTER, 32 BOTTOM; else top left. */
	public void drawString(Graphics g, String s, int x, int y, int anchor) {
		int w = 0;
		for (int i = 0; i < s.length(); i++) {
			w += getCharWidth(s.charAt(i));
		}
		x -= (anchor & 8) != 0 ? w : (anchor & 1) != 0 ? w / 2 : 0;
		y -= (anchor & 32) != 0 ? getLineHeight() : (anchor & 2) != 0 ? getLineHeight() / 2 : 0;
		for (int i = 0; i < s.length(); i++) {
			int cw = getCharWidth(s.charAt(i));
			if (cw > 0) {
				paintFrame(g, s.charAt(i) - 32, x, y, 0);
			}
			x += cw;
		}
	}

	/**
	 * Breaks the text at spaces and newlines into lines no wider than width (a word wider than
	 * that stands alone). Result: {line count, start, end, start, end, ...}.
	 */
	public short[] wrapText(String s, int width) {
		short[] lines = new short[2 * s.length() + 3];
		int start = 0, space = -1, w = 0;
		for (int i = 0; i <= s.length(); i++) {
			char c = i < s.length() ? s.charAt(i) : '\n';
			if (c == ' ') {
				space = i;
			}
			w += getCharWidth(c);
			if (c == '\n' || w > width && space > start) {
				int end = c == '\n' ? i : space;
				lines[++lines[0] * 2 - 1] = (short) start;
				lines[lines[0] * 2] = (short) end;
				start = end + 1;
				i = end;
				space = -1;
				w = 0;
			}
		}
		return lines;
	}

	/** Draws lines first .. first + count - 1 (count -1: to the end) of a wrapText result. */
	public void drawWrapped(Graphics g, String s, short[] lines, int x, int y, int first, int count, int anchor) {
		int step = getLineHeight() + getLineSpacing();
		int last = count < 0 ? lines[0] : Math.min(lines[0], first + count);
		y -= (anchor & 32) != 0 ? (last - first) * step : (anchor & 2) != 0 ? (last - first) * step / 2 : 0;
		for (int i = first; i < last; i++, y += step) {
			drawString(g, s.substring(lines[2 * i + 1], lines[2 * i + 2]), x, y, anchor & ~(2 | 32));
		}
	}

	/** The engine's shared scratch: screenWidth * screenHeight ints. */
	public static int[] getTempBuffer(int[] unused) {
		if (tempBuffer == null) {
			tempBuffer = new int[screenWidth * screenHeight];
		}
		return tempBuffer;
	}

	/** A second scratch of at least w * h ints, never one of the others. */
	public static int[] getOutputBuffer(int[] pixels, int w, int h) {
		if (outputBuffer == null || outputBuffer.length < w * h) {
			outputBuffer = new int[w * h];
		}
		return outputBuffer;
	}

	/**
	 * Returns the w x h block (the size after the transform) made from src: with bit 4 src is
	 * h wide and w high and is transposed; then bit 1 mirrors it horizontally, bit 2 vertically.
	 */
	public static int[] transform(int[] src, int w, int h, int transform, int[] dst) {
		if (dst == null || dst == src) {
			dst = new int[w * h];
		}
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int sx = (transform & 1) != 0 ? w - 1 - x : x;
				int sy = (transform & 2) != 0 ? h - 1 - y : y;
				dst[y * w + x] = src[(transform & 4) != 0 ? sx * h + sy : sy * w + sx];
			}
		}
		return dst;
	}
}
