package com.solsatra.android.ANMP.GloftWWNW_scr800;

import java.io.IOException;

/**
 * Subclass of IOException, so any catch of IOException also catches it.
 */
public class DataIOException extends IOException
{

	public DataIOException(java.lang.String s)
	{}
	
	public DataIOException()
	{}
}
