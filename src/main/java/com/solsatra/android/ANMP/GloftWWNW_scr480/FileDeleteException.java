package com.solsatra.android.ANMP.GloftWWNW_scr480;

public class FileDeleteException extends Exception 
{
	public FileDeleteException()
	{
		super();
	}
	
	/**
	 * The description is not passed to super, so getMessage() returns null.
	 */
	public FileDeleteException(String descr)
	{
	}	
}
