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
public class RandomPlayTest {
    @Test
    public void theMainMenusRandomPlayOpensAFindSceneWhoseSolutionOpensNoLevels() {
        Start activity = Robolectric.buildActivity(Start.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GameCanvas game = (GameCanvas) activity.currentScreen;
        android.graphics.Canvas canvas = new android.graphics.Canvas(Bitmap.createBitmap(470, 320, Bitmap.Config.ARGB_8888));
        // the title tapped through to the main menu, whose random play runs with no world chosen (as the world map
        // leaves cursorRow), then the scene's three items and the result pages
        int[][] taps = {{76, 136}, {236, 216}, {396, 96}};
        int found = 0;
        int[] at = {240, 160};
        for (int i = 0; i < 1200 && !(found == 3 && GameMenu.activeIndex == 8); i++) {
            if (GameMenu.activeIndex == 5 && found == 0 && !GameMenu.quickPlay) {
                GameMenu.cursorRow = -1;
                GameMenu.pickRandomLevel();
            }
            if (i % 25 == 5) {
                at = GameMenu.activeIndex == 9 && found < 3 && GameMenu.flashCount == 0 ? taps[found] : new int[] {240, 160};
                game.onPointerDown(at[0], at[1]);
                found += at[0] == 240 ? 0 : 1;
            }
            if (i % 25 == 10) game.onPointerUp(at[0], at[1]);
            game.getView().draw(canvas);
        }
        assertEquals(3, found);
        assertEquals(8, GameMenu.activeIndex);
        assertEquals(0, GameMenu.maxRows[0]);
    }
}
