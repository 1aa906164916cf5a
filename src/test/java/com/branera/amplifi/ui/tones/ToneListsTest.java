/*
 * Runs My Tones, Favorites, sync and tone search against the test server, with a fresh user per
 * test. Tones are seeded on the server for this user or for "bob", and then the app is started and
 * screens are opened from the drawer. The tests wait until the list adapters, the local rows read
 * by rows() and the server's lists agree. Helpers find the tab fragment in realtabcontent, tap a
 * shown view by its text, and delete the first row through the edit mode. One test points the app
 * at a closed port and restores the staging flag in a finally block.
 */
package com.branera.amplifi.ui.tones;

import static com.branera.amplifi.ui.tones.TonesRun.buffer;
import static com.branera.amplifi.ui.tones.TonesRun.content;
import static com.branera.amplifi.ui.tones.TonesRun.menu;
import static com.branera.amplifi.ui.tones.TonesRun.open;
import static com.branera.amplifi.ui.tones.TonesRun.preset;
import static com.branera.amplifi.ui.tones.TonesRun.tapStars;
import static com.branera.amplifi.ui.tones.TonesRun.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.branera.amplifi.AppRunner;
import com.branera.amplifi.BuildConfig;
import com.branera.amplifi.Config;
import com.branera.amplifi.R;
import com.branera.amplifi.cloud.network.CloudApiManager;
import com.branera.amplifi.cloud.sync.SyncOp;
import com.branera.amplifi.cloud.tones.Tone;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.device.data.Database;
import com.branera.amplifi.device.data.ToneDB;
import com.branera.amplifi.device.data.TonesContentProvider;
import com.branera.amplifi.device.data.helpers.ProductSpecificToneAddBuilder;
import com.branera.amplifi.device.data.helpers.ProductSpecificToneUpdateBuilder;
import com.branera.amplifi.ui.drawer.DrawerItems;
import com.branera.amplifi.ui.editor.EditorFragment;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** T2–T5: My Tones, Favorites, sync and tone search, from the drawer against the server. */
@RunWith(RobolectricTestRunner.class)
public class ToneListsTest {
    @Rule
    public final TestName test = new TestName();
    private String user;
    private EditorBuffer buffer;
    /**
     * Set by each test when it starts the app; tapText and the helpers that read menus and texts
     * use it.
     */
    private Activity main;

    /** A user of its own (the server outlives a test). */
    @Before
    public void newUser() {
        buffer = buffer();
        // "ann" plus the first two letters of the method name, such as "annt3" for the sync test.
        user = "ann" + test.getMethodName().substring(0, 2);
        AppRunner.storeUser(user);
    }

    private static ListView list(Fragment tab) {
        return (ListView) tab.getView().findViewById(R.id.lv_db_tones);
    }

    private static Fragment tab(Fragment tones) {
        // Settles before the lookup, so a tab that has just been opened or switched has its
        // fragment attached.
        AppRunner.settle(300);
        return tones.getChildFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    /** Taps the view showing this text, as a user taps a menu item. */
    private void tapText(String text) {
        View view = find(main.getWindow().getDecorView(), text);
        assertTrue(text + " on screen", view != null);
        view.performClick();
        AppRunner.settle(300);
    }

    private static View find(View view, String text) {
        // Depth-first search: the first shown TextView whose text equals the string wins, so
        // hidden views with the same label are skipped.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void t2MyTonesAndFavorites() {
        AppRunner.server().addTone(user, preset("Alpha"), false);
        AppRunner.server().addTone(user, preset("Bravo"), false);
        // A tone of "bob", favourited by this user through the API before the app starts; it shows
        // under Favorites and not under My Tones.
        long liked = AppRunner.server().addTone("bob", preset("Charlie"), true);
        new CloudApiManager(AppRunner.app()).favouriteTone(token(), liked, null);
        main = AppRunner.start(null);
        Fragment mine = tab(open(main, DrawerItems.MY_TONES));
        ListView list = list(mine);
        // My Tones lists only the user's own two tones.
        AppRunner.waitFor(() -> list.getAdapter().getCount() == 2);

        SearchView search = (SearchView) menu(main, mine).findItem(R.id.search).getActionView();
        // "bra" narrows the list to Bravo, and an empty query brings both tones back.
        search.setQuery("bra", false);
        AppRunner.waitFor(() -> list.getAdapter().getCount() == 1);
        search.setQuery("", false);
        AppRunner.waitFor(() -> list.getAdapter().getCount() == 2);

        // The first row is Alpha, so after the delete the server keeps only Bravo.
        deleteFirstRow(mine);
        AppRunner.waitFor(() -> list.getAdapter().getCount() == 1
                && new CloudApiManager(main).getMyTones(token(), false).size() == 1);
        assertEquals("Bravo", new CloudApiManager(main).getMyTones(token(), false).get(0).getName());

        // A tap loads the tone into the buffer, and the row's arrow then opens the editor with
        // that tone as the title.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRunner.waitFor(() -> "Bravo".equals(buffer.getMetaName()));
        list.getChildAt(0).findViewById(R.id.right_arrow_icon).performClick();
        assertTrue(content(main) instanceof EditorFragment);
        assertEquals("Bravo", main.getTitle().toString());

        FragmentTabHost tabs = (FragmentTabHost) open(main, DrawerItems.MY_TONES).getView().findViewById(R.id.tabhost);
        // Tab 1 of the My Tones host is Favorites.
        tabs.setCurrentTab(1);
        Fragment favorites = tab(content(main));
        assertTrue(favorites instanceof FavoritesFragment);
        AppRunner.waitFor(() -> list(favorites).getAdapter().getCount() == 1);
        deleteFirstRow(favorites);
        AppRunner.waitFor(() -> list(favorites).getAdapter().getCount() == 0);
        // getMyTones with true lists favourites; deleting the row from Favorites empties that list
        // on the server.
        assertTrue(new CloudApiManager(main).getMyTones(token(), true).isEmpty());
    }

    @Test
    public void t3SyncMirrorsTheServerBothWays() throws Exception {
        long alpha = AppRunner.server().addTone(user, preset("Alpha"), false);
        main = AppRunner.start(null);
        // the timer's first run at resume: the server's tone comes down
        AppRunner.waitFor(() -> rows().size() == 1 && synced(rows()));
        assertEquals(alpha, rows().get("Alpha").getToneId());

        // a new tone and an edit that did not reach the server; another device changes Alpha, adds Delta
        ProductSpecificToneAddBuilder added = new ProductSpecificToneAddBuilder();
        // A row inserted straight into the provider with no server id; it stays ADDED until a sync
        // uploads it.
        added.init("Local", "", "", "", "", "", "", user, 0, preset("Local"));
        TonesContentProvider.insertTone(main, added.build(), user);
        ProductSpecificToneUpdateBuilder edit = new ProductSpecificToneUpdateBuilder();
        // The local Alpha gets the song "Mine" and is marked UPDATED, while the server's Alpha
        // gets "Theirs", so both sides changed the same tone.
        edit.updateToneDetailsBlob(preset("Alpha", "song", "Mine"));
        edit.updateStatus(SyncOp.UPDATED);
        TonesContentProvider.updateToneByRowId(main, rows().get("Alpha").getRowId(), edit.build(), user);
        CloudApiManager cloud = new CloudApiManager(main);
        cloud.updateTone(token(), alpha, preset("Alpha", "song", "Theirs"));
        AppRunner.server().addTone(user, preset("Delta"), false);

        // My Tones: its resume asks again, but the last sync is under 15 minutes old
        Fragment mine = tab(open(main, DrawerItems.MY_TONES));
        // Only Alpha and Local show, because Delta cannot come down until a sync runs.
        AppRunner.waitFor(() -> list(mine).getAdapter().getCount() == 2);
        assertEquals(SyncOp.ADDED, rows().get("Local").getSyncOp());

        // pull to refresh: Delta comes down, Local goes up, the clash keeps both sides
        ((SwipeRefreshLayout.OnRefreshListener) mine).onRefresh();
        // Four rows: Alpha, Local, Delta and the copy made by the clash.
        AppRunner.waitFor(() -> list(mine).getAdapter().getCount() == 4 && synced(rows()));
        Map<String, ToneDB> rows = rows();
        Map<String, Long> server = new HashMap<>();
        for (Tone tone : cloud.getMyTones(token(), false)) {
            server.put(tone.getName(), tone.getId());
            assertEquals((long) tone.getId(), rows.get(tone.getName()).getToneId());
        }
        // Every server tone has a local row of the same name with the same server id, and the two
        // name sets are equal.
        assertEquals(server.keySet(), rows.keySet());
        // Alpha now holds the server's "Theirs", and the local "Mine" edit survives in a copy
        // whose name starts with "Alpha_1_".
        assertTrue(new String(rows.get("Alpha").getPresetBlob(), StandardCharsets.UTF_8).contains("Theirs"));
        rows.keySet().removeAll(Arrays.asList("Alpha", "Delta", "Local"));
        // After the three known names are removed, only the copy is left.
        String copy = rows.keySet().iterator().next();
        assertTrue(copy.startsWith("Alpha_1_"));
        assertTrue(new String(rows.get(copy).getPresetBlob(), StandardCharsets.UTF_8).contains("Mine"));
    }

    private static boolean synced(Map<String, ToneDB> rows) {
        for (ToneDB row : rows.values()) {
            // Any row with a pending op or no blob makes the whole map unsynced; an empty map
            // counts as synced.
            if (row.getSyncOp() != SyncOp.NONE || row.getPresetBlob() == null) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void t4SearchDownloadNothingFoundAndOffline() {
        AppRunner.server().addTone("bob", preset("Wish Lead", "song", "Wish"), true);
        AppRunner.server().addTone("bob", preset("Wish Verse", "song", "Wish"), true);
        AppRunner.server().addTone("bob", preset("Wish Draft", "song", "Wish"), false);
        main = AppRunner.start(null);
        Fragment search = open(main, DrawerItems.TONE_SEARCH);
        ListView list = (ListView) search.getView().findViewById(R.id.lv_searchtones);
        search(search, "wish");
        AppRunner.waitFor(() -> list.getAdapter().getCount() == 3);
        // Only the two tones added with true are counted as found, yet the adapter holds three
        // entries.
        assertTrue(AppRunner.visibleTexts(main).contains("2 tones found"));

        // Entry 2 is Wish Verse; tapping it loads the tone into the buffer without making a local
        // row, so the row id stays -1.
        list.performItemClick(list.getChildAt(2), 2, 2);
        AppRunner.waitFor(() -> "Wish Verse".equals(buffer.getMetaName()));
        waitForText("New preset set");
        assertEquals(-1, buffer.getLoadedToneRowid());

        search(search, "polka");
        waitForText(main.getString(R.string.no_tones_found));

        // Removing the active network and broadcasting the change must bring up the no-internet
        // view.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.settle(300);
        assertEquals(View.VISIBLE, search.getView().findViewById(R.id.bv_no_internet).getVisibility());
    }

    @Test
    public void t5RateASearchRowThenClearIt() {
        long id = AppRunner.server().addTone("bob", preset("Glow Lead", "song", "Glow"), true);
        main = AppRunner.start(null);
        Fragment search = open(main, DrawerItems.TONE_SEARCH);
        ListView list = (ListView) search.getView().findViewById(R.id.lv_searchtones);
        search(search, "glow");
        // The one tone gives two entries, and its rating bar is on entry 1.
        AppRunner.waitFor(() -> list.getAdapter().getCount() == 2);
        View stars = list.getChildAt(1).findViewById(R.id.rb_tone_rating);
        // The same three stars tapped twice: the first tap sets the rating and the second clears
        // it.
        tapStars(stars, 3);
        waitForText("Rating sent");
        assertEquals(3f, searched("glow").getUserRating(), 0f);
        tapStars(stars, 3);
        waitForText("Rating cleared");
        assertFalse(searched("glow").hasUserRating());
        assertEquals(id, (long) searched("glow").getId());
    }

    @Test
    public void aSearchTheServerCannotAnswerIsReportedOnTheList() {
        main = AppRunner.start(null);
        Fragment search = open(main, DrawerItems.TONE_SEARCH);
        // the network is up, the server is not: a closed port
        Config.ENABLE_STAGING_ENV = true;
        AccountManager.setServerAddress(main, "http://127.0.0.1:9");
        try {
            search(search, "anything");
            waitForText(main.getString(R.string.network_error_problem));
        } finally {
            Config.ENABLE_STAGING_ENV = BuildConfig.DEBUG;
        }
    }

    /** Types the query into the search field and submits it. */
    private void search(Fragment search, String query) {
        ((SearchView) menu(main, search).findItem(R.id.search).getActionView()).setQuery(query, true);
    }

    private Tone searched(String query) {
        // The first tone of a server search for the query, with the same second argument as the
        // publish check.
        return new CloudApiManager(main).getTones(token(), query, "2097153").getResult().getData().getTones().get(0);
    }

    private void waitForText(String text) {
        AppRunner.waitFor(() -> AppRunner.visibleTexts(main).contains(text));
    }

    /** The user's My Tones rows in the local database, by name. */
    private Map<String, ToneDB> rows() {
        Map<String, ToneDB> rows = new HashMap<>();
        // Rows are keyed by name, so two rows with the same name would leave only the last one
        // read.
        Cursor cursor = TonesContentProvider.getTones(AppRunner.app(), false, null, user);
        while (cursor.moveToNext()) {
            ToneDB row = Database.createFromCursor(cursor);
            rows.put(row.getMetaName(), row);
        }
        cursor.close();
        return rows;
    }

    /** Edit, tick the first row, Delete (the action mode's item), and the service deletes. */
    private void deleteFirstRow(Fragment tab) {
        // Edit starts the selection mode and a tap ticks row 0. Delete is found by its label
        // because it is an item of the action mode, not of the fragment's menu.
        tab.onOptionsItemSelected(menu(main, tab).findItem(R.id.edit));
        AppRunner.settle(300);
        list(tab).performItemClick(list(tab).getChildAt(0), 0, 0);
        tapText(main.getString(R.string.lbl_main_menu_delete));
    }
}
