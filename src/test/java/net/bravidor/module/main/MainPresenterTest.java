/*
 * Holds back the favorites query with a static latch while the contacts and groups get a second of
 * idling, then releases it. It checks that the favorites header and tile still lead the list. The
 * provider subclass is registered in place of the favorites provider for this test, so every
 * favorites query waits on the same latch.
 */
package net.bravidor.module.main;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.bravidor.R;
import net.bravidor.TestContactsProvider;
import net.bravidor.engine.data.db.FavoriteProvider;
import net.bravidor.module.main.MainScreenDriver.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher's loaders answer in any order. Here the favorites table answers after the contacts
 * and the groups, as at a start where its query is the slowest.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPresenterTest {
    /**
     * A count of one: once counted down it stays open, so later queries in the same JVM pass
     * straight through.
     */
    private static final CountDownLatch favoritesAnswer = new CountDownLatch(1);

    public static class SlowFavoriteProvider extends FavoriteProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            try {
                // Waits at most 10 seconds; on timeout await just returns false and the query runs
                // anyway.
                favoritesAnswer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Interruption becomes an unchecked exception because query declares no checked
                // ones.
                throw new RuntimeException(e);
            }
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    @Test
    public void favoritesThatAnswerAfterTheGroupsStillComeFirst() {
        TestContactsProvider contacts = MainScreenDriver.contactsProvider();
        long ann = MainScreenDriver.addContact(contacts, "Ann Archer", "5550001");
        MainScreenDriver.addContact(contacts, "Bob Baker", "5550002");
        // Registered under FavoriteProvider's canonical name as the authority, so favorites
        // queries made through that authority reach this subclass.
        FavoriteProvider favorites = Robolectric.setupContentProvider(SlowFavoriteProvider.class, FavoriteProvider.class.getCanonicalName());
        ContentValues favorite = new ContentValues();
        favorite.put("contact_id", ann);
        favorite.put("phone_id", MainScreenDriver.phoneId(ann));
        favorite.put("display_name", "Ann Archer");
        favorite.put("phone_num", "5550001");
        favorite.put("favorite_time", "1");
        // insert is not overridden, so it does not wait on the latch.
        favorites.insert(FavoriteProvider.CONTENT_URI, favorite);

        final Launcher activity = Robolectric.buildActivity(Launcher.class).setup().get();
        // The favorites query is still blocked here, while the other loaders can answer.
        MainScreenDriver.idle(1000);
        favoritesAnswer.countDown();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.contact_list);
        final String header = activity.getString(R.string.app_name_favorites);
        MainScreenDriver.idleUntil(() -> {
            MainScreenDriver.layout(activity);
            return MainScreenDriver.texts(list).contains(header);
        });
        // The header and Ann's favorite tile must precede the contacts Ann and Bob.
        assertEquals("[" + header + ", Ann Archer, Ann Archer, Bob Baker]", MainScreenDriver.texts(list).toString());
    }
}
