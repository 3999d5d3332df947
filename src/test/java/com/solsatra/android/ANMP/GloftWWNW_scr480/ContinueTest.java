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
public class ContinueTest {
    @Test
    public void aLevelWonIsThereAfterTheAppIsClosedAndStartedAgainAndContinued() throws Exception {
        NewProcess process = new NewProcess();
        ModeRun run = new ModeRun();
        run.playFirstLevel();
        assertEquals(2, GameMenu.maxRows[0]);
        process.close(run.host);
        // started again: the title tapped through to the main menu, then its story button (a saved game continues)
        run = new ModeRun();
        for (int i = 0; i < 40 && GameMenu.activeIndex != 7; i++) {
            int[] at = GameMenu.activeIndex == 5 ? ModeRun.center(4, 3) : new int[] {400, 240};
            run.frames(20, at[0], at[1]);
        }
        assertEquals(7, GameMenu.activeIndex);
        assertEquals(2, GameMenu.maxRows[0]);
        assertEquals(3, GameMenu.cellLevels[0][0]);
        // the world map's total counts the stars won
        run.frames(1, 0, 0);
        assertEquals("3 / 126", GameMenu.textBuffer.toString());
    }
}
