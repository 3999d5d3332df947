package com.solsatra.android.ANMP.GloftWWNW_scr480;
import java.util.Vector;

public class GameMenu extends GameCanvas {

	public static int requestedState;
	public static int[] animFrames;
	public static int[] arrowXs;
	public static boolean isPaused;
	public static int phase;
	public static int actionId;
	public static String statusText;
	public static Sprite2 activeSprite;
	public static boolean[] buttonEnabled;
	public static int menuChoice;
	public static int[] itemPrices;
	public static Sprite2 titleSprite;
	public static Sprite2[] spriteList;
	public static int bonusCount2;
	static int frameWidth;
	static int frameHeight;
	public static boolean fastMode;
	public static int altIndex;
	public static int boundX;
	public static int boundY;
	public static int energy;
	public static int livesLeft2;
	public static int exitCount;
	public static int[][] touchPoints;
	static int blinkTimer2;
	static int baseY;
	static int hudOffset;
	static GameObject[] sprites;
	static Sprite[] sprites2;
	private static int drawY;
	public static int hintLevel;
	private static int hideCounter;
	public static boolean resumeRequested;
	public static int currentLevelIndex;
	public static int[] cellIds;
	public static int[] bubbleIds;
	public static int columnCount2;
	public static int[] itemIds2;
	public static int hintX2;
	public static int hintY2;
	public static int[][] cellLevels;
	public static int firstTileIndex;
	public static int lastTileIndex;
	public static int drawQueueCount;
	public static Sprite[] drawQueueImages;
	public static int[] drawQueueIds;
	public static int[] drawQueueOffsetX;
	public static int cursorRow;
	public static int[] itemIds3;
	public static int lockedIndex;
	public static int animFrame2;
	public static int animStep;
	public static int animTimer2;
	public static int progressTimer;
	public static int elapsedMs;
	public static int levelNumber;
	public static Sprite2[] spritesA;
	public static int selectedWorld;
	public static Sprite2 cursorSprite;
	public static int cursorTarget;
	public static boolean bonusUnlocked;
	public static Sprite2[] buttonSprites;
	public static Sprite2[] buttonShadows;
	public static int[] maxRows;
	public static int cellWidth;
	public static int buttonState;
	public static Sprite2 closeButton;
	public static Sprite2 backButton;
	public static Sprite2 bossSprite2;
	public static int[] colorTable;
	public static boolean bossNear;
	public static int blinkCount2;
	public static boolean introDone;
	public static int spawnIndex;
	public static int homeX;
	public static int homeY;
	public static int lastX;
	public static int lastUnits;
	public static int lanePosition;
	public static int scrollMinX;
	public static int scrollMinY;
	public static boolean isHidden;
	public static int[] drawQueueOffsetY;
	public static GameObject[] actorPool;
	public static GameObject player;
	public static GameObject rootActor;
	public static int cutsceneKind;
	public static int timeLimit;
	public static boolean hasShield;
	public static int elapsedTime2;
	public static int[] playerPosition;
	public static int[] goalPosition;
	public static boolean hasPendingLoad;
	public static boolean isTutorial;
	public static int quality;
	public static String lastError = "noerror";
	public static int maxCount = 1000;
	public static boolean isDirty = false;
	public static int lastKey = -1;
	public static int previousState = -1;
	public static int activeIndex = -1;
	public static boolean isActive = true;
	public static int elapsedFrames = 0;
	static byte[][] tileData = new byte[5][];
	static byte[][] audioBuffersAlt;
	static byte[][] cellData;
	static Sprite[] fontCache;
	public static int tileWidth;
	public static int tileHeight;
	public static int spriteCount;
	public static int cameraX;
	public static int cameraY;
	public static Vector pendingList;
	public static int introTimer2;
	public static int comboCount2;
	public static Sprite2 effectSprite;
	public static Vector eventQueue;
	public static Vector pendingEvents;
	public static int animFrame;
	public static int hudRow;
	public static int energy2;
	public static int enemyCount;
	public static int scrollOffset;
	public static int scrollSpeed;
	public static int scrollLimit;
	public static int entryCount;
	public static String[] labelTable;
	public static int lineIndex;
	public static int offsetX;
	public static int focusIndex4;
	public static int bannerX;
	public static int bannerY;
	public static boolean isPressed;
	public static int pressTicks;
	public static int stepCount;
	public static int bounceX;
	public static int bounceY;
	public static Sprite2 leftButton;
	public static Sprite2 boardSprite;
	public static int dialogX;
	public static int dialogY;
	public static boolean dialogOpen;
	public static int chosenAction;
	public static boolean isPlayerDead;
	public static boolean isFacingLeft;
	public static int downStep;
	public static int recoverTimer;
	public static Sprite2 leftArrow;
	public static Sprite2 actorSprite;
	public static Sprite2 cursorFrameSprite;
	public static int giftCount;
	public static boolean[] levelLocked;
	public static byte[] saveData;
	public static byte[] byteTable2;
	public static boolean canPlay;
	public static boolean needsRestart;
	static final byte[] levelCosts;
	public static short frameStep;
	public static byte dirtyCount;
	static byte lastState;
	static byte phaseByte2;

	/**
	 * Initialise the level select screen.
	 */
	public static void setupLevelSelect() {
		initEffectArrays();
		bonusUnlocked = false;

		cellIds = new int[6];

		bubbleIds = new int[6];

		hintX2 = getCell(8, 12, 2);

		hintY2 = getCell(8, 12, 3);

		cursorSprite = new Sprite2(sprites2[83], 0, 0);
		// Anim -1 leaves the cursor idle. cursorTarget -1 keeps updateCursorSprite from animating
		// it.
		cursorSprite.setAnim(-1, 1);
		cursorTarget = -1;
		itemIds2 = new int[6];

		// cursorRow picks the world's tile range and its cell, bubble and item ids. An id of -1 in
		// itemIds2 marks a slot with no item, and world 6 has none. columnCount2 is cursorRow + 4.
		// Any row outside 0..6 falls back to world 0.
		switch (cursorRow) {
		case 0:
			firstTileIndex = 82;
			lastTileIndex = 137;
			cellIds[0] = 91;
			cellIds[1] = 92;
			cellIds[2] = 93;
			cellIds[3] = 94;
			cellIds[4] = 95;
			cellIds[5] = 96;
			columnCount2 = 4;
			bubbleIds[0] = 16;
			bubbleIds[1] = 17;
			bubbleIds[2] = 18;
			bubbleIds[3] = 19;
			bubbleIds[4] = 20;
			bubbleIds[5] = 21;
			itemIds2[0] = 22;
			itemIds2[1] = 23;
			itemIds2[2] = -1;
			itemIds2[3] = 24;
			itemIds2[4] = -1;
			itemIds2[5] = 25;
			break;
		case 1:
			firstTileIndex = 138;
			lastTileIndex = 162;
			cellIds[0] = 144;
			cellIds[1] = 145;
			cellIds[2] = 146;
			cellIds[3] = 147;
			cellIds[4] = 148;
			cellIds[5] = 149;
			columnCount2 = 5;
			bubbleIds[0] = 26;
			bubbleIds[1] = 27;
			bubbleIds[2] = 28;
			bubbleIds[3] = 29;
			bubbleIds[4] = 30;
			bubbleIds[5] = 31;
			itemIds2[0] = 32;
			itemIds2[1] = -1;
			itemIds2[2] = 33;
			itemIds2[3] = -1;
			itemIds2[4] = 34;
			itemIds2[5] = 35;
			break;
		case 2:
			firstTileIndex = 170;
			lastTileIndex = 201;
			cellIds[0] = 176;
			cellIds[1] = 177;
			cellIds[2] = 178;
			cellIds[3] = 179;
			cellIds[4] = 180;
			cellIds[5] = 181;
			columnCount2 = 6;
			bubbleIds[0] = 36;
			bubbleIds[1] = 37;
			bubbleIds[2] = 38;
			bubbleIds[3] = 39;
			bubbleIds[4] = 40;
			bubbleIds[5] = 41;
			itemIds2[0] = 42;
			itemIds2[1] = 43;
			itemIds2[2] = -1;
			itemIds2[3] = 44;
			itemIds2[4] = -1;
			itemIds2[5] = 45;
			break;
		case 3:
			firstTileIndex = 202;
			lastTileIndex = 259;
			cellIds[0] = 217;
			cellIds[1] = 218;
			cellIds[2] = 219;
			cellIds[3] = 220;
			cellIds[4] = 221;
			cellIds[5] = 222;
			columnCount2 = 7;
			bubbleIds[0] = 46;
			bubbleIds[1] = 47;
			bubbleIds[2] = 48;
			bubbleIds[3] = 49;
			bubbleIds[4] = 50;
			bubbleIds[5] = 51;
			itemIds2[0] = 52;
			itemIds2[1] = -1;
			itemIds2[2] = -1;
			itemIds2[3] = 53;
			itemIds2[4] = 54;
			itemIds2[5] = 55;
			break;
		case 4:
			firstTileIndex = 260;
			lastTileIndex = 267;
			cellIds[0] = 261;
			cellIds[1] = 262;
			cellIds[2] = 263;
			cellIds[3] = 264;
			cellIds[4] = 265;
			cellIds[5] = 266;
			columnCount2 = 8;
			bubbleIds[0] = 56;
			bubbleIds[1] = 57;
			bubbleIds[2] = 58;
			bubbleIds[3] = 59;
			bubbleIds[4] = 60;
			bubbleIds[5] = 61;
			itemIds2[0] = 62;
			itemIds2[1] = 63;
			itemIds2[2] = -1;
			itemIds2[3] = -1;
			itemIds2[4] = 64;
			itemIds2[5] = 65;
			break;
		case 5:
			firstTileIndex = 268;
			lastTileIndex = 303;
			cellIds[0] = 278;
			cellIds[1] = 279;
			cellIds[2] = 280;
			cellIds[3] = 281;
			cellIds[4] = 282;
			cellIds[5] = 283;
			columnCount2 = 9;
			bubbleIds[0] = 66;
			bubbleIds[1] = 67;
			bubbleIds[2] = 68;
			bubbleIds[3] = 69;
			bubbleIds[4] = 70;
			bubbleIds[5] = 71;
			itemIds2[0] = 72;
			itemIds2[1] = -1;
			itemIds2[2] = 73;
			itemIds2[3] = -1;
			itemIds2[4] = 74;
			itemIds2[5] = 75;
			break;
		case 6:
			firstTileIndex = 304;
			lastTileIndex = 323;
			cellIds[0] = 312;
			cellIds[1] = 313;
			cellIds[2] = 314;
			cellIds[3] = 315;
			cellIds[4] = 316;
			cellIds[5] = 317;
			columnCount2 = 10;
			bubbleIds[0] = 76;
			bubbleIds[1] = 77;
			bubbleIds[2] = 78;
			bubbleIds[3] = 79;
			bubbleIds[4] = 80;
			bubbleIds[5] = 81;
			itemIds2[0] = -1;
			itemIds2[1] = -1;
			itemIds2[2] = -1;
			itemIds2[3] = -1;
			itemIds2[4] = -1;
			itemIds2[5] = -1;
			break;
		default:
			firstTileIndex = 82;
			lastTileIndex = 137;
			cellIds[0] = 91;
			cellIds[1] = 92;
			cellIds[2] = 93;
			cellIds[3] = 94;
			cellIds[4] = 95;
			cellIds[5] = 96;
			columnCount2 = 4;
			bubbleIds[0] = 16;
			bubbleIds[1] = 17;
			bubbleIds[2] = 18;
			bubbleIds[3] = 19;
			bubbleIds[4] = 20;
			bubbleIds[5] = 21;
			itemIds2[0] = 22;
			itemIds2[1] = 23;
			itemIds2[2] = -1;
			itemIds2[3] = 24;
			itemIds2[4] = -1;
			itemIds2[5] = 25;
			break;
		}
		menuChoice = -1;
	}

	/**
	 * There are 20 fixed slots, and drawQueueCount is not reset here.
	 */
	public static void allocateDrawQueue() {
		drawQueueImages = new Sprite[20];
		drawQueueIds = new int[20];
		drawQueueOffsetX = new int[20];
		drawQueueOffsetY = new int[20];
	}

	public static void releaseDrawQueue() {
		drawQueueImages = null;
		drawQueueIds = null;
		drawQueueOffsetX = null;
		drawQueueOffsetY = null;
	}

	/**
	 * Merges overlapping queued frames into single regions and redraws each
	 * region on every layer.
	 */
	public static void flushDrawQueue() {
		// Each queued frame becomes a screen rectangle, absorbs every later entry that overlaps
		// it, and is then marked dirty on every layer. Each later entry is compared once, against
		// the rectangle as grown so far.
		try {
			for (int i = 0; i < drawQueueCount; i++) {
				if (drawQueueImages[i] == null) {
					continue;
				}
				// The rectangle starts at the frame's left/top plus the queued offset, and its end
				// is start plus size. For example, left 10, offset 5 and width 20 give x from 15
				// to 35.
				int startX1 = drawQueueImages[i].getFrameLeft(drawQueueIds[i])
						+ drawQueueOffsetX[i];
				int startY1 = drawQueueImages[i].getFrameTop(drawQueueIds[i])
						+ drawQueueOffsetY[i];
				int endX1 = drawQueueImages[i].getFrameWidth(drawQueueIds[i]);
				int endY1 = drawQueueImages[i].getFrameHeight(drawQueueIds[i]);
				endX1 += startX1;
				endY1 += startY1;
				// Only the start is clamped, so a rectangle from -8 to 12 becomes 0 to 12 and its
				// width shrinks to 12.
				if (startX1 < 0) {
					startX1 = 0;
				}
				if (startY1 < 0) {
					startY1 = 0;
				}
				for (int j = i + 1; j < drawQueueCount; j++) {
					if (drawQueueImages[j] == null) {
						continue;
					}
					int startX2 = drawQueueImages[j].getFrameLeft(drawQueueIds[j])
							+ drawQueueOffsetX[j];
					int startY2 = drawQueueImages[j].getFrameTop(drawQueueIds[j])
							+ drawQueueOffsetY[j];
					int endX2 = drawQueueImages[j].getFrameWidth(drawQueueIds[j]);
					int endY2 = drawQueueImages[j].getFrameHeight(drawQueueIds[j]);
					endX2 += startX2;
					endY2 += startY2;
					if (startX2 < 0) {
						startX2 = 0;
					}
					if (startY2 < 0) {
						startY2 = 0;
					}
					if (GameCanvas.rectsOverlap(startX1, startY1, endX1, endY1, startX2, startY2,
							endX2, endY2)) {
						if (startX2 < startX1) {
							startX1 = startX2;
						}
						if (startY2 < startY1) {
							startY1 = startY2;
						}
						if (endX2 > endX1) {
							endX1 = endX2;
						}
						if (endY2 > endY1) {
							endY1 = endY2;
						}
						// A null slot marks an entry already merged into rectangle i, so both
						// loops skip it.
						drawQueueImages[j] = null;
					}
				}
				// The same region is marked on every layer from 0 to spriteCount-1.
				for (int j = 0; j < spriteCount; j++) {
					Sprite2.addDirtyRect(j, startX1, startY1, endX1 - startX1,
							endY1 - startY1);
				}
				// requestRepaint runs only while dirtyCount is 0, so later regions in the same
				// flush do not request it again.
				if (dirtyCount == 0) {
					dirtyCount = 1;
					requestRepaint();
				}
			}
		} catch (Exception _ex) {
			// If an exception is thrown, the entries not yet processed are dropped, because the
			// count is reset below either way.
			lastError = "draw1016:";
		}
		// Entries never survive a flush, whether it finished or failed.
		drawQueueCount = 0;
	}

	/**
	 * If the queue has overflowed, the whole of each layer is invalidated and the count is
	 * cleared, so the flush below does nothing. Otherwise the layers update before the queued
	 * regions are flushed.
	 */
	public static void renderFrame() {
		// Too many queued regions: redraw the layers completely instead.
		if (drawQueueCount >= GameConfig.maxDirtyRects) {
			for (int i = 0; i < spriteCount; i++) {
				Sprite2.invalidateLayer(i);
			}
			drawQueueCount = 0;
		}
		for (int i = 0; i < spriteCount; i++) {
			Sprite2.updateLayer(i);
		}
		flushDrawQueue();
	}

	public static void initMapLayout() {
		tileWidth = fontCache[0].getModuleWidth(0);
		tileHeight = fontCache[0].getModuleHeight(0);
		homeX = fontCache[2].getModuleWidth(0);
		homeY = fontCache[2].getModuleHeight(0);
		lastX = -1;
		lastUnits = -1;
		Sprite2.setViewport(
				LayoutTables.centerX, LayoutTables.centerY,
				tileWidth, tileHeight);
		// A layer is loaded only when all three of its buffers exist. tileData has 5 slots, so
		// spriteCount above 5 would index past it.
		for (int i = 0; i < spriteCount; i++) {
			if (tileData[i] != null && audioBuffersAlt != null
					&& audioBuffersAlt[i] != null && cellData[i] != null) {
				Sprite2.loadLayer(i, audioBuffersAlt[i], tileData[i], cellData[i],
						fontCache[i], 0, 16, 1, 1);
			}
		}
		// These are read after the loading loop so that they reflect the loaded layers 2 and 0.
		boundX = Sprite2.getLayerWidth(2);
		boundY = Sprite2.getLayerHeight(2);
		frameWidth = Sprite2.getLayerImage(0).getWidth();
		frameHeight = Sprite2.getLayerImage(0).getHeight();
	}

	/**
	 * Makes the stored player position relative to the player object.
	 */
	public static void clampPlayerToCamera() {
		// This falls back to actor 0 when player is null. It subtracts the current position, so
		// each extra call shifts the stored offset again.
		if (playerPosition != null) {
			GameObject sprite = (player != null) ? player : getActor(0);
			playerPosition[0] -= sprite.getX();
			playerPosition[1] -= sprite.getY();
		}
	}

	/**
	 * Initialise boss combat.
	 */
	public static void initBossScene() {
		// 100 * 48 = 4800.
		timeLimit = 100 * 48;
		player.resetState(0);
		closeButton = new Sprite2();
		backButton = new Sprite2();
		bossSprite2 = new Sprite2();
		closeButton.setSprite(sprites2[14]);
		backButton.setSprite(sprites2[14]);
		bossSprite2.setSprite(sprites2[31]);
		closeButton.setAnim(0, 1);
		backButton.setAnim(1, 1);
		bossSprite2.setAnim(0, 1);
		// Parked at -150,-150, off screen, until they are positioned later.
		backButton.setPosition(-150, -150);
		bossSprite2.setPosition(-150, -150);
		cellWidth = sprites2[14].getFrameWidth(0);
		goalPosition = new int[2];
		// goalPosition holds the width and height of frame 3, not coordinates.
		goalPosition[0] = sprites2[31].getFrameWidth(3);
		goalPosition[1] = sprites2[31].getFrameHeight(3);
		colorTable = new int[4];
		colorTable[0] = getCell(11, 7, 2);
		colorTable[1] = getCell(11, 7, 3);
		colorTable[2] = getCell(11, 7, 5);
		colorTable[3] = getCell(11, 7, 6);
		lanePosition = 187;

		buttonState = 0;
		blinkCount2 = 20;
		introDone = false;
		spawnIndex = findSpawnIndex();
		resetBossState();
		player.setPhase(0);
		scrollMinX = -3;
		scrollMinY = -3;
		initCamera();
	}


	/**
	 * Rebuilds the touch point table from the pending touch list.
	 */
	public static void refreshTouchPoints() {
		// The table has one entry, so only touchId 0 is stored and only the first list element is
		// read. A value of -1,-1 means no touch.
		touchPoints = new int[][] { { -1, -1 } };
		if (pendingList != null) {
			int len = pendingList.size();
			for (int i = 0; i < len && i < touchPoints.length; i++) {
				GameObject pt = (GameObject) pendingList.elementAt(i);
				int id = pt.touchId;
				if (id >= 0 && id < touchPoints.length) {
					touchPoints[id][0] = pt.touchX;
					touchPoints[id][1] = pt.touchY;
				}
			}
		}
		pendingList.removeAllElements();
	}

	/**
	 * Per-frame update for the actors.
	 */
	public static void updateEnemies() {
		// bossNear is recomputed every frame. The first pass classifies actors by type, and the
		// second animates and updates all of them, so triggers act before this frame's animation.
		bossNear = false;
		for (int i = 0; i < actorPool.length; i++) {
			if (actorPool[i] != null) {
				// Types 40 and 41 only set the proximity flag. Type 4 is triggered every frame,
				// and type 51 is activated only while visible from the camera.
				if (actorPool[i].type >= 40
						&& actorPool[i].type <= 41) {
					if (actorPool[i].isNear(
							cameraX + LayoutTables.centerX,
							player.getX(),
							player.getY())) {
						bossNear = true;
					}
				} else if (actorPool[i].type == 4) {
					actorPool[i].trigger();
				} else if (actorPool[i].type == 51) {
					if (actorPool[i].isVisibleAt(
							cameraX,
							cameraY)) {
						actorPool[i].activate();
					}
				}
			}
		}
		for (int i = 0; i < actorPool.length; i++) {
			if (actorPool[i] != null) {
				actorPool[i].animate(GameCanvas.frameDelta);
				actorPool[i].updateState();
			}
		}
		// backButton advances only until its animation finishes, and bossSprite2 only while a boss
		// is near.
		if (!backButton.isAnimDone()) {
			backButton.update(GameCanvas.frameDelta);
		}
		if (bossNear) {
			if (bossSprite2 != null) {
				bossSprite2.update(GameCanvas.frameDelta);
			}
		}
	}

	/**
	 * Per-frame update for the player.
	 */
	public static void updatePlayer() {
		elapsedTime2 += GameCanvas.frameDelta;
		if (frameStep < 25 && frameStep > 25) {
			player.updatePhysics(frameStep);
		} else {
			player.updatePhysics(GameCanvas.frameDelta);
			// Keeps the last frame delta, truncated to a short.
			frameStep = (short)GameCanvas.frameDelta;
		}
		updatePlayerState();
		player.updateState();
		player.animate(GameCanvas.frameDelta);
		// The player updates first, so rootActor follows this frame's x. Following stops during
		// cutscene kind 3, and while shielded it happens only when not hidden.
		if (cutsceneKind != 3) {
			if (!hasShield
					|| (hasShield && !isHidden)) {
				rootActor.followX(player.getX());
			}
		}
		rootActor.updateState();
		rootActor.animate(GameCanvas.frameDelta);

	}

	public static void updateEnemySprites() {
		for (int i = 0; i < actorPool.length; i++) {
			if (actorPool[i] != null) {
				actorPool[i].updateState();
			}
		}
	}

	/**
	 * Handles taps on the overlay button.
	 */
	public static void handleMenuInput2() {
		// Two phases. A touch over cell 18 picks the action, and release starts a short timer that
		// ignores input until it stops. The action then runs once and is cleared. chosenAction
		// resets every idle frame, so a press with no release never fires.
		if (!isTimerRunning()) {
			chosenAction = -1;
			boolean pressed = false;
			if (GameCanvas.isTouchDown() || GameCanvas.isTouchReleased()) {
				pressed = true;
			}
			if (pressed) {
				if (isObjectOnScreen(6, 18)) {
					chosenAction = 18;
				}
			}
			if (chosenAction != -1) {
				if (GameCanvas.isTouchReleased()) {
					startShortTimer();
				}
			}
		} else {
			tickTimer();
			if (isTimerStopped()) {
				stopTimer();
				switch (chosenAction) {
				case 18:
					startGame();
					drawBanner2();
					setSoundEnabled(true);
					break;
				default:
					break;
				}
				chosenAction = -1;
			}
		}
	}

	/**
	 * Releases the button sprite arrays.
	 */
	public static void releaseSpriteArrays() {
		buttonShadows = null;
		buttonSprites = null;
	}

	public static void enterWorldMap() {
		hasPendingLoad = false;
		lastState = 1;
		phaseByte2 = 1;
		stopTimer();
		copyFrames(5);
		initSlotTables();
		bonusUnlocked = false;
		// The map opens on the last selected world.
		cursorRow = selectedWorld;
		currentLevelIndex = cursorRow;
		menuChoice = -1;
		elapsedMs = 2000;
		levelNumber = countTotalStars();
		cursorSprite = new Sprite2(sprites2[83], 0, 0);
		cursorSprite.setAnim(-1, 1);
		cursorTarget = -1;
		initSession();
		drawText(GameCanvas.graphics, null, 5, 93);

		initEffectArrays();

		// On restart the mode is 3, and the resume animation and bonus checks are skipped.
		if (needsRestart == true) {
			lockedIndex = findLastUnlockedWorld();
			animStep = mapIndexToSize(
					lockedIndex);
			needsRestart = false;
			setMode(3);
		} else {
			lockedIndex = findLastUnlockedWorld();
			animStep = mapIndexToSize(
					lockedIndex);

			if (resumeRequested) {
				resumeRequested = false;
				// Start the progress animation from the previous world.
				if ((lockedIndex - 1) >= 0) {
					// Row -1 hides the current-world marker while the bar grows from the previous
					// world's size to animStep.
					cursorRow = -1;
					currentLevelIndex = cursorRow;
					animFrame2 = mapIndexToSize(
							(lockedIndex - 1));
					progressTimer = 0;
					animTimer2 = 0;
					setMode(1);
				}

			} else {
				setMode(0);
			}
			// Exceptions from the resume and bonus calls are discarded so that the map still gets
			// its icons and header.
			try {
				int resume = isFreeType(49);
				if (checkConnection(resume)) {
					pickIndex(resume);
					showMenu(resume);
				}

				if (canPlay) {
					grantBonus();
					playSound(49);
				}
			} catch (Exception _ex) {
			}
		}

		initWorldIcons();
		initMenuItems2();

		drawHeaderText();
	}

	public static void drawHeaderText() {
		// Columns 117 to 127 give 11 tiles. Row 6 gets a random animation, and row 7 gets a frame
		// within that animation's frame count.
		for (int xPos = 117; xPos <= 127; xPos++) {
			int randIdx = GameCanvas.randomInt(57, 62);
			int randIndx2 = GameCanvas.randomInt(
					0, sprites2[48].getFrameCount(randIdx));
			setTile(5, xPos, 6, randIdx);
			setTile(5, xPos, 7, randIndx2);
		}
	}

	public static void updateCurrentLevelMarker() {
		// The marker animates only for the selected world when it is also current and unlocked.
		if (currentLevelIndex == cursorRow
				&& cursorRow >= 0
				&& (isUnlocked(cursorRow))) {
			spritesA[cursorRow].update(
					GameCanvas.frameDelta);
			int curFrame = spritesA[cursorRow].getAnim();
			int curIdx = spritesA[cursorRow].getFrame();
			int dx = spritesA[cursorRow].getSprite().getFrameOffsetX(curFrame, curIdx);
			int dy = spritesA[cursorRow].getSprite().getFrameOffsetY(curFrame, curIdx);

			int oX = getBoardValue(5, itemIds3[cursorRow], 2);
			int oY = getBoardValue(5, itemIds3[cursorRow], 3);

			setTile(5, itemIds3[cursorRow], 2, oX + dx);
			setTile(5, itemIds3[cursorRow], 3, dy + oY);
		}
	}

	public static void initWorldIcons() {
		// Seven icons, one per world. Icon i uses animation i + 1.
		spritesA = new Sprite2[7];
		for (int i = 0; i < spritesA.length; i++) {
			spritesA[i] = new Sprite2();
			spritesA[i].setSprite(sprites2[2]);
			spritesA[i].setAnim((i + 1), -1);
		}
	}

	public static void updateProgressBar() {
		if (isTutorial) {
			enterStateFlags(5, false, false);
			playSound(15);
		} else {
			// Phase 0 advances one step every 150 ms, so 400 ms of accumulated time gives two
			// steps with 100 left. On reaching animStep it effects the cell of the new world, then
			// holds phase 1 for 450 ms before making that world selected.
			if (progressTimer == 0) {
				animTimer2 += GameCanvas.frameDelta;

				while (animTimer2 > 150) {
					if (animFrame2 < animStep) {
						animFrame2++;
						animTimer2 -= 150;
					} else {
						animFrame2 = animStep;
						int[] center = getRectCenter(
								5, (lockedIndex + 77 -1), false);
						createMarker(lockedIndex, center[0], center[1]);
						playSound(14);
						progressTimer = 1;
						animTimer2 = 450;
						return;
					}
				}
			} else if (progressTimer == 1) {
				animTimer2 -= GameCanvas.frameDelta;

				if (animTimer2 <= 0) {
					selectedWorld = lockedIndex;
					cursorRow = lockedIndex;
					currentLevelIndex = cursorRow;
					markExit();
					setMode(0);
				}
			}
		}

	}



	public static int findLastUnlockedWorld() {
		// Returns the highest index whose maxRows is at least 0. It also returns 0 when none
		// qualifies, which cannot be told apart from world 0.
		for (int j = maxRows.length - 1; j >= 0; j--) {
			if (maxRows[j] >= 0) {
				return j;
			}
		}
		return 0;
	}

	public static void handleSubMenu() {
		// phaseByte2 1 forces a single redraw of the static panel offscreen. The buttons and
		// element 93 are redrawn on every call.
		if (phaseByte2 == 1) {
			beginBackBufferDraw();
			clearScreen(GameCanvas.graphics);
			drawTopSlots();
			drawSprite(5,88);
			drawSprite(5,89);
			drawSprite(5,90);
			drawImageAt(GameCanvas.graphics, getWorldImage(cursorRow),
					5, 95);
			drawImageAt(GameCanvas.graphics,
					getOptionFrame(), 5, 94);
			endBackBufferDraw();
			phaseByte2 = 0;
		}
		drawCell(GameCanvas.graphics, 5, 91,
				menuChoice == 91);
		drawCell(GameCanvas.graphics, 5, 92,
				menuChoice == 92);
		drawElement(GameCanvas.graphics, 5, 93);

		byte quest = 0;
		// levelCosts needs at least 7 entries. A cursorRow outside 0..6 leaves quest at 0, so
		// sprite 96 is not drawn.
		for (int i = 0; i <= 6; i++) {
			if (cursorRow == i) {
				quest = levelCosts[i];
			}
		}
		if (quest > 1) {
			drawSprite(5, 96);
		}
	}

	public static void handleSelectionInput() {
		if (!isTimerRunning()) {
			if (isTutorial) {
				menuChoice = 92;
				startShortTimer();
				playSound(15);
			} else {
				menuChoice = -1;

				if (!GameCanvas.isTouchDown()
						&& GameCanvas.isTouchReleased()) {
				}

				int optionId = copyCellState(5,
						88, 92);

				// Options 89 and 90 never become a choice.
				if (optionId == 89
						|| optionId == 90) {
					optionId = -1;
				} else if (optionId != -1) {
					menuChoice = optionId;
				}

				if (GameCanvas.isTouchReleased()) {
					if (optionId != -1
							&& optionId != 88) {
						menuChoice = optionId;
						startShortTimer();
						if (optionId == 92) {
							playSound(15);
						}
					} else {
						if (getTextHeight(5,
								94, getOptionFrame()) > 1) {
							playSound(15);
						}
						tickTile(5, 94,
								getOptionFrame());

						menuChoice = -1;
						phaseByte2 = 1;
					}
				}

			}
		} else {
			tickTimer();
			if (isTimerStopped()) {
				if (menuChoice == 92) {
					setMode(0);
					lastState = 1;
				}
				// Confirming marks the world in levelLocked, so a later tap on it in
				// handleWorldInput enters directly.
				if (menuChoice == 91) {
					selectedWorld = cursorRow;

					enterStateFlags(8, false, false);

					levelLocked[cursorRow] = true;

					markExit();
				}

				menuChoice = -1;
			}
		}

	}

	public static void handleWorldInput() {
		if (!isTimerRunning()) {
			if (isTutorial) {
				menuChoice = 1;
				startShortTimer();
				playSound(15);
			} else {
				menuChoice = -1;
				boolean pressed = false;
				if (GameCanvas.isTouchDown() || GameCanvas.isTouchReleased()) {
					pressed = true;
				}

				// A hit from findLastVisible takes precedence and ends input handling for this frame.
				int worldId = findLastVisible(
						5, 1, 1);
				if (worldId != -1) {
					menuChoice = worldId;
					if (GameCanvas.isTouchReleased()) {
						startShortTimer();
						playSound(15);
					}
					bonusUnlocked = false;
					return;
				}

				if (pressed) {
					cursorRow = -1;

					for (int i = 0; i < itemIds3.length; i++) {
						if (isObjectOnScreen(5, itemIds3[i])) {
							cursorRow = i;
							break;
						}
					}

					// A tap on an unlocked world only makes it current on release. A second
					// release on that same world confirms it. Locked worlds play sound 34 and
					// animate the cursor at cell 77 + row - 1.
					if (cursorRow != -1) {
						if (isUnlocked(cursorRow)) {
							if (GameCanvas.isTouchReleased()) {
								if (isUnlocked(
										cursorRow)
										&& currentLevelIndex == cursorRow) {

									if (levelLocked != null
											&& cursorRow < levelLocked.length
											&& levelLocked[cursorRow]) {
										markExit();
										selectedWorld = cursorRow;
										enterStateFlags(8,
												false,
												false);
									} else {
										// Enters mode 2 only when canAfford() returns true.
										activateCell(
												5, 94);
										if (canAfford()) {
											setMode(2);
										}
									}

								}
								playSound(15);
							}
							bonusUnlocked = false;
						} else {
							if (GameCanvas.isTouchReleased()) {
								playSound(34);
								cursorTarget = cursorRow;
								cursorSprite.setAnim(
										1, 1);
								cursorSprite.setPosition(
										getCell(5, (77 + cursorRow
												- 1), 2),
										getCell(5, (77 + cursorRow
												- 1), 3));
							}
						}
					} else {
						if (GameCanvas.isTouchReleased()) {
						}
					}
					// Touching no world clears the current selection, even before release.
					if (cursorRow == -1) {
						currentLevelIndex = -1;
					}
					if (GameCanvas.isTouchReleased()) {
						currentLevelIndex = cursorRow;
					}
					return;
				}
			}
		} else {
			tickTimer();
			if (isTimerStopped()) {
				if (menuChoice == 1) {
					enterStateFlags(5, false, false);
					showMenu(0);
				}
				menuChoice = -1;
			}
		}
	}

	public static void updateCursorSprite() {
		if (cursorSprite != null && cursorTarget >= 0) {
			cursorSprite.update(
					GameCanvas.frameDelta);
			// The cursor animation plays once and then returns to idle.
			if (cursorSprite.isAnimDone()) {
				cursorTarget = -1;
				cursorSprite.setAnim(-1, 1);
			}
		}
		animateObject(8, 336);
	}

	public static int countTotalStars() {
		int total = 0;
		// Every row of cellLevels must be non-null.
		for (int i = 0; i < cellLevels.length; i++) {
			for (int j = 0; j < cellLevels[i].length; j++) {
				total += cellLevels[i][j];
			}
		}
		return total;
	}

}
