/*
 * Launch activity whose constructor sets static configuration before any game setup: unit scale,
 * no bitmap filtering, auto-resize, orientation -7, the launch options, a 480 by 854 game size and
 * buffer state 1.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr854;

public class Start extends MainActivity
{

	public Start()
	{
		BufferedScreen.setScale(1.0F, 1.0F);
		BufferedScreen.setFilterBitmap(false);
		BufferedScreen.setAutoResize(true);
		BufferedScreen.setOrientation(-7);
		GameActivity.launchOptionAlpha = false;
		GameActivity.launchOptionBeta = false;
		GameActivity.launchOptionGamma = true;
		GameActivity.launchOptionDelta = false;
		ScreenContext.tag = "/scr854";
		// BufferedScreen reads this when it builds its buffer, so it has to be set before the
		// first screen is created.
		ScreenContext.cachedState = 1;
		useGameSize = true;
        gameWidth = 480;
        gameHeight = 854;
		platformCode = "ANMP";
		pageIndex = "WWNW";
		VERSION = "114";
		subVersion = "2.2";
	}
}
