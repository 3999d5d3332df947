/*
 * Exercises SaveStore's named stores of numbered byte records, which are kept as app files. The
 * tests cover saving the launch language, the add, overwrite, read, count and delete calls, and
 * the exceptions for missing stores and records. Each test runs after setUp has handed AppContext
 * the Robolectric application.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import static org.junit.Assert.*;

import android.content.Intent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveStoreTest {
    /**
     * A GameActivity with nothing loaded, so an activity can be created just for what GameActivity
     * itself does on create, such as storing the language extra.
     */
    public static class Game extends GameActivity {
        @Override protected void initGame() {}
        @Override protected void loadGame() {}
    }

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void languageFromTheIntentIsStoredInRecordOne() {
        // Two launches in a row leave the store with one record holding the last language, so a
        // later launch replaces record 1 rather than adding one.
        for (String language : new String[] {"fr", "de"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), Game.class).putExtra("LANGUAGE", language);
            Robolectric.buildActivity(Game.class, intent).create();
        }
        SaveStore store = SaveStore.open("rmsLanguage", false);
        assertEquals(1, recordCount(store));
        assertEquals("de", new String(store.readSlot(1)));
    }

    @Test
    public void recordsAreAddedSetReadCountedAndDeleted() throws Exception {
        SaveStore store = SaveStore.open("a/b", true);
        assertEquals(0, store.getRecordCount());
        // Ids start at 1; the second append stores bytes 1 and 2 of its array by offset and
        // length, giving {4, 5}.
        assertEquals(1, store.append(new byte[] {1, 2, 3}, 0, 3));
        assertEquals(2, store.append(new byte[] {9, 4, 5, 9}, 1, 2));
        store.overwriteSlot(1, new byte[] {7}, 0, 1);
        // Opened again without create, the store sees the overwrite and both records.
        SaveStore again = SaveStore.open("a/b", false);
        assertEquals(2, again.getRecordCount());
        assertArrayEquals(new byte[] {7}, again.readSlot(1));
        assertArrayEquals(new byte[] {4, 5}, again.readSlot(2));
        assertEquals(2, again.readSlotInt(2));
        again.deleteSlot(2);
        assertNull(again.readSlot(2));
        SaveStore.deleteAll("a/b");
        // After deleteAll, opening without create fails the same way as for a store never made.
        assertThrows(RecordNotFoundException.class, () -> SaveStore.open("a/b", false));
    }

    @Test
    public void missingStoresAndRecordsAreReported() {
        assertThrows(RecordNotFoundException.class, () -> SaveStore.open("none", false));
        assertThrows(RecordNotFoundException.class, () -> SaveStore.deleteAll("none"));
        SaveStore store = SaveStore.open("empty", true);
        // Overwriting a slot that was never appended adds nothing: the slot still reads null.
        store.overwriteSlot(1, new byte[] {1}, 0, 1);
        assertNull(store.readSlot(1));
        assertThrows(RecordNotFoundException.class, () -> store.readSlotInt(1));
        assertThrows(FileDeleteException.class, () -> store.deleteSlot(1));
        // Removing the app file of that name behind the open store makes counting fail.
        RuntimeEnvironment.getApplication().deleteFile("empty");
        assertThrows(RecordStoreException.class, store::getRecordCount);
    }

    /**
     * Turns the checked exception into an assertion error so the language test need not declare
     * it.
     */
    private static int recordCount(SaveStore store) {
        try {
            return store.getRecordCount();
        } catch (RecordStoreException e) {
            throw new AssertionError(e);
        }
    }
}
