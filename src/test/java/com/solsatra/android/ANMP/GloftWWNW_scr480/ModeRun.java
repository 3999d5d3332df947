package com.solsatra.android.ANMP.GloftWWNW_scr480;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import org.robolectric.Robolectric;

/**
 * The game launched and run to the title, then (given a level type and number) level 0 of world 0 entered from level
 * select as that type and number; frames are run with a tap every 20 of them.
 */
class ModeRun {
    final Start activity = Robolectric.buildActivity(Start.class).setup().get();
    final android.graphics.Canvas canvas = new android.graphics.Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

    ModeRun() {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 20 && GameMenu.activeIndex != 4; i++) {
            frames(20, 400, 240);
        }
    }

    ModeRun(int type, int level) {
        this();
        GameMenu.cursorRow = 0;
        GameMenu.cursorCol2 = 0;
        GameMenu.tileGrid[8][163][5] = (short) type;
        GameMenu.tileGrid[8][163][6] = (short) level;
        GameMenu.runTileAction(0);
        frames(40, 0, 0);
    }

    /** The screen point at the middle of a layout cell (page, cell), where a tap reaches it. */
    static int[] center(int page, int cell) {
        int[] r = new int[4];
        GameMenu.getSpriteRect(r, page, cell, false);
        return new int[] {(r[0] + r[2]) / 2, (r[1] + r[3]) / 2};
    }

    void frames(int n, int x, int y) {
        GameCanvas game = (GameCanvas) activity.currentScreen;
        for (int f = 0; f < n && GameCanvas.state >= 0; f++) {
            if (f % 20 == 5) game.onPointerDown(x, y);
            if (f % 20 == 6) game.onPointerUp(x, y);
            game.getView().draw(canvas);
        }
    }
}
