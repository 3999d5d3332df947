/*
 * Checks a sound player built by SoundManager from a byte stream. It follows the player's states
 * through looping, pausing, deallocating and closing, and checks how its volume control maps onto
 * the music stream. Playback runs on Robolectric's shadow media player, which advances as the main
 * looper is idled for a given time.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import java.io.ByteArrayInputStream;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {
    private SoundPlayer player;

    @Before
    public void setUp() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        // Every sound lasts 100 ms on the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The stream's bytes don't matter here: the provider above gives every source 100 ms.
        player = SoundManager.createPlayer(new ByteArrayInputStream(new byte[] {1, 2, 3}), "audio/x-wav");
    }

    private static void play(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aPlayerFromAStreamPlaysLoopsStopsAndReportsItsState() {
        assertEquals(300, player.getState());
        player.setLoopCount(2);
        player.start();
        // With two loops of 100 ms, 150 ms falls inside the second loop and 250 ms is past both.
        play(150);
        assertEquals(400, player.getState());
        play(100);
        assertEquals(300, player.getState());
        player.setLoopCount(-1);
        player.start();
        // With a loop count of -1, the player is still playing after ten lengths.
        play(1000);
        assertEquals(400, player.getState());
        SoundManager.pauseAll();
        assertEquals(300, player.getState());
        player.deallocate();
        // A deallocated player can be started again.
        player.start();
        assertEquals(400, player.getState());
        player.close();
        assertEquals(0, player.getState());
        // Closing leaves no file behind in the app's files directory.
        assertEquals(0, RuntimeEnvironment.getApplication().getFilesDir().list().length);
    }

    @Test
    public void theVolumeControlStepsTheMusicVolumeUnlessPaused() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
        // setLevel returns the music stream step it set: 15 for 100 and 3 for 20, starting from
        // step 7.
        assertEquals(15, volume.setLevel(100));
        assertEquals(3, volume.setLevel(20));
        // paused is static, so the finally sets it back even if the assertion fails; while it is
        // set, the level and the stream both stay at 3.
        GameActivity.paused = true;
        try {
            assertEquals(3, volume.setLevel(100));
        } finally {
            GameActivity.paused = false;
        }
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
