/*
 * Tests a sprite loaded from a hand-built byte stream, and the helpers around it: frame drawing
 * with flips, the timed Sprite2 player, a cached tile layer, wrapped text, pixel-array transforms
 * and a 2-bit BitmapFont. Each test draws into one 40x40 Bitmap2 and reads pixels back to compare
 * with the palette colours. Sprite2 viewport and layer state is static, and the player test sets
 * GameCanvas.graphics, so these settings outlast a single test.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteTest {

	static final int A = 0xFFFF0000, B = 0xFF00FF00, C = 0xFF0000FF;
	/**
	 * JUnit builds a new instance per test, so each test starts with its own blank image.
	 */
	private final Bitmap2 img = Bitmap2.create(40, 40);
	private final Graphics g = img.getGraphics();

	/**
	 * Module 0: 2x2 {A, B / C, clear}; module 1: 2x2 of C. Frame 0 puts module 0 at (1, 2),
	 * frame 1 module 1 at (0, 0). Animation 0: frame 0 for 1 tick, then frame 1 at (5, 0) for 2.
	 */
	static Sprite sprite() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] {9, 9}); // skipped by the offset
		out.writeByte(1);
		out.writeShort(4);
		// Palette entry 0 is fully transparent, so module pixel index 0 draws nothing.
		for (int c : new int[] {0, A, B, C}) out.writeInt(c);
		out.writeShort(2);
		// Module pixel bytes index the palette row by row: 1, 2, 3, 0 give A, B, C and clear, as
		// the note above says.
		out.writeShort(2); out.writeShort(2); out.write(new byte[] {1, 2, 3, 0});
		out.writeShort(2); out.writeShort(2); out.write(new byte[] {3, 3, 3, 3});
		out.writeShort(2);
		for (int[] f : new int[][] {{1, 2, 0, 1, 2}, {0, 0, 1, 0, 0}}) {
			out.writeShort(f[0]); out.writeShort(f[1]); out.writeShort(2); out.writeShort(2);
			// f[2], f[3] and f[4] are the module index and its x and y inside the frame, e.g.
			// module 0 at (1, 2) for frame 0.
			out.writeByte(1); out.writeShort(f[2]); out.writeShort(f[3]); out.writeShort(f[4]); out.writeByte(0);
		}
		out.writeShort(2);
		out.write(new byte[] {0, 1, 0, 0, 0, 0, 0});
		out.write(new byte[] {1, 2, 0, 5, 0, 0, 0});
		out.writeShort(1);
		out.writeByte(2);
		Sprite s = new Sprite();
		s.load(bytes.toByteArray(), 2);
		return s;
	}

	private int[] block(int x, int y) {
		int[] p = new int[4];
		// Stride 2 returns the 2x2 block row-major: top-left, top-right, bottom-left,
		// bottom-right.
		img.getRGB(p, 0, 2, x, y, 2, 2);
		return p;
	}

	@Test
	public void framesDrawAboutTheirAnchorWithEachFlip() throws IOException {
		Sprite s = sprite();
		// Each row is {x, y, four block pixels}; bit 1 mirrors horizontally and bit 2 vertically
		// about the anchor, e.g. flags 1 gives x = 10 - (1 + 2) = 7.
		int[][] expected = {{11, 12, A, B, C, 0}, {7, 12, B, A, 0, C}, {11, 6, C, 0, A, B}, {7, 6, 0, C, B, A}};
		for (int flags = 0; flags < 4; flags++) {
			// Clearing between passes keeps an earlier flip's pixels out of the next block read.
			img.image.eraseColor(0);
			s.paintFrame(g, 0, 10, 10, flags);
			int[] e = expected[flags];
			assertArrayEquals("flags " + flags, new int[] {e[2], e[3], e[4], e[5]}, block(e[0], e[1]));
		}
	}

	@Test
	public void playerAdvancesByTimeLoopsAndFinishes() throws IOException {
		Sprite2 p = new Sprite2(sprite(), 10, 10);
		p.setAnim(0, 2);
		p.update(Sprite2.TICK_MS - 1);
		assertEquals(0, p.getFrame());
		p.update(1);
		// Setting the animation already playing keeps its position, so the current frame stays 1.
		p.setAnim(0, 2);
		assertEquals(1, p.getCurrentFrame());
		// Two ticks finish frame 1 and wrap to frame 0; with 2 as the second argument one pass
		// remains.
		p.update(2 * Sprite2.TICK_MS);
		assertEquals(0, p.getFrame());
		assertFalse(p.isFinished());
		// One tick on frame 0 plus two on frame 1 end the last pass; the player then stays on
		// frame 1.
		p.update(3 * Sprite2.TICK_MS);
		assertTrue(p.isFinished());
		assertEquals(1, p.getFrame());
		GameCanvas.graphics = g;
		p.draw();
		// Frame 1's 2x2 C module lands at the anchor plus the step's x offset: 10 + 5 = 15.
		assertArrayEquals(new int[] {C, C, C, C}, block(15, 10));
		p.setAnim(0, -1);
		p.setMode(2);
		p.draw();
		// Mode 2 gives the same pixels as flags 1 in the frame test above.
		assertArrayEquals(new int[] {B, A, 0, C}, block(7, 12));
		p.update(100 * Sprite2.TICK_MS);
		assertFalse(p.isFinished());
	}

	@Test
	public void tileLayerRedrawsDirtyStampsAndScrolls() throws IOException {
		Sprite s = sprite();
		Sprite2.setViewport(4, 2, 2, 2);
		Sprite2.initLayer(0, new byte[] {2, 0, 1, 0}, new byte[] {1, (byte) 255}, new byte[2], s, 0, 4, 0, 0);
		Bitmap2 layer = Sprite2.getLayerImage(0);
		int[] row = new int[4];
		layer.getRGB(row, 0, 4, 0, 0, 4, 1);
		assertArrayEquals(new int[] {C, C, 0, 0}, row);
		// Passing true writes frame 1 into the cached layer image itself, filling columns 2 and 3.
		Sprite2.drawFrame(0, s, 1, 2, 0, 0, true);
		layer.getRGB(row, 0, 4, 0, 0, 4, 1);
		assertArrayEquals(new int[] {C, C, C, C}, row);
		Sprite2.updateLayer(0);
		Sprite2.setViewOffset(0, 1, 0);
		Sprite2.drawLayer(g, 0, 0, 0);
		img.getRGB(row, 0, 4, 0, 0, 4, 1);
		assertArrayEquals(new int[] {C, 0, 0, 0}, row);
	}

	@Test
	public void textWrapsAtSpacesAndDrawsLineByLine() throws IOException {
		Sprite font = sprite(); // ' ' is frame 0, '!' frame 1: both 2 wide; lines 2 high, 2 apart
		short[] lines = font.wrapText("!! !", 4);
		// Read as a count of 2, then start/end pairs 0–2 and 3–4; the space at index 2 begins
		// neither line.
		assertArrayEquals(new short[] {2, 0, 2, 3, 4}, java.util.Arrays.copyOf(lines, 5));
		font.drawWrapped(g, "!! !", lines, 20, 20, 0, -1, 1);
		int[] p = new int[6];
		img.getRGB(p, 0, 1, 18, 20, 1, 6);
		assertArrayEquals(new int[] {C, C, 0, 0, 0, 0}, p);
		img.getRGB(p, 0, 1, 19, 20, 1, 6);
		assertArrayEquals(new int[] {C, C, 0, 0, C, C}, p);
	}

	@Test
	public void transformMirrorsAndTransposes() {
		int[] src = {1, 2, 3, 4, 5, 6}; // 3 wide, 2 high
		assertArrayEquals(new int[] {3, 2, 1, 6, 5, 4}, Sprite.transform(src, 3, 2, 1, null));
		assertArrayEquals(new int[] {4, 5, 6, 1, 2, 3}, Sprite.transform(src, 3, 2, 2, null));
		// For flag 4 the size is passed as 2 by 3, and the output is the transpose: 1, 4 / 2, 5 /
		// 3, 6.
		assertArrayEquals(new int[] {1, 4, 2, 5, 3, 6}, Sprite.transform(src, 2, 3, 4, null));
	}

	/** A 2-bit font of 'A' (2x2: main colour, transparent / shadow, main) and 'B' (1x2 of main). */
	@Test
	public void bitmapFontMeasuresAndDrawsAString() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(2); out.writeChar('A'); out.writeChar('B');
		out.write(new byte[] {2, 2, 3, 3});
		// 2-bit codes are read from the low bits: 01, 00, 10, 01 give main, clear, shadow, main.
		out.write(new byte[] {2, 3, 0b01_10_00_01});
		out.write(new byte[] {1, 2, 0b0101});
		BitmapFont font = new BitmapFont();
		font.load(bytes.toByteArray(), 0);
		font.setColor(0xFF0000);
		font.setShadowColor(0x0000FF);
		int x = 1;
		for (char ch : "A B?".toCharArray()) {
			x += font.drawChar(g, ch, x, 1);
		}
		// The measured advances match what drawChar returned, including the space and '?', which
		// the font lacks.
		assertEquals(x - 1, font.charAdvance('A') + font.charAdvance(' ') + font.charAdvance('B') + font.charAdvance('?'));
		assertEquals(1 + 2 + 3 + 1, x);
		assertArrayEquals(new int[] {A, 0, C, A}, block(1, 1));
		assertArrayEquals(new int[] {A, 0, A, 0}, block(6, 1));
	}
}
