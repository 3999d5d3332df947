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
public class MiniGameListTest {
    @Test
    public void aRoundFromTheMiniGameListEndsOnTheRecordsScreenAndOpensNoLevels() {
        // the title, then the main menu's mini-game list (menu screen 2) and its round entry (116)
        ModeRun run = new ModeRun();
        for (int i = 0; i < 20 && GameMenu.activeIndex != 5; i++) {
            run.frames(20, 240, 160);
        }
        GameMenu.setMenuScreen(2);
        GameMenu.menuChoice = 116;
        GameMenu.startShortTimer();
        run.frames(40, 0, 0);
        assertEquals(11, GameMenu.activeIndex);
        // won with three hits on the left slot, then the result pages tapped through
        for (int i = 0; i < 60 && GameMenu.activeIndex != 5; i++) {
            run.frames(20, GameMenu.activeIndex == 11 && GameMenu.dialogKind < 10 ? 110 : 240, GameMenu.activeIndex == 11 && GameMenu.dialogKind < 10 ? 152 : 160);
        }
        assertEquals(5, GameMenu.activeIndex);
        assertEquals(9, GameMenu.menuScreen);
        assertEquals(0, GameMenu.maxRows[0]);
        assertFalse(GameMenu.collected[0][0]);
    }
}
