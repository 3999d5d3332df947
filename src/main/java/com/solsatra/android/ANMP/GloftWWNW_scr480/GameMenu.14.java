package com.solsatra.android.ANMP.GloftWWNW_scr480;

import java.util.Vector;

public class GameMenu extends GameCanvas {
    public static int[] cellValues;
    public static int frameIndex;
    public static int levelHeight;
    public static int itemCount;
    public static boolean paused;
    public static int lives;
    public static int[] scoreTable;
    public static int[] bonusTable;
    public static boolean soundOn;
    public static boolean firstClear;
    public static boolean isDemo;
    public static int bonusCol;
    public static int stageIndex;
    public static int stageCount;
    public static boolean hudVisible;
    public static int menuChoice;
    public static int selectedItem;
    public static boolean loaded;
    public static int offsetX;
    public static int offsetY;
    public static int[] rowStarts;
    public static int[] rowEnds;
    public static int[] colStarts;
    public static int[] colEnds;
    public static Sprite2 backgroundSprite;
    public static Sprite2[] effectSprites;
    public static int[] effectTimes;
    public static int bonusTotal;
    public static boolean quickExit;
    public static boolean fastMode;
    public static int bonusLevel;
    public static boolean bonusActive;
    public static Sprite2 bonusSprite;
    public static int panelX;
    public static int panelY;
    public static int panelWidth;
    public static int panelHeight;
    public static int panelStep;
    public static int bonusCount5;
    public static boolean tutorialShown;
    public static short[] textIds;
    public static int boundX;
    public static int boundY;
    public static boolean exitRequested;
    public static int difficulty3;
    public static boolean waitingRelease;
    static GameObject[] cursorCell;
    static int[] tileData;
    static Vector itemSlots;
    public static int[] effectSlots2;
    public static int fieldPos;
    public static boolean inGame2;
    public static int moveLimit;
    public static int dialogResult;
    public static int elapsed;
    public static int timeBudget;
    public static int introTimer;
    static GameObject[] levelObjects;
    static Sprite2 cartSprite;
    static SpriteSheet[] sprites2;
    public static int loadedCount;
    public static int correctCount;
    public static int targetCount;
    public static boolean animationPlaying2;
    public static byte[] tileStates;
    public static int matchCount;
    public static int gridSize;
    public static int pairsFound;
    private static int boardCols;
    private static int boardHeight;
    private static int pathDepth;
    private static int[] freeSlots;
    private static int freeSlotCount;
    private static boolean initialized;
    public static int bonusIndex;
    private static int chooseY;
    private static boolean pathSent;
    private static boolean inputLocked;
    private static boolean pressHandled;
    private static boolean dragging2;
    private static boolean hasLeftMove;
    private static boolean dirtyFlag;
    private static boolean anyPressed;
    private static boolean comboArmed;
    private static boolean confirming;
    private static boolean askingHint;
    private static boolean bossActive;
    private static int comboMask;
    private static int curRow;
    private static int curCol;
    private static int hintCol;
    private static int hintRow;
    private static Vector hintPair; //2维自定义缓存
    public static int hintLevel;
    private static int hintOffset;
    public static int drawQueueCount;
    public static int lastKey;
    public static int blinkCount2;
    public static int scrollMinX;
    public static int scrollMinY;
    public static boolean levelCleared;
    public static boolean menuEnabled;
    public static int highlightIndex;
    public static boolean isTutorial;
    public static int currentLevel;
    public static String errorMessage = "noerror";
    public static int updateInterval = 1000;
    public static int selectedRow = -1;
    public static int selectedCol = -1;
    public static int pendingIndex = -1;
    public static boolean debugMode = false;
    public static long[] timestamps = new long[20];
    public static Panel[] panels = new Panel[4];
    public static int[] panelWidths = {52, 90, 120, 160};
    public static int overlayState = 0;
    static byte[][] soundData = new byte[5][];
    static byte[][] musicData;
    public static int cameraX;
    public static int cameraY;
    public static int cellCount;
    public static int[] cellXs;
    public static int[] cellYs;
    public static int[] cellTypes;
    public static boolean[][] visited;
    public static int gridWidth;
    public static int gridHeight;
    public static GameObject selectedObject;
    public static GameObject targetObject;
    public static GameObject hoverObject;
    public static Vector objectQueue;
    public static Vector coinList;
    public static Vector removalQueue;
    public static boolean hasTunnel;
    public static GameObject lastObject;
    public static int effectFrame;
    public static Sprite2 effectSprite;
    public static int chosenAction;
    public static int gcTimer;
    public static GameObject[][] cellGrid;
    public static int dragX;
    public static int dragY;
    public static Sprite2 playerSprite;
    public static Sprite2 markerSprite;
    public static Sprite2 aimBall;
    public static Sprite2 shadowSprite;
    public static boolean animationPlaying;
    public static boolean cancelled;
    public static boolean gridLocked;
    public static boolean gridDone;
    public static boolean inputPaused;
    public static boolean dragDone;
    public static boolean bringBack;
    public static boolean muted;
    public static boolean released;
    public static int bonusTimer3;
    public static int moveFromX;
    public static int moveFromY;
    public static int endX;
    public static int endY;
    public static int dragSpeed;
    public static int dragElapsed;
    private static int rowOffset;
    public static byte[] levelData;
    public static boolean musicOn;

    /**
     * a must be non-null when b has elements. When b is null or empty, a itself is returned rather
     * than a new array.
     */
    public static int[] concatArrays(int[] a, int[] b) {
        if (b == null) return a;
        else if (b.length == 0) return a;
        else {
            int[] c = new int[a.length + b.length];
            System.arraycopy(a, 0, c, 0, a.length);
            System.arraycopy(b, 0, c, a.length, b.length);

            return c;
        }
    }
    /**
     * True only when no coin entry targets this entity's code with targetState 1. coinList must be
     * non-null.
     */
    public static boolean isFree(GameObject entity) {
        int c= 0;
        for (int i = 0;i < coinList.size();i++) {
            GameObject e = (GameObject)coinList.elementAt(i);
            if (e.targetCode== entity.entityCode && e.targetState== 1) c++;
        }
        return c == 0;
    }
    public static void updateIntro() {
        // The overlay is cleared only when fieldPos actually changes, not on every frame.
        if (fieldPos != 2) {
            fieldPos = 2;
            clearOverlay(fieldPos);
        }
        if (cartSprite != null) {
            cartSprite.tick(GameCanvas.frameTime);
        }
        // A countdown in frame time. When it runs out it resets to 1000 and either moves to strip
        // 1 or, with no bonuses, ends the game.
        if (introTimer > 0) {
            introTimer -= GameCanvas.frameTime;
        } else {
            introTimer = 1000;
            setMode3(2);
            fieldPos = 0;
            clearOverlay(fieldPos);
            if (bonusIndex > 0) setStrip(1);
            else {
                inGame2 = false;
                showMenu(0);
                playSound(7);
                endGame();
                setMode3(4);
            }
        }
    }

    public static void restart() {
        resetLevel();
    }

    public static void updateGame3() {
        if (!inGame2) {
            if (!isTimerRunning()) {
                advanceFrames(11);
                if (isTutorial) {
                    playSound(15);
                    menuChoice = 2;
                    startShortTimer();
                } else {
                    menuChoice = -1;
                    menuChoice = findLastVisible(14, 1, 2);
                    if (menuChoice != -1 && GameCanvas.isPressed()) {
                        playSound(15);
                        startShortTimer();
                    }
                }
            } else {
                tickTimer();
                if (isTimerStopped()) {
                    // menuChoice is reset before acting, so the selection runs once when the short
                    // timer stops.
                    if (menuChoice == 1) {
                        menuChoice = -1;
                        enterStateFlags(12,true,true);
                    } else if (menuChoice == 2) {
                        menuChoice = -1;
                        if (isDemo) {
                            setBonusCount(4);
                            enterStateFlags(5,true,true);
                        } else {
                            if (fastMode) {
                                setBonusCount(2);
                                enterStateFlags(5,true,true);
                            } else {
                                applyUpgrade(false);
                                enterStateFlags(8,true,true);
                            }
                        }
                    }
                    stopTimer();
                }
            }
        } else {
            int unlockPrice;
            if (isDemo) {
                showLevelNumber(bonusCol);
                if (hasEnoughCoins()) {
                    if (GameCanvas.isPressed()) {
                        playSound(15);
                        setBonusCount(4);
                        enterStateFlags(5,true,true);
                    }
                } else if (isWithinSight(3)) bonusCount5 += 10000;

            } else {
                animateObject(15, 32);
                animateObject(15, 33);
                animateObject(15, 34);
                unlockPrice = getCell(15, 28, 12);
                if (updateStageTimer()) {
                    // waitingRelease makes sound 14 play only once per wait. It is set again each
                    // frame updateStageTimer returns false.
                    if (waitingRelease && bonusCount5 > unlockPrice) {
                        playSound(14);
                        waitingRelease = false;
                    }
                    // Ten frames past the unlock price the boss intro starts and the frame counter
                    // restarts from zero.
                    if (bonusCount5 > unlockPrice + 10) {
                        initBossIntro();
                        hintOffset = 0;
                        chooseY = 100;
                        setMode3(6);
                        bonusCount5 = 0;
                    }
                } else {
                    waitingRelease = true;
                }
            }
        }
    }

    public static void updateBonus() {
        animateObject(15, 26);
        if (GameCanvas.isPressed()) {
            if (hasEnoughTime()) {
                playSound(15);
                if (quickExit) {
                    enterStateFlags(5,true,true);
                } else if (fastMode) {
                    setBonusCount(2);
                    enterStateFlags(5,true,true);
                } else if (inGame2) {
                    if (firstClear) {
                        firstClear = false;
                        clearSlots2();
                        setMode2(1053);
                        setMode3(5);
                        playSound(14);
                    } else {
                        enterStateFlags(8,true,true);
                    }
                }
            } else if (isWithinSight(3)) bonusCount5 += 10000;
        }
    }

    public static void clearHints() {
        queueText(15, 28, null);
        showItemInfo(15, 29, null);
        queueText(15, 30, null);
        showItemInfo(15, 31, null);
        queueText(15, 38, null);
        showItemInfo(15, 39, null);
    }

    public static boolean hasEnoughTime() {
        short unlockCost = getCell(15, 31, 12);
        return bonusCount5 > unlockCost;
    }

    /**
     * Score = remaining time share out of 50, plus dialogResult*200/gcTimer, plus bonusIndex*70/3.
     * For example, elapsed 180000 of 360000 gives 25, 3/3 gives 200 and 3 bonuses give 70, a total
     * of 295 and tier 3.
     */
    public static void computeScore() {
        int secondsLeft;
        int totalScore;
        bonusCount5 = 0;
        // Clamp to at least 1 so the division below can't be by zero.
        gcTimer = gcTimer <= 0 ? 1 : gcTimer;
        // The remaining time is taken before the zero budget is replaced, so it uses the raw
        // budget. It goes negative once elapsed exceeds the budget and then lowers the score.
        secondsLeft = timeBudget - elapsed;
        // A zero budget is replaced only for the divisor, to avoid division by zero.
        if (timeBudget == 0) timeBudget = 360000;
        totalScore = dialogResult * 200 / gcTimer + bonusIndex * 70 / 3;
        gridSize = secondsLeft * 50 / timeBudget + totalScore;
        if (gridSize < 0) gridSize = 0;

        int tier;
        // Tier boundaries are mixed: 250 and above is 3, 181 to 249 is 2, 110 to 180 is 1. Exactly
        // 180 falls in tier 1.
        if (gridSize >= 250) tier = 3;
        else if (gridSize > 180)tier = 2;
        else if (gridSize >= 110) tier = 1;
        else tier = 0;
        difficulty3 = tier;
        tryActivateTile(tier);
    }

    public static void addMenuItems() {
        if (!inGame2) {
            drawSprite(14, 0);
            drawFrame(14, 4);
            drawFrame(14, 3);
            drawCell(GameCanvas.graphics, 14, 1, shouldBlink(menuChoice == 1));
            drawCell(GameCanvas.graphics, 14, 2, shouldBlink(menuChoice == 2));
        } else if (isDemo) {
            drawSprite(18, 0);
            if (highlightIndex >= 0) drawSprite(18, highlightIndex);
            drawSprite(18, 1);
            drawSprite(18, 4);
            drawSprite(18, 5);
            drawFrame(18, 2);
            drawFrame(18, 3);
            drawFrame(18, 30);
            drawFrame(18, 37);
            drawInfo(bonusCol);
            // The sprite toggles every 512 ticks.
            if ((GameCanvas.tickCount & 512) != 0) drawFrame(18, 124);
            // bonusCount5 counts drawn frames, and the unlock and blink checks read it.
            bonusCount5++;
        } else {
            drawSprite(15, 35);
            drawSprite(15, 36);
            drawSprite(15, 37);
            drawNumbers(new int[]{32, 33, 34});
            bonusCount5++;
        }
    }

    public static void drawStatusText() {
        GameCanvas.setColor(15608356);
        GameCanvas.fillRect(0, 0, LayoutTables.centerX, LayoutTables.centerY);
        drawSprite(15, 25);
        drawSprite(15, 98);
        drawSprite(15, 100);
        drawSprite(15, 26);
        drawSprite(15, 42);
        drawFrame(15, 27);
        drawFrame(15, 40);
        String text1 = new StringBuffer().append(bonusIndex).append("/").append(3).toString();
        drawText(GameCanvas.graphics, text1, 15, 41);
        drawSprite(15, 43);
        drawFrame(15, 28);
        if (elapsed > timeBudget) applyTileState(15, 29, 5);
        String time = new StringBuffer().append(formatTime(elapsed)).append("/").append(formatTime(timeBudget)).toString();
        drawText(GameCanvas.graphics, time, 15, 29);
        drawSprite(15, 44);
        // Clamped so the shown denominator is at least 1, the same as in computeScore.
        gcTimer = gcTimer <= 0 ? 1 : gcTimer;
        drawFrame(15, 30);
        String text = new StringBuffer().append(dialogResult).append("/").append(gcTimer).toString();
        drawText(GameCanvas.graphics, text, 15, 31);
        drawFrame(15, 38);
        String text3 = Integer.toString(gridSize);
        drawText(GameCanvas.graphics, text3, 15, 39);
        // Values 11 to 19 of every 20 frames show the sprite, so it is visible 9 frames out of 20.
        if (bonusCount5 % 20 > 10) drawFrame(15, 99);
    }    

    /**
     * The slot helpers run before the arrays are nulled, and initSession runs last.
     */
    public static void releaseResources() {
        clearSlots2();
        clearAdjacentMarks();
        releaseSlots2();
        levelObjects = null;
        cursorCell = null;
        tileData = null;
        itemSlots = null;
        effectSlots2 = null;
        initSession();
    }

    private static void handleInput() {
        if (!isTimerRunning()) {
            chosenAction = -1;
            boolean hasInput = GameCanvas.isHeld() || GameCanvas.isPressed();
            if (hasInput) {
                // vx is a direction bit, so directional actions come out as 369, 370, 372 and 376.
                // In updateBoard, 1 and 2 step the column and row down by one, and 4 and 8 step
                // them up by one.
                int vx = getVisibleEdges(12, 12);
                if (isObjectOnScreen(6, 18)) {
                    chosenAction = 18;
                } else if (!comboArmed || vx == 0 || inputLocked || animationPlaying2 || dragging2 || hasLeftMove || askingHint || released || animationPlaying) {
                    if (isObjectOnScreen(12, 6) && comboArmed && !animationPlaying && !released) {
                        chosenAction = 6;
                    } else if (isObjectOnScreen(12, 11)) {
                        chosenAction = 11;
                        dirtyFlag = false;
                    } else if (isObjectOnScreen(12, 7) && inputLocked) {
                        chosenAction = 7;
                        pressHandled = false;
                        // Scroll buttons set comboMask to the same direction bit as the arrow they
                        // match. 7 scrolls up (2), 8 left (1), 9 down (8) and 10 right (4), in
                        // line with the camera checks before their sounds.
                        comboMask = 2;
                    } else if (isObjectOnScreen(12, 8) && inputLocked) {
                        chosenAction = 8;
                        pressHandled = false;
                        comboMask = 1;
                    } else if (isObjectOnScreen(12, 9) && inputLocked) {
                        chosenAction = 9;
                        pressHandled = false;
                        comboMask = 8;
                    } else if (isObjectOnScreen(12, 10) && inputLocked) {
                        chosenAction = 10;
                        pressHandled = false;
                        comboMask = 4;
                    } else if (inputLocked) {
                        dirtyFlag = true;
                    }
                } else {
                    chosenAction = vx + 368; // directional actions start at 368
                }
            }
            // Directional actions start the long timer and all other actions start the short one,
            // but only on a fresh press, never while the input is just held.
            if ((chosenAction == -1) || (chosenAction >= 368)) {
                if ((chosenAction != -1) && GameCanvas.isPressed()) startLongTimer();
            } else if (GameCanvas.isPressed()) {
                startShortTimer();
            }
        } else {
            tickTimer();
            if (isTimerStopped()) {
                stopTimer();
                switch (chosenAction) {
                    case 6:
                        inputLocked = true;
                        break;
                    case 11:
                        inputLocked = false;
                        comboMask = 0;
                        break;
                    case 18:
                        startGame();
                        setSoundEnabled(true);
                        drawBanner2();
                        break;
                }
                // Directional actions play no click. Scroll buttons click only when the camera can
                // still move that way, for example action 8 only while cameraX > 0.
                if (!(chosenAction == 370 || chosenAction == 376 || chosenAction == 369 || chosenAction == 372)) {
                    if (chosenAction != 7 && chosenAction != 8 && chosenAction != 9 && chosenAction != 10) {
                        playSound(15);
                    } else if (chosenAction == 7 && cameraY > 0) playSound(15);
                    else if (chosenAction == 8 && cameraX > 0) playSound(15);
                    else if (chosenAction == 9 && cameraY + LayoutTables.centerY < boundY) playSound(15);
                    else if (chosenAction == 10 && cameraX + LayoutTables.centerX < boundX) playSound(15);
                }
                // Resetting the action here makes each timed action run once per press.
                chosenAction = -1;
            }
        }
    }
    public static void updateBoard() {
        int tempCell;
        handleInput();
        if (hintLevel == 0 && !dirtyFlag);
        // initialized makes the fail animation start only once after correctCount reaches zero. It
        // is cleared when animation 11 or 12 ends.
        if (correctCount <= 0 && !initialized) {
            initialized = true;
            animationPlaying = false;
            playFailAnimation(bonusTimer3);
        }
        if (initialized && (playerSprite.getAnim() == 11 || playerSprite.getAnim() == 12) && playerSprite.animDone()) {
            initialized = false;
            animationPlaying2 = false;
            drawBanner2();
            setSceneState(1);
            bonusCount5 = 0;
            showMenu(0);
            playSound(7);
        }
        // The win sequence runs in steps, each gated by a flag so it fires once: gridDone, then
        // the aim ball animation ends, then gridLocked, then player animation 10 ends, and finally
        // scene state 4.
        if (matchCount >= targetCount && !gridLocked && !gridDone) {
            gridDone = true;
            animationPlaying2 = true;
            updateTurn();
            updateLevel();
        }
        if (gridDone && !gridLocked && aimBall.getAnim() == -1) {
            playerSprite.setAnim(10, 2);
            showMenu(0);
            playSound(13);
            gridDone = false;
            pathDepth = 0;
            released = false;
            bringBack = false;
            muted = false;
            gridLocked = true;
        }
        if (gridLocked && playerSprite.getAnim() == 10 && playerSprite.animDone()) {
            gridLocked = false;
            drawBanner2();
            setSceneState(4);
        }
        if (anyPressed && markerSprite.getAnim() == 2 && markerSprite.animDone()) {
            anyPressed = false;
            markerSprite.setAnim(-1, -1);
        }
        if (animationPlaying && correctCount > 0 && loadedCount > 0) {
            dragElapsed += GameCanvas.frameTime;
            // Drag distance is elapsed time times dragSpeed over 1000, so with millisecond frame
            // times dragSpeed is in pixels per second. For example, dragSpeed 300 after 250 ms
            // gives 75 pixels, which is one cell.
            int move = dragElapsed * dragSpeed / 1000;
            // bonusTimer3 is a single direction bit. 1 and 2 move x and y down, 4 and 8 move them
            // up, and the drag stops once the end coordinate is reached or passed.
            switch (bonusTimer3) {
                case 1:
                    dragX = moveFromX - move;
                    if (dragX <= endX) finishDrag();
                    break;
                case 2:
                    dragY = moveFromY - move;
                    if (dragY <= endY) finishDrag();
                    break;
                case 4:
                    dragX = moveFromX + move;
                    if (dragX >= endX) finishDrag();
                    break;
                case 8:
                    dragY = moveFromY + move;
                    if (dragY >= endY) finishDrag();
                    break;
            }
        }
        if (bringBack && playerSprite.animDone()) {
            // Pixel coordinates divided by the 75-pixel cell size give the grid column and row.
            refreshNeighbors(dragX / 75, dragY / 75);
            bringBack = false;
            setPlayerAnimation(bonusTimer3);
            pathDepth = 0;
            released = false;
        }

        int leftCount;
        int topCount;
        if (muted) {
            // The aim ball closes a tenth of the remaining distance per frame, and jumps the rest
            // once that tenth truncates to zero. For example, 45 pixels away moves 4, and 7 away
            // moves 7.
            tempCell = cellGrid[curRow][curCol].animX;
            leftCount = cellGrid[curRow][curCol].animY;
            // Zero offsets mean the drag offset has not been set yet, so the ball is left alone
            // this frame.
            if (tempCell != 0 && leftCount != 0) {
                if (tempCell != scrollMinX && leftCount != scrollMinY) {
                    topCount = (scrollMinX - tempCell) / 10;
                    int bottomCount = (scrollMinY - leftCount) / 10;
                    tempCell = topCount == 0 ? scrollMinX - tempCell : topCount;
                    leftCount = bottomCount == 0 ? scrollMinY - leftCount : bottomCount;
                    cellGrid[curRow][curCol].animX = tempCell + cellGrid[curRow][curCol].animX;
                    cellGrid[curRow][curCol].animY = leftCount + cellGrid[curRow][curCol].animY;
                    aimBall.setPos(cellGrid[curRow][curCol].animX, cellGrid[curRow][curCol].animY);
                } else {
                    muted = false;
                    aimBall.setAnim(-1, -1);
                }
            }
        }

        int col;
        int row;
        if(dragDone) {
            if (pathDepth > 0 && !gridLocked && correctCount > 0 && loadedCount > 0) {
                // freeSlots hold board indices that leave out the top two screen rows. Adding 2
                // gives the screen row, and cellGrid is indexed [col][row - 2].
                col = wrapColumn(freeSlots[pathDepth - 1]);
                row = divideByColumns(freeSlots[pathDepth - 1]) + 2;
                if (dragging2) {
                    if (bonusTimer3 == 1) {
                        playerSprite.setAnim(14, 1);
                    } else {
                        playerSprite.setAnim(13, 1);
                    }
                } else {
                    moveCursor(dragX / 75, dragY / 75, col,row);
                }
            }
            dragDone = false;
        }
        if (dragging2 && playerSprite.animDone()) {
            setPlayerAnimation(bonusTimer3);
        }
        if (askingHint) {
            // Frames after 3 and before the last one count as having left the cell. The last frame
            // raises bossActive until the animation completes.
            if (playerSprite.getFrame() > 3 && playerSprite.getFrame() < playerSprite.getFrameCount() - 1) {
                hasLeftMove = true;
                confirming = false;
            } else if (playerSprite.getFrame() == playerSprite.getFrameCount() - 1) {
                bossActive = true;
            }
            if (playerSprite.animDone() && confirming) {
                bossActive = false;
                blinkCount2 = 20;
                hintCol = Integer.parseInt(hintPair.elementAt(0).toString());
                hintRow = Integer.parseInt(hintPair.elementAt(1).toString());
                // The player lands one row above the tunnel cell when findFreeColumn succeeds,
                // then is centred by half a cell. Each use costs 5 correctCount.
                if (findFreeColumn()) dragY = (hintRow + 2 - 1) * 75;
                else dragY = (hintRow + 2) * 75;
                dragX += 37;
                dragY += 37;
                setPlayerAnimation(bonusTimer3);
                askingHint = false;
                correctCount -= 5;
            }
        }

        if (released && playerSprite.animDone()) {
            released = false;
            if (pathDepth > 0 && !gridLocked && correctCount > 0 && loadedCount > 0) {
                col = wrapColumn(freeSlots[pathDepth - 1]);
                row = divideByColumns(freeSlots[pathDepth - 1]) + 2;
                if (!cellGrid[col][row - 2].noDraw) {
                    // A cell with no variant left is cleared outright at the cost of one
                    // correctCount. Otherwise its type decides the effect, and type 6 costs
                    // nothing.
                    if (cellGrid[col][row - 2].variant <= 0) {
                        moveCursorSprite(cellGrid[col][row - 2].posX, cellGrid[col][row - 2].posY);
                        cellGrid[col][row - 2].noDraw = true;
                        correctCount--;
                    } else {
                        if (cellGrid[col][row - 2].type == 3) {
                            correctCount--;
                            moveDragSprite(cellGrid[col][row - 2].posX, cellGrid[col][row - 2].posY);
                            cellGrid[col][row - 2].variant--;
                            cellGrid[col][row - 2].noDraw = false;
                            pairsFound++;
                        } else if (cellGrid[col][row - 2].type == 2) {
                            muted = true;
                            aimBall.setAnim(5, -1);
                            // The aim ball starts off screen at -200, and the muted block above
                            // then moves it toward scrollMinX and scrollMinY.
                            aimBall.setPos(-200, -200);
                            dragDone = true;
                            cellGrid[col][row - 2].setDragOffset(cameraX, cameraY);
                            curRow = col;
                            curCol = row - 2;
                            cellGrid[col][row - 2].variant--;
                            cellGrid[col][row - 2].noDraw = false;
                            cellGrid[col][row - 2].flagL = true;
                            matchCount++;
                        } else if (cellGrid[col][row - 2].type == 6) {
                            bringBack = true;
                            cellGrid[col][row - 2].noDraw = false;
                        } else if (cellGrid[col][row - 2].type == 1) {
                            correctCount--;
                            moveCursorSprite(cellGrid[col][row - 2].posX, cellGrid[col][row - 2].posY);
                            cellGrid[col][row - 2].variant--;
                            cellGrid[col][row - 2].noDraw = true;
                        }
                    }
                }
                // Only a fully cleared cell flags its vertical neighbours and may trigger the
                // tunnel above it. A tunnel reached while moving with bit 2 does not trigger.
                if (cellGrid[col][row - 2].variant <= 0 && cellGrid[col][row - 2].noDraw) {
                    expandLeft(col, row);
                    if(inBounds(col,row - 2 - 1)){
                        if(cellGrid[col][row - 2 - 1].type != 6 && cellGrid[col][row - 2 - 1].noDraw) cellGrid[col][row - 2].flagO = true;
                        if(cellGrid[col][row - 2 - 1].type == 6 && bonusTimer3 != 2){
                            playSound(22);
                            dragging2 = true;
                            confirming = false;
                            // hintPair always holds exactly two Integers, column then row. The
                            // first use appends them and later uses overwrite them in place.
                            if(hintPair.size()==0){
                                hintPair.addElement(new Integer(col));
                                hintPair.addElement(new Integer(row - 2 - 1));
                            }else{
                                hintPair.setElementAt(new Integer(col), 0);
                                hintPair.setElementAt(new Integer(row - 2 - 1), 1);
                            }
                            markTunnel(col,row - 2 - 1);
                        }
                    }
                    if (inBounds(col,row - 2 + 1) && cellGrid[col][row - 2 + 1].type != 6 && cellGrid[col][row - 2 + 1].noDraw) cellGrid[col][row - 2 + 1].flagO = true;
                    if(!dragging2) {
                        // The target is the cell centre, at 37, half of 75. Screen row 2 also adds
                        // rowOffset.
                        startTransition(bonusTimer3, dragX, dragY, col * 75 + 37, (row == 2 ? rowOffset + 37 : 37)+row * 75);
                    }
                }
                if (cellGrid[col][row - 2].type == 2) updateOverlayVisibility(cellGrid[col][row - 2].entityCode);
                // A cleared cell's entry in tileStates is zeroed so it matches the grid.
                if(cellGrid[col][row - 2].noDraw) tileStates[toTileIndex(col,row - 2)] = 0;
                refreshCell(cellGrid[col][row - 2]);
            }

        }
        if (GameCanvas.isPressed() && !animationPlaying && !cancelled && !inputPaused && !gridLocked && !released && correctCount > 0 && loadedCount > 0) {
            int bottomCount = dragX / 75;
            leftCount = dragY / 75;
            topCount = (GameCanvas.pointerX + cameraX) / 75;
            int rightCount = (GameCanvas.pointerY + cameraY) / 75;
            if (((chosenAction == -1) || (chosenAction >= 368)) && !inputLocked && comboMask == 0 && !dirtyFlag) {
                // Taps on the top two screen rows hit no board cell. They cancel any pending path
                // and return before this frame's draw calls.
                if (rightCount < 2) {
                    pathDepth = 0;
                    return;
                } else {
                    // freeSlots[0] is the neighbour in the chosen direction and freeSlots[1] is
                    // the current cell. A move off the board edge returns without building a path.
                    freeSlotCount = 2;
                    freeSlots = new int[freeSlotCount];
                    switch (chosenAction) {
                        case 369:
                            if (bottomCount - 1 >= 0) freeSlots[0] = toTileIndex(bottomCount - 1, leftCount - 2);
                            else return;
                            break;
                        case 370:
                            if (leftCount - 1 - 2 >= 0) freeSlots[0] = toTileIndex(bottomCount, leftCount - 1 - 2);
                            else return;
                            break;
                        case 372:
                            if (bottomCount + 1 <= boardCols - 1) freeSlots[0] = toTileIndex(bottomCount + 1, leftCount - 2);
                            else return;
                            break;
                        case 376:
                            if (leftCount + 1 - 2 <= boardHeight - 1) freeSlots[0] = toTileIndex(bottomCount, leftCount + 1 - 2);
                            else return;
                            break;
                        default:
                            freeSlots[0] = toTileIndex(bottomCount, leftCount - 2);
                            break;
                    }
                    freeSlots[1] = toTileIndex(bottomCount, leftCount - 2);
                    // A path exists only when the two slots differ. The default case targets the
                    // current cell itself, so pathDepth stays as it was.
                    if(freeSlots[0] != freeSlots[1]) pathDepth = freeSlotCount - 1;
                    pathSent = false;
                }
            } else {
                if (GameCanvas.isPressed()) processTap(true);
                return;
            }
        } else if (pathDepth > 0 && !pathSent && correctCount > 0 && loadedCount > 0) {
            pathSent = true;
            if (cellGrid[wrapColumn(freeSlots[0])][divideByColumns(freeSlots[0])].type == 6 && !cellGrid[wrapColumn(freeSlots[0])][divideByColumns(freeSlots[0])].collidable) {
                markerSprite.setAnim(-1, -1);
            }
            anyPressed = true;
            // Moving to a smaller row checks the cell above the target, so a tunnel there starts
            // the hint animation instead of a cursor move.
            if (divideByColumns(freeSlots[pathDepth]) < divideByColumns(freeSlots[pathDepth - 1])) {
                col = wrapColumn(freeSlots[pathDepth]);
                row = divideByColumns(freeSlots[pathDepth]);
                if (inBounds(col,row - 1)) {
                    if (cellGrid[col][row - 1].type == 6) {
                        pathDepth = 0;
                        askingHint = true;
                        playerSprite.setAnim(15, 1);
                        if (hintPair.size() == 0) {
                            hintPair.addElement(new Integer(col));
                            hintPair.addElement(new Integer(row - 1));
                        } else {
                            hintPair.setElementAt(new Integer(col), 0);
                            hintPair.setElementAt(new Integer(row - 1), 1);
                        }
                        markTunnel(col,row - 1);
                    } else {
                        moveCursor(col, row + 2, col, row + 2 + 1);
                    }
                } else {
                    moveCursor(col, row + 2, col, row + 2 + 1);
                }
            } else {
                if (!dragging2) {
                    moveCursor(wrapColumn(freeSlots[pathDepth]), divideByColumns(freeSlots[pathDepth]) + 2, wrapColumn(freeSlots[pathDepth - 1]), divideByColumns(freeSlots[pathDepth - 1]) + 2);
                }
            }
        } else if (pathDepth == 0 && freeSlotCount > 1 && freeSlotCount <= 20) {
            for (int i = 0; i < freeSlotCount; i++) {
                // Once 20 draws are queued, the frame is flushed before more are added.
                if (drawQueueCount >= 20) renderFrame();
                drawFrameAt(sprites2[4], 25, wrapColumn(freeSlots[i]) * 75, (divideByColumns(freeSlots[i]) + 2) * 75);
            }
            freeSlotCount = 0;
        }

        drawSprites();
        handleInput2();
        renderFrame();
    }
}
