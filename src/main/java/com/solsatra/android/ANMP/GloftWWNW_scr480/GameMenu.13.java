package com.solsatra.android.ANMP.GloftWWNW_scr480;

import java.io.ByteArrayInputStream;
import java.util.Vector;

public class GameMenu extends GameCanvas {
    public static int screenParam;
    public static int scoreParam;
    public static int screenId;
    public static int[] animFrames;
    public static int[] arrowXs;
    public static int[] arrowYs;
    public static int layoutValue;
    public static String statusText;
    public static Sprite2 moveSprite;
    public static int[] selectValues;
    public static boolean timerActive;
    public static int[] fadeValues;
    public static int[][] fadeTable;
    public static int linkValue;
    public static boolean connected;
    public static int frameTick;
    public static int[] groundLayerIds;
    public static int[] groundLayerAltIds;
    public static int[] overlayLayerIds;
    public static boolean waitFlag;
    public static Sprite2[] animSprites;
    public static int[] spriteIds;
    public static int cameraBound;
    public static int selectedCount;
    public static short[][][] baseCells;
    public static short[][][] tileGrid;
    public static boolean keepLives;
    public static int colorValue;
    public static int labelClock;
    public static int soundIndex;
    public static int lastEvent;
    public static int livesLeft;
    public static boolean busy;
    public static int dialogId;
    public static int gearY;
    public static int queueHead;
    public static int queueTail;
    public static int taskLimit;
    public static int slotCount;
    static int tickValue;
    static Sprite[] sprites;
    public static byte[] saveBytes;
    public static int dragValue;
    public static boolean roundOver;
    public static int stageBonus;
    public static int recordIndex;
    public static int recordTotal;
    public static int cursorColumn;
    public static int[][] pickCounts;
    public static int cursorRow;
    public static int[] itemIds;
    public static Sprite2 cursorSprite;
    public static int cursorTarget;
    static byte[] scriptCodes;
    static int[] scriptFlags;
    static boolean[] scriptActive;
    static int[] scriptPos;
    static int[] scriptDeltaX;
    static int[] scriptDeltaY;
    public static Sprite2[] scriptSprites;
    static int[] scriptElapsed;
    public static int baseScore;
    public static int cooldown;
    public static int elapsedTime;
    public static boolean layerLoaded;
    static byte[] scriptBytes;
    static short[] scriptIds;
    static byte[] recordData;
    static short[] scriptStartOffsets;
    static short[] scriptEndOffsets;
    static int[] scriptTimes;
    public static boolean menuEnabled;
    public static boolean menuFocused;
    public static ByteArrayInputStream[] soundStreams;
    public static int queueIndex;
    public static String lastError = "noerror";
    public static int defaultDelay = 1000;
    public static boolean initialized = false;
    public static int selectedIndex = -1;
    public static int waitCount = 0;
    public static String[] messages = new String[20];
    static Sprite[] panelSprites = new Sprite[2];
    public static int[] iconFrames = {32, 31, 30, 29};
    public static int[] stepOrder = {0, 1, 2, 3, 4};
    public static int[] toggleValues = {0, 1};
    public static int stepSize = 1;
    public static int lowIndex = 0;
    public static int highIndex = 0;
    public static Sprite mainSprite = new Sprite();
    public static int activeIndex = -1;
    public static boolean pending = false;
    public static int frameLimit = 61;
    public static String[][] textTable = null;
    static StringBuffer textBuffer = new StringBuffer();
    static byte[][] dataBlocks = new byte[5][];
    public static Sprite fontTiny;
    public static int[] boundsTmp;
    public static boolean[][] cellFlags;
    public static int cursorIndex;
    public static int introCounter;
    public static GameObject cursorCell;
    public static GameObject activeObject;
    public static GameObject nextObject;
    public static Vector bulletList;
    public static Vector bulletList2;
    public static Vector allNodes;
    public static Vector decor;
    public static Vector doorList;
    public static Vector coinList;
    public static Vector pendingList;
    public static Vector itemList;
    public static int flashCount;
    public static int comboCount;
    public static boolean hasFocus;
    public static boolean hasPendingEvents;
    public static Vector activeEffects;
    public static Vector doorList2;
    public static GameObject activeCell;
    public static boolean exiting;
    public static GameObject dragCell;
    public static Vector portalList;
    public static boolean isFadeIn;
    public static Sprite2 hudSprite;
    public static Sprite2 hudBar;
    public static Sprite2 barSprite;
    public static boolean hudVisible;
    public static boolean isCharging;
    public static int dpadX;
    public static boolean jumpCount;
    public static Sprite2 bossBall;
    public static boolean bossMoving;
    public static boolean bossVisible;
    public static int bossTimer;
    public static boolean dialogOpen;
    public static int dialogWidth;
    public static int dialogDx;
    public static int guessCount;
    public static boolean targetReached;
    public static Sprite2 enemySprite;
    public static Vector eventQueue;
    public static String[] labelTable;
    public static int[] labelIds;
    public static int lineCount;
    public static int lineIndex;
    public static int labelAngle;
    public static int effectValue;
    public static int drawQueueSize;
    public static int pendingEvent;
    public static boolean isPlayerDead;
    public static boolean isFacingLeft;
    public static int downStep;
    public static int recoverTimer;
    public static int leftOffset;
    public static int rightOffset;
    public static int lives;
    public static Sprite2 rightArrow;
    public static GameObject rootNode;
    public static GameObject[][] objectGrid;
    public static Vector groupList;
    public static int missCount;
    public static int comboLimit;
    public static int sessionId;
    static int lastCount;
    static int scriptCount;
    public static byte[] saveBuffer;
    public static byte[] saveData;
    public static boolean canPlay;
    static final byte[] levelCosts;
    public static byte tapState;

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
        if(sprites[FRAME] != null)
        {
            X_ADD = sprites[FRAME].getFrameWidth(FRAME_POS);
        }
        if(cursorCell != null && cursorCell.showBar && cursorCell.timeLimit > 0)
        {
            short x = getCell(6, 29, 2);
            short y = getCell(6, 29, 3);
            int iw = (getCellWidth(6, 13) + getCell(6, 13, 2)) - getCell(6, 12, 2);
            int ih = getCellHeight(6, 29);
            int py = y - (ih >> 1);
            int px = x - (ih >> 1);
            // timeLimit is scaled by 1000 against timeLeft. Example: iw 120, timeLeft 15000,
            // timeLimit 30 gives rw 60. The timeLimit > 0 check above keeps the divisor nonzero.
            int rw = (cursorCell.timeLeft * iw) / (cursorCell.timeLimit * 1000);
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
        activeObject = null;
        nextObject = null;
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
        // While fading in, nothing is updated. activeObject and cursorCell must be non-null after
        // this check.
        if(!isFadeIn)
        {
            if(bossVisible)
            {
                bossTimer--;
                if(bossTimer <= 0)
                    bossVisible = false;
            }
            if(GameCanvas.isTouchStarted())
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
                if(GameCanvas.isTouchStarted())
                {
                    clampCamera();
                    scrollCamera();
                }
            }
            activeObject.updateAnim();
            cursorCell.tick();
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
                if(!cursorCell.locked && flashCount != 16 && !isCharging)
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
            baseScore += point;
    }

    public static boolean[] checkTouch()
    {
        boolean touch[] = {
            false, false
        };
        int time = GameCanvas.frameTime <= 2000 ? GameCanvas.frameTime : 2000;
        addTime(time);
        // A touch counts only when no boss indicator is showing and no event is pending. The
        // result is {miss, success}: {true,false} on a miss and {false,true} on a hit.
        if(!bossVisible && pendingEvent == -1 && GameCanvas.isTouched())
        {
            boolean success = processTaskQueue();
            if(success)
            {
                touch = new boolean[] {
                    false, true
                };
                tryConnect(GameCanvas.touchX, GameCanvas.touchY);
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
                guessCount = getGuessCount();
                if(guessCount >= 2)
                {
                    // Example: penalty 3 with guessCount 2 spends 6000.
                    spendCoins(cursorCell.penalty * guessCount * 1000);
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
        int count = taskLimit;
        boolean success = false;
        // pickMode 1 accepts every unhit, in-view effect among the first taskLimit. pickMode 2
        // only checks the first effect. Any other mode returns false.
        if(activeObject.pickMode == 1)
        {
            success = false;
            for(int idx = 0; idx < count && idx < activeEffects.size(); idx++)
            {
                GameObject task = (GameObject) activeEffects.elementAt(idx);
                if(!task.needsRedraw && task.inView())
                {
                    // tapState is reset on a hit, so processMenuTasks will not also report this
                    // tap as a miss.
                    GameMenu.tapState = 0;
                    task.hits++;
                    // needsRedraw marks the task as consumed, so later scans never hit it twice.
                    task.needsRedraw = true;
                    activeObject.markCondition(task.entityCode);
                    if(task.mode == 2)
                        drawActor(task);
                    if(task.secondaryMode == 1)
                        drawActor(task);
                    // Reaching the root node clears rootNode and rightArrow and sets targetReached
                    // before processDrag runs.
                    if(rootNode == task)
                    {
                        rootNode = null;
                        rightArrow = null;
                        targetReached = true;
                        success = true;
                        processDrag();
                    } else
                    {
                        success = true;
                    }
                }
            }

        } else
        if(activeObject.pickMode == 2 && activeEffects.size() > 0)
        {
            GameObject task = (GameObject) activeEffects.elementAt(0);
            if(!task.needsRedraw && task.inView())
            {
                GameMenu.tapState = 0;
                task.hits++;
                task.needsRedraw = true;
                activeObject.markCondition(task.entityCode);
                if(task.mode == 2)
                    drawActor(task);
                if(rootNode == task)
                {
                    rootNode = null;
                    rightArrow = null;
                    targetReached = true;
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
        if(!bossVisible && pendingEvent == -1 && GameCanvas.isTouched())
        {
            for(int i = 0; i < doorList2.size(); i++)
            {
                GameObject task = (GameObject) doorList2.elementAt(i);
                if(!task.inView())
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
                        tryConnect(GameCanvas.touchX, GameCanvas.touchY);
                        dialogWidth = 0;
                        dialogDx = 0;
                        guessCount = 1;
                        dialogId = GameCanvas.touchX;
                        gearY = GameCanvas.touchY;
                        removeSelected();
                        drawActor(task);
                        task.needsRedraw = true;
                        cellFlags[cursorRow][cursorIndex - 14] = true;
                        pickCounts[cursorRow][cursorColumn]++;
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
            elapsedTime += 2000;
        else
            elapsedTime += time;
    }

    public static boolean canSkip()
    {
        // The two visibility checks reduce to these rules: cell 0 is tested when focused or dead,
        // and cell 2 when unfocused or dead.
        if(GameCanvas.isTouchHeld() || GameCanvas.isTouched())
        {
            if(isReady())
                return true;
            if(hasFocus || !hasFocus && isPlayerDead)
                if(isCellVisible(6, 0))
                    return true;
            if(hasFocus && isPlayerDead || !hasFocus)
                if(isCellVisible(6, 2))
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
            r = 200 - (GameCanvas.absValue(ingameTime - 500) * 200) / 500;
        }
        int baseAmp = 100;
        for(int b = count; b <= start; b++)
        {
            int amp = baseAmp + r;
            // Each cell is staggered by 50. Within 50 of introCounter, the cell gets an eased bump
            // of up to 200.
            int dr = GameCanvas.absValue(introCounter - (b - count) * 50);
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
        Sprite panel = sprites[48];
        // Without sprites[48], barSprite is left untouched.
        if(panel != null)
        {
            panel.setFrame(remain);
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
                scriptSprites[slot].setSprite(sprites[effectId]);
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

    public static void saveSlots(Action g2d)
    {
        for(int id = 0; id < 7; id++)
        {
            // Selectable items are drawn with flag true and get no overlay.
            if(isSelectable(id))
            {
                drawCell(g2d, 5, itemIds[id], true);
                continue;
            }
            drawCell(g2d, 5, itemIds[id], false);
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

    public static void drawRotatingText(Action g2d, int board, int cell)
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
            fontTiny.activate();
        } else
        if(tile[7] == 0)
        {
            selectGroundLayerAlt();
            fontTiny.setPalette(37);
            fontTiny.activate();
        } else
        if(tile[7] == 1)
        {
            selectOverlayLayer();
            fontTiny.activate();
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
            fontTiny.drawString(g2d, s, x, lineCount$, 3);
        }

        // The phase advances 30 degrees per call and stays within 0..359.
        labelAngle += 30;
        if(labelAngle >= 360)
        {
            labelAngle -= 360;
        }
    }

    public static void drawText2(Action g2d, String text, int board, int cell)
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
            fontTiny.activate();
        } else
        if(tile[7] == 0)
        {
            selectGroundLayerAlt();
            fontTiny.setPalette(37);
            fontTiny.activate();
        } else
        if(tile[7] == 1)
        {
            selectOverlayLayer();
            fontTiny.activate();
        }
        int index[] = getLabelPos(board, cell, tmp);
        int start = index[0] - (measureText(tmp) >> 1);
        for(int aa = 0; aa < labelIds.length; aa++)
        {
            int width = 0;
            if(aa < tmp.length())
            {
                width = fontTiny.charWidth(tmp.charAt(aa));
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
        busy = flag;
        // Clearing busy also zeroes lastEvent and livesLeft, but setting it keeps them.
        if(!busy)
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
            // It is muted while frameTick is 3.
            if(animSprites[slot].getFrame() >= threshold - 2 && prevFrame <= threshold - 2 && frameTick != 3)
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
                if(!wasFinished && frameTick != 3)
                {
                    drawTile(boundsTmp, 4, spriteIds[slot], false);
                    // Runs only on the update in which the animation first finishes (wasFinished
                    // false), so linkPair fires once per run. It links from 10 px left of the
                    // tile's bounds, at the vertical middle of boundsTmp[1] and boundsTmp[3].
                    linkPair(boundsTmp[0] - 10, (boundsTmp[1] + boundsTmp[3]) >> 1);
                }
                return true;
            }
            // While still running, layer 2 of every linked tile is shifted by the current frame's
            // advance. An index of -1 means no linked tile.
            int advance = animSprites[slot].getSprite().getFrameAdvance(animSprites[slot].getAnim(), animSprites[slot].getFrame());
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
}
