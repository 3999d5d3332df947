package com.solsatra.android.ANMP.GloftWWNW_scr800;

public class AudioPlayer extends GameApp
{
  private boolean needsInit = false;
  private static GameScreen gameScreen = null;
  public static AudioPlayer instance = null;

  private void captureInstance()
  {
    instance = this;
  }

  @Override
  public final void onResume()
  {
    // The instance is captured only on the first resume, or on the first resume after reset.
    if (!this.needsInit)
    {
      this.needsInit = true;
      captureInstance();
    }
    // gameScreen is static, so the screen is built and started once per process. Every resume
    // still calls resumeGame.
    if (gameScreen == null)
    {
      gameScreen = new GameScreen(instance, FrameHook.create(instance));
      Config.screenWidth = gameScreen.getWidth();
      Config.screenHeight = gameScreen.getHeight();
      // Some reported sizes are mapped to the sizes actually used. For example, 1280x800 becomes
      // 1280x752.
      if ((Config.screenWidth == 1024) && (Config.screenHeight == 912))
      {
        Config.screenWidth = 1024;
        Config.screenHeight = 480;
      }
      if ((Config.screenWidth == 1280) && (Config.screenHeight == 768))
      {
        Config.screenWidth = 1280;
        Config.screenHeight = 720;
      }
      if ((Config.screenWidth == 1280) && (Config.screenHeight == 800))
      {
        Config.screenWidth = 1280;
        Config.screenHeight = 752;
      }
      // On this device the width is forced to 760, whatever the screen reported.
      String property = System.getProperty("microedition.device");
      if ((property != null) && (property.equals("A70S")))
        Config.screenWidth = 760;
      gameScreen.startGame();
    }
    gameScreen.resumeGame();
  }

  @Override
  protected final void onPause()
  {
    gameScreen.pauseGame();
  }

  public final void reset(boolean flag)
  {
    this.needsInit = false;
    // The engine state is changed only once a game screen exists.
    if (gameScreen != null)
      GameEngine.state = -1;
  }
}
