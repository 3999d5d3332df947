/*
 * Touch handler contract: consume a motion event, and draw debug feedback into a Graphics.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import android.view.MotionEvent;

interface PointerHandler {
    boolean onTouchEvent(MotionEvent event);

    void drawTouchDebug(Graphics g);
}
