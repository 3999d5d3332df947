/*
 * Android View that passes drawing, touch, window-focus and key events straight to the BaseScreen
 * it was built with, and returns that screen's answers.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class ScreenView extends View {
    private BaseScreen screen;

    public ScreenView(Context context, BaseScreen screen) {
        super(context);
        this.screen = screen;
    }

    /**
     * Tells a GameView2 it has lost focus, and does nothing when it is null.
     */
    public static void onInterrupted(GameView2 screen) {

        if (screen != null) {
            screen.onFocusLost();
        }
    }

    /**
     * This is not a View override, so key events reach the screen only when some caller invokes
     * it.
     */
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        return screen.handleKeyEvent(keyEvent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        screen.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return screen.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        screen.onWindowFocusChanged(hasFocus);
    }
}
