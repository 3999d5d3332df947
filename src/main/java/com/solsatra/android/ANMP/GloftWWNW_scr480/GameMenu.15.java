package com.solsatra.android.ANMP.GloftWWNW_scr480;
import java.util.Vector;

public class GameMenu extends GameCanvas
{
	public static GameInfo gameInfo;
	public static Sprite2 popupSprite;
	public static int loadingStep;
	public static int pageCount;
	public static int[] animFrames;
	public static int[] frameOffsets;
	public static boolean soundEnabled;
	public static int scoreTarget;
	public static int scoreBonus;
	public static int timeLeft;
	public static Sprite2[] iconSprites;
	public static int iconCount;
	public static String statusText;
	public static boolean[] buttonEnabled;
	public static boolean[] buttonVisible;
	public static boolean firstClear;
	public static boolean isDemo;
	public static int levelScore;
	public static int bonusCol;
	public static boolean hasFocus;
	public static int menuChoice;
	public static int selectedItem;
	public static boolean isLocked;
	public static int pendingPhase;
	public static int overlayIndex;
	public static int[] choiceList;
	public static Sprite2 cursorSprite;
	public static Sprite2[] menuSprites;
	public static int recordIndex;
	public static short[][][] layoutData;
	public static boolean isRevisit;
	public static boolean bonusReady;
	public static Sprite2 bossSprite;
	public static int textColor;
	public static int bonusCount5;
	public static boolean isModeSet;
	public static byte[] byteTable;
	public static int boundX;
	public static int boundY;
	public static int difficulty3;
	public static boolean waitingRelease;
	public static boolean pauseRequested;
	public static int pauseSelection;
	public static int pauseFrame;
	public static int currentOverlay;
	static GameObject[] cellPool;
	static Sprite[] sprites2;
	public static int optionMode;
	public static int bonusRow;
	public static int correctCount;
	public static int mapWidth;
	public static boolean needRedraw;
	public static byte[] slotData;
	public static int matchCount;
	public static int fieldPos;
	private static int boardCols;
	private static int pathDepth;
	private static int[] freeSlots;
	private static int freeSlotCount;
	public static Sprite2[] itemSprites;
	private static int slotSprites;
	private static boolean comboArmed;
	private static boolean pressHandled;
	private static boolean dragging2;
	private static boolean hasLeftMove;
	private static boolean dirtyFlag;
	private static boolean summaryShown;
	private static boolean escapeRequested;
	private static boolean confirming;
	private static int comboMask;
	private static int headerX;
	private static int headerY;
	private static int curRow;
	private static int curCol;
	private static int layoutCount;
	private static Vector hintPair;
	public static int hintLevel;
	private static int hideCounter;
	private static int baseCell;
	public static int actionId;
	public static int cursorCol2;
	public static int actionCount;
	public static boolean[][] visited;
	public static int cursorRow;
	public static boolean[][] collected;
	public static int lastKeyCode;
	public static int[] colorTable;
	public static boolean hasPendingLoad;
	public static boolean isAnimating;
	public static int highlightIndex;
	public static int highlightSlot;
	public static boolean isTutorial;
	public static int quality;
	public static String lastError = "noerror";
	public static int maxCount = 1000;
	public static int selectedMenu = -1;
	public static int selectedOption = -1;
	public static int selectedPage = -1;
	public static long startTime = 0L;
	public static long[] timestamps = new long[20];
	public static int frameIndex = 0;
	public static boolean firstRun = true;
	static byte[][] resourceData = new byte[5][];
	public static int spriteCount;
	public static final int tileSize;
	public static int dragging;
	public static int cameraX;
	public static int cameraY;
	public static int cameraOffsetX;
	public static int cameraOffsetY;
	public static GameObject playerCell;
	public static GameObject targetCell;
	public static GameObject startCell;
	public static Vector bulletList2;
	public static Vector allNodes;
	public static Vector decor;
	public static Vector doorList;
	public static Vector coinList;
	public static Vector pendingList;
	public static Vector itemList;
	public static Vector doorList2;
	public static int moveCount;
	public static int moveLimit;
	public static boolean showHint;
	public static boolean showArrows;
	public static Vector activeEffects;
	public static Vector removedEffects;
	public static GameObject activeCell;
	public static int elapsedTicks;
	public static int chosenAction;
	public static GameObject[][] cellGrid;
	public static Vector decorList;
	public static int dragX;
	public static int dragY;
	public static Sprite2 dragBall;
	public static Sprite2 dragTarget;
	public static Sprite2 actorSprite;
	public static Sprite2 aimBall;
	public static Sprite2 dragSprite;
	public static Sprite2 cursorFrameSprite;
	public static Vector moveQueue;
	public static boolean dragDone;
	public static boolean bringBack;
	public static boolean muted;
	public static int lastMode;
	public static int bgIndex;
	
	public static void updateScene() {
		// While paused, only the pause menu updates and nothing below runs.
		if (isPaused()) {
			updatePauseMenu();
		} else {
			if (isTutorial) {
				if (optionMode != 1) {
					updateMenu4();
					if (!isPaused()) {
					}
				}
			} else if (GameCanvas.isKeyHeld(24)) {
				updateMenu4();
			}

			// Checked again after updateMenu4 has run, so a pause set this frame stops the timer
			// instead of running mode logic.
			if (isPaused()) {
				stopTimer();
			} else {
				switch (optionMode) {
				case 0:
					updateBoard();
					break;

				case 1: // '\001'
					updateStageSelect();
					break;

				case 4: // '\004'
					if (GameCanvas.isConfirmPressed()) {
						setSceneState(1);
					}
					break;

				case 3: // '\003'
					if (currentOverlay == -1) {
						// Marks this cell collected and calls markExit only the first time, never
						// in demo or revisit.
						if (!isDemo && !isRevisit && !collected[cursorRow][cursorCol2]) {
							collected[cursorRow][cursorCol2] = true;
							markExit();
						}
						setSceneState(0);
						setPhase(0);
						escapeRequested = true;
					} else if ((GameCanvas.isKeyPressed(18) || GameCanvas.isConfirmPressed()) && !isObjectOnScreen(6, 18)) {
						hideCounter++;
						if (hintLevel == 1) {
							currentOverlay = 3114;
							setPhase(2);
						} else if (hintLevel == 2) {
							currentOverlay = 3109;
							setPhase(3);
						} else if (hintLevel == 3) {
							currentOverlay = 3110;
							setPhase(4);
						} else if (hintLevel == 4) {
							currentOverlay = 3111;
							setPhase(5);
						} else if (hintLevel == 5) {
							currentOverlay = 3112;
							setPhase(6);
						} else if (hintLevel == 6) {
							currentOverlay = 3113;
							setPhase(7);
						} else if (hintLevel == 7) {
							currentOverlay = -1;
						}
						GameCanvas.debugLog("ENTER 2");
						playSound(15);
					}
					// The board keeps updating under the overlay only while one is shown.
					if (currentOverlay != -1) {
						advanceFrames(12);
						updateBoard();
					}
					break;

				case 2: // '\002'
					tryContinue();
					break;

				case 5: // '\005'
					// Negative bgIndex is clamped before indexing. Difficulty 1, 2 and 3 read
					// poTable rows 0, 1 and 2; difficulty 0 goes straight to state 6.
					if (bgIndex < 0) {
						bgIndex = 0;
					}
					int i = LayoutTables.poTable[0][bgIndex][0];
					int j = LayoutTables.poTable[1][bgIndex][0];
					int k = LayoutTables.poTable[2][bgIndex][0];
					int l = LayoutTables.poTable[0][bgIndex][1];
					int i1 = LayoutTables.poTable[1][bgIndex][1];
					int j1 = LayoutTables.poTable[2][bgIndex][1];
					if (difficulty3 == 3) {
						updateSlider(k, j1, baseCell, slotSprites);
					} else if (difficulty3 == 2) {
						updateSlider(j, i1, baseCell, slotSprites);
					} else if (difficulty3 == 1) {
						updateSlider(i, l, baseCell, slotSprites);
					} else {
						drawBanner2();
						setSceneState(6);
					}
					advanceFrames(15);
					break;

				case 6: // '\006'
					updateRetry();
					advanceFrames(15);
					break;
				
				}
				
				updateSlots2();

				if (hasPendingLoad) {
					// Cleared before applying, so the record is applied once per request. Revisits
					// skip it, and demo uses record 1.
					hasPendingLoad = false;
					if (!isRevisit) {
						if (isDemo) {
							commitRecord(1); 
						} else {
							commitRecord(0); 
						}
					}
				}
			}
		}
	}
	
	public static boolean hasEnoughScore() {
		// This local hides the field of the same name. The check is strictly greater than.
		short scoreTarget = getCell(15, 85, 12);
		return bonusCount5 > scoreTarget;
	}
	
	public static void updateStageSelect() {
		if (!needRedraw) {
			if (!isBonusAvailable()) {
				if (isTutorial) {
					menuChoice = 2;
					startShortTimer();
				} else {
					menuChoice = -1;
					menuChoice = findLastVisible(14, 1, 2);
					if (menuChoice != -1 && GameCanvas.isConfirmPressed()) {
						GameCanvas.debugLog("ENTER 3");
						playSound(15);
						startShortTimer();
					}
				}
			} else {
				tickTimer();
				if (isTimerStopped()) {
					if (menuChoice == 1) {
						menuChoice = -1;
						enterStateFlags(10, true, true);
					} else if (menuChoice == 2) {
						menuChoice = -1;
						if (isDemo) {
							setBonusCount(4);
							enterStateFlags(5, true, true);
						} else if (isRevisit) {
							setBonusCount(2);
							enterStateFlags(5, true, true);
						} else {
							enterStateFlags(8, true, true);
						}
					}
					stopTimer();
				}
			}
		} else if (isDemo) {
			drawSummary(bonusCol);
			if (isSummaryDone()) {
				if (GameCanvas.isConfirmPressed()) {
					setBonusCount(4);
					enterStateFlags(5, true, true);
				}
			} else if (isSkipRequested(3)) {
				// A skip adds 10000 to the counter at once.
				bonusCount5 += 10000;
			}
		} else {
			advanceFrames(15);
			int i = getCell(15, 83, 12);
			if (isTallyActive()) {
				// waitingRelease lets sound 14 play once per crossing, and it is re-armed while
				// the tally is inactive.
				if (waitingRelease && bonusCount5 > i) {
					playSound(14);
					waitingRelease = false;
				}
				// Ten past the threshold, the slider starts from baseCell 0 and slotSprites 100,
				// and the counter restarts at 0.
				if (bonusCount5 > i + 10) {
					initBossIntro();
					baseCell = 0;
					slotSprites = 100;
					setSceneState(5);
					bonusCount5 = 0;
				}
			} else {
				waitingRelease = true;
			}
		}
	}
	
	public static void updateRetry() {
		queueText(15, 82, null);
		showItemInfo(15, 83, null);
		queueText(15, 84, null);
		showItemInfo(15, 85, null);
		queueText(15, 92, null);
		showItemInfo(15, 93, null);
		if (GameCanvas.isConfirmPressed()) {
			if (hasEnoughScore()) {
				GameCanvas.debugLog("ENTER 4");
				playSound(15);
				if (isRevisit) {
					setBonusCount(2);
					enterStateFlags(5, true, true);
				} else if (needRedraw) {
					// firstClear is consumed here, so this path runs once per unlock.
					if (firstClear) {
						firstClear = false;
						setMode2(1053);
						drawBanner2();
						setSceneState(2);
						playSound(14);
						clearSlots2();
						drawGrid();
					} else {
						enterStateFlags(8, true, true);
					}
				}
			} else if (isSkipRequested(3)) {
				bonusCount5 += 10000;
			}
		}
	}

	public static void drawScene() {
		if (isPaused()) {
			if (lastMode != 4) {
				isSpecialKey2(GameCanvas.graphics);
			}
			drawPauseMenu();
		} else {
			switch (optionMode) {
			case 0: // '\0'
				drawGrid();
				break;

			case 5: // '\005'
				isSpecialKey2(GameCanvas.graphics);
				drawSprite(15, 89);
				drawSprite(15, 90);
				drawSprite(15, 91);
				drawNumbers(new int[] { 86, 87, 88 });
				if (bgIndex < 0) {
					bgIndex = 0;
				}
				int i = LayoutTables.poTable[0][bgIndex][0];
				int j = LayoutTables.poTable[1][bgIndex][0];
				int k = LayoutTables.poTable[2][bgIndex][0];
				int l = LayoutTables.poTable[0][bgIndex][1];
				int i1 = LayoutTables.poTable[1][bgIndex][1];
				int j1 = LayoutTables.poTable[2][bgIndex][1];
				if (difficulty3 == 3) {
					drawRow(k, j1, baseCell, slotSprites);
				} else if (difficulty3 == 2) {
					drawRow(j, i1, baseCell, slotSprites);
				} else if (difficulty3 == 1) {
					drawRow(i, l, baseCell, slotSprites);
				}
				break;

			case 4: // '\004'
				isSpecialKey2(GameCanvas.graphics);
				setTile(12, 13, 7, 1);
				drawTileAt(GameCanvas.graphics, 12, 13);
				drawText(GameCanvas.graphics, getString(3115), 15, 97);
				// Bit 0x200 flips every 512 frame counts, so the frame shows for 512 and hides for
				// 512.
				if ((GameCanvas.frameCounter & 0x200) != 0) {
					drawFrame(1, 6);
				}
				break;

			case 3: // '\003'
				drawGrid();
				if (currentOverlay != -1) {
					// Overlay values pack two numbers: getString gets value % 1024 first and value
					// / 1024 second, so 3114 gives 42 and 3.
					int k2 = currentOverlay / 1024;
					String s = getString(currentOverlay % 1024, k2);
					if (s != null) {
						if (hintLevel == 1) {
							drawTileAt(GameCanvas.graphics, 12, 13);
							drawNamedCell(GameCanvas.graphics, s, 12, 14, false, 0, 0);
						} else if (hintLevel == 2) {
							drawTileAt(GameCanvas.graphics, 12, 13);
							setTile(12, 14, 9, 3);
							drawText(GameCanvas.graphics, s, 12, 14);
							drawCellOffset(GameCanvas.graphics, 12, 12, false, 200, -68);
						} else if (hintLevel == 3) {
							drawTileAt(GameCanvas.graphics, 12, 13);
							drawText(GameCanvas.graphics, s, 12, 14);
							sprites2[4].paintFrame(GameCanvas.graphics, 25, 115, 211, 0);
							sprites2[4].paintFrame(GameCanvas.graphics, 27, 227, 211, 0);
							sprites2[4].paintFrame(GameCanvas.graphics, 28, 340, 211, 0);
						} else if (hintLevel == 4) {
							drawSprite(12, 13);
							drawText(GameCanvas.graphics, s, 12, 14);
							sprites2[4].paintFrame(GameCanvas.graphics, 30, 228, 217, 0);
						} else if (hintLevel == 5) {
							drawSprite(12, 13);
							drawText(GameCanvas.graphics, s, 12, 14);
							sprites2[4].paintFrame(GameCanvas.graphics, 0, 238, 211, 0);
						} else if (hintLevel == 6) {
							drawSprite(12, 13);
							drawText(GameCanvas.graphics, s, 12, 14);
							sprites2[4].paintFrame(GameCanvas.graphics, 36, 242, 225, 0);
							sprites2[4].paintFrame(GameCanvas.graphics, 104, 217, 225, 0);
						} else {
							setTile(12, 14, 9, 4);
							drawSprite(12, 13);
							drawNamedCell(GameCanvas.graphics, s, 12, 14, false, 0, 0);
						}
					}
					drawSprite(12, 15);
				}
				break;
			case 1: // '\001'
				isSpecialKey2(GameCanvas.graphics);
				drawMenuItems2();
				showUnitsInRange(2);
				break;

			case 2: // '\002'
				isSpecialKey2(GameCanvas.graphics);
				setCursorIndex(GameCanvas.graphics);
				break;

			case 6: // '\006'
				isSpecialKey2(GameCanvas.graphics);
				drawStats();
				drawMenuItems2();
				showUnitsInRange(2);
				break;
			}
		}
	}
	
	public static void computeDifficulty() {
		// Integer math, so mapWidth must not be 0 or this throws. With correctCount 3 and mapWidth
		// 6 this gives 200 and level 3; the thresholds 100, 150 and 200 are a quarter, three
		// eighths and half of mapWidth.
		fieldPos = (correctCount * 400) / mapWidth;
		int i = 0;
		if (fieldPos >= 200) {
			i = 3;
		} else if (fieldPos >= 150) {
			i = 2;
		} else if (fieldPos >= 100) {
			i = 1;
		}
		difficulty3 = i;
		
		tryActivateTile(difficulty3);
	}

	public static void drawMenuItems2() {
		if (!needRedraw) {
			drawSprite(14, 0);
			drawFrame(14, 4);
			drawFrame(14, 3);
			drawCell(GameCanvas.graphics, 14, 1, shouldBlink(menuChoice == 1));
			drawCell(GameCanvas.graphics, 14, 2, shouldBlink(menuChoice == 2));
		} else if (isDemo) {
			drawSprite(18, 69);
			if (highlightIndex >= 0) {
				drawSprite(18, highlightIndex);
			}
			drawSprite(18, 70);
			drawFrame(18, 71);
			drawFrame(18, 91);
			drawFrame(18, 92);
			drawFrame(18, 84);
			drawDetails(bonusCol);
			if ((GameCanvas.frameCounter & 0x200) != 0) {
				drawFrame(18, 124);
			}
			bonusCount5++;
		} else {
			drawSprite(15, 89);
			drawSprite(15, 90);
			drawSprite(15, 91);
			drawNumbers(new int[] { 86, 87, 88 });
			bonusCount5++;
		}
	}
	
	public static void drawStats() {
		GameCanvas.setColor(0xee2a24);
		GameCanvas.fillRect(0, 0, LayoutTables.centerX, LayoutTables.centerY);
		drawSprite(15, 79);
		drawSprite(15, 98);
		drawSprite(15, 100);
		drawSprite(15, 80);
		drawFrame(15, 81);
		drawSprite(15, 94);
		drawFrame(15, 82);
		String s = Integer.toString(matchCount);
		drawText(GameCanvas.graphics, s, 15, 83);
		drawSprite(15, 95);
		s = (new StringBuffer()).append(correctCount).append("/").append(mapWidth).toString();
		drawFrame(15, 84);
		drawText(GameCanvas.graphics, s, 15, 85);
		drawFrame(15, 92);
		s = Integer.toString(fieldPos);
		drawText(GameCanvas.graphics, s, 15, 93);
		// blinking hint
		if ((bonusCount5 % 20) > 10) {
			drawFrame(15, 99);
		}
	}
	
	public static void drawGridSimple() {
		// Rows and columns are visited from the far end back, and column 0 is never drawn, so
		// lower-index cells paint over higher ones.
		for (int y = boardCols - 1; y >= 0; y--) {
			for (int x = cellGrid[0].length - 1; x > 0; x--) {
				cellGrid[y][x].drawBadge();
			}
		}
		// Collision markers appear only once actionCount reaches 6. A second pass keeps them above
		// every cell.
		if (actionCount >= 6) {
			for (int y = boardCols - 1; y >= 0; y--) {
				for (int x = cellGrid[0].length - 1; x > 0; x--) {
					if(cellGrid[y][x].collidable)
					Sprite2.drawAt(0, sprites2[4],
							45, cellGrid[y][x].posX, cellGrid[y][x].posY, 0);
				}
			}
		}
		int sz = decorList.size();
		for (int i = 0; i < sz; i++) {
			GameObject de = (GameObject)decorList.elementAt(i);
			de.drawBadge();
		}
		isSpecialKey2(GameCanvas.graphics);
	}
	
	// Walks up the column until a free cell is found, then picks the neighbouring column for dragX.
	private static boolean findFreeColumn() {
		boolean dragBack = false;
		// The walk changes curCol and leaves it on the stopping column. A cell with noDraw set
		// must lie to the left, or the index reaches -1 and throws.
		if (!cellGrid[curRow][curCol - 1].noDraw) {
			curCol--;
			dragBack = findFreeColumn();
		} else {
			// Edge rows can only use their one neighbour. Rows are 75 apart, so row 3 gives dragX
			// 225.
			if (curRow - 1 < 0) {
				dragX = (curRow + 1) * 75;
				dragBack = false;
			} else if (curRow + 1 > dragging) {
				dragX = (curRow - 1) * 75;
				dragBack = false;
			} else if (cellGrid[curRow - 1][curCol].noDraw) {
				dragX = (curRow - 1) * 75;
				dragBack = false;
			} else if (cellGrid[curRow + 1][curCol].noDraw) {
				dragX = (curRow + 1) * 75;
				dragBack = false;
			}
			else {
				dragX = curRow * 75;
				dragBack = true;
			}
		}
		return dragBack;
	}
	
	
	private static void drawGrid() {
		for (int y = boardCols - 1; y >= 0; y--) {
			for (int x = cellGrid[0].length - 1; x > 0; x--) {
				cellGrid[y][x].drawBadge();
			}
		}
		if (actionCount >= 6) {
			for (int y = boardCols - 1; y >= 0; y--) {
				for (int x = cellGrid[0].length - 1; x > 0; x--) {
					if(cellGrid[y][x].collidable)
						Sprite2.drawAt(0, sprites2[4],
							45, cellGrid[y][x].posX, cellGrid[y][x].posY, 0);
				}
			}
		}
		int sz = decorList.size();
		for (int i = 0; i < sz; i++) {
			GameObject de = (GameObject) decorList.elementAt(i);
			de.drawBadge();
		}
		if(pathDepth > 0 && bringBack)
			Sprite2.drawAt(0, sprites2[4], 48, wrapColumn(freeSlots[0])*75 + 9, (divideByColumns(freeSlots[0]) + 2)* 75 + 9, 0);
		isSpecialKey2(GameCanvas.graphics);
		
		if (dragging2 && !dragDone && !confirming) {
			// hintPair must hold at least two entries whose string forms parse as ints: row first,
			// column second.
			headerX = Integer.parseInt(hintPair.elementAt(0).toString());
			headerY = Integer.parseInt(hintPair.elementAt(1).toString());
			if (headerY == 1) {
				cellGrid[headerX][headerY].type = 7;
				cellGrid[headerX][headerY].noDraw = true;
				cellGrid[headerX][headerY].variant = 0;
			} else {
				// headerY - layoutCount must be 0 or more. The first branch marks the cell at
				// headerY itself, and the next line draws the cell at headerY - layoutCount.
				cellGrid[headerX][headerY - layoutCount].type = 8;
				cellGrid[headerX][headerY - layoutCount].noDraw = true;
				cellGrid[headerX][headerY - layoutCount].variant = 0;
			}
			drawObject(cellGrid[headerX][headerY - layoutCount]);
			animateDropLeft(headerX, headerY);
		}
		
		if (hasLeftMove && !confirming) {
			headerX = Integer.parseInt(hintPair.elementAt(0).toString());
			headerY = Integer.parseInt(hintPair.elementAt(1).toString());
			if (headerY == 1) {
				cellGrid[headerX][headerY].type = 7;
				cellGrid[headerX][headerY].noDraw = true;
				cellGrid[headerX][headerY].variant = 0;
			} else {
				cellGrid[headerX][headerY - layoutCount].type = 8;
				cellGrid[headerX][headerY - layoutCount].noDraw = true;
				cellGrid[headerX][headerY - layoutCount].variant = 0;
				// Only this branch clears flagO on the origin cell.
				cellGrid[headerX][headerY].flagO = false;
			}
			drawObject(cellGrid[headerX][headerY - layoutCount]);
			animateDropRight(headerX, headerY);
		}
		updateCursor();
		updateCursorBlink();
		if (dragTarget != null) {
			dragTarget.draw();
		}
		if (itemSprites != null) {
			for (int i = 0, len = itemSprites.length; i < len; i++) {
				if (itemSprites[i] != null) {
					itemSprites[i].draw();
				}
			}
		}
		updateOverlayEntries(2);
		if (comboArmed) {
			// Each scroll arrow shows only while the camera can still move that way. centerX and
			// centerY serve as the view extent here.
			if (cameraY > 0)
				drawCell(GameCanvas.graphics, 12, 7, shouldBlink(chosenAction == 7));
			if (cameraX > 0)
				drawCell(GameCanvas.graphics, 12, 8, shouldBlink(chosenAction == 8));
			if (cameraY + LayoutTables.centerY < boundY)
				drawCell(GameCanvas.graphics, 12, 9, shouldBlink(chosenAction == 9));
			if (cameraX + LayoutTables.centerX < boundX)
				drawCell(GameCanvas.graphics, 12, 10, shouldBlink(chosenAction == 10));
			drawCell(GameCanvas.graphics, 12, 11, shouldBlink(chosenAction == 11));
			drawCell(GameCanvas.graphics, 6, 18, shouldBlink(chosenAction == 18));
		} else {
			// progress bar
			float v = (float) correctCount / mapWidth;
			int len = sprites2[4].getFrameHeight(80);
			int arrowHeight = sprites2[4].getFrameHeight(106);
			int ball_height = sprites2[4].getFrameHeight(107);
			// ball_height / 2 is already integer division, so odd heights round down (15 gives 7).
			int halfBallHeight = (int) Math.floor(ball_height / 2);
			int ballRadius = LayoutTables.centerX - len - 9 + 6;
			int bgPos = ballRadius - 6;
			int ballPos = roundUp((1 - v) * ((len - 6) - ball_height));
			int yy = ballPos + ballRadius;
			// When the ball sits within half its height of the top, no arrow segments are drawn,
			// only background, ball and cap.
			if (yy < ballRadius + ball_height / 2.0F) {
				sprites2[4].paintFrame(GameCanvas.graphics, 80, bgPos, 11, 0);
				sprites2[4].paintFrame(GameCanvas.graphics, 107, yy, 12, 0);
				sprites2[4].paintFrame(GameCanvas.graphics, 105, bgPos, 11, 0);
			} else {
				sprites2[4].paintFrame(GameCanvas.graphics, 80, bgPos, 11, 0);
				// Segment count is ballPos / arrowHeight + 1. With ballPos 40 and arrowHeight 16
				// that is 3: two stacked segments plus one ending just above the ball.
				int k = (yy - ballRadius) / arrowHeight + 1;
				if (k == 1) {
					sprites2[4].paintFrame(GameCanvas.graphics, 106, ballRadius + 3, 11, 0);
				} else {
					for (int j = 0; j < k - 1; j++) {
						sprites2[4].paintFrame(GameCanvas.graphics, 106, j * arrowHeight + ballRadius
								+ halfBallHeight, 11, 0);
					}

					sprites2[4].paintFrame(GameCanvas.graphics, 106, yy - arrowHeight + halfBallHeight, 11,
							0);
				}
				// Ball and cap frame 105 are painted after the segments so they stay on top.
				sprites2[4].paintFrame(GameCanvas.graphics, 107, yy, 12, 0);
				sprites2[4].paintFrame(GameCanvas.graphics, 105, bgPos, 11, 0);
			}
			if (aimBall != null) {
				aimBall.draw();
			}
			if (dragSprite != null)
				dragSprite.draw();
			drawStatus();
			if (actorSprite != null && muted) {
				actorSprite.draw();
			}
		}
	}
	
	public static void updateOptions() {
		if (!isBonusAvailable()) {
			chosenAction = -1;
			boolean selection = (GameCanvas.isNavPressed() || GameCanvas.isConfirmPressed());
			if (selection) {
				if (isObjectOnScreen(14, 1)) {
					chosenAction = 1;
				}
				// When both cells are visible, 2 wins because it is checked last.
				if (isObjectOnScreen(14, 2)) {
					chosenAction = 2;
				}
			}
			if (chosenAction != -1 && GameCanvas.isConfirmPressed()) {
				startShortTimer();
			}
		} else {
			tickTimer();
			if (isTimerStopped()) {
				// The timer is stopped before the chosen action runs.
				stopTimer();
				switch (chosenAction) {
				case 1:
					enterStateFlags(9, true, true);

					break;

				case 2:
					if (isRevisit) {
						enterStateFlags(5, true, true);
					} else {
						applyUpgrade(false);
						enterStateFlags(8, true, true);
					}
					break;

				}
				chosenAction = -1;
			}
		}
	}
	
	public static void confirmSelection() {
		if (isDemo) {
			// Negative bonusRow is clamped to 0 before the integer division by 1000.
			if (bonusRow < 0)
				bonusRow = 0;
			copyFrames(18);
			int i = insertRecord(bonusCol, matchCount, bonusRow / 1000, correctCount, fieldPos);
			highlightSlot = -1;
			highlightIndex = -1;
			// Only ranks 0 to 5 are highlighted. Rank 2 gives highlightIndex 127 and tiles 74, 80
			// and 87.
			if (i >= 0 && i < 6) {
				highlightSlot = i;
				highlightIndex = i + 125;
				short sprite1 = getCell(18, 69, 2);
				short sprite2 = getCell(18, 69, 3);
				setTile(18, highlightIndex, 2, sprite1);
				setTile(18, highlightIndex, 3, sprite2);
				applyTileState(18, i + 72, 5);
				applyTileState(18, i + 78, 5);
				applyTileState(18, i + 85, 5);
			}
			advanceProgress(levelScore, bonusCol);
			markExit();
		} else if (!isRevisit) {
			visited[cursorRow][cursorCol2] = true;
			applyUpgrade(true);
			// The first non-revisit clear unlocks button 1 once and sets firstClear for
			// updateRetry.
			if (!buttonEnabled[1]) {
				buttonEnabled[1] = true;
				buttonVisible[1] = true;
				firstClear = true;
			}
			markExit();
		}
	}

	private static void handleInput2() {
		if (comboMask != 0 && !pressHandled) {
			// Set before moving, so one press moves the camera once while this flag stays true.
			pressHandled = true;
			// comboMask is matched as one bit at a time (1, 2, 4, 8), each moving the camera 7.
			// Combined bits such as 3 fall into default and do nothing.
			switch (comboMask) {
			case 1: // '\001'
				setViewOrigin(cameraX - 7, cameraY);
				break;

			case 2: // '\002'
				setViewOrigin(cameraX, cameraY - 7);
				break;

			case 4: // '\004'
				setViewOrigin(cameraX + 7, cameraY);
				break;

			case 8: // '\b'
				setViewOrigin(cameraX, cameraY + 7);
				break;

			default:
				break;
			}
		} else if (dirtyFlag) {
			decayZoom();
			if (GameCanvas.isNavPressed()) {
				setPaused(false);
			}
			if (GameCanvas.isConfirmPressed()) {
				setPaused(true);
			}
			if (GameCanvas.isScrollPressed()) {
				scrollCamera();
				updateScrollSpeed();
			}
		} else if (comboMask == 0) {
			// With no scroll input the view centres on the drag point.
			cameraX = dragX - LayoutTables.halfCenterX;
			cameraY = dragY - LayoutTables.halfCenterY;
		}
		// Runs before the offsets are pushed, so every sprite layer gets the values left after it.
		clampCursor();
		for (int i = 0; i < spriteCount; i++) {
			Sprite2.setViewOffset(i, cameraX, cameraY);
		}
	}
	
	private static void drawSprites() {
		dragBall.setPosition(dragX - cameraX, dragY - cameraY + 37);
		if (dragTarget != null) {
			dragTarget.update(GameCanvas.frameTime);
		}
		if (dragBall != null) {
			dragBall.update(GameCanvas.frameTime);
			int i = dragBall.getAnimState();
			// Animation states 0 to 3 get a second update each frame, so they run at double speed.
			if (i == 0 || i == 1 || i == 2 || i == 3) {
				dragBall.update(GameCanvas.frameTime);
			}
		}
		if (itemSprites != null) {
			for (int i = 0, len = itemSprites.length; i < len; i++) {
				if (itemSprites[i] != null) {
					// moveQueue needs an entry for every sprite index. The first frame only saves
					// the cursor; positions are applied from the next frame on.
					if (moveQueue != null && moveQueue.size() > 0) {
						if (!isCursorSaved()) {
							saveCursor();
						} else {
							computeDelta();
							int[] temp = (int[]) moveQueue.elementAt(i);
							int xx = (int) (temp[0]);
							int yy = (int) (temp[1]);
							itemSprites[i].setPosition(xx + cameraOffsetX, yy
									+ cameraOffsetY);
						}
					}
					itemSprites[i].update(GameCanvas.frameTime);
				}
			}
			// Needs at least three sprites, with the first three non-null.
			if (itemSprites[0].isAnimDone() && itemSprites[1].isAnimDone() && itemSprites[2].isAnimDone()) {
				resetCursor2();
			}
		}
		if (actorSprite != null && muted)
		{
			actorSprite.update(GameCanvas.frameTime);
		}
		if (aimBall != null) {
			aimBall.update(GameCanvas.frameTime);
		}
		if (dragSprite != null) {
			dragSprite.update(GameCanvas.frameTime);
		}
		updateOverlayEntries(1);
	}
}
