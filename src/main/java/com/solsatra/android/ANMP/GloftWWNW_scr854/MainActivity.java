/*
 * Activity that builds the game once into a static field and resumes it on each startGame call.
 * The first build runs Init and registers the game as the screen of the shared ScreenManager; when
 * GLLibConfig.useCallSerially is set, it also passes the game to runOnScreen. pauseGame assumes
 * startGame has already created the game.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr854;

import unnamed.GLLib;
import unnamed.GLLibConfig;
import unnamed.cGame;

public class MainActivity extends GameActivity
{
	private boolean started;
    /**
     * Because this is static, a later activity object reuses the existing game instead of building
     * another.
     */
    public static cGame game = null;

    public static MainActivity instance = null;

    public MainActivity()
    {
    }

    private void storeInstance()
    {
        instance = this;
    }

    @Override
    public void startGame()
    {
        if(!started)
        {
            started = true;
            storeInstance();
        }
        if(game == null)
        {
            game = new cGame((MainActivity)instance, null);
            game.Init();
            GLLib.s_display = ScreenManager.getInstance((GameActivity)instance);
            ((ScreenManager)GLLib.s_display).setScreen((Screen)game);
            if(GLLibConfig.useCallSerially)
                ((ScreenManager)GLLib.s_display).runOnScreen((Runnable)game);
        }
        game.Resume();
    }

    @Override
    protected void pauseGame()
    {
        game.Pause();
    }
}
