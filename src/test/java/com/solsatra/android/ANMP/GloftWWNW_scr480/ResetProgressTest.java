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
public class ResetProgressTest {
    @Test
    public void theOptionsResetWipesASavedGameOnceConfirmedAndIsRefusedWithoutOne() throws Exception {
        NewProcess process = new NewProcess();
        ModeRun run = new ModeRun();
        run.playFirstLevel();
        process.close(run.host);
        // started again with the saved game, in the options: reset progress (82) asks to confirm, yes (94) wipes it
        run = new ModeRun();
        run.toOptions();
        run.tapCell(4, 82);
        assertEquals(2, GameMenu.difficulty2);
        // its panel (4/93) is drawn over the options: a point inside it, off its question, against the screen beside it
        Bitmap screen = run.shot();
        assertNotEquals(screen.getPixel(460, 200), screen.getPixel(380, 200));
        run.tapCell(4, 94);
        assertEquals(3, GameMenu.difficulty2);
        assertFalse(GameMenu.hasRecord());
        assertEquals(0, GameMenu.maxRows[0]);
        assertEquals(0, GameMenu.cellLevels[0][0]);
        // the done page tapped away; with no saved game left, reset progress is refused, and none is there after a
        // restart
        run.frames(20, 400, 300);
        run.tapCell(4, 82);
        assertEquals(1, GameMenu.difficulty2);
        process.close(run.host);
        new ModeRun();
        assertFalse(GameMenu.hasRecord());
    }
}
