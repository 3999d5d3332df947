/*
 * Checks that the options screen draws its help entry in the layout cell where a tap lands, and
 * that the main menu's buttons are not drawn beneath it. Tapping that entry must then switch
 * menuScreen to the help screen.
 */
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
public class OptionsScreenTest {
    @Test
    public void theOptionsShowTheirHelpEntryAndNotTheMainMenusButtons() {
        ModeRun run = new ModeRun();
        run.toOptions();
        Bitmap screen = run.shot();
        // A point near the right edge serves as the background colour, and each check compares
        // against it.
        int background = screen.getPixel(460, 200);
        // the help entry (84) is drawn where a tap opens help; the random play and story buttons (2, 3) are not
        int[] help = ModeRun.center(4, 84);
        // The point 40 px left of the cell's centre lands on the drawn entry, not the middle of
        // its word.
        assertNotEquals(background, screen.getPixel(help[0] - 40, help[1]));
        for (int cell : new int[] {2, 3}) {
            int[] at = ModeRun.center(4, cell);
            assertEquals(background, screen.getPixel(at[0] - 40, at[1]));
        }
        run.tapCell(4, 84);
        // Menu screen 4 is the one the test expects the help entry to open.
        assertEquals(4, GameMenu.menuScreen);
    }
}
