package com.solsatra.android.ANMP.GloftWWNW_scr480;
import java.util.Vector;

public class GameMenu extends GameCanvas {

    public static int modeIndex;
    public static int modeCount;
    public static int modeOffset;
    public static boolean isDemo;
    public static int level_number;
    public static int scrollStep;
    public static boolean scrollEnabled;
    public static boolean scrollLocked;
    public static int scrollPosX;
    public static int scrollPosY;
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
    public static int bonusCount2;
    public static int bonusLevel;
    public static short[][][] baseCells;
    public static short[][][] tileGrid;
    public static boolean fastMode;
    public static int coinCount;
    public static int boundX;
    public static int boundY;
    public static boolean waitingRelease;
    public static boolean paused;
    public static int currentOverlay;
    static Sprite2 overlaySprite;
    static Sprite[] sprites;
    public static int optionMode;
    private static int freeSlotCount;
    private static boolean hasObjectA;
    private static boolean escapeRequested;
    private static boolean needRedraw;
    private static int comboMask;
    private static int arrowFrame;
    private static int layoutFlag;
    private static int layoutCount;
    private static Vector hintPair;
    private static int hintIndex;
    public static int currentLevel;
    public static int scrollMinX;
    public static int scrollMinY;
    public static int lastKey = -1;
    public static long startTime = 0L;
    public static int level_width;
    public static int level_height;
    public static Sprite fontMain;
    public static Sprite fontBold;
    public static Sprite backSprite;
    public static Sprite fontTiny;
    public static int holdTicks;
    public static int fadeTicks;
    public static int cameraX;
    public static int cameraY;
    public static Vector sceneEvents;
    public static Vector drawEvents;
    public static int comboCount;
    public static boolean levelReleased;
    public static int drawQueueSize;
    public static Vector decorList;
    public static Sprite2 aimBall;
    public static Sprite2 actorSprite;
    public static Sprite2 cursorFrameSprite;
    public static Vector moveQueue;
    public static int dragStartOffset;
    private static int hintOffset;

    public static Bitmap2[] buttons = new Bitmap2[4];

    public static int spriteCount;
    static byte[][]  sr2Buffers 	= new byte[5][];

    static byte[][]  audioBuffersAlt;

    static byte[][]  cellData;

    static Sprite[]  fontCache;

    static int[][] valueSets;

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

    static int frameWidth;
    static int frameHeight;
    public static Sprite2[] itemSprites2;
    static Vector effectList;

    private static int boardCols;
    private static int boardHeight;
    private static int pathDepth;
    public static boolean[][] collected;


    public static int gridSize;

    public static int[] commandQueueA;
    public static int[] commandQueueB;

    public static int commandQueueSize;

    public static int[] barrierIds;

    public static int nextState;
    public static int dragX;
    public static int dragY;


    private static boolean dragging2;


    public static GameObject[][] cellGrid;

    public static byte[] saveBuffer;

    private static boolean hasLeftMove;

    private static boolean comboArmed;


    public static boolean canSave;



    public static boolean dirtyFlag;

    private static boolean inputLocked;
    public static int pointX;


   public static void updateTouchInput()
    {
        if (isTouchPressed())
        {
            // A new press resets the running maximum and records the press point in pointX and
            // bounceX.
            pointX=0;
            bounceX=0;
            moveFromX=0;
            pointX= touchX;
            bounceX= touchY;
        }

        if (isTouchMoved())
        {
            int num = touchX - prevTouchX;
            int num2 =  touchY - prevTouchY;

            if (num != 0 || num2 != 0)
            {
                int num3 = toDistance(touchX - pointX);
                int x = toDistance(touchY - bounceX);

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
            int cellX= bonusCount2;
            int cellY= bonusLevel;


            // rotated screen: swap the axes
            if(GameConfig.flagMove||GameConfig.flagRotate){

                // When the axes are swapped, with a screen width of 480 the point (100, 30)
                // becomes cellX 30, cellY 380.
                cellY = getScreenWidth()-cellX;
                cellX = bonusLevel;

            }


            if (!isInsideMap(cellX, cellY))
            {
               clearTouch();
            }
        }



    }

    public static int buttonStage;
    private static boolean isLoaded;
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

    public static int hudState;
    public static int lastEvent;
    public static int livesLeft;
    public static void updateScrollSpeed()
    {
        if (isTouchMoved())
        {
            hudState =  touchEvent;
            int num5 =  touchX - prevTouchX;
            int num6 =  touchY - prevTouchY;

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
        return touchY - prevTouchY;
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
            if (sr2Buffers[i] != null && audioBuffersAlt[i] != null && audioBuffersAlt[i] != null && cellData[i] != null)
            {
                Sprite2.initLayer(i, audioBuffersAlt[i], sr2Buffers[i], cellData[i], fontCache[i], 0, 16, 1, 1);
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
            // currentLevel counts from 1 here, so level 1 uses levelIds[0]. An index outside 0 to
            // 3 does nothing.
            enterLevel(LayoutTables.levelIds[currentLevel - 1]);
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
            releaseLevel();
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
        if(lastKey==10){
            level_width=fontCache[0].getFrameWidth(0);
            level_height=fontCache[0].getFrameHeight(0);
        }
        else if(lastKey==12){
            level_width=fontCache[0].getFrameWidth(0);
            level_height=fontCache[0].getFrameHeight(0);
        }
        Sprite2.setViewport(LayoutTables.centerX, LayoutTables.centerY, level_width, level_height);
        for (int i = 0; i < spriteCount; i++)
        {
            if (sr2Buffers[i] != null && audioBuffersAlt[i] != null && audioBuffersAlt[i] != null && cellData[i] != null)
            {
                Sprite2.refreshLayer(i, audioBuffersAlt[i], sr2Buffers[i], cellData[i], fontCache[i], true, 16, 1, 1);
            }
        }

        boundX = Sprite2.getLayerWidth(0);
        boundY = Sprite2.getLayerHeight(0);
    }

    private static int divideByColumns(int index)
    {
        return index / boardCols;
    }

    public static boolean gridDirty;

    public static boolean cancelled;
    public static boolean gridLocked;

    public static boolean gridDone;
    public static boolean dragDone;

    public static boolean bringBack;
    public static boolean muted;
    public static boolean released;

    public static int bonusTimer3;
    public static int dragSpeed;
    public static int dragElapsed;
    public static int saveState;
    public static int endX;


    private static boolean dragging3;


    private static boolean dirty;

    public static int blinkCount2;

    public static int cursorRow;

    public static int cursorCol2;

    private static boolean menuShown;



    public static int bounceX;
    public static int moveFromX;
    public static int endY;


    public static int matchCount;

    public static int pairsFound;

    public static int correctCount;


    public static String lastError = "noerror";
    public static int maxCount = 1000;


    public static int boardRows;
    public static Sprite2 dragBall;
    public static Sprite2 lightLine;
    public static Sprite2 lightLine2;


    public static void loadTileMap()
    {
        if(level_number==0) {
            openPackage("/4");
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
            sr2Buffers[spriteCount] = readData(barrierIds[level_number++]);
            byte[] tempByteArr = readData(barrierIds[level_number++]);
            // The header holds two little-endian 16-bit values. The low byte is masked and the
            // high byte is shifted with its sign, so bytes 0x14, 0x00 give 20. Only the last
            // layer's values survive the loop.
            holdTicks=tempByteArr[0]&0xff | (tempByteArr[1]<<8);
            fadeTicks=tempByteArr[2]&0xff | (tempByteArr[3]<<8);
            audioBuffersAlt[spriteCount][0] =tempByteArr[0];
            audioBuffersAlt[spriteCount][1] =tempByteArr[1];
            audioBuffersAlt[spriteCount][2] =tempByteArr[2];
            audioBuffersAlt[spriteCount][3] =tempByteArr[3];
            cellData[spriteCount]    = readData(barrierIds[level_number++]);
            byte[] spriteByteArr = readData(barrierIds[level_number++]);
            fontCache[spriteCount] = new Sprite();
            fontCache[spriteCount].load(spriteByteArr, 0);
            fontCache[spriteCount].buildImages(0);
            int NBframes = fontCache[spriteCount].getFrameCount();
            Sprite.beginCache();
            fontCache[spriteCount].cacheFrames(NBframes, 0, -1,-1);
            Sprite.endCache();
            spriteCount++;
        }
        // The package is closed only when the cursor lands exactly on the end. It is opened above
        // only when starting from zero, so a resumed load keeps using the open package.
        if (level_number == barrierIds.length)
            closePackage();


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
        correctCount = nextState;
        // For example, nextState 3 gives 3000.
        boardRows = nextState * 1000;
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
        gridDirty = false;
        cancelled = false;
        gridLocked = false;
        gridDone = false;
        dragDone = false;
        dragBall = new Sprite2(sprites[6], 0, 0);
        dragBall.setAnim(8, -1);
        dragBall.setPos(dragX, dragY);
        lightLine = new Sprite2(sprites[4], 0, 0);
        aimBall = new Sprite2(sprites[4],0, 0);
        lightLine2=new Sprite2(sprites[4],0, 0);
        actorSprite=new Sprite2(sprites[4],0, 0);
        itemSprites2 = new Sprite2[3];
        itemSprites2[0] = new Sprite2(sprites[60], 0, 0);
        itemSprites2[1] = new Sprite2(sprites[60], 0, 0);
        itemSprites2[2] = new Sprite2(sprites[60], 0, 0);
        moveQueue = new Vector(itemSprites2.length);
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
                cellGrid[int_3][int_4].dragX = 0;
                cellGrid[int_3][int_4].dragY = 0;
                cellGrid[int_3][int_4].moving = true;
                // Row 0 is never drawn and never collides.
                if (int_4 == 0)
                {
                    cellGrid[int_3][int_4].variant = 0;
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
                    if (currentLevel > 5)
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
                    Sprite2 sprite2A = new Sprite2(sprites[4], 0, 0);
                    sprite2A.setPos(cellGrid[int_3][int_4].posX, cellGrid[int_3][int_4].posY);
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
        if(!isDemo && !fastMode && !collected[cursorRow][cursorCol2])
        {
            num = 1;
        }
        else
        {
            num = 0;
        }
        // Only a first visit to level 1 goes to state 3 with the cursor sprite. Every other entry
        // goes straight to state 0, and a first visit there is marked collected right away.
        if (currentLevel != 1 && !fastMode || num == 0)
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
            cursorFrameSprite = new Sprite2(sprites[45], 0, 0);
            setPhase(1);
        }
        setSoundEnabled(false);
    }

    public static void resetLayerFlags()
    {
        // Only the first spriteCount layers are reset.
        for (int i = 0; i < spriteCount; i++)
        {
            Sprite2.resetLayer(i);
        }
    }

    public static int hintLevel;

    private static void setPhase(int newHint)
    {
        hintLevel = newHint;
    }

    public static void loadBaseLayers()
    {
        openPackage("/2");

        byte[] byte2A = readData(2);
        fontMain = new Sprite();
        fontMain.load(byte2A, 0);
        short[] array = (short[]) readArray(1);
        fontMain.setPalette(array);
        byte[] byte3A = readData(0);
        fontBold = new Sprite();
        fontBold.load(byte3A, 0);
        // Both sprites share fontMain's images, so the palette set on fontMain also applies to
        // them. Images are built only after all three are loaded, and the raw data is released
        // after building.
        fontBold.shareImages(fontMain);
        byte[] byte4A = readData(3);
        backSprite = new Sprite();
        backSprite.load(byte4A, 0);
        backSprite.shareImages(fontMain);
        closePackage();

        fontMain.buildImages(0);
        fontBold.buildImages(0);
        backSprite.buildImages(0);
        fontBold.releaseData();
        fontMain.releaseData();
        backSprite.releaseData();
        // fontTiny starts out pointing at fontBold.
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
                        sprite2A.setPos(((GameObject) objArr[1]).posX + 37 - cameraX, ((GameObject) objArr[1]).posY + 37 - cameraY);
                    }
                    else
                    {
                        sprite2A.setPos(((GameObject) objArr[1]).posX - cameraX, ((GameObject) objArr[1]).posY - cameraY);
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
        fontTiny = fontBold;
    }

    private static void updateOverlayVisibility(int mode)
    {
        int i = effectList.size();
        for (int j = 0; j < i; j++)
        {
            Object[] objArr = (Object[]) effectList.elementAt(j);
            Sprite2 sprite2A = (Sprite2) objArr[0];
            if (sprite2A != null && ((GameObject) objArr[1]).entityCode == mode)
            {
                // Clears the animation of every effect whose cell has the matching entityCode.
                sprite2A.setAnim(-1, -1);
            }
        }
    }

    public static void selectGroundLayer()
    {
        fontTiny = fontMain;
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
        fontTiny = fontBold;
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
        fontTiny = backSprite;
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
         openPackage("/3");
         for (int i = 0; i < 21; i++)
         {
              loadFrames(i);
         }
          closePackage();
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



    private static boolean isDragging;
}
