/*
 * Playback contract covering preparation, start, stop, resume, rewind, seeking, volume, state and
 * duration queries, and closing.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr400;

public interface PlayerControl {
   void close();

   long getDuration();

   int getState();

   void prepare();

   void rewind();

   long seekTo(long position);

   void setVolume(int volume);

   void start();

   void stop();

   void resume();
}
