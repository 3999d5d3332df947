/*
 * Shows ScreenManager's shared screen in the owner's activity, then records it as that activity's
 * current screen.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

class ContentViewTask implements Runnable
{
	final ScreenManager owner;

	ContentViewTask(ScreenManager owner)
	{
		this.owner = owner;
	}

	@Override
	public void run(){
		owner.activity.setContentView(ScreenManager.screen.getView());
		owner.activity.currentScreen = ScreenManager.screen;
	}
	
}
