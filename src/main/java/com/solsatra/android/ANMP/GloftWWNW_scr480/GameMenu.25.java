package com.solsatra.android.ANMP.GloftWWNW_scr480;

import java.util.Vector;

public class GameMenu extends GameCanvas {

	public static ImageAsset menuBackground;
	public static Sprite2 actorHud;
	public static int hudMode;
	public static int hudFrame;
	public static int sceneCount;
	public static int sceneIndex;
	public static int levelLoadIndex;
	public static int[] levelSpriteIds;
	public static int levelSpriteCount;
	public static int zoomLevel;
	public static int[] commonSpriteIds;
	public static int difficulty;
	public static int[] targetXs;
	public static int[] targetYs;
	public static boolean menuPaused;
	public static String statusText;
	public static boolean replayMode;
	public static int replayLevel;
	public static int commonLoadIndex;
	public static int scrollX;
	public static int scrollY;
	public static boolean scrolling;
	public static int menuChoice;
	public static int zoomTimer;
	public static int hintCount;
	public static Sprite2 cursorSprite;
	public static Sprite2[] iconSprites;
	public static boolean showWaitScreen;
	public static int pressX;
	public static int pressY;
	public static int pointerX;
	public static int pointerY;
	public static boolean canSave;
	public static boolean bonusMode;
	public static int selectedItem;
	public static int previousItem;
	public static int hintTimer;
	public static int comboCount;
	public static boolean comboActive;
	public static int score;
	public static boolean soundEnabled;
	public static int updatePhase;
	public static boolean levelComplete;
	static Vector foundItems;
	public static int[] markerTargets;
	public static int[][] markerPositions;
	public static int markerTimer;
	public static int levelMode;
	public static boolean timeUp;
	public static int foundItemCount;
	public static int foundCount;
	static MapObject[] targetObjects;
	static MapObject[] markerObjects;
	static Sprite[] sheets;
	private static boolean resourcesReady;
	public static boolean firstVisit;
	private static int hudOffset;
	public static int bonusScore;
	public static MapObject[] hudObjects;
	public static Sprite2[] hudSprites;
	private static int hudAlpha;
	private static int hudTimer;
	private static int panelX;
	private static int panelY;
	public static int panelWidth;
	private static int panelHeight;
	public static String helpText;
	public static int worldCount;
	public static int currentLevel;
	public static int dialogMode;
	public static int[][] levelScores;
	public static int[][] levelStars;
	public static int currentWorld;
	public static boolean[][] visitedLevels;
	public static int totalScore;
	public static int coinCount;
	public static int[] unlockedItems;
	public static int lastLevel;
	public static boolean hintShown;
	public static boolean musicOn;
	public static int menuMode;
	public static boolean isTutorial;
	public static int[] commandQueueA;
	public static int[] commandQueueB;
	public static int commandQueueSize;
	public static int messageOffset;
	public static int detectedPlatform;
	public static int lastTime;
	public static int cursorIndex2;
	public static Sprite2 titleSprite;
	public static String lastError = "noerror";
	public static int maxCount = 1000;
	public static boolean stateEntered = false;
	public static boolean isDirty = false;
	public static int activeIndex = -1;
	public static int previousState = -1;
	public static int currentIndex = -1;
	public static int currentArea = -1;
	public static boolean soundPaused = false;
	public static long startTime = 0L;
	public static long pauseTime = 0L;
	public static long elapsedTime = 0L;
	public static String[] textLines = new String[20];
	public static ImageAsset[] buttonsArr = new ImageAsset[4];
	public static int[] buttonIds = {52, 90, 120, 160};
	public static boolean inputBlocked = false;
	public static int elapsedFrames = 0;
	static StringBuffer textBuffer = new StringBuffer();
	static byte[][] soundData = new byte[5][];
	static byte[][] musicData;
	static byte[][] effectData;
	static Sprite[] fontSprites;
	public static int fontIndex;
	public static int[] fontHeights;
	static int fontCount;
	public static int textColor;
	public static int lineSpacing;
	private static int lineCount;
	private static int lineOffset;
	public static int dialogTimer;
	public static int dialogType;
	public static Sprite2 dialogSprite;
	public static int dialogFrame;
	public static Sprite2 arrowSprite;
	public static int arrowX;
	public static int arrowY;
	public static int arrowFrame;
	public static int arrowTimer;
	public static int arrowState;
	private static int flashTimer;
	public static byte stageByte;
	public static boolean langChosen;
	public static boolean canPlay;
	public static boolean isNewGame;
	public static boolean hasSaved;
	static boolean keyHandled;
	public static boolean isAudioOn;
	public static boolean skipNext;
	static byte dialogResult2;
	public static int bgIndex;
	public static boolean altLayout;
	public static boolean languageUnsupported;
	public static boolean langMenuTouched;

	// Maps sprite ids 37..46 to slots 0..9.
	public static int slotFromSpriteId(int paramInt) {
		int i;
		switch (paramInt) {
		case 37:
			i = 0;
			break;
		case 38:
			i = 1;
			break;
		case 39:
			i = 2;
			break;
		case 40:
			i = 3;
			break;
		case 41:
			i = 4;
			break;
		case 42:
			i = 5;
			break;
		case 43:
			i = 6;
			break;
		case 44:
			i = 7;
			break;
		case 45:
			i = 8;
			break;
		case 46:
			i = 9;
			break;
		// Any id outside 37..46 yields -1, so callers must check before using it as a slot.
		default:
			i = -1;
			break;
		}
		return i;
	}

	// Loads one pending common sprite per call.
	public static void loadCommonSpritesStep() {
		// The pack is opened only on the first call of a load pass and stays open across calls
		// until the last id has been handled.
		if (commonLoadIndex == 0) {
			GameCanvas.openPack("/1");
		}
		// Skip ids whose sheet already exists or is deferred, so each call does at most one real
		// load.
		while (commonLoadIndex < commonSpriteIds.length
				&& (sheets[commonSpriteIds[commonLoadIndex]] != null || isSpriteDeferred(commonSpriteIds[commonLoadIndex]))) {
			commonLoadIndex++;
		}
		if (commonLoadIndex < commonSpriteIds.length) {
			if (sheets[commonSpriteIds[commonLoadIndex]] == null) {
				byte[] arrayOfByte = GameCanvas.readPackEntry(commonSpriteIds[commonLoadIndex]);
				sheets[commonSpriteIds[commonLoadIndex]] = new Sprite();
				sheets[commonSpriteIds[commonLoadIndex]].load(arrayOfByte, 0);
				// For sprites listed as paletted, colour 0 of every palette is set to -1 before
				// the cache is built.
				for (int i = 0; i < SpriteTables.palettedSpriteIds.length; i++) {
					if (commonSpriteIds[commonLoadIndex] == SpriteTables.palettedSpriteIds[i]) {
						int j = sheets[commonSpriteIds[commonLoadIndex]].getPaletteCount();
						for (int k = 0; k < j; k++) {
							sheets[commonSpriteIds[commonLoadIndex]].setPaletteColor(k, 0, -1);
						}
						break;
					}
				}
				sheets[commonSpriteIds[commonLoadIndex]].buildCache(0);
			}
			commonLoadIndex++;
		}
		// Only the call that reaches the end of the list closes the pack, even if that call loaded
		// nothing.
		if (commonLoadIndex == commonSpriteIds.length) {
			GameCanvas.closePack();
		}
		// These caches are rebuilt on every call, including calls that load nothing.
		if (currentArea == 9) {
			if (sheets[44] != null) {
				sheets[44].buildCache(0);
			}
			if (sheets[11] != null) {
				sheets[11].buildCache(0);
			}
		}
		if (sheets[37] != null) {
			sheets[37].buildCache(0);
		}
		if (sheets[3] != null) {
			sheets[3].buildCache(0);
		}
	}

	public static void startLevel(int paramInt1, int paramInt2) {
		// Per-level state is cleared before loadLevel so the new level never sees the previous
		// level's finds, effects, scroll or zoom.
		levelComplete = false;
		foundCount = 0;
		hintShown = false;
		initCountdown(15);
		resetCamera();
		setHintVisible(false);
		foundItems = null;
		foundItems = new Vector();
		foundItemCount = 0;
		clearEffects();
		setScroll(0, 0);
		setZoomed(false);
		resetObjects();
		loadLevel(paramInt1);
		firstVisit = false;
		// A level is marked visited, and its intro shown, only in normal play; replay and bonus
		// runs never mark it.
		if (!replayMode && !bonusMode && !visitedLevels[currentWorld][currentLevel]) {
			firstVisit = true;
			visitedLevels[currentWorld][currentLevel] = true;
			showIntro();
		}
		setDifficulty(paramInt2);
		initTargets();
		initDecoys();
		initHints();
		initBonus();
		setMode(levelMode);
		resetScore();
		playSoundAll(54);
		// One frame is drawn straight away so the first view shows the freshly set up scene.
		renderScene(GameCanvas.graphics);
	}

	// Maps slots 0..9 back to sprite ids 37..46.
	public static int spriteIdFromSlot(int paramInt) {
		int i;
		switch (paramInt) {
		case 0:
			i = 37;
			break;
		case 1:
			i = 38;
			break;
		case 2:
			i = 39;
			break;
		case 3:
			i = 40;
			break;
		case 4:
			i = 41;
			break;
		case 5:
			i = 42;
			break;
		case 6:
			i = 43;
			break;
		case 7:
			i = 44;
			break;
		case 8:
			i = 45;
			break;
		case 9:
			i = 46;
			break;
		// Any slot outside 0..9 yields -1.
		default:
			i = -1;
			break;
		}
		return i;
	}

	// Loads one pending level sprite per call.
	public static void loadLevelSpritesStep() {
		if (levelLoadIndex == 0) {
			GameCanvas.openPack("/9");
		}
		// Same one-load-per-call scheme as the common sprites, but the pack entry comes from
		// spriteFileId rather than the sprite id itself.
		while (levelLoadIndex < levelSpriteCount && sheets[levelSpriteIds[levelLoadIndex]] != null) {
			levelLoadIndex++;
		}
		if (levelLoadIndex < levelSpriteCount) {
			if (sheets[levelSpriteIds[levelLoadIndex]] == null) {
				byte[] arrayOfByte = GameCanvas.readPackEntry(spriteFileId(levelSpriteIds[levelLoadIndex]));
				sheets[levelSpriteIds[levelLoadIndex]] = new Sprite();
				sheets[levelSpriteIds[levelLoadIndex]].load(arrayOfByte, 0);
				if (needsRecolor(levelSpriteIds[levelLoadIndex])) {
					recolorSprite(sheets[levelSpriteIds[levelLoadIndex]]);
				} else {
					sheets[levelSpriteIds[levelLoadIndex]].buildCache(0);
				}
			}
			levelLoadIndex++;
		}
		// The index is clamped to the count so later calls see the pass as finished.
		if (levelLoadIndex >= levelSpriteCount) {
			levelLoadIndex = levelSpriteCount;
			GameCanvas.closePack();
		}
	}

	public static void setMarker(int paramInt1, int paramInt2) {
		// The timer restarts even when the indices are rejected.
		markerTimer = 2000;
		// Only two marker slots (0 and 1) exist, and the target index must fall inside
		// targetObjects.
		if (paramInt2 < 2 && paramInt2 >= 0 && paramInt1 >= 0 && paramInt1 < targetObjects.length) {
			markerTargets[paramInt2] = paramInt1;
			markerPositions[paramInt2][0] = targetObjects[paramInt1].posX;
			markerPositions[paramInt2][1] = targetObjects[paramInt1].posY;
			markerObjects[paramInt2].setPosition(markerPositions[paramInt2][0], markerPositions[paramInt2][1]);
		}
	}

	public boolean isKeyAllowed(int paramInt) {
		boolean bool = true;
		switch (paramInt) {
		// Only values 0..5 are accepted; -1 from a failed detectLanguage lands in default and is
		// rejected.
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			break;
		case 6:
		case 10:
		case 11:
		case 12:
		default:
			bool = false;
		}
		return bool;
	}

	@Override
	void update() {
		if (showWaitScreen) {
			drawWaitMessage();
			if(GameCanvas.isSelectPressed())
			{
				// Select on the wait screen first cuts the countdown to 100 frames; a second press
				// once it is below 100 starts the app.
				if(maxCount<100)
				{
					MainActivity.self.setStarted(true);
				}
				else {
					maxCount = 100;
				}
			}
		} else {
			updateFrame();
		}
	}

	public void onStateStart(int paramInt) {
		if (paramInt == 0) {
			// Room for sprite ids 0..89; every load step indexes this array by sprite id.
			sheets = new Sprite[90];
			try {
				helpText = MainActivity.self.getAppProperty("MIDlet-Version");
			} catch (Exception localException2) {

			}

			// Falls back to a fixed version string when the property is missing or empty.
			if ((helpText == null) || (helpText.length() == 0)) {
				helpText = new String("0.0.1");
			}
			GameCanvas.resetInput();
			try {
				GameCanvas.loadTextPack("/5", 2, 3);
			} catch (Exception localException3) {
			}

			Sprite.initPools(2);
			Sprite.setPoolSize(0, 300);
			Sprite.setPoolSize(1, 100);
			GameCanvas.clearKeyMap();
			GameCanvas.mapKey(false, 50, 8);
			GameCanvas.mapKey(false, 56, 14);
			GameCanvas.mapKey(false, 52, 10);
			GameCanvas.mapKey(false, 54, 12);
			GameCanvas.mapKey(false, 19, 1);
			GameCanvas.mapKey(false, 20, 2);
			GameCanvas.mapKey(false, 23, 5);
			menuPaused = true;
			resetFlags();
			selectedItem = -1;
			previousItem = -1;
			GameView.init(GameCanvas.midlet, this, GameCanvas.getCanvasWidth(),
					GameCanvas.getCanvasHeight());
		} else if (paramInt == 1) {
			// Phase 1 of state 0 moves straight on to state 2.
			enterStateFlags(2, true, false);
		}
	}

	public int getDefaultLang() {
		return 0;
	}

	public int detectLanguage() {
		int i = -1;
		try {
			String str1 = System.getProperty("microedition.locale");
			String str2 = System.getProperty("microedition.device");
			// A null locale throws here; the catch leaves the result at -1.
			String str3 = str1.toUpperCase();
			// This locale and device pair is forced to -1, which isKeyAllowed rejects.
			if ((str3.compareTo("PT_BR") == 0)
					&& (str2.compareTo("GT-S5830L") == 0)) {
				i = -1;
			} else if (str3 != null) {
				int j = findLocaleLanguage();
				// A result of 0 is kept only when the locale actually contains "EN".
				if ((j == 0) && (str3.indexOf("EN") < 0)) {
					j = -1;
				}
				if ((j == -1) && (str3.indexOf("SP") >= 0)) {
					j = 4;
				}
				i = j;
			} else {
				i = -1;
			}
		} catch (Exception localException) {
		}
		return i;
	}

	@Override
	public void drawBackground(int paramInt1, int paramInt2) {
		GameCanvas.setColor(0);
		// Both orientations are filled so the area is black whether or not width and height are
		// swapped.
		GameCanvas.fillRect(0, 0, paramInt1, paramInt2);
		GameCanvas.fillRect(0, 0, paramInt2, paramInt1);
	}

	public void updateFrame() {
		// While suspended no state phase runs; resetState2 is called every frame instead.
		if (GameCanvas.suspended) {
			resetState2();
			return;
		}
		// -1 marks that no state phase is running.
		updatePhase = -1;

		updateScrollSpeed();
		updateTouchInput();

		loadTrialFlag();

		pollInput();

		// Phase 0 runs once, on the first frame after a state switch, before that frame's update
		// and paint.
		if (stateEntered) {

			stateEntered = false;
			updatePhase = 0;
			runState(updatePhase);

			GameCanvas.resetInput();

		}
		collectGarbagePeriodically();

		updatePhase = 1;

		// States 5 and 13 sleep briefly each frame to slow their loop.
		if (activeIndex == 5) {
			try {
				Thread.sleep(2L);
			} catch (Exception localException3) {
			}
		}
		if (activeIndex == 13) {
			try {
				Thread.sleep(10L);
			} catch (Exception localException4) {
			}

		}
		// Phase 1 updates and phase 2 draws, in that order, every frame.
		runState(updatePhase);


		updatePhase = 2;
		runState(updatePhase);


		flushSlots();

		// Phase 3 lets the old state release its data; only then does currentIndex become active
		// and get phase 0 on the next frame.
		if (isDirty) {
			updatePhase = 3;
			runState(updatePhase);
			isDirty = false;
			stateEntered = true;
			previousState = activeIndex;
			activeIndex = currentIndex;
			currentIndex = -1;
		}
		lastTime += GameCanvas.frameTime;
		postUpdate();
	}

	public void drawWaitMessage() {
		// maxCount counts frames; the screen closes once it reaches 0.
		maxCount -= 1;
		if (maxCount <= 0) {
			showWaitScreen = false;
		}
		int i = 10;
		GameCanvas.graphics.setColor(0, 0, 0);
		GameCanvas.graphics.fillRect(0, 0, GameCanvas.getCanvasHeight(), GameCanvas.getCanvasWidth());
		GameCanvas.graphics.setColor(255, 255, 255);
		if (lastError != null) {
			textBuffer.delete(0, textBuffer.length());
			for (int j = 0; j < lastError.length(); j++) {
				// Lines are split on newlines; the last character is kept when it is not a
				// newline.
				if ((lastError.charAt(j) != '\n') && (j != lastError.length() - 1)) {
					textBuffer.append(lastError.charAt(j));
				} else {
					if ((j == lastError.length() - 1)
							&& (lastError.charAt(j) != '\n')) {
						textBuffer.append(lastError.charAt(j));
					}
					String str2 = textBuffer.toString();
					GameCanvas.graphics.drawString(str2, 10, i, 20);
					textBuffer.delete(0, textBuffer.length());
					i = i + GameCanvas.graphics.getFont().getHeight() + 5;
				}
			}
			i += GameCanvas.graphics.getFont().getHeight() + 5;
		}
		String str1 = new StringBuffer().append("Wait: ")
				.append(Integer.toString((maxCount + 15 - 1) / 15)).toString();
		GameCanvas.graphics.drawString(str1, 10, i, 20);
	}

	public void runState(int paramInt) {
		// Each state handles its own phases 0..3; an unknown index does nothing.
		switch (activeIndex) {
		case 0:
			onStateStart(paramInt);
			break;
		case 12:
			handleAction(paramInt);
			break;
		case 2:
			runPhase(paramInt);
			break;
		case 9:
			runMenuAction(paramInt);
			break;
		case 10:
			handleMenuAction2(paramInt);
			break;
		case 15:
			handleMenuAction(paramInt);
			break;
		case 7:
			updateState(paramInt);
			break;
		case 11:
			updateState2(paramInt);
			break;
		case 13:
			updateState3(paramInt);
			break;
		case 14:
			onEvent(paramInt);
			break;
		case 3:
			updateSelectionState(paramInt);
			break;
		case 4:
			runMenuState(paramInt);
			break;
		case 8:
			runFindAll(paramInt);
			break;
		case 1:
			stepState(paramInt);
			break;
		case 5:
			runScene(paramInt);
			break;
		case 6:
			onSoundEvent(paramInt);
			break;
		case 16:
			updateLanguageMenu(paramInt);
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleKeyPress(int paramInt) {
		if ((menuMode == 4) && (paramInt == -7) && (hasSaved)) {
			return;
		}
		if ((dialogMode == 3) && (paramInt == -7) && (isAudioOn)) {
			return;
		}
		int i = paramInt;
		// Key 23 acts as key 5 everywhere except the language menu, which handles 23 itself.
		if ((paramInt == 23) && (activeIndex != 16)) {
			i = 5;
		}
		skipNext = false;
		// Only the first press before a release is passed on, so held or repeated presses act
		// once.
		if (!keyHandled) {
			super.handleKeyPress(i);
			keyHandled = true;
		}
		return;
	}

	@Override
	protected void handleKeyRelease(int paramInt) {
		if ((menuMode == 4) && (paramInt == -7) && (hasSaved)) {
			return;
		}
		if ((menuMode == 3) && (paramInt == -7) && (isAudioOn)) {
			return;
		}

		int i = paramInt;
		if ((paramInt == 23) && (activeIndex != 16)) {
			i = 5;
		}
		// While input is blocked, a select-type release is turned into a tap at 0,0 and the next
		// action is marked skipped.
		if (((i == 18) || (i == 5) || (i == 11)) && (inputBlocked)) {
			handlePointerPress(0, 0);
			handlePointerRelease(0, 0);
			skipNext = true;
		}
		keyHandled = false;
		super.handleKeyRelease(i);
	}

	public void updateLanguageMenu(int paramInt) {
		if (paramInt == 0) {
			langMenuTouched = false;
			loadLanguage();
			// Language detection runs only until a choice has been saved.
			if (!langChosen) {
				applyLanguage(0);
				detectedPlatform = detectLanguage();
				if (detectedPlatform == 0) {
					altLayout = true;
				}
				// An unaccepted detected language forces the chooser to show.
				languageUnsupported = (!isKeyAllowed(detectedPlatform));
			}
			setupLanguageMenu();

		}
		else if (paramInt == 1) {
			if (isTutorial) {
				if (previousState == 3) {
					resetMessageFlags();
				}
			} else if ((languageUnsupported) && (!langChosen)) {
				handleLanguageSelection();
			} else {
				if (previousState != 3) {
					handleLanguageSelection();
				} else {
					int i = getDefaultLang();
					if (!langChosen) {
						bgIndex = detectLanguage();
					}
					applyLanguage(i);
					langChosen = true;
					saveLanguage();
					enterStateFlags(4, true, true);
				}
				langChosen = true;
			}

		}

		else if (paramInt == 2) {
			// The chooser is drawn only when it is handling input in phase 1.
			if (((languageUnsupported) && (!langChosen)) || (previousState != 3)) {
				drawLanguageMenu();
			}
		}
		else if (paramInt == 3) {
			applyLanguage(bgIndex);
			commandQueueA = null;
			commandQueueB = null;
		}
	}

	public void postUpdate() {
	}

	public void updateSelectionState(int paramInt) {
		if (paramInt == 0) {
			dialogResult2 = 1;
		} else if (paramInt == 1) {
			if ((isTutorial)
					&& ((previousState == 0) || (previousState == 2) || (previousState == 3))) {
				resetMessageFlags();

			} else {
				loadWallySounds();
				enterStateFlags(16, false, false);
			}
		} else if (paramInt == 2) {
		} else if (paramInt == 3) {

			// Phase 3 resets the sub-tab before the next state starts.
			setSubTabIndex(3, 0);
		}
	}

	public void runMenuState(int paramInt) {
		if (paramInt == 0) {
			// Phase 0 loads the four button bitmaps; the first one is also the menu background.
			for (int i = 0; i < 4; i++) {
				buttonsArr[i] = loadBitmap(buttonIds[i]);
			}

			menuBackground = buttonsArr[0];
			createOffscreen();
			swapToOffscreen();
			setSubTabIndex(3, 0);
			restoreGraphics();
			GameCanvas.resetInput();

			allocateFogMap();

			titleSprite = new Sprite2(sheets[1], 0, 0);
			titleSprite.setAnimation(0, 1);

			actorHud = new Sprite2(sheets[41], 0, 0);
			actorHud.setAnimation(1, 1);
			actorHud.moveTo(GameCanvas.getCanvasWidth() >> 1, 0);

			setCursorIndex(52);
			resetIdleFrames(0);
			initMenuItems(50, 0);
			return;
		}

		if (paramInt == 1) {
			if (isTutorial) {
				resetMessageFlags();
			} else {
				switch (cursorIndex2) {
				case 0:
					startShortTimer();
					break;
				case 1:
					stopTimer();
					break;
				case 3:
					if (GameCanvas.isSelectPressed()) {
						enterStateFlags(5, true, false);
					}
					break;
				default:
					break;
				}
			}
		} else if (paramInt == 2) {

			drawOffscreen();

			actorHud.update();

			switch (cursorIndex2) {
			case 0:

				tickTimer();
				break;
			case 1:

				tickTimer();
				break;

			case 3:

				if ((GameCanvas.keysPressed & 0x200) != 0)
					playSound(3, 1);
				break;
			default:
				break;
			}

		} else if (paramInt != 3) {
		} else {

			// Phase 3 drops these references so the objects can be collected once the menu is
			// left.
			buttonsArr = null;
			buttonIds = null;
			menuBackground = null;
			actorHud = null;
			titleSprite = null;
			releaseFogMap();
			try {
				int i = isFreeType(50);
				if ((checkConnection(i)) && (pickIndex(i) == 50))
					showMenu(i);
			} catch (Exception localException) {
			}
		}
	}

	@Override
	public void handlePointerPress(int paramInt1, int paramInt2) {
		skipNext = false;
		canSave = true;
		if (activeIndex == 6)
			GameView.onPointerPressed(paramInt1, paramInt2);
		pointerX = paramInt1;
		pointerY = paramInt2;
		int i;
		int j;
		// When rotated, the touch point is turned into screen space before the bounds test.
		if ((GameConfig.rotatedLeft) || (GameConfig.rotatedRight)) {
			i = GameCanvas.getCanvasHeight() - paramInt1;
			j = paramInt2;
		} else {
			i = paramInt2;
			j = paramInt1;
		}
		// A touch outside the bounds cancels all input rather than being passed on.
		if (!isInBounds(j, i)) {
			GameCanvas.resetInput();
		} else {
			pressX = pointerX;
			pressY = pointerY;
			super.handlePointerPress(pointerX, pointerY);
		}
	}

	protected void onBeforeUpdate() {
	}

	@Override
	public void handlePointerDrag(int paramInt1, int paramInt2) {
		canSave = true;
		if (activeIndex == 6)
			GameView.onPointerDragged(paramInt1, paramInt2);
		pointerX = paramInt1;
		pointerY = paramInt2;
		int i;
		int j;
		if ((GameConfig.rotatedLeft) || (GameConfig.rotatedRight)) {
			i = GameCanvas.getCanvasHeight() - paramInt1;
			j = paramInt2;
		} else {
			i = paramInt2;
			j = paramInt1;
		}
		if (!isInBounds(j, i)) {
			GameCanvas.resetInput();
		} else {
			// The threshold applies only until a drag is active; after that every move is passed
			// on.
			if (!GameCanvas.isDragActive()) {
				int k = pointerX - pressX;
				int m = pointerY - pressY;
				// Ignore drags shorter than 5 pixels.
				if (k * k + m * m <= 5 * 5) {
					return;
				}
			}

			super.handlePointerDrag(pointerX, pointerY);
		}
	}

	public void saveLanguage() {
		byte[] arrayOfByte = new byte[2];
		if (arrayOfByte == null) {
			bgIndex = detectLanguage();
			if (bgIndex == 0) {
				bgIndex = 0;
				altLayout = true;
			}
			langChosen = false;
		}
		// altLayout is folded into the first byte by adding 10: index 3 with altLayout is stored
		// as 13.
		arrayOfByte[0] = (byte) (bgIndex + (altLayout ? 10 : 0));
		arrayOfByte[1] = (byte) (langChosen ? 1 : 0);
		GameCanvas.saveRecord("whereIsWallyMulLanguage", arrayOfByte);
	}

	public void loadLanguage() {
		try {
			byte[] arrayOfByte = GameCanvas.loadRecord("whereIsWallyMulLanguage");
			bgIndex = arrayOfByte[0];
			// Any stored value of 10 or more is read back as index 0 with altLayout set.
			if (bgIndex >= 10) {
				bgIndex = 0;
				altLayout = true;
			}
			langChosen = arrayOfByte[1] == 1;
		} catch (Exception localException) {
			saveLanguage();
		}
	}

	protected void onAfterPaint() {
	}

	@Override
	public void handlePointerRelease(int paramInt1, int paramInt2) {
		canSave = true;
		if (activeIndex == 6) {
			GameView.onPointerReleased(paramInt1, paramInt2);
		}
		pointerX = paramInt1;
		pointerY = paramInt2;
		int i;
		int j;
		if ((GameConfig.rotatedLeft) || (GameConfig.rotatedRight)) {
			i = GameCanvas.getCanvasHeight() - paramInt1;
			j = paramInt2;
		} else {
			i = paramInt2;
			j = paramInt1;
		}
		if (!isInBounds(j, i)) {
			GameCanvas.resetInput();
		} else {
			super.handlePointerRelease(pointerX, pointerY);
		}
	}

	public void handleLanguageSelection() {
		if (!isTimerRunning()) {
			menuChoice = -1;
			// Choices 0 and 1 are the scroll arrows; 2..5 are the four visible entries starting at
			// messageOffset.
			menuChoice = selectIndex(20, 0, 5);
			if (isTutorial) {
				menuChoice = 6;
				tickTimer2();
				playSoundAll(15);
			}
			if (menuChoice == 0) {
				if (messageOffset <= 0) {
					menuChoice = -1;
				}
			} else if (menuChoice == 1) {
				if (messageOffset + 4 >= commandQueueSize) {
					menuChoice = -1;
				}
			} else if (messageOffset + menuChoice - 2 >= commandQueueSize) {
				menuChoice = -1;
			}
			if ((menuChoice != -1) && (GameCanvas.isSelectPressed())) {
				playSoundAll(15);
				tickTimer2();
			}
			if (menuChoice == 6) {
				saveLanguage();
				tickTimer2();
				playSoundAll(15);

			}
			int i = GameCanvas.getPressedKey();
			if ((i == 1) || (i == 8)) {
				langMenuTouched = true;
				// Moving up past the top entry wraps to offset 2 with the cursor on entry 6, the
				// last one.
				if (elapsedFrames <= messageOffset) {
					if (messageOffset == 0) {
						messageOffset = 2;
						elapsedFrames = 6;
					} else {
						messageOffset -= 1;
						elapsedFrames -= 1;
					}
				} else {
					elapsedFrames -= 1;
				}
				playSoundAll(15);
			} else if ((i == 2) || (i == 14)) {
				langMenuTouched = true;
				// Moving down past the last visible entry at offset 2 wraps back to offset 0,
				// entry 0.
				if (elapsedFrames >= messageOffset + 4 - 1) {
					if (messageOffset == 2) {
						messageOffset = 0;
						elapsedFrames = 0;
					} else {
						messageOffset++;
						elapsedFrames += 1;
					}
				} else {
					elapsedFrames += 1;
				}
				playSoundAll(15);
			} else if ((i == 18) || (i == 5) || (i == 11)) {
				langMenuTouched = true;
				menuChoice = -1;
				playSoundAll(15);
				tickTimer2();
			} else if (i == 23) {
				langMenuTouched = true;
				menuChoice = -1;
				playSoundAll(15);
				tickTimer2();
			}
		}
		else {
			langMenuTouched = false;
			updateTimerStop();
			// The chosen action is applied only after the selection timer has stopped.
			if (isTimerStopped()) {
				if (menuChoice == 0) {
					messageOffset -= 1;
				} else if (menuChoice == 1) {
					messageOffset++;
				} else if (menuChoice == 6) {
					stopTimerAll();
					langChosen = true;
					saveLanguage();
					applyLanguage(bgIndex);
					enterStateFlags(5, true, false);
				} else {
					if (menuChoice != -1) {
						// Same entry index as the bounds check above: messageOffset plus choice
						// minus 2.
						int j = messageOffset + menuChoice - 2;
							new StringBuffer().append(
									"lang back option ------------------------111----- ")
									.append(j).toString();
						// Entry 6 is the one that uses the alternate layout.
						if (j == 6) {
							altLayout = true;
						} else {
							altLayout = false;
						}
						bgIndex = commandQueueA[j];
					} else {

						// With no touched entry, the keyboard cursor in elapsedFrames picks the
						// entry.
						if(elapsedFrames == 6)
							altLayout = true;
						else
							altLayout = false;
						bgIndex = commandQueueA[elapsedFrames];
					}
					skipNext = false;
					new StringBuffer()
							.append("lang back option ----------------------------- ")
							.append(bgIndex).toString();
					langChosen = true;
					saveLanguage();
					if (0 != 0) {
						enterStateFlags(4, true, true);
					} else if (previousState == 3) {
						enterStateFlags(4, true, true);
					} else {
						applyLanguage(bgIndex);
						enterStateFlags(5, true, false);
					}
				}
				menuChoice = -1;
			}
		}
	}

	@Override
	public void onShow() {
		keyHandled = false;
		// stageByte is stored only when pickIndex(0) is 13 or 7 and the game is not paused.
		if (((pickIndex(0) == 13) || (pickIndex(0) == 7)) && (!isPaused())) {
			stageByte = (byte) pickIndex(0);
		}
		initSession();
		onBeforeUpdate();
		super.onShow();
	}

	@Override
	public void onHide() {
		// Hiding during state 1 sets suspended, which makes updateFrame skip every state phase.
		if (activeIndex == 1) {
			GameCanvas.suspended = true;
		}
		if (activeIndex == 4) {
			initSession();
		}
		if ((!canPlay) && (isNewGame) && (activeIndex == 5)) {
		} else {
			onAfterPaint();
			super.onHide();
		}
	}
}
