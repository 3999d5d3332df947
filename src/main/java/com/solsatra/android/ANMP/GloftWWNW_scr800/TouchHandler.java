/*
 * Declares a handler that consumes motion events and can draw itself onto Graphics.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr800;

import android.view.MotionEvent;

interface TouchHandler {
    public boolean onTouchEvent(MotionEvent event);
    public void draw(Graphics g);
}
