/*
 * Marker interface adding no members of its own to Named.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

public interface Drawable extends Named {
}
