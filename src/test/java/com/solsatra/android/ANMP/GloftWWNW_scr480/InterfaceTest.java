package com.solsatra.android.ANMP.GloftWWNW_scr480;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InterfaceTest {
    final Bitmap screen = Bitmap.createBitmap(470, 320, Bitmap.Config.ARGB_8888);
    final android.graphics.Canvas canvas = new android.graphics.Canvas(screen);
    GameCanvas game;

    @Test
    public void theMainMenusButtonsLieApartWithTheirWordsTheirTapsOpenTheirScreensAndItsTextIsLetters() {
        ModeRun run = new ModeRun();
        game = (GameCanvas) run.activity.currentScreen;
        run.toMainMenu();
        frames(40);
        // random play, new game, mini-games, options, help, quit: on the screen, none over another
        int[] cells = {2, 3, 4, 5, 12, 7};
        int[][] r = new int[cells.length][4];
        for (int i = 0; i < cells.length; i++) {
            GameMenu.getSpriteRect(r[i], 4, cells[i], false);
            assertTrue(r[i][0] >= 0 && r[i][1] >= 0 && r[i][2] <= 470 && r[i][3] <= 320);
            for (int j = 0; j < i; j++) {
                assertTrue(r[i][2] <= r[j][0] || r[j][2] <= r[i][0] || r[i][3] <= r[j][1] || r[j][3] <= r[i][1]);
            }
        }
        // the new game button: its colour with a white word on it; the random play's caption (cell 13): white letters
        // drawn round in black, not a block
        assertTrue(count(r[1], 0xFFFFFFFF) > 20 && count(r[1], screen.getPixel(r[1][0] + 3, r[1][1] + 3)) > area(r[1]) / 2);
        int[] caption = {156, 16, 316, 44};
        assertTrue(count(caption, 0xFFFFFFFF) > 20 && count(caption, 0xFF000000) > 20);
        assertTrue(count(caption, 0xFFFFFFFF) < area(caption) / 5);
        // a tap where options and quit are drawn opens their screens; the quit confirm's no goes back
        tap(ModeRun.center(4, 5));
        assertEquals(3, GameMenu.menuScreen);
        frames(150);
        tap(ModeRun.center(4, 86));
        assertEquals(1, GameMenu.menuScreen);
        tap(ModeRun.center(4, 7));
        assertEquals(7, GameMenu.menuScreen);
        tap(ModeRun.center(4, 95));
        assertEquals(1, GameMenu.menuScreen);
        // the down key moves the focus from the first button to the next, and it stays there
        run.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        frames(1);
        run.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        frames(20);
        assertEquals(GameMenu.keyCodesA[1], GameMenu.menuChoice);
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            ModeRun.draw(game.getView(), canvas);
        }
    }

    void tap(int[] at) {
        game.onPointerDown(at[0], at[1]);
        frames(1);
        game.onPointerUp(at[0], at[1]);
        frames(40);
    }

    int count(int[] r, int colour) {
        int n = 0;
        for (int y = r[1]; y < r[3]; y++) {
            for (int x = r[0]; x < r[2]; x++) {
                n += screen.getPixel(x, y) == colour ? 1 : 0;
            }
        }
        return n;
    }

    static int area(int[] r) {
        return (r[2] - r[0]) * (r[3] - r[1]);
    }
}
