/*
 * Turns Android touch events into press, drag and release calls on a TouchTarget, keeping up to
 * TouchTarget.MAX_POINTERS pointers by pointer id. Before each such call it invokes the stored
 * reflective method on the target with the pointer id. Coordinates are shifted by the AppContext
 * screen offset and scaled by TouchTarget.scaleX and scaleY. The per-pointer arrays filled in
 * onTouchEvent also feed draw, which paints a marker and a readout for pointer 0.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import android.view.MotionEvent;

import java.lang.reflect.Method;

class TouchTracker implements RecordStore {
  /**
   * Invoked on target with one Integer argument, the pointer id, just before each pointer
   * callback.
   */
  Method method;
  /**
   * Last position per pointer id in scaled coordinates, -1 until touched; allocated on the first
   * event, so draw does nothing before then.
   */
  private float[] touchX;
  private float[] touchY;
  /**
   * Per pointer id: 0 pressed, 1 released (the initial value), 2 dragged.
   */
  private int[] touchState;
  final TouchTarget target;

  public TouchTracker(TouchTarget target, Method method) {
    this.target = target;
    this.method = method;
  }

  /**
   * Any exception from the reflective call is swallowed, so the pointer callback that follows
   * still runs.
   */
  public void invokeTargetMethod(int touchIndex) {
    try {
      method.invoke(target, new Integer(touchIndex));
    } catch (Exception e) {
    }
  }

  /**
   * Draws a debug marker for the first pointer and its coordinates.
   * Blue while pressed (state 0), red once released (state 1), green while dragged (state 2).
   */
  @Override
  public void draw(Action g) {
    if (this.touchX != null) {
      switch (touchState[0]) {
        case 0:
          g.setColor(255);
          break;
        case 1:
          g.setColor(16711680);
          break;
        case 2:
          g.setColor(65280);
          break;
      }
      int oldClipX = g.getClipX();
      int oldClipY = g.getClipY();
      int oldClipWidth = g.getClipWidth();
      int oldClipHeight = g.getClipHeight();
      // A 22x22 clip around the 20-pixel circle: a pointer at (50, 40) clips from (39, 29) to (61,
      // 51) while the circle spans (40, 30) to (60, 50).
      g.setClip((int) this.touchX[0] - 11,
          (int) this.touchY[0] - 11,
          22, 22);
      g.fillArc((int) this.touchX[0] - 10,
          (int) this.touchY[0] - 10,
          20, 20, 0, 360);
      // A 2x2 black dot marks the exact touch point.
      g.setColor(0);
      g.fillRect((int) this.touchX[0] - 1,
          (int) this.touchY[0] - 1,
          2, 2);
      // Black stripes every 2 pixels, from y 0 to 28, form a panel behind the two readout lines at
      // y 1 and 15.
      g.setClip(0, 0,
          101, 31);
      for (int line = 0; line < 30; line += 2) {
        g.drawLine(0, line, 100, line);
      }
      g.setColor(16777215);
      g.drawString("TSX: " + this.touchX[0], 1, 1, 0);
      g.drawString("TSY: " + this.touchY[0], 1, 15, 0);
      // Restores the caller's clip so later drawing is not confined to the readout panel.
      g.setClip(oldClipX, oldClipY,
          oldClipWidth, oldClipHeight);
    }
  }

  /**
   * Tracks the pointers on the screen and forwards their events to the touch target.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Every slot starts released at (-1, -1), so the release loops skip pointers never touched.
    if (this.touchX == null) {
      this.touchX = new float[TouchTarget.MAX_POINTERS];
      this.touchY = new float[TouchTarget.MAX_POINTERS];
      this.touchState = new int[TouchTarget.MAX_POINTERS];
      for (int touchRegister = 0; touchRegister < TouchTarget.MAX_POINTERS; touchRegister++) {
        this.touchX[touchRegister] = -1;
        this.touchY[touchRegister] = -1;
        this.touchState[touchRegister] = 1;
      }
    }
    // The action index picks the pointer that changed within this event; the pointer id stays
    // stable across events and indexes the arrays.
    int action = event.getActionMasked();
    int index = event.getActionIndex();
    int pointer = event.getPointerId(index);
    int pointerCount = event.getPointerCount();
    int cropX = 0;
    int cropY = 0;
    // With offset (40, 0) and scaleX 0.5, a raw x of 240 becomes (240 - 40) * 0.5 = 100.
    if (AppContext.hasScreenOffset()) {
      cropX = AppContext.screenOffsetX;
      cropY = AppContext.screenOffsetY;
    }
    float x = (event.getX(index) - cropX) * TouchTarget.scaleX;
    float y = (event.getY(index) - cropY) * TouchTarget.scaleY;

    switch (action) {
      case MotionEvent.ACTION_DOWN:
        // Ids at or above MAX_POINTERS are ignored so the arrays are never indexed past their end.
        if (pointer < TouchTarget.MAX_POINTERS) {
          invokeTargetMethod(pointer);
          target.pointerPressed((int) x, (int) y);
          this.touchX[pointer] = x;
          this.touchY[pointer] = y;
          this.touchState[pointer] = 0;
        }
        // Any other pointers already in the event are reported as pressed too.
        if (pointerCount > 1) {
          for (int other = 0; other < pointerCount; other++) {
            if (other == index) {
              continue;
            }
            int otherPointer = event.getPointerId(other);
            if (otherPointer >= TouchTarget.MAX_POINTERS) {
              continue;
            }
            float otherX = (event.getX(other) - cropX) * TouchTarget.scaleX;
            float otherY = (event.getY(other) - cropY) * TouchTarget.scaleY;
            invokeTargetMethod(otherPointer);
            target.pointerPressed((int) otherX, (int) otherY);
            this.touchX[otherPointer] = otherX;
            this.touchY[otherPointer] = otherY;
            this.touchState[otherPointer] = 0;
          }
        }
        break;
      // The release uses the last stored position, not this event's coordinates.
      case MotionEvent.ACTION_UP:
        if (pointer < TouchTarget.MAX_POINTERS) {
          invokeTargetMethod(pointer);
          target.pointerReleased((int) this.touchX[pointer], (int) this.touchY[pointer]);
          this.touchState[pointer] = 1;
        }
        // With several pointers present, every other tracked pointer not yet released is released
        // too, looping over ids rather than event indices.
        if (pointerCount > 1) {
          for (int other = 0; other < TouchTarget.MAX_POINTERS; other++) {
            if (other == pointer) {
              continue;
            }
            if (this.touchState[other] != 1) {
              invokeTargetMethod(other);
              target.pointerReleased((int) this.touchX[other], (int) this.touchY[other]);
              this.touchState[other] = 1;
            }
          }
        }
        break;
      // For MOVE the action index is 0, so the first pointer is handled here and the loop covers
      // the rest.
      case MotionEvent.ACTION_MOVE:
        if (pointer < TouchTarget.MAX_POINTERS) {
          invokeTargetMethod(pointer);
          target.pointerDragged((int) x, (int) y);
          this.touchX[pointer] = x;
          this.touchY[pointer] = y;
          this.touchState[pointer] = 2;
        }
        if (pointerCount > 1) {
          for (int other = 0; other < pointerCount; other++) {
            if (other == index) {
              continue;
            }
            int otherPointer = event.getPointerId(other);
            if (otherPointer >= TouchTarget.MAX_POINTERS) {
              continue;
            }
            float otherX = (event.getX(other) - cropX) * TouchTarget.scaleX;
            float otherY = (event.getY(other) - cropY) * TouchTarget.scaleY;
            invokeTargetMethod(otherPointer);
            target.pointerDragged((int) otherX, (int) otherY);
            this.touchX[otherPointer] = otherX;
            this.touchY[otherPointer] = otherY;
            this.touchState[otherPointer] = 2;
          }
        }
        break;
      // The new finger is reported as pressed, and every other pointer in the event as dragged to
      // its current position.
      case MotionEvent.ACTION_POINTER_DOWN:
        if (pointer < TouchTarget.MAX_POINTERS) {
          invokeTargetMethod(pointer);
          target.pointerPressed((int) x, (int) y);
          this.touchX[pointer] = x;
          this.touchY[pointer] = y;
          this.touchState[pointer] = 0;
        }
        for (int other = 0; other < pointerCount; other++) {
          if (other == index) {
            continue;
          }
          int otherPointer = event.getPointerId(other);
          if (otherPointer >= TouchTarget.MAX_POINTERS) {
            continue;
          }
          float otherX = (event.getX(other) - cropX) * TouchTarget.scaleX;
          float otherY = (event.getY(other) - cropY) * TouchTarget.scaleY;
          invokeTargetMethod(otherPointer);
          target.pointerDragged((int) otherX, (int) otherY);
          this.touchX[otherPointer] = otherX;
          this.touchY[otherPointer] = otherY;
          this.touchState[otherPointer] = 2;
        }
        break;
      // The lifted finger is released at its last stored position, and the remaining pointers are
      // reported as dragged.
      case MotionEvent.ACTION_POINTER_UP:
        if (pointer < TouchTarget.MAX_POINTERS) {
          invokeTargetMethod(pointer);
          target.pointerReleased((int) this.touchX[pointer], (int) this.touchY[pointer]);
          this.touchState[pointer] = 1;
        }
        for (int other = 0; other < pointerCount; other++) {
          if (other == index) {
            continue;
          }
          int otherPointer = event.getPointerId(other);
          if (otherPointer >= TouchTarget.MAX_POINTERS) {
            continue;
          }
          float otherX = (event.getX(other) - cropX) * TouchTarget.scaleX;
          float otherY = (event.getY(other) - cropY) * TouchTarget.scaleY;
          invokeTargetMethod(otherPointer);
          target.pointerDragged((int) otherX, (int) otherY);
          this.touchX[otherPointer] = otherX;
          this.touchY[otherPointer] = otherY;
          this.touchState[otherPointer] = 2;
        }
        break;
      // The gesture was cancelled, so every pointer still down is released at its last position.
      case MotionEvent.ACTION_CANCEL:
        for (int other = 0; other < TouchTarget.MAX_POINTERS; other++) {
          if (this.touchState[other] != 1) {
            invokeTargetMethod(other);
            target.pointerReleased((int) this.touchX[other], (int) this.touchY[other]);
            this.touchState[other] = 1;
          }
        }
        break;
    }
    // Returns true for every event, including unhandled action types.
    return true;
  }
}
