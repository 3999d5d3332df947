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
public class RunLifeTest {
    @Test
    public void eachRunIntoAnActorCostsALifeAndTheLastEndsTheRunLostWithNoStars() {
        // the run level of RunTest played without a tap
        ModeRun run = new ModeRun(2, 2);
        for (int i = 0; i < 300 && GameMenu.livesLeft3 == 3; i++) {
            run.frames(1, 0, 0);
        }
        // the first type 3 actor costs a life: the player stops while the life icon plays, then runs on
        assertEquals(2, GameMenu.livesLeft3);
        assertEquals(3, GameMenu.cutsceneKind);
        assertEquals(0, GameMenu.player.velX);
        for (int i = 0; i < 100 && GameMenu.cutsceneKind == 3; i++) {
            run.frames(1, 0, 0);
        }
        assertEquals(2, GameMenu.cutsceneKind);
        assertEquals(225, GameMenu.player.velX);
        // the next two take the last lives: the run is over, lost, rated with the one pickup only (no stars)
        for (int i = 0; i < 300 && GameMenu.cutsceneKind != 8; i++) {
            run.frames(1, 0, 0);
        }
        assertEquals(8, GameMenu.cutsceneKind);
        assertEquals(0, GameMenu.livesLeft3);
        assertFalse(GameMenu.hasShield);
        assertEquals(100 / 6, GameMenu.fieldPos);
        assertEquals(0, GameMenu.cellLevels[0][0]);
        assertEquals(0, GameMenu.maxRows[0]);
        // the lost run's menu: its back button (14/2) leads to the level select
        int[] back = ModeRun.center(14, 2);
        for (int i = 0; i < 10 && GameMenu.activeIndex != 8; i++) {
            run.frames(20, back[0], back[1]);
        }
        assertEquals(8, GameMenu.activeIndex);
    }
}
