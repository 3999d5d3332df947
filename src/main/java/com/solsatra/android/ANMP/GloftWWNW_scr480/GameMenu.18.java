package com.solsatra.android.ANMP.GloftWWNW_scr480;
import java.util.Vector;

public class GameMenu extends GameCanvas {
    public static int[] menuValues;
    public static int[] menuFlags;
    public static boolean menuActive;
    public static int menuMode;
    public static int[] pageOrder;
    public static boolean isDemo;
    public static int bonusCol;
    public static boolean rewardsVisible;
    public static int rewardCount;
    public static int[] rewardIds;
    public static int[][] rewardTable;
    public static int anchorX;
    public static int anchorY;
    public static int menuChoice;
    public static boolean autoMode;
    public static Sprite2 menuSprite;
    public static Sprite2[] menuSprites;
    public static int scoreTotal;
    public static short[][][] tileGrid;
    public static boolean soundOn;
    public static boolean fastMode;
    public static int levelIndex;
    public static boolean musicOn;
    public static boolean vibrationOn;
    public static Sprite2 buttonSprite;
    public static String statusText;
    public static int colorIndex;
    public static int bonusCount5;
    public static int boundX;
    public static int boundY;
    public static int effectCount;
    public static int difficulty3;
    public static int difficultyLevel;
    public static int difficultyBonus;
    public static int difficultyStep;
    public static int difficultyMax;
    public static boolean difficultyLocked;
    public static boolean difficultyChanged;
    public static int dimAlpha;
    public static boolean inGame2;
    public static int currentOverlay;
    static Sprite[] sprites2;
    public static int fieldPos;
    public static Action tileMap;
    public static int[][] leftSlots;
    public static int leftSlotCount;
    public static int[][] rightSlots;
    public static int rightSlotCount;
    public static GameObject[] slots;
    public static GameObject[] overlays;
    public static int roundTime;
    public static int shieldTime;
    public static int elapsedTicks;
    public static int bossTime;
    private static int offscreenMode;
    public static int hintLevel;
    private static int restoreMode;
    public static ImageBank imageBank;
    public static int[] candidates;
    public static int[] eventIds;
    public static int keyBoss;
    public static int keyAlt;
    public static int currentEvent;
    public static int dragOffsetY;
    public static boolean aimLocked;
    public static int spinCount;
    public static int chargeTimer;
    public static int chargeState;
    public static int chargeLimit;
    public static int startDelay;
    public static int shotLimit;
    public static boolean hasBonus;
    public static int elapsedTime;
    public static int remainingTime;
    public static int bossSprite;
    public static int activeEventIndex;
    public static int hoverTimer;
    public static int eventIterator;
    public static int cursorCol2;
    public static int[] cellIds;
    public static int ACTION_BACK;
    public static int lastFrame;
    public static int idleCounter;
    public static boolean[][] rowFlags;
    public static int firstTileIndex;
    public static int lastTileIndex;
    public static int[][] gridA;
    public static int[][] bestTable;
    public static boolean hasTarget;
    public static int cursorRow;
    public static Sprite2 cursorSprite;
    public static int cursorTarget;
    public static boolean bonusUnlocked;
    public static boolean[][] collected;
    public static int obstacleCount;
    public static int collisionMode;
    public static int[] collisionFlags;
    public static int[] playerPosition;
    public static int[][] slotsType1;
    public static int[][] obstacleBoxes;
    public static int count1;
    public static int selectedCell;
    public static int elapsedMs2;
    public static int rankIndex;
    public static int waveIndex;
    public static boolean paused;
    public static boolean menuFading;
    public static int highlightIndex;
    public static boolean isTutorial;
    public static int pendingCount;
    public static String wwnwLastError = "noerror";
    public static int wwnwNetScreenID = -1;
    public static int wwnwPreviousScreenID = -1;
    public static int wwnwPendingScreenID = -1;
    public static long wwnwConnectionTime = 0L;
    public static long[] wwnwTimersArray = new long[20];
    public static String[] wwnwTimerNameArray = new String[20];
    static byte[][] BinFileArray = new byte[5][];
    static byte[][] audioBuffersAlt;
    static byte[][] cellData;
    static Sprite[] fontCache;
    public static int fontSize;
    public static int mapOriginY;
    public static int spriteCount;
    public static int panelIndex;
    public static Vector vcEffectContainer;
    public static Sprite2 spriteBar;
    public static Sprite2 leftWindowSprite;
    public static Sprite2 tapMenuBackButton;
    public static boolean attackButtonPressed;
    public static boolean pointerDragInProgress;
    public static int pointerPressCount;
    public static boolean hudFrameDrawn;
    public static boolean clearingHud;
    public static int dpadPressX;
    public static int dpadPressY;
    public static boolean infoButtonPressed;
    public static int infoKeyPressAlpha;
    public static int infoKeyPressRefCount;
    public static int hudFrameY;
    public static boolean infoHudPressed;
    public static int infoHudPressRefCount;
    public static boolean infoHudPressedWithDrag;
    public static boolean touchSearchDrawn;
    public static Sprite2 infoSprite;
    public static int touchSearchCommLength;
    public static int touchSearchPriority;
    public static int buttonSpacing;
    public static int leftMenuOldX;
    public static int leftMenuOldY;
    public static int leftMenuAlpha;
    public static int trayY;
    public static Sprite2 backButtonSprite;
    public static int lastAction;
    static int[][] flagTable;
    static final int chargeBarX;
    static byte lastState;
    static byte prevState2;
    public static int bgIndex;

    public static void updateStart() {
        if (currentOverlay == -1) {
            setMenuMode(0);
            hintLevel = 0;
            // A cell is marked collected at most once, and never in demo or fast mode. cursorCol2
            // must be a valid column here.
            if (!isDemo && !fastMode && collected[cursorRow][cursorCol2] == false) {
                collected[cursorRow][cursorCol2] = true;
                markExit();
            }
        } else if ((GameCanvas.isKeyHeld(18) || GameCanvas.isActionPressed()) && isRegionVisible(9, 6) == false) {
            playSound(15);
            // Hint level 1 swaps in overlay 3106 and rewrites two tile values. Level 2 closes the
            // overlay.
            if (hintLevel == 1) {
                currentOverlay = 3106;
                setTile(9, 28, 6, 25);
                setTile(9, 28, 7, 0);
                hintLevel = 2;
            } else if (hintLevel == 2) {
                currentOverlay = -1;
            }
        }

        // The cell timer runs only while an overlay is shown.
        if (currentOverlay != -1)
            advanceCellTimer(9, 29);
    }

    public static void buildMenuPage() {
        if (!inGame2) {
            // While startDelay is positive, only the waiting sprite is drawn.
            if (startDelay <= 0) {
                drawDimLayer();
                drawSprite(14, 0);
                drawFrame(14, 4);
                drawFrame(14, 3);
                drawCell(GameCanvas.display, 14, 1, shouldBlink(menuChoice == 1));
                drawCell(GameCanvas.display, 14, 2, shouldBlink(menuChoice == 2));
            } else {
                drawSprite(9, 7);
            }
        } else if (isDemo) {
            drawSprite(18, 93);

            if (highlightIndex >= 0)
                drawSprite(18, highlightIndex);

            drawSprite(18, 94);

            drawFrame(18, 95);
            drawFrame(18, 102);
            drawFrame(18, 109);
            drawFrame(18, 116);

            drawFrame(18, 117);

            drawRewards(bonusCol);

            // Frame 124 shows only while bit 0x200 of keyState is set.
            if ((GameCanvas.keyState & 0x200) != 0) {
                drawFrame(18, 124);
            }

            // This counter drives the one-frame delays in queueText and queueToggle and the HUD
            // blink.
            bonusCount5++;
        } else {
            drawSprite(15, 72);
            drawSprite(15, 73);
            drawSprite(15, 74);
            drawNumbers(new int[]{69, 70, 71});
            bonusCount5++;
        }
    }

    public static void drawHud4() {
        GameCanvas.setColor(0xee2a24);
        GameCanvas.setClip(0, 0, LayoutTables.centerX, LayoutTables.centerY);
        drawSprite(15, 62);
        drawSprite(15, 63);
        drawSprite(15, 98);
        drawSprite(15, 100);
        drawFrame(15, 64);
        drawFrame(15, 65);
        String str = formatTime(elapsedTime) + "/" + formatTime(roundTime);
        drawText(GameCanvas.display, str, 15, 66);
        drawSprite(15, 77);
        drawFrame(15, 67);
        str = Integer.toString(selectedCell);
        drawText(GameCanvas.display, str, 15, 68);
        drawSprite(15, 78);
        drawFrame(15, 75);
        str = Integer.toString(fieldPos);
        drawText(GameCanvas.display, str, 15, 76);
        // blinks every 10 of 20 frames
        if (bonusCount5 % 20 > 10) {
            // Drawn only when bonusCount5 % 20 is 11 through 19.
            drawFrame(15, 99);
        }
    }

    public static void clearHudCache() {
        // Each HUD label cell is paired with its value cell, 65/66, 67/68 and 75/76.
        queueText(15, 65, null);
        showItemInfo(15, 66, null);
        queueText(15, 67, null);
        showItemInfo(15, 68, null);
        queueText(15, 75, null);
        showItemInfo(15, 76, null);
    }

    public static void computeRating() {
        GameMenu.remainingTime = GameMenu.roundTime - GameMenu.elapsedTime;

        // Score is 500 scaled by the share of time left, minus 10 per selected cell. With
        // roundTime 60000 and elapsedTime 30000 that is 250 - 30 for 3 cells = 220. roundTime must
        // be nonzero, and 500 * remainingTime must fit in an int.
        GameMenu.fieldPos = 500 * GameMenu.remainingTime / GameMenu.roundTime - GameMenu.selectedCell * 10;
        // An overrun (elapsedTime > roundTime) or a high cell count gives a negative score, so it
        // is floored at 0.
        if (GameMenu.fieldPos < 0) {
            GameMenu.fieldPos = 0;
        }
        GameMenu.elapsedMs2 = GameMenu.elapsedTime;
        GameMenu.shotLimit = 70;
        // The thresholds 200 / 140 / 70 give rankIndex 0..3, and waveIndex is always 3 -
        // rankIndex.
        if (GameMenu.fieldPos >= 200) {
            GameMenu.rankIndex = 0;
            GameMenu.waveIndex = 3;
        } else if (GameMenu.fieldPos >= 140) {
            GameMenu.rankIndex = 1;
            GameMenu.waveIndex = 2;
        } else if (GameMenu.fieldPos >= 70) {
            GameMenu.rankIndex = 2;
            GameMenu.waveIndex = 1;
        } else {
            GameMenu.rankIndex = 3;
            GameMenu.waveIndex = 0;
        }

        // difficulty3 is copied before tryActivateTile so that it sees the new wave.
        GameMenu.difficulty3 = GameMenu.waveIndex;
        tryActivateTile(waveIndex);
    }

    public static void updateCharge() {
        // The cycle is: slide the bar to 150, then count 1000 ms. The first expiry plays sound 32,
        // refills the bar to 300 and enters state 1. The second expiry, in state 1, switches to
        // menu mode 1.
        if (chargeTimer >= 1000) {
            if (chargeState == 1) {
                setMenuMode(1);
            } else {
                playSound(32);
                chargeState = 1;
                chargeLimit = 300;
                chargeTimer = 0;
            }
        } else if (chargeLimit <= 150) {
            // Time accrues only once the bar has settled at 150.
            chargeTimer += GameCanvas.frameTime;
        } else {
            // slide the bar down to 150 at 300 units per second
            chargeLimit += -300 * GameCanvas.frameTime / 1000;
            if (chargeLimit < 150) {
                chargeLimit = 150;
            }
        }
    }

    public static void drawCharge() {
        int l = 0;
        if (sprites2[35] != null) {
            if (chargeState == 0) {
                // Frame 14 is the idle bar and 15 the charged bar. A non-zero bgIndex shifts both
                // by bgIndex * 5 + 3, so state 1 with bgIndex 2 draws frame 28.
                l += 14;
            } else {
                l += 15;
            }
            // offset by the type of bar
            if (bgIndex != 0) {
                l += (bgIndex * 5 + 3);
            }

            sprites2[35].drawFrame(GameCanvas.display, l, chargeBarX, chargeLimit, 0);
        }
    }

    public static void resetCharge() {
        chargeState = 0;
        chargeLimit = 300;
        chargeTimer = 0;
    }

    public static void updateActors() {
        // elapsedTime wraps by roundTime, which must be nonzero here too.
        applyTimedEvent(elapsedTime % roundTime);

        if (isWaiting()) {
            spinCount = 0;
            if ((activeEventIndex != 3) && (activeEventIndex != 4)) {
                // A failed pick leaves aimLocked true with dragOffsetY still at or below 0, so
                // picking is retried next frame. Events 3 and 4 never pick and stay waiting.
                aimLocked = !pickActorToMove();
            }
        } else if (aimLocked) {
            dragOffsetY -= GameCanvas.frameTime;
        } else {
            spinCount += GameCanvas.frameTime;
            // A negative keyBoss means no actor has been chosen yet.
            if (keyBoss < 0) {
                setPendingEvent(0);
            } else if (currentEvent == 0) {
                if (slots[keyBoss].getState() == 0) {
                    spinCount = 0;
                    setPendingEvent(shieldTime);
                }
            } else if (currentEvent == 1) {
                // An actor still in state 0 after 2000 ms of spin counts as finished, so the event
                // cannot stall.
                if (slots[keyBoss].getState() == 4 || slots[keyBoss].getState() == 3 || (spinCount > 2000 && slots[keyBoss].getState() == 0)) {
                    spinCount = 0;
                    setPendingEvent(elapsedTicks);
                }
            } else if (currentEvent == 2) {
                if (slots[keyBoss].getState() == 2 || slots[keyBoss].getState() == 3 || slots[keyBoss].getState() == 4 || (spinCount > 2000 && slots[keyBoss].getState() == 0)) {
                    spinCount = 0;
                    setPendingEvent(bossTime);
                }
            }
        }
    }

    public static boolean pickActorToMove() {
        int mActorCount;
        // Sized to slots.length, so neither pass can overflow it.
        int[] mActors = new int[slots.length];

        mActorCount = 0;
        for (int i = 0; i < slots.length; i++) {
            if (canAccess(i, true)) {
                mActors[mActorCount] = i;
                mActorCount++;
            }
        }

        // fall back to any available actor
        if (mActorCount <= 0) {
            for (int i = 0; i < slots.length; i++) {
                if (canAccess(i, false)) {
                    mActors[mActorCount] = i;
                    mActorCount++;
                }
            }
        }

        if (mActorCount > 0) {
            int mIndex = mActors[GameCanvas.randomInt(0, mActorCount)];
            int mWave = rollSpawn();
            slots[mIndex].setDifficulty(mWave);
            slots[mIndex].resetTimer(0);
            // keyAlt keeps the previous actor before keyBoss moves on.
            keyAlt = keyBoss;
            keyBoss = mIndex;
        } else {
            GameCanvas.log("stz actorCount<=0....:" + mActorCount);
            return false;
        }
        return true;
    }

    public static boolean isWaiting() {
        return aimLocked && dragOffsetY <= 0;
    }

    public static void activateSpawn() {
        // eventIds and candidates are parallel arrays. eventIterator must be below both lengths,
        // as nothing here checks it.
        int mIndex = eventIds[eventIterator];
        slots[mIndex].setDifficulty(candidates[eventIterator]);
        slots[mIndex].resetTimer(0);
        eventIterator++;
        bossSprite = mIndex;
    }

    public static boolean isIdle() {
        return hoverTimer <= 0;
    }

    public static void tickIdle() {
        if (hoverTimer > 0) {
            // This may overshoot below 0 by up to one frame. isIdle treats any value at or below 0
            // as idle.
            hoverTimer -= GameCanvas.frameTime;
        }
    }

    public static void flushSpawns() {
        if (leftSlots != null && leftSlotCount > 0) {
            // Only the first leftSlotCount rows hold data, so only they are sorted.
            sortByFirst(leftSlots, leftSlotCount);
        }

        if (rightSlots != null && rightSlotCount > 0) {
            sortByFirst(rightSlots, rightSlotCount);
        }
    }

    public static void updateExtras() {
        for (int i = 0; i < overlays.length; i++) {
            if (overlays[i] != null) {
                overlays[i].drawSelf();
            }
        }
    }

    public static void drawMap() {
        int i;

        if (spriteCount > 0) {
            // The viewport origin comes from the first cached sprite, frame 0.
            fontSize = fontCache[0].getOriginX(0);
            mapOriginY = fontCache[0].getOriginY(0);

            Sprite2.setViewport(
                    LayoutTables.centerX, LayoutTables.centerY,
                    fontSize, mapOriginY);

            for (i = 0; i < spriteCount; i++) {
                // A layer missing any of its four buffers is skipped rather than drawn.
                if ((BinFileArray[i] == null) || (audioBuffersAlt == null) || (audioBuffersAlt[i] == null) || cellData[i] == null) {
                    continue;
                }

                Sprite2.drawLayer(i, audioBuffersAlt[i], BinFileArray[i], cellData[i], fontCache[i], 0, 16, 1, 1);
            }

            boundX = Sprite2.getLayerX(0);
            boundY = Sprite2.getLayerY(0);
        } else {
            // no layers: fill the screen white
            Sprite2.setViewportSize(GameCanvas.getWidth(), GameCanvas.getHeight());
            Sprite2.fillBox(0,
                    30, 30,
                    GameCanvas.getWidth(),
                    GameCanvas.getHeight(),
                    0xFFFFFF);
            // Setting spriteCount to 1 makes the next call take the layer path, so the white fill
            // happens at most once per empty state.
            spriteCount = 1;
        }
    }

    public static void clearScreen() {
        Sprite2.clearArea(GameCanvas.display, 0, 0, 0xFFFFFFFF);
    }

    public static final short getCell(int layerN, int cellX, int cellY) {
        // Index order is layer, x, y, with no bounds check. queueText and queueToggle pass a fixed
        // column of 12 or 11 as y.
        return tileGrid[layerN][cellX][cellY];
    }

    public static void clearRefs() {
        imageBank = null;
        tileMap = null;
    }

    public static void drawMapLayers(Action actionObj) {
        int i;
        for (i = 0; i < flagTable.length; i++) {
            // One row is drawn per flagTable entry.
            drawTileRow(actionObj, i);
        }
    }

    public static void addSpawn(int posX, int posY, int dropItem, int dropQuantity) {
        if (dropItem == 3) {
            // A negative count is treated like an empty list and restarts at capacity 10.
            if (leftSlots == null || leftSlotCount < 0) {
                leftSlots = new int[10][4];
                leftSlotCount = 0;
            }
            // Full lists grow by 5. Old rows are shared, not copied, and since the list was full
            // the count equals the old length.
            if (leftSlotCount >= leftSlots.length) {
                int[][] mTmp = leftSlots;
                leftSlots = new int[mTmp.length + 5][4];
                for (int i = 0; i < mTmp.length; i++) {
                    leftSlots[i] = mTmp[i];
                }
                leftSlotCount = mTmp.length;
            }
            leftSlots[leftSlotCount][0] = posX;
            leftSlots[leftSlotCount][1] = posY;
            // Column 2 is never written here and stays 0 in new rows.
            leftSlots[leftSlotCount][3] = dropQuantity;
            leftSlotCount++;
        } else if (dropItem == 4) {
            if (rightSlots == null || rightSlotCount < 0) {
                rightSlots = new int[10][4];
                rightSlotCount = 0;
            }
            if (rightSlotCount >= rightSlots.length) {
                int[][] mTmp = rightSlots;
                rightSlots = new int[mTmp.length + 5][4];
                for (int i = 0; i < mTmp.length; i++) {
                    rightSlots[i] = mTmp[i];
                }
                rightSlotCount = mTmp.length;
            }
            rightSlots[rightSlotCount][0] = posX;
            rightSlots[rightSlotCount][1] = posY;
            rightSlots[rightSlotCount][3] = dropQuantity;
            rightSlotCount++;
        }
    }

    public static void addSlot(int x1, int y1, int x2, int y2, int collisionType) {
        if (collisionType == 2) {
            // Type 2 keeps a single box, and each call replaces it.
            playerPosition = new int[4];
            playerPosition[0] = x1;
            playerPosition[1] = y1;
            playerPosition[2] = x2;
            playerPosition[3] = y2;
        } else if (collisionType == 1) {
            if (slotsType1 == null) {
                slotsType1 = new int[30][4];
                count1 = 0;
            } else if (count1 >= slotsType1.length) {
                count1 = slotsType1.length;
                int[][] mTmp = slotsType1;
                slotsType1 = new int[count1 + 30][4];
                for (int i = 0; i < count1; i++) {
                    slotsType1[i] = mTmp[i];
                }
            }
            slotsType1[count1][0] = x1;
            slotsType1[count1][1] = y1;
            slotsType1[count1][2] = x2;
            slotsType1[count1][3] = y2;
            count1++;
        } else if (collisionType == 3) {
            if (obstacleBoxes == null) {
                obstacleBoxes = new int[30][5];
                obstacleCount = 0;
            } else if (obstacleCount >= obstacleBoxes.length) {
                obstacleCount = obstacleBoxes.length;
                int[][] mTmp = obstacleBoxes;
                obstacleBoxes = new int[obstacleCount + 30][4];
                for (int i = 0; i < obstacleCount; i++) {
                    obstacleBoxes[i] = mTmp[i];
                }
            }
            // Only columns 0..3 are written for obstacle boxes.
            obstacleBoxes[obstacleCount][0] = x1;
            obstacleBoxes[obstacleCount][1] = y1;
            obstacleBoxes[obstacleCount][2] = x2;
            obstacleBoxes[obstacleCount][3] = y2;
            obstacleCount++;
        }
    }

    public static void queueText(int mapID, int cellID, String str) {
        short val = getCell(mapID, cellID, 12);

        // bonusCount5 rises once per buildMenuPage call, so this fires on exactly one frame per
        // stored value.
        if (bonusCount5 == (val + 1))// 1 frame delay
        {
            playSound(33);
            int[] pos = getLabelPos(mapID, cellID, str);
            linkPair(pos[0], pos[1]);
        }
    }

    public static void queueToggle(int mapID, int cellID, boolean visible) {
        short val = getCell(mapID, cellID, 11);

        if (bonusCount5 == (val + 1))// 1 frame delay
        {
            playSound(33);
            int[] pos = getRectCenter(mapID, cellID, visible);
            linkPairOff(pos[0], pos[1]);
        }
    }

    public static void addExtraActor(GameObject obj) {
        // Created lazily with 30 slots. The first null slot is reused before any growth.
        if (overlays == null) {
            overlays = new GameObject[30];
        }
        for (int i = 0; i < overlays.length; i++) {
            if (overlays[i] != null) {
                continue;
            } else {
                overlays[i] = obj;
                return;
            }
        }

        // no free slot: grow the array by 15
        GameObject[] mTmp = overlays;
        // When no slot is free, the array grows by 15 and the new object takes the first new slot.
        overlays = new GameObject[mTmp.length + 15];
        for (int i = 0; i < mTmp.length; i++) {
            overlays[i] = mTmp[i];
        }
        overlays[mTmp.length] = obj;
    }

    public static void setSoundEnabled(boolean state) {
        paused = state;
    }

    public static boolean fitsLevel(int difficulty, int player) {
        // The limit is inclusive: a player equal to pageOrder[difficulty] still fits.
        return player <= pageOrder[difficulty];
    }

    public static int findUnlockedSlot() {
        for (int k = 0; k < 6; k++) {
            // Returns the first of six columns in the current row with gridA at least 3 and
            // bestTable below 3, or -1 if none.
            if (gridA[cursorRow][k] >= 3 && bestTable[cursorRow][k] < 3) {
                return k;
            }
        }
        return -1;
    }

    public static void updateMainMenu() {
        // While no timer runs, input only picks a choice. The choice is applied once the short
        // timer started on action has stopped.
        if (!isTimerRunning()) {
            if (isTutorial) {
                // The tutorial forces choice 332 without waiting for input.
                menuChoice = 332;
                startShortTimer();
                playSound(15);
            } else {
                menuChoice = -1;
                cursorCol2 = -1;
                int nextMenu = findNextFlag(8, 331, 332);
                if (nextMenu != -1) {
                    menuChoice = nextMenu;
                    if (GameCanvas.isActionPressed()) {
                        startShortTimer();
                        playSound(15);
                    }
                }
            }
        } else {
            tickTimer();

            if (isTimerStopped()) {
                if (menuChoice == 331) {
                    enterStateFlags(7, false, false);
                    hasBonus = false;
                } else if (menuChoice == 332) {
                    hasBonus = false;
                    setReturnState(0);
                }
            }
        }
    }

    public static void updateOptionsMenu() {
        if (!isTimerRunning()) {
            if (isTutorial) {
                lastAction = 26;

                startShortTimer();
                playSound(15);
            } else {
                lastAction = -1;
                lastAction = findNextFlag(7, 25, 26);

                if (lastAction != -1) {
                    if (GameCanvas.isActionPressed()) {
                        playSound(15);
                        startShortTimer();
                    }
                }
            }
        } else {
            tickTimer();

            if (isTimerStopped()) {
                // The timer is stopped so that the chosen action runs only once.
                stopTimer();

                switch (lastAction) {
                    case 25:
                        setBonusCount(0);
                        enterStateFlags(5, false, true);
                        showMenu(0);
                        break;
                    case 26:
                        lastFrame = 0;
                        break;
                    default:
                        break;
                }
                lastAction = -1;
            }
        }
    }

    public static void drawOptionsMenu() {
        for (int i = 24; i <= 26; i++) {
            // Cells 24 to 26 are drawn inclusive, and the active one blinks.
            drawCell(GameCanvas.display, 7, i, shouldBlink(lastAction == i));
        }
        if (0 >= 0 && 28 >= 0) {
            String name = getString(28, 0);
            showItemText(GameCanvas.display, name, 7, 23);
        }
    }

    public static void onPause() {
    }

    public static void resetIdleCounter() {
        idleCounter = 0;
    }

    public static void updateActionMenu() {
        if (!isTimerRunning()) {
            if (isTutorial) {
                menuChoice = 1;
                startShortTimer();
                playSound(15);
            } else {
                boolean bonusLocked = bonusUnlocked;
                menuChoice = -1;
                cursorCol2 = -1;

                // True on either back or action; it gates picking a level cell when no button is
                // under the pointer.
                boolean noEnabledQuests = GameCanvas.isBackPressed() || GameCanvas.isActionPressed();

                // Buttons 1 and 2 take precedence. In lastFrame 4 only the dialog buttons 331 and
                // 332 are considered.
                int nextMenu = findNextFlag(8, 1, 2);
                if (nextMenu != -1 && GameCanvas.isActionPressed()) {
                    bonusUnlocked = false;
                } else if (lastFrame == 4) {
                    nextMenu = findNextFlag(8, 331, 332);
                } else if (noEnabledQuests && nextMenu == -1) {
                    int closestSlot = findActorSlot();
                    cursorCol2 = closestSlot;

                    if (cursorCol2 >= 0) {
                        nextMenu = cellIds[cursorCol2];

                        // a second press while the marker is open closes it
                        if (bonusUnlocked) {
                            cursorCol2 = -1;
                            if (GameCanvas.isActionPressed()) {
                                bonusUnlocked = false;
                                nextMenu = -1;
                            } else {
                                nextMenu = -1;
                            }
                        } else if (isLevelUnlocked(cursorCol2) && GameCanvas.isActionPressed()) {
                            bonusUnlocked = false;
                        } else if (GameCanvas.isActionPressed()) {
                            playSound(34);

                            bonusUnlocked = true;
                            cursorTarget = closestSlot;

                            cursorSprite.setFrameRange(1, 1);
                            int[] pos = getRectCenter(8, cellIds[closestSlot], false);
                            cursorSprite.moveTo(pos[0], pos[1]);
                        }
                    } else if (GameCanvas.isActionPressed()) {
                        if (!bonusUnlocked) {
                        }
                        bonusUnlocked = false;
                    }
                }

                if (nextMenu != -1) {
                    menuChoice = nextMenu;
                    if (GameCanvas.isActionPressed()) {
                        startShortTimer();

                        // Sound 15 plays for every confirmed choice except an unlocked level cell.
                        if ((cursorCol2 < 0) || (nextMenu != cellIds[cursorCol2])
                                || (!isLevelUnlocked(cursorCol2))) {
                            playSound(15);
                        }
                    }
                }
            }
        } else {
            tickTimer();

            if (isTimerStopped()) {
                // Without hasBonus, button 1 enters state 7, button 2 opens the options overlay
                // (lastFrame 5), and an unlocked level runs its tile action.
                if (!hasBonus) {
                    if (menuChoice == 1) {
                        enterStateFlags(7, false, false);
                    } else if (menuChoice == 2) {
                        lastFrame = 5;
                        menuChoice = -1;
                    } else if (cursorCol2 >= 0 && isLevelUnlocked(cursorCol2)) {
                        runTileAction(cursorCol2);
                        menuChoice = -1;
                    }
                } else {
                    if (menuChoice == 331) {
                        enterStateFlags(7, false, false);
                        hasBonus = false;
                    } else if (menuChoice == 332) {
                        hasBonus = false;
                    }
                }
            }
        }
    }

    public static void drawActionMenu() {
        int j;

        // The static background is drawn into the offscreen buffer only when lastState is 1. Later
        // frames just blit it.
        if (lastState == 1) {
            swapToOffscreen();
            drawSprite(8, 0);
            drawSprite(8, ACTION_BACK);
            restoreGraphics();
            lastState = 0;
        }

        drawOffscreen();

        for (j = 0; j < cellIds.length; j++) {
            if (isUnitUnlocked(j)) {
                if (isBubbleOn(j)) {
                    drawBubble(j);
                    drawItemSlot(j);
                }
            }
        }
        drawActorSlots();

        // locks on the remaining levels
        for (j = 0; j < cellIds.length; j++) {
            if (!isUnitUnlocked(j)) {
                if (cursorSprite != null && cursorTarget == j) {
                    cursorSprite.flashTarget();
                } else if (cursorCol2 == j) {
                    // translucent lock on the hovered level
                    GameCanvas.beginGroup(13);
                    GameCanvas.setAlphaLevel(13, 1, 120);
                    int[] pos = getRectCenter(8, cellIds[j], true);
                    // Lock sprite 324 is repositioned to each locked cell's center before it is
                    // drawn.
                    setTile(8, 324, 2, pos[0]);
                    setTile(8, 324, 3, pos[1]);
                    drawSprite(8, 324);
                    GameCanvas.endGroup(13);
                } else {
                    int[] pos = getRectCenter(8, cellIds[j], true);
                    setTile(8, 324, 2, pos[0]);
                    setTile(8, 324, 3, pos[1]);
                    drawSprite(8, 324);
                }
            }
        }
        drawEffects();

        drawText(GameCanvas.display, getStageLabel(), 8, 3);

        // lastFrame 3, 4 and 5 are overlay states that hide buttons 1 and 2.
        if (lastFrame != 3 && lastFrame != 5 && lastFrame != 4) {
            drawCell(GameCanvas.display, 8, 2, shouldBlink(menuChoice == 2));
        }
        drawSprite(8, 335);
        drawSprite(8, 336);

        drawText(GameCanvas.display, formatSlotScore(cursorRow), 8, 337);

        if (bonusUnlocked) {
            drawSprite(8, 325);
            drawFrame(8, 326);
            advanceCellTimer(8, 334);
            drawSprite(8, 334);
        } else if (lastFrame == 4) {
            drawSprite(8, 330);
            drawFrame(8, 333);
            drawCell(GameCanvas.display, 8, 331, shouldBlink(menuChoice == 331));
            drawCell(GameCanvas.display, 8, 332, shouldBlink(menuChoice == 332));
        } else if (lastFrame == 5) {
            drawOptionsMenu();
        } else {
            if (lastFrame == 3) {
                drawSprite(8, 327);
                drawFrame(8, 328);
                drawSprite(8, 329);
            }
            // The cursorCol2 < 6 check keeps the arrow to the first six level cells.
            if (cursorCol2 >= 0 && cursorCol2 < 6 && isLevelUnlocked(cursorCol2)
                    && shouldBlink(menuChoice == cellIds[cursorCol2])) {
                // arrow beside the hovered level
                int[] pos = getRectCenter(8, cellIds[cursorCol2], false);
                // The arrow sits 81 px left of and 1 px below the level's center.
                setTile(8, 11, 2, pos[0] - 81);
                setTile(8, 11, 3, pos[1] + 1);
                drawSprite(8, 11);
            }
        }

        if (lastFrame != 3 && lastFrame != 5 && lastFrame != 4) {
            drawCell(GameCanvas.display, 8, 1, shouldBlink(menuChoice == 1));
        }

        showUnitsInRange(16);
    }

    public static void drawActorSlots() {
        boolean shouldDraw;
        int i, k;

        // This walks the cells strictly between firstTileIndex and lastTileIndex. cellIds must be
        // ascending for k to match each level in turn.
        i = firstTileIndex + 1;
        k = 0;
        for (; i < lastTileIndex; i++) {
            // the cell is a level cell when it is the next entry of cellIds
            shouldDraw = (k >= 0 && k < cellIds.length) ? (i == cellIds[k]) : false;

            if (shouldDraw) {
                int index = k;
                k++;
                if (isUnitUnlocked(index)) {
                    drawSprite(8, cellIds[index]);
                } else if (prevState2 == 1) {
                    swapToOffscreen();
                    drawCell(GameCanvas.display, 8, cellIds[index], true);
                    restoreGraphics();
                }
            } else if (prevState2 == 1) {
                swapToOffscreen();
                drawSprite(8, i);
                restoreGraphics();
            }
        }

        prevState2 = 0;
        for (k = 0; k < cellIds.length; k++) {
        }
    }

    public static int getStageOrder() {
        return getIconResId(cursorRow);
    }

    public static String getStageLabel() {
        return getString(getStageOrder(), 1);
    }

    public static void updateActorQueue() {
        if (!isTutorial) {
            if (!hasTarget) {
                idleCounter += GameCanvas.frameTime;

                // Each reveal subtracts 800 but triggers above 300, so the first cell appears
                // after about 300 ms and later ones about 800 ms apart. A counter at 310 drops to
                // -490 and needs 790 ms more.
                while (idleCounter > 300) {
                    int inCell = indexOfFirstFlag(cursorRow);
                    // With no flagged cell left, the sequence ends and waits for the effects to
                    // finish before leaving.
                    if (inCell < 0) {
                        hasTarget = true;
                        markExit();
                        return;
                    }
                    copyCellState(8, cellIds[inCell]);
                    idleCounter -= 800;

                    // Clearing the flag makes indexOfFirstFlag move to the next cell.
                    rowFlags[cursorRow][inCell] = false;

                    int[] pos = getRectCenter(8, cellIds[inCell], false);
                    setupSprites(inCell, pos[0], pos[1]);
                    playSound(14);
                }
                return;
            }

            if (allEffectsIdle()) {
                // The return state depends on hasBonus: state 4 when it is set, otherwise state 0
                // after marking the exit.
                if (hasBonus) {
                    setReturnState(4);
                    hasTarget = false;
                } else {
                    markExit();
                    setReturnState(0);
                    hasTarget = false;
                }
            }
        }
    }

    public static int findActorSlot() {
        int i;
        for (i = 0; i < cellIds.length; i++) {
            // Returns the first level whose cell is visible in map 8, or -1.
            if (isCellVisible(8, cellIds[i])) {
                return i;
            }
        }
        return -1;
    }
}
