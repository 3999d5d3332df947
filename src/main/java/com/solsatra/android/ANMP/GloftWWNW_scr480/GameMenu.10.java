package com.solsatra.android.ANMP.GloftWWNW_scr480;

import java.util.Vector;

public class GameMenu extends GameEngine {
    public static int screenState;
    public static int soundState;
    public static int panelX;
    public static int panelY;
    public static int panelWidth;
    public static int panelHeight;
    public static int panelFrame;
    public static int panelAnim;
    public static int panelFlags;
    public static boolean panelVisible;
    static int panStep;
    public static boolean flagA;
    public static int areaIndex;
    public static int soundMask;
    public static int dialogId;
    public static int gearY;
    public static int energy;
    public static int cursorY2;
    static Sprite[] sprites2;
    public static int phaseCounter;
    public static int phaseTimer;
    public static int readySlot;
    public static int chosenIndex;
    public static int storeState;
    public static int storeCount;
    private static int recordFlags;
    private static int offscreenMode;
    public static int offscreenX;
    private static int graphicsState;
    public static int selectedItem;
    public static int[] candidates;
    public static int markerX;
    public static int markerY;
    public static boolean markerShown;
    public static int markerFrame;
    public static int cursorCol2;
    public static int cursorRow;
    public static boolean[][] collected;
    public static int combo;
    public static boolean gameOver;
    public static String errorMessage = "noerror";
    public static int selectionId = -1;
    public static int hoverId = -1;
    public static int pressedId = -1;
    public static int modeStep = 0;
    public static String[][] stringTable = (String[][]) null;
    static StringBuffer timeBuffer = new StringBuffer();
    static byte[][] dataBlocks = new byte[5][];
    static byte[][] packedBlocks;
    static byte[][] cachedBlocks;
    static Sprite[] fontCache;
    public static int spriteBase;
    public static int stageIndex;
    public static int spriteCount;
    public static int cameraX;
    public static int cameraY;
    public static GameObject cursorCell;
    public static GameObject nextSprite;
    public static GameObject boundsObject;
    public static Vector coinList;
    public static Vector pendingList;
    public static Vector itemList;
    public static int comboCount;
    public static boolean hasFocus;
    public static Vector activeEffects;
    public static GameObject activeCell;
    public static boolean isFadeIn;
    public static boolean isCharging;
    public static Sprite2 selectSprite;
    public static boolean bossPhase;
    public static int alphaLevel2;
    public static int blinkTimer;
    public static int dialogWidth;
    public static int cameraReset;
    public static int comboCount2;
    public static int dropCount;
    public static boolean isReady;
    public static Sprite2 enemySprite;
    public static Vector eventQueue;
    public static Vector mapList;
    public static int animFrame;
    public static int hudRow;
    public static int energy2;
    public static int columnCount;
    public static int enemyCount;
    public static int lineSpan;
    public static int enemyIndex;
    public static int focusIndex4;
    public static int fadeTime2;
    public static int fadeIndex;
    public static int gridStartX;
    public static int bannerX;
    public static int bannerY;
    public static boolean isPressed;
    public static int pressTicks;
    public static boolean isSearchMode;
    public static Sprite2 rightPanel;
    public static Sprite2 overlaySprite;
    public static int chosenAction;
    public static int lives;
    public static Sprite2 exitSprite;
    public static boolean saveFlag;
    public static boolean tableFlag;
    public static int phaseStart;
    public static byte[] defaultSave;
    public static byte[] saveData;
    public static byte[] byteTable2;
    public static int netState;
    public static Sprite2 mainSprite;
    public static Sprite2 menuPanelB;
    public static byte dirtyCount;
    static byte nextState2;
    public static int bgIndex;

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
            enemySprite.setSprite(sprite);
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
        cursorCell.regen();
        if (enemySprite != null) {
            if (enemySprite.getAnim() == 0 && enemySprite.isAnimEnded()) {
                enemySprite.setAnim(1, -1);
            }
            if (isConfirmPressed()) {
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
                resetRecordFlags();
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
        timeBuffer.delete(0, timeBuffer.length());
        int hours = millis / 1000 / 60 / 60;
        if (hours > 0) {
            timeBuffer.append(hours);
            timeBuffer.append(':');
        }
        int minutes = millis / 1000 / 60 % 60;
        if (minutes < 10) {
            timeBuffer.append(0);
        }
        timeBuffer.append(minutes);
        timeBuffer.append(':');
        int seconds = millis / 1000 % 60;
        if (seconds < 10) {
            timeBuffer.append(0);
        }
        timeBuffer.append(seconds);
        return timeBuffer.toString();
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
                Sprite2.resetSlot(id);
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
            enemySprite.paint();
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
            int cameraXMax = (boundsObject.rectA - getViewWidth()) + cameraXMin;
            int cameraYMin = boundsObject.posY;
            int cameraYMax = (boundsObject.rectB - getViewHeight()) + cameraYMin;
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
            if (tempObject.slotP > 0) {
                int tempSize = tempObject.slotP;
                int j = 0;
                while (j < mapList.size()) {
                    GameObject tempObject2 = (GameObject) mapList.elementAt(j);
                    if (tempObject2.slotP == tempSize) {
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
            tempObject3.setTargetPos(leftX, getCell(6, 11, 3));
            tempObject3.setMove(leftX, stackHeight + stackSpacing);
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
                packSaveData();
                break;
            case 1:
                packByteTable();
                break;
            case 2:
                packSaveData();
                packByteTable();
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
                    tempObject.setMove(getCell(6, 7, 2) - 82, tempObject.targetY);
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
                    int rand = random(0, 300);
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
            dialogId = touchX;
            gearY = touchY;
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
            unit.checkTrigger();
            if (unit.done && unit.triggerMode == 1) {
                coinList.removeElementAt(i);
            }
        }
    }

    // Queues pending events of the cursor and the next object, then runs the active one.
    public static void updateQueue() {
        // Each of the four event sources is queued at most once, guarded by its queued flag. An id
        // not found in pendingList sets the matching no/seen flag, so the lookup is not repeated.
        if (!cursorCell.noStartA) {
            GameObject tempObject = findById(pendingList, cursorCell.startA);
            if (tempObject == null) {
                cursorCell.noStartA = true;
            }
            if (tempObject != null && !cursorCell.startAQueued) {
                itemList.addElement(tempObject);
                cursorCell.startAQueued = true;
            }
        }
        if (!cursorCell.noStartB && cursorCell.startBReady) {
            GameObject tempObject2 = findById(pendingList, cursorCell.startB);
            if (tempObject2 == null) {
                cursorCell.noStartB = true;
            }
            if (tempObject2 != null && !cursorCell.startBQueued) {
                itemList.addElement(tempObject2);
                cursorCell.startBQueued = true;
            }
        }
        if (!nextSprite.eventSeenA) {
            GameObject tempObject3 = findById(pendingList, nextSprite.eventIdA);
            if (tempObject3 == null) {
                nextSprite.eventSeenA = true;
            }
            if (tempObject3 != null && !nextSprite.extraO) {
                itemList.addElement(tempObject3);
                nextSprite.extraO = true;
            }
        }
        // The second event of nextSprite is queued only after it has completed without failing.
        if (!nextSprite.eventSeenB && nextSprite.isCompleted() && !nextSprite.isFailed()) {
            GameObject tempObject4 = findById(pendingList, nextSprite.eventIdB);
            if (tempObject4 == null) {
                nextSprite.eventSeenB = true;
            }
            if (tempObject4 != null && !nextSprite.extraQ) {
                itemList.addElement(tempObject4);
                nextSprite.extraQ = true;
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
            if (activeCell.isDone()) {
                GameObject finishedCell = activeCell;
                if (activeCell.targetIndex <= 0) {
                    activeCell = null;
                } else {
                    activeCell = findById(pendingList, activeCell.targetIndex);
                }
                finishedCell.clearAction();
            }
            if (activeCell != null && !activeCell.isActing()) {
                activeCell.executeAction();
            }
        }
    }

    public static void playSound(int i) {
        playSound(i, 1);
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
                    activeCell.markEvent();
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
            return hasReadySlot();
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
                sprite.paintFrame(graphics, tmpX, activeCell.posX + (activeCell.extraR / 2), enemyIndex, 0);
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
        return chooseIndex();
    }

    public static void initPanel() {
        rightPanel = new Sprite2();
        rightPanel.setSprite(sprites2[45]);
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
                if (isConfirmPressed() && chosenAction == -1) {
                    if (isSearchMode) {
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
                                // The cell is marked collected only once, and never while flagA is
                                // set.
                                if (!flagA && !collected[cursorRow][cursorCol2]) {
                                    collected[cursorRow][cursorCol2] = true;
                                    markExit();
                                }
                            }
                            setScreen(0);
                            activeCell.markEvent();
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
                            if (!flagA && !collected[cursorRow][cursorCol2]) {
                                collected[cursorRow][cursorCol2] = true;
                                markExit();
                                return;
                            }
                            return;
                        } else {
                            return;
                        }
                    } else {
                        incrementCounter(6, 15);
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
                swapToOffscreen();
                if (netState == 1 || netState == 2) {
                    drawSprite(1, 0);
                }
                if (netState == 1) {
                    drawSprite(1, 9);
                }
                nextState2 = 0;
                restoreGraphics();
            }
            drawOffscreen();
            drawPhase();
        } else if (code == 3) {
            mainSprite = null;
            menuPanelB = null;
        }
    }
}
