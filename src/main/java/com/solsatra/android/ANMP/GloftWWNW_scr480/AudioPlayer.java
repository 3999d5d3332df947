/*
 * Drives one shared game screen through activity lifecycle hooks. initGame builds the screen once,
 * corrects its reported size in GameConfig and resumes it on every call. loadGame pauses it, and
 * setStarted re-arms instance capture. The screen and the captured instance are static, so they
 * outlive any one activity object.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

public class AudioPlayer extends GameActivity
{
  private boolean needsInit = false;
  private static GameMenu gameScreen = null;
  public static AudioPlayer instance = null;

  private void captureInstance()
  {
    instance = this;
  }

  @Override
  protected final void initGame()
  {
    // The instance is captured only on the first resume, or on the first resume after setStarted.
    if (!this.needsInit)
    {
      this.needsInit = true;
      captureInstance();
    }
    if (gameScreen == null)
    {
      // The screen is built once per process, so later initGame calls go straight to resumeGame.
      gameScreen = new GameMenu(instance, ScreenManager.getInstance(instance));
      GameConfig.screenWidth = gameScreen.getWidth();
      GameConfig.screenHeight = gameScreen.getHeight();
      // Three exact sizes are replaced by fixed values. For example, 1280x800 becomes 1280x752,
      // and any other size passes through unchanged.
      if ((GameConfig.screenWidth == 1024) && (GameConfig.screenHeight == 912))
      {
        GameConfig.screenWidth = 1024;
        GameConfig.screenHeight = 480;
      }
      if ((GameConfig.screenWidth == 1280) && (GameConfig.screenHeight == 768))
      {
        GameConfig.screenWidth = 1280;
        GameConfig.screenHeight = 720;
      }
      if ((GameConfig.screenWidth == 1280) && (GameConfig.screenHeight == 800))
      {
        GameConfig.screenWidth = 1280;
        GameConfig.screenHeight = 752;
      }
      String property = System.getProperty("microedition.device");
      if ((property != null) && (property.equals("A70S")))
        GameConfig.screenWidth = 760;
      gameScreen.startGame();
    }
    gameScreen.resumeGame();
  }

  @Override
  protected final void loadGame()
  {
    // This relies on initGame having created the screen first.
    gameScreen.pauseGame();
  }

  public final void setStarted(boolean flag)
  {
    this.needsInit = false;
    if (gameScreen != null)
      GameCanvas.state = -1;
  }
}
