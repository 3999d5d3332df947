package com.solsatra.android.ANMP.GloftWWNW_scr480;

import android.view.MotionEvent;

/**
 * Receives touch events and can draw its own overlay.
 */
interface RecordStore {
  /**
   * Gives the listener a drawing surface; TouchTracker paints its debug overlay on it.
   */
  void draw(Action action);

  boolean onTouchEvent(MotionEvent e);
}
