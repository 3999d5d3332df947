package com.solsatra.android.ANMP.GloftWWNW_scr854;

@SuppressWarnings("serial")
public class RecordStoreException extends GameLoadException {
    public RecordStoreException() {
    }

    /**
     * Thrown by RecordStore.getRecordCount, and the message text is not stored.
     */
    public RecordStoreException(String argument) {
    }
}
