package com.solsatra.android.ANMP.GloftWWNW_scr480;

import android.view.KeyEvent;

/**
 * Key input strategy, chosen by GameView2.createKeyHandler.
 */
interface KeyEventHandler {
    boolean handleKeyEvent(KeyEvent event);
}
