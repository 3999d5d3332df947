package com.solsatra.android.ANMP.GloftWWNW_scr480;

/**
 * Implementations are also Drawable.
 */
public interface SlotCounter extends Drawable
{
	int getSlotSize(int value);
	int getCurrentCount();
}
