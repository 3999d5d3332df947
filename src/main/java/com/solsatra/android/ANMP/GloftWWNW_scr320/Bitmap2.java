/*
 * Callback interface whose single method receives a Connection together with the BaseView it
 * belongs to.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr320;

public interface Bitmap2
{

    public abstract void onConnection( Connection connection, BaseView view );
}
