package com.solsatra.android.ANMP.GloftWWNW_scr480;

/*
 * Stand-in for the outside promotion module the game shows in its state 6 (it takes the pointer
 * there and is drawn over the game); the module itself can't be had. It reports itself not
 * available, so the menus offer no way into that state; should the state run anyway, its screen is
 * over at once. The other calls do nothing.
 */
final class PlatformInfo
{
	static void init(GameActivity midlet, GameCanvas canvas, int width, int height) {}

	static boolean isAvailable() { return false; }

	static void playMusic(String text, int language) {}

	static boolean isMusicPlaying() { return false; }

	static void stopMusic() {}

	// true: the module's screen is finished
	static boolean processEvent(int event) { return true; }

	static void drawOverlay(Graphics g) {}

	static void onPointerPressed(int x, int y) {}

	static void onPointerDragged(int x, int y) {}

	static void onPointerReleased(int x, int y) {}
}
