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
public class ChallengeRunTest {
    @Test
    public void aRunsFirstClearUnlocksItsModeWhoseChallengeWonReturnsToItsListWithTheNextLevelOpen() {
        // a story run level (state 13) won: its first clear unlocks mode 2 (button 22) and tells so on its way back
        ModeRun run = new ModeRun(2, 2);
        assertFalse(GameMenu.buttonEnabled[2]);
        winRun(run);
        assertTrue(GameMenu.buttonEnabled[2] && GameMenu.firstClear);
        for (int i = 0; i < 40 && GameMenu.activeIndex != 8; i++) {
            run.frames(20, 240, 160);
        }
        // to the main menu, the challenge entry, mode 2 and its level 1, won: back to the list, level 2 open
        ChallengeTest.toModeLevel(run, 22, 13);
        winRun(run);
        // its lives, pickups and score are the first row of the level's records, highlighted
        assertEquals(1, GameMenu.altCounts[0]);
        assertEquals(GameMenu.fieldPos, GameMenu.altScores[0][0]);
        assertEquals(125, GameMenu.highlightIndex);
        run.toMainMenu();
        run.frames(60, 0, 0);
        assertEquals(8, GameMenu.menuScreen);
        assertTrue(GameMenu.fitsLevel(2, 1));
    }

    // as RunTest plays it: a tap before each type 3 actor jumps over it, the run ends won
    static void winRun(ModeRun run) {
        for (int x : new int[] {340, 660, 980}) {
            for (int i = 0; i < 400 && GameMenu.player.getX() < x; i++) {
                run.frames(1, 0, 0);
            }
            run.frames(10, 240, 200);
        }
        for (int i = 0; i < 300 && GameMenu.cutsceneKind != 8; i++) {
            run.frames(1, 0, 0);
        }
        assertTrue(GameMenu.hasShield);
    }
}
