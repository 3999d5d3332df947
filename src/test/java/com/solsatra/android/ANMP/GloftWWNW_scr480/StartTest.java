package com.solsatra.android.ANMP.GloftWWNW_scr480;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.PowerManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class StartTest {
    @Test
    public void theLauncherLoadsTheGameDataAndReachesTheTitleScreen() {
        ActivityController<Start> host = Robolectric.buildActivity(Start.class).setup();
        Start activity = host.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity, AudioPlayer.instance);
        assertTrue(activity.currentScreen instanceof GameMenu);
        android.graphics.Canvas canvas = new android.graphics.Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 600 && GameMenu.activeIndex != 4 && GameCanvas.state >= 0; i++) {
            ModeRun.draw(activity.currentScreen.getView(), canvas);
        }
        assertEquals(4, GameMenu.activeIndex);
        // the iris opens: its mask is the circle image of the radius it has grown to (160 once past 140)
        int mask = 0;
        for (int i = 0; i < 100 && GameMenu.cursorIndex2 != 3; i++) {
            ModeRun.draw(activity.currentScreen.getView(), canvas);
            mask = GameMenu.menuBackground != null ? Math.max(mask, GameMenu.menuBackground.getWidth()) : mask;
        }
        assertEquals(320, mask);
        ModeRun.draw(activity.currentScreen.getView(), canvas);
        assertSame(GameMenu.sprites2[1], GameMenu.titleSprite.getSheet());
        assertTrue(GameMenu.getString(7).matches("6\\.[0-9]+\\.7"));
        // left, the game lets the screen sleep; back under the lock screen, it goes on and keeps the screen on
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        host.pause();
        assertFalse(lock.isHeld());
        KeyguardManager keyguard = activity.getSystemService(KeyguardManager.class);
        shadowOf(keyguard).setinRestrictedInputMode(true);
        // the user unlocks 3 s later, so a resume that waits for it ends too
        new Thread(() -> {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
            shadowOf(keyguard).setinRestrictedInputMode(false);
        }).start();
        host.resume();
        assertTrue(keyguard.inKeyguardRestrictedInputMode());
        assertTrue(lock.isHeld());
        // back while the device is held upright, the resume returns at once (the game does not wait for the turn)
        host.pause();
        RuntimeEnvironment.setQualifiers("port");
        host.resume();
        assertTrue(lock.isHeld());
    }
}
