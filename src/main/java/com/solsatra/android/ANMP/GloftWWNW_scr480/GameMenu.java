package com.solsatra.android.ANMP.GloftWWNW_scr480;

import java.util.Vector;

// Static game state, index mapping helpers, and the drop-animation and cell-marking routines for the board.
public class GameMenu extends GameCanvas
{
    public static String lastError = "noerror";
    static byte[][] audioBuffersAlt = new byte[5][4];
    static byte[][] cellData = new byte[5][];
    static Sprite[] fontCache = new Sprite[5];
    public static int fontSize = 0;
    public static int mapOriginY = 0;
    public static int spriteCount = 0;
    public static Sprite fontMain = null;
    public static Sprite fontBold = null;
    public static Sprite backSprite = null;
    public static Sprite fontTiny = null;
    public static Sprite fontLarge = null;
    /**
     * Integer division truncates, so at 30 frames per second this is 33, not 33.3.
     */
    public static final int tileSize = 1000 / GameConfig.framesPerSecond; // time in milliseconds for each frame
    public static int[] cellSizes = new int[2];
    public static int[] boundsTmp = new int[4];
    static int fixedDelay = -9999;
    public static int holdTicks = 0;
    public static int fadeTicks = 0;
    public static int cameraX = 0;
    public static int cameraY = 0;
    public static int cameraOffsetX = 0;
    public static int cameraOffsetY = 0;
    private static int orderBase = 0;
    private static int orderLimit = 0;
    private static boolean isOverlayShown = false;
    public static int[] scoreX = new int[4];
    public static int[] moveOrder = new int[4];
    public static int[] columnHeights = null;
    public static boolean[][] cellFlags = new boolean[7][12];
    public static int cursorIndex = -1;
    public static int introCounter = 3000;
    public static GameObject selectedObject = null;
    public static GameObject hoverObject = null;
    public static GameObject targetObject = null;
    public static Vector activeObjects = new Vector();
    public static Vector pendingObjects = new Vector();
    public static Vector removedObjects = new Vector();
    public static Vector effectObjects = new Vector();
    public static Vector spawnObjects = new Vector();
    public static Vector dropObjects = new Vector();
    public static Vector bonusObjects = new Vector();
    public static Vector hintObjects = new Vector();
    public static int flashCount = 0;
    public static int comboCount = 0;
    public static boolean hasFocus = false;
    public static boolean hasPendingEvents = false;
    public static Vector markedObjects = new Vector();
    public static Vector linkedObjects = new Vector();
    public static GameObject markedObject = null;
    public static boolean exiting = false;
    public static GameObject linkedObject = null;
    public static Vector chainObjects = new Vector();
    public static boolean isFadeIn = false;
    public static boolean isFadeOut = false;
    public static Sprite2 hudSprite = null;
    public static Sprite2 hudBar = null;
    public static Sprite2 barSprite = null;
    public static boolean hudVisible = false;
    public static boolean hudDone = false;
    public static int fadeMask = 0;
    public static int fadeTime = 0;
    public static boolean isCharging = false;
    public static boolean flag = false;
    public static int dpadX = 0;
    public static int dpadY = 2;
    public static int dimX = 0;
    public static int dimY = 0;
    public static boolean forceTick = false;
    public static Sprite2 helperBall = null;
    public static int helperCount = 0;
    public static boolean blinkFlag = false;
    public static int blinkCount = 0;
    public static int comboMax = 0;
    public static Sprite2 selectSprite = null;
    public static boolean shieldReady = false;
    public static boolean bossDefeated = false;
    public static int bossHealth = 10;
    public static Sprite2 bossBall = null;
    public static boolean bossMoving = false;
    public static boolean bossVisible = false;
    public static int bossTimer = 0;
    public static boolean bossPhase = false;
    public static int alphaLevel2 = 0;
    public static int blinkTimer = 0;
    public static int dialogWidth = 0;
    public static int cameraReset = 0;
    public static int comboCount2 = 0;
    public static int dropCount = 0;
    public static boolean isReady = false;
    public static Sprite2 enemySprite = null;
    public static Vector eventQueue = new Vector();
    public static Vector mapList = new Vector();
    public static int mapIndex = 0;
    public static int worldCursor = 0;
    public static int stageCursor = 0;
    public static int mapCount = 0;
    public static int animFrame = 1;
    public static int hudRow = 0;
    public static int energy2 = 0;
    public static int columnCount = 0;
    public static int enemyCount = 0;
    public static int lineSpan = 0;
    public static int enemyIndex = 0;
    public static String[] labelTable = null;
    public static int[] labelIds = null;
    public static int lineCount = 0;
    public static int lineIndex = 0;
    public static int offsetX = 0;
    public static int focusIndex4 = 0;
    public static int fadeTime2 = 0;
    public static int fadeIndex = 0;
    public static int gridStartX = 0;
    public static int bannerX = 0;
    public static int bannerY = 0;
    public static boolean isPressed = false;
    public static int pressTicks = 0;
    public static boolean isSearchMode = false;
    public static boolean isSearchDone = false;
    public static Sprite2 rightPanel = null;
    public static int searchIndex = 0;
    public static int searchTotal = 0;
    public static int zeroA = 0;
    public static int zeroB = 0;
    public static int hudPad = 0;
    public static int levelStep = 0;
    public static int hudGap = 0;
    public static int stepCount = 0;
    public static int bounceX = 0;
    public static int bounceY = 0;
    public static Sprite2 leftButton = null;
    public static Sprite2 boardSprite = null;
    public static int dialogX = 0;
    public static int dialogY = 0;
    public static boolean dialogOpen = false;
    public static int chosenAction = -1;
    public static boolean isPlayerDead = false;
    public static boolean isFacingLeft = false;
    public static int downStep = 0;
    public static int recoverTimer = 0;
    public static int leftOffset = 0;
    public static int rightOffset = 0;
    public static int lives = 0;
    public static Sprite2 leftArrow = null;
    public static Sprite2 rightArrow = null;
    public static GameObject rootNode = null;
    public static int gcTimer = 0;
    public static GameObject[][] cellGrid = null;
    public static Vector decorList = null;
    public static int dragX = 0;
    public static int dragY = 0;
    public static Sprite2 dragBall = null;
    public static Sprite2 dragTarget = null;
    public static Sprite2 actorSprite = null;
    public static Sprite2 aimBall = null;
    public static Sprite2 dragSprite = null;
    public static Sprite2 cursorFrameSprite = null;
    public static Vector moveQueue = null;
    public static boolean gridDirty = false;
    public static boolean cancelled = false;
    public static boolean gridLocked = false;
    public static boolean gridDone = false;
    public static boolean blocked = false;
    public static boolean dragDone = false;
    public static boolean bringBack = false;
    public static boolean muted = false;
    public static boolean released = false;
    public static int bonusTimer3 = 0;
    public static int moveFromX = 0;
    public static int endX = 0;
    public static int endY = 0;
    public static int gridSize = 0;
    public static int dragSpeed = 0;
    public static int dragElapsed = 0;
    public static int saveState = 0;
    private static int pollTicks = 0;
    static boolean toggleFlag = false;
    public static boolean[] levelLocked = new boolean[7];
    public static int panelX = 0;
    public static int panelY = 80;
    public static int frameIndex = LayoutTables.centerX;
    public static int lockedLevel = 180;
    public static int lastMode = 1;
    public static int lastAction = -1;
    public static int lastIndex = -1;
    public static int[] effectTypes = new int[10];
    public static int[] effectX = new int[10];
    public static int[] effectY = new int[10];
    public static byte stageByte = -1;
    public static int stageStep = 1;
    static int lastCount = 0;
    static int scriptCount = 0;
    public static byte[] saveData = new byte[1];
    public static byte[] byteTable2 = null;
    public static byte[] saveData2= null;
    public static byte[] backupData = null;
    public static boolean langChosen = false;
    public static boolean canPlay = true;
    public static boolean canResume = true;
    public static int netState = 1;
    public static Sprite2 mainSprite = null;
    public static Sprite2 menuPanelB = null;
    public static int phaseTicks = 0;
    public static boolean menuLocked = false;
    static Sprite2[][] spriteGrid = null;
    static int spriteRows = 0;
    static int[][] itemData = new int[3750][13];
    static int[] itemStates = new int[3750];
    static int[][] flagTable = new int[50][11];
    static int[] enemyTimers = new int[50];
    static int[] enemyTargets = new int[50];
    public static int[] slotModes = new int[50];
    public static int[] slotStatus = new int[50];
    static int spawnedCount = 0;
    static int spawnLimit = 0;
    public static int[] activeAttackIds = new int[4];
    public static int activeSlot = -1;
    public static int pendingSlot = -1;
    public static boolean hasSaved = false;
    static boolean keyHandled = false;
    public static boolean isAudioOn = false;
    public static boolean skipNext = false;
    final static int gameMode2 = LayoutTables.halfCenterX;
    final static byte[] levelCosts = {1, 1, 1, 1, 1, 1, 1};
    final static int[][] flagRanges = {{-1}, {-1}, {-1}, {-1}, {-1}, {-1}, {-1}};

    public static short pressedKey = -1;

    public static byte pendingFlag = 0;

    static {
        flagByteA = 1;
        dirtyCount = 0;
        flagByteC = 0;
        orderA = null;
        orderB = null;
        orderC = null;
        orderD = null;
        sortedIndices = null;
        lastState = 0;
        phaseByte2 = 0;
        nextState2 = 0;
        stateTimer = 0;
        prevState2 = 0;
        dialogResult2 = 0;
        byteFlag = 0;
        quitCode = 0;
        reuseStream = false;
        bgIndex = -1;
        altLayout = false;
        langMenuNeeded = false;
        langMenuTouched = false;
    }

    public GameMenu(Object resourceScript, Object resourceImage){
        super(resourceScript, resourceImage);

        resetState();
    }

    /**
     * Replaces itemIds with a new 20-slot array and moves focus back to 0.
     */
    public static void resetStack() { itemIds = new int[20]; focusIndex = 0; }
    /**
     * Returns false when flagsArray is empty or no entry is set.
     */
    public static boolean hasQueuedItems() { for (int i = 0; i < flagsArray.length; ++i) { if (flagsArray[i]) return true; } return false; }
    public static boolean hasSelectedButton() { for (int i = 0; i < buttonVisible.length; ++i) { if (buttonVisible[i]) return true; } return false; }
    public static int getCurrent() { return pageOrder[bonusRow]; }
    /**
     * Returns -1 when no button is visible or the array is empty.
     */
    public static int indexOfFirstSelected() { for (int i = 0; i < buttonVisible.length; ++i) { if (buttonVisible[i]) return i; } return -1; }
    /**
     * Row-major index into saveBuffer; with boardCols 7, column 2 of row 3 gives 3 * 7 + 2 = 23.
     */
    private static int toTileIndex(int col, int row) { return row * boardCols + col; }
    /**
     * Adds one to layoutCount for each type-6 cell stacked directly above (col, row), stopping at
     * the first other type or the board edge. It only adds, so layoutCount must be 0 before the
     * first call, and recursion depth equals the stack height.
     */
    private static void expandLeft(int col, int row)
    {
        if (inBounds(col, row - 1) && cellGrid[col][row - 1].type == 6) {
            ++layoutCount;
            expandLeft(col, row - 1);
        }
    }

    // Handles the two-choice confirmation menu (94 resets the saved progress, 95 leaves).
    public static void updateConfirmMenu()
    {
        // In demo mode 95 is picked with no input. Otherwise the chosen action runs only after the
        // short timer started on select has stopped, so the sound plays before the action.
        if (!isTimerRunning()) {
            if (isDemo) {
                menuChoice = 95;
                startShortTimer();
                playSound(15);
            } else {
                // Reset on every idle frame, so menuChoice stays -1 whenever findNextFlag returns
                // -1.
                menuChoice = -1;
                int choice = findNextFlag(4, 94, 95);
                if (choice != -1) {
                    menuChoice = choice;
                    if (GameCanvas.isSelectPressed()) {
                        startShortTimer();
                        playSound(15);
                    }
                }
            }
        } else {
            tickTimer();
            if (isTimerStopped()) {
                stopTimer();
                if (menuChoice == 94) {
                    deleteRecord();
                    resetSlots();
                    resetFlags();
                    enterStateFlags(14, false, false);
                    isTutorial = false;
                } else if (menuChoice == 95) {
                    setScreenState2(1);
                }
                // Cleared after either action, so the next pass starts with no choice.
                menuChoice = -1;
            }
        }
    }

    // Animates a falling column of blocks; once it reaches the next row it either keeps falling or settles.
    private static void updateDrop(int col, int row)
    {
        int x = col * 75;
        saveState += GameCanvas.frameDelta;
        // Pixel y of the stack's lead block. Grid rows are drawn two rows (150 px) lower, and the
        // fall distance is saveState times the speed over 1000, with the speed growing by 200 for
        // every row already fallen. With dragSpeed 300 after one row (layoutFlag 1), a saveState
        // of 150 gives 150 * 500 / 1000 = 75 px, one full row.
        int y = (row + 2) * 75 + saveState * (dragSpeed + layoutFlag * 200) / 1000;
        // While the lead block is still above the next row it is only drawn, and grid cells and
        // saveBuffer stay unchanged this frame.
        if (y < (row + 2 + 1) * 75) {
            int screenY = y - cameraY;
            // Draws layoutCount + 1 blocks, each 75 px above the last, so the counted stack moves
            // as one piece.
            for (int i = 0; i <= layoutCount; i++) {
                sprites2[4].paintFrame(GameCanvas.graphics, 0, x - cameraX, screenY - i * 75, 0);
            }
        } else {
            int nextRow = row + 1;
            // Every stack cell is written as settled (type 6, occupied) before the cell below is
            // tested; if the fall goes on, only the lead cell is switched back to falling.
            for (int i = 0; i <= layoutCount; i++) {
                cellGrid[col][nextRow - i].highlighted = false;
                cellGrid[col][nextRow - i].type = 6;
                cellGrid[col][nextRow - i].isFalling = false;
                cellGrid[col][nextRow - i].occupancy = 1;
                saveBuffer[toTileIndex(col, nextRow - i)] = 1;
            }
            // With no row below nextRow the stack is on the bottom edge, so it lands.
            if (inBounds(col, nextRow + 1)) {
                if (cellGrid[col][nextRow + 1].occupancy == 0) {
                    cellGrid[col][nextRow].type = 8;
                    cellGrid[col][nextRow].isFalling = true;
                    cellGrid[col][nextRow].occupancy = 0;
                    saveBuffer[toTileIndex(col, nextRow)] = 0;
                    // saveState goes back to 0 so the recursive call draws the stack exactly at
                    // nextRow this frame, with no skipped frame between rows.
                    saveState = 0;
                    // hintPair holds the lead cell's column at element 0 and its row at element 1,
                    // so it must already have at least two elements.
                    hintPair.setElementAt(new Integer(col), 0);
                    hintPair.setElementAt(new Integer(nextRow), 1);
                    // Each further row fallen adds 200 to the speed, so the drop speeds up the
                    // longer it falls.
                    layoutFlag++;
                    // Because saveState is 0 the call only draws and returns, so recursion goes
                    // one level per row crossed.
                    updateDrop(col, nextRow);
                } else {
                    for (int i = 0; i <= layoutCount; i++) {
                        cellGrid[col][nextRow - i].highlighted = false;
                        cellGrid[col][nextRow - i].type = 6;
                        cellGrid[col][nextRow - i].isFalling = false;
                        cellGrid[col][nextRow - i].occupancy = 1;
                        saveBuffer[toTileIndex(col, nextRow - i)] = 1;
                    }
                    for (int i = 0; i <= layoutCount; i++) {
                        drawSprite(cellGrid[col][nextRow - i]);
                    }
                    // Landing zeroes the timer, the speed step and the stack count, so the next
                    // drop starts from rest and expandLeft counts again from zero.
                    saveState = 0;
                    pathDepth = 0;
                    confirming = true;
                    layoutFlag = 0;
                    dragging2 = false;
                    playSound(22);
                    layoutCount = 0;
                }
            } else {
                for (int i = 0; i <= layoutCount; i++) {
                    cellGrid[col][nextRow - i].highlighted = false;
                    cellGrid[col][nextRow - i].type = 6;
                    cellGrid[col][nextRow - i].isFalling = false;
                    cellGrid[col][nextRow - i].occupancy = 1;
                    saveBuffer[toTileIndex(col, nextRow - i)] = 1;
                }
                for (int i = 0; i <= layoutCount; i++) {
                    drawSprite(cellGrid[col][nextRow - i]);
                }
                saveState = 0;
                pathDepth = 0;
                confirming = true;
                layoutFlag = 0;
                dragging2 = false;
                playSound(22);
                layoutCount = 0;
            }
        }
    }

    // Same as updateDrop, but records the landing cell and clears the left-move flag when done.
    private static void updateDropChain(int col, int row)
    {
        int x = col * 75;
        saveState += GameCanvas.frameDelta;
        int y = (row + 2) * 75 + saveState * (dragSpeed + layoutFlag * 200) / 1000;
        if (y < (row + 2 + 1) * 75) {
            int screenY = y - cameraY;
            for (int i = 0; i <= layoutCount; i++) {
                sprites2[4].paintFrame(GameCanvas.graphics, 0, x - cameraX, screenY - i * 75, 0);
            }
        } else {
            // Unlike updateDrop, stack cells are written as settled only on landing, and the
            // landing cell is left in hintPair.
            int nextRow = row + 1;
            if (inBounds(col, nextRow + 1)) {
                if (cellGrid[col][nextRow + 1].occupancy == 0) {
                    cellGrid[col][nextRow].type = 8;
                    cellGrid[col][nextRow].isFalling = true;
                    cellGrid[col][nextRow].occupancy = 0;
                    saveBuffer[toTileIndex(col, nextRow)] = 0;
                    saveState = 0;
                    hintPair.setElementAt(new Integer(col), 0);
                    hintPair.setElementAt(new Integer(nextRow), 1);
                    layoutFlag++;
                    updateDropChain(col, nextRow);
                } else {
                    for (int i = 0; i <= layoutCount; i++) {
                        cellGrid[col][nextRow - i].highlighted = false;
                        cellGrid[col][nextRow - i].type = 6;
                        cellGrid[col][nextRow - i].isFalling = false;
                        cellGrid[col][nextRow - i].occupancy = 1;
                        saveBuffer[toTileIndex(col, nextRow - i)] = 1;
                    }
                    hintPair.setElementAt(new Integer(col), 0);
                    hintPair.setElementAt(new Integer(nextRow), 1);
                    for (int i = 0; i <= layoutCount; i++) {
                        drawSprite(cellGrid[col][nextRow - i]);
                    }
                    saveState = 0;
                    hasLeftMove = false;
                    confirming = true;
                    layoutFlag = 0;
                    layoutCount = 0;
                    playSound(22);
                }
            } else {
                for (int i = 0; i <= layoutCount; i++) {
                    cellGrid[col][nextRow - i].highlighted = false;
                    cellGrid[col][nextRow - i].type = 6;
                    cellGrid[col][nextRow - i].isFalling = false;
                    cellGrid[col][nextRow - i].occupancy = 1;
                    saveBuffer[toTileIndex(col, nextRow - i)] = 1;
                }
                hintPair.setElementAt(new Integer(col), 0);
                hintPair.setElementAt(new Integer(nextRow), 1);
                for (int i = 0; i <= layoutCount; i++) {
                    drawSprite(cellGrid[col][nextRow - i]);
                }
                saveState = 0;
                hasLeftMove = false;
                confirming = true;
                layoutFlag = 0;
                layoutCount = 0;
                playSound(22);
            }
        }
    }

    /**
     * Takes row in the same two-row-shifted frame as the drop drawing, so the grid row is row - 2.
     * Clears collidable on that cell and on all eight neighbours that lie on the board. A
     * neighbour that was collidable also gets flagN, and any type-6 neighbour is marked occupied
     * in saveBuffer whether it was collidable or not.
     */
    public static void clearAdjacentMarks(int col, int row)
    {
        // The centre cell has no bounds check, so (col, row - 2) must lie on the board; it never
        // gets flagN.
        cellGrid[col][row - 2].collidable = false;
        if (inBounds(col, row - 2 - 1)) {
            if (cellGrid[col][row - 2 - 1].collidable) {
                cellGrid[col][row - 2 - 1].collidable = false;
                cellGrid[col][row - 2 - 1].flagN = true;
            }
            if (cellGrid[col][row - 2 - 1].type == 6) {
                saveBuffer[toTileIndex(col, row - 2 - 1)] = 1;
            }
        }
        if (inBounds(col, row - 2 + 1)) {
            if (cellGrid[col][row - 2 + 1].collidable) {
                cellGrid[col][row - 2 + 1].collidable = false;
                cellGrid[col][row - 2 + 1].flagN = true;
            }
            if (cellGrid[col][row - 2 + 1].type == 6) {
                saveBuffer[toTileIndex(col, row - 2 + 1)] = 1;
            }
        }
        if (inBounds(col - 1, row - 2)) {
            if (cellGrid[col - 1][row - 2].collidable) {
                cellGrid[col - 1][row - 2].collidable = false;
                cellGrid[col - 1][row - 2].flagN = true;
            }
            if (cellGrid[col - 1][row - 2].type == 6) {
                saveBuffer[toTileIndex(col - 1, row - 2)] = 1;
            }
        }
        if (inBounds(col + 1, row - 2)) {
            if (cellGrid[col + 1][row - 2].collidable) {
                cellGrid[col + 1][row - 2].collidable = false;
                cellGrid[col + 1][row - 2].flagN = true;
            }
            if (cellGrid[col + 1][row - 2].type == 6) {
                saveBuffer[toTileIndex(col + 1, row - 2)] = 1;
            }
        }
        if (inBounds(col - 1, row - 2 - 1)) {
            if (cellGrid[col - 1][row - 2 - 1].collidable) {
                cellGrid[col - 1][row - 2 - 1].collidable = false;
                cellGrid[col - 1][row - 2 - 1].flagN = true;
            }
            if (cellGrid[col - 1][row - 2 - 1].type == 6) {
                saveBuffer[toTileIndex(col - 1, row - 2 - 1)] = 1;
            }
        }
        if (inBounds(col + 1, row - 2 - 1)) {
            if (cellGrid[col + 1][row - 2 - 1].collidable) {
                cellGrid[col + 1][row - 2 - 1].collidable = false;
                cellGrid[col + 1][row - 2 - 1].flagN = true;
            }
            if (cellGrid[col + 1][row - 2 - 1].type == 6) {
                saveBuffer[toTileIndex(col + 1, row - 2 - 1)] = 1;
            }
        }
        if (inBounds(col + 1, row - 2 + 1)) {
            if (cellGrid[col + 1][row - 2 + 1].collidable) {
                cellGrid[col + 1][row - 2 + 1].collidable = false;
                cellGrid[col + 1][row - 2 + 1].flagN = true;
            }
            if (cellGrid[col + 1][row - 2 + 1].type == 6) {
                saveBuffer[toTileIndex(col + 1, row - 2 + 1)] = 1;
            }
        }
        if (inBounds(col - 1, row - 2 + 1)) {
            if (cellGrid[col - 1][row - 2 + 1].collidable) {
                cellGrid[col - 1][row - 2 + 1].collidable = false;
                cellGrid[col - 1][row - 2 + 1].flagN = true;
            }
            if (cellGrid[col - 1][row - 2 + 1].type == 6) {
                saveBuffer[toTileIndex(col - 1, row - 2 + 1)] = 1;
            }
        }
    }
    /**
     * Maps index 0..3 to a sprite id. The ids are not in ascending order (1 gives 23, 2 gives 22),
     * and any other index gives -1.
     */
    public static int mapIndexToSprite(int index) {
        switch(index)
        {
            case 0: return 21;
            case 1: return 23;
            case 2: return 22;
            case 3: return 24;
        }
        return -1;
    }
    /**
     * Uses the same index order as mapIndexToSprite but returns the active ids; out-of-range input
     * gives -1.
     */
    public static int mapIndexToActiveSprite(int index) {
        switch(index)
        {
            case 0: return 27;
            case 1: return 31;
            case 2: return 29;
            case 3: return 33;
        }
        return -1;
    }
    /**
     * Index 0..9 maps to 49 + index; anything else gives -1.
     */
    public static int mapIndexToFrame(int index) {
        switch (index)
        {
            case 0: return 49;
            case 1: return 50;
            case 2: return 51;
            case 3: return 52;
            case 4: return 53;
            case 5: return 54;
            case 6: return 55;
            case 7: return 56;
            case 8: return 57;
            case 9: return 58;
        }
        return -1;
    }
    /**
     * Only 1..9 are mapped, to 58 + index; unlike mapIndexToFrame, 0 gives -1.
     */
    public static int mapIndexToColumn(int index) {
        switch (index)
        {
            case 1: return 59;
            case 2: return 60;
            case 3: return 61;
            case 4: return 62;
            case 5: return 63;
            case 6: return 64;
            case 7: return 65;
            case 8: return 66;
            case 9: return 67;
        }
        return -1;
    }
    /**
     * Only 1..9 are mapped, to 67 + index; 0 and all other values give -1.
     */
    public static int mapIndexToRow(int index) {
        switch (index) {
            case 1: return 68;
            case 2: return 69;
            case 3: return 70;
            case 4: return 71;
            case 5: return 72;
            case 6: return 73;
            case 7: return 74;
            case 8: return 75;
            case 9: return 76;
        }
        return -1;
    }
}
