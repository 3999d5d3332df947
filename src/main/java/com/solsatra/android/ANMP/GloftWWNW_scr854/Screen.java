/*
 * Abstract base that creates its ScreenView during construction and gives subclasses empty hooks
 * to override for drawing, keys, touch, focus and size changes; postRunnable queues work through
 * that view.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr854;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public abstract class Screen
{
    protected ScreenView view;
    public ArrayList items;
    public RecordListener listener;

    public Screen()
    {
        items = new ArrayList();
        // Called from the constructor, so an override runs before the subclass's own fields are
        // initialised.
        createView();
    }

    public View createView()
    {
        view = new ScreenView(ScreenContext.getContext(), this);
        return view;
    }

    public void onSizeChanged(int i, int j)
    {
    }

    public void postRunnable(Runnable runnable)
    {
        // View.post runs the runnable later on the UI thread.
        view.post(runnable);
    }

    public boolean handleKey(KeyEvent keyevent)
    {
        return false;
    }

    public ScreenView getView()
    {
        return view;
    }

    protected void onDraw(Canvas canvas)
    {
    }

    public boolean onTouchEvent(MotionEvent motionevent)
    {
        return false;
    }

    public void onWindowFocusChanged(boolean flag)
    {
    }

}
