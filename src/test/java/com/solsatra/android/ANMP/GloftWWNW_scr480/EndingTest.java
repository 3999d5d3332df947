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
public class EndingTest {
    @Test
    public void theLastStoryLevelWonLeadsThroughItsTallyToTheEndingOnItsOwnBackground() {
        ModeRun run = new ModeRun();
        for (int i = 0; i < 20 && GameMenu.activeIndex != 5; i++) {
            run.frames(20, 400, 300);
        }
        // the last level (world 6, level 5, a find scene) entered as level select enters it, won and its result
        // screens tapped through
        GameMenu.cursorRow = 6;
        GameMenu.cursorCol2 = 5;
        GameMenu.runTileAction(5);
        run.frames(40, 400, 300);
        run.play();
        assertEquals(15, GameMenu.activeIndex);
        // the ending draws its own background (4/1) under its title and back button: where the tally's first star
        // was, the panel's colour
        assertEquals(0xFF101A24, run.shot().getPixel(185, 248));
    }
}
