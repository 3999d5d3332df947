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
public class ChallengeLockedTest {
    @Test
    public void theChallengeEntryWaitsForAnUnlockedModeAndALockedModeIsRefused() {
        ModeRun run = new ModeRun();
        run.toMainMenu();
        // no mode unlocked: the main menu's challenge entry stays shut
        int[] entry = ModeRun.center(4, 4);
        run.frames(60, entry[0], entry[1]);
        assertEquals(1, GameMenu.menuScreen);
        // mode 1 unlocked (as a saved first clear holds it): the entry opens the mode select
        GameMenu.buttonEnabled[1] = true;
        ChallengeTest.tapUntil(run, 4, 4, () -> GameMenu.menuScreen == 2);
        // mode 0 (button 21) is still locked: its notice, and the mode select stays
        int[] locked = ModeRun.center(4, 21);
        run.frames(20, locked[0], locked[1]);
        assertTrue(GameMenu.lockedPopup);
        run.frames(60, 0, 0);
        assertEquals(2, GameMenu.menuScreen);
        assertEquals(5, GameMenu.activeIndex);
    }
}
