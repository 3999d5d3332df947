package com.solsatra.android.ANMP.GloftWWNW_scr480;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private TrackingServer server;

    @Before
    public void setUp() throws Exception {
        server = new TrackingServer(0);
        System.setProperty("tracking.host", "127.0.0.1:" + server.port());
        GameActivity.usesTelephony = true;
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("tracking.host");
        GameActivity.usesTelephony = false;
        GameActivity.appId = "";
        GameActivity.VERSION = "";
    }

    /** Starts the activity base and waits for the tracking thread it starts. */
    private static void launch() throws InterruptedException {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Robolectric.buildActivity(SaveStoreTest.Game.class).create();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(5000);
            }
        }
    }

    @Test
    public void launchIsSentUntilAnsweredWith200AndThenNeverAgain() throws Exception {
        // The phone's id and number are refused, as to any app on current Android.
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setReadPhoneStatePermission(false);
        // No game code and version set: the server refuses the launch, so the next launch sends it again.
        launch();
        assertEquals(1, server.requests.get());
        assertFalse(GameContext.readTrackingFlag());
        GameActivity.appId = "WWNW";
        GameActivity.VERSION = "114";
        launch();
        assertEquals(2, server.requests.get());
        assertTrue(GameContext.readTrackingFlag());
        launch();
        assertEquals(2, server.requests.get());
    }
}
