/*
 * Receives touch events, reports whether each one was consumed, and draws itself onto a Graphics.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr320;

import android.view.MotionEvent;

interface TouchHandler
{
    public boolean onTouchEvent( MotionEvent event );

    public void draw( Graphics g );
}
