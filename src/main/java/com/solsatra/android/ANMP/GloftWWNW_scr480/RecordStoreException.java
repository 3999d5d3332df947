package com.solsatra.android.ANMP.GloftWWNW_scr480;

@SuppressWarnings("serial")
public class RecordStoreException extends FileDeleteException {
    public RecordStoreException() {
    }

    /**
     * Thrown by RecordStore.getRecordCount, and the message text is not stored.
     */
    public RecordStoreException(String argument) {
    }
}
