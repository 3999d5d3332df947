package com.solsatra.android.ANMP.GloftWWNW_scr854;

public interface RecordListener {
    /**
     * Implementations receive a PrioritizedLabel together with the Screen the caller passes.
     */
    public abstract void onRecordEvent(PrioritizedLabel prioritizedLabel, Screen screen);
}
