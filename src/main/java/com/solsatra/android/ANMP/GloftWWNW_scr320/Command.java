/*
 * Turns Android key events into keyPressed and keyReleased calls on the canvas. The menu and back
 * keys are always consumed and remapped. Other keys pass through with their own key code only when
 * BaseCanvas.forwardKeys is set, and are never reported as handled.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr320;

import android.view.KeyEvent;

class Command implements KeyHandler
{

    final BaseCanvas canvas;

    Command( BaseCanvas c )
    {
	canvas = c;
    }

    @Override
    public boolean onKeyEvent( KeyEvent e )
    {
	boolean bReturn = false;
	int keyCode = e.getKeyCode();
	switch ( keyCode )
	{
	    // Key code 82 is KEYCODE_MENU and is forwarded as -8. Action 0 is ACTION_DOWN and action 1
	    // is ACTION_UP; any other action forwards nothing, but the key is still consumed.
	    case 82: { // 0x52
		int action = e.getAction();
		if ( action == 0 )
		{
		    // Tracking the down event lets Android follow this press, for example to detect a long
		    // press.
		    e.startTracking();
		    canvas.keyPressed( -8 );
		}
		else
		    if ( action == 1 )
		    {
			canvas.keyReleased( -8 );
		    }
		bReturn = true;
		break;
	    }
	    case 4: // '\004'
	    {
		int action = e.getAction();
		if ( action == 0 )
		{
		    canvas.keyPressed( BaseCanvas.backKey );
		}
		else
		    if ( action == 1 )
		    {
			canvas.keyReleased( BaseCanvas.backKey );
		    }
		bReturn = true;
		break;
	    }
	    default:
		// Returning false here leaves Android's default handling in place, even after the key was
		// forwarded.
		if ( BaseCanvas.forwardKeys )
		{
		    int action = e.getAction();
		    if ( action == 0 )
		    {
			canvas.keyPressed( keyCode );
		    }
		    else
			if ( action == 1 )
			{
			    canvas.keyReleased( keyCode );
			}
		}
		break;
	}
	return bReturn;
    }
}
