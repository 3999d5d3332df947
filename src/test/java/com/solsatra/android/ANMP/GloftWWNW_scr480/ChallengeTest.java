package com.solsatra.android.ANMP.GloftWWNW_scr480;

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChallengeTest {
    @Test
    public void aModeUnlockedByAFirstClearIsPickedOneOfItsLevelsPlayedAndItsListShownAgain() {
        // a story board level (state 10) won: its first clear unlocks mode 1 (button 23)
        ModeRun run = new ModeRun(5, 1);
        assertFalse(GameMenu.buttonEnabled[1]);
        playBoard(run, () -> GameMenu.cellLevels[0][0] > 0, 8);
        assertTrue(GameMenu.buttonEnabled[1]);
        // the level select's and the world map's back to the main menu, its challenge entry to the mode select
        tapUntil(run, 8, 1, () -> GameMenu.activeIndex == 7);
        tapUntil(run, 5, 1, () -> GameMenu.activeIndex == 5);
        tapUntil(run, 4, 4, () -> GameMenu.menuScreen == 2);
        // the new mode is revealed, then picked: its level list, where its first level is played
        run.frames(60, 0, 0);
        assertFalse(GameMenu.buttonVisible[1]);
        tapUntil(run, 4, 23, () -> GameMenu.menuScreen == 8);
        assertEquals(1, GameMenu.selectedMode);
        tapUntil(run, 4, 37, () -> GameMenu.activeIndex == 10);
        assertTrue(GameMenu.isDemo);
        assertEquals(1, GameMenu.actionCount);
        // a challenge play loads the second character
        assertEquals(1, GameMenu.characterSkin);
        // won: its record is the first row of the level's records, highlighted; its result leads back to the list,
        // which opens the mode's next level
        playBoard(run, () -> GameMenu.unlockValues[1] > 0, 5);
        assertEquals(1, GameMenu.detailCounts[0]);
        assertEquals(125, GameMenu.highlightIndex);
        run.frames(60, 0, 0);
        assertEquals(8, GameMenu.menuScreen);
        assertTrue(GameMenu.isSlotFree(1, 1));
        assertEquals(3, GameMenu.cellLevels[0][0]);
    }

    // the arrow pad's right arrow (after the hint pages) until the board is won, then the result pages
    static void playBoard(ModeRun run, BooleanSupplier won, int endState) {
        for (int i = 0; i < 80 && GameMenu.activeIndex != endState; i++) {
            boolean pad = GameMenu.optionMode != 3 && !won.getAsBoolean();
            run.frames(20, pad ? 450 : 240, pad ? 248 : 160);
        }
        assertEquals(endState, GameMenu.activeIndex);
    }

    /** From the level select: back to the main menu, its challenge entry, the mode's button and its level 1, which
     *  enters the game state given. */
    static void toModeLevel(ModeRun run, int button, int state) {
        tapUntil(run, 8, 1, () -> GameMenu.activeIndex == 7);
        tapUntil(run, 5, 1, () -> GameMenu.activeIndex == 5);
        tapUntil(run, 4, 4, () -> GameMenu.menuScreen == 2);
        run.frames(60, 0, 0);
        tapUntil(run, 4, button, () -> GameMenu.menuScreen == 8);
        tapUntil(run, 4, 37, () -> GameMenu.activeIndex == state);
    }

    static void tapUntil(ModeRun run, int page, int cell, BooleanSupplier done) {
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            int[] at = ModeRun.center(page, cell);
            run.frames(20, at[0], at[1]);
        }
        assertTrue(done.getAsBoolean());
    }
}
