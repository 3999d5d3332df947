/*
 * Keeps app-wide static state: the Android Context, the design size, the screen size, the
 * centering offsets and the asset folder prefix. setContext must be called first, because
 * setViewSize and getResourceAsStream both reach the system through getContext(). setViewSize
 * reads the default display, centers the design area in it and sets the flag that usesOffset
 * reports.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import android.content.Context;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.InputStream;

public class AppContext 
{
	private static Context mContext = null;
	private static int orientation = -1;
	private static boolean offsetApplied = false;
	
	/**
	 * These stay 0 until setViewSize finds the screen larger than the design. A later call that
	 * finds it not larger leaves the old values in place.
	 */
	public static int offsetX = 0;
	public static int offsetY = 0;

	public static int orientationMode = -1;
	public static String resourcePath = "";
	
	public static int baseWidth = 800;
	public static int baseHeight = 480;
	
	public static int viewWidth = -1;
	public static int viewHeight = -1;
	
	// Centers the design area on the display and records the screen size
	public static void setViewSize(int argument1, int argument2)
	{
		baseWidth = argument1;
		baseHeight = argument2;
		
		int screenWidth = 0;
		int screenHeight = 0;

		{			
			Display d = (Display) ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Only ROTATION_0 and ROTATION_90 are handled. For any other rotation the sizes stay
			// 0, no offset changes, and viewWidth and viewHeight become 0.
			orientation = d.getOrientation();
			
			if (orientation == Surface.ROTATION_0)
			{
				screenWidth = d.getWidth();
				screenHeight =  d.getHeight();
				if(screenWidth > baseWidth)
				{
					// Half the spare width: an 854-pixel screen with an 800 design gives (854 -
					// 800) >> 1 = 27.
					offsetX = (screenWidth - baseWidth) >> 1;
					offsetApplied = true;
				}
				if(screenHeight > baseHeight)
				{
					offsetY = (screenHeight - baseHeight) >> 1;
					offsetApplied = true;
				}
			}
			else if (orientation == Surface.ROTATION_90)
			{
				screenWidth = d.getWidth();
				screenHeight =  d.getHeight();
				// Turned a quarter turn, the design height is matched against the screen width and
				// the design width against the screen height.
				if(screenWidth > baseHeight)
				{
					offsetX = (screenWidth - baseHeight) >> 1;
					offsetApplied = true;
				}
				if(screenHeight > baseWidth)
				{
					offsetY = (screenHeight - baseWidth) >> 1;
					offsetApplied = true;
				}
			}
		}
		
		AppContext.viewWidth = screenWidth;
		AppContext.viewHeight = screenHeight;
	}

	public static Context getContext() 
	{
		return mContext;
	}

	public static void setContext(Context context)
	{
		mContext = context;
	}
	
	public static boolean usesOffset()
	{
		return offsetApplied;
	}

	/**
	 * Opens a packaged resource: "/1" is the asset 1 in the folder resourcePath names, so with
	 * resourcePath "/scr800" it is scr800/1. Returns null when there is no such asset.
	 */
	public static InputStream getResourceAsStream(String name)
	{
		try
		{
			// A missing leading slash is added and then cut off, because asset paths are relative.
			// With an empty resourcePath, "a" and "/a" both open asset a.
			return getContext().getAssets().open((resourcePath + (name.startsWith("/") ? name : "/" + name)).substring(1));
		}
		catch (Exception e)
		{
			// Any failure, a null context included, also yields null.
			return null;
		}
	}
}
