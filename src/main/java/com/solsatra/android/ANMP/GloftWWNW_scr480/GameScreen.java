package com.solsatra.android.ANMP.GloftWWNW_scr480;
import java.lang.reflect.Array;
import java.util.Vector;

public class GameScreen extends GameEngine
{
    public static int selectedItem;
    public static int scrollOffset;
    public static int[] menuItems;
    public static boolean[] achievementUnlocked;
    public static boolean[] achievementNew;
    public static boolean achievementNotify;
    public static boolean bonusMode;
    public static int recordWorld;
    public static int recordLevel;
    public static int[] menuValues;
    public static int bonusValue;
    public static int hintStep;
    public static int previousState;
    public static boolean hudVisible;
    public static boolean inputLocked;
    public static int textColor;
    public static int musicId;
    public static boolean replayMode;
    public static int failTimer;
    public static int resultStep;
    public static int resultTimer;
    public static int resultScore;
    public static int frameCounter;
    public static boolean soundEnabled;
    public static int volume;
    public static short[] layoutData;
    public static byte[] layoutFlags;
    public static int menuCursor;
    public static int menuCount;
    public static int cameraTargetX;
    public static int cameraStage;
    static AnimPlayer[] markerAnims;
    static AnimPlayer bonusEffect;
    /** Head of the flow and the segments trailing behind it */
    static Entity[] flowSegments;
    static int[] segmentValues;
    static Vector levelObjects;
    public static int baseSpeed;
    public static int flowSpeed;
    /** For each tile, the index of the pickup or obstacle lying on it, or -1 */
    public static int[] tileAttachments;
    public static int[] markerTargets;
    public static int effectTimer;
    public static int playState;
    public static int pendingEvent;
    public static boolean levelFinished;
    public static boolean pathConnected;
    public static int drainedSegments;
    public static int pickupsCollected;
    public static int elapsedTime;
    public static int scrollRemaining;
    public static int freezeTimer;
    public static int tutorialPage;
    /** First and last text id for each tutorial page */
    public static int[][] tutorialTextRanges;
    public static int tutorialText;
    public static int levelNumber;
    static int startTile;
    static int sourceIndex;
    static int endTile;
    static int currentDirection;
    static int startDirection;
    static int currentTile;
    static int headFrame;
    /** Progress of the flow through the current tile, wraps at 45 */
    static int tileProgress;
    static int startProgress;
    static int pathLength;
    static int[] path;
    static int[][] pathEntries;
    static int pathStep;
    static int pathScroll;
    static int tileCount;
    static Entity[] tiles;
    static Entity[] markerObjects;
    static AnimPlayer headAnim;
    static AnimPlayer headEffect;
    static Sprite[] sprites;
    public static boolean hudDirty;
    public static int levelScore;
    private static int introStep;
    public static int lives;
    public static boolean tutorialDisabled;
    public static boolean tutorialDone;
    public static int activeItem;
    private static int scrollSpeedY;
    private static int scrollSpeedX;
    public static int[] itemCounts;
    public static int selectedLevel;
    public static int[][] levelScores;
    public static int[][] levelTimes;
    public static boolean[][] levelCompleted;
    public static int selectedWorld;
    public static boolean restartMusic;
    /** Orbit chains: a chain runs a first orbit and later a second, smaller one */
    public static boolean[] chainActive;
    public static int[] chainFirstOrbit;
    public static int[] chainSecondOrbit;
    public static boolean[] orbitActive;
    public static int[] orbitRadiusX;
    public static int[] orbitRadiusY;
    public static int[] orbitRotation;
    public static int[] orbitX;
    public static int[] orbitY;
    public static int[] orbitCenterX;
    public static int[] orbitCenterY;
    public static int[] orbitStartAngle;
    public static int[] orbitSpeed;
    public static int[] orbitAngle;
    public static int[] orbitMaxAngle;
    public static int currentOption;
    public static int[] timeRecordCount;
    public static int[][] timeRecordTimes;
    public static int[][] timeRecordValues;
    public static int[][] timeRecordScores;
    public static int[] levelRecordCount;
    public static int[][] levelRecordValues;
    public static int[][] levelRecordBonus;
    public static int[][] levelRecordTimes;
    public static int[][] levelRecordScores;
    public static int[] scoreRecordCount;
    public static int[][] scoreRecordLevels;
    public static int[][] scoreRecordItems;
    public static int[][] scoreRecordTotals;
    public static int[] itemRecordCount;
    public static int[][] itemRecordValues;
    public static int[][] itemRecordScores;
    public static int newRecordElement;
    public static int newRecordRank;
    public static boolean pauseRequested;
    public static int textIndex;
    public static String errorMessage = "noerror";
    public static int selectedLayout = -1;
    public static int selectedElement = -1;
    public static int pressedElement = -1;
    public static int releasedElement = -1;
    public static int elementCount = 0;
    static byte[][] layoutBuffers = new byte[5][];
    static byte[][] resourceData;
    public static final int displayMode;
    public static int[] colorTable;
    public static int[] fontTable;
    static int fontHeight;
    public static int screenCenterX;
    public static int screenCenterY;
    public static int cameraX;
    public static int cameraY;
    public static int cameraMaxX;
    public static int cameraMaxY;
    private static int cameraSpeed;
    private static boolean cameraLocked;
    public static int[] soundIds;
    public static Vector tutorialEntries;
    public static int loadingStep;
    public static AnimPlayer cursorAnim;
    public static int dialogSelection;
    public static int pickupTotal;
    public static AnimPlayer pauseAnim;
    public static int cameraPointIndex;

    /** Starts the second orbit of a chain once the first has turned far enough, and ends the chain when done */
    public static void updateOrbitChain(int chain)
    {
        if (chainActive[chain])
        {
            int first = chainFirstOrbit[chain];
            // The second orbit is spawned once the first reaches 70, at 4/5 of its radii and
            // rotated 60 lower. Radii of 100 and 50 become 80 and 40.
            if (orbitAngle[first] >= 70 && chainSecondOrbit[chain] < 0)
            {
                int second = spawnOrbit(orbitRadiusX[first] * 4 / 5, orbitRadiusY[first] * 4 / 5, orbitRotation[first] - 60, orbitCenterX[first], orbitCenterY[first], orbitStartAngle[first], orbitMaxAngle[first], orbitSpeed[first]);
                if (second >= 0)
                {
                    int effect = createEffect(orbitX[second], orbitY[second], 2, false);
                    if (effect >= 0)
                    {
                        attachEffect(effect, second);
                        chainSecondOrbit[chain] = second;
                    }
                    else
                    {
                        stopOrbit(second);
                    }
                }
            }
            // Once a second orbit exists, the chain ends only when that orbit finishes. Without
            // one, it ends when the first orbit finishes.
            if (chainSecondOrbit[chain] >= 0)
            {
                if (isOrbitFinished(chainSecondOrbit[chain]))
                {
                    chainActive[chain] = false;
                    chainFirstOrbit[chain] = -1;
                    chainSecondOrbit[chain] = -1;
                }
            }
            else if (chainFirstOrbit[chain] >= 0 && isOrbitFinished(chainFirstOrbit[chain]))
            {
                chainActive[chain] = false;
                chainFirstOrbit[chain] = -1;
                chainSecondOrbit[chain] = -1;
            }
        }
    }

    public static void drawConfirmDialog()
    {
        GameEngine.setColor(-2013265920);
        GameEngine.fillRect(GameEngine.graphics, 0, 0, GameEngine.getScreenWidth(), GameEngine.getScreenHeight());
        drawSprite(14, 0);
        // Selection 1 or 2 highlights one button, and any other value highlights neither.
        drawCell(GameEngine.graphics, 14, 1, toElementState(dialogSelection == 1));
        drawCell(GameEngine.graphics, 14, 2, toElementState(dialogSelection == 2));
        drawFrame(14, 4);
        drawFrame(14, 3);
    }

    /** Advances the orbit angle and computes the rotated elliptic position */
    public static void updateOrbit(int orbit)
    {
        if (orbitActive[orbit])
        {
            int dt = GameEngine.frameTime;
            int[] angles = orbitAngle;
            int angle = angles[orbit];
            // The speed is in angle units per second, and integer division truncates the result.
            // With speed 20 and frameTime 40, 800 / 1000 = 0, so the orbit does not move that
            // frame.
            angles[orbit] = dt * orbitSpeed[orbit] / 1000 + angle;
            // A max angle of 0 or less leaves the orbit unbounded. isOrbitFinished is then never
            // true, and a chain waiting on it never ends.
            if (orbitMaxAngle[orbit] > 0 && orbitAngle[orbit] >= orbitMaxAngle[orbit])
            {
                orbitAngle[orbit] = orbitMaxAngle[orbit];
            }
            int current = orbitAngle[orbit] + orbitStartAngle[orbit];
            // The shift binds after the multiplication, so this is (radius * cos) << (14 -
            // fixedShift). The offset ends up in the same 14-bit fixed point that getOrbitHeading
            // shifts back out.
            int localX = orbitRadiusX[orbit] * GameEngine.cos(GameEngine.degreesToAngle(current % 360)) << 14 - MathUtil.fixedShift;
            int radiusY = orbitRadiusY[orbit];
            int localY = GameEngine.sin(GameEngine.degreesToAngle(current % 360)) * radiusY << 14 - MathUtil.fixedShift;
            // Rotates the elliptic offset by orbitRotation about the center. Each product is
            // shifted back by fixedShift to keep the scale.
            orbitX[orbit] = orbitCenterX[orbit] + (GameEngine.cos(orbitRotation[orbit]) * localX >> MathUtil.fixedShift) - (GameEngine.sin(orbitRotation[orbit]) * localY >> MathUtil.fixedShift);
            int[] ys = orbitY;
            int centerY = orbitCenterY[orbit];
            int rotatedY = (localX * GameEngine.sin(orbitRotation[orbit]) >> MathUtil.fixedShift) + centerY;
            ys[orbit] = (localY * GameEngine.cos(orbitRotation[orbit]) >> MathUtil.fixedShift) + rotatedY;
        }
    }

    /** Direction in degrees (0..359) from the orbit center to its current position */
    public static int getOrbitHeading(int orbit)
    {
        // The >> 14 drops the fixed-point fraction. Offsets under one whole unit count as zero.
        int dx = orbitX[orbit] - orbitCenterX[orbit] >> 14;
        int dy = orbitY[orbit] - orbitCenterY[orbit] >> 14;
        int heading;
        // Without this check, atan2 would get an undefined direction. A zero offset gives heading
        // 0.
        if (dx == 0 && dy == 0)
        {
            heading = 0;
        }
        else
        {
            // Adds 360 until the angle is non-negative, so the result stays in 0..359.
            for (heading = GameEngine.angleToDegrees(GameEngine.atan2(dx, dy)); heading < 0; heading += 360) {}
        }
        return heading;
    }

    /** Sorts the loaded level objects into start, end, markers and tiles; true when start and end both touch a tile */
    public static boolean setupLevel()
    {
        sourceIndex = -1;
        startTile = -1;
        endTile = -1;
        cameraY += 0;
        flowSegments = new Entity[4];
        segmentValues = new int[4];
        markerObjects = new Entity[2];
        markerAnims = new AnimPlayer[2];
        for (int i = 0; i < markerObjects.length; i++)
        {
            markerObjects[i] = new Entity();
            markerAnims[i] = new AnimPlayer();
            markerAnims[i].setSprite(sprites[48]);
            markerAnims[i].setAnim(44, 1);
        }
        Entity endObject = null;
        Entity startObject = null;
        int markerIndex = -1;
        int endIndex = -1;
        int startIndex = -1;
        int next;
        // Removing an object steps the index back by one before the shared increment, so the
        // object that slid into slot i is examined next. Only tiles remain in levelObjects.
        for (int i = 0; i < levelObjects.size(); i = next)
        {
            Entity object = (Entity) levelObjects.elementAt(i);
            // Type 13 is the start, 14 the end, 12 the marker and 15 is dropped. If several
            // objects share a type, the last one found wins.
            if (object.type == 13)
            {
                sourceIndex = i;
                object.setVisible(true);
                levelObjects.removeElementAt(i);
                startIndex = i;
                startObject = object;
                next = i - 1;
            }
            else if (object.type == 14)
            {
                levelObjects.removeElementAt(i);
                next = i - 1;
                endIndex = i;
                endObject = object;
            }
            else if (object.type == 12)
            {
                levelObjects.removeElementAt(i);
                markerObjects[0].copyFrom(object);
                markerObjects[1].copyFrom(object);
                markerObjects[0].initialize();
                markerObjects[1].initialize();
                next = i - 1;
                markerIndex = i;
            }
            else if (object.type == 15)
            {
                levelObjects.removeElementAt(i);
                next = i - 1;
            }
            else
            {
                next = i;
            }
            next++;
        }
        flowSegments[0] = startObject;
        if (startObject != null)
        {
            headFrame = startObject.frameId;
            startDirection = startObject.getDirection();
            currentDirection = startDirection;
        }
        tileCount = levelObjects.size();
        tiles = new Entity[tileCount];
        for (int i = 0; i < tileCount; i++)
        {
            tiles[i] = (Entity) levelObjects.elementAt(i);
            // A tile touching the start gets the flow half-way in, at 22 of 45. The else-if order
            // means one tile cannot also be taken as the end or the marker tile.
            if (startIndex != -1 && tiles[i].isLinkable() && startObject.touches(tiles[i]))
            {
                startProgress = 22;
                tileProgress = startProgress;
                startTile = i;
            }
            else if (endIndex != -1 && tiles[i].isLinkable() && endObject.touches(tiles[i]))
            {
                endTile = i;
            }
            else if (markerIndex != -1 && tiles[i].isLinkable() && markerObjects[0].touches(tiles[i]))
            {
                // markerTargets must already be allocated here; this method does not create it.
                markerTargets[0] = -1;
                markerTargets[1] = -1;
            }
        }
        currentTile = startTile;
        // Trailing segments copy the head's animation with the frame shifted by 8, and they read
        // flowSegments[0]. So the level needs a type 13 object.
        for (int i = 1; i < flowSegments.length; i++)
        {
            int animId = flowSegments[0].animId;
            int frameId = flowSegments[0].frameId + 8;
            flowSegments[i] = new Entity(15, -1, animId, frameId, -1);
            flowSegments[i].initialize();
            flowSegments[i].setVisible(false);
        }
        if (tiles != null)
        {
            int count = 0;
            for (int i = 0; i < tiles.length; i++)
            {
                if (tiles[i].type == 8)
                {
                    count++;
                }
            }
            pickupTotal = count;
        }
        // levelObjects is dropped, so running setup again needs the objects to be loaded again.
        levelObjects.removeAllElements();
        levelObjects = null;
        // The level is playable only if both the start and the end touch a linkable tile.
        return startTile != -1 && endTile != -1;
    }

    public static void loadTutorialRanges()
    {
        int[] dims = {5, 2};
        tutorialTextRanges = (int[][]) Array.newInstance(int.class, dims);
        int count = tutorialEntries != null ? tutorialEntries.size() : 0;
        // Only the first five entries are read. Each entry fills the row named by its own textPage
        // rather than by its position, and rows that no entry names stay at -1.
        for (int page = 0; page < 5; page++)
        {
            for (int i = 0; tutorialTextRanges[page] != null && i < tutorialTextRanges[page].length; i++)
            {
                tutorialTextRanges[page][i] = -1;
            }
            if (page < count)
            {
                Entity entry = (Entity) tutorialEntries.elementAt(page);
                int textPage = entry.textPage;
                if (textPage >= 0 && textPage < tutorialTextRanges.length)
                {
                    tutorialTextRanges[textPage][0] = entry.textStart;
                    tutorialTextRanges[textPage][1] = entry.textEnd;
                    // On the first level, until the tutorial is done, page 0 is cut down to the
                    // single text 3079.
                    if (!tutorialDone && levelNumber == 0 && textPage == 0)
                    {
                        tutorialTextRanges[textPage][0] = 3079;
                        tutorialTextRanges[textPage][1] = 3079;
                    }
                }
            }
        }
        if (tutorialEntries != null)
        {
            tutorialEntries.removeAllElements();
        }
        // The entries are cleared after being read and play starts in state 0, so calling this
        // again leaves every range at -1.
        setPlayState(0);
    }

    public static void stopOrbit(int orbit)
    {
        orbitActive[orbit] = false;
    }

    public static void computePath()
    {
        pathStep = 0;
        pathScroll = 0;
        pathLength = 0;
        // The path can visit each tile at most once, so tileCount bounds its length.
        path = new int[tileCount];
        int[] dims = {tileCount, 2};
        pathEntries = (int[][]) Array.newInstance(int.class, dims);
        pathLength = findPath(startTile, currentDirection, endTile, path, pathEntries);
        // Resets the speed that finishing a level multiplied by 4.
        flowSpeed = baseSpeed;
    }

    public static boolean isOrbitFinished(int orbit)
    {
        return orbitMaxAngle[orbit] > 0 && orbitAngle[orbit] >= orbitMaxAngle[orbit];
    }

    public static void linkTileObjects()
    {
        tileAttachments = new int[tileCount];
        for (int i = 0; i < tileAttachments.length; i++)
        {
            tileAttachments[i] = -1;
            if (tiles[i].isLinkable())
            {
                // Only linkable tiles get an attachment. The first active pickup or obstacle
                // touching the tile wins, and any later ones are ignored.
                for (int j = 0; j < tileAttachments.length; j++)
                {
                    if (i != j && tiles[j].active && (tiles[j].isPickup() || tiles[j].isObstacle()) && tiles[i].touches(tiles[j]))
                    {
                        tileAttachments[i] = j;
                        break;
                    }
                }
            }
        }
    }

    public static void setCurrentOption(int option)
    {
        currentOption = option;
    }

    /** Puts the flow back on its start tile and recomputes the path */
    public static void resetFlow()
    {
        if (flowSegments != null)
        {
            // The start tile may have been moved forward by a scroll checkpoint, so a reset
            // resumes there rather than at the level start.
            flowSegments[0].setPosition(tiles[startTile].x, tiles[startTile].y);
            int length = flowSegments.length;
            for (int i = 1; i < length; i++)
            {
                flowSegments[i].setVisible(false);
                flowSegments[i].frameId = headFrame;
            }
            flowSegments[0].frameId = headFrame;
            currentDirection = flowSegments[0].getDirection();
            currentTile = startTile;
            pathStep = 0;
            tileProgress = startProgress;
            handleFlowEvent(pendingEvent);
        }
        // The path is recomputed even when there are no segments, using the last known direction.
        pathLength = findPath(startTile, currentDirection, endTile, path, pathEntries);
    }

    public static void drawScoreRecords(int page)
    {
        for (int i = 0; i < scoreRecordCount[page]; i++)
        {
            drawText(GameEngine.graphics, Integer.toString(i + 1), 18, i + 43);
            drawText(GameEngine.graphics, Integer.toString(scoreRecordLevels[page][i]), 18, i + 50);
            drawText(GameEngine.graphics, Integer.toString(scoreRecordItems[page][i]), 18, i + 56);
            drawText(GameEngine.graphics, Integer.toString(scoreRecordTotals[page][i]), 18, i + 62);
        }
    }

    public static void updateGame()
    {
        if (isPauseMenuOpen())
        {
            updatePauseMenu();
        }
        else
        {
            if (pauseRequested)
            {
                // A pause request is ignored on the results screen in state 4. Key 24 opens the
                // pause menu in any state.
                if (playState != 4)
                {
                    openPauseMenu();
                    // The sound plays only if the menu actually opened.
                    if (isPauseMenuOpen())
                    {
                        playSound(15);
                    }
                }
            }
            else if (GameEngine.isKeyDown(24))
            {
                openPauseMenu();
                if (isPauseMenuOpen())
                {
                    playSound(15);
                }
            }
            if (isPauseMenuOpen())
            {
                onPaused();
            }
            else
            {
                switch (playState)
                {
                    case 0:
                        updateBackground();
                        updateFlow();
                        updateObjects();
                        break;
                    case 1:
                        updateBackground();
                        if (updateTutorial()) {}
                        break;
                    case 2:
                        updateBackground();
                        updatePlaying();
                        break;
                    case 3:
                        updateBackground();
                        updateFailed();
                        break;
                    case 4:
                        updateResults();
                        updateHud();
                        break;
                    case 5:
                        updateRoundIntro();
                        break;
                    case 6:
                        {
                            // A negative point index falls back to the first set of scroll
                            // targets.
                            if (cameraPointIndex < 0)
                            {
                                cameraPointIndex = 0;
                            }
                            int firstX = Config.scrollTargets[0][cameraPointIndex][0];
                            int secondX = Config.scrollTargets[1][cameraPointIndex][0];
                            int thirdX = Config.scrollTargets[2][cameraPointIndex][0];
                            int firstY = Config.scrollTargets[0][cameraPointIndex][1];
                            int secondY = Config.scrollTargets[1][cameraPointIndex][1];
                            int thirdY = Config.scrollTargets[2][cameraPointIndex][1];
                            // Camera stages 3, 2 and 1 each scroll to their own target. Any other
                            // stage ends the sequence by moving to state 8.
                            if (cameraStage == 3)
                            {
                                scrollTo(thirdX, thirdY, scrollSpeedX, scrollSpeedY);
                            }
                            else if (cameraStage == 2)
                            {
                                scrollTo(secondX, secondY, scrollSpeedX, scrollSpeedY);
                            }
                            else if (cameraStage == 1)
                            {
                                scrollTo(firstX, firstY, scrollSpeedX, scrollSpeedY);
                            }
                            else
                            {
                                setPlayState(8);
                            }
                            animateObject(15, 32);
                            animateObject(15, 33);
                            animateObject(15, 34);
                            break;
                        }
                    case 7:
                        if (GameEngine.isPointerReleased())
                        {
                            setPlayState(4);
                        }
                        break;
                    case 8:
                        updateInfoScreen();
                        handleInfoInput();
                        updateLayout(15);
                        break;
                    default:
                        break;
                }
                updateHud();
                // The flag is cleared even in replay mode, where no music is started. Bonus mode
                // uses track 1.
                if (restartMusic)
                {
                    restartMusic = false;
                    if (!replayMode)
                    {
                        if (bonusMode)
                        {
                            playMusic(1);
                        }
                        else
                        {
                            playMusic(0);
                        }
                    }
                }
            }
        }
    }

    public static void drawLevelRecords(int page)
    {
        for (int i = 0; i < levelRecordCount[page]; i++)
        {
            drawText(GameEngine.graphics, Integer.toString(i + 1), 18, i + 6);
            drawText(GameEngine.graphics, Integer.toString(levelRecordValues[page][i]), 18, i + 12);
            drawText(GameEngine.graphics, Integer.toString(levelRecordBonus[page][i]), 18, i + 31);
            drawText(GameEngine.graphics, formatTime(levelRecordTimes[page][i]), 18, i + 18);
            drawText(GameEngine.graphics, Integer.toString(levelRecordScores[page][i]), 18, i + 24);
        }
    }

    public static void drawItemRecords(int page)
    {
        for (int i = 0; i < itemRecordCount[page]; i++)
        {
            drawText(GameEngine.graphics, Integer.toString(i + 1), 18, i + 72);
            drawText(GameEngine.graphics, Integer.toString(itemRecordValues[page][i]), 18, i + 78);
            drawText(GameEngine.graphics, Integer.toString(itemRecordScores[page][i]), 18, i + 85);
        }
    }

    /** Shows the tutorial texts page by page; true when the text box reports -1 */
    public static boolean updateTutorial()
    {
        boolean finished;
        if (tutorialDisabled)
        {
            finished = false;
        }
        else
        {
            int boxElement;
            int boxLayout;
            // Texts 3074 to 3078 use the box of layout 13; all others use layout 6.
            if (tutorialText != 3074 && tutorialText != 3075 && tutorialText != 3076 && tutorialText != 3077 && tutorialText != 3078)
            {
                boxElement = 14;
                boxLayout = 6;
            }
            else
            {
                boxElement = 9;
                boxLayout = 13;
            }
            updateLayout(13);
            int result = updateTextBox(boxLayout, boxElement, boxElement);
            // A pointer release on element 18 of layout 6 does not advance the text.
            if (GameEngine.isKeyPressed(18) || GameEngine.isPointerReleased() && !isObjectOnScreen(6, 18))
            {
                playSound(15);
                int rangeStart;
                int rangeEnd;
                if (tutorialTextRanges != null && tutorialPage >= 0 && tutorialPage < tutorialTextRanges.length)
                {
                    rangeStart = tutorialTextRanges[tutorialPage][0];
                    rangeEnd = tutorialTextRanges[tutorialPage][1];
                }
                else
                {
                    rangeEnd = -1;
                    rangeStart = -1;
                }
                // Text 3080 also advances through layout 13 element 10, even though its box is
                // drawn from layout 6.
                if (tutorialText != 3074 && tutorialText != 3075 && tutorialText != 3076 && tutorialText != 3077 && tutorialText != 3078 && tutorialText != 3080)
                {
                    // The first press completes a text that is still being written; a second press
                    // moves on to the next id.
                    if (isTextComplete(6, 15, getString(tutorialText)))
                    {
                        resetText(6, 15, 0);
                        tutorialText++;
                        if (tutorialText < rangeStart)
                        {
                            tutorialText = rangeStart;
                        }
                        else if (tutorialText > rangeEnd || rangeStart == -1 || rangeEnd == -1)
                        {
                            // Past the end of the range, or with no range, pages 0, 1 and 4 return
                            // to play, and page 1 also resets the flow. Pages 2 and 3 stay in the
                            // tutorial state.
                            if (tutorialPage == 0)
                            {
                                setPlayState(2);
                            }
                            else if (tutorialPage == 1)
                            {
                                setPlayState(2);
                                resetFlow();
                            }
                            else if (tutorialPage == 4)
                            {
                                setPlayState(2);
                            }
                        }
                    }
                    else
                    {
                        completeText(6, 15);
                    }
                }
                else if (isTextComplete(13, 10, getString(tutorialText)))
                {
                    resetText(13, 10, 0);
                    tutorialText++;
                    if (tutorialText < rangeStart)
                    {
                        tutorialText = rangeStart;
                    }
                    else if (tutorialText > rangeEnd || rangeStart == -1 || rangeEnd == -1)
                    {
                        if (tutorialPage == 0)
                        {
                            setPlayState(2);
                        }
                        else if (tutorialPage == 1)
                        {
                            setPlayState(2);
                            resetFlow();
                        }
                        else if (tutorialPage == 4)
                        {
                            setPlayState(2);
                        }
                    }
                }
                else
                {
                    completeText(13, 10);
                }
            }
            // Returns false whenever the tutorial is disabled.
            finished = result == -1;
        }
        return finished;
    }

    /** Stores the result of a finished level: a record entry in bonus mode, otherwise level progress */
    public static void recordLevelResult()
    {
        if (bonusMode)
        {
            loadLayout(18);
            int rank = insertRecord(recordLevel, pickupsCollected, lives, elapsedTime, levelScore);
            newRecordRank = -1;
            newRecordElement = -1;
            // Only ranks 0 to 5 are highlighted. The highlight element is rank + 125 and takes
            // properties 2 and 3 from element 0.
            if (rank >= 0 && rank < 6)
            {
                newRecordRank = rank;
                newRecordElement = rank + 125;
                short property2 = getCell(18, 0, 2);
                short property3 = getCell(18, 0, 3);
                setElementProperty(18, newRecordElement, 2, property2);
                setElementProperty(18, newRecordElement, 3, property3);
                // These offsets match the rank, value, bonus, time and score columns of
                // drawLevelRecords, so the whole new row gets font 5.
                setElementFont(18, rank + 6, 5);
                setElementFont(18, rank + 12, 5);
                setElementFont(18, rank + 31, 5);
                setElementFont(18, rank + 18, 5);
                rank += 24;
                setElementFont(18, rank, 5);
            }
            saveRecords(recordWorld, recordLevel);
            saveProgress();
        }
        else if (!replayMode)
        {
            levelCompleted[selectedWorld][selectedLevel] = true;
            unlockNextLevel(true);
            if (!achievementUnlocked[3])
            {
                achievementUnlocked[3] = true;
                achievementNew[3] = true;
                saveProgress();
                achievementNotify = true;
            }
            saveProgress();
        }
    }

    public static void drawTimeRecords(int page)
    {
        for (int i = 0; i < timeRecordCount[page]; i++)
        {
            drawText(GameEngine.graphics, Integer.toString(i + 1), 18, i + 96);
            drawText(GameEngine.graphics, formatTime(timeRecordTimes[page][i]), 18, i + 110);
            drawText(GameEngine.graphics, Integer.toString(timeRecordValues[page][i]), 18, i + 118);
            drawText(GameEngine.graphics, Integer.toString(timeRecordScores[page][i]), 18, i + 103);
        }
    }

    public static void updatePlaying()
    {
        updateFlow();
        updateAnimations();
        updateObjects();
        updateTimers();
        checkCollisions();
        updateParticles();
    }

    public static void highlightTimeRecord(int page)
    {
        if (newRecordRank >= 0)
        {
            setElementText(18, newRecordRank + 96, Integer.toString(newRecordRank + 1));
            setElementValue(18, newRecordRank + 103, Integer.toString(timeRecordScores[page][newRecordRank]));
        }
    }

    /** Moves the flow along the path, handles what lies on each entered tile and the end of the path */
    public static void updateFlow()
    {
        // The per-frame step is at least 1, so the flow never stalls on short frames. For example,
        // frameTime 40 and flowSpeed 50 give 2000 / 1000 = 2.
        int step = GameEngine.frameTime * flowSpeed / 1000;
        if (step <= 0)
        {
            step = 1;
        }
        elapsedTime += GameEngine.frameTime;
        // While frozen, progress does not advance but the timer drains. Item 8 drains it 1.5 times
        // as fast, so frameTime 40 removes 60.
        if (freezeTimer > 0)
        {
            if (activeItem == 8)
            {
                freezeTimer -= GameEngine.frameTime * 3 / 2;
            }
            else
            {
                freezeTimer -= GameEngine.frameTime;
            }
        }
        else if (scrollRemaining == 0 && (playState == 2 || playState == 0))
        {
            tileProgress = step + tileProgress;
        }
        if (effectTimer > 0)
        {
            effectTimer -= GameEngine.frameTime;
            if (effectTimer <= 0) {}
        }
        // Uses > rather than >= and wraps with %, so 44 + 5 = 49 leaves 4 of progress on the next
        // tile. Only one tile is entered per frame, even when progress went past 90.
        if (tileProgress > 45)
        {
            tileProgress %= 45;
            if (playState == 0 && pathStep == 1)
            {
                setHint(0);
            }
            int event;
            if (pathStep < pathLength - 1)
            {
                pathStep++;
                // The first few steps reveal the trailing segments one by one as the flow leaves
                // the start.
                if (pathStep < 4)
                {
                    flowSegments[pathStep].setVisible(true);
                    flowSegments[pathStep - 1].setVisible(true);
                }
                int stepIndex = pathStep;
                int tile = path[stepIndex];
                currentDirection = normalizeDirection(tiles[tile].getExitDirection(currentDirection));
                currentTile = tile;
                if (tileAttachments != null)
                {
                    int attached = tileAttachments[tile];
                    if (attached != -1 && tiles[attached].active)
                    {
                        // Type 8 is a pickup that yields event 3, and type 9 yields event 2. Type
                        // 16 is a bonus worth 5000 points and only plays an effect. Other types
                        // yield no event.
                        switch (tiles[attached].type)
                        {
                            case 8:
                                headEffect.setAnim(43, 1);
                                tiles[attached].setVisible(false);
                                pickupsCollected++;
                                playSound(21);
                                event = 3;
                                break;
                            case 9:
                                playSound(40);
                                event = 2;
                                break;
                            case 10:
                                event = -1;
                                break;
                            case 16:
                                playSound(20);
                                tiles[attached].setVisible(false);
                                collectBonus(tiles[attached]);
                                addScore(5000);
                                bonusEffect.setAnim(3, 1);
                                bonusEffect.moveTo(tiles[attached].x, tiles[attached].y);
                                event = -1;
                                break;
                            default:
                                event = -1;
                                break;
                        }
                    }
                    else
                    {
                        event = -1;
                    }
                }
                else
                {
                    event = -1;
                }
                // Near the end of a connected path, event 1 overrides whatever the tile held. With
                // pathLength 10 this applies on steps 7 and 8.
                if (pathConnected && pathStep >= pathLength - 1 - 2)
                {
                    event = 1;
                }
                onTileEntered();
            }
            else
            {
                // Running out of path without a connection, or before the last step, costs a life
                // and returns at once, so the segments and camera are not moved this frame.
                if (!pathConnected || pathStep < pathLength - 1)
                {
                    playSound(40);
                    lives--;
                    setPlayState(3);
                    return;
                }
                // The level is finished exactly once, on the last step, because pathStep is
                // incremented below. Later tile wraps only drain segments at four times the base
                // speed.
                if (pathStep == pathLength - 1)
                {
                    levelFinished = true;
                    flowSpeed = baseSpeed * 4;
                    finishLevel();
                    recordLevelResult();
                    showResult(0);
                    playSound(13);
                }
                // Each further tile wrap hides one segment. Once all four are hidden the results
                // are prepared, and the next wrap moves to state 7.
                if (drainedSegments < 4)
                {
                    flowSegments[drainedSegments].setVisible(false);
                }
                else
                {
                    prepareResults();
                    setPlayState(7);
                }
                drainedSegments++;
                pathStep++;
                event = -1;
            }
            // Index of the first path tile kept in view. pathStep 6 gives 6 - 4 + 1 = 3.
            if (pathStep >= 4)
            {
                pathScroll = pathStep - 4 + 1;
            }
            else
            {
                pathScroll = 0;
            }
            pendingEvent = event;
            // handleFlowEvent receives 0 for "nothing", never -1.
            if (pendingEvent == -1 && event != 1)
            {
                pendingEvent = 0;
            }
            handleFlowEvent(pendingEvent);
        }
        if (pathStep < pathLength - 1)
        {
            // When the head's tile passes the scroll margin, a checkpoint is taken: the head frame
            // and the previous path tile become where resetFlow restarts. Then a scroll starts and
            // 2000 points are added.
            if (tiles[path[pathStep]].getRightEdge() > cameraX + Config.scrollMargin && scrollRemaining == 0)
            {
                headFrame = flowSegments[0].frameId;
                startTile = path[pathStep - 1];
                scrollRemaining = startScroll(Config.scrollMargin);
                addScore(2000);
            }
            else if (tiles[path[pathStep]].getRightEdge() < cameraX && scrollRemaining == 0) {}
        }
        int segmentStep = pathStep;
        // Segment i sits on the path tile pathStep - i, so the trail follows the head. Only the
        // head segment is flagged as being on the current tile.
        for (int i = 0; segmentStep >= 0 && i < 4; i++, segmentStep--)
        {
            if (flowSegments[i] != null && segmentStep < path.length)
            {
                flowSegments[i].moveAlong(tiles[path[segmentStep]], pathEntries[segmentStep][0], tileProgress, segmentStep == pathStep);
            }
        }
        updateCameraPosition();
        // The head animations are placed in screen coordinates, that is world position minus
        // camera.
        headEffect.moveTo(flowSegments[0].x - cameraX, flowSegments[0].y - cameraY);
        headAnim.moveTo(flowSegments[0].x - cameraX, flowSegments[0].y - cameraY);
    }

    public static void highlightScoreRecord(int page)
    {
        if (newRecordRank >= 0)
        {
            setElementText(18, newRecordRank + 43, Integer.toString(newRecordRank + 1));
            setElementValue(18, newRecordRank + 62, Integer.toString(scoreRecordTotals[page][newRecordRank]));
        }
    }

    public static void updateObjects()
    {
        if (tiles != null)
        {
            for (int i = 0; i < tiles.length; i++)
            {
                if (tiles[i] != null)
                {
                    tiles[i].update(GameEngine.frameTime);
                }
            }
        }
        // Every segment must be non-null here, which setupLevel ensures.
        for (int i = 0; i < flowSegments.length; i++)
        {
            flowSegments[i].update(GameEngine.frameTime);
        }
        // Markers are updated only after markerTargets exists, and their animations only until
        // they finish.
        if (markerTargets != null && markerObjects != null)
        {
            for (int i = 0; i < markerObjects.length; i++)
            {
                if (markerObjects[i] != null)
                {
                    markerObjects[i].update(GameEngine.frameTime);
                }
                if (!markerAnims[i].isFinished())
                {
                    markerAnims[i].update(GameEngine.frameTime);
                }
            }
        }
        if (headAnim != null)
        {
            headAnim.update(GameEngine.frameTime);
        }
        if (headEffect != null && !headEffect.isFinished())
        {
            headEffect.update(GameEngine.frameTime);
        }
        if (bonusEffect != null)
        {
            bonusEffect.update(GameEngine.frameTime);
        }
    }

    public static void highlightItemRecord(int page)
    {
        if (newRecordRank >= 0)
        {
            setElementText(18, newRecordRank + 72, Integer.toString(newRecordRank + 1));
            setElementValue(18, newRecordRank + 85, Integer.toString(itemRecordScores[page][newRecordRank]));
        }
    }
}
