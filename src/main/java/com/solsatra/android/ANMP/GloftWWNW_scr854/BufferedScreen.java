/*
 * Base class for screens drawn through one static BackBuffer that every instance shares, sized
 * from the default display each time a screen is built. Static setters hold the scale, filtering,
 * orientation and auto-resize settings, so they need calling before the first screen is made, as
 * Start's constructor does. The buffer is rebuilt only when the display size differs from it. If
 * no size can be read and no buffer exists yet, back-buffering is switched off.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr854;

import android.content.Context;
import android.graphics.Paint;

import java.lang.reflect.Method;

public abstract class BufferedScreen extends Screen {
 
	public static boolean initialized = false;
	private static BackBuffer backBuffer;
	  
	private boolean dirty = false;
	  
	private Method resizeMethod = null;

	public static int bufferType = 1; 

	public static boolean useBackBuffer = true;
	
	public static boolean fullscreen = false;
	
    private static float scaleX = 1.0f;
	  
    private static float scaleY = 1.0f;
	  
    /**
     * Always 1 / scale; change the scale only through setScale so these stay in step.
     */
    private static float invScaleX = 1 / scaleX;
	  
    private static float invScaleY = 1 / scaleY;
	  
    private static boolean scaleSet = false;
	  
	private static Paint filterPaint = null;
	
	private static int orientation = -7;
	
	private static boolean autoResize = true;

	private int screenWidth = -1;

	private int screenHeight = -1;
	
	boolean ready = false;
	
	
	public static void setOrientation(int orientation)
	{
	    BufferedScreen.orientation = orientation;
    }

    public static void setFilterBitmap(boolean filter)
    {
    	
    	if(filter)
    	{   
    		if(filterPaint == null)
    		{
	    		filterPaint = new Paint();
	    		filterPaint.setFilterBitmap(true);
    		}
    	}
    	else
    	{
    		// false drops the Paint; true reuses an existing one rather than making another.
    		filterPaint = null;
    	}
    }
    
    public static void setAutoResize(boolean resize)
    {
    	autoResize = resize;
    }
    
    public BufferedScreen() 
	{
		  
		// Runs after Screen's constructor has built the view and after this class's field
		// initialisers, so screenWidth and screenHeight start at -1 here.
		initScreenSize();
		  
	}

	protected void onLayout() {
	}
	
	private void initScreenSize() {
		android.content.Context context = ScreenContext.getContext();
		if (context != null) {
			android.view.WindowManager windowManager = (android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (windowManager != null) {
				android.view.Display display = windowManager.getDefaultDisplay();
				if (display != null) {
						
					screenWidth = display.getWidth();
				    screenHeight = display.getHeight();
				    	
				    String message = "orientation: "+display.getOrientation();
				        
				} else {
					String message = "Can't detect screen size. display is null!!! Using default: "+screenWidth+"x"+screenHeight;
				}
			} else {
				String message = "Can't detect screen size. windowManager is null!!! Using default: "+screenWidth+"x"+screenHeight;
			}
		} else {
			String message = "Can't detect screen size. context is null!!! Using default: "+screenWidth+"x"+screenHeight;
		}
		
		if(useBackBuffer && (backBuffer == null || screenWidth != backBuffer.getWidth() || screenHeight != backBuffer.getHeight()))  {
			if (screenWidth >0 && screenHeight>0) {
				String message = "Creating buffer "+screenWidth+", "+screenHeight;
				if(backBuffer != null) {
					// The old bitmap is recycled before the new buffer is allocated, which frees
					// its pixel memory first.
					backBuffer.bitmap.recycle();
					backBuffer.bitmap = null;
					backBuffer = null;
				}
				// 0: portrait-shaped buffer, 1: landscape-shaped buffer, otherwise the display's own size
				if (ScreenContext.cachedState == 0) {
					// Example: an 854 by 480 display gives a 480 by 854 buffer here and an 854 by
					// 480 buffer in state 1.
					backBuffer = BackBuffer.createBuffer(screenWidth<screenHeight?screenWidth: screenHeight, (screenWidth<screenHeight?screenHeight: screenWidth));
				} else if (ScreenContext.cachedState == 1) {
						backBuffer = BackBuffer.createBuffer(screenWidth<screenHeight?screenHeight: screenWidth, (screenWidth<screenHeight?screenWidth: screenHeight));
				} else  {
					backBuffer = BackBuffer.createBuffer(screenWidth, screenHeight);
				}
				if (ScreenContext.isOffsetApplied()) {
					TextRenderer.mode = 0;
					ScreenContext.setDesignSize(ScreenContext.designWidth, ScreenContext.designHeight);
				}
			} else if (backBuffer == null){
				String message = "Can not Creating buffer "+screenWidth+", "+screenHeight+" ==> Not USE_BACKBUFFER";
				useBackBuffer = false;
			}
		}
	}

	public static void setScale(float sx, float sy) {

		scaleX = sx;
		scaleY = sy;
		// A zero scale gives an infinite inverse rather than an exception, because this is float
		// division.
		invScaleX = 1 / scaleX;
		invScaleY = 1 / scaleY;
		scaleSet = true;
	}
	
	public boolean handleTouch(float x, float y){
		return false;
	}
}
