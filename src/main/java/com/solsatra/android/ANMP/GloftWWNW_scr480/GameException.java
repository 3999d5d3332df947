/*
 * Checked exception with an optional message and no fields of its own.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

public class GameException extends Exception {

  public GameException(String message) {
    super(message);
  }

  public GameException() {

  }
}
