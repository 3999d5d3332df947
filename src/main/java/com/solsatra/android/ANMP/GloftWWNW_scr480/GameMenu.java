package com.solsatra.android.ANMP.GloftWWNW_scr480;

import java.io.ByteArrayInputStream;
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
    public static int[] irisBuffer;
    public static int irisLeft;
    public static int irisTop;
    public static int irisRight;
    public static int irisBottom;
    public static boolean irisBufferDirty;
    public static int irisX;
    public static int irisY;
    public static int irisRadius;
    public static int irisSpeed;
    public static int levelCounter;
    public static int levelTimer;
    public static int[] levelItems;
    public static int levelItemCount;
    public static int[] markedIds;
    public static int markedCount;
	public static int[] levelSpriteIds;
   public static int levelLoadCount;
	public static int zoomLevel;
   public static int[] spriteLoadList;
	public static int difficulty;
	public static int[] targetXs;
	public static int[] targetYs;
	public static boolean menuPaused;
    public static int[] menuValues;
    public static int helpPage;
    public static int screenParam;
    public static int scoreParam;
    public static int sightRange;
    public static int screenId;
public static int sceneCounter;
public static int tileCounter;
	public static int countLimit;
	public static int versionNumber;
	public static int cycleTotal;
	public static int comboStreak;
	public static int frameDelay;
    public static Object menuHandler;
    public static int[] extraTable;
    public static int extraIndex;
    public static int extraCount;
    public static int[] valueList;
    public static int tickCounter;
    public static int[] stateTable;
    public static int stateIndex;
	public static Object gameInfo;
	public static Sprite2 popupSprite;
	public static int loadingStep;
	public static int pageCount;
    public static int[] menuItemList;
    public static int screenIndex;
    public static int currentMode;
    public static int clipX;
	public static int requestedState;
    public static int[] animFrames;
	public static boolean checkShield;
	public static int tFrames;
	public static int levelId;
	public static int currentSprite;
	public static int tTime;
	public static int baseY;
	public static int bonusAcorn;
    public static int[] arrowXs;
    public static int[] arrowYs;
    public static int layoutValue;
    public static int viewMode;
    public static int[] slotValues;
    public static int[] slotLimits;
    public static boolean dialogShown;
	public static String statusText;
	public static boolean replayMode;
	public static int replayLevel;
   public static int backgroundResource;
   public static boolean hasBackgroundResource;
	public static int commonLoadIndex;
	public static int scrollX;
	public static int scrollY;
	public static boolean scrolling;
	public static Bitmap2 currentBackground;
	public static int touchFogLeft;
	public static int touchFogTop;
	public static int touchFogRight;
	public static int touchFogBottom;
	public static boolean isTouchActive;
	public static Object resource;
	public static int optionValue;
	public static int optionCount;
	public static int[] optionValues;
	public static int optionIndex;
	public static boolean isPopUpActive2;
	public static boolean isPressRequired;
	public static boolean isLevelMapActive;
 public static boolean sceneFlag;
 public static int phase;
	public static int introTime;
 public static int cycleCount;
    public static int[] animDelays;
    public static boolean animFinished;
 public static int animTimer;
	public static int menuChoice;
	public static int zoomTimer;
	public static int hintCount;
    public static int[] stageValues;
    public static int[] modeStack;
    public static int modeTimer;
	public static Sprite2 cursorSprite;
	public static Sprite2[] iconSprites;
	public static boolean showWaitScreen;
	public static int pressX;
	public static int pressY;
    public static int modeIndex;
    public static int modeCount;
    public static int modeOffset;
    public static int level_number;
    public static int scrollStep;
    public static boolean scrollEnabled;
    public static boolean scrollLocked;
    public static int scrollPosX;
    public static int scrollPosY;
    public static int scrollMinX;
    public static int scrollMinY;
    public static boolean touchHandled;
    public static int touchStartX;
    public static int touchStartY;
    public static int touchStartTime;
    public static int[] layerOffsetX;
    public static int[] layerOffsetY;
    public static int[] layerSpeedX;
    public static int[] layerSpeedY;
    public static int[] layerState;
    public static int layerTotal;
    public static int layerCurrent;
	public static int pointerX;
	public static int pointerY;
	public static boolean canSave;
    public static boolean achievementNotify;
	public static boolean bonusMode;
    public static int listFilter;
    public static int listScroll;
    public static int[] levelExtraSprites;
    public static int levelExtraCount;
    public static int levelTitleId;
    public static boolean levelConfigured;
    public static int levelProgress;
    public static int levelStage;
    public static int levelPhase;
    public static boolean levelReady;
	public static int selectedItem;
	public static int previousItem;
	public static int hintTimer;
	public static int comboTotal;
	public static boolean comboActive;
	public static int score;
    public static boolean[] itemUnlocked;
    public static boolean[] itemSeen;
	public static int[] frameOffsets;
    public static int hintStep;
    public static int priorState;
    public static int musicId;
    public static int failTimer;
    public static int resultStep;
    public static int resultTimer;
	public static boolean soundEnabled;
	public static int updatePhase;
	public static boolean levelComplete;
	public static int[] markerTargets;
	public static int[][] markerPositions;
	public static int markerTimer;
	public static int levelMode;
	public static boolean timeUp;
	public static int foundItemCount;
	public static int foundCount;
	static GameObject[] markerObjects;
    public static int[] menuFlags;
    public static boolean menuActive;
	public static int actionId;
	public static Sprite2 activeSprite;
    public static int[] cellValues;
    public static int itemTotal;
    public static int[] scoreTable;
    public static int[] bonusTable;
	public static int scoreTarget;
	public static int scoreBonus;
	public static int timeLeft;
	public static int iconCount;
	public static int[] frameTable;
    public static int[] keySlots;
    public static int flagMask;
	public static int[] timerValues;
	public static int[] timerLimits;
    public static boolean firstClear;
    public static boolean isDemo;
    public static int menuState;
    public static int activeCount;
    public static int lastActionKey;
    public static Sprite2 menuArrowSprite;
	public static int[] pendingTypes;
	public static int[] pendingX;
	public static int[] pendingValues;
	public static int[] pendingY;
	public static int[] pendingExtras;
	public static int pendingCount;
	public static boolean keyPressed;
    public static Sprite2 moveSprite;
    public static int[] selectValues;
    public static boolean timerActive;
    public static int[] fadeValues;
    public static int[][] fadeTable;
    public static int linkValue;
    public static boolean connected;
    public static int[] groundLayerIds;
    public static int[] groundLayerAltIds;
    public static int[] overlayLayerIds;
    public static boolean waitFlag;
 public static int[] layerValues;
 public static int[] layerOffsets;
 public static int[] layerFlags;
    public static Sprite2[] animSprites;
    public static int itemIndex;
    public static int frameTick;
    public static int[] itemCounts2;
    public static boolean eventActive;
    public static int[] spriteIds;
    public static int cameraBound;
    public static int selectedCount;
    public static int selectionIndex;
    public static int[] animQueue;
    public static Sprite2 frameSprite;
    public static int[] ids;
    public static int[][] gridSlots;
    public static int barrierCount;
    public static int commandIndex;
    public static short[][][] baseCells;
	public static int levelScore;
    public static int bonusCol;
    public static boolean rewardsVisible;
    public static int rewardCount;
    public static int[] rewardIds;
    public static int[][] rewardTable;
    public static int anchorX;
    public static int anchorY;
    public static boolean autoMode;
    public static Sprite2 menuSprite;
	public static boolean focusFlag;
	public static boolean isLocked;
	public static int pendingPhase;
	public static int overlayIndex;
	public static int[] choiceList;
    public static Sprite2[] menuSprites;
    public static int scoreTotal;
    public static int cardCount;
    public static int bestLevel;
    public static short[][][] tileGrid;
	public static int dragDistanceSq;
	public static boolean layoutShown;
    public static int[] timerStates;
    public static boolean timerStopped;
    public static int[] ballPair;
    public static int bubbleStep;
    public static boolean ready;
    public static Sprite2 timerSprite;
    public static Sprite2[] timerSprites;
    static int slideState;
    static int panState;
    public static short[][][] shapeFramesA;
    public static short[][][] shapeFramesB;
    public static boolean bonusStage;
    public static int altIndex;
    public static String currentText;
    public static int worldHeight;
    public static boolean soundOn;
	public static int bonusCount2;
    public static boolean vibrationOn;
    public static Sprite2 buttonSprite;
    public static int colorIndex;
	public static boolean inGame;
	public static short[][][] layoutData;
	public static Sprite2 bossIcon;
	public static int textTint;
	public static boolean isModeSet;
    public static int boundX;
    public static int boundY;
    public static int effectCount;
    static Sprite2[] layerSprites;
    static Sprite2 focusSprite;
    static GameObject[] tempObjects;
    static int[] tempValues;
    public static int backgroundId;
    public static boolean hintVisible;
    public static int currentSound;
    static Vector objectList = new Vector();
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
   public static int menuSelection;
   public static int currentScreen;
   public static int slotMode;
   public static int assetState;
  public static boolean fogReady;
  public static int subTabIndex;
  public static int[] cellOrder;
  public static int[] layoutCellSizes;
  public static boolean layoutLoaded;
  public static String igpMessage;
   public static boolean[] buttonEnabled;
   public static boolean[] buttonVisible;
   public static int[] unlockValues;
   public static boolean[] unlockFlags;
   public static int displayTime;
   public static int freeType;
   static int slotCursor;
   public static int animIndex;
   public static int backgroundColor;
   public static int resultTicks;
    public static short[][][] tileOptions;
    public static int levelCount;
    public static boolean blockersReady;
    public static boolean showHelp;
    public static boolean helpShown;
    public static int statusTimer;
    public static int countdownValue;
    public static Sprite2 levelSprite;
    public static int difficulty3;
    public static int difficultyLevel;
    public static int difficultyBonus;
    public static int difficultyStep;
    public static int difficultyMax;
    public static boolean difficultyLocked;
    public static boolean difficultyChanged;
    public static int dimAlpha;
    public static boolean inGame2;
    public static boolean carouselStarted;
    public static boolean waitingRelease;
	static Vector pendingItems;
	static int slotIndex;
	static int slotOffset;
    public static int volume;
    public static short[] layoutValues;
    public static byte[] layoutFlags;
    /** Head of the flow and the segments trailing behind it */
    static GameObject[] flowSegments;
    static int[] segmentValues;
    public static int baseSpeed;
    public static int[] bonusValues;
    public static int dialogDy;
    public static int flowSpeed;
    /** For each tile, the index of the pickup or obstacle lying on it, or -1 */
    public static int[] tileAttachments;
    public static int flowEvent;
    public static boolean levelFinished;
    public static int[] blockerIndex;
    public static int startOb;
    public static int bonusValue;
    public static int currentOverlay;
    static Sprite2 hintSprite;
	public static boolean processStateMachine;
    static GameObject[] tileObjects;
    static int[] tileIdList;
    static Vector pendingTiles;
    public static int[] hintXs;
    public static int[] hintYs;
    public static int[][] hintPaths;
    public static boolean pauseRequested;
    public static int pauseTimer;
    public static int pauseSelection;
    public static int pulseTimer;
   public static int carouselIndex;
   public static int carouselTime;
   public static int stageNumber;
	public static int tickCount;
	public static int bonusCount5;
	public static boolean isSysFont;
	public static int livesLeft2;
	public static int exitCount;
	public static int[][] touchPoints;
	static int blinkTimer2;
	public static int pauseFrame;
	static GameObject[] cellPool;
    static int keyFrame;
    public static int drainedSegments;
    public static int pickupsCollected;
    public static int freezeTimer;
    public static int tutorialPage;
    /** First and last text id for each tutorial page */
    public static int[][] tutorialTextRanges;
    public static int tutorialText;
    static int startTile;
    static int sourceIndex;
    static int endTile;
    static int currentDirection;
    static int startDirection;
    static int currentTile;
    static int headFrame;
    /** Progress of the flow through the current tile, wraps at 45 */
    static int tileProgress;
    static int startProgress;
    static int[] path;
    static int[][] pathEntries;
    static int pathStep;
    static int pathScroll;
    static GameObject[] tiles;
    static Sprite[] sprites2;
	private static boolean resourcesReady;
	public static boolean firstVisit;
	private static int hudOffset;
   public static int loadProgress;
   public static boolean showLoadingScreen;
   public static boolean loadingDone;
   public static int selectedMenuItem;
   public static boolean menuInputLocked;
   public static int mapOffsetX;
   public static int mapOffsetY;
   public static int mapWidth;
   public static int mapScale;
   public static boolean mapDirty;
   public static byte[] mapData;
   public static int mapRows;
   public static int mapCols;
   public static int mapCursor;
   private static int[] scrollLimits;
   public static int menuIndex;
   public static int menuCount;
   public static boolean menuOpen;
   public static boolean menuChanged;
   public static int menuTimer;
    public static int waitTime;
    public static int stageIndex;
    public static int stageCount;
    public static boolean hudShown;
    public static boolean loaded;
    public static int menuOffsetX;
    public static int menuOffsetY;
    public static int rowCount;
    public static int menuColumns;
    public static int[] rowValues;
    public static int valueCount;
    public static int[] columnValues;
    public static int[] itemTypes;
    public static int[] slotIds;
    public static int[] slotStates;
    public static int backgroundMode;
    public static boolean[] unlockedFlags;
    public static int[] barrierIds;
    public static int ballType;
    public static boolean blinkOn;
    public static int focusIndex2;
    public static boolean bonusReady;
    public static int bannerTimer;
   public static int menuScreen;
   public static int lastMenuScreen;
    public static int selectedMode;
    public static boolean hudDirty;
    private static int introStep;
    public static boolean tutorialDisabled;
    public static boolean tutorialDone;
    public static int activeItem;
   public static int[] itemCounts;
   public static int[] itemLevels;
   public static int[] itemPrices;
   public static int[] itemSlots;
   public static int[] itemFrames;
   public static int itemCursor;
	public static int gridOffsetX;
	public static int gridOffsetY;
	public static int keyState;
	public static int currentLayout;
	public static int[] rowPositions;
	public static int[] colPositions;
	public static boolean roundReady;
   public static int alphaLevel;
   public static boolean reloadGameResources = true;
   public static Sprite2[] buttonSprites;
   public static int[] menuButtonIds;
	public static int bonusScore;
	public static GameObject[] hudObjects;
	public static Sprite2[] hudSprites;
	private static int hudAlpha;
	private static int hudTimer;
    public static int screenState;
    public static int soundState;
    public static int[] rowStarts;
    public static int[] rowEnds;
    public static int[] colStarts;
    public static int[] colEnds;
    public static int[] effectTimes;
    public static int bonusTotal;
    public static boolean bonusActive;
    public static Sprite2 bonusSprite;
	private static int panelLeft;
	private static int panelTop;
	public static int panelWidth;
	private static int panelHeight;
	public static String helpText;
	public static int worldCount;
   public static int bonusLevel;
   public static boolean autoContinue;
   public static boolean keepCharacterResources;
    public static Sprite2 menuActorSprite;
   public static int bonusCount;
   public static int menuEntryMode;
   public static boolean savedGameAvailable;
   public static boolean inputHandled;
 public static int speedSetting;
    public static int bonusTarget;
	public static int maxAlphaLevel;
	public static int currentState;
	public static Sprite2[] hintBalls;
	public static boolean firstClearPending;
	public static int touchCount;
	public static boolean touchLocked;
	public static int inputMode;
    public static boolean quickPlay;
    public static boolean fromLevelSelect;
    public static Sprite2 helpSprite;
    public static int soundValue;
    public static int soundKind;
    public static int soundSlot;
    public static boolean redrawPending;
   public static Sprite2 backgroundSprite;
   public static String continueText;
   public static int menuBlinkTimer;
    public static boolean keepLives;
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
    public static int optionMode;
    public static int panelStep;
    public static short[] textIds;
    static GameObject[] cursorCells;
    static int[] tileData;
    static Vector slotQueue;
    public static int[] effectSlots2;
	public static boolean messageShown;
	public static boolean countSoundPending;
	static Vector spawnList;
	public static int[] eventCounters;
	public static int pausedState;
	public static int pickedIndex;
    static int dragOffset;
    static int dropTarget;
    static int[] dropSlots;
    static int[][] dropGrid;
    static GameObject[] dropObjects;
    static GameObject[] levelObjects;
    static Sprite2 cartSprite;
    public static int targetCount;
    public static int resultScore;
	public static int bonusRow;
	public static byte[] slotData;
    private static int[] freeSlots;
    private static int freeSlotCount;
    private static boolean hasObjectA;
    public static int swapScale;
    public static boolean demo;
    private static boolean menuShownA;
    private static boolean escapeRequested;
    private static boolean needRedraw;
    private static int comboMask;
    private static int layoutFlag;
    private static int layoutCount;
    private static int saveVersion;
    private static int chooseY;
    private static boolean pathSent;
	private static int slotSprites;
    private static boolean pressHandled;
    private static boolean anyPressed;
	private static boolean summaryShown;
    private static boolean confirming;
    private static boolean askingHint;
    private static boolean bossActive;
	private static int headerX;
	private static int headerY;
    private static int curRow;
    private static int curCol;
    private static int hintCol;
    private static int hintRow;
    private static Vector hintPair;
    private static int hintIndex;
	public static int dialogMode;
	public static int[][] levelScores;
    public static int[] effectPosX;
    public static int[] effectPosY;
    public static int[] effectType;
    public static int pendingLevel;
   public static Sprite2[] itemSprites;
   static Vector pendingEffects;
   public static GameObject[] actors;
   private static boolean gridReady;
   private static boolean slotsReady;
   private static boolean ranksReady;
   private static boolean inputReady;
   private static boolean tilesReady;
  public static boolean unlocksDirty;
  public static int frameCounter;
  public static Sprite2 mainAnim;
  public static Sprite2[] spriteAnims;
  public static boolean touchedOutside;
  public static int progress;
  public static int currentTrack;
  public static int[][] cellIndexGrid;
  public static int gridWidth;
  public static int[][] savedGrid;
  public static int gridHeight;
  public static GameObject[] gridObjects;
  public static GameObject[] foundObjects;
  public static Sprite2[] spriteList;
  private static boolean introShown;
   public static boolean tutorialShown;
  private static boolean hintUsed;
  private static boolean zoomEnabled;
  private static boolean dragging;
  private static boolean pinching;
  private static boolean snapped;
  private static boolean autoScroll;
  private static boolean soundMuted;
  private static int dragLastX;
  private static int dragLastY;
  private static int scrollTargetX;
  private static int scrollTargetY;
  private static int zoomTarget;
  private static int shakeTimer;
  private static Vector pendingObjects;
  private static int viewWidth;
  private static int viewHeight;
  public static boolean hintActive;
  public static boolean hintQueued;
  public static String igpArgument;
  public static int tileCount;
	private static int drawY;
	public static int currentLevelIndex;
    public static int[] bubbleIds;
	public static int columnCount2;
    public static int[] itemIds2;
    public static int hintX2;
    public static int hintY2;
	public static int[][] cellLevels;
	public static boolean[][] visited;
   public static int phaseIndex;
	public static int lockedIndex;
	public static int animFrame2;
	public static int animStep;
	public static int animTimer2;
	public static int progressTimer;
	public static Sprite2[] spritesA;
    public static int[][] levelTimes;
   public static int selectedWorld;
   public static int[] maxRows;
   public static int lastKey;
	public static int totalScore;
	public static int coinCount;
	public static int[] unlockedItems;
	public static int lastLevel;
	private static int pathLength;
	static Vector pendingMoves;
	public static int hitSlotIndex;
	public static Sprite2[] tapEffects;
	public static Sprite2 hitIndicator;
	public static boolean hitPending;
	public static boolean awaitingHit;
	public static int specialChance;
	private static boolean followingPath;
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
   public static int scoreBase;
   public static int missTally;
   public static int roundsWon;
   public static int guessTally;
   public static int guessScore;
   public static int elapsedMs;
   public static int hitCount;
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
    public static int scrollTarget;
    static int scrollSpeed;
    public static boolean bonusPending;
public static boolean canContinue;
 public static int screenShake;
    public static int jumpTotal;
 public static short [] pathNodes;
 public static byte [] byteTable;
 public static boolean pauseFlag;
 static int frameHold;
 public static int counterB;
 public static int bossElapsed;
 public static int dialogKind;
 private static int sortedCount;
 public static int zoneIndex;
 public static int[] lootCounts;
 public static int[] spawnPending;
 public static int boardRows;
 public static boolean effectActive;
 public static int effectDuration;
 public static int effectElapsed;
 public static int effectStep;
	private static boolean playerVanishing;
	public static int tutorialStep;
	public static int streakBonus;
	public static int[] slotOrder;
	public static int pendingCol;
	public static int pendingRow;
	public static int pendingTimer;
	public static int pendingScore;
	public static boolean pendingActive;
	public static int resultDelay;
	public static boolean shaking;
	public static int shakeX;
	public static int shakeY;
    public static boolean[] slotActive;
    public static int[] slotOwner;
    public static int[] slotTimer;
    public static int[] slotSpeeds;
    public static int[] slotOffsets;
    public static int cursorY;
    static Vector menuEventQueue;
    public static int[] gridValueList;
    private static boolean flagsCleared;
    public static int targetIndex;
    public static int actionCount;
    public static int[][] gridA;
    public static int selectedEffect;
    public static int cursorX;
    public static int selectedSlot;
    public static int[] itemIds3;
    public static int[] itemXs;
    public static int[] itemYs;
    public static int subMenuAnim;
    public static int lockedX;
    public static int bonusIndex;
    public static int lastItemId;
    public static int currentSlot;
    public static Sprite2[] drawableItem;
    public static int[] idList;
    public static short[] tileValues;
    public static int cursorValue;
    public static int delayTime;
    public static int spawnDelay;
    public static int buttonStage;
    public static boolean levelOver;
    public static int spawnTimer;
    public static int battleState;
	public static Sprite2[] buttonShadows;
    public static int cellWidth;
    public static int cellHeight;
    public static Sprite2 closeButton;
    public static int levelTimeLimit;
    public static int bonusPoints;
    static int frameSlot;
    public static Sprite2 overlaySprite;
	public static Sprite2 backButton;
    public static Sprite2 bossSprite2;
    public static Sprite2 bannerButton;
    public static int[] battleValues;
    public static boolean bossNear;
    public static boolean introDone;
  public static int objectCount;
  public static int[] objectIds;
    public static int keyDelay;
    public static int[] keyHistory;
	static GameObject[] spareActors;
	public static int pageIndex;
    public static Sprite2 tutorialSprite;
    public static boolean isBoosting;
	public static boolean isBlinking;
    public static int homeX;
    public static int homeY;
    public static int currentRowY;
	public static int lastX;
	public static int lastUnits;
	public static int selectionRight;
	public static int selectionBottom;
	public static int lanePosition;
    public static boolean isHidden;
    public static int distance;
    public static GameObject[] actorPool;
    public static GameObject player;
    public static GameObject rootActor;
    public static int cutsceneKind;
    public static int introTimer;
 public static int tally;
	public static int[] eventTypes;
	public static int[] eventX;
	public static int[] eventY;
	public static int[] eventColors;
	public static int[] eventWidths;
	public static int[] eventHeights;
	public static int[] eventFlags;
	public static int[] eventExtras;
	public static int eventTotal;
	public static int[][] layoutColumns;
	public static int[][] layoutRows;
	public static Object[] resources;
	public static Object activeResource;
	public static int currentClockTimer;
	static int[] lineOffsets;
	static int[] lineColors;
	public static int stageScroll;
    public static boolean paused;
    public static int buttonCount;
    public static int messageId;
    public static boolean menuVisible;
   public static boolean havePick;
   public static int pickedSlot;
   public static boolean[] slotActive2;
   public static int[] slotTarget;
   public static int[] slotAssigned;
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
   public static int soundIdA;
   public static int soundIdB;
  public static int playerId;
  public static boolean igpVisited;
  public static boolean igpPending;
  public static byte countA;
  public static byte countB;
  public static byte countC;
  public static short countD;
  public static short sortCount;
   public static int[] levelCounts;
   public static int[][] rewardIdTable;
   public static int[][] rewardAmounts;
   public static int[][] rewardCounts;
   public static int[] altCounts;
   public static int[][] altIds;
   public static int[][] altAmounts;
   public static int[][] altExtras;
   public static int[][] altScores;
   public static int[] detailCounts;
   public static int[][] detailIds;
   public static int[][] detailAmounts;
   public static int[][] detailExtras;
   public static int[][] detailScores;
    public static boolean restartMusic;
    /** Orbit chains: a chain runs a first orbit and later a second, smaller one */
    public static boolean[] chainActive;
    public static int[] chainFirstOrbit;
    public static int[] chainSecondOrbit;
    public static boolean[] orbitActive;
    public static int[] orbitRadiusX;
    public static int[] orbitRadiusY;
    public static int[] orbitRotation;
    public static int[] orbitX;
    public static int[] orbitY;
    public static int[] orbitCenterX;
    public static int[] orbitCenterY;
    public static int[] orbitStartAngle;
    public static int[] orbitSpeed;
    public static int[] orbitAngle;
    public static int[] orbitMaxAngle;
    public static int currentOption;
    public static int[] recordCounts;
    public static int[][] mBudgets;
    public static int[][] mScores;
    public static int[][] mLevels;
    public static int[][] mLines;
    public static boolean levelLoaded;
    public static boolean musicEnabled;
    public static boolean exitRequested;
    public static int queuedState;
    public static int menuCursorIndex;
	public static int loadedLevel;
	static short[] lineChars;
	static int[] lineLengths;
	public static short[][] shapeDataA;
	public static int navState;
    public static int panelFrame;
    public static int panelAnim;
    public static int panelFlags;
    public static boolean panelVisible;
    static int panStep;
    public static int areaIndex;
    public static int soundMask;
    public static int labelClock;
    public static int soundIndex;
    public static int lastEvent;
    public static int livesLeft;
    public static boolean busy;
    public static int dialogId;
    public static int gearY;
    static Sprite2 markerSprite;
    public static int loadedCount;
    public static boolean gamePaused;
    private static boolean initialized;
    public static int energy;
    public static int cursorY2;
    public static int phaseCounter;
    public static int readySlot;
    public static int chosenIndex;
    public static int storeState;
    public static int storeCount;
    private static int recordFlags;
    public static int fieldPos;
    public static Graphics tileMap;
    public static int[][] leftSlots;
    public static int leftSlotCount;
    public static int[][] rightSlots;
    public static int rightSlotCount;
    public static GameObject[] slots;
    public static GameObject[] overlays;
    static Vector effectQueue;
    public static int roundTime;
    public static int bonusStep;
    public static int bonusAmount;
    public static int dropRate;
    public static int minHealth;
    public static int maxHealth;
    public static int eventTimer;
    public static int shieldTime;
    public static int elapsedTicks;
    public static int bossTime;
    private static int offscreenMode;
    public static int offscreenX;
    private static int graphicsState;
    public static int hintLevel;
    private static int restoreMode;
    public static Object imageBank;
    public static int markerX;
    public static boolean markerShown;
    public static int markerFrame;
    public static int[] eventKinds;
    public static int[] eventEnd;
    public static int[] eventValues;
    public static int eventEntries;
    public static int keyBoss;
    public static int keyAlt;
    public static int currentEvent;
    public static int dragOffsetY;
    public static boolean aimLocked;
    public static int spinCount;
    public static int chargeTimer;
    public static int chargeState;
    public static int chargeLimit;
    public static int shotLimit;
    public static boolean hasBonus;
	public static boolean missMarkVisible;
	public static int missMarkX;
	public static int missMarkY;
    public static boolean isPaused2;
    public static int roundElapsed;
    public static int remainingTime;
    public static int bossSprite;
    public static boolean eventRunning;
    public static int activeEventIndex;
    public static int hoverTimer;
    public static int eventIterator;
    public static boolean isTweening;
    public static int[] tileOffsets;
	private static int hideCounter;
	private static int baseCell;
    public static int cursorCol2;
    public static int[] cellIds;
    public static int ACTION_BACK;
    public static int lastFrame;
    public static int idleCounter;
    public static boolean[][] rowFlags;
    public static int firstTileIndex;
    public static int lastTileIndex;
    public static int[][] bestTable;
    public static boolean hasTarget;
    public static int queueHead;
    public static int queueTail;
    public static int slotCount;
    static int tickValue;
    public static byte[] saveBytes;
    public static int dragValue;
    public static boolean roundOver;
    public static int stageBonus;
    public static int recordIndex;
    public static int recordTotal;
    public static int[][] mapCells;
 public static int[][] gridValues;
    private static int bossHintOffset;
public static int drawQueueCount;
public static Sprite drawQueueImages[];
public static int[] drawQueueIds;
public static int[] drawQueueOffsetX;
    public static int cursorRow;
    public static int[] itemIds;
    public static int cursorTarget;
    public static boolean[][] collected;
    public static int combo;
    public static int keyPressedId;
    public static boolean gameOver;
    public static int loadPhase;
    public static int introPhase;
    public static boolean listTouched;
    public static Sprite2[] markerAnims;
    public static int listCursor;
    public static int[] itemOffsets;
    public static boolean loading;
    public static boolean loadDone;
    public static int popupCount;
public static int[] drawQueueOffsetY;
    static byte[] scriptCodes;
    static int[] scriptFlags;
    static boolean[] scriptActive;
    static int[] scriptPos;
    static int[] scriptDeltaX;
    static int[] scriptDeltaY;
    public static Sprite2[] scriptSprites;
public static int[] scriptStartX;
public static int[] scriptStartY;
    static int[] scriptElapsed;
    public static int cooldown;
    public static boolean layerLoaded;
    static byte[] scriptBytes;
    static short[] scriptIds;
    static byte[] recordData;
    static short[] scriptStartOffsets;
    static short[] scriptEndOffsets;
    static int[] scriptTimes;
    public static boolean levelCleared;
    public static boolean menuEnabled;
  public static int igpPage;
  public static boolean igpLocked;
  public static boolean bEndGame;
  static Bitmap2 backBuffer;
  static Graphics backGraphics;
  static Graphics savedGraphics;
    public static int buttonState;
    public static int progressMax;
    public static int progressOffset;
    public static int introTimer2;
    public static int targetDistance;
    public static int[] speedTable;
    public static int[] scrollTable;
    public static int livesLeft3;
    public static boolean verboseOn;
    public static int recordCount;
    public static short[][] shapeDataB;
    public static int newRecordElement;
    public static int newRecordRank;
  // Per sound slot: bits 0-7 sound id (255 = nothing queued), bits 8-11 priority,
  // bits 12-15 play mode, bit 16 stop request, bit 17 extra flag.
  public static int[] soundCommands;
  /**
   * Per slot, the command word that started the sound now playing.
   */
  public static int[] soundFlags;
    public static SoundPlayer[] soundPlayers;
    public static boolean menuFocused;
    public static ByteArrayInputStream[] soundStreams;
    public static byte[] soundTypes;
    public static int stepTotal;
    public static int obstacleCount;
    public static int collisionMode = 1;
    public static int[] collisionFlags;
	public static boolean hasShield;
    public static int[] playerPosition;
    public static int[][] slotsType1;
    public static int[][] obstacleBoxes;
    public static int count1;
    public static int selectedCell;
    public static int elapsedMs2;
    public static int rankIndex;
    public static boolean menuFading;
	public static int lastKeyPressed;
	public static int[] colorTable;
	public static boolean isAnimating;
	public static int[] goalPosition;
	public static int monsterCount;
    public static int highlightIndex;
    public static boolean exitConfirmed;
    public static int queueIndex;
   public static boolean inputLocked;
  public static int gameMode;
 public static short [] shortTable;
 public static int spawnCountEntries;
 public static int colliderCount;
	public static boolean needsRedraw;
    public static int bossStep;
    public static int exitTime;
    private static boolean redrawFlag;
    private static int gridW;
    private static int gridH;
    public static int bonusType;
    public static int[][] tileIds;
    public static boolean lockedPopup;
	public static int[] slotStartXs;
	public static int[] slotStartYs;
	public static int[] slotEndXs;
	public static int[] slotEndYs;
	public static int[] slotRates;
	public static int[] slotDelays;
	public static int[] slotKinds;
	public static int[] slotFlags;
	public static int lastTargetIndex;
	public static boolean targetLocked;
	public static int lastHitIndex;
	public static int hitStreak;
	public static int streakTimer;
	public static int levelNumber;
	public static int[][] worldScores;
	public static int[][] worldTimes;
	public static int worldIndex;
	public static int panelPosX;
	public static int panelPosY;
	public static Sprite2[] frontEffects;
	public static Sprite2[] backEffects;
    public static int keyCode;
    public static boolean finished;
    public static int shapeCount;
    public static boolean dirty2;
    public static int queueSize;
    public static int yOffset;
    public static int stage;
	public static int highlightSlot;
	public static int quality;
	public static boolean vibrationEnabled;
	public static int rankItem;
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
    static byte[] trackData;
    static short[] trackStart;
    static short[] trackLength;
    static int[] trackTime;
    public static Sprite2 bossSprite3;
    public static int selection;
    public static int textIndex;
    public static String lastError = "noerror";
	public static int maxCount = 1000;
	public static boolean stateEntered = false;
	public static boolean isDirty = false;
    /**
     * All state ids start at -1 until the first state is set.
     */
	public static int activeIndex = -1;
	public static int previousState = -1;
	public static int currentIndex = -1;
	public static int currentArea = -1;
    public static boolean cheatFlagSet = false;
	public static long startTime = 0L;
	public static long pauseTime = 0L;
	public static long elapsedTime = 0L;
    /**
     * timestamps and textLines are parallel arrays of 20 entries that share indices.
     */
   public static long[] timestamps = new long[20];
   public static int timestampCount = 0;
    public static int selectedIndex = -1;
    public static int waitCount = 0;
	public static String[] textLines = new String[20];
	public static Bitmap2[] buttonsArr = new Bitmap2[4];
	public static int[] buttonIds = {52, 90, 120, 160};
   public static int splashStep = 0;
   static Sprite[] panels = new Sprite[2];
    public static boolean isEnabled = false;
    public static boolean isActive = true;
    public static int bonusLevel2 = 0;
	public static boolean inputBlocked = false;
  public static boolean anyFound = false;
	public static int elapsedFrames = 0;
    public static boolean keyLocked = false;
    public static int keyRepeat = 0;
    public static boolean touchActive = false;
    public static int touchTimer = 0;
    public static int[] altKeyCodes = {32, 31, 30, 29};
    public static int[] defaultKeyCodes = {0, 1, 2, 3, 4};
	public static int difficulty2 = 1;
    public static int modeStep = 0;
    public static int[] toggleValues = {0, 1};
    public static int stepSize = 1;
    public static int lowIndex = 0;
    public static int highIndex = 0;
    public static int bonusTimer = 0;
    public static Sprite mainSheet = new Sprite();
    public static boolean pending = false;
    public static int frameLimit = 61;
   public static int eventIndex = 0;
    public static int[] keyCodesA = {2, 3, 4, 6};
    public static int[] iconIds = {80, 82, 83, 85};
    public static String[][] stringTable = (String[][]) null;
    public static int selectedButton = 0;
	static StringBuffer textBuffer = new StringBuffer();
   public static boolean playMenuMusicOnce = true;
   public static int levelPage = 0;
   public static int levelPageOffset = 0;
	public static int speedFactor = 1;
   public static int defaultBackgroundResource = 61;
    public static int lastBgIndex = -1;
    public static boolean lastBgFlag = false;
	static byte[][] dataBlocks = new byte[5][];
   static byte[][] audioBuffersAlt;
   static byte[][] cellData = new byte[5][];
    static Sprite[] fontCache = new Sprite[5];
    public static int fontSize = 0;
    public static int mapOriginY = 0;
    public static int spriteCount = 0;
    public static int level_width;
    public static int level_height;
    public static Sprite fontMain = null;
    public static Sprite fontBold = null;
    public static Sprite backSprite = null;
    public static Sprite textFont = null;
    public static Sprite fontLarge = null;
    /**
     * Integer division truncates, so at 30 frames per second this is 33, not 33.3.
     */
    public static final int tileSize = 1000 / GameConfig.fps; // time in milliseconds for each frame
    public static int[] cellSizes = new int[2];
    public static int[] boundsTmp = new int[4];
    static int fixedDelay = -9999;
    public static int holdTicks = 0;
    public static int fadeTicks = 0;
	public static int lastColumn;
    public static Sprite iconSheet;
    public static Sprite effectSheet;
    public static int stageCounter;
    public static Sprite cursorSheet;
    public static Sprite turnSheet;
    public static Sprite stageSheet;
    public static Sprite dialogSheet;
    public static Sprite inputSheet;
    public static int[] moveSteps;
    public static int[] deactivateList;
    static int doneCount;
    public static int displayMode;
    public static int[] fontTable;
    static int fontHeight;
    public static int screenCenterX;
    public static int screenCenterY;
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
   public static int slotCapacity;
   public static int[] spawnQueue;
  public static int cursorPos;
 public static int[] animCounts;
    public static int[] cardValues;
    public static boolean[][] cellFlags = new boolean[7][12];
    public static int cursorIndex = -1;
	static int marqueeX;
    public static int introCounter = 3000;
    public static int resourceCount;
    private static int recentCursor;
    private static int layoutCounter;
    public static GameObject cursorCell = null;
    public static GameObject nextSprite = null;
    public static GameObject boundsObject = null;
    public static Vector bulletList = new Vector();
	public static GameObject playerCell;
	public static GameObject targetCell;
	public static GameObject startCell;
    public static Vector bulletList2 = new Vector();
    public static Vector allNodes = new Vector();
    public static Vector decor = new Vector();
    public static Vector doorList = new Vector();
    public static int cellCount;
    public static int[] cellXs;
    public static int[] cellYs;
    public static int[] cellTypes;
    public static GameObject selectedObject;
    public static GameObject targetObject;
    public static GameObject hoverObject;
    public static Vector objectQueue;
    public static Vector coinList = new Vector();
    public static Vector pendingList = new Vector();
    public static Vector itemList = new Vector();
    public static int flashCount = 0;
    public static Vector sceneEvents;
    public static Vector drawEvents;
    public static Vector cardList;
    public static int comboCount = 0;
    public static boolean hasFocus = false;
    public static boolean hasPendingEvents = false;
    public static Vector activeEffects = new Vector();
    public static Vector doorList2 = new Vector();
	public static int scoreDisplay;
	public static int moveCount;
    public static GameObject currentObject;
    public static GameObject linkedObject;
    public static Vector candidateList;
    public static boolean selectionEnabled;
    public static boolean selectionDirty;
    public static Vector visibleObjects;
    public static boolean showHud;
	public static boolean showHint;
	public static boolean showArrows;
	public static Vector removedEffects;
	public static Vector activeItems;
    public static GameObject activeCell = null;
    public static boolean exiting = false;
    public static GameObject dragCell = null;
    public static Vector portalList = new Vector();
	public static boolean cellSelected;
	public static GameObject hoverCell;
    public static boolean isFadeIn = false;
    public static boolean isFadeOut = false;
    public static Sprite2 hudSprite = null;
    public static Sprite2 hudBar = null;
    public static boolean dragActive;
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
	public static int dragOffsetX;
	public static boolean dragStarted;
	public static int dragState;
	public static boolean dropAllowed;
	public static int dropX;
	public static int dropY;
	public static Sprite2 dropSprite;
	public static boolean dropValid;
	public static boolean dropDone;
	public static int dropTimer;
    public static Sprite2 selectSprite = null;
    public static boolean shieldReady = false;
    public static boolean bossDefeated = false;
    public static int bossHealth = 10;
    public static boolean jumpCount;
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
    public static int dialogDx;
    public static Sprite2 enemySprite = null;
    public static boolean ratingShown;
    public static int ratingValue;
    public static int carouselDelay;
    public static int effectLevel;
    public static boolean pendingDialog;
    public static int dialogRow;
    public static Vector eventQueue = new Vector();
    public static Vector mapList = new Vector();
    public static int mapIndex = 0;
    public static int worldCursor = 0;
    public static int stageCursor = 0;
    public static int mapCount = 0;
    public static int cameraTargetX;
    public static int cameraTargetY;
    private static int viewLeft;
    private static int viewTop;
    private static boolean viewLocked;
    public static int[] hudValues;
    public static boolean[][] hudFlags;
	public static Vector pendingEvents;
    public static int animFrame = 1;
    public static int hudRow = 0;
    public static int energy2 = 0;
    public static int columnCount = 0;
    public static int enemyCount = 0;
    public static int lineSpan = 0;
    public static int enemyIndex = 0;
	public static int scrollLimit;
	public static int entryCount;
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
    public static int levelBonusCount;
    public static int[] rectBuffer = new int[4];
    public static int boxX;
    public static int boxY;
    public static int overlayState;
    public static boolean touchHeld;
    public static boolean touchMoved;
    public static int listScrollY;
    public static boolean listDirty;
    public static String[] pageLines;
   public static int textScroll;
    public static Vector removalQueue;
    public static boolean hasTunnel;
    public static GameObject lastObject;
    public static int effectFrame;
	public static boolean selectVisible;
	public static boolean selectLocked;
	public static int selectTimer;
	public static boolean comboShown;
	public static int comboX;
	public static int comboY;
	public static int comboValue;
	public static int comboAlpha;
	public static int comboStep;
	public static int eventState;
    public static int chosenAction = -1;
    public static int labelAngle;
    public static int effectValue;
    public static boolean levelReleased;
    public static int starTotal;
    public static int drawQueueSize;
    public static boolean isPlayerDead = false;
    public static int drawQueueIndex;
    public static boolean enemiesActive;
    public static boolean isFacingLeft = false;
    public static int downStep = 0;
    public static int recoverTimer = 0;
    public static int enemyTimer;
    public static int slideSpeed;
    public static int leftOffset = 0;
    public static int rightOffset = 0;
    public static int lives = 0;
    public static Sprite2 leftArrow = null;
    public static Sprite2 rightArrow = null;
    public static GameObject rootNode = null;
    public static int pathIndex;
    public static int dialogRef;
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
    public static int dragStartOffset;
    private static int hintOffset;
    public static Bitmap2[] buttons = new Bitmap2[4];
    static int[][] valueSets;
    static int frameWidth;
    static int frameHeight;
    private static int boardCols;
    private static int boardHeight;
    private static int pathDepth;
    private static boolean dragging2;
    private static boolean hasLeftMove;
    private static boolean comboArmed;
    public static int pointX;
    private static boolean isLoaded;
    public static int hudState;
    public static boolean animationPlaying;
    public static boolean cancelled = false;
    public static boolean gridLocked = false;
    public static boolean gridDone = false;
    public static boolean blocked = false;
    public static boolean dragDone = false;
    public static boolean bringBack = false;
    public static boolean muted = false;
    public static boolean released = false;
    public static boolean reachedGoal;
    public static int bonusTimer3 = 0;
    public static int moveFromX = 0;
    public static int endX = 0;
    public static int endY = 0;
    public static int gridSize = 0;
    public static int dragSpeed = 0;
    public static int dragElapsed = 0;
    public static int saveState = 0;
    private static boolean dragging3;
    private static boolean dirty;
    public static int blinkCount2;
    private static boolean menuShown;
    public static int matchCount;
    public static int pairsFound;
    public static int correctCount;
    private static boolean isDragging;
    private static int pollTicks = 0;
    static boolean toggleFlag = false;
	public static int giftCount;
    public static boolean[] levelLocked = new boolean[7];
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
   public static GameObject[][] actorGrid;
   public static Vector effectList;
   public static int effectTotal;
   public static int effectIndex;
    public static Sprite2 bannerAnim;
    public static Sprite2 captionSprite;
    public static int sessionState;
    public static int panelX = 0;
    public static int panelY = 80;
    public static int frameIndex = LayoutTables.centerX;
    public static int lockedLevel = 180;
    public static Sprite2 slotSprite;
    public static boolean introActive;
    public static int lastMode = 1;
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
    public static int lastAction = -1;
    public static int lastIndex = -1;
    public static int[] effectTypes = new int[10];
    public static int[] effectX = new int[10];
    public static int[] effectY = new int[10];
	private static int lineOffset;
	public static int dialogTimer;
	public static int dialogType;
 public static boolean dirtyFlag;
	public static Sprite2 dialogSprite;
	public static int dialogFrame;
	public static Sprite2 arrowSprite;
	public static int arrowX;
	public static int arrowY;
	public static int arrowFrame;
	public static int arrowTimer;
	public static int arrowState;
	static int flashTimer;
	public static int menuCursor;
    public static byte stageByte = -1;
    public static int stageStep = 1;
    public static int missCount;
    public static int comboLimit;
    public static int sessionId;
 public static int eventCode;
    static int lastCount = 0;
   public static Sprite2 boxSprite;
	public static GameObject[][] grid;
	public static Vector pathList;
	public static Sprite2 playerSprite;
    public static int cameraMaxX;
    public static int cameraMaxY;
    private static int cameraSpeed;
    private static boolean cameraLocked;
    public static int[] soundIds;
    public static Vector tutorialEntries;
   public static Sprite2 cursorAnim;
    public static int pickupTotal;
    public static Sprite2 pauseAnim;
    public static Sprite2 highlightSprite;
    public static boolean highlightVisible;
    public static boolean highlightBlink;
    public static int highlightTimer;
    public static boolean popupVisible;
    public static int popupPosX;
    public static int popupPosY;
    public static int popupTimer;
   public static Sprite2 iconSprite;
   public static Sprite2 lifeSprite;
   public static boolean showTitle;
   public static boolean showArrow;
   public static boolean showBox;
   public static boolean showCursor;
   public static int cursorPosX;
   public static int cursorPosY;
	public static Sprite2 targetSprite;
	public static Sprite2 goalSprite;
	public static Sprite2 helperSprite;
	public static Vector activeObjects;
  public static int igpTextId;
  public static int flagMode;
    public static Sprite2 stageSprite;
  public static boolean sfxOn;
  public static boolean vibrateOn;
  public static boolean hintsOn;
  public static boolean zoomOn;
    public static int checkpoint;
  public static int difficultySetting;
    static int scriptCount = 0;
    public static Sprite2 hitSprite;
    public static Sprite2 scoreSprite;
    public static Sprite2 stageTimerSprite;
    public static Sprite2 exitSprite;
    public static boolean saveFlag;
    public static boolean tableFlag;
    public static int phaseStart;
    public static byte[] defaultSave = new byte[0]; // the empty record a new store is seeded with
    public static byte[] saveData = new byte[1];
  static boolean bufferReady;
  public static boolean[] foundFlags;
    public static byte[] byteTable2 = null;
    public static int hoverItem;
    public static int pressedItem;
    public static int[] popupX = new int[10];
    public static int[] popupY = new int[10];
    public static int[] popupValue = new int[10];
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
   public static boolean needsRestart;
	public static Vector eventList;
	public static boolean resourcesLoaded;
    public static int loadStep;
    public static boolean altSoundMode;
    static Sprite2[][] spriteGrid = null;
    static int spriteRows = 0;
	public static int loadTotal;
	public static boolean saveDirty;
	public static boolean saveLoaded;
    static int[][] itemData = new int[3750][13];
    static int[] itemStates = new int[3750];
    static int[][] flagTable = new int[50][11];
    public static byte boxShown;
    public static boolean keepPlayer;
    public static int characterSkin;
    public static boolean specialSkin;
    static int[] flagStates = new int[50];
    static int[] flagTargets = new int[50];
    public static int[] flagOwners = new int[50];
    public static int[] flagSources = new int[50];
	public static boolean isEarthquakeActive;
	public static byte textScrollJump;
    static int spawnedCount = 0;
    static int spawnLimit = 0;
    public static int[] activeAttackIds = new int[4];
	static Sprite2 boss, fishingRod;
	public static boolean menuRender;
	static int coinCount2;
	static int pathStart;
	public static boolean isPaused;
	static int cursorCount;
	public static boolean fogDeployed;
	public static int[][] records;
	public static int[] shapeDataX, shapeDataY;
   static int particleTotal;
   static int particleLimit;
    public static int activeSlot = -1;
    public static int pendingSlot = -1;
    public static boolean hasSaved = false;
    static boolean keyHandled = false;
    public static boolean isAudioOn = false;
    public static boolean autoSave;
    public static boolean backlightOn;
    public static int highScore;
    public static int itemCount;
    public static boolean skipNext = false;
    final static int chargeBarX = LayoutTables.halfCenterX;
    final static byte[] levelCosts = {1, 1, 1, 1, 1, 1, 1};
    public static byte tapState;
    final static int[][] flagRanges = {{-1}, {-1}, {-1}, {-1}, {-1}, {-1}, {-1}};
    static int trackCount;

    public static short pressedKey = -1;

    public static byte pendingFlag = 0;
    static byte flagByteA;
	public static short frameStep;
    public static byte dirtyCount;
    static byte flagByteC;
    static byte lastState;
	static byte phaseByte2;
    static byte nextState2;
    static byte prevState2;
	static byte dialogResult2;
    static byte byteFlag;
    static byte quitCode;
    static boolean reuseStream;
    static byte lastKeyCode;
    static byte currentTheme;
    public static byte queueIdle;
    public static int effectTimer;
    public static byte[] settingsData;
    static byte stateFlag;
	public static int bgIndex;
	public static boolean altLayout;
	public static boolean languageUnsupported;
  public static byte[] igpData;
  public static boolean igpShown;
  public static byte igpResult;
  public static byte[] orderA;
  public static byte[] orderB;
  public static byte[] orderC;
  public static short[] orderD;
  public static short[] sortedIndices;
	public static boolean langMenuTouched;
    public static byte[] levelData;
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
     * Returns false when unlockFlags is empty or no entry is set.
     */
    public static boolean hasQueuedItems() { for (int i = 0; i < unlockFlags.length; ++i) { if (unlockFlags[i]) return true; } return false; }
    public static boolean hasSelectedButton() { for (int i = 0; i < buttonVisible.length; ++i) { if (buttonVisible[i]) return true; } return false; }
    public static int getCurrent() { return unlockValues[selectedMode]; }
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
                // Reset on every idle frame, so menuChoice stays -1 whenever findLastVisible returns
                // -1.
                menuChoice = -1;
                int choice = findLastVisible(4, 94, 95);
                if (choice != -1) {
                    menuChoice = choice;
                    if (GameCanvas.isPointerReleased()) {
                        startShortTimer();
                        playSound(15);
                    }
                }
            }
        } else {
            tickContinueTimer();
            if (isTimerStopped()) {
                stopTimer();
                if (menuChoice == 94) {
                    deleteRecord();
                    resetSlots();
                    resetFlags();
                    enterStateFlags(14, false, false);
                    isTutorial = false;
                } else if (menuChoice == 95) {
                    setMenuScreen(1);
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
        saveState += GameCanvas.frameTime;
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
                cellGrid[col][nextRow - i].flagO = false;
                cellGrid[col][nextRow - i].type = 6;
                cellGrid[col][nextRow - i].flagI = false;
                cellGrid[col][nextRow - i].auxValue = 1;
                saveBuffer[toTileIndex(col, nextRow - i)] = 1;
            }
            // With no row below nextRow the stack is on the bottom edge, so it lands.
            if (inBounds(col, nextRow + 1)) {
                if (cellGrid[col][nextRow + 1].auxValue == 0) {
                    cellGrid[col][nextRow].type = 8;
                    cellGrid[col][nextRow].flagI = true;
                    cellGrid[col][nextRow].auxValue = 0;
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
                        cellGrid[col][nextRow - i].flagO = false;
                        cellGrid[col][nextRow - i].type = 6;
                        cellGrid[col][nextRow - i].flagI = false;
                        cellGrid[col][nextRow - i].auxValue = 1;
                        saveBuffer[toTileIndex(col, nextRow - i)] = 1;
                    }
                    for (int i = 0; i <= layoutCount; i++) {
                        cellGrid[col][nextRow - i].drawMarkers();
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
                    cellGrid[col][nextRow - i].flagO = false;
                    cellGrid[col][nextRow - i].type = 6;
                    cellGrid[col][nextRow - i].flagI = false;
                    cellGrid[col][nextRow - i].auxValue = 1;
                    saveBuffer[toTileIndex(col, nextRow - i)] = 1;
                }
                for (int i = 0; i <= layoutCount; i++) {
                    cellGrid[col][nextRow - i].drawMarkers();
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
        saveState += GameCanvas.frameTime;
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
                if (cellGrid[col][nextRow + 1].auxValue == 0) {
                    cellGrid[col][nextRow].type = 8;
                    cellGrid[col][nextRow].flagI = true;
                    cellGrid[col][nextRow].auxValue = 0;
                    saveBuffer[toTileIndex(col, nextRow)] = 0;
                    saveState = 0;
                    hintPair.setElementAt(new Integer(col), 0);
                    hintPair.setElementAt(new Integer(nextRow), 1);
                    layoutFlag++;
                    updateDropChain(col, nextRow);
                } else {
                    for (int i = 0; i <= layoutCount; i++) {
                        cellGrid[col][nextRow - i].flagO = false;
                        cellGrid[col][nextRow - i].type = 6;
                        cellGrid[col][nextRow - i].flagI = false;
                        cellGrid[col][nextRow - i].auxValue = 1;
                        saveBuffer[toTileIndex(col, nextRow - i)] = 1;
                    }
                    hintPair.setElementAt(new Integer(col), 0);
                    hintPair.setElementAt(new Integer(nextRow), 1);
                    for (int i = 0; i <= layoutCount; i++) {
                        cellGrid[col][nextRow - i].drawMarkers();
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
                    cellGrid[col][nextRow - i].flagO = false;
                    cellGrid[col][nextRow - i].type = 6;
                    cellGrid[col][nextRow - i].flagI = false;
                    cellGrid[col][nextRow - i].auxValue = 1;
                    saveBuffer[toTileIndex(col, nextRow - i)] = 1;
                }
                hintPair.setElementAt(new Integer(col), 0);
                hintPair.setElementAt(new Integer(nextRow), 1);
                for (int i = 0; i <= layoutCount; i++) {
                    cellGrid[col][nextRow - i].drawMarkers();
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
				&& (sprites2[spriteLoadList[commonLoadIndex]] != null || isSkinSprite(spriteLoadList[commonLoadIndex]))) {
			commonLoadIndex++;
		}
		if (commonLoadIndex < spriteLoadList.length) {
			if (sprites2[spriteLoadList[commonLoadIndex]] == null) {
				byte[] arrayOfByte = GameCanvas.readPackEntry(spriteLoadList[commonLoadIndex]);
				sprites2[spriteLoadList[commonLoadIndex]] = new Sprite();
				sprites2[spriteLoadList[commonLoadIndex]].load(arrayOfByte, 0);
				// For sprites listed as paletted, colour 0 of every palette is set to -1 before
				// the cache is built.
				for (int i = 0; i < LayoutTables.palettedSpriteIds.length; i++) {
					if (spriteLoadList[commonLoadIndex] == LayoutTables.palettedSpriteIds[i]) {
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
		// level's finds, effects, scroll or zoom, nor its time-out (isSearchMode: the panel whose
		// tap ends the game).
		levelComplete = false;
		isSearchMode = false;
		foundCount = 0;
		hintShown = false;
		initCountdown(15);
		resetCamera();
		setHintVisible(false);
		objectList = null;
		objectList = new Vector();
		foundItemCount = 0;
		clearEffects();
		setScroll(0, 0);
		setZoomed(false);
		resetObjects();
		loadLevelData(paramInt1);
		firstVisit = false;
		// A level is marked visited, and its intro shown, only in normal play; replay and challenge
		// runs never mark it.
		if (!replayMode && !isDemo && !visited[cursorRow][cursorCol2]) {
			firstVisit = true;
			visited[cursorRow][cursorCol2] = true;
			showIntro();
		}
		setDifficulty(paramInt2);
		initTargets();
		initDecoys();
		resetHints();
		initBonus();
		setMode(levelMode);
		resetScore();
		playSound(54);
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
				if (isSkinSprite(levelSpriteIds[levelLoadIndex])) {
					buildSpriteCache(sprites2[levelSpriteIds[levelLoadIndex]]);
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
		// tiles.
		if (paramInt2 < 2 && paramInt2 >= 0 && paramInt1 >= 0 && paramInt1 < tiles.length) {
			markerTargets[paramInt2] = paramInt1;
			markerPositions[paramInt2][0] = tiles[paramInt1].posX;
			markerPositions[paramInt2][1] = tiles[paramInt1].posY;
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
			if(GameCanvas.isPointerReleased())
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
				loadTextPage("/5", 2, 3);
			} catch (Exception localException3) {
			}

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
			initSlots();
			selectedItem = -1;
			previousItem = -1;
			PlatformInfo.init(GameCanvas.midlet, this, GameCanvas.getScreenWidth(),
					GameCanvas.getScreenHeight());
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

	public void drawBackground(int paramInt1, int paramInt2) {
		GameCanvas.setColor(0);
		// Both orientations are filled so the area is black whether or not width and height are
		// swapped.
		GameCanvas.fillRect(0, 0, paramInt1, paramInt2);
		GameCanvas.fillRect(0, 0, paramInt2, paramInt1);
	}

	public void updateFrame() {
		// While suspended no state phase runs; resetState2 is called every frame instead.
		if (suspended) {
			resetInput();
			return;
		}
		// -1 marks that no state phase is running.
		updatePhase = -1;

		updateScrollSpeed();
		updateTouchInput();

		onBeforeUpdate();

		onBeforeUpdate();

		// Phase 0 runs once, on the first frame after a state switch, before that frame's update
		// and paint.
		if (stateEntered) {

			stateEntered = false;
			updatePhase = 0;
			runState(updatePhase);

			GameCanvas.resetInput();

		}
		collectGarbage();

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
		// The frame's sound requests are played or dropped: the next frame's may queue again.
		resetMessageFlags();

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
		GameCanvas.graphics.fillRect(0, 0, GameCanvas.getScreenHeight(), GameCanvas.getScreenWidth());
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
			handleGameState(paramInt);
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
	protected void onKeyPressed(int paramInt) {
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
			super.onKeyPressed(i);
			keyHandled = true;
		}
		return;
	}

	@Override
	protected void onKeyReleased(int paramInt) {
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
			onPointerDown(0, 0);
			onPointerUp(0, 0);
			skipNext = true;
		}
		keyHandled = false;
		super.onKeyReleased(i);
	}

	public void updateLanguageMenu(int paramInt) {
		if (paramInt == 0) {
			langMenuTouched = false;
			loadLanguage();
			// Language detection runs only until a choice has been saved.
			if (!langChosen) {
				drawLevelIcons(0);
				detectedPlatform = detectLanguage();
				if (detectedPlatform == 0) {
					altLayout = true;
				}
				// An unaccepted detected language forces the chooser to show.
				languageUnsupported = (!isKeyAllowed(detectedPlatform));
			}
			initItemList();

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
					drawLevelIcons(i);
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
				paintItemList();
			}
		}
		else if (paramInt == 3) {
			drawLevelIcons(bgIndex);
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
				buttonsArr[i] = createCircleImage(buttonIds[i]);
			}

			menuBackground = buttonsArr[0];
			createBackBuffer();
			beginBackBufferDraw();
			setSubTabIndex(3, 0);
			endBackBufferDraw();
			GameCanvas.resetInput();

			createIrisBuffer();

			titleSprite = new Sprite2(sprites2[1], 0, 0);
			titleSprite.setAnim(0, 1);

			actorHud = new Sprite2(sprites2[41], 0, 0);
			actorHud.setAnim(1, 1);
			actorHud.setPosition(GameCanvas.getScreenWidth() >> 1, 0);

			setIrisRadius(52);
			resetIdleFrames(0);
			playMusic(50, 0);
			return;
		}

		if (paramInt == 1) {
			if (isTutorial) {
				resetMessageFlags();
			} else {
				switch (cursorIndex2) {
				case 0:
					updateIrisIntro();
					break;
				case 1:
					updateIrisOutro();
					break;
				case 3:
					if (GameCanvas.isPointerReleased()) {
						enterStateFlags(5, true, false);
					}
					break;
				default:
					break;
				}
			}
		} else if (paramInt == 2) {

			drawBackBuffer();

			actorHud.draw();

			switch (cursorIndex2) {
			case 0:

				drawIris();
				break;
			case 1:

				drawIris();
				break;

			case 3:

				if ((GameCanvas.frameCounter & 0x200) != 0)
					requestSound(3, 1);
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
			releaseIrisBuffer();
			try {
				int i = isFreeType(50);
				if ((checkConnection(i)) && (pickIndex(i) == 50))
					showMenu(i);
			} catch (Exception localException) {
			}
		}
	}

	@Override
	public void onPointerDown(int paramInt1, int paramInt2) {
		skipNext = false;
		canSave = true;
		if (activeIndex == 6)
			PlatformInfo.onPointerPressed(paramInt1, paramInt2);
		pointerX = paramInt1;
		pointerY = paramInt2;
		int i;
		int j;
		// When rotated, the touch point is turned into screen space before the bounds test.
		if ((GameConfig.rotatedLeft) || (GameConfig.rotatedRight)) {
			i = GameCanvas.getScreenHeight() - paramInt1;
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
			super.onPointerDown(pointerX, pointerY);
		}
	}

	protected void onBeforeUpdate() {
	}

	@Override
	public void onPointerMove(int paramInt1, int paramInt2) {
		canSave = true;
		if (activeIndex == 6)
			PlatformInfo.onPointerDragged(paramInt1, paramInt2);
		pointerX = paramInt1;
		pointerY = paramInt2;
		int i;
		int j;
		if ((GameConfig.rotatedLeft) || (GameConfig.rotatedRight)) {
			i = GameCanvas.getScreenHeight() - paramInt1;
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
			if (!GameCanvas.isPointerDown()) {
				int k = pointerX - pressX;
				int m = pointerY - pressY;
				// Ignore drags shorter than 5 pixels.
				if (k * k + m * m <= 5 * 5) {
					return;
				}
			}

			super.onPointerMove(pointerX, pointerY);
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
		GameCanvas.saveRecord("whereIsWallyMulLanguage", arrayOfByte, 0, arrayOfByte.length);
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
	public void onPointerUp(int paramInt1, int paramInt2) {
		canSave = true;
		if (activeIndex == 6) {
			PlatformInfo.onPointerReleased(paramInt1, paramInt2);
		}
		pointerX = paramInt1;
		pointerY = paramInt2;
		int i;
		int j;
		if ((GameConfig.rotatedLeft) || (GameConfig.rotatedRight)) {
			i = GameCanvas.getScreenHeight() - paramInt1;
			j = paramInt2;
		} else {
			i = paramInt2;
			j = paramInt1;
		}
		if (!isInBounds(j, i)) {
			GameCanvas.resetInput();
		} else {
			super.onPointerUp(pointerX, pointerY);
		}
	}

	public void handleLanguageSelection() {
		if (!isTimerRunning()) {
			menuChoice = -1;
			// Choices 0 and 1 are the scroll arrows; 2..5 are the four visible entries starting at
			// messageOffset.
			menuChoice = findFlagIndex(20, 0, 5);
			if (isTutorial) {
				menuChoice = 6;
				startShortTimer();
				playSound(15);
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
			if ((menuChoice != -1) && (GameCanvas.isPointerReleased())) {
				playSound(15);
				startShortTimer();
			}
			if (menuChoice == 6) {
				saveLanguage();
				startShortTimer();
				playSound(15);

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
				playSound(15);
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
				playSound(15);
			} else if ((i == 18) || (i == 5) || (i == 11)) {
				langMenuTouched = true;
				menuChoice = -1;
				playSound(15);
				startShortTimer();
			} else if (i == 23) {
				langMenuTouched = true;
				menuChoice = -1;
				playSound(15);
				startShortTimer();
			}
		}
		else {
			langMenuTouched = false;
			tickContinueTimer();
			// The chosen action is applied only after the selection timer has stopped.
			if (isTimerStopped()) {
				if (menuChoice == 0) {
					messageOffset -= 1;
				} else if (menuChoice == 1) {
					messageOffset++;
				} else if (menuChoice == 6) {
					stopTimer();
					langChosen = true;
					saveLanguage();
					drawLevelIcons(bgIndex);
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
						drawLevelIcons(bgIndex);
						enterStateFlags(5, true, false);
					}
				}
				menuChoice = -1;
			}
		}
	}

	@Override
	public void onFocusGained() {
		keyHandled = false;
		// stageByte is stored only when pickIndex(0) is 13 or 7 and the game is not paused.
		if (((pickIndex(0) == 13) || (pickIndex(0) == 7)) && (!isPaused())) {
			stageByte = (byte) pickIndex(0);
		}
		initSession();
		onBeforeUpdate();
		super.onFocusGained();
	}

	@Override
	public void onFocusLost() {
		// Hiding during state 1 sets suspended, which makes updateFrame skip every state phase.
		if (activeIndex == 1) {
			suspended = true;
		}
		if (activeIndex == 4) {
			initSession();
		}
		if ((!canPlay) && (isNewGame) && (activeIndex == 5)) {
		} else {
			onAfterPaint();
			super.onFocusLost();
		}
	}

   // State handlers take a message: 0 = enter, 1 = update, 2 = paint, 3 = exit.
   public void updateSplashState(int message) {
      if (message == 0) {
         splashStep = 1;
         initSplash();
         panels[1] = new Sprite();
         // The pack is opened only to read one resource and is closed at once.
         GameCanvas.openPack("/8");
         panels[1].load(GameCanvas.readPackEntry(1), 0);
         panels[1].buildCache(0);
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
                  GameCanvas.openPack("/8");
                  panels[0].load(GameCanvas.readPackEntry(0), 0);
                  panels[0].buildCache(0);
                  GameCanvas.closePack();
                  GameCanvas.openPack("/0");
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
               GameCanvas.fillRect(0, 0, LayoutTables.centerX, LayoutTables.centerY);
               // Shifting by 1 halves the size, centering the panel: a 480-wide screen gives x
               // 240.
               panels[1].paintFrame(GameCanvas.graphics, 0, LayoutTables.centerX >> 1, LayoutTables.centerY >> 1, 0);
               break;
            case 2:
               GameCanvas.setColor(0);
               GameCanvas.fillRect(0, 0, LayoutTables.centerX, LayoutTables.centerY);
               panels[0].paintFrame(GameCanvas.graphics, 0, LayoutTables.centerX >> 1, LayoutTables.centerY >> 1, 0);
               break;
            default:
               break;
         }
      } else if (message == 3) {
         // Both panels are released and nulled so their data can be reclaimed after the splash.
         panels[0].unload();
         panels[1].unload();
         panels[0] = null;
         panels[1] = null;
         releaseSplash();
         GameCanvas.resetInput();
      }
   }

   @Override
   public void pauseGame() {
      // State is saved before the superclass pause runs.
      saveBeforePause();
      super.pauseGame();
      clearAllSlots();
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
                  if (!isDemo && !keepCharacterResources) {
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
                  if (isDemo) {
                     loadCharacter(1);
                     loadSecondaryCharacter();
                  } else {
                     loadCharacter(0);
                     loadPrimaryCharacter();
                  }
               }

               spriteLoadList = new int[]{4, 6, 3, 34, 37, 42, 45, 60, 44, 45, 78, 48, 72};
               // actionCount is 1-based: level 1 reads row 0. It must be at least 1 and no larger
               // than the table.
               levelSpriteIds = LayoutTables.LEVEL_SPRITES_MODE_10[actionCount - 1];
               break;
            case 11:
               releaseMenuResources();
               if (!keepCharacterResources) {
                  if (isDemo) {
                     loadCharacter(1);
                     loadSecondaryCharacter();
                  } else {
                     loadCharacter(0);
                     loadPrimaryCharacter();
                  }
               }

               setupLevel();
               break;
            case 12:
               releaseMenuResources();
               if (!keepCharacterResources) {
                  if (isDemo) {
                     loadCharacter(1);
                     loadSecondaryCharacter();
                  } else {
                     loadCharacter(0);
                     loadPrimaryCharacter();
                  }
               }

               // Levels past the end of the training table wrap to row 0. With 10 rows,
               // actionCount 12 gives 11, which becomes 0. No lower bound is applied, so
               // actionCount must still be at least 1.
               trainLevel = actionCount - 1;
               if (trainLevel >= LayoutTables.TRAIN_BARRIER_SPRITE.length) {
                  trainLevel = 0;
               }

               GameCanvas.log(new StringBuffer().append("IDefine.TRAIN_BARRIER_SPRITE.length : ").append(LayoutTables.TRAIN_BARRIER_SPRITE.length).toString());
               GameCanvas.log(new StringBuffer().append("s_TrainLevel : ").append(trainLevel).toString());
               spriteLoadList = LayoutTables.TRAIN_BARRIER_SPRITE[trainLevel];
               levelSpriteIds = LayoutTables.TRAIN_LEVEL_SPRITES[trainLevel];
               break;
            case 13:
               releaseMenuResources();
               if (!keepCharacterResources) {
                  if (isDemo) {
                     loadCharacter(1);
                     loadSecondaryCharacter();
                  } else {
                     loadCharacter(0);
                     loadPrimaryCharacter();
                  }
               }

               clearLevel();
               spriteLoadList = new int[]{13, 14, 31, 35, 34, 37, 45, 42, 60, 72};
               // Same 1-based rule: the sprite and background tables for mode 13 are indexed by
               // actionCount - 1.
               levelSpriteIds = LayoutTables.LEVEL_SPRITES_MODE_13[actionCount - 1];
               backgroundResource = LayoutTables.LEVEL_BACKGROUND_MODE_13[actionCount - 1];
               hasBackgroundResource = true;
               break;
            case 15:
               releaseLevelResources();
               reloadGameResources = false;
               if (!isDemo && !keepCharacterResources) {
                  loadCharacter(0);
                  loadPrimaryCharacter();
               }

               spriteLoadList = new int[]{2, 12, 42, 41, 45, 47, 37, 59, 36, 67, 68, 70, 71, 69, 7, 17, 22, 27, 26, 39, 66, 52, 57, 75, 5, 3, 34, 44, 6, 4, 11, 31, 77, 83, 82, 84, 33, 8, 18, 24, 63, 38, 51, 56};
               hasBackgroundResource = false;
               break;
            default:
               break;
         }

         showButtons(false);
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
            releaseSound(0);
            sprites2[42].reset(0);
            clearSlots();

            // Drop sprites the new mode does not need, reset the ones it keeps.
            for (int id = 0; id < sprites2.length; ++id) {
               // Only ids present in the new spriteLoadList are kept. This loop needs
               // spriteLoadList to be non-null whenever showLoadingScreen is set. Permanent and
               // common sprites are never dropped, and below mode 5 sprite 1 is kept too.
               if (sprites2[id] != null && !isPersistentSprite(id) && !isCoreSprite(id) && (currentArea >= 5 || id != 1)) {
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
               if (sprites2[id] != null && !isSkinSprite(id) && !isCoreSprite(id) && isSpriteUsedInMode(id, currentArea)) {
                  int length = sprites2[id].getPaletteCount();

                  for (int i = 0; i < length; ++i) {
                     sprites2[id].buildCache(i);
                  }
               }
            }

            loadDelayFrames = 1;
            finishLoadingSetup();
         }
      } else if (message == 1) {
         if (!isInterrupted) {
            if (loadingDone) {
               if (showLoadingScreen && GameCanvas.isPointerReleased()) {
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
               if (autoContinue && isOverlayState(currentArea) || currentArea == 4 || currentArea == 3) {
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
               loadSprites();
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
            softKeysVisible = false;
            drawSprite(1, 0);
            drawSprite(1, 1);
            if (loadingDone && (!loadingDone || loadingSprite == null || loadingSprite.isFinished())) {
               // The prompt blinks on bit 512 of gameTime: on for 512 units, off for 512. It is
               // shown only in the modes that wait for a key press above.
               if ((!autoContinue || !isOverlayState(currentArea)) && currentArea != 4 && currentArea != 3 && (GameCanvas.frameCounter & 512) != 0) {
                  drawFrame(1, 6);
               }
            } else {
               // Progress bar: clip the bar element to the loaded fraction.
               drawSprite(1, 2);
               int total = auxLoadCount + levelLoadCount + spriteLoadCount + extraLoadCount + 1;
               // The loading-screen frame counts as one step, so the bar is empty while
               // loadDelayFrames is 1 and moves one step when it drops to 0. With 2 level and 10
               // sprite resources, total is 13 and done runs from 0 to 13.
               int done = loadProgress + (1 - loadDelayFrames);
               short barX = getCell(1, 3, 2);
               short barY = getCell(1, 3, 3);
               int barWidth = getObjectFrameWidth(1, 3);
               int barHeight = getObjectFrameHeight(1, 3);
               // The bar is clipped to done/total of its width. Multiplying before dividing keeps
               // integer precision: done 5 of total 20 on a 200-pixel bar gives 50 pixels.
               GameCanvas.setClip(barX, barY, done * barWidth / total, barHeight);
               drawSprite(1, 3);
               // Restore the full-canvas clip so drawing after the bar is not cut to its width.
               GameCanvas.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
            }
         }
      } else if (message == 3) {
         if (isOverlayState(currentIndex)) {
            int[] lastLoadList = spriteLoadList;
         }

         clearLoadLists();
         showLoadingScreen = false;
         System.gc();
      }
   }

   @Override
   public void resumeGame() {
      super.resumeGame();
      // Forces a full repaint on return, since the screen contents may have been lost.
      repaintRequested = 1;
      clearAllSlots();
      resumeHandled = false;
      // onResume mirrors the reset done in onPause so input starts fresh.
      resetInput();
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
         releaseLevelResources();
         clearAllSlots();
         releaseResources2();
         cachedTable = null;
         loadMenuSheet((short) 48);
         loadMenuSheet((short) 50);
         initMenuSprites();
         hasPendingLoad = false;
         copyFrames(4);
         initMenuButtons();
         initMenuData();
         savedGameAvailable = hasRecord();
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
            continueText = getString(getCell(4, 18, 11));
            continueText = replaceNumberToken(continueText, savedLevel);
            addMenuEntry(1, 3, 15, -1, 18);
         } else {
            addMenuItem(1, 3, 14);
         }

         // The challenge entry (screen 2) is drawn locked until a mode is unlocked.
         if (anyFlagSet()) {
            resetObject(4, 4);
            addMenuItem(2, 4, 17);
         } else {
            setTile(4, 4, 7, 38);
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
         backgroundSprite.setAnim(0, 1);
         short x = getCell(4, 121, 2);
         short y = getCell(4, 121, 3);
         backgroundSprite.setPosition(x, y);
         // The background starts on the last frame of animation 0: with 8 frames, frame 7.
         backgroundSprite.setFrame(sprites2[77].getFrameCount(0) - 1);
         // menuEntryMode picks the first screen: 2 opens screen 9, 4 opens screen 8 on the page of
         // selectedMode, 3 opens screen 2. A resume request opens screen 0, otherwise screen 1.
         if (menuEntryMode == 2) {
            resumeRequested = false;
            setMenuScreen(9);
         } else if (menuEntryMode == 4) {
            resumeRequested = false;
            levelPage = getLevelPage(selectedMode);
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
         if (!isNewGame && canPlay) {
            resumeMusic(52);
         } else if (menuScreen == 3) {
            if (canPlay) {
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
         // Music is only restarted while channel 0 is silent, as the options' sound entry leaves
         // canPlay (music) and isNewGame (effects). With music off, playMenuMusicOnce allows a
         // single play outside screen 5.
         if (!checkConnection(0)) {
            if (isNewGame) {
               if (menuScreen == 3) {
                  if (canPlay) {
                     playMusic(52, 0);
                  }
               } else if (menuScreen != 5 && playMenuMusicOnce && !canPlay) {
                  playMusic(52, 0);
                  playMenuMusicOnce = false;
               } else if (canPlay && menuScreen != 5) {
                  resumeMusic(52);
                  playMenuMusicOnce = false;
               }
            } else if (canPlay && menuScreen != 5) {
               resumeMusic(52);
            }
         }

         updateLayoutInput(5);
         animateObject(4, 101);
         // menuBlinkTimer adds up frameDelta. Every time it reaches 1000, element 101 gets a new
         // random value for param 6 and param 7 is set to 0.
         menuBlinkTimer += GameCanvas.frameTime;
         if (menuBlinkTimer >= 1000) {
            menuBlinkTimer = 0;
            setTile(4, 101, 6, GameCanvas.randomInt(0, 6));
            setTile(4, 101, 7, 0);
         }

         updateMenuCommon();
         switch (menuScreen) {
            case 0:
               if (backgroundSprite != null) {
                  backgroundSprite.update(GameCanvas.frameTime);
               }

               updateMenuCursor();
               updateIntro();
               break;
            case 1:
               if (backgroundSprite != null) {
                  backgroundSprite.update(GameCanvas.frameTime);
               }

               updateMenuSelection();
               break;
            case 2:
               updateModeSelect();
               break;
            case 3:
               updateMenu();
               break;
            case 4:
               updateLevelSelect();
               break;
            case 5:
               // Screen 5 stops channel 0 on every update. A failure there is ignored so the
               // screen still updates.
               try {
                  releaseSound(0);
               } catch (Exception e) {
               }

               updateMenuInput();
               break;
            case 6:
               // Screen 6 leaves the menu for state 16.
               enterStateFlags(16, false, false);
               break;
            case 7:
               updateQuitMenu();
               break;
            case 8:
               updateMenu2();
               break;
            case 9:
               updateRecordsScreen();
               break;
            case 10:
               updateConfirmMenu();
               break;
            default:
               break;
         }

         if (hasPendingLoad) {
            // The flag is cleared before commitRecord, so a new request raised during it is handled
            // next frame.
            hasPendingLoad = false;
            commitRecord(2);
         }
      } else if (message == 2) {
         // The static background is redrawn only when requested.
         if (redrawBackground == 1) {
            // The background buffer is only rebuilt when flagged, then the flag is cleared. Other
            // frames just copy the buffer.
            beginBackBufferDraw();
            // Screens 4 and 5 use element 1 as the background and get no frame or header.
            if (menuScreen != 5 && menuScreen != 4) {
               drawSprite(4, 0);
               paintMenuFrame();
            } else {
               drawSprite(4, 1);
            }

            switch (menuScreen) {
               case 0:
                  drawSprite(4, 121);
                  break;
               case 1:
                  drawSprite(4, 121);
                  paintMainMenuBackground();
                  break;
               case 2:
                  drawFrame(4, 20);
                  break;
               case 3:
                  // The reset confirm (difficulty2 2) has its panel and question in place of 121.
                  if (difficulty2 == 2) {
                     drawTileAt(GameCanvas.graphics, 4, 93);
                     drawText(GameCanvas.graphics, getString(18, 0), 4, 96);
                     break;
                  }

                  if (difficulty2 == 1) {
                     drawSprite(4, 121);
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
            endBackBufferDraw();
         }

         drawBackBuffer();
         if (menuScreen != 5 && menuScreen != 4) {
            paintMenuHeader();
         }

         switch (menuScreen) {
            case 0:
               paintMenu();
               break;
            case 1:
               paintMenuItems();
               break;
            case 2:
               drawMenuButtons();
               break;
            case 3:
               drawMenu();
               break;
            case 4:
               drawLevelMenu();
               break;
            case 5:
               paintAboutScreen();
               break;
            case 7:
               setSoftKeyLabels(getString(25, 0));
               break;
            case 8:
               drawMenuList();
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
            releaseSound(0);
         } catch (Exception e) {
         }
      }
   }

    /**
     * Draws the menu screen. While lastKeyCode is 1, sprite 0 of page 5 is drawn into the
     * offscreen buffer once, and later frames reuse it through drawBackBuffer.
     */
    public static void drawMainMenu() {
        if (lastKeyCode == 1) {
            beginBackBufferDraw();
            drawSprite(5, 0);
        }
        if (subMenuAnim == 3) {
            // The offscreen pass is over, so drawing goes back to the screen. Clearing lastKeyCode
            // stops the background being drawn again next frame.
            if (lastKeyCode == 1) {
                endBackBufferDraw();
                lastKeyCode = 0;
            }
            drawBackBuffer();
            // Until 500 ms into the state the blend stays at 20. After that it climbs 200 over
            // 1500 ms: at 1250 ms it is 20 + 750 * 200 / 1500 = 120, and at 2000 ms it is 220.
            int blendValue = 20;
            if (stateTimer > 500) {
                blendValue = 20 + (stateTimer - 500) * 200 / 1500;
                GameCanvas.beginEffect(13);
                GameCanvas.setEffectParam(13, 1, blendValue);
                drawSprite(5, 129);
                GameCanvas.endEffect(13);
            }

            if (stateTimer <= 1000) {
                GameCanvas.beginEffect(13);
                GameCanvas.setEffectParam(13, 1, blendValue);
                drawSprite(5, 129);
                GameCanvas.endEffect(13);
                // Fade from black over the first second
                GameCanvas.setFillColor((1000 - stateTimer) * 255 / 1000 << 24);
                GameCanvas.fillRectAlpha(GameCanvas.graphics, 0, 0, LayoutTables.centerX, LayoutTables.centerY);
            }
        } else {
            if (lastKeyCode == 1) {
                endBackBufferDraw();
                lastKeyCode = 0;
            }

            drawBackBuffer();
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
            textBuffer.append(levelNumber);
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
                    drawCell(GameCanvas.graphics, 5, 92, isBlinkVisible(lastActionKey == 92));
                    lastActionKey = -1;
                } else {
                    drawCell(GameCanvas.graphics, 5, 1, isBlinkVisible(lastActionKey == 1));
                }
            }
        }
    }

    public static void initMenuItems2() {
        drawableItem = new Sprite2[3];

        // Each item starts with animation -1, which updateMenuItems treats as idle.
        for (int item = 0; item < drawableItem.length; ++item) {
            drawableItem[item] = new Sprite2(sprites2[48], 0, 0);
            drawableItem[item].setAnim(-1, 1);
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
            int swapIndex = GameCanvas.randomInt(0, idList.length);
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
                drawableItem[item].setAnim(-1, 1);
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
                spawnTimer = GameCanvas.randomInt(0, 3000);
                shuffleMenuIds();
                int spawnAmount = GameCanvas.randomInt(1, drawableItem.length > 1 ? drawableItem.length : 1);

                // Positions come from the first spawnAmount ids after the shuffle. The shuffle
                // only reorders 16 distinct ids, so no two items in one burst share a cell.
                // spawnAmount must not exceed 16.
                for (int item = 0; item < spawnAmount; ++item) {
                    int animation = GameCanvas.randomInt(51, 57);
                    drawableItem[item].setAnim(animation, 1);
                    drawableItem[item].setPosition(getCell(5, idList[item], 2), getCell(5, idList[item], 3));
                }
            }
        }

    }

    public static void updateMenuButtons() {
        for (int item = 0; item < drawableItem.length; ++item) {
            if (activeIndex == 7) {
                int itemX = getObjectX(5, item);
                int itemY = getObjectY(5, item);
                int areaX = getObjectX(5, 88);
                int areaY = getObjectY(5, 88);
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
                int cellX = getObjectX(5, cell);
                int cellY = getObjectY(5, cell);
                int areaX = getObjectX(5, 88);
                int areaY = getObjectY(5, 88);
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
                // After the slide, the cell's value from gridA is committed to bestTable. The next
                // pending cell is searched only after that.
                bestTable[selectedSlot][cursorX] = gridA[selectedSlot][cursorX];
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
        animateObject(8, 329);
        if (isTimerRunning()) {
            tickContinueTimer();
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
            lastActionKey = findLastVisible(8, 327, 327);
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
        String cheatsValue = AudioPlayer.instance.getAppProperty("HAS-CHEATS");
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
        short tileKind = tileGrid[page][cell][7];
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
        if ((GameCanvas.frameCounter & 512) != 0) {
            drawFrame(1, 6);
        }

    }

    public static void drawActor(GameObject actor) {
        if (actor != null) {
            enqueueDraw(sprites2[actor.sheetIndex], actor.animIndex, actor.posX, actor.posY);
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
                    // altIndex when quickPlay is set. A slot outside 0..6 adds nothing.
                    switch (quickPlay ? altIndex : selectedSlot) {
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

        rootActor.drawEffect();
        int index = 0;

        while (index < actorPool.length) {
            // Pool entries can be null. Types 2 and 7 are not drawn here.
            if (actorPool[index] != null && actorPool[index].type != 2 && actorPool[index].type != 7 && actorPool[index].visible) {
                actorPool[index].drawEffect();
            }

            ++index;
        }

        if ((player.getState() == 1 || player.getState() == 2) && cutsceneKind != 3) {
            player.drawEffect();
        }

        drawMapLayers(GameCanvas.graphics);
        if (player.getState() != 1 && player.getState() != 2 && cutsceneKind != 3) {
            player.drawEffect();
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
            GameCanvas.beginEffect(13);
            GameCanvas.setEffectParam(13, 1, scaledValue);
            sprites2[35].paintFrame(GameCanvas.graphics, frame, LayoutTables.centerX >> 1, LayoutTables.centerY >> 1, 0);
            GameCanvas.endEffect(13);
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
        rootActor.drawEffect();
        player.drawEffect();
        // Unlike paintOverlays, this assumes closeButton is not null.
        closeButton.draw();
    }

    public static void clearSlots() {
        for (int layer = 0; layer < spriteCount; ++layer) {
            // Layer 2 is never released or drawn here.
            if (layer != 2) {
                Sprite2.releaseLayer(layer);
            }
        }

    }

    public static void paintBackground() {
        int layer = 0;

        while (layer < spriteCount) {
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
        for (int layer = 0; layer < spriteCount; ++layer) {
            Sprite2.updateLayer(layer);
        }

    }

    public static void paintSlots() {
        if (cutsceneKind != 3 && cutsceneKind != 7 && cutsceneKind != 4 && cutsceneKind != 8) {
            int layer = 0;

            // Scrolling stops while paused, and for cutscenes 3, 4, 7 and 8.
            while (layer < spriteCount && !isPaused()) {
                Sprite2.setViewOffset(layer, cameraX, cameraY);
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
            if (actorPool[index] != null && actorPool[index].type != 2 && actorPool[index].visible) {
                actorPool[index].drawEffect();
            }

            ++index;
        }

        if ((player.getState() == 1 || player.getState() == 2) && cutsceneKind != 3) {
            player.drawEffect();
        }

        drawMapLayers(GameCanvas.graphics);
        if (player.getState() != 1 && player.getState() != 2 && cutsceneKind != 3) {
            player.drawEffect();
        }

        if (bossNear && bossSprite2 != null) {}

        if (closeButton != null && !closeButton.isFinished()) {
            closeButton.draw();
        }

    }

    public static void initButtons() {
        // The count is reset before the buttons are queued again.
        buttonCount = 0;
        if (quickPlay) {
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

        if (quickPlay) {
            cycleSelection(altKeyCodes);
        } else {
            cycleSelection(defaultKeyCodes);
        }

        int button;
        if (inputBlocked) {
            // Under key focus, the button is the one whose cell matches the key table entry at
            // bonusLevel2. bonusLevel2 must be within that table: 4 entries when quickPlay is set, 5
            // otherwise.
            for (button = 0; button < buttonCount; ++button) {
                if (quickPlay) {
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
                if (isObjectOnScreen(7, effectX[button])) {
                    return button;
                }
            }
        }

        return -1;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void showPauseScreen() {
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

	// Takes the first free slot of flagTable; returns its index or -1 when all are in use.
	static int spawnFlag(int x, int y, int type, boolean flag, int value, int offsetX, int offsetY) {
		for (int i = 0; i < flagTable.length; i++) {
			// Column 4 marks a slot in use. It is set to 1 below, and zero means free.
			if (flagTable[i][4] != 0) {
				continue;
			}
			clearSlot(i);
			flagTable[i][3] = shapeDataA[type][9];
			flagTable[i][0] = x + offsetX;
			flagTable[i][1] = y + offsetY;
			flagTable[i][2] = shapeDataA[type][7];
			flagTable[i][5] = type;
			flagTable[i][4] = 1;
			// A negative value takes the template default from column 0.
			if (value >= 0) {
				flagTable[i][6] = value;
			} else {
				flagTable[i][6] = shapeDataA[type][0];
			}
			// Raw offsets are kept apart from the summed position in columns 0 and 1.
			flagTable[i][7] = offsetX;
			flagTable[i][8] = offsetY;
			flagTable[i][9] = 0;
			flagTable[i][10] = flag ? 1 : 0;
			flagStates[i] = 0;
			flagSources[i] = -1;
			flagOwners[i] = -1;
			flagTargets[i] = -1;
			return i;
		}
		return -1;
	}

	public static int findRoute(int id, int dirFrom, int dirTo, int[] outEntities, int[][] outDirs) {
		int count = 0;
		// Cleared first so it reports only whether this call reached dirTo.
		isSysFont = false;
		if (id >= 0 && id < tiles.length && dirTo >= 0 && dirTo < tiles.length) {
			boolean[] visited = new boolean[tiles.length];
			int flag = tiles[id].oppositeDirection(dirFrom);
			boolean iterate = false;
			if (flag != 0) {
				if (outEntities != null && outDirs != null) {
					outEntities[0] = id;
					outDirs[0][0] = dirFrom;
					outDirs[0][1] = flag;
					count = 1;
				}
				dirFrom = mapFlagBits(flag);
				if (id == dirTo) {
					isSysFont = true;
				}
				iterate = true;
			}
			// Keeps going while the previous pass added at least one entry.
			int previous = count - 1;
			// Each pass walks from the current sprite to a neighbour whose hitDirection matches
			// the current direction and whose maskBits for it is nonzero. The walk stops when
			// dirTo is reached or when a pass adds nothing. With null output arrays, count stays
			// 0, so only one pass runs and the return is 0, though isSysFont still reports a hit.
			while (id != dirTo && iterate && previous < count) {
				int next = count;
				for (int i = 0; i < tiles.length; i++) {
					// The starting sprite is never marked visited, so only the i == id test keeps
					// it out while it is current.
					if (i == id || visited[i] || tiles[id].neighborDirection(tiles[i]) != mapFlagBits(dirFrom) || !tiles[i].active) {
						continue;
					}
					flag = tiles[i].oppositeDirection(dirFrom);
					if (flag == 0) {
						continue;
					}
					if (outEntities != null && outDirs != null) {
						// outEntities and outDirs need room for one entry per sprite reached, plus
						// the starting one.
						outEntities[next] = i;
						outDirs[next][0] = dirFrom;
						outDirs[next][1] = flag;
						next++;
					}
					dirFrom = mapFlagBits(flag);
					visited[i] = true;
					if (i == dirTo) {
						isSysFont = true;
						id = i;
						break;
					}
					id = i;
				}
				previous = count;
				count = next;
			}
		}
		return count;
	}

	public static int encodeIntArray(int pos, byte[] buf, int[][] arr) {
		// Written row by row. The returned position is where the next write starts.
		for (int i = 0; i < arr.length; i++) {
			for (int j = 0; j < arr[i].length; j++) {
				pos = GameCanvas.writeInt(buf, pos, arr[i][j]);
			}
		}
		return pos;
	}

	public static GameObject findById(Vector list, int idx) {
		// Codes of 0 or less never match. The first object with the code wins.
		if (idx <= 0 || list == null) {
			return null;
		}
		for (int i = 0; i < list.size(); i++) {
			GameObject go = (GameObject) list.elementAt(i);
			if (go.id == idx) {
				return go;
			}
		}
		return null;
	}

	static String replaceMarker(String original, String replacement) {
            int idx = original.indexOf("YYY");
            // These helpers share textBuffer, so calls must not overlap. Only the first occurrence
            // is replaced.
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(original);
            if (idx < 0) {
                return textBuffer.toString();
            }
            textBuffer.delete(idx, idx + 3);
            textBuffer.insert(idx, replacement);
            return textBuffer.toString();
	}

	static String replaceTokenInt(String original, String token, int value) {
		int idx = original.indexOf(token);
		textBuffer.delete(0, textBuffer.length());
		textBuffer.append(original);
		if (idx >= 0) {
			// Three characters are removed at the match, so only three-character tokens are
			// replaced whole.
			textBuffer.delete(idx, idx + 3);
			textBuffer.insert(idx, value);
		}
		return textBuffer.toString();
	}

	static String replaceTokenStr(String original, String token, String value) {
		int idx = original.indexOf(token);
		textBuffer.delete(0, textBuffer.length());
		textBuffer.append(original);
		if (idx >= 0) {
			textBuffer.delete(idx, idx + 3);
			textBuffer.insert(idx, value);
		}
		return textBuffer.toString();
	}

	public static void dispatchCommand(byte type, int a, int b) {
		switch (type) {
			case 0:
				// A press records the clock so later handlers can measure from it.
				stageScroll = currentClockTimer;
				scrollPlayer(a, b);
				break;
			case 1:
				setIdlePose(a, b);
				break;
			case 2:
				setRowPosition(a, b);
				break;
			case 3:
				clearRespawn(a, b);
				break;
			case 4:
				checkGoal(a, b);
				break;
			case 5:
				resetLevelCursor(a, b);
				break;
			// Types 5 and 6 act the same. Type 7 and unlisted types are ignored.
			case 6:
				resetLevelCursor(a, b);
				break;
			case 8:
				onEmptyEvent(a, b);
				break;
		}
	}

	public static void handleTouchSelect(int x, int y, int rad) {
		// Runs once per activation, since the flag is cleared here.
		if (irisBufferDirty) {
			irisBufferDirty = false;
			// Snaps the radius to one of four sizes and picks the matching button image. Radii
			// 33-71 give 52, 72-109 give 90, 110-139 give 120, and 140-299 give 160. Any other
			// radius is kept and no image is used.
			if (rad > 32 && rad < 72) {
				rad = 52;
				menuBackground = buttonsArr[0];
			} else if (rad > buttonIds[1] - 19 && rad < buttonIds[1] + 20) {
				rad = buttonIds[1];
				menuBackground = buttonsArr[1];
			} else if (rad > buttonIds[2] - 21 && rad < buttonIds[2] + 20) {
				rad = buttonIds[2];
				menuBackground = buttonsArr[2];
			} else if (rad > buttonIds[3] - 21 && rad < 300) {
				rad = buttonIds[3];
				menuBackground = buttonsArr[3];
			} else {
				menuBackground = null;
			}
			// The box is clamped to the screen. For a touch at x = 50 with radius 90, left is 0
			// and right is 140.
			irisLeft = x - rad > 0 ? x - rad : 0;
			irisRight = x + rad < GameCanvas.getScreenWidth() ? x + rad : GameCanvas.getScreenWidth();
			irisTop = y - rad > 0 ? y - rad : 0;
			irisBottom = y + rad < GameCanvas.getScreenHeight() ? y + rad : GameCanvas.getScreenHeight();
			int cx = x - irisLeft;
			int cy = y - irisTop;
			if (rad * 2 < GameCanvas.getScreenWidth()) {
				int fw = rad * 2;
			} else {
				GameCanvas.getScreenWidth();
			}
			if (rad * 2 < GameCanvas.getScreenHeight()) {
				int fh = rad * 2;
			} else {
				GameCanvas.getScreenHeight();
			}
		}
	}

	public static void setTile(int level, int column, int row, int value) {
	tileGrid[level][column][row] = (short) value;
	}

	public static void addEvent(int a, int b, int c, int d, int e) {
		// Silently drops the event when the arrays are unallocated or full. All five pending
		// arrays must share pendingTypes' length.
		if (pendingX == null || pendingCount >= pendingTypes.length) {
			return;
		}
		pendingX[pendingCount] = b;
		pendingY[pendingCount] = c;
		pendingValues[pendingCount] = d;
		pendingExtras[pendingCount] = e;
		pendingTypes[pendingCount] = a;
		pendingCount++;
	}

	public static void addEvent8(int a, int b, int c, int col, int d, int e, int f, int g) {
		if (eventTypes == null) {
			allocArrays(20);
			eventTotal = 0;
		} else if (eventTotal >= eventTypes.length) {
			// Old references are kept so their entries can be copied into the larger arrays.
			// Capacity goes 20, 30, 40, growing by 10 each time it fills.
			int[] oldA = eventTypes;
			int[] oldB = eventX;
			int[] oldC = eventY;
			int[] oldD = eventColors;
			int[] oldE = eventWidths;
			int[] oldF = eventHeights;
			int[] oldG = eventFlags;
			int[] oldH = eventExtras;
			allocArrays(oldA.length + 10);
			for (int i = 0; i < oldA.length; i++) {
				eventTypes[i] = oldA[i];
				eventX[i] = oldB[i];
				eventY[i] = oldC[i];
				eventColors[i] = oldD[i];
				eventWidths[i] = oldE[i];
				eventHeights[i] = oldF[i];
				eventFlags[i] = oldG[i];
				eventExtras[i] = oldH[i];
			}
			eventTotal = oldA.length;
		}
		eventTypes[eventTotal] = a;
		eventX[eventTotal] = b;
		eventY[eventTotal] = c;
		eventColors[eventTotal] = col;
		eventWidths[eventTotal] = d;
		eventHeights[eventTotal] = e;
		eventFlags[eventTotal] = f;
		eventExtras[eventTotal] = g;
		eventTotal++;
	}

	public static void enterState(int state, boolean slow) {
		if (isSpecialKey(activeIndex)) {
			keyPressed = true;
			if (state == 5) {
				isPopUpActive2 = true;
			}
		} else {
			keyPressed = false;
		}
		enterStateFlags(state, slow, false);
	}

	public static void enterStateFlags(int a, boolean b, boolean c) {
		stageByte = -1;
		if (isSpecialKey(activeIndex)) {
			keyPressed = true;
			if (a == 5) {
				isPopUpActive2 = true;
			}
		} else {
			keyPressed = false;
		}
		// Input is reset so a press from the old state does not carry into the new one.
		GameCanvas.resetInputState();
		isEarthquakeActive = false;
		inputBlocked = false;
		// The slow path parks the target state in currentArea behind pop-up 1. The fast path
		// makes the target the current pop-up directly.
		if (b) {
			currentIndex = 1;
			currentArea = a;
			isPressRequired = c;
		} else {
			currentIndex = a;
		}
		isDirty = true;
	}

	public static void drawHud(Graphics g) {
		drawTileAt(g, 4, 93);
		drawText(g, null, 4, 100);
		drawCell(g, 4, 94, isBlinkVisible(menuChoice == 94));
		drawCell(g, 4, 95, isBlinkVisible(menuChoice == 95));
	}

	public static void drawTileRow(Graphics g, int a) {
		drawTiles(g, a, flagTable[a][9]);
	}

	public static void drawTileAt(Graphics g, int id, int cell) {
		drawCellFull(g, id, cell, false, false, 0, 0);
	}

	public static void drawSprite(Graphics g, int id, int cell, int x, int y) {
		short[] t = tileGrid[id][cell];
		short sp = t[5];
		short anim = t[6];
		short frame = t[7];
		short ph = t[9];
		if (t[12] == 1) {
		}
		short f = t[11];
		// Drawn only while t[11] is 0 or less, or below bonusCount5.
		if (f <= 0 || f < bonusCount5) {
			Sprite oldSp2 = sprites2[sp];
			if (oldSp2 == null) {
				return;
			}
			// The sprite is shared, so its palette is restored after drawing.
			int oldTime = oldSp2.getPalette();
			if (ph >= 0) {
				oldSp2.setPalette(ph);
			}
			if (anim < 0) {
				oldSp2.paintFrame(g, frame, x, y, 0);
			} else {
				oldSp2.paintAnimFrame(g, anim, frame, x, y, 0);
			}
			oldSp2.setPalette(oldTime);
			t[15]++;
			if (t[15] > 5000) {
				t[15] = 5000;
			}
		}
	}

	public static void drawTiledBackground(Graphics g, int x, int y, int w, int h, int color) {
		int nx = 6;
		int ny = 6;
		// Cell counts start at 6 per axis and are doubled or halved to keep cells near 50-150 px.
		// For w = 480, cells are 80 px; w = 240 gives 3 cells of 80; w = 1200 gives 12 of 100.
		// Integer division can leave a strip uncovered: w = 500 draws 6 x 83 = 498 px.
		int ncw = w / nx;
		if (ncw > 150) {
			nx *= 2;
			ncw = w / nx;
		} else if (ncw < 50) {
			nx /= 2;
			ncw = w / nx;
		}
		int nch = h / ny;
		if (nch > 150) {
			ny *= 2;
			nch = h / ny;
		} else if (nch < 50) {
			ny /= 2;
			nch = h / ny;
		}
		int[] rgb = new int[ncw * nch];
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] = color;
		}
		Bitmap2 bg = Bitmap2.createRGBImage(rgb, ncw, nch, true);
		for (int i = 0; i < nx; i++) {
			for (int j = 0; j < ny; j++) {
				g.drawImage(bg, i * ncw + x, j * nch + y, 0);
			}
		}
	}

	public static void drawCell(Graphics g, int id, int cell, boolean b) {
		drawCellFull(g, id, cell, b, false, 0, 0);
	}

	public static void drawCellOffset(Graphics g, int id, int cell, boolean b, int ox, int oy) {
		drawCellFull(g, id, cell, b, false, ox, oy);
	}

	public static void drawCellFlags(Graphics g, int id, int cell, boolean b, boolean c) {
		drawCellFull(g, id, cell, b, c, 0, 0);
	}

	public static void drawCellFull(Graphics g, int id, int cell, boolean b, boolean c, int ox, int oy) {
		short[] t = tileGrid[id][cell];
		short sp = t[5];
		short anim = t[6];
		short frame = t[7];
		short ph = t[9];
		if (t[12] == 1) {
		}
		short f = t[11];
		if (f <= 0 || f < bonusCount5) {
			Sprite oldSp2 = sprites2[sp];
			if (oldSp2 == null) {
				return;
			}
			// The alternate frame in t[8] applies only when set, and it is always drawn as a
			// static frame.
			if (b && t[8] >= 0) {
				frame = t[8];
			}
			int oldTime = oldSp2.getPalette();
			if (ph >= 0) {
				oldSp2.setPalette(ph);
			}
			if (c) {
				ox += t[13];
				oy += t[14];
			}
			if (anim < 0 || b) {
				oldSp2.paintFrame(g, frame, ox + t[2], oy + t[3], 0);
			} else {
				oldSp2.paintAnimFrame(g, anim, frame, ox + t[2], oy + t[3], 0);
			}
			oldSp2.setPalette(oldTime);
			t[15]++;
			if (t[15] > 5000) {
				t[15] = 5000;
			}
		}
	}

	public static void drawObject(Graphics g, GameObject obj, int x, int y) {
		if (g != null) {
			int oldTime = sprites2[obj.sheetIndex].getPalette();
			if (obj.paletteIndex >= 0) {
				sprites2[obj.sheetIndex].setPalette(obj.paletteIndex);
			}
			sprites2[obj.sheetIndex].paintFrame(g, obj.frameIndex + 1, x, y + 7, obj.flipMode);
			sprites2[obj.sheetIndex].setPalette(oldTime);
		}
	}

	// Draws a string scrolling to the left inside a clip around (x, y).
	public static void drawLabel(Graphics g, Sprite font, String s, int x, int y, int anchor) {
		// The marquee restarts at x + 150 once it leaves x ± 150; for x = 240, it restarts at 390
		// after passing 90. It moves 3 px per draw in state 5 (except on frame 3) and 1 px
		// otherwise.
		if (marqueeX < x - 150 || marqueeX > x + 150) {
			marqueeX = x + 150;
		}
		if (activeIndex == 5 && menuScreen != 3) {
			marqueeX -= 3;
		} else {
			marqueeX--;
		}
		// The pause list's labels (lastMode 1) scroll in a wider clip.
		if (paused && lastMode == 1) {
			GameCanvas.setClip(x - 140, y - 20, 300, 40);
		} else {
			GameCanvas.setClip(x - 100, y - 20, 200, 40);
		}
		font.drawString(g, s, marqueeX, y, anchor);
		// The full-screen clip is restored so later drawing is not cut.
		GameCanvas.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
	}

	public static void drawText(Graphics g, String s, int id, int cell) {
		drawNamedCell(g, s, id, cell, false, 0, 0);
	}

	public static void drawTextCell(Graphics g, String s, int x, int y, int w, int h, int a, int b, int c, int type, int id, int cell) {
		short[] t = tileGrid[id][cell];
		if (s != null) {
			int ty;
			int la;
			// a selects a 3x3 placement: a % 3 picks top, middle or bottom, and a / 3 picks left,
			// centre or right. For example, a = 4 gives tx = x + w/2, ty = y + h/2, la = 3. Any
			// other a draws at (0, 0) with a itself as the anchor.
			switch (a) {
				case 0:
				case 3:
				case 6:
					la = 16;
					ty = y;
					break;
				case 1:
				case 4:
				case 7:
					la = 2;
					ty = (h >> 1) + y;
					break;
				case 2:
				case 5:
				case 8:
					la = 32;
					ty = y + h;
					break;
				default:
					ty = 0;
					la = a;
					break;
			}
			int tx;
			switch (a) {
				case 0:
				case 1:
				case 2:
					tx = x;
					la |= 4;
					break;
				case 3:
				case 4:
				case 5:
					tx = (w >> 1) + x;
					la |= 1;
					break;
				case 6:
				case 7:
				case 8:
					tx = x + w;
					la |= 8;
					break;
				default:
					tx = 0;
					break;
			}
			if (b == 2) {
				selectGroundLayer();
			} else if (b == 0) {
				selectGroundLayerAlt();
			} else if (b == 1) {
				selectOverlayLayer();
			}
			textFont.activate();
			int oldTime = textFont.getPalette();
			// Negative palettes are clamped to 0, so a palette is always set and then restored
			// below.
			if (c < 0) {
				c = 0;
			}
			if (c >= 0) {
				textFont.setPalette(c);
			}
			if (type == 2) {
				short[] anChars = textFont.wrapText(s, w);
				textFont.drawWrapped(g, s, anChars, tx, ty, 0, -1, la);
			} else if (type == 5) {
				short textOff = t[17];
				if (textOff < 0) {
					textOff = 0;
				}
				short[] anChars = textFont.wrapText(s, w);
				int lh = textFont.getLineHeight() + textFont.getLineSpacing();
				short count = anChars[0];
				int displayLines = h / lh;
				if (displayLines <= 0) {
					displayLines = 1;
				}
				int totalOffsets = (count + displayLines - 1) / displayLines;
				int off = textOff * displayLines;
				if (off >= 0 && off < totalOffsets * displayLines) {
					textFont.drawWrapped(g, s, anChars, tx, ty, off, displayLines, la);
				}
			} else if (type == 3) {
				// Horizontal ticker for text wider than the cell.
				GameCanvas.setClip(x, y, w, h);
				int fw = getTextWidth(s);
				if (fw <= w) {
					textFont.drawString(g, s, tx, ty, la);
				} else {
					// A gap of a quarter cell width separates repeats. With w = 200 and text 300
					// wide, the period is 350, and a second copy is drawn while the first scrolls
					// out.
					fw += w >> 2;
					short xOffset = t[16];
					short speed = t[15];
					short delay = t[14];
					if (speed < 0) {
						speed = 0;
					}
					if (delay < 0) {
						delay = 0;
					}
					textFont.drawString(g, s, tx - xOffset, ty, la);
					if (xOffset < fw && w + xOffset >= fw) {
						textFont.drawString(g, s, tx + fw - xOffset, ty, la);
					}
					// The scroll waits until the delay in t[14] counts down. After one full period
					// the cell is reset and restarts at the stored base in column 16.
					if (delay <= 0) {
						int nextOffset = xOffset + speed;
						int szstore = getBoardValue(id, cell, 16);
						if (nextOffset - szstore >= fw) {
							resetTile(id, cell, 14);
							nextOffset = szstore;
						}
						setTile(id, cell, 16, nextOffset);
					} else {
						setTile(id, cell, 14, delay - 1);
					}
				}
				GameCanvas.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
			} else if (type == 4) {
				// Vertical ticker for text taller than the cell.
				short delay = t[14];
				short speed = t[15];
				int yOffset;
				// One-shot jump: adds 260 to this draw's offset, then clears the flag.
				if (textScrollJump == 1) {
					yOffset = t[16] + 260;
					textScrollJump = 0;
				} else {
					yOffset = t[16];
				}
				if (speed < 0) {
					speed = 0;
				}
				if (delay < 0) {
					delay = 0;
				}
				short[] anChars = textFont.wrapText(s, w);
				int lineHeight = textFont.getLineHeight() + textFont.getLineSpacing();
				int totalHeight = anChars[0] * lineHeight + (h >> 1);
				GameCanvas.setClip(x, y, w, h);
				boolean drawContent = true;
				// Text that fits never scrolls, its offset is forced to 0, and its delay is not
				// counted down.
				if (anChars[0] * lineHeight <= h) {
					drawContent = false;
					yOffset = 0;
				}
				textFont.drawWrapped(g, s, anChars, tx, ty - yOffset, 0, -1, la);
				if (anChars[0] * lineHeight > h && yOffset < totalHeight && yOffset + h >= totalHeight) {
					textFont.drawWrapped(g, s, anChars, tx, ty + totalHeight - yOffset, 0, -1, la);
				}
				if (activeIndex == 5 && menuScreen == 5 || activeIndex == 15 && navState == 1) {
					int szstore = getBoardValue(id, cell, 16);
					if (delay <= 0) {
						if (!processStateMachine) {
							if (drawContent) {
								yOffset += speed;
							}
							if (yOffset - szstore >= totalHeight) {
								resetTile(id, cell, 14);
							} else {
								szstore = yOffset;
							}
						} else if (!GameCanvas.isPointerDown()) {
							szstore = yOffset;
						} else {
							if (yOffset + h - getDragDeltaY() > 0) {
								yOffset -= getDragDeltaY();
							}
							if (yOffset - szstore < totalHeight) {
								szstore = yOffset;
							}
						}
						setTile(id, cell, 16, szstore);
					} else {
						setTile(id, cell, 14, drawContent ? delay - 1 : delay);
					}
				} else if (delay <= 0) {
					if (!isObjectVisible(id, cell) && drawContent) {
						yOffset += speed;
					}
					int szstore = getBoardValue(id, cell, 16);
					if (yOffset - szstore >= totalHeight) {
						resetTile(id, cell, 14);
						yOffset = szstore;
					}
					setTile(id, cell, 16, yOffset);
				} else {
					setTile(id, cell, 14, drawContent ? delay - 1 : delay);
				}
				GameCanvas.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
			} else if (s.length() > 12
					&& (activeIndex == 5 && cell != 122 && difficulty2 != 3 && cell != 13 || paused && lastMode == 1)) {
				drawLabel(g, textFont, s, tx, ty, la);
			} else {
				textFont.drawString(g, s, tx, ty, la);
			}
			textFont.setPalette(oldTime);
			// Use counter capped at 5000 so the short cannot overflow.
			t[20]++;
			if (t[20] > 5000) {
				t[20] = 5000;
			}
		}
	}

	public static void drawNamedCell(Graphics g, String s, int id, int cell, boolean off, int ox, int oy) {
		short[] t = tileGrid[id][cell];
		// Only cells with t[13] == 1 are text cells.
		if ((t[13] == 1)) {
			short f = t[12];
			if (f <= 0 || f < bonusCount5) {
				// Null or empty text falls back to string id t[11], split as remainder and
				// quotient of 1024. For example, 2050 gives getString(2, 2). A negative t[11]
				// keeps s as given.
				String tx = (s == null || s.length() == 0) && t[11] >= 0 ? getString(t[11] % 1024, t[11] / 1024) : s;
				if (off) {
					ox += t[18];
					oy += t[19];
				}
				drawTextCell(g, tx, t[2] + ox, t[3] + oy, t[5], t[6], t[9], t[7], t[8], t[10], id, cell);
			}
		}
	}

	public static void releaseSprite(Sprite sprite) {
		if (sprite != null) {
			// A null sprite is ignored.
			sprite.unload();
		}
	}

    /**
     * Runs one descending bubble pass per column, moving the smallest value of each column into
     * the last pair, and returns that pair. The two columns are passed separately and pairs is
     * changed in place. n must be at least 1 and pairs must hold 2*n values. Example: {5,1, 3,4}
     * with n=2 becomes {5,4, 3,1} and returns {3,1}.
     */
    public static int[] sortTopPairs(int[] pairs, int n) {
        int[] topPair = {0, 0};
        for (int i = 1; i < n; i++) {
            int previous = pairs[((i - 1) * 2) + 1];
            int current = pairs[(i * 2) + 1];
            if (previous < current) {
                pairs[((i - 1) * 2) + 1] = current;
                pairs[(i * 2) + 1] = previous;
            }
        }
        for (int i2 = 1; i2 < n; i2++) {
            int previous2 = pairs[(i2 - 1) * 2];
            int current2 = pairs[i2 * 2];
            if (previous2 < current2) {
                pairs[(i2 - 1) * 2] = current2;
                pairs[i2 * 2] = previous2;
            }
        }
        topPair[0] = pairs[(n - 1) * 2];
        topPair[1] = pairs[((n - 1) * 2) + 1];
        return topPair;
    }

    /**
     * Creates the HUD sprite on first use only. If sprite 76 is not loaded, the animation is left
     * unset but the position is still applied. Clearing energy restarts the 5000-unit countdown
     * checked in updateGame5.
     */
    public static void initHud() {
        if (enemySprite == null) {
            enemySprite = new Sprite2();
        }
        Sprite sprite = sprites2[76];
        if (sprite != null) {
            enemySprite.setSheet(sprite);
            enemySprite.setAnim(0, 1);
        }
        enemySprite.setPosition(getCell(6, 366, 2), getCell(6, 366, 3));
        energy = 0;
    }

    public static void setLives(int i) {
        // Negative values are ignored, so combo keeps its previous value.
        if (i >= 0) {
            combo = i;
        }
    }

    /**
     * Once anim 0 has played to its end it switches to anim 1, and confirm restarts anim 0. When
     * more than 5000 frame-time units have built up, resetAll clears energy, so the screen change
     * happens once per countdown.
     */
    public static void updateGame5() {
        energy += frameTime;
        cursorCell.tickStageTimer();
        if (enemySprite != null) {
            if (enemySprite.getAnimation() == 0 && enemySprite.isFinished()) {
                enemySprite.setAnim(1, -1);
            }
            if (isPointerReleased()) {
                enemySprite.setAnim(0, 1);
            }
            enemySprite.update(frameTime);
        }
        if (energy > 5000) {
            resetAll();
            setScreen(comboCount);
            // resetRecordFlags runs only while dirtyCount is still 0; setting it first keeps later
            // countdowns from repeating it.
            if (dirtyCount == 0) {
                dirtyCount = 1;
                markDirty();
            }
        }
    }

    public static void loseLife(int i) {
        if (combo > 0) {
            // i is subtracted as given, and the result is clamped at 0. A combo that is already 0
            // stays 0.
            combo -= i;
            if (combo <= 0) {
                combo = 0;
            }
        }
    }

    // Formats a time in milliseconds as [h:]mm:ss.
    public static String formatTime(int millis) {
        // The shared buffer is cleared and reused, so each call overwrites the text built by the
        // previous one. Example: 3725000 ms is 1 h, 2 min and 5 s, giving "1:02:05". Hours are not
        // zero-padded, and minutes wrap at 60 only when hours are shown.
        textBuffer.delete(0, textBuffer.length());
        int hours = millis / 1000 / 60 / 60;
        if (hours > 0) {
            textBuffer.append(hours);
            textBuffer.append(':');
        }
        int minutes = millis / 1000 / 60 % 60;
        if (minutes < 10) {
            textBuffer.append(0);
        }
        textBuffer.append(minutes);
        textBuffer.append(':');
        int seconds = millis / 1000 % 60;
        if (seconds < 10) {
            textBuffer.append(0);
        }
        textBuffer.append(seconds);
        return textBuffer.toString();
    }

    /**
     * Resets slots 0 to spriteCount-1, then clears energy so the updateGame5 countdown starts
     * over.
     */
    public static void resetAll() {
        int k = 0;
        while (true) {
            int id = k;
            if (id < spriteCount) {
                Sprite2.invalidateLayer(id);
                k = id + 1;
            } else {
                energy = 0;
                return;
            }
        }
    }

    public static void drawHud3() {
        // Painted in order background, HUD sprite, then frame, so each layer covers the one before
        // it.
        sprites2[16].paintFrame(graphics, 0, 0, 0, 0);
        if (enemySprite != null) {
            enemySprite.draw();
        }
        drawFrame(6, 367);
    }

    /**
     * i selects the slots: 0 reads slot 1 into saveData, 1 reads slot 2 into byteTable2, and 2
     * reads both. Any other value reads nothing but still returns true. On an exception, fields
     * already assigned keep their new contents and false is returned.
     */
    public static boolean loadRecord(int i) {
        try {
            SaveStore store = SaveStore.open("WhereIsWally", true);
            switch (i) {
                case 0:
                    saveData = store.readSlot(1);
                    break;
                case 1:
                    byteTable2 = store.readSlot(2);
                    break;
                case 2:
                    saveData = store.readSlot(1);
                    byteTable2 = store.readSlot(2);
                    break;
            }
            store.flush();
            return true;
        } catch (Exception ex) {
            handleError(ex, "load record error!");
            return false;
        }
    }

    /**
     * The camera range is from the bounds origin to origin + bounds size - view size. Example:
     * posX 0, rectA 800 and a view width of 480 keep cameraX within 0..320.
     */
    public static void clampCamera() {
        if (boundsObject != null) {
            int cameraXMin = boundsObject.posX;
            int cameraXMax = (boundsObject.pathFrom - getScreenWidth()) + cameraXMin;
            int cameraYMin = boundsObject.posY;
            int cameraYMax = (boundsObject.pathTo - getScreenHeight()) + cameraYMin;
            if (cameraX < cameraXMin) {
                cameraX = cameraXMin;
            } else if (cameraX > cameraXMax) {
                cameraX = cameraXMax;
            }
            if (cameraY < cameraYMin) {
                cameraY = cameraYMin;
            }
            if (cameraY > cameraYMax) {
                cameraY = cameraYMax;
            }
        }
    }

    /**
     * Uses the same slot mapping as loadRecord. A null buffer skips its slot. Errors are only
     * reported, so callers cannot tell whether a save failed.
     */
    public static void saveRecord(int i) {
        try {
            SaveStore store = SaveStore.open("WhereIsWally", true);
            // An empty store is first seeded with two copies of defaultSave, so both slots have a
            // record to overwrite.
            if (store.getRecordCount() == 0) {
                for (int i2 = 0; i2 < 2; i2++) {
                    store.append(defaultSave, 0, defaultSave.length);
                }
            }
            switch (i) {
                case 0:
                    if (saveData != null) {
                        store.overwriteSlot(1, saveData, 0, saveData.length);
                        break;
                    }
                    break;
                case 1:
                    if (byteTable2 != null) {
                        store.overwriteSlot(2, byteTable2, 0, byteTable2.length);
                        break;
                    }
                    break;
                case 2:
                    if (byteTable2 != null) {
                        store.overwriteSlot(2, byteTable2, 0, byteTable2.length);
                    }
                    if (saveData != null) {
                        store.overwriteSlot(1, saveData, 0, saveData.length);
                        break;
                    }
                    break;
            }
            store.flush();
        } catch (Exception ex) {
            handleError(ex, "save record error!");
        }
    }

    // Groups the cards by their slot value into stacks and lays the stacks out.
    public static void arrangeCards() {
        // mapList is a working copy of activeEffects that is emptied as cards are grouped into
        // stacks. eventQueue is rebuilt from scratch.
        mapList.removeAllElements();
        eventQueue.removeAllElements();
        copyVector(activeEffects, mapList);
        int i = 0;
        while (i < mapList.size()) {
            Vector tempStack = new Vector();
            GameObject tempObject = (GameObject) mapList.elementAt(i);
            tempStack.addElement(tempObject);
            mapList.removeElement(tempObject);
            // The head card has just been removed, so i2 = i - 1 clamped to -1 makes the next pass
            // start again at the new head. In effect i stays 0 until mapList is empty.
            int i2 = i - 1;
            if (i2 < -1) {
                i2 = -1;
            }
            // Cards with slotP of 0 or less are never grouped and each forms a stack of one.
            if (tempObject.itemParam > 0) {
                int tempSize = tempObject.itemParam;
                int j = 0;
                while (j < mapList.size()) {
                    GameObject tempObject2 = (GameObject) mapList.elementAt(j);
                    if (tempObject2.itemParam == tempSize) {
                        tempStack.addElement(tempObject2);
                        mapList.removeElement(tempObject2);
                        i2--;
                        if (i2 < -1) {
                            i2 = -1;
                        }
                        // Stepping j back one slot, before the j++ below, rescans the element that
                        // shifted into j after the removal.
                        int j2 = j - 1;
                        if (j2 < -1) {
                            j2 = -1;
                        }
                        j = j2;
                    }
                    j++;
                }
            }
            GameObject gameObject = new GameObject();
            gameObject.setStack(tempStack);
            eventQueue.addElement(gameObject);
            i = i2 + 1;
        }
        for (int k = 0; k < eventQueue.size(); k++) {
            GameObject tempObject3 = (GameObject) eventQueue.elementAt(k);
            short leftX = getCell(6, 7, 2);
            int stackHeight = getCell(6, 7, 3);
            // Stacks are spaced by the gap between rows 7 and 8. Example: with y values 100 and
            // 140, stack k=2 moves to 100 + 40*2 = 180.
            int stackSpacing = (getCell(6, 8, 3) - stackHeight) * k;
            tempObject3.setSlotPosition(leftX, getCell(6, 11, 3));
            tempObject3.moveSlotTo(leftX, stackHeight + stackSpacing);
        }
        countCards();
    }

    /**
     * Packs the in-memory state into the save buffers before writing, using the same slot numbers
     * as saveRecord. Other values pack nothing but are still passed on.
     */
    public static void commitRecord(int slot) {
        switch (slot) {
            case 0:
                packSaveData2();
                break;
            case 1:
                packBankData();
                break;
            case 2:
                packSaveData2();
                packBankData();
                break;
            default:
                break;
        }
        saveRecord(slot);
    }

    /**
     * Unlisted types get 15. The types that return 1 here are exactly the ones for which
     * isFreeType returns 0, so the two lists must be kept in step.
     */
    public static int cardSlots(int i) {
        switch (i) {
            case 0:
            case 1:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 12:
            case 13:
            case 45:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 54:
                return 1;
            default:
                return 15;
            case 14:
            case 19:
            case 20:
            case 21:
            case 23:
            case 25:
            case 27:
            case 35:
            case 40:
            case 41:
            case 42:
                return 2;
            case 15:
                return 4;
            case 16:
            case 17:
            case 18:
                return 5;
            case 22:
            case 26:
            case 34:
            case 36:
            case 37:
                return 3;
            case 24:
            case 29:
            case 30:
            case 38:
            case 39:
                return 4;
            case 28:
            case 31:
                return 5;
            case 32:
                return 4;
            case 33:
                return 5;
        }
    }

    public static void countCards() {
        cursorY2 = 0;
        // Only the first four stacks count, the same limit removeSelected uses.
        for (int i = 0; i < eventQueue.size() && i < 4; i++) {
            cursorY2 += ((GameObject) eventQueue.elementAt(i)).stack.size();
        }
    }

    public static int isFreeType(int i) {
        switch (i) {
            case 0:
            case 1:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 12:
            case 13:
            case 45:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 54:
                return 0;
            default:
                return 1;
        }
    }

    /**
     * Handles at most one flagged card per stack, for the first four stacks only. A flagged card
     * is removed only when its stack holds more than one card. A flagged last card stays, and its
     * whole stack is moved 82 left of the stack column.
     */
    public static void removeSelected() {
        for (int i = 0; i < eventQueue.size() && i < 4; i++) {
            GameObject tempObject = (GameObject) eventQueue.elementAt(i);
            Vector tempStack = tempObject.stack;
            for (int j = 0; j < tempStack.size(); j++) {
                GameObject tempObject2 = (GameObject) tempStack.elementAt(j);
                if (tempObject2.needsRedraw) {
                    if (tempStack.size() > 1) {
                        tempStack.removeElement(tempObject2);
                        activeEffects.removeElement(tempObject2);
                        drawActor(tempObject2);
                        countCards();
                        break;
                    }
                    tempObject.moveSlotTo(getCell(6, 7, 2) - 82, tempObject.targetY);
                    break;
                }
            }
        }
    }

    public static void tickBonus() {
        // While bossPhase is on, alphaLevel2 steps 0 to 30 to 60 to 100 on successive calls, and
        // blinkTimer trails it by one step.
        if (bossPhase) {
            switch (alphaLevel2) {
                case 0:
                    alphaLevel2 = 30;
                    blinkTimer = 0;
                    break;
                case 30:
                    alphaLevel2 = 60;
                    blinkTimer = 30;
                    break;
                case 60:
                    alphaLevel2 = 100;
                    blinkTimer = 60;
                    break;
                case 90:
                    alphaLevel2 = 120;
                    blinkTimer = 90;
                    break;
                case 100:
                    blinkTimer = 100;
                    break;
                case 120:
                    alphaLevel2 = 100;
                    blinkTimer = 120;
                    break;
            }
            if (alphaLevel2 == 100) {
                // Holding at 100 ends the phase once dialogWidth reaches 500 frame-time units,
                // because the check doubles it against 1000.
                dialogWidth += frameTime;
                if (dialogWidth * 2 >= 1000) {
                    bossPhase = false;
                    alphaLevel2 = 0;
                    blinkTimer = 0;
                    dialogWidth = 0;
                    return;
                }
                return;
            }
            return;
        }
        // A request in cameraReset starts a bonus only when isReady is off, and it is consumed
        // here so it fires once.
        if (cameraReset > 0 && !isReady) {
            switch (cameraReset) {
                case 1:
                    // Values below 100 give tier 0 and values above 200 give tier 2; the rest give
                    // tier 1. In every branch dropCount is a base for bgIndex plus the tier
                    // (comboCount2), with bases 5, 15, 10, 25, 20 and 30 for bgIndex 0 to 5. Other
                    // bgIndex values use 5. Example: bgIndex 3 at tier 2 gives 27.
                    int rand = randomInt(0, 300);
                    if (rand < 100) {
                        comboCount2 = 0;
                        switch (bgIndex) {
                            case 0:
                                dropCount = 5;
                                break;
                            case 1:
                                dropCount = 15;
                                break;
                            case 2:
                                dropCount = 10;
                                break;
                            case 3:
                                dropCount = 25;
                                break;
                            case 4:
                                dropCount = 20;
                                break;
                            case 5:
                                dropCount = 30;
                                break;
                            default:
                                dropCount = 5;
                                break;
                        }
                    } else if (rand < 100 || rand > 200) {
                        comboCount2 = 2;
                        switch (bgIndex) {
                            case 0:
                                dropCount = 7;
                                break;
                            case 1:
                                dropCount = 17;
                                break;
                            case 2:
                                dropCount = 12;
                                break;
                            case 3:
                                dropCount = 27;
                                break;
                            case 4:
                                dropCount = 22;
                                break;
                            case 5:
                                dropCount = 32;
                                break;
                            default:
                                dropCount = 7;
                                break;
                        }
                    } else {
                        comboCount2 = 1;
                        switch (bgIndex) {
                            case 0:
                                dropCount = 6;
                                break;
                            case 1:
                                dropCount = 16;
                                break;
                            case 2:
                                dropCount = 11;
                                break;
                            case 3:
                                dropCount = 26;
                                break;
                            case 4:
                                dropCount = 21;
                                break;
                            case 5:
                                dropCount = 31;
                                break;
                            default:
                                dropCount = 6;
                                break;
                        }
                    }
                    break;
                case 2:
                    comboCount2 = 3;
                    switch (bgIndex) {
                        case 0:
                            dropCount = 8;
                            break;
                        case 1:
                            dropCount = 18;
                            break;
                        case 2:
                            dropCount = 13;
                            break;
                        case 3:
                            dropCount = 28;
                            break;
                        case 4:
                            dropCount = 23;
                            break;
                        case 5:
                            dropCount = 33;
                            break;
                        default:
                            dropCount = 8;
                            break;
                    }
                    break;
                case 3:
                    comboCount2 = 4;
                    switch (bgIndex) {
                        case 0:
                            dropCount = 9;
                            break;
                        case 1:
                            dropCount = 19;
                            break;
                        case 2:
                            dropCount = 14;
                            break;
                        case 3:
                            dropCount = 29;
                            break;
                        case 4:
                            dropCount = 24;
                            break;
                        case 5:
                            dropCount = 34;
                            break;
                        default:
                            dropCount = 9;
                            break;
                    }
                    break;
                // A cameraReset above 3 is treated the same as 3.
                default:
                    comboCount2 = 4;
                    switch (bgIndex) {
                        case 0:
                            dropCount = 9;
                            break;
                        case 1:
                            dropCount = 19;
                            break;
                        case 2:
                            dropCount = 14;
                            break;
                        case 3:
                            dropCount = 29;
                            break;
                        case 4:
                            dropCount = 24;
                            break;
                        case 5:
                            dropCount = 34;
                            break;
                        default:
                            dropCount = 9;
                            break;
                    }
            }
            bossPhase = true;
            alphaLevel2 = 0;
            blinkTimer = 0;
            dialogWidth = 0;
            // The touch position at the moment the bonus starts is kept in dialogId and gearY.
            dialogId = GameCanvas.pointerX;
            gearY = GameCanvas.pointerY;
            cameraReset = 0;
        }
        // With isReady on, the request is discarded and isReady cleared, so no bonus starts.
        if (cameraReset > 0 && isReady) {
            cameraReset = 0;
            isReady = false;
        }
    }

    /**
     * Every type listed here is also one of the one-slot types in cardSlots.
     */
    public static boolean isSpecialType(int i) {
        switch (i) {
            case 0:
            case 7:
            case 13:
            case 49:
            case 50:
            case 52:
                return true;
            default:
                return false;
        }
    }

    /**
     * Maps 0 to 6 onto one-slot types from cardSlots; anything else gives -1.
     */
    public static int getIconId(int i) {
        switch (i) {
            case 0:
                return 51;
            case 1:
                return 1;
            case 2:
                return 8;
            case 3:
                return 12;
            case 4:
                return 48;
            case 5:
                return 10;
            case 6:
                return 6;
            default:
                return -1;
        }
    }

    public static void updateActiveUnits() {
        for (int i = 0; i < coinList.size(); i++) {
            GameObject unit = (GameObject) coinList.elementAt(i);
            unit.updateTrigger();
            if (unit.done && unit.repeatMode == 1) {
                coinList.removeElementAt(i);
            }
        }
    }

    // Queues pending events of the cursor and the next object, then runs the active one.
    public static void updateQueue() {
        // Each of the four event sources is queued at most once, guarded by its queued flag. An id
        // not found in pendingList sets the matching no/seen flag, so the lookup is not repeated.
        if (!cursorCell.markedA) {
            GameObject tempObject = findById(pendingList, cursorCell.startA);
            if (tempObject == null) {
                cursorCell.markedA = true;
            }
            if (tempObject != null && !cursorCell.markedB) {
                itemList.addElement(tempObject);
                cursorCell.markedB = true;
            }
        }
        if (!cursorCell.markedC && cursorCell.markedE) {
            GameObject tempObject2 = findById(pendingList, cursorCell.startB);
            if (tempObject2 == null) {
                cursorCell.markedC = true;
            }
            if (tempObject2 != null && !cursorCell.markedD) {
                itemList.addElement(tempObject2);
                cursorCell.markedD = true;
            }
        }
        if (!nextSprite.eventSeenA) {
            GameObject tempObject3 = findById(pendingList, nextSprite.eventIdA);
            if (tempObject3 == null) {
                nextSprite.eventSeenA = true;
            }
            if (tempObject3 != null && !nextSprite.eventDoneA) {
                itemList.addElement(tempObject3);
                nextSprite.eventDoneA = true;
            }
        }
        // The second event of nextSprite is queued only after it has completed without failing.
        if (!nextSprite.eventSeenB && nextSprite.isCompleted() && !nextSprite.isFailed()) {
            GameObject tempObject4 = findById(pendingList, nextSprite.eventIdB);
            if (tempObject4 == null) {
                nextSprite.eventSeenB = true;
            }
            if (tempObject4 != null && !nextSprite.eventDoneB) {
                itemList.addElement(tempObject4);
                nextSprite.eventDoneB = true;
            }
        }
        if (activeCell == null && itemList.size() > 0) {
            activeCell = (GameObject) itemList.elementAt(0);
            if (activeCell != null) {
                itemList.removeElementAt(0);
            }
        }
        if (activeCell != null) {
            // A finished cell hands over to the cell named by its targetIndex. A targetIndex of 0
            // or less, or an id that is not found, ends the chain. clearAction runs after the
            // switch, and a newly chained cell starts in this same call.
            if (activeCell.isActionDone()) {
                GameObject finishedCell = activeCell;
                if (activeCell.linkedTriggerId <= 0) {
                    activeCell = null;
                } else {
                    activeCell = findById(pendingList, activeCell.linkedTriggerId);
                }
                finishedCell.resetAction();
            }
            if (activeCell != null && !activeCell.isActing()) {
                activeCell.runAction();
            }
        }
    }

    public static void playSound(int i) {
        requestSound(i, 1);
    }

    /**
     * Phase 1 scrolls up by hudRow at lineSpan per 1000 units. Phase 2 waits 1000 units. Phase 3
     * scrolls up by energy2. Because lineSpan is four times the distance, each scroll takes 250
     * units. Example: with hudRow 40 and lineSpan 160, w is 20 after 125 units. Phase 3 needs
     * activeCell to be non-null.
     */
    public static void updateTimeline() {
        columnCount += frameTime;
        switch (animFrame) {
            case 1:
                int w = (lineSpan * columnCount) / 1000;
                enemyIndex = enemyCount - w;
                if (w >= hudRow) {
                    enemyIndex = enemyCount - hudRow;
                    animFrame = 2;
                    columnCount = 0;
                    return;
                }
                return;
            case 2:
                if (columnCount >= 1000) {
                    animFrame = 3;
                    columnCount = 0;
                    lineSpan = energy2 * 4;
                    enemyCount = enemyIndex;
                    return;
                }
                return;
            case 3:
                int w2 = (lineSpan * columnCount) / 1000;
                enemyIndex = enemyCount - w2;
                if (w2 >= energy2) {
                    enemyIndex = enemyCount - energy2;
                    bannerX++;
                    // bannerX counts pages; while it has not passed focusY, the next page restarts
                    // at phase 1 from the cell position. Past focusY the event is marked and the
                    // screen closes.
                    if (bannerX <= activeCell.focusY) {
                        animFrame = 1;
                        columnCount = 0;
                        enemyCount = activeCell.posY + hudRow;
                        lineSpan = hudRow * 4;
                        enemyIndex = enemyCount;
                        if (!isFadeIn) {
                            playSound(32);
                            return;
                        }
                        return;
                    }
                    activeCell.finishAction();
                    setScreen(0);
                    if (!hasFocus) {
                        playSound(28);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    public static boolean checkConnection(int i) {
        // Mode 1 always succeeds. Otherwise any exception from the check counts as not connected.
        if (i == 1) {
            return true;
        }
        try {
            return isSoundPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    public static void drawCounter() {
        // Example: bannerX 2050 with bgIndex 2 gives 2 + 14 = 16, then 16 + 10 + 3 = 29. Nothing
        // is drawn once the value reaches 72, and the bgIndex shift is skipped when it would push
        // the value to 72 or past it.
        int offset = bannerX - 2048;
        int tmpX = 0 + offset + 14;
        if (bgIndex * 5 + tmpX + 3 < 72 && bgIndex != 0) {
            tmpX += (bgIndex * 5) + 3;
        }
        if (tmpX < 72) {
            Sprite sprite = sprites2[35];
            if (sprite != null) {
                sprite.paintFrame(graphics, tmpX, activeCell.posX + (activeCell.menuArg0 / 2), enemyIndex, 0);
            }
        }
    }

    /**
     * Only releases sounds selected by i; it draws nothing.
     */
    public static void showMenu(int i) {
        releaseSoundsByFlag(i);
    }

    public static int pickIndex(int i) {
        // Mode 1 never picks and returns -1.
        if (i == 1) {
            return -1;
        }
        return getReadySlotId();
    }

    public static void initPanel() {
        rightPanel = new Sprite2();
        rightPanel.setSheet(sprites2[45]);
        rightPanel.setAnim(1, -1);
        bannerY = 1;
        focusIndex4 = 0;
        fadeIndex = 0;
        // fadeTime2 is twice the distance, so the slide in updateScene2 covers gridStartX in 500
        // time units. Example: gridStartX 100 gives fadeTime2 200, and fadeIndex is 50 after 250
        // units.
        gridStartX = getCell(6, 17, 2) - getCell(6, 14, 2);
        fadeTime2 = gridStartX * 2;
        isPressed = false;
        pressTicks = 0;
    }

    public static void updateScene2() {
        // While isFadeIn is set the panel is frozen in its current state.
        if (isFadeIn) {
            return;
        }
        switch (bannerY) {
            case 1:
                focusIndex4 += frameTime;
                fadeIndex = (focusIndex4 * fadeTime2) / 1000;
                if (fadeIndex >= gridStartX) {
                    fadeIndex = gridStartX;
                    bannerY = 2;
                    return;
                }
                return;
            // State 2 lasts a single call before input is accepted in state 3.
            case 2:
                bannerY = 3;
                return;
            case 3:
                if (bannerX == 2052) {
                    updateMode();
                    if (activeEffects.size() > 0) {
                        GameObject tempObject = (GameObject) activeEffects.elementAt(0);
                        if (tempObject != null && tempObject.needsRedraw) {
                            advanceStage();
                        }
                    }
                } else if (bannerX >= 2058 && bannerX <= 2060) {
                    updateCursorPan();
                }
                // Confirm is handled only when chosenAction is -1. In search mode it ends the game
                // and goes to screen 13 instead of advancing.
                if (isPointerReleased() && chosenAction == -1) {
                    if (isSearchMode) {
                        // The level is lost: screen 13 counts no stars (difficulty3).
                        difficulty3 = 0;
                        computeRank2();
                        gameOver = true;
                        showMenu(0);
                        playSound(13);
                        renderFrame();
                        setScreen(13);
                        return;
                    }
                    playSound(15);
                    // When the check fails, the counter is incremented and bannerX stays
                    // unchanged.
                    if (canAfford(6, 15, getString(bannerX))) {
                        setTileFlag(6, 15, 0);
                        bannerX++;
                        // Passing focusY ends the event. rightPanel is dropped and bannerX reset
                        // to 0, so none of the position branches below match.
                        if (bannerX > activeCell.focusY) {
                            if (bannerX >= 2060 && isCharging) {
                                isCharging = false;
                                // The cell is marked collected only once, and never while quickPlay is
                                // set.
                                if (!quickPlay && !collected[cursorRow][cursorCol2]) {
                                    collected[cursorRow][cursorCol2] = true;
                                    markExit();
                                }
                            }
                            setScreen(0);
                            activeCell.finishAction();
                            rightPanel = null;
                            bannerX = 0;
                        } else {
                            bannerY = 2;
                            isPressed = false;
                            pressTicks = 0;
                        }
                        if (bannerX >= 2054 && bannerX <= 2054) {
                            selectSprite.setPosition(getCell(6, 30, 2), getCell(6, 30, 3));
                            return;
                        } else if (bannerX >= 2055 && bannerX <= 2055) {
                            selectSprite.setPosition(getCell(6, 31, 2), getCell(6, 31, 3));
                            return;
                        } else if (bannerX >= 2056 && bannerX <= 2056) {
                            selectSprite.setPosition(getCell(6, 32, 2), getCell(6, 32, 3));
                            return;
                        } else if (bannerX >= 2058 && bannerX <= 2058) {
                            lives = 2;
                            selectSprite.setAnim(3, -1);
                            selectSprite.setPosition(getCell(6, 33, 2), getCell(6, 33, 3));
                            return;
                        } else if (bannerX > 2060 && isCharging) {
                            isCharging = false;
                            if (!quickPlay && !collected[cursorRow][cursorCol2]) {
                                collected[cursorRow][cursorCol2] = true;
                                markExit();
                                return;
                            }
                            return;
                        } else {
                            return;
                        }
                    } else {
                        incrementObjectCounter(6, 15);
                        return;
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Code 0 starts the phase and flags the offscreen layer for one redraw. Code 1 updates. Code 2
     * draws. Code 3 drops the sprite references. Other codes are ignored.
     */
    public static void onEvent(int code) {
        if (code == 0) {
            startPhase();
            nextState2 = 1;
        } else if (code == 1) {
            updatePhase();
        } else if (code == 2) {
            // The offscreen layer is rebuilt only on the first draw after code 0, then reused.
            // netState 1 draws both sprites and netState 2 only the first.
            if (nextState2 == 1) {
                beginBackBufferDraw();
                if (netState == 1 || netState == 2) {
                    drawSprite(1, 0);
                }
                if (netState == 1) {
                    drawSprite(1, 9);
                }
                nextState2 = 0;
                endBackBufferDraw();
            }
            drawBackBuffer();
            drawPhase();
        } else if (code == 3) {
            mainSprite = null;
            menuPanelB = null;
        }
    }

    public static boolean isOnScreen(int x, int y) {
        int screenWidth = GameCanvas.getScreenWidth();
        int screenHeight = GameCanvas.getScreenHeight();
        // Both edges are inclusive, so a point exactly at the screen width or height counts as on
        // screen.
        return x >= 0 && x <= screenWidth && y >= 0 && y <= screenHeight;
    }

    public static int findLastVisible(int group, int first, int last) {
        // Scans downward, so the highest visible index wins. Returns -1 when neither painting mode
        // is active or nothing is visible.
        if ((!GameCanvas.isPointerDown() && !GameCanvas.isPointerReleased() ? 0 : 1) != 0) {
            for (; last >= first; last--) {
                if (isObjectVisible(group, last)) {
                    return last;
                }
            }
        }
        last = -1;
        return last;
    }

    public static Bitmap2 createCircleImage(int radius) {
        int width = radius * 2;
        int height = radius * 2;
        int[] pixels = new int[width * height];
        int radiusSquared = radius * radius;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int dx = col - radius;
                int dy = row - radius;
                if (dx * dx + dy * dy <= radiusSquared) {
                    // Inside pixels are 0x00FFFFFF, with a zero alpha byte. Outside pixels are
                    // 0xFF000000, opaque black.
                    pixels[row * width + col] = 16777215;
                } else {
                    pixels[row * width + col] = -16777216;
                }
            }
        }
        return Bitmap2.createRGBImage(pixels, width, height, true);
    }

    public static void resetObject(int group, int index) {
        // Copies entries from ([4] + 4) down to 0, so template entry 4 gives the count beyond a
        // five-entry header. For example, 13 restores entries 0 to 17. Entries past that prefix
        // keep their current values.
        for (int i = baseCells[group][index][4] + 5 - 1; i >= 0; i--) {
            tileGrid[group][index][i] = baseCells[group][index][i];
        }
    }

    public static int getObjectX(int group, int index) {
        return tileGrid[group][index][2];
    }

    public static void collectGarbage() {
        // Runs on every 500th frame, never on frame 0.
        if (GameCanvas.frameCounter > 0 && GameCanvas.frameCounter % 500 == 0) {
            System.gc();
        }
    }

    // Eases the entity a fifth of the way toward the target; true once it has arrived.
    public static boolean moveEntityTowards(int index, int targetX, int targetY) {
        // True only when both coordinates already matched the target on entry. The call that lands
        // on the target still returns false. A bad index or missing entity counts as arrived.
        boolean arrived;
        if (index >= 0 && index < tiles.length && tiles[index] != null) {
            if (tiles[index].posX != targetX) {
                int distance = targetX - tiles[index].posX;
                if (distance != 0) {
                    int sign = distance / Math.abs(distance);
                    int divisorMinusOne = 5 - 1;
                    // Rounds a fifth of the distance away from zero, so any nonzero distance moves
                    // at least one unit. A distance of 12 gives (12 + 4) / 5 = 3, and -3 gives (-3
                    // - 4) / 5 = -1.
                    int step = (distance + sign * 4) / 5;
                    if (step != 0) {
                        GameObject entity = tiles[index];
                        entity.posX = step + entity.posX;
                        arrived = false;
                    } else {
                        tiles[index].posX = targetX;
                        arrived = true;
                    }
                } else {
                    arrived = true;
                }
            } else {
                arrived = true;
            }
            if (tiles[index].posY != targetY) {
                int distance = targetY - tiles[index].posY;
                if (distance != 0) {
                    int sign = distance / Math.abs(distance);
                    int divisorMinusOne = 5 - 1;
                    int step = (distance + sign * 4) / 5;
                    if (step != 0) {
                        GameObject entity = tiles[index];
                        entity.posY = step + entity.posY;
                        arrived = false;
                    } else {
                        tiles[index].posY = targetY;
                    }
                }
            }
        } else {
            arrived = true;
        }
        return arrived;
    }

    public static int getObjectY(int group, int index) {
        return tileGrid[group][index][3];
    }

    public static void drawNumber(int x, int y, int digit) {
        // Only digits 1 to 9 are drawn. Zero and anything else draw nothing.
        if (digit > 0 && digit <= 9 && sprites2[35] != null) {
            // The scale cycles from 100 to 199 over each 1000 units of pulseTimer. At 500 it is
            // 500 * 100 / 1001 + 100 = 149.
            int scale = pulseTimer % 1000 * 100 / 1001 + 100;
            GameCanvas.beginEffect(13);
            GameCanvas.setEffectParam(13, 1, scale);
            sprites2[35].paintFrame(GameCanvas.graphics, digit, x, y, 0);
            GameCanvas.endEffect(13);
        }
    }

    public static void drawSprite(int group, int index) {
        drawCellFull(GameCanvas.graphics, group, index, false, false, 0, 0);
    }

    public static void addEffect(int x, int y, int type) {
        if (effectPosX == null) {
            effectPosX = new int[20];
            effectPosY = new int[20];
            effectType = new int[20];
            effectCount = 0;
        }
        // When full, all three arrays grow by 10 together and keep the same indices. For example,
        // 20 slots become 30.
        if (effectCount >= effectPosX.length) {
            int[] oldX = effectPosX;
            int[] oldY = effectPosY;
            int[] oldType = effectType;
            effectPosX = new int[oldX.length + 10];
            effectPosY = new int[oldX.length + 10];
            effectType = new int[oldX.length + 10];
            for (int i = 0; i < oldX.length; i++) {
                effectPosX[i] = oldX[i];
                effectPosY[i] = oldY[i];
                effectType[i] = oldType[i];
            }
            effectCount = oldX.length;
        }
        effectPosX[effectCount] = x;
        effectPosY[effectCount] = y;
        effectType[effectCount] = type;
        effectCount++;
    }

    public static boolean isPersistentSprite(int spriteId) {
        return isCoreSprite(spriteId) ? true : spriteId == 42 || spriteId == 45 || spriteId == 48 || spriteId == 50 || spriteId == 37 || spriteId == 12;
    }

    public static void resetSelection() {
        GameCanvas.resetInput();
        hintVisible = false;
        resetMenu();
        selectedItem = -1;
        hoverItem = -1;
        pressedItem = -1;
        // pendingLevel is cleared only in state 8 while loadPhase is 0.
        if (activeIndex == 8 && loadPhase == 0) {
            pendingLevel = -1;
        }
    }

    public static void drawFrame(int group, int index) {
        drawNamedCell(GameCanvas.graphics, null, group, index, false, 0, 0);
    }

    public static void createMarker(int index, int x, int y) {
        if (frontEffects[index] == null) {
            frontEffects[index] = new Sprite2();
        }
        frontEffects[index].setSheet(sprites2[48]);
        frontEffects[index].setAnim(65, 1);
        frontEffects[index].setPosition(x, y);
        if (backEffects[index] == null) {
            backEffects[index] = new Sprite2();
        }
        backEffects[index].setSheet(sprites2[83]);
        backEffects[index].setAnim(0, 1);
        backEffects[index].setPosition(x, y);
    }

    public static boolean isCoreSprite(int spriteId) {
        return spriteId == 59 || spriteId == 44 || spriteId == 75 || spriteId == 31 || spriteId == 6 || spriteId == 4 || spriteId == 3 || spriteId == 34 || spriteId == 11
                || spriteId == 5 || spriteId == 82 || spriteId == 33;
    }

    public static void updateMenu4() {
        GameCanvas.resetInput();
        if (activeIndex == 9) {
            // Pausing happens only from the listed phases. An already paused game is left as is.
            if (!isPaused() && (flashCount == 0 || flashCount == 1 || flashCount == 2 || flashCount == 3 || flashCount == 4 || flashCount == 5 || flashCount == 6 || flashCount == 8
                    || flashCount == 12 || flashCount == 16 || flashCount == 15)) {
                clearAllSlots();
                setPaused(true);
                showPauseScreen();
                // Darkens layer 0 over a fixed 630 by 390 area before the pause menu is painted on
                // top.
                fillAlphaRect(Sprite2.getLayerImage(0).getGraphics(), 0, 0, 630, 390, -738197504);
                paintPauseMenu(GameCanvas.graphics);
            }
        } else if (activeIndex == 11) {
            if (!isPaused() && (dialogKind == 0 || dialogKind == 1 || dialogKind == 6)) {
                setPaused(true);
                clearAllSlots();
            }
        } else if (activeIndex == 13) {
            if (!isPaused() && (cutsceneKind == 0 || cutsceneKind == 1 || cutsceneKind == 2 || cutsceneKind == 3 || cutsceneKind == 4 || cutsceneKind == 7)) {
                setPaused(true);
                clearAllSlots();
                showPauseScreen();
            }
        } else if (activeIndex == 12) {
            if (!isPaused() && (buttonStage == 0 || buttonStage == 1 || buttonStage == 2 || buttonStage == 3)) {
                setPaused(true);
                clearAllSlots();
                showPauseScreen();
            }
        } else if (activeIndex == 10) {
            if (!isPaused() && (optionMode == 0 || optionMode == 3)) {
                setPaused(true);
                clearAllSlots();
                showPauseScreen();
            }
        } else if (activeIndex != 5 && activeIndex == 7 && introPhase != 3) {}
    }

    public static void incrementObjectCounter(int group, int index) {
        short[] state = tileGrid[group][index];
        if (state[17] < 0) {
            state[17] = 0;
        }
        // A negative counter is first reset to 0, so the result is always at least 1.
        state[17]++;
    }

    public static void setLevelStars(int world, int level, int stars) {
        int maxStars = 3;
        // Stars only ever rise and are capped at 3. A stored 2 with stars 5 becomes 3, and a
        // stored 3 with stars 1 is unchanged. Out-of-range indices are ignored.
        if (world >= 0 && world < cellLevels.length && level >= 0 && level < cellLevels[world].length && stars > cellLevels[world][level]) {
            cellLevels[world][level] = stars <= 3 ? stars : maxStars;
        }
    }

    public static boolean isPreloadSprite(int spriteId) {
        if (LayoutTables.preloadSprites != null) {
            for (int i = 0; i < LayoutTables.preloadSprites.length; i++) {
                if (spriteId == LayoutTables.preloadSprites[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    // Pack entry holding the skin-dependent variant of a sprite, or -1.
    public static int getSpritePackIndex(int spriteId) {
        int packIndex;
        // For sprite 41 every skin yields an entry of 0 or more, which loadSprites relies on when
        // reading pack "/9".
        if (spriteId == 41) {
            switch (characterSkin) {
                case 1:
                    packIndex = 1;
                    break;
                case 2:
                    packIndex = 2;
                    break;
                case 3:
                    packIndex = 3;
                    break;
                case 4:
                    packIndex = 4;
                    break;
                case 5:
                    packIndex = 0;
                    break;
                default:
                    packIndex = characterSkin == 0 && specialSkin ? 12 : 11;
                    break;
            }
        } else {
            // For sprite 84 only skins 1 to 5, and skin 0 with specialSkin, have an entry.
            // Anything else gives -1.
            if (spriteId == 84) {
                switch (characterSkin) {
                    case 0:
                        if (characterSkin == 0 && specialSkin) {
                            return 13;
                        }
                        break;
                    case 1:
                        return 6;
                    case 2:
                        return 8;
                    case 3:
                        return 9;
                    case 4:
                        return 10;
                    case 5:
                        return 5;
                    default:
                        break;
                }
            }
            packIndex = -1;
        }
        return packIndex;
    }

    public static void updateIrisIntro() {
        // Anim and sprite are read before update so the resting offsets come from the animation
        // that just finished.
        int anim = titleSprite.getAnimation();
        Sprite sprite = titleSprite.getSheet();
        titleSprite.update(GameCanvas.frameTime);
        if (titleSprite.isFinished()) {
            irisSpeed = 75;
            setIrisState(1);
            // The last frame's offsets become the iris center that later states keep.
            setIrisX(sprite.getFrameOffsetX(anim, sprite.getFrameCount(anim) - 1));
            setIrisY(sprite.getFrameOffsetY(anim, sprite.getFrameCount(anim) - 1));
            handleTouchSelect(irisX, irisY, irisRadius);
        } else {
            int frame = titleSprite.getFrame();
            setIrisX(titleSprite.getSheet().getFrameOffsetX(anim, frame));
            setIrisY(titleSprite.getSheet().getFrameOffsetY(anim, frame));
            handleTouchSelect(irisX, irisY, irisRadius);
        }
    }

    public static void animateObject(int group, int index) {
        if (index < tileGrid[group].length) {
            short[] state = tileGrid[group][index];
            if (state[0] == 1) {
                short anim = state[6];
                short frame = state[7];
                if (anim >= 0) {
                    short spriteIndex = state[5];
                    Sprite sprite = sprites2[spriteIndex];
                    if (sprite != null) {
                        int time = state[10] + GameCanvas.frameTime;
                        int frameCount = sprite.getFrameCount(anim);
                        // Frame times here are scaled by tileSize. At most one frame is
                        // advanced per call, and the leftover time is dropped rather than carried
                        // over. The frame index wraps at the frame count.
                        if (time >= sprite.getFrameTime(anim, frame) * tileSize) {
                            state[7] = (short) ((frame + 1) % frameCount);
                            time = 0;
                        }
                        state[10] = (short) time;
                    }
                }
            }
        }
    }

    public static void addPopup(int x, int y, int value) {
        // At most 10 popups are kept. Extra calls are dropped.
        if (popupCount < 10) {
            popupX[popupCount] = x;
            popupY[popupCount] = y;
            popupValue[popupCount] = value;
            popupCount++;
        }
    }

    public static void updateIrisOutro() {
        // State 3 is reached only once the outro animation has finished and all four screen
        // corners lie inside the circle. Until then the radius keeps growing.
        boolean coversScreen = irisCoversScreen();
        if (actorHud.isFinished() && coversScreen) {
            irisSpeed = 75;
            setIrisState(3);
        } else if (actorHud.isFinished()) {
            // Grows the radius with the speed from before this frame's acceleration. Speed 75 and
            // frameTime 40 add 3000 / 1000 = 3, then the speed rises by 40 * 9000 / 1000 = 360.
            int radius = irisRadius + irisSpeed * GameCanvas.frameTime / 1000;
            irisSpeed += GameCanvas.frameTime * 9000 / 1000;
            setIrisRadius(radius);
        } else {
            int offsetY = actorHud.getSheet().getFrameOffsetY(actorHud.getAnimation(), actorHud.getFrame());
            actorHud.update(GameCanvas.frameTime);
            int frameCount = sprites2[41].getFrameCount(2);
            // For the first N frames, where N is the frame count of animation 2 of sprite 41, the
            // iris follows the frame's Y offset plus 30. After that it only widens.
            if (!actorHud.isFinished() && actorHud.getFrame() < frameCount) {
                offsetY += 30;
                setIrisY(offsetY);
            } else {
                int radius = irisRadius + irisSpeed * GameCanvas.frameTime / 1000;
                irisSpeed += GameCanvas.frameTime * 9000 / 1000;
                setIrisRadius(radius);
            }
        }
        handleTouchSelect(irisX, irisY, irisRadius);
    }

    static void setWidgetPosition(int index, int offsetX, int offsetY) {
        if (index >= 0 && index < flagTable.length) {
            // Entries 7 and 8 hold the base position. Entries 0 and 1 are rebuilt from them, so
            // offsets never accumulate.
            flagTable[index][0] = flagTable[index][7] + offsetX;
            flagTable[index][1] = flagTable[index][8] + offsetY;
        }
    }

    public static boolean isSkinSprite(int spriteId) {
        return spriteId == 41 || spriteId == 84;
    }

    public static boolean isObjectVisible(int group, int index) {
        getSpriteRect(rectBuffer, group, index, false);
        short spriteIndex = tileGrid[group][index][5];
        short frame = tileGrid[group][index][7];
        return GameCanvas.isRectVisible(rectBuffer[0] - 0, rectBuffer[1], rectBuffer[2] - rectBuffer[0] - 0, rectBuffer[3] - rectBuffer[1]);
    }

    public static int getVisibleEdges(int group, int index) {
        int[][] edges = getSpriteModuleRects(group, index, false);
        int length = edges.length;
        int result = 0;
        for (int i = 0; i < length; i++) {
            int[] edge = edges[i];
            if (GameCanvas.isRectVisible(edge[0], edge[1], edge[2] - edge[0], edge[3] - edge[1])) {
                // A later visible edge overwrites an earlier one, so the result is one value, not
                // a combination. It is 0 when no edge is visible.
                switch (i) {
                    case 0:
                        result = 2;
                        break;
                    case 1:
                        result = 8;
                        break;
                    case 2:
                        result = 1;
                        break;
                    case 3:
                        result = 4;
                        break;
                    default:
                        break;
                }
            }
        }
        return result;
    }

    // Counts frames back from the end of the animation until the given time is used up.
    public static int getFrameFromEnd(int time, int spriteIndex, int anim) {
        // Uses raw frame times, unscaled, unlike animateObject. With times 2, 3, 4 and time 5, the
        // last frame leaves 1, the middle one leaves -2, so frame 1 is returned. A time longer
        // than the whole animation returns the last frame.
        int frameCount = sprites2[spriteIndex].getFrameCount(anim);
        int frame;
        for (frame = frameCount - 1; frame >= 0; frame--) {
            time -= sprites2[spriteIndex].getFrameTime(anim, frame);
            if (time <= 0) {
                return frame;
            }
        }
        frame = frameCount - 1;
        return frame;
    }

    public static boolean irisCoversScreen() {
        // The disc is convex, so having all four corners inside means the whole screen rectangle
        // is inside.
        return isWithinRadius(0, 0, irisX, irisY, irisRadius) && isWithinRadius(0, GameCanvas.getScreenHeight(), irisX, irisY, irisRadius) && isWithinRadius(GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), irisX, irisY, irisRadius) && isWithinRadius(GameCanvas.getScreenWidth(), 0, irisX, irisY, irisRadius);
    }

    public static boolean isMarked(int id) {
        // markedIds stays null until the first addMarked. The count check keeps this loop from
        // touching it.
        if (markedCount > 0) {
            for (int i = 0; i < markedCount; i++) {
                if (id == markedIds[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void createIrisBuffer() {
        // One int per screen pixel, so a 480 by 320 screen needs 153,600 entries.
        irisBuffer = new int[GameCanvas.getScreenWidth() * GameCanvas.getScreenHeight()];
        irisBufferDirty = true;
    }

    public static void addMarked(int id) {
        if (markedIds == null) {
            markedIds = new int[20];
            markedCount = 0;
        }
        // When full, the array grows by 20 and the old ids are copied. Duplicate ids are not
        // filtered.
        if (markedCount >= markedIds.length) {
            int[] oldIds = markedIds;
            markedIds = new int[markedIds.length + 20];
            for (int i = 0; i < oldIds.length; i++) {
                markedIds[i] = oldIds[i];
            }
            markedCount = oldIds.length;
        }
        markedIds[markedCount++] = id;
    }

    // A loop count of 15 means loop forever.
    public static void playSound(int soundId, int streamIndex, int loops) {
        try {
            // keepPlayer is a one-shot flag. When set, an existing player for soundId is reused
            // and the flag cleared. Otherwise any existing player is stopped and replaced.
            if (soundPlayers[soundId] != null && !keepPlayer) {
                releaseSound(soundId);
            }
            if (keepPlayer) {
                keepPlayer = false;
                if (soundPlayers[soundId] == null) {
                    soundStreams[streamIndex].reset();
                    soundPlayers[soundId] = SoundManager.createPlayer(soundStreams[streamIndex], GameCanvas.getMimeType(soundTypes[streamIndex]));
                }
            } else {
                // The stream is rewound before each new player so playback starts from the
                // beginning.
                soundStreams[streamIndex].reset();
                soundPlayers[soundId] = SoundManager.createPlayer(soundStreams[streamIndex], GameCanvas.getMimeType(soundTypes[streamIndex]));
            }
            if (loops == 15) {
                soundPlayers[soundId].setLoopCount(-1);
            } else {
                soundPlayers[soundId].setLoopCount(loops);
            }
            soundPlayers[soundId].start();
        } catch (Exception ex) {}
    }

    public static boolean isObjectOnScreen(int group, int index) {
        boolean visible;
        // Reports false whenever neither full nor clip painting is active, without measuring
        // bounds.
        if ((!GameCanvas.isPointerDown() && !GameCanvas.isPointerReleased() ? 0 : 1) == 0) {
            visible = false;
        } else {
            getSpriteRect(rectBuffer, group, index, false);
            visible = GameCanvas.isRectVisible(rectBuffer[0], rectBuffer[1], rectBuffer[2] - rectBuffer[0], rectBuffer[3] - rectBuffer[1]);
        }
        return visible;
    }

    public static void releaseIrisBuffer() {
        irisBuffer = null;
    }

    public static boolean isRestricted(int id) {
        return false;
    }

    public static boolean isObjectBoundsVisible(int group, int index) {
        boolean visible;
        if ((!GameCanvas.isPointerDown() && !GameCanvas.isPointerReleased() ? 0 : 1) == 0) {
            visible = false;
        } else {
            getTileRect(rectBuffer, group, index);
            visible = GameCanvas.isRectVisible(rectBuffer[0], rectBuffer[1], rectBuffer[2] - rectBuffer[0], rectBuffer[3] - rectBuffer[1]);
        }
        return visible;
    }

    // Blacks out everything outside the iris square, then draws the circle mask over it.
    public static void drawIris() {
        // Nothing is drawn while irisBuffer is null, that is before createIrisBuffer or after
        // releaseIrisBuffer.
        if (irisBuffer != null) {
            GameCanvas.setColor(0);
            if (irisLeft > 0) {
                GameCanvas.fillRect(0, 0, irisLeft, GameCanvas.getScreenHeight());
            }
            if (irisRight < GameCanvas.getScreenWidth()) {
                GameCanvas.fillRect(irisRight, 0, GameCanvas.getScreenWidth() - irisRight, GameCanvas.getScreenHeight());
            }
            if (irisTop > 0) {
                // The top and bottom strips span only irisLeft to irisRight so they do not
                // overdraw the side strips.
                GameCanvas.fillRect(irisLeft, 0, irisRight - irisLeft, irisTop);
            }
            if (irisBottom < GameCanvas.getScreenHeight()) {
                GameCanvas.fillRect(irisLeft, irisBottom, irisRight - irisLeft, GameCanvas.getScreenHeight() - irisBottom);
            }
            if (irisRadius * 2 < GameCanvas.getScreenWidth()) {
                int diameter = irisRadius * 2;
            } else {
                GameCanvas.getScreenWidth();
            }
            if (irisRadius * 2 < GameCanvas.getScreenHeight()) {
                int diameter = irisRadius * 2;
            } else {
                GameCanvas.getScreenHeight();
            }
            if (menuBackground != null) {
                GameCanvas.graphics.drawImage(menuBackground, irisLeft, irisTop, 0);
            }
        }
    }

    public static void setBoxPosition(int x, int y) {
        boxX = x;
        boxY = y;
        updateCursorBox();
        if (activeIndex == 9 && boxShown == 0) {
            boxShown = 1;
        }
    }

    public static void loadSprites() {
        int[] preload = LayoutTables.preloadSprites;
        int missing;
        check: {
            if (preload != null) {
                for (int i = 0; i < preload.length; i++) {
                    if (sprites2[preload[i]] == null) {
                        missing = 1;
                        break check;
                    }
                }
            }
            missing = 0;
        }
        // Pack "/1" is opened only when at least one preload sprite is missing. Sheets already
        // loaded are kept.
        if (missing != 0) {
            GameCanvas.openPack("/1");
            for (int i = 0; i < preload.length; i++) {
                if (sprites2[preload[i]] == null && (preload[i] != 41 || characterSkin == 0 || characterSkin != 0 || !specialSkin || characterSkin < 0 || getSpritePackIndex(preload[i]) < 0)) {
                    sprites2[preload[i]] = new Sprite();
                    byte[] data = GameCanvas.readPackData(preload[i]);
                    sprites2[preload[i]].load(data, 0);
                    sprites2[preload[i]].buildCache(0);
                }
            }
            GameCanvas.closePack();
        }
        // Sprite 41 is reloaded from pack "/9" on every call, whatever the preload step did. A
        // skin change therefore shows at the next loadSprites.
        if (sprites2[41] == null) {
            sprites2[41] = new Sprite();
        }
        GameCanvas.openPack("/9");
        byte[] data = GameCanvas.readPackData(getSpritePackIndex(41));
        sprites2[41].load(data, 0);
        if ((!containsInt(41, levelSpriteIds) && !isPersistentSprite(41) ? 0 : 1) == 0 && isOverlayState(currentArea)) {
            buildSpriteCache(sprites2[41]);
        } else {
            sprites2[41].buildCache(0);
        }
        GameCanvas.closePack();
    }

    public static void setBackgroundId(int id) {
        backgroundId = id;
    }

    public static boolean isInBox(int x, int y) {
        return x >= boxX && x <= boxX + LayoutTables.boxWidth && y >= boxY && y <= boxY + LayoutTables.boxHeight;
    }

    public static final int getObjectFrameWidth(int group, int index) {
        short spriteIndex = getCell(group, index, 5);
        short frame = getCell(group, index, 7);
        return sprites2[spriteIndex].getFrameWidth(frame);
    }

    public static void setupLevel() {
        levelBonusCount = 0;
        switch (actionCount) {
            case 1:
                levelSpriteIds = new int[]{34, 5, 14, 35, 37, 42, 45, 75, 48, 72, 32};
                levelTitleId = 82;
                levelConfigured = true;
                break;
            case 2:
                levelSpriteIds = new int[]{34, 5, 14, 35, 37, 42, 45, 75, 48, 72, 32};
                levelTitleId = 344;
                levelConfigured = true;
                break;
            case 3:
                levelSpriteIds = new int[]{34, 5, 14, 35, 37, 42, 45, 75, 48, 72, 32};
                levelTitleId = 345;
                levelConfigured = true;
                break;
            case 4:
                levelSpriteIds = new int[]{34, 5, 14, 7, 35, 37, 42, 45, 75, 48, 72, 29};
                levelTitleId = 84;
                levelConfigured = true;
                break;
            case 5:
                levelSpriteIds = new int[]{34, 5, 14, 35, 37, 42, 45, 75, 48, 72, 85, 29};
                levelTitleId = 346;
                levelConfigured = true;
                break;
            case 6:
                levelSpriteIds = new int[]{34, 5, 14, 35, 37, 42, 45, 75, 48, 72, 85, 29};
                levelTitleId = 347;
                levelConfigured = true;
                break;
            case 7:
                levelSpriteIds = new int[]{34, 5, 14, 7, 35, 37, 42, 45, 75, 74, 48, 72, 85, 74};
                levelTitleId = 85;
                levelConfigured = true;
                break;
            case 8:
                levelSpriteIds = new int[]{34, 5, 14, 35, 37, 42, 45, 75, 48, 72, 85, 74};
                levelTitleId = 348;
                levelConfigured = true;
                break;
            case 9:
                levelSpriteIds = new int[]{34, 5, 14, 35, 37, 42, 45, 75, 48, 72, 85, 74};
                levelTitleId = 349;
                levelConfigured = true;
                break;
            case 10:
                levelSpriteIds = new int[]{34, 5, 14, 35, 37, 42, 45, 75, 48, 72, 85, 73};
                // Only level 10 sets levelExtraSprites. Other levels leave the previous value,
                // which clearLevel resets to null.
                levelExtraSprites = new int[]{262, 264, 263, 190, 265, 267, 266, 191};
                levelTitleId = 245;
                levelConfigured = true;
                break;
            default:
                // An unknown level gets its own sprite list but the same title id as level 1.
                levelSpriteIds = new int[]{34, 5, 14, 32, 35, 37, 42, 45, 75, 48, 72};
                levelTitleId = 82;
                levelConfigured = true;
                break;
        }
    }

    public static void setMenuScreen(int state) {
        lastMenuScreen = menuScreen;
        menuScreen = state;
        if (menuScreen == 3) {
            initMenuItems();
        } else if (menuScreen == 4) {
            helpPage = 0;
        } else if (menuScreen == 2) {
            refreshModeButtons();
            // Only the list in state 2 clears listTouched. State 8 leaves it as it was.
            listTouched = false;
            listScroll = 0;
            // Shows only open items when any exist, otherwise falls back to all available items.
            if (hasSelectedButton()) {
                listFilter = 0;
            } else {
                listFilter = 1;
            }
        } else if (menuScreen == 8) {
            refreshModeButtons();
            listScroll = 0;
            if (hasQueuedItems()) {
                listFilter = 0;
            } else {
                listFilter = 1;
            }
        } else if (menuScreen == 5) {
            setCellMotion(4, 107, 16, -350);
        }
        // The background is redrawn on every call, even when the new screen equals the old one.
        redrawBackground = 1;
    }

    public static final int getObjectFrameHeight(int group, int index) {
        short spriteIndex = getCell(group, index, 5);
        short frame = getCell(group, index, 7);
        return sprites2[spriteIndex].getFrameHeight(frame);
    }

    public static void clearLevel() {
        levelSpriteIds = null;
        levelLoadCount = 0;
        levelExtraSprites = null;
        levelExtraCount = 0;
        levelConfigured = false;
        levelProgress = 0;
        levelStage = 0;
        levelPhase = 0;
        levelReady = false;
        levelItems = null;
        levelItemCount = 0;
        clearLevelObjects();
        levelCounter = 0;
        levelTimer = 0;
    }

    public static boolean isItemListed(int index) {
        // Filter 0 lists available items not yet done. Any other filter lists every available
        // item. The index must be valid for both arrays.
        return listFilter == 0 ? buttonEnabled[index] && !buttonVisible[index] : buttonEnabled[index];
    }

    public static void updateStart() {
        if (currentOverlay == -1) {
            setMenuMode(0);
            hintLevel = 0;
            // A cell is marked collected at most once, and never in demo or fast mode. cursorCol2
            // must be a valid column here.
            if (!isDemo && !fromLevelSelect && collected[cursorRow][cursorCol2] == false) {
                collected[cursorRow][cursorCol2] = true;
                markExit();
            }
        } else if ((GameCanvas.isKeyPressed(18) || GameCanvas.isPointerReleased()) && isObjectOnScreen(9, 6) == false) {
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
            animateObject(9, 29);
    }

    public static void buildMenuPage() {
        if (!inGame2) {
            // While resultDelay is positive, only the waiting sprite is drawn.
            if (resultDelay <= 0) {
                drawDimLayer();
                drawSprite(14, 0);
                drawFrame(14, 4);
                drawFrame(14, 3);
                drawCell(GameCanvas.graphics, 14, 1, isBlinkVisible(menuChoice == 1));
                drawCell(GameCanvas.graphics, 14, 2, isBlinkVisible(menuChoice == 2));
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

            drawTimeRecords(bonusCol);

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
        String str = formatTime(roundElapsed) + "/" + formatTime(roundTime);
        drawText(GameCanvas.graphics, str, 15, 66);
        drawSprite(15, 77);
        drawFrame(15, 67);
        str = Integer.toString(selectedCell);
        drawText(GameCanvas.graphics, str, 15, 68);
        drawSprite(15, 78);
        drawFrame(15, 75);
        str = Integer.toString(fieldPos);
        drawText(GameCanvas.graphics, str, 15, 76);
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
        GameMenu.remainingTime = GameMenu.roundTime - GameMenu.roundElapsed;

        // Score is 500 scaled by the share of time left, minus 10 per selected cell. With
        // roundTime 60000 and roundElapsed 30000 that is 250 - 30 for 3 cells = 220. roundTime must
        // be nonzero, and 500 * remainingTime must fit in an int.
        GameMenu.fieldPos = 500 * GameMenu.remainingTime / GameMenu.roundTime - GameMenu.selectedCell * 10;
        // An overrun (roundElapsed > roundTime) or a high cell count gives a negative score, so it
        // is floored at 0.
        if (GameMenu.fieldPos < 0) {
            GameMenu.fieldPos = 0;
        }
        GameMenu.elapsedMs2 = GameMenu.roundElapsed;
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

            sprites2[35].paintFrame(GameCanvas.graphics, l, chargeBarX, chargeLimit, 0);
        }
    }

    public static void resetCharge() {
        chargeState = 0;
        chargeLimit = 300;
        chargeTimer = 0;
    }

    public static void updateActors() {
        // roundElapsed wraps by roundTime, which must be nonzero here too.
        updateCurrentEvent(roundElapsed % roundTime);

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
                lockAim(0);
            } else if (currentEvent == 0) {
                if (slots[keyBoss].getState() == 0) {
                    spinCount = 0;
                    lockAim(shieldTime);
                }
            } else if (currentEvent == 1) {
                // An actor still in state 0 after 2000 ms of spin counts as finished, so the event
                // cannot stall.
                if (slots[keyBoss].getState() == 4 || slots[keyBoss].getState() == 3 || (spinCount > 2000 && slots[keyBoss].getState() == 0)) {
                    spinCount = 0;
                    lockAim(elapsedTicks);
                }
            } else if (currentEvent == 2) {
                if (slots[keyBoss].getState() == 2 || slots[keyBoss].getState() == 3 || slots[keyBoss].getState() == 4 || (spinCount > 2000 && slots[keyBoss].getState() == 0)) {
                    spinCount = 0;
                    lockAim(bossTime);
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
            if (canTriggerObject(i, true)) {
                mActors[mActorCount] = i;
                mActorCount++;
            }
        }

        // fall back to any available actor
        if (mActorCount <= 0) {
            for (int i = 0; i < slots.length; i++) {
                if (canTriggerObject(i, false)) {
                    mActors[mActorCount] = i;
                    mActorCount++;
                }
            }
        }

        if (mActorCount > 0) {
            int mIndex = mActors[GameCanvas.randomInt(0, mActorCount)];
            int mWave = rollSlotKind();
            slots[mIndex].setDifficulty(mWave);
            slots[mIndex].startHit(0);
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
        // spawnPending and lootCounts are parallel arrays. eventIterator must be below both lengths,
        // as nothing here checks it.
        int mIndex = spawnPending[eventIterator];
        slots[mIndex].setDifficulty(lootCounts[eventIterator]);
        slots[mIndex].startHit(0);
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
            fontSize = fontCache[0].getModuleWidth(0);
            mapOriginY = fontCache[0].getModuleHeight(0);

            Sprite2.setViewport(
                    LayoutTables.centerX, LayoutTables.centerY,
                    fontSize, mapOriginY);

            for (i = 0; i < spriteCount; i++) {
                // A layer missing any of its four buffers is skipped rather than drawn.
                if ((dataBlocks[i] == null) || (audioBuffersAlt == null) || (audioBuffersAlt[i] == null) || cellData[i] == null) {
                    continue;
                }

                Sprite2.initLayer(i, audioBuffersAlt[i], dataBlocks[i], cellData[i], fontCache[i], 0, 16, 1, 1);
            }

            boundX = Sprite2.getLayerWidth(0);
            boundY = Sprite2.getLayerHeight(0);
        } else {
            // no layers: fill the screen white
            Sprite2.setViewport(GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), 0, 0);
            Sprite2.fillBox(0,
                    30, 30,
                    GameCanvas.getScreenWidth(),
                    GameCanvas.getScreenHeight(),
                    0xFFFFFF);
            // Setting spriteCount to 1 makes the next call take the layer path, so the white fill
            // happens at most once per empty state.
            spriteCount = 1;
        }
    }

    public static void clearScreen() {
        Sprite2.fillScreen(GameCanvas.graphics, 0xFFFFFFFF);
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

    public static void drawMapLayers(Graphics actionObj) {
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
        // The limit is inclusive: a player equal to unlockValues[difficulty] still fits.
        return player <= unlockValues[difficulty];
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
                int nextMenu = findLastVisible(8, 331, 332);
                if (nextMenu != -1) {
                    menuChoice = nextMenu;
                    if (GameCanvas.isPointerReleased()) {
                        startShortTimer();
                        playSound(15);
                    }
                }
            }
        } else {
            tickContinueTimer();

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
                lastAction = findLastVisible(7, 25, 26);

                if (lastAction != -1) {
                    if (GameCanvas.isPointerReleased()) {
                        playSound(15);
                        startShortTimer();
                    }
                }
            }
        } else {
            tickContinueTimer();

            if (isTimerStopped()) {
                // The timer is stopped so that the chosen action runs only once.
                stopTimer();

                switch (lastAction) {
                    case 25:
                        setMenuEntryMode(0);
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
            drawCell(GameCanvas.graphics, 7, i, isBlinkVisible(lastAction == i));
        }
        if (0 >= 0 && 28 >= 0) {
            String name = getString(28, 0);
            drawText(GameCanvas.graphics, name, 7, 23);
        }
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
                boolean noEnabledQuests = GameCanvas.isPointerDown() || GameCanvas.isPointerReleased();

                // Buttons 1 and 2 take precedence. In lastFrame 4 only the dialog buttons 331 and
                // 332 are considered.
                int nextMenu = findLastVisible(8, 1, 2);
                if (nextMenu != -1 && GameCanvas.isPointerReleased()) {
                    bonusUnlocked = false;
                } else if (lastFrame == 4) {
                    nextMenu = findLastVisible(8, 331, 332);
                } else if (noEnabledQuests && nextMenu == -1) {
                    int closestSlot = findActorSlot();
                    cursorCol2 = closestSlot;

                    if (cursorCol2 >= 0) {
                        nextMenu = cellIds[cursorCol2];

                        // a second press while the marker is open closes it
                        if (bonusUnlocked) {
                            cursorCol2 = -1;
                            if (GameCanvas.isPointerReleased()) {
                                bonusUnlocked = false;
                                nextMenu = -1;
                            } else {
                                nextMenu = -1;
                            }
                        } else if (isLevelUnlocked(cursorCol2) && GameCanvas.isPointerReleased()) {
                            bonusUnlocked = false;
                        } else if (GameCanvas.isPointerReleased()) {
                            playSound(34);

                            bonusUnlocked = true;
                            cursorTarget = closestSlot;

                            cursorSprite.setAnim(1, 1);
                            int[] pos = getRectCenter(8, cellIds[closestSlot], false);
                            cursorSprite.setPosition(pos[0], pos[1]);
                        }
                    } else if (GameCanvas.isPointerReleased()) {
                        if (!bonusUnlocked) {
                        }
                        bonusUnlocked = false;
                    }
                }

                if (nextMenu != -1) {
                    menuChoice = nextMenu;
                    if (GameCanvas.isPointerReleased()) {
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
            tickContinueTimer();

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
            beginBackBufferDraw();
            drawSprite(8, 0);
            drawSprite(8, ACTION_BACK);
            endBackBufferDraw();
            lastState = 0;
        }

        drawBackBuffer();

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
                    cursorSprite.draw();
                } else if (cursorCol2 == j) {
                    // translucent lock on the hovered level
                    GameCanvas.beginEffect(13);
                    GameCanvas.setEffectParam(13, 1, 120);
                    int[] pos = getRectCenter(8, cellIds[j], true);
                    // Lock sprite 324 is repositioned to each locked cell's center before it is
                    // drawn.
                    setTile(8, 324, 2, pos[0]);
                    setTile(8, 324, 3, pos[1]);
                    drawSprite(8, 324);
                    GameCanvas.endEffect(13);
                } else {
                    int[] pos = getRectCenter(8, cellIds[j], true);
                    setTile(8, 324, 2, pos[0]);
                    setTile(8, 324, 3, pos[1]);
                    drawSprite(8, 324);
                }
            }
        }
        drawEffects();

        drawText(GameCanvas.graphics, getStageLabel(), 8, 3);

        // lastFrame 3, 4 and 5 are overlay states that hide buttons 1 and 2.
        if (lastFrame != 3 && lastFrame != 5 && lastFrame != 4) {
            drawCell(GameCanvas.graphics, 8, 2, isBlinkVisible(menuChoice == 2));
        }
        drawSprite(8, 335);
        drawSprite(8, 336);

        drawText(GameCanvas.graphics, formatSlotScore(cursorRow), 8, 337);

        if (bonusUnlocked) {
            drawSprite(8, 325);
            drawFrame(8, 326);
            animateObject(8, 334);
            drawSprite(8, 334);
        } else if (lastFrame == 4) {
            drawSprite(8, 330);
            drawFrame(8, 333);
            drawCell(GameCanvas.graphics, 8, 331, isBlinkVisible(menuChoice == 331));
            drawCell(GameCanvas.graphics, 8, 332, isBlinkVisible(menuChoice == 332));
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
                    && isBlinkVisible(menuChoice == cellIds[cursorCol2])) {
                // arrow beside the hovered level
                int[] pos = getRectCenter(8, cellIds[cursorCol2], false);
                // The arrow sits 81 px left of and 1 px below the level's center.
                setTile(8, 11, 2, pos[0] - 81);
                setTile(8, 11, 3, pos[1] + 1);
                drawSprite(8, 11);
            }
        }

        if (lastFrame != 3 && lastFrame != 5 && lastFrame != 4) {
            drawCell(GameCanvas.graphics, 8, 1, isBlinkVisible(menuChoice == 1));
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
                    beginBackBufferDraw();
                    drawCell(GameCanvas.graphics, 8, cellIds[index], true);
                    endBackBufferDraw();
                }
            } else if (prevState2 == 1) {
                beginBackBufferDraw();
                drawSprite(8, i);
                endBackBufferDraw();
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
                    resetObject(8, cellIds[inCell]);
                    idleCounter -= 800;

                    // Clearing the flag makes indexOfFirstFlag move to the next cell.
                    rowFlags[cursorRow][inCell] = false;

                    int[] pos = getRectCenter(8, cellIds[inCell], false);
                    createMarker(inCell, pos[0], pos[1]);
                    playSound(14);
                }
                return;
            }

            if (areEffectsFinished()) {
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
            if (isObjectOnScreen(8, cellIds[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A position of -1 marks the slot as having no script position. isSlotFree relies on this.
     */
    static void resetSlot(int slot)
    {
        if(slot < scriptCount && slot > -1)
        {
            scriptActive[slot] = false;
            scriptDeltaX[slot] = 0;
            scriptDeltaY[slot] = 0;
            scriptPos[slot] = -1;
            scriptTimes[slot] = 0;
            scriptElapsed[slot] = 0;
        }
    }

    /**
     * Returns the first script slot of record slot, which is the sum of the earlier recordData
     * counts. Example: recordData {2,3,1} with slot 2 gives 5. Returns -1 outside 0..lastCount-1.
     */
    static int offsetOf(int slot)
    {
        int offset = 0;
        if(slot < lastCount && slot > -1)
        {
            for(int i = 0; i < slot; i++)
                offset += recordData[i];

        } else
        {
            offset = -1;
        }
        return offset;
    }

    public static void drawHealthBar()
    {
        int HEART_X[] = {
            29, 28, 27
        };
        int AVG_X[] = {
            getCell(6, 29, 2), getCell(6, 28, 2), getCell(6, 27, 2)
        };
        short FRAME = getCell(6, 29, 5);
        short FRAME_POS = getCell(6, 29, 7);
        int X_ADD = 0;
        if(sprites2[FRAME] != null)
        {
            X_ADD = sprites2[FRAME].getFrameWidth(FRAME_POS);
        }
        if(cursorCell != null && cursorCell.active && cursorCell.timeLimitB > 0)
        {
            short x = getCell(6, 29, 2);
            short y = getCell(6, 29, 3);
            int iw = (getObjectFrameWidth(6, 13) + getCell(6, 13, 2)) - getCell(6, 12, 2);
            int ih = getObjectFrameHeight(6, 29);
            int py = y - (ih >> 1);
            int px = x - (ih >> 1);
            // timeLimit is scaled by 1000 against timeLeft. Example: iw 120, timeLeft 15000,
            // timeLimit 30 gives rw 60. The timeLimit > 0 check above keeps the divisor nonzero.
            int rw = (cursorCell.accumMs * iw) / (cursorCell.timeLimitB * 1000);
            GameCanvas.setClip(px, py, iw - rw, ih);
            GameCanvas.setColor(0xff0000);
            for(int i = 1; i <= HEART_X.length; i++)
            {
                // Hearts lying wholly right of the first clip's edge are skipped. The frame width
                // is used as the margin.
                if(px + iw - rw <= AVG_X[i - 1] - X_ADD)
                {
                    continue;
                }
                drawCell(GameCanvas.graphics, 6, HEART_X[i - 1], false);
            }

            GameCanvas.setClip(px + iw - rw, py, rw, ih);
            GameCanvas.setColor(65280);
            for(int i = 1; i <= HEART_X.length; i++)
            {
                // Hearts lying wholly left of the second clip's edge are skipped.
                if(px + iw - rw >= AVG_X[i - 1] + X_ADD)
                {
                    continue;
                }
                drawCell(GameCanvas.graphics, 6, HEART_X[i - 1], true);
            }

            // Resets the clip to the LayoutTables.centerX by centerY area.
            GameCanvas.setClip(0, 0, LayoutTables.centerX, LayoutTables.centerY);
        }
        if(!barSprite.isFinished())
        {
            barSprite.update(GameCanvas.frameTime);
            barSprite.draw();
        }
    }

    /**
     * If several entries match, the last index wins. An id of 0 or less gives -1.
     */
    public static int findSlot(int id)
    {
        int j = 0;
        if(id > 0)
        {
            for(int i = 0; i < scriptIds.length; i++)
                if(scriptIds[i] == id)
                    j = i;

        } else
        {
            j = -1;
        }
        return j;
    }

    public static void resetState3()
    {
        copyFrames(15);
        clearSlots2();
        cursorCell = null;
        nextSprite = null;
        boundsObject = null;
        allNodes.removeAllElements();
        decor.removeAllElements();
        bulletList.removeAllElements();
        bulletList2.removeAllElements();
        doorList.removeAllElements();
        coinList.removeAllElements();
        pendingList.removeAllElements();
        itemList.removeAllElements();
        activeEffects.removeAllElements();
        portalList.removeAllElements();
        eventQueue.removeAllElements();
        doorList2.removeAllElements();
        flashCount = 0;
        comboCount = 0;
        activeCell = null;
        exiting = false;
        dragCell = null;
        releaseDrawQueue();
        resetLayerFlags();
        isPlayerDead = false;
        isFacingLeft = false;
        isFadeIn = false;
        hudVisible = false;
        hasFocus = false;
        hasPendingEvents = false;
        downStep = 0;
        recoverTimer = 0;
        rightOffset = 0;
        leftOffset = 0;
        dpadX = 0;
        hudSprite = null;
        hudBar = null;
        bossBall = null;
        bossMoving = false;
        // lives survive a reset only when keepLives is set.
        if(!keepLives)
            lives = 0;
        jumpCount = false;
        enemySprite = null;
        initSession();
        clearRefs();
    }

    public static void updateState()
    {
        // While fading in, nothing is updated. nextSprite and cursorCell must be non-null after
        // this check.
        if(!isFadeIn)
        {
            if(bossVisible)
            {
                bossTimer--;
                if(bossTimer <= 0)
                    bossVisible = false;
            }
            if(GameCanvas.isPointerPressed())
            {
                bossVisible = true;
                // The touch start is recorded before updateMode runs. checkTouch and
                // processMenuTasks ignore touches while bossVisible is set, so this tap and the
                // one on the next update are not taken as picks.
                bossTimer = 2;
            }
            if(!isCharging)
            {
                updateMoveTween();
                if(GameCanvas.isPointerPressed())
                {
                    clampCamera();
                    scrollCamera2();
                }
            }
            nextSprite.updateTimer();
            cursorCell.tickStageTimer();
            updateMode();
            advanceFade();
            updateFadeIn();
        }
    }

    static boolean tryUnlock(int id)
    {
        int i = findSlot(id);
        if(i != -1)
        {
            int slot = offsetOf(i);
            if(slot != -1)
            {
                for(int j = 0; j < recordData[i]; j++)
                {
                    // Re-activating a slot keeps its current bit-2 flag, because setSlotActive
                    // resets the slot and then re-applies it.
                    setSlotActive(slot + j, (scriptFlags[slot + j] & 2) != 0);
                    updateScript(slot + j);
                }

                // refreshSlots runs once, after every slot of the record has been activated.
                refreshSlots();
                return true;
            }
        }
        return false;
    }

    public static void updateMode()
    {
        boolean touch[] = {
            false, false
        };
        boolean b = false;
        boolean g = false;
        // checkTouch runs only when the HUD is hidden and canSkip is false. When processMenuTasks
        // also runs, its result replaces touch: g becomes the OR of both, and b stays true only if
        // both report it.
        if(!(hudVisible || canSkip()))
        {
            touch = checkTouch();
            b = touch[0];
            g = touch[1];
        }
        if(!canSkip())
            touch = processMenuTasks();
        if(!g)
            g = touch[1];
        if(b && !touch[0])
            b = touch[0];
        // Frame time is capped at 2000, so a long stall costs at most two seconds of lives.
        int time = GameCanvas.frameTime <= 2000 ? GameCanvas.frameTime : 2000;
        loseLife(time);
        // A success (g) takes priority over a miss (b) in the same update.
        if(g)
        {
            playSound(35);
            setLives(0);
        } else
        {
            if(b && !canSkip())
            {
                if(!hasCombo())
                    setLives(1000);
                else
                if(!cursorCell.flagH && flashCount != 16 && !isCharging)
                {
                    addMiss();
                    setLives(0);
                    setScreen(16);
                }
                if(flashCount != 1)
                    playSound(34);
            }
        }
    }

    static boolean isSlotFree(int id)
    {
        int i = findSlot(id);
        if(i != -1)
        {
            int slot = offsetOf(i);
            if(slot != -1)
            {
                // The record is busy if any active, positioned slot lacks flag bit 2. Unknown ids
                // count as free.
                for(int j = 0; j < recordData[i]; j++)
                    if(scriptActive[slot + j] && scriptPos[slot + j] != -1)
                        if((scriptFlags[slot + j] & 2) == 0)
                            return false;

            }
        }
        return true;
    }

    public static void addPoints(int point)
    {
        // Points of 0 or less are ignored.
        if(point > 0)
            scoreBase += point;
    }

    public static boolean[] checkTouch()
    {
        boolean touch[] = {
            false, false
        };
        int time = GameCanvas.frameTime <= 2000 ? GameCanvas.frameTime : 2000;
        addTime(time);
        // A touch counts only when no boss indicator is showing and no HUD button is chosen. The
        // result is {miss, success}: {true,false} on a miss and {false,true} on a hit.
        if(!bossVisible && chosenAction == -1 && GameCanvas.isPointerReleased())
        {
            boolean success = processTaskQueue();
            if(success)
            {
                touch = new boolean[] {
                    false, true
                };
                tryConnect(GameCanvas.pointerX, GameCanvas.pointerY);
                removeSelected();
            } else
            {
                touch = new boolean[] {
                    true, false
                };
            }
            if(success)
            {
                advanceRound();
                addPoints(computeStageBonus());
                setCooldown(5000);
                cameraReset = getGuessCount();
                if(cameraReset >= 2)
                {
                    // Example: penalty 3 with cameraReset 2 spends 6000.
                    spendCoins(cursorCell.extraD * cameraReset * 1000);
                    // Zeroing time here means the cooldown of 5000 set above is not reduced in the
                    // same update.
                    time = 0;
                } else
                {
                    time = 0;
                    updateTimer();
                }
            }
        }
        reduceCooldown(time);
        return touch;
    }

    public static void setCooldown(int count)
    {
        // Negative counts are ignored.
        if(count >= 0)
            cooldown = count;
    }

    public static boolean processTaskQueue()
    {
        int count = cursorY2;
        boolean success = false;
        // pickMode 1 accepts every unhit, in-view effect among the first cursorY2. pickMode 2
        // only checks the first effect. Any other mode returns false.
        if(nextSprite.extraA == 1)
        {
            success = false;
            for(int idx = 0; idx < count && idx < activeEffects.size(); idx++)
            {
                GameObject task = (GameObject) activeEffects.elementAt(idx);
                if(!task.needsRedraw && task.isUnderCursor())
                {
                    // tapState is reset on a hit, so processMenuTasks will not also report this
                    // tap as a miss.
                    GameMenu.tapState = 0;
                    task.hits++;
                    // needsRedraw marks the task as consumed, so later scans never hit it twice.
                    task.needsRedraw = true;
                    nextSprite.markCondition(task.id);
                    if(task.mode == 2)
                        drawActor(task);
                    if(task.keepVisible == 1)
                        drawActor(task);
                    // Reaching the root node clears rootNode and rightArrow and sets isReady
                    // before processDrag runs.
                    if(rootNode == task)
                    {
                        rootNode = null;
                        rightArrow = null;
                        isReady = true;
                        success = true;
                        processDrag();
                    } else
                    {
                        success = true;
                    }
                }
            }

        } else
        if(nextSprite.extraA == 2 && activeEffects.size() > 0)
        {
            GameObject task = (GameObject) activeEffects.elementAt(0);
            if(!task.needsRedraw && task.isUnderCursor())
            {
                GameMenu.tapState = 0;
                task.hits++;
                task.needsRedraw = true;
                nextSprite.markCondition(task.id);
                if(task.mode == 2)
                    drawActor(task);
                if(rootNode == task)
                {
                    rootNode = null;
                    rightArrow = null;
                    isReady = true;
                    success = true;
                    processDrag();
                } else
                {
                    success = true;
                }
            }
        }
        return success;
    }

    public static void reduceCooldown(int count)
    {
        if(cooldown > 0)
        {
            // resetCounters runs only when a positive cooldown reaches 0 or below. A cooldown of 0
            // means idle.
            cooldown -= count;
            if(cooldown <= 0)
                resetCounters();
        }
    }

    public static boolean[] processMenuTasks()
    {
        boolean g = false;
        boolean b = false;
        boolean success = false;
        if(!bossVisible && chosenAction == -1 && GameCanvas.isPointerReleased())
        {
            for(int i = 0; i < doorList2.size(); i++)
            {
                GameObject task = (GameObject) doorList2.elementAt(i);
                if(!task.isUnderCursor())
                {
                    continue;
                }
                // A mode-3 task reports a miss and clears g, even if an earlier task in this scan
                // set it.
                if(task.mode == 3)
                {
                    b = true;
                    g = false;
                }
                if(hudVisible)
                {
                    if(task.mode == 1)
                    {
                        task.needsRedraw = true;
                        GameObject find = findTaskByType(doorList2, 2);
                        if(find != null)
                        {
                            find.needsRedraw = true;
                            drawActor(find);
                        }
                        task.hits++;
                        drawActor(task);
                        hudVisible = false;
                        hudSprite = null;
                        success = true;
                    }
                } else
                if(task.mode == 4 && !task.needsRedraw)
                {
                    // Example: animIndex 34 gives cursorIndex 14. Indices 14..25 map to cellFlags
                    // columns 0..11.
                    cursorIndex = task.animIndex - 34 + 14;
                    hudBar.setAnim(0x2e, 1);
                    hudBar.setPosition(getCell(17, cursorIndex, 2), getCell(17, cursorIndex, 3));
                    if(cursorIndex >= 14 && cursorIndex <= 25)
                    {
                        tryConnect(GameCanvas.pointerX, GameCanvas.pointerY);
                        dialogWidth = 0;
                        dialogDx = 0;
                        cameraReset = 1;
                        dialogId = GameCanvas.pointerX;
                        gearY = GameCanvas.pointerY;
                        removeSelected();
                        drawActor(task);
                        task.needsRedraw = true;
                        cellFlags[cursorRow][cursorIndex - 14] = true;
                        mapCells[cursorRow][cursorCol2]++;
                        introCounter = 3000;
                        setScreen(12);
                    }
                    // A mode-4 tap counts as a success even when cursorIndex falls outside 14..25.
                    success = true;
                    b = false;
                    g = true;
                }
            }

            // With no success, tapState 1 reports the tap as a miss.
            if(!success && GameMenu.tapState == 1)
            {
                b = true;
            }
        }
        return (new boolean[] {
            b, g
        });
    }

    public static void addTime(int time)
    {
        // Each call adds at most 2000.
        if(time > 2000)
            elapsedMs += 2000;
        else
            elapsedMs += time;
    }

    public static boolean canSkip()
    {
        // The two visibility checks reduce to these rules: cell 0 is tested when focused or dead,
        // and cell 2 when unfocused or dead.
        if(GameCanvas.isPointerDown() || GameCanvas.isPointerReleased())
        {
            if(isSelectionConfirmed())
                return true;
            if(hasFocus || !hasFocus && isPlayerDead)
                if(isObjectOnScreen(6, 0))
                    return true;
            if(hasFocus && isPlayerDead || !hasFocus)
                if(isObjectOnScreen(6, 2))
                    return true;
        }
        return false;
    }

    public static int getRecordNumber(String filename)
    {
        int idx = 0;
        try
        {
            SaveStore recStoreTest = SaveStore.open(filename, true);
            idx = recStoreTest.getRecordCount();
            recStoreTest.flush();
        } catch(Exception ex)
        {
            // On failure, the error goes to handleError and 0 is returned.
            handleError(ex, "get record number error!");
        }
        return idx;
    }

    public static GameObject findTaskByType(Vector vector, int type)
    {
        GameObject task;
        // Returns the first task whose mode matches. A negative type or a null vector gives null.
        if(type < 0 || vector == null)
        {
            task = null;
        } else
        {
            for(int idx = 0; idx < vector.size(); idx++)
            {
                task = (GameObject) vector.elementAt(idx);
                if(task.mode == type)
                    return task;
            }

            task = null;
        }
        return task;
    }

    static void resetTile(int board, int cell, int layer)
    {
        tileGrid[board][cell][layer] = baseCells[board][cell][layer];
    }

    public static void drawRow(int start, int count, int x, int y)
    {
        // After this, count holds the lower cell index and start the upper, so the loop runs from
        // low to high.
        if(start <= count)
        {
            int tmp = count;
            count = start;
            start = tmp;
        }
        int ms = GameCanvas.easeValue(50);
        int r = 0;
        int ingameTime = introCounter - 750;
        if(ingameTime > 0 && ingameTime <= 1000)
        {
            for(int b = count; b <= start && (b - count) * 75 < LayoutTables.centerX; b++)
                drawCellOffset(GameCanvas.graphics, 6, 50, false, (b - count) * 75 - 0, 0);

            // This runs while introCounter is between 751 and 1750. r peaks at 200 at ingameTime
            // 500. Example: ingameTime 250 gives r 100.
            r = 200 - (Math.abs(ingameTime - 500) * 200) / 500;
        }
        int baseAmp = 100;
        for(int b = count; b <= start; b++)
        {
            int amp = baseAmp + r;
            // Each cell is staggered by 50. Within 50 of introCounter, the cell gets an eased bump
            // of up to 200.
            int dr = Math.abs(introCounter - (b - count) * 50);
            if(dr < 50)
                amp += (GameCanvas.easeValue(50 - dr) * 200) / ms;
            // An amp of exactly 100 skips effect 13.
            if(amp != 100)
            {
                GameCanvas.beginEffect(13);
                GameCanvas.setEffectParam(13, 1, amp);
                drawCellOffset(GameCanvas.graphics, 6, b, false, x, y);
                GameCanvas.endEffect(13);
            } else
            {
                drawCellOffset(GameCanvas.graphics, 6, b, false, x, y);
            }
        }

        barSprite.draw();
    }

    public static void drawIcon(int begin, int start, int add, int count, int remain)
    {
        Sprite panel = sprites2[48];
        // Without sprites[48], barSprite is left untouched.
        if(panel != null)
        {
            panel.setPalette(remain);
            barSprite.setPosition(begin, start);
            barSprite.setAnim(add, count);
        }
    }

    public static void tickTile(int board, int cell, String unused)
    {
        byte interval = 0;
        short tile[] = tileGrid[board][cell];
        if(tile[17] < 0)
            tile[17] = 0;
        // Only cursorRow 0..6 picks an interval from levelCosts. Any other row leaves tile[17]
        // unchanged.
        for(int b = 0; b <= 6; b++)
            if(cursorRow == b)
                interval = levelCosts[b];

        if(interval > 0)
        {
            tile[17]++;
            // tile[17] cycles through 0..interval-1. Example: interval 4 takes 3 to 0.
            tile[17] %= interval;
        }
    }

    public static void drawFrame(int id, int idx, boolean flip)
    {
        drawNamedCell(GameCanvas.graphics, null, id, idx, flip, 0, 0);
    }

    /**
     * Indices outside 0..scriptCount-1 are ignored.
     */
    static void setSlotActive(int slot, boolean active)
    {
        if(slot < scriptCount && slot > -1)
        {
            resetSlot(slot);
            scriptActive[slot] = true;
            // The script header is skipped in two-byte steps. Code 3 also reads a sprite index and
            // binds a new Sprite2. Example: start offset 10 gives a body at 16 for code 3 and at
            // 14 otherwise.
            int pos = scriptStartOffsets[slot] + 2;
            switch(scriptCodes[slot])
            {
            case 3:
                short effectId = GameCanvas.readShort(scriptBytes, pos);
                pos += 2;
                scriptSprites[slot] = new Sprite2();
                scriptSprites[slot].setSheet(sprites2[effectId]);
                break;
            }
            pos += 2;
            scriptPos[slot] = pos;
            if(active)
                scriptFlags[slot] |= 2;
            else
                scriptFlags[slot] &= -3;
        }
    }

    public static void saveSlots(Graphics g2d)
    {
        for(int id = 0; id < 7; id++)
        {
            // Selectable items are drawn with flag true and get no overlay.
            if(isUnlocked(id))
            {
                drawCell(g2d, 5, itemIds3[id], true);
                continue;
            }
            drawCell(g2d, 5, itemIds3[id], false);
            // Item 0 gets no overlay.
            if(id <= 0)
            {
                continue;
            }
            if(id < 6)
            {
                // Items 1..5 also draw sprite cells 83..87.
                drawSprite(5, (id + 83) - 1);
            }
            if(id == cursorTarget && cursorSprite != null)
            {
                cursorSprite.draw();
            } else
            if(cursorRow == id)
            {
                GameCanvas.beginEffect(13);
                GameCanvas.setEffectParam(13, 1, 110);
                drawCell(g2d, 5, ((id + 77) - 1), false);
                GameCanvas.endEffect(13);
            } else
            {
                drawCell(g2d, 5, ((id + 77) - 1), false);
            }
        }

    }

    public static void drawRotatingText(Graphics g2d, int board, int cell)
    {
        short tile[] = tileGrid[board][cell];
        boolean allow = tile[13] == 1;
        if(!allow)
        {
            return;
        }
        short startTime = tile[12];
        // A positive start time holds the text back until labelClock passes it.
        if(startTime > 0 && startTime >= labelClock)
        {
            return;
        }
        // labelTable is built by drawText2, and nothing is drawn before it.
        if(labelTable == null)
        {
            return;
        }
        if(tile[7] == 2)
        {
            selectGroundLayer();
            textFont.activate();
        } else
        if(tile[7] == 0)
        {
            selectGroundLayerAlt();
            textFont.setPalette(37);
            textFont.activate();
        } else
        if(tile[7] == 1)
        {
            selectOverlayLayer();
            textFont.activate();
        }
        int start = labelAngle;
        for(int aa = 0; aa < labelIds.length; aa++)
        {
            // Characters are 30 degrees apart, converted to 4096 units per turn. Example: aa 3
            // with start 0 gives 1024.
            int index = (aa * 30 + start) * 4096 / 360;
            String s = labelTable[aa];
            int x = labelIds[aa];
            // The >> 12 treats cosineAt's result as 12-bit fixed point, so the swing is about
            // lineIndex pixels.
            int lineCount$ = lineCount + ((cosineAt(index) * lineIndex) >> 12);
            textFont.drawString(g2d, s, x, lineCount$, 3);
        }

        // The phase advances 30 degrees per call and stays within 0..359.
        labelAngle += 30;
        if(labelAngle >= 360)
        {
            labelAngle -= 360;
        }
    }

    public static void drawText2(Graphics g2d, String text, int board, int cell)
    {
        String tmp = null;
        short tile[] = tileGrid[board][cell];
        if(text == null && tile[11] >= 0)
        {
            // tile[11] packs two values. Example: 2053 gives getString(5, 2). With null text and a
            // negative tile[11], the method returns without changing labels.
            tmp = getString(tile[11] % 1024, tile[11] / 1024);
        }
        else
        {
            tmp = text;
        }
        if(tmp == null)
        {
            return;
        }
        labelTable = new String[tmp.length()];
        for(int aa = 0; aa < labelTable.length; aa++)
        {
            labelTable[aa] = tmp.substring(aa, aa + 1);
        }
        labelIds = new int[tmp.length()];
        // The baseline is the vertical middle of the tile, and the wave amplitude is one eighth of
        // its height.
        lineCount = tile[3] + tile[6] / 2;
        lineIndex = tile[6] / 8;
        labelAngle = 0;
        if(tile[7] == 2)
        {
            selectGroundLayer();
            textFont.activate();
        } else
        if(tile[7] == 0)
        {
            selectGroundLayerAlt();
            textFont.setPalette(37);
            textFont.activate();
        } else
        if(tile[7] == 1)
        {
            selectOverlayLayer();
            textFont.activate();
        }
        int index[] = getLabelPos(board, cell, tmp);
        int start = index[0] - (getTextWidth(tmp) >> 1);
        for(int aa = 0; aa < labelIds.length; aa++)
        {
            int width = 0;
            if(aa < tmp.length())
            {
                width = textFont.getCharWidth(tmp.charAt(aa));
            }
            // Characters are laid out from the centered start. Example: center 100 with two 10 px
            // characters gives x values 95 and 105.
            int x = start + (width >> 1);
            labelIds[aa] = x;
            start = x + (width >> 1);
        }

    }

    public static void setPaused(boolean flag)
    {
        paused = flag;
        // Clearing paused also zeroes lastEvent and livesLeft, but setting it keeps them.
        if(!paused)
        {
            lastEvent = 0;
            livesLeft = 0;
        }
    }

    public static void loadPages(int pages[])
    {
        GameCanvas.openPack("/7");
        // Ids in pages outside 0..56 are ignored. loadSound runs while the pack is open.
        for(int id = 0; id < 57; id++)
        {
            boolean keep = false;
            for(int i = 0; i < pages.length; i++)
            {
                if(id != pages[i])
                {
                    continue;
                }
                keep = true;
                break;
            }

            if(keep)
            {
                if(soundStreams[id] == null)
                {
                    loadSound(id);
                }
            } else
            if(soundStreams[id] != null)
            {
                try
                {
                    soundStreams[id].close();
                    // If close throws, the stream reference is kept.
                    soundStreams[id] = null;
                }
                catch(Exception e) { }
            }
        }

        GameCanvas.closePack();
    }

    /**
     * Advances animSprites[slot] by value. A value of 0 or less does nothing and returns false.
     * Returns true on every call once the animation is finished.
     */
    public static boolean moveSlot(int slot, int value)
    {
        if(value > 0)
        {
            boolean wasFinished = animSprites[slot].isFinished();
            int prevFrame = animSprites[slot].getFrame();
            int threshold = animSprites[slot].getFrameCount();
            animSprites[slot].update(value);
            // With 10 frames the threshold is 8, so sound 33 plays when the frame goes from 7 to
            // 8. It also plays on any update that starts at frame 8 or less and ends at 8 or more.
            // It is muted while menuScreen is 3.
            if(animSprites[slot].getFrame() >= threshold - 2 && prevFrame <= threshold - 2 && menuScreen != 3)
                playSound(33);
            if(animSprites[slot].isFinished())
            {
                // On finish, each linked tile's layer 2 is restored from baseCells, which undoes
                // the accumulated advances.
                resetTile(4, spriteIds[slot], 2);
                if(arrowXs[slot] >= 0)
                    resetTile(4, arrowXs[slot], 2);
                if(animFrames[slot] >= 0)
                    resetTile(4, animFrames[slot], 2);
                if(arrowYs[slot] >= 0)
                    resetTile(4, arrowYs[slot], 2);
                if(!wasFinished && menuScreen != 3)
                {
                    getSpriteRect(boundsTmp, 4, spriteIds[slot], false);
                    // Runs only on the update in which the animation first finishes (wasFinished
                    // false), so linkPair fires once per run. It links from 10 px left of the
                    // tile's bounds, at the vertical middle of boundsTmp[1] and boundsTmp[3].
                    linkPair(boundsTmp[0] - 10, (boundsTmp[1] + boundsTmp[3]) >> 1);
                }
                return true;
            }
            // While still running, layer 2 of every linked tile is shifted by the current frame's
            // advance. An index of -1 means no linked tile.
            int advance = animSprites[slot].getSheet().getFrameOffsetX(animSprites[slot].getAnimation(), animSprites[slot].getFrame());
            if(spriteIds[slot] >= 0)
            {
                int cur = getBoardValue(4, spriteIds[slot], 2);
                setTile(4, spriteIds[slot], 2, cur + advance);
            }
            if(arrowXs[slot] >= 0)
            {
                int cur = getBoardValue(4, arrowXs[slot], 2);
                setTile(4, arrowXs[slot], 2, cur + advance);
            }
            if(animFrames[slot] >= 0)
            {
                int cur = getBoardValue(4, animFrames[slot], 2);
                setTile(4, animFrames[slot], 2, cur + advance);
            }
            if(arrowYs[slot] >= 0)
            {
                int cur = getBoardValue(4, arrowYs[slot], 2);
                setTile(4, arrowYs[slot], 2, advance + cur);
            }
        }
        return false;
    }

   public static void saveWallySounds() {
      byte[] data = new byte[2];
      if (data == null) {
         canPlay = true;
         isNewGame = true;
      }

      // Stored as 1 for true and 0 for false. loadWallySounds treats anything other than 1 as
      // false.
      data[0] = (byte)(canPlay ? 1 : 0);
      data[1] = (byte)(isNewGame ? 1 : 0);
      GameCanvas.saveRecord("whereIsWallySound", data, 0, data.length);
   }

   public static void loadWallySounds() {
      try {
         byte[] data = GameCanvas.loadRecord("whereIsWallySound");
         // A missing or short record throws, which falls through to the defaults.
         canPlay = data[0] == 1;
         isNewGame = data[1] == 1;
      } catch (Exception ex) {
         canPlay = true;
         isNewGame = true;
         // Rewrites the record so the next load finds valid data.
         saveWallySounds();
      }

   }

   public static void resetMessageFlags() {
      finished = false;
      dirty2 = false;
   }

   public static void resetMessageState() {
      finished = false;
      dirty2 = false;
      soundIdA = 0;
      soundIdB = 0;
   }

   public static void initSession() {
      clearAllSlots();
   }

   public static void startPhase() {
      hasPendingLoad = false;
      copyFrames(1);
      netState = 1;
      mainSprite = new Sprite2();
      mainSprite.setSheet(sprites2[36]);
      mainSprite.setAnim(2, -1);
      mainSprite.setPosition(getCell(1, 8, 2), getCell(1, 8, 3));
      menuPanelB = new Sprite2();
      menuPanelB.setSheet(sprites2[36]);
      menuPanelB.setAnim(8, -1);
      needsRestart = false;
      phaseTicks = 0;
      loadAssets();
   }

   public static boolean isBonusAvailable() {
      short stage = getCell(1, 10, 11);
      boolean available;
      // Below 2116 the bonus is always available. At exactly 2116 it needs a limit above 1 and a
      // count still below it.
      if (stage == 2116) {
         int limit = countTextPages(1, 10, null);
         short count = getCell(1, 10, 17);
         available = limit > 1 && count < limit;
      } else {
         available = stage < 2116;
      }

      return available;
   }

   public static void updatePhase() {
      mainSprite.update(frameTime);
      menuPanelB.update(frameTime);
      switch(netState) {
      case 1:
         animateObject(1, 12);
         int cellValue = getCell(1, 10, 11);
         // Input is ignored while inputLocked is set.
         if (!inputLocked && isPointerReleased()) {
            if (isBonusAvailable()) {
               // If affordable, the tile value goes up by one. Otherwise only the counter is
               // bumped.
               if (canAfford(1, 10, null)) {
                  ++cellValue;
                  resetObject(1, 10);
                  setTile(1, 10, 11, cellValue);
               } else {
                  incrementObjectCounter(1, 10);
               }

               playSound(15);
            } else {
               playSound(15);
               netState = 2;
               showMenu(isFreeType(0));
               playSound(0);
               resetTile(1, 10, 11);
               mainSprite.setAnim(3, 1);
               menuPanelB.setAnim(14, 1);
               nextState2 = 1;
            }
         }
         break;
      case 2:
         animateObject(1, 7);
         animateObject(1, 13);
         // needsRestart splits state 2 into two animation passes: the first finishing starts the
         // second.
         if (mainSprite.isFinished() && !needsRestart) {
            mainSprite.setAnim(4, 1);
            menuPanelB.setAnim(9, 1);
            setTile(1, 7, 6, 2);
            setTile(1, 7, 7, 0);
            setTile(1, 13, 6, 12);
            setTile(1, 13, 7, 0);
            needsRestart = true;
         }

         if (mainSprite.isFinished() && needsRestart) {
            // Three more updates pass after the second animation ends before the state changes.
            if (phaseTicks < 3) {
               ++phaseTicks;
            } else {
               resetMessageState();
               phaseIndex = -1;
               enterStateFlags(7, false, false);
            }
         }
      }

   }

   public static void drawPhase() {
      short clipY;
      switch(netState) {
      case 1:
         prepareDraw();
         drawFrame(1, 10);
         mainSprite.draw();
         drawSprite(1, 12);
         break;
      case 2:
         prepareDraw();
         // Clipped to the area right of and below the cell, 20 px in, and reset to the full screen
         // afterwards.
         int clipX = getCell(1, 7, 2) + 20;
         clipY = getCell(1, 7, 3);
         GameCanvas.setClip(clipX, clipY, LayoutTables.centerX - clipX, LayoutTables.centerY - clipY);
         // mainSprite is drawn only during the first two of those extra updates.
         if (phaseTicks <= 1) {
            mainSprite.draw();
         }

         GameCanvas.setClip(0, 0, LayoutTables.centerX, LayoutTables.centerY);
         drawSprite(1, 7);
         drawSprite(1, 13);
      }

   }

   public static void prepareDraw() {
   }

   static void resetObjects() {
      // The sprite grid is built only once, with one Sprite per animation of each object type. It
      // needs colliderCount entries in shortTable.
      if (colliderCount > 0 && spriteGrid == null) {
         spriteGrid = new Sprite2[colliderCount][];

         for(int type = 0; type < spriteGrid.length; ++type) {
            spriteGrid[type] = new Sprite2[sprites2[shortTable[type]].getAnimCount()];

            for(int anim = 0; anim < spriteGrid[type].length; ++anim) {
               spriteGrid[type][anim] = new Sprite2(sprites2[shortTable[type]], 0, 0);
               spriteGrid[type][anim].setAnim(anim, -1);
            }
         }
      }

      // Every row is marked inactive on each reset, even when the grid already existed.
      for(int row = 0; row < flagTable.length; ++row) {
         flagTable[row][4] = 0;
         resetRowParticles(row);
      }

   }

   static void updateSlots2() {
      // Releasing slots and spawning come before the budget count, so new objects are counted this
      // frame.
      releaseSlots();
      spawnFromBubble();
      spawnedCount = 0;
      // 75 is the default per-row particle limit. Column 4 of a flagTable row equal to 1 marks the
      // row active.
      spawnLimit = 75;
      int activeRows = 0;

      int row;
      for(row = 0; row < flagTable.length; ++row) {
         if (flagTable[row][4] == 1) {
            countActiveParticles(row);
            ++activeRows;
         }
      }

      // spread the particle budget over the active rows when it is exceeded
      if (spawnedCount > 3000 && activeRows > 0) {
         // For example, 4 active rows give a limit of 3000 / 4 = 750.
         spawnLimit = 3000 / activeRows;
      }

      // Reset so the update pass does not start from the counting pass's total.
      spawnedCount = 0;

      for(row = 0; row < flagTable.length; ++row) {
         if (flagTable[row][4] == 1) {
            updateUnit(row);
         }
      }

      spawnedCount = 0;
   }

   public static void clearSlots2() {
      for(int row = 0; row < flagTable.length; ++row) {
         clearSlot(row);
         flagTable[row][4] = 0;
      }

      for(int item = 0; item < itemData.length; ++item) {
         // -1 marks an item as unassigned.
         itemData[item][6] = -1;
         itemStates[item] = -1;
      }

   }

   public static void processDrag() {
      if (havePick) {
         // The pick is consumed once. The unit is only reset if its row is still active.
         havePick = false;
         if (pickedSlot >= 0 && flagTable[pickedSlot][4] == 1) {
            resetUnit(pickedSlot);
         }

      }
   }

   public static void clearDrag() {
      activeSlot = -1;
      pendingSlot = -1;
   }

   public static void spawnFromBubble() {
      // At most one pending spawn at a time. pendingSlot stays set until clearDrag.
      if (activeSlot >= 0 && pendingSlot < 0 && flagTable[activeSlot][4] == 1) {
         int mode = flagSources[activeSlot];
         int bubble = flagOwners[activeSlot];
         // a bubble that has turned a full circle spawns an object
         if (mode == 2 && bubble >= 0 && activeBubble[bubble] && (bubbleTime[bubble] >= 360 || bubbleTime[bubble] <= -360)) {
            int spawned = spawnBubble(bubbleRadius[bubble], bubbleHeight[bubble], 0, bubbleBaseX[bubble], bubbleBaseY[bubble], 30, -1, 480);
            int entry = layoutEntry(bubbleBaseX[bubble], bubbleBaseY[bubble], 9, true);
            if (spawned >= 0) {
               if (entry >= 0) {
                  pendingSlot = entry;
                  setSlotMode(entry, spawned);
               } else {
                  // No layout entry was free, so the spawned object is deactivated instead of
                  // being left unplaced.
                  deactivate(spawned);
               }
            }
         }

      }
   }

   public static void initSlots() {
      slotActive2 = new boolean[5];
      slotTarget = new int[5];
      slotAssigned = new int[5];

      for(int slot = 0; slot < slotActive2.length; ++slot) {
         slotActive2[slot] = false;
         // 5 slots in all. -1 means no target or assignment.
         slotTarget[slot] = -1;
         slotAssigned[slot] = -1;
      }

   }

   public static void releaseSlots() {
      for(int slot = 0; slot < slotActive2.length; ++slot) {
         if (slotActive2[slot]) {
            updateSlot(slot);
         }
      }

   }

   public static void initObjects() {
      // Room for 20 bubbles. findFreeObject returns -1 when all are active.
      activeBubble = new boolean[20];
      bubbleRadius = new int[20];
      bubbleHeight = new int[20];
      angle = new int[20];
      bubbleX = new int[20];
      bubbleY = new int[20];
      bubbleBaseX = new int[20];
      bubbleBaseY = new int[20];
      bubbleOffset = new int[20];
      slotType = new int[20];
      bubbleTime = new int[20];
      bubbleLimit = new int[20];

      for(int bubble = 0; bubble < activeBubble.length; ++bubble) {
         activeBubble[bubble] = false;
      }

   }

   public static int findFreeObject() {
      int index;
      for(index = 0; index < activeBubble.length; ++index) {
         if (!activeBubble[index]) {
            return index;
         }
      }

      index = -1;
      return index;
   }

   public static void tryContinue() {
      if (isPointerReleased()) {
         playSound(15);
         enterStateFlags(8, true, true);
      }

   }

   // A new story: its progress tables afresh, the bank's (the challenge levels and records) as the bank record
   // last read or written holds them.
   public static void resetFlags() {
      initRecordTables();
      initUnlocks();
      initTileTables();
      readRecordData();
      initCellFlags();
   }

   static void updateItems() {
      if (isSlotFree(activeCell.menuArg0)) {
         activeCell.finishAction();
         setScreen(0);
         activeCell.finishAction();
      }

      // An empty recordData skips all script updates.
      if (recordData.length != 0) {
         byte firstSize = recordData[0];
         int group = 0;
         int groupEnd = firstSize;

         // recordData holds the number of scripts in each consecutive group
         for(int script = 0; script < scriptCount; ++script) {
            // For example, recordData {3, 2} puts scripts 0-2 in group 0 and scripts 3-4 in group
            // 1.
            if (script >= groupEnd) {
               ++group;
               groupEnd += recordData[group];
            }

            // A script runs while active, unless flag 4 is set without flag 8.
            if (scriptActive[script] && ((scriptFlags[script] & 4) == 0 || (scriptFlags[script] & 8) != 0)) {
               updateScript(script);
            }
         }

      }
   }

   public static void resetScores() {
      totalScore = 0;
      scoreBase = 0;
      missTally = 0;
      comboTotal = 0;
      guessTally = 0;
      guessScore = 0;
      elapsedMs = 0;
      hitCount = 0;
      resultTicks = 0;
      gameOver = false;
      rankIndex = 0;
      // Scores start at the top multiplier, waveIndex 3, until computeRank2 runs.
      waveIndex = 3;
      roundsWon = 0;
      difficulty3 = 3;
      carouselTime = 0;
   }

   public static void computeRank2() {
      // Each hit costs 20 and each miss 5. For example, base 50, time bonus 100, 2 hits and 4
      // misses give 50 + 100 - 40 - 20 = 90.
      totalScore = scoreBase + computeTimeBonus() + hitCount * -20 + missTally * -5;
      int midThreshold = 100;
      int topThreshold;
      // Timed mode 9 uses lower cut-offs of 60/100 instead of 100/150, so a total of 90 ranks 1
      // there but only 2 elsewhere.
      if (activeIndex == 9 && cursorCell.timeLimitB > 0) {
         midThreshold = 60;
         topThreshold = 100;
      } else {
         topThreshold = 150;
      }

      // rankIndex 0 is the best rank. waveIndex falls from 3 to 0 as the rank gets worse and is
      // drawn as the "Nx" multiplier.
      if (totalScore >= topThreshold) {
         rankIndex = 0;
         waveIndex = 3;
      } else if (totalScore >= midThreshold) {
         rankIndex = 1;
         waveIndex = 2;
      } else if (totalScore >= 20) {
         rankIndex = 2;
         waveIndex = 1;
      } else {
         rankIndex = 3;
         waveIndex = 0;
      }

   }

   public static int computeTimeBonus() {
      int bonus;
      if (activeIndex == 9) {
         if (cursorCell.timeLimitB > 0) {
            // 5 points per whole second left, and an overrun counts as 0. For example, a 90 s
            // limit with 61500 ms used gives 28 s, so 140 points.
            int secondsLeft = (cursorCell.timeLimitB * 1000 - cursorCell.accumMs) / 1000;
            bonus = (secondsLeft < 0 ? 0 : secondsLeft) * 5;
         } else {
            // Untimed: 100 points up to 5 minutes, 60 up to 10, 20 up to 15, then nothing.
            bonus = elapsedMs <= 300000 ? 100 : (elapsedMs <= 600000 ? 60 : (elapsedMs <= 900000 ? 20 : 0));
         }
      } else {
         bonus = 0;
      }

      return bonus;
   }

   public static void advanceRound() {
      ++guessTally;
      // roundsWon only goes up on the call that brings guessTally to exactly 2. Later guesses in
      // the same round add nothing.
      if (guessTally == 2) {
         ++roundsWon;
      }

   }

   public static String getString(int id) {
      String text = null;

      try {
         // The id packs a table and an index as table * 1024 + index, so 2053 means table 2, entry
         // 5. Any lookup failure returns null.
         text = getString(id % 1024, id / 1024);
      } catch (Exception ex) {
         ;
      }

      return text;
   }

   public static String getString(int id, int table) {
      int index = id % 1024;
      // A null entry returns placeholder text instead of null.
      return stringTable[table][index] == null ? "!!Text Is Null" : stringTable[table][index].toString();
   }

   public static int computeStageBonus() {
      // Only mode 9 with at least two guesses earns this. Timed it is 60 * (guessTally - 1),
      // untimed 50 * (guessTally - 1), so 4 timed guesses give 180.
      return activeIndex == 9 && guessTally > 1 ? (cursorCell.timeLimitB > 0 ? (guessTally - 2) * 60 + 60 : (guessTally - 2) * 50 + 50) : 0;
   }

   public static int getGuessCount() {
      return guessTally;
   }

   public static void resetCounters() {
      guessTally = 0;
      guessScore = 0;
   }

   public static void addMiss() {
      ++missTally;
   }

   public static boolean hasCombo() {
      return comboTotal > 0;
   }

   public static void addHit() {
      ++hitCount;
   }

   public static boolean isScoreAbove() {
      short limit = getCell(15, 13, 12);
      return resultTicks > limit;
   }

   public static void resetStageTimer() {
      carouselTime = 0;
      carouselIndex = -1;
   }

   public static boolean updateStageTimer() {
      boolean done;
      // The timer stops at difficulty3 * 500 - 1 ms, so the step never reaches difficulty3. With 3
      // that is 1499 ms and steps 0, 1 and 2.
      if (carouselTime < difficulty3 * 500 - 1) {
         carouselTime += frameTime;
         if (carouselTime > difficulty3 * 500 - 1) {
            carouselTime = difficulty3 * 500 - 1;
         }

         int step = carouselTime / 500;
         // Each 500 ms step plays its sound once. resetStageTimer sets carouselIndex to -1 so that
         // step 0 also sounds.
         if (step > carouselIndex) {
            carouselIndex = step;
            switch(carouselIndex) {
            case 0:
               playSound(16);
               break;
            case 1:
               playSound(17);
               break;
            case 2:
               playSound(18);
            }
         }

         done = false;
      } else {
         done = true;
      }

      return done;
   }

   public static void drawScore() {
      GameCanvas.setColor(15608356);
      GameCanvas.fillRect(0, 0, LayoutTables.centerX, LayoutTables.centerY);
      drawSprite(15, 0);
      drawSprite(15, 1);
      drawSprite(15, 98);
      drawSprite(15, 100);
      drawFrame(15, 3);
      drawSprite(15, 21);
      drawFrame(15, 4);
      String misses = Integer.toString(missTally);
      drawText(GameCanvas.graphics, misses, 15, 5);
      drawSprite(15, 22);
      drawFrame(15, 6);
      String time = formatTime(elapsedMs);
      drawText(GameCanvas.graphics, time, 15, 7);
      drawSprite(15, 23);
      drawFrame(15, 8);
      String hits = Integer.toString(hitCount);
      drawText(GameCanvas.graphics, hits, 15, 9);
      drawSprite(15, 24);
      drawFrame(15, 10);
      Integer.toString(roundsWon);
      String rounds = Integer.toString(roundsWon);
      drawText(GameCanvas.graphics, rounds, 15, 11);
      // The tutorial omits the multiplier row, and drawScoreLabels does the same.
      if (!isTutorial) {
         drawSprite(15, 2);
         drawFrame(15, 12);
         // The shared buffer is emptied first so earlier text does not remain.
         textBuffer.delete(0, textBuffer.length());
         textBuffer.append(waveIndex);
         textBuffer.append("x");
         drawText(GameCanvas.graphics, textBuffer.toString(), 15, 13);
         drawSprite(15, 14);
      }

      // Blinks: the frame shows on 9 of every 20 draws (ticks 11-19).
      if (resultTicks % 20 > 10) {
         drawFrame(15, 99);
      }

      drawSprite(15, 18);
      drawSprite(15, 19);
      drawSprite(15, 20);
      drawNumbers(new int[]{15, 16, 17});
      // resultTicks counts draws of this screen. isScoreAbove compares it with a cell value.
      ++resultTicks;
   }

   public static void drawScoreLabels() {
      showItemInfo(15, 4, null);
      queueText(15, 5, null);
      showItemInfo(15, 6, null);
      queueText(15, 7, null);
      showItemInfo(15, 8, null);
      queueText(15, 9, null);
      showItemInfo(15, 10, null);
      queueText(15, 11, null);
      if (!isTutorial) {
         showItemInfo(15, 12, null);
         queueToggle(15, 14, false);
      }

   }

   public static void markExit() {
      hasPendingLoad = true;
   }

   public static void clearBuffers() {
      saveData = null;
      byteTable2 = null;
   }

   public static void deleteRecord() {
      try {
         SaveStore.deleteAll("WhereIsWally");
         // Buffers are dropped only if the delete did not throw.
         clearBuffers();
      } catch (Exception ex) {
         handleError(ex, "delete record error!");
      }

   }

   public static boolean hasRecord() {
      return getRecordNumber("WhereIsWally") > 0;
   }

   // 651-byte progress record: lives, then each table at a fixed offset
   public static void packSaveData2() {
      // Fixed 651-byte layout. Bytes 0-3 hold lives as an int, maxRows starts at 4, cellLevels at
      // 11, cellFlags at 53, rowFlags at 137, tutorialShown at 179, selectedWorld at 180,
      // buttonEnabled at 181, buttonVisible at 185, mapCells at 189, collected at 231, gridA ints
      // at 273, bestTable ints at 441 and visited at 609. unpackSaveData reads the same offsets,
      // so a change here must be made there too.
      saveData = new byte[651];
      writeInt(saveData, 0, lives);
      int offset = 4;

      int i;
      int j;
      for(i = 0; i < maxRows.length; ++i) {
         offset = writeByte(saveData, offset, (byte)maxRows[i]);
      }

      // Each section restarts at its fixed offset, so a table longer than its slot writes into the
      // next section. Here maxRows has 7 bytes (4..10).
      offset = 11;

      for(i = 0; i < cellLevels.length; ++i) {
         for(j = 0; j < cellLevels[i].length; ++j) {
            // Values are narrowed to a byte, so anything outside -128..127 wraps when stored.
            offset = writeByte(saveData, offset, (byte)cellLevels[i][j]);
         }
      }

      offset = 53;

      // Only the first 7 rows of cellFlags go into the record, 84 bytes up to offset 137.
      for(i = 0; i < 7; ++i) {
         for(j = 0; j < cellFlags[i].length; ++j) {
            offset = writeByte(saveData, offset, cellFlags[i][j] ? (byte)1 : (byte)0);
         }
      }

      offset = 137;

      for(i = 0; i < rowFlags.length; ++i) {
         for(j = 0; j < rowFlags[i].length; ++j) {
            offset = writeByte(saveData, offset, rowFlags[i][j] ? (byte)1 : (byte)0);
         }
      }

      writeByte(saveData, 179, tutorialShown ? (byte)1 : (byte)0);
      writeByte(saveData, 180, (byte)selectedWorld);
      offset = 181;

      for(i = 0; i < buttonEnabled.length; ++i) {
         offset = writeByte(saveData, offset, buttonEnabled[i] ? (byte)1 : (byte)0);
      }

      offset = 185;

      for(i = 0; i < buttonVisible.length; ++i) {
         offset = writeByte(saveData, offset, buttonVisible[i] ? (byte)1 : (byte)0);
      }

      offset = 189;

      for(i = 0; i < mapCells.length; ++i) {
         for(j = 0; j < mapCells[i].length; ++j) {
            offset = writeByte(saveData, offset, (byte)mapCells[i][j]);
         }
      }

      offset = 231;

      for(i = 0; i < collected.length; ++i) {
         for(j = 0; j < collected[i].length; ++j) {
            offset = writeByte(saveData, offset, collected[i][j] ? (byte)1 : (byte)0);
         }
      }

      // 168 bytes per int table, 273..440 and 441..608, which is 42 ints each.
      encodeIntArray(273, saveData, gridA);
      encodeIntArray(441, saveData, bestTable);
      offset = 609;

      for(i = 0; i < visited.length; ++i) {
         for(j = 0; j < visited[i].length; ++j) {
            offset = writeByte(saveData, offset, visited[i][j] ? (byte)1 : (byte)0);
         }
      }

   }

   public static void unpackSaveData() {
      // A missing record, or one of any other length, leaves every field unchanged.
      if (saveData != null && saveData.length == 651) {
         lives = readInt(saveData, 0);
         int offset = 4;

         int i;
         int j;
         for(i = 0; i < maxRows.length; ++i) {
            maxRows[i] = readByte(saveData, offset);
            ++offset;
         }

         offset = 11;

         for(i = 0; i < cellLevels.length; ++i) {
            for(j = 0; j < cellLevels[i].length; ++j) {
               cellLevels[i][j] = readByte(saveData, offset);
               ++offset;
            }
         }

         offset = 53;

         // This must stay in step with packSaveData2, which also stores only 7 rows here.
         for(i = 0; i < 7; ++i) {
            for(j = 0; j < cellFlags[i].length; ++j) {
               cellFlags[i][j] = readByte(saveData, offset) == 1;
               ++offset;
            }
         }

         offset = 137;

         for(i = 0; i < rowFlags.length; ++i) {
            for(j = 0; j < rowFlags[i].length; ++j) {
               rowFlags[i][j] = readByte(saveData, offset) == 1;
               ++offset;
            }
         }

         tutorialShown = readByte(saveData, 179) == 1;
         selectedWorld = readByte(saveData, 180);
         offset = 181;

         for(i = 0; i < buttonEnabled.length; ++i) {
            buttonEnabled[i] = readByte(saveData, offset) == 1;
            ++offset;
         }

         offset = 185;

         for(i = 0; i < buttonVisible.length; ++i) {
            buttonVisible[i] = readByte(saveData, offset) == 1;
            ++offset;
         }

         offset = 189;

         for(i = 0; i < mapCells.length; ++i) {
            for(j = 0; j < mapCells[i].length; ++j) {
               mapCells[i][j] = readByte(saveData, offset);
               ++offset;
            }
         }

         offset = 231;

         for(i = 0; i < collected.length; ++i) {
            for(j = 0; j < collected[i].length; ++j) {
               collected[i][j] = readByte(saveData, offset) == 1;
               ++offset;
            }
         }

         readIntTable(273, saveData, gridA);
         readIntTable(441, saveData, bestTable);
         offset = 609;

         for(i = 0; i < visited.length; ++i) {
            for(j = 0; j < visited[i].length; ++j) {
               visited[i][j] = readByte(saveData, offset) == 1;
               ++offset;
            }
         }

      }
   }

   public static void packBankData() {
      // Only the byte sections at 0 and 4 and the levelCounts ints at 8 have fixed offsets.
      // Everything after them is laid out in sequence from the returned offsets, so any reader has
      // to take the tables in exactly this order.
      byteTable2 = new byte[3768];
      int offset = 0;

      int i;
      for(i = 0; i < unlockValues.length; ++i) {
         offset = writeByte(byteTable2, offset, (byte)unlockValues[i]);
      }

      offset = 4;

      for(i = 0; i < unlockFlags.length; ++i) {
         offset = writeByte(byteTable2, offset, unlockFlags[i] ? (byte)1 : (byte)0);
      }

      offset = 8;

      for(i = 0; i < levelCounts.length; ++i) {
         offset = writeInt(byteTable2, offset, levelCounts[i]);
      }

      offset = encodeIntArray(offset, byteTable2, rewardIdTable);
      offset = encodeIntArray(offset, byteTable2, rewardAmounts);
      offset = encodeIntArray(offset, byteTable2, rewardCounts);

      for(i = 0; i < altCounts.length; ++i) {
         offset = writeInt(byteTable2, offset, altCounts[i]);
      }

      offset = encodeIntArray(offset, byteTable2, altIds);
      offset = encodeIntArray(offset, byteTable2, altAmounts);
      offset = encodeIntArray(offset, byteTable2, altExtras);
      offset = encodeIntArray(offset, byteTable2, altScores);

      for(i = 0; i < detailCounts.length; ++i) {
         offset = writeInt(byteTable2, offset, detailCounts[i]);
      }

      offset = encodeIntArray(offset, byteTable2, detailIds);
      offset = encodeIntArray(offset, byteTable2, detailAmounts);
      offset = encodeIntArray(offset, byteTable2, detailExtras);
      offset = encodeIntArray(offset, byteTable2, detailScores);

      for(i = 0; i < recordCounts.length; ++i) {
         offset = writeInt(byteTable2, offset, recordCounts[i]);
      }

      offset = encodeIntArray(offset, byteTable2, mBudgets);
      offset = encodeIntArray(offset, byteTable2, mScores);
      offset = encodeIntArray(offset, byteTable2, mLevels);
      encodeIntArray(offset, byteTable2, mLines);

   }
  
  public static void readRecordData()
  {
    // Only a record of exactly 3768 bytes is read; any other length leaves every table as it was.
    // 3768 = 8 bytes of unlock data + 760 for the reward group (10 counts plus three 10x6 int
    // tables) + 1000 each for the alt, detail and extra groups (10 counts plus four 10x6 tables).
    // Resizing any table in initRecordTables changes this total.
    if ((byteTable2 != null) && (byteTable2.length == 3768))
    {
      int offset = 0;
      for (int i = 0; i < unlockValues.length; i++)
      {
        unlockValues[i] = GameCanvas.readByte(byteTable2, offset);
        offset++;
      }
      // The flags start at byte 4 because unlockValues holds 4 one-byte entries.
      int flagOffset = 4;
      for (int i = 0; i < unlockFlags.length; i++)
      {
        unlockFlags[i] = GameCanvas.readByte(byteTable2, flagOffset) == 1;
        flagOffset++;
      }
      int pos = 8;
      for (int i = 0; i < levelCounts.length; i++)
      {
        levelCounts[i] = GameCanvas.readInt(byteTable2, pos);
        pos += 4;
      }
      // Each readIntTable call takes the start offset and its result is the start of the next
      // table, so tables must be read in the order they were written.
      int altPos = readIntTable(readIntTable(readIntTable(pos, byteTable2, rewardIdTable), byteTable2, rewardAmounts), byteTable2, rewardCounts);
      for (int i = 0; i < altCounts.length; i++)
      {
        altCounts[i] = GameCanvas.readInt(byteTable2, altPos);
        altPos += 4;
      }
      int detailPos = readIntTable(readIntTable(readIntTable(readIntTable(altPos, byteTable2, altIds), byteTable2, altAmounts), byteTable2, altExtras), byteTable2, altScores);
      for (int i = 0; i < detailCounts.length; i++)
      {
        detailCounts[i] = GameCanvas.readInt(byteTable2, detailPos);
        detailPos += 4;
      }
      int extraPos = readIntTable(readIntTable(readIntTable(readIntTable(detailPos, byteTable2, detailIds), byteTable2, detailAmounts), byteTable2, detailExtras), byteTable2, detailScores);
      for (int i = 0; i < recordCounts.length; i++)
      {
        recordCounts[i] = GameCanvas.readInt(byteTable2, extraPos);
        extraPos += 4;
      }
      readIntTable(readIntTable(readIntTable(readIntTable(extraPos, byteTable2, mBudgets), byteTable2, mScores), byteTable2, mLevels), byteTable2, mLines);
    }
  }
  
  public static void readIgpData()
  {
    if (igpData != null) {
      igpVisited = GameCanvas.readByte(igpData, 0) == 1;
    }
  }
  
  public static boolean loadIgpData()
  {
    boolean loaded;
    try
    {
      SaveStore file = SaveStore.open("whereIsWallyIGP", true);
      igpData = file.readSlot(1);
      file.flush();
      loaded = true;
    }
    catch (Exception localException)
    {
      // Any failure leaves igpData null, so readIgpData keeps igpVisited unchanged.
      igpData = null;
      loaded = false;
    }
    return loaded;
  }
  
  public static int findFlagOffset(int screen, int first, int last)
  {
    // Only while the pointer is down or just released; the first visible cell in first..last wins.
    // The result is relative to first, whereas findFlagIndex returns the cell number itself.
    if ((GameCanvas.isPointerDown()) || (GameCanvas.isPointerReleased())) {
      for (int cell = first; cell <= last; cell++) {
        if (isObjectOnScreen(screen, cell)) {
          return cell - first;
        }
      }
    }
    return -1;
  }
  
  public static int insertRecord(int table, int id, int amount, int count)
  {
    int i;
    // Keeps each table sorted by count, largest first. Ties go after existing entries because the
    // search stops only at a strictly smaller count. With counts 9,7,4, inserting 7 lands at index
    // 2 and gives 9,7,7,4.
    if (levelCounts[table] > 0) {
      for (i = 0; i < levelCounts[table]; i++) {
        if (rewardCounts[table][i] < count) {
          break;
        }
      }
    }
    else {
      i = 0;
    }
    // With 6 entries and none smaller, i is 6 and nothing is inserted.
    if ((i < 0) || (i > 5)) {
      return i;
    }
    // Shifting from index 5 down drops the last entry when the table is full.
    for (int j = 5; j > i; j--)
    {
      rewardIdTable[table][j] = rewardIdTable[table][(j - 1)];
      rewardAmounts[table][j] = rewardAmounts[table][(j - 1)];
      rewardCounts[table][j] = rewardCounts[table][(j - 1)];
    }
    rewardIdTable[table][i] = id;
    rewardAmounts[table][i] = amount;
    rewardCounts[table][i] = count;
    if (levelCounts[table] < 6) {
      levelCounts[table] += 1;
    }
    return i;
  }
  
  public static int insertDetailedRecord(int table, int id, int amount, int extra, int score)
  {
    int i;
    // Same ordering as insertRecord, by score.
    if (detailCounts[table] > 0) {
      for (i = 0; i < detailCounts[table]; i++) {
        if (detailScores[table][i] < score) {
          break;
        }
      }
    }
    else {
      i = 0;
    }
    if ((i < 0) || (i > 5)) {
      return i;
    }
    for (int j = 5; j > i; j--)
    {
      detailIds[table][j] = detailIds[table][(j - 1)];
      detailAmounts[table][j] = detailAmounts[table][(j - 1)];
      detailExtras[table][j] = detailExtras[table][(j - 1)];
      detailScores[table][j] = detailScores[table][(j - 1)];
    }
    detailIds[table][i] = id;
    detailAmounts[table][i] = amount;
    detailExtras[table][i] = extra;
    detailScores[table][i] = score;
    if (detailCounts[table] < 6) {
      detailCounts[table] += 1;
    }
    return i;
  }
  
  public static int registerObject(GameObject object)
  {
    // Type 0 becomes the player and type 1 the root actor; both return -1. Other types take the
    // first empty actorPool slot, and -1 is returned when the pool is full.
    if (object.type == 0)
    {
      player = object;
      playerId = player.id;
    }
    else
    {
      if (object.type != 1)
      {
        for (int i = 0; i < actorPool.length; i++) {
          if (actorPool[i] == null)
          {
            actorPool[i] = object;
            if ((object.type != 5) && (object.type == 6)) {
              return i;
            }
            return i;
          }
        }
        return -1;
      }
      rootActor = object;
    }
    return -1;
  }
  
  public static void setTabIndex(int index)
  {
    // Only an actual change marks fogReady.
    if (bonusCount != index)
    {
      bonusCount = index;
      
      fogReady = true;
    }
  }
  
  public static void flushSlots()
  {
    if (soundCommands == null) {
      return;
    }
    for (int i = 0; i < 3; i++)
    {
      // A stop request releases the player and clears bits 16 and up; the low 16 bits stay, so a
      // sound queued in the same slot is still started below.
      if ((soundCommands[i] >> 16 & 0x1) != 0)
      {
        releaseSound(i);
        
        soundCommands[i] &= 0xFFFF;
      }
      if ((soundCommands[i] & 0xFF) == 255) {}
      else if (soundPlayers[i] == null)
      {
        playSound(i, soundCommands[i] & 0xFF, soundCommands[i] >> 12 & 0xF);
        
        // soundFlags keeps the word that started the sound so later priority checks see what is
        // playing.
        soundFlags[i] = soundCommands[i];
        // Setting the id byte to 255 marks the queued command as consumed.
        soundCommands[i] |= 0xFF;
      }
      else if (soundPlayers[i].getState() == 400)
      {
        // Bits 8-15 of the queued word are compared with those of the playing one; an equal or
        // larger value drops the queued sound, a smaller one interrupts the playing sound.
        if ((soundCommands[i] >> 8 & 0xFF) >= (soundFlags[i] >> 8 & 0xFF))
        {
          soundCommands[i] |= 0xFF;
        }
        else
        {
          releaseSound(i);
          
          playSound(i, soundCommands[i] & 0xFF, soundCommands[i] >> 12 & 0xF);
          
          soundFlags[i] = soundCommands[i];
          soundCommands[i] |= 0xFF;
        }
      }
      else
      {
        playSound(i, soundCommands[i] & 0xFF, soundCommands[i] >> 12 & 0xF);
        
        soundFlags[i] = soundCommands[i];
        soundCommands[i] |= 0xFF;
      }
    }
  }
  
  public static int findFreeSlot()
  {
    for (int i = 0; i < 3; i++) {
      // A slot is free when nothing is queued and its player is absent or not in state 400, the
      // state isSoundPlaying treats as playing.
      if (soundPlayers[i] == null)
      {
        if ((soundCommands[i] & 0xFF) == 255) {
          return i;
        }
      }
      else if ((soundPlayers[i].getState() != 400) && ((soundCommands[i] & 0xFF) == 255)) {
        return i;
      }
    }
    return -1;
  }
  
  public static int findHighestPrioritySlot()
  {
    // Only priority numbers above 1 count, so -1 comes back when every slot holds priority 0 or 1.
    // The largest number marks the least important sound, which is the one given up.
    int highest = 1;
    int slot = -1;
    for (int i = 0; i < 3; i++) {
      if ((soundFlags[i] >> 8 & 0xF) > highest)
      {
        highest = soundFlags[i] >> 8 & 0xF;
        slot = i;
      }
    }
    return slot;
  }
  
  public static boolean isSoundPlaying()
  {
    for (int i = 0; i < 3; i++) {
      if ((soundFlags[i] >> 17 & 0x0) == 0)
      {
        if (soundPlayers[i] == null) {
          return false;
        }
        if (soundPlayers[i].getState() == 400) {
          return true;
        }
      }
    }
    return false;
  }
  
  public static int findIdleSlot()
  {
    // Returns the first slot with nothing queued.
    for (int i = 0; i < 3; i++) {
      if (((soundFlags[i] >> 17 & 0x0) == 0) && ((soundCommands[i] & 0xFF) == 255)) {
        return i;
      }
    }
    return -1;
  }
  
  public static int getReadySlotId()
  {
    try
    {
      for (int i = 0; i < 3; i++) {
        // Returns the sound id of the first playing slot whose bit 17 is clear; any exception
        // gives -1.
        if ((soundPlayers[i] != null) && (soundPlayers[i].getState() == 400) && 
        
          ((soundFlags[i] >> 17 & 0x1) == 0)) {
          return soundFlags[i] & 0xFF;
        }
      }
    }
    catch (Exception localException) {}
    return -1;
  }
  
  public static void clearAllSlots()
  {
    for (int i = 0; i < 3; i++) {
      releaseSound(i);
    }
  }
  
  public static void paintItemList()
  {
    GameCanvas.setColor(0);
    GameCanvas.fillRect(0, 0, LayoutTables.centerX, LayoutTables.centerY);
    try
    {
      // The up button shows only when scrolled and the down button only while rows remain below.
      // Four rows are visible: buttons row+2, texts row+7.
      if (messageOffset > 0) {
        drawCell(GameCanvas.graphics, 20, 0, isBlinkVisible(menuChoice == 0));
      }
      if (messageOffset + 4 < commandQueueSize) {
        drawCell(GameCanvas.graphics, 20, 1, isBlinkVisible(menuChoice == 1));
      }
      for (int row = 0; row < 4; row++) {
        if (messageOffset + row < commandQueueSize)
        {
          // A row is lit by touch, or by key focus when nothing is touched.
          drawCell(GameCanvas.graphics, 20, row + 2, isBlinkVisible((menuChoice == row + 2) || ((elapsedFrames - messageOffset == row) && (menuChoice == -1) && (langMenuTouched))));
          int type = commandQueueA[(messageOffset + row)];
          // A negative text id leaves the row without text.
          if (commandQueueB[(messageOffset + row)] >= 0) {
            drawText(GameCanvas.graphics, getString(commandQueueB[(messageOffset + row)]), 20, row + 7);
          }
        }
      }
    }
    catch (Exception localException) {}
  }
  
  public static void initItemList()
  {
    // Capacity is 20 entries.
    commandQueueA = new int[20];
    commandQueueB = new int[20];
    commandQueueSize = 0;
    messageOffset = 0;
    menuChoice = -1;
    queueCommand(0, 86);
    queueCommand(2, 87);
    queueCommand(1, 88);
    queueCommand(3, 89);
    queueCommand(4, 90);
    queueCommand(5, 91);
    queueCommand(0, 92);
  }
  
  public static void initRecordTables()
  {
    levelCounts = new int[10];
    rewardIdTable = new int[10][6];
    rewardAmounts = new int[10][6];
    rewardCounts = new int[10][6];
    altCounts = new int[10];
    altIds = new int[10][6];
    altAmounts = new int[10][6];
    altExtras = new int[10][6];
    altScores = new int[10][6];
    detailCounts = new int[10];
    detailIds = new int[10][6];
    detailAmounts = new int[10][6];
    detailExtras = new int[10][6];
    detailScores = new int[10][6];
    recordCounts = new int[10];
    mBudgets = new int[10][6];
    mScores = new int[10][6];
    mLevels = new int[10][6];
    mLines = new int[10][6];
  }
  
  public static void initUnlocks()
  {
    unlocksDirty = false;
    buttonEnabled = new boolean[4];
    buttonVisible = new boolean[4];
    unlockValues = new int[4];
    unlockFlags = new boolean[4];
    for (int i = 0; i < unlockValues.length; i++) {
      unlockValues[i] = 0;
    }
  }
  
  public static void initCellFlags()
  {
    cellFlags = new boolean[7][12];
    cursorIndex = -1;
    introCounter = 3000;
    flagMode = 2;
  }
  
  public static void resetHints()
  {
    hintActive = false;
    hintQueued = false;
    hintTimer = 0;
  }
  
  public static void initTileTables()
  {
    collected = new boolean[7][6];
    
    visited = new boolean[7][6];
    
    cellLevels = new int[7][6];
    
    mapCells = new int[7][6];
    
    gridA = new int[7][6];
    
    bestTable = new int[7][6];
    
    maxRows = new int[7];
    // Every entry starts at -1 except index 0, which starts at 0.
    for (int i = 0; i < maxRows.length; i++) {
      maxRows[i] = -1;
    }
    maxRows[0] = 0;
    
    rowFlags = new boolean[7][6];
  }
  
  public static void clearFoundFlags()
  {
    for (int i = 0; i < foundFlags.length; i++) {
      foundFlags[i] = false;
    }
    anyFound = false;
  }
  
  public static boolean isProgressComplete()
  {
    short target = getCell(18, 124, 12);
    return progress >= target;
  }
  
  public static void updateIgpPrompt()
  {
    if (!isTimerRunning())
    {
      // When locked, the transition starts without waiting for a touch, with item 10 selected.
      if (igpLocked)
      {
        menuChoice = 10;
        startShortTimer();
        playSound(15);
      }
      else if (GameCanvas.isPointerReleased())
      {
        playSound(15);
        startShortTimer();
      }
    }
    else
    {
      tickContinueTimer();
      if (isTimerStopped())
      {
        new StringBuffer().append("testttttttttttttttttttttttttttttttttttttttttttttttttttttttttt").append(GameCanvas.pointerY)
          .toString();
        stopTimer();
        // The visited flag is set before storing so the saved record includes it.
        igpVisited = true;
        storeIgpFlag();
        saveWallySounds();
        igpPending = false;
        prepareStateChange();
        igpShown = false;
        enterStateFlags(6, false, false);
        menuChoice = -1;
      }
    }
  }
  
  public static void updateIgpScroll()
  {
    if (!igpLocked)
    {
      animateObject(19, 13);
      for (int cell = 14; cell <= 20; cell++) {
        animateObject(19, cell);
      }
      if (!isTimerRunning())
      {
        menuChoice = -1;
        menuChoice = findFlagIndex(19, 11, 11);
        if (GameCanvas.isPointerReleased())
        {
          playSound(15);
          // When scrollCellText returns true the text moves to the next id, and past 2118 the page
          // switches to 1. Otherwise the cell just steps.
          if (scrollCellText(19, 12, getString(igpTextId)))
          {
            setTileFlag(19, 12, 0);
            igpTextId += 1;
            if (igpTextId > 2118)
            {
              igpResult = 1;
              setIgpPage(1);
            }
          }
          else
          {
            stepCell(19, 12);
          }
        }
      }
      else
      {
        tickContinueTimer();
        if (isTimerStopped())
        {
          stopTimer();
          if (menuChoice == 4)
          {
            igpResult = 1;
            setIgpPage(1);
          }
          menuChoice = -1;
        }
      }
    }
  }
  
  public static void updateIgpOffer()
  {
    if (!igpLocked)
    {
      if (!isTimerRunning())
      {
        boolean touched = (GameCanvas.isPointerDown()) || (GameCanvas.isPointerReleased());
        touchedOutside = false;
        menuChoice = -1;
        int hit = findFlagIndex(19, 23, 23);
        if (hit != -1)
        {
          menuChoice = hit;
          if (GameCanvas.isPointerReleased())
          {
            startShortTimer();
            playSound(15);
          }
        }
        else if (touched)
        {
          // Marks a touch that missed button 23.
          touchedOutside = true;
        }
      }
      else
      {
        tickContinueTimer();
        if (isTimerStopped())
        {
          stopTimer();
          if (menuChoice == 23)
          {
            // Page 4 is shown only when PlatformInfo reports availability; otherwise the game
            // switches to state 5.
            if (PlatformInfo.isAvailable())
            {
              setIgpPage(4);
            }
            else
            {
              prepareStateChange();
              enterStateFlags(5, false, false);
              menuChoice = -1;
            }
          }
          else if (menuChoice == 3)
          {
            setIgpPage(3);
          }
          menuChoice = -1;
        }
      }
    }
  }
  
  public static void paintIgp()
  {
    GameCanvas.setColor(16777215);
    GameCanvas.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
    drawSprite(19, 0);
    switch (igpPage)
    {
    case 0: 
      drawSprite(19, 11);
      drawText(GameCanvas.graphics, getString(igpTextId), 19, 12);
      drawSprite(19, 13);
      for (int cell = 14; cell <= 20; cell++) {
        drawSprite(19, cell);
      }
      break;
    case 1: 
      drawFrame(4, 110);
      drawCell(GameCanvas.graphics, 19, 23, isBlinkVisible(menuChoice == 23));
      drawText(GameCanvas.graphics, igpMessage, 19, 1);
      break;
    case 2: 
      drawSprite(19, 7);
      drawText(GameCanvas.graphics, getString(28), 19, 8);
      drawCell(GameCanvas.graphics, 19, 9, isBlinkVisible(menuChoice == 9));
      drawCell(GameCanvas.graphics, 19, 10, isBlinkVisible(menuChoice == 10));
      break;
    case 3: 
      drawSprite(19, 7);
      drawText(GameCanvas.graphics, getString(25), 19, 8);
      drawCell(GameCanvas.graphics, 19, 9, isBlinkVisible(menuChoice == 9));
      drawCell(GameCanvas.graphics, 19, 10, isBlinkVisible(menuChoice == 10));
      break;
    case 4: 
      drawSprite(19, 7);
      drawText(GameCanvas.graphics, getString(94), 19, 8);
      // Cell 24 is drawn only while key bit 0x200 is held.
      if ((GameCanvas.frameCounter & 0x200) != 0) {
        drawTileAt(GameCanvas.graphics, 19, 24);
      }
      break;
    default: 
      break;
    }
  }
  
  public static void initIgp()
  {
    setIgpPage(0);
    resetObject(19, 1);
    igpMessage = getString(38);
    igpMessage = replaceMarker(igpMessage, igpArgument);
    igpTextId = getCell(19, 12, 11);
    setCellMotion(19, 1, 16, -350);
    playSound(14);
    playSound(31);
  }
  
  public static void checkIgpLock()
  {
    igpLocked = GameCanvas.isKeyPressed(19);
  }
  
  public static void clearPendingInput()
  {
    // Input is reset only when a pointer coordinate or key code is non-negative.
    if ((GameCanvas.pointerX >= 0) || (GameCanvas.pointerY >= 0) || (GameCanvas.getPressedKey() >= 0)) {
      GameCanvas.resetInput();
    }
  }
  
  public static void quitGame()
  {
    // bEndGame is already true while exit runs.
    bEndGame = true;
    GameCanvas.midlet.exitApp();
  }
  
  public static void resetSortedCounters()
  {
    // sortedIndices must come from buildSortTablesB for the current decor. After
    // clearSortTablesB, sortCount is 0, so the loop never reads the null array.
    for (int i = 0; i < sortCount; i++) {
      ((GameObject)decor.elementAt(sortedIndices[i])).collisionState = 0;
    }
  }
  
  public static void clearSortTablesA()
  {
    orderA = null;
    orderB = null;
    orderC = null;
    countA = 0;
    countB = 0;
    countC = 0;
  }
  
  public static void buildSortTablesA()
  {
    if (orderA == null)
    {
      // Built once and reused until clearSortTablesA. Indices and counts are bytes, so this holds
      // only while there are at most 127 objects. One object can appear in more than one table.
      orderA = new byte[allNodes.size()];
      orderB = new byte[allNodes.size()];
      orderC = new byte[allNodes.size()];
      countA = 0;
      countB = 0;
      countC = 0;
      for (int i = 0; i < allNodes.size(); i++)
      {
        GameObject object = (GameObject)allNodes.elementAt(i);
        if ((object.frameIndex < 0) && (object.animIndex >= 0) && object.collidable && (object.zoneId == 1))
        {
          orderB[countB] = ((byte)i);
          countB = (byte)(countB + 1);
        }
        // Unlike the other two tables, this one ignores active and layer.
        if ((object.entityKind == 31) && (object.frameIndex < 0) && (object.animIndex >= 0))
        {
          orderC[countC] = ((byte)i);
          countC = (byte)(countC + 1);
        }
        if ((object.frameIndex < 0) && (object.animIndex >= 0) && object.collidable && (object.zoneId == 3))
        {
          orderA[countA] = ((byte)i);
          countA = (byte)(countA + 1);
        }
      }
    }
  }
  
  public static void clearSortTablesB()
  {
    orderD = null;
    sortedIndices = null;
    countD = 0;
    sortCount = 0;
  }
  
  public static void buildSortTablesB()
  {
    // Built once until clearSortTablesB. Objects with both a frame and an animation, or neither,
    // go into no table.
    if (sortedIndices == null)
    {
      orderD = new short[decor.size()];
      sortedIndices = new short[decor.size()];
      countD = 0;
      sortCount = 0;
      for (int i = 0; i < decor.size(); i++)
      {
        GameObject object = (GameObject)decor.elementAt(i);
        if ((object.frameIndex < 0) && (object.animIndex >= 0))
        {
          sortedIndices[sortCount] = ((short)i);
          sortCount = (short)(sortCount + 1);
        }
        if ((object.frameIndex >= 0) && (object.animIndex < 0))
        {
          orderD[countD] = ((short)i);
          countD = (short)(countD + 1);
        }
      }
    }
  }
  
  static void createBackBuffer()
  {
    if ((backBuffer == null) || (backGraphics == null))
    {
      backBuffer = Bitmap2.create(LayoutTables.centerX, LayoutTables.centerY);
      backGraphics = backBuffer.getGraphics();
    }
  }
  
  static void drawBackBuffer()
  {
    if (backBuffer != null) {
      GameCanvas.graphics.drawImage(backBuffer, 0, 0, 0);
    }
  }
  
  static void releaseBackBuffer()
  {
    if (backBuffer != null)
    {
      backBuffer = null;
      backGraphics = null;
    }
  }
  
  // Redirects drawing into the back buffer until endBackBufferDraw().
  static void beginBackBufferDraw()
  {
    // createBackBuffer must run first, or drawing goes to a null graphics.
    savedGraphics = GameCanvas.graphics;
    GameCanvas.graphics = backGraphics;
  }
  
  static void endBackBufferDraw()
  {
    // Must follow beginBackBufferDraw; a second call without one puts null into
    // GameCanvas.graphics.
    GameCanvas.graphics = savedGraphics;
    savedGraphics = null;
  }
  
  static void clearFullRedraw()
  {
    setFullRedraw(false);
  }
  
  public static int findFlagIndex(int screen, int first, int last)
  {
    if ((GameCanvas.isPointerDown()) || (GameCanvas.isPointerReleased())) {
      for (int cell = first; cell <= last; cell++) {
        if (isObjectOnScreen(screen, cell)) {
          return cell;
        }
      }
    }
    return -1;
  }
  
  public static void setSubTabIndex(int index)
  {
    if (subTabIndex != index)
    {
      subTabIndex = index;
      
      fogReady = true;
    }
  }
  
  public static void enqueueMessage(int soundId, int priority, int mode, int repeat)
  {
    // Order of choice: an idle slot (only when repeat is 0), then a slot with nothing queued and
    // nothing playing, then the slot holding the largest priority number.
    int j = -1;
    if (repeat == 0) {
      j = findIdleSlot();
    }
    if (j < 0)
    {
      int i = findFreeSlot();
      if (i < 0) {
        j = findHighestPrioritySlot();
      } else {
        j = i;
      }
    }
    // Field layout after these writes: soundId 12, priority 3, mode 1, repeat 0 gives low bits
    // 0x130C. soundId must be below 256, priority and mode below 16 and repeat 0 or 1, or they
    // spill into the next field. Bits 16 and up are kept, so a pending stop request survives.
    if ((soundCommands[j] & 0xFF) == 255)
    {
      soundCommands[j] &= 0xFFFF0000;
      
      soundCommands[j] |= soundId;
      
      soundCommands[j] |= priority << 8;
      
      soundCommands[j] |= mode << 12;
      
      soundCommands[j] &= 0xFFFDFFFF;
      
      soundCommands[j] |= repeat << 17;
    }
    else if ((soundCommands[j] >> 8 & 0xF) > priority)
    {
      soundCommands[j] &= 0xFFFF0000;
      
      soundCommands[j] |= soundId;
      
      soundCommands[j] |= priority << 8;
      
      soundCommands[j] |= mode << 12;
      
      soundCommands[j] &= 0xFFFDFFFF;
      
      soundCommands[j] |= repeat << 17;
    }
  }

 /**
  * Null sprites and negative ids are dropped. The queue has no bounds check, so the queue arrays
  * must already have room for every call before the count is reset.
  */
 public static void enqueueDraw(Sprite sprite, int p2, int cx, int cy) {
     if (sprite == null || p2 < 0) return;
     drawQueueImages[drawQueueCount] = sprite;
     drawQueueIds[drawQueueCount] = p2;
     drawQueueOffsetX[drawQueueCount] = cx;
     drawQueueOffsetY[drawQueueCount] = cy;
     drawQueueCount++;
 }

    public static void handleError(Exception e, String context) {

    }

 public static boolean isCombatAction(int op, int param) {
        // Which op codes count depends on whether param is a special key; 36, 37, 41, 59 and 69
        // count in both cases.
        if (isSpecialKey(param)) {
            switch (op) {
                case 2: case 12: case 36: case 37: case 41: case 59:
                case 68: case 69: case 70: case 71: case 77: case 83:
                case 84:
                    return true;
                default: return false;
            }
        } else {
            switch (op) {
                case 3: case 4: case 5: case 6: case 7: case 11:
                case 17: case 22: case 26: case 27: case 31: case 34:
                case 36: case 37: case 39: case 41: case 44: case 47:
                case 52: case 57: case 59: case 66: case 69: case 75:
                case 82:
                    return true;
                default: return false;
            }
        }
    }

 /**
  * Arrays are left, top, right, bottom. Bounds are inclusive, so rectangles that only touch at an
  * edge count as overlapping.
  */
 public static boolean rectsOverlap(int[] a, int[] b) {
        return a[0] <= b[2] && a[2] >= b[0] && a[1] <= b[3] && a[3] >= b[1];
    }

 /**
  * Sorts the first len rows by their first element, ascending, by swapping row references. After
  * pass i, arr[i] holds the smallest key of rows i..len-1. Rows with equal keys may change order.
  */
 public static void sortByFirst(int[][] arr, int len) {
        int j;
        for (int i = 0; i < len; i++) {
            int minVal = arr[i][0];
            for (j = i + 1; j < len; j++) {
                int jv = arr[j][0];
                if (jv < minVal) {
                    int[] tmp = arr[j];
                    arr[j] = arr[i];
                    arr[i] = tmp;
                    // Keeps tracking the running minimum, since the row just swapped into arr[i]
                    // is now the one to beat.
                    minVal = jv;
                }
            }
        }
    }

 public static boolean containsInt(int value, int[] arr) {
        if (arr == null) return false;
        for (int i = 0; i < arr.length; i++) {
            if (value == arr[i]) return true;
        }
        return false;
    }

 /**
  * Only units in mode 4 qualify; fromLevelSelect accepts all of them. Otherwise animIndex 34..46 maps to
  * column 0..12 and cursorRow must be 0..6, so anything outside that grid returns false.
  */
 public static boolean isSpecialUnit(GameObject unit) {
        if (unit.mode != 4) return false;
        if (fromLevelSelect) return true;
        int varIdx = unit.animIndex - 34;
        if (cursorRow < 0 || cursorRow >= 7 || varIdx < 0 || varIdx > 12) return false;
        return cellFlags[cursorRow][varIdx];
    }

 /**
  * Writes left, top, right, bottom from the tile's position b[2], b[3] and size b[5], b[6]: x 20,
  * width 30 gives right edge 50.
  */
 public static void getTileRect(int[] out, int row, int col) {
        short[] b = tileGrid[row][col];
        out[0] = b[2];
        out[1] = b[3];
        out[2] = b[5] + out[0];
        out[3] = b[6] + out[1];
    }

 /**
  * Module values of 0 or more draw a single module; negative values use a whole frame. When there
  * is no sprite, out is left unchanged.
  */
 static void getSpriteRect(int[] out, int row, int col, boolean useAltAnim) {
        short[] b = tileGrid[row][col];
        short spriteId = b[5];
        short frame = b[7];
        short module = b[6];
        Sprite sprite = sprites2[spriteId];
        if (sprite != null) {
            if (module >= 0) {
                // module index with its transform bits masked off
                sprite.getFrameModuleRect(out, frame, module & ~0x600, b[2], b[3], 0);
            } else {
                // With useAltAnim, a set b[8] takes the place of the stored frame.
                if (useAltAnim && b[8] >= 0) {
                    if (module > 0) {
                        if (frame >= sprite.getFrameCount(b[8])) {
                            frame = 0;
                        }
                    } else {
                        frame = b[8];
                    }
                }
                sprite.getFrameRect(out, frame, b[2], b[3], 0);
            }
        }
    }

 /**
  * Returns one rectangle per module of the chosen frame, or null when the sprite slot is empty.
  */
 static int[][] getSpriteModuleRects(int row, int col, boolean useAltAnim) {
        short[] b = tileGrid[row][col];
        short spriteId = b[5];
        short frame = b[7];
        Sprite sprite = sprites2[spriteId];
        int[][] rects;
        if (sprite == null) {
            rects = null;
        } else {
            if (useAltAnim && b[8] >= 0) {
                frame = b[8];
            }
            int count = sprite.getFrameModuleCount(frame);
            rects = new int[count][4];
            for (int i = 0; i < count; i++) {
                sprite.getFrameModuleRect(rects[i], frame, i, b[2], b[3], 0);
            }
        }
        return rects;
    }

 /**
  * Inclusive on both sides, so a width of 10 accepts offsets 0..10.
  */
 public static boolean inRect(int px, int py, int rx, int ry, int rw, int rh) {
        int dx = px - rx;
        int dy = py - ry;
        return dx >= 0 && dx <= rw && dy >= 0 && dy <= rh;
    }

 /**
  * Returns the shared cellSizes array, so the next call overwrites a previous result. Text height
  * and width are clamped to the box size b[6] and b[5] before anchoring.
  */
 public static int[] getLabelPos(int row, int col, String label) {
        short[] b = tileGrid[row][col];
        cellSizes[0] = b[2];
        cellSizes[1] = b[3];
        int h;
        // b[7] picks the font layer; any other value keeps the font state left by the previous
        // call.
        if (b[7] == 2) {
            selectGroundLayer();
            textFont.activate();
        } else if (b[7] == 0) {
            selectGroundLayerAlt();
            textFont.setPalette(37);
            textFont.activate();
        } else if (b[7] == 1) {
            selectOverlayLayer();
            textFont.activate();
        }
        h = textFont.getLineHeight();
        if (h > b[6]) h = b[6];
        int w;
        if (label == null || label.length() == 0) {
            if (b[11] >= 0) {
                // b[11] packs two values as the second times 1024 plus the first, e.g. 2053 calls
                // getString(5, 2).
                label = getString(b[11] % 1024, b[11] / 1024);
            }
        }
        w = getTextWidth(label);
        if (w > b[5]) w = b[5];
        // vertical alignment
        switch (b[9]) {
            case 2: case 5: case 8:
                cellSizes[1] = cellSizes[1] + b[6] - (h >> 1);
                break;
            case 1: case 4: case 7:
                cellSizes[1] += b[6] >> 1;
                break;
            case 0: case 3: case 6:
                cellSizes[1] += (h >> 1);
                break;
        }
        // horizontal alignment
        switch (b[9]) {
            case 6: case 7: case 8:
                cellSizes[0] = cellSizes[0] + b[5] - (w >> 1);
                break;
            case 3: case 4: case 5:
                cellSizes[0] += b[5] >> 1;
                break;
            case 0: case 1: case 2:
                cellSizes[0] += (w >> 1);
                break;
        }
        return cellSizes;
    }

 /**
  * Keeps only elements 4..14 of data, so data needs at least 15 entries. Storage grows by 20 slots
  * when full, keeping existing entries.
  */
 public static void addSpawnEntry(short[] data) {
        if (shapeDataA == null) {
            shapeDataA = new short[20][];
            spawnCountEntries = 0;
        }
        if (spawnCountEntries >= shapeDataA.length) {
            short[][] temp = shapeDataA;
            shapeDataA = new short[temp.length + 20][];
            for (int i = 0; i < temp.length; i++) {
                shapeDataA[i] = temp[i];
            }
            spawnCountEntries = temp.length;
        }
        shapeDataA[spawnCountEntries] = new short[11];
        shapeDataA[spawnCountEntries][0] = data[4];
        shapeDataA[spawnCountEntries][1] = data[5];
        shapeDataA[spawnCountEntries][2] = data[6];
        shapeDataA[spawnCountEntries][3] = data[7];
        shapeDataA[spawnCountEntries][4] = data[8];
        shapeDataA[spawnCountEntries][5] = data[9];
        shapeDataA[spawnCountEntries][6] = data[10];
        shapeDataA[spawnCountEntries][7] = data[11];
        shapeDataA[spawnCountEntries][8] = data[12];
        shapeDataA[spawnCountEntries][9] = data[13];
        shapeDataA[spawnCountEntries][10] = data[14];
        spawnCountEntries++;
    }

         /**
          * The parameter is unused. Elements 94 and 95 are drawn highlighted when they match
          * menuChoice.
          */
         public static void setSoftKeyLabels(String unused) {
             drawCell(GameCanvas.graphics, 4, 94, isBlinkVisible(menuChoice == 94));
             drawCell(GameCanvas.graphics, 4, 95, isBlinkVisible(menuChoice == 95));

         }

 /**
  * The first call allocates 28 pack slots; a later call only replaces the one at index. Text ids
  * are index shifted by stringGroupBits plus the entry number, and any open pack is closed first so
  * only one is open.
  */
 public static void loadText(String filename, int index) {
        if (stringTable == null) {
            stringTable = new String[28][];
        } else {
            stringTable[index] = null;
        }
        GameCanvas.closeTextPack();
        GameCanvas.openTextPack(filename, index);
        int count = GameCanvas.getTextCount();
        stringTable[index] = new String[count];
        for (int i = 0; i < count; i++) {
            stringTable[index][i] = GameCanvas.getText((index << GameConfig.stringGroupBits) + i);
        }
        GameCanvas.closeTextPack();
    }

 /**
  * Opens the given page but files and numbers the strings under index. The table gets only 4 slots
  * if nothing was loaded yet; an existing table keeps its size.
  */
 public static void loadTextPage(String filename, int page, int index) {
        if (stringTable == null) {
            stringTable = new String[4][];
        } else {
            stringTable[index] = null;
        }
        GameCanvas.closeTextPack();
        GameCanvas.openTextPack(filename, page);
        int count = GameCanvas.getTextCount();
        stringTable[index] = new String[count];
        for (int i = 0; i < count; i++) {
            stringTable[index][i] = GameCanvas.getText((index << GameConfig.stringGroupBits) + i);
        }
        GameCanvas.closeTextPack();
    }

    public static void updateSprites(Vector list) {
        // The decor list is drawn through orderD, rebuilt just before, and only its first countD
        // entries are drawn. Other lists are drawn in stored order, skipping objects with a
        // negative frame.
        if (list == decor) {
            buildSortTablesB();
            for (int i = 0; i < countD; i++) {
                ((GameObject)list.elementAt(orderD[i])).drawSprites(GameCanvas.frameTime);
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                GameObject obj = (GameObject)list.elementAt(i);
                if (obj.frameIndex >= 0) {
                    obj.drawSprites(GameCanvas.frameTime);
                }
            }
        }
    }

 /**
  * The target is cleared before copying and the source emptied after, so passing the same vector
  * for both leaves it empty.
  */
 public static void moveAllElements(Vector from, Vector to) {
        if (from == null || to == null) return;
        to.removeAllElements();
        for (int i = 0; i < from.size(); i++) {
            to.addElement(from.elementAt(i));
        }
        from.removeAllElements();
    }

 /**
  * Both this and isTimerStopped need canContinue, so when it is false neither reports true.
  */
 public static boolean isTimerRunning() {
        return screenShake > 0 && canContinue;
    }

 /**
  * Negative values are ignored. The first allocation fills slots with -1, but slots added by
  * growing start at 0.
  */
 public static void addIndex(short value) {
        if (value < 0) return;
        if (shortTable == null) {
            shortTable = new short[10];
            for (int i = 0; i < shortTable.length; i++) shortTable[i] = -1;
            colliderCount = 0;
        }
        if (colliderCount >= shortTable.length) {
            short[] temp = shortTable;
            shortTable = new short[temp.length + 10];
            for (int i = 0; i < temp.length; i++) shortTable[i] = temp[i];
            colliderCount = temp.length;
        }
        shortTable[colliderCount] = value;
        colliderCount++;
    }

 /**
  * Pack entry 1 holds the path nodes and entry 0 the byte table; the pack is closed right after
  * reading both.
  */
 public static void loadAssets() {
        GameCanvas.openPack("/5");
        pathNodes = (short[]) GameCanvas.getPackData(1);
        byteTable = (byte[]) GameCanvas.getPackData(0);
        GameCanvas.closePack();
    }

 /**
  * Keys 1 and 8 step back, 2 and 14 step forward, wrapping at both ends. inputBlocked is only
  * ever set here, never cleared.
  */
 public static void cycleSelection(int[] items) {
        int key = GameCanvas.getPressedKey();
        if (key == 1 || key == 8) {
            bonusLevel2--;
            inputBlocked = true;
            if (bonusLevel2 < 0) {
                bonusLevel2 = items.length - 1;
            }
        } else if (key == 2 || key == 14) {
            bonusLevel2++;
            inputBlocked = true;
            if (bonusLevel2 >= items.length) {
                bonusLevel2 = 0;
            }
        }
    }

 /**
  * Walks rows upward in column state[1] from state[0]. Tiles outside 0..8 are stepped over, the
  * first in-range tile of another type stops the walk, and state[0] ends on the topmost matching
  * row.
  */
 public static void selectPrevMatch(int[] state, int type) {
        for (int row = state[0]; row >= 0; row--) {
            byte tileVal = getTileAt(state[1], row);
            if (tileVal < 0 || tileVal >= 9) continue;
            if (tileVal != type) {
                return;
            }
            state[0] = row; // update to new position
        }
    }

 public static void initScene(boolean isCompact) {
        phase = 0;
        cycleCount = 0;
        animTimer = 10;
		actorHud = new Sprite2(sprites2[41], 0, 0);
		actorHud.setAnim(0, 1);
        int x0 = getCell(4, 101, 2);
        int y0 = getCell(4, 101, 3);
        actorHud.setPosition(x0, y0);
		titleSprite = new Sprite2(sprites2[2], 0, 0);
		titleSprite.setAnim(10, 1);
        x0 = getCell(4, 121, 2);
        y0 = getCell(4, 121, 3);
        titleSprite.setPosition(x0, y0);
        backgroundSprite.setFrame(0);

        animSprites = new Sprite2[4];
        for (int i = 0; i < animSprites.length; i++) {
        	animSprites[i] = new Sprite2(sprites2[42], 0, 0);
        	animSprites[i].setAnim(0, 1);
        }
        spriteIds = new int[4];
        animFrames = new int[4];
        arrowXs = new int[4];
        arrowYs = new int[4];
        // -1 marks an element with no companion tile, skipped by the placement loops below.
        for (int i = 0; i < 4; i++) {
        	animFrames[i] = -1;
        	arrowYs[i] = -1;
        }

        spriteIds[0] = 2;
        arrowXs[0] = 13;
        spriteIds[1] = 3;
        if (isCompact) {
            arrowXs[1] = 15;
            arrowYs[1] = 18;
        } else {
            arrowXs[1] = 14;
        }
        spriteIds[2] = 4;
        // Only while no mode is unlocked does element 2 get companion tile 9 and arrow 16.
        if (anyFlagSet()) {
            arrowXs[2] = 17;
        } else {
            animFrames[2] = 9;
            arrowXs[2] = 16;
        }
        spriteIds[3] = 6;
        arrowXs[3] = 19;

        // move the elements one screen width to the right
        int x = getCell(4, spriteIds[0], 2) + GameCanvas.getScreenWidth();
        for (int i = 0; i < spriteIds.length; i++) {
            setTile(4, spriteIds[i], 2, x);
            if (animFrames[i] >= 0) {
                setTile(4, animFrames[i], 2, x);
            }
        }

        x = getCell(4, arrowXs[0], 2) + GameCanvas.getScreenWidth();
        for (int i = 0; i < spriteIds.length; i++) {
            setTile(4, arrowXs[i], 2, x);
            if (arrowYs[i] >= 0) {
                setTile(4, arrowYs[i], 2, x);
            }
        }

    }

 /**
  * Reads the scene script layout: one count byte, then per record a short id and a byte holding
  * how many scripts it owns; those counts add up to scriptCount. Each script is then walked once
  * to note where it starts and how long it is. Counts are read as signed bytes, so each must stay
  * within 0..127, and offsets live in shorts, so the data must stay under 32768 bytes.
  */
 static void parseSceneData(byte[] data) {
        if(data == null)
            return;
        scriptBytes = data;
        short ofs = 0;
        scriptCount = 0;
        lastCount = scriptBytes[ofs++];
        scriptIds = new short[lastCount];
        recordData = new byte[lastCount];
        for(int i = 0; i < lastCount; i++)
        {
            scriptIds[i] = GameCanvas.readShort(scriptBytes, ofs);
            ofs += 2;
            recordData[i] = scriptBytes[ofs++];
            scriptCount += recordData[i];
        }

        scriptStartOffsets = new short[scriptCount];
        scriptActive = new boolean[scriptCount];
        scriptEndOffsets = new short[scriptCount];
        scriptTimes = new int[scriptCount];
        scriptElapsed = new int[scriptCount];
        scriptCodes = new byte[scriptCount];
        scriptFlags = new int[scriptCount];
        scriptPos = new int[scriptCount];
        scriptDeltaX = new int[scriptCount];
        scriptDeltaY = new int[scriptCount];
        scriptStartX = new int[scriptCount];
        scriptStartY = new int[scriptCount];
        scriptSprites = new Sprite2[scriptCount];

        for(int i = 0; i < scriptCount; i++)
        {
            scriptStartOffsets[i] = (short)ofs;
            scriptCodes[i] = scriptBytes[ofs++];
            scriptFlags[i] = scriptBytes[ofs++];
            // Script codes 2 and 3 carry two extra header bytes before the leaf count.
            if(scriptCodes[i] == 2 || scriptCodes[i] == 3)
            {
                ofs += 2;
            }
            int numLeafRects = GameCanvas.readShort(scriptBytes, ofs);
            ofs += 2;

            for(int j = 0; j < numLeafRects; j++)
            {
                // Each leaf starts with two bytes that are skipped, then a byte giving how many
                // opcodes follow.
                ofs += 2;
                int n = scriptBytes[ofs++];
                for(int k = 0; k < n; k++)
                {
                    // Opcodes not listed below take no operand bytes, so the walk only stays
                    // aligned if every opcode with operands has its size here.
                    int opcodeOfs = ofs++;
                    // skip the operands of each opcode
                    switch(scriptBytes[opcodeOfs])
                    {
                    case 11:
                        ofs += 4;
                        break;

                    case 12:
                        ofs += 4;
                        break;

                    case 13:
                        ofs += 5;
                        break;

                    case 21:
                        ofs += 4;
                        break;

                    case 22:
                        ofs += 2;
                        break;

                    case 23:
                        ofs += 4;
                        break;

                    case 24:
                        ofs += 4;
                        break;

                    case 31:
                        ofs += 4;
                        break;

                    case 32:
                        ofs += 2;
                        break;

                    case 34:
                        ofs += 4;
                        break;

                    case 35:
                        ofs += 6;
                        break;

                    case 36:
                        ofs += 8;
                        break;

                    case 37:
                        ofs += 2;
                        break;

                    case 38:
                        ofs += 4;
                        break;

                    case 39:
                        ofs += 6;
                        break;

                    case 41:
                        ofs += 4;
                        break;

                    case 42:
                        ofs += 1;
                        break;

                    case 43:
                        ofs += 4;
                        break;

                    case 44:
                        ofs += 4;
                        break;
                    }
                }
            }

            // Stores the script's length in bytes, not its end offset; start plus this value gives
            // the first byte after it.
            scriptEndOffsets[i] = (short)(ofs - scriptStartOffsets[i]);
        }

    }

 public static void allocArrays(int size) {
        eventTypes = new int[size];
        eventX = new int[size];
        eventY = new int[size];
        eventColors = new int[size];
        eventWidths = new int[size];
        eventHeights = new int[size];
        eventFlags = new int[size];
        eventExtras = new int[size];
    }

 public static void stopTimer() {
        canContinue = false;
        screenShake = 0;
    }

 public static void clearTimer() {
        screenShake = 0;
    }

 public static void resetCursor2() {
        cameraOffsetX = cameraOffsetY = 0;
        isOverlayShown = false;
    }

 public static void setInputY(int v) {
        hoverTimer = v;
    }

 /**
  * Saves the current camera position as the origin for computeDelta.
  */
 public static void moveOriginToCursor() {
        isOverlayShown = true;
        orderBase = cameraX;
        orderLimit = cameraY;
    }

 public static boolean isCursorSaved() {
        return isOverlayShown;
    }

 public static boolean isTimerStopped() {
        return screenShake <= 0 && canContinue;
    }

 public static void drawItemSlot2(int index) {
        if (!slotActive[index]) return;
        // A positive owner draws frame 11, otherwise frame 10.
        if (slotOwner[index] > 0) {
            sprites2[35].paintFrame(GameCanvas.graphics, 11, slotSpeeds[index], slotOffsets[index], 0);
        } else {
            sprites2[35].paintFrame(GameCanvas.graphics, 10, slotSpeeds[index], slotOffsets[index], 0);
        }
    }

 public static void setMenuMode(int mode) {
        dialogKind = mode;
        if (dialogKind == 6) {
            playSound(31);
        }
    }

 public static void updateItemTimer(int index) {
        if (!slotActive[index]) return;
        // When the timer reaches 0 or below, the slots are reset through resetSlots2.
        if (slotTimer[index] > 0) {
            slotTimer[index] -= GameCanvas.frameTime;
            // The offset moves 80 units per 1000 of frameDelta with truncation: 50 gives 4,
            // anything under 13 gives 0.
            slotOffsets[index] -= GameCanvas.frameTime * 80 / 1000;
        } else {
            resetSlots2();
        }
    }

 /**
  * Offset of the current camera from the one saved by moveOriginToCursor, as saved minus current:
  * saved 100 and current 130 gives -30.
  */
 public static void computeDelta() {
        cameraOffsetX = orderBase - cameraX;
        cameraOffsetY = orderLimit - cameraY;
    }

 /**
  * The tally never drops below 0; a larger deduction just empties it.
  */
 public static void addToTally(int amount) {
        tally += amount;
        if (tally < 0) {
            tally = 0;
        }
    }

 /**
  * A zero or negative duration is ignored and leaves any running effect as it was.
  */
 public static void startEffect(int duration) {
        if (duration > 0) {
            effectActive = true;
            effectDuration = duration;
            effectElapsed = 0;
            effectStep = 0;
        }
    }

 /**
  * When the world is narrower than the screen, the first check wins and cameraX stays at 0.
  */
 public static void clampCameraToWorld() {
        int maxX = boundX - GameCanvas.getScreenWidth();
        int maxY = boundY - GameCanvas.getScreenHeight();
        if (cameraX < 0) {
            cameraX = 0;
        } else if (cameraX > maxX) {
            cameraX = maxX;
        }
        if (cameraY < 0) {
            cameraY = 0;
        }
        if (cameraY > maxY) {
            cameraY = maxY;
        }
    }

 /**
  * Returns false when the event type has no loot table or no index range can be built.
  */
 public static boolean prepareEncounter(int index) {
        int eventType = eventHeights[index];
        int variantIdx = eventExtras[index];
        lootCounts = rollLoot(eventType);
        if (lootCounts == null) return false;
        zoneIndex = lootCounts.length;
        activeEventIndex = eventType;
        // If both bossElapsed and counterB have reached the number of loot entries, the decision
        // rests on boardRows against counterB; otherwise on counterB against that number.
        boolean skipRoll = (bossElapsed >= zoneIndex && counterB >= zoneIndex)
                ? (boardRows >= counterB) : (counterB >= zoneIndex);
        spawnPending = pickSlotIndices(zoneIndex, variantIdx, skipRoll);
        return spawnPending != null;
    }

 /**
  * Returns null for an unlisted location. For the rolls, 0 gives one of two entries split at 100;
  * 1 gives entry 1 below 100, entry 2 below 200, none otherwise. 2 and 3 split a 0..100 roll into
  * bands of 30 and 10, and the top band leaves every count at 0.
  */
 public static int[] rollLoot(int locationId) {
        int[] counts = null;
        int roll500;
        switch (locationId) {
            case 0:
                counts = new int[2];
                roll500 = GameCanvas.randomInt(0, 200);
                if (roll500 < 100) {
                    counts[0] = 0;
                    counts[1] = 1;
                } else {
                    counts[0] = 1;
                    counts[1] = 0;
                }
                break;
            case 1:
                counts = new int[3];
                roll500 = GameCanvas.randomInt(0, 300);
                if (roll500 < 100) {
                    counts[1] = 1;
                } else if (roll500 < 200) {
                    counts[2] = 1;
                }
                break;
            case 2:
                counts = new int[4];
                roll500 = GameCanvas.randomInt(0, 100);
                if (roll500 < 30) {
                    counts[1] = 1;
                } else if (roll500 < 60) {
                    counts[2] = 1;
                } else if (roll500 < 90) {
                    counts[3] = 1;
                }
                break;
            case 3:
                counts = new int[5];
                roll500 = GameCanvas.randomInt(0, 100);
                if (roll500 < 10) {
                    counts[1] = 1;
                } else if (roll500 < 20) {
                    counts[2] = 1;
                } else if (roll500 < 30) {
                    counts[3] = 1;
                } else if (roll500 < 40) {
                    counts[4] = 1;
                } else if (roll500 < 50) {
                    counts[1] = 1;
                    counts[3] = 1;
                } else if (roll500 < 60) {
                    counts[2] = 1;
                    counts[4] = 1;
                } else if (roll500 < 70) {
                    counts[1] = 1;
                    counts[2] = 1;
                } else if (roll500 < 80) {
                    counts[2] = 1;
                    counts[3] = 1;
                } else if (roll500 < 90) {
                    counts[3] = 1;
                    counts[4] = 1;
                }
                break;
        }
        return counts;
    }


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
			cellGrid[x - 1][y - 2 - 1].drawMarkers();

		if(inBounds(x, y - 2 - 1))
			cellGrid[x][y - 2 - 1].drawMarkers();

		if(inBounds(x + 1, y - 2 - 1))
			cellGrid[x + 1][y - 2 - 1].drawMarkers();

		if(inBounds(x + 1, y - 2))
			cellGrid[x + 1][y - 2].drawMarkers();

		if(inBounds(x + 1, y - 2 + 1))
			cellGrid[x + 1][y - 2 + 1].drawMarkers();

		if(inBounds(x, y - 2 + 1))
			cellGrid[x][y - 2 + 1].drawMarkers();

		if(inBounds(x - 1, y - 2 + 1))
			cellGrid[x - 1][y - 2 + 1].drawMarkers();

		if(inBounds(x - 1, y - 2))
			cellGrid[x - 1][y - 2].drawMarkers();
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
			GameMenu.tickContinueTimer();

			if(GameMenu.isTimerStopped()) {
				GameMenu.stopTimer();

				// Only choice 106 changes the screen. Any other choice just clears the selection.
				if(GameMenu.menuChoice == 106)
					setMenuScreen(3);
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

	// The ending (state 15) is the about screen on the background the menus draw under it (4/1); nothing else
	// paints over the screen the last level left.
	public static void paintMenu2() {
		drawSprite(4, 1);
		paintAboutScreen();
	}

	/**
	 * The highlight on cell 106 blinks only while it is the current choice.
	 */
	public static void paintAboutScreen() {
		setTile(4, 107, 11, -1);
		drawText(GameCanvas.graphics, statusText, 4, 107);
		drawFrame(4, 110);

		if(activeSprite != null)
			activeSprite.draw();

		drawCell(GameCanvas.graphics, 4, 106, isBlinkVisible(menuChoice == 106));
	}

	public static void runMenuAction(int action) {
		if(action == 0) {
			startLevel();
			// Level start allocates a lot, so a collection is requested right after it.
			System.gc();
		}
		else if(action == 1) {
			// A sound plays only during active, unpaused play. quickPlay chooses whether altIndex or
			// cursorRow picks the icon.
			if(canPlay && !isPaused() && !gameOver && !checkConnection(0)) {
				if(quickPlay)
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
			GameMenu.tickContinueTimer();
			GameMenu.clearTimer();

			if(GameMenu.isTimerStopped()) {
				GameMenu.stopTimer();

				// 91 is the back control: in the main menu (state 5) it returns to screen 1, in a
				// level's pause it shows the pause list again (lastMode 1) over the tile layers.
				if(GameMenu.menuChoice == 91) {
					if(activeIndex != 5) {
						GameMenu.lastMode = 1;
						GameMenu.drawTileLayers(GameCanvas.graphics);
					}
					else
						setMenuScreen(1);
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
		if(buttonEnabled != null) {
			for(int i = 0; i < buttonEnabled.length; i++) {
				if(buttonEnabled[i])
					return true;
			}
		}

		return false;
	}

	// A negative limit means the entry may be used without limit
	public static boolean isInRange(int index, int value) {
		// The range is half-open, so a value equal to eventX is rejected.
		return value >= eventTypes[index] && value < eventX[index] && (eventColors[index] < 0 || eventY[index] < eventColors[index]);
	}

	/**
	 * collected must be at least 7 by 6. There are 42 entries, so e.g. 21 completed gives 50.
	 * Integer division truncates, so 1 completed gives 2, not 2.38.
	 */
	public static int getCompletionPercent() {
		if(collected == null)
			return 0;

		int completed = 0;
		int total = 0;

		for(int world = 0; world < 7; world++) {
			for(int level = 0; level < 6; level++) {
				total++;

				if(collected[world][level])
					completed++;
			}
		}

		return total <= 0 ? 0 : completed * 100 / total;
	}

	/**
	 * Levels 11 to 14 each have their own message, and any other level falls back to the world's
	 * first one. A world outside 0 to 6 leaves defaultBackgroundResource at -1 and opens no dialog.
	 */
	public static void selectMessage(int world, int level) {
		defaultBackgroundResource = -1;

		switch(world) {
			case 0:
				switch(level) {
					case 11:
						defaultBackgroundResource = 61;
						break;
					case 12:
						defaultBackgroundResource = 72;
						break;
					case 13:
						defaultBackgroundResource = 83;
						break;
					case 14:
						defaultBackgroundResource = 94;
						break;
					default:
						defaultBackgroundResource = 61;
						break;
				}
				break;
			case 1:
				switch(level) {
					case 11:
						defaultBackgroundResource = 96;
						break;
					case 12:
						defaultBackgroundResource = 97;
						break;
					case 13:
						defaultBackgroundResource = 98;
						break;
					case 14:
						defaultBackgroundResource = 99;
						break;
					default:
						defaultBackgroundResource = 96;
						break;
				}
				break;
			case 2:
				switch(level) {
					case 11:
						defaultBackgroundResource = 100;
						break;
					case 12:
						defaultBackgroundResource = 62;
						break;
					case 13:
						defaultBackgroundResource = 63;
						break;
					case 14:
						defaultBackgroundResource = 64;
						break;
					default:
						defaultBackgroundResource = 100;
						break;
				}
				break;
			case 3:
				switch(level) {
					case 11:
						defaultBackgroundResource = 65;
						break;
					case 12:
						defaultBackgroundResource = 66;
						break;
					case 13:
						defaultBackgroundResource = 67;
						break;
					case 14:
						defaultBackgroundResource = 68;
						break;
					default:
						defaultBackgroundResource = 65;
						break;
				}
				break;
			case 4:
				switch(level) {
					case 11:
						defaultBackgroundResource = 69;
						break;
					case 12:
						defaultBackgroundResource = 70;
						break;
					case 13:
						defaultBackgroundResource = 71;
						break;
					case 14:
						defaultBackgroundResource = 73;
						break;
					default:
						defaultBackgroundResource = 69;
						break;
				}
				break;
			case 5:
				switch(level) {
					case 11:
						defaultBackgroundResource = 74;
						break;
					case 12:
						defaultBackgroundResource = 75;
						break;
					case 13:
						defaultBackgroundResource = 76;
						break;
					case 14:
						defaultBackgroundResource = 77;
						break;
					default:
						defaultBackgroundResource = 74;
						break;
				}
				break;
			case 6:
				switch(level) {
					case 11:
						defaultBackgroundResource = 78;
						break;
					case 12:
						defaultBackgroundResource = 79;
						break;
					case 13:
						defaultBackgroundResource = 80;
						break;
					case 14:
						defaultBackgroundResource = 81;
						break;
					default:
						defaultBackgroundResource = 78;
						break;
				}
				break;
			default:
				break;
		}

		if(defaultBackgroundResource != -1)
			enterStateFlags(9, true, true);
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
		return y >= 0 && y < fadeTicks && x >= 0 && x < holdTicks && dataBlocks.length > 2 ? dataBlocks[2][holdTicks * y + x] : (byte) -1;
	}

	public static void updateIntro() {
		// A release skips the intro: every intro cell is put in state 2 straight away. The intro
		// id arrays must be as long as spriteIds, and a negative id means that slot has no
		// cell.
		if(GameCanvas.isPointerReleased()) {
			titleSprite.setAnim(-1, 1);
			setMenuScreen(1);

			for(int i = 0; i < spriteIds.length; i++) {
				resetTile(4, spriteIds[i], 2);

				if(arrowXs[i] >= 0)
					resetTile(4, arrowXs[i], 2);

				if(animFrames[i] >= 0)
					resetTile(4, animFrames[i], 2);

				if(arrowYs[i] >= 0)
					resetTile(4, arrowYs[i], 2);
			}

			for(int i = 0; i < animSprites.length; i++)
				animSprites[i].setAnim(-1, 1);
		}
		else if(phase == 0) {
			titleSprite.update(GameCanvas.frameTime);

			if(titleSprite.isFinished()) {
				phase = 1;
				introTime = 0;
				phase = 1;
			}
		}
		else if(phase == 2) {
			// The step grows by a third each frame, with integer division. Starting from 10 it
			// passes 150 after ten frames (10, 13, 17 … 117, 156), so one blink lasts ten frames
			// and three blinks end the intro. A step below 3 would never grow.
			animTimer += animTimer / 3;

			if(animTimer > 150) {
				animTimer = 10;
				cycleCount++;

				if(cycleCount >= 3) {
					cycleCount = 0;
					titleSprite.setAnim(-1, 1);
					setMenuScreen(1);
				}
			}
		}
		else if(phase == 1) {
			introTime += GameCanvas.frameTime;

			// Each sprite starts 400 time units after the previous one
			int spriteTime = introTime;

			// With introTime 1000, sprites 0, 1 and 2 get 1000, 600 and 200.
			for(int i = 0; i < spriteIds.length; i++) {
				moveSlot(i, spriteTime);
				spriteTime -= 400;
			}

			// The phase ends when the last sprite finishes. Because of the stagger, that sprite is
			// the last to start.
			if(animSprites[spriteIds.length - 1].isFinished()) {
				for(int i = 0; i < animSprites.length; i++)
					animSprites[i].setAnim(-1, 1);

				phase = 2;
			}
		}
	}

    public static void loadFrames(int n) {
        int n2 = 0;
        byte[] dataOut = GameCanvas.readPackEntry(n);
        // each record holds five header shorts, the fifth giving the count of shorts that follow
        for (int i = 0; i < dataOut.length; i += 8, i += GameCanvas.readShort(dataOut, i) + 1 << 1) {
            ++n2;
        }
        GameMenu.baseCells[n] = new short[n2][];
        GameMenu.tileGrid[n] = new short[n2][];
        n2 = 0;
        for (int i = 0; i < GameMenu.baseCells[n].length; ++i) {
            // The count sits in the fifth short (byte offset 8 of the record), and the array holds
            // the five header shorts plus that many more, so the inner loop leaves n2 at the next
            // record.
            int n4 = GameCanvas.readShort(dataOut, n2 + 8);
            short[] sArray = new short[n4 + 5];
            GameMenu.baseCells[n][i] = sArray;
            GameMenu.tileGrid[n][i] = new short[n4 + 5];
            for (int j = 0; j < sArray.length; ++j) {
                sArray[j] = GameCanvas.readShort(dataOut, n2);
                n2 += 2;
            }
            // Only type-1 records are patched. They must carry at least 3 extra shorts for indexes
            // 6 and 7. advanceFrames also uses index 10, so they really need at least 6.
            if (sArray[0] != 1 || sArray[6] < 0) continue;
            int n5 = sArray[6];
            // A -3 or -2 in slot 7 is folded into slot 6 as bit 0x400 or 0x200; 5 with -3 becomes
            // 0x405 (1029). Slot 7 is then zeroed so it can serve as the running frame index from
            // 0.
            switch (sArray[7]) {
                case -3: {
                    n5 |= 0x400;
                    break;
                }
                case -2: {
                    n5 |= 0x200;
                    break;
                }
            }
            sArray[7] = 0;
            sArray[6] = (short)n5;
        }
        // State arrays start as an exact copy of the patched templates, so the patching must
        // happen before this copy.
        GameMenu.copyFrames(n);
    }

    public static void paintMenu() {
        if (backgroundSprite != null) {
            backgroundSprite.draw();
        }
        // Only mode 2 draws a background; modes 0 and 1 and any other value draw none.
        switch (backgroundMode) {
            case 0: 
            case 1: {
                break;
            }
            case 2: {
                GameMenu.drawBackground();
            }
        }
        GameMenu.drawSprite(4, 121);
        for (int i = 0; i < GameMenu.itemCursor; ++i) {
            if (itemLevels[i] >= 0) {
                GameMenu.drawSprite(4, itemLevels[i]);
            }
            if (itemSlots[i] >= 0) {
                GameMenu.drawNamedCell(GameCanvas.graphics, null, 4, itemSlots[i], false, 0, 0);
            }
            if (itemPrices[i] >= 0) {
                GameMenu.drawSprite(4, itemPrices[i]);
            }
            if (itemFrames[i] < 0) continue;
            if (itemFrames[i] == 18) {
                GameMenu.drawText(GameCanvas.graphics, continueText, 4, itemFrames[i]);
                continue;
            }
            GameMenu.drawFrame(4, itemFrames[i]);
        }
        GameMenu.finishLayer(2);
    }

    public static void copyFrames(int n) {
        for (int i = GameMenu.baseCells[n].length - 1; i >= 0; --i) {
            // Copies the full record length ([4] + 5 shorts). This restarts the frame index and
            // timer that advanceFrames keeps in slots 7 and 10.
            for (int j = GameMenu.baseCells[n][i][4] + 5 - 1; j >= 0; --j) {
                GameMenu.tileGrid[n][i][j] = GameMenu.baseCells[n][i][j];
            }
        }
    }

    public static void stopActorsInRange(int n, int n2) {
        for (int i = 0; i < GameMenu.actorPool.length; ++i) {
            // Only type-3 actors are considered. Empty pool slots are skipped.
            if (GameMenu.actorPool[i] == null || GameMenu.actorPool[i].type != 3) continue;
            int n3 = GameMenu.actorPool[i].getX();
            // The range is inclusive at both ends.
            if (n3 < n || n3 > n2) continue;
            GameMenu.actorPool[i].setVisible(true);
        }
    }

    public static void updateMenuInput2() {
        int n;
        if (!GameMenu.isTimerRunning()) {
            if (isTutorial) {
                menuChoice = 118;
                GameMenu.startShortTimer();
                GameMenu.playSound(15);
            } else {
                menuChoice = -1;
                n = GameMenu.findLastVisible(4, 114, 119);
                // The assignment runs whenever a flag is found, so the highlight follows the
                // cursor even without a press; only a press starts the timer.
                if (n != -1 && (menuChoice = n) != -1 && GameCanvas.isPointerReleased()) {
                    GameMenu.startShortTimer();
                    GameMenu.playSound(15);
                }
            }
        } else {
            // Second phase: the press only starts a short timer, and the chosen action runs once
            // it has expired. menuChoice is cleared afterwards so the action cannot repeat.
            GameMenu.tickContinueTimer();
            if (GameMenu.isTimerStopped()) {
                GameMenu.stopTimer();
                // Each level-select entry sets fromLevelSelect and clears flags before switching
                // state. Entry 119 goes through selectMessage (the find game's entry) instead of enterStateFlags.
                if (menuChoice == 119) {
                    fromLevelSelect = true;
                    GameMenu.resetFlags();
                    actionCount = 11;
                    GameMenu.selectMessage(0, 11);
                } else if (menuChoice == 117) {
                    fromLevelSelect = true;
                    GameMenu.resetFlags();
                    actionCount = 1;
                    GameMenu.enterStateFlags(10, true, true);
                } else if (menuChoice == 116) {
                    fromLevelSelect = true;
                    GameMenu.resetFlags();
                    actionCount = 1;
                    GameMenu.enterStateFlags(11, true, true);
                } else if (menuChoice == 115) {
                    fromLevelSelect = true;
                    GameMenu.resetFlags();
                    actionCount = 1;
                    GameMenu.enterStateFlags(12, true, true);
                } else if (menuChoice == 114) {
                    fromLevelSelect = true;
                    GameMenu.resetFlags();
                    actionCount = 1;
                    GameMenu.enterStateFlags(13, true, true);
                } else if (menuChoice == 118) {
                    fromLevelSelect = false;
                    GameMenu.setMenuScreen(1);
                }
                menuChoice = -1;
            }
        }
    }

    public static void advanceFrames(int n) {
        for (int i = 0; i < GameMenu.tileGrid[n].length; ++i) {
            short[] sArray = GameMenu.tileGrid[n][i];
            if (sArray[0] != 1) continue;
            short s = sArray[6];
            short s2 = sArray[7];
            if (s < 0) continue;
            short s3 = sArray[5];
            // Slot 5 indexes sprites2; records whose sprite is not loaded are skipped without
            // advancing.
            Sprite sprite = GameMenu.sprites2[s3];
            if (sprite == null) continue;
            // Slot 10 accumulates elapsed time. Once it reaches frame delay * tileSize, the frame
            // advances and the leftover is dropped, not carried. With delay 2, tileSize 50 and
            // frameDelta 33, the frame steps on every 4th call (132 >= 100).
            int n2 = sArray[10] + GameCanvas.frameTime;
            int n3 = sprite.getFrameCount(s);
            if (n2 >= sprite.getFrameTime(s, s2) * tileSize) {
                // Wraps modulo the frame count, so an animation reporting zero frames would throw
                // here.
                sArray[7] = (short)((s2 + 1) % n3);
                n2 = 0;
            }
            sArray[10] = (short)n2;
        }
    }

    public static void scrollPlayer(int n, int n2) {
        int n3 = homeY * n;
        // Only clamps downward: posY ends at most homeY * n, and a smaller value is left as is.
        if (GameMenu.player.getY() > n3) {
            GameMenu.player.posY = n3;
        }
        GameMenu.player.setAnimState(1);
        GameMenu.player.setVelY(0);
    }

    public static int cosineAt(int n) {
        // Shifts the argument back by a quarter turn (1024 of the 4096 units).
        return GameMenu.sineAt(n - 1024);
    }

    public static void paintStatusIcons() {
        GameMenu.drawFrame(4, 120);
        GameMenu.drawCell(GameCanvas.graphics, 4, 118, GameMenu.isBlinkVisible(menuChoice == 118));
        GameMenu.drawCell(GameCanvas.graphics, 4, 119, GameMenu.isBlinkVisible(menuChoice == 119));
        GameMenu.drawCell(GameCanvas.graphics, 4, 117, GameMenu.isBlinkVisible(menuChoice == 117));
        GameMenu.drawCell(GameCanvas.graphics, 4, 115, GameMenu.isBlinkVisible(menuChoice == 115));
        GameMenu.drawCell(GameCanvas.graphics, 4, 116, GameMenu.isBlinkVisible(menuChoice == 116));
        GameMenu.drawCell(GameCanvas.graphics, 4, 114, GameMenu.isBlinkVisible(menuChoice == 114));
    }

    public static void setIdlePose(int n, int n2) {
        GameMenu.player.setAnimState(8);
        // Integer division truncates toward zero, so a horizontal speed of -5 gives -2.
        GameMenu.player.setVelY(GameMenu.player.velX / 2);
    }

    public static int sineAt(int n) {
        int n2 = n & 0xFFF;
        if (n2 < 0) {
            n2 += 4096;
        }
        // One turn is 4096 units, read from a quarter table that must hold indexes 0..1024. The
        // other quadrants mirror it with signs +, -, -, +; for example 1536 gives -pathNodes[512]
        // and 3584 gives pathNodes[512].
        return n2 <= 1024 ? pathNodes[n2] : (n2 <= 2048 ? -pathNodes[2048 - n2] : (n2 <= 3072 ? -pathNodes[n2 - 2048] : (n2 <= 4096 ? (int)pathNodes[4096 - n2] : 0)));
    }

    public static void updateMenuSelection() {
        if (!GameMenu.isTimerRunning()) {
            if (isTutorial) {
                int n = -1;
                for (int i = 0; i < itemCursor; ++i) {
                    if (itemCounts[i] != 7) continue;
                    n = i;
                    break;
                }
                if (n != -1) {
                    focusIndex2 = n;
                    menuChoice = itemLevels[n];
                    GameMenu.startShortTimer();
                    GameMenu.playSound(15);
                }
                bonusReady = false;
            } else {
                // bannerTimer counts down by frameDelta. bonusReady is only cleared once it goes below
                // zero; at exactly 0 the banner is still hidden, because painting requires bannerTimer
                // > 0.
                if (bannerTimer > 0) {
                    bannerTimer -= GameCanvas.frameTime;
                    if (bannerTimer < 0) {
                        bonusReady = false;
                    }
                }
                menuChoice = -1;
                focusIndex2 = -1;
                int n = GameMenu.findSelectedIndex();
                if (n != -1) {
                    // An action-2 item while no mode is unlocked only plays sound 34 and shows the
                    // banner for 2000 time units, instead of focusing the item.
                    if (itemCounts[n] == 2 && !GameMenu.anyFlagSet()) {
                        if (GameCanvas.isPointerReleased() || skipNext) {
                            GameMenu.playSound(34);
                        }
                        bonusReady = true;
                        bannerTimer = 2000;
                    } else {
                        focusIndex2 = n;
                        menuChoice = itemLevels[n];
                        if (GameCanvas.isPointerReleased() || skipNext) {
                            GameMenu.startShortTimer();
                            GameMenu.playSound(15);
                        }
                    }
                }
                // skipNext acts as a one-shot press and is consumed on every non-tutorial pass,
                // whether used or not.
                skipNext = false;
            }
        } else {
            GameMenu.tickContinueTimer();
            if (GameMenu.isTimerStopped()) {
                bonusReady = false;
                GameMenu.stopTimer();
                // focusIndex2 is range-checked because it is -1 whenever no item was focused when
                // the timer began.
                if (focusIndex2 >= 0 && focusIndex2 < itemCursor) {
                    int n = itemCounts[focusIndex2];
                    if (n == 0) {
                        GameMenu.pickRandomLevel();
                    } else if (n == 1) {
                        // With a stored record, or once a story was started in this launch
                        // (isEnabled), the saved game (saveData: the record read at the start, or
                        // this launch's last save) is unpacked and state 7 entered; otherwise the
                        // story starts at state 14 and sets isEnabled.
                        if (GameMenu.hasRecord() || GameMenu.isEnabled) {
                            GameMenu.resetMessageState();
                            GameMenu.resetFlags();
                            GameMenu.resetProgress(0);
                            GameMenu.unpackSaveData();
                            GameMenu.enterStateFlags(7, false, false);
                            isDemo = false;
                        } else {
                            GameMenu.resetFlags();
                            GameMenu.enterStateFlags(14, false, false);
                            isDemo = false;
                            isEnabled = true;
                        }
                    } else if (n == 9) {
                        GameMenu.resetMessageState();
                        GameMenu.resetFlags();
                        GameMenu.resetProgress(0);
                        GameMenu.unpackSaveData();
                        GameMenu.enterStateFlags(7, false, false);
                        isDemo = false;
                    } else if (n == 2) {
                        GameMenu.setMenuScreen(2);
                    } else if (n == 4) {
                        GameMenu.setMenuScreen(4);
                    } else if (n == 3) {
                        GameMenu.resetObject(4, 82);
                        // Without a saved game the reset entry (cell 82) is greyed. The cell is
                        // copied first in either case.
                        if (!savedGameAvailable) {
                            GameMenu.setTile(4, 82, 7, 38);
                        }
                        GameMenu.setMenuScreen(3);
                    } else if (n != 4 && n != 5) {
                        if (n == 7) {
                            GameMenu.setMenuScreen(7);
                        } else if (n == 10) {
                            GameMenu.setMenuScreen(9);
                        } else if (n == 8) {
                            exitRequested = true;
                            GameMenu.resetMenuFlags();
                            GameMenu.releaseMenuData();
                            exitConfirmed = false;
                            GameMenu.enterStateFlags(6, false, false);
                        }
                    }
                }
                focusIndex2 = -1;
                menuChoice = -1;
            }
        }
    }

    public static void setRowPosition(int n, int n2) {
        GameMenu.player.setAnimState(1);
        GameMenu.player.setY(homeX * n + 15);
        GameMenu.player.setVelY(0);
    }

    public static void pickRandomLevel() {
        quickPlay = true;
        GameMenu.resetFlags();
        int n = GameCanvas.randomInt(0, 7);
        int n2;
        // If the random theme repeats the last one, the column is drawn from the narrower range,
        // and a repeat of the last column is replaced by 14. This avoids replaying the same pair.
        if (n == altIndex) {
            if ((n2 = GameCanvas.randomInt(11, 14)) == hitCount) {
                n2 = 14;
            }
        } else {
            n2 = GameCanvas.randomInt(11, 15);
        }
        altIndex = n;
        hitCount = n2;
        GameMenu.selectMessage(n, n2);
        for (int i = 0; i < 6; ++i) {
            // Searches cells 5, 7, 9, 11, 13 and 15 of the theme's row for the chosen value.
            // Without a match, cursorRow and cursorCol2 keep their old values and are only
            // reset below if out of range.
            if (GameMenu.getCell(8, n, i * 2 + 5) != n2) continue;
            cursorRow = n;
            cursorCol2 = i;
            break;
        }
        if (cursorRow >= 7 || cursorRow < 0) {
            cursorRow = 0;
        }
        if (cursorCol2 >= 6 || cursorCol2 < 0) {
            cursorCol2 = 5;
        }
    }

    public static void loadCategory(int n) {
        // All object lists are replaced with new empty ones, so references held from a previous
        // category no longer see new objects.
        dirtyCount = 1;
        bulletList = new Vector();
        bulletList2 = new Vector();
        allNodes = new Vector();
        decor = new Vector();
        doorList = new Vector();
        coinList = new Vector();
        pendingList = new Vector();
        itemList = new Vector();
        activeEffects = new Vector();
        doorList2 = new Vector();
        portalList = new Vector();
        // Categories come in groups of four sharing one item list. A value not listed leaves
        // itemTypes from the previous call unchanged.
        switch (n) {
            case 62: 
            case 63: 
            case 64: 
            case 100: {
                itemTypes = new int[]{22, 24, 25, 26, 27, 28, 11, 16, 23, 14, 37, 33, 44, 45, 42, 43, 35, 2, 48, 21, 72, 76};
                break;
            }
            case 61: 
            case 72: 
            case 83: 
            case 94: {
                itemTypes = new int[]{7, 8, 9, 10, 11, 49, 16, 15, 14, 37, 33, 44, 45, 42, 35, 43, 2, 48, 72, 76};
                break;
            }
            case 65: 
            case 66: 
            case 67: 
            case 68: {
                itemTypes = new int[]{38, 39, 86, 43, 11, 16, 23, 14, 37, 33, 44, 45, 42, 35, 2, 61, 48, 72, 76, 88};
                break;
            }
            case 69: 
            case 70: 
            case 71: 
            case 73: {
                itemTypes = new int[]{63, 64, 65, 66, 87, 11, 21, 16, 23, 14, 37, 33, 44, 45, 42, 35, 2, 48, 72, 43, 76};
                break;
            }
            case 74: 
            case 75: 
            case 76: 
            case 77: {
                itemTypes = new int[]{51, 52, 53, 21, 11, 16, 23, 14, 37, 33, 44, 45, 42, 43, 35, 2, 48, 72, 76};
                break;
            }
            case 78: 
            case 79: 
            case 80: 
            case 81: {
                itemTypes = new int[]{56, 58, 57, 11, 16, 23, 14, 37, 33, 44, 45, 42, 43, 35, 2, 21, 48, 62, 72, 76, 89};
                break;
            }
            case 96: 
            case 97: 
            case 98: 
            case 99: {
                itemTypes = new int[]{17, 18, 19, 20, 21, 11, 16, 23, 14, 37, 33, 44, 45, 42, 43, 35, 2, 48, 72, 76};
            }
        }
        // Barrier lists are 4, 8 or 12 entries long, in groups of four. Unlisted categories keep
        // the previous list.
        switch (n) {
            case 94: {
                barrierIds = new int[]{34, 36, 35, 2, 37, 39, 38, 3, 40, 42, 41, 3};
                break;
            }
            case 83: {
                barrierIds = new int[]{162, 164, 163, 2, 165, 167, 166, 3, 168, 170, 169, 3};
                break;
            }
            case 61: {
                barrierIds = new int[]{19, 21, 20, 2, 22, 24, 23, 3, 25, 27, 26, 3};
                break;
            }
            case 72: {
                barrierIds = new int[]{141, 143, 142, 2, 144, 146, 145, 3, 147, 149, 148, 3};
                break;
            }
            case 100: {
                barrierIds = new int[]{55, 57, 56, 7, 58, 60, 59, 8};
                break;
            }
            case 96: {
                barrierIds = new int[]{43, 45, 44, 5, 46, 48, 47, 6};
                break;
            }
            case 97: {
                barrierIds = new int[]{49, 51, 50, 5, 52, 54, 53, 6};
                break;
            }
            case 98: {
                barrierIds = new int[]{150, 152, 151, 5, 153, 155, 154, 6};
                break;
            }
            case 99: {
                barrierIds = new int[]{156, 158, 157, 5, 159, 161, 160, 6};
                break;
            }
            case 62: {
                barrierIds = new int[]{13, 15, 14, 7, 16, 18, 17, 8};
                break;
            }
            case 63: {
                barrierIds = new int[]{175, 179, 178, 7, 180, 182, 181, 8};
                break;
            }
            case 64: {
                barrierIds = new int[]{183, 185, 184, 7, 186, 188, 187, 8};
                break;
            }
            case 65: {
                barrierIds = new int[]{236, 238, 237, 11, 239, 247, 240, 12};
                break;
            }
            case 66: {
                barrierIds = new int[]{248, 250, 249, 11, 256, 258, 257, 12};
                break;
            }
            case 67: {
                barrierIds = new int[]{260, 268, 261, 11, 399, 401, 400, 12};
                break;
            }
            case 68: {
                barrierIds = new int[]{402, 404, 403, 11, 405, 407, 406, 12};
                break;
            }
            case 69: {
                barrierIds = new int[]{408, 410, 409, 228, 411, 413, 412, 229};
                break;
            }
            case 70: {
                barrierIds = new int[]{414, 416, 415, 228, 417, 419, 418, 229};
                break;
            }
            case 71: {
                barrierIds = new int[]{420, 422, 421, 228, 423, 425, 424, 229};
                break;
            }
            case 73: {
                barrierIds = new int[]{426, 428, 427, 228, 429, 431, 430, 229};
                break;
            }
            case 74: {
                barrierIds = new int[]{192, 194, 193, 189};
                break;
            }
            case 75: {
                barrierIds = new int[]{195, 197, 196, 189};
                break;
            }
            case 76: {
                barrierIds = new int[]{198, 200, 199, 189};
                break;
            }
            case 77: {
                barrierIds = new int[]{201, 203, 202, 189};
                break;
            }
            case 78: {
                barrierIds = new int[]{204, 206, 205, 190, 207, 209, 208, 191};
                break;
            }
            case 79: {
                barrierIds = new int[]{210, 212, 211, 190, 213, 220, 214, 191};
                break;
            }
            case 80: {
                barrierIds = new int[]{221, 223, 222, 190, 224, 226, 225, 191};
                break;
            }
            case 81: {
                barrierIds = new int[]{227, 232, 230, 190, 233, 235, 234, 191};
            }
        }
        ballType = n;
        blinkOn = true;
        // Each level number is the category plus 40 (61 gives 101, 100 gives 140). Categories 69
        // to 81 load no level data here.
        switch (n) {
            case 94: {
                GameMenu.loadLevelData2(134);
                break;
            }
            case 83: {
                GameMenu.loadLevelData2(123);
                break;
            }
            case 61: {
                GameMenu.loadLevelData2(101);
                break;
            }
            case 72: {
                GameMenu.loadLevelData2(112);
                break;
            }
            case 100: {
                GameMenu.loadLevelData2(140);
                break;
            }
            case 96: {
                GameMenu.loadLevelData2(136);
                break;
            }
            case 97: {
                GameMenu.loadLevelData2(137);
                break;
            }
            case 98: {
                GameMenu.loadLevelData2(138);
                break;
            }
            case 99: {
                GameMenu.loadLevelData2(139);
                break;
            }
            case 62: {
                GameMenu.loadLevelData2(102);
                break;
            }
            case 63: {
                GameMenu.loadLevelData2(103);
                break;
            }
            case 64: {
                GameMenu.loadLevelData2(104);
                break;
            }
            case 65: {
                GameMenu.loadLevelData2(105);
                break;
            }
            case 66: {
                GameMenu.loadLevelData2(106);
                break;
            }
            case 67: {
                GameMenu.loadLevelData2(107);
                break;
            }
            case 68: {
                GameMenu.loadLevelData2(108);
                break;
            }
        }
    }

    public static void clearRespawn(int n, int n2) {
        GameMenu.startRespawn(-1);
    }

    public static int findSelectedIndex() {
        boolean bl = false;
        // Any held key or press clears inputBlocked. While it stays set (no input this frame), the
        // keyboard-focused item wins over the first visible one.
        if (GameCanvas.isPointerDown() || GameCanvas.isPointerReleased()) {
            bl = true;
        }
        if (bl) {
            inputBlocked = false;
        }
        GameMenu.cycleSelection(keyCodesA);
        GameCanvas.resetInput();
        if (inputBlocked) {
            for (int i = 0; i < itemCursor; ++i) {
                // Returns the item whose id equals keyCodesA[bonusLevel2] after cycleSelection
                // has run. The result is -1 if none matches and there was no input.
                if (itemLevels[i] != keyCodesA[bonusLevel2]) continue;
                return i;
            }
        }
        if (bl) {
            for (int i = 0; i < itemCursor; ++i) {
                if (!GameMenu.isObjectOnScreen(4, itemLevels[i])) continue;
                return i;
            }
        }
        return -1;
    }

    public static void spendCoins(int n) {
        int[] nArray = GameMenu.getCursorPosition();
        GameMenu.drawIcon(nArray[0], nArray[1], 64, 1, 4);
        if (n >= 0) {
            // A cost larger than the balance empties it. A balance at or over timeLimitB * 1000 is
            // first capped at that limit, then charged: limit 30, balance 32000 and cost 500 give
            // 29500. Negative costs change nothing.
            if (cursorCell.accumMs < n) {
                cursorCell.accumMs = 0;
            } else if (cursorCell.accumMs >= cursorCell.timeLimitB * 1000) {
                cursorCell.accumMs = cursorCell.timeLimitB * 1000 - n;
            } else {
                cursorCell.accumMs -= n;
            }
        }
    }

    public static void checkGoal(int n, int n2) {
        // The snap to row homeY * n happens in mode 6, or in mode 4 or 5 while currentRowY is
        // above that row. Every other case respawns.
        if ((GameMenu.player.getState() != 5 && GameMenu.player.getState() != 4 || currentRowY >= homeY * n) && GameMenu.player.getState() != 6) {
            GameMenu.startRespawn(-1);
        } else {
            GameMenu.player.setY(homeY * n);
            GameMenu.player.setVelY(0);
            GameMenu.player.setAnimState(9);
        }
    }

    public static void paintMenuItems() {
        if (backgroundSprite != null) {
            backgroundSprite.draw();
        }
        GameMenu.drawBackground();
        GameMenu.drawSprite(4, 121);
        GameMenu.drawFrame(4, 122);
        for (int i = 0; i < itemCursor; ++i) {
            if (itemLevels[i] >= 0) {
                GameMenu.drawCellFlags(GameCanvas.graphics, 4, itemLevels[i], GameMenu.isBlinkVisible(menuChoice == itemLevels[i]), menuChoice == itemLevels[i]);
            }
            if (itemSlots[i] >= 0) {
                GameMenu.drawFrame(4, itemSlots[i], menuChoice == itemLevels[i]);
            }
            if (itemPrices[i] >= 0) {
                GameMenu.drawSprite(4, itemPrices[i]);
            }
            if (itemFrames[i] < 0) continue;
            // Label 18 is drawn from the continueText string; every other non-negative label comes
            // from the layer.
            if (itemFrames[i] == 18) {
                GameMenu.drawText(GameCanvas.graphics, continueText, 4, itemFrames[i]);
                continue;
            }
            GameMenu.drawFrame(4, itemFrames[i]);
        }
        // The overlay is shown for the whole banner countdown, with layer 9 added while more than
        // 1000 remains; with frameDelta 50, that covers the first 20 of 40 frames.
        if (bonusReady && bannerTimer > 0) {
            GameMenu.drawLayerOverlay(4, 10);
            if (bannerTimer > 1000) {
                GameMenu.drawLayerOverlay(4, 9);
            }
            GameMenu.drawSprite(4, 10);
        }
    }

    public static void addLives(int n) {
        if (n > 0) {
            lives += n;
            // Capped at 5. A call with n <= 0 leaves lives untouched, even above the cap.
            if (lives > 5) {
                lives = 5;
            }
        }
    }

    public static void resetLevelCursor(int n, int n2) {
        GameMenu.startRespawn(-1);
    }

    public static void updateQuitMenu() {
        if (!GameMenu.isTimerRunning()) {
            if (isTutorial) {
                menuChoice = 95;
                GameMenu.startShortTimer();
                GameMenu.playSound(15);
            } else {
                menuChoice = -1;
                int n = GameMenu.findLastVisible(4, 94, 95);
                if (n != -1 && (menuChoice = n) != -1 && GameCanvas.isPointerReleased()) {
                    GameMenu.startShortTimer();
                    GameMenu.playSound(15);
                }
            }
        } else {
            GameMenu.tickContinueTimer();
            if (GameMenu.isTimerStopped()) {
                GameMenu.stopTimer();
                if (menuChoice == 94) {
                    // Both quit choices act only when menuScreen is 7. Otherwise the timer expires
                    // and the choice is discarded.
                    if (GameMenu.menuScreen == 7) {
                        try {
                            System.exit(0);
                            GameMenu.initSession();
                        }
                        catch (Exception exception) {}
                    }
                } else if (menuChoice == 95 && GameMenu.menuScreen == 7) {
                    GameMenu.setMenuScreen(1);
                }
                menuChoice = -1;
            }
        }
    }

    public static void setScreen(int n) {
        // comboCount keeps the previous screen so that screen 13 can tell whether it was entered
        // from screen 7.
        comboCount = flashCount;
        flashCount = n;
        switch (flashCount) {
            case 7: {
                Graphics image = Sprite2.getLayerImage(0).getGraphics();
                // With GameConfig.flagKt set, width and height are swapped (630 x 390 instead of
                // 390 x 630).
                if (GameConfig.flagKt) {
                    GameMenu.drawTiledBackground(image, 0, 0, 630, 390, -301989888);
                } else {
                    GameMenu.drawTiledBackground(image, 0, 0, 390, 630, -301989888);
                }
                GameMenu.drawTileLayers(GameCanvas.graphics);
                GameMenu.drawMapLayers(GameCanvas.graphics);
                break;
            }
            case 13: {
                // Session state is reset on entering screen 13, except when coming from screen 7.
                if (comboCount != 7) {
                    GameMenu.resetSessionState();
                    break;
                }
                return;
            }
            case 17: {
                Graphics image = Sprite2.getLayerImage(0).getGraphics();
                // The parameter is reused as the frame width here; flashCount has already taken
                // its value.
                n = Sprite2.getLayerWidth(0);
                int n2 = Sprite2.getLayerHeight(0);
                if (GameConfig.flagKt) {
                    GameMenu.drawTiledBackground(image, 0, 0, n2, n, -1157627904);
                } else {
                    GameMenu.drawTiledBackground(image, 0, 0, n, n2, -1157627904);
                }
                GameMenu.drawTileLayers(GameCanvas.graphics);
                GameMenu.drawMapLayers(GameCanvas.graphics);
                GameMenu.drawTileAt(GameCanvas.graphics, 15, 96);
                GameMenu.drawText(GameCanvas.graphics, GameMenu.getString(3115), 15, 97);
                return;
            }
            case 16: {
                GameMenu.initHud();
                break;
            }
            case 1: {
                GameMenu.initPanel();
                GameMenu.playSound(31);
                GameMenu.setTileFlag(6, 15, 0);
                break;
            }
            case 12: {
                GameMenu.playSound(31);
                break;
            }
            case 18: {
                GameMenu.resetStageTimer();
                flag = false;
                break;
            }
            case 10: {
                // Screen 10 also restores layer 15 from its templates, restarting its animations.
                GameMenu.markDirty();
                GameMenu.copyFrames(15);
                break;
            }
            case 15: {
                GameMenu.onIdle();
                break;
            }
            case 9: {
                GameMenu.markDirty();
            }
        }
    }

    public static void onEmptyEvent(int n, int n2) {
    }

    public static int mapKeyToSlot(int n) {
        int n2 = -1;
        // Keys 1 to 5 map to slots 15 to 19; any other key gives -1.
        switch (n) {
            case 1: {
                n2 = 15;
                break;
            }
            case 2: {
                n2 = 16;
                break;
            }
            case 3: {
                n2 = 17;
                break;
            }
            case 4: {
                n2 = 18;
                break;
            }
            case 5: {
                n2 = 19;
                break;
            }
        }
        return n2;
    }

    public static int minIndex(int n, int n2) {
        // n2 is returned only when it has strictly fewer card slots, so ties return n.
        return GameMenu.cardSlots(n2) < GameMenu.cardSlots(n) ? n2 : n;
    }

    public static void initMenuItems()
    {
        // Existing sprites are reused when the array already holds six. Any other length
        // reallocates the array and recreates all six.
        if (animSprites == null || animSprites.length != 6)
        {
            animSprites = new Sprite2[6];
        }

        for (int i = 0; i < animSprites.length; i++)
        {
            if (animSprites[i] == null)
            {
                animSprites[i] = new Sprite2(sprites2[42], 0, 0);
            }

            // Every sprite restarts animation 0, including reused ones.
            animSprites[i].setAnim(0, 1);
        }

        spriteIds = new int[6];
        arrowXs = new int[6];
        animFrames = new int[6];
        arrowYs = new int[6];
        for (int i = 0; i < 6; i++) {
            // -1 marks unset entries.
            animFrames[i] = -1;
            arrowYs[i] = -1;
        }

        // The order of these ids sets the intro order in updateMenu, and the last one's sprite
        // decides when the intro ends.
        spriteIds[0] = 80;
        spriteIds[1] = 81;
        spriteIds[2] = 84;
        spriteIds[3] = 82;
        spriteIds[4] = 83;
        spriteIds[5] = 85;

        arrowXs[0] = 87;
        arrowXs[1] = 88;
        arrowXs[2] = 91;
        arrowXs[3] = 89;
        arrowXs[4] = 90;
        arrowXs[5] = 92;

        // All six cells get the column-2 value of the first cell plus the layout offset, so they
        // line up in that column.
        int slotTile = getCell(4, spriteIds[0], 2) + GameCanvas.getScreenWidth();
        for (int i = 0; i < spriteIds.length; i++) {
            setTile(4, spriteIds[i], 2, slotTile);
        }

        int iTile = getCell(4, arrowXs[0], 2) + GameCanvas.getScreenWidth();
        // arrowXs is walked with spriteIds.length; both arrays hold six entries.
        int i = 0;
        while (i < spriteIds.length) {
            setTile(4, arrowXs[i], 2, iTile);
            i++;
        }

        // Resetting these restarts the intro sequence in updateMenu.
        comboStreak =0;
        difficulty2 =0;
    }
    public static int mapIconIndex(int index)
    {
        int i = 0;
        switch (index) {
            default:
                break;
            case 2:
                i = 16;
                break;
            case 3:
                i = 17;
                break;
            case 4:
                i = 18;
                break;
            case 5:
                i = 19;
                break;
        }
        return i;
    }
    public static void updateMenu() {

        // Sub-state machine on difficulty2. initMenuItems sets 0, and the intro moves to 1 when
        // the last slot's animation ends. The reset entry moves to 2, a confirmed reset moves to
        // 3, and a release there returns to 1.
        if(difficulty2 == 0) // intro
        {
            comboStreak += GameCanvas.frameTime;

            // each item starts 400 ms after the previous one
            int limitTmp = comboStreak;

            // Items are staggered in list order. Id 81 is skipped: it neither moves nor takes a
            // 400 ms step. At comboStreak 1000 the moveSlot values are 1000, 600, 200, -200 and
            // -600 for ids 80, 84, 82, 83 and 85.
            for (int i = 0; i < spriteIds.length; i++)
            {
                if (spriteIds[i] != 81)
                {
                    moveSlot(i, limitTmp);;
                    limitTmp -= 400;
                }


            }

            // The intro ends on the animation of the last sprite slot, which pairs with id 85, the
            // latest-starting item.
            if (animSprites[spriteIds.length - 1].isFinished())
            {
                for (int i = 0; i < animSprites.length; i++) {
                    animSprites[i].setAnim(-1, 1);
                }
                difficulty2 = 1;
            }
        }
        else if(difficulty2 == 1 )// main menu
        {
            if (!isTimerRunning()) {
                // no transition running
                if (isTutorial) {
                    menuChoice = 86;
                    startShortTimer();
                    playSound(15);
                }
                else {
                    menuChoice = findLastVisible(4, 80, 86);
                    cycleSelection(iconIds);

                    // A real selection clears inputBlocked. While it stays set and nothing is
                    // picked, the choice falls back to iconIds[bonusLevel2].
                    if (menuChoice != -1)
                        inputBlocked = false;

                    if (menuChoice == -1 && inputBlocked)
                        menuChoice = iconIds[bonusLevel2];

                    // Id 82 (reset progress) is refused without a saved game. A release on it only
                    // plays sound 34, and the menu stays idle.
                    if (menuChoice == 82 && !savedGameAvailable)
                    {
                        menuChoice = -1;
                        if(GameCanvas.isPointerReleased())
                        {
                            playSound(34);
                        }
                    }

                    // A release does not act at once. It starts the short timer, and the chosen
                    // action runs in the branch below once the timer stops.
                    if (menuChoice != -1 && GameCanvas.isPointerReleased())
                    {
                        startShortTimer();
                        // Id 80 steps canPlay and isNewGame through a four-state cycle: both on,
                        // canPlay only, isNewGame only, both off, then both on again. isActive is
                        // false only in the both-off state, and drawMenu labels each state.
                        // saveWallySounds runs after every step.
                        if (menuChoice == 80)
                        {
                            if (canPlay && isNewGame)
                            {
                                canPlay = true;
                                isNewGame = false;
                                isActive = true;
                            }
                            else if (canPlay)
                            {
                                canPlay = false;
                                isNewGame = true;
                                isActive = true;
                                showMenu(0);
                                playSound(15);
                            }
                            else if (isNewGame)
                            {
                                canPlay = false;
                                isNewGame = false;
                                isActive = false;
                                initSession();
                            }
                            else
                            {
                                canPlay = true;
                                isNewGame = true;
                                isActive = true;
                                playSound(15);
                            }
                            saveWallySounds();
                        }
                        else {
                            playSound(15);
                        }
                    }
                }
            }
            else {
                // transition running
                tickContinueTimer();

                if (isTimerStopped())
                {
                    stopTimer();

                    // Runs on the frame the transition ends. menuChoice is cleared afterwards so
                    // the next frame starts with no selection.
                    if (menuChoice == 82) {
                        difficulty2 = 2;
                        redrawBackground = 1;
                    }
                    else if (menuChoice == 86) {
                        setMenuScreen(1);
                    }
                    else if (menuChoice == 84) {
                        actionId =0;
                        setMenuScreen(4);
                    }
                    else if (menuChoice == 85) {
                        setMenuScreen(6);
                    }
                    else if (menuChoice == 83)
                    {
                        resetObject(4, 107);
                        statusText = getString(38);
                        statusText = replaceMarker(statusText, helpText);
                        if (activeSprite == null) {
                            activeSprite = new Sprite2();
                        }
                        activeSprite.setSheet(sprites2[47]);

                        int i = GameCanvas.randomInt(0, 5);

                        activeSprite.setAnim(i, -1);
                        activeSprite.setMode(2);
                        activeSprite.setPosition((getCell(4, 109, 2) - 75), getCell(4, 109, 3));
                        pendingFlag = 1;

                        setMenuScreen(5);
                    }
                    else if (menuChoice == 86) {
                        setMenuScreen(1);
                    }
                    menuChoice = -1;
                }
            }
        }
        else if(difficulty2 == 2)// reset confirmation
        {
            if (!isTimerRunning()) {
                if (isTutorial) {
                    menuChoice = 95;
                    startShortTimer();
                    playSound(15);
                }
                else {
                    menuChoice = -1;
                    menuChoice = findLastVisible(4, 94, 95);

                    if (menuChoice != -1 && GameCanvas.isPointerReleased())
                    {
                        playSound(15);
                        startShortTimer();
                    }
                }
            } else {
                tickContinueTimer();
                if (isTimerStopped()) {
                    stopTimer();

                    switch (menuChoice)
                    {
                        // On a confirmed reset, the stored record is deleted before slots, flags
                        // and visited marks are reset. savedGameAvailable is cleared, so id 82 is
                        // refused until the main menu finds a saved game again.
                        case 94:

                            deleteRecord();

                            resetSlots();
                            resetFlags();
                            clearVisited();

                            difficulty2 = 3;
                            savedGameAvailable = false;
                            setTile(4, 82, 7, 38);

                            redrawBackground = 1;
                            break;
                        case 95:
                            difficulty2 = 1;
                            redrawBackground  = 1;
                            break;
                    }
                    menuChoice = -1;
                }
            }
        }
        else if (difficulty2 == 3)// reset done
        {
            // Leaves the reset-done screen on a pointer release. In tutorial mode this state is
            // never left from here.
            if (!isTutorial && GameCanvas.isPointerReleased())
            {
                playSound(15);
                difficulty2 = 1;
            }
        }
    }

    public static void requestSound(int soundId, int param) {
        int i = 0;
        new StringBuffer().append("p_soundID------------------").append(soundId).toString();
        new StringBuffer().append("p_soundID------------------").append(soundId).toString();
        new StringBuffer().append("p_soundID------------------").append(soundId).toString();
        // Negative ids are ignored.
        if (soundId >= 0) {
            int soundType = getSoundType(soundId);
            i = getSoundBank(soundId);

            // Type 1 is queued only while isNewGame is set. Type 0 is queued only while canPlay is
            // set, or while isNewGame is set and canPlayWithSfx accepts the id. Other types are
            // never queued.
            if (soundType == 1) {
                if (isNewGame) {
                    // After the first type-1 request sets finished, a later one is queued only
                    // when minIndex picks it over soundIdA and it differs, so repeats of the same
                    // id are dropped until the frame's requests are flushed (resetMessageFlags).
                    if (finished) {
                        if ((minIndex(soundIdA, soundId) == soundId) && (soundIdA != soundId))
                            soundIdA = soundId;
                        else {
                            return;
                        }
                    }
                    else {
                        finished = true;
                        soundIdA = soundId;
                    }
                    enqueueMessage(soundId, i, param, soundType);
                }
            }
            else if ((soundType == 0) && (
                    (canPlay) || ((isNewGame) && (canPlayWithSfx(soundId))))) {
                // Same rule for type 0, tracked through dirty2 and soundIdB.
                if (dirty2) {
                    if ((minIndex(soundIdB, soundId) == soundId) && (soundIdB != soundId))
                        soundIdB = soundId;
                    else {
                        return;
                    }
                }
                else {
                    dirty2 = true;
                    soundIdB = soundId;
                }
                enqueueMessage(soundId, i, param, soundType);
            }
        }
    }

    public static void resetSlots() {
        // Loops over the first itemCursor entries, so all five arrays need at least that length.
        // Only counts 1 and 2 are reset; other entries keep their values.
        for (int i = 0; i < itemCursor; i++)
        {
            if (itemCounts[i] == 1)
            {
                itemLevels[i] = 3;
                itemSlots[i] = 14;
                itemPrices[i] = -1;
                itemFrames[i] = -1;
            }
            else if (itemCounts[i] == 2)
            {
                itemLevels[i] = 4;
                itemSlots[i] = 16;
                itemPrices[i] = 9;
                itemFrames[i] = -1;
            }
        }
        setTile(4, 4, 7, 38);
    }

    public static void loadLevelData(int level)
    {
        GameCanvas.openPack("/4");
        byte[] data = GameCanvas.readPackEntry(level);
        GameCanvas.closePack();
        // A missing or empty entry returns before the sort tables are cleared, leaving every list
        // as it was. The pack is already closed at this point.
        if ((data == null) || (data.length <= 0)) {
            return;
        }
        // each record: a count byte, then that many little-endian shorts
        int i = 0;
        while (i < data.length) {
            // Every record consumes its count byte plus two bytes per value, whatever its kind.
            // Unrecognised kinds are therefore skipped without losing alignment.
            int count = data[(i++)];
            short[] record = new short[count];
            for (int m = 0; m < count; m++) {
                int loIndex = i++;
                int lo = data[loIndex] & 0xFF;
                int hiIndex = i++;
                // The low byte is masked to 0..255 and the high byte keeps its sign, so each value
                // is a signed 16-bit number. Bytes 0x34 0x12 give 0x1234 (4660), and bytes 0xFF
                // 0xFF give -256 + 255 = -1.
                record[m] = (short)((data[hiIndex] << 8) + lo);
            }
            Object obj;
            Object evt;
            // The first value selects the record kind, and every later field is read by position
            // for that kind only.
            if (record[0] == 1) {
                // Only one cursor cell is kept, and a later kind 1 record replaces the earlier
                // one.
                cursorCell = new GameObject();
                cursorCell.loadStage(record);

            }
            else if (record[0] == 2) {
                obj = new GameObject();
                ((GameObject)obj).loadMission(record);
                bulletList.addElement(obj);
            }
            else if (record[0] == 50) {
                obj = new GameObject();
                ((GameObject)obj).loadPath(record);
                bulletList2.addElement(obj);
            }
            else if (record[0] == 13) {
                obj = new GameObject();
                ((GameObject)obj).loadItem(record);

                // Special units are dropped entirely. The rest go to allNodes, and those with mode
                // above 0 also go to doorList2, so one object can be in both lists.
                if (!isSpecialUnit((GameObject)obj)) {
                    allNodes.addElement(obj);
                    if (((GameObject)obj).mode > 0)
                        doorList2.addElement(obj);
                }
            }
            else if (record[0] == 31) {
                obj = new GameObject();
                ((GameObject)obj).loadLinkedItem(record);
                allNodes.addElement(obj);
            }
            else if (record[0] == 14) {
                obj = new GameObject();
                ((GameObject)obj).loadDecor(record);
                decor.addElement(obj);
            }
            else if (record[0] == 12) {
                obj = new GameObject();
                ((GameObject)obj).entityKind  = record[0];
                ((GameObject)obj).id  = record[1];
                ((GameObject)obj).posX  = record[2];
                ((GameObject)obj).posY  = record[3];
                ((GameObject)obj).zoneId   = record[6];
                doorList.addElement(obj);
            }

            else if ((record[0] == 3) || (record[0] == 4) || (record[0] == 5) || (record[0] == 6) || (record[0] == 27) || (record[0] == 56)) {
                obj = new GameObject();
                ((GameObject)obj).loadTrigger(record);
                coinList.addElement(obj);
            }
            else if ((record[0] == 7) || (record[0] == 8) || (record[0] == 9) || (record[0] == 11) || (record[0] == 17) || (record[0] == 18) || (record[0] == 22) || (record[0] == 23) || (record[0] == 24) || (record[0] == 25) || (record[0] == 28) || (record[0] == 29) || (record[0] == 32) || (record[0] == 33) || (record[0] == 34) || (record[0] == 35) || (record[0] == 45) || (record[0] == 46) || (record[0] == 47) || (record[0] == 48) || (record[0] == 39) || (record[0] == 49) || (record[0] == 53) || (record[0] == 54) || (record[0] == 26) || (record[0] == 57) || (record[0] == 58) || (record[0] == 59)) {

                obj = new GameObject();
                ((GameObject)obj).loadAction(record);
                pendingList.addElement(obj);
            }
            else if (record[0] == 16) {

                // Pixel positions snap to the 75-pixel grid with 15 pixels of slack, and the y
                // axis is shifted by two cells. For example, record[2] = 150 and record[3] = 300
                // give row 2 and col 2, and the object is placed back at posX 150, posY (2 + 2) *
                // 75 = 300.
                int col = (record[3] - 150 + 15) / 75;
                int row = (record[2] + 15) / 75;

                // Kind 16 records with record[10] equal to 5 go to decorList and never occupy a
                // cell of cellGrid.
                if (record[10] == 5) {

                    obj = new GameObject();
                    ((GameObject)obj).loadTile(record);
                    decorList.addElement(obj);
                }
                else {
                    // A later record for the same row and col replaces the earlier cell object.
                    cellGrid[row][col] = new GameObject();
                    cellGrid[row][col].loadTile(record);
                    cellGrid[row][col].posX = (row * 75);
                    cellGrid[row][col].posY = ((col + 2) * 75);
                    cellGrid[row][col].auxX = row;
                    cellGrid[row][col].auxY = col;
                }

            }
            else if (record[0] == 52) {
                mapWidth = record[4];
            }
            else if (record[0] == 55) {
                loadedCount = record[4];
            }
            else if (record[0] == 15) {
                evt = new GameObject(record[9], record[10], record[5], record[6], record[7], record[2], record[3]);
                ((GameObject)evt).initLink(record);
                objectList.addElement(evt);
            }
            else if (record[0] == 19) {
                evt = new GameObject(record[9],  record[10], record[5], record[6], record[7], record[2], record[3]);
                // Kind 19 objects are queued only when applyAction accepts the record.
                if (((GameObject)evt).initSpecial(record)) {
                    registerObject((GameObject)evt);
                }
            }
            else if (record[0] == 20) {
                addRecord(record[2], record[3], record[4], record[5], record[6], record[7]);
            }
            else if (record[0] == 21) {
                addSlot(record[2], record[3], record[4], record[5], record[6]);
            }
            else if (record[0] == 40) {
                evt = new GameObject(record[9], record[10], record[5], record[6], record[7], record[2], record[3]);
                ((GameObject)evt).setupFalling(record[0], record[8], record[9], record[10], record[11], record[12], record[13], record[14]);
                registerObject((GameObject)evt);
            }
            else if (record[0] == 41) {
                evt = new GameObject(record[9], record[10], record[5], record[6], record[7], record[2], record[3]);
                ((GameObject)evt).setupFalling(record[0], record[8], record[9], record[10], record[11], record[12], record[13], record[14]);
                registerObject((GameObject)evt);
            }
            else if (record[0] == 51) {
                evt = new GameObject(record[9], record[10], record[5], record[6], record[7], record[2], record[3]);
                ((GameObject)evt).setupPath(record[0], record[8], record[9], record[10], record[11], record[12], record[13], record[14], record[15]);
                registerObject((GameObject)evt);
            }
            else if (record[0] == 30) {
                // Values 0 to 2 of record[8] create an actor and 3 or 4 add a spawn entry. Any
                // other value adds nothing.
                if (record[8] == 1 || record[8] == 2 || record[8] == 0) {
                    short kindOfBullet = record[8];
                    GameObject actor = new GameObject(0, kindOfBullet, record[4], record[5], record[6], record[2], record[3]);
                    ((GameObject)actor).setScalePercent(record[9]);
                    addExtraActor(actor);
                }
                else if ((record[8] == 3) || (record[8] == 4))
                    addSpawn(record[2], record[3], record[8], record[9]);
            }
            else if (record[0] == 37) {

                int coords = record[4];
                // Only positive values are scaled by 1000, and zero and negative values pass
                // through unchanged. So 3 becomes 3000 while -1 stays -1.
                if (coords > 0) {
                    coords *= 1000;
                }
                int coords2 = record[5];
                if (coords2 > 0) {
                    coords2 *= 1000;
                }

                queueEvent(
                        coords,
                        coords2,
                        record[6]
                );
            }
            else if (record[0] == 38) {

                int coords = record[4];
                if (coords > 0) {
                    coords *= 1000;
                }
                int coords2 = record[5];
                if (coords2 > 0) {
                    coords2 *= 1000;
                }

                addEvent8(
                        coords,
                        coords2,
                        record[6],
                        record[7],
                        record[8],
                        record[9],
                        record[10],
                        record[11]
                );
            }
            else if (record[0] == 36) {

                // record[4] is multiplied by 1000 unconditionally, unlike the positive-only
                // scaling of kinds 37 and 38.
                roundTime = record[4] * 1000;
                bonusStep = record[5];
                bonusAmount = record[6];
                dropRate = record[7];
                minHealth = record[8];
                maxHealth = record[9];
                eventTimer = record[10];
                shieldTime = record[11];
                elapsedTicks = record[12];
                bossTime = record[13];
                bossStep = record[14];
                exitTime = record[15];
                bonusType = record[16];

                // Keeps the range ordered: minHealth 50 with maxHealth 30 leaves both at 50.
                if(maxHealth < minHealth){
                    maxHealth = minHealth;
                }
            }
            else if (record[0] == 42) {
                addSpawnEntry(record);
            }
            else if (record[0] == 43) {
                addShape(record);
                addIndex(record[4]);
            }
        }
        // Runs once, after all records are in their lists.
        clearSortTablesA();
        clearSortTablesB();
    }

    public static void setSlotMode(int slot, int mode) {
        // Status is set to 2 whenever a mode is assigned. slot must be a valid index of both
        // arrays.
        flagSources[slot] = 2;
        flagOwners[slot] = mode;
    }

    /**
     * Returns the total of the frame times, not a count. Three frames of 100, 100 and 200 give
     * 400, and an animation with no frames gives 0.
     */
    public static int sumFrameCounts(int sheet, int anim) {
        int i = sprites2[sheet].getFrameCount(anim);
        int j = 0;
        for (int k = 0; k < i; k++) {
            j += sprites2[sheet].getFrameTime(anim, k);
        }

        return j;
    }

    public static void drawMenu()
    {
        if(difficulty2 == 1 || difficulty2 == 0) //intro + main menu
        {
            if (backgroundSprite != null) {
                backgroundSprite.draw();
            }

            drawSprite(4, 101);
            drawSprite(4, 121);
            // highlight receives true only for the cell matching menuChoice, so at most one of
            // these cells is highlighted.
            drawCell(GameCanvas.graphics, 4, 80, isBlinkVisible(menuChoice == 80));
            drawCell(GameCanvas.graphics, 4, 84, isBlinkVisible(menuChoice == 84));

            // The shared buffer is emptied first, so the label is rebuilt from scratch on each
            // call.
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(getString(113));
            textBuffer.append(": ");

            if (canPlay && isNewGame)
            {
                textBuffer.append(getString(33));
                textBuffer.append(" + ");
                textBuffer.append(getString(78));
            }
            else if (canPlay)
            {
                new StringBuffer().append("MAIN_TEXT_MUSIC").append(getString(33)).toString();
                textBuffer.append(getString(33));
            }
            else if (isNewGame)
            {
                new StringBuffer().append("MAIN_TEXT_SFX").append(getString(78)).toString();
                textBuffer.append(getString(78));
            }
            else
            {
                textBuffer.append(getString(35));
            }

            drawText(GameCanvas.graphics, textBuffer.toString(), 4, 87);
            // Cell 82 is highlighted only while savedGameAvailable is set, matching updateMenu
            // refusing it otherwise.
            drawCell(GameCanvas.graphics, 4, 82, ((savedGameAvailable) && isBlinkVisible(menuChoice == 82)));

            drawFrame(4, 89);
            drawCell(GameCanvas.graphics, 4, 83, isBlinkVisible(menuChoice == 83));
            drawFrame(4, 90);
            drawCell(GameCanvas.graphics, 4, 85, isBlinkVisible(menuChoice == 85));

            drawFrame(4, 92);

            // Cell 86 is hidden during the intro.
            if (difficulty2 != 0) {
                drawCell(GameCanvas.graphics, 4, 86, isBlinkVisible(menuChoice == 86));
            }
        }
        else if (difficulty2 == 2) {
            setSoftKeyLabels(getString(18, 0));
        }
        else if (difficulty2 == 3) {
            drawSprite(4, 97);
            drawFrame(4, 98);
            // Bit 0x200 of tickCount toggles every 512 counts, so frame 99 blinks on and off in
            // equal halves.
            if ((GameCanvas.frameCounter & 0x200) != 0)
                drawFrame(4, 99);
        }
    }

    public static void handleAction(int action) {
        // 0 starts the current stage, 1 updates, 2 draws and 3 releases resources. Any other value
        // does nothing.
        if (action == 0) {
            // The stage's tile layer, which drawTile stamps into and drawPanel dims (refreshTileLayers measures it in 12).
            barrierIds = LayoutTables.RECTS[trainLevel];
            level_number = 0;
            loadTileMap();
            refreshTileLayers();
            startLevel(LayoutTables.stageLayouts[trainLevel], trainLevel);
            initStage(trainLevel);
            setupFlowLevel();
            linkTileObjects();
            computePath();
            loadTutorialRanges();
            allocateDrawQueue();
        } else if (action == 1) {
            // Sound 54 plays on each update call only while the game is not paused, inGame2 is
            // false, buttonStage is not 4 and checkConnection(0) fails.
            if ((!isPaused()) && (!inGame2) && (buttonStage != 4) && (!checkConnection(0))) {
                playSound(54);
            }
            updateGame();
        } else if (action == 2) {
            drawScene2();
        } else if (action == 3) {
            releaseResources();
        }
    }

    public static void updateModeSelect() {
        updateModeScreen();
        if (listFilter == 0) {
            // items are revealed one by one, every 600 ms
            if (!isTutorial) {
                listScroll += GameCanvas.frameTime;
                // The loop catches up after a long frame. With listScroll at 0 and deltaTime
                // 1300, two items are revealed and 100 ms carries over.
                while (listScroll >= 600) {
                    listScroll -= 600;
                    int index = indexOfFirstSelected();
                    // When no hidden item is left, the reveal ends even if time remains.
                    if (index < 0) {
                        finishReveal();
                        listFilter = 1;
                        break;
                    }
                    buttonVisible[index] = false;
                    int cell = mapIndexToSprite(index);
                    // Items without a cell are unhidden silently, with no effect or sound.
                    if (cell >= 0) {
                        int[] pos = getRectCenter(4, cell, false);
                        spawnRevealEffect(index, pos[0], pos[1]);
                        playSound(14);
                    }
                }
            } else {
                // Tutorial mode skips the reveal and goes straight to screen state 1.
                selectedButton = 0;
                setMenuScreen(1);
                playSound(15);
            }
        } else if (!areEffectsFinished()) {
            updateEffects();
        } else if (!isTimerRunning()) {
            if (isTutorial) {
                menuChoice = 25;
                startShortTimer();
                playSound(15);
            } else {
                menuChoice = -1;
                menuChoice = findLastVisible(4, 21, 25);
                int mode = mapButtonToSlot(menuChoice);
                // While the locked popup is shown, every choice except 25 is cancelled. Choosing
                // 25 closes the popup and proceeds with that choice.
                if (lockedPopup) {
                    showCellNotice(4, 36);
                    if (menuChoice != 25) {
                        menuChoice = -1;
                        if (GameCanvas.isPointerReleased()) {
                            lockedPopup = false;
                            mode = -1;
                        } else {
                            mode = -1;
                        }
                    } else {
                        lockedPopup = false;
                    }
                } else if (menuChoice == -1 && GameCanvas.isPointerReleased()) {
                    playSound(34);
                }
                // A locked mode opens the popup instead of starting the timer.
                if (mode >= 0 && GameCanvas.isPointerReleased() && !buttonEnabled[mode]) {
                    lockedPopup = true;
                    menuChoice = -1;
                    playSound(34);
                }
                if (menuChoice != -1 && GameCanvas.isPointerReleased()) {
                    playSound(15);
                    startShortTimer();
                }
            }
        } else {
            tickContinueTimer();
            if (isTimerStopped()) {
                stopTimer();
                // Button ids map to modes out of order: 21 to 0, 22 to 2, 23 to 1 and 24 to 3.
                // Button 25 returns to screen state 1.
                switch (menuChoice) {
                    case 21:
                        selectedButton = 21;
                        selectedMode = 0;
                        setMenuScreen(8);
                        break;
                    case 22:
                        selectedButton = 22;
                        selectedMode = 2;
                        setMenuScreen(8);
                        break;
                    case 23:
                        selectedButton = 23;
                        selectedMode = 1;
                        setMenuScreen(8);
                        break;
                    case 24:
                        selectedButton = 24;
                        selectedMode = 3;
                        setMenuScreen(8);
                        break;
                    case 25:
                        selectedButton = 0;
                        setMenuScreen(1);
                        break;
                    default:
                        break;
                }
                menuChoice = -1;
                refreshModeButtons();
            }
        }
        // Runs every frame, whatever branch was taken above.
        updateEffects();
    }

    public static void initStage(int stage) {
        // Stage 0 allows 120000, stages 1 and 2 allow 240000, and stages 3 to 10 allow 360000. Any
        // other stage keeps the previous levelTimeLimit.
        switch (stage) {
            case 0:
                levelTimeLimit = 120000;
                break;
            case 1:
                levelTimeLimit = 240000;
                break;
            case 2:
                levelTimeLimit = 240000;
                break;
            case 3:
                levelTimeLimit = 360000;
                break;
            case 4:
                levelTimeLimit = 360000;
                break;
            case 5:
                levelTimeLimit = 360000;
                break;
            case 6:
                levelTimeLimit = 360000;
                break;
            case 7:
                levelTimeLimit = 360000;
                break;
            case 8:
                levelTimeLimit = 360000;
                break;
            case 9:
                levelTimeLimit = 360000;
                break;
            case 10:
                levelTimeLimit = 360000;
                break;
            default:
                break;
        }
        resetLevelState();
        energy = 100;
        lifeCount = 3;
        // stage must be a valid index into stageGoals.
        baseSpeed = LayoutTables.stageGoals[stage];
        pickupsCollected = 0;
        inGame2 = false;
        levelOver = false;
        markerTargets = new int[2];
        int[] dims = {2, 2};
        // Same as new int[2][2].
        markerPositions = (int[][]) Array.newInstance(int.class, dims);
        // -1 marks both pair slots as empty.
        markerTargets[0] = -1;
        markerTargets[1] = -1;
        spawnDelay = 2000;
        roundElapsed = 0;
        comboTotal = 0;
        bonusPoints = 0;
        introTimer = 1000;
        overlaySprite = new Sprite2();
        overlaySprite.setSheet(sprites2[79]);
        markerSprite = new Sprite2();
        markerSprite.setSheet(sprites2[48]);
        markerSprite.setAnim(43, 1);
        cursorSprite = new Sprite2();
        cursorSprite.setSheet(sprites2[50]);
        cursorSprite.setAnim(3, 1);
        // Parked one 75-pixel cell above and left of the origin until it is moved.
        cursorSprite.setPosition(-75, -75);
    }

    // true when the entry is active and its category matches one of the bits in the mask
    public static boolean matchesCategory(int entry, int mask) {
        // Only entries whose column 4 is 1 can match.
        if (flagTable[entry][4] == 1) {
            // Mask bits: 1 takes categories 0 and 1, 2 takes 4 and 5, 4 takes 6, 8 takes 10, 0x10
            // takes 11, and 0x20 takes 12. Mask 3 thus matches 0, 1, 4 and 5, and other categories
            // never match.
            if ((mask & 1) != 0 && (flagTable[entry][5] == 0 || flagTable[entry][5] == 1)) {
                return true;
            }
            if ((mask & 2) != 0 && (flagTable[entry][5] == 4 || flagTable[entry][5] == 5)) {
                return true;
            }
            if ((mask & 4) != 0 && flagTable[entry][5] == 6) {
                return true;
            }
            if ((mask & 8) != 0 && flagTable[entry][5] == 10) {
                return true;
            }
            if ((mask & 0x10) != 0 && flagTable[entry][5] == 11) {
                return true;
            }
            if ((mask & 0x20) != 0 && flagTable[entry][5] == 12) {
                return true;
            }
        }
        return false;
    }

    public static int ceilPlusHalf(double value) {
        // Adds 0.5 before the ceiling, so whole numbers go up by one: 2.0 gives 3, 2.4 gives 3,
        // 2.6 gives 4, and -0.7 gives 0. The int cast clamps values beyond the int range.
        return (int) Math.ceil(0.5 + value);
    }

    static int findEntry(int x, int y, int z, boolean flag) {
        // Forwards with -1, 0 and 0 for the remaining arguments of findEntryAt.
        return spawnFlag(x, y, z, flag, -1, 0, 0);
    }

    public static boolean isValueInTable(int set, int value)
    {
        // Linear scan. An empty set returns false.
        for (int i = 0; i < valueSets[set].length; i++)
        {
            if (value == valueSets[set][i])
            {
                return true;
            }
        }

        return false;
    }

   public static void updateTouchInput()
    {
        if (isPointerPressed())
        {
            // A new press resets the running maximum and records the press point in pointX and
            // bounceX.
            pointX=0;
            bounceX=0;
            moveFromX=0;
            pointX= GameCanvas.pointerX;
            bounceX= GameCanvas.pointerY;
        }

        if (isPointerDown())
        {
            int num = GameCanvas.pointerX - GameCanvas.lastPointerX;
            int num2 =  GameCanvas.pointerY - GameCanvas.lastPointerY;

            if (num != 0 || num2 != 0)
            {
                int num3 = toDistance(GameCanvas.pointerX - pointX);
                int x = toDistance(GameCanvas.pointerY - bounceX);

                // keep the largest squared distance from the press point
                int num4 = num3 * num3 + x * x;
                if (num4 > moveFromX)
                {
                    moveFromX = num4;
                }
            }
        }

        if (canSave)
        {
            // Cleared first, so each request is checked once even if clearTouch is not reached.
            canSave = false;
            int cellX= pointerX;
            int cellY= pointerY;

            // rotated screen: swap the axes
            if(GameConfig.rotatedLeft||GameConfig.rotatedRight){

                // When the axes are swapped, with a screen width of 480 the point (100, 30)
                // becomes cellX 30, cellY 380.
                cellY = getScreenWidth()-cellX;
                cellX = pointerY;

            }

            if (!isInBounds(cellX, cellY))
            {
               GameCanvas.resetInput();
            }
        }

    }

    public static void setMode3(int mode3)
    {
        buttonStage = mode3;
        if (mode3 == 1)
        {
            playSound( 31);
        }
    }

    public static void queueCommand(int index, int state)
    {
        // commandQueueA and commandQueueB are parallel arrays. Once the queue is full, new
        // commands are dropped without notice, and commandQueueB must be at least as long as
        // commandQueueA.
        if (commandQueueSize < commandQueueA.length)
        {
            commandQueueA[commandQueueSize] = index;
            commandQueueB[commandQueueSize] = state;
            commandQueueSize++;
        }
    }

    public static void updateScrollSpeed()
    {
        if (isPointerDown())
        {
            hudState =  GameCanvas.trackState;
            int num5 =  GameCanvas.pointerX - GameCanvas.lastPointerX;
            int num6 =  GameCanvas.pointerY - GameCanvas.lastPointerY;

            // Deltas are scaled by 1000 / frameTime, so 12 over a frameTime of 40 gives 300. A
            // zero frameTime would divide by zero, so both values fall back to 1000.
            if (frameTime != 0)
            {
                lastEvent =  (num5 * 1000) / frameTime;
                livesLeft =  (num6 * 1000) / frameTime;
            }
            else
            {
                lastEvent =  1000;
                livesLeft =  1000;
            }
        }
    }

    public static void clearOverlay(int bar)
    {
        // The argument is not used. The overlay animation is always cleared.
        overlaySprite.setAnim(0, -1);
    }

    public static int getDragDeltaY()
    {
        return GameCanvas.pointerY - GameCanvas.lastPointerY;
    }

    /**
     * Swaps bit 24 with bit 25 and bit 26 with bit 27, and drops all other bits. For example,
     * 0x9000000 becomes 0x6000000.
     */
    public static int mapFlagBits(int code)
    {
        int num = 0;
        if ((code & 0x1000000) != 0)
        {
            num |= 0x2000000;
        }
        if ((code & 0x2000000) != 0)
        {
            num |= 0x1000000;
        }
        if ((code & 0x4000000) != 0)
        {
            num |= 0x8000000;
        }
        if ((code & 0x8000000) != 0)
        {
            num |= 0x4000000;
        }

        return num;
    }

    public static void loadLayerSprites()
    {
        level_width=fontCache[0].getFrameWidth(0);
        level_height=fontCache[0].getFrameHeight(0);
        Sprite2.setViewport(LayoutTables.centerX, LayoutTables.centerY, level_width, level_height);
        for (int i = 0; i < spriteCount; i++)
        {
            // A layer is initialised only when all its buffers are present. The bounds below read
            // layer 0, so layer 0 must always load.
            if (dataBlocks[i] != null && audioBuffersAlt[i] != null && audioBuffersAlt[i] != null && cellData[i] != null)
            {
                Sprite2.initLayer(i, audioBuffersAlt[i], dataBlocks[i], cellData[i], fontCache[i], 0, 16, 1, 1);
            }
        }

        boundX = Sprite2.getLayerWidth(0);
        boundY = Sprite2.getLayerHeight(0);
        frameWidth = Sprite2.getLayerImage(0).getWidth();
        frameHeight = Sprite2.getLayerImage(0).getHeight();
    }

    public static void handleMenuAction2(int index)
    {
        if (index == 0)
        {
            // The level's tile layer (state 13's start loads its layers so): enterLevel sizes the board from its header.
            barrierIds = LayoutTables.QUAD_TABLE[actionCount - 1];
            level_number = 0;
            loadTileMap();
            // actionCount counts from 1 here, so level 1 uses levelIds[0]. An index outside 0 to
            // 3 does nothing.
            enterLevel(LayoutTables.levelIds[actionCount - 1]);
        }
        else if (index == 1)
        {
            if (!isPaused() && optionMode == 0)
            {
                if (!checkConnection(0))
                {
                    playSound(5);
                }
            }
            updateScene();
        }
        else if (index == 2)
        {
            drawScene();
        }
        else if (index == 3)
        {
            releaseResources();
            setSceneState(-1);
        }
    }

    /**
     * With boardCols 8, index 19 gives column 3, and divideByColumns gives row 2. boardCols is set
     * in enterLevel and must not be zero.
     */
    private static int wrapColumn(int index)
    {
        return index % boardCols;
    }

    public static void refreshTileLayers()
    {
        // For keys 10 and 12 the viewport is measured again from fontCache[0]. Any other key keeps
        // the size from the previous load.
        if(activeIndex==10){
            level_width=fontCache[0].getFrameWidth(0);
            level_height=fontCache[0].getFrameHeight(0);
        }
        else if(activeIndex==12){
            level_width=fontCache[0].getFrameWidth(0);
            level_height=fontCache[0].getFrameHeight(0);
        }
        Sprite2.setViewport(LayoutTables.centerX, LayoutTables.centerY, level_width, level_height);
        for (int i = 0; i < spriteCount; i++)
        {
            if (dataBlocks[i] != null && audioBuffersAlt[i] != null && audioBuffersAlt[i] != null && cellData[i] != null)
            {
                Sprite2.initLayer(i, audioBuffersAlt[i], dataBlocks[i], cellData[i], fontCache[i], 1, 16, 1, 1);
            }
        }

        boundX = Sprite2.getLayerWidth(0);
        boundY = Sprite2.getLayerHeight(0);
    }

    private static int divideByColumns(int index)
    {
        return index / boardCols;
    }

    public static void loadTileMap()
    {
        if(level_number==0) {
            openPack("/4");
        }
        spriteCount = 0;
        // Rows are reallocated when missing, each with room for the four header bytes.
        if(audioBuffersAlt==null){
            audioBuffersAlt= new byte[5][4];
            log( " s_tileMapSize is nulllllllll   ");
        }
        else if(audioBuffersAlt[0]==null){
            audioBuffersAlt= new byte[5][4];
            log( " s_tileMapSize is nulllllllll222   ");
        }
        while (level_number < barrierIds.length)
        {
            // level_number is a cursor into barrierIds that consumes four ids per layer: map,
            // header, cells, sprite. The length of barrierIds must be a multiple of four, and it
            // may hold at most five layers, the size of the layer arrays.
            dataBlocks[spriteCount] = readPackEntry(barrierIds[level_number++]);
            byte[] tempByteArr = readPackEntry(barrierIds[level_number++]);
            // The header holds two little-endian 16-bit values. The low byte is masked and the
            // high byte is shifted with its sign, so bytes 0x14, 0x00 give 20. Only the last
            // layer's values survive the loop.
            holdTicks=tempByteArr[0]&0xff | (tempByteArr[1]<<8);
            fadeTicks=tempByteArr[2]&0xff | (tempByteArr[3]<<8);
            audioBuffersAlt[spriteCount][0] =tempByteArr[0];
            audioBuffersAlt[spriteCount][1] =tempByteArr[1];
            audioBuffersAlt[spriteCount][2] =tempByteArr[2];
            audioBuffersAlt[spriteCount][3] =tempByteArr[3];
            cellData[spriteCount]    = readPackEntry(barrierIds[level_number++]);
            byte[] spriteByteArr = readPackEntry(barrierIds[level_number++]);
            fontCache[spriteCount] = new Sprite();
            fontCache[spriteCount].load(spriteByteArr, 0);
            fontCache[spriteCount].buildCache(0);
            spriteCount++;
        }
        // The package is closed only when the cursor lands exactly on the end. It is opened above
        // only when starting from zero, so a resumed load keeps using the open package.
        if (level_number == barrierIds.length)
            closePack();

    }

    public static void allocateLayers()
    {
        fontCache = new Sprite[5];
    }

    public static void enterLevel(int level)
    {
        waitingRelease=false;
        blinkCount2=0;
        isLoaded=false;
        hintPair = new Vector();
        layoutFlag=0;
        layoutCount=0;
        allocateDrawQueue();
        hintIndex=0;
        currentOverlay=getBoardValue(12, 14, 11);
        menuShown = false;
        copyFrames(12);
        bringBack = false;
        muted = false;
        released = false;
        dragging2 = false;
        hasLeftMove = false;
        comboArmed = false;
        hasObjectA = false;
        freeSlotCount = 0;
        comboMask = 0;
        dirty = false;
        dirtyFlag = false;
        needRedraw = false;

        refreshTileLayers();

        // Grid size comes from the header of the last layer read by loadTileMap: holdTicks columns
        // by fadeTicks - 2 rows. A header of 20 and 14 gives a 20 x 12 grid. This is why
        // refreshTileLayers runs first and why loadLevelData must fill every cell before the loop
        // below dereferences them.
        cellGrid = new GameObject[holdTicks] [fadeTicks - 2];
        decorList = new Vector();
        loadLevelData(level);
        scrollMinX = getCell(12, 1, 2);
        scrollMinY = getCell(12, 1, 3);
        correctCount = mapWidth;
        // For example, mapWidth 3 gives 3000.
        boardRows = mapWidth * 1000;
        boardCols = cellGrid.length;
        boardHeight = cellGrid[0].length;
        pathDepth = 0;
        setViewOrigin(0, 0);
        setPaused(false);
        // Default ball start, used when no type 7 cell is found in row 1.
        dragX = 37;
        dragY = 187+hintOffset;
        bonusTimer3 = 0;
        dragStartOffset = 0;
        endX = 0;
        endY = 0;
        gridSize = 0;
        dragSpeed =200;
        dragElapsed = 0;
        saveState = 0;
        animationPlaying = false;
        cancelled = false;
        gridLocked = false;
        gridDone = false;
        dragDone = false;
        dragBall = new Sprite2(sprites2[6], 0, 0);
        dragBall.setAnim(8, -1);
        dragBall.setPosition(dragX, dragY);
        dragTarget = new Sprite2(sprites2[4], 0, 0);
        aimBall = new Sprite2(sprites2[4],0, 0);
        dragSprite=new Sprite2(sprites2[4],0, 0);
        actorSprite=new Sprite2(sprites2[4],0, 0);
        itemSprites = new Sprite2[3];
        itemSprites[0] = new Sprite2(sprites2[60], 0, 0);
        itemSprites[1] = new Sprite2(sprites2[60], 0, 0);
        itemSprites[2] = new Sprite2(sprites2[60], 0, 0);
        moveQueue = new Vector(itemSprites.length);
        // One zeroed {x, y} pair for each of the three item sprites.
        moveQueue.insertElementAt(new int[]{0, 0}, 0);
        moveQueue.insertElementAt(new int[]{0, 0}, 1);
        moveQueue.insertElementAt(new int[]{0, 0}, 2);
        effectList = new Vector();

        for (int i = 0; i < cellGrid.length; i++)
        {
            saveBuffer = new byte[boardCols * cellGrid[0].length];
        }
        for (int int_3 = 0; int_3 < boardCols; int_3++)
        {
            for (int int_4 = 0; int_4 < cellGrid[0].length; int_4++)
            {
                cellGrid[int_3][int_4].flyX = 0;
                cellGrid[int_3][int_4].flyY = 0;
                cellGrid[int_3][int_4].moving = true;
                // Row 0 is never drawn and never collides.
                if (int_4 == 0)
                {
                    cellGrid[int_3][int_4].extraCount = 0;
                    cellGrid[int_3][int_4].collidable = false;
                    cellGrid[int_3][int_4].active= false;
                    cellGrid[int_3][int_4].noDraw = true;
                }
                if (int_4 == 1)
                {
                    cellGrid[int_3][int_4].visible= true;
                    cellGrid[int_3][int_4].collidable = false;
                    cellGrid[int_3][int_4].active= false;
                    if (cellGrid[int_3][int_4].type == 7)
                    {
                        cellGrid[int_3][int_4].noDraw = true;
                        // the first such cell sets the ball's start position
                        if (!menuShown)
                        {
                            menuShown = true;
                            dragX = cellGrid[int_3][int_4].posX + 37;
                            dragY = cellGrid[int_3][int_4].posY + 37;
                        }
                    }
                }
                if (cellGrid[int_3][int_4].type == 8)
                {
                    cellGrid[int_3][int_4].collidable = false;
                    cellGrid[int_3][int_4].noDraw = true;
                }
                // saveBuffer is row-major with one byte per cell: index boardCols * row + column.
                saveBuffer[boardCols * int_4 + int_3] = 0;
                // Type 6 cells are flagged in saveBuffer. After level 5 this applies only in row
                // 1, where the cell also stops colliding.
                if (cellGrid[int_3][int_4].type == 6)
                {
                    if (actionCount > 5)
                    {
                        if (int_4 == 1)
                        {
                            cellGrid[int_3][int_4].collidable = false;
                            saveBuffer[toTileIndex(int_3, int_4)] = 1;
                        }
                    }
                    else
                    {
                        saveBuffer[toTileIndex(int_3, int_4)] = 1;
                    }
                }
                if (cellGrid[int_3][int_4].type == 2)
                {
                    Sprite2 sprite2A = new Sprite2(sprites2[4], 0, 0);
                    sprite2A.setPosition(cellGrid[int_3][int_4].posX, cellGrid[int_3][int_4].posY);
                    sprite2A.setAnim(0, -1);
                    // Each entry pairs a sprite with its cell as {Sprite2, GameObject}. The
                    // overlay methods rely on this layout.
                    Object[] objs = {sprite2A, cellGrid[int_3][int_4]};
                    effectList.addElement(objs);
                }
            }
        }
        allocateDrawQueue();
        matchCount = 0;
        // A type 2 cell scores one match (updateBoard); the board is won once all of them have.
        targetCount = effectList.size();
        pairsFound = 0;
        dragging3=false;
        inputLocked = false;
        isDragging = false;
        playSound(5);
        resetStageTimer();
        coinCount =0;
        arrowFrame=0;

        int num;
        // num is 1 for a first visit: not a demo, not fast mode, and the cursor cell not yet
        // collected.
        if(!isDemo && !fromLevelSelect && !collected[cursorRow][cursorCol2])
        {
            num = 1;
        }
        else
        {
            num = 0;
        }
        // Only a first visit to level 1 goes to state 3 with the cursor sprite. Every other entry
        // goes straight to state 0, and a first visit there is marked collected right away.
        if (actionCount != 1 && !fromLevelSelect || num == 0)
        {
            escapeRequested = true;
            setSceneState(0);
            setPhase(0);
            if (num != 0)
            {
                collected[cursorRow][cursorCol2] = true;

                markExit();
            }
        }
        else
        {
            setSceneState(3);
            escapeRequested = false;
            cursorFrameSprite = new Sprite2(sprites2[45], 0, 0);
            setPhase(1);
        }
        setSoundEnabled(false);
    }

    public static void resetLayerFlags()
    {
        // Only the first spriteCount layers are reset.
        for (int i = 0; i < spriteCount; i++)
        {
            Sprite2.invalidateLayer(i);
        }
    }

    private static void setPhase(int newHint)
    {
        hintLevel = newHint;
    }

    public static void loadBaseLayers()
    {
        openPack("/2");

        byte[] byte2A = readPackEntry(2);
        fontMain = new Sprite();
        fontMain.load(byte2A, 0);
        short[] array = (short[]) getPackData(1);
        fontMain.setPalette(array);
        byte[] byte3A = readPackEntry(0);
        fontBold = new Sprite();
        fontBold.load(byte3A, 0);
        // Both sprites share fontMain's images, so the palette set on fontMain also applies to
        // them. Images are built, in every palette a text cell may name, only after all three are
        // loaded, and the raw data is released after building.
        fontBold.shareImages(fontMain);
        byte[] byte4A = readPackEntry(3);
        backSprite = new Sprite();
        backSprite.load(byte4A, 0);
        backSprite.shareImages(fontMain);
        closePack();

        buildSpriteCache(fontMain);
        fontBold.buildCache(0);
        backSprite.buildCache(0);
        fontBold.releaseData();
        fontMain.releaseData();
        backSprite.releaseData();
        // textFont starts out pointing at fontBold.
        selectBaseLayer();
    }

    private static void updateOverlayEntries(int layer)
    {
        int j = effectList.size();
        for (int i = 0; i < j; i++)
        {
            Object[] objArr = (Object[]) effectList.elementAt(i);
            Sprite2 sprite2A = (Sprite2) objArr[0];
            if (sprite2A == null) continue;
            // Pass 1 positions and animates, pass 2 draws, and any other value does nothing.
            // Entries without a sprite are skipped.
            switch (layer)
            {
                case 1:
                    if (((GameObject) objArr[1]).type == 4)
                    {
                        // Type 4 cells draw their effect shifted 37 on both axes. All entries are
                        // placed relative to the camera.
                        sprite2A.setPosition(((GameObject) objArr[1]).posX + 37 - cameraX, ((GameObject) objArr[1]).posY + 37 - cameraY);
                    }
                    else
                    {
                        sprite2A.setPosition(((GameObject) objArr[1]).posX - cameraX, ((GameObject) objArr[1]).posY - cameraY);
                    }
                    sprite2A.update(frameTime);
                    break;
                case 2:
                    sprite2A.draw();
                    break;
            }
        }
    }

    public static void selectBaseLayer()
    {
        textFont = fontBold;
    }

    private static void updateOverlayVisibility(int mode)
    {
        int i = effectList.size();
        for (int j = 0; j < i; j++)
        {
            Object[] objArr = (Object[]) effectList.elementAt(j);
            Sprite2 sprite2A = (Sprite2) objArr[0];
            if (sprite2A != null && ((GameObject) objArr[1]).id == mode)
            {
                // Clears the animation of every effect whose cell has the matching entityCode.
                sprite2A.setAnim(-1, -1);
            }
        }
    }

    public static void selectGroundLayer()
    {
        textFont = fontMain;
    }

    public static void setSceneState(int param)
    {
        optionMode = param;
        // comboCount follows the state only for states 0 and 3.
        if (optionMode == 0 || optionMode == 3)
        {
            comboCount = optionMode;
        }
        if (optionMode == 3)
        {
            playSound(31);
        }
    }

    public static void selectGroundLayerAlt()
    {
        textFont = fontBold;
    }

    public static void setPlayerAnimation(int mode)
    {
        switch (mode)
        {
            // Values 1 and 2 select animation 9, and values 4 and 8 select 8. Any other value
            // leaves the current animation.
            case 1:
                dragBall.setAnim(9, -1);
               break;
            case 2:
                dragBall.setAnim(9, -1);
                break;
            case 4:
                dragBall.setAnim(8, -1);
                break;
            case 8:
                dragBall.setAnim(8, -1);
                break;
        }
    }

    public static void selectOverlayLayer()
    {
        textFont = backSprite;
    }

    public static void setCursorAnimation(int mode)
    {
        switch (mode)
        {
            case 1:
                dragBall.setAnim(12, 2);
                break;
            case 2:
                dragBall.setAnim(12, 2);
                break;
            case 4:
                dragBall.setAnim(11, 2);
                break;
            case 8:
                dragBall.setAnim(11, 2);
                break;
            // Values without a case fall back to animation 12.
            default:
                dragBall.setAnim(12, 2);
                break;
        }
    }

    public static void allocateTileLayers()
    {
        // 21 slots, the same count that loadAllTileLayers fills.
        baseCells = new short[21][][];
        tileGrid = new short[21][][];
        for (int idx = 0; idx < 21; idx++)
        {
            baseCells[idx] = (short[][]) null;
            tileGrid[idx] = (short[][]) null;
        }
    }

    public static void setTileAnimation(int state)
    {
        switch (state)
        {
            case 1:
                dragBall.setAnim(4, -1);
                break;
            case 2:
                dragBall.setAnim(6, -1);
                break;
            case 4:
                dragBall.setAnim(5, -1);
                break;
            case 8:
                dragBall.setAnim(7, -1);
                break;
        }
    }

    public static void loadAllTileLayers()
    {
         openPack("/3");
         for (int i = 0; i < 21; i++)
         {
              loadFrames(i);
         }
          closePack();
    }

    public static void setSelectAnimation(int mode)
    {
        // Set even when the mode matches no case.
        released = true;
        switch (mode)
        {
            case 1:
                dragBall.setAnim(0, 1);
                break;
            case 2:
                dragBall.setAnim(3, 1);
                break;
            case 4:
                dragBall.setAnim(1, 1);
                break;
            case 8:
                dragBall.setAnim(2, 1);
                break;
        }
    }

    public static void resetIdleFrames()
    {
        coinCount = 0;
    }


    public static void resolveMatch() {
        if (markerTargets[0] != -1 && markerTargets[1] != -1) {
            int sel1 = markerTargets[1];
            // Pick the axis along which the two positions differ: when both share an x value the
            // pair is compared along y (index 1), otherwise along x (index 0).
            int axis = (markerPositions[0][0] == markerPositions[1][0] ? 1 : 0);
            int halfDistance = (markerPositions[0][axis] - markerPositions[1][axis]) / 2;
            int midpoint = (markerPositions[0][axis] + markerPositions[1][axis]) / 2;
            // halfDistance is half the signed distance between the two positions and toMidpoint is
            // how far the moving sprite still is from their midpoint on that axis.
            int toMidpoint = (axis == 0 ? midpoint - tiles[sel1].posX : midpoint - tiles[sel1].posY);
            int halfSpan = Math.abs(halfDistance);
            int fromEnd = halfSpan - Math.abs(toMidpoint);
            // Skipped when the two positions coincide on the chosen axis, which would otherwise
            // divide by zero; the previous scale is kept.
            if (halfSpan != 0) {
                // The scale runs from 100 at either end to 150 at the midpoint. Example: positions
                // at x 100 and 200 give halfDistance -50 and midpoint 150; a sprite at x 150 gives
                // 100 + 50*50/50 = 150, and one at x 100 gives 100. drawSprites2 passes this value
                // to setTransform for the lane sprites.
                swapScale = 100 + (fromEnd * 50 / halfSpan);
            }

            // Each sprite of the pair travels to the other's stored position, so the two swap
            // places. The swap completes only on the call in which both report arrival.
            boolean isOriginalMoved = moveEntityTowards(sel1, markerPositions[0][0], markerPositions[0][1]);
            boolean isMatchMoved = moveEntityTowards(markerTargets[0], markerPositions[1][0], markerPositions[1][1]);
            if (isOriginalMoved && isMatchMoved) {
                tiles[markerTargets[0]].setActive(true);
                tiles[markerTargets[1]].setActive(true);
                tiles[markerTargets[0]].drawEffect();
                tiles[markerTargets[1]].drawEffect();

                // endTile and startTile refer to sprite slots, so if one of the swapped slots
                // was tracked, the index follows to its partner.
                if (markerTargets[0] == endTile) {
                    endTile = markerTargets[1];
                } else if (markerTargets[1] == endTile) {
                    endTile = markerTargets[0];
                }
                if (markerTargets[0] == startTile) {
                    startTile = markerTargets[1];
                } else if (markerTargets[1] == startTile) {
                    startTile = markerTargets[0];
                }
                // Resetting the scale to 100 and the pair to -1 stops drawSprites2 from drawing
                // the lane sprites for this pair.
                swapScale = 100;
                markerTargets[0] = -1;
                markerTargets[1] = -1;

                computeBlockers();
                updateLayout();

                // markerAnims must have at least as many entries as markerPositions.
                for (int i = 0; i < markerPositions.length; i++) {
                    markerAnims[i].setAnim(44, 1);
                    markerAnims[i].setPosition(markerPositions[i][0], markerPositions[i][1]);
                }
            }
        }
    }

    public static void showLevelNumber(int gameLevel) {
        // A negative cursor draws nothing. The number shown is 1-based, and the two text rows are
        // offset by 6 and 24.
        if (newRecordRank >= 0) {
            queueText(18, newRecordRank + 6, Integer.toString(newRecordRank + 1));
            showItemInfo(18, newRecordRank + 24, Integer.toString(mLines[gameLevel][newRecordRank]));
        }
    }

    public static void checkTouchHit() {
        if (GameCanvas.isPointerReleased()) {
            // Converts the screen touch into world coordinates by adding the camera position plus
            // 22 px.
            int x = GameCanvas.pointerX + (cameraX + 22);
            int y = GameCanvas.pointerY + (cameraY + 22);
            for (int n = 0; n < tiles.length; n++) {
                if (tiles[n].isDirectional()) {
                    int hitX = 0, hitY = 0, hitW = 45, hitH = 45;
                    // The hit box is 45x45 starting at the sprite position. The loop stops at the
                    // first hit, so among overlapping sprites the lowest index wins.
                    if (inRect(x, y, tiles[n].posX - hitX, tiles[n].posY - hitY, hitW - hitX, hitH - hitY)) {
                        handleSelect(n);
                        playSound(37);
                        break;
                    }
                }
            }
        }
    }

    public static void handleMenuAction(int commandId) {
        if (commandId == 0) {
            enterMenu();
        } else if (commandId == 1) {
            // The sound plays only when checkConnection(0) returns false.
            if (!checkConnection(0)) {
                if (altSoundMode) {
                    playMusic(52, 0);
                } else {
                    playSound(52);
                }
            }

            // navState values outside 0-4 do nothing; 2, 3 and 4 share one handler.
            switch (navState) {
                case 0:
                    updateTitleMenu();
                    break;
                case 1:
                    resumeRequested = true;
                    updateStartMenu();
                    break;
                case 2: case 3: case 4:
                    updateStartMenu();
                    break;
            }
        } else if (commandId == 2) {
            paintMenu2();
        } else if (commandId == 3) {
            statusText = null;
        }
    }

    public static void scrollCamera2() {
        if (startOb != 0) {
            // startOb is the scroll still owed. The camera moves at most 20 px per call toward
            // clearing it. Example: 45 moves by 20, 20, then 5. At 0 the view offset is no longer
            // refreshed.
            int step = 20;
            if (startOb > step) {
                cameraX += step;
                startOb -= step;
            } else if (startOb > 0) {
                cameraX += startOb;
                startOb -= startOb;
            } else if (startOb < -step) {
                cameraX -= step;
                startOb += step;
            } else if (startOb < 0) {
                cameraX -= -startOb;
                startOb += -startOb;
            }

            Sprite2.setViewOffset(0, cameraX, cameraY);
        }
    }

    public static void setNavState(int state) {
        navState = state;
    }

    public static void drawPanel() {
        // Black with alpha byte 0xBB, about 73% opaque, over the whole of layer 0.
        int transColor = 0xBB000000;
        fillAlphaRect(Sprite2.getLayerImage(0).getGraphics(), 0, 0, Sprite2.getLayerWidth(0), Sprite2.getLayerHeight(0), transColor);
    }

    public static int countSolved() {
        if (pathStep >= 4) {
            // Depth 4 counts as one solved, 5 as two; anything below 4 gives zero.
            return pathStep - 4 + 1;
        }
        return 0;
    }

    public static void updateLayout() {
        int solvedCount = countSolved();
        // findRoute reads path and pathEntries at the solved count before pathStep is
        // reduced. Both arrays need solvedCount + 1 entries.
        pathLength = findRoute(path[solvedCount], pathEntries[solvedCount][0], endTile, path, pathEntries);
        // Example: pathStep 6 gives 3 solved, leaving pathStep at 3.
        pathStep = pathStep - solvedCount;
    }

    public static void onSoundEvent(int event) {
        if (event == 0) {
            // When leaving state 15, these sprite slots are unloaded and nulled so later null
            // checks treat them as not loaded.
            if (previousState == 15) {
                int j = 8;
                if (sprites2[j] != null) {
                    sprites2[j].unload();
                    sprites2[j] = null;
                }
                j = 18;
                if (sprites2[j] != null) {
                    sprites2[j].unload();
                    sprites2[j] = null;
                }
                j = 24;
                if (sprites2[j] != null) {
                    sprites2[j].unload();
                    sprites2[j] = null;
                }
                j = 63;
                if (sprites2[j] != null) {
                    sprites2[j].unload();
                    sprites2[j] = null;
                }
                j = 38;
                if (sprites2[j] != null) {
                    sprites2[j].unload();
                    sprites2[j] = null;
                }
                j = 51;
                if (sprites2[j] != null) {
                    sprites2[j].unload();
                    sprites2[j] = null;
                }
                j = 56;
                if (sprites2[j] != null) {
                    sprites2[j].unload();
                    sprites2[j] = null;
                }
            }
            if (!soundOn && PlatformInfo.isAvailable()) {
                // A negative background index is clamped to 0 before use as a track index;
                // drawScene2 does the same before indexing poTable.
                if (bgIndex < 0) {
                    bgIndex = 0;
                }
                PlatformInfo.playMusic(getString(93), bgIndex);
            } else if (soundOn && PlatformInfo.isMusicPlaying()) {
                PlatformInfo.stopMusic();
            }
        } else if (event == 1) {
            if (PlatformInfo.isAvailable()) {
                if (isTutorial) {
                    PlatformInfo.processEvent(26);
                }
            }
        } else if (event == 2) {
            if (PlatformInfo.isAvailable()) {
                PlatformInfo.drawOverlay(GameCanvas.graphics);
                if (PlatformInfo.processEvent(0)) {
                    enterStateFlags(5, false, false);
                }
            }
        }
    }

    public static void updateInput() {
        if (!isTimerRunning()) {
            chosenAction = -1;
            boolean zoomTap = isPointerPressed() || isPointerReleased();
            if (zoomTap) {
                if (isObjectOnScreen(6, 18)) {
                    chosenAction = 18;
                }
                // Speed buttons 7 and 8 are only live from button stage 2 on, matching
                // drawStatusBar, which hides them in stages 0 and 1. A hit on them overrides
                // button 18.
                if (buttonStage >= 2) {
                    if (isObjectOnScreen(13, 7)) {
                        chosenAction = 7;
                    } else if (isObjectOnScreen(13, 8)) {
                        chosenAction = 8;
                    }
                }
            }
            // The action is only armed here. It runs after the short timer expires, so the press
            // sound and feedback play first.
            if (chosenAction != -1 && isPointerReleased()) {
                startShortTimer();
                playSound(15);
            }
        } else {
            tickContinueTimer();
            if (isTimerStopped()) {
                stopTimer();
                switch (chosenAction) {
                    case 18:
                        showPauseScreen();
                        drawPanel();
                        setSoundEnabled(true);
                        break;
                    case 7:
                        zoomLevel = 7;
                        flowSpeed = baseSpeed;
                        break;
                    case 8:
                        zoomLevel = 8;
                        // Fast mode runs at three times the base speed.
                        flowSpeed = 3 * baseSpeed;
                        break;
                }
                chosenAction = -1;
            }
        }
    }

    public static void initSound(int arrLen) {
        GameCanvas.log("INIT SOUND");
        soundStreams = new ByteArrayInputStream[arrLen];
        soundTypes = new byte[arrLen];
        int mLen = 3;
        soundCommands = new int[mLen];
        soundFlags = new int[mLen];
        soundPlayers = new SoundPlayer[mLen];
        for (int i = 0; i < mLen; i++) {
            // 0xFF marks a channel with no sound assigned.
            soundCommands[i] = 0xFF;
            soundFlags[i] = 0xFF;
        }
    }

    public static void sortByHeight() {
        for (int i = 0; i < 4; i++) {
            segmentValues[i] = i;
        }
        // Exchange sort of the four actor indices by ascending posY. drawSprites2 draws actors in
        // this order, so higher ones are painted first and lower ones on top. Requires at least 4
        // actors and indices.
        for (int i = 0; i < (4 - 1); i++) {
            for (int j = i + 1; j < 4; j++) {
                int index1 = segmentValues[i];
                int index2 = segmentValues[j];
                if (flowSegments[index1].posY > flowSegments[index2].posY) {
                    // Swap the positions.
                    int temp = segmentValues[i];
                    segmentValues[i] = index2;
                    segmentValues[j] = temp;
                }
            }
        }
    }

    public static void loadSound(int i) {
        GameCanvas.log("LOAD SOUND");
        try {
            soundStreams[i] = new ByteArrayInputStream(GameCanvas.readPackEntry(i));
            // The data type is read after loadSoundData, so it belongs to the data just loaded. On
            // failure both arrays keep their previous entries for this index.
            soundTypes[i] = (byte) GameCanvas.soundDataType;
        } catch (Exception e) {
            GameCanvas.log("LOAD SOUND ERROR");
        }
    }

    public static void drawScene2() {
        // While paused the pause menu is drawn over the stage, and in its place with the help open
        // (lastMode 4).
        if (isPaused() && lastMode == 4) {
            drawPauseMenu();
        } else {
            switch (buttonStage) {
                case 0: {
                    drawSprites2();
                    drawStatusBar();
                    break;
                }
                case 1: {
                    drawSprites2();
                    drawStatusBar();
                    if (!isPaused()) {
                        drawFailureHint();
                    }
                    break;
                }
                case 2: {
                    drawSprites2();
                    drawStatusBar();
                    break;
                }
                case 3: {
                    restart();
                    drawStatusBar();
                    drawBonusIcon();
                    break;
                }
                case 4: {
                    drawTileLayers(GameCanvas.graphics);
                    addMenuItems();
                    showUnitsInRange(2);
                    break;
                }
                case 5: {
                    drawTileLayers(GameCanvas.graphics);
                    drawLabels(GameCanvas.graphics);
                    break;
                }
                case 6:{
                    drawTileLayers(GameCanvas.graphics);
                    if (bgIndex < 0) {
                        bgIndex = 0;
                    }
                    int menuX1 = LayoutTables.poTable[0][bgIndex][0];
                    int menuX2 = LayoutTables.poTable[1][bgIndex][0];
                    int menuX3 = LayoutTables.poTable[2][bgIndex][0];
                    int menuY1 = LayoutTables.poTable[0][bgIndex][1];
                    int menuY2 = LayoutTables.poTable[1][bgIndex][1];
                    int menuY3 = LayoutTables.poTable[2][bgIndex][1];
                    // Only difficulty 1 to 3 draws a marker row; other values skip it.
                    if (difficulty3 == 3) {
                        drawRow(menuX3, menuY3, baseCell, chooseY);
                    } else if (difficulty3 == 2) {
                        drawRow(menuX2, menuY2, baseCell, chooseY);
                    } else if (difficulty3 == 1) {
                        drawRow(menuX1, menuY1, baseCell, chooseY);
                    }
                    drawSprite(15, 35);
                    drawSprite(15, 36);
                    drawSprite(15, 37);
                    drawNumbers(new int[]{32, 33, 34});
                    break;
                }
                case 7:{
                    drawTileLayers(GameCanvas.graphics);
                    drawTileAt(GameCanvas.graphics, 15, 96);
                    drawText(GameCanvas.graphics, getString(3115), 15, 97);
                    if ((GameCanvas.frameCounter & 0x200) != 0) {
                        drawFrame(1, 6);
                    }
                    break;
                }
                case 8:{
                    drawTileLayers(GameCanvas.graphics);
                    drawStatusText();
                    addMenuItems();
                    showUnitsInRange(2);
                    break;
                }
            }
            if (isPaused()) {
                drawPauseMenu();
            }
        }
    }

    public static void releaseSound(int i) {
        try {
            // Stop, deallocate and close run in that order. If any of them throws, the exception
            // is swallowed and the slot keeps its reference.
            if (soundPlayers[i] != null) {
                soundPlayers[i].stop();
                soundPlayers[i].deallocate();
                soundPlayers[i].close();
                soundPlayers[i] = null;
            }
        } catch (Exception e) {
        }
    }

    public static void drawFailureHint() {
        // tutorialText packs a menu id times 1024 plus a string index. Example: 3074 is menu 3,
        // index 2. Accepted ids are indices 0-10 and 14-16 of menu 3.
        if (!demo && ((tutorialText >= 3072 && tutorialText <= 3082) || (tutorialText >= 3086 && tutorialText <= 3088))) {
            int menuId = tutorialText / 1024;
            String text1 = getString((tutorialText % 1024), menuId);

            if (text1 != null) {
                // These ids use a text box height of 3; the others use 4.
                if (tutorialText == 3074 || tutorialText == 3075 || tutorialText == 3076 || tutorialText == 3077 || tutorialText == 3078 || tutorialText == 3080) {
                    drawSprite(13, 9);
                    setTile(13, 10, 9, 3);
                    drawText(GameCanvas.graphics, text1, 13, 10);
                    drawTileAt(GameCanvas.graphics, 13, 12);
                } else {
                    drawSprite(13, 9);
                    setTile(13, 10, 9, 4);
                    drawText(GameCanvas.graphics, text1, 13, 10);
                    drawTileAt(GameCanvas.graphics, 13, 12);
                }
            }
            if (trainLevel == 0) {
                if (tutorialText == 3074) {
                    drawSprite(13, 13);
                } else if (tutorialText == 3075) {
                    drawSprite(13, 14);
                } else if (tutorialText == 3076) {
                    drawSprite(13, 15);
                } else if (tutorialText == 3077) {
                    drawSprite(13, 17);
                } else if (tutorialText == 3078) {
                    drawSprite(13, 18);
                }
            } else {
                if (tutorialText == 3080) {
                    // Stages above 5 draw no stage icon for 3080.
                    if (trainLevel <= 2) {
                        drawSprite(13, 19);
                    } else if (trainLevel <= 3) {
                        drawSprite(13, 20);
                    } else if (trainLevel <= 5) {
                        drawSprite(13, 21);
                    }
                }
            }
        }
    }

    public static void releaseSoundsByFlag(int i) {
        for (int j = 0; j < 3; j++) {
            // Bit 17 of the channel flags is compared with i. The 0xFF marker has bit 17 clear, so
            // i == 0 also visits unassigned channels; releaseSound does nothing there because the
            // player slot is null.
            if ((soundFlags[j] >> 17 & (int) 1) == i) {
                releaseSound(j);
            }
        }
    }

    public static void drawSprites2() {
        if (tiles != null) {
            for (int i = 0; i < tiles.length; i++) {
                if (tiles[i] != null) {
                    if (tiles[i].active) {
                        tiles[i].drawTile();//draw
                    }
                }
            }
        }
        drawTileLayers(GameCanvas.graphics);

        // markerTargets must be at least as long as markerObjects. The begin/end transform pair
        // always runs, even when paused, so the transform state stays balanced.
        if (markerTargets != null && markerObjects != null) {
            int scaleEffect = 13;
            for (int i = 0; i < markerObjects.length; i++) {
                if (markerTargets[i] != -1 && markerObjects[i] != null) {
                    GameCanvas.beginEffect(scaleEffect);
                    GameCanvas.setEffectParam(scaleEffect, 1, swapScale);
                    if (!isPaused()) {
                        tiles[markerTargets[i]].drawTileRaw();//draw
                    }
                    GameCanvas.endEffect(scaleEffect);
                    if (!isPaused()) {
                        markerObjects[i].drawMoveSprite();//draw
                    }
                }
            }
        }

        if (tiles != null && !isPaused()) {
            for (int i = 0; i < tiles.length; i++) {
                if (tiles[i] != null) {
                    if (tiles[i].active) {
                        tiles[i].drawMoveSprite();//draw
                    }
                }
            }
        }

        if (markerAnims != null) {
            for (int i = 0; i < markerAnims.length; i++) {
                if (!markerAnims[i].isFinished()) {
                    markerAnims[i].draw();//draw
                }
            }
        }

        if (flowSegments != null && !isPaused()) {
            int acotor;
            for (int i = 0; i < 4; i++) {
                acotor = segmentValues[i];
                flowSegments[acotor].drawMoveSprite();//draw
            }
        }

        // The head hides once the connected path has been run to its end.
        if (overlaySprite != null && (!isSysFont || pathStep < pathLength) && !isPaused()) {
            overlaySprite.draw();//draw
        }

        if (markerSprite != null && !markerSprite.isFinished() && !isPaused()) {
            sprites2[48].setPalette(0);
            markerSprite.draw();//draw
        }

        if (cursorSprite != null && !cursorSprite.isFinished() && !isPaused()) {
            cursorSprite.draw();//draw
        }

        if (freezeTimer > 0 && !isPaused()) {
            // Example: freezeTimer 2500 gives marker number 3.
            int n = freezeTimer / 1000 + 1;
            drawNumber(cursorSprite.posX, cursorSprite.posY, n);
        }
    }

    public static void drawStatusBar() {
        if (!isPaused()) {
            drawSprite(13, 0);
            drawSprite(13, 3);
            String dialogScoreStr = String.valueOf(pickupsCollected);
            drawText(GameCanvas.graphics, dialogScoreStr, 13, 4);
            drawSprite(13, 1);
            int[] bonusIcons = {6, 5, 2};
            // Earned bonus icons are drawn up to lifeCount, capped at the three available.
            for (int i = 0; i < bonusIcons.length && i < lifeCount; i++) {
                drawSprite(13, bonusIcons[i]);
            }
            if (buttonStage != 1 && buttonStage != 0) {
                // A speed button is lit while it blinks as the chosen action or while it matches
                // the current speed.
                drawCell(GameCanvas.graphics, 13, 7, isBlinkVisible(chosenAction == 7) || flowSpeed == baseSpeed);
                drawCell(GameCanvas.graphics, 13, 8, isBlinkVisible(chosenAction == 8) || flowSpeed > baseSpeed);
            }
            drawCell(GameCanvas.graphics, 6, 18, isBlinkVisible(chosenAction == 18));
        }
    }

    public static void drawBonusIcon() {
        int[] bonusIcons = {6, 5, 2};
        // Flashes the icon at lifeCount, the next one not yet drawn by drawStatusBar.
        int i = lifeCount;
        int BONUS_FLASH_INTERVAL = 200;
        int BONUS_FLASH_THRESHOLD = 50;
        if (introTimer > 0 && i >= 0 && i < bonusIcons.length) {
            // Visible for 150 of every 200 timer units. Example: 120 shows it, 230 (remainder 30)
            // hides it.
            if (introTimer % BONUS_FLASH_INTERVAL >= BONUS_FLASH_THRESHOLD) {
                drawSprite(13, bonusIcons[i]);
            }
        }
    }

    static int getBoardValue(int stage, int ln, int loHi) {
        return baseCells[stage][ln][loHi];
    }

    public static int applyUpgrade(boolean isUpgrade) {
        int dir = 0;
        // The result is a bit mask: 2 when a row grew to 2 or 4, 1 when it grew to 5, and 4 when a
        // level was reset. The tiers apply one per call: to 2 from any column, to 4 only with
        // cursorCol2 1 or 2, and to 5 only with cursorCol2 3 or 4.
        if (isUpgrade) {
            if (maxRows[cursorRow] < 2) {
                maxRows[cursorRow] = 2;
                rowFlags[cursorRow][1] = true;
                rowFlags[cursorRow][2] = true;
                dir |= 2;
            } else if (maxRows[cursorRow] < 4 && (cursorCol2 == 1 || cursorCol2 == 2)) {
                maxRows[cursorRow] = 4;
                rowFlags[cursorRow][3] = true;
                rowFlags[cursorRow][4] = true;
                dir |= 2;
            } else if (maxRows[cursorRow] < 5 && (cursorCol2 == 3 || cursorCol2 == 4)) {
                maxRows[cursorRow] = 5;
                rowFlags[cursorRow][5] = true;
                dir |= 1;
            }
        }
        // Any of the 7 levels that is solved but not unlocked has its row count reset to 0 and
        // sets bit 4 of the result, along with the busy and tweening flags.
        for (int i = 0; i < 7; i++) {
            if (!isUnlocked(i) && isLevelSolved(i)) {
                busy = true;
                isTweening = true;
                maxRows[i] = 0;
                dir |= 4;
            }
        }
        return dir;
    }

    public static void moveCursor(int col, int startRow, int endRow, int startCol) {
        int dir = 0;
        int newCol;
        // Steps at most one cell along each axis toward (endRow, startCol). The direction bits are
        // 4 for column +1, 1 for column -1, 8 for row +1 and 2 for row -1, and they are also kept
        // in bonusTimer3.
        if (endRow > col) {
            dir |= 4;
            bonusTimer3 = dir;
            newCol = col + 1;
        } else if (endRow < col) {
            dir |= 1;
            bonusTimer3 = dir;
            newCol = col - 1;
        } else {
            newCol = col;
        }
        int newRow;
        if (startCol > startRow) {
            dir |= 0x08;
            bonusTimer3 = dir;
            newRow = startRow + 1;
        } else if (startCol < startRow) {
            dir |= 0x02;
            bonusTimer3 = dir;
            newRow = startRow - 1;
        } else {
            newRow = startRow;
        }

        // Grid rows are stored two below the row numbers used here, so cellGrid is indexed with
        // newRow - 2.
        if (inBounds(newCol, newRow - 2)) {
            if (!cellGrid[newCol][newRow - 2].noDraw) {
                if (cellGrid[newCol][newRow - 2].type == 6) {
                    playSound(26);
                    reachedGoal = true;
                    drawSprite(cellGrid[newCol][newRow - 2]);
                } else if (cellGrid[newCol][newRow - 2].type == 2) {
                    if (toggleFlag == false) {
                        playSound(23);
                        toggleFlag = true;
                    } else {
                        toggleFlag = false;
                        playSound(21);
                    }
                } else {
                    playSound(23);
                }
                setSelectAnimation(dir);
            } else {
                clearAdjacentMarks(newCol, newRow);
                queueMoves(newCol, newRow);
                // Cell centres are 75 px apart with a 37 px offset; row 2 also adds hintOffset.
                // Example: column 3, row 4 gives a target of x 262, y 337.
                int startShift = (newRow == 2) ? hintOffset + 37 : 37;
                startTransition(bonusTimer3, dragX, dragY, newCol * 75 + 37, startShift + newRow * 75);
                if (cellGrid[newCol][newRow - 2].noDraw) {
                    saveBuffer[toTileIndex(newCol, (newRow - 2))] = (byte) 0;
                }
                drawSprite(cellGrid[newCol][newRow - 2]);
                if (inBounds(col, startRow - 2 - 1) && cellGrid[col][startRow - 2 - 1].type == 6 && bonusTimer3 != 2) {
                    playSound(22);
                    hasLeftMove = true;
                    confirming = false;
                    // hintPair always holds exactly two elements, column then row. They are added
                    // on first use and overwritten afterwards.
                    if (hintPair.size() == 0) {
                        hintPair.addElement(new Integer(col));
                        hintPair.addElement(new Integer(startRow - 2 - 1));
                    } else {
                        hintPair.setElementAt(new Integer(col), 0);
                        hintPair.setElementAt(new Integer(startRow - 2 - 1), 1);
                    }
                    expandLeft(col, startRow - 2 - 1);
                }
            }
        }
    }

    public static void startTransition(int dir, int x, int startY, int endX, int endY) {
        // A direction of 0 leaves any current transition untouched.
        if (dir != 0) {
            animationPlaying = true;
            bonusTimer3 = dir;
            // The fields take the arguments by position: endX gets the third argument, endY the
            // fourth and gridSize the fifth, whatever the parameter names say.
            moveFromX = x;     // in pixels
            GameMenu.endX = startY;        // in pixels
            GameMenu.endY = endX;           // in pixels
            gridSize = endY;           // in pixels
            dragElapsed = 0;
            setTileAnimation(dir);
        }
    }

    public static void drawProgress(Graphics action) {
        drawTileAt(action, 11, 0);
        short sprite = getCell(11, 1, 5);
        short frame = getCell(11, 1, 7);
        int w = sprites2[sprite].getFrameWidth(frame) + 2;
        // Life icons are spaced by the icon frame width plus 2 px.
        for (int i = 0; i < livesLeft3; i++) {
            drawCellOffset(action, 11, 1, false, i * w, 0);
        }
        sprite = getCell(11, 2, 5);
        frame = getCell(11, 2, 7);
        Sprite s = sprites2[sprite];
        int bw = s.getFrameWidth(frame) - 18;
        int bh = s.getFrameHeight(frame);
        int x0 = getCell(11, 2, 2);
        int y0 = getCell(11, 2, 3);
        drawTileAt(action, 11, 2);
        int progress = player.getX() - progressOffset;
        if (progressMax > 0) {
            // Progress is clamped to 0..progressMax before scaling.
            if (progress < 0) {
                progress = 0;
            }
            if (progress > progressMax) {
                progress = progressMax;
            }
            // Only the filled part is clipped in. Example: bar width 100, progressMax 400,
            // progress 200 gives a 50 px fill. The clip is reset to the full screen straight
            // after.
            GameCanvas.setClip(x0, y0, (progress * bw) / progressMax, bh);

            drawTileAt(action, 11, 3);
            GameCanvas.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());

            drawCellOffset(action, 11, 4, false, (progress * bw) / progressMax, 0);
        }
        drawCellOffset(action, 11, 5, false, bw / progressMax, 0);
        drawText(action, "" + buttonState, 11, 6);
    }

    public static void drawTiles(Graphics action, int slot, int color) {
        short[] snd = shapeDataB[flagTable[slot][5]];
        short[] animData = shapeDataA[flagTable[slot][5]];
        if (slot >= 0 && slot < flagTable.length) {
            // Each slot owns 75 consecutive itemData entries. The number drawn is the smaller of
            // spawnLimit and animData[8].
            int start = slot * 75;
            int end = start + ((spawnLimit > animData[8]) ? animData[8] : spawnLimit);
            for (int i = start; i < end; i++) {
                int[] lt = itemData[i];
                if (lt[6] > 0 && itemStates[i] < 0) {
                    int var = indexOfUnit(snd[0]);
                    Sprite2 spr = spriteGrid[var][lt[7]];
                    // Item positions are fixed point with 14 fractional bits, so 16384 units make
                    // one pixel.
                    int x = lt[0] >> 14;
                    int y = lt[1] >> 14;
                    spr.getSheet().setPalette(color);
                    // A flag value of 1 marks world coordinates, which are shifted by the camera.
                    if (flagTable[slot][10] == 1) {
                        x -= cameraX;
                        y -= cameraY;
                    }
                    spr.setPosition(x, y);

                    int elapsedTime = lt[6];
                    int frameDuration = lt[9];
                    // lt[9] must be non-zero.
                    int frameIndex2 = elapsedTime / frameDuration;

                    frameIndex2 = findFrameIndex(frameIndex2, snd[0], lt[7]);
                    spr.setFrame(frameIndex2);
                    spr.draw();
                    spawnedCount++;
                }
            }
        }
    }

    public static void setCurrentItem(GameObject item) {
        bannerX = item.focusX;
        animFrame = 1;
        hudRow = item.posY + item.height;
        energy2 = item.posY - LayoutTables.centerY;
        columnCount = 0;
        enemyCount = item.posY + hudRow;
        lineSpan = hudRow * 4;
        enemyIndex = enemyCount;
    }

    public static boolean isSlotFree(int comparator, int itemSequence) {
        boolean freeSlot = false;
        if (listFilter == 0) {
            // In phase 0 the sequence must be strictly below the page order. In other phases it
            // may equal it. Example: order 3 and sequence 3 are free only outside phase 0.
            freeSlot = itemSequence < unlockValues[comparator];
        } else {
            freeSlot = itemSequence <= unlockValues[comparator];
        }
        return freeSlot;
    }

    public static boolean canAfford(int t, int l, String str) {
        short[] tl = tileGrid[t][l];
        int width = countTextPages(t, l, str);
        // Passes when the measured value is at most one more than tl[17].
        if (tl[17] >= width - 1) {
            return true;
        } else {
            return false;
        }
    }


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
            if (e.targetId== entity.id && e.repeatMode== 1) c++;
        }
        return c == 0;
    }
    public static void updateRoundIntro() {
        // The overlay is cleared only when fieldPos actually changes, not on every frame.
        if (fieldPos != 2) {
            fieldPos = 2;
            clearOverlay(fieldPos);
        }
        if (cartSprite != null) {
            cartSprite.update(GameCanvas.frameTime);
        }
        // A countdown in frame time. When it runs out it resets to 1000 and either moves to strip
        // 1 or, with no lives left, ends the game.
        if (introTimer > 0) {
            introTimer -= GameCanvas.frameTime;
        } else {
            introTimer = 1000;
            setMode3(2);
            fieldPos = 0;
            clearOverlay(fieldPos);
            if (lifeCount > 0) setStrip(1);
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
        drawSprites2();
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
                    if (menuChoice != -1 && GameCanvas.isPointerReleased()) {
                        playSound(15);
                        startShortTimer();
                    }
                }
            } else {
                tickContinueTimer();
                if (isTimerStopped()) {
                    // menuChoice is reset before acting, so the selection runs once when the short
                    // timer stops.
                    if (menuChoice == 1) {
                        menuChoice = -1;
                        enterStateFlags(12,true,true);
                    } else if (menuChoice == 2) {
                        menuChoice = -1;
                        if (isDemo) {
                            setMenuEntryMode(4);
                            enterStateFlags(5,true,true);
                        } else {
                            if (fromLevelSelect) {
                                setMenuEntryMode(2);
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
                if (hasEnoughTime()) {
                    if (GameCanvas.isPointerReleased()) {
                        playSound(15);
                        setMenuEntryMode(4);
                        enterStateFlags(5,true,true);
                    }
                } else if (isTouched(3)) bonusCount5 += 10000;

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
                        bossHintOffset = 0;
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
        if (GameCanvas.isPointerReleased()) {
            if (hasEnoughTime()) {
                playSound(15);
                if (quickPlay) {
                    enterStateFlags(5,true,true);
                } else if (fromLevelSelect) {
                    setMenuEntryMode(2);
                    enterStateFlags(5,true,true);
                } else if (inGame2) {
                    if (firstClear) {
                        firstClear = false;
                        clearSlots2();
                        showMessage(1053);
                        setMode3(5);
                        playSound(14);
                    } else {
                        enterStateFlags(8,true,true);
                    }
                }
            } else if (isTouched(3)) bonusCount5 += 10000;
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
     * Score = remaining time share out of 50, plus pickupsCollected*200/pickupTotal, plus lifeCount*70/3.
     * For example, elapsed 180000 of 360000 gives 25, 3/3 gives 200 and 3 lives give 70, a total
     * of 295 and tier 3.
     */
    public static void computeScore() {
        int secondsLeft;
        int totalScore;
        bonusCount5 = 0;
        // Clamp to at least 1 so the division below can't be by zero.
        pickupTotal = pickupTotal <= 0 ? 1 : pickupTotal;
        // The remaining time is taken before the zero budget is replaced, so it uses the raw
        // budget. It goes negative once elapsed exceeds the budget and then lowers the score.
        secondsLeft = levelTimeLimit - roundElapsed;
        // A zero budget is replaced only for the divisor, to avoid division by zero.
        if (levelTimeLimit == 0) levelTimeLimit = 360000;
        totalScore = pickupsCollected * 200 / pickupTotal + lifeCount * 70 / 3;
        resultScore = secondsLeft * 50 / levelTimeLimit + totalScore;
        if (resultScore < 0) resultScore = 0;

        int tier;
        // Tier boundaries are mixed: 250 and above is 3, 181 to 249 is 2, 110 to 180 is 1. Exactly
        // 180 falls in tier 1.
        if (resultScore >= 250) tier = 3;
        else if (resultScore > 180)tier = 2;
        else if (resultScore >= 110) tier = 1;
        else tier = 0;
        difficulty3 = tier;
        tryActivateTile(tier);
    }

    public static void addMenuItems() {
        if (!inGame2) {
            drawSprite(14, 0);
            drawFrame(14, 4);
            drawFrame(14, 3);
            drawCell(GameCanvas.graphics, 14, 1, isBlinkVisible(menuChoice == 1));
            drawCell(GameCanvas.graphics, 14, 2, isBlinkVisible(menuChoice == 2));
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
            drawLevelRecords(bonusCol);
            // The sprite toggles every 512 ticks.
            if ((GameCanvas.frameCounter & 512) != 0) drawFrame(18, 124);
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
        String text1 = new StringBuffer().append(lifeCount).append("/").append(3).toString();
        drawText(GameCanvas.graphics, text1, 15, 41);
        drawSprite(15, 43);
        drawFrame(15, 28);
        if (roundElapsed > levelTimeLimit) applyTileState(15, 29, 5);
        String time = new StringBuffer().append(formatTime(roundElapsed)).append("/").append(formatTime(levelTimeLimit)).toString();
        drawText(GameCanvas.graphics, time, 15, 29);
        drawSprite(15, 44);
        // Clamped so the shown denominator is at least 1, the same as in computeScore.
        pickupTotal = pickupTotal <= 0 ? 1 : pickupTotal;
        drawFrame(15, 30);
        String text = new StringBuffer().append(pickupsCollected).append("/").append(pickupTotal).toString();
        drawText(GameCanvas.graphics, text, 15, 31);
        drawFrame(15, 38);
        String text3 = Integer.toString(resultScore);
        drawText(GameCanvas.graphics, text3, 15, 39);
        // Values 11 to 19 of every 20 frames show the sprite, so it is visible 9 frames out of 20.
        if (bonusCount5 % 20 > 10) drawFrame(15, 99);
    }    

    /**
     * The slot helpers run before the arrays are nulled, and initSession runs last.
     */
    public static void releaseResources() {
        clearSlots2();
        clearSlots();
        releaseSlots();
        levelObjects = null;
        cursorCells = null;
        tileData = null;
        slotQueue = null;
        effectSlots2 = null;
        initSession();
    }

    private static void handleInput() {
        if (!isTimerRunning()) {
            chosenAction = -1;
            boolean hasInput = GameCanvas.isPointerDown() || GameCanvas.isPointerReleased();
            if (hasInput) {
                // vx is a direction bit, so directional actions come out as 369, 370, 372 and 376.
                // In updateBoard, 1 and 2 step the column and row down by one, and 4 and 8 step
                // them up by one.
                int vx = getVisibleEdges(12, 12);
                if (isObjectOnScreen(6, 18)) {
                    chosenAction = 18;
                } else if (!escapeRequested || vx == 0 || inputLocked || needRedraw || dragging2 || hasLeftMove || askingHint || released || animationPlaying) {
                    if (isObjectOnScreen(12, 6) && escapeRequested && !animationPlaying && !released) {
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
                if ((chosenAction != -1) && GameCanvas.isPointerReleased()) startLongTimer();
            } else if (GameCanvas.isPointerReleased()) {
                startShortTimer();
            }
        } else {
            tickContinueTimer();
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
                        showPauseScreen();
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
            setCursorAnimation(bonusTimer3);
        }
        if (initialized && (dragBall.getAnimation() == 11 || dragBall.getAnimation() == 12) && dragBall.isFinished()) {
            initialized = false;
            needRedraw = false;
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
            needRedraw = true;
            computeDifficulty();
            confirmSelection();
        }
        if (gridDone && !gridLocked && aimBall.getAnimation() == -1) {
            dragBall.setAnim(10, 2);
            showMenu(0);
            playSound(13);
            gridDone = false;
            pathDepth = 0;
            released = false;
            bringBack = false;
            muted = false;
            gridLocked = true;
        }
        if (gridLocked && dragBall.getAnimation() == 10 && dragBall.isFinished()) {
            gridLocked = false;
            drawBanner2();
            setSceneState(4);
        }
        if (anyPressed && dragTarget.getAnimation() == 2 && dragTarget.isFinished()) {
            anyPressed = false;
            dragTarget.setAnim(-1, -1);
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
                    if (dragX <= endY) finishDrag();
                    break;
                case 2:
                    dragY = endX - move;
                    if (dragY <= gridSize) finishDrag();
                    break;
                case 4:
                    dragX = moveFromX + move;
                    if (dragX >= endY) finishDrag();
                    break;
                case 8:
                    dragY = endX + move;
                    if (dragY >= gridSize) finishDrag();
                    break;
            }
        }
        if (bringBack && dragBall.isFinished()) {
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
            tempCell = cellGrid[curRow][curCol].flyX;
            leftCount = cellGrid[curRow][curCol].flyY;
            // Zero offsets mean the drag offset has not been set yet, so the ball is left alone
            // this frame.
            if (tempCell != 0 && leftCount != 0) {
                if (tempCell != scrollMinX && leftCount != scrollMinY) {
                    topCount = (scrollMinX - tempCell) / 10;
                    int bottomCount = (scrollMinY - leftCount) / 10;
                    tempCell = topCount == 0 ? scrollMinX - tempCell : topCount;
                    leftCount = bottomCount == 0 ? scrollMinY - leftCount : bottomCount;
                    cellGrid[curRow][curCol].flyX = tempCell + cellGrid[curRow][curCol].flyX;
                    cellGrid[curRow][curCol].flyY = leftCount + cellGrid[curRow][curCol].flyY;
                    aimBall.setPosition(cellGrid[curRow][curCol].flyX, cellGrid[curRow][curCol].flyY);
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
                        dragBall.setAnim(14, 1);
                    } else {
                        dragBall.setAnim(13, 1);
                    }
                } else {
                    moveCursor(dragX / 75, dragY / 75, col,row);
                }
            }
            dragDone = false;
        }
        if (dragging2 && dragBall.isFinished()) {
            setPlayerAnimation(bonusTimer3);
        }
        if (askingHint) {
            // Frames after 3 and before the last one count as having left the cell. The last frame
            // raises bossActive until the animation completes.
            if (dragBall.getFrame() > 3 && dragBall.getFrame() < dragBall.getFrameCount() - 1) {
                hasLeftMove = true;
                confirming = false;
            } else if (dragBall.getFrame() == dragBall.getFrameCount() - 1) {
                bossActive = true;
            }
            if (dragBall.isFinished() && confirming) {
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

        if (released && dragBall.isFinished()) {
            released = false;
            if (pathDepth > 0 && !gridLocked && correctCount > 0 && loadedCount > 0) {
                col = wrapColumn(freeSlots[pathDepth - 1]);
                row = divideByColumns(freeSlots[pathDepth - 1]) + 2;
                if (!cellGrid[col][row - 2].noDraw) {
                    // A cell with no variant left is cleared outright at the cost of one
                    // correctCount. Otherwise its type decides the effect, and type 6 costs
                    // nothing.
                    if (cellGrid[col][row - 2].extraCount <= 0) {
                        moveAimBall(cellGrid[col][row - 2].posX, cellGrid[col][row - 2].posY);
                        cellGrid[col][row - 2].noDraw = true;
                        correctCount--;
                    } else {
                        if (cellGrid[col][row - 2].type == 3) {
                            correctCount--;
                            moveDragSprite(cellGrid[col][row - 2].posX, cellGrid[col][row - 2].posY);
                            cellGrid[col][row - 2].extraCount--;
                            cellGrid[col][row - 2].noDraw = false;
                            pairsFound++;
                        } else if (cellGrid[col][row - 2].type == 2) {
                            muted = true;
                            aimBall.setAnim(5, -1);
                            // The aim ball starts off screen at -200, and the muted block above
                            // then moves it toward scrollMinX and scrollMinY.
                            aimBall.setPosition(-200, -200);
                            dragDone = true;
                            cellGrid[col][row - 2].setFlyStart(cameraX, cameraY);
                            curRow = col;
                            curCol = row - 2;
                            cellGrid[col][row - 2].extraCount--;
                            cellGrid[col][row - 2].noDraw = false;
                            cellGrid[col][row - 2].flagL = true;
                            matchCount++;
                        } else if (cellGrid[col][row - 2].type == 6) {
                            bringBack = true;
                            cellGrid[col][row - 2].noDraw = false;
                        } else if (cellGrid[col][row - 2].type == 1) {
                            correctCount--;
                            moveAimBall(cellGrid[col][row - 2].posX, cellGrid[col][row - 2].posY);
                            cellGrid[col][row - 2].extraCount--;
                            cellGrid[col][row - 2].noDraw = true;
                        }
                    }
                }
                // Only a fully cleared cell flags its vertical neighbours and may trigger the
                // tunnel above it. A tunnel reached while moving with bit 2 does not trigger.
                if (cellGrid[col][row - 2].extraCount <= 0 && cellGrid[col][row - 2].noDraw) {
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
                        // hintOffset.
                        startTransition(bonusTimer3, dragX, dragY, col * 75 + 37, (row == 2 ? hintOffset + 37 : 37)+row * 75);
                    }
                }
                if (cellGrid[col][row - 2].type == 2) updateOverlayVisibility(cellGrid[col][row - 2].id);
                // A cleared cell's entry in saveBuffer is zeroed so it matches the grid.
                if(cellGrid[col][row - 2].noDraw) saveBuffer[toTileIndex(col,row - 2)] = 0;
                drawSprite(cellGrid[col][row - 2]);
            }

        }
        if (GameCanvas.isPointerReleased() && !animationPlaying && !cancelled && !blocked && !gridLocked && !released && correctCount > 0 && loadedCount > 0) {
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
                if (GameCanvas.isPointerReleased()) processTap(true);
                return;
            }
        } else if (pathDepth > 0 && !pathSent && correctCount > 0 && loadedCount > 0) {
            pathSent = true;
            if (cellGrid[wrapColumn(freeSlots[0])][divideByColumns(freeSlots[0])].type == 6 && !cellGrid[wrapColumn(freeSlots[0])][divideByColumns(freeSlots[0])].collidable) {
                dragTarget.setAnim(-1, -1);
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
                        dragBall.setAnim(15, 1);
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
                enqueueDraw(sprites2[4], 25, wrapColumn(freeSlots[i]) * 75, (divideByColumns(freeSlots[i]) + 2) * 75);
            }
            freeSlotCount = 0;
        }

        drawSprites();
        handleInput2();
        renderFrame();
    }
	
	public static void updateScene() {
		// While paused, only the pause menu updates and nothing below runs.
		if (isPaused()) {
			updatePauseMenu();
		} else {
			if (isTutorial) {
				if (optionMode != 1) {
					updateMenu4();
					if (!isPaused()) {
					}
				}
			} else if (GameCanvas.isKeyPressed(24)) {
				updateMenu4();
			}

			// Checked again after updateMenu4 has run, so a pause set this frame stops the timer
			// instead of running mode logic.
			if (isPaused()) {
				stopTimer();
			} else {
				switch (optionMode) {
				case 0:
					updateBoard();
					break;

				case 1: // '\001'
					updateStageSelect();
					break;

				case 4: // '\004'
					if (GameCanvas.isPointerReleased()) {
						setSceneState(1);
					}
					break;

				case 3: // '\003'
					if (currentOverlay == -1) {
						// Marks this cell collected and calls markExit only the first time, never
						// in demo or in a mini-game-list play.
						if (!isDemo && !fromLevelSelect && !collected[cursorRow][cursorCol2]) {
							collected[cursorRow][cursorCol2] = true;
							markExit();
						}
						setSceneState(0);
						setPhase(0);
						escapeRequested = true;
					} else if ((GameCanvas.isKeyPressed(18) || GameCanvas.isPointerReleased()) && !isObjectOnScreen(6, 18)) {
						hideCounter++;
						if (hintLevel == 1) {
							currentOverlay = 3114;
							setPhase(2);
						} else if (hintLevel == 2) {
							currentOverlay = 3109;
							setPhase(3);
						} else if (hintLevel == 3) {
							currentOverlay = 3110;
							setPhase(4);
						} else if (hintLevel == 4) {
							currentOverlay = 3111;
							setPhase(5);
						} else if (hintLevel == 5) {
							currentOverlay = 3112;
							setPhase(6);
						} else if (hintLevel == 6) {
							currentOverlay = 3113;
							setPhase(7);
						} else if (hintLevel == 7) {
							currentOverlay = -1;
						}
						GameCanvas.log("ENTER 2");
						playSound(15);
					}
					// The board keeps updating under the overlay only while one is shown.
					if (currentOverlay != -1) {
						advanceFrames(12);
						updateBoard();
					}
					break;

				case 2: // '\002'
					tryContinue();
					break;

				case 5: // '\005'
					// Negative bgIndex is clamped before indexing. Difficulty 1, 2 and 3 read
					// poTable rows 0, 1 and 2; difficulty 0 goes straight to state 6.
					if (bgIndex < 0) {
						bgIndex = 0;
					}
					int i = LayoutTables.poTable[0][bgIndex][0];
					int j = LayoutTables.poTable[1][bgIndex][0];
					int k = LayoutTables.poTable[2][bgIndex][0];
					int l = LayoutTables.poTable[0][bgIndex][1];
					int i1 = LayoutTables.poTable[1][bgIndex][1];
					int j1 = LayoutTables.poTable[2][bgIndex][1];
					if (difficulty3 == 3) {
						updateSlider(k, j1, baseCell, slotSprites);
					} else if (difficulty3 == 2) {
						updateSlider(j, i1, baseCell, slotSprites);
					} else if (difficulty3 == 1) {
						updateSlider(i, l, baseCell, slotSprites);
					} else {
						drawBanner2();
						setSceneState(6);
					}
					advanceFrames(15);
					break;

				case 6: // '\006'
					updateRetry();
					advanceFrames(15);
					break;
				
				}
				
				updateSlots2();

				if (hasPendingLoad) {
					// Cleared before applying, so the record is applied once per request. Mini-game-list
					// plays skip it, and demo uses record 1.
					hasPendingLoad = false;
					if (!fromLevelSelect) {
						if (isDemo) {
							commitRecord(1); 
						} else {
							commitRecord(0); 
						}
					}
				}
			}
		}
	}
	
	public static boolean hasEnoughScore() {
		// This local hides the field of the same name. The check is strictly greater than.
		short scoreTarget = getCell(15, 85, 12);
		return bonusCount5 > scoreTarget;
	}
	
	public static void updateStageSelect() {
		if (!needRedraw) {
			if (!isTimerRunning()) {
				if (isTutorial) {
					menuChoice = 2;
					startShortTimer();
				} else {
					menuChoice = -1;
					menuChoice = findLastVisible(14, 1, 2);
					if (menuChoice != -1 && GameCanvas.isPointerReleased()) {
						GameCanvas.log("ENTER 3");
						playSound(15);
						startShortTimer();
					}
				}
			} else {
				tickContinueTimer();
				if (isTimerStopped()) {
					if (menuChoice == 1) {
						menuChoice = -1;
						enterStateFlags(10, true, true);
					} else if (menuChoice == 2) {
						menuChoice = -1;
						if (isDemo) {
							setMenuEntryMode(4);
							enterStateFlags(5, true, true);
						} else if (fromLevelSelect) {
							setMenuEntryMode(2);
							enterStateFlags(5, true, true);
						} else {
							enterStateFlags(8, true, true);
						}
					}
					stopTimer();
				}
			}
		} else if (isDemo) {
			highlightItemRecord(bonusCol);
			if (hasEnoughScore()) {
				if (GameCanvas.isPointerReleased()) {
					setMenuEntryMode(4);
					enterStateFlags(5, true, true);
				}
			} else if (isTouched(3)) {
				// A skip adds 10000 to the counter at once.
				bonusCount5 += 10000;
			}
		} else {
			advanceFrames(15);
			int i = getCell(15, 83, 12);
			if (updateStageTimer()) {
				// waitingRelease lets sound 14 play once per crossing, and it is re-armed while
				// the tally is inactive.
				if (waitingRelease && bonusCount5 > i) {
					playSound(14);
					waitingRelease = false;
				}
				// Ten past the threshold, the slider starts from baseCell 0 and slotSprites 100,
				// and the counter restarts at 0.
				if (bonusCount5 > i + 10) {
					initBossIntro();
					baseCell = 0;
					slotSprites = 100;
					setSceneState(5);
					bonusCount5 = 0;
				}
			} else {
				waitingRelease = true;
			}
		}
	}
	
	public static void updateRetry() {
		queueText(15, 82, null);
		showItemInfo(15, 83, null);
		queueText(15, 84, null);
		showItemInfo(15, 85, null);
		queueText(15, 92, null);
		showItemInfo(15, 93, null);
		if (GameCanvas.isPointerReleased()) {
			if (hasEnoughScore()) {
				GameCanvas.log("ENTER 4");
				playSound(15);
				if (fromLevelSelect) {
					setMenuEntryMode(2);
					enterStateFlags(5, true, true);
				} else if (needRedraw) {
					// firstClear is consumed here, so this path runs once per unlock.
					if (firstClear) {
						firstClear = false;
						showMessage(1053);
						drawBanner2();
						setSceneState(2);
						playSound(14);
						clearSlots2();
						drawGrid();
					} else {
						enterStateFlags(8, true, true);
					}
				}
			} else if (isTouched(3)) {
				bonusCount5 += 10000;
			}
		}
	}

	public static void drawScene() {
		if (isPaused()) {
			if (lastMode != 4) {
				drawTileLayers(GameCanvas.graphics);
			}
			drawPauseMenu();
		} else {
			switch (optionMode) {
			case 0: // '\0'
				drawGrid();
				break;

			case 5: // '\005'
				drawTileLayers(GameCanvas.graphics);
				drawSprite(15, 89);
				drawSprite(15, 90);
				drawSprite(15, 91);
				drawNumbers(new int[] { 86, 87, 88 });
				if (bgIndex < 0) {
					bgIndex = 0;
				}
				int i = LayoutTables.poTable[0][bgIndex][0];
				int j = LayoutTables.poTable[1][bgIndex][0];
				int k = LayoutTables.poTable[2][bgIndex][0];
				int l = LayoutTables.poTable[0][bgIndex][1];
				int i1 = LayoutTables.poTable[1][bgIndex][1];
				int j1 = LayoutTables.poTable[2][bgIndex][1];
				if (difficulty3 == 3) {
					drawRow(k, j1, baseCell, slotSprites);
				} else if (difficulty3 == 2) {
					drawRow(j, i1, baseCell, slotSprites);
				} else if (difficulty3 == 1) {
					drawRow(i, l, baseCell, slotSprites);
				}
				break;

			case 4: // '\004'
				drawTileLayers(GameCanvas.graphics);
				setTile(12, 13, 7, 1);
				drawTileAt(GameCanvas.graphics, 12, 13);
				drawText(GameCanvas.graphics, getString(3115), 15, 97);
				// Bit 0x200 flips every 512 frame counts, so the frame shows for 512 and hides for
				// 512.
				if ((GameCanvas.frameCounter & 0x200) != 0) {
					drawFrame(1, 6);
				}
				break;

			case 3: // '\003'
				drawGrid();
				if (currentOverlay != -1) {
					// Overlay values pack two numbers: getString gets value % 1024 first and value
					// / 1024 second, so 3114 gives 42 and 3.
					int k2 = currentOverlay / 1024;
					String s = getString(currentOverlay % 1024, k2);
					if (s != null) {
						if (hintLevel == 1) {
							drawTileAt(GameCanvas.graphics, 12, 13);
							drawNamedCell(GameCanvas.graphics, s, 12, 14, false, 0, 0);
						} else if (hintLevel == 2) {
							drawTileAt(GameCanvas.graphics, 12, 13);
							setTile(12, 14, 9, 3);
							drawText(GameCanvas.graphics, s, 12, 14);
							drawCellOffset(GameCanvas.graphics, 12, 12, false, 200, -68);
						} else if (hintLevel == 3) {
							drawTileAt(GameCanvas.graphics, 12, 13);
							drawText(GameCanvas.graphics, s, 12, 14);
							sprites2[4].paintFrame(GameCanvas.graphics, 25, 115, 211, 0);
							sprites2[4].paintFrame(GameCanvas.graphics, 27, 227, 211, 0);
							sprites2[4].paintFrame(GameCanvas.graphics, 28, 340, 211, 0);
						} else if (hintLevel == 4) {
							drawSprite(12, 13);
							drawText(GameCanvas.graphics, s, 12, 14);
							sprites2[4].paintFrame(GameCanvas.graphics, 30, 228, 217, 0);
						} else if (hintLevel == 5) {
							drawSprite(12, 13);
							drawText(GameCanvas.graphics, s, 12, 14);
							sprites2[4].paintFrame(GameCanvas.graphics, 0, 238, 211, 0);
						} else if (hintLevel == 6) {
							drawSprite(12, 13);
							drawText(GameCanvas.graphics, s, 12, 14);
							sprites2[4].paintFrame(GameCanvas.graphics, 36, 242, 225, 0);
							sprites2[4].paintFrame(GameCanvas.graphics, 104, 217, 225, 0);
						} else {
							setTile(12, 14, 9, 4);
							drawSprite(12, 13);
							drawNamedCell(GameCanvas.graphics, s, 12, 14, false, 0, 0);
						}
					}
					drawSprite(12, 15);
				}
				break;
			case 1: // '\001'
				drawTileLayers(GameCanvas.graphics);
				drawMenuItems2();
				showUnitsInRange(2);
				break;

			case 2: // '\002'
				drawTileLayers(GameCanvas.graphics);
				drawLabels(GameCanvas.graphics);
				break;

			case 6: // '\006'
				drawTileLayers(GameCanvas.graphics);
				drawStats();
				drawMenuItems2();
				showUnitsInRange(2);
				break;
			}
		}
	}
	
	public static void computeDifficulty() {
		// Integer math, so mapWidth must not be 0 or this throws. With correctCount 3 and mapWidth
		// 6 this gives 200 and level 3; the thresholds 100, 150 and 200 are a quarter, three
		// eighths and half of mapWidth.
		fieldPos = (correctCount * 400) / mapWidth;
		int i = 0;
		if (fieldPos >= 200) {
			i = 3;
		} else if (fieldPos >= 150) {
			i = 2;
		} else if (fieldPos >= 100) {
			i = 1;
		}
		difficulty3 = i;
		
		tryActivateTile(difficulty3);
	}

	public static void drawMenuItems2() {
		if (!needRedraw) {
			drawSprite(14, 0);
			drawFrame(14, 4);
			drawFrame(14, 3);
			drawCell(GameCanvas.graphics, 14, 1, isBlinkVisible(menuChoice == 1));
			drawCell(GameCanvas.graphics, 14, 2, isBlinkVisible(menuChoice == 2));
		} else if (isDemo) {
			drawSprite(18, 69);
			if (highlightIndex >= 0) {
				drawSprite(18, highlightIndex);
			}
			drawSprite(18, 70);
			drawFrame(18, 71);
			drawFrame(18, 91);
			drawFrame(18, 92);
			drawFrame(18, 84);
			drawItemRecords(bonusCol);
			if ((GameCanvas.frameCounter & 0x200) != 0) {
				drawFrame(18, 124);
			}
			bonusCount5++;
		} else {
			drawSprite(15, 89);
			drawSprite(15, 90);
			drawSprite(15, 91);
			drawNumbers(new int[] { 86, 87, 88 });
			bonusCount5++;
		}
	}
	
	public static void drawStats() {
		GameCanvas.setColor(0xee2a24);
		GameCanvas.fillRect(0, 0, LayoutTables.centerX, LayoutTables.centerY);
		drawSprite(15, 79);
		drawSprite(15, 98);
		drawSprite(15, 100);
		drawSprite(15, 80);
		drawFrame(15, 81);
		drawSprite(15, 94);
		drawFrame(15, 82);
		String s = Integer.toString(matchCount);
		drawText(GameCanvas.graphics, s, 15, 83);
		drawSprite(15, 95);
		s = (new StringBuffer()).append(correctCount).append("/").append(mapWidth).toString();
		drawFrame(15, 84);
		drawText(GameCanvas.graphics, s, 15, 85);
		drawFrame(15, 92);
		s = Integer.toString(fieldPos);
		drawText(GameCanvas.graphics, s, 15, 93);
		// blinking hint
		if ((bonusCount5 % 20) > 10) {
			drawFrame(15, 99);
		}
	}
	
	public static void drawGridSimple() {
		// Rows and columns are visited from the far end back, and column 0 is never drawn, so
		// lower-index cells paint over higher ones.
		for (int y = boardCols - 1; y >= 0; y--) {
			for (int x = cellGrid[0].length - 1; x > 0; x--) {
				cellGrid[y][x].drawMarkers();
			}
		}
		// Collision markers appear only once actionCount reaches 6. A second pass keeps them above
		// every cell.
		if (actionCount >= 6) {
			for (int y = boardCols - 1; y >= 0; y--) {
				for (int x = cellGrid[0].length - 1; x > 0; x--) {
					if(cellGrid[y][x].collidable)
					Sprite2.drawFrame(0, sprites2[4],
							45, cellGrid[y][x].posX, cellGrid[y][x].posY, 0);
				}
			}
		}
		int sz = decorList.size();
		for (int i = 0; i < sz; i++) {
			GameObject de = (GameObject)decorList.elementAt(i);
			de.drawMarkers();
		}
		drawTileLayers(GameCanvas.graphics);
	}
	
	// Walks up the column until a free cell is found, then picks the neighbouring column for dragX.
	private static boolean findFreeColumn() {
		boolean dragBack = false;
		// The walk changes curCol and leaves it on the stopping column. A cell with noDraw set
		// must lie to the left, or the index reaches -1 and throws.
		if (!cellGrid[curRow][curCol - 1].noDraw) {
			curCol--;
			dragBack = findFreeColumn();
		} else {
			// Edge rows can only use their one neighbour. Rows are 75 apart, so row 3 gives dragX
			// 225.
			if (curRow - 1 < 0) {
				dragX = (curRow + 1) * 75;
				dragBack = false;
			} else if (curRow + 1 > lastColumn) {
				dragX = (curRow - 1) * 75;
				dragBack = false;
			} else if (cellGrid[curRow - 1][curCol].noDraw) {
				dragX = (curRow - 1) * 75;
				dragBack = false;
			} else if (cellGrid[curRow + 1][curCol].noDraw) {
				dragX = (curRow + 1) * 75;
				dragBack = false;
			}
			else {
				dragX = curRow * 75;
				dragBack = true;
			}
		}
		return dragBack;
	}
	
	
	private static void drawGrid() {
		for (int y = boardCols - 1; y >= 0; y--) {
			for (int x = cellGrid[0].length - 1; x > 0; x--) {
				cellGrid[y][x].drawMarkers();
			}
		}
		if (actionCount >= 6) {
			for (int y = boardCols - 1; y >= 0; y--) {
				for (int x = cellGrid[0].length - 1; x > 0; x--) {
					if(cellGrid[y][x].collidable)
						Sprite2.drawFrame(0, sprites2[4],
							45, cellGrid[y][x].posX, cellGrid[y][x].posY, 0);
				}
			}
		}
		int sz = decorList.size();
		for (int i = 0; i < sz; i++) {
			GameObject de = (GameObject) decorList.elementAt(i);
			de.drawMarkers();
		}
		if(pathDepth > 0 && bringBack)
			Sprite2.drawFrame(0, sprites2[4], 48, wrapColumn(freeSlots[0])*75 + 9, (divideByColumns(freeSlots[0]) + 2)* 75 + 9, 0);
		drawTileLayers(GameCanvas.graphics);
		
		if (dragging2 && !dragDone && !confirming) {
			// hintPair must hold at least two entries whose string forms parse as ints: row first,
			// column second.
			headerX = Integer.parseInt(hintPair.elementAt(0).toString());
			headerY = Integer.parseInt(hintPair.elementAt(1).toString());
			if (headerY == 1) {
				cellGrid[headerX][headerY].type = 7;
				cellGrid[headerX][headerY].noDraw = true;
				cellGrid[headerX][headerY].extraCount = 0;
			} else {
				// headerY - layoutCount must be 0 or more. The first branch marks the cell at
				// headerY itself, and the next line draws the cell at headerY - layoutCount.
				cellGrid[headerX][headerY - layoutCount].type = 8;
				cellGrid[headerX][headerY - layoutCount].noDraw = true;
				cellGrid[headerX][headerY - layoutCount].extraCount = 0;
			}
			cellGrid[headerX][headerY - layoutCount].drawMarkers();
			updateDrop(headerX, headerY);
		}
		
		if (hasLeftMove && !confirming) {
			headerX = Integer.parseInt(hintPair.elementAt(0).toString());
			headerY = Integer.parseInt(hintPair.elementAt(1).toString());
			if (headerY == 1) {
				cellGrid[headerX][headerY].type = 7;
				cellGrid[headerX][headerY].noDraw = true;
				cellGrid[headerX][headerY].extraCount = 0;
			} else {
				cellGrid[headerX][headerY - layoutCount].type = 8;
				cellGrid[headerX][headerY - layoutCount].noDraw = true;
				cellGrid[headerX][headerY - layoutCount].extraCount = 0;
				// Only this branch clears flagO on the origin cell.
				cellGrid[headerX][headerY].flagO = false;
			}
			cellGrid[headerX][headerY - layoutCount].drawMarkers();
			updateDropChain(headerX, headerY);
		}
		updateCursor();
		updateCursorBlink();
		if (dragTarget != null) {
			dragTarget.draw();
		}
		if (itemSprites != null) {
			for (int i = 0, len = itemSprites.length; i < len; i++) {
				if (itemSprites[i] != null) {
					itemSprites[i].draw();
				}
			}
		}
		updateOverlayEntries(2);
		if (comboArmed) {
			// Each scroll arrow shows only while the camera can still move that way. centerX and
			// centerY serve as the view extent here.
			if (cameraY > 0)
				drawCell(GameCanvas.graphics, 12, 7, isBlinkVisible(chosenAction == 7));
			if (cameraX > 0)
				drawCell(GameCanvas.graphics, 12, 8, isBlinkVisible(chosenAction == 8));
			if (cameraY + LayoutTables.centerY < boundY)
				drawCell(GameCanvas.graphics, 12, 9, isBlinkVisible(chosenAction == 9));
			if (cameraX + LayoutTables.centerX < boundX)
				drawCell(GameCanvas.graphics, 12, 10, isBlinkVisible(chosenAction == 10));
			drawCell(GameCanvas.graphics, 12, 11, isBlinkVisible(chosenAction == 11));
			drawCell(GameCanvas.graphics, 6, 18, isBlinkVisible(chosenAction == 18));
		} else {
			// progress bar
			float v = (float) correctCount / mapWidth;
			int len = sprites2[4].getFrameHeight(80);
			int arrowHeight = sprites2[4].getFrameHeight(106);
			int ball_height = sprites2[4].getFrameHeight(107);
			// ball_height / 2 is already integer division, so odd heights round down (15 gives 7).
			int halfBallHeight = (int) Math.floor(ball_height / 2);
			int ballRadius = LayoutTables.centerX - len - 9 + 6;
			int bgPos = ballRadius - 6;
			int ballPos = roundUp((1 - v) * ((len - 6) - ball_height));
			int yy = ballPos + ballRadius;
			// When the ball sits within half its height of the top, no arrow segments are drawn,
			// only background, ball and cap.
			if (yy < ballRadius + ball_height / 2.0F) {
				sprites2[4].paintFrame(GameCanvas.graphics, 80, bgPos, 11, 0);
				sprites2[4].paintFrame(GameCanvas.graphics, 107, yy, 12, 0);
				sprites2[4].paintFrame(GameCanvas.graphics, 105, bgPos, 11, 0);
			} else {
				sprites2[4].paintFrame(GameCanvas.graphics, 80, bgPos, 11, 0);
				// Segment count is ballPos / arrowHeight + 1. With ballPos 40 and arrowHeight 16
				// that is 3: two stacked segments plus one ending just above the ball.
				int k = (yy - ballRadius) / arrowHeight + 1;
				if (k == 1) {
					sprites2[4].paintFrame(GameCanvas.graphics, 106, ballRadius + 3, 11, 0);
				} else {
					for (int j = 0; j < k - 1; j++) {
						sprites2[4].paintFrame(GameCanvas.graphics, 106, j * arrowHeight + ballRadius
								+ halfBallHeight, 11, 0);
					}

					sprites2[4].paintFrame(GameCanvas.graphics, 106, yy - arrowHeight + halfBallHeight, 11,
							0);
				}
				// Ball and cap frame 105 are painted after the segments so they stay on top.
				sprites2[4].paintFrame(GameCanvas.graphics, 107, yy, 12, 0);
				sprites2[4].paintFrame(GameCanvas.graphics, 105, bgPos, 11, 0);
			}
			if (aimBall != null) {
				aimBall.draw();
			}
			if (dragSprite != null)
				dragSprite.draw();
			drawPuzzleHud();
			if (actorSprite != null && muted) {
				actorSprite.draw();
			}
		}
	}
	
	public static void updateOptions() {
		if (!isTimerRunning()) {
			chosenAction = -1;
			boolean selection = (GameCanvas.isPointerPressed() || GameCanvas.isPointerReleased());
			if (selection) {
				if (isObjectOnScreen(14, 1)) {
					chosenAction = 1;
				}
				// When both cells are visible, 2 wins because it is checked last.
				if (isObjectOnScreen(14, 2)) {
					chosenAction = 2;
				}
			}
			if (chosenAction != -1 && GameCanvas.isPointerReleased()) {
				startShortTimer();
			}
		} else {
			tickContinueTimer();
			if (isTimerStopped()) {
				// The timer is stopped before the chosen action runs.
				stopTimer();
				switch (chosenAction) {
				case 1:
					enterStateFlags(9, true, true);

					break;

				case 2:
					if (fromLevelSelect) {
						enterStateFlags(5, true, true);
					} else {
						applyUpgrade(false);
						enterStateFlags(8, true, true);
					}
					break;

				}
				chosenAction = -1;
			}
		}
	}
	
	public static void confirmSelection() {
		if (isDemo) {
			// Negative bonusRow is clamped to 0 before the integer division by 1000.
			if (bonusRow < 0)
				bonusRow = 0;
			copyFrames(18);
			int i = insertDetailedRecord(bonusCol, matchCount, bonusRow / 1000, correctCount, fieldPos);
			highlightSlot = -1;
			highlightIndex = -1;
			// Only ranks 0 to 5 are highlighted. Rank 2 gives highlightIndex 127 and tiles 74, 80
			// and 87.
			if (i >= 0 && i < 6) {
				highlightSlot = i;
				highlightIndex = i + 125;
				short sprite1 = getCell(18, 69, 2);
				short sprite2 = getCell(18, 69, 3);
				setTile(18, highlightIndex, 2, sprite1);
				setTile(18, highlightIndex, 3, sprite2);
				applyTileState(18, i + 72, 5);
				applyTileState(18, i + 78, 5);
				applyTileState(18, i + 85, 5);
			}
			advanceLevelProgress(selectedMode, bonusCol);
			markExit();
		} else if (!fromLevelSelect) {
			visited[cursorRow][cursorCol2] = true;
			applyUpgrade(true);
			// The first clear outside the mini-game list unlocks button 1 once and sets firstClear for
			// updateRetry.
			if (!buttonEnabled[1]) {
				buttonEnabled[1] = true;
				buttonVisible[1] = true;
				firstClear = true;
			}
			markExit();
		}
	}

	private static void handleInput2() {
		if (comboMask != 0 && !pressHandled) {
			// Set before moving, so one press moves the camera once while this flag stays true.
			pressHandled = true;
			// comboMask is matched as one bit at a time (1, 2, 4, 8), each moving the camera 7.
			// Combined bits such as 3 fall into default and do nothing.
			switch (comboMask) {
			case 1: // '\001'
				setViewOrigin(cameraX - 7, cameraY);
				break;

			case 2: // '\002'
				setViewOrigin(cameraX, cameraY - 7);
				break;

			case 4: // '\004'
				setViewOrigin(cameraX + 7, cameraY);
				break;

			case 8: // '\b'
				setViewOrigin(cameraX, cameraY + 7);
				break;

			default:
				break;
			}
		} else if (dirtyFlag) {
			decayZoom();
			if (GameCanvas.isPointerPressed()) {
				setPaused(false);
			}
			if (GameCanvas.isPointerReleased()) {
				setPaused(true);
			}
			if (GameCanvas.isPointerDown()) {
				scrollCamera2();
				updateScrollSpeed();
			}
		} else if (comboMask == 0) {
			// With no scroll input the view centres on the drag point.
			cameraX = dragX - LayoutTables.halfCenterX;
			cameraY = dragY - LayoutTables.halfCenterY;
		}
		// Runs before the offsets are pushed, so every sprite layer gets the values left after it.
		clampCursor();
		for (int i = 0; i < spriteCount; i++) {
			Sprite2.setViewOffset(i, cameraX, cameraY);
		}
	}
	
	private static void drawSprites() {
		dragBall.setPosition(dragX - cameraX, dragY - cameraY + 37);
		if (dragTarget != null) {
			dragTarget.update(GameCanvas.frameTime);
		}
		if (dragBall != null) {
			dragBall.update(GameCanvas.frameTime);
			int i = dragBall.getAnimation();
			// Animation states 0 to 3 get a second update each frame, so they run at double speed.
			if (i == 0 || i == 1 || i == 2 || i == 3) {
				dragBall.update(GameCanvas.frameTime);
			}
		}
		if (itemSprites != null) {
			for (int i = 0, len = itemSprites.length; i < len; i++) {
				if (itemSprites[i] != null) {
					// moveQueue needs an entry for every sprite index. The first frame only saves
					// the cursor; positions are applied from the next frame on.
					if (moveQueue != null && moveQueue.size() > 0) {
						if (!isCursorSaved()) {
							moveOriginToCursor();
						} else {
							computeDelta();
							int[] temp = (int[]) moveQueue.elementAt(i);
							int xx = (int) (temp[0]);
							int yy = (int) (temp[1]);
							itemSprites[i].setPosition(xx + cameraOffsetX, yy
									+ cameraOffsetY);
						}
					}
					itemSprites[i].update(GameCanvas.frameTime);
				}
			}
			// Needs at least three sprites, with the first three non-null.
			if (itemSprites[0].isFinished() && itemSprites[1].isFinished() && itemSprites[2].isFinished()) {
				resetCursor2();
			}
		}
		if (actorSprite != null && muted)
		{
			actorSprite.update(GameCanvas.frameTime);
		}
		if (aimBall != null) {
			aimBall.update(GameCanvas.frameTime);
		}
		if (dragSprite != null) {
			dragSprite.update(GameCanvas.frameTime);
		}
		updateOverlayEntries(1);
	}

	// Picks count consecutive slot indices from the left or right group, ascending (order 0) or descending (order 1).
	public static int[] pickSlotIndices(int count, int order, boolean left) {
		// Indices come out consecutive and offset by the group's start in slots: left slots occupy
		// 0..leftSlotCount-1 and right slots follow, matching createSlots. For example, with 6
		// left slots, count 3 and order 0, a random start of 2 gives {2,3,4} on the left and
		// {8,9,10} on the right. An order other than 0 or 1 returns all zeros; a count of 0
		// returns an empty array.
		int[] indices = new int[count];
		int range;
		int base;
		if (left) {
			range = leftSlotCount;
			base = 0;
		} else {
			range = rightSlotCount;
			base = leftSlotCount;
		}
		if (order == 0) {
			int maxStart = range - count + 1;
			// A negative upper bound is replaced by 1 so random always gets a non-negative range
			// when count exceeds the group size.
			int index = GameCanvas.randomInt(0, maxStart < 0 ? 1 : maxStart);
			for (int i = 0; i < count; i++) {
				indices[i] = index + base;
				index++;
			}
		} else if (order == 1) {
			// The start is drawn from at least count-1 so the descending run does not go below the
			// group's first index. For example, a start of 4 with count 3 gives {4,3,2} plus base.
			int index = GameCanvas.randomInt(count - 1, range);
			for (int i = 0; i < count; i++) {
				indices[i] = index + base;
				index--;
			}
		}
		return indices;
	}

	public static void clearSlotData() {
		// After this, tapEffects is null, so initTapEffects must run again before updateHits,
		// updateSlots, updateSlotAnimations or drawTapEffects.
		slotOrder = null;
		leftSlots = null;
		leftSlotCount = 0;
		rightSlots = null;
		rightSlotCount = 0;
		slots = null;
		tapEffects = null;
		hitIndicator = null;
		overlays = null;
		slotStartXs = null;
		slotStartYs = null;
		slotEndXs = null;
		slotEndYs = null;
		slotRates = null;
		slotDelays = null;
		slotKinds = null;
		slotFlags = null;
		pickedIndex = -1;
		bonusPoints = 0;
	}

	public static void updateRoundTimer() {
		// roundElapsed is clamped to roundTime. The time-up branch runs on the next frame, so
		// the HUD shows 0 seconds for one frame before the loss.
		if (roundElapsed < roundTime) {
			roundElapsed += GameCanvas.frameTime;
			if (roundElapsed >= roundTime) {
				roundElapsed = roundTime;
			}
		} else {
			inGame2 = false;
			// resultDelay is counted down in milliseconds by updateRoundResult before the loss
			// menu reacts.
			resultDelay = 2000;
			setMenuMode(10);
			playMusic(0);
			playSound(7);
		}
	}

	public static void resetRound() {
		// A duration of 0 would make the very first updateRoundTimer call end the round as lost.
		if (roundTime <= 0) {
			roundTime = 1;
		}
		hitCount = 0;
		// Input and scoring check roundElapsed > 0, so touches are ignored until the first timer
		// tick.
		roundElapsed = 0;
		hitPending = false;
		awaitingHit = true;
		resetTapEffects();
		lastTargetIndex = -1;
		targetLocked = false;
		lastHitIndex = -1;
		hitStreak = 0;
		streakTimer = 0;
		streakBonus = 0;
		pendingCol = -1;
		pendingRow = -1;
		pendingTimer = 0;
		pendingScore = 0;
		pendingActive = false;
		pendingCount = 0;
	}

	public static boolean isRoundCleared() {
		return hitCount >= bonusStep;
	}

	public static void drawRoundHud() {
		drawSprite(9, 0);
		if (actionCount <= 3) {
			setTile(9, 3, 7, 39);
			drawCellOffset(GameCanvas.graphics, 9, 3, false, 0, 0);
		} else if (actionCount <= 6) {
			setTile(9, 3, 7, 40);
			drawCellOffset(GameCanvas.graphics, 9, 3, false, 0, 0);
		} else if (actionCount <= 9) {
			setTile(9, 3, 7, 41);
			drawCellOffset(GameCanvas.graphics, 9, 3, false, 0, 0);
		} else {
			setTile(9, 3, 7, 42);
			drawCellOffset(GameCanvas.graphics, 9, 3, false, 0, 0);
		}
		drawSprite(9, 1);
		drawSprite(9, 2);
		String hits = new StringBuffer().append("").append(hitCount).append("/").append(bonusStep).toString();
		// Seconds round up. With 30000 ms and 29001 elapsed, (999 + 999) / 1000 shows 1; only a
		// fully elapsed round shows 0.
		String seconds = Integer.toString((roundTime - roundElapsed + 999) / 1000);
		drawCell(GameCanvas.graphics, 9, 6, isBlinkVisible(menuSelection == 6));
		drawNamedCell(GameCanvas.graphics, hits, 9, 5, false, 0, 0);
		drawNamedCell(GameCanvas.graphics, seconds, 9, 4, false, 0, 0);
	}

	public static void resetTapEffects() {
		// The arrays are allocated on the first pass when slotActive is null; later passes take
		// the else branch. slotSpeeds and slotOffsets are never cleared here.
		for (int i = 0; i < 5; i++) {
			if (slotActive == null) {
				slotActive = new boolean[5];
				slotTimer = new int[5];
				slotOwner = new int[5];
				slotSpeeds = new int[5];
				slotOffsets = new int[5];
				slotActive[i] = false;
				slotTimer[i] = 0;
				slotOwner[i] = 0;
			} else {
				slotActive[i] = false;
				slotTimer[i] = 0;
				slotOwner[i] = 0;
			}
		}
	}

	public static void updateHits() {
		for (int i = 0; i < 5; i++) {
			if (tapEffects[i].getAnimation() != -1 && tapEffects[i].isFinished()) {
				tapEffects[i].setAnim(-1, -1);
			}
		}
		if (missMarkVisible) {
			// The miss mark rises 80 pixels per second in integer steps. A 33 ms frame moves it 2
			// pixels (2640 / 1000).
			missMarkY -= GameCanvas.frameTime * 80 / 1000;
			if (missMarkY <= 0) {
				missMarkVisible = false;
			}
		}
		// A hit is scored one frame after handleRoundInput records it, using the hitSlotIndex
		// chosen there.
		if (hitPending) {
			hitPending = false;
			slots[hitSlotIndex].setCountdownB(0);
			slots[hitSlotIndex].hit();
			if (roundElapsed > 0) {
				int points;
				if (slots[hitSlotIndex].getDifficulty() == 0) {
					points = bonusAmount;
				} else if (slots[hitSlotIndex].getDifficulty() == 1) {
					points = dropRate;
					vibrate(400);
				} else {
					points = 0;
				}
				addPoints(points);
				hitCount++;
				if (isRoundCleared()) {
					inGame2 = true;
					playMusic(0);
					playSound(13);
					computeRating();
					onRoundWon();
				}
				// Every active tap effect with a positive position gets a popup, not only the
				// newest one. Each popup is drawn 60 pixels below its effect.
				for (int i = 0; i < 5; i++) {
					if (tapEffects[i].getAnimation() != -1 && tapEffects[i].posX > 0 && tapEffects[i].posY > 0) {
						storeSlot(points, tapEffects[i].posX, tapEffects[i].posY + 60 + 0, i);
					}
				}
			}
		}
	}

	public static void handleRoundInput() {
		handlePauseButton();
		// The pause button is handled first, and slot taps under it are ignored so the same press
		// is not counted as a hit or miss.
		if (!hitPending && roundElapsed > 0 && !isObjectOnScreen(9, 6)) {
			int touched = findTouchedSlot();
			if (touched >= 0 && GameCanvas.isPointerReleased()) {
				missMarkVisible = false;
				hitSlotIndex = touched;
				if (slots[hitSlotIndex].getDifficulty() == 0) {
					playSound(42);
				} else if (slots[hitSlotIndex].getDifficulty() == 1) {
					playSound(41);
				}
				int[] bounds = slots[touched].getSpriteBounds();
				int x = GameCanvas.pointerX;
				int y = GameCanvas.pointerY;
				// A hit must be strictly inside the slot's left, top and right edges and above a
				// bottom margin: 26 pixels for style 100, 9 otherwise.
				int bottomMargin = slots[touched].scalePercent == 100 ? 26 : 9;
				if (GameCanvas.pointerX > bounds[0] && GameCanvas.pointerX < bounds[2] && GameCanvas.pointerY > bounds[1] && GameCanvas.pointerY <= bounds[3] - bottomMargin) {
					hitPending = true;
					awaitingHit = false;
					// Only the first idle effect of the five is used. When all five are busy, the
					// hit still counts but shows no effect.
					for (int i = 0; i < 5; i++) {
						if (tapEffects[i].getAnimation() == -1) {
							tapEffects[i].setAnim(0, 1);
							tapEffects[i].setFrame(GameCanvas.randomInt(0, 3));
							tapEffects[i].setPosition(x, y);
							break;
						}
					}
					hitIndicator.setAnim(4, 1);
					slots[touched].setCountdownB(2000);
					// Returning here skips the miss handling below.
					return;
				}
				// A press on the slot's bottom margin only shows the miss mark. registerMiss and
				// the miss sound happen only for presses outside every active slot.
				hitPending = false;
				missMarkVisible = true;
				missMarkX = GameCanvas.pointerX;
				missMarkY = GameCanvas.pointerY;
			} else if (GameCanvas.isPointerReleased()) {
				missMarkVisible = true;
				missMarkX = GameCanvas.pointerX;
				missMarkY = GameCanvas.pointerY;
				// missMarkX is kept at least 75 pixels left of the screen's right edge.
				if (missMarkX > LayoutTables.centerX - 75) {
					missMarkX = LayoutTables.centerX - 75;
				}
				registerMiss();
				playSound(34);
			}
		}
	}

	public static int findTouchedSlot() {
		if (GameCanvas.isPointerReleased()) {
			// The first active slot containing the pointer wins, so left slots take precedence
			// where bounds overlap.
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null && slots[i].isWaiting() && slots[i].containsPoint(GameCanvas.pointerX, GameCanvas.pointerY)) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}

	public static void updateRoundResult() {
		if (!inGame2) {
			if (resultDelay <= 0) {
				if (!isTimerRunning()) {
					advanceFrames(11);
					// autoContinue behaves like choosing item 2 without a touch.
					if (autoContinue) {
						playSound(15);
						menuSelection = 2;
						startShortTimer();
					} else {
						menuSelection = -1;
						menuSelection = findLastVisible(14, 1, 2);
						if (menuSelection != -1 && GameCanvas.isPointerReleased()) {
							playSound(15);
							startShortTimer();
						}
					}
				} else {
					tickContinueTimer();
					if (isTimerStopped()) {
						if (menuSelection == 1) {
							menuSelection = -1;
							enterStateFlags(11, true, true);
						} else if (menuSelection == 2) {
							menuSelection = -1;
							if (isDemo) {
								setMenuEntryMode(4);
								enterStateFlags(5, true, true);
							} else if (fromLevelSelect) {
								setMenuEntryMode(2);
								enterStateFlags(5, true, true);
							} else {
								applyUpgrade(false);
								enterStateFlags(8, true, true);
							}
						}
						stopTimer();
					}
				}
			} else {
				resultDelay -= GameCanvas.frameTime;
			}
		} else if (isDemo) {
			countUpScore(bonusCol);
			if (isCountUpDone()) {
				if (GameCanvas.isPointerReleased()) {
					playSound(15);
					if (actionCount != 10 && !fitsLevel(selectedMode, actionCount) && fieldPos <= shotLimit) {
						setMenuMode(13);
					} else {
						setMenuEntryMode(4);
						enterStateFlags(5, true, true);
					}
				}
			} else if (GameCanvas.isTouched(3)) {
				// Adding 10000 to bonusCount5 pushes it past any limit, skipping the count-up.
				bonusCount5 += 10000;
			}
		} else {
			animateObject(15, 69);
			animateObject(15, 70);
			animateObject(15, 71);
			int limit = getCell(15, 65, 12);
			if (updateStageTimer()) {
				if (countSoundPending && bonusCount5 > limit) {
					playSound(14);
					countSoundPending = false;
				}
				int timer = bonusCount5;
				// Leaving the result state waits until bonusCount5 is more than 10 past the limit
				// at which the count sound plays.
				limit += 10;
				if (timer > limit) {
					initBossIntro();
					chooseY = 0;
					baseCell = 100;
					setMenuMode(8);
					bonusCount5 = 0;
				}
			} else {
				// This re-arms the count sound so it plays once each time the result animation
				// finishes.
				countSoundPending = true;
			}
		}
	}

	public static void updateClearResult() {
		updateResultScreen();
		if (bonusCount5 > getCell(15, 68, 12)) {
			animateObject(15, 62);
			if (GameCanvas.isPointerReleased()) {
				if (fromLevelSelect) {
					playSound(15);
					setMenuEntryMode(2);
					enterStateFlags(5, true, true);
				} else if (firstClearPending) {
					firstClearPending = false;
					clearSlots2();
					showMessage(1053);
					setMenuMode(12);
					playSound(14);
				} else {
					playSound(15);
					enterStateFlags(8, true, true);
				}
			}
		} else if (GameCanvas.isTouched(3)) {
			bonusCount5 += 10000;
		}
	}

	public static void updateSlotFrames() {
		if (slots != null) {
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null) {
					slots[i].tickState(GameCanvas.frameTime);
				}
			}
		}
		for (int i = 0; i < 5; i++) {
			if (tapEffects[i].getAnimation() != -1) {
				tapEffects[i].update(GameCanvas.frameTime);
			}
		}
		if (hitIndicator != null) {
			hitIndicator.update(GameCanvas.frameTime);
		}
	}

	public static void updateSlotAnimations() {
		if (slots != null) {
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null) {
					slots[i].drawSprites(GameCanvas.frameTime);
				}
			}
		}
		for (int i = 0; i < 5; i++) {
			if (tapEffects[i].getAnimation() != -1) {
				updateItemTimer(i);
			} else {
				slotActive[i] = false;
				slotTimer[i] = 0;
				slotOwner[i] = 0;
			}
		}
	}

	public static void drawTapEffects() {
		for (int i = 0; i < 5; i++) {
			if (tapEffects[i].getAnimation() != -1) {
				tapEffects[i].draw();
			}
		}
	}

	public static void initTapEffects() {
		tapEffects = new Sprite2[5];
		for (int i = 0; i < 5; i++) {
			tapEffects[i] = new Sprite2(sprites2[5], 0, 0);
			tapEffects[i].setAnim(-1, -1);
		}
		missMarkVisible = false;
		hitIndicator = new Sprite2(sprites2[5], 0, 0);
		hitIndicator.setAnim(4, 1);
		hitIndicator.setPosition(getCell(9, 8, 2), getCell(9, 8, 3));
	}

	public static void drawSlots() {
		if (slots != null) {
			for (int i = 0; i < leftSlotCount; i++) {
				if (slots[i] != null && slots[i].getState() != 0) {
					int[] bounds = slots[i].getSpriteBounds();
					// Bounds are widened by one pixel on each side before being used as the
					// overlay clip.
					bounds[0]--;
					bounds[1]--;
					bounds[2]++;
					bounds[3]++;
					if (bounds != null) {
						slots[i].drawScaled();
						GameCanvas.setClip(bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
						// Left slots clip overlays of type 1 and right slots clip type 2. The clip
						// is restored to the full canvas after each slot.
						for (int j = 0; j < overlays.length; j++) {
							if (overlays[j] != null && overlays[j].getType() == 1) {
								int[] rect = overlays[j].getSpriteBounds();
								if (rect != null && rectsOverlap(rect, bounds)) {
									overlays[j].drawScaled();
								}
							}
						}
						GameCanvas.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
					}
				}
			}
			for (int i = leftSlotCount; i < leftSlotCount + rightSlotCount; i++) {
				if (slots[i] != null && slots[i].getState() != 0) {
					int[] bounds = slots[i].getSpriteBounds();
					bounds[0]--;
					bounds[1]--;
					bounds[2]++;
					bounds[3]++;
					if (bounds != null) {
						slots[i].drawScaled();
						GameCanvas.setClip(bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
						for (int j = 0; j < overlays.length; j++) {
							if (overlays[j] != null && overlays[j].getType() == 2) {
								int[] rect = overlays[j].getSpriteBounds();
								if (rect != null && rectsOverlap(rect, bounds)) {
									overlays[j].drawScaled();
								}
							}
						}
						GameCanvas.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
					}
				}
			}
		}
	}

	public static void createSlots() {
		// The left slots fill the first indices and the right slots follow. pickSlotIndices and
		// drawSlots rely on this order. Column 2 of the slot data is not read.
		slots = new GameObject[leftSlotCount + rightSlotCount];
		int i = 0;
		int slot = 0;
		while (i < leftSlotCount) {
			GameObject obj = new GameObject();
			obj.place(leftSlots[i][0], leftSlots[i][1], 3, leftSlots[i][3]);
			obj.initPopup();
			slots[slot] = obj;
			i++;
			slot++;
		}
		int j = 0;
		while (j < rightSlotCount) {
			GameObject obj = new GameObject();
			obj.place(rightSlots[j][0], rightSlots[j][1], 4, rightSlots[j][3]);
			obj.initPopup();
			slots[slot] = obj;
			j++;
			slot++;
		}
	}

	public static int rollSlotKind() {
		// The first target of a round, while hitCount is 0, is always kind 0. Later ones are kind
		// 1 about specialChance times in 100.
		return hitCount == 0 ? 0 : GameCanvas.randomInt(0, 100) < specialChance ? 1 : 0;
	}

	// While a shake runs, shakeX/Y jitter by a pixel until shakeTimer runs out.
	public static void updateShake(int dt) {
		if (shaking) {
			shakeTimer -= dt;
			if (shakeTimer <= 0) {
				resetShake();
			} else {
				shakeX = GameCanvas.randomInt(-1, 1);
				shakeY = GameCanvas.randomInt(-1, 1);
			}
		}
	}

	public static void resetShake() {
		resetTranslation();
		shaking = false;
		shakeTimer = 0;
		shakeX = 0;
		shakeY = 0;
	}

	public static void applyShake() {
		// The translation is returned to the origin first so shake offsets do not build up from
		// frame to frame.
		resetTranslation();
		GameCanvas.translate(shakeX, shakeY);
	}

	public static void resetTranslation() {
		GameCanvas.translate(-GameCanvas.getTranslateX(), -GameCanvas.getTranslateY());
	}

	public static boolean areEffectsFinished() {
		boolean finished = true;
		// frontEffects and backEffects are indexed together and must have the same length;
		// initEffects makes both 10.
		for (int i = 0; i < frontEffects.length; i++) {
			if (frontEffects[i] != null && frontEffects[i].getAnimation() >= 0 && !frontEffects[i].isFinished()) {
				finished = false;
				break;
			}
			if (backEffects[i] != null && backEffects[i].getAnimation() >= 0 && !backEffects[i].isFinished()) {
				finished = false;
				break;
			}
		}
		return finished;
	}

	public static void initEffects() {
		effectCount = 0;
		frontEffects = new Sprite2[10];
		backEffects = new Sprite2[10];
	}

	public static void clearEffects() {
		int i = 0;
		effectCount = 0;
		for (; i < frontEffects.length; i++) {
			frontEffects[i] = null;
			backEffects[i] = null;
		}
	}

	public static void updateEffects() {
		for (int i = 0; i < frontEffects.length; i++) {
			if (frontEffects[i] != null && frontEffects[i].getAnimation() >= 0) {
				frontEffects[i].update(GameCanvas.frameTime);
				if (frontEffects[i].isFinished()) {
					// A finished effect keeps its array slot but is set to animation -1, so it is
					// no longer updated or painted.
					frontEffects[i].setAnim(-1, 1);
				}
			}
			if (backEffects[i] != null && backEffects[i].getAnimation() >= 0) {
				backEffects[i].update(GameCanvas.frameTime);
				if (backEffects[i].isFinished()) {
					backEffects[i].setAnim(-1, 1);
				}
			}
		}
	}

	public static void drawEffects() {
		// Back effects are painted first so front effects appear on top.
		for (int i = 0; i < backEffects.length; i++) {
			if (backEffects[i] != null && backEffects[i].getAnimation() >= 0) {
				backEffects[i].draw();
			}
		}
		for (int i = 0; i < frontEffects.length; i++) {
			if (frontEffects[i] != null && frontEffects[i].getAnimation() >= 0) {
				frontEffects[i].draw();
			}
		}
	}

	// While hurt (animations 8 and 9) the player blinks.
	private static void drawPlayerBlinking() {
		if (playerSprite != null && !playerVanishing) {
			int animation = playerSprite.getAnimation();
			if (menuBlinkTimer > 0 && (animation == 9 || animation == 8)) {
				menuBlinkTimer--;
				// menuBlinkTimer drops once per draw, and the sprite is painted only when menuBlinkTimer %
				// 5 is 3 or 4, which is two frames in five.
				if (menuBlinkTimer % 5 > 2) {
					playerSprite.draw();
				}
			} else {
				playerSprite.draw();
			}
		}
	}

	private static void drawPlayerVanish() {
		if (playerVanishing) {
			if (menuBlinkTimer > 10) {
				menuBlinkTimer--;
				GameCanvas.beginEffect(13);
				// The effect parameter grows as menuBlinkTimer falls: 100 at 20 and 280 at 11.
				GameCanvas.setEffectParam(13, 1, (20 - menuBlinkTimer) * 20 + 100);
				sprites2[6].paintFrame(GameCanvas.graphics, 34, playerSprite.posX, playerSprite.posY, 0);
				GameCanvas.endEffect(13);
			} else {
				// The vanish ends once menuBlinkTimer reaches 10. The player is hidden by clearing its
				// animation.
				playerSprite.setAnim(-1, -1);
				menuBlinkTimer = 0;
			}
		}
	}

	public static void drawPuzzleHud() {
		boolean highlighted = false;
		drawCellFull(GameCanvas.graphics, 12, 0, false, false, 0, 0);
		drawCellFull(GameCanvas.graphics, 12, 1, false, false, 0, 0);
		String moves = String.valueOf(new StringBuffer().append(matchCount).append("/").append(targetCount).toString());
		drawNamedCell(GameCanvas.graphics, moves, 12, 2, false, 0, 0);
		if (tutorialStep == 0) {
			drawCell(GameCanvas.graphics, 12, 6, isBlinkVisible(chosenAction == 6));
		}
		switch (chosenAction) {
			// Items 369, 370, 372 and 376 map to values 4, 1, 2 and 3; any other selection maps to
			// 0.
			case 369:
				setTile(12, 12, 7, 4);
				break;
			case 370:
				setTile(12, 12, 7, 1);
				break;
			case 372:
				setTile(12, 12, 7, 2);
				break;
			case 376:
				setTile(12, 12, 7, 3);
				break;
			default:
				setTile(12, 12, 7, 0);
				break;
		}
		if (tutorialStep == 0) {
			drawCellFull(GameCanvas.graphics, 12, 12, false, false, 0, 0);
		}
		drawCell(GameCanvas.graphics, 6, 18, isBlinkVisible(chosenAction == 18 ? true : highlighted));
	}

	public static void releasePuzzle() {
		setInputMode(0);
		clearSlots2();
		pickedIndex = -1;
		grid = null;
		pathList = null;
		cursorAnim = null;
		playerSprite = null;
		targetSprite = null;
		goalSprite = null;
		// pendingMoves and activeObjects are set to null below, so a second call without
		// rebuilding them throws NullPointerException.
		pendingMoves.removeAllElements();
		pendingMoves = null;
		activeObjects.removeAllElements();
		activeObjects = null;
		moveCount = 0;
		clearSlotData();
		resetInput();
		resetCamera();
	}

	// Cells are 75 pixels wide; the grid starts two rows down.
	public static void finishDrag() {
		// The target y (gridSize) must be at least 150 so the grid row is not negative. For example,
		// a target of x 160 (endY) and y 180 gives column 2 and grid row 0.
		int column = endY / 75;
		int row = gridSize / 75;
		if (cellGrid[column][row - 2].flagJ) {
			cellGrid[column][row - 2].flagJ = false;
		}
		dropAt(column, row);
		animationPlaying = false;
		dragX = endY;
		dragY = gridSize;
		if (actionCount > 5) {
			clearAdjacentMarks(column, row);
		}
		moveFromX = 0;
		endX = 0;
		endY = 0;
		gridSize = 0;
		dragElapsed = 0;
		// The path is walked from its end: each call animates from cell pathDepth to
		// pathDepth-1, and the +2 turns grid rows into screen rows. When the path is blocked or
		// cancelled, pathDepth stays above 0 and finishMove is not called.
		if (pathDepth > 1 && !cancelled && !gridLocked && correctCount > 0 && loadedCount > 0) {
			pathDepth--;
			moveCursor(wrapColumn(freeSlots[pathDepth]), divideByColumns(freeSlots[pathDepth]) + 2, wrapColumn(freeSlots[pathDepth - 1]), divideByColumns(freeSlots[pathDepth - 1]) + 2);
		} else if (pathDepth == 1) {
			pathDepth--;
		}
		if (pathDepth == 0) {
			followingPath = false;
			finishMove(bonusTimer3);
		}
	}

	public static void onRoundWon() {
		if (isDemo) {
			// A score above computeRating's limit (70) opens the mode's next level (level 10 has
			// none).
			if (actionCount == 10 || fieldPos > shotLimit) {
				advanceLevelProgress(selectedMode, bonusCol);
			}
			copyFrames(18);
			int rank = insertRecord(bonusCol, roundElapsed, bonusPoints, fieldPos);
			rankIndex = -1;
			rankItem = -1;
			// Ranks 0 to 5 select items rank+125, moved to item 93's position, and enable items at
			// rank+96, +110, +118 and +103.
			if (rank >= 0 && rank < 6) {
				rankIndex = rank;
				rankItem = rank + 125;
				short x = getCell(18, 93, 2);
				short y = getCell(18, 93, 3);
				setTile(18, rankItem, 2, x);
				setTile(18, rankItem, 3, y);
				setElementFont(18, rank + 96, 5);
				setElementFont(18, rank + 110, 5);
				setElementFont(18, rank + 118, 5);
				rank += 103;
				setElementFont(18, rank, 5);
			}
			saveGame();
		} else if (!fromLevelSelect) {
			collected[cursorRow][cursorCol2] = true;
			applyUpgrade(true);
			if (!buttonEnabled[0]) {
				buttonEnabled[0] = true;
				buttonVisible[0] = true;
				firstClearPending = true;
			}
			saveGame();
		}
		// The current frame is dimmed before entering state 7 so the result screen is drawn over
		// it.
		dimScreen();
		setMenuMode(7);
	}

	// Covers the screen buffer with translucent black (0xBB000000).
	public static void dimScreen() {
		Graphics g = Sprite2.getLayerImage(0).getGraphics();
		int height = Sprite2.getLayerHeight(0);
		drawTiledBackground(g, 0, 0, Sprite2.getLayerWidth(0), height, -1157627904);
	}

	public static void handlePauseButton() {
		if (!isTimerRunning()) {
			menuSelection = -1;
			// A held or pressed pointer on item 9,6 only highlights it; the transition starts only
			// on a press.
			if ((!GameCanvas.isPointerDown() && !GameCanvas.isPointerReleased() ? 0 : 1) != 0 && isObjectVisible(9, 6)) {
				menuSelection = 6;
			}
			if (menuSelection != -1 && GameCanvas.isPointerReleased()) {
				startShortTimer();
				playSound(15);
			}
		} else {
			tickContinueTimer();
			if (isTimerStopped()) {
				// The pause takes effect only after the transition finishes.
				stopTimer();
				switch (menuSelection) {
					case 6:
						showPauseScreen();
						setPaused(true);
						break;
					default:
						break;
				}
				menuSelection = -1;
			}
		}
	}

	public static void updateSelection() {
		int x1, y1, x2, y2;
		x1 = playerPosition[0] + player.getX();
		y1 = playerPosition[1] + player.getY();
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
			player.setY(lastUnits);
			isBlinking = false;
		}
		switch (player.getState()) {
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
					player.setAnimState(5);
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
					player.updateFly();
				}
			}
			break;

		case 6:
			if (ai[2] > 0) {
				selectPrevMatch(ai1, 2);
				dispatchCommand((byte) 2, ai1[0], ai1[1]);
				player.updateFly();
			}
			break;

		// Mode 9 drops to state 5 as soon as the tile under the player's origin is no longer
		// action 2.
		case 9:
			if (getTileAt(player.getX() / homeX,
					player.getY() / homeY) != 2)
				player.setAnimState(5);
			if (ai[0] > 0)
				dispatchCommand((byte) 0, ai1[0], ai1[1]);
			break;
		}
		// The box is stored after the switch, so the next call compares against this frame's
		// position and not the one the mode logic may have moved to.
		lastX = playerPosition[0] + player.getX();
		lastUnits = playerPosition[1] + player.getY();
		selectionRight = lastX + playerPosition[2];
		selectionBottom = lastUnits + playerPosition[3];
	}

	public static void centerCamera2() {
		if (cutsceneKind != 3 && cutsceneKind != 7 && cutsceneKind != 4
				&& cutsceneKind != 8) {
			int newCamY;
			int y = player.getY();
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
			setViewOrigin(player.getX() - lanePosition, newCamY);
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
		myBox[0] = playerPosition[0] + player.getX();
		myBox[1] = ychange + (playerPosition[1] + player.getY());
		myBox[2] = myBox[0] + playerPosition[2] + wchange;
		myBox[3] = myBox[1] + playerPosition[3];

		if (obstacleBoxes != null) {
			int k;
			for (k = 0; k < obstacleCount; k++) {
				otherBox[0] = obstacleBoxes[k][0];
				otherBox[1] = obstacleBoxes[k][1];
				otherBox[2] = obstacleBoxes[k][0] + obstacleBoxes[k][2];
				otherBox[3] = obstacleBoxes[k][1] + obstacleBoxes[k][3];
				if (obstacleBoxes[k] != null && rectsOverlap(myBox, otherBox))
					break;
			}
			// An obstacle hit is credited to the first animating type-5 actor whose 10x10 box
			// overlaps that obstacle. That actor stops animating.
			if (k < obstacleCount) {
				int snakeBox[] = new int[4];
				for (int i = 0; i < actorPool.length; i++) {
					if (actorPool[i] != null && actorPool[i].type == 5
							&& actorPool[i].visible) {
						snakeBox[0] = actorPool[i].posX;
						snakeBox[1] = actorPool[i].posY;
						snakeBox[2] = snakeBox[0] + 10;
						snakeBox[3] = snakeBox[1] + 10;
						if (rectsOverlap(otherBox, snakeBox)) {
							actorPool[i].visible = false;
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
						&& actorPool[i].visible 
						&& actorPool[i].flyX == 0
						&& actorPool[i].flyY == 0) {
					monsterBox[0] = actorPool[i].posX ;
					monsterBox[1] = actorPool[i].posY ;
					monsterBox[2] = actorPool[i].posX + mw ;
					monsterBox[3] = actorPool[i].posY + mh ;
					if (rectsOverlap(myBox, monsterBox))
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
			drawCell(GameCanvas.graphics, 14, 1,
					isBlinkVisible(menuChoice == 1));
			drawCell(GameCanvas.graphics, 14, 2,
					isBlinkVisible(menuChoice == 2));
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

			drawScoreRecords(bonusCol);

			if ((GameCanvas.frameCounter & 0x200) != 0)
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
		GameCanvas.setClip(0, 0, LayoutTables.centerX, LayoutTables.centerY);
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
		drawText(GameCanvas.graphics, s, 15, 49);

		drawSprite(15, 61);
		drawFrame(15, 50);
		s = new StringBuffer().append(buttonState).append("/")
				.append(spawnIndex).toString();
		drawText(GameCanvas.graphics, s, 15, 51);

		drawFrame(15, 58);
		s = Integer.toString(fieldPos);
		drawText(GameCanvas.graphics, s, 15, 59);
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
					if (menuChoice != -1 && GameCanvas.isPointerReleased()) {
						playSound(15);
						startShortTimer();
					}
				}
			} else {
				tickContinueTimer();
				if (isTimerStopped()) {
					if (menuChoice == 1) {
						menuChoice = -1;
						enterStateFlags(13, true, true);
					} else if (menuChoice == 2) {
						menuChoice = -1;
						if (isDemo) {
							setMenuEntryMode(4);
							enterStateFlags(5,true, true);
						} else if (fromLevelSelect) {
							setMenuEntryMode(2);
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
				highlightScoreRecord(bonusCol);
				if (isTimeUp()) {
					if (GameCanvas.isPointerReleased()) {
						playSound(15);
						setMenuEntryMode(4);
						enterStateFlags(5, true, true);
					}
				} else if (isTouched(3))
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
		if (GameCanvas.isPointerReleased()) {
			if (isTimeUp()) {
				GameObject.bounceSpeed = 0;
				playSound(15);
				if (fromLevelSelect) {
					setMenuEntryMode(2);
					enterStateFlags(5, true, true);
				} else {
					if (hasShield){
						if (firstClear) {
							firstClear = false;
							showMessage(1053);
							setScreenState(6);
							playSound(14);
							clearSlots2();
						} else
							enterStateFlags(8, true, true);
					}
				}

			} else if (isTouched(3))
				bonusCount5 += 10000;
		}
	}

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
		drawTiledBackground(Sprite2.getLayerImage(0).getGraphics(), 0, 0,
				Sprite2.getLayerWidth(0) + 30, Sprite2.getLayerHeight(0),
				0xbb000000);

	} 

	public static void updateType2Sprites() {
		for (int i = 0; i < actorPool.length; i++)
			if (actorPool[i] != null
					&& actorPool[i].type == 2
					&& actorPool[i].isInFrame())
				actorPool[i].drawEffect();
	}

	public static void updateOtherSprites() {
		for (int i = 0; i < actorPool.length; i++)
			if (actorPool[i] != null && actorPool[i].flyX != 0
					&& actorPool[i].flyY != 0
					&& (actorPool[i].type != 5 || actorPool[i].type != 6))
				actorPool[i].drawEffect();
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
		if ( altCounts[categoryId]> 0) {
			for (int i = 0; i < altCounts[categoryId]; i++) {
				if ( altScores[categoryId][i]< value) {
					iInsertPosition = i;
					break;
				}
			}
			if (iInsertPosition < 0)
				iInsertPosition =  altCounts[categoryId];
		} else {
			iInsertPosition = 0;
		}
		if (iInsertPosition >= 0 && iInsertPosition <= 5) {
			for (int i = 5; i > iInsertPosition; i--) {
				altIds[categoryId][i] = altIds[categoryId][i - 1];
				altAmounts[categoryId][i] = altAmounts[categoryId][i - 1];
				altExtras[categoryId][i] = altExtras[categoryId][i - 1];
				 altScores[categoryId][i]= altScores[categoryId][i - 1];
			}
			altIds[categoryId][iInsertPosition] = entryId;
			altAmounts[categoryId][iInsertPosition] = rankId;
			altExtras[categoryId][iInsertPosition] = type;
			 altScores[categoryId][iInsertPosition]= value;
			if ( altCounts[categoryId]< 6)
				 altCounts[categoryId]++;
		}
		return iInsertPosition;

	}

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
			// Kind 0 speeds up by 10% per earlier call, for example flagStates 3 gives 130%. A
			// negative percentage is clamped to 1%, not to zero.
			int speedPercent = flagStates[typeIndex] * 10 + 100;
			iSpeed = iSpeed * (speedPercent < 0 ? 1 : speedPercent) / 100;
		}
		if (iEnemyEnd > iEnemyCount)
			flagStates[typeIndex]++;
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
					int incX = GameCanvas.cos(GameCanvas.degreesToAngle(angle)) * 10 << 14 - GameConfig.fixedShift;
					int incY = GameCanvas.sin(GameCanvas.degreesToAngle(angle)) * 10 << 14 - GameConfig.fixedShift;
					px = flagTable[typeIndex][0] + incX;
					py = flagTable[typeIndex][1] + incY;
					if (incX != 0 || incY != 0)
						angle = GameCanvas.toDegrees(GameCanvas.atan2(incX, incY));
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
				enemyInfo[2] = (GameCanvas.cos(GameCanvas.degreesToAngle(angle))
						* speed << 14 - GameConfig.fixedShift)
						/ 1000;
				enemyInfo[3] = (GameCanvas.sin(GameCanvas.degreesToAngle(angle))
						* speed << 14 - GameConfig.fixedShift)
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
				if (flagTargets[typeIndex] >= 0) {
					// The enemy's timer is copied into the layout object's column 3, so the object
					// lasts as long as the enemy.
					int objectIndex = layoutEntry(px, py, flagTargets[typeIndex], false);
					itemStates[iEnemyCount] = objectIndex;
					if (objectIndex >= 0)
						flagTable[objectIndex][3] = enemyInfo[6];
				}

				if (--baseMissiles <= 0)
					return;
			}
		}
	}

	public static void drawMarker(GameObject sprite) {
		if (sprite != null)
			enqueueDraw(sprites2[4], 25, sprite.posX, sprite.posY);
	}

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
                dialogDx = (((LayoutTables.centerX >> 1) - getCell(6, r[carouselIndex - 1], 2)) * carouselTime) / 300;
                dialogDy = (((LayoutTables.centerY >> 1) - getCell(6, r[carouselIndex - 1], 3)) * carouselTime) / 300;
                drawCellOffset(GameCanvas.graphics, 6, r[carouselIndex - 1], false, dialogDx, dialogDy);
            } else {
                short cellX = getCell(6, r[carouselIndex - 1], 2);
                short cellY = getCell(6, r[carouselIndex - 1], 3);
                barSprite.setPosition(cellX + dialogDx, cellY + dialogDy);
                barSprite.draw();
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
        // Once all entries are done, carouselDelay counts down once per frame, not per millisecond,
        // before screen 17 is set.
        if (carouselIndex <= 0) {
            if (carouselDelay > 0) {
                carouselDelay--;
            } else {
                setScreen(17);
                carouselTime = 0;
            }
        }
    }

    public static void tryActivateTile(int v) {
            setLevelStars(cursorRow, cursorCol2, v);
    }

    public static void onTileEntered() {
        updateSlots();
        setFrameForTheme(levelResult);
        // Random plays (quickPlay) neither mark the cell visited nor apply the upgrade or markExit.
        if (!quickPlay) {
            visited[cursorRow][cursorCol2] = true;
        }
        if (!quickPlay) {
            applyUpgrade(true);
            markExit();
        }
    }

    /**
     * Type and count come from row cursorRow + 163 of table 8, at column 5 + action*2 and the one
     * after; action 2 reads columns 9 and 10. Nothing happens when the count is below 1.
     */
    public static void runTileAction(int action) {
        // A level picked here is a story play, whatever the last game was (a random play and the mini-game list's find
        // scene end on this screen too).
        quickPlay = false;
        fromLevelSelect = false;
        int a = cursorRow + 163;
        short a2 = getCell(8, a, 5 + action * 2);
        // actionCount stays global: updateState3 later passes actionCount - 1 to initPlaySession
        // and uses a count of 1 to choose the tutorial start.
        actionCount = getCell(8, a, 5 + action * 2 + 1);
        if (actionCount >= 1) {
            switch (a2) {
                case 1:
                    selectMessage(cursorRow, actionCount);
                    break;
                case 2:
                    enterStateFlags(13, true, true);
                    break;
                case 3:
                    // Type 3 sets defaultBackgroundResource itself, before entering state 11.
                    defaultBackgroundResource = 96;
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
        barSprite.setSheet(sprites2[48]);
        barSprite.setAnim(42, 1);
        barSprite.setPosition(-75, -75);
        // The flash over a found piece on the collection screen (processMenuTasks, drawCountdown).
        hudBar = new Sprite2();
        hudBar.setSheet(sprites2[48]);
        baseCell = 0;
        chooseY = 100;
        if (activeIndex == 9) {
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
        // activeIndex.
        if (introCounter > 750 && introCounter < 1750) {
            animateObject(6, 50);
        } else if (introCounter > 2750) {
            switch (activeIndex) {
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
                resetStageTimer();
                bonusCount5 = 0;
                break;
            case 13:
                stageTimer = 300;
                resetStageTimer();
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
            // The level's three tile layers: layer 2, which paintBackground skips, is the one getTileAt reads.
            barrierIds = LayoutTables.RECT_TABLE[actionCount - 1];
            level_number = 0;
            loadTileMap();
            initActorPool();
            loadLevelData(LayoutTables.INDEX_TABLE[actionCount - 1]);
            initMapLayout();
            initPlaySession(actionCount - 1);
            clampPlayerToCamera();
            initBossScene();
            refreshTouchPoints();
            elapsedTime2 = 0;
            stageScroll = 0;
            // The view starts at the bottom of the level, one screen height above boundY (layer 2's height).
            setViewOrigin(0, boundY - LayoutTables.centerY);
            allocateDrawQueue();
            pressedKey = -1;
            playSound(45);
            // f holds only for a run that is neither demo nor from the mini-game list, on a cell not yet
            // collected.
            boolean f = !isDemo && !fromLevelSelect && !collected[cursorRow][cursorCol2];
            // The tutorial start (state 0) is taken only when actionCount is 1 and f holds. Every
            // other start goes straight to state 1 and marks the cell collected when f holds.
            if ((actionCount != 1 && !fromLevelSelect) || !f) {
                setScreenState(1);
                if (f) {
                    collected[cursorRow][cursorCol2] = true;
                    markExit();
                }
            } else {
                loadTutorialRanges();
                currentOverlay = tutorialTextRanges[0][0];
                checkpoint = 0;
                tutorialSprite = new Sprite2();
                tutorialSprite.setSheet(sprites2[45]);
                tutorialSprite.setAnim(1, -1);
                setScreenState(0);
            }
        } else if (a == 1) {
            // Music 45 is restarted only while play goes on: unpaused, without shield and with
            // lives left.
            if (!isPaused() && !hasShield && livesLeft3 > 0) {
                if (!checkConnection(0)) {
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
                else if(GameCanvas.isKeyPressed(24))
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
                            if (tickIntro()) {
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
                            player.updateJump(30);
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
                        	if(GameCanvas.isPointerReleased())
                        		setScreenState(8);
                            break;
                        case 10:
                        {                            
                        	// A negative bgIndex is clamped to 0 before indexing poTable.
                        	// difficulty3 values 1 to 3 pick rows 0 to 2, and any other value
                        	// moves to state 11.
                        	if(bgIndex < 0)
                        		bgIndex = 0;
                            int i0 = LayoutTables.poTable[0][bgIndex][0];
                            int i1 = LayoutTables.poTable[1][bgIndex][0];
                            int i2 = LayoutTables.poTable[2][bgIndex][0];
                            int j0 = LayoutTables.poTable[0][bgIndex][1];
                            int j1 = LayoutTables.poTable[1][bgIndex][1];
                            int j2 = LayoutTables.poTable[2][bgIndex][1];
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
                    // recordPending is cleared first so the record is applied once. Mini-game-list runs
                    // apply none, demo runs use 1 and all others use 0.
                    if (recordPending) {
                        recordPending = false;
                        if (!fromLevelSelect) {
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
                        drawCell(GameCanvas.graphics, 6, 18, isBlinkVisible(chosenAction == 18));
                        break;
                    case 1:
                        paintBackground();
                        paintOverlays();
                        drawTimerRing();
                        drawProgress(GameCanvas.graphics);
                        drawCell(GameCanvas.graphics, 6, 18, isBlinkVisible(chosenAction == 18));
                        break;
                    case 2:
                        paintBackground();
                        paintOverlays();
                        drawProgress(GameCanvas.graphics);
                        drawBanner2();
                        drawCell(GameCanvas.graphics, 6, 18, isBlinkVisible(chosenAction == 18));
                        break;
                    case 3:
                        paintBackground();
                        paintOverlays();
                        drawProgress(GameCanvas.graphics);
                        resetOverlays();
                        drawCell(GameCanvas.graphics, 6, 18, isBlinkVisible(chosenAction == 18));
                        break;
                    case 4:
                        paintBackground();
                        drawProgress(GameCanvas.graphics);
                        paintActors();
                        drawCell(GameCanvas.graphics, 6, 18, isBlinkVisible(chosenAction == 18));
                        break;
                    case 9:
                        paintBackground();
                        drawCellOffset(GameCanvas.graphics, 11, 8, false, 0, 15);
                        drawText(GameCanvas.graphics, getString(3115), 15, 97);
                        // blink the prompt
                        if ((GameCanvas.frameCounter & 0x200) != 0) {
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
                        int i0 = LayoutTables.poTable[0][bgIndex][0];
                        int i1 = LayoutTables.poTable[1][bgIndex][0];
                        int i2 = LayoutTables.poTable[2][bgIndex][0];
                        int j0 = LayoutTables.poTable[0][bgIndex][1];
                        int j1 = LayoutTables.poTable[1][bgIndex][1];
                        int j2 = LayoutTables.poTable[2][bgIndex][1];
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
            // The run's end (game mode 4) is not carried into the next game.
            gameMode = 0;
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
                	if(GameCanvas.isPointerReleased()){
                		playSound(15);
                    	startShortTimer();
                	}
                }
        	}
        } else {
            tickContinueTimer();
            if (isTimerStopped()) {
                stopTimer();
                // Both choices go back to screen comboCount; only 25 (yes) also spends a hint.
                switch (lastAction) {
                    case 25:
                        setScreen(comboCount);
                        cycleTargetDialog();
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
        speedTable = LayoutTables.phTable;
        distance = 0;
        targetDistance = computeStageLength();
        player.setVelocity(scrollSpeed, 0);
        scrollTable = LayoutTables.piTable;
        GameObject.initScroll(scrollTable, player.getY());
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
            drawCell(GameCanvas.graphics, 7, i, isBlinkVisible(lastAction == i));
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
            if (!c.isAtTarget()) {
                queueIdle = 0;
                c.tickSlotMove();
                break;
            } else if (c.isSlotOffscreen()) {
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
                if (c.isAtTarget()) {
                    c.moveSlotTo(aX, (((i - skipped)) * aDelta) + aY);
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
        // Hidden while flashCount is 7, 9 or 10. The same horizontal offset shifts element 6
        // and every queued object: leftOffset - rightOffset when facing left, -leftOffset
        // otherwise.
        if (flashCount != 7 && flashCount != 9 && flashCount != 10) {
        	int aOffsetX = 0;
            if (isFacingLeft) {
            	aOffsetX = -rightOffset + leftOffset;
			} else {
				aOffsetX = -leftOffset;
			}
            if (nextSprite.extraA == 2) {
            }
            short POpos_X = getCell(6, 6, 2);
            short POpos_Y = getCell(6, 6, 3);	
            drawSprite(GameCanvas.graphics, 6, 6, POpos_X + aOffsetX, POpos_Y);
            for (int i = 0; i < eventQueue.size(); i++) 
            	((GameObject)eventQueue.elementAt(i)).drawStack(GameCanvas.graphics, aOffsetX);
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
        if (imgId >= 0 && imgId < sprites2.length && sprites2[imgId] != null) {
            shift = sprites2[imgId].getFrameWidth(frameId) / 2;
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
        byte[] aLevel = GameCanvas.readPackEntry(a2);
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
            GameCanvas.setClip(0, 0, LayoutTables.centerX, LayoutTables.centerY);
        }
    }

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
            // The scene runTileAction set (96): its tile layers, which drawMap lays out.
            loadCategory(defaultBackgroundResource);
            level_number = 0;
            loadTileMap();
            loadLevelData(levelTitleId);
            drawMap();
            flushSpawns();
            createSlots();
            resetRound();
            Sprite2.setViewOffset(0, 0, 0);
            initTapEffects();
            resetCharge();
            resetStageTimer();
            clearScreen();
            updateExtras();
            int extraAction;
            // The extra action counts only for a real, non-fast run on a grid cell that has not
            // been collected yet.
            if (!isDemo && !fromLevelSelect && !collected[cursorRow][cursorCol2]) {
                extraAction = 1;
            } else {
                extraAction = 0;
            }
            // && binds before ||. Because extraAction already requires !fromLevelSelect, the else branch
            // runs only on a first, uncollected visit when actionCount is 1. On that path the cell
            // is not marked collected.
            if (actionCount != 1 && !fromLevelSelect || extraAction == 0) {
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
            if (!isPaused() && !inGame2 && dialogKind != 10 && !checkConnection(0)) {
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
                    showPauseScreen();
                } else {
                    updateShake(GameCanvas.frameTime);
                    switch (dialogKind) {
                        case 0:
                            updateCharge();
                            handleRoundInput();
                            updateSlotFrames();
                            break;
                        case 1:
                            animateObject(9, 2);
                            updateSlotAnimations();
                            handleMouseEvent(roundElapsed % roundTime);
                            updateActors();
                            updateRoundTimer();
                            updateHits();
                            handleRoundInput();
                            updateSlotFrames();
                            break;
                        case 6:
                            updateStart();
                            handlePauseButton();
                            animateObject(9, 28);
                            updateSlotFrames();
                            break;
                        case 7:
                            if (GameCanvas.isPointerReleased()) {
                                hitIndicator = null;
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
                            updateClearResult();
                            advanceFrames(15);
                            updateSlots2();
                            break;
                        case 10:
                            updateRoundResult();
                            updateSlots2();
                            break;
                        case 12:
                            tryContinue();
                            break;
                        case 13:
                            if (GameCanvas.isPointerReleased()) {
                                playSound(15);
                                setMenuEntryMode(4);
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
                        if (!fromLevelSelect) {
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
            applyShake();
            clearScreen();
            resetTranslation();
            // The world, the cue ball and the item slots are painted only for dialog kinds below
            // 7. Higher kinds draw full-screen pages on their own.
            if (dialogKind < 7) {
                applyShake();
                updateExtras();
                drawSlots();
                drawTapEffects();
                resetTranslation();
                if (missMarkVisible) {
                    // Each background uses frames spaced five apart, for example bgIndex 2 gives
                    // frame 31. Both branches give 21 for index 0.
                    int frame = bgIndex != 0 ? 21 + bgIndex * 5 : 21;
                    sprites2[35].paintFrame(GameCanvas.graphics, frame, missMarkX, missMarkY, 0);
                }
                if (hitIndicator != null) {
                    // Until the round's first hit, the hit indicator is held at frame 0 before it
                    // is painted.
                    if (awaitingHit && hitIndicator.getCurrentFrame() > 0) {
                        hitIndicator.setFrame(0);
                    }
                    hitIndicator.draw();
                }
                for (int slot = 0; slot < 5; slot++) {
                    if (tapEffects[slot].getAnimation() != -1) {
                        drawItemSlot2(slot);
                    }
                }
            }
            if (isPaused()) {
                if (lastMode != 4) {
                    drawDimLayer();
                }
                drawPauseMenu();
            } else {
                switch (dialogKind) {
                    case 0:
                        drawCharge();
                        drawRoundHud();
                        break;
                    case 1:
                        drawRoundHud();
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
                        drawRoundHud();
                        break;
                    case 7:
                        drawBackground(GameCanvas.graphics);
                        drawTileAt(GameCanvas.graphics, 15, 96);
                        drawText(GameCanvas.graphics, getString(3115), 15, 97);
                        if ((GameCanvas.frameCounter & 0x200) != 0) {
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
                        if ((GameCanvas.frameCounter & 0x200) != 0) {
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
            clearSlotData();
            initSession();
        }
    }

    // picks the value of every event window that contains the given time
    public static void updateCurrentEvent(int time) {
        if (eventKinds != null) {
            for (int i = 0; i < eventEntries; i++) {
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
            tickIdle();
            int index = eventIterator;
            int allIdle;
            while (true) {
                if (index >= zoneIndex) {
                    allIdle = 1;
                    break;
                }
                if (slots[spawnPending[index]].getState() != 0) {
                    allIdle = 0;
                    break;
                }
                index++;
            }
            boolean idle = isIdle();
            if (allIdle != 0 && idle) {
                if (eventIterator >= zoneIndex) {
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
                eventY[eventIndex]++;
                eventRunning = true;
            } else {
                activeEventIndex = -1;
                zoneIndex = 0;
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
            boolean canOccur = isInRange(i, time);
            int random = GameCanvas.randomInt(0, 10000);
            if (canOccur && random >= eventWidths[i]) {
                GameCanvas.log("canOcr=true random>=s_iEvtHappRate[i]");
            }
            if (canOccur && random < eventWidths[i]) {
                GameCanvas.log("Mouse_GetRandEvent random: " + random + "  s_iEvtHappRate[i]:" + eventWidths[i] + "  curTime:" + time);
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
        int slot = findFreeObject();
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
            // * cos) << (14 - GameConfig.fixedShift). It gives the point on the ellipse at the given
            // offset before rotation.
            int dx = bubbleRadius[slot] * GameCanvas.cos(GameCanvas.degreesToAngle(offset % 360)) << 14 - GameConfig.fixedShift;
            int dy = bubbleHeight[slot] * GameCanvas.sin(GameCanvas.degreesToAngle(offset % 360)) << 14 - GameConfig.fixedShift;
            // This is a standard 2D rotation of (dx, dy) by the bubble's angle: x = base + cos*dx
            // - sin*dy and y = base + sin*dx + cos*dy. Each product is shifted back down by
            // fracBits.
            bubbleX[slot] = bubbleBaseX[slot] + (GameCanvas.cos(angle[slot]) * dx >> GameConfig.fixedShift) - (GameCanvas.sin(angle[slot]) * dy >> GameConfig.fixedShift);
            bubbleY[slot] = (dx * GameCanvas.sin(angle[slot]) >> GameConfig.fixedShift) + bubbleBaseY[slot] + (dy * GameCanvas.cos(angle[slot]) >> GameConfig.fixedShift);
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
            short[] wrapped = textFont.wrapText(string, width);
            int lineHeight = textFont.getLineHeight() + textFont.getLineSpacing();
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
                width += textFont.getCharWidth(text.charAt(result));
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
        if (unlockValues[level] == progress && progress < 9) {
            unlockValues[level] = progress + 1;
            unlockFlags[level] = true;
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
        introCounter += GameCanvas.frameTime;
        int startX = getCell(6, levelB, 2) + offsetX;
        short endX = getCell(6, high, 2);
        int startY = getCell(6, levelB, 3) + offsetY;
        barSprite.setPosition(startX + (endX - startX) * introCounter / ((high - levelB) * 50), startY);
        if (introCounter > (high - levelB) * 50 && introCounter < (high - levelB) * 50 + 1000) {
            animateObject(6, 50);
        } else if (introCounter > (high - levelB) * 50 + 2000) {
            switch (activeIndex) {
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
        barSprite.update(GameCanvas.frameTime);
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

    public static void drawBackground(Graphics g) {
        if (activeIndex == 13) {
            paintBackground();
        } else {
            Sprite2.fillScreen(g, 0);
        }
    }

    public static void drawElement(Graphics g, int group, int index) {
        drawNamedCell(g, null, group, index, false, 0, 0);
    }

    public static void drawTextBox(Graphics g, String text, int group, int index) {
        short[] element = tileGrid[group][index];
        if (element[13] == 1) {
            short level = element[12];
            // The box is drawn only for enabled elements, and only when the required level is 0 or
            // below, or below bonusCount5.
            if (level <= 0 || level < bonusCount5) {
                drawTextCell(g, text, element[2], element[3], element[5], element[6], element[9], element[7], element[9], element[10], group, index);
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
            if (object.nextMode == 1) {
                linkedObject = findObjectById(objectList, object.nextId);
            }
            for (int i = 0; i < visibleObjects.size(); i++) {
                drawSprite((GameObject) visibleObjects.elementAt(i));
            }
            visibleObjects.removeAllElements();
            for (int i = 0; i < candidateList.size(); i++) {
                GameObject candidate = (GameObject) candidateList.elementAt(i);
                if (currentObject.isCondition(candidate.id)) {
                    visibleObjects.addElement(candidate);
                }
            }
            for (int i = 0; i < visibleObjects.size(); i++) {
                drawSprite((GameObject) visibleObjects.elementAt(i));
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
                    Math.abs(carouselTime % 500 - 250);
                    drawSprite(15, ids[i]);
                }
            }
            if (carouselIndex < ids.length && carouselIndex >= 0) {
                int scale = (100 - Math.abs(carouselTime % 500 - 250) * 100 / 250) * 2 + 100;
                GameCanvas.beginEffect(13);
                GameCanvas.setEffectParam(13, 1, scale);
                drawSprite(15, ids[carouselIndex]);
                GameCanvas.endEffect(13);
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
            for (int i = 0; i < zoneIndex; i++) {
                if (index == spawnPending[i]) {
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
        return visible && (!isTimerRunning() || GameCanvas.frameCount % 4 < 2);
    }

    /**
     * Rectangles are {left, top, right, bottom} with inclusive edges, so rectangles that only
     * touch count as overlapping.
     */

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
        getSpriteRect(boundsTmp, group, index, flag);
        cellSizes[0] = boundsTmp[0] + boundsTmp[2] >> 1;
        cellSizes[1] = boundsTmp[1] + boundsTmp[3] >> 1;
        return cellSizes;
    }
    
    public static void updateLevel()
    {
        if(isFadeIn)
        {
            return;
        }
        // Collision work runs only while dirtyCount is positive. Zone 1 goes first (sorted orderB,
        // then unsorted nodes, doors and effects), then orderC, then updateSprites, then zone 3.
        // Keep that order if passes are added.
        if(dirtyCount > 0)
        {
            // The loops below use orderA, orderB and orderC, bounded by countA, countB and countC,
            // as indices into allNodes. Those entries must be valid indices by the time the loops
            // run.
            buildSortTablesA();
            {
                for(int i = 0; i<countB; i++)
                {  
                    GameObject actor = (GameObject)allNodes.elementAt(orderB[i]);
                    actor.drawCulled();
                }
                for(int i = 0; i<allNodes.size(); i++)
                {
                    GameObject actor = (GameObject)allNodes.elementAt(i);
                    if(actor.frameIndex < 0 && actor.animIndex >= 0 && actor.itemTag != 1 && (actor.needsRedraw == true)&& (actor.zoneId == 1))
                    {                  
                        actor.drawCulled();
                    }
                }
                for(int i = 0; i < doorList2.size(); i++)
                {
                    GameObject actor = (GameObject)doorList2.elementAt(i);
                    if(actor.frameIndex < 0 && actor.animIndex >= 0 && (actor.needsRedraw == false) && (actor.zoneId == 1) && actor.mode == 4)
                    {
                        actor.drawCulled();
                    }
                }
                for(int j = 0; j<activeEffects.size();j++)
                {
                    GameObject actor = (GameObject)activeEffects.elementAt(j);
                    // Only activeEffects is checked for null entries. The other lists are cast and
                    // used directly, so they must never hold null.
                    if(actor != null && actor.zoneId == 1 && actor.itemTag != 1)
                    {                              
                        actor.drawCulled();
                    }
                }
            }
 
            {
                for(int i = 0; i<countC; i++)
                {  
                    GameObject actor = (GameObject)allNodes.elementAt(orderC[i]);
                    
                    actor.drawCulled();
                }
            }
         
            updateSprites();
         
            {
                for(int i = 0; i<countA; i++)
                {  
                    GameObject actor = (GameObject)allNodes.elementAt(orderA[i]);
                    actor.drawCulled();
                }
                
                for(int i = 0; i<allNodes.size(); i++)
                {
                    GameObject actor = (GameObject)allNodes.elementAt(i);
                    if(actor.frameIndex < 0 && actor.animIndex >= 0 && actor.itemTag != 1 && (actor.needsRedraw == true)&& (actor.zoneId == 3))
                    {                  
                        actor.drawCulled();
                    }
                }
                for(int j = 0; j<activeEffects.size();j++)
                {
                    GameObject actor = (GameObject)activeEffects.elementAt(j);
                    if(actor != null && (actor.zoneId == 3 && actor.itemTag != 1))
                    {                              
                        actor.drawCulled();
                    }
                }
                for(int i = 0; i < doorList2.size(); i++)
                {
                    GameObject actor = (GameObject)doorList2.elementAt(i);
                    // This test uses zoneId != 1 where the first door pass used == 1. Every mode-4
                    // door that is not redrawn therefore collides in exactly one of the two
                    // passes.
                    if(actor.frameIndex < 0 && actor.animIndex >= 0 && (actor.needsRedraw == false) && (actor.zoneId != 1) && actor.mode == 4)
                    {
                        actor.drawCulled();
                    }
                }                
            }          
        }
         
        //drawing all animated objects
        {
            // Animated nodes are drawn on every frame, whether or not collisions ran.
            for(int i = 0; i < allNodes.size(); i++)
            {
                GameObject actor = (GameObject)allNodes.elementAt(i);
                if(actor.frameIndex < 0 && actor.animIndex >= 0)
                {
                    actor.drawMarker();
                }
            }
        }
        
        drawTileLayers(GameCanvas.graphics);
        drawMapLayers(GameCanvas.graphics);
        
        for(int i = 0; i<countD; i++)
        {  
            GameObject actor = (GameObject)decor.elementAt(orderD[i]);
            actor.drawRelative();
        }

        if(cursorCell.scripted)
        {
            for(int i = 0; i < doorList2.size(); i++)
            {
                GameObject actor = (GameObject)doorList2.elementAt(i);
                if(actor.frameIndex >= 0 && actor.animIndex < 0 && (actor.mode == 3)&& bannerX == 2052)
                {
                    actor.drawRelativeMode();
                }
            }
        }
        if(dialogOpen == true)
        {
            if(boardSprite != null)
            {
                // The board is kept in world coordinates and shifted by the camera for drawing.
                // When its animation finishes, the dialog closes.
                boardSprite.setPosition(dialogX - cameraX, dialogY - cameraY);
                boardSprite.update(GameCanvas.frameTime);
                boardSprite.draw();
                if(boardSprite.isFinished())
                {
                    boardSprite = null;
                    dialogOpen = false;
                }
            }  
        }
        
        if(hudSprite != null)
        {
            hudSprite.update(GameCanvas.frameTime);
            hudSprite.draw();
            // hudSprite plays once and is dropped after it finishes.
            if(hudSprite.isFinished())
                hudSprite = null;
        }
        
        drawHud();
        if(bossPhase)
        {
            // Both frames of sheet 33 share one effect-13 block. Only the parameter changes
            // between them: alphaLevel2, then blinkTimer.
            GameCanvas.beginEffect(13);
            GameCanvas.setEffectParam(13, 1,alphaLevel2);
            sprites2[33].paintFrame(GameCanvas.graphics, comboCount2, dialogId, gearY, 0);
            GameCanvas.setEffectParam(13,1,blinkTimer);
            sprites2[33].paintFrame(GameCanvas.graphics, dropCount, dialogId, gearY, 0);
            GameCanvas.endEffect(13);
        }
        
        if(rightArrow != null)
        {
            // With no rootNode the arrow keeps its previous position but still animates.
            if(rootNode != null)
                rightArrow.setPosition(rootNode.posX- cameraX,rootNode.posY-cameraY);
            rightArrow.update(GameCanvas.frameTime);
            rightArrow.draw();
        }
    }
    
    public static String formatSlotScore(int slot)
    {
        int runningScore = 0;
        String retString = new String();
        // The score sums six cellLevels entries of the slot over a fixed 18. For example,
        // {3,3,2,0,1,3} gives "12 / 18".
        for(int i = 0; i < 6; i++)
        {
            runningScore +=cellLevels[slot][i] ;
        }
        retString = ""+runningScore +" / " + 18;
        return retString;
    }

    public static void drawHud()
    {
        if(!isFadeIn)
        {
            if(dpadX == 2)
            {
                sprites2[16].paintFrame(GameCanvas.graphics,1,0, 0 , 0);
            }
            else if(dpadX == 1)
            {
                sprites2[16].paintFrame(GameCanvas.graphics,0,0,0 , 0);
                if(dimY>0)
                {
                    dimX += GameCanvas.frameTime;
                    // dimY is a timeout in seconds and dimX collects milliseconds. With dimY 3,
                    // state 1 returns to 0 after 3000 ms. With dimY 0 it never times out.
                    if(dimX>=(dimY*1000))
                    {
                        dpadX = 0;
                        dimY = 0;
                        dimX = 0;
                    }
                }
            }    
            else if(dpadX == 3||dpadX == 4||dpadX == 6||dpadX == 5)
            {
                // forceTick suppresses the helper animation in states 3..6.
                if(!forceTick)
                {
                    helperBall.update(GameCanvas.frameTime);
                    helperBall.draw();
                }
            }
            else
            if(dpadX == 7)
            {
                switch(dpadY)
                {
                    case 1:
                    {
                        if(!blinkFlag)
                        {
                            sprites2[16].paintFrame(GameCanvas.graphics,0,0,0 ,0);
                        }
                    }
                    break;
                    case 2:
                    {
                        sprites2[16].paintFrame(GameCanvas.graphics,0,0,0 ,0);
                        
                        Sprite bar = sprites2[61];
                        if(bar != null)
                        {
                            int imgWidth = bar.getFrameWidth(0);
                            int imgHeight = bar.getFrameHeight(0);
                            // The bar is offset by half the difference between
                            // LayoutTables.centerX/centerY and the frame size. For example, (480 -
                            // 200) >> 1 = 140.
                            bar.paintFrame(GameCanvas.graphics, 0, (LayoutTables.centerX - imgWidth) >> 1, (LayoutTables.centerY - imgHeight) >> 1, 0);
                        }
                    }
                    break;
                    case 4:
                    {
                        // logo fade
                        int alpha = comboMax * 8 / 256;
                        sprites2[88].paintFrame(GameCanvas.graphics, alpha, 0, 0, 0);
                    }
                    break;
                }
            }
            else
            if(dpadX == 8)
            {
                sprites2[89].paintFrame(GameCanvas.graphics,0,10, 100 , 0);
                sprites2[62].paintFrame(GameCanvas.graphics,0,0, 0 , 0);
            }
        }
        
        if(hudVisible)
        {
            for(int i = 0; i < doorList2.size(); i++)
            {
                GameObject actor = (GameObject)doorList2.elementAt(i);
                if(actor.frameIndex >= 0 && actor.animIndex < 0 && (actor.mode == 1) && (actor.needsRedraw == false))
                    actor.drawRelative();
            }


            if((dpadX == 1)||(dpadX  == 3))
            {
                for(int i = 0; i < doorList2.size(); i++)
                {
                    GameObject actor = (GameObject)doorList2.elementAt(i);
                    if(actor.frameIndex >= 0 && actor.animIndex < 0 && (actor.mode == 1) && (actor.needsRedraw == false))
                        actor.drawRelative();
                }
            }
        }
        // dirtyCount is cleared here on every drawn frame, so the collision passes in updateLevel
        // run only on frames where something raised it since the last draw.
        if(dirtyCount > 0)
            dirtyCount = 0;
    }
    
    public static void drawOverlay()
    {
        for(int i = 0; i < decor.size(); i++)
        {
            GameObject actor = (GameObject)decor.elementAt(i);
            if(actor.frameIndex >= 0 && actor.animIndex < 0)
                actor.drawCurrentFrame();
        }
        
        // This queues the same HUD frames drawHud paints, placed at the camera position.
        if(dpadX == 2)
        {
            Sprite2.drawFrame(0, sprites2[16],1, cameraX,cameraY, 0, true);
        }
        else if(dpadX == 1)
             Sprite2.drawFrame(0, sprites2[16],0, cameraX,cameraY, 0, true);
        else if(dpadX == 3||dpadX == 4||dpadX == 6||dpadX == 5)
        {
            if(!forceTick)
            {
                  Sprite img =  helperBall.getSheet();
                  int frameIndex = helperBall.getFrame();
                  frameIndex = img.getAnimFrame(helperBall.getAnimation(),frameIndex);
                  Sprite2.drawFrame(0,img, frameIndex, cameraX,cameraY, 0, true);
            }
        }
        else if(dpadX == 7)
        {
            switch(dpadY)
            {
                case 1:
                {
                    if(!blinkFlag)
                        Sprite2.drawFrame(0, sprites2[16],0, cameraX,cameraY, 0, true);
                }
                break;
                case 2:
                {
                    Sprite2.drawFrame(0, sprites2[16],0, cameraX,cameraY, 0, true); 
                    Sprite bar = sprites2[61];
                    if(bar != null)
                    {
                        int imgWidth = bar.getFrameWidth(0);
                        int imgHeight = bar.getFrameHeight(0);
                        bar.paintFrame(GameCanvas.graphics, 0, (LayoutTables.centerX - imgWidth) >> 1, (LayoutTables.centerY - imgHeight) >> 1, 0);
                        Sprite2.drawFrame(0, bar,0, (cameraX + LayoutTables.centerX - imgWidth) >> 1,( cameraY + LayoutTables.centerY - imgHeight) >> 1, 0, true); 
                    }
                }
                break;
                case 4:
                {
                    // logo fade
                    GameCanvas.setColor(comboMax);
                    GameCanvas.fillRect(GameCanvas.graphics, 0, 0 , GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
                }
                break;
            }
        } 
        else
        if(dpadX == 8)
        {
               Sprite2.drawFrame(0, sprites2[62],0, cameraX,cameraY, 0, true);
        }
        
    }
    public static void drawItemSlot(int index)
    {
        // -1 marks an empty item slot, and nothing is drawn for it.
        if(itemIds2[index] != -1)
        {
            if(isItemUnlocked(index))
            {
                // Only the current slot is tinted, using effect 13 with lastItemId.
                if(currentSlot == index)
                {   
                    GameCanvas.beginEffect(13);
                    GameCanvas.setEffectParam(13,1,lastItemId);
                    drawCell(GameCanvas.graphics,8,itemIds2[index],true);
                    GameCanvas.endEffect(13);
                }
                else
                drawCell(GameCanvas.graphics,8,itemIds2[index],true);
                    
            }
            else
            drawSprite(8, itemIds2[index]);
        }
    }
    public static void startScene()
    {
        // This starts state 7 at step 1. advanceFade and drawHud drive it from there.
        dpadX  = 7;
        helperCount = 0;
        blinkFlag = false;
        blinkCount = 0;
        comboMax = 0;
        dpadY= 1;
    }
    public static boolean isItemUnlocked(int index)
    {
        // Both gridA and bestTable must reach 3 for the current row. The current slot always
        // counts as unlocked.
        return (gridA[cursorRow][index] >=  3 && bestTable[cursorRow][index] >= 3) || currentSlot == index;
    }
    public static void advanceFade()
    {
        
        if(dpadX == 7)
        {
            helperCount += GameCanvas.frameTime;
            // The intro runs step 1 (blink) → 3 (8 s wait) → 4 (8 s ramp) → 2 (100 ms, then sound
            // 36 plays) and back to 1.
            switch(dpadY)
            {
                case 1:
                    {
                        // helperCount is not reset in this step. After the first 500 ms the flag
                        // therefore flips on every call, and after seven flips (blinkCount > 6)
                        // step 3 begins.
                        if(helperCount>500)
                        {
                            blinkFlag = !blinkFlag;
                            blinkCount++;
                            if(blinkCount>6)
                            {
                                dpadY=3;
                                helperCount = 0;
                                blinkCount = 0;
                            }
                        }
                    }
                break;
                case 2:
                        if(helperCount>100)
                        {
                            dpadY=1;
                            helperCount = 0;
                        }
                break;
                case 4:
                    {
                        // comboMax ramps from 0 to 255 over 8000 ms. For example, helperCount 4000
                        // gives 4000*255/8000 = 127. The cap covers the frame that overshoots
                        // 8000.
                        comboMax = helperCount * 255 / 8000;
                         if(comboMax > 255)
                            comboMax = 255;
                        if(helperCount > 8000)
                        {
                            dpadY = 2;
                            helperCount = 0;
                            playSound(36);
                        }
                    }
                break;
                case 3:
                    {
                        if(helperCount>8000)
                        {
                            dpadY=4;
                            helperCount = 0;
                            comboMax = 0;
                        }
                    }
                break;    
            }
        }
    }
    public static boolean isBubbleOn(int bubbleIndex)
    {
        return collected[cursorRow][bubbleIndex];
    }
    public static void updateFadeIn()
    {
        if(dpadX == 8)
        {
            if(fadeMask != 17476) 
            {
                if(fadeTime < 1000)
                {
                    fadeTime += GameCanvas.frameTime;
                    if(fadeTime > 1000)
                        fadeTime = 1000;
                }
                // The mask grows linearly with fadeTime. At 500 ms it is 0x2200 | 0x22 = 0x2222.
                // At 1000 ms it is 0x4400 | 0x44 = 17476, which the guard above checks, so updates
                // stop once the fade completes.
                fadeMask = (0 * fadeTime / 1000) | (0x00004400 * fadeTime / 1000) | (0x00000044* fadeTime / 1000);
            }
        }    
    }
    public static void drawBubble(int blister)
    {
        short leftX = getCell(8, bubbleIds[blister], 2);
        short leftY = getCell(8, bubbleIds[blister], 3);
        drawSprite(8, bubbleIds[blister]);
        // Marks 15, 14 and 13 are drawn at the bubble's cell origin relative to hintX2/hintY2.
        // With level 2, marks 15 and 14 are drawn with false and mark 13 with true.
        for(int i = 0; i < 3; i++)
        {
            if(i < cellLevels[cursorRow][blister])
                drawCellOffset(GameCanvas.graphics,8,15-i,false,leftX - hintX2,leftY - hintY2);
            else
                drawCellOffset(GameCanvas.graphics,8,15-i,true,leftX - hintX2,leftY - hintY2);
        }
    }
    // keeps the camera inside the map
    public static int clampScrollX(int i)
    {
        int maxX = boundX - LayoutTables.centerX;

        // The returned delta keeps cameraX + i within 0..boundX - centerX. Example: boundX 1000,
        // centerX 480, cameraX 500, i 40 gives maxX 520 and a result of 20. If boundX < centerX,
        // maxX is negative and the first branch wins.
        if(i + cameraX > maxX)
            i = maxX - cameraX;
        else
        if(i + cameraX < 0)
            i = -cameraX;
        return i;
    }
    public static void drawMenuButtons()
    {
        int dir, frm;
        for(int i = 0; i < 4; i++)
        {
            int button = mapIndexToSprite(i);
            // Indices that map to a negative button are skipped. Locked buttons are drawn from two
            // sprites, and the selected one uses effect 13 with parameter 110.
            if(button >= 0)
            {
                if(isItemListed(i))
                    drawCell(GameCanvas.graphics,4, button, isBlinkVisible(menuChoice == button));
                else
                {
                   frm  = mapIndexToActiveSprite(i);
                   dir = mapDirectionToFrame(i);
                   if(dir >= 0)
                   {
                    drawSprite(4, dir);
                    if(menuChoice == button)
                    {
                        GameCanvas.beginEffect(13);
                        GameCanvas.setEffectParam(13,1,110);
                        drawSprite(4, frm);
                        GameCanvas.endEffect(13);
                    }
                    else
                    drawSprite(4, frm);
                   }
                }
            }
        }
        // Button 25 is drawn on every call, whatever the four mapped buttons are.
        drawCell(GameCanvas.graphics,4,25,isBlinkVisible(menuChoice == 25));    
        drawFrame(4, 20);
        if(bonusUnlocked)
        {
            drawSprite(4, 34);
            drawFrame(4, 35);
            drawSprite(4, 36);
        }
        drawEffects();
    }
    
    public static void handleBallPair(int actionId, int itemId)
    {
        processDrag();
        // The spawned object and the layout entry exist only as a pair. If one of them fails, the
        // other is undone below so neither is left alone.
        int saw = spawnBubble(73,73,0,toFixed14(actionId),toFixed14(itemId),30,-1,300);
        int hammer = layoutEntry(toFixed14(actionId),toFixed14(itemId),10,true);
        if((saw >= 0) && (hammer >= 0))
        {
            havePick = true;
            pickedSlot = hammer;
            setSlotMode(hammer, saw);
        }
        else
        if(saw >= 0)
        {
            deactivate(saw);
        }
        else
        if(hammer >= 0)
        {
             clearSlotTimer(hammer);
        }
    }
    public static void updateMenu2()
    {
        updateEffects();
        if(listFilter == 0)
        {
            updateEffects();
            if(isTutorial)
            {
                bonusTimer = 0;
                selectedButton = -1;
                isDemo = false;
                setMenuScreen(2);
                playSound(15);
            }
            else
            {
               // After 600 ms the row flag is cleared and the current slot's sprites are placed at
               // its button centre. The screen then moves to phase 1.
               listScroll+=GameCanvas.frameTime;
               if(listScroll>=600)
               {
                   unlockFlags[selectedMode] = false;
                   int retSlotIndex = getCurrent();
                   if(retSlotIndex >= 0)
                   {
                        int retItemIndex = mapIndexToColumn(retSlotIndex);
                       if(retItemIndex >= 0)
                       {
                           int r[] = getRectCenter(4,retItemIndex,false);
                           createMarker(retSlotIndex,r[0],r[1]);
                           playSound(14);
                       }
                   }
                   markExit();
                   listFilter = 1;
               }
            }
        }
        else
        {
            // Input is read only once every effect is idle and no short timer is running. A
            // running timer defers the chosen action until it stops.
            if(!areEffectsFinished())
            updateEffects();
            else if(!isTimerRunning())
            {
                if(isTutorial)
                {
                    // The tutorial skips input and selects 47 (leave) directly.
                    menuChoice = 47;
                    startShortTimer();
                    playSound(15);
                }
                else
                if(confirmPending)
                {
                    // While the confirmation is shown, only button 47 is hit-tested. Any release
                    // closes the prompt, and a release on 47 starts the timer.
                    animateObject(4,79);
                    menuChoice = -1;
                    menuChoice = findLastVisible(4,47, 47);
                    if(GameCanvas.isPointerReleased())
                    {
                        if(menuChoice != -1)
                            startShortTimer();
                        confirmPending = false;
                    }
                }
                else
                {
                    menuChoice = -1;
                    menuChoice = findLastVisible(4,37, 47);
                    int dp = slotFromSpriteId(menuChoice);
                    if(!areEffectsFinished())
                        dp = -1;
                    // A button whose level does not fit selectedMode opens the confirmation on release
                    // instead of being selected. menuChoice is reset, so the timer below does not
                    // start.
                    if(dp >= 0 && !fitsLevel(selectedMode,dp) && GameCanvas.isPointerReleased())
                    {
                        menuChoice = -1;
                        confirmPending = true;
                        playSound(34);
                    }
                    else
                    if(menuChoice == -1 && GameCanvas.isPointerReleased())
                    {
                        playSound(34);
                    }
                    if(menuChoice != -1)
                    {
                     if(GameCanvas.isPointerReleased())
                     {
                        playSound(15);
                        startShortTimer();
                     }
                    }
                }
            }
            else
            {
                tickContinueTimer();
                
                if(isTimerStopped())
                {
                    stopTimer();
                    // Buttons 37..46 map to bonusTimer = choice - 36 and bonusCol = choice - 37.
                    // For example, 40 gives 4 and 3. Button 47 leaves the screen.
                    switch(menuChoice)
                    {
                        case 37:
                        {
                            bonusTimer  =  1;
                            bonusCol = 0;
                        }
                        break;
                        case 38:
                        {
                            bonusTimer = 2;
                            bonusCol = 1;
                        }
                        break;
                        case 39:
                        {
                            bonusTimer = 3;
                            bonusCol = 2;
                        }
                        break;
                        case 40:
                        {
                            bonusTimer = 4;
                            bonusCol = 3;
                        }
                        break;
                        case 41:
                        {
                            bonusTimer = 5;
                            bonusCol = 4;
                        }
                        break;
                        case 42:
                        {
                            bonusTimer = 6;
                            bonusCol = 5;
                        }
                        break;
                        case 43:
                        {
                            bonusTimer = 7;
                            bonusCol = 6;
                        }
                        break;
                        case 44:
                        {
                            bonusTimer = 8;
                            bonusCol = 7;
                        }
                        break;
                        case 45:
                        {
                            bonusTimer = 9;
                            bonusCol = 8;
                        }
                        break;
                        case 46:
                        {
                            bonusTimer = 10;
                            bonusCol = 9;
                        }
                        break;
                        case 47:
                            bonusTimer = 0;
                            selectedButton = -1;
                            isDemo = false;
                            setMenuScreen(2);
                        break;
                       
                    }
                    menuChoice = -1;
                    // Only selectedButton 21..24 enters a new state. Case 47 above sets it to -1, so
                    // leaving never enters one.
                    switch(selectedButton)
                    {
                        case 21:
                           isDemo = true;
                           actionCount = bonusTimer;
                           enterStateFlags(11,true,true);
                           break;
                        case 22:
                           isDemo = true;
                           actionCount = bonusTimer;
                           enterStateFlags(13,true,true);
                           break;
                        case 23:
                           isDemo = true;
                           actionCount = bonusTimer;
                           enterStateFlags(10,true,true);
                            break;
                        case 24:
                          isDemo = true;
                          actionCount = bonusTimer;
                          enterStateFlags(12,true,true);
                        break;
                    }
                    clearSlots2();
                }
            }
        }
    }
    public static void setLevelSelect(int id)
    {
        checkpoint = id;
    }
    public static void linkPair(int skillId, int state)
    {
        layoutEntry(toFixed14(skillId),toFixed14(state),4,false);
    }
    
    public static void drawMenuList()
    {
        for(int i = 37; i <= 47; i++)
        {
            int flag = slotFromSpriteId(i);
            int index;
            int index2, index3;
            if(flag >= 0)
            {
                index = mapIndexToFrame(flag);
                // Level 0 is always drawn as a selectable key, even when its slot is not free.
                if(!isSlotFree(selectedMode,flag) && flag!= 0)
                {            
                    index2 = mapIndexToRow(flag);
                    index3 = mapIndexToColumn(flag);
                            
                    drawSprite(4, index2);
                    drawFrame(4, index);
                    drawSprite(4, index3);
                }
                else
                {
                    index3 = spriteIdFromSlot(flag);
                    drawCell(GameCanvas.graphics,4,index3,isBlinkVisible(menuChoice == index3));
                    drawFrame(4, index);
                }
            }
            else if(i != 47 || (listFilter != 0 && areEffectsFinished()))
            drawCell(GameCanvas.graphics,4,i,isBlinkVisible(menuChoice == i)); 
        }
        
        int flag;
        int index = 0;
        switch(selectedButton)
        {
               case 21:
                   index = 29;
               break;
                case 22:
                   index = 30;
               break;
               case 23:
                   index = 31;
               break;
               case 24:
                   index = 32;
               break;
           }
           
            // The text id packs group * 1024 + index. For example, 29 gives group 0 and index 29.
            // selectedButton values outside 21..24 leave id 0, so string 0 of group 0 is shown.
            flag = index / 1024;
            index = index % 1024;
            
            if((flag >= 0) && (index >= 0))
            {
                String s = getString(index,flag);
                drawText(GameCanvas.graphics, s ,4,48);
            }
           
           if(confirmPending)
           {
               drawSprite(4, 77);
               drawSprite(4, 79);
               drawFrame(4, 78);
           }
           
        drawEffects();
    }
    
    public static void linkPairOff(int actionId, int itemId)
    {
        layoutEntry(toFixed14(actionId),toFixed14(itemId),5,false);
    }
    public static boolean isInRecent(int key)
    {
        boolean unacceptable = false;
        // The scan covers path from countSolved() through pathStep inclusive, clipped
        // to the array length. A negative start index finds nothing and returns false.
        for(int i = countSolved(); i >= 0 && i <= pathStep && i < path.length; i++)
        {
            if(path[i] == key)
            {
                unacceptable = true;
                break;
            }
        }
        return unacceptable;
    }
    public static void drawBackground()
    {
        // The background reloads only when bgIndex or altLayout changes. lastBgIndex starts at -1,
        // so the first call always loads.
        if(mainSheet == null || bgIndex != lastBgIndex || altLayout != lastBgFlag)
        {
            GameCanvas.openPack("/9");
            lastBgIndex = bgIndex;
            lastBgFlag = altLayout;
            // Pack entry mapping: 0 → 7 (13 when altLayout), 1 → 6, 2 → 8, 3 → 9, 4 → 10, 5 → 5,
            // anything else → 7. altLayout only changes the entry for bgIndex 0, but any change to
            // it still forces a reload.
            int bgIndex2 = 7;
            if(bgIndex == 0)
            {
                if(altLayout)
                    bgIndex2 = 13;
                
            }

            switch(bgIndex)
            {
            case 1:
                bgIndex2 = 6;
            break;
            case 2:
                bgIndex2 = 8;
            break;
            case 3:
                bgIndex2 = 9;
            break;
            case 4:
                bgIndex2 = 10;
            break;
            case 5:
                bgIndex2 = 5;
            break;
            }
                    new StringBuffer().append(" =========================indexindexindex=======   ").append(bgIndex2).toString();
                    new StringBuffer().append(" =========================indexindexindex=======   ").append(bgIndex2).toString();
                    new StringBuffer().append(" =========================indexindexindexindexindexindex=======   ").append(bgIndex2).toString();
            // The pack opened above must stay open until this read; it is closed right after the
            // load.
            byte data[] = GameCanvas.readPackEntry(bgIndex2);
            mainSheet.load(data,0);
            GameCanvas.closePack();
        }
        
        mainSheet.paintFrame(GameCanvas.graphics, 0, 0,0,0);
        mainSheet.paintFrame(GameCanvas.graphics, 1, 137,117,0);
        mainSheet.paintFrame(GameCanvas.graphics, 2, 148,162,0);
        mainSheet.paintFrame(GameCanvas.graphics, 3, 161,209,0);
    }
    public static boolean isSpecialKey(int index)
    {
        return (index == startTile || index == endTile);
    }
    public static void tryConnect(int actionId, int stateId)
    {
        // As in handleBallPair, both halves must succeed. The main object starts at a random angle
        // in 0..360.
        int main = spawnBubble(98,98,0,toFixed14(actionId),toFixed14(stateId),GameCanvas.randomInt(0, 360),360,800);
        int aux = layoutEntry(toFixed14(actionId),toFixed14(stateId),6,false);
        if(main >= 0 && aux >= 0)
        {
            setSlotMode(aux, main);
        }
        else
        if(main >= 0)
        {
            deactivate(main);
        }
        else
        if(aux >= 0)
        {
            resetUnit(aux);
        }
         
    }
    public static void handleSelect(int index)
    {
        boolean check = true;

        // Keys already in the recent range, and the two special keys, are ignored completely.
        if(isInRecent(index) || isSpecialKey(index))
            check = false;

        if(check)
        {
            // A second pick is taken only when markerTargets[0] holds a non-recent entry and
            // markerTargets[1] is still -1. Any other state restarts the pair from slot 0 and clears
            // the bonus. If both slots are already filled, nothing happens.
            if(!(isInRecent(markerTargets[0]) || markerTargets[0] == -1))
            {
                if(markerTargets[1] == -1)
                {
                    // The pair bonus is 400 * 5 = 2000.
                    bonusValue = 400 * 5;
                    setMarker(index,1);
                    updateLayout();
                    swapScale = 100;
                    // Both markerTargets entries index sprites here. setMarker(index, 1) must have
                    // filled markerTargets[1] by now, or this indexes with -1.
                    drawActor(tiles[markerTargets[0]]);
                    drawActor(tiles[markerTargets[1]]);
                    tiles[markerTargets[0]].setActive(false);
                    tiles[markerTargets[1]].setActive(false);
                    
                    updateLayout();
                }
            }
            else
            {
                setMarker(index,0);
                bonusValue = 0;
            }
        }
    }
    public static void moveBubble(int index, int delta)
    {
        if(activeBubble[index])
        {
            bubbleTime[index] += delta;
            if(bubbleLimit[index] > 0)
                if(bubbleTime[index] >= bubbleLimit[index])
                bubbleTime[index] = bubbleLimit[index];
            // bubbleTime is capped at bubbleLimit only when the limit is positive; zero or less
            // means no cap. t must stay non-negative for t % 360 to fall in 0..359.
            int t = bubbleTime[index] + bubbleOffset[index];
            // point on the ellipse, then rotated by the bubble's angle
            int petalX = (bubbleRadius[index] * GameCanvas.cos(GameCanvas.degreesToAngle(t % 360)) <<(14 - GameConfig.fixedShift));
            int tempHeight = bubbleHeight[index];
            int petalY = (tempHeight * GameCanvas.sin(GameCanvas.degreesToAngle(t% 360)) <<(14 - GameConfig.fixedShift));
            // The ellipse point is rotated by angle[index]. That value goes straight into cos/sin
            // with no degreesToAngle call, so it is kept in engine angle units, unlike t.
            bubbleX[index] = bubbleBaseX[index] + (petalX * GameCanvas.cos(angle[index])>>GameConfig.fixedShift) - (petalY * (GameCanvas.sin(angle[index]))>>GameConfig.fixedShift);
            bubbleY[index] = bubbleBaseY[index] +  (petalX * GameCanvas.sin(angle[index])>>GameConfig.fixedShift)+(petalY * (GameCanvas.cos(angle[index]))>>GameConfig.fixedShift);
        }
    }
    public static void setStrip(int index)
    {
        buttonStage = 1;
        tutorialPage = index;

        // An out-of-range index still sets buttonStage and tutorialPage but keeps the previous
        // overlay.
        if(tutorialPage >= 0 && tutorialPage < tutorialTextRanges.length)
        {
            tutorialText = tutorialTextRanges[tutorialPage][0];
        }
    }

    /**
     * Steps bannerX. Once it passes activeCell.focusY, it returns to screen 0 and resets bannerX
     * to 0 before the checks below, so none of them match on that call.
     */
    public static void advanceStage() {
        bannerX++;
        if (bannerX > activeCell.focusY) {
            setScreen(0);
            activeCell.finishAction();
            rightPanel = null;
            bannerX = 0;
        } else {
            bannerY = 2;
            isPressed = false;
            pressTicks = 0;
        }

        // Each of 2053, 2055, 2056 and 2058 moves selectSprite to layout cell 30, 31, 32 or 33 of
        // group 6. Under the encoding noted in drawPhaseOverlay, 2053 is group 2, index 5.
        if (bannerX < 2053 || bannerX > 2053) {
            if (bannerX < 2055 || bannerX > 2055) {
                if (bannerX < 2056 || bannerX > 2056) {
                    if (bannerX < 2058 || bannerX > 2058) {
                        if (bannerX > 2060 && isCharging) {
                            isCharging = false;
                            // Records the cursor cell as collected at most once, so markExit runs
                            // only the first time.
                            if (!quickPlay && !collected[cursorRow][cursorCol2]) {
                                collected[cursorRow][cursorCol2] = true;
                                markExit();
                            }
                        }
                    } else {
                        selectSprite.setAnim(3, -1);
                        selectSprite.setPosition(getCell(6, 33, 2), getCell(6, 33, 3));
                    }
                } else {
                    selectSprite.setPosition(getCell(6, 32, 2), getCell(6, 32, 3));
                }
            } else {
                selectSprite.setPosition(getCell(6, 31, 2), getCell(6, 31, 3));
            }
        } else {
            selectSprite.setPosition(getCell(6, 30, 2), getCell(6, 30, 3));
        }
    }

    /**
     * Adds to spawnedCount and never resets it. Units outside flagTable are ignored.
     */
    static void countActiveParticles(int unit) {
        if (unit >= 0 && unit < flagTable.length) {
            short[] shape = shapeDataA[flagTable[unit][5]];
            short[] shapeB = shapeDataB[flagTable[unit][5]];
            // each unit owns a block of 75 particle slots
            int start = unit * 75;
            // Uses the smaller of shape[8] and 75, so the scan stays inside the unit's block.
            int count = 75 > shape[8] ? shape[8] : 75;

            for (int i = start; i < start + count; ++i) {
                if (itemData[i][6] > 0) {
                    ++spawnedCount;
                }
            }

        }
    }

    public static void drawPhaseOverlay() {
        switch (bannerY) {
            case 1:
                if (activeCell.screenExtra == 2) {
                    setTile(6, 17, 7, 1);
                } else {
                    setTile(6, 17, 7, 0);
                }

                drawSprite(graphics, 6, 17, getCell(6, 17, 2) - fadeIndex, getCell(6, 17, 3));
                break;
            case 2:
                if (activeCell.screenExtra == 2) {
                    setTile(6, 14, 7, 1);
                } else {
                    setTile(6, 14, 7, 0);
                }

                drawSprite(6, 14);
                break;
            case 3:
                if (activeCell.screenExtra == 2) {
                    setTile(6, 14, 7, 1);
                } else {
                    setTile(6, 14, 7, 0);
                }

                drawSprite(6, 14);
                // bannerX encodes a text id: group in the upper part, index in the lower 10 bits
                int group = bannerX / 1024;
                int index = bannerX % 1024;
                // Java division and remainder truncate toward zero, so only a negative bannerX
                // fails here. For -5, group is 0 and index is -5.
                if (group >= 0 && index >= 0) {
                    String text = getString(index, group);
                    // 2074 is group 2, index 26.
                    if (bannerX == 2074) {
                        isSearchMode = true;
                    }

                    drawText(graphics, text, 6, 15);
                }

                animateObject(6, 16);
                drawSprite(6, 16);
                if (selectSprite != null && bannerX >= 2054 && bannerX <= 2058) {
                    selectSprite.update(frameTime);
                    selectSprite.draw();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Marks all 75 slots as dead whatever shape[8] is, and leaves itemStates untouched.
     */
    static void resetRowParticles(int unit) {
        if (unit >= 0 && unit < flagTable.length) {
            int start = unit * 75;

            for (int i = start; i < start + 75; ++i) {
                itemData[i][6] = -1;
            }

        }
    }

    /**
     * Interpolates the camera from (searchIndex, searchTotal) by (zeroA, zeroB) over 1000 ms.
     * hudGap is clamped, so the last frame lands exactly on start plus delta. With zeroA 300 and
     * hudGap 500, x = searchIndex + 150. The screen ends only if that endpoint equals (hudPad,
     * levelStep).
     */
    public static void updateCameraSlide() {
        if (!isFadeIn) {
            hudGap += frameTime;
            if (hudGap > 1000) {
                hudGap = 1000;
            }

            int x = searchIndex + zeroA * hudGap / 1000;
            int y = searchTotal + zeroB * hudGap / 1000;
            cameraX = x;
            cameraY = y;
            if (x == hudPad && y == levelStep) {
                setScreen(0);
                activeCell.finishAction();
            }

            // Ensures at least one pending redraw without lowering a larger count.
            if (dirtyCount == 0) {
                dirtyCount = 1;
            }
        }

    }

    /**
     * Can be called again safely, since -1 marks a free slot. Only status 2 owns a bubble index in
     * flagOwners, so only then is that bubble deactivated.
     */
    public static void releaseSlot(int unit) {
        if (flagSources[unit] != -1) {
            if (flagSources[unit] == 2) {
                activeBubble[flagOwners[unit]] = false;
            }

            flagSources[unit] = -1;
            flagOwners[unit] = -1;
        }

    }

    /**
     * Same interpolation, but it runs only when both deltas are non-zero. Reaching the endpoint
     * advances the stage only at bannerX 2058.
     */
    public static void updateCursorPan() {
        if (!isFadeIn && zeroA != 0 && zeroB != 0) {
            hudGap += frameTime;
            if (hudGap > 1000) {
                hudGap = 1000;
            }

            int x = searchIndex + zeroA * hudGap / 1000;
            int y = searchTotal + zeroB * hudGap / 1000;
            cameraX = x;
            cameraY = y;
            if (x == hudPad && y == levelStep && bannerX == 2058) {
                advanceStage();
            }
        }

    }

    public static void clearSlot(int unit) {
        releaseSlot(unit);
        flagStates[unit] = 0;
        flagOwners[unit] = -1;
        flagSources[unit] = -1;
    }

    /**
     * Shakes the camera by -40, 0 or +40 around the bounce point. After 21 calls (counted in
     * calls, not ms), it restores the exact point and returns to screen 0.
     */
    public static void wobbleCursor() {
        if (!isFadeIn) {
            ++recoverTimer;
            int offsetX = GameCanvas.randomInt(-1, 1);
            int offsetY = GameCanvas.randomInt(-1, 1);
            cameraX = offsetX * 40 + bounceX;
            cameraY = bounceY + offsetY * 40;
            if (recoverTimer > 20) {
                recoverTimer = 0;
                cameraX = bounceX;
                cameraY = bounceY;
                setScreen(0);
                activeCell.finishAction();
            }
        }

    }

    public static void clearSlotTimer(int unit) {
        clearSlot(unit);
        flagTable[unit][4] = 0;
    }

    /**
     * Plays leftButton once. When it finishes, the reference is dropped so later calls do nothing.
     */
    public static void updateTurnSprite() {
        if (!isFadeIn && leftButton != null) {
            leftButton.update(frameTime);
            if (leftButton.isFinished()) {
                leftButton = null;
                setScreen(0);
                activeCell.finishAction();
                forceTick = false;
            }
        }

    }

    /**
     * Clears min(spawnLimit, shape[8]) slots, including the index of any attached object.
     */
    public static void resetUnitParticles(int unit) {
        short[] shape = shapeDataA[flagTable[unit][5]];
        if (unit >= 0 && unit < flagTable.length) {
            int start = unit * 75;
            int count = spawnLimit > shape[8] ? shape[8] : spawnLimit;

            for (int i = start; i < start + count; ++i) {
                itemData[i][6] = -1;
                itemStates[i] = -1;
            }

        }
    }

    public static void updateStageSprite() {
        if (!isFadeIn && leftButton != null) {
            leftButton.draw();
        }

    }

    public static void resetUnit(int unit) {
        resetUnitParticles(unit);
        clearSlotTimer(unit);
    }

    public static void updateAllDialogs() {
        for (int i = 0; i < allNodes.size(); ++i) {
            ((GameObject) allNodes.elementAt(i)).pickSpawn();
        }

    }

    /**
     * Advances one emitter unit by frameTime. If a live bubble (status 2) carries the unit, the
     * emitter follows it, and particles in the unit's block are moved, counted and expired.
     */
    static void updateUnit(int unit) {
        int delta = frameTime;
        int status = flagSources[unit];
        int bubble = flagOwners[unit];
        int stop = 0;
        if (unit >= 0 && unit < flagTable.length) {
            int angle = -1;
            int spread = 0;
            short[] shape;
            int endTime;
            int time;
            int startTime;
            // Emitters of shape 3, 8, 6 and 12 replay the bubble's path in small substeps and
            // spawn at each one, so a trail has no gaps when frames are long.
            if (status == 2 && bubble >= 0 && activeBubble[bubble]) {
                if (isDone(bubble)) {
                    stop = 1;
                    deactivate(bubble);
                    flagOwners[unit] = -1;
                    flagSources[unit] = -1;
                } else {
                    startTime = bubbleTime[bubble];
                    moveObject(bubble);
                    endTime = bubbleTime[bubble];
                    if (flagTable[unit][3] != 0) {
                        if (flagTable[unit][5] != 6 && flagTable[unit][5] != 12) {
                            if (flagTable[unit][5] == 3) {
                                for (time = startTime + 5; time < endTime; time += 10) {
                                    bubbleTime[bubble] = time;
                                    moveBubble(bubble, 10);
                                    setWidgetPosition(unit, bubbleX[bubble], bubbleY[bubble]);
                                    // The last argument runs from -frameTime up to 0 and tells
                                    // spawnEnemies how far back in this frame each substep lies.
                                    // With frameTime 40, startTime 0 and endTime 40, substep 5
                                    // gives 5 - 40 = -35 and substep 35 gives -5. The loop runs
                                    // only when endTime - startTime is over 5, so the division
                                    // never divides by zero.
                                    spawnEnemies(unit, getAngle(bubble) + 160, 20, frameTime * (time - startTime) / (endTime - startTime) - frameTime);
                                }

                                // The substeps overwrite bubbleTime, so it goes back to its value
                                // before this frame's move and moveObject runs once more from
                                // there.
                                bubbleTime[bubble] = startTime;
                                moveObject(bubble);
                            } else if (flagTable[unit][5] == 8) {
                                for (time = startTime + 5; time < endTime; time += 30) {
                                    bubbleTime[bubble] = time;
                                    moveBubble(bubble, 30);
                                    setWidgetPosition(unit, bubbleX[bubble], bubbleY[bubble]);
                                    spawnEnemies(unit, -1, 0, 0);
                                }

                                bubbleTime[bubble] = startTime;
                                moveObject(bubble);

                            }
                        } else {
                            // Shapes 6 and 12 substep every 50 ms and stop 25 ms short of endTime,
                            // so no substep falls within half a step of the frame end. With
                            // startTime 0 and endTime 60, only time 0 runs.
                            for (time = startTime; time < endTime - 25; time += 50) {
                                bubbleTime[bubble] = time;
                                moveBubble(bubble, 50);
                                setWidgetPosition(unit, bubbleX[bubble], bubbleY[bubble]);
                                spawnEnemies(unit, getAngle(bubble), 90, 0);
                            }

                            bubbleTime[bubble] = startTime;
                            moveObject(bubble);
                        }
                    }

                    setWidgetPosition(unit, bubbleX[bubble], bubbleY[bubble]);
                }

                // Angle stays -1 and spread stays 0 unless a live bubble drives the unit and its
                // shape is 3, 6, 10 or 12.
                if (flagTable[unit][5] == 3) {
                    angle = getAngle(bubble) + 160;
                    spread = 20;
                } else if (flagTable[unit][5] != 6 && flagTable[unit][5] != 12) {
                    if (flagTable[unit][5] == 10) {
                        // The bubble's offset from its base is shifted right by 14 after the
                        // subtraction, which drops the fixed-point fraction. Shape 10 turns the
                        // result back by 90 degrees and spreads over 180.
                        angle = GameCanvas.toDegrees(GameCanvas.atan2(bubbleX[bubble] - bubbleBaseX[bubble] >> 14, bubbleY[bubble] - bubbleBaseY[bubble] >> 14)) - 90;

                        // Raises a negative angle by whole turns, so -30 becomes 330.
                        while (angle < 0) {
                            angle += 360;
                        }

                        spread = 180;
                    }
                } else {
                    angle = GameCanvas.toDegrees(GameCanvas.atan2(bubbleX[bubble] - bubbleBaseX[bubble] >> 14, bubbleY[bubble] - bubbleBaseY[bubble] >> 14));

                    while (angle < 0) {
                        angle += 360;
                    }

                    spread = 90;
                }
            }

            shape = shapeDataA[flagTable[unit][5]];
            short[] shapeB = shapeDataB[flagTable[unit][5]];
            startTime = unit * 75;
            // Field 3 is the emitter lifetime in ms. The slot is released here only when the
            // subtraction goes below zero. A lifetime that lands exactly on 0 leaves the release
            // to resetUnit once no particle is alive.
            if (flagTable[unit][3] > 0) {
                flagTable[unit][3] -= delta;
                if (flagTable[unit][3] < 0) {
                    flagTable[unit][3] = 0;
                    releaseSlot(unit);
                }
            }

            boolean alive = false;
            int count = spawnLimit;

            for (int i = startTime; i < startTime + count; ++i) {
                int[] particle = itemData[i];
                if (particle[6] >= 0) {
                    // For shapes 6 and 12, particles stay frozen while the emitter still runs, but
                    // they count as alive so the unit is not torn down.
                    if (flagTable[unit][5] != 6 && flagTable[unit][5] != 12 || flagTable[unit][3] == 0) {
                        particle[6] -= delta;
                        // Field 10 is a start delay. While it is positive the particle ages but
                        // does not move.
                        if (particle[10] > 0) {
                            particle[10] -= delta;
                            if (particle[10] < 0) {
                                particle[10] = 0;
                            }
                        } else if (particle[6] > particle[12]) {
                            particle[0] += particle[2] * delta;
                            particle[1] += particle[3] * delta;
                            // Field 3 gains shape[2] per second of frame time. With shape[2] = 500
                            // and delta 40, it gains 20.
                            particle[3] += shape[2] * delta / 1000;
                            // Field 2 decays toward zero by shape[3] per second and is clamped so
                            // it never changes sign.
                            if (particle[2] > 0) {
                                particle[2] -= shape[3] * delta / 1000;
                                if (particle[2] < 0) {
                                    particle[2] = 0;
                                }
                            } else if (particle[2] < 0) {
                                particle[2] += shape[3] * delta / 1000;
                                if (particle[2] > 0) {
                                    particle[2] = 0;
                                }
                            }

                            // Fields 4 and 5 are added once per frame, not scaled by delta, so
                            // their effect depends on frame rate.
                            particle[3] += particle[5];
                            particle[2] += particle[4];
                        }

                        ++spawnedCount;
                        alive = true;
                        // A non-negative itemStates entry ties this particle to another unit,
                        // whose offset follows the particle's position.
                        if (itemStates[i] >= 0) {
                            setWidgetPosition(itemStates[i], particle[0], particle[1]);
                        }
                    } else {
                        alive = true;
                    }
                }
            }

            // While the emitter runs, it spawns once field 2 reaches shape[7] ms. The counter
            // resets to 0 and drops any overshoot. With shape[7] = 100 and 60 ms frames, a spawn
            // happens every second frame.
            if (flagTable[unit][3] != 0) {
                flagTable[unit][2] += delta;
                if (flagTable[unit][2] >= shape[7]) {
                    flagTable[unit][2] = 0;
                    spawnEnemies(unit, angle, spread, 0);
                }
            } else if (!alive) {
                resetUnit(unit);
            }
        }

        // When the bubble has finished, flagSources is already -1, so releaseSlot does nothing
        // here. Only the lifetime and target are cleared.
        if (stop != 0) {
            flagTable[unit][3] = 0;
            flagTargets[unit] = -1;
            releaseSlot(unit);
        }

    }

    /**
     * Linear search over the first colliderCount entries. Returns the first match, or -1.
     */
    public static int indexOfUnit(int id) {
        int found = -1;

        for (int i = 0; i < colliderCount; ++i) {
            if (id == shortTable[i]) {
                found = i;
                break;
            }
        }

        return found;
    }

    /**
     * Works in two phases. With no timer running, a touch picks chosenAction. A release starts a
     * short timer, and the action takes effect only once that timer stops.
     */
    public static void updateMenuInput3() {
        if (!isTimerRunning()) {
            chosenAction = -1;
            boolean touched = false;
            if (GameCanvas.isPointerDown() || GameCanvas.isPointerReleased()) {
                touched = true;
            }

            // Later checks overwrite earlier ones, so the priority is 4 over 18, 18 over 2, 2 over
            // 0, and 0 over 6.
            if (touched) {
                if (!isPlayerDead) {
                    if (isSelectionConfirmed()) {
                        chosenAction = 6;
                    }

                    // Buttons 0 and 2 respond only when flashCount is 0. hasFocus decides which of
                    // the two is live.
                    if ((flashCount != 1 || isCharging && bannerX == 2055) && flashCount == 0 && hasFocus && isObjectOnScreen(6, 0) && flashCount != 8) {
                        chosenAction = 0;
                    }

                    if ((flashCount != 1 || isCharging && bannerX == 2055) && !hasFocus && flashCount == 0 && isObjectOnScreen(6, 2)) {
                        chosenAction = 2;
                        if (bossMoving) {
                            bossMoving = false;
                        }
                    }
                }

                if (isObjectOnScreen(6, 18) && flashCount != 14 && flashCount != 10) {
                    chosenAction = 18;
                }

                if (lives > 0 && isObjectOnScreen(6, 4) && (bannerY != 3 || flashCount != 1)) {
                    chosenAction = 4;
                }
            }

            // Action 6 never starts the timer and plays no sound.
            if (chosenAction != -1 && chosenAction != 6 && GameCanvas.isPointerReleased()) {
                startShortTimer();
                // Actions 0 and 2 play sound 28. Action 4 plays 34 when dpadX is 1, 3 or 5.
                // Anything else plays 15, but only when flashCount is 0.
                if (chosenAction != 0 && chosenAction != 2) {
                    if (chosenAction == 4 && (dpadX == 1 || dpadX == 3 || dpadX == 5)) {
                        playSound(34);
                    } else if (flashCount == 0) {
                        playSound(15);
                    }
                } else {
                    playSound(28);
                }
            }
        } else {
            tickContinueTimer();
            if (isTimerStopped()) {
                stopTimer();
                switch (chosenAction) {
                    case 0:
                        // When flashCount is 1, switching sides is allowed only while charging at
                        // bannerX 2055, and that switch also advances the stage.
                        if (flashCount == 1 && (!isCharging || bannerX != 2055)) {
                            break;
                        }
                        isPlayerDead = true;
                        isFacingLeft = false;
                        hasFocus = false;
                        downStep = 0;
                        leftOffset = 0;
                        if (isCharging && bannerX == 2055) {
                            advanceStage();
                        }
                        break;
                    case 2:
                        if (flashCount == 1 && (!isCharging || bannerX != 2055)) {
                            break;
                        }
                        isPlayerDead = true;
                        isFacingLeft = true;
                        hasFocus = true;
                        downStep = 0;
                        leftOffset = 0;
                        if (isCharging && bannerX == 2055) {
                            advanceStage();
                        }
                        break;
                    case 4:
                        // The conditions are checked again at fire time because state can change
                        // while the timer runs.
                        if (lives > 0 && dpadX != 1 && dpadX != 3 && dpadX != 5 && flashCount != 14 && flashCount != 13 && flashCount != 12 && flashCount != 10 && flashCount != 11 && flashCount != 16 && flashCount != 15 && flashCount != 17 && flashCount != 18 && flashCount != 3 && flashCount != 8 && !isCharging
                                && flashCount != 1) {
                            setScreen(15);
                        }
                        break;
                    case 18:
                        if (flashCount != 14 && flashCount != 10) {
                            updateMenu4();
                        }
                        break;
                    default:
                        break;
                }

                chosenAction = -1;
            }
        }

        // Slides leftOffset at slideSpeed px per second and snaps to rightOffset at the end. With
        // slideSpeed 400, after 500 ms the offset is 200.
        if (isPlayerDead) {
            downStep += frameTime;
            leftOffset = downStep * slideSpeed / 1000;
            if (leftOffset >= rightOffset) {
                isPlayerDead = false;
                downStep = 0;
                leftOffset = rightOffset;
            }
        }

    }

    // converts to 14-bit fixed point
    public static int toFixed14(int value) {
        return value << 14;
    }

    /**
     * Spends a life even when activeEffects is empty. Unless charging, it adds a fifth of
     * timeLimitB seconds, capped at the limit: with timeLimitB 30, that is +6000 ms up to 30000.
     */
    public static void cycleTargetDialog() {
        if (lives > 0) {
            --lives;
            addHit();
            int[] position = getCursorPosition();
            drawIcon(position[0], position[1], 62, 1, 8);
            if (!isCharging) {
                cursorCell.accumMs += cursorCell.timeLimitB * 1000 / 5;
                if (cursorCell.accumMs > cursorCell.timeLimitB * 1000) {
                    cursorCell.accumMs = cursorCell.timeLimitB * 1000;
                }
            }

            if (activeEffects.size() > 0) {
                int size = activeEffects.size();
                int index = 0;

                while (index < size) {
                    GameObject effect = (GameObject) activeEffects.elementAt(index);
                    if (rootNode != null && rootNode == effect) {
                        break;
                    }

                    ++index;
                }

                // no current target: start again from the first one
                if (index >= size) {
                    index = -1;
                }

                ++index;
                // Wraps to the start: with size 3 and the current target at index 2, the next
                // index is 0.
                index = index % size;
                rootNode = (GameObject) activeEffects.elementAt(index);
                GameObject marker = new GameObject();
                marker.entityKind = 8;
                marker.id = -1;
                marker.posX = rootNode.posX;
                marker.posY = rootNode.posY;
                marker.linkedTriggerId = -1;
                // While charging, the marker runs at once; otherwise it is queued in itemList.
                if (isCharging) {
                    marker.runAction();
                    if (bannerX == 2058) {
                        advanceStage();
                    }
                } else {
                    itemList.addElement(marker);
                }

                playSound(25);
                handleBallPair(rootNode.posX, rootNode.posY);
            }
        }

    }

    public static void updateEndTurn() {
        handlePauseButton();
        animateObject(15, 15);
        animateObject(15, 16);
        animateObject(15, 17);
        updateStageTimer();
        if (bonusCount5 > getCell(15, 13, 12)) {
            animateObject(15, 0);
        }

        // A release acts only after gameOver. The next state is 5 for a play from the mini-game list
        // or a random play, 15 for the last level (world 6, level 5), and 8 otherwise.
        if (isScoreAbove()) {
            if (GameCanvas.isPointerReleased()) {
                playSound(15);
                if (gameOver) {
                    if (!fromLevelSelect && !quickPlay) {
                        if (cursorRow == 6 && cursorCol2 == 5) {
                            enterStateFlags(15, true, true);
                        } else {
                            enterStateFlags(8, true, true);
                        }
                    } else {
                        enterStateFlags(5, true, true);
                    }
                }
            }
        } else if (isTouched(3)) {
            bonusCount5 += 10000;
        }

    }

    public static void showUnitsInRange(int flag) {
        for (int i = 0; i < flagTable.length; ++i) {
            if (matchesCategory(i, flag)) {
                drawTileRow(graphics, i);
            }
        }

    }

    /**
     * Slots 3 and 4 map to ids out of sequence, and any other slot gives 0. getPanelString uses
     * the same table.
     */
    public static int getIconResId(int slot) {
        int resId = 0;
        switch (slot) {
            case 0:
                resId = 1026;
                break;
            case 1:
                resId = 1027;
                break;
            case 2:
                resId = 1028;
                break;
            case 3:
                resId = 1030;
                break;
            case 4:
                resId = 1029;
                break;
            case 5:
                resId = 1031;
                break;
            case 6:
                resId = 1032;
                break;
            default:
                break;
        }

        return resId;
    }

    public static void drawMenuButtons2() {
        if (flashCount != 7 && flashCount != 9 && flashCount != 10) {
            if (lives > 0 && dpadX != 1 && dpadX != 3 && dpadX != 5 && flashCount != 14 && flashCount != 13 && flashCount != 12 && flashCount != 10 && flashCount != 11 && flashCount != 16 && flashCount != 3 && flashCount != 8 && (!isCharging && flashCount != 1 || isCharging && bannerX >= 2058)) {
                int scale = 100;
                // Enlarges the button to 120 percent. Scaling is entered only when the scale
                // differs from 100, so every begin has a matching end.
                if (-1 != findFlagOffset(6, 4, 4) && flashCount != 1) {
                    scale += 20;
                }

                if (scale != 100) {
                    GameCanvas.beginEffect(13);
                    GameCanvas.setEffectParam(13, 1, scale);
                }

                if (flashCount != 15) {
                    drawTileAt(graphics, 6, 4);
                }

                if (scale != 100) {
                    GameCanvas.endEffect(13);
                }

                setTile(6, 5, 7, mapKeyToSlot(lives));
                if (flashCount != 15) {
                }

                // The count sprite is drawn only when more than one life remains.
                if (lives > 1 && flashCount != 15) {
                    drawSprite(6, 5);
                }
            }

            if (isPlayerDead) {
                if (isFacingLeft) {
                    drawSprite(graphics, 6, 2, getCell(6, 2, 2) + leftOffset, getCell(6, 2, 3));
                } else {
                    drawSprite(graphics, 6, 0, getCell(6, 0, 2) - leftOffset, getCell(6, 0, 3));
                }
            } else if (hasFocus) {
                if (flashCount == 1 && (!isCharging || bannerX != 2055) || flashCount == 16 || flashCount == 15 || flashCount == 12 || flashCount == 8) {
                    drawCell(graphics, 6, 1, isBlinkVisible(chosenAction == 1));
                } else {
                    drawCell(graphics, 6, 0, isBlinkVisible(chosenAction == 0));
                }
            } else {
                if (flashCount == 1 && (!isCharging || bannerX != 2055) || flashCount == 16 || flashCount == 15 || flashCount == 12 || flashCount == 8) {
                    drawCell(graphics, 6, 3, isBlinkVisible(chosenAction == 3));
                } else {
                    drawCell(graphics, 6, 2, isBlinkVisible(chosenAction == 2));
                }
                if (bossMoving) {
                    bossBall.update(frameTime);
                    bossBall.draw();
                }
            }

            if (eventQueue.size() > 0 || flashCount == 1) {
                drawCell(graphics, 6, 18, isBlinkVisible(chosenAction == 18));
            }

            if (leftArrow != null) {
                leftArrow.update(frameTime);
                leftArrow.draw();
                if (leftArrow.isFinished()) {
                    leftArrow = null;
                }
            }

        }
    }

    public static String getPanelString(int slot) {
        int resId = 0;
        switch (slot) {
            case 0:
                resId = 1026;
                break;
            case 1:
                resId = 1027;
                break;
            case 2:
                resId = 1028;
                break;
            case 3:
                resId = 1030;
                break;
            case 4:
                resId = 1029;
                break;
            case 5:
                resId = 1031;
                break;
            case 6:
                resId = 1032;
                break;
            default:
                break;
        }

        return getString(resId, 1);
    }

    public static void drawCountdown() {
        if (introCounter <= 2000) {
            for (int i = 0; i <= 13; i++) {
                drawSprite(17, i);
            }

            // Draws at most 12 flag sprites (14 to 25), limited by the length of the cursor row.
            for (int i = 14; i <= 25 && i - 14 < cellFlags[cursorRow].length; ++i) {
                if (cursorRow >= 0 && cursorRow < 7 && cellFlags[cursorRow][i - 14]) {
                    drawSprite(17, i);
                }
            }

            if (introCounter <= 2000 && introCounter >= 1750) {
                // zoom from 300% down to 100% during the first 250 ms
                int scale = (introCounter - 1750) * 200 / 250 + 100;
                GameCanvas.beginEffect(13);
                GameCanvas.setEffectParam(13, 1, scale);
                drawSprite(17, cursorIndex);
                GameCanvas.endEffect(13);
            } else {
                hudBar.draw();
                drawSprite(17, cursorIndex);
            }

        }
    }

    /**
     * introCounter counts down from 3000. The first 1000 ms is a wait, and sound 31 plays once, on
     * the frame it crosses 2000.
     */
    public static void updateCountdown() {
        boolean wasWaiting = false;
        if (introCounter > 2000) {
            wasWaiting = true;
        }

        introCounter -= frameTime;
        if (introCounter <= 2000 && wasWaiting) {
            playSound(31);
        }

        // A tap skips ahead to 500 ms left, but only when no action is pending.
        if (GameCanvas.isPointerPressed() && chosenAction == -1 && introCounter > 500) {
            introCounter = 500;
        }

        if (introCounter <= 1500) {
            hudBar.update(frameTime);
        }

        if (introCounter < 0) {
            if (cursorIndex - 14 >= 0 && cursorIndex - 14 < 12 && cursorRow >= 0 && cursorRow < 7) {
            }

            // Rearms the counter for the next countdown.
            introCounter = 3000;
            setScreen(0);
        }

    }

    /**
     * When lastFrame is 1, a unit already flagged in the cursor row counts as locked.
     */
    public static boolean isUnitUnlocked(int unit) {
        return isLevelUnlocked(unit) && (lastFrame != 1 || !rowFlags[cursorRow][unit]);
    }

    /**
     * The carousel restarts at difficulty3, and boss health returns to 3.
     */
    public static void resetSessionState() {
        carouselTime = 0;
        carouselIndex = difficulty3;
        dialogDx = 0;
        dialogDy = 0;
        bossHealth = 3;
        barSprite.setSheet(sprites2[48]);
        barSprite.setAnim(43, 1);
    }

	/**
	 * Initialise the level select screen.
	 */
	public static void setupLevelSelect() {
		initEffects();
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
				int startX1 = drawQueueImages[i].getOffsetX(drawQueueIds[i])
						+ drawQueueOffsetX[i];
				int startY1 = drawQueueImages[i].getOffsetY(drawQueueIds[i])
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
					int startX2 = drawQueueImages[j].getOffsetX(drawQueueIds[j])
							+ drawQueueOffsetX[j];
					int startY2 = drawQueueImages[j].getOffsetY(drawQueueIds[j])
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
				// dirtyCount makes the next updateLevel draw the items again. Only the marked
				// regions are redrawn from the map; whole layers only when the queue overflows.
				if (dirtyCount == 0) {
					dirtyCount = 1;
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
		fontSize = fontCache[0].getModuleWidth(0);
		mapOriginY = fontCache[0].getModuleHeight(0);
		homeX = fontCache[2].getModuleWidth(0);
		homeY = fontCache[2].getModuleHeight(0);
		lastX = -1;
		lastUnits = -1;
		Sprite2.setViewport(
				LayoutTables.centerX, LayoutTables.centerY,
				fontSize, mapOriginY);
		// A layer is loaded only when all three of its buffers exist. dataBlocks has 5 slots, so
		// spriteCount above 5 would index past it.
		for (int i = 0; i < spriteCount; i++) {
			if (dataBlocks[i] != null && audioBuffersAlt != null
					&& audioBuffersAlt[i] != null && cellData[i] != null) {
				Sprite2.initLayer(i, audioBuffersAlt[i], dataBlocks[i], cellData[i],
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
			GameObject sprite = (player != null) ? player : actorPool[0];
			playerPosition[0] -= sprite.getX();
			playerPosition[1] -= sprite.getY();
		}
	}

	/**
	 * Initialise boss combat.
	 */
	public static void initBossScene() {
		// 100 * 48 = 4800.
		progressMax = 100 * 48;
		player.setAnimState(0);
		closeButton = new Sprite2();
		backButton = new Sprite2();
		bossSprite2 = new Sprite2();
		closeButton.setSheet(sprites2[14]);
		backButton.setSheet(sprites2[14]);
		bossSprite2.setSheet(sprites2[31]);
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
		introTimer = 4000;
		spawnIndex = countEnemies();
		resetBossState();
		player.setJumpState(0);
		scrollMinX = -3;
		scrollMinY = -3;
		centerCamera2();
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
				int id = pt.id;
				if (id >= 0 && id < touchPoints.length) {
					touchPoints[id][0] = pt.posX;
					touchPoints[id][1] = pt.posY;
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
				// and type 51 is activated, and steps along its path, only while visible from the
				// camera.
				if (actorPool[i].type >= 40
						&& actorPool[i].type <= 41) {
					if (actorPool[i].updateFall(
							cameraX + LayoutTables.centerX,
							player.getX(),
							player.getY())) {
						bossNear = true;
					}
				} else if (actorPool[i].type == 4) {
					actorPool[i].checkAnimDone();
				} else if (actorPool[i].type == 51) {
					if (actorPool[i].overlapsX(
							cameraX,
							cameraY)) {
						actorPool[i].activate();
						actorPool[i].stepPath();
					}
				}
			}
		}
		for (int i = 0; i < actorPool.length; i++) {
			if (actorPool[i] != null) {
				actorPool[i].drawSprites(GameCanvas.frameTime);
				actorPool[i].updateFly();
			}
		}
		// backButton advances only until its animation finishes, and bossSprite2 only while a boss
		// is near.
		if (!backButton.isFinished()) {
			backButton.update(GameCanvas.frameTime);
		}
		if (bossNear) {
			if (bossSprite2 != null) {
				bossSprite2.update(GameCanvas.frameTime);
			}
		}
	}

	/**
	 * Per-frame update for the player.
	 */
	public static void updatePlayer() {
		elapsedTime2 += GameCanvas.frameTime;
		if (frameStep < 25 && frameStep > 25) {
			player.updateJump(frameStep);
		} else {
			player.updateJump(GameCanvas.frameTime);
			// Keeps the last frame delta, truncated to a short.
			frameStep = (short)GameCanvas.frameTime;
		}
		updateSelection();
		centerCamera2();
		player.updateFly();
		player.drawSprites(GameCanvas.frameTime);
		// The player updates first, so rootActor follows this frame's x. Following stops during
		// cutscene kind 3, and while shielded it happens only when not hidden.
		if (cutsceneKind != 3) {
			if (!hasShield
					|| (hasShield && !isHidden)) {
				rootActor.setX(player.getX());
			}
		}
		rootActor.updateFly();
		rootActor.drawSprites(GameCanvas.frameTime);

	}

	public static void updateEnemySprites() {
		for (int i = 0; i < actorPool.length; i++) {
			if (actorPool[i] != null) {
				actorPool[i].updateFly();
			}
		}
	}

	/**
	 * Handles taps on the overlay button.
	 */
	public static void handleMenuInput2() {
		// Two phases. A touch over cell 18 picks the action, and release starts a short timer that
		// ignores input until it stops. The action then runs once and is cleared. chosenAction
		// resets every idle frame, so a press with no release never fires. A release anywhere else
		// makes the player jump.
		if (!isTimerRunning()) {
			chosenAction = -1;
			boolean pressed = false;
			if (GameCanvas.isPointerDown() || GameCanvas.isPointerReleased()) {
				pressed = true;
			}
			if (pressed) {
				if (isObjectOnScreen(6, 18)) {
					chosenAction = 18;
				} else if (GameCanvas.isPointerReleased()) {
					player.jump(speedTable);
				}
			}
			if (chosenAction != -1) {
				if (GameCanvas.isPointerReleased()) {
					startShortTimer();
				}
			}
		} else {
			tickContinueTimer();
			if (isTimerStopped()) {
				stopTimer();
				switch (chosenAction) {
				case 18:
					showPauseScreen();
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

		initEffects();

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
					GameCanvas.frameTime);
			int curFrame = spritesA[cursorRow].getAnimation();
			int curIdx = spritesA[cursorRow].getFrame();
			int dx = spritesA[cursorRow].getSheet().getFrameOffsetX(curFrame, curIdx);
			int dy = spritesA[cursorRow].getSheet().getFrameOffsetY(curFrame, curIdx);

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
			spritesA[i].setSheet(sprites2[2]);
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
				animTimer2 += GameCanvas.frameTime;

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
				animTimer2 -= GameCanvas.frameTime;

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
			clearScreen();
			drawTopSlots();
			drawSprite(5,88);
			drawSprite(5,89);
			drawSprite(5,90);
			drawText(GameCanvas.graphics, getPanelString(cursorRow),
					5, 95);
			drawText(GameCanvas.graphics,
					getSelectedName(), 5, 94);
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

				if (!GameCanvas.isPointerDown()
						&& GameCanvas.isPointerReleased()) {
				}

				int optionId = findLastVisible(5,
						88, 92);

				// Options 89 and 90 never become a choice.
				if (optionId == 89
						|| optionId == 90) {
					optionId = -1;
				} else if (optionId != -1) {
					menuChoice = optionId;
				}

				if (GameCanvas.isPointerReleased()) {
					if (optionId != -1
							&& optionId != 88) {
						menuChoice = optionId;
						startShortTimer();
						if (optionId == 92) {
							playSound(15);
						}
					} else {
						if (countTextPages(5,
								94, getSelectedName()) > 1) {
							playSound(15);
						}
						tickTile(5, 94,
								getSelectedName());

						menuChoice = -1;
						phaseByte2 = 1;
					}
				}

			}
		} else {
			tickContinueTimer();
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
				if (GameCanvas.isPointerDown() || GameCanvas.isPointerReleased()) {
					pressed = true;
				}

				// A hit from findLastVisible takes precedence and ends input handling for this frame.
				int worldId = findLastVisible(
						5, 1, 1);
				if (worldId != -1) {
					menuChoice = worldId;
					if (GameCanvas.isPointerReleased()) {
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
							if (GameCanvas.isPointerReleased()) {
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
										resetObject(
												5, 94);
										if (areEffectsFinished()) {
											setMode(2);
										}
									}

								}
								playSound(15);
							}
							bonusUnlocked = false;
						} else {
							if (GameCanvas.isPointerReleased()) {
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
						if (GameCanvas.isPointerReleased()) {
						}
					}
					// Touching no world clears the current selection, even before release.
					if (cursorRow == -1) {
						currentLevelIndex = -1;
					}
					if (GameCanvas.isPointerReleased()) {
						currentLevelIndex = cursorRow;
					}
					return;
				}
			}
		} else {
			tickContinueTimer();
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
					GameCanvas.frameTime);
			// The cursor animation plays once and then returns to idle.
			if (cursorSprite.isFinished()) {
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


    /** Starts the second orbit of a chain once the first has turned far enough, and ends the chain when done */
    public static void updateOrbitChain(int chain)
    {
        if (chainActive[chain])
        {
            int first = chainFirstOrbit[chain];
            // The second orbit is spawned once the first reaches 70, at 4/5 of its radii and
            // rotated 60 lower. Radii of 100 and 50 become 80 and 40.
            if (orbitAngle[first] >= 70 && chainSecondOrbit[chain] < 0)
            {
                int second = spawnOrbit(orbitRadiusX[first] * 4 / 5, orbitRadiusY[first] * 4 / 5, orbitRotation[first] - 60, orbitCenterX[first], orbitCenterY[first], orbitStartAngle[first], orbitMaxAngle[first], orbitSpeed[first]);
                if (second >= 0)
                {
                    int effect = findEntry(orbitX[second], orbitY[second], 2, false);
                    if (effect >= 0)
                    {
                        setSlotMode(effect, second);
                        chainSecondOrbit[chain] = second;
                    }
                    else
                    {
                        stopOrbit(second);
                    }
                }
            }
            // Once a second orbit exists, the chain ends only when that orbit finishes. Without
            // one, it ends when the first orbit finishes.
            if (chainSecondOrbit[chain] >= 0)
            {
                if (isOrbitFinished(chainSecondOrbit[chain]))
                {
                    chainActive[chain] = false;
                    chainFirstOrbit[chain] = -1;
                    chainSecondOrbit[chain] = -1;
                }
            }
            else if (chainFirstOrbit[chain] >= 0 && isOrbitFinished(chainFirstOrbit[chain]))
            {
                chainActive[chain] = false;
                chainFirstOrbit[chain] = -1;
                chainSecondOrbit[chain] = -1;
            }
        }
    }

    public static void drawConfirmDialog()
    {
        GameCanvas.setColor(-2013265920);
        GameCanvas.fillRect(GameCanvas.graphics, 0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        drawSprite(14, 0);
        // Selection 1 or 2 highlights one button, and any other value highlights neither.
        drawCell(GameCanvas.graphics, 14, 1, isBlinkVisible(chosenAction == 1));
        drawCell(GameCanvas.graphics, 14, 2, isBlinkVisible(chosenAction == 2));
        drawFrame(14, 4);
        drawFrame(14, 3);
    }

    /** Advances the orbit angle and computes the rotated elliptic position */
    public static void updateOrbit(int orbit)
    {
        if (orbitActive[orbit])
        {
            int dt = GameCanvas.frameTime;
            int[] angles = orbitAngle;
            int angle = angles[orbit];
            // The speed is in angle units per second, and integer division truncates the result.
            // With speed 20 and frameTime 40, 800 / 1000 = 0, so the orbit does not move that
            // frame.
            angles[orbit] = dt * orbitSpeed[orbit] / 1000 + angle;
            // A max angle of 0 or less leaves the orbit unbounded. isOrbitFinished is then never
            // true, and a chain waiting on it never ends.
            if (orbitMaxAngle[orbit] > 0 && orbitAngle[orbit] >= orbitMaxAngle[orbit])
            {
                orbitAngle[orbit] = orbitMaxAngle[orbit];
            }
            int current = orbitAngle[orbit] + orbitStartAngle[orbit];
            // The shift binds after the multiplication, so this is (radius * cos) << (14 -
            // fixedShift). The offset ends up in the same 14-bit fixed point that getOrbitHeading
            // shifts back out.
            int localX = orbitRadiusX[orbit] * GameCanvas.cos(GameCanvas.degreesToAngle(current % 360)) << 14 - GameConfig.fixedShift;
            int radiusY = orbitRadiusY[orbit];
            int localY = GameCanvas.sin(GameCanvas.degreesToAngle(current % 360)) * radiusY << 14 - GameConfig.fixedShift;
            // Rotates the elliptic offset by orbitRotation about the center. Each product is
            // shifted back by fixedShift to keep the scale.
            orbitX[orbit] = orbitCenterX[orbit] + (GameCanvas.cos(orbitRotation[orbit]) * localX >> GameConfig.fixedShift) - (GameCanvas.sin(orbitRotation[orbit]) * localY >> GameConfig.fixedShift);
            int[] ys = orbitY;
            int centerY = orbitCenterY[orbit];
            int rotatedY = (localX * GameCanvas.sin(orbitRotation[orbit]) >> GameConfig.fixedShift) + centerY;
            ys[orbit] = (localY * GameCanvas.cos(orbitRotation[orbit]) >> GameConfig.fixedShift) + rotatedY;
        }
    }

    /** Direction in degrees (0..359) from the orbit center to its current position */
    public static int getOrbitHeading(int orbit)
    {
        // The >> 14 drops the fixed-point fraction. Offsets under one whole unit count as zero.
        int dx = orbitX[orbit] - orbitCenterX[orbit] >> 14;
        int dy = orbitY[orbit] - orbitCenterY[orbit] >> 14;
        int heading;
        // Without this check, atan2 would get an undefined direction. A zero offset gives heading
        // 0.
        if (dx == 0 && dy == 0)
        {
            heading = 0;
        }
        else
        {
            // Adds 360 until the angle is non-negative, so the result stays in 0..359.
            for (heading = GameCanvas.toDegrees(GameCanvas.atan2(dx, dy)); heading < 0; heading += 360) {}
        }
        return heading;
    }

    /** Sorts the loaded level objects into start, end, markers and tiles; true when start and end both touch a tile */
    public static boolean setupFlowLevel()
    {
        sourceIndex = -1;
        startTile = -1;
        endTile = -1;
        cameraY += 0;
        flowSegments = new GameObject[4];
        segmentValues = new int[4];
        markerObjects = new GameObject[2];
        markerAnims = new Sprite2[2];
        for (int i = 0; i < markerObjects.length; i++)
        {
            markerObjects[i] = new GameObject();
            markerAnims[i] = new Sprite2();
            markerAnims[i].setSheet(sprites2[48]);
            markerAnims[i].setAnim(44, 1);
        }
        GameObject endObject = null;
        GameObject startObject = null;
        int markerIndex = -1;
        int endIndex = -1;
        int startIndex = -1;
        int next;
        // Removing an object steps the index back by one before the shared increment, so the
        // object that slid into slot i is examined next. Only tiles remain in objectList.
        for (int i = 0; i < objectList.size(); i = next)
        {
            GameObject object = (GameObject) objectList.elementAt(i);
            // Type 13 is the start, 14 the end, 12 the marker and 15 is dropped. If several
            // objects share a type, the last one found wins.
            if (object.type == 13)
            {
                sourceIndex = i;
                object.setVisible(true);
                objectList.removeElementAt(i);
                startIndex = i;
                startObject = object;
                next = i - 1;
            }
            else if (object.type == 14)
            {
                objectList.removeElementAt(i);
                next = i - 1;
                endIndex = i;
                endObject = object;
            }
            else if (object.type == 12)
            {
                objectList.removeElementAt(i);
                markerObjects[0].copyFrom(object);
                markerObjects[1].copyFrom(object);
                markerObjects[0].activate();
                markerObjects[1].activate();
                next = i - 1;
                markerIndex = i;
            }
            else if (object.type == 15)
            {
                objectList.removeElementAt(i);
                next = i - 1;
            }
            else
            {
                next = i;
            }
            next++;
        }
        flowSegments[0] = startObject;
        if (startObject != null)
        {
            headFrame = startObject.frameIndex;
            startDirection = startObject.directionMask();
            currentDirection = startDirection;
        }
        tileCount = objectList.size();
        tiles = new GameObject[tileCount];
        for (int i = 0; i < tileCount; i++)
        {
            tiles[i] = (GameObject) objectList.elementAt(i);
            // A tile touching the start gets the flow half-way in, at 22 of 45. The else-if order
            // means one tile cannot also be taken as the end or the marker tile.
            if (startIndex != -1 && tiles[i].isDirectional() && startObject.overlaps(tiles[i]))
            {
                startProgress = 22;
                tileProgress = startProgress;
                startTile = i;
            }
            else if (endIndex != -1 && tiles[i].isDirectional() && endObject.overlaps(tiles[i]))
            {
                endTile = i;
            }
            else if (markerIndex != -1 && tiles[i].isDirectional() && markerObjects[0].overlaps(tiles[i]))
            {
                // markerTargets must already be allocated here; this method does not create it.
                markerTargets[0] = -1;
                markerTargets[1] = -1;
            }
        }
        currentTile = startTile;
        // Trailing segments copy the head's animation with the frame shifted by 8, and they read
        // flowSegments[0]. So the level needs a type 13 object.
        for (int i = 1; i < flowSegments.length; i++)
        {
            int animId = flowSegments[0].sheetIndex;
            int frameId = flowSegments[0].frameIndex + 8;
            flowSegments[i] = new GameObject(15, -1, animId, frameId, -1);
            flowSegments[i].activate();
            flowSegments[i].setVisible(false);
        }
        if (tiles != null)
        {
            int count = 0;
            for (int i = 0; i < tiles.length; i++)
            {
                if (tiles[i].type == 8)
                {
                    count++;
                }
            }
            pickupTotal = count;
        }
        // objectList is dropped, so running setup again needs the objects to be loaded again.
        objectList.removeAllElements();
        objectList = null;
        // The level is playable only if both the start and the end touch a linkable tile.
        return startTile != -1 && endTile != -1;
    }

    public static void loadTutorialRanges()
    {
        int[] dims = {5, 2};
        tutorialTextRanges = (int[][]) Array.newInstance(int.class, dims);
        int count = tutorialEntries != null ? tutorialEntries.size() : 0;
        // Only the first five entries are read. Each entry fills the row named by its own textPage
        // rather than by its position, and rows that no entry names stay at -1.
        for (int page = 0; page < 5; page++)
        {
            for (int i = 0; tutorialTextRanges[page] != null && i < tutorialTextRanges[page].length; i++)
            {
                tutorialTextRanges[page][i] = -1;
            }
            if (page < count)
            {
                GameObject entry = (GameObject) tutorialEntries.elementAt(page);
                int textPage = entry.pageId;
                if (textPage >= 0 && textPage < tutorialTextRanges.length)
                {
                    tutorialTextRanges[textPage][0] = entry.focusX;
                    tutorialTextRanges[textPage][1] = entry.focusY;
                    // On the first level, until the tutorial is done, page 0 is cut down to the
                    // single text 3079.
                    if (!tutorialDone && levelNumber == 0 && textPage == 0)
                    {
                        tutorialTextRanges[textPage][0] = 3079;
                        tutorialTextRanges[textPage][1] = 3079;
                    }
                }
            }
        }
        if (tutorialEntries != null)
        {
            tutorialEntries.removeAllElements();
        }
        // The entries are cleared after being read and play starts in state 0, so calling this
        // again leaves every range at -1.
        setMode3(0);
    }

    public static void stopOrbit(int orbit)
    {
        orbitActive[orbit] = false;
    }

    public static void computePath()
    {
        pathStep = 0;
        pathScroll = 0;
        pathLength = 0;
        // The path can visit each tile at most once, so tileCount bounds its length.
        path = new int[tileCount];
        int[] dims = {tileCount, 2};
        pathEntries = (int[][]) Array.newInstance(int.class, dims);
        pathLength = findRoute(startTile, currentDirection, endTile, path, pathEntries);
        // Resets the speed that finishing a level multiplied by 4.
        flowSpeed = baseSpeed;
    }

    public static boolean isOrbitFinished(int orbit)
    {
        return orbitMaxAngle[orbit] > 0 && orbitAngle[orbit] >= orbitMaxAngle[orbit];
    }

    public static void linkTileObjects()
    {
        tileAttachments = new int[tileCount];
        for (int i = 0; i < tileAttachments.length; i++)
        {
            tileAttachments[i] = -1;
            if (tiles[i].isDirectional())
            {
                // Only linkable tiles get an attachment. The first active pickup or obstacle
                // touching the tile wins, and any later ones are ignored.
                for (int j = 0; j < tileAttachments.length; j++)
                {
                    if (i != j && tiles[j].active && (tiles[j].isTypeEight() || tiles[j].isTypeSixteen()) && tiles[i].overlaps(tiles[j]))
                    {
                        tileAttachments[i] = j;
                        break;
                    }
                }
            }
        }
    }

    public static void setCurrentOption(int option)
    {
        currentOption = option;
    }

    /** Puts the flow back on its start tile and recomputes the path */
    public static void resetFlow()
    {
        if (flowSegments != null)
        {
            // The start tile may have been moved forward by a scroll checkpoint, so a reset
            // resumes there rather than at the level start.
            flowSegments[0].setPosition(tiles[startTile].posX, tiles[startTile].posY);
            int length = flowSegments.length;
            for (int i = 1; i < length; i++)
            {
                flowSegments[i].setVisible(false);
                flowSegments[i].frameIndex = headFrame;
            }
            flowSegments[0].frameIndex = headFrame;
            currentDirection = flowSegments[0].directionMask();
            currentTile = startTile;
            pathStep = 0;
            tileProgress = startProgress;
            handleFlowEvent(flowEvent);
        }
        // The path is recomputed even when there are no segments, using the last known direction.
        pathLength = findRoute(startTile, currentDirection, endTile, path, pathEntries);
    }

    public static void drawScoreRecords(int page)
    {
        for (int i = 0; i < altCounts[page]; i++)
        {
            drawText(GameCanvas.graphics, Integer.toString(i + 1), 18, i + 43);
            drawText(GameCanvas.graphics, Integer.toString(altIds[page][i]), 18, i + 50);
            drawText(GameCanvas.graphics, Integer.toString(altAmounts[page][i]), 18, i + 56);
            drawText(GameCanvas.graphics, Integer.toString(altScores[page][i]), 18, i + 62);
        }
    }

    public static void updateGame()
    {
        if (isPaused())
        {
            updatePauseMenu();
        }
        else
        {
            if (pauseRequested)
            {
                // A pause request is ignored on the results screen in state 4. Key 24 opens the
                // pause menu in any state.
                if (buttonStage != 4)
                {
                    openPauseMenu();
                    // The sound plays only if the menu actually opened.
                    if (isPaused())
                    {
                        playSound(15);
                    }
                }
            }
            else if (GameCanvas.isKeyPressed(24))
            {
                openPauseMenu();
                if (isPaused())
                {
                    playSound(15);
                }
            }
            if (isPaused())
            {
                onPaused();
            }
            else
            {
                switch (buttonStage)
                {
                    case 0:
                        updateInput();
                        updateFlow();
                        updateObjects();
                        break;
                    case 1:
                        updateInput();
                        if (updateTutorial()) {}
                        break;
                    case 2:
                        updateInput();
                        updatePlaying();
                        renderFrame();
                        break;
                    case 3:
                        updateInput();
                        updateRoundIntro();
                        break;
                    case 4:
                        updateGame3();
                        updateHud();
                        break;
                    case 5:
                        tryContinue();
                        break;
                    case 6:
                        {
                            // A negative point index falls back to the first set of scroll
                            // targets.
                            if (bgIndex < 0)
                            {
                                bgIndex = 0;
                            }
                            int firstX = LayoutTables.poTable[0][bgIndex][0];
                            int secondX = LayoutTables.poTable[1][bgIndex][0];
                            int thirdX = LayoutTables.poTable[2][bgIndex][0];
                            int firstY = LayoutTables.poTable[0][bgIndex][1];
                            int secondY = LayoutTables.poTable[1][bgIndex][1];
                            int thirdY = LayoutTables.poTable[2][bgIndex][1];
                            // Ratings 3, 2 and 1 (difficulty3) each slide the bar along their own group. Any
                            // other rating ends the sequence by moving to state 8.
                            if (difficulty3 == 3)
                            {
                                updateSlider(thirdX, thirdY, baseCell, chooseY);
                            }
                            else if (difficulty3 == 2)
                            {
                                updateSlider(secondX, secondY, baseCell, chooseY);
                            }
                            else if (difficulty3 == 1)
                            {
                                updateSlider(firstX, firstY, baseCell, chooseY);
                            }
                            else
                            {
                                setMode3(8);
                            }
                            animateObject(15, 32);
                            animateObject(15, 33);
                            animateObject(15, 34);
                            break;
                        }
                    case 7:
                        if (GameCanvas.isPointerReleased())
                        {
                            setMode3(4);
                        }
                        break;
                    case 8:
                        clearHints();
                        updateBonus();
                        advanceFrames(15);
                        break;
                    default:
                        break;
                }
                updateHud();
                // The flag is cleared even in replay mode, where no music is started. A challenge
                // play uses track 1.
                if (restartMusic)
                {
                    restartMusic = false;
                    if (!replayMode)
                    {
                        if (isDemo)
                        {
                            playMusic(1);
                        }
                        else
                        {
                            playMusic(0);
                        }
                    }
                }
            }
        }
    }

    public static void drawLevelRecords(int page)
    {
        for (int i = 0; i < recordCounts[page]; i++)
        {
            drawText(GameCanvas.graphics, Integer.toString(i + 1), 18, i + 6);
            drawText(GameCanvas.graphics, Integer.toString(mBudgets[page][i]), 18, i + 12);
            drawText(GameCanvas.graphics, Integer.toString(mScores[page][i]), 18, i + 31);
            drawText(GameCanvas.graphics, formatTime(mLevels[page][i]), 18, i + 18);
            drawText(GameCanvas.graphics, Integer.toString(mLines[page][i]), 18, i + 24);
        }
    }

    public static void drawItemRecords(int page)
    {
        for (int i = 0; i < detailCounts[page]; i++)
        {
            drawText(GameCanvas.graphics, Integer.toString(i + 1), 18, i + 72);
            drawText(GameCanvas.graphics, Integer.toString(detailIds[page][i]), 18, i + 78);
            drawText(GameCanvas.graphics, Integer.toString(detailScores[page][i]), 18, i + 85);
        }
    }

    /** Shows the tutorial texts page by page; true when the text box reports -1 */
    public static boolean updateTutorial()
    {
        boolean finished;
        if (tutorialDisabled)
        {
            finished = false;
        }
        else
        {
            int boxElement;
            int boxLayout;
            // Texts 3074 to 3078 use the box of layout 13; all others use layout 6.
            if (tutorialText != 3074 && tutorialText != 3075 && tutorialText != 3076 && tutorialText != 3077 && tutorialText != 3078)
            {
                boxElement = 14;
                boxLayout = 6;
            }
            else
            {
                boxElement = 9;
                boxLayout = 13;
            }
            advanceFrames(13);
            int result = updateTextBox(boxLayout, boxElement, boxElement);
            // A pointer release on element 18 of layout 6 does not advance the text.
            if (GameCanvas.isKeyPressed(18) || GameCanvas.isPointerReleased() && !isObjectOnScreen(6, 18))
            {
                playSound(15);
                int rangeStart;
                int rangeEnd;
                if (tutorialTextRanges != null && tutorialPage >= 0 && tutorialPage < tutorialTextRanges.length)
                {
                    rangeStart = tutorialTextRanges[tutorialPage][0];
                    rangeEnd = tutorialTextRanges[tutorialPage][1];
                }
                else
                {
                    rangeEnd = -1;
                    rangeStart = -1;
                }
                // Text 3080 also advances through layout 13 element 10, even though its box is
                // drawn from layout 6.
                if (tutorialText != 3074 && tutorialText != 3075 && tutorialText != 3076 && tutorialText != 3077 && tutorialText != 3078 && tutorialText != 3080)
                {
                    // The first press completes a text that is still being written; a second press
                    // moves on to the next id.
                    if (canAfford(6, 15, getString(tutorialText)))
                    {
                        setTileFlag(6, 15, 0);
                        tutorialText++;
                        if (tutorialText < rangeStart)
                        {
                            tutorialText = rangeStart;
                        }
                        else if (tutorialText > rangeEnd || rangeStart == -1 || rangeEnd == -1)
                        {
                            // Past the end of the range, or with no range, pages 0, 1 and 4 return
                            // to play, and page 1 also resets the flow. Pages 2 and 3 stay in the
                            // tutorial state.
                            if (tutorialPage == 0)
                            {
                                setMode3(2);
                            }
                            else if (tutorialPage == 1)
                            {
                                setMode3(2);
                                resetFlow();
                            }
                            else if (tutorialPage == 4)
                            {
                                setMode3(2);
                            }
                        }
                    }
                    else
                    {
                        incrementObjectCounter(6, 15);
                    }
                }
                else if (canAfford(13, 10, getString(tutorialText)))
                {
                    setTileFlag(13, 10, 0);
                    tutorialText++;
                    if (tutorialText < rangeStart)
                    {
                        tutorialText = rangeStart;
                    }
                    else if (tutorialText > rangeEnd || rangeStart == -1 || rangeEnd == -1)
                    {
                        if (tutorialPage == 0)
                        {
                            setMode3(2);
                        }
                        else if (tutorialPage == 1)
                        {
                            setMode3(2);
                            resetFlow();
                        }
                        else if (tutorialPage == 4)
                        {
                            setMode3(2);
                        }
                    }
                }
                else
                {
                    incrementObjectCounter(13, 10);
                }
            }
            // Returns false whenever the tutorial is disabled.
            finished = result == -1;
        }
        return finished;
    }

    /** Stores the result of a finished level: a record and the next level in a challenge play, otherwise level progress */
    public static void recordLevelResult()
    {
        if (isDemo)
        {
            copyFrames(18);
            int rank = insertRecord(bonusCol, pickupsCollected, lifeCount, roundElapsed, levelScore);
            newRecordRank = -1;
            newRecordElement = -1;
            // Only ranks 0 to 5 are highlighted. The highlight element is rank + 125 and takes
            // properties 2 and 3 from element 0.
            if (rank >= 0 && rank < 6)
            {
                newRecordRank = rank;
                newRecordElement = rank + 125;
                short property2 = getCell(18, 0, 2);
                short property3 = getCell(18, 0, 3);
                setTile(18, newRecordElement, 2, property2);
                setTile(18, newRecordElement, 3, property3);
                // These offsets match the rank, value, bonus, time and score columns of
                // drawLevelRecords, so the whole new row gets font 5.
                setElementFont(18, rank + 6, 5);
                setElementFont(18, rank + 12, 5);
                setElementFont(18, rank + 31, 5);
                setElementFont(18, rank + 18, 5);
                rank += 24;
                setElementFont(18, rank, 5);
            }
            advanceLevelProgress(selectedMode, bonusCol);
            saveProgress();
        }
        else if (!replayMode)
        {
            collected[selectedWorld][cursorCol2] = true;
            applyUpgrade(true);
            if (!buttonEnabled[3])
            {
                buttonEnabled[3] = true;
                buttonVisible[3] = true;
                saveProgress();
                achievementNotify = true;
            }
            saveProgress();
        }
    }

    public static void drawTimeRecords(int page)
    {
        for (int i = 0; i < levelCounts[page]; i++)
        {
            drawText(GameCanvas.graphics, Integer.toString(i + 1), 18, i + 96);
            drawText(GameCanvas.graphics, formatTime(rewardIdTable[page][i]), 18, i + 110);
            drawText(GameCanvas.graphics, Integer.toString(rewardAmounts[page][i]), 18, i + 118);
            drawText(GameCanvas.graphics, Integer.toString(rewardCounts[page][i]), 18, i + 103);
        }
    }

    public static void updatePlaying()
    {
        updateFlow();
        resolveMatch();
        updateObjects();
        updateTimers();
        checkTouchHit();
        sortByHeight();
    }

    public static void highlightTimeRecord(int page)
    {
        if (newRecordRank >= 0)
        {
            setElementText(18, newRecordRank + 96, Integer.toString(newRecordRank + 1));
            setElementText(18, newRecordRank + 103, Integer.toString(rewardCounts[page][newRecordRank]));
        }
    }

    /** Moves the flow along the path, handles what lies on each entered tile and the end of the path */
    public static void updateFlow()
    {
        // The per-frame step is at least 1, so the flow never stalls on short frames. For example,
        // frameTime 40 and flowSpeed 50 give 2000 / 1000 = 2.
        int step = GameCanvas.frameTime * flowSpeed / 1000;
        if (step <= 0)
        {
            step = 1;
        }
        roundElapsed += GameCanvas.frameTime;
        // While frozen, progress does not advance but the timer drains. Item 8 drains it 1.5 times
        // as fast, so frameTime 40 removes 60.
        if (freezeTimer > 0)
        {
            if (activeItem == 8)
            {
                freezeTimer -= GameCanvas.frameTime * 3 / 2;
            }
            else
            {
                freezeTimer -= GameCanvas.frameTime;
            }
        }
        else if (startOb == 0 && (buttonStage == 2 || buttonStage == 0))
        {
            tileProgress = step + tileProgress;
        }
        if (effectTimer > 0)
        {
            effectTimer -= GameCanvas.frameTime;
            if (effectTimer <= 0) {}
        }
        // Uses > rather than >= and wraps with %, so 44 + 5 = 49 leaves 4 of progress on the next
        // tile. Only one tile is entered per frame, even when progress went past 90.
        if (tileProgress > 45)
        {
            tileProgress %= 45;
            if (buttonStage == 0 && pathStep == 1)
            {
                setStrip(0);
            }
            int event;
            if (pathStep < pathLength - 1)
            {
                pathStep++;
                // The first few steps reveal the trailing segments one by one as the flow leaves
                // the start.
                if (pathStep < 4)
                {
                    flowSegments[pathStep].setVisible(true);
                    flowSegments[pathStep - 1].setVisible(true);
                }
                int stepIndex = pathStep;
                int tile = path[stepIndex];
                currentDirection = mapFlagBits(tiles[tile].oppositeDirection(currentDirection));
                currentTile = tile;
                if (tileAttachments != null)
                {
                    int attached = tileAttachments[tile];
                    if (attached != -1 && tiles[attached].active)
                    {
                        // Type 8 is a pickup that yields event 3, and type 9 yields event 2. Type
                        // 16 is a bonus worth 5000 points and only plays an effect. Other types
                        // yield no event.
                        switch (tiles[attached].type)
                        {
                            case 8:
                                markerSprite.setAnim(43, 1);
                                tiles[attached].setVisible(false);
                                pickupsCollected++;
                                playSound(21);
                                event = 3;
                                break;
                            case 9:
                                playSound(40);
                                event = 2;
                                break;
                            case 10:
                                event = -1;
                                break;
                            case 16:
                                playSound(20);
                                tiles[attached].setVisible(false);
                                collectBonus(tiles[attached]);
                                addPoints(5000);
                                cursorSprite.setAnim(3, 1);
                                cursorSprite.setPosition(tiles[attached].posX, tiles[attached].posY);
                                event = -1;
                                break;
                            default:
                                event = -1;
                                break;
                        }
                    }
                    else
                    {
                        event = -1;
                    }
                }
                else
                {
                    event = -1;
                }
                // Near the end of a connected path, event 1 overrides whatever the tile held. With
                // pathLength 10 this applies on steps 7 and 8.
                if (isSysFont && pathStep >= pathLength - 1 - 2)
                {
                    event = 1;
                }
                updateLayout();
            }
            else
            {
                // Running out of path without a connection, or before the last step, costs a life
                // and returns at once, so the segments and camera are not moved this frame.
                if (!isSysFont || pathStep < pathLength - 1)
                {
                    playSound(40);
                    lifeCount--;
                    setMode3(3);
                    return;
                }
                // The level is finished exactly once, on the last step, because pathStep is
                // incremented below. Later tile wraps only drain segments at four times the base
                // speed.
                if (pathStep == pathLength - 1)
                {
                    inGame2 = true;
                    flowSpeed = baseSpeed * 4;
                    computeScore();
                    recordLevelResult();
                    showMenu(0);
                    playSound(13);
                }
                // Each further tile wrap hides one segment. Once all four are hidden the results
                // are prepared, and the next wrap moves to state 7.
                if (drainedSegments < 4)
                {
                    flowSegments[drainedSegments].setVisible(false);
                }
                else
                {
                    prepareResults();
                    setMode3(7);
                }
                drainedSegments++;
                pathStep++;
                event = -1;
            }
            // Index of the first path tile kept in view. pathStep 6 gives 6 - 4 + 1 = 3.
            if (pathStep >= 4)
            {
                pathScroll = pathStep - 4 + 1;
            }
            else
            {
                pathScroll = 0;
            }
            flowEvent = event;
            // handleFlowEvent receives 0 for "nothing", never -1.
            if (flowEvent == -1 && event != 1)
            {
                flowEvent = 0;
            }
            handleFlowEvent(flowEvent);
        }
        if (pathStep < pathLength - 1)
        {
            // When the head's tile passes the scroll margin, a checkpoint is taken: the head frame
            // and the previous path tile become where resetFlow restarts. Then a scroll starts and
            // 2000 points are added.
            if (tiles[path[pathStep]].getRightEdge() > cameraX + LayoutTables.scrollMargin && startOb == 0)
            {
                headFrame = flowSegments[0].frameIndex;
                startTile = path[pathStep - 1];
                startOb = startScroll(LayoutTables.scrollMargin);
                addPoints(2000);
            }
            else if (tiles[path[pathStep]].getRightEdge() < cameraX && startOb == 0) {}
        }
        int segmentStep = pathStep;
        // Segment i sits on the path tile pathStep - i, so the trail follows the head. Only the
        // head segment is flagged as being on the current tile.
        for (int i = 0; segmentStep >= 0 && i < 4; i++, segmentStep--)
        {
            if (flowSegments[i] != null && segmentStep < path.length)
            {
                flowSegments[i].alignTo(tiles[path[segmentStep]], pathEntries[segmentStep][0], tileProgress, segmentStep == pathStep);
            }
        }
        scrollCamera2();
        // The head animations are placed in screen coordinates, that is world position minus
        // camera.
        markerSprite.setPosition(flowSegments[0].posX - cameraX, flowSegments[0].posY - cameraY);
        overlaySprite.setPosition(flowSegments[0].posX - cameraX, flowSegments[0].posY - cameraY);
    }

    public static void highlightScoreRecord(int page)
    {
        if (newRecordRank >= 0)
        {
            setElementText(18, newRecordRank + 43, Integer.toString(newRecordRank + 1));
            setElementText(18, newRecordRank + 62, Integer.toString(altScores[page][newRecordRank]));
        }
    }

    public static void updateObjects()
    {
        if (tiles != null)
        {
            for (int i = 0; i < tiles.length; i++)
            {
                if (tiles[i] != null)
                {
                    tiles[i].tickMoveSprite(GameCanvas.frameTime);
                }
            }
        }
        // Every segment must be non-null here, which setupFlowLevel ensures.
        for (int i = 0; i < flowSegments.length; i++)
        {
            flowSegments[i].tickMoveSprite(GameCanvas.frameTime);
        }
        // Markers are updated only after markerTargets exists, and their animations only until
        // they finish.
        if (markerTargets != null && markerObjects != null)
        {
            for (int i = 0; i < markerObjects.length; i++)
            {
                if (markerObjects[i] != null)
                {
                    markerObjects[i].tickMoveSprite(GameCanvas.frameTime);
                }
                if (!markerAnims[i].isFinished())
                {
                    markerAnims[i].update(GameCanvas.frameTime);
                }
            }
        }
        if (overlaySprite != null)
        {
            overlaySprite.update(GameCanvas.frameTime);
        }
        if (markerSprite != null && !markerSprite.isFinished())
        {
            markerSprite.update(GameCanvas.frameTime);
        }
        if (cursorSprite != null)
        {
            cursorSprite.update(GameCanvas.frameTime);
        }
    }

    public static void highlightItemRecord(int page)
    {
        if (newRecordRank >= 0)
        {
            setElementText(18, newRecordRank + 72, Integer.toString(newRecordRank + 1));
            setElementText(18, newRecordRank + 85, Integer.toString(detailScores[page][newRecordRank]));
        }
    }

	// Set when the canvas is hidden in state 1: updateFrame then runs no state phase.
	static boolean suspended;
	// Written when loading ends; the port draws no soft keys, so nothing reads it.
	static boolean softKeysVisible;


	// Level-object state GameObject reads and writes (mission, runner, popup, item, tile and
	// action-screen values) that no part of the game class declared.
	public static boolean inSubMission;
	public static GameObject savedMission;
	public static Vector savedTriggers = new Vector();
	public static int boostTime;
	public static int normalAnimBase;
	public static int hardAnimBase;
	public static int flyTargetX;
	public static int flyTargetY;
	public static int cullMode;
	public static int marginX;
	public static int marginY;
	public static int[] viewRect;
	public static int tileVariant;
	public static boolean spawnPaused;
	public static boolean skipPan;
	public static int cinematicFlag;
	public static boolean centerPending;
	public static boolean alertActive;
	public static boolean alertRequested;
	public static boolean alertChanging;
	public static boolean alertShowing;
	public static int alertTimer;
	public static int alertFrame;
	public static boolean flashActive;
	public static int flashStep;
	// {world, frame} pairs of item frames drawn whatever the view (none known).
	public static int[][] alwaysDrawnFrames = {};

	// Makes a mission current; the objects it asks for become the tap targets.
	public static void setCurrentNode(GameObject mission) {
		nextSprite = mission;
		if (mission != null) {
			activeEffects.removeAllElements();
			for (int i = 0; i < allNodes.size(); i++) {
				GameObject item = (GameObject) allNodes.elementAt(i);
				if (mission.isCondition(item.id)) {
					activeEffects.addElement(item);
				}
			}
			refreshMissionState();
		}
	}

	// The items to find changed: the item passes of updateLevel run again.
	public static void refreshMissionState() {
		dirtyCount = 1;
		arrangeCards();
	}

	// Every item was shown again by a stage change: redraw them.
	public static void refreshStage() {
		dirtyCount = 1;
	}

	public static void startCinematic() {
		cinematicFlag = 1;
	}

	// The runner's end animation is over: its run is rated (computeRank: the stars and score the
	// tally, updateMenu5/drawHud5, shows) and recorded by updateState3. A won challenge play enters
	// its lives, pickups and score in the mode's records (drawMenu2 shows them, the new row
	// highlighted) and opens the mode's next level; a won story run opens the next levels and, the
	// first time, the runner's challenge mode (button 22) with the message updateResult shows for
	// firstClear, as the other games' wins do (confirmSelection, onRoundWon, recordLevelResult).
	public static void endLevel() {
		computeRank();
		recordPending = true;
		if (hasShield && isDemo) {
			copyFrames(18);
			int rank = insertRankEntry(bonusCol, livesLeft3, buttonState, spawnIndex, fieldPos);
			highlightIndex = -1;
			if (rank >= 0 && rank < 6) {
				highlightIndex = rank + 125;
				setTile(18, highlightIndex, 2, getCell(18, 38, 2));
				setTile(18, highlightIndex, 3, getCell(18, 38, 3));
				setElementFont(18, rank + 43, 5);
				setElementFont(18, rank + 50, 5);
				setElementFont(18, rank + 56, 5);
				setElementFont(18, rank + 62, 5);
			}
			advanceLevelProgress(selectedMode, bonusCol);
		} else if (hasShield && !fromLevelSelect) {
			applyUpgrade(true);
			if (!buttonEnabled[2]) {
				buttonEnabled[2] = true;
				buttonVisible[2] = true;
				firstClear = true;
			}
		}
	}

	// Drops the bubble and effect sprites that actions started.
	public static void clearSprites() {
		boardSprite = null;
		dialogOpen = false;
		leftButton = null;
	}

	public static void openPage(int page) {
		pageIndex = page;
	}

	public static boolean isAlwaysDrawn(int level, int frame) {
		for (int i = 0; i < alwaysDrawnFrames.length; i++) {
			if (alwaysDrawnFrames[i][0] == level && alwaysDrawnFrames[i][1] == frame) {
				return true;
			}
		}
		return false;
	}

	// First object of the list with this record kind.
	public static GameObject findByKind(Vector list, int kind) {
		for (int i = 0; i < list.size(); i++) {
			GameObject object = (GameObject) list.elementAt(i);
			if (object.entityKind == kind) {
				return object;
			}
		}
		return null;
	}

	public static void setViewOrigin(int x, int y) {
		cameraX = x;
		cameraY = y;
	}


	// Stack cursor of resetStack.
	static int focusIndex;

	// Appends an entry to the main-menu item table: action id, button cell, caption cell; no
	// price cell and no label.
	static void addMenuItem(int id, int button, int caption) {
		addMenuEntry(id, button, caption, -1, -1);
	}

	// Appends an entry with an extra sprite cell (price) and a text label (18 = continueText).
	static void addMenuEntry(int id, int button, int caption, int price, int label) {
		itemCounts[itemCursor] = id;
		itemLevels[itemCursor] = button;
		itemSlots[itemCursor] = caption;
		itemPrices[itemCursor] = price;
		itemFrames[itemCursor] = label;
		itemCursor++;
	}

	// A touch (in the game's screen coordinates) that lies on the screen.
	static boolean isInBounds(int x, int y) {
		return x >= 0 && x < LayoutTables.centerX && y >= 0 && y < LayoutTables.centerY;
	}

	// Language codes of the language indices 0..5 (4 = Spanish, as detectLanguage's "SP"
	// fallback); the order of the others is a guess.
	static final String[] LOCALE_CODES = {"EN", "FR", "DE", "IT", "ES", "PT"};

	// Language index of the device locale, -1 when none matches.
	static int findLocaleLanguage() {
		String locale = System.getProperty("microedition.locale");
		if (locale != null) {
			locale = locale.toUpperCase();
			for (int i = 0; i < LOCALE_CODES.length; i++) {
				if (locale.startsWith(LOCALE_CODES[i])) {
					return i;
				}
			}
		}
		return -1;
	}

	// Empties the load lists and the progress of the loading state, so a load only sees the lists
	// its mode sets and starts from nothing loaded.
	static void clearLoadLists() {
		spriteLoadList = null;
		auxLoadList = null;
		levelSpriteIds = null;
		spriteLoadCount = 0;
		auxLoadCount = 0;
		levelLoadCount = 0;
		loadProgress = 0;
		loadingDone = false;
	}

	// The loading screen starts from its layout's template cells.
	static void finishLoadingSetup() {
		copyFrames(1);
	}

	// The splash and the loading step restart their wait after an interruption.
	static void handleInterruption() {
		isInterrupted = false;
		stateTimer = 0;
	}

	// Panel 1 is shown for the full 5000 ms.
	static void initSplash() {
		stateTimer = 0;
	}

	// After the splash: sound channels for the 57 sound ids, the interface layouts (pack "/3") and
	// fonts (pack "/2"), the progress and record tables, and the stored records: the story's (with
	// the unlocked modes the main menu's challenge entry reads) and the bank's.
	static void initAfterSplash() {
		initSound(57);
		allocateTileLayers();
		loadAllTileLayers();
		loadBaseLayers();
		resetFlags();
		if (loadRecord(2)) {
			unpackSaveData();
			readRecordData();
		}
	}

	// World number shown by the continue entry (selectedWorld of the saved game, 1-based).
	static int getSavedLevel() {
		return saveData != null && saveData.length == 651 ? GameCanvas.readByte(saveData, 180) + 1 : 1;
	}

	// A world holds six levels.
	static int getLevelPage(int level) {
		return level / 6;
	}

	// Sound of each sprite id (placeholder data: no sprite has one).
	static int[] spriteSounds;

	static int getSoundForSprite(int spriteId) {
		if (spriteSounds == null) {
			spriteSounds = new int[90];
			for (int i = 0; i < spriteSounds.length; i++) {
				spriteSounds[i] = -1;
			}
		}
		return spriteSounds[spriteId];
	}

	// The sprite's sound is not loaded yet.
	static boolean isSoundNeeded(int spriteId) {
		return soundStreams[getSoundForSprite(spriteId)] == null;
	}

	// Sprites a mode keeps warm: its load list, and in a game state its level sprites too.
	static boolean isSpriteUsedInMode(int spriteId, int mode) {
		return containsInt(spriteId, spriteLoadList) || isOverlayState(mode) && containsInt(spriteId, levelSpriteIds);
	}

	// Builds the cache of every palette of the sheet.
	static void buildSpriteCache(Sprite sheet) {
		for (int pal = 0; pal < sheet.getPaletteCount(); pal++) {
			sheet.buildCache(pal);
		}
	}

	// A persistent sheet the world map and level select use (48, 50), from pack "/1" when missing.
	static void loadMenuSheet(short id) {
		if (sprites2[id] == null) {
			GameCanvas.openPack("/1");
			preloadSprite(id);
			GameCanvas.closePack();
		}
	}

	// Music ids: the level tracks of getIconId, the menu, title, map and game tracks, and the
	// jingles 7 and 13.
	static final int[] MUSIC_SOUNDS = {1, 6, 7, 8, 10, 12, 13, 45, 48, 49, 50, 51, 52, 54};

	// 0 for music (played while canPlay), 1 for effects (while isNewGame).
	static int getSoundType(int soundId) {
		return containsInt(soundId, MUSIC_SOUNDS) ? 0 : 1;
	}

	// Priority in the sound slots: music is never given up for an effect.
	static int getSoundBank(int soundId) {
		return getSoundType(soundId) == 0 ? 1 : 2;
	}

	// The jingles still play with effects only.
	static boolean canPlayWithSfx(int soundId) {
		return soundId == 7 || soundId == 13;
	}

	// The next music request reuses the player that is already there.
	static void grantBonus() {
		keepPlayer = true;
	}

	static void initMenuSprites() {
		if (sprites2[77] == null) {
			GameCanvas.openPack("/1");
			sprites2[77] = new Sprite();
			sprites2[77].load(GameCanvas.readPackEntry(77), 0);
			sprites2[77].buildCache(0);
			GameCanvas.closePack();
		}
	}

	// No menu item is focused and no banner is up.
	static void initMenuButtons() {
		menuChoice = -1;
		focusIndex2 = -1;
		bonusReady = false;
		bannerTimer = 0;
	}

	// The world tables of the level-select screens.
	static void initMenuData() {
		initSlotTables();
	}

	static void initMenuAnimations() {
		initEffects();
	}

	static void initMenuTransitions() {
		stopTimer();
	}

	// Main-menu entries that are not unlocked yet: a text cell with the required star count.
	static String buildHint(int slot) {
		return replaceNumberToken(getString(getCell(5, itemYs[slot], 11)), getRequiredScore(slot));
	}

	// A world is open once its row count is set (maxRows starts at -1 for the locked ones).
	static boolean isUnlocked(int world) {
		return maxRows[world] >= 0;
	}

	static boolean hasAnyFlag(int row) {
		return indexOfFirstFlag(row) >= 0;
	}

	// First newly opened level of the row, or -1.
	static int indexOfFirstFlag(int row) {
		for (int i = 0; i < rowFlags[row].length; i++) {
			if (rowFlags[row][i]) {
				return i;
			}
		}
		return -1;
	}

	static void clearVisited() {
		for (int i = 0; i < visited.length; i++) {
			for (int j = 0; j < visited[i].length; j++) {
				visited[i][j] = false;
			}
		}
	}

	// Empties the object lists loadLevelData fills.
	static void clearLevelObjects() {
		bulletList.removeAllElements();
		bulletList2.removeAllElements();
		allNodes.removeAllElements();
		decor.removeAllElements();
		doorList.removeAllElements();
		coinList.removeAllElements();
		pendingList.removeAllElements();
		doorList2.removeAllElements();
		objectList = new Vector();
	}

	// A board cell stamps its frames into layer 0.
	static void drawSprite(GameObject cell) {
		cell.drawMarkers();
	}

	static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int color) {
		GameCanvas.setFillColor(color);
		GameCanvas.fillRectAlpha(g, x, y, w, h);
	}

	// Frame of a particle animation, held on its last frame.
	static int findFrameIndex(int frame, int sheet, int anim) {
		int count = sprites2[sheet].getFrameCount(anim);
		return frame < count ? frame : count - 1;
	}

	static void deactivate(int bubble) {
		activeBubble[bubble] = false;
	}

	// The bubble has run its whole course.
	static boolean isDone(int bubble) {
		return bubbleLimit[bubble] > 0 && bubbleTime[bubble] >= bubbleLimit[bubble];
	}

	// Direction in degrees (0..359) from the bubble's base to its position.
	static int getAngle(int bubble) {
		int dx = bubbleX[bubble] - bubbleBaseX[bubble] >> 14;
		int dy = bubbleY[bubble] - bubbleBaseY[bubble] >> 14;
		if (dx == 0 && dy == 0) {
			return 0;
		}
		int heading = GameCanvas.toDegrees(GameCanvas.atan2(dx, dy));
		while (heading < 0) {
			heading += 360;
		}
		return heading;
	}

	static void initRecords() {
		records = new int[50][6];
		recordCount = 0;
	}

	// The camera stays on the board.
	static void clampCursor() {
		if (cameraX > boundX - LayoutTables.centerX) {
			cameraX = boundX - LayoutTables.centerX;
		}
		if (cameraX < 0) {
			cameraX = 0;
		}
		if (cameraY > boundY - LayoutTables.centerY) {
			cameraY = boundY - LayoutTables.centerY;
		}
		if (cameraY < 0) {
			cameraY = 0;
		}
	}

	// After a drag the camera glides on at the drag speed (px per second) and slows down.
	static void decayZoom() {
		cameraX -= lastEvent * GameCanvas.frameTime / 1000;
		cameraY -= livesLeft * GameCanvas.frameTime / 1000;
		lastEvent = lastEvent * 9 / 10;
		livesLeft = livesLeft * 9 / 10;
	}

	// Menu state 15 starts on its title screen.
	static void enterMenu() {
		setNavState(0);
	}

	// Every item of the mode screen is shown.
	static void finishReveal() {
		listScroll = 0;
	}

	// After a swap the tiles' direction masks are taken again.
	static void computeBlockers() {
		for (int i = 0; i < tiles.length; i++) {
			if (tiles[i] != null) {
				tiles[i].updateMask(tiles[i].type);
			}
		}
	}

	// Length to run: the view follows the player's x until its last screen shows the end of layer 2.
	static int computeStageLength() {
		return boundX - LayoutTables.centerX;
	}

	// The run is over once the player has run the stage's length, measured on x as drawProgress
	// measures it (won: hasShield), or has no lives left. The player falls: in game mode 4 the fall
	// ends in its end animation, after which updateJump rates the run and enters the level-over
	// sub-state 8.
	static void checkStageEnd() {
		distance = player.getX();
		hasShield = distance >= targetDistance;
		if (hasShield || livesLeft3 <= 0) {
			gameMode = 4;
			player.setAnimState(5);
			setScreenState(4);
		}
	}

	// A bonus tile counts once.
	static void collectBonus(GameObject tile) {
		tile.active = false;
	}

	// An event of the flow opens the tutorial page of the same number when the level has one.
	static void handleFlowEvent(int event) {
		if (!tutorialDisabled && tutorialTextRanges != null && event >= 0 && event < tutorialTextRanges.length
				&& tutorialTextRanges[event][0] >= 0) {
			tutorialPage = event;
			tutorialText = tutorialTextRanges[event][0];
			buttonStage = 1;
		}
	}

	// The cell the dragged piece lands in is stamped again.
	static void dropAt(int column, int row) {
		drawSprite(cellGrid[column][row - 2]);
	}

	// A path walk to the target is over.
	static void finishMove(int target) {
		moveCount++;
	}

	// The challenge result counts up one step per frame.
	static void countUpScore(int score) {
		if (bonusCount5 < score) {
			bonusCount5++;
		}
	}

	static boolean isCountUpDone() {
		return bonusCount5 >= bonusCol;
	}

	// The mode screen's banner cells in their highlighted frame.
	static void drawLayerOverlay(int group, int index) {
		drawCell(GameCanvas.graphics, group, index, true);
	}

	// The layout's animated cells step on after it is drawn.
	static void finishLayer(int group) {
		advanceFrames(group);
	}

	// Level start of the search game: the time limit in seconds.
	static void initCountdown(int seconds) {
		timeLeft = seconds * 1000;
		timeUp = false;
	}

	// The two target markers start unset.
	static void initTargets() {
		markerTargets = new int[] {-1, -1};
		markerPositions = new int[2][2];
	}

	// No look-alike has been tapped yet.
	static void initDecoys() {
		foundItemCount = 0;
	}

	static void initBonus() {
		scoreBonus = 0;
	}


	// Helper D2: members the game's calls need (names l-z) that no piece declares. Setters of soft
	// keys, text cells, sounds, loading, menus, pause and the state 7/8 handlers.

	// Both soft-key slots at once, left then right (setTabIndex and setSubTabIndex each set one).
	public static void setSubTabIndex(int left, int right) {
		setTabIndex(left);
		setSubTabIndex(right);
	}

	public static void resetIdleFrames(int count) {
		coinCount = count;
	}

	// One menu button for findFocusedButton: its action, its cell on page 7 and its label cell
	// (-1 for none).
	public static void queueEffect(int action, int cell, int labelCell) {
		effectTypes[buttonCount] = action;
		effectX[buttonCount] = cell;
		effectY[buttonCount] = labelCell;
		buttonCount++;
	}

	// State 9's start: the scene of the level selectMessage chose (its object lists, tile layers
	// and scene scripts), the level's records (pack "/4" entry of the same id) with the count
	// runTileAction last read, the tap effects' bubbles and draw queue, the HUD bar sprite
	// (drawIcon) and the stage's first mission, the stage made active so that the HUD draws its time bar and stars
	// (drawCamera, drawHealthBar) from then on.
	public static void startLevel() {
		loadCategory(defaultBackgroundResource);
		level_number = 0;
		loadTileMap();
		loadLayerSprites();
		// The HUD bar sprite first: startLevel(int, int) draws a frame, HUD (drawHealthBar) included.
		initBossIntro();
		resetScores();
		startLevel(defaultBackgroundResource, actionCount);
		initObjects();
		allocateDrawQueue();
		cursorCell.selectStage(cursorCell.stage0);
		cursorCell.setActive(true);
		// The list panel slides its own width in half a second.
		rightOffset = getObjectFrameWidth(6, 6);
		slideSpeed = rightOffset * 2;
	}

	// State 9's frame. Screen 0 is play: taps, card stacks, triggers and actions; a completed mission whose end action
	// is done moves the stage on, after the last one the stage is finished (markedE), and once its end action is done
	// too (markedC) the level is solved, rated (difficulty3, as the other games' ratings), ranked (computeRank2: the
	// tally's multiplier) and over (gameOver, as updateScene2 ends a level). Screen 13 shows the stars won one by one
	// (updateDialog), screen 17 waits for a tap, then screen 10 is the tally (updateEndTurn), whose tap leads on; a
	// level lost on time (the time-out panel's isSearchMode) goes from 17 to screen 14 instead, the lost page
	// (updateOptions: retry, or back), where the pause button is not read. The HUD buttons are read first
	// (updateMenuInput3: checkTouch takes no pick while a button is chosen; its list buttons slide the list panel out
	// and back); a find's popup steps on every unpaused frame (tickBonus); its pause button pauses (updateMenu4), and
	// while paused only the pause menu runs, from the frame of the pause on, as in states 10, 11 and 13 (so the layer
	// it dimmed is not drawn again). Its hint button opens screen 15, the yes/no dialog (updateMenuSelection2), which
	// runs alone: it steps the same short timer as the HUD buttons.
	public static void updateGame2() {
		if (!isPaused() && flashCount != 10 && flashCount != 13 && flashCount != 14 && flashCount != 15 && flashCount != 17) {
			updateMenuInput3();
		}
		if (!isPaused()) {
			tickBonus();
		}
		if (isPaused()) {
			updatePauseMenu();
			// Back in play: the scene the pause dimmed (layer 0) is drawn again from the map and its items over it, as
			// updateGame5 does when its overlay ends (dirtyCount = 1; markDirty()), applied here as the play step does.
			if (!isPaused()) {
				markDirty();
				renderFrame();
				dirtyCount = 1;
			}
		} else if (flashCount == 0) {
			updateState();
			updateEnemyQueue();
			updateActiveUnits();
			updateQueue();
			renderFrame();
			nextSprite.checkCompleted();
			if (nextSprite.eventSeenB && !cursorCell.markedE) {
				int next = cursorCell.nextStage();
				if (next > 0) {
					cursorCell.selectStage(next);
				} else {
					cursorCell.markedE = true;
				}
			}
			if (cursorCell.markedC) {
				difficulty3 = levelResult = getStarRating();
				computeRank2();
				onTileEntered();
				gameOver = true;
				setScreen(13);
			}
		} else if (flashCount == 13) {
			updateDialog();
		} else if (flashCount == 17) {
			if (isPointerReleased()) {
				setScreen(isSearchMode ? 14 : 10);
			}
		} else if (flashCount == 10) {
			updateEndTurn();
		} else if (flashCount == 14) {
			updateOptions();
		} else if (flashCount == 15) {
			updateMenuSelection2();
			renderFrame();
		} else {
			// An action's screen (runAction's setScreen) runs until its updater finishes the action and sets screen 0 (the
			// page, screen 5, on a tap that is not on a HUD button, as the text panel's); a miss's screen 16 (initHud) and a
			// mode-4 find's countdown 12 end on their own timers. The HUD buttons are read on these screens too
			// (updateMenuInput3 tells screens 1, 3, 8, 12, 16 apart).
			if (flashCount == 1) {
				updateScene2();
			} else if (flashCount == 2) {
				updateCameraSlide();
			} else if (flashCount == 3) {
				updateTurnSprite();
			} else if (flashCount == 6) {
				wobbleCursor();
			} else if (flashCount == 8) {
				updateTimeline();
			} else if (flashCount == 12) {
				updateCountdown();
			} else if (flashCount == 16) {
				updateGame5();
			} else if (flashCount == 5 && isPointerReleased() && chosenAction == -1) {
				setScreen(0);
				activeCell.finishAction();
			}
			renderFrame();
		}
		if (hasPendingLoad) {
			hasPendingLoad = false;
			commitRecord(2);
		}
	}

	// A flagTable entry at (x, y) with the template's default value and no offset.
	static int layoutEntry(int x, int y, int type, boolean flag) {
		return spawnFlag(x, y, type, flag, -1, 0, 0);
	}

	// The decor list, drawn in its sort order.
	public static void updateSprites() {
		updateSprites(decor);
	}

	// Vertical ticker of a text cell (drawTextCell type 4): speed in t[15], start offset in
	// t[16], no delay.
	public static void setCellMotion(int group, int cell, int speed, int offset) {
		setTile(group, cell, 14, 0);
		setTile(group, cell, 15, speed);
		setTile(group, cell, 16, offset);
	}

	// A paged text cell (type 5) shows page t[17]; true when that page is the text's last.
	public static boolean scrollCellText(int group, int cell, String text) {
		return tileGrid[group][cell][17] + 1 >= countTextPages(group, cell, text);
	}

	public static void stepCell(int group, int cell) {
		tileGrid[group][cell][17]++;
	}

	// Text cells take their palette from t[8].
	public static void setElementFont(int group, int cell, int palette) {
		setTile(group, cell, 8, palette);
	}

	public static void setElementText(int group, int cell, String text) {
		drawText(GameCanvas.graphics, text, group, cell);
	}

	// Starts animation anim of the cell at the given frame (-1: the first); the last argument is
	// the end of the range, which the cells do not keep.
	public static void setElementAnimRange(int group, int cell, int anim, int first, int last) {
		setTile(group, cell, 6, anim);
		setTile(group, cell, 7, first < 0 ? 0 : first);
		setTile(group, cell, 10, 0);
	}

	// A typing text box: one more character each call; the count it reached.
	public static int updateTextBox(int group, int cell, int countCell) {
		incrementObjectCounter(group, countCell);
		return tileGrid[group][countCell][17];
	}

	public static boolean isSoundPlaying(int channel) {
		return soundPlayers[channel] != null && soundPlayers[channel].getState() == 400;
	}

	// Music loops (count 15); the channel is chosen by the sound queue.
	public static void playMusic(int soundId, int channel) {
		requestSound(soundId, 15);
	}

	public static void playMusic(int soundId) {
		requestSound(soundId, 15);
	}

	public static void resumeMusic(int soundId) {
		if (!isSoundPlaying()) {
			requestSound(soundId, 15);
		}
	}

	public static void vibrate(int ms) {
		if (vibrateOn) {
			((android.os.Vibrator) AppContext.getContext().getSystemService(android.content.Context.VIBRATOR_SERVICE)).vibrate(ms);
		}
	}

	// Character sheets: sprite 41 (primary) and 84 (secondary) have one pack "/9" entry per skin.
	public static void loadCharacter(int skin) {
		characterSkin = skin;
	}

	public static void loadPrimaryCharacter() {
		loadSprites();
	}

	public static void loadSecondaryCharacter() {
		int entry = getSpritePackIndex(84);
		if (entry >= 0) {
			GameCanvas.openPack("/9");
			sprites2[84] = new Sprite();
			sprites2[84].load(GameCanvas.readPackEntry(entry), 0);
			sprites2[84].buildCache(0);
			GameCanvas.closePack();
		}
	}

	// Pack "/9" entry of a level sprite: the skin variant where there is one, else its own id.
	public static int spriteFileId(int spriteId) {
		int entry = getSpritePackIndex(spriteId);
		return entry >= 0 ? entry : spriteId;
	}

	// Loads one sheet from the pack that is open, unless it is already there.
	public static void preloadSprite(int spriteId) {
		if (sprites2[spriteId] == null) {
			sprites2[spriteId] = new Sprite();
			sprites2[spriteId].load(GameCanvas.readPackEntry(spriteId), 0);
			sprites2[spriteId].buildCache(0);
		}
	}

	public static void loadSoundForSprite(int spriteId) {
		loadSound(getSoundForSprite(spriteId));
	}

	// The extra load step loads the sounds one by one.
	public static void loadNextExtraResource() {
		loadSound(extraLoadIndex);
		extraLoadIndex++;
	}

	public static void setBackgroundResource(int resource) {
		backgroundResource = resource;
		hasBackgroundResource = resource >= 0;
	}

	// The loading state's background sheet, from pack "/1".
	public static void loadBackgroundSprite(int resource) {
		GameCanvas.openPack("/1");
		mainSheet = new Sprite();
		mainSheet.load(GameCanvas.readPackEntry(resource), 0);
		mainSheet.buildCache(0);
		GameCanvas.closePack();
	}

	// Drops the level's own sheets (not the persistent ones) and its level data.
	public static void releaseLevelResources() {
		if (levelSpriteIds != null) {
			for (int i = 0; i < levelSpriteIds.length; i++) {
				if (!isPersistentSprite(levelSpriteIds[i])) {
					sprites2[levelSpriteIds[i]] = null;
				}
			}
		}
		clearLevel();
	}

	public static void releaseMenuResources() {
		releaseMenuSprites();
		releaseMenuData();
	}

	// The menu's animation players.
	public static void releaseMenuSprites() {
		backgroundSprite = null;
		activeSprite = null;
		drawableItem = null;
	}

	// The menu entry tables state 5 allocates on entry.
	public static void releaseMenuData() {
		itemCounts = null;
		itemLevels = null;
		itemSlots = null;
		slotSelection = null;
		slotGrid = null;
	}

	public static void releaseSplash() {
		panels = null;
	}

	// Main menu (state 5) helpers.
	public static void setMenuEntryMode(int mode) {
		menuEntryMode = mode;
	}

	// Unused item slots hold -1, which paintMenu and paintMenuItems skip.
	public static void resetMenuItems() {
		for (int i = 0; i < itemLevels.length; i++) {
			itemLevels[i] = -1;
			itemSlots[i] = -1;
			itemPrices[i] = -1;
			itemFrames[i] = -1;
		}
	}

	// The back key (bit 19) in the given state opens the quit screen.
	public static void updateLayoutInput(int state) {
		if (activeIndex == state && menuScreen == 1 && GameCanvas.isKeyPressed(19)) {
			setMenuScreen(7);
		}
	}

	public static void updateMenuCommon() {
		animateObject(4, 121);
	}

	// The intro screen has no cursor.
	public static void updateMenuCursor() {
		menuChoice = -1;
	}

	// The menu screens' frame and header: no cell of page 4 is theirs in the code, so they draw
	// nothing.
	public static void paintMenuFrame() {
	}

	public static void paintMenuHeader() {
	}

	public static void paintMainMenuBackground() {
		drawSprite(4, 122);
	}

	// Records screen: currentOption picks the table, levelPage the level.
	public static void updateRecordsScreen() {
		if (GameCanvas.isPointerReleased()) {
			playSound(15);
			currentOption++;
			if (currentOption > 3) {
				currentOption = 0;
				setMenuScreen(1);
			}
		}
	}

	public static void paintRecordsScreen() {
		drawSprite(18, 0);
		switch (currentOption) {
		case 0:
			drawLevelRecords(levelPage);
			break;
		case 1:
			drawScoreRecords(levelPage);
			break;
		case 2:
			drawItemRecords(levelPage);
			break;
		default:
			drawTimeRecords(levelPage);
			break;
		}
	}

	public static void paintPauseMenu(Graphics g) {
		drawPauseMenu();
	}

	// The pause list (showPauseScreen: lastMode 1), drawn as paintMenuItems draws the main menu's:
	// each button initButtons queued at its cell of page 7 with its label, the chosen one
	// (lastAction) highlighted. The help pages (lastMode 4) are drawn in its place.
	public static void drawPauseMenu() {
		if (lastMode == 4) {
			drawLevelMenu();
		} else {
			for (int i = 0; i < buttonCount; i++) {
				drawCellFlags(GameCanvas.graphics, 7, effectX[i], isBlinkVisible(lastAction == effectX[i]), lastAction == effectX[i]);
				if (effectY[i] >= 0) {
					drawFrame(7, effectY[i], lastAction == effectX[i]);
				}
			}
		}
	}

	// The touched button of the pause list is chosen (lastAction its cell, lastIndex its action);
	// its action runs when the short timer of the release runs out. 1 resumes. 2 plays the level
	// again, 3 leaves for the level select (a mini-game-list play for its records), 4 for the
	// challenge list and 6 for the main menu, as the levels' end pages retry and leave; these
	// end the pause, which the levels' starts do not all clear. 5 opens the help pages from the
	// first (lastMode 4, as the options menu's help button does), whose back button shows the
	// list again (updateLevelSelect). The two icons, 7 and 8, run nothing here.
	public static void updatePauseMenu() {
		if (lastMode == 4) {
			updateLevelSelect();
		} else if (!isTimerRunning()) {
			lastAction = -1;
			lastIndex = -1;
			int button = findFocusedButton();
			if (button != -1) {
				lastAction = effectX[button];
				lastIndex = effectTypes[button];
				if (GameCanvas.isPointerReleased()) {
					startShortTimer();
					playSound(15);
				}
			}
		} else {
			tickContinueTimer();
			if (isTimerStopped()) {
				stopTimer();
				switch (lastIndex) {
					case 1:
						setPaused(false);
						break;
					case 2:
						setPaused(false);
						enterStateFlags(activeIndex, true, true);
						break;
					case 3:
						setPaused(false);
						if (fromLevelSelect) {
							setMenuEntryMode(2);
							enterStateFlags(5, true, true);
						} else {
							enterStateFlags(8, true, true);
						}
						break;
					case 4:
						setPaused(false);
						setMenuEntryMode(4);
						enterStateFlags(5, true, true);
						break;
					case 5:
						actionId = 0;
						lastMode = 4;
						break;
					case 6:
						setPaused(false);
						enterStateFlags(5, true, true);
						break;
					default:
						break;
				}
				lastAction = -1;
			}
		}
	}

	public static void openPauseMenu() {
		pauseRequested = false;
		setPaused(true);
		showPauseScreen();
	}

	public static void onPaused() {
		clearAllSlots();
	}

	// The scene of the level startLevel set up (state 12's stage, or state 9's level), drawn at once.
	public static void renderScene(Graphics g) {
		if (activeIndex == 12) {
			handleAction(2);
		} else {
			runMenuAction(2);
		}
	}

	// State 9's frame (runMenuAction(2) calls it, as in the first commit): the scene and the HUD over it (the list
	// panel under the HUD buttons), on screen 13 the stars won over them, on the others the time bar and stars
	// (resetLayout) and on screens 1, 3, 8, 12, 15 and 16 the action's panel (bannerY's phases), effect sprite and
	// text scroller, the countdown, the hint's yes/no dialog (drawMenuItems), the miss sprite; the page of screen 5
	// has no paint of its own (openPage keeps its number). Screen 17 stays as setScreen(17) drew it: the result over
	// the dimmed scene; screen 10 is the tally (drawScore); screen 14 the lost page over the dimmed scene
	// (drawConfirmDialog). Paused: the scene as updateMenu4 dimmed it, the pause menu over it (state 11).
	public static void drawScreen() {
		if (isPaused()) {
			drawTileLayers(GameCanvas.graphics);
			drawPauseMenu();
		} else if (flashCount == 10) {
			drawScore();
		} else if (flashCount != 17) {
			updateLevel();
			// The list panel of the mission's items (none yet in the frame the level's set-up draws).
			if (nextSprite != null) {
				drawScroller();
			}
			drawMenuButtons2();
			if (flashCount == 13) {
				drawDialog();
			} else {
				resetLayout();
				if (flashCount == 1) {
					drawPhaseOverlay();
				} else if (flashCount == 3) {
					updateStageSprite();
				} else if (flashCount == 8) {
					drawCounter();
				} else if (flashCount == 12) {
					drawCountdown();
				} else if (flashCount == 15) {
					drawMenuItems();
				} else if (flashCount == 16) {
					drawHud3();
				} else if (flashCount == 14) {
					drawConfirmDialog();
				}
			}
		}
	}

	// The tile layers at the camera, onto g: state 9's scene under the items' sprites, as paintBackground draws state
	// 13's (the pieces' handleCommand(g) in updateLevel and setScreen 7/17, isSpecialKey2(g) in states 10 and 12).
	public static void drawTileLayers(Graphics g) {
		for (int i = 0; i < spriteCount; i++) {
			Sprite2.setViewOffset(i, cameraX, cameraY);
			Sprite2.drawLayer(g, 0, 0, i);
		}
	}

	public static void resetScore() {
		score = 0;
		comboActive = false;
	}

	public static void resetCamera() {
		cameraX = 0;
		cameraY = 0;
	}

	public static void setScroll(int x, int y) {
		scrollX = x;
		scrollY = y;
	}

	public static void setZoomed(boolean zoomed) {
		zoomOn = zoomed;
		zoomTimer = 0;
	}

	public static void setHintVisible(boolean visible) {
		hintVisible = visible;
	}

	public static void showIntro() {
		introShown = true;
	}

	public static void setDifficulty(int level) {
		difficulty = level;
	}

	// World map mode: 0 choose a world, 1 progress animation, 2 world panel, 3 fade in.
	public static void setMode(int mode) {
		subMenuAnim = mode;
	}

	// Text drawn by drawLabels in cells 96/97 of page 15.
	public static void showMessage(int stringId) {
		messageId = stringId;
	}

	// A save the game asked for (markExit) and has not written yet is written, as the states' frames write it: the
	// pause may be the end of the process. Nothing else is stored, so a pause makes no saved game out of nothing.
	public static void saveBeforePause() {
		if (hasPendingLoad) {
			hasPendingLoad = false;
			commitRecord(2);
		}
	}

	public static void resetTouchState() {
		canSave = false;
		moveFromX = 0;
	}

	// IGP screen (in-game promotion, not available in this port: the pages only show).
	public static void setIgpPage(int page) {
		igpPage = page;
		menuChoice = -1;
	}

	// The IGP record holds the visited flag (loadSettings writes saveData2 to it).
	public static void storeIgpFlag() {
		saveData2 = new byte[] {(byte) (igpVisited ? 1 : 0)};
		loadSettings();
	}

	public static void prepareStateChange() {
		stopTimer();
		GameCanvas.resetInput();
	}

	// Iris transition: its step is the title state's cursorIndex2 (0 intro, 1 outro, 3 done).
	public static void setIrisState(int state) {
		cursorIndex2 = state;
	}

	// A moved or resized circle marks the mask for handleTouchSelect to redo.
	public static void setIrisX(int x) {
		irisBufferDirty |= irisX != x;
		irisX = x;
	}

	public static void setIrisY(int y) {
		irisBufferDirty |= irisY != y;
		irisY = y;
	}

	public static void setIrisRadius(int radius) {
		irisBufferDirty |= irisRadius != radius;
		irisRadius = radius;
	}

	// An event window of a level record (kind 37): from start to end ms of the round (end < 0:
	// open) the current event is value; updateCurrentEvent reads them. At most 20 are kept.
	public static void queueEvent(int start, int end, short value) {
		if (eventKinds == null) {
			eventKinds = new int[20];
			eventEnd = new int[20];
			eventValues = new int[20];
			eventEntries = 0;
		}
		if (eventEntries < eventKinds.length) {
			eventKinds[eventEntries] = start;
			eventEnd[eventEntries] = end;
			eventValues[eventEntries] = value;
			eventEntries++;
		}
	}

	// The tunnel stack above a cleared cell starts to fall (updateDrop moves layoutCount + 1
	// blocks).
	public static void markTunnel(int col, int row) {
		layoutCount = 0;
		expandLeft(col, row);
		saveState = 0;
		for (int i = 0; i <= layoutCount; i++) {
			cellGrid[col][row - i].flagI = true;
		}
	}

	// A press while a scroll arrow is held lets handleInput2 move the camera again.
	public static void processTap(boolean pressed) {
		pressHandled = !pressed;
	}

	// The ball, hidden on odd frames while blinkCount2 counts down after a tunnel.
	public static void updateCursor() {
		if (dragBall != null && (blinkCount2 & 1) == 0) {
			dragBall.draw();
		}
	}

	public static void updateCursorBlink() {
		if (blinkCount2 > 0) {
			blinkCount2--;
		}
	}

	public static int roundUp(float value) {
		return (int) Math.ceil(value);
	}

	// A bubble advances by the frame time (updateUnit substeps that span).
	public static void moveObject(int bubble) {
		moveBubble(bubble, frameTime);
	}

	// Stars won on the current level.
	public static void setFrameForTheme(int stars) {
		setLevelStars(cursorRow, cursorCol2, stars);
	}

	public static void updateMoveTween() {
		if (effectActive) {
			effectElapsed += GameCanvas.frameTime;
			if (effectElapsed >= effectDuration) {
				effectActive = false;
			}
		}
	}

	public static void stopPlayer() {
		player.setVelocity(0, 0);
	}

	// After startRespawn the life icon animation plays, then the run goes on (or is over with no
	// lives left).
	public static void updateRespawn() {
		closeButton.update(GameCanvas.frameTime);
		if (closeButton.isFinished()) {
			player.setVelocity(scrollSpeed, 0);
			setScreenState(2);
			checkStageEnd();
		}
	}

	// The runner's tutorial (sub-state 0): a release off the pause button shows the next text of its
	// page (page 0, whose first text the start shows in drawBanner), as the flow game's
	// updateTutorial steps through a page; past the page's last text, or with no page, the tutorial
	// is over: the level is marked played, as the other games mark it when their tutorial ends
	// (collected, markExit), and the run's 3-2-1 intro starts.
	public static void updateSpawns() {
		if (GameCanvas.isPointerReleased() && !isObjectOnScreen(6, 18)) {
			playSound(15);
			if (++currentOverlay > tutorialTextRanges[0][1]) {
				collected[cursorRow][cursorCol2] = true;
				markExit();
				setScreenState(1);
			}
		}
	}

	// The intro is over: the player runs.
	public static void startNextWave() {
		player.setAnimState(1);
		player.setMoving(true);
	}

	// An actor the player touches leaves the run: a type-3 actor costs a life, a pickup counts
	// (type 6 as 5, type 5 as 1, as countEnemies counts them). Not once the run is won.
	public static void updateProjectiles() {
		int hit = hasShield ? -1 : findCollision();
		if (hit >= 0) {
			actorPool[hit].visible = false;
			if (actorPool[hit].type == 3) {
				startRespawn(-1);
			} else {
				buttonState += actorPool[hit].type == 6 ? 5 : 1;
			}
		}
	}

	public static void resetBossState() {
		bossNear = false;
		bossVisible = false;
		bossTimer = 0;
	}

	public static void registerMiss() {
		missTally++;
	}

	public static void updateResultScreen() {
		bonusCount5 += GameCanvas.frameTime;
		animateObject(15, 62);
	}

	// The flow game's result is stored as state 11's (saveGame): both records, the story's and the
	// bank's (a challenge play's records and next level).
	public static void saveProgress() {
		commitRecord(2);
	}

	public static void saveGame() {
		commitRecord(2);
	}

	// World map progress bar: one cell per world up to and including this one.
	public static int mapIndexToSize(int world) {
		return world + 1;
	}

	// A world's score out of 18: its stars.
	public static int sumRowScores(int world) {
		int total = 0;
		for (int i = 0; i < cellLevels[world].length; i++) {
			total += cellLevels[world][i];
		}
		return total;
	}

	// Redraws the tile layers whole on the next frame.
	public static void markDirty() {
		for (int i = 0; i < spriteCount; i++) {
			Sprite2.invalidateLayer(i);
		}
	}

	// false drops the queued dirty regions.
	public static void setFullRedraw(boolean full) {
		if (full) {
			markDirty();
		} else {
			drawQueueCount = 0;
		}
	}

	public static void spawnRevealEffect(int item, int x, int y) {
		addEffect(x, y, item);
	}

	// The locked-mode notice (cells 34-36 of page 4, drawn by drawMenuButtons) follows lockedPopup.
	public static void updateModeScreen() {
		bonusUnlocked = lockedPopup;
	}

	public static void showCellNotice(int group, int cell) {
		animateObject(group, cell);
	}

	public static void refreshModeButtons() {
		lockedPopup = false;
	}

	public static void resetLevelState() {
		inGame2 = false;
		bonusIndex = 0;
		bonusCount5 = 0;
	}

	public static void resetMenu() {
		menuChoice = -1;
		chosenAction = -1;
	}

	public static void resetMenuFlags() {
		confirmPending = false;
		lockedPopup = false;
		bonusUnlocked = false;
	}

	public static void resetProgress(int value) {
		progress = value;
	}

	// Slots whose timer ran out are freed (updateItemTimer counts them down).
	public static void resetSlots2() {
		for (int i = 0; i < slotActive.length; i++) {
			if (slotActive[i] && slotTimer[i] <= 0) {
				slotActive[i] = false;
			}
		}
	}

	public static void setInputMode(int mode) {
		inputMode = mode;
	}

	public static void updateCursorBox() {
		if (cursorSprite != null) {
			cursorSprite.setPosition(boxX, boxY);
		}
	}

	public static void updateTimer() {
		cursorCell.updateTimer();
	}

	// A slot is freed once the flagTable row it follows is gone.
	public static void updateSlot(int slot) {
		if (slotTarget[slot] < 0 || flagTable[slotTarget[slot]][4] == 0) {
			slotActive2[slot] = false;
			slotTarget[slot] = -1;
			slotAssigned[slot] = -1;
		}
	}

	// A script's clock and its sprite advance (the script commands are not in this tree).
	public static void updateScript(int slot) {
		scriptElapsed[slot] += GameCanvas.frameTime;
		if (scriptSprites[slot] != null) {
			scriptSprites[slot].update(GameCanvas.frameTime);
		}
	}

	public static void refreshSlots() {
		for (int i = 0; i < scriptCount; i++) {
			if (scriptActive[i]) {
				updateScript(i);
			}
		}
	}

	public static void restartTrack(int track, boolean active) {
		trackCursor[track] = trackStart[track];
		trackTime[track] = 0;
		trackElapsed[track] = 0;
		trackActive[track] = active;
	}

	public static void updateObjectList() {
		selectionDirty = true;
	}

	// Layout units (the build's width) from screen pixels.
	public static int toDistance(int pixels) {
		return pixels * LayoutTables.centerX / GameCanvas.getScreenWidth();
	}

	// State 15 (the ending): a tap on the title shows the scrolling text (navState 1); its button
	// 106 of page 4, drawn by paintAboutScreen, returns to the menu.
	public static void updateTitleMenu() {
		if (GameCanvas.isPointerReleased()) {
			playSound(15);
			setNavState(1);
		}
	}

	public static void updateStartMenu() {
		if (GameCanvas.isPointerReleased() && findLastVisible(4, 106, 106) != -1) {
			playSound(15);
			enterStateFlags(5, true, true);
		}
	}

	// Flow game (GameScreen's part): play states 0-8 of updateGame. What the results step did is
	// not shown by any piece; computeScore has already set resultScore, which state 8 shows.
	public static void prepareResults() {
	}

	// The flow game's end after the last life (.14): no piece shows what else it did. It rates nothing:
	// the win's computeScore is not on this path, and the lost menu (updateGame3) follows.
	public static void endGame() {
	}

	public static void updateHud() {
		if (achievementNotify && GameCanvas.isPointerReleased()) {
			achievementNotify = false;
		}
	}

	public static void updateTimers() {
		if (markerTimer > 0) {
			markerTimer -= GameCanvas.frameTime;
		}
	}

	// A checkpoint scroll covers the given distance (the scroll margin) from the camera's place.
	public static int startScroll(int distance) {
		return distance;
	}

	// A free orbit slot, set up at angle 0, or -1.
	public static int spawnOrbit(int radiusX, int radiusY, int rotation, int centerX, int centerY, int startAngle, int maxAngle, int speed) {
		for (int i = 0; i < orbitActive.length; i++) {
			if (!orbitActive[i]) {
				orbitActive[i] = true;
				orbitRadiusX[i] = radiusX;
				orbitRadiusY[i] = radiusY;
				orbitRotation[i] = rotation;
				orbitCenterX[i] = centerX;
				orbitCenterY[i] = centerY;
				orbitStartAngle[i] = startAngle;
				orbitMaxAngle[i] = maxAngle;
				orbitSpeed[i] = speed;
				orbitAngle[i] = 0;
				updateOrbit(i);
				return i;
			}
		}
		return -1;
	}

	// State 7, the world map (page 5). Phase 0 builds it, 1 runs the mode setMode chose (0 pick
	// a world, 1 progress bar, 2 world panel, 3 fade-in), 2 draws it, 3 drops its players.
	public static void updateState(int phase) {
		if (phase == 0) {
			createBackBuffer();
			enterWorldMap();
			lastKeyCode = 1;
			stateTimer = 0;
		} else if (phase == 1) {
			switch (subMenuAnim) {
			case 0:
				handleWorldInput();
				break;
			case 1:
				updateProgressBar();
				break;
			case 2:
				handleSelectionInput();
				break;
			case 3:
				if (stateTimer >= 2000) {
					setMode(0);
				}
				break;
			default:
				break;
			}
			updateMenuItems();
			updateCurrentLevelMarker();
		} else if (phase == 2) {
			drawMainMenu();
		} else if (phase == 3) {
			spritesA = null;
			drawableItem = null;
			cursorSprite = null;
		}
	}

	// State 8, the levels of the chosen world (page 8). The overlay mode lastFrame (setReturnState)
	// picks the update: 0 levels, 1 newly found cells, 2 score slide, 3 combo, 4 bonus dialog,
	// 5 options. Phase 0 starts in the first mode that has something to show, in updateSlide's
	// order.
	public static void runFindAll(int phase) {
		if (phase == 0) {
			createBackBuffer();
			setupLevelSelect();
			selectedSlot = cursorRow;
			lastState = 1;
			cursorX = findUnlockedSlot();
			if (cursorX >= 0) {
				resetSlide();
				setReturnState(2);
			} else if (isComboReady()) {
				setReturnState(3);
			} else if (hasAnyFlag(selectedSlot)) {
				setReturnState(1);
				resetIdleCounter();
			} else if (bonusPending) {
				setReturnState(4);
			} else {
				setReturnState(0);
			}
		} else if (phase == 1) {
			switch (lastFrame) {
			case 0:
				updateActionMenu();
				break;
			case 1:
				updateActorQueue();
				break;
			case 2:
				updateSlide();
				break;
			case 3:
				handleInput3();
				break;
			case 4:
				updateMainMenu();
				break;
			case 5:
				updateOptionsMenu();
				break;
			default:
				break;
			}
			updateCursorSprite();
			updateEffects();
		} else if (phase == 2) {
			drawActionMenu();
		} else if (phase == 3) {
			cursorSprite = null;
		}
	}
}
