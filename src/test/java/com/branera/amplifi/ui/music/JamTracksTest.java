package com.branera.amplifi.ui.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.branera.amplifi.AppRunner;
import com.branera.amplifi.R;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.helpers.Utils;
import com.branera.amplifi.music.MusicPlayerService;
import com.branera.amplifi.ui.drawer.DrawerItems;
import com.branera.amplifi.ui.editor.EditorFragment;
import com.branera.amplifi.ui.player.PlayerFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import roboguice.RoboGuice;
import standin.media.MediaLibrary;

/**
 * M4 jam tracks from the start, with the Demo category from the app's asset and the others from
 * the cloud server stand-in, whose zips are built here as the server keeps them (the asset
 * Demo.zip was made once with jamZip: songs "Slow Blues" and "Rock Groove", a tone for each).
 */
@RunWith(RobolectricTestRunner.class)
public class JamTracksTest {

    /**
     * A category zip as the server keeps it: the folder entries first, then {@code <name>/Audio/}
     * with a small tagged mp3 per song and {@code <name>/Tones/} with a preset file per tone, each
     * tone {id, name, song}.
     */
    public static void jamZip(File zip, String name, String[] songs, Object[][] tones) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(name + "/"));
            out.putNextEntry(new ZipEntry(name + "/Audio/"));
            for (String song : songs) {
                out.putNextEntry(new ZipEntry(name + "/Audio/" + song + ".mp3"));
                out.write(mp3(song, name + " Band", name));
            }
            out.putNextEntry(new ZipEntry(name + "/Tones/"));
            for (Object[] tone : tones) {
                out.putNextEntry(new ZipEntry(name + "/Tones/" + tone[1] + ".l6p"));
                out.write(preset((Integer) tone[0], (String) tone[1], (String) tone[2], name));
            }
        }
    }

    /** A small tagged mp3, as the media library stand-in writes its songs. */
    static byte[] mp3(String title, String artist, String album) throws Exception {
        File file = File.createTempFile("song", ".mp3");
        MediaLibrary.writeMp3(file, title, artist, album, album, artist);
        byte[] bytes = Files.readAllBytes(file.toPath());
        file.delete();
        return bytes;
    }

    /** The app's default preset with the tone's meta, as the editor library reads presets. */
    static byte[] preset(int id, String name, String song, String style) {
        JsonObject preset = new JsonParser().parse(Utils.readFromAssetFile(AppRunner.app(), "default_preset.json"))
                .getAsJsonObject();
        JsonObject meta = preset.getAsJsonObject("data").getAsJsonObject("meta");
        meta.addProperty("name", name);
        meta.addProperty("author", "Amp Remote");
        meta.addProperty("song", song);
        meta.addProperty("guitarist", style + " Band");
        meta.addProperty("style", style);
        meta.addProperty("rating", 4);
        meta.addProperty("tnid", id);
        return preset.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Drawer "Music Library", then "Play Jam Tracks": the categories' list. */
    static AbsListView openCategories(Activity main) {
        MusicJobsTest.drawer(main, DrawerItems.MUSIC_LIBRARY);
        MusicJobsTest.content(main).getView().findViewById(R.id.music_mode_play_jam_tracks).performClick();
        return (AbsListView) MusicJobsTest.content(main).getView().findViewById(R.id.category_list);
    }

    /** The rows of a list in name order (files are listed in no set order). */
    static List<String> sortedRows(AbsListView list) {
        List<String> rows = MusicJobsTest.rows(list);
        Collections.sort(rows);
        return rows;
    }

    static int rowOf(AbsListView list, String text) {
        return MusicJobsTest.rows(list).indexOf(text);
    }

    /** Taps a category; the progress shows until the download ends. */
    static void download(Activity main, AbsListView categories, int row) {
        View progress = MusicJobsTest.content(main).getView().findViewById(R.id.category_list_progress_view);
        categories.performItemClick(categories.getAdapter().getView(row, null, categories), row, row);
        assertEquals(View.VISIBLE, progress.getVisibility());
        AppRunner.waitFor(() -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void m4CategoriesDownloadSongsPlayTonesIntoTheEditorAndDelete() throws Exception {
        AppRunner.storeUser("jo");
        File folder = Files.createTempDirectory("jam").toFile();
        jamZip(new File(folder, "Blues.zip"), "Blues", new String[] {"Shuffle", "Walk"},
                new Object[][] {{7001, "Shuffle Drive", "Shuffle"}, {7002, "Walk Clean", "Walk"}});
        jamZip(new File(folder, "Funk.zip"), "Funk", new String[] {"Groove", "Slap"}, new Object[0][]);
        // Jazz arrives cut short, as an interrupted transfer leaves it
        File jazz = new File(folder, "Jazz.zip");
        jamZip(jazz, "Jazz", new String[] {"Swing"}, new Object[0][]);
        Files.write(jazz.toPath(), Arrays.copyOf(Files.readAllBytes(jazz.toPath()), (int) jazz.length() / 2));
        AppRunner.server().setJamFolder(folder);
        EditorBuffer editor = RoboGuice.getInjector(AppRunner.app()).getInstance(EditorBuffer.class);
        Activity main = AppRunner.start(null);
        AbsListView categories = openCategories(main);
        assertEquals("Jam Tracks", main.getTitle().toString());
        assertEquals(Arrays.asList("Blues|Tap to download", "Country|Tap to download", "Demo", "Funk|Tap to download",
                "Jazz|Tap to download", "Metal|Tap to download", "Rock 1|Tap to download", "Rock 2|Tap to download"),
                MusicJobsTest.rows(categories));

        // Demo, from the app's asset
        MusicJobsTest.tap(categories, 2);
        assertEquals("Demo", main.getTitle().toString());
        AbsListView songs = (AbsListView) MusicJobsTest.content(main).getView().findViewById(R.id.song_list);
        assertEquals(Arrays.asList("Rock Groove|Demo Band|Demo|0:01", "Slow Blues|Demo Band|Demo|0:01"), sortedRows(songs));

        // a category the server lacks, then one it has
        main.onBackPressed();
        categories = (AbsListView) MusicJobsTest.content(main).getView().findViewById(R.id.category_list);
        download(main, categories, 1);
        AppRunner.settle(500);
        assertTrue(AppRunner.visibleTexts(main).contains(main.getString(R.string.tone_loading_error)));
        assertEquals("Country|Tap to download", MusicJobsTest.rows(categories).get(1));
        download(main, categories, 4);
        AppRunner.settle(500);
        assertEquals("Jazz|Tap to download", MusicJobsTest.rows(categories).get(4));
        download(main, categories, 0);
        assertEquals("Blues", MusicJobsTest.rows(categories).get(0));

        // its songs; one plays, with the category's tones
        MusicJobsTest.tap(categories, 0);
        songs = (AbsListView) MusicJobsTest.content(main).getView().findViewById(R.id.song_list);
        assertEquals(Arrays.asList("Shuffle|Blues Band|Blues|0:01", "Walk|Blues Band|Blues|0:01"), sortedRows(songs));
        MusicJobsTest.tap(songs, rowOf(songs, "Walk|Blues Band|Blues|0:01"));
        Fragment nowPlaying = MusicJobsTest.content(main);
        assertEquals("Now Playing", main.getTitle().toString());
        MusicPlayerService service = ((PlayerFragment) nowPlaying.getChildFragmentManager()
                .findFragmentById(R.id.player_container)).getMusicPlayerService();
        assertTrue(service.isPlaying());
        assertEquals("Walk", service.getCurrentSong().getTitle());
        ExpandableListView tones = (ExpandableListView) nowPlaying.getView().findViewById(R.id.lv_now_playing_matching_tones);
        assertEquals("2 matching tones", MusicJobsTest.text(nowPlaying.getView(), R.id.matching_tones_header));
        List<String> names = Arrays.asList(MusicJobsTest.groups(tones).get(0).split("\\|"));
        assertEquals("Similar Tones", names.get(0));
        assertEquals(new HashSet<>(Arrays.asList("Shuffle Drive", "Walk Clean")), new HashSet<>(names.subList(1, 3)));

        // a tap loads a tone into the editor; the arrow loads one and opens the editor
        int walk = names.indexOf("Walk Clean") - 1;
        tones.performItemClick(MusicJobsTest.toneRow(tones, 0, walk),
                tones.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, walk)), walk);
        AppRunner.waitFor(() -> "Walk Clean".equals(editor.getMetaName()));
        MusicJobsTest.toneRow(tones, 0, 1 - walk).findViewById(R.id.iv_open_tone_arrow).performClick();
        AppRunner.waitFor(() -> MusicJobsTest.content(main) instanceof EditorFragment);
        assertEquals("Shuffle Drive", editor.getMetaName());

        // edit mode: mark the downloaded category and Demo, delete
        categories = openCategories(main);
        main.getWindow().getDecorView().findViewById(R.id.edit).performClick();
        AppRunner.settle(500);
        categories.getChildAt(0).findViewById(R.id.category_to_remove).performClick();
        categories.getChildAt(2).findViewById(R.id.category_to_remove).performClick();
        main.getWindow().getDecorView().findViewById(R.id.mi_delete).performClick();
        AppRunner.settle(500);
        assertEquals("Blues|Tap to download", MusicJobsTest.rows(categories).get(0));
        assertEquals("Demo|Tap to download", MusicJobsTest.rows(categories).get(2));
        assertFalse(new File(main.getFilesDir(), "Blues").exists());
        assertFalse(new File(main.getFilesDir(), "Demo").exists());

        // the tapped song of another category plays, not a song of the deleted list
        download(main, categories, 3);
        MusicJobsTest.tap(categories, 3);
        songs = (AbsListView) MusicJobsTest.content(main).getView().findViewById(R.id.song_list);
        String first = MusicJobsTest.rows(songs).get(0).split("\\|")[0];
        MusicJobsTest.tap(songs, 0);
        service = ((PlayerFragment) MusicJobsTest.content(main).getChildFragmentManager()
                .findFragmentById(R.id.player_container)).getMusicPlayerService();
        assertEquals(first, service.getCurrentSong().getTitle());
    }
}
