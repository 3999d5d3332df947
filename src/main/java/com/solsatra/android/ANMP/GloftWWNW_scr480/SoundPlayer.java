/*
 * Playback contract: preload and prepare, start, stop, seek, loop, report state, time and
 * duration, and release.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

public interface SoundPlayer {

  int getState();

  void deallocate();

  void prepare();

  void preload();

  void start();

  void close();

  long getTime();

  long setTime(long time);

  void setLoopCount(int count);

  void stop();

  long getDuration();

  Drawable getControl(String type);
}
