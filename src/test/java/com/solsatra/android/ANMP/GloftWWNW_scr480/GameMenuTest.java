/*
 * Saves a spread of progress fields to record 2, resets them, and checks that loadRecord and
 * unpackSaveData bring each value back.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameMenuTest {
    @Test
    public void progressSavedToTheRecordStoreIsReadBackIntoTheSameFields() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        // The reset comes first, so the fields this test leaves alone hold reset values and
        // nothing lingers from an earlier test's static state.
        GameMenu.resetFlags();
        GameMenu.lives = 3;
        GameMenu.maxRows[2] = 5;
        GameMenu.cellLevels[1][3] = 7;
        GameMenu.collected[0][4] = true;
        GameMenu.gridA[1][5] = 123456;
        GameMenu.visited[1][2] = true;
        GameMenu.selectedWorld = 4;
        GameMenu.commitRecord(2);

        // lives is zeroed before the reset, so the 3 read back can only come from the record.
        GameMenu.lives = 0;
        GameMenu.resetFlags();
        assertTrue(GameMenu.loadRecord(2));
        GameMenu.unpackSaveData();
        assertEquals(3, GameMenu.lives);
        assertEquals(5, GameMenu.maxRows[2]);
        assertEquals(7, GameMenu.cellLevels[1][3]);
        assertTrue(GameMenu.collected[0][4]);
        // The neighbouring flag reads false, so a set flag does not spill into the next cell.
        assertFalse(GameMenu.collected[0][3]);
        assertEquals(123456, GameMenu.gridA[1][5]);
        assertTrue(GameMenu.visited[1][2]);
        // With selectedWorld 4 saved, getSavedLevel reads 5.
        assertEquals(5, GameMenu.getSavedLevel());
    }
}
