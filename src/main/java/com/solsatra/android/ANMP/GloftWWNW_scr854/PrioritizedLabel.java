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
        // The label is compared by reference, not content, and a null label makes an object
        // unequal even to itself.
        if (obj != null && obj instanceof PrioritizedLabel) {
            PrioritizedLabel b = (PrioritizedLabel) obj;
            if (b.code == code && b.priority == priority && b.label != null
                    && b.label == label)
                return true;
        }
        return false;
    }
}
