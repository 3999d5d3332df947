package com.solsatra.android.ANMP.GloftWWNW_scr480;
import java.util.Vector;

public class GameMenu extends GameEngine {
   public static int menuSelection;
   public static int currentScreen;
   public static int slotMode;
   public static int assetState;
   public static boolean[] buttonEnabled;
   public static boolean[] buttonVisible;
   public static int[] bankLevels;
   public static boolean[] bankUnlocked;
   public static int displayTime;
   public static int freeType;
   static int slotCursor;
   public static boolean isTutorial;
   public static int animIndex;
   public static int backgroundColor;
   public static int resultTicks;
   public static int difficulty3;
   public static int carouselIndex;
   public static int carouselTime;
   public static int stageNumber;
   static int tickCount;
   static DataTable[] sprites2;
   public static int mapOffsetX;
   public static int mapOffsetY;
   public static int mapWidth;
   public static int mapHeight;
   public static int mapScale;
   public static boolean mapDirty;
   public static byte[] mapData;
   public static int mapRows;
   public static int mapCols;
   public static int mapCursor;
   private static int scrollX;
   private static int scrollY;
   private static int scrollSpeed;
   private static int[] scrollLimits;
   private static int scrollTarget;
   private static boolean scrolling;
   public static int menuIndex;
   public static int menuCount;
   public static boolean menuOpen;
   public static boolean menuChanged;
   public static int menuTimer;
   public static Sprite[] itemSprites;
   static Vector pendingEffects;
   public static Actor[] actors;
   private static boolean gridReady;
   private static boolean slotsReady;
   private static boolean ranksReady;
   private static boolean inputReady;
   private static boolean tilesReady;
   public static boolean tutorialShown;
   public static int[][] cellLevels;
   public static int[][] mapCells;
   public static boolean[][] rowFlags;
   public static int[][] gridA;
   public static int[][] bestTable;
   public static boolean[][] visited;
   public static int activeIndex;
   public static int selectedWorld;
   public static int[] maxRows;
   public static boolean[][] collected;
   public static int lastKey;
   static int[] scriptFlags;
   static boolean[] scriptActive;
   public static int totalScore;
   public static int scoreBase;
   public static int missCount;
   public static int comboCount;
   public static int roundsWon;
   public static int guessCount;
   public static int guessScore;
   public static int elapsedMs;
   public static int hitCount;
   public static int rankIndex;
   public static int waveIndex;
   public static boolean gameOver;
   public static boolean hasPendingLoad;
   static byte[] recordData;
   public static short[] objectSpriteIds;
   public static int objectTypeCount;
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
   public static boolean messageLocked;
   public static boolean messageHandled;
   public static int soundIdA;
   public static int soundIdB;
   public static int[] groupSize;
   public static int[][] rewardIds;
   public static int[][] rewardAmounts;
   public static int[][] rewardCounts;
   public static int[] levelCounts;
   public static int[][] levelRewardIds;
   public static int[][] levelRewardAmounts;
   public static int[][] levelRewardTypes;
   public static int[][] levelGrid;
   public static int[] stageSizes;
   public static int[][] stageIds;
   public static int[][] stageAmounts;
   public static int[][] stageTypes;
   public static int[][] stageCounts;
   public static int[] bonusSizes;
   public static int[][] recordIds;
   public static int[][] recordScores;
   public static int[][] bonusIds;
   public static int[][] bonusCounts;
   public static boolean inputLocked;
   public static String lastError = "noerror";
   public static int delayMs = 1000;
   public static int currentMode = -1;
   public static int previousMode = -1;
   public static int nextMode = -1;
   public static int pendingMode = -1;
   public static int[] keyCodes = {32, 31, 30, 29};
   public static int eventIndex = 0;
   public static String[][] stringTable = (String[][]) null;
   static StringBuffer textBuffer = new StringBuffer();
   static byte[][] soundData = new byte[5][];
   static byte[][] menuData;
   public static int particleCount;
   public static int rowIndex;
   public static DataTable backSprite;
   public static DataTable fontSprite;
   public static final int slotCapacity;
   public static int[] spawnQueue;
   public static boolean[][] cellFlags;
   public static Actor cursorCell;
   public static Actor activeCell;
   public static int lives;
   public static int gcTimer;
   public static Actor[][] actorGrid;
   public static Vector effectList;
   public static int effectCount;
   public static int effectIndex;
   public static Sprite titleSprite;
   public static Sprite arrowSprite;
   public static Sprite boxSprite;
   public static Sprite cursorSprite;
   public static Sprite iconSprite;
   public static Sprite lifeSprite;
   public static Vector moveQueue;
   public static boolean showTitle;
   public static boolean showArrow;
   public static boolean showBox;
   public static boolean showCursor;
   public static int cursorX;
   public static int cursorY;
   public static int dragStartX;
   public static int dragStartY;
   public static int dragX;
   public static int dragY;
   static int scriptCount;
   public static byte[] saveData;
   public static byte[] saveBuffer;
   public static boolean canPlay;
   public static boolean isNewGame;
   public static int netState;
   public static Sprite mainSprite;
   public static Sprite menuPanelB;
   public static int phaseTicks;
   public static boolean needsRestart;
   static Sprite[][] spriteGrid;
   static int[][] itemData;
   static int[] itemStates;
   static int[][] flagTable;
   public static int[] slotStatus;
   public static int[] slotModes;
   static int particleTotal;
   static int particleLimit;
   public static int activeSlot;
   public static int pendingSlot;
   static byte nextState2;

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
      writeRecord("whereIsWallySound", data);
   }

   public static void loadWallySounds() {
      try {
         byte[] data = readRecord("whereIsWallySound");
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
      messageLocked = false;
      messageHandled = false;
   }

   public static void resetMessageState() {
      messageLocked = false;
      messageHandled = false;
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
      mainSprite = new Sprite();
      mainSprite.setSprite(sprites2[36]);
      mainSprite.setAnim(2, -1);
      mainSprite.setPosition(getCell(1, 8, 2), getCell(1, 8, 3));
      menuPanelB = new Sprite();
      menuPanelB.setSprite(sprites2[36]);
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
         int limit = getTextHeight(1, 10, null);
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
         if (!inputLocked && isKeyPressed()) {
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
         if (mainSprite.isAnimDone() && !needsRestart) {
            mainSprite.setAnim(4, 1);
            menuPanelB.setAnim(9, 1);
            setTile(1, 7, 6, 2);
            setTile(1, 7, 7, 0);
            setTile(1, 13, 6, 12);
            setTile(1, 13, 7, 0);
            needsRestart = true;
         }

         if (mainSprite.isAnimDone() && needsRestart) {
            // Three more updates pass after the second animation ends before the state changes.
            if (phaseTicks < 3) {
               ++phaseTicks;
            } else {
               resetMessageState();
               activeIndex = -1;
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
         GameEngine.setClip(clipX, clipY, Camera.centerX - clipX, Camera.centerY - clipY);
         // mainSprite is drawn only during the first two of those extra updates.
         if (phaseTicks <= 1) {
            mainSprite.draw();
         }

         GameEngine.setClip(0, 0, Camera.centerX, Camera.centerY);
         drawSprite(1, 7);
         drawSprite(1, 13);
      }

   }

   public static void prepareDraw() {
   }

   static void resetObjects() {
      // The sprite grid is built only once, with one Sprite per animation of each object type. It
      // needs objectTypeCount entries in objectSpriteIds.
      if (objectTypeCount > 0 && spriteGrid == null) {
         spriteGrid = new Sprite[objectTypeCount][];

         for(int type = 0; type < spriteGrid.length; ++type) {
            spriteGrid[type] = new Sprite[sprites2[objectSpriteIds[type]].getAnimCount()];

            for(int anim = 0; anim < spriteGrid[type].length; ++anim) {
               spriteGrid[type][anim] = new Sprite(sprites2[objectSpriteIds[type]], 0, 0);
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
      particleTotal = 0;
      // 75 is the default per-row particle limit. Column 4 of a flagTable row equal to 1 marks the
      // row active.
      particleLimit = 75;
      int activeRows = 0;

      int row;
      for(row = 0; row < flagTable.length; ++row) {
         if (flagTable[row][4] == 1) {
            countActiveParticles(row);
            ++activeRows;
         }
      }

      // spread the particle budget over the active rows when it is exceeded
      if (particleTotal > 3000 && activeRows > 0) {
         // For example, 4 active rows give a limit of 3000 / 4 = 750.
         particleLimit = 3000 / activeRows;
      }

      // Reset so the update pass does not start from the counting pass's total.
      particleTotal = 0;

      for(row = 0; row < flagTable.length; ++row) {
         if (flagTable[row][4] == 1) {
            updateUnit(row);
         }
      }

      particleTotal = 0;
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
         int mode = slotModes[activeSlot];
         int bubble = slotStatus[activeSlot];
         // a bubble that has turned a full circle spawns an object
         if (mode == 2 && bubble >= 0 && activeBubble[bubble] && (bubbleTime[bubble] >= 360 || bubbleTime[bubble] <= -360)) {
            int spawned = spawnObject(bubbleRadius[bubble], bubbleHeight[bubble], 0, bubbleBaseX[bubble], bubbleBaseY[bubble], 30, -1, 480);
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
      if (isKeyPressed()) {
         playSound(15);
         enterStateFlags(8, true, true);
      }

   }

   public static void resetFlags() {
      initRankTables();
      resetInputFlags();
      initTileTables();
      initSlots2();
      initGrid();
   }

   static void updateItems() {
      if (isEventDone(activeCell.eventId)) {
         activeCell.reset();
         setScreen(0);
         currentStage();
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
      missCount = 0;
      comboCount = 0;
      guessCount = 0;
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
      totalScore = scoreBase + computeTimeBonus() + hitCount * -20 + missCount * -5;
      int midThreshold = 100;
      int topThreshold;
      // Timed mode 9 uses lower cut-offs of 60/100 instead of 100/150, so a total of 90 ranks 1
      // there but only 2 elsewhere.
      if (currentMode == 9 && cursorCell.timeLimit > 0) {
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
      if (currentMode == 9) {
         if (cursorCell.timeLimit > 0) {
            // 5 points per whole second left, and an overrun counts as 0. For example, a 90000 ms
            // limit with 61500 ms used gives 28 s, so 140 points.
            int secondsLeft = (cursorCell.timeLimit - cursorCell.elapsedTime) / 1000;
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
      ++guessCount;
      // roundsWon only goes up on the call that brings guessCount to exactly 2. Later guesses in
      // the same round add nothing.
      if (guessCount == 2) {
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
      // Only mode 9 with at least two guesses earns this. Timed it is 60 * (guessCount - 1),
      // untimed 50 * (guessCount - 1), so 4 timed guesses give 180.
      return currentMode == 9 && guessCount > 1 ? (cursorCell.timeLimit > 0 ? (guessCount - 2) * 60 + 60 : (guessCount - 2) * 50 + 50) : 0;
   }

   public static int getGuessCount() {
      return guessCount;
   }

   public static void resetCounters() {
      guessCount = 0;
      guessScore = 0;
   }

   public static void addMiss() {
      ++missCount;
   }

   public static boolean hasCombo() {
      return comboCount > 0;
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
      GameEngine.setColor(15608356);
      GameEngine.fillRect(0, 0, Camera.centerX, Camera.centerY);
      drawSprite(15, 0);
      drawSprite(15, 1);
      drawSprite(15, 98);
      drawSprite(15, 100);
      drawFrame(15, 3);
      drawSprite(15, 21);
      drawFrame(15, 4);
      String misses = Integer.toString(missCount);
      drawText(GameEngine.defaultFont, misses, 15, 5);
      drawSprite(15, 22);
      drawFrame(15, 6);
      String time = formatTime(elapsedMs);
      drawText(GameEngine.defaultFont, time, 15, 7);
      drawSprite(15, 23);
      drawFrame(15, 8);
      String hits = Integer.toString(hitCount);
      drawText(GameEngine.defaultFont, hits, 15, 9);
      drawSprite(15, 24);
      drawFrame(15, 10);
      Integer.toString(roundsWon);
      String rounds = Integer.toString(roundsWon);
      drawText(GameEngine.defaultFont, rounds, 15, 11);
      // The tutorial omits the multiplier row, and drawScoreLabels does the same.
      if (!isTutorial) {
         drawSprite(15, 2);
         drawFrame(15, 12);
         // The shared buffer is emptied first so earlier text does not remain.
         textBuffer.delete(0, textBuffer.length());
         textBuffer.append(waveIndex);
         textBuffer.append("x");
         drawText(GameEngine.defaultFont, textBuffer.toString(), 15, 13);
         drawSprite(15, 14);
      }

      // Blinks: the frame shows on 9 of every 20 draws (ticks 11-19).
      if (resultTicks % 20 > 10) {
         drawFrame(15, 99);
      }

      drawSprite(15, 18);
      drawSprite(15, 19);
      drawSprite(15, 20);
      drawSpriteList(new int[]{15, 16, 17});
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
      saveBuffer = null;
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

         readIntArray(273, saveData, gridA);
         readIntArray(441, saveData, bestTable);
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
      // Only the byte sections at 0 and 4 and the groupSize ints at 8 have fixed offsets.
      // Everything after them is laid out in sequence from the returned offsets, so any reader has
      // to take the tables in exactly this order.
      saveBuffer = new byte[3768];
      int offset = 0;

      int i;
      for(i = 0; i < bankLevels.length; ++i) {
         offset = writeByte(saveBuffer, offset, (byte)bankLevels[i]);
      }

      offset = 4;

      for(i = 0; i < bankUnlocked.length; ++i) {
         offset = writeByte(saveBuffer, offset, bankUnlocked[i] ? (byte)1 : (byte)0);
      }

      offset = 8;

      for(i = 0; i < groupSize.length; ++i) {
         offset = writeInt(saveBuffer, offset, groupSize[i]);
      }

      offset = encodeIntArray(offset, saveBuffer, rewardIds);
      offset = encodeIntArray(offset, saveBuffer, rewardAmounts);
      offset = encodeIntArray(offset, saveBuffer, rewardCounts);

      for(i = 0; i < levelCounts.length; ++i) {
         offset = writeInt(saveBuffer, offset, levelCounts[i]);
      }

      offset = encodeIntArray(offset, saveBuffer, levelRewardIds);
      offset = encodeIntArray(offset, saveBuffer, levelRewardAmounts);
      offset = encodeIntArray(offset, saveBuffer, levelRewardTypes);
      offset = encodeIntArray(offset, saveBuffer, levelGrid);

      for(i = 0; i < stageSizes.length; ++i) {
         offset = writeInt(saveBuffer, offset, stageSizes[i]);
      }

      offset = encodeIntArray(offset, saveBuffer, stageIds);
      offset = encodeIntArray(offset, saveBuffer, stageAmounts);
      offset = encodeIntArray(offset, saveBuffer, stageTypes);
      offset = encodeIntArray(offset, saveBuffer, stageCounts);

      for(i = 0; i < bonusSizes.length; ++i) {
         offset = writeInt(saveBuffer, offset, bonusSizes[i]);
      }

      offset = encodeIntArray(offset, saveBuffer, recordIds);
      offset = encodeIntArray(offset, saveBuffer, recordScores);
      offset = encodeIntArray(offset, saveBuffer, bonusIds);
      encodeIntArray(offset, saveBuffer, bonusCounts);

   }
}
