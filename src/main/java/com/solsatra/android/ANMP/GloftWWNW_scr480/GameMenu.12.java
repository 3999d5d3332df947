package com.solsatra.android.ANMP.GloftWWNW_scr480;
import java.util.Vector;

public class GameMenu extends GameCanvas {
    public static int menuIndex;
    public static int menuCount;
    public static int[] menuItems;
    public static int screenIndex;
    public static int[] animFrames;
    public static int[] animDelays;
    public static boolean animFinished;
    public static int animTimer;
    public static boolean isDemo;
    public static int gameMode;
    public static int[] modeStack;
    public static int modeTimer;
    public static Sprite2 cursorSprite;
    public static Sprite2[] iconSprites;
    public static int bonusScore;
    public static int cardCount;
    public static short[][][] tileGrid;
    public static short[][][] tileOptions;
    public static boolean isReplay;
    public static boolean isPractice;
    public static int levelCount;
    public static int selectedLevel;
    public static int selectedWorld;
    public static boolean showHelp;
    public static boolean helpShown;
    public static Sprite2 helpSprite;
    public static String statusText;
    public static int statusTimer;
    public static int bonusCount5;
    public static int levelHeight;
    public static int difficulty3;
    public static int carouselIndex;
    public static int dialogDx;
    public static int dialogDy;
    public static int carouselTime;
    public static boolean levelFinished;
    static Sprite2[] effectSprites;
    static GameObject[] tileObjects;
    static int[] tileIds;
    static Vector pendingTiles;
    public static int tileCount;
    public static int[] hintX;
    public static int[] hintY;
    public static int[][] hintPaths;
    public static int hintIndex;
    public static boolean pauseRequested;
    public static int pauseTimer;
    public static int pauseSelection;
    public static int checkpoint;
    public static int[][] slotOptions;
    public static int selectedSlot;
    static int dragStartX;
    static int dragStartY;
    static int dragOffset;
    static int dropTarget;
    static int[] dropSlots;
    static int[][] dropGrid;
    static int dropCount;
    static GameObject[] dropObjects;
    static Sprite2 dropSprite;
    static SpriteSheet[] spriteSheets;
    public static boolean needRedraw;
    public static byte[] saveData;
    private static int saveVersion;
    private static int chooseY;
    private static int baseCell;
    public static int cursorCol2;
    public static int lastFrame;
    public static int actionCount;
    public static boolean[][] visited;
    public static int cursorRow;
    public static int[] maxRows;
    public static boolean[][] collected;
    public static int cellWidth;
    public static int cellHeight;
    public static Sprite2 closeButton;
    public static Sprite2 tutorialSprite;
    public static boolean isBoosting;
    public static boolean isBlinking;
    public static int comboTimer;
    public static boolean isHidden;
    public static int distance;
    public static GameObject[] actorPool;
    public static GameObject player;
    public static int cutsceneKind;
    public static int introTimer2;
    public static int targetDistance;
    public static int scrollSpeed;
    public static int[] speedTable;
    public static int[] scrollTable;
    public static int scrollOffset;
    public static int livesLeft3;
    public static boolean hasShield;
    public static boolean isInvincible;
    public static int elapsedTime2;
    static byte[] trackModes;
    static int[] trackFlags;
    static boolean[] trackActive;
    static int[] trackCursor;
    static int[] trackVelX;
    static int[] trackVelY;
    public static Sprite2[] trackSprites;
    public static int[] trackX;
    public static int[] trackY;
    static int[] trackElapsed;
    public static int levelResult;
    public static boolean recordPending;
    public static int stageTimer;
    public static int stageLimit;
    public static int stageScroll;
    static byte[] trackData;
    static short[] trackStart;
    static short[] trackLength;
    static int[] trackTime;
    public static boolean menuVisible;
    public static boolean isTutorial;
    public static String errorMessage = "noerror";
    public static int maxCount = 1000;
    public static int lastKey = -1;
    public static int pendingKey = -1;
    public static int pendingAction = -1;
    public static int pendingValue = -1;
    public static long startTime = 0L;
    public static int frameCounter = 0;
    public static String[] textLines = new String[20];
    public static int lineCount = 0;
    public static boolean keyLocked = false;
    public static int keyRepeat = 0;
    public static boolean touchActive = false;
    public static int touchTimer = 0;
    public static int[] keyCodes = {2, 3, 4, 6};
    public static int[] keyIcons = {80, 82, 83, 85};
    public static int[] alternateKeys = {32, 31, 30, 29};
    public static int[] keyOrder = {0, 1, 2, 3, 4};
    public static int[] softKeys = {0, 1};
    public static int frameDelay = 61;
    static byte[][] packData = new byte[5][];
    static byte[][] packIndex;
    static byte[][] packNames;
    public static int[] cardValues;
    public static boolean[][] cellFlags;
    public static int introCounter;
    public static GameObject cursorCell;
    public static GameObject activeSprite2;
    public static Vector cardList;
    public static int freeSlotCount;
    public static int comboCount;
    public static boolean hasPendingEvents;
    public static Vector activeEffects;
    public static boolean dragActive;
    public static Sprite2 barSprite;
    public static boolean ratingShown;
    public static int ratingValue;
    public static int introTimer;
    public static boolean effectActive;
    public static int effectLevel;
    public static Vector eventQueue;
    public static int starTotal;
    public static int drawQueueSize;
    public static int drawQueueIndex;
    public static int mapWidth;
    public static int mapHeight;
    public static boolean bossActive;
    public static int touchedButton;
    public static boolean enemiesActive;
    public static boolean isFacingLeft;
    public static int enemyCount;
    public static int enemyTimer;
    public static int leftOffset;
    public static int rightOffset;
    public static int scrollX;
    public static Sprite2 leftArrow;
    public static Sprite2 rightArrow;
    public static int slotCount;
    public static Sprite2 slotSprite;
    public static boolean introActive;
    public static int sessionId;
    public static int lastMode;
    public static int lastAction;
    static int trackCount;
    public static short pressedKey;
    public static byte queueIdle;
    public static int bgIndex;

    public static boolean isLevelSolved(int level) {

        // Level 6 also needs every flag in the first six rows of cellFlags set. This runs before
        // the range test, and 6 is inside the range, so both checks apply.
        if (level == 6) {
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < cellFlags[i].length; j++) {
                    if (!cellFlags[i][j]) return false;
                }
            }
        }

        if (level < 0 || level >= 7) return false;

        // The required total sits at column 5 + level*2 of row 100 in table 5, so level 3 reads
        // column 11; getRequiredScore reads the same cell.
        short requireVal = getCell(5, 100, 5 + level * 2);
        int f = countTotalStars();

        return (f >= requireVal);

    }

 public static int getRequiredScore(int level) {

       // Levels outside 0..6 give 0 without reading the table.
       return (level < 0 || level >= 7) ? 0 : getCell(5, 100, 5 + level * 2);
    }

    public static void drawDialog() {
        drawCamera();
        // Entries are listed in reverse, so carouselIndex 1 refers to element 29 and 3 to element
        // 27.
        int[] r = {29, 28, 27};
        for (int i = 1; i <= r.length; i++) {
            // Entries below carouselIndex are drawn plainly and those above difficulty3 with the
            // extra flag; the current entry is drawn below with its own offset.
            if (i < carouselIndex) {
                drawElement(GameCanvas.graphics, 6, r[i - 1]);
            } else if (i > difficulty3) {
                drawCell(GameCanvas.graphics, 6, r[i - 1], true);
            }
        }
        if (carouselIndex >= 1 && carouselIndex <= 3) {
            // For the first 300 ms the current entry slides linearly from its cell toward the
            // screen centre; at 150 ms it has covered half the distance.
            if (carouselTime < 300) {
                dialogDx = (((Globals.screenWidth >> 1) - getCell(6, r[carouselIndex - 1], 2)) * carouselTime) / 300;
                dialogDy = (((Globals.screenHeight >> 1) - getCell(6, r[carouselIndex - 1], 3)) * carouselTime) / 300;
                drawCellOffset(GameCanvas.graphics, 6, r[carouselIndex - 1], false, dialogDx, dialogDy);
            } else {
                short cellX = getCell(6, r[carouselIndex - 1], 2);
                short cellY = getCell(6, r[carouselIndex - 1], 3);
                barSprite.setPosition(cellX + dialogDx, cellY + dialogDy);
                barSprite.refresh();
                // The effect parameter rises from 100 at 300 ms to 200 at 600 ms, when
                // updateDialog moves to the next entry.
                int alpha = ((carouselTime - 300) * 100) / 300 + 100;
                // beginEffect and endEffect must stay paired, so that only this draw gets effect
                // 13.
                GameCanvas.beginEffect(13);
                GameCanvas.setEffectParam(13, 1, alpha);
                drawCellOffset(GameCanvas.graphics, 6, r[carouselIndex - 1], false, dialogDx, dialogDy);
                GameCanvas.endEffect(13);
            }
        }
    }

    /**
     * Each entry takes 600 ms: the bar animation starts after 300 ms, and after 600 ms the index
     * steps down and the offsets reset.
     */
    public static void updateDialog() {
        carouselTime += GameCanvas.frameTime;
        if (carouselTime > 300) {
            barSprite.setAnim(43, 1);
            barSprite.update(GameCanvas.frameTime);
        }
        if (carouselTime > 600) {
            carouselIndex--;
            dialogDx = 0;
            dialogDy = 0;
            carouselTime = 0;
        }
        // Once all entries are done, introTimer counts down once per frame, not per millisecond,
        // before screen 17 is set.
        if (carouselIndex <= 0) {
            if (introTimer > 0) {
                introTimer--;
            } else {
                setScreen(17);
                carouselTime = 0;
            }
        }
    }

    public static void tryActivateTile(int v) {
            activateTile(cursorRow, cursorCol2, v);
    }

    public static void onTileEntered() {
        updateSlots();
        setFrameForTheme(levelResult);
        // Replays neither mark the cell visited nor apply the upgrade or markExit.
        if (!isReplay) {
            visited[cursorRow][cursorCol2] = true;
        }
        if (!isReplay) {
            applyUpgrade(true);
            markExit();
        }
    }

    /**
     * Type and count come from row cursorRow + 163 of table 8, at column 5 + action*2 and the one
     * after; action 2 reads columns 9 and 10. Nothing happens when the count is below 1.
     */
    public static void runTileAction(int action) {
        int a = cursorRow + 163;
        short a2 = getCell(8, a, 5 + action * 2);
        // actionCount stays global: updateState3 later passes actionCount - 1 to initPlaySession
        // and uses a count of 1 to choose the tutorial start.
        actionCount = getCell(8, a, 5 + action * 2 + 1);
        if (actionCount >= 1) {
            switch (a2) {
                case 1:
                    startLevel(cursorRow, actionCount);
                    break;
                case 2:
                    enterStateFlags(13, true, true);
                    break;
                case 3:
                    // Only type 3 changes frameDelay, and it does so before entering state 11.
                    frameDelay = 96;
                    enterStateFlags(11, true, true);
                    break;
                case 4:
                    enterStateFlags(12, true, true);
                    break;
                case 5:
                    enterStateFlags(10, true, true);
                    break;
            }
        }
    }

    public static void initBossIntro() {
        // Starting at -50 delays every timed step in updateBossIntro by 50 ms; the bar sits off
        // screen until the first update places it.
        introCounter = -50;
        barSprite = new Sprite2();
        barSprite.setSpriteSheet(spriteSheets[48]);
        barSprite.setAnim(42, 1);
        barSprite.setPosition(-75, -75);
        baseCell = 0;
        chooseY = 100;
        if (lastKey == 9) {
            playSound(14);
        }
    }

    public static boolean isLevelUnlocked(int v) {
            // Levels up to and including maxRows of the current row are open.
            return v <= maxRows[cursorRow];
    }

    public static void updateBossIntro() {
        introCounter += GameCanvas.frameTime;
        short _x = getCell(6, 34, 2);
        short _x2 = getCell(6, 49, 2);
        short _y = getCell(6, 34, 3);
        // The bar x moves linearly from element 34 toward element 49, reaching it at 750 ms; at
        // 375 ms it is halfway.
        barSprite.setPosition(_x + ((_x2 - _x) * introCounter) / 750, _y);
        // animateObject runs between 750 and 1750 ms; after 2750 ms the follow-up depends on
        // lastKey.
        if (introCounter > 750 && introCounter < 1750) {
            animateObject(6, 50);
        } else if (introCounter > 2750) {
            switch (lastKey) {
            case 9:
                setScreen(10);
                introCounter = 0;
                break;
            case 10:
                introActive = false;
                needRedraw = true;
                setSceneState(1);
                break;
            case 11:
                showMenu(0);
                playSound(13);
                setMenuMode(10);
                computeRating();
                break;
            case 12:
                setMode3(4);
                resetStage();
                bonusCount5 = 0;
                break;
            case 13:
                stageTimer = 300;
                resetStage();
                setScreenState(8);
                break;
            }
        }
        barSprite.update(GameCanvas.frameTime);
    }

    public static void setReturnState(int aState) {
        lastFrame = aState;
        // States 3 and 4 play the same sound 31 that setScreenState plays for state 0.
        if (aState == 3) {
            playSound(31);
        } else if (aState == 4) {
            playSound(31);
        }
    }

    public static void onIdle() {
    }

    
    /**
     * Phase handler: 0 sets up the session, 1 updates one frame, 2 draws it, 3 releases resources.
     */
    public static void updateState3(int a) {
        if (a == 0) {
            levelFinished = false;
            isHidden = false;
            recordPending = false;
            isBlinking = false;
            copyFrames(15);
            resetIdleFrames();
            setSoundEnabled(false);
            initMapLayout();
            initPlaySession(actionCount - 1);
            clampPlayerToCamera();
            initBossScene();
            refreshTouchPoints();
            elapsedTime2 = 0;
            stageScroll = 0;
            // The view starts at the bottom of the level, one screen height above levelHeight.
            setViewOrigin(0, levelHeight - Globals.screenHeight);
            allocateDrawQueue();
            pressedKey = -1;
            playSound(45);
            // f holds only for a run that is neither demo nor practice, on a cell not yet
            // collected.
            boolean f = !isDemo && !isPractice && !collected[cursorRow][cursorCol2];
            // The tutorial start (state 0) is taken only when actionCount is 1 and f holds. Every
            // other start goes straight to state 1 and marks the cell collected when f holds.
            if ((actionCount != 1 && !isPractice) || !f) {
                setScreenState(1);
                if (f) {
                    collected[cursorRow][cursorCol2] = true;
                    markExit();
                }
            } else {
                selectedSlot = slotOptions[0][0];
                checkpoint = 0;
                tutorialSprite = new Sprite2();
                tutorialSprite.setSpriteSheet(spriteSheets[45]);
                tutorialSprite.setAnim(1, -1);
                setScreenState(0);
            }
        } else if (a == 1) {
            // Music 45 is restarted only while play goes on: unpaused, without shield and with
            // lives left.
            if (!isPaused() && !hasShield && livesLeft3 > 0) {
                if (!isSoundPlaying(0)) {
                    playSound(45);
                }
            }
            if (isPaused()) {
                updatePauseMenu();
            } else {
                // In tutorial mode updateMenu4 runs every frame except in state 8; otherwise it
                // runs only while key 24 is held. Sound 15 plays if it leaves the game paused.
                if(isTutorial)
                {
                	if(cutsceneKind != 8)
                	{
                		updateMenu4();
                		if(isPaused())
                			playSound(15);
                	}
                }
                else if(GameCanvas.isKeyDown(24))
                {
                	updateMenu4();
                	if(isPaused())
                		playSound(15);
                }
                if (isPaused()) {
                	stopTimer();
                } else {
                	// Menu input is handled only in states below 8, and not in state 6.
                	if (cutsceneKind != 8 && cutsceneKind != 6 && cutsceneKind < 8) handleMenuInput2();
                    switch (cutsceneKind) {
                        case 0:
                            updatePlayer();
                            updateEnemySprites();
                            updateSpawns();
                            break;
                        case 1:
                            updatePlayer();
                            updateEnemies();
                            if (isWaveCleared()) {
                                startNextWave();
                                elapsedTime2 = 0;
                                setScreenState(2);
                            }
                            break;
                        case 2:
                            updatePlayer();
                            updateEnemies();
                            updateProjectiles();
                            checkStageEnd();
                            break;
                        case 3:
                            if (hasShield) {
                                updatePlayer();
                                updateEnemies();
                                updateProjectiles();
                            } else {
                                updateRespawn();
                                updatePlayer();
                                updateEnemies();
                            }
                            break;
                        case 4:
                            player.updateMovement(30);
                            player.drawSprites(GameCanvas.frameTime);
                            break;
                            
                            
                        case 6:
                        	tryContinue();
                        	break;                            
                        case 8:
                            updateMenu5();
                            updateSlots2();
                            break;
                        case 9:
                        	if(GameCanvas.anyKeyPressed())
                        		setScreenState(8);
                            break;
                        case 10:
                        {                            
                        	// A negative bgIndex is clamped to 0 before indexing poTable.
                        	// difficulty3 values 1 to 3 pick rows 0 to 2, and any other value
                        	// moves to state 11.
                        	if(bgIndex < 0)
                        		bgIndex = 0;
                            int i0 = Globals.poTable[0][bgIndex][0];
                            int i1 = Globals.poTable[1][bgIndex][0];
                            int i2 = Globals.poTable[2][bgIndex][0];
                            int j0 = Globals.poTable[0][bgIndex][1];
                            int j1 = Globals.poTable[1][bgIndex][1];
                            int j2 = Globals.poTable[2][bgIndex][1];
                            if (difficulty3 == 3) {
                                updateSlider(i2, j2, baseCell, chooseY);
                            } else if (difficulty3 == 2) {
                                updateSlider(i1, j1, baseCell, chooseY);
                            } else if (difficulty3 == 1) {
                                updateSlider(i0, j0, baseCell, chooseY);
                            } else {
                                setScreenState(11);
                            }
                            advanceFrames(15);
                        }
                            break;
                        case 11:
                            updateResult();
                            break;

                    }
                    // Slots are painted and updated on every unpaused frame, whatever the state.
                    paintSlots();
                    updateSlots2();
                    // recordPending is cleared first so the record is applied once. Practice runs
                    // apply none, demo runs use 1 and all others use 0.
                    if (recordPending) {
                        recordPending = false;
                        if (!isPractice) {
                            if (isDemo) {
                                commitRecord(1);
                            } else {
                                commitRecord(0);
                            }
                        }
                    }
                }
            }
        } else if (a == 2) {
            if (isPaused()) {
                // While paused, the background is skipped when lastMode is 4.
                if (!(lastMode == 4)) {
                    paintBackground();
                }
                drawPauseMenu();
            } else {
                switch (cutsceneKind) {
                    case 0:
                        paintBackground();
                        paintOverlays();
                        drawProgress(GameCanvas.graphics);
                        drawBanner();
                        drawCell(GameCanvas.graphics, 6, 18, highlight(touchedButton == 18));
                        break;
                    case 1:
                        paintBackground();
                        paintOverlays();
                        drawTimerRing();
                        drawProgress(GameCanvas.graphics);
                        drawCell(GameCanvas.graphics, 6, 18, highlight(touchedButton == 18));
                        break;
                    case 2:
                        paintBackground();
                        paintOverlays();
                        drawProgress(GameCanvas.graphics);
                        drawBanner2();
                        drawCell(GameCanvas.graphics, 6, 18, highlight(touchedButton == 18));
                        break;
                    case 3:
                        paintBackground();
                        paintOverlays();
                        drawProgress(GameCanvas.graphics);
                        resetOverlays();
                        drawCell(GameCanvas.graphics, 6, 18, highlight(touchedButton == 18));
                        break;
                    case 4:
                        paintBackground();
                        drawProgress(GameCanvas.graphics);
                        paintActors();
                        drawCell(GameCanvas.graphics, 6, 18, highlight(touchedButton == 18));
                        break;
                    case 9:
                        paintBackground();
                        drawCellOffset(GameCanvas.graphics, 11, 8, false, 0, 15);
                        drawString(GameCanvas.graphics, getString(3115), 15, 97);
                        // blink the prompt
                        if ((GameCanvas.tickCount & 0x200) != 0) {
                            // Bit 0x200 of tickCount flips every 512 ticks, so the frame is shown
                            // for 512 ticks and hidden for 512.
                            drawFrame(1, 6);
                        }
                        break;
                    case 11:
                        paintBackground();
                        drawHud5();
                        drawMenu2();
                        showUnitsInRange(2);
                        break;
                    case 6:
                        paintBackground();
                        drawLabels(GameCanvas.graphics);
                        break;
                    case 8:
                        paintBackground();
                        drawMenu2();
                        showUnitsInRange(2);
                        break;
                    case 10:
                    {
                        paintBackground();
                        drawSprite(15, 55);
                        drawSprite(15, 56);
                        drawSprite(15, 57);
                        int u[] = {52, 53, 54};
                        drawNumbers(u);
                        if(bgIndex < 0)
                    		bgIndex = 0;
                        int i0 = Globals.poTable[0][bgIndex][0];
                        int i1 = Globals.poTable[1][bgIndex][0];
                        int i2 = Globals.poTable[2][bgIndex][0];
                        int j0 = Globals.poTable[0][bgIndex][1];
                        int j1 = Globals.poTable[1][bgIndex][1];
                        int j2 = Globals.poTable[2][bgIndex][1];
                        // Unlike the update path, any other difficulty3 value draws no row here.
                        if (difficulty3 == 3) {
                            drawRow(i2, j2, baseCell, chooseY);
                        } else if (difficulty3 == 2) {
                            drawRow(i1, j1, baseCell, chooseY);
                        } else if (difficulty3 == 1) {
                            drawRow(i0, j0, baseCell, chooseY);
                        }
                    }
                        break;

                }
            }
        } else if (a == 3) {
            clearSlots2();
            releaseSlots();
            releaseResources2();
            initSession();
            releaseDrawQueue();
        }
    }
    public static void updateMenuSelection2() {
        if (!isTimerRunning()) {
        	// In tutorial mode choice 26 is taken without a key press. Otherwise the found choice
        	// in 25..26 starts the timer only when a key is pressed.
        	if(isTutorial)
             {
  					lastAction = 26;
  					playSound(15);
            		startShortTimer();
  				}
         	else {
                lastAction = -1;
                lastAction = findLastVisible(7, 25, 26);
                if (lastAction != -1) {
                	if(GameCanvas.anyKeyPressed()){
                		playSound(15);
                    	startShortTimer();
                	}
                }
        	}
        } else {
            tickTimer();
            if (isTimerStopped()) {
                stopTimer();
                // Both choices go to screen comboCount; only 25 also calls updateCountdown.
                switch (lastAction) {
                    case 25:
                        setScreen(comboCount);
                        updateCountdown();
                        break;
                    case 26:
                   		setScreen(comboCount);
                        break;
                }
            }
        }
    }

    public static void initPlaySession(int a2) {
        scrollSpeed = 225;
        speedTable = Globals.phTable;
        distance = 0;
        targetDistance = computeStageLength();
        player.setVelocity(scrollSpeed, 0);
        scrollTable = Globals.piTable;
        GameObject.initScroll(scrollTable, scrollOffset);
        livesLeft3 = 3;
        hasShield = false;
        isInvincible = false;
        isBoosting = false;
        comboTimer = 0;
        stageTimer = 300;
        stageLimit = 4000;
    }

    public static void drawMenuItems() {
        for (int i = 24; i <= 26; i++) {
            drawCell(GameCanvas.graphics, 7, i, highlight(lastAction == i));
        }
        if (1 >= 0 && 49 >= 0) {
            String text = getString(49, 1);
            drawText(GameCanvas.graphics, text, 7, 23);
        }
    }

    public static void setPendingScreen(int aScreen) {
        introTimer2 = aScreen;
    }

    /**
     * Changes at most one queued object per frame. Either the first object not at its target takes
     * one step, or the first at-target object that reports isLeft is removed together with its
     * linked effect (stack element 0). queueIdle stays 1 only when nothing changed.
     */
    public static void updateEnemyQueue() {
        int i = 0;
        if (!hasPendingEvents) {
        }
        queueIdle = 1;
        boolean topReached = false;
        GameObject c;
        for (int k = 0; k < eventQueue.size(); k++) {
            c = (GameObject)eventQueue.elementAt(k);
            if (!c.atTarget()) {
                queueIdle = 0;
                c.moveStep();
                break;
            } else if (c.isLeft()) {
                // Each removal is followed by break, so the loop never reads on after the vector
                // shrinks.
                eventQueue.removeElement(c);
                activeEffects.removeElement(c.stack.elementAt(0));
                drawActor((GameObject)c.stack.elementAt(0));
                countCards();
                queueIdle = 0;
                topReached = true;
                break;
            }
        }
        // After a removal, the first four entries are re-stacked in a column starting at element
        // 7, spaced by the y gap to element 8. Entries still moving are skipped and leave no gap:
        // with aY 100 and a gap of 30, at-target entries 0 and 2 go to 100 and 130 while entry 1
        // moves.
        if (topReached) {
            int aX = getCell(6, 7, 2);
            int aY = getCell(6, 7, 3);
            int aDelta = getCell(6, 8, 3) - aY;
            int skipped = 0;
            while (i < eventQueue.size() && i < 4) {
                c = (GameObject)eventQueue.elementAt(i);
                if (c.atTarget()) {
                    c.setMove(aX, (((i - skipped)) * aDelta) + aY);
                } else {
                    skipped++;
                }
                i++;
            }
        }
    }

    public static void startRespawn(int a) {
        stopPlayer();
        livesLeft3--;
        setScreenState(3);
        playSound(27);
        player.setVelY(0);
        // Lives are decremented first, so the slot index equals the lives remaining: with 2 left
        // and cellWidth 20 the button sits 44 pixels right of element 1 of table 11.
        int _x = livesLeft3 * (cellWidth + 2) + getCell(11, 1, 2);
        short _y = getCell(11, 1, 3);
        closeButton.setPosition(_x, _y);
        closeButton.setAnim(0, 1);
    }

    /**
     * Returns the first pool actor whose isType matches, or null; every pool entry must be
     * non-null.
     */
    public static GameObject findTileById(int a) {
        for (int i = 0; i < actorPool.length; i++) {
            if (actorPool[i].isType(a)) {
                return actorPool[i];
            }
        }
        return null;
    }
    public static void drawScroller() {
        // Hidden while freeSlotCount is 7, 9 or 10. The same horizontal offset shifts element 6
        // and every queued object: leftOffset - rightOffset when facing left, -leftOffset
        // otherwise.
        if (freeSlotCount != 7 && freeSlotCount != 9 && freeSlotCount != 10) {
        	int aOffsetX = 0;
            if (isFacingLeft) {
            	aOffsetX = -rightOffset + leftOffset;
			} else {
				aOffsetX = -leftOffset;
			}
            if (activeSprite2.extraA == 2) {
            }
            short POpos_X = getCell(6, 6, 2);
            short POpos_Y = getCell(6, 6, 3);	
            drawSprite(GameCanvas.graphics, 6, 6, POpos_X + aOffsetX, POpos_Y);
            for (int i = 0; i < eventQueue.size(); i++) 
            	((GameObject)eventQueue.elementAt(i)).draw(GameCanvas.graphics, aOffsetX);
        }
    }

    /**
     * Compares the right edge of the remaining bar with the three star markers (elements 29, 28,
     * 27) plus half the marker frame width, or 22 when the sheet is missing. The last marker
     * passed sets the rating from 1 to 3, and it is 0 if none is passed. With pW2 200, a 60 s
     * limit and 30000 ms used, pDelta is 100.
     */
    public static int getStarRating() {
        short pX1 = getCell(6, 12, 2);
        int pW2 = (getObjectFrameWidth(6, 13) + getCell(6, 13, 2) - getCell(6, 12, 2));
        int pDelta = (cursorCell.accumMs * pW2) / (cursorCell.timeLimitB * 1000);
        int[] limits = {getCell(6, 29, 2), getCell(6, 28, 2), getCell(6, 27, 2)};
        int shift = 22;
        short imgId = getCell(6, 27, 5);
        short frameId = getCell(6, 27, 7);
        if (imgId >= 0 && imgId < spriteSheets.length && spriteSheets[imgId] != null) {
            shift = spriteSheets[imgId].getFrameWidth(frameId) / 2;
        }
        int rating = 0;
        for (int i = 1; i <= limits.length; i++) {
            if (pX1 + pW2 - pDelta >= limits[i - 1] + shift) {
                rating = i;
            }
        }
        return rating;
    }

    
    public static void setScreenState(int aState) {
    	cutsceneKind = aState;
        if(aState == 0)
        {
        	playSound(31);
        }
    }

    public static void loadLevelData2(int a2) {
        // The pack is closed before parsing, and parsing is skipped when the load returns null.
        GameCanvas.openPack("/4");
        byte[] aLevel = GameCanvas.loadResource(a2);
        GameCanvas.closePack();
        if (aLevel != null)
            parseSceneData(aLevel);
    }
    public static int[] getCursorPosition() {
        int[] retPos = new int[2];
        short _x = getCell(6, 12, 2);
        short _y = getCell(6, 12, 3);
        int rem = (getObjectFrameWidth(6, 13) + getCell(6, 13, 2) - getCell(6, 12, 2));
        int cH = getObjectFrameHeight(6, 12);
        // The x is the moving end of the time bar, computed as in drawCamera; y is the vertical
        // middle of element 12.
        retPos[0] = _x + rem - (cursorCell.accumMs * rem) / (cursorCell.timeLimitB * 1000);
        retPos[1] = _y + cH / 2;
        return retPos;
    }

    public static void resetLayout() {
        drawCamera();
        drawHealthBar();
    }

    // Advances one keyframe track: applies the commands of each reached key and interpolates between keys.
    static void updateAnimTrack(int track) {
        // The elapsed time is added before the index check, so track must still be a valid index
        // into trackElapsed even when it is outside 0..trackCount-1.
        trackElapsed[track] += GameCanvas.frameTime;
        if (track < trackCount && track >= 0) {
            // Time runs from the last reached key: trackTime holds that key's time and
            // trackElapsed restarts at 0 whenever a key fires.
            int now = trackTime[track] + trackElapsed[track];
            if (trackCursor[track] >= 0 && trackElapsed[track] > 0) {
                int keyPos = trackCursor[track];
                // Key times are stored as a 2-byte count of 100 ms steps, so a stored 15 means
                // 1500 ms; the command count byte follows at keyPos + 2.
                int keyTime = GameCanvas.readShort(trackData, keyPos) * 100;
                int countPos = keyPos + 2;
                if (now >= keyTime) {
                    trackTime[track] = keyTime;
                    trackElapsed[track] = 0;
                    int pos = countPos + 1;
                    int cmdCount = trackData[countPos] & 0xff;
                    // Each command is an opcode byte followed by its arguments, and pos must land
                    // exactly on the next opcode. Opcode 41 takes two shorts, 42 one byte, 43 and
                    // 44 one int that is read and dropped, and any other opcode takes none.
                    for (int i = 0; i < cmdCount; i++) {
                        int argPos = pos + 1;
                        switch (trackData[pos] & 0xff) {
                            case 41:
                            {
                                short x = GameCanvas.readShort(trackData, argPos);
                                int yPos = argPos + 2;
                                short y = GameCanvas.readShort(trackData, yPos);
                                trackSprites[track].setPosition(x, y);
                                trackX[track] = x;
                                trackY[track] = y;
                                pos = yPos + 2;
                                break;
                            }
                            case 42:
                            {
                                int anim = trackData[argPos] & 0xff;
                                trackSprites[track].setAnim(anim, -1);
                                pos = argPos + 1;
                                break;
                            }
                            case 43:
                                GameCanvas.readInt(trackData, argPos);
                                pos = argPos + 4;
                                break;
                            case 44:
                                GameCanvas.readInt(trackData, argPos);
                                pos = argPos + 4;
                                break;
                            default:
                                pos = argPos;
                                break;
                        }
                    }
                    // At the end of the track's byte range the track either restarts (flag 2) or
                    // is marked finished; trackCursor -1 stops key processing on later frames.
                    if (pos >= trackStart[track] + trackLength[track]) {
                        trackElapsed[track] = 0;
                        if ((trackFlags[track] & 2) != 0) {
                            restartTrack(track, true);
                        } else {
                            trackCursor[track] = -1;
                            trackActive[track] = false;
                            trackElapsed[track] = 0;
                        }
                    } else {
                        // Otherwise the cursor rests on the next key. Its time is read now, and
                        // pos += 3 skips the time and count bytes to peek at its first command.
                        trackCursor[track] = pos;
                        int startTime = trackTime[track];
                        int endTime = GameCanvas.readShort(trackData, pos) * 100;
                        pos += 3;
                        int argPos = pos + 1;
                        int nextCmd = trackData[pos] & 0xff;
                        switch (trackModes[track]) {
                            case 3:
                                // velocity towards the next position key
                                if (nextCmd == 41) {
                                    short x = GameCanvas.readShort(trackData, argPos);
                                    short y = GameCanvas.readShort(trackData, argPos + 2);
                                    // Velocity is in units per second: moving 60 units to a key
                                    // 1500 ms later gives 40. Two keys with the same time would
                                    // divide by zero here.
                                    trackVelX[track] = (x - trackX[track]) * 1000 / (endTime - startTime);
                                    trackVelY[track] = (y - trackY[track]) * 1000 / (endTime - startTime);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                // With flag 1, modes 2 and 3 place the sprite at the last key position plus
                // velocity times elapsed ms; at 40 per second and 750 ms that adds 30 units.
                if ((trackFlags[track] & 1) != 0) {
                    switch (trackModes[track]) {
                        case 2:
                        case 3:
                        {
                            int elapsed = trackElapsed[track];
                            int x = trackX[track] + trackVelX[track] * elapsed / 1000;
                            int y = elapsed * trackVelY[track] / 1000 + trackY[track];
                            trackSprites[track].setPosition(x, y);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    public static void drawCamera() {
        // timeLimitB is in seconds and accumMs in milliseconds. The positive check avoids a
        // division by zero, which getStarRating and getCursorPosition do not check, so their
        // callers need timeLimitB > 0.
        if (cursorCell != null && cursorCell.active && cursorCell.timeLimitB > 0) {
            drawSprite(6, 12);
            short _x = getCell(6, 12, 2);
            short _y = getCell(6, 12, 3);
            // rem is the full bar width, from element 12's x to the right edge of element 13. With
            // rem 200, a 60 s limit and 15000 ms used, 150 pixels stay visible.
            int rem = (getObjectFrameWidth(6, 13) + getCell(6, 13, 2) - getCell(6, 12, 2));
            int cH = getObjectFrameHeight(6, 12);
            // clip the bar to the part of the time still left
            GameCanvas.setClip(_x, _y, rem - (cursorCell.accumMs * rem) / (cursorCell.timeLimitB * 1000), cH);
            drawSprite(6, 13);
            // The clip is reset to the full screen so later drawing is not cut.
            GameCanvas.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
        }
    }
}
