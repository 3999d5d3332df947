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
public class M13TutorialTest {
    @Test
    public void theFirstRunLevelStartsOnItsTutorialPage() {
        // level 0 of world 0 made a run game (type 2) of level 1, not yet played: the tutorial start (sub-state 0)
        new ModeRun(2, 1);
        assertTrue(GameCanvas.state >= 0);
        assertEquals(13, GameMenu.activeIndex);
        assertEquals(0, GameMenu.cutsceneKind);
        assertNotNull(GameMenu.tutorialSprite);
    }
}
