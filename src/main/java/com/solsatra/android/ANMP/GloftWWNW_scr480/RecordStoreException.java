/*
 * Defines a FileDeleteException subtype whose string constructor, unlike the no-argument one,
 * forwards its message to the superclass.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

@SuppressWarnings("serial")
public class RecordStoreException extends FileDeleteException {
    public RecordStoreException() {
    }

    /**
     * Thrown by RecordStore.getRecordCount.
     */
    public RecordStoreException(String argument) {
        super(argument);
    }
}
