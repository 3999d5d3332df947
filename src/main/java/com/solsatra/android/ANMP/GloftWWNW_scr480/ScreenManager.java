/*
 * Keeps the current screen in a static field, with one shared manager whose activity is replaced
 * on every getInstance call. setCurrent swaps the screen and runs a ContentViewTask on the UI
 * thread; callSerially hands work to the current screen once ready is set.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

public class ScreenManager {

	private static ScreenManager screenManInstance = null;
	public static boolean ready = false;
	public static Runnable pendingTask = null;
	static BaseScreen screen = null;
	
	GameActivity activity;

	public static ScreenManager getInstance(GameActivity activity) {
		if (screenManInstance == null) {
			screenManInstance = new ScreenManager();
		}
		screenManInstance.activity = activity;
		return screenManInstance;
	}

	public void setCurrent(BaseScreen screen) {

		BaseScreen oldScreen = ScreenManager.screen;

		// A null screen keeps the old one, yet an existing old screen still closes the options
		// menu.
		if (screen != null) {
			ScreenManager.screen = screen;
			activity.runOnUiThread(new ContentViewTask(this));
		}

		if (oldScreen != null) {

			GameActivity gameActivity = (GameActivity) AppContext.getContext();
			gameActivity.closeOptionsMenu();
		}
	}

	public void callSerially(Runnable r) {

		if(ready) {
		
			if (screen != null) {
				screen.postRunnable(r);
			}

		} else {

			// Until ready is set, only the latest runnable is kept; an earlier pending one is
			// overwritten.
			pendingTask = r;
		}
	}

	public BaseScreen getCurrent() {
		return screen;
	}
}
