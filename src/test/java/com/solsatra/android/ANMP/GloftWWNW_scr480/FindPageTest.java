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
public class FindPageTest {
    @Test
    public void theLevelsPageActionHoldsPlayUntilATapEndsItAndAHiddenPieceFoundIsCollectedAndSaved() {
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
        // every hidden piece of worlds 0..5 found but this scene's first (world 0's piece 8, at 140,90) and the stars
        // world 6 needs, as a saved game holds them; the piece tapped: the collection screen (12), then play goes on
        for (int w = 0; w < 6; w++) {
            Arrays.fill(GameMenu.cellFlags[w], true);
            Arrays.fill(GameMenu.cellLevels[w], w > 0 ? 3 : 0);
        }
        GameMenu.cellFlags[0][8] = false;
        run.tap(156, 106);
        assertEquals(12, GameMenu.flashCount);
        assertTrue(GameMenu.cellFlags[0][8]);
        run.idle(200, () -> GameMenu.flashCount == 0);
        assertEquals(0, GameMenu.flashCount);
        // the level won: the last piece opens world 6 at its end, and the save holds both
        run.tap(236, 216);
        run.idle(10, () -> false);
        run.tap(396, 96);
        run.play();
        assertEquals(8, GameMenu.activeIndex);
        GameMenu.resetFlags();
        assertTrue(GameMenu.loadRecord(2));
        GameMenu.unpackSaveData();
        assertTrue(GameMenu.cellFlags[0][8]);
        assertTrue(GameMenu.isUnlocked(6));
    }
}
