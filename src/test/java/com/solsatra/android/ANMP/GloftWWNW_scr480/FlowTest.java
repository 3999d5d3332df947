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
public class FlowTest {
    @Test
    public void aFlowStageWithALostLifeAndASwapIsRunToItsEndRatedSavedAndLeadsBackToLevelSelect() {
        Start activity = Robolectric.buildActivity(Start.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GameCanvas game = (GameCanvas) activity.currentScreen;
        android.graphics.Canvas canvas = new android.graphics.Canvas(Bitmap.createBitmap(470, 320, Bitmap.Config.ARGB_8888));
        boolean played = false, picked = false, swapped = false;
        int x = 0, y = 0, endTile = -9, swap = -1;
        for (int i = 0; i < 1500 && GameCanvas.state >= 0 && !(played && GameMenu.activeIndex == 8); i++) {
            if (GameMenu.activeIndex == 4) {
                // level 0 of world 0 made a flow game (type 4), its stage 1 (the placeholder's connected row of tiles)
                GameMenu.tileGrid[8][163][5] = 4;
                GameMenu.tileGrid[8][163][6] = 2;
            }
            // first play state 2: the flow finds no end tile and a life is lost (state 3); back in state 2 (resetFlow),
            // tiles 3 and 2 are tapped (screen = world - camera - 12) and trade places
            boolean stage2 = GameMenu.activeIndex == 12 && GameMenu.buttonStage == 2;
            if (stage2 && endTile == -9) {
                endTile = GameMenu.endTile;
                GameMenu.endTile = -1;
            } else if (GameMenu.activeIndex == 12 && GameMenu.buttonStage == 3 && endTile >= 0) {
                GameMenu.endTile = endTile;
                endTile = -1;
            } else if (stage2 && endTile == -1 && swap < 0) {
                swap = i;
            }
            int d = i - swap, tile = d < 4 ? 3 : 2;
            if (swap >= 0 && d < 8 && d % 2 == 0) {
                x = GameMenu.tiles[tile].posX - GameMenu.cameraX - 12;
                y = GameMenu.tiles[tile].posY - GameMenu.cameraY - 12;
                if (d % 4 == 0) game.onPointerDown(x, y); else game.onPointerUp(x, y);
            }
            picked |= swap >= 0 && GameMenu.markerTargets[0] == 3 && GameMenu.markerTargets[1] == 2;
            swapped |= picked && GameMenu.markerTargets[0] == -1 && GameMenu.tiles[2].posX == 180 && GameMenu.tiles[3].posX == 135;
            // the menus' buttons, world 0 and its panel, level 0; in state 12 the pages, above the tiles
            if (i % 25 == 5) {
                int s = GameMenu.activeIndex;
                x = s == 5 ? ModeRun.center(4, 3)[0] : s == 7 ? (GameMenu.subMenuAnim == 0 ? 76 : 316) : s == 8 ? 116 : 240;
                y = s == 5 ? ModeRun.center(4, 3)[1] : s == 7 ? (GameMenu.subMenuAnim == 0 ? 116 : 216) : s == 8 ? 166 : s == 12 ? 60 : 160;
                game.onPointerDown(x, y);
            }
            if (i % 25 == 10) {
                game.onPointerUp(x, y);
            }
            ModeRun.draw(game.getView(), canvas);
            played |= GameMenu.activeIndex == 12;
        }
        assertTrue(played && picked && swapped);
        // the flow reached the end tile with its one pickup and two lives left: three stars, the next levels open
        assertTrue(GameMenu.inGame2);
        assertEquals(2, GameMenu.lifeCount);
        assertEquals(8, GameMenu.activeIndex);
        assertEquals(3, GameMenu.cellLevels[0][0]);
        assertEquals(2, GameMenu.maxRows[0]);
        GameMenu.resetFlags();
        assertTrue(GameMenu.loadRecord(2));
        GameMenu.unpackSaveData();
        assertEquals(3, GameMenu.cellLevels[0][0]);
        assertEquals(2, GameMenu.maxRows[0]);
    }
}
