package com.solsatra.android.ANMP.GloftWWNW_scr480;
import java.util.Vector;

public class GameMenu extends GameCanvas {

	public static int maxCount;
	public static int versionNumber;
	public static int bonusCount;
	public static int cycleCount;
	public static boolean canSave;
	public static int bonusScore;
	public static int comboStreak;
	public static int frameDelay;
	public static int[] introThirdIds;
	public static int[] introSecondIds;
	public static int[] introFourthIds;
	public static boolean isDemo;
	public static int introState;
	public static int introTime;
	public static int introBlinkCount;
	public static int introBlinkStep;
	public static int actionId;
	public static String statusText;
	public static Sprite2 activeSprite;
	public static boolean activeFlags[];
	public static int[] pageOrder;
	public static boolean buttonEnabled[];
	public static boolean fogReady;
	public static int menuChoice;
	public static Sprite2 titleSprite;
	public static Sprite2[] introSprites;
	public static int[] introMainIds;
	public static int dragDistanceSq;
	public static boolean layoutFlag;
	public static boolean flagA;
	public static int altIndex;
	public static boolean inGame;
	public static int boundX;
	public static int boundY;
	public static boolean pauseFlag;
	public static Sprite2 itemSprites[];
	public static int[] rangeStart;
	public static int[] rangeEnd;
	public static int[] useCount;
	public static int[] useLimit;
	public static boolean[][] levelCompleted;
	public static int cursorRow;
	public static boolean gameOver;
	public static boolean needsRedraw;
	public static boolean isTutorial;
	public static String lastError = "noerror";
	public static int baseDelay = 1000;
	public static int lastKey = -1;
	public static int currentState = -1;
	public static int previousState = -1;
	public static int activeIndex = 0;
	public static int speedFactor = 1;
	public static int messageId = 61;
	static byte[][] tileData = new byte[5][];
	static byte[][] cellData;
	static byte[][] extraData;

	public static int holdTicks;
	public static int fadeTicks;
	public static int cameraX;
	public static int cameraY;
	public static GameObject[][] cellGrid;
	public static int dragX;
	public static int dragY;
	public static Sprite2 aimBall;
	public static Sprite2 dragSprite;
	public static Vector moveQueue;
	public static boolean dragDone;
	public static int bonusTimer3;
	public static int lastMode;
	public static boolean canPlay;
	public static boolean altLayout;

	/**
	 * Returns -1 for any direction outside 0 to 3, and callers must handle that.
	 */
	public static int mapDirectionToFrame(int dir) {
		switch(dir) {
			case 0:
				return 26;
			case 1:
				return 30;
			case 2:
				return 28;
			case 3:
				return 32;
		}

		return -1;
	}

	/**
	 * Redraws the eight cells around the centre, clockwise from top-left. The centre cell itself
	 * is not redrawn.
	 */
	public static void refreshNeighbors(int x, int y) {
		if(inBounds(x - 1, y - 2 - 1))
			drawSprite(cellGrid[x - 1][y - 2 - 1]);

		if(inBounds(x, y - 2 - 1))
			drawSprite(cellGrid[x][y - 2 - 1]);

		if(inBounds(x + 1, y - 2 - 1))
			drawSprite(cellGrid[x + 1][y - 2 - 1]);

		if(inBounds(x + 1, y - 2))
			drawSprite(cellGrid[x + 1][y - 2]);

		if(inBounds(x + 1, y - 2 + 1))
			drawSprite(cellGrid[x + 1][y - 2 + 1]);

		if(inBounds(x, y - 2 + 1))
			drawSprite(cellGrid[x][y - 2 + 1]);

		if(inBounds(x - 1, y - 2 + 1))
			drawSprite(cellGrid[x - 1][y - 2 + 1]);

		if(inBounds(x - 1, y - 2))
			drawSprite(cellGrid[x - 1][y - 2]);
	}

	/**
	 * The ids do not map in order: 23 maps to slot 1 and 22 to slot 2.
	 */
	public static int mapButtonToSlot(int buttonId) {
		switch(buttonId) {
			case 21:
				return 0;
			case 23:
				return 1;
			case 22:
				return 2;
			case 24:
				return 3;
			default:
				return -1;
		}
	}

	public static void updateMenuInput() {
		if(!isTimerRunning()) {
			activeSprite.update(GameCanvas.frameTime);

			// In the tutorial, choice 106 is taken at once, without waiting for a pointer.
			if(isTutorial) {
				GameMenu.menuChoice = 106;
				GameMenu.startShortTimer();
				GameMenu.playSound(15);
			}
			else {
				GameMenu.inGame = false;

				// A press or release that hits no button sets inGame, so the touch can be passed
				// on to the game.
				boolean input = GameCanvas.isPointerPressed() || GameCanvas.isPointerReleased();

				GameMenu.menuChoice = -1;

				int buttonIndex = findLastVisible(4, 106, 106);

				if(buttonIndex != -1) {
					GameMenu.menuChoice = buttonIndex;

					if(GameCanvas.isPointerReleased()) {
						GameMenu.startShortTimer();
						GameMenu.playSound(15);
					}
				}
				else {
					if(input)
						GameMenu.inGame = true;
				}
			}
		}
		else {
			GameMenu.tickTimer();

			if(GameMenu.isTimerStopped()) {
				GameMenu.stopTimer();

				// Only choice 106 changes the screen. Any other choice just clears the selection.
				if(GameMenu.menuChoice == 106)
					setScreenState2(3);
				GameMenu.inGame = false;
				GameMenu.menuChoice = -1;
			}
		}
	}

	/**
	 * The cell at (centerX, centerY - 2) must exist in cellGrid, because the origin below reads it
	 * before the bounds check. moveQueue must already hold at least 3 elements, or setElementAt
	 * throws.
	 */
	public static void queueMoves(int centerX, int centerY) {
		int fCenterX = 0;
		int fCenterY = 0;

		// Screen origin, clamped at the edges of the map
		if(cameraX <= 0) {
			if(cellGrid[centerX][centerY - 2].posY + 150 >= boundY) {
				fCenterX = 0;
				fCenterY = cameraY;
			}
			else {
				fCenterX = 0;
				fCenterY = dragY - LayoutTables.halfCenterY;
			}
		}
		else if(cameraX + LayoutTables.centerX >= boundX) {
			if(cellGrid[centerX][centerY - 2].posY + 150 >= boundY) {
				fCenterX = cameraX;
				fCenterY = cameraY;
			}
			else {
				fCenterX = cameraX;
				fCenterY = dragY - LayoutTables.halfCenterY;
			}
		}
		else {
			if(cellGrid[centerX][centerY - 2].posY + 150 >= boundY) {
				fCenterX = dragX - LayoutTables.halfCenterX;
				fCenterY = cameraY;
			}
			else {
				fCenterX = dragX - LayoutTables.halfCenterX;
				fCenterY = dragY - LayoutTables.halfCenterY;
			}
		}

		// bonusTimer3 picks one side of the centre: 1 is the left column, 2 the row above, 4 the
		// right column, 8 the row below. Combined bits such as 3 match no case and queue nothing.
		if(inBounds(centerX, centerY - 2)) {
			switch(bonusTimer3) {
				case 0x01:
					if(inBounds(centerX - 1, centerY - 2 - 1)) {
						if(cellGrid[centerX - 1][centerY - 2 - 1].flagN && centerY != 2) {
							// Clearing flagN means each cell is queued only once, even if this
							// runs again for the same centre.
							cellGrid[centerX - 1][centerY - 2 - 1].flagN = false;
							itemSprites[0].setAnim(0, 1);

							// Positions are made relative to the clamped screen origin, so sprites
							// and queued moves use screen coordinates.
							int deltaX = cellGrid[centerX - 1][centerY - 2 - 1].posX - fCenterX;
							int deltaY = cellGrid[centerX - 1][centerY - 2 - 1].posY - fCenterY;

							itemSprites[0].setPosition(deltaX, deltaY);
							// Slots 0 to 2 always follow the same top-to-bottom or left-to-right
							// order of the three cells, so itemSprites[n] and moveQueue element n
							// stay paired.
							moveQueue.setElementAt(new int[] {
									deltaX, deltaY
								},
								0);
							dragDone = true;
						}
					}

					if(inBounds(centerX - 1, centerY - 2)) {
						if(cellGrid[centerX - 1][centerY - 2].flagN) {
							cellGrid[centerX - 1][centerY - 2].flagN = false;
							itemSprites[1].setAnim(0, 1);

							int deltaX = cellGrid[centerX - 1][centerY - 2].posX - fCenterX;
							int deltaY = cellGrid[centerX - 1][centerY - 2].posY - fCenterY;

							itemSprites[1].setPosition(deltaX, deltaY);
							moveQueue.setElementAt(new int[] {
									deltaX, deltaY
								},
								1);
							dragDone = true;
						}
					}

					if(inBounds(centerX - 1, centerY - 2 + 1)) {
						if(cellGrid[centerX - 1][centerY - 2 + 1].flagN) {
							cellGrid[centerX - 1][centerY - 2 + 1].flagN = false;
							itemSprites[2].setAnim(0, 1);

							int deltaX = cellGrid[centerX - 1][centerY - 2 + 1].posX - fCenterX;
							int deltaY = cellGrid[centerX - 1][centerY - 2 + 1].posY - fCenterY;

							itemSprites[2].setPosition(deltaX, deltaY);
							moveQueue.setElementAt(new int[] {
									deltaX, deltaY
								},
								2);
							dragDone = true;
						}
					}
					break;
				case 0x02:
					if(inBounds(centerX - 1, centerY - 2 - 1)) {
						if(cellGrid[centerX - 1][centerY - 2 - 1].flagN) {
							cellGrid[centerX - 1][centerY - 2 - 1].flagN = false;
							itemSprites[0].setAnim(0, 1);

							int deltaX = cellGrid[centerX - 1][centerY - 2 - 1].posX - fCenterX;
							int deltaY = cellGrid[centerX - 1][centerY - 2 - 1].posY - fCenterY;

							itemSprites[0].setPosition(deltaX, deltaY);
							moveQueue.setElementAt(new int[] {
									deltaX, deltaY
								},
								0);
							dragDone = true;
						}
					}
					if(inBounds(centerX, centerY - 2 - 1)) {
						if(cellGrid[centerX][centerY - 2 - 1].flagN) {
							cellGrid[centerX][centerY - 2 - 1].flagN = false;
							itemSprites[1].setAnim(0, 1);

							int deltaX = cellGrid[centerX][centerY - 2 - 1].posX - fCenterX;
							int deltaY = cellGrid[centerX][centerY - 2 - 1].posY - fCenterY;

							itemSprites[1].setPosition(deltaX, deltaY);
							moveQueue.setElementAt(new int[] {
									deltaX, deltaY
								},
								1);
							dragDone = true;
						}
					}

					if(inBounds(centerX + 1, centerY - 2 - 1)) {
						if(cellGrid[centerX + 1][centerY - 2 - 1].flagN) {
							cellGrid[centerX + 1][centerY - 2 - 1].flagN = false;
							itemSprites[2].setAnim(0, 1);

							int deltaX = cellGrid[centerX + 1][centerY - 2 - 1].posX - fCenterX;
							int deltaY = cellGrid[centerX + 1][centerY - 2 - 1].posY - fCenterY;

							itemSprites[2].setPosition(deltaX, deltaY);
							moveQueue.setElementAt(new int[] {
									deltaX, deltaY
								},
								2);
							dragDone = true;
						}
					}
					break;
				case 0x04:
					if(inBounds(centerX + 1, centerY - 2 - 1)) {
						if(cellGrid[centerX + 1][centerY - 2 - 1].flagN) {
							cellGrid[centerX + 1][centerY - 2 - 1].flagN = false;
							itemSprites[0].setAnim(0, 1);

							int deltaX = cellGrid[centerX + 1][centerY - 2 - 1].posX - fCenterX;
							int deltaY = cellGrid[centerX + 1][centerY - 2 - 1].posY - fCenterY;

							itemSprites[0].setPosition(deltaX, deltaY);
							moveQueue.setElementAt(new int[] {
									deltaX, deltaY
								},
								0);
							dragDone = true;
						}
					}

					if(inBounds(centerX + 1, centerY - 2)) {
						if(cellGrid[centerX + 1][centerY - 2].flagN) {
							cellGrid[centerX + 1][centerY - 2].flagN = false;
							itemSprites[1].setAnim(0, 1);

							int deltaX = cellGrid[centerX + 1][centerY - 2].posX - fCenterX;
							int deltaY = cellGrid[centerX + 1][centerY - 2].posY - fCenterY;

							itemSprites[1].setPosition(deltaX, deltaY);
							moveQueue.setElementAt(new int[] {
									deltaX, deltaY
								},
								1);
							dragDone = true;
						}
					}

					if(inBounds(centerX + 1, centerY - 2 + 1)) {
						if(cellGrid[centerX + 1][centerY - 2 + 1].flagN) {
							cellGrid[centerX + 1][centerY - 2 + 1].flagN = false;
							itemSprites[2].setAnim(0, 1);

							int deltaX = cellGrid[centerX + 1][centerY - 2 + 1].posX - fCenterX;
							int deltaY = cellGrid[centerX + 1][centerY - 2 + 1].posY - fCenterY;

							itemSprites[2].setPosition(deltaX, deltaY);
							moveQueue.setElementAt(new int[] {
									deltaX, deltaY
								},
								2);
							dragDone = true;
						}
					}
					break;
				case 0x08:
					if(inBounds(centerX - 1, centerY - 2 + 1)) {
						if(cellGrid[centerX - 1][centerY - 2 + 1].flagN) {
							cellGrid[centerX - 1][centerY - 2 + 1].flagN = false;
							itemSprites[0].setAnim(0, 1);

							int deltaX = cellGrid[centerX - 1][centerY - 2 + 1].posX - fCenterX;
							int deltaY = cellGrid[centerX - 1][centerY - 2 + 1].posY - fCenterY;

							itemSprites[0].setPosition(deltaX, deltaY);
							moveQueue.setElementAt(new int[] {
									deltaX, deltaY
								},
								0);
							dragDone = true;
						}
					}

					if(inBounds(centerX, centerY - 2 + 1)) {
						if(cellGrid[centerX][centerY - 2 + 1].flagN) {
							cellGrid[centerX][centerY - 2 + 1].flagN = false;
							itemSprites[1].setAnim(0, 1);

							int deltaX = cellGrid[centerX][centerY - 2 + 1].posX - fCenterX;
							int deltaY = cellGrid[centerX][centerY - 2 + 1].posY - fCenterY;

							itemSprites[1].setPosition(deltaX, deltaY);
							moveQueue.setElementAt(new int[] {
									deltaX, deltaY
								},
								1);
							dragDone = true;
						}
					}

					if(inBounds(centerX + 1, centerY - 2 + 1)) {
						if(cellGrid[centerX + 1][centerY - 2 + 1].flagN) {
							cellGrid[centerX + 1][centerY - 2 + 1].flagN = false;
							itemSprites[2].setAnim(0, 1);

							int deltaX = cellGrid[centerX + 1][centerY - 2 + 1].posX - fCenterX;
							int deltaY = cellGrid[centerX + 1][centerY - 2 + 1].posY - fCenterY;

							itemSprites[2].setPosition(deltaX, deltaY);
							moveQueue.setElementAt(new int[] {
									deltaX, deltaY
								},
								2);
							dragDone = true;
						}
					}
					break;
			}
		}
	}

	/**
	 * The highlight on cell 106 blinks only while it is the current choice.
	 */
	public static void drawPauseMenu() {
		setTile(4, 107, 11, -1);
		drawText(GameCanvas.graphics, statusText, 4, 107);
		drawFrame(4, 110);

		if(activeSprite != null)
			activeSprite.paint();

		drawCell(GameCanvas.graphics, 4, 106, shouldBlink(menuChoice == 106));
	}

	public static void runMenuAction(int action) {
		if(action == 0) {
			startLevel();
			// Level start allocates a lot, so a collection is requested right after it.
			System.gc();
		}
		else if(action == 1) {
			// A sound plays only during active, unpaused play. flagA chooses whether altIndex or
			// cursorRow picks the icon.
			if(canPlay && !isPaused() && !gameOver && !checkConnection(0)) {
				if(flagA)
					GameMenu.playSound(getIconId(altIndex));
				else
					GameMenu.playSound(getIconId(cursorRow));
			}

			updateGame2();
		}
		else if(action == 2)
			drawScreen();

		else if(action == 3)
			resetState3();
	}

	/**
	 * Grid rows are offset by 2: callers pass y - 2, so a valid grid row is 0 to fadeTicks - 3,
	 * while getTileAt accepts the full 0 to fadeTicks - 1.
	 */
	public static boolean inBounds(int x, int y) {
		return x >= 0 && x < holdTicks && y >= 0 && y < fadeTicks - 2;
	}

	public static void updateLevelSelect() {
		// Page 9 is the only page whose cells 80 and 81 are animated.
		if(actionId == 9) {
			GameMenu.animateObject(16, 80);
			GameMenu.animateObject(16, 81);
		}

		if(!GameMenu.isTimerRunning()) {
			// In the tutorial the back control is chosen automatically, with no pointer input.
			if(isTutorial) {
				menuChoice = 91;

				startShortTimer();
				showMenu(1);
				playSound(15);
			}
			else {
				GameMenu.menuChoice = -1;

				int buttonIndex = findLastVisible(16, 89, 91);

				if(buttonIndex != -1) {
					GameMenu.menuChoice = buttonIndex;

					if(GameCanvas.isPointerReleased()) {
						startShortTimer();
						showMenu(1);
						playSound(15);
					}
				}
			}
		}
		else {
			// While the press timer runs, input is ignored. The chosen action only fires once the
			// timer stops, so the press feedback can play first.
			GameMenu.tickTimer();
			GameMenu.clearTimer();

			if(GameMenu.isTimerStopped()) {
				GameMenu.stopTimer();

				// 91 is the back control: it returns to screen 1 when the last key was 5,
				// otherwise it runs the command handler with lastMode 1.
				if(GameMenu.menuChoice == 91) {
					if(lastKey != 5) {
						GameMenu.lastMode = 1;
						GameMenu.handleCommand(GameCanvas.graphics);
					}
					else
						setScreenState2(1);
				}
				else {
					// Pages wrap both ways over 11 entries. Adding 11 before subtracting keeps the
					// value non-negative, so page 0 goes back to 10 rather than -1.
					if(menuChoice == 89)
						actionId = (actionId + 1) % 11;
					else if(menuChoice == 90)
						actionId = (actionId + 11 - 1) % 11;
				}

				GameMenu.menuChoice = -1;
			}
		}
	}

	public static void drawLevelIcons(int slot) {
		int slotData[] = getSlotFrames(slot);

		if(slotData != null) {
			for(int i = 0; i < slotData.length; i++)
				loadTextPage("/6", slotData[i], i);
		}
	}

	/**
	 * Like moveAimBall, this takes world coordinates and subtracts the camera.
	 */
	public static void moveDragSprite(int deltaX, int deltaY) {
		dragSprite.setAnim(4, 1);
		dragDone = true;
		dragSprite.setPosition(deltaX - cameraX, deltaY - cameraY);
	}

	/**
	 * actionId selects one of 11 pages, 0 to 10. Any other value draws only the frame and the
	 * navigation cells.
	 */
	public static void drawLevelMenu() {
		drawSprite(16, 0);

		if(actionId == 0) {
			drawFrame(16, 1);
			drawFrame(16, 2);
			drawFrame(16, 3);
			drawFrame(16, 4);
			drawSprite(16, 5);
			drawSprite(16, 6);
			drawSprite(16, 7);
		}
		else if(actionId == 1) {
			drawFrame(16, 8);
			drawFrame(16, 11);
			drawFrame(16, 12);
			drawSprite(16, 9);
			drawSprite(16, 10);
		}
		else if(actionId == 2) {
			drawFrame(16, 23);
			drawFrame(16, 8);
			drawFrame(16, 15);
			drawSprite(16, 21);
			drawSprite(16, 22);
			drawSprite(16, 13);
			drawSprite(16, 14);
			drawSprite(16, 16);
			drawSprite(16, 17);
			drawSprite(16, 18);
			drawSprite(16, 19);
			drawSprite(16, 20);
		}
		else if(actionId == 3) {
			drawFrame(16, 25);
			drawFrame(16, 27);
			drawFrame(16, 28);
			drawSprite(16, 26);
			drawSprite(16, 30);
			drawSprite(16, 29);
		}
		else if(actionId == 4) {
			drawFrame(16, 25);
			drawFrame(16, 32);
			drawSprite(16, 31);
			drawSprite(16, 33);
		}
		else if(actionId == 5) {
			drawSprite(16, 37);
			drawSprite(16, 38);
			drawSprite(16, 39);
			drawSprite(16, 40);
			drawSprite(16, 41);
			drawSprite(16, 42);
			drawSprite(16, 43);
			drawSprite(16, 44);
			drawSprite(16, 45);
			drawSprite(16, 46);
			drawFrame(16, 34);
			drawFrame(16, 35);
			drawFrame(16, 36);
		}
		else if(actionId == 6) {
			drawFrame(16, 47);
			drawSprite(16, 50);
			drawSprite(16, 51);
			drawFrame(16, 48);
			drawFrame(16, 49);
			drawSprite(16, 52);
			drawSprite(16, 53);
			drawSprite(16, 55);
			drawFrame(16, 54);
		}
		else if(actionId == 7) {
			drawSprite(16, 56);
			drawSprite(16, 58);
			drawSprite(16, 57);
			drawSprite(16, 60);
			drawSprite(16, 63);
			drawSprite(16, 65);
			drawFrame(16, 59);
			drawFrame(16, 61);
			drawFrame(16, 62);
			drawSprite(16, 64);
		}
		else if(actionId == 8) {
			drawFrame(16, 66);
			drawSprite(16, 67);
			drawSprite(16, 68);
			drawSprite(16, 73);
			drawSprite(16, 71);
			drawFrame(16, 72);
			drawSprite(16, 70);
			drawSprite(16, 74);
			drawFrame(16, 69);
		}
		else if(actionId == 9) {
			drawFrame(16, 75);
			drawSprite(16, 76);
			drawSprite(16, 77);
			drawSprite(16, 80);
			drawSprite(16, 81);
			drawFrame(16, 78);
			drawFrame(16, 79);
		}
		else if(actionId == 10) {
			drawFrame(16, 75);
			drawSprite(16, 82);
			drawSprite(16, 83);
			drawSprite(16, 87);
			drawSprite(16, 85);
			drawFrame(16, 86);
			drawFrame(16, 84);
		}

		drawCell(GameCanvas.graphics, 16, 91, menuChoice == 91);
		drawCell(GameCanvas.graphics, 16, 89, menuChoice == 89);
		drawCell(GameCanvas.graphics, 16, 90, menuChoice == 90);

		// Page counter, e.g. "3/11"
		String pageText = new StringBuffer().append(actionId + 1).append("/").append(11).toString();
		drawText(GameCanvas.graphics, pageText, 16, 92);
	}

	/**
	 * Converts world coordinates to screen coordinates. Resetting to frame 0 restarts the
	 * animation from its first frame.
	 */
	public static void moveAimBall(int x, int y) {
		aimBall.setAnim(3, 1);
		dragDone = true;
		aimBall.setPosition(x - cameraX, y - cameraY);

		if(aimBall.getCurrentFrame() != 0)
			aimBall.setFrame(0);
	}

	/**
	 * Always returns a new 4-element array. Slot 0 with altLayout gives the same frames as slot 6,
	 * and unknown slots fall back to slot 0's default frames.
	 */
	public static int[] getSlotFrames(int slot) {
		int frames[] = new int[4];

		switch(slot) {
			case 0:
				if(!altLayout) {
					frames[0] = 0;
					frames[1] = 1;
					frames[2] = 2;
					frames[3] = 3;
					break;
				}
				frames[0] = 14;
				frames[1] = 16;
				frames[2] = 17;
				frames[3] = 15;
				break;
			case 1:
				frames[0] = 19;
				frames[1] = 10;
				frames[2] = 5;
				frames[3] = 24;
				break;
			case 2:
				frames[0] = 21;
				frames[1] = 12;
				frames[2] = 7;
				frames[3] = 26;
				break;
			case 3:
				frames[0] = 22;
				frames[1] = 13;
				frames[2] = 8;
				frames[3] = 27;
				break;
			case 4:
				frames[0] = 20;
				frames[1] = 11;
				frames[2] = 6;
				frames[3] = 25;
				break;
			case 5:
				frames[0] = 18;
				frames[1] = 9;
				frames[2] = 4;
				frames[3] = 23;
				break;
			case 6:
				frames[0] = 14;
				frames[1] = 16;
				frames[2] = 17;
				frames[3] = 15;
				break;
			default:
				frames[0] = 0;
				frames[1] = 1;
				frames[2] = 2;
				frames[3] = 3;
				break;
		}

		return frames;
	}

	/**
	 * A null flag array counts as no flag set.
	 */
	public static boolean anyFlagSet() {
		if(activeFlags != null) {
			for(int i = 0; i < activeFlags.length; i++) {
				if(activeFlags[i])
					return true;
			}
		}

		return false;
	}

	// A negative limit means the entry may be used without limit
	public static boolean isInRange(int index, int value) {
		// The range is half-open, so a value equal to rangeEnd is rejected.
		return value >= rangeStart[index] && value < rangeEnd[index] && (useLimit[index] < 0 || useCount[index] < useLimit[index]);
	}

	/**
	 * levelCompleted must be at least 7 by 6. There are 42 entries, so e.g. 21 completed gives 50.
	 * Integer division truncates, so 1 completed gives 2, not 2.38.
	 */
	public static int getCompletionPercent() {
		if(levelCompleted == null)
			return 0;

		int completed = 0;
		int total = 0;

		for(int world = 0; world < 7; world++) {
			for(int level = 0; level < 6; level++) {
				total++;

				if(levelCompleted[world][level])
					completed++;
			}
		}

		return total <= 0 ? 0 : completed * 100 / total;
	}

	/**
	 * Levels 11 to 14 each have their own message, and any other level falls back to the world's
	 * first one. A world outside 0 to 6 leaves messageId at -1 and opens no dialog.
	 */
	public static void selectMessage(int world, int level) {
		messageId = -1;

		switch(world) {
			case 0:
				switch(level) {
					case 11:
						messageId = 61;
						break;
					case 12:
						messageId = 72;
						break;
					case 13:
						messageId = 83;
						break;
					case 14:
						messageId = 94;
						break;
					default:
						messageId = 61;
						break;
				}
				break;
			case 1:
				switch(level) {
					case 11:
						messageId = 96;
						break;
					case 12:
						messageId = 97;
						break;
					case 13:
						messageId = 98;
						break;
					case 14:
						messageId = 99;
						break;
					default:
						messageId = 96;
						break;
				}
				break;
			case 2:
				switch(level) {
					case 11:
						messageId = 100;
						break;
					case 12:
						messageId = 62;
						break;
					case 13:
						messageId = 63;
						break;
					case 14:
						messageId = 64;
						break;
					default:
						messageId = 100;
						break;
				}
				break;
			case 3:
				switch(level) {
					case 11:
						messageId = 65;
						break;
					case 12:
						messageId = 66;
						break;
					case 13:
						messageId = 67;
						break;
					case 14:
						messageId = 68;
						break;
					default:
						messageId = 65;
						break;
				}
				break;
			case 4:
				switch(level) {
					case 11:
						messageId = 69;
						break;
					case 12:
						messageId = 70;
						break;
					case 13:
						messageId = 71;
						break;
					case 14:
						messageId = 73;
						break;
					default:
						messageId = 69;
						break;
				}
				break;
			case 5:
				switch(level) {
					case 11:
						messageId = 74;
						break;
					case 12:
						messageId = 75;
						break;
					case 13:
						messageId = 76;
						break;
					case 14:
						messageId = 77;
						break;
					default:
						messageId = 74;
						break;
				}
				break;
			case 6:
				switch(level) {
					case 11:
						messageId = 78;
						break;
					case 12:
						messageId = 79;
						break;
					case 13:
						messageId = 80;
						break;
					case 14:
						messageId = 81;
						break;
					default:
						messageId = 78;
						break;
				}
				break;
			default:
				break;
		}

		if(messageId != -1)
			openDialog(9, true, true);
	}

	/**
	 * Compares squared distances to avoid a square root, e.g. radius 10 accepts dragDistanceSq up
	 * to 100.
	 */
	public static boolean isTapWithin(int radius) {
		return GameCanvas.isPointerReleased() && dragDistanceSq <= radius * radius;
	}

	/**
	 * Tiles are stored row-major in layer 2, e.g. with holdTicks 10, (x 3, y 2) reads index 23.
	 * Out-of-range coordinates return -1 instead of throwing.
	 */
	public static byte getTileAt(int x, int y) {
		return y >= 0 && y < fadeTicks && x >= 0 && x < holdTicks && tileData.length > 2 ? tileData[2][holdTicks * y + x] : (byte) -1;
	}

	public static void updateIntro() {
		// A release skips the intro: every intro cell is put in state 2 straight away. The intro
		// id arrays must be as long as introMainIds, and a negative id means that slot has no
		// cell.
		if(GameCanvas.isPointerReleased()) {
			titleSprite.setAnim(-1, 1);
			setScreenState2(1);

			for(int i = 0; i < introMainIds.length; i++) {
				setCellState(4, introMainIds[i], 2);

				if(introSecondIds[i] >= 0)
					setCellState(4, introSecondIds[i], 2);

				if(introThirdIds[i] >= 0)
					setCellState(4, introThirdIds[i], 2);

				if(introFourthIds[i] >= 0)
					setCellState(4, introFourthIds[i], 2);
			}

			for(int i = 0; i < introSprites.length; i++)
				introSprites[i].setAnim(-1, 1);
		}
		else if(introState == 0) {
			titleSprite.update(GameCanvas.frameTime);

			if(titleSprite.isAnimFinished()) {
				introState = 1;
				introTime = 0;
				introState = 1;
			}
		}
		else if(introState == 2) {
			// The step grows by a third each frame, with integer division. Starting from 10 it
			// passes 150 after ten frames (10, 13, 17 … 117, 156), so one blink lasts ten frames
			// and three blinks end the intro. A step below 3 would never grow.
			introBlinkStep += introBlinkStep / 3;

			if(introBlinkStep > 150) {
				introBlinkStep = 10;
				introBlinkCount++;

				if(introBlinkCount >= 3) {
					introBlinkCount = 0;
					titleSprite.setAnim(-1, 1);
					setScreenState2(1);
				}
			}
		}
		else if(introState == 1) {
			introTime += GameCanvas.frameTime;

			// Each sprite starts 400 time units after the previous one
			int spriteTime = introTime;

			// With introTime 1000, sprites 0, 1 and 2 get 1000, 600 and 200.
			for(int i = 0; i < introMainIds.length; i++) {
				positionIntroSprite(i, spriteTime);
				spriteTime -= 400;
			}

			// The phase ends when the last sprite finishes. Because of the stagger, that sprite is
			// the last to start.
			if(introSprites[introMainIds.length - 1].isAnimFinished()) {
				for(int i = 0; i < introSprites.length; i++)
					introSprites[i].setAnim(-1, 1);

				introState = 2;
			}
		}
	}
}
