/*
 * Contract for a Drawable that maps an index to an int and reports a size.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr400;

public interface IndexedCounter extends Drawable
{
	public int	lookupIndex(int index);
	abstract int	size();
}
