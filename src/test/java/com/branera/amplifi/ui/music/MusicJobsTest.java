/*
 * Drives the app's music screens in Robolectric the way a user would, starting the app with a
 * stored user, songs added to the media library, and tones published to the cloud server. The
 * static helpers do that driving: drawer, openLibrary, tab and search reach a screen, and rows,
 * texts and groups turn list adapters into comparable strings. Nearly every helper ends by
 * settling the app so that fragment changes and background work have finished before the next
 * lookup. Other tests in this package reuse the helpers, so changing their output format changes
 * what those tests compare.
 */
package com.branera.amplifi.ui.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SectionIndexer;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branera.amplifi.AppRunner;
import com.branera.amplifi.R;
import com.branera.amplifi.cloud.network.CloudApiManager;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.helpers.Utils;
import com.branera.amplifi.music.MusicPlayerService;
import com.branera.amplifi.ui.drawer.DrawerItems;
import com.branera.amplifi.ui.editor.EditorFragment;
import com.branera.amplifi.ui.music.album.AlbumsFragment;
import com.branera.amplifi.ui.music.song.AlbumSongsFragment;
import com.branera.amplifi.ui.music.song.SongAdapter;
import com.branera.amplifi.ui.player.PlayerFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.RoboGuice;
import standin.media.MediaLibrary;

/**
 * M1 library, M2 play, M3 matching tones, each from the start with a signed-in user, with the songs in
 * the media library stand-in and the tones on the cloud server stand-in; and the rules of the
 * matching-tone groups and of the song times.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {

    /**
     * Clicks the drawer row at the enum constant's ordinal, passing that ordinal as both position
     * and id, so it depends on the drawer's rows following the order of DrawerItems.
     */
    static void drawer(Activity main, DrawerItems item) {
        ListView rows = (ListView) main.findViewById(R.id.lv_navigation_drawer);
        rows.performItemClick(rows.getAdapter().getView(item.ordinal(), null, rows), item.ordinal(), item.ordinal());
    }

    /** Drawer "Music Library", then "Play My Music": the library screen. */
    static Fragment openLibrary(Activity main) {
        // Each content() call settles before its lookup, so the button is searched in the
        // music-mode fragment only after the drawer's switch has been committed.
        drawer(main, DrawerItems.MUSIC_LIBRARY);
        content(main).getView().findViewById(R.id.music_mode_play_music).performClick();
        return content(main);
    }

    /**
     * Returns the fragment currently in the main container, which is the screen the user sees.
     */
    static Fragment content(Activity main) {
        // Without this wait, pending transactions would leave the previous fragment in the
        // container and the lookup would return it.
        AppRunner.settle(500);
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Tabs are chosen by index, which the tests use as 0 artists, 1 songs, 2 albums, 3 playlists.
     */
    static void tab(Fragment library, int index) {
        ((FragmentTabHost) library.getView().findViewById(R.id.tabhost)).getTabWidget().getChildTabViewAt(index)
                .performClick();
        AppRunner.settle(500);
    }

    /** Taps the action bar's search item and types into its search box. */
    static void search(Activity main, String query) {
        // The search box lives in the action bar, so it is found from the window's decor view
        // rather than from the fragment.
        View decor = main.getWindow().getDecorView();
        SearchView box = find(decor, SearchView.class, null);
        // When the box is missing or collapsed, tapping the menu item labelled with the search
        // string expands it; the second lookup then finds it.
        if (box == null || !box.isShown()) {
            find(decor, TextView.class, main.getString(R.string.lbl_main_menu_search)).performClick();
            box = find(decor, SearchView.class, null);
        }
        box.setQuery(query, false);
        AppRunner.settle(500);
    }

    /**
     * Depth-first, pre-order search returning the first view of the given type, or null if none
     * matches; with a null text any view of the type matches, otherwise the view is cast to
     * TextView, so the type must then be a TextView.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return (T) view;
        }
        // The loop condition also guards the cast, so a leaf view simply ends the search on its
        // branch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of each row of a list, in order. */
    static List<String> rows(AbsListView list) {
        // Each row view is built fresh from the adapter with no recycled view, so rows outside the
        // visible window are included too.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // For example the artist row with name and count text views becomes "Ann Lee|1
            // album(s), 2 song(s)".
            rows.add(String.join("|", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    /**
     * Collects the texts of a view tree in depth-first order, only from text views that are
     * themselves visible.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only the view's own visibility is checked; a visible text view inside a hidden parent is
        // still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Passes the adapter's own item id, unlike drawer(), so screens that look rows up by id get
     * the right one.
     */
    static void tap(AbsListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        AppRunner.settle(500);
    }

    /**
     * A tab host's pages are child fragments, so the list is taken from the first visible child; a
     * screen without visible children is searched directly.
     */
    static AbsListView list(Fragment fragment, int id) {
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            if (child != null && child.isVisible()) {
                return (AbsListView) child.getView().findViewById(id);
            }
        }
        return (AbsListView) fragment.getView().findViewById(id);
    }

    /**
     * Expects artists with album and song counts, songs in title order, albums, and playlists in
     * their own order, then drills from an artist to its album's songs.
     */
    @Test
    public void m1LibraryTabsSearchAndDrillDown() {
        AppRunner.storeUser("ann");
        // Durations are in milliseconds: 185000 is 3 minutes 5 seconds, shown as 3:05.
        long blue = MediaLibrary.addSong("Blue Road", "Ann Lee", "Roads", "Blues", "Lee", 185000);
        MediaLibrary.addSong("Apple Tree", "Ann Lee", "Roads", "Blues", "Lee", 125000);
        long cold = MediaLibrary.addSong("Cold Sun", "Bo Dee", "Suns", "Rock", "Dee", 3725000);
        // The playlist is built with Cold Sun before Blue Road, and the playlist screen keeps that
        // order rather than sorting by title.
        MediaLibrary.addPlaylist("Drive", cold, blue);
        Activity main = AppRunner.start(null);
        Fragment library = openLibrary(main);
        assertEquals("Music Library", main.getTitle().toString());

        AbsListView artists = list(library, R.id.artists_list);
        // Ann Lee has two songs on one album, so her row reads 1 album(s), 2 song(s).
        assertEquals(Arrays.asList("Ann Lee|1 album(s), 2 song(s)", "Bo Dee|1 album(s), 1 song(s)"), rows(artists));
        search(main, "bo");
        assertEquals(Arrays.asList("Bo Dee|1 album(s), 1 song(s)"), rows(artists));

        tab(library, 1);
        AbsListView songs = list(library, R.id.lv_db_tones);
        // 3725000 ms is 62 minutes 5 seconds; minutes are not carried into hours, so it shows as
        // 62:05.
        assertEquals(Arrays.asList("Apple Tree|Ann Lee|Roads|2:05", "Blue Road|Ann Lee|Roads|3:05",
                "Cold Sun|Bo Dee|Suns|62:05"), rows(songs));
        search(main, "road");
        assertEquals(2, songs.getCount());
        // the fast scroller's letters come from the filtered rows
        search(main, "sun");
        // After the "sun" filter only Cold Sun remains, so the section index has the single letter
        // C at position 0.
        SectionIndexer index = (SectionIndexer) songs.getAdapter();
        assertEquals(Arrays.asList('C'), Arrays.asList(index.getSections()));
        assertEquals(0, index.getPositionForSection(index.getSectionForPosition(0)));

        tab(library, 2);
        assertEquals(Arrays.asList("Roads|Ann Lee", "Suns|Bo Dee"), rows(list(library, R.id.lv_db_tones)));

        tab(library, 3);
        tap(list(library, R.id.lv_db_tones), 0);
        Fragment playlist = content(main);
        assertEquals("Drive", main.getTitle().toString());
        assertEquals(Arrays.asList("Cold Sun|Bo Dee|Suns|62:05", "Blue Road|Ann Lee|Roads|3:05"),
                rows((AbsListView) playlist.getView().findViewById(R.id.lv_db_tones)));

        // artist -> albums -> the album's songs by track
        main.onBackPressed();
        library = content(main);
        tab(library, 0);
        tap(list(library, R.id.artists_list), 0);
        Fragment albums = content(main);
        assertTrue(albums instanceof AlbumsFragment);
        AbsListView artistAlbums = (AbsListView) albums.getView().findViewById(R.id.lv_db_tones);
        assertEquals(Arrays.asList("Roads|Ann Lee"), rows(artistAlbums));
        tap(artistAlbums, 0);
        Fragment albumSongs = content(main);
        assertTrue(albumSongs instanceof AlbumSongsFragment);
        // The first visible text is skipped; the rest are artist, album, song count, then number,
        // title and time for each song, with Blue Road first.
        assertEquals(Arrays.asList("Ann Lee", "Roads", "Songs: 2", "1", "Blue Road", "3:05", "2", "Apple Tree", "2:05"),
                AppRunner.visibleTexts(main).subList(1, 10));
        assertFalse(AppRunner.visibleTexts(main).contains("Cold Sun"));
    }

    /**
     * Plays a song and checks play and pause, seeking, next and previous at the ends of the list,
     * the three repeat states, and the service's notification after leaving the player.
     */
    @Test
    public void m2PlayASongWithTheControlsAndTheServiceNotification() throws Exception {
        AppRunner.storeUser("bob");
        MediaLibrary.addSong("Blue Road", "Ann Lee", "Roads", "Blues", "Lee", 185000);
        MediaLibrary.addSong("Apple Tree", "Ann Lee", "Roads", "Blues", "Lee", 125000);
        MediaLibrary.addSong("Cold Sun", "Bo Dee", "Suns", "Rock", "Dee", 200000);
        Activity main = AppRunner.start(null);
        Fragment library = openLibrary(main);
        tab(library, 1);
        // The songs tab lists by title, so row 1 of Apple Tree, Blue Road, Cold Sun is Blue Road.
        tap(list(library, R.id.lv_db_tones), 1);
        Fragment nowPlaying = content(main);
        assertEquals("Now Playing", main.getTitle().toString());
        PlayerFragment player = (PlayerFragment) nowPlaying.getChildFragmentManager().findFragmentById(R.id.player_container);
        MusicPlayerService service = player.getMusicPlayerService();
        View view = player.getView();
        assertEquals("Blue Road", text(view, R.id.tv_song_title));
        assertEquals("Blue Road", text(nowPlaying.getView(), R.id.now_playing_title));
        // Before the first tap the play button is activated while nothing plays; after it starts
        // playing the button is no longer activated.
        assertTrue(view.findViewById(R.id.play).isActivated());

        view.findViewById(R.id.play).performClick();
        assertTrue(service.isPlaying());
        assertFalse(view.findViewById(R.id.play).isActivated());
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        // The seek bar's maximum is the song's duration in milliseconds.
        assertEquals(185000, seekBar.getMax());
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        // A user drag is simulated by calling the listener's start, change and stop in order;
        // playback must continue after the seek.
        drag.onProgressChanged(seekBar, 60000, true);
        drag.onStopTrackingTouch(seekBar);
        AppRunner.settle(0);
        assertTrue(service.isPlaying());
        assertEquals("1:00", text(view, R.id.time));
        // Only the prefix is checked because playback moves on: 185000 minus 60000 is 125000 ms,
        // or 2:05, and a few more seconds may already have passed.
        assertTrue(text(view, R.id.time_left).startsWith("-2:0"));

        view.findViewById(R.id.next).performClick();
        assertEquals("Cold Sun", text(view, R.id.tv_song_title));
        AppRunner.settle(500);
        assertEquals("Cold Sun", text(nowPlaying.getView(), R.id.now_playing_title));
        // Cold Sun is the last song, so with repeat off next is disabled.
        assertFalse(view.findViewById(R.id.next).isEnabled());
        view.findViewById(R.id.prev).performClick();
        assertEquals("Blue Road", text(view, R.id.tv_song_title));
        view.findViewById(R.id.next).performClick();

        ImageView repeat = (ImageView) view.findViewById(R.id.shuffle);
        // The button with the shuffle id cycles repeat: all, then one, then off; with repeat all
        // next is enabled again and wraps past the last song.
        repeat.performClick();
        assertEquals(R.drawable.player_repeat_all, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        assertTrue(view.findViewById(R.id.next).isEnabled());
        // From Cold Sun, repeat all makes next wrap to the first song, Apple Tree.
        view.findViewById(R.id.next).performClick();
        assertEquals("Apple Tree", text(view, R.id.tv_song_title));
        repeat.performClick();
        assertEquals(MusicPlayerService.REPEAT_STATE.REPEAT_ONE, service.getRepeatState());
        assertTrue(service.isShouldRepeat());
        repeat.performClick();
        assertEquals(R.drawable.player_repeat, shadowOf(repeat.getDrawable()).getCreatedFromResId());

        // Pause and resume so the song is playing when the player is left.
        view.findViewById(R.id.play).performClick();
        assertFalse(service.isPlaying());
        view.findViewById(R.id.play).performClick();

        // leaving the player while it plays: the service's notification, with pause and stop
        drawer(main, DrawerItems.EDITOR);
        // The notification appears only after the player screen is gone, so the test waits for it.
        AppRunner.waitFor(() -> shadowOf(service).getLastForegroundNotification() != null);
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Apple Tree", shadowOf(shown).getContentTitle().toString());
        assertEquals("Pause", shown.actions[0].title.toString());
        assertEquals("Stop", shown.actions[1].title.toString());
        // Sending the Pause action pauses the service and changes that action's title to Play.
        shown.actions[0].actionIntent.send();
        AppRunner.waitFor(() -> "Play".equals(shadowOf(service).getLastForegroundNotification().actions[0].title.toString()));
        assertFalse(service.isPlaying());
        // The Stop action makes the service stop itself and removes all notifications.
        shadowOf(service).getLastForegroundNotification().actions[1].actionIntent.send();
        AppRunner.settle(100);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    /**
     * Reads the text of the text view with the given id under the parent.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A public tone on the server whose preset names a song, band and style. */
    static long tone(String name, String song, String band, String style) {
        JsonObject preset = new JsonParser().parse(Utils.readFromAssetFile(AppRunner.app(), "default_preset.json"))
                .getAsJsonObject();
        JsonObject meta = preset.getAsJsonObject("data").getAsJsonObject("meta");
        meta.addProperty("name", name);
        meta.addProperty("song", song);
        meta.addProperty("band", band);
        meta.addProperty("style", style);
        // Publishes the preset to the server under the user "cid" with the public flag set, and
        // returns the tone's id for later calls such as favouriting.
        return AppRunner.server().addTone("cid", preset.toString().getBytes(StandardCharsets.UTF_8), true);
    }

    /** Library, Songs tab, the song at a row: the now playing screen once its tones are listed. */
    static Fragment playFromSongs(Activity main, int row) {
        Fragment library = openLibrary(main);
        tab(library, 1);
        tap(list(library, R.id.lv_db_tones), row);
        Fragment nowPlaying = content(main);
        TextView header = (TextView) nowPlaying.getView().findViewById(R.id.matching_tones_header);
        // The header reads the searching string while the tone search runs; any other text means
        // the results are in.
        AppRunner.waitFor(() -> !header.getText().toString().equals(main.getString(R.string.searching_tones)));
        return nowPlaying;
    }

    /** Each group of the matching tones: its header, then its tones' names. */
    static List<String> groups(ExpandableListView tones) {
        List<String> groups = new ArrayList<>();
        ExpandableListAdapter adapter = tones.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // A group's header is the first visible text of its group view, built as expanded.
            StringBuilder group = new StringBuilder(texts(adapter.getGroupView(g, true, null, tones)).get(0));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Each child row adds its tone name, so a group reads like "Similar Tones|Lee
                // Clean|Blues Box".
                group.append("|").append(text(toneRow(tones, g, c), R.id.tv_tone_name));
            }
            groups.add(group.toString());
        }
        return groups;
    }

    /**
     * Builds a fresh child row view so its buttons can be clicked directly.
     */
    static View toneRow(ExpandableListView tones, int group, int child) {
        return tones.getExpandableListAdapter().getChildView(group, child, false, null, tones);
    }

    /**
     * Expects tones matching the song title as recommended, tones matching the band or the genre
     * as similar, auto-load of the first tone into the editor, and favouriting that moves a tone
     * into its own group.
     */
    @Test
    public void m3MatchingTonesLoadAutoLoadFavouriteAndUnfavourite() {
        AppRunner.storeUser("cid");
        // With auto-load on, the first listed tone is loaded into the editor without a tap.
        AccountManager.setAutoLoadTones(AppRunner.app(), true);
        MediaLibrary.addSong("Blue Road", "Ann Lee", "Roads", "Blues", "Lee", 185000);
        // Road Crunch names the song itself; Lee Clean shares the band, Blues Box shares the
        // song's genre as style, and Unrelated shares nothing and is left out, giving three
        // matches.
        tone("Road Crunch", "Blue Road", "Ann Lee", "Rock");
        tone("Lee Clean", "Other Song", "Ann Lee", "Pop");
        tone("Blues Box", "Other Song", "Someone", "Blues");
        tone("Unrelated", "Other Song", "Someone", "Pop");
        EditorBuffer editor = RoboGuice.getInjector(AppRunner.app()).getInstance(EditorBuffer.class);
        Activity main = AppRunner.start(null);
        Fragment nowPlaying = playFromSongs(main, 0);
        ExpandableListView tones = (ExpandableListView) nowPlaying.getView().findViewById(R.id.lv_now_playing_matching_tones);
        assertEquals("3 matching tones", text(nowPlaying.getView(), R.id.matching_tones_header));
        // Road Crunch is the only recommended tone, so it is the first tone and the one
        // auto-loaded.
        assertEquals(Arrays.asList("Recommended Tones|Road Crunch", "Similar Tones|Lee Clean|Blues Box"), groups(tones));
        // Loading runs in the background, so the editor's preset name is polled.
        AppRunner.waitFor(() -> "Road Crunch".equals(editor.getMetaName()));

        // tap a tone: loaded into the editor
        int blues = tones.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1));
        // The click needs the flat list position of group 1, child 1, which counts the group
        // headers above it.
        tones.performItemClick(toneRow(tones, 1, 1), blues, 1);
        AppRunner.waitFor(() -> "Blues Box".equals(editor.getMetaName()));

        // a favourite heads the list, and so is the first tone, auto-loaded
        toneRow(tones, 1, 0).findViewById(R.id.iv_ready_to_rock).performClick();
        // Favouriting puts Lee Clean into a new first group, which makes it the first tone and so
        // the one auto-loaded.
        AppRunner.waitFor(() -> groups(tones).get(0).equals("Your Favorite|Lee Clean"));
        assertEquals(Arrays.asList("Your Favorite|Lee Clean", "Recommended Tones|Road Crunch", "Similar Tones|Blues Box"),
                groups(tones));
        assertTrue(toneRow(tones, 0, 0).findViewById(R.id.iv_ready_to_rock).isActivated());
        AppRunner.waitFor(() -> "Lee Clean".equals(editor.getMetaName()));
        toneRow(tones, 0, 0).findViewById(R.id.iv_ready_to_rock).performClick();
        // Unfavouriting drops the group and Lee Clean returns to the similar group ahead of Blues
        // Box, so Road Crunch is auto-loaded again.
        AppRunner.waitFor(() -> groups(tones).size() == 2);
        assertEquals(Arrays.asList("Recommended Tones|Road Crunch", "Similar Tones|Lee Clean|Blues Box"), groups(tones));
        AppRunner.waitFor(() -> "Road Crunch".equals(editor.getMetaName()));

        // the arrow loads the tone and opens the editor
        toneRow(tones, 1, 1).findViewById(R.id.iv_open_tone_arrow).performClick();
        // The arrow loads the tone and then switches the container to the editor.
        AppRunner.waitFor(() -> content(main) instanceof EditorFragment);
        assertEquals("Blues Box", editor.getMetaName());
    }

    /**
     * Expects eight matches shown as the favourite plus the first five others, a footer that
     * reveals five more, and a fresh search when the next song starts.
     */
    @Test
    public void matchingTonesAreGroupedFavouriteFirstAndShownFiveMoreAtATime() {
        AppRunner.storeUser("dan");
        MediaLibrary.addSong("Green Hill", "Cy Moe", "Hills", "Jazz", "Moe", 185000);
        MediaLibrary.addSong("Quiet", "Nobody", "None", "Ambient", "N", 185000);
        tone("R1", "Green Hill", "Cy Moe", "Pop");
        tone("R2", "Green Hill", "Cy Moe", "Pop");
        for (int i = 1; i <= 5; i++) {
            tone("S" + i, "Other", "Someone", "Jazz");
        }
        // S6 is the sixth similar tone and would fall past the first five; favouriting it on the
        // server before start puts it in its own group.
        long favourite = tone("S6", "Other", "Someone", "Jazz");
        String token = AccountManager.getUserData(AppRunner.app()).getToken();
        new CloudApiManager(AppRunner.app()).favouriteTone(token, favourite, "1");
        Activity main = AppRunner.start(null);
        Fragment nowPlaying = playFromSongs(main, 0);
        View view = nowPlaying.getView();
        ExpandableListView tones = (ExpandableListView) view.findViewById(R.id.lv_now_playing_matching_tones);
        // Two recommended and six similar tones make eight; the favourite is counted among them.
        assertEquals("8 matching tones", text(view, R.id.matching_tones_header));
        // five shown besides the favourite, which has its own group even beyond the first five
        assertEquals(Arrays.asList("Your Favorite|S6", "Recommended Tones|R1|R2", "Similar Tones|S1|S2|S3"), groups(tones));
        View more = view.findViewById(R.id.matching_tones_footer);
        assertEquals(View.VISIBLE, more.getVisibility());
        // The footer adds the remaining S4 and S5; with nothing left it hides.
        more.performClick();
        assertEquals(Arrays.asList("Your Favorite|S6", "Recommended Tones|R1|R2", "Similar Tones|S1|S2|S3|S4|S5"),
                groups(tones));
        assertEquals(View.GONE, more.getVisibility());

        // the next song's search replaces the list
        nowPlaying.getChildFragmentManager().findFragmentById(R.id.player_container).getView().findViewById(R.id.next)
                .performClick();
        // Quiet, the next song by title, shares no song, band or style with any tone, so even the
        // favourite S6 is not listed and no groups remain.
        AppRunner.waitFor(() -> text(view, R.id.matching_tones_header).equals("No matching tones"));
        assertEquals(0, groups(tones).size());
    }

    /**
     * Checks that the list row and the time formatter give the same minutes and seconds for the
     * same durations.
     */
    @Test
    public void songTimesShowMinutesAndSecondsAlikeInTheListAndThePlayer() {
        // Seconds are truncated, not rounded: 7999 ms is 0:07 and 59999 ms is 0:59, while 60000 ms
        // turns over to 1:00.
        int[] durations = {0, 7999, 59999, 60000, 3725000};
        String[] shown = {"0:00", "0:07", "0:59", "1:00", "62:05"};
        for (int i = 0; i < durations.length; i++) {
            MediaLibrary.addSong("Song " + i, "Ann Lee", "Roads", "Blues", "Lee", durations[i]);
        }
        // A plain activity is enough because the adapter reads the library directly, without a
        // user or the main screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SongAdapter songs = new SongAdapter(activity);
        for (int i = 0; i < durations.length; i++) {
            // Rows are compared by index, and the titles Song 0 to Song 4 sort the same as they
            // were added.
            assertEquals(shown[i], text(songs.getView(i, null, new ListView(activity)), R.id.length));
            assertEquals(shown[i], Utils.parseSongTimeFromLong(durations[i]));
        }
    }
}
