/*
 * Checked exception with a no-argument constructor and a String constructor.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr854;

public class GameLoadException extends Exception {
    public GameLoadException(String s) {
    }

    public GameLoadException() {
        super();
    }
}
