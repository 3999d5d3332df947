/*
 * Sound player controlled through a volume level, prepare, start, stop and close calls, with its
 * state queried as an integer.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr320;

public interface MediaPlayer
{

    public abstract void setLevel( int i );

    public abstract void close();

    public abstract void stop();

    public abstract void prepare();

    public abstract int getState();

    public abstract void start();
}
