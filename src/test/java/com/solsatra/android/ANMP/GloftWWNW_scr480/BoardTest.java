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
public class BoardTest {
    @Test
    public void aBoardIsWonByScoringItsItemAndIsRatedOpensTheNextLevelsAndIsSaved() {
        // level 0 of world 0 made a board game (type 5), level 1 of it
        ModeRun run = new ModeRun(5, 1);
        assertEquals(10, GameMenu.activeIndex);
        assertEquals(0, GameMenu.cellLevels[0][0]);
        // the first visit's hint pages, then the arrow pad's right arrow: the ball hits the item next to it
        for (int i = 0; i < 40 && GameMenu.cellLevels[0][0] == 0; i++) {
            run.frames(20, GameMenu.optionMode == 3 ? 240 : 450, GameMenu.optionMode == 3 ? 160 : 248);
        }
        assertEquals(1, GameMenu.matchCount);
        assertEquals(3, GameMenu.cellLevels[0][0]);
        assertEquals(2, GameMenu.maxRows[0]);
        // the ball slid into the item's cell and stopped on its centre
        run.frames(40, 0, 0);
        assertEquals(112, GameMenu.dragX);
        assertFalse(GameMenu.animationPlaying);
        // the banner, the won tally and its slider, then the retry page's button
        boolean tally = false;
        for (int i = 0; i < 40 && GameMenu.activeIndex != 8; i++) {
            tally |= GameMenu.optionMode == 5;
            run.frames(20, 240, 160);
        }
        assertTrue(tally);
        assertEquals(8, GameMenu.activeIndex);
        // a second play takes the arrow pad again
        GameMenu.runTileAction(0);
        for (int i = 0; i < 10 && GameMenu.matchCount == 0; i++) {
            run.frames(20, 450, 248);
        }
        assertEquals(1, GameMenu.matchCount);
        GameMenu.resetFlags();
        assertTrue(GameMenu.loadRecord(0));
        GameMenu.unpackSaveData();
        assertEquals(3, GameMenu.cellLevels[0][0]);
    }
}
