/*
 * Callback taking three integer deltas, one per axis; also extends Named.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

public interface ScreenListener extends Named {

  void onValuesChanged(int deltaX, int deltaY, int deltaZ);
}
