package com.solsatra.android.ANMP.GloftWWNW_scr480;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunTest {
    @Test
    public void aRunLevelIsPlayedWithJumpsOverItsActorsTakesItsPickupsReachesItsEndIsRatedOpensTheNextLevelsAndIsSaved() {
        // level 0 of world 0 made a run game (type 2), level 2 of it (level 1 takes the tutorial start)
        ModeRun run = new ModeRun(2, 2);
        assertEquals(13, GameMenu.activeIndex);
        // level 2's tile layers (RECT_TABLE row 1; layer 2 is 320 high) and records (the player at its record's place)
        assertSame(LayoutTables.RECT_TABLE[1], GameMenu.barrierIds);
        assertEquals(320, GameMenu.boundY);
        assertEquals(80, GameMenu.player.posX);
        assertEquals(160, GameMenu.player.posY);
        // the pause button (6/18, at the top left over 10,10) pauses, the pause list's first button resumes
        run.frames(20, 10, 10);
        assertTrue(GameMenu.isPaused());
        int[] resume = ModeRun.center(7, GameMenu.effectX[0]);
        run.frames(20, resume[0], resume[1]);
        assertFalse(GameMenu.isPaused());
        assertEquals(13, GameMenu.activeIndex);
        // after the 3-2-1 ring the player runs (state 1); on its way it takes the type 5 pickup
        for (int i = 0; i < 200 && GameMenu.cutsceneKind != 2; i++) {
            run.frames(1, 0, 0);
        }
        assertEquals(1, GameMenu.player.getState());
        // seen: the player (sheet 13's colour) stands on its feet at its place in the view, the ground under it
        android.graphics.Bitmap shot = run.shot();
        int left = GameMenu.player.getX() - GameMenu.cameraX + 16, feet = GameMenu.player.getY() - GameMenu.cameraY;
        assertEquals(0xff9c6f16, shot.getPixel(left, feet - 16));
        assertEquals(0xff169c33, shot.getPixel(left + 40, feet + 48));
        // a tap before each type 3 actor (x 480, 800, 1120) jumps over it; the first jump takes the type 6 pickup
        for (int x : new int[] {340, 660, 980}) {
            if (x == 660) {
                // in view, the path object (type 51 at 640,40) steps along its path (to 736,40 and back) each frame
                GameObject path = null;
                for (GameObject a : GameMenu.actorPool) {
                    path = a != null && a.type == 51 ? a : path;
                }
                int at = path.posX;
                run.frames(5, 0, 0);
                assertTrue(path.posX != at && path.posX >= 640 && path.posX <= 736 && path.posY == 40);
            }
            for (int i = 0; i < 100 && GameMenu.player.getX() < x; i++) {
                run.frames(1, 0, 0);
            }
            assertEquals(x == 340 ? 1 : 6, GameMenu.buttonState);
            run.frames(10, 240, 200);
            assertTrue(GameMenu.player.getY() < 160);
        }
        // the step at the end (tile 0, a row up) lifts the running player a tile; then the run is over, won
        for (int i = 0; i < 100 && GameMenu.player.getX() < 1300; i++) {
            run.frames(1, 0, 0);
        }
        assertEquals(128, GameMenu.player.getY());
        for (int i = 0; i < 100 && GameMenu.cutsceneKind != 8; i++) {
            run.frames(1, 0, 0);
        }
        assertEquals(8, GameMenu.cutsceneKind);
        assertTrue(GameMenu.hasShield);
        // rated: 3 lives (40 each) and every pickup (6 of 6: 100) give 220, three stars; saved
        assertEquals(3, GameMenu.livesLeft3);
        assertEquals(6, GameMenu.buttonState);
        assertEquals(220, GameMenu.fieldPos);
        assertEquals(3, GameMenu.cellLevels[0][0]);
        // a won first clear opens the next levels (levels 1 and 2 of world 0) and the runner's challenge mode
        assertEquals(2, GameMenu.maxRows[0]);
        assertTrue(GameMenu.buttonEnabled[2]);
        // the tally, the stars' slider, the result and the unlock's message; a tap leads back to the level select
        for (int i = 0; i < 40 && GameMenu.activeIndex != 8; i++) {
            run.frames(20, 240, 160);
        }
        assertEquals(8, GameMenu.activeIndex);
        GameMenu.resetFlags();
        assertTrue(GameMenu.loadRecord(0));
        GameMenu.unpackSaveData();
        assertEquals(3, GameMenu.cellLevels[0][0]);
        assertEquals(2, GameMenu.maxRows[0]);
    }
}
