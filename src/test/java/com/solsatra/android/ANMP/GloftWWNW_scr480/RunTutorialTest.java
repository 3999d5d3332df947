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
public class RunTutorialTest {
    @Test
    public void theFirstRunLevelsTutorialWaitsForATapThenTheRunStartsAndTheNextStartSkipsIt() {
        // level 0 of world 0 made a run game (type 2) of level 1, not yet played, entered from the level select as
        // ModeRun enters it but with no tap: the tutorial start (sub-state 0), which waits
        ModeRun run = new ModeRun();
        GameMenu.tileGrid[8][163][5] = 2;
        GameMenu.tileGrid[8][163][6] = 1;
        GameMenu.runTileAction(0);
        for (int i = 0; i < 100; i++) {
            run.frames(1, 0, 0);
        }
        assertEquals(13, GameMenu.activeIndex);
        assertNotNull(GameMenu.tutorialSprite);
        assertEquals(0, GameMenu.cutsceneKind);
        assertFalse(GameMenu.collected[0][0]);
        // a tap past the tutorial's texts (the level has none) ends it: the level is marked played, the 3-2-1 intro
        // counts and the player runs
        run.frames(20, 240, 200);
        assertTrue(GameMenu.collected[0][0]);
        for (int i = 0; i < 200 && GameMenu.cutsceneKind != 2; i++) {
            run.frames(1, 0, 0);
        }
        assertEquals(2, GameMenu.cutsceneKind);
        assertEquals(1, GameMenu.player.getState());
        // the same level started again goes straight to the intro
        GameMenu.runTileAction(0);
        for (int i = 0; i < 40; i++) {
            run.frames(1, 0, 0);
        }
        assertEquals(80, GameMenu.player.getX());
        assertEquals(1, GameMenu.cutsceneKind);
    }
}
