/*
 * Turns MotionEvents into per-pointer down, move and up callbacks on GameView2, selecting each
 * pointer through the reflected setter before its callback. Coordinates have the AppContext
 * offsets subtracted, when they are used, and are multiplied by the view's inverse scale. Pointer
 * ids at or above maxPointers are skipped, which keeps array indexes in range. The last position
 * and state of each id are kept for up events and the debug drawing.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import android.view.MotionEvent;

import java.lang.reflect.Method;

class MultiTouchHandler implements PointerHandler {
    final GameView2 view;
    Method pointerMethod;
    /**
     * Indexed by pointer id; the state is 0 after down, 1 after up and 2 after move, starting at
     * -1, -1 and 1.
     */
    private float[] touchX;
    private float[] touchY;
    private int[] touchState;

    public MultiTouchHandler(GameView2 view, Method pointerMethod) {
        this.view = view;
        this.pointerMethod = pointerMethod;
    }

    /**
     * A failed invoke is ignored and the callback that follows still runs.
     */
    public void setCurrentPointer(int pointer) {
        try {
            this.pointerMethod.invoke(this.view, new Object[]{new Integer(pointer)});
        } catch (Exception e) {
            ;
        }

    }

    @Override
    public void drawTouchDebug(Graphics g) {
        if (this.touchX != null) {
            switch (this.touchState[0]) {
                case 0:
                    g.setColor(255);
                    break;
                case 1:
                    g.setColor(16711680);
                    break;
                case 2:
                    g.setColor(65280);
            }

            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            int markerX = (int) this.touchX[0] - 11;
            int markerY = (int) this.touchY[0] - 11;
            g.setClip(markerX, markerY, 22, 22);
            g.drawArc((int) this.touchX[0] - 10, (int) this.touchY[0] - 10, 20, 20, 0, 360);
            g.setColor(0);
            g.fillRect((int) this.touchX[0] - 1, (int) this.touchY[0] - 1, 2, 2);
            g.setClip(0, 0, 101, 31);

            // A horizontal line every 2 pixels shades the label background before the text is
            // drawn.
            for (int line = 0; line < 30; line += 2) {
                g.drawLine(0, line, 100, line);
            }

            g.setColor(16777215);
            g.drawString("TSX: " + this.touchX[0], 1, 1, 0);
            g.drawString("TSY: " + this.touchY[0], 1, 15, 0);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // maxPointers is read only here, so a later change does not resize the arrays.
        if (this.touchX == null) {
            this.touchX = new float[GameView2.maxPointers];
            this.touchY = new float[GameView2.maxPointers];
            this.touchState = new int[GameView2.maxPointers];

            for (int i = 0; i < GameView2.maxPointers; ++i) {
                this.touchX[i] = -1.0F;
                this.touchY[i] = -1.0F;
                this.touchState[i] = 1;
            }
        }

        // The masked action codes match MotionEvent: 0 ACTION_DOWN, 1 ACTION_UP, 2 ACTION_MOVE, 3
        // ACTION_CANCEL, 5 ACTION_POINTER_DOWN, 6 ACTION_POINTER_UP.
        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        int pointerId = event.getPointerId(actionIndex);
        int pointerCount = event.getPointerCount();
        int ofsX = 0;
        int ofsY = 0;
        if( AppContext.usesOffset() )
        {
            ofsX = AppContext.offsetX;
            ofsY = AppContext.offsetY;
        }

        // For example, with offsetX 40 and inverseScaleX 0.5, a raw x of 240 maps to (240 - 40) *
        // 0.5 = 100.
        float x = ((float) (event.getX(actionIndex) - ofsX)) * GameView2.inverseScaleX;
        float y = ((float) (event.getY(actionIndex) - ofsY)) * GameView2.inverseScaleY;
        int index;
        switch (action) {
            // After the primary pointer, every other pointer in the event with an id in range is
            // also reported as down at its own position.
            case 0:
                if (pointerId < GameView2.maxPointers) {
                    this.setCurrentPointer(pointerId);
                    this.view.onPointerDown((int) x, (int) y);
                    this.touchX[pointerId] = x;
                    this.touchY[pointerId] = y;
                    this.touchState[pointerId] = 0;
                }

                if (pointerCount > 1) {
                    for (index = 0; index < pointerCount; ++index) {
                        if (index != actionIndex && event.getPointerId(index) < GameView2.maxPointers) {
                            int otherId = event.getPointerId(index);
                            float otherX = ((float) (event.getX(index) - ofsX)) * GameView2.inverseScaleX;
                            float otherY = ((float) (event.getY(index) - ofsY)) * GameView2.inverseScaleY;
                            this.setCurrentPointer(otherId);
                            this.view.onPointerDown((int) otherX, (int) otherY);
                            this.touchX[otherId] = otherX;
                            this.touchY[otherId] = otherY;
                            this.touchState[otherId] = 0;
                        }
                    }
                }
                break;
            // A cancelled gesture releases its pointers as an up does.
            case 3:
            case 1:
                // The up callback uses the last stored position, not the event's coordinates.
                if (pointerId < GameView2.maxPointers) {
                    this.setCurrentPointer(pointerId);
                    this.view.onPointerUp((int) this.touchX[pointerId], (int) this.touchY[pointerId]);
                    this.touchState[pointerId] = 1;
                }

                // When more pointers are present, the loop goes by id over all maxPointers slots
                // and releases each one not already up, so no pointer stays down after the gesture
                // ends.
                if (pointerCount > 1) {
                    for (index = 0; index < GameView2.maxPointers; ++index) {
                        if (index != pointerId && this.touchState[index] != 1) {
                            this.setCurrentPointer(index);
                            this.view.onPointerUp((int) this.touchX[index], (int) this.touchY[index]);
                            this.touchState[index] = 1;
                        }
                    }
                }
                break;
            // Every other in-range pointer in the event is also reported as moved; x and y are
            // reused for each one.
            case 2:
                if (pointerId < GameView2.maxPointers) {
                    this.setCurrentPointer(pointerId);
                    this.view.onPointerMove((int) x, (int) y);
                    this.touchX[pointerId] = x;
                    this.touchY[pointerId] = y;
                    this.touchState[pointerId] = 2;
                }

                if (pointerCount > 1) {
                    for (index = 0; index < pointerCount; ++index) {
                        if (index != actionIndex && event.getPointerId(index) < GameView2.maxPointers) {
                            int otherId = event.getPointerId(index);
                            x = ((float) (event.getX(index) - ofsX)) * GameView2.inverseScaleX;
                            y = ((float) (event.getY(index) - ofsY)) * GameView2.inverseScaleY;
                            this.setCurrentPointer(otherId);
                            this.view.onPointerMove((int) x, (int) y);
                            this.touchX[otherId] = x;
                            this.touchY[otherId] = y;
                            this.touchState[otherId] = 2;
                        }
                    }
                }
                break;
            // A new pointer is reported as down, and each other in-range pointer as a move to its
            // current position.
            case 5:
                if (pointerId < GameView2.maxPointers) {
                    this.setCurrentPointer(pointerId);
                    this.view.onPointerDown((int) x, (int) y);
                    this.touchX[pointerId] = x;
                    this.touchY[pointerId] = y;
                    this.touchState[pointerId] = 0;
                }

                for (index = 0; index < pointerCount; ++index) {
                    if (index != actionIndex && event.getPointerId(index) < GameView2.maxPointers) {
                        int otherId = event.getPointerId(index);
                        float otherX = ((float) (event.getX(index) - ofsX)) * GameView2.inverseScaleX;
                        float otherY = ((float) (event.getY(index) - ofsY)) * GameView2.inverseScaleY;
                        this.setCurrentPointer(otherId);
                        this.view.onPointerMove((int) otherX, (int) otherY);
                        this.touchX[otherId] = otherX;
                        this.touchY[otherId] = otherY;
                        this.touchState[otherId] = 2;
                    }
                }
                break;
            // The lifted pointer is released at its stored position, and each remaining in-range
            // pointer is reported as a move.
            case 6:
                if (pointerId < GameView2.maxPointers) {
                    this.setCurrentPointer(pointerId);
                    this.view.onPointerUp((int) this.touchX[pointerId], (int) this.touchY[pointerId]);
                    this.touchState[pointerId] = 1;
                }

                for (index = 0; index < pointerCount; ++index) {
                    if (index != actionIndex && event.getPointerId(index) < GameView2.maxPointers) {
                        int otherId = event.getPointerId(index);
                        float otherX = ((float) (event.getX(index) - ofsX)) * GameView2.inverseScaleX;
                        float otherY = ((float) (event.getY(index) - ofsY)) * GameView2.inverseScaleY;
                        this.setCurrentPointer(otherId);
                        this.view.onPointerMove((int) otherX, (int) otherY);
                        this.touchX[otherId] = otherX;
                        this.touchY[otherId] = otherY;
                        this.touchState[otherId] = 2;
                    }
                }
        }

        // Every event is consumed, including actions the switch does not handle.
        return true;
    }
}
