/*
 * Drives the launcher activity under Robolectric from a script of input lines. It draws the
 * current screen's view into one off-screen bitmap and idles the main looper after each frame. A
 * security manager turns System.exit into a flag plus an exception, so the loop can stop instead
 * of the JVM ending. launch fills host and activity, which frames and touch then read, and canvas
 * and screen must exist before the first frames call. Each line prints the game's static state,
 * and the run stops once an exit was seen or GameCanvas.state goes negative.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher built as the host does it, the display drawing frame after frame, and the lines of the
 * input file (-Dplay.input) carried out in order: frames N, tap X Y, key CODE, pause, resume, restart, shot NAME.
 * It asserts nothing; `mvn test` doesn't run it (see README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    /**
     * Set by checkExit and never cleared in this class; frames and the script loop stop once it is
     * true.
     */
    static volatile boolean exited;
    ActivityController<Start> host;
    Start activity;
    Bitmap screen;
    android.graphics.Canvas canvas;

    @Test
    @SuppressWarnings("removal")
    public void play() throws Exception {
        File input = new File(System.getProperty("play.input", "src/test/resources/play/first-level.txt"));
        // the quit screen ends the process (System.exit): the run ends there instead
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so the run can still read the script, write
            // shots and set the manager back to null at the end.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing keeps System.exit from ending the JVM; the flag is what frames and the
                // loop check afterwards.
                exited = true;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            NewProcess process = new NewProcess();
            launch();
            BaseScreen game = activity.currentScreen;
            // Sized from the screen shown after the first launch and kept for the whole run,
            // including after a restart.
            screen = Bitmap.createBitmap(game.getWidth(), game.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new android.graphics.Canvas(screen);
            for (String line : Files.readAllLines(input.toPath())) {
                // A blank line trims and splits to a single empty word, so it is skipped below
                // along with lines starting with #.
                String[] w = line.trim().split("\\s+");
                if (w[0].isEmpty() || w[0].startsWith("#")) continue;
                switch (w[0]) {
                    case "frames": frames(Integer.parseInt(w[1])); break;
                    case "tap":
                        // A tap holds the press for five frames before the release, then draws one
                        // more frame.
                        touch(MotionEvent.ACTION_DOWN, w);
                        frames(5);
                        touch(MotionEvent.ACTION_UP, w);
                        frames(1);
                        break;
                    case "key":
                        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, Integer.parseInt(w[1])));
                        frames(5);
                        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, Integer.parseInt(w[1])));
                        frames(1);
                        break;
                    case "pause": host.pause(); break;
                    case "resume": host.resume(); break;
                    // The process object made before the first launch is handed the old
                    // controller, then a new activity is built; screen and canvas stay as they
                    // were.
                    case "restart": process.close(host); launch(); break;
                    case "shot":
                        new File("target/play").mkdirs();
                        // The PNG holds whatever the last drawn frame left in screen; the quality
                        // value of 100 is ignored for PNG.
                        try (FileOutputStream out = new FileOutputStream("target/play/" + w[1] + ".png")) {
                            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                        break;
                    default: throw new IllegalArgumentException("unknown line: " + line);
                }
                System.out.println(line.trim() + "  -> state " + GameCanvas.state + ", screen " + GameMenu.activeIndex
                        + ", menu " + GameMenu.menuScreen);
                // Checked after the line is printed, so the line that ended the game still shows
                // its state.
                if (exited || GameCanvas.state < 0) break;
            }
            if (exited) System.out.println("the game ended its process (System.exit): the run ends here");
            else if (GameCanvas.state < 0) System.out.println("the game ended: the run ends here");
        } finally {
            // Runs whether the script ends, breaks or throws, so later tests in the same JVM do
            // not keep the exit trap.
            System.setSecurityManager(null);
        }
    }

    void launch() {
        // Taken through create, start, resume and visible as the platform would; the looper idle
        // then runs whatever the launch posted.
        host = Robolectric.buildActivity(Start.class).create().start().resume().visible();
        activity = host.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void frames(int n) {
        for (int i = 0; i < n && !exited && GameCanvas.state >= 0; i++) {
            // The loop condition is checked before each frame, so frames(N) may draw fewer than N
            // frames.
            activity.currentScreen.getView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void touch(int action, String[] w) {
        long t = SystemClock.uptimeMillis();
        // Event time and down time are the same instant; x and y are the script's numbers as
        // given, with no meta state.
        MotionEvent e = MotionEvent.obtain(t, t, action, Float.parseFloat(w[1]), Float.parseFloat(w[2]), 0);
        activity.currentScreen.getView().dispatchTouchEvent(e);
        // Returns the event to the platform's pool once it has been delivered.
        e.recycle();
    }
}
