package com.solsatra.android.ANMP.GloftWWNW_scr480;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {
    @Test
    public void theFirstLevelIsPlayedFromTheMenusSolvedAndTheNextLevelsOpenAndAreSaved() {
        Start activity = Robolectric.buildActivity(Start.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GameCanvas game = (GameCanvas) activity.currentScreen;
        Bitmap screen = Bitmap.createBitmap(470, 320, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(screen);
        // what the player sees of the first item and of the scene before and after the item is found
        int[] seen = new int[3];
        // at each find, the block on the list's top card and the item tapped
        int[] card = new int[3], item = new int[3];
        // the placeholder layouts' buttons (main menu, world 0 and its panel, level 0) and the level's three items
        int[][] items = ModeRun.items;
        int found = 0, x = 0, y = 0, popup = 0, multiplier = -1;
        boolean played = false, carousel = false;
        for (int i = 0; i < 1000 && GameCanvas.state >= 0 && !(played && GameMenu.activeIndex == 8); i++) {
            if (i % 25 == 5) {
                int s = GameMenu.activeIndex;
                x = s == 5 ? ModeRun.center(4, 3)[0] : s == 7 ? (GameMenu.subMenuAnim == 0 ? 76 : 316) : s == 8 ? 116 : 240;
                y = s == 5 ? ModeRun.center(4, 3)[1] : s == 7 ? (GameMenu.subMenuAnim == 0 ? 116 : 216) : s == 8 ? 166 : 160;
                if (s == 9 && found < 3 && GameMenu.flashCount == 0) {
                    if (found < 2) {
                        seen[found * 2] = screen.getPixel(76, 136);
                    }
                    seen[1] = screen.getPixel(160, 300);
                    card[found] = screen.getPixel(28, 216);
                    item[found] = screen.getPixel(items[found][0], items[found][1]);
                    x = items[found][0];
                    y = items[found++][1];
                }
                game.onPointerDown(x, y);
            }
            if (i % 25 == 10) {
                game.onPointerUp(x, y);
            }
            if (i % 25 == 14 && found == 1 && popup == 0) {
                popup = screen.getPixel(90, 150);
            }
            if (GameMenu.activeIndex == 9 && GameMenu.flashCount == 10) {
                multiplier = GameMenu.waveIndex;
            }
            ModeRun.draw(game.getView(), canvas);
            played |= GameMenu.activeIndex == 9;
            carousel |= played && GameMenu.flashCount == 13;
        }
        assertTrue(played);
        // the solved level's stars were shown on the result carousel (screen 13) before the result
        assertTrue(carousel);
        // each item is a colour of its own (sheet 34's palettes 8, 9 and 10), and the top card shows the next to find
        assertArrayEquals(new int[] {0xFFFF8C00, 0xFFB040FF, 0xFF00FFFF}, item);
        assertArrayEquals(item, card);
        // the first item's colour on the scene's tiles, then the tiles where the item was
        assertEquals(0xFFFF8C00, seen[0]);
        assertEquals(0xFF459C16, seen[1]);
        assertEquals(seen[1], seen[2]);
        // a find's popup (sheet 33's colour) where the item was tapped; the tally's multiplier for the quick play (three
        // finds in a row, most of its 120 s left): 3x
        assertEquals(0xFF9C168D, popup);
        assertEquals(3, multiplier);
        assertEquals(8, GameMenu.activeIndex);
        assertEquals(3, GameMenu.cellLevels[0][0]);
        assertEquals(2, GameMenu.maxRows[0]);
        GameMenu.resetFlags();
        assertTrue(GameMenu.loadRecord(2));
        GameMenu.unpackSaveData();
        assertEquals(2, GameMenu.maxRows[0]);
        assertEquals(3, GameMenu.cellLevels[0][0]);
    }
}
