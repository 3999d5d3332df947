package com.solsatra.android.ANMP.GloftWWNW_scr480;
import java.util.Vector;

public class GameMenu extends GameCanvas  {

/*fields*/
public static Sprite2 actorHud;
public static int sceneCounter;
public static int tileCounter;
 public static int[] animFrames;
 public static int[] arrowXs;
 public static int[] arrowYs;
 public static boolean sceneFlag;
 public static int phase;
 public static int phaseTimer;
 public static int cycleCount;
 public static int animTimer;
 public static Sprite2[] menuSprites;
 public static int menuCursor;
 public static int menuChoice;
 public static int[] layerValues;
 public static int[] layerOffsets;
 public static int[] layerFlags;
public static Sprite2 titleSprite;
public static Sprite2[] spriteList;
public static int[] spriteIds;
 public static short[][][] tileGrid;
 public static boolean fastMode;
 public static int speedSetting;
 public static Sprite2 backgroundSprite;
public static boolean canContinue;
 public static int screenShake;
 public static short [] pathNodes;
 public static byte [] byteTable;
 public static int worldWidth;
 public static int worldHeight;
 public static boolean pauseFlag;
 static int frameHold;
 static Sprite[] sprites2;
 public static int counterB;
 public static int bossElapsed;
 public static int dialogKind;
 public static int hintTimer;
 private static int sortedCount;
 public static int zoneIndex;
 public static int[] spawnIndex;
 public static int[] spawnPending;
 public static int boardRows;
 public static boolean effectActive;
 public static int effectDuration;
 public static int effectElapsed;
 public static int effectStep;
 public static boolean[] slotActive2;
 public static int[] slotOwner2;
 public static int[] slotTimer2;
 public static int[] slotSpeeds2;
 public static int[] slotOffsets2;
 public static int tally;
 public static int[] rowPositions;
 public static int[] colPositions;
 public static int[] eventHits;
 public static int[] colSpeeds;
 public static int[] eventRates;
 public static int[] colStates;
 public static int[] rowTimers;
 public static int[] colTimers;
 public static int activeEventIndex;
 public static int hoverTimer;
 public static int lastKey;
 public static int[][] gridValues;
public static int drawQueueCount;
public static Sprite drawQueueImages[];
public static int[] drawQueueIds;
public static int[] drawQueueOffsetX;
 public static int cursorRow;
public static int[] drawQueueOffsetY;
 public static GameObject[] actorPool;
public static GameObject rootActor;
static byte[] scriptCodes;
static int[] scriptFlags;
static boolean[] scriptActive;
static int[] scriptPos;
static int[] scriptDeltaX;
static int[] scriptDeltaY;
public static Sprite2[] scriptSprites;
public static int[] scriptStartX;
public static int[] scriptStartY;
static int[] scriptElapsed;
static byte[] scriptBytes;
static short[] recordIds2;
static byte[] recordData;
static short[] scriptStartOffsets;
static short[] scriptEndOffsets;
static int[] scriptTimes;
 public static short [][] shapeDataA;
 public static short [] shortTable;
 public static int spawnCountEntries;
 public static int colliderCount;
 public static short countD;
 public static String lastError = "noerror";
public static int maxCount = 1000;
public static int listSelection = 0;

public static boolean selectionChanged = false;
 public static String [][] stringTable = null;
static byte[][] tileData = new byte[5][];
 public static Sprite fontTiny;
 public static int[] cellSizes;
 public static int cameraX;
 public static int cameraY;
public static int cameraOffsetX;
public static int cameraOffsetY;
 private static int orderBase;
 private static int orderLimit;
 private static boolean isOverlayShown2;
 public static int[] animCounts;
public static boolean[][] cellFlags;
 public static Vector decor;
 public static boolean dirtyFlag;
 public static Sprite2 dialogSprite;
public static String[] labelTable;
 public static int eventCode;
static int lastCount;
static int scriptCount;
 public static short[] orderD;

 /**
  * Null sprites and negative ids are dropped. The queue has no bounds check, so the queue arrays
  * must already have room for every call before the count is reset.
  */
 public static void enqueueDraw(Sprite sprite, int p2, int cx, int cy) {
     if (sprite == null || p2 < 0) return;
     drawQueueImages[drawQueueCount] = sprite;
     drawQueueIds[drawQueueCount] = p2;
     drawQueueOffsetX[drawQueueCount] = cx;
     drawQueueOffsetY[drawQueueCount] = cy;
     drawQueueCount++;
 }

    public static void handleError(Exception e, String context) {

    }

 public static boolean isCombatAction(int op, int param) {
        // Which op codes count depends on whether param is a special key; 36, 37, 41, 59 and 69
        // count in both cases.
        if (isSpecialKey2(param)) {
            switch (op) {
                case 2: case 12: case 36: case 37: case 41: case 59:
                case 68: case 69: case 70: case 71: case 77: case 83:
                case 84:
                    return true;
                default: return false;
            }
        } else {
            switch (op) {
                case 3: case 4: case 5: case 6: case 7: case 11:
                case 17: case 22: case 26: case 27: case 31: case 34:
                case 36: case 37: case 39: case 41: case 44: case 47:
                case 52: case 57: case 59: case 66: case 69: case 75:
                case 82:
                    return true;
                default: return false;
            }
        }
    }

 /**
  * Arrays are left, top, right, bottom. Bounds are inclusive, so rectangles that only touch at an
  * edge count as overlapping.
  */
 public static boolean rectsOverlap(int[] a, int[] b) {
        return a[0] <= b[2] && a[2] >= b[0] && a[1] <= b[3] && a[3] >= b[1];
    }

 /**
  * Sorts the first len rows by their first element, ascending, by swapping row references. After
  * pass i, arr[i] holds the smallest key of rows i..len-1. Rows with equal keys may change order.
  */
 public static void sortByFirst(int[][] arr, int len) {
        int j;
        for (int i = 0; i < len; i++) {
            int minVal = arr[i][0];
            for (j = i + 1; j < len; j++) {
                int jv = arr[j][0];
                if (jv < minVal) {
                    int[] tmp = arr[j];
                    arr[j] = arr[i];
                    arr[i] = tmp;
                    // Keeps tracking the running minimum, since the row just swapped into arr[i]
                    // is now the one to beat.
                    minVal = jv;
                }
            }
        }
    }

 public static boolean containsInt(int value, int[] arr) {
        if (arr == null) return false;
        for (int i = 0; i < arr.length; i++) {
            if (value == arr[i]) return true;
        }
        return false;
    }

 /**
  * Only units in mode 4 qualify; fastMode accepts all of them. Otherwise animIndex 34..46 maps to
  * column 0..12 and cursorRow must be 0..6, so anything outside that grid returns false.
  */
 public static boolean isSpecialUnit(GameObject unit) {
        if (unit.mode != 4) return false;
        if (fastMode) return true;
        int varIdx = unit.animIndex - 34;
        if (cursorRow < 0 || cursorRow >= 7 || varIdx < 0 || varIdx > 12) return false;
        return cellFlags[cursorRow][varIdx];
    }

 /**
  * Writes left, top, right, bottom from the tile's position b[2], b[3] and size b[5], b[6]: x 20,
  * width 30 gives right edge 50.
  */
 public static void getTileRect(int[] out, int row, int col) {
        short[] b = tileGrid[row][col];
        out[0] = b[2];
        out[1] = b[3];
        out[2] = b[5] + out[0];
        out[3] = b[6] + out[1];
    }

 /**
  * Module values of 0 or more draw a single module; negative values use a whole frame. When there
  * is no sprite, out is left unchanged.
  */
 static void getSpriteRect(int[] out, int row, int col, boolean useAltAnim) {
        short[] b = tileGrid[row][col];
        short spriteId = b[5];
        short frame = b[7];
        short module = b[6];
        Sprite sprite = sprites2[spriteId];
        if (sprite != null) {
            if (module >= 0) {
                // module index with its transform bits masked off
                sprite.getModuleRect(out, module & ~0x600, frame, b[2], b[3], 0);
            } else {
                // With useAltAnim, a set b[8] takes the place of the stored frame.
                if (useAltAnim && b[8] >= 0) {
                    if (module > 0) {
                        if (frame >= sprite.getAnimFrameCount(b[8])) {
                            frame = 0;
                        }
                    } else {
                        frame = b[8];
                    }
                }
                sprite.getFrameRect(out, frame, b[2], b[3], 0);
            }
        }
    }

 /**
  * Returns one rectangle per module of the chosen frame, or null when the sprite slot is empty.
  */
 static int[][] getSpriteModuleRects(int row, int col, boolean useAltAnim) {
        short[] b = tileGrid[row][col];
        short spriteId = b[5];
        short frame = b[7];
        Sprite sprite = sprites2[spriteId];
        int[][] rects;
        if (sprite == null) {
            rects = null;
        } else {
            if (useAltAnim && b[8] >= 0) {
                frame = b[8];
            }
            int count = sprite.getFrameModuleCount(frame);
            rects = new int[count][4];
            for (int i = 0; i < count; i++) {
                sprite.getFrameModuleRect(rects[i], frame, i, b[2], b[3], 0, 0, 0);
            }
        }
        return rects;
    }

 /**
  * Inclusive on both sides, so a width of 10 accepts offsets 0..10.
  */
 public static boolean inRect(int px, int py, int rx, int ry, int rw, int rh) {
        int dx = px - rx;
        int dy = py - ry;
        return dx >= 0 && dx <= rw && dy >= 0 && dy <= rh;
    }

 /**
  * Returns the shared cellSizes array, so the next call overwrites a previous result. Text height
  * and width are clamped to the box size b[6] and b[5] before anchoring.
  */
 public static int[] getLabelPos(int row, int col, String label) {
        short[] b = tileGrid[row][col];
        cellSizes[0] = b[2];
        cellSizes[1] = b[3];
        int h;
        // b[7] picks the font layer; any other value keeps the font state left by the previous
        // call.
        if (b[7] == 2) {
            selectGroundLayer();
            fontTiny.prepareText();
        } else if (b[7] == 0) {
            selectGroundLayerAlt();
            fontTiny.setFontMode(37);
            fontTiny.prepareText();
        } else if (b[7] == 1) {
            selectOverlayLayer();
            fontTiny.prepareText();
        }
        h = fontTiny.getLineHeight();
        if (h > b[6]) h = b[6];
        int w;
        if (label == null || label.length() == 0) {
            if (b[11] >= 0) {
                // b[11] packs two values as the second times 1024 plus the first, e.g. 2053 calls
                // getString(5, 2).
                label = getString(b[11] % 1024, b[11] / 1024);
            }
        }
        w = measureText(label);
        if (w > b[5]) w = b[5];
        // vertical alignment
        switch (b[9]) {
            case 2: case 5: case 8:
                cellSizes[1] = cellSizes[1] + b[6] - (h >> 1);
                break;
            case 1: case 4: case 7:
                cellSizes[1] += b[6] >> 1;
                break;
            case 0: case 3: case 6:
                cellSizes[1] += (h >> 1);
                break;
        }
        // horizontal alignment
        switch (b[9]) {
            case 6: case 7: case 8:
                cellSizes[0] = cellSizes[0] + b[5] - (w >> 1);
                break;
            case 3: case 4: case 5:
                cellSizes[0] += b[5] >> 1;
                break;
            case 0: case 1: case 2:
                cellSizes[0] += (w >> 1);
                break;
        }
        return cellSizes;
    }

 /**
  * Keeps only elements 4..14 of data, so data needs at least 15 entries. Storage grows by 20 slots
  * when full, keeping existing entries.
  */
 public static void addSpawnEntry(short[] data) {
        if (shapeDataA == null) {
            shapeDataA = new short[20][];
            spawnCountEntries = 0;
        }
        if (spawnCountEntries >= shapeDataA.length) {
            short[][] temp = shapeDataA;
            shapeDataA = new short[temp.length + 20][];
            for (int i = 0; i < temp.length; i++) {
                shapeDataA[i] = temp[i];
            }
            spawnCountEntries = temp.length;
        }
        shapeDataA[spawnCountEntries] = new short[11];
        shapeDataA[spawnCountEntries][0] = data[4];
        shapeDataA[spawnCountEntries][1] = data[5];
        shapeDataA[spawnCountEntries][2] = data[6];
        shapeDataA[spawnCountEntries][3] = data[7];
        shapeDataA[spawnCountEntries][4] = data[8];
        shapeDataA[spawnCountEntries][5] = data[9];
        shapeDataA[spawnCountEntries][6] = data[10];
        shapeDataA[spawnCountEntries][7] = data[11];
        shapeDataA[spawnCountEntries][8] = data[12];
        shapeDataA[spawnCountEntries][9] = data[13];
        shapeDataA[spawnCountEntries][10] = data[14];
        spawnCountEntries++;
    }

         /**
          * The parameter is unused. Elements 94 and 95 are drawn highlighted when they match
          * menuChoice.
          */
         public static void setSoftKeyLabels(String unused) {
             paintElement(GameCanvas.graphics, 4, 94, elementState(menuChoice == 94));
             paintElement(GameCanvas.graphics, 4, 95, elementState(menuChoice == 95));

         }

 /**
  * The first call allocates 28 pack slots; a later call only replaces the one at index. Text ids
  * are index shifted by textPackShift plus the entry number, and any open pack is closed first so
  * only one is open.
  */
 public static void loadText(String filename, int index) {
        if (stringTable == null) {
            stringTable = new String[28][];
        } else {
            stringTable[index] = null;
        }
        GameCanvas.closeTextPack();
        GameCanvas.openTextPack(filename, index);
        int count = GameCanvas.getTextCount();
        stringTable[index] = new String[count];
        for (int i = 0; i < count; i++) {
            stringTable[index][i] = GameCanvas.getText((index << GameConfig.textPackShift) + i);
        }
        GameCanvas.closeTextPack();
    }

 /**
  * Opens the given page but files and numbers the strings under index. The table gets only 4 slots
  * if nothing was loaded yet; an existing table keeps its size.
  */
 public static void loadTextPage(String filename, int page, int index) {
        if (stringTable == null) {
            stringTable = new String[4][];
        } else {
            stringTable[index] = null;
        }
        GameCanvas.closeTextPack();
        GameCanvas.openTextPack(filename, page);
        int count = GameCanvas.getTextCount();
        stringTable[index] = new String[count];
        for (int i = 0; i < count; i++) {
            stringTable[index][i] = GameCanvas.getText((index << GameConfig.textPackShift) + i);
        }
        GameCanvas.closeTextPack();
    }

    public static void updateSprites(Vector list) {
        // The decor list is drawn through orderD, rebuilt just before, and only its first countD
        // entries are drawn. Other lists are drawn in stored order, skipping objects with a
        // negative frame.
        if (list == decor) {
            buildSortTablesB();
            for (int i = 0; i < countD; i++) {
                ((GameObject)list.elementAt(orderD[i])).drawSprites(GameCanvas.frameDelta);
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                GameObject obj = (GameObject)list.elementAt(i);
                if (obj.frameIndex >= 0) {
                    obj.drawSprites(GameCanvas.frameDelta);
                }
            }
        }
    }

 /**
  * The target is cleared before copying and the source emptied after, so passing the same vector
  * for both leaves it empty.
  */
 public static void moveAllElements(Vector from, Vector to) {
        if (from == null || to == null) return;
        to.removeAllElements();
        for (int i = 0; i < from.size(); i++) {
            to.addElement(from.elementAt(i));
        }
        from.removeAllElements();
    }

 /**
  * Both this and isTimerStopped need canContinue, so when it is false neither reports true.
  */
 public static boolean isTimerRunning() {
        return screenShake > 0 && canContinue;
    }

 /**
  * Negative values are ignored. The first allocation fills slots with -1, but slots added by
  * growing start at 0.
  */
 public static void addIndex(short value) {
        if (value < 0) return;
        if (shortTable == null) {
            shortTable = new short[10];
            for (int i = 0; i < shortTable.length; i++) shortTable[i] = -1;
            colliderCount = 0;
        }
        if (colliderCount >= shortTable.length) {
            short[] temp = shortTable;
            shortTable = new short[temp.length + 10];
            for (int i = 0; i < temp.length; i++) shortTable[i] = temp[i];
            colliderCount = temp.length;
        }
        shortTable[colliderCount] = value;
        colliderCount++;
    }

 /**
  * Pack entry 1 holds the path nodes and entry 0 the byte table; the pack is closed right after
  * reading both.
  */
 public static void loadAssets() {
        GameCanvas.openPack("/5");
        pathNodes = (short[]) GameCanvas.getPackData(1);
        byteTable = (byte[]) GameCanvas.getPackData(0);
        GameCanvas.closePack();
    }

 /**
  * Keys 1 and 8 step back, 2 and 14 step forward, wrapping at both ends. selectionChanged is only
  * ever set here, never cleared.
  */
 public static void cycleSelection(int[] items) {
        int key = GameCanvas.getPressedKey();
        if (key == 1 || key == 8) {
            listSelection--;
            selectionChanged = true;
            if (listSelection < 0) {
                listSelection = items.length - 1;
            }
        } else if (key == 2 || key == 14) {
            listSelection++;
            selectionChanged = true;
            if (listSelection >= items.length) {
                listSelection = 0;
            }
        }
    }

 /**
  * Walks rows upward in column state[1] from state[0]. Tiles outside 0..8 are stepped over, the
  * first in-range tile of another type stops the walk, and state[0] ends on the topmost matching
  * row.
  */
 public static void selectPrevMatch(int[] state, int type) {
        for (int row = state[0]; row >= 0; row--) {
            byte tileVal = getTileAt(state[1], row);
            if (tileVal < 0 || tileVal >= 9) continue;
            if (tileVal != type) {
                return;
            }
            state[0] = row; // update to new position
        }
    }

 public static void initScene(boolean isCompact) {
        phase = 0;
        cycleCount = 0;
        animTimer = 10;
		actorHud = new Sprite2(sprites2[41], 0, 0);
		actorHud.setAnim(0, 1);
        int x0 = getCell(4, 101, 2);
        int y0 = getCell(4, 101, 3);
        actorHud.setPosition(x0, y0);
		titleSprite = new Sprite2(sprites2[2], 0, 0);
		titleSprite.setAnim(10, 1);
        x0 = getCell(4, 121, 2);
        y0 = getCell(4, 121, 3);
        titleSprite.setPosition(x0, y0);
        backgroundSprite.setFrame(0);

        spriteList = new Sprite2[4];
        for (int i = 0; i < spriteList.length; i++) {
        	spriteList[i] = new Sprite2(sprites2[42], 0, 0);
        	spriteList[i].setAnim(0, 1);
        }
        spriteIds = new int[4];
        animFrames = new int[4];
        arrowXs = new int[4];
        arrowYs = new int[4];
        // -1 marks an element with no companion tile, skipped by the placement loops below.
        for (int i = 0; i < 4; i++) {
        	animFrames[i] = -1;
        	arrowYs[i] = -1;
        }

        spriteIds[0] = 2;
        arrowXs[0] = 13;
        spriteIds[1] = 3;
        if (isCompact) {
            arrowXs[1] = 15;
            arrowYs[1] = 18;
        } else {
            arrowXs[1] = 14;
        }
        spriteIds[2] = 4;
        // Only without the selected flag does element 2 get companion tile 9 and arrow 16.
        if (hasSelectedFlag()) {
            arrowXs[2] = 17;
        } else {
            animFrames[2] = 9;
            arrowXs[2] = 16;
        }
        spriteIds[3] = 6;
        arrowXs[3] = 19;

        // move the elements one screen width to the right
        int x = getCell(4, spriteIds[0], 2) + GameCanvas.getScreenWidth();
        for (int i = 0; i < spriteIds.length; i++) {
            setTile(4, spriteIds[i], 2, x);
            if (animFrames[i] >= 0) {
                setTile(4, animFrames[i], 2, x);
            }
        }

        x = getCell(4, arrowXs[0], 2) + GameCanvas.getScreenWidth();
        for (int i = 0; i < spriteIds.length; i++) {
            setTile(4, arrowXs[i], 2, x);
            if (arrowYs[i] >= 0) {
                setTile(4, arrowYs[i], 2, x);
            }
        }

    }

 /**
  * Reads the scene script layout: one count byte, then per record a short id and a byte holding
  * how many scripts it owns; those counts add up to scriptCount. Each script is then walked once
  * to note where it starts and how long it is. Counts are read as signed bytes, so each must stay
  * within 0..127, and offsets live in shorts, so the data must stay under 32768 bytes.
  */
 static void parseSceneData(byte[] data) {
        if(data == null)
            return;
        scriptBytes = data;
        short ofs = 0;
        scriptCount = 0;
        lastCount = scriptBytes[ofs++];
        recordIds2 = new short[lastCount];
        recordData = new byte[lastCount];
        for(int i = 0; i < lastCount; i++)
        {
            recordIds2[i] = GameCanvas.readShort(scriptBytes, ofs);
            ofs += 2;
            recordData[i] = scriptBytes[ofs++];
            scriptCount += recordData[i];
        }

        scriptStartOffsets = new short[scriptCount];
        scriptActive = new boolean[scriptCount];
        scriptEndOffsets = new short[scriptCount];
        scriptTimes = new int[scriptCount];
        scriptElapsed = new int[scriptCount];
        scriptCodes = new byte[scriptCount];
        scriptFlags = new int[scriptCount];
        scriptPos = new int[scriptCount];
        scriptDeltaX = new int[scriptCount];
        scriptDeltaY = new int[scriptCount];
        scriptStartX = new int[scriptCount];
        scriptStartY = new int[scriptCount];
        scriptSprites = new Sprite2[scriptCount];

        for(int i = 0; i < scriptCount; i++)
        {
            scriptStartOffsets[i] = (short)ofs;
            scriptCodes[i] = scriptBytes[ofs++];
            scriptFlags[i] = scriptBytes[ofs++];
            // Script codes 2 and 3 carry two extra header bytes before the leaf count.
            if(scriptCodes[i] == 2 || scriptCodes[i] == 3)
            {
                ofs += 2;
            }
            int numLeafRects = GameCanvas.readShort(scriptBytes, ofs);
            ofs += 2;

            for(int j = 0; j < numLeafRects; j++)
            {
                // Each leaf starts with two bytes that are skipped, then a byte giving how many
                // opcodes follow.
                ofs += 2;
                int n = scriptBytes[ofs++];
                for(int k = 0; k < n; k++)
                {
                    // Opcodes not listed below take no operand bytes, so the walk only stays
                    // aligned if every opcode with operands has its size here.
                    int opcodeOfs = ofs++;
                    // skip the operands of each opcode
                    switch(scriptBytes[opcodeOfs])
                    {
                    case 11:
                        ofs += 4;
                        break;

                    case 12:
                        ofs += 4;
                        break;

                    case 13:
                        ofs += 5;
                        break;

                    case 21:
                        ofs += 4;
                        break;

                    case 22:
                        ofs += 2;
                        break;

                    case 23:
                        ofs += 4;
                        break;

                    case 24:
                        ofs += 4;
                        break;

                    case 31:
                        ofs += 4;
                        break;

                    case 32:
                        ofs += 2;
                        break;

                    case 34:
                        ofs += 4;
                        break;

                    case 35:
                        ofs += 6;
                        break;

                    case 36:
                        ofs += 8;
                        break;

                    case 37:
                        ofs += 2;
                        break;

                    case 38:
                        ofs += 4;
                        break;

                    case 39:
                        ofs += 6;
                        break;

                    case 41:
                        ofs += 4;
                        break;

                    case 42:
                        ofs += 1;
                        break;

                    case 43:
                        ofs += 4;
                        break;

                    case 44:
                        ofs += 4;
                        break;
                    }
                }
            }

            // Stores the script's length in bytes, not its end offset; start plus this value gives
            // the first byte after it.
            scriptEndOffsets[i] = (short)(ofs - scriptStartOffsets[i]);
        }

    }

 public static void allocArrays(int size) {
        rowPositions = new int[size];
        colPositions = new int[size];
        eventHits = new int[size];
        colSpeeds = new int[size];
        eventRates = new int[size];
        colStates = new int[size];
        rowTimers = new int[size];
        colTimers = new int[size];
    }

 public static void stopTimer() {
        canContinue = false;
        screenShake = 0;
    }

 public static void clearTimer() {
        screenShake = 0;
    }

 public static void resetCursor2() {
        cameraOffsetX = cameraOffsetY = 0;
        isOverlayShown2 = false;
    }

 public static void setInputY(int v) {
        hoverTimer = v;
    }

 /**
  * Saves the current camera position as the origin for computeDelta.
  */
 public static void moveOriginToCursor() {
        isOverlayShown2 = true;
        orderBase = cameraX;
        orderLimit = cameraY;
    }

 public static boolean isCursorSaved() {
        return isOverlayShown2;
    }

 public static boolean isTimerStopped() {
        return screenShake <= 0 && canContinue;
    }

 public static void drawItemSlot2(int index) {
        if (!slotActive2[index]) return;
        // A positive owner draws frame 11, otherwise frame 10.
        if (slotOwner2[index] > 0) {
            sprites2[35].paintFrame(GameCanvas.graphics, 11, slotSpeeds2[index], slotOffsets2[index], 0);
        } else {
            sprites2[35].paintFrame(GameCanvas.graphics, 10, slotSpeeds2[index], slotOffsets2[index], 0);
        }
    }

 public static void setMenuMode(int mode) {
        dialogKind = mode;
        if (dialogKind == 6) {
            playSound(31);
        }
    }

 public static void updateItemTimer(int index) {
        if (!slotActive2[index]) return;
        // When the timer reaches 0 or below, the slots are reset through resetSlots2.
        if (slotTimer2[index] > 0) {
            slotTimer2[index] -= GameCanvas.frameDelta;
            // The offset moves 80 units per 1000 of frameDelta with truncation: 50 gives 4,
            // anything under 13 gives 0.
            slotOffsets2[index] -= GameCanvas.frameDelta * 80 / 1000;
        } else {
            resetSlots2();
        }
    }

 /**
  * Offset of the current camera from the one saved by moveOriginToCursor, as saved minus current:
  * saved 100 and current 130 gives -30.
  */
 public static void computeDelta() {
        cameraOffsetX = orderBase - cameraX;
        cameraOffsetY = orderLimit - cameraY;
    }

 /**
  * The tally never drops below 0; a larger deduction just empties it.
  */
 public static void addToTally(int amount) {
        tally += amount;
        if (tally < 0) {
            tally = 0;
        }
    }

 /**
  * A zero or negative duration is ignored and leaves any running effect as it was.
  */
 public static void startEffect(int duration) {
        if (duration > 0) {
            effectActive = true;
            effectDuration = duration;
            effectElapsed = 0;
            effectStep = 0;
        }
    }

 /**
  * When the world is narrower than the screen, the first check wins and cameraX stays at 0.
  */
 public static void clampCamera() {
        int maxX = worldWidth - GameCanvas.getScreenWidth();
        int maxY = worldHeight - GameCanvas.getScreenHeight();
        if (cameraX < 0) {
            cameraX = 0;
        } else if (cameraX > maxX) {
            cameraX = maxX;
        }
        if (cameraY < 0) {
            cameraY = 0;
        }
        if (cameraY > maxY) {
            cameraY = maxY;
        }
    }

 /**
  * Returns false when the event type has no loot table or no index range can be built.
  */
 public static boolean prepareEncounter(int index) {
        int eventType = colStates[index];
        int variantIdx = colTimers[index];
        spawnIndex = rollLoot(eventType);
        if (spawnIndex == null) return false;
        zoneIndex = spawnIndex.length;
        activeEventIndex = eventType;
        // If both bossElapsed and counterB have reached the number of loot entries, the decision
        // rests on boardRows against counterB; otherwise on counterB against that number.
        boolean skipRoll = (bossElapsed >= zoneIndex && counterB >= zoneIndex)
                ? (boardRows >= counterB) : (counterB >= zoneIndex);
        spawnPending = buildIndexRange(zoneIndex, variantIdx, skipRoll);
        return spawnPending != null;
    }

 /**
  * Returns null for an unlisted location. For the rolls, 0 gives one of two entries split at 100;
  * 1 gives entry 1 below 100, entry 2 below 200, none otherwise. 2 and 3 split a 0..100 roll into
  * bands of 30 and 10, and the top band leaves every count at 0.
  */
 public static int[] rollLoot(int locationId) {
        int[] counts = null;
        int roll500;
        switch (locationId) {
            case 0:
                counts = new int[2];
                roll500 = GameCanvas.randomInt(0, 200);
                if (roll500 < 100) {
                    counts[0] = 0;
                    counts[1] = 1;
                } else {
                    counts[0] = 1;
                    counts[1] = 0;
                }
                break;
            case 1:
                counts = new int[3];
                roll500 = GameCanvas.randomInt(0, 300);
                if (roll500 < 100) {
                    counts[1] = 1;
                } else if (roll500 < 200) {
                    counts[2] = 1;
                }
                break;
            case 2:
                counts = new int[4];
                roll500 = GameCanvas.randomInt(0, 100);
                if (roll500 < 30) {
                    counts[1] = 1;
                } else if (roll500 < 60) {
                    counts[2] = 1;
                } else if (roll500 < 90) {
                    counts[3] = 1;
                }
                break;
            case 3:
                counts = new int[5];
                roll500 = GameCanvas.randomInt(0, 100);
                if (roll500 < 10) {
                    counts[1] = 1;
                } else if (roll500 < 20) {
                    counts[2] = 1;
                } else if (roll500 < 30) {
                    counts[3] = 1;
                } else if (roll500 < 40) {
                    counts[4] = 1;
                } else if (roll500 < 50) {
                    counts[1] = 1;
                    counts[3] = 1;
                } else if (roll500 < 60) {
                    counts[2] = 1;
                    counts[4] = 1;
                } else if (roll500 < 70) {
                    counts[1] = 1;
                    counts[2] = 1;
                } else if (roll500 < 80) {
                    counts[2] = 1;
                    counts[3] = 1;
                } else if (roll500 < 90) {
                    counts[3] = 1;
                    counts[4] = 1;
                }
                break;
        }
        return counts;
    }

}
