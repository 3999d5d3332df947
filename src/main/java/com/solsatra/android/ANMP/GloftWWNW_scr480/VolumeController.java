/*
 * Adapts an AudioManager to VolumeControl for the music stream; the constructor casts its
 * argument, which must be an AudioManager.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import android.media.AudioManager;

final class VolumeController implements VolumeControl {
  AudioManager audioManager;

  public VolumeController(Object audioService) {
    this.audioManager = (AudioManager) audioService;
  }

  /**
   * Steps the music stream towards the given percentage of its maximum volume
   * until it is reached or stops changing; returns the resulting stream level.
   */
  @Override
  public int setLevel(int level) {
    int currentLevel = this.getLevel();
    // Percent to stream steps with integer division: a maximum of 15 and level 50 give 7.
    int newLevel = (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * level) / 100;
    if (newLevel < currentLevel) {
      while (newLevel < currentLevel) {
        // While the game is paused no step is taken, so the next read matches and the loop exits
        // at once.
        if (!GameActivity.paused) {
          audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
        }

        int volumeLevel = getLevel();
        // Stopping when a step leaves the level unchanged keeps the loop from running forever once
        // the stream cannot move further.
        if (currentLevel == volumeLevel)
          break;
        currentLevel = volumeLevel;
      }
    } else if (newLevel > currentLevel) {
      while (newLevel > currentLevel) {
        if (!GameActivity.paused) {
          audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
        }

        int volumeLevel = getLevel();
        if (currentLevel == volumeLevel) {
          break;
        }
        currentLevel = volumeLevel;
      }
    }
    return currentLevel;
  }

  @Override
  public int getLevel() {
    return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
  }
}
