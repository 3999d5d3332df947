/*
 * Checked exception for game errors, which can be built with or without a message string.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr400;

public class GameException extends Exception {
   public GameException(String message) {
   }

   public GameException() {
   }
}
