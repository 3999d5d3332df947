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
public class ChallengeRoundTest {
    @Test
    public void aRoundChallengeWonOpensItsNextLevelOnItsListAloneAndAStoryStartAndARestartKeepIt() throws Exception {
        // world 1's level 1 on the level select, a story round (state 11): its first clear unlocks mode 0 (button 21)
        NewProcess process = new NewProcess();
        ModeRun run = new ModeRun();
        GameMenu.enterStateFlags(8, true, true);
        run.idle(40, () -> false);
        run.enterLevel(1, 1);
        assertEquals(11, GameMenu.activeIndex);
        assertFalse(GameMenu.buttonEnabled[0]);
        winRound(run);
        assertTrue(GameMenu.buttonEnabled[0]);
        for (int i = 0; i < 40 && GameMenu.activeIndex != 8; i++) {
            run.frames(20, 240, 160);
        }
        int opened = GameMenu.maxRows[1];
        // to the main menu, the challenge entry, mode 0 and its level 1
        ChallengeTest.toModeLevel(run, 21, 11);
        // won: its result leads back to the list, the mode's level 2 open and in the bank record; the story as it was
        // (level 1 marked unplayed, as a challenge play leaves it)
        GameMenu.collected[1][1] = false;
        winRound(run);
        run.toMainMenu();
        run.frames(60, 0, 0);
        assertEquals(8, GameMenu.menuScreen);
        assertTrue(GameMenu.fitsLevel(0, 1));
        assertFalse(GameMenu.collected[1][1]);
        assertEquals(opened, GameMenu.maxRows[1]);
        GameMenu.unlockValues[0] = 0;
        assertTrue(GameMenu.loadRecord(1));
        GameMenu.readRecordData();
        assertEquals(1, GameMenu.unlockValues[0]);
        // the list's and the mode select's back, the story continued (world map) and left: level 2 is still open
        ChallengeTest.tapUntil(run, 4, 47, () -> GameMenu.menuScreen == 2);
        ChallengeTest.tapUntil(run, 4, 25, () -> GameMenu.menuScreen == 1);
        ChallengeTest.tapUntil(run, 4, 3, () -> GameMenu.activeIndex == 7);
        ChallengeTest.tapUntil(run, 5, 1, () -> GameMenu.activeIndex == 5);
        assertTrue(GameMenu.fitsLevel(0, 1));
        // the app closed and started again: the main menu's challenge entry, mode 0's list with level 2 open
        process.close(run.host);
        run = new ModeRun();
        run.toMainMenu();
        ChallengeTest.tapUntil(run, 4, 4, () -> GameMenu.menuScreen == 2);
        ChallengeTest.tapUntil(run, 4, 21, () -> GameMenu.menuScreen == 8);
        assertTrue(GameMenu.fitsLevel(0, 1));
    }

    // the round (placeholder kind 36) won with three hits on the left slot
    static void winRound(ModeRun run) {
        for (int i = 0; i < 40 && !GameMenu.inGame2; i++) {
            run.frames(20, 110, 152);
        }
        assertTrue(GameMenu.inGame2);
    }
}
