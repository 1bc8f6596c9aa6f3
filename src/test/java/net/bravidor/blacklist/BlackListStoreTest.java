/*
 * Exercises BlackListStore's block, unblock, clear and lookup against its database, simulating
 * process restarts in between. newProcess drops the store and database singletons so the next
 * getInstance opens the database afresh and must read what was written; BlockedCallTest reuses it
 * for the same reason.
 */
package net.bravidor.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import net.bravidor.engine.data.db.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlackListStoreTest {

    /**
     * As a new process finds them: no store and no open database (their singletons outlive a
     * test in the same JVM, and the database they hold is closed between tests).
     */
    public static void newProcess() throws Exception {
        for (Class<?> type : new Class<?>[]{BlackListStore.class, DatabaseManager.class}) {
            // Both classes must keep a static field named exactly instance; renaming it makes
            // getDeclaredField throw NoSuchFieldException in every test that calls this.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    @Test
    public void blockUnblockAndClearPersistAndNotifyTheListeners() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BlackListStore store = BlackListStore.getInstance(app);
        final int[] changes = {0};
        store.addListener(() -> changes[0]++);

        assertTrue(store.block("555-0100") > 0);
        // "555-0100" and "5550100" count as one number: the second block adds nothing and returns
        // 0, and the list later holds only the digits.
        assertEquals(0, store.block("5550100"));
        store.block("5550200");
        assertTrue(store.isBlocked("(555) 0100"));
        // Advances the main looper so any listener call posted to it runs before the count is
        // checked; two new numbers were added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, changes[0]);

        // Each restart forces the next check to read the database, showing the change was written
        // rather than held in memory.
        newProcess();
        store = BlackListStore.getInstance(app);
        assertEquals(Arrays.asList("5550100", "5550200"), store.loadBlackList());
        assertEquals(1, store.unblock("555 0100"));
        newProcess();
        store = BlackListStore.getInstance(app);
        assertEquals(Arrays.asList("5550200"), store.loadBlackList());
        store.clear();
        assertFalse(store.isBlocked("5550200"));
        newProcess();
        assertEquals(0, BlackListStore.getInstance(app).loadBlackList().size());
    }

    /** Backup restore calls clear() on a store that may never have loaded its list. */
    @Test
    public void clearAndUnblockWorkOnAListThatWasNeverLoaded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BlackListStore.getInstance(app).block("5550300");
        newProcess();
        BlackListStore.getInstance(app).unblock("5550300");
        newProcess();
        BlackListStore.getInstance(app).clear();
        newProcess();
        assertEquals(0, BlackListStore.getInstance(app).loadBlackList().size());
    }
}
