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
        ModeRun run = new ModeRun();
        run.toMainMenu();
        // mode 3 (button 24) unlocked, as a saved first clear of a flow level holds it: its level 1
        GameMenu.buttonEnabled[3] = true;
        ChallengeTest.tapUntil(run, 4, 4, () -> GameMenu.menuScreen == 2);
        ChallengeTest.tapUntil(run, 4, 24, () -> GameMenu.menuScreen == 8);
        ChallengeTest.tapUntil(run, 4, 37, () -> GameMenu.activeIndex == 12);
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
