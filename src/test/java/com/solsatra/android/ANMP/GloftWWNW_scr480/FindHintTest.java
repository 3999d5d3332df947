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
public class FindHintTest {
    @Test
    public void aHintTakenOnItsDialogCostsTimeAndPansTheCameraToAnItemThatIsThenFound() {
        // find level 12 plays scene 72: its start action gives two hints, it is twice the screen's height, and the
        // first item its mission asks for is item 202 at (220, 200)
        ModeRun run = new ModeRun(12);
        assertEquals(2, GameMenu.lives);
        int[] hint = ModeRun.center(6, 4), yes = ModeRun.center(7, 25);
        run.tap(hint[0], hint[1]);
        run.idle(20, () -> GameMenu.flashCount == 15);
        assertEquals(15, GameMenu.flashCount);
        int used = GameMenu.cursorCell.accumMs;
        run.tap(yes[0], yes[1]);
        run.idle(100, () -> false);
        assertEquals(0, GameMenu.flashCount);
        assertEquals(1, GameMenu.lives);
        // a fifth of the 120 s bar, and the item centred as far as the scene allows: 200 - 160 down, none across
        assertTrue(GameMenu.cursorCell.accumMs >= used + 24000);
        assertEquals(0, GameMenu.cameraX);
        assertEquals(40, GameMenu.cameraY);
        run.tap(236, 216 - 40);
        // the find of the item the hint pointed at shows no popup
        run.idle(10, () -> GameMenu.bossPhase);
        assertFalse(GameMenu.bossPhase);
        assertEquals(1, GameMenu.nextSprite.countConditions());
    }
}
