package com.solsatra.android.ANMP.GloftWWNW_scr480;
import java.util.Vector;

public class GameMenu extends GameCanvas {

	public static Bitmap2 currentBackground;
	public static int touchFogLeft;
	public static int touchFogTop;
	public static int touchFogRight;
	public static int touchFogBottom;
	public static boolean isTouchActive;
	public static Resource resource;
	public static int optionValue;
	public static int optionCount;
	public static int[] optionValues;
	public static int optionIndex;
	public static boolean isPopUpActive2;
	public static boolean isPressRequired;
	public static boolean isLevelMapActive;
	public static int lastUsedNumber;
	public static int frameTick;
	public static int[] pendingTypes;
	public static int[] pendingX;
	public static int[] pendingValues;
	public static int[] pendingY;
	public static int[] pendingExtras;
	public static int pendingCount;
	public static boolean keyPressed;
	public static short[][][] tileGrid;
	public static boolean processStateMachine;
	public static int tickCount;
	public static int bonusCount5;
	public static boolean isSysFont;
	static GameObject[] sprites;
	static Sprite[] sprites2;
	public static int[] eventTypes;
	public static int[] eventX;
	public static int[] eventY;
	public static int[] eventColors;
	public static int[] eventWidths;
	public static int[] eventHeights;
	public static int[] eventFlags;
	public static int[] eventExtras;
	public static int eventTotal;
	public static int[][] layoutColumns;
	public static int[][] layoutRows;
	public static Resource[] resources;
	public static Resource activeResource;
	public static int currentClockTimer;
	static int[] lineOffsets;
	static int[] lineColors;
	public static int stageScroll;
	public static boolean paused;
	public static int loadedLevel;
	static short[] lineChars;
	static int[] lineLengths;
	public static short[][] flagTemplates;
	public static int navState;
	public static String lastError = "noerror";
	public static int worldObjectAltCount = 1000;
	public static boolean isPopUpActive = false;
	public static int currentState = -1;
	public static int currentPopUpIndex = -1;
	public static int activePopUpIndex = -1;
	public static long difficultY = 0L;
	public static Bitmap2[] bButton_MYSM = new Bitmap2[4];
	public static int[] theTen = {52, 90, 120, 160};
	public static int lastCycledResource = 0;
	static Sprite[] sTestFont_MYSM = new Sprite[2];
	public static boolean isFastTransitionNeeded = false;
	public static int difficulty2 = 1;
	static StringBuffer textBuffer = new StringBuffer();
	public static Sprite fMiniFont_MYSM;
	public static Sprite textFont;
	static int marqueeX;
	public static int introCounter;
	public static int menuCursor;
	public static int fromUtility;
	public static byte stageByte;
	static int[][] flagTable;
	static int[] flagStates;
	static int[] flagTargets;
	public static int[] flagOwners;
	public static int[] flagSources;
	public static boolean isEarthquakeActive;
	public static byte textScrollJump;

	// Takes the first free slot of flagTable; returns its index or -1 when all are in use.
	static int spawnFlag(int x, int y, int type, boolean flag, int value, int offsetX, int offsetY) {
		for (int i = 0; i < flagTable.length; i++) {
			// Column 4 marks a slot in use. It is set to 1 below, and zero means free.
			if (flagTable[i][4] != 0) {
				continue;
			}
			clearFlag(i);
			flagTable[i][3] = flagTemplates[type][9];
			flagTable[i][0] = x + offsetX;
			flagTable[i][1] = y + offsetY;
			flagTable[i][2] = flagTemplates[type][7];
			flagTable[i][5] = type;
			flagTable[i][4] = 1;
			// A negative value takes the template default from column 0.
			if (value >= 0) {
				flagTable[i][6] = value;
			} else {
				flagTable[i][6] = flagTemplates[type][0];
			}
			// Raw offsets are kept apart from the summed position in columns 0 and 1.
			flagTable[i][7] = offsetX;
			flagTable[i][8] = offsetY;
			flagTable[i][9] = 0;
			flagTable[i][10] = flag ? 1 : 0;
			flagStates[i] = 0;
			flagSources[i] = -1;
			flagOwners[i] = -1;
			flagTargets[i] = -1;
			return i;
		}
		return -1;
	}

	public static int findRoute(int id, int dirFrom, int dirTo, int[] outEntities, int[][] outDirs) {
		int count = 0;
		// Cleared first so it reports only whether this call reached dirTo.
		isSysFont = false;
		if (id >= 0 && id < sprites.length && dirTo >= 0 && dirTo < sprites.length) {
			boolean[] visited = new boolean[sprites.length];
			int flag = sprites[id].maskBits(dirFrom);
			boolean iterate = false;
			if (flag != 0) {
				if (outEntities != null && outDirs != null) {
					outEntities[0] = id;
					outDirs[0][0] = dirFrom;
					outDirs[0][1] = flag;
					count = 1;
				}
				dirFrom = mapFlagBits(flag);
				if (id == dirTo) {
					isSysFont = true;
				}
				iterate = true;
			}
			// Keeps going while the previous pass added at least one entry.
			int previous = count - 1;
			// Each pass walks from the current sprite to a neighbour whose hitDirection matches
			// the current direction and whose maskBits for it is nonzero. The walk stops when
			// dirTo is reached or when a pass adds nothing. With null output arrays, count stays
			// 0, so only one pass runs and the return is 0, though isSysFont still reports a hit.
			while (id != dirTo && iterate && previous < count) {
				int next = count;
				for (int i = 0; i < sprites.length; i++) {
					// The starting sprite is never marked visited, so only the i == id test keeps
					// it out while it is current.
					if (i == id || visited[i] || sprites[id].hitDirection(sprites[i]) != mapFlagBits(dirFrom) || !sprites[i].active) {
						continue;
					}
					flag = sprites[i].maskBits(dirFrom);
					if (flag == 0) {
						continue;
					}
					if (outEntities != null && outDirs != null) {
						// outEntities and outDirs need room for one entry per sprite reached, plus
						// the starting one.
						outEntities[next] = i;
						outDirs[next][0] = dirFrom;
						outDirs[next][1] = flag;
						next++;
					}
					dirFrom = mapFlagBits(flag);
					visited[i] = true;
					if (i == dirTo) {
						isSysFont = true;
						id = i;
						break;
					}
					id = i;
				}
				previous = count;
				count = next;
			}
		}
		return count;
	}

	public static int encodeIntArray(int pos, byte[] buf, int[][] arr) {
		// Written row by row. The returned position is where the next write starts.
		for (int i = 0; i < arr.length; i++) {
			for (int j = 0; j < arr[i].length; j++) {
				pos = GameCanvas.writeInt(buf, pos, arr[i][j]);
			}
		}
		return pos;
	}

	public static GameObject findById(Vector list, int idx) {
		// Codes of 0 or less never match. The first object with the code wins.
		if (idx <= 0 || list == null) {
			return null;
		}
		for (int i = 0; i < list.size(); i++) {
			GameObject go = (GameObject) list.elementAt(i);
			if (go.entityCode == idx) {
				return go;
			}
		}
		return null;
	}

	static String replaceMarker(String original, String replacement) {
            int idx = original.indexOf("YYY");
            // These helpers share textBuffer, so calls must not overlap. Only the first occurrence
            // is replaced.
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(original);
            if (idx < 0) {
                return textBuffer.toString();
            }
            textBuffer.delete(idx, idx + 3);
            textBuffer.insert(idx, replacement);
            return textBuffer.toString();
	}

	static String replaceTokenInt(String original, String token, int value) {
		int idx = original.indexOf(token);
		textBuffer.delete(0, textBuffer.length());
		textBuffer.append(original);
		if (idx >= 0) {
			// Three characters are removed at the match, so only three-character tokens are
			// replaced whole.
			textBuffer.delete(idx, idx + 3);
			textBuffer.insert(idx, value);
		}
		return textBuffer.toString();
	}

	static String replaceTokenStr(String original, String token, String value) {
		int idx = original.indexOf(token);
		textBuffer.delete(0, textBuffer.length());
		textBuffer.append(original);
		if (idx >= 0) {
			textBuffer.delete(idx, idx + 3);
			textBuffer.insert(idx, value);
		}
		return textBuffer.toString();
	}

	public static void dispatchCommand(byte type, int a, int b) {
		switch (type) {
			case 0:
				// A press records the clock so later handlers can measure from it.
				stageScroll = currentClockTimer;
				handlePointerPressed(a, b);
				break;
			case 1:
				handlePointerReleased(a, b);
				break;
			case 2:
				handlePointerDragged(a, b);
				break;
			case 3:
				handlePointerHeld(a, b);
				break;
			case 4:
				handlePointerMoved(a, b);
				break;
			case 5:
				handlePointerTapped(a, b);
				break;
			// Types 5 and 6 act the same. Type 7 and unlisted types are ignored.
			case 6:
				handlePointerTapped(a, b);
				break;
			case 8:
				handlePointerCancelled(a, b);
				break;
		}
	}

	public static void handleTouchSelect(int x, int y, int rad) {
		// Runs once per activation, since the flag is cleared here.
		if (isTouchActive) {
			isTouchActive = false;
			// Snaps the radius to one of four sizes and picks the matching button image. Radii
			// 33-71 give 52, 72-109 give 90, 110-139 give 120, and 140-299 give 160. Any other
			// radius is kept and no image is used.
			if (rad > 32 && rad < 72) {
				rad = 52;
				currentBackground = bButton_MYSM[0];
			} else if (rad > theTen[1] - 19 && rad < theTen[1] + 20) {
				rad = theTen[1];
				currentBackground = bButton_MYSM[1];
			} else if (rad > theTen[2] - 21 && rad < theTen[2] + 20) {
				rad = theTen[2];
				currentBackground = bButton_MYSM[2];
			} else if (rad > theTen[3] - 21 && rad < 300) {
				rad = theTen[3];
				currentBackground = bButton_MYSM[3];
			} else {
				currentBackground = null;
			}
			// The box is clamped to the screen. For a touch at x = 50 with radius 90, left is 0
			// and right is 140.
			touchFogLeft = x - rad > 0 ? x - rad : 0;
			touchFogRight = x + rad < GameCanvas.getScreenWidth() ? x + rad : GameCanvas.getScreenWidth();
			touchFogTop = y - rad > 0 ? y - rad : 0;
			touchFogBottom = y + rad < GameCanvas.getScreenHeight() ? y + rad : GameCanvas.getScreenHeight();
			int cx = x - touchFogLeft;
			int cy = y - touchFogTop;
			if (rad * 2 < GameCanvas.getScreenWidth()) {
				int fw = rad * 2;
			} else {
				GameCanvas.getScreenWidth();
			}
			if (rad * 2 < GameCanvas.getScreenHeight()) {
				int fh = rad * 2;
			} else {
				GameCanvas.getScreenHeight();
			}
		}
	}

	public static void setTile(int level, int column, int row, int value) {
	tileGrid[level][column][row] = (short) value;
	}

	public static void addEvent(int a, int b, int c, int d, int e) {
		// Silently drops the event when the arrays are unallocated or full. All five pending
		// arrays must share pendingTypes' length.
		if (pendingX == null || pendingCount >= pendingTypes.length) {
			return;
		}
		pendingX[pendingCount] = b;
		pendingY[pendingCount] = c;
		pendingValues[pendingCount] = d;
		pendingExtras[pendingCount] = e;
		pendingTypes[pendingCount] = a;
		pendingCount++;
	}

	public static void addEvent8(int a, int b, int c, int col, int d, int e, int f, int g) {
		if (eventTypes == null) {
			allocArrays(20);
			eventTotal = 0;
		} else if (eventTotal >= eventTypes.length) {
			// Old references are kept so their entries can be copied into the larger arrays.
			// Capacity goes 20, 30, 40, growing by 10 each time it fills.
			int[] oldA = eventTypes;
			int[] oldB = eventX;
			int[] oldC = eventY;
			int[] oldD = eventColors;
			int[] oldE = eventWidths;
			int[] oldF = eventHeights;
			int[] oldG = eventFlags;
			int[] oldH = eventExtras;
			allocArrays(oldA.length + 10);
			for (int i = 0; i < oldA.length; i++) {
				eventTypes[i] = oldA[i];
				eventX[i] = oldB[i];
				eventY[i] = oldC[i];
				eventColors[i] = oldD[i];
				eventWidths[i] = oldE[i];
				eventHeights[i] = oldF[i];
				eventFlags[i] = oldG[i];
				eventExtras[i] = oldH[i];
			}
			eventTotal = oldA.length;
		}
		eventTypes[eventTotal] = a;
		eventX[eventTotal] = b;
		eventY[eventTotal] = c;
		eventColors[eventTotal] = col;
		eventWidths[eventTotal] = d;
		eventHeights[eventTotal] = e;
		eventFlags[eventTotal] = f;
		eventExtras[eventTotal] = g;
		eventTotal++;
	}

	public static void enterState(int state, boolean slow) {
		if (isSpecialKey(currentState)) {
			keyPressed = true;
			if (state == 5) {
				isPopUpActive2 = true;
			}
		} else {
			keyPressed = false;
		}
		enterStateFlags(state, slow, false);
	}

	public static void enterStateFlags(int a, boolean b, boolean c) {
		stageByte = -1;
		if (isSpecialKey(currentState)) {
			keyPressed = true;
			if (a == 5) {
				isPopUpActive2 = true;
			}
		} else {
			keyPressed = false;
		}
		// Input is reset so a press from the old state does not carry into the new one.
		GameCanvas.resetInputState();
		isEarthquakeActive = false;
		isFastTransitionNeeded = false;
		// The slow path parks the target state in activePopUpIndex behind pop-up 1. The fast path
		// makes the target the current pop-up directly.
		if (b) {
			currentPopUpIndex = 1;
			activePopUpIndex = a;
			isPressRequired = c;
		} else {
			currentPopUpIndex = a;
		}
		isPopUpActive = true;
	}

	public static void drawHud(Action g) {
		drawTileAt(g, 4, 93);
		drawText(g, null, 4, 100);
		drawCell(g, 4, 94, shouldBlink(lastUsedNumber == 94));
		drawCell(g, 4, 95, shouldBlink(lastUsedNumber == 95));
	}

	public static void drawTileRow(Action g, int a) {
		drawTiles(g, a, flagTable[a][9]);
	}

	public static void drawTileAt(Action g, int id, int cell) {
		drawCellFull(g, id, cell, false, false, 0, 0);
	}

	public static void drawSprite(Action g, int id, int cell, int x, int y) {
		short[] t = tileGrid[id][cell];
		short sp = t[5];
		short anim = t[6];
		short frame = t[7];
		short ph = t[9];
		if (t[12] == 1) {
		}
		short f = t[11];
		// Drawn only while t[11] is 0 or less, or below bonusCount5.
		if (f <= 0 || f < bonusCount5) {
			Sprite oldSp2 = sprites2[sp];
			if (oldSp2 == null) {
				return;
			}
			// The sprite is shared, so its palette is restored after drawing.
			int oldTime = oldSp2.getPalette();
			if (ph >= 0) {
				oldSp2.setPalette(ph);
			}
			if (anim < 0) {
				oldSp2.paintFrame(g, frame, x, y, 0, 0, 0);
			} else {
				oldSp2.paintAnimFrame(g, anim, frame, x, y, 0, 0, 0);
			}
			oldSp2.setPalette(oldTime);
			t[15]++;
			if (t[15] > 5000) {
				t[15] = 5000;
			}
		}
	}

	public static void drawTiledBackground(Action g, int x, int y, int w, int h, int color) {
		int nx = 6;
		int ny = 6;
		// Cell counts start at 6 per axis and are doubled or halved to keep cells near 50-150 px.
		// For w = 480, cells are 80 px; w = 240 gives 3 cells of 80; w = 1200 gives 12 of 100.
		// Integer division can leave a strip uncovered: w = 500 draws 6 x 83 = 498 px.
		int ncw = w / nx;
		if (ncw > 150) {
			nx *= 2;
			ncw = w / nx;
		} else if (ncw < 50) {
			nx /= 2;
			ncw = w / nx;
		}
		int nch = h / ny;
		if (nch > 150) {
			ny *= 2;
			nch = h / ny;
		} else if (nch < 50) {
			ny /= 2;
			nch = h / ny;
		}
		int[] rgb = new int[ncw * nch];
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] = color;
		}
		Bitmap2 bg = Bitmap2.createRGBImage(rgb, ncw, nch, true);
		for (int i = 0; i < nx; i++) {
			for (int j = 0; j < ny; j++) {
				g.drawImage(bg, i * ncw + x, j * nch + y, 0);
			}
		}
	}

	public static void drawCell(Action g, int id, int cell, boolean b) {
		drawCellFull(g, id, cell, b, false, 0, 0);
	}

	public static void drawCellOffset(Action g, int id, int cell, boolean b, int ox, int oy) {
		drawCellFull(g, id, cell, b, false, ox, oy);
	}

	public static void drawCellFlags(Action g, int id, int cell, boolean b, boolean c) {
		drawCellFull(g, id, cell, b, c, 0, 0);
	}

	public static void drawCellFull(Action g, int id, int cell, boolean b, boolean c, int ox, int oy) {
		short[] t = tileGrid[id][cell];
		short sp = t[5];
		short anim = t[6];
		short frame = t[7];
		short ph = t[9];
		if (t[12] == 1) {
		}
		short f = t[11];
		if (f <= 0 || f < bonusCount5) {
			Sprite oldSp2 = sprites2[sp];
			if (oldSp2 == null) {
				return;
			}
			// The alternate frame in t[8] applies only when set, and it is always drawn as a
			// static frame.
			if (b && t[8] >= 0) {
				frame = t[8];
			}
			int oldTime = oldSp2.getPalette();
			if (ph >= 0) {
				oldSp2.setPalette(ph);
			}
			if (c) {
				ox += t[13];
				oy += t[14];
			}
			if (anim < 0 || b) {
				oldSp2.paintFrame(g, frame, ox + t[2], oy + t[3], 0, 0, 0);
			} else {
				oldSp2.paintAnimFrame(g, anim, frame, ox + t[2], oy + t[3], 0, 0, 0);
			}
			oldSp2.setPalette(oldTime);
			t[15]++;
			if (t[15] > 5000) {
				t[15] = 5000;
			}
		}
	}

	public static void drawObject(Action g, GameObject obj, int x, int y) {
		if (g != null) {
			int oldTime = sprites2[obj.spriteIndex].getPalette();
			if (obj.palette >= 0) {
				sprites2[obj.spriteIndex].setPalette(obj.palette);
			}
			sprites2[obj.spriteIndex].paintFrameFlags(g, obj.frameIndex + 1, x, y + 7, obj.flags);
			sprites2[obj.spriteIndex].setPalette(oldTime);
		}
	}

	// Draws a string scrolling to the left inside a clip around (x, y).
	public static void drawLabel(Action g, Sprite font, String s, int x, int y, int anchor) {
		// The marquee restarts at x + 150 once it leaves x ± 150; for x = 240, it restarts at 390
		// after passing 90. It moves 3 px per draw in state 5 (except on frame 3) and 1 px
		// otherwise.
		if (marqueeX < x - 150 || marqueeX > x + 150) {
			marqueeX = x + 150;
		}
		if (currentState == 5 && frameTick != 3) {
			marqueeX -= 3;
		} else {
			marqueeX--;
		}
		if (paused && fromUtility == 1) {
			GameCanvas.setClip(x - 140, y - 20, 300, 40);
		} else {
			GameCanvas.setClip(x - 100, y - 20, 200, 40);
		}
		font.drawString(g, s, marqueeX, y, anchor);
		// The full-screen clip is restored so later drawing is not cut.
		GameCanvas.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
	}

	public static void drawText(Action g, String s, int id, int cell) {
		drawNamedCell(g, s, id, cell, false, 0, 0);
	}

	public static void drawTextCell(Action g, String s, int x, int y, int w, int h, int a, int b, int c, int type, int id, int cell) {
		short[] t = tileGrid[id][cell];
		if (s != null) {
			int ty;
			int la;
			// a selects a 3x3 placement: a % 3 picks top, middle or bottom, and a / 3 picks left,
			// centre or right. For example, a = 4 gives tx = x + w/2, ty = y + h/2, la = 3. Any
			// other a draws at (0, 0) with a itself as the anchor.
			switch (a) {
				case 0:
				case 3:
				case 6:
					la = 16;
					ty = y;
					break;
				case 1:
				case 4:
				case 7:
					la = 2;
					ty = (h >> 1) + y;
					break;
				case 2:
				case 5:
				case 8:
					la = 32;
					ty = y + h;
					break;
				default:
					ty = 0;
					la = a;
					break;
			}
			int tx;
			switch (a) {
				case 0:
				case 1:
				case 2:
					tx = x;
					la |= 4;
					break;
				case 3:
				case 4:
				case 5:
					tx = (w >> 1) + x;
					la |= 1;
					break;
				case 6:
				case 7:
				case 8:
					tx = x + w;
					la |= 8;
					break;
				default:
					tx = 0;
					break;
			}
			if (b == 2) {
				selectGroundLayer();
			} else if (b == 0) {
				selectGroundLayerAlt();
			} else if (b == 1) {
				selectOverlayLayer();
			}
			textFont.prepareText();
			int oldTime = textFont.getPalette();
			// Negative palettes are clamped to 0, so a palette is always set and then restored
			// below.
			if (c < 0) {
				c = 0;
			}
			if (c >= 0) {
				textFont.setPalette(c);
			}
			if (type == 2) {
				short[] anChars = textFont.wrapText(s, w, h, false);
				textFont.drawWrapped(g, s, anChars, tx, ty, 0, -1, la);
			} else if (type == 5) {
				short textOff = t[17];
				if (textOff < 0) {
					textOff = 0;
				}
				short[] anChars = textFont.wrapText(s, w, h, false);
				int lh = textFont.getLineHeight() + textFont.getLineSpacing();
				short count = anChars[0];
				int displayLines = h / lh;
				if (displayLines <= 0) {
					displayLines = 1;
				}
				int totalOffsets = (count + displayLines - 1) / displayLines;
				int off = textOff * displayLines;
				if (off >= 0 && off < totalOffsets * displayLines) {
					textFont.drawWrapped(g, s, anChars, tx, ty, off, displayLines, la);
				}
			} else if (type == 3) {
				// Horizontal ticker for text wider than the cell.
				GameCanvas.setClip(x, y, w, h);
				int fw = getTextWidth(s);
				if (fw <= w) {
					textFont.drawString(g, s, tx, ty, la);
				} else {
					// A gap of a quarter cell width separates repeats. With w = 200 and text 300
					// wide, the period is 350, and a second copy is drawn while the first scrolls
					// out.
					fw += w >> 2;
					short xOffset = t[16];
					short speed = t[15];
					short delay = t[14];
					if (speed < 0) {
						speed = 0;
					}
					if (delay < 0) {
						delay = 0;
					}
					textFont.drawString(g, s, tx - xOffset, ty, la);
					if (xOffset < fw && w + xOffset >= fw) {
						textFont.drawString(g, s, tx + fw - xOffset, ty, la);
					}
					// The scroll waits until the delay in t[14] counts down. After one full period
					// the cell is reset and restarts at the stored base in column 16.
					if (delay <= 0) {
						int nextOffset = xOffset + speed;
						int szstore = getBoardValue(id, cell, 16);
						if (nextOffset - szstore >= fw) {
							resetTile(id, cell, 14);
							nextOffset = szstore;
						}
						setTile(id, cell, 16, nextOffset);
					} else {
						setTile(id, cell, 14, delay - 1);
					}
				}
				GameCanvas.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
			} else if (type == 4) {
				// Vertical ticker for text taller than the cell.
				short delay = t[14];
				short speed = t[15];
				int yOffset;
				// One-shot jump: adds 260 to this draw's offset, then clears the flag.
				if (textScrollJump == 1) {
					yOffset = t[16] + 260;
					textScrollJump = 0;
				} else {
					yOffset = t[16];
				}
				if (speed < 0) {
					speed = 0;
				}
				if (delay < 0) {
					delay = 0;
				}
				short[] anChars = textFont.wrapText(s, w, h, false);
				int lineHeight = textFont.getLineHeight() + textFont.getLineSpacing();
				int totalHeight = anChars[0] * lineHeight + (h >> 1);
				GameCanvas.setClip(x, y, w, h);
				boolean drawContent = true;
				// Text that fits never scrolls, its offset is forced to 0, and its delay is not
				// counted down.
				if (anChars[0] * lineHeight <= h) {
					drawContent = false;
					yOffset = 0;
				}
				textFont.drawWrapped(g, s, anChars, tx, ty - yOffset, 0, -1, la);
				if (anChars[0] * lineHeight > h && yOffset < totalHeight && yOffset + h >= totalHeight) {
					textFont.drawWrapped(g, s, anChars, tx, ty + totalHeight - yOffset, 0, -1, la);
				}
				if (currentState == 5 && frameTick == 5 || currentState == 15 && navState == 1) {
					int szstore = getBoardValue(id, cell, 16);
					if (delay <= 0) {
						if (!processStateMachine) {
							if (drawContent) {
								yOffset += speed;
							}
							if (yOffset - szstore >= totalHeight) {
								resetTile(id, cell, 14);
							} else {
								szstore = yOffset;
							}
						} else if (!GameCanvas.isPointerDown()) {
							szstore = yOffset;
						} else {
							if (yOffset + h - getDragDeltaY() > 0) {
								yOffset -= getDragDeltaY();
							}
							if (yOffset - szstore < totalHeight) {
								szstore = yOffset;
							}
						}
						setTile(id, cell, 16, szstore);
					} else {
						setTile(id, cell, 14, drawContent ? delay - 1 : delay);
					}
				} else if (delay <= 0) {
					if (!isRectVisible(id, cell) && drawContent) {
						yOffset += speed;
					}
					int szstore = getBoardValue(id, cell, 16);
					if (yOffset - szstore >= totalHeight) {
						resetTile(id, cell, 14);
						yOffset = szstore;
					}
					setTile(id, cell, 16, yOffset);
				} else {
					setTile(id, cell, 14, drawContent ? delay - 1 : delay);
				}
				GameCanvas.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
			} else if (s.length() > 12
					&& (currentState == 5 && cell != 122 && difficulty2 != 3 && cell != 13 || paused && fromUtility == 1)) {
				drawLabel(g, textFont, s, tx, ty, la);
			} else {
				textFont.drawString(g, s, tx, ty, la);
			}
			textFont.setPalette(oldTime);
			// Use counter capped at 5000 so the short cannot overflow.
			t[20]++;
			if (t[20] > 5000) {
				t[20] = 5000;
			}
		}
	}

	public static void drawNamedCell(Action g, String s, int id, int cell, boolean off, int ox, int oy) {
		short[] t = tileGrid[id][cell];
		// Only cells with t[13] == 1 are text cells.
		if ((t[13] == 1)) {
			short f = t[12];
			if (f <= 0 || f < bonusCount5) {
				// Null or empty text falls back to string id t[11], split as remainder and
				// quotient of 1024. For example, 2050 gives getString(2, 2). A negative t[11]
				// keeps s as given.
				String tx = (s == null || s.length() == 0) && t[11] >= 0 ? getString(t[11] % 1024, t[11] / 1024) : s;
				if (off) {
					ox += t[18];
					oy += t[19];
				}
				drawTextCell(g, tx, t[2] + ox, t[3] + oy, t[5], t[6], t[9], t[7], t[8], t[10], id, cell);
			}
		}
	}

	public static void releaseSprite(Sprite sprite) {
		if (sprite != null) {
			int j = sprite.getModuleCount();
			// Every module is cleared before the modules are released. A null sprite is ignored.
			for (int i = 0; i < j; i++) {
				sprite.clearModule(i, 0, -1, -1);
			}
			sprite.releaseModules();
		}
	}
}
