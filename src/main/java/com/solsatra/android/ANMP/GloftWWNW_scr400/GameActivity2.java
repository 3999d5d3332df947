/*
 * Activity that creates one shared GameScreen on the first initGame and runs it on every call.
 * loadGame needs that screen to exist, and requestQuit sets the engine's gameState to -1.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr400;

public class GameActivity2
	extends GameActivity
{
	public static GameScreen gameCanvas = null;
	public static GameActivity2 instance = null;
	private boolean started;

	private void captureInstance()
	{
		instance = this;
	}

	@Override
	public void initGame()
	{
		if (!started)
		{
			started = true;

			captureInstance();
		}
		
		if (gameCanvas == null)
		{
			gameCanvas = new GameScreen(instance, GameManager.fromActivity(instance));
			gameCanvas.setup();
		}
		
		gameCanvas.run();
	}

	@Override
	protected void loadGame()
	{
		gameCanvas.load();
	}

	public void requestQuit(boolean flag)
	{
		started = false;
		
		if (gameCanvas != null)
		{
			GameEngine.log("GLLib.quit");
			
			GameEngine.gameState = -1;
		}
	}
}
