/*
 * Checks that a text cell switched to palette 5 is still drawn: with the main menu shown, the
 * pixels inside the cell's rectangle that differ from a sampled background colour are counted.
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
public class FontPaletteTest {
    @Test
    public void aTextCellInAPaletteOtherThan0IsDrawn() {
        ModeRun run = new ModeRun();
        run.toMainMenu();
        // the random play's caption (4/13) in palette 5, the one the records give a new row (setElementFont)
        GameMenu.setElementFont(4, 13, 5);
        Bitmap screen = run.shot();
        // The pixel at (460, 200) is taken as the background that every pixel of the cell is
        // compared against.
        int background = screen.getPixel(460, 200), drawn = 0;
        int x = GameMenu.getCell(4, 13, 2), y = GameMenu.getCell(4, 13, 3);
        for (int j = y; j < y + GameMenu.getCell(4, 13, 6); j++) {
            for (int i = x; i < x + GameMenu.getCell(4, 13, 5); i++) {
                drawn += screen.getPixel(i, j) != background ? 1 : 0;
            }
        }
        // More than 20 differing pixels are required, so a stray pixel or two does not pass.
        assertTrue(drawn > 20);
    }
}
