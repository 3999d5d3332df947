package com.solsatra.android.ANMP.GloftWWNW_scr480;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindTimeOutTest {
    @Test
    public void theTimeBarRunsDownAndWhenTheTimeIsOutTheLevelEndsLostOnTheLevelSelect() {
        // find level 13 plays scene 83: its time bar and its mission's clock run 15 s, a trigger on the failed mission
        // opens the text panel whose tap ends the game; the result, the tally, the level select
        ModeRun run = new ModeRun(13);
        Bitmap screen = Bitmap.createBitmap(470, 320, Bitmap.Config.ARGB_8888);
        run.canvas.setBitmap(screen);
        run.idle(1, () -> false);
        // the left end of the bar's front (page 6 cell 13): drawn while more than half the time is left, then no more
        int[] bar = new int[4];
        GameMenu.getSpriteRect(bar, 6, 13, false);
        int x = bar[0] + 1, y = (bar[1] + bar[3]) / 2, timeLeft = screen.getPixel(x, y);
        run.idle(600, () -> GameMenu.flashCount == 1);
        assertEquals(15000, GameMenu.cursorCell.accumMs);
        assertNotEquals(timeLeft, screen.getPixel(x, y));
        run.tap(240, 160);
        run.idle(100, () -> GameMenu.flashCount == 17);
        run.tap(240, 160);
        run.idle(100, () -> GameMenu.flashCount == 10);
        run.tap(240, 160);
        run.idle(100, () -> GameMenu.activeIndex == 8);
        assertEquals(8, GameMenu.activeIndex);
        assertEquals(0, GameMenu.cellLevels[0][0]);
        assertEquals(0, GameMenu.maxRows[0]);
    }
}
