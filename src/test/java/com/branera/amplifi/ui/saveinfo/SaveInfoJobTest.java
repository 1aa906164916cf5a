/*
 * Drives the save-info screen as a user would, with the edit buffer as the record of the results.
 * One test plays a song from the music library, opens the screen from the editor's menu, then
 * types, auto-fills and picks a type, and checks each value in the buffer. The other sets buffer
 * fields directly and checks, one by one, the validation messages for saving and sharing. The
 * static helpers find the content fragment in R.id.container, tap drawer rows by their DrawerItems
 * ordinal, select action-bar items and their sub-items, and set or read text views. Each UI step
 * is followed by AppRunner.settle or waitFor, because the buffer's values arrive through its Async
 * setters.
 */
package com.branera.amplifi.ui.saveinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ActionMenuItemView;
import com.branera.amplifi.AppRunner;
import com.branera.amplifi.R;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.ui.drawer.DrawerItems;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import roboguice.RoboGuice;
import standin.media.MediaLibrary;

/**
 * E7: the save info screen, from the editor's menu, writes what is typed, picked from the lists
 * and filled from the playing song into the edit buffer, and says which field is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveInfoJobTest {

    @Test
    public void e7SaveInfoWritesFieldsListsAndTheSongToTheBuffer() {
        AppRunner.storeUser("ann");
        // The one song in the library, later picked in the player; auto-fill must bring back "Blue
        // Road", "Ann Lee", "Lee" and "Blues" as the song, band, guitarist and style.
        MediaLibrary.addSong("Blue Road", "Ann Lee", "Roads", "Blues", "Lee", 185000);
        Activity main = AppRunner.start(null);
        // The buffer comes from the application's RoboGuice injector, so the test reads the values
        // the screens write into it.
        EditorBuffer buffer = RoboGuice.getBaseApplicationInjector(AppRunner.app()).getInstance(EditorBuffer.class);

        // the song is put in the player: Music Library, Play My Music, Songs, the song
        drawer(main, DrawerItems.MUSIC_LIBRARY);
        content(main).getView().findViewById(R.id.music_mode_play_music).performClick();
        AppRunner.settle(500);
        ((FragmentTabHost) content(main).getView().findViewById(R.id.tabhost)).getTabWidget().getChildTabViewAt(1)
                .performClick();
        AppRunner.settle(500);
        // Tab 1 of the music tab host is the song list, which lives in the child fragment placed
        // in realtabcontent.
        AbsListView songs = (AbsListView) content(main).getChildFragmentManager().findFragmentById(R.id.realtabcontent)
                .getView().findViewById(R.id.lv_db_tones);
        // performItemClick needs a row view, so the adapter builds a fresh one for position 0, the
        // only song added.
        songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, songs.getAdapter().getItemId(0));
        AppRunner.settle(500);
        drawer(main, DrawerItems.EDITOR);

        // With no sub-item ids, menu selects the Save item itself, which opens the save-info
        // screen.
        menu(main, R.id.mi_save);
        View info = content(main).getView();
        assertTrue(content(main) instanceof SaveInfoFragment);
        // Before any edit the title shows the default "New Tone".
        assertEquals("New Tone", text(info, R.id.et_tone_title));
        // Auto-fill copies the playing song's details into the buffer; they are checked after the
        // wait.
        info.findViewById(R.id.auto_fill).performClick();
        type(info, R.id.et_tone_title, "Crunch");
        type(info, R.id.et_song_notes, "neck pickup");
        info.findViewById(R.id.type_choose).performClick();
        ListPopupWindow list = org.robolectric.Shadows.shadowOf(AppRunner.app()).getLatestListPopupWindow();
        // Item 1 of the type list is "Lead", as the buffer and the type field then show.
        list.getListView().performItemClick(list.getListView().getChildAt(1), 1, 1);
        // The comments and the type are waited for together; the name and the song fields are
        // checked only after that.
        AppRunner.waitFor(() -> "neck pickup".equals(buffer.getMetaComments()) && "Lead".equals(buffer.getMetaPtype()));

        assertEquals("Crunch", buffer.getMetaName());
        assertEquals("Blue Road|Ann Lee|Lee|Blues", buffer.getMetaSong() + "|" + buffer.getMetaBand() + "|"
                + buffer.getMetaGuitarist() + "|" + buffer.getMetaStyle());
        assertEquals("Lead", text(info, R.id.et_tone_type));
        assertEquals("Crunch", main.getTitle().toString());

        // A title of one space is reported as an empty title.
        type(info, R.id.et_tone_title, " ");
        AppRunner.waitFor(() -> " ".equals(buffer.getMetaName()));
        // Selects Save, then its sub-item Save to My Tones.
        menu(main, R.id.mi_save, R.id.mi_save_to_my_tones);
        AppRunner.waitFor(() -> AppRunner.visibleTexts(main).contains(main.getString(R.string.validation_empty_title)));
        // Validation stopped the save: the buffer still has no loaded row, which is -1.
        assertEquals(-1, buffer.getLoadedToneRowid());
    }

    /** Sharing names the first missing field in the order title, song, artist, style; no emoji. */
    @Test
    public void sharingValidationNamesTheFirstMissingField() {
        Activity main = AppRunner.start(null);
        EditorBuffer buffer = RoboGuice.getBaseApplicationInjector(AppRunner.app()).getInstance(EditorBuffer.class);
        // Fields are set only once the buffer reports that it is initialised.
        AppRunner.waitFor(() -> buffer.isInitialized());
        String[] styles = BaseSaveInfoFragment.STYLES;

        buffer.setMetaNameAsync(" ");
        AppRunner.waitFor(() -> " ".equals(buffer.getMetaName()));
        // Saving checks the title as well, but sharing also needs a song, an artist and a style.
        assertEquals(main.getString(R.string.validation_empty_title), buffer.getValidationStatusForSharing(main, styles));
        assertEquals(main.getString(R.string.validation_empty_title), buffer.getValidationStatusForSaving(main));
        buffer.setMetaNameAsync("Crunch");
        AppRunner.waitFor(() -> "Crunch".equals(buffer.getMetaName()));
        // Each step fills the field just reported, and the next missing one is named in turn:
        // title, song, artist, style.
        assertEquals(main.getString(R.string.validation_empty_song), buffer.getValidationStatusForSharing(main, styles));
        buffer.setMetaSongAsync("Blue Road");
        AppRunner.waitFor(() -> "Blue Road".equals(buffer.getMetaSong()));
        assertEquals(main.getString(R.string.validation_empty_artist), buffer.getValidationStatusForSharing(main, styles));
        buffer.setMetaBandAsync("Ann Lee");
        AppRunner.waitFor(() -> "Ann Lee".equals(buffer.getMetaBand()));
        assertEquals(main.getString(R.string.validation_empty_style), buffer.getValidationStatusForSharing(main, styles));
        buffer.setMetaStyleAsync("Blues");
        AppRunner.waitFor(() -> "Blues".equals(buffer.getMetaStyle()));
        // "OK" is what comes back when nothing is missing.
        assertEquals("OK", buffer.getValidationStatusForSharing(main, styles));
        buffer.setMetaCommentsAsync("so good \u2764");
        AppRunner.waitFor(() -> buffer.getMetaComments().startsWith("so good"));
        // An emoji in the comments blocks both sharing and Save As, even with every other field
        // filled.
        assertEquals(main.getString(R.string.validation_emoji_not_allowed), buffer.getValidationStatusForSharing(main, styles));
        assertEquals(main.getString(R.string.validation_emoji_not_allowed), buffer.getValidationStatusForSavingAs(main));
    }

    private static Fragment content(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void drawer(Activity main, DrawerItems row) {
        ListView rows = (ListView) main.findViewById(R.id.lv_navigation_drawer);
        // The drawer row's position is the enum constant's ordinal, so the order of DrawerItems
        // must follow the order of the drawer rows.
        int item = row.ordinal();
        rows.performItemClick(rows.getAdapter().getView(item, null, rows), item, item);
        AppRunner.settle(500);
    }

    /**
     * Selects the action bar's own item (or an item of its sub menu) as a tap on it does. The
     * action bar's views are looked up, so this holds for any framework action bar theme.
     */
    private static void menu(Activity main, int id, int... subMenuIds) {
        // Finds the action bar's view for the id and takes its MenuItem. This fails with a
        // ClassCastException or a NullPointerException if the item is not shown as an
        // ActionMenuItemView.
        MenuItem item = ((ActionMenuItemView) main.getWindow().getDecorView().findViewById(id)).getItemData();
        for (int subMenuId : subMenuIds) {
            // Each further id goes one sub-menu level down, so (mi_save, mi_save_to_my_tones)
            // picks the Save item's Save to My Tones entry.
            item = item.getSubMenu().findItem(subMenuId);
        }
        // Hands the item to the activity as a selection from the options panel, which is the path
        // a tap on it takes.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        AppRunner.settle(500);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
