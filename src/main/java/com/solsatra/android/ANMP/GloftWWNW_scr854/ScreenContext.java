package com.solsatra.android.ANMP.GloftWWNW_scr854;

import android.content.Context;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class ScreenContext 
{
	private static Context mContext = null;
	private static int orientation = -1;
	private static boolean offsetApplied = false;
	
	public static int offsetX = 0;
	public static int offsetY = 0;

	public static int cachedState = -1;
	public static String tag = "";
	
	public static int designWidth = 800;
	public static int designHeight = 480;
	
	public static int screenWidth = -1;
	public static int screenHeight = -1;
	
	// Centers the design area on the display and records the screen size
	public static void setDesignSize(int argument1, int argument2)
	{
		designWidth = argument1;
		designHeight = argument2;
		
		// These locals shadow the static fields, which are assigned only at the end.
		int screenWidth = 0;
		int screenHeight = 0;

		{			
			Display d = (Display) ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			orientation = d.getOrientation();
			
			if (orientation == Surface.ROTATION_0)
			{
				screenWidth = d.getWidth();
				screenHeight =  d.getHeight();
				if(screenWidth > designWidth)
				{
					offsetX = (screenWidth - designWidth) >> 1;
					offsetApplied = true;
				}
				if(screenHeight > designHeight)
				{
					offsetY = (screenHeight - designHeight) >> 1;
					offsetApplied = true;
				}
			}
			else if (orientation == Surface.ROTATION_90)
			{
				screenWidth = d.getWidth();
				screenHeight =  d.getHeight();
				if(screenWidth > designHeight)
				{
					offsetX = (screenWidth - designHeight) >> 1;
					offsetApplied = true;
				}
				if(screenHeight > designWidth)
				{
					offsetY = (screenHeight - designWidth) >> 1;
					offsetApplied = true;
				}
			}
		}
		
		ScreenContext.screenWidth = screenWidth;
		ScreenContext.screenHeight = screenHeight;
	}

	/**
	 * Returns null until setContext has been called.
	 */
	public static Context getContext() 
	{
		return mContext;
	}

	public static void setContext(Context context)
	{
		mContext = context;
	}
	
	public static boolean isOffsetApplied()
	{
		return offsetApplied;
	}
}
