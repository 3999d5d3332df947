/*
 * Translates Android multi-touch events into single-point down, move and up calls on a GameView2,
 * scaling raw coordinates into game space. Before each such call it passes the pointer id to a
 * reflected method on the same view, so the view can tell which pointer the next call is about.
 * Per-pointer arrays indexed by pointer id keep the last position and state (0 down, 1 released, 2
 * moving). Up events reuse these values and the debug overlay draws them.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import android.view.MotionEvent;

import java.lang.reflect.Method;

class LegacyPointerHandler
  implements PointerHandler
{
  /**
   * Invoked with the view as receiver and a boxed pointer id as its only argument.
   */
  Method callback;
  private float[] touchX;
  private float[] touchY;
  private int[] touchState;
  final GameView2 screenManager;

  public LegacyPointerHandler(GameView2 screenManager, Method callback)
  {
    this.screenManager = screenManager;
    this.callback = callback;
  }

  @Override // com.solsatra.android.ANMP.GloftWWNW_scr800.TouchHandler
  public void drawTouchDebug(Graphics graphics)
  {
    // The arrays stay null until the first touch event, so nothing is drawn before then, and only
    // pointer slot 0 is shown.
    if (touchX != null)
    {
      // marker colour follows the state of the first pointer
      switch (touchState[0])
      {
      case 0:
        graphics.setColor(255);
        break;
      case 1:
        graphics.setColor(16711680);
        break;
      case 2:
        graphics.setColor(65280);
      }
      // The current clip is saved here and restored at the end, so the overlay does not change
      // later drawing.
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      graphics.setClip((int)touchX[0] - 11, (int)touchY[0] - 11, 22, 22);
      graphics.drawArc((int)touchX[0] - 10, (int)touchY[0] - 10, 20, 20, 0, 360);
      graphics.setColor(0);
      graphics.fillRect((int)touchX[0] - 1, (int)touchY[0] - 1, 2, 2);
      // A 101x31 panel in the top-left corner is striped with 15 lines, one on every second row
      // from 0 to 28, behind the coordinate text.
      graphics.setClip(0, 0, 101, 31);
      for (int lineY = 0; lineY < 30; lineY += 2)
        graphics.drawLine(0, lineY, 100, lineY);
      graphics.setColor(16777215);
      graphics.drawString("TSX: " + touchX[0], 1, 1, 0);
      graphics.drawString("TSY: " + touchY[0], 1, 15, 0);
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
  }

  public void invokeCallback(int pointerId)
  {
    try
    {
      // Any failure of the reflected call is dropped, so event dispatch carries on.
      this.callback.invoke(this.screenManager, new Integer(pointerId));
    }
    catch (Exception e)
    {
    }
  }

  @Override // com.solsatra.android.ANMP.GloftWWNW_scr800.TouchHandler
  public boolean onTouchEvent(MotionEvent event)
  {
    // Lazy set-up sizes each array by GameView2.maxPointers and marks every slot released at
    // (-1,-1). Pointer ids are used as indexes, so they must stay below that count.
    if (this.touchX == null)
    {
      this.touchX = new float[GameView2.maxPointers];
      this.touchY = new float[GameView2.maxPointers];
      this.touchState = new int[GameView2.maxPointers];
      for (int i = 0; i < GameView2.maxPointers; i++)
      {
        this.touchX[i] = -1.0F;
        this.touchY[i] = -1.0F;
        this.touchState[i] = 1;
      }
    }
    int action = event.getAction();
    // Bits 8-15 hold the pointer index and the low byte holds the action code. For example, 0x0105
    // gives index 1 and code 5.
    int pointerIndex = (action & 0xFF00) >> 8;
    int pointerId = event.getPointerId(pointerIndex);
    int pointerCount = event.getPointerCount();
    // Raw coordinates are multiplied by the inverse scale, so a raw 300 with a scale of 0.5 gives
    // 150.
    float x = event.getX(pointerIndex) * GameView2.inverseScaleX;
    float y = event.getY(pointerIndex) * GameView2.inverseScaleY;
    float otherX;
    int n;
    int otherId;
    float otherY;
    // action codes: 0 down, 1 up, 2 move, 3 cancel (released as an up), 5 pointer down, 6 pointer up
    switch (action & 0xFF)
    {
    case 0:
      invokeCallback(pointerId);
      this.screenManager.onPointerDown((int)x, (int)y);
      this.touchX[pointerId] = x;
      this.touchY[pointerId] = y;
      this.touchState[pointerId] = 0;
      // Other pointers already present in the event are reported as downs too.
      if (pointerCount > 1)
        for (n = 0; n < pointerCount; n++)
        {
          if (n != pointerIndex)
          {
            otherId = event.getPointerId(n);
            otherX = event.getX(n) * GameView2.inverseScaleX;
            otherY = event.getY(n) * GameView2.inverseScaleY;
            invokeCallback(otherId);
            this.screenManager.onPointerDown((int)otherX, (int)otherY);
            this.touchX[otherId] = otherX;
            this.touchY[otherId] = otherY;
            this.touchState[otherId] = 0;
          }
        }
      break;
    case 2:
      invokeCallback(pointerId);
      this.screenManager.onPointerMove((int)x, (int)y);
      this.touchX[pointerId] = x;
      this.touchY[pointerId] = y;
      this.touchState[pointerId] = 2;
      if (pointerCount > 1)
        for (n = 0; n < pointerCount; n++)
        {
          if (n != pointerIndex)
          {
            otherId = event.getPointerId(n);
            otherX = event.getX(n) * GameView2.inverseScaleX;
            otherY = event.getY(n) * GameView2.inverseScaleY;
            invokeCallback(otherId);
            this.screenManager.onPointerMove((int)otherX, (int)otherY);
            this.touchX[otherId] = otherX;
            this.touchY[otherId] = otherY;
            this.touchState[otherId] = 2;
          }
        }
      break;
    case 1:
    case 3:
      invokeCallback(pointerId);
      // Up reports the last stored position, not the event position, so it lands where the last
      // down or move was.
      this.screenManager.onPointerUp((int)this.touchX[pointerId], (int)this.touchY[pointerId]);
      this.touchState[pointerId] = 1;
      // With more than one pointer, each other slot not yet released gets its own up. The loop
      // scans all ids, so no tracked pointer stays held.
      if (pointerCount > 1)
        for (n = 0; n < GameView2.maxPointers; n++)
        {
          if ((n != pointerId) && (this.touchState[n] != 1))
          {
            invokeCallback(n);
            this.screenManager.onPointerUp((int)this.touchX[n], (int)this.touchY[n]);
            this.touchState[n] = 1;
          }
        }
      break;
    case 5:
      invokeCallback(pointerId);
      this.screenManager.onPointerDown((int)x, (int)y);
      this.touchX[pointerId] = x;
      this.touchY[pointerId] = y;
      this.touchState[pointerId] = 0;
      // A new pointer goes down, and each other pointer in the event is reported as a move to
      // refresh its position.
      for (n = 0; n < pointerCount; n++)
        if (n != pointerIndex)
        {
          otherId = event.getPointerId(n);
          otherX = event.getX(n) * GameView2.inverseScaleX;
          otherY = event.getY(n) * GameView2.inverseScaleY;
          invokeCallback(otherId);
          this.screenManager.onPointerMove((int)otherX, (int)otherY);
          this.touchX[otherId] = otherX;
          this.touchY[otherId] = otherY;
          this.touchState[otherId] = 2;
        }
      break;
    case 6:
      invokeCallback(pointerId);
      this.screenManager.onPointerUp((int)this.touchX[pointerId], (int)this.touchY[pointerId]);
      this.touchState[pointerId] = 1;
      // The lifted pointer is still counted in the event, so skipping its index leaves only the
      // pointers that stay down.
      for (n = 0; n < pointerCount; n++)
        if (n != pointerIndex)
        {
          otherId = event.getPointerId(n);
          otherX = event.getX(n) * GameView2.inverseScaleX;
          otherY = event.getY(n) * GameView2.inverseScaleY;
          invokeCallback(otherId);
          this.screenManager.onPointerMove((int)otherX, (int)otherY);
          this.touchX[otherId] = otherX;
          this.touchY[otherId] = otherY;
          this.touchState[otherId] = 2;
        }
      break;
    }
    return true;
  }
}
