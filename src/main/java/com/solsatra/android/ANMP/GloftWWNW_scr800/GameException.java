/*
 * A checked exception that carries an optional message; the no-argument constructor leaves the
 * message null.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr800;

public class GameException extends Exception
{

	public GameException(String s)
	{
		super(s);
	}
	
	public GameException()
	{}
}
