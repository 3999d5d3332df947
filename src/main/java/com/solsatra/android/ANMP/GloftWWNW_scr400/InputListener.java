/*
 * Listener callback that receives an input event as a type code and two integer arguments.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr400;

public interface InputListener extends Listener {
   void onInputEvent(int type, int arg1, int arg2);
}
