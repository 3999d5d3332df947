/*
 * Draws onto a 40 by 40 Bitmap2 through its Graphics and checks the pixels: anchors for images and
 * text, outline extents, translation and clipping, alpha blending and ARGB round trips. The box
 * helper reports the inclusive bounds of the non-zero pixels and then erases the image, so each
 * check sees only the draw before it.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {

	private final Bitmap2 img = Bitmap2.create(40, 40);
	private final Graphics g = img.getGraphics();

	private int pixel(int x, int y) {
		int[] p = new int[1];
		img.getRGB(p, 0, 1, x, y, 1, 1);
		return p[0];
	}

	/** {left, top, right, bottom} of the drawn pixels, inclusive; clears the image. */
	private int[] box() {
		int[] b = {40, 40, -1, -1};
		for (int y = 0; y < 40; y++)
			for (int x = 0; x < 40; x++)
				if (pixel(x, y) != 0) {
					b[0] = Math.min(b[0], x); b[1] = Math.min(b[1], y);
					b[2] = Math.max(b[2], x); b[3] = Math.max(b[3], y);
				}
		img.image.eraseColor(0);
		return b;
	}

	@Test
	public void imagesAndStringsArePlacedByAnchor() {
		Bitmap2 dot = Bitmap2.create(4, 2);
		dot.getGraphics().setColor(0xFFFFFF);
		dot.getGraphics().fillRect(0, 0, 4, 2);
		g.drawImage(dot, 10, 10, 0);
		assertArrayEquals(new int[] {10, 10, 13, 11}, box());
		// Anchor 1 centres across and 2 centres down: the 4 by 2 dot at (10, 10) covers 8..11 and
		// 9..10, while 8 | 32 puts its right and bottom edges there, covering 6..9 and 8..9.
		g.drawImage(dot, 10, 10, 1 | 2);
		assertArrayEquals(new int[] {8, 9, 11, 10}, box());
		g.drawImage(dot, 10, 10, 8 | 32);
		assertArrayEquals(new int[] {6, 8, 9, 9}, box());

		// "H" stands on the baseline: its lowest ink row is the one above it.
		g.setColor(0xFFFFFF);
		int height = g.getFont().getHeight(), ascent = g.getFont().getBaselinePosition();
		g.drawString("H", 20, 10, 0);
		int[] ink = box();
		// With anchor 0 the baseline lies ascent below the top, at 10 + ascent; with 8 | 32 the
		// text box ends at 30, putting the baseline at 30 - height + ascent.
		assertEquals(10 + ascent - 1, ink[3]);
		assertTrue(ink[0] >= 20);
		g.drawString("H", 20, 30, 8 | 32);
		ink = box();
		assertEquals(30 - height + ascent - 1, ink[3]);
		assertTrue(ink[2] < 20 && ink[2] > 15);
		g.drawString("H", 20, 30, 1 | 64);
		ink = box();
		assertEquals(29, ink[3]);
		assertEquals(20, (ink[0] + ink[2] + 1) / 2, 1);
	}

	@Test
	public void outlinesCoverTheirEndPoints() {
		g.setColor(0xFFFFFF);
		g.drawLine(7, 9, 7, 9);
		assertArrayEquals(new int[] {7, 9, 7, 9}, box());
		g.drawRect(2, 3, 10, 5);
		// Outlines include the far edge: a width of 10 from x 2 reaches 12, and a height of 5 from
		// y 3 reaches 8.
		assertArrayEquals(new int[] {2, 3, 12, 8}, box());
		g.drawArc(10, 10, 20, 20, 0, 90);
		int[] arc = box();
		// The arc from 0 to 90 degrees is the top right quarter of the 20 by 20 box at (10, 10): x
		// 20..30, y 10..20.
		assertEquals(20, arc[0], 1);
		assertEquals(10, arc[1], 1);
		assertEquals(30, arc[2], 1);
		assertEquals(20, arc[3], 1);
	}

	@Test
	public void translateMovesDrawingAndClipIsKeptInTranslatedCoordinates() {
		g.translate(5, 6);
		g.setClip(0, 0, 10, 10);
		g.clipRect(-3, 2, 7, 20);
		// The clip is set in translated coordinates and intersected: x -3..4 with 0..10 gives
		// 0..4, y 2..22 with 0..10 gives 2..10; the fill then lands shifted by (5, 6).
		assertArrayEquals(new int[] {0, 2, 4, 8}, new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
		g.setColor(0xFFFFFF);
		g.fillRect(-20, -20, 100, 100);
		assertArrayEquals(new int[] {5, 8, 8, 15}, box());
		g.translate(-5, -6);
		assertEquals(5, g.getClipX());
		g.setClip(0, 0, 40, 40);
		g.fillRect(-20, -20, 100, 100);
		assertArrayEquals(new int[] {0, 0, 39, 39}, box());
		assertSame(g, img.getGraphics());
	}

	@Test
	public void colourAlphaBlendsAndPlainRgbIsOpaque() {
		g.setColor(255);
		g.fillRect(0, 0, 2, 2);
		assertEquals(0xFF0000FF, pixel(0, 0));
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 2, 2);
		g.setColor(0x88000000);
		g.fillRect(0, 0, 1, 2);
		// Black at alpha 0x88 over white leaves blue at 255 * (255 - 0x88) / 255 = 0x77 with the
		// pixel opaque, while colour 255, which has no alpha byte, drew opaque blue.
		assertEquals(0x77, pixel(0, 0) & 0xFF);
		assertEquals(0xFF, pixel(0, 0) >>> 24);
		assertEquals(0xFFFFFFFF, pixel(1, 0));
		g.setColor(0x12, 0x34, 0x56);
		assertEquals(0xFF123456, g.getColor());
	}

	@Test
	public void rgbDataRoundTrips() {
		int[] argb = {0xFF102030, 0x80FF0000, 0x00000000, 0xFF00FF00, 0, 0};
		// Scan length 2 reads the first four values as two rows of two placed at (3, 4); the last
		// two values are not drawn.
		g.drawRGB(argb, 0, 2, 3, 4, 2, 2, true);
		int[] back = new int[4];
		img.getRGB(back, 0, 2, 3, 4, 2, 2);
		assertEquals(0xFF102030, back[0]);
		assertEquals(0x80, back[1] >>> 24);
		assertEquals(0, back[2]);
		assertEquals(0xFF00FF00, back[3]);
		g.drawRGB(new int[] {0x00ABCDEF}, 0, 1, 0, 0, 1, 1, false);
		assertEquals(0xFFABCDEF, pixel(0, 0));
		Bitmap2 rgb = Bitmap2.createRGBImage(argb, 2, 2, true);
		rgb.getRGB(back, 0, 2, 0, 0, 2, 2);
		assertEquals(0xFF102030, back[0]);
		assertEquals(0, back[2]);
	}
}
