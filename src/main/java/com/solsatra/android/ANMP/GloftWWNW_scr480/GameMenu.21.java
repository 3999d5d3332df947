package com.solsatra.android.ANMP.GloftWWNW_scr480;
import java.util.Vector;

public class GameMenu extends GameCanvas {

	public static boolean checkShield;
	public static int tFrames;
	public static int difficulty3;
	private static int chooseY;
	public static int levelId;
	public static int currentSprite;
	private static boolean anyPressed;
	private static int baseCell;
	public static int tTime;
	public static int baseY;
	public static int bonusCount5;
	public static int bonusAcorn;
	public static int[] arrowXs;

	public static int[] frameTable;
	public static int[] timerValues;
	public static int[] timerLimits;
	public static boolean firstClear;
	public static boolean isDemo;
	public static int bonusCol;
	public static int menuChoice;
	public static Sprite2 cursorSprite;
	public static Sprite2[] iconSprites;
	public static short[][][] tileGrid;
	public static boolean waitingRelease;
	static Vector pendingItems;
	static int slotIndex;
	static int slotCount;
	static int slotOffset;
	static Actor[] activeActors;
	static Actor[] spareActors;
	public static int fieldPos;
	public static int anchorX;
	public static int anchorY;
	public static int pageIndex;
	public static int pageCount;
	public static int obstacleCount;
	public static int buttonState;
	public static boolean isBlinking;
	public static int spawnIndex;
	public static int homeX;
	public static int homeY;
	public static int lastX;
	public static int lastUnits;
	public static int selectionRight;
	public static int selectionBottom;
	public static int lanePosition;
	public static Actor[] actorPool;
	public static Actor player;
	public static Actor rootActor;
	public static int cutsceneKind;
	public static int livesLeft3;
	public static boolean hasShield;
	public static int[] playerPosition;
	public static int[][] obstacleBoxes;
	public static int[] goalPosition;
	public static short[][] shapeDataA;
	public static short[][] shapeDataB;
	public static int monsterCount;
	public static int highlightIndex;
	public static boolean isTutorial;
	public static String lastError = "noerror";
	public static int pendingState = -1;
	public static int pendingSubState = -1;
	public static long timeStamp = 0L;
	public static long[] timeStamps = new long[20];
	public static int frameIndex = 0;
	public static int[] stepSizes = {2, 3, 4, 6};
	static byte[][] dataBlocks = new byte[5][];
	public static int cameraY;
	public static boolean[][] cellFlags;
	public static Vector eventList;
	public static boolean resourcesLoaded;
	public static boolean resourcesReady;
	public static int loadStep;
	public static int loadTotal;
	public static Sprite2 overlaySprite;
	public static boolean saveDirty;
	public static boolean saveLoaded;
	static int[][] itemData;
	static int[] itemStates;
	static int[] enemyTimers;
	static int[] enemyTargets;
	public static int[] activeAttackIds;

	public static void updateSelection() {
		int x1, y1, x2, y2;
		x1 = playerPosition[0] + player.getPosX();
		y1 = playerPosition[1] + player.getPosY();
		x2 = x1 + playerPosition[2];
		y2 = y1 + playerPosition[3];
		if (y1 < 0)
			y1 = 0;
		if (y2 < 0)
			y2 = 0;
		int iStartX = x1 / homeX,
		iStartY = y1 / homeY, iEndX = x2 / homeX, iEndY = y2 / homeY;
		Vector newTiles = null;
		// A value of -1 in lastUnits means there is no previous box. iNewTiles is nonzero only
		// when the old and new boxes are at least a whole tile row apart. It is positive when the
		// box moved up and negative when it moved down. A smaller gap falls through to scanning
		// the current box alone.
		if (lastUnits != -1) {
			int iNewTiles = 0;
			if (lastUnits > y2)
				iNewTiles = (lastUnits - y2) / homeY;
			else if (selectionBottom < y1)
				iNewTiles = (selectionBottom - y1) / homeY;
			if (iNewTiles != 0) {
				newTiles = new Vector();
				for (int y = iStartY; y <= iEndY; y++) {
					for (int x = iStartX; x <= iEndX; x++)
						newTiles.addElement(new int[] { x, y });
				}
				// tiles covered by the previous selection box
				int iLastStartX = lastX / homeX;
				int iLastEndX = selectionRight / homeX;
				int iLastStartY = lastUnits / homeY;
				int iLastEndY = selectionBottom / homeY;
				for (int y = iLastStartY; y <= iLastEndY; y++) {
					for (int x = iLastStartX; x <= iLastEndX; x++)
						newTiles.addElement(new int[] { x, y });
				}
				// rows skipped between the previous and the current box
				if (iNewTiles >= 1) {
					// Gap rows are added in a single column only, iEndX when moving up and iStartX
					// when moving down. Tiles shared by both boxes are listed twice and counted
					// twice.
					for (int y = iEndY + 1; y < iLastStartY; y++)
						newTiles.addElement(new int[] { iEndX, y });
				} else if (iNewTiles <= -1) {
					for (int y = iLastEndY + 1; y < iStartY; y++)
						newTiles.addElement(new int[] { iStartX, y });
				}
			}
		}
		byte action = -1;
		// ai counts the hits for each tile action 0..8. ai1 holds (row, column) pairs. The pair
		// slot comes from that action's own count, so the first hit of every action writes pair 0,
		// and ai1[0..1] end up as the last such first hit in scan order.
		int[] ai = new int[9];
		int ai1[] = new int[18];
		if (newTiles != null) {
			int iSize = newTiles.size();
			action = -1;
			for (int i = 0; i < iSize; i++) {
				int[] position = (int[]) newTiles.elementAt(i);
				action = getTileAt(position[0], position[1]);
				if (action >= 0 && action < 9) {
					ai1[ai[action] * 2] = position[1];
					ai1[ai[action] * 2 + 1] = position[0];
					ai[action]++;
				}
			}

		} else {
			int iVoids = 0;
			for (int y = iStartY; y <= iEndY; y++) {
				for (int x = iStartX; x <= iEndX; x++) {
					action = getTileAt(x, y);
					if (action >= 0 && action < 9) {
						ai1[ai[action] * 2] = y;
						ai1[ai[action] * 2 + 1] = x;
						ai[action]++;
					}
					if (action == 7 || action == -1)
						iVoids++;
				}
			}
		}
		// Blinking moves the player back to the previous box top once, and then clears the flag.
		if (isBlinking) {
			player.setPosY(lastUnits);
			isBlinking = false;
		}
		switch (player.getMode()) {
		case 1:
			if (ai[0] > 0)
				dispatchCommand((byte) 0, ai1[0], ai1[1]);
			else if (ai[2] > 0)
				dispatchCommand((byte) 0, ai1[0], ai1[1]);
			break;

		case 2:
			if (ai[2] > 0)
				dispatchCommand((byte) 0, ai1[0], ai1[1]);
			else if (ai[0] > 0)
				dispatchCommand((byte) 0, ai1[0], ai1[1]);
			break;

		case 3:
			// In mode 3, tiles with action 2 switch the player to state 5 when the box has not
			// moved up since last frame. Otherwise the command is dispatched.
			if (ai[0] > 0)
				dispatchCommand((byte) 0, ai1[0], ai1[1]);
			else if (ai[2] > 0)
				if (y2 >= selectionBottom)
					player.setStateValue(5);
				else
					dispatchCommand((byte) 2, ai1[0], ai1[1]);
			break;

		case 4:
			if (ai[0] > 0)
				dispatchCommand((byte) 0, ai1[0], ai1[1]);
			else if (ai[2] > 0)
				dispatchCommand((byte) 2, ai1[0], ai1[1]);
			break;

		case 5:
			if (ai[4] >= 2)
				dispatchCommand((byte) 4, ai1[0], ai1[1]);
			else if (ai[0] > 0)
				dispatchCommand((byte) 0, ai1[0], ai1[1]);
			else if (ai[2] > 0) {
				int ai2[] = sortTopPairs(ai1, ai[2]);
				if (getTileAt(ai2[1], ai2[0]) == 2) {
					selectPrevMatch(ai1, 2);
					dispatchCommand(action, ai1[0], ai1[1]);
					player.updateSprites();
				}
			}
			break;

		case 6:
			if (ai[2] > 0) {
				selectPrevMatch(ai1, 2);
				dispatchCommand((byte) 2, ai1[0], ai1[1]);
				player.updateSprites();
			}
			break;

		// Mode 9 drops to state 5 as soon as the tile under the player's origin is no longer
		// action 2.
		case 9:
			if (getTileAt(player.getPosX() / homeX,
					player.getPosY() / homeY) != 2)
				player.setStateValue(5);
			if (ai[0] > 0)
				dispatchCommand((byte) 0, ai1[0], ai1[1]);
			break;
		}
		// The box is stored after the switch, so the next call compares against this frame's
		// position and not the one the mode logic may have moved to.
		lastX = playerPosition[0] + player.getPosX();
		lastUnits = playerPosition[1] + player.getPosY();
		selectionRight = lastX + playerPosition[2];
		selectionBottom = lastUnits + playerPosition[3];
	}

	public static void centerCamera2() {
		if (cutsceneKind != 3 && cutsceneKind != 7 && cutsceneKind != 4
				&& cutsceneKind != 8) {
			int newCamY;
			int y = player.getPosY();
			int _y3 = cameraY;
			// Dead zone: the camera moves only when the player comes within 90 of its top or
			// within 225 of centerY. For example, cameraY 100 and y 150 give a camera at 60.
			// Cutscene kinds 3, 4, 7 and 8 leave the camera where it is.
			if (y < cameraY + 90)
				newCamY = y - 90;
			else if (y > cameraY + LayoutTables.centerY - 225)
				newCamY = y - LayoutTables.centerY + 225;
			else
				newCamY = _y3;
			setViewOrigin(player.getPosX() - lanePosition, newCamY);
		}
	}

	public static int findCollision() {
		int hitIndex = -1;
		int myBox[] = new int[4];
		int otherBox[] = new int[4];

		int wchange, ychange;

		// The player box is widened and raised per state. For example, state 5 makes it 28 wider
		// and 12 higher.
		if (player.state == 1) {
			wchange = 15;
			ychange = -18;
		} else if (player.state == 3) {
			wchange = 15;
			ychange = -15;
		} else if (player.state == 4) {
			wchange = 13;
			ychange = -6;
		} else if (player.state == 5) {
			wchange = 28;
			ychange = -12;
		} else {
			ychange = 0;
			wchange = 0;
		}
		myBox[0] = playerPosition[0] + player.getPosX();
		myBox[1] = ychange + (playerPosition[1] + player.getPosY());
		myBox[2] = myBox[0] + playerPosition[2] + wchange;
		myBox[3] = myBox[1] + playerPosition[3];

		if (obstacleBoxes != null) {
			int k;
			for (k = 0; k < obstacleCount; k++) {
				otherBox[0] = obstacleBoxes[k][0];
				otherBox[1] = obstacleBoxes[k][1];
				otherBox[2] = obstacleBoxes[k][0] + obstacleBoxes[k][2];
				otherBox[3] = obstacleBoxes[k][1] + obstacleBoxes[k][3];
				if (obstacleBoxes[k] != null && intersects(myBox, otherBox))
					break;
			}
			// An obstacle hit is credited to the first animating type-5 actor whose 10x10 box
			// overlaps that obstacle. That actor stops animating.
			if (k < obstacleCount) {
				int snakeBox[] = new int[4];
				for (int i = 0; i < actorPool.length; i++) {
					if (actorPool[i] != null && actorPool[i].type == 5
							&& actorPool[i].animating) {
						snakeBox[0] = actorPool[i].posX;
						snakeBox[1] = actorPool[i].posY;
						snakeBox[2] = snakeBox[0] + 10;
						snakeBox[3] = snakeBox[1] + 10;
						if (intersects(otherBox, snakeBox)) {
							actorPool[i].animating = false;
							hitIndex = i;
							break;
						}
					}
				}
			}
		}

		if (actorPool != null) {
			int monsterBox[] = new int[4];
			int mw = 0, mh = 0;
			if (goalPosition != null && goalPosition.length >= 2) {
				mw = goalPosition[0];
				mh = goalPosition[1];
			} else {
				mw = 15;
				mh = 15;
			}
			// A monster touching the player returns at once and takes precedence over the obstacle
			// result. Actors being dragged are skipped. Monster size comes from goalPosition, or
			// 15x15 when that is absent.
			for (int i = 0; i < actorPool.length; i++) {
				if (actorPool[i] != null
						&& (actorPool[i].type == 5 || actorPool[i].type == 6 || actorPool[i].type==3)
						&& actorPool[i].animating 
						&& actorPool[i].dragX == 0
						&& actorPool[i].dragY == 0) {
					monsterBox[0] = actorPool[i].posX ;
					monsterBox[1] = actorPool[i].posY ;
					monsterBox[2] = actorPool[i].posX + mw ;
					monsterBox[3] = actorPool[i].posY + mh ;
					if (intersects(myBox, monsterBox))
						return i;
				}
			}
		}

		return hitIndex;
	}

	public static void releaseResources2() {

		records = null;
		// Sprite references are cleared before each actor is dropped.
		if (player != null) {
			player.sprites = null;
			player = null;
		}
		if (rootActor != null) {
			rootActor.sprites = null;
			rootActor = null;
		}
		if (actorPool != null) {
			for (int i = 0; i < actorPool.length; i++) {
				if (actorPool[i] != null) {
					actorPool[i].sprites = null;
					actorPool[i] = null;
				}
			}
			actorPool = null;
		}

	}

	/**
	 * A type-6 actor counts as 5. For example, two type 5 and one type 6 give 7.
	 */
	public static int countEnemies() {
		int iCellCount = 0;
		if (actorPool != null) {
			for (int i = 0; i < actorPool.length; i++) {
				if (actorPool[i] != null) {
					if (actorPool[i].type == 5)
						iCellCount++;
					else if (actorPool[i].type == 6)
						iCellCount += 5;
				}
			}
		}
		return iCellCount;
	}

	public static void drawMenu2() {
		if (!hasShield) {
			drawSprite(14, 0);
			drawFrame(14, 4);
			drawFrame(14, 3);
			drawCell(GameCanvas.drawAction, 14, 1,
					shouldBlink(menuChoice == 1));
			drawCell(GameCanvas.drawAction, 14, 2,
					shouldBlink(menuChoice == 2));
		} else if (isDemo) {
			drawSprite(18, 38);
			if (highlightIndex >= 0)
				drawSprite(18, highlightIndex);
			drawSprite(18, 39);
			drawSprite(18, 41);
			drawSprite(18, 49);
			drawFrame(18, 42);
			drawFrame(18, 40);

			drawFrame(18, 68);

			drawStats(bonusCol);

			if ((GameCanvas.keyFlags & 0x200) != 0)
				drawFrame(18, 124);

			bonusCount5++;
		} else {
			drawSprite(15, 55);
			drawSprite(15, 56);
			drawSprite(15, 57);
			drawNumbers(new int[] { 52, 53, 54 });
			bonusCount5++;
		}
	}

	public static void drawHud5() {
		GameCanvas.clearScreen(15608356);
		GameCanvas.setClipRect(0, 0, LayoutTables.centerX, LayoutTables.centerY);
		advanceFrames(15);
		drawSprite(15, 45);
		drawSprite(15, 98);
		drawSprite(15, 100);
		drawSprite(15, 46);
		drawFrame(15, 47);
		drawSprite(15, 60);
		drawFrame(15, 48);
		String s = new StringBuffer().append(livesLeft3).append("/")
				.append(3).toString();
		drawText(GameCanvas.drawAction, s, 15, 49);

		drawSprite(15, 61);
		drawFrame(15, 50);
		s = new StringBuffer().append(buttonState).append("/")
				.append(spawnIndex).toString();
		drawText(GameCanvas.drawAction, s, 15, 51);

		drawFrame(15, 58);
		s = Integer.toString(fieldPos);
		drawText(GameCanvas.drawAction, s, 15, 59);
		// bonusCount5 rises once per drawMenu2 call. Frame 99 shows on counts 11..19 of every 20.
		if (bonusCount5 % 20 > 10) {
			drawFrame(15, 99);
		}

	}

	public static void updateMenu5() {
		if (!hasShield) {
			if (!isTimerRunning()) {
				advanceFrames(11);
				if (isTutorial) {
					playSound(15);
					menuChoice = 2;
					startShortTimer();
				} else {
					menuChoice = -1;
					menuChoice = findLastVisible(14, 1, 2);
					if (menuChoice != -1 && GameCanvas.isActionPressed()) {
						playSound(15);
						startShortTimer();
					}
				}
			} else {
				tickTimer();
				if (isTimerStopped()) {
					if (menuChoice == 1) {
						menuChoice = -1;
						enterStateFlags(13, true, true);
					} else if (menuChoice == 2) {
						menuChoice = -1;
						if (isDemo) {
							setBonusCount(4);
							enterStateFlags(5,true, true);
						} else if (fastMode) {
							setBonusCount(2);
							enterStateFlags(5, true, true);
						} else
							enterStateFlags(8,true, true);
					}
					stopTimer();
				}
			}
		} else {
			// Adding 10000 pushes bonusCount5 past every threshold compared against it here and in
			// isTimeUp.
			if (isDemo) {
				drawCounts(bonusCol);
				if (hasEnoughCoins()) {
					if (GameCanvas.isActionPressed()) {
						playSound(15);
						setBonusCount(4);
						enterStateFlags(5, true, true);
					}
				} else if (isWithinSight(3))
					bonusCount5 += 10000;
			} else {
				advanceFrames(15);
				int i = 0;
				i = getCell(15, 48, 12);
				// The sound plays once when the counter passes i. Ten counts later the screen
				// changes and the counter restarts. Until the stage timer is done, waitingRelease
				// is re-armed every call.
				if (updateStageTimer()) {
					if (waitingRelease && bonusCount5 > i) {
						playSound(14);
						waitingRelease = false;
					}
					if (bonusCount5 > i + 10) {
						initBossIntro();
						chooseY = 0;
						baseCell = 100;
						setScreenState(10);
						bonusCount5 = 0;
					}
				} else
					waitingRelease = true;
			}
		}
	}

	public static void updateResult() {
		clearLabels();
		if (GameCanvas.isActionPressed()) {
			if (isTimeUp()) {
				Actor.bounceSpeed = 0;
				playSound(15);
				if (fastMode) {
					setBonusCount(2);
					enterStateFlags(5, true, true);
				} else {
					if (hasShield){
						if (firstClear) {
							firstClear = false;
							setMode2(1053);
							setScreenState(6);
							playSound(14);
							clearSlots2();
						} else
							enterStateFlags(8, true, true);
					}
				}

			} else if (isWithinSight(3))
				bonusCount5 += 10000;
		}
	}

	public static Sprite2 titleSprite;
	public static boolean fastMode;

	public static boolean isTimeUp() {
		short i = getCell(15, 51, 12);
		return bonusCount5 > i;
	}

	public static void computeRank() {
		bonusCount5 = 0;
		// spawnIndex must be nonzero. Example: 2 lives with 6 of 8 gives 80 + 75 = 155, which
		// gives rank 1. The thresholds 130, 160 and 200 give ranks 1, 2 and 3. The maximum score
		// is 3 * 40 + 100 = 220.
		fieldPos = livesLeft3 * 40 + buttonState * 100 / spawnIndex;
		difficulty3 = fieldPos >= 200 ? 3 : fieldPos >= 160 ? 2 : fieldPos >= 130 ? 1
				: 0;
		tryActivateTile(difficulty3);
	}

	public static void clearLabels() {
		queueText(15, 48, null);
		showItemInfo(15, 49, null);
		queueText(15, 50, null);
		showItemInfo(15, 51, null);
		queueText(15, 58, null);
		showItemInfo(15, 59, null);
	}

	public static void drawBanner2() {
		drawTiledBackground(Sprite2.getFrame(0).getImage(), 0, 0,
				Sprite2.getFrameWidth(0) + 30, Sprite2.getFrameHeight(0),
				0xbb000000);

	} 

	static Sprite2 boss, fishingRod;
	public static boolean menuRender;

	public static void updateType2Sprites() {
		for (int i = 0; i < actorPool.length; i++)
			if (actorPool[i] != null
					&& actorPool[i].type == 2
					&& actorPool[i].isVisibleX())
				actorPool[i].drawSprite();
	}

	public static void updateOtherSprites() {
		for (int i = 0; i < actorPool.length; i++)
			if (actorPool[i] != null && actorPool[i].dragX != 0
					&& actorPool[i].dragY != 0
					&& (actorPool[i].type != 5 || actorPool[i].type != 6))
				actorPool[i].drawSprite();
	}

	/**
	 * Each category keeps up to 6 entries in descending value order. A new value goes before the
	 * first strictly smaller one, so equal values keep the older entry first. In a full table the
	 * sixth entry is dropped. A value not above any of 6 entries returns 6 and changes nothing.
	 * Rows need at least 6 columns.
	 */
	public static int insertRankEntry(int categoryId, int entryId, int rankId,
			int type, int value) {
		int iInsertPosition = -1;
		if ( levelCounts[categoryId]> 0) {
			for (int i = 0; i < levelCounts[categoryId]; i++) {
				if ( levelGrid[categoryId][i]< value) {
					iInsertPosition = i;
					break;
				}
			}
			if (iInsertPosition < 0)
				iInsertPosition =  levelCounts[categoryId];
		} else {
			iInsertPosition = 0;
		}
		if (iInsertPosition >= 0 && iInsertPosition <= 5) {
			for (int i = 5; i > iInsertPosition; i--) {
				levelRewardIds[categoryId][i] = levelRewardIds[categoryId][i - 1];
				levelRewardAmounts[categoryId][i] = levelRewardAmounts[categoryId][i - 1];
				levelRewardTypes[categoryId][i] = levelRewardTypes[categoryId][i - 1];
				 levelGrid[categoryId][i]= levelGrid[categoryId][i - 1];
			}
			levelRewardIds[categoryId][iInsertPosition] = entryId;
			levelRewardAmounts[categoryId][iInsertPosition] = rankId;
			levelRewardTypes[categoryId][iInsertPosition] = type;
			 levelGrid[categoryId][iInsertPosition]= value;
			if ( levelCounts[categoryId]< 6)
				 levelCounts[categoryId]++;
		}
		return iInsertPosition;

	}

	public static int menuIndex;
	public static boolean fogReady;

	public static void setLevel(int _levelId) {
		// fogReady is raised only when the level actually changes.
		if (menuIndex != _levelId) {
			menuIndex = _levelId;
			fogReady = true;
		}
	}

	/**
	 * Column 17 of a tile entry holds this flag.
	 */
	public static void setTileFlag(int layer, int mapIndex, int value) {
		tileGrid[layer][mapIndex][17] = (short) value;
	}

	public static byte[] saveBuffer;
	
	static int orderDepth;

	static int coinCount2, bonusCount, ammoCount;
	

	static int pathStart;
	static int[] ammoTable;
	static int[][] orderSlots;

	static Sprite[] spriteList;
	public static boolean isPaused;
	static int cursorCount;

	public static void spawnEnemies(int typeIndex, int startX, int rangeX, int offsetY) {
		// Each type owns 75 consecutive itemData slots, for example type 2 uses 150..224. A type
		// also uses no more than apearList[8] of them.
		if (typeIndex < 0 || typeIndex >= flagTable.length) {
			return;
		}
		short apearList[] = shapeDataA[flagTable[typeIndex][5]];
		short spawnMissilePool[] = shapeDataB[flagTable[typeIndex][5]];
		int iEnemyCount = typeIndex * 75;
		int baseMissiles = apearList[6];
		int iEnemyEnd = (75 > apearList[8] ? apearList[8]
				: (short) 75) + iEnemyCount;
		int iSpeed = apearList[4];
		if (flagTable[typeIndex][5] == 0) {
			// Kind 0 speeds up by 10% per earlier call, for example enemyTimers 3 gives 130%. A
			// negative percentage is clamped to 1%, not to zero.
			int speedPercent = enemyTimers[typeIndex] * 10 + 100;
			iSpeed = iSpeed * (speedPercent < 0 ? 1 : speedPercent) / 100;
		}
		if (iEnemyEnd > iEnemyCount)
			enemyTimers[typeIndex]++;
		if (flagTable[typeIndex][5] == 3)
			iSpeed = (iSpeed >> 1) * flagTable[typeIndex][3]
					/ apearList[9] + (iSpeed >> 1);
		monsterCount = 0;
		for (int j1 = 1; j1 <= 4; j1++)
			if (spawnMissilePool[j1] >= 0)
				activeAttackIds[monsterCount++] = spawnMissilePool[j1];

		for (; iEnemyCount < iEnemyEnd; iEnemyCount++) {
			int timer = spawnMissilePool[5]
					+ GameCanvas.randomInt(0, spawnMissilePool[6]);
			int enemyInfo[] = itemData[iEnemyCount];
			enemyInfo[7] = 0;
			if (monsterCount > 0) {
				int attackIndex = GameCanvas.randomInt(0, monsterCount);
				enemyInfo[7] = activeAttackIds[attackIndex];
			}
			// Only slots whose timer has run out are respawned. The call returns after
			// baseMissiles respawns, even if more slots are free.
			if (enemyInfo[6] <= 0) {
				itemStates[iEnemyCount] = -1;
				int px = flagTable[typeIndex][0];
				int py = flagTable[typeIndex][1];
				int angle = flagTable[typeIndex][6] + GameCanvas.randomInt(0, apearList[1]);
				if (startX >= 0) {
					if (rangeX > 0)
						angle = GameCanvas.randomInt(0, rangeX) + startX;
					else
						angle = startX;
				}
				int speed;
				if (flagTable[typeIndex][5] != 4
						&& flagTable[typeIndex][5] != 5) {
					speed = iSpeed;
				} else {
					boolean dis = false;
					if (flagTable[typeIndex][5] == 4)
						dis = true;
					else
						dis = false;
					int roll = GameCanvas.randomInt(0, 100);
					if (roll < 30) {
						// Kinds 4 and 5 use mirrored angle bands. The roll gives 30% fast
						// (80..100% speed), 20% medium (20..90%) and 50% slow (10..35%).
						angle = GameCanvas.randomInt(dis ? 120 : 300, dis ? 240 : 420);
						speed = GameCanvas.randomInt(80, 100) * iSpeed / 100;
					} else if (roll < 50) {
						angle = GameCanvas.randomInt(dis ? 91 : 270, dis ? 270 : 550);
						speed = GameCanvas.randomInt(20, 90) * iSpeed / 100;
					} else {
						speed = GameCanvas.randomInt(10, 35) * iSpeed / 100;
						if (GameCanvas.randomInt(0, 100) < 70)
							angle = GameCanvas.randomInt(dis ? 270 : 90, dis ? 450 : 270);
					}
					// The shift binds looser than the multiply, so this is (cos * 10) << (14 -
					// FLOAT_BITS), which rescales the FLOAT_BITS fixed-point result to 14
					// fractional bits, the scale px and py use.
					int incX = GameCanvas.cosFixed(GameCanvas.degToIndex(angle)) * 10 << 14 - GameConfig.FLOAT_BITS;
					int incY = GameCanvas.sinFixed(GameCanvas.degToIndex(angle)) * 10 << 14 - GameConfig.FLOAT_BITS;
					px = flagTable[typeIndex][0] + incX;
					py = flagTable[typeIndex][1] + incY;
					if (incX != 0 || incY != 0)
						angle = GameCanvas.indexToDeg(GameCanvas.atan2Deg(incX, incY));
				}
				int speedRate = spawnMissilePool[7];
				if (spawnMissilePool[8] > 0)
					speedRate += GameCanvas.randomInt(0, spawnMissilePool[8]);
				if (flagTable[typeIndex][5] == 0
						&& GameCanvas.randomInt(0, 100) < 55)
					speed = GameCanvas.randomInt(0, speed);
				if (flagTable[typeIndex][5] == 11
						&& GameCanvas.randomInt(0, 100) < 10)
					speed = GameCanvas.randomInt(speed >> 3, speed);
				if (flagTable[typeIndex][5] == 7) {
					// Kind 7 starts at a random x from 70..720 in 14-bit fixed point. 60% of these
					// fall at angle 90, and the rest keep the angle chosen above.
					px = GameCanvas.randomInt(70, 720) << 14;
					// start above the screen, in 14-bit fixed point
					if (GameCanvas.randomInt(0, 100) < 60) {
						angle = 90;
						py = -163840;
					} else {
						py = -163840;
					}
				}
				enemyInfo[0] =px;
				enemyInfo[1] = py;
				enemyInfo[2] = (GameCanvas.cosFixed(GameCanvas.degToIndex(angle))
						* speed << 14 - GameConfig.FLOAT_BITS)
						/ 1000;
				enemyInfo[3] = (GameCanvas.sinFixed(GameCanvas.degToIndex(angle))
						* speed << 14 - GameConfig.FLOAT_BITS)
						/ 1000;
				enemyInfo[4] = enemyInfo[2] * speedRate / 100;
				enemyInfo[5] = enemyInfo[3] * speedRate / 100;
				enemyInfo[10] = 0;
				enemyInfo[12] =spawnMissilePool[11]
						+ GameCanvas.randomInt(0, spawnMissilePool[12]);
				enemyInfo[6] = timer;
				if (flagTable[typeIndex][5] == 3) {
					enemyInfo[10] = spawnMissilePool[10] + offsetY;
				} else if (flagTable[typeIndex][5] == 11
						&& GameCanvas.randomInt(0, 100) < 60) {
					enemyInfo[12] = 0;
				}
				enemyInfo[8] = 0;
				int t1 = sumFrameCounts(spawnMissilePool[0], enemyInfo[7]);
				if (flagTable[typeIndex][5] == 7)
					t1 = GameCanvas.randomInt(1, t1);
				// t1 from sumFrameCounts must be nonzero, since it divides the timer.
				enemyInfo[9] = enemyInfo[6] / t1;
				if (enemyTargets[typeIndex] >= 0) {
					// The enemy's timer is copied into the layout object's column 3, so the object
					// lasts as long as the enemy.
					int objectIndex = layoutEntry(px, py, enemyTargets[typeIndex], false);
					itemStates[iEnemyCount] = objectIndex;
					if (objectIndex >= 0)
						flagTable[objectIndex][3] = enemyInfo[6];
				}

				if (--baseMissiles <= 0)
					return;
			}
		}
	}

	public static void drawMarker(Actor sprite) {
		if (sprite != null)
			drawFrameAt(spriteList[4], 25, sprite.posX, sprite.posY);
	}

	public static boolean fogDeployed;
	public static int[][] levelGrid, records;
	public static boolean exitRequested; 
	public static byte[] defaultSave, saveData2;
	public static void saveSettings() {
		saveData2 = new byte[1];
		GameCanvas.writeByte(saveData2, 0, exitRequested ? (byte) 1 : (byte) 0);
	}

	public static void loadSettings() {
		try {
			SaveStore store = SaveStore.open("whereIsWallyIGP", true);
			// The store is padded to one record with defaultSave before slot 1 is overwritten. Any
			// exception is ignored, so a failed write is silent.
			if (store.getRecordCount() < 1) {
				for (int i = store.getRecordCount(); i < 1; i++)
					store.append(defaultSave, 0, defaultSave.length);
			}
			store.overwriteSlot(1, saveData2, 0, saveData2.length);
			store.flush();
		} catch (Exception e) {
		}
	}

	public static int[][] levelRewardIds, levelRewardAmounts, levelRewardTypes;
	static int[][] flagTable;

	public static int[] levelCounts, shapeDataX, shapeDataY;

}
