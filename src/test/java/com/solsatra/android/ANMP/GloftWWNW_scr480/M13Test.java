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
public class M13Test {
    @Test
    public void aRunLevelLoadsItsLayersAndRecordsAndItsPauseButtonPausesAndResumesIt() {
        // level 0 of world 0 made a run game (type 2), level 2 of it (level 1 takes the tutorial start)
        ModeRun run = new ModeRun(2, 2);
        assertEquals(13, GameMenu.activeIndex);
        // level 2's tile layers (RECT_TABLE row 1; layer 2 is 320 high) and records (the player at its record's place)
        assertSame(LayoutTables.RECT_TABLE[1], GameMenu.barrierIds);
        assertEquals(320, GameMenu.boundY);
        assertEquals(80, GameMenu.player.posX);
        assertEquals(160, GameMenu.player.posY);
        // the pause button (6/18, at the top left over 10,10) pauses, the pause list's first button resumes
        run.frames(20, 10, 10);
        assertTrue(GameMenu.isPaused());
        int[] resume = ModeRun.center(7, GameMenu.effectX[0]);
        run.frames(20, resume[0], resume[1]);
        assertFalse(GameMenu.isPaused());
        assertEquals(13, GameMenu.activeIndex);
    }
}
