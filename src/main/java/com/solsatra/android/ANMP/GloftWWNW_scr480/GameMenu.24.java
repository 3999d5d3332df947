package com.solsatra.android.ANMP.GloftWWNW_scr480;

import java.io.ByteArrayInputStream;
import java.util.Vector;

/**
 * All state is static, shared by every caller, and kept across screens until a clear or reset
 * method resets it.
 */
public class GameMenu extends GameCanvas {
    public static GameImage irisImage;
    public static AnimPlayer irisOutroAnim;
    public static int[] irisBuffer;
    public static int irisLeft;
    public static int irisTop;
    public static int irisRight;
    public static int irisBottom;
    public static boolean irisBufferDirty;
    public static int irisX;
    public static int irisY;
    public static int irisRadius;
    public static int irisSpeed;
    public static int levelCounter;
    public static int levelTimer;
    public static int[] levelItems;
    public static int levelItemCount;
    public static int[] markedIds;
    public static int markedCount;
    public static int[] levelSprites;
    public static int levelSpriteCount;
    public static int[] menuValues;
    public static int helpPage;
    public static String statusText;
    public static boolean[] itemAvailable;
    public static boolean[] itemDone;
    public static int listFilter;
    public static int listScroll;
    public static int[] levelExtraSprites;
    public static int levelExtraCount;
    public static int levelTitleId;
    public static boolean levelConfigured;
    public static int levelProgress;
    public static int levelStep;
    public static int levelPhase;
    public static boolean levelReady;
    public static int selectedItem;
    public static int subState;
    public static int previousSubState;
    public static short[][][] objectTemplates;
    public static short[][][] objectStates;
    public static int backgroundId;
    public static boolean hintVisible;
    public static int currentSound;
    static Vector objectList;
    public static int menuPhase;
    public static boolean pauseRequested;
    public static int pauseSelection;
    public static int pulseTimer;
    static int tickCount;
    static Entity[] entities;
    static SpriteSheet[] sprites;
    public static int resultPhase;
    public static int mapPhase;
    public static int[] effectX;
    public static int[] effectY;
    public static int[] effectType;
    public static int effectCount;
    public static int pendingLevel;
    public static int[][] levelStars;
    public static int loadPhase;
    public static int currentLevel;
    public static int introPhase;
    public static boolean listTouched;
    public static AnimPlayer[] markerAnims;
    public static AnimPlayer[] markerShadowAnims;
    public static int menuCursor;
    public static int[] menuItems;
    public static int shopPhase;
    public static int[] itemOffsets;
    public static boolean loading;
    public static boolean loadDone;
    public static int popupCount;
    public static boolean menuEnabled;
    public static SoundPlayer[] soundPlayers;
    public static ByteArrayInputStream[] soundStreams;
    public static byte[] soundTypes;
    public static int stepCount;
    public static AnimPlayer irisIntroAnim;
    public static String errorMessage = "noerror";
    public static boolean hasError = false;
    public static boolean errorReported = false;
    /**
     * All state ids start at -1 until the first state is set.
     */
    public static int gameState = -1;
    public static int previousGameState = -1;
    public static int nextGameState = -1;
    public static int pendingState = -1;
    public static boolean stateChanged = false;
    public static long startTime = 0L;
    public static long lastTime = 0L;
    public static long elapsedTime = 0L;
    /**
     * profileTimes and profileNames are parallel arrays of 20 entries that share indices.
     */
    public static long[] profileTimes = new long[20];
    public static int profileCount = 0;
    public static String[] profileNames = new String[20];
    public static GameImage[] cachedImages = new GameImage[4];
    public static int bonusCount;
    public static int FRAME_TIME_UNIT;
    public static int[] rectBuffer;
    public static int boxX;
    public static int boxY;
    public static int overlayState;
    public static int gamePhase;
    public static int scrollY;
    public static boolean listDirty;
    public static String[] textLines;
    public static int textScroll;
    public static int hoverItem;
    public static int pressedItem;
    public static int[] popupX;
    public static int[] popupY;
    public static int[] popupValue;
    public static byte[] recordData;
    public static byte[] recordBackup;
    static int[][] widgetData;
    public static byte boxShown;
    static byte subStateChanged;
    public static boolean keepPlayer;
    public static int characterSkin;
    public static boolean specialSkin;

    public static boolean isOnScreen(int x, int y) {
        int screenWidth = GameCanvas.getScreenWidth();
        int screenHeight = GameCanvas.getScreenHeight();
        // Both edges are inclusive, so a point exactly at the screen width or height counts as on
        // screen.
        return x >= 0 && x <= screenWidth && y >= 0 && y <= screenHeight;
    }

    public static int findLastVisible(int group, int first, int last) {
        // Scans downward, so the highest visible index wins. Returns -1 when neither painting mode
        // is active or nothing is visible.
        if ((!GameCanvas.isPaintingFull() && !GameCanvas.isPaintingClip() ? 0 : 1) != 0) {
            for (; last >= first; last--) {
                if (isObjectVisible(group, last)) {
                    return last;
                }
            }
        }
        last = -1;
        return last;
    }

    public static GameImage createCircleImage(int radius) {
        int width = radius * 2;
        int height = radius * 2;
        int[] pixels = new int[width * height];
        int radiusSquared = radius * radius;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int dx = col - radius;
                int dy = row - radius;
                if (dx * dx + dy * dy <= radiusSquared) {
                    // Inside pixels are 0x00FFFFFF, with a zero alpha byte. Outside pixels are
                    // 0xFF000000, opaque black.
                    pixels[row * width + col] = 16777215;
                } else {
                    pixels[row * width + col] = -16777216;
                }
            }
        }
        return GameImage.createRGBImage(pixels, width, height, true);
    }

    public static void resetObject(int group, int index) {
        // Copies entries from ([4] + 4) down to 0, so template entry 4 gives the count beyond a
        // five-entry header. For example, 13 restores entries 0 to 17. Entries past that prefix
        // keep their current values.
        for (int i = objectTemplates[group][index][4] + 5 - 1; i >= 0; i--) {
            objectStates[group][index][i] = objectTemplates[group][index][i];
        }
    }

    public static int getObjectX(int group, int index) {
        return objectStates[group][index][2];
    }

    public static void collectGarbage() {
        // Runs on every 500th frame, never on frame 0.
        if (GameCanvas.frameCounter > 0 && GameCanvas.frameCounter % 500 == 0) {
            System.gc();
        }
    }

    // Eases the entity a fifth of the way toward the target; true once it has arrived.
    public static boolean moveEntityTowards(int index, int targetX, int targetY) {
        // True only when both coordinates already matched the target on entry. The call that lands
        // on the target still returns false. A bad index or missing entity counts as arrived.
        boolean arrived;
        if (index >= 0 && index < entities.length && entities[index] != null) {
            if (entities[index].posX != targetX) {
                int distance = targetX - entities[index].posX;
                if (distance != 0) {
                    int sign = distance / Math.abs(distance);
                    int divisorMinusOne = 5 - 1;
                    // Rounds a fifth of the distance away from zero, so any nonzero distance moves
                    // at least one unit. A distance of 12 gives (12 + 4) / 5 = 3, and -3 gives (-3
                    // - 4) / 5 = -1.
                    int step = (distance + sign * 4) / 5;
                    if (step != 0) {
                        Entity entity = entities[index];
                        entity.posX = step + entity.posX;
                        arrived = false;
                    } else {
                        entities[index].posX = targetX;
                        arrived = true;
                    }
                } else {
                    arrived = true;
                }
            } else {
                arrived = true;
            }
            if (entities[index].posY != targetY) {
                int distance = targetY - entities[index].posY;
                if (distance != 0) {
                    int sign = distance / Math.abs(distance);
                    int divisorMinusOne = 5 - 1;
                    int step = (distance + sign * 4) / 5;
                    if (step != 0) {
                        Entity entity = entities[index];
                        entity.posY = step + entity.posY;
                        arrived = false;
                    } else {
                        entities[index].posY = targetY;
                    }
                }
            }
        } else {
            arrived = true;
        }
        return arrived;
    }

    public static int getObjectY(int group, int index) {
        return objectStates[group][index][3];
    }

    public static void drawNumber(int x, int y, int digit) {
        // Only digits 1 to 9 are drawn. Zero and anything else draw nothing.
        if (digit > 0 && digit <= 9 && sprites[35] != null) {
            // The scale cycles from 100 to 199 over each 1000 units of pulseTimer. At 500 it is
            // 500 * 100 / 1001 + 100 = 149.
            int scale = pulseTimer % 1000 * 100 / 1001 + 100;
            GameCanvas.beginEffect(13);
            GameCanvas.setEffectParam(13, 1, scale);
            sprites[35].paintFrame(GameCanvas.graphics, digit, x, y, 0);
            GameCanvas.endEffect(13);
        }
    }

    public static void drawObject(int group, int index) {
        paintObject(GameCanvas.graphics, group, index, false, false, 0, 0);
    }

    public static void addEffect(int x, int y, int type) {
        if (effectX == null) {
            effectX = new int[20];
            effectY = new int[20];
            effectType = new int[20];
            effectCount = 0;
        }
        // When full, all three arrays grow by 10 together and keep the same indices. For example,
        // 20 slots become 30.
        if (effectCount >= effectX.length) {
            int[] oldX = effectX;
            int[] oldY = effectY;
            int[] oldType = effectType;
            effectX = new int[oldX.length + 10];
            effectY = new int[oldX.length + 10];
            effectType = new int[oldX.length + 10];
            for (int i = 0; i < oldX.length; i++) {
                effectX[i] = oldX[i];
                effectY[i] = oldY[i];
                effectType[i] = oldType[i];
            }
            effectCount = oldX.length;
        }
        effectX[effectCount] = x;
        effectY[effectCount] = y;
        effectType[effectCount] = type;
        effectCount++;
    }

    public static boolean isPersistentSprite(int spriteId) {
        return isCoreSprite(spriteId) ? true : spriteId == 42 || spriteId == 45 || spriteId == 48 || spriteId == 50 || spriteId == 37 || spriteId == 12;
    }

    public static void resetSelection() {
        GameCanvas.resetKeys();
        hintVisible = false;
        resetMenu();
        selectedItem = -1;
        hoverItem = -1;
        pressedItem = -1;
        // pendingLevel is cleared only in state 8 while loadPhase is 0.
        if (gameState == 8 && loadPhase == 0) {
            pendingLevel = -1;
        }
    }

    public static void drawObjectLayer(int group, int index) {
        paintObjectLayer(GameCanvas.graphics, null, group, index, false, 0, 0);
    }

    public static void createMarker(int index, int x, int y) {
        if (markerAnims[index] == null) {
            markerAnims[index] = new AnimPlayer();
        }
        markerAnims[index].setSprite(sprites[48]);
        markerAnims[index].setAnim(65, 1);
        markerAnims[index].setPosition(x, y);
        if (markerShadowAnims[index] == null) {
            markerShadowAnims[index] = new AnimPlayer();
        }
        markerShadowAnims[index].setSprite(sprites[83]);
        markerShadowAnims[index].setAnim(0, 1);
        markerShadowAnims[index].setPosition(x, y);
    }

    public static boolean isCoreSprite(int spriteId) {
        return spriteId == 59 || spriteId == 44 || spriteId == 75 || spriteId == 31 || spriteId == 6 || spriteId == 4 || spriteId == 3 || spriteId == 34 || spriteId == 11
                || spriteId == 5 || spriteId == 82 || spriteId == 33;
    }

    public static void pauseGame() {
        GameCanvas.resetKeys();
        if (gameState == 9) {
            // Pausing happens only from the listed phases. An already paused game is left as is.
            if (!isPaused() && (gamePhase == 0 || gamePhase == 1 || gamePhase == 2 || gamePhase == 3 || gamePhase == 4 || gamePhase == 5 || gamePhase == 6 || gamePhase == 8
                    || gamePhase == 12 || gamePhase == 16 || gamePhase == 15)) {
                stopSounds();
                setPaused(true);
                showPauseMenu();
                // Darkens layer 0 over a fixed 630 by 390 area before the pause menu is painted on
                // top.
                fillAlphaRect(AnimPlayer.getLayer(0).getGraphics(), 0, 0, 630, 390, -738197504);
                paintPauseMenu(GameCanvas.graphics);
            }
        } else if (gameState == 11) {
            if (!isPaused() && (mapPhase == 0 || mapPhase == 1 || mapPhase == 6)) {
                setPaused(true);
                stopSounds();
            }
        } else if (gameState == 13) {
            if (!isPaused() && (shopPhase == 0 || shopPhase == 1 || shopPhase == 2 || shopPhase == 3 || shopPhase == 4 || shopPhase == 7)) {
                setPaused(true);
                stopSounds();
                showPauseScreen();
            }
        } else if (gameState == 12) {
            if (!isPaused() && (menuPhase == 0 || menuPhase == 1 || menuPhase == 2 || menuPhase == 3)) {
                setPaused(true);
                stopSounds();
                showPauseOverlay();
            }
        } else if (gameState == 10) {
            if (!isPaused() && (resultPhase == 0 || resultPhase == 3)) {
                setPaused(true);
                stopSounds();
                showPauseScreen();
            }
        } else if (gameState != 5 && gameState == 7 && introPhase != 3) {}
    }

    public static void incrementObjectCounter(int group, int index) {
        short[] state = objectStates[group][index];
        if (state[17] < 0) {
            state[17] = 0;
        }
        // A negative counter is first reset to 0, so the result is always at least 1.
        state[17]++;
    }

    public static void setLevelStars(int world, int level, int stars) {
        int maxStars = 3;
        // Stars only ever rise and are capped at 3. A stored 2 with stars 5 becomes 3, and a
        // stored 3 with stars 1 is unchanged. Out-of-range indices are ignored.
        if (world >= 0 && world < levelStars.length && level >= 0 && level < levelStars[world].length && stars > levelStars[world][level]) {
            levelStars[world][level] = stars <= 3 ? stars : maxStars;
        }
    }

    public static boolean isPreloadSprite(int spriteId) {
        if (GameData.preloadSprites != null) {
            for (int i = 0; i < GameData.preloadSprites.length; i++) {
                if (spriteId == GameData.preloadSprites[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    // Pack entry holding the skin-dependent variant of a sprite, or -1.
    public static int getSpritePackIndex(int spriteId) {
        int packIndex;
        // For sprite 41 every skin yields an entry of 0 or more, which loadSprites relies on when
        // reading pack "/9".
        if (spriteId == 41) {
            switch (characterSkin) {
                case 1:
                    packIndex = 1;
                    break;
                case 2:
                    packIndex = 2;
                    break;
                case 3:
                    packIndex = 3;
                    break;
                case 4:
                    packIndex = 4;
                    break;
                case 5:
                    packIndex = 0;
                    break;
                default:
                    packIndex = characterSkin == 0 && specialSkin ? 12 : 11;
                    break;
            }
        } else {
            // For sprite 84 only skins 1 to 5, and skin 0 with specialSkin, have an entry.
            // Anything else gives -1.
            if (spriteId == 84) {
                switch (characterSkin) {
                    case 0:
                        if (characterSkin == 0 && specialSkin) {
                            return 13;
                        }
                        break;
                    case 1:
                        return 6;
                    case 2:
                        return 8;
                    case 3:
                        return 9;
                    case 4:
                        return 10;
                    case 5:
                        return 5;
                    default:
                        break;
                }
            }
            packIndex = -1;
        }
        return packIndex;
    }

    public static void updateIrisIntro() {
        // Anim and sprite are read before update so the resting offsets come from the animation
        // that just finished.
        int anim = irisIntroAnim.getAnim();
        SpriteSheet sprite = irisIntroAnim.getSprite();
        irisIntroAnim.update(GameCanvas.frameTime);
        if (irisIntroAnim.isFinished()) {
            irisSpeed = 75;
            setIrisState(1);
            // The last frame's offsets become the iris center that later states keep.
            setIrisX(sprite.getFrameOffsetX(anim, sprite.getFrameCount(anim) - 1));
            setIrisY(sprite.getFrameOffsetY(anim, sprite.getFrameCount(anim) - 1));
            updateIrisBounds(irisX, irisY, irisRadius);
        } else {
            int frame = irisIntroAnim.getFrame();
            setIrisX(irisIntroAnim.getSprite().getFrameOffsetX(anim, frame));
            setIrisY(irisIntroAnim.getSprite().getFrameOffsetY(anim, frame));
            updateIrisBounds(irisX, irisY, irisRadius);
        }
    }

    public static void animateObject(int group, int index) {
        if (index < objectStates[group].length) {
            short[] state = objectStates[group][index];
            if (state[0] == 1) {
                short anim = state[6];
                short frame = state[7];
                if (anim >= 0) {
                    short spriteIndex = state[5];
                    SpriteSheet sprite = sprites[spriteIndex];
                    if (sprite != null) {
                        int time = state[10] + GameCanvas.frameTime;
                        int frameCount = sprite.getFrameCount(anim);
                        // Frame times here are scaled by FRAME_TIME_UNIT. At most one frame is
                        // advanced per call, and the leftover time is dropped rather than carried
                        // over. The frame index wraps at the frame count.
                        if (time >= sprite.getFrameTime(anim, frame) * FRAME_TIME_UNIT) {
                            state[7] = (short) ((frame + 1) % frameCount);
                            time = 0;
                        }
                        state[10] = (short) time;
                    }
                }
            }
        }
    }

    public static void addPopup(int x, int y, int value) {
        // At most 10 popups are kept. Extra calls are dropped.
        if (popupCount < 10) {
            popupX[popupCount] = x;
            popupY[popupCount] = y;
            popupValue[popupCount] = value;
            popupCount++;
        }
    }

    public static void updateIrisOutro() {
        // State 3 is reached only once the outro animation has finished and all four screen
        // corners lie inside the circle. Until then the radius keeps growing.
        boolean coversScreen = irisCoversScreen();
        if (irisOutroAnim.isFinished() && coversScreen) {
            irisSpeed = 75;
            setIrisState(3);
        } else if (irisOutroAnim.isFinished()) {
            // Grows the radius with the speed from before this frame's acceleration. Speed 75 and
            // frameTime 40 add 3000 / 1000 = 3, then the speed rises by 40 * 9000 / 1000 = 360.
            int radius = irisRadius + irisSpeed * GameCanvas.frameTime / 1000;
            irisSpeed += GameCanvas.frameTime * 9000 / 1000;
            setIrisRadius(radius);
        } else {
            int offsetY = irisOutroAnim.getSprite().getFrameOffsetY(irisOutroAnim.getAnim(), irisOutroAnim.getFrame());
            irisOutroAnim.update(GameCanvas.frameTime);
            int frameCount = sprites[41].getFrameCount(2);
            // For the first N frames, where N is the frame count of animation 2 of sprite 41, the
            // iris follows the frame's Y offset plus 30. After that it only widens.
            if (!irisOutroAnim.isFinished() && irisOutroAnim.getFrame() < frameCount) {
                offsetY += 30;
                setIrisY(offsetY);
            } else {
                int radius = irisRadius + irisSpeed * GameCanvas.frameTime / 1000;
                irisSpeed += GameCanvas.frameTime * 9000 / 1000;
                setIrisRadius(radius);
            }
        }
        updateIrisBounds(irisX, irisY, irisRadius);
    }

    static void setWidgetPosition(int index, int offsetX, int offsetY) {
        if (index >= 0 && index < widgetData.length) {
            // Entries 7 and 8 hold the base position. Entries 0 and 1 are rebuilt from them, so
            // offsets never accumulate.
            widgetData[index][0] = widgetData[index][7] + offsetX;
            widgetData[index][1] = widgetData[index][8] + offsetY;
        }
    }

    public static boolean isSkinSprite(int spriteId) {
        return spriteId == 41 || spriteId == 84;
    }

    public static boolean isObjectVisible(int group, int index) {
        getObjectBounds(rectBuffer, group, index, false);
        short spriteIndex = objectStates[group][index][5];
        short frame = objectStates[group][index][7];
        return GameCanvas.isRectVisible(rectBuffer[0] - 0, rectBuffer[1], rectBuffer[2] - rectBuffer[0] - 0, rectBuffer[3] - rectBuffer[1]);
    }

    public static int getVisibleEdges(int group, int index) {
        int[][] edges = getObjectEdges(group, index, false);
        int length = edges.length;
        int result = 0;
        for (int i = 0; i < length; i++) {
            int[] edge = edges[i];
            if (GameCanvas.isRectVisible(edge[0], edge[1], edge[2] - edge[0], edge[3] - edge[1])) {
                // A later visible edge overwrites an earlier one, so the result is one value, not
                // a combination. It is 0 when no edge is visible.
                switch (i) {
                    case 0:
                        result = 2;
                        break;
                    case 1:
                        result = 8;
                        break;
                    case 2:
                        result = 1;
                        break;
                    case 3:
                        result = 4;
                        break;
                    default:
                        break;
                }
            }
        }
        return result;
    }

    // Counts frames back from the end of the animation until the given time is used up.
    public static int getFrameFromEnd(int time, int spriteIndex, int anim) {
        // Uses raw frame times, unscaled, unlike animateObject. With times 2, 3, 4 and time 5, the
        // last frame leaves 1, the middle one leaves -2, so frame 1 is returned. A time longer
        // than the whole animation returns the last frame.
        int frameCount = sprites[spriteIndex].getFrameCount(anim);
        int frame;
        for (frame = frameCount - 1; frame >= 0; frame--) {
            time -= sprites[spriteIndex].getFrameTime(anim, frame);
            if (time <= 0) {
                return frame;
            }
        }
        frame = frameCount - 1;
        return frame;
    }

    public static boolean irisCoversScreen() {
        // The disc is convex, so having all four corners inside means the whole screen rectangle
        // is inside.
        return isInsideCircle(0, 0, irisX, irisY, irisRadius) && isInsideCircle(0, GameCanvas.getScreenHeight(), irisX, irisY, irisRadius) && isInsideCircle(GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), irisX, irisY, irisRadius) && isInsideCircle(GameCanvas.getScreenWidth(), 0, irisX, irisY, irisRadius);
    }

    public static boolean isMarked(int id) {
        // markedIds stays null until the first addMarked. The count check keeps this loop from
        // touching it.
        if (markedCount > 0) {
            for (int i = 0; i < markedCount; i++) {
                if (id == markedIds[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void createIrisBuffer() {
        // One int per screen pixel, so a 480 by 320 screen needs 153,600 entries.
        irisBuffer = new int[GameCanvas.getScreenWidth() * GameCanvas.getScreenHeight()];
        irisBufferDirty = true;
    }

    public static void addMarked(int id) {
        if (markedIds == null) {
            markedIds = new int[20];
            markedCount = 0;
        }
        // When full, the array grows by 20 and the old ids are copied. Duplicate ids are not
        // filtered.
        if (markedCount >= markedIds.length) {
            int[] oldIds = markedIds;
            markedIds = new int[markedIds.length + 20];
            for (int i = 0; i < oldIds.length; i++) {
                markedIds[i] = oldIds[i];
            }
            markedCount = oldIds.length;
        }
        markedIds[markedCount++] = id;
    }

    // A loop count of 15 means loop forever.
    public static void playSound(int soundId, int streamIndex, int loops) {
        try {
            // keepPlayer is a one-shot flag. When set, an existing player for soundId is reused
            // and the flag cleared. Otherwise any existing player is stopped and replaced.
            if (soundPlayers[soundId] != null && !keepPlayer) {
                stopSound(soundId);
            }
            if (keepPlayer) {
                keepPlayer = false;
                if (soundPlayers[soundId] == null) {
                    soundStreams[streamIndex].reset();
                    soundPlayers[soundId] = SoundManager.createPlayer(soundStreams[streamIndex], GameCanvas.getMimeType(soundTypes[streamIndex]));
                }
            } else {
                // The stream is rewound before each new player so playback starts from the
                // beginning.
                soundStreams[streamIndex].reset();
                soundPlayers[soundId] = SoundManager.createPlayer(soundStreams[streamIndex], GameCanvas.getMimeType(soundTypes[streamIndex]));
            }
            if (loops == 15) {
                soundPlayers[soundId].setLoopCount(-1);
            } else {
                soundPlayers[soundId].setLoopCount(loops);
            }
            soundPlayers[soundId].start();
        } catch (Exception ex) {}
    }

    public static boolean isObjectOnScreen(int group, int index) {
        boolean visible;
        // Reports false whenever neither full nor clip painting is active, without measuring
        // bounds.
        if ((!GameCanvas.isPaintingFull() && !GameCanvas.isPaintingClip() ? 0 : 1) == 0) {
            visible = false;
        } else {
            getObjectBounds(rectBuffer, group, index, false);
            visible = GameCanvas.isRectVisible(rectBuffer[0], rectBuffer[1], rectBuffer[2] - rectBuffer[0], rectBuffer[3] - rectBuffer[1]);
        }
        return visible;
    }

    public static void releaseIrisBuffer() {
        irisBuffer = null;
    }

    public static boolean isRestricted(int id) {
        return false;
    }

    public static boolean isObjectBoundsVisible(int group, int index) {
        boolean visible;
        if ((!GameCanvas.isPaintingFull() && !GameCanvas.isPaintingClip() ? 0 : 1) == 0) {
            visible = false;
        } else {
            getObjectRect(rectBuffer, group, index);
            visible = GameCanvas.isRectVisible(rectBuffer[0], rectBuffer[1], rectBuffer[2] - rectBuffer[0], rectBuffer[3] - rectBuffer[1]);
        }
        return visible;
    }

    // Blacks out everything outside the iris square, then draws the circle mask over it.
    public static void drawIris() {
        // Nothing is drawn while irisBuffer is null, that is before createIrisBuffer or after
        // releaseIrisBuffer.
        if (irisBuffer != null) {
            GameCanvas.setColor(0);
            if (irisLeft > 0) {
                GameCanvas.fillRect(0, 0, irisLeft, GameCanvas.getScreenHeight());
            }
            if (irisRight < GameCanvas.getScreenWidth()) {
                GameCanvas.fillRect(irisRight, 0, GameCanvas.getScreenWidth() - irisRight, GameCanvas.getScreenHeight());
            }
            if (irisTop > 0) {
                // The top and bottom strips span only irisLeft to irisRight so they do not
                // overdraw the side strips.
                GameCanvas.fillRect(irisLeft, 0, irisRight - irisLeft, irisTop);
            }
            if (irisBottom < GameCanvas.getScreenHeight()) {
                GameCanvas.fillRect(irisLeft, irisBottom, irisRight - irisLeft, GameCanvas.getScreenHeight() - irisBottom);
            }
            if (irisRadius * 2 < GameCanvas.getScreenWidth()) {
                int diameter = irisRadius * 2;
            } else {
                GameCanvas.getScreenWidth();
            }
            if (irisRadius * 2 < GameCanvas.getScreenHeight()) {
                int diameter = irisRadius * 2;
            } else {
                GameCanvas.getScreenHeight();
            }
            if (irisImage != null) {
                GameCanvas.graphics.drawImage(irisImage, irisLeft, irisTop, 0);
            }
        }
    }

    public static void setBoxPosition(int x, int y) {
        boxX = x;
        boxY = y;
        updateCursorBox();
        if (gameState == 9 && boxShown == 0) {
            boxShown = 1;
        }
    }

    public static void loadSprites() {
        int[] preload = GameData.preloadSprites;
        int missing;
        check: {
            if (preload != null) {
                for (int i = 0; i < preload.length; i++) {
                    if (sprites[preload[i]] == null) {
                        missing = 1;
                        break check;
                    }
                }
            }
            missing = 0;
        }
        // Pack "/1" is opened only when at least one preload sprite is missing. Sheets already
        // loaded are kept.
        if (missing != 0) {
            GameCanvas.openPack("/1");
            for (int i = 0; i < preload.length; i++) {
                if (sprites[preload[i]] == null && (preload[i] != 41 || characterSkin == 0 || characterSkin != 0 || !specialSkin || characterSkin < 0 || getSpritePackIndex(preload[i]) < 0)) {
                    sprites[preload[i]] = new SpriteSheet();
                    byte[] data = GameCanvas.readPackData(preload[i]);
                    sprites[preload[i]].load(data, 0);
                    sprites[preload[i]].buildCache(0);
                }
            }
            GameCanvas.closePack();
        }
        // Sprite 41 is reloaded from pack "/9" on every call, whatever the preload step did. A
        // skin change therefore shows at the next loadSprites.
        if (sprites[41] == null) {
            sprites[41] = new SpriteSheet();
        }
        GameCanvas.openPack("/9");
        byte[] data = GameCanvas.readPackData(getSpritePackIndex(41));
        sprites[41].load(data, 0);
        if ((!containsId(41, levelSprites) && !isPersistentSprite(41) ? 0 : 1) == 0 && isGameplayState(pendingState)) {
            buildSpriteCache(sprites[41]);
        } else {
            sprites[41].buildCache(0);
        }
        GameCanvas.closePack();
    }

    public static void setBackgroundId(int id) {
        backgroundId = id;
    }

    public static boolean isInBox(int x, int y) {
        return x >= boxX && x <= boxX + GameData.boxWidth && y >= boxY && y <= boxY + GameData.boxHeight;
    }

    public static final int getObjectFrameWidth(int group, int index) {
        short spriteIndex = getObjectValue(group, index, 5);
        short frame = getObjectValue(group, index, 7);
        return sprites[spriteIndex].getFrameWidth(frame);
    }

    public static void setupLevel() {
        bonusCount = 0;
        switch (currentLevel) {
            case 1:
                levelSprites = new int[]{34, 5, 14, 35, 37, 42, 45, 75, 48, 72, 32};
                levelTitleId = 82;
                levelConfigured = true;
                break;
            case 2:
                levelSprites = new int[]{34, 5, 14, 35, 37, 42, 45, 75, 48, 72, 32};
                levelTitleId = 344;
                levelConfigured = true;
                break;
            case 3:
                levelSprites = new int[]{34, 5, 14, 35, 37, 42, 45, 75, 48, 72, 32};
                levelTitleId = 345;
                levelConfigured = true;
                break;
            case 4:
                levelSprites = new int[]{34, 5, 14, 7, 35, 37, 42, 45, 75, 48, 72, 29};
                levelTitleId = 84;
                levelConfigured = true;
                break;
            case 5:
                levelSprites = new int[]{34, 5, 14, 35, 37, 42, 45, 75, 48, 72, 85, 29};
                levelTitleId = 346;
                levelConfigured = true;
                break;
            case 6:
                levelSprites = new int[]{34, 5, 14, 35, 37, 42, 45, 75, 48, 72, 85, 29};
                levelTitleId = 347;
                levelConfigured = true;
                break;
            case 7:
                levelSprites = new int[]{34, 5, 14, 7, 35, 37, 42, 45, 75, 74, 48, 72, 85, 74};
                levelTitleId = 85;
                levelConfigured = true;
                break;
            case 8:
                levelSprites = new int[]{34, 5, 14, 35, 37, 42, 45, 75, 48, 72, 85, 74};
                levelTitleId = 348;
                levelConfigured = true;
                break;
            case 9:
                levelSprites = new int[]{34, 5, 14, 35, 37, 42, 45, 75, 48, 72, 85, 74};
                levelTitleId = 349;
                levelConfigured = true;
                break;
            case 10:
                levelSprites = new int[]{34, 5, 14, 35, 37, 42, 45, 75, 48, 72, 85, 73};
                // Only level 10 sets levelExtraSprites. Other levels leave the previous value,
                // which clearLevel resets to null.
                levelExtraSprites = new int[]{262, 264, 263, 190, 265, 267, 266, 191};
                levelTitleId = 245;
                levelConfigured = true;
                break;
            default:
                // An unknown level gets its own sprite list but the same title id as level 1.
                levelSprites = new int[]{34, 5, 14, 32, 35, 37, 42, 45, 75, 48, 72};
                levelTitleId = 82;
                levelConfigured = true;
                break;
        }
    }

    public static void setSubState(int state) {
        previousSubState = subState;
        subState = state;
        if (subState == 3) {
            refreshView();
        } else if (subState == 4) {
            helpPage = 0;
        } else if (subState == 2) {
            refreshList();
            // Only the list in state 2 clears listTouched. State 8 leaves it as it was.
            listTouched = false;
            listScroll = 0;
            // Shows only open items when any exist, otherwise falls back to all available items.
            if (hasOpenItems()) {
                listFilter = 0;
            } else {
                listFilter = 1;
            }
        } else if (subState == 8) {
            refreshList();
            listScroll = 0;
            if (hasOpenExtras()) {
                listFilter = 0;
            } else {
                listFilter = 1;
            }
        } else if (subState == 5) {
            startTransition(4, 107, 16, -350);
        }
        // Set on every call, even when the new state equals the old one.
        subStateChanged = 1;
    }

    public static final int getObjectFrameHeight(int group, int index) {
        short spriteIndex = getObjectValue(group, index, 5);
        short frame = getObjectValue(group, index, 7);
        return sprites[spriteIndex].getFrameHeight(frame);
    }

    public static void clearLevel() {
        levelSprites = null;
        levelSpriteCount = 0;
        levelExtraSprites = null;
        levelExtraCount = 0;
        levelConfigured = false;
        levelProgress = 0;
        levelStep = 0;
        levelPhase = 0;
        levelReady = false;
        levelItems = null;
        levelItemCount = 0;
        clearLevelObjects();
        levelCounter = 0;
        levelTimer = 0;
    }

    public static boolean isItemListed(int index) {
        // Filter 0 lists available items not yet done. Any other filter lists every available
        // item. The index must be valid for both arrays.
        return listFilter == 0 ? itemAvailable[index] && !itemDone[index] : itemAvailable[index];
    }
}
