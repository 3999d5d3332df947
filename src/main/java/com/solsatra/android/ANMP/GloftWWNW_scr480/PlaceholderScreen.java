/*
 * Exception type whose constructors do nothing, so the message is dropped.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

public class PlaceholderScreen extends FileDeleteException {
    public PlaceholderScreen() {
    }

    public PlaceholderScreen(String message) {
    }
}
