/*
 * Tests level loading, mission rules and star and unlock progress against GameMenu's static state,
 * with no activity running. Every test reads level data from the "/scr800" resource path, and the
 * shared statics are reset by the @Before method before each test runs.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelTest {
    @Before
    public void packs() {
        // The context and resource path have to be set before any pack is opened or level data is
        // read.
        AppContext.setContext(RuntimeEnvironment.getApplication());
        AppContext.resourcePath = "/scr800";
        // GameMenu keeps its flags in statics, so they are reset here to stop one test's found
        // pieces or stars from leaking into the next.
        GameMenu.resetFlags();
    }

    @Test
    public void aLevelsObjectsComeFromItsLevelData() {
        GameMenu.sprites2 = new Sprite[90];
        // The sprite is loaded between openPack and closePack, which is the order the pack calls
        // need.
        GameCanvas.openPack("/1");
        GameMenu.preloadSprite(34);
        GameCanvas.closePack();
        GameMenu.loadLevelData(61);
        assertEquals(3, GameMenu.mapWidth);
        assertEquals(100, GameMenu.cursorCell.stage0);
        assertEquals(120, GameMenu.cursorCell.timeLimitB);
        GameObject mission = (GameObject) GameMenu.bulletList.elementAt(0);
        assertEquals(100, mission.id);
        assertEquals(203, mission.condIdC);
        // the three items, then world 0's hidden pieces 0..3 (mode 4, frames 34..37), the tap targets of doorList2
        assertEquals(7, GameMenu.allNodes.size());
        GameObject item = (GameObject) GameMenu.allNodes.elementAt(1);
        assertEquals(202, item.id);
        assertEquals(220, item.posX);
        assertEquals(200, item.posY);
        assertEquals(4, GameMenu.doorList2.size());
        assertEquals(35, ((GameObject) GameMenu.doorList2.elementAt(1)).animIndex);
        // a piece the world has found is left out; a mini-game-list play leaves every piece out
        GameMenu.cursorRow = 0;
        GameMenu.cellFlags[0][1] = true;
        // The old objects are cleared before the reload so the lists start empty instead of
        // growing: world 0's pieces drop from 4 to 3, and index 1 now holds frame 36 because found
        // piece 1 (frame 35) is skipped.
        GameMenu.clearLevelObjects();
        GameMenu.loadLevelData(61);
        assertEquals(3, GameMenu.doorList2.size());
        assertEquals(36, ((GameObject) GameMenu.doorList2.elementAt(1)).animIndex);
        GameMenu.fromLevelSelect = true;
        GameMenu.clearLevelObjects();
        GameMenu.loadLevelData(61);
        // The flag is put back at once because it is a static that later loads would still see.
        GameMenu.fromLevelSelect = false;
        assertEquals(0, GameMenu.doorList2.size());
        // The 7 nodes shrink to the 3 items once every piece is left out.
        assertEquals(3, GameMenu.allNodes.size());
    }

    @Test
    public void aMissionCompletesWhenEveryItemIsFoundAndFailsWhenItsClockRunsOut() {
        GameObject mission = new GameObject();
        // The mission is complete only when all three condition ids (201, 202, 203) are marked, in
        // any order: two marks are not enough, and the third completes it.
        mission.loadMission(new short[] {2, 100, 0, 0, 0, 0, 201, 202, 203, 0, 0, 0, 0, 0, 0, 0, 2, 2, 0, 0});
        mission.markCondition(201);
        mission.markCondition(203);
        mission.checkCompleted();
        assertFalse(mission.isCompleted());
        mission.markCondition(202);
        mission.checkCompleted();
        assertTrue(mission.isCompleted());
        assertFalse(mission.isFailed());

        GameObject timed = new GameObject();
        timed.loadMission(new short[] {2, 101, 0, 0, 0, 0, 201, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 0, 0});
        // With frameTime at 1000, the first update still leaves the timed mission running and the
        // second makes it fail.
        GameCanvas.frameTime = 1000;
        timed.updateTimer();
        assertFalse(timed.isFailed());
        timed.updateTimer();
        assertTrue(timed.isFailed());
        // A failed mission also reports itself as completed, so the level still ends.
        assertTrue(timed.isCompleted());
    }

    @Test
    public void starsOnlyRiseAndSolvedLevelsOpenTheNextOnesAndStarTotalsOpenWorlds() {
        GameMenu.allocateTileLayers();
        GameMenu.loadAllTileLayers();
        GameMenu.setLevelStars(0, 0, 2);
        // A lower result never lowers the stars: 2 then 1 stays 2, and 5 is capped at 3.
        GameMenu.setLevelStars(0, 0, 1);
        assertEquals(2, GameMenu.cellLevels[0][0]);
        GameMenu.setLevelStars(0, 0, 5);
        assertEquals(3, GameMenu.cellLevels[0][0]);

        GameMenu.cursorRow = 0;
        GameMenu.cursorCol2 = 0;
        assertFalse(GameMenu.isUnlocked(1));
        // Solving level 0 raises world 0's open row count to 2, so level 2 opens but level 3 does
        // not.
        GameMenu.applyUpgrade(true);
        assertEquals(2, GameMenu.maxRows[0]);
        assertTrue(GameMenu.isLevelUnlocked(2));
        assertFalse(GameMenu.isLevelUnlocked(3));
        // world 1 needs 3 stars (placeholder layout 5, row 100): the first level's 3 opened it
        assertTrue(GameMenu.isUnlocked(1));
        assertFalse(GameMenu.isUnlocked(2));
        GameMenu.applyUpgrade(true);
        assertEquals(2, GameMenu.maxRows[0]);
        // Repeating the upgrade for level 0 keeps the count at 2, while solving level 2 raises it
        // to 4.
        GameMenu.cursorCol2 = 2;
        GameMenu.applyUpgrade(true);
        assertEquals(4, GameMenu.maxRows[0]);
        // world 6 (the user's world 7) needs 18 stars and every hidden piece of worlds 0..5 (FindPageTest): not while one
        // is missing
        for (int w = 0; w < 6; w++) {
            Arrays.fill(GameMenu.cellLevels[w], 3);
            Arrays.fill(GameMenu.cellFlags[w], true);
        }
        // One missing piece in world 5 blocks world 6, although all 18 stars are held.
        GameMenu.cellFlags[5][11] = false;
        GameMenu.applyUpgrade(true);
        assertTrue(GameMenu.isUnlocked(5));
        assertFalse(GameMenu.isUnlocked(6));
    }
}
