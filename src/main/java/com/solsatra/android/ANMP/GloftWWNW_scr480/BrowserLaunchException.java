/*
 * A checked IOException subtype that can be made with or without a String.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import java.io.IOException;

public class BrowserLaunchException extends IOException
{

	public BrowserLaunchException(java.lang.String s)
	{}
	
	public BrowserLaunchException()
	{}
}
