/*
 * Maps each single-pointer touch event into game coordinates and forwards it to the view's
 * pointer-down, move or up method; a cancel is passed on as an up.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import android.view.MotionEvent;

/**
 * Touch handler for one pointer: the offset is subtracted, then the inverse scale applied, as in
 * MultiTouchHandler.
 */
class SingleTouchHandler implements PointerHandler {
    final GameView2 view;

    SingleTouchHandler(GameView2 view) {
        this.view = view;
    }

    @Override
    public void drawTouchDebug(Graphics g) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int ofsX = 0;
        int ofsY = 0;
        if (AppContext.usesOffset()) {
            ofsX = AppContext.offsetX;
            ofsY = AppContext.offsetY;
        }
        // The cast truncates toward zero, e.g. with offsetX 40 and inverseScaleX 0.5 a touch at x
        // 240 gives (240 - 40) * 0.5 = 100.
        int x = (int) ((event.getX() - ofsX) * GameView2.inverseScaleX);
        int y = (int) ((event.getY() - ofsY) * GameView2.inverseScaleY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.onPointerDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                view.onPointerMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture still ends through onPointerUp.
            case MotionEvent.ACTION_CANCEL:
                view.onPointerUp(x, y);
                break;
        }
        // Every event is consumed, even unhandled actions, so Android keeps delivering the rest of
        // the gesture.
        return true;
    }
}
