package com.solsatra.android.ANMP.GloftWWNW_scr480;
import java.util.Vector;

public class GameMenu extends GameCanvas {
    public static int[] stageValues;
    public static boolean menuLocked;
    public static Sprite2 cursorSprite;
    public static boolean[] itemUnlocked;
    public static boolean[] itemSeen;
    public static boolean soundEnabled;
    public static boolean isDemo;
    public static int menuState;
    public static int activeCount;
    public static int lastActionKey;
    public static Sprite2 arrowSprite;
    public static Sprite2[] iconSprites;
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
    static SpriteSheet[] sprites2;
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
    public static int cursorIndex;
    public static String errorText = "noerror";
    public static int defaultDelay = 1000;
    public static boolean cheatMode = false;
    public static boolean isDirty = false;
    public static int lastKey = -1;
    public static int previousState = -1;
    public static int currentIndex = -1;
    public static int activeIndex = -1;
    public static boolean cheatFlagSet = false;
    public static String[] textLines = new String[20];
    public static int bonusLevel2 = 0;
    public static boolean inputBlocked = false;
    public static int[] altKeyCodes = {32, 31, 30, 29};
    public static int[] defaultKeyCodes = {0, 1, 2, 3, 4};
    static StringBuffer textBuffer = new StringBuffer();
    static byte[][] resourceData = new byte[5][];
    static SpriteSheet[] fontSheets;
    public static int layerCount;
    public static int cameraX;
    public static int cameraY;
    public static int dialogIndex;
    public static boolean dialogOpen;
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
    public static Sprite2 titleSprite;
    public static int sessionState;
    public static int panelX;
    public static int panelY;
    public static int frameIndex;
    public static int lockedLevel;
    public static int lastMode;
    public static int lastAction;
    public static int[] effectX;
    public static byte stageByte;
    static byte lastKeyCode;
    static byte currentTheme;
    public static int bgIndex;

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
            if (lastKey == 7) {
                int itemX = getCellKind(5, item);
                int itemY = getCellValue(5, item);
                int areaX = getCellKind(5, 88);
                int areaY = getCellValue(5, 88);
                int areaWidth = sprites2[2].getFrameWidth(28);
                int areaHeight = sprites2[2].getFrameHeight(28);
                // This check applies only when lastKey is 7. In every other case the item is drawn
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
            if (lastKey == 7) {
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
        lastKey = 0;
        previousState = -1;
        currentIndex = -1;
        isDirty = false;
        // cheatMode is turned on every time. cheatFlagSet changes only when the property exists,
        // and only the exact text "1" sets it true.
        cheatMode = true;
        activeIndex = -1;
        String cheatsValue = MainActivity.instance.getProperty("HAS-CHEATS");
        if (cheatsValue != null) {
            cheatFlagSet = cheatsValue.equals("1");
        }

    }

    public static void setCursorIndex(int index) {
        cursorIndex = index;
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

    public static void drawLabels(Action target) {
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
        if (activeIndex != 5 || previousState != 4) {
            int[] pages = new int[0];
            switch (activeIndex) {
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

        if (lastKey == 9) {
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
