/*
 * Checks how ScreenManager and GameView2 pass the activity's input and drawing to the screen set
 * as current. A GameView2 subclass logs each callback as a string, and each test compares the
 * whole log with the expected order. The statics set through GameView2.setTouchEnabled and
 * setScale are set back within the test.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenManagerTest {
    /**
     * Records each callback with its key code or coordinates, in call order.
     */
    static class Canvas extends GameView2 {
        final List<String> events = new ArrayList<>();
        @Override protected void drawFrame(Graphics g) { events.add("frame"); }
        @Override protected void onKeyPressed(int key) { events.add("down " + key); }
        @Override protected void onKeyReleased(int key) { events.add("up " + key); }
        @Override protected void onPointerDown(int x, int y) { events.add("press " + x + "," + y); }
        @Override protected void onPointerUp(int x, int y) { events.add("release " + x + "," + y); }
    }

    @Test
    public void theCurrentCanvasGetsTheActivitysKeysAndTouches() {
        SaveStoreTest.Game activity = Robolectric.buildActivity(SaveStoreTest.Game.class).create().get();
        Canvas canvas = new Canvas();
        ScreenManager display = ScreenManager.getInstance(activity);
        display.setCurrent(canvas);
        // setCurrent's switch is seen on the activity only after the main looper runs what is
        // pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(canvas, activity.currentScreen);
        assertSame(canvas, display.getCurrent());

        // Android key codes arrive translated: menu down logs -8, back up logs -7, and the 5 key
        // logs 12.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // With touch turned off, this press of 5 reaches no callback, so the log holds only one
        // down 12.
        GameView2.setTouchEnabled(false);
        activity.onKeyDown(KeyEvent.KEYCODE_5, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
        GameView2.setTouchEnabled(true);
        activity.onKeyDown(KeyEvent.KEYCODE_5, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));

        // Touch coordinates are divided by the scale: 100,40 becomes 50,20 and 60,20 becomes
        // 30,10.
        GameView2.setScale(2.0F, 2.0F);
        long t = SystemClock.uptimeMillis();
        canvas.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 40, 0));
        canvas.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 60, 20, 0));
        // Scale is static like the touch switch, so it is set back before other tests run.
        GameView2.setScale(1.0F, 1.0F);

        assertEquals(List.of("down -8", "up -7", "down 12", "press 50,20", "release 30,10"), canvas.events);
    }

    @Test
    public void callSeriallyRunsThePendingTaskAfterEachFrame() {
        SaveStoreTest.Game activity = Robolectric.buildActivity(SaveStoreTest.Game.class).create().get();
        Canvas canvas = new Canvas();
        // One task is handed over once, and the canvas is never made current.
        ScreenManager.getInstance(activity).callSerially(() -> canvas.events.add("task"));
        canvas.getView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)));
        canvas.getView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)));
        // The task logs after each of the two draws, so it is still pending after it first runs.
        assertEquals(List.of("frame", "task", "frame", "task"), canvas.events);
    }
}
