package com.solsatra.android.ANMP.GloftWWNW_scr480;

import java.lang.reflect.Array;
import java.util.Vector;

public class GameMenu extends GameCanvas {
   public static Sprite2 hudSprite;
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
   public static int[] spriteLoadList;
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
   public static int[] selectedSlot;
   public static int[][] slotGrid;
   public static int[] levelLoadList;
   public static int levelLoadCount;
   public static int backgroundResource;
   public static boolean hasBackgroundResource;
   public static int spriteLoadIndex;
   public static int levelLoadIndex;
   public static int loadProgress;
   public static boolean showLoadingScreen;
   public static boolean loadingDone;
   public static int selectedMenuItem;
   public static boolean menuLocked;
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
   public static Sprite2 titleSprite;
   public static Sprite2[] buttonSprites;
   public static int[] buttonIds;
   public static int bonusScore;
   public static int bonusLevel;
   public static boolean autoContinue;
   public static boolean keepCharacterResources;
   public static int bonusCount;
   public static int menuEntryMode;
   public static boolean savedGameAvailable;
   public static boolean inputHandled;
   public static Sprite2 backgroundSprite;
   public static String continueText;
   public static int blinkTimer;
   public static int colorValue;
   static Sprite2 bannerSprite;
   public static int trainLevel;
   static int bannerX;
   static int bannerY;
   static Sprite[] sprites;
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
   public static int[][] levelScores;
   public static int[][] levelStars;
   public static Sprite2[] effectSprites;
   public static boolean bonusUnlocked;
   public static int comboCount;
   public static int comboTimer;
   public static int[] comboValues;
   public static boolean hasPendingLoad;
   public static int lives;
   public static short[] cachedTable;
   public static boolean menuMusicDelayed;
   public static boolean isInterrupted;
   public static boolean resumeHandled;
   public static int stateTimer;
   public static int scoreY;
   public static Sprite2 cursorSprite;
   public static String lastError = "noerror";
   public static boolean debugMode = false;
   public static boolean profilingEnabled = false;
   public static int gameState = -1;
   public static int nextGameState = -1;
   public static int previousMode = -1;
   public static int gameMode = -1;
   public static long startTime = 0L;
   public static long lastTime = 0L;
   public static long elapsedTime = 0L;
   public static long[] timestamps = new long[20];
   public static int timestampCount = 0;
   public static String[] labels = new String[20];
   public static int[] thresholds = {52, 90, 120, 160};
   public static int splashStep = 0;
   static Sprite[] panels = new Sprite[2];
   public static boolean playMenuMusicOnce = true;
   public static int menuBackgroundStyle = 1;
   public static int levelPage = 0;
   public static int levelPageOffset = 0;
   public static int defaultBackgroundResource = 61;
   static byte[][] tileData = new byte[5][];
   static byte[][] audioBuffers;
   static byte[][] cellData;
   private static boolean overlayShown;
   public static int dialogX;
   public static int dialogY;
   public static Sprite2 dialogSprite;
   public static Vector eventQueue;
   public static int enemyCount;
   public static int enemyIndex;
   public static String[] labelTable;
   public static int[] labelIds;
   public static int levelStep;
   public static int activeTextId;
   public static int textScroll;
   public static int chosenAction;
   public static int gcTimer;
   public static boolean gridDirty;
   public static boolean blocked;
   public static boolean dragDone;
   public static boolean bringBack;
   public static boolean gridLocked;
   public static int gridSize;
   public static int dragElapsed;
   public static int frameIndex;
   public static int lockedLevel;
   public static int lastAction;
   public static boolean musicOn;
   public static boolean musicStarted;
   static byte redrawBackground;
   public static byte repaintRequested;
   public static int soundLevel;
   public static boolean soundPreload;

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
      if (gameState == 8 && chapterState == 0) {
         selectedChapter = -1;
      }
   }

   public void updateLoadingState(int message) {
      if (message == 0) {
         // Lists from the previous mode are cleared before each mode sets only the lists it needs.
         clearLoadLists();
         switch (gameMode) {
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
               levelLoadList = GameConfig.LEVEL_SPRITES_MODE_10[currentLevel - 1];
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
               levelLoadList = GameConfig.TRAIN_LEVEL_SPRITES[trainLevel];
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
               levelLoadList = GameConfig.LEVEL_SPRITES_MODE_13[currentLevel - 1];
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

         if (levelLoadList != null) {
            levelLoadCount = levelLoadList.length;
         }

         // With a loading screen, loadDelayFrames becomes 1 below. Update then spends one call
         // counting it down before loading anything, so the screen can paint first.
         loadDelayFrames = 0;
         if (showLoadingScreen) {
            stopSound(0);
            Sprite.setBlend(0);
            Sprite.setRange(0, 300);
            sprites[42].reset(0);
            releaseUnusedImages();

            // Drop sprites the new mode does not need, reset the ones it keeps.
            for (int id = 0; id < sprites.length; ++id) {
               // Only ids present in the new spriteLoadList are kept. This loop needs
               // spriteLoadList to be non-null whenever showLoadingScreen is set. Permanent and
               // common sprites are never dropped, and below mode 5 sprite 1 is kept too.
               if (sprites[id] != null && !isPermanentSprite(id) && !isCommonSprite(id) && (gameMode >= 5 || id != 1)) {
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
                     sprites[id] = null;
                  } else {
                     sprites[id].reset(0);
                  }
               }
            }

            for (int id = 0; id < sprites.length; ++id) {
               if (sprites[id] != null && !isStreamedSprite(id) && !isCommonSprite(id) && isSpriteUsedInMode(id, gameMode)) {
                  int length = sprites[id].getLength();

                  for (int i = 0; i < length; ++i) {
                     sprites[id].playFrame(i);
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
                  enterState(gameMode, false);
                  // The indices are reset on every way out so the next load starts from the first
                  // entry.
                  spriteLoadIndex = 0;
                  levelLoadIndex = 0;
                  return;
               }

               if (!showLoadingScreen) {
                  enterState(gameMode, false);
                  spriteLoadIndex = 0;
                  levelLoadIndex = 0;
                  return;
               }

               // && binds tighter than ||: this reads (autoContinue && quick-start mode) || mode 4
               // || mode 3. These cases skip waiting for a key.
               if (autoContinue && isQuickStartMode(gameMode) || gameMode == 4 || gameMode == 3) {
                  enterState(gameMode, false);
                  spriteLoadIndex = 0;
                  levelLoadIndex = 0;
                  return;
               }
            } else if (loadDelayFrames > 0) {
               --loadDelayFrames;
            } else if (levelLoadCount != 0 && levelLoadIndex < levelLoadCount) {
               // loadProgress grows by however far the index moved. A loader that advances two
               // entries adds 2, so the progress sum stays equal to the entries actually loaded.
               int startIndex = levelLoadIndex;
               loadNextLevelResource();
               int progress = loadProgress;
               loadProgress = levelLoadIndex - startIndex + progress;
            } else if (spriteLoadCount != 0 && spriteLoadIndex < spriteLoadCount) {
               int startIndex = spriteLoadIndex;

               // Only one sprite is loaded per update call, so each loading step is followed by a
               // repaint of the bar.
               for (int i = 0; i < 1; ++i) {
                  if (spriteLoadIndex < spriteLoadList.length) {
                     loadNextSprite();
                  }
               }

               int progress = loadProgress;
               loadProgress = spriteLoadIndex - startIndex + progress;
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
               if ((!autoContinue || !isQuickStartMode(gameMode)) && gameMode != 4 && gameMode != 3 && (GameCanvas.gameTime & 512) != 0) {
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
         if (isQuickStartMode(previousMode)) {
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
      if (gameState == 8 && chapterState == 0) {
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
         selectedSlot = new int[1];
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
         backgroundSprite = new Sprite2(sprites[77], 0, 0);
         backgroundSprite.setAnchor(0, 1);
         short x = getElementParam(4, 121, 2);
         short y = getElementParam(4, 121, 3);
         backgroundSprite.setPosition(x, y);
         // The background starts on the last frame of animation 0: with 8 frames, frame 7.
         backgroundSprite.setFrame(sprites[77].getFrameCount(0) - 1);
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
         // blinkTimer adds up frameDelta. Every time it reaches 1000, element 101 gets a new
         // random value for param 6 and param 7 is set to 0.
         blinkTimer += GameCanvas.frameDelta;
         if (blinkTimer >= 1000) {
            blinkTimer = 0;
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
         hudSprite = null;
         buttonSprites = null;
         menuItemTexts = null;
         buttonIds = null;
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
}
