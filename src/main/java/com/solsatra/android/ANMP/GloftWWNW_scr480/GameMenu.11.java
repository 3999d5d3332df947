package com.solsatra.android.ANMP.GloftWWNW_scr480;

import java.util.Vector;

public class GameMenu extends GameCanvas {
    public static int sightRange;
    public static int screenId;
    public static int[] keySlots;
    public static int flagMask;
    public static int[] timerValues;
    public static int[] timerStates;
    public static boolean timerStopped;
    public static int[] ballPair;
    public static int bubbleStep;
    public static boolean ready;
    public static Sprite timerSprite;
    public static Sprite[] timerSprites;
    static int slideState;
    static int panState;
    public static short[][][] shapeFramesA;
    public static short[][][] shapeFramesB;
    public static boolean flagA;
    public static boolean fastMode;
    public static int countdownValue;
    public static int sessionState;
    public static Sprite levelSprite;
    public static int bonusCount5;
    public static int difficulty3;
    public static int carouselIndex;
    public static int dialogDx;
    public static int dialogDy;
    public static int carouselTime;
    static int keyFrame;
    static SpriteSheet[] sprites2;
    public static Sprite[] hudSprites;
    public static int cursorCol;
    public static int lastFrame;
    public static boolean[][] rowFlags;
    public static int cursorIndex;
    public static boolean[][] collected;
    public static int pressedKey;
    public static boolean gameOver;
    public static short[][] shapeDataA;
    public static short[][] shapeDataB;
    public static short[] shortTable;
    public static int colliderCount;
    public static boolean[] activeBubble;
    public static int[] bubbleX;
    public static int[] bubbleY;
    public static int[] bubbleBaseX;
    public static int[] bubbleBaseY;
    public static int[] bubbleTime;
    public static boolean menuEnabled;
    public static boolean menuVisible;
    public static int selection;
    public static String lastError = "noerror";
    public static int maxCount = 1000;
    public static int currentMode = -1;
    public static int activeIndex = -1;
    public static int pendingIndex = -1;
    public static String[] textLines = new String[20];
    public static int[] buttonCodes = {80, 82, 83, 85};
    static byte[][] soundData = new byte[5][];
    public static int stageCounter;
    public static int overlayState;
    public static SpriteSheet cursorSheet;
    public static SpriteSheet turnSheet;
    public static SpriteSheet stageSheet;
    public static SpriteSheet dialogSheet;
    public static SpriteSheet inputSheet;
    public static int[] moveSteps;
    public static int[] deactivateList;
    static int doneCount;
    public static int cameraX;
    public static int cameraY;
    public static boolean[][] cellFlags;
    public static int countdownFrame;
    public static int introCounter;
    public static GameObject cursorCell;
    public static Vector allNodes;
    public static Vector itemList;
    public static int flashCount;
    public static boolean hasFocus;
    public static Vector activeEffects;
    public static GameObject activeCell;
    public static boolean isFadeIn;
    public static Sprite hudBar;
    public static Sprite barSprite;
    public static boolean isCharging;
    public static int dpadX;
    public static boolean forceTick;
    public static Sprite selectSprite;
    public static int bossHealth;
    public static Sprite bossBall;
    public static boolean bossMoving;
    public static boolean pendingDialog;
    public static int dialogRow;
    public static Vector eventQueue;
    public static int slideOffsetX;
    public static int bannerX;
    public static int bannerY;
    public static boolean isPressed;
    public static int pressTicks;
    public static boolean isSearchMode;
    public static Sprite rightPanel;
    public static int searchIndex;
    public static int searchTotal;
    public static int zeroA;
    public static int zeroB;
    public static int hudPad;
    public static int levelStep;
    public static int hudGap;
    public static int recoverTimer;
    public static int bounceX;
    public static int bounceY;
    public static Sprite leftButton;
    public static int chosenAction;
    public static boolean isPlayerDead;
    public static boolean isFacingLeft;
    public static int downStep;
    public static int slideSpeed;
    public static int leftOffset;
    public static int rightOffset;
    public static int lives;
    public static Sprite leftArrow;
    public static GameObject rootNode;
    public static Sprite hitSprite;
    public static Sprite scoreSprite;
    public static Sprite stageTimerSprite;
    public static Sprite exitSprite;
    static int[][] itemData;
    static int[] itemStates;
    static int[][] flagTable;
    static int[] enemyTimers;
    static int[] enemyTargets;
    public static int[] slotModes;
    public static int[] slotStatus;
    static int spawnedCount;
    static int spawnLimit;
    public static byte dirtyCount;

    /**
     * Steps bannerX. Once it passes activeCell.focusY, it returns to screen 0 and resets bannerX
     * to 0 before the checks below, so none of them match on that call.
     */
    public static void advanceStage() {
        bannerX++;
        if (bannerX > activeCell.focusY) {
            setScreen(0);
            activeCell.markEvent();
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
                            if (!flagA && !collected[cursorIndex][cursorCol]) {
                                collected[cursorIndex][cursorCol] = true;
                                markExit();
                            }
                        }
                    } else {
                        selectSprite.setAnimation(3, -1);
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
                if (activeCell.extraG == 2) {
                    setTile(6, 17, 7, 1);
                } else {
                    setTile(6, 17, 7, 0);
                }

                drawSprite(graphics, 6, 17, getCell(6, 17, 2) - slideOffsetX, getCell(6, 17, 3));
                break;
            case 2:
                if (activeCell.extraG == 2) {
                    setTile(6, 14, 7, 1);
                } else {
                    setTile(6, 14, 7, 0);
                }

                drawSprite(6, 14);
                break;
            case 3:
                if (activeCell.extraG == 2) {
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
                    selectSprite.paint();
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
            short[] shape = shapeDataA[flagTable[unit][5]];
            short[] shapeB = shapeDataB[flagTable[unit][5]];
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
                activeCell.markEvent();
            }

            // Ensures at least one pending redraw without lowering a larger count.
            if (dirtyCount == 0) {
                dirtyCount = 1;
            }
        }

    }

    /**
     * Can be called again safely, since -1 marks a free slot. Only status 2 owns a bubble index in
     * slotModes, so only then is that bubble deactivated.
     */
    public static void releaseSlot(int unit) {
        if (slotStatus[unit] != -1) {
            if (slotStatus[unit] == 2) {
                activeBubble[slotModes[unit]] = false;
            }

            slotStatus[unit] = -1;
            slotModes[unit] = -1;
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
        enemyTimers[unit] = 0;
        slotModes[unit] = -1;
        slotStatus[unit] = -1;
    }

    /**
     * Shakes the camera by -40, 0 or +40 around the bounce point. After 21 calls (counted in
     * calls, not ms), it restores the exact point and returns to screen 0.
     */
    public static void wobbleCursor() {
        if (!isFadeIn) {
            ++recoverTimer;
            int offsetX = GameCanvas.randomRange(-1, 1);
            int offsetY = GameCanvas.randomRange(-1, 1);
            cameraX = offsetX * 40 + bounceX;
            cameraY = bounceY + offsetY * 40;
            if (recoverTimer > 20) {
                recoverTimer = 0;
                cameraX = bounceX;
                cameraY = bounceY;
                setScreen(0);
                activeCell.markEvent();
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
                activeCell.markEvent();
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
            leftButton.paint();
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
        int status = slotStatus[unit];
        int bubble = slotModes[unit];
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
                    slotModes[unit] = -1;
                    slotStatus[unit] = -1;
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
                                    setOffset(unit, bubbleX[bubble], bubbleY[bubble]);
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
                                    setOffset(unit, bubbleX[bubble], bubbleY[bubble]);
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
                                setOffset(unit, bubbleX[bubble], bubbleY[bubble]);
                                spawnEnemies(unit, getAngle(bubble), 90, 0);
                            }

                            bubbleTime[bubble] = startTime;
                            moveObject(bubble);
                        }
                    }

                    setOffset(unit, bubbleX[bubble], bubbleY[bubble]);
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
                            setOffset(itemStates[i], particle[0], particle[1]);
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

        // When the bubble has finished, slotStatus is already -1, so releaseSlot does nothing
        // here. Only the lifetime and target are cleared.
        if (stop != 0) {
            flagTable[unit][3] = 0;
            enemyTargets[unit] = -1;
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
            if (GameCanvas.isTouchHeld() || GameCanvas.isTouchReleased()) {
                touched = true;
            }

            // Later checks overwrite earlier ones, so the priority is 4 over 18, 18 over 2, 2 over
            // 0, and 0 over 6.
            if (touched) {
                if (!isPlayerDead) {
                    if (isReady()) {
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
            if (chosenAction != -1 && chosenAction != 6 && GameCanvas.isTouchReleased()) {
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
            tickTimer();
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
                marker.entityCode = -1;
                marker.posX = rootNode.posX;
                marker.posY = rootNode.posY;
                marker.targetIndex = -1;
                // While charging, the marker runs at once; otherwise it is queued in itemList.
                if (isCharging) {
                    marker.executeAction();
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
        updateMenu4Hud();
        animateObject(15, 15);
        animateObject(15, 16);
        animateObject(15, 17);
        updateStageTimer();
        if (bonusCount5 > getCell(15, 13, 12)) {
            animateObject(15, 0);
        }

        // A release acts only after gameOver. The next state is 5 in fast mode or with flagA set,
        // 15 for cursor cell (6, 5), and 8 otherwise.
        if (isScoreAbove()) {
            if (GameCanvas.isTouchReleased()) {
                playSound(15);
                if (gameOver) {
                    if (!fastMode && !flagA) {
                        if (cursorIndex == 6 && cursorCol == 5) {
                            enterStateFlags(15, true, true);
                        } else {
                            enterStateFlags(8, true, true);
                        }
                    } else {
                        enterStateFlags(5, true, true);
                    }
                }
            }
        } else if (isWithinSight(3)) {
            bonusCount5 += 10000;
        }

    }

    public static void showUnitsInRange(int flag) {
        for (int i = 0; i < flagTable.length; ++i) {
            if (hasFlag(i, flag)) {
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
                    GameCanvas.beginScale(13);
                    GameCanvas.setScale(13, 1, scale);
                }

                if (flashCount != 15) {
                    drawTileAt(graphics, 6, 4);
                }

                if (scale != 100) {
                    GameCanvas.endScale(13);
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
                    drawCell(graphics, 6, 1, shouldBlink(chosenAction == 1));
                } else {
                    drawCell(graphics, 6, 0, shouldBlink(chosenAction == 0));
                }
            } else {
                if (flashCount == 1 && (!isCharging || bannerX != 2055) || flashCount == 16 || flashCount == 15 || flashCount == 12 || flashCount == 8) {
                    drawCell(graphics, 6, 3, shouldBlink(chosenAction == 3));
                } else {
                    drawCell(graphics, 6, 2, shouldBlink(chosenAction == 2));
                }
                if (bossMoving) {
                    bossBall.update(frameTime);
                    bossBall.paint();
                }
            }

            if (eventQueue.size() > 0 || flashCount == 1) {
                drawCell(graphics, 6, 18, shouldBlink(chosenAction == 18));
            }

            if (leftArrow != null) {
                leftArrow.update(frameTime);
                leftArrow.paint();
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
            for (int i = 14; i <= 25 && i - 14 < cellFlags[cursorIndex].length; ++i) {
                if (cursorIndex >= 0 && cursorIndex < 7 && cellFlags[cursorIndex][i - 14]) {
                    drawSprite(17, i);
                }
            }

            if (introCounter <= 2000 && introCounter >= 1750) {
                // zoom from 300% down to 100% during the first 250 ms
                int scale = (introCounter - 1750) * 200 / 250 + 100;
                GameCanvas.beginScale(13);
                GameCanvas.setScale(13, 1, scale);
                drawSprite(17, countdownFrame);
                GameCanvas.endScale(13);
            } else {
                hudBar.paint();
                drawSprite(17, countdownFrame);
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
        if (GameCanvas.isTouchPressed() && chosenAction == -1 && introCounter > 500) {
            introCounter = 500;
        }

        if (introCounter <= 1500) {
            hudBar.update(frameTime);
        }

        if (introCounter < 0) {
            if (countdownFrame - 14 >= 0 && countdownFrame - 14 < 12 && cursorIndex >= 0 && cursorIndex < 7) {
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
        return isLevelUnlocked(unit) && (lastFrame != 1 || !rowFlags[cursorIndex][unit]);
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
        barSprite.setAnimation(43, 1);
    }
}
