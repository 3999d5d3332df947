package com.solsatra.android.ANMP.GloftWWNW_scr480;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The game launched and run to the title, then (given a level type and number) level 0 of world 0 entered from level
 * select as that type and number; frames are run with a tap every 20 of them. Given a find level's number alone, the
 * level select is entered and its level 0, made that find level, tapped.
 */
class ModeRun {
    final ActivityController<Start> host = Robolectric.buildActivity(Start.class).setup();
    final Start activity = host.get();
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
        enterFindLevel(findLevel);
    }

    /** On the level select, its level 0 made the find level given and tapped. */
    void enterFindLevel(int findLevel) {
        GameMenu.tileGrid[8][163][5] = 1;
        GameMenu.tileGrid[8][163][6] = (short) findLevel;
        enterLevel(0, 0);
    }

    /** On the level select, a level of a world tapped, the world's levels open up to it as a saved game holds them. */
    void enterLevel(int world, int level) {
        GameMenu.cursorRow = world;
        GameMenu.maxRows[world] = Math.max(GameMenu.maxRows[world], level);
        int[] at = center(8, GameMenu.cellIds[level]);
        tap(at[0], at[1]);
        idle(60, () -> false);
    }

    /** Where the placeholder find level's three items are tapped. */
    static final int[][] items = {{76, 136}, {236, 216}, {396, 96}};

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
            draw(activity.currentScreen.getView(), canvas);
        }
    }

    /**
     * From the title, a story's first level as a player plays it: the main menu's story button, world 0 and its panel,
     * level 0, then the level played to its end (play).
     */
    void playFirstLevel() {
        for (int i = 0; i < 20 && GameMenu.activeIndex != 9; i++) {
            int s = GameMenu.activeIndex;
            int[] at = s == 5 ? center(4, 3) : s == 7 ? center(5, GameMenu.subMenuAnim == 0 ? 2 : 91) : s == 8 ? center(8, 91)
                    : new int[] {240, 160};
            tap(at[0], at[1], 25);
        }
        play();
    }

    /**
     * A find level played: its three items found, each as the list's top card shows it (a scene's mission asks for them
     * in its own order), then its result screens tapped through until it is left.
     */
    void play() {
        for (int i = 0; i < 40 && GameMenu.activeIndex == 9; i++) {
            int[] at = {240, 160};
            if (GameMenu.flashCount == 0) {
                Bitmap screen = shot();
                for (int[] item : items) {
                    if (screen.getPixel(item[0], item[1]) == screen.getPixel(28, 216)) at = item;
                }
            }
            tap(at[0], at[1], 25);
        }
    }

    /** From the title, the main menu's options button, until the options screen takes taps. */
    void toOptions() {
        for (int i = 0; i < 40 && !(GameMenu.menuScreen == 3 && GameMenu.difficulty2 == 1); i++) {
            int[] at = GameMenu.activeIndex == 5 && GameMenu.menuScreen == 1 ? center(4, 5) : new int[] {400, 300};
            frames(20, at[0], at[1]);
        }
    }

    /** From the title, taps until the main menu is up. */
    void toMainMenu() {
        for (int i = 0; i < 20 && GameMenu.activeIndex != 5; i++) {
            frames(20, 240, 160);
        }
        idle(40, () -> false);
    }

    /** One frame drawn onto a screen-sized picture, as a user sees it. */
    Bitmap shot() {
        Bitmap screen = Bitmap.createBitmap(470, 320, Bitmap.Config.ARGB_8888);
        draw(activity.currentScreen.getView(), new android.graphics.Canvas(screen));
        return screen;
    }

    /** A tap on a layout cell, then frames until the action it starts has run (the menus' press timer). */
    void tapCell(int page, int cell) {
        int[] at = center(page, cell);
        frames(20, at[0], at[1]);
        for (int i = 0; i < 100 && GameMenu.isTimerRunning(); i++) {
            frames(1, 0, 0);
        }
    }

    /** A tap held for 5 frames, as a finger is, then frames to n. */
    void tap(int x, int y, int n) {
        GameCanvas game = (GameCanvas) activity.currentScreen;
        game.onPointerDown(x, y);
        for (int f = 0; f < n; f++) {
            if (f == 5) game.onPointerUp(x, y);
            draw(game.getView(), canvas);
        }
    }

    /** The screen point at the middle of a layout cell (page, cell), where a tap reaches it. */
    static int[] center(int page, int cell) {
        int[] r = new int[4];
        GameMenu.getSpriteRect(r, page, cell, false);
        return new int[] {(r[0] + r[2]) / 2, (r[1] + r[3]) / 2};
    }

    /**
     * One frame drawn and played as the game's own frame time (1000 / fps ms), however long the machine takes to draw
     * it: the game moves each frame by the clock's time since its last tick, which this sets that long before now.
     */
    static void draw(android.view.View view, android.graphics.Canvas canvas) {
        try {
            java.lang.reflect.Field tick = GameCanvas.class.getDeclaredField("lastTickTime");
            tick.setAccessible(true);
            tick.setLong(null, System.currentTimeMillis() - 1000 / GameConfig.fps);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.draw(canvas);
    }

    void frames(int n, int x, int y) {
        GameCanvas game = (GameCanvas) activity.currentScreen;
        for (int f = 0; f < n && GameCanvas.state >= 0; f++) {
            if (f % 20 == 5) game.onPointerDown(x, y);
            if (f % 20 == 6) game.onPointerUp(x, y);
            draw(game.getView(), canvas);
        }
    }
}
