/*
 * Base for game screens. Each instance creates its own ScreenView at construction and hands size
 * queries, posting and invalidation to it. It also keeps a list of MenuEntry objects and a
 * MenuListener, which the activity uses to build and dispatch the options menu. Input, draw and
 * resize hooks do nothing by default, and those that return a result return false.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public abstract class BaseScreen
{
	protected ScreenView	gameView;
	public ArrayList	menuItems	= new ArrayList();
	public MenuListener	menuListener;

	/**
	 * createView runs from this constructor, so gameView is set before a subclass constructor body
	 * runs. An overriding createView would see subclass fields still at their defaults.
	 */
	public BaseScreen()
	{
		createView();
	}

	public void setMenuListener(MenuListener menuListener)
	{
		this.menuListener = menuListener;
	}

	public void addMenuItem(MenuEntry menuItem)
	{
		menuItems.add(menuItem);
	}

	public void removeMenuItem(MenuEntry menuItem)
	{
		menuItems.remove(menuItem);
	}

	public void postRunnable(Runnable r)
	{
		gameView.post(r);
	}

	public void postInvalidate()
	{
		gameView.postInvalidate();
	}

	public boolean handleKeyEvent(KeyEvent event)
	{
		return false;
	}

	public int getHeight()
	{
		return gameView.getHeight();
	}

	public int getWidth()
	{
		return gameView.getWidth();
	}

	protected void onSizeChanged(int width, int height)
	{

	}

	public void onScreenResized(int newWidth, int newHeight)
	{

	}

	protected void onDraw(Canvas canvas)
	{

	}

	public View createView()
	{
		gameView = new ScreenView(AppContext.getContext(), this);

		return gameView;
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		return false;
	}

	public void onWindowFocusChanged(boolean hasWindowFocus)
	{

	}

	public ScreenView getView()
	{
		return gameView;
	}

}
