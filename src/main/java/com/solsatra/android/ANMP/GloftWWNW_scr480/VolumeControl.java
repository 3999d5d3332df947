/*
 * Drawable that also exposes an integer level through a setter and a getter.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

public interface VolumeControl extends Drawable
{
	int setLevel(int level);
	int getLevel();
}
