package com.solsatra.android.ANMP.GloftWWNW_scr480;

import java.lang.reflect.Array;
import java.util.Vector;

// Static game state, index mapping helpers, and the drop-animation and cell-marking routines for the board.
public class GameMenu extends GameCanvas
{
	public static Bitmap2 menuBackground;
	public static Sprite2 actorHud;
	public static int hudMode;
	public static int hudFrame;
	public static int sceneCount;
	public static int sceneIndex;
	public static int levelLoadIndex;
   public static Sprite2 menuHudSprite;
   public static int menuColumn;
   public static int menuRow;
   public static int menuRows;
   public static boolean menuWrap;
   public static int menuItemCount;
   public static int menuPage;
   public static int menuPageCount;
   public static int menuScroll;
   public static Sprite2 loadingSprite;
   public static int extraLoadIndex;
   public static int[] auxLoadList;
   public static int auxLoadCount;
   public static int extraLoadCount;
   public static int loadDelayFrames;
   public static int spriteLoadCount;
   public static int[] menuItemIds;
   public static int[] menuItemTexts;
   public static int[] menuItemStates;
   public static boolean resumeRequested;
   public static Sprite2[] menuIconSprites;
   public static String menuTitle;
   public static boolean alternateCharacter;
   public static int selectedLevel;
   public static int unlockedLevels;
   public static boolean confirmPending;
   public static int[] slotSelection;
   public static int[][] slotGrid;
	public static int[] levelSpriteIds;
   public static int levelLoadCount;
	public static int zoomLevel;
   public static int[] spriteLoadList;
	public static int difficulty;
	public static int[] targetXs;
	public static int[] targetYs;
	public static boolean menuPaused;
	public static String statusText;
	public static boolean replayMode;
	public static int replayLevel;
   public static int backgroundResource;
   public static boolean hasBackgroundResource;
	public static int commonLoadIndex;
	public static int scrollX;
	public static int scrollY;
	public static boolean scrolling;
	public static int menuChoice;
	public static int zoomTimer;
	public static int hintCount;
    public static int[] stageValues;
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
	public static int comboTotal;
	public static boolean comboActive;
	public static int score;
    public static boolean[] itemUnlocked;
    public static boolean[] itemSeen;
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
	static GameObject[] targetObjects;
	static GameObject[] markerObjects;
    public static boolean isDemo;
    public static int menuState;
    public static int activeCount;
    public static int lastActionKey;
    public static Sprite2 menuArrowSprite;
    public static short[][][] tileData;
    public static boolean flagA;
    public static boolean bonusStage;
    public static int altIndex;
    public static String currentText;
    public static int worldHeight;
    public static int effectCount;
    static Sprite2[] layerSprites;
    static Sprite2 focusSprite;
    static GameObject[] tempObjects;
    static int[] tempValues;
    static Vector objectList;
    public static int spawnCount;
    public static int spawnIndex;
    public static int[] spawnX;
    public static int[] spawnY;
    public static int[][] spawnTable;
    public static int waveIndex;
    public static int waveTimer;
    public static int waveCount;
    public static boolean waveActive;
    public static boolean waveDone;
    public static int waveDelay;
    public static int currentOverlay;
    static Sprite2 hintSprite;
    static Sprite[] sprites2;
	private static boolean resourcesReady;
	public static boolean firstVisit;
	private static int hudOffset;
   public static int loadProgress;
   public static boolean showLoadingScreen;
   public static boolean loadingDone;
   public static int selectedMenuItem;
   public static boolean menuInputLocked;
   public static int menuTimer;
   public static int menuScreen;
   public static int lastMenuScreen;
   public static int[] itemCounts;
   public static int[] itemLevels;
   public static int[] itemPrices;
   public static int[] itemSlots;
   public static int[] itemFrames;
   public static int itemCursor;
   public static int alphaLevel;
   public static boolean reloadGameResources;
   public static Sprite2[] buttonSprites;
   public static int[] menuButtonIds;
	public static int bonusScore;
	public static GameObject[] hudObjects;
	public static Sprite2[] hudSprites;
	private static int hudAlpha;
	private static int hudTimer;
	private static int panelLeft;
	private static int panelTop;
	public static int panelWidth;
	private static int panelHeight;
	public static String helpText;
	public static int worldCount;
   public static int bonusLevel;
   public static boolean autoContinue;
   public static boolean keepCharacterResources;
   public static int bonusCount;
   public static int menuEntryMode;
   public static boolean savedGameAvailable;
   public static boolean inputHandled;
   public static Sprite2 backgroundSprite;
   public static String continueText;
   public static int menuBlinkTimer;
   public static int colorValue;
   static Sprite2 bannerSprite;
   public static int trainLevel;
   static int bannerLeft;
   static int bannerTop;
   public static int gameOverTimer;
   public static boolean gameOverShown;
   public static byte[] saveBuffer;
   public static int saveSize;
   private static int touchX;
   private static int touchY;
   private static int dragStartX;
   private static int dragStartY;
   private static int dragDistance;
   private static Vector touchEvents;
   public static int touchState;
   private static int dragEndX;
   private static int dragEndY;
   public static int selectedChapter;
   public static int chapterState;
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
	public static boolean musicSetting;
	public static int menuMode;
	public static boolean isTutorial;
	public static int[] commandQueueA;
	public static int[] commandQueueB;
	public static int commandQueueSize;
	public static int messageOffset;
	public static int detectedPlatform;
   public static Sprite2[] effectSprites;
   public static boolean bonusUnlocked;
   public static int comboTimer;
   public static int[] comboValues;
   public static boolean hasPendingLoad;
   public static int lifeCount;
   public static short[] cachedTable;
   public static boolean menuMusicDelayed;
   public static boolean isInterrupted;
   public static boolean resumeHandled;
   public static int stateTimer;
	public static int cursorIndex2;
	public static Sprite2 titleSprite;
   public static int scoreY;
    private static int scrollOffset;
    public static int scrollTarget;
    private static int scrollSpeed;
    public static boolean bonusPending;
    public static boolean[] slotActive;
    public static int[] slotOwner;
    public static int[] slotTimer;
    public static int[] slotSpeeds;
    public static int[] slotOffsets;
    public static int cursorY;
    public static int actionCount;
    public static int[][] gridA;
    public static int[][] gridB;
    public static int selectedEffect;
    public static int cursorX;
    public static int selectedSlot;
    public static int[] itemIds3;
    public static int[] itemXs;
    public static int[] itemYs;
    public static int subMenuAnim;
    public static int lockedX;
    public static int bonusIndex;
    public static int stateStartTime;
    public static int currentSlot;
    public static Sprite2[] drawableItem;
    public static int[] idList;
    public static int spawnTimer;
    public static int battleState;
    public static Sprite2 closeButton;
    public static Sprite2 overlaySprite;
    public static Sprite2 bossSprite2;
    public static Sprite2 bannerButton;
    public static int[] battleValues;
    public static boolean bossNear;
    public static boolean introDone;
    public static GameObject[] actorPool;
    public static GameObject player;
    public static GameObject rootActor;
    public static int cutsceneKind;
    public static int introTimer;
    public static boolean paused;
    public static int buttonCount;
    public static int messageId;
    public static boolean menuVisible;
    public static int[] recordCounts;
    public static int[][] mBudgets;
    public static int[][] mScores;
    public static int[][] mLevels;
    public static int[][] mLines;
    public static boolean exitRequested;
    public static int queuedState;
    public static int menuCursorIndex;
    public static String lastError = "noerror";
	public static int maxCount = 1000;
	public static boolean stateEntered = false;
	public static boolean isDirty = false;
	public static int activeIndex = -1;
	public static int previousState = -1;
	public static int currentIndex = -1;
	public static int currentArea = -1;
    public static boolean cheatFlagSet = false;
	public static long startTime = 0L;
	public static long pauseTime = 0L;
	public static long elapsedTime = 0L;
   public static long[] timestamps = new long[20];
   public static int timestampCount = 0;
	public static String[] textLines = new String[20];
	public static Bitmap2[] buttonsArr = new Bitmap2[4];
	public static int[] buttonIds = {52, 90, 120, 160};
   public static int splashStep = 0;
   static Sprite[] panels = new Sprite[2];
    public static int bonusLevel2 = 0;
	public static boolean inputBlocked = false;
	public static int elapsedFrames = 0;
    public static int[] altKeyCodes = {32, 31, 30, 29};
    public static int[] defaultKeyCodes = {0, 1, 2, 3, 4};
	static StringBuffer textBuffer = new StringBuffer();
   public static boolean playMenuMusicOnce = true;
   public static int menuBackgroundStyle = 1;
   public static int levelPage = 0;
   public static int levelPageOffset = 0;
   public static int defaultBackgroundResource = 61;
	static byte[][] dataBlocks = new byte[5][];
   static byte[][] audioBuffersAlt;
   static byte[][] cellData;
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
    public static int layerCount;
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
	public static int fontIndex;
	public static int[] fontHeights;
	static int fontCount;
	public static int textColor;
	public static int lineSpacing;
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
    public static int dialogIndex;
    public static boolean dialogOpen = false;
   public static int activeTextId;
   public static int textScroll;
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
    public static int dialogResult;
    public static int eventCount;
    public static int menuX;
    public static int menuY;
    public static int menuWidth;
    public static int menuHeight;
    public static String[] menuItems;
    public static int[] menuIds;
    public static int listStart;
    public static int listEnd;
    public static int listSize;
    public static int listTop;
    public static int listBottom;
    public static int listOffset;
    public static int listStep;
    public static int listSelected;
    public static int listVisible;
    public static Sprite2 selectorSprite;
    public static Sprite2 captionSprite;
    public static int sessionState;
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
    public static boolean isNewGame = true;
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
    static byte flagByteA;
    static byte flagByteC;
	static byte dialogResult2;
    static byte byteFlag;
    static byte quitCode;
    static boolean reuseStream;
    static byte lastKeyCode;
    static byte currentTheme;
	public static int bgIndex;
	public static boolean altLayout;
	public static boolean languageUnsupported;
	public static boolean langMenuTouched;
   public static boolean musicOn;
   public static boolean musicStarted;
   static byte redrawBackground;
   public static byte repaintRequested;
   public static int soundLevel;
   public static boolean soundPreload;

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
        languageUnsupported = false;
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
		while (commonLoadIndex < spriteLoadList.length
				&& (sprites2[spriteLoadList[commonLoadIndex]] != null || isSpriteDeferred(spriteLoadList[commonLoadIndex]))) {
			commonLoadIndex++;
		}
		if (commonLoadIndex < spriteLoadList.length) {
			if (sprites2[spriteLoadList[commonLoadIndex]] == null) {
				byte[] arrayOfByte = GameCanvas.readPackEntry(spriteLoadList[commonLoadIndex]);
				sprites2[spriteLoadList[commonLoadIndex]] = new Sprite();
				sprites2[spriteLoadList[commonLoadIndex]].load(arrayOfByte, 0);
				// For sprites listed as paletted, colour 0 of every palette is set to -1 before
				// the cache is built.
				for (int i = 0; i < SpriteTables.palettedSpriteIds.length; i++) {
					if (spriteLoadList[commonLoadIndex] == SpriteTables.palettedSpriteIds[i]) {
						int j = sprites2[spriteLoadList[commonLoadIndex]].getPaletteCount();
						for (int k = 0; k < j; k++) {
							sprites2[spriteLoadList[commonLoadIndex]].setPaletteColor(k, 0, -1);
						}
						break;
					}
				}
				sprites2[spriteLoadList[commonLoadIndex]].buildCache(0);
			}
			commonLoadIndex++;
		}
		// Only the call that reaches the end of the list closes the pack, even if that call loaded
		// nothing.
		if (commonLoadIndex == spriteLoadList.length) {
			GameCanvas.closePack();
		}
		// These caches are rebuilt on every call, including calls that load nothing.
		if (currentArea == 9) {
			if (sprites2[44] != null) {
				sprites2[44].buildCache(0);
			}
			if (sprites2[11] != null) {
				sprites2[11].buildCache(0);
			}
		}
		if (sprites2[37] != null) {
			sprites2[37].buildCache(0);
		}
		if (sprites2[3] != null) {
			sprites2[3].buildCache(0);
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
		while (levelLoadIndex < levelLoadCount && sprites2[levelSpriteIds[levelLoadIndex]] != null) {
			levelLoadIndex++;
		}
		if (levelLoadIndex < levelLoadCount) {
			if (sprites2[levelSpriteIds[levelLoadIndex]] == null) {
				byte[] arrayOfByte = GameCanvas.readPackEntry(spriteFileId(levelSpriteIds[levelLoadIndex]));
				sprites2[levelSpriteIds[levelLoadIndex]] = new Sprite();
				sprites2[levelSpriteIds[levelLoadIndex]].load(arrayOfByte, 0);
				if (needsRecolor(levelSpriteIds[levelLoadIndex])) {
					recolorSprite(sprites2[levelSpriteIds[levelLoadIndex]]);
				} else {
					sprites2[levelSpriteIds[levelLoadIndex]].buildCache(0);
				}
			}
			levelLoadIndex++;
		}
		// The index is clamped to the count so later calls see the pass as finished.
		if (levelLoadIndex >= levelLoadCount) {
			levelLoadIndex = levelLoadCount;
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
					AudioPlayer.instance.setStarted(true);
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
			sprites2 = new Sprite[90];
			try {
				helpText = AudioPlayer.instance.getAppProperty("MIDlet-Version");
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
		stateTimer += GameCanvas.frameTime;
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
			updateSplashState(paramInt);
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
			updateLoadingState(paramInt);
			break;
		case 5:
			updateMainMenuState(paramInt);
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

			titleSprite = new Sprite2(sprites2[1], 0, 0);
			titleSprite.setAnimation(0, 1);

			actorHud = new Sprite2(sprites2[41], 0, 0);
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

   // State handlers take a message: 0 = enter, 1 = update, 2 = paint, 3 = exit.
   public void updateSplashState(int message) {
      if (message == 0) {
         splashStep = 1;
         initSplash();
         panels[1] = new Sprite();
         // The pack is opened only to read one resource and is closed at once.
         GameCanvas.loadData("/8");
         panels[1].setData(GameCanvas.getResource(1), 0);
         panels[1].setBounds(0, 0, -1, -1);
         GameCanvas.closePack();
         GameCanvas.resetInput();
      } else if (message == 1) {
         if (isInterrupted) {
            handleInterruption();
         } else if (stateTimer >= 5000) {
            switch (splashStep) {
               case 0:
                  splashStep = 1;
                  break;
               case 1:
                  // Panel 0 is loaded here while panel 1 is on screen, and is drawn from step 2
                  // onward.
                  panels[0] = new Sprite();
                  GameCanvas.loadData("/8");
                  panels[0].setData(GameCanvas.getResource(0), 0);
                  panels[0].setBounds(0, 0, -1, -1);
                  panels[0].load();
                  GameCanvas.closePack();
                  GameCanvas.loadAsset("/0");
                  preloadSprite(57);
                  splashStep = 2;
                  break;
               // The last step loads text banks 0 to 3 before leaving for state 3.
               case 2:
                  for (int i = 0; i < 4; i++) {
                     loadText("/6", i);
                  }
                  initAfterSplash();
                  soundLevel = 0;
                  enterStateFlags(3, true, false);
                  break;
               default:
                  break;
            }
            stateTimer = 0;
         }
      } else if (message == 2) {
         switch (splashStep) {
            case 1:
               GameCanvas.setColor(16777215);
               GameCanvas.fillRect(0, 0, GameConfig.SCREEN_WIDTH, GameConfig.SCREEN_HEIGHT);
               // Shifting by 1 halves the size, centering the panel: a 480-wide screen gives x
               // 240.
               panels[1].draw(GameCanvas.graphics, 0, GameConfig.SCREEN_WIDTH >> 1, GameConfig.SCREEN_HEIGHT >> 1, 0);
               break;
            case 2:
               GameCanvas.setColor(0);
               GameCanvas.fillRect(0, 0, GameConfig.SCREEN_WIDTH, GameConfig.SCREEN_HEIGHT);
               panels[0].draw(GameCanvas.graphics, 0, GameConfig.SCREEN_WIDTH >> 1, GameConfig.SCREEN_HEIGHT >> 1, 0);
               break;
            default:
               break;
         }
      } else if (message == 3) {
         Sprite.setBlend(0);
         Sprite.setRange(0, 300);
         // Both panels are released and nulled so their data can be reclaimed after the splash.
         panels[0].release();
         panels[1].release();
         panels[0] = null;
         panels[1] = null;
         releaseSplash();
         GameCanvas.releaseInput();
      }
   }

   @Override
   public void onPause() {
      // State is saved before the superclass pause runs.
      saveBeforePause();
      super.onPause();
      stopAllSounds();
      GameCanvas.resetInput();
      inputHandled = false;
      resetTouchState();
      // Selections are set to -1 so a press started before the pause is not acted on later.
      selectedMenuItem = -1;
      chosenAction = -1;
      lastAction = -1;
      // A chapter picked on screen 8 but not yet entered (chapterState 0) is forgotten.
      if (activeIndex == 8 && chapterState == 0) {
         selectedChapter = -1;
      }
   }

   public void updateLoadingState(int message) {
      if (message == 0) {
         // Lists from the previous mode are cleared before each mode sets only the lists it needs.
         clearLoadLists();
         switch (currentArea) {
            case 2:
               spriteLoadList = new int[0];
               break;
            case 3:
               releaseLevelResources();
               spriteLoadList = new int[]{46, 42, 45, 67, 41};
               backgroundResource = 92;
               hasBackgroundResource = true;
               break;
            case 4:
               spriteLoadList = new int[]{1, 2, 12, 41, 84, 50, 47, 48, 37, 59, 36, 68, 70, 71, 69, 7, 17, 22, 27, 26, 39, 66, 52, 57, 75, 5, 3, 34, 44, 6, 4, 31, 11, 77, 83, 82, 84};
               break;
            case 5:
            case 7:
            case 8:
               // The sprite list is rebuilt only when a reload was requested. The flag is cleared
               // first so the release happens once per request.
               if (reloadGameResources) {
                  releaseLevelResources();
                  reloadGameResources = false;
                  if (!alternateCharacter && !keepCharacterResources) {
                     loadCharacter(0);
                     loadPrimaryCharacter();
                  }

                  spriteLoadList = new int[]{2, 12, 42, 41, 45, 47, 37, 59, 36, 67, 68, 70, 71, 69, 7, 17, 22, 27, 26, 39, 66, 52, 57, 75, 5, 3, 34, 44, 6, 4, 31, 11, 77, 83, 82, 84, 33};
               }
               break;
            case 9:
               releaseMenuResources();
               if (!keepCharacterResources && !autoContinue) {
                  loadCharacter(0);
                  loadPrimaryCharacter();
               }

               setBackgroundResource(defaultBackgroundResource);
               break;
            case 10:
               releaseMenuResources();
               if (!keepCharacterResources) {
                  if (alternateCharacter) {
                     loadCharacter(1);
                     loadSecondaryCharacter();
                  } else {
                     loadCharacter(0);
                     loadPrimaryCharacter();
                  }
               }

               spriteLoadList = new int[]{4, 6, 3, 34, 37, 42, 45, 60, 44, 45, 78, 48, 72};
               // currentLevel is 1-based: level 1 reads row 0. It must be at least 1 and no larger
               // than the table.
               levelSpriteIds = GameConfig.LEVEL_SPRITES_MODE_10[currentLevel - 1];
               break;
            case 11:
               releaseMenuResources();
               if (!keepCharacterResources) {
                  if (alternateCharacter) {
                     loadCharacter(1);
                     loadSecondaryCharacter();
                  } else {
                     loadCharacter(0);
                     loadPrimaryCharacter();
                  }
               }

               prepareSpecialLevel();
               break;
            case 12:
               releaseMenuResources();
               if (!keepCharacterResources) {
                  if (alternateCharacter) {
                     loadCharacter(1);
                     loadSecondaryCharacter();
                  } else {
                     loadCharacter(0);
                     loadPrimaryCharacter();
                  }
               }

               // Levels past the end of the training table wrap to row 0. With 3 rows,
               // currentLevel 5 gives 4, which becomes 0. No lower bound is applied, so
               // currentLevel must still be at least 1.
               trainLevel = currentLevel - 1;
               if (trainLevel >= GameConfig.TRAIN_BARRIER_SPRITE.length) {
                  trainLevel = 0;
               }

               GameCanvas.log(new StringBuffer().append("IDefine.TRAIN_BARRIER_SPRITE.length : ").append(GameConfig.TRAIN_BARRIER_SPRITE.length).toString());
               GameCanvas.log(new StringBuffer().append("s_TrainLevel : ").append(trainLevel).toString());
               spriteLoadList = GameConfig.TRAIN_BARRIER_SPRITE[trainLevel];
               levelSpriteIds = GameConfig.TRAIN_LEVEL_SPRITES[trainLevel];
               break;
            case 13:
               releaseMenuResources();
               if (!keepCharacterResources) {
                  if (alternateCharacter) {
                     loadCharacter(1);
                     loadSecondaryCharacter();
                  } else {
                     loadCharacter(0);
                     loadPrimaryCharacter();
                  }
               }

               prepareChallengeLevel();
               spriteLoadList = new int[]{13, 14, 31, 35, 34, 37, 45, 42, 60, 72};
               // Same 1-based rule: the sprite and background tables for mode 13 are indexed by
               // currentLevel - 1.
               levelSpriteIds = GameConfig.LEVEL_SPRITES_MODE_13[currentLevel - 1];
               backgroundResource = GameConfig.LEVEL_BACKGROUND_MODE_13[currentLevel - 1];
               hasBackgroundResource = true;
               break;
            case 15:
               releaseLevelResources();
               reloadGameResources = false;
               if (!alternateCharacter && !keepCharacterResources) {
                  loadCharacter(0);
                  loadPrimaryCharacter();
               }

               spriteLoadList = new int[]{2, 12, 42, 41, 45, 47, 37, 59, 36, 67, 68, 70, 71, 69, 7, 17, 22, 27, 26, 39, 66, 52, 57, 75, 5, 3, 34, 44, 6, 4, 11, 31, 77, 83, 82, 84, 33, 8, 18, 24, 63, 38, 51, 56};
               hasBackgroundResource = false;
               break;
            default:
               break;
         }

         if (spriteLoadList != null) {
            spriteLoadCount = spriteLoadList.length;
            // This reduces to soundLevel > 0, or soundLevel == 0 with soundPreload set. A negative
            // soundLevel never loads sprite sounds.
            if (soundLevel >= 0 && (soundLevel != 0 || soundLevel == 0 && soundPreload)) {
               for (int i = 0; i < spriteLoadList.length; ++i) {
                  if (getSoundForSprite(spriteLoadList[i]) >= 0 && isSoundNeeded(spriteLoadList[i])) {
                     loadSoundForSprite(spriteLoadList[i]);
                  }
               }
            }
         }

         if (auxLoadList != null) {
            auxLoadCount = auxLoadList.length;
         }

         if (levelSpriteIds != null) {
            levelLoadCount = levelSpriteIds.length;
         }

         // With a loading screen, loadDelayFrames becomes 1 below. Update then spends one call
         // counting it down before loading anything, so the screen can paint first.
         loadDelayFrames = 0;
         if (showLoadingScreen) {
            stopSound(0);
            Sprite.setBlend(0);
            Sprite.setRange(0, 300);
            sprites2[42].reset(0);
            releaseUnusedImages();

            // Drop sprites the new mode does not need, reset the ones it keeps.
            for (int id = 0; id < sprites2.length; ++id) {
               // Only ids present in the new spriteLoadList are kept. This loop needs
               // spriteLoadList to be non-null whenever showLoadingScreen is set. Permanent and
               // common sprites are never dropped, and below mode 5 sprite 1 is kept too.
               if (sprites2[id] != null && !isPermanentSprite(id) && !isCommonSprite(id) && (currentArea >= 5 || id != 1)) {
                  int found = 0;

                  for (int i = 0; i < spriteLoadList.length; ++i) {
                     if (spriteLoadList[i] == id) {
                        found = 1;
                        break;
                     }
                  }

                  if (found == 0) {
                     // Nulling the slot leaves the sprite to the System.gc() call in the exit
                     // step.
                     sprites2[id] = null;
                  } else {
                     sprites2[id].reset(0);
                  }
               }
            }

            for (int id = 0; id < sprites2.length; ++id) {
               if (sprites2[id] != null && !isStreamedSprite(id) && !isCommonSprite(id) && isSpriteUsedInMode(id, currentArea)) {
                  int length = sprites2[id].getLength();

                  for (int i = 0; i < length; ++i) {
                     sprites2[id].playFrame(i);
                  }
               }
            }

            loadDelayFrames = 1;
            finishLoadingSetup();
         }
      } else if (message == 1) {
         if (!isInterrupted) {
            if (loadingDone) {
               if (showLoadingScreen && GameCanvas.anyKeyPressed()) {
                  enterState(currentArea, false);
                  // The indices are reset on every way out so the next load starts from the first
                  // entry.
                  commonLoadIndex = 0;
                  levelLoadIndex = 0;
                  return;
               }

               if (!showLoadingScreen) {
                  enterState(currentArea, false);
                  commonLoadIndex = 0;
                  levelLoadIndex = 0;
                  return;
               }

               // && binds tighter than ||: this reads (autoContinue && quick-start mode) || mode 4
               // || mode 3. These cases skip waiting for a key.
               if (autoContinue && isQuickStartMode(currentArea) || currentArea == 4 || currentArea == 3) {
                  enterState(currentArea, false);
                  commonLoadIndex = 0;
                  levelLoadIndex = 0;
                  return;
               }
            } else if (loadDelayFrames > 0) {
               --loadDelayFrames;
            } else if (levelLoadCount != 0 && levelLoadIndex < levelLoadCount) {
               // loadProgress grows by however far the index moved. A loader that advances two
               // entries adds 2, so the progress sum stays equal to the entries actually loaded.
               int startIndex = levelLoadIndex;
               loadLevelSpritesStep();
               int progress = loadProgress;
               loadProgress = levelLoadIndex - startIndex + progress;
            } else if (spriteLoadCount != 0 && commonLoadIndex < spriteLoadCount) {
               int startIndex = commonLoadIndex;

               // Only one sprite is loaded per update call, so each loading step is followed by a
               // repaint of the bar.
               for (int i = 0; i < 1; ++i) {
                  if (commonLoadIndex < spriteLoadList.length) {
                     loadCommonSpritesStep();
                  }
               }

               int progress = loadProgress;
               loadProgress = commonLoadIndex - startIndex + progress;
            } else if (loadProgress == levelLoadCount + spriteLoadCount) {
               onSpritesLoaded();
               if (hasBackgroundResource) {
                  loadBackgroundSprite(backgroundResource);
                  ++loadProgress;
               }

               loadingDone = true;
            } else if (extraLoadCount != 0 && extraLoadIndex < extraLoadCount) {
               int startIndex = extraLoadIndex;

               for (int i = 0; i < 1; ++i) {
                  if (extraLoadIndex < extraLoadCount) {
                     loadNextExtraResource();
                  }
               }

               int progress = loadProgress;
               loadProgress = extraLoadIndex - startIndex + progress;
            } else if (loadProgress == auxLoadCount + levelLoadCount + spriteLoadCount + extraLoadCount) {
               if (hasBackgroundResource) {
                  loadBackgroundSprite(backgroundResource);
                  ++loadProgress;
               }

               loadingDone = true;
            }

            if (showLoadingScreen) {
               ;
            }
         }
      } else if (message == 2) {
         if (showLoadingScreen) {
            GameCanvas.softKeysVisible = false;
            drawElement(1, 0);
            drawElement(1, 1);
            if (loadingDone && (!loadingDone || loadingSprite == null || loadingSprite.isAnimationFinished())) {
               // The prompt blinks on bit 512 of gameTime: on for 512 units, off for 512. It is
               // shown only in the modes that wait for a key press above.
               if ((!autoContinue || !isQuickStartMode(currentArea)) && currentArea != 4 && currentArea != 3 && (GameCanvas.gameTime & 512) != 0) {
                  drawTextElement(1, 6);
               }
            } else {
               // Progress bar: clip the bar element to the loaded fraction.
               drawElement(1, 2);
               int total = auxLoadCount + levelLoadCount + spriteLoadCount + extraLoadCount + 1;
               // The loading-screen frame counts as one step, so the bar is empty while
               // loadDelayFrames is 1 and moves one step when it drops to 0. With 2 level and 10
               // sprite resources, total is 13 and done runs from 0 to 13.
               int done = loadProgress + (1 - loadDelayFrames);
               short barX = getElementParam(1, 3, 2);
               short barY = getElementParam(1, 3, 3);
               int barWidth = getElementWidth(1, 3);
               int barHeight = getElementHeight(1, 3);
               // The bar is clipped to done/total of its width. Multiplying before dividing keeps
               // integer precision: done 5 of total 20 on a 200-pixel bar gives 50 pixels.
               GameCanvas.setClip(barX, barY, done * barWidth / total, barHeight);
               drawElement(1, 3);
               // Restore the full-canvas clip so drawing after the bar is not cut to its width.
               GameCanvas.setClip(0, 0, GameCanvas.getCanvasWidth(), GameCanvas.getCanvasHeight());
            }
         }
      } else if (message == 3) {
         if (isQuickStartMode(currentIndex)) {
            int[] lastLoadList = spriteLoadList;
         }

         clearLoadLists();
         showLoadingScreen = false;
         System.gc();
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      // Forces a full repaint on return, since the screen contents may have been lost.
      repaintRequested = 1;
      stopAllSounds();
      resumeHandled = false;
      // onResume mirrors the reset done in onPause so input starts fresh.
      resetMenuState();
      inputHandled = false;
      resetTouchState();
      selectedMenuItem = -1;
      chosenAction = -1;
      lastAction = -1;
      if (activeIndex == 8 && chapterState == 0) {
         selectedChapter = -1;
      }
   }

   public void updateMainMenuState(int message) {
      if (message == 0) {
         GameCanvas.resetInput();
         // Game sprites, sounds and data are freed before the menu sprites load, so both sets are
         // never held at once.
         releaseGameSprites();
         releaseGameSounds();
         releaseGameData();
         cachedTable = null;
         freeSprite((short) 48);
         freeSprite((short) 50);
         initMenuSprites();
         hasPendingLoad = false;
         loadLayout(4);
         initMenuButtons();
         initMenuData();
         savedGameAvailable = checkSavedGame();
         if (savedGameAvailable) {
            loadCharacter(2);
            loadPrimaryCharacter();
            loadSecondaryCharacter();
         }

         boolean available = PlatformInfo.isAvailable();
         autoContinue = false;
         alternateCharacter = false;
         keepCharacterResources = false;
         bonusUnlocked = false;
         // Each per-item array has 11 entries, indices 0 to 10.
         itemCounts = new int[11];
         itemLevels = new int[11];
         itemPrices = new int[11];
         itemSlots = new int[11];
         itemFrames = new int[11];
         slotSelection = new int[1];
         int[] dimensions = {1, 3};
         // Dimensions {1, 3} create an int[1][3] grid.
         slotGrid = (int[][]) Array.newInstance(int.class, dimensions);
         itemCursor = 0;
         confirmPending = false;
         resetMenuItems();
         addMenuItem(0, 2, 13);
         if (savedGameAvailable) {
            int savedLevel = getSavedLevel();
            // The continue label is read from element 18 of layout 4. Its placeholder is then
            // replaced with the saved level number.
            continueText = getString(getElementParam(4, 18, 11));
            continueText = replacePlaceholder(continueText, savedLevel);
            addMenuEntry(1, 3, 15, -1, 18);
         } else {
            addMenuItem(1, 3, 14);
         }

         // The sound entry is built differently for the enabled and disabled states.
         if (isSoundEnabled()) {
            resetElement(4, 4);
            addMenuItem(2, 4, 17);
         } else {
            setElementParam(4, 4, 7, 38);
            addMenuEntry(2, 4, 16, 9, -1);
         }

         addMenuItem(3, 5, -1);
         addMenuItem(4, 12, -1);
         if (available) {
            // Entry 8 is added only when PlatformInfo reports it available.
            addMenuItem(8, 6, 19);
         }

         addMenuItem(7, 7, -1);
         alphaLevel = 0;
         levelPage = 0;
         levelPageOffset = 0;
         backgroundSprite = new Sprite2(sprites2[77], 0, 0);
         backgroundSprite.setAnchor(0, 1);
         short x = getElementParam(4, 121, 2);
         short y = getElementParam(4, 121, 3);
         backgroundSprite.setPosition(x, y);
         // The background starts on the last frame of animation 0: with 8 frames, frame 7.
         backgroundSprite.setFrame(sprites2[77].getFrameCount(0) - 1);
         // menuEntryMode picks the first screen: 2 opens screen 9, 4 opens screen 8 on the page of
         // selectedLevel, 3 opens screen 2. A resume request opens screen 0, otherwise screen 1.
         if (menuEntryMode == 2) {
            resumeRequested = false;
            setMenuScreen(9);
         } else if (menuEntryMode == 4) {
            resumeRequested = false;
            levelPage = getLevelPage(selectedLevel);
            setMenuScreen(8);
         } else if (menuEntryMode == 3) {
            resumeRequested = false;
            setMenuScreen(2);
         } else if (resumeRequested) {
            resumeRequested = false;
            initScene(savedGameAvailable);
            setMenuScreen(0);
         } else {
            menuScreen = 1;
         }

         lastMenuScreen = menuScreen;
         if (!musicStarted && musicOn) {
            resumeMusic(52);
         } else if (menuScreen == 3) {
            if (musicOn) {
               playMusic(52, 0);
            }
         } else if (menuScreen != 5) {
            playMusic(52, 0);
         }

         initMenuAnimations();
         initMenuTransitions();
         // The entry mode is reset to 0 so it applies to this entry only.
         setMenuEntryMode(0);
         // Forces the background buffer to be built on the first paint.
         redrawBackground = 1;
      } else if (message == 1) {
         // Music is only restarted while channel 0 is silent. With music off, playMenuMusicOnce
         // allows a single play outside screen 5.
         if (!isMusicPlaying(0)) {
            if (musicStarted) {
               if (menuScreen == 3) {
                  if (musicOn) {
                     playMusic(52, 0);
                  }
               } else if (menuScreen != 5 && playMenuMusicOnce && !musicOn) {
                  playMusic(52, 0);
                  playMenuMusicOnce = false;
               } else if (musicOn && menuScreen != 5) {
                  resumeMusic(52);
                  playMenuMusicOnce = false;
               }
            } else if (musicOn && menuScreen != 5) {
               resumeMusic(52);
            }
         }

         updateLayoutInput(5);
         updateElementAnimation(4, 101);
         // menuBlinkTimer adds up frameDelta. Every time it reaches 1000, element 101 gets a new
         // random value for param 6 and param 7 is set to 0.
         menuBlinkTimer += GameCanvas.frameDelta;
         if (menuBlinkTimer >= 1000) {
            menuBlinkTimer = 0;
            setElementParam(4, 101, 6, GameCanvas.randomRange(0, 6));
            setElementParam(4, 101, 7, 0);
         }

         updateMenuCommon();
         switch (menuScreen) {
            case 0:
               if (backgroundSprite != null) {
                  backgroundSprite.advanceTimer(GameCanvas.frameDelta);
               }

               updateMenuCursor();
               updateContinueScreen();
               break;
            case 1:
               if (backgroundSprite != null) {
                  backgroundSprite.advanceTimer(GameCanvas.frameDelta);
               }

               updateMainMenu();
               break;
            case 2:
               updateSubMenu();
               break;
            case 3:
               updateOptionsScreen();
               break;
            case 4:
               updateHelpScreen();
               break;
            case 5:
               // Screen 5 stops channel 0 on every update. A failure there is ignored so the
               // screen still updates.
               try {
                  stopSound(0);
               } catch (Exception e) {
               }

               updateAboutScreen();
               break;
            case 6:
               // Screen 6 leaves the menu for state 16.
               enterStateFlags(16, false, false);
               break;
            case 7:
               updateQuitConfirm();
               break;
            case 8:
               updateLevelSelect();
               break;
            case 9:
               updateRecordsScreen();
               break;
            case 10:
               updateExtraScreen();
               break;
            default:
               break;
         }

         if (hasPendingLoad) {
            // The flag is cleared before applyRecord, so a new request raised during it is handled
            // next frame.
            hasPendingLoad = false;
            applyRecord(2);
         }
      } else if (message == 2) {
         // The static background is redrawn only when requested.
         if (redrawBackground == 1) {
            // The background buffer is only rebuilt when flagged, then the flag is cleared. Other
            // frames just copy the buffer.
            beginBackgroundPaint();
            // Screens 4 and 5 use element 1 as the background and get no frame or header.
            if (menuScreen != 5 && menuScreen != 4) {
               drawElement(4, 0);
               paintMenuFrame();
            } else {
               drawElement(4, 1);
            }

            switch (menuScreen) {
               case 0:
                  drawElement(4, 121);
                  break;
               case 1:
                  drawElement(4, 121);
                  paintMainMenuBackground();
                  break;
               case 2:
                  drawTextElement(4, 20);
                  break;
               case 3:
                  // Style 2 draws its own panel and text in place of element 121.
                  if (menuBackgroundStyle == 2) {
                     drawTileAt(GameCanvas.graphics, 4, 93);
                     drawText(GameCanvas.graphics, getString(18, 0), 4, 96);
                     break;
                  }

                  if (menuBackgroundStyle == 1) {
                     drawElement(4, 121);
                  }
                  break;
               case 7:
                  drawTileAt(GameCanvas.graphics, 4, 93);
                  drawText(GameCanvas.graphics, getString(25), 4, 96);
                  break;
               default:
                  break;
            }

            redrawBackground = 0;
            endBackgroundPaint();
         }

         paintBackgroundBuffer();
         if (menuScreen != 5 && menuScreen != 4) {
            paintMenuHeader();
         }

         switch (menuScreen) {
            case 0:
               paintContinueScreen();
               break;
            case 1:
               paintMainMenu();
               break;
            case 2:
               paintSubMenu();
               break;
            case 3:
               paintOptionsScreen();
               break;
            case 4:
               paintHelpScreen();
               break;
            case 5:
               paintAboutScreen();
               break;
            case 7:
               setSoftKeyLabels(getString(25, 0));
               break;
            case 8:
               paintLevelSelect();
               break;
            case 9:
               paintRecordsScreen();
               break;
            case 10:
               drawHud(GameCanvas.graphics);
               break;
            default:
               break;
         }
      } else if (message == 3) {
         // References are nulled so the menu data can be collected after leaving.
         releaseMenuSprites();
         menuTitle = null;
         titleSprite = null;
         menuHudSprite = null;
         buttonSprites = null;
         menuItemTexts = null;
         menuButtonIds = null;
         menuIconSprites = null;
         effectSprites = null;
         backgroundSprite = null;
         menuItemIds = null;
         menuItemStates = null;
         itemPrices = null;
         itemFrames = null;
         continueText = null;
         releaseMenuData();

         // A failure to stop the sound must not stop the exit step.
         try {
            stopSound(0);
         } catch (Exception e) {
         }
      }
   }

    /**
     * Draws the menu screen. While lastKeyCode is 1, sprite 0 of page 5 is drawn into the
     * offscreen buffer once, and later frames reuse it through drawOffscreen.
     */
    public static void drawMainMenu() {
        if (lastKeyCode == 1) {
            swapToOffscreen();
            drawSprite(5, 0);
        }
        if (subMenuAnim == 3) {
            // The offscreen pass is over, so drawing goes back to the screen. Clearing lastKeyCode
            // stops the background being drawn again next frame.
            if (lastKeyCode == 1) {
                restoreGraphics();
                lastKeyCode = 0;
            }
            drawOffscreen();
            // Until 500 ms into the state the blend stays at 20. After that it climbs 200 over
            // 1500 ms: at 1250 ms it is 20 + 750 * 200 / 1500 = 120, and at 2000 ms it is 220.
            int blendValue = 20;
            if (stateStartTime > 500) {
                blendValue = 20 + (stateStartTime - 500) * 200 / 1500;
                GameCanvas.pushEffect(13);
                GameCanvas.setEffectParam(13, 1, blendValue);
                drawSprite(5, 129);
                GameCanvas.popEffect(13);
            }

            if (stateStartTime <= 1000) {
                GameCanvas.pushEffect(13);
                GameCanvas.setEffectParam(13, 1, blendValue);
                drawSprite(5, 129);
                GameCanvas.popEffect(13);
                // Fade from black over the first second
                GameCanvas.setFillColor((1000 - stateStartTime) * 255 / 1000 << 24);
                GameCanvas.fillRectAlpha(GameCanvas.graphics, 0, 0, LayoutTables.centerX, LayoutTables.centerY);
            }
        } else {
            if (lastKeyCode == 1) {
                restoreGraphics();
                lastKeyCode = 0;
            }

            drawOffscreen();
            drawMenuRows();
            updateMenuButtons();
            if (subMenuAnim != 2) {
                saveSlots(GameCanvas.graphics);
                drawTopSlots();
            }

            if (subMenuAnim != 2) {
                drawSelectedInfo();
            }

            drawSprite(5, 97);
            drawSprite(5, 98);
            // The shared buffer is emptied before each use, so no text is left over from the
            // previous label.
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(currentSlot);
            textBuffer.append(" / ");
            textBuffer.append(126);
            drawText(GameCanvas.graphics, textBuffer.toString(), 5, 99);
            drawEffects();
            if (subMenuAnim == 2) {
                handleSubMenu();
            } else {
                currentTheme = (byte) 1;
                // The cell 92 highlight is drawn for one frame only. Resetting lastActionKey makes
                // the next frame draw cell 1 again.
                if (lastActionKey == 92) {
                    drawCell(GameCanvas.graphics, 5, 92, shouldBlink(lastActionKey == 92));
                    lastActionKey = -1;
                } else {
                    drawCell(GameCanvas.graphics, 5, 1, shouldBlink(lastActionKey == 1));
                }
            }
        }
    }

    public static void initMenuItems2() {
        drawableItem = new Sprite2[3];

        // Each item starts with animation -1, which updateMenuItems treats as idle.
        for (int item = 0; item < drawableItem.length; ++item) {
            drawableItem[item] = new Sprite2(sprites2[48], 0, 0);
            drawableItem[item].setAnimation(-1, 1);
        }

        // Holds the 16 cell ids 101..116. The loop header advances index and the body advances
        // cellId, so both move once per pass.
        idList = new int[16];
        int index = 0;

        for (int cellId = 101; cellId <= 116; ++index) {
            idList[index] = cellId;
            ++cellId;
        }

    }

    public static void shuffleMenuIds() {
        // swapIndex must stay below idList.length, so the upper bound given to random has to be
        // exclusive.
        for (int index = 0; index < idList.length; ++index) {
            int swapIndex = GameCanvas.random(0, idList.length);
            int value = idList[index];
            idList[index] = idList[swapIndex];
            idList[swapIndex] = value;
        }

    }

    /**
     * Idle items are reset to -1. A new burst starts only after every item is idle and spawnTimer
     * has run below zero. The next wait is then 0..3000 ms.
     */
    public static void updateMenuItems() {
        for (int item = 0; item < drawableItem.length; ++item) {
            drawableItem[item].update(GameCanvas.frameTime);
            if (drawableItem[item].isFinished()) {
                drawableItem[item].setAnimation(-1, 1);
            }
        }

        boolean anyPlaying = false;

        for (int item = 0; item < drawableItem.length; ++item) {
            if (drawableItem[item].getAnimation() >= 0 && !drawableItem[item].isFinished()) {
                anyPlaying = true;
            }
        }

        if (!anyPlaying) {
            spawnTimer -= GameCanvas.frameTime;
            if (spawnTimer < 0) {
                spawnTimer = GameCanvas.random(0, 3000);
                shuffleMenuIds();
                int spawnAmount = GameCanvas.random(1, drawableItem.length > 1 ? drawableItem.length : 1);

                // Positions come from the first spawnAmount ids after the shuffle. The shuffle
                // only reorders 16 distinct ids, so no two items in one burst share a cell.
                // spawnAmount must not exceed 16.
                for (int item = 0; item < spawnAmount; ++item) {
                    int animation = GameCanvas.random(51, 57);
                    drawableItem[item].setAnimation(animation, 1);
                    drawableItem[item].setPosition(getCell(5, idList[item], 2), getCell(5, idList[item], 3));
                }
            }
        }

    }

    public static void updateMenuButtons() {
        for (int item = 0; item < drawableItem.length; ++item) {
            if (activeIndex == 7) {
                int itemX = getCellKind(5, item);
                int itemY = getCellValue(5, item);
                int areaX = getCellKind(5, 88);
                int areaY = getCellValue(5, 88);
                int areaWidth = sprites2[2].getFrameWidth(28);
                int areaHeight = sprites2[2].getFrameHeight(28);
                // This check applies only when activeIndex is 7. In every other case the item is drawn
                // unconditionally.
                if (subMenuAnim != 2) {
                    drawableItem[item].draw();
                } else if (itemX > areaX + areaWidth && itemY <= areaY + areaHeight && itemX >= areaX && itemY >= areaY) {
                    drawableItem[item].draw();
                }
            } else {
                drawableItem[item].draw();
            }
        }

    }

    public static void drawMenuRows() {
        // Rows are cells 117 through 127, eleven in all.
        for (int cell = 117; cell <= 127; ++cell) {
            if (activeIndex == 7) {
                int cellX = getCellKind(5, cell);
                int cellY = getCellValue(5, cell);
                int areaX = getCellKind(5, 88);
                int areaY = getCellValue(5, 88);
                int areaWidth = sprites2[2].getFrameWidth(28);
                int areaHeight = sprites2[2].getFrameHeight(28);
                if (subMenuAnim != 2) {
                    drawSprite(5, cell);
                } else if (cellX > areaX + areaWidth && cellY <= areaY + areaHeight && cellX >= areaX && cellY >= areaY) {
                    drawSprite(5, cell);
                }
            } else {
                drawSprite(5, cell);
            }
        }

    }

    /**
     * Valid slots are 0..6. An unlocked slot uses four cells offset by the slot: 37+ for the icon,
     * 44+ for the name, 51+ for the score and 58+ for the last sprite. For slot 2 these are 39,
     * 46, 53 and 60.
     */
    public static void drawSelectedInfo() {
        if (selectedSlot >= 0 && selectedSlot < 7) {
            if (isUnlocked(selectedSlot)) {
                drawSprite(5, selectedSlot + 37);
                drawText(GameCanvas.graphics, getPanelString(selectedSlot), 5, selectedSlot + 44);
                int score = sumRowScores(selectedSlot);

                textBuffer.delete(0, textBuffer.length());
                textBuffer.append(score);
                textBuffer.append(" / ");
                // The score is shown out of a fixed 18.
                textBuffer.append(18);
                drawText(GameCanvas.graphics, textBuffer.toString(), 5, selectedSlot + 51);
                drawSprite(5, selectedSlot + 58);
            } else if (selectedSlot >= 0) {
                // For a locked slot, itemXs and itemYs hold cell ids, not coordinates.
                drawSprite(5, itemXs[selectedSlot]);
                drawText(GameCanvas.graphics, buildHint(selectedSlot), 5, itemYs[selectedSlot]);
            }
        }

    }

    public static void drawTopSlots() {
        // The count comes from lockedX in sub-menu state 1 and from bonusIndex otherwise. Slot
        // cells start at 9.
        int slotTotal = subMenuAnim == 1 ? lockedX : bonusIndex;

        for (int slot = 0; slot < slotTotal; ++slot) {
            drawTileAt(GameCanvas.graphics, 5, slot + 9);
        }

    }

    public static void initSlotTables() {
        // Each table has one entry per slot 0..6. Slots 0 and 1 share the same cells.
        itemIds3 = new int[]{2, 3, 4, 5, 6, 7, 8};
        itemXs = new int[]{65, 65, 67, 69, 71, 73, 75};
        itemYs = new int[]{66, 66, 68, 70, 72, 74, 76};
    }

    public static String getSelectedName() {
        // String ids do not follow slot order (slot 3 is 1038, slot 4 is 1036), so this switch
        // cannot be replaced by 1033 + slot. Any other slot keeps id 0.
        int stringId = 0;
        switch (selectedSlot) {
            case 0:
                stringId = 1033;
                break;
            case 1:
                stringId = 1034;
                break;
            case 2:
                stringId = 1035;
                break;
            case 3:
                stringId = 1038;
                break;
            case 4:
                stringId = 1036;
                break;
            case 5:
                stringId = 1039;
                break;
            case 6:
                stringId = 1040;
        }

        return getString(stringId, 1);
    }

    public static void updateSlide() {
        if (exitRequested) {
            enterStateFlags(7, false, false);
            playSound(15);
        } else {
            // The effect drops 100 per second. With integer division, a frame of 50 ms subtracts
            // 5, but a frame under 10 ms subtracts 0. Starting from 150, the slide ends after
            // about 500 ms.
            selectedEffect += GameCanvas.frameTime * -100 / 1000;
            if (selectedEffect < 100) {
                selectedEffect = 100;
                // After the slide, the cell's value from gridA is committed to gridB. The next
                // pending cell is searched only after that.
                gridB[selectedSlot][cursorX] = gridA[selectedSlot][cursorX];
                markExit();
                cursorX = findUnlockedSlot();
                // The fallbacks are tried in order: more cells to slide, combo, flags, bonus,
                // default.
                if (cursorX >= 0) {
                    resetSlide();
                } else if (isComboReady()) {
                    setReturnState(3);
                } else if (hasAnyFlag(selectedSlot)) {
                    setReturnState(1);
                    resetIdleCounter();
                } else if (bonusPending) {
                    playSound(14);
                    setReturnState(4);
                } else {
                    setReturnState(0);
                }
            }
        }

    }

    public static void handleInput3() {
        advanceCellTimer(8, 329);
        if (isTimerRunning()) {
            tickTimer();
            if (isTimerStopped()) {
                if (hasAnyFlag(selectedSlot)) {
                    setReturnState(1);
                    resetIdleCounter();
                } else if (bonusPending) {
                    setReturnState(4);
                } else {
                    setReturnState(0);
                }

                lastActionKey = -1;
            }
        } else if (exitRequested) {
            lastActionKey = 1;
            startShortTimer();
            playSound(15);
        } else {
            lastActionKey = -1;
            cursorY = -1;
            lastActionKey = findNextFlag(8, 327, 327);
            if (GameCanvas.isPointerReleased()) {
                startShortTimer();
                playSound(15);
            }
        }

    }

    /**
     * The combo is ready when the selected slot's row of gridA sums to 12 or more.
     */
    public static boolean isComboReady() {
        int total = 0;

        for (int index = 0; index < gridA[selectedSlot].length; ++index) {
            total += gridA[selectedSlot][index];
        }

        return total >= 12;
    }

    public static void resetSlide() {
        selectedEffect = 150;
    }

    /**
     * Each table is kept in descending lineValue order and holds at most 6 rows, indices 0..5. A
     * new row goes before the first row with a strictly smaller value, so ties land after existing
     * rows. Inserting 30 into [50, 30, 10] gives position 2 and [50, 30, 30, 10].
     */
    public static int insertRecord(int table, int budget, int score, int level, int lineValue) {
        int position = -1;
        if (recordCounts[table] > 0) {
            for (int index = 0; index < recordCounts[table]; ++index) {
                if (mLines[table][index] < lineValue) {
                    position = index;
                    break;
                }
            }

            // No smaller row was found, so the row is appended. On a full table this gives
            // position 6: nothing is stored and 6 is returned.
            if (position < 0) {
                position = recordCounts[table];
            }
        } else {
            position = 0;
        }

        if (position >= 0 && position <= 5) {
            // Shift lower entries down to make room
            for (int index = 5; index > position; --index) {
                mBudgets[table][index] = mBudgets[table][index - 1];
                mScores[table][index] = mScores[table][index - 1];
                mLevels[table][index] = mLevels[table][index - 1];
                mLines[table][index] = mLines[table][index - 1];
            }

            mBudgets[table][position] = budget;
            mScores[table][position] = score;
            mLevels[table][position] = level;
            mLines[table][position] = lineValue;
            if (recordCounts[table] < 6) {
                ++recordCounts[table];
            }
        }

        return position;
    }

    static void resetState() {
        activeIndex = 0;
        previousState = -1;
        currentIndex = -1;
        isDirty = false;
        // stateEntered is turned on every time. cheatFlagSet changes only when the property exists,
        // and only the exact text "1" sets it true.
        stateEntered = true;
        currentArea = -1;
        String cheatsValue = AudioPlayer.instance.getProperty("HAS-CHEATS");
        if (cheatsValue != null) {
            cheatFlagSet = cheatsValue.equals("1");
        }

    }

    public static void setCursorIndex(int index) {
        menuCursorIndex = index;
    }

    public static void applyTileState(int page, int cell, int state) {
        // The tile kind is read from field 7. The chosen frame is written to field 8. Any state
        // and kind pair not listed leaves frame at -1, and the tile is left unchanged.
        short tileKind = tileData[page][cell][7];
        int frame = -1;
        switch (state) {
            case 0:
                frame = 0;
                break;
            case 1:
                if (tileKind == 1) {
                    frame = 0;
                } else if (tileKind == 2) {
                    frame = 0;
                }
                break;
            case 2:
                if (tileKind == 0) {
                    frame = 0;
                }
                break;
            case 3:
                if (tileKind == 0) {
                    frame = 1;
                } else if (tileKind == 1) {
                    frame = 1;
                }
                break;
            case 4:
                if (tileKind == 1) {
                    frame = 2;
                }
                break;
            case 5:
                if (tileKind == 0) {
                    frame = 2;
                } else if (tileKind == 1) {
                    frame = 3;
                } else if (tileKind == 2) {
                    frame = 1;
                }
        }

        if (frame != -1) {
            setTile(page, cell, 8, frame);
        }

    }

    public static void storeSlot(int owner, int speed, int offset, int slot) {
        slotActive[slot] = true;
        slotTimer[slot] = 800;
        // An owner of 0 means the slot is free, so the first owner is kept. Speed, offset and the
        // 800 timer are overwritten on every call.
        if (slotOwner[slot] == 0) {
            slotOwner[slot] = owner;
        }

        slotSpeeds[slot] = speed;
        slotOffsets[slot] = offset;
    }

    public static void showItemInfo(int page, int cell, String label) {
        short cellValue = getCell(page, cell, 12);
        // The label is shown only when worldHeight is exactly one more than field 12 of the cell.
        if (worldHeight == cellValue + 1) {
            playSound(33);
            int[] labelPos = getLabelPos(page, cell, label);
            linkPairOff(labelPos[0], labelPos[1]);
        }

    }

    public static void drawLabels(Graphics target) {
        drawTileAt(target, 15, 96);
        // A negative messageId draws null text.
        drawText(target, messageId >= 0 ? getString(messageId) : null, 15, 97);
        if ((GameCanvas.keysPressed & 512) != 0) {
            drawFrame(1, 6);
        }

    }

    public static void drawActor(GameObject actor) {
        if (actor != null) {
            drawAnimFrame(sprites2[actor.sheetIndex], actor.animIndex, actor.posX, actor.posY);
        }

    }

    static void showButtons(boolean unused) {
        // Going from state 4 to state 5 skips loading, because every page listed for 5 is also in
        // the list for 4.
        if (currentArea != 5 || previousState != 4) {
            int[] pages = new int[0];
            switch (currentArea) {
                case 3:
                    pages = new int[]{15};
                    break;
                case 5:
                case 7:
                case 8:
                case 15:
                    pages = new int[]{49, 52, 0, 31, 33, 14, 15, 34};
                    break;
                case 9:
                    int[] commonPages = new int[]{13, 7, 15, 16, 17, 18, 34, 35, 35, 28, 31, 25, 24, 38, 39, 29, 30, 36, 32, 33, 14};
                    int[] slotPages = new int[0];
                    // State 9 loads the common pages plus one page for the slot, chosen by
                    // altIndex when flagA is set. A slot outside 0..6 adds nothing.
                    switch (flagA ? altIndex : selectedSlot) {
                        case 0:
                            slotPages = new int[]{51};
                            break;
                        case 1:
                            slotPages = new int[]{1};
                            break;
                        case 2:
                            slotPages = new int[]{8};
                            break;
                        case 3:
                            slotPages = new int[]{12};
                            break;
                        case 4:
                            slotPages = new int[]{48};
                            break;
                        case 5:
                            slotPages = new int[]{10};
                            break;
                        case 6:
                            slotPages = new int[]{6};
                    }

                    pages = concatArrays(commonPages, slotPages);
                    break;
                case 10:
                    pages = new int[]{13, 7, 15, 16, 17, 18, 5, 21, 31, 23, 22, 26, 32, 33, 14};
                    break;
                case 11:
                    pages = new int[]{13, 7, 47, 15, 16, 17, 18, 41, 42, 34, 31, 32, 33, 14};
                    break;
                case 12:
                    pages = new int[]{13, 7, 54, 15, 16, 17, 18, 40, 20, 37, 31, 21, 32, 33, 14};
                    break;
                case 13:
                    pages = new int[]{13, 7, 15, 16, 17, 18, 45, 31, 19, 27, 32, 33, 14};
                    break;
                case 4:
                    pages = new int[]{49, 52, 15, 34, 50, 0, 31, 33, 14};
            }

            // An empty list skips loadPages entirely.
            if (pages.length > 0) {
                loadPages(pages);
            }
        }

    }

    /**
     * Draw order sets layering: overlay, root actor, pooled actors, the player, effects, boss,
     * then the close button on top. In player modes 1 and 2 the player is drawn under the effects,
     * otherwise over them. Cutscene 3 hides the player.
     */
    public static void paintOverlays() {
        if (overlaySprite != null && !overlaySprite.isFinished()) {
            overlaySprite.draw();
        }

        rootActor.drawSprite();
        int index = 0;

        while (index < actorPool.length) {
            // Pool entries can be null. Types 2 and 7 are not drawn here.
            if (actorPool[index] != null && actorPool[index].type != 2 && actorPool[index].type != 7 && actorPool[index].isVisible()) {
                actorPool[index].drawSprite();
            }

            ++index;
        }

        if ((player.getMode() == 1 || player.getMode() == 2) && cutsceneKind != 3) {
            player.drawSprite();
        }

        drawEffects2();
        if (player.getMode() != 1 && player.getMode() != 2 && cutsceneKind != 3) {
            player.drawSprite();
        }

        if (bossNear && bossSprite2 != null) {
            bossSprite2.draw();
        }

        if (closeButton != null && !closeButton.isFinished()) {
            closeButton.draw();
        }

    }

    public static void initActorPool() {
        // 200 fixed slots. A null entry is an empty slot.
        actorPool = new GameObject[200];
    }

    public static void drawBanner() {
        // Ids 3089..3092 give page 3089 / 1024 = 3. Their string indices run from 3089 % 1024 = 17
        // to 20.
        if (currentOverlay >= 3089 && currentOverlay <= 3092) {
            // Overlay ids encode page * 1024 + string index
            int page = currentOverlay / 1024;
            String text = getString(currentOverlay % 1024, page);
            if (text != null) {
                drawSprite(11, 8);
                drawText(GameCanvas.graphics, text, 11, 9);
                if (bannerButton != null) {
                    bannerButton.draw();
                }
            }
        }

    }

    public static void drawTimerRing() {
        int scale = 100;
        int frame;
        // After the intro starts, each whole second s of introTimer picks frame s + 16. The ring
        // scale grows with the fraction of the second. At 2500 ms this gives frame 18 and scale
        // 150, and the blend becomes 150 * 70 / 100 = 105.
        if (introDone) {
            int seconds = introTimer / 1000;
            frame = seconds - 1 + 17;
            if (seconds <= 0) {
                frame = 15;
            } else {
                scale = introTimer % 1000 * 100 / 1000 + 100;
            }
        } else {
            frame = 14;
        }

        // A nonzero bgIndex moves the frame by bgIndex * 5 + 3, so frame 14 becomes 22 for bgIndex
        // 1. Frames 17..19 are never moved.
        if (bgIndex != 0 && frame != 17 && frame != 18 && frame != 19) {
            frame += bgIndex * 5 + 3;
        }

        // Nothing is drawn when the sheet is absent or lacks the frame.
        if (sprites2[35] != null && sprites2[35].getFrameCount() > frame) {
            int scaledValue = scale * 70 / 100;
            GameCanvas.pushEffect(13);
            GameCanvas.setEffectParam(13, 1, scaledValue);
            sprites2[35].paintFrame(GameCanvas.graphics, frame, LayoutTables.centerX >> 1, LayoutTables.centerY >> 1, 0);
            GameCanvas.popEffect(13);
        }

    }

    public static boolean tickIntro() {
        if (introDone) {
            int previousTimer = introTimer;
            introTimer -= GameCanvas.frameTime;
            // The sound plays only on the frame that crosses 1000 ms, so it plays once.
            if (previousTimer > 1000 && introTimer <= 1000) {
                playSound(32);
            }

            // The timer is clamped at 0, so every later call also returns true.
            if (introTimer <= 0) {
                introTimer = 0;
                return true;
            }
        } else {
            // The whole-second value is read before the decrement. The intro is therefore marked
            // done on the first frame that starts with introTimer between 3000 and 3999 ms.
            int seconds = introTimer / 1000;
            introTimer -= GameCanvas.frameTime;
            if (seconds == 3) {
                introDone = true;
            }
        }

        return false;
    }

    public static void resetOverlays() {
        rootActor.drawSprite();
        player.drawSprite();
        // Unlike paintOverlays, this assumes closeButton is not null.
        closeButton.draw();
    }

    public static void clearSlots() {
        for (int layer = 0; layer < layerCount; ++layer) {
            // Layer 2 is never released or drawn here.
            if (layer != 2) {
                Sprite2.releaseLayer(layer);
            }
        }

    }

    public static void paintBackground() {
        int layer = 0;

        while (layer < layerCount) {
            if (layer != 2) {
                Sprite2.drawLayer(GameCanvas.graphics, 0, 0, layer);
            }

            ++layer;
        }

        // Action counts 7..10 raise the top fill by 90 and shorten it from 136 to 120.
        int baseY = 160 - cameraY;
        int extraHeight = 0;
        if (actionCount == 7 || actionCount == 8 || actionCount == 9 || actionCount == 10) {
            extraHeight = 90;
        }

        GameCanvas.graphics.setColor(16316664);
        if (actionCount != 7 && actionCount != 8 && actionCount != 9 && actionCount != 10) {
            GameCanvas.graphics.fillRect(0, -136 - extraHeight + baseY, frameIndex, 136);
        } else {
            GameCanvas.graphics.fillRect(0, -136 - extraHeight + baseY, frameIndex, 120);
        }

        GameCanvas.graphics.setColor(-2574216);
        GameCanvas.graphics.fillRect(panelX, baseY + (panelY - extraHeight), frameIndex, extraHeight + lockedLevel);
        // This comes last, so in pause and cutscenes 8..10 it covers everything drawn above.
        if (isPaused() || cutsceneKind == 8 || cutsceneKind == 9 || cutsceneKind == 10) {
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(0, 0, LayoutTables.centerX, LayoutTables.centerY);
        }

    }

    public static void updateSlots() {
        for (int layer = 0; layer < layerCount; ++layer) {
            Sprite2.updateLayer(layer);
        }

    }

    public static void paintSlots() {
        if (cutsceneKind != 3 && cutsceneKind != 7 && cutsceneKind != 4 && cutsceneKind != 8) {
            int layer = 0;

            // Scrolling stops while paused, and for cutscenes 3, 4, 7 and 8.
            while (layer < layerCount && !isPaused()) {
                Sprite2.scrollLayer(layer, cameraX, cameraY);
                ++layer;
            }
        }

    }

    public static void paintActors() {
        if (overlaySprite != null && !overlaySprite.isFinished()) {
            overlaySprite.draw();
        }

        int index = 0;

        while (index < actorPool.length) {
            // Unlike paintOverlays, type 7 actors are drawn here, and the root actor is not.
            if (actorPool[index] != null && actorPool[index].type != 2 && actorPool[index].isVisible()) {
                actorPool[index].drawSprite();
            }

            ++index;
        }

        if ((player.getMode() == 1 || player.getMode() == 2) && cutsceneKind != 3) {
            player.drawSprite();
        }

        drawEffects2();
        if (player.getMode() != 1 && player.getMode() != 2 && cutsceneKind != 3) {
            player.drawSprite();
        }

        if (bossNear && bossSprite2 != null) {}

        if (closeButton != null && !closeButton.isFinished()) {
            closeButton.draw();
        }

    }

    public static void initButtons() {
        // The count is reset before the buttons are queued again.
        buttonCount = 0;
        if (flagA) {
            queueEffect(1, 32, 33);
            queueEffect(2, 31, 34);
            queueEffect(5, 30, 35);
            queueEffect(6, 29, 36);
            queueEffect(7, 5, -1);
            queueEffect(8, 6, -1);
        } else {
            queueEffect(1, 0, 9);
            queueEffect(2, 1, 10);
            // The demo queues button 4 in place of button 3. The full build first sets fields 10
            // and 9 of page 7, cell 11.
            if (isDemo) {
                queueEffect(4, 8, 14);
            } else {
                setTile(7, 11, 10, 3);
                setTile(7, 11, 9, 4);
                queueEffect(3, 2, 11);
            }

            queueEffect(5, 3, 15);
            queueEffect(6, 4, 12);
            queueEffect(7, 5, -1);
            queueEffect(8, 6, -1);
        }

    }

    public static void drawDimLayer() {
        // 0x88000000 is black at alpha 136 of 255.
        GameCanvas.setFillColor(-2013265920);
        GameCanvas.fillRectAlpha(GameCanvas.graphics, 0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
    }

    public static int findFocusedButton() {
        boolean touched = GameCanvas.isPointerPressed() || GameCanvas.isPointerReleased();
        // A touch ends key focus. Key focus and touch selection therefore never both apply in the
        // same frame.
        if (touched) {
            inputBlocked = false;
        }

        if (flagA) {
            navigateSelection(altKeyCodes);
        } else {
            navigateSelection(defaultKeyCodes);
        }

        int button;
        if (inputBlocked) {
            // Under key focus, the button is the one whose cell matches the key table entry at
            // bonusLevel2. bonusLevel2 must be within that table: 4 entries when flagA is set, 5
            // otherwise.
            for (button = 0; button < buttonCount; ++button) {
                if (flagA) {
                    if (effectX[button] == altKeyCodes[bonusLevel2]) {
                        return button;
                    }
                } else if (effectX[button] == defaultKeyCodes[bonusLevel2]) {
                    return button;
                }
            }
        }

        if (touched) {
            // A touch picks the first queued button whose cell on page 7 is visible. -1 means no
            // button.
            for (button = 0; button < buttonCount; ++button) {
                if (isCellVisible(7, effectX[button])) {
                    return button;
                }
            }
        }

        return -1;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void startGame() {
        // Only values 13 and 7 from pickIndex(0) change stageByte.
        if (pickIndex(0) == 13 || pickIndex(0) == 7) {
            stageByte = (byte) pickIndex(0);
        }

        if (activeIndex == 9) {
            markDirty();
        }

        initButtons();
        lastMode = 1;
        lastAction = -1;
        initSession();
        // Input is reset last, after buttons and the session are set up.
        GameCanvas.resetInput();
    }
}
