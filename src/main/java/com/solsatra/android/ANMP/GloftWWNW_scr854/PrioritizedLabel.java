package com.solsatra.android.ANMP.GloftWWNW_scr854;

public class PrioritizedLabel {

    private String label;
    private int priority;
    private int code;
    public int index;

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object obj) {
        // The label is compared by content, and two null labels are treated as equal.
        if (obj != null && obj instanceof PrioritizedLabel) {
            PrioritizedLabel b = (PrioritizedLabel) obj;
            if (b.code == code && b.priority == priority
                    && (label == null ? b.label == null : label.equals(b.label)))
                return true;
        }
        return false;
    }
}
