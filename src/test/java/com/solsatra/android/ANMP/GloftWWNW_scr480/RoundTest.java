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
public class RoundTest {
    @Test
    public void aRoundIsWonByTappingItsSlotAndIsRatedOpensTheNextLevelsAndIsSaved() {
        // level 0 of world 0 made a round game (type 3), level 1 of it
        ModeRun run = new ModeRun(3, 1);
        assertEquals(11, GameMenu.activeIndex);
        assertEquals(0, GameMenu.cellLevels[0][0]);
        // the round (placeholder kind 36) is won with three hits on the left slot; a hit shows its points where it
        // landed (a score slot, drawItemSlot2)
        boolean popup = false;
        for (int i = 0; i < 800 && GameMenu.cellLevels[0][0] == 0; i++) {
            run.frames(i % 20 == 0 ? 7 : 1, 110, 152);
            for (int s = 0; s < 5; s++) {
                popup |= GameMenu.slotActive[s];
            }
        }
        assertTrue(popup);
        assertEquals(3, GameMenu.cellLevels[0][0]);
        assertEquals(2, GameMenu.maxRows[0]);
        // the result pages, tapped through, lead back to level select
        for (int i = 0; i < 40 && GameMenu.activeIndex != 8; i++) {
            run.frames(20, 240, 160);
        }
        assertEquals(8, GameMenu.activeIndex);
        GameMenu.resetFlags();
        assertTrue(GameMenu.loadRecord(2));
        GameMenu.unpackSaveData();
        assertEquals(3, GameMenu.cellLevels[0][0]);
    }
}
