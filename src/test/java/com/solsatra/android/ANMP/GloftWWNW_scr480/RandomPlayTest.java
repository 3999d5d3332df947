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
public class RandomPlayTest {
    @Test
    public void theMainMenusRandomPlayEndsOnTheMainMenuOpeningNoLevelsAndAStoryLevelPlayedNextOpensThem() {
        ModeRun run = new ModeRun();
        for (int i = 0; i < 20 && GameMenu.activeIndex != 5; i++) {
            run.frames(20, 400, 300);
        }
        // the main menu's random play, run with no world chosen (as the world map leaves cursorRow): its scene solved
        // and its result screens (the stars, the result, the tally) tapped through
        GameMenu.cursorRow = -1;
        GameMenu.pickRandomLevel();
        run.frames(40, 400, 300);
        assertEquals(9, GameMenu.activeIndex);
        run.play();
        assertEquals(5, GameMenu.activeIndex);
        assertEquals(1, GameMenu.menuScreen);
        assertEquals(0, GameMenu.maxRows[0]);
        // then the story's first level, from the main menu: it counts, the next levels open
        run.playFirstLevel();
        assertEquals(2, GameMenu.maxRows[0]);
    }
}
