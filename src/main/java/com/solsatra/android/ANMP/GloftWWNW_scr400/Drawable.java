/*
 * Marker interface: a Listener subtype that declares no members.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr400;

public interface Drawable
	extends Listener
{
}
