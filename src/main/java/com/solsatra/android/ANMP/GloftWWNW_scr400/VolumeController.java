/*
 * Moves the music stream (AudioManager stream 3) one step at a time toward a percentage of its
 * maximum volume and returns the level it ends on.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr400;

import android.media.AudioManager;

final class VolumeController implements VolumeControl {
   AudioManager audioManager;

   public VolumeController(Object manager) {
      this.audioManager = (AudioManager)manager;
   }

   @Override
   public int setVolumePercent(int percent) {
      int level = this.getLevel();
      int maxVolume = this.audioManager.getStreamMaxVolume(3);
      int target;
      // The target uses integer division; for example, a maximum of 15 at 50 percent gives 7, and
      // a level of 10 steps down until it reaches 7.
      if((target = maxVolume * percent / 100) < level) {
         while(target < level) {
            // While the game is paused no step is made, so the level does not change and the loop
            // returns the current level at once.
            if(!GameActivity.paused) {
               this.audioManager.adjustStreamVolume(3, -1, 0);
            }

            // Stop when the volume no longer changes
            if(level == this.getLevel()) {
               return level;
            }

            level = this.getLevel();
         }
      } else if(target > level) {
         while(target > level) {
            if(!GameActivity.paused) {
               this.audioManager.adjustStreamVolume(3, 1, 0);
            }

            if(level == this.getLevel()) {
               return level;
            }

            level = this.getLevel();
         }
      }

      return level;
   }

   @Override
   public int getLevel() {
      return this.audioManager.getStreamVolume(3);
   }
}
