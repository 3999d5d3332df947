/*
 * Creates one static GameMenu on the first resume and forwards lifecycle events to it: each resume
 * calls screen.onExit and each pause calls screen.onEnter.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

public class MainActivity extends BaseActivity {
    public static GameMenu screen = null;
    public static MainActivity instance = null;
    private boolean started;


    private void bindInstance() {
        instance = this;
    }


    @Override
    public void onResume() {
        if (!started) {
            started = true;
            bindInstance();
        }

        if (screen == null) {
            screen = new GameMenu(instance, ScreenFactory.create(instance));
            screen.initialize();
        }

        screen.onExit();
    }


    @Override
    protected void onPause() {
        screen.onEnter();
    }


    /**
     * Clears started whatever the argument, so the next resume rebinds instance, and shuts
     * GameCanvas down once a screen exists.
     */
    public void setStarted(boolean starting) {
        started = false;
        if (screen != null) {
            GameCanvas.shutdown();
        }

    }
}
