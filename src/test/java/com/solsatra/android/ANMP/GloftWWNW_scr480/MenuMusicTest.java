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
public class MenuMusicTest {
    @Test
    public void musicTurnedOffStaysOffAfterARestartAndTheOptionsSoundEntryStartsTheMenuMusicAgain() throws Exception {
        NewProcess process = new NewProcess();
        ModeRun run = new ModeRun();
        // the options' sound entry (80) from music and effects to music only, then to effects only: it is saved
        run.toOptions();
        run.tapCell(4, 80);
        run.tapCell(4, 80);
        process.close(run.host);
        // started again, the title and the menus start no music; after the sound entry's next steps (nothing, then
        // music and effects) the main menu starts its music
        run = new ModeRun();
        run.toOptions();
        assertFalse(menuMusicStarted());
        run.tapCell(4, 80);
        run.tapCell(4, 80);
        run.frames(20, 400, 300);
        assertTrue(menuMusicStarted());
    }

    // a sound channel has started the main menu's music: the id byte of the word it started (soundFlags) is 52
    static boolean menuMusicStarted() {
        for (int started : GameMenu.soundFlags) {
            if ((started & 0xFF) == 52) return true;
        }
        return false;
    }
}
