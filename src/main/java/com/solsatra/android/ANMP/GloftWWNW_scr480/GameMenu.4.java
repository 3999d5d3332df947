package com.solsatra.android.ANMP.GloftWWNW_scr480;
import java.lang.reflect.Array;
import java.util.Vector;

// This file is one section of the GameMenu class: menu setup, screen state handling,
// level loading and the per-frame menu update. Further members are declared in other sections.
public class GameMenu extends GameCanvas {
    public static MenuHandler menuHandler;
    public static int[] extraTable;
    public static int extraIndex;
    public static int extraCount;
    public static int[] valueList;
    public static int tickCounter;
    public static int stateTimer;
    public static int[] stateTable;
    public static int stateIndex;
    public static int[] animFrames;
    public static int[] arrowXs;
    public static int[] arrowYs;
    public static boolean menuLocked;
    public static int comboStreak;
    public static int actionId;
    public static String statusText;
    public static Sprite2 activeSprite;
    public static boolean[] modeUnlocked;
    public static boolean[] itemHidden;
    public static int selectedMode;
    public static int revealPhase;
    public static int revealTimer;
    public static int menuChoice;
    public static int[] itemCounts;
    public static int[] itemCounts2;
    public static int[] itemPrices;
    public static int[] itemSlots;
    public static int[] frames;
    public static int pathLength;
    public static Sprite2 helpSprite;
    public static Sprite2[] spriteList;
    public static int[] spriteIds;
    public static int soundValue;
    public static int soundKind;
    public static int soundSlot;
    public static boolean redrawPending;
    public static int frameCount;
    public static boolean adShown;
    public static Sprite2 backgroundSprite;
    public static int comboCount;
    public static short[] tileValues;
    public static int cursorValue;
    public static int delayTime;
    static Sprite2 cursorSprite;
    static Vector activeItems;
    public static int levelTarget;
    public static int[] pairIndices;
    public static int[][] pairGrid;
    public static int spawnDelay;
    public static int buttonStage;
    public static boolean inGame2;
    public static boolean levelOver;
    public static int levelProgress;
    public static int spawnTimer;
    public static int levelTimeLimit;
    public static int bonusPoints;
    public static int stepDelay;
    public static int currentStage;
    static int frameIndex;
    static Sprite2 overlaySprite;
    static Sprite2 markerSprite;
    static Sprite[] sheets;
    public static int mapWidth;
    public static int loadedCount;
    public static boolean gamePaused;
    public static byte[] saveBuffer;
    private static boolean initialized;
    public static int lives;
    public static int energy;
    static Vector effectList;
    public static int roundTime;
    public static int bonusStep;
    public static int bonusAmount;
    public static int dropRate;
    public static int minHealth;
    public static int maxHealth;
    public static int eventTimer;
    public static int shieldTime;
    public static int elapsedTicks;
    public static int bossTime;
    public static int bossStep;
    public static int exitTime;
    private static boolean dirtyFlag;
    private static int gridW;
    private static int gridH;
    public static int bonusType;
    public static String helpText;
    public static int lastKey;
    public static int[][] tileIds;
    public static boolean lockedPopup;
    public static int keyCode;
    public static boolean finished;
    public static boolean dirty2;
    public static int soundIdA;
    public static int soundIdB;
    public static boolean isTutorial;
    public static int queueSize;
    public static int yOffset;
    public static String errorText = "noerror";
    public static int tickInterval = 1000;
    public static boolean debugMode = false;
    public static int selectedIndex = -1;
    public static int nextIndex = -1;
    public static int pendingIndex = -1;
    public static int currentScreen = 0;
    public static boolean isActive = true;
    public static int bonusLevel2 = 0;
    public static boolean inputBlocked = false;
    /**
     * Fallback choices for the main menu, indexed by bonusLevel2 when inputBlocked is set and
     * nothing is picked.
     */
    public static int[] iconIds = {80, 82, 83, 85};
    /**
     * Main menu sub-state: 0 intro, 1 main menu, 2 reset confirmation, 3 reset done.
     */
    public static int difficulty2 = 1;
    public static int selectedButton = 0;
    static StringBuffer textBuffer = new StringBuffer();
    static byte[][] audioBuffers = new byte[5][];
    static byte[][] audioBuffersAlt;
    static byte[][] tileData;
    public static int resourceCount;
    public static GameObject cursorCell;
    public static Vector bulletList;
    public static Vector bulletList2;
    public static Vector allNodes;
    public static Vector decor;
    public static Vector doorList;
    public static Vector coinList;
    public static Vector pendingList;
    public static Vector coinList2;
    public static Vector doorList2;
    public static int pathIndex;
    public static int dialogId;
    public static GameObject[][] cellGrid;
    public static Vector decorList;
    public static Sprite2 bannerSprite;
    public static Sprite2 titleSprite;
    public static int checkpoint;
    public static int difficulty;
    public static boolean canPlay;
    public static boolean isNewGame;
    static int[][] flagTable;
    public static int[] slotModes;
    public static int[] slotStatus;
    public static byte pendingFlag;
    static byte nextState2;

    public static void initMenuItems()
    {
        // Existing sprites are reused when the array already holds six. Any other length
        // reallocates the array and recreates all six.
        if (spriteList == null || spriteList.length != 6)
        {
            spriteList = new Sprite2[6];
        }

        for (int i = 0; i < spriteList.length; i++)
        {
            if (spriteList[i] == null)
            {
                spriteList[i] = new Sprite2(sheets[42], 0, 0);
            }

            // Every sprite restarts animation 0, including reused ones.
            spriteList[i].setAnimation(0, 1);
        }

        spriteIds = new int[6];
        arrowXs = new int[6];
        animFrames = new int[6];
        arrowYs = new int[6];
        for (int i = 0; i < 6; i++) {
            // -1 marks unset entries.
            animFrames[i] = -1;
            arrowYs[i] = -1;
        }

        // The order of these ids sets the intro order in updateMenu, and the last one's sprite
        // decides when the intro ends.
        spriteIds[0] = 80;
        spriteIds[1] = 81;
        spriteIds[2] = 84;
        spriteIds[3] = 82;
        spriteIds[4] = 83;
        spriteIds[5] = 85;

        arrowXs[0] = 87;
        arrowXs[1] = 88;
        arrowXs[2] = 91;
        arrowXs[3] = 89;
        arrowXs[4] = 90;
        arrowXs[5] = 92;

        // All six cells get the column-2 value of the first cell plus the layout offset, so they
        // line up in that column.
        int slotTile = getCell(4, spriteIds[0], 2) + GameCanvas.getLayoutOffset();
        for (int i = 0; i < spriteIds.length; i++) {
            setTile(4, spriteIds[i], 2, slotTile);
        }

        int iTile = getCell(4, arrowXs[0], 2) + GameCanvas.getLayoutOffset();
        // arrowXs is walked with spriteIds.length; both arrays hold six entries.
        int i = 0;
        while (i < spriteIds.length) {
            setTile(4, arrowXs[i], 2, iTile);
            i++;
        }

        // Resetting these restarts the intro sequence in updateMenu.
        comboStreak =0;
        difficulty2 =0;
    }
    public static int mapIconIndex(int index)
    {
        int i = 0;
        switch (index) {
            default:
                break;
            case 2:
                i = 16;
                break;
            case 3:
                i = 17;
                break;
            case 4:
                i = 18;
                break;
            case 5:
                i = 19;
                break;
        }
        return i;
    }
    public static void updateMenu() {

        // Sub-state machine on difficulty2. initMenuItems sets 0, and the intro moves to 1 when
        // the last slot's animation ends. The reset entry moves to 2, a confirmed reset moves to
        // 3, and a release there returns to 1.
        if(difficulty2 == 0) // intro
        {
            comboStreak += GameCanvas.deltaTime;

            // each item starts 400 ms after the previous one
            int limitTmp = comboStreak;

            // Items are staggered in list order. Id 81 is skipped: it neither moves nor takes a
            // 400 ms step. At comboStreak 1000 the moveSlot values are 1000, 600, 200, -200 and
            // -600 for ids 80, 84, 82, 83 and 85.
            for (int i = 0; i < spriteIds.length; i++)
            {
                if (spriteIds[i] != 81)
                {
                    moveSlot(i, limitTmp);;
                    limitTmp -= 400;
                }


            }

            // The intro ends on the animation of the last sprite slot, which pairs with id 85, the
            // latest-starting item.
            if (spriteList[spriteIds.length - 1].isAnimationDone())
            {
                for (int i = 0; i < spriteList.length; i++) {
                    spriteList[i].setAnimation(-1, 1);
                }
                difficulty2 = 1;
            }
        }
        else if(difficulty2 == 1 )// main menu
        {
            if (!isTimerRunning()) {
                // no transition running
                if (isTutorial) {
                    menuChoice = 86;
                    startShortTimer();
                    playSound(15);
                }
                else {
                    menuChoice = findLastVisible(4, 80, 86);
                    cycleSelection(iconIds);

                    // A real selection clears inputBlocked. While it stays set and nothing is
                    // picked, the choice falls back to iconIds[bonusLevel2].
                    if (menuChoice != -1)
                        inputBlocked = false;

                    if (menuChoice == -1 && inputBlocked)
                        menuChoice = iconIds[bonusLevel2];

                    // Id 82 is refused until adShown is set. A release on it only plays sound 34,
                    // and the menu stays idle.
                    if (menuChoice == 82 && !adShown)
                    {
                        menuChoice = -1;
                        if(GameCanvas.isPointerReleased())
                        {
                            playSound(34);
                        }
                    }

                    // A release does not act at once. It starts the short timer, and the chosen
                    // action runs in the branch below once the timer stops.
                    if (menuChoice != -1 && GameCanvas.isPointerReleased())
                    {
                        startShortTimer();
                        // Id 80 steps canPlay and isNewGame through a four-state cycle: both on,
                        // canPlay only, isNewGame only, both off, then both on again. isActive is
                        // false only in the both-off state, and drawMenu labels each state.
                        // saveWallySounds runs after every step.
                        if (menuChoice == 80)
                        {
                            if (canPlay && isNewGame)
                            {
                                canPlay = true;
                                isNewGame = false;
                                isActive = true;
                            }
                            else if (canPlay)
                            {
                                canPlay = false;
                                isNewGame = true;
                                isActive = true;
                                showMenu(0);
                                playSound(15);
                            }
                            else if (isNewGame)
                            {
                                canPlay = false;
                                isNewGame = false;
                                isActive = false;
                                initSession();
                            }
                            else
                            {
                                canPlay = true;
                                isNewGame = true;
                                isActive = true;
                                playSound(15);
                            }
                            saveWallySounds();
                        }
                        else {
                            playSound(15);
                        }
                    }
                }
            }
            else {
                // transition running
                tickTimer();

                if (isTimerStopped())
                {
                    stopTimer();

                    // Runs on the frame the transition ends. menuChoice is cleared afterwards so
                    // the next frame starts with no selection.
                    if (menuChoice == 82) {
                        difficulty2 = 2;
                        nextState2 = 1;
                    }
                    else if (menuChoice == 86) {
                        setScreenState2(1);
                    }
                    else if (menuChoice == 84) {
                        actionId =0;
                        setScreenState2(4);
                    }
                    else if (menuChoice == 85) {
                        setScreenState2(6);
                    }
                    else if (menuChoice == 83)
                    {
                        resetObject(4, 107);
                        statusText = getString(38);
                        statusText = replaceMarker(statusText, helpText);
                        if (activeSprite == null) {
                            activeSprite = new Sprite2();
                        }
                        activeSprite.setSprite(sheets[47]);

                        int i = GameCanvas.randomInt(0, 5);

                        activeSprite.setAnimation(i, -1);
                        activeSprite.setFlags(2);
                        activeSprite.setPosition((getCell(4, 109, 2) - 75), getCell(4, 109, 3));
                        pendingFlag = 1;

                        setScreenState2(5);
                    }
                    else if (menuChoice == 86) {
                        setScreenState2(1);
                    }
                    menuChoice = -1;
                }
            }
        }
        else if(difficulty2 == 2)// reset confirmation
        {
            if (!isTimerRunning()) {
                if (isTutorial) {
                    menuChoice = 95;
                    startShortTimer();
                    playSound(15);
                }
                else {
                    menuChoice = -1;
                    menuChoice = findLastVisible(4, 94, 95);

                    if (menuChoice != -1 && GameCanvas.isPointerReleased())
                    {
                        playSound(15);
                        startShortTimer();
                    }
                }
            } else {
                tickTimer();
                if (isTimerStopped()) {
                    stopTimer();

                    switch (menuChoice)
                    {
                        // On a confirmed reset, the stored record is deleted before slots, flags
                        // and visited marks are reset. adShown is cleared, so id 82 is refused
                        // again until it is set.
                        case 94:

                            deleteRecord();

                            resetSlots();
                            resetFlags();
                            clearVisited();

                            difficulty2 = 3;
                            adShown = false;
                            setTile(4, 82, 7, 38);

                            nextState2 = 1;
                            break;
                        case 95:
                            difficulty2 = 1;
                            nextState2  = 1;
                            break;
                    }
                    menuChoice = -1;
                }
            }
        }
        else if (difficulty2 == 3)// reset done
        {
            // Leaves the reset-done screen on a pointer release. In tutorial mode this state is
            // never left from here.
            if (!isTutorial && GameCanvas.isPointerReleased())
            {
                playSound(15);
                difficulty2 = 1;
            }
        }
    }

    public static void requestSound(int soundId, int param) {
        int i = 0;
        new StringBuffer().append("p_soundID------------------").append(soundId).toString();
        new StringBuffer().append("p_soundID------------------").append(soundId).toString();
        new StringBuffer().append("p_soundID------------------").append(soundId).toString();
        // Negative ids are ignored.
        if (soundId >= 0) {
            int soundType = getSoundType(soundId);
            i = getSoundBank(soundId);

            // Type 1 is queued only while isNewGame is set. Type 0 is queued only while canPlay is
            // set, or while isNewGame is set and canPlayWithSfx accepts the id. Other types are
            // never queued.
            if (soundType == 1) {
                if (isNewGame) {
                    // After the first type-1 request sets finished, a later one is queued only
                    // when minIndex picks it over soundIdA and it differs, so repeats of the same
                    // id are dropped. This method never clears finished.
                    if (finished) {
                        if ((minIndex(soundIdA, soundId) == soundId) && (soundIdA != soundId))
                            soundIdA = soundId;
                        else {
                            return;
                        }
                    }
                    else {
                        finished = true;
                        soundIdA = soundId;
                    }
                    enqueueMessage(soundId, i, param, soundType);
                }
            }
            else if ((soundType == 0) && (
                    (canPlay) || ((isNewGame) && (canPlayWithSfx(soundId))))) {
                // Same rule for type 0, tracked through dirty2 and soundIdB.
                if (dirty2) {
                    if ((minIndex(soundIdB, soundId) == soundId) && (soundIdB != soundId))
                        soundIdB = soundId;
                    else {
                        return;
                    }
                }
                else {
                    dirty2 = true;
                    soundIdB = soundId;
                }
                enqueueMessage(soundId, i, param, soundType);
            }
        }
    }

    public static void resetSlots() {
        // Loops over the first pathLength entries, so all five arrays need at least that length.
        // Only counts 1 and 2 are reset; other entries keep their values.
        for (int i = 0; i < pathLength; i++)
        {
            if (itemCounts[i] == 1)
            {
                itemCounts2[i] = 3;
                itemSlots[i] = 14;
                itemPrices[i] = -1;
                frames[i] = -1;
            }
            else if (itemCounts[i] == 2)
            {
                itemCounts2[i] = 4;
                itemSlots[i] = 16;
                itemPrices[i] = 9;
                frames[i] = -1;
            }
        }
        setTile(4, 4, 7, 38);
    }

    public static void loadLevelData(int level)
    {
        GameCanvas.openPack("/4");
        byte[] data = GameCanvas.readPackEntry(level);
        GameCanvas.closePack();
        // A missing or empty entry returns before the sort tables are cleared, leaving every list
        // as it was. The pack is already closed at this point.
        if ((data == null) || (data.length <= 0)) {
            return;
        }
        // each record: a count byte, then that many little-endian shorts
        int i = 0;
        while (i < data.length) {
            // Every record consumes its count byte plus two bytes per value, whatever its kind.
            // Unrecognised kinds are therefore skipped without losing alignment.
            int count = data[(i++)];
            short[] record = new short[count];
            for (int m = 0; m < count; m++) {
                int loIndex = i++;
                int lo = data[loIndex] & 0xFF;
                int hiIndex = i++;
                // The low byte is masked to 0..255 and the high byte keeps its sign, so each value
                // is a signed 16-bit number. Bytes 0x34 0x12 give 0x1234 (4660), and bytes 0xFF
                // 0xFF give -256 + 255 = -1.
                record[m] = (short)((data[hiIndex] << 8) + lo);
            }
            Object obj;
            Object evt;
            // The first value selects the record kind, and every later field is read by position
            // for that kind only.
            if (record[0] == 1) {
                // Only one cursor cell is kept, and a later kind 1 record replaces the earlier
                // one.
                cursorCell = new GameObject();
                cursorCell.loadStages(record);

            }
            else if (record[0] == 2) {
                obj = new GameObject();
                ((GameObject)obj).loadConditions(record);
                bulletList.addElement(obj);
            }
            else if (record[0] == 50) {
                obj = new GameObject();
                ((GameObject)obj).loadPair(record);
                bulletList2.addElement(obj);
            }
            else if (record[0] == 13) {
                obj = new GameObject();
                ((GameObject)obj).loadFull(record);

                // Special units are dropped entirely. The rest go to allNodes, and those with mode
                // above 0 also go to doorList2, so one object can be in both lists.
                if (!isSpecialUnit((GameObject)obj)) {
                    allNodes.addElement(obj);
                    if (((GameObject)obj).mode > 0)
                        doorList2.addElement(obj);
                }
            }
            else if (record[0] == 31) {
                obj = new GameObject();
                ((GameObject)obj).loadExt(record);
                allNodes.addElement(obj);
            }
            else if (record[0] == 14) {
                obj = new GameObject();
                ((GameObject)obj).loadShort(record);
                decor.addElement(obj);
            }
            else if (record[0] == 12) {
                obj = new GameObject();
                ((GameObject)obj).entityKind  = record[0];
                ((GameObject)obj).entityCode  = record[1];
                ((GameObject)obj).posX  = record[2];
                ((GameObject)obj).posY  = record[3];
                ((GameObject)obj).zoneId   = record[6];
                doorList.addElement(obj);
            }

            else if ((record[0] == 3) || (record[0] == 4) || (record[0] == 5) || (record[0] == 6) || (record[0] == 27) || (record[0] == 56)) {
                obj = new GameObject();
                ((GameObject)obj).dispatchLoad(record);
                coinList.addElement(obj);
            }
            else if ((record[0] == 7) || (record[0] == 8) || (record[0] == 9) || (record[0] == 11) || (record[0] == 17) || (record[0] == 18) || (record[0] == 22) || (record[0] == 23) || (record[0] == 24) || (record[0] == 25) || (record[0] == 28) || (record[0] == 29) || (record[0] == 32) || (record[0] == 33) || (record[0] == 34) || (record[0] == 35) || (record[0] == 45) || (record[0] == 46) || (record[0] == 47) || (record[0] == 48) || (record[0] == 39) || (record[0] == 49) || (record[0] == 53) || (record[0] == 54) || (record[0] == 26) || (record[0] == 57) || (record[0] == 58) || (record[0] == 59)) {

                obj = new GameObject();
                ((GameObject)obj).dispatchKind(record);
                pendingList.addElement(obj);
            }
            else if (record[0] == 16) {

                // Pixel positions snap to the 75-pixel grid with 15 pixels of slack, and the y
                // axis is shifted by two cells. For example, record[2] = 150 and record[3] = 300
                // give row 2 and col 2, and the object is placed back at posX 150, posY (2 + 2) *
                // 75 = 300.
                int col = (record[3] - 150 + 15) / 75;
                int row = (record[2] + 15) / 75;

                // Kind 16 records with record[10] equal to 5 go to decorList and never occupy a
                // cell of cellGrid.
                if (record[10] == 5) {

                    obj = new GameObject();
                    ((GameObject)obj).loadAll(record);
                    decorList.addElement(obj);
                }
                else {
                    // A later record for the same row and col replaces the earlier cell object.
                    cellGrid[row][col] = new GameObject();
                    cellGrid[row][col].loadAll(record);
                    cellGrid[row][col].posX = (row * 75);
                    cellGrid[row][col].posY = ((col + 2) * 75);
                    cellGrid[row][col].gridX = row;
                    cellGrid[row][col].gridY = col;
                }

            }
            else if (record[0] == 52) {
                mapWidth = record[4];
            }
            else if (record[0] == 55) {
                loadedCount = record[4];
            }
            else if (record[0] == 15) {
                evt = new GameObject(record[9], record[10], record[5], record[6], record[7], record[2], record[3]);
                ((GameObject)evt).loadAndStart(record);
                activeItems.addElement(evt);
            }
            else if (record[0] == 19) {
                evt = new GameObject(record[9],  record[10], record[5], record[6], record[7], record[2], record[3]);
                // Kind 19 objects are queued only when applyAction accepts the record.
                if (((GameObject)evt).applyAction(record)) {
                    enqueueCommand((GameObject)evt);
                }
            }
            else if (record[0] == 20) {
                addRecord(record[2], record[3], record[4], record[5], record[6], record[7]);
            }
            else if (record[0] == 21) {
                addSlot(record[2], record[3], record[4], record[5], record[6]);
            }
            else if (record[0] == 40) {
                evt = new GameObject(record[9], record[10], record[5], record[6], record[7], record[2], record[3]);
                ((GameObject)evt).setupMoving(record[0], record[8], record[9], record[10], record[11], record[12], record[13], record[14]);
                enqueueCommand((GameObject)evt);
            }
            else if (record[0] == 41) {
                evt = new GameObject(record[9], record[10], record[5], record[6], record[7], record[2], record[3]);
                ((GameObject)evt).setupMoving(record[0], record[8], record[9], record[10], record[11], record[12], record[13], record[14]);
                enqueueCommand((GameObject)evt);
            }
            else if (record[0] == 51) {
                evt = new GameObject(record[9], record[10], record[5], record[6], record[7], record[2], record[3]);
                ((GameObject)evt).setupSprite(record[0], record[8], record[9], record[10], record[11], record[12], record[13], record[14], record[15]);
                enqueueCommand((GameObject)evt);
            }
            else if (record[0] == 30) {
                // Values 0 to 2 of record[8] create an actor and 3 or 4 add a spawn entry. Any
                // other value adds nothing.
                if (record[8] == 1 || record[8] == 2 || record[8] == 0) {
                    short kindOfBullet = record[8];
                    GameObject actor = new GameObject(0, kindOfBullet, record[4], record[5], record[6], record[2], record[3]);
                    ((GameObject)actor).setScalePercent(record[9]);
                    addExtraActor(actor);
                }
                else if ((record[8] == 3) || (record[8] == 4))
                    addSpawn(record[2], record[3], record[8], record[9]);
            }
            else if (record[0] == 37) {

                int coords = record[4];
                // Only positive values are scaled by 1000, and zero and negative values pass
                // through unchanged. So 3 becomes 3000 while -1 stays -1.
                if (coords > 0) {
                    coords *= 1000;
                }
                int coords2 = record[5];
                if (coords2 > 0) {
                    coords2 *= 1000;
                }

                queueEvent(
                        coords,
                        coords2,
                        record[6]
                );
            }
            else if (record[0] == 38) {

                int coords = record[4];
                if (coords > 0) {
                    coords *= 1000;
                }
                int coords2 = record[5];
                if (coords2 > 0) {
                    coords2 *= 1000;
                }

                addEvent8(
                        coords,
                        coords2,
                        record[6],
                        record[7],
                        record[8],
                        record[9],
                        record[10],
                        record[11]
                );
            }
            else if (record[0] == 36) {

                // record[4] is multiplied by 1000 unconditionally, unlike the positive-only
                // scaling of kinds 37 and 38.
                roundTime = record[4] * 1000;
                bonusStep = record[5];
                bonusAmount = record[6];
                dropRate = record[7];
                minHealth = record[8];
                maxHealth = record[9];
                eventTimer = record[10];
                shieldTime = record[11];
                elapsedTicks = record[12];
                bossTime = record[13];
                bossStep = record[14];
                exitTime = record[15];
                bonusType = record[16];

                // Keeps the range ordered: minHealth 50 with maxHealth 30 leaves both at 50.
                if(maxHealth < minHealth){
                    maxHealth = minHealth;
                }
            }
            else if (record[0] == 42) {
                addSpawnEntry(record);
            }
            else if (record[0] == 43) {
                addSprite(record);
            }
        }
        // Runs once, after all records are in their lists.
        clearSortTablesA();
        clearSortTablesB();
    }

    public static void setSlotMode(int slot, int mode) {
        // Status is set to 2 whenever a mode is assigned. slot must be a valid index of both
        // arrays.
        slotStatus[slot] = 2;
        slotModes[slot] = mode;
    }

    /**
     * Returns the total of the frame times, not a count. Three frames of 100, 100 and 200 give
     * 400, and an animation with no frames gives 0.
     */
    public static int sumFrameCounts(int sheet, int anim) {
        int i = sheets[sheet].getFrameCount(anim);
        int j = 0;
        for (int k = 0; k < i; k++) {
            j += sheets[sheet].getFrameTime(anim, k);
        }

        return j;
    }

    public static void drawMenu()
    {
        if(difficulty2 == 1 || difficulty2 == 0) //intro + main menu
        {
            if (backgroundSprite != null) {
                backgroundSprite.draw();
            }

            drawSprite(4, 101);
            drawSprite(4, 121);
            // highlight receives true only for the cell matching menuChoice, so at most one of
            // these cells is highlighted.
            drawCell(GameCanvas.graphics, 4, 80, highlight(menuChoice == 80));
            drawCell(GameCanvas.graphics, 4, 81, highlight(menuChoice == 81));

            // The shared buffer is emptied first, so the label is rebuilt from scratch on each
            // call.
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(getString(113));
            textBuffer.append(": ");

            if (canPlay && isNewGame)
            {
                textBuffer.append(getString(33));
                textBuffer.append(" + ");
                textBuffer.append(getString(78));
            }
            else if (canPlay)
            {
                new StringBuffer().append("MAIN_TEXT_MUSIC").append(getString(33)).toString();
                textBuffer.append(getString(33));
            }
            else if (isNewGame)
            {
                new StringBuffer().append("MAIN_TEXT_SFX").append(getString(78)).toString();
                textBuffer.append(getString(78));
            }
            else
            {
                textBuffer.append(getString(35));
            }

            drawText(GameCanvas.graphics, textBuffer.toString(), 4, 87);
            // Cell 82 is highlighted only while adShown is set, matching updateMenu refusing it
            // otherwise.
            drawCell(GameCanvas.graphics, 4, 82, ((adShown) && highlight(menuChoice == 82)));

            drawFrame(4, 89);
            drawCell(GameCanvas.graphics, 4, 83, highlight(menuChoice == 83));
            drawFrame(4, 90);
            drawCell(GameCanvas.graphics, 4, 85, highlight(menuChoice == 85));

            drawFrame(4, 92);

            // Cell 86 is hidden during the intro.
            if (difficulty2 != 0) {
                drawCell(GameCanvas.graphics, 4, 86, highlight(menuChoice == 86));
            }
        }
        else if (difficulty2 == 2) {
            setSoftKeyLabels(getString(18, 0));
        }
        else if (difficulty2 == 3) {
            drawSprite(4, 97);
            drawFrame(4, 98);
            // Bit 0x200 of tickCount toggles every 512 counts, so frame 99 blinks on and off in
            // equal halves.
            if ((GameCanvas.tickCount & 0x200) != 0)
                drawFrame(4, 99);
        }
    }

    public static void handleAction(int action) {
        // 0 starts the current stage, 1 updates, 2 draws and 3 releases resources. Any other value
        // does nothing.
        if (action == 0) {
            startLevel(LayoutTables.stageLayouts[currentStage], currentStage);
        } else if (action == 1) {
            // Sound 54 plays on each update call only while the game is not paused, inGame2 is
            // false, buttonStage is not 4 and checkConnection(0) fails.
            if ((!isPaused()) && (!inGame2) && (buttonStage != 4) && (!checkConnection(0))) {
                playSound(54);
            }
            updateGame4();
        } else if (action == 2) {
            drawScene2();
        } else if (action == 3) {
            releaseResources();
        }
    }

    public static void updateModeSelect() {
        updateModeScreen();
        if (revealPhase == 0) {
            // items are revealed one by one, every 600 ms
            if (!isTutorial) {
                revealTimer += GameCanvas.deltaTime;
                // The loop catches up after a long frame. With revealTimer at 0 and deltaTime
                // 1300, two items are revealed and 100 ms carries over.
                while (revealTimer >= 600) {
                    revealTimer -= 600;
                    int index = nextHiddenItem();
                    // When no hidden item is left, the reveal ends even if time remains.
                    if (index < 0) {
                        finishReveal();
                        revealPhase = 1;
                        break;
                    }
                    itemHidden[index] = false;
                    int cell = getItemCell(index);
                    // Items without a cell are unhidden silently, with no effect or sound.
                    if (cell >= 0) {
                        int[] pos = getCellPosition(4, cell, false);
                        spawnRevealEffect(index, pos[0], pos[1]);
                        playSound(14);
                    }
                }
            } else {
                // Tutorial mode skips the reveal and goes straight to screen state 1.
                selectedButton = 0;
                setScreenState2(1);
                playSound(15);
            }
        } else if (!isIntroDone()) {
            updateEffects();
        } else if (!isTimerRunning()) {
            if (isTutorial) {
                menuChoice = 25;
                startShortTimer();
                playSound(15);
            } else {
                menuChoice = -1;
                menuChoice = findLastVisible(4, 21, 25);
                int mode = getModeForButton(menuChoice);
                // While the locked popup is shown, every choice except 25 is cancelled. Choosing
                // 25 closes the popup and proceeds with that choice.
                if (lockedPopup) {
                    showCellNotice(4, 36);
                    if (menuChoice != 25) {
                        menuChoice = -1;
                        if (GameCanvas.isPointerReleased()) {
                            lockedPopup = false;
                            mode = -1;
                        } else {
                            mode = -1;
                        }
                    } else {
                        lockedPopup = false;
                    }
                } else if (menuChoice == -1 && GameCanvas.isPointerReleased()) {
                    playSound(34);
                }
                // A locked mode opens the popup instead of starting the timer.
                if (mode >= 0 && GameCanvas.isPointerReleased() && !modeUnlocked[mode]) {
                    lockedPopup = true;
                    menuChoice = -1;
                    playSound(34);
                }
                if (menuChoice != -1 && GameCanvas.isPointerReleased()) {
                    playSound(15);
                    startShortTimer();
                }
            }
        } else {
            tickTimer();
            if (isTimerStopped()) {
                stopTimer();
                // Button ids map to modes out of order: 21 to 0, 22 to 2, 23 to 1 and 24 to 3.
                // Button 25 returns to screen state 1.
                switch (menuChoice) {
                    case 21:
                        selectedButton = 21;
                        selectedMode = 0;
                        setScreenState2(8);
                        break;
                    case 22:
                        selectedButton = 22;
                        selectedMode = 2;
                        setScreenState2(8);
                        break;
                    case 23:
                        selectedButton = 23;
                        selectedMode = 1;
                        setScreenState2(8);
                        break;
                    case 24:
                        selectedButton = 24;
                        selectedMode = 3;
                        setScreenState2(8);
                        break;
                    case 25:
                        selectedButton = 0;
                        setScreenState2(1);
                        break;
                    default:
                        break;
                }
                menuChoice = -1;
                refreshModeButtons();
            }
        }
        // Runs every frame, whatever branch was taken above.
        updateEffects();
    }

    public static void initStage(int stage) {
        // Stage 0 allows 120000, stages 1 and 2 allow 240000, and stages 3 to 10 allow 360000. Any
        // other stage keeps the previous levelTimeLimit.
        switch (stage) {
            case 0:
                levelTimeLimit = 120000;
                break;
            case 1:
                levelTimeLimit = 240000;
                break;
            case 2:
                levelTimeLimit = 240000;
                break;
            case 3:
                levelTimeLimit = 360000;
                break;
            case 4:
                levelTimeLimit = 360000;
                break;
            case 5:
                levelTimeLimit = 360000;
                break;
            case 6:
                levelTimeLimit = 360000;
                break;
            case 7:
                levelTimeLimit = 360000;
                break;
            case 8:
                levelTimeLimit = 360000;
                break;
            case 9:
                levelTimeLimit = 360000;
                break;
            case 10:
                levelTimeLimit = 360000;
                break;
            default:
                break;
        }
        resetLevelState();
        energy = 100;
        lives = 3;
        // stage must be a valid index into stageGoals.
        levelTarget = LayoutTables.stageGoals[stage];
        levelProgress = 0;
        inGame2 = false;
        levelOver = false;
        pairIndices = new int[2];
        int[] dims = {2, 2};
        // Same as new int[2][2].
        pairGrid = (int[][]) Array.newInstance(int.class, dims);
        // -1 marks both pair slots as empty.
        pairIndices[0] = -1;
        pairIndices[1] = -1;
        spawnDelay = 2000;
        spawnTimer = 0;
        comboCount = 0;
        bonusPoints = 0;
        stepDelay = 1000;
        overlaySprite = new Sprite2();
        overlaySprite.setSprite(sheets[79]);
        markerSprite = new Sprite2();
        markerSprite.setSprite(sheets[48]);
        markerSprite.setAnimation(43, 1);
        cursorSprite = new Sprite2();
        cursorSprite.setSprite(sheets[50]);
        cursorSprite.setAnimation(3, 1);
        // Parked one 75-pixel cell above and left of the origin until it is moved.
        cursorSprite.setPosition(-75, -75);
    }

    // true when the entry is active and its category matches one of the bits in the mask
    public static boolean matchesCategory(int entry, int mask) {
        // Only entries whose column 4 is 1 can match.
        if (flagTable[entry][4] == 1) {
            // Mask bits: 1 takes categories 0 and 1, 2 takes 4 and 5, 4 takes 6, 8 takes 10, 0x10
            // takes 11, and 0x20 takes 12. Mask 3 thus matches 0, 1, 4 and 5, and other categories
            // never match.
            if ((mask & 1) != 0 && (flagTable[entry][5] == 0 || flagTable[entry][5] == 1)) {
                return true;
            }
            if ((mask & 2) != 0 && (flagTable[entry][5] == 4 || flagTable[entry][5] == 5)) {
                return true;
            }
            if ((mask & 4) != 0 && flagTable[entry][5] == 6) {
                return true;
            }
            if ((mask & 8) != 0 && flagTable[entry][5] == 10) {
                return true;
            }
            if ((mask & 0x10) != 0 && flagTable[entry][5] == 11) {
                return true;
            }
            if ((mask & 0x20) != 0 && flagTable[entry][5] == 12) {
                return true;
            }
        }
        return false;
    }

    public static int ceilPlusHalf(double value) {
        // Adds 0.5 before the ceiling, so whole numbers go up by one: 2.0 gives 3, 2.4 gives 3,
        // 2.6 gives 4, and -0.7 gives 0. The int cast clamps values beyond the int range.
        return (int) Math.ceil(0.5 + value);
    }

    static int findEntry(int x, int y, int z, boolean flag) {
        // Forwards with -1, 0 and 0 for the remaining arguments of findEntryAt.
        return findEntryAt(x, y, z, flag, -1, 0, 0);
    }
}
