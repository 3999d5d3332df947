package com.solsatra.android.ANMP.GloftWWNW_scr480;

/**
 * Root of the marker interfaces (Drawable, ScreenListener); it declares no members.
 */
public interface Named {
}
