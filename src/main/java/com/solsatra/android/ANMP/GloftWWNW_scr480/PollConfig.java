/*
 * Holds one shared static interval, set to 50 when the class loads.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

final class PollConfig
{
  public static int interval;

  static
  {
    interval = 50;
  }
}
