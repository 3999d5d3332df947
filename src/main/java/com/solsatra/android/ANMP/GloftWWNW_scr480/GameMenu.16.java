package com.solsatra.android.ANMP.GloftWWNW_scr480;

import java.io.ByteArrayInputStream;
import java.util.Vector;

public class GameMenu extends GameCanvas {
    public static int[] rowValues;
    public static int tickCount;
    public static int viewMode;
    public static int[] slotValues;
    public static int[] slotLimits;
    public static boolean dialogOpen;
    public static String statusText;
    public static Sprite2 cursorSprite;
    public static int[] pageOrder;
    public static int phase2;
    public static int selectionIndex;
    public static int[] animQueue;
    public static int animIndex;
    public static Sprite2 frameSprite;
    public static Sprite2[] iconSprites;
    public static short[][][] baseCells;
    public static short[][][] tileGrid;
    public static int levelCount;
    public static int menuCursor;
    public static boolean blockersReady;
    public static int scrollX;
    public static int scrollY;
    public static int scrollSpeed;
    public static boolean scrolling;
    public static boolean scrollLocked;
    public static int scrollTarget;
    public static int difficulty3;
    static Sprite2[] cachedSprites;
    static Sprite2 bannerSprite2;
    static GameObject[] activeActors;
    static int[] cachedIndices;
    static Vector activeItems;
    public static int baseSpeed;
    public static int currentSpeed;
    public static int[] bonusValues;
    public static int[] selectedPair;
    public static int[][] selectedPositions;
    public static int buttonStage;
    public static boolean levelFinished;
    public static boolean bossMode;
    public static int bonusScore;
    public static int dialogResult;
    public static int startOb;
    public static int checkpoint;
    public static int currentOverlay;
    public static int bonusTimer2;
    public static int currentStage;
    static int firstSpriteIndex;
    static int keyB;
    static int ammoCount;
    static int[] ammoTable;
    static int[][] orderSlots;
    static int orderDepth;
    static GameObject[] sprites;
    static GameObject[] laneSprites;
    static Sprite2 headerSprite;
    static Sprite2 overlaySprite;
    static Sprite[] sprites2;
    public static byte[] saveBuffer;
    public static int bonusIndex;
    public static int currentSoundIndex;
    public static boolean demo;
    public static int zoomLevel;
    private static int hitCount;
    public static int scoreTotal;
    private static boolean hasLeftMove;
    private static boolean menuShownA;
    private static boolean escapeRequested;
    private static boolean confirming;
    private static boolean askingHint;
    private static boolean bossActive;
    private static Vector hintPair;
    private static int markerY;
    public static boolean busy;
    public static boolean isTweening;
    public static int[] tileOffsets;
    public static int cursorCol2;
    public static boolean[][] rowFlags;
    public static int[][] gridA;
    public static int[][] gridB;
    public static int cursorRow;
    public static int[] maxRows;
    public static int buttonState;
    public static GameObject player;
    public static int progressMax;
    public static int progressOffset;
    public static int livesLeft3;
    public static boolean verboseOn;
    public static short[][] shapeDataA;
    public static short[][] shapeDataB;
    public static boolean soundOn;
    public static int[][] levelRecords;
    public static int levelCursor;
    public static int navState;
    public static boolean isTutorial;
    public static int[] channelSounds;
    public static int[] channelFlags;
    public static MusicPlayer[] sounds;
    public static ByteArrayInputStream[] soundStreams;
    public static byte[] soundTypes;
    public static int stage;
    public static String errorMessage = "noerror";
    public static int updateInterval = 1000;
    public static boolean initialized = false;
    public static boolean loading = false;
    public static int currentState = -1;
    public static int previousState = -1;
    public static boolean stateChanged = false;
    public static SlotEntry[] slotEntries = new SlotEntry[4];
    public static int[] slotWidths = {52, 90, 120, 160};
    static byte[][] dataBlocks = new byte[5][];
    static byte[][] extraBlocks;
    public static Sprite fontSprite;
    public static int cameraX;
    public static int cameraY;
    public static int cameraTargetX;
    public static int cameraTargetY;
    private static int viewLeft;
    private static int viewTop;
    private static boolean viewLocked;
    public static int[] hudValues;
    public static boolean[][] hudFlags;
    public static int animFrame;
    public static int hudRow;
    public static int energy2;
    public static int columnCount;
    public static int enemyCount;
    public static int lineSpan;
    public static int enemyIndex;
    public static int bannerX;
    public static int bannerY;
    public static int chosenAction;
    public static GameObject[][] cellGrid;
    public static int dragX;
    public static int dragY;
    public static boolean transitionActive;
    public static boolean reachedGoal;
    public static int bonusTimer3;
    public static int moveFromX;
    public static int endX;
    public static int endY;
    public static int gridSize;
    public static int dragElapsed;
    private static int hintOffset;
    static boolean toggleFlag;
    public static int loadProgress;
    public static int gameMode;
    public static boolean altSoundMode;
    static Sprite2[][] spriteGrid;
    static int[][] itemData;
    static int[] itemStates;
    static int[][] flagTable;
    static int spawnedCount;
    static int spawnLimit;
    public static boolean resumeRequested;
    public static int bgIndex;

    public static void resolveMatch() {
        if (selectedPair[0] != -1 && selectedPair[1] != -1) {
            int sel1 = selectedPair[1];
            // Pick the axis along which the two positions differ: when both share an x value the
            // pair is compared along y (index 1), otherwise along x (index 0).
            int axis = (selectedPositions[0][0] == selectedPositions[1][0] ? 1 : 0);
            int _d = (selectedPositions[0][axis] - selectedPositions[1][axis]) / 2;
            int _m = (selectedPositions[0][axis] + selectedPositions[1][axis]) / 2;
            // _d is half the signed distance between the two positions and _a is how far the
            // moving sprite still is from their midpoint on that axis.
            int _a = (axis == 0 ? _m - sprites[sel1].posX : _m - sprites[sel1].posY);
            int _m_d = Math.abs(_d);
            int _m_sub = _m_d - Math.abs(_a);
            // Skipped when the two positions coincide on the chosen axis, which would otherwise
            // divide by zero; the previous scale is kept.
            if (_m_d != 0) {
                // The scale runs from 100 at either end to 150 at the midpoint. Example: positions
                // at x 100 and 200 give _d -50 and _m 150; a sprite at x 150 gives 100 + 50*50/50
                // = 150, and one at x 100 gives 100. drawSprites2 passes this value to
                // setTransform for the lane sprites.
                currentSoundIndex = 100 + (_m_sub * 50 / _m_d);
            }

            // Each sprite of the pair travels to the other's stored position, so the two swap
            // places. The swap completes only on the call in which both report arrival.
            boolean isOriginalMoved = moveSpriteToward(sel1, selectedPositions[0][0], selectedPositions[0][1]);
            boolean isMatchMoved = moveSpriteToward(selectedPair[0], selectedPositions[1][0], selectedPositions[1][1]);
            if (isOriginalMoved && isMatchMoved) {
                sprites[selectedPair[0]].setActive(true);
                sprites[selectedPair[1]].setActive(true);
                sprites[selectedPair[0]].drawEffect();
                sprites[selectedPair[1]].drawEffect();

                // keyB and firstSpriteIndex refer to sprite slots, so if one of the swapped slots
                // was tracked, the index follows to its partner.
                if (selectedPair[0] == keyB) {
                    keyB = selectedPair[1];
                } else if (selectedPair[1] == keyB) {
                    keyB = selectedPair[0];
                }
                if (selectedPair[0] == firstSpriteIndex) {
                    firstSpriteIndex = selectedPair[1];
                } else if (selectedPair[1] == firstSpriteIndex) {
                    firstSpriteIndex = selectedPair[0];
                }
                // Resetting the scale to 100 and the pair to -1 stops drawSprites2 from drawing
                // the lane sprites for this pair.
                currentSoundIndex = 100;
                selectedPair[0] = -1;
                selectedPair[1] = -1;

                computeBlockers();
                updateLayout();

                // cachedSprites must have at least as many entries as selectedPositions.
                for (int i = 0; i < selectedPositions.length; i++) {
                    cachedSprites[i].setAnim(44, 1);
                    cachedSprites[i].setPosition(selectedPositions[i][0], selectedPositions[i][1]);
                }
            }
        }
    }

    public static void showLevelNumber(int gameLevel) {
        // A negative cursor draws nothing. The number shown is 1-based, and the two text rows are
        // offset by 6 and 24.
        if (levelCursor >= 0) {
            queueText(18, levelCursor + 6, Integer.toString(levelCursor + 1));
            showItemInfo(18, levelCursor + 24, Integer.toString(levelRecords[gameLevel][levelCursor]));
        }
    }

    public static void checkTouchHit() {
        if (GameCanvas.isPointerReleased()) {
            // Converts the screen touch into world coordinates by adding the camera position plus
            // 22 px.
            int x = GameCanvas.pointerX + (cameraX + 22);
            int y = GameCanvas.pointerY + (cameraY + 22);
            for (int n = 0; n < sprites.length; n++) {
                if (sprites[n].isBasic()) {
                    int hitX = 0, hitY = 0, hitW = 45, hitH = 45;
                    // The hit box is 45x45 starting at the sprite position. The loop stops at the
                    // first hit, so among overlapping sprites the lowest index wins.
                    if (inRect(x, y, sprites[n].posX - hitX, sprites[n].posY - hitY, hitW - hitX, hitH - hitY)) {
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
                    playSoundOnChannel(52, 0);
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
                    updateMainMenu2();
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
        fillAlphaRect(Sprite2.getLayer(0).getBuffer(), 0, 0, Sprite2.getLayerWidth(0), Sprite2.getLayerHeight(0), transColor);
    }

    public static int countSolved() {
        if (orderDepth >= 4) {
            // Depth 4 counts as one solved, 5 as two; anything below 4 gives zero.
            return orderDepth - 4 + 1;
        }
        return 0;
    }

    public static void updateLayout() {
        int solvedCount = countSolved();
        // findRoute reads ammoTable and orderSlots at the solved count before orderDepth is
        // reduced. Both arrays need solvedCount + 1 entries.
        ammoCount = findRoute(ammoTable[solvedCount], orderSlots[solvedCount][0], keyB, ammoTable, orderSlots);
        // Example: orderDepth 6 gives 3 solved, leaving orderDepth at 3.
        orderDepth = orderDepth - solvedCount;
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
                PlatformInfo.drawOverlay(GameCanvas.mainAction);
                if (PlatformInfo.processEvent(0)) {
                    switchState(5, false, false);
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
            tickTimer();
            if (isTimerStopped()) {
                stopTimer();
                switch (chosenAction) {
                    case 18:
                        startGame();
                        drawPanel();
                        setSoundEnabled(true);
                        break;
                    case 7:
                        zoomLevel = 7;
                        currentSpeed = baseSpeed;
                        break;
                    case 8:
                        zoomLevel = 8;
                        // Fast mode runs at three times the base speed.
                        currentSpeed = 3 * baseSpeed;
                        break;
                }
                chosenAction = -1;
            }
        }
    }

    public static void initSound(int arrLen) {
        GameCanvas.debugLog("INIT SOUND");
        soundStreams = new ByteArrayInputStream[arrLen];
        soundTypes = new byte[arrLen];
        int mLen = 3;
        channelSounds = new int[mLen];
        channelFlags = new int[mLen];
        sounds = new MusicPlayer[mLen];
        for (int i = 0; i < mLen; i++) {
            // 0xFF marks a channel with no sound assigned.
            channelSounds[i] = 0xFF;
            channelFlags[i] = 0xFF;
        }
    }

    public static void sortByHeight() {
        for (int i = 0; i < 4; i++) {
            cachedIndices[i] = i;
        }
        // Exchange sort of the four actor indices by ascending posY. drawSprites2 draws actors in
        // this order, so higher ones are painted first and lower ones on top. Requires at least 4
        // actors and indices.
        for (int i = 0; i < (4 - 1); i++) {
            for (int j = i + 1; j < 4; j++) {
                int index1 = cachedIndices[i];
                int index2 = cachedIndices[j];
                if (activeActors[index1].posY > activeActors[index2].posY) {
                    // Swap the positions.
                    int temp = cachedIndices[i];
                    cachedIndices[i] = index2;
                    cachedIndices[j] = temp;
                }
            }
        }
    }

    public static void loadSound(int i) {
        GameCanvas.debugLog("LOAD SOUND");
        try {
            soundStreams[i] = new ByteArrayInputStream(GameCanvas.loadSoundData(i));
            // The data type is read after loadSoundData, so it belongs to the data just loaded. On
            // failure both arrays keep their previous entries for this index.
            soundTypes[i] = (byte) GameCanvas.soundDataType;
        } catch (Exception e) {
            GameCanvas.debugLog("LOAD SOUND ERROR");
        }
    }

    public static void drawScene2() {
        // In game mode 4, a paused frame draws nothing and only clears pending input.
        if (isPaused() && gameMode == 4) {
            clearPending();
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
                    isSpecialKey2(GameCanvas.mainAction);
                    addMenuItems();
                    showUnitsInRange(2);
                    break;
                }
                case 5: {
                    isSpecialKey2(GameCanvas.mainAction);
                    drawLabels(GameCanvas.mainAction);
                    break;
                }
                case 6:{
                    isSpecialKey2(GameCanvas.mainAction);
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
                        drawRow(menuX3, menuY3, markerY, hitCount);
                    } else if (difficulty3 == 2) {
                        drawRow(menuX2, menuY2, markerY, hitCount);
                    } else if (difficulty3 == 1) {
                        drawRow(menuX1, menuY1, markerY, hitCount);
                    }
                    drawSprite(15, 35);
                    drawSprite(15, 36);
                    drawSprite(15, 37);
                    drawNumbers(new int[]{32, 33, 34});
                    break;
                }
                case 7:{
                    isSpecialKey2(GameCanvas.mainAction);
                    drawTileAt(GameCanvas.mainAction, 15, 96);
                    drawText(GameCanvas.mainAction, getString(3115), 15, 97);
                    if ((GameCanvas.keysPressed & 0x200) != 0) {
                        drawFrame(1, 6);
                    }
                    break;
                }
                case 8:{
                    isSpecialKey2(GameCanvas.mainAction);
                    drawStatusText();
                    addMenuItems();
                    showUnitsInRange(2);
                    break;
                }
            }
            if (isPaused()) {
                clearPending();
            }
        }
    }

    public static void releaseSound(int i) {
        try {
            // Stop, deallocate and close run in that order. If any of them throws, the exception
            // is swallowed and the slot keeps its reference.
            if (sounds[i] != null) {
                sounds[i].stop();
                sounds[i].deallocate();
                sounds[i].close();
                sounds[i] = null;
            }
        } catch (Exception e) {
        }
    }

    public static void drawFailureHint() {
        // currentOverlay packs a menu id times 1024 plus a string index. Example: 3074 is menu 3,
        // index 2. Accepted ids are indices 0-10 and 14-16 of menu 3.
        if (!demo && ((currentOverlay >= 3072 && currentOverlay <= 3082) || (currentOverlay >= 3086 && currentOverlay <= 3088))) {
            int menuId = currentOverlay / 1024;
            String text1 = getString((currentOverlay % 1024), menuId);

            if (text1 != null) {
                // These ids use a text box height of 3; the others use 4.
                if (currentOverlay == 3074 || currentOverlay == 3075 || currentOverlay == 3076 || currentOverlay == 3077 || currentOverlay == 3078 || currentOverlay == 3080) {
                    drawSprite(13, 9);
                    drawTile(13, 10, 9, 3);
                    drawText(GameCanvas.mainAction, text1, 13, 10);
                    drawTileAt(GameCanvas.mainAction, 13, 12);
                } else {
                    drawSprite(13, 9);
                    drawTile(13, 10, 9, 4);
                    drawText(GameCanvas.mainAction, text1, 13, 10);
                    drawTileAt(GameCanvas.mainAction, 13, 12);
                }
            }
            if (currentStage == 0) {
                if (currentOverlay == 3074) {
                    drawSprite(13, 13);
                } else if (currentOverlay == 3075) {
                    drawSprite(13, 14);
                } else if (currentOverlay == 3076) {
                    drawSprite(13, 15);
                } else if (currentOverlay == 3077) {
                    drawSprite(13, 17);
                } else if (currentOverlay == 3078) {
                    drawSprite(13, 18);
                }
            } else {
                if (currentOverlay == 3080) {
                    // Stages above 5 draw no stage icon for 3080.
                    if (currentStage <= 2) {
                        drawSprite(13, 19);
                    } else if (currentStage <= 3) {
                        drawSprite(13, 20);
                    } else if (currentStage <= 5) {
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
            if ((channelFlags[j] >> 17 & (int) 1) == i) {
                releaseSound(j);
            }
        }
    }

    public static void drawSprites2() {
        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i] != null) {
                    if (sprites[i].active) {
                        sprites[i].drawInstant();//draw
                    }
                }
            }
        }
        isSpecialKey2(GameCanvas.mainAction);

        // selectedPair must be at least as long as laneSprites. The begin/end transform pair
        // always runs, even when paused, so the transform state stays balanced.
        if (selectedPair != null && laneSprites != null) {
            int _cellFont = 13;
            for (int i = 0; i < laneSprites.length; i++) {
                if (selectedPair[i] != -1 && laneSprites[i] != null) {
                    GameCanvas.beginTransform(_cellFont);
                    GameCanvas.setTransform(_cellFont, 1, currentSoundIndex);
                    if (!isPaused()) {
                        sprites[selectedPair[i]].drawStatic();//draw
                    }
                    GameCanvas.endTransform(_cellFont);
                    if (!isPaused()) {
                        laneSprites[i].redrawMove();//draw
                    }
                }
            }
        }

        if (sprites != null && !isPaused()) {
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i] != null) {
                    if (sprites[i].active) {
                        sprites[i].redrawMove();//draw
                    }
                }
            }
        }

        if (cachedSprites != null) {
            for (int i = 0; i < cachedSprites.length; i++) {
                if (!cachedSprites[i].isFinished()) {
                    cachedSprites[i].paint();//draw
                }
            }
        }

        if (activeActors != null && !isPaused()) {
            int acotor;
            for (int i = 0; i < 4; i++) {
                acotor = cachedIndices[i];
                activeActors[acotor].redrawMove();//draw
            }
        }

        // The header hides in boss mode once orderDepth reaches ammoCount.
        if (headerSprite != null && (!bossMode || orderDepth < ammoCount) && !isPaused()) {
            headerSprite.paint();//draw
        }

        if (overlaySprite != null && !overlaySprite.isFinished() && !isPaused()) {
            sprites2[48].setPalette(0);
            overlaySprite.paint();//draw
        }

        if (bannerSprite2 != null && !bannerSprite2.isFinished() && !isPaused()) {
            bannerSprite2.paint();//draw
        }

        if (checkpoint > 0 && !isPaused()) {
            // Example: checkpoint 2500 gives marker number 3.
            int n = checkpoint / 1000 + 1;
            drawNumber(bannerSprite2.posX, bannerSprite2.posY, n);
        }
    }

    public static void drawStatusBar() {
        if (!isPaused()) {
            drawSprite(13, 0);
            drawSprite(13, 3);
            String dialogScoreStr = String.valueOf(dialogResult);
            drawText(GameCanvas.mainAction, dialogScoreStr, 13, 4);
            drawSprite(13, 1);
            int[] bonusIcons = {6, 5, 2};
            // Earned bonus icons are drawn up to bonusIndex, capped at the three available.
            for (int i = 0; i < bonusIcons.length && i < bonusIndex; i++) {
                drawSprite(13, bonusIcons[i]);
            }
            if (buttonStage != 1 && buttonStage != 0) {
                // A speed button is lit while it blinks as the chosen action or while it matches
                // the current speed.
                drawCell(GameCanvas.mainAction, 13, 7, shouldBlink(chosenAction == 7) || currentSpeed == baseSpeed);
                drawCell(GameCanvas.mainAction, 13, 8, shouldBlink(chosenAction == 8) || currentSpeed > baseSpeed);
            }
            drawCell(GameCanvas.mainAction, 6, 18, shouldBlink(chosenAction == 18));
        }
    }

    public static void drawBonusIcon() {
        int[] bonusIcons = {6, 5, 2};
        // Flashes the icon at bonusIndex, the next one not yet drawn by drawStatusBar.
        int i = bonusIndex;
        int BONUS_FLASH_INTERVAL = 200;
        int BONUS_FLASH_THRESHOLD = 50;
        if (bonusTimer2 > 0 && i >= 0 && i < bonusIcons.length) {
            // Visible for 150 of every 200 timer units. Example: 120 shows it, 230 (remainder 30)
            // hides it.
            if (bonusTimer2 % BONUS_FLASH_INTERVAL >= BONUS_FLASH_THRESHOLD) {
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
                    enterTile(cellGrid[newCol][newRow - 2]);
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
                // Cell centres are 75 px apart with a 37 px offset; row 2 also adds hintOffset.
                // Example: column 3, row 4 gives a target of x 262, y 337.
                int startShift = (newRow == 2) ? hintOffset + 37 : 37;
                startTransition(bonusTimer3, dragX, dragY, newCol * 75 + 37, startShift + newRow * 75);
                if (cellGrid[newCol][newRow - 2].noDraw) {
                    saveBuffer[toTileIndex(newCol, (newRow - 2))] = (byte) 0;
                }
                enterTile(cellGrid[newCol][newRow - 2]);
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
            transitionActive = true;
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

    public static void drawProgress(Action action) {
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
        int progress = player.getPosX() - progressOffset;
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

    public static void drawTiles(Action action, int slot, int color) {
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
                    spr.sprite.setPalette(color);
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
                    spr.paint();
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
        if (phase2 == 0) {
            // In phase 0 the sequence must be strictly below the page order. In other phases it
            // may equal it. Example: order 3 and sequence 3 are free only outside phase 0.
            freeSlot = itemSequence < pageOrder[comparator];
        } else {
            freeSlot = itemSequence <= pageOrder[comparator];
        }
        return freeSlot;
    }

    public static boolean canAfford(int t, int l, String str) {
        short[] tl = tileGrid[t][l];
        int width = getTextHeight(t, l, str);
        // Passes when the measured value is at most one more than tl[17].
        if (tl[17] >= width - 1) {
            return true;
        } else {
            return false;
        }
    }

}
