package com.solsatra.android.ANMP.GloftWWNW_scr480;
import java.util.Vector;

public class GameMenu extends GameCanvas {
    public static int menuIndex;
    public static int nextState;
    public static int currentMode;
    public static int[] animFrames;
    public static int[] arrowXs;
    public static int phase;
    public static int animTimer;
    public static int actionId;
    public static int[] levelProgress;
    public static boolean[] progressChanged;
    public static boolean firstClear;
    public static boolean isDemo;
    public static int itemIndex;
    public static int menuChoice;
    public static int frameTick;
    public static int[] itemCounts2;
    public static int alphaLevel;
    public static boolean eventActive;
    public static Sprite2 titleSprite;
    public static Sprite2[] spriteList;
    public static int[] spriteIds;
    public static int bestLevel;
    public static short[][][] tileGrid;
    public static boolean fastMode;
    public static int bonusCount5;
    public static boolean canContinue;
    public static int screenShake;
    public static int difficulty3;
    public static int carouselIndex;
    public static int carouselTime;
    public static boolean carouselStarted;
    public static boolean waitingRelease;
    public static int[] blockerIndex;
    public static int effectCount;
    public static boolean inGame2;
    public static boolean bossMode;
    public static int dialogResult;
    public static int checkpoint;
    public static int currentOverlay;
    static int firstSpriteIndex;
    static Sprite[] sprites2;
    public static boolean needRedraw;
    public static byte[] saveBuffer;
    private static int[] freeSlots;
    private static int freeSlotCount;
    public static int gameMode;
    private static int chooseY;
    public static GameObject[] slots;
    public static Sprite2[] balls;
    public static Sprite2 cueBall;
    public static boolean dragReleased;
    public static int dialogKind;
    public static int roundTime;
    public static int eventTimer;
    public static int hintLevel;
    private static int baseCell;
    public static int activeEventCount;
    public static int[] eventIds;
    public static int[] eventKinds;
    public static int[] eventEnd;
    public static int[] eventValues;
    public static int eventCount;
    public static int keyBoss;
    public static int keyAlt;
    public static int currentEvent;
    public static int dragOffsetY;
    public static boolean aimLocked;
    public static boolean isPaused2;
    public static boolean aimActive;
    public static int hintX;
    public static int hintY;
    public static int elapsedTime;
    public static int[] eventHits;
    public static int[] eventRates;
    public static int eventTotal;
    public static int bossSprite;
    public static boolean eventRunning;
    public static int activeEventIndex;
    public static int eventIterator;
    public static int cursorCol2;
    public static int actionCount;
    public static int cursorRow;
    public static boolean[][] collected;
    public static int buttonState;
    public static int[][] records;
    public static int recordCount;
    public static boolean hasPendingLoad;
    public static short[][] shapeDataB;
    public static int shapeCount;
    public static boolean[] activeBubble;
    public static int[] bubbleRadius;
    public static int[] bubbleHeight;
    public static int[] angle;
    public static int[] bubbleX;
    public static int[] bubbleY;
    public static int[] bubbleBaseX;
    public static int[] bubbleBaseY;
    public static int[] bubbleOffset;
    public static int[] slotType;
    public static int[] bubbleTime;
    public static int[] bubbleLimit;
    public static boolean dirty2;
    public static boolean isTutorial;
    public static int quality;
    public static String errorMessage = "noerror";
    public static int baseDelay = 1000;
    public static int lastKey = -1;
    public static int pendingKey = -1;
    public static int heldKey = -1;
    public static int releasedKey = -1;
    public static long[] timestamps = new long[20];
    public static int frameCounter = 0;
    public static int[] stepValues = {2, 3, 4, 6};
    static StringBuffer textBuffer = new StringBuffer();
    static byte[][] dataBlocks = new byte[5][];
    static byte[][] extraBlocks;
    public static Sprite font;
    public static int[] cellSizes;
    public static int[] boundsTmp;
    public static int introCounter;
    public static GameObject currentObject;
    public static GameObject linkedObject;
    public static Vector objectList;
    public static Vector candidateList;
    public static boolean selectionEnabled;
    public static boolean selectionDirty;
    public static Vector visibleObjects;
    public static boolean showHud;
    public static boolean showHint;
    public static Sprite2 cursorSprite;
    public static Sprite2 arrowSprite;
    public static Sprite2 barSprite;
    public static int scrollOffset;
    public static boolean dragging;
    public static boolean touchHeld;
    public static int touchStartX;
    public static int touchStartY;
    public static int touchX;
    public static int touchY;
    public static boolean touchMoved;
    public static int scrollX;
    public static int scrollY;
    public static int scrollSpeed;
    public static boolean scrollLocked;
    public static boolean scrolling;
    public static int scrollTarget;
    public static Sprite2 highlightSprite;
    public static boolean highlightVisible;
    public static boolean highlightBlink;
    public static int highlightTimer;
    public static boolean popupVisible;
    public static int popupX;
    public static int popupY;
    public static int popupTimer;
    public static GameObject selectedObject;
    public static Sprite2 iconSprite;
    public static Sprite2 effectSprite;
    public static int effectTimer;
    public static int pauseMode;
    public static byte[] settingsData;
    static byte stateFlag;
    public static int bgIndex;

    // message 0 initialises the state, 1 updates it, 2 paints it and 3 releases it
    public static void handleGameState(int message) {
        if (message == 0) {
            waitingRelease = false;
            isPaused2 = false;
            hasPendingLoad = false;
            inGame2 = false;
            resetScores();
            copyFrames(15);
            resetIdleFrames();
            setSoundEnabled(false);
            resetCamera();
            drawMap();
            flushSpawns();
            buildSlots2();
            initRound();
            Sprite2.setDrawOffset(0, 0, 0);
            initBalls();
            resetCharge();
            resetStageTimer();
            clearScreen();
            updateExtras();
            int extraAction;
            // The extra action counts only for a real, non-fast run on a grid cell that has not
            // been collected yet.
            if (!isDemo && !fastMode && !collected[cursorRow][cursorCol2]) {
                extraAction = 1;
            } else {
                extraAction = 0;
            }
            // && binds before ||. Because extraAction already requires !fastMode, the else branch
            // runs only on a first, uncollected visit when actionCount is 1. On that path the cell
            // is not marked collected.
            if (actionCount != 1 && !fastMode || extraAction == 0) {
                setMenuMode(0);
                if (extraAction != 0) {
                    collected[cursorRow][cursorCol2] = true;
                    markExit();
                }
            } else {
                currentOverlay = getBoardValue(9, 27, 11);
                menuChoice = -1;
                setMenuMode(6);
                hintLevel = 1;
            }
            playSound(47);
            firstClear = false;
            // The flags are set last, after the whole scene has been built.
            stateFlag = 1;
        } else if (message == 1) {
            // This restarts track 47 whenever it has stopped, so it keeps looping outside pauses,
            // in-game play and dialog 10.
            if (!isPaused() && !inGame2 && dialogKind != 10 && !isSoundPlaying(0)) {
                playSound(47);
            }
            if (isPaused()) {
                updatePauseMenu();
            } else {
                if (isTutorial) {
                    if (dialogKind != 10) {
                        updateMenu4();
                        if (isPaused()) {
                            playSound(15);
                        }
                    }
                } else if (GameCanvas.isKeyPressed(24)) {
                    updateMenu4();
                    if (isPaused()) {
                        playSound(15);
                    }
                }
                if (isPaused()) {
                    updateOverlayMenu();
                } else {
                    updateShake(GameCanvas.frameDelta);
                    switch (dialogKind) {
                        case 0:
                            updateIntro();
                            handleTouch();
                            updateSlotFrames();
                            break;
                        case 1:
                            animateObject(9, 2);
                            updateSprites2();
                            handleMouseEvent(elapsedTime % roundTime);
                            updateActors();
                            updateRoundTimer();
                            updateDrag();
                            handleTouch();
                            updateSlotFrames();
                            break;
                        case 6:
                            updateStart();
                            handleMenuInput();
                            animateObject(9, 28);
                            updateSlotFrames();
                            break;
                        case 7:
                            if (GameCanvas.isLoadingDone()) {
                                cueBall = null;
                                setMenuMode(10);
                            }
                            break;
                        case 8:
                            {
                                // bgIndex indexes poTable, so a negative value is clamped to the
                                // first column here and again in the paint branch.
                                if (bgIndex < 0) {
                                    bgIndex = 0;
                                }
                                int x1 = LayoutTables.poTable[0][bgIndex][0];
                                int x2 = LayoutTables.poTable[1][bgIndex][0];
                                int x3 = LayoutTables.poTable[2][bgIndex][0];
                                int y1 = LayoutTables.poTable[0][bgIndex][1];
                                int y2 = LayoutTables.poTable[1][bgIndex][1];
                                int y3 = LayoutTables.poTable[2][bgIndex][1];
                                // difficulty3 picks poTable row 0, 1 or 2. Any other value leaves
                                // for mode 9 instead of moving the slider.
                                if (difficulty3 == 3) {
                                    updateSlider(x3, y3, baseCell, chooseY);
                                } else if (difficulty3 == 2) {
                                    updateSlider(x2, y2, baseCell, chooseY);
                                } else if (difficulty3 == 1) {
                                    updateSlider(x1, y1, baseCell, chooseY);
                                } else {
                                    setMenuMode(9);
                                }
                                animateObject(15, 69);
                                animateObject(15, 70);
                                animateObject(15, 71);
                                break;
                            }
                        case 9:
                            updateBonusState();
                            advanceFrames(15);
                            updateSlots2();
                            break;
                        case 10:
                            updateGameplay();
                            updateSlots2();
                            break;
                        case 12:
                            tryContinue();
                            break;
                        case 13:
                            if (GameCanvas.isLoadingDone()) {
                                playSound(15);
                                setBonusCount(4);
                                enterStateFlags(5, true, true);
                            }
                            break;
                        default:
                            break;
                    }
                    // The flag is cleared before the record is applied, so one request applies
                    // exactly once. In fast mode the request is dropped.
                    if (hasPendingLoad) {
                        hasPendingLoad = false;
                        if (!fastMode) {
                            if (isDemo) {
                                commitRecord(1);
                            } else {
                                commitRecord(0);
                            }
                        }
                    }
                }
            }
        } else if (message == 2) {
            applyCamera();
            clearScreen();
            centerCamera();
            // The world, the cue ball and the item slots are painted only for dialog kinds below
            // 7. Higher kinds draw full-screen pages on their own.
            if (dialogKind < 7) {
                applyCamera();
                updateExtras();
                drawOverlayBorders();
                updateBalls();
                centerCamera();
                if (aimActive) {
                    // Each background uses frames spaced five apart, for example bgIndex 2 gives
                    // frame 31. Both branches give 21 for index 0.
                    int frame = bgIndex != 0 ? 21 + bgIndex * 5 : 21;
                    sprites2[35].paintFrame(GameCanvas.graphics, frame, hintX, hintY, 0);
                }
                if (cueBall != null) {
                    // After a drag is released, the cue ball is forced back to frame 0 before it
                    // is painted.
                    if (dragReleased && cueBall.getCurrentFrame() > 0) {
                        cueBall.setFrame(0);
                    }
                    cueBall.paint();
                }
                for (int slot = 0; slot < 5; slot++) {
                    if (balls[slot].getAnimation() != -1) {
                        drawItemSlot2(slot);
                    }
                }
            }
            if (isPaused()) {
                if (pauseMode != 4) {
                    drawDimLayer();
                }
                drawPauseMenu();
            } else {
                switch (dialogKind) {
                    case 0:
                        drawIntro();
                        drawHud2();
                        break;
                    case 1:
                        drawHud2();
                        break;
                    case 6:
                        if (currentOverlay != -1) {
                            // currentOverlay packs page * 1024 + index, for example 2051 is page
                            // 2, string 3.
                            int textPage = currentOverlay / 1024;
                            String text = getString(currentOverlay % 1024, textPage);
                            if (text != null) {
                                drawSprite(9, 26);
                                drawText(GameCanvas.graphics, text, 9, 27);
                                if (hintLevel == 1) {
                                    setTile(9, 28, 6, 24);
                                    drawSprite(9, 28);
                                } else if (hintLevel == 2) {
                                    setTile(9, 28, 6, 25);
                                    drawSprite(9, 28);
                                }
                                drawSprite(9, 29);
                            }
                        }
                        drawHud2();
                        break;
                    case 7:
                        drawBackground(GameCanvas.graphics);
                        drawTileAt(GameCanvas.graphics, 15, 96);
                        drawText(GameCanvas.graphics, getString(3115), 15, 97);
                        if ((GameCanvas.inputFlags & 0x200) != 0) {
                            drawFrame(1, 6);
                        }
                        break;
                    case 8:
                        {
                            drawBackground(GameCanvas.graphics);
                            if (bgIndex < 0) {
                                bgIndex = 0;
                            }
                            int x1 = LayoutTables.poTable[0][bgIndex][0];
                            int x2 = LayoutTables.poTable[1][bgIndex][0];
                            int x3 = LayoutTables.poTable[2][bgIndex][0];
                            int y1 = LayoutTables.poTable[0][bgIndex][1];
                            int y2 = LayoutTables.poTable[1][bgIndex][1];
                            int y3 = LayoutTables.poTable[2][bgIndex][1];
                            if (difficulty3 == 3) {
                                drawRow(x3, y3, baseCell, chooseY);
                            } else if (difficulty3 == 2) {
                                drawRow(x2, y2, baseCell, chooseY);
                            } else if (difficulty3 == 1) {
                                drawRow(x1, y1, baseCell, chooseY);
                            }
                            drawSprite(15, 72);
                            drawSprite(15, 73);
                            drawSprite(15, 74);
                            drawNumbers(new int[]{69, 70, 71});
                            break;
                        }
                    case 9:
                        drawBackground(GameCanvas.graphics);
                        drawHud4();
                        buildMenuPage();
                        showUnitsInRange(2);
                        break;
                    case 10:
                        buildMenuPage();
                        showUnitsInRange(2);
                        break;
                    case 12:
                        drawBackground(GameCanvas.graphics);
                        drawLabels(GameCanvas.graphics);
                        break;
                    case 13:
                        drawTileAt(GameCanvas.graphics, 7, 24);
                        drawText(GameCanvas.graphics, replaceTokenStr(getString(1062), "XXX", "70"), 7, 23);
                        if ((GameCanvas.inputFlags & 0x200) != 0) {
                            drawFrame(18, 124);
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if (message == 3) {
            clearSlots2();
            resetLayerFlags();
            resetLevelData();
            initSession();
        }
    }

    // picks the value of every event window that contains the given time
    public static void updateCurrentEvent(int time) {
        if (eventKinds != null) {
            for (int i = 0; i < eventCount; i++) {
                if (time >= eventKinds[i] && (eventEnd[i] < 0 || time < eventEnd[i])) {
                    currentEvent = eventValues[i];
                }
            }
        }
    }

    public static boolean isSelectionConfirmed() {
        return selectionEnabled ? isObjectOnScreen(6, 6) : false;
    }

    /**
     * This counts down only while canContinue is set. Nothing here stops it at zero.
     */
    public static void tickContinueTimer() {
        if (canContinue) {
            screenShake--;
        }
    }

    public static void lockAim(int offsetY) {
        aimLocked = true;
        dragOffsetY = offsetY;
    }

    /**
     * Sets the countdown to 4 calls of tickContinueTimer.
     */
    public static void startShortTimer() {
        canContinue = true;
        screenShake = 4;
    }

    /**
     * While an event runs, it waits until every spawned slot from eventIterator on is back in
     * state 0 and isIdle() holds. Then it spawns the next step, or it ends the event once the
     * iterator has passed all steps and the boss slot is idle too.
     */
    public static void handleMouseEvent(int time) {
        if (eventRunning) {
            updateRunningEvent();
            int index = eventIterator;
            int allIdle;
            while (true) {
                if (index >= activeEventCount) {
                    allIdle = 1;
                    break;
                }
                if (slots[eventIds[index]].getState() != 0) {
                    allIdle = 0;
                    break;
                }
                index++;
            }
            boolean idle = isIdle();
            if (allIdle != 0 && idle) {
                if (eventIterator >= activeEventCount) {
                    if (slots[bossSprite].getState() == 0) {
                        eventRunning = false;
                        activeEventIndex = -1;
                    }
                    return;
                }
                activateSpawn();
                setInputY(eventTimer);
            }
            return;
        }
        int eventIndex = findEventIndex(time);
        if (eventIndex >= 0) {
            GameCanvas.log("Mouse_UpdateEvent,index:" + eventIndex);
            // A failed preparation clears the active event, so nothing is left half set up.
            if (prepareEncounter(eventIndex)) {
                eventIterator = 0;
                setInputY(eventTimer);
                eventHits[eventIndex]++;
                eventRunning = true;
            } else {
                activeEventIndex = -1;
                activeEventCount = 0;
            }
        }
    }

    /**
     * Every event rolls its own 0..10000 number, even when it cannot occur. Rates are therefore in
     * hundredths of a percent, and earlier indices get the first chance. The first success is
     * returned, or -1.
     */
    public static int findEventIndex(int time) {
        for (int i = 0; i < eventTotal; i++) {
            boolean canOccur = canMoveInRow(i, time);
            int random = GameCanvas.randomInt(0, 10000);
            if (canOccur && random >= eventRates[i]) {
                GameCanvas.log("canOcr=true random>=s_iEvtHappRate[i]");
            }
            if (canOccur && random < eventRates[i]) {
                GameCanvas.log("Mouse_GetRandEvent random: " + random + "  s_iEvtHappRate[i]:" + eventRates[i] + "  curTime:" + time);
                GameCanvas.log("canOcr,i: " + i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets the countdown to 2 calls of tickContinueTimer.
     */
    public static void startLongTimer() {
        canContinue = true;
        screenShake = 2;
    }

    // returns the bubble slot used, or -1 when none is free
    public static int spawnBubble(int radius, int height, int startAngle, int baseX, int baseY, int offset, int limit, int type) {
        // Finds a free bubble slot first. When there is none, nothing is written and -1 is
        // returned, so callers must check for it before indexing the bubble arrays.
        int slot = findFreeBubble();
        if (slot < 0) {
            slot = -1;
        } else {
            activeBubble[slot] = true;
            bubbleRadius[slot] = radius;
            bubbleHeight[slot] = height;
            // Java's % keeps the sign, so a negative start angle stays negative, for example -30
            // rather than 330.
            angle[slot] = startAngle % 360;
            bubbleBaseX[slot] = baseX;
            bubbleBaseY[slot] = baseY;
            bubbleOffset[slot] = offset;
            slotType[slot] = type;
            bubbleTime[slot] = 0;
            bubbleLimit[slot] = limit;
            // The shift binds more loosely than the multiply and the minus, so this reads (radius
            // * cos) << (14 - FixedMath.fracBits). It gives the point on the ellipse at the given
            // offset before rotation.
            int dx = bubbleRadius[slot] * GameCanvas.cos(GameCanvas.toAngle(offset % 360)) << 14 - FixedMath.fracBits;
            int dy = bubbleHeight[slot] * GameCanvas.sin(GameCanvas.toAngle(offset % 360)) << 14 - FixedMath.fracBits;
            // This is a standard 2D rotation of (dx, dy) by the bubble's angle: x = base + cos*dx
            // - sin*dy and y = base + sin*dx + cos*dy. Each product is shifted back down by
            // fracBits.
            bubbleX[slot] = bubbleBaseX[slot] + (GameCanvas.cos(angle[slot]) * dx >> FixedMath.fracBits) - (GameCanvas.sin(angle[slot]) * dy >> FixedMath.fracBits);
            bubbleY[slot] = (dx * GameCanvas.sin(angle[slot]) >> FixedMath.fracBits) + bubbleBaseY[slot] + (dy * GameCanvas.cos(angle[slot]) >> FixedMath.fracBits);
        }
        return slot;
    }

    // number of pages the text needs inside the element's box
    public static int countTextPages(int group, int index, String text) {
        short[] element = tileGrid[group][index];
        String string;
        // With no text given, element[11] names a string as page * 1024 + index. A negative value
        // means none.
        if (text == null && element[11] >= 0) {
            string = getString(element[11] % 1024, element[11] / 1024);
        } else {
            string = text;
        }
        int pages;
        if (string != null && string.length() != 0) {
            short width = element[5];
            short height = element[6];
            short[] wrapped = font.wrapText(string, width, height, false);
            int lineHeight = font.getLineHeight() + font.getLineSpacing();
            short lineCount = wrapped[0];
            int linesPerPage = height / lineHeight;
            if (linesPerPage <= 0) {
                linesPerPage = 1;
            }
            pages = (lineCount + linesPerPage - 1) / linesPerPage;
        } else {
            pages = 0;
        }
        return pages;
    }

    /**
     * Fills the table row by row from 4-byte ints and returns the offset just past the last one.
     * For example, a 2x3 table read from offset 10 returns 34.
     */
    public static int readIntTable(int offset, byte[] data, int[][] table) {
        for (int row = 0; row < table.length; row++) {
            for (int col = 0; col < table[row].length; col++) {
                table[row][col] = GameCanvas.readInt(data, offset);
                offset += 4;
            }
        }
        return offset;
    }

    /**
     * This is the sum of the single character widths. A null string gives 0.
     */
    public static int getTextWidth(String text) {
        int result = 0;
        if (text != null) {
            int width = 0;
            for (; result < text.length(); result++) {
                width += font.getCharWidth(text.charAt(result));
            }
            result = width;
        }
        return result;
    }

    public static GameObject findObjectById(Vector objects, int id) {
        // Ids of 0 or below never match. With duplicate ids, the first one in the vector is
        // returned.
        if (id > 0 && objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                GameObject object = (GameObject) objects.elementAt(i);
                if (object.id == id) {
                    return object;
                }
            }
            return null;
        }
        return null;
    }

    // replaces the first "YYY" token with the number
    static String replaceNumberToken(String text, int value) {
        int index = text.indexOf("YYY");
        textBuffer.delete(0, textBuffer.length());
        textBuffer.append(text);
        String result;
        if (index < 0) {
            result = textBuffer.toString();
        } else {
            textBuffer.delete(index, index + 3);
            textBuffer.insert(index, value);
            result = textBuffer.toString();
        }
        return result;
    }

    /**
     * Progress moves up only when the stored value equals the one given. So repeated calls with
     * the same value advance just once, and the value never goes past 9.
     */
    public static void advanceLevelProgress(int level, int progress) {
        if (levelProgress[level] == progress && progress < 9) {
            levelProgress[level] = progress + 1;
            progressChanged[level] = true;
        }
    }

    public static void setElementAnim(int group, int index, int anim) {
        setElementAnimRange(group, index, anim, -1, -1);
    }

    // moves the bar marker between two levels, then leaves for the next state
    public static void updateSlider(int levelA, int levelB, int offsetX, int offsetY) {
        int high;
        if (levelA > levelB) {
            high = levelA;
        } else {
            high = levelB;
            levelB = levelA;
        }
        introCounter += GameCanvas.frameDelta;
        int startX = getCell(6, levelB, 2) + offsetX;
        short endX = getCell(6, high, 2);
        int startY = getCell(6, levelB, 3) + offsetY;
        barSprite.setPosition(startX + (endX - startX) * introCounter / ((high - levelB) * 50), startY);
        if (introCounter > (high - levelB) * 50 && introCounter < (high - levelB) * 50 + 1000) {
            animateObject(6, 50);
        } else if (introCounter > (high - levelB) * 50 + 2000) {
            switch (lastKey) {
                case 9:
                    setScreen(10);
                    break;
                case 10:
                    setSceneState(6);
                    break;
                case 11:
                    setMenuMode(9);
                    break;
                case 12:
                    setMode3(8);
                    break;
                case 13:
                    setScreenState(11);
                    break;
                default:
                    break;
            }
        }
        barSprite.update(GameCanvas.frameDelta);
    }

    /**
     * When full, the table grows by 50 rows. The old rows are carried over as the same arrays, not
     * copied.
     */
    public static void addRecord(int value0, int value1, int value2, int value3, int value4, int value5) {
        if (records == null) {
            initRecords();
        }
        if (recordCount == records.length) {
            int[][] oldRecords = records;
            records = new int[recordCount + 50][6];
            for (int i = 0; i < recordCount; i++) {
                records[i] = oldRecords[i];
            }
        }
        records[recordCount][0] = value0;
        records[recordCount][1] = value1;
        records[recordCount][2] = value2;
        records[recordCount][3] = value3;
        records[recordCount][4] = value4;
        records[recordCount][5] = value5;
        recordCount++;
    }

    public static void drawBackground(GraphicsContext g) {
        if (lastKey == 13) {
            drawAltBackground();
        } else {
            Sprite2.fillScreen(g, 0);
        }
    }

    public static void drawElement(GraphicsContext g, int group, int index) {
        drawElementText(g, null, group, index, false, 0, 0);
    }

    public static void drawTextBox(GraphicsContext g, String text, int group, int index) {
        short[] element = tileGrid[group][index];
        if (element[13] == 1) {
            short level = element[12];
            // The box is drawn only for enabled elements, and only when the required level is 0 or
            // below, or below bonusCount5.
            if (level <= 0 || level < bonusCount5) {
                drawWrappedText(g, text, element[2], element[3], element[5], element[6], element[9], element[7], element[9], element[10], group, index);
            }
        }
    }

    /**
     * The previously visible objects are refreshed before the list is rebuilt, so they update as
     * deselected. Then the newly accepted candidates are refreshed.
     */
    public static void selectObject(GameObject object) {
        selectionDirty = false;
        if (object != null) {
            currentObject = object;
            if (object.linkType == 1) {
                linkedObject = findObject(objectList, object.linkId);
            }
            for (int i = 0; i < visibleObjects.size(); i++) {
                refreshObject((GameObject) visibleObjects.elementAt(i));
            }
            visibleObjects.removeAllElements();
            for (int i = 0; i < candidateList.size(); i++) {
                GameObject candidate = (GameObject) candidateList.elementAt(i);
                if (currentObject.accepts(candidate.category)) {
                    visibleObjects.addElement(candidate);
                }
            }
            for (int i = 0; i < visibleObjects.size(); i++) {
                refreshObject((GameObject) visibleObjects.elementAt(i));
            }
            updateObjectList();
        }
    }

    /**
     * This is a shallow copy, and the target is emptied first. Passing one vector as both source
     * and target leaves it empty.
     */
    public static void copyVector(Vector source, Vector target) {
        if (source != null && target != null) {
            target.removeAllElements();
            for (int i = 0; i < source.size(); i++) {
                target.addElement(source.elementAt(i));
            }
        }
    }

    // reveals the given elements one by one, the newest one pulsing
    public static void drawNumbers(int[] ids) {
        if (carouselTime <= difficulty3 * 500) {
            for (int i = 0; i < ids.length && i <= carouselIndex; i++) {
                carouselIndex = carouselTime / 500;
                if (carouselIndex <= ids.length && carouselIndex >= 0) {
                    GameCanvas.abs(carouselTime % 500 - 250);
                    drawSprite(15, ids[i]);
                }
            }
            if (carouselIndex < ids.length && carouselIndex >= 0) {
                int scale = (100 - GameCanvas.abs(carouselTime % 500 - 250) * 100 / 250) * 2 + 100;
                GameCanvas.beginScale(13);
                GameCanvas.setScale(13, 1, scale);
                drawSprite(15, ids[carouselIndex]);
                GameCanvas.endScale(13);
            }
        } else {
            for (int i = 1; i <= ids.length && i <= difficulty3; i++) {
                drawSprite(15, ids[i - 1]);
            }
        }
    }

    /**
     * Growth is 20 slots at a time. Entries 4 to 16 of the input become the 13 stored values.
     */
    public static void addShape(short[] data) {
        if (shapeDataB == null) {
            shapeDataB = new short[20][];
            shapeCount = 0;
        }
        if (shapeCount >= shapeDataB.length) {
            short[][] oldShapes = shapeDataB;
            shapeDataB = new short[oldShapes.length + 20][];
            for (int i = 0; i < oldShapes.length; i++) {
                shapeDataB[i] = oldShapes[i];
            }
            shapeCount = oldShapes.length;
        }
        shapeDataB[shapeCount] = new short[13];
        shapeDataB[shapeCount][0] = data[4];
        shapeDataB[shapeCount][1] = data[5];
        shapeDataB[shapeCount][2] = data[6];
        shapeDataB[shapeCount][3] = data[7];
        shapeDataB[shapeCount][4] = data[8];
        shapeDataB[shapeCount][5] = data[9];
        shapeDataB[shapeCount][6] = data[10];
        shapeDataB[shapeCount][7] = data[11];
        shapeDataB[shapeCount][8] = data[12];
        shapeDataB[shapeCount][9] = data[13];
        shapeDataB[shapeCount][10] = data[14];
        shapeDataB[shapeCount][11] = data[15];
        shapeDataB[shapeCount][12] = data[16];
        // the values at 6, 8 and 12 are percentages of the value before them
        int value6 = shapeDataB[shapeCount][6] * shapeDataB[shapeCount][5];
        shapeDataB[shapeCount][6] = (short) (value6 / 100);
        int value8 = shapeDataB[shapeCount][8] * shapeDataB[shapeCount][7];
        shapeDataB[shapeCount][8] = (short) (value8 / 100);
        int value12 = shapeDataB[shapeCount][12] * shapeDataB[shapeCount][11];
        shapeDataB[shapeCount][12] = (short) (value12 / 100);
        shapeCount++;
    }

    public static boolean isOverlayState(int state) {
        return state == 9 || state == 15 || state == 10 || state == 13 || state == 11 || state == 12;
    }

    /**
     * Squared distances avoid a square root. A point exactly on the radius counts as inside.
     */
    public static boolean isWithinRadius(int x1, int y1, int x2, int y2, int radius) {
        return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) <= radius * radius;
    }

    /**
     * Slots used by the running event are never offered. The special keys are skipped only when
     * asked. Otherwise a slot must be in state 0 with a timer of at least 1200.
     */
    public static boolean canTriggerObject(int index, boolean excludeSpecial) {
        if (eventRunning) {
            for (int i = 0; i < activeEventCount; i++) {
                if (index == eventIds[i]) {
                    return false;
                }
            }
        }
        return excludeSpecial && (index == keyBoss || index == keyAlt || index == bossSprite) ? false : slots[index].getState() == 0 && slots[index].getTimer() >= 1200;
    }

    /**
     * While blinking, the item shows on 2 of every 4 frames.
     */
    public static boolean isBlinkVisible(boolean visible) {
        return visible && (!isBlinking() || GameCanvas.frameCount % 4 < 2);
    }

    /**
     * Rectangles are {left, top, right, bottom} with inclusive edges, so rectangles that only
     * touch count as overlapping.
     */
    public static boolean rectsOverlap(int[] first, int[] second) {
        return first[0] <= second[2] && first[2] >= second[0] && first[1] <= second[3] && first[3] >= second[1];
    }

    /**
     * The bounds start as a zero-size rect at the element's position before drawTile widens them.
     * The returned array is the shared cellSizes, which the next call overwrites. The >> 1 rounds
     * halves down, also for negative values.
     */
    public static int[] getRectCenter(int group, int index, boolean flag) {
        short[] element = tileGrid[group][index];
        boundsTmp[0] = element[2];
        boundsTmp[1] = element[3];
        boundsTmp[2] = boundsTmp[0];
        boundsTmp[3] = boundsTmp[1];
        drawTile(boundsTmp, group, index, flag);
        cellSizes[0] = boundsTmp[0] + boundsTmp[2] >> 1;
        cellSizes[1] = boundsTmp[1] + boundsTmp[3] >> 1;
        return cellSizes;
    }
}
