package com.solsatra.android.ANMP.GloftWWNW_scr480;
import java.util.Vector;

public class GameMenu
    extends GameCanvas
{
  public static boolean fogReady;
  public static int bonusCount;
  public static int subTabIndex;
  public static int[] cellOrder;
  public static int[] cellSizes;
  public static boolean layoutLoaded;
  public static String igpMessage;
  public static boolean[] unlockNew;
  public static boolean[] unlockSeen;
  public static int[] unlockValues;
  public static boolean[] unlockFlags;
  public static boolean unlocksDirty;
  public static int frameCounter;
  public static int selectedItem;
  public static Sprite2 mainSprite;
  public static Sprite2[] sprites;
  public static boolean touchedOutside;
  public static int colorIndex;
  public static int progress;
  public static int currentTrack;
  private static int scrollX;
  public static int[][] cellGrid;
  public static int gridWidth;
  public static int[][] savedGrid;
  public static int gridHeight;
  public static GameObject[] gridObjects;
  public static GameObject[] foundObjects;
  public static Sprite2[] spriteList;
  private static boolean introShown;
  private static boolean tutorialShown;
  private static boolean hintUsed;
  private static boolean zoomEnabled;
  private static boolean dragging;
  private static boolean scrolling;
  private static boolean pinching;
  private static boolean snapped;
  private static boolean autoScroll;
  private static boolean paused;
  private static boolean soundMuted;
  private static boolean vibrationOn;
  private static int dragStartX;
  private static int dragLastX;
  private static int dragLastY;
  private static int scrollY;
  private static int scrollTargetX;
  private static int scrollTargetY;
  private static int zoomLevel;
  private static int zoomTarget;
  private static int shakeTimer;
  private static Vector pendingObjects;
  public static int hintCount;
  private static int viewWidth;
  private static int viewHeight;
  public static boolean hintActive;
  public static boolean hintQueued;
  public static String igpArgument;
  public static int tileCount;
  public static int[][] cellLevels;
  public static int[][] mapCells;
  public static boolean[][] rowFlags;
  public static int[][] gridA;
  public static int[][] bestTable;
  public static boolean[][] visited;
  public static int hintTimer;
  public static int[] maxRows;
  public static boolean[][] collected;
  public static int objectCount;
  public static int[] objectIds;
  public static GameObject[] actorPool;
  public static GameObject player;
  public static GameObject rootActor;
  public static int playerId;
  public static boolean igpVisited;
  public static boolean igpPending;
  public static byte countA;
  public static byte countB;
  public static byte countC;
  public static short countD;
  public static short sortCount;
  public static int[] levelCounts;
  public static int[][] rewardIds;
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
  public static int[] extraCounts;
  public static int[][] extraIds;
  public static int[][] extraAmounts;
  public static int[][] extraValues;
  public static int[][] extraScores;
  public static int igpPage;
  public static boolean igpLocked;
  public static boolean bEndGame;
  static GameImage backBuffer;
  static GameGraphics backGraphics;
  static GameGraphics savedGraphics;
  // Per sound slot: bits 0-7 sound id (255 = nothing queued), bits 8-11 priority,
  // bits 12-15 play mode, bit 16 stop request, bit 17 extra flag.
  public static int[] commandQueueA;
  /**
   * Per slot, the command word that started the sound now playing.
   */
  public static int[] soundFlags;
  public static SoundPlayer[] soundPlayers;
  public static int[] listTypes;
  public static int[] listTexts;
  public static int listCount;
  public static int listScroll;
  public static int gameMode;
  public static String errorMessage = "noerror";
  public static int pendingState = -1;
  public static int pendingScreen = -1;
  public static int pendingItem = -1;
  public static int pendingParam = -1;
  public static long startTime = 0L;
  public static boolean anyFound = false;
  public static int focusedItem = 0;
  static byte[][] resourceData = new byte[5][];
  public static int cursorPos;
  public static boolean[][] cellFlags;
  public static int flaggedCell;
  public static int flagTimer;
  public static Vector objects;
  public static Vector sceneObjects;
  public static int igpTextId;
  public static int flagMode;
  public static boolean soundOn;
  public static boolean musicOn;
  public static boolean vibrateOn;
  public static boolean hintsOn;
  public static boolean zoomOn;
  public static int difficulty;
  private static int dragStartY;
  static boolean bufferReady;
  public static boolean[] foundFlags;
  public static byte[] recordData;
  public static byte[] igpData;
  public static boolean igpShown;
  public static byte igpResult;
  public static byte[] orderA;
  public static byte[] orderB;
  public static byte[] orderC;
  public static short[] orderD;
  public static short[] sortedIndices;
  public static boolean keyFocusVisible;
  
  public static void readRecordData()
  {
    // Only a record of exactly 3768 bytes is read; any other length leaves every table as it was.
    // 3768 = 8 bytes of unlock data + 760 for the reward group (10 counts plus three 10x6 int
    // tables) + 1000 each for the alt, detail and extra groups (10 counts plus four 10x6 tables).
    // Resizing any table in initRecordTables changes this total.
    if ((recordData != null) && (recordData.length == 3768))
    {
      int offset = 0;
      for (int i = 0; i < unlockValues.length; i++)
      {
        unlockValues[i] = GameCanvas.readByte(recordData, offset);
        offset++;
      }
      // The flags start at byte 4 because unlockValues holds 4 one-byte entries.
      int flagOffset = 4;
      for (int i = 0; i < unlockFlags.length; i++)
      {
        unlockFlags[i] = GameCanvas.readByte(recordData, flagOffset) == 1;
        flagOffset++;
      }
      int pos = 8;
      for (int i = 0; i < levelCounts.length; i++)
      {
        levelCounts[i] = GameCanvas.readInt(recordData, pos);
        pos += 4;
      }
      // Each readIntArray call takes the start offset and its result is the start of the next
      // table, so tables must be read in the order they were written.
      int altPos = readIntArray(readIntArray(readIntArray(pos, recordData, rewardIds), recordData, rewardAmounts), recordData, rewardCounts);
      for (int i = 0; i < altCounts.length; i++)
      {
        altCounts[i] = GameCanvas.readInt(recordData, altPos);
        altPos += 4;
      }
      int detailPos = readIntArray(readIntArray(readIntArray(readIntArray(altPos, recordData, altIds), recordData, altAmounts), recordData, altExtras), recordData, altScores);
      for (int i = 0; i < detailCounts.length; i++)
      {
        detailCounts[i] = GameCanvas.readInt(recordData, detailPos);
        detailPos += 4;
      }
      int extraPos = readIntArray(readIntArray(readIntArray(readIntArray(detailPos, recordData, detailIds), recordData, detailAmounts), recordData, detailExtras), recordData, detailScores);
      for (int i = 0; i < extraCounts.length; i++)
      {
        extraCounts[i] = GameCanvas.readInt(recordData, extraPos);
        extraPos += 4;
      }
      readIntArray(readIntArray(readIntArray(readIntArray(extraPos, recordData, extraIds), recordData, extraAmounts), recordData, extraValues), recordData, extraScores);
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
      SaveFile file = SaveFile.open("whereIsWallyIGP", true);
      igpData = file.readRecord(1);
      file.close();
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
      rewardIds[table][j] = rewardIds[table][(j - 1)];
      rewardAmounts[table][j] = rewardAmounts[table][(j - 1)];
      rewardCounts[table][j] = rewardCounts[table][(j - 1)];
    }
    rewardIds[table][i] = id;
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
      playerId = player.getId();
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
    if (commandQueueA == null) {
      return;
    }
    for (int i = 0; i < 3; i++)
    {
      // A stop request releases the player and clears bits 16 and up; the low 16 bits stay, so a
      // sound queued in the same slot is still started below.
      if ((commandQueueA[i] >> 16 & 0x1) != 0)
      {
        releaseSound(i);
        
        commandQueueA[i] &= 0xFFFF;
      }
      if ((commandQueueA[i] & 0xFF) == 255) {}
      else if (soundPlayers[i] == null)
      {
        playSound(i, commandQueueA[i] & 0xFF, commandQueueA[i] >> 12 & 0xF);
        
        // soundFlags keeps the word that started the sound so later priority checks see what is
        // playing.
        soundFlags[i] = commandQueueA[i];
        // Setting the id byte to 255 marks the queued command as consumed.
        commandQueueA[i] |= 0xFF;
      }
      else if (soundPlayers[i].getState() == 400)
      {
        // Bits 8-15 of the queued word are compared with those of the playing one; an equal or
        // larger value drops the queued sound, a smaller one interrupts the playing sound.
        if ((commandQueueA[i] >> 8 & 0xFF) >= (soundFlags[i] >> 8 & 0xFF))
        {
          commandQueueA[i] |= 0xFF;
        }
        else
        {
          releaseSound(i);
          
          playSound(i, commandQueueA[i] & 0xFF, commandQueueA[i] >> 12 & 0xF);
          
          soundFlags[i] = commandQueueA[i];
          commandQueueA[i] |= 0xFF;
        }
      }
      else
      {
        playSound(i, commandQueueA[i] & 0xFF, commandQueueA[i] >> 12 & 0xF);
        
        soundFlags[i] = commandQueueA[i];
        commandQueueA[i] |= 0xFF;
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
        if ((commandQueueA[i] & 0xFF) == 255) {
          return i;
        }
      }
      else if ((soundPlayers[i].getState() != 400) && ((commandQueueA[i] & 0xFF) == 255)) {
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
      if (((soundFlags[i] >> 17 & 0x0) == 0) && ((commandQueueA[i] & 0xFF) == 255)) {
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
    GameCanvas.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
    try
    {
      // The up button shows only when scrolled and the down button only while rows remain below.
      // Four rows are visible: buttons row+2, texts row+7.
      if (listScroll > 0) {
        drawCell(GameCanvas.graphics, 20, 0, highlightState(selectedItem == 0));
      }
      if (listScroll + 4 < listCount) {
        drawCell(GameCanvas.graphics, 20, 1, highlightState(selectedItem == 1));
      }
      for (int row = 0; row < 4; row++) {
        if (listScroll + row < listCount)
        {
          // A row is lit by touch, or by key focus when nothing is touched.
          drawCell(GameCanvas.graphics, 20, row + 2, highlightState((selectedItem == row + 2) || ((focusedItem - listScroll == row) && (selectedItem == -1) && (keyFocusVisible))));
          int type = listTypes[(listScroll + row)];
          // A negative text id leaves the row without text.
          if (listTexts[(listScroll + row)] >= 0) {
            drawText(GameCanvas.graphics, getString(listTexts[(listScroll + row)]), 20, row + 7);
          }
        }
      }
    }
    catch (Exception localException) {}
  }
  
  public static void initItemList()
  {
    // Capacity is 20 entries.
    listTypes = new int[20];
    listTexts = new int[20];
    listCount = 0;
    listScroll = 0;
    selectedItem = -1;
    addListItem(0, 86);
    addListItem(2, 87);
    addListItem(1, 88);
    addListItem(3, 89);
    addListItem(4, 90);
    addListItem(5, 91);
    addListItem(0, 92);
  }
  
  public static void initRecordTables()
  {
    levelCounts = new int[10];
    rewardIds = new int[10][6];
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
    extraCounts = new int[10];
    extraIds = new int[10][6];
    extraAmounts = new int[10][6];
    extraValues = new int[10][6];
    extraScores = new int[10][6];
  }
  
  public static void initUnlocks()
  {
    unlocksDirty = false;
    unlockNew = new boolean[4];
    unlockSeen = new boolean[4];
    unlockValues = new int[4];
    unlockFlags = new boolean[4];
    for (int i = 0; i < unlockValues.length; i++) {
      unlockValues[i] = 0;
    }
  }
  
  public static void initCellFlags()
  {
    cellFlags = new boolean[7][12];
    flaggedCell = -1;
    flagTimer = 3000;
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
    if (!isTransitionRunning())
    {
      // When locked, the transition starts without waiting for a touch, with item 10 selected.
      if (igpLocked)
      {
        selectedItem = 10;
        startTransition();
        playEffect(15);
      }
      else if (GameCanvas.isPointerReleased())
      {
        playEffect(15);
        startTransition();
      }
    }
    else
    {
      updateTransition();
      if (isTransitionDone())
      {
        new StringBuffer().append("testttttttttttttttttttttttttttttttttttttttttttttttttttttttttt").append(GameCanvas.getPointerY())
          .toString();
        finishTransition();
        // The visited flag is set before storing so the saved record includes it.
        igpVisited = true;
        storeIgpFlag();
        storeOptions();
        igpPending = false;
        prepareStateChange();
        igpShown = false;
        setGameState(6, false, false);
        selectedItem = -1;
      }
    }
  }
  
  public static void updateIgpScroll()
  {
    if (!igpLocked)
    {
      updateCell(19, 13);
      for (int cell = 14; cell <= 20; cell++) {
        updateCell(19, cell);
      }
      if (!isTransitionRunning())
      {
        selectedItem = -1;
        selectedItem = findFlagIndex(19, 11, 11);
        if (GameCanvas.isPointerReleased())
        {
          playEffect(15);
          // When scrollCellText returns true the text moves to the next id, and past 2118 the page
          // switches to 1. Otherwise the cell just steps.
          if (scrollCellText(19, 12, getString(igpTextId)))
          {
            resetCellScroll(19, 12, 0);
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
        updateTransition();
        if (isTransitionDone())
        {
          finishTransition();
          if (selectedItem == 4)
          {
            igpResult = 1;
            setIgpPage(1);
          }
          selectedItem = -1;
        }
      }
    }
  }
  
  public static void updateIgpOffer()
  {
    if (!igpLocked)
    {
      if (!isTransitionRunning())
      {
        boolean touched = (GameCanvas.isPointerDown()) || (GameCanvas.isPointerReleased());
        touchedOutside = false;
        selectedItem = -1;
        int hit = findFlagIndex(19, 23, 23);
        if (hit != -1)
        {
          selectedItem = hit;
          if (GameCanvas.isPointerReleased())
          {
            startTransition();
            playEffect(15);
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
        updateTransition();
        if (isTransitionDone())
        {
          finishTransition();
          if (selectedItem == 23)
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
              setGameState(5, false, false);
              selectedItem = -1;
            }
          }
          else if (selectedItem == 3)
          {
            setIgpPage(3);
          }
          selectedItem = -1;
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
      drawCell(GameCanvas.graphics, 19, 23, highlightState(selectedItem == 23));
      drawText(GameCanvas.graphics, igpMessage, 19, 1);
      break;
    case 2: 
      drawSprite(19, 7);
      drawText(GameCanvas.graphics, getString(28), 19, 8);
      drawCell(GameCanvas.graphics, 19, 9, highlightState(selectedItem == 9));
      drawCell(GameCanvas.graphics, 19, 10, highlightState(selectedItem == 10));
      break;
    case 3: 
      drawSprite(19, 7);
      drawText(GameCanvas.graphics, getString(25), 19, 8);
      drawCell(GameCanvas.graphics, 19, 9, highlightState(selectedItem == 9));
      drawCell(GameCanvas.graphics, 19, 10, highlightState(selectedItem == 10));
      break;
    case 4: 
      drawSprite(19, 7);
      drawText(GameCanvas.graphics, getString(94), 19, 8);
      // Cell 24 is drawn only while key bit 0x200 is held.
      if ((GameCanvas.keysPressed & 0x200) != 0) {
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
    playEffect(14);
    playEffect(31);
  }
  
  public static void checkIgpLock()
  {
    igpLocked = GameCanvas.isScreenLocked(19);
  }
  
  public static void clearPendingInput()
  {
    // Input is reset only when a pointer coordinate or key code is non-negative.
    if ((GameCanvas.getPointerX() >= 0) || (GameCanvas.getPointerY() >= 0) || (GameCanvas.getPressedKey() >= 0)) {
      GameCanvas.resetInput();
    }
  }
  
  public static void quitGame()
  {
    // bEndGame is already true while exit runs.
    bEndGame = true;
    GameCanvas.dVals.exit();
  }
  
  public static void resetSortedCounters()
  {
    // sortedIndices must come from buildSortTablesB for the current sceneObjects. After
    // clearSortTablesB, sortCount is 0, so the loop never reads the null array.
    for (int i = 0; i < sortCount; i++) {
      ((GameObject)sceneObjects.elementAt(sortedIndices[i])).counter = 0;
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
      orderA = new byte[objects.size()];
      orderB = new byte[objects.size()];
      orderC = new byte[objects.size()];
      countA = 0;
      countB = 0;
      countC = 0;
      for (int i = 0; i < objects.size(); i++)
      {
        GameObject object = (GameObject)objects.elementAt(i);
        if ((object.frameIndex < 0) && (object.animIndex >= 0) && (object.active == 1) && (object.layer == 1))
        {
          orderB[countB] = ((byte)i);
          countB = (byte)(countB + 1);
        }
        // Unlike the other two tables, this one ignores active and layer.
        if ((object.graphicId == 31) && (object.frameIndex < 0) && (object.animIndex >= 0))
        {
          orderC[countC] = ((byte)i);
          countC = (byte)(countC + 1);
        }
        if ((object.frameIndex < 0) && (object.animIndex >= 0) && (object.active == 1) && (object.layer == 3))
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
      orderD = new short[sceneObjects.size()];
      sortedIndices = new short[sceneObjects.size()];
      countD = 0;
      sortCount = 0;
      for (int i = 0; i < sceneObjects.size(); i++)
      {
        GameObject object = (GameObject)sceneObjects.elementAt(i);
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
      backBuffer = GameImage.createImage(ScreenSize.width, ScreenSize.height);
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
    if ((commandQueueA[j] & 0xFF) == 255)
    {
      commandQueueA[j] &= 0xFFFF0000;
      
      commandQueueA[j] |= soundId;
      
      commandQueueA[j] |= priority << 8;
      
      commandQueueA[j] |= mode << 12;
      
      commandQueueA[j] &= 0xFFFDFFFF;
      
      commandQueueA[j] |= repeat << 17;
    }
    else if ((commandQueueA[j] >> 8 & 0xF) > priority)
    {
      commandQueueA[j] &= 0xFFFF0000;
      
      commandQueueA[j] |= soundId;
      
      commandQueueA[j] |= priority << 8;
      
      commandQueueA[j] |= mode << 12;
      
      commandQueueA[j] &= 0xFFFDFFFF;
      
      commandQueueA[j] |= repeat << 17;
    }
  }
}
