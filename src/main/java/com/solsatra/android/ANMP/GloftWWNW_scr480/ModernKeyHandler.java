/*
 * Translates Android key events into the screen's press and release calls. Menu and back are
 * always consumed, each mapped to its own game code; any other key is forwarded by its keyCode
 * only when GameView2.touchEnabled is set, and is reported as unhandled so the platform still
 * processes it.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import android.view.KeyEvent;

class ModernKeyHandler implements KeyEventHandler {
    final GameView2 screen;
    
    ModernKeyHandler(GameView2 screen){
        this.screen = screen;
    }
    
    @Override
    public boolean handleKeyEvent(KeyEvent event) {

        boolean isHandled = false;
        //handle menu key
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            int action = event.getAction();
            // On key down the menu key is tracked, so the platform can later report a long press
            // for it.
            if (action == KeyEvent.ACTION_DOWN) {
                //TWEAK: 82=KeyEvent.KEYCODE_MENU -> 82-90 =  -8
                event.startTracking();
                int menuCode = KeyEvent.KEYCODE_MENU - 90;
                screen.onKeyPressed(menuCode);
            } else if (action == KeyEvent.ACTION_UP) {
                int menuCode = KeyEvent.KEYCODE_MENU - 90;
                screen.onKeyReleased(menuCode);
            }
            isHandled = true;
        //handle back key
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                // The back key is sent to the screen as GameView2.orientationOverride rather than
                // as its Android code.
                screen.onKeyPressed(GameView2.orientationOverride);
            } else if (action == KeyEvent.ACTION_UP) {
                screen.onKeyReleased(GameView2.orientationOverride);
            }
            isHandled = true;
            
            //otherwise pass it normally
        } else {
            if (GameView2.touchEnabled) {
                int action = event.getAction();
                if (action == KeyEvent.ACTION_DOWN) {
                    screen.onKeyPressed(keyCode);
                } else if (action == KeyEvent.ACTION_UP) {
                    screen.onKeyReleased(keyCode);
                }
            }
        }
        
        // Only menu and back return true; other keys return false even when they were forwarded.
        return isHandled;
    }
}
