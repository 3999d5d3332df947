/*
 * Base class for a game screen that owns a GameView, built in the constructor through createView
 * with the screen passed to it. Subclasses override the drawing, touch, key, resize and focus
 * hooks, which by default do nothing or return false, meaning the event was not handled. Size
 * queries, posting and redraw requests go to that view, and the listeners list holds the TextEntry
 * layers added or removed through addLayer and removeLayer.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public abstract class AbstractScreen 
{
	protected GameView view;
	public ScreenListener screenListener;
	public ArrayList listeners = new ArrayList();	
			
	/**
	 * The view exists as soon as this constructor returns, so getView, getWidth and postRunnable
	 * can be used from a subclass constructor body.
	 */
	public AbstractScreen()
	{		
		createView();
	}
	
	public void setScreenListener(ScreenListener screenListener)
	{
		this.screenListener = screenListener;
	}
	
    public void addLayer(TextEntry layer)
    {    	
    	listeners.add(layer);
    }
    
    public boolean handleKey(KeyEvent keyEvent)
    {
    	return false;
    }
    
    protected void onResize(int w, int h)
    {

    }

    public void onViewResized(int width, int height)
    {
    }
    
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	
    }
	
	public void removeLayer(TextEntry layer)
    {
    	listeners.remove(layer);
    }
	
	public void postRunnable(Runnable r)
	{
		view.post(r);
	}
	
	public void postInvalidate()
	{
		view.postInvalidate();
	}
	
	public int getHeight()
	{
		// Android reports 0 here until the view has been laid out.
		return view.getHeight();
	}
	
	public int getWidth()
	{
		return view.getWidth();
	}
	
	public View createView()
	{
		view = new GameView(AppContext.getContext(), this);
		return view;
	}
	
	public GameView getView()
	{
		return view;
	}
	
	protected void onDraw(Canvas canvas)
	{
		
	}    
    
    public boolean onTouchEvent(MotionEvent event)
    {
    	return false;
    }
}
