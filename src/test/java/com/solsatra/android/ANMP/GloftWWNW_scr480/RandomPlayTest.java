package com.solsatra.android.ANMP.GloftWWNW_scr480;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RandomPlayTest {
    @Test
    public void theMainMenusRandomPlayOpensAFindSceneThatOpensNoLevelsAndTheLevelSelectItEndsOnPlaysStoryLevels() {
        ModeRun run = new ModeRun();
        GameCanvas game = (GameCanvas) run.activity.currentScreen;
        // the title tapped through to the main menu, whose random play runs with no world chosen (as the world map
        // leaves cursorRow); each scene's three items, the result pages, then level 0 on the level select
        int[][] taps = {{76, 136}, {236, 216}, {396, 96}};
        int found = 0, randomRows = -1;
        int[] at = {240, 160};
        for (int i = 0; i < 2400 && !(found == 6 && GameMenu.activeIndex == 8); i++) {
            if (GameMenu.activeIndex == 5 && found == 0 && !GameMenu.quickPlay) {
                GameMenu.cursorRow = -1;
                GameMenu.pickRandomLevel();
            }
            if (found == 3 && GameMenu.activeIndex == 8 && randomRows == -1) {
                randomRows = GameMenu.maxRows[0];
            }
            if (i % 25 == 5) {
                int s = GameMenu.activeIndex;
                at = s == 9 && GameMenu.flashCount == 0 && found < 6 && (found != 3 || randomRows != -1)
                        ? taps[found % 3] : s == 8 ? new int[] {116, 166} : new int[] {240, 160};
                game.onPointerDown(at[0], at[1]);
                found += at[0] == 240 || at[0] == 116 ? 0 : 1;
            }
            if (i % 25 == 10) game.onPointerUp(at[0], at[1]);
            game.getView().draw(run.canvas);
        }
        assertEquals(0, randomRows);
        assertEquals(6, found);
        assertEquals(8, GameMenu.activeIndex);
        assertEquals(2, GameMenu.maxRows[0]);
    }
}
