/*
 * Declares playback control: lifecycle calls, state and duration queries, seeking and a loop
 * count.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr800;

public interface MediaPlayer
{
    void close();

    long getDuration();

    int getState();

    void pause();

    void prepare();

    void resume();

    long seek(long to);

    void setLoopCount(int loopCount);

    void start();

    void stop();
}
