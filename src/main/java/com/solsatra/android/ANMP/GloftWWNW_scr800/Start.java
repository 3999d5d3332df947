package com.solsatra.android.ANMP.GloftWWNW_scr800;

public class Start extends AudioPlayer
{

	/**
	 * Runs after the AudioPlayer constructor, so each value set here replaces whatever the
	 * superclass constructor left.
	 */
	public Start()
	{
		baseCanvas.setScale(1.0F, 1.0F);
		baseCanvas.setFilterEnabled(false);
		baseCanvas.setFullScreen(true);
		baseCanvas.setBackKey(-7);
		gameBase.usePointer = false;
		gameBase.showFps = false;
		gameBase.useTouch = true;
		gameBase.debugMode = false;
		gameContext.resourcePath = "/scr800";
		gameContext.resourceId = 1;
		landscape = true;
		startDelay = 5000;
		endDelay = 5000;
		publisher = "ANMP";
		gameCode = "WWNW";
		VERSION = "114";
		subVersion = "2.2";
	}
}
