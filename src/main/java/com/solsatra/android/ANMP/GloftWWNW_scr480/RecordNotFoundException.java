/*
 * A FileDeleteException subtype whose two constructors are empty, so the string argument is
 * dropped.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

@SuppressWarnings("serial")
public class RecordNotFoundException extends FileDeleteException {
    public RecordNotFoundException() {
    }

    public RecordNotFoundException(String argument) {
    }
}
