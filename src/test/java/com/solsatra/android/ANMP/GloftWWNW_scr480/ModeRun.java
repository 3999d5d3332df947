package com.solsatra.android.ANMP.GloftWWNW_scr480;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;

/**
 * The game launched and run to the title, then (given a level type and number) level 0 of world 0 entered from level
 * select as that type and number; frames are run with a tap every 20 of them. Given a find level's number alone, the
 * level select is entered and its level 0, made that find level, tapped.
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

    ModeRun(int findLevel) {
        this();
        GameMenu.enterStateFlags(8, true, true);
        idle(40, () -> false);
        GameMenu.tileGrid[8][163][5] = 1;
        GameMenu.tileGrid[8][163][6] = (short) findLevel;
        int[] at = center(8, GameMenu.cellIds[0]);
        tap(at[0], at[1]);
        idle(60, () -> false);
    }

    /** A touch as the launcher's tap line makes it: down, five frames, up, one frame. */
    void tap(int x, int y) {
        GameCanvas game = (GameCanvas) activity.currentScreen;
        game.onPointerDown(x, y);
        idle(5, () -> false);
        game.onPointerUp(x, y);
        idle(1, () -> false);
    }

    /** Up to n frames with no touch, fewer once `until` holds. */
    void idle(int n, BooleanSupplier until) {
        for (int f = 0; f < n && GameCanvas.state >= 0 && !until.getAsBoolean(); f++) {
            activity.currentScreen.getView().draw(canvas);
        }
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
