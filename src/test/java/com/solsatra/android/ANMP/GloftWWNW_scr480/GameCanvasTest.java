/*
 * Checks the engine's static services and input bookkeeping under Robolectric. Asset tests write
 * one pack into a temporary zip, serve it through a replaced AppContext context and read its
 * entries back. Input tests subclass the engine so that each frame's update logs the key and
 * pointer state, then compare that log after scripted events and draws. Trig, square root and
 * records are checked by direct static calls with worked values.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import static org.junit.Assert.*;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GameCanvasTest {
    /**
     * Logs one line per update: the pressed key code, key 5's pressed, held and released flags,
     * then pointer 0 as the first of down, drag, up or after that holds (else none), then the
     * pointer's coordinates.
     */
    static class Engine extends GameCanvas {
        final List<String> frames = new ArrayList<>();
        Engine(Object app, Object display) { super(app, display); }
        @Override void update() {
            frames.add(getPressedKey() + " " + (isKeyPressed(5) ? "pressed " : "") + (isKeyHeld(5) ? "held " : "") + (isFlagSet(5) ? "released " : "")
                    + (isPointerPressed(0) ? "down" : isPointerDown(0) ? "drag" : isPointerReleased(0) ? "up" : isTouched(0) ? "after" : "none")
                    + " " + pointerX + "," + pointerY);
        }
    }

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
    }

    /** Serves one asset through AppContext, as the packaged game data would be. */
    private static void asset(String name, byte[] data) throws Exception {
        File zip = File.createTempFile("assets", ".zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("assets/" + name));
            z.write(data);
        }
        // A fresh AssetManager is pointed at the zip by reflection, and a ContextWrapper hands it
        // out, replacing the context setUp gave.
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, zip.getPath());
        AppContext.setContext(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override public AssetManager getAssets() { return assets; }
        });
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++)
            out.write(value >> 8 * i);
    }

    /** A one-file pack: entry count, one chunk starting at entry 0, the entries' offsets, then each type byte and body. */
    private static byte[] pack(int[] types, byte[]... bodies) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        le(out, bodies.length, 2);
        le(out, 1, 2);
        le(out, 0, 2);
        // The first body starts after the 6-byte header and n + 1 four-byte offsets, the last
        // marking the end: for two bodies at = 6 + 4 * 3 = 18, and each later offset adds the type
        // byte and the body, so a 5-byte first body gives 18 then 24.
        int at = 6 + 4 * (bodies.length + 1);
        le(out, at, 4);
        for (byte[] body : bodies)
            le(out, at += 1 + body.length, 4);
        for (int i = 0; i < bodies.length; i++) {
            out.write(types[i]);
            out.writeBytes(bodies[i]);
        }
        return out.toByteArray();
    }

    @Test
    public void packEntriesReadBackPlainAndLzmaPacked() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4000; i++)
            text.append(i * 7919 % 1000).append(i % 7 == 0 ? "\n" : ", ");
        byte[] data = text.toString().getBytes("UTF-8");
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (LZMAOutputStream lzma = new LZMAOutputStream(packed, new LZMA2Options(), data.length)) {
            lzma.write(data);
        }
        // Type 127 + 2 marks the second entry as LZMA-packed with data type 2, as soundDataType
        // shows after readPackEntry(1); the plain entry's type 1 gives 1.
        asset("p", pack(new int[] {1, 127 + 2}, "plain".getBytes(), packed.toByteArray()));

        GameCanvas.openPack("/p");
        assertArrayEquals(data, GameCanvas.readPackEntry(1));
        assertEquals(2, GameCanvas.soundDataType);
        assertArrayEquals("plain".getBytes(), GameCanvas.readPackData(0));
        assertEquals(1, GameCanvas.soundDataType);
        GameCanvas.closePack();
        assertEquals("audio/amr", GameCanvas.getMimeType((byte) 2));
        assertNull(GameCanvas.getMimeType((byte) 4));
    }

    @Test
    public void aStringGroupLoadsFromItsPackEntryAndIsReleased() throws Exception {
        // After a leading byte 1 and the count 3 come each string's end offset into the UTF-8
        // bytes: ö takes two, so Hello ends at 5, the second string is empty (5 to 5) and Wörld
        // ends at 11.
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        table.write(1);
        le(table, 3, 4);
        for (int end : new int[] {5, 5, 11})
            le(table, end, 4);
        table.writeBytes("HelloW\u00f6rld".getBytes("UTF-8"));
        asset("t", pack(new int[] {0, 0}, new byte[0], table.toByteArray()));

        GameCanvas.openTextPack("/t", 1);
        // A text id holds the group above stringGroupBits and the index below, so group 1's third
        // string is group + 2; the empty second string reads as null.
        int group = 1 << GameConfig.stringGroupBits;
        assertEquals(3, GameCanvas.getTextCount());
        assertEquals("Hello", GameCanvas.getText(group));
        assertNull(GameCanvas.getText(group + 1));
        assertEquals("W\u00f6rld", GameCanvas.getText(group + 2));
        GameCanvas.closeTextPack();
        assertEquals(0, GameCanvas.getTextCount());
    }

    @Test
    public void trigAndSquareRootComeFromTheTables() {
        // A full turn is 1024 and results are scaled by 256: cos(-128), an eighth turn back, is
        // 256 * 0.7071 = 181, and 512 + 1024 wraps to a half turn, giving -256.
        assertEquals(256, GameCanvas.cos(0));
        assertEquals(181, GameCanvas.cos(-128));
        assertEquals(0, GameCanvas.cos(256));
        assertEquals(-256, GameCanvas.cos(512 + 1024));
        assertEquals(256, GameCanvas.sin(256));
        assertEquals(-256, GameCanvas.sin(768));
        // atan2(0, 7) comes out as a quarter turn, so the first argument is the x side.
        assertEquals(128, GameCanvas.atan2(5, 5));
        assertEquals(640, GameCanvas.atan2(-3, -3));
        assertEquals(256, GameCanvas.atan2(0, 7));
        // easeValue acts as an integer square root here: 255 gives 15, rounded down, 1 << 20 gives
        // 1024, and a negative input gives 0.
        assertEquals(15, GameCanvas.easeValue(255));
        assertEquals(1024, GameCanvas.easeValue(1 << 20));
        assertEquals(0, GameCanvas.easeValue(-4));
        assertEquals(256, GameCanvas.degreesToAngle(90));
        assertEquals(225, GameCanvas.toDegrees(GameCanvas.atan2(-3, -3)));
    }

    private final Canvas canvas = new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

    private Engine started() {
        GameActivity activity = Robolectric.buildActivity(SaveStoreTest.Game.class).create().get();
        Engine engine = new Engine(activity, ScreenManager.getInstance(activity));
        engine.startGame();
        // This draw logs nothing: the keys test draws five times after started and gets exactly
        // five lines.
        engine.getView().draw(canvas);
        return engine;
    }

    @Test
    public void keysAndTouchesShowInTheFramesAfterThem() {
        Engine engine = started();

        engine.onKeyPressed(GameConfig.keyCodeFire);
        // Events show at the next frame; a held pointer that has not moved reads none, and drag
        // appears only after onPointerMove.
        engine.onPointerDown(10, 20);
        engine.getView().draw(canvas);
        engine.getView().draw(canvas);
        engine.onPointerMove(15, 25);
        engine.getView().draw(canvas);
        engine.onKeyReleased(GameConfig.keyCodeFire);
        engine.onPointerUp(16, 26);
        engine.getView().draw(canvas);
        engine.getView().draw(canvas);
        ScreenManager.pendingTask = null;

        assertEquals(List.of("5 pressed held down 10,20", "-1 held none 10,20", "-1 held drag 15,25",
                "-1 released up 16,26", "-1 after 16,26"), engine.frames);
    }

    @Test
    public void theGamesKeyMapReplacesTheDirectionKeysAndKeepsTheSoftKeys() {
        Engine engine = started();
        // With the map cleared and 50 mapped to 8, the up key gives 0 while the clear soft key
        // still gives 24; only each line's first field is compared.
        GameCanvas.clearKeyMap();
        GameCanvas.mapKey(false, 50, 8);
        for (int code : new int[] {50, GameConfig.keyCodeUp, GameConfig.keyCodeClear}) {
            engine.onKeyPressed(code);
            engine.getView().draw(canvas);
        }
        ScreenManager.pendingTask = null;
        assertEquals(List.of("8", "0", "24"), engine.frames.stream().map(f -> f.split(" ")[0]).toList());
    }

    @Test
    public void aRecordIsSavedAndLoadedThroughTheEngine() {
        assertNull(GameCanvas.loadRecord("engine"));
        // A second save under the same name replaces the record: the load returns just its two
        // bytes.
        GameCanvas.saveRecord("engine", new byte[] {9, 1, 2, 3}, 1, 3);
        GameCanvas.saveRecord("engine", new byte[] {4, 5}, 0, 2);
        assertArrayEquals(new byte[] {4, 5}, GameCanvas.loadRecord("engine"));
    }
}
