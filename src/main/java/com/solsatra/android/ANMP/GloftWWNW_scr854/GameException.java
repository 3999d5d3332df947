/*
 * Checked exception with only a no-argument constructor, so it carries no message or cause.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr854;

public class GameException extends Exception {

    public GameException() {

    }
}
