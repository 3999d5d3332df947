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
public class FindPageTest {
    @Test
    public void theLevelsPageActionHoldsPlayUntilATapEndsIt() {
        // find level 14 plays scene 94, whose start action is a page (kind 11, page 1)
        ModeRun run = new ModeRun(14);
        assertEquals(5, GameMenu.flashCount);
        assertEquals(1, GameMenu.pageIndex);
        int time = GameMenu.cursorCell.accumMs;
        run.idle(25, () -> false);
        assertEquals(5, GameMenu.flashCount);
        assertEquals(time, GameMenu.cursorCell.accumMs);
        run.tap(240, 160);
        run.idle(25, () -> false);
        // the action is finished and left the queue; play and its clock go on, an item is found
        assertEquals(0, GameMenu.flashCount);
        assertNull(GameMenu.activeCell);
        assertTrue(GameMenu.cursorCell.accumMs > time);
        run.tap(76, 136);
        run.idle(10, () -> false);
        assertEquals(1, GameMenu.nextSprite.countConditions());
    }
}
