package com.solsatra.android.ANMP.GloftWWNW_scr480;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * A SoundPlayer on android.media.MediaPlayer, with the MIDP states: 0 closed, 200 realized, 300
 * prefetched, 400 started. The state is 400 only while the sound plays: it drops to 300 when
 * playback ends, since the game polls it to know a channel is free.
 */
final class MediaSoundPlayer implements SoundPlayer, MediaPlayer.OnCompletionListener {
  static final int CLOSED = 0;
  static final int REALIZED = 200;
  static final int PREFETCHED = 300;
  static final int STARTED = 400;

  private final MediaPlayer player = new MediaPlayer();
  private int state;
  private int loopCount = 1;
  private int playsLeft = 1;

  MediaSoundPlayer(FileDescriptor data) throws IOException {
    player.setOnCompletionListener(this);
    try {
      player.setDataSource(data);
      player.prepare();
    } catch (IOException e) {
      player.release();
      throw e;
    }
    state = PREFETCHED;
  }

  @Override
  public synchronized int getState() {
    return state;
  }

  /** Realizing needs nothing here: the data is set when the player is made. */
  @Override
  public void prepare() {
  }

  @Override
  public synchronized void preload() {
    if (state == REALIZED) {
      try {
        player.prepare();
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
      state = PREFETCHED;
    }
  }

  @Override
  public synchronized void start() {
    if (state != STARTED) {
      preload();
      player.start();
      state = STARTED;
    }
  }

  /** Pauses; the next start goes on from here. */
  @Override
  public synchronized void stop() {
    if (state == STARTED) {
      player.pause();
      state = PREFETCHED;
    }
  }

  @Override
  public synchronized void deallocate() {
    stop();
    if (state == PREFETCHED) {
      player.stop();
      state = REALIZED;
    }
  }

  @Override
  public synchronized void close() {
    if (state != CLOSED) {
      player.release();
      SoundManager.players.remove(this);
      state = CLOSED;
    }
  }

  /** -1 plays for ever; n plays n times (0 and 1 play once). */
  @Override
  public synchronized void setLoopCount(int count) {
    loopCount = count;
    playsLeft = count;
    player.setLooping(count == -1);
  }

  /** The end of one play: plays again while loops are left, else the state falls back to 300. */
  @Override
  public synchronized void onCompletion(MediaPlayer mp) {
    if (state == STARTED && --playsLeft > 0) {
      mp.start();
    } else {
      playsLeft = loopCount;
      if (state == STARTED) {
        state = PREFETCHED;
      }
    }
  }

  /** Media times are in microseconds. */
  @Override
  public synchronized long getTime() {
    return player.getCurrentPosition() * 1000L;
  }

  @Override
  public synchronized long setTime(long time) {
    preload();
    player.seekTo((int) (time / 1000));
    return getTime();
  }

  @Override
  public synchronized long getDuration() {
    return player.getDuration() * 1000L;
  }

  @Override
  public Drawable getControl(String type) {
    if (type.endsWith("VolumeControl")) {
      return new VolumeController(AppContext.getContext().getSystemService(Context.AUDIO_SERVICE));
    }
    return null;
  }
}
