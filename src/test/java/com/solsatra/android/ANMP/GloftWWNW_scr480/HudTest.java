package com.solsatra.android.ANMP.GloftWWNW_scr480;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HudTest {
    @Test
    public void thePauseButtonPausesTheFindGameAndResumesItAndTheLevelsActionsRunOnTheirScreens() {
        Start activity = Robolectric.buildActivity(Start.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GameCanvas game = (GameCanvas) activity.currentScreen;
        Bitmap screen = Bitmap.createBitmap(470, 320, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(screen);
        // the scene's tiles and the first item: in play, paused (the pause button 6/18 sits at the top left, over
        // 10,10) and back in play (the pause list's first button resumes)
        int[] scene = new int[3], item = new int[3];
        boolean[] paused = new boolean[3];
        int taps = 0, seen = 0, x = 0, y = 0;
        for (int i = 0; i < 800 && GameCanvas.state >= 0 && seen < 3; i++) {
            int s = GameMenu.activeIndex;
            if (i % 25 == 5) {
                x = s == 5 ? ModeRun.center(4, 3)[0] : s == 7 ? (GameMenu.subMenuAnim == 0 ? 76 : 316) : s == 8 ? 116 : 10;
                y = s == 5 ? ModeRun.center(4, 3)[1] : s == 7 ? (GameMenu.subMenuAnim == 0 ? 116 : 216) : s == 8 ? 166 : 10;
                if (GameMenu.isPaused()) {
                    int[] resume = ModeRun.center(7, GameMenu.effectX[0]);
                    x = resume[0];
                    y = resume[1];
                }
                if (s == 9) {
                    scene[seen] = screen.getPixel(160, 300);
                    item[seen] = screen.getPixel(236, 216);
                    paused[seen++] = GameMenu.isPaused();
                }
                game.onPointerDown(x, y);
            }
            if (i % 25 == 10) {
                game.onPointerUp(x, y);
            }
            ModeRun.draw(game.getView(), canvas);
        }
        assertEquals(3, seen);
        assertFalse(paused[0]);
        assertTrue(paused[1]);
        assertFalse(paused[2]);
        // the pause dims the scene and its items; back in play both are drawn again from the level
        assertEquals(0xFF459C16, scene[0]);
        assertEquals(0xFFB040FF, item[0]);
        assertNotEquals(scene[0], scene[1]);
        assertNotEquals(item[0], item[1]);
        assertEquals(scene[0], scene[2]);
        assertEquals(item[0], item[2]);
        assertEquals(9, GameMenu.activeIndex);
        // the list of the items to find (panel 6/6, a card for each item) is shown at the left; hide (6/0) slides it
        // out of the screen, list (6/2) back
        int[] list = ModeRun.center(6, 2), hide = ModeRun.center(6, 0);
        int[] card = {screen.getPixel(80, 210), 0, 0, 0};
        for (int k = 1; k < 4; k++) {
            int[] at = k == 2 ? hide : list;
            for (int f = 0; f < 45; f++) {
                if (f == 0) game.onPointerDown(at[0], at[1]);
                if (f == 5) game.onPointerUp(at[0], at[1]);
                ModeRun.draw(game.getView(), canvas);
            }
            card[k] = screen.getPixel(80, 210);
        }
        assertArrayEquals(new int[] {0xFFE0E0E0, 0xFFE0E0E0, scene[0], 0xFFE0E0E0}, card);
        // a level's action chain: a kind 17 shake (screen 6), then a kind 7 text panel (screen 1) whose text 2074 makes
        // its tap end the game (as a failed mission's trigger does): the result screens (stars, result, the lost page,
        // whose back button 14/2 is tapped) lead back to the level select
        for (short[] r : new short[][] {{17, 901, 0, 0, 902}, {7, 902, 0, 0, 2074, 2074, 0, 0}}) {
            GameObject action = new GameObject();
            action.loadAction(r);
            GameMenu.pendingList.addElement(action);
        }
        GameMenu.itemList.addElement(GameMenu.findById(GameMenu.pendingList, 901));
        String screens = "";
        for (int i = 0; i < 400 && GameMenu.activeIndex != 8; i++) {
            screens += GameMenu.activeIndex != 9 || screens.endsWith(" " + GameMenu.flashCount) ? "" : " " + GameMenu.flashCount;
            int[] at = GameMenu.flashCount == 14 ? ModeRun.center(14, 2) : new int[] {240, 160};
            if (i % 25 == 5) {
                game.onPointerDown(at[0], at[1]);
            }
            if (i % 25 == 10) {
                game.onPointerUp(at[0], at[1]);
            }
            ModeRun.draw(game.getView(), canvas);
        }
        assertEquals(" 0 6 0 1 13 17 14", screens);
        assertEquals(8, GameMenu.activeIndex);
    }
}
