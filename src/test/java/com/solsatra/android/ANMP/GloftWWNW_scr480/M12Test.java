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
public class M12Test {
    @Test
    public void aFlowStageIsRunToItsEndRatedSavedAndLeadsBackToLevelSelect() {
        Start activity = Robolectric.buildActivity(Start.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GameCanvas game = (GameCanvas) activity.currentScreen;
        android.graphics.Canvas canvas = new android.graphics.Canvas(Bitmap.createBitmap(470, 320, Bitmap.Config.ARGB_8888));
        boolean played = false;
        int x = 0, y = 0;
        for (int i = 0; i < 1500 && GameCanvas.state >= 0 && !(played && GameMenu.activeIndex == 8); i++) {
            if (GameMenu.activeIndex == 4) {
                // level 0 of world 0 made a flow game (type 4), its stage 1 (the placeholder's connected row of tiles)
                GameMenu.tileGrid[8][163][5] = 4;
                GameMenu.tileGrid[8][163][6] = 2;
            }
            // the menus' buttons, world 0 and its panel, level 0; in state 12 the result pages
            if (i % 25 == 5) {
                int s = GameMenu.activeIndex;
                x = s == 5 ? 236 : s == 7 ? (GameMenu.subMenuAnim == 0 ? 76 : 316) : s == 8 ? 116 : 240;
                y = s == 5 ? 156 : s == 7 ? (GameMenu.subMenuAnim == 0 ? 116 : 216) : s == 8 ? 166 : 160;
                game.onPointerDown(x, y);
            }
            if (i % 25 == 10) {
                game.onPointerUp(x, y);
            }
            game.getView().draw(canvas);
            played |= GameMenu.activeIndex == 12;
        }
        assertTrue(played);
        // the flow reached the end tile with its one pickup and all lives: three stars, the next levels open
        assertTrue(GameMenu.inGame2);
        assertEquals(8, GameMenu.activeIndex);
        assertEquals(3, GameMenu.cellLevels[0][0]);
        assertEquals(2, GameMenu.maxRows[0]);
        GameMenu.resetFlags();
        assertTrue(GameMenu.loadRecord(2));
        GameMenu.unpackSaveData();
        assertEquals(3, GameMenu.cellLevels[0][0]);
        assertEquals(2, GameMenu.maxRows[0]);
    }
}
