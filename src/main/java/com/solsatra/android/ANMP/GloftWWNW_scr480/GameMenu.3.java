package com.solsatra.android.ANMP.GloftWWNW_scr480;
import java.util.Vector;

public class GameMenu
extends GameCanvas {
    public static int tickCount;
    public static int waitTime;
    public static int offsetX;
    public static int offsetY;
    public static Sprite2 menuSprite;
    public static int rowCount;
    public static int columnCount;
    public static int[] rowValues;
    public static int valueCount;
    public static int[] columnValues;
    public static int[] itemTypes;
    public static int[] slotIds;
    public static int[] slotStates;
    public static boolean menuVisible;
    public static int backgroundMode;
    public static boolean[] unlockedFlags;
    public static boolean isDemo;
    public static int[] barrierIds;
    public static int ballType;
    public static boolean blinkOn;
    public static int menuChoice;
    public static int focusIndex2;
    public static boolean bonusReady;
    public static int pointX;
    public static int frameTick;
    public static int[] itemActions;
    public static int[] itemIds;
    public static int[] itemIcons;
    public static int[] itemTexts;
    public static int[] itemLabels;
    public static int pathLength;
    public static Sprite2 actorSprite;
    public static Sprite2[] spriteList;
    public static int bonusCount;
    public static int bonusTarget;
    public static short[][][] layerTemplates;
    public static short[][][] layerStates;
    public static boolean quickPlay;
    public static boolean fromLevelSelect;
    public static int altIndex;
    public static int hitCount;
    public static boolean adShown;
    public static Sprite2 backgroundSprite;
    public static String labelText;
    public static int jumpCount;
    public static short[] pathNodes;
    static Vector eventQueue;
    public static int gridWidth;
    public static int[] gridValues;
    static Sprite[] sprites2;
    private static boolean flagsCleared;
    public static int targetIndex;
    public static int cursorCol2;
    public static int actionCount;
    public static int selectedTheme;
    public static int keyDelay;
    public static int[] keyHistory;
    public static int homeX;
    public static int homeY;
    public static int currentRowY;
    public static Actor[] actorPool;
    public static Actor player;
    public static boolean levelLoaded;
    public static boolean musicEnabled;
    public static boolean exitRequested;
    public static boolean exitConfirmed;
    public static boolean isTutorial;
    public static int queueIndex;
    public static String lastError = "noerror";
    public static int maxTiloNodes = 1000;
    public static int lastUnits = -1;
    public static int lastKey = -1;
    public static int previousState = -1;
    public static int counter = 0;
    public static int menuIndex = 0;
    static Sprite[] pairSprites = new Sprite[2];
    public static boolean isEnabled = false;
    public static int bonusLevel2 = 0;
    public static boolean inputBlocked = false;
    public static int[] keyCodesA = {2, 3, 4, 6};
    public static int[] keyCodesB = {80, 82, 83, 85};
    public static String[][] textTable = null;
    static byte[][] tileData = new byte[5][];
    static Sprite[] panelSprites;
    public static int tileSize;
    public static Actor cursorCell;
    public static Vector activeObjects;
    public static Vector pendingObjects;
    public static Vector spawnedObjects;
    public static Vector removedObjects;
    public static Vector visibleObjects;
    public static Vector hiddenObjects;
    public static Vector triggerObjects;
    public static Vector effectObjects;
    public static int flashCount;
    public static int comboCount;
    public static Vector bonusObjects;
    public static Vector hazardObjects;
    public static Vector decorObjects;
    public static boolean flag;
    public static int lives;
    public static Sprite2 stageSprite;
    public static boolean soundOn;
    public static boolean vibrationOn;
    public static boolean autoSave;
    public static boolean backlightOn;
    public static int highScore;
    public static int itemCount;
    public static boolean skipNext;
    public static byte dirtyCount;

    public static void loadFrames(int n) {
        int n2 = 0;
        byte[] dataOut = GameCanvas.readLevelBytes(n);
        // each record holds five header shorts, the fifth giving the count of shorts that follow
        for (int i = 0; i < dataOut.length; i += 8, i += GameCanvas.readShort(dataOut, i) + 1 << 1) {
            ++n2;
        }
        GameMenu.layerTemplates[n] = new short[n2][];
        GameMenu.layerStates[n] = new short[n2][];
        n2 = 0;
        for (int i = 0; i < GameMenu.layerTemplates[n].length; ++i) {
            // The count sits in the fifth short (byte offset 8 of the record), and the array holds
            // the five header shorts plus that many more, so the inner loop leaves n2 at the next
            // record.
            int n4 = GameCanvas.readShort(dataOut, n2 + 8);
            short[] sArray = new short[n4 + 5];
            GameMenu.layerTemplates[n][i] = sArray;
            GameMenu.layerStates[n][i] = new short[n4 + 5];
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
            backgroundSprite.refresh();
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
        GameMenu.drawLayerItem(4, 121);
        for (int i = 0; i < GameMenu.pathLength; ++i) {
            if (itemIds[i] >= 0) {
                GameMenu.drawLayerItem(4, itemIds[i]);
            }
            if (itemTexts[i] >= 0) {
                GameMenu.drawItemText(GameCanvas.screenAction, null, 4, itemTexts[i], false, 0, 0);
            }
            if (itemIcons[i] >= 0) {
                GameMenu.drawLayerItem(4, itemIcons[i]);
            }
            if (itemLabels[i] < 0) continue;
            if (itemLabels[i] == 18) {
                GameMenu.drawText(GameCanvas.screenAction, labelText, 4, itemLabels[i]);
                continue;
            }
            GameMenu.drawLayerLabel(4, itemLabels[i]);
        }
        GameMenu.finishLayer(2);
    }

    public static void copyFrames(int n) {
        for (int i = GameMenu.layerTemplates[n].length - 1; i >= 0; --i) {
            // Copies the full record length ([4] + 5 shorts). This restarts the frame index and
            // timer that advanceFrames keeps in slots 7 and 10.
            for (int j = GameMenu.layerTemplates[n][i][4] + 5 - 1; j >= 0; --j) {
                GameMenu.layerStates[n][i][j] = GameMenu.layerTemplates[n][i][j];
            }
        }
    }

    public static void stopActorsInRange(int n, int n2) {
        for (int i = 0; i < GameMenu.actorPool.length; ++i) {
            // Only type-3 actors are considered. Empty pool slots are skipped.
            if (GameMenu.actorPool[i] == null || GameMenu.actorPool[i].type != 3) continue;
            int n3 = GameMenu.actorPool[i].getPosX();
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
                if (n != -1 && (menuChoice = n) != -1 && GameCanvas.isActionPressed()) {
                    GameMenu.startShortTimer();
                    GameMenu.playSound(15);
                }
            }
        } else {
            // Second phase: the press only starts a short timer, and the chosen action runs once
            // it has expired. menuChoice is cleared afterwards so the action cannot repeat.
            GameMenu.tickTimer();
            if (GameMenu.isTimerStopped()) {
                GameMenu.stopTimer();
                // Each level-select entry sets fromLevelSelect and clears flags before switching
                // state. Entry 119 goes through setFrameForTheme instead of enterStateFlags.
                if (menuChoice == 119) {
                    fromLevelSelect = true;
                    GameMenu.resetFlags();
                    actionCount = 11;
                    GameMenu.setFrameForTheme(0, 11);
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
                    GameMenu.setScreenState2(1);
                }
                menuChoice = -1;
            }
        }
    }

    public static void advanceFrames(int n) {
        for (int i = 0; i < GameMenu.layerStates[n].length; ++i) {
            short[] sArray = GameMenu.layerStates[n][i];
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
            int n2 = sArray[10] + GameCanvas.frameDelta;
            int n3 = sprite.getFrameCount(s);
            if (n2 >= sprite.getFrameDelay(s, s2) * tileSize) {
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
        if (GameMenu.player.getPosY() > n3) {
            GameMenu.player.posY = n3;
        }
        GameMenu.player.setStateValue(1);
        GameMenu.player.setVelY(0);
    }

    public static int cosineAt(int n) {
        // Shifts the argument back by a quarter turn (1024 of the 4096 units).
        return GameMenu.sineAt(n - 1024);
    }

    public static void paintStatusIcons() {
        GameMenu.drawLayerLabel(4, 120);
        GameMenu.drawItemState(GameCanvas.screenAction, 4, 118, GameMenu.stateFor(menuChoice == 118));
        GameMenu.drawItemState(GameCanvas.screenAction, 4, 119, GameMenu.stateFor(menuChoice == 119));
        GameMenu.drawItemState(GameCanvas.screenAction, 4, 117, GameMenu.stateFor(menuChoice == 117));
        GameMenu.drawItemState(GameCanvas.screenAction, 4, 115, GameMenu.stateFor(menuChoice == 115));
        GameMenu.drawItemState(GameCanvas.screenAction, 4, 116, GameMenu.stateFor(menuChoice == 116));
        GameMenu.drawItemState(GameCanvas.screenAction, 4, 114, GameMenu.stateFor(menuChoice == 114));
    }

    public static void setIdlePose(int n, int n2) {
        GameMenu.player.setStateValue(8);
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
                for (int i = 0; i < pathLength; ++i) {
                    if (itemActions[i] != 7) continue;
                    n = i;
                    break;
                }
                if (n != -1) {
                    focusIndex2 = n;
                    menuChoice = itemIds[n];
                    GameMenu.startShortTimer();
                    GameMenu.playSound(15);
                }
                bonusReady = false;
            } else {
                // pointX counts down by frameDelta. bonusReady is only cleared once it goes below
                // zero; at exactly 0 the banner is still hidden, because painting requires pointX
                // > 0.
                if (pointX > 0) {
                    pointX -= GameCanvas.frameDelta;
                    if (pointX < 0) {
                        bonusReady = false;
                    }
                }
                menuChoice = -1;
                focusIndex2 = -1;
                int n = GameMenu.findSelectedIndex();
                if (n != -1) {
                    // An action-2 item without a selected flag only plays sound 34 and shows the
                    // banner for 2000 time units, instead of focusing the item.
                    if (itemActions[n] == 2 && !GameMenu.hasSelectedFlag()) {
                        if (GameCanvas.isActionPressed() || skipNext) {
                            GameMenu.playSound(34);
                        }
                        bonusReady = true;
                        pointX = 2000;
                    } else {
                        focusIndex2 = n;
                        menuChoice = itemIds[n];
                        if (GameCanvas.isActionPressed() || skipNext) {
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
            GameMenu.tickTimer();
            if (GameMenu.isTimerStopped()) {
                bonusReady = false;
                GameMenu.stopTimer();
                // focusIndex2 is range-checked because it is -1 whenever no item was focused when
                // the timer began.
                if (focusIndex2 >= 0 && focusIndex2 < pathLength) {
                    int n = itemActions[focusIndex2];
                    if (n == 0) {
                        GameMenu.pickRandomLevel();
                    } else if (n == 1) {
                        // The first time without pause goes to state 14 and sets isEnabled. Every
                        // later activation, or any while paused, reloads the save and enters state
                        // 7.
                        if (GameMenu.isPaused() || GameMenu.isEnabled) {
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
                        GameMenu.setScreenState2(2);
                    } else if (n == 4) {
                        GameMenu.setScreenState2(4);
                    } else if (n == 3) {
                        GameMenu.resetObject(4, 82);
                        // The tile is overwritten only while adShown is false. The cell is copied
                        // first in either case.
                        if (!adShown) {
                            GameMenu.setTile(4, 82, 7, 38);
                        }
                        GameMenu.setScreenState2(3);
                    } else if (n != 4 && n != 5) {
                        if (n == 7) {
                            GameMenu.setScreenState2(7);
                        } else if (n == 10) {
                            GameMenu.setScreenState2(9);
                        } else if (n == 8) {
                            exitRequested = true;
                            GameMenu.resetMenuFlags();
                            GameMenu.resetMenuData();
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
        GameMenu.player.setStateValue(1);
        GameMenu.player.setPosY(homeX * n + 15);
        GameMenu.player.setVelY(0);
    }

    public static void pickRandomLevel() {
        quickPlay = true;
        GameMenu.resetFlags();
        int n = GameCanvas.randomInRange(0, 7);
        int n2;
        // If the random theme repeats the last one, the column is drawn from the narrower range,
        // and a repeat of the last column is replaced by 14. This avoids replaying the same pair.
        if (n == altIndex) {
            if ((n2 = GameCanvas.randomInRange(11, 14)) == hitCount) {
                n2 = 14;
            }
        } else {
            n2 = GameCanvas.randomInRange(11, 15);
        }
        altIndex = n;
        hitCount = n2;
        GameMenu.setFrameForTheme(n, n2);
        for (int i = 0; i < 6; ++i) {
            // Searches cells 5, 7, 9, 11, 13 and 15 of the theme's row for the chosen value.
            // Without a match, selectedTheme and cursorCol2 keep their old values and are only
            // reset below if out of range.
            if (GameMenu.getCell(8, n, i * 2 + 5) != n2) continue;
            selectedTheme = n;
            cursorCol2 = i;
            break;
        }
        if (selectedTheme >= 7 || selectedTheme < 0) {
            selectedTheme = 0;
        }
        if (cursorCol2 >= 6 || cursorCol2 < 0) {
            cursorCol2 = 5;
        }
    }

    public static void loadCategory(int n) {
        // All object lists are replaced with new empty ones, so references held from a previous
        // category no longer see new objects.
        dirtyCount = 1;
        activeObjects = new Vector();
        pendingObjects = new Vector();
        spawnedObjects = new Vector();
        removedObjects = new Vector();
        visibleObjects = new Vector();
        hiddenObjects = new Vector();
        triggerObjects = new Vector();
        effectObjects = new Vector();
        bonusObjects = new Vector();
        hazardObjects = new Vector();
        decorObjects = new Vector();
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
        if (GameCanvas.isKeyHeld() || GameCanvas.isActionPressed()) {
            bl = true;
        }
        if (bl) {
            inputBlocked = false;
        }
        GameCanvas.clearKeyState();
        GameMenu.cycleSelection(keyCodesA);
        if (inputBlocked) {
            for (int i = 0; i < pathLength; ++i) {
                // Returns the item whose id equals keyCodesA[bonusLevel2] after cycleSelection
                // has run. The result is -1 if none matches and there was no input.
                if (itemIds[i] != keyCodesA[bonusLevel2]) continue;
                return i;
            }
        }
        if (bl) {
            for (int i = 0; i < pathLength; ++i) {
                if (!GameMenu.isObjectOnScreen(4, itemIds[i])) continue;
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
        if ((GameMenu.player.getMode() != 5 && GameMenu.player.getMode() != 4 || currentRowY >= homeY * n) && GameMenu.player.getMode() != 6) {
            GameMenu.startRespawn(-1);
        } else {
            GameMenu.player.setPosY(homeY * n);
            GameMenu.player.setVelY(0);
            GameMenu.player.setStateValue(9);
        }
    }

    public static void paintMenuItems() {
        if (backgroundSprite != null) {
            backgroundSprite.refresh();
        }
        GameMenu.drawBackground();
        GameMenu.drawLayerItem(4, 121);
        GameMenu.drawLayerLabel(4, 122);
        for (int i = 0; i < pathLength; ++i) {
            if (itemIds[i] >= 0) {
                GameMenu.drawItemStateHighlighted(GameCanvas.screenAction, 4, itemIds[i], GameMenu.stateFor(menuChoice == itemIds[i]), menuChoice == itemIds[i]);
            }
            if (itemTexts[i] >= 0) {
                GameMenu.drawItemCaption(4, itemTexts[i], menuChoice == itemIds[i]);
            }
            if (itemIcons[i] >= 0) {
                GameMenu.drawLayerItem(4, itemIcons[i]);
            }
            if (itemLabels[i] < 0) continue;
            // Label 18 is drawn from the labelText string; every other non-negative label comes
            // from the layer.
            if (itemLabels[i] == 18) {
                GameMenu.drawText(GameCanvas.screenAction, labelText, 4, itemLabels[i]);
                continue;
            }
            GameMenu.drawLayerLabel(4, itemLabels[i]);
        }
        // The overlay is shown for the whole banner countdown, with layer 9 added while more than
        // 1000 remains; with frameDelta 50, that covers the first 20 of 40 frames.
        if (bonusReady && pointX > 0) {
            GameMenu.drawLayerOverlay(4, 10);
            if (pointX > 1000) {
                GameMenu.drawLayerOverlay(4, 9);
            }
            GameMenu.drawLayerItem(4, 10);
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
                if (n != -1 && (menuChoice = n) != -1 && GameCanvas.isActionPressed()) {
                    GameMenu.startShortTimer();
                    GameMenu.playSound(15);
                }
            }
        } else {
            GameMenu.tickTimer();
            if (GameMenu.isTimerStopped()) {
                GameMenu.stopTimer();
                if (menuChoice == 94) {
                    // Both quit choices act only when frameTick is 7. Otherwise the timer expires
                    // and the choice is discarded.
                    if (GameMenu.frameTick == 7) {
                        try {
                            System.exit(0);
                            GameMenu.initSession();
                        }
                        catch (Exception exception) {}
                    }
                } else if (menuChoice == 95 && GameMenu.frameTick == 7) {
                    GameMenu.setScreenState2(1);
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
                Image image = Sprite2.getFrame(0).getGraphics();
                // With GameConfig.flagKt set, width and height are swapped (630 x 390 instead of
                // 390 x 630).
                if (GameConfig.flagKt) {
                    GameMenu.drawTiledBackground(image, 0, 0, 630, 390, -301989888);
                } else {
                    GameMenu.drawTiledBackground(image, 0, 0, 390, 630, -301989888);
                }
                GameMenu.handleCommand(GameCanvas.screenAction);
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
                Image image = Sprite2.getFrame(0).getGraphics();
                // The parameter is reused as the frame width here; flashCount has already taken
                // its value.
                n = Sprite2.getWidth(0);
                int n2 = Sprite2.getHeight(0);
                if (GameConfig.flagKt) {
                    GameMenu.drawTiledBackground(image, 0, 0, n2, n, -1157627904);
                } else {
                    GameMenu.drawTiledBackground(image, 0, 0, n, n2, -1157627904);
                }
                GameMenu.handleCommand(GameCanvas.screenAction);
                GameMenu.drawTileAt(GameCanvas.screenAction, 15, 96);
                GameMenu.drawText(GameCanvas.screenAction, GameMenu.getString(3115), 15, 97);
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
}
