package com.solsatra.android.ANMP.GloftWWNW_scr480;

import android.view.KeyEvent;

/**
 * Key handler for API levels below 5, which have no KeyEvent.startTracking: Menu becomes -8,
 * Back the view's back-key code, and other keys pass on only while fallback is on.
 */
class KeyHandler implements KeyEventHandler {
    final GameView2 screen;

    KeyHandler(GameView2 screen) {
        this.screen = screen;
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean isHandled = keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK;
        int code = keyCode == KeyEvent.KEYCODE_MENU ? KeyEvent.KEYCODE_MENU - 90
                : keyCode == KeyEvent.KEYCODE_BACK ? GameView2.orientationOverride : keyCode;
        if (isHandled || GameView2.touchEnabled) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                screen.onKeyPressed(code);
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                screen.onKeyReleased(code);
            }
        }
        return isHandled;
    }
}
