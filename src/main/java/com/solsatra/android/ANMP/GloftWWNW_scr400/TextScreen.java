/*
 * Exception subtype with no state; the String constructor discards its argument.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr400;

public class TextScreen
	extends FileDeleteException
{
	public TextScreen()
	{
	}

	public TextScreen(String s)
	{
	}
}
