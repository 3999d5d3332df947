package com.solsatra.android.ANMP.GloftWWNW_scr480;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuMusicTest {
    @Test
    public void theOptionsSoundEntryStopsAndStartsTheMenuMusicAndMusicTurnedOffStaysOffAfterARestart() throws Exception {
        // every sound (pack /7) lasts 100 ms on the shadow player
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        NewProcess process = new NewProcess();
        ModeRun run = new ModeRun();
        // after the title's music, the main menu's plays
        run.toOptions();
        assertTrue(menuMusicPlaying());
        // the options' sound entry (80) from music and effects to music only, then to effects only: the music stops;
        // two more steps (nothing, then music and effects) and it plays again; two more and it stops, saved so
        steps(run, 2);
        assertFalse(menuMusicPlaying());
        steps(run, 2);
        assertTrue(menuMusicPlaying());
        steps(run, 2);
        assertFalse(menuMusicPlaying());
        process.close(run.host);
        // started again, the title and the menus play no music until the entry turns it on
        run = new ModeRun();
        run.toOptions();
        assertFalse(menuMusicPlaying());
        steps(run, 2);
        assertTrue(menuMusicPlaying());
    }

    // n taps on the sound entry, then time for the sounds they play to end and frames for the menu to start its music
    static void steps(ModeRun run, int n) {
        for (int i = 0; i < n; i++) {
            run.tapCell(4, 80);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        run.idle(20, () -> false);
    }

    // a sound channel plays the main menu's music, 52 (the id byte of the word it started, soundFlags), on its player
    static boolean menuMusicPlaying() throws Exception {
        Field player = MediaSoundPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        for (int i = 0; i < 3; i++) {
            if ((GameMenu.soundFlags[i] & 0xFF) == 52 && GameMenu.soundPlayers[i] != null
                    && shadowOf((MediaPlayer) player.get(GameMenu.soundPlayers[i])).getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }
}
