package com.solsatra.android.ANMP.GloftWWNW_scr480;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Makes the game's players (the MIDP Manager) and keeps them, so the engine's pause can stop them all.
 */
public final class SoundManager {
  static final CopyOnWriteArrayList<SoundPlayer> players = new CopyOnWriteArrayList<SoundPlayer>();

  /**
   * Copies the sound into a .tmp file of the app's private files (ActivityInitializer deletes any left
   * behind) and opens a prefetched player on it. Android's player finds the format in the data, so
   * the type is not read.
   */
  public static SoundPlayer createPlayer(InputStream in, String type) throws IOException {
    File file = File.createTempFile("sound", ".tmp", AppContext.getContext().getFilesDir());
    try {
      FileOutputStream out = new FileOutputStream(file);
      try {
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
          out.write(buffer, 0, n);
        }
      } finally {
        out.close();
      }
      // The player keeps its own handle on the data, so the file can go at once.
      FileInputStream data = new FileInputStream(file);
      try {
        SoundPlayer player = new MediaSoundPlayer(data.getFD());
        players.add(player);
        return player;
      } finally {
        data.close();
      }
    } finally {
      file.delete();
    }
  }

  /** Stops every playing player: the sound pause of the engine's pauseGame (its Actor.pauseAll). */
  public static void pauseAll() {
    for (SoundPlayer player : players) {
      player.stop();
    }
  }
}
