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
public class ChallengeFlowTest {
    @Test
    public void aFlowChallengeWonReturnsToItsListWithTheNextLevelOpenAndSaved() {
        // world 1's level 2 on the level select, a story flow (state 12), its tutorial start: its first clear unlocks
        // mode 3 (button 24)
        ModeRun run = new ModeRun();
        GameMenu.enterStateFlags(8, true, true);
        run.idle(40, () -> false);
        run.enterLevel(1, 2);
        assertEquals(12, GameMenu.activeIndex);
        for (int i = 0; i < 60 && GameMenu.activeIndex == 12; i++) {
            run.frames(20, 240, 60);
        }
        assertTrue(GameMenu.buttonEnabled[3]);
        // its level 1, the level select having left no story level chosen (which the start checks only in a story)
        ChallengeTest.toModeLevel(run, 24, 12);
        // the flow runs its stage to the end (the pages tapped away above the tiles); the result leads back to the list
        for (int i = 0; i < 60 && GameMenu.activeIndex == 12; i++) {
            run.frames(20, 240, 60);
        }
        run.frames(60, 0, 0);
        assertEquals(5, GameMenu.activeIndex);
        assertEquals(8, GameMenu.menuScreen);
        assertTrue(GameMenu.fitsLevel(3, 1));
        GameMenu.unlockValues[3] = 0;
        assertTrue(GameMenu.loadRecord(1));
        GameMenu.readRecordData();
        assertEquals(1, GameMenu.unlockValues[3]);
    }
}
