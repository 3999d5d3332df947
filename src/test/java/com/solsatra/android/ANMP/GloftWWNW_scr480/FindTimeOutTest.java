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
    public void theTimeBarRunsDownAndWhenTheTimeIsOutTheLevelIsLostItsRetryPlaysItAgainAndItsBackLeadsToTheLevelSelect() {
        // find level 13 plays scene 83: a text panel at its start, its time bar and its mission's clock run 15 s, a
        // trigger on the failed mission opens the text panel whose tap ends the game; no stars, the lost page
        ModeRun run = new ModeRun(13);
        Bitmap screen = Bitmap.createBitmap(470, 320, Bitmap.Config.ARGB_8888);
        run.canvas.setBitmap(screen);
        assertEquals(1, GameMenu.flashCount);
        run.tap(240, 160);
        run.idle(1, () -> false);
        assertEquals(0, GameMenu.flashCount);
        // the left end of the bar's front (page 6 cell 13): drawn while more than half the time is left, then no more
        int[] bar = new int[4];
        GameMenu.getSpriteRect(bar, 6, 13, false);
        int x = bar[0] + 1, y = (bar[1] + bar[3]) / 2, timeLeft = screen.getPixel(x, y);
        timeOut(run);
        assertEquals(15000, GameMenu.cursorCell.accumMs);
        assertNotEquals(timeLeft, screen.getPixel(x, y));
        // the lost page's retry (page 14 cell 1) plays the level again: its start panel's tap closes the panel and
        // play goes on
        int[] retry = ModeRun.center(14, 1);
        run.tap(retry[0], retry[1]);
        run.idle(60, () -> false);
        assertEquals(9, GameMenu.activeIndex);
        assertEquals(1, GameMenu.flashCount);
        run.tap(240, 160);
        run.idle(10, () -> false);
        assertEquals(0, GameMenu.flashCount);
        assertFalse(GameMenu.gameOver);
        // out of time again: the lost page's back (cell 2) leads to the level select, no stars, no level opened
        timeOut(run);
        int[] back = ModeRun.center(14, 2);
        run.tap(back[0], back[1]);
        run.idle(100, () -> GameMenu.activeIndex == 8);
        assertEquals(8, GameMenu.activeIndex);
        assertEquals(0, GameMenu.cellLevels[0][0]);
        assertEquals(0, GameMenu.maxRows[0]);
        // played again, each item found once the last find's combo window (cooldown) has closed: solved with a few of
        // its 15 s left and no combo bonus, the tally's multiplier is 1x or 0x (PlayTest's quick combo play: 3x), its
        // time the time played
        run.enterFindLevel(13);
        run.tap(240, 160);
        for (int[] item : ModeRun.items) {
            run.idle(200, () -> GameMenu.cooldown <= 0);
            run.tap(item[0], item[1]);
        }
        run.play();
        assertEquals(8, GameMenu.activeIndex);
        assertTrue(GameMenu.waveIndex <= 1);
        assertTrue(GameMenu.elapsedMs >= 10000);
    }

    /** The level played until its time is out, its panel tapped: no stars (screen 13), the result, the lost page. */
    static void timeOut(ModeRun run) {
        run.idle(600, () -> GameMenu.flashCount == 1);
        run.tap(240, 160);
        assertEquals(13, GameMenu.flashCount);
        assertEquals(0, GameMenu.carouselIndex);
        run.idle(100, () -> GameMenu.flashCount == 17);
        run.tap(240, 160);
        run.idle(100, () -> GameMenu.flashCount == 14);
        assertEquals(14, GameMenu.flashCount);
    }
}
