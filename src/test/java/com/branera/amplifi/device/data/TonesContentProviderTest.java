/*
 * Exercises TonesContentProvider's static helpers against per-user tone databases. add inserts a
 * tone and then sets its sync status, favourite flag and server id through a row-id update. list
 * reads back the meta names of the rows that getTones returns. The tests check that lists hide
 * DELETED rows, keep favourites apart, filter and sort by name, and that lookups, listing and the
 * whole-list update are bound to one user's URI.
 */
package com.branera.amplifi.device.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.branera.amplifi.AppRunner;
import com.branera.amplifi.cloud.sync.SyncOp;
import com.branera.amplifi.device.data.helpers.ProductSpecificToneAddBuilder;
import com.branera.amplifi.device.data.helpers.ProductSpecificToneUpdateBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The tones provider's URIs (per user, by row id, by server id) and the lists' selection. */
@RunWith(RobolectricTestRunner.class)
public class TonesContentProviderTest {
    private final Context app = AppRunner.app();

    /**
     * The insert carries only name, song, user and a one-byte blob; status, favourite and server
     * id arrive through a second update by row id, so every added row passes through both paths.
     * The row id comes from insertTone.
     */
    private long add(String user, String name, String song, SyncOp op, boolean favourite, long toneId) {
        ProductSpecificToneAddBuilder add = new ProductSpecificToneAddBuilder();
        add.init(name, song, "", "", "", "", "", user, 0, new byte[]{1});
        long row = TonesContentProvider.insertTone(app, add.build(), user);
        ProductSpecificToneUpdateBuilder update = new ProductSpecificToneUpdateBuilder();
        update.updateStatus(op);
        update.markToneAsFavorite(favourite);
        update.updateToneMetaId(toneId);
        TonesContentProvider.updateToneByRowId(app, row, update.build(), user);
        return row;
    }

    /**
     * Names are collected in the cursor's order, which the sort assertions depend on, and the
     * cursor is closed after reading.
     */
    private List<String> list(String user, boolean favourites, String filter) {
        List<String> names = new ArrayList<>();
        Cursor cursor = TonesContentProvider.getTones(app, favourites, filter, user);
        while (cursor.moveToNext()) {
            names.add(Database.createFromCursor(cursor).getMetaName());
        }
        cursor.close();
        return names;
    }

    @Test
    public void listsHideDeletedRowsKeepFavouritesApartFilterAndSortByName() {
        AppRunner.storeUser("pam");
        add("pam", "Zed", "", SyncOp.NONE, false, 1);
        add("pam", "Rock'n Roll", "", SyncOp.ADDED, false, 0);
        add("pam", "alpha", "Wish", SyncOp.UPDATED, false, 2);
        add("pam", "Gone", "", SyncOp.DELETED, false, 3);
        add("pam", "Liked", "Wish", SyncOp.NONE, true, 4);

        // With no filter and favourites off, "Gone" (DELETED) and "Liked" (favourite) drop out,
        // and "alpha" sorts before "Rock'n Roll" and "Zed", so the order ignores case.
        assertEquals(List.of("alpha", "Rock'n Roll", "Zed"), list("pam", false, null));
        // An empty filter yields the same as no filter: only the favourite row is listed.
        assertEquals(List.of("Liked"), list("pam", true, ""));
        // "WISH" matches alpha only through its song "Wish", so the filter also checks the song
        // and ignores case; Liked, which has the same song, stays out because it is a favourite.
        assertEquals(List.of("alpha"), list("pam", false, "WISH"));
        // A filter that contains an apostrophe still matches it literally.
        assertEquals(List.of("Rock'n Roll"), list("pam", false, "k'n"));
        // A DELETED row stays hidden even when the filter names it exactly.
        assertEquals(List.of(), list("pam", false, "Gone"));
    }

    @Test
    public void rowsAreFoundByRowIdAndServerIdInTheirUsersDatabaseOnly() {
        AppRunner.storeUser("pam");
        long row = add("pam", "Mine", "", SyncOp.NONE, false, 42);
        assertEquals(row, TonesContentProvider.getToneDBByRowId(app, row, "pam").getRowId());
        assertEquals(row, TonesContentProvider.getToneDBByRemoteId(app, 42, "pam").getRowId());
        // An unknown row id returns null rather than throwing.
        assertNull(TonesContentProvider.getToneDBByRowId(app, -1, "pam"));

        // After switching to quinn, server id 42 is not found in quinn's database, quinn's list is
        // empty and pam's rows are untouched.
        AppRunner.storeUser("quinn");
        assertNull(TonesContentProvider.getToneDBByRemoteId(app, 42, "quinn"));
        assertEquals(List.of(), list("quinn", false, null));
        assertEquals(List.of("Mine"), list("pam", false, null));

        // whole lists are not updated or deleted, only rows by id
        try {
            // An update on a user's whole-list URI is rejected with an IllegalArgumentException
            // whose message mentions "architecture".
            app.getContentResolver().update(TonesContentProvider.CONTENT_URI.buildUpon().appendPath("pam").build(),
                    new ContentValues(), null, null);
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("architecture"));
        }
        // Deleting by row id reports one row affected, and the row can no longer be read
        // afterwards.
        assertEquals(1, TonesContentProvider.deleteToneByRowId(app, row, "pam"));
        assertNull(TonesContentProvider.getToneDBByRowId(app, row, "pam"));
    }
}
