package com.solsatra.android.ANMP.GloftWWNW_scr800;

import android.view.KeyEvent;

/**
 * Turns Android key events into game key codes for the screen.
 */
class Command implements KeyHandler {
    final ScreenManager screen;
    
    Command(ScreenManager screen){
        this.screen = screen;
    }
    
    @Override
    public boolean handle(KeyEvent event) {

        boolean isHandled = false;
        //handle menu key
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            int action = event.getAction();
            // Tracking lets the framework report a long press of Menu.
            if (action == KeyEvent.ACTION_DOWN) {
                //TWEAK: 82=KeyEvent.KEYCODE_MENU -> 82-90 =  -8
                event.startTracking();
                int menuCode = KeyEvent.KEYCODE_MENU - 90;
                screen.onKeyDown(menuCode);
            } else if (action == KeyEvent.ACTION_UP) {
                int menuCode = KeyEvent.KEYCODE_MENU - 90;
                screen.onKeyUp(menuCode);
            }
            isHandled = true;
        //handle back key
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                screen.onKeyDown(ScreenManager.backKeyCode);
            } else if (action == KeyEvent.ACTION_UP) {
                screen.onKeyUp(ScreenManager.backKeyCode);
            }
            isHandled = true;
            
            //otherwise pass it normally
        } else {
            // Other keys are forwarded only when fallback is on. They are never reported handled,
            // so the system still processes them.
            if (ScreenManager.keyFallbackEnabled) {
                int action = event.getAction();
                if (action == KeyEvent.ACTION_DOWN) {
                    screen.onKeyDown(keyCode);
                } else if (action == KeyEvent.ACTION_UP) {
                    screen.onKeyUp(keyCode);
                }
            }
        }
        
        return isHandled;
    }
}
