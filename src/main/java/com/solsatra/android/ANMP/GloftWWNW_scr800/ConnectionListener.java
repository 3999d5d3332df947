/*
 * Declares one callback that takes a Connection and a BaseView.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr800;

public interface ConnectionListener
{
    public void onConnected(Connection conn, BaseView view);
}
