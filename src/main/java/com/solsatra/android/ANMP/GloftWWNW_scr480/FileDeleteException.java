/*
 * Checked exception that SaveStore raises when a save file cannot be deleted.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

public class FileDeleteException extends Exception 
{
	public FileDeleteException()
	{
		super();
	}
	
	public FileDeleteException(String descr)
	{
		super(descr);
	}	
}
