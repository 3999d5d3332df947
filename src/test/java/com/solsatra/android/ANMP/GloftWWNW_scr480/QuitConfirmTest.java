/*
 * Reaches the main menu through ModeRun and taps cell 7 of layout 4. It then checks that menu
 * screen 7 opens and that a shot shows a pixel inside the panel differing from one beside it.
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
public class QuitConfirmTest {
    @Test
    public void theMainMenusQuitShowsItsConfirmPanel() {
        ModeRun run = new ModeRun();
        run.toMainMenu();
        run.tapCell(4, 7);
        assertEquals(7, GameMenu.menuScreen);
        // inside the panel (4/93, 75..395 x 100..290), off its question and buttons, against the screen beside it
        Bitmap screen = run.shot();
        assertNotEquals(screen.getPixel(460, 200), screen.getPixel(380, 200));
    }
}
