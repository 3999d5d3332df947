package com.solsatra.android.ANMP.GloftWWNW_scr480;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PauseListTest {
    @Test
    public void aPausedLevelsListOpensTheHelpAndBackAndItsLevelSelectButtonLeavesForTheLevelSelect() {
        // level 0 of world 0 made a round game (type 3), level 1 of it; its pause button (9/6) sits at 0,0
        ModeRun run = new ModeRun(3, 1);
        assertEquals(11, GameMenu.activeIndex);
        run.frames(20, 10, 10);
        assertTrue(GameMenu.isPaused());
        // a story level's list: resume, restart, level select, help, main menu and the two icons
        int[] actions = Arrays.copyOf(GameMenu.effectTypes, GameMenu.buttonCount);
        assertArrayEquals(new int[] {1, 2, 3, 5, 6, 7, 8}, actions);
        // the help pages, and their back button (16/91) shows the list again
        tap(run, GameMenu.effectX[3]);
        assertEquals(4, GameMenu.lastMode);
        int[] back = ModeRun.center(16, 91);
        run.frames(20, back[0], back[1]);
        assertEquals(1, GameMenu.lastMode);
        assertTrue(GameMenu.isPaused());
        // the level select button leaves the level for the level select, the pause over
        tap(run, GameMenu.effectX[2]);
        run.frames(100, 0, 0);
        assertEquals(8, GameMenu.activeIndex);
        assertFalse(GameMenu.isPaused());
    }

    static void tap(ModeRun run, int cell) {
        int[] at = ModeRun.center(7, cell);
        run.frames(20, at[0], at[1]);
    }
}
