package com.solsatra.android.ANMP.GloftWWNW_scr480;

import android.graphics.PorterDuff;

/**
 * Animation player: one animation of a Sprite at a screen position. Frame times are in ticks of
 * TICK_MS milliseconds.
 *
 * The statics are the tile layers: pictures of a whole level built from a tile map and a tileset
 * Sprite (in world coordinates), into which frames are stamped, redrawn from the map where marked
 * dirty, and drawn to the screen scrolled by the view offset.
 */
public class Sprite2 {

	static final int TICK_MS = 1000 / GameConfig.fps;

	public int posX;
	public int posY;
	private Sprite sheet;
	private int anim = -1;
	private int frame = -1;
	private int loops;
	private int time;
	private int mode;
	private int palette = -1;
	private boolean finished;

	public Sprite2() {
	}

	public Sprite2(Sprite sheet, int x, int y) {
		this.sheet = sheet;
		setPosition(x, y);
	}

	public void setSheet(Sprite sheet) {
		this.sheet = sheet;
	}

	public Sprite getSheet() {
		return sheet;
	}

	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	/** Starts an animation (-1: none) played loops times; loops -1 repeats it for ever. */
	public void setAnim(int anim, int loops) {
		if (anim == this.anim && !finished) {
			return; // the game sets the running animation again each frame: it plays on
		}
		this.anim = anim;
		this.loops = loops;
		frame = anim < 0 ? -1 : 0;
		time = 0;
		finished = false;
	}

	/** Goes to an animation frame of the current animation. */
	public void setFrame(int aframe) {
		frame = aframe;
		time = 0;
	}

	/** Mode 2 draws the frames mirrored horizontally. */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/** The palette to draw with; -1 (the start) keeps the sheet's current one. */
	public void setAlpha(int palette) {
		this.palette = palette;
	}

	public int getAnimation() {
		return anim;
	}

	/** The current animation frame, -1 without an animation. */
	public int getFrame() {
		return frame;
	}

	/** The frame id the current animation frame shows. */
	public int getCurrentFrame() {
		return anim < 0 ? -1 : sheet.getAnimFrame(anim, frame);
	}

	public int getFrameCount() {
		return sheet.getFrameCount(anim);
	}

	public boolean isFinished() {
		return finished;
	}

	/** Advances by ms milliseconds; a finished animation stays on its last frame, a 0 time holds. */
	public void update(int ms) {
		if (anim < 0 || finished) {
			return;
		}
		time += ms;
		for (int t; (t = sheet.getFrameTime(anim, frame) * TICK_MS) > 0 && time >= t; ) {
			time -= t;
			if (frame + 1 < sheet.getFrameCount(anim)) {
				frame++;
			} else if (loops < 0 || --loops > 0) {
				frame = 0;
			} else {
				finished = true;
				return;
			}
		}
	}

	public void draw() {
		if (sheet == null || anim < 0) {
			return;
		}
		int saved = sheet.getPalette();
		if (palette >= 0) {
			sheet.setPalette(palette);
		}
		sheet.paintAnimFrame(GameCanvas.graphics, anim, frame, posX, posY, (mode & 2) >> 1);
		sheet.setPalette(saved);
	}

	private static final Bitmap2[] layerImage = new Bitmap2[5];
	private static final byte[][] layerTiles = new byte[5][];
	private static final byte[][] layerFlags = new byte[5][];
	private static final Sprite[] layerTileset = new Sprite[5];
	private static final int[][] layerInfo = new int[5][];
	private static final int[][] dirty = new int[5][];
	private static int viewW;
	private static int viewH;
	private static int tileW;
	private static int tileH;
	// layerInfo: columns, tile width, tile height, view x, view y, wrap x, wrap y, dirty count, invalid
	private static final int COLS = 0, TW = 1, TH = 2, VX = 3, VY = 4, WX = 5, WY = 6, COUNT = 7, INVALID = 8;

	/** Screen size of the view and tile size for the layers set up next. */
	public static void setViewport(int viewWidth, int viewHeight, int tileWidth, int tileHeight) {
		viewW = viewWidth;
		viewH = viewHeight;
		tileW = tileWidth;
		tileH = tileHeight;
	}

	/**
	 * Sets up a layer from a tile map: size holds the columns and rows as little-endian u16s,
	 * tiles a frame of the tileset per cell (255: empty), flags the cell's mirror flags. keep != 0
	 * reuses the layer's picture when its size is unchanged; maxDirty regions may be marked
	 * before the whole layer is redrawn; wrapX/wrapY != 0 repeat it across the view.
	 */
	public static void initLayer(int layer, byte[] size, byte[] tiles, byte[] flags, Sprite tileset, int keep, int maxDirty, int wrapX, int wrapY) {
		int cols = size[0] & 0xFF | size[1] << 8;
		int w = cols * tileW, h = (size[2] & 0xFF | size[3] << 8) * tileH;
		Bitmap2 img = layerImage[layer];
		if (keep == 0 || img == null || img.getWidth() != w || img.getHeight() != h) {
			layerImage[layer] = Bitmap2.create(w, h);
		}
		layerTiles[layer] = tiles;
		layerFlags[layer] = flags;
		layerTileset[layer] = tileset;
		layerInfo[layer] = new int[] {cols, tileW, tileH, 0, 0, wrapX, wrapY, 0, 0};
		dirty[layer] = new int[maxDirty * 4];
		paintTiles(layer, 0, 0, w, h);
	}

	private static void paintTiles(int layer, int x, int y, int w, int h) {
		int[] info = layerInfo[layer];
		int tw = info[TW], th = info[TH], rows = layerTiles[layer].length / info[COLS];
		Graphics g = layerImage[layer].getGraphics();
		g.setClip(x, y, w, h);
		g.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		for (int row = Math.max(0, y / th); row < rows && row * th < y + h; row++) {
			for (int col = Math.max(0, x / tw); col < info[COLS] && col * tw < x + w; col++) {
				int cell = row * info[COLS] + col, tile = layerTiles[layer][cell] & 0xFF, f = layerFlags[layer][cell];
				if (tile != 0xFF) {
					layerTileset[layer].paintFrame(g, tile, col * tw + (f & 1) * tw, row * th + (f >> 1 & 1) * th, f);
				}
			}
		}
		g.setClip(0, 0, layerImage[layer].getWidth(), layerImage[layer].getHeight());
	}

	public static int getLayerWidth(int layer) {
		return layerImage[layer].getWidth();
	}

	public static int getLayerHeight(int layer) {
		return layerImage[layer].getHeight();
	}

	public static Bitmap2 getLayerImage(int layer) {
		return layerImage[layer];
	}

	/** The world position shown at the view's top left. */
	public static void setViewOffset(int layer, int x, int y) {
		layerInfo[layer][VX] = x;
		layerInfo[layer][VY] = y;
	}

	/** Marks a region to be redrawn from the map by the next updateLayer. */
	public static void addDirtyRect(int layer, int x, int y, int w, int h) {
		int[] info = layerInfo[layer];
		if (info[COUNT] * 4 < dirty[layer].length) {
			System.arraycopy(new int[] {x, y, w, h}, 0, dirty[layer], info[COUNT]++ * 4, 4);
		} else {
			info[INVALID] = 1;
		}
	}

	public static void invalidateLayer(int layer) {
		layerInfo[layer][INVALID] = 1;
	}

	/** Redraws from the map the regions marked dirty (all of it when invalid). */
	public static void updateLayer(int layer) {
		int[] info = layerInfo[layer];
		if (info[INVALID] != 0) {
			paintTiles(layer, 0, 0, getLayerWidth(layer), getLayerHeight(layer));
		} else {
			for (int i = 0; i < info[COUNT] * 4; i += 4) {
				paintTiles(layer, dirty[layer][i], dirty[layer][i + 1], dirty[layer][i + 2], dirty[layer][i + 3]);
			}
		}
		info[COUNT] = 0;
		info[INVALID] = 0;
	}

	public static void releaseLayer(int layer) {
		layerImage[layer] = null;
		layerTiles[layer] = null;
		layerFlags[layer] = null;
		layerTileset[layer] = null;
	}

	/** Draws the layer's view with its top left at (x, y). */
	public static void drawLayer(Graphics g, int x, int y, int layer) {
		int[] info = layerInfo[layer];
		int w = getLayerWidth(layer), h = getLayerHeight(layer);
		int left = x - info[VX], top = y - info[VY];
		if (info[WX] != 0) {
			left = x + ((left - x) % w + w) % w - w;
		}
		if (info[WY] != 0) {
			top = y + ((top - y) % h + h) % h - h;
		}
		for (int dy = top; dy < (info[WY] != 0 ? y + viewH : top + 1); dy += h) {
			for (int dx = left; dx < (info[WX] != 0 ? x + viewW : left + 1); dx += w) {
				g.drawImage(layerImage[layer], dx, dy, 0);
			}
		}
	}

	/** Stamps a frame into a layer at world coordinates; dirty marks its box for the next updateLayer. */
	public static void drawFrame(int layer, Sprite sheet, int frame, int x, int y, int flags, boolean dirty) {
		if (layerImage[layer] == null) {
			return;
		}
		sheet.paintFrame(layerImage[layer].getGraphics(), frame, x, y, flags);
		if (dirty) {
			int[] box = new int[4];
			sheet.getFrameRect(box, frame, x, y, flags);
			addDirtyRect(layer, box[0], box[1], box[2] - box[0], box[3] - box[1]);
		}
	}

	public static void drawFrame(int layer, Sprite sheet, int frame, int x, int y, int flags) {
		drawFrame(layer, sheet, frame, x, y, flags, false);
	}

	/** Fills a box of a layer's picture (none without a picture). */
	public static void fillBox(int layer, int x, int y, int w, int h, int color) {
		if (layerImage[layer] == null) {
			return;
		}
		Graphics g = layerImage[layer].getGraphics();
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	public static void fillScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, viewW, viewH);
	}
}
