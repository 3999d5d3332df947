package com.solsatra.android.ANMP.GloftWWNW_scr480;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

/**
 * Canvas base that drives the game. It runs the frame loop on its own thread or through display
 * callbacks, turns key and pointer callbacks into per-frame state, and provides drawing effects, a
 * resource pack reader with LZMA, string tables and record storage. Subclasses implement
 * update.
 */
public abstract class GameCanvas extends GameView2 implements Runnable
{
    public static final boolean bUseOldStripFlagUnused = false;

    /**
     * As a false constant it keeps drawFrame on the branch that draws straight onto the frame's
     * canvas, and it lets beginEffect clear the exclusive effect group.
     */
    static final boolean bUseOldStrip = false;
    static final boolean effectsEnabled = GameConfig.alphaEffectEnabled || GameConfig.scaleEffectEnabled;

    // Scene state
    static boolean                 paused;
    /**
     * Below 0 the run loop stops and the app exits. The constructor sets -1, startGame starts the
     * game only while it is negative and sets 0, and an exception from update sets -1 again.
     */
    static int                     state;
    static boolean                 frameDone;
    /**
     * Incremented once per frame that actually runs update.
     */
    static int                     frameCount;
    /**
     * Running total of frameTime in milliseconds, added to only when timeBasedUpdate is on.
     */
    static int                     frameCounter;
    /**
     * Milliseconds between the starts of the last two frames, clamped to 0..1000 by drawFrame.
     */
    static int                     frameTime;
    /**
     * While positive, every frame clears all key state before update, so input is ignored. With
     * timeBasedUpdate it counts down by frameTime, but Integer.MAX_VALUE is never counted down and
     * so blocks input until it is changed.
     */
    static int                     timerRemaining;
    static GameCanvas              instance;
    static GameActivity            midlet;
    /**
     * Points at the canvas passed to drawFrame while update runs. The helpers without a Graphics
     * parameter, such as setColor and fillRect, draw on it.
     */
    public static Graphics         graphics         = null;
    private static Graphics        graphicsB        = null;
    private static Graphics        currentGraphics  = null;

    // Screen dimensions (config-driven)
    static int   viewportW        = GameConfig.screenWidth;
    static int   viewportH        = GameConfig.screenHeight;

    // Key bits published for the current frame
    static int                     keyBits;
    /**
     * Bits of keys released since the previous frame; isFlagSet reads it.
     */
    static int                     keyBitsPrev;
    /**
     * Bits of keys that were down when the frame started; isKeyHeld reads it.
     */
    static int                     keyBitsPrev2;

    // Key bits accumulated by the key callbacks, consumed at frame start
    private static int             pendingOn;
    private static int             pendingOff;
    private static int             pendingSet;

    // Multi-touch pointer state
    private static int[]           pointerPrevXs;
    private static int[]           pointerPrevYs;
    private static int[]           pointerXs;
    private static int[]           pointerYs;
    private static int[]           lastPointerXs;
    private static int[]           lastPointerYs;
    /**
     * Per-pointer state when more than one pointer is configured; the values have the same meaning
     * as trackState.
     */
    private static int[]           pointerStates;
    /**
     * Slot written by the next pointer callback. Pointer_SetCurrentPointer changes it only when
     * multi-touch is on, so with one pointer every event goes to slot 0.
     */
    private static int             pointerIndex;
    private static int             prevPointerX;
    private static int             prevPointerY;

    // Pointer interaction flags
    private static boolean[]       draggedFlags;
    private static boolean[]       releasedFlags;
    private static boolean[]       pressedFlags;
    private static boolean         releasedFlag;
    private static boolean         pressedFlag;
    private static boolean         draggedFlag;
    /**
     * Pointer 0's state: 2 pressed, 3 moved, 1 released, 4 and 0 the states a release and a press
     * decay into. drawFrame turns 1 into 4 and 2 into 0 one frame later unless a new event
     * replaces them.
     */
    static int                     trackState;

    public static int              pointerX;
    public static int              pointerY;
    /**
     * Position of pointer 0 published at the previous frame, so pointerX - lastPointerX is the
     * movement since then.
     */
    public static int              lastPointerX;
    public static int              lastPointerY;

    /**
     * -9999 means that no key is recorded as down in singleKeyMode.
     */
    private static int             lastEvent            = -9999;

    // Key code maps: device key code -> engine key bit
    private static Hashtable       keyMap;
    private static Hashtable       altKeyMap;

    // Effect flags and their per-effect parameters
    static int                     keyState             = 0;
    /**
     * Copy of effect bits 0 to 4 only; hasActiveEffects tests it.
     */
    static int                     keyStateLow          = 0;
    /**
     * Parameters indexed by effect number, then by parameter; the static block sizes it for
     * effects 0 to 16 with five values each.
     */
    static int[][]                 overlayState         = null;

    // Frame timing
    private long                   nextFrameTime;
    private static long            lastPaintTime;
    private static long            lastCheckTime;
    private static long            lastTickTime;
    /**
     * With fixedSleep on, -1 falls through to the other wait modes, 0 yields once per frame, and a
     * positive value sleeps that many milliseconds.
     */
    private static int             sleepMs              = -1;
    /**
     * Target frame length: with fps 20 it is 50 ms, with fps 30 it is 33 ms.
     */
    private static int             frameDelayMs         = 1000 / GameConfig.fps;
    /**
     * True while a frame runs and from construction until run starts the loop, so drawFrame
     * ignores repaints arriving in those times.
     */
    private static boolean         frameBusy;

    static boolean                 pendingOverlay   = false;
    static Bitmap2                 overlayImage     = null;
    static Graphics                offscreenGraphics = null;
    static Bitmap2                 spareImage       = null;
    private static int             overlayCounter   = 0;

    private static ScreenManager   display;
    /**
     * Created and seeded with the current time by startGame, so randomInt needs startGame to have
     * run.
     */
    private static Random          random;
    private static int             fillColor;
    /**
     * A square tile of fill colour, fillTileSize pixels on each side, that fillRectAlpha draws in
     * blocks.
     */
    private static int[]           fillBuffer;

    // Angle tables (fixed point, full circle = 1 << GameConfig.angleBits)
    private static int angleSteps = 1 << GameConfig.fixedShift;
    static final int quarterTurnAngle = 1 << GameConfig.angleBits;
    /**
     * A quarter of the full circle, 90 degrees; angleAt180, angleAt270 and angleAt360 follow in
     * the same units. With angleBits 10 they are 256, 512, 768 and 1024.
     */
    static final int halfTurnAngle = quarterTurnAngle * 90 / 360;
    private static int  angleAt180 = quarterTurnAngle * 180 / 360;
    private static int  angleAt270 = quarterTurnAngle * 270 / 360;
    private static int  angleAt360 = quarterTurnAngle * 360 / 360;
    private static int angleShift = 1686629713 >> 29 - GameConfig.fixedShift;

    /**
     * Built on the first atan2 call when atanTableEnabled is on: tableCache[i] is the angle whose
     * tangent is i / angleSteps, so it spans 0 to 45 degrees.
     */
    private static int[] tableCache;
    static int[] sineTable;
    static int[] sqrtTable;

    static
    {
        scaleFixed(180 << GameConfig.fixedShift, angleShift);
        scaleFixed(1 << GameConfig.angleBits, 360);

        // cos over 0..90 degrees, and 16 * sqrt(i), in the scales cos and easeValue read them in
        sineTable = new int[halfTurnAngle + 1];
        for (int i = 0; i <= halfTurnAngle; i++)
            sineTable[i] = (int) Math.round(Math.cos(Math.PI / 2 * i / halfTurnAngle)
                    * (1 << GameConfig.fixedShift));
        // Entry i is 16 * sqrt(i) truncated: entry 100 is 160 and entry 2 is 22.
        sqrtTable = new int[256];
        for (int i = 0; i < 256; i++)
            sqrtTable[i] = (int) (16 * Math.sqrt(i));

        // Effects 12, 13 and 16 start neutral.
        overlayState = new int[17][5];
        // readBits fills only the slots it knows, and only when the matching config flag is on;
        // every other slot stays 0.
        readBits(12);
        readBits(13);
        readBits(16);
    }

    // Resource pack state
    private static String packName;
    /**
     * 1 reads the pack from the app's resources by name, 3 from memStream starting at memOffset;
     * openPack always sets 1.
     */
    private static int packSource;
    private static byte[] memStream;
    private static int memOffset;
    /**
     * resourceCount and chunkCount come from the pack header. chunkIndex[c] is the index of the
     * first resource stored in chunk file c, so the entries of chunk c run up to the next chunk's
     * first index, or to resourceCount for the last chunk.
     */
    private static short resourceCount;
    private static short chunkCount;
    private static short[] chunkIndex;
    private static int currentChunk;
    /**
     * Byte offsets, counted from the start of the current chunk file, of each resource in it plus
     * one end offset, so entry e spans chunkOffsets[e] to chunkOffsets[e + 1].
     */
    private static int[] chunkOffsets;
    /**
     * Bytes consumed from resourceStream since it was opened, header included. selectChunk
     * compares it with chunkOffsets to choose between skipping forward and reopening the file.
     */
    private static int bytesRead;
    /**
     * Bytes counted by readByteStream and readFullyInto, which do not touch bytesRead; getPackData
     * adds it back after an uncompressed read.
     */
    private static int readCount = 0;
    private static byte[] skipBuffer;
    /**
     * Type byte of the last selected entry, with 127 taken off for compressed entries.
     */
    static int soundDataType;
    /**
     * Set by selectChunk when the selected entry's type byte marks it as LZMA-compressed;
     * readPackEntry and getPackData read it right after selecting.
     */
    static boolean compressedMode;
    static InputStream resourceStream;

    // LZMA decoder state
    private static short[] probs;
    private static byte[] rcInput;
    private static int bufLen;
    private static int inPos;
    private static long rcRange;
    private static long rcCode;
    private static byte[] decodedBuf;

    // String tables
    private static String encoding = "UTF-8";
    /**
     * Group mode, indexed by group id: the raw text bytes, the entry count, the offsets (count + 1
     * values with a leading 0), and after loadStringGroup the decoded strings.
     */
    static byte[][] stringChunks;
    static int[] stringCounts;
    static int[][] stringOffsets;
    static int[] stringSlot;
    static String[][] stringCache;
    /**
     * Single-table mode: stringIndex holds count + 1 offsets into stringData, and decodedStrings
     * replaces both once cacheAllStrings has run.
     */
    private static String[] decodedStrings;
    private static int[] stringIndex;
    private static byte[] stringData;
    private static int stringCount;
    /**
     * Ring cache: ringStrings holds the last stringRingSize decoded strings, slotOwners[s] the
     * text index held in slot s or -1, and slotIndexes[i] the slot of text i or -1.
     */
    private static String[] ringStrings;
    private static byte[] slotIndexes;
    private static int[] slotOwners;
    private static int ringIndex;
    /**
     * Byte strings read by getRawString; run clears it when the game ends.
     */
    static byte[][] rawStrings;

    static
    {
        // One slot per string group; stringSlot maps a group to the slot holding it, -1 for none.
        stringCounts = new int[GameConfig.stringGroupCount];
        stringOffsets = new int[GameConfig.stringGroupCount][];
        stringChunks = new byte[GameConfig.stringGroupCount][];
        stringCache = new String[GameConfig.stringGroupCount][];
        stringSlot = new int[GameConfig.stringGroupCount];
        java.util.Arrays.fill(stringSlot, -1);
    }

    // Image transform state
    static boolean colorKeyed;
    /**
     * Source size of the latest transformPixels call after any rotation (lastW, lastH), and its
     * output size after scaling (lastOutW, lastOutH).
     */
    static int lastW;
    static int lastH;
    static int lastOutW;
    static int lastOutH;

    /**
     * Store opened by openRecord for a single operation; closeRecordStore flushes it and clears
     * the field.
     */
    private static SaveStore recordStore;

    /**
     * Records the instance, leaves state at -1 so that nothing runs before startGame, and keeps
     * frameBusy true so drawFrame ignores repaints until run clears it.
     */
    public GameCanvas(Object app, Object displayObj)
    {
        instance = this;
        state = -1;
        frameBusy = true;
        midlet = (GameActivity) app;
        display = (ScreenManager) displayObj;
        // initInput also makes this view the display's current screen.
        initInput();
        altKeyMap = new Hashtable();
        (keyMap = new Hashtable()).put(new Integer(48), new Integer(6));
        keyMap.put(new Integer(49), new Integer(7));
        keyMap.put(new Integer(50), new Integer(1));
        keyMap.put(new Integer(51), new Integer(9));
        keyMap.put(new Integer(52), new Integer(3));
        keyMap.put(new Integer(53), new Integer(5));
        keyMap.put(new Integer(54), new Integer(4));
        keyMap.put(new Integer(55), new Integer(13));
        keyMap.put(new Integer(56), new Integer(2));
        keyMap.put(new Integer(57), new Integer(15));
        keyMap.put(new Integer(35), new Integer(17));
        keyMap.put(new Integer(42), new Integer(16));
        // The soft and clear keys take their codes from GameConfig, so the game sees the same bit
        // whatever code the device sends.
        keyMap.put(new Integer(GameConfig.keyCodeRightSoft), new Integer(19));
        keyMap.put(new Integer(GameConfig.keyCodeLeftSoft), new Integer(18));
        keyMap.put(new Integer(GameConfig.keyCodeClear), new Integer(24));
        // The direction and fire codes go into altKeyMap, which clearKeyMap empties.
        altKeyMap.put(new Integer(GameConfig.keyCodeFire), new Integer(5));
        altKeyMap.put(new Integer(GameConfig.keyCodeUp), new Integer(1));
        altKeyMap.put(new Integer(GameConfig.keyCodeDown), new Integer(2));
        altKeyMap.put(new Integer(GameConfig.keyCodeLeft), new Integer(3));
        altKeyMap.put(new Integer(GameConfig.keyCodeRight), new Integer(4));
        // The first frameTime is measured from here.
        lastTickTime = System.currentTimeMillis();
        nextFrameTime = lastTickTime;
    }

    // ========================================================================
    //  Image helpers
    // ========================================================================

    public static final void drawTiles(Bitmap2 dest, int[] pixels, int offset,
            int scanLength, int x, int y, int w, int h)
    {
        // Reads a w x h block of dest at (x, y) into pixels, starting at offset with scanLength
        // per row; transformImage uses it to fetch an image's pixels.
        dest.getRGB(pixels, offset, scanLength, x, y, w, h);
    }

    /**
     * Debug output: like the other debug texts in the engine, it is dropped.
     */
    static void log(String message)
    {
    }

    static final Bitmap2 createImage(int[] pixels, int w, int h, boolean alpha)
    {
        return Bitmap2.createRGBImage(pixels, w, h, alpha);
    }

    static final void drawImage(Graphics g, Bitmap2 img, int x, int y, int anchor, boolean alpha)
    {
        // Any exception is swallowed, so a failing draw does not reach drawFrame, which would end
        // the game by setting state to -1.
        try { g.drawImage(img, x, y, 20); } catch (Exception e) {}
    }

    // Fills the given area with the fill color, tile by tile, inside the current clip
    public static void fillRectAlpha(Graphics g, int x, int y, int w, int h)
    {
        // The clip is saved here so that it can be restored after the tiles have been drawn.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        // ox, oy, ow and oh are the area intersected with the clip: clip 0,0,100,100 and area
        // 90,-10,30,30 give 90,0,10,20. An empty intersection draws nothing.
        int ox = (x > clipX) ? x : clipX;
        int oy = (y > clipY) ? y : clipY;
        int ow = ((x + w < clipX + clipW) ? x + w : clipX + clipW) - ox;
        int oh = ((y + h < clipY + clipH) ? y + h : clipY + clipH) - oy;

        if (ow > 0 && oh > 0)
        {
            setClip(g, ox, oy, ow, oh);

            // fillBuffer holds fillTileSize squared pixels, so a smaller area fits in one block
            // drawn with a row stride of ow: with a tile of 16, an area of 10 x 20 is 200 < 256
            // pixels.
            if (ow * oh < GameConfig.fillTileSize * GameConfig.fillTileSize)
                drawPixelBlock(g, fillBuffer, 0, ow, ox, oy, ow, oh, true, true, 0, -1, true);
            else
            {
                // Larger areas are covered with whole tiles; the last row and column of tiles
                // overhang, and the clip set above trims them.
                int endX = ow + ox;
                int endY = oh + oy;
                for (; ox < endX; ox = GameConfig.fillTileSize + ox)
                    for (int ty = oy; ty < endY; ty = GameConfig.fillTileSize + ty)
                        drawPixelBlock(g, fillBuffer, 0, GameConfig.fillTileSize, ox, ty,
                                GameConfig.fillTileSize, GameConfig.fillTileSize, true, true, 0, -1, true);
            }

            // Puts back the caller's clip.
            setClip(g, clipX, clipY, clipW, clipH);
        }
    }

    public static void setFillColor(int color)
    {
        // The refill is skipped when the colour has not changed. setFillColor must run once before
        // fillRectAlpha, which reads fillBuffer.
        if (color == fillColor && fillBuffer != null) return;
        fillColor = color;

        if (fillBuffer == null)
            fillBuffer = new int[GameConfig.fillTileSize * GameConfig.fillTileSize];

        // Rewrites the whole buffer, since the early return above is taken only when neither the
        // colour nor the buffer changed.
        int i = GameConfig.fillTileSize * GameConfig.fillTileSize;
        while (i > 0)
            fillBuffer[--i] = color;
    }

    // ========================================================================
    //  Byte / stream readers
    // ========================================================================

    static int readByte() { int p = 0; try { p = resourceStream.read(); } catch (Exception e) {} bytesRead++; return p; }
    /**
     * Counts only bytes actually read, into readCount rather than bytesRead.
     */
    private static int readByteStream(InputStream s) throws IOException { int p = s.read(); if (p >= 0) readCount++; return p; }
    /**
     * Little-endian 16-bit value: bytes 0x34 then 0x12 give 0x1234.
     */
    private static int readShort() { return readByte() & 255 | (readByte() & 255) << 8; }
    private static int readUShort(InputStream s) throws IOException { return (readByteStream(s) & 255) | ((readByteStream(s) & 255) << 8); }
    /**
     * Little-endian 32-bit value, the format of the pack's offsets and the string tables.
     */
    private static int readInt32(InputStream s) throws IOException { return (readByteStream(s) & 255) | ((readByteStream(s) & 255) << 8) | ((readByteStream(s) & 255) << 16) | ((readByteStream(s) & 255) << 24); }
    /**
     * Loops until len bytes have arrived and stops early only on an exception. It adds len to
     * readCount and returns len whatever the reads delivered.
     */
    private static int readFullyInto(InputStream s, byte[] b, int off, int len) { int total = 0; int remaining = len; while (remaining > 0) { try { int r = s.read(b, total, remaining); remaining -= r; total += r; } catch (Exception e) { break; } } readCount += len; return len; }
    static short readShort(byte[] a, int i) { return (short)((a[i] & 255) | ((a[i+1] & 255) << 8)); }
    static int readInt(byte[] a, int i) { return (a[i] & 255) | ((a[i + 1] & 255) << 8) | ((a[i + 2] & 255) << 16) | ((a[i + 3] & 255) << 24); }
    /**
     * The write helpers return the index after the last byte written, so calls chain: writeInt(a,
     * 0, v) returns 4.
     */
    static int writeInt(byte[] a, int i, int v) { a[i++] = (byte)(v); a[i++] = (byte)(v >>> 8); a[i++] = (byte)(v >>> 16); a[i++] = (byte)(v >>> 24); return i; }
    static byte readByte(byte[] a, int i) { return a[i]; }
    static int writeByte(byte[] a, int i, byte v) { a[i++] = v; return i; }

    /**
     * Returns the engine bit number for a device code, taken from keyMap before altKeyMap; an
     * unmapped code, or a call before the constructor has built the tables, gives 0.
     */
    private static byte mapKeyCode(int keyCode)
    {
        Integer keyObj = new Integer(keyCode);
        byte result = 0;

        if (keyMap == null)
            return 0;

        Integer primaryCode = (Integer) keyMap.get(keyObj);
        if (primaryCode != null)
        {
            result = primaryCode.byteValue();
        }
        else
        {
            Integer altCode = (Integer) altKeyMap.get(keyObj);
            if (altCode != null)
                result = altCode.byteValue();
        }

        return result;
    }

    /**
     * The arguments are compared as range bounds: true when ax..aw overlaps bx..bw and ay..ah
     * overlaps by..bh, with touching edges counting as overlap.
     */
    static final boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh)
    {
        return aw >= bx && ax <= bw && ah >= by && ay <= bh;
    }

    /**
     * Returns min + |r| % (max - min), which lies in min..max-1 when max > min: randomInt(3, 7)
     * with r = 10 gives 3 + 10 % 4 = 5. When max equals min it returns max without drawing a
     * number.
     */
    static int randomInt(int min, int max)
    {
        if (max != min)
        {
            int r = random.nextInt();
            if (r < 0)
                r = -r;
            max = min + r % (max - min);
        }

        return max;
    }

    /**
     * Closes the stream (which resets bytesRead), drops an in-memory pack, and asks for a
     * collection when gcEnabled is on.
     */
    static final void closePack()
    {
        closeStream();
        if (packSource == 3)
            memStream = null;

        if (GameConfig.gcEnabled)
            System.gc();
    }

    static final boolean isEffectSet(int bit)
    {
        return (keyState & 1 << bit) != 0;
    }

    // ========================================================================
    //  Touch state queries
    // ========================================================================

    public static final boolean isPointerPressed(int pointerIndex)
    {
        boolean held = false;

        if (GameConfig.touchEnabled)
        {
            if (GameConfig.maxPointers > 1)
                held = pointerStates[pointerIndex] == 2;
            else
                held = trackState == 2;
        }

        return held;
    }

    /**
     * True in state 1, the frame a release is published; the slot is chosen as in
     * isPointerPressed.
     */
    public static final boolean isPointerReleased(int pointerIndex)
    {
        boolean held = false;

        if (GameConfig.touchEnabled)
        {
            if (GameConfig.maxPointers > 1)
                held = pointerStates[pointerIndex] == 1;
            else
                held = trackState == 1;
        }

        return held;
    }

    /**
     * True in state 3, a frame in which the pointer moved; the slot is chosen as in
     * isPointerPressed.
     */
    public static final boolean isPointerDown(int pointerIndex)
    {
        boolean held = false;

        if (GameConfig.touchEnabled)
        {
            if (GameConfig.maxPointers > 1)
                held = pointerStates[pointerIndex] == 3;
            else
                held = trackState == 3;
        }

        return held;
    }

    // The game's touch queries read pointer 0.
    public static final boolean isPointerPressed() { return isPointerPressed(0); }

    public static final boolean isPointerReleased() { return isPointerReleased(0); }

    public static final boolean isPointerDown() { return isPointerDown(0); }

    /**
     * True in state 0, which a press decays into one frame later and which is also the state
     * before any touch.
     */
    private static boolean isUpKeyHeld(int pointerIndex)
    {
        boolean held = false;

        if (GameConfig.touchEnabled)
        {
            if (GameConfig.maxPointers > 1)
                held = pointerStates[pointerIndex] == 0;
            else
                held = trackState == 0;
        }

        return held;
    }

    /**
     * True in state 4, which a release decays into one frame later.
     */
    private static boolean isDownKeyHeld(int pointerIndex)
    {
        boolean held = false;

        if (GameConfig.touchEnabled)
        {
            if (GameConfig.maxPointers > 1)
                held = pointerStates[pointerIndex] == 4;
            else
                held = trackState == 4;
        }

        return held;
    }

    /**
     * Runs from the constructor, from run when it drives its own thread, and from resumeGame.
     */
    private void initInput()
    {
        onPauseChanged(true);

        if (display != null && display.getCurrent() != this)
            display.setCurrent((BaseScreen) this);
    }

    /**
     * True when the state is 1, 3 or 4.
     */
    public static final boolean isTouched(int pointerIndex)
    {
        boolean held = false;

        if (GameConfig.touchEnabled)
        {
            if (GameConfig.maxPointers > 1)
            {
                int state = pointerStates[0];
                held = state == 4 || state == 1 || state == 3;
            }
            else
            {
                held = trackState == 4 || trackState == 1 || trackState == 3;
            }
        }

        return held;
    }

    /**
     * Allocates the per-pointer arrays on the first call (when releasedFlags is still null) and
     * sets every state to 0. startGame calls it before the first frame, and the pointer callbacks
     * and drawFrame index these arrays.
     */
    public static final void resetInputState()
    {
        if (GameConfig.touchEnabled)
        {
            trackState = 0;
            if (GameConfig.maxPointers > 1)
            {
                if (releasedFlags == null)
                {
                    pointerXs = new int[GameConfig.maxPointers];
                    pointerYs = new int[GameConfig.maxPointers];
                    pointerPrevXs = new int[GameConfig.maxPointers];
                    pointerPrevYs = new int[GameConfig.maxPointers];
                    lastPointerXs = new int[GameConfig.maxPointers];
                    lastPointerYs = new int[GameConfig.maxPointers];
                    pointerStates = new int[GameConfig.maxPointers];
                    releasedFlags = new boolean[GameConfig.maxPointers];
                    pressedFlags = new boolean[GameConfig.maxPointers];
                    draggedFlags = new boolean[GameConfig.maxPointers];
                }
                for (int i = 0; i < GameConfig.maxPointers; i++)
                    pointerStates[i] = 0;
            }
        }
    }

    /**
     * Reads keyBitsPrev2, the keys down when the frame started; a key pressed and released between
     * two frames sets isKeyPressed and isFlagSet for that frame but not this.
     */
    public static boolean isKeyHeld(int bit)
    {
        return (keyBitsPrev2 & 1 << bit) != 0;
    }

    // ========================================================================
    //  Trigonometry
    // ========================================================================

    // Binary search for the angle whose cotangent matches the value
    private static int findChunkBucket(int low, int high, int value)
    {
        while (low + 1 < high)
        {
            int mid = low + high >> 1;
            if (value > getScaledAngle(mid))
                low = mid;
            else
                high = mid;
        }

        return value < getScaledAngle(high) ? low : high;
    }

    /**
     * Tangent in fixed point: cos(halfTurnAngle - angle) is the sine, divided by the cosine after
     * shifting up by fixedShift. Where the cosine is 0, at 90 and 270 degrees, Integer.MAX_VALUE
     * is returned.
     */
    private static int getScaledAngle(int angle)
    {
        int sinA = cos(angle);
        return sinA == 0 ? Integer.MAX_VALUE : (cos(halfTurnAngle - angle) << GameConfig.fixedShift) / sinA;
    }

    /**
     * Folds negative angles by absolute value, since cos is even, and wraps by masking with the
     * full circle less one, which needs the full circle to be a power of two. Each quadrant then
     * reads sineTable forward or backward with a sign: with angleBits 10, angle 600 lies between
     * 512 and 768 and gives -sineTable[88].
     */
    static int cos(int angle)
    {
        angle = (angle < 0 ? -angle : angle) & quarterTurnAngle - 1;
        int result;
        if (angle <= halfTurnAngle)
            result = sineTable[angle];
        else if (angle < angleAt180)
            result = -sineTable[angleAt180 - angle];
        else if (angle <= angleAt270)
            result = -sineTable[angle - angleAt180];
        else
            result = sineTable[angleAt360 - angle];

        return result;
    }

    /**
     * Shifts by a quarter turn: sin(0) is cos(90 degrees), which is 0.
     */
    static int sin(int angle)
    {
        return cos(halfTurnAngle - angle);
    }

    // Degrees to the angle units of cos, sin and atan2 and back: with angleBits 10, 90 degrees
    // is 256 and 640 is 225 degrees.
    static int degreesToAngle(int degrees) { return degrees * quarterTurnAngle / 360; }

    static int toDegrees(int angle) { return angle * 360 / quarterTurnAngle; }

    /**
     * a is the x part and b the y part. The two signs choose the quadrant to search, and
     * angleSteps * b / a is the tangent in fixed point. The axes get exact angles: a = 0 gives 90
     * or 270 degrees, b = 0 gives 0 or 180, and (0, 0) gives 0.
     */
    private static int angleOfRatio(int a, int b)
    {
        return a > 0 ? (b > 0 ? findChunkBucket(0, halfTurnAngle, angleSteps * b / a)
                : (b == 0 ? 0 : findChunkBucket(angleAt270, angleAt360, angleSteps * b / a)))
                : (a == 0 ? (b > 0 ? halfTurnAngle : (b == 0 ? 0 : angleAt270)) : (b > 0
                        ? findChunkBucket(halfTurnAngle, angleAt180, angleSteps * b / a)
                        : (b == 0 ? angleAt180 : findChunkBucket(angleAt180, angleAt270, angleSteps * b / a))));
    }

    /**
     * Same argument order as angleOfRatio, x before y, so atan2(0, 5) is 90 degrees and atan2(-5,
     * 0) is 180.
     */
    static int atan2(int a, int b)
    {
        int angle;
        if (GameConfig.atanTableEnabled)
        {
            if (tableCache == null)
            {
                // Entry i is the angle whose tangent is i / angleSteps, computed by the binary
                // search once; the last entry, slope 1, is 45 degrees.
                tableCache = new int[angleSteps + 1];
                for (int i = 0; i < angleSteps + 1; ++i)
                {
                    tableCache[i] = angleOfRatio(angleSteps, i);
                }
            }
            if (a == 0)
            {
                angle = b > 0 ? halfTurnAngle : (b == 0 ? 0 : angleAt270);
            }
            else
            {
                // The table covers slopes up to 1 only, so each octant divides the smaller
                // magnitude by the larger and mirrors the table angle. For a = 3, b = 6, b is the
                // larger, so the result is 90 degrees minus tableCache[angleSteps * 3 / 6], the
                // angle of slope 1/2.
                angle = a > 0 ?
                        (b >= 0 ?
                                (a >= b ?
                                        (tableCache[angleSteps * b / a])
                                        : (halfTurnAngle - tableCache[angleSteps * a / b]))
                                : (-b <= a ?
                                        (angleAt360 - tableCache[-b * angleSteps / a])
                                        : (angleAt270 + tableCache[a * angleSteps / -b])))
                        : (b >= 0 ?
                                (-a >= b ?
                                        (angleAt180 - tableCache[b * angleSteps / -a])
                                        : (halfTurnAngle + tableCache[-a * angleSteps / b]))
                                : (-a >= -b ?
                                        (angleAt180 + tableCache[(-b) * angleSteps / (-a)])
                                        : (angleAt270 - tableCache[(-a) * angleSteps / (-b)])));
            }
        }
        else
            angle = angleOfRatio(a, b);

        return angle;
    }

    // Integer square root from the lookup table
    static int easeValue(int a)
    {
        return a >= 65536 ?
                (a >= 16777216 ?
                        (a >= 268435456 ?
                                (a >= 1073741824 ?
                                        (sqrtTable[a >> 24] << 8)
                                        : (sqrtTable[a >> 22] << 7))
                                : (a >= 67108864 ?
                                        (sqrtTable[a >> 20] << 6)
                                        : (sqrtTable[a >> 18] << 5)))
                        : (a >= 1048576 ?
                                (a >= 4194304 ?
                                        (sqrtTable[a >> 16] << 4)
                                        : (sqrtTable[a >> 14] << 3))
                                : (a >= 262144 ?
                                        (sqrtTable[a >> 12] << 2)
                                        : (sqrtTable[a >> 10] << 1))))

                : (a >= 256 ?
                        (a >= 4096 ?
                                (a >= 16384 ? (sqrtTable[a >> 8]) : (sqrtTable[a >> 6] >> 1))

                                : (a >= 1024 ? (sqrtTable[a >> 4] >> 2) : (sqrtTable[a >> 2] >> 3)))

                        : (a >= 0 ? sqrtTable[a] >> 4 : 0));
    }

    static final boolean isGraphicsSet(Graphics graphics)
    {
        return graphics != null;
    }

    /**
     * inUpperRange picks altKeyMap, otherwise keyMap; an existing entry for the code is replaced.
     * A code present in both tables resolves through keyMap in mapKeyCode.
     */
    public static void mapKey(boolean inUpperRange, int key, int value)
    {
        Integer keyObj = new Integer(key);

        Hashtable table = inUpperRange ? altKeyMap : keyMap;

        if ((Integer) table.get(keyObj) != null)
            table.remove(keyObj);

        table.put(keyObj, new Integer(value));
    }

    // Empties the direction and fire keys (altKeyMap) for the game to map its own into keyMap;
    // the soft keys and clear key there stay.
    public static void clearKeyMap() { altKeyMap.clear(); }

    // The bit of a key pressed this frame, the lowest if several were, or -1 for none.
    static int getPressedKey() { return keyBits == 0 ? -1 : Integer.numberOfTrailingZeros(keyBits); }

    // ========================================================================
    //  Drawing wrappers
    // ========================================================================

    static final void setClip(Graphics g, int x, int y, int w, int h)
    {
        g.setClip(x, y, w, h);
    }

    static final void fillRect(Graphics g, int x, int y, int w, int h)
    {
        g.fillRect(x, y, w, h);
    }

    // The game's drawing calls without a Graphics draw on the frame's graphics.
    static void setColor(int color) { graphics.setColor(color); }

    static void fillRect(int x, int y, int w, int h) { graphics.fillRect(x, y, w, h); }

    static void setClip(int x, int y, int w, int h) { graphics.setClip(x, y, w, h); }

    static void translate(int x, int y) { graphics.translate(x, y); }

    static int getTranslateX() { return graphics.getTranslateX(); }

    static int getTranslateY() { return graphics.getTranslateY(); }

    /**
     * Fills the whole viewport with the colour through the frame's graphics.
     */
    static void clearScreen(int color) { setColor(color); fillRect(0, 0, viewportW, viewportH); }

    /**
     * The top byte of colorA is the edges' alpha and the low 24 bits their colour. x2 and y2 act
     * as width and height, and each of the four edges goes through drawShadedLine with the same
     * alpha at both ends.
     */
    static void drawBevel(Graphics g, int x1, int y1, int x2, int y2, int colorA)
    {
        int alphaA = colorA >>> 24;
        int colorC = colorA & 16777215;

        drawShadedLine(g, x1 + 1, y1, x1 + x2, y1, colorC, alphaA, alphaA);
        drawShadedLine(g, x1, y1, x1, y1 + y2, colorC, alphaA, alphaA);
        drawShadedLine(g, x1 + x2, y1 + y2, x1 + x2, y1, colorC, alphaA, alphaA);
        drawShadedLine(g, x1 + x2 + 1, y1 + y2, x1, y1 + y2, colorC, alphaA, alphaA);
    }

    static final void drawRectFill(Graphics g, int x1, int y1, int x2, int y2, int a, int b)
    {
        g.drawRoundRect(x1, y1, x2, y2, a, b);
    }

    static final void drawLinesFrame(Graphics g, int x, int y, int w, int h, int a, int b)
    {
        g.fillRoundRect(x, y, w, h, a, b);
    }

    static final void drawLine(Graphics g, int x1, int y1, int x2, int y2)
    {
        g.drawLine(x1, y1, x2, y2);
    }

    /**
     * Fills the triangle through the three points, drawing its outline first when triangleOutline
     * is on.
     */
    static final void drawLineKeyed(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3)
    {
        if (GameConfig.triangleOutline)
        {
            drawLine(g, x1, y1, x2, y2);
            drawLine(g, x1, y1, x3, y3);
            drawLine(g, x3, y3, x2, y2);
        }

        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    static final void drawRect(Graphics g, int x, int y, int w, int h)
    {
        g.drawRect(x, y, w, h);
    }

    static final int getClipX(Graphics g)
    {
        return g.getClipX();
    }

    static final int getClipY(Graphics g)
    {
        return g.getClipY();
    }

    static final int getClipW(Graphics g)
    {
        return g.getClipWidth();
    }

    static final int getClipH(Graphics g)
    {
        return g.getClipHeight();
    }

    static final void fillRectClip(Graphics g, int x, int y, int w, int h)
    {
        g.clipRect(x, y, w, h);
    }

    /**
     * Each component must be 0..255, or it spills into the neighbouring colour byte.
     */
    private static void setColorRgb(Graphics g, int r, int gr, int b)
    {
        g.setColor(r << 16 | gr << 8 | b);
    }

    /**
     * Draws one line of colour per column or row, from colorA at the starting edge to colorB at
     * the opposite one: 4 runs from the right edge leftward, 8 from the left, 16 from the bottom
     * upward and 32 from the top. Any other direction draws nothing.
     */
    public static void drawGradient(Graphics g, int x, int y, int w, int h, int colorA, int colorB, int direction)
    {
        int r = colorA >> 16 & 255;
        int gr = colorA >> 8 & 255;
        int b = colorA & 255;

        int dr = (colorB >> 16 & 255) - r;
        int dg = (colorB >> 8 & 255) - gr;
        int db = (colorB & 255) - b;

        int right = x + w - 1;
        int bottom = y + h - 1;

        // Channels are kept in 16.16 fixed point so fractional steps add up: red from 0 to 255
        // over a span of 255 lines steps by 1 << 16, one level per line.
        int accR = r << 16;
        int accG = gr << 16;
        int accB = b << 16;
        int stepR, stepG, stepB;

        if (direction == 4)
        {
            int span = right - x;
            stepR = (dr << 16) / span;
            stepG = (dg << 16) / span;
            stepB = (db << 16) / span;

            while (right >= x)
            {
                setColorRgb(g, accR >> 16, accG >> 16, accB >> 16);
                drawLine(g, right, y, right, bottom);
                accR += stepR;
                accG += stepG;
                accB += stepB;
                --right;
            }
        }
        else if (direction == 8)
        {
            int span = right - x;
            stepR = (dr << 16) / span;
            stepG = (dg << 16) / span;
            stepB = (db << 16) / span;

            while (x <= right)
            {
                setColorRgb(g, accR >> 16, accG >> 16, accB >> 16);
                drawLine(g, x, y, x, bottom);
                accR += stepR;
                accG += stepG;
                accB += stepB;
                ++x;
            }
        }
        else if (direction == 16)
        {
            int span = bottom - y;
            stepR = (dr << 16) / span;
            stepG = (dg << 16) / span;
            stepB = (db << 16) / span;

            while (bottom >= y)
            {
                setColorRgb(g, accR >> 16, accG >> 16, accB >> 16);
                drawLine(g, x, bottom, right, bottom);
                accR += stepR;
                accG += stepG;
                accB += stepB;
                --bottom;
            }
        }
        else if (direction == 32)
        {
            int span = bottom - y;
            stepR = (dr << 16) / span;
            stepG = (dg << 16) / span;
            stepB = (db << 16) / span;

            while (y <= bottom)
            {
                setColorRgb(g, accR >> 16, accG >> 16, accB >> 16);
                drawLine(g, x, y, right, y);
                accR += stepR;
                accG += stepG;
                accB += stepB;
                ++y;
            }
        }
    }

    // Anti-aliased line whose alpha fades linearly from alphaA to alphaB
    private static void drawShadedLine(Graphics g, int ax, int ay, int bx, int by, int color, int alphaA, int alphaB)
    {
        int dx = bx - ax;
        int dy = by - ay;
        // Mostly horizontal when |dx| > |dy|; a tie takes the vertical branch.
        if ((dx < 0 ? -dx : dx) > (dy < 0 ? -dy : dy))
        {
            int lastAlpha;
            int firstX;
            int lastY;
            // The endpoints are reordered so that drawing runs left to right, with the two alphas
            // swapped to match the new start and end.
            if (bx < ax)
            {
                lastAlpha = alphaA;
                firstX = bx;
                lastY = ay;
            }
            else
            {
                firstX = ax;
                lastAlpha = alphaB;
                ax = bx;
                lastY = by;
                alphaB = alphaA;
                by = ay;
            }
            int lenX = ax - firstX;
            int lenY = lastY - by;
            int slope;
            // slope and alphaStep are the per-pixel changes in 16.16 fixed point; a zero length
            // leaves both at 0.
            if (lenX != 0)
                slope = (lenY << 16) / lenX;
            else
                slope = 0;
            int pos = (by << 16) + 0 + slope;
            int alphaStep;
            if (lenX != 0)
                alphaStep = (lastAlpha - alphaB << 16) / lenX;
            else
                alphaStep = 0;
            // Both pixels of a step are written into the first two entries of Sprite's shared
            // buffer and drawn as a 1 x 2 block.
            int[] buf = Sprite.getTempBuffer((int[]) null);
            int alphaAcc = alphaB << 16;
            int cur;
            // Starts at the clip's left edge when the line begins further left, and skips the
            // accumulators ahead by the columns passed over.
            if (firstX > g.getClipX())
                cur = firstX;
            else
                cur = g.getClipX();
            if (ax >= g.getClipX() + g.getClipWidth())
                ax = g.getClipX() + g.getClipWidth();
            int skipped = cur - firstX;
            int yAcc = pos + slope * skipped;
            int aAcc = alphaAcc + skipped * alphaStep;
            int clipBottom = g.getClipY() + g.getClipHeight();
            int clipTop = g.getClipY();
            int drawn = 0;
            for (; cur < ax; cur++)
            {
                int py = yAcc >> 16;
                if (py >= clipTop && py < clipBottom)
                {
                    drawn = 1;
                    // The top byte of each product is coverage times alpha over 256: with frac
                    // 0x4000 and alpha 255, the upper pixel gets 191 * 255 / 256 = 190 and the
                    // lower 63.
                    int frac = 0xffff & yAcc;
                    buf[0] = (65535 - frac >> 8) * aAcc & ~0xffffff | color;
                    buf[1] = (frac >> 8) * aAcc & ~0xffffff | color;
                    drawPixelBlock(g, buf, 0, 1, cur, py, 1, 2, true, true, 0, -1, true);
                    yAcc += slope;
                    aAcc += alphaStep;
                }
                else
                {
                    yAcc += slope;
                    aAcc += alphaStep;
                    // Once a pixel has been drawn, leaving the clip vertically ends the line,
                    // since it cannot come back.
                    if (drawn != 0)
                        return;
                }
            }
        }
        else
        {
            // Same scheme with the axes swapped: the line runs top to bottom and each step draws a
            // 2 x 1 block.
            int lastAlpha;
            int firstX;
            int lastY;
            if (by < ay)
            {
                lastAlpha = alphaA;
                firstX = bx;
                lastY = ay;
            }
            else
            {
                firstX = ax;
                lastAlpha = alphaB;
                ax = bx;
                lastY = by;
                alphaB = alphaA;
                by = ay;
            }
            int lenX = ax - firstX;
            int lenY = lastY - by;
            int slope;
            if (lenY != 0)
                slope = (lenX << 16) / lenY;
            else
                slope = 0;
            int pos = (firstX << 16) + 0 + slope;
            int alphaStep;
            if (lenY != 0)
                alphaStep = (lastAlpha - alphaB << 16) / lenY;
            else
                alphaStep = 0;
            int alphaAcc = alphaB << 16;
            // This branch writes into Sprite.lineBuffer rather than the temp buffer used by the
            // horizontal branch.
            int[] buf = Sprite.lineBuffer;
            int cur;
            // Starts at the clip's top edge and stops at its bottom, skipping the accumulators
            // ahead as in the horizontal branch.
            if (by > g.getClipY())
                cur = by;
            else
                cur = g.getClipY();
            if (lastY >= g.getClipY() + g.getClipHeight())
                lastY = g.getClipY() + g.getClipHeight();
            int skipped = cur - by;
            int xAcc = pos + slope * skipped;
            int aAcc = alphaAcc + skipped * alphaStep;
            int clipRight = g.getClipX() + g.getClipWidth();
            int clipLeft = g.getClipX();
            int drawn = 0;
            for (; cur < lastY; cur++)
            {
                int px = xAcc >> 16;
                if (px >= clipLeft && px < clipRight)
                {
                    drawn = 1;
                    int frac = 0xffff & xAcc;
                    buf[0] = (65535 - frac >> 8) * aAcc & ~0xffffff | color;
                    buf[1] = (frac >> 8) * aAcc & ~0xffffff | color;
                    drawPixelBlock(g, buf, 0, 2, px, cur, 2, 1, true, true, 0, -1, true);
                    xAcc += slope;
                    aAcc += alphaStep;
                }
                else
                {
                    xAcc += slope;
                    aAcc += alphaStep;
                    if (drawn != 0)
                        return;
                }
            }
        }
    }

    // ========================================================================
    //  Pixel drawing utilities
    // ========================================================================

    static final void drawRgb(Graphics g, int[] pixels, int offset, int scanLength,
            int x, int y, int w, int h, boolean blend)
    {
        drawPixelBlock(g, pixels, 0, scanLength, x, y, w, h, blend, true, 0, -1, true);
    }

    // Draws an RGB block, transforming it first when a transform is given
    static final void drawPixelBlock(Graphics g, int[] pixels, int offset, int scanLength, int x, int y,
            int w, int h, boolean blend, boolean doDraw, int transform, int transformArg, boolean clipEnabled)
    {
        int drawH;
        int drawScan;
        int[] src;
        if (transform != 0)
        {
            if ((transform & 4) != 0)
            {
                drawScan = h;
                drawH = w;
            }
            else
            {
                drawScan = scanLength;
                drawH = 0;
                scanLength = h;
                h = w;
            }
            src = Sprite.transform(pixels, h, scanLength, transform, null);
            if ((transform & 4) == 0)
                drawH = scanLength;
        }
        else
        {
            drawH = h;
            h = w;
            drawScan = scanLength;
            src = pixels;
        }

        g.drawRGB(src, offset, drawScan, x, y, h, drawH, blend);
    }

    // ========================================================================
    //  Specialized rendering
    // ========================================================================

    // Applies a global alpha to the pixels
    private static final int[] applyAlpha(int[] src, int[] dst, int totalPixels, int value, boolean colorKey, boolean hasAlpha)
    {
        if (value < 0)
            value = 0;
        else if (value > 255)
            value = 255;

        value &= 255;
        int pixIdx = totalPixels;

        // hasAlpha scales each pixel's own alpha and keeps fully transparent pixels at 0: alpha
        // 255 with value 128 gives 255 * 128 >> 8 = 127.
        if (hasAlpha)
        {
            while (pixIdx > 0)
            {
                --pixIdx;
                int alphaVal = src[pixIdx] >>> 24;
                if (alphaVal != 0)
                    dst[pixIdx] = (alphaVal * value >> 8 & 255) << 24 | src[pixIdx] & 16777215;
                else
                    dst[pixIdx] = 0;
            }
        }
        else if (colorKey)
        {
            // colorKey gives every non-transparent pixel the fixed alpha and clears transparent
            // ones; the last branch gives every pixel the fixed alpha.
            int alphaShifted = value << 24;
            while (pixIdx > 0)
            {
                --pixIdx;
                if ((src[pixIdx] & ~16777215) != 0)
                    dst[pixIdx] = src[pixIdx] & 16777215 | alphaShifted;
                else
                    dst[pixIdx] = 0;
            }
        }
        else
        {
            int alphaShifted = value << 24;
            while (pixIdx > 0)
            {
                --pixIdx;
                dst[pixIdx] = src[pixIdx] & 16777215 | alphaShifted;
            }
        }

        colorKeyed = true;
        return dst;
    }

    /**
     * Pulls the image's w x h pixels into Sprite's shared temp buffer and passes them to
     * transformPixels with drawing on.
     */
    static final int[] transformImage(Graphics g, Bitmap2 img, int x, int y, int w, int h,
            int options, boolean useAltAlpha, boolean skipAlpha)
    {
        int[] pixels = Sprite.getTempBuffer((int[]) null);
        drawTiles(img, pixels, 0, w, 0, 0, w, h);
        return transformPixels(g, pixels, x, y, w, h, options, useAltAlpha, skipAlpha, true);
    }

    // Applies the active effects (transform, scale, alpha) and draws or returns the pixels
    static final int[] transformPixels(Graphics g, int[] src, int drawX, int drawY, int dstW, int dstH, int options, boolean useAltAlpha, boolean skipAlpha, boolean draw)
    {
        // These defaults record an untouched size; the rotation and scaling branches below
        // overwrite them.
        colorKeyed = useAltAlpha;
        lastW = dstW;
        lastH = dstH;
        lastOutW = dstW;
        lastOutH = dstH;

        int[] pixels;
        // Options go through Sprite.transform first when any of effect bits 9, 10, 12 or 14 is
        // set; options bit 4 swaps width and height.
        if ((keyState & 0x5600) != 0)
        {
            if ((options & 4) != 0)
            {
                lastW = dstH;
                lastH = dstW;
                dstW = lastW;
                dstH = lastH;
            }
            pixels = Sprite.transform(src, dstW, dstH, options, null);
        }
        else
            pixels = src;

        // outBuf is the buffer the scaled rows are written into, and its length bounds how many
        // rows are flushed per batch.
        int[] outBuf = Sprite.getOutputBuffer(pixels, dstW, dstH);

        // Scaling is on: overlayState[13] supplies the keying mode, the scale percents and an
        // alpha, where -1 means none.
        if ((keyState & 0x2000) != 0)
        {
            if (GameConfig.scaleEffectEnabled)
            {
                boolean shouldKey = resolveFlag(skipAlpha, overlayState[13][0]);
                int scaleW = getOverlayOffsetX();
                int scaleH = getOverlayOffsetY();
                int alpha = overlayState[13][2];
                int flipMasked = options & ~1;
                int mirrorFlags;

                // With bit 4 set, mirroring is left to Sprite.transform. Otherwise bit 1 is
                // taken out of options and the mirror is done while scaling.
                if ((options & 4) != 0)
                    mirrorFlags = 0;
                else
                {
                    mirrorFlags = options;
                    options = flipMasked;
                }

                if (options != 0)
                {
                    if ((options & 4) != 0)
                    {
                        lastW = dstH;
                        lastH = dstW;
                        dstW = lastW;
                        dstH = lastH;
                    }
                    pixels = Sprite.transform(pixels, dstW, dstH, options, null);
                    outBuf = Sprite.getOutputBuffer(pixels, dstW, dstH);
                }

                // Rounded up: 30 pixels at 150 percent give 45, and at 33 percent 990 / 100 = 9
                // plus 1 for the remainder, so 10.
                int scaledW = dstW * scaleW / 100 + (scaleW * dstW % 100 != 0 ? 1 : 0);
                int scaledH = dstH * scaleH / 100 + (scaleH * dstH % 100 != 0 ? 1 : 0);
                lastOutW = scaledW;
                lastOutH = scaledH;

                if (scaledW <= 0 || scaledH <= 0)
                    return null;

                // Source pixels per output pixel in fixed point, so output pixel x samples source
                // column (x * stepX) >> fixedShift.
                int stepX = (dstW << GameConfig.fixedShift) / scaledW;
                int stepY = (dstH << GameConfig.fixedShift) / scaledH;

                int screenW = Sprite.screenWidth;
                int screenH = Sprite.screenHeight;

                // Negative positions are clipped by skipping output columns and rows; an image
                // entirely off screen returns null.
                int skipStartX;
                int renderW;
                if (drawX < 0)
                {
                    renderW = scaledW + drawX;
                    if (renderW <= 0)
                        return null;
                    skipStartX = -drawX;
                    drawX = 0;
                }
                else
                {
                    renderW = scaledW;
                    skipStartX = 0;
                }

                int skipStartY;
                int renderH = scaledH;
                if (drawY < 0)
                {
                    renderH += drawY;
                    if (renderH <= 0)
                        return null;
                    skipStartY = -drawY;
                    drawY = 0;
                }
                else
                    skipStartY = 0;

                // Past the right or bottom screen edge the render size is cut down; endX marks the
                // output column after the last one drawn.
                int endX;
                if (drawX + renderW > screenW)
                {
                    renderW = screenW - drawX;
                    if (renderW <= 0)
                        return null;
                    endX = skipStartX + renderW;
                }
                else
                    endX = scaledW;

                if (drawY + renderH > screenH)
                {
                    renderH = screenH - drawY;
                    if (renderH <= 0)
                        return null;
                }

                // Output rows that fit in outBuf, drawn in batches of this size: a buffer of 4096
                // pixels and renderW 100 give 40 rows per batch. A row wider than the buffer
                // returns null.
                int rowsPerChunk = outBuf.length / renderW;
                if (rowsPerChunk <= 0)
                    return null;

                // Without alpha the buffer is filled from its end, bottom row first and each row
                // right to left.
                if (alpha < 0)
                {
                    // Fills the buffer bottom-up, flushing a chunk of rows whenever it is full
                    int fullChunk = rowsPerChunk * renderW;
                    int leftBound;
                    // With mirror bit 1 the source advances while the output goes backward, which
                    // mirrors the row. Otherwise the source walks backward from endX - 1 too,
                    // keeping the image upright.
                    if ((mirrorFlags & 1) != 0)
                        leftBound = (scaledW - endX) * stepX;
                    else
                    {
                        leftBound = (endX - 1) * stepX;
                        stepX = -stepX;
                    }

                    // The first batch holds the leftover rows so that all later batches are full:
                    // renderH 10 with 4 rows per batch flushes rows 8 to 9 first, then 4 to 7,
                    // then 0 to 3.
                    int remainder = renderH - renderH / rowsPerChunk * rowsPerChunk;
                    if (remainder == 0)
                        remainder = rowsPerChunk;

                    int startY = drawY + renderH - remainder;
                    int rowCount = remainder * renderW;
                    int srcY = (skipStartY + renderH) * stepY;
                    int rowsLeft = remainder;

                    while (true)
                    {
                        renderH--;
                        if (renderH < 0)
                            break;
                        srcY -= stepY;
                        // The row offset is kept in fixed point, so dstW * dstH <<
                        // GameConfig.fixedShift must fit in an int.
                        int srcX = ((srcY >> GameConfig.fixedShift) * dstW << GameConfig.fixedShift) + leftBound;

                        int x = endX;
                        while (true)
                        {
                            x--;
                            if (x < skipStartX)
                                break;
                            rowCount--;
                            outBuf[rowCount] = pixels[srcX >> GameConfig.fixedShift];
                            srcX += stepX;
                        }

                        // A finished batch is drawn at startY, then the next batch moves up by a
                        // whole batch and refills the buffer from its end.
                        if (--rowsLeft == 0)
                        {
                            if (draw)
                                drawRgb(g, outBuf, 0, renderW, drawX, startY, renderW, remainder, useAltAlpha);
                            startY -= rowsPerChunk;
                            remainder = rowsPerChunk;
                            rowCount = fullChunk;
                            rowsLeft = rowsPerChunk;
                        }
                    }
                }
                else
                {
                    // With alpha the rows are filled top to bottom, so mirroring starts at the
                    // right end of the source row and walks left.
                    int xStart;
                    if ((mirrorFlags & 1) != 0)
                    {
                        xStart = (scaledW - skipStartX - 1) * stepX;
                        stepX = -stepX;
                    }
                    else
                        xStart = skipStartX * stepX;

                    int rowsLeft;

                    // Neither keying mode: every pixel takes the fixed alpha.
                    if (!shouldKey && !useAltAlpha)
                    {
                        int alphaByte = (alpha & 255) << 24;
                        int writeIdx = 0;
                        int srcY = skipStartY * stepY;
                        rowsLeft = rowsPerChunk;

                        for (int y = 0; y < renderH; ++y)
                        {
                            int rowOffset = (srcY >> GameConfig.fixedShift) * dstW;
                            int srcX = xStart;
                            int x = 0;
                            while (x < renderW)
                            {
                                outBuf[writeIdx] = pixels[(srcX >> GameConfig.fixedShift) + rowOffset] & 16777215 | alphaByte;
                                x++;
                                srcX += stepX;
                                writeIdx++;
                            }
                            if (--rowsLeft == 0)
                            {
                                if (draw)
                                    drawRgb(g, outBuf, 0, renderW, drawX, drawY, renderW, rowsPerChunk, true);
                                drawY += rowsPerChunk;
                                writeIdx = 0;
                                rowsLeft = rowsPerChunk;
                            }
                            srcY += stepY;
                        }
                    }
                    else if (!shouldKey && useAltAlpha)
                    {
                        // useAltAlpha keying: pixels whose RGB is 0xFF00FF or 0 become fully
                        // transparent, the others take the fixed alpha.
                        int alphaByte = (alpha & 255) << 24;
                        int writeIdx = 0;
                        int srcY = skipStartY * stepY;
                        rowsLeft = rowsPerChunk;

                        for (int y = 0; y < renderH; ++y)
                        {
                            int rowOffset = (srcY >> GameConfig.fixedShift) * dstW;
                            int srcX = xStart;
                            int x = 0;
                            while (x < renderW)
                            {
                                int pixel = pixels[(srcX >> GameConfig.fixedShift) + rowOffset] & 16777215;
                                if (pixel != 16711935 && pixel != 0)
                                    outBuf[writeIdx++] = pixel | alphaByte;
                                else
                                    outBuf[writeIdx++] = 0;
                                x++;
                                srcX += stepX;
                            }
                            if (--rowsLeft == 0)
                            {
                                if (draw)
                                    drawRgb(g, outBuf, 0, renderW, drawX, drawY, renderW, rowsPerChunk, true);
                                drawY += rowsPerChunk;
                                writeIdx = 0;
                                rowsLeft = rowsPerChunk;
                            }
                            srcY += stepY;
                        }
                    }
                    else
                    {
                        // Keying through shouldKey multiplies each pixel's own alpha by alpha /
                        // 256, keeping the transparency the image already has.
                        int writeIdx = 0;
                        int srcY = skipStartY * stepY;
                        rowsLeft = rowsPerChunk;

                        for (int y = 0; y < renderH; ++y)
                        {
                            int rowOffset = (srcY >> GameConfig.fixedShift) * dstW;
                            int srcX = xStart;
                            int x = 0;
                            while (x < renderW)
                            {
                                int idx = (srcX >> GameConfig.fixedShift) + rowOffset;
                                // Pixel alpha 200 at alpha 128 gives 200 * 128 >> 8 = 100.
                                int modifiedAlpha = ((pixels[idx] >>> 24) * alpha >> 8 & 255 & 255) << 24;
                                outBuf[writeIdx] = pixels[idx] & 16777215 | modifiedAlpha;
                                x++;
                                srcX += stepX;
                                writeIdx++;
                            }
                            if (--rowsLeft == 0)
                            {
                                if (draw)
                                    drawRgb(g, outBuf, 0, renderW, drawX, drawY, renderW, rowsPerChunk, true);
                                drawY += rowsPerChunk;
                                writeIdx = 0;
                                rowsLeft = rowsPerChunk;
                            }
                            srcY += stepY;
                        }
                    }

                    // Draws the last partial batch, of rowsPerChunk - rowsLeft rows.
                    if (draw && rowsLeft != rowsPerChunk)
                        drawRgb(g, outBuf, 0, renderW, drawX, drawY, renderW, rowsPerChunk - rowsLeft, true);
                }
                // When draw is false the last batch is returned undrawn, so the caller gets only
                // the rows written after the last flush.
                return (draw) ? null : outBuf;
            }
        }
        else if ((keyState & 0x10000) == 0)
        {
            // Alpha alone runs only when scaling is off and bit 16 is clear; its result is
            // returned undrawn for the caller to draw.
            if ((keyState & 0x1000) != 0)
            {
                if (GameConfig.alphaEffectEnabled)
                {
                    boolean shouldKey = resolveFlag(skipAlpha, overlayState[12][0]);
                    // useAltAlpha goes in as applyAlpha's colorKey and the resolved flag as its
                    // hasAlpha.
                    return applyAlpha(pixels, outBuf, dstW * dstH, overlayState[12][1], useAltAlpha, shouldKey);
                }
            }
        }

        return null;
    }

    /**
     * stateIdx 1 forces false, 2 forces true, and any other value, such as the -1 readBits sets,
     * keeps the caller's param.
     */
    private static final boolean resolveFlag(boolean param, int stateIdx)
    {
        return stateIdx == 1 ? false : (stateIdx == 2 ? true : param);
    }

    /**
     * Horizontal scale percent: overlayState[13][1], unless it is 100, in which case the separate
     * x percent in slot 3 applies.
     */
    static final int getOverlayOffsetX()
    {
        int scale = overlayState[13][1];
        return scale == 100 ? overlayState[13][3] : scale;
    }

    /**
     * Vertical counterpart, falling back to slot 4 when the common percent is 100.
     */
    static final int getOverlayOffsetY()
    {
        int scale = overlayState[13][1];
        return scale == 100 ? overlayState[13][4] : scale;
    }

    /**
     * Sets the common, x and y percents together, so both axes scale alike.
     */
    static final void setScalePercent(int percent)
    {
        overlayState[13][1] = percent;
        overlayState[13][3] = percent;
        overlayState[13][4] = percent;
    }

    /**
     * Tracks the view's size for getScreenWidth, getScreenHeight and clearScreen.
     */
    @Override
    public void onSizeChanged(int w, int h) { viewportW = w; viewportH = h; }

    static int getScreenWidth() { return viewportW; }

    static int getScreenHeight() { return viewportH; }

    /**
     * Rounded fixed-point division: numerator << fixedShift, doubled, divided, plus 1, then
     * halved. With fixedShift 8, 1 / 3 gives 512 / 3 = 170, plus 1 is 171, halved is 85.
     */
    static final int scaleFixed(int numerator, int denominator)
    {
        return (int)((((long) numerator << GameConfig.fixedShift << 1) / denominator + 1L)) >> 1;
    }

    /**
     * Pressed since the previous frame.
     */
    public static boolean isKeyPressed(int bit)
    {
        return (keyBits & 1 << bit) != 0;
    }

    /**
     * Released since the previous frame.
     */
    public static boolean isFlagSet(int bit)
    {
        return (keyBitsPrev & 1 << bit) != 0;
    }

    // ========================================================================
    //  Effect flags
    // ========================================================================
    static final void beginEffect(int flag, boolean immediate)
    {
        // Effects 0 to 8 and 11 (mask 0x9ff) exclude one another, so starting one clears the rest
        // of that group: beginEffect(3) after beginEffect(1) leaves bit 3 alone. Effects outside
        // the mask, such as 12 and 13, combine freely.
        if (!bUseOldStrip && (1 << flag & 0x9ff) != 0)
            keyState &= ~0x9ff;
        keyState |= 1 << flag;
        if ((1 << flag & 0x1f) != 0)
            keyStateLow |= 1 << flag;
    }

    static final void endEffect(int flag, boolean immediate)
    {
        // Clears the bit in keyState and, for effects 0 to 4, in keyStateLow as well.
        keyState &= ~(1 << flag);
        if ((1 << flag & 0x1f) != 0)
            keyStateLow &= ~(1 << flag);
    }

    static final void beginEffect(int flag) { beginEffect(flag, false); }

    static final void endEffect(int flag) { endEffect(flag, false); }

    // Sets one of an effect's parameters, those readBits resets (13, 1 is the scale percent).
    static final void setEffectParam(int effect, int index, int value) { overlayState[effect][index] = value; }

    /**
     * True while any of effects 0 to 4 is on.
     */
    private static boolean hasActiveEffects()
    {
        return keyStateLow != 0;
    }

    /**
     * Puts an effect's parameters back to neutral: effect 12 to alpha 255 with keying left to the
     * caller, effect 13 to 100 percent with no alpha and no forced keying, effect 16 to 0. Other
     * numbers are ignored.
     */
    static final void readBits(int e)
    {
        switch (e)
        {
            case 12:
                if (GameConfig.alphaEffectEnabled)
                {
                    overlayState[12][1] = 255;
                    overlayState[12][0] = -1;
                }
                break;

            case 13:
                if (GameConfig.scaleEffectEnabled)
                {
                    overlayState[13][1] = 100;
                    overlayState[13][2] = -1;
                    overlayState[13][0] = -1;
                    overlayState[13][3] = 100;
                    overlayState[13][4] = 100;
                }
                break;

            case 16:
                if (GameConfig.scaleEffectEnabled)
                {
                    overlayState[16][0] = 0;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Clears published and pending keys, including pendingSet, so keys held at this moment count
     * as up until pressed again.
     */
    public static void resetInput()
    {
        keyBits = 0;
        keyBitsPrev = 0;
        keyBitsPrev2 = 0;
        pendingSet = 0;
        pendingOn = 0;
        pendingOff = 0;
    }

    // ========================================================================
    //  Pointer handling
    // ========================================================================
    private static void setPointerLock(int pointerIdx, int state)
    {
        if (GameConfig.touchEnabled && GameConfig.maxPointers > 1)
        {
            setPointerLockSingle(pointerIdx, state);
        }
    }

    private static void setPointerLockSingle(int pointerIdx, int state)
    {
        if (GameConfig.touchEnabled && GameConfig.maxPointers <= 1)
        {
            setPointerLock(pointerIdx, state);
        }
    }

    /**
     * Writes the state into the pointer's slot and mirrors slot 0 into trackState, so the
     * single-pointer queries keep working with multi-touch on; with one pointer only trackState is
     * written.
     */
    private static void setTrackState(int pointerIdx, int state)
    {
        if (GameConfig.touchEnabled)
        {
            if (GameConfig.maxPointers > 1)
            {
                setPointerLockSingle(pointerStates[pointerIdx], state);
                pointerStates[pointerIdx] = state;
                if (pointerIdx == 0)
                    trackState = state;
            }
            else
            {
                setPointerLock(trackState, state);
                trackState = state;
            }
        }
    }

    /**
     * True when pointer 0 lies strictly inside the rectangle, false with touch disabled: for x 10
     * and w 20, pointer x 10 or 30 misses and 11 to 29 hits.
     */
    public static final boolean isRectVisible(int x, int y, int w, int h)
    {
        return GameConfig.touchEnabled
                ? GameConfig.maxPointers > 1 ? checkTouchRect(0, pointerStates[0], x, y, w, h) : checkTouchRect(0, trackState, x, y, w, h)
                : false;
    }

    private static boolean checkTouchRect(int pointerIdx, int touchState, int x, int y, int w, int h)
    {
        boolean result;
        if (GameConfig.touchEnabled)
        {
            if (GameConfig.maxPointers > 1)
            {
                // Edges are exclusive, so the point must lie strictly inside. isRectVisible passes
                // pointer 0's own state, so inside the rectangle the result is true for any state
                // 0..4.
                if (pointerXs[0] > x && pointerXs[0] < x + w && pointerYs[0] > y && pointerYs[0] < y + h)
                {
                    switch (touchState)
                    {
                        case 0:
                            return isUpKeyHeld(0);
                        case 1:
                            return isPointerReleased(0);
                        case 2:
                            return isPointerPressed(0);
                        case 3:
                            return isPointerDown(0);
                        case 4:
                            return isDownKeyHeld(0);
                        default:
                            break;
                    }
                }
            }
            else if (pointerX > x && pointerX < x + w && pointerY > y && pointerY < y + h)
            {
                switch (touchState)
                {
                    case 0:
                        return isUpKeyHeld(0);
                    case 1:
                        return isPointerReleased(0);
                    case 2:
                        return isPointerPressed(0);
                    case 3:
                        return isPointerDown(0);
                    case 4:
                        return isDownKeyHeld(0);
                    default:
                        break;
                }
            }
            result = false;
        }
        else
            result = false;

        return result;
    }

    @Override
    protected void onPointerDown(int w, int h)
    {
        // Events go to the slot set by the last Pointer_SetCurrentPointer call. Only pointer 0
        // updates pointerX/Y and the single-pointer flags.
        int idx = pointerIndex;

        if (GameConfig.touchEnabled)
        {
            if (GameConfig.maxPointers > 1)
            {
                if (idx == 0)
                {
                    pointerX = w;
                    pointerY = h;
                }

                pointerXs[idx] = w;
                pointerYs[idx] = h;
                pressedFlags[idx] = true;

                if (idx == 0)
                    pressedFlag = true;
            }
            else
            {
                pointerX = w;
                pointerY = h;
                pressedFlag = true;
            }
        }
    }

    @Override
    protected void onPointerUp(int w, int h)
    {
        // Only records the position and raises a flag; drawFrame turns the flags into states at
        // the next frame, where a release outranks a press and a press outranks a move.
        int idx = pointerIndex;

        if (GameConfig.touchEnabled)
        {
            if (GameConfig.maxPointers > 1)
            {
                if (idx == 0)
                {
                    pointerX = w;
                    pointerY = h;
                }

                pointerXs[idx] = w;
                pointerYs[idx] = h;
                releasedFlags[idx] = true;

                if (idx == 0)
                    releasedFlag = true;
            }
            else
            {
                pointerX = w;
                pointerY = h;
                releasedFlag = true;
            }
        }
    }

    @Override
    protected void onPointerMove(int w, int h)
    {
        // A move is published as state 3 only when no press or release is pending for the same
        // frame.
        int idx = pointerIndex;

        if (GameConfig.touchEnabled)
        {
            if (GameConfig.maxPointers > 1)
            {
                if (idx == 0)
                {
                    pointerX = w;
                    pointerY = h;
                }

                pointerXs[idx] = w;
                pointerYs[idx] = h;
                draggedFlags[idx] = true;

                if (idx == 0)
                    draggedFlag = true;
            }
            else
            {
                pointerX = w;
                pointerY = h;
                draggedFlag = true;
            }
        }
    }

    /**
     * The touch handler reads the pointer count here and selects the pointer slot for each
     * following pointer callback; GameView2 looks both up by name.
     */
    public static int Pointer_GetNumPointers()
    {
        return GameConfig.maxPointers;
    }

    public static void Pointer_SetCurrentPointer(int index)
    {
        // Ignored unless touch and more than one pointer are configured.
        if (GameConfig.touchEnabled && GameConfig.maxPointers > 1)
            pointerIndex = index;
    }

    @Override
    public void onFocusLost()
    {
        // Losing focus pauses and gaining it resumes; each call does nothing when the game is
        // already in that state.
        pauseGame();
    }

    @Override
    public void onFocusGained()
    {
        resumeGame();
    }

    // ========================================================================
    //  Frame painting
    // ========================================================================
    @Override
    public void drawFrame(Graphics g)
    {
        // Kept only while this frame runs and cleared again at its end.
        currentGraphics = g;

        if (GameConfig.checkPaintInterval)
        {
            // A gap between paints longer than pauseThresholdMs is handled as a pause: pauseGame
            // and resumeGame reset the timers and clear the keys, so the next frameTime does not
            // include the gap.
            long delta = System.currentTimeMillis() - lastCheckTime;
            if (delta > GameConfig.pauseThresholdMs && lastCheckTime != 0L)
            {
                pauseGame();
                resumeGame();
            }
            lastCheckTime = System.currentTimeMillis();
        }

        // Skipped while paused or while a frame is still running, so update never runs twice at
        // once.
        if (!paused && !frameBusy)
        {
            frameBusy = true;

            // Publish the key events gathered since the last frame
            keyBits = pendingOn;
            keyBitsPrev = pendingOff;
            keyBitsPrev2 = pendingSet;
            // pendingSet is copied but not cleared, since it holds the keys still down.
            pendingOn = 0;
            pendingOff = 0;

            // While the timer runs, the keys just published are cleared again before update sees
            // them.
            if (timerRemaining > 0)
            {
                if (GameConfig.timeBasedUpdate && timerRemaining != Integer.MAX_VALUE)
                    timerRemaining -= frameTime;

                resetInput();
            }

            if (GameConfig.touchEnabled)
            {
                if (GameConfig.touchEnabled)
                {
                    // States published last frame decay first (1 to 4, 2 to 0); new events below
                    // then overwrite them, so a published state lasts one frame unless a new event
                    // arrives.
                    switch (trackState)
                    {
                        case 1:
                            setTrackState(0, 4);
                            break;
                        case 2:
                            setTrackState(0, 0);
                            break;
                        default:
                            break;
                    }

                    // lastPointerX and lastPointerY take the position saved at the previous frame,
                    // before prevPointerX and prevPointerY are updated below.
                    lastPointerX = prevPointerX;
                    lastPointerY = prevPointerY;

                    if (GameConfig.maxPointers > 1)
                    {
                        for (int ti = 0; ti < GameConfig.maxPointers; ++ti)
                        {
                            switch (pointerStates[ti])
                            {
                                case 1:
                                    setTrackState(ti, 4);
                                    break;
                                case 2:
                                    setTrackState(ti, 0);
                                    break;
                                default:
                                    break;
                            }

                            pointerPrevXs[ti] = lastPointerXs[ti];
                            pointerPrevYs[ti] = lastPointerYs[ti];
                        }
                    }
                }

                if (GameConfig.touchEnabled)
                {
                    // The release is checked first, so a press and a release between two frames
                    // publish only the release.
                    if (releasedFlag)
                    {
                        setTrackState(0, 1);
                        releasedFlag = false;
                    }
                    else if (pressedFlag)
                    {
                        setTrackState(0, 2);
                        pressedFlag = false;
                        draggedFlag = false;
                    }
                    else if (draggedFlag)
                    {
                        setTrackState(0, 3);
                        draggedFlag = false;
                    }

                    prevPointerX = pointerX;
                    prevPointerY = pointerY;

                    if (GameConfig.maxPointers > 1)
                    {
                        for (int ti = 0; ti < GameConfig.maxPointers; ti++)
                        {
                            if (releasedFlags[ti])
                            {
                                setTrackState(ti, 1);
                                releasedFlags[ti] = false;
                            }
                            else if (pressedFlags[ti])
                            {
                                setTrackState(ti, 2);
                                pressedFlags[ti] = false;
                                draggedFlags[ti] = false;
                            }
                            else if (draggedFlags[ti])
                            {
                                setTrackState(ti, 3);
                                draggedFlags[ti] = false;
                            }

                            lastPointerXs[ti] = pointerXs[ti];
                            lastPointerYs[ti] = pointerYs[ti];
                        }
                    }
                }
            }

            lastPaintTime = System.currentTimeMillis();

            if (GameConfig.timeBasedUpdate)
            {
                // Milliseconds since the previous frame: 70 ms gives 70, a clock going back gives
                // 0, and a 3 s stall is cut to 1000.
                if ((frameTime = (int)(lastPaintTime - lastTickTime)) < 0) frameTime = 0;
                if (frameTime > 1000) frameTime = 1000;
                lastTickTime = lastPaintTime;
                frameCounter += frameTime;
            }

            ++frameCount;

            try
            {
                // bUseOldStrip is false, so update always draws straight onto the frame's canvas.
                if (bUseOldStrip && hasActiveEffects())
                {
                    graphics = graphicsB = offscreenGraphics;
                }
                else
                {
                    graphicsB = g;
                    graphics = g;
                }

                update();

                if (bUseOldStrip && pendingOverlay && hasActiveEffects())
                {
                    graphicsB = g;
                    graphics = g;
                    drawImage(g, overlayImage, 0, 0, 20, true);
                    overlayCounter = 0;
                }
            }
            catch (Exception ex)
            {
                // Any exception from update ends the game: the run loop sees the negative state
                // and exits the app.
                state = -1;
            }

            // Cleared only after update, so a repaint arriving during update is ignored.
            frameBusy = false;
            currentGraphics = null;
        }
    }

    // ========================================================================
    //  Threading
    // ========================================================================
    public void run()
    {
        // Breaking out of the labelled block goes to the cleanup and exit below; the normal return
        // is taken only when the display drives the loop.
        exit:
        {
            try
            {
                // In thread mode the view is made current once before the loop; in display-driven
                // mode run is called once per step and skips this.
                if (!GameConfig.externalLoop)
                    initInput();

                frameBusy = false;

                do
                {
                    if (state < 0)
                        break exit;

                    if (!paused)
                    {
                        // Asks the view to repaint and waits; drawFrame does the frame's work.
                        doFrame();

                        frameDone = false;

                        long frameEndTime = System.currentTimeMillis();
                        nextFrameTime = Math.min(nextFrameTime, frameEndTime);

                        // Three wait modes: a fixed sleep or yield, a sleep for the rest of the
                        // frame, or a yield loop until the frame delay has passed.
                        if (GameConfig.fixedSleep && sleepMs >= 0)
                        {
                            if (sleepMs == 0)
                                Thread.yield();
                            else
                                Thread.sleep(sleepMs);
                        }
                        else if (GameConfig.sleepEnabled)
                        {
                            // Sleeps for what is left of frameDelayMs, at least 1 ms: with a 50 ms
                            // delay, a 30 ms frame sleeps 20 ms and an overrun sleeps 1 ms.
                            Thread.sleep(Math.max(1L, frameDelayMs - (frameEndTime - nextFrameTime)));
                        }
                        else
                        {
                            // Busy-wait until the frame delay has passed
                            while (frameEndTime - nextFrameTime < frameDelayMs)
                            {
                                Thread.yield();
                                frameEndTime = System.currentTimeMillis();
                                nextFrameTime = Math.min(nextFrameTime, frameEndTime);
                            }
                        }

                        // The next frame is measured from the end of this wait.
                        nextFrameTime = System.currentTimeMillis();
                    }
                    else
                    {
                        // While paused the loop only idles, keeping nextFrameTime no later than
                        // now.
                        nextFrameTime = Math.min(nextFrameTime, System.currentTimeMillis());
                        if (GameConfig.sleepEnabled)
                            Thread.sleep(GameConfig.pausedSleepMs);
                        else
                            Thread.yield();
                    }
                } while (!GameConfig.externalLoop);

                // One step per call when the loop is driven by the display
                display.callSerially((Runnable) this);
                return;
            }
            catch (Exception ex)
            {
                state = -1;
            }
        }

        // Cleanup before exit: the raw strings are dropped, a collection is requested when
        // gcEnabled is on, and the app is told to exit.
        rawStrings = null;

        if (GameConfig.gcEnabled)
            System.gc();

        midlet.exitApp();
    }

    // Asks the view to paint: it draws on the UI thread, and waitFrame leaves it the time.
    private void doFrame()
    {
        refresh();
        waitFrame();
    }

    /**
     * Starts only when state is negative, so a second call while running does nothing. It resets
     * the viewport and pointer states, seeds random with the time, sets state 0 and starts the
     * loop on a new thread or through the display.
     */
    protected final void startGame()
    {
        if (state < 0)
        {
            viewportW = GameConfig.screenWidth;
            viewportH = GameConfig.screenHeight;

            if (GameConfig.touchEnabled)
                resetInputState();

            long seed = System.currentTimeMillis();

            if (random == null)
                random = new Random(seed);
            else
                random.setSeed(seed);

            state = 0;

            if (GameConfig.externalLoop)
            {
                if (display != null)
                    display.callSerially((Runnable) this);
            }
            else
            {
                (new Thread(this)).start();
            }
        }
    }

    /**
     * Sets paused, which stops drawFrame and makes run idle, and pauses all sounds.
     */
    protected void pauseGame()
    {
        if (!paused)
        {
            paused = true;
            SoundManager.pauseAll();
        }
    }

    /**
     * Resets the frame timers, makes the view current again, repaints once when repaintOnResume is
     * on and no frame is running, and clears the keys.
     */
    protected void resumeGame()
    {
        if (paused)
        {
            // Timers are reset so the first frameTime after a pause is near 0, not the time spent
            // paused.
            long now = System.currentTimeMillis();
            lastPaintTime = now;
            lastTickTime = now;
            nextFrameTime = now;
            paused = false;

            initInput();

            frameDone = true;

            if (GameConfig.repaintOnResume && !frameBusy)
                doFrame();

            // Keys that went down before the pause would otherwise stay set in pendingSet.
            resetInput();
        }
    }

    /**
     * Called once per frame from drawFrame with graphics set to the frame's canvas; an exception
     * it throws ends the game.
     */
    abstract void update();

    @Override
    protected void onKeyPressed(int keyCode)
    {
        // In singleKeyMode a new key first releases the previous one, so pressing B while A is
        // down leaves only B held.
        if (GameConfig.singleKeyMode)
        {
            if (lastEvent != keyCode && lastEvent != -9999)
            {
                onKeyReleased(lastEvent);
            }

            lastEvent = keyCode;
        }

        // A code mapped to bit 7 sets 128 in pendingOn and pendingSet; an unmapped code sets bit
        // 0.
        int bitPos = 1 << mapKeyCode(keyCode);
        pendingOn |= bitPos;
        pendingSet = bitPos | pendingSet;
    }

    @Override
    protected void onKeyReleased(int keyCode)
    {
        // Releasing the recorded key clears it, so the next press does not release it a second
        // time.
        if (GameConfig.singleKeyMode && keyCode == lastEvent)
            lastEvent = -9999;

        int bitPos = 1 << mapKeyCode(keyCode);
        pendingOff |= bitPos;
        pendingSet = ~bitPos & pendingSet;
    }

    // ========================================================================
    //  Resource pack access
    // ========================================================================

    public static final InputStream getResource(Class cls, String name)
    {
        return AppContext.getResourceAsStream(name);
    }

    /**
     * Source 3 reads the in-memory pack from memOffset and ignores the name; source 1 loads the
     * named resource; any other source gives null.
     */
    static InputStream openResource(String name)
    {
        InputStream stream = null;
        if (packSource == 3)
            stream = new ByteArrayInputStream(memStream, memOffset, memStream.length - memOffset);
        else if (packSource == 1)
            stream = getResource("".getClass(), name);
        return stream;
    }

    /**
     * A pack starts with the resource count, the chunk count and each chunk's first resource index
     * as 16-bit values, then chunk 0's offset table. The header is read only when the name differs
     * from the open pack's.
     */
    static final void openPack(String name)
    {
        packSource = 1;

        if (packName == null || name == null || name.compareTo(packName) != 0)
        {
            closePack();
            packName = name;
            memStream = null;
            memOffset = 0;

            resourceStream = openResource(packName);

            resourceCount = (short)readShort();
            chunkIndex = new short[chunkCount = (short)readShort()];

            for (int idx = 0; idx < chunkCount; ++idx)
            {
                chunkIndex[idx] = (short)readShort();
            }

            currentChunk = 0;
            readChunkTable();
        }
    }

    /**
     * Reads entryCount + 1 offsets as little-endian ints: with chunkIndex {0, 40, 90} and
     * resourceCount 120, chunk 1 has 50 entries and chunk 2 has 30.
     */
    private static void readChunkTable()
    {
        int entryCount;

        if (currentChunk == chunkCount - 1)
        {
            entryCount = resourceCount - chunkIndex[currentChunk];
        }
        else
        {
            entryCount = chunkIndex[currentChunk + 1] - chunkIndex[currentChunk];
        }

        chunkOffsets = new int[entryCount + 1];
        for (int i = 0; i < entryCount + 1; ++i)
        {
            chunkOffsets[i] = readByte() & 255 | (readByte() & 255) << 8
                    | (readByte() & 255) << 16 | (readByte() & 255) << 24;
        }
    }

    /**
     * Resets bytesRead even when no stream was open, since the next stream starts at offset 0.
     */
    static final void closeStream()
    {
        if (resourceStream != null)
        {
            try
            {
                resourceStream.close();
            }
            catch (Exception ex)
            {
            }
            resourceStream = null;
        }
        bytesRead = 0;
    }

    // Positions the stream at the given resource and returns its size
    static int selectChunk(int resourceIndex)
    {
        int chunkIdx;
        // Finds the last chunk whose first index is not above the resource: with chunkIndex {0,
        // 40, 90}, resource 95 is in chunk 2, entry 5.
        for (chunkIdx = chunkCount - 1; chunkIdx >= 0 && chunkIndex[chunkIdx] > resourceIndex; --chunkIdx)
            ;

        // Changing chunk reopens: chunk 0 through openPack, which rereads the header and its
        // table, other chunks as packName plus "." plus the chunk number, followed by their own
        // table.
        if (currentChunk != chunkIdx)
        {
            currentChunk = chunkIdx;
            closePack();

            if (currentChunk == 0)
            {
                String tmp = packName;
                packName = null;
                openPack(tmp);
            }
            else
            {
                resourceStream = openResource(packName + "." + currentChunk);
                readChunkTable();
            }
        }
        else if (resourceStream == null)
        {
            // The same chunk with a closed stream is reopened without rereading the table, which
            // is still in chunkOffsets.
            if (currentChunk == 0)
            {
                String tmp = packName;
                packName = null;
                openPack(tmp);
            }
            else
            {
                resourceStream = openResource(packName + "." + currentChunk);
            }
        }

        int offsetInChunk = resourceIndex - chunkIndex[currentChunk];
        int startOffset = chunkOffsets[offsetInChunk];
        int chunkSize = chunkOffsets[offsetInChunk + 1] - chunkOffsets[offsetInChunk];

        // Streams only go forward: a target behind the current position reopens the file and skips
        // from the start, one ahead is reached by skipping the difference.
        if (bytesRead != startOffset)
        {
            int skipBytes;
            if (bytesRead > startOffset)
            {
                closeStream();
                if (currentChunk == 0)
                {
                    resourceStream = openResource(packName);
                }
                else
                {
                    resourceStream = openResource(packName + "." + currentChunk);
                }
                skipBytes = startOffset;
            }
            else
            {
                skipBytes = startOffset - bytesRead;
            }
            skipBytes(skipBytes);
        }

        compressedMode = false;

        // The first byte of a non-empty resource is its type and is not part of the returned size.
        // An empty entry leaves soundDataType unchanged.
        if (chunkSize > 0)
        {
            setKeyCode(readByte() & 255);
            chunkSize--;
        }

        return chunkSize;
    }

    /**
     * With LZMA enabled, a type byte of 127 or more marks a compressed entry and the type is what
     * remains: 128 becomes type 1, compressed.
     */
    private static void setKeyCode(int type)
    {
        soundDataType = type;
        if (GameConfig.lzmaEnabled && soundDataType >= 127)
        {
            soundDataType -= 127;
            compressedMode = true;
        }
    }

    /**
     * Sound formats by the type byte of their pack entry (soundDataType): 0 MIDI, 1 WAV, 2 AMR, 3
     * MP3. Other types give null, which leaves the format to the player.
     */
    private static final String[] mimeTypes = { "audio/midi", "audio/x-wav", "audio/amr", "audio/mpeg" };

    static String getMimeType(byte type) { return type >= 0 && type < mimeTypes.length ? mimeTypes[type] : null; }

    /**
     * Skips count bytes, through the stream's skip for in-memory packs or when skipBufferSize is
     * 0, otherwise by reading through skipBuffer in pieces. bytesRead advances by the full count
     * either way.
     */
    private static void skipBytes(int count)
    {
        if (count != 0)
        {
            if (GameConfig.skipBufferSize == 0 || packSource == 3)
            {
                bytesRead += count;
                while (count > 0)
                {
                    long remaining = count;
                    try
                    {
                        count = (int) (remaining - resourceStream.skip(count));
                    }
                    catch (Exception ex)
                    {
                        return;
                    }
                }
                return;
            }

            if (skipBuffer == null)
                skipBuffer = new byte[GameConfig.skipBufferSize];

            for (; count > GameConfig.skipBufferSize; count -= GameConfig.skipBufferSize)
                readIntoBuffer(skipBuffer, 0, GameConfig.skipBufferSize);

            if (count > 0)
                readIntoBuffer(skipBuffer, 0, count);
        }
    }

    /**
     * Fills buffer from pos 0 until length bytes have arrived, stopping only on an exception; it
     * adds length to bytesRead and returns length whatever was read.
     */
    static int readIntoBuffer(byte[] buffer, int offset, int length)
    {
        int pos = 0;
        int remaining = length;
        while (remaining > 0)
        {
            try
            {
                int count = resourceStream.read(buffer, pos, remaining);
                remaining -= count;
                pos += count;
            }
            catch (Exception ex)
            {
                break;
            }
        }
        bytesRead += length;
        return length;
    }

    static final byte[] readPackData(int index)
    {
        return readPackEntry(index);
    }

    /**
     * Reads a serialized array entry. A compressed entry is decoded whole by readPackEntry, which
     * selects the entry again, and is parsed from memory; an uncompressed one is parsed from the
     * stream, with readCount moving bytesRead forward.
     */
    static final Object getPackData(int index)
    {
        selectChunk(index);
        readCount = 0;
        Object result;
        if (GameConfig.lzmaEnabled && compressedMode)
        {
            byte[] data = readPackEntry(index);
            result = readObject(new ByteArrayInputStream(data));
        }
        else
        {
            result = readObject(resourceStream);
            bytesRead += readCount;
        }
        return result;
    }

    // Reads a serialized array: header byte (element size, kind), length, then elements
    private static Object readObject(InputStream stream)
    {
        Object result;
        try
        {
            // Header 0x1A is element size 1, a 16-bit length (bit 3) and kind 2, giving an int[]
            // of signed 16-bit values. A failure anywhere gives null for the whole array.
            int header = readByteStream(stream);
            int elemSize = header >> 4;
            int kind = header & 7;
            int length;
            if ((header & 8) != 0)
                length = readUShort(stream);
            else
                length = readByteStream(stream);

            switch (kind)
            {
                case 0:
                {
                    byte[] bytes = new byte[length];
                    result = bytes;
                    for (int i = 0; i < length; i++)
                        bytes[i] = (byte) readByteStream(stream);
                    break;
                }
                case 1:
                {
                    short[] shorts = new short[length];
                    result = shorts;
                    if (elemSize == 0)
                    {
                        for (int i = 0; i < length; i++)
                            shorts[i] = (byte) readByteStream(stream);
                        break;
                    }
                    for (int i = 0; i < length; i++)
                        shorts[i] = (short) readUShort(stream);
                    break;
                }
                case 2:
                {
                    int[] ints = new int[length];
                    result = ints;
                    if (elemSize == 0)
                    {
                        for (int i = 0; i < length; i++)
                            ints[i] = (byte) readByteStream(stream);
                        break;
                    }
                    if (elemSize == 1)
                    {
                        for (int i = 0; i < length; i++)
                            ints[i] = (short) readUShort(stream);
                        break;
                    }
                    for (int i = 0; i < length; i++)
                        ints[i] = readInt32(stream);
                    break;
                }
                // Kinds 3 to 7 are arrays of arrays: kind & 3 picks byte, short or int, element
                // size 2 gives one level of nesting and any other size two, and each element is
                // read recursively.
                default:
                {
                    Object[] items;
                    switch (kind & 3)
                    {
                        case 0:
                            if (elemSize == 2)
                            {
                                items = new byte[length][];
                                result = items;
                                break;
                            }
                            items = new byte[length][][];
                            result = items;
                            break;
                        case 1:
                            if (elemSize == 2)
                            {
                                items = new short[length][];
                                result = items;
                                break;
                            }
                            items = new short[length][][];
                            result = items;
                            break;
                        default:
                            if (elemSize == 2)
                            {
                                items = new int[length][];
                                result = items;
                                break;
                            }
                            items = new int[length][][];
                            result = items;
                            break;
                    }
                    for (int i = 0; i < length; i++)
                        items[i] = readObject(stream);
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            result = null;
        }
        return result;
    }

    // ========================================================================
    //  LZMA decoding
    // ========================================================================

    private static int decodeBit(int index)
    {
        long bound = (rcRange >> 11) * probs[index];
        int bit;
        if (rcCode < bound)
        {
            rcRange = bound;
            probs[index] += 2048 - probs[index] >> 5;
            if (rcRange < 16777216L)
            {
                rcCode = rcCode << 8 | rcInput[inPos++] & 0xff;
                rcRange <<= 8;
            }
            bit = 0;
        }
        else
        {
            rcRange -= bound;
            rcCode -= bound;
            probs[index] -= probs[index] >> 5;
            if (rcRange < 16777216L)
            {
                rcCode = rcCode << 8 | rcInput[inPos++] & 0xff;
                rcRange <<= 8;
            }
            bit = 1;
        }
        return bit;
    }

    /**
     * Bit tree read most significant bit first: symbol starts at 1, doubles plus the bit each
     * step, and the leading 1 is removed at the end, so 3 bits give 0..7.
     */
    private static int decodeBits(int base, int numBits)
    {
        int symbol = 1;
        for (int i = numBits; i > 0; i--)
            symbol = decodeBit(symbol + base) + (symbol << 1);
        return symbol - (1 << numBits);
    }

    /**
     * A length in three bands: 0 to 7 from one of the per-posState low trees, 8 to 15 from the
     * middle trees, or 16 to 271 from the 8-bit high tree.
     */
    private static int decodeLength(int base, int posState)
    {
        return decodeBit(base) == 0 ? decodeBits(base + 2 + (posState << 3), 3)
                : decodeBit(base + 1) == 0 ? decodeBits(base + 130 + (posState << 3), 3) + 8
                : decodeBits(base + 258, 8) + 16;
    }

    /**
     * Bit tree read least significant bit first, used for distance bits.
     */
    private static int decodeReverseBits(int base, int numBits)
    {
        int result = 0;
        int symbol = 1;
        for (int i = 0; i < numBits; i++)
        {
            int bit = decodeBit(base + symbol);
            symbol = (symbol << 1) + bit;
            result |= bit << i;
        }
        return result;
    }

    // Reads a resource, decompressing it when it is LZMA-packed
    static byte[] readPackEntry(int index)
    {
        int chunkSize = selectChunk(index);
        byte[] result;

        if (GameConfig.lzmaEnabled && compressedMode)
        {
            result = null;
            try
            {
                InputStream stream = resourceStream;
                if (GameConfig.lzmaEnabled)
                {
                    // One byte more than the entry is allocated; that byte is set to -1 below so
                    // the decoder can read one byte past the data.
                    byte[] rawBuf = new byte[chunkSize + 1];
                    readFullyInto(stream, rawBuf, 0, chunkSize);
                    int outSize = 0;
                    // The unpacked size is the little-endian int at bytes 5 to 8 of the header;
                    // the size field's upper four bytes are not read.
                    for (int i = 0; i < 4; ++i)
                    {
                        outSize += (rawBuf[i + 5] & 255) << (i << 3);
                    }
                    // The properties byte packs three parameters: 93 gives pb 2, lp 0 and lc 3.
                    int propsByte = rawBuf[0] & 255;
                    int pb = propsByte / 45;
                    int rest = propsByte % 45;
                    int lp = rest / 9;
                    int lc = rest % 9;
                    // 1846 probabilities for the match, repeat, distance and length models, plus
                    // 768 for each literal context: lc 3 and lp 0 give 8 * 768 + 1846 = 7990.
                    int numProbs = (768 << lc + lp) + 1846;
                    decodedBuf = new byte[outSize];
                    probs = new short[numProbs];
                    int numProbsCheck = (768 << lc + lp) + 1846;
                    short[] probTable = probs;
                    int posMask = (1 << pb) - 1;
                    int litPosMask = (1 << lp) - 1;

                    if (numProbs << 1 >= numProbsCheck << 1)
                    {
                        for (int pi = 0; pi < numProbsCheck; ++pi)
                        {
                            probTable[pi] = 1024;
                        }

                        int length = rawBuf.length;
                        rcInput = rawBuf;
                        bufLen = length;
                        // Compressed data starts after the 13-byte header; the range coder begins
                        // with a full 32-bit range and 5 input bytes.
                        inPos = 13;
                        rcCode = 0L;
                        rcRange = 4294967295L;
                        rawBuf[bufLen - 1] = -1;
                        for (int i = 0; i < 5; ++i)
                        {
                            rcCode = rcCode << 8 | rcInput[inPos++] & 255;
                        }

                        // rep0 to rep3 are the four most recent match distances, stored one-based
                        // and starting at 1. matchState is the 0..11 state that selects
                        // probabilities, and lastTokenWasMatch makes the next literal a matched
                        // one.
                        int writePos = 0;
                        int rep3 = 1;
                        int rep2 = 1;
                        int rep1 = 1;
                        int matchState = 0;
                        int rep0 = 1;
                        int prevByte = 0;
                        int lastTokenWasMatch = 0;

                        while (writePos < outSize)
                        {
                            int posState = writePos & posMask;
                            // The first bit of each token chooses a literal (0) or a match, with
                            // probabilities per state and position state.
                            if (decodeBit((matchState << 4) + 0 + posState) == 0)
                            {
                                // Literal
                                int litProbIdx = (((prevByte & 255) >> 8 - lc) + ((writePos & litPosMask) << lc)) * 768 + 1846;

                                // After a literal the state drops toward 0: below 4 it becomes 0,
                                // 4 to 9 lose 3 and 10 or 11 lose 6.
                                if (matchState < 4)
                                    matchState = 0;
                                else if (matchState < 10)
                                    matchState -= 3;
                                else
                                    matchState -= 6;

                                // After a match the literal is coded against the byte rep0 back,
                                // using the tables at 256 or 512 above the literal base by that
                                // byte's bit, until the first bit that differs, after which the
                                // plain literal tree finishes.
                                if (lastTokenWasMatch != 0)
                                {
                                    byte matchByte = decodedBuf[writePos - rep0];
                                    int symbol = 1;
                                    do
                                    {
                                        int matchBit = matchByte >> 7 & 1;
                                        matchByte <<= 1;
                                        int bit = decodeBit((matchBit + 1 << 8) + litProbIdx + symbol);
                                        symbol = symbol << 1 | bit;
                                        if (matchBit != bit)
                                        {
                                            for (; symbol < 256; symbol = decodeBit(symbol + litProbIdx) | symbol << 1) {}
                                            break;
                                        }
                                    } while (symbol < 256);
                                    prevByte = symbol & 255;
                                    lastTokenWasMatch = 0;
                                }
                                else
                                {
                                    int symbol = 1;
                                    do
                                    {
                                        int shifted = symbol << 1;
                                        symbol = decodeBit(symbol + litProbIdx) | shifted;
                                    } while (symbol < 256);
                                    prevByte = symbol & 255;
                                }
                                decodedBuf[writePos] = (byte) prevByte;
                                writePos++;
                                continue;
                            }

                            int dist;
                            int len;
                            // A set repeat bit reuses an earlier distance; otherwise a new length
                            // and distance follow.
                            if (decodeBit(matchState + 192) == 1)
                            {
                                // Repeated match
                                if (decodeBit(matchState + 204) == 0)
                                {
                                    // A zero here is a short repeat, a single byte copied from
                                    // rep0 back; the state becomes 9 or 11.
                                    if (decodeBit((matchState << 4) + 240 + posState) == 0)
                                    {
                                        matchState = matchState < 7 ? 9 : 11;
                                        prevByte = decodedBuf[writePos - rep0] & 255;
                                        decodedBuf[writePos] = (byte) prevByte;
                                        writePos++;
                                        lastTokenWasMatch = 1;
                                        continue;
                                    }
                                }
                                else
                                {
                                    // These bits choose rep1, rep2 or rep3. The swaps, the shifts
                                    // after the length and the push after the copy together leave
                                    // the reused distance in rep0 and the others in their earlier
                                    // order.
                                    if (decodeBit(matchState + 216) != 0)
                                    {
                                        if (decodeBit(matchState + 228) != 0)
                                        {
                                            int tmp = rep2;
                                            rep2 = rep3;
                                            rep3 = tmp;
                                        }
                                        int tmp = rep1;
                                        rep1 = rep2;
                                        rep2 = tmp;
                                    }
                                    int tmp = rep0;
                                    rep0 = rep1;
                                    rep1 = tmp;
                                }
                                // Repeated matches have their own length model at 1332 and set the
                                // state to 8 or 11.
                                len = decodeLength(1332, posState);
                                if (matchState < 7)
                                    matchState = 8;
                                else
                                    matchState = 11;
                                dist = rep0;
                                rep0 = rep1;
                                rep1 = rep2;
                                rep2 = rep3;
                            }
                            else
                            {
                                // New match
                                matchState = matchState < 7 ? 7 : 10;
                                len = decodeLength(818, posState);
                                // A 6-bit slot, chosen by the length band, gives the distance's
                                // size. Slots 0 to 3 are the distance itself; from 4 up, the two
                                // top bits and the slot give a base, and the rest is read below.
                                dist = decodeBits(((len < 4 ? len : 3) << 6) + 432, 6);
                                if (dist >= 4)
                                {
                                    int shift = (dist >> 1) - 1;
                                    // Slot 9 gives shift 3 and base 24, so the distance lies in 24
                                    // to 31 before the final increment.
                                    int base = (dist & 1 | 2) << shift;
                                    if (dist < 14)
                                    {
                                        dist = decodeReverseBits(base + 688 - dist - 1, shift) + base;
                                    }
                                    else
                                    {
                                        // Large distances take shift - 4 bits straight from the
                                        // coder, each halving the range without a probability,
                                        // then 4 reverse-coded align bits.
                                        long range = rcRange;
                                        long code = rcCode;
                                        int decoded = 0;

                                        for (int ai = shift - 4; ai > 0; --ai)
                                        {
                                            range >>= 1;
                                            decoded <<= 1;
                                            if (code >= range)
                                            {
                                                code -= range;
                                                decoded |= 1;
                                            }
                                            if (range < 16777216L)
                                            {
                                                range <<= 8;
                                                code = code << 8 | rcInput[inPos++] & 255;
                                            }
                                        }

                                        rcRange = range;
                                        rcCode = code;
                                        dist = (decoded << 4) + base + decodeReverseBits(802, 4);
                                    }
                                }
                                // Stored distances are one-based, so decodedBuf[writePos - dist]
                                // is the byte dist positions back.
                                dist++;
                            }

                            // The smallest match length is 2, so the decoded length 0 copies two
                            // bytes.
                            len += 2;
                            int next;
                            while (true)
                            {
                                prevByte = decodedBuf[writePos - dist] & 255;
                                next = writePos + 1;
                                decodedBuf[writePos] = (byte) prevByte;
                                // The copy stops at outSize even in the middle of a match.
                                if (--len <= 0 || next >= outSize)
                                    break;
                                writePos = next;
                            }
                            writePos = next;
                            rep3 = rep2;
                            rep2 = rep1;
                            rep1 = rep0;
                            rep0 = dist;
                            lastTokenWasMatch = 1;
                        }
                    }
                    probs = null;
                    rcInput = null;
                    if (GameConfig.gcEnabled)
                    {
                        System.gc();
                    }
                }
                // Only the compressed bytes advance bytesRead, since readFullyInto counts them in
                // readCount instead. An exception during decoding leaves the result null.
                bytesRead = chunkSize + bytesRead;
                result = decodedBuf;
                decodedBuf = null;
            }
            catch (Exception ex)
            {
            }
        }
        else
        {
            // An uncompressed entry is read as is, chunkSize bytes.
            result = new byte[chunkSize];
            readIntoBuffer(result, 0, result.length);
        }

        return result;
    }

    // ========================================================================
    //  Strings
    // ========================================================================

    // Loads the string table in entry group of the pack; closeTextPack releases it.
    static void openTextPack(String file, int group)
    {
        openPack(file);
        // The whole entry is read, and decompressed if needed, before loadStringTable parses it
        // from memory. In group mode the id read from the table becomes stringSlot[group].
        stringSlot[group] = loadStringTable(new ByteArrayInputStream(readPackEntry(group)));
        closePack();
    }

    /**
     * Group mode reads a group id byte, a count clamped to 1 << stringGroupBits, the offsets after
     * an implicit 0, and the text bytes, and returns the id. Single-table mode returns an
     * estimated size: 10 strings of 300 bytes give 300 + 11 * 4 = 344.
     */
    static int loadStringTable(InputStream stream)
    {
        int result;
        if (GameConfig.stringGroupsEnabled)
        {
            result = 0;
            try
            {
                result = readByteStream(stream);
                stringCounts[result] = readInt32(stream);
                if (stringCounts[result] > 1 << GameConfig.stringGroupBits)
                    stringCounts[result] = 1 << GameConfig.stringGroupBits;
                stringOffsets[result] = new int[stringCounts[result] + 1];
                for (int i = 1; i < stringCounts[result] + 1; i++)
                    stringOffsets[result][i] = readInt32(stream);
                stringChunks[result] = new byte[stringOffsets[result][stringCounts[result]]];
                readFullyInto(stream, stringChunks[result], 0, stringChunks[result].length);
            }
            catch (Exception ex)
            {
            }
        }
        else
        {
            try
            {
                stringIndex = new int[(stringCount = readInt32(stream)) + 1];
                for (int i = 1; i < stringCount + 1; i++)
                    stringIndex[i] = readInt32(stream);
                stringData = new byte[stringIndex[stringCount]];
                readFullyInto(stream, stringData, 0, stringData.length);
            }
            catch (Exception ex)
            {
            }
            result = stringData.length + (stringCount + 1 << 2);
        }
        return result;
    }

    /**
     * In group mode the high bits of the index pick the group and the low bits the entry: with
     * stringGroupBits 10, index 2053 is group 2, entry 5. An entry of length 0 gives null.
     */
    static String getText(int index)
    {
        String result;

        if (GameConfig.stringGroupsEnabled)
        {
            int pageIdx = index >> GameConfig.stringGroupBits;
            int entryIdx = index & (1 << GameConfig.stringGroupBits) - 1;

            if (GameConfig.stringCacheEnabled && stringCache != null && stringCache[pageIdx] != null)
            {
                result = stringCache[pageIdx][entryIdx];
            }
            else
            {
                result = null;
                try
                {
                    int encLen = stringOffsets[pageIdx][entryIdx + 1] - stringOffsets[pageIdx][entryIdx];
                    result = encLen == 0 ? null : new String(stringChunks[pageIdx], stringOffsets[pageIdx][entryIdx], encLen, encoding);
                }
                catch (Exception ex)
                {
                }
            }
        }
        else if (GameConfig.stringCacheEnabled && decodedStrings != null)
        {
            result = decodedStrings[index];
        }
        else if (GameConfig.stringRingEnabled && slotIndexes[index] != -1)
        {
            // The ring slot is stored as a byte, and & 255 turns it back into 0..254, because -1
            // (255) marks no slot. GameConfig.stringRingSize must stay below 255.
            result = ringStrings[slotIndexes[index] & 255];
        }
        else
        {
            try
            {
                int len = stringIndex[index + 1] - stringIndex[index];
                if (len == 0)
                {
                    result = null;
                }
                else
                {
                    result = new String(stringData, stringIndex[index], len, encoding);

                    if (GameConfig.stringRingEnabled)
                    {
                        // Keep recently decoded strings in a small ring cache
                        ringStrings[ringIndex] = result;
                        // A slot being reused is taken from its previous owner first: with
                        // stringRingSize 4, the fifth string decoded lands in slot 0 and the text
                        // that held it goes back to no slot.
                        if (slotOwners[ringIndex] != -1)
                        {
                            slotIndexes[slotOwners[ringIndex]] = -1;
                        }
                        slotIndexes[index] = (byte) ringIndex;
                        slotOwners[ringIndex] = index;
                        if (++ringIndex >= GameConfig.stringRingSize)
                        {
                            ringIndex = 0;
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                result = null;
            }
        }

        return result;
    }

    /**
     * Must run after the single table is loaded and before getText in ring mode: it sizes
     * slotIndexes to stringCount and marks every slot and text as empty.
     */
    static void resetStringRing()
    {
        if (ringStrings == null)
        {
            ringStrings = new String[GameConfig.stringRingSize];
            slotOwners = new int[GameConfig.stringRingSize];
        }
        if (slotIndexes == null || slotIndexes.length < stringCount)
        {
            slotIndexes = new byte[stringCount];
        }
        for (int i = 0; i < slotOwners.length; i++)
        {
            slotOwners[i] = -1;
        }
        for (int i = 0; i < slotIndexes.length; i++)
        {
            slotIndexes[i] = -1;
        }
        ringIndex = 0;
    }

    static void cacheAllStrings()
    {
        int i = 0;
        if (GameConfig.stringGroupsEnabled)
        {
            // Each group is decoded into stringCache and its raw data dropped.
            for (int group = 0; group < GameConfig.stringGroupCount; group++)
            {
                loadStringGroup(group);
            }
        }
        else
        {
            // Filled into a local array first: getText switches to decodedStrings as soon as it
            // is set, so it must not see a half-filled array.
            String[] strings = new String[stringCount];
            for (; i < stringCount; i++)
            {
                strings[i] = getText(i);
            }
            // Raw data is dropped; from here on, getText serves only from decodedStrings.
            decodedStrings = strings;
            stringIndex = null;
            stringData = null;
            if (GameConfig.gcEnabled)
                System.gc();
        }
    }

    /**
     * Drops all loaded text: every group slot in group mode, otherwise the decoded array and the
     * raw table, with the count back at 0.
     */
    static void closeTextPack()
    {
        if (GameConfig.stringGroupsEnabled)
        {
            for (int i = 0; i < GameConfig.stringGroupCount; ++i)
            {
                releaseStringGroup(i);
            }
        }
        else
        {
            if (decodedStrings != null)
            {
                for (int i = 0; i < stringCount; ++i)
                    decodedStrings[i] = null;
                decodedStrings = null;
            }
            stringIndex = null;
            stringData = null;
            stringCount = 0;
        }
    }

    /**
     * getText is called while stringCache[group] is still null, so it reads the raw bytes; the
     * cache is set only once every entry is decoded, and the raw data is dropped after that.
     */
    static void loadStringGroup(int group)
    {
        if (GameConfig.stringGroupsEnabled && stringCounts[group] != 0)
        {
            String[] strArr = new String[stringCounts[group]];
            for (int i = 0; i < stringCounts[group]; i++)
            {
                strArr[i] = getText((group << GameConfig.stringGroupBits) + i);
            }
            stringCache[group] = strArr;
            stringOffsets[group] = null;
            stringChunks[group] = null;

            if (GameConfig.gcEnabled)
                System.gc();
        }
    }

    /**
     * Frees the slot a group was loaded into and marks the group as unloaded, so getTextCount no
     * longer counts it.
     */
    static void releaseStringGroup(int group)
    {
        if (GameConfig.stringGroupsEnabled && stringSlot != null)
        {
            int idx = stringSlot[group];
            if (idx != -1)
            {
                if (GameConfig.stringCacheEnabled && stringCache[idx] != null)
                {
                    for (int j = 0; j < stringCounts[idx]; ++j)
                        stringCache[idx][j] = null;
                    stringCache[idx] = null;
                }

                stringOffsets[idx] = null;
                stringChunks[idx] = null;
                stringCounts[idx] = 0;
                stringSlot[group] = -1;
            }
        }
    }

    /**
     * Sum of all group counts in group mode, otherwise the single table's count.
     */
    static final int getTextCount()
    {
        int total = 0;
        if (GameConfig.stringGroupsEnabled)
        {
            if (stringCounts == null)
            {
                total = 0;
            }
            else
            {
                for (int i = 0; i < GameConfig.stringGroupCount; i++)
                    total += stringCounts[i];
            }
        }
        else
        {
            total = stringCount;
        }
        return total;
    }

    /**
     * Indexes past the end, and bytes that fail to decode, give an empty string.
     */
    static String getRawString(int index)
    {
        String result;
        if (index >= rawStrings.length)
        {
            result = "";
        }
        else
        {
            result = "";
            try
            {
                result = new String(rawStrings[index], "UTF-8");
            }
            catch (Exception ex)
            {
            }
        }
        return result;
    }

    // ========================================================================
    //  Persistence
    // ========================================================================

    private static void closeRecordStore()
    {
        if (recordStore != null)
        {
            try
            {
                if (false)
                    throw (RecordStoreException) null;
                // Flushes the store before the reference is dropped; errors are ignored.
                recordStore.flush();
            }
            catch (RecordStoreException rex)
            {
            }

            recordStore = null;
        }
    }

    /**
     * Opens or creates the named store.
     */
    private static void openRecord(String name)
    {
        recordStore = SaveStore.open(name, true);
    }

    /**
     * Keeps one record in slot 1: overwritten when the store already holds a record, appended
     * otherwise. Errors are ignored and the store is always closed.
     */
    static void saveRecord(String name, byte[] data, int offset, int length)
    {
        try
        {
            openRecord(name);
            if (recordStore.getRecordCount() > 0)
                recordStore.overwriteSlot(1, data, offset, length);
            else
                recordStore.append(data, offset, length);
        }
        catch (RecordStoreException rex)
        {
        }
        closeRecordStore();
    }

    /**
     * Returns slot 1 of the named store, or null when it is empty or fails.
     */
    private static byte[] readRecord(String name)
    {
        byte[] result = null;
        try
        {
            openRecord(name);
            result = recordStore.getRecordCount() > 0 ? recordStore.readSlot(1) : null;
        }
        catch (RecordStoreException rex)
        {
        }
        closeRecordStore();
        return result;
    }

    // Loads a record; split records are stored as name0, name1, ... and joined
    static byte[] loadRecord(String name)
    {
        byte[] result = null;
        int totalBytes = 0;
        int recordIds = 0;
        int currentId = 0;

        // Probes name0, name1 and so on, stopping at the first store without records or on any
        // exception; the value read from slot 1 of each part is added to totalBytes as its size.
        // With name0 and name1 present, recordIds ends at 2.
        if (GameConfig.maxRecordSize > 0)
        {
            do
            {
                try
                {
                    openRecord(new StringBuffer().append(name).append(recordIds).toString());
                    if (recordStore.getRecordCount() > 0)
                    {
                        totalBytes += recordStore.readSlotInt(1);
                        recordIds++;
                    }
                    else
                    {
                        currentId = 1;
                    }
                    closeRecordStore();
                }
                catch (Exception ex)
                {
                    break;
                }
            } while (currentId == 0);

            // The parts are read again in order and copied end to end into a single array of
            // totalBytes.
            if (totalBytes > 0)
            {
                result = new byte[totalBytes];
                int writePos = 0;
                for (int ri = 0; ri < recordIds; ri++)
                {
                    byte[] recordData = readRecord(new StringBuffer().append(name).append(ri).toString());
                    System.arraycopy(recordData, 0, result, writePos, recordData.length);
                    writePos += recordData.length;
                }
            }
        }
        else
        {
            // Without a part size limit the whole record sits in a single store under the plain
            // name.
            result = readRecord(name);
        }

        return result;
    }
}
