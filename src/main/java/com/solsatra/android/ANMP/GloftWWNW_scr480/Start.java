/*
 * Sets rendering and input options on GameView2 and fills inherited AudioPlayer fields plus
 * AppContext statics from its constructor, so none of these values apply until an instance is
 * created.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

public class Start extends AudioPlayer
{

	public Start()
	{
		GameView2.setScale(1.0F, 1.0F);
		GameView2.setBitmapFiltering(false);
		GameView2.setTouchEnabled(true);
		GameView2.setOrientationOverride(-7);
		tracingEnabled = false;
		muteOnFocusLoss = false;
		supportsMixing = true;
		usesTelephony = false;
		AppContext.resourcePath = "/scr800";
		AppContext.orientationMode = 1;
		landscape = true;
		displayWidth = 5000;
		displayHeight = 5000;
		appName = "ANMP";
		appId = "WWNW";
		VERSION = "114";
		appVersion = "2.2";
	}
}
