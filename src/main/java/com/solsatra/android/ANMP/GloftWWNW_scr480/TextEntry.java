/*
 * Holds a label with an index and priority; two entries are equal only with equal index and
 * priority and the very same label object.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

public class TextEntry {
    /**
     * Public and set only by callers; equals ignores it.
     */
    public int status = 0;
    private String label;
    private int index;
    private int priority;

    /**
     * Keeps the label reference as given, which equals relies on.
     */
    public TextEntry(String label, int index, int priority) {
        this.label = label;
        this.index = index;
        this.priority = priority;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        } else {
            if (other instanceof TextEntry) {
                TextEntry entry = (TextEntry)other;
                if (entry.index != this.index) {
                    return false;
                }

                if (entry.priority != this.priority) {
                    return false;
                }

                // An entry whose label is null equals no entry, not even itself.
                if (entry.label == null) {
                    return false;
                }

                // labels are compared by reference
                if (entry.label != this.label) {
                    return false;
                }

                return true;
            }

            return false;
        }
    }

    public String getLabel() {
        return this.label;
    }

    public int getIndex() {
        return this.index;
    }
}
